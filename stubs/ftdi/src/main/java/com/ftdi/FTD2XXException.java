/*
 * Stand-in for the JavaFTD2XX library (not served): its error.
 */
package com.ftdi;

import java.io.IOException;

/**
 * An error talking to an FTDI device.
 */
public class FTD2XXException extends IOException {

	private static final long serialVersionUID = 1L;

	public FTD2XXException(String message) {
		super(message);
	}
}
