/*
 * Stand-in for the JavaFTD2XX library (not served): a setting of an FTDI device.
 */
package com.ftdi;

/**
 * The bit modes of the chip.
 */
public enum BitModes {

	BITMODE_RESET(0x00),
	BITMODE_ASYNC_BITBANG(0x01);

	private final int constant;

	BitModes(int constant) {
		this.constant = constant;
	}

	/**
	 * Returns the value the chip uses for this setting.
	 * 
	 * @return The value.
	 */
	public int constant() {
		return constant;
	}
}
