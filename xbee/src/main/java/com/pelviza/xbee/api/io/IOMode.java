package com.pelviza.xbee.api.io;

/**
 * The modes of an IO line, with the value of its configuration AT command.
 */
public enum IOMode {

	/**
	 * The id is the value written to the line's configuration command.
	 */
	DIGITAL_OUT_LOW(4),
	DIGITAL_OUT_HIGH(5);

	private final int id;

	IOMode(int id) {
		this.id = id;
	}

	/**
	 * Returns the value of the line's configuration AT command.
	 * 
	 * @return The value.
	 */
	public int getId() {
		return id;
	}
}
