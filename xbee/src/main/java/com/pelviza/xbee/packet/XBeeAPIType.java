package com.pelviza.xbee.packet;

/**
 * The API frame types (the first byte of the frame data).
 */
public enum XBeeAPIType {

	WIFI_REMOTE_AT_COMMAND_REQUEST(0x07, "Wi-Fi remote AT command request"),
	AT_COMMAND(0x08, "AT command"),
	AT_COMMAND_QUEUE(0x09, "AT command queue"),
	TRANSMIT_REQUEST(0x10, "Transmit request"),
	EXPLICIT_ADDRESSING(0x11, "Explicit addressing command frame"),
	REMOTE_AT_COMMAND_REQUEST(0x17, "Remote AT command request"),
	IPV6_REMOTE_AT_COMMAND_REQUEST(0x1A, "IPv6 remote AT command request"),
	CREATE_SOURCE_ROUTE(0x21, "Create source route"),
	ZIGBEE_REGISTER_JOINING_DEVICE(0x24, "Register joining device"),
	SECURE_SESSION_CONTROL(0x2E, "Secure session control"),
	FILE_SYSTEM_REQUEST(0x3B, "File system request"),
	REMOTE_FILE_SYSTEM_REQUEST(0x3C, "Remote file system request"),
	WIFI_REMOTE_AT_COMMAND_RESPONSE(0x87, "Wi-Fi remote AT command response"),
	AT_COMMAND_RESPONSE(0x88, "AT command response"),
	TRANSMIT_STATUS(0x8B, "Transmit status"),
	EXPLICIT_RX_INDICATOR(0x91, "Explicit RX indicator"),
	XBEE_SENSOR_READ_INDICATOR(0x94, "XBee sensor read indicator"),
	NODE_IDENTIFICATION_INDICATOR(0x95, "Node identification indicator"),
	REMOTE_COMMAND_RESPONSE(0x97, "Remote command response"),
	EXTENDED_MODEM_STATUS(0x98, "Extended modem status"),
	IPV6_REMOTE_AT_COMMAND_RESPONSE(0x9A, "IPv6 remote AT command response"),
	OVER_THE_AIR_FIRMWARE_UPDATE_STATUS(0xA0, "Over-the-air firmware update status"),
	ROUTE_RECORD_INDICATOR(0xA1, "Route record indicator"),
	ZIGBEE_DEVICE_AUTHENTICATED_INDICATOR(0xA2, "Device authenticated indicator"),
	ZIGBEE_REGISTER_JOINING_DEVICE_STATUS(0xA4, "Register joining device status"),
	ZIGBEE_JOIN_NOTIFICATION_STATUS(0xA5, "Join notification status"),
	SECURE_SESSION_RESPONSE(0xAE, "Secure session response"),
	FILE_SYSTEM_RESPONSE(0xBB, "File system response"),
	REMOTE_FILE_SYSTEM_RESPONSE(0xBC, "Remote file system response"),
	GENERIC(-1, "Generic API frame");

	private final int value;
	private final String name;

	XBeeAPIType(int value, String name) {
		this.value = value;
		this.name = name;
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
	 * Returns the name of the frame type.
	 * 
	 * @return The name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the frame type of the given frame type byte value.
	 * 
	 * @param value The frame type byte value.
	 * 
	 * @return The frame type, {@link #GENERIC} if it is not a known one.
	 */
	public static XBeeAPIType get(int value) {
		for (XBeeAPIType type : values())
			if (type.value == value)
				return type;
		return GENERIC;
	}
}
