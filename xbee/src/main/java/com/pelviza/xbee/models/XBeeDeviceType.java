package com.pelviza.xbee.models;

/**
 * The role of an XBee device in its network, with the codes of the device 
 * type fields (node discovery answers and ZigBee descriptors).
 */
public enum XBeeDeviceType {

	COORDINATOR(0, "Coordinator"),
	ROUTER(1, "Router"),
	END_DEVICE(2, "End device"),
	/**
	 * -1 never equals an unsigned field byte, so UNKNOWN is only reached through the fallback or
	 * get(-1).
	 */
	UNKNOWN(-1, "Unknown");

	private final int id;
	private final String name;

	XBeeDeviceType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Returns the name of the device type.
	 * 
	 * @return The name.
	 */
	public String getName() {
		// This is the display text, not the constant name returned by name().
		return name;
	}

	/**
	 * Returns the device type of the given code; unknown codes give {@link #UNKNOWN}.
	 * 
	 * @param id The code.
	 * 
	 * @return The device type.
	 */
	public static XBeeDeviceType get(int id) {
		for (XBeeDeviceType type : values())
			if (type.id == id)
				return type;
		return UNKNOWN;
	}
}
