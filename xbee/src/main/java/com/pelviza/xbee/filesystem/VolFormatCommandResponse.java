package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.ByteUtils;

import java.util.Arrays;

/**
 * This class represents the <b>Format volume</b> {@link AbstractFileSystemCommand file system command}).
 * 
 * <p>The <b>Format volume {@link AbstractFileSystemCommand file system command}</b> is of type.
 * {@link FileSystemCommandType#FORMAT}.</p> 
 * 
 * <p>After formatting the volume, a response frame is transmitted with the status of the
 * command and the volume status:
 * <ul>
 * <li>Total space used by the files in the filesystem.</li>
 * <li>Total space that is currently free.</li>
 * <li>Total space that is unavailable because it is 'bad'.</li>
 * </ul>
 * </p>
 *  
 * @see AbstractFileSystemCommand
 * @see FileSystemCommandType
 * @see VolFormatCommandRequest
 * 
 */
public class VolFormatCommandResponse extends VolStatCommandResponse {

	/**
	 * Creates a new instance of the {@code VolFormatCommandResponse} class with the given parameters.
	 * 
	 * @param status The file system command status.
	 * @param bytesUsed The size in bytes of the space used by the files in the filesystem.
	 * @param bytesFree The size in bytes of the free space in the filesystem.
	 * @param bytesBad The size in bytes of the 'bad' space in the filesystem.
	 */
	public VolFormatCommandResponse(FileSystemCommandStatus status, long bytesUsed, long bytesFree, long bytesBad) {
		super(status, bytesUsed, bytesFree, bytesBad);
		// The volume stat layout is reused, with the type overwritten to FORMAT. Both fields are
		// set so the enum and its ID agree.
		this.commandType = FileSystemCommandType.FORMAT;
		this.commandTypeInt = commandType.getID();
	}
	
	/**
	 * Creates a new instance of the {@code VolFormatCommandResponse} class with the given parameters.
	 * 
	 * @param status The file system command status.
	 * @param bytesUsed The size in bytes of the space used by the files in the filesystem.
	 * @param bytesFree The size in bytes of the free space in the filesystem.
	 * @param bytesBad The size in bytes of the 'bad' space in the filesystem.
	 */
	public VolFormatCommandResponse(int status, long bytesUsed, long bytesFree, long bytesBad) {
		super(status, bytesUsed, bytesFree, bytesBad);
		this.commandType = FileSystemCommandType.FORMAT;
		this.commandTypeInt = commandType.getID();
	}
	
	/**
	 * Parses the provided raw data and gets an instance of {@code VolFormatCommandResponse} with that data.
	 * 
	 * @param data The raw data to parse.
	 * 
	 * @return The instance of {@code VolFormatCommandResponse} generated from the provided raw data.
	 */
	public static VolFormatCommandResponse parse(byte[] data) {
		// The data must hold at least the type and status bytes, since byte 1 is read without a
		// length check.
		int status = data[1];
		// -1 is left in all three fields when the status is not success.
		long bytesUsed = -1, bytesFree = -1, bytesBad = -1;
		if (status == FileSystemCommandStatus.SUCCESS.getID()) {
			// On success these are three 4-byte fields at bytes 2, 6 and 10, so 14 bytes in all.
			// Each is decoded as an int and widened to long.
			bytesUsed = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 2, 6));
			bytesFree = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 6, 10));
			bytesBad = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 10, 14));
		}
		return new VolFormatCommandResponse(status, bytesUsed, bytesFree, bytesBad);
	}
}
