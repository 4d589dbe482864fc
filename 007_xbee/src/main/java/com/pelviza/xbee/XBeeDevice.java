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
import com.pelviza.xbee.models.IP32BitAddress;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeDeviceType;
import com.pelviza.xbee.models.XBeeMode;
import com.pelviza.xbee.models.XBeeProtocol;
import com.pelviza.xbee.packet.GenericXBeePacket;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.packet.XBeePacket;
import com.pelviza.xbee.packet.common.ATCommandPacket;
import com.pelviza.xbee.packet.common.ATCommandQueuePacket;
import com.pelviza.xbee.packet.common.ATCommandResponsePacket;
import com.pelviza.xbee.packet.common.RemoteATCommandPacket;
import com.pelviza.xbee.packet.common.RemoteATCommandResponsePacket;
import com.pelviza.xbee.utils.HexUtils;
import com.pelviza.xbee.utils.ListenerList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Class that represents an XBee device. This class generalizes the 
 * common operations of every XBee device regardless its communication protocol:
 * 
 * <p>
 * Allows reading device parameters, send data to other XBee nodes and explicit
 * sending such as AT commands or XBee packets from other 
 * protocols.
 * </p>
 * 
 * <p>
 * To create an XBeeDevice you can use one of its constructors, or user some of 
 * its subclasses: {@link ZigBeeDevice}, {@link Raw802Device}, {@link DigiMeshDevice}, 
 * {@link WiFiDevice}.
 */
public class XBeeDevice implements XBeeInterface {
	
	/* 
	 * Constants
	 */
	
	// XBee #1 default timeout in milliseconds
	protected final static int DEFAULT_TIMETOUT = 2500;
	
	// Default AT command options.
	protected final static int DEFAULT_REMOTE_AT_OPTIONS	= 0x02;
	
	// Default transmit options.
	protected final static int DEFAULT_TRANSMIT_OPTIONS	= 0x00;
	
	// Default command mode character
	protected final static String DEFAULT_COMMAND_MODE_CHAR = "+";
		
	// Constants for raw operations
	protected final static String EXIT_AT_COMMAND_MODE = "ATCN\r";
	protected final static String CHECK_AT_COMMAND_MODE = "AT\r";
	
	// Check AT response string
	protected final static String AT_RESPONSE_OK = "OK";
	
	// Timeout in milliseconds used when determining the operating mode
	protected static int DISCOVERY_TIMEOUT = 500;
	
	
	/* 
	* Class variables
	*/
	
	// Connection (i.e. pair of streams) to communicate with the XBee
	protected XBeeInterface xbeeInterface;
	
	// Reader to manage the input stream
	protected XBeeReader xbeeReader = null;

	// Parameters of the connected XBee
	protected XBeeMode mode = XBeeMode.DEFAULT;
	protected XBeeProtocol xbeeProtocol = XBeeProtocol.GENERIC;
	protected String firmwareVersion;
	protected HardwareVersion hardwareVersion;
	protected String nodeIdentifier;
	protected String commandChar = DEFAULT_COMMAND_MODE_CHAR;
	protected int currentFrameID = 0xFF;	// Default value for reset the frame ID
	protected int timeout = DEFAULT_TIMETOUT;		// Default timeout in milliseconds
	protected int remoteATOptions = DEFAULT_REMOTE_AT_OPTIONS; // Default options for remote AT command
	protected int transmitOptions = DEFAULT_TRANSMIT_OPTIONS; // Default options for explicit data send
	
	// Global information
	protected XBeeDeviceType deviceType = XBeeDeviceType.UNKNOWN;
	protected XBee64BitAddress address64;
	protected XBee16BitAddress address16 = new XBee16BitAddress("0xFFFE");

	// Flag that indicates if the XBee is a local XBee.
	protected boolean isLocal = true;
	protected boolean initialized = false;
	
	// Raw data and packet send listeners
	private ListenerList rawSendListeners = new ListenerList(0);
	private ListenerList packetSendListeners = new ListenerList(0);
	
	/*
	 * Constructors
	 */
	
	/**
	 * Class constructor. Creates an instance of {@code XBeeDevice} 
	 * with the port and baud properties specified.
	 * 
	 * @param port String representing the communication port of the XBeeDevice
	 * @param baudRate Integer representing the baud rate of the XBeeDevice
	 * 
	 * @see XBeeDevice#XBeeDevice(String, int, int)
	 * @see XBeeDevice#XBeeDevice(String, XBeeSerialPortParameters)
	 * @see XBeeDevice#XBeeDevice(String, XBeeSerialPortParameters, int)
	 * @see XBeeDevice#XBeeDevice(Context, int)
	 * @see XBeeDevice#XBeeDevice(XBeeInterface)
	 * @see XBeeDevice#XBeeDevice(XBeeInterface, int)
	 */
	public XBeeDevice(String port, int baudRate) throws XBeeException {
		this(XBee.getPortInterface(port, baudRate), DEFAULT_TIMETOUT);
	}

	/**
	 * Class constructor. Creates an instance of {@code XBeeDevice} 
	 * with the port, baud and datas properties specified and the 
	 * timeout of the connection setted by you.
	 * 
	 * @param port String representing the communication port of the XBeeDevice
	 * @param baudRate Integer representing the baud rate of the XbeeDevice
	 * @param timeout Integer representing the response timeout in milliseconds
	 * of the XBeeDevice
	 * 
	 * @see XBeeDevice#XBeeDevice(String, int)
	 * @see XBeeDevice#XBeeDevice(String, XBeeSerialPortParameters)
	 * @see XBeeDevice#XBeeDevice(String, XBeeSerialPortParameters, int)
	 * @see XBeeDevice#XBeeDevice(Context, int)
	 * @see XBeeDevice#XBeeDevice(XBeeInterface)
	 * @see XBeeDevice#XBeeDevice(XBeeInterface, int)
	 */
	public XBeeDevice(String port, int baudRate, int timeout) throws XBeeException {
		this(XBee.getPortInterface(port, baudRate), timeout);
	}
	
	/**
	 * Class constructor. Creates an instance of {@code XBeeDevice} with the
	 * port name and serial port parameters specified.
	 * 
	 * @param port String representing the communication port of the XBeeDevice
	 * @param parameters Serial port parameters for the connection such as 
	 * the baud rate or the data bits. 
	 * 
	 * @see #XBeeDevice(String, int)
	 * @see #XBeeDevice(String, int, int)
	 * @see #XBeeDevice(String, XBeeSerialPortParameters, int)
	 * @see #XBeeDevice(Context, int)
	 * @see #XBeeDevice(XBeeInterface)
	 * @see #XBeeDevice(XBeeInterface, int)
	 */
	public XBeeDevice(String port, XBeeSerialPortParameters parameters) throws XBeeException {
		this(XBee.getPortInterface(port, parameters), DEFAULT_TIMETOUT);
	}
	
	/**
	 * Class constructor. Creates an instance of {@code XBeeDevice} 
	 * with the port, parameters and the timeout specified.
	 * 
	 * @param port String representing the communication port of the XBeeDevice
	 * @param parameters Serial port parameters for the connection such as 
	 * the baud rate or the data bits. 
	 * @param timeout Integer representing the response timeout in milliseconds
	 * of the XBeeDevice
	 * 
	 * @see #XBeeDevice(String, int)
	 * @see #XBeeDevice(String, int, int)
	 * @see #XBeeDevice(String, XBeeSerialPortParameters)
	 * @see #XBeeDevice(Context, int)
	 * @see #XBeeDevice(XBeeInterface)
	 * @see #XBeeDevice(XBeeInterface, int)
	 */
	public XBeeDevice(String port, XBeeSerialPortParameters parameters, int timeout) throws XBeeException {
		this(XBee.getPortInterface(port, parameters), timeout);
	}
	
	/** 
     * Class constructor. Creates an {@code XBeeDevice} instance with the given 
     * Android context and baud rate.
     * 
     * <p>The result XBeeDevice will use the default response timeout of 
     * 2.5 seconds.</p>
     * 
     * <p>The new XBeeDevice will be created with an {@code AndroidXBeeInterface}
	 * interface built from the given context and baud rate.</p>
     * 
     * @param androidContext The Android context.
     * @param baudRate The XBee device baud rate.
     * 
     * @throws XBeeException if there is an error in the initial setup.
     * 
     * @see #XBeeDevice(String, int, int)
     * @see #XBeeDevice(String, XBeeSerialPortParameters)
     * @see #XBeeDevice(String, XBeeSerialPortParameters, int)
     * @see #XBeeDevice(XBeeInterface)
     * @see #XBeeDevice(XBeeInterface, int)
	 */
	public XBeeDevice(Context androidContext, int baudRate) throws XBeeException {
		this(new AndroidXBeeInterface(androidContext, baudRate), DEFAULT_TIMETOUT);
	}

	/**
	 * Class constructor. Creates an instance of {@code XBeeDevice} 
	 * that communicates through the given XBee interface using the 
	 * default response timeout.
	 * 
	 * @param xbeeInterface The XBee interface to establish the communication 
	 * with the device.
	 * 
	 * @throws XBeeException if there is an error in the initial setup.
	 * 
	 * @see #XBeeDevice(String, int)
	 * @see #XBeeDevice(String, int, int)
	 * @see #XBeeDevice(String, XBeeSerialPortParameters)
	 * @see #XBeeDevice(String, XBeeSerialPortParameters, int)
	 * @see #XBeeDevice(Context, int)
	 * @see #XBeeDevice(XBeeInterface, int)
	 */
	public XBeeDevice(XBeeInterface xbeeInterface) throws XBeeException {
		this(xbeeInterface, DEFAULT_TIMETOUT);
	}
	
	/**
	 * Class constructor. Creates an instance of {@code XBeeDevice} 
	 * that communicates through the given XBee interface with the 
	 * given response timeout. 
	 * 
	 * @param xbeeInterface The XBee interface to establish the communication 
	 * with the device.
	 * @param timeout Integer representing the response timeout in milliseconds
	 * of the XBeeDevice
	 * 
	 * @throws XBeeException if there is an error in the initial setup.
	 * 
	 * @see #XBeeDevice(String, int)
	 * @see #XBeeDevice(String, int, int)
	 * @see #XBeeDevice(String, XBeeSerialPortParameters)
	 * @see #XBeeDevice(String, XBeeSerialPortParameters, int)
	 * @see #XBeeDevice(Context, int)
	 * @see #XBeeDevice(XBeeInterface)
	 */
	public XBeeDevice(XBeeInterface xbeeInterface, int timeout) throws XBeeException {
		// A null interface is rejected before any field is set.
		if (xbeeInterface == null)
			throw new XBeeException(8, "XBee interface cannot be null");
		
		// Check if it's a remote XBee, if so set the local XBeeDevice as xbeeInterface.
		if (xbeeInterface instanceof XBeeDevice)
			isLocal = false;
		
		this.xbeeInterface = xbeeInterface;
		this.timeout = timeout;

		// The constructor already connects (and disconnects if it opened the connection) to read
		// parameters, so building the object talks to the hardware.
		initializeParameters();
	}
	
	/**
	 * Copy constructor, returns an XBeeDevice from the one given as input.
	 * 
	 * @param oldDevice XBeeDevice to be copied.
	 */
	XBeeDevice(XBeeDevice oldDevice) {
		// This copy constructor shares the interface but leaves timeout, frame ID, and listener
		// lists at their defaults.
		this.xbeeInterface = oldDevice.xbeeInterface;
		this.mode = oldDevice.mode;
		this.xbeeProtocol = oldDevice.xbeeProtocol;
		this.firmwareVersion = oldDevice.getFirmwareVersion();
		this.hardwareVersion = oldDevice.getHardwareVersion();
		this.address64 = oldDevice.address64;
		this.address16 = oldDevice.address16;
		this.deviceType = oldDevice.deviceType;
		this.isLocal = oldDevice.isLocal;
		this.nodeIdentifier = oldDevice.nodeIdentifier;
		this.xbeeReader = oldDevice.xbeeReader;
	}
	
	/**
	 * Class constructor. Creates a new {@code XBeeDevice} instance using
	 * the given configuration parameters.
	 * 
	 * <p>The result XBeeDevice will use the default response timeout of 
     * 2.5 seconds.</p>
     * 
     * <p>The result {@code XBeeDevice} will be remote.</p>
     * 
	 * @param localDevice Local XBeeDevice with which to communicate with this 
	 * remote one.
	 * @param nodeIdentifier This device's node identifier.
	 * @param address64 This device's 64-bit address.
	 * @param deviceType This device's type.
	 * @param initializeData {@code true} to initialize data (firmware 
	 *                       version, hardware version, etc.), {@code false} 
	 *                       otherwise.
	 * 
	 * @throws XBeeException if {@code localDevice} is {@code null} or there 
	 * is an error initializing the data.
	 * 
	 * @see #XBeeDevice(String, int)
	 * @see #XBeeDevice(String, int, int)
	 * @see #XBeeDevice(String, XBeeSerialPortParameters)
	 * @see #XBeeDevice(String, XBeeSerialPortParameters, int)
	 * @see #XBeeDevice(Context, int)
	 * @see #XBeeDevice(XBeeInterface)
	 * @see #XBeeDevice(XBeeInterface, int)
	 */
	XBeeDevice(XBeeDevice localDevice, String nodeIdentifier, XBee64BitAddress address64, 
					  XBeeDeviceType deviceType, boolean initializeData) throws XBeeException {
		if (localDevice == null)
			throw new XBeeException(8, "Local XBee device cannot be null");

		// A remote device's interface is its local device. All reads, writes, and listeners are
		// delegated to it.
		isLocal = false;
		xbeeInterface = localDevice;
		this.nodeIdentifier = nodeIdentifier;
		this.address64 = address64;
		if (deviceType != null)
			this.deviceType = deviceType;	
		
		// When initializeData is false, no I/O happens and the fields keep the given values.
		if (initializeData)
			initializeParameters();
	}

	
	/*
	 * Interface Methods
	 */
	
	/**
	 * Opens the connection interface associated with XBeeDevice.
	 * 
	 * <p> Because this connection is open, also starts the reading mechanism 
	 * to manage it. For local devices it also reads the hardware and 
	 * firmware versions if they are still unknown.</p>
	 */
	@Override
	public void connect() throws XBeeException {
		
		// If the interface is already connected throw an exception
		if (xbeeInterface.isConnected())
			throw new XBeeException(1, "Device is already connected.");
		
		// Open the interface and, for local devices, start the reader and read the versions
		try {
			// For local devices, performStartup runs only after the interface is opened, because
			// it needs working streams and it starts the reader.
			xbeeInterface.connect();
			if (isLocal)
				performStartup();
			return;
		} catch (XBeeException e) {
			// If an error occurred disconnect the interface and throw the exception
			disconnect();
			throw e;
		} catch (Exception e) {
			disconnect();
			// Non-XBee exceptions are wrapped with code 99, and only the message is kept.
			throw new XBeeException(99, e.getMessage());
		}
	}

	/**
	 * Closes the connection interface associated with the XBeeDevice, if not 
	 * already closed.
	 * 
	 * <p>Because this connection is close, also stops the reading mechanism
	 * to manage it.</p>
	 */
	@Override
	public void disconnect() {
		// Check if the reader is correctly lauched
		if (xbeeReader != null && xbeeReader.isRunning())
			xbeeReader.stopReader();
		
		// Close the interface (if already open)
		xbeeInterface.disconnect();
	}
	
	/**
	 * Tries to determine the connection mode (API or AT) asking the device
	 * for parameter AP (API enable) and stores it.
	 * 
	 * <p>This method assumes the device is already connected.</p>
	 */
	private void determineConnectionMode() throws XBeeException {	
		if (isLocal) 
			mode = determineLocalMode();
		else
			mode = determineRemoteMode();
	}
	
	/**
	 * Tries to determine the local connection mode (API or AT) asking the device
	 * for parameter AP (API enable).
	 * 
	 * <p>This method assumes the local device is already connected.</p>
	 * 
	 * @return The local connection mode (AT or API).
	 */
	private XBeeMode determineLocalMode() throws XBeeException {
		// The device is probed in API mode first. The reader is switched as well, so that it
		// parses API frames while the AP query is in flight.
		mode = XBeeMode.API;
		xbeeReader.setXBeeReaderMode(mode);
		
		// Try to send an AT command to read parameter using API mode
		try {
			// DISCOVERY_TIMEOUT (500 ms) is used instead of the default 2500 ms, so a device in AT
			// mode fails this probe quickly.
			ATCommandResponse response = sendATCommand(new ATCommand("AP"), DISCOVERY_TIMEOUT);
			if (response.getResponse() != null) {
				// The first byte of AP decides the mode: 1 means plain API, and any other value
				// means escaped API. If the response bytes are null, the code skips ahead and the
				// mode is reported as undetermined.
				if (response.getResponse()[0] == 1)
					return XBeeMode.API;
				else
					return XBeeMode.API_ESCAPE;
			}
		} catch (XBeeException e) {
			// An error occurred reading the parameter, the device is in AT mode.
			mode = XBeeMode.AT;
			xbeeReader.setXBeeReaderMode(mode);
			
			// Wait before starting the AT communication.
			try { Thread.sleep(1200); } catch (InterruptedException e1) {}
			
			// Send the '+++' sequence to enter in command mode.
			try {
				enterATCommandMode();
				// Try again to send a parameter, but now in AT mode
				ATCommandResponse response = sendATCommand(new ATCommand("AP"), DISCOVERY_TIMEOUT, false, false);
				
				// Both a valid AP value of 0, 1 or 2 and an explicit ERROR status count as proof
				// of AT mode, because either way the device answered a raw AT command.
				if ((response.getResponseStatus() == ATCommandStatus.OK &&
					(response.getResponseString().trim().equals("0") ||
					 response.getResponseString().trim().equals("1") ||
					 response.getResponseString().trim().equals("2")))
					|| response.getResponseStatus() == ATCommandStatus.ERROR)
					return XBeeMode.AT;
			} catch (XBeeException e1) {
				mode = XBeeMode.DEFAULT;
				throw new XBeeException(6, xbeeInterface.toString() + " > Could not determine connection mode");
			} catch (InvalidModeException e1) {
				mode = XBeeMode.DEFAULT;
				throw new XBeeException(6, xbeeInterface.toString() + " > Could not determine connection mode");
			}
		}
		// This point is reached only when neither the API probe nor the AT probe gave a usable
		// answer. The mode is reset to DEFAULT so that a later getMode() tries the detection
		// again.
		mode = XBeeMode.DEFAULT;
		throw new XBeeException(6, "Could not determine connection mode");
	}

	/**
	 * Tries to determine the remote connection mode (API or AT) asking the device
	 * for parameter AP (API enable).
	 * 
	 * @return The remote connection mode (AT or API).
	 */
	private XBeeMode determineRemoteMode() {
		XBeeMode mode = XBeeMode.DEFAULT;
		int value;
		String readMode;
		
		// The previous connection state is saved because readParameter may open the connection.
		// The finally block closes it again only if it was closed on entry.
		boolean connectionWasOpen = isConnected();

		try {
			// Try to read parameter using API mode
			readMode = readParameter("AP");
			// A null AP value means no OK response came back, and it is treated as AT mode.
			if (readMode == null) {
				mode = XBeeMode.AT;
				return mode;
			}
			
			// Convert current operating mode to integer.
			try {
				value = Integer.parseInt(readMode.trim());   
			} catch(NumberFormatException e) {
				mode = XBeeMode.AT;
				return mode;
			}
			
			switch (value) {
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
		} catch (XBeeException e) {
			// Error code 9 is what readRemoteParameter uses when remote reads are unsupported or
			// rejected, and it maps to AT mode here. Any other failure leaves the mode as DEFAULT,
			// so it can be determined again later.
			if (e.getErrorCode() == 9)
				mode = XBeeMode.AT;
			else
				mode = XBeeMode.DEFAULT;
		} finally {
			if (!connectionWasOpen)
				disconnect();
		}
		return mode;
	}
	
	/**
	 * Tries to determine the connected device type.  This method only works in 
	 * ZigBee, digimesh, raw 802.15.4 and digipoint protocols.
	 * 
	 * @return The connected device type.
	 * 
	 * @throws XBeeException if there is any problem reading other node's parameters.
	 */
	private XBeeDeviceType determineDeviceType() throws XBeeException, InvalidModeException {
		String deviceTypeID = null; 
		String ssValue = null;
		XBeeDeviceType type = XBeeDeviceType.UNKNOWN;	
		
		// Check the protocol
		switch (xbeeProtocol) {
		case ZIGBEE:
		case ZNET:
			// ZigBee and ZNet devices cannot report their role through a single parameter, so the
			// type comes from discovering this node itself.
			XBeeDevice localDevice = NodeDiscovery.discoverMySelf(this);
			if (localDevice!= null)
				type = localDevice.getDeviceType();
			break;
		case RAW_802_15_4:
			deviceTypeID = readParameter("CE");
			type = Raw802Device.guessDeviceType(deviceTypeID);
			break;
		case DIGI_MESH:
		case XTEND_DM:
			deviceTypeID = readParameter("CE");
			ssValue = readParameter("SS");
			type = DigiMeshDevice.guessDeviceType(deviceTypeID, ssValue);
			break;
		case DIGI_POINT:
			deviceTypeID = readParameter("CE");
			type = DigiPointDevice.guessDeviceType(deviceTypeID);
			break;	
		default:
			break;
		}
		return type;
	}

	/**
	 * Performs the necessary tasks to start the connection (i.e. start the 
	 * reader, determine the mode, etc.) and reads some required parameters 
	 * to operate properly with this XBeeDevice.
	 * 
     * @throws XBeeException if there is any other I/O error.
	 */
	private void performStartup() throws XBeeException {
		ArrayList<ATCommand> atCommands = null;
		ArrayList<ATCommandResponse> atResponses = null;
		
		// Read raw data listeners and packet listeners.
		HashMap<XBeeRawReceiveListener, Boolean> rawReceiveListeners = null;
		HashMap<XBeePacketReceiveListener, Integer> packetReceiveListeners = null;
		if (xbeeReader != null) {
			rawReceiveListeners = xbeeReader.getRawReceiveListeners();
			packetReceiveListeners = xbeeReader.getPacketReceiveListeners();
		}
		
		// Start the reading mechanism.
		xbeeReader = new XBeeReader(xbeeInterface);
		// The reader is first set to DEFAULT, then overridden if the mode is already known, for
		// example after a disconnect and reconnect.
		xbeeReader.setXBeeReaderMode(XBeeMode.DEFAULT);
		if (mode != XBeeMode.DEFAULT)
			xbeeReader.setXBeeReaderMode(mode);
		// Restore listeners.
		if (rawReceiveListeners != null)
			xbeeReader.setRawReceiverListeners(rawReceiveListeners);
		if (packetReceiveListeners != null)
			xbeeReader.setPacketReceiverListeners(packetReceiveListeners);
		// The reader must be running before determineLocalMode, because every probe waits for
		// replies that only the reader delivers.
		xbeeReader.start();
		
		// Determine operating AT/API mode.
		// As interface is already opened, the connection mode can be determined.
		// Furthermore, if it is still unknown, get the operating mode.
		if (mode == XBeeMode.DEFAULT) {
			mode = determineLocalMode();
			// After AT detection the device is left in command mode. This short pause gives the
			// device time before the HV and VR queries go out.
			if (mode == XBeeMode.AT)
				try { Thread.sleep(100); } catch (InterruptedException e2) {}
		}
		xbeeReader.setXBeeReaderMode(mode);
		
		// Read HV and VR values to set the hardware and firmware version, respectively
		if (hardwareVersion != null && firmwareVersion != null)
			return;
		atCommands = new ArrayList<ATCommand>();
		atCommands.add(new ATCommand("HV"));
		atCommands.add(new ATCommand("VR"));
		
		try {
			// The queries are sent without entering or leaving command mode, because AT-mode
			// detection has already left the device in command mode.
			atResponses = sendATCommands(atCommands, false);
		} catch (XBeeException e) {
			// If the read fails, the code tries to leave command mode so the device is not stuck
			// there. Mode errors during that attempt are ignored.
			try { exitATCommandMode(); } catch (InvalidModeException e1) {}
			throw new XBeeException(e.getErrorCode(), e.getMessage() + " > Could not read Hardware and Firmware versions.");
		}
		
		// Exactly two responses are expected, HV then VR, in that order.
		if (atResponses == null || atResponses.size() < 2)
			throw new XBeeException(3, "No response received reading firmware and hardware version.");
		
		if (mode == XBeeMode.AT) {
			try {
				// Parse the HV response, check if returns 2 or 4 characters.
				// If returns 2 characters is already the value to be parsed but if returns 4 parse the first 2.
				StringBuilder sb = new StringBuilder();
				// In AT mode HV comes back as hex text. Only the first one or two characters are
				// kept for the byte value. For example, a 4-character reply "1A2B" keeps "1A",
				// which parses to 0x1A, while a 2-character reply is parsed whole.
				sb.append((char)atResponses.get(0).getResponse()[0]);
				if (atResponses.get(0).getResponse().length == 4)
					sb.append((char)atResponses.get(0).getResponse()[1]);
				hardwareVersion = HardwareVersion.get(HexUtils.hexStringToByteArray(sb.toString())[0]);
			} catch (Exception e) {
				throw new XBeeException(99, "Error reading hardware version.");
			}
		} else
			hardwareVersion = HardwareVersion.get(atResponses.get(0).getResponse()[0]);
		
		// Parse the firmware version response.
		firmwareVersion = atResponses.get(1).getResponseString();
		// Leading zeros are stripped but at least one character is kept. For example, "0010"
		// becomes "10", and "000" becomes "0".
		while (firmwareVersion.length() > 1 && firmwareVersion.startsWith("0"))
			firmwareVersion = firmwareVersion.substring(1);
		
		// Determine protocol of the connected XBee.
		xbeeProtocol = XBeeProtocol.determineProtocol(hardwareVersion, firmwareVersion);
	}

	/**
	 * Returns whether the connection interface associated with this 
	 * XBeeDevice is open or not.
	 * 
	 * @return {@code true} if the connection is open, {@code false} 
	 * otherwise. 
	 * 
	 * @see #connect()
	 * @see #disconnect()
	 */
	@Override
	public boolean isConnected() {
		return xbeeInterface.isConnected();
	}
	
	/**
	 * Returns the Node Identifier (NI) of this XBeeDevice.
	 * 
	 * <p>The Node Identifier is a recognizable identifier stored in the local 
	 * XBeeDevice. Use this Identifier to set an ASCII string identifier for 
	 * the device.</p>
	 * 
	 * @return The NI value of the device.
	 * 
	 * @see #setNodeIdentifier(String)
	 */
	public String getNodeIdentifier() {
		return nodeIdentifier;
	}
	
	/**
	 * Sets this XBeeDevice's Node Identifier (NI).
	 * 
	 * <p>The Node Identifier is a recognizable identifier stored in the local 
	 * XBeeDevice. Use this Identifier to set an ASCII string identifier for 
	 * the device.</p>
	 * 
	 * @param nodeIdentifier The new NI of this XBeeDevice.
	 * 
	 * @see #getNodeIdentifier()
	 */
	public void setNodeIdentifier(String nodeIdentifier) {
		this.nodeIdentifier = nodeIdentifier;
	}
	
	/**
	 * Returns the firmware version of this XBeeDevice.
	 * 
	 * <p>Some of the XBeeDevice parameters may vary depending on the firmware 
	 * version, for example the look of an AT Command response.</p>
	 * 
	 * @return The firmware version of the device.
	 * 
	 */
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	/**
	 * Returns the hardware version of this XBeeDevice.
	 * 
	 * @return The hardware version of the device.
	 * 
	 * @see #getHardwareVersionString()
	 */
	public HardwareVersion getHardwareVersion() {
		return hardwareVersion;
	}
	
	/**
	 * Returns the hardware version of this XBeeDevice as a String
	 * 
	 * @return The hardware version of the device in a string format with
	 * the form 0xXX where XX represents the hardware version value.
	 * 
	 * @see #getHardwareVersion()
	 */
	public String getHardwareVersionString() {
		// The hex value is left-padded to two digits. For example, 0xA becomes "0x0A".
		// hardwareVersion must be non-null here.
		String hexValue = Integer.toHexString(hardwareVersion.getValue());
		int numZeros = 2 - hexValue.length();
		for (int i = 0; i < numZeros; i++)
			hexValue = "0" + hexValue;	
		return "0x" + hexValue;
	}
	
	/**
	 * Returns the 16-bit address of this local XBeeDevice.
	 * 
	 * <p>It is the logical address (also called the network address) of a 
	 * remote device.</p>
	 * 
	 * @return The 16-bit address of the XBeeDevice.
	 * 
	 * @see #set16bitAddress(XBee16BitAddress)
	 */
	public XBee16BitAddress get16bitAddress() {
		return address16;
	}
	
	/**
	 * Sets the 16-bit address of this local XBeeDevice.
	 * 
	 * <p>It is the logical address (also called the network address) of the 
	 * local XBeeDevice used to communicate with it from other devices whitin 
	 * the same wireless network.</p>
	 * 
	 * @param address16 The new 16-bit address of the local XBee device.
	 * 
	 * @see #get16bitAddress()
	 */
	public void set16bitAddress(XBee16BitAddress address16) {
		this.address16 = address16;
	}
	
	/**
	 * Returns the 64-bit address of this XBeeDevice.
	 * 
	 * <p>It is the longitude 64-bit address of the XBee module.</p>
	 * 
	 * @return The 64-bit address of the XBeeDevice.
	 */
	public XBee64BitAddress get64bitAddress() {
		return address64;
	}
	
	/**
	 * Returns the device type of this XBeeDevice.
	 * 
	 * @return The {@code XBeeDeviceType} of the XBeeDevice.
	 */
	public XBeeDeviceType getDeviceType() {
		return deviceType;
	}
	
	/**
	 * Returns the operating mode of this XBeeDevice.
	 * 
	 * <p>If the mode is still unknown, it is determined by querying the 
	 * device (for remote devices, reading its AP parameter).</p>
	 * 
	 * @return The operating mode of the XBeeDevice.
	 * 
	 * @see #isRemote()
	 */
	public XBeeMode getMode() {
		if (isLocal) {
			// If local device mode is unknown, try to determine it.
			if (mode == XBeeMode.DEFAULT) {
				try {
					mode = determineLocalMode();
				} catch (XBeeException e) {
					e.printStackTrace();
				}
			}
		} else {
			// If remote device mode is unknown, read the AP parameter to know it.
			if (mode == XBeeMode.DEFAULT)
				mode = determineRemoteMode();
		}
		return mode;
	}
	
	/**
	 * Refreshes the current parameters of the XBeeDevice reading its hardware
	 * and firmware versions as well as setting the operating mode.
	 * 
	 * <p>If the connection is not open, it is opened during the operation 
	 * and closed again afterwards.</p>
	 * 
     * @throws XBeeException if there is any other XBee related exception.
     * 
	 * @see #getMode()
	 */
	public void initializeParameters() throws XBeeException {
		// The connection state on entry is recorded, and the finally block puts it back whether
		// initialization succeeds or fails.
		boolean wasConnected = isConnected();
		
		// Initialize the device according to local/remote mode.
		try {
			if (!isConnected())
				connect();
			
			// Addresses, NI, and device type are read first. The mode and protocol are filled in
			// afterwards only if they are still unknown.
			if (isLocal) 
				initializeParametersLocal();
			else
				initializeParametersRemote();	
			
			// Connection mode.
			if (mode == XBeeMode.DEFAULT)
				determineConnectionMode();
			
			// Protocol of the XBee.
			if (xbeeProtocol == XBeeProtocol.GENERIC)
				xbeeProtocol = XBeeProtocol.determineProtocol(hardwareVersion, firmwareVersion);
			
			// Device type.
			if (deviceType == XBeeDeviceType.UNKNOWN) {
				try {
					deviceType = determineDeviceType();
				} catch (InvalidModeException e) {
					// Keep the device type unknown.
				}
			}
			
			// For local devices, AP is read again here and overwrites the mode detected earlier,
			// including the reader's mode. Any failure, such as a null or non-numeric value, keeps
			// the current mode.
			if (isLocal){
				try {
					String modeString = readParameter("AP", false);
					// A null modeString makes Integer.valueOf throw. The catch below absorbs that,
					// so the mode stays as it is.
					switch (Integer.valueOf(modeString)){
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
				}catch(Exception e){
					// Keep the current mode.
				}
			}
			
			// This is set only when every step above completes. Any XBeeException skips it and is
			// rethrown with a prefix added to its message.
			initialized = true;
		} catch (XBeeException e) {
			throw new XBeeException(e.getErrorCode(), "Error initializing XBee device parameters > " + e.getMessage());
		} finally {
			 // Restore the previous connection status.
			if (wasConnected && !isConnected())
				connect();
			else if (!wasConnected && isConnected())
				disconnect();
		}
	}
	
	/**
	 * Local XBeeDevice parameters initialization method. This is called when the
	 * device is trying to initialize the parameters for a local device.
	 * 
	 * @throws XBeeException
	 */
	private void initializeParametersLocal() throws XBeeException {
		ArrayList<ATCommand> atCommands = new ArrayList<ATCommand>();
		// Commands are queued in a fixed order: SH, SL, NI, then MY or CE/SS. The parsing below
		// reads responses by position, so this order and the conditions for each command must
		// match the reads that follow.
		if (this.address64 == null) {
			atCommands.add(new ATCommand("SH"));
			atCommands.add(new ATCommand("SL"));
		}
		if (nodeIdentifier == null)
			atCommands.add(new ATCommand("NI"));
		switch (getXBeeProtocol()) {
		case ZIGBEE:
		case XTEND:
		case SMART_ENERGY:
		case ZNET:
			// 0xFFFE is the initial value of address16, and it stands for an address that has not
			// been read yet. MY is queried only while the field still holds it.
			if (address16.equals(new XBee16BitAddress("0xFFFE")))
				atCommands.add(new ATCommand("MY"));
			break;
		case RAW_802_15_4:
		case DIGI_MESH:
		case XTEND_DM:
		case DIGI_POINT:
			if (deviceType == null || deviceType == XBeeDeviceType.UNKNOWN) {
				atCommands.add(new ATCommand("CE"));
				atCommands.add(new ATCommand("SS"));
			}
			break;
		default:
			break;
		}
		
		ArrayList<ATCommandResponse> responses = null;
		if (atCommands.size() > 0) {
			try {
				responses = sendATCommands(atCommands, false);
			} catch (XBeeException e) {
				// Command mode is exited only for a local device in AT mode, because only that
				// case could have been left inside command mode.
				if (isLocal && mode == XBeeMode.AT)
					try { exitATCommandMode(); } catch (InvalidModeException e1) {}
				throw new XBeeException(e.getErrorCode(), e.getMessage() + " > Could not read device information.");
			}
		}

		// Parse address.
		int index = 0;
		if (address64 == null) {
			// Index 0 is SH and index 1 is SL. This holds only when address64 was null, which is
			// the same condition that queued those two commands.
			String addressHigh = responses.get(index++).getResponseString();
			String addressLow = responses.get(index++).getResponseString();
			if (addressHigh != null && addressLow != null) {
				// Each half is left-padded to 8 hex digits before the halves are joined. For
				// example, SH "13A200" becomes "0013A200", which gives a 16-digit 64-bit address.
				int numZeros = 8 - addressHigh.length();
				for (int i = 0; i < numZeros; i++)
					addressHigh = "0" + addressHigh;
				numZeros = 8 - addressLow.length();
				for (int i = 0; i < numZeros; i++)
					addressLow = "0" + addressLow;
				
				try {
					address64 = new XBee64BitAddress(addressHigh + addressLow);
				} catch (Exception e) {
					throw new XBeeException(99, 
							"Error parsing MAC address: " + addressHigh + addressLow);
				}
			}
		}
		

		// Parse node identifier.
		if (nodeIdentifier == null){
			// The NI response follows any SH and SL responses that were queued before it.
			String nodeID = responses.get(index++).getResponseString();
			if (nodeID != null){
				// Outside AT mode, the NI value arrives hex-encoded and is decoded back into
				// characters. In AT mode it is already plain text.
				if(getMode() != XBeeMode.AT)
					nodeIdentifier = new String (HexUtils.hexStringToByteArray(nodeID));
				else 
					nodeIdentifier = nodeID;
			}
		}
		
		switch (getXBeeProtocol()) {
		case ZIGBEE:
		case XTEND:
		case SMART_ENERGY:
		case ZNET:
			// Parse the 16-bit network address.
			if (address16.equals(new XBee16BitAddress("0xFFFE"))) {
				// MY follows whichever of SH, SL and NI were queued ahead of it.
				String networkAddr = responses.get(index).getResponseString();
				if (networkAddr != null) {
					// The 16-bit address is left-padded to 4 hex digits. For example, "3A" becomes
					// "003A".
					int numZeros = 4 - networkAddr.length();
					for (int i = 0; i < numZeros; i++)
						networkAddr = "0" + networkAddr;
					
					address16 = new XBee16BitAddress(networkAddr);
				}
			}
			break;
		case RAW_802_15_4:
		case DIGI_MESH:
		case XTEND_DM:
		case DIGI_POINT:
			// Parse device type.
			if (deviceType == null || deviceType == XBeeDeviceType.UNKNOWN) {
				// CE and SS follow whichever earlier commands were queued.
				String deviceTypeID = responses.get(index).getResponseString();
				String ssValue = responses.get(index + 1).getResponseString();
				if (deviceTypeID != null && (xbeeProtocol == XBeeProtocol.DIGI_MESH || xbeeProtocol == XBeeProtocol.XTEND_DM)) {
					deviceType = DigiMeshDevice.guessDeviceType(deviceTypeID, ssValue);
					// Each return leaves the method as soon as the type is set. Nothing follows
					// the switch, so a return behaves the same as a break here.
					return;
				
				} else if (deviceTypeID != null && xbeeProtocol == XBeeProtocol.RAW_802_15_4) {
					deviceType = Raw802Device.guessDeviceType(deviceTypeID);
					return;
					
				} else if (deviceTypeID != null && xbeeProtocol == XBeeProtocol.DIGI_POINT) {
					deviceType = DigiPointDevice.guessDeviceType(deviceTypeID);
					return;
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Remote XBeeDevice parameters initialization method. This is called when the
	 * device is trying to initialize the parameters for a remote device.
	 */
	private void initializeParametersRemote() throws XBeeException {
		// Remote parameters cannot be read while the local device is in AT mode
		if (getLocalDeviceMode() == XBeeMode.AT)
			return;
			
		// Parse the SH and SL parameters forming the XBee64BitAddress
		if (address64 == null) { 
			String sh = readParameter("SH");
			String sl = readParameter("SL");
			
			if (sh != null && sl != null) {
				// Each half is padded to 8 hex digits here, as in the local path.
				int numZeros = 8 - sh.length();
				for (int i = 0; i < numZeros; i++)
					sh = "0" + sh;
				numZeros = 8 - sl.length();
				for (int i = 0; i < numZeros; i++)
					sl = "0" + sl;

				address64 = new XBee64BitAddress(sh + sl);
			}
		}
		
		// Parse the NI parameter
		if (nodeIdentifier == null){
			nodeIdentifier = readParameter("NI");
		}
		
		switch (getXBeeProtocol()) {
		case ZIGBEE:
		case XTEND:
		case SMART_ENERGY:
		case ZNET:
			// Parse the MY parameter
			if (address16.equals(new XBee16BitAddress("0xFFFE"))) {
				String my = readParameter("MY");
				// The value of MY is used without a null check. If readParameter returns null
				// here, an exception is thrown.
				int numZeros = 4 - my.length();
				for (int i = 0; i < numZeros; i++)
					my = "0" + my;
				address16 = new XBee16BitAddress(my);
			}
			break;
		case RAW_802_15_4:
		case DIGI_MESH:
		case XTEND_DM:
		case DIGI_POINT:
			// Parse device type.
			if (deviceType == null) {
				String deviceTypeID = readParameter("CE");
				String ssValue = readParameter("SS");
				if (deviceTypeID != null && (xbeeProtocol == XBeeProtocol.DIGI_MESH || xbeeProtocol == XBeeProtocol.XTEND_DM)) {
					deviceType = DigiMeshDevice.guessDeviceType(deviceTypeID, ssValue);
					break;
				} else if (deviceTypeID != null && xbeeProtocol == XBeeProtocol.RAW_802_15_4) {
					deviceType = Raw802Device.guessDeviceType(deviceTypeID);
					break;
				} else if (deviceTypeID != null && xbeeProtocol == XBeeProtocol.DIGI_POINT) {
					deviceType = DigiPointDevice.guessDeviceType(deviceTypeID);
				}
			}
			break;
		default:
			break;
		}
		
		// Parse the HV parameter
		String hv = readParameter("HV");
		if (hv != null)	
			this.hardwareVersion = HardwareVersion.get(HexUtils.hexStringToByteArray(hv)[0]);
		
		// Parse the VR parameter
		String fv = readParameter("VR");
		if (fv != null) 
			this.firmwareVersion = fv;
	}

	/**
	 * Disconnects, reconnects and initializes the communication with this device. 
	 * 
	 * <p>Some parameters and mode may have been changed, this method restores them to 
	 * ensure proper working.</p>
	 * 
	 * @throws XBeeException
	 * 
	 * @see #isConnected()
	 * @see #disconnect()
	 * @see #connect()
	 * @see #initializeParameters()
	 */
	public void purgeConnection() throws XBeeException {
		boolean wasConnected = isConnected();
		
		// Disconnect and reset parameters.
		if (wasConnected && isLocal)
			disconnect();
		// The mode and both versions are cleared so the next startup detects them again instead of
		// reusing stale values.
		mode = XBeeMode.DEFAULT;
		firmwareVersion = null;
		hardwareVersion = null;
		
		// Initialize parameters.
		if (isRemote()) {
			initializeParameters();
		} else {
			// Wait for 1 sec for the settings to apply.
			try { Thread.sleep(1000); } catch (InterruptedException e) {}
			
			// Connect, initialize the parameters and disconnect if necessary.
			connect();
			if (!wasConnected)
				disconnect();
		}
	}
	
	/**
	 * Sets the operating mode of the XBeeDevice.
	 * 
	 * <p><b>Note</b>: It is important to note that setting the mode does not mean
	 * to change the mode in which the XBee module works, but the assigned to the 
	 * reader or manage it. In other words, this method is used for example when 
	 * first connect the XBee module and asks what mode operates: if you want to 
	 * change the operating mode and enter command mode, you should use the method 
	 * {@code enterATCommandMode()}.</p>
	 * 
	 * @param mode {@code XBeeMode} The operating mode of the XBeeDevice
	 * 
	 * @see #getMode()
	 */
	public void setMode(XBeeMode mode) {
		// This changes only how the library talks to the module and how its reader parses data. It
		// does not change anything on the module itself.
		this.mode = mode;
		if (xbeeReader != null)
			xbeeReader.setXBeeReaderMode(mode);
	}

	/**
	 * Returns the current frame ID used with the XBeeDevice.
	 * 
	 * @return The current frame ID.
	 * 
	 * @see #getNextFrameID()
	 */
	public int getCurrentFrameID() {
		// The frame ID belongs to the local device. Remote devices read it from their local device
		// and write it through to that device.
		if (isLocal)
			return currentFrameID;
		else
			return ((XBeeDevice)xbeeInterface).getCurrentFrameID();
	}
	
	/**
	 * Sets the current frame ID for the connected XBeeDevice
	 * to be used in the next message.
	 * 
	 * @param currentFrameID The new frame ID to be used in the connected 
	 * XBeeDevice.
	 */
	public void setCurrentFrameID(int currentFrameID) {
		if (isLocal)
			this.currentFrameID = currentFrameID;
		else
			((XBeeDevice)xbeeInterface).currentFrameID = currentFrameID;
	}
	
	/**
	 * Gets the next frame ID of the connection with the XBeeDevice.
	 * 
	 * @return The next frame ID of the connection with the XBeeDevice.
	 */
	public int getNextFrameID() {
		if (isLocal) {
			// Frame IDs wrap from 0xFF back to 0x01, so 0x00 is never handed out. The field starts
			// at 0xFF, which makes the first call return 0x01. For example, 0xFE becomes 0xFF, and
			// the call after that returns 0x01.
			if (currentFrameID == 0xff)
				currentFrameID = 0x01;
			else
				currentFrameID ++;
			return currentFrameID;
		} else {
			// A remote device has no frame counter of its own. It takes the next ID from the local
			// device it talks through, so frames sent for every remote behind one local device
			// come from one shared sequence.
			return ((XBeeDevice)xbeeInterface).getNextFrameID();
		}
	}

	/**
	 * Writes the given packet to the output stream. If the device works in 
	 * escaped API mode escape characters are applied.
	 * 
	 * @param packet The packet to be written.
	 * @throws IOException If the packet cannot be written due to this exception.
	 */
	private void writePacket(XBeePacket packet) throws IOException {
		switch (getCommunicationMode()) {
		case API_ESCAPE:
			// In escaped API mode, the escaped encoding must be used so that special bytes in the
			// frame are escaped.
			writeData(packet.generateByteArrayEscaped(), false);
			break;
		default:
			writeData(packet.generateByteArray(), false);
			break;
		}
		
		// Listeners are notified after the write returns. If the write throws, no notification is
		// sent.
		notifyPacketSent(packet);
	}
	
	/**
	 * Writes synchronously the given byte array to the output stream and 
	 * notifies the raw data sent.
	 * <p>Method is synchronized since there isn't two equals transmissions 
	 * at the same time.</p>
	 * 
	 * @param data The data to be written.
	 * @param notify {@code true} notify that data has been sent, {@code false} otherwise.
	 * @throws IOException If the packet cannot be written due this exception.
	 */	
	private synchronized void writeData(byte[] data, boolean notify) throws IOException {
		// If the interface has no output stream, the method returns without writing anything and
		// without raising an error.
		if (xbeeInterface.getOutputStream() != null) {
			// If hardware flow control used, wait for CTS to be active to send the data.
			if (xbeeInterface instanceof AbstractXBeeSerialPort && ((AbstractXBeeSerialPort)xbeeInterface).isHardwareFlowControl()) {
				// With hardware flow control, CTS is polled up to 3 times, 100 ms apart, so the
				// wait is at most about 300 ms. If CTS is still inactive after that, the data is
				// not written and an IOException is thrown.
				for (int tries = 0; tries < 3; tries++) {
					if (((AbstractXBeeSerialPort)xbeeInterface).isCTS())
						break;
					try { Thread.sleep(100); } catch (InterruptedException e) {}
				}
				if (!((AbstractXBeeSerialPort)xbeeInterface).isCTS())
					throw new IOException("CTS is not active, data could not be sent.");
				// When raw send listeners exist, the write and the notification happen while
				// holding the reader's raw data lock. The 50 ms pause also happens inside that
				// lock.
				if (notify && rawSendListeners.size() > 0) {
					// xbeeReader must be non-null here, so this path needs the reader that
					// connect() starts on a local device.
					synchronized(xbeeReader.rawDataLock) {
						// Send the data only if CTS is active.
						if (((AbstractXBeeSerialPort)xbeeInterface).isCTS())
							xbeeInterface.getOutputStream().write(data);
						notifyRawDataSent(data);
						
						try { Thread.sleep(50); } catch (InterruptedException e) {}
					}
				} else {
					// No raw data listeners registered. Write data directly if CTS is active.
					if (((AbstractXBeeSerialPort)xbeeInterface).isCTS())
						xbeeInterface.getOutputStream().write(data);
				} 
			} else {
				// This is the same structure as the flow-control branch above, but without the CTS
				// gating.
				if (notify && rawSendListeners.size() > 0) {
					synchronized(xbeeReader.rawDataLock) {
						// Send the data.
						xbeeInterface.getOutputStream().write(data);
						notifyRawDataSent(data);
						
						try { Thread.sleep(50); } catch (InterruptedException e) {}
					}
				} else {
					// No raw data listeners registered. Write data directly.
					xbeeInterface.getOutputStream().write(data);
				} 
			}
		}
	}
	
	/**
	 * Sends the provided {@code byte[]} to this device and 
	 * waits for the response during the pre-established time 
	 * (2.5 seconds by default).
	 * 
	 * @param data {@code byte[]} to be sent to the remote device.
	 * 
	 * @return {@code byte[]} representing the response in the device's
	 * operating mode format.
	 * 
	 * @throws XBeeException if the connection is not open or 
	 * there is an error sending the data to the device.
	 * 
	 * @see #sendRawData(byte[], int)
	 * @see #sendRawDataAsync(byte[])
	 * @see #sendRawData(byte[], XBeeRawReceiveListener)
	 * @see #getDefaultTimeout()
	 */
	public byte[] sendRawData(byte[] data) throws XBeeException {
		return sendRawData(data, timeout);
	}
	
	/**
	 * Sends synchronously the provided data to this device and 
	 * waits for the response in raw mode during the pre-established time.
	 * <p>This is not efficient for big data transfers due to the 
	 * blocking nature of this method.</p>
	 * 
	 * @param data {@code byte[]} to be sent to the remote device.
	 * @param timeout The time in milliseconds to wait for the response
	 * from the device.
	 * 
	 * @return {@code byte[]} representing the response in the device's
	 * operating mode format.
	 * 
	 * @throws XBeeException if the connection is not open or 
	 * there is an error sending the data to the device.
	 * 
	 * @see #sendRawData(byte[])
	 * @see #sendRawDataAsync(byte[])
	 * @see #sendRawData(byte[], XBeeRawReceiveListener)
	 * @see #getDefaultTimeout()
	 */
	public byte[] sendRawData(byte[] data, int timeout) throws XBeeException {
		if (!isConnected())
			throw new XBeeException(2, "Cannot send data, connection not open.");
		
		// The buffer is shared between the reader thread, which fills it through the listener, and
		// this thread. Every access is guarded by synchronizing on the buffer itself.
		final ByteArrayOutputStream os = new ByteArrayOutputStream();

		// Create the listener to be notified when the response is received
		XBeeRawReceiveListener rawReceiveListener= new XBeeRawReceiveListener() {	
			@Override
			public void dataReceived(byte[] data) {
				try {
					synchronized (os) {
						os.write(data);
						os.notify();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		// The listener is registered before the data is written. Otherwise a fast reply could
		// arrive before anyone is listening for it. The finally block always unregisters it.
		try {
			// Add the receive listener
			addRawReceiveListener(rawReceiveListener);
			
			// Send the data.
			writeData(data, true);
			
			// Wait until the response stops growing or the timeout expires
			long deadline = new Date().getTime() + timeout;
			// The wait ends as soon as the buffer is non-empty and has not grown during one 80 ms
			// wait. If a reply pauses for longer than 80 ms in the middle, it is cut short, and
			// the remaining bytes are not part of the returned array.
			while ((new Date()).getTime() < deadline) {
				// The size is sampled before the wait so that, after the wait, the code can tell
				// whether more bytes arrived during that 80 ms.
				int size = 0;
				synchronized (os) {
					size = os.size();
				}
				synchronized (os) {
					try {
						os.wait(80);
					} catch (InterruptedException e) {
					}
					if (os.size() != 0 && os.size() == size) {
						break;
					}
				}
			}
			// An empty buffer once the deadline passes means nothing came back at all. It is
			// reported with code 3, the same code the packet path uses for a timeout.
			if (os.size() == 0) {
				//Timeout occurred while waiting for the response
				throw new XBeeException(3);
			} else {
				return os.toByteArray();
			}
		} catch (IOException e1) {
			throw new XBeeException(99, e1.getMessage());
		} finally {
			// Remove the listener to clean up
			removeRawReceiveListener(rawReceiveListener);
		}
	}
	
	/**
	 * Sends synchronously the provided {@code byte[]} to this device and 
	 * notifies whenever a response is received.
	 * 
	 * @param data The {@code byte[]} to send to the XBee device
	 * @param listener Listener to notify whenever a response is received
	 * from the device.
	 * 
	 * @throws XBeeException if the {@code byte[]} cannot be sent to the
	 * device due to any other error.
	 * 
	 * @see #sendRawData(byte[], int)
	 * @see #sendRawDataAsync(byte[])
	 * @see #sendRawData(byte[])
	 */
	public void sendRawData(byte[] data, XBeeRawReceiveListener listener) throws XBeeException {
		if (!isConnected())
			throw new XBeeException(2, "Cannot send data, connection not open.");
		
		// Check the listener
		if (listener != null) {
			if (isLocal)
				xbeeReader.addRawReceiveListener(listener, true);
			else
				((XBeeDevice)xbeeInterface).xbeeReader.addRawReceiveListener(listener, true);
		}
		
		try {
			// Send the data.
			writeData(data, true);
		} catch (IOException e) {
			throw new XBeeException(99, e.getMessage());
		}
	}
	
	/**
	 * Sends asynchronously the provided {@code byte[]} to this device.
	 * 
	 * @param data The {@code byte[]} to send to the remote XBee device.
	 * 
	 * @throws XBeeException if the given {@code byte[]} cannot be written 
	 * in the output stream due any other error.
	 * 
	 * @see #sendRawData(byte[], int)
	 * @see #sendRawData(byte[])
	 * @see #sendRawData(byte[], XBeeRawReceiveListener)
	 * 
	 * @see #addRawReceiveListener(XBeeRawReceiveListener)
	 */
	public void sendRawDataAsync(byte[] data) throws XBeeException {
		sendRawData(data, null);
	}
	
	/**
	 * Sends the specified XBee API packet synchronously to this XBeeDevice
	 * and waits for its answer. 
	 * 
	 * <p>If you don't need a synchronous transmission it is a bit more 
	 * efficient to use the asynchronous method 
	 * {@link #sendXBeePacketAsync(XBeePacket)}.</p>
	 * 
	 * @param packet The XBee API packet to send.
	 * 
	 * @return XBeePacket, the response for provided packet.
	 * 
	 * @throws InvalidModeException if the XBeeDevice is not operating in 
	 * API or ESCAPED API Mode.
	 * @throws XBeeException if there is an error sending the data.
	 * 
	 * @see #sendXBeePacketAsync(XBeePacket)
	 * @see #sendXBeePacket(XBeePacket, XBeePacketReceiveListener)
	 * @see #getDefaultTimeout()
	 */
	public XBeePacket sendXBeePacket(XBeePacket packet) throws InvalidModeException, XBeeException {
		return sendXBeePacket(packet, timeout);
	}
	
	/**
	 * Sends the specified XBee API packet synchronously to this XBeeDevice
	 * and waits for its answer. 
	 * 
	 * <p>If you don't need a synchronous transmission it is a bit more 
	 * efficient to use the asynchronous method 
	 * {@link #sendXBeePacketAsync(XBeePacket)}.</p>
	 * 
	 * @param packet The XBee API packet to send.
	 * @param timeout The time to wait for the response, in milliseconds. 
	 * 
	 * @return XBeePacket, the response for provided packet.
	 * 
	 * @throws InvalidModeException if the XBeeDevice is not operating in 
	 * API or ESCAPED API Mode.
	 * @throws XBeeException if there is an error sending the data.
	 * 
	 * @see #sendXBeePacketAsync(XBeePacket)
	 * @see #sendXBeePacket(XBeePacket, XBeePacketReceiveListener)
	 */
	public XBeePacket sendXBeePacket(XBeePacket packet, int timeout) throws InvalidModeException, XBeeException {
		if (!isConnected())
			throw new XBeeException(2, "Cannot send data, connection not open.");

		switch(getCommunicationMode()) {
		case AT:
			throw new InvalidModeException("Invalid mode. XBee packets cannot be sent while in AT mode.");

		default:
			final ArrayList<XBeePacket> responseList = new ArrayList<XBeePacket>();

			// Treat generic packets different.
			if (packet instanceof GenericXBeePacket) {
				// Generic packets have no frame ID to match a reply against. They are sent without
				// waiting, and this method returns null for them instead of a response.
				sendXBeePacketAsync(packet);
				return null;
			}
			
			// Check if the frame ID is set
			if (((XBeeAPIPacket)packet).hasAPIFrameID() && ((XBeeAPIPacket)packet).getFrameID() == 9999)
				((XBeeAPIPacket)packet).setFrameID(getNextFrameID());
			
			// Create the listener to be notified when the response is received
			XBeePacketReceiveListener packetReceiveListener= new XBeePacketReceiveListener() {	
				@Override
				public void packetReceived(XBeePacket receivedPacket) {
					// Ignore packets not containing frame ID or packets with an ID different from the one
					// we are expecting.
					if (!((XBeeAPIPacket)receivedPacket).hasAPIFrameID() || ((XBeeAPIPacket)receivedPacket).getFrameID() != ((XBeeAPIPacket)packet).getFrameID())
						return;

					// Ignore packets which do not correspond to the sent one.
					if (packet instanceof XBeeAPIPacket && receivedPacket instanceof XBeeAPIPacket) {
						XBeeAPIPacket sentAPIPacket = (XBeeAPIPacket)packet;
						XBeeAPIPacket receivedAPIPacket = (XBeeAPIPacket)receivedPacket;
						
						// The API type of the reply must be the response type paired with the
						// request. This stops a different frame that happens to reuse the same
						// frame ID from being taken as the answer.
						if ((sentAPIPacket.getAPIID() == XBeeAPIType.AT_COMMAND || 
								sentAPIPacket.getAPIID() == XBeeAPIType.AT_COMMAND_QUEUE) && 
								receivedAPIPacket.getAPIID() != XBeeAPIType.AT_COMMAND_RESPONSE)
							return;
						if (sentAPIPacket.getAPIID() == XBeeAPIType.REMOTE_AT_COMMAND_REQUEST && 
								receivedAPIPacket.getAPIID() != XBeeAPIType.REMOTE_COMMAND_RESPONSE)
							return;
						if (sentAPIPacket.getAPIID() == XBeeAPIType.WIFI_REMOTE_AT_COMMAND_REQUEST && 
								receivedAPIPacket.getAPIID() != XBeeAPIType.WIFI_REMOTE_AT_COMMAND_RESPONSE)
							return;
						
						// The casts to response packet classes below rely on the API-type checks
						// above having already filtered out other reply types. If those checks are
						// removed or reordered, these casts can throw ClassCastException inside
						// the reader's listener.
						if (sentAPIPacket instanceof ATCommandQueuePacket) {
							if (!((ATCommandQueuePacket)sentAPIPacket).getCommand().equalsIgnoreCase(((ATCommandResponsePacket)receivedPacket).getCommand()))
								return;
						}
						
						if (sentAPIPacket instanceof ATCommandPacket) {
							if (!((ATCommandPacket)sentAPIPacket).getCommand().equalsIgnoreCase(((ATCommandResponsePacket)receivedPacket).getCommand()))
								return;
						}
						
						if (sentAPIPacket instanceof RemoteATCommandPacket) {
							if (!((RemoteATCommandPacket)sentAPIPacket).getCommand().equalsIgnoreCase(((RemoteATCommandResponsePacket)receivedPacket).getCommand()))
								return;
						}
					}
					
					// Ignore echoes of the same sent packet by comparing them
					if (HexUtils.byteArrayToHexString(packet.generateByteArray()).equals(HexUtils.byteArrayToHexString(receivedPacket.generateByteArray())))
						return;

					// Add snippet to response list
					responseList.add(receivedPacket);
					synchronized (responseList) {
						responseList.notify();
					}
				}
			};
			// Add the receive listener
			addPacketReceiveListener(packetReceiveListener);
			try {
				// Write the packet.
				writePacket(packet);
				
				// Wait for the response
				synchronized (responseList) {
					try {
						// A single wait covers the whole timeout. If the thread is woken early or
						// interrupted, the method goes straight to the size check, so an empty
						// list is reported as a timeout (code 3).
						responseList.wait(timeout);
					} catch (InterruptedException e) {
					}
				}
				
				if (responseList.size() < 1) {
					// Timeout occurred while waiting for the response
					throw new XBeeException(3);
				} else {
					// Return first response received.
					return responseList.get(0);
				}
			} catch (IOException e1) {
				throw new XBeeException(99, e1.getMessage());
			} finally {
				// Remove the listener to clean up
				removePacketReceiveListener(packetReceiveListener);
			}
		}
	}
	
	/**
	 * Sends the specified XBee API packet to this XBeeDevice
	 * and returns immediately. 
	 * 
	 * <p>The receive listener will be asked whenever packets arrive 
	 * to handle the response.</p>
	 * 
	 * @param packet The XBee API packet to send.
	 * @param packetReceiveListener Listener to be added to handle 
	 * the transmission response, {@code null} to avoid receiving the 
	 * transmission response.
	 * 
	 * @throws InvalidModeException if the XBeeDevice is not operating in 
	 * API or ESCAPED API Mode.
	 * @throws XBeeException if there is an error writing the given packet
	 * in the output stream or any other error.
	 * 
	 * @see #sendXBeePacket(XBeePacket, int) 
	 * @see #sendXBeePacketAsync(XBeePacket)
	 */
	public void sendXBeePacket(XBeePacket packet, final XBeePacketReceiveListener packetReceiveListener) throws InvalidModeException, XBeeException {
		if (!isConnected())
			throw new XBeeException(2, "Cannot send data, connection not open.");
		switch(getCommunicationMode()) {
		case AT:
			throw new InvalidModeException("Invalid mode. XBee packets cannot be sent while in AT mode.");

		default:
			// It is not necessary to track the response packet because the listener will be asked 
			if (packet instanceof XBeeAPIPacket) {
				if (((XBeeAPIPacket)packet).hasAPIFrameID()) {
					// Check if the frame ID is set
					if (((XBeeAPIPacket)packet).getFrameID() == 9999)
						((XBeeAPIPacket)packet).setFrameID(getNextFrameID());
										
					// Add the receive listener if it is not null.
					if (packetReceiveListener != null) {
						// The listener is registered on the reader that owns the physical
						// connection. For a remote device, that is the reader of its local device.
						if (isLocal)
							xbeeReader.addPacketReceiveListener(packetReceiveListener, ((XBeeAPIPacket)packet).getFrameID());
						else
							((XBeeDevice)xbeeInterface).xbeeReader.addPacketReceiveListener(packetReceiveListener, ((XBeeAPIPacket)packet).getFrameID());
					}
				} else if (packetReceiveListener != null) {
					// Packets with no frame ID cannot be filtered by ID, so their listener
					// receives every packet.
					addPacketReceiveListener(packetReceiveListener);
				}
				
			}
			try {
				// Write the packet.
				writePacket(packet);
			} catch (IOException e) {
				throw new XBeeException(99, e.getMessage());
			}
		}
	}
	
	/**
	 * Sends the provided XBee API packet asynchronously to this XBeeDevice.
	 * 
	 * <p>The generated response for the provided packet can be handled 
	 * through the method {@link #addPacketReceiveListener(XBeePacketReceiveListener)}.</p>
	 * 
	 * @param packet The XBee API packet to send.
	 * 
	 * @throws InvalidModeException If the XBee device is not working on
	 * API or API escaping mode.
	 * @throws XBeeException If there is any other error writing packet 
	 * in Output Stream.
	 * 
	 * @see #sendXBeePacket(XBeePacket)
	 * @see #sendXBeePacket(XBeePacket, int) 
	 * @see #sendXBeePacket(XBeePacket, XBeePacketReceiveListener)
	 */
	public void sendXBeePacketAsync(XBeePacket packet) throws InvalidModeException, XBeeException {
		sendXBeePacket(packet, (XBeePacketReceiveListener)null);
	}
	
	/**
	 * Retrieves the string used to enter in command mode.
	 * 
	 * @return A String representing the command mode character.
	 * 
	 * @see #setCommandModeChar(String)
	 */
	public String getCommandModeChar() {
		return this.commandChar;
	}
	
	/**
	 * Sets the string used to enter in command mode.
	 * 
	 * @param commandChar The String that will be used to enter in 
	 * command mode.
	 * 
	 * @see #getCommandModeChar()
	 */
	public void setCommandModeChar(String commandChar) {
		this.commandChar = commandChar;
	}
	
	/**
	 * Enters the XBeeDevice in AT command mode.
	 * 
	 * <p>This method assumes you know what you are doing and you're about to use 
	 * connection in command mode, so include it exit command mode.</p>
	 * 
     * @throws InvalidModeException if the device is not in AT mode.
	 * @throws XBeeException if there is an error sending the data.
	 * 
	 * @see #setCommandModeChar(String)
	 */
	public void enterATCommandMode() throws XBeeException, InvalidModeException {
		// XTend devices are allowed through whatever their current mode is. For them, the mode is
		// switched to AT only for the length of this call.
		if (mode != XBeeMode.AT && xbeeProtocol != XBeeProtocol.XTEND)
			throw new InvalidModeException("Invalid mode. Command mode can only be accesses while in AT mode.");

		// If XTend devices switch to AT mode.
		XBeeMode oldXTendMode = mode;
		if (xbeeProtocol == XBeeProtocol.XTEND)
			setMode(XBeeMode.AT);
		
		try {
			// Send the command mode character three times: the first two 
			// without reading the answer and the last one waiting for it
			sendRawDataAsync(commandChar.getBytes());
			sendRawDataAsync(commandChar.getBytes());
			try {
				sendRawData(commandChar.getBytes(), 1500);
			} catch (XBeeException e) {
				// Missing answer is ignored
			}
		} finally {
			// If XTend devices switch back to previous mode.
			if (xbeeProtocol == XBeeProtocol.XTEND)
				setMode(oldXTendMode);
		}
	}
	
	/**
	 * Checks if the XBee device is in AT mode, if not will wait 1 second 
	 * after returning {@code false} to allow re-attempt operations correctly.
	 * <p><b>Notice</b>: This method doesn't enter AT mode!</p>
	 * 
	 * @return {@code true} if the XBee is in AT mode, {@code false} otherwise.
	 * 
	 * @throws InvalidModeException if this operation is not supported in the communication's mode.
	 */
	public boolean isInATCommandMode() throws InvalidModeException {
		if (mode != XBeeMode.AT && xbeeProtocol != XBeeProtocol.XTEND)
			throw new InvalidModeException("Invalid mode. Command mode can only be checked while in AT mode.");
		
		// If XTend devices switch to AT mode temporarily.
		XBeeMode oldXTendMode = mode;
		if (xbeeProtocol == XBeeProtocol.XTEND)
			setMode(XBeeMode.AT);
		
		try {
			// Send "AT" and we should receive an "OK"
			byte[] responseAT = null;
			try {
				// A 100 ms window is used for the probe. Whether it fails or comes back without
				// "OK", the method waits one second before returning false, so a caller can retry
				// right away.
				responseAT = sendRawData(CHECK_AT_COMMAND_MODE.getBytes(), 100);
			} catch (XBeeException e) {
				try { 
					// Wait before allowing new attempts
					Thread.sleep(1000); 
				} catch (InterruptedException e1) {
				}		
				return false;
			}
			
			// Any reply containing "OK" anywhere in it counts as being in command mode.
			if (responseAT == null || responseAT.length == 0 || !isATResponseOK(new String(responseAT)))
				try { 
					// Wait before allowing new attempts
					Thread.sleep(1000); 
				} catch (InterruptedException e1) {}		
			else 
				return true;	
		} finally {
			// If XTend devices switch back to previous mode.
			if (xbeeProtocol == XBeeProtocol.XTEND)
				setMode(oldXTendMode);
		}
		return false;
	}
	
	/**
	 * Exits actual XBeeDevice command mode.
	 * 
	 * <p>This method assumes you know what you are doing, so include it exit 
	 * command mode.</p>
	 * 
     * @throws InvalidModeException if the device is not in AT mode.
	 * @throws XBeeException if there is an error sending the data.
	 * 
	 * @see #setCommandModeChar(String)
	 */
	public void exitATCommandMode() throws XBeeException, InvalidModeException {
		if (mode != XBeeMode.AT && xbeeProtocol != XBeeProtocol.XTEND)
			throw new InvalidModeException("Invalid mode. Command mode can only be checked while in AT mode.");

		// If XTend devices switch to AT mode temporarily.
		XBeeMode oldXTendMode = mode;
		if (xbeeProtocol == XBeeProtocol.XTEND)
			setMode(XBeeMode.AT);
		
		try {
			// Send a command to exit AT Command mode; we should receive an "OK"
			sendRawData("ATCN\r".getBytes(), 100);
			
			// Wait after leaving command mode before sending more data
			try { Thread.sleep(1200); } catch (InterruptedException e) {}
		} finally {
			// If XTend devices switch back to previous mode.
			if (xbeeProtocol == XBeeProtocol.XTEND)
				setMode(oldXTendMode);
		}
	}
	
	/**
	 * Returns the interface associated with this XBeeDevice
	 * 
	 * @return The interface associated with this XBeeDevice.
	 */
	public XBeeInterface getXBeeInterface() {
		return xbeeInterface;
	}
	
	/**
	 * Returns the XBeeProtocol of the connected XBeeDevice.
	 * 
	 * @return The XBee protocol of the connected XBeeDevice.
	 */
	public XBeeProtocol getXBeeProtocol() {
		return xbeeProtocol;
	}
	
	/**
	 * Returns whether this XBeeDevice supports node discover or not.
	 * 
	 * @return {@code true} if this XBeeDevice supports node discover, 
	 * {@code false} otherwise.
	 */
	public boolean supportsNodeDiscover() {
		// Node discovery is offered only for these mesh and point-to-multipoint protocols. Wi-Fi,
		// XTend, Smart Energy and generic devices return false.
		if (getXBeeProtocol() == XBeeProtocol.DIGI_MESH || 
			getXBeeProtocol() == XBeeProtocol.ZIGBEE || 
			getXBeeProtocol() == XBeeProtocol.RAW_802_15_4 || 
			getXBeeProtocol() == XBeeProtocol.XTEND_DM  ||
			getXBeeProtocol() == XBeeProtocol.DIGI_POINT ||
			getXBeeProtocol() == XBeeProtocol.ZNET)
			return true;
		else
			return false;
	}
	
	/**
	 * Performs synchronously a node discover asking every remote device 
	 * in the network and creates its objects with the collected data. 
	 * 
	 * @return ArrayList with the remote devices found.
	 * 
	 * @throws XBeeException if there is any communication exception.
	 * @throws InvalidModeException if this operation is not supported
	 * in the communication's mode.
	 * 
	 * @see #nodeDiscover(NodeDiscovery.INodeDiscoveryListener)
	 * @see #nodeDiscover(NodeDiscovery.INodeDiscoveryListener, int)
	 * @see #nodeDiscover(int)
	 * @see #nodeDiscover(int, boolean)
	 */
	public ArrayList<XBeeDevice> nodeDiscover() throws XBeeException, InvalidModeException {
		// The default discovery timeout is 20000 ms.
		return nodeDiscover(20000);
	}
	
	/**
	 * Performs synchronously a node discover asking every remote device 
	 * in the network and creates its objects with the collected data. 
	 * 
	 * @param timeout The time in milliseconds for waiting remote device 
	 * answers with its information.
	 * 
	 * @return ArrayList with the remote devices found.
	 * 
	 * @throws XBeeException if there is any communication exception.
	 * @throws InvalidModeException if this operation is not supported
	 * in the communication's mode.
	 * 
	 * @see #nodeDiscover(NodeDiscovery.INodeDiscoveryListener)
	 * @see #nodeDiscover(NodeDiscovery.INodeDiscoveryListener, int)
	 * @see #nodeDiscover()
	 * @see #nodeDiscover(int, boolean)
	 */
	public ArrayList<XBeeDevice> nodeDiscover(int timeout) throws XBeeException, InvalidModeException {
		return nodeDiscover(timeout, true);
	}
	
	/**
	 * Performs synchronously a node discover asking every remote device 
	 * in the network and creates its objects with the collected data. 
	 * 
	 * @param timeout The time in milliseconds for waiting remote device 
	 * answers with its information.
	 * @param initializeDevices Indicates whether to initialize the remote
	 * XBeeDevices that this method has discovered, {@code true} to initialize
	 * them, {@code false} otherwise.
	 * 
	 * @return ArrayList with the remote devices found.
	 * 
	 * @throws XBeeException if there is any communication exception.
	 * @throws InvalidModeException if this operation is not supported
	 * in the communication's mode.
	 * 
	 * @see #nodeDiscover(NodeDiscovery.INodeDiscoveryListener)
	 * @see #nodeDiscover(NodeDiscovery.INodeDiscoveryListener, int)
	 * @see #nodeDiscover()
	 * @see #nodeDiscover(int)
	 */
	public ArrayList<XBeeDevice> nodeDiscover(int timeout, boolean initializeDevices) throws XBeeException, InvalidModeException {
		NodeDiscovery nodeDiscovery = new NodeDiscovery(this, false, initializeDevices, timeout);
		return nodeDiscovery.discoverDevices();
	}
	
	/**
	 * Performs node discover asking asynchronously every remote device 
	 * in the network and creates its objects with the collected data. 
	 * 
	 * @param listener Listener to be called whenever a node is discovered.
	 * 
	 * @throws XBeeException if there is any communication exception.
	 * @throws InvalidModeException if this operation is not supported
	 * in the communication's mode.
	 * 
	 * @see #nodeDiscover()
	 * @see #nodeDiscover(NodeDiscovery.INodeDiscoveryListener, int)
	 * @see #nodeDiscover(int)
	 * @see #nodeDiscover(int, boolean)
	 */
	public void nodeDiscover(NodeDiscovery.INodeDiscoveryListener listener) throws XBeeException, InvalidModeException {
		nodeDiscover(listener, 20000);
	}
	
	/**
	 * Performs node discover asking asynchronously every remote device 
	 * in the network and creates its objects with the collected data. 
	 * 
	 * @param listener Listener to be called whenever a node is discovered.
	 * @param timeout The time in milliseconds for discovery process.
	 * 
	 * @throws XBeeException if there is any communication exception.
	 * @throws InvalidModeException if this operation is not supported
	 * in the communication's mode.
	 * 
	 * @see #nodeDiscover()
	 * @see #nodeDiscover(NodeDiscovery.INodeDiscoveryListener)
	 * @see #nodeDiscover(int)
	 * @see #nodeDiscover(int, boolean)
	 */
	public void nodeDiscover(NodeDiscovery.INodeDiscoveryListener listener, int timeout) throws XBeeException, InvalidModeException {
		nodeDiscover(listener, timeout, true);
	}
	
	/**
	 * Performs node discover asking asynchronously every remote device 
	 * in the network and creates its objects with the collected data. 
	 * 
	 * @param listener Listener to be called whenever a node is discovered.
	 * @param timeout The time in milliseconds for discovery process.
	 * @param initializeDevices Indicates whether to initialize the remote
	 * XBeeDevices that this method has discovered, {@code true} to initialize
	 * them, {@code false} otherwise.
	 * 
	 * @throws XBeeException if there is any communication exception.
	 * @throws InvalidModeException if this operation is not supported
	 * in the communication's mode.
	 * 
	 * @see #nodeDiscover()
	 * @see #nodeDiscover(NodeDiscovery.INodeDiscoveryListener)
	 * @see #nodeDiscover(int)
	 * @see #nodeDiscover(int, boolean)
	 */
	public void nodeDiscover(NodeDiscovery.INodeDiscoveryListener listener, int timeout, boolean initializeDevices) throws XBeeException, InvalidModeException {
		NodeDiscovery nodediscovery = new NodeDiscovery(this, false, initializeDevices, timeout);
		nodediscovery.discoverDevices(listener);
	}
	
	/**
	 * Reads the value of the given parameter and returns it in string format.
	 * 
	 * <p>This method reads the configuration value of a device that is in 
	 * command mode.</p>
	 * 
	 * @param parameter Parameter to be read.
	 * 
	 * @return The value of the parameter in string or {@code null} if an 
	 * error has occured reading the AT command.
	 * 
	 * @throws XBeeException
	 * 
	 * @see #setParameter(String, String)
	 * @see #readRemoteParameter(String, XBee64BitAddress)
	 */
	public String readParameter(String parameter) throws XBeeException {
		return this.readParameter(parameter, true);
	}
	
	/**
	 * Reads the value of the given parameter and returns it in string format.
	 * 
	 * <p>This method reads the configuration value of a device that is in 
	 * command mode.</p>
	 * 
	 * @param parameter Parameter to be read.
	 * @param enterExitCommandMode {@code true} to enter and exit from 
	 * command mode before and after the operation.
	 * 
	 * @return The value of the parameter in string or {@code null} if an 
	 * error has occured reading the AT command.
	 * 
	 * @throws XBeeException
	 * 
	 * @see #setParameter(String, String)
	 * @see #readRemoteParameter(String, XBee64BitAddress)
	 */
	public String readParameter(String parameter, boolean enterExitCommandMode) throws XBeeException {
		boolean connectionWasOpen = true;
		
		// If the connection is closed, it is opened just for this read and closed again in the
		// finally block.
		if (!isConnected()) {
			connectionWasOpen = false;
			connect();
		}
		String response = null;
		
		// Local devices read the value themselves, remote ones ask the remote module.
		try {
			if (isLocal)
				response = readLocalParameter(parameter, enterExitCommandMode);
			else
				response = readRemoteParameter(parameter);
		} catch (XBeeException e) {
			throw e;
		} catch (InvalidModeException e) {
			// InvalidModeException is wrapped so this method declares only XBeeException.
			throw new XBeeException(e);
		} finally {
			if (!connectionWasOpen)
				disconnect();
		}
		
		return response;
	}
	
	/**
	 * Reads a local XBee parameter returning its value in string format.
	 * 
	 * @param parameter ID of the parameter to read.
	 * @param enterExitCommandMode {@code true} to enter and exit from 
	 * command mode before and after the operation.
	 * 
	 * @return The value of the parameter in string or {@code null} if an 
	 * error has occured reading the AT command.
	 * 
	 * @throws XBeeException
	 * 
	 * @see #readParameter(String)
	 * @see #setParameter(String, String)
	 * 
	 */
	private String readLocalParameter(String parameter, boolean enterExitCommandMode) throws XBeeException {
		ATCommandResponse atResponse = null;
		String response = null;
		
		atResponse = sendATCommand(new ATCommand(parameter), enterExitCommandMode);
		
		// Any status other than OK, or a null response, yields null instead of an exception.
		if (atResponse != null && atResponse.getResponseStatus() == ATCommandStatus.OK) {
			response = atResponse.getResponseString(); 
		}
		return response;
	}
	
	/**
	 * Reads a remote XBee parameter returning its value in string format.
	 * 
	 * @param parameter ID of the parameter to read.
	 * @param destinationAddress XBee64BitAddress of the remote device.
	 * 
	 * @return The value of the parameter in string.
	 * 
	 * @throws XBeeException if the parameter could not be read.
	 * @throws InvalidModeException if the local device is in AT mode.
	 */
	public String readRemoteParameter(String parameter, XBee64BitAddress destinationAddress) throws XBeeException, InvalidModeException {
		ATCommandResponse atResponse = null;
		try {
			if (isLocal) {
				if (mode == XBeeMode.AT)
					throw new InvalidModeException("Cannot read remote parameters from a local AT device");
				
				switch (getXBeeProtocol()) {
				case ZIGBEE:
					// Remote reads always use a 5000 ms timeout here, independent of the device's
					// default timeout.
					atResponse = ((ZigBeeDevice)this).sendRemoteATCommand(destinationAddress, new ATCommand(parameter), 5000);
					break;
				case RAW_802_15_4:
					atResponse = ((Raw802Device)this).sendRemoteATCommand(destinationAddress, new ATCommand(parameter), 5000);
					break;
				case XBEE_WIFI:
					// Wi-Fi devices are addressed by IP, so the 64-bit address is converted into
					// an IP32BitAddress.
					atResponse = ((WiFiDevice)this).sendRemoteATCommand(new IP32BitAddress(destinationAddress), new ATCommand(parameter), 5000);
					break;
				case DIGI_MESH:
					atResponse = ((DigiMeshDevice)this).sendRemoteATCommand(destinationAddress, new ATCommand(parameter), 5000);
					break;
				case SMART_ENERGY:
					throw new XBeeException(9, 
							"Smart Energy devices do not support remote AT commands.");
				case DIGI_POINT:
					atResponse = ((DigiPointDevice)this).sendRemoteATCommand(destinationAddress, new ATCommand(parameter), 5000);
					break;
				case ZNET:
					atResponse = ((ZNetDevice)this).sendRemoteATCommand(destinationAddress, new ATCommand(parameter), 5000);
					break;
				default:
					throw new XBeeException(9,
							"Generic XBee Devices cannot read remote AT parameters. Use Specific protocol devices instead.");
				}
			} else {
				// For a remote device, the protocol switch below casts the local device through
				// xbeeInterface, using the remote's own protocol value.
				if (getLocalDeviceMode() == XBeeMode.AT)
					throw new InvalidModeException("Cannot read remote parameters from a local AT device");
				
				switch (getXBeeProtocol()) {
				case ZIGBEE:
					atResponse = ((ZigBeeDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, new ATCommand(parameter), 5000);
					break;
				case RAW_802_15_4:
					atResponse = ((Raw802Device)xbeeInterface).sendRemoteATCommand(destinationAddress, new ATCommand(parameter), 5000);
					break;
				case XBEE_WIFI:
					atResponse = ((WiFiDevice)xbeeInterface).sendRemoteATCommand(new IP32BitAddress(destinationAddress), new ATCommand(parameter), 5000);
					break;
				case DIGI_MESH:
					atResponse = ((DigiMeshDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, new ATCommand(parameter), 5000);
					break;
				case SMART_ENERGY:
					throw new XBeeException(9, 
							"Smart Energy devices do not support remote AT commands.");
				case DIGI_POINT:
					atResponse = ((DigiPointDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, new ATCommand(parameter), 5000);
					break;
				case ZNET:
					atResponse = ((ZNetDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, new ATCommand(parameter), 5000);
					break;
				default:
					throw new XBeeException(9,
							"Generic XBee Devices cannot set remote AT parameters. Use Specific protocol devices instead.");
				}
			}
		}catch (ClassCastException e) {
			throw new XBeeException(9,
					"Generic XBee Devices cannot set remote AT parameters. Use Specific protocol devices instead.");
		}
		// OK returns the value, and INVALID_COMMAND raises code 9. Every other status falls
		// through to code 99.
		if (atResponse != null)
			if (atResponse.getResponseStatus() == ATCommandStatus.OK)
				return atResponse.getResponseString();
			else if ((atResponse.getResponseStatus() == ATCommandStatus.INVALID_COMMAND))
				throw new XBeeException(9, "Error reading "+ parameter + " parameter: " + atResponse.getResponseStatus().getDescription());
		// If atResponse is null, the getResponseStatus() call here throws a NullPointerException
		// instead of an XBeeException.
		throw new XBeeException(99, "Error reading "+ parameter + " parameter: " + atResponse.getResponseStatus().getDescription());
	}
	
	
	/** 
	 * Reads a remote XBee parameter returning its value in string format.
	 * 
	 * @param parameter ID of the parameter to read.
	 * 
	 * @return The value of the parameter in string.
	 * 
	 * @throws XBeeException
	 * @throws InvalidModeException 
	 */
	private String readRemoteParameter(String parameter) throws XBeeException, InvalidModeException {
		// Use the XBeeAddress of the current remote XBeeDevice.
		return this.readRemoteParameter(parameter, this.address64);
	}	
		
	/**
	 * Sets the value of the given parameter and returns operation result.
	 * 
	 * <p>Use this method to set configuration values to a device that is in 
	 * command mode.</p>
	 * 
	 * <p><b>Note</b> that if this XBeeDevice is operating in API mode the 
	 * parameter {@code value} is interpreted as a hexadecimal string.</p>
	 * 
	 * @param parameter Parameter to be set.
	 * @param value New value for the parameter.
	 * 
	 * @return The result of the operation.
	 * 
	 * @throws XBeeException
	 * 
	 * @see #readParameter(String)
	 * @see #setQueueParameter(String, String)
	 */
	public ATCommandStatus setParameter(String parameter, String value) throws XBeeException {
		return this.setParameter(parameter, value, true, false);
	}
	
	/**
	 * Sets the queued value of the given parameter and returns operation result.
	 * 
	 * <p>Use this method to set configuration values to a device that is in 
	 * command mode.</p>
	 * 
	 * <p>Use queue commands when you do not need to apply changes instanly 
	 * (i.e set several parameters and apply them with {@link #applyChanges()}).<p>
	 * 
	 * <p><b>Note</b> that if this XBeeDevice is operating in API mode the 
	 * parameter {@code value} is interpreted as a hexadecimal string.</p>
	 * 
	 * @param parameter Parameter to be set.
	 * @param value New queue value for the parameter.
	 * 
	 * @return The result of the operation.
	 * 
	 * @throws XBeeException
	 * 
	 * @see #readParameter(String)
	 * @see #setParameter(String, String)
	 */
	public ATCommandStatus setQueueParameter(String parameter, String value) throws XBeeException {
		return this.setParameter(parameter, value, true, true);
	}
	
	/**
	 * Sets the value of the given parameter and returns operation result.
	 * 
	 * <p>Use this method to set configuration values to a device that is in 
	 * command mode.</p>
	 * 
	 * <p><b>Note</b> that if this XBeeDevice is operating in API mode the 
	 * parameter {@code value} is interpreted as a hexadecimal string.</p>
	 * 
	 * @param parameter Parameter to be set.
	 * @param value New value for the parameter.
	 * @param enterExitCommandMode {@code true} to enter and exit from 
	 * command mode before and after the operation.
	 * 
	 * @return The result of the operation.
	 * 
	 * @throws XBeeException
	 * 
	 * @see #readParameter(String)
	 * @see #setParameter(String, String)
	 */
	public ATCommandStatus setParameter(String parameter, String value, boolean enterExitCommandMode) throws XBeeException {
		return this.setParameter(parameter, value, enterExitCommandMode, false);
	}
	
	/**
	 * Sets the queued value of the given parameter and returns operation result.
	 * 
	 * <p>Use this method to set configuration values to a device that is in 
	 * command mode.</p>
	 * 
	 * <p>Use queue commands when you do not need to apply changes instanly 
	 * (i.e set several parameters and apply them with {@link #applyChanges()}).<p>
	 * 
	 * <p><b>Note</b> that if this XBeeDevice is operating in API mode the 
	 * parameter {@code value} is interpreted as a hexadecimal string.</p>
	 * 
	 * @param parameter Parameter to be set.
	 * @param value New queue value for the parameter.
	 * @param enterExitCommandMode {@code true} to enter and exit from 
	 * command mode before and after the operation.
	 * 
	 * @return The result of the operation.
	 * 
	 * @throws XBeeException
	 * 
	 * @see #readParameter(String)
	 * @see #setParameter(String, String)
	 */
	public ATCommandStatus setQueueParameter(String parameter, String value, boolean enterExitCommandMode) throws XBeeException {
		return this.setParameter(parameter, value, enterExitCommandMode, true);
	}
	
	private ATCommandStatus setParameter(String parameter, String value, boolean enterExitCommandMode, boolean queue) throws XBeeException {
		boolean connectionWasOpen = true;
		
		if (!isConnected()) {
			connectionWasOpen = false;
			connect();
		}
		
		// Create an AT command with the parameter and its value.
		try {
			ATCommand command = new ATCommand(parameter);
			if (value != null) {
				// The value is sent as text in AT mode and for XTend. Otherwise it is parsed as
				// hex digits into bytes. For example, "1A" becomes the single byte 0x1A.
				if (getCommunicationMode() == XBeeMode.AT || xbeeProtocol == XBeeProtocol.XTEND)
					command.setParameter(value);
				else
					command.setParameter(HexUtils.hexStringToByteArray(value));
			}
			
			// Local devices set the value themselves, remote ones ask the remote module.
			if (isLocal)
				return setLocalParameter(command, enterExitCommandMode, queue);
			return setRemoteParameter(command);
		} catch (XBeeException e) {
			throw e;
		} catch (InvalidModeException e) {
			throw new XBeeException(99, e.getMessage());
		} finally {
			// The connection is closed again only if this call opened it.
			if (!connectionWasOpen)
				disconnect();
		}
	}
	
	private ATCommandStatus setLocalParameter(ATCommand command, boolean enterExitCommandMode, boolean queue) throws XBeeException {
		ATCommandResponse response = null;
		
		if(queue)
			response = sendQueueATCommand(command, enterExitCommandMode);
		else
			response = sendATCommand(command, enterExitCommandMode);
		if(response != null)
			return response.getResponseStatus();
		// A null response is reported as ERROR instead of throwing.
		return ATCommandStatus.ERROR;
	}
	
	/**
	 * Sends a remote ATCommand to set its value and returns the operation result.
	 * 
	 * @param command {@link ATCommand} to be sent to the remote device.
	 * @param destinationAddress The {@code XBee64BitAddress} of the device.
	 * 
	 * @return The result of the operation.
	 * 
	 * @throws XBeeException
	 * @throws InvalidModeException 
	 */
	public ATCommandStatus setRemoteParameter(ATCommand command, XBee64BitAddress destinationAddress) throws XBeeException, InvalidModeException {
		ATCommandResponse response = sendRemoteATCommand(command, destinationAddress);
		
		if(response != null)
			return response.getResponseStatus();
		// A null response is reported as ERROR instead of throwing, as in setLocalParameter.
		return ATCommandStatus.ERROR;
	}

	/**
	 * Sends the given ATCommand to this remote device to set its value and 
	 * returns the operation result.
	 * 
	 * @param command {@link ATCommand} to be sent to the remote device.
	 * 
	 * @return The result of the operation.
	 * 
	 * @throws XBeeException
	 * @throws InvalidModeException 
	 */
	private ATCommandStatus setRemoteParameter(ATCommand command) throws XBeeException, InvalidModeException {
		return this.setRemoteParameter(command, this.address64);
	}

	/**
	 * Sends synchronously the given command to the XBeeDevice and returns the response.
	 * 
	 * @param command {@link ATCommand} to be sent to the device.
	 * 
	 * @return The {@link ATCommandResponse} from the device.
	 * 
	 * @throws XBeeException if there is any exception during the operation.
	 * 
	 * @see #sendATCommand(ATCommand, int)
	 * @see #sendATCommand(ATCommand, boolean)
	 * @see #sendATCommandAsync(ATCommand)
	 * @see #getDefaultTimeout()
	 */
	public ATCommandResponse sendATCommand(ATCommand command) throws XBeeException {
		return sendATCommand(command, timeout, true, false);
	}
	
	/**
	 * Sends synchronously the given command to the XBeeDevice and returns the response.
	 * 
	 * @param command {@link ATCommand} to be sent to the device.
	 * @param timeout The time to wait for an answer.
	 * 
	 * @return The {@link ATCommandResponse} from the device.
	 * 
	 * @throws XBeeException if there is any exception during the operation.
	 * 
	 * @see #sendATCommand(ATCommand)
	 * @see #sendATCommand(ATCommand, boolean)
	 * @see #sendATCommandAsync(ATCommand)
	 * @see #getDefaultTimeout()
	 */
	public ATCommandResponse sendATCommand(ATCommand command, int timeout) throws XBeeException {
		return sendATCommand(command, timeout, true, false);
	}

	/**
	 * Sends synchronously the given command to the XBeeDevice and returns the response.
	 * 
	 * <p>The default timeout of the device is used.</p>
	 * 
	 * @param command {@link ATCommand} to be sent to the device.
	 * @param enterExitCommandMode {@code true} to enter and exit from command 
	 * mode before and after the operation.
	 * 
	 * @return The {@link ATCommandResponse} from the device.
	 * 
	 * @throws XBeeException if there is any exception during the operation.
	 * 
	 * @see #sendATCommand(ATCommand)
	 * @see #sendATCommand(ATCommand, int)
	 * @see #sendATCommandAsync(ATCommand)
	 * @see #getDefaultTimeout()
	 */
	public ATCommandResponse sendATCommand(ATCommand command, boolean enterExitCommandMode) throws XBeeException {
		return sendATCommand(command, timeout, enterExitCommandMode, false);
	}
	
	/**
	 * Sends synchronously the given queued command to the XBeeDevice and returns the response.
	 * 
	 * @param command {@link ATCommand} to be sent to the device.
	 * 
	 * @return The {@link ATCommandResponse} from the device.
	 * 
	 * @throws XBeeException if there is any exception during the operation.
	 * 
	 * @see #sendATCommand(ATCommand, int)
	 * @see #sendATCommand(ATCommand, boolean)
	 * @see #sendATCommandAsync(ATCommand)
	 * @see #getDefaultTimeout()
	 */
	public ATCommandResponse sendQueueATCommand(ATCommand command) throws XBeeException {
		return sendATCommand(command, timeout, true, true);
	}
	
	/**
	 * Sends synchronously the given queued command to the XBeeDevice and returns the response.
	 * 
	 * @param command {@link ATCommand} to be sent to the device.
	 * @param timeout The time to wait for an answer.
	 * 
	 * @return The {@link ATCommandResponse} from the device.
	 * 
	 * @throws XBeeException if there is any exception during the operation.
	 * 
	 * @see #sendATCommand(ATCommand, int)
	 * @see #sendATCommand(ATCommand, boolean)
	 * @see #sendATCommandAsync(ATCommand)
	 * @see #getDefaultTimeout()
	 */
	public ATCommandResponse sendQueueATCommand(ATCommand command, int timeout) throws XBeeException {
		return sendATCommand(command, timeout, true, true);
	}

	/**
	 * Sends synchronously the given queued command to the XBeeDevice and returns the response.
	 * 
	 * <p>The default timeout of the device is used.</p>
	 * 
	 * @param command {@link ATCommand} to be sent to the device.
	 * @param enterExitCommandMode {@code true} to enter and exit from command 
	 * mode before and after the operation.
	 * 
	 * @return The {@link ATCommandResponse} from the device.
	 * 
	 * @throws XBeeException if there is any exception during the operation.
	 * 
	 * @see #sendATCommand(ATCommand)
	 * @see #sendATCommand(ATCommand, int)
	 * @see #sendATCommandAsync(ATCommand)
	 * @see #getDefaultTimeout()
	 */
	public ATCommandResponse sendQueueATCommand(ATCommand command, boolean enterExitCommandMode) throws XBeeException {
		return sendATCommand(command, timeout, enterExitCommandMode, true);
	}

	
	/**
	 * Sends asynchronously the given queued command to the XBeeDevice 
	 * without waiting for the response.
	 * 
	 * @param command {@link ATCommand} to be sent to the device.
	 * 
	 * @throws XBeeException if there is any exception during the operation.
	 * 
	 * @see #sendATCommand(ATCommand, int)
	 * @see #sendATCommand(ATCommand, boolean)
	 * @see #sendATCommand(ATCommand)
	 * @see #getDefaultTimeout()
	 */
	public void sendQueueATCommandAsync(ATCommand command) throws XBeeException{
		sendATCommandAsync(command, true, true);
	}
	
	/**
	 * Sends asynchronously the given queued command to the XBeeDevice 
	 * without waiting for the response.
	 * 
	 * @param command {@link ATCommand} to be sent to the device.
	 * @param enterExitCommandMode {@code true} to enter and exit from 
	 * command mode before and after the operation.
	 * 
	 * @throws XBeeException if there is any exception during the operation.
	 * 
	 * @see #sendATCommand(ATCommand, int)
	 * @see #sendATCommand(ATCommand, boolean)
	 * @see #sendQueueATCommandAsync(ATCommand)
	 * @see #sendATCommand(ATCommand)
	 * @see #getDefaultTimeout()
	 */
	public void sendQueueATCommandAsync(ATCommand command, boolean enterExitCommandMode) throws XBeeException{
		sendATCommandAsync(command, enterExitCommandMode, true);
	}
	
	
	/**
	 * Sends the queue ATCommands contained in the specified array and waits
	 * for each response from the device.
	 *  
	 * @param commands ArrayList of {@link ATCommand} to be sent.
	 * 
	 * @return ArrayList of {@link ATCommandResponse} with the command 
	 * responses from the device.
	 * 
	 * @throws XBeeException if there is any exception during the operation.
	 */
	public ArrayList<ATCommandResponse> sendQueueATCommands(ArrayList<ATCommand> commands) throws XBeeException {
		return sendATCommands(commands, true, true);
	}
	
	/**
	 * Sends asynchronously the given command to the local or remote XBeeDevice
	 * (depending on whether this method was called from a local or remote XBeeDevice)
	 * without providing arguments to handle the response.
	 * 
	 * @param command {@link ATCommand} to be sent to the device.
	 * 
	 * @throws XBeeException if there is any exception during the operation.
	 * 
	 * @see #sendATCommand(ATCommand, int)
	 * @see #sendATCommand(ATCommand, boolean)
	 * @see #sendATCommand(ATCommand)
	 */
	public void sendATCommandAsync(ATCommand command) throws XBeeException{
		sendATCommandAsync(command, true, false);
	}
	
	/**
	 * Sends asynchronously the given command to the XBeeDevice 
	 * without providing arguments to handle the response.
	 * 
	 * @param command {@link ATCommand} to be sent to the device.
	 * @param enterExitCommandMode {@code true} to enter and exit from 
	 * command mode before and after the operation.
	 * 
	 * @throws XBeeException if there is any exception during the operation.
	 * 
	 * @see #sendATCommand(ATCommand, int)
	 * @see #sendATCommand(ATCommand, boolean)
	 * @see #sendATCommand(ATCommand)
	 */
	public void sendATCommandAsync(ATCommand command, boolean enterExitCommandMode) throws XBeeException{
		sendATCommandAsync(command, enterExitCommandMode, false);
	}
	
	/**
	 * Sends asynchronously the given command to the XBeeDevice 
	 * without providing arguments to handle the response.
	 * 
	 * @param command {@link ATCommand} to be sent to the device.
	 * @param enterExitCommandMode {@code true} to enter and exit from 
	 * command mode before and after the operation.
	 * @param queue {@code true} to send it as a queued AT command, 
	 * {@code false} otherwise.
	 * 
	 * @throws XBeeException if there is any exception during the operation.
	 * 
	 * @see #sendATCommand(ATCommand, int)
	 * @see #sendATCommand(ATCommand, boolean)
	 * @see #sendATCommand(ATCommand)
	 */
	private void sendATCommandAsync(ATCommand command, boolean enterExitCommandMode, boolean queue) throws XBeeException{
		try {
			sendATCommandWithListener(command, null, enterExitCommandMode, queue);
		} catch (InvalidModeException e) {
			// Mode errors are ignored.
		}
	}
	
	/**
	 * Sends synchronously the given command to the XBeeDevice and returns the response.
	 * 
	 * <p>The connection with the device must be opened before calling this method
	 * or an {@code XBeeException} will be thrown.</p>
	 * 
	 * @param command {@link ATCommand} to be sent to the device.
	 * @param timeout The time to wait for an answer.
	 * @param enterExitCommandMode {@code true} to enter and exit from 
	 * command mode before and after the operation.
	 * @param queue {@code true} to send it as a queued AT command, 
	 * {@code false} otherwise.
	 * 
	 * @return The {@link ATCommandResponse} from the device.
	 * 
	 * @throws XBeeException if there is any exception during the operation.
	 */
	private ATCommandResponse sendATCommand(ATCommand command, int timeout, boolean enterExitCommandMode, boolean queue) throws XBeeException {
		if (!isConnected())
			throw new XBeeException(2, "Cannot send data, connection not open.");
		// A remote device can be reached only through API frames, so it refuses to send when its
		// local device is in AT mode.
		if (isRemote() && getCommunicationMode() == XBeeMode.AT)
			throw new XBeeException(9,
					"Remote devices cannot send AT Commands if local device is in AT mode.");
		
		// If XTend devices switch to AT mode.
		XBeeMode oldXTendMode = mode;
		// XTend is forced into AT mode for the command. The finally block below restores the
		// previous mode even if an error occurs.
		if (xbeeProtocol == XBeeProtocol.XTEND)
			setMode(XBeeMode.AT);
		
		ATCommandResponse response = null;
		try {
			switch(getCommunicationMode()) {
			case AT:
				// Enter AT command mode.
				if (enterExitCommandMode) {
					try {
						enterATCommandMode();
					} catch (InvalidModeException e) {
						// Mode errors are ignored.
					}
				}
				
				// Send the command using raw synchronous operation.
				byte[] answer = sendRawData(command.generateByteArray(), timeout);
				
				// Process the answer, removing the trailing carriage return.
				if (answer != null && answer[answer.length-1] == 13) {
					byte temp[] = new byte[answer.length - 1];
					System.arraycopy(answer, 0, temp, 0, answer.length - 1);
					response = new ATCommandResponse(command, temp, getMode());
				} else
					response = new ATCommandResponse(command, answer, getMode());
				
				// Exit AT command mode.
				if (enterExitCommandMode) {
					try {
						exitATCommandMode();
					} catch (InvalidModeException e) {
						// Mode errors are ignored.
					}
				}
				
				// A single zero byte is not a valid answer.
				if (answer.length == 1 && answer[0] == 0x00)
					throw new XBeeException(13, "Invalid answer");
				
				break;
				
			default:
				XBeeAPIPacket packet = null;
				
				// Create the AT packet depending on the type.
				if (queue) {
					if (isRemote())
						throw new XBeeException(9, "Remote devices cannot send Queue AT Commands.");
					
					// Queued commands exist only for local devices. They are rejected for remote
					// devices before any frame ID is used up.
					packet = new ATCommandQueuePacket(getNextFrameID(), command.getCommand(), command.getParameter());
				}else if (isRemote()) {	
					// The remote command is addressed with both the 64-bit address and the cached
					// 16-bit address. The 16-bit address may still be 0xFFFE.
					packet = new RemoteATCommandPacket(getNextFrameID(), address64, address16, 0, command.getCommand(), command.getParameter());
				} else {
					packet = new ATCommandPacket(getNextFrameID(), command.getCommand(), command.getParameter());
				}
				
				// Send the packet
				try {
					if (isRemote()) {
						// A null reply, from a generic packet path, makes the getter below throw a
						// NullPointerException. A reply of the wrong class makes this cast throw
						// ClassCastException, which is caught below and leaves the response null.
						RemoteATCommandResponsePacket answerPacket = (RemoteATCommandResponsePacket)sendXBeePacket(packet, timeout);
						response = new ATCommandResponse(command, answerPacket.getCommandParameter(), answerPacket.getStatus(), getMode());
					}else {
						ATCommandResponsePacket answerPacket = (ATCommandResponsePacket)sendXBeePacket(packet, timeout);
						response = new ATCommandResponse(command, answerPacket.getCommandData(), answerPacket.getStatus(), getMode());
					}
				}catch(InvalidModeException e) {
					// Mode errors leave the response empty.
					
				}catch (ClassCastException e) {
					System.err.println("Received an invalid packet type after sending an AT Command packet.");
					e.printStackTrace();
				}
				break;
			}
		} finally {
			// If XTend devices switch back to previous mode.
			if (xbeeProtocol == XBeeProtocol.XTEND)
				setMode(oldXTendMode);
		}
		
		// The response can be null when the mode was invalid or the reply type was unexpected.
		// Callers such as readLocalParameter check for null.
		return response;
	}
	
	/**
	 * Sends asynchronously the given command to the XBeeDevice 
	 * and provides the given listener to handle the response.
	 * 
	 * @param command {@link ATCommand} to be sent to the device.
	 * @param atCommandListener Raw listener (AT mode) or packet listener 
	 * (API modes) to handle the command response.
	 * @param enterExitCommandMode {@code true} to enter and exit from 
	 * command mode before and after the operation.
	 * @param queue {@code true} to send it as a queued AT command, 
	 * {@code false} otherwise.
	 * 
	 * @throws XBeeException if there is any exception during the operation.
	 * @throws InvalidModeException 
	 */
	private void sendATCommandWithListener(ATCommand command, Object atCommandListener, boolean enterExitCommandMode, boolean queue) throws XBeeException, InvalidModeException {
		if (!isConnected())
			throw new XBeeException(2, "Cannot send data, connection not open.");
		if (isRemote() && getCommunicationMode() == XBeeMode.AT)
			throw new XBeeException(9,
					"Remote devices cannot send AT Commands if local device is in AT mode.");
		
		switch(getCommunicationMode()) {
		case AT:
			// In AT mode a listener must be a raw listener, and in API mode it must be a packet
			// listener, because the two modes deliver replies through different reader callbacks.
			if (atCommandListener != null && !(atCommandListener instanceof XBeeRawReceiveListener))
				throw new XBeeException(8, "Only raw listeners can be used while in AT mode.");
			
			// Enter AT command mode.
			if (enterExitCommandMode) {
				enterATCommandMode();
			}
			
			// Send the AT command asynchronously.
			sendRawData(command.generateByteArray(), (XBeeRawReceiveListener)atCommandListener);
			
			// Exit AT command mode.
			if (enterExitCommandMode) {
				exitATCommandMode();
			}
			break;
			
		default:
			if (atCommandListener != null && !(atCommandListener instanceof XBeePacketReceiveListener))
				throw new XBeeException(8, "Only packet listeners can be used while in API/API2 modes.");
			
			XBeeAPIPacket packet = null;
			
			// Create the AT packet depending on the type.
			if (queue){
				if (isRemote())
					throw new XBeeException(9, "Remote devices cannot send Queue AT Commands.");
				
				packet = new ATCommandQueuePacket(getNextFrameID(), command.getCommand(), command.getParameter());
			}else if (isRemote()) {	
				packet = new RemoteATCommandPacket(getNextFrameID(), address64, address16, 0, command.getCommand(), command.getParameter());
			} else {
				packet = new ATCommandPacket(getNextFrameID(), command.getCommand(), command.getParameter());
			}
			
			// Send the packet.
			sendXBeePacket(packet, (XBeePacketReceiveListener)atCommandListener);
			break;
		}
	}
	
	/**
	 * Sends every {@link ATCommand} in the array and waits for the response 
	 * of each one.
	 *  
	 * @param commands ArrayList of ATCommands to be sent in the same order as found.
	 * 
	 * @return ArrayList of {@link ATCommandResponse} with the command 
	 * responses from the device.
	 * 
	 * @throws XBeeException if there is any exception during the operation.
	 * 
	 * @see #sendATCommands(ArrayList, boolean)
	 */
	public ArrayList<ATCommandResponse> sendATCommands(ArrayList<ATCommand> commands) throws XBeeException{
		return sendATCommands(commands, true);
	}
	
	/**
	 * Sends every {@link ATCommand} in the array and waits for the response 
	 * of each one.
	 *  
	 * @param commands ArrayList of ATCommands to be sent in the same order as found.
	 * @param enterExitATCommandMode {@code true} to enter and exit from AT 
	 * command mode before and after sending ATCommands. {@code false} to just send 
	 * them.
	 * 
	 * @return ArrayList of {@link ATCommandResponse} with the command 
	 * responses from the device.
	 * 
	 * @throws XBeeException if there is any exception during the operation.
	 * 
	 * @see #sendATCommands(ArrayList)
	 */
	public ArrayList<ATCommandResponse> sendATCommands(ArrayList<ATCommand> commands, boolean enterExitATCommandMode) throws XBeeException {
		return sendATCommands(commands, enterExitATCommandMode, false);
	}
	
	/**
	 * Sends every {@link ATCommand} in the array and waits for the response 
	 * of each one.
	 *  
	 * @param commands ArrayList of ATCommands to be sent in the same order as found.
	 * @param enterExitATCommandMode {@code true} to enter and exit from AT 
	 * command mode before and after sending ATCommands. {@code false} to just send 
	 * them.
	 * @param queue {@code true} to send them as queued AT commands, 
	 * {@code false} otherwise.
	 * 
	 * @return ArrayList of {@link ATCommandResponse} with the command 
	 * responses from the device.
	 * 
	 * @throws XBeeException if there is any exception during the operation.
	 * 
	 * @see #sendATCommands(ArrayList)
	 */
	private ArrayList<ATCommandResponse> sendATCommands(ArrayList<ATCommand> commands, boolean enterExitATCommandMode, boolean queue) throws XBeeException {
		// This check runs before the connection is opened, so a rejected call never connects.
		if (isRemote() && getCommunicationMode() == XBeeMode.AT)
			throw new XBeeException(9,
					"Remote devices cannot send AT Commands if local device is in AT mode.");
		
		boolean connectionStatus = isConnected();
		
		// Open connection if needed.
		if (!isConnected())
			connect();
		
		try {
			ArrayList<ATCommandResponse> responses = new ArrayList<ATCommandResponse>();
			ATCommandResponse response;
			
			switch(getCommunicationMode()) {
			case AT:
				try {
					// Send the command mode string so we can read the device answer
					if (enterExitATCommandMode) {
						enterATCommandMode();
					}
				} catch (InvalidModeException e) {
					// Mode errors are ignored.
				}
				
				// Send every command using raw synchronous operation.
				for (ATCommand command : commands) {
					// Each command uses the default timeout. Responses are appended in the same
					// order as the commands, and callers rely on that order to read them by index.
					byte[] answer = sendRawData(command.generateByteArray());
					response = new ATCommandResponse(command, answer, getMode());
					responses.add(response);
				}
				
				// Exit AT command mode.
				try {
					if (enterExitATCommandMode) {
						exitATCommandMode();
					}
				} catch (InvalidModeException e) {
					// Mode errors are ignored.
				}
				break;
				
			default:
				// Send every command using API operation.
				for (ATCommand command : commands) {
					XBeeAPIPacket packet = null;
					if (queue) {
						if (isRemote())
							throw new XBeeException(9, "Remote devices cannot send Queue AT Commands.");
						
						packet = new ATCommandQueuePacket(getNextFrameID(), command.getCommand(),command.getParameter());
					}else if (isRemote()) {
						packet = new RemoteATCommandPacket(getNextFrameID(), address64, address16, 0, command.getCommand(), command.getParameter());
					} else {
						packet = new ATCommandPacket(getNextFrameID(), command.getCommand(), command.getParameter());
					}
					
					try {
						response = null;
						
						if (isRemote()) {
							RemoteATCommandResponsePacket answerPacket = (RemoteATCommandResponsePacket)sendXBeePacket(packet, timeout);
							response = new ATCommandResponse(command, answerPacket.getCommandParameter(), answerPacket.getStatus(), getMode());
						} else {
							ATCommandResponsePacket answerPacket = (ATCommandResponsePacket)sendXBeePacket(packet, timeout);
							response = new ATCommandResponse(command, answerPacket.getCommandData(), answerPacket.getStatus(), getMode());
						}
						
						// A command whose reply has the wrong type or mode is skipped without
						// adding an entry. This shifts the positions of later responses, which
						// callers read by index.
						responses.add(response);
					} catch (InvalidModeException e) {
						// Mode errors skip this command.
						
					} catch (ClassCastException e) {
						System.err.println("Received an invalid packet type after sending an AT Command packet.");
						e.printStackTrace();
					}
				}
				break;
			}
			
			return responses;
		} finally {
			// Close connection if it was not open before.
			if (!connectionStatus)
				disconnect();
		}
	}
	
	/**
	 * Returns whether this XBeeDevice is a remote device, that is, whether 
	 * it communicates through another local XBeeDevice.
	 * 
	 * <p>Local XBee devices can communicate with remote devices within the same
	 * wireless network.</p>
	 * 
	 * @return {@code true} if it is a remote device, {@code false} otherwise.
	 */
	public boolean isRemote() {
		return !isLocal;
	}

	/**
	 * Compares two XBeeDevices.
	 * 
	 * <p>Two XBeeDevices are considered equal if they have the same 64-bit
	 * hardware address.</p>
	 */
	@Override 
	public boolean equals(Object arg0) {
		if(!(arg0 instanceof XBeeDevice))
			return false;
		// Equality depends only on the 64-bit address, so address64 must be set before equals is
		// called on this object. No matching hashCode override is shown.
		if(address64.equals(((XBeeDevice)arg0).get64bitAddress()))
			return true;
		
		return false;
    }
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (isLocal) {
			sb.append("--------- Local XBeeDevice ---------\n");
			sb.append("Interface:        " + xbeeInterface + "\n");
		} else {
			sb.append("--------- Remote XBeeDevice ---------\n");
			// A remote device shows the address of its parent local device instead of an interface
			// description.
			sb.append("Parent device:    " + ((XBeeDevice)xbeeInterface).get64bitAddress() + "\n");
		}
		sb.append("Working mode:     " + mode.getName() + "\n");
		sb.append("Protocol:         " + xbeeProtocol.getDescription() + "\n");
		sb.append("MAC Address:      " + address64 + "\n");
		sb.append("16-bit address:   " + address16 + "\n");
		sb.append("Node Identifier:  " + nodeIdentifier + "\n");
		if (deviceType != null)
			sb.append("Device type:      " + deviceType.getName() + "\n");
		else
			sb.append("Device type:      Unknown\n");
		if (hardwareVersion != null)
			sb.append("Hardware version: " + Integer.toHexString(hardwareVersion.getValue()).toUpperCase() + "\n");
		else
			sb.append("Hardware version: Unknown\n");
		if (firmwareVersion != null)
			sb.append("Firmware version: " + firmwareVersion + "\n");
		else
			sb.append("Firmware version: Unknown\n");
		return sb.toString();
    }
	
	/**
     * Notifies the given packet to every packet send listener added 
     * to this local XBee device.
     * 
     * @param packet Packet to be notified.
     * 
     * @see XBeePacketSendListener
     */
    protected void notifyPacketSent(XBeePacket packet) {
		if (isLocal) {
			// One pool thread is created per registered listener, and each listener is called on
			// its own thread, so no delivery order is guaranteed. The index is looked up when the
			// task runs, so a listener removed in the meantime can shift the array positions.
			ScheduledExecutorService executor = Executors.newScheduledThreadPool(packetSendListeners.size());
			for (int i = 0 ; i < packetSendListeners.size(); i++) {
				final int index = i;
				executor.execute(new Runnable() {		
					@Override
					public void run() {
						((XBeePacketSendListener)packetSendListeners.getListeners()[index]).packetSent(packet);
					}
				});
			}
			// shutdown() lets the already submitted tasks finish. It does not wait for them, so
			// the caller continues before the listeners have run.
			executor.shutdown();
		} else
			((XBeeDevice)xbeeInterface).notifyPacketSent(packet);
	}
	
	/**
	 * Notifies the given message to every raw send listener added to this 
	 * local XBee device.
	 * 
	 * @param data The message to be notified
	 * 
	 * @see XBeeDevice#addRawSendListener(XBeeRawSendListener)
	 * @see XBeeDevice#removeRawSendListener(XBeeRawSendListener)
	 * @see XBeeRawSendListener
	 */
	protected void notifyRawDataSent(final byte[] data) {
		if (isLocal) {

			// This follows the same one-thread-per-listener pattern as notifyPacketSent. It is
			// reached only from writeData, and only when the caller asked for notification.
			ScheduledExecutorService executor = Executors.newScheduledThreadPool(rawSendListeners.size());
			for (int i = 0 ; i < rawSendListeners.size(); i++) {
				final int index = i;
				executor.execute(new Runnable() {		
					@Override
					public void run() {
						((XBeeRawSendListener)rawSendListeners.getListeners()[index]).dataSent(data);
					}
				});
			}
			executor.shutdown();
		} else
			((XBeeDevice)xbeeInterface).notifyRawDataSent(data);
	}
	
	/**
	 * Checks if the response string is OK or not.
	 * 
	 * @param response {@code String} to be verified.
	 * 
	 * @return {@code true} if the given response contains {@code OK}, 
	 * {@code false} otherwise.
	 */
	private boolean isATResponseOK(String response) {
		if (!response.contains(AT_RESPONSE_OK))
			return false;
		return true;
	}
	
	/**
     * Adds the provided {@code XBeePacketSendListener} to the list of 
     * packet send listeners.
     * 
     * @param listener XBeePacketSendListener to be added
     * 
     * @see XBeePacketSendListener
     */
    public void addPacketSendListener(XBeePacketSendListener listener) {
		if (isLocal)
			packetSendListeners.add(listener);
		else
			((XBeeDevice)xbeeInterface).addPacketSendListener(listener);
	}
	
    /**
     * Removes the provided {@code XBeePacketSendListener} from the list of 
     * packet send listeners.
     * 
     * @param listener XBeePacketSendListener to be removed
     * 
     * @see XBeePacketSendListener
     */
	public void removePacketSendListener(XBeePacketSendListener listener) {
		if (isLocal)
			packetSendListeners.remove(listener);
		else
			((XBeeDevice)xbeeInterface).removePacketSendListener(listener);
	}

	/**
	 * Adds a new {@link XBeeRawSendListener} to the list of raw 
	 * send listeners.
	 * 
	 * @param listener The listener to be added
	 * 
	 * @see XBeeRawSendListener
	 */
	public void addRawSendListener(XBeeRawSendListener listener) {
		if (isLocal)
			rawSendListeners.add(listener);
		else
			((XBeeDevice)xbeeInterface).addRawSendListener(listener);
	}
	
	/**
	 * Removes an existing {@link XBeeRawSendListener} from the list 
	 * of raw send listeners.
	 * 
	 * @param listener The listener to be removed
	 * 
	 * @see XBeeRawSendListener
	 */
	public void removeRawSendListener(XBeeRawSendListener listener) {
		if (isLocal)
			rawSendListeners.remove(listener);
		else
			((XBeeDevice)xbeeInterface).removeRawSendListener(listener);
	}
	
	/**
	 * Adds a new {@link XBeeRawReceiveListener} to the list of raw 
	 * received listeners.
	 * 
	 * @param listener The listener to be added
	 * 
	 * @see XBeeRawReceiveListener
	 */
	public void addRawReceiveListener(XBeeRawReceiveListener listener) {
		if (isLocal)
			xbeeReader.addRawReceiveListener(listener);
		else
			((XBeeDevice)xbeeInterface).addRawReceiveListener(listener);
	}

	/**
	 * Removes an existing {@link XBeeRawReceiveListener} from the 
	 * list of raw received listeners.
	 * 
	 * @param listener The listener to be removed
	 * 
	 * @see XBeeRawReceiveListener
	 */
	public void removeRawReceiveListener(XBeeRawReceiveListener listener) {
		if (isLocal)
			xbeeReader.removeRawReceiveListener(listener);
		else
			((XBeeDevice)xbeeInterface).removeRawReceiveListener(listener);
	}

	/**
	 * Adds a new {@link XBeePacketReceiveListener} to the list of packet 
	 * received listeners.
	 * 
	 * @param listener The listener to be added.
	 * 
	 * @see XBeePacketReceiveListener
	 * @see #removePacketReceiveListener(XBeePacketReceiveListener)
	 */
	public void addPacketReceiveListener(XBeePacketReceiveListener listener) {
		if (isLocal)
			xbeeReader.addPacketReceiveListener(listener);
		else
			((XBeeDevice)xbeeInterface).addPacketReceiveListener(listener);
	}
	
	/**
	 * Removes an existing {@link XBeePacketReceiveListener} from the
	 * list of packet received listeners.
	 * 
	 * @param listener The listener to be removed.
	 * 
	 * @see #addPacketReceiveListener(XBeePacketReceiveListener)
	 * @see XBeePacketReceiveListener
	 */
	public void removePacketReceiveListener(XBeePacketReceiveListener listener) {
		if (isLocal)
			xbeeReader.removePacketReceiveListener(listener);
		else
			((XBeeDevice)xbeeInterface).removePacketReceiveListener(listener);
	}
	
	@Override
	public InputStream getInputStream() {
		return xbeeInterface.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() {
		return xbeeInterface.getOutputStream();
	}
	
	/**
	 * Gets this device's default timeout for all operations that 
	 * involve reading/writing operations.
	 * 
	 * @return This device's default timeout.
	 */
	public int getDefaultTimeout() {
		return timeout;
	}
	
	/**
	 * Sets this device's default timeout for all operations that
	 * involve reading/writing operations.
	 * 
	 * @param timeout The new default timeout for this device.
	 */
	public void setDefaultTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * Sets the Remote AT Options for sending remote AT commands.
	 * 
	 * @param remoteATOptions The new Remote AT Options
	 */
	public void setRemoteATCommandOptions(int remoteATOptions) {
		this.remoteATOptions = remoteATOptions;
	}
	
	/**
	 * Returns the Remote AT Options for sending remote AT commands.
	 * 
	 * @return The Remote AT Options
	 */
	public int getRemoteATCommandOptions() {
		return remoteATOptions;
	}
	
	/**
	 * Sets the Transmit Options for sending data transmissions
	 * 
	 * @param transmitOptions The new Transmit Options
	 */
	public void setTransmitOptions(int transmitOptions) {
		this.transmitOptions = transmitOptions;
	}
	
	/**
	 * Returns the Transmit Options for sending data transmissions
	 * 
	 * @return The Transmit Options
	 */
	public int getTransmitOptions() {
		return transmitOptions;
	}
	
	/**
	 * Returns the operating mode of the connected local device.
	 * 
	 * @return The operating mode of the local device.
	 */
	private XBeeMode getLocalDeviceMode() {
		// This assumes xbeeInterface is an XBeeDevice, which holds only for remote devices.
		return ((XBeeDevice)xbeeInterface).getMode();
	}
	
	/**
	 * Depending on the used XBeeDevice constructor, the concept of AT/API 
	 * "mode" is different.
	 * 
	 * <p>In local devices, the XBee module could be in AT or API mode. In 
	 * remote devices, this is not applied as remote devices always communicate 
	 * through API operations.</p>
	 * 
	 * <p>This method returns the mode of communication between the caller 
	 * device and the "other" device. For local devices, this is the same as 
	 * the other parameters. For remote devices, this mode does not change, as 
	 * the local device is who controls the connection.</p>
	 * 
	 * @return The communication mode between this XBeeDevice and any other.
	 * 
	 * @see #getMode()
	 * @see #isRemote()
	 */
	private XBeeMode getCommunicationMode() {
		// Remote devices report the mode of their local device, because every exchange with them
		// goes over that device's link.
		if (isLocal)
			return getMode();
		else
			return getLocalDeviceMode();
	}
	
	/**
     * Sets the {@code XBeeInterface} for this {@code XBeeDevice}.
     * 
     * @param xbeeInterface {@code XBeeInterface} to set.
     * 
     * @see #getXBeeInterface()
     */
    public void setXBeeInterface(XBeeInterface xbeeInterface) {
    	this.xbeeInterface = xbeeInterface;
    }
    
    /**
	 * Returns {@code true} if this device was initialized correctly.
	 * 
	 * @return {@code true} if this device was initialized correctly, 
	 * {@code false} otherwise.
	 * 
	 * @see #initializeParameters()
	 * @see #purgeConnection()
	 */
	public boolean isInitialized() {
		// This is set only at the end of a successful initializeParameters. It is never reset,
		// including by purgeConnection.
		return initialized;
	}
	
	/**
	 * Applies queued changes in the device.
	 * 
	 * @return Command response, {@code ATCommandStatus#OK} if the
	 * command was successfully sent, an error code different from 
	 * {@code ATCommandStatus#OK} otherwise.
	 * 
	 * @throws XBeeException
	 * @throws InvalidModeException 
	 */
	public ATCommandStatus applyChanges() throws XBeeException, InvalidModeException {
		ATCommandResponse response;
		
		if (isLocal)
			response = sendATCommand(new ATCommand("AC"));
		else
			response = sendRemoteATCommand(new ATCommand("AC"), address64);
		
		// A null response from the local path makes this call throw a NullPointerException.
		return response.getResponseStatus();
	}
	
	/**
	 * Writes changes to non-volatile memory of the connected device.
	 * 
	 * @return Command response, {@code ATCommandStatus#OK} if the
	 * command was successfully sent, an error code different from 
	 * {@code ATCommandStatus#OK} otherwise.
	 * 
	 * @throws XBeeException
	 * @throws InvalidModeException 
	 */
	public ATCommandStatus saveSettings() throws XBeeException, InvalidModeException {
		ATCommandResponse response;
		
		if (isLocal)
			response = sendATCommand(new ATCommand("WR"));
		else
			response = sendRemoteATCommand(new ATCommand("WR"), address64);
		
		return response.getResponseStatus();
	}
	
	/**
	 * This overload uses the device's default timeout. readRemoteParameter uses a fixed 5000 ms
	 * instead.
	 */
	private ATCommandResponse sendRemoteATCommand(ATCommand command, XBee64BitAddress destinationAddress) throws XBeeException, InvalidModeException {
		return sendRemoteATCommand(command, destinationAddress, timeout);
	}
	
	private ATCommandResponse sendRemoteATCommand(ATCommand command, XBee64BitAddress destinationAddress, int timeout) throws XBeeException, InvalidModeException {
		try {
			ATCommandResponse response = null;
			// Locally, the command goes out through this device's own subclass. For a remote
			// device, it goes through the local device's subclass, chosen by this device's
			// protocol.
			if (isLocal) {
				switch (getXBeeProtocol()) {
				case ZIGBEE:
					response = ((ZigBeeDevice)this).sendRemoteATCommand(destinationAddress, command, timeout);
					break;
				case RAW_802_15_4:
					response = ((Raw802Device)this).sendRemoteATCommand(destinationAddress, command, timeout);
					break;
				case XBEE_WIFI:
					response = ((WiFiDevice)this).sendRemoteATCommand(new IP32BitAddress(destinationAddress), command, timeout);
					break;
				case DIGI_MESH:
					response = ((DigiMeshDevice)this).sendRemoteATCommand(destinationAddress, command, timeout);
					break;
				case SMART_ENERGY:
					throw new XBeeException(9, 
							"Smart Energy devices do not support remote AT commands.");
				case DIGI_POINT:
					response = ((DigiPointDevice)this).sendRemoteATCommand(destinationAddress, command, timeout);
					break;
				case ZNET:
					response = ((ZNetDevice)this).sendRemoteATCommand(destinationAddress, command, timeout);
					break;
				default:
					throw new XBeeException(9,
							"Generic XBee Devices cannot send remote AT commands. Use Specific protocol devices instead.");
				}
			} else {
				switch (getXBeeProtocol()) {
				case ZIGBEE:
					response = ((ZigBeeDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, command, timeout);
					break;
				case RAW_802_15_4:
					response = ((Raw802Device)xbeeInterface).sendRemoteATCommand(destinationAddress, command, timeout);
					break;
				case XBEE_WIFI:
					response = ((WiFiDevice)xbeeInterface).sendRemoteATCommand(new IP32BitAddress(destinationAddress), command, timeout);
					break;
				case DIGI_MESH:
					response = ((DigiMeshDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, command, timeout);
					break;
				case SMART_ENERGY:
					throw new XBeeException(9,
							"Smart Energy devices do not support remote AT commands.");
				case DIGI_POINT:
					response = ((DigiPointDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, command, timeout);
					break;
				case ZNET:
					response = ((ZNetDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, command, timeout);
					break;
				default:
					throw new XBeeException(9,
							"Generic XBee Devices cannot send remote AT commands. Use Specific protocol devices instead.");
				}
			}
			return response;
		} catch (ClassCastException e) {
			throw new XBeeException(9,
					"Generic XBee Devices cannot send remote AT commands. Use Specific protocol devices instead.");
		}
	}
}
