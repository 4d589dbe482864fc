/*
 * Stand-in for the JavaFTD2XX library (not served): a setting of an FTDI device.
 */
package com.ftdi;

/**
 * The number of stop bits.
 */
public enum StopBits {

	STOP_BITS_1(0),
	STOP_BITS_2(2);

	private final int constant;

	StopBits(int constant) {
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
	public static StopBits get(int constant) {
		for (StopBits value : values())
			if (value.constant == constant)
				return value;
		return null;
	}
}
