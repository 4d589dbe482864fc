/*
 * Request that deletes a file or directory by name inside the directory with the given path ID; it
 * encodes and parses the same layout as the directory creation request, differing only in command
 * type.
 */
package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class DeleteCommandRequest extends AbstractFileSystemCommand {
	
	private final int pathID;
	private final String name;
	
	public DeleteCommandRequest(int pathID, String name) {
		super(FileSystemCommandType.DELETE, REQUEST, null);
		this.pathID = pathID;
		this.name = name;
	}
	
	public int getPathID() {
		return this.pathID;
	}
	
	public String getName() {
		return this.name;
	}

	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
		parameters
		.put("Path ID", HexUtils.prettyHexString(HexUtils.integerToHexString(this.pathID, 2)));
		
		// The name appears as its hex bytes followed by the text in parentheses.
		parameters
		.put("Name", new StringBuilder(HexUtils.prettyHexString(HexUtils.byteArrayToHexString(name.getBytes())))
				.append(" (").append(this.name).append(")").toString());
		return parameters;
	}	
	
	@Override
	public byte[] getSpecificCommandBytes() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		
		// No length field precedes the name, so a receiver takes all bytes after the two ID bytes
		// as the name.
		try {
			// The path ID assigned by “path id” call for the directory that contains this path.
			data.write(ByteUtils.shortToByteArray((short) this.pathID));
			
			// Name of the file or directory to delete.
			data.write(this.name.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return data.toByteArray();
	}

	/**
	 * Byte 0 is skipped as the command type; a frame needs at least four bytes, one of them a name
	 * byte, or null is returned.
	 */
	public static DeleteCommandRequest parse(byte[] data) {
		if (data.length < getMinLength())
			return null;
		
		// get the path ID value
		int pathID = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 1, 3));
		
		// get Name value
		String name = new String(Arrays.copyOfRange(data, 3, data.length));
		
		return new DeleteCommandRequest(pathID, name);
	}
	
	private static int getMinLength() {
		return 4;
	}
}
