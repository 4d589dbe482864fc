package com.pelviza.xbee.filesystem.command;

import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * This class represents a file system 'WRITE-FILE' response command.
 * <p>
 * Write file response is the response to a WRITE-FILE request. If the request 
 * succeeds, the response contains a success status and a new current file offset. 
 * Otherwise, if the request fails, the response contains a failure status code.
 * </p>
 * <p>Write file response contains multiple outputs:</p>
 * <ul>
 * <li>STATUS:  One-byte status code. See {@link FileSystemCommandStatus}</li>
 * <li>FILE ID:  2-byte number for an open file</li>
 * <li>OFFSET:  4-byte current offset of the file</li>
 * </ul>
 */
public class WriteFileCommandResponse extends AbstractFileSystemCommand {

	// Variables.
	private final int fileID;
	private final long currentOffset;
	
	/**
	 * Class constructor. Instantiates a new {@code WriteFileCommandResponse} object 
	 * with the given parameters.
	 * 
	 * @param status The response command status.
	 * @param fileID The file ID that was written to.
	 * @param currentOffset The new current offset of the file ID that was written to.
	 */
	public WriteFileCommandResponse(FileSystemCommandStatus status, 
			int fileID, long currentOffset) {
		this(status.getID(), fileID, currentOffset);
	}
	
	/**
	 * Class constructor. Instantiates a new {@code WriteFileCommandResponse} object 
	 * with the given parameters.
	 * 
	 * @param statusInt The byte representation of the command status.
	 * @param fileID The file ID that was written to.
	 * @param currentOffset The new current offset of the file ID that was written to.
	 */
	public WriteFileCommandResponse(int statusInt, 
			int fileID, long currentOffset) {
		// The 1 passed here (and 0 for requests) distinguishes a response from a request.
		super(FileSystemCommandType.FILE_WRITE, 1, statusInt);
		this.fileID = fileID;
		this.currentOffset = currentOffset;
	}
	
	/**
	 * Retrieves the file ID that was written to.
	 *
	 * @return The file ID.
	 */
	public int getFileID() {
		return this.fileID;
	}
	
	/**
	 * Retrieves the new current offset of the written file ID.
	 * 
	 * @return The written file ID current offset.
	 */
	public long getCurrentOffset() {
		return this.currentOffset;
	}

	/* (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.command.AbstractFileSystemCommand#getSpecificCommandParameters()
	 */
	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
		// The file ID and offset are reported only on success, matching what a failed response
		// carries.
		if (this.statusInt == FileSystemCommandStatus.SUCCESS.getID()) {
			parameters.put("File ID", HexUtils.prettyHexString(HexUtils.integerToHexString(this.fileID, 2)));
			parameters.put("Current offset", HexUtils.prettyHexString(HexUtils.longToHexString(this.currentOffset, 4)));
		}
		return parameters;
	}

	/* (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.command.AbstractFileSystemCommand#getSpecificCommandBytes()
	 */
	@Override
	public byte[] getSpecificCommandBytes() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			if (this.statusInt == FileSystemCommandStatus.SUCCESS.getID()) {
				// On success the payload is 2 bytes of file ID plus 4 bytes of offset; on failure
				// it is empty.
				data.write(ByteUtils.shortToByteArray((short) this.fileID));
				data.write(ByteUtils.intToByteArray((int) this.currentOffset));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data.toByteArray();
	}
	
	/**
	 * Parses the provided byte array and returns the corresponding object.
	 * 
	 * @param data The file system command response packet data.
	 * 
	 * @return Returns the {@code WriteFileCommandResponse} object parsed from the provided packet data.
	 */
	public static WriteFileCommandResponse parse(byte[] data) {
		if (data.length < 2) return null;

		int status = data[1];
		if (data.length < getMinLength(status)) return null;
		// Both fields stay at -1 for a non-success status.
		int fileID = -1;
		long currentOffset = -1;
		
		if (status == FileSystemCommandStatus.SUCCESS.getID()) {
			fileID = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 2, 4));
			// The offset is read as a signed int and widened to long, so values of 0x80000000 or
			// above become negative.
			currentOffset = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 4, 8));
		}
		return new WriteFileCommandResponse(status, fileID, currentOffset);
	}
	
	/**
	 * Retrieves the minimum length of this packet type.
	 * 
	 * @param statusInt Operation status.
	 * 
	 * @return The minimum length of this packet type.
	 */
	private static int getMinLength(int statusInt) {
		// Success needs 1 + 1 + 2 + 4 = 8 bytes.
		if (statusInt == FileSystemCommandStatus.SUCCESS.getID()) return 8;
		return 2;
	}
}
