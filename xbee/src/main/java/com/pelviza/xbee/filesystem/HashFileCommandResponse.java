package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * The HASH_FILE Command Response class.
 */
public class HashFileCommandResponse extends AbstractFileSystemCommand {
	
	// Constants.
	private final byte[] fileHash;
	
	/**
	 * Class constructor. Instantiates a new object of type {@code HashFileCommandResponse} with the given status and file hash.
	 * 
	 * @param status Command status.
	 * @param fileHash File hash.
	 */
	public HashFileCommandResponse(final FileSystemCommandStatus status, final byte[] fileHash) {
		this(status.getID(), fileHash);
	}
	
	/**
	 * Class constructor. Instantiates a new object of type {@code HashFileCommandResponse} with the given status and file hash.
	 * 
	 * @param statusInt Command status ID.
	 * @param fileHash File hash.
	 */
	public HashFileCommandResponse(final int statusInt, final byte[] fileHash) {
		// A null or non-success hash produces no parameters and no specific bytes.
		super(FileSystemCommandType.FILE_HASH, 1, statusInt);
		
		this.fileHash = fileHash;
	}
	
	/**
	 * Returns the file hash
	 * 
	 * @return file hash
	 */
	public byte[] getFileHash() {
		return fileHash;
	}
	
	/**
	 * Returns a LinkedHashMap attribute-overview pair that represents the overview of this
	 * AbstractFileSystemCommand.
	 * 
	 * @return a LinkedHashMap with this AbstractFileSystemCommand's parameters.
	 * 
	 * @see com.pelviza.xbee.filesystem.AbstractFileSystemCommand#getSpecificCommandParameters()
	 */
	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		LinkedHashMap<String, String> commandParameters = new LinkedHashMap<String, String>();
		// Shown only for a successful response that actually holds a hash.
		if (statusInt == FileSystemCommandStatus.SUCCESS.getID() && fileHash != null) {
			commandParameters.put("SHA256 Hash", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(fileHash)));
		}
		return commandParameters;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.AbstractFileSystemCommand#getSpecificCommandBytes()
	 */
	@Override
	public byte[] getSpecificCommandBytes() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			if (statusInt == FileSystemCommandStatus.SUCCESS.getID() && fileHash != null) {
				data.write(fileHash);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data.toByteArray();
	}

	/**
	 * Parses a HASH_FILE response from the given bytes.
	 * 
	 * @param data Command bytes.
	 * @return The parsed response, or {@code null} if the data is too short.
	 */
	public static HashFileCommandResponse parse(byte[] data) {
		if (data.length < 2)
			return null;
		
		// Byte 1 is the status, read as a signed byte.
		int statusInt = data[1];
		if (data.length < getMinLength(statusInt))
			return null;
		
		byte[] fileHash = null;
		if (statusInt == FileSystemCommandStatus.SUCCESS.getID()) {
			// Always copies bytes 2 to 33 into a 32-byte array. If data is shorter than 34,
			// copyOfRange fills the missing bytes with zeros, and bytes past 33 are ignored.
			fileHash = Arrays.copyOfRange(data, 2, 34);
		}
		
		return new HashFileCommandResponse(statusInt, fileHash);
	}

	private static int getMinLength(int statusInt) {
		// 6 bytes on success, 2 for any other status.
		if (statusInt == FileSystemCommandStatus.SUCCESS.getID())
			return 6;
		else
			return 2;
	}

}
