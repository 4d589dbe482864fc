package com.pelviza.xbee.models;

/**
 * The operating mode of an XBee device (its AP parameter): AT (transparent), 
 * API or API with escaped characters. {@link #DEFAULT} means not known yet.
 */
public enum XBeeMode {

	AT("AT mode"),
	API("API mode"),
	API_ESCAPE("API escaped mode"),
	DEFAULT("Unknown mode");

	/**
	 * getName returns this display text, not the constant name that Enum.name() gives: "AT mode"
	 * rather than "AT".
	 */
	private final String name;

	XBeeMode(String name) {
		this.name = name;
	}

	/**
	 * Returns the name of the mode.
	 * 
	 * @return The name.
	 */
	public String getName() {
		return name;
	}
}
