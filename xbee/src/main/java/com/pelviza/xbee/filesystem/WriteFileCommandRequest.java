package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * {@code FileSystemCommand} corresponding to the {@code WRITE FILE} command request
 */
public class WriteFileCommandRequest extends AbstractFileSystemCommand {

	public static final int USE_CURRENT_OFFSET = -1;
	
	private final int fileID;
	private final long offset;
	private final byte[] data;
	
	/**
	 * 
	 * Creates a new {@code WriteFileCommandRequest} instance.
	 * 
	 * @param fileID The file ID
	 * @param offset In the offset in the file
	 * @param data The data that will be sent, may be {@code null}
	 */
	public WriteFileCommandRequest(int fileID, long offset, byte[] data){
		super(FileSystemCommandType.FILE_WRITE, 0, null);
		this.fileID = fileID;
		this.offset = offset;
		this.data = data;
	}
	
	
	/**
	 * @return the id. of the file
	 */
	public int getFileID(){
		return fileID;
	}
	
	/**
	 * @return the offset in the file where this message begins (the first byte of a file is offset 0). 
	 * If the offset is set to 0xFFFFFFFF, the target will continue writing at the current writing offset.
	 */
	public long getOffset(){
		return offset;
	}
	
	/**
	 * @return the data that will be written in the file.
	 */
	public byte[] getData(){
		return data;
	}

	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("File ID", HexUtils.prettyHexString(HexUtils.integerToHexString(fileID, 2)));
		parameters.put("Offset", HexUtils.prettyHexString(HexUtils.longToHexString(offset, 4)));
		if (data != null)
			parameters.put("Data", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(data)));
		return parameters;
	}

	@Override
	public byte[] getSpecificCommandBytes() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			// The file ID is truncated to 2 bytes, so values above 0xFFFF lose their high bits.
			data.write(ByteUtils.shortToByteArray((short)fileID));
			// The offset is cast to int, so only its low 32 bits are sent. USE_CURRENT_OFFSET (-1)
			// becomes 0xFFFFFFFF, which makes the target continue at its current writing offset.
			data.write(ByteUtils.intToByteArray((int)offset));
			// Null data adds no payload bytes after the 6-byte ID and offset header.
			if (this.data != null)
				data.write(this.data);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return data.toByteArray();
	}
	
	public static WriteFileCommandRequest parse(byte[] data){
		if (data.length < getMinLength())
			return null;
		
		// Layout after byte 0: the file ID is in bytes 1..2, the offset in 3..6, and the data
		// starts at byte 7. That is why the minimum length is 7.
		int fileID = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 1, 3));
		long offset = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data,3, 7));
		byte[] commandData = null; 
		
		// A request of exactly 7 bytes yields null data, not an empty array.
		if (data.length > 7){
			commandData = Arrays.copyOfRange(data, 7, data.length);
		}
		
		
		return new WriteFileCommandRequest(fileID, offset, commandData);
	}
	
	private static int getMinLength(){
		return 7;
	}

}
