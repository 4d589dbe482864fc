package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * This class represents the <b>Format volume</b> {@link AbstractFileSystemCommand file system command}).
 * 
 * <p>The <b>Format volume {@link AbstractFileSystemCommand file system command}</b> is of type.
 * {@link FileSystemCommandType#FORMAT}.</p>
 * 
 * <p>The frame data contains the name of the volume.</p> 
 * 
 * @see AbstractFileSystemCommand
 * @see FileSystemCommandType
 * @see VolFormatCommandResponse
 * 
 */
public class VolFormatCommandRequest extends AbstractFileSystemCommand {
	
	private final String name;
	
	/**
	 * Creates a new instance of the {@code VolFormatCommandRequest} class with the provided name.
	 * 
	 * @param name The name of the volume to be formatted.
	 */
	public VolFormatCommandRequest(String name) {
		// Direction 0 marks a request, which carries no status.
		super(FileSystemCommandType.FORMAT, 0, null);
		this.name = name;
	}
	
	/**
	 * Returns the name of the volume to be formatted.
	 * 
	 * @return The name of the volume to be formatted.
	 */
	public String getName() {
		return name;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.AbstractFileSystemCommand#getSpecificCommandParameters()
	 */
	/**
	 * @return The command specific parameters for this {@code VolFormatCommandRequest}.
	 */
	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
		parameters.put("Name", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(name.getBytes())) + " (" + name + ")");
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
			// The name is sent in the platform default charset with no terminator. The frame
			// length marks its end.
			data.write(name.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data.toByteArray();
	}
	
	/**
	 * Parses the provided raw data and gets an instance of {@code VolFormatCommandRequest} with that data.
	 * 
	 * @param data The raw data to parse.
	 * 
	 * @return The instance of {@code VolFormatCommandRequest} generated from the provided raw data,
	 *         {@code null} if the data is not valid for parsing.
	 */
	public static VolFormatCommandRequest parse(byte[] data) {
		if (data.length < getMinLength()) 
			return null;
		// Everything after the command type byte is the volume name.
		String name = new String(Arrays.copyOfRange(data, 1, data.length));
		return new VolFormatCommandRequest(name);
	}
	
	/**
	 * Returns the minimum length for a 'Format volume' file system command request.
	 * 
	 * @return The minimum length of an 'Format volume' file system command request. 
	 */
	private static int getMinLength() {
		// Type byte plus at least one name byte, so parse rejects an empty name even though the
		// constructor accepts one.
		return 2;
	}
}
