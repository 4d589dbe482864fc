/*
 * Holds the builder's localized strings. When the class loads, NLS fills each public static String
 * field from the properties bundle named by BUNDLE_NAME, matching each key to a field name.
 */
package com.pelviza.xbee.build.internal.builder;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("nls")
public class BuilderMessages extends NLS{
	private static final String BUNDLE_NAME = "com.pelviza.xbee.build.internal.builder.BuilderMessages"; //$NON-NLS-1$
	public static String SEPARATOR;
	public static String BUILD_DEVICE_TYPE_STRING;
	public static String BUILD_XBEE_HEADER;
	public static String BUILD_ERROR_STRING;
	public static String BUILD_SUCCESSFUL_STRING;
	public static String BUILD_CANCEL;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, BuilderMessages.class);
	}
}
