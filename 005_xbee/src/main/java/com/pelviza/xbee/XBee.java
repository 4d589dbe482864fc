package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.models.XBeeMode;
import com.pelviza.xbee.models.XBeeProtocol;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * This class provides methods for searching an XBee device and holds the
 * global serial interface and command mode settings.
 */
public class XBee {

	public static final int INTERFACE_PUREJAVA = 0;
	public static final int INTERFACE_RXTX = 1;
	public static final int INTERFACE_SERIALIO = 2;
	public static final int INTERFACE_RXTX_ANDROID = 3;
	public static final int INTERFACE_JAVAFTD2XX = 4;
	
	private static final String DEFAULT_COMMAND_MODE_CHAR = "2B";
	
	private static int DEFAULT_GUARD_TIME = 1000;
	
	private static final String ERROR_GUARD_TIME = "Guard time must be greater than 0.";
	private static final String ERROR_COMMAND_CHAR = "Invalid command mode character.";
	
	/**
	 * These settings are static, so they apply to every device and search in the process.
	 */
	private static boolean searchCanceled = false;
	private static boolean debugging = false;
	
	private static int defaultInterface = INTERFACE_PUREJAVA;
	
	private static int guardTime = DEFAULT_GUARD_TIME;
	private static String commandModeChar = DEFAULT_COMMAND_MODE_CHAR;
	private static boolean roleDiscoverable = true;
	
	public static class PortInfo {

		private String portName;
		private String portDescription;

		public PortInfo(String name){
			this(name, null);
		}

		public PortInfo(String name, String description){
			this.portName = name;
			this.portDescription = description;
		}

		public String getPortName(){
			return this.portName;
		}

		public String getPortDescription(){
			return this.portDescription;
		}

		public void setPortDescription(String description){
			this.portDescription = description;
		}

		@Override
		public String toString(){
			// For example "COM3 - USB Serial", or just "COM3" when the description is null.
			return this.portName +
					(this.portDescription!=null?" - "+this.portDescription:"");
		}
	}
	
	/**
	 * Detects any XBee device on the given port that matches the given
	 * serial port parameters.
	 * 
	 * @param port Port name to open.
	 * @param xbeeSerialPortParameter The serial port parameters to test.
	 * @return XBeeDevice object of the connected device
	 *
	 * @throws XBeeException if there is an error while opening the serial port
	 */

	public static XBeeDevice getXBeeDevice(String port, XBeeSerialPortParameters xbeeSerialPortParameter) throws XBeeException{
		
		XBeeDevice device = searchDevice(port, xbeeSerialPortParameter);
		
		return determineXBeeDeviceType(device);
	}	
	
	public static XBeeDevice getXBeeDevice(String port, final  int[]  baudrate,
			final int[] dataBits, final int[] parity, final int[] stopBits, 
			final int[] flowControl) throws XBeeException
	{
		XBeeDevice device = null;
		try{
			// The exception is printed here and then rethrown unchanged to the caller.
			device = searchDevice(port, baudrate, dataBits, parity, stopBits, flowControl);
		}catch( XBeeException e){			
			e.printStackTrace();
			throw e;
		}
			
		return determineXBeeDeviceType(device);
	}	

	public static  XBeeDevice getXBeeDevice( XBeeInterface xbeeInterface) throws  XBeeException {
		
		XBeeDevice device = searchDevice( ((AbstractXBeeSerialPort)xbeeInterface).getPort(),
				((AbstractXBeeSerialPort)xbeeInterface).getPortParameters());
		
		return determineXBeeDeviceType ( device);
	}
	
	public static XBeeDevice determineXBeeDeviceType( XBeeDevice device) throws XBeeException{		
		
		// A null from a failed or canceled search passes through as null.
		if ( device == null)
		{
			return null;
		}
		XBeeDevice xDevice;
		
		switch (device.getXBeeProtocol())
		{
		case ZIGBEE:
			xDevice =  new ZigBeeDevice(device);
			break;
		case  RAW_802_15_4:
			xDevice =   new Raw802Device(device);
			break;
		case  XBEE_WIFI:
			xDevice =    new WiFiDevice(device);
			break;
		case  DIGI_MESH:
			xDevice =  new DigiMeshDevice(device);
			break;
		case XTEND_DM:
			xDevice =  new XTendDigiMeshDevice(device);
			break;
		case SMART_ENERGY:
			xDevice = new SmartEnergyDevice(device);
			break;
		case DIGI_POINT:
			xDevice = new DigiPointDevice(device);
			break;
		case ZNET:
			xDevice = new ZNetDevice(device);
			break;
		case XLR:
		// Both XLR protocols share one class.
		case XLR_DM:
			xDevice = new XlrDevice(device);
			break;
		case SX:
			xDevice = new SXDevice(device);
			break;
		case XLR_MODULE:
			xDevice = new XlrModuleDevice(device);
			break;
		case CELLULAR:
			xDevice = new CellularDevice(device);
			break;
		case THREAD:
			xDevice = new ThreadDevice(device);
			break;
		default:	
			// Protocols without a dedicated class keep the generic device unchanged.
			xDevice =   device;
		}		
		
		return  xDevice;
	}
	
	private static XBeeDevice searchDevice( final  String port,
			XBeeSerialPortParameters xbeeSerialPortParameter) throws XBeeException {
		
			// Each single setting becomes a one-element array, so the grid search tries exactly
			// one combination.
			final int[] baudrate = {xbeeSerialPortParameter.baudrate};
			final int[] dataBits = {xbeeSerialPortParameter.dataBits};
			final int[] parity = {xbeeSerialPortParameter.parity};
			final int[] stopBits = {xbeeSerialPortParameter.stopBits};
			final int[] flowControl = {xbeeSerialPortParameter.flowControl};
		
		return searchDevice(port,baudrate,dataBits, parity, stopBits, flowControl);					

	}
	
	private static XBeeDevice searchDevice( final  String port, final  int[] baudrate,
			final int[] dataBits, final int[] parity, final int[] stopBits, final int[] flowControl) throws XBeeException
	{
		XBeeDevice xbeeDevice = null;		

		// Reset at the start of every search, so a cancel issued before a search starts has no
		// effect on it.
		searchCanceled = false;
		XBeeSerialPortParameters testParameters;

		// Baud rate varies fastest, then parity, data bits, stop bits and flow control. With baud
		// rates {9600, 115200} and one value for the rest, 9600 is tried first, then 115200. The
		// first combination that opens is returned, and any empty array means no attempt and a
		// null result.
		for(int m=0; m <flowControl.length; m++){
			for(int l=0; l <stopBits.length; l++){
				for (int k=0; k <dataBits.length; k++){
					for (int j=0; j <parity.length; j++){
						for (int i=0; i <baudrate.length; i++){

							//If the search has been canceled, do nothing.
							if(searchCanceled)
								return null;

							testParameters = new XBeeSerialPortParameters(baudrate[i],
									dataBits[k], stopBits[l], parity[j], flowControl[m]);
							xbeeDevice = null;

							try{	
								debugPrint("Testing " + getPortInterface(port, testParameters).toString());

								xbeeDevice = openTestConfig(port, testParameters);

							}catch(XBeeException e){

								// Errors caused by the tested port settings move on to the next combination.
								if (e.getErrorCode()!=6 && !e.getMessage().contains("Invalid Parameter") &&
										!e.getMessage().contains("Configure failed"))
								{
									// Any other XBeeException ends the whole search. It is
									// rethrown as a new exception with the same code and message.
									e.printStackTrace();
									throw new XBeeException(e.getErrorCode(), e.getMessage());
								}
								continue;
								
							}catch( Exception e){
								e.printStackTrace();
								// Any non-XBee failure ends the search with error code 99 and the
								// original message.
								throw new XBeeException( 99, e.getMessage());
							}	

							finally{
								// This also runs on success, so the device returned below has
								// already been disconnected here.
								if (xbeeDevice != null )
								{
									if (xbeeDevice.isConnected())
									{
										xbeeDevice.disconnect();

										// Waits until isConnected reports false, polling every 100
										// ms. Interrupts are ignored.
										while (xbeeDevice.isConnected() )
										{
											try{
												Thread.sleep(100);
											}catch( InterruptedException e){
												
											}
										}
									}
								}
								
								debugPrint ("*** PORT " + port + " CLOSED ***");
							}

							// A cancel that arrives during the attempt discards the device found.
							if(searchCanceled){
								return null;
							}else{			
								debugPrint(xbeeDevice.toString());
								return xbeeDevice;
							}	
						}
					}
				}
			}
		}

		// Reached only when every combination failed with a skippable error, or when an array was
		// empty.
		return null;
	}
	
	public static void cancelSearchProcess(){
		searchCanceled = true;
	}
	
	private static XBeeDevice openTestConfig(String port, XBeeSerialPortParameters parameters) throws XBeeException{
 				
		XBeeDevice device = new XBeeDevice(port, parameters);

		XBeeMode mode = device.getMode();
		
		
		// A device in AT mode gets an extra 100 ms pause before it is returned.
		if ( mode == XBeeMode.AT){
			try{
				Thread.sleep(100);
			}catch( InterruptedException e){
				
			}
		}
	
		// The device is returned with its connection still open.
		return device;
	}
	
	public static void setDefaultInterfaceRxTx(){
		defaultInterface = INTERFACE_RXTX;
	}
	
	public static void setDefaultInterfacePureJava(){
		defaultInterface = INTERFACE_PUREJAVA;
	}
	
	public static void setDefaultInterfaceSerialIO(){
		defaultInterface = INTERFACE_SERIALIO;
	}
	
	public static void setDefaultInterfaceRxTxAndroid(){
		defaultInterface = INTERFACE_RXTX_ANDROID;
	}
	
	public static void setDefaultInterfaceJavaFTD2XX(){
		defaultInterface = INTERFACE_JAVAFTD2XX;
	}
	
	public static int getDefaultInterface(){
		return defaultInterface;
	}
	
	/**
	 * Sets or removes the debug mode to show what's going on under
	 * the hood. Set to false by default.
	 *
	 * @param d true to enable debug mode, false to disable it.
	 */
	public static void setDebugging(boolean d){
		debugging = d;
	}
	
	/**
	 * Checks if the debug mode is enabled or disabled (false by default).
	 *
	 * @return true if the debug mode is enabled, otherwise returns false.
	 */
	public static boolean isDebugging(){
		return debugging;
	}
	
	/**
	 * Helper to manage the console output if the debug
	 * mode is enabled.
	 * 
	 * <p>This method checks if the debug mode is enabled and then
	 * prints the passed String on the console output.</p>
	 *
	 * @param msg The message to be shown in the console.
	 */
	public static void debugPrint(String msg){
		
		if (isDebugging())
			System.out.println(msg);
		
	}
	
	/**
	 * Returns whether the role of the local XBee device is discoverable.
	 *
	 * @return {@code True} if the role is discoverable, {@code false} otherwise.
	 */
	public static boolean isRoleDiscoverable() {
		return roleDiscoverable;
	}

	/**
	 * Sets whether the role of the local XBee device is discoverable.
	 * 
	 * @param roleDiscoverable {@code True} to make the role discoverable,
	 * 		  {@code false} otherwise.
	 */
	public static void setRoleDiscoverable(boolean roleDiscoverable) {
		XBee.roleDiscoverable = roleDiscoverable;
	}

	/**
	 * Lists the names of available serial ports on the system.
	 *
	 * @return An array of port names found on the system.
	 * @see #setDefaultInterfacePureJava()
	 * @see #setDefaultInterfaceRxTx()
	 * @see #setDefaultInterfaceSerialIO()
	 * @see #setDefaultInterfaceRxTxAndroid()
	 * @see #setDefaultInterfaceJavaFTD2XX()
	 *
	 */
	public static String[] listSerialPorts(){
		String[] ports = new String[0];
		// If defaultInterface matches no case, the empty array is returned.
		switch(defaultInterface){
		case INTERFACE_PUREJAVA:
			ports = XBeePureJavaSerialPort.listSerialPorts();
			break;
		case INTERFACE_RXTX:
			ports = XBeeRxTxSerialPort.listSerialPorts();
			break;
		case INTERFACE_SERIALIO:
			ports = XBeeSerialIOSerialPort.listSerialPorts();
			break;
		case INTERFACE_RXTX_ANDROID:
			ports = XBeeRxTxAndroidSerialPort.listSerialPorts();
			break;
		case INTERFACE_JAVAFTD2XX:
			ports = XBeeJavaFTD2XXSerialPort.listSerialPorts();
			break;
		}
		return ports;
	}

	/**
	 * Lists the available serial ports with the description on the system.
	 * <p>The description might not be available depending on the operating
	 * system or Java library used.</p>
	 *
	 * @return A list of PortInfo elements found on the system.
	 *
	 * @see PortInfo
	 * @see #setDefaultInterfacePureJava()
	 * @see #setDefaultInterfaceRxTx()
	 * @see #setDefaultInterfaceSerialIO()
	 * @see #setDefaultInterfaceRxTxAndroid()
	 * @see #setDefaultInterfaceJavaFTD2XX()
	 */
	public static ArrayList<PortInfo> listSerialPortsInfo(){
		ArrayList<PortInfo> ports = new ArrayList<PortInfo>();
		switch(defaultInterface){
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
		case INTERFACE_JAVAFTD2XX:
			ports = XBeeJavaFTD2XXSerialPort.listSerialPortsInfo();
			break;
		}
		return ports;
	}
	
	/**
	 * Gets a serial port interface to the given serial port.
	 *
	 * @param port The name of the serial port
	 * @param baudRate The baudRate to use for communication
	 *
	 * @return An {@code XBeeInterface} object configured with the parameters
	 *         given
	 * @see #setDefaultInterfacePureJava()
	 * @see #setDefaultInterfaceRxTx()
	 * @see #setDefaultInterfaceSerialIO()
	 * @see #setDefaultInterfaceRxTxAndroid()
	 * @see #setDefaultInterfaceJavaFTD2XX()
	 */
	public static XBeeInterface getPortInterface(String port, int baudRate){
		XBeeInterface s;
		// Values outside the known constants fall back to the pure Java port.
		switch(getDefaultInterface()){
		case INTERFACE_PUREJAVA:
			s = new XBeePureJavaSerialPort(port, baudRate);
			break;
		case INTERFACE_RXTX:
			s = new XBeeRxTxSerialPort(port, baudRate);
			break;
		case INTERFACE_SERIALIO:
			s = new XBeeSerialIOSerialPort(port, baudRate);
			break;
		case INTERFACE_RXTX_ANDROID:
			s = new XBeeRxTxAndroidSerialPort(port, baudRate);
			break;
		case INTERFACE_JAVAFTD2XX:
			s = new XBeeJavaFTD2XXSerialPort(port, baudRate);
			break;
		default:
			s = new XBeePureJavaSerialPort(port, baudRate);
			break;
		}
		return s;
	}

	/**
	 * Gets a serial port interface to the given serial port.
	 *
	 * @param port   The name of the serial port
	 * @param parameters The Serial Port parameters used for serial communication.
	 * @return An {@code XBeeInterface} object configured with the parameters given.
	 *
	 * @see #setDefaultInterfacePureJava()
	 * @see #setDefaultInterfaceRxTx()
	 * @see #setDefaultInterfaceSerialIO()
	 * @see #setDefaultInterfaceRxTxAndroid()
	 * @see #setDefaultInterfaceJavaFTD2XX()
	 */
	public static  XBeeInterface getPortInterface(String port,
			XBeeSerialPortParameters parameters){
		XBeeInterface s;
		switch(getDefaultInterface()){
		case INTERFACE_PUREJAVA:
			s = new XBeePureJavaSerialPort(port, parameters);
			break;
		case INTERFACE_RXTX:
			s = new XBeeRxTxSerialPort(port, parameters);
			break;
		case INTERFACE_SERIALIO:
			s = new XBeeSerialIOSerialPort(port, parameters);
			break;
		case INTERFACE_RXTX_ANDROID:
			s = new XBeeRxTxAndroidSerialPort(port, parameters);
			break;
		case INTERFACE_JAVAFTD2XX:
			s = new XBeeJavaFTD2XXSerialPort(port, parameters);
			break;
		default:
			s = new XBeePureJavaSerialPort(port, parameters);
			break;
		}
		return s;
	}
	
	/**
	 * Sets the guard time value.
	 * 
	 * <p>The guard time is the required period of silence prior and 
	 * next to the command mode sequence characters.</p>
	 * 
	 * @param milliseconds The guard time in milliseconds. Default behavior is 1000 milliseconds.
	 * 
	 * @throws InvalidParameterException if the guard time is not greater than 0.
	 * 
	 * @see #DEFAULT_GUARD_TIME
	 * @see #getGuardTime()
	 */
	
	public static void setGuardTime(int milliseconds){
		// Zero and negative values are rejected and the previous guard time is kept.
		if(milliseconds<=0)
			throw new InvalidParameterException(ERROR_GUARD_TIME);
		guardTime = milliseconds;
	}
	
	/**
	 * Returns the guard time in milliseconds.
	 * 
	 * @return The guard time. The default value is 1000 milliseconds.
	 * 
	 * @see #setGuardTime(int)
	 * @see #DEFAULT_GUARD_TIME
	 */
	public static int getGuardTime(){
		return guardTime;
	}
	
	/**
	 * Sets the command mode ASCII char in Hexadecimal.
	 *
	 * @param hexChar The command mode character to enter in command mode.
	 *        
	 * @throws InvalidParameterException if the command mode character is not valid. It must 
	 *         be an hex value between {@code '00'} and {@code 'FF'}.
	 * 
	 * @see #getCommandModeChar()
	 * @see #DEFAULT_COMMAND_MODE_CHAR
	 */
	public static void setCommandModeChar(String hexChar){
		// Null and empty strings are rejected before parsing.
		if(hexChar==null || hexChar.length()==0)
			throw new InvalidParameterException(ERROR_COMMAND_CHAR);
		try{
			// Parsed in base 16, so "2B" is 43 and "100" is 256, which is rejected. A leading sign
			// as in "+2B" also parses. The range exception is not a NumberFormatException, so it
			// passes the catch unchanged.
			int value = Integer.parseInt(hexChar, 16);
			if(value<0 || value > 0xFF)
				throw new InvalidParameterException(ERROR_COMMAND_CHAR);
		}catch(NumberFormatException e){
			throw new InvalidParameterException(ERROR_COMMAND_CHAR);
		}
		// Stored as given, so "2b" keeps its lower case.
		commandModeChar = hexChar;
	}
	
	/**
	 * Returns the command mode character in hexadecimal.
	 * 
	 * @return The command mode hexadecimal character. The default value is '2B'.
	 * 
	 * @see #setCommandModeChar(String)
	 * @see #DEFAULT_COMMAND_MODE_CHAR
	 */	
	public static String getCommandModeChar(){
		return commandModeChar;
	}
}
