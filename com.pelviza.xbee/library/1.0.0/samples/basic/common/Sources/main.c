/*
 * Basic application example, starts the module and
 * runs the main loop.
 */
#include <xbee_config.h>
#include <xbee_lib.h>

void main(void)
{
	sys_init();

	for (;;) {
	}
}
