package com.pelviza.xbee.ui;

/**
 * Runtime plugin context IDs.
 *
 */
public interface IXBeeContextIds {

	/**
	 * Prefix of the plugin context IDs.
	 */
	public static final String PREFIX = "com.pelviza.xbee.ui.";

	/*Perspective*/
	/**
	 * Constant that specifies the ID of the XBee perspective.
	 */
	public static final String DPDEV_PERSPECTIVE = PREFIX + "xbee_perspective";

	/*Editors*/
	/**
	 * Constant that specifies the ID of the XBee editor.
	 */
	public static final String XBEE_EDITOR = PREFIX + "xbee_editor";
	
	/*Wizards*/
	/**
	 * Constant that specifies the ID of the 'Add XBee components' wizard.
	 */
	public static final String ADD_XBEE_COMPONENTS = PREFIX + "add_xbee_components";

}
