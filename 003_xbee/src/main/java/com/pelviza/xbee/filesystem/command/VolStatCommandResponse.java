package com.pelviza.xbee.filesystem.command;

import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class represents a file system 'VOL-STAT' response command.
 * <p>
 * The Volume status response returns the amount of memory used, free and bad 
 * on the selected path.
 * </p>
 * <p>Volume status response contains multiple outputs:</p>
 * <ul>
 * <li>STATUS:  One-byte status code. See {@link FileSystemCommandStatus}</li>
 * <li>BYTES USED:  4-byte number of bytes used</li>
 * <li>BYTES FREE:  4-byte number of bytes free</li>
 * <li>BYTES BAD:  4-byte number of bytes that are bad</li>
 * </ul>
 */
public class VolStatCommandResponse extends AbstractFileSystemCommand {

	// Constants.
	public static final String BYTES_USED = "Bytes used";
	public static final String BYTES_FREE = "Bytes free";
	public static final String BYTES_BAD = "Bytes bad";
	public static final String BYTES_TOTAL = "Bytes total";
	
	// Variables.
	private final long bytesUsed;
	private final long bytesFree;
	private final long bytesBad;
	
	/**
	 * Class constructor. Instantiates a new {@code VolStatCommandResponse} object 
	 * with the given parameters.
	 * 
	 * @param status The response command status.
	 * @param bytesUsed The number of bytes used by the file system.
	 * @param bytesFree The number of bytes free on the file system.
	 * @param bytesBad The number of bytes on the file system that are marked bad.
	 */
	public VolStatCommandResponse(FileSystemCommandStatus status, 
			long bytesUsed, long bytesFree, long bytesBad) {
		this(status.getID(), bytesUsed, bytesFree, bytesBad);
	}
	
	/**
	 * Class constructor. Instantiates a new {@code VolStatCommandResponse} object 
	 * with the given parameters.
	 * 
	 * @param statusInt The byte representation of the command status.
	 * @param bytesUsed The number of bytes used by the file system.
	 * @param bytesFree The number of bytes free on the file system.
	 * @param bytesBad The number of bytes on the file system that are marked bad.
	 */
	public VolStatCommandResponse(int statusInt, 
			long bytesUsed, long bytesFree, long bytesBad) {
		super(FileSystemCommandType.STAT, 1, statusInt);
		this.bytesUsed = bytesUsed;
		this.bytesFree = bytesFree;
		this.bytesBad = bytesBad;
	}
	
	/**
	 * Retrieves the number of bytes used by the file system.
	 * 
	 * @return The number of bytes used by the file system.
	 */
	public long getBytesUsed() {
		return this.bytesUsed;
	}
	
	/**
	 * Retrieves the number of bytes free on the file system.
	 * 
	 * @return The number of bytes free on the file system.
	 */
	public long getBytesFree() {
		return this.bytesFree;
	}
	
	/**
	 * Retrieves the number of bytes on the file system that are marked bad.
	 * 
	 * @return The number of bytes that are marked bad.
	 */
	public long getBytesBad() {
		return this.bytesBad;
	}

	/**
	 * Retrieves the total number of bytes of the file system.
	 * 
	 * @return The file system total number of bytes.
	 */
	public long getBytesTotal() {
		// The sum is taken in long arithmetic, so three 32-bit counters cannot overflow it.
		return this.bytesUsed + this.bytesFree + this.bytesBad;
	}

	/* (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.command.AbstractFileSystemCommand#getSpecificCommandParameters()
	 */
	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
		// Only a successful response carries the three counters; any other status yields an empty
		// map.
		if (this.statusInt == FileSystemCommandStatus.SUCCESS.getID()) {
			parameters.put(BYTES_USED, HexUtils.prettyHexString(HexUtils.longToHexString(this.bytesUsed, 4)) + " (" + this.bytesUsed + ")");
			parameters.put(BYTES_FREE, HexUtils.prettyHexString(HexUtils.longToHexString(this.bytesFree, 4)) + " (" + this.bytesFree + ")");
			parameters.put(BYTES_BAD, HexUtils.prettyHexString(HexUtils.longToHexString(this.bytesBad, 4)) + " (" + this.bytesBad + ")");
		}
		return parameters;
	}

	/* (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.command.AbstractFileSystemCommand#getSpecificCommandBytes()
	 */
	@Override
	public byte[] getSpecificCommandBytes() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			// A failed status serializes to no payload, matching the 2-byte minimum accepted by
			// parse.
			if (this.statusInt == FileSystemCommandStatus.SUCCESS.getID()) {
				// Each field is written as 4 bytes, matching the width parse reads per field.
				data.write(ByteUtils.intToByteArray((int) this.bytesUsed));
				data.write(ByteUtils.intToByteArray((int) this.bytesFree));
				data.write(ByteUtils.intToByteArray((int) this.bytesBad));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data.toByteArray();
	}
	
	/**
	 * Parses the provided byte array and returns the corresponding object.
	 * 
	 * @param data The file system command response packet data.
	 * 
	 * @return Returns the {@code VolStatCommandResponse} object parsed from the provided packet data.
	 */
	public static VolStatCommandResponse parse(byte[] data) {
		if (data.length < 2) return null;

		// Byte 1 is the status and byte 0 precedes it; the status is read as a signed Java byte.
		int status = data[1];
		// The required length depends on the status, so it can only be checked after the status
		// byte is read.
		if (data.length < getMinLength(status)) return null;
		// The counters stay at -1 when the status is not success.
		int bytesUsed = -1;
		int bytesFree = -1;
		int bytesBad = -1;
		if (status == FileSystemCommandStatus.SUCCESS.getID()) {
			// Counters sit at offsets 2, 6 and 10, each 4 bytes, so 14 bytes are needed in total.
			bytesUsed = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 2, 6));
			bytesFree = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 6, 10));
			bytesBad = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 10, 14));
		}
		return new VolStatCommandResponse(status, bytesUsed, bytesFree, bytesBad);
	}
	
	/**
	 * Retrieves all volume statistics in a {@code Map} with the corresponding 
	 * size in bytes.
	 * 
	 * @return The file system volume statistics.
	 */
	public Map<String, Long> getVolStatsMap() {
		// Iteration order of this map is unspecified, unlike the LinkedHashMap in
		// getSpecificCommandParameters.
		Map<String, Long> volStats = new HashMap<>();
		
		volStats.put(BYTES_USED, this.bytesUsed);
		volStats.put(BYTES_FREE, this.bytesFree);
		volStats.put(BYTES_BAD, this.bytesBad);
		volStats.put(BYTES_TOTAL, this.bytesUsed + this.bytesFree + this.bytesBad);

		return volStats;
	}
	
	/**
	 * Retrieves the minimum length of this packet type.
	 * 
	 * @param statusInt Operation status.
	 * 
	 * @return The minimum length of this packet type.
	 */
	private static int getMinLength(int statusInt) {
		// Success needs 1 + 1 + 3 * 4 = 14 bytes; any other status needs only 2.
		if (statusInt == FileSystemCommandStatus.SUCCESS.getID()) return 14;
		return 2;
	}
}
