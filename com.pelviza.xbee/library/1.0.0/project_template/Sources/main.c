/*
 * %%projectName%%: main file of the XBee application project.
 */
#include <xbee_config.h>
#include <xbee_lib.h>

void main(void)
{
	sys_init();

	for (;;) {
	}
}
