package com.pelviza.xbee.packet.zigbee;

import java.util.HashMap;

/**
 * Enumerates the different ZigBee Register Status.
 * 
 * @see com.pelviza.xbee.packet.zigbee.ZigBeeRegisterJoiningDeviceStatusPacket
 */
public enum ZigBeeRegisterStatus {

	// Enumeration values.
	SUCCESS(0x00, "Success"),
	KEY_TOO_LONG(0x01, "Key too long"),
	ADDRESS_NOT_FOUND(0xB1, "Address not found in the key table"),
	INVALID_KEY(0xB2, "Key value is invalid (0x00 and 0xFF are reserved values)"),
	INVALID_ADDRESS(0xB3, "Invalid Address"),
	KEY_TABLE_FULL(0xB4, "Key table is already full"),
	KEY_NOT_FOUND(0xff, "Key not found");
	
	// Variables.
	private int id;
	private String description;
	
	// Lookup table by ID.
	private static HashMap<Integer, ZigBeeRegisterStatus> lookupTable = new HashMap<>();

	/**
	 * Class constructor. Instances a new object of type
	 * {@code ZigBeeRegisterStatus} with the provided parameters.
	 * 
	 * @param id The register status ID.
	 * @param description The register status description.
	 */
	private ZigBeeRegisterStatus(int id, String description) {
		this.id = id;
		this.description = description;
	}

	/**
	 * Returns the ID of the register status.
	 * 
	 * @return The ID of the register status.
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * Returns the description of the register status.
	 * 
	 * @return The description of the register status.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the {@code ZigBeeRegisterStatus} associated with the given ID.
	 * 
	 * @param id The ID of the register status.
	 * 
	 * @return The register status associated with the ID, {@code null} if there is not a
	 *         register status associated with that ID.
	 */
	public static ZigBeeRegisterStatus get(int id) {
		// This expects the unsigned byte value. get(0xFF) finds KEY_NOT_FOUND, but a signed byte
		// -1 returns null, as does any ID not listed above.
		return lookupTable.get(id);
	}

	/*
	 * Static constructor. Fills the look up table with the registered
	 * ZigBee register status values.
	 */
	static {
		// This block must stay below the lookupTable declaration, since static initialisers run in
		// textual order and the map must exist first. IDs must be unique, or a later constant
		// replaces an earlier one in the map.
		for (ZigBeeRegisterStatus registerStatus : ZigBeeRegisterStatus.values())
			lookupTable.put(registerStatus.getId(), registerStatus);
	}

	/**
	 * @see #getDescription()
	 */
	@Override
	public String toString() {
		// Because this returns the description, string concatenation shows the description text
		// rather than the constant name.
		return description;
	}
}
