package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * The Get Path ID Command Response class.
 */
public class GetPathIDCommandResponse extends AbstractFileSystemCommand {
	// Constants.
	private final int pathID;
	private final String fullPath;
	
	/**
	 * Class constructor. Instantiates a new object of type {@code GetPathIDCommandResponse} with the given status, path ID and full path.
	 * 
	 * @param status Command status.
	 * @param pathID Path ID.
	 * @param fullPath Full path.
	 */
	public GetPathIDCommandResponse(final FileSystemCommandStatus status, final int pathID, final String fullPath) {
		this(status.getID(), pathID, fullPath);
	}
	
	/**
	 * Class constructor. Instantiates a new object of type {@code GetPathIDCommandResponse} with the given status, path ID and full path.
	 * 
	 * @param statusInt Command status ID.
	 * @param pathID Path ID.
	 * @param fullPath Full path.
	 */
	public GetPathIDCommandResponse(final int statusInt, final int pathID, final String fullPath) {
		// The status ID is kept by the superclass as statusInt, which decides the layout below.
		super(FileSystemCommandType.GET_PATH_ID, 1, statusInt);
		
		this.pathID = pathID;
		this.fullPath = fullPath;
	}
	
	/**
	 * Returns the path ID
	 * 
	 * @return path ID
	 */
	public int getPathID() {
		return pathID;
	}
	
	/**
	 * Returns the full path name.
	 * 
	 * @return full path name
	 */
	public String getFullPath() {
		return fullPath;
	}
	
	/**
	 * Returns a LinkedHashMap attribute-overview pair that represents the overview of this
	 * AbstractFileSystemCommand.
	 * 
	 * @return a LinkedHashMap with this AbstractFileSystemCommand's parameters.
	 * 
	 * @see com.pelviza.xbee.filesystem.AbstractFileSystemCommand#getSpecificCommandParameters()
	 */
	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		LinkedHashMap<String, String> commandParameters = new LinkedHashMap<String, String>();
		// Only a successful response has a path ID and path to show. Failures give an empty map.
		if (statusInt == FileSystemCommandStatus.SUCCESS.getID()) {
			commandParameters.put("Path ID", HexUtils.prettyHexString(HexUtils.integerToHexString(pathID, 2)));
			if (fullPath != null)
				commandParameters.put("Full path", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(fullPath.getBytes())) + " (" + fullPath + ")");
		}
		return commandParameters;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.AbstractFileSystemCommand#getSpecificCommandBytes()
	 */
	@Override
	public byte[] getSpecificCommandBytes() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			// A non-success response has no specific bytes. On success the optional path follows
			// the 2-byte ID.
			if (statusInt == FileSystemCommandStatus.SUCCESS.getID()) {
				data.write(ByteUtils.shortToByteArray((short)pathID));
				if (fullPath != null)
					data.write(fullPath.getBytes());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data.toByteArray();
	}

	/**
	 * Parses a Get Path ID response from the given bytes.
	 * 
	 * @param data Command bytes.
	 * @return The parsed response, or {@code null} if the data is too short.
	 */
	public static GetPathIDCommandResponse parse(byte[] data) {
		if (data.length < 2)
			return null;
		
		// Byte 1 is the status, read as a signed byte, so values of 0x80 and above become
		// negative.
		int statusInt = data[1];
		// Success needs 4 bytes (leading byte, status, 2-byte ID). Any other status needs only 2.
		if (data.length < getMinLength(statusInt))
			return null;
		
		// These stay -1 and null when the status is not success.
		int pathID = -1;
		String fullPath = null;
		if (statusInt == FileSystemCommandStatus.SUCCESS.getID()) {
			byte[] pathIDBytes = Arrays.copyOfRange(data, 2, 4);
			pathID = ByteUtils.byteArrayToInt(pathIDBytes);
			// Exactly 4 bytes on success leaves fullPath null rather than an empty string.
			if (data.length > 4)
				fullPath = new String(Arrays.copyOfRange(data, 4, data.length));
		}
		
		return new GetPathIDCommandResponse(statusInt, pathID, fullPath);
	}

	private static int getMinLength(int statusInt) {
		if (statusInt == FileSystemCommandStatus.SUCCESS.getID())
			return 4;
		else
			return 2;
	}
}
