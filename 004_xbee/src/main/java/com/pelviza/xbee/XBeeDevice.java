package com.pelviza.xbee;

import android.content.Context;

import com.pelviza.xbee.android.AndroidXBeeInterface;
import com.pelviza.xbee.exceptions.InvalidModeException;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.listeners.XBeePacketReceiveListener;
import com.pelviza.xbee.listeners.XBeePacketSendListener;
import com.pelviza.xbee.listeners.XBeeRawReceiveListener;
import com.pelviza.xbee.listeners.XBeeRawSendListener;
import com.pelviza.xbee.models.ATCommand;
import com.pelviza.xbee.models.ATCommandResponse;
import com.pelviza.xbee.models.ATCommandStatus;
import com.pelviza.xbee.models.HardwareVersion;
import com.pelviza.xbee.models.HardwareVersionEnum;
import com.pelviza.xbee.models.IP32BitAddress;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeDeviceType;
import com.pelviza.xbee.models.XBeeMode;
import com.pelviza.xbee.models.XBeeProtocol;
import com.pelviza.xbee.models.XBeeRegion;
import com.pelviza.xbee.packet.GenericXBeePacket;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.packet.XBeePacket;
import com.pelviza.xbee.packet.common.ATCommandPacket;
import com.pelviza.xbee.packet.common.ATCommandQueuePacket;
import com.pelviza.xbee.packet.common.ATCommandResponsePacket;
import com.pelviza.xbee.packet.common.RemoteATCommandPacket;
import com.pelviza.xbee.packet.common.RemoteATCommandResponsePacket;
import com.pelviza.xbee.packet.dual.MetaFrameRxPacket;
import com.pelviza.xbee.utils.HexUtils;
import com.pelviza.xbee.utils.ListenerList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * This class represents an XBee. It is the generic super class which will be inherited by all other XBee types (Raw802, 
 * DigiPoint...).
 * 
 * The XBee device object can either be local (connected to this computer) or remote (reached through a local XBee device).
 */
public class XBeeDevice implements XBeeInterface {
	
	// Constants.
	protected static final int DEFAULT_TIMETOUT = 2500;
	protected static final int DEFAULT_REMOTE_AT_OPTIONS = 2;
	protected static final int DEFAULT_TRANSMIT_OPTIONS = 0;
	
	protected static final String DEFAULT_COMMAND_MODE_CHAR = "+";
	protected static final String EXIT_AT_COMMAND_MODE = "ATCN\r";
	protected static final String CHECK_AT_COMMAND_MODE = "AT\r";
	protected static final String AT_RESPONSE_OK = "OK";
	
	protected static int DISCOVERY_TIMEOUT = 500;
	
	/** Change to false if device role should not be determined. */
	public static boolean SHOULD_DETERMINE_ROLE = true;
	
	// Variables.
	protected String nodeIdentifier;
	
	protected String firmwareVersion;
	protected String commandChar = DEFAULT_COMMAND_MODE_CHAR;
	
	protected HardwareVersion hardwareVersion;
	
	protected XBeeDeviceType deviceType = XBeeDeviceType.UNKNOWN;

	protected boolean isLocal = true;
	protected boolean initialized = false;
	protected boolean isProgrammable = false;

	protected XBee64BitAddress address64;
	protected XBee16BitAddress address16 = new XBee16BitAddress("0xFFFE");
	
	protected XBeeInterface xbeeInterface;
	
	protected XBeeReader xbeeReader = null;
	protected XBeeMode mode = XBeeMode.DEFAULT;
	protected XBeeRegion region = XBeeRegion.ALL; 

	protected XBeeProtocol xbeeProtocol = XBeeProtocol.GENERIC;

	protected int currentFrameID = 0xFF;
	protected int timeout = DEFAULT_TIMETOUT;
	
	protected int remoteATOptions = DEFAULT_REMOTE_AT_OPTIONS;
	protected int transmitOptions = DEFAULT_TRANSMIT_OPTIONS;
	
	protected int compatibilityVersion = 0;
	
	/** List containing the raw packet send listeners */
	private ListenerList rawSendListeners = new ListenerList(0);
	
	/** List containing the packet send listeners */
	private ListenerList packetSendListeners = new ListenerList(0);
	
	/**
	 * Instantiates a new {@code XBeeDevice} for the given serial port parameters and
	 * the default receive timeout.
	 * 
	 * <p>It already configures the connection parameters (port and baud rate).</p>
	 * 
	 * @param port The serial port to connect the XBee device.
	 * @param baudRate The serial port baudrate (for example: 9600)
	 * 
	 * @throws XBeeException If there is any error trying to start communication with the device.
	 * 
	 * @see {@link XBeeDevice#XBeeDevice(String, int, int)}
	 * @see {@link XBeeDevice#XBeeDevice(String, XBeeSerialPortParameters)}
	 * @see {@link XBeeDevice#XBeeDevice(String, XBeeSerialPortParameters, int)}
	 */
	public XBeeDevice(String port, int baudRate) throws XBeeException {
		this(XBee.getPortInterface(port, baudRate), DEFAULT_TIMETOUT);
	}

	/**
	 * Instantiates a new {@code XBeeDevice} for the given serial port parameters and
	 * the given receive timeout.
	 * 
	 * <p>It already configures the connection parameters (port, baud rate and read timeout)</p>
	 * 
	 * @param port The serial port to connect the XBee device.
	 * @param baudRate The serial port baudrate (for example: 9600)
	 * @param timeout The time to wait for any message.
	 * 
	 * @throws XBeeException If there is any error trying to start communication with the device.
	 * 
	 * @see {@link XBeeDevice#XBeeDevice(String, int)}
	 * @see {@link XBeeDevice#XBeeDevice(String, XBeeSerialPortParameters)}
	 * @see {@link XBeeDevice#XBeeDevice(String, XBeeSerialPortParameters, int)}
	 */
	public XBeeDevice(String port, int baudRate, int timeout) throws XBeeException {
		this(XBee.getPortInterface(port, baudRate), timeout);
	}
	
	/**
	 * Instantiates a new {@code XBeeDevice} for the given serial port parameters and
	 * the default receive timeout.
	 * 
	 * <p>It already configures the connection parameters (port and serial parameters).</p>
	 * 
	 * @param port The serial port to connect the XBee device.
	 * @param params The serial port parameters (for example: baud rate, data bits, stop bits, parity). 
	 * 
	 * @throws XBeeException If there is any error trying to start communication with the device.
	 * 
	 * @see {@link XBeeDevice#XBeeDevice(String, int)}
	 * @see {@link XBeeDevice#XBeeDevice(String, int, int)}
	 * @see {@link XBeeDevice#XBeeDevice(String, XBeeSerialPortParameters, int)}
	 */
	public XBeeDevice(String port, XBeeSerialPortParameters params) throws XBeeException {
		this(XBee.getPortInterface(port, params), DEFAULT_TIMETOUT);
	}

	/**
	 * Instantiates a new {@code XBeeDevice} for the given serial port parameters and
	 * the given receive timeout.
	 * 
	 * <p>It already configures the connection parameters (port, serial parameters and read timeout)</p>
	 * 
	 * @param port The serial port to connect the XBee device.
	 * @param params The serial port parameters (for example: baud rate, data bits, stop bits, parity). 
	 * @param timeout The time to wait for any message.
	 * 
	 * @throws XBeeException If there is any error trying to start communication with the device.
	 * 
	 * @see {@link XBeeDevice#XBeeDevice(String, int)}
	 * @see {@link XBeeDevice#XBeeDevice(String, int, int)}
	 * @see {@link XBeeDevice#XBeeDevice(String, XBeeSerialPortParameters)}
	 */
	public XBeeDevice(String port, XBeeSerialPortParameters params, int timeout) throws XBeeException {
		this(XBee.getPortInterface(port, params), timeout);
	}

	/**
	 * Instantiates a new {@code XBeeDevice} class for one connected locally with the given
	 * baud rate, and the default receive timeout.
	 * 
	 * @param androidContext The android context to get the USB manager service.
	 * @param baudRate The serial port baudrate (for example: 9600)
	 * 
	 * @throws XBeeException if an exception occurs during the interface initialization
	 */
	public XBeeDevice(Context androidContext, int baudRate) throws XBeeException {
		this(new AndroidXBeeInterface(androidContext, baudRate), DEFAULT_TIMETOUT);
	}
	
	/**
	 * Instantiates a new {@code XBeeDevice} connected to the provided {@code xbeeInterface}, and 
	 * the default receive timeout.
	 * 
	 * @param xbeeInterface The configured interface to communicate with the XBee device.
	 * 
	 * @throws XBeeException if an exception occurs during the interface initialization.
	 * 
	 * @see {@link XBeeDevice#XBeeDevice(XBeeInterface, int)}
	 */
	public XBeeDevice(XBeeInterface xbeeInterface) throws XBeeException {
		this(xbeeInterface, DEFAULT_TIMETOUT);
	}
	
	/**
	 * Instantiates a new {@code XBeeDevice} connected to the provided {@code xbeeInterface}, and 
	 * with the given receive timeout.
	 * 
	 * @param xbeeInterface The configured interface to communicate with the XBee device.
	 * @param timeout The time to wait for a response.
	 * 
	 * @throws XBeeException if an exception occurs during the interface initialization or
	 *                       if {@code xbeeInterface == null}.
	 * 
	 * @see {@link XBeeDevice#XBeeDevice(XBeeInterface)}
	 */
	public XBeeDevice(XBeeInterface xbeeInterface, int timeout) throws XBeeException {
		// A device built on another XBeeDevice is remote, and all its traffic goes through that
		// device.
		if (xbeeInterface == null)
			throw new XBeeException(8, "XBee interface cannot be null");
		if (xbeeInterface instanceof XBeeDevice)
			isLocal = false;
		this.xbeeInterface = xbeeInterface;
		this.timeout = timeout;
		// initializeParameters connects, reads the device and then puts the connection back as it
		// was, so a new object is left disconnected.
		initializeParameters();
	}
	
	/**
	 * Instantiates a new {@code XBeeDevice} as a copy of the given {@code XBeeDevice}.
	 * 
	 * <p>The interface, mode, protocol, region, versions, addresses, device type, node 
	 * identifier and the rest of the known parameters are taken from the given device, 
	 * and the new device is marked as initialized.</p>
	 * 
	 * @param oldDevice The device to take parameters (hardware and firmware versions,
	 *                  xbee protocol, mode...) from.
	 */
	XBeeDevice(XBeeDevice oldDevice) {
		this.xbeeInterface = oldDevice.xbeeInterface;
		
		// Take the parameters (mode, protocol, FW version ...) from the old one.
		this.mode = oldDevice.mode;
		this.xbeeProtocol = oldDevice.xbeeProtocol;
		this.region = oldDevice.region;
		this.firmwareVersion = oldDevice.getFirmwareVersion();
		this.hardwareVersion = oldDevice.getHardwareVersion();
		this.address64 = oldDevice.address64;
		this.address16 = oldDevice.address16;
		this.deviceType = oldDevice.deviceType;
		this.isLocal = oldDevice.isLocal;
		this.nodeIdentifier = oldDevice.nodeIdentifier;
		this.isProgrammable = oldDevice.isProgrammable;
		this.compatibilityVersion = oldDevice.compatibilityVersion;
		this.xbeeReader = oldDevice.xbeeReader;

		// The copy is marked initialized without any device traffic. It keeps the same interface
		// and, through it, the same connection.
		initialized = true;
	}

	/**
	 * Instantiates a new remote {@code XBeeDevice} from the given local {@code XBeeDevice}, 
	 * the given 64-bit address and the {@code XBeeDeviceType}.
	 * 
	 * @param localDevice the local device used to communicate with the remote one.
	 * @param nodeIdentifier The remote device node identifier
	 * @param address64 the remote device 64-bit address
	 * @param deviceType the device type
	 * @param initializeData if {@code true}, the device will initialize 
	 *         all it's parameters, {@code false} otherwise.
	 * 
	 * @throws XBeeException if {@code localDevice == null} or if there is any error 
	 *                       trying to initialize the XBee device
	 * 
	 * @see {@link #createRemoteXBeeDevice(XBeeDevice, String, XBee16BitAddress, XBee64BitAddress, 
	 * 	XBeeDeviceType, XBee16BitAddress, boolean)}
	 * @see {@link #XBeeDevice(XBeeDevice)}
	 */
	XBeeDevice(XBeeDevice localDevice, String nodeIdentifier, XBee64BitAddress address64, 
			XBeeDeviceType deviceType, boolean initializeData) throws XBeeException {
		if (localDevice == null)
			throw new XBeeException(8, "Local XBee device cannot be null");
		// The local device becomes this device's interface. Frame IDs, readers and send listeners
		// are all taken from it.
		this.isLocal = false;
		this.xbeeInterface = localDevice;
		this.nodeIdentifier = nodeIdentifier;
		this.address64 = address64;
		if (deviceType != null)
			this.deviceType = deviceType;
		if (initializeData)
			initializeParameters();
	}
	
	/**
	 * Factory method responsible to create remote XBee device based on 
	 * the given parameters.
	 * 
	 * <p>It uses the given local device protocol to create the 
	 * correct device instance.</p>
	 * 
	 * @param localDevice the local XBee device
	 * @param nodeIdentifier the NI of the remote XBee device
	 * @param address16 the 16-bit address
	 * @param address64 the 64-bit address
	 * @param deviceType the {@code XBeeDeviceType} for the new remote device
	 * @param parent16BitAddr the 16-bit address of the remoteXBee device's parent
	 * @param initData if {@code true}, the device will initialize all 
	 *         it's parameters, {@code false} otherwise.
	 *         
	 * @return the corresponding remote device (by protocol), {@code null} if it 
	 *         could not be created.
	 * 
	 * @throws NullPointerException if {@code localDevice == null}
	 * 
	 * @see {@link #XBeeDevice(XBeeDevice, String, XBee64BitAddress, XBeeDeviceType, boolean)}
	 * @see {@link #initializeParameters()}
	 */
	public static XBeeDevice createRemoteXBeeDevice(XBeeDevice localDevice, String nodeIdentifier, XBee16BitAddress address16, 
			XBee64BitAddress address64, XBeeDeviceType deviceType, XBee16BitAddress parent16BitAddr, boolean initData){

		if (localDevice == null)
			throw new NullPointerException("Local XBee device cannot be null.");
		
		// 0xFFFE is used as the parent address when none is given.
		if (parent16BitAddr == null)
			parent16BitAddr = new XBee16BitAddress("0xFFFE");
		
		XBeeDevice device = null;
		try {
			switch (localDevice.getXBeeProtocol()) {
			case ZIGBEE:
				device = new ZigBeeDevice(localDevice, nodeIdentifier, address16, 
						address64, deviceType, parent16BitAddr, initData);
				break;
			case RAW_802_15_4:
				device = new Raw802Device(localDevice, nodeIdentifier, address16, 
						address64, deviceType, initData);
				break;
			case DIGI_MESH:
				device = new DigiMeshDevice(localDevice, nodeIdentifier, 
						address64, deviceType, initData);
				break;
			case XTEND_DM:
				device = new XTendDigiMeshDevice(localDevice,
						nodeIdentifier, address64, deviceType, initData);
				break;
			case DIGI_POINT:
				device = new DigiPointDevice(localDevice,
						nodeIdentifier, address16, address64, deviceType, initData);
				break;
			case ZNET:
				device = new ZNetDevice(localDevice,
						nodeIdentifier, address16, address64, deviceType, 
						parent16BitAddr, initData);
				break;
			case XLR:
			case XLR_DM:
				device = new XlrDevice(localDevice, nodeIdentifier, address64,
						deviceType, initData);
				break;
			case SX:
				device = new SXDevice(localDevice, nodeIdentifier, address64,
						deviceType, initData);
				break;
			case XLR_MODULE:
				device = new XlrModuleDevice(localDevice, nodeIdentifier, address64,
						deviceType, initData);
				break;
			default:
				
				// Generic XBee device for any other protocol.
				device = new XBeeDevice(localDevice, nodeIdentifier, address64,
						deviceType, initData);
				break;
			}
		} catch (XBeeException e) {
			// Any error during construction or initialization yields null, not an exception, so
			// callers must check the result.
			return null;
		}
		
		return device;
	}
	
	public static XBeeDevice changeDeviceProtocol(XBeeDevice xbeeDevice, XBeeProtocol protocol){
		
		switch (protocol) {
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
			return new XlrDevice(xbeeDevice);
		case SX:
			return new SXDevice(xbeeDevice);
		case XLR_MODULE:
			return new XlrModuleDevice(xbeeDevice);
		case GENERIC:
			return new XBeeDevice(xbeeDevice);
		default:
			// For protocols with no subclass, the same object is returned with only its protocol
			// field changed.
			xbeeDevice.setXBeeProtocol(protocol);
			return xbeeDevice;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeInterface#connect()
	 */
	@Override
	public void connect() throws XBeeException {
		// Connecting twice is an error (code 1). Interfaces are never opened twice.
		if (xbeeInterface.isConnected())
			throw new XBeeException(1, "Device is already connected.");
		
		try {
			// Open communication with the device.
			xbeeInterface.connect();
			
			if (isLocal)
				performStartup();
		} catch (XBeeException e) {
			// Any failure during connect or startup closes the link again, so the device is never
			// left half-open.
			disconnect();
			throw e;
		} catch (Exception e) {
			disconnect();
			throw new XBeeException(99, e.getMessage());
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeInterface#disconnect()
	 */
	@Override
	public void disconnect(){
		// The reader is stopped before the interface closes, so it does not read from a closed
		// stream.
		if (xbeeReader != null && xbeeReader.isRunning()){
			xbeeReader.stopReader();
		}
		xbeeInterface.disconnect();
	}
	
	private void determineConnectionMode() throws XBeeException{
		if(isLocal){			
			mode = determineLocalMode();
		}else{			
			mode = determineRemoteMode();
		}
	}
	
	/**
	 * Determines the working mode for the local XBee device.
	 * 
	 * <p>Note that a XBee device connected locally is always {@link XBeeMode#API}, 
	 * {@link XBeeMode#API_ESCAPE} or {@link XBeeMode#AT} and this method determines if 
	 * it is using escape characters or not when in API mode. A XBee device connected 
	 * locally cannot be in {@link XBeeMode#DEFAULT} and this state is used when the 
	 * mode is not determined yet.</p>
	 * 
	 * @return {@link XBeeMode#API} if it is working in API mode without escape 
	 * 		   characters, {@link XBeeMode#API_ESCAPE} if it is working in API mode 
	 *         using escape characters and {@link XBeeMode#AT} if it is operating in 
	 *         AT mode.
	 *         
	 * @throws XBeeException if the local XBee device mode cannot be determined.         
	 * 
	 * @see XBeeMode
	 * @see #isConnected()
	 */
	private XBeeMode determineLocalMode() throws XBeeException
	{				
		// Detection first assumes plain API mode and asks for AP with a short timeout. If the
		// frame is answered, the module is in an API mode, and the first response byte tells plain
		// API (1) from escaped API (any other value).
		mode = XBeeMode.API;
		xbeeReader.setXBeeReaderMode(mode);		
		try {
			// Test AT command and check if the answer is valid.
			ATCommandResponse response = sendATCommand(new ATCommand("AP"), DISCOVERY_TIMEOUT); 
			if (response.getResponse() != null) {				
				if (response.getResponse()[0] == 1) {
					return XBeeMode.API;
				} else {				
					return XBeeMode.API_ESCAPE;
				}	
			}
		} catch (XBeeException exc) {
			// A failure in API mode is taken to mean transparent mode. The reader is switched to
			// AT before any raw bytes are sent, so the command-mode replies are not parsed as API
			// frames.
			mode = XBeeMode.AT;
			xbeeReader.setXBeeReaderMode(mode);
			try {
				// The pause gives a quiet gap on the line before the command characters are sent.
				// Without it, the preceding API traffic falls inside the guard time and the "+++"
				// sequence is not accepted.
				Thread.sleep(1200);
			} catch (InterruptedException e1) {
			}
			try {
				// If it fails, try entering to AT command mode.
				enterATCommandMode();
				// Send AT command to check if I am in AT mode.
				ATCommandResponse response = sendATCommand(new ATCommand("AP"), DISCOVERY_TIMEOUT, false, false);
				// Analyze the response status
				if ((response.getResponseStatus() == ATCommandStatus.OK && (response.getResponseString().trim().equals("0") || response.getResponseString().trim().equals("1") || response.getResponseString().trim().equals("2"))) || 
						(response.getResponseStatus() == ATCommandStatus.ERROR)) {
					return XBeeMode.AT;
				} 
			} catch (XBeeException exception) {
				// Both failure kinds are reported as error 6 and tagged with the interface. This
				// lets callers tell "mode unknown" apart from other connection failures.
				mode = XBeeMode.DEFAULT;
				throw new XBeeException(6, xbeeInterface.toString() + " > Could not determine connection mode");				
			} catch (InvalidModeException exception) {
				mode = XBeeMode.DEFAULT;
				throw new XBeeException(6, xbeeInterface.toString() + " > Could not determine connection mode");
			}			
		}
		// Reaching this line means the API reply had no payload, or the AT reply was not
		// recognised. mode is reset to DEFAULT so that a later getMode() tries detection again.
		mode = XBeeMode.DEFAULT;
		throw new XBeeException(6, "Could not determine connection mode");	
	}
	
	private XBeeMode determineRemoteMode()
	{
		// Check if it is connected and keep its state.
		XBeeMode mode = XBeeMode.DEFAULT;
		boolean connectionWasOpen = isConnected();
		
		try {	
			// readParameter opens the connection when it is closed. The finally block below closes
			// it again only when it was closed on entry.
			String readMode = readParameter("AP");
			
			if(readMode == null)
				return XBeeMode.AT;
			
			// Parse information to integer and check response value
			int value = 0;
			try {
				// AP is returned as text. Any value that is not a number is treated as AT, so a
				// garbled reply never selects an API mode.
				value = Integer.parseInt(readMode.trim());
			} catch (NumberFormatException e1) {
				return XBeeMode.AT;
			}
				
			switch(value){
			case 0:
				mode = XBeeMode.AT;
				break;
			case 1:
				mode = XBeeMode.API;
				break;
			case 2:
				mode = XBeeMode.API_ESCAPE;
				break;
			default:
				mode = XBeeMode.AT;
				break;
			}			
			
		} catch (XBeeException exception) {							
			// If it fails, look if generated an Invalid Parameter exception (we are in AT mode)
			if(exception.getErrorCode() == 9){
				return XBeeMode.AT;
			}							
		} finally{
			// If connection was not open it means that connect method was called 
			// to read the connection mode, so we must close it.
			if (!connectionWasOpen)
				disconnect();
		}
		
		return mode;
	}
	
	/**
	 * Returns the device type of this local XBee device. 
	 * 
	 * <p>The object that this method returns is an instance of {@link XBeeDeviceType}
	 * enumerated type.</p>
	 * 
	 * @return Device type of this local XBee device.
	 * 
	 * @throws XBeeException If there is any error trying to get the device type.
	 * @throws InvalidModeException If the device is not in API mode.
	 * 
	 * @see #getDeviceType()
	 * @see XBeeDeviceType
	 */
	public XBeeDeviceType determineDeviceType() throws XBeeException, InvalidModeException
	{
		String deviceTypeID;
		XBeeDeviceType type = XBeeDeviceType.UNKNOWN;
		
		switch (xbeeProtocol) {
		case ZIGBEE:
		case ZNET:
			// ZigBee and ZNet roles come from a node discovery of the device itself. If the device
			// does not answer, the role stays UNKNOWN.
			XBeeDevice localDevice = NodeDiscovery.discoverMySelf(this);
			if (localDevice != null)
				type = localDevice.getDeviceType();
			break;
		case DIGI_POINT:
			deviceTypeID = readParameter("CE");
			// "ERROR" and empty CE replies leave the type UNKNOWN instead of being passed to
			// guessDeviceType.
			if (deviceTypeID != null && deviceTypeID.length() > 0 && !deviceTypeID.equals("ERROR"))
				type = DigiPointDevice.guessDeviceType(deviceTypeID);
			
			break;
		case DIGI_MESH:
		case XTEND_DM:
		case SX:
			deviceTypeID = readParameter("CE");
			String ssValue = readParameter("SS");
			type = DigiMeshDevice.guessDeviceType(deviceTypeID, ssValue);
			break;
		case RAW_802_15_4:
			deviceTypeID = readParameter("CE");
			type = Raw802Device.guessDeviceType(deviceTypeID);
			break;
				
		case XLR:
		case XLR_DM:
		case XLR_MODULE:
			deviceTypeID = readParameter("CE");
			if (deviceTypeID != null && deviceTypeID.length() > 0 && !deviceTypeID.equals("ERROR"))
				type = XlrDevice.guessDeviceType(deviceTypeID);
				
			break;
		default:
			break;
		}

		return type;
	}
	
	private void performStartup() throws XBeeException {
		// Reap the reader to start fresh. Save previous reader listeners if necessary.
		HashMap<XBeeRawReceiveListener, Boolean> rawReceiveListeners = null;
		HashMap<XBeePacketReceiveListener, Integer> packetReceiveListeners = null;
		if (xbeeReader != null) {
			rawReceiveListeners = xbeeReader.getRawReceiveListeners();
			packetReceiveListeners = xbeeReader.getPacketReceiveListeners();
		}

		xbeeReader = new XBeeReader(xbeeInterface);
		// The new reader starts in DEFAULT. It is then set to a mode that is already known, so a
		// reconnect skips the slow mode detection.
		xbeeReader.setXBeeReaderMode(XBeeMode.DEFAULT);

		// Use the already known mode, if any.
		if (mode != XBeeMode.DEFAULT) {
			xbeeReader.setXBeeReaderMode(mode);
		} 

		if (rawReceiveListeners != null) {
			xbeeReader.setRawReceiverListeners(rawReceiveListeners);
		}
		if (packetReceiveListeners != null) {
			xbeeReader.setPacketReceiverListeners(packetReceiveListeners);
		}
		
		// The reader must be running before mode detection. determineLocalMode sends commands and
		// waits for replies that only the reader delivers.
		xbeeReader.start();
		// Run the mode determination here before anything else.
		if (mode == XBeeMode.DEFAULT) {
			mode = determineLocalMode();
			if (mode == XBeeMode.AT) {
				try {
					// This short delay after AT detection lets the module settle before the HV and
					// VR queries below.
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
		xbeeReader.setXBeeReaderMode(mode);
		// When both versions are already known, the startup queries are skipped. This holds for a
		// device created by the copy constructor or for a reconnect.
		if (hardwareVersion != null && firmwareVersion != null)
			return;

		// Perform startup checks.
		ArrayList<ATCommand> atCommands = new ArrayList<ATCommand>();
		atCommands.add(new ATCommand("HV"));
		atCommands.add(new ATCommand("VR"));
		
 		ArrayList<ATCommandResponse> atResponses = null;
		try {
			atResponses = sendATCommands(atCommands, false);
		} catch (XBeeException e) {
			try {
				// Reading the versions may leave a transparent-mode module inside command mode.
				// The exit here keeps the port usable after the error is rethrown.
				exitATCommandMode();
			} catch (InvalidModeException e1) {
				// Do nothing.
			}
			
			throw new XBeeException(e.getErrorCode(), e.getMessage() + " > " + "Could not read Hardware and Firmware versions.");
		}
		// Analyze response.
		if (atResponses != null && atResponses.size() >= 2) {

			// Hardware version.
			if (mode == XBeeMode.AT) {
				try {
					StringBuilder sb = new StringBuilder();
					// In AT mode, HV comes back as hex text. The first one or two characters are
					// taken and decoded. A response four bytes long means the value had two hex
					// digits, for example "1F" plus trailing bytes gives 0x1F.
					sb.append((char)atResponses.get(0).getResponse()[0]);
					if (atResponses.get(0).getResponse().length == 4){
						sb.append((char)atResponses.get(0).getResponse()[1]);
					}
					
					hardwareVersion = HardwareVersion.get(HexUtils.hexStringToByteArray(sb.toString())[0]);
				} catch(Exception e){
					throw new XBeeException(99, "Error reading hardware version.");
				}
			} else {
				// In API mode the response data is already binary, so its first byte is the
				// hardware version itself.
				hardwareVersion = HardwareVersion.get(atResponses.get(0).getResponse()[0]);
			}

			// Firmware version.
			firmwareVersion = atResponses.get(1).getResponseString();
			// Leading zeros are stripped but at least one character is kept. For example "0001"
			// becomes "1" and "0" stays "0", so the version strings compare the same in every
			// mode.
			while (firmwareVersion.length() > 1 && firmwareVersion.startsWith("0")) {
				firmwareVersion = firmwareVersion.substring(1);
			}
			
			// Determine protocol from hardware and firmware versions.
			xbeeProtocol = XBeeProtocol.determineProtocol(hardwareVersion, firmwareVersion);
		} else {
			// Fewer than two responses means HV or VR was lost. The protocol cannot be derived
			// without both, so the startup fails.
			throw new XBeeException(3, "No response received reading firmware and hardware version.");
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeInterface#isConnected()
	 */
	@Override
	public boolean isConnected() {
		return xbeeInterface.isConnected();
	}
	
	/**
	 * Returns the Node Identifier (NI) of this XBee device.
	 * 
	 * @return Node Identifier of this device, {@code null} if not set.
	 * 
	 * @see #setNodeIdentifier(String)
	 * @see #initializeParameters()
	 */
	public String getNodeIdentifier() {
		return nodeIdentifier;
	}
	
	/**
	 * Sets the Node Identifier (NI) for this XBee device.
	 * 
	 * @param nodeIdentifier Node identifier to set for this XBee device.
	 * 
	 * @see #getNodeIdentifier()
	 * @see #initializeParameters()
	 */
	public void setNodeIdentifier(String nodeIdentifier){
		this.nodeIdentifier = nodeIdentifier;
	}
	
	/**
	 * Returns whether this XBee device is programmable or not.
	 * 
	 * @return {@code True} if this XBee device is programmable, {@code false} otherwise.
	 * 
	 * @see #setProgrammable(boolean)
	 */
	public boolean isProgrammable() {
		return isProgrammable;
	}

	/**
	 * Sets whether this XBee device is programmable or not.
	 * 
	 * @param isProgrammable {@code True} if this XBee device is programmable, 
	 *                                 {@code false} otherwise.
	 * 
	 * @see #isProgrammable()
	 * @see #initializeParameters()
	 */
	public void setProgrammable(boolean isProgrammable) {
		this.isProgrammable = isProgrammable;
	}
	
	/**
	 * Returns the firmware version of this XBee device.
	 * 
	 * <p><b>Note:</b> Returns {@code null} if the firmware version is unknown.</p>
	 * 
	 * @return Firmware version of this XBee device as String.
	 * 
	 * @see #getHardwareVersion()
	 * @see #getHardwareVersionString()
	 * @see #initializeParameters()
	 */
	public String getFirmwareVersion() {
		return firmwareVersion;
	}
	
	/**
	 * Sets the firmware version of this XBee device.
	 * 
	 * @param firmwareVersion Firmware version of this XBee Device.
	 * 
	 * @see #getFirmwareVersion()
	 * @see #initializeParameters()
	 */
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	/**
	 * Returns the hardware version of this XBee device.
	 * 
	 * @return HardwareVersion Hardware version of this XBee device as HardwareVersion, 
	 *         {@code null} if it has not been read yet.
	 * 
	 * @see #getFirmwareVersion()
	 * @see #getHardwareVersionString()
	 * @see #initializeParameters()
	 */
	public HardwareVersion getHardwareVersion() {
		return hardwareVersion;
	}
	
	/**
	 * Returns the hardware version of this XBee device in Hexadecimal format.
	 * 
	 * <p>The returned {@code String} has the following format: {@code 0xHV} 
	 * being HV the hexadecimal hardware version bytes.</p>
	 * 
	 * <p>For example: {@code 0x1F}</p>
	 * 
	 * @return Hardware version of this XBee device in hexadecimal format.
	 * 
	 * @see #getFirmwareVersion()
	 * @see #getHardwareVersion()
	 * @see #initializeParameters()
	 */
	public String getHardwareVersionString() {
		// Padding gives at least two hex digits. For example value 0x5 gives "0x05".
		String hex = Integer.toHexString(hardwareVersion.getValue());
		
		int zeros = 2 - hex.length();
        for (int i = 0; i < zeros; i++) {
        	hex = "0" + hex;
        }
        
        return "0x" + hex;
	}
	
	/**
	 * Returns the 16-bit address of this XBee device.
	 * 
	 * @return The 16-bit address of this XBee device.
	 * 
	 * @see #get64bitAddress()
	 * @see #initializeParameters()
	 */
	public XBee16BitAddress get16bitAddress() {
		return address16;
	}
	
	/**
	 * Sets the 16-bit address for this XBee device.
	 * 
	 * @param address16 The address to set.
	 * 
	 * @see #get16bitAddress()
	 * @see #get64bitAddress()
	 * @see #initializeParameters()
	 */
	public void set16bitAddress(XBee16BitAddress address16) {
		this.address16 = address16;
	}
	
	/**
	 * Returns the 64-bit address of this XBee device.
	 * 
	 * @return The 64-bit address of this XBee device. 
	 * 
	 * @see #get16bitAddress()
	 * @see #initializeParameters()
	 */
	public XBee64BitAddress get64bitAddress() {
		return address64;
	}
	
	/**
	 * Returns the device type of this XBee device.
	 * 
	 * <p><b>Note:</b> Returns {@code XBeeDeviceType.UNKNOWN} if its type is unsupported 
	 * or cannot be identified.</p>
	 * 
	 * @return Device type of this XBee device as {@code XBeeDeviceType}.
	 * 
	 * @see #initializeParameters()
	 * @see XBeeDeviceType
	 */
	public XBeeDeviceType getDeviceType() {
		return deviceType;
	}
	
	/**
	 * Sets the device type of this XBee device.
	 * 
	 * @param deviceType The device type of this XBee device.
	 * 
	 * @see #getDeviceType()
	 * @see #initializeParameters()
	 * @see XBeeDeviceType
	 */
	public void setDeviceType(XBeeDeviceType deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Returns the current connection mode that this XBee device is using.
	 * 
	 * <p>The object that this method returns is an instance of {@link XBeeMode}
	 * enumerated type.</p>
	 * 
	 * <p><b>Note:</b> A XBee device connected locally is always {@code XBeeMode.API}, 
	 * {@code XBeeMode.API_ESCAPE} or {@code XBeeMode.AT}. A XBee device connected 
	 * locally cannot be in {@code XBeeMode.DEFAULT} and this state is used when the 
	 * mode is not determined yet.</p>
	 * 
	 * <p><b>Note:</b> If the mode has not been determined yet, it is determined 
	 * before returning it.</p>
	 * 
	 * @return API if the XBee device mode is API (without escape characters), 
	 * 		   API_ESCAPE if the mode is API with escape characters enabled, and
	 * 		   AT if the XBee device mode is in Transparent mode.
	 * 
	 * @see XBeeMode
	 * @see #isConnected()
	 */
	public XBeeMode getMode(){
		if(isLocal){
			// If the mode is undetermined, determine it.
			if(mode == XBeeMode.DEFAULT){
				try {
					mode = determineLocalMode();
				} catch (XBeeException e) {
					e.printStackTrace();
				}
			}
		}else{			
			if(mode == XBeeMode.DEFAULT)
				mode = determineRemoteMode();
		}
		return mode;
	}

	/**
	 * This method updates the parameters of this XBee device.
	 * 
	 * <p>The following parameters are updated:</p>
	 * <ul>
	 * 	<li>This XBee device 64-bit address (SH + SL).</li>
	 *  <li>16-bit address (MY) (ZigBee devices only).</li>
	 * 	<li>Firmware and hardware version.</li>
	 * 	<li>Node Identifier (NI).</li>
	 * 	<li>Current mode ({@code XBeeMode}).</li>
	 * 	<li>Device type ({@code XBeeDeviceType}).</li>
	 * </ul>
	 * 
	 * <p><b>Note:</b> This method need to be called once a modification has been 
	 * made on any of this device's parameter, to keep local values updated.</p>
	 * 
	 * <p>If this device has been disconnected previous to this call, it will be 
	 * disconnected (as it was) after execution.</p>
	 * 
	 * @throws XBeeException If there is any error trying to update parameters for 
	 * 						 the XBee device.
	 * 
	 * @see #XBeeDevice(XBeeDevice)
	 * @see #readParameter(String)
	 * @see #setParameter(String, String)
	 */
	public void initializeParameters() throws XBeeException {
		// The connection state on entry is restored in finally. A caller that passed a closed
		// device gets it back closed, and an open device stays open.
		boolean wasConnected = isConnected();
		try{
			if(!isConnected())
				connect();
			
			if (isLocal)
				initializeParametersLocal();
			else
				initializeParametersRemote();
			
			// Mode detection runs after the parameter read so that the protocol and versions are
			// known. A mode set during connect is kept.
			if (mode == XBeeMode.DEFAULT)
				determineConnectionMode();
			
			if(xbeeProtocol == XBeeProtocol.GENERIC)
				xbeeProtocol = XBeeProtocol.determineProtocol(hardwareVersion, firmwareVersion);
			
			// Role detection is skipped for protocols whose role comes from CE and SS in the
			// parameter read above. It also runs only when the role is still unknown.
			if(deviceType == XBeeDeviceType.UNKNOWN && SHOULD_DETERMINE_ROLE &&
					                xbeeProtocol != XBeeProtocol.DIGI_MESH &&
									xbeeProtocol != XBeeProtocol.RAW_802_15_4 &&
									xbeeProtocol != XBeeProtocol.XTEND_DM &&
									xbeeProtocol != XBeeProtocol.DIGI_POINT &&
									xbeeProtocol != XBeeProtocol.XLR &&
									xbeeProtocol != XBeeProtocol.XLR_DM &&
									xbeeProtocol != XBeeProtocol.SX &&
									xbeeProtocol != XBeeProtocol.XLR_MODULE){
				try {
					deviceType = determineDeviceType();
				} catch (InvalidModeException e){}
			}
			
			XBeeSerialPortParameters oldParams = null;
			// If the xbeeInterface is also an AbstractXBeeSerialPort object,
			// reload some parameters from the device (baudrate, parity...)
			
			if(isLocal && xbeeInterface instanceof AbstractXBeeSerialPort){
				// Save the current port parameters to restore them afterwards.
				oldParams = ((AbstractXBeeSerialPort) xbeeInterface).getPortParameters();				
				try{
					String baudRateString = readParameter("BD", false);
					// If any of these reads fails, the current port value is kept. That one
					// setting is skipped and the others are still tried.
					oldParams.baudrate = translateBaudRate(baudRateString);
				}catch (Exception e){
					// Do nothing
				}
				try{
					String parityString = readParameter("NB", false);
					oldParams.parity = translateParity(parityString);
				}catch (Exception e){
					// Do nothing
				}
				try{
					String stopBitsString = readParameter("SB", false);
					oldParams.stopBits = translateStopBits(stopBitsString);
				}catch (Exception e){
					// Do nothing
				}				
			}
			
			if (isLocal) {
				// Read the working mode. If we are in AT mode, exit the command mode to 
				// prevent the communication interface from being busy.
				try {
					String modeString = readParameter("AP", false);
					// AP is read once more to fix the final mode. A value of 1 or 2 selects an API
					// mode, and any other value, or a read that fails, selects AT.
					switch (Integer.valueOf(modeString)) {
					case 1:
						setMode(XBeeMode.API);
						break;
					case 2:
						setMode(XBeeMode.API_ESCAPE);
						break;
					default:
						setMode(XBeeMode.AT);
						break;
					}
				} catch (Exception e) {}
				// A transparent-mode module may still be in command mode after the reads. Leaving
				// it stops the interface from staying busy with command mode.
				if (mode == XBeeMode.AT) {	
					try {
						exitATCommandMode();
					} catch (InvalidModeException e){}
				}
			}

			// Port parameters are applied last, after all command traffic. Changing the baud rate
			// earlier would break the exchange still in progress.
			if (oldParams != null)
				((AbstractXBeeSerialPort) xbeeInterface).setPortParameters(oldParams);
			
			initialized = true;
		} catch (XBeeException e){
			throw new XBeeException(e.getErrorCode(), "Error initializing XBee device parameters > " + e.getMessage());
		} finally {
			// SHOULD_DETERMINE_ROLE is static. It is reset after every initialization, so turning
			// it off affects only the next initialization in the whole process.
			SHOULD_DETERMINE_ROLE = true;
			// Restore the previous connection state.
			
			if (wasConnected && !isConnected()){
				connect();
			}else if(!wasConnected && isConnected()){
				disconnect();
			}
		}
	}
	
	/**
	 * This method updates the local parameters of this XBee device. 
	 * 
	 * @throws XBeeException If there is any error trying to update the parameters 
	 * 						 for this XBee device.
	 */
	private void initializeParametersLocal() throws XBeeException {
		// Responses come back in the order the commands are added. The fixed indexes below depend
		// on it: 0 SH, 1 SL, 2 NI, 3 R?, 4 %C, and from 5 the protocol-specific entries.
		ArrayList<ATCommand> commands = new ArrayList<ATCommand>();

		// Read general parameters.
		commands.add(new ATCommand("SH"));
		commands.add(new ATCommand("SL"));
		commands.add(new ATCommand("NI"));
		// R? is the region lock. Its response is read at index 3.
		commands.add(new ATCommand("R?"));
		// %C is the compatibility number. Its response is read at index 4 as hex.
		commands.add(new ATCommand("%C"));
		
		// Read specific parameters.
		switch(getXBeeProtocol()){
		case DIGI_MESH:
		case XTEND_DM:
		case SX:
			if (deviceType == null || deviceType == XBeeDeviceType.UNKNOWN){
				commands.add(new ATCommand("CE"));
				commands.add(new ATCommand("SS"));
			}
			break;
		case DIGI_POINT:
			if (deviceType == null || deviceType == XBeeDeviceType.UNKNOWN){
				commands.add(new ATCommand("CE"));
				commands.add(new ATCommand("SS"));
			}
			break;
		case ZIGBEE:
		case XTEND:
		case ZNET:
		case SMART_ENERGY:
			// Only get the 16-bit address if it has not yet been set.
			if( address16.equals(new XBee16BitAddress("0xFFFE")) )
				commands.add(new ATCommand("MY"));
			break;
		case RAW_802_15_4:
			if (deviceType == null || deviceType == XBeeDeviceType.UNKNOWN){
			commands.add(new ATCommand("CE"));
			commands.add(new ATCommand("SS"));
			}
			break;
		case XLR:
		case XLR_DM:
		case XLR_MODULE:
			// For XLR and XLR_DM, R/ takes index 5, which moves CE and SS to 6 and 7. XLR_MODULE
			// keeps CE and SS at 5 and 6.
			if(getXBeeProtocol() == XBeeProtocol.XLR ||
					getXBeeProtocol() == XBeeProtocol.XLR_DM)
				commands.add(new ATCommand("R/"));
			if (deviceType == null || deviceType == XBeeDeviceType.UNKNOWN){
			commands.add(new ATCommand("CE"));
			commands.add(new ATCommand("SS"));
			}
			break;
		default:
			break;
		}
		
		ArrayList<ATCommandResponse> responses = null;
		if (commands.size() > 0){			
			// Send AT commands and get responses.
			try {
				responses = sendATCommands(commands, false);
			} catch (XBeeException e) {
				// Make sure that the command mode is exited in case of error.
				if (isLocal && mode == XBeeMode.AT) {	
					try {
						exitATCommandMode();
					} catch (InvalidModeException exc){}
				}
				
				throw new XBeeException(e.getErrorCode(), e.getMessage() + " > " + "Could not read device information.");
			}
		}		

		// Parse general parameters.
		// 64-bit address.
		if (address64 == null){
			// High
			String high = responses.get(0).getResponseString();
			// Low
			String low = responses.get(1).getResponseString();

			// Do not parse address if any of the values is {@code null}.
			if (high != null && low != null) {
				// SH and SL are each padded to eight hex digits before they are joined. For
				// example SH "13A200" and SL "40A1B2C3" give "0013A20040A1B2C3", a 16-digit 64-bit
				// address.
				int zeros = 8 - high.length();
		        for (int i = 0; i < zeros; i++) {
		        	high = "0" + high;
		        }
		        zeros= 8 - low.length();
		        for (int i = 0; i < zeros; i++) {
		        	low = "0" + low;
		        }
				
				try{
					address64 = new XBee64BitAddress(high +low);
				}catch(Exception e){
					throw new XBeeException(99, "Error parsing MAC address: " + high + low);
				}
			}
		} 

		// Node identifier.
		// - Take care of non-printable characters! Parse 
		//   from HexString if the current AP is NOT AT.
		if (nodeIdentifier == null){
			String nodeID = responses.get(2).getResponseString();
			if( nodeID!= null){				
				// In API modes NI arrives as hex of the raw bytes and is decoded here. In AT mode
				// it is already text. Decoding from hex keeps non-printable characters intact.
				if(getMode()!= XBeeMode.AT)
					nodeIdentifier = new String(HexUtils.hexStringToByteArray(nodeID));
				else
					nodeIdentifier = nodeID;
			}
		}
		
		// Region lock.
		int _id = XBeeRegion.ALL.getID();
		String regionString = responses.get(3).getResponseString();
		if( regionString != null)
			try{	
				// A region string that is not a number leaves the ID at the ALL value.
				_id = Integer.parseInt(regionString);
			} catch (NumberFormatException e){
				// Do nothing, the region id will be ALL.
			}		
		region = XBeeRegion.get(_id);
		
		// Compatibility number.
		String compatibilityNumberString = responses.get(4).getResponseString();
		if (compatibilityNumberString != null && 
				!compatibilityNumberString.equalsIgnoreCase("ERROR")){
			try{
				// %C is parsed as hex, so "1A" gives 26. A reply of "ERROR" or an unparseable
				// reply leaves compatibilityVersion unchanged.
				compatibilityVersion = Integer.parseInt(compatibilityNumberString, 16);
			} catch(NumberFormatException e){
				// Do nothing, the compatibility version will be 0.
			}
		}
		// Calculate specific parameters.
		switch(getXBeeProtocol()){
		case DIGI_MESH:
		case XTEND_DM:
		case SX:
		case RAW_802_15_4:
			// CE and SS were only requested if the device type was unknown.
			if (deviceType == null || deviceType == XBeeDeviceType.UNKNOWN){
				String deviceTypeID = responses.get(5).getResponseString();
				String ssValue = responses.get(6).getResponseString();
				
				if(deviceTypeID != null && deviceTypeID.length() != 0 && !deviceTypeID.equals("ERROR"))
				switch (xbeeProtocol) {			
				case RAW_802_15_4:
					deviceType = Raw802Device.guessDeviceType(deviceTypeID);
					break;				
				case DIGI_MESH:
					deviceType = DigiMeshDevice.guessDeviceType(deviceTypeID, ssValue);
					break;
				case XTEND_DM:
					deviceType = XTendDigiMeshDevice.guessDeviceType(deviceTypeID, ssValue);
					break;
				case DIGI_POINT:
					deviceType = DigiPointDevice.guessDeviceType(deviceTypeID);
					break;
				case XLR:
				case XLR_DM:
					deviceType = XlrDevice.guessDeviceType(deviceTypeID);
					break;
				case SX:
					deviceType = SXDevice.guessDeviceType(deviceTypeID, ssValue);
					break;
				case XLR_MODULE:
					deviceType = XlrModuleDevice.guessDeviceType(deviceTypeID);
					break;
				default:
					break;
				}
			}
			break;
		case DIGI_POINT:
			// CE was only requested if the device type was unknown.
			if (deviceType == null || deviceType == XBeeDeviceType.UNKNOWN){
				String deviceTypeID = responses.get(5).getResponseString();
				if(deviceTypeID != null && deviceTypeID.length() != 0 && !deviceTypeID.equals("ERROR"))
					deviceType = DigiPointDevice.guessDeviceType(deviceTypeID);
			}
			break;
		case ZIGBEE:
		case XTEND:
		case ZNET:
		case SMART_ENERGY:
			// Only get the 16-bit address if it has not yet been set.
			if( address16.equals(new XBee16BitAddress("0xFFFE")) ){
				String mac16 = responses.get(5).getResponseString();
				if (mac16 != null){	
					// MY is padded to four hex digits. For example "1A" becomes "001A".
					int zeros = 4 - mac16.length();
					for (int i = 0; i < zeros; i++) {
						mac16 = "0" + mac16;
					}
					address16 = new XBee16BitAddress(mac16);
				}
			}
			break;
		case XLR:
		case XLR_DM:
		case XLR_MODULE:
			// Index of the CE response; R/ takes index 5 for XLR and XLR_DM.
			int deviceTypeIndex = 5;
			if(getXBeeProtocol() == XBeeProtocol.XLR ||
					getXBeeProtocol() == XBeeProtocol.XLR_DM){
				// Region lock.
				_id = XBeeRegion.ALL.getID();
				// For XLR and XLR_DM, R/ at index 5 overrides the R? region read at index 3.
				regionString = responses.get(5).getResponseString();
				if( regionString != null)
					try{	
						_id = Integer.parseInt(regionString);
					} catch (NumberFormatException e){
						// Do nothing, the region id will be ALL.
				}		
				region = XBeeRegion.get(_id);
				deviceTypeIndex = 6;
			}
			
			// CE and SS were only requested if the device type was unknown.
			if (deviceType == null || deviceType == XBeeDeviceType.UNKNOWN){
				String deviceTypeID = responses.get(deviceTypeIndex).getResponseString();
				String ssValue = responses.get(deviceTypeIndex + 1).getResponseString();

				if(deviceTypeID != null && deviceTypeID.length() != 0 && !deviceTypeID.equals("ERROR"))
				switch (xbeeProtocol) {			
				case RAW_802_15_4:
					deviceType = Raw802Device.guessDeviceType(deviceTypeID);
					break;					
				case DIGI_MESH:
					deviceType = DigiMeshDevice.guessDeviceType(deviceTypeID, ssValue);
					break;
				case XTEND_DM:
					deviceType = XTendDigiMeshDevice.guessDeviceType(deviceTypeID, ssValue);
					break;
				case DIGI_POINT:
					deviceType = DigiPointDevice.guessDeviceType(deviceTypeID);
					break;
				case XLR:
				case XLR_DM:
					deviceType = XlrDevice.guessDeviceType(deviceTypeID);
					break;
				case SX:
					deviceType = SXDevice.guessDeviceType(deviceTypeID, ssValue);
					break;
				case XLR_MODULE:
					deviceType = XlrModuleDevice.guessDeviceType(deviceTypeID);
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * This method updates the remote parameters of this XBee device. Remote devices
	 * will only be initialized if local device is in API or API escaped mode, otherwise
	 * nothing is done.
	 * 
	 * @throws XBeeException If there is any error trying to update the parameters for 
	 * 						 this XBee device.
	 */
	private void initializeParametersRemote() throws XBeeException {
		// Remote parameters can only be read through API frames. When the local device is in AT
		// mode, nothing is read, and the remote object keeps its current values.
		if (getLocalDeviceMode() == XBeeMode.AT)
			return;
		
		// Only read the 64-bit address if it is not known yet.
		if (address64 == null) {
			String high = readParameter("SH");
			String low = readParameter("SL");
			if (high != null && low != null) {
				// Padding is the same as for a local device: SH and SL are each padded to eight
				// hex digits, then joined into one 16-digit address.
				int zeros = 8 - high.length();
				for (int i = 0; i < zeros; i++) {
					high = "0" + high;
				}
				zeros = 8 - low.length();
				for (int i = 0; i < zeros; i++) {
					low = "0" + low;
				}
				address64 = new XBee64BitAddress(high + low);
			}
		}
		
		// Node identifier.
		if (nodeIdentifier == null){
			nodeIdentifier = readParameter("NI");
			if( nodeIdentifier != null )
				nodeIdentifier  = new String(HexUtils.hexStringToByteArray(nodeIdentifier));
		}
		
		// Region lock.
		try {
			int _id = XBeeRegion.ALL.getID();
			String regionString = readParameter("R?");
			if( regionString != null)
				try{	
					_id = Integer.parseInt(regionString);
				} catch (NumberFormatException e){
					// Do nothing, the region id will be ALL.
			}		
			region = XBeeRegion.get(_id);
			
		} catch (XBeeException e) {}
		
		// Compatibility number.
		try {
			String compatibilityNumberString = readParameter("%C");
			if (compatibilityNumberString != null &&
					!compatibilityNumberString.equalsIgnoreCase("ERROR")){
				try{
					compatibilityVersion = Integer.parseInt(compatibilityNumberString, 16);
				} catch(NumberFormatException e){
					// Do nothing, the compatibility version will be 0.
				}
			}
		} catch (XBeeException e) {}
		
		switch(getXBeeProtocol()){
		case ZIGBEE:
		case XTEND:
		case ZNET:
		case SMART_ENERGY:
			// Only get the 16-bit address if it has not yet been set.
			if( address16.equals(new XBee16BitAddress("0xFFFE")) ){
				String mac16 = readParameter("MY");
				int zeros = 4 - mac16.length();
		        for (int i = 0; i < zeros; i++) {
		        	mac16 = "0" + mac16;
		        }
		        address16 = new XBee16BitAddress(mac16);
			}
			break;

		case RAW_802_15_4:
		case DIGI_MESH:
		case XTEND_DM:
		case DIGI_POINT:
		case XLR:
		case XLR_DM:
		case SX:
		case XLR_MODULE:
			// Only XLR and XLR_DM read R/. The try block below is the body of this if, so the
			// other protocols in this group skip it.
			if(getXBeeProtocol() == XBeeProtocol.XLR ||
					getXBeeProtocol() == XBeeProtocol.XLR_DM)
			try {
				// Region lock.
				int _id = XBeeRegion.ALL.getID();
				String regionString = readParameter("R/");
				if( regionString != null)
					try{	
						_id = Integer.parseInt(regionString);
					} catch (NumberFormatException e){
						// Do nothing, the region id will be ALL.
				}					
				region = XBeeRegion.get(_id);					
			} catch (Exception e) {
				
			}
			
			if (deviceType == null || deviceType == XBeeDeviceType.UNKNOWN){
				String deviceTypeID = readParameter("CE");
				String ssValue = null;
				
				// SS is read only where the role guess uses it. The other protocols pass a null SS
				// value.
				if(getXBeeProtocol() == XBeeProtocol.DIGI_MESH ||
						getXBeeProtocol() == XBeeProtocol.XTEND_DM || 
						getXBeeProtocol() == XBeeProtocol.SX)
					ssValue = readParameter("SS");
				
				if(deviceTypeID != null){
					switch (getXBeeProtocol()) {
					case RAW_802_15_4:
						deviceType = Raw802Device.guessDeviceType(deviceTypeID);
						break;					
					case DIGI_MESH:
						deviceType = DigiMeshDevice.guessDeviceType(deviceTypeID, ssValue);
						break;
					case XTEND_DM:
						deviceType = XTendDigiMeshDevice.guessDeviceType(deviceTypeID, ssValue);
						break;
					case DIGI_POINT:
						deviceType = DigiPointDevice.guessDeviceType(deviceTypeID);
						break;
					case XLR:
					case XLR_DM:
						deviceType = XlrDevice.guessDeviceType(deviceTypeID);
						break;
					case SX:
						deviceType = DigiMeshDevice.guessDeviceType(deviceTypeID, ssValue);
						break;
					case XLR_MODULE:
						deviceType = XlrModuleDevice.guessDeviceType(deviceTypeID);
						break;
					default:
						break;
					}
				}
			}
			break;
			
		default:
			break;
		}

		String hv = readParameter("HV");

		if (hv != null)
			hardwareVersion = HardwareVersion.get(HexUtils.hexStringToByteArray(hv)[0]);

		String fv = readParameter("VR");

		if (fv != null) {
			firmwareVersion = fv;
			
			// Leading zeros are stripped as for a local device, so local and remote version
			// strings compare the same.
			while (firmwareVersion.length() > 1 && firmwareVersion.startsWith("0")) {
				firmwareVersion = firmwareVersion.substring(1);
			}	
		}
	}
	
	/**
	 * Purges the internal XBee device parameters to leave the device in 
	 * default mode.
	 * 
	 * <p>For a local device this method closes the connection with the XBee device 
	 * if it was open and waits 1 second. Then re-opens the communication with the 
	 * device and performs start-up parameters read. A remote device is initialized 
	 * again.</p>
	 * 
	 * @throws XBeeException if there is any error setting or reading the 
	 *         XBee device required parameters.
	 */
	public void purgeConnection() throws XBeeException {
		// Save connection status (closed or connected).
		boolean wasConnected = isConnected();
		// Check if the current connection has to be closed.
		if (wasConnected && isLocal) {
			// Only a local device is closed and reopened. A remote one is simply read again
			// through its local device.
			disconnect();
		}
		
		// Clearing mode and both versions makes the next connect run full mode detection and the
		// version queries, instead of trusting cached values.
		mode = XBeeMode.DEFAULT;
		firmwareVersion = null;
		hardwareVersion = null;
		
		if (isRemote()) {
			initializeParameters();
		} else {
			// Wait 1 second.
			try {
				// The one-second pause lets the module and port settle between close and reopen.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			
			connect();
			
			// Check if connection has to be closed.
			if (!wasConnected) {
				disconnect();
			}
		}
	}
	
	/**
	 * Sets the working mode for the local XBee device.
	 * 
	 * @param mode The mode to set. 
	 * 
	 * @see XBeeMode
	 * @see #getMode()
	 */
	public void setMode(XBeeMode mode){
		this.mode = mode;
		
		if (xbeeReader != null)
			xbeeReader.setXBeeReaderMode(mode);
	}
	
	/**
	 * Returns the frame ID that corresponds to the current frame 
	 * being processed.
	 * 
	 * @return The current frame ID used to process the response.
	 * 
	 * @see #getNextFrameID()
	 * @see #setCurrentFrameID(int)
	 */
	public int getCurrentFrameID() {
		if (isLocal)
			return currentFrameID;
		else
			return ((XBeeDevice)xbeeInterface).getCurrentFrameID();
	}
	
	/**
	 * Sets the current frame ID to process the response.
	 * 
	 * @param currentFrameID The current frame ID to set.
	 * 
	 * @see #getCurrentFrameID()
	 * @see #getNextFrameID()
	 */
	public void setCurrentFrameID(int currentFrameID) {
		if (isLocal)
			this.currentFrameID = currentFrameID;
		else
			((XBeeDevice)xbeeInterface).currentFrameID = currentFrameID;
	}

	/**
	 * Returns the next valid frame ID (value between 1 and 255).
	 * 
	 * <p>Also increments the current frame ID.</p>
	 * 
	 * @return The next valid frame ID.
	 * 
	 * @see #getCurrentFrameID()
	 * @see #setCurrentFrameID(int)
	 */
	public int getNextFrameID() {
		if (isLocal) {
			// Frame IDs cycle 1..255 and never take 0. 255 wraps to 1. The starting value 0xFF
			// makes the first ID handed out 1.
			if (currentFrameID == 0xFF){
				currentFrameID = 1;
			}else{
				currentFrameID = currentFrameID + 1;
			}
			return currentFrameID;
		} else
			return ((XBeeDevice)xbeeInterface).getNextFrameID();
	}
	
	/**
	 * Writes the given XBee packet to the receiver interface.
	 * 
	 * @param packet The XBee packet to write.
	 * 
	 * @throws IOException if any I/O error occurs during the write process.
	 * 
	 * @see com.pelviza.xbee.packet.XBeePacket
	 */
	private void writePacket(XBeePacket packet) throws IOException {
		// Verify if device running in API Escaped mode.
		switch (isLocal ? mode : getLocalDeviceMode()){
		// Only escaped API mode needs byte escaping. Plain API and AT mode write the frame bytes
		// unchanged.
		case API_ESCAPE:
			// API with escaped characters. Escape data if necessary.
			writeData(packet.generateByteArrayEscaped(), false);
			break;
		default:
			//API normal or AT mode. Write packet as it is.
			writeData(packet.generateByteArray(), false);
			break;
		}
		
		// Send listeners are notified after the write returns, and only when no IOException was
		// thrown.
		notifyPacketSent(packet);
	}
	
	/**
	 * Writes the specified data to the interface of this XBee device.
	 * 
	 * <p>This method is synchronized, so only one thread at a time can execute it.</p>
	 * 
	 * @param data The data to be sent through the device interface.
	 * @param notify {@code true} to notify the data sent, {@code false} otherwise.
	 * 
	 * @throws IOException if any I/O error occurs during the write process.
	 */
	private synchronized void writeData(byte data[], boolean notify) throws IOException {
		// A null output stream makes the write a silent no-op, with no error.
		if (xbeeInterface.getOutputStream() != null) {
			if (xbeeInterface instanceof AbstractXBeeSerialPort){
				// The raw-send listeners are notified only when notify is set and the list is not
				// empty. Packet writes pass false because they notify through notifyPacketSent
				// instead.
				if (notify && rawSendListeners.size() > 0)
					((AbstractXBeeSerialPort) getXBeeInterface()).writeToOutputStream(data, xbeeInterface.getOutputStream(), this, null);
				else
					((AbstractXBeeSerialPort) getXBeeInterface()).writeToOutputStream(data, xbeeInterface.getOutputStream());
			}
			else {
				if (notify && rawSendListeners.size() > 0) {
					xbeeInterface.getOutputStream().write(data);
					// Raw-send listeners are notified only after the write completes without
					// error.
					notifyRawDataSent(data);
				} else
					xbeeInterface.getOutputStream().write(data);
			}
		}
	}
	
	/**
	 * Sends the given raw data and reads the raw answer from the XBee interface of 
	 * this device, using the default timeout. Synchronous.
	 * 
	 * @param data The data to send.
	 * 
	 * @return The data that is received as a response.
	 * 
	 * @throws XBeeException if there is any problem sending data to the device or 
	 * 			with the connection. Also if the timeout is reached.
	 * 
	 * @see #sendRawDataAsync(byte[])
	 * @see #sendRawData(byte[], XBeeRawReceiveListener)
	 */
	public byte[] sendRawData(byte[] data) throws XBeeException {
		return sendRawData(data, timeout);
	}
	
	/**
	 * Sends the given raw data and reads the raw answer from the XBee interface of 
	 * this device. Synchronous.
	 * 
	 * @param data The data to send.
	 * @param timeout The maximum time to wait in milliseconds.
	 * 
	 * @return The data that is received as a response.
	 * 
	 * @throws XBeeException if there is any problem sending data to the device or 
	 * 			with the connection. Also if the timeout is reached.
	 * 
	 * @see #sendRawData(byte[])
	 * @see #sendRawDataAsync(byte[])
	 * @see #sendRawData(byte[], XBeeRawReceiveListener)
	 */
	public byte[] sendRawData(byte[] data, int timeout) throws XBeeException {
		return sendRawData(data, -1, timeout);
	}

	/**
	 * Sends the given raw data and reads the raw answer from the XBee interface of 
	 * this device. Synchronous.
	 * 
	 * @param data The data to send.
	 * @param nBytes In case of positive value means that the number of bytes to wait for 
	 * 				 before exiting this method. On the other hand, -1 means no control 
	 * 				 to exit this method.
	 * 
	 * @param timeout The maximum time to wait.
	 * 
	 * @return The data that is received as a response.
	 * 
	 * @throws XBeeException if there is any problem sending data to the device or 
	 * 			with the connection. Also if nothing is received before the timeout.
	 * 
	 * @see #sendRawData(byte[])
	 * @see #sendRawDataAsync(byte[])
	 * @see #sendRawData(byte[], XBeeRawReceiveListener)
	 */
	public byte[] sendRawData(byte[] data, final int nBytes, final int timeout) throws XBeeException {
		if (!isConnected()) 
			throw new XBeeException(2, "Cannot send data, connection not open.");
		
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Prepare the listener beforehand
		RawDataListener rawReceiveListener = null;
		// ED and RM replies can hold several carriage-return separated lines. For these commands
		// the read ends only by byte count or by timeout, never at a carriage return.
		if (new String(data).toUpperCase().startsWith("ATED") || 
				new String(data).toUpperCase().startsWith("ATRM"))
			// For these commands do not finish on carriage return.
			rawReceiveListener = new RawDataListener(os, nBytes, false);
		else
			rawReceiveListener = new RawDataListener(os, nBytes);
		try{			
			// Add the listener
			addRawReceiveListener(rawReceiveListener);
			
			writeData(data, true);
			// The deadline is absolute. Wakeups from os.wait(10) or spurious wakeups do not
			// stretch the total wait past timeout milliseconds. The loop also exits early once the
			// listener reports finished.
			long deadline = System.currentTimeMillis() + timeout;
			while (System.currentTimeMillis() < deadline) {
			    synchronized(os) {
			        try {
						os.wait(10);
					} catch (InterruptedException e) {
					}
			    }
			    if (rawReceiveListener.finished())
			    	break;
			}

			// A timeout with some bytes received is not an error: the partial buffer is returned.
			// Only an empty buffer raises error code 3.
			if (os.size() == 0)
				throw new XBeeException(3);
			
			return os.toByteArray();
		}catch(IOException e){
			throw new XBeeException(99, e.getMessage());
		}finally{
			// Remove the listener
			removeRawReceiveListener(rawReceiveListener);
		}
	}
	
	/**
	 * Private class to process incoming Raw PDUs. If the {@code nBytes} variable is strictly
	 * greater than 0 then it finishes when that number of bytes has been received.
	 * Otherwise, it finishes when it finds a carriage return character. 
	 */
	private class RawDataListener implements XBeeRawReceiveListener{
		ByteArrayOutputStream os;
		int nBytes = -1;
		int rBytes = 0;
		boolean recReturn = false;
		boolean finished = false;
		boolean finishOnCarriageReturn = true;
		
	    public RawDataListener(ByteArrayOutputStream os, int nBytes){
	    	this(os, nBytes, true);
	    }
	    
	    public RawDataListener(ByteArrayOutputStream os, int nBytes, boolean finishOnCarriageReturn){
	    	this.os = os;
	    	this.nBytes = nBytes;
	    	this.finishOnCarriageReturn = finishOnCarriageReturn;
	    }
	    
		@Override
		public synchronized void dataReceived(byte[] data) {
			// Bytes that arrive after the listener has finished are dropped, so the buffer
			// returned by sendRawData never grows past the terminating byte. A late reply to an
			// earlier command cannot be appended either.
			if (finished) return; // After notification don't process the data.
			if(nBytes <= 0 ){
				//-1 value means no length specified, so terminate when caught a carriage return.
				for(byte xbeeData:data){
					// When no byte count is given, a second carriage return ends the read. The
					// first carriage return ends it only when it comes early or when the second
					// collected byte is not 'T'. This lets an echoed command such as "ATxx\r" pass
					// before the real answer is collected.
					if(xbeeData==13 && recReturn && finishOnCarriageReturn){
						finished = true;
						break;
					}else if(xbeeData==13 && !recReturn && finishOnCarriageReturn){
						// This is the case when the packet might be for ex. an 
						// AT response like '+3b', since it can contain the carriage return
						// as part of the packet
						if(os.size() < 4){
							synchronized (os) {
								os.write(xbeeData);		
							}
							finished = true;
							break;
						}else if(os.size() > 1){
							byte[] contents = os.toByteArray();
							// Index 1 is the second collected byte. A reply whose second byte is
							// 'T' looks like an echoed "AT..." command, so reading goes on until
							// the next carriage return. Any other content is taken as the answer.
							if(contents[1]!='T'){
								synchronized (os) {
									os.write(xbeeData);		
								}
								finished = true;
								break;
							}
						}

						// Only the first carriage return of an echoed command reaches this point,
						// so recReturn is set here. The next carriage return then ends the read in
						// the first branch.
						recReturn = true;
					}
					synchronized (os) {
						os.write(xbeeData);
					}
				}
			}else{
				rBytes = rBytes +data.length;
				synchronized (os) {
					os.write(data, 0, data.length);	
				}
				
				// The count must match exactly. If one chunk pushes rBytes past nBytes, the
				// listener never finishes and the caller waits until the timeout. For example,
				// nBytes 4 with chunks of 3 and 2 gives 5, which never finishes.
				if(rBytes == nBytes)
					finished = true;
			}
			
			// The caller polls finished() every 10 ms in any case. The notify only wakes it early,
			// so a lost notify costs at most one poll interval.
			if (finished){
				synchronized (os) {
					os.notify();
				}
			}
		}

		
		public boolean finished(){
			return finished;
		}
	}
	
	/**
	 * Sends the given raw data to the XBee interface of this device. Asynchronous.
	 * 
	 * @param data The data to send.
	 * @param listener The listener to get asynchronous notifications of received PDUs.
	 *                 Can use an anonymous class or just pass a {@code null} value.
	 *                 
	 * @throws XBeeException if there is any problem sending data to the device or 
	 * 			with the connection.
	 * 
	 * @see #sendRawDataAsync(byte[])
	 * @see #sendRawData(byte[])
	 */
	public void sendRawData(byte[] data, XBeeRawReceiveListener listener) throws XBeeException {
		if (!isConnected()) 
			throw new XBeeException(2, "Cannot send data, connection not open.");
				
		// Add the listener preventively 
		if(listener != null){
			if(isLocal)
				xbeeReader.addRawReceiveListener(listener, true);
			else 
				((XBeeDevice) xbeeInterface).xbeeReader.addRawReceiveListener(listener, true);
		}		
		try{
			writeData(data, true);
		}catch(IOException e){
			throw new XBeeException(99, e.getMessage());
		}
	}
	
	/**
	 * Sends the given data to the interface without waiting for any answer. 
	 * Asynchronous.
	 * 
	 * @param data The data to send.
	 * 
	 * @see #sendRawData(byte[])
	 * @see #sendRawData(byte[], XBeeRawReceiveListener)
	 */
	public void sendRawDataAsync(byte[] data) throws XBeeException {
		sendRawData(data, (XBeeRawReceiveListener) null);
	}
	
	/**
	 * Sends the given XBee packet to the device and waits for its response. Synchronous.
	 *  
    * @param packet The XBee packet to be sent.
    * 
	* @return The received response packet, {@code null} for generic packets.
	* 
	* @throws InvalidModeException if the mode of the XBee is {@code XBeeMode.AT}.
	* @throws XBeeException if there is a timeout waiting for the response packet or 
	*                       an error writing the packet.
	* 
	* @see #sendXBeePacket(XBeePacket, XBeePacketReceiveListener)
	* @see #sendXBeePacketAsync(XBeePacket)
	* @see com.pelviza.xbee.packet.XBeePacket
	*/
	public XBeePacket sendXBeePacket(XBeePacket packet) throws InvalidModeException, XBeeException {
		return sendXBeePacket(packet, timeout);
	}
	
	/**
	 * Sends the given XBee packet to the device and waits for its response. Synchronous.
	 *  
    * @param packet The XBee packet to be sent.
    * @param timeout The maximum time to wait for the response.
    * 
	* @return The received response packet, {@code null} for generic packets.
	* 
	* @throws InvalidModeException if the mode of the XBee is {@code XBeeMode.AT}.
	* @throws XBeeException if there is a timeout waiting for the response packet or 
	*                       an error writing the packet.
	* 
	* @see #sendXBeePacket(XBeePacket, XBeePacketReceiveListener)
	* @see #sendXBeePacketAsync(XBeePacket)
	* @see com.pelviza.xbee.packet.XBeePacket
	*/
	public XBeePacket sendXBeePacket(XBeePacket packet, int timeout) throws InvalidModeException, XBeeException{
		if (!isConnected()) 
			throw new XBeeException(2, "Cannot send data, connection not open.");
		
		switch (getCommunicationMode()) {
		// We can not send XBee packets from AT mode
		case AT:
			throw new InvalidModeException("Invalid mode. XBee packets cannot be sent while in AT mode.");
		default:
			final ArrayList<XBeePacket> responseList = new ArrayList<XBeePacket>(); 
			
			// Generic packets are sent without waiting for a response.
			if (packet instanceof GenericXBeePacket){
				sendXBeePacketAsync(packet);
				return null;
			}else{
				// 9999 marks a packet whose frame ID has not been assigned yet.
				if (((XBeeAPIPacket)packet).hasAPIFrameID() && ((XBeeAPIPacket)packet).getFrameID() == 9999){
					((XBeeAPIPacket)packet).setFrameID(getNextFrameID());
				}

				XBeePacketReceiveListener packetReceiveListener = new XBeePacketReceiveListener() {
					public void packetReceived(XBeePacket receivedPacket) {
						// If the response is a Meta frame receive packet, extract the embedded frame
						// for the comparison.
						if (receivedPacket instanceof MetaFrameRxPacket)
							receivedPacket = ((MetaFrameRxPacket)receivedPacket).getEmbeddedFrame();
						
						// Check if it is an API packet
						if( ((XBeeAPIPacket) receivedPacket).hasAPIFrameID()) {
							// Only frames with a frame ID equal to the sent one are considered.
							// The checks below then reject frames that share the ID but have the
							// wrong API type or answer a different AT command. Frame IDs wrap at
							// 255, so an old reply can reuse an ID.
							if (((XBeeAPIPacket) receivedPacket).getFrameID() == ((XBeeAPIPacket)packet).getFrameID()) {
								// Compare APIIDs when frame IDs are equal
								// If packet is an API Packet and sent 
								// 1. AT Command or Queued AT Command response must be AT Command Response
								// 2. Remote AT command response must be Remote command response
								if( packet instanceof XBeeAPIPacket && receivedPacket instanceof XBeeAPIPacket ){
									XBeeAPIPacket sentAPIPacket = (XBeeAPIPacket) packet;
									XBeeAPIPacket receivedAPIPacket = (XBeeAPIPacket) receivedPacket;
									
									// An AT or queued AT request must be answered by an AT command
									// response, and a remote request by a remote response. A frame
									// of another type that carries the same frame ID is ignored,
									// and the wait goes on.
									if( (sentAPIPacket.getAPIID() == XBeeAPIType.AT_COMMAND 
											|| sentAPIPacket.getAPIID()== XBeeAPIType.AT_COMMAND_QUEUE)
										&& (receivedAPIPacket.getAPIID() != XBeeAPIType.AT_COMMAND_RESPONSE)){
										return;
									}else if( sentAPIPacket.getAPIID() == XBeeAPIType.REMOTE_AT_COMMAND_REQUEST &&
											receivedAPIPacket.getAPIID() != XBeeAPIType.REMOTE_COMMAND_RESPONSE){
										return;
									}else if( sentAPIPacket.getAPIID() == XBeeAPIType.WIFI_REMOTE_AT_COMMAND_REQUEST &&
											receivedAPIPacket.getAPIID() != XBeeAPIType.WIFI_REMOTE_AT_COMMAND_RESPONSE){
										return;
									}else if ( (sentAPIPacket instanceof ATCommandQueuePacket) && 
											(!((ATCommandQueuePacket)sentAPIPacket).getCommand().equalsIgnoreCase(((ATCommandResponsePacket)receivedPacket).getCommand())) ){
										// The response belongs to a different AT command, so it is not the expected one.
										return;
									}else if ((sentAPIPacket instanceof ATCommandPacket) && (!((ATCommandPacket)sentAPIPacket).getCommand().equalsIgnoreCase(((ATCommandResponsePacket)receivedPacket).getCommand())) ){
										// The response belongs to a different AT command, so it is not the expected one.
										return;
									}else if (sentAPIPacket instanceof RemoteATCommandPacket &&
											(!((RemoteATCommandPacket)sentAPIPacket).getCommand().equalsIgnoreCase(((RemoteATCommandResponsePacket)receivedPacket).getCommand())) ){
										// The response belongs to a different AT command, so it is not the expected one.
										return;
									}
								}
								// Ignore the packet if it is the same one that was sent.
								String expected = HexUtils.byteArrayToHexString(packet.generateByteArray());
								// The sent frame can come back through the reader, for example as
								// an echo. A byte-for-byte match with the sent frame is ignored so
								// it is never returned as its own response.
								String received = HexUtils.byteArrayToHexString(receivedPacket.generateByteArray());
									
								if( expected.equals(received)){
									return;
								}
	
								// The response is added to the list before the notify. The waiter
								// tests the list size after wait returns, so a reply that arrives
								// before wait starts is still seen once the timeout ends.
								responseList.add(receivedPacket);
								synchronized(responseList){
									responseList.notify();
								}
								
							}
						}
					}
				};
				
				// Preventively add the listener
				addPacketReceiveListener(packetReceiveListener);
				try {
					writePacket(packet);
					
					synchronized(responseList){
						try {
							// This is a single wait of up to timeout milliseconds, not a loop. An
							// early notify or a spurious wakeup returns at once, and an empty list
							// then ends as a timeout error.
							responseList.wait(timeout);
						} catch (InterruptedException e) {}
					}
					
					if(responseList.size() < 1)
						throw new XBeeException(3);		
					
					// When several matching frames arrive before the waiter wakes, only the first
					// is returned.
					return responseList.get(0);
				} catch (IOException e) {
					throw new XBeeException(99, e.getMessage());
				} finally {
					// Make sure we remove the packet listener
					removePacketReceiveListener(packetReceiveListener);
				}
			}
		}
	}
	
	/**
	* Sends the given XBee packet to the device and notifies its response to the 
	* provided listener. Asynchronous.
	*  
    * @param packet The XBee packet to be sent.
    * @param packetReceiveListener The listener to get asynchronous notifications of received packets. 
    *                    Can use an anonymous class or just pass a {@code null} value.
	* 
	* @throws InvalidModeException if the mode of the XBee is {@code XBeeMode.AT}.
	* @throws XBeeException if there is an error writing the packet.
	* 
	* @see #sendXBeePacketAsync(XBeePacket)
	* @see #sendXBeePacket(XBeePacket)
	* @see com.pelviza.xbee.packet.XBeePacket
	*/
	public void sendXBeePacket(XBeePacket packet, XBeePacketReceiveListener packetReceiveListener) throws InvalidModeException, XBeeException{
		if (!isConnected()) 
			throw new XBeeException(2, "Cannot send data, connection not open.");
	
		switch (getCommunicationMode()) {
		// We can not send XBee packets from AT mode
		case AT:
			throw new InvalidModeException("Invalid mode. XBee packets cannot be sent while in AT mode.");
		
		default:
			// Add response listener.
			if(packet instanceof XBeeAPIPacket){
				if(((XBeeAPIPacket)packet).hasAPIFrameID()){		    
					// The frame ID is assigned before the listener is registered, because the
					// reader filters by frame ID. A listener registered under 9999 would never
					// match.
					if(((XBeeAPIPacket)packet).getFrameID()== 9999){
						((XBeeAPIPacket)packet).setFrameID(getNextFrameID());
					}
					if(packetReceiveListener != null){					
						if(isLocal)
							xbeeReader.addPacketReceiveListener(packetReceiveListener, ((XBeeAPIPacket)packet).getFrameID());
						else 
							((XBeeDevice) xbeeInterface).xbeeReader.addPacketReceiveListener(packetReceiveListener, ((XBeeAPIPacket)packet).getFrameID());
					}
				}else{		    
					// Frames without a frame ID cannot be filtered by the reader, so this listener
					// receives every incoming packet.
					if(packetReceiveListener != null){						
						addPacketReceiveListener(packetReceiveListener);	
					}
				}
			}

			try {
				writePacket(packet);
			} catch (IOException e) {
				throw new XBeeException(99, e.getMessage());
			}
			break;
		}
	}
	
	/**
	 * Sends the given XBee packet to the device and does not expect any response 
	 * (useful for asynchronous responses or to send data). Asynchronous.
	 * 
	 * @param packet The XBee packet to send.
	 * 
	 * @throws InvalidModeException if the XBee mode is {@code XBeeMode.AT}
	 * @throws XBeeException If there is an error writing the packet.
	 * 
	 * @see XBeePacket
	 * @see #sendXBeePacket(XBeePacket)
	 * @see #sendXBeePacket(XBeePacket, XBeePacketReceiveListener)
	 */
	public void sendXBeePacketAsync(XBeePacket packet) throws InvalidModeException, XBeeException {
		sendXBeePacket(packet, (XBeePacketReceiveListener) null);
	}
	
	/**
	 * Returns the command mode character. It is used to enter AT command mode.
	 * 
	 * <p>By default the command mode character is {@code '+'}</p>.
	 * 
	 * @return Command mode character.
	 * 
	 * @see #enterATCommandMode()
	 * @see #setCommandModeChar(String)
	 */
	public String getCommandModeChar() {
		return commandChar;
	}

	/**
	 * Sets the new command mode character.
	 * 
	 * @param commandChar New command mode character.
	 * 
	 * @see #getCommandModeChar()
	 * @see #enterATCommandMode()
	 */
	public void setCommandModeChar(String commandChar) { 
		this.commandChar = commandChar;
	}
	
	/**
	 * Enters AT command mode.
	 * 
	 * <p><b>NOTE: </b> Only works if device is in {@link XBeeMode#AT} mode (or is an 
	 * XTend device) as module must be in transparent mode before this method is called.</p>
	 * 
	 * @throws XBeeException if there is any error trying to enter AT command mode
	 * @throws InvalidModeException if there is any attempt to enter 
	 * 			    				AT Command mode while in API or API Escaped modes
	 * 
	 * @see #exitATCommandMode()
	 * @see #isInATCommandMode()
	 */
	public void enterATCommandMode() throws XBeeException, InvalidModeException {
		// Check if module is in AT mode.		
		// XTends are an exception to this rule.
		if (XBeeDevice.this.mode != XBeeMode.AT && 
				xbeeProtocol != XBeeProtocol.XTEND &&
				xbeeProtocol != XBeeProtocol.XTEND_DM){
			throw new InvalidModeException("Invalid mode. Command mode can only be accesses while in AT mode.");
		}
		// The mode is saved so the finally block can restore it. The XTend case below switches to
		// AT just for this exchange.
		XBeeMode oldXTendMode = XBeeDevice.this.mode;
		
		// XTends have a special case because they might be
		// in API modes and yet still accept the AT command mode
		if (xbeeProtocol == XBeeProtocol.XTEND ||
				(xbeeProtocol == XBeeProtocol.XTEND_DM &&
				hardwareVersion.getValue() == HardwareVersionEnum.XT09_XXX.getValue()))
			setMode(XBeeMode.AT);
		
		try{
			// Send sequence of two command characters.
			sendRawDataAsync(commandChar.getBytes());
			sendRawDataAsync(commandChar.getBytes());
			
			// Check now that AT command mode is started.
			try {
				// Throws XBee timeout exception
				sendRawData(commandChar.getBytes(), 2000);	
			} catch (XBeeException e) {
				// A timeout on the third character does not always mean failure. The module may
				// already be in command mode, so it is checked with "AT" before the error is
				// rethrown.
				if (isInATCommandMode()){
					return;
				} else {
					throw e;
				}
			}
		} finally{
			// XTends have a special case because they might be
			// in API modes and yet still accept the AT command mode
			if (xbeeProtocol == XBeeProtocol.XTEND ||
					(xbeeProtocol == XBeeProtocol.XTEND_DM &&
					hardwareVersion.getValue() == HardwareVersionEnum.XT09_XXX.getValue()))
				setMode(oldXTendMode);
		}
	}
	
	/**
	 * Checks if the module is in AT command mode or not.
	 * 
	 * <p>The mode must be {@code AT} (or the device an XTend one) to check if we are 
	 * in Command Mode, otherwise an InvalidModeException will get thrown.</p>
	 * 
	 * @return {@code true} if the module is in AT command mode, {@code false} otherwise.
	 * 
	 * @throws InvalidModeException if there is any attempt 
	 * 								to check AT Command mode while in API mode.
	 * 
	 * @see #enterATCommandMode()
	 * @see #exitATCommandMode()
	 * @see XBeeMode#AT
	 */
	public boolean isInATCommandMode() throws InvalidModeException {
		// XTends are an exception to this rule.
		if( XBeeDevice.this.mode != XBeeMode.AT && 
				xbeeProtocol != XBeeProtocol.XTEND &&
				xbeeProtocol != XBeeProtocol.XTEND_DM){
			throw new InvalidModeException("Invalid mode. Command mode can only be checked while in AT mode.");
		}
		
		XBeeMode oldXTendMode = XBeeDevice.this.mode;
		// XTends have a special case because they might be
		// in API modes and yet still accept the AT command mode
		if (xbeeProtocol == XBeeProtocol.XTEND ||
				(xbeeProtocol == XBeeProtocol.XTEND_DM &&
				hardwareVersion.getValue() == HardwareVersionEnum.XT09_XXX.getValue()))
			setMode(XBeeMode.AT);
		
		byte[] responseAT = null;
		try{
			// Send AT command and return if received 'OK'.
			responseAT = sendRawData(CHECK_AT_COMMAND_MODE.getBytes(), 100);
		} catch (XBeeException e) {
			return false;
		}finally{
			// XTends have a special case because they might be
			// in API modes and yet still accept the AT command mode
			if (xbeeProtocol == XBeeProtocol.XTEND ||
					(xbeeProtocol == XBeeProtocol.XTEND_DM &&
					hardwareVersion.getValue() == HardwareVersionEnum.XT09_XXX.getValue()))
				setMode(oldXTendMode);
		}
		
		if (responseAT == null || responseAT.length == 0)
			return false;
		
		if (isATResponseOK(new String(responseAT))){
			return true;
		}
		return false;
	}
	
	/**
	 * Exits AT command mode.
	 * 
	 * @throws XBeeException if there is any error trying to exit the 
	 * 			AT command mode
	 * @throws InvalidModeException if there is any attempt to exit 
	 * 								AT Command mode while in API mode.
	 * 
	 * @see #enterATCommandMode()
	 * @see #isInATCommandMode()
	 */
	public void exitATCommandMode() throws XBeeException, InvalidModeException {
		// XTends are an exception to this rule.
		if (XBeeDevice.this.mode != XBeeMode.AT && 
				xbeeProtocol != XBeeProtocol.XTEND &&
				xbeeProtocol != XBeeProtocol.XTEND_DM){
			throw new InvalidModeException("Invalid mode. Command mode can only be checked while in AT mode.");
		}
		
		XBeeMode oldXTendMode = XBeeDevice.this.mode;
		// XTends have a special case because they might be
		// in API modes and yet still accept the AT command mode
		if (xbeeProtocol == XBeeProtocol.XTEND ||
				(xbeeProtocol == XBeeProtocol.XTEND_DM &&
				hardwareVersion.getValue() == HardwareVersionEnum.XT09_XXX.getValue()))
			setMode(XBeeMode.AT);
		
		try{
			// Send exit command.
			sendRawData(EXIT_AT_COMMAND_MODE.getBytes(), 300);
			try {
				// ATCN is followed by a 1.2 s pause. This lets the module leave command mode
				// before the next bytes, which would otherwise be read as commands.
				Thread.sleep(1200);
			} catch (InterruptedException e1) {}
		} finally{
			// XTends have a special case because they might be
			// in API modes and yet still accept the AT command mode
			if (xbeeProtocol == XBeeProtocol.XTEND ||
					(xbeeProtocol == XBeeProtocol.XTEND_DM &&
					hardwareVersion.getValue() == HardwareVersionEnum.XT09_XXX.getValue()))
				setMode(oldXTendMode);
		}
	}
	
	/**
	 * Returns the interface that provides communication with this 
	 * {@code XBeeDevice}.
	 * 
	 * @return The interface for communication with this {@code XBeeDevice}.
	 */
	public XBeeInterface getXBeeInterface() {
		return xbeeInterface;
	}

	/**
	 * Retrieves the XBee protocol of this XBee device.
	 * 
	 * @return The XBee protocol.
	 */
	public XBeeProtocol getXBeeProtocol() {
		return xbeeProtocol;
	}
	
	/**
	 * Sets the XBee protocol of this XBee device.
	 * 
	 * <p>NOTE: Using it will not change the XBee device itself, only the
	 * protocol this object assumes for it, so it should only be used if 
	 * you are absolutely sure of what you are doing.</p>
	 * 
	 * @param xbeeProtocol The xbee protocol to set.
	 */
	public void setXBeeProtocol(XBeeProtocol xbeeProtocol) {
		this.xbeeProtocol = xbeeProtocol;
	}
	
	/**
	 * Returns the Region lock for this XBee device.
	 * 
	 * @return This XBee device's Region Lock
	 * 
	 * @see #getCompatibilityNumber()
	 * @see #initializeParameters()
	 */
	public XBeeRegion getRegionLock() {
		return region;
	}
	
	/**
	 * Returns the compatibility number for this XBee device.
	 * 
	 * @return Compatibility number of this XBee device.
	 * 
	 * @see #getRegionLock()
	 * @see #initializeParameters()
	 */
	public int getCompatibilityNumber() {
		return compatibilityVersion;
	}

	/**
	 * Determines if this XBee device supports node discovery.
	 * 
	 * @return {@code true} if the protocol of this device supports node discovery, 
	 *         {@code false} otherwise.
	 */
	public boolean supportsNodeDiscover(){
		if(getXBeeProtocol() != XBeeProtocol.DIGI_MESH &&
				getXBeeProtocol() != XBeeProtocol.ZIGBEE &&
				getXBeeProtocol() != XBeeProtocol.RAW_802_15_4 &&
				getXBeeProtocol() != XBeeProtocol.XTEND_DM &&
				getXBeeProtocol() != XBeeProtocol.DIGI_POINT &&
				getXBeeProtocol() != XBeeProtocol.ZNET &&
				getXBeeProtocol() != XBeeProtocol.XLR &&
				getXBeeProtocol() != XBeeProtocol.SX &&
				getXBeeProtocol() != XBeeProtocol.XLR_DM &&
				getXBeeProtocol() != XBeeProtocol.XLR_MODULE)
			return false;
		
		return true;
	}
	
	/**
	 * Performs a node discovery operation in the local XBee network according to the
	 * devices' technology and retrieves all discovered remote XBee devices. Synchronous.
	 * 
	 * <p>The discovered remote XBee devices are initialized. The operation waits up 
	 * to 20 seconds.</p>
	 * 
	 * @return A list of all remote XBee devices found in the network.
	 * 
	 * @throws XBeeException if there is any error trying to perform the node discovery operation.
	 * @throws InvalidModeException if the node discovery operation is not supported in the 
	 *         communication interface of this {@code XBeeDevice}.
	 * 
	 * @see #nodeDiscover(int, boolean)
	 */
	public ArrayList<XBeeDevice> nodeDiscover() throws XBeeException, InvalidModeException {
		return nodeDiscover(20000);
	}
	
	/**
	 * Performs a node discovery operation in the local XBee network according to the
	 * devices' technology and retrieves all discovered remote XBee devices. Synchronous.
	 * 
	 * <p>The discovered remote XBee devices are initialized.</p>
	 * 
	 * @param timeout The maximum time to wait for the node discovery process to finish.
	 *                In milliseconds.
	 *                
	 * @return A list of all remote XBee devices found in the network.
	 * 
	 * @throws XBeeException if there is any error trying to perform the node discovery operation.
	 * @throws InvalidModeException if the node discovery operation is not supported in the 
	 *         communication interface of this {@code XBeeDevice}.
	 * 
	 * @see #nodeDiscover(int, boolean)
	 */
	public ArrayList<XBeeDevice> nodeDiscover(int timeout) throws XBeeException, InvalidModeException {
		return nodeDiscover(timeout, true);
	}
	
	/**
	 * Performs a node discovery operation in the local XBee network according to the
	 * devices' technology and retrieves all discovered remote XBee devices. Synchronous.
	 * 
	 * @param timeout The maximum time to wait for the node discovery process to finish.
	 *                In milliseconds.
	 * @param initializeDevices Indicates whether the discovered remote XBee devices
	 *                should be initialized or not.
	 *                
	 * @return A list of all remote XBee devices found in the network.
	 * 
	 * @throws XBeeException if there is any error trying to perform the node discovery operation.
	 * @throws InvalidModeException if the node discovery operation is not supported in the 
	 *         communication interface of this {@code XBeeDevice}.
	 * 
	 * @see #nodeDiscover()
	 * @see #initializeParameters()
	 */	
	public ArrayList<XBeeDevice> nodeDiscover(int timeout, boolean initializeDevices) throws XBeeException, InvalidModeException {
		// The value 2 is passed to NodeDiscovery as given.
		NodeDiscovery nodeDiscovery = new NodeDiscovery(this, 2, initializeDevices, timeout);
		return nodeDiscovery.discoverDevices();
	}
	
	/**
	 * Performs a node discovery operation in the provided XBee network according
	 * to the devices' technology, notifying the given listener. 
	 * 
	 * <p>The discovered remote XBee devices are initialized. The operation waits up 
	 * to 20 seconds.</p>
	 * 
	 * @param listener A node discovery listener to be notified.
	 *                 
	 * @throws XBeeException if there is any error trying to perform the node discovery operation.
	 * @throws InvalidModeException if the node discovery operation is not supported in the 
	 *         communication interface of this {@code XBeeDevice}.
	 * 
	 * @see #nodeDiscover(NodeDiscovery.INodeDiscoveryListener, int, boolean)
	 */
	public void nodeDiscover(NodeDiscovery.INodeDiscoveryListener listener) throws XBeeException, InvalidModeException {
		nodeDiscover(listener, 20000);
	}

	/**
	 * Performs a node discovery operation in the provided XBee network according
	 * to the devices' technology, notifying the given listener. 
	 * 
	 * <p>The discovered remote XBee devices are initialized.</p>
	 * 
	 * @param listener A node discovery listener to be notified.
	 * @param timeout The maximum time to wait for the node discovery process to finish.
	 * 
	 * @throws XBeeException if there is any error trying to perform the node discovery operation.
	 * @throws InvalidModeException if the node discovery operation is not supported in the 
	 *         communication interface of this {@code XBeeDevice}.
	 * 
	 * @see #nodeDiscover(NodeDiscovery.INodeDiscoveryListener, int, boolean)
	 */
	public void nodeDiscover(NodeDiscovery.INodeDiscoveryListener listener, int timeout) throws XBeeException, InvalidModeException {
		nodeDiscover(listener, timeout, true);
	}

	/**
	 * Performs a node discovery operation in the provided XBee network according
	 * to the devices' technology, notifying the given listener. 
	 * 
	 * @param listener A node discovery listener to be notified.
	 * @param timeout The maximum time to wait for the node discovery process to finish.
	 * @param initializeDevices Indicates whether the discovered remote XBee devices
	 *                           should be initialized or not.
	 * 
	 * @throws XBeeException if there is any error trying to perform the node discovery operation.
	 * @throws InvalidModeException if the node discovery operation is not supported in the 
	 *         communication interface of this {@code XBeeDevice}.
	 * 
	 * @see #nodeDiscover()
	 * @see #initializeParameters()
	 */
	public void nodeDiscover(NodeDiscovery.INodeDiscoveryListener listener, int timeout, boolean initializeDevices) throws XBeeException, InvalidModeException {
		NodeDiscovery nodediscovery = new NodeDiscovery(this, 2, initializeDevices, timeout);
		nodediscovery.discoverDevices(listener);
	}
	
	/**
	 * Reads and returns the value of the given local or remote parameter depending on 
	 * the type of this {@code XBeeDevice}. 
	 * 
	 * <p>If this {@code XBeeDevice} is not connected, it is connected for the operation 
	 * and disconnected at the end of it.</p>
	 * 
	 * @param parameter A string with a valid AT command to read its current value.
	 * 
	 * @return The current value of the given parameter.
	 * 
	 * @throws XBeeException if there is any error reading the parameter.
	 * 
	 * @see #readRemoteParameter(String, XBee64BitAddress)
	 * @see #setParameter(String, String)
	 * @see #initializeParameters()
	 */
	public String readParameter(String parameter) throws XBeeException {
		return readParameter(parameter, true);
	}
	
	/**
	 * Reads and returns the value of the given parameter depending on the type of this 
	 * {@code XBeeDevice}.
	 * 
	 * <p>If this {@code XBeeDevice} is not connected, it is connected for the operation 
	 * and disconnected at the end of it.</p>
	 * 
	 * @param parameter The AT command to execute, without 'AT' prefix.
	 * @param enterExitCommandMode {@code true} to enter and exit AT command mode for a 
	 *                             local device in AT mode, {@code false} otherwise.
	 * 
	 * @return The current value of the given parameter.
	 * 
	 * @throws XBeeException if there is any error reading the parameter.
	 * 
	 * @see #readRemoteParameter(String, XBee64BitAddress)
	 * @see #setParameter(String, String)
	 * @see #initializeParameters()
	 */
	public String readParameter(String parameter, boolean enterExitCommandMode) throws XBeeException{
		// Check and keep connection state.
		boolean connectionWasOpen = true;
		if (!isConnected()){
			connectionWasOpen = false;
			connect();
		}
		
		String response = null;
		try{
			// Read parameter depending on device type.
			if (isLocal)
				response = readLocalParameter(parameter, enterExitCommandMode);
			else
				response = readRemoteParameter(parameter);
		}catch(XBeeException e){
			throw e;
		}catch(InvalidModeException e){
			throw new XBeeException(e);
		}finally{
			// If connection was not open it means that connect method was called to read 
			// the parameter, so we must close it.
			if (!connectionWasOpen)
				disconnect();
		}

		return response;
	}
	
	/**
	 * Reads the given parameter from this local device.
	 * 
	 * @param parameter The AT command to execute, without 'AT' prefix.
	 * @param enterExitCommandMode {@code true} to enter and exit AT command mode.
	 * 
	 * @return The value of the parameter, {@code null} if the response status is not OK.
	 * 
	 * @throws XBeeException if there is any error sending the command.
	 */
	private String readLocalParameter(String parameter, boolean enterExitCommandMode) throws XBeeException {
		String response = null;
		ATCommandResponse atResponse = sendATCommand(new ATCommand(parameter), enterExitCommandMode);
		if (atResponse != null && atResponse.getResponseStatus() == ATCommandStatus.OK) {
			response = atResponse.getResponseString();
		}
		return response;
	}
	
	/**
	 * Reads and returns the current value of the given parameter from the remote 
	 * device with the given 64-bit address.
	 * 
	 * @param parameter The AT command to execute, without 'AT' prefix.
	 * @param destinationAddress The destination address of the remote device.
	 * 
	 * @return The current value of the given parameter.
	 * 
	 * @throws XBeeException if there is any error reading the parameter or the protocol 
	 *                       does not support remote AT commands.
	 * @throws InvalidModeException if the local XBee device is working in AT mode.
	 * 
	 * @see #readParameter(String)
	 * @see #setParameter(String, String)
	 * @see #initializeParameters()
	 */
	public String readRemoteParameter(String parameter, XBee64BitAddress destinationAddress) throws XBeeException, InvalidModeException{
		ATCommandResponse atResponse = null;
		try {
			if (isLocal){
				if(mode == XBeeMode.AT)
					throw new InvalidModeException("Cannot read remote parameters from a local AT device");
				
				switch (getXBeeProtocol()) {
				// Each protocol casts this object to its own device class to reach
				// sendRemoteATCommand. A GENERIC object reaches the default branch or the
				// ClassCastException handler and gets error 9.
				case ZIGBEE:
					atResponse = ((ZigBeeDevice) this).sendRemoteATCommand(destinationAddress, new ATCommand(parameter), 
							5000);
					break;
				case RAW_802_15_4:
					atResponse = ((Raw802Device) this).sendRemoteATCommand(destinationAddress, new ATCommand(parameter), 
							5000);
					break;
				case XBEE_WIFI:
					// Wi-Fi devices take the IP form of the destination, built from the 64-bit
					// address.
					atResponse = ((WiFiDevice) this).sendRemoteATCommand(new IP32BitAddress(destinationAddress), new ATCommand(parameter),
							5000);
					break;
				case DIGI_MESH:
					atResponse = ((DigiMeshDevice) this).sendRemoteATCommand(destinationAddress, new ATCommand(parameter), 
							5000);
					break;
				case XTEND_DM:
					atResponse = ((XTendDigiMeshDevice) this).sendRemoteATCommand(destinationAddress, new ATCommand(parameter), 
							5000);
					break;
				case SMART_ENERGY:
					throw new XBeeException(9, "Smart Energy devices do not support remote AT commands.");	
				case DIGI_POINT:
					atResponse = ((DigiPointDevice) this).sendRemoteATCommand(destinationAddress, new ATCommand(parameter), 
							5000);
					break;
				case ZNET:
					atResponse = ((ZNetDevice) this).sendRemoteATCommand(destinationAddress, new ATCommand(parameter), 
							5000);
					break;
				case XLR:
				case XLR_DM:
					atResponse = ((XlrDevice) this).sendRemoteATCommand(destinationAddress, new ATCommand(parameter), 
							5000);
					break;
				case SX:
					atResponse = ((SXDevice) this).sendRemoteATCommand(destinationAddress, new ATCommand(parameter), 
							5000);
					break;
				case XLR_MODULE:
					atResponse = ((XlrModuleDevice) this).sendRemoteATCommand(destinationAddress, new ATCommand(parameter), 
							5000);
					break;
				default:
					throw new XBeeException(9, "Generic XBee Devices cannot read remote AT parameters. Use Specific protocol devices instead.");					
				}	
	
			} else {
				if(getLocalDeviceMode() == XBeeMode.AT)
					throw new InvalidModeException("Cannot read remote parameters from a local AT device");
						
				// A remote device uses its local device's protocol and class to send, because the
				// frame goes out through that device.
				switch (((XBeeDevice) xbeeInterface).getXBeeProtocol()) {
				case ZIGBEE:
					atResponse = ((ZigBeeDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, new ATCommand(parameter),
							5000);
					break;
				case RAW_802_15_4:
					atResponse = ((Raw802Device)xbeeInterface).sendRemoteATCommand(destinationAddress, new ATCommand(parameter),
							5000);
					break;
				case XBEE_WIFI:
					atResponse = ((WiFiDevice)xbeeInterface).sendRemoteATCommand(new IP32BitAddress(destinationAddress), new ATCommand(parameter),
							5000);
					break;
				case DIGI_MESH:
					atResponse = ((DigiMeshDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, new ATCommand(parameter),
							5000);
					break;
				case XTEND_DM:
					atResponse = ((XTendDigiMeshDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, new ATCommand(parameter),
							5000);
					break;
				case SMART_ENERGY:
					throw new XBeeException(9, "Smart Energy devices do not support remote AT commands.");
				case DIGI_POINT:
					atResponse = ((DigiPointDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, new ATCommand(parameter),
							5000);
					break;
				case ZNET:
					atResponse = ((ZNetDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, new ATCommand(parameter),
							5000);
					break;
				case XLR:
				case XLR_DM:
					atResponse = ((XlrDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, new ATCommand(parameter),
							5000);
					break;
				case SX:
					atResponse = ((SXDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, new ATCommand(parameter),
							5000);
					break;
				case XLR_MODULE:
					atResponse = ((XlrModuleDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, new ATCommand(parameter),
							5000);
					break;
				default:
					throw new XBeeException(9, "Generic XBee Devices cannot set remote AT parameters. Use Specific protocol devices instead.");			
				}
			}

		} catch (ClassCastException e){
			throw new XBeeException(9, "Generic XBee Devices cannot set remote AT parameters. Use Specific protocol devices instead.");
		}
		
		// Verify response status.
		if (atResponse != null) {
			// OK returns the value. INVALID_COMMAND maps to error 9, the code determineRemoteMode
			// treats as "AT". Every other status maps to 99.
			if(atResponse.getResponseStatus() == ATCommandStatus.OK){
				return atResponse.getResponseString();
			}else if(atResponse.getResponseStatus() == ATCommandStatus.INVALID_COMMAND){
				throw new XBeeException(9, "Error reading " + parameter + " parameter: " + atResponse.getResponseStatus().getDescription());
			}
		}
		
		throw new XBeeException(99, "Error reading " + parameter + " parameter: " + atResponse.getResponseStatus().getDescription());
	}
	/**
	 * Reads and returns the current value of the given parameter from the remote 
	 * XBee Wi-Fi device with the given IP address.
	 * 
	 * @param parameter The AT command to execute, without 'AT' prefix.
	 * @param destinationIPAddress The destination IP address of the remote device.
	 * 
	 * @return The current value of the given parameter.
	 * 
	 * @throws XBeeException if there is any error reading the parameter or this is not 
	 *                       a Wi-Fi device.
	 * @throws InvalidModeException if the local XBee device is working in AT mode.
	 * 
	 * @see #readParameter(String)
	 * @see #setParameter(String, String)
	 * @see #initializeParameters()
	 */
	public String readRemoteParameter(String parameter, IP32BitAddress destinationIPAddress) throws XBeeException, InvalidModeException{
		ATCommandResponse atResponse = null;
		try {
			if (isLocal){
				if(mode == XBeeMode.AT)
					throw new InvalidModeException("Cannot read remote parameters from a local AT device");
				
				switch (getXBeeProtocol()) {
				case XBEE_WIFI:
					atResponse = ((WiFiDevice) this).sendRemoteATCommand(destinationIPAddress, new ATCommand(parameter), 
							5000);
					break;
					default:
					// This method is only supported in XBee Wi-Fi devices.
					throw new XBeeException(9, "Only WiFi devices support this command with IP Address.");	
				}	
	
			} else {
				if(getLocalDeviceMode() == XBeeMode.AT)
					throw new InvalidModeException("Cannot read remote parameters from a local AT device");
						
				// Here the protocol of this remote object itself is tested, while the local device
				// is cast to WiFiDevice for sending.
				switch (this.getXBeeProtocol()) {
				case XBEE_WIFI:
					atResponse = ((WiFiDevice)xbeeInterface).sendRemoteATCommand(destinationIPAddress, new ATCommand(parameter),
							5000);
					break;
				default:
					// This method is only supported in XBee Wi-Fi devices.
					throw new XBeeException(9, "Only WiFi devices support this command with IP Address.");	
				}
			}

		} catch (ClassCastException e){
			throw new XBeeException(9, "Only WiFi devices support this command with IP Address.");
		}
		
		// Verify response status.
		if (atResponse != null) {
			if(atResponse.getResponseStatus() == ATCommandStatus.OK){
				return atResponse.getResponseString();
			}else if(atResponse.getResponseStatus() == ATCommandStatus.INVALID_COMMAND){
				throw new XBeeException(9, "Error reading " + parameter + " parameter: " + atResponse.getResponseStatus().getDescription());
			}
		}
		
		throw new XBeeException(99, "Error reading " + parameter + " parameter: " + atResponse.getResponseStatus().getDescription());
	}
	
	/**
	 * Similar to {@link XBeeDevice#readParameter(String)} but reads the 
	 * parameter from this remote XBee device using its 64-bit address. 
	 * 
	 * @param parameter The AT command to execute, without 'AT' prefix.
	 * 
	 * @return The current value of the given AT command.
	 * 
	 * @throws XBeeException if there is any error trying to perform the get parameter operation.
	 * @throws InvalidModeException if the local XBee device is in AT mode.
	 * 
	 * @see #readRemoteParameter(String, XBee64BitAddress)
	 * @see #readParameter(String)
	 */
	private String readRemoteParameter(String parameter) throws XBeeException, InvalidModeException {
		return readRemoteParameter(parameter, address64);	
	}
	
	/**
	 * Sets the given local or remote parameter with a new value depending on  
	 * the type of this {@code XBeeDevice}. Synchronous.
	 * 
	 * <p>If this {@code XBeeDevice} is not connected, it is connected for the operation 
	 * and disconnected at the end of it.</p>
	 * 
	 * @param parameter A string with a valid AT command to execute.
	 * @param value The value of the given parameter.
	 * 
	 * @return An {@code ATCommandStatus} object with the result of the operation.
	 * 
	 * @throws XBeeException If there is an error setting the parameter.
	 * 
	 * @see #readParameter(String)
	 */
	public ATCommandStatus setParameter(String parameter, String value) throws XBeeException {
		return setParameter(parameter, value, true, false);
	}
	
	/**
	 * Sets the given parameter with a new value synchronously, sending it as a queued 
	 * AT command so it is not applied until changes are applied.
	 * 
	 * @param parameter  The parameter to set, without 'AT' prefix.
	 * @param value  The parameter's value.
	 * 
	 * @return An {@code ATCommandStatus} object with the result of the operation.
	 * 
	 * @throws XBeeException If there is an error setting the parameter.
	 * 
	 * @see #setParameter(String, String)
	 */
	public ATCommandStatus setQueueParameter(String parameter, String value) throws XBeeException {
		return setParameter(parameter, value, true, true);
	}
	
	/**
	 * Sets the given parameter with a new value synchronously.
	 * 
	 * <p>If this {@code XBeeDevice} is not connected, it is connected for the operation 
	 * and disconnected at the end of it.</p>
	 * 
	 * @param parameter The parameter to set, without 'AT' prefix.
	 * @param value The parameter's value.
	 * @param enterExitCommandMode {@code true} to create enter and exit AT command mode actions,
	 *   			false for no AT command mode actions. 
	 * 
	 * @return An {@code ATCommandStatus} object with the result of the operation.
	 * 
	 * @throws XBeeException If there is an error setting the parameter.
	 * 
	 * @see #setParameter(String, String)
	 * @see #setQueueParameter(String, String)
	 * @see #setQueueParameter(String, String, boolean)
	 */
	public ATCommandStatus setParameter(String parameter, String value, boolean enterExitCommandMode) throws XBeeException {
		return setParameter(parameter, value, enterExitCommandMode, false);
	}
	
	/**
	 * Sets the given parameter with a new value synchronously, sending it as a queued 
	 * AT command so it is not applied until changes are applied.
	 * 
	 * @param parameter The parameter to set, without 'AT' prefix.
	 * @param value The parameter's value.
	 * @param enterExitCommandMode {@code true} to create enter and exit AT command mode actions,
	 *   			false for no AT command mode actions.
	 * 
	 * @return An {@code ATCommandStatus} object with the result of the operation.
	 * 
	 * @throws XBeeException If there is an error setting the parameter.
	 * 
	 * @see #setParameter(String, String)
	 * @see #setParameter(String, String, boolean)
	 * @see #setQueueParameter(String, String)
	 */
	public ATCommandStatus setQueueParameter(String parameter, String value, boolean enterExitCommandMode) throws XBeeException {
		return setParameter(parameter, value, enterExitCommandMode, true);
	}
	
	/**
	 * Same processing as {@link XBeeDevice#setParameter(String,String)} but with the
	 * possibility to set it as a queue AT command.
	 * 
	 * @param parameter The parameter to set, without 'AT' prefix.
	 * @param value The parameter's value.
	 * @param enterExitCommandMode {@code true} to create enter and exit AT command mode actions,
	 *   			                         false for no AT command mode actions. 
	 * @param queue {@code true} to set as queue parameter, {@code false} to set it as a normal one.
	 * 
	 * @return An {@code ATCommandStatus} object with the result of the operation.
	 * 
	 * @throws XBeeException If there is an error setting the parameter.
	 * 
	 * @see #setLocalParameter(ATCommand, boolean, boolean)
	 * @see #setRemoteParameter(ATCommand, boolean)
	 */
	private ATCommandStatus setParameter(String parameter, String value, boolean enterExitCommandMode, boolean queue) throws XBeeException{
		
		// Check and keep connection state.
		boolean connectionWasOpen = true;
		if (!isConnected()){
			connectionWasOpen = false;
			connect();
		}
		
		try {

			ATCommand command = new ATCommand(parameter);
			if (value != null) {				
				// In AT mode, and on XTend modules that take command mode, the value is sent as
				// text. In API modes it is sent as bytes decoded from hex, so "0A" becomes the
				// single byte 0x0A.
				if(getCommunicationMode()== XBeeMode.AT
						|| xbeeProtocol == XBeeProtocol.XTEND
						|| (xbeeProtocol == XBeeProtocol.XTEND_DM && hardwareVersion.getValue() == HardwareVersionEnum.XT09_XXX.getValue()))
					command.setParameter(value);
				else
					command.setParameter(HexUtils.hexStringToByteArray(value));
			}

			if (isLocal)
				return setLocalParameter(command, enterExitCommandMode, queue);
			else
				return setRemoteParameter(command, queue);
		}catch(XBeeException e){
			throw e;
		}catch(InvalidModeException e){
			throw new XBeeException(99, e.getMessage());
			}finally{
			// If connection was not open it means that connect method was called to set 
			// the parameter, so we must close it.
			if (!connectionWasOpen)
				disconnect();
		}
	}
	
	/**
	 * This method only applies to local XBee devices. Sets the given 
	 * parameter with a new value. Synchronous.
	 * 
	 * @param command The AT command to send.
	 * @param enterExitCommandModes {@code false} for no AT command mode actions, otherwise {@code true}.
	 * @param queue {@code true} to set as queue parameter, {@code false} to set it as a normal one.
	 * 
	 * @return An {@code ATCommandStatus} object with the result of the operation, 
	 *         {@code ATCommandStatus.ERROR} if there is no response.
	 * 
	 * @throws XBeeException if there is an error sending the command.
	 * 
	 * @see #setParameter(String, String)
	 */
	private ATCommandStatus setLocalParameter(ATCommand command, boolean enterExitCommandModes, boolean queue) throws XBeeException {
		ATCommandResponse response = null;
		
		if (queue)
			response = sendQueueATCommand(command, enterExitCommandModes);
		else
			response = sendATCommand(command, enterExitCommandModes);
		
		// Verify response stat. If it was not correctly sent, return the
		// operation status.
		if (response != null)
			return response.getResponseStatus();
		return ATCommandStatus.ERROR;
	}

	/**
	 * Sets the given parameter command with a new value to the specified
	 * remote XBee device. Synchronous.
	 * 
	 * @param command The parameter and new value.
	 * @param destinationAddress The remote destination to send the command to.
	 * @param queue {@code true} to set as queue parameter, {@code false} to set it as a normal one.
	 * 
	 * @return An {@code ATCommandStatus} object with the result of the operation.
	 * 
	 * @throws XBeeException If there is an error sending the command.
	 * @throws InvalidModeException If the operating mode of the local XBee device does not allow it.
	 * 
	 * @see #setRemoteParameter(ATCommand, XBee64BitAddress)
	 */
	public ATCommandStatus setRemoteParameter(ATCommand command, XBee64BitAddress destinationAddress, boolean queue) throws XBeeException, InvalidModeException{
		int remoteATCommandOptions = 0;
		if (queue) {
			// Preserve old options
			if (isLocal) {
				remoteATCommandOptions = getRemoteATCommandOptions();
				// Apply queue option
				setRemoteATCommandOptions(remoteATCommandOptions & 0xfd);
			} else {
				// A remote device changes its local device's options, since those are the options
				// used in the frames that are sent.
				remoteATCommandOptions = ((XBeeDevice)xbeeInterface).getRemoteATCommandOptions();
				// Apply queue option
				((XBeeDevice)xbeeInterface).setRemoteATCommandOptions(remoteATCommandOptions & 0xfd);
			}
		}
		
		ATCommandResponse response = null;
		try {
			response = sendRemoteATCommand(command, destinationAddress);
		} finally {
			// Undo queue option
			if (queue) {
				if (isLocal) {
					setRemoteATCommandOptions(remoteATCommandOptions);
				} else
					((XBeeDevice)xbeeInterface).setRemoteATCommandOptions(remoteATCommandOptions);
			}
		}
		
		// Verify response stat. If it was not correctly sent, 
		// return the operation status.			
		if (response != null)
			return response.getResponseStatus();
		return ATCommandStatus.ERROR;
	}
	
	/**
	 * Sets the given parameter command with a new value to the specified
	 * remote XBee device. Synchronous.
	 * 
	 * @param command The parameter and new value.
	 * @param destinationAddress The remote destination to send the command to.
	 * 
	 * @return An {@code ATCommandStatus} object with the result of the operation.
	 * 
	 * @throws XBeeException If there is an error sending the command.
	 * @throws InvalidModeException If the operating mode of the local XBee device does not allow it.
	 * 
	 * @see #setRemoteParameter(ATCommand, XBee64BitAddress, boolean)
	 */
	public ATCommandStatus setRemoteParameter(ATCommand command, XBee64BitAddress destinationAddress) throws XBeeException, InvalidModeException{
		return setRemoteParameter(command, destinationAddress, false);
	}
	
	/**
	 * Sets an AT command in this remote device, using its 64-bit address. Synchronous.
	 * 
	 * @param command The parameter and new value.
	 * @param queue {@code true} to set as queue parameter, {@code false} to set it as a normal one.
	 * 
	 * @return An {@code ATCommandStatus} object with the result of the operation.
	 * 
	 * @throws XBeeException If there is an error sending the command.
	 * @throws InvalidModeException If the operating mode of the local XBee device does not allow it.
	 */
	private ATCommandStatus setRemoteParameter(ATCommand command, boolean queue) throws XBeeException, InvalidModeException {
		return setRemoteParameter(command, address64, queue);
	}
	
	/**
	 * Sends the given AT command to this {@code XBeeDevice} and waits for the response. Synchronous.
	 * 
	 * @param command The AT command to send.
	 * 
	 * @return The AT command response.
	 * 
	 * @throws XBeeException if there is any problem sending the command to the device or 
	 *                       a timeout waiting for the response.
	 * 
	 * @see #sendATCommandAsync(ATCommand)
	 * @see #sendQueueATCommand(ATCommand)
	 */
	public ATCommandResponse sendATCommand(ATCommand command) throws XBeeException{
		return sendATCommand(command, timeout, true, false);
	}

	/**
	 * Sends the given AT command to this {@code XBeeDevice} and waits for the response. Synchronous.
	 * 
	 * @param command The AT command to send.
	 * @param timeout The maximum time to wait in milliseconds.
	 * 
	 * @return The AT command response.
	 * 
	 * @throws XBeeException if there is any problem sending the command to the device or 
	 *                       a timeout waiting for the response.
	 * 
	 * @see #sendATCommand(ATCommand)
	 * @see #sendATCommandAsync(ATCommand)
	 * @see #sendQueueATCommand(ATCommand)
	 */
	public ATCommandResponse sendATCommand(ATCommand command, int timeout) throws XBeeException {
		return sendATCommand(command, timeout, true, false);
	}

	/**
	 * Sends the given AT command to this {@code XBeeDevice} and waits for the response. Synchronous.
	 * 
	 * @param command The AT command to send.
	 * @param enterExitATCommandMode {@code true} to create enter and exit AT command mode actions,
	*          {@code false} for no AT command mode actions.
	 * 
	 * @return The AT command response.
	 * 
	 * @throws XBeeException if there is any problem sending the command to the device or 
	 *                       a timeout waiting for the response.
	 * 
	 * @see #sendATCommand(ATCommand)
	 * @see #sendATCommandAsync(ATCommand)
	 * @see #sendATCommand(ATCommand, int)
	 * @see #sendQueueATCommand(ATCommand)
	 * @see #sendQueueATCommand(ATCommand, boolean)
	 */
	public ATCommandResponse sendATCommand(ATCommand command, boolean enterExitATCommandMode) throws XBeeException {
		return sendATCommand(command, timeout, enterExitATCommandMode, false);
	}
	
	/**
	 * Sends the given AT command to the device as a queued AT command and waits 
	 * for the response. Synchronous.
	 * 
	 * @param command The AT command to send.
	 * 
	 * @return The AT command response.
	 * 
	 * @throws XBeeException if there is any problem sending the command to the device or 
	 *                       a timeout waiting for the response.
	 * 
	 * @see #sendATCommand(ATCommand)
	 * @see #sendQueueATCommand(ATCommand, int)
	 */
	public ATCommandResponse sendQueueATCommand(ATCommand command) throws XBeeException {
		return sendATCommand(command, timeout, true, true);
	}
	/**
	 * Sends the given AT command to the device as a queued AT command and waits 
	 * for the response. Synchronous.
	 * 
	 * @param command The AT command to send locally.
	 * @param timeout The maximum time to wait in milliseconds.
	 * 
	 * @return The AT command response.
	 * 
	 * @throws XBeeException if there is any problem sending the command to the device or 
	 *                       a timeout waiting for the response.
	 * 
	 * @see #sendQueueATCommand(ATCommand)
	 */
	public ATCommandResponse sendQueueATCommand(ATCommand command, int timeout) throws XBeeException {
		return sendATCommand(command, timeout, true, true);
	}
	
	/**
	 * Sends the given AT command to the device as a queued AT command and waits 
	 * for the response. Synchronous.
	 * 
	 * @param command The AT command to send.
	 * @param enterExitATCommandMode {@code true} to create enter and exit AT command mode actions,
	 *   			                       false for no AT command mode actions.
	 * 
	 * @return The AT command response.
	 * 
	 * @throws XBeeException if there is any problem sending the command to the device or 
	 *                       a timeout waiting for the response.
	 * 
	 * @see #sendQueueATCommand(ATCommand)
	 * @see #sendQueueATCommand(ATCommand, int)
	 */
	public ATCommandResponse sendQueueATCommand(ATCommand command, boolean enterExitATCommandMode) throws XBeeException {
		return sendATCommand(command, timeout, enterExitATCommandMode, true);
	}
	
	/**
	 * Sends the given AT command to the device as a queued AT command without 
	 * waiting for the response. Asynchronous.
	 * 
	 * @param command The AT command to send.
	 * 
	 * @throws XBeeException if there is any problem sending the command to the device.
	 * 
	 * @see #sendQueueATCommandAsync(ATCommand, boolean)
	 * @see #sendATCommand(ATCommand)
	 * @see #sendQueueATCommand(ATCommand)
	 */
	public void sendQueueATCommandAsync(ATCommand command) throws XBeeException {
		sendATCommandAsync(command, true, true);
	}
	/**
	 * Sends the given AT command to the device as a queued AT command without 
	 * waiting for the response. Asynchronous.
	 * 
	 * @param command The AT command to send.
	 * @param enterExitATCommandMode {@code true} to create enter and exit AT command mode actions,
	 *   			                         {@code false} for no AT command mode actions.
	 * 
	 * @throws XBeeException if there is any problem sending the command to the device.
	 * 
	 * @see #sendQueueATCommandAsync(ATCommand)
	 * @see #sendATCommand(ATCommand, boolean)
	 * @see #sendQueueATCommand(ATCommand, boolean)
	 */
	public void sendQueueATCommandAsync(ATCommand command, boolean enterExitATCommandMode) throws XBeeException {
		sendATCommandAsync(command, enterExitATCommandMode, true);
	}
	
	/**
	 * Sends the given list of AT commands to the device as queued AT commands and 
	 * receives the responses. Synchronous.
	 * 
	 * @param commands The list of AT commands to send
	 * 
	 * @return The list of command responses that contains also the command itself.
	 *         
	 * @throws XBeeException if there is any problem sending the commands to the device.
	 */
	public ArrayList<ATCommandResponse> sendQueueATCommands(ArrayList<ATCommand> commands) throws XBeeException {
		return sendATCommands(commands, true, true);
	}
	
	/**
	 * Sends the given AT command to this {@code XBeeDevice} without waiting for 
	 * the response. Asynchronous.
	 * 
	 * @param command The AT command to send.
	 * 
	 * @throws XBeeException if there is any problem sending the command to the device.
	 * 
	 * @see #sendATCommand(ATCommand)
	 * @see #sendATCommandAsync(ATCommand, boolean)
	 * @see #sendQueueATCommandAsync(ATCommand)
	 * @see #sendQueueATCommandAsync(ATCommand, boolean)
	 */
	public void sendATCommandAsync(ATCommand command) throws XBeeException {
		sendATCommandAsync(command, true, false);
	}
	
	/**
	 * Sends the given AT command to this {@code XBeeDevice} without waiting for 
	 * the response. Asynchronous.
	 * 
	 * @param command The AT command to send.
	 * @param enterExitATCommandMode {@code true} to create enter and exit AT command mode actions,
	 *   			false for no AT command mode actions. 
	 * 
	 * @throws XBeeException if there is any problem sending the command to the device.
	 * 
	 * @see #sendATCommandAsync(ATCommand)
	 * @see #sendATCommand(ATCommand)
	 * @see #sendQueueATCommandAsync(ATCommand)
	 * @see #sendQueueATCommandAsync(ATCommand, boolean)
	 */
	public void sendATCommandAsync(ATCommand command, boolean enterExitATCommandMode) throws XBeeException {
		sendATCommandAsync(command, enterExitATCommandMode, false);
	}
	
	/**
	 * Sends the given AT command to this {@code XBeeDevice} without waiting for 
	 * the response. Asynchronous.
	 * 
	 * @param command The AT command to send.
	 * @param enterExitATCommandMode {@code true} to create enter and exit AT command mode actions,
	 *   			{@code false} for no AT command mode actions. 
	 * @param queue if this is a queue AT Command
	 * 
	 * @throws XBeeException if there is any problem sending the command to the device.
	 * 
	 * @see #sendATCommandAsync(ATCommand)
	 * @see #sendATCommand(ATCommand)
	 * @see #sendQueueATCommandAsync(ATCommand)
	 * @see #sendQueueATCommandAsync(ATCommand, boolean)
	 */
	private void sendATCommandAsync(ATCommand command, boolean enterExitATCommandMode, boolean queue) throws XBeeException{
		try {
			sendATCommandWithListener(command, null, enterExitATCommandMode, queue);
		} catch (InvalidModeException e) { 
			// Async versions will never throw exception based on mode
		}
	}
	
	/**
	 * Sends the given AT command to this {@code XBeeDevice} and waits for the response. Synchronous.
	 * 
	 * @param command The AT command to send.
	 * @param timeout The time to wait for an answer.
	 * @param enterExitATCommandMode {@code true} to create enter and exit AT command mode actions,
	 *   			         false for no AT command mode actions. 
	 * @param queue {@code true} to send it as a queued AT command.
	 * 
	 * @return The AT command response.
	 * 
	 * @throws XBeeException if there is any problem sending the command to the device or 
	 *                       a timeout waiting for the response.
	 * 
	 * @see #sendATCommand(ATCommand)
	 * @see #sendATCommandAsync(ATCommand)
	 * @see #sendATCommand(ATCommand, int)
	 */
	private ATCommandResponse sendATCommand(ATCommand command, int timeout, boolean enterExitATCommandMode, boolean queue) throws XBeeException{
		// Check connection state and throw exception if it is not open.
		if (!isConnected())
			throw new XBeeException(2, "Cannot send data, connection not open.");

		// A remote device can only be reached with API frames. Its local device being in AT mode
		// rules that out.
		if(isRemote() && getCommunicationMode() == XBeeMode.AT)
			throw new XBeeException(9, "Remote devices cannot send AT Commands if local device is in AT mode.");

		// Same XTend handling as in enterATCommandMode: AT mode is forced for this exchange and
		// restored in finally.
		XBeeMode oldXTendMode = XBeeDevice.this.mode;
		// XTends have a special case because they might be
		// in API modes and yet still accept the AT command mode
		if (xbeeProtocol == XBeeProtocol.XTEND ||
				(xbeeProtocol == XBeeProtocol.XTEND_DM &&
				hardwareVersion.getValue() == HardwareVersionEnum.XT09_XXX.getValue()))
			setMode(XBeeMode.AT);
				
		ATCommandResponse response = null;
		try {
		// We have to wait for an response depending on the current mode.
		switch (getCommunicationMode()) {
		case AT:

				if(enterExitATCommandMode)
					try {
						enterATCommandMode();
					} catch (InvalidModeException e) {
					}
				byte[] answer = sendRawData(command.generateByteArray(), timeout);
				// Remove the trailing carriage return from the answer.
				if (answer!=null && answer[answer.length-1]==13 ){
					byte[] temp = new byte[answer.length-1];
					System.arraycopy(answer, 0, temp, 0, answer.length-1);					
					response = new ATCommandResponse(command, temp, getMode());
				}else{
					response = new ATCommandResponse(command, answer, getMode());	
				}				
				if(enterExitATCommandMode)
					try {
						exitATCommandMode();
					} catch (InvalidModeException e) {
					}
				// A single 0x00 byte is treated as an invalid answer.
				if (answer.length == 1 && answer[0] == 0x00)
					throw new XBeeException(13, "Invalid answer");
			break;
		default:
			XBeeAPIPacket packet = null;
			// Queued AT frames are built only for a local device. Queuing is not possible through
			// a remote request.
			if (queue) {
				// Make sure that is a local command
				if (isRemote()) {
					throw new XBeeException(9, "Remote devices cannot send Queue AT Commands.");
				}
				packet = new ATCommandQueuePacket(getNextFrameID(), command.getCommand(), command.getParameter());
			} else {
				if (isRemote())
					packet = new RemoteATCommandPacket(getNextFrameID(), address64, address16, 0, command.getCommand(), command.getParameter());
				else
					packet = new ATCommandPacket(getNextFrameID(), command.getCommand(), command.getParameter());
			}

			try {
				if (isRemote()) {
					RemoteATCommandResponsePacket answerPacket = (RemoteATCommandResponsePacket)sendXBeePacket(packet, timeout);
					response = new ATCommandResponse(command, answerPacket.getCommandParameter(), answerPacket.getStatus(), getMode());
				} else {
					ATCommandResponsePacket answerPacket = (ATCommandResponsePacket)sendXBeePacket(packet, timeout);
					response = new ATCommandResponse(command, answerPacket.getCommandData(), answerPacket.getStatus(), getMode());
				}
			} catch(InvalidModeException e) {
			} catch(ClassCastException e) {
				System.err.println("Received an invalid packet type after sending an AT Command packet.");
				e.printStackTrace();
			}
		}
		} finally {
			// XTends have a special case because they might be
			// in API modes and yet still accept the AT command mode
			if (xbeeProtocol == XBeeProtocol.XTEND ||
					(xbeeProtocol == XBeeProtocol.XTEND_DM &&
					hardwareVersion.getValue() == HardwareVersionEnum.XT09_XXX.getValue()))
				setMode(oldXTendMode);
		}
		return response;
	}
	/**
	 * Sends the given AT command to this {@code XBeeDevice} and notifies the given listener
	 * when the response is received. Asynchronous.
	 * 
	 * @param command The AT command to send.
	 * @param listener The listener to get notifications: a raw receive listener in AT mode, 
	 *                 a packet receive listener in API modes, or {@code null}.
	 * @param enterExitATCommandMode {@code true} to create enter and exit AT command mode actions.
	 * @param queue {@code true} to send it as a queue parameter, false to send it as a normal one.
	 * 
	 * @throws XBeeException if there is any problem sending the command to the device or 
	 *                       the listener type does not match the mode.
	 * @throws InvalidModeException if the AT command mode cannot be entered or exited.
	 * 
	 * @see #sendATCommandAsync(ATCommand)
	 * @see #sendATCommand(ATCommand)
	 * @see #sendQueueATCommandAsync(ATCommand)
	 * @see #sendQueueATCommandAsync(ATCommand, boolean)
	 */
	private void sendATCommandWithListener(ATCommand command, Object listener, boolean enterExitATCommandMode, boolean queue) throws XBeeException, InvalidModeException{
		// Check connection state and throw exception if it is not open.
		if (!isConnected())
			throw new XBeeException(2, "Cannot send data, connection not open.");
		
		if(isRemote()){
			if(getCommunicationMode() == XBeeMode.AT){
				throw new XBeeException(9, "Remote devices cannot send AT Commands if local device is in AT mode.");
			}		
		}
		
		switch (getCommunicationMode()) {
		case AT:
			// In AT mode replies come as raw bytes, so only a raw listener fits. A packet listener
			// here is refused with error 8.
			if (listener != null && !(listener instanceof XBeeRawReceiveListener)) 
				throw new XBeeException(8, "Only raw listeners can be used while in AT mode.");			
			// Enter the command mode.
			if (enterExitATCommandMode)
				enterATCommandMode();
			// Send raw command.
			sendRawData(command.generateByteArray(), (XBeeRawReceiveListener)listener);
			// Exit the command mode.
			if (enterExitATCommandMode)
				exitATCommandMode();
			break;
		default:
			// In API modes replies are frames, so only a packet listener fits.
			if (listener != null && !(listener instanceof XBeePacketReceiveListener)) 
				throw new XBeeException(8, "Only packet listeners can be used while in API/API2 modes.");
			
			XBeeAPIPacket packet;		
			
			if (queue) {
				if (isRemote()) {
					throw new XBeeException(9, "Remote devices cannot send Queue AT Commands.");
				}
				packet = new ATCommandQueuePacket(getNextFrameID(), command.getCommand(), command.getParameter());
			} else {
				if (isRemote())
					packet = new RemoteATCommandPacket(getNextFrameID(), address64, address16, 0, command.getCommand(), command.getParameter());
				else
					packet = new ATCommandPacket(getNextFrameID(), command.getCommand(), command.getParameter());
			}
			sendXBeePacket(packet, (XBeePacketReceiveListener)listener);
		}
	}
	
	/**
	 * Sends the given list of AT commands to the device and receive the responses. Synchronous.
	 * 
	 * <p>If this {@code XBeeDevice} is not connected, it is connected for the operation 
	 * and disconnected at the end of it.</p>
	 * 
	 * @param commands The list of AT commands to send.
	 * 
	 * @return The list of command responses that contains also the command itself.
	 * 
	 * @throws XBeeException if there is any problem sending the commands to the device.
	 * 
	 */
	public ArrayList<ATCommandResponse> sendATCommands(ArrayList<ATCommand> commands) throws XBeeException  {
		return sendATCommands(commands, true);
	}
	
	/**
	 * Sends the given list of AT commands to the device and receive the responses. Synchronous.
	 * 
	 * <p>If this {@code XBeeDevice} is not connected, it is connected for the operation 
	 * and disconnected at the end of it.</p>
	 * 
	 * @param commands The list of AT commands to send.
	 * @param enterExitATCommandMode {@code true} to create enter and exit AT command mode actions,
	 *   			false for no AT command mode actions. 
	 * @return The list of command responses that contains also the command itself.
	 * 
	 * @throws XBeeException if there is any problem sending the commands to the device.
	 * 
	 */
	public ArrayList<ATCommandResponse> sendATCommands(ArrayList<ATCommand> commands, boolean enterExitATCommandMode) throws XBeeException  {
		return sendATCommands(commands, enterExitATCommandMode, false);
	}
	
	private ArrayList<ATCommandResponse> sendATCommands(ArrayList<ATCommand> commands, boolean enterExitATCommandMode, boolean queue) throws XBeeException  {
		if(isRemote()){
			if(getCommunicationMode() == XBeeMode.AT){
				throw new XBeeException(9, "Remote devices cannot send AT Commands if local device is in AT mode.");
			}
		}
		
		// Check and keep connection state.
		boolean connectionStatus = isConnected();
		// The device is connected for the batch if needed. finally closes it again only when it
		// was closed on entry.
		if (!isConnected())
			connect();
		
		try {
			
			ArrayList<ATCommandResponse> responses = new ArrayList<ATCommandResponse>();
			switch (getCommunicationMode()) {
			case AT:
				try {
					if (enterExitATCommandMode)
						enterATCommandMode();
				} catch (InvalidModeException e) {}
				for (ATCommand command:commands) {
					// Each command in transparent mode waits for its own raw reply with the
					// default timeout. Responses stay in command order.
					byte[] answer = sendRawData(command.generateByteArray());
					ATCommandResponse response = new ATCommandResponse(command, answer, getMode());
					responses.add(response);
				}
				try {
					if (enterExitATCommandMode)
						exitATCommandMode();
				} catch (InvalidModeException e) {}
				return responses;
			default:
				XBeeAPIPacket packet;	
				for (ATCommand command:commands) {
					if (queue) {
						if (isRemote()) {
							throw new XBeeException(9, "Remote devices cannot send Queue AT Commands.");
						}
						packet = new ATCommandQueuePacket(getNextFrameID(), command.getCommand(), command.getParameter());
					} else {
						if (isRemote())
							packet = new RemoteATCommandPacket(getNextFrameID(), address64, address16, 0, command.getCommand(), command.getParameter());
						else
							packet = new ATCommandPacket(getNextFrameID(), command.getCommand(), command.getParameter());
					}
					
					try {
						ATCommandResponse response = null;
						if (isRemote()) {
							RemoteATCommandResponsePacket answerPacket = (RemoteATCommandResponsePacket)sendXBeePacket(packet, timeout);
							response = new ATCommandResponse(command, answerPacket.getCommandParameter(), answerPacket.getStatus(), getMode());
						} else {
							ATCommandResponsePacket answerPacket = (ATCommandResponsePacket)sendXBeePacket(packet, timeout);
							response = new ATCommandResponse(command, answerPacket.getCommandData(), answerPacket.getStatus(), getMode());
						}
						// When one frame fails through a mode or cast error, it is skipped and the
						// list gets shorter. Callers that use fixed indexes rely on every command
						// being answered.
						responses.add(response);
					} catch(InvalidModeException e) {
					} catch(ClassCastException e) {
						System.err.println("Received an invalid packet type after sending an AT Command packet.");
						e.printStackTrace();
					}
				}
				return responses;
			}
		}finally{
			if (!connectionStatus)
				disconnect();			
		}
	}
	
	/**
	 * Returns whether this XBee device is remote (it is not the 
	 * local one that is connected to this computer).
	 * 
	 * @return {@code true} if the XBee device is remote, {@code false}
	 * 		   otherwise.
	 * 
	 * @see #isLocal
	 */
	public boolean isRemote() {
		return !isLocal;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override public boolean equals(Object arg0) {
		// Equality depends only on the 64-bit address. A local and a remote object with the same
		// address are equal, and so are two objects of different subclasses.
		if( !(arg0 instanceof XBeeDevice))
			return false;
		
		if( address64.equals( ((XBeeDevice) arg0).get64bitAddress() ) ){
			return true;
		}
		return false;
	}
		
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override public String toString(){
		StringBuffer sb = new StringBuffer();
				
		if(isLocal){
			sb.append("--------- Local XBeeDevice ---------\n");
			sb.append("Interface:        " + xbeeInterface + "\n");
		}else{
			sb.append("--------- Remote XBeeDevice ---------\n");
			sb.append("Parent device:    " + ((XBeeDevice)xbeeInterface).get64bitAddress() + "\n");			
		}
		sb.append("Working mode:     " + mode.getName() + "\n");
		sb.append("Protocol:         " + xbeeProtocol.getDescription() + "\n");
		sb.append("MAC Address:      " + address64 + "\n");
		sb.append("16-bit address:   " + address16 + "\n");
		sb.append("Node Identifier:  " + nodeIdentifier + "\n");
		
		if( deviceType != null )
			sb.append("Device type:      " + deviceType.getName() + "\n");
		else
			sb.append("Device type:      " + "Unknown" + "\n");
		
		if( hardwareVersion != null )
			sb.append("Hardware version: " + Integer.toHexString(hardwareVersion.getValue()).toUpperCase() + "\n");
		else
			sb.append("Hardware version: " + "Unknown" + "\n");
		
		if( firmwareVersion != null )
			sb.append("Firmware version: " + firmwareVersion + "\n");
		else 
			sb.append("Firmware version: " + "Unknown" + "\n");
		
		
		return sb.toString();
	}
	
	/**
	 * Notifies the packet confirmation listeners that a packet was sent.
	 * 
	 * @param packet The sent packet.
	 */
	protected void notifyPacketSent(final XBeePacket packet){
		if (isLocal) {
			// One thread is created per listener so a slow listener does not hold up the others.
			// shutdown lets the threads finish and then stops the pool.
			ScheduledExecutorService executor = Executors.newScheduledThreadPool(packetSendListeners.size());
			for (int index = 0; index < packetSendListeners.size(); index ++) {
				final int newindex = index;
				executor.execute(new Runnable() {
					public void run() {
						((XBeePacketSendListener)packetSendListeners.getListeners()[newindex]).packetSent(packet);
					}
				});
			}
			executor.shutdown();
		} else
			((XBeeDevice)xbeeInterface).notifyPacketSent(packet);
	}

	/**
	 * Notifies the data confirmation listeners that data was sent.
	 * 
	 * @param data The sent data.
	 */
	protected void notifyRawDataSent(final byte[] data){
		if (isLocal) {
			ScheduledExecutorService executor = Executors.newScheduledThreadPool(rawSendListeners.size());
			for (int index = 0; index < rawSendListeners.size(); index ++) {
				final int newindex = index;
				executor.execute(new Runnable() {
					public void run() {
						((XBeeRawSendListener)rawSendListeners.getListeners()[newindex]).dataSent(data);
					}
				});
			}
			executor.shutdown();
		} else
			((XBeeDevice)xbeeInterface).notifyRawDataSent(data);
	}

	/**
	 * Checks if the received response from an AT command is OK.
	 * 
	 */
	private boolean isATResponseOK(String response) {
		// Success means the reply contains "OK" anywhere, so surrounding carriage returns or an
		// echo do not matter.
		if (!response.contains(AT_RESPONSE_OK)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Adds a new packet confirmation listener.
	 * 
	 * @param packetSendListener the packet confirmation listener
	 * 
	 * @see XBeePacketSendListener
	 */
	public void addPacketSendListener(XBeePacketSendListener packetSendListener){
		if (isLocal)
			packetSendListeners.add(packetSendListener);
		else
			((XBeeDevice)xbeeInterface).addPacketSendListener(packetSendListener);
	}
	
	/**
	 * Removes a packet confirmation listener.
	 * 
	 * @param packetSendListener the packet confirmation listener to remove
	 * 
	 * @see XBeePacketSendListener
	 */
	public void removePacketSendListener(XBeePacketSendListener packetSendListener){
		if (isLocal)
			packetSendListeners.remove(packetSendListener);
		else
			((XBeeDevice)xbeeInterface).removePacketSendListener(packetSendListener);
	}
	
	/**
	 * Adds a new raw data confirmation listener.
	 * 
	 * @param rawSendListener the raw data confirmation listener
	 * 
	 * @see XBeeRawSendListener
	 */
	public void addRawSendListener(XBeeRawSendListener rawSendListener){
		if (isLocal)
			rawSendListeners.add(rawSendListener);
		else
			((XBeeDevice)xbeeInterface).addRawSendListener(rawSendListener);
	}
	
	/**
	 * Removes a raw data confirmation listener.
	 * 
	 * @param rawSendListener the raw data confirmation listener to remove
	 * 
	 * @see XBeeRawSendListener
	 */
	public void removeRawSendListener(XBeeRawSendListener rawSendListener){
		if (isLocal)
			rawSendListeners.remove(rawSendListener);
		else
			((XBeeDevice)xbeeInterface).removeRawSendListener(rawSendListener);
	}
	
	/**
	 * Retrieves the listeners used to notify when raw data has been sent.
	 * 
	 * @return The confirmation send data listeners.
	 * 
	 * @see XBeeRawSendListener
	 */
	public ListenerList getSendRawDataListeners() {
		return rawSendListeners;
	}
	
	/**
	 * Adds a new raw data receive listener.
	 * 
	 * @param rawReceiveListener the raw data receive listener
	 * 
	 * @see XBeeRawReceiveListener
	 */
	public void addRawReceiveListener(XBeeRawReceiveListener rawReceiveListener){
		if (isLocal) {
			// No reader exists before the first connect. A raw listener added then is dropped
			// without error.
			if (xbeeReader != null)
				xbeeReader.addRawReceiveListener(rawReceiveListener);
		} else
			((XBeeDevice)xbeeInterface).addRawReceiveListener(rawReceiveListener);
	}
	
	/**
	 * Removes a raw data receive listener.
	 * 
	 * @param rawReceiveListener the raw data receive listener to remove
	 * 
	 * @see XBeeRawReceiveListener
	 */
	public void removeRawReceiveListener(XBeeRawReceiveListener rawReceiveListener){
		if (isLocal) {
			if (xbeeReader != null)
				xbeeReader.removeRawReceiveListener(rawReceiveListener);
		} else
			((XBeeDevice)xbeeInterface).removeRawReceiveListener(rawReceiveListener);
	}
	
	/**
	 * Adds a new packet receive listener.
	 * 
	 * @param packetReceiveListener The packet receive listener
	 * 
	 * @see XBeePacketReceiveListener
	 */
	public void addPacketReceiveListener(XBeePacketReceiveListener packetReceiveListener){
		if (isLocal)
			xbeeReader.addPacketReceiveListener(packetReceiveListener);
		else
			((XBeeDevice) xbeeInterface).addPacketReceiveListener(packetReceiveListener);
	}
	
	/**
	 * Removes a packet receive listener.
	 * 
	 * @param packetReceiveListener The packet receive listener to remove
	 * 
	 * @see XBeePacketReceiveListener
	 */
	public void removePacketReceiveListener(XBeePacketReceiveListener packetReceiveListener){
		if (isLocal)
			xbeeReader.removePacketReceiveListener(packetReceiveListener);
		else
			((XBeeDevice) xbeeInterface).removePacketReceiveListener(packetReceiveListener);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeInterface#getInputStream()
	 */
	@Override
	public InputStream getInputStream() {
		return xbeeInterface.getInputStream();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeInterface#getOutputStream()
	 */
	@Override
	public OutputStream getOutputStream() {
		return xbeeInterface.getOutputStream();
	}	

	/**
	 * Retrieves the default receive timeout of this XBee device.
	 * 
	 * @return The timeout in milliseconds.
	 * 
	 * @see #setDefaultTimeout(int)
	 */
	public int getDefaultTimeout() {
		return timeout;
	}
	
	/**
	 * Sets the default receive timeout of this XBee device.
	 * 
	 * @param timeout Timeout to receive packets in milliseconds.
	 * 
	 * @see #getDefaultTimeout()
	 */
	public void setDefaultTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * Sets the Remote AT command options used for remote command 
	 * actions.
	 * 
	 * @param remoteATOptions The remote AT command options.
	 * 
	 * @see #getRemoteATCommandOptions()
	 */
	public void setRemoteATCommandOptions(int remoteATOptions) {
		this.remoteATOptions = remoteATOptions;
	}
	
	/**
	 * Retrieves the Remote AT command options used for remote command 
	 * actions.
	 * 
	 * @return The remote AT command options.
	 * 
	 * @see #setRemoteATCommandOptions(int)
	 */
	public int getRemoteATCommandOptions() {
		return remoteATOptions;
	}

	/**
	 * Sets the Transmit options for this XBee
	 * device
	 * 
	 * @param transmitOptions The transmit options.
	 * @see #getTransmitOptions()
	 */
	public void setTransmitOptions(int transmitOptions) {
		this.transmitOptions = transmitOptions;
	}
	
	/**
	 * Retrieves the transmit options set for this XBee
	 * device.
	 * 
	 * @return The transmit options.
	 * @see #setTransmitOptions(int)
	 */
	public int getTransmitOptions() {
		return transmitOptions;
	}
	
	/**
	 * Retrieves the operating mode of the local XBee device this remote 
	 * {@code XBeeDevice} communicates through.
	 * 
	 * @return The operating mode of the local XBee device.
	 * 
	 * @see com.pelviza.xbee.models.XBeeMode
	 */
	private XBeeMode getLocalDeviceMode(){
		return ((XBeeDevice) xbeeInterface).getMode();
	}
	
	/**
	 * Retrieves the communication mode of this XBeeDevice. If this is a local  
	 * {@code XBeeDevice} it will call {@link #getMode()} and if this is a 
	 * remote one, {@code getLocalDeviceMode()} will be assumed. This way we'll 
	 * always have the current communication mode of this {@code XBeeDevice}.
	 * 
	 * @return The communication mode of this {@code XBeeDevice}.
	 * 
	 * @see #getMode()
	 * @see #getLocalDeviceMode()
	 * @see com.pelviza.xbee.models.XBeeMode
	 */
	private XBeeMode getCommunicationMode(){
		if(isLocal){
			return getMode();
		}
		return getLocalDeviceMode();		
	}
	
	/**
	 * Sets the provided {@code XBeeInterface} to this {@code XBeeDevice}.
	 * 
	 * @param xbeeInterface The XBeeInterface to set.
	 */
	public void setXBeeInterface(XBeeInterface xbeeInterface) {
		this.xbeeInterface = xbeeInterface;
	}

	/**
	 * Returns whether this XBee device is initialized or not. An 
	 * {@code XBeeDevice} is initialized when information is successfully retrieved from it.
	 * 
	 * @return {@code True} if this XBee device is initialized, {@code false} otherwise.
	 * 
	 * @see #initializeParameters()
	 */
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Applies the changes made on the parameters of this XBee device.
	 * 
	 * <p>Once parameters are changed, this method must be called to effectively
	 * apply the changes made on the local or remote XBee device.</p>
	 * 
	 * @return An {@code ATCommandStatus} object with the result of the operation.
	 * 
	 * @throws XBeeException If there is a problem sending the command.
	 * @throws InvalidModeException if the operating mode of the local XBee device does not allow it.
	 * 
	 * @see #setParameter(String, String)
	 * @see #setRemoteParameter(ATCommand, XBee64BitAddress)
	 */
	public ATCommandStatus applyChanges() throws XBeeException, InvalidModeException {
		// Send AC command to apply changes synchronously.
		ATCommandResponse response = null;
		if (isLocal) {
			response = sendATCommand(new ATCommand("AC"));
		} else {
			// A remote device sends AC through its local device, using its own 64-bit address.
			response = sendRemoteATCommand(new ATCommand("AC"), address64); 
		}			

		// Return response status.
		return response.getResponseStatus();
	}

	/**
	 * Writes the configuration changes to the memory of this XBee device.
	 * 
	 * <p>Once parameters have been changed and applied, in case of considering those 
	 * changes final, this method must be called to write them in the XBee memory 
	 * and be persistent.</p>
	 * 
	 * <p>Use {@link #applyChanges()} if parameters don't need to be persistent.</p>
	 * 
	 * @return An {@code ATCommandStatus} object with the result of the operation.
	 * 
	 * @throws XBeeException If there is a problem sending the command.
	 * @throws InvalidModeException if the operating mode of the local XBee device does not allow it.
	 * 
	 * @see #applyChanges()
	 * @see #setParameter(String, String)
	 * @see #setRemoteParameter(ATCommand, XBee64BitAddress)
	 */
	public ATCommandStatus saveSettings() throws XBeeException, InvalidModeException {
		// Send WR command to save changes synchronously.
		ATCommandResponse response = null;
		if (isLocal) {
			response = sendATCommand(new ATCommand("WR"));
		} else {
			response = sendRemoteATCommand(new ATCommand("WR"), address64); 
		}			

		// Return response status.
		return response.getResponseStatus();
	}
	
	/**
	 * Sends a remote AT command to a XBee device given its address, using 
	 * the default timeout.
	 * 
	 * @param command The command to send
	 * @param destinationAddress The destination of the command by 64-bit address
	 * 
	 * @return An {@code ATCommandResponse} object with the result of the operation.
	 * 
	 * @throws XBeeException if there is a parameter error or a receive method exception.
	 * @throws InvalidModeException if the local XBee device is not configured to API nor API escaped modes.
	 * 
	 * @see #sendRemoteATCommand(ATCommand, XBee64BitAddress, int)
	 */
	private ATCommandResponse sendRemoteATCommand(ATCommand command, XBee64BitAddress destinationAddress) throws XBeeException, InvalidModeException {
		return sendRemoteATCommand(command, destinationAddress, timeout);
	}
	
	/**
	 * Sends a remote AT command to a XBee device given its address and timeout.
	 * 
	 * @param command The command to send
	 * @param destinationAddress The destination of the command by 64-bit address
	 * @param timeout The maximum time to wait.
	 * 
	 * @return An {@code ATCommandResponse} object with the result of the operation.
	 * 
	 * @throws XBeeException if there is a parameter error or a receive method exception.
	 * @throws InvalidModeException if the local XBee device is not configured to API nor API escaped modes.
	 * 
	 * @see #sendRemoteATCommand(ATCommand, XBee64BitAddress)
	 */
	private ATCommandResponse sendRemoteATCommand(ATCommand command, XBee64BitAddress destinationAddress, int timeout) throws XBeeException, InvalidModeException {
		ATCommandResponse response = null;
		
		// A ClassCastException means this object, or its local device, is not the subclass its
		// protocol requires. It is reported as error 9.
		try {
			if (isLocal){
				switch (getXBeeProtocol()) {
				case ZIGBEE:
					response = ((ZigBeeDevice) this).sendRemoteATCommand(destinationAddress, command,
							timeout);
					break;
				case RAW_802_15_4:
					response = ((Raw802Device) this).sendRemoteATCommand(destinationAddress, command,
							timeout);
					break;
				case XBEE_WIFI:
					response = ((WiFiDevice) this).sendRemoteATCommand(new IP32BitAddress(destinationAddress), command,
							timeout);
					break;
				case DIGI_MESH:
					response = ((DigiMeshDevice) this).sendRemoteATCommand(destinationAddress, command,
							timeout);
					break;
				case XTEND_DM:
					response = ((XTendDigiMeshDevice) this).sendRemoteATCommand(destinationAddress, command,
							timeout);
					break;
				case SMART_ENERGY:
					throw new XBeeException(9, "Smart Energy devices do not support remote AT commands.");	
				case DIGI_POINT:
					response = ((DigiPointDevice) this).sendRemoteATCommand(destinationAddress, command,
							timeout);
					break;
				case ZNET:
					response = ((ZNetDevice) this).sendRemoteATCommand(destinationAddress, command,
							timeout);
					break;
				case XLR:
				case XLR_DM:
					response = ((XlrDevice) this).sendRemoteATCommand(destinationAddress, command,
							timeout);
					break;
				case SX:
					response = ((SXDevice) this).sendRemoteATCommand(destinationAddress, command,
							timeout);
					break;
				case XLR_MODULE:
					response = ((XlrModuleDevice) this).sendRemoteATCommand(destinationAddress, command,
							timeout);
					break;
				default:
					throw new XBeeException(9, "Generic XBee Devices cannot send remote AT commands. Use Specific protocol devices instead.");			
				}
			} else {
				switch (((XBeeDevice) xbeeInterface).getXBeeProtocol()) {
				case ZIGBEE:
					response = ((ZigBeeDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, command,
							timeout);
					break;
				case RAW_802_15_4:
					response = ((Raw802Device)xbeeInterface).sendRemoteATCommand(destinationAddress, command,
							timeout);
					break;
				case XBEE_WIFI:
					response = ((WiFiDevice)xbeeInterface).sendRemoteATCommand(new IP32BitAddress(destinationAddress), command,
							timeout);
					break;
				case DIGI_MESH:
					response = ((DigiMeshDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, command,
							timeout);
					break;
				case XTEND_DM:
					response = ((XTendDigiMeshDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, command,
							timeout);
					break;
				case SMART_ENERGY:
					throw new XBeeException(9, "Smart Energy devices do not support remote AT commands.");	
				case DIGI_POINT:
					response = ((DigiPointDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, command,
							timeout);
					break;
				case ZNET:
					response = ((ZNetDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, command,
							timeout);
					break;
				case XLR:
				case XLR_DM:
					response = ((XlrDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, command,
							timeout);
					break;
				case SX:
					response = ((SXDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, command,
							timeout);
					break;
				case XLR_MODULE:
					response = ((XlrModuleDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, command,
							timeout);
					break;
				default:
					throw new XBeeException(9, "Generic XBee Devices cannot send remote AT commands. Use Specific protocol devices instead.");			
				}
			}
			
			
		} catch (ClassCastException e){
			throw new XBeeException(9, "Generic XBee Devices cannot send remote AT commands. Use Specific protocol devices instead.");
		}
		
		return response;
	}
	
	/**
	 * Translates a baud rate index into the regular baud rate.
	 * 
	 * @param baudRateIndexString baud rate as it is returned from the device
	 * 
	 * @return the integer baud rate
	 */
	private int translateBaudRate(String baudRateIndexString) {
		int baudRateIndex;

		try {
			// BD is returned as hex. Indexes 0..0x0A map to the standard rates 1200..921600. Any
			// larger value is taken as a baud rate itself, and a parse failure gives 9600.
			baudRateIndex = Integer.valueOf(baudRateIndexString, 16);
		} catch (Exception e) {
			return 9600;
		}
		
		switch (baudRateIndex) {
		case 0: 
			return 1200;
		case 1:
			return 2400;
		case  2:
			return 4800;
		case  3:  
			return 9600;
		case  4:
			return 19200;
		case  5: 
			return 38400;
		case  6: 
			return 57600;
		case  7: 
			return 115200;
		case  8: 
			return 230400;
		case  9: 
			return 460800;
		case  0x0A: 
			return 921600;
		default:
			return baudRateIndex;
		}
	}
	
	/**
	 * Translates a parity index into the regular parity value.
	 * 
	 * @param parityIndexString parity bit as it is returned from the device
	 * 
	 * @return the integer parity value
	 */
	private int translateParity(String parityIndexString) {
		int parityIndex;

		try {
			// NB is returned as hex. Indexes 1 and 2 are swapped to match the port library's
			// parity numbering: device 1 gives 2, and device 2 gives 1.
			parityIndex = Integer.valueOf(parityIndexString, 16);
		} catch (Exception e) {
			return 0;
		}
		
		switch (parityIndex) {
		case 0: return 0;
		case 1: return 2;
		case 2: return 1;
		case 3: return 3;
		case 4: return 4;
		default: return 0;
		}
	}
	
	/**
	 * Translates a stop bits index into the regular stop bits value.
	 * 
	 * @param stopBitsIndexString stop bits as it is returned from the device
	 * 
	 * @return the integer stop bits value
	 */
	private int translateStopBits(String stopBitsIndexString) {
		int stopBitsIndex;

		try {
			// SB is returned as hex. 0 gives one stop bit and 1 gives two. Anything else, or a
			// parse failure, gives one.
			stopBitsIndex = Integer.valueOf(stopBitsIndexString, 16);
		} catch (Exception e) {
			return 1;
		}
		
		switch (stopBitsIndex) {
		case 0: return 1;
		case 1: return 2;
		default: return 1;
		}
	}
}
