/*
 * Holds the preference-store keys for the YouTube toggle, the channel toggle and the channel
 * categories.
 */
package com.pelviza.support.digivideo.ui.preferences;

public class PreferenceConstants {
	public static final String P_YOUTUBE = "youtubeSelected";
	public static final String P_DIGI_CHANNEL = "digiChannelSelected";
	public static final String P_CATEGORIES = "digiChannelcategories";
}
