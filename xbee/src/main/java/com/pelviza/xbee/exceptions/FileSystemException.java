package com.pelviza.xbee.exceptions;

/**
 * This class represents an exception that occurs trying to perform 
 * any operation related with the XBee file system.
 *
 */
public class FileSystemException extends XBeeException {

	// Constants.
	private static final long serialVersionUID = 1L;
	
	/** The file system error XBee status. */
	private int status;
	
	/**
	 * Class constructor. Instantiates a new {@code FileSystemException} 
	 * with the given exception message.
	 * 
	 * @param exceptionMessage The exception message.
	 */
	public FileSystemException(String exceptionMessage) {
		// A status of -1 means no XBee status is attached to the error.
		this(exceptionMessage, -1);
	}
	
	/**
	 * Class constructor. Instantiates a new {@code FileSystemException} 
	 * with the given exception message and status.
	 * 
	 * @param exceptionMessage The exception message.
	 * @param status The XBee status.
	 */
	public FileSystemException(String exceptionMessage, int status) {
		// Every file system exception is raised with the fixed XBeeException code 16.
		super(16, exceptionMessage);
		this.status = status;
	}
	
	/**
	 * Returns the error status of the exception.
	 * 
	 * @return The error XBee status.
	 */
	public int getStatus() {
		return status;
	}
}
