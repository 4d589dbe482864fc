package com.pelviza.xbee.models;

/**
 * The security of a Wi-Fi access point (the security field of an access 
 * point scan answer).
 */
public enum WiFiSecurityProtocol {

	/**
	 * The ids are the codes of the security field.
	 */
	OPEN(0),
	WPA(1),
	WPA2(2),
	WEP(3);

	private final int id;

	WiFiSecurityProtocol(int id) {
		this.id = id;
	}

	/**
	 * Returns the security of the given code.
	 * 
	 * @param id The code.
	 * 
	 * @return The security, {@code null} for an unknown code.
	 */
	public static WiFiSecurityProtocol get(int id) {
		// Codes outside 0 to 3 give null, which callers must check.
		for (WiFiSecurityProtocol protocol : values())
			if (protocol.id == id)
				return protocol;
		return null;
	}
}
