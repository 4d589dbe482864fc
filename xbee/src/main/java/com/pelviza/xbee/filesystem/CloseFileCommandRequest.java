/*
 * Request that closes an open file by the two-byte file ID assigned when the file was opened;
 * getPathID returns that file ID.
 */
package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class CloseFileCommandRequest extends AbstractFileSystemCommand {
	
	private final int fileID;
	
	public CloseFileCommandRequest(int fileID) {
		// Requests send no status byte, so a null status is passed.
		super(FileSystemCommandType.FILE_CLOSE, REQUEST, null);
		this.fileID = fileID;
	}	
	
	public int getPathID() {
		return this.fileID;
	}
	
	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
		parameters
		.put("File ID", HexUtils.prettyHexString(HexUtils.integerToHexString(this.fileID, 2)));
		return parameters;
	}	
	
	@Override
	public byte[] getSpecificCommandBytes() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		
		try {
			//The alias for the file descriptor, which was assigned by “file open” call.
			data.write(ByteUtils.shortToByteArray((short) this.fileID));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return data.toByteArray();
	}

	/**
	 * Byte 0 is the command type and bytes 1 to 2 the file ID; trailing bytes are ignored, and
	 * frames under three bytes give null.
	 */
	public static CloseFileCommandRequest parse(byte[] data) {
		if (data.length < getMinLength())
			return null;
		
		// get the File ID value
		int fileID = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 1, 3));
		return new CloseFileCommandRequest(fileID);
	}
	
	private static int getMinLength() {
		return 3;
	}
}
