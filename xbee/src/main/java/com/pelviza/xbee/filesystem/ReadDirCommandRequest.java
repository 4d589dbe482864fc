package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * This class represents the <b>Read dir</b> {@link AbstractFileSystemCommand file system command}).
 * 
 * <p>The <b>Read dir {@link AbstractFileSystemCommand file system command}</b> is of type.
 * {@link FileSystemCommandType#DIR_READ}.</p>
 * 
 * <p>The frame data contains the ID of the directory being read.</p>
 * 
 * @see AbstractFileSystemCommand
 * @see FileSystemCommandType
 * @see ReadDirCommandResponse
 * 
 */
public class ReadDirCommandRequest extends AbstractFileSystemCommand {

	private final int dirID;
	
	/**
	 * Creates a new instance of the {@code ReadDirCommandRequest} class with the given parameter.
	 * 
	 * @param dirID The ID of the directory being read.
	 */
	public ReadDirCommandRequest(int dirID) {
		// Direction 0 marks a request. Requests carry no status, so null is passed.
		super(FileSystemCommandType.DIR_READ, 0, null);
		this.dirID = dirID;
	}
	
	/**
	 * Returns the ID of the directory being read.
	 * 
	 * @return The ID of the directory being read.
	 */
	public int getDirID() {
		return dirID;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.AbstractFileSystemCommand#getSpecificCommandParameters()
	 */
	/**
	 * @return The command specific parameters for this {@code ReadDirCommandRequest}.
	 */
	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
		// The ID is shown as two hex bytes, matching its width on the wire.
		parameters.put("Dir ID", HexUtils.prettyHexString(HexUtils.integerToHexString(dirID, 2)));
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
			// The cast keeps only the low 16 bits of the ID, written as the two bytes that parse
			// reads back.
			data.write(ByteUtils.shortToByteArray((short)dirID));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data.toByteArray();
	}
	
	/**
	 * Parses the provided raw data and gets an instance of {@code ReadDirCommandRequest} with that data.
	 * 
	 * @param data The raw data to parse.
	 * 
	 * @return The instance of {@code ReadDirCommandRequest} generated from the provided raw data,
	 *         {@code null} if the data is not valid for parsing.
	 */
	public static ReadDirCommandRequest parse(byte[] data) {
		// A request has no status byte, so 3 bytes is the command type plus the 2-byte directory
		// ID.
		if (data.length < getMinLength()) 
			return null;
		// The directory ID sits right after the command type, at bytes 1-2.
		int dirID = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 1, 3));
		return new ReadDirCommandRequest(dirID);
	}
	
	/**
	 * Returns the minimum length for a 'Read dir' file system command request.
	 * 
	 * @return The minimum length of a 'Read dir' file system command request. 
	 */
	private static int getMinLength() {
		return 3;
	}
}
