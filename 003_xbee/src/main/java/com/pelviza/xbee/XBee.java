package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.models.SerialPortInterface;
import com.pelviza.xbee.models.XBeeMode;
import com.pelviza.xbee.models.XBeeProtocol;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * This class allows to detect an XBee device automatically given a port.
 */
public class XBee {
	
	private static final String DEFAULT_COMMAND_MODE_CHAR = "2B";
	
	private static int DEFAULT_GUARD_TIME = 1000;
	
	private static boolean searchCanceled = false;
	
	private static boolean debugging = false;
	
	private static int guardTime = DEFAULT_GUARD_TIME; 
	
	private static String commandModeChar = DEFAULT_COMMAND_MODE_CHAR;
	
	private static SerialPortInterface defaultInterface = SerialPortInterface.JSSC;
	
	private static boolean roleDiscoverable = true;
	
	private static final String ERROR_GUARD_TIME = "Guard time must be greater than 0.";
	
	private static final String ERROR_COMMAND_CHAR = "Invalid command mode character.";
	
	private static XBeeConnectionsManager xbeeConnectionsManager;
	
	/**
	 * Returns a local XBee device with the correct type and set role according to {@code XBee#isRoleDiscoverable()}.
	 * <br><br>
	 * This method will initialize a new {@code XBeeDevice} based on the given serial port parameters, test the 
	 * connection for a correct response and return an {@code XBeeDevice} instance of the appropriate type.
	 * 
	 * @return The local XBee device with the correct type.
	 * 
	 * @throws XBeeException if the connection failed to open or if there were errors trying to initialize the device.
	 *
	 * @see #isRoleDiscoverable()
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	public static XBeeDevice getXBeeDevice(String port, XBeeSerialPortParameters xbeeSerialPortParameter) 
			throws XBeeException{
		
		// The probe returns a plain XBeeDevice (or null when nothing answered); it is then wrapped
		// in the subclass matching its reported protocol.
		XBeeDevice xbeDevice = searchDevice(port, xbeeSerialPortParameter);
		return determineXBeeDeviceType(xbeDevice);
	}
	
	/**
	 * Returns a local XBee device with the correct type and set role according to {@code XBee#isRoleDiscoverable()}.
	 * <br><br>
	 * This method will initialize a new {@code XBeeDevice} based on the given serial port parameters, test the 
	 * connection for a correct response and return an {@code XBeeDevice} instance of the appropriate type.
	 * 
	 * @see com.pelviza.xbee.XBeeDevice
	 * @return The local XBee device with the correct type.
	 * 
	 * @throws XBeeException if the connection failed to open or if there were errors trying to initialize the device.
	 *  
	 * @see #isRoleDiscoverable()
	 */
	public static XBeeDevice getXBeeDevice(String port, int[] baudRates, int[] dataBits, int[] parity, 
			int[] stopBits, int[] flowControl) throws XBeeException {
		// Stays null if the search was cancelled or no combination answered, and
		// determineXBeeDeviceType then passes that null straight through.
		XBeeDevice xbeDevice = null;
		try {
			xbeDevice = searchDevice(port, baudRates, dataBits, parity, stopBits, flowControl);
		} catch (XBeeException e) {
			e.printStackTrace();
			// The trace is printed here as well as inside searchDevice, so a single failure can
			// appear twice in the console before the caller sees it.
			throw e;
		}
		return determineXBeeDeviceType(xbeDevice);
	}
	
	/**
	 * Returns a local XBee device with the correct type and set role according to {@code XBee#isRoleDiscoverable()}.
	 * <br><br>
	 * This method will initialize a new {@code XBeeDevice} based on the given {@code XBeeInterface}, test the 
	 * connection for a correct response and return an {@code XBeeDevice} instance of the appropriate type.
	 * 
	 * @return The local XBee device with the correct type.
	 * 
	 * @throws XBeeException if the connection failed to open or if there were errors trying to initialize the device.
	 * 
	 * @see #isRoleDiscoverable()
	 * @see com.pelviza.xbee.XBeeDevice
	 * @see com.pelviza.xbee.XBeeInterface
	 */
	public static XBeeDevice getXBeeDevice(XBeeInterface xbeeInterface) throws XBeeException {
		// Only serial interfaces are accepted: any other XBeeInterface implementation fails this
		// cast with ClassCastException, not XBeeException.
		AbstractXBeeSerialPort serialPort = (AbstractXBeeSerialPort)xbeeInterface;
		return getXBeeDevice(serialPort.getPort(), serialPort.getPortParameters());
	}
	
	/**
	 * Returns a local XBee device with the correct type and set role according to {@code XBee#isRoleDiscoverable()}. 
	 * <br><br>
	 * This method will use the given {@code XBeeDevice} previously initialized and test the connection for a 
	 * correct response and return an {@code XBeeDevice} instance of the correct type.
	 * 
	 * @return The local XBee device with the correct type.
	 * 
	 * @throws XBeeException if the connection failed to open or if there were errors trying to initialize the device.
	 * 
	 * @see #isRoleDiscoverable()
	 * @see com.pelviza.xbee.XBeeDevice
	 * @see com.pelviza.xbee.XBeeInterface
	 */
	public static XBeeDevice determineXBeeDeviceType(XBeeDevice xbeeDevice) throws XBeeException {
		// Return null if the xbeeDevice is null.
		if (xbeeDevice == null) 
			return null;
		
		// Determine the type of the xbeeDevice.
		switch (xbeeDevice.getXBeeProtocol()) {
		// Each case builds a new wrapper around the probed device, so the caller gets a different
		// instance from the one searchDevice returned.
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
		// XLR and XLR_DM share one wrapper class.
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
		default:
			// Other devices are not supported.
			return xbeeDevice;
		}
	}
	
	/**
	 * Searches for an XBee device automatically given the specific port parameters.
	 * <p>
	 * The search process is stopped either when a device is found or all combinations of parameters
	 * have been tested.
	 * </p>
	 * <p>
	 * If a device has been found, it will be returned when the process ends
	 * </p>
	 * <p>
	 * This search process can take some time depending on the user parameters, as
	 * it is intended to look for the appropriate operating parameters in used devices.
	 * </p>
	 * 
	 * @param port Name of the serial port
	 * @param xbeeSerialPortParameter Parameters of the serial port
	 * 
	 * @return The detected device, null if none was found
	 * 
	 * @throws XBeeException if there is any XBee related exception or an unexpected error happens
	 */
	private static XBeeDevice searchDevice(String port, 
			XBeeSerialPortParameters xbeeSerialPortParameter) 
			throws XBeeException {
		// A single parameter set becomes five one-element arrays, so the combination search below
		// runs exactly one probe.
		int[] baudRates = {xbeeSerialPortParameter.baudrate};
		int[] dataBits = {xbeeSerialPortParameter.dataBits};
		int[] parities = {xbeeSerialPortParameter.parity};
		int[] stopBits = {xbeeSerialPortParameter.stopBits};
		int[] flowControl = {xbeeSerialPortParameter.flowControl};
		return searchDevice(port, baudRates, dataBits, parities, stopBits, flowControl);
	}

	/**
	 * Searches for an XBee device automatically given the specific port parameters.
	 * <p>
	 * The search process is stopped either when a device is found or all combinations of parameters
	 * have been tested.
	 * </p>
	 * <p>
	 * If a device has been found, it will be returned when the process ends
	 * </p>
	 * <p>
	 * This search process can take some time depending on the user parameters, as
	 * it is intended to look for the appropriate operating parameters in used devices.
	 * </p>
	 * 
	 * @param port Name of the serial port
	 * @param baudRates Array containing all the possible baud rates to try
	 * @param dataBits Array containing all the possible data bits to try
	 * @param parities Array containing all the possible parities to try
	 * @param stopBits Array containing all the possible stop bits to try
	 * @param flowControl Array containing all the possible flow controls to try
	 * 
	 * @return The detected device, null if none was found
	 * 
	 * @throws XBeeException if there is any XBee related exception or an unexpected error happens
	 */
	private static XBeeDevice searchDevice(String port, int[] baudRates, int[] dataBits, int[] parities, 
			int[] stopBits, int[] flowControl) 
					throws XBeeException {
		
		// Reset the cancel flag.
		searchCanceled = false;
		
		// Test all possible parameter combinations.
		for (int i = 0; i < flowControl.length; i++) {
			// Nesting order fixes the trial order: baud rate changes fastest and flow control
			// slowest. For 3 baud rates and 2 parities the first six probes are parity 0 at each
			// rate, then parity 1 at each rate. An empty array at any level means no probe runs
			// and null is returned.
			for (int k = 0; k < stopBits.length; k++) {
				for (int j = 0; j < dataBits.length; j++) {
					for (int l = 0; l < parities.length; l++) {						
						for (int m = 0; m < baudRates.length; m++) {
							// Return null if the searching was canceled.
							if (searchCanceled)
								return null;
							
							// The argument order here is baud, data bits, stop bits, parity, flow
							// control, which is not the order of this method's own parameters.
							XBeeSerialPortParameters parameters = new XBeeSerialPortParameters(baudRates[m], 
									dataBits[j], stopBits[k], parities[l], flowControl[i]);
							
							XBeeDevice xbeDevice = null;
							try {
								// Test the current configuration for device presence.
								debugPrint("Testing " + getPortInterface(port, parameters));
								// Any probe that returns without throwing counts as a found
								// device; the code after the finally block returns it
								// unconditionally, whatever mode was read.
								xbeDevice = openTestConfig(port, parameters);
							}
							catch (XBeeException e) {
								// If this exception has been thrown, means that the serial port exists but there is 
								// a problem with the port parameters. Ignore and continue with the next iteration.
								if (e.getErrorCode() == 6 
										|| e.getMessage().contains("Invalid Parameter")
										|| e.getMessage().contains("Configure failed"))
									continue;
								// Any other XBeeException ends the whole search instead of moving
								// on to the next combination, and is rethrown as a new exception
								// with the same code and message.
								e.printStackTrace();
								throw new XBeeException(e.getErrorCode(), e.getMessage());
							} catch (Exception e) {
								e.printStackTrace();
								// Non-XBee failures, runtime exceptions included, are reported
								// with error code 99 and only the original message kept.
								throw new XBeeException(99, e.getMessage());
							} finally {
								// The probe port is always closed before returning, even when a
								// device was found, so the caller receives the device disconnected
								// and must connect it again.
								if (xbeDevice != null) {
									if (xbeDevice.isConnected()) {
										// Disconnecting may be asynchronous; the next combination
										// cannot reopen the same port until it is actually
										// released.
										xbeDevice.disconnect();
										
										// Wait in 100ms steps until the serial port is released.
										while (xbeDevice.isConnected()) {
											try {
												// This wait has no limit: if isConnected never turns
												// false, the search blocks here. Interruptions are
												// swallowed, so the loop keeps polling.
												Thread.sleep(100);
											} catch (InterruptedException e) { }
										}
									}
								}
								// Printed after every probe, including ones that never opened the
								// port.
								debugPrint("*** PORT " + port + " CLOSED ***");
							}

							// Return null if the searching was canceled.
							if (searchCanceled)
								return null;
							
							// Return the device.
							debugPrint(xbeDevice.toString());
							// Returns on the first combination that answers; later combinations
							// are never tried.
							return xbeDevice;
						}
					}
				}	
			}
		}
		
		 // No device was found.
		return null;
	}
	
	/**
	 * Cancels the automatic XBee discovery process in case it is 
	 * currently looking for it.
	 */
	public static void cancelSearchProcess() {
		// Only a flag is set. A probe already running finishes first, and the flag is read again
		// before its result is returned. The flag is a plain static field with no volatile or
		// locking, so another thread is not guaranteed to see the change promptly.
		searchCanceled = true;
	}
	
	/**
	 * Creates an XBee device on the given port with the given parameters and 
	 * reads its operating mode.
	 * 
	 * @param port Name of the port to test
	 * @param parameters Port parameters of the XBee device
	 * 
	 * @return The created XBee device
	 */
	private static XBeeDevice openTestConfig(String port, 
			XBeeSerialPortParameters parameters) 
					throws XBeeException {
		
		// getMode opens the serial port, so the caller is responsible for closing it again.
		XBeeDevice xbeeDevice = new XBeeDevice(port, parameters);
		// Open the serial port and determine the mode
		XBeeMode mode = xbeeDevice.getMode();
		
		// If the mode is AT, leave some time to receive pending messages.
		if (mode == XBeeMode.AT) {
			try {
				// An interrupt during this pause is swallowed and the device is still returned.
				Thread.sleep(100);
			} catch (InterruptedException e) { }
		}
		
		return xbeeDevice;
	}
	
	/**
	 * Sets the default interface for serial port implementation. Default value is JSSC.
	 * 
	 * @param defaultInterface Default interface
	 * 
	 * @see com.pelviza.xbee.models.SerialPortInterface
	 * @see com.pelviza.xbee.AbstractXBeeSerialPort
	 */
	public static void setDefaultInterface(SerialPortInterface defaultInterface) {
		XBee.defaultInterface = defaultInterface;
	}
	
	/**
	 * @return The current serial port implementation. JSSC by default.
	 * 
	 * @see com.pelviza.xbee.models.SerialPortInterface
	 * @see com.pelviza.xbee.AbstractXBeeSerialPort
	 */
	public static SerialPortInterface getDefaultInterface() {
		return XBee.defaultInterface;
	}
	
	/**
	 * Sets whether the library has to print debug messages into the console or not.
	 * 
	 * @param debugging {@code true} to print debug messages, {@code false} otherwise.
	 */
	public static void setDebugging(boolean debugging) {
		XBee.debugging = debugging;
	}
	
	/**
	 * Indicates whether the library is printing or not debug messages into the console.
	 * 
	 * @return {@code true} if the library is printing debug messages, {@code false} otherwise.
	 */
	public static boolean isDebugging() {
		return debugging;
	}
	
	/**
	 * Prints the provided message into the console.
	 * 
	 * @param message The message to print.
	 * 
	 * @see #isDebugging()
	 */
	public static void debugPrint(String message) {
		if (isDebugging())
			System.out.println(message);
	}
	
	/**
	 * Indicates whether the {@code XBeeDevice} role uses discover mechanism to be instantiated.
	 * 
	 * @return {@code true} if {@code XBeeDevice} role is discoverable, {@code false} otherwise.
	 * 
	 * @see #setRoleDiscoverable(boolean)
	 */
	public static boolean isRoleDiscoverable() {
		return roleDiscoverable;
	}
	
	/**
	 * Sets whether the {@code XBeeDevice} role uses discover mechanism to be instantiated.
	 * 
	 * @param roleDiscoverable {@code true} to discover the {@code XBeeDevice} role, {@code false} otherwise.
	 * 
	 * @see #isRoleDiscoverable()
	 */
	public static void setRoleDiscoverable(boolean roleDiscoverable) {
		XBee.roleDiscoverable = roleDiscoverable;
	}
	
	/**
	 * Returns an array containing the available serial ports of the computer.
	 * 
	 * @return Array with available serial ports.
	 * 
	 * @see com.pelviza.xbee.models.SerialPortInterface
	 * @see com.pelviza.xbee.AbstractXBeeSerialPort
	 */
	public static String[] listSerialPorts() {
		String[] ports = new String[0];
		switch (XBee.getDefaultInterface()) {
			case PUREJAVA:
				ports = XBeePureJavaSerialPort.listSerialPorts();
				break;
			case RXTX:
				ports = XBeeRxTxSerialPort.listSerialPorts();
				break;
			case SERIALIO:
				ports = XBeeSerialIOSerialPort.listSerialPorts();
				break;
			case RXTX_ANDROID:
				ports = XBeeRxTxAndroidSerialPort.listSerialPorts();
				break;
			case JAVAFTD2XX:
				ports = XBeeJavaFTD2XXSerialPort.listSerialPorts();
				break;
			default:
				// JSSC, the default, is also the fallback for any value without its own case.
				ports = XBeeJSSCSerialPort.listSerialPorts();
		}
		return ports;
	}
	
	/**
	 * Returns an array containing the available serial ports of the computer with the correspondent 
	 * information about these ports.
	 * 
	 * @return Array with available serial ports information.
	 * 
	 * @see com.pelviza.xbee.models.SerialPortInterface
	 * @see com.pelviza.xbee.AbstractXBeeSerialPort
	 */
	public static ArrayList<PortInfo> listSerialPortsInfo() {
		ArrayList<PortInfo> ports = new ArrayList<>();
		switch (XBee.getDefaultInterface()) {
			case PUREJAVA:
				ports = XBeePureJavaSerialPort.listSerialPortsInfo();
				break;
			case RXTX:
				ports = XBeeRxTxSerialPort.listSerialPortsInfo();
				break;
			case SERIALIO:
				ports = XBeeSerialIOSerialPort.listSerialPortsInfo();
				break;
			case RXTX_ANDROID:
				ports = XBeeRxTxAndroidSerialPort.listSerialPortsInfo();
				break;
			case JAVAFTD2XX:
				ports = XBeeJavaFTD2XXSerialPort.listSerialPortsInfo();
				break;
			default:
				ports = XBeeJSSCSerialPort.listSerialPortsInfo();
		}
		return ports;
	}
	
	/**
	 * Returns an object that corresponds to the real interface depending on the default serial port 
	 * implementation ({@code SerialPortInterface}) previously set or JSSC implementation if 
	 * none was configured.
	 * 
	 * @param port Name of the port.
	 * @param baudRate Baud rate of the port.
	 * 
	 * @return XBeeInterface object corresponding to the default port implementation.
	 * 
	 * @see com.pelviza.xbee.models.SerialPortInterface
	 * @see com.pelviza.xbee.XBeeInterface
	 */
	public static XBeeInterface getPortInterface(String port, int baudRate) {
		XBeeInterface xbeeInterface;
		switch (XBee.getDefaultInterface()) {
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
		}
		return xbeeInterface;
	}
	
	/**
	 * Returns an object that corresponds to the real interface depending on the default serial port 
	 * implementation ({@code SerialPortInterface}) previously set or JSSC implementation if 
	 * none was configured.
	 * 
	 * @param port Name of the port.
	 * @param parameters Parameters of the port.
	 * 
	 * @return XBeeInterface object corresponding to the default port implementation.
	 * 
	 * @see com.pelviza.xbee.models.SerialPortInterface
	 * @see com.pelviza.xbee.XBeeInterface
	 */
	public static XBeeInterface getPortInterface(String port, XBeeSerialPortParameters parameters) {
		XBeeInterface xbeeInterface;
		switch (XBee.getDefaultInterface()) {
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
		}
		return xbeeInterface;
	}
	
	/**
	 * Returns the guard time that will be used by the library.
	 * 
	 * @return The guard time that will be used by the library.
	 *        
	 * @see #setGuardTime(int)
	 */
	public static int getGuardTime() {
		return guardTime;
	}

	/**
	 * Sets the guard time that will be used by the library.
	 * 
	 * @param guardTime The guard time that will be used by the library.
	 * 
	 * @throws InvalidParameterException if {@code guardTime <= 0}.
	 *
	 * @see #getGuardTime()
	 */
	public static void setGuardTime(int guardTime) {
		// Zero is rejected as well as negative values; there is no upper bound.
		if (guardTime <= 0)
			throw new InvalidParameterException(ERROR_GUARD_TIME);
		XBee.guardTime = guardTime;
	}
	
	/**
	 * Returns the command mode character that will be used by the library.
	 * 
	 * @return The command mode character that will be used by the library.
	 *        
	 * @see #setCommandModeChar(String)
	 */
	public static String getCommandModeChar() {
		return commandModeChar;
	}

	/**
	 * Sets the command mode character that will be used by the library.
	 * 
	 * @param commandModeChar The command mode character that will be used by the library 
	 *                        in the format [0x00 - 0xFF].
	 * 
	 * @throws InvalidParameterException if {@code commandModeChar} is {@code < 0x00 or > 0xFF}.
	 *
	 * @see #getCommandModeChar()
	 */
	public static void setCommandModeChar(String commandModeChar) {
		if (commandModeChar == null || commandModeChar.length() == 0)
			throw new InvalidParameterException(ERROR_COMMAND_CHAR);
		
		try {
			// The value is parsed as hexadecimal, so "2B" and "2b" pass. A leading sign is also
			// accepted by parseInt, so "+2B" passes; "-1" parses but fails the range check. The
			// original string is stored as given, not normalised.
			int charValue = Integer.parseInt(commandModeChar, 16);
			if (charValue < 0 || charValue > 255)
				throw new InvalidParameterException(ERROR_COMMAND_CHAR);
		} catch (NumberFormatException e) {
			throw new InvalidParameterException(ERROR_COMMAND_CHAR);
		}
		XBee.commandModeChar = commandModeChar;
	}
	
	/**
	 * Returns the instance of the {@code XBeeConnectionsManager} used by the library.
	 * 
	 * @return The instance of the {@code XBeeConnectionsManager} used by the library.
	 * 
	 * @see com.pelviza.xbee.XBeeConnectionsManager
	 */
	public static XBeeConnectionsManager getXBeeConnectionsManager() {
		// Lazy creation with no synchronisation: two threads calling at the same moment could each
		// create a manager.
		if (xbeeConnectionsManager == null)
			xbeeConnectionsManager = new XBeeConnectionsManager();
		return xbeeConnectionsManager;
	}
	
	/**
	 * This class contains information about a port (name and description).
	 */
	public static class PortInfo {
		
		private String portName;
		private String portDescription;
		
		/**
		 * Class constructor. Instantiates a new {@code PortInfo}
		 * object with the given parameters.
		 * 
		 * @param portName The port name.
		 */
		public PortInfo(String portName) {
			this(portName, null);
		}
		
		/**
		 * Class constructor. Instantiates a new {@code PortInfo}
		 * object with the given parameters.
		 * 
		 * @param portName The port name.
		 * @param portDescription The port description.
		 */
		public PortInfo(String portName, String portDescription) {
			this.portName = portName;
			this.portDescription = portDescription;
		}
		
		/**
		 * Returns the port name.
		 * 
		 * @return The port name.
		 */
		public String getPortName() {
			return this.portName;
		}
		
		/**
		 * Returns the port description.
		 * 
		 * @return The port description.
		 */
		public String getPortDescription() {
			return this.portDescription;
		}
		
		/**
		 * Sets the port description.
		 * 
		 * @param portDescription The port description to set.
		 */
		public void setPortDescription(String portDescription) {
			this.portDescription = portDescription;
		}
		
		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			// A null description leaves out the " - " separator entirely, for example "COM3"
			// rather than "COM3 - null".
			return portName + (portDescription != null ? " - " + portDescription : "");
		}
	}
}
