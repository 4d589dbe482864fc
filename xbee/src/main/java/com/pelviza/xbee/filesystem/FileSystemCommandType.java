package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.HexUtils;

import java.util.HashMap;

/**
 * These IDs form the first byte of every file system command frame, in both directions.
 */
public enum FileSystemCommandType {

	/* Commands for File Operations*/
	/** Open/create new file. */
	FILE_OPEN(1, "Open/create file"),

	/** Close file. */
	FILE_CLOSE(2, "Close file"),

	/** Read file. */
	FILE_READ(3, "Read file"),

	/** Write to file. */
	FILE_WRITE(4, "Write file"),

	/** Retrieve hash of an existing file.*/
	FILE_HASH(8, "File hash"),

	/* Commands for Directory Operations*/
	/** Create new directory. */
	DIR_CREATE(16, "Create directory"),

	/** Open directory for reading. */
	DIR_OPEN(17, "Open directory"),
	
	/** Close directory. */
	DIR_CLOSE(18, "Close directory"),
	
	/** Read directory. */
	DIR_READ(19, "Read directory"),

	/* Commands for Path Operations*/
	/** Get directory path ID from path string. */
	GET_PATH_ID(28, "Get directory path ID"),

	/** Rename file or directory. */
	RENAME(33, "Rename"),

	/** Delete file or directory. */
	DELETE(47, "Delete"),

	/* File System Operations*/
	STAT(64, "Stat filesystem"),
	
	/** Format (erase) filesystem. */
	FORMAT(79, "Format filesystem");

	private int id;
	private String description;

	/**
	 * Built once at class load. The IDs must stay unique, or a later constant would replace an
	 * earlier one in the table.
	 */
	private static HashMap<Integer, FileSystemCommandType> lookupTable = new HashMap<>();

	static {
		for (FileSystemCommandType fsCommand : values())
			lookupTable.put(fsCommand.getID(), fsCommand);
	}

	/**
	 * Constructor.
	 * 
	 * @param id ID of the command.
	 * @param description Description of the command.	
	 */
	FileSystemCommandType(int id, String description){
		this.id = id;
		this.description = description;
	}

	/**
	 * Returns the ID of this {@code FileSystemCommandType}.
	 * 
	 * @return The ID of this {@code FileSystemCommandType}.
	 */
	public int getID() {
		return id;
	}

	/**
	 * Returns the description of this {@code FileSystemCommandType}.
	 * 
	 * @return The description of this {@code FileSystemCommandType}.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the {@code FileSystemCommandType} that corresponds to the given ID.
	 * 
	 * @param id The ID of the command type.
	 * @return The {@code FileSystemCommandType} related with the given ID, {@code null} 
	 * 		   if there is no {@code FileSystemCommandType} for that ID.
	 */
	public static FileSystemCommandType get(int id) {
		// On null, AbstractFileSystemCommand keeps the raw ID and prints it as hex instead of a
		// name.
		return lookupTable.get(id);
	}

	@Override
	public String toString(){
		// Shows the ID as one-byte hex, then the description. For example, DELETE (47) shows hex
		// 2F.
		return String.format("%s (%s)", 
				HexUtils.prettyHexString(HexUtils.integerToHexString(this.getID(), 1)), 
				this.getDescription());
	}
}
