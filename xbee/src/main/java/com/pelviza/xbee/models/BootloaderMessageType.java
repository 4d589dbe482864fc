package com.pelviza.xbee.models;

/**
 * The bootloader message type of an over-the-air firmware update status frame.
 */
public enum BootloaderMessageType {

	/**
	 * The ids are the values of the frame field, so each must stay unique and unchanged.
	 */
	ACK(0x06, "Acknowledged"),
	NACK(0x15, "Not acknowledged"),
	NO_MAC_ACK(0x40, "No MAC acknowledgement"),
	QUERY(0x51, "Query (the updated device asks for the image)"),
	QUERY_RESPONSE(0x52, "Query response");

	private final int id;
	private final String description;

	BootloaderMessageType(int id, String description) {
		this.id = id;
		this.description = description;
	}

	/**
	 * Returns the value of the frame field.
	 * 
	 * @return The value.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Returns the description.
	 * 
	 * @return The description.
	 */
	public String getDescription() {
		return description;
	}
}
