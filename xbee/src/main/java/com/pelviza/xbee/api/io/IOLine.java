package com.pelviza.xbee.api.io;

/**
 * The IO lines of an XBee device, with the AT command that configures each.
 */
public enum IOLine {

	/**
	 * Only DIO1/AD1 is defined, configured through the D1 command.
	 */
	DIO1_AD1("D1");

	private final String configurationATCommand;

	IOLine(String configurationATCommand) {
		this.configurationATCommand = configurationATCommand;
	}

	/**
	 * Returns the AT command that configures the line.
	 * 
	 * @return The AT command.
	 */
	public String getConfigurationATCommand() {
		return configurationATCommand;
	}
}
