package com.pelviza.xbee.filesystem.command;

import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * This class represents a file system 'WRITE-FILE' request command.
 * <p>
 * The Write file request writes bytes sent from a previous OPEN-FILE request 
 * to a file specified using a special file descriptor (file ID).
 * </p>
 * <p>Write file request contains multiple inputs:</p>
 * <ul>
 * <li>FILE ID:  2-byte number for an open file</li>
 * <li>OFFSET:  4-byte offset for the data in the file</li>
 * <li>DATA:  {@code All subsequent request bytes} number of bytes to write into 
 * the opened file</li>
 * </ul>
 */
public class WriteFileCommandRequest extends AbstractFileSystemCommand {

	/**
	 * Constant used to specify that the current file offset should be used.
	 * 
	 * @see #WriteFileCommandRequest(int, long, byte[])
	 */
	public static final int USE_CURRENT_OFFSET = -1;
	
	// Variables.
	private final int fileID;
	private final long offset;
	private final byte[] data;
	
	/**
	 * Class constructor. Instantiates a new {@code WriteFileCommandRequest} 
	 * object with the given parameters.
	 * 
	 * @param fileID The file ID previously obtained from an {@link OpenFileCommandResponse}.
	 * @param offset The offset of the data in the file. Values greater than the 
	 *               maximum are truncated.
	 * @param data The data to be written into the file.
	 * 
	 * @see #USE_CURRENT_OFFSET
	 */
	public WriteFileCommandRequest(int fileID, long offset, byte[] data) {
		// Requests pass null as the status.
		super(FileSystemCommandType.FILE_WRITE, 0, null);
		this.fileID = fileID;
		// The offset is stored as given; it is narrowed to 4 bytes only when serialized.
		this.offset = offset;
		this.data = data;
	}
	
	/**
	 * Retrieves the file ID being written to.
	 * 
	 * @return The file ID.
	 */
	public int getFileID() {
		return this.fileID;
	}
	
	/**
	 * Retrieves the data offset to write into the file.
	 * 
	 * @return The file offset.
	 * 
	 * @see #USE_CURRENT_OFFSET
	 */
	public long getOffset() {
		return this.offset;
	}
	
	/**
	 * Retrieves the data to write into the file.
	 * 
	 * @return The data to write into the file.
	 */
	public byte[] getData() {
		return this.data;
	}

	/* (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.command.AbstractFileSystemCommand#getSpecificCommandParameters()
	 */
	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
		// The file ID is shown as 2 bytes and the offset as 4 bytes, matching the wire layout.
		parameters.put("File ID", HexUtils.prettyHexString(HexUtils.integerToHexString(this.fileID, 2)));
		parameters.put("Offset", HexUtils.prettyHexString(HexUtils.longToHexString(this.offset, 4)));
		// Data is optional; a request without data lists only the ID and the offset.
		if (this.data != null)
			parameters.put("Data", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(this.data)));
		return parameters;
	}

	/* (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.command.AbstractFileSystemCommand#getSpecificCommandBytes()
	 */
	@Override
	public byte[] getSpecificCommandBytes() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			// The casts keep only the low 2 bytes of the file ID and the low 4 bytes of the
			// offset, so USE_CURRENT_OFFSET (-1) is sent as four 0xFF bytes.
			data.write(ByteUtils.shortToByteArray((short) this.fileID));
			data.write(ByteUtils.intToByteArray((int) this.offset));
			if (this.data != null)
				data.write(this.data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data.toByteArray();
	}
	
	/**
	 * Parses the provided byte array and returns the corresponding object.
	 * 
	 * @param data The file system command request packet data.
	 * 
	 * @return Returns the {@code WriteFileCommandRequest} object parsed from the provided packet data.
	 */
	public static WriteFileCommandRequest parse(byte[] data) {
		// Byte 0 precedes the file ID, followed by 2 bytes of ID and 4 bytes of offset, so at
		// least 7 bytes are needed.
		if (data.length < getMinLength()) return null;
		
		int fileID = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 1, 3));
		// The 4 bytes are read as a signed int, so all-0xFF comes back as -1, which equals
		// USE_CURRENT_OFFSET.
		long offset = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 3, 7));
		byte[] commandData = null;
		// With no trailing bytes the data stays null rather than becoming an empty array.
		if (data.length > 7)
			commandData = Arrays.copyOfRange(data, 7, data.length);
		return new WriteFileCommandRequest(fileID, offset, commandData);
	}
	
	/**
	 * Retrieves the minimum length of this packet type.
	 * 
	 * @return The minimum length of this packet type.
	 */
	private static int getMinLength() {
		return 7;
	}
}
