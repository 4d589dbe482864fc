/*
 * Response to a file close, holding just the command type and status;
 * AbstractFileProcess.endProcess reads this status when it settles the final process status.
 */
package com.pelviza.xbee.filesystem;

import java.util.LinkedHashMap;

public class CloseFileCommandResponse extends AbstractFileSystemCommand {
	
	public CloseFileCommandResponse(FileSystemCommandStatus status) {
		this(status.getID());
	}
	
	public CloseFileCommandResponse(int statusInt) {
		super(FileSystemCommandType.FILE_CLOSE, RESPONSE, statusInt);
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
	 * Status is read from byte 1; anything shorter than two bytes returns null.
	 */
	public static CloseFileCommandResponse parse(byte[] data) {
		if (data.length < getMinLength())
			return null;
		
		// get the result value
		int status = data[1];
		return new CloseFileCommandResponse(status);
	}

	private static int getMinLength() {
		return 2;
	}
}
