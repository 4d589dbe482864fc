package com.pelviza.xbee.api.io;

/**
 * The values of a digital output line.
 */
public enum IOValue {

	/**
	 * Each value maps to the output mode that drives the line to that level.
	 */
	LOW(IOMode.DIGITAL_OUT_LOW),
	HIGH(IOMode.DIGITAL_OUT_HIGH);

	private final IOMode outputMode;

	IOValue(IOMode outputMode) {
		this.outputMode = outputMode;
	}

	/**
	 * Returns the line mode that outputs this value.
	 * 
	 * @return The digital output mode.
	 */
	public IOMode getOutputMode() {
		return outputMode;
	}
}
