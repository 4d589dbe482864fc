package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.XBeeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import purejavacomm.CommPortIdentifier;
import purejavacomm.CommPortOwnershipListener;
import purejavacomm.NoSuchPortException;
import purejavacomm.PortInUseException;
import purejavacomm.PureJavaSerialPort;
import purejavacomm.SerialPortEvent;
import purejavacomm.SerialPortEventListener;
import purejavacomm.UnsupportedCommOperationException;

/**
 * This class holds a serial connection to a module.
 * 
 * It inherit methods and properties from {@link AbstractXBeeSerialPort}
 *
 * @see AbstractXBeeSerialPort
 */
public class XBeePureJavaSerialPort extends AbstractXBeeSerialPort implements SerialPortEventListener, CommPortOwnershipListener {
	
	protected PureJavaSerialPort serialPort;
	
	// Streams taken from the port when connecting
	private InputStream inputStream;
	private OutputStream outputStream;
	
	private Thread breakThread;
	private boolean breakEnabled = false;
	private CommPortIdentifier portIdentifier = null;
	
	/**
	 * Constructor of the class, using xbeeSerialPortPameters and default timeout
	 * 
	 * @param port the port's name
	 * @param xbeeSerialPortParameters XBeeSerialPortPameters used of connection
	 */
	public XBeePureJavaSerialPort(String port, XBeeSerialPortParameters xbeeSerialPortParameters) {
		// The default timeout 10 is used both to open the port and as the receive timeout in
		// connect.
		super(port, xbeeSerialPortParameters, 10);
	}
	
	/**
	 * Constructor of the class, using xbeeSerialPortPameters and timeout
	 * 
	 * @param port the port's name
	 * @param xbeeSerialPortParameters XBeeSerialPortPameters used of connection
	 * @param timeout
	 */
	public XBeePureJavaSerialPort(String port, XBeeSerialPortParameters xbeeSerialPortParameters, int timeout) {
		super(port, xbeeSerialPortParameters, timeout);
	}
	
	/**
	 * Constructor of the class, using only baudrate and default timeout
	 * 
	 * @param port the port's name
	 * @param baudRate
	 */
	public XBeePureJavaSerialPort(String port, int baudRate) {
		super(port, baudRate, 10);
	}
	
	/**
	 * Constructor of the class, using only baudrate and timeout
	 * 
	 * @param port the port's name
	 * @param baudRate
	 * @param timeout
	 */
	public XBeePureJavaSerialPort(String port, int baudRate, int timeout) {
		super(port, baudRate, timeout);
	}

	@Override
	public void connect() throws XBeeException {
		try {
			portIdentifier = CommPortIdentifier.getPortIdentifier(port);
		} catch (NoSuchPortException e) {
			// A port name not known to CommPortIdentifier becomes error code 0.
			throw new XBeeException(
					0, 
					"No such port: " + port
				);
		}
		
		try
		{
			serialPort = (PureJavaSerialPort)portIdentifier.open("XBee Port", timeout);
			// Set as soon as the port opens. If a later configuration step throws, the port is
			// released again.
			connected = true;
			
			// Constructors that take only a baud rate leave parameters null. This fills in 8 data
			// bits, 1 stop bit, parity 0 and flow control 0.
			if (parameters == null)
				parameters = new XBeeSerialPortParameters(baudRate, 8, 1, 0, 0);
			
			serialPort.setSerialPortParams(
					baudRate,
					parameters.dataBits,
					parameters.stopBits,
					parameters.parity
				);
			
			serialPort.setFlowControlMode(parameters.flowControl);
			serialPort.enableReceiveTimeout(timeout);
			// Lets another request for this port reach ownershipChange, which releases the
			// connection.
			portIdentifier.addPortOwnershipListener(this);
			
			inputStream = serialPort.getInputStream();
			outputStream = serialPort.getOutputStream();
			
			// Add listeners
			serialPort.notifyOnDataAvailable(true);
			// From here on, DATA_AVAILABLE events arrive in serialEvent.
			serialPort.addEventListener(this);
		} catch (PortInUseException e) {
			// A port in use maps to code 10, an unsupported setting to 9, and stream or listener
			// failures to 99.
			throw new XBeeException(10);
		} catch (UnsupportedCommOperationException e) {
			disconnect();
			throw new XBeeException(9, e.getMessage());
		} catch (IOException e) {
			disconnect();
			throw new XBeeException(99, e.getMessage());
		} catch (TooManyListenersException e) {
			disconnect();
			throw new XBeeException(99, e.getMessage());
		}
	}
	
	@Override
	public void connect(int timesToTry) throws XBeeException {
		connect(); // The number of tries is not used here
	}

	@Override
	public void disconnect() {
		try {
			
			// Close streams
			if(inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if(outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Cleared before the port is closed, so isConnected reports false while the closing thread
		// may still be running.
		connected = false;
	
		if(serialPort != null) 
		{
			//Try to close the port, if this blocks then just abandon the port and move on
			try {
				serialPort.notifyOnDataAvailable(false);
				portIdentifier.removePortOwnershipListener(this);
				// Closing runs on its own thread so disconnect returns even if close blocks.
				// serialPort stays non-null until that thread finishes closing.
				final PureJavaSerialPort portToClose = serialPort;
				Thread closeThread = new Thread("Closing thread for " + port) {
					@Override
					public void run() {
						synchronized (portToClose) {
							portToClose.close();
							if (serialPort == portToClose) {
								serialPort = null;
								connected = false;
							}
						}						
					}
				};
				
				closeThread.start();
				
			} catch (Exception e) 
			{ 
				//ignore all errors, on closing the connection.  
			}
		}
	}

	// ******************************************************************
	// *************** Implements EventListener methods ******************
	// ******************************************************************
	
	public void serialEvent(SerialPortEvent event) {
		
		switch (event.getEventType()) {
		
		// Only DATA_AVAILABLE events
		case SerialPortEvent.DATA_AVAILABLE:
			// If available() throws, the port is treated as gone. The connection is closed and a
			// waiter is woken, so it does not keep waiting for data.
			try {
				// Check that the stream is still usable
				getInputStream().available();
			} catch (Exception e) {
				// Close connection and return
				disconnect();
				synchronized (this) {
					notify();
				}
				return;
			}
			try {
				// A waiter is woken only when bytes are actually waiting. notify wakes a single
				// thread waiting on this object.
				if (getInputStream().available() > 0) {
					synchronized (this) {
						notify();
					}
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}		
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
	
	// **************************************************************
	// ******************* BREAK CONDITION **************************
	// **************************************************************
	/**
	 * Enable/disable the BREAK condition for the serial port.
	 * 
	 * While enabled, a thread keeps sending breaks of 100 ms until
	 * this method is called again to stop the break condition.
	 * 
	 * @param state enable or disable this condition, (true = enable).
	 */
	@Override
	public void setBreak(boolean state) {
		// The flag is also the loop condition of the break thread. Clearing it ends the loop after
		// the current 100 ms break. Enabling again while a thread exists does not start a second
		// one.
		breakEnabled = state;
		if(breakEnabled) {
			if(breakThread == null) {
				breakThread = new Thread() {
					@Override
					public void run() {
						while(breakEnabled && (serialPort != null)) {
							serialPort.sendBreak(100);
						}
					}
				};
				breakThread.start();
			}
		} else {
			if(breakThread != null) {
				breakThread.interrupt();
			}
			breakThread = null;
			
			serialPort.sendBreak(0);
		}
	}
	
	// **************************************************************
	// *************** XBEEINTERFACE IMPLEMENTATION *****************
	// **************************************************************
	
	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public InputStream getInputStream() {
		return inputStream;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public OutputStream getOutputStream() {
		return outputStream;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setReadTimeout(int timeout) {
		if (serialPort == null)
			return;
		// The old timeout is disabled before the new one is set.
		serialPort.disableReceiveTimeout();
		try {
			serialPort.enableReceiveTimeout(timeout);
		} catch (UnsupportedCommOperationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getReadTimeout() {
		return serialPort.getReceiveTimeout();
	}

	@Override
	public void setDTR(boolean state) {
		serialPort.setDTR(state);
	}

	@Override
	public void setRTS(boolean state) {
		serialPort.setRTS(state);
	}
	
	@Override
	public void setPortParameters(int baudRate, int dataBits, int stopBits, int parity, int flowControl) 
			throws XBeeException {
		// Does nothing when no port is open.
		if (serialPort != null) {
			try {
				serialPort.setSerialPortParams(baudRate, dataBits, stopBits, parity);
				serialPort.setFlowControlMode(flowControl);
			} catch (UnsupportedCommOperationException e) {
				throw new XBeeException(9, e.getMessage());
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void sendBreak(int duration) {
		if (serialPort != null) serialPort.sendBreak(duration);
	}

	public void ownershipChange(int type) {
		switch (type) {
		case CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED:
			onSerialOwnershipRequested(null);
			break;
		}		
	}
	
	/**
	 * This method is called when another party requests the ownership of the port.
	 * It releases the connection.
	 */
	private void onSerialOwnershipRequested(Object obj) {
		try {
			throw new Exception();
		} catch (Exception exception) {
			// Find the requesting class from the call stack
			StackTraceElement[] elems = exception.getStackTrace();			
			// Takes the frame four places from the outermost end of the current stack as the
			// requester.
			String requester = elems[elems.length-4].getClassName();
			synchronized (this) {
				this.notify();
			}
			this.disconnect();
		
			String myPackage = this.getClass().getPackage().getName();
			// if requester is from same package, then just notify
			if(requester.startsWith(myPackage))
				requester = "another AT connection";
			
			XBee.debugPrint("Connection for port " + port +" canceled due to ownership request from " + requester + ".");
		}		
	}

	/**
	 * Method to get the names of the serial ports in the device.
	 * 
	 * @return an array of strings with the serial ports names.
	 */
	public static String[] listSerialPorts() {
		ArrayList<String> serialPorts = new ArrayList<String>();
		Enumeration<CommPortIdentifier> comPorts = CommPortIdentifier.getPortIdentifiers();
		while(comPorts.hasMoreElements()) {
			CommPortIdentifier identifier = comPorts.nextElement();
			String strName = identifier.getName();
			// Every identifier is added in enumeration order, with no filtering by port type.
			serialPorts.add(strName);
		}
		/* Return list as String array */
		return serialPorts.toArray(new String[serialPorts.size()]);
	}
	
	public static ArrayList<XBee.PortInfo> listSerialPortsInfo() {
		ArrayList<XBee.PortInfo> ports = new ArrayList<XBee.PortInfo>();
		Enumeration<CommPortIdentifier> comPorts = CommPortIdentifier.getPortIdentifiers();
		while(comPorts.hasMoreElements()) {
			CommPortIdentifier identifier = comPorts.nextElement();
			// Built without a description, so getPortDescription returns null for these entries.
			ports.add(new XBee.PortInfo(identifier.getName()));
		}
		
		return ports;
	}

	@Override
	public boolean isCTS() {
		return serialPort.isCTS();
	}

	@Override
	public boolean isDSR() {
		return serialPort.isDSR();
	}

	@Override
	public boolean isCD() {
		return serialPort.isCD();
	}

	@Override
	public boolean isDTR() {
		return serialPort.isDTR();
	}

	@Override
	public boolean isRTS() {
		return serialPort.isRTS();
	}

	@Override
	public boolean isBreak() {
		return breakEnabled;
	}

}
