package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * This class represents the <b>Read file</b> {@link AbstractFileSystemCommand file system command}).
 * 
 * <p>The <b>Read file {@link AbstractFileSystemCommand file system command}</b> is of type.
 * {@link FileSystemCommandType#FILE_READ}.</p>
 * 
 * <p>This command returns OK or an error code in the command response and the result of the read file 
 * (the file ID, the offset of the starting point and the data) in the frame data.</p>
 * 
 * @see AbstractFileSystemCommand
 * @see FileSystemCommandType
 * @see ReadFileCommandRequest
 * 
 */
public class ReadFileCommandResponse extends AbstractFileSystemCommand {
	
	private final int fileID;
	private final long offset;
	private final byte[] data;
	
	/**
	 * Class constructor. Instantiates a new {@code ReadFileCommandResponse} with the given parameters.
	 * 
	 * @param status The file system command status.
	 * @param fileID The file ID relative to the remote XBee host.
	 * @param offset The offset of the section being read. If you pass {@link ReadFileCommandRequest#USE_CURRENT_OFFSET},
	 *               read from last used offset.
	 * @param data The data of the read section.
	 * 
	 * @throws NullPointerException if {@code status == null}.
	 * 
	 * @see FileSystemCommandStatus
	 */
	public ReadFileCommandResponse(FileSystemCommandStatus status, int fileID, long offset, byte[] data) {
		this(status.getID(), fileID, offset, data);
	}
	
	/**
	 * Class constructor. Instantiates a new {@code ReadFileCommandResponse} with the given parameters.
	 * 
	 * @param status The file system command status.
	 * @param fileID The file ID relative to the remote XBee host.
	 * @param offset The offset of the section being read. If you pass {@link ReadFileCommandRequest#USE_CURRENT_OFFSET},
	 *               read from last used offset.
	 * @param data The data of the read section.
	 * 
	 * @see FileSystemCommandStatus
	 */
	public ReadFileCommandResponse(int status, int fileID, long offset, byte[] data) {
		// Direction 1 marks a response, so the status byte follows the command type.
		super(FileSystemCommandType.FILE_READ, 1, status);
		this.fileID = fileID;
		this.offset = offset;
		// The array is kept as given, without a copy. getData returns the same array.
		this.data = data;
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
	 * Returns the offset of the section being read.
	 * 
	 * @return The offset of the section being read.
	 */
	public long getOffset() {
		return offset;
	}
	
	/**
	 * Returns the data of the section being read.
	 * 
	 * @return The data of the section being read.
	 */
	public byte[] getData() {
		return data;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.AbstractFileSystemCommand#getSpecificCommandParameters()
	 */
	/**
	 * @return The command specific parameters for this {@code ReadFileCommandResponse}.
	 */
	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
		if (statusInt == FileSystemCommandStatus.SUCCESS.getID()) {
			parameters.put("File ID", HexUtils.prettyHexString(HexUtils.integerToHexString(fileID, 2)));
			parameters.put("Offset", HexUtils.prettyHexString(HexUtils.longToHexString(offset, 4)));
			// Data can be null even on success, when the response held only ID and offset.
			if (data != null)
				parameters.put("Data", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(data)));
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
			if (statusInt == FileSystemCommandStatus.SUCCESS.getID()) {
				// The local stream shadows the field, so the read bytes are reached as this.data.
				// The layout is 2-byte ID, 4-byte offset, then raw data.
				data.write(ByteUtils.shortToByteArray((short)fileID));
				data.write(ByteUtils.intToByteArray((int)offset));
				if (this.data != null)
					data.write(this.data);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data.toByteArray();
	}
	
	/**
	 * Parses the provided raw data and gets an instance of {@code ReadFileCommandResponse} with that data.
	 * 
	 * @param data The raw data to parse.
	 * 
	 * @return The instance of {@code ReadFileCommandResponse} generated from the provided raw data,
	 *         {@code null} if the data is not valid for parsing.
	 */
	public static ReadFileCommandResponse parse(byte[] data) {
		if (data.length < 2) 
			return null;
		int status = data[1];
		if (data.length < getMinLength(status))
			return null;
		int fileID = -1;
		long offset = -1;
		byte[] commandData = null;
		if (status == FileSystemCommandStatus.SUCCESS.getID()) {
			// On success the ID is at bytes 2-3, the offset at 4-7, and the read data follows.
			fileID = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 2, 4));
			// The offset is decoded as an int and then widened into the long field.
			offset = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 4, 8));
			// A response of exactly 8 bytes leaves the data null rather than an empty array.
			if (data.length > 8)
				commandData = Arrays.copyOfRange(data, 8, data.length);
		}
		return new ReadFileCommandResponse(status, fileID, offset, commandData);
	}
	
	/**
	 * Returns the minimum length for an 'Read file' file system command response.
	 * 
	 * @return The minimum length of an 'Read file' file system command response.
	 */
	private static int getMinLength(int status) {
		// A success needs 1 type + 1 status + 2 ID + 4 offset = 8 bytes. An error needs only 2.
		if (status == FileSystemCommandStatus.SUCCESS.getID())
			return 8;
		return 2;
	}
}
