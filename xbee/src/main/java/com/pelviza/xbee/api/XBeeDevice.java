package com.pelviza.xbee.api;

import com.pelviza.xbee.XBee;
import com.pelviza.xbee.exceptions.XBeeException;

/**
 * A local XBee device attached to a serial port, opened through the library's 
 * {@link com.pelviza.xbee.XBeeDevice} and serial port classes.
 */
public class XBeeDevice {

	private final String port;
	private final int baudRate;

	private com.pelviza.xbee.XBeeDevice device;
	private XBeeNetwork network;

	/**
	 * Class constructor. Instantiates a new {@code XBeeDevice} for the given 
	 * port; the port is opened by {@link #open()}.
	 * 
	 * @param port The serial port name (for example /dev/ttyUSB0).
	 * @param baudRate The baud rate.
	 */
	public XBeeDevice(String port, int baudRate) {
		this.port = port;
		this.baudRate = baudRate;
	}

	/**
	 * Opens the connection to the device: the device is read (mode, addresses, 
	 * versions and protocol) and opened as a device of its protocol.
	 * 
	 * @throws XBeeException if the port cannot be opened or the device does not answer.
	 */
	public void open() throws XBeeException {
		// The library's constructor reads the device and closes the port again.
		device = XBee.determineXBeeDeviceType(new com.pelviza.xbee.XBeeDevice(port, baudRate));
		// The device returned for the protocol is the object that is connected and kept, not the
		// probe passed in.
		device.connect();
	}

	/**
	 * Closes the connection to the device, if it is open.
	 */
	public void close() {
		// Does nothing if the device was never opened or is already disconnected.
		if (device != null && device.isConnected())
			device.disconnect();
	}

	/**
	 * Returns the network of this device.
	 * 
	 * @return The network.
	 */
	public XBeeNetwork getNetwork() {
		// Created on first call; later calls return the same network, so discovered devices are
		// kept.
		if (network == null)
			network = new XBeeNetwork(this);
		return network;
	}

	/**
	 * Returns the library device behind this one.
	 * 
	 * @return The device, {@code null} until it is opened.
	 */
	com.pelviza.xbee.XBeeDevice getDevice() {
		return device;
	}
}
