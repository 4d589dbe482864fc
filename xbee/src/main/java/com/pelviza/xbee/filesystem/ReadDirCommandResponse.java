package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class represents the <b>Read dir</b> {@link AbstractFileSystemCommand file system command}).
 * 
 * <p>The <b>Read dir {@link AbstractFileSystemCommand file system command}</b> is of type.
 * {@link FileSystemCommandType#DIR_READ}.</p> 
 * 
 * <p>After processing the received read request, a response frame is transmitted with the status of the
 * command to the sender of the read dir command request, containing a list of null-terminated directory 
 * entry names in the frame data.</p>
 * 
 * @see AbstractFileSystemCommand
 * @see FileSystemCommandType
 * @see ReadDirCommandRequest
 * 
 */
public class ReadDirCommandResponse extends OpenDirCommandResponse {

	/**
	 * Creates a new instance of the {@code ReadDirCommandResponse} class with the given parameters.
	 * 
	 * @param status The file system command status.
	 * @param dirID The identifier of the directory to read.
	 * @param fsEntries The list of file systems entries of the directory ({@code byte} arrays) represented 
	 *                  as null terminated strings.
	 * 
	 * @throws NullPointerException if status == null.
	 */
	public ReadDirCommandResponse(FileSystemCommandStatus status, int dirID, List<byte[]> fsEntries) {
		this(status.getID(), dirID, fsEntries);
	}
	
	/**
	 * Creates a new instance of the {@code ReadDirCommandResponse} class with the given parameters.
	 * 
	 * @param status The file system command status.
	 * @param dirID The identifier of the directory to read.
	 * @param fsEntries The array of file systems entries of the directory ({@code byte} arrays) represented 
	 *                  as null terminated strings.
	 */
	public ReadDirCommandResponse(int status, int dirID, List<byte[]> fsEntries) {
		// The directory entry layout is reused from the open-dir response. The type is then
		// overwritten so the frame carries DIR_READ. Both fields are set so the enum and its ID
		// stay consistent.
		super(status, dirID, fsEntries);
		this.commandType = FileSystemCommandType.DIR_READ;
		this.commandTypeInt = commandType.getID();
	}
	
	/**
	 * Parses the provided raw data and gets an instance of {@code ReadDirCommandResponse} with that data.
	 * 
	 * @param data The raw data to parse.
	 * 
	 * @return The instance of {@code ReadDirCommandResponse} generated from the provided raw data.
	 */
	public static ReadDirCommandResponse parse(byte[] data) {
		// The data must hold at least the type and status bytes, since byte 1 is read without a
		// length check.
		int status = data[1];
		int dirID = -1;
		// Entries start after the command type, status and directory ID bytes.
		int lastIndex = 4;
		List<byte[]> fsEntries = new ArrayList<byte[]>();
		if (status == FileSystemCommandStatus.SUCCESS.getID()) {
			// On success the directory ID is at bytes 2-3, ahead of the entry list.
			dirID = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 2, 4));
			while(lastIndex < data.length) {
				// Each entry ends at the next null byte after its 4-byte header (which may hold null
				// bytes); the null byte is dropped. The last entry may lack a terminator and then
				// runs to the end of the data.
				int ntIndex = getNextNullIndex(data, lastIndex + 4);
				if (ntIndex == -1)
					ntIndex = data.length;
				byte[] nString = Arrays.copyOfRange(data, lastIndex, ntIndex);
				fsEntries.add(nString);
				// Skip past the terminator so it is not taken into the next entry.
				lastIndex = ntIndex + 1;
			}
		}
		return new ReadDirCommandResponse(status, dirID, fsEntries);
	}
}
