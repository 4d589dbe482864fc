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
 * <p>On receipt of this packet, XBee processes the read file command, and sends back an RF packet of the same type 
 * as indicated by the {@link ReadFileCommandResponse}.</p>
 * 
 * <p>The frame data contains:
 * <ul>
 * <li>The file ID of the file to be read.</li>
 * <li>A 4-byte big-Endian offset position where to start reading from file. If set to {@code 0xFFFFFFFF}, the 
 * read operation starts as the offset of a previous read file command.</li>
 * <li>The number of bytes to read, or {@code 0xFFFF} to read as many bytes up to maximum frame length (starting 
 * from the given offset).</li>
 * </ul>
 * </p>
 * 
 * @see AbstractFileSystemCommand
 * @see FileSystemCommandType
 * @see ReadFileCommandResponse
 * 
 */
public class ReadFileCommandRequest extends AbstractFileSystemCommand {

	/**
	 * Use this constant to read from the current offset instead of the last one specified.
 	 */
	public static final int USE_CURRENT_OFFSET = -1;	// FFFFFFFF
	
	/**
	 * Use this constant to read as many bytes as in the frame data.
	 */
	public static final int READ_AS_MANY = 0xFFFF;
	
	/**
	 * The offset is a long so it can hold any 4-byte value, but only 4 bytes go on the wire.
	 */
	private final int fileID;
	private final long offset;
	private final int size;
	
	/**
	 * Creates a new instance of the {@code ReadFileCommandRequest} class with the given parameters.
	 * 
	 * @param fileID The ID of the file being read.
	 * @param offset The offset position of the file from where to read from. If you pass {@link #USE_CURRENT_OFFSET},
	 *               read from current offset.
	 * @param size The number of bytes to read. If can't read as many as requested because frame length, pass
	 *             {@link #READ_AS_MANY} to read as many bytes up to maximum frame length (starting from the given
	 *             offset).
	 * 
	 * @see #getFileID()
	 * @see #getOffset()
	 * @see #getSize()
	 * @see #USE_CURRENT_OFFSET
	 * @see #READ_AS_MANY
	 */
	public ReadFileCommandRequest(int fileID, long offset, int size) {
		// Direction 0 marks a request. Requests carry no status, so null is passed.
		super(FileSystemCommandType.FILE_READ, 0, null);
		this.fileID = fileID;
		this.offset = offset;
		this.size = size;
	}
	
	/**
	 * Returns the file ID.
	 * 
	 * @return The file ID.
	 */
	public int getFileID() {
		return fileID;
	}
	
	/**
	 * Gets the current read offset of the file being read.
	 * 
	 * @return The current read offset of the file being read.
	 * 
	 * @see #USE_CURRENT_OFFSET
	 */
	public long getOffset() {
		return offset;
	}
	
	/**
	 * Returns the read data size requested.
	 * 
	 * @return The read data size requested.
	 * 
	 * @see #READ_AS_MANY
	 */
	public int getSize() {
		return size;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.AbstractFileSystemCommand#getSpecificCommandParameters()
	 */
	/**
	 * @return The command specific parameters for this {@code ReadFileCommandRequest}.
	 */
	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
		parameters.put("File ID", HexUtils.prettyHexString(HexUtils.integerToHexString(fileID, 2)));
		parameters.put("Offset", HexUtils.prettyHexString(HexUtils.longToHexString(offset, 4)));
		// The size is shown as two bytes, matching its width on the wire.
		parameters.put("Size", HexUtils.prettyHexString(HexUtils.integerToHexString(size, 2)));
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
			// The layout is 2-byte file ID, 4-byte offset, then 2-byte size.
			data.write(ByteUtils.shortToByteArray((short)fileID));
			// The casts keep only the low bits. USE_CURRENT_OFFSET (-1) goes out as four 0xFF
			// bytes, and READ_AS_MANY (0xFFFF) as two.
			data.write(ByteUtils.intToByteArray((int)offset));
			data.write(ByteUtils.shortToByteArray((short)size));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data.toByteArray();
	}
	
	/**
	 * Parses the provided raw data and gets an instance of {@code ReadFileCommandRequest} with that data.
	 * 
	 * @param data The raw data to parse.
	 * 
	 * @return The instance of {@code ReadFileCommandRequest} generated from the provided raw data,
	 *         {@code null} if the data is not valid for parsing.
	 */
	public static ReadFileCommandRequest parse(byte[] data) {
		// With no status byte, the fields begin at byte 1: ID at 1-2, offset at 3-6, size at 7-8.
		if (data.length < getMinLength()) 
			return null;
		int fileID = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 1, 3));
		long offset = ByteUtils.byteArrayToLong(Arrays.copyOfRange(data, 3, 7));
		int size = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 7, 9));
		return new ReadFileCommandRequest(fileID, offset, size);
	}
	
	/**
	 * Returns the minimum length for a 'Read file' file system command request.
	 * 
	 * @return The minimum length of an 'Read file' file system command request. 
	 */
	private static int getMinLength() {
		// The command type plus 2 + 4 + 2 bytes of fields gives 1 + 8 = 9.
		return 9;
	}
}
