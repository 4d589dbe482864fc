package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * This class represents the <b>Open file</b> {@link AbstractFileSystemCommand file system command}).
 * 
 * <p>The <b>Open file {@link AbstractFileSystemCommand file system command}</b> is of type.
 * {@link FileSystemCommandType#FILE_OPEN}.</p>
 * 
 * <p>This command returns OK or an error code in the command response and the result of the opened file 
 * (the file ID and size of the file on the remote XBee host) in the frame data.</p>
 * 
 * @see AbstractFileSystemCommand
 * @see FileSystemCommandType
 * 
 */
public class OpenFileCommandResponse extends AbstractFileSystemCommand {
	
	private final int fileID;
	private final long size;
	
	/**
	 * Class constructor. Instantiates a new {@code OpenFileCommandResponse} with the given parameters.
	 * 
	 * @param status The file system command status.
	 * @param fileID The file ID relative to the remote XBee host.
	 * @param size The size, in bytes, of the file relative to the remote XBee host.
	 * 
	 * @throws NullPointerException if {@code status == null}.
	 * 
	 * @see FileSystemCommandStatus
	 */
	public OpenFileCommandResponse(FileSystemCommandStatus status, int fileID, long size) {
		this(status.getID(), fileID, size);
	}
	
	/**
	 * Class constructor. Instantiates a new {@code OpenFileCommandResponse} with the given parameters.
	 * 
	 * @param status The file system command status.
	 * @param fileID The file ID relative to the remote XBee host.
	 * @param size The size, in bytes, of the file relative to the remote XBee host.
	 * 
	 * @see FileSystemCommandStatus
	 */
	public OpenFileCommandResponse(int status, int fileID, long size) {
		// Direction 1 marks this as a response, so the status byte follows the command type.
		super(FileSystemCommandType.FILE_OPEN, 1, status);
		this.fileID = fileID;
		this.size = size;
	}
	
	/**
	 * Returns the file ID relative to the remote XBee host.
	 * 
	 * @return The file ID relative to the remote XBee host.
	 */
	public int getFileID() {
		return fileID;
	}
	
	/**
	 * Returns the size, in bytes, of the file relative to the remote XBee host.
	 * 
	 * @return The size, in bytes, of the file relative to the remote XBee host.
	 */
	public long getSize() {
		return size;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.AbstractFileSystemCommand#getSpecificCommandParameters()
	 */
	/**
	 * @return The command specific parameters for this {@code OpenFileCommandResponse}.
	 */
	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
		// File ID and size are shown only for a successful open. An error response has nothing to
		// show beyond its status.
		if (statusInt == FileSystemCommandStatus.SUCCESS.getID()) {
			parameters.put("File ID", HexUtils.prettyHexString(HexUtils.integerToHexString(fileID, 2)));
			parameters.put("Size", HexUtils.prettyHexString(HexUtils.longToHexString(size, 4)));
		}
		return parameters;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.AbstractFileSystemCommand#getSpecificCommandBytes()
	 */
	@Override
	public byte[] getSpecificCommandBytes() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			// An error response carries no payload. Only a successful one appends the file ID and
			// size.
			if (statusInt == FileSystemCommandStatus.SUCCESS.getID()) {
				// The cast keeps only the low 16 bits of the ID, written as two bytes.
				data.write(ByteUtils.shortToByteArray((short)fileID));
				data.write(ByteUtils.longToByteArray(size), 4, 4);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data.toByteArray();
	}
	
	/**
	 * Parses the provided raw data and gets an instance of {@code OpenFileCommandResponse} with that data.
	 * 
	 * @param data The raw data to parse.
	 * 
	 * @return The instance of {@code OpenFileCommandResponse} generated from the provided raw data,
	 *         {@code null} if the data is not valid for parsing.
	 */
	public static OpenFileCommandResponse parse(byte[] data) {
		if (data.length < 2) 
			return null;
		// Byte 0 is the command type and byte 1 the status. Java bytes are signed, so status
		// values above 0x7F come out negative.
		int status = data[1];
		if (data.length < getMinLength(status))
			return null;
		// -1 is left in both fields when the status is not success, because the frame then holds
		// no ID or size.
		int fileID = -1;
		long size = -1;
		if (status == FileSystemCommandStatus.SUCCESS.getID()) {
			// On success the layout is 2-byte file ID at bytes 2-3, then 4-byte size at bytes 4-7.
			fileID = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 2, 4));
			size = ByteUtils.byteArrayToLong(Arrays.copyOfRange(data, 4, 8));
		}
		return new OpenFileCommandResponse(status, fileID, size);
	}
	
	/**
	 * Returns the minimum length for an 'Open file' file system command response.
	 * 
	 * @return The minimum length of an 'Open file' file system command response.
	 */
	private static int getMinLength(int status) {
		// A success needs 1 type + 1 status + 2 ID + 4 size = 8 bytes. An error response needs
		// only type and status, 2 bytes.
		if (status == FileSystemCommandStatus.SUCCESS.getID())
			return 8;
		return 2;
	}
}
