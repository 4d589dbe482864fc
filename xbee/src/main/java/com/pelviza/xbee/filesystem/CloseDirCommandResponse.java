/*
 * Response to a directory close, made of only the command type and status byte with no payload, so
 * both specific hooks return null.
 */
package com.pelviza.xbee.filesystem;

import java.util.LinkedHashMap;

public class CloseDirCommandResponse extends AbstractFileSystemCommand {
	
	public CloseDirCommandResponse(FileSystemCommandStatus status) {
		this(status.getID());
	}
	
	public CloseDirCommandResponse(int statusInt) {
		super(FileSystemCommandType.DIR_CLOSE, RESPONSE, statusInt);
	}
	
	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		return null;
	}
	
	@Override
	public byte[] getSpecificCommandBytes() {
		return null;
	}
	
	/**
	 * Byte 1 holds the status; a frame of fewer than two bytes gives null.
	 */
	public static CloseDirCommandResponse parse(byte[] data) {
		if (data.length < getMinLength())
			return null;
		
		// get the status value
		int status = data[1];
		return new CloseDirCommandResponse(status);
	}
	
	private static int getMinLength() {
		return 2;
	}
}
