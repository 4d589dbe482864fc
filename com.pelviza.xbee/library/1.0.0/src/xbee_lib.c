/*
 * XBee Firmware Library 1.0.0 (placeholder).
 */
#include <xbee_lib.h>

void sys_init(void)
{
}
