package com.pelviza.xbee.exceptions;

/**
 * This exception is thrown when an XBee operation fails. Each exception carries 
 * an error code that tells the kind of failure:
 * <ul>
 * 	<li>0: the serial port does not exist.</li>
 * 	<li>1: the device is already connected.</li>
 * 	<li>2: the connection is not open or could not be opened.</li>
 * 	<li>3: timeout waiting for the response.</li>
 * 	<li>6: the operating mode or the serial parameters are not valid.</li>
 * 	<li>8: invalid argument.</li>
 * 	<li>9: the operation is not supported or not allowed in the current mode.</li>
 * 	<li>10: the serial port is in use.</li>
 * 	<li>13: invalid answer.</li>
 * 	<li>16: file system error.</li>
 * 	<li>99: any other error.</li>
 * </ul>
 */
public class XBeeException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed at construction and never changed.
	 */
	private final int errorCode;

	/**
	 * Class constructor. Instantiates a new {@code XBeeException} with the 
	 * given error code and the standard message of that code.
	 * 
	 * @param errorCode The error code.
	 */
	public XBeeException(int errorCode) {
		// A null message selects the standard message of the code.
		this(errorCode, null);
	}

	/**
	 * Class constructor. Instantiates a new {@code XBeeException} with the 
	 * given error code and message.
	 * 
	 * @param errorCode The error code.
	 * @param message The error message, {@code null} to use the standard 
	 *                message of the code.
	 */
	public XBeeException(int errorCode, String message) {
		// getDescription is static so it can run in the super call, before any field is set.
		super(message != null ? message : getDescription(errorCode));
		this.errorCode = errorCode;
	}

	/**
	 * Class constructor. Instantiates a new {@code XBeeException} caused by an 
	 * operation that is not valid in the current operating mode (error code 9).
	 * 
	 * @param cause The invalid mode exception.
	 */
	public XBeeException(InvalidModeException cause) {
		// A cause without a message falls back to the text for code 9; the cause is kept for its
		// stack trace.
		super(cause.getMessage() != null ? cause.getMessage() : getDescription(9), cause);
		this.errorCode = 9;
	}

	/**
	 * Returns the error code of this exception.
	 * 
	 * @return The error code.
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Returns the standard message of the given error code.
	 * 
	 * @param errorCode The error code.
	 * 
	 * @return The message of the code.
	 */
	private static String getDescription(int errorCode) {
		switch (errorCode) {
		case 0:
			return "No such port.";
		case 1:
			return "Device is already connected.";
		case 2:
			return "Connection is not open.";
		case 3:
			return "Timeout waiting for the response.";
		case 6:
			return "Invalid operating mode or serial port parameters.";
		case 8:
			return "Invalid argument.";
		case 9:
			return "Operation not supported.";
		case 10:
			return "Port in use.";
		case 13:
			return "Invalid answer.";
		case 16:
			return "File system error.";
		// Codes not listed, such as 4, get a generic text with the number, for example "XBee error
		// 4.".
		default:
			return "XBee error " + errorCode + ".";
		}
	}
}
