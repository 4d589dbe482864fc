package com.pelviza.xbee.build.ui.wizards.utils;

/**
 * This class provides a collection of Strings related to Import/Export functions.
 *
 */
public class ImportExportUtils {
	/** Value yes */
	public static final String VALUE_YES="Yes";
	/** Value no */
	public static final String VALUE_NO="No";
	/** Zip extension */
	public static final String ZIP_EXTENSION = ".zip";
	/** Zip filter */
	public static final String ZIP_FILTER = "*" + ZIP_EXTENSION;

	// String that will be stored in the metadata
	public static final String META_PROJECT_TYPE="ProjectType";
	/**
	 * These are key names stored in project.metadata, so changing one means existing exported
	 * archives will no longer be read under the new name.
	 */
	public static final String META_NAME="ProjectName";
	public static final String META_ID="ProjectID";
	public static final String META_VERSION_MAJOR="VersionMajor";
	public static final String META_VERSION_MINOR="VersionMinor";
	public static final String META_VERSION_REVISION="VersionRevision";
	public static final String META_DESCRIPTION="ProjectDescription";
	public static final String META_LIBRARY_VERSION="LibraryVersion";
	public static final String META_MODULE_NAME="ModuleName";
	public static final String META_MEMORY_SIZE="MemorySize";
	public static final String META_APP_VERSION="AppVersionString";
	public static final String META_USE_FLOATING="UseFloating";
	public static final String META_WRITE_HEADER="WriteHeader";

	/**
	 * Like the keys above, this name is written to and read from the metadata file, so it must
	 * stay stable across releases.
	 */
	public static final String META_EXTENSIONS_VERSION="ExtensionsVersion";

	//Metadata file name
	public static final String METADATA_FILE_NAME="project.metadata";

	/** Data folder name */
	public static final String DATA_FOLDER_NAME = "data";

}
