package com.pelviza.packagemanager.utils;

import java.util.ArrayList;

import org.eclipse.core.runtime.Platform;

/**
 * Gives the repository sites and the licence keys that the user stored in the preferences of the
 * package manager ("sites" and "keys", each a list separated by ';'). None are stored by default.
 */
public class KeysUtils {

	public static final String PLUGIN_ID = "com.pelviza.packagemanager"; //$NON-NLS-1$
	public static final String SITES = "sites"; //$NON-NLS-1$
	public static final String KEYS = "keys"; //$NON-NLS-1$

	/**
	 * Gets the stored repository sites.
	 * 
	 * @return the base URL of every site, ending with '/'; empty if none is stored
	 */
	public static String[] getHttpSites() {
		String[] sites = getList(SITES);
		for (int i = 0; i < sites.length; i++) {
			// A site can then be joined directly with a relative path such as FileKey.getPath().
			if (!sites[i].endsWith("/")) //$NON-NLS-1$
				sites[i] += "/"; //$NON-NLS-1$
		}
		return sites;
	}

	/**
	 * Gets the stored licence keys.
	 * 
	 * @return the keys; empty if none is stored
	 */
	public static String[] get_file_keys() {
		return getList(KEYS);
	}

	/**
	 * Gets the given stored key.
	 * 
	 * @param key the licence key
	 * @return the key with the repository folder it gives access to
	 */
	public static FileKey get_file_key(String key) {
		return new FileKey(key);
	}

	private static String[] getList(String name) {
		ArrayList<String> list = new ArrayList<String>();
		// Gives "" when unset. Entries are trimmed and blanks dropped, so ";;" or a trailing ";"
		// add nothing.
		for (String value : Platform.getPreferencesService().getString(PLUGIN_ID, name, "", null).split(";")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (!value.trim().isEmpty())
				list.add(value.trim());
		}
		// A new array on each call, so callers may change it, as getHttpSites does.
		return list.toArray(new String[list.size()]);
	}
}
