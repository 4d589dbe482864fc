package com.pelviza.xbee.models;

/**
 * The type of a secure session response frame.
 */
public enum SecureSessionResponseType {

	LOGIN(0x00, "Login response"),
	LOGOUT(0x01, "Logout response"),
	/**
	 * 0x80 is 128 as an int, but a raw Java byte with that value reads -128, so compare against a
	 * masked value.
	 */
	UNSOLICITED_LOGOUT(0x80, "Unsolicited logout (session timed out)");

	private final int id;
	private final String description;

	SecureSessionResponseType(int id, String description) {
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
