package com.pelviza.xbee.models;

/**
 * The status of a secure session response frame.
 */
public enum SecureSessionStatus {

	/**
	 * The ids are the values of the status field. No lookup by value is provided here, so they
	 * must stay unique.
	 */
	SUCCESS(0x00, "Success"),
	INVALID_PASSWORD(0x01, "Invalid password"),
	TOO_MANY_SESSIONS(0x02, "Too many active sessions"),
	SERVER_TIMEOUT(0x03, "Timeout waiting for the remote device"),
	NO_SESSION(0x04, "No session to log out"),
	ENCRYPTION_FAILURE(0x05, "Encryption failure");

	private final int id;
	private final String description;

	SecureSessionStatus(int id, String description) {
		this.id = id;
		this.description = description;
	}

	/**
	 * Returns the value of the frame field.
	 * 
	 * @return The value.
	 */
	public int getID() {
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
