package com.pelviza.xbee.build;

/**
 * Bundle of all context ids. A context id should be declared using
 * the following convention: declare a static member string holding the
 * id value, and provide meaningful doc.
 */
public interface IXBeeContextIds {

	/**
	 * Every context id is this plugin id plus a dot, so XBEE_WIZARD_NAME becomes
	 * "com.pelviza.xbee.build.xbee_name". Help contexts must be registered under these full strings.
	 */
	public static final String PREFIX = XBeeBuildPlugin.PLUGIN_ID + "."; //$NON-NLS-1$

	/**
	 * This context ID identifies the XBee project properties page.
	 * 
	 */
	public static final String XBEE_PROJECT_PROPERTIES = PREFIX + "xbee_project_properties"; //$NON-NLS-1$
	
	/**
	 * The ID of the first page of the <b>New Project Wizard</b>.
	 * <p>
	 * This page naturally contains the main required inputs. 
	 */
	public static final String XBEE_WIZARD_NAME = PREFIX + "xbee_name"; //$NON-NLS-1$

	/**
	 * The ID of the second page of the <b>New Project Wizard</b>.
	 * <p>
	 * This page naturally contains the second part of required inputs. 
	 */
	public static final String XBEE_WIZARD_DEVICE = PREFIX + "xbee_device"; //$NON-NLS-1$
	
	/**
	 * The ID of the first page of the <b>New Project Wizard> -> New sample</b>.
	 * 
	 */
	public static final String XBEE_SAMPLE_SELECT = PREFIX + "xbee_sample_select"; //$NON-NLS-1$
	
	/**
	 * The ID of the second page of the <b>New Project Wizard> -> New sample</b>.
	 * 
	 */
	public static final String XBEE_SAMPLE_DEVICE = PREFIX + "xbee_sample_device"; //$NON-NLS-1$
	
	/**
	 * The ID of the third page of the <b>New Project Wizard> -> New sample</b>.
	 * 
	 */
	public static final String XBEE_SAMPLE_REVIEW = PREFIX + "xbee_sample_review"; //$NON-NLS-1$
	
}
