package com.pelviza.packagemanager.utils;

/**
 * A licence key that the user stored.
 */
public class FileKey {

	private final String key;

	public FileKey(String key) {
		this.key = key;
	}

	/**
	 * Gets the repository folder of the key's files.
	 * 
	 * @return the folder relative to a repository site, ending with '/'
	 */
	public String getPath() {
		// For example, key "abc" gives "abc/"; the key is neither trimmed nor escaped.
		return key + "/"; //$NON-NLS-1$
	}
}
