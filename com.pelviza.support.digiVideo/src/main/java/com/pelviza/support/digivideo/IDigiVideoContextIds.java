package com.pelviza.support.digivideo;

/**
 * Constant definitions for plug-in context ids.
 */
public interface IDigiVideoContextIds  {
	/**
	 * Ends with a dot so suffixes such as "videos_preferences" form full context ids.
	 */
	public static final String PREFIX = "com.pelviza.support.digiVideo." ;  //$NON-NLS-1$
	
	
	public static final String VIDEOS_PREFERENCES = PREFIX + "videos_preferences";  //$NON-NLS-1$
	
	
}
