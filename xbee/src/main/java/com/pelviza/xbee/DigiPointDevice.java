package com.pelviza.xbee;

import android.content.Context;

import com.pelviza.xbee.exceptions.InvalidModeException;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.listeners.XBeePacketReceiveListener;
import com.pelviza.xbee.models.ATCommand;
import com.pelviza.xbee.models.ATCommandResponse;
import com.pelviza.xbee.models.ATCommandStatus;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeDeviceType;
import com.pelviza.xbee.models.XBeeProtocol;
import com.pelviza.xbee.packet.XBeePacket;
import com.pelviza.xbee.packet.common.ExplicitAddressingPacket;
import com.pelviza.xbee.packet.common.RemoteATCommandPacket;
import com.pelviza.xbee.packet.common.RemoteATCommandResponsePacket;
import com.pelviza.xbee.packet.common.SecuredRemoteATCommandPacket;
import com.pelviza.xbee.packet.common.TransmitPacket;
import com.pelviza.xbee.packet.common.TransmitStatusPacket;
import com.pelviza.xbee.packet.zigbee.ZigBeeCreateSourceRoutePacket;

import java.util.ArrayList;

/**
 * This class represents a DigiPoint device.
 * 
 * <p>A DigiPoint device is a XBee device with the {@link XBeeProtocol#DIGI_POINT} protocol.</p>
 * 
 * @see XBeeDevice
 */
public class DigiPointDevice extends XBeeDevice {
	
	// Constants.
	
	protected static final int DEFAULT_BROADCAST_RADIUS = 0;
	
	/**
	 * Zero is used as the value meaning no signal strength has been recorded.
	 */
	public static final int NO_SIGNAL_STRENGTH = 0;
	
	/**
	 * Every instance starts at NO_SIGNAL_STRENGTH until setSignalStrength is called.
	 */
	protected int signalStrength = NO_SIGNAL_STRENGTH;
	
	// Variables.
	protected byte[] profileID;
	
	/**
	 * manufacturerID is null until setManufacturerID is called.
	 */
	protected byte[] manufacturerID;
	
	/**
	 * Every transmit and explicit transmit built here passes this field, which starts at
	 * DEFAULT_BROADCAST_RADIUS (0).
	 */
	protected int broadcastRadius = DEFAULT_BROADCAST_RADIUS;

	/**
	 * Class constructor. Instantiates a new {@link DigiPointDevice} object with the given port name 
	 * and baud rate.
	 * 
	 * @param port The serial port name to which the XBee is connected (i.e. "COM1" or "/dev/ttyUSB0").
	 * @param baudRate The serial port baud rate (i.e. 9600).
	 * 
	 * @throws XBeeException  If there is any error opening the connection.
	 */
	public DigiPointDevice(String port, int baudRate) throws XBeeException {
		// Opens through the parent serial-port constructor. Any failure surfaces as XBeeException.
		super(port, baudRate);
	}

	/**
	 * Class constructor. Instantiates a new {@link DigiPointDevice} object with the given Android
	 * context and baud rate.
	 * 
	 * @param androidContext Android context of the application object.
	 * @param baudRate The serial port baud rate (i.e. 9600).
	 * 
	 * @throws XBeeException If there is any error opening connection.
	 */
	public DigiPointDevice(Context androidContext, int baudRate) throws XBeeException {
		// Opens through the parent Android constructor using the given context.
		super(androidContext, baudRate);
	}
	
	/**
	 * Constructor intended for instantiating a local DigiPoint device from a previously existing
	 * {@code XBeeDevice} object.
	 * 
	 * @param oldDevice The previously existing {@code XBeeDevice} object from which to take relevant
	 *                  connection information.
	 */
	DigiPointDevice(XBeeDevice oldDevice) {
		// Connection information comes from oldDevice through the parent copy constructor.
		super(oldDevice);
	}
	
	/**
	 * Constructor intended for instantiating a remote XBee device from an existing local
	 * {@link XBeeDevice}. The device parameters are initialized.
	 * 
	 * @param localDevice The local XBee device to which the remote XBee device is 
	 *                    associated.
	 * @param nodeIdentifier The node identifier of the remote device.
	 * @param address16 The 16-bit address of the remote device.
	 * @param address64 The 64-bit address of the remote device.
	 * @param deviceType The device type of the remote device.
	 * 
	 * @throws XBeeException If there is any error creating or initializing the device.
	 */
	DigiPointDevice(XBeeDevice localDevice, String nodeIdentifier, XBee16BitAddress address16,
			XBee64BitAddress address64, XBeeDeviceType deviceType) throws XBeeException {
		// This form always reads the device parameters, so building it costs a round trip to the
		// remote device.
		this(localDevice, nodeIdentifier, address16, address64, deviceType, true);
	}
	
	/**
	 * Constructor intended for instantiating a remote XBee device from an existing local
	 * {@link XBeeDevice}.
	 * 
	 * @param localDevice The local XBee device to which the remote XBee device is 
	 *                    associated.
	 * @param nodeIdentifier The node identifier of the remote device.
	 * @param address16 The 16-bit address of the remote device.
	 * @param address64 The 64-bit address of the remote device.
	 * @param deviceType The device type of the remote device.
	 * @param initData {@code true} to initialize the device parameters, {@code false} to not.
	 * 
	 * @throws XBeeException If there is any error creating or initializing the device.
	 */
	DigiPointDevice(XBeeDevice localDevice, String nodeIdentifier, XBee16BitAddress address16,
			XBee64BitAddress address64, XBeeDeviceType deviceType, boolean initData)
					throws XBeeException {
		// The parent constructor is passed false so that it does not read parameters before
		// address16 is assigned. The optional initializeParameters() call below then runs with the
		// 16-bit address already in place.
		super(localDevice, nodeIdentifier, address64, deviceType, false);
		
		// address16 is stored exactly as given, and may be null if the caller passes null.
		this.address16 = address16;
		
		// Read the device information (if specified).
		if (initData)
			initializeParameters();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeDevice#getXBeeProtocol()
	 */
	@Override
	public XBeeProtocol getXBeeProtocol() {
		// The protocol is fixed for this class and does not depend on anything read from the
		// device.
		return XBeeProtocol.DIGI_POINT;
	}

	/**
	 * Returns the profile ID of this {@code DigiPointDevice}.
	 * 
	 * @return The profile ID of this {@code DigiPointDevice}.
	 * 
	 * @see #setProfileID(byte[])
	 */
	public byte[] getProfileID() {
		// The stored array reference is returned, so changes made through it affect this device's
		// field.
		return profileID;
	}
	
	/**
	 * Sets the profile ID of this {@code DigiPointDevice}.
	 * 
	 * @param profileID The profile ID of this {@code DigiPointDevice}.
	 */
	public void setProfileID(byte[] profileID) {
		// The array reference is stored as given, with no length check and no copy. null is
		// accepted.
		this.profileID = profileID;
	}

	/**
	 * Returns the manufacturer ID of this {@code DigiPointDevice}.
	 * 
	 * @return The manufacturer ID of this {@code DigiPointDevice}.
	 * 
	 * @see #setManufacturerID(byte[])
	 */
	public byte[] getManufacturerID() {
		// Returns the same array reference that was stored, or null if none was set.
		return manufacturerID;
	}
	
	/**
	 * Sets the manufacturer ID of this {@code DigiPointDevice}.
	 * 
	 * @param manufacturerID The manufacturer ID of this {@code DigiPointDevice}.
	 */
	public void setManufacturerID(byte[] manufacturerID) {
		// Stored without copying or validation, so later changes to the caller's array are visible
		// here.
		this.manufacturerID = manufacturerID;
	}

	/**
	 * Returns the signal strength field of this device.
	 * 
	 * @return Signal strength of this device.
	 */
	public int getSignalStrength() {
		// Returns NO_SIGNAL_STRENGTH until a value has been set.
		return signalStrength;
	}

	/**
	 * Sets the signal strength field for this device.
	 * 
	 * @param signalStrength Signal strength for this device.
	 */
	public void setSignalStrength(int signalStrength) {
		// Any int is accepted, including negative values and zero, which equals
		// NO_SIGNAL_STRENGTH.
		this.signalStrength = signalStrength;
	}

	/**
	 * Sends the provided data to the device with the given 64-bit address, using the 16-bit
	 * address {@code 0xFFFE}.
	 * 
	 * <p>This method blocks until a response arrives or the configured timeout expires.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the destination device.
	 * @param data The byte array to send. 
	 * 
	 * @return The transmit status packet, or {@code null} if the packet was sent without waiting
	 *         for a status or an invalid response was received.
	 * 
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendDataPacket(XBee64BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, byte[], int)
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[], int)
	 * @see #sendDataPacket(XBee64BitAddress, byte[], XBeePacketReceiveListener)
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[], XBeePacketReceiveListener)
	 * @see #sendDataPacketAsync(XBee64BitAddress, byte[])
	 * @see #sendDataPacketAsync(XBee64BitAddress, XBee16BitAddress, byte[])
	 */
	public TransmitStatusPacket sendDataPacket(XBee64BitAddress desAddress64, byte[] data) 
			throws XBeeException, InvalidModeException {
		// Uses the class-wide timeout field and the 16-bit address 0xFFFE. A new address object is
		// created on every call.
		return sendDataPacket(desAddress64, new XBee16BitAddress("0xFFFE"), data, timeout);
	}
	
	/**
	 * Sends the provided data to the device with the given 64-bit address, using the 16-bit
	 * address {@code 0xFFFE}.
	 * 
	 * <p>This method blocks until a response arrives or the given timeout expires.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the destination device.
	 * @param data The byte array to send.
	 * @param timeout The time to wait in milliseconds.
	 * 
	 * @return The transmit status packet, or {@code null} if the packet was sent without waiting
	 *         for a status or an invalid response was received.
	 *         
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendDataPacket(XBee64BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, byte[], int)
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[], int)
	 * @see #sendDataPacket(XBee64BitAddress, byte[], XBeePacketReceiveListener)
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[], XBeePacketReceiveListener)
	 * @see #sendDataPacketAsync(XBee64BitAddress, byte[])
	 * @see #sendDataPacketAsync(XBee64BitAddress, XBee16BitAddress, byte[])
	 */
	public TransmitStatusPacket sendDataPacket(XBee64BitAddress desAddress64, byte[] data, int timeout) 
			throws XBeeException, InvalidModeException {
		// Identical to the overload above except that the caller supplies the timeout.
		return sendDataPacket(desAddress64, new XBee16BitAddress("0xFFFE"), data, timeout);
	}
	
	/**
	 * Sends the provided data to the device with the given addresses.
	 * 
	 * <p>This method blocks until a response arrives or the configured timeout expires.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the destination device.
	 * @param desAddress16 The 16-bit address of the destination device.
	 * @param data The byte array to send. 
	 * 
	 * @return The transmit status packet, or {@code null} if the packet was sent without waiting
	 *         for a status or an invalid response was received.
	 * 
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendDataPacket(XBee64BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, byte[], int)
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[], int)
	 * @see #sendDataPacket(XBee64BitAddress, byte[], XBeePacketReceiveListener)
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[], XBeePacketReceiveListener)
	 * @see #sendDataPacketAsync(XBee64BitAddress, byte[])
	 * @see #sendDataPacketAsync(XBee64BitAddress, XBee16BitAddress, byte[])
	 */
	public TransmitStatusPacket sendDataPacket(XBee64BitAddress desAddress64, 
			XBee16BitAddress desAddress16, byte[] data) throws XBeeException, InvalidModeException {
		// The configured timeout field is read at call time, so the delegate sees its current
		// value.
		return sendDataPacket(desAddress64, desAddress16, data, timeout);
	}
	
	/**
	 * Sends the provided data to the device with the given addresses.
	 * 
	 * <p>This method blocks until a response arrives or the given timeout expires.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the destination device.
	 * @param desAddress16 The 16-bit address of the destination device.
	 * @param data The byte array to send.
	 * @param timeout The time to wait in milliseconds.
	 * 
	 * @return The transmit status packet, or {@code null} if the packet was sent without waiting
	 *         for a status or an invalid response was received.
	 *         
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendDataPacket(XBee64BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, byte[], int)
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[], int)
	 * @see #sendDataPacket(XBee64BitAddress, byte[], XBeePacketReceiveListener)
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[], XBeePacketReceiveListener)
	 * @see #sendDataPacketAsync(XBee64BitAddress, byte[])
	 * @see #sendDataPacketAsync(XBee64BitAddress, XBee16BitAddress, byte[])
	 */
	public TransmitStatusPacket sendDataPacket(XBee64BitAddress desAddress64,
			XBee16BitAddress desAddress16, byte[] data, int timeout)
					throws XBeeException, InvalidModeException {
		// null is returned when bit 0 of transmitOptions is set, because nothing is awaited. It is
		// also returned when the reply is not a TransmitStatusPacket.
		TransmitStatusPacket response = null;
		
		// Build the Transmit Request packet.
		TransmitPacket zbTransmitRequest = new TransmitPacket(getNextFrameID(), desAddress64, 
				desAddress16, broadcastRadius, transmitOptions, data);
		
		// With option bit 0 set, send without waiting for a status.
		if ((transmitOptions & 1) == 1)
			sendXBeePacketAsync(zbTransmitRequest);
		else {
			// This path runs only when bit 0 of transmitOptions is clear. It blocks for up to
			// timeout milliseconds waiting for the matching transmit status.
			try {
				// Send the packet and build the response object.
				response = (TransmitStatusPacket)sendXBeePacket(zbTransmitRequest, timeout);
			} catch (ClassCastException e) {
				// The received packet is not a response from the sent packet.
				System.err.println("Received an invalid packet type after sending a Transmit packet.");
				// A reply of the wrong type is only logged. The caller sees null rather than an
				// exception.
				e.printStackTrace();
			}
		}
		
		// When bit 0 of transmitOptions is 1, e.g. transmitOptions = 0x01 or 0x41, this is always
		// null.
		return response;
	}	
	
	/**
	 * Sends the provided data to the device with the given 64-bit address, using the 16-bit
	 * address {@code 0xFFFE}.
	 * 
	 * <p>This method returns as soon as the packet is sent. If there is a response associated with 
	 * this request it will be given by the provided {@code XBeePacketReceiveListener} object.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the destination device.
	 * @param data The byte array to send. 
	 * @param listener The {@code XBeePacketReceiveListener} object where the response packet received
	 *                 arrives.
	 * 
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendDataPacket(XBee64BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, byte[], int)
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[], int)
	 * @see #sendDataPacket(XBee64BitAddress, byte[], XBeePacketReceiveListener)
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[], XBeePacketReceiveListener)
	 * @see #sendDataPacketAsync(XBee64BitAddress, byte[])
	 * @see #sendDataPacketAsync(XBee64BitAddress, XBee16BitAddress, byte[])
	 * @see com.pelviza.xbee.listeners.XBeePacketReceiveListener
	 */
	public void sendDataPacket(XBee64BitAddress desAddress64, byte[] data,
			XBeePacketReceiveListener listener) throws XBeeException, InvalidModeException {
		// Delegates with 0xFFFE as the 16-bit address. The listener is passed through unchanged,
		// including when it is null.
		sendDataPacket(desAddress64, new XBee16BitAddress("0xFFFE"), data, listener);
	}
	
	/**
	 * Sends the provided data to the device with the given addresses.
	 * 
	 * <p>This method returns as soon as the packet is sent. If there is a response associated with 
	 * this request it will be given by the provided {@code XBeePacketReceiveListener} object.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the destination device.
	 * @param desAddress16 The 16-bit address of the destination device.
	 * @param data The byte array to send to the device. 
	 * @param listener The {@code XBeePacketReceiveListener} object where the response packet received
	 *                 arrives.
	 * 
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendDataPacket(XBee64BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, byte[], int)
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[], int)
	 * @see #sendDataPacket(XBee64BitAddress, byte[], XBeePacketReceiveListener)
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[], XBeePacketReceiveListener)
	 * @see #sendDataPacketAsync(XBee64BitAddress, byte[])
	 * @see #sendDataPacketAsync(XBee64BitAddress, XBee16BitAddress, byte[])
	 * @see com.pelviza.xbee.listeners.XBeePacketReceiveListener
	 */
	public void sendDataPacket(XBee64BitAddress desAddress64, XBee16BitAddress desAddress16,
			byte[] data, XBeePacketReceiveListener listener) throws XBeeException, InvalidModeException {
		// Build the Transmit Request packet.
		TransmitPacket zbTransmitRequest = new TransmitPacket(getNextFrameID(), desAddress64, 
				desAddress16, broadcastRadius, transmitOptions, data);
		
		// Send the packet.
		sendXBeePacket(zbTransmitRequest, listener);
	}
	
	/**
	 * Sends the provided data to the device with the given 64-bit address, using the 16-bit
	 * address {@code 0xFFFE}.
	 * 
	 * <p>This method returns as soon as the packet is sent.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the destination device.
	 * @param data The byte array to send. 
	 * 
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendDataPacket(XBee64BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, byte[], int)
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[], int)
	 * @see #sendDataPacket(XBee64BitAddress, byte[], XBeePacketReceiveListener)
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[], XBeePacketReceiveListener)
	 * @see #sendDataPacketAsync(XBee64BitAddress, byte[])
	 * @see #sendDataPacketAsync(XBee64BitAddress, XBee16BitAddress, byte[])
	 */
	public void sendDataPacketAsync(XBee64BitAddress desAddress64, byte[] data) 
			throws XBeeException, InvalidModeException {
		// Delegates with 0xFFFE and a null listener, giving a send with no response routing.
		sendDataPacketAsync(desAddress64, new XBee16BitAddress("0xFFFE"), data);
	}
	
	/**
	 * Sends the provided data to the device with the given addresses.
	 * 
	 * <p>This method returns as soon as the packet is sent.</p>
	 *
	 * @param desAddress64 The 64-bit address of the destination device.
	 * @param desAddress16 The 16-bit address of the destination device.
	 * @param data The byte array to send to the device. 
	 * 
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendDataPacket(XBee64BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, byte[], int)
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[], int)
	 * @see #sendDataPacket(XBee64BitAddress, byte[], XBeePacketReceiveListener)
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[], XBeePacketReceiveListener)
	 * @see #sendDataPacketAsync(XBee64BitAddress, byte[])
	 * @see #sendDataPacketAsync(XBee64BitAddress, XBee16BitAddress, byte[])
	 */
	public void sendDataPacketAsync(XBee64BitAddress desAddress64, XBee16BitAddress desAddress16,
			byte[] data) throws XBeeException, InvalidModeException {
		// The listener is passed as null, so the frame is sent and any status reply is not
		// delivered to a caller.
		sendDataPacket(desAddress64, desAddress16, data, null);
	}
	
	/**
	 * Sets the maximum number of hops a broadcast transmission can occur.
	 * 
	 * @param broadcastRadius The maximum number of hops a broadcast transmission can occur.
	 */
	public void setBroadcastRadius(int broadcastRadius) {
		// The value is stored without a range check. Packets built later pass it straight into the
		// frame.
		this.broadcastRadius = broadcastRadius;
	}
	
	/**
	 * Returns the configured broadcast radius.
	 * 
	 * @return The configured broadcast radius.
	 */
	public int getBroadcastRadius() {
		// Returns DEFAULT_BROADCAST_RADIUS (0) unless it has been changed.
		return this.broadcastRadius;
	}
	
	/**
	 * Sends an explicit data packet to the provided XBee object and endpoint, using the 16-bit
	 * address {@code 0xFFFE}.
	 * 
	 * <p>This method blocks until a response arrives or the configured timeout expires.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the destination XBee.
	 * @param srcEndpoint The source endpoint of the data packet.
	 * @param desEndpoint The destination endpoint of the data packet.
	 * @param clusterID The cluster ID of the data packet.
	 * @param profileID The profile ID of the data packet.
	 * @param data The byte array of the packet's data.
	 * 
	 * @return The transmit status packet, or {@code null} if the packet was sent without waiting
	 *         for a status or an invalid response was received.
	 *         
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[], int)
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[], int)
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[], XBeePacketReceiveListener)
     * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[], XBeePacketReceiveListener)
     * @see #sendExplicitDataPacketAsync(XBee64BitAddress, int, int, byte[], byte[], byte[])
     * @see #sendExplicitDataPacketAsync(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 */
	public TransmitStatusPacket sendExplicitDataPacket(XBee64BitAddress desAddress64,
			int srcEndpoint, int desEndpoint, byte[] clusterID, byte[] profileID, byte[] data)
					throws XBeeException, InvalidModeException {
		// The configured timeout is used, and 0xFFFE is substituted for the 16-bit destination.
		return sendExplicitDataPacket(desAddress64, new XBee16BitAddress("0xFFFE"), srcEndpoint,
				desEndpoint, clusterID, profileID, data, timeout);
	}
	
	/**
	 * Sends an explicit data packet to the provided XBee object and endpoint, using the 16-bit
	 * address {@code 0xFFFE}.
	 * 
	 * <p>This method blocks until a response arrives or the given timeout expires.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the destination XBee.
	 * @param srcEndpoint The source endpoint of the data packet.
	 * @param desEndpoint The destination endpoint of the data packet.
	 * @param clusterID The cluster ID of the data packet.
	 * @param profileID The profile ID of the data packet.
	 * @param data The byte array of the packet's data.
	 * @param timeout The time to wait for the response.
	 * 
	 * @return The transmit status packet, or {@code null} if the packet was sent without waiting
	 *         for a status or an invalid response was received.
	 *         
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[], int)
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[], int)
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[], XBeePacketReceiveListener)
     * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[], XBeePacketReceiveListener)
     * @see #sendExplicitDataPacketAsync(XBee64BitAddress, int, int, byte[], byte[], byte[])
     * @see #sendExplicitDataPacketAsync(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 */
	public TransmitStatusPacket sendExplicitDataPacket(XBee64BitAddress desAddress64, 
			int srcEndpoint, int desEndpoint, byte[] clusterID, byte[] profileID, byte[] data, 
			int timeout) throws XBeeException, InvalidModeException {
		// Same as the overload above, but with a caller-supplied timeout in milliseconds.
		return sendExplicitDataPacket(desAddress64, new XBee16BitAddress("0xFFFE"), 
				srcEndpoint, desEndpoint, clusterID, profileID, data, timeout);
	}
	
	/**
	 * Sends an explicit data packet to the provided XBee object and endpoint.
	 * 
	 * <p>This method blocks until a response arrives or the configured timeout expires.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the destination XBee.
	 * @param desAddress16 The 16-bit address of the destination XBee.
	 * @param srcEndpoint The source endpoint of the data packet.
	 * @param desEndpoint The destination endpoint of the data packet.
	 * @param clusterID The cluster ID of the data packet.
	 * @param profileID The profile ID of the data packet.
	 * @param data The byte array of the packet's data.
	 * 
	 * @return The transmit status packet, or {@code null} if the packet was sent without waiting
	 *         for a status or an invalid response was received.
	 * 
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[], int)
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[], int)
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[], XBeePacketReceiveListener)
     * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[], XBeePacketReceiveListener)
     * @see #sendExplicitDataPacketAsync(XBee64BitAddress, int, int, byte[], byte[], byte[])
     * @see #sendExplicitDataPacketAsync(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 */
	public TransmitStatusPacket sendExplicitDataPacket(XBee64BitAddress desAddress64,
			XBee16BitAddress desAddress16, int srcEndpoint, int desEndpoint, byte[] clusterID, 
			byte[] profileID, byte[] data) throws XBeeException, InvalidModeException {
		// The current value of the timeout field is forwarded to the blocking variant.
		return sendExplicitDataPacket(desAddress64, desAddress16, srcEndpoint,
				desEndpoint, clusterID, profileID, data, timeout);
	}
	
	/**
	 * Sends an explicit data packet to the provided XBee object and endpoint.
	 * 
	 * <p>This method blocks until a response arrives or the given timeout expires.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the destination XBee.
	 * @param desAddress16 The 16-bit address of the destination XBee.
	 * @param srcEndpoint The source endpoint of the data packet.
	 * @param desEndpoint The destination endpoint of the data packet.
	 * @param clusterID The cluster ID of the data packet.
	 * @param profileID The profile ID of the data packet.
	 * @param data The byte array of the packet's data.
	 * @param timeout The time to wait for the response (in milliseconds).
	 * 
	 * @return The transmit status packet, or {@code null} if the packet was sent without waiting
	 *         for a status or an invalid response was received.
	 * 
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[], int)
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[], int)
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[], XBeePacketReceiveListener)
     * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[], XBeePacketReceiveListener)
     * @see #sendExplicitDataPacketAsync(XBee64BitAddress, int, int, byte[], byte[], byte[])
     * @see #sendExplicitDataPacketAsync(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 */
	public TransmitStatusPacket sendExplicitDataPacket(XBee64BitAddress desAddress64,
			XBee16BitAddress desAddress16, int srcEndpoint, int desEndpoint, 
			byte[] clusterID, byte[] profileID, byte[] data, int timeout)
					throws XBeeException, InvalidModeException {
		// Same contract as sendDataPacket: the result is null when sent without waiting, or when
		// the reply has the wrong type.
		TransmitStatusPacket response = null;
		
		// broadcastRadius and transmitOptions are read from the fields at the moment the packet is
		// built. Changing them later does not affect a packet already created.
		ExplicitAddressingPacket transmitRequest = new ExplicitAddressingPacket(
				getNextFrameID(), desAddress64, desAddress16, srcEndpoint, desEndpoint, 
				clusterID, profileID, broadcastRadius, transmitOptions, data);
		
		// With option bit 0 set, send without waiting for a status.
		if ((transmitOptions & 1) == 1)
			sendXBeePacketAsync(transmitRequest);
		else {
			// The blocking wait happens only when bit 0 of transmitOptions is clear. With bit 0
			// set the frame is sent and no status is expected.
			try {
				// Send the packet and build the response object.
				response = (TransmitStatusPacket)sendXBeePacket(transmitRequest, timeout);
			} catch (ClassCastException e) {
				// The received packet is not a response from the sent packet.
				System.err.println("Received an invalid packet type after sending an Explicit Transmit packet.");
				// The ClassCastException is logged and not rethrown, so the method still returns
				// null to the caller.
				e.printStackTrace();
			}
		}
		
		// The result is null when bit 0 of transmitOptions is set, or when the reply was not a
		// TransmitStatusPacket.
		return response;
	}
	
	/**
	 * Sends an explicit data packet to the provided XBee object and endpoint, using the 16-bit
	 * address {@code 0xFFFE}.
	 * 
	 * <p>This method returns as soon as the packet is sent. If there is a response associated with 
	 * this request it will be given by the provided {@code XBeePacketReceiveListener} object.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the destination XBee.
	 * @param srcEndpoint The source endpoint of the data packet.
	 * @param desEndpoint The destination endpoint of the data packet.
	 * @param clusterID The cluster ID of the data packet.
	 * @param profileID The profile ID of the data packet.
	 * @param data The byte array of the packet's data.
	 * @param listener The {@code XBeePacketReceiveListener} object where the response packet received
	 *                 arrives.
	 * 
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[], int)
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[], int)
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[], XBeePacketReceiveListener)
     * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[], XBeePacketReceiveListener)
     * @see #sendExplicitDataPacketAsync(XBee64BitAddress, int, int, byte[], byte[], byte[])
     * @see #sendExplicitDataPacketAsync(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 */
	public void sendExplicitDataPacket(XBee64BitAddress desAddress64, int srcEndpoint, int desEndpoint,
			byte[] clusterID, byte[] profileID, byte[] data, XBeePacketReceiveListener listener)
					throws XBeeException, InvalidModeException {
		// Substitutes 0xFFFE and forwards the listener as given.
		sendExplicitDataPacket(desAddress64, new XBee16BitAddress("0xFFFE"), srcEndpoint, 
				desEndpoint, clusterID, profileID, data, listener);
	}
	
	/**
	 * Sends an explicit data packet to the provided XBee object and endpoint.
	 * 
	 * <p>This method returns as soon as the packet is sent. If there is a response associated with 
	 * this request it will be given by the provided {@code XBeePacketReceiveListener} object.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the destination XBee.
	 * @param desAddress16 The 16-bit address of the destination XBee.
	 * @param srcEndpoint The source endpoint of the data packet.
	 * @param desEndpoint The destination endpoint of the data packet.
	 * @param clusterID The cluster ID of the data packet.
	 * @param profileID The profile ID of the data packet.
	 * @param data The byte array of the packet's data.
	 * @param listener The {@code XBeePacketReceiveListener} object where the response packet received
	 *                 arrives.
	 * 
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[], int)
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[], int)
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[], XBeePacketReceiveListener)
     * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[], XBeePacketReceiveListener)
     * @see #sendExplicitDataPacketAsync(XBee64BitAddress, int, int, byte[], byte[], byte[])
     * @see #sendExplicitDataPacketAsync(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 */
	public void sendExplicitDataPacket(XBee64BitAddress desAddress64, XBee16BitAddress desAddress16,
			int srcEndpoint, int desEndpoint, byte[] clusterID, byte[] profileID, byte[] data, 
			XBeePacketReceiveListener listener) throws XBeeException, InvalidModeException {
		// When bit 0 of transmitOptions is set, the listener is ignored and the frame goes out
		// through the async path.
		ExplicitAddressingPacket transmitRequest = new ExplicitAddressingPacket(
				getNextFrameID(), desAddress64, desAddress16, srcEndpoint, desEndpoint, 
				clusterID, profileID, broadcastRadius, transmitOptions, data);
		// With option bit 0 set, send without a listener.
		if ((transmitOptions & 1) == 1)
			sendXBeePacketAsync(transmitRequest);
		else
			sendXBeePacket(transmitRequest, listener);
	}
	
	/**
	 * Sends an explicit data packet to the provided XBee object and endpoint, using the 16-bit
	 * address {@code 0xFFFE}.
	 * 
	 * <p>This method returns as soon as the packet is sent.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the destination XBee.
	 * @param srcEndpoint The source endpoint of the data packet.
	 * @param desEndpoint The destination endpoint of the data packet.
	 * @param clusterID The cluster ID of the data packet.
	 * @param profileID The profile ID of the data packet.
	 * @param data The byte array of the packet's data.
	 * 
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[], int)
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[], int)
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[], XBeePacketReceiveListener)
     * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[], XBeePacketReceiveListener)
     * @see #sendExplicitDataPacketAsync(XBee64BitAddress, int, int, byte[], byte[], byte[])
     * @see #sendExplicitDataPacketAsync(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 */
	public void sendExplicitDataPacketAsync(XBee64BitAddress desAddress64, 
			int srcEndpoint, int desEndpoint, byte[] clusterID, byte[] profileID, byte[] data)
					throws XBeeException, InvalidModeException {
		// The null listener makes this fire-and-forget. The 0xFFFE 16-bit address is built fresh
		// on each call.
		sendExplicitDataPacket(desAddress64, new XBee16BitAddress("0xFFFE"), 
				srcEndpoint, desEndpoint, clusterID, profileID, data, null);
	}
		
	/**
	 * Sends an explicit data packet to the provided XBee object and endpoint.
	 *
	 * <p>This method returns as soon as the packet is sent.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the destination XBee.
	 * @param desAddress16 The 16-bit address of the destination XBee.
	 * @param srcEndpoint The source endpoint of the data packet.
	 * @param desEndpoint The destination endpoint of the data packet.
	 * @param clusterID The cluster ID of the data packet.
	 * @param profileID The profile ID of the data packet.
	 * @param data The byte array of the packet's data.
	 * 
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[], int)
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[], int)
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[], XBeePacketReceiveListener)
     * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[], XBeePacketReceiveListener)
     * @see #sendExplicitDataPacketAsync(XBee64BitAddress, int, int, byte[], byte[], byte[])
     * @see #sendExplicitDataPacketAsync(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 */
	public void sendExplicitDataPacketAsync(XBee64BitAddress desAddress64, 
			XBee16BitAddress desAddress16, int srcEndpoint, int desEndpoint, 
			byte[] clusterID, byte[] profileID, byte[] data)
					throws XBeeException, InvalidModeException {
		// A null listener means any transmit status from the remote device is not handed to a
		// caller.
		sendExplicitDataPacket(desAddress64, desAddress16, srcEndpoint, 
				desEndpoint, clusterID, profileID, data, null);
	}
	
	/**
	 * Creates a source route to the given XBee device using the provided addresses, using the
	 * 16-bit address {@code 0xFFFE} for the destination.
	 * 
	 * <p>This method returns as soon as the packet is sent.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the destination XBee.
	 * @param addresses The intermediate 16-bit addresses for the source route.
	 * 
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 */
	public void createSourceRoute(XBee64BitAddress desAddress64, ArrayList<XBee16BitAddress> addresses)
			throws XBeeException, InvalidModeException {
		// 0xFFFE is passed as the destination 16-bit address, leaving the route keyed on the
		// 64-bit address.
		createSourceRoute(desAddress64, new XBee16BitAddress("0xFFFE"), addresses);
	}
	
	/**
	 * Creates a source route to the given XBee device using the provided addresses.
	 * 
	 * <p>This method returns as soon as the packet is sent.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the destination XBee.
	 * @param desAddress16 The 16-bit address of the destination XBee.
	 * @param addresses The intermediate 16-bit addresses for the source route.
	 * 
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 */
	public void createSourceRoute(XBee64BitAddress desAddress64, XBee16BitAddress desAddress16,
			ArrayList<XBee16BitAddress> addresses)
					throws XBeeException, InvalidModeException {
		// The route packet takes no frame ID. It is always sent asynchronously, so no status is
		// awaited and none is returned.
		ZigBeeCreateSourceRoutePacket routePacket = new ZigBeeCreateSourceRoutePacket(
				desAddress64, desAddress16, addresses);
		
		// Errors raised while sending still reach the caller as XBeeException. A rejection by the
		// radio is not reported.
		sendXBeePacketAsync(routePacket);
	}
	
	/**
	 * Sends an AT command with the corresponding XBee parameters to the XBee that belongs to
	 * the provided 64-bit address, using the 16-bit address {@code 0xFFFE}.
	 * 
	 * <p>This method blocks until a response arrives or the configured timeout expires.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the device to query. 
	 * @param command The AT command to send. 
	 * 
	 * @return The response of the sent AT command, or {@code null} if no valid response was received.
	 * 
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, int)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, int)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommandAsync(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommandAsync(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 */
	public ATCommandResponse sendRemoteATCommand(XBee64BitAddress desAddress64, 
			ATCommand command) throws XBeeException, InvalidModeException {
		// Uses 0xFFFE and the configured timeout, then goes through the retrying blocking variant.
		return sendRemoteATCommand(desAddress64, new XBee16BitAddress("0xFFFE"), command, timeout);
	}
	
	/**
	 * Sends an AT command with the corresponding XBee parameters to the XBee that belongs to
	 * the provided 64-bit address, using the 16-bit address {@code 0xFFFE}.
	 * 
	 * <p>This method blocks until a response arrives or the given timeout expires.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the device to query.
	 * @param command The AT command to send. 
	 * @param timeout The time to wait in milliseconds.
	 * 
	 * @return The response of the sent AT command, or {@code null} if no valid response was received.
	 *         
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, int)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommandAsync(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommandAsync(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 */
	public ATCommandResponse sendRemoteATCommand(XBee64BitAddress desAddress64, 
			ATCommand command, int timeout) throws XBeeException, InvalidModeException {
		// Uses 0xFFFE and goes through the retrying variant with the caller's timeout.
		return sendRemoteATCommand(desAddress64, new XBee16BitAddress("0xFFFE"), command, timeout);
	}
	
	/**
	 * Sends an AT command with the corresponding XBee parameters to the XBee that belongs to
	 * the provided 64-bit address, using the 16-bit address {@code 0xFFFE}.
	 * 
	 * <p>This method returns as soon as the packet is sent. If there is a response associated with
	 * this request it will be given by the provided {@code XBeePacketReceiveListener} object.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the device to query. 
	 * @param command The AT command to send. 
	 * @param listener The {@code XBeePacketReceiveListener} object where the response packet received
	 *                 arrives.
	 * 
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, int)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, int)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommandAsync(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommandAsync(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 * @see com.pelviza.xbee.listeners.XBeePacketReceiveListener
	 */
	public void sendRemoteATCommand(XBee64BitAddress desAddress64, ATCommand command, 
			XBeePacketReceiveListener listener) throws XBeeException, InvalidModeException {
		// Uses 0xFFFE and forwards to the single-send listener variant, which makes no retries.
		sendRemoteATCommand(desAddress64, new XBee16BitAddress("0xFFFE"), command, listener);
	}

	/**
	 * Sends an AT command with the corresponding XBee parameters to the XBee that belongs to
	 * the provided addresses.
	 * 
	 * <p>This method blocks until a response arrives or the configured timeout expires.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the device to query. 
	 * @param desAddress16 The 16-bit address of the device to query.
	 * @param command The AT command to send. 
	 * 
	 * @return The response of the sent AT command, or {@code null} if no valid response was received.
	 * 
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, int)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, int)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommandAsync(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommandAsync(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 */
	public ATCommandResponse sendRemoteATCommand(XBee64BitAddress desAddress64, 
			XBee16BitAddress desAddress16, ATCommand command)
					throws XBeeException, InvalidModeException {
		// Reads the timeout field at call time and inherits the up-to-three-attempt behaviour.
		return sendRemoteATCommand(desAddress64, desAddress16, command, timeout);
	}
	
	/**
	 * Sends an AT command with the corresponding XBee parameters to the XBee that belongs to
	 * the provided addresses. The command is sent up to three times while the remote device
	 * answers with an invalid password or invalid frame status.
	 * 
	 * <p>This method blocks until a response arrives or the given timeout expires.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the device to query. 
	 * @param desAddress16 The 16-bit address of the device to query.
	 * @param command The AT command to send. 
	 * @param timeout The time to wait in milliseconds.
	 * 
	 * @return The response of the sent AT command, or {@code null} if no valid response was received.
	 *         
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, int)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommandAsync(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommandAsync(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 */
	public ATCommandResponse sendRemoteATCommand(XBee64BitAddress desAddress64, 
			XBee16BitAddress desAddress16, ATCommand command, int timeout)
					throws XBeeException, InvalidModeException {
		// The response starts as null, which is what the caller gets if no attempt produces a
		// parsed reply.
		ATCommandResponse response = null;
		
		XBeePacket packet = null;
		// Three is the total number of sends, including the first, not the number of retries after
		// it.
		int attempts = 3;
		boolean sent = false;
		
		// Retry while the password or frame is rejected.
		while (!sent && attempts > 0 && !wasCancelled) {
			// The counter drops before the send, so with attempts starting at 3 the loop body runs
			// at most three times: 3→2, 2→1, 1→0.
			attempts--;
			
			// isSecured() is checked again on every attempt. A retry therefore picks up any change
			// in security state or in secureCommandsPassword made while an earlier attempt was
			// waiting.
			if (isSecured())
				packet = new SecuredRemoteATCommandPacket(getNextFrameID(), secureCommandsPassword,
						desAddress64, desAddress16, remoteATOptions, command.getCommand(), 
						command.getParameter());
			else
				packet = new RemoteATCommandPacket(getNextFrameID(), desAddress64, desAddress16, 
						remoteATOptions, command.getCommand(), command.getParameter());
			
			// wasCancelled is checked again after the packet is built and before it is sent. A
			// cancellation that arrives in between skips the send, and the loop condition then
			// ends the loop.
			if (wasCancelled)
				continue;
			
			try {
				// The cast throws ClassCastException when the reply to this frame is some other
				// packet type. That case is caught below, so the method does not propagate it.
				RemoteATCommandResponsePacket responsePacket = 
						(RemoteATCommandResponsePacket)sendXBeePacket(packet, timeout);
				// The status and parameter come from the remote reply. getMode() records the local
				// device's operating mode in the response object.
				response = new ATCommandResponse(command, responsePacket.getCommandParameter(),
						responsePacket.getStatus(), getMode());
				
			} catch (ClassCastException e) {
				// The received packet is not a response from the sent packet.
				System.err.println("Received an invalid packet type after sending a Remote AT Command packet.");
				e.printStackTrace();
			}

			// Reset any pending errors or exceptions related to the remote security.
			invalidFrame = false;
			
			// Analyze response.
			if (response != null && response.getResponseStatus() == ATCommandStatus.INVALID_PASSWORD) {
				isRemoteSecurityVerified = false;
				invalidPassword = true;
				continue;
			}
			
			// INVALID_FRAME is handled like INVALID_PASSWORD, except that it sets invalidFrame
			// instead. invalidPassword keeps its previous value.
			if (response != null && response.getResponseStatus() == ATCommandStatus.INVALID_FRAME) {
				isRemoteSecurityVerified = false;
				invalidFrame = true;
				continue;
			}
			
			// Any other outcome counts as delivered and ends the loop. This includes a null
			// response, where no valid reply was parsed. invalidPassword is cleared only on this
			// path.
			sent = true;
			invalidPassword = false;
		}
		
		
		// Make sure the password is never left null.
		if (secureCommandsPassword == null)
			secureCommandsPassword = "";
		
		// The result may be null if nothing valid was parsed or the loop was cancelled before any
		// send. After three rejections it is the last rejected response.
		return response;
	}
	
	/**
	 * Sends an AT command with the corresponding XBee parameters to the XBee that belongs to
	 * the provided addresses.
	 * 
	 * <p>This method returns as soon as the packet is sent. If there is a response associated with
	 * this request it will be given by the provided {@code XBeePacketReceiveListener} object.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the device to query. 
	 * @param desAddress16 The 16-bit address of the device to query.
	 * @param command The AT command to send. 
	 * @param listener The {@code XBeePacketReceiveListener} object where the response packet received
	 *                 arrives.
	 * 
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, int)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, int)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommandAsync(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommandAsync(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 * @see com.pelviza.xbee.listeners.XBeePacketReceiveListener
	 */
	public void sendRemoteATCommand(XBee64BitAddress desAddress64, XBee16BitAddress desAddress16, 
			ATCommand command, XBeePacketReceiveListener listener) 
					throws XBeeException, InvalidModeException {
		// Generate the AT command packet.
		XBeePacket remoteATRequest = null;
		
		// The listener variant makes a single send with no retry and no wasCancelled check.
		// Password and frame rejections reach the listener as ordinary reply packets.
		if (isSecured()) {
			remoteATRequest = new SecuredRemoteATCommandPacket(getNextFrameID(), secureCommandsPassword,
					desAddress64, desAddress16, remoteATOptions, command.getCommand(), 
					command.getParameter());
		} else {
			remoteATRequest = new RemoteATCommandPacket(getNextFrameID(), desAddress64, 
					desAddress16, remoteATOptions, command.getCommand(), command.getParameter());
		}
		
		// When listener is null, as the async overloads pass, the frame is still sent and any
		// reply is not routed to a caller.
		sendXBeePacket(remoteATRequest, listener);
	}
	
	/**
	 * Sends an AT command with the corresponding XBee parameters to the XBee that belongs to
	 * the provided 64-bit address, using the 16-bit address {@code 0xFFFE}.
	 * 
	 * <p>This method returns as soon as the packet is sent.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the device to query.  
	 * @param command The AT command to send. 
	 * 
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, int)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, int)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommandAsync(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 */
	public void sendRemoteATCommandAsync(XBee64BitAddress desAddress64, ATCommand command) 
			throws XBeeException, InvalidModeException {
		// Delegates with 0xFFFE and a null listener, so one frame is sent and no reply is routed
		// back.
		sendRemoteATCommand(desAddress64, new XBee16BitAddress("0xFFFE"), command, null);
	}
	
	/**
	 * Sends an AT command with the corresponding XBee parameters to the XBee that belongs to
	 * the provided addresses.
	 * 
	 * <p>This method returns as soon as the packet is sent.</p>
	 * 
	 * @param desAddress64 The 64-bit address of the device to query.  
	 * @param desAddress16 The 16-bit address of the device to query.
	 * @param command The AT command to send. 
	 * 
	 * @throws InvalidModeException If the device is not in a valid mode.
	 * @throws XBeeException If there is any XBee related error.
	 * 
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, int)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, int)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommandAsync(XBee64BitAddress, ATCommand)
	 */
	public void sendRemoteATCommandAsync(XBee64BitAddress desAddress64, 
			XBee16BitAddress desAddress16, ATCommand command)
					throws XBeeException, InvalidModeException {
		// Passes a null listener, so this is a single send with no retry on a password or frame
		// rejection.
		sendRemoteATCommand(desAddress64, desAddress16, command, null);
	}
	
	/**
	 * Returns the device type for the associated String identifier.
	 * 
	 * @param deviceTypeID The device type ID of the device type to guess.
	 * 
	 * @return The device type identified by the given ID, {@code XBeeDeviceType.UNKNOWN} if no
	 *         device type is identified with that ID.
	 */
	protected static XBeeDeviceType guessDeviceType(String deviceTypeID) {
		// UNKNOWN is the fallback for any numeric ID not listed below, e.g. 5 or 7.
		XBeeDeviceType type = XBeeDeviceType.UNKNOWN;
		// A non-numeric or null string makes parseInt throw NumberFormatException before any
		// mapping. Leading or trailing spaces also make it throw.
		int typeID = Integer.parseInt(deviceTypeID);
		switch (typeID) {
		// ID 0 maps to ROUTER.
		case 0:
			type = XBeeDeviceType.ROUTER;
			break;
		// IDs 1 and 3 both map to COORDINATOR.
		case 1:
		case 3:
			type = XBeeDeviceType.COORDINATOR;
			break;
		// IDs 2, 4 and 6 all map to END_DEVICE.
		case 2:
		case 4:
		case 6:
			type = XBeeDeviceType.END_DEVICE;
			break;
		default:
			break;
		}
		// The result is never null: every path leaves either a listed type or UNKNOWN.
		return type;
	}
}
