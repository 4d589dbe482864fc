/*
 * Stand-in for the JavaFTD2XX library (not served): a setting of an FTDI device.
 */
package com.ftdi;

/**
 * The number of data bits of a character.
 */
public enum WordLength {

	BITS_7(7),
	BITS_8(8);

	private final int constant;

	WordLength(int constant) {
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

	/**
	 * Returns the setting of the given value.
	 * 
	 * @param constant The value.
	 * 
	 * @return The setting, {@code null} for an unknown value.
	 */
	public static WordLength get(int constant) {
		for (WordLength value : values())
			if (value.constant == constant)
				return value;
		return null;
	}
}
