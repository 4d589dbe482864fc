/*
 * Registers defaults for the three video preference keys in the plugin's store: both source
 * toggles default to true and the categories to empty. Stored user values take precedence over
 * these defaults.
 */
package com.pelviza.support.digivideo.ui.preferences;

import com.pelviza.support.digivideo.DigiVideoPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer {
	public void initializeDefaultPreferences() {
		IPreferenceStore store = DigiVideoPlugin.getDefault().getPreferenceStore();
		store.setDefault(PreferenceConstants.P_YOUTUBE, true);
		store.setDefault(PreferenceConstants.P_DIGI_CHANNEL, "true");
		store.setDefault(PreferenceConstants.P_CATEGORIES, "");
	}
}
