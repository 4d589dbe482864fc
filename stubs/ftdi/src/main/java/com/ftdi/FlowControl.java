/*
 * Stand-in for the JavaFTD2XX library (not served): a setting of an FTDI device.
 */
package com.ftdi;

/**
 * The flow control.
 */
public enum FlowControl {

	FLOW_NONE(0x0000),
	FLOW_RTS_CTS(0x0100),
	FLOW_DTR_DSR(0x0200),
	FLOW_XON_XOFF(0x0400);

	private final int constant;

	FlowControl(int constant) {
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
	public static FlowControl get(int constant) {
		for (FlowControl value : values())
			if (value.constant == constant)
				return value;
		return null;
	}
}
