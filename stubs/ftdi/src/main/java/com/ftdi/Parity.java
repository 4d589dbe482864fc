/*
 * Stand-in for the JavaFTD2XX library (not served): a setting of an FTDI device.
 */
package com.ftdi;

/**
 * The parity.
 */
public enum Parity {

	PARITY_NONE(0),
	PARITY_ODD(1),
	PARITY_EVEN(2),
	PARITY_MARK(3),
	PARITY_SPACE(4);

	private final int constant;

	Parity(int constant) {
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
	public static Parity get(int constant) {
		for (Parity value : values())
			if (value.constant == constant)
				return value;
		return null;
	}
}
