package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * {@code FileSystemCommand} corresponding to the {@code WRITE FILE} command response
 */
public class WriteFileCommandResponse extends AbstractFileSystemCommand {

	
	private final int fileID;
	private final long currentOffset;
	
	/**
	 * Creates a new {@code WriteFileCommandResponse} instance.
	 * 
	 * @param status The command status
	 * @param fileID The id. of the file
	 * @param currentOffset The current offset of the file
	 * 
	 * @throws NullPointerException if {@code status == null}.
	 */
	public WriteFileCommandResponse(FileSystemCommandStatus status, int fileID, long currentOffset){
		this(status.getID(), fileID, currentOffset);
	}
	
	/**
	 * Creates a new {@code WriteFileCommandResponse} instance.
	 * 
	 * @param statusInt The command status
	 * @param fileID The id. of the file
	 * @param currentOffset The current offset of the file
	 */
	public WriteFileCommandResponse(int statusInt, int fileID, long currentOffset){
		super(FileSystemCommandType.FILE_WRITE, 1, statusInt);
		this.fileID = fileID;
		this.currentOffset = currentOffset;
	}
	
	/**
	 * @return the id. of the file
	 */
	public int getFileID(){
		return fileID;
	}
	
	/**
	 * @return the current offset of the file
	 */
	public long getCurrentOffset(){
		return currentOffset;
	}

	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		// A failure response lists no parameters.
		if (statusInt == FileSystemCommandStatus.SUCCESS.getID()){
			parameters.put("File ID", HexUtils.prettyHexString(HexUtils.integerToHexString(fileID, 2)));
			parameters.put("Current offset", HexUtils.prettyHexString(HexUtils.longToHexString(currentOffset, 4)));
		}
		return parameters;
	}

	@Override
	public byte[] getSpecificCommandBytes() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			// The fields are written only on success, in the layout parse reads: a 2-byte file ID,
			// then the offset cast to a 4-byte int.
			if (statusInt == FileSystemCommandStatus.SUCCESS.getID()){
				data.write(ByteUtils.shortToByteArray((short)fileID));
				data.write(ByteUtils.intToByteArray((int)currentOffset));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return data.toByteArray();
	}
	
	public static WriteFileCommandResponse parse(byte[] data){
		if (data.length < 2)
			return null;
		// The status is at index 1 and is read as a signed byte.
		int status = data[1];
		
		// A success needs 8 bytes (2 header bytes, a 2-byte file ID and a 4-byte offset). Any
		// other status needs only 2.
		if (data.length < getMinLength(status))
			return null;
		
		// On a non-success status neither field is read, and both stay at -1.
		int fileID = -1;
		long currentOffset = -1;
		
		if (status == FileSystemCommandStatus.SUCCESS.getID()){
			fileID = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 2, 4));
			// The offset is parsed as an int and widened to long.
			currentOffset = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 4, 8));
		}
		
		
		return new WriteFileCommandResponse(status, fileID, currentOffset);
	}
	
	
	private static int getMinLength(int statusInt){
		if (statusInt == FileSystemCommandStatus.SUCCESS.getID())
			return 8;
		return 2;
	}

}
