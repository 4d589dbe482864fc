package com.pelviza.xbee.models;

/**
 * The serial port libraries that the XBee library can use to reach the 
 * local XBee device.
 */
public enum SerialPortInterface {

	/**
	 * The constants carry no code; they are told apart only by name.
	 */
	JSSC,
	PUREJAVA,
	RXTX,
	SERIALIO,
	RXTX_ANDROID,
	JAVAFTD2XX
}
