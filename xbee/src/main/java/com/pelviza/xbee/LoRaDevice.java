package com.pelviza.xbee;

import android.content.Context;

import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.models.XBeeProtocol;

/**
 * A local XBee device whose protocol is always reported as LORA. It adds no send methods of its
 * own and relies on XBeeDevice for all traffic.
 */
public class LoRaDevice extends XBeeDevice {

	/**
	 * Class constructor. Instantiates a new {@link LoRaDevice} object with the given port name and
	 * baud rate.
	 * 
	 * @param port The serial port name to which the XBee device is connected (i.e. "COM1" 
	 *             or "/dev/ttyUSB0").
	 * @param baudRate The serial port baud rate (i.e. 9600).
	 * 
	 * @throws XBeeException If there is any error opening the connection.
	 */
	public LoRaDevice(String port, int baudRate) throws XBeeException {
		// The connection is opened by the parent constructor. Errors surface as XBeeException.
		super(port, baudRate);
	}

	/**
	 * Class constructor. Instantiates a new {@link LoRaDevice} object with the given Android context
	 * and baud rate.
	 * 
	 * @param androidContext Android context of the application object.
	 * @param baudRate The serial port baud rate (i.e. 9600).
	 * 
	 * @throws XBeeException If there is any error opening the connection.
	 */
	public LoRaDevice(Context androidContext, int baudRate) throws XBeeException {
		// The parent constructor opens the connection through the Android context.
		super(androidContext, baudRate);
	}
	
	/**
	 * Constructor intended for instantiating a local LoRa device from a previously existing
	 * {@code XBeeDevice} object.
	 *
	 * @param oldDevice The previously existing {@code XBeeDevice} object from which to take relevant
	 *                  connection information.
	 */
	LoRaDevice(XBeeDevice oldDevice) {
		// Reuses the connection information taken from oldDevice.
		super(oldDevice);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeDevice#getXBeeProtocol()
	 */
	@Override
	public XBeeProtocol getXBeeProtocol() {
		// The protocol is constant and never queried from the device.
		return XBeeProtocol.LORA;
	}

}
