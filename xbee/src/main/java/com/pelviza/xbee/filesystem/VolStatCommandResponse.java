package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@code FileSystemCommand} corresponding to the {@code STAT} command response
 */
public class VolStatCommandResponse extends AbstractFileSystemCommand {

	
	public static final String BYTES_USED = "Bytes used";
	public static final String BYTES_FREE = "Bytes free";
	public static final String BYTES_BAD  = "Bytes bad";
	
	
	private final long bytesUsed;
	private final long bytesFree;
	private final long bytesBad;
	
	/**
	 * Creates a new {@code VolStatCommandResponse} instance.
	 * 
	 * @param status The command status
	 * @param bytesUsed The used bytes
	 * @param bytesFree The free bytes
	 * @param bytesBad The bad bytes
	 * 
	 * @throws NullPointerException if {@code status == null}.
	 */
	public VolStatCommandResponse(FileSystemCommandStatus status, long bytesUsed, long bytesFree, long bytesBad){
		this(status.getID(), bytesUsed, bytesFree, bytesBad);
	}
	
	/**
	 * Creates a new {@code VolStatCommandResponse} instance.
	 * 
	 * @param statusInt The command status
	 * @param bytesUsed The used bytes
	 * @param bytesFree The free bytes
	 * @param bytesBad The bad bytes
	 * 
	 */
	public VolStatCommandResponse(int statusInt, long bytesUsed, long bytesFree, long bytesBad){
		super(FileSystemCommandType.STAT, 1, statusInt);
		this.bytesUsed = bytesUsed;
		this.bytesFree = bytesFree;
		this.bytesBad = bytesBad;
	}
	/**
	 * @return the used bytes
	 */
	public long getBytesUsed(){
		return bytesUsed;
	}
	
	/**
	 * @return the free bytes
	 */
	public long getBytesFree(){
		return bytesFree;
	}
	
	/**
	 * @return the bad bytes
	 */
	public long getBytesBad(){
		return bytesBad;
	}
	
	

	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		if (statusInt == FileSystemCommandStatus.SUCCESS.getID()){
			// Only a success lists parameters, in the order used, free, bad. Each one is shown as
			// a 4-byte hex value followed by its decimal value.
			parameters.put(BYTES_USED, HexUtils.prettyHexString(HexUtils.longToHexString(bytesUsed, 4))
					+ " (" + bytesUsed 
					+ ")");
			
			parameters.put(BYTES_FREE, HexUtils.prettyHexString(HexUtils.longToHexString(bytesFree, 4))
					+ " (" + bytesFree 
					+ ")");
			
			parameters.put(BYTES_BAD, HexUtils.prettyHexString(HexUtils.longToHexString(bytesBad, 4))
					+ " (" + bytesBad 
					+ ")");
		}
		return parameters;
	}

	@Override
	public byte[] getSpecificCommandBytes() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			if (statusInt == FileSystemCommandStatus.SUCCESS.getID()){
				// The counters are written only on success, so a failure response yields an empty
				// specific payload.
				data.write(Arrays.copyOfRange(ByteUtils.longToByteArray(bytesUsed), 4, 8));
				data.write(Arrays.copyOfRange(ByteUtils.longToByteArray(bytesFree), 4, 8));
				data.write(Arrays.copyOfRange(ByteUtils.longToByteArray(bytesBad), 4, 8));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return data.toByteArray();
	}
	
	public static VolStatCommandResponse parse(byte[] data){
		if (data.length < 2)
			return null;
		
		// The status is at index 1 and is read as a signed byte.
		int status = data[1];
		// The required length depends on the status: a success needs 14 bytes (2 header bytes plus
		// three 4-byte counters), any other status only 2.
		if (data.length < getMinLength(status))
			return null;
		
		// On a non-success status the counters are never read and stay at -1.
		int bytesUsed = -1;
		int bytesFree = -1;
		int bytesBad  = -1;
		
		if (status == FileSystemCommandStatus.SUCCESS.getID()){
			// Each counter is a 4-byte field, at offsets 2, 6 and 10 in that order.
			bytesUsed = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 2, 6));
			bytesFree = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 6, 10));
			bytesBad  = ByteUtils.byteArrayToInt(Arrays.copyOfRange(data, 10, 14));
		}
		
		return new VolStatCommandResponse(status, bytesUsed, bytesFree, bytesBad);
	}
	
	
	/**
	 * The map is filled from the fields whatever the status, so a failed parse gives -1 for all
	 * three. HashMap keeps no key order.
	 */
	public Map<String, Long> getVolStatsMap(){
		Map<String, Long> volStats = new HashMap<String, Long>();
		
		volStats.put(BYTES_USED, bytesUsed);
		volStats.put(BYTES_FREE, bytesFree);
		volStats.put(BYTES_BAD,  bytesBad);
		
		return volStats;
	}
	
	/**
	 * 14 = 2 header bytes + 3 counters × 4 bytes.
	 */
	private static int getMinLength(int statusInt){
		if (statusInt == FileSystemCommandStatus.SUCCESS.getID())
			return 14;
		return 2;
	}
	

}
