package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * The Get Path ID Command Request class.
 */
public class GetPathIDCommandRequest extends AbstractFileSystemCommand {
	// Constants.
	private final int pathID;
	private final String pathName;
	
	/**
	 * Class constructor. Instantiates a new object of type {@code GetPathIDCommandRequest} with the given path ID and path name.
	 * 
	 * @param pathID Path ID.
	 * @param pathName Path name.
	 */
	public GetPathIDCommandRequest(final int pathID, final String pathName) {
		// Requests carry a null status. Only responses pass a status ID.
		super(FileSystemCommandType.GET_PATH_ID, 0, null);
		
		this.pathID = pathID;
		this.pathName = pathName;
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
	 * Returns the path name.
	 * 
	 * @return Path name
	 */
	public String getPathName() {
		return pathName;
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
		commandParameters.put("Path ID", HexUtils.prettyHexString(HexUtils.integerToHexString(pathID, 2)));
		commandParameters.put("Path name", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(pathName.getBytes())) + " (" + pathName + ")");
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
			// The path ID goes out as 2 bytes through a short cast, so bits above 0xFFFF are
			// dropped. The path name bytes follow in the default charset with no terminator.
			data.write(ByteUtils.shortToByteArray((short)pathID));
			data.write(pathName.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data.toByteArray();
	}

	/**
	 * Parses a Get Path ID request from the given bytes.
	 * 
	 * @param data Command bytes.
	 * @return The parsed request, or {@code null} if the data is too short.
	 */
	public static GetPathIDCommandRequest parse(byte[] data) {
		if (data.length < getMinLength())
			return null;
		
		// Byte 0 is not read here. Bytes 1-2 hold the path ID, and everything after them is the
		// path name.
		byte[] pathIDBytes = Arrays.copyOfRange(data, 1, 3);
		int pathID = ByteUtils.byteArrayToInt(pathIDBytes);
		String pathName = new String(Arrays.copyOfRange(data, 3, data.length));
		
		return new GetPathIDCommandRequest(pathID, pathName);
	}

	private static int getMinLength() {
		// One leading byte, two path ID bytes and at least one path name byte. A 3-byte array
		// gives null.
		return 4;
	}
}
