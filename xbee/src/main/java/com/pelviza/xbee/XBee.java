package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.models.SerialPortInterface;
import com.pelviza.xbee.models.XBeeMode;
import com.pelviza.xbee.models.XBeeProtocol;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * Factory for XBee objects.
 */
public class XBee {
	
	// Constants.
	private static final String DEFAULT_COMMAND_MODE_CHAR = "2B";
	/**
	 * This is the starting value for guardTime, in milliseconds.
	 */
	private static int DEFAULT_GUARD_TIME = 1000;
	
	private static final String ERROR_GUARD_TIME = "Guard time must be greater than 0.";
	private static final String ERROR_COMMAND_CHAR = "Invalid command mode character.";
	
	// Variables.
	private static boolean searchCanceled = false;
	private static boolean debugging = false;
	/**
	 * Always positive, because setGuardTime rejects values of 0 or less.
	 */
	private static int guardTime = DEFAULT_GUARD_TIME;
	/**
	 * Always non-empty hex text whose value is between 0 and 255, because setCommandModeChar
	 * enforces this.
	 */
	private static String commandModeChar = DEFAULT_COMMAND_MODE_CHAR;
	private static SerialPortInterface defaultInterface = SerialPortInterface.JSSC;
	
	/**
	 * This is read when a ZigBee device is opened, to decide whether its role is discovered
	 * automatically.
	 */
	private static boolean roleDiscoverable = true;
	private static XBeeConnectionsManager xbeeConnectionsManager;
	
	/**
	 * Returns an XBee object connected through the specified serial port with 
	 * the specific serial port parameters.
	 * 
	 * @param port Name of the serial port where the XBee is connected.
	 * @param xbeeSerialPortParameter Object containing the serial port parameters.
	 * 
	 * @return An XBee object connected through the specified serial port.
	 * 
	 * @throws XBeeException If there is a XBee error in the operation.
	 * 
	 * @see com.pelviza.xbee.XBeeDevice
	 * @see com.pelviza.xbee.XBeeSerialPortParameters
	 */
	public static XBeeDevice getXBeeDevice(String port, XBeeSerialPortParameters xbeeSerialPortParameter) throws XBeeException {
		XBeeDevice xbeeDevice = searchDevice(port, xbeeSerialPortParameter);
		return determineXBeeDeviceType(xbeeDevice);
	}
	
	/**
	 * Returns an XBee object connected through the specified serial port with 
	 * the specific serial port parameters.
	 * 
	 * @param port Name of the serial port where the XBee is connected.
	 * @param baudrate supported baud rates.
	 * @param dataBits supported data bits.
	 * @param stopBits supported stop bits.
	 * @param parity supported parity.
	 * @param flowControl supported flow control.
	 * 
	 * @return An XBee object connected through the specified serial port and with the specified serial port parameters.
	 * 
	 * @throws XBeeException If there is a XBee error in the operation.
	 * 
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	public static XBeeDevice getXBeeDevice(String port, int[] baudrate, int[] dataBits, int[] parity, int[] stopBits, int[] flowControl) throws XBeeException {
		XBeeDevice xbeeDevice = null;
		try {
			// The stack trace is printed and the same exception is rethrown unchanged.
			xbeeDevice = searchDevice(port, baudrate, dataBits, parity, stopBits, flowControl);
		}catch (XBeeException xbeeEx) {
			xbeeEx.printStackTrace();
			throw xbeeEx;
		}
		
		return determineXBeeDeviceType(xbeeDevice);
	}
	
	/**
	 * Returns an XBee device object depending on the protocol of the detected XBee connected
	 * to the local XBee device located in the port specified.
	 * 
	 * @param xbeeInterface The serial interface instance for the local XBee device.
	 * 
	 * @return A XBee device.
	 * 
	 * @throws XBeeException If there is a XBee error in the operation.
	 * 
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	public static XBeeDevice getXBeeDevice(XBeeInterface xbeeInterface) throws XBeeException {
		// The cast fails with ClassCastException unless the interface is an
		// AbstractXBeeSerialPort.
		AbstractXBeeSerialPort serialPort = (AbstractXBeeSerialPort)xbeeInterface;
		// Only this port's current parameters are tried, so the search opens at most one
		// configuration.
		return getXBeeDevice(serialPort.getPort(), serialPort.getPortParameters());
	}

	/**
	 * Returns the XBee device local interface object depending on the protocol
	 * of the XBee device passed by parameter.
	 * 
	 * @param xbeeDevice A generic XBee device to determine its kind of local interface.
	 * 
	 * @return A XBee device.
	 * 
	 * @throws XBeeException If there is a XBee error in the operation.
	 * 
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	public static XBeeDevice determineXBeeDeviceType(XBeeDevice xbeeDevice) throws XBeeException {
		
		// A null input, such as a cancelled or unsuccessful search, is passed straight back as
		// null.
		if (xbeeDevice == null) {
			return null;
		}
		
		// Each known protocol gets its own subclass built from the generic device. XLR and XLR_DM
		// share one class. Any other protocol returns the generic device unchanged.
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
		case XLR_DM:
			return new XlrDevice(xbeeDevice);
		case SX:
			return new SXDevice(xbeeDevice);
		case XLR_MODULE:
			return new XlrModuleDevice(xbeeDevice);
		case CELLULAR:
			return new CellularDevice(xbeeDevice);
		case THREAD:
			return new ThreadDevice(xbeeDevice);
		case BLUETOOTH:
			return new BluetoothDevice(xbeeDevice);
		case LORA:
			return new LoRaDevice(xbeeDevice);
		case WISUN:
			return new WiSunDevice(xbeeDevice);
		default:
			return xbeeDevice;	
		}
	}
	
	/**
	 * Determinates the XBee device local interface object depending on the protocol
	 * of the XBee device passed by parameter.
	 * 
	 * @param port The serial interface instance for the local XBee device.
	 * @param xbeeSerialPortParameter The connection parameters of the XBee to search.
	 * 
	 * @return XBeeDevice A XBee device.
	 * 
	 * @throws XBeeException If there is a XBee error in the operation.
	 * 
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	private static XBeeDevice searchDevice(String port, XBeeSerialPortParameters xbeeSerialPortParameter) throws XBeeException {
		// Each single parameter is wrapped in a one-element array, so the combination search makes
		// exactly one attempt.
		int[] baudrate = new int[] {xbeeSerialPortParameter.baudrate}; 
		int[] dataBits = new int[] {xbeeSerialPortParameter.dataBits};
		int[] parity   = new int[] {xbeeSerialPortParameter.parity};
		int[] stopBits = new int[] {xbeeSerialPortParameter.stopBits};
		int[] flowControl = new int[] {xbeeSerialPortParameter.flowControl};
		return searchDevice(port, baudrate, dataBits, parity, stopBits, flowControl);
	}
	
	/**
	 * Determinates the XBee device local interface object depending on the protocol
	 * of the XBee device passed by parameter.
	 * 
	 * @param port The serial interface instance for the local XBee device.
	 * @param baudrateList supported baud rates.
	 * @param dataBitsList supported data bits.
	 * @param stopBitList supported stop bits.
	 * @param parityList supported parity.
	 * @param flowControlList supported flow control.
	 * 
	 * @return A XBee device.
	 * 
	 * @throws XBeeException If there is a XBee error in the operation.
	 * 
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	private static XBeeDevice searchDevice(String port, int[] baudrateList, int[] dataBitsList, int[] parityList, int[] stopBitList, int[] flowControlList) throws XBeeException {
		// Reset on every search so that a cancel from an earlier search does not stop this one.
		// cancelSearchProcess can set it again while the loops run.
		searchCanceled = false;
		
		// Launch detection for all possible serial connection parameter combinations.
		for (int i = 0; i < flowControlList.length; i++) {
			for (int k = 0; k < stopBitList.length; k++) {
				for (int j = 0; j < dataBitsList.length; j++) {
					for (int l = 0; l < parityList.length; l++) {
						// Baud rate is the innermost loop, so every baud rate is tried before the
						// next parity, data bits, stop bits or flow control value. With 3 baud
						// rates and one value for each other list, at most 3 ports are opened. If
						// any list is empty, nothing is tried and the method returns null.
						for (int m = 0; m < baudrateList.length; m++) {
							// Cancellation is checked before each attempt, so a cancel takes
							// effect before the next port is opened.
							if (searchCanceled) {
								return null;
							}
							
							// Create the current parameters structure.
							XBeeSerialPortParameters testParameters = new XBeeSerialPortParameters(
									baudrateList[m], dataBitsList[j], stopBitList[k], parityList[l], flowControlList[i]);
							
							XBeeDevice xbeeDevice = null;
							try {
								// Open the communication interface to test the parameters.
								XBee.debugPrint("Testing " + getPortInterface(port, testParameters));
								// The first combination that opens without an exception is taken
								// as the match. Later combinations are never tried.
								xbeeDevice = openTestConfig(port, testParameters);
							} catch (XBeeException iEx) {
								/*
								 * If the exception has error code 6 or reports that
								 * the parameters are invalid, test next ones.
								 */
								if (iEx.getErrorCode() == 6 ||
									iEx.getMessage().contains("Invalid Parameter") ||
									iEx.getMessage().contains("Configure failed"))
									continue;
								
								iEx.printStackTrace();
								// The exception is rebuilt with the same code and message before
								// it leaves the search.
								throw new XBeeException(iEx.getErrorCode(), iEx.getMessage());
							}
							catch (Exception ex) {
								ex.printStackTrace();
								// Exceptions that are not XBeeException are wrapped with error
								// code 99, so callers only ever receive XBeeException.
								throw new XBeeException(99, ex.getMessage());
							} finally {
								// This also runs on the continue and throw paths above. Every
								// attempt closes its port before the next combination is opened on
								// the same port.
								if (xbeeDevice != null && xbeeDevice.isConnected()) {
									// Close the port to test the next parameters.
									xbeeDevice.disconnect();
									// Waits in 100 ms steps until the port reports it is closed.
									// If it never closes, this loop does not end, and interrupts
									// are swallowed.
									while (xbeeDevice.isConnected())
										try {
											Thread.sleep(100);
										} catch (InterruptedException ignoreInterrupt) {}
								}
								XBee.debugPrint("*** PORT " + port + " CLOSED ***");
							}
							// Checked again after the close, so a cancel that arrives while the
							// port is open still returns null instead of the found device.
							if (searchCanceled) {
								return null;
							}
							
							// The device returned here has already been disconnected by the
							// finally block. Callers get its detected settings, not an open
							// connection.
							XBee.debugPrint(xbeeDevice.toString());
							
							// If we reach this point, the device has been found. 
							return xbeeDevice;
						}
					}
				}	
			}
		}
		return null;
	}
	
	/**
	 * Cancels the XBee search process.
	 */
	public static void cancelSearchProcess() {
		searchCanceled = true;
	}
	
	/**
	 * Creates an XBee with the configuration passed as parameter and returns it.
	 * 
	 * @param port Name of the serial port where the XBee is connected.
	 * @param parameters The connection parameters of the XBee to search.
	 * 
	 * @return The XBee local instance.
	 * 
	 * @throws XBeeException If there is a XBee error in the operation.
	 * 
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	private static XBeeDevice openTestConfig(String port, XBeeSerialPortParameters parameters) throws XBeeException {
		XBeeDevice xbeeDevice = new XBeeDevice(port, parameters);
		
		// Wait a moment if the device is in AT mode.
		XBeeMode mode = xbeeDevice.getMode();
		// In AT mode the device gets a short 100 ms pause before it is used. An interrupt during
		// the pause is ignored.
		if (mode == XBeeMode.AT) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ignoreInterrupt) {}
		}
		
		return xbeeDevice;
	}
	
	/**
	 * Sets the default serial port interface used to connect the connected XBee to the system.
	 * 
	 * @param iface The default serial port interface.
	 * 
	 * @see com.pelviza.xbee.models.SerialPortInterface
	 */
	public static void setDefaultInterface(SerialPortInterface iface) {
		defaultInterface = iface;
	}
	
	/**
	 * Returns the default serial port interface.
	 * 
	 * @return The default serial port interface.
	 * 
	 * @see #setDefaultInterface(SerialPortInterface) setDefaultInterface
	 * @see com.pelviza.xbee.models.SerialPortInterface
	 */
	public static SerialPortInterface getDefaultInterface() {
		return defaultInterface;
	}
	
	/**
	 * Sets if debugging is enabled
	 * 
	 * @param debugEnabled
	 *            boolean indicating if debugging is enabled
	 */
	public static void setDebugging(boolean debugEnabled) {
		debugging = debugEnabled;
	}

	/**
	 * Gets if debugging enabled
	 * 
	 * @return boolean is debugging enabled
	 */
	public static boolean isDebugging() {
		return debugging;
	}

	/**
	 * Prints a message to System.out if debugging is enabled
	 * 
	 * @param message
	 *            Message to print
	 */
	public static void debugPrint(String message) {
		if (isDebugging())
			System.out.println(message);
	}

	/**
	 * Returns if discoverRole command should be automatically executed when
	 * {@code open} method is called for a ZigBee device.
	 * 
	 * @return {@code true} if discoverRole command should be automatically executed
	 */
	public static boolean isRoleDiscoverable() {
		return roleDiscoverable;
	}

	/**
	 * Enables/disables the automatic discoverRole command execution when
	 * {@code open} method is called for a ZigBee device.
	 */
	public static void setRoleDiscoverable(boolean roleDiscoverable) {
		XBee.roleDiscoverable = roleDiscoverable;
	}
	
	/**
	 * Retrieves the list of serial ports available in the system.
	 * 
	 * @return Serial ports list.
	 */
	public static String[] listSerialPorts() {
		String[] portList = new String[0];
		// The port list comes from the backend chosen by setDefaultInterface. JSSC is the fallback
		// for any value not listed.
		switch (getDefaultInterface()) {
		case PUREJAVA:
			portList = XBeePureJavaSerialPort.listSerialPorts();
			break;
			
		case RXTX:
			portList = XBeeRxTxSerialPort.listSerialPorts();
			break;
			
		case SERIALIO:
			portList = XBeeSerialIOSerialPort.listSerialPorts();
			break;

		case RXTX_ANDROID:
			portList = XBeeRxTxAndroidSerialPort.listSerialPorts();
			break;

		case JAVAFTD2XX:
			portList = XBeeJavaFTD2XXSerialPort.listSerialPorts();
			break;
			
		default:
			portList = XBeeJSSCSerialPort.listSerialPorts();
			break;
		}
		
		return portList;
	}
	
	/**
	 * Retrieves the list of serial ports with its information available in the system.
	 * 
	 * @return PortInfo structure for each available serial ports.
	 * 
	 * @see PortInfo
	 */
	public static ArrayList<PortInfo> listSerialPortsInfo() {
		ArrayList<PortInfo> portList = new ArrayList<PortInfo>();
		// Uses the same backend choice as listSerialPorts. The empty list above is always
		// replaced.
		switch (getDefaultInterface()) {
		case PUREJAVA:
			portList = XBeePureJavaSerialPort.listSerialPortsInfo();
			break;
			
		case RXTX:
			portList = XBeeRxTxSerialPort.listSerialPortsInfo();
			break;
			
		case SERIALIO:
			portList = XBeeSerialIOSerialPort.listSerialPortsInfo();
			break;

		case RXTX_ANDROID:
			portList = XBeeRxTxAndroidSerialPort.listSerialPortsInfo();
			break;

		case JAVAFTD2XX:
			portList = XBeeJavaFTD2XXSerialPort.listSerialPortsInfo();
			break;

		default:
			portList = XBeeJSSCSerialPort.listSerialPortsInfo();
			break;
		}
		
		return portList;
	}
	
	/**
	 * Retrieves the correct port interface instance based on 
	 * the default interface set with the parameters specified.
	 * 
	 * @param port The port to create the interface for.
	 * @param baudRate Baud rate to initialize the interface with.
	 * 
	 * @return The new instance of the port interface.
	 * 
	 * @see com.pelviza.xbee.models.SerialPortInterface
	 */
	public static XBeeInterface getPortInterface(String port, int baudRate) {
		XBeeInterface xbeeInterface = null;
		
		// The interface is created but not opened. Callers such as the search only use it for its
		// text form.
		switch (getDefaultInterface()) {
		case PUREJAVA:
			xbeeInterface = new XBeePureJavaSerialPort(port, baudRate);
			break;
			
		case RXTX:
			xbeeInterface = new XBeeRxTxSerialPort(port, baudRate);
			break;
			
		case SERIALIO:
			xbeeInterface = new XBeeSerialIOSerialPort(port, baudRate);
			break;

		case RXTX_ANDROID:
			xbeeInterface = new XBeeRxTxAndroidSerialPort(port, baudRate);
			break;

		case JAVAFTD2XX:
			xbeeInterface = new XBeeJavaFTD2XXSerialPort(port, baudRate);
			break;

		default:
			xbeeInterface = new XBeeJSSCSerialPort(port, baudRate);
			break;
		}
		
		return xbeeInterface;
	}
	
	/**
	 * Retrieves the correct port interface instance based on 
	 * the default interface set with the parameters specified.
	 * 
	 * @param port The port to create the interface for.
	 * @param parameters The parameters to initialize the interface with.
	 * 
	 * @return The new instance of the port interface. 
	 * 
	 * @see com.pelviza.xbee.models.SerialPortInterface
	 */
	public static XBeeInterface getPortInterface(String port, XBeeSerialPortParameters parameters) {
		XBeeInterface xbeeInterface = null;
		
		switch (getDefaultInterface()) {
		case PUREJAVA:
			xbeeInterface = new XBeePureJavaSerialPort(port, parameters);
			break;
			
		case RXTX:
			xbeeInterface = new XBeeRxTxSerialPort(port, parameters);
			break;
			
		case SERIALIO:
			xbeeInterface = new XBeeSerialIOSerialPort(port, parameters);
			break;

		case RXTX_ANDROID:
			xbeeInterface = new XBeeRxTxAndroidSerialPort(port, parameters);
			break;

		case JAVAFTD2XX:
			xbeeInterface = new XBeeJavaFTD2XXSerialPort(port, parameters);
			break;

		default:
			xbeeInterface = new XBeeJSSCSerialPort(port, parameters);
			break;
		}
		
		return xbeeInterface;
	}
	
	/**
	 * Sets the guard time for the command mode.
	 * Guard time is the idle time in milliseconds before and after
	 * sending the command mode character when the device is in command mode.
	 * Modules in command mode will send out any data received during this guard times,
	 * so if you wish to send commands immediately after entering command mode (or immediately 
	 * before exiting command mode, these guard times are what make this possible.
	 * 
	 * @param guardTime the guardTime to set
	 */
	public static void setGuardTime(int guardTime) {
		// Zero and negative values are rejected, and the previous guard time is kept.
		if (guardTime <= 0)
			throw new InvalidParameterException(ERROR_GUARD_TIME);
		
		XBee.guardTime = guardTime;
	}
	
	/**
	 * Returns the guard time for the command mode.
	 * This time represents the idle time in milliseconds before and after
	 * sending the command mode character when the device is in command mode.
	 * 
	 * @return the guardTime
	 */
	public static int getGuardTime() {
		return guardTime;
	}
	
	/**
	 * Sets the command mode character.
	 * This is the character used to enter the device in command mode sending
	 * 3 times this character between the configurable guard times. You can set it
	 * to some common characters like $, #, %, etc...
	 * 
	 * @param commandModeChar character used to enter the device in command mode.
	 * @throws InvalidParameterException if the supplied command mode character is null 
	 *                                   or not a 8-bit unsigned integer (between 0 and 255).
	 */
	public static void setCommandModeChar(String commandModeChar) {
		// The character is stored as hexadecimal text. For example "24" parses to 36 and is
		// accepted, "100" parses to 256 and is rejected, and non-hex text is rejected.
		if (commandModeChar == null || commandModeChar.length() == 0)
			throw new InvalidParameterException(ERROR_COMMAND_CHAR);
		else {
			try {
				int charValue = Integer.parseInt(commandModeChar, 16);
				// parseInt accepts a leading minus sign, so negative values are possible and must
				// be checked here.
				if (charValue < 0 || charValue > 255)
					throw new InvalidParameterException(ERROR_COMMAND_CHAR);
			} catch (NumberFormatException e) {
				throw new InvalidParameterException(ERROR_COMMAND_CHAR);
			}
		}
		// The original text is stored as given, not a normalized form, so "0a" and "0A" are kept
		// differently.
		XBee.commandModeChar = commandModeChar;
	}

	/**
	 * Returns the character used to enter the device in command mode.
	 * 
	 * @return Command mode character.
	 */
	public static String getCommandModeChar() {
		return commandModeChar;
	}
	
	/**
	 * Retrieves the XBee connections manager singleton instance.
	 * 
	 * @return The connections manager instance. 
	 * 
	 * @see com.pelviza.xbee.XBeeConnectionsManager
	 */
	public static XBeeConnectionsManager getXBeeConnectionsManager() {
		// The manager is created lazily on first use. This check has no synchronization, so two
		// threads calling it at the same time could each create one.
		if (xbeeConnectionsManager == null)
			xbeeConnectionsManager = new XBeeConnectionsManager();
		
		return xbeeConnectionsManager;
	}
	
	/**
	 * This class provides information about serial ports.
	 */
	public static class PortInfo {
		// Variables
		private String portName;
		private String portDescription;
		
		/**
		 * Class constructor.
		 */
		public PortInfo(String portName) {
			this(portName, null);
		}
		
		/**
		 * Class constructor.
		 */
		public PortInfo(String portName, String portDescription) {
			this.portName = portName;
			this.portDescription = portDescription;
		}

		/**
		 * Gets the port name.
		 *
		 * @return Port name.
		 */
		public String getPortName() {
			return portName;
		}

		/**
		 * Gets the port description.
		 *
		 * @return Port description if available. {@code Null} otherwise.
		 */
		public String getPortDescription() {
			return portDescription;
		}
		
		/**
		 * Sets the port description.
		 * 
		 * @param portDescription  The port description.
		 * 
		 */
		public void setPortDescription(String portDescription) {
			this.portDescription = portDescription;
		}
		
		@Override
		public String toString() {
			// The description is added after " - " only when it is non-null. Otherwise just the
			// port name is printed.
			return (portName + (portDescription != null ? " - " + portDescription : ""));
		}
	}
}
