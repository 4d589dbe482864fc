package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.ByteUtils;

import java.util.Arrays;

/**
 * This class represents an element (a file or a directory) of the XBee file system, as an entry
 * of a directory listing gives it.
 * 
 * @see OpenDirCommandResponse#getFSEntries()
 */
public class FileSystemElement {

	private final String path;
	private final long size;
	private final int flags;

	private FileSystemElement(String path, long size, int flags) {
		this.path = path;
		this.size = size;
		this.flags = flags;
	}

	/**
	 * Returns the path of the element: the name of the entry within its directory.
	 * 
	 * @return The path of the element.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Parses a directory entry: one byte of {@link DirResponseFlag flags}, the size of the 
	 * element in 3 bytes (big-endian) and the name of the element.
	 * 
	 * @param dirEntry The raw directory entry.
	 * 
	 * @return The element of the entry.
	 */
	public static FileSystemElement parse(byte[] dirEntry) {
		// Clamped so an entry of 1 to 3 bytes gives an empty name and size bytes past the end read
		// as zero; an empty entry still throws.
		int nameIndex = Math.min(4, dirEntry.length);
		// The name is decoded with the platform's default charset.
		return new FileSystemElement(new String(Arrays.copyOfRange(dirEntry, nameIndex, dirEntry.length)), 
				ByteUtils.byteArrayToLong(Arrays.copyOfRange(dirEntry, 1, 4)), dirEntry[0] & 0xFF);
	}

	@Override
	public String toString() {
		// Directories print only their name with a trailing slash; size and secure flag are not
		// shown.
		if ((flags & DirResponseFlag.IS_DIR) != 0)
			return path + "/";
		return String.format("%s (%d bytes%s)", path, size, (flags & DirResponseFlag.IS_SECURE) != 0 ? ", secure" : "");
	}
}
