/*
 * Response to a directory creation, carrying only the command type and the status, with no
 * payload.
 */
package com.pelviza.xbee.filesystem;

import java.util.LinkedHashMap;

public class CreateDirCommandResponse extends AbstractFileSystemCommand {
	
	public CreateDirCommandResponse(FileSystemCommandStatus status) {
		this(status.getID());
	}
	
	public CreateDirCommandResponse(int statusInt) {
		super(FileSystemCommandType.DIR_CREATE, RESPONSE, statusInt);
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
	 * Reads the status from byte 1 and returns null for frames shorter than two bytes.
	 */
	public static CreateDirCommandResponse parse(byte[] data) {
		if (data.length < getMinLength())
			return null;
		
		// get the status value
		int status = data[1];
		return new CreateDirCommandResponse(status);
	}
	
	private static int getMinLength() {
		return 2;
	}
}
