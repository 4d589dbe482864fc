package com.pelviza.xbee.packet;

/**
 * The API frame types (the first byte of the frame data).
 */
public enum XBeeAPIType {

	WIFI_REMOTE_AT_COMMAND_REQUEST(0x07),
	AT_COMMAND(0x08),
	AT_COMMAND_QUEUE(0x09),
	TRANSMIT_REQUEST(0x10),
	EXPLICIT_ADDRESSING(0x11),
	REMOTE_AT_COMMAND_REQUEST(0x17),
	IPV6_REMOTE_AT_COMMAND_REQUEST(0x1A),
	CREATE_SOURCE_ROUTE(0x21),
	ZIGBEE_REGISTER_JOINING_DEVICE(0x24),
	SECURE_SESSION_CONTROL(0x2E),
	FILE_SYSTEM_REQUEST(0x3B),
	REMOTE_FILE_SYSTEM_REQUEST(0x3C),
	WIFI_REMOTE_AT_COMMAND_RESPONSE(0x87),
	AT_COMMAND_RESPONSE(0x88),
	TRANSMIT_STATUS(0x8B),
	EXPLICIT_RX_INDICATOR(0x91),
	XBEE_SENSOR_READ_INDICATOR(0x94),
	NODE_IDENTIFICATION_INDICATOR(0x95),
	REMOTE_COMMAND_RESPONSE(0x97),
	EXTENDED_MODEM_STATUS(0x98),
	IPV6_REMOTE_AT_COMMAND_RESPONSE(0x9A),
	OVER_THE_AIR_FIRMWARE_UPDATE_STATUS(0xA0),
	ROUTE_RECORD_INDICATOR(0xA1),
	ZIGBEE_DEVICE_AUTHENTICATED_INDICATOR(0xA2),
	ZIGBEE_REGISTER_JOINING_DEVICE_STATUS(0xA4),
	ZIGBEE_JOIN_NOTIFICATION_STATUS(0xA5),
	SECURE_SESSION_RESPONSE(0xAE),
	FILE_SYSTEM_RESPONSE(0xBB),
	REMOTE_FILE_SYSTEM_RESPONSE(0xBC),
	/**
	 * -1 lies outside 0-255, so no frame type byte ever matches GENERIC. It is only the fallback
	 * of get.
	 */
	GENERIC(-1);

	private final int value;

	XBeeAPIType(int value) {
		this.value = value;
	}

	/**
	 * Returns the frame type byte value.
	 * 
	 * @return The value.
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Returns the frame type of the given frame type byte value.
	 * 
	 * @param value The frame type byte value.
	 * 
	 * @return The frame type, {@link #GENERIC} if it is not a known one.
	 */
	public static XBeeAPIType get(int value) {
		// This expects the unsigned byte value. 0x88 gives AT_COMMAND_RESPONSE, while the signed
		// byte -120 matches nothing and gives GENERIC.
		for (XBeeAPIType type : values())
			if (type.value == value)
				return type;
		return GENERIC;
	}
}
