package com.pelviza.xbee.models;

/**
 * The delivery status of a transmit status frame.
 */
public enum XBeeTransmitStatus {

	SUCCESS(0x00, "Success"),
	NO_ACK(0x01, "No acknowledgement received"),
	CCA_FAILURE(0x02, "CCA failure"),
	PURGED(0x03, "Transmission purged"),
	INVALID_DESTINATION(0x15, "Invalid destination endpoint"),
	NETWORK_ACK_FAILURE(0x21, "Network ACK failure"),
	NOT_JOINED(0x22, "Not joined to network"),
	SELF_ADDRESSED(0x23, "Self-addressed"),
	ADDRESS_NOT_FOUND(0x24, "Address not found"),
	ROUTE_NOT_FOUND(0x25, "Route not found"),
	PAYLOAD_TOO_LARGE(0x74, "Data payload too large"),
	/**
	 * -1 lies outside the byte range 0x00-0xFF, so no received status byte maps to UNKNOWN by
	 * value.
	 */
	UNKNOWN(-1, "Unknown delivery status");

	private final int id;
	private final String description;

	XBeeTransmitStatus(int id, String description) {
		this.id = id;
		this.description = description;
	}

	/**
	 * Returns the description of the status.
	 * 
	 * @return The description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the delivery status of the given value; unknown values give {@link #UNKNOWN}.
	 * 
	 * @param id The value.
	 * 
	 * @return The delivery status.
	 */
	public static XBeeTransmitStatus get(int id) {
		// This is a linear search by value. For example, 0x24 gives ADDRESS_NOT_FOUND, and any
		// unlisted value, such as 0x04, gives UNKNOWN.
		for (XBeeTransmitStatus status : values())
			if (status.id == id)
				return status;
		return UNKNOWN;
	}
}
