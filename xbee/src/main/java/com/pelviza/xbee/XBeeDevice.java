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
import com.pelviza.xbee.models.SecureSessionResponseType;
import com.pelviza.xbee.models.SecureSessionStatus;
import com.pelviza.xbee.models.IP32BitAddress;
import com.pelviza.xbee.models.NetworkBeacon;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeDeviceType;
import com.pelviza.xbee.models.XBeeIMEIAddress;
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
import com.pelviza.xbee.packet.security.SecureSessionResponsePacket;
import com.pelviza.xbee.packet.thread.IPv6RemoteATCommandRequestPacket;
import com.pelviza.xbee.packet.thread.IPv6RemoteATCommandResponsePacket;
import com.pelviza.xbee.utils.HexUtils;
import com.pelviza.xbee.utils.ListenerList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * This class represents a generic XBee device and provides operations 
 * to send/receive data and to configure the device parameters.
 * <p>
 * The supported XBee/RF module protocol for this device is {@link XBeeProtocol#GENERIC}.
 * </p>
 */
public class XBeeDevice implements XBeeInterface {
	
	/* Constants. */
	protected static final int DEFAULT_TIMETOUT = 2500;
	private static final int DEFAULT_REMOTE_TIMEOUT = 5000;
	/**
	 * Bit 0x02 is the apply-changes bit, cleared temporarily for queued remote sets.
	 */
	protected static final int DEFAULT_REMOTE_AT_OPTIONS = 0x02;
	protected static final int DEFAULT_TRANSMIT_OPTIONS = 0x00;
	
	protected static final String EXIT_AT_COMMAND_MODE = "ATCN" + '\r';
	protected static final String CHECK_AT_COMMAND_MODE = "AT" + '\r';
	protected static final String AT_RESPONSE_OK = "OK";
	
	/* Variables. */
	protected XBeeDeviceType deviceType = XBeeDeviceType.UNKNOWN;
	protected String nodeIdentifier;
	protected String firmwareVersion;
	protected HardwareVersion hardwareVersion;
	
	/**
	 * 0xFFFE is the "unknown 16-bit address" value; code below reads MY only while this default is
	 * present.
	 */
	protected XBee16BitAddress address16 = new XBee16BitAddress("0xFFFE");
	protected XBee64BitAddress address64;
	protected XBeeIMEIAddress imeiAddress;
	protected Inet6Address ipv6Address;
	
	protected boolean isLocal = true;
	
	protected XBeeInterface xbeeInterface;
	protected XBeeReader xbeeReader = null;
	protected XBeeMode mode = XBeeMode.DEFAULT;
	protected boolean initialized = false;
	
	protected XBeeRegion region = XBeeRegion.ALL;
	
	protected boolean isProgrammable = false;
	
	protected XBeeProtocol xbeeProtocol = XBeeProtocol.GENERIC;

	/**
	 * Starting at 0xFF makes the first frame ID handed out 1.
	 */
	protected int currentFrameID = 0xFF;
	
	protected int timeout = DEFAULT_TIMETOUT;
	protected int remoteATOptions = DEFAULT_REMOTE_AT_OPTIONS;
	protected int transmitOptions = DEFAULT_TRANSMIT_OPTIONS;
	
	protected int compatibilityVersion = 0;
	
	/**
	 * Short timeout used only while probing the local mode.
	 */
	protected static int DISCOVERY_TIMEOUT = 500;
	/**
	 * Upper limit for waiting on association during readDeviceInfo.
	 */
	private static int ASSOCIATION_TIMEOUT = 30000;
	
	/**
	 * Static and shared by all devices; reset to true after each initializeParameters.
	 */
	public static boolean SHOULD_DETERMINE_ROLE = true;
	
	// Listeners associated with this XBee device.
	private ListenerList rawSendListeners = new ListenerList(0);
	private ListenerList packetSendListeners = new ListenerList(0);
	
	/**
	 * Class constructor. Instantiates a new {@code XBeeDevice} object in the given 
	 * port name, baud rate and {@code #DEFAULT_TIMETOUT} for the configuration timeout.
	 * 
	 * @param port The serial/USB port identifier the device is attached to.
	 *             For Windows is COM1or COM2..., for Linux is /dev/ttyS0 or /dev/ttyUSB0...
	 * @param baudRate Serial port baud rate.
	 * 
	 * @throws XBeeException if there is any error opening the given port.
	 * 
	 * @see #DEFAULT_TIMETOUT
	 */
	public XBeeDevice(String port, int baudRate) throws XBeeException {
		this(XBee.getPortInterface(port, baudRate), DEFAULT_TIMETOUT);
	}

	/**
	 * Class constructor. Instantiates a new {@code XBeeDevice} object in the given 
	 * port name, baud rate and configuration timeout.
	 * 
	 * @param port The serial/USB port identifier the device is attached to.
	 *             For Windows is COM1or COM2..., for Linux is /dev/ttyS0 or /dev/ttyUSB0...
	 * @param baudRate Serial port baud rate.
	 * @param timeout The configuration timeout.
	 * 
	 * @throws XBeeException if there is any error opening the given port.
	 */
	public XBeeDevice(String port, int baudRate, int timeout) throws XBeeException {
		this(XBee.getPortInterface(port, baudRate), timeout);
	}
	
	/**
	 * Class constructor. Instantiates a new {@code XBeeDevice} object in the given 
	 * port name, connection params and {@code #DEFAULT_TIMETOUT} for the configuration timeout.
	 * 
	 * @param port The serial/USB port identifier the device is attached to.
	 *             For Windows is COM1or COM2..., for Linux is /dev/ttyS0 or /dev/ttyUSB0...
	 * @param params The port connection parameters.
	 * 
	 * @throws XBeeException if there is any error opening the given port.
	 */
	public XBeeDevice(String port, XBeeSerialPortParameters params) throws XBeeException {
		this(XBee.getPortInterface(port, params), DEFAULT_TIMETOUT);
	}
	
	/**
	 * Class constructor. Instantiates a new {@code XBeeDevice} object in the given 
	 * port name, connection params and configuration timeout.
	 * 
	 * @param port The serial/USB port identifier the device is attached to.
	 *             For Windows is COM1or COM2..., for Linux is /dev/ttyS0 or /dev/ttyUSB0...
	 * @param params The port connection parameters.
	 * @param timeout The configuration timeout.
	 * 
	 * @throws XBeeException if there is any error opening the given port.
	 */
	public XBeeDevice(String port, XBeeSerialPortParameters params, int timeout) throws XBeeException {
		this(XBee.getPortInterface(port, params), timeout);
	}
	
	/**
	 * Class constructor. Instantiates a new {@code XBeeDevice} object in the given 
	 * Android {@code Context}, baud rate and {@code #DEFAULT_TIMETOUT} for the configuration timeout.
	 *  
	 * @param androidContext Android {@code Context} used to access the Android port.
	 * @param baudRate Serial port baud rate.
	 * 
	 * @throws XBeeException if there is any error opening the given port.
	 */
	public XBeeDevice(Context androidContext, int baudRate) throws XBeeException {
		this(new AndroidXBeeInterface(androidContext, baudRate), DEFAULT_TIMETOUT);
	}
	
	/**
	 * Class constructor. Instantiates a new {@code XBeeDevice} object with the given 
	 * {@code XBeeInterface} and {@code #DEFAULT_TIMETOUT} for the configuration timeout.
	 * 
	 * @param xbeeInterface {@code XBeeInterface} to communicate with the XBee node.
	 * 
	 * @throws XBeeException if there is any error opening the {@code XBeeInterface}.
	 * 
	 * @see #DEFAULT_TIMETOUT
	 */
	public XBeeDevice(XBeeInterface xbeeInterface) throws XBeeException {
		this(xbeeInterface, DEFAULT_TIMETOUT);
	}

	/**
	 * Class constructor. Instantiates a new {@code XBeeDevice} object with the given 
	 * XBee interface. If the interface is another {@code XBeeDevice}, the new device 
	 * is a remote one.
	 * 
	 * @param xbeeInterface XBee interface to communicate with the XBee node.
	 * @param timeout The configuration timeout.
	 * 
	 * @throws XBeeException if there is any error opening the {@code XBeeInterface}.
	 */
	public XBeeDevice(XBeeInterface xbeeInterface, int timeout) throws XBeeException {
		// A null interface is rejected up front; every later operation dereferences it.
		if (xbeeInterface == null)
			throw new XBeeException(8, "XBee interface cannot be null");

		// Passing another XBeeDevice as the interface makes this a remote device reached through
		// that local device.
		if (xbeeInterface instanceof XBeeDevice)
			isLocal = false;
		this.xbeeInterface = xbeeInterface;
		this.timeout = timeout;
		
		// The constructor talks to the device: it opens the connection if needed and reads
		// parameters, so it can block and throw.
		initializeParameters();
	}
	
	/**
	 * Class constructor. Instantiates a new {@code XBeeDevice} object using the given
	 * {@code XBeeDevice}.
	 * <p>This constructor clones the parameters and values of the given device into
	 * the new one.</p>
	 * 
	 * @param oldDevice The old XBee device to be copied into the new one.
	 */
	XBeeDevice(XBeeDevice oldDevice) {
		// Copy constructor used for protocol conversion. It shares the same interface and reader
		// state, and marks itself initialized without reading anything.
		xbeeInterface = oldDevice.xbeeInterface;
		mode = oldDevice.mode;
		xbeeProtocol = oldDevice.xbeeProtocol;
		region = oldDevice.region;
		firmwareVersion = oldDevice.getFirmwareVersion();
		hardwareVersion = oldDevice.getHardwareVersion();
		address64 = oldDevice.address64;
		address16 = oldDevice.address16;
		deviceType = oldDevice.deviceType;
		isLocal = oldDevice.isLocal;
		nodeIdentifier = oldDevice.nodeIdentifier;
		isProgrammable = oldDevice.isProgrammable;			
		compatibilityVersion = oldDevice.compatibilityVersion;
		imeiAddress = oldDevice.imeiAddress;
		ipv6Address = oldDevice.ipv6Address;
		xbeeReader = oldDevice.xbeeReader;
		if (xbeeReader != null)
			xbeeReader.addPacketReceiveListener(secureSessionListener);
		secureSessions.addAll(oldDevice.secureSessions);
		// Marked initialized because the values come from an already known device.
		initialized = true;
	}
	
	/**
	 * Class constructor. Instantiates a new {@code XBeeDevice} object with the given 
	 * parameters.
	 * 
	 * @param localDevice The local XBee device for the communication.
	 * @param nodeIdentifier The NI parameter of the remote device.
	 * @param address64 The 64 bit address of the remote device.
	 * @param deviceType The {@code XBeeDeviceType} of the remote device.
	 * @param initializeData Whether initialize the new {@code XBeeDevice} parameters or not.
	 * 
	 * @throws XBeeException if the local device is {@code null} or there is any 
	 *         error initializing the parameters.
	 */
	XBeeDevice(XBeeDevice localDevice, String nodeIdentifier, XBee64BitAddress address64, 
			XBeeDeviceType deviceType, boolean initializeData) 
					throws XBeeException {
		if (localDevice == null)
			throw new XBeeException(8, "Local XBee device cannot be null");

		isLocal = false;
		// The local device acts as the interface; all traffic of this remote device goes through
		// it.
		xbeeInterface = localDevice;
		
		this.nodeIdentifier = nodeIdentifier;
		this.address64 = address64;
		if (deviceType != null)
			this.deviceType = deviceType;
		
		// With initializeData false, nothing is read from the network and only the given fields
		// are set.
		if (initializeData)
			initializeParameters();
	}
	
	/**
	 * Class constructor. Instantiates a new {@code XBeeDevice} object with the given 
	 * parameters.
	 * 
	 * @param localDevice The local XBee device for the communication.
	 * @param addrIPv6 The 128 bit address (IPv6) of the remote device.
	 * @param initializeData Whether initialize the new {@code XBeeDevice} parameters or not.
	 * 
	 * @throws XBeeException if the local device or the address is {@code null} or 
	 *         there is any error initializing the parameters.
	 */
	XBeeDevice(XBeeDevice localDevice, Inet6Address addrIPv6, boolean initializeData) 
					throws XBeeException {
		if (localDevice == null)
			throw new XBeeException(8, "Local XBee device cannot be null");
		if (addrIPv6 == null)
			throw new XBeeException(8, "IPv6 address cannot be null");

		isLocal = false;
		xbeeInterface = localDevice;
		
		this.ipv6Address = addrIPv6;
		
		if (initializeData)
			initializeParameters();
	}
	
	/**
	 * Returns a new XBee device instance from the given one and converted into a new 
	 * one depending on the provided XBee protocol.
	 * 
	 * @return The new XBee device.
	 * 
	 * @param xbeeDevice The old XBee device to convert.
	 * @param protocol The new XBee protocol.
	 * 
	 * @see com.pelviza.xbee.models.XBeeProtocol
	 */
	public static XBeeDevice changeDeviceProtocol(XBeeDevice xbeeDevice, XBeeProtocol protocol) {
		// The protocol-specific subclass is built from the copy constructor. Protocols without a
		// subclass keep the same object with only its protocol field changed.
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
		case THREAD:
			return new ThreadDevice(xbeeDevice);
		case GENERIC:
			return new XBeeDevice(xbeeDevice);
		default:
			// No new object is made here; the caller gets back the same instance.
			xbeeDevice.setXBeeProtocol(protocol);
			return xbeeDevice;
		}
	}
	
	/**
	 * Returns a new XBee device instance from the given parameters.
	 * 
	 * @param localDevice The local XBee device to communicate with the remote one.
	 * @param ni The NI parameter.
	 * @param addr16 The 16 bit address of the new device.
	 * @param addr64 The 64 bit address of the new device.
	 * @param deviceType The {@code XBeeDeviceType} of the new device.
	 * @param parentAddr16 The 16 bit address of the parent (if any).
	 * @param initData Whether initialize the new device parameters or not.
	 * 
	 * @return The new XBee device.
	 */
	public static XBeeDevice createRemoteXBeeDevice(XBeeDevice localDevice, String ni, 
			XBee16BitAddress addr16, XBee64BitAddress addr64, XBeeDeviceType deviceType,
			XBee16BitAddress parentAddr16, boolean initData) {
		return createRemoteXBeeDevice(localDevice, ni, addr16, addr64, null, deviceType, parentAddr16, initData);
	}
	
	/**
	 * Returns a new XBee device instance from the given parameters.
	 * <p>The new XBee device will be a Thread one with the given 128 bit address.</p>
	 * 
	 * @param localDevice The local XBee device to communicate with the remote one.
	 * @param addrIPv6 The 128 bit address of the new device.
	 * @param initData Whether initialize the new device parameters or not.
	 * 
	 * @return The new XBee device.
	 */
	public static XBeeDevice createRemoteXBeeDevice(XBeeDevice localDevice, Inet6Address addrIPv6, boolean initData) {
		return createRemoteXBeeDevice(localDevice, null, null, null, addrIPv6, null, null, initData);
	}
	
	/**
	 * Returns a new XBee device instance from the given parameters.
	 * 
	 * @param localDevice The local XBee device to communicate with the remote one.
	 * @param ni The NI parameter.
	 * @param addr16 The 16 bit address of the new device.
	 * @param addr64 The 64 bit address of the new device.
	 * @param addrIPv6 The 128 bit address of the new device.
	 * @param deviceType The {@code XBeeDeviceType} of the new device.
	 * @param parentAddr16 The 16 bit address of the parent (if any).
	 * @param initData Whether initialize the new device parameters or not.
	 * 
	 * @return The new XBee device, {@code null} if it could not be created.
	 */
	private static XBeeDevice createRemoteXBeeDevice(XBeeDevice localDevice, String ni, 
			XBee16BitAddress addr16, XBee64BitAddress addr64, Inet6Address addrIPv6,
			XBeeDeviceType deviceType, XBee16BitAddress parentAddr16, boolean initData) {
		if (localDevice == null)
			throw new NullPointerException("Local XBee device cannot be null.");
		// 0xFFFE stands in for an unknown parent address, the same value used as the default for
		// address16.
		if (parentAddr16 == null)
			parentAddr16 = new XBee16BitAddress("0xFFFE");
		
		XBeeDevice xbeeDevice = null;
		
		try {
			// The remote device type follows the local device's protocol, because both must be on
			// the same network type.
			switch (localDevice.getXBeeProtocol()) {
			case ZIGBEE:
				xbeeDevice = new ZigBeeDevice(localDevice, ni, addr16, addr64, deviceType, parentAddr16, initData);
				xbeeDevice.setXBeeProtocol(XBeeProtocol.ZIGBEE);
				break;
			case RAW_802_15_4:
				xbeeDevice = new Raw802Device(localDevice, ni, addr16, addr64, deviceType, initData);
				xbeeDevice.setXBeeProtocol(XBeeProtocol.RAW_802_15_4);
				break;
			case DIGI_MESH:
				xbeeDevice = new DigiMeshDevice(localDevice, ni, addr64, deviceType, initData);
				xbeeDevice.setXBeeProtocol(XBeeProtocol.DIGI_MESH);
				break;
			case XTEND_DM:
				xbeeDevice = new XTendDigiMeshDevice(localDevice, ni, addr64, deviceType, initData);
				xbeeDevice.setXBeeProtocol(XBeeProtocol.XTEND_DM);
				break;
			case DIGI_POINT:
				xbeeDevice = new DigiPointDevice(localDevice, ni, addr16, addr64, deviceType, initData);
				xbeeDevice.setXBeeProtocol(XBeeProtocol.DIGI_POINT);
				break;
			case ZNET:
				xbeeDevice = new ZNetDevice(localDevice, ni, addr16, addr64, deviceType, parentAddr16, initData);
				xbeeDevice.setXBeeProtocol(XBeeProtocol.ZNET);
				break;
			case XLR:
			// XLR_DM shares the XLR class and is recorded as XLR.
			case XLR_DM:
				xbeeDevice = new XlrDevice(localDevice, ni, addr64, deviceType, initData);
				xbeeDevice.setXBeeProtocol(XBeeProtocol.XLR);
				break;
			case SX:
				xbeeDevice = new SXDevice(localDevice, ni, addr64, deviceType, initData);
				xbeeDevice.setXBeeProtocol(XBeeProtocol.SX);
				break;
			case XLR_MODULE:
				xbeeDevice = new XlrModuleDevice(localDevice, ni, addr64, deviceType, initData);
				xbeeDevice.setXBeeProtocol(XBeeProtocol.XLR_MODULE);
				break;
			case THREAD:
				xbeeDevice = new ThreadDevice(localDevice, addrIPv6, initData);
				xbeeDevice.setXBeeProtocol(XBeeProtocol.THREAD);
				break;
			default:
				xbeeDevice = new XBeeDevice(localDevice, ni, addr64, deviceType, initData);
				break;
			}
		} catch (XBeeException e) {}

		return xbeeDevice;
	}
	
	/**
	 * Opens the connection of the XBee interface. Local devices also perform 
	 * their start up operations.
	 * 
	 * @throws XBeeException If the device is already connected or there is 
	 *         any error opening the connection.
	 * 
	 * @see #disconnect()
	 */
	@Override
	public void connect() throws XBeeException {
		// Opening twice is refused, so callers must disconnect first.
		if (xbeeInterface.isConnected())
			throw new XBeeException(1, "Device is already connected.");
		
		try {
			xbeeInterface.connect();
			// Start-up (reader, mode, versions) runs only for local devices; remote ones use their
			// local device's reader.
			if (isLocal)
				performStartup();
		} catch (XBeeException e) {
			disconnect();
			throw e;
		} catch (Exception e) {
			disconnect();
			throw new XBeeException(99, e.getMessage());
		} 
	}
	
	/**
	 * Stops the XBee reader (if running) and closes the connection.
	 * 
	 * @see #connect()
	 */
	@Override
	public void disconnect() {
		// The reader is stopped before closing the port so it does not read from a closed stream.
		if (xbeeReader != null && xbeeReader.isRunning())
			xbeeReader.stopReader();

		xbeeInterface.disconnect();
	}
	
	/**
	 * Determines the connection mode.
	 * 
	 * @throws XBeeException if there is an error getting the connection mode.
	 */
	private void determineConnectionMode() throws XBeeException {
		if (isLocal)
			mode = determineLocalMode();
		else
			mode = determineRemoteMode();
	}
	
	/**
	 * Returns whether the local device is in API mode or AT mode.
	 * 
	 * @return The local mode of the XBee device.
	 * @throws XBeeException if the mode could not be determined.
	 * @see com.pelviza.xbee.models.XBeeMode
	 */
	private XBeeMode determineLocalMode() throws XBeeException {
		// First try reading the AP command in API mode.
		mode = XBeeMode.API;
		xbeeReader.setXBeeReaderMode(mode);
		try {
			final ATCommand atCommand = new ATCommand("AP");
			ATCommandResponse response = sendATCommand(atCommand, DISCOVERY_TIMEOUT);
			// An AP value of 1 means plain API; any other value read back in API framing is
			// treated as escaped API.
			if (response.getResponse() != null)
				if (response.getResponse()[0] == 0x01)
					return XBeeMode.API;
				else
					return XBeeMode.API_ESCAPE;
		} catch(XBeeException e) {
			// This means that we are most likely in AT mode, so try reading the AP 
			// parameter in command mode.
			mode = XBeeMode.AT;
			xbeeReader.setXBeeReaderMode(mode);
			
			try {
				// The guard time must pass before the command sequence, or the module may not
				// enter command mode.
				Thread.sleep(XBee.getGuardTime());
			} catch (InterruptedException e1) {}
			
			try {
				enterATCommandMode();
				final ATCommand atCommand = new ATCommand("AP");
				final ATCommandResponse response = sendATCommand(atCommand, DISCOVERY_TIMEOUT, false, false);
				// An ERROR reply still proves the module answers in command mode, so it also
				// counts as AT.
				if ((response.getResponseStatus() == ATCommandStatus.OK
						&& (response.getResponseString().trim().equals("0") 
								|| response.getResponseString().trim().equals("1") 
								|| response.getResponseString().trim().equals("2")
								|| response.getResponseString().trim().equals("4")
								|| response.getResponseString().trim().equals("5"))
						)
						|| response.getResponseStatus() == ATCommandStatus.ERROR) {
					return XBeeMode.AT;
				}
			} catch (XBeeException e1) {
				mode = XBeeMode.DEFAULT;
				throw new XBeeException(6,
						new StringBuilder()
								.append(xbeeInterface.toString())
								.append(" > ")
								.append("Could not determine connection mode")
								.toString());
			} catch (InvalidModeException e1) {
				mode = XBeeMode.DEFAULT;
				throw new XBeeException(6,
						new StringBuilder()
								.append(xbeeInterface.toString())
								.append(" > ")
								.append("Could not determine connection mode")
								.toString());
			}
		}
		
		// Reached when the AP response was empty or held an unexpected value. The mode is reset so
		// a later call tries detection again.
		mode = XBeeMode.DEFAULT;
		throw new XBeeException(6, "Could not determine connection mode");
	}
	
	/**
	 * Tries to read the remote XBee operating mode from its AP parameter.
	 * 
	 * <p>If the parameter cannot be parsed or has a value different from 1 (API) 
	 * or 2 (API escaped), the device is said to be on AT mode.</p>
	 * 
	 * @return The remote mode of the XBee device.
	 * 
	 * @see com.pelviza.xbee.models.XBeeMode
	 */
	private XBeeMode determineRemoteMode() {
		XBeeMode mode = XBeeMode.DEFAULT;
		// The connection is restored to its earlier state in finally, because readParameter may
		// have opened it.
		boolean connectionWasOpen = isConnected();
		try {
			// Read the AP parameter.
			String readMode = readParameter("AP");
			if (readMode == null) {
				mode = XBeeMode.AT;
				return mode;
			}
			
			// Try to parse it to an int.
			int value = 0;
			try {
				value = Integer.parseInt(readMode.trim());
			} catch(NumberFormatException e) {
				mode = XBeeMode.AT;
				return mode;
			}
			// Check the value.
			switch (value) {
			case 0:
			case 4:
			case 5:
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
		} catch(XBeeException e) {
			// Error code 9 is the code thrown for protocols that cannot read remote parameters;
			// such devices are assumed to be in AT mode.
			if (e.getErrorCode() == 9) {
				mode = XBeeMode.AT;
				return mode;
			}
			// Any other read failure leaves the mode unknown (DEFAULT), so a later getMode call
			// tries again.
			mode = XBeeMode.DEFAULT;
			return mode;
		} finally {
			if (!connectionWasOpen)
				disconnect();
		}
		return mode;
	}
	
	/**
	 * This method determines what type of the XBee device is currently connected
	 * to. The information is read from a set of AT parameters that can 
	 * differ from one protocol to another.
	 * 
	 * @return The current connected XBee device type, {@link XBeeDeviceType#UNKNOWN} if 
	 *         unable to determine the device type.
	 *         
	 * @throws XBeeException if there is any error getting the XBee device type.
	 * @throws InvalidModeException if the XBee device is not on API or AT mode.
	 * 
	 * @see com.pelviza.xbee.models.XBeeDeviceType
	 * @see #getXBeeProtocol()
	 */
	public XBeeDeviceType determineDeviceType() throws XBeeException, InvalidModeException {
		XBeeDeviceType type = XBeeDeviceType.UNKNOWN;

		switch (this.xbeeProtocol) {
		case ZIGBEE:
		case ZNET:
			// Local ZigBee and ZNet devices learn their role by discovering themselves. Remote
			// ZNet devices are left UNKNOWN.
			if (isLocal){
				XBeeDevice localDevice = NodeDiscovery.discoverMySelf(this); 
				if (localDevice != null)
					type = localDevice.getDeviceType();
			}else if(this.xbeeProtocol == XBeeProtocol.ZIGBEE){
				// Remote ZigBee devices are identified through their node descriptor.
				// ZNet devices do not support this.
				NodeDescriptorReader reader = new NodeDescriptorReader(this);
				type = reader.getDeviceType();
			}
			break;

		case RAW_802_15_4:
			String deviceTypeID = readParameter("CE");
			type = Raw802Device.guessDeviceType(deviceTypeID);
			break;

		case DIGI_MESH:
		case XTEND_DM:
		case SX:
			deviceTypeID = readParameter("CE");
			String ssValue = null;
			try {
				// SS is optional; if it cannot be read, the guess is made from CE alone.
				ssValue = readParameter("SS");
			} catch (XBeeException e) {}
			type = DigiMeshDevice.guessDeviceType(deviceTypeID, ssValue);
			break;

		case DIGI_POINT:
			deviceTypeID = readParameter("CE");
			// Empty or "ERROR" CE replies leave the type UNKNOWN.
			if (deviceTypeID != null && deviceTypeID.length() > 0 && !deviceTypeID.equals("ERROR"))
				type = DigiPointDevice.guessDeviceType(deviceTypeID);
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
	
	/**
	 * Performs all the required operations to the local device to start up correctly:
	 * <ul>
	 * 	<li>
	 * 		Start the XBee reader, keeping the previous receive listeners.
	 * 	</li>
	 * 	<li>
	 * 		Determine the connection mode if it is not known yet.
	 * 	</li>
	 * 	<li>
	 * 		Read the firmware and hardware version if not read yet, and 
	 * 		determine the protocol.
	 * 	</li>
	 * </ul>
	 * 
	 * @throws XBeeException 	
	 * 				- If the connection mode could not be determined.
	 * 				- If the versions could not be read.
	 * 				- If the response is not valid.
	 * @see #sendATCommands(ArrayList, boolean) 
	 */
	private void performStartup() throws XBeeException {
		// First of all, start the XBee reader.
		HashMap<XBeeRawReceiveListener, Boolean> rawReceiveListeners = null;
		HashMap<XBeePacketReceiveListener, Integer> packetReceiveListeners = null;

		// Receive listeners of a previous reader are kept and moved to the new reader, so
		// reconnecting does not drop the user's registrations.
		if (xbeeReader != null) {
			rawReceiveListeners = xbeeReader.getRawReceiveListeners();
			packetReceiveListeners = xbeeReader.getPacketReceiveListeners();
		}
		if (xbeeReader != null) {
			xbeeReader.stopReader();
			xbeeReader = null;
		}
		
		xbeeReader = new XBeeReader(xbeeInterface);		
		// The reader starts with the DEFAULT mode and switches to a known mode below, so it has a
		// valid mode before it starts.
		xbeeReader.setXBeeReaderMode(XBeeMode.DEFAULT);

		if (mode != XBeeMode.DEFAULT)
			xbeeReader.setXBeeReaderMode(mode);

		if (rawReceiveListeners != null)
			xbeeReader.setRawReceiverListeners(rawReceiveListeners);
		if (packetReceiveListeners != null)
			xbeeReader.setPacketReceiverListeners(packetReceiveListeners);
		xbeeReader.addPacketReceiveListener(secureSessionListener);
		xbeeReader.start();
		
		// Read the mode of the local device if it is not yet established (DEFAULT).
		if (mode == XBeeMode.DEFAULT) {
			mode = determineLocalMode();

			// If the device is in AT mode we need to wait some time to read the next parameter.
			if (mode == XBeeMode.AT) {
				try {
					// In AT mode a short pause is needed before the next command-mode exchange.
					Thread.sleep(100);
				} catch (InterruptedException e) {}
			}
		}

		xbeeReader.setXBeeReaderMode(mode);
		
		// Firmware and Hardware version.
		if (this.hardwareVersion == null || this.firmwareVersion == null) {
			ArrayList<ATCommand> atCommands = new ArrayList<ATCommand>();
			atCommands.add(new ATCommand("HV"));
			atCommands.add(new ATCommand("VR"));

			ArrayList<ATCommandResponse> atResponses;
			try {
				atResponses = sendATCommands(atCommands, false);
			} catch (XBeeException e) {
				// Command mode is left before throwing so the module is not left waiting in
				// command mode.
				try {
					exitATCommandMode();
				} catch (InvalidModeException e1) {}
				throw new XBeeException(e.getErrorCode(),
						new StringBuilder()
								.append(e.getMessage())
								.append(" > ")
								.append("Could not read Hardware and Firmware versions.")
								.toString());
			}

			if (atResponses != null && atResponses.size() >= 2) {
				
				// In AT mode the HV reply is ASCII hex text. Its first one or two characters are
				// decoded into the hardware byte. A reply of 4 bytes or more gives two digits, e.g.
				// "1E44\r" becomes "1E" and then 0x1E.
				if (mode == XBeeMode.AT) {
					try {
						StringBuilder sb = new StringBuilder();
						sb.append((char)atResponses.get(0).getResponse()[0]);
						if (atResponses.get(0).getResponse().length >= 4)
							sb.append((char)atResponses.get(0).getResponse()[1]);
						hardwareVersion = HardwareVersion.get(HexUtils.hexStringToByteArray(sb.toString())[0]);
					} catch (Exception e) {
						throw new XBeeException(99, "Error reading hardware version.");
					}
				} else
					hardwareVersion = HardwareVersion.get(atResponses.get(0).getResponse()[0]);
				
				// The firmware string is stripped of leading zeros but keeps at least one
				// character, so "0000" becomes "0".
				firmwareVersion = atResponses.get(1).getResponseString();

				// Remove zeros padding if any.
				while (firmwareVersion.length() > 1 && firmwareVersion.startsWith("0"))
					firmwareVersion = firmwareVersion.substring(1);

				// The protocol is derived from both versions, so both must be read before this
				// line.
				this.xbeeProtocol = XBeeProtocol.determineProtocol(hardwareVersion, firmwareVersion);
			} else
				throw new XBeeException(3, 
						"No response received reading firmware and hardware version.");
		}
	}

	/**
	 * Returns whether the XBee interface is connected or not.
	 * 
	 * @return {@code true} if the interface is connected, {@code false} otherwise.
	 */
	@Override
	public boolean isConnected() {
		return xbeeInterface.isConnected();
	}
	
	/**
	 * Returns the node identifier.
	 * <p>
	 * The Node Identifier is an ASCII string identifying the XBee in human readable terms.
	 * </p>
	 * 
	 * @return The XBee device node identifier. {@code null} if the node 
	 *         identifier has not been obtained yet.
	 * 
	 * @see #setNodeIdentifier(String)
	 * @see #readDeviceInfo()
	 */
	public String getNodeIdentifier() {
		return this.nodeIdentifier;
	}

	/**
	 * Sets the node identifier. This method does not modify the node identifier parameter (NI)
	 * of the XBee device, but the node identifier attribute in {@code XBeeDevice}.
	 * <p>
	 * The Node Identifier is an ASCII string identifying the XBee in human readable terms.
	 * </p>
	 * 
	 * @param nodeIdentifier 
	 *            The new node identifier.
	 *                  
	 * @see #getNodeIdentifier()
	 */
	public void setNodeIdentifier(String nodeIdentifier) {
		this.nodeIdentifier = nodeIdentifier;
	}
	
	/**
	 * Returns whether the device is programmable or not.
	 *
	 * @return {@code true} if the XBee device is programmable, {@code false} otherwise.
	 */
	public boolean isProgrammable() {
		return isProgrammable;
	}

	/**
	 * Sets whether the device is programmable or not.
	 *  
	 * @param isProgrammable {@code true} if the device is programmable, {@code false} otherwise.
	 */
	public void setProgrammable(boolean isProgrammable) {
		this.isProgrammable = isProgrammable;
	}
	
	/**
	 * Returns the firmware version of this XBee device.
	 *
	 * @return The XBee device firmware version. {@code null} if it has not been read yet.
	 *         
	 * @see #getHardwareVersion()
	 */
	public String getFirmwareVersion() {
		return this.firmwareVersion;
	}
	
	/**
	 * Sets the XBee device firmware version. This method does not modify the VR 
	 * parameter of the real XBee device.
	 *  
	 * @param firmwareVersion The firmware version String representation.
	 */
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	/**
	 * Returns the hardware version of this XBee device.
	 *
	 * @return The XBee device hardware version. {@code null} if it has not been read yet.
	 * 
	 * @see #getFirmwareVersion()
	 */
	public HardwareVersion getHardwareVersion() {
		return this.hardwareVersion;
	}
	
	/**
	 * Sets the XBee device hardware version. This method does not modify the HV 
	 * parameter of the real XBee device.
	 * 
	 * @param hardwareVersion The hardware version.
	 */
	public void setHardwareVersion(HardwareVersion hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}
	
	/**
	 * Returns the hardware version of this XBee device as an hexadecimal string 
	 * starting with 0x.
	 *
	 * @return The hardware version String, empty if it has not been read yet.
	 * 
	 * @see #getHardwareVersion()
	 */
	public String getHardwareVersionString() {
		if (hardwareVersion == null)
			return "";
		
		String hexValue = Integer.toHexString(this.hardwareVersion.getValue());
		
		// Add zeros padding.
		int numZeros = 2 - hexValue.length();
		for (int i = 0; i < numZeros; i++)
			hexValue = "0" + hexValue;
		
		return "0x" + hexValue;
	}
	
	/**
	 * Returns the 16 bit address.
	 * 
	 * @return The 16 bit address of this XBee device.
	 *  
	 * @see #get64bitAddress()
	 * @see #set16bitAddress(XBee16BitAddress)
	 * @see com.pelviza.xbee.models.XBee16BitAddress
	 */
	public XBee16BitAddress get16bitAddress(){
		return this.address16;
	}
	
	/**
	 * Sets the 16 bit address.
	 *   
	 * @param address16 16 bit address to set.
	 * 
	 * @see #get16bitAddress()
	 * @see com.pelviza.xbee.models.XBee16BitAddress
	 */
	public void set16bitAddress(XBee16BitAddress address16){
		this.address16 = address16;
	}
	
	/**
	 * Returns the 64 bit address.
	 * 
	 * @return The 64 bit MAC address of this XBee device.
	 * 		   {@code null} if it has not been set yet.
	 * 
	 * @see #get16bitAddress()
	 * @see #getIMEIAddress()
	 * @see com.pelviza.xbee.models.XBee64BitAddress
	 */
	public XBee64BitAddress get64bitAddress(){
		return this.address64;
	}
	
	/**
	 * Sets the IMEI address of the module. This is only valid for Cellular devices.
	 * 
	 * @param imeiAddress The IMEI address of this XBee Cellular device.
	 * 
	 * @see #getIMEIAddress()
	 * @see com.pelviza.xbee.models.XBeeIMEIAddress
	 */
	public void setIMEIAddress(XBeeIMEIAddress imeiAddress){
		this.imeiAddress = imeiAddress;
	}
	
	/**
	 * Returns the IMEI address of the Cellular module. This is only valid for Cellular devices.
	 * 
	 * @return The module {@code XBeeIMEIAddress}. {@code null} if it has not been set yet.
	 * 
	 * @see #setIMEIAddress(XBeeIMEIAddress)
	 * @see com.pelviza.xbee.models.XBeeIMEIAddress
	 */
	public XBeeIMEIAddress getIMEIAddress(){
		return this.imeiAddress;
	}
	
	/**
	 * Returns the String representation of the device address: the IMEI address 
	 * for Cellular devices, the 64 bit address otherwise.
	 * 
	 * @return String representation of the address, {@code null} if it is not available.
	 * 
	 * @see com.pelviza.xbee.models.XBee64BitAddress#toString()
	 */
	public String getAddressString() {
		if (xbeeProtocol == XBeeProtocol.CELLULAR) {
			if (imeiAddress != null)
				return imeiAddress.toString();
		} else {
			if (address64 != null)
				return address64.toString();
		}
		return null;
	}
	
	/**
	 * Sets the 128-bit address (IPv6) of the module. This is only valid for Thread devices.
	 * 
	 * @param ipv6Address The 128 bit address (IPv6) of this XBee Thread device.
	 */
	public void setIPv6Address(Inet6Address ipv6Address){
		this.ipv6Address = ipv6Address;
	}
	
	/**
	 * Returns the 128 bit address (IPv6) of the Thread module. This is only valid for Thread devices.
	 * 
	 * @return The IPv6 address of the XBee device, {@code null} if it has not been set yet.
	 * 
	 * @see java.net.Inet6Address
	 */
	public Inet6Address getIPv6Address(){
		return this.ipv6Address;
	}
	
	/**
	 * Reads again the 128 bit address (IPv6) of the Thread module from its LA 
	 * parameter and returns it. This is only valid for Thread devices.
	 * 
	 * @return The IPv6 address of the XBee device, {@code null} if it could not be read.
	 * 
	 * @see java.net.Inet6Address
	 */
	public Inet6Address refreshIPv6Address(){
		try {
			String addr = readParameter("LA");
			// In AT mode LA comes back as address text; in API mode as a hex string of the 16 raw
			// bytes.
			if(mode == XBeeMode.AT)
				this.ipv6Address = (Inet6Address) Inet6Address.getByName(addr);
			else 
				this.ipv6Address = (Inet6Address) Inet6Address.getByAddress(HexUtils.hexStringToByteArray(addr));
		} catch (Exception e) {
			return null;
		}
		return this.ipv6Address;
	}
	
	/**
	 * Returns this device type.
	 * 
	 * @return The XBee device type. {@link XBeeDeviceType#UNKNOWN} if it 
	 *         has not been read yet.
	 * @see #determineDeviceType()
	 * @see com.pelviza.xbee.models.XBeeDeviceType
	 */
	public XBeeDeviceType getDeviceType() {
		return this.deviceType;
	}

	/**
	 * Sets the device type. This method does not modify the CE parameter 
	 * of the real XBee device.
	 * 
	 * @param deviceType The give {@code XBeeDeviceType}.
	 * 
	 * @see #determineDeviceType() 
	 * @see com.pelviza.xbee.models.XBeeDeviceType
	 */
	public void setDeviceType(XBeeDeviceType deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Returns this XBee device operating mode, determining it first if it 
	 * is not known yet.
	 * 
	 * @return The current operating mode for this device.
	 * 
	 * @see com.pelviza.xbee.models.XBeeMode
	 */
	public XBeeMode getMode() {
		if (isLocal) {
			// The mode is determined lazily on first access. For local devices a failure is
			// printed and DEFAULT is returned.
			if (mode == XBeeMode.DEFAULT) {
				try {
					mode = determineLocalMode();
				} catch (XBeeException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (mode == XBeeMode.DEFAULT)
				mode = determineRemoteMode();
		}

		return mode;
	}
	
	/**
	 * Reads and stores in this {@code XBeeDevice} all the basic information
	 * needed to work with an XBee Device:
	 * <ul>
	 * 	<li>
	 * 		Connection mode.
	 * 	</li>
	 * 	<li>
	 * 		Node identifier.
	 *	</li>
	 * 	<li>
	 * 		Hardware version.
	 * 	</li>
	 * 	<li>
	 * 		Firmware version.
	 * 	</li>
	 *	<li>
	 *		XBee Protocol.
	 *	</li>
	 * 	<li>
	 * 		16-bit address and parent address (ZigBee, 802.15.4, XTend, Smart Energy 
	 * 		and ZNet devices).
	 * 	</li>
	 *	<li>
	 *		{@link #determineDeviceType() Device Type}.
	 *	</li>
	 * </ul>
	 * 
	 * @throws XBeeException if there was any error reading the parameters.
	 * 
	 * @see #initializeParameters()
	 */
	public void readDeviceInfo() throws XBeeException {
		// The connection state at entry is restored in finally, whatever happens inside.
		boolean wasConnected = isConnected();
		try {
			// Open the interface if it is not already open.
			if (!isConnected())
				connect();
			
			// Determine the connection mode.
			determineConnectionMode();
			
			// Read node identifier.
			String nodeId = readParameter("NI");
			if (nodeId != null) {
				// In API modes NI is returned as hex bytes and decoded to text; in AT mode it is
				// already text.
				if (getCommunicationMode() != XBeeMode.AT) 
					nodeIdentifier = new String(HexUtils.hexStringToByteArray(nodeId));
				else
					nodeIdentifier = nodeId;
			}
			
			// Hardware version.
			String hv = readParameter("HV");
			if (hv != null)
				hardwareVersion = HardwareVersion.get(HexUtils.hexStringToByteArray(hv)[0]);
			// Firmware version.
			String fv = readParameter("VR");
			if (fv != null) {
				firmwareVersion = fv;
				// Remove zeros padding if any.
				while (firmwareVersion.length() > 1 && firmwareVersion.startsWith("0"))
					firmwareVersion = firmwareVersion.substring(1);
			}
			
			// Set the protocol.
			xbeeProtocol = XBeeProtocol.determineProtocol(hardwareVersion, firmwareVersion);
			
			// Read the 16-bit Addres and parent of the device.
			if (xbeeProtocol == XBeeProtocol.ZIGBEE ||
					xbeeProtocol == XBeeProtocol.RAW_802_15_4 ||
					xbeeProtocol == XBeeProtocol.XTEND ||
					xbeeProtocol == XBeeProtocol.SMART_ENERGY ||
					xbeeProtocol == XBeeProtocol.ZNET) {
				// If it is the local device, we must wait until its association.
				if (isLocal && (xbeeProtocol == XBeeProtocol.ZIGBEE ||
						xbeeProtocol == XBeeProtocol.SMART_ENERGY ||
						xbeeProtocol == XBeeProtocol.ZNET))
					waitUntilAssociation();
				
				// Read the 16-bit address.
				String addr16 = readParameter("MY");
				if (addr16 != null)
					address16 = new XBee16BitAddress(addr16);
				
				// MP is optional; read failures are ignored.
				try {
					// Read the parent's 16-bit address.
					String parentAddr = readParameter("MP");
					if (parentAddr != null) {
						// These casts assume the object is the matching subclass for its protocol.
						if (xbeeProtocol == XBeeProtocol.ZIGBEE)
							((ZigBeeDevice)this).setParentaddress(new XBee16BitAddress(parentAddr));
						else if (xbeeProtocol == XBeeProtocol.SMART_ENERGY)
							((SmartEnergyDevice)this).setParentaddress(new XBee16BitAddress(parentAddr));
						else if (xbeeProtocol == XBeeProtocol.ZNET)
							((ZNetDevice)this).setParentaddress(new XBee16BitAddress(parentAddr));
					}
				} catch (XBeeException e) {
				} catch (ClassCastException e) {}
			}
			
			// Read the device type identifier.
			try {
				deviceType = determineDeviceType();
			} catch (InvalidModeException e) {
				// We need either to be in API or AT mode, if not we cannot determine
				// the device type.
			}
		} catch (XBeeException e) {
			throw new XBeeException(e.getErrorCode(), 
					"Error reading XBee device parameters > " + e.getMessage());
		} finally {
			if (wasConnected && !isConnected())
				connect();
			else if (!wasConnected && isConnected())
				disconnect();
		}
	}

	/**
	 * Waits for the local XBee device until it is associated.
	 * 
	 * @return true if the device is associated, false otherwise.
	 */
	private boolean waitUntilAssociation(){
		// Polls AI every 500 ms until it reads "00" (associated) or 30000 ms pass. Any read error
		// or null reply ends the wait with false.
		final long deadLine = System.currentTimeMillis() + ASSOCIATION_TIMEOUT;
		boolean associated = false;
		String aiParameter = ""; 
		while (System.currentTimeMillis() < deadLine && !associated) {
			try {
				Thread.sleep(500);
				aiParameter = readParameter("AI");
				if (aiParameter != null)
					associated = aiParameter.equals("00");
				else
					return false;
			} catch (XBeeException e) {
				return false;
			} catch (InterruptedException e) {}
		}
		return associated;
	}
	
	/**
	 * Initializes the XBee parameters needed to correctly work with the device: 
	 * 		
	 * <ul>
	 * 	<li>
	 * 		High/Low 64-bit address.
	 * 	</li>
	 * 	<li>
	 * 		Node identifier.
	 *	</li>
	 *	<li>
	 *		Region lock.
	 *	</li>
	 *	<li>
	 *		Parent's 16-bit address (only for ZigBee, Smart Energy and ZNet devices).
	 *	</li>
	 *	<li>
	 *		Hardware and firmware version.
	 *	</li>
	 *	<li>
	 *		XBee protocol (if it is a generic device).
	 *	</li>
	 *	<li>
	 *		{@link #determineDeviceType() Device Type} (if not explicitly disabled).
	 *	</li>
	 *	<li>
	 *		Serial port parameters and operating mode (local devices).
	 *	</li>
	 * </ul>
	 * <p>
	 * The information is read from a set of AT parameters that can differ from one 
	 * protocol and role to another.
	 * </p>
	 * 
	 * @throws XBeeException if there is any error reading the parameters.
	 * 
	 * @see #readDeviceInfo()
	 */
	public void initializeParameters() throws XBeeException {
		// The connection state is restored in finally, as in readDeviceInfo.
		boolean wasConnected = isConnected();

		try {
			// Open the interface if it is not already open.
			if (!isConnected())
				connect();
			
			if (isLocal)
				initializeParametersLocal();
			else
				initializeParametersRemote();
			
			// Determine the connection mode if it is not known yet.
			if (mode == XBeeMode.DEFAULT)
				determineConnectionMode();
			
			// Set the protocol if it is not already been set when the device is generic.
			if (xbeeProtocol == XBeeProtocol.GENERIC)
				xbeeProtocol = XBeeProtocol.determineProtocol(hardwareVersion, firmwareVersion);
			
			// Read the device type identifier.
			if (this.deviceType == XBeeDeviceType.UNKNOWN) {
				// SHOULD_DETERMINE_ROLE is static and reset to true in finally, so setting it to
				// false skips role detection for the next initialization on any device only.
				if (SHOULD_DETERMINE_ROLE) {
					// Check the determineRole is supported to determine the device type.
					if (XBee.isRoleDiscoverable()) {
						// Protocols whose type comes from CE/SS in the local or remote read step
						// are excluded, to avoid a second, slower detection.
						if (this.xbeeProtocol != XBeeProtocol.DIGI_MESH && 
								this.xbeeProtocol != XBeeProtocol.RAW_802_15_4 && 
								this.xbeeProtocol != XBeeProtocol.XTEND_DM &&
								this.xbeeProtocol != XBeeProtocol.DIGI_POINT &&
								this.xbeeProtocol != XBeeProtocol.XLR &&
								this.xbeeProtocol != XBeeProtocol.XLR_DM &&
								this.xbeeProtocol != XBeeProtocol.SX &&
								this.xbeeProtocol != XBeeProtocol.XLR_MODULE) {
							try {
								deviceType = determineDeviceType();
							} catch (InvalidModeException e) {
								// We need either to be in API or AT mode, if not we cannot determine
								// the device type.
							}
						}
					}
				}
			}

			XBeeSerialPortParameters oldParams = null;
			// Serial settings are read from BD, NB and SB without entering command mode, because
			// the AT-mode paths here run inside an already open command session. Failures keep the
			// current port value.
			if (isLocal && xbeeInterface instanceof AbstractXBeeSerialPort) {
				// Read serial port parameters.
				oldParams = ((AbstractXBeeSerialPort)xbeeInterface).getPortParameters();
				try {
					String baudRateString = readParameter("BD", false);
					oldParams.baudrate = translateBaudRate(baudRateString);
				} catch (Exception ignore) {}
				try {
					String parityString = readParameter("NB", false);
					oldParams.parity = translateParity(parityString);
				} catch (Exception ignore) {}
				try {
					String stopBitsString = readParameter("SB", false);
					oldParams.stopBits = translateStopBits(stopBitsString);
				} catch (Exception ignore) {}
			}

			if (isLocal) {
				// Read operating modes
				try {
					// AP decides the final mode: 1 is API, 2 is API escaped, anything else is AT.
					// An unreadable value keeps the current mode.
					String modeString = readParameter("AP", false);
					switch(Integer.valueOf(modeString)) {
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
				} catch (Exception ignore) {}

				// Command mode opened during initialization is closed before returning.
				if (mode == XBeeMode.AT) {
					try {
						exitATCommandMode();
					} catch (InvalidModeException ignore) {}
				}
			}
			
			// Port parameters are written back to the interface object so they match the module's
			// settings.
			if (oldParams != null)
				((AbstractXBeeSerialPort)xbeeInterface).setPortParameters(oldParams);

			initialized = true;
		} catch (XBeeException e) {
			throw new XBeeException(e.getErrorCode(), 
					"Error initializing XBee device parameters > " + e.getMessage());
		} finally {
			// Reset in finally so a one-off request to skip role detection never leaks into later
			// initializations.
			SHOULD_DETERMINE_ROLE = true;
			if (wasConnected && !isConnected())
				connect();
			else if (!wasConnected && isConnected())
				disconnect();
		}
	}
	
	/**
	 * Initializes only local devices parameters.
	 * 
	 * @throws XBeeException if there is any error reading the parameters.
	 */
	private void initializeParametersLocal() throws XBeeException {
		// First set all the AT parameters that we need to read:
		// - 64-bit address.
		// - Node identifier.
		// - Region lock.
		// - Compatibility number.
		// - 16-bit address (ZigBee, XTend, Smart Energy and ZNet), region lock of
		//   XLR devices and device type (802.15.4, Digi Mesh, XTend Digi Mesh, 
		//   Digi Point, XLR and SX) or IPv6 address (Thread).
		ArrayList<ATCommand> commands = new ArrayList<ATCommand>();
		// The fixed order SH, SL, NI, R?, %C makes their responses indexes 0 to 4. The
		// protocol-specific commands that follow start at index 5.
		commands.add(new ATCommand("SH"));
		commands.add(new ATCommand("SL"));
		commands.add( new ATCommand("NI"));
		commands.add( new ATCommand("R?"));
		commands.add(new ATCommand("%C"));
		switch (getXBeeProtocol()) {
		case ZIGBEE:
		case XTEND:
		case SMART_ENERGY:
		case ZNET:
			// ZigBee, XTend, Smart Energy and ZNet have always the 16 bit address.
			if (this.address16.equals(new XBee16BitAddress("0xFFFE")))
				commands.add(new ATCommand("MY"));
			break;
		case RAW_802_15_4:
		case DIGI_MESH:
		case XTEND_DM:
		case DIGI_POINT:
		case XLR:
		case XLR_DM:
		case SX:
		case XLR_MODULE:
			if (getXBeeProtocol() == XBeeProtocol.XLR || getXBeeProtocol() == XBeeProtocol.XLR_DM)
				commands.add(new ATCommand("R/"));
			// Read the device type if it is not known yet.
			if (this.deviceType == null || this.deviceType == XBeeDeviceType.UNKNOWN) {
				commands.add(new ATCommand("CE"));
				commands.add(new ATCommand("SS"));
			}
			break;
		case THREAD:
			commands.add(new ATCommand("LA"));
			break;
		default:
			break;
		}
		
		ArrayList<ATCommandResponse> responses = null;
		if (commands.size() > 0){
			try {
				// False: AT-mode command mode is handled by the caller, and is closed in the catch
				// below on failure.
				responses = sendATCommands(commands, false);
			} catch (XBeeException e) {
				if (isLocal && mode == XBeeMode.AT) {
					try {
						exitATCommandMode();
					} catch (InvalidModeException ignore) {}
				}
				throw new XBeeException(e.getErrorCode(), 
						e.getMessage() + " > " + "Could not read device information.");
			}
		}
		
		// High/Low 64-bit address.
		if (address64 == null) {
			String addressHigh = responses.get(0).getResponseString();
			String addressLow = responses.get(1).getResponseString();
			if (addressHigh != null && addressLow != null) {
				// Add zeros padding.
				int numZeros = 8 - addressHigh.length();
				for (int i = 0; i < numZeros; i++)
					addressHigh = "0" + addressHigh;
				numZeros = 8 - addressLow.length();
				for (int i = 0; i < numZeros; i++)
					addressLow = "0" + addressLow;

				// Cellular modules store SH+SL as the IMEI instead of a 64-bit address.
				if (getXBeeProtocol() == XBeeProtocol.CELLULAR)
					imeiAddress = new XBeeIMEIAddress(addressHigh + addressLow);
				else
					address64 = new XBee64BitAddress(addressHigh + addressLow);
			}
		}
		
		// Node identifier.
		if (nodeIdentifier == null) {
			String nodeID = responses.get(2).getResponseString();
			if (nodeID != null) {
				if (getMode() != XBeeMode.AT)
					nodeIdentifier = new String(HexUtils.hexStringToByteArray(nodeID));
				else
					nodeIdentifier = nodeID;
			}
		}
		
		// Region lock.
		int regionID = XBeeRegion.ALL.getID(); // The defaults are all regions.
		// R? is parsed as decimal; a non-numeric value keeps ALL.
		String regionString = responses.get(3).getResponseString();
		if (regionString != null) {
			try {
				regionID = Integer.parseInt(regionString);
			} catch (NumberFormatException ignore) {}
		}
		region = XBeeRegion.get(regionID);
		
		// Read Compatibility number.
		String compatibilityNumberString = responses.get(4).getResponseString();
		if (compatibilityNumberString != null) {
			if (!compatibilityNumberString.equalsIgnoreCase("ERROR")){
				try {
					// %C is parsed as hexadecimal; "ERROR" or bad text leaves the previous value
					// (0 by default).
					compatibilityVersion = Integer.parseInt(compatibilityNumberString, 16);
				} catch (NumberFormatException ignore) {}
			}
		}
		
		switch (getXBeeProtocol()) {
		case ZIGBEE:
		case XTEND:
		case SMART_ENERGY:
		case ZNET:
			// ZigBee, XTend, Smart Energy and ZNet have always the 16 bit address.
			if (this.address16.equals(new XBee16BitAddress("0xFFFE"))) {
				String networkAddr = responses.get(5).getResponseString();
				if (networkAddr != null) {
					// Add zeros padding.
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
		case XLR:
		case XLR_DM:
		case SX:
		case XLR_MODULE:
			// Index 5 matches the first protocol-specific command queued above; XLR adds R/ first,
			// shifting CE and SS by one.
			int index = 5; // The index of the responses is the next one.
			// Read region lock of XLR devices.
			if (getXBeeProtocol() == XBeeProtocol.XLR || getXBeeProtocol() == XBeeProtocol.XLR_DM) {
				regionID = XBeeRegion.ALL.getID(); // The defaults are all regions.
				regionString = responses.get(index).getResponseString();
				if (regionString != null) {
					try {
						regionID = Integer.parseInt(regionString);
					} catch (NumberFormatException ignore) {}
				}
				region = XBeeRegion.get(regionID);
				
				index++;
			}
			// Read the device type if it is not known yet.
			if (this.deviceType == null || this.deviceType == XBeeDeviceType.UNKNOWN) {
				String deviceTypeID = null;
				String ssValue = null;
				if (getXBeeProtocol() == XBeeProtocol.XLR || getXBeeProtocol() == XBeeProtocol.XLR_DM) {
					deviceTypeID = responses.get(index).getResponseString();
					index++;
					ssValue = responses.get(index).getResponseString();
				} else {
					deviceTypeID = responses.get(index).getResponseString();
					index++;
					ssValue = responses.get(index).getResponseString();
				}
				if (deviceTypeID != null && deviceTypeID.length() != 0 && !deviceTypeID.equals("ERROR")) {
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
			}
			break;
		case THREAD:
			// LA is at index 5, the only extra command queued for Thread.
			String ipv6Addr = responses.get(5).getResponseString();
			if (ipv6Addr != null) {
				try {
					if (mode == XBeeMode.AT)
						ipv6Address = (Inet6Address) Inet6Address.getByName(ipv6Addr);
					else 
						ipv6Address = (Inet6Address) Inet6Address.getByAddress(HexUtils.hexStringToByteArray(ipv6Addr));
				} catch (UnknownHostException ignore) {}
			}
			break;
		default: // Generic device
			break;
		}
	}
	
	/**
	 * Initializes only remote devices parameters.
	 * 
	 * @throws XBeeException if there is any error reading the parameters.
	 */
	private void initializeParametersRemote() throws XBeeException {
		// The local device should be in API mode. If it is not, we cannot read the
		// rest of the parameters.
		if (getLocalDeviceMode() != XBeeMode.AT) {

			// High/Low 64-bit address.
			if (address64 == null) {
				String sh = readParameter("SH");
				String sl = readParameter("SL");
				if (sh != null && sl != null) {
					// Add zeros padding.
					int numZeros = 8 - sh.length();
					for (int i = 0; i < numZeros; i++)
						sh = "0" + sh;
					numZeros = 8 - sl.length();
					for (int i = 0; i < numZeros; i++)
						sl = "0" + sl;
					if (getXBeeProtocol() == XBeeProtocol.CELLULAR)
						imeiAddress = new XBeeIMEIAddress(sh + sl);
					else
						address64 = new XBee64BitAddress(sh + sl);
				}
			}

			// Node identifier.
			if (nodeIdentifier == null) {
				// Remote NI comes back as hex bytes and is always decoded to text.
				nodeIdentifier = readParameter("NI");
				if (nodeIdentifier != null)
					nodeIdentifier = new String(HexUtils.hexStringToByteArray(nodeIdentifier));
			}

			// Region lock.
			try {
				int regionID = XBeeRegion.ALL.getID(); // The defaults are all regions.
				String regionString = readParameter("R?");
				if (regionString != null) {
					try {
						regionID = Integer.parseInt(regionString);
					} catch (NumberFormatException ignore) {}
				}
				region = XBeeRegion.get(regionID);
			} catch(XBeeException e) {}
			
			// Compatibility Number
			try{
				String compatibilityNumberString = readParameter("%C");
				if (compatibilityNumberString != null) {
					if (!compatibilityNumberString.equalsIgnoreCase("ERROR"))
						try {
							compatibilityVersion = Integer.parseInt(compatibilityNumberString, 16);
						} catch (NumberFormatException ignore) {}
				}
			}
			catch(XBeeException e){}
				

			XBeeProtocol protocol = getXBeeProtocol();
			switch (protocol) {
			case ZIGBEE:
			case XTEND:
			case SMART_ENERGY:
			case ZNET:
				// ZigBee, XTend, Smart Energy and ZNet have always the 16 bit address.
				if (this.address16.equals(new XBee16BitAddress("0xFFFE"))) {
					String my = readParameter("MY");
					// Add zeros padding.
					int numZeros = 4 - my.length();
					for (int i = 0; i < numZeros; i++)
						my = "0" + my;
					address16 = new XBee16BitAddress(my);
				}
				
				// Read the parent's 16-bit address.
				try {
					String parentAddr = readParameter("MP");
					if (parentAddr != null) {
						if (protocol == XBeeProtocol.ZIGBEE)
							((ZigBeeDevice)this).setParentaddress(new XBee16BitAddress(parentAddr));
						else if (protocol == XBeeProtocol.SMART_ENERGY)
							((SmartEnergyDevice)this).setParentaddress(new XBee16BitAddress(parentAddr));
						else if (protocol == XBeeProtocol.ZNET)
							((ZNetDevice)this).setParentaddress(new XBee16BitAddress(parentAddr));
					}
				} catch (XBeeException ignore) {}
				
				break;
			case RAW_802_15_4:
			case DIGI_MESH:
			case XTEND_DM:
			case DIGI_POINT:
			case XLR:
			case XLR_DM:
			case SX:
			case XLR_MODULE:
				// Read region lock of XLR devices.
				if (getXBeeProtocol() == XBeeProtocol.XLR || getXBeeProtocol() == XBeeProtocol.XLR_DM) {
					try {
						int regionID = XBeeRegion.ALL.getID(); // The defaults are all regions.
						String regionString = readParameter("R/");
						if (regionString != null) {
							try {
								regionID = Integer.parseInt(regionString);
							} catch (NumberFormatException ignore) {}
						}
						region = XBeeRegion.get(regionID);
					} catch (Exception ignore) {}
				}
				
				// Read the device type if it is not known yet.
				if (this.deviceType == null || this.deviceType == XBeeDeviceType.UNKNOWN) {

					String deviceTypeID = readParameter("CE");
					String ssValue = null;
					// Only these protocols use SS to guess the role; for the others it is not
					// read.
					if (getXBeeProtocol() == XBeeProtocol.DIGI_MESH 
							|| getXBeeProtocol() == XBeeProtocol.XTEND_DM
							|| getXBeeProtocol() == XBeeProtocol.SX) {
						try {
							ssValue = readParameter("SS");
						} catch (XBeeException e) {}
					}

					if (deviceTypeID != null) {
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
			
			// Hardware version.
			String hv = readParameter("HV");
			if (hv != null)
				hardwareVersion = HardwareVersion.get(HexUtils.hexStringToByteArray(hv)[0]);
			// Firmware version.
			String fv = readParameter("VR");
			if (fv != null) {
				firmwareVersion = fv;
				// Remove zeros padding if any.
				while (firmwareVersion.length() > 1 && firmwareVersion.startsWith("0"))
					firmwareVersion = firmwareVersion.substring(1);
			}
		}

	}
	
	/**
	 * Resets the known operating mode, firmware and hardware version of the 
	 * device and reads them again.
	 * 
	 * <p>Remote devices are re-initialized with {@link #initializeParameters()}. 
	 * Local devices are disconnected and connected again, which performs the 
	 * start up operations; the connection is left in the state it had before.</p>
	 * 
	 * @throws XBeeException if there is any error connecting or reading the parameters.
	 * 
	 * @see #initializeParameters()
	 */
	public void purgeConnection() throws XBeeException {
		boolean wasConnected = isConnected();
		// Only local devices close the port; remote ones share it with their local device.
		if (wasConnected && isLocal)
			disconnect();
		// Clearing mode and versions makes the next start-up or initialization read them again.
		mode = XBeeMode.DEFAULT;
		firmwareVersion = null;
		hardwareVersion = null;
		if (isRemote())
			initializeParameters();
		else {
			try {
				// The one-second pause before reconnecting gives the port time after closing.
				Thread.sleep(1000);
			} catch (InterruptedException ignore) {}
			connect();
			// The connection is returned to its state before the call.
			if (!wasConnected)
				disconnect();
		}
	}

	/**
	 * Sets the operating mode of the XBee device.
	 * 
	 * @param mode The XBee device operating mode.
	 * 
	 * @see com.pelviza.xbee.models.XBeeMode
	 */
	public void setMode(XBeeMode mode){
		this.mode = mode;
		// The reader must parse incoming bytes with the same framing the device uses.
		if (xbeeReader != null)
			xbeeReader.setXBeeReaderMode(mode);
	}
	
	/**
	 * Returns the current frame ID of the connection. Remote devices return 
	 * the one of their local device.
	 * 
	 * @return The current frame ID.
	 * @see #getNextFrameID()
	 */
	public int getCurrentFrameID() {
		// Remote devices report the local device's counter, since that is the one used on the
		// wire.
		if (isLocal)
			return currentFrameID;
		return ((XBeeDevice)xbeeInterface).getCurrentFrameID();
	}

	/**
	 * Sets the current frame ID. Remote devices set the one of their local device.
	 *  
	 * @param currentFrameID The frame ID to set.
	 */
	public void setCurrentFrameID(int currentFrameID) {
		if (isLocal)
			this.currentFrameID = currentFrameID;
		else
			((XBeeDevice)xbeeInterface).currentFrameID = currentFrameID;
	}
	
	/**
	 * Increments and returns the frame ID of the connection. After 0xFF it 
	 * restarts from 1.
	 * 
	 * @return The next frame ID.
	 * @see #currentFrameID
	 */
	public int getNextFrameID() {
		if (isLocal) {
			// Frame IDs cycle through 1..0xFF and skip 0. Starting at 0xFF, the first ID handed
			// out is 1.
			if (currentFrameID == 0xFF)
				currentFrameID = 1;
			else
				currentFrameID++;
			return currentFrameID;
		}
		
		// Remote devices share their local device's counter, so IDs stay unique on the one
		// physical link.
		return ((XBeeDevice)xbeeInterface).getNextFrameID();
	}
	
	/**
	 * Writes an XBee packet.
	 * 
	 * @param packet The XBee packet to write.
	 * 
	 * @throws IOException if there is any problem writing in the serial port.
	 */
	private void writePacket(XBeePacket packet) throws IOException {
		// Only escaped API mode writes the escaped encoding; every other mode writes plain frames.
		switch (getCommunicationMode()) {
		case API_ESCAPE:
			writeData(packet.generateByteArrayEscaped(), false);
			break;
		default:
			writeData(packet.generateByteArray(), false);
			break;
		}
		
		// Send listeners are notified after the bytes are written.
		notifyPacketSent(packet);
	}
	
	/**
	 * Writes the provided byte array in the output stream of the interface.
	 * 
	 * @param data The byte array to write.
	 * @param notify {@code true} to notify the raw data listeners, {@code false}
	 *                           otherwise.
	 * 
	 * @throws IOException if there is any problem writing in the serial port.
	 */
	private synchronized void writeData(byte[] data, boolean notify) throws IOException {
		// With no output stream the data is silently not sent.
		if (xbeeInterface.getOutputStream() != null) {
			if (xbeeInterface instanceof AbstractXBeeSerialPort) {
				// Raw send listeners are notified only when asked and when any are registered,
				// which avoids work on internal writes.
				if (notify && rawSendListeners.size() > 0)
					((AbstractXBeeSerialPort)getXBeeInterface()).writeToOutputStream(data, xbeeInterface.getOutputStream(), this, null);
				else
					((AbstractXBeeSerialPort)getXBeeInterface()).writeToOutputStream(data, xbeeInterface.getOutputStream());
			} else {
				if (notify && rawSendListeners.size() > 0) {
					xbeeInterface.getOutputStream().write(data);
					notifyRawDataSent(data);
				} else
					xbeeInterface.getOutputStream().write(data);
			}
		}
	}

	/**
	 * Sends raw data to current serial port synchronously.
	 * 
	 * @param data The data to be sent to the device.
	 * 
	 * @return The response in a byte array.
	 * 
	 * @throws XBeeException <ul>
	 * <li>If the XBee is not connected.</li>
	 * <li>If there is any other error sending the data.</li>
	 * </ul>
	 * 
	 * @see #sendRawData(byte[], XBeeRawReceiveListener)
	 */
	public byte[] sendRawData(byte[] data) throws XBeeException {
		return sendRawData(data, timeout);
	}
	
	/**
	 * Sends raw data to current serial port synchronously.
	 * <p>Blocks until the response is read or the timeout expires.</p>
	 * 
	 * @param data The data to be sent to the device.
	 * @param timeout The time to wait for the response (in milliseconds).
	 * 
	 * @return The response in a byte array.
	 * 
	 * @throws XBeeException <ul>
	 * <li>If the XBee is not connected.</li>
	 * <li>If there is any other error sending the data.</li>
	 * </ul>
	 * 
	 * @see #sendRawData(byte[], XBeeRawReceiveListener)
	 */
	public byte[] sendRawData(byte[] data, int timeout) throws XBeeException {
		return sendRawData(data, -1, timeout);
	}
	
	/**
	 * Sends raw data to current serial port synchronously.
	 * <p>Blocks until the response is read or the timeout expires.</p>
	 * 
	 * @param data The data to be sent to the device.
	 * @param nBytes The number of bytes to receive, or a non-positive value to 
	 *               read until the end of the response.
	 * @param timeout The time to wait for the response (in milliseconds).
	 * 
	 * @return The response in a byte array.
	 * 
	 * @throws XBeeException <ul>
	 * <li>If fewer than {@code nBytes} bytes are received in time.</li>
	 * <li>If the XBee is not connected.</li>
	 * <li>If there is any other error sending the data.</li>
	 * </ul>
	 * 
	 * @see #sendRawData(byte[], XBeeRawReceiveListener)
	 */
	public byte[] sendRawData(byte[] data, int nBytes, int timeout) throws XBeeException {
		// Check the connection status.
		if (!isConnected())
			throw new XBeeException(2, 
				"Cannot send data, connection not open.");
		
		// Create the response output stream.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Create the listener to read the raw data responses.
		RawDataListener rawReceiveListener = null;
		// The responses of ATED and ATRM are not finished on a carriage return.
		if (new String(data).toUpperCase().startsWith("ATED") || 
				new String(data).toUpperCase().startsWith("ATRM"))
			rawReceiveListener = new RawDataListener(os, nBytes, false);
		else
			rawReceiveListener = new RawDataListener(os, nBytes);
		try {
			// Add the listener.
			addRawReceiveListener(rawReceiveListener);
			// Send the data.
			writeData(data, true);
			
			// Finally, wait until the response listener finishes or a timeout occurs.
			synchronized (os) {
				try {
					// Waits up to the timeout, unless the response is complete already; the listener
					// notifies early when it completes. An interrupt just ends the wait.
					if (!rawReceiveListener.finished)
						os.wait(timeout);
				} catch (InterruptedException e) {}
			}
			
			// If the output stream size is smaller than the expected number of bytes
			// means that the method timed out, so throw an exception.
			if (os.size() < nBytes)
				throw new XBeeException(3);
			
			// Return the output stream containing the response (if any).
			return os.toByteArray();
		} catch (IOException e) {
			throw new XBeeException(99, e.getMessage());
		} finally {
			// Remove the listener.
			removeRawReceiveListener(rawReceiveListener);
		}
	}

	/**
	 * Sends raw data asynchronously to current serial port.
	 * <p>Returns immediately after writing the data. The received data is 
	 * handled by the provided <code>XBeeRawReceiveListener</code>.</p>
	 * 
	 * @param data The data to be sent to the device.
	 * @param listener The {@code XBeeRawReceiveListener} to receive the 
	 *                 response data, {@code null} to not add any listener.
	 *                  
	 * @throws XBeeException
	 *            <ul>
	 *            <li>If there is any error sending the data.</li>
	 *            <li>If the XBee is not connected.</li>
	 *            </ul>
	 * 
	 * @see XBeeRawReceiveListener
	 * @see #sendRawData(byte[])
	 * @see #sendRawData(byte[], int)
	 * @see #sendRawData(byte[], int, int)
	 */
	public void sendRawData(byte[] data, XBeeRawReceiveListener listener) throws XBeeException{
		// Check the connection status.
		if (!isConnected())
			throw new XBeeException(2, 
				"Cannot send data, connection not open.");
		
		// Add the listener.
		if (listener != null) {
			// Raw listeners always go to the local device's reader, since only it reads the port.
			if (isLocal)
				xbeeReader.addRawReceiveListener(listener, true);
			else
				((XBeeDevice)xbeeInterface).xbeeReader.addRawReceiveListener(listener, true);
		}
		
		try {
			writeData(data, true);
		} catch (IOException e) {
			throw new XBeeException(99, e.getMessage());
		}
	}
	
	/**
	 * Sends raw data to current serial port but does not return the response. 
	 * No receive listeners are added in this method.
	 * 
	 * @param data The data to be sent to the device.
	 * 
	 * @throws XBeeException 
	 *             <ul>
	 *             <li>If there is any error sending the data.</li>
	 *             <li>If the XBee is not connected.</li>
	 *             </ul>
	 * 
	 * @see #sendRawData(byte[])
	 * @see #sendRawData(byte[], int)
	 * @see #sendRawData(byte[], int, int)
	 * @see #sendRawData(byte[], XBeeRawReceiveListener)
	 */	
	public void sendRawDataAsync(byte[] data) throws XBeeException {
		sendRawData(data, (XBeeRawReceiveListener)null);
	}
	
	/**
	 * Sends an XBee packet and waits for its response (synchronous communication).
	 * 
	 * @param packet The XBee packet to send.
	 * 
	 * @return The XBee packet response, or {@code null} if the packet is a 
	 *         generic one (sent asynchronously).
	 * 
	 * @throws InvalidModeException if the connection is in AT mode.
	 * @throws XBeeException <ul>
	 * <li>If there is a timeout reading the response.</li>
	 * <li>If the XBee is not connected.</li>
	 * <li>If there is any other error sending the data.</li>
	 * </ul>
	 * 
	 * @see com.pelviza.xbee.packet.XBeePacket
	 * @see #sendXBeePacket(XBeePacket, int)
	 * @see #sendXBeePacket(XBeePacket, XBeePacketReceiveListener)
	 * @see #sendXBeePacketAsync(XBeePacket)
	 */
	public XBeePacket sendXBeePacket(XBeePacket packet) throws InvalidModeException, XBeeException {
		return sendXBeePacket(packet, timeout);
	}
	
	/**
	 * Sends an XBee packet and waits for its response (synchronous communication).
	 * <p>Blocks until the response is read or the timeout expires.</p>
	 * 
	 * @param packet The XBee packet to send.
	 * @param timeout The time to wait for the response (in milliseconds).
	 * 
	 * @return The XBee packet response, or {@code null} if the packet is a 
	 *         generic one (sent asynchronously).
	 * 
	 * @throws InvalidModeException if the connection is in AT mode.
	 * @throws XBeeException <ul>
	 * <li>If there is a timeout reading the response.</li>
	 * <li>If the XBee is not connected.</li>
	 * <li>If there is any other error sending the data.</li>
	 * </ul>
	 * 
	 * @see com.pelviza.xbee.packet.XBeePacket
	 * @see #sendXBeePacket(XBeePacket)
	 * @see #sendXBeePacket(XBeePacket, XBeePacketReceiveListener)
	 * @see #sendXBeePacketAsync(XBeePacket)
	 */
	public XBeePacket sendXBeePacket(XBeePacket packet, int timeout) 
			throws InvalidModeException, XBeeException {
		// Check the connection status.
		if (!isConnected())
			throw new XBeeException(2, 
				"Cannot send data, connection not open.");
		
		switch (getCommunicationMode()) {
		case AT:
			throw new InvalidModeException("Invalid mode. XBee packets cannot be sent while in AT mode.");
		case API:
		case API_ESCAPE:
		default:
			// Check what type of packet we have.
			final ArrayList<XBeePacket> responseList = new ArrayList<XBeePacket>();
			// Generic packets carry no frame ID to match a response against, so they are sent
			// without waiting and null is returned.
			if (packet instanceof GenericXBeePacket) {
				// This is a generic packet, send it async!
				sendXBeePacketAsync(packet);
				return null;
			}
				
			// If the packet has a frame ID not yet assigned (9999), assign the next one.
			if (((XBeeAPIPacket)packet).hasAPIFrameID() && ((XBeeAPIPacket)packet).getFrameID() == 9999) 
				((XBeeAPIPacket)packet).setFrameID(getNextFrameID());

			// Create the listener that will receive all configuration responses
			// and put them in the list.
			XBeePacketReceiveListener packetReceiveListener = new XBeePacketReceiveListener() {

				@Override
				public void packetReceived(XBeePacket receivedPacket) {
					// Packet has been received, but check if it is the one the
					// user expects!
					if (receivedPacket instanceof MetaFrameRxPacket) 
						receivedPacket = ((MetaFrameRxPacket)receivedPacket).getEmbeddedFrame();
					// Only frames carrying the same frame ID as the sent packet are candidates for
					// its response.
					if (!((XBeeAPIPacket)receivedPacket).hasAPIFrameID()
							|| ((XBeeAPIPacket)receivedPacket).getFrameID() != ((XBeeAPIPacket)packet).getFrameID())
						return;

					if (packet instanceof XBeeAPIPacket && receivedPacket instanceof XBeeAPIPacket) {
						XBeeAPIPacket sentAPIPacket = (XBeeAPIPacket)packet;
						XBeeAPIPacket receivedAPIPacket = (XBeeAPIPacket)receivedPacket;
						// A frame ID alone is not unique enough, because other frame types can
						// reuse it. The response API type must also fit the request type.
						if ((sentAPIPacket.getAPIID() == XBeeAPIType.AT_COMMAND || 
								sentAPIPacket.getAPIID() == XBeeAPIType.AT_COMMAND_QUEUE) &&
								receivedAPIPacket.getAPIID() != XBeeAPIType.AT_COMMAND_RESPONSE) {
							return;
						}

						if (sentAPIPacket.getAPIID() == XBeeAPIType.REMOTE_AT_COMMAND_REQUEST &&
								receivedAPIPacket.getAPIID() != XBeeAPIType.REMOTE_COMMAND_RESPONSE) {
							return;
						}

						if (sentAPIPacket.getAPIID() == XBeeAPIType.WIFI_REMOTE_AT_COMMAND_REQUEST &&
								receivedAPIPacket.getAPIID() != XBeeAPIType.WIFI_REMOTE_AT_COMMAND_RESPONSE) {
							return;
						}

						// The response command name must equal the sent one, ignoring case, to
						// pair the request with its response.
						if (sentAPIPacket instanceof ATCommandQueuePacket && 
								!((ATCommandQueuePacket)sentAPIPacket).getCommand().equalsIgnoreCase(((ATCommandResponsePacket)receivedPacket).getCommand())) {
							return;
						}
						if (sentAPIPacket instanceof ATCommandPacket && 
								!((ATCommandPacket)sentAPIPacket).getCommand().equalsIgnoreCase(((ATCommandResponsePacket)receivedPacket).getCommand())) {
							return;
						}
						if (sentAPIPacket instanceof RemoteATCommandPacket && 
								!((RemoteATCommandPacket)sentAPIPacket).getCommand().equalsIgnoreCase(((RemoteATCommandResponsePacket)receivedPacket).getCommand())) {
							return;
						}
						if (sentAPIPacket instanceof IPv6RemoteATCommandRequestPacket && 
								!((IPv6RemoteATCommandRequestPacket)sentAPIPacket).getATCommand().equalsIgnoreCase(((IPv6RemoteATCommandResponsePacket)receivedPacket).getATCommand())) {
							return;
						}
					}

					// Ignore the echo of the sent packet.
					if (!HexUtils.byteArrayToHexString(packet.generateByteArray()).equals(
							HexUtils.byteArrayToHexString(receivedPacket.generateByteArray()))) {
						// Add the packet to the list.
						responseList.add(receivedPacket);
						// The element is added before notifying, so the waiter sees a non-empty
						// list when it wakes.
						synchronized (responseList) {
							// Notify the Thread responsible to be waiting for receiving the packet.
							responseList.notify();
						}
					}
				}
			};

			// The listener is registered before writing so an immediate response is not lost.
			addPacketReceiveListener(packetReceiveListener);
			try {
				writePacket(packet);
	
				// Wait here until either the packet response is received or a timeout occurs.
				synchronized (responseList) {
					try {
						// Only the first matching response is returned. Later matches may still be
						// added until the listener is removed in finally.
						responseList.wait(timeout);
					} catch (InterruptedException e) {}
				}
	
				// If the list contains less elements than expected means that 
				// the method timed out, so throw an exception.
				if (responseList.size() < 1)
					throw new XBeeException(3);
	
				// Return the response (first element in list).
				return responseList.get(0);
			} catch (IOException e) {
				throw new XBeeException(99, e.getMessage());
			} finally {
				// Removed on every path so stale listeners do not accumulate on the reader.
				removePacketReceiveListener(packetReceiveListener);
			}
		}
	}
	
	/**
	 * Sends an XBee packet to current XBee interface asynchronously. Returns 
	 * immediately after writing the packet. The responses are handled by the 
	 * provided {@code XBeePacketReceiveListener}.
	 * 
	 * @param packet The XBee packet to send.
	 * @param packetReceiveListener The {@code XBeePacketReceiveListener} to receive the 
	 *                 responses, {@code null} to not add any listener.
	 * 
	 * @throws InvalidModeException if the connection is in AT mode.
	 * @throws XBeeException <ul>
	 * <li>If the XBee is not connected.</li>
	 * <li>If there is any other error sending the data.</li>
	 * </ul>
	 * 
	 * @see com.pelviza.xbee.packet.XBeePacket
	 * @see #sendXBeePacket(XBeePacket)
	 * @see #sendXBeePacket(XBeePacket, int)
	 * @see #sendXBeePacketAsync(XBeePacket)
	 */
	public void sendXBeePacket(XBeePacket packet, XBeePacketReceiveListener packetReceiveListener) 
			throws InvalidModeException, XBeeException {
		// Check the connection status.
		if (!isConnected())
			throw new XBeeException(2, 
				"Cannot send data, connection not open.");
		
		switch (getCommunicationMode()) {
		case AT:
			throw new InvalidModeException("Invalid mode. XBee packets cannot be sent while in AT mode.");
		case API:
		case API_ESCAPE:
		default:
			// Listeners with a frame ID are registered under that ID, so only frames with this ID
			// reach them. Packets without a frame ID get an unfiltered listener.
			if (packet instanceof XBeeAPIPacket) {
				// If the packet has a frame ID not yet assigned (9999), assign the next one.
				if (((XBeeAPIPacket)packet).hasAPIFrameID()) {
					if (((XBeeAPIPacket)packet).getFrameID() == 9999) 
						((XBeeAPIPacket)packet).setFrameID(getNextFrameID());
					// Add the listener.
					if (packetReceiveListener != null) {
						if (isLocal)
							xbeeReader.addPacketReceiveListener(packetReceiveListener, ((XBeeAPIPacket)packet).getFrameID());
						else
							((XBeeDevice)xbeeInterface).xbeeReader.addPacketReceiveListener(packetReceiveListener, ((XBeeAPIPacket)packet).getFrameID());
					}
				} else if (packetReceiveListener != null) {
					addPacketReceiveListener(packetReceiveListener);
				}
			}
			
			try {
				writePacket(packet);
			} catch (IOException e) {
				throw new XBeeException(99, e.getMessage());
			}
		}
	}
	
	/** 
	 * Sends an XBee packet to current XBee interface asynchronously. Returns 
	 * immediately after writing the packet. The responses are discarded.
	 * 
	 * @param packet The XBee packet to send.
	 * 
	 * @throws InvalidModeException if the connection is in AT mode.
	 * @throws XBeeException <ul>
	 * <li>If the XBee is not connected.</li>
	 * <li>If there is any other error sending the data.</li>
	 * </ul>
	 * 
	 * @see com.pelviza.xbee.packet.XBeePacket
	 * @see #sendXBeePacket(XBeePacket)
	 * @see #sendXBeePacket(XBeePacket, int)
	 * @see #sendXBeePacket(XBeePacket, XBeePacketReceiveListener)
	 */
	public void sendXBeePacketAsync(XBeePacket packet) throws InvalidModeException, XBeeException {
		sendXBeePacket(packet, (XBeePacketReceiveListener)null);
	}
	
	/**
	 * Enters the XBee module in command mode (the connection must be in AT mode).
	 * 
	 * <p>To leave command mode use method {@link #exitATCommandMode()}.</p>
	 *  
	 * @throws InvalidModeException If the connection is not in AT mode.
	 * @throws XBeeException <ul>
	 * <li>If there is a timeout reading the response.</li>
	 * <li>If the XBee is not connected.</li>
	 * <li>If there is any other error sending the data.</li>
	 * </ul>
	 * 
	 * @see #exitATCommandMode()
	 */
	public void enterATCommandMode() throws XBeeException, InvalidModeException {
		// XTend devices may use command mode in any mode; other devices must be in AT mode.
		if (mode != XBeeMode.AT && xbeeProtocol != XBeeProtocol.XTEND && xbeeProtocol != XBeeProtocol.XTEND_DM)
			throw new InvalidModeException("Invalid mode. Command mode can only be accesses while in AT mode.");

		// The mode is switched to AT for the raw exchange and restored in finally, so the reader
		// parses the "OK" reply as text.
		XBeeMode oldXTendMode = mode;
		if (xbeeProtocol == XBeeProtocol.XTEND || xbeeProtocol == XBeeProtocol.XTEND_DM && hardwareVersion.getValue() == HardwareVersionEnum.XT09_XXX.getValue())
			setMode(XBeeMode.AT);

		try {
			// Send the command mode char 3 times. The first two are sent 
			// without waiting for a response.
			sendRawDataAsync(HexUtils.hexStringToByteArray(XBee.getCommandModeChar()));
			sendRawDataAsync(HexUtils.hexStringToByteArray(XBee.getCommandModeChar()));

			// Send last one and wait for the response.
			int timeout = XBee.getGuardTime() + 120;
			// FTDI D2XX ports get 500 ms more.
			if (getXBeeInterface() instanceof XBeeJavaFTD2XXSerialPort)
				timeout += 500;
			try {
				sendRawData(HexUtils.hexStringToByteArray(XBee.getCommandModeChar()), timeout);
			} catch (XBeeException e) {
				// A missed reply is not a failure if the module already answers "AT" with OK.
				if (isInATCommandMode())
					return;
				throw e;
			}
		} finally {
			if (xbeeProtocol == XBeeProtocol.XTEND || xbeeProtocol == XBeeProtocol.XTEND_DM && hardwareVersion.getValue() == HardwareVersionEnum.XT09_XXX.getValue())
				setMode(oldXTendMode);
		}
	}

	/**
	 * Returns whether the XBee module is in command mode (the connection must be 
	 * in AT mode).
	 * 
	 * <p>To enter in command mode use method {@link #enterATCommandMode()}.</p>
	 * 
	 * @return {@code true} if the XBee is in command mode, {@code false} otherwise.
	 * 
	 * @throws InvalidModeException If the connection is not in AT mode.
	 * 
	 * @see #enterATCommandMode()
	 * @see #exitATCommandMode()
	 */
	public boolean isInATCommandMode() throws InvalidModeException {
		if (mode != XBeeMode.AT && xbeeProtocol != XBeeProtocol.XTEND && xbeeProtocol != XBeeProtocol.XTEND_DM)
			throw new InvalidModeException("Invalid mode. Command mode can only be checked while in AT mode.");

		XBeeMode oldXTendMode = mode;
		if (xbeeProtocol == XBeeProtocol.XTEND || xbeeProtocol == XBeeProtocol.XTEND_DM && hardwareVersion.getValue() == HardwareVersionEnum.XT09_XXX.getValue())
			setMode(XBeeMode.AT);

		byte[] responseAT = null;
		try {
			// The 100 ms timeout keeps the check short when the module is not in command mode.
			responseAT = sendRawData(CHECK_AT_COMMAND_MODE.getBytes(), 100); // We use a very short timeout!
		} catch (XBeeException e) {
			return false;
		} finally {
			if (xbeeProtocol == XBeeProtocol.XTEND || xbeeProtocol == XBeeProtocol.XTEND_DM && hardwareVersion.getValue() == HardwareVersionEnum.XT09_XXX.getValue())
				setMode(oldXTendMode);
		}

		// Any reply containing "OK" counts as being in command mode.
		if (responseAT == null || responseAT.length == 0 ||
				!isATResponseOK(new String(responseAT)))
			return false;

		return true;
	}
	
	/**
	 * Makes the XBee module to leave AT command mode (the connection must be 
	 * in AT mode).
	 * 
	 * <p>To enter in command mode use method {@link #enterATCommandMode()}.</p>
	 * 
	 * @throws InvalidModeException If the connection is not in AT mode.
	 * @throws XBeeException <ul>
	 * <li>If the XBee is not connected.</li>
	 * <li>If there is any other error sending the data.</li>
	 * </ul>
	 * 
	 * @see #enterATCommandMode()
	 */
	public void exitATCommandMode() throws XBeeException, InvalidModeException {
		if (mode != XBeeMode.AT && xbeeProtocol != XBeeProtocol.XTEND && xbeeProtocol != XBeeProtocol.XTEND_DM)
			throw new InvalidModeException("Invalid mode. Command mode can only be checked while in AT mode.");

		XBeeMode oldXTendMode = mode;
		if (xbeeProtocol == XBeeProtocol.XTEND || xbeeProtocol == XBeeProtocol.XTEND_DM && hardwareVersion.getValue() == HardwareVersionEnum.XT09_XXX.getValue())
			setMode(XBeeMode.AT);

		try { 
			// After ATCN, waiting the guard time lets the module leave command mode before the
			// next data.
			sendRawData(EXIT_AT_COMMAND_MODE.getBytes(), 300);

			try {
				Thread.sleep(XBee.getGuardTime());
			} catch (InterruptedException e) {}
		} finally {
			if (xbeeProtocol == XBeeProtocol.XTEND || xbeeProtocol == XBeeProtocol.XTEND_DM && hardwareVersion.getValue() == HardwareVersionEnum.XT09_XXX.getValue())
				setMode(oldXTendMode);
		}
	}
	
	/**
	 * Returns the XBee interface of this XBee device.
	 * 
	 * @return The XBee interface of this XBee device.
	 */
	public XBeeInterface getXBeeInterface() {
		return xbeeInterface;
	}
	
	/**
	 * Returns the XBee device protocol.
	 * 
	 * @return {@code XBeeProtocol} The XBee protocol value.
	 * 
	 * @see com.pelviza.xbee.models.XBeeProtocol
	 */
	public XBeeProtocol getXBeeProtocol() {
		return xbeeProtocol;
	}
	
	/**
	 * Sets the XBee device protocol. This method does not modify the real protocol 
	 * of the XBee device with the given one.
	 * 
	 * @param protocol {@code XBeeProtocol} The given XBee protocol.
	 * 
	 * @see com.pelviza.xbee.models.XBeeProtocol
	 */
	public void setXBeeProtocol(XBeeProtocol protocol) {
		xbeeProtocol = protocol;
	}
	
	/**
	 * Returns the {@code XBeeRegion} which is the region lock parameter 
	 * that restricts the module to operate in devices from a particular region.
	 * 
	 * @return {@code XBeeRegion} The region lock status.
	 * 
	 * @see com.pelviza.xbee.models.XBeeRegion
	 */
	public XBeeRegion getRegionLock() {
		return region;
	}
	
	/**
	 * Returns the firmware compatibility number read from the device.
	 * 
	 * @return The compatibility number, 0 if it could not be read.
	 */
	public int getCompatibilityNumber(){
		return compatibilityVersion;
	}
	
	/**
	 * Returns whether the current device supports network discovery or not.
	 *
	 * @return {@code true} if the current device supports network discovery, {@code false} 
	 *         otherwise.
	 * @see com.pelviza.xbee.models.XBeeProtocol
	 */
	public boolean supportsNodeDiscover() {
		if (getXBeeProtocol() == XBeeProtocol.DIGI_MESH || 
				getXBeeProtocol() == XBeeProtocol.ZIGBEE || 
				getXBeeProtocol() == XBeeProtocol.RAW_802_15_4 ||
				getXBeeProtocol() == XBeeProtocol.XTEND_DM ||
				getXBeeProtocol() == XBeeProtocol.DIGI_POINT ||
				getXBeeProtocol() == XBeeProtocol.ZNET ||
				getXBeeProtocol() == XBeeProtocol.XLR ||
				getXBeeProtocol() == XBeeProtocol.SX ||
				getXBeeProtocol() == XBeeProtocol.XLR_DM ||
				getXBeeProtocol() == XBeeProtocol.XLR_MODULE) 
			return true;
		return false;
	}
	
	/**
	 * Returns the list of discovered devices in the network, waiting 20000 ms 
	 * and reading the information of each discovered device.
	 * 
	 * <p>This method blocks until the discovery process ends.</p>
	 * 
	 * @throws XBeeException if there is any error during the discovery.
	 * @throws InvalidModeException if the connection is not in a valid mode.
	 * 
	 * @return The list of discovered devices in the network.
	 * 
	 * @see #nodeDiscover(NodeDiscovery.INodeDiscoveryListener)
	 * @see #nodeDiscover(NodeDiscovery.INodeDiscoveryListener, int)
	 */
	public ArrayList<XBeeDevice> nodeDiscover() throws XBeeException, InvalidModeException{	
		return nodeDiscover(20000);
	}
	
	/**
	 * Returns the list of discovered devices in the network, reading the 
	 * information of each discovered device. The discovery process will 
	 * finish when the given timeout expires.
	 * 
	 * <p>This method blocks until the discovery process ends.</p>
	 * 
	 * @param timeout The timeout defining how long to wait for the node discover 
	 * process (to discover nodes). 
	 * 
	 * @throws XBeeException if there is any error during the discovery.
	 * @throws InvalidModeException if the connection is not in a valid mode.
	 * 
	 * @return The list of discovered devices in the network.
	 * 
	 * @see #nodeDiscover(NodeDiscovery.INodeDiscoveryListener)
	 * @see #nodeDiscover(NodeDiscovery.INodeDiscoveryListener, int)
	 */
	public ArrayList<XBeeDevice> nodeDiscover(int timeout) throws XBeeException, InvalidModeException{	
		return nodeDiscover(timeout, true);
	}
	
	/**
	 * Returns the list of discovered devices in the network. The discovery 
	 * process will finish when the configured timeout expires.
	 * 
	 * <p>This method blocks until the discovery process ends.</p>
	 * 
	 * @param timeout The timeout defining how long to wait for the node discover 
	 * process (to discover nodes). 
	 * @param readDeviceInformation {@code true} to read the device information (HV, NI, etc.) 
	 *                              of each discovered device on the network, {@code false} 
	 * 					  			otherwise.
	 * 
	 * @throws XBeeException if there is any error during the discovery.
	 * @throws InvalidModeException if the connection is not in a valid mode.
	 * 
	 * @return The list of discovered devices in the network.
	 * 
	 * @see #supportsNodeDiscover()
	 * @see #readDeviceInfo()
	 * @see #nodeDiscover()
	 * @see #nodeDiscover(NodeDiscovery.INodeDiscoveryListener, int)
	 */
	public ArrayList<XBeeDevice> nodeDiscover(int timeout, boolean readDeviceInformation) throws XBeeException, InvalidModeException{	
		// The 2 passed here is a value defined by NodeDiscovery, not a timeout.
		NodeDiscovery nodeDiscovery = new NodeDiscovery(this, 2, readDeviceInformation, timeout);
		return nodeDiscovery.discoverDevices();
	}
	
	/**
	 * Starts the discovery process in the XBee network, waiting 20000 ms and 
	 * reading the information of each discovered device.
	 * 
	 * @param listener The {@code INodeDiscoveryListener} to receive discovery updates. 
	 * 
	 * @throws XBeeException if there is any error during the discovery.
	 * @throws InvalidModeException if the connection is not in a valid mode.
	 * 
	 * @see #supportsNodeDiscover()
	 * @see #nodeDiscover()
	 * @see #nodeDiscover(int)
	 * @see #nodeDiscover(int, boolean)
	 * @see #nodeDiscover(NodeDiscovery.INodeDiscoveryListener, int)
	 */
	public void nodeDiscover(NodeDiscovery.INodeDiscoveryListener listener) throws XBeeException, InvalidModeException {	
		nodeDiscover(listener, 20000);
	}
	
	/**
	 * Starts the discovery process in the XBee network, reading the information 
	 * of each discovered device.
	 * 
	 * @param listener The {@code INodeDiscoveryListener} to receive discovery updates. 
	 * @param timeout The timeout defining how long to wait for the node discover 
	 * process (to discover nodes). 
	 * 
	 * @throws XBeeException if there is any error during the discovery.
	 * @throws InvalidModeException if the connection is not in a valid mode.
	 * 
	 * @see #supportsNodeDiscover()
	 * @see #nodeDiscover()
	 * @see #nodeDiscover(int)
	 * @see #nodeDiscover(int, boolean)
	 * @see #nodeDiscover(NodeDiscovery.INodeDiscoveryListener, int, boolean)
	 */
	public void nodeDiscover(NodeDiscovery.INodeDiscoveryListener listener, int timeout) throws XBeeException, InvalidModeException {	
		nodeDiscover(listener, timeout, true);
	}
	
	/**
	 * Starts the discovery process in the XBee network. The discovery updates 
	 * are notified to the given listener.
	 * 
	 * @param listener The {@code INodeDiscoveryListener} to receive discovery updates. 
	 * @param timeout The timeout defining how long to wait for the node discover 
	 * process (to discover nodes). 
	 * @param readDeviceInformation {@code true} to read the device information (HV, NI, etc.) 
	 *                              of each discovered device on the network, {@code false} 
	 * 					  			otherwise.
	 * 
	 * @throws XBeeException if there is any error during the discovery.
	 * @throws InvalidModeException if the connection is not in a valid mode.
	 * 
	 * @see #supportsNodeDiscover()
	 * @see #readDeviceInfo()
	 * @see #nodeDiscover()
	 * @see #nodeDiscover(int)
	 * @see #nodeDiscover(int, boolean) 
	 * @see #nodeDiscover(NodeDiscovery.INodeDiscoveryListener, int)
	 */
	public void nodeDiscover(NodeDiscovery.INodeDiscoveryListener listener, int timeout, boolean readDeviceInformation) throws XBeeException, InvalidModeException {	
		NodeDiscovery nodediscovery = new NodeDiscovery(this, 2, readDeviceInformation, timeout);
		nodediscovery.discoverDevices(listener);
	}
	
	/**
	 * Reads the value of the given XBee parameter and returns it as a string.
	 * 
	 * <p>This method DOES NOT update the attribute value of the current device.</p>
	 * 
	 * <p>If the device is a local one in AT mode, command mode is entered and exited 
	 * to read the parameter.</p>
	 * 
	 * @param parameter The XBee parameter to read.
	 * 
	 * @return The read XBee parameter. {@code null} if it could not be read.
	 * @throws XBeeException if there is any error reading the parameter.
	 * @see #setParameter(String, String)
	 */
	public String readParameter(String parameter) throws XBeeException {
		return readParameter(parameter, true);
	}
	
	/**
	 * Reads the value of the given XBee parameter and returns it as a string.
	 * 
	 * <p>This method DOES NOT update the attribute value of the current device.</p>
	 * 
	 * @param parameter The XBee parameter to read.
	 * @param enterExitCommandMode {@code true} if you want to enter and exit the command mode,
	 *                             {@code false} otherwise.
	 * 
	 * @return The read XBee parameter. {@code null} if it could not be read.
	 * @throws XBeeException if there is any error reading the parameter.
	 * @see #setParameter(String, String, boolean)
	 */
	public String readParameter(String parameter, boolean enterExitCommandMode) throws XBeeException {
		// Open the interface if it is not already open.
		boolean connectionWasOpen = true;
		// A connection opened here is closed again in finally, so a call on a closed device leaves
		// it closed.
		if (!isConnected()) {
			connectionWasOpen = false;
			connect();
		}
		
		String response = null;

		try {
			// See if this is a local parameter or a remote parameter.
			if (isLocal)
				response = readLocalParameter(parameter, enterExitCommandMode);
			else
				response = readRemoteParameter(parameter);
		} catch (XBeeException e) {
			throw e;
		} catch (InvalidModeException e) {
			// InvalidModeException is wrapped so callers only handle XBeeException.
			throw new XBeeException(e);
		} finally {
			if (!connectionWasOpen)
				disconnect();
		}

		return response;
	}
	
	/**
	 * Reads the value of the given local parameter and returns it as a string.
	 * 
	 * @param parameter The local parameter to read.
	 * @param enterExitCommandMode {@code true} if you want to enter and exit the command mode,
	 *                             {@code false} otherwise.
	 * 
	 * @return The read parameter. {@code null} if it could not be read.
	 * 
	 * @throws XBeeException if there is any error sending the command.
	 */
	private String readLocalParameter(String parameter, boolean enterExitCommandMode) throws XBeeException {
		String response = null;

		ATCommandResponse atResponse = sendATCommand(new ATCommand(parameter), enterExitCommandMode);
		if (atResponse != null)
			if (atResponse.getResponseStatus() == ATCommandStatus.OK)
				response = atResponse.getResponseString();
		return response;
	}
	
	/**
	 * Reads the value of the given remote parameter and returns it as a string.
	 * 
	 * @param parameter The parameter to read.
	 * @param destinationAddress The 64-bit address of the remote XBee device.
	 * 
	 * @return The read parameter.
	 * 
	 * @throws XBeeException if the protocol does not support remote AT commands 
	 * 		    or the command fails.
	 * @throws InvalidModeException if the local device is in AT mode.
	 */
	public String readRemoteParameter(String parameter, XBee64BitAddress destinationAddress) throws XBeeException, InvalidModeException {
		ATCommandResponse atResponse = null;
		try {
			// Local devices dispatch on their own protocol, remote ones on their local device's.
			// In both cases the cast to the matching subclass sends the command.
			if (isLocal) {
				// The connection mode for the local device must be API.
				if (mode == XBeeMode.AT)
					throw new InvalidModeException("Cannot read remote parameters from a local AT device");

				// See what protocol we have to know how to send it.
				switch (getXBeeProtocol()) {

				case ZIGBEE:
					atResponse = ((ZigBeeDevice)this).sendRemoteATCommand(
							destinationAddress, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case RAW_802_15_4:
					atResponse = ((Raw802Device)this).sendRemoteATCommand(
							destinationAddress, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case XBEE_WIFI:
					atResponse = ((WiFiDevice)this).sendRemoteATCommand(
							new IP32BitAddress(destinationAddress), 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case DIGI_MESH:
					atResponse = ((DigiMeshDevice)this).sendRemoteATCommand(
							destinationAddress, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case XTEND_DM:
					atResponse = ((XTendDigiMeshDevice)this).sendRemoteATCommand(
							destinationAddress, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case SMART_ENERGY:
					throw new XBeeException(9, 
							"Smart Energy devices do not support remote AT commands.");
				case DIGI_POINT:
					atResponse = ((DigiPointDevice)this).sendRemoteATCommand(
							destinationAddress, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case ZNET:
					atResponse = ((ZNetDevice)this).sendRemoteATCommand(
							destinationAddress, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case XLR:
				case XLR_DM: 
					atResponse = ((XlrDevice)this).sendRemoteATCommand(
							destinationAddress, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case SX:
					atResponse = ((SXDevice)this).sendRemoteATCommand(
							destinationAddress, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case XLR_MODULE:
					atResponse = ((XlrModuleDevice)this).sendRemoteATCommand(
							destinationAddress, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case THREAD:
					throw new XBeeException(9, 
							"Thread devices do not support remote AT commands with 64-bit address.");
				case CELLULAR:
				case GENERIC:
				default:
					throw new XBeeException(9,
							"Generic XBee Devices cannot read remote AT parameters. Use Specific protocol devices instead.");
				}
			} else {
				// The connection mode for the local device must be API.
				if (getLocalDeviceMode() == XBeeMode.AT)
					throw new InvalidModeException("Cannot read remote parameters from a local AT device");

				switch (((XBeeDevice)xbeeInterface).getXBeeProtocol()) {
				case ZIGBEE:
					atResponse = ((ZigBeeDevice)xbeeInterface).sendRemoteATCommand(
							destinationAddress, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case RAW_802_15_4:
					atResponse = ((Raw802Device)xbeeInterface).sendRemoteATCommand(
							destinationAddress, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case XBEE_WIFI:
					atResponse = ((WiFiDevice)xbeeInterface).sendRemoteATCommand(
							new IP32BitAddress(destinationAddress), 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case DIGI_MESH:
					atResponse = ((DigiMeshDevice)xbeeInterface).sendRemoteATCommand(
							destinationAddress, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case XTEND_DM:
					atResponse = ((XTendDigiMeshDevice)xbeeInterface).sendRemoteATCommand(
							destinationAddress, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case SMART_ENERGY:
					throw new XBeeException(9,
							"Smart Energy devices do not support remote AT commands.");
				case DIGI_POINT:
					atResponse = ((DigiPointDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case ZNET:
					atResponse = ((ZNetDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case XLR:
				case XLR_DM: 
					atResponse = ((XlrDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case SX:
					atResponse = ((SXDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case XLR_MODULE:
					atResponse = ((XlrModuleDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case THREAD:
					throw new XBeeException(9,
							"Thread devices do not support remote AT commands with 64-bit address.");
				case CELLULAR:
				case GENERIC:
				default:
					throw new XBeeException(9, 
							"Generic XBee Devices cannot set remote AT parameters. Use Specific protocol devices instead.");
				}
			}
		} catch (ClassCastException e) {
			// The device class does not match its protocol.
			throw new XBeeException(9, 
					"Generic XBee Devices cannot set remote AT parameters. Use Specific protocol devices instead.");
		}

		// Check the AT command response status.
		if (atResponse != null) {
			if (atResponse.getResponseStatus() == ATCommandStatus.OK) {
				return atResponse.getResponseString();
			} else if (atResponse.getResponseStatus() == ATCommandStatus.INVALID_COMMAND)
				throw new XBeeException(9,
						new StringBuilder()
						.append("Error reading ")
						.append(parameter)
						.append(" parameter: ")
						.append(atResponse.getResponseStatus().getDescription())
						.toString());
		}
		throw new XBeeException(99,
				new StringBuilder()
				.append("Error reading ")
				.append(parameter)
				.append(" parameter: ")
				.append(atResponse.getResponseStatus().getDescription())
				.toString());
	}
	
	/**
	 * Reads the value of the given remote parameter and returns it as a string.
	 * 
	 * @param parameter The parameter to read.
	 * @param destinationIPAddress The IP Address of the remote Wi-Fi XBee device.
	 * 
	 * @return The read parameter.
	 * 
	 * @throws XBeeException if the device is not a Wi-Fi one or the command fails.
	 * @throws InvalidModeException if the local device is in AT mode.
	 */
	public String readRemoteParameter(String parameter, IP32BitAddress destinationIPAddress) throws XBeeException, InvalidModeException {
		ATCommandResponse atResponse = null;
		try {
			if (isLocal) {
				// The connection mode for the local device must be API.
				if (mode == XBeeMode.AT)
					throw new InvalidModeException("Cannot read remote parameters from a local AT device");

				// See what protocol we have to know how to send it.
				switch (getXBeeProtocol()) {
				case XBEE_WIFI:
					atResponse = ((WiFiDevice)this).sendRemoteATCommand(
							destinationIPAddress, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case GENERIC:
				default:
					throw new XBeeException(9, 
							"Only WiFi devices support this command with IP Address.");
				}
			} else {
				// The connection mode for the local device must be API.
				if (getLocalDeviceMode() == XBeeMode.AT)
					throw new InvalidModeException("Cannot read remote parameters from a local AT device");

				switch (getXBeeProtocol()) {
				case XBEE_WIFI:
					atResponse = ((WiFiDevice)xbeeInterface).sendRemoteATCommand(
							destinationIPAddress, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				case GENERIC:
				default:
					throw new XBeeException(9, 
							"Only WiFi devices support this command with IP Address.");
				}
			}
		} catch (ClassCastException e) {
			// The device class does not match its protocol.
			throw new XBeeException(9, 
					"Only WiFi devices support this command with IP Address.");
		}

		// Check the AT command response status.
		if (atResponse != null) {
			if (atResponse.getResponseStatus() == ATCommandStatus.OK)
				return atResponse.getResponseString();
			else if (atResponse.getResponseStatus() == ATCommandStatus.INVALID_COMMAND)
				throw new XBeeException(9,
						new StringBuilder()
						.append("Error reading ")
						.append(parameter)
						.append(" parameter: ")
						.append(atResponse.getResponseStatus().getDescription())
						.toString());
		}
		throw new XBeeException(99,
				new StringBuilder()
				.append("Error reading ")
				.append(parameter)
				.append(" parameter: ")
				.append(atResponse.getResponseStatus().getDescription())
				.toString());
	}
	
	/**
	 * Reads the value of the given remote parameter and returns it as a string.
	 * 
	 * @param parameter The parameter to read.
	 * @param destinationIPv6Addr The 128-bit address of the remote XBee device.
	 * 
	 * @return The read parameter.
	 * 
	 * @throws XBeeException if the device is not a Thread one or the command fails.
	 * @throws InvalidModeException if the local device is in AT mode.
	 */
	public String readRemoteParameter(String parameter, Inet6Address destinationIPv6Addr) throws XBeeException, InvalidModeException {
		ATCommandResponse atResponse = null;
		try {
			if (isLocal) {
				// The connection mode for the local device must be API.
				if (mode == XBeeMode.AT)
					throw new InvalidModeException("Cannot read remote parameters from a local AT device");

				// See what protocol we have to know how to send it.
				switch (getXBeeProtocol()) {
				case THREAD:
					atResponse = ((ThreadDevice)this).sendRemoteATCommand(
							destinationIPv6Addr, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				default: 
					throw new XBeeException(9, 
							"Only Thread devices support this command with IPv6 Address.");
				}
			} else {
				// The connection mode for the local device must be API.
				if (getLocalDeviceMode() == XBeeMode.AT)
					throw new InvalidModeException("Cannot read remote parameters from a local AT device");

				switch (getXBeeProtocol()) {
				case THREAD:
					atResponse = ((ThreadDevice)xbeeInterface).sendRemoteATCommand(
							destinationIPv6Addr, 
							new ATCommand(parameter), 
							Math.max(timeout, DEFAULT_REMOTE_TIMEOUT));
					break;
				default:
					throw new XBeeException(9, 
							"Only Thread devices support this command with IPv6 Address.");
				}
			}
		} catch (ClassCastException e) {
			throw new XBeeException(9, 
					"Only Thread devices support this command with IPv6 Address.");
		}

		// Check the AT command response status.
		if (atResponse != null) {
			if (atResponse.getResponseStatus() == ATCommandStatus.OK)
				return atResponse.getResponseString();
			else if (atResponse.getResponseStatus() == ATCommandStatus.INVALID_COMMAND)
				throw new XBeeException(9,
						new StringBuilder()
						.append("Error reading ")
						.append(parameter)
						.append(" parameter: ")
						.append(atResponse.getResponseStatus().getDescription())
						.toString());
		}
		throw new XBeeException(99,
				new StringBuilder()
				.append("Error reading ")
				.append(parameter)
				.append(" parameter: ")
				.append(atResponse.getResponseStatus().getDescription())
				.toString());
	}
	
	/**
	 * Reads the value of the given remote parameter and returns it as a string.
	 * Thread devices are read using the IPv6 address, the rest using the 
	 * 64-bit address.
	 * 
	 * @param parameter The parameter to read.
	 * 
	 * @return The read parameter.
	 * 
	 * @throws XBeeException if the command fails.
	 * @throws InvalidModeException if the local device is in AT mode.
	 */
	private String readRemoteParameter(String parameter) throws XBeeException, InvalidModeException {
		switch (getXBeeProtocol()) {
		case THREAD:
			// Thread devices are addressed by IPv6; all others by their 64-bit address.
			return readRemoteParameter(parameter, ipv6Address);
		default:
			return readRemoteParameter(parameter, address64);
		}
	}
	
	/**
	 * Sets the given value in a parameter defined by a {@code String}.
	 * The value of the modified parameter is not read back to check if it has been
	 * changed successfully.
	 * 
	 * <p>This method does not update the attribute value of the current device.</p>
	 * 
	 * @param parameter The XBee parameter to set.
	 * @param value The parameter value to set, as an hexadecimal string in API 
	 *              modes.
	 * 
	 * @return The status of the AT Command response. 
	 *         
	 * @throws XBeeException if there is any error setting the parameter.
	 * 
	 * @see #setParameter(String, String, boolean)
	 * @see #setQueueParameter(String, String)
	 * @see #setQueueParameter(String, String, boolean)
	 */
	public ATCommandStatus setParameter(String parameter, String value) throws XBeeException {
		return setParameter(parameter, value, true, false);
	}
	
	/**
	 * Performs a queued set of the given value in a parameter defined by a {@code String}.
	 * The parameter is not set until the changes are applied with {@link #applyChanges()}. 
	 * The value of the modified parameter is not read back to check if it has been
	 * changed successfully.
	 * 
	 * <p>This method does not update the attribute value of the current device.</p>
	 * 
	 * @param parameter The XBee parameter to set.
	 * @param value The parameter value to set.
	 * 
	 * @return The status of the AT Command response. 
	 *         
	 * @throws XBeeException if there is any error setting the parameter.
	 * 
	 * @see #setParameter(String, String)
	 * @see #setParameter(String, String, boolean)
	 * @see #setQueueParameter(String, String, boolean)
	 */
	public ATCommandStatus setQueueParameter(String parameter, String value) throws XBeeException {
		return setParameter(parameter, value, true, true);
	}
	
	/**
	 * Sets the given value in a parameter defined by a {@code String}.
	 * The value of the modified parameter is not read back to check if it has been
	 * changed successfully.
	 * 
	 * <p>This method does not update the attribute value of the current device.</p>
	 * 
	 * @param parameter The XBee parameter to set.
	 * @param value The parameter value to set.
	 * @param enterExitCommandMode {@code true} if you want to enter and exit the command mode,
	 *                             {@code false} otherwise.
	 * 
	 * @return The status of the AT Command response. 
	 *         
	 * @throws XBeeException if there is any error setting the parameter.
	 * 
	 * @see #setParameter(String, String)
	 * @see #setQueueParameter(String, String)
	 * @see #setQueueParameter(String, String, boolean)
	 */
	public ATCommandStatus setParameter(String parameter, String value, boolean enterExitCommandMode) throws XBeeException {
		return setParameter(parameter, value, enterExitCommandMode, false);
	}
	
	/**
	 * Performs a queued set of the given value in a parameter defined by a {@code String}.
	 * The parameter is not set until the changes are applied with {@link #applyChanges()}. 
	 * The value of the modified parameter is not read back to check if it has been
	 * changed successfully.
	 * 
	 * <p>This method does not update the attribute value of the current device.</p>
	 * 
	 * @param parameter The XBee parameter to set.
	 * @param value The parameter value to set.
	 * @param enterExitCommandMode {@code true} if you want to enter and exit the command mode,
	 *                             {@code false} otherwise.
	 * 
	 * @return The status of the AT Command response. 
	 *         
	 * @throws XBeeException if there is any error setting the parameter.
	 * 
	 * @see #setParameter(String, String)
	 * @see #setParameter(String, String, boolean)
	 * @see #setQueueParameter(String, String)
	 */
	public ATCommandStatus setQueueParameter(String parameter, String value, boolean enterExitCommandMode) throws XBeeException {
		return setParameter(parameter, value, enterExitCommandMode, true);
	}
	
	/**
	 * Sets the given value in a parameter defined by a {@code String}.
	 * The value of the modified parameter is not read back to check if it has been
	 * changed successfully.
	 * 
	 * <p>In AT mode (and for XTend devices) the value is sent as is, otherwise 
	 * it is converted from an hexadecimal string.</p>
	 * 
	 * @param parameter The XBee parameter to set.
	 * @param value The parameter value to set.
	 * @param enterExitCommandMode {@code true} if you want to enter and exit the command mode,
	 *                             {@code false} otherwise.
	 * @param queue {@code true} to perform a queued set of the parameter, {@code false} to set it immediately.
	 * 
	 * @return The status of the AT Command response. 
	 *         
	 * @throws XBeeException if there is any error setting the parameter.
	 * 
	 * @see #setParameter(String, String)
	 * @see #setParameter(String, String, boolean)
	 * @see #setQueueParameter(String, String)
	 * @see #setQueueParameter(String, String, boolean)
	 */
	private ATCommandStatus setParameter(String parameter, String value, boolean enterExitCommandMode, boolean queue) throws XBeeException {
		// Open the interface if it is not already open.
		boolean connectionWasOpen = true;
		if (!isConnected()) {
			connectionWasOpen = false;
			connect();
		}
		
		try {
			ATCommand command = new ATCommand(parameter);
			if (value != null) {
				// In AT mode and for XTend, the value text is sent as typed; otherwise it is
				// parsed from hex into raw bytes, e.g. "1A" becomes {0x1A}.
				if (getCommunicationMode() == XBeeMode.AT || xbeeProtocol == XBeeProtocol.XTEND || 
						xbeeProtocol == XBeeProtocol.XTEND_DM && hardwareVersion.getValue() == HardwareVersionEnum.XT09_XXX.getValue()) 
					command.setParameter(value);
				else
					command.setParameter(HexUtils.hexStringToByteArray(value));
			}
			
			if (isLocal)
				return setLocalParameter(command, enterExitCommandMode, queue);
			else
				return setRemoteParameter(command, queue);
		} catch (XBeeException e) {
			throw e;
		} catch (InvalidModeException e) {
			// InvalidModeException is turned into error 99 here.
			throw new XBeeException(99, e.getMessage());
		} finally {
			if (!connectionWasOpen)
				disconnect();
		}
	}
	
	/**
	 * Sets the value of the given local parameter.
	 * 
	 * @param command The AT command to execute.
	 * @param enterExitCommandMode {@code true} if you want to enter and exit the command mode,
	 *                             {@code false} otherwise.
	 * @param queue {@code true} to perform a queued set of the parameter, {@code false} to set it immediately.
	 * 
	 * @return The status of the AT command response, {@code ATCommandStatus.ERROR} 
	 *         if there is no response.
	 * 
	 * @throws XBeeException if there is any error sending the command.
	 */
	private ATCommandStatus setLocalParameter(ATCommand command, boolean enterExitCommandMode, boolean queue) throws XBeeException {
		ATCommandResponse response = null;
		if (queue)
			response = sendQueueATCommand(command, enterExitCommandMode);
		else
			response = sendATCommand(command, enterExitCommandMode);
		if (response != null)
			return response.getResponseStatus();
		else
			return ATCommandStatus.ERROR;
	}
	
	/**
	 * Sets the given remote parameter using a remote AT command.
	 * 
	 * <p>For queued sets, the apply changes bit of the remote AT command 
	 * options is cleared while sending the command.</p>
	 * 
	 * @param command The AT command to be sent.
	 * @param destinationAddress The 64-bit address of the destination XBee.
	 * @param queue {@code true} to perform a queued set of the parameter, {@code false} to set it immediately.
	 * 
	 * @return The status of the AT command response, {@code ATCommandStatus.ERROR} 
	 *         if there is no response.
	 * 
	 * @throws XBeeException if there is any error sending the command.
	 * @throws InvalidModeException if the connection mode is not valid.
	 * 
	 * @see #setRemoteParameter(ATCommand, XBee64BitAddress)
	 */
	public ATCommandStatus setRemoteParameter(ATCommand command, XBee64BitAddress destinationAddress, boolean queue) throws XBeeException, InvalidModeException {
		int remoteATCommandOptions = 0;
		
		if (queue) {
			// Get the current remote AT command options.
			if (isLocal) {
				remoteATCommandOptions = getRemoteATCommandOptions();
				// Remove apply bit first, in case it is present.
				setRemoteATCommandOptions(remoteATCommandOptions & 0xFD);
			} else {
				// Remote devices keep their options on the local device, so that device's options
				// are the ones changed.
				remoteATCommandOptions = ((XBeeDevice)xbeeInterface).getRemoteATCommandOptions();
				// Remove apply bit first, in case it is present.
				((XBeeDevice)xbeeInterface).setRemoteATCommandOptions(remoteATCommandOptions & 0xFD);
			}
		}
		
		ATCommandResponse response = null;
		try {
			response = sendRemoteATCommand(command, destinationAddress);
		} finally {
			// Restored after the send, also a failed one, so later remote commands apply changes
			// again.
			if (queue) {
				if (isLocal)
					setRemoteATCommandOptions(remoteATCommandOptions);
				else
					((XBeeDevice)xbeeInterface).setRemoteATCommandOptions(remoteATCommandOptions);
			}
		}
		
		if (response != null)
			return response.getResponseStatus();
		else
			return ATCommandStatus.ERROR;
	}

	/**
	 * Sets the given remote parameter using a remote AT command.
	 * 
	 * <p>For queued sets, the apply changes bit of the remote AT command 
	 * options is cleared while sending the command.</p>
	 * 
	 * @param command The AT command to be sent.
	 * @param destinationIPv6Address The 128-bit address of the destination Thread XBee.
	 * @param queue {@code true} to perform a queued set of the parameter, {@code false} to set it immediately.
	 * 
	 * @return The status of the AT command response, {@code ATCommandStatus.ERROR} 
	 *         if there is no response.
	 * 
	 * @throws XBeeException if there is any error sending the command.
	 * @throws InvalidModeException if the local device is in AT mode.
	 * 
	 * @see #setRemoteParameter(ATCommand, Inet6Address)
	 */
	public ATCommandStatus setRemoteParameter(ATCommand command, Inet6Address destinationIPv6Address, boolean queue) throws XBeeException, InvalidModeException {
		int remoteATCommandOptions = 0;
		
		if (queue) {
			// Get the current remote AT command options.
			if (isLocal) {
				remoteATCommandOptions = getRemoteATCommandOptions();
				// Remove apply bit first, in case it is present.
				setRemoteATCommandOptions(remoteATCommandOptions & 0xFD);
			} else {
				remoteATCommandOptions = ((XBeeDevice)xbeeInterface).getRemoteATCommandOptions();
				// Remove apply bit first, in case it is present.
				((XBeeDevice)xbeeInterface).setRemoteATCommandOptions(remoteATCommandOptions & 0xFD);
			}
		}
		
		ATCommandResponse response = null;
		try {
			response = sendRemoteATCommand(command, destinationIPv6Address);
		} finally {
			if (queue) {
				if (isLocal)
					setRemoteATCommandOptions(remoteATCommandOptions);
				else
					((XBeeDevice)xbeeInterface).setRemoteATCommandOptions(remoteATCommandOptions);
			}
		}
		
		if (response != null)
			return response.getResponseStatus();
		else
			return ATCommandStatus.ERROR;
	}
	
	/**
	 * Sets the given remote parameter using a remote AT command.
	 * 
	 * @param command The AT command to be sent.
	 * @param destinationAddress The 64-bit address of the destination XBee.
	 * 
	 * @return The status of the AT command response.
	 * 
	 * @throws XBeeException if there is any error sending the command.
	 * @throws InvalidModeException if the connection mode is not valid.
	 */
	public ATCommandStatus setRemoteParameter(ATCommand command, XBee64BitAddress destinationAddress) throws XBeeException, InvalidModeException {
		return setRemoteParameter(command, destinationAddress, false);
	}
	
	/**
	 * Sets the given remote parameter using a remote AT command.
	 * 
	 * @param command The AT command to be sent.
	 * @param destinationIPv6Address The 128-bit address of the destination Thread XBee.
	 * 
	 * @return The status of the AT command response.
	 * 
	 * @throws XBeeException if there is any error sending the command.
	 * @throws InvalidModeException if the local device is in AT mode.
	 */
	public ATCommandStatus setRemoteParameter(ATCommand command, Inet6Address destinationIPv6Address) throws XBeeException, InvalidModeException {
		return setRemoteParameter(command, destinationIPv6Address, false);
	}
	
	/**
	 * Sets the given parameter of this remote device, using its IPv6 address 
	 * for Thread devices and its 64-bit address otherwise.
	 * 
	 * @param command The AT command to be sent.
	 * @param queue {@code true} to perform a queued set of the parameter, {@code false} to set it immediately.
	 * 
	 * @return The status of the AT command response.
	 * 
	 * @throws XBeeException if there is any error sending the command.
	 * @throws InvalidModeException if the connection mode is not valid.
	 */
	private ATCommandStatus setRemoteParameter(ATCommand command, boolean queue) throws XBeeException, InvalidModeException {
		switch (xbeeProtocol) {
		case THREAD:
			return setRemoteParameter(command, ipv6Address, queue);
		default:
			return setRemoteParameter(command, address64, queue);
		}
	}
	
	/**
	 * Sends an AT command synchronously, entering and exiting command mode 
	 * if the connection is in AT mode.
	 * 
	 * @param command The AT command to be sent.
	 * 
	 * @return An instance of the class containing the AT command response.
	 * 
	 * @throws XBeeException if there is any error sending the command.
	 * 
	 * @see #sendATCommand(ATCommand, int)
	 * @see #sendATCommand(ATCommand, boolean)
	 * @see #sendQueueATCommand(ATCommand)
	 * @see #sendATCommands(ArrayList)
	 * @see #sendATCommandAsync(ATCommand)
	 */
	public ATCommandResponse sendATCommand(ATCommand command) throws XBeeException {
		return sendATCommand(command, timeout, true, false);
	}
	
	/**
	 * Sends an AT command synchronously, entering and exiting command mode 
	 * if the connection is in AT mode.
	 * 
	 * @param command The AT command to be sent.
	 * @param timeout The time to wait for the response (in milliseconds).
	 * 
	 * @return An instance of the class containing the AT command response.
	 * 
	 * @throws XBeeException if there is any error sending the command.
	 * 
	 * @see #sendATCommand(ATCommand)
	 * @see #sendATCommand(ATCommand, boolean)
	 * @see #sendQueueATCommand(ATCommand, int)
	 */
	public ATCommandResponse sendATCommand(ATCommand command, int timeout) throws XBeeException {
		return sendATCommand(command, timeout, true, false);
	}
	
	/**
	 * Sends an AT command synchronously.
	 * 
	 * @param command The AT command to be sent.
	 * @param enterExitCommandMode {@code true} if you want to enter and exit the command mode
	 *                             when the connection is in AT mode, {@code false} otherwise.
	 * 
	 * @return An instance of the class containing the AT command response.
	 * 
	 * @throws XBeeException if there is any error sending the command.
	 * 
	 * @see #sendATCommand(ATCommand)
	 * @see #sendATCommand(ATCommand, int)
	 * @see #sendQueueATCommand(ATCommand, boolean)
	 */
	public ATCommandResponse sendATCommand(ATCommand command, boolean enterExitCommandMode) throws XBeeException {
		return sendATCommand(command, timeout, enterExitCommandMode, false);
	}
	
	/**
	 * Sends a queued local AT command synchronously. 
	 * The command changes are not applied until {@link #applyChanges()} is called.
	 * 
	 * @param command The AT command to be sent.
	 * 
	 * @return An instance of the class containing the AT command response.
	 * 
	 * @throws XBeeException if there is any error sending the command.
	 * 
	 * @see #sendQueueATCommand(ATCommand, int)
	 * @see #sendQueueATCommand(ATCommand, boolean)
	 * @see #sendATCommand(ATCommand)
	 * @see #sendQueueATCommandAsync(ATCommand)
	 * @see #sendQueueATCommands(ArrayList)
	 */
	public ATCommandResponse sendQueueATCommand(ATCommand command) throws XBeeException {
		return sendATCommand(command, timeout, true, true);
	}
	
	/**
	 * Sends a queued local AT command synchronously. 
	 * The command changes are not applied until {@link #applyChanges()} is called.
	 * 
	 * @param command The AT command to be sent.
	 * @param timeout The time to wait for the response (in milliseconds).
	 * 
	 * @return An instance of the class containing the AT command response.
	 * 
	 * @throws XBeeException if there is any error sending the command.
	 * 
	 * @see #sendQueueATCommand(ATCommand)
	 * @see #sendQueueATCommand(ATCommand, boolean)
	 * @see #sendATCommand(ATCommand, int)
	 */
	public ATCommandResponse sendQueueATCommand(ATCommand command, int timeout) throws XBeeException {
		return sendATCommand(command, timeout, true, true);
	}
	
	/**
	 * Sends a queued local AT command synchronously. 
	 * The command changes are not applied until {@link #applyChanges()} is called.
	 * 
	 * @param command The AT command to be sent.
	 * @param enterExitCommandMode {@code true} if you want to enter and exit the command mode,
	 *                             {@code false} otherwise.
	 * 
	 * @return An instance of the class containing the AT command response.
	 * 
	 * @throws XBeeException if there is any error sending the command.
	 * 
	 * @see #sendQueueATCommand(ATCommand)
	 * @see #sendQueueATCommand(ATCommand, int)
	 * @see #sendATCommand(ATCommand, boolean)
	 */
	public ATCommandResponse sendQueueATCommand(ATCommand command, boolean enterExitCommandMode) throws XBeeException {
		return sendATCommand(command, timeout, enterExitCommandMode, true);
	}
	
	/**
	 * Sends a queued local AT command asynchronously. The response is discarded.
	 * The command changes are not applied until {@link #applyChanges()} is called.
	 * 
	 * @param command The AT command to be sent.
	 * 
	 * @throws XBeeException if there is any error sending the command.
	 * 
	 * @see #sendQueueATCommandAsync(ATCommand, boolean)
	 * @see #sendQueueATCommand(ATCommand)
	 * @see #sendATCommandAsync(ATCommand)
	 */
	public void sendQueueATCommandAsync(ATCommand command) throws XBeeException {
		sendATCommandAsync(command, true, true);
	}
	
	/**
	 * Sends a queued local AT command asynchronously. The response is discarded.
	 * The command changes are not applied until {@link #applyChanges()} is called.
	 * 
	 * @param command The AT command to be sent.
	 * @param enterExitCommandMode {@code true} if you want to enter and exit the command mode,
	 *                             {@code false} otherwise.
	 * 
	 * @throws XBeeException if there is any error sending the command.
	 * 
	 * @see #sendQueueATCommandAsync(ATCommand)
	 * @see #sendQueueATCommand(ATCommand, boolean)
	 * @see #sendATCommandAsync(ATCommand, boolean)
	 */
	public void sendQueueATCommandAsync(ATCommand command, boolean enterExitCommandMode) throws XBeeException {
		sendATCommandAsync(command, enterExitCommandMode, true);
	}
	
	/**
	 * Sends a list of queued local AT commands synchronously and returns 
	 * their responses. The command changes are not applied until 
	 * {@link #applyChanges()} is called.
	 * 
	 * @param commands The list of AT commands.
	 * 
	 * @return The list of responses in the same order as the original commands list.
	 * 
	 * @throws XBeeException <ul>
	 *             <li>If the device is remote.</li>
	 *             <li>If there is any error sending a command.</li>
	 *             </ul>
	 * 
	 * @see #sendATCommands(ArrayList)
	 * @see #sendATCommands(ArrayList, boolean)
	 * @see #sendQueueATCommand(ATCommand)
	 */
	public ArrayList<ATCommandResponse> sendQueueATCommands(ArrayList<ATCommand> commands) throws XBeeException {
		return sendATCommands(commands, true, true);
	}
	
	/**
	 * Sends an AT command asynchronously. The response is discarded.
	 * 
	 * @param command The AT command to be sent.
	 * 
	 * @throws XBeeException if there is any error sending the command.
	 * 
	 * @see #sendATCommandAsync(ATCommand, boolean)
	 * @see #sendATCommand(ATCommand)
	 * @see #sendQueueATCommandAsync(ATCommand)
	 */
	public void sendATCommandAsync(ATCommand command) throws XBeeException {
		sendATCommandAsync(command, true, false);
	}
	
	/**
	 * Sends an AT command asynchronously. The response is discarded.
	 * 
	 * @param command The AT command to be sent.
	 * @param enterExitCommandMode {@code true} if you want to enter and exit the command mode,
	 *                                         {@code false} otherwise.
	 * 
	 * @throws XBeeException if there is any error sending the command.
	 * 
	 * @see #sendATCommandAsync(ATCommand)
	 * @see #sendATCommand(ATCommand, boolean)
	 * @see #sendQueueATCommandAsync(ATCommand, boolean)
	 */
	public void sendATCommandAsync(ATCommand command, boolean enterExitCommandMode) throws XBeeException {
		sendATCommandAsync(command, enterExitCommandMode, false);
	}
	
	/**
	 * Sends an AT command asynchronously. The response is discarded.
	 * 
	 * @param command The AT command to be sent.
	 * @param enterExitCommandMode {@code true} if you want to enter and exit the command mode,
	 *                             {@code false} otherwise.
	 * @param queue {@code true} to perform a queued set of the parameter, {@code false} to set it immediately.
	 * 
	 * @throws XBeeException if there is any error sending the command.
	 * 
	 * @see #sendATCommandAsync(ATCommand)
	 * @see #sendQueueATCommandAsync(ATCommand)
	 */
	private void sendATCommandAsync(ATCommand command, boolean enterExitCommandMode, boolean queue) throws XBeeException {
		// Errors from a mismatched mode are ignored for fire-and-forget sends.
		try {
			sendATCommandWithListener(command, null, enterExitCommandMode, queue);
		} catch (InvalidModeException e) {
		}
	}
	
	/**
	 * Sends an AT command synchronously.
	 * 
	 * <p>In AT mode the command is sent as raw data, optionally entering and 
	 * exiting command mode. In API modes an AT command packet (local, queued 
	 * or remote) is sent. Remote devices cannot send AT commands if the local 
	 * device is in AT mode.</p>
	 * 
	 * @param command The {@code ATCommand} to be sent.
	 * @param timeout The time to wait for the response (in milliseconds).
	 * @param enterExitCommandMode {@code true} if you want to enter and exit the command mode,
	 *                             {@code false} otherwise.
	 * @param queue {@code true} to perform a queued set of the parameter, {@code false} to set it immediately.
	 * 
	 * @return An instance of the class containing the AT command response.
	 * 
	 * @throws XBeeException <ul>
	 *             <li>If the AT command response is not valid.</li>
	 *             <li>If there is any error sending the command.</li>
	 *             <li>If the XBee is not connected.</li>
	 *             <li>If it is a remote device and the local device is in AT mode.</li>
	 *             <li>If it is a remote device and the command is queued.</li>
	 *             </ul>
	 * 
	 * @see #sendQueueATCommand(ATCommand)
	 * @see #sendATCommand(ATCommand)
	 * @see #sendATCommands(ArrayList)
	 */
	private ATCommandResponse sendATCommand(ATCommand command, int timeout, 
			boolean enterExitCommandMode, boolean queue) throws XBeeException {
		if (!isConnected())
			throw new XBeeException(2,
					"Cannot send data, connection not open.");

		// If is local it is OK. If is remote the connection cannot be on AT mode.
		if (isRemote() && getCommunicationMode() == XBeeMode.AT)
			throw new XBeeException(9,
					"Remote devices cannot send AT Commands if local device is in AT mode.");

		// XTend devices always use the AT path; the previous mode is restored in finally.
		XBeeMode oldXTendMode = mode;
		if (xbeeProtocol == XBeeProtocol.XTEND || xbeeProtocol == XBeeProtocol.XTEND_DM && hardwareVersion.getValue() == HardwareVersionEnum.XT09_XXX.getValue())
			setMode(XBeeMode.AT);

		ATCommandResponse response = null;
		try {
			XBeePacket packet;

			switch (getCommunicationMode()) {
			case AT:
				// The enter failure is ignored; the command is sent anyway.
				if (enterExitCommandMode)
					try {
						enterATCommandMode();
					} catch (InvalidModeException ignore) {}
				byte[] answer = sendRawData(command.generateByteArray(), timeout);
				// An empty reply means nothing was answered in time.
				if (answer.length == 0) 
					throw new XBeeException(13, 
							"Invalid answer");

				// A trailing carriage return is removed before building the response.
				if (answer != null && answer[answer.length - 1] == (byte)'\r') {
					byte[] temp = new byte[answer.length - 1];
					System.arraycopy(answer, 0, temp, 0, answer.length - 1);
					response = new ATCommandResponse(command, temp, getMode());
				}
				else
					response = new ATCommandResponse(command, answer, getMode());

				// Command mode is left before the zero-byte check, so a bad reply does not leave
				// the module in command mode.
				if (enterExitCommandMode) {
					try {
						exitATCommandMode();
					} catch (Exception ignore) {}
				}
				
				// A single 0x00 byte is treated as an invalid answer, not a value.
				if (answer.length == 1 && answer[0] == 0x00) {
					throw new XBeeException(13, 
							"Invalid answer");
				}
				break;
			case API:
			case API_ESCAPE:
			default:
				// Define the packet to send.
				if (queue) {
					// Cannot set queued params for remote devices.
					if (isRemote())
						throw new XBeeException(9,
								"Remote devices cannot send Queue AT Commands.");
					// Queued commands are only built for local devices; the remote check just
					// above enforces it.
					packet = new ATCommandQueuePacket(
							getNextFrameID(), 
							command.getCommand(), 
							command.getParameter());
				} else if (isRemote()) {
					if (this.xbeeProtocol == XBeeProtocol.THREAD)
						packet = new IPv6RemoteATCommandRequestPacket(	
								getNextFrameID(),
								ipv6Address,
								0,
								command.getCommand(),
								command.getParameter());
					else
						packet = new RemoteATCommandPacket(	
								getNextFrameID(),
								this.address64,
								this.address16,
								0,
								command.getCommand(),
								command.getParameter());
				} else 
					packet = new ATCommandPacket(	
							getNextFrameID(), 
							command.getCommand(), 
							command.getParameter());
				
				// Send the packet and build New response.
				try {
					if (isRemote()) 
						if (this.xbeeProtocol == XBeeProtocol.THREAD) {
							IPv6RemoteATCommandResponsePacket answerPacket = (IPv6RemoteATCommandResponsePacket)sendXBeePacket(packet, timeout);
							response = new ATCommandResponse(command, answerPacket.getCommandParameter(), answerPacket.getStatus(), getMode());
						} else {
							RemoteATCommandResponsePacket answerPacket = (RemoteATCommandResponsePacket)sendXBeePacket(packet, timeout);
							response = new ATCommandResponse(command, answerPacket.getCommandParameter(), answerPacket.getStatus(), getMode());
						}
					else {
						ATCommandResponsePacket answerPacket = (ATCommandResponsePacket)sendXBeePacket(packet, timeout);
						response = new ATCommandResponse(command, answerPacket.getCommandData(), answerPacket.getStatus(), getMode());
					}
				} catch (InvalidModeException e1) {
					// This exception is never going to be thrown, this has been already checked.
				} catch (ClassCastException e) {
					System.err.println("Received an invalid packet type after sending an AT Command packet.");
					e.printStackTrace();
				}
				break;	
			}
			return response;
		} finally {
			if (xbeeProtocol == XBeeProtocol.XTEND || xbeeProtocol == XBeeProtocol.XTEND_DM && hardwareVersion.getValue() == HardwareVersionEnum.XT09_XXX.getValue())
				setMode(oldXTendMode);
		}
	}
	
	/**
	 * Sends an AT command asynchronously. The responses are handled by the 
	 * provided listener, if any.
	 * 
	 * <p>In AT mode the command is sent as raw data and the listener must be an 
	 * {@code XBeeRawReceiveListener}. In API modes an AT command packet is sent 
	 * and the listener must be an {@code XBeePacketReceiveListener}.</p>
	 * 
	 * @param command The {@code ATCommand} to be sent.
	 * @param listener The {@code XBeeRawReceiveListener} or 
	 *                 {@code XBeePacketReceiveListener} to receive the result of 
	 *                 the operation, {@code null} to discard it.
	 * @param enterExitCommandMode {@code true} if you want to enter and exit the command mode,
	 *                             {@code false} otherwise.
	 * @param queue {@code true} to perform a queued set of the parameter, {@code false} to set it immediately.
	 * 
	 * @throws XBeeException <ul>
	 *             <li>If the listener type does not correspond to the 
	 *             current mode of the device.</li>
	 *             <li>If there is any error sending the data.</li>
	 *             <li>If the XBee is not connected.</li>
	 *             </ul>
	 * @throws InvalidModeException if the mode is not valid for the operation.
	 * 
	 * @see #sendATCommandAsync(ATCommand)
	 * @see #sendATCommandAsync(ATCommand, boolean)
	 */
	private void sendATCommandWithListener(ATCommand command, Object listener, boolean enterExitCommandMode, boolean queue) 
			throws XBeeException, InvalidModeException {
		if (!isConnected())
			throw new XBeeException(2,
					"Cannot send data, connection not open.");

		// If is local it is OK. If is remote the connection cannot be on AT mode.
		if (isRemote() && getCommunicationMode() == XBeeMode.AT)
			throw new XBeeException(9,
					"Remote devices cannot send AT Commands if local device is in AT mode.");
		XBeePacket packet;
		switch (getCommunicationMode()) {
		case AT:
			// AT mode only accepts raw listeners because replies are plain text; API mode only
			// accepts packet listeners.
			if (listener != null && !(listener instanceof XBeeRawReceiveListener))
				throw new XBeeException(8,
						"Only raw listeners can be used while in AT mode.");
			if(enterExitCommandMode)
				enterATCommandMode();
			sendRawData(command.generateByteArray(), (XBeeRawReceiveListener)listener);
			if(enterExitCommandMode)
				exitATCommandMode();
			break;
		case API:
		case API_ESCAPE:
		default:
			if (listener != null && !(listener instanceof XBeePacketReceiveListener))
				throw new XBeeException(8,
						"Only packet listeners can be used while in API/API2 modes.");
			
			// Define the packet to send.
			if (queue) {
				// Cannot set queued params for remote devices.
				if (isRemote())
					throw new XBeeException(9,
							"Remote devices cannot send Queue AT Commands.");
				packet = new ATCommandQueuePacket(
						getNextFrameID(), 
						command.getCommand(), 
						command.getParameter());
			}
			else if (isRemote()) {
				if (this.xbeeProtocol == XBeeProtocol.THREAD)
					packet = new IPv6RemoteATCommandRequestPacket(	
							getNextFrameID(),
							ipv6Address,
							0,
							command.getCommand(),
							command.getParameter());
				else
					packet = new RemoteATCommandPacket(	
							getNextFrameID(), 
							this.address64,
							this.address16, 
							0,
							command.getCommand(),
							command.getParameter());
			}
			else {
				packet = new ATCommandPacket(	
						getNextFrameID(), 
						command.getCommand(), 
						command.getParameter());
			}
			// Send the packet. The response will be notified in the provided listener.
			sendXBeePacket(packet, (XBeePacketReceiveListener)listener);
		}
	}
	
	/**
	 * Sends a list of AT commands synchronously and returns their responses, 
	 * entering and exiting command mode if the connection is in AT mode.
	 * 
	 * @param commands The list of AT commands.
	 * 
	 * @return The list of responses in the same order as the original commands list.
	 * 
	 * @throws XBeeException <ul>
	 *             <li>If it is a remote device and the local device is in AT mode.</li>
	 *             <li>If there is any error sending the data.</li>
	 *             </ul>
	 * 
	 * @see #sendATCommands(ArrayList, boolean)
	 * @see #sendQueueATCommands(ArrayList)
	 * @see #sendATCommand(ATCommand)
	 */
	public ArrayList<ATCommandResponse> sendATCommands(ArrayList<ATCommand> commands) throws XBeeException {
		return sendATCommands(commands, true);
	}
	
	/**
	 * Sends a list of AT commands synchronously and returns their responses.
	 * 
	 * @param commands The list of AT commands.
	 * @param enterExitATCommandMode {@code true} if you want to enter and exit the command mode,
	 *                                         {@code false} otherwise.
	 * 
	 * @return The list of responses in the same order as the original commands list.
	 * 
	 * @throws XBeeException <ul>
	 *             <li>If it is a remote device and the local device is in AT mode.</li>
	 *             <li>If there is any error sending the data.</li>
	 *             </ul>
	 * 
	 * @see #sendATCommands(ArrayList)
	 * @see #sendQueueATCommands(ArrayList)
	 * @see #sendATCommand(ATCommand, boolean)
	 */
	public ArrayList<ATCommandResponse> sendATCommands(ArrayList<ATCommand> commands, boolean enterExitATCommandMode) throws XBeeException {
		return sendATCommands(commands, enterExitATCommandMode, false);
	}
	
	/**
	 * Sends a list of AT commands synchronously and returns their responses. 
	 * The connection is opened if needed and restored at the end.
	 * 
	 * <p>In API modes, commands whose response has an invalid type are skipped 
	 * in the returned list.</p>
	 * 
	 * @param commands The list of AT commands.
	 * @param enterExitATCommandMode {@code true} if you want to enter and exit the command mode,
	 *                             {@code false} otherwise.
	 * @param queue {@code true} to perform a queued set of the parameter, {@code false} to set it immediately.
	 * 
	 * @return The list of responses.
	 * 
	 * @throws XBeeException <ul>
	 *             <li>If it is a remote device and the local device is in AT mode.</li>
	 *             <li>If it is a remote device and the commands are queued.</li>
	 *             <li>If there is any error sending the data.</li>
	 *             </ul>
	 * 
	 * @see #sendATCommands(ArrayList)
	 * @see #sendQueueATCommands(ArrayList)
	 */
	private ArrayList<ATCommandResponse> sendATCommands(ArrayList<ATCommand> commands, boolean enterExitATCommandMode, boolean queue) throws XBeeException {
		// If is local it is OK. If is remote the connection cannot be on AT mode.
		if (isRemote() && getCommunicationMode() == XBeeMode.AT)
			throw new XBeeException(9,
					"Remote devices cannot send AT Commands if local device is in AT mode.");

		// The connection state at entry is restored in finally.
		boolean connectionStatus = isConnected();

		if (!isConnected())
			connect();

		try {
			ArrayList<ATCommandResponse> responses = new ArrayList<ATCommandResponse>();

			switch (getCommunicationMode()) {
			case AT:
				try {
					if(enterExitATCommandMode)
						enterATCommandMode();
				} catch (InvalidModeException ignore) {}

				// In AT mode the commands go out one by one in order, so the responses keep the
				// command order.
				for (ATCommand command : commands) {
					// Each reply keeps its trailing carriage return, unlike the single-command
					// path.
					byte[] answer = sendRawData(command.generateByteArray());
					ATCommandResponse response = new ATCommandResponse(command, answer, getMode());
					responses.add(response);
				}

				try {
					if(enterExitATCommandMode)
						exitATCommandMode();
				} catch (InvalidModeException ignore) {}

				break;
			case API:
			case API_ESCAPE:
			default:
				for (ATCommand command : commands) {
					XBeePacket packet;
					// Define the packet to send.
					if (queue) {
						// Cannot set queued params for remote devices.
						if (isRemote())
							throw new XBeeException(9,
									"Remote devices cannot send Queue AT Commands.");
						packet = new ATCommandQueuePacket(
								getNextFrameID(), 
								command.getCommand(), 
								command.getParameter());
					} else if (isRemote()) {
						if (this.xbeeProtocol == XBeeProtocol.THREAD)
							packet = new IPv6RemoteATCommandRequestPacket(	
									getNextFrameID(), 
									ipv6Address,
									0,
									command.getCommand(),
									command.getParameter());
						else
							packet = new RemoteATCommandPacket(	
									getNextFrameID(), 
									this.address64,
									this.address16, 
									0,
									command.getCommand(),
									command.getParameter());
					}
					else {
						packet = new ATCommandPacket(	
								getNextFrameID(), 
								command.getCommand(), 
								command.getParameter());
					}
					
					// Sent the packet to and build new response.
					try {
						ATCommandResponse response = null;
						if (isRemote()) {
							if (this.xbeeProtocol == XBeeProtocol.THREAD) {
								IPv6RemoteATCommandResponsePacket answerPacket = (IPv6RemoteATCommandResponsePacket)sendXBeePacket(packet, timeout);
								response = new ATCommandResponse(command, answerPacket.getCommandParameter(), answerPacket.getStatus(), getMode());
							} else {
								RemoteATCommandResponsePacket answerPacket = (RemoteATCommandResponsePacket)sendXBeePacket(packet, timeout);
								response = new ATCommandResponse(command, answerPacket.getCommandParameter(), answerPacket.getStatus(), getMode());
							}
						} else {
							ATCommandResponsePacket answerPacket = (ATCommandResponsePacket)sendXBeePacket(packet, timeout);
							response = new ATCommandResponse(command, answerPacket.getCommandData(), answerPacket.getStatus(), getMode());
						}
						responses.add(response);
					} catch (InvalidModeException ignore) {
						// This exception is never going to be thrown, this has been already checked.
					} catch (ClassCastException e) {
						System.err.println("Received an invalid packet type after sending an AT Command packet.");
						e.printStackTrace();
					}
				}
				break;
			}

			return responses;
		} finally {
			if (!connectionStatus)
				disconnect();
		}
	}
	
	/**
	 * Returns whether the XBee device is local or remote.
	 * 
	 * @return {@code true} if the XBee device is remote (not local device), 
	 *         {@code false} otherwise.
	 * 
	 * @see #isLocal
	 */
	public boolean isRemote() {
		return !isLocal;
	}
	
	/**
	 * Compares this {@code XBeeDevice} with the specified
	 * {@code Object} for equality.
	 * 
	 * @return {@code true} if and only if the specified object is an {@code XBeeDevice}
	 *         and its {@code XBee64BitAddress} is equal to this one.
	 *         For two Cellular devices, {@code true} if its IMEI address equals to this one.
	 *         {@code false} otherwise.
	 * 
	 * @see com.pelviza.xbee.models.XBee64BitAddress#equals
	 * @see com.pelviza.xbee.models.XBeeIMEIAddress#equals
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof XBeeDevice))
			return false;
		
		XBeeDevice device = (XBeeDevice)obj;
		
		// Two Cellular devices compare by IMEI; in all other cases by 64-bit address. Two devices
		// with both addresses null are equal.
		if (xbeeProtocol == XBeeProtocol.CELLULAR && device.getXBeeProtocol() == XBeeProtocol.CELLULAR) {
			
			XBeeIMEIAddress imei1 = this.imeiAddress;
			XBeeIMEIAddress imei2 = device.getIMEIAddress();
			
			if (imei1 == null && imei2 == null) return true;
			if (imei1 != null && imei1.equals(imei2))
				return true;
		} else {
			
			XBee64BitAddress addr1 = this.address64;
			XBee64BitAddress addr2 = device.get64bitAddress();
			
			if (addr1 == null && addr2 == null) return true;
			if (addr1 != null && addr1.equals(addr2))
				return true;
			
		}

		return false;
	}
	
	/**
	 * Returns the String representation of this {@code XBeeDevice}.
	 * 
	 * @return The String representation of this {@code XBeeDevice}.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		if (isLocal) {
			sb.append("--------- Local XBeeDevice ---------\n");
			sb.append("Interface:        " + this.xbeeInterface + "\n");
		} else {
			sb.append("--------- Remote XBeeDevice ---------\n");
			sb.append("Parent device:    " + ((XBeeDevice)xbeeInterface).get64bitAddress() + "\n");
		}
		
		sb.append("Working mode:     " + this.mode.getName() + "\n");
		sb.append("Protocol:         " + this.xbeeProtocol.getDescription() + "\n");
		// If it is cellular protocol print the IMEI address.
		if (this.xbeeProtocol == XBeeProtocol.CELLULAR)
			sb.append("IMEI Address:     " + this.imeiAddress + "\n");
		else
			sb.append("MAC Address:      " + this.address64 + "\n");
		sb.append("16-bit address:   " + this.address16 + "\n");
		sb.append("Node Identifier:  " + this.nodeIdentifier + "\n");
		if (deviceType != null)
			sb.append("Device type:      " + deviceType.getName() + "\n");
		else
			sb.append("Device type:      Unknown\n");
		if (this.hardwareVersion != null)
			sb.append("Hardware version: " + Integer.toHexString(this.hardwareVersion.getValue()).toUpperCase() + "\n");
		else
			sb.append("Hardware version: Unknown\n");
		if (this.firmwareVersion != null)
			sb.append("Firmware version: " + this.firmwareVersion + "\n");
		else
			sb.append("Firmware version: Unknown\n");

		return sb.toString();
	}
	
	/**
	 * Notifies that a XBee packet has been sent to all the {@code XBeePacketSendListener}.
	 * Remote devices notify the listeners of their local device.
	 * 
	 * @param packet The sent XBee packet to notify listeners.
	 */
	protected void notifyPacketSent(XBeePacket packet) {
		if (isLocal) {
			// Each send listener runs on its own pool thread, so slow listeners do not block the
			// sender; the pool shuts down once the tasks finish.
			ScheduledExecutorService executor = Executors.newScheduledThreadPool(packetSendListeners.size());
			for (int i = 0; i < packetSendListeners.size(); i++) {
				int index = i;
				executor.execute(new Runnable() {
					@Override
					public void run() {
						((XBeePacketSendListener)packetSendListeners.getListeners()[index]).packetSent(packet);
					}
				});
			}
			executor.shutdown();
		} else
			((XBeeDevice)xbeeInterface).notifyPacketSent(packet);
	}
	
	/**
	 * Notifies that some raw data has been sent to all the {@code XBeeRawSendListener XBeeRawSendListeners}.
	 * Remote devices notify the listeners of their local device.
	 * 
	 * @param data The sent raw data to notify listeners.
	 */
	protected void notifyRawDataSent(final byte[] data) {
		if (isLocal) {
			ScheduledExecutorService executor = Executors.newScheduledThreadPool(rawSendListeners.size());
			for (int i = 0; i < rawSendListeners.size(); i++) {
				int index = i;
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
	 * Returns whether the response read is an OK AT response or not.
	 * 
	 * @param response The response read in string format.
	 * 
	 * @return Boolean showing the response is OK or not.
	 */
	private boolean isATResponseOK(String response) {
		// A substring match, so any text containing "OK" passes.
		if (response.contains(AT_RESPONSE_OK))
			return true;
		return false;
	}
	
	/**
	 * Adds the provided {@code XBeePacketSendListener} to the list of listeners of this local 
	 * XBee device that are notified when a packet is sent.
	 * 
	 * @param listener The new {@code XBeePacketSendListener} to add.
	 * 
	 * @see #packetSendListeners
	 * @see #removePacketSendListener(XBeePacketSendListener)
	 */
	public void addPacketSendListener(XBeePacketSendListener listener) {
		// Send listeners always live on the local device.
		if (isLocal)
			packetSendListeners.add(listener);
		else
			((XBeeDevice)xbeeInterface).addPacketSendListener(listener);
	}
	
	/**
	 * Removes the provided {@code XBeePacketSendListener} from the list of listeners of this 
	 * local XBee device.
	 * 
	 * @param listener The {@code XBeePacketSendListener} to remove.
	 * 
	 * @see #packetSendListeners
	 * @see #addPacketSendListener(XBeePacketSendListener)
	 */
	public void removePacketSendListener(XBeePacketSendListener listener) {
		if (isLocal)
			packetSendListeners.remove(listener);
		else
			((XBeeDevice)xbeeInterface).removePacketSendListener(listener);
	}
	
	/**
	 * Adds the provided {@code XBeeRawSendListener} to the list of listeners of this local 
	 * XBee device.
	 * 
	 * @param listener The new {@code XBeeRawSendListener} to add.
	 * 
	 * @see #rawSendListeners
	 * @see #removeRawSendListener(XBeeRawSendListener)
	 * @see #getSendRawDataListeners()
	 */
	public void addRawSendListener(XBeeRawSendListener listener) {
		if (isLocal)
			rawSendListeners.add(listener);
		else
			((XBeeDevice)xbeeInterface).addRawSendListener(listener);
	}
	
	/**
	 * Removes the provided {@code XBeeRawSendListener} from the list of listeners of this 
	 * local XBee device.
	 * 
	 * @param listener The {@code XBeeRawSendListener} to remove.
	 * 
	 * @see #rawSendListeners
	 * @see #addRawSendListener(XBeeRawSendListener)
	 * @see #getSendRawDataListeners()
	 */
	public void removeRawSendListener(XBeeRawSendListener listener) {
		if (isLocal)
			rawSendListeners.remove(listener);
		else
			((XBeeDevice)xbeeInterface).removeRawSendListener(listener);
	}
	
	/**
	 * Returns the list of {@code XBeeRawSendListeners} of this XBee 
	 * device that are notified when a raw data is sent.
	 * 
	 * @return List of listeners of this XBee device that are notified when a 
	 *         raw data is sent.
	 * 
	 * @see #rawSendListeners
	 * @see #addRawSendListener(XBeeRawSendListener)
	 * @see #removeRawSendListener(XBeeRawSendListener)
	 */
	public ListenerList getSendRawDataListeners() {
		return rawSendListeners;
	}
	
	/**
	 * Adds the provided {@code XBeeRawReceiveListener} to the list of listeners of this local 
	 * XBee device that are notified when a raw data is received.
	 * 
	 * @param listener The new {@code XBeeRawReceiveListener} to add.
	 * 
	 * @see com.pelviza.xbee.listeners.XBeeRawReceiveListener
	 * @see #removeRawReceiveListener(XBeeRawReceiveListener)
	 * @see #addPacketReceiveListener(XBeePacketReceiveListener)
	 * @see #removePacketReceiveListener(XBeePacketReceiveListener)
	 */
	public void addRawReceiveListener(XBeeRawReceiveListener listener) {
		if (isLocal) {
			// Without a reader (not yet connected) the listener is not registered.
			if (xbeeReader != null)
				xbeeReader.addRawReceiveListener(listener);
		} else
			((XBeeDevice)xbeeInterface).addRawReceiveListener(listener);
	}
	
	/**
	 * Removes the provided {@code XBeeRawReceiveListener} from the list of listeners of this 
	 * local XBee device that are notified when a raw data is received.
	 * 
	 * @param listener The {@code XBeeRawReceiveListener} to remove.
	 * 
	 * @see com.pelviza.xbee.listeners.XBeeRawReceiveListener
	 * @see #addRawReceiveListener(XBeeRawReceiveListener)
	 * @see #addPacketReceiveListener(XBeePacketReceiveListener)
	 * @see #removePacketReceiveListener(XBeePacketReceiveListener)
	 */
	public void removeRawReceiveListener(XBeeRawReceiveListener listener) {
		if (isLocal) {
			if (xbeeReader != null)
				xbeeReader.removeRawReceiveListener(listener);
		} else
			((XBeeDevice)xbeeInterface).removeRawReceiveListener(listener);
	}
	
	/**
	 * Adds the provided {@code XBeePacketReceiveListener} to the list of listeners of this 
	 * local XBee device that are notified when a packet is received.
	 * 
	 * @param listener The {@code XBeePacketReceiveListener} to add.
	 * 
	 * @see com.pelviza.xbee.listeners.XBeePacketReceiveListener
	 * @see #removePacketReceiveListener(XBeePacketReceiveListener)
	 * @see #addRawReceiveListener(XBeeRawReceiveListener)
	 * @see #removeRawReceiveListener(XBeeRawReceiveListener)
	 */
	public void addPacketReceiveListener(XBeePacketReceiveListener listener) {
		if (isLocal)
			xbeeReader.addPacketReceiveListener(listener);
		else
			((XBeeDevice)xbeeInterface).addPacketReceiveListener(listener);
	}
	
	/**
	 * Removes the provided {@code XBeePacketReceiveListener} from the list of listeners of this local 
	 * XBee device that are notified when a packet is received.
	 * 
	 * @param listener The {@code XBeePacketReceiveListener} to remove.
	 * 
	 * @see com.pelviza.xbee.listeners.XBeePacketReceiveListener
	 * @see #addPacketReceiveListener(XBeePacketReceiveListener)
	 * @see #addRawReceiveListener(XBeeRawReceiveListener)
	 * @see #removeRawReceiveListener(XBeeRawReceiveListener)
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
	 * Returns the configuration timeout in ms.
	 * 
	 * @return The configuration timeout in ms.
	 * 
	 * @see #setDefaultTimeout(int)
	 */
	public int getDefaultTimeout() {
		return timeout;
	}

	/**
	 * Sets the configuration timeout in ms.
	 * 
	 * @param timeout The configuration timeout.
	 * 
	 * @see #getDefaultTimeout()
	 */
	public void setDefaultTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * Sets the remote command options of the XBee.
	 * 
	 * <p>The remote command options is a bit field that allow specifying options 
	 * for a remote AT Command.</p>
	 * 
	 * @param remoteATOptions The remote command options of the XBee to configure.
	 * 
	 * @see #DEFAULT_REMOTE_AT_OPTIONS
	 */
	public void setRemoteATCommandOptions(int remoteATOptions) {
		this.remoteATOptions = remoteATOptions;
	}
	
	/**
	 * Returns the remote command options of the XBee.
	 * 
	 * <p>The remote command options is a bit field that allow specifying options 
	 * for a remote AT Command.</p>
	 * 
	 * @return The current remote command options.
	 * 
	 * @see #DEFAULT_REMOTE_AT_OPTIONS
	 */
	public int getRemoteATCommandOptions() {
		return remoteATOptions;
	}
	
	/**
	 * Sets the transmit options of the XBee.
	 * 
	 * <p>The transmit options is a bit field that allow specifying options 
	 * for a Transmit Request command sent to a remote XBee.</p>
	 * 
	 * @param transmitOptions The transmit options of the XBee to configure.
	 * 
	 * @see #DEFAULT_TRANSMIT_OPTIONS
	 */
	public void setTransmitOptions(int transmitOptions) {
		this.transmitOptions = transmitOptions;
	}
	
	/**
	 * Returns the transmit options of the XBee.
	 * 
	 * <p>The transmit options is a bit field that allow specifying options 
	 * for a Transmit Request command sent to a remote XBee.</p>
	 * 
	 * @return The current transmit options.
	 * 
	 * @see #DEFAULT_TRANSMIT_OPTIONS
	 */
	public int getTransmitOptions() {
		return transmitOptions;
	}
	
	/**
	 * Returns the operating mode of the local device this device is attached to.
	 * 
	 * @return The local XBee device operating mode.
	 * 
	 * @see com.pelviza.xbee.models.XBeeMode
	 */
	private XBeeMode getLocalDeviceMode() {
		// Only valid for remote devices, whose interface is the local XBeeDevice.
		return ((XBeeDevice)xbeeInterface).getMode();
	}
	
	/**
	 * Returns the current communication mode of the XBee device.
	 * <p>If the device is a local XBee, it gives the current operating mode
	 * of the XBee device. Otherwise it returns the operating mode of the
	 * local device the XBee device is reachable from.</p>
	 * 
	 * @return The communication mode of the XBee device.
	 * 
	 * @see #getMode()
	 */
	private XBeeMode getCommunicationMode() {
		// Remote devices use their local device's mode, since that device does the framing.
		if (isLocal)
			return getMode();
		else
			return getLocalDeviceMode();
	}

	/**
	 * Sets the XBee interface for this XBee device.
	 * 
	 * @param xbeeInterface The XBee interface.
	 * 
	 * @see #xbeeInterface
	 */
	public void setXBeeInterface(XBeeInterface xbeeInterface) {
		this.xbeeInterface = xbeeInterface;
	}
	
	/**
	 * Returns whether this {@code XBeeDevice} is initialized or not, that is, 
	 * whether {@link #initializeParameters()} has completed or the device was 
	 * copied from another one.
	 * 
	 * @return {@code true} if this {@code XBeeDevice} is already initialized, 
	 * 		   {@code false} otherwise.
	 * 
	 * @see #initializeParameters()
	 */
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Sends the AC command to apply the pending changes of the device 
	 * parameters. This method does not save the changes.
	 *
	 * @return The status of the AT Command response. 
	 * @throws XBeeException if there is any problem sending the command.
	 * @throws InvalidModeException if the connection mode is not valid.
	 * @see #saveSettings() 
	 */
	public ATCommandStatus applyChanges() throws XBeeException, InvalidModeException{
		ATCommandResponse response;
		if (isLocal)
			response = sendATCommand(new ATCommand("AC"));
		else {
			switch (getXBeeProtocol()) {
			case THREAD:
				response = sendRemoteATCommand(new ATCommand("AC"), ipv6Address);
				break;
			default:
				response = sendRemoteATCommand(new ATCommand("AC"), address64);
			}
		}
		// Local devices send AC directly; remote ones send it as a remote AT command to their own
		// address.
		return response.getResponseStatus();
	}

	/**
	 * Sends the WR command to save the parameters in non volatile memory.
	 *
	 * @return The status of the AT Command response. 
	 * @throws XBeeException if there is any problem sending the command.
	 * @throws InvalidModeException if the connection mode is not valid.
	 * @see #applyChanges()
	 */
	public ATCommandStatus saveSettings() throws XBeeException, InvalidModeException{
		ATCommandResponse response;
		if (isLocal)
			response = sendATCommand(new ATCommand("WR"));
		else {
			switch (getXBeeProtocol()) {
			case THREAD:
				response = sendRemoteATCommand(new ATCommand("WR"), ipv6Address);
				break;
			default:
				response = sendRemoteATCommand(new ATCommand("WR"), address64);
			}
		}
		return response.getResponseStatus();
	}
	
	/**
	 * Scans the networks and returns the received beacons.
	 * <p>
	 * This method blocks until the scan process ends.
	 * </p>
	 * 
	 * @return The list of received network beacons.
	 * 
	 * @param removeDuplicates Whether to remove duplicated networks.
	 * 		
	 * @throws XBeeException if there is any error during the scan.
	 * 
	 * @see #scanNetworks(boolean, int)
	 */
	public ArrayList<NetworkBeacon> scanNetworks(boolean removeDuplicates) throws XBeeException{	
		return NetworkScan.scan(this, removeDuplicates);
	}
	
	/**
	 * Scans the networks during the given time and returns the received beacons.
	 * 
	 * <p>The method blocks until the scan process ends.</p>
	 * 
	 * @return The list of received network beacons.
	 * 
	 * @param removeDuplicates Whether to remove duplicated networks.
	 * @param timeout The timeout defining how long to scan. 
	 * 
	 * @throws XBeeException if there is any error during the scan.
	 * 
	 * @see #scanNetworks(boolean)
	 */
	public ArrayList<NetworkBeacon> scanNetworks(boolean removeDuplicates, int timeout) throws XBeeException{	
		return NetworkScan.scan(this, removeDuplicates, timeout);
	}
	
	/**
	 * Sends a remote AT command synchronously using the default timeout.
	 * 
	 * @param command The AT command to be sent.
	 * @param destinationAddress The 64-bit address of the destination XBee.
	 * 
	 * @return An instance of the class containing the AT command response.
	 * 
	 * @throws XBeeException if the protocol does not support remote AT commands 
	 *         or there is any error sending the command.
	 * @throws InvalidModeException if the connection mode is not valid.
	 * 
	 * @see #sendRemoteATCommand(ATCommand, Inet6Address)
	 */
	private ATCommandResponse sendRemoteATCommand(ATCommand command, 
			XBee64BitAddress destinationAddress) throws XBeeException, InvalidModeException {	
		// Uses the configured timeout without the 5000 ms minimum applied when reading remote
		// parameters.
		return sendRemoteATCommand(command, destinationAddress, timeout);
	}
	
	/**
	 * Sends a remote AT command synchronously using the default timeout.
	 * 
	 * @param command The AT command to be sent.
	 * @param destinationIPv6Address The 128-bit address of the destination Thread XBee.
	 * 
	 * @return An instance of the class containing the AT command response.
	 * 
	 * @throws XBeeException if the device is not a Thread one or there is any 
	 *         error sending the command.
	 * @throws InvalidModeException if the local device is in AT mode.
	 * 
	 * @see #sendRemoteATCommand(ATCommand, XBee64BitAddress)
	 */
	private ATCommandResponse sendRemoteATCommand(ATCommand command, 
			Inet6Address destinationIPv6Address) throws XBeeException, InvalidModeException {
		return sendRemoteATCommand(command, destinationIPv6Address, timeout);
	}
	
	/**
	 * Sends a remote AT command synchronously through the protocol specific 
	 * device class.
	 * 
	 * @param command The AT command to be sent.
	 * @param destinationAddress The 64-bit address of the destination XBee.
	 * @param timeout The time to wait for the response (in milliseconds).
	 * 
	 * @return An instance of the class containing the AT command response.
	 * 
	 * @throws XBeeException if the protocol does not support remote AT commands 
	 *         or there is any error sending the command.
	 * @throws InvalidModeException if the connection mode is not valid.
	 */
	private ATCommandResponse sendRemoteATCommand(final ATCommand command, 
			XBee64BitAddress destinationAddress, int timeout) throws XBeeException, InvalidModeException {

		try {
			ATCommandResponse response;
			if (isLocal) {
				// See what protocol we have to know how to send it.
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
				case XTEND_DM:
					response = ((XTendDigiMeshDevice)this).sendRemoteATCommand(destinationAddress, command, timeout);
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
				case XLR:
				case XLR_DM:
					response = ((XlrDevice)this).sendRemoteATCommand(destinationAddress, command, timeout);
					break;
				case SX:
					response = ((SXDevice)this).sendRemoteATCommand(destinationAddress, command, timeout);
					break;
				case XLR_MODULE:
					response = ((XlrModuleDevice)this).sendRemoteATCommand(destinationAddress, command, timeout);
					break;
				case THREAD:
					throw new XBeeException(9,
							"Thread devices do not support remote AT commands with 64-bit address.");
				case GENERIC:
				case CELLULAR:
				default:
					throw new XBeeException(9, 
							"Generic XBee Devices cannot send remote AT commands. Use Specific protocol devices instead.");
				}
			} else {
				// See what protocol we have to know how to send it.
				switch (((XBeeDevice)xbeeInterface).getXBeeProtocol()) {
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
				case XTEND_DM:
					response = ((XTendDigiMeshDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, command, timeout);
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
				case XLR:
				case XLR_DM:
					response = ((XlrDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, command, timeout);
					break;
				case SX:
					response = ((SXDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, command, timeout);
					break;
				case XLR_MODULE:
					response = ((XlrModuleDevice)xbeeInterface).sendRemoteATCommand(destinationAddress, command, timeout);
					break;
				case THREAD:
					throw new XBeeException(9,
							"Thread devices do not support remote AT commands with 64-bit address.");
				case GENERIC:
				case CELLULAR:
				default:
					throw new XBeeException(9, 
							"Generic XBee Devices cannot send remote AT commands. Use Specific protocol devices instead.");
				}
			}

			return response;
		} catch (ClassCastException e) {
			// The device class does not match its protocol.
			throw new XBeeException(9, 
					"Generic XBee Devices cannot send remote AT commands. Use Specific protocol devices instead.");
		}
	}
	
	/**
	 * Sends a remote AT command synchronously to a Thread device.
	 * 
	 * @param command The AT command to be sent.
	 * @param destinationIPv6Addr The 128-bit address of the destination Thread XBee.
	 * @param timeout The time to wait for the response (in milliseconds).
	 * 
	 * @return An instance of the class containing the AT command response.
	 * 
	 * @throws XBeeException if the device is not a Thread one or there is any 
	 *         error sending the command.
	 * @throws InvalidModeException if the local device is in AT mode.
	 */
	private ATCommandResponse sendRemoteATCommand(final ATCommand command, 
			Inet6Address destinationIPv6Addr, int timeout) throws XBeeException, InvalidModeException {

		ATCommandResponse atResponse = null;
		try {
			if (isLocal) {
				// The connection mode for the local device must be API.
				if (mode == XBeeMode.AT)
					throw new InvalidModeException("Cannot read remote parameters from a local AT device");

				// See what protocol we have to know how to send it.
				switch (getXBeeProtocol()) {
				case THREAD:
					atResponse = ((ThreadDevice)this).sendRemoteATCommand(
							destinationIPv6Addr, 
							command, 
							timeout);
					break;
				default: 
					throw new XBeeException(9, 
							"Only Thread devices support this command with IPv6 Address.");
				}
			} else {
				// The connection mode for the local device must be API.
				if (getLocalDeviceMode() == XBeeMode.AT)
					throw new InvalidModeException("Cannot read remote parameters from a local AT device");

				switch (getXBeeProtocol()) {
				case THREAD:
					atResponse = ((ThreadDevice)xbeeInterface).sendRemoteATCommand(
							destinationIPv6Addr, 
							command, 
							timeout);
					break;
				default:
					throw new XBeeException(9, 
							"Only Thread devices support this command with IPv6 Address.");
				}
			}
		} catch (ClassCastException e) {
			// The device class does not match its protocol.
			throw new XBeeException(9, 
					"Only Thread devices support this command with IPv6 Address.");
		}

		return atResponse;
	}
	
	/**
	 * Returns the baud rate referred to the given BD parameter index.
	 * 
	 * @param baudRateIndexString The hexadecimal String index of the baud rate parameter.
	 * 
	 * @return The baud rate of the index, 9600 if the index cannot be parsed, or 
	 *         the index itself if it is not a known one.
	 */
	private int translateBaudRate(String baudRateIndexString) {
		final int baudRateIndex;
		try {
			// BD is parsed as hex. Index 0x00 to 0x0A maps to a standard rate, e.g. 0x07 gives
			// 115200. Larger values are taken as the rate itself, and unparsable text gives 9600.
			baudRateIndex = Integer.valueOf(baudRateIndexString, 16);
		}catch (Exception ignore) {
			return 9600;
		}
		switch (baudRateIndex) {
		case 0x00:
			return 1200;
		case 0x01:
			return 2400;
		case 0x02:
			return 4800;
		case 0x03:
			return 9600;
		case 0x04:
			return 19200;
		case 0x05:
			return 38400;
		case 0x06:
			return 57600;
		case 0x07:
			return 115200;
		case 0x08:
			return 230400;
		case 0x09:
			return 460800;
		case 0x0A:
			return 921600;
		default:
			return baudRateIndex;
		}
	}
	
	/**
	 * Returns the parity referred to the given NB parameter index.
	 * 
	 * @param parityIndexString The hexadecimal String index of the parity parameter.
	 * 
	 * @return The parity of the index or 0 if the index is not recognized.
	 */
	private int translateParity(String parityIndexString) {
		final int parityIndex;
		try {
			// NB indexes 1 and 2 swap on the way out (1 gives 2, 2 gives 1); unknown or unparsable
			// values give 0.
			parityIndex = Integer.valueOf(parityIndexString, 16);
		}catch (Exception ignore) {
			return 0;
		}
		switch (parityIndex) {
		case 0x00:
			return 0;
		case 0x01:
			return 2;
		case 0x02:
			return 1;
		case 0x03:
			return 3;
		case 0x04:
			return 4;
		default:
			return 0;
		}
	}
	
	/**
	 * Returns the stop bits referred to the given SB parameter index.
	 * 
	 * @param stopBitsIndexString The hexadecimal String index of the stop bits parameter.
	 * 
	 * @return The stop bits of the index or 1 if the index is not recognized.
	 */
	private int translateStopBits(String stopBitsIndexString) {
		final int stopBitsIndex;
		try {
			// SB index 1 gives 2 stop bits; anything else, or unparsable text, gives 1.
			stopBitsIndex = Integer.valueOf(stopBitsIndexString, 16);
		}catch (Exception ignore) {
			return 1;
		}
		switch (stopBitsIndex) {
		case 0x00:
			return 1;
		case 0x01:
			return 2;
		default:
			return 1;
		}
	}

	/**
	 * The {@code RawDataListener} class stores the received raw bytes into a 
	 * {@code ByteArrayOutputStream} and notifies the stream once the response 
	 * is complete, which unblocks the thread waiting on it.
	 * <p>If a number of bytes is given, it finishes when that number of bytes 
	 * has been received. Otherwise it finishes on the final carriage return of 
	 * the response.</p>
	 * 
	 * @see XBeeRawReceiveListener
	 * @see ByteArrayOutputStream
	 */
	private class RawDataListener implements XBeeRawReceiveListener {

		/**
		 * Stream shared with the waiting sender; every write and the final notify lock on it.
		 */
		ByteArrayOutputStream os;
		int nBytes = -1;
		int rBytes = 0;
		/**
		 * Set after the first closing carriage return of a response that looked like an echoed AT
		 * command.
		 */
		boolean recReturn = false;
		boolean finished = false;
		/**
		 * False for ATED and ATRM, whose responses do not end on a carriage return; such reads
		 * then end only by byte count or timeout.
		 */
		boolean finishOnCarriageReturn = true;

		/**
		 * Construct the raw data listener with the provided parameters.
		 * 
		 * @param os The stream to store data. 
		 * @param nBytes The number of bytes to receive. If its
		 *               value is not positive it does not matter the number of bytes 
		 *               received.
		 */
		public RawDataListener(ByteArrayOutputStream os, int nBytes) {
			this(os, nBytes, true);
		}
		
		/**
		 * Construct the raw data listener with the provided parameters.
		 * 
		 * @param os The stream to store data. 
		 * @param nBytes The number of bytes to receive. If its
		 *               value is not positive it does not matter the number of bytes 
		 *               received.
		 * @param finishOnCarriageReturn {@code true} to finish when detect an
		 *                               end of carriage return, {@code false}
		 *                               otherwise.
		 */
		public RawDataListener(ByteArrayOutputStream os, int nBytes,
				boolean finishOnCarriageReturn) {
			this.os = os;
			this.nBytes = nBytes;
			this.finishOnCarriageReturn = finishOnCarriageReturn;
		}

		/**
		 * This method writes the received data into the 
		 * {@code ByteArrayOutputStream}.
		 * Without an expected number of bytes, the data is written until a final 
		 * carriage return is received after a previous one, or a final carriage 
		 * return arrives while the stream holds fewer than 4 bytes or its second 
		 * byte is not 'T'.
		 */
		@Override
		public synchronized void dataReceived(byte[] data) {
			// Once the response is complete, later chunks are dropped, so bytes arriving after the
			// terminator never leak into the caller's result.
			if (finished)
				return;
			
			// With no expected byte count, the end of the response is found by looking for a
			// carriage return that closes the last received chunk.
			if (nBytes <= 0) {	
				for (int i = 0; i < data.length; i++) {			
					byte b = data[i];
					boolean moreBytes = (i + 1 < data.length);
					// A closing carriage return after one was already seen ends the response. It
					// is not written, so the caller gets the text up to and including the first
					// carriage return only.
					if (b == '\r' && recReturn && finishOnCarriageReturn && !moreBytes) {
						// Second carriage return. End of communication.
						finished = true;
						break;
					} else if (b == '\r' && !recReturn && finishOnCarriageReturn && !moreBytes) {
						// Check if the size of the array is enough to be a AT frame.
						if (os.size() < 4) {
							// Here finishes the communication, write the received data and notify
							// that it has finished.
							synchronized (os) {
								os.write(b);
							}
							finished = true;
							break;
						}
						else if (os.size() > 1) {
							// Check if it is a AT frame.
							byte[] contents = os.toByteArray();
							// The second byte is checked against 'T' because an echoed command
							// starts with "AT". Any other content means this carriage return
							// closes a plain reply and ends the response.
							if (contents[1] != 'T') {
								// Here finishes the communication, write the received data and notify
								// that it has finished.
								synchronized (os) {
									os.write(b);
								}
								finished = true;
								break;
							}
						}

						// The stored bytes look like an echoed "AT..." command, so the response
						// continues until the next closing carriage return.
						recReturn = true;
					}
					synchronized (os) {
						os.write(b);
					}
				}
			} else {
				// With an expected byte count, whole chunks are appended until at least that many
				// bytes are in.
				rBytes += data.length;
				synchronized (os) {
					os.write(data, 0, data.length);
				}
				if (rBytes >= nBytes)
					finished = true;
			}
			// Notifying on the stream wakes the thread blocked in os.wait inside sendRawData. Both
			// sides lock the same stream object.
			if (finished)
				synchronized (os) {
					os.notify();
				}
			return;
		}
	}

	/**
	 * Password used for secured remote AT commands, {@code null} until one is known.
	 */
	protected String secureCommandsPassword;
	/**
	 * Set to stop the retries of a secured remote AT command.
	 */
	protected boolean wasCancelled = false;
	/**
	 * Outcome of the last secured remote AT command.
	 */
	protected boolean invalidFrame = false;
	protected boolean invalidPassword = false;
	protected boolean isRemoteSecurityVerified = false;

	/**
	 * Returns whether remote AT commands to this device must be sent secured.
	 * 
	 * @return {@code true} if the device is secured, {@code false} otherwise.
	 */
	public boolean isSecured() {
		return secureCommandsPassword != null && secureCommandsPassword.length() > 0;
	}

	/**
	 * Returns whether a secure session with the given remote device is active.
	 * 
	 * @param address The 64-bit address of the remote device.
	 * 
	 * @return {@code true} if a secure session is active, {@code false} otherwise.
	 */
	public boolean isSecureSessionActive(XBee64BitAddress address) {
		if (!isLocal)
			return ((XBeeDevice)xbeeInterface).isSecureSessionActive(address);
		return secureSessions.contains(address);
	}

	/**
	 * 64-bit addresses of the remote devices with a secure session open, kept from the secure 
	 * session responses that the reader receives (login, logout, session timed out).
	 */
	private final Set<XBee64BitAddress> secureSessions = Collections.synchronizedSet(new HashSet<XBee64BitAddress>());
	private final XBeePacketReceiveListener secureSessionListener = new XBeePacketReceiveListener() {
		@Override
		public void packetReceived(XBeePacket receivedPacket) {
			if (!(receivedPacket instanceof SecureSessionResponsePacket)
					|| ((SecureSessionResponsePacket)receivedPacket).getStatusInt() != SecureSessionStatus.SUCCESS.getID())
				return;
			SecureSessionResponsePacket response = (SecureSessionResponsePacket)receivedPacket;
			if (response.getResponseTypeInt() == SecureSessionResponseType.LOGIN.getID())
				secureSessions.add(response.get64bitSourceAddress());
			else
				secureSessions.remove(response.get64bitSourceAddress());
		}
	};

	/**
	 * Returns the largest block that an over-the-air transfer to this device 
	 * may carry.
	 * 
	 * @return The maximum block size in bytes, 0 for no limit.
	 */
	public int getOTAMaxBlockSize() {
		return 0;
	}
}
