package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * This class represents the <b>Rename command</b> {@link AbstractFileSystemCommand file system command}).
 * 
 * <p>The <b>Rename {@link AbstractFileSystemCommand file system command}</b> is of type.
 * {@link FileSystemCommandType#RENAME}.</p>
 * 
 * <p>The frame data contains the Path ID followed by the current name, a comma separator and the new name.</p>
 * 
 * @see AbstractFileSystemCommand
 * @see FileSystemCommandType
 * @see RenameCommandResponse
 * 
 */
public class RenameCommandRequest extends AbstractFileSystemCommand {

	/**
	 * Parse splits at the first comma, so a current name that contains a comma does not survive a
	 * round trip.
	 */
	private static final int NAME_SEPARATOR = ',';
	
	private final int pathID;
	private final String name;
	private final String newName;
	
	/**
	 * Creates a new instance of the {@code RenameCommandRequest} class with the given parameters.
	 * 
	 * @param pathID path ID of the file or the directory being renamed.
	 * @param name The name of the file or directory to be renamed.
	 * @param newName The new name of the file or the directory.
	 */
	public RenameCommandRequest(int pathID, String name, String newName) {
		super(FileSystemCommandType.RENAME, 0, null);
		this.pathID = pathID;
		this.name = name;
		this.newName = newName;
	}
	
	/**
	 * Returns the Path ID of the file or the directory being renamed.
	 * 
	 * @return The path ID of the file or the directory being renamed.
	 */
	public int getPathID() {
		return pathID;
	}
	
	/**
	 * Gets the name of the file or directory being renamed.
	 * 
	 * @return The name of the file or directory being renamed.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Gets the new name of the file or the directory being renamed.
	 * 
	 * @return The new name of the file or the directory being renamed.
	 */
	public String getNewName() {
		return newName;
	}	
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.AbstractFileSystemCommand#getSpecificCommandParameters()
	 */
	/**
	 * @return The command specific parameters for this {@code RenameCommandRequest}.
	 */
	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
		parameters.put("Path ID", HexUtils.prettyHexString(HexUtils.integerToHexString(pathID, 2)));
		// getBytes uses the platform default charset, as does the String built in parse.
		parameters.put("Name", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(name.getBytes())) + " (" + name + ")");
		parameters.put("New name", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(newName.getBytes())) + " (" + newName + ")");
		return parameters;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.AbstractFileSystemCommand#getSpecificCommandBytes()
	 */
	@Override
	public byte[] getSpecificCommandBytes() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			// The layout is 2-byte path ID, current name, one comma byte, then the new name, with
			// no terminator.
			data.write(ByteUtils.shortToByteArray((short)pathID));
			data.write(name.getBytes());
			data.write(NAME_SEPARATOR);
			data.write(newName.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data.toByteArray();
	}
	
	/**
	 * Parses the provided raw data and gets an instance of {@code RenameCommandRequest} with that data.
	 * 
	 * @param data The raw data to parse.
	 * 
	 * @return The instance of {@code RenameCommandRequest} generated from the provided raw data,
	 *         {@code null} if the data is not valid for parsing.
	 */
	public static RenameCommandRequest parse(byte[] data) {
		if (data.length < getMinLength()) 
			return null;
		// With no status byte, the path ID sits at bytes 1-2 and the names start at byte 3.
		int pathID = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 1, 3));
		int separatorIndex = getSeparatorIndex(data, 3);
		// With no comma, everything after the ID is the current name and the new name is empty.
		String name = new String(Arrays.copyOfRange(data, 3, separatorIndex != -1 ? separatorIndex : data.length));
		String newName = new String(Arrays.copyOfRange(data, separatorIndex != -1 ? separatorIndex + 1 : data.length, data.length));
		return new RenameCommandRequest(pathID, name, newName);
	}
	
	/**
	 * Returns the appearance index of the first ',' character in a specified byte array.
	 *
	 * @param data The byte array to discover the separator index.
	 * @param startIndex Index to start search in the provided array.
	 * 
	 * @return The appearance index of the first ',' character in the provided array.
	 */
    private static int getSeparatorIndex(byte[] data, int startIndex) {
        // A start index equal to the length also yields -1, since the loop never runs.
        if (data == null || data.length < startIndex)
        	return -1;
        for (int i = startIndex; i < data.length; i++) {
            if (data[i] == NAME_SEPARATOR)
                return i;
        }
        return -1;
    }
	
	/**
	 * Returns the minimum length for a 'Rename' file system command request.
	 * 
	 * @return The minimum length of an 'Rename' file system command request. 
	 */
	private static int getMinLength() {
		// 6 bytes covers the type, the 2-byte ID and three more bytes, such as one-character names
		// around the comma. A comma is not required by this check.
		return 6;
	}
}
