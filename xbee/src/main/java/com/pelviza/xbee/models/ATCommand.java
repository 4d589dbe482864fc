package com.pelviza.xbee.models;

/**
 * An AT command: a two-character command name and an optional parameter.
 */
public class ATCommand {

	/**
	 * The command name is fixed once built; only the parameter can be replaced afterwards.
	 */
	private final String command;
	private byte[] parameter;

	/**
	 * Class constructor. Instantiates a new {@code ATCommand} without parameter.
	 * 
	 * @param command The command name (for example "NI").
	 */
	public ATCommand(String command) {
		this(command, (String)null);
	}

	/**
	 * Class constructor. Instantiates a new {@code ATCommand} with a text 
	 * parameter.
	 * 
	 * @param command The command name.
	 * @param parameter The parameter text, {@code null} for none.
	 */
	public ATCommand(String command, String parameter) {
		this.command = command;
		setParameter(parameter);
	}

	/**
	 * Returns the command name.
	 * 
	 * @return The command name.
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * Returns the parameter bytes.
	 * 
	 * @return The parameter, {@code null} if the command has none.
	 */
	public byte[] getParameter() {
		return parameter;
	}

	/**
	 * Sets the parameter as text (as it is typed in AT command mode).
	 * 
	 * @param parameter The parameter text, {@code null} for none.
	 */
	public void setParameter(String parameter) {
		// The text is turned into bytes with the platform default charset.
		this.parameter = parameter != null ? parameter.getBytes() : null;
	}

	/**
	 * Sets the parameter as bytes (as it is sent in API frames).
	 * 
	 * @param parameter The parameter bytes, {@code null} for none.
	 */
	public void setParameter(byte[] parameter) {
		// The array is kept as passed, not copied, so later changes by the caller show in
		// getParameter and generateByteArray.
		this.parameter = parameter;
	}

	/**
	 * Returns the command as it is sent in AT command mode: "AT", the command, 
	 * the parameter and a carriage return.
	 * 
	 * @return The command text bytes.
	 */
	public byte[] generateByteArray() {
		// For example "ID" with parameter "1234" gives "ATID1234\r", and "NI" without parameter
		// gives "ATNI\r".
		return ("AT" + command + (parameter != null ? new String(parameter) : "") + "\r").getBytes();
	}
}
