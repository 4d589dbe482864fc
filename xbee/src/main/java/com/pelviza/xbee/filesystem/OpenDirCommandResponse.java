package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The Open Directory Command Response class.
 */
public class OpenDirCommandResponse extends AbstractFileSystemCommand {
	// Constants.
	private final int dirID;
	/**
	 * Raw entry bytes as received. They are parsed into elements only on the first getFSEntries
	 * call.
	 */
	private List<byte[]> fsEntries;
	
	// Variables.
	private List<FileSystemElement> fileSystemElements;
	
	/**
	 * Class constructor. Instantiates a new object of type {@code OpenDirCommandResponse} with the given status, directory ID and entries.
	 * 
	 * @param status Command status.
	 * @param dirID Directory ID.
	 * @param fsEntries Raw file system entries.
	 */
	public OpenDirCommandResponse(final FileSystemCommandStatus status, final int dirID, final List<byte[]> fsEntries) {
		this(status.getID(), dirID, fsEntries);
	}
	
	/**
	 * Class constructor. Instantiates a new object of type {@code OpenDirCommandResponse} with the given status, directory ID and entries.
	 * 
	 * @param statusInt Command status ID.
	 * @param dirID Directory ID.
	 * @param fsEntries Raw file system entries.
	 */
	public OpenDirCommandResponse(final int statusInt, final int dirID, final List<byte[]> fsEntries) {
		super(FileSystemCommandType.DIR_OPEN, 1, statusInt);
		
		this.dirID = dirID;
		this.fsEntries = fsEntries;
	}
	
	/**
	 * Returns the dir ID
	 * 
	 * @return dir ID
	 */
	public int getDirID() {
		return dirID;
	}
	
	/**
	 * Returns the file system entries
	 * 
	 * @return File system entries
	 */
	public List<FileSystemElement> getFSEntries() {
		// Check if fsElements have been already parse.
		if (fileSystemElements != null)
			return fileSystemElements;
		
		// The parsed list is cached, so later calls and setFSEntries share this same list.
		fileSystemElements = new ArrayList<FileSystemElement>();
		// A last response holding a single 4-byte, header-only entry stands for an empty
		// directory.
		if (isLast() && fsEntries != null && fsEntries.size() == 1 && fsEntries.get(0).length == 4)
			// Empty dir
			return fileSystemElements;
		for (byte[] fsEntry:fsEntries) {
			fileSystemElements.add(FileSystemElement.parse(fsEntry));
		}
		return fileSystemElements;
	}
	
	/**
	 * Set a new list of FileSystemElements.
	 * 
	 * @param fse List of file system elements.
	 */
	public void setFSEntries(List<FileSystemElement> fse) {
		this.fileSystemElements = fse;
	}

	/**
	 * Returns if is last fs entry.
	 * 
	 * @return {@code true} if fs entries contain last entry, {@code false} otherwise.
	 */
	public boolean isLast() {
		if (fsEntries == null)
			return false;
		for (byte[] fsEntry:fsEntries) {
			// Bit 0 of an entry's first byte marks the last entry. One such entry makes the whole
			// response last.
			if ((fsEntry[0] & 0x01) == 0x01)
				return true;
		}
		return false;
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
		if (statusInt == FileSystemCommandStatus.SUCCESS.getID()) {
			commandParameters.put("Dir ID", HexUtils.prettyHexString(HexUtils.integerToHexString(dirID, 2)));
			if (fsEntries != null && fsEntries.size() > 0) {
				for (FileSystemElement fsElement:getFSEntries())
					commandParameters.put("Entry", fsElement.toString());
			}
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
			if (statusInt == FileSystemCommandStatus.SUCCESS.getID()) {
				// Writes the 2-byte dir ID, then the entries separated by a single 0 byte with no
				// trailing separator, which is the layout parse reads.
				data.write(ByteUtils.shortToByteArray((short)dirID));
				if (fsEntries != null && fsEntries.size() > 0) {
					for (int i=0; i < fsEntries.size(); i++) {
						data.write(fsEntries.get(i));
						if (i != fsEntries.size() - 1)
							data.write(0);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data.toByteArray();
	}

	/**
	 * Parses an Open Directory response from the given bytes. Entries
	 * are separated by null bytes.
	 * 
	 * @param data Command bytes.
	 * @return The parsed response, or {@code null} if the data is too short.
	 */
	public static OpenDirCommandResponse parse(byte[] data) {
		if (data.length < 2)
			return null;
		
		// Byte 1 is the status, read as a signed byte.
		int statusInt = data[1];
		if (data.length < getMinLength(statusInt))
			return null;
		
		int dirID = -1;
		// Entries start after the leading byte, the status and the 2-byte dir ID.
		int startIndex = 4;
		int endIndex = -1;
		List<byte[]> fsEntries = new ArrayList<byte[]>();
		if (statusInt == FileSystemCommandStatus.SUCCESS.getID()) {
			byte[] dirIDBytes = Arrays.copyOfRange(data, 2, 4);
			dirID = ByteUtils.byteArrayToInt(dirIDBytes);
			while (startIndex < data.length) {
				// The first 4 bytes of each entry are its header and may contain null bytes.
				endIndex = getNextNullIndex(data, startIndex + 4);
				// With no further null byte, the entry runs to the end of data.
				if (endIndex == -1)
					endIndex = data.length;
				fsEntries.add(Arrays.copyOfRange(data, startIndex, endIndex));
				// Skips the 0 separator. For example, 8 bytes on success give one entry from bytes
				// 4 to 7, and the loop then ends.
				startIndex = endIndex + 1;
			}
		}
		
		OpenDirCommandResponse odcResponse = new OpenDirCommandResponse(statusInt, dirID, fsEntries);
		return odcResponse;
	}
	
	/**
	 * Returns the index of the next null byte starting at the given position.
	 * 
	 * @param data Data to search.
	 * @param startpos Position to start searching from.
	 * @return Index of the next null byte, or -1 if there is none.
	 */
	protected static int getNextNullIndex(byte[] data, int startpos) {
		
		// A start past the end returns -1 instead of throwing. A start equal to the length also
		// ends with -1.
		if (data == null || data.length < startpos)
			return -1;
		
		int pos = startpos;
		while (pos < data.length) {
			if (data[pos] == 0) {
				return pos;
			}
			pos++;
		}
		return -1;
	}

	private static int getMinLength(int statusInt) {
		// Success needs the 4 leading bytes plus one 4-byte entry header.
		if (statusInt == FileSystemCommandStatus.SUCCESS.getID())
			return 8;
		else
			return 2;
	}
}
