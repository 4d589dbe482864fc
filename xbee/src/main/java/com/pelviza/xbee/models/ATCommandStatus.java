package com.pelviza.xbee.models;

/**
 * The status of an AT command response (the status byte of the AT command 
 * response frames).
 */
public enum ATCommandStatus {

	OK(0x00, "Status OK"),
	ERROR(0x01, "Status Error"),
	INVALID_COMMAND(0x02, "Invalid command"),
	INVALID_PARAMETER(0x03, "Invalid parameter"),
	TX_FAILURE(0x04, "Transmission failure"),
	INVALID_PASSWORD(0x0B, "Invalid password: no secure session with the remote device"),
	INVALID_FRAME(0x0C, "Invalid frame: the secured command could not be decrypted");

	private final int id;
	private final String description;

	ATCommandStatus(int id, String description) {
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
	 * Returns the status of the given status byte value; unknown values give 
	 * {@link #ERROR}.
	 * 
	 * @param id The status value.
	 * 
	 * @return The status.
	 */
	public static ATCommandStatus get(int id) {
		// Codes not listed, such as 0x05, fall back to ERROR, so they cannot be told apart from a
		// real 0x01 status.
		for (ATCommandStatus status : values())
			if (status.id == id)
				return status;
		return ERROR;
	}
}
