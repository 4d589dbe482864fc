package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.XBeeException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import gnu.io.PortInUseException;
import gnu.io.RXTXPort;

/**
 * Serial port interface that uses the RXTX ({@code gnu.io}) serial library on 
 * Android. Android has no port registry for RXTX to search, so the port is 
 * opened by its device file and the ports are listed from {@code /dev}.
 */
public class XBeeRxTxAndroidSerialPort extends XBeeRxTxSerialPort {

	private static final String DEVICES_DIRECTORY = "/dev";
	/**
	 * Device names in /dev that start with one of these prefixes are listed as serial ports.
	 */
	private static final String[] SERIAL_DEVICE_PREFIXES = {"ttyS", "ttyUSB", "ttyACM", "ttyMSM", "ttyHS"};

	/**
	 * Class constructor. Instantiates a new {@code XBeeRxTxAndroidSerialPort} 
	 * with the given settings.
	 * 
	 * @param port The port device file.
	 * @param parameters The port settings.
	 */
	public XBeeRxTxAndroidSerialPort(String port, XBeeSerialPortParameters parameters) {
		super(port, parameters);
	}

	/**
	 * Class constructor. Instantiates a new {@code XBeeRxTxAndroidSerialPort} 
	 * with the given baud rate.
	 * 
	 * @param port The port device file.
	 * @param baudRate The baud rate.
	 */
	public XBeeRxTxAndroidSerialPort(String port, int baudRate) {
		super(port, baudRate);
	}

	@Override
	protected RXTXPort openPort() throws XBeeException {
		// Checked first, so that a missing device file gives the same "no such port" error as in
		// the parent class.
		if (!new File(port).exists())
			throw new XBeeException(0, "No such port: " + port);
		try {
			return new RXTXPort(port);
		} catch (PortInUseException e) {
			// Codes 0 and 10 match the ones the parent openPort uses.
			throw new XBeeException(10);
		}
	}

	/**
	 * Lists the serial device files of {@code /dev}.
	 * 
	 * @return The port device files.
	 */
	public static String[] listSerialPorts() {
		ArrayList<String> ports = new ArrayList<String>();
		for (XBee.PortInfo info : listSerialPortsInfo())
			ports.add(info.getPortName());
		return ports.toArray(new String[ports.size()]);
	}

	/**
	 * Lists the serial device files of {@code /dev}.
	 * 
	 * @return The ports.
	 */
	public static ArrayList<XBee.PortInfo> listSerialPortsInfo() {
		ArrayList<XBee.PortInfo> ports = new ArrayList<XBee.PortInfo>();
		// Returns null when /dev cannot be listed; an empty list is returned in that case.
		String[] names = new File(DEVICES_DIRECTORY).list();
		if (names == null)
			return ports;
		// File.list gives no set order, so the names are sorted to keep the listing stable.
		Arrays.sort(names);
		for (String name : names)
			for (String prefix : SERIAL_DEVICE_PREFIXES)
				if (name.startsWith(prefix)) {
					// The break stops after the first matching prefix, so each device is added
					// only once.
					ports.add(new XBee.PortInfo(DEVICES_DIRECTORY + "/" + name));
					break;
				}
		return ports;
	}
}
