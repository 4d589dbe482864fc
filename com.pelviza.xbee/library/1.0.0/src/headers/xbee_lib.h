/*
 * XBee Firmware Library 1.0.0 (placeholder of the installed library that the
 * XBee plug-ins link into a project; see the README).
 */
#ifndef __XBEE_LIB_H_
#define __XBEE_LIB_H_

#define XBEE_LIB_VERSION	"1.0.0"

void sys_init(void);

#endif /* __XBEE_LIB_H_ */
