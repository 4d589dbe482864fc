package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.XBeeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.RXTXPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

/**
 * Serial port interface that uses the RXTX ({@code gnu.io}) serial library.
 */
public class XBeeRxTxSerialPort extends AbstractXBeeSerialPort implements SerialPortEventListener {

	private static final String PORT_OWNER = "XBee Port";

	protected RXTXPort serialPort;

	private InputStream inputStream;
	private OutputStream outputStream;

	private Thread breakThread;
	private volatile boolean breakEnabled = false;

	/**
	 * Class constructor. Instantiates a new {@code XBeeRxTxSerialPort} with 
	 * the given settings and a read timeout of 10 ms.
	 * 
	 * @param port The port name.
	 * @param parameters The port settings.
	 */
	public XBeeRxTxSerialPort(String port, XBeeSerialPortParameters parameters) {
		// The read timeout is 10 ms and is passed to the superclass for both connect and openPort.
		super(port, parameters, 10);
	}

	/**
	 * Class constructor. Instantiates a new {@code XBeeRxTxSerialPort} with 
	 * the given baud rate and a read timeout of 10 ms.
	 * 
	 * @param port The port name.
	 * @param baudRate The baud rate.
	 */
	public XBeeRxTxSerialPort(String port, int baudRate) {
		super(port, baudRate, 10);
	}

	@Override
	public void connect() throws XBeeException {
		try {
			// The port is opened before it is configured. connected is set only after every step
			// has worked.
			serialPort = openPort();
			serialPort.setSerialPortParams(baudRate, parameters.dataBits, parameters.stopBits, parameters.parity);
			serialPort.setFlowControlMode(parameters.flowControl);
			serialPort.enableReceiveTimeout(timeout);
			inputStream = serialPort.getInputStream();
			outputStream = serialPort.getOutputStream();
			serialPort.notifyOnDataAvailable(true);
			serialPort.addEventListener(this);
			connected = true;
		} catch (UnsupportedCommOperationException e) {
			disconnect();
			throw new XBeeException(6, e.getMessage());
		} catch (TooManyListenersException e) {
			disconnect();
			throw new XBeeException(99, e.getMessage());
		}
	}

	/**
	 * Opens the port through the RXTX port registry.
	 * 
	 * @return The open port.
	 * 
	 * @throws XBeeException if the port does not exist or is in use.
	 */
	protected RXTXPort openPort() throws XBeeException {
		try {
			// The read timeout also serves as the time in ms that open waits for a port held by
			// another owner.
			return (RXTXPort)CommPortIdentifier.getPortIdentifier(port).open(PORT_OWNER, timeout);
		} catch (NoSuchPortException e) {
			throw new XBeeException(0, "No such port: " + port);
		} catch (PortInUseException e) {
			throw new XBeeException(10);
		}
	}

	@Override
	public void connect(int retries) throws XBeeException {
		// RXTX opens the port at once or fails: one attempt is made.
		connect();
	}

	@Override
	public void disconnect() {
		// Clearing the flag first lets a running break thread leave its loop.
		breakEnabled = false;
		connected = false;
		try {
			if (inputStream != null)
				inputStream.close();
			if (outputStream != null)
				outputStream.close();
		} catch (IOException e) {
			// Close errors are only printed. The references are still cleared and the port still
			// closed.
			e.printStackTrace();
		}
		inputStream = null;
		outputStream = null;
		if (serialPort != null) {
			// The listener is removed before closing, so serialEvent is not called for a closed
			// port.
			serialPort.removeEventListener();
			serialPort.close();
			serialPort = null;
		}
		// This wakes every thread waiting on this object for data, so no reader keeps waiting
		// after a disconnect.
		synchronized (this) {
			notifyAll();
		}
	}

	@Override
	public void serialEvent(SerialPortEvent event) {
		if (event.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
			synchronized (this) {
				// This wakes one thread waiting on this object per data event. The data listeners
				// are called outside the lock.
				notify();
			}
			notifyDataListeners();
		}
	}

	@Override
	public InputStream getInputStream() {
		return inputStream;
	}

	@Override
	public OutputStream getOutputStream() {
		return outputStream;
	}

	@Override
	public void setPortParameters(int baudRate, int dataBits, int stopBits, int parity, int flowControl) 
			throws XBeeException {
		// When the port is closed, only the stored settings change. When it is open, the new
		// settings are applied at once.
		super.setPortParameters(baudRate, dataBits, stopBits, parity, flowControl);
		if (serialPort != null) {
			try {
				serialPort.setSerialPortParams(baudRate, dataBits, stopBits, parity);
				serialPort.setFlowControlMode(flowControl);
			} catch (UnsupportedCommOperationException e) {
				throw new XBeeException(9, e.getMessage());
			}
		}
	}

	@Override
	public void setReadTimeout(int timeout) {
		this.timeout = timeout;
		if (serialPort != null)
			serialPort.enableReceiveTimeout(timeout);
	}

	@Override
	public int getReadTimeout() {
		// When the port is open, this reports the value the port itself holds.
		return serialPort != null ? serialPort.getReceiveTimeout() : timeout;
	}

	@Override
	public void setBreak(boolean enabled) {
		// The flag is set before any thread starts, so a new loop sees it. A thread that is still
		// alive is reused, so enabling twice never runs two loops.
		breakEnabled = enabled;
		if (enabled) {
			if (breakThread == null || !breakThread.isAlive()) {
				// The break is held by sending 100 ms breaks while it is enabled.
				breakThread = new Thread("Break " + port) {
					@Override
					public void run() {
						while (breakEnabled && serialPort != null)
							serialPort.sendBreak(100);
					}
				};
				breakThread.start();
			}
		} else
			breakThread = null;
	}

	@Override
	public boolean isBreak() {
		return breakEnabled;
	}

	@Override
	public void sendBreak(int duration) {
		if (serialPort != null)
			serialPort.sendBreak(duration);
	}

	@Override
	public void setDTR(boolean state) {
		if (serialPort != null)
			serialPort.setDTR(state);
	}

	@Override
	public void setRTS(boolean state) {
		if (serialPort != null)
			serialPort.setRTS(state);
	}

	@Override
	public boolean isCTS() {
		// All line states read false while the port is closed.
		return serialPort != null && serialPort.isCTS();
	}

	@Override
	public boolean isDSR() {
		return serialPort != null && serialPort.isDSR();
	}

	@Override
	public boolean isCD() {
		return serialPort != null && serialPort.isCD();
	}

	@Override
	public boolean isDTR() {
		return serialPort != null && serialPort.isDTR();
	}

	@Override
	public boolean isRTS() {
		return serialPort != null && serialPort.isRTS();
	}

	/**
	 * Lists the serial ports that RXTX knows.
	 * 
	 * @return The port names.
	 */
	public static String[] listSerialPorts() {
		ArrayList<String> ports = new ArrayList<String>();
		for (XBee.PortInfo info : listSerialPortsInfo())
			ports.add(info.getPortName());
		return ports.toArray(new String[ports.size()]);
	}

	/**
	 * Lists the serial ports that RXTX knows.
	 * 
	 * @return The ports.
	 */
	public static ArrayList<XBee.PortInfo> listSerialPortsInfo() {
		ArrayList<XBee.PortInfo> ports = new ArrayList<XBee.PortInfo>();
		Enumeration<?> identifiers = CommPortIdentifier.getPortIdentifiers();
		while (identifiers.hasMoreElements()) {
			CommPortIdentifier identifier = (CommPortIdentifier)identifiers.nextElement();
			// Only serial identifiers are kept. Other port types that RXTX reports are skipped.
			if (identifier.getPortType() == CommPortIdentifier.PORT_SERIAL)
				ports.add(new XBee.PortInfo(identifier.getName()));
		}
		return ports;
	}
}
