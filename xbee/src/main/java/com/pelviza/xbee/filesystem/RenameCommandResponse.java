package com.pelviza.xbee.filesystem;

import java.util.LinkedHashMap;

/**
 * This class represents the <b>Rename command</b> {@link AbstractFileSystemCommand file system command}).
 * 
 * <p>The <b>Rename {@link AbstractFileSystemCommand file system command}</b> is of type.
 * {@link FileSystemCommandType#RENAME}.</p> 
 * 
 * <p>After processing the received rename request, a response frame is transmitted with the status of the
 * command to the sender of the rename command request.</p>
 * 
 * @see AbstractFileSystemCommand
 * @see FileSystemCommandType
 * @see RenameCommandRequest
 * 
 */
public class RenameCommandResponse extends AbstractFileSystemCommand {
	
	/**
	 * Creates a new instance of the {@code RenameCommandResponse} class with the given parameters.
	 * 
	 * @param status The file system command status.
	 * 
	 * @throws NullPointerException if status == null.
	 */
	public RenameCommandResponse(FileSystemCommandStatus status) {
		this(status.getID());
	}
	
	/**
	 * Creates a new instance of the {@code RenameCommandResponse} class with the given parameters.
	 * 
	 * @param status The file system command status.
	 */
	public RenameCommandResponse(int status) {
		// Direction 1 marks a response. The status byte is its only content.
		super(FileSystemCommandType.RENAME, 1, status);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.AbstractFileSystemCommand#getSpecificCommandParameters()
	 */
	/**
	 * @return The command specific parameters for this {@code RenameCommandResponse}.
	 */
	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		// There are no specific parameters. This returns null rather than an empty map, so callers
		// must allow for null.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.AbstractFileSystemCommand#getSpecificCommandBytes()
	 */
	@Override
	public byte[] getSpecificCommandBytes() {
		// There are no specific bytes. This returns null rather than an empty array.
		return null;
	}
	
	/**
	 * Parses the provided raw data and gets an instance of {@code RenameCommandResponse} with that data.
	 * 
	 * @param data The raw data to parse.
	 * 
	 * @return The instance of {@code RenameCommandResponse} generated from the provided raw data,
	 *         {@code null} if the data is not valid for parsing.
	 */
	public static RenameCommandResponse parse(byte[] data) {
		if (data.length < getMinLength()) 
			return null;
		// The status is at byte 1, after the command type. It is a signed byte, so values above
		// 0x7F come out negative.
		int status = data[1];
		return new RenameCommandResponse(status);
	}
	
	/**
	 * Returns the minimum length for a 'Rename' file system command response.
	 * 
	 * @return The minimum length of an 'Rename' file system command response. 
	 */
	private static int getMinLength() {
		// Type byte plus status byte.
		return 2;
	}
}
