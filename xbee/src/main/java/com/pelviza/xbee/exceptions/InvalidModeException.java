package com.pelviza.xbee.exceptions;

/**
 * This exception is thrown when an operation is not valid in the current 
 * operating mode of the XBee device (for example, sending API frames while 
 * the device is in AT mode).
 */
public class InvalidModeException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Class constructor. Instantiates a new {@code InvalidModeException} with 
	 * the given message.
	 * 
	 * @param message The error message.
	 */
	public InvalidModeException(String message) {
		// XBeeException(InvalidModeException) wraps this as error code 9 and reuses this message.
		super(message);
	}
}
