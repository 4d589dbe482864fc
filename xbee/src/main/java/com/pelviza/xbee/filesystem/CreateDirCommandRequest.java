/*
 * Request that creates a directory named pathName inside the directory identified by a path ID,
 * sent as a two-byte ID followed by the raw name bytes.
 */
package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class CreateDirCommandRequest extends AbstractFileSystemCommand {
	
	private final int pathID;
	private final String pathName;
	
	public CreateDirCommandRequest(int pathID, String pathName) {
		super(FileSystemCommandType.DIR_CREATE, REQUEST, null);
		this.pathID = pathID;
		this.pathName = pathName;
	}
	
	public int getPathID() {
		return this.pathID;
	}
	
	public String getPathName() {
		return this.pathName;
	}

	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
		parameters
		.put("Path ID", HexUtils.prettyHexString(HexUtils.integerToHexString(this.pathID, 2)));
		
		// The name is shown both as hex bytes and as text in parentheses.
		parameters
		.put("Path name", new StringBuilder(HexUtils.prettyHexString(HexUtils.byteArrayToHexString(pathName.getBytes())))
				.append(" (").append(this.pathName).append(")").toString());
		return parameters;
	}	
	
	@Override
	public byte[] getSpecificCommandBytes() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		
		// Payload is two ID bytes, then the name in the platform default charset with no length or
		// terminator, so the name runs to the end of the frame.
		try {
			// The path ID assigned by “path id” call for the directory that contains this path.
			data.write(ByteUtils.shortToByteArray((short) this.pathID));
			
			// Directory name.
			data.write(this.pathName.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return data.toByteArray();
	}

	/**
	 * Bytes 1 to 2 give the path ID and everything from byte 3 on is decoded as the name; the
	 * minimum of four bytes ensures the name has at least one byte.
	 */
	public static CreateDirCommandRequest parse(byte[] data) {
		if (data.length < getMinLength())
			return null;
		
		// get the path ID value
		int pathID = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 1, 3));
		
		// get Path Name value
		String pathName = new String(Arrays.copyOfRange(data, 3, data.length));
		
		return new CreateDirCommandRequest(pathID, pathName);
	}
	
	private static int getMinLength() {
		return 4;
	}
}
