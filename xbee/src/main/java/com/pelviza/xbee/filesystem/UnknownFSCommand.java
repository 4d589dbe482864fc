package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Utility {@link AbstractFileSystemCommand file system command} class to generate a file system
 * command in raw data.
 * 
 * @see AbstractFileSystemCommand
 * 
 */
public class UnknownFSCommand extends AbstractFileSystemCommand {

	private byte[] commandData;
	
	/**
	 * Creates a new instance of the {@code UnknownFSCommand} class with the given parameters.
	 * 
	 * @param commandData The data of the command.
	 * @param direction {@code 0} if it is a request and {@code 1} if it is a response.
	 * @param status The file system command status.
	 * 
	 * @throws NullPointerException if status == null.
	 */
	public UnknownFSCommand(byte[] commandData, int direction, FileSystemCommandStatus status) {
		this(commandData, direction, status.getID());
	}
	
	/**
	 * Creates a new instance of the {@code UnknownFSCommand} class with the given parameters.
	 * 
	 * @param commandData The data of the command.
	 * @param direction {@code 0} if it is a request and {@code 1} if it is a response.
	 * @param status The file system command status.
	 */
	public UnknownFSCommand(byte[] commandData, int direction, int status) {
		// Byte 0 is the command type, so the array must not be empty. parse rejects empty data
		// before this point.
		super(commandData[0], direction, status);
		// A request payload starts after the type byte. A response payload starts after the type
		// and status bytes.
		if (direction == 0)
			this.commandData = Arrays.copyOfRange(commandData, 1, commandData.length);
		else
			this.commandData = Arrays.copyOfRange(commandData, 2, commandData.length);
	}
	
	/**
	 * Returns the data of the command.
	 * 
	 * @return The data of the command.
	 */
	public byte[] getCommandData() {
		return commandData;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.AbstractFileSystemCommand#getSpecificCommandParameters()
	 */
	/**
	 * @return The command specific parameters.
	 */
	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
		// An error response carries no payload, so it is neither shown nor written.
		if (direction == 0 || statusInt == FileSystemCommandStatus.SUCCESS.getID())
			parameters.put("Command data", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(commandData)));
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
			if (direction == 0 || statusInt == FileSystemCommandStatus.SUCCESS.getID())
				data.write(commandData);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data.toByteArray();
	}
	
	/**
	 * Parses the provided raw data and gets an instance of {@code UnknownFSCommand} with that data.
	 * 
	 * @param data The raw data to parse.
	 * @param direction {@code 0} if it is a request and {@code 1} if it is a response.
	 * 
	 * @return The instance of {@code UnknownFSCommand} generated from the provided raw data,
	 *         {@code null} if the data is not valid for parsing.
	 */
	public static UnknownFSCommand parse(byte[] data, int direction) {
		if (data.length == 0) 
			return null;
		// A request has no status byte, so -1 is passed in its place.
		int status = -1;
		if (direction == 1) {
			// A response needs its status at byte 1. Exactly 2 bytes gives an empty payload.
			if (data.length <= 1)
				return null;
			status = data[1];
		}
		return new UnknownFSCommand(data, direction, status);
	}
}
