package com.pelviza.xbee.packet.common;

/**
 * The status codes of the extended modem status frame (0x98), which tell the 
 * steps of joining a ZigBee network.
 */
public enum ExtendedModemStatus {

	REJOIN(0x00, "Rejoin"),
	STACK_STATUS(0x01, "Stack status"),
	JOINING(0x02, "Joining"),
	JOINED(0x03, "Joined"),
	BEACON_RESPONSE(0x04, "Beacon response"),
	REJECT_ZS(0x05, "Rejected: stack profile (ZS) mismatch"),
	REJECT_ID(0x06, "Rejected: PAN ID mismatch"),
	REJECT_NJ(0x07, "Rejected: joining not allowed"),
	PAN_ID_MATCH(0x08, "PAN ID match"),
	REJECT_LQI_RSSI(0x09, "Rejected: link quality too low"),
	BEACON_SAVED(0x0A, "Beacon saved");

	/**
	 * Unlike XBeeTransmitStatus, this enum has no lookup from a code and no constant for unknown
	 * codes.
	 */
	private final int id;
	private final String description;

	ExtendedModemStatus(int id, String description) {
		this.id = id;
		this.description = description;
	}

	/**
	 * Returns the status code.
	 * 
	 * @return The code.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Returns the description of the status.
	 * 
	 * @return The description.
	 */
	public String getDescription() {
		return description;
	}
}
