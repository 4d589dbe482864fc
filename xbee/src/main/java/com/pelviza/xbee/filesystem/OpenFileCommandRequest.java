package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * The Open File Command Request class.
 */
public class OpenFileCommandRequest extends AbstractFileSystemCommand {
	// Constants.
	private final int pathID;
	private final String pathName;
	private final int flags;
	
	/**
	 * Class constructor. Instantiates a new object of type {@code OpenFileCommandRequest} with the given path ID, path name and flags.
	 * 
	 * @param pathID Path ID.
	 * @param pathName Path name.
	 * @param flags Open flags.
	 */
	public OpenFileCommandRequest(final int pathID, final String pathName, final int flags) {
		// Requests carry a null status. Only responses pass a status ID.
		super(FileSystemCommandType.FILE_OPEN, 0, null);
		
		this.pathID = pathID;
		this.pathName = pathName;
		this.flags = flags;
	}
	
	/**
	 * Returns the path ID
	 * 
	 * @return path ID
	 */
	public int getPathID() {
		return pathID;
	}
	
	/**
	 * Returns the flags.
	 * 
	 * @return Flags
	 */
	public int getFlags() {
		return flags;
	}
	
	/**
	 * Returns the path name.
	 * 
	 * @return Path name
	 */
	public String getPathName() {
		return pathName;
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
		commandParameters.put("Path ID", HexUtils.prettyHexString(HexUtils.integerToHexString(pathID, 2)));
		commandParameters.put("Flags", HexUtils.prettyHexString(HexUtils.integerToHexString(flags, 1)));
		commandParameters.put("Path name", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(pathName.getBytes())) + " (" + pathName + ")");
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
			// Layout is a 2-byte path ID, one flags byte, then the path name bytes with no
			// terminator.
			data.write(ByteUtils.shortToByteArray((short)pathID));
			// write(int) keeps only the low 8 bits of flags.
			data.write(flags);
			data.write(pathName.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data.toByteArray();
	}

	/**
	 * Parses an Open File request from the given bytes.
	 * 
	 * @param data Command bytes.
	 * @return The parsed request, or {@code null} if the data is too short.
	 */
	public static OpenFileCommandRequest parse(byte[] data) {
		if (data.length < getMinLength())
			return null;
		
		byte[] pathIDBytes = Arrays.copyOfRange(data, 1, 3);
		int pathID = ByteUtils.byteArrayToInt(pathIDBytes);
		// Read as a signed byte, so flags of 0x80 and above become negative. Writing back the low
		// byte restores the same value.
		int flags = data[3];
		String pathName = new String(Arrays.copyOfRange(data, 4, data.length));
		
		return new OpenFileCommandRequest(pathID, pathName, flags);
	}

	private static int getMinLength() {
		// One leading byte, two path ID bytes, the flags byte and at least one path name byte.
		return 5;
	}
}
