package com.pelviza.xbee.packet.zigbee;

import java.util.HashMap;

/**
 * Join notification status codes keyed by a one-byte id. The ids are not contiguous: 0x06 has no
 * constant, so get(0x06) returns null.
 */
public enum ZigBeeJoinNotificationStatus {
	STANDARD_SECURED_REJOIN(0x00, "Standard Security Secured Rejoin"),
	STANDARD_UNSECURED_JOIN(0x01, "Standard Security Unsecured Join"),
	DEVICE_LEFT(0x02, "Device Left"),
	STANDARD_UNSECURED_REJOIN(0x03, "Standard Security Unsecured Rejoin"),
	HIIGH_SECURED_REJOIN(0x04, "High Security Secured Rejoin"),
	HIIGH_UNSECURED_JOIN(0x05, "High Security Unsecured Join"),
	HIIGH_UNSECURED_REJOIN(0x07, "High Security Unsecured Rejoin");

	private int id;
	private String description;
	
	ZigBeeJoinNotificationStatus(int id, String description){
		this.id= id;
		this.description= description;
	}

	public int getId(){
		return id;
	}

	public String getDescription( ){
		return description;
	}
	
	/**
	 * Returns the Join Status element associated to the given id. 
	 * 
	 * @param id The id whose join status is to be returned.
	 * 
	 * @return The join status associated to the given id, 
	 * <code>null</code> if the id does not match with any join status.
	 * 
	 */
	public static ZigBeeJoinNotificationStatus get(int id){
		return lookupTable.get(id);
	}
	
	@Override
	public String toString() {
		return description;
	}	
	
	private static HashMap<Integer, ZigBeeJoinNotificationStatus> lookupTable = new HashMap<Integer, ZigBeeJoinNotificationStatus>();
	static{
		// Enum constants are constructed before static initializers run, so values() is complete
		// here. Ids must stay unique, because a duplicate would replace the earlier entry.
		for (ZigBeeJoinNotificationStatus status: ZigBeeJoinNotificationStatus.values()){
			lookupTable.put(status.getId(), status);
		}
	}
}
