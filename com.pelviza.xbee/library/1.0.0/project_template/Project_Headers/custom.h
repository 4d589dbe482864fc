/*
 * %%projectName%%: custom definitions of the project, included by the
 * generated xbee_config.h.
 */
#ifndef __CUSTOM_H_
#define __CUSTOM_H_

#endif /* __CUSTOM_H_ */
