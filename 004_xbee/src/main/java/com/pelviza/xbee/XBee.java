package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.models.XBeeMode;
import com.pelviza.xbee.models.XBeeProtocol;

import java.util.ArrayList;

/**
 * This class is used as the container for utility classes and methods for XBee devices.
 *
 */
public class XBee {
	
	public static final int INTERFACE_PUREJAVA = 0;
	public static final int INTERFACE_RXTX = 1;
	public static final int INTERFACE_SERIALIO = 2;
	public static final int INTERFACE_RXTX_ANDROID = 3;
	
	/**
	 * A single flag for all searches. cancelSearchProcess stops whichever search is running, and
	 * each new search resets it.
	 */
	private static boolean searchCanceled = false;
	
	private static boolean debugging = false;
	/**
	 * Read at call time by listSerialPorts, listSerialPortsInfo and getPortInterface. Changing it
	 * affects only ports created afterwards.
	 */
	private static int defaultInterface = INTERFACE_PUREJAVA; 
	
	public XBee() { }
	
	/**
	 * Attempts to find an XBee at the specified serial port, using the
	 * specified parameters. 
	 * 
	 * @param port Serial port number or name. 
	 * @param xbeeSerialPortParameter The serial port parameters to be used.
	 * @return XBeeDevice, null if nothing was found with the specified parameters 
	 * @throws XBeeException
	 */
	public static XBeeDevice getXBeeDevice(String port, XBeeSerialPortParameters xbeeSerialPortParameter) throws XBeeException {
		
		// Search the XBee with the specified serial parameters
		XBeeDevice xbeDevice = searchDevice(port, xbeeSerialPortParameter);
		
		// Determine XBee type and return it
		return determineXBeeDeviceType(xbeDevice);
	}
	
	/**
	 * Attempts to find an XBee at the specified serial port, trying
	 * every combination of the given serial parameters. 
	 *  
	 * @param port serial port number or name.
	 * @param baudrate Int array of possible baudrate values.
	 * @param bitsData Int array of possible data bits values. 
	 * @param parity Int array of possible parity values.
	 * @param bitsStop Int array of possible stop bits values.
	 * @param flowControl Int array of possible flow control values.
	 * @return null if nothing found
	 */
	public static XBeeDevice getXBeeDevice(String port,
			int[] baudrate, int[] bitsData, int[] parity, int[] bitsStop, int[] flowControl) throws XBeeException {
		
		XBeeDevice xbeDevice = null;
		// Search the XBee with the specified serial parameters
		try {
			xbeDevice = searchDevice(port, baudrate, bitsData, parity, bitsStop, flowControl);
		} catch (XBeeException e) {
			// The exception is printed here and then rethrown unchanged to the caller.
			e.printStackTrace();
			throw e;
		}
		
		// Determine XBee type and return it
		return determineXBeeDeviceType(xbeDevice);
	}

	/**
	 * Return XBeeDevice
	 * use interface serial
	 * 
	 * @param connection
	 * @return XBeeDevice if found one
	 * @throws XBeeException
	 */
	public static XBeeDevice getXBeeDevice(XBeeInterface connection) throws XBeeException {
		XBeeDevice xbeDevice = searchDevice(((AbstractXBeeSerialPort)connection).getPort(),
				((AbstractXBeeSerialPort)connection).getPortParameters());
		
		// Determine XBee type and return it
		return determineXBeeDeviceType(xbeDevice);
	}

	
	/**
	 * Given an XBeeDevice, determine its real type looking 
	 * at its protocol.
	 * 
	 * @param xbeeDevice XbeeDevice
	 * @return XBeeDevice with right type.
	 * @throws XBeeException
	 */
	public static XBeeDevice determineXBeeDeviceType(XBeeDevice xbeeDevice) throws XBeeException {
		// A failed search yields null, and that is passed through unchanged.
		if (xbeeDevice == null)
			return null;
		
		switch (xbeeDevice.getXBeeProtocol()) {
		
		case ZIGBEE:
			return new ZigBeeDevice(xbeeDevice);
		case RAW_802_15_4:
			return new Raw802Device(xbeeDevice);
		case XBEE_WIFI:
			return new WiFiDevice(xbeeDevice);
		case DIGI_MESH:
			return new DigiMeshDevice(xbeeDevice);
		case XTEND_DM:
			return new XTendDigiMeshDevice(xbeeDevice);
		case SMART_ENERGY:
			return new SmartEnergyDevice(xbeeDevice);
		case DIGI_POINT:
			return new DigiPointDevice(xbeeDevice);
		case ZNET:
			return new ZNetDevice(xbeeDevice);
		case XLR:
		// XLR and XLR_DM share the same device class.
		case XLR_DM:
			return new XlrDevice(xbeeDevice);
		case SX:
			return new SXDevice(xbeeDevice);
		case XLR_MODULE:
			return new XlrModuleDevice(xbeeDevice);
			
		// Protocols not listed come back as the generic device, without wrapping.
		default:
			return xbeeDevice;
		}
	}
	
	/**
	 * Searches an XBee using only the given serial port parameters.
	 */
	private static XBeeDevice searchDevice(String port, XBeeSerialPortParameters xbeeSerialPortParameter) 
			throws XBeeException {
		
		// Create arrays for each parameter
		int[] baudrate = {xbeeSerialPortParameter.baudrate};
		int[] bitsData = {xbeeSerialPortParameter.dataBits};
		int[] parity = {xbeeSerialPortParameter.parity};
		int[] bitsStop = {xbeeSerialPortParameter.stopBits};
		int[] flowControl = {xbeeSerialPortParameter.flowControl};
		
		// Each array holds one value, so the full search makes exactly one attempt.
		return searchDevice(port, baudrate, bitsData, parity, bitsStop, flowControl);
	}

	/**
	 * Tries every combination of the given serial parameters and returns
	 * the first device that opens, or null if none does or the search is canceled.
	 */
	private static XBeeDevice searchDevice(String port,
			int[] baudrates, int[] bitsData, int[] parities, int[] bitsStop, int[] flowControls) 
			throws XBeeException {
		
		// A cancel left over from an earlier search would make this one return null at once. Every
		// new search therefore starts by clearing it.
		searchCanceled = false; //This is static, have to be initialized to false
		
		// Baud rate is innermost: every baud rate is tried for one combination of the other
		// settings before moving on. For example, 2 flow controls and 3 baud rates, with one value
		// for the rest, make 6 attempts, and flow control changes after the third. An empty array
		// in any position means no attempts, so null is returned.
		for(int i=0; i < flowControls.length; i++) {
			for(int k=0; k < bitsStop.length; k++) {
				for(int j=0; j < bitsData.length; j++) {
					for(int h = 0; h < parities.length; h++) {
						for(int y = 0; y < baudrates.length; y++) {
							// Checked before each attempt, so cancelSearchProcess stops the search
							// between tests. The attempt already running still finishes.
							if(searchCanceled) return null;
							XBeeSerialPortParameters testParams = 
									new XBeeSerialPortParameters(baudrates[y], bitsData[j], bitsStop[k], parities[h], flowControls[i]);
							
							XBeeDevice xbeDevice = null; // Have to be initialized here to be closed in finally clause
							try {
								debugPrint("Testing " + getPortInterface(port, testParams));
								
								xbeDevice = openTestConfig(port, testParams);
								
							} catch(XBeeException xbeeException) {
								// Wrong serial parameters: try the next combination
								if((xbeeException.getErrorCode() == 6) ||
										xbeeException.getMessage().contains("Invalid Parameter") ||
										xbeeException.getMessage().contains("Configure failed")) {
									// The finally block still runs before the next combination,
									// closing any port this attempt left open.
									continue;
								}
								
								// Unexpected error
								xbeeException.printStackTrace();
								// The original exception is printed first, because the new one
								// keeps only its code and message.
								throw new XBeeException(xbeeException.getErrorCode(), xbeeException.getMessage());
							} catch(Exception exception) {
								exception.printStackTrace();
								// Any non-XBee failure ends the search with error code 99 and the
								// original message.
								throw new XBeeException(99, exception.getMessage());
							} finally {
								// Runs on success too, so the device returned below has already
								// been disconnected by this block. The loop polls every 100 ms
								// until the port reports closed, so the next combination does not
								// open a port that is still in use. Interrupts are swallowed and
								// polling goes on.
								if (xbeDevice != null && xbeDevice.isConnected()) {
									xbeDevice.disconnect();
									while(xbeDevice.isConnected()) {
										try {
											// Waits until the port is really closed.
											Thread.sleep(100);
										} catch (InterruptedException e) {
										}
									}
								}
								
								debugPrint("*** PORT " + port + " CLOSED ***");
							}
							// A cancel that arrives during the last test discards its result, even
							// if the test succeeded.
							if(searchCanceled) return null;
							// Everything is right, show debug info and return the device
							debugPrint(xbeDevice.toString());
							return xbeDevice;
						}
					}
				}
			}
		}
		
		// Nothing found
		return null;
	}
	
	/**
	 * Cancel the process of searching for an XBee.
	 * 
	 * This doesn't affect the current test, it stops the search before the next one.
	 */
	public static void cancelSearchProcess() {
		searchCanceled = true;
	}
	
	/**
	 * Opens a device with the given parameters to test the connection.
	 * 
	 * @param port
	 * @param xbeeSerialPortParameter
	 * @throws XBeeException
	 */
	private static XBeeDevice openTestConfig(String port, XBeeSerialPortParameters xbeeSerialPortParameter) throws XBeeException {
		// Building the device is the test itself. A wrong setting shows up as an exception from
		// here or from getMode. The 100 ms pause applies only in AT mode.
		XBeeDevice xbeDevice = new XBeeDevice(port, xbeeSerialPortParameter);
		XBeeMode mode = xbeDevice.getMode();
		if(mode == XBeeMode.AT) {
			// In AT mode, wait a short time before going on
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Never mind
			}
		}
		
		return xbeDevice;
	}
	
	/**
	 * Use RxTx serialPort
	 */
	public static void setDefaultInterfaceRxTx() {
		defaultInterface = INTERFACE_RXTX;
	}
	
	/**
	 * Use pure java serialPort
	 */
	public static void setDefaultInterfacePureJava() {
		defaultInterface = INTERFACE_PUREJAVA;
	}
	
	/**
	 * Use serialIOSerialPort
	 */
	public static void setDefaultInterfaceSerialIO() {
		defaultInterface = INTERFACE_SERIALIO;
	}
	
	/**
	 * Use RxTxAndroid serialPort (instead of RxTx)
	 */
	public static void setDefaultInterfaceRxTxAndroid() {
		defaultInterface = INTERFACE_RXTX_ANDROID;
	}
	
	/**
	 * Return the number of the default interface to be used in serialPorts
	 * @return int value
	 */
	public static int getDefaultInterface() {
		return defaultInterface;
	}

	/**
	 * Set debugging enabled to debug or not
	 * @param toDebug
	 */
	public static void setDebugging(boolean toDebug) {
		debugging = toDebug;
	}
	
	/**
	 * Check if the user set debugging method at true
	 * @return true or false
	 */
	public static boolean isDebugging() {
		return debugging;
	}
	
	/**
	 * Print the most basic debug messages.
	 * Need to check if user set debugging at true
	 * @param str
	 */
	public static void debugPrint(String str) {
		if(isDebugging()) System.out.println(str);
	}
	
	/**
	 * Return an array of String with the available ports 
	 * @return String[]
	 */
	public static String[] listSerialPorts() {
		String[] serialPorts = new String[0];
		switch (defaultInterface) {
			case INTERFACE_PUREJAVA:
				serialPorts = XBeePureJavaSerialPort.listSerialPorts();
				break;
			case INTERFACE_RXTX:
				serialPorts = XBeeRxTxSerialPort.listSerialPorts();
				break;
			case INTERFACE_SERIALIO:
				serialPorts = XBeeSerialIOSerialPort.listSerialPorts();
				break;
			case INTERFACE_RXTX_ANDROID:
				serialPorts = XBeeRxTxAndroidSerialPort.listSerialPorts();
				break;
			default:
				break;
		}
		return serialPorts;
	}
	
	/**
	 * Return info about the available ports of the default interface
	 * @return list of PortInfo
	 */
	public static ArrayList<PortInfo> listSerialPortsInfo() {
		ArrayList<PortInfo> ports = new ArrayList<PortInfo>();
		
		switch (defaultInterface) {
		case INTERFACE_PUREJAVA:
			ports = XBeePureJavaSerialPort.listSerialPortsInfo();
			break;
		case INTERFACE_RXTX:
			ports = XBeeRxTxSerialPort.listSerialPortsInfo();
			break;
		case INTERFACE_SERIALIO:
			ports = XBeeSerialIOSerialPort.listSerialPortsInfo();
			break;
		case INTERFACE_RXTX_ANDROID:
			ports = XBeeRxTxAndroidSerialPort.listSerialPortsInfo();
			break;
		default:
			break;
		}
		
		return ports;
	}
	
	/**
	 * Get serial port connection with defaultInterface type
	 * 
	 * @param port the port's name
	 * @param baudRate the baud rate
	 * @return the serial port interface
	 */
	public static XBeeInterface getPortInterface(String port, int baudRate) {
		XBeeInterface xbeeInterface;
		switch (getDefaultInterface()) {
		
		case INTERFACE_PUREJAVA:
			xbeeInterface = new XBeePureJavaSerialPort(port, baudRate);
			break;
			
		case INTERFACE_RXTX:
			xbeeInterface = new XBeeRxTxSerialPort(port, baudRate);
			break;
			
		case INTERFACE_SERIALIO:
			xbeeInterface = new XBeeSerialIOSerialPort(port, baudRate);
			break;	
			
		case INTERFACE_RXTX_ANDROID:
			xbeeInterface = new XBeeRxTxAndroidSerialPort(port, baudRate);
			break;
			
		// Any value other than the four constants falls back to the pure Java port.
		default:
			xbeeInterface = new XBeePureJavaSerialPort(port, baudRate);
			break;
		}
		
		return xbeeInterface;
	}
	
	/**
	 * Same selection as above, but the port gets the full serial parameters instead of only a baud
	 * rate.
	 */
	public static XBeeInterface getPortInterface(String port, XBeeSerialPortParameters serialPortParameters) {
		XBeeInterface xbeeInterface;
		switch (getDefaultInterface()) {
		
		case INTERFACE_PUREJAVA:
			xbeeInterface = new XBeePureJavaSerialPort(port, serialPortParameters);
			break;
			
		case INTERFACE_RXTX:
			xbeeInterface = new XBeeRxTxSerialPort(port, serialPortParameters);
			break;
			
		case INTERFACE_SERIALIO:
			xbeeInterface = new XBeeSerialIOSerialPort(port, serialPortParameters);
			break;	
			
		case INTERFACE_RXTX_ANDROID:
			xbeeInterface = new XBeeRxTxAndroidSerialPort(port, serialPortParameters);
			break;
			
		default:
			xbeeInterface = new XBeePureJavaSerialPort(port, serialPortParameters);
			break;
		}
		
		return xbeeInterface;
	}
	
	/**
	 * Name and optional description of one port. The description is null when built from the name
	 * alone.
	 */
	public static class PortInfo {
		
		private String portName;
		private String portDescription;
		
		public PortInfo(String portName) {
			this(portName, null);
		}
		
		public PortInfo(String portName, String portDescription) {
			this.portName = portName;
			this.portDescription = portDescription;
		}
		
		public String getPortName() {
			return this.portName;
		}
		
		public String getPortDescription() {
			return this.portDescription;
		}
		
		public void setPortDescription(String portDescription) {
			this.portDescription = portDescription;
		}
		
	}
}
