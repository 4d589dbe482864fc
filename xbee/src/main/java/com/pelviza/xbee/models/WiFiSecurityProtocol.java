package com.pelviza.xbee.models;

/**
 * The security of a Wi-Fi access point (the security field of an access 
 * point scan answer).
 */
public enum WiFiSecurityProtocol {

	OPEN(0, "Open (no security)"),
	WPA(1, "WPA (TKIP)"),
	WPA2(2, "WPA2 (AES)"),
	WEP(3, "WEP");

	private final int id;
	private final String description;

	WiFiSecurityProtocol(int id, String description) {
		this.id = id;
		this.description = description;
	}

	/**
	 * Returns the security code.
	 * 
	 * @return The code.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Returns the description of the security.
	 * 
	 * @return The description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the security of the given code.
	 * 
	 * @param id The code.
	 * 
	 * @return The security, {@code null} for an unknown code.
	 */
	public static WiFiSecurityProtocol get(int id) {
		for (WiFiSecurityProtocol protocol : values())
			if (protocol.id == id)
				return protocol;
		return null;
	}
}
