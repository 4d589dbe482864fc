/*
 * Request that closes a directory by its two-byte dir ID, built either from an ID or by parsing a
 * received frame.
 */
package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class CloseDirCommandRequest extends AbstractFileSystemCommand {
	
	private final int dirID;
	
	public CloseDirCommandRequest(int dirID) {
		super(FileSystemCommandType.DIR_CLOSE, REQUEST, null);
		this.dirID = dirID;
	}
	
	public int getDirID() {
		return this.dirID;
	}
	
	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
		parameters
		.put("Dir ID", HexUtils.prettyHexString(HexUtils.integerToHexString(this.dirID, 2)));
		return parameters;
	}
	
	@Override
	public byte[] getSpecificCommandBytes() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		
		try {
			//The Dir ID assigned by “dir open” call.
			data.write(ByteUtils.shortToByteArray((short) this.dirID));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return data.toByteArray();
	}
	
	/**
	 * Byte 0 of the frame is the command type; bytes 1 and 2 hold the dir ID, and any bytes after
	 * them are ignored.
	 */
	public static CloseDirCommandRequest parse(byte[] data) {
		// Frames shorter than the type byte plus the two ID bytes return null instead of a
		// request.
		if (data.length < getMinLength())
			return null;
		
		// get the dir ID value
		int dirID = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 1, 3));
		return new CloseDirCommandRequest(dirID);
	}
	
	private static int getMinLength() {
		return 3;
	}
}
