package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.HexUtils;

import java.util.HashMap;

/**
 * These values arrive in the status byte of response frames. Commands compare the raw value
 * against SUCCESS, whose ID is 0.
 */
public enum FileSystemCommandStatus {
    
    SUCCESS(0, "Success"),
    ERROR(1, "Error"),
    INVALID_COMMAND(2, "Invalid file system command"),
    INVALID_PARAMETER(3, "Invalid command parameter"),

    // Local filesystem error
    ACCESS_DENIED(80, "Access denied"),
    /**
     * The IDs jump from 3 to 80 here. Any ID outside this list has no constant, and get() returns
     * null for it.
     */
    ALREADY_EXISTS(81, "File or directory already exists"),
    DOES_NOT_EXIST(82, "File or directory does not exist"),
    INVALID_NAME(83, "Invalid file or directory name"),
    IS_DIRECTORY(84, "File operation on directory"),
    DIR_NOT_EMPTY(85, "Directory is not empty"),
    EOF_REACHED(86, "Attempt to read past EOF (end of file)"),
    HW_FAILURE(87, "Hardware failure"),
    NO_DEVICE(88, "Volume offline / format required"),
    VOLUME_FULL(89, "Volume full"),
    TIMED_OUT(90, "Operation timed out"),
    DEVICE_BUSY(91, "Busy with prior operation"),
    RESOURCE_FAILURE(92, "Resource failure (memory allocation failed, try again)");


    private int id;
    private String description;
    
	/**
	 * Built once at class load. The IDs must stay unique, or a later constant would replace an
	 * earlier one in the table.
	 */
	private static HashMap<Integer, FileSystemCommandStatus> lookupTable = new HashMap<>();
	
	static {
		for(FileSystemCommandStatus fsStatus : values())
			lookupTable.put(fsStatus.getID(), fsStatus);
	}

	private FileSystemCommandStatus(int id, String description) {
		this.id = id;		
		this.description = description;
	}

    /**
     * Retrieves the ID related with the FileSystemCommandStatus.
     * 
     * @return The FileSystemCommandStatus ID.
     * 
     * @see #get(int)
     */
    public int getID() {
        return id;
    }

    /**
     * Retrieves the description of the FileSystemCommandStatus.
     * 
     * @return The FileSystemCommandStatus description.
     * 
     * @see #get(int)
     */
    public String getDescription() {
        return description;
    }
    
    /**
     * Retrieves the {@code FileSystemCommandStatus} with the given ID. If the FileSystemCommandStatus
     * is not found, this method returns {@code null}.
     * 
     * @param id The ID of the {@code FileSystemCommandStatus}.
     * @return The {@code FileSystemCommandStatus} associated with the given ID, or {@code null} if 
     *         the {@code FileSystemCommandStatus} ID is not in the table.
     *         
     * @see #getDescription()
     * @see #getID()
     */
    public static FileSystemCommandStatus get(int id) {
		// Returns null for -1, which commands use to mean no status.
		return lookupTable.get(id);
	}

	@Override
	public String toString() {
		// Shows the ID as one-byte hex, then the description. For example, EOF_REACHED (86) shows
		// hex 56.
		return String.format("%s (%s)",
				HexUtils.prettyHexString(HexUtils.integerToHexString(this.getID(), 1)),
				this.getDescription());
	}
}
