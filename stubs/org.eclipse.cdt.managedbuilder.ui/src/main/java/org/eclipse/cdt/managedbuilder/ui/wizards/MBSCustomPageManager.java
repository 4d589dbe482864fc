/*
 * Stand-in for the CDT managed build UI (not its code): the members that the XBee plug-ins call,
 * written from those calls.
 */
package org.eclipse.cdt.managedbuilder.ui.wizards;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the values that the custom pages of the C project wizard publish, per page id, so that
 * the operations run after Finish can read them.
 */
public class MBSCustomPageManager {

	private static final Map<String, Map<String, Object>> properties = new HashMap<String, Map<String, Object>>();

	/**
	 * Stores a value of a page, replacing any value under the same key.
	 */
	public static synchronized void addPageProperty(String pageID, String key, Object data) {
		properties.computeIfAbsent(pageID, k -> new HashMap<String, Object>()).put(key, data);
	}

	/**
	 * Returns a value of a page, or {@code null}.
	 */
	public static synchronized Object getPageProperty(String pageID, String key) {
		Map<String, Object> values = properties.get(pageID);
		return values == null ? null : values.get(key);
	}
}
