package com.pelviza.xbee;

import android.content.Context;

import com.pelviza.xbee.exceptions.InvalidModeException;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.listeners.XBeePacketReceiveListener;
import com.pelviza.xbee.models.NeighborRelationship;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeDeviceType;
import com.pelviza.xbee.models.XBeeProtocol;
import com.pelviza.xbee.packet.common.ExplicitAddressingPacket;
import com.pelviza.xbee.packet.common.TransmitStatusPacket;
import com.pelviza.xbee.packet.zigbee.ZigBeeCreateSourceRoutePacket;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class represents an XBee Smart Energy device.
 * 
 */
public class SmartEnergyDevice extends XBeeDevice {
	
	/**
	 * The profile ID of the node.
	 */
	protected byte[] profileID;
	
	/**
	 * The manufacturer ID of the node.
	 */
	protected byte[] manufacturerID;
	
	/**
	 * The parent address of the node.
	 */
	protected XBee16BitAddress parentAddress = new XBee16BitAddress("0xFFFE");
	
	/**
	 * The signal strength of the node.
	 */
	protected int signalStrength = NO_SIGNAL_STRENGTH;
	
	/** Signal strength value used when none has been set. */
	public static final int NO_SIGNAL_STRENGTH = 0;
	
	/**
	 * The default broadcast radius for this device.
	 */
	protected static final int DEFAULT_BROADCAST_RADIUS = 0;
	
	/**
	 * The broadcast radius for this device.
	 */
	protected int broadcastRadius = DEFAULT_BROADCAST_RADIUS;
	
	/**
	 * Class constructor. Instantiates a new {@link SmartEnergyDevice} object with the 
	 * given port name and baud rate.
	 * 
	 * @param port The serial/USB port's name to which the XBee Smart Energy device is 
	 *             attached (COM1, ttyS0, etc.)
	 * @param baudRate The serial/USB port's baud rate.
	 * 
	 * @throws XBeeException if there is any error opening the connection with the XBee Smart Energy device.
	 * 
	 * @see #SmartEnergyDevice(Context, int)
	 */
	public SmartEnergyDevice(String port, int baudRate) throws XBeeException {
		// Opens the connection through the parent constructor; any failure there surfaces as the
		// XBeeException declared here, so no instance is returned for an unreachable port.
		super(port, baudRate);
	}
	
	/**
	 * Class constructor. Instantiates a new {@link SmartEnergyDevice} object with the 
	 * given Android {@code Context} and baud rate.
	 * 
	 * @param androidContext The Android {@code Context} required to get access to USB manager
	 *                       and obtain the connection with the XBee Smart Energy device.
	 * @param baudRate The serial/USB port's baud rate.
	 * 
	 * @throws XBeeException if there is any error opening the connection with the XBee Smart Energy device.
	 * 
	 * @see #SmartEnergyDevice(String, int)
	 */
	public SmartEnergyDevice(Context androidContext, int baudRate) throws XBeeException{
		// The Android variant reaches the module through the USB manager of the given Context
		// instead of a named port, with the same baud rate meaning as the port-name constructor.
		super(androidContext, baudRate);
	}

	/**
	 * Constructor used to create XBee Smart Energy devices 
	 * based on an old one.
	 * 
	 * @param oldDevice XBee device to get from all the common data.
	 */
	SmartEnergyDevice(XBeeDevice oldDevice) {
		// Copies the common data of an existing XBee device into a Smart Energy view of it;
		// profile ID, manufacturer ID, parent address, signal strength and broadcast radius start
		// from this class's field defaults.
		super(oldDevice);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param localDevice Local XBee Smart Energy device used to communicate with the new XBee Smart Energy device.
	 * @param nodeIdentifier The node identifier of the new XBee Smart Energy device.
	 * @param address16 The 16-bit address.
	 * @param address64 The 64-bit address.
	 * @param deviceType The XBee device type.
	 * 
	 * @throws XBeeException If there is an error initializing the device parameters.
	 */
	SmartEnergyDevice(XBeeDevice localDevice, String nodeIdentifier, XBee16BitAddress address16, XBee64BitAddress address64, XBeeDeviceType deviceType) throws XBeeException {
		// Passing a null parent address selects the overload that always initializes parameters,
		// so this form reads the remote device's values during construction.
		this(localDevice, nodeIdentifier, address16, address64, deviceType, null);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param localDevice Local XBee Smart Energy device used to communicate with the new XBee Smart Energy device.
	 * @param nodeIdentifier The node identifier of the new XBee Smart Energy device.
	 * @param address16 The 16-bit address.
	 * @param address64 The 64-bit address.
	 * @param deviceType The XBee device type.
	 * @param initData {@code true} to retrieve all device's parameter values, 
	 *                 {@code false} otherwise.
	 * 
	 * @throws XBeeException If there is an error initializing the device parameters.
	 */
	SmartEnergyDevice(XBeeDevice localDevice, String nodeIdentifier, XBee16BitAddress address16, XBee64BitAddress address64, XBeeDeviceType deviceType, boolean initData) throws XBeeException {
		// Delegates with a null parent address, so getParentAddress returns null afterwards rather
		// than the field's default value.
		this(localDevice, nodeIdentifier, address16, address64, deviceType, null, initData);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param localDevice Local XBee Smart Energy device used to communicate with the new XBee Smart Energy device.
	 * @param nodeIdentifier The node identifier of the new XBee Smart Energy device.
	 * @param address16 The 16-bit address.
	 * @param address64 The 64-bit address.
	 * @param deviceType The XBee device type.
	 * @param parentAddress The 16-bit address of the parent device.
	 * 
	 * @throws XBeeException If there is an error initializing the device parameters.
	 * 
	 */
	SmartEnergyDevice(XBeeDevice localDevice, String nodeIdentifier, XBee16BitAddress address16, XBee64BitAddress address64, XBeeDeviceType deviceType, XBee16BitAddress parentAddress) throws XBeeException {
		// A parent address without an explicit initData flag means parameters are read, which can
		// block on the radio and can throw during construction.
		this(localDevice, nodeIdentifier, address16, address64, deviceType, parentAddress, true);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param localDevice Local XBee Smart Energy device used to communicate with the new XBee Smart Energy device.
	 * @param nodeIdentifier The node identifier of the new XBee Smart Energy device.
	 * @param address16 The 16-bit address.
	 * @param address64 The 64-bit address.
	 * @param deviceType The XBee device type.
	 * @param parentAddress The 16-bit address of the parent device.
	 * @param initData {@code true} to retrieve all device's parameter values, 
	 *                 {@code false} otherwise.
	 * 
	 * @throws XBeeException If there is an error initializing the device parameters.
	 * 
	 */
	SmartEnergyDevice(XBeeDevice localDevice, String nodeIdentifier, XBee16BitAddress address16, XBee64BitAddress address64, XBeeDeviceType deviceType, XBee16BitAddress parentAddress, boolean initData) throws XBeeException {
		// The parent constructor is told not to initialize, so that the 16-bit and parent
		// addresses are assigned before initializeParameters runs below.
		super(localDevice, nodeIdentifier, address64, deviceType, false);
		// Stored as given, including null; the parent constructor only receives the 64-bit
		// address.
		this.address16 = address16;
		// Overwrites the field initializer, so the default value survives only through
		// constructors that do not reach this one.
		this.parentAddress = parentAddress;
		
		// Retrieve device's parameters values.
		if (initData)
			initializeParameters();
	}
	
	/*
	 * @see com.pelviza.xbee.XBeeDevice#getXBeeProtocol()
	 */
	@Override
	public XBeeProtocol getXBeeProtocol() {
		// Fixed for this class; callers rely on it to tell Smart Energy devices apart from other
		// XBee device types.
		return XBeeProtocol.SMART_ENERGY;
	}
	/**
	 * Returns the parent address of the node.
	 * 
	 * 
	 * @return The parent address of the node.
	 * 
	 * 
	 */
	public XBee16BitAddress getParentAddress() {
		// May be null when the device was built through a constructor that passed no parent
		// address.
		return parentAddress;
	}
	/**
	 * Sets the parent address of the node.
	 * 
	 * 
	 */
	public void setParentaddress(XBee16BitAddress parentAddress) {
		// Stores the reference as given; null is accepted and later returned unchanged.
		this.parentAddress = parentAddress;
	}
	
	/**
	 * Returns the profile ID of the node.
	 * 
	 * 
	 * @return The profile ID of the node.
	 * 
	 * 
	 */
	public byte[] getProfileID() {
		// Null until set, because no constructor shown here assigns the profile ID.
		return profileID;
	}
	/**
	 * Sets the profile ID of the node.
	 * 
	 * 
	 */
	public void setProfileID(byte[] profileID) {
		// Keeps the caller's array reference, so later changes to that array are visible through
		// getProfileID.
		this.profileID = profileID;
	}
	
	/**
	 * Returns the manufacturer ID of the node.
	 * 
	 *
	 * @return The manufacturer ID of the node.
	 * 
	 *
	 */
	public byte[] getManufacturerID() {
		// Null until set, because no constructor shown here assigns the manufacturer ID.
		return manufacturerID;
	}
	
	/**
	 * Sets the manufacturer ID of the node.
	 * 
	 *  
	 */
	public void setManufacturerID(byte[] manufacturerID) {
		// Keeps the caller's array reference, so later changes to that array are visible through
		// getManufacturerID.
		this.manufacturerID = manufacturerID;
	}
	/**
	 * Returns the signal strength.
	 * @return the signalStrength
	 */
	public int getSignalStrength() {
		// Equals NO_SIGNAL_STRENGTH, which is 0, until a value has been set.
		return signalStrength;
	}
	/**
	 * Sets the signal strength.
	 * @param signalStrength the signalStrength to set
	 */
	public void setSignalStrength(int signalStrength) {
		// No range check is made; any int is stored.
		this.signalStrength = signalStrength;
	}

	/**
	 * Sets the broadcast radius.
	 * @param broadcastRadius the broadcastRadius to set
	 */
	public void setBroadcastRadius(int broadcastRadius) {
		// Read each time an explicit addressing packet is built, so a change applies to all later
		// sends from this instance.
		this.broadcastRadius = broadcastRadius;
	}
	
	/**
	 * Returns the broadcast radius.
	 * @return the broadcastRadius
	 */
	public int getBroadcastRadius() {
		// Starts at DEFAULT_BROADCAST_RADIUS, which is 0, until changed.
		return broadcastRadius;
	}
	
	
	/**
	 * Sends the provided explicit data packet to the XBee Smart Energy Device.
	 * 
	 * <p>This method blocks until a success or error response arrives or the configured 
	 * receive timeout expires (see {@link #getReceiveTimeout()}.</p>
	 * 
	 * @param desAddress64 64-bit address of the destination XBee Smart Energy device.
	 * @param clusterID Cluster ID of the destination XBee Smart Energy device.
	 * @param profileID Profile ID of the destination XBee Smart Energy device.
	 * @param data The data packet to send.
	 * @return The response packet from the XBee Smart Energy device.
	 * 
	 * @throws XBeeException if there is any error sending the packet or timeout 
	 *                       expires.
	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.
	 */
	public TransmitStatusPacket sendExplicitDataPacket(XBee64BitAddress desAddress64, int srcEndpoint, int desEndpoint, byte[] clusterID, byte[] profileID, byte[] data) throws XBeeException, InvalidModeException {
		// With no 16-bit address known, the 0xFFFE value is sent, the same value this class uses
		// as its default parent address; the timeout is the device's configured one.
		return sendExplicitDataPacket(desAddress64, new XBee16BitAddress("0xFFFE"), srcEndpoint, desEndpoint, clusterID, profileID, data, timeout);
	}
	
	/**
	 * Sends the provided explicit data packet to the XBee Smart Energy Device.
	 * 
	 * <p>This method blocks until a success or error response arrives or the provided 
	 * receive time expires.</p>
	 * 
	 * @param desAddress64 64-bit address of the destination XBee Smart Energy device.
	 * @param clusterID Cluster ID of the destination XBee Smart Energy device.
	 * @param profileID Profile ID of the destination XBee Smart Energy device.
	 * @param data The data packet to send.
	 * @param receiveTimeout Timeout in milliseconds to wait for the packet to send.
	 * @return The response packet from the XBee Smart Energy device.
	 * 
	 * @throws XBeeException	if there is any error sending the packet or timeout 
	 * 							expires.
	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.
	 * 
	 */
	public TransmitStatusPacket sendExplicitDataPacket(XBee64BitAddress desAddress64, int srcEndpoint, int desEndpoint, byte[] clusterID, byte[] profileID, byte[] data, int receiveTimeout) throws XBeeException, InvalidModeException {
		// Same as the previous overload, but waits for the given receiveTimeout instead of the
		// configured timeout.
		return sendExplicitDataPacket(desAddress64, new XBee16BitAddress("0xFFFE"), srcEndpoint, desEndpoint, clusterID, profileID, data, receiveTimeout);
	}
	
	/**
	 * Sends the provided explicit data packet to the XBEE Smart Energy device.
	 * 
	 * <p>This method blocks until a success or error response arrives or the configured 
	 * receive timeout expires (see {@link #getReceiveTimeout()}.</p>
	 * 
	 * @param desAddress64 64-bit address of the destination XBee Smart Energy device.
	 * @param desAddress16 16-bit address of the destination XBee Smart Energy device.
	 * @param clusterID Cluster ID of the destination XBee Smart Energy device.
	 * @param profileID Profile ID of the destination XBee Smart Energy device.
	 * @param data The data packet to send.
	 * @return The response packet 
	 * 
	 * @throws XBeeException if there is any error sending the packet or timeout 
	 *                       expires.
	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.
	 */
	public TransmitStatusPacket sendExplicitDataPacket(XBee64BitAddress desAddress64, XBee16BitAddress desAddress16, int srcEndpoint, int desEndpoint, byte[] clusterID, byte[] profileID, byte[] data) throws XBeeException, InvalidModeException {
		// Uses the configured receive timeout held in the timeout field.
		return sendExplicitDataPacket(desAddress64, desAddress16, srcEndpoint, desEndpoint, clusterID, profileID, data, timeout);
	}
	
	/**
	 * Sends the provided explicit data packet to the XBee Smart Energy device.
	 * 
	 * <p>This method blocks until a success or error response arrives or the provided 
	 * receive timeout expires. If the transmit options disable the acknowledgement, the 
	 * packet is sent asynchronously and {@code null} is returned.</p>
	 * 
	 * @param desAddress64 64-bit address of the XBee Smart Energy device.
	 * @param desAddress16 16-bit address of the destination XBee Smart Energy device.
	 * @param clusterID Cluster ID of the destination XBee Smart Energy device.
	 * @param profileID Profile ID of the destination XBee Smart Energy device.
	 * @param data The data packet to send.
	 * @param receiveTimeout Timeout in milliseconds to wait for the packet to send
	 * @return The response packet, or {@code null} if none was received.
	 * 
	 * @throws XBeeException	if there is any error sending the packet or timeout 
	 * 							expires.
	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.
	 */
	public TransmitStatusPacket sendExplicitDataPacket(XBee64BitAddress desAddress64, XBee16BitAddress desAddress16, int srcEndpoint, int desEndpoint, byte[] clusterID, byte[] profileID, byte[] data, int receiveTimeout) throws XBeeException, InvalidModeException {
		// Stays null when acknowledgement is disabled or the reply has an unexpected type, so
		// callers must handle a null result.
		TransmitStatusPacket response = null;
		// The frame ID is taken before sending; the packet also carries the current
		// broadcastRadius and transmitOptions fields.
		ExplicitAddressingPacket transmitRequest = new ExplicitAddressingPacket(getNextFrameID(), desAddress64, desAddress16, srcEndpoint, desEndpoint, clusterID, profileID, broadcastRadius, transmitOptions, data);
		
		// Bit 0 of the transmit options disables the acknowledgement.
		if ((transmitOptions & 1) == 1)
			sendXBeePacketAsync(transmitRequest);
		else {
			// A reply of another packet type is reported and turned into a null return instead of
			// a thrown exception.
			try {
				// Blocks for up to receiveTimeout; a timeout or send failure propagates as
				// XBeeException rather than being caught here.
				response = (TransmitStatusPacket)sendXBeePacket(transmitRequest, receiveTimeout);
			} catch (ClassCastException e) {
				// The error is only printed to standard error; the caller just sees a null result.
				System.err.println("Received an invalid packet type after sending an Explicit Transmit packet.");
				e.printStackTrace();
			}
		}
		
		// Null in the asynchronous case, as well as after a wrong reply type.
		return response;
	}
	
	/**
	 * Sends the provided explicit data packet to the given XBee Smart Energy device.
	 * 
	 * <p>This method returns immediately and the given packet receive listener is 
	 * called when a response arrives or the operation times out (see 
	 * {@link #getReceiveTimeout()}).</p>
	 * 
	 * @param desAddress64 64-bit address of the destination XBee Smart Energy device.
	 * @param clusterID Cluster ID of the destination XBee Smart Energy device.
	 * @param profileID Profile ID of the destination XBee Smart Energy device.
	 * @param data The data packet to send.
	 * @param listener The listener called when response arrives.
	 * 
	 * @throws XBeeException if there is any error sending the packet.
	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.
	 */
	public void sendExplicitDataPacket(XBee64BitAddress desAddress64, int srcEndpoint, int desEndpoint, byte[] clusterID, byte[] profileID, byte[] data, XBeePacketReceiveListener listener) throws XBeeException, InvalidModeException {
		// Uses the 0xFFFE 16-bit address, as in the blocking overloads without one.
		sendExplicitDataPacket(desAddress64, new XBee16BitAddress("0xFFFE"), srcEndpoint, desEndpoint, clusterID, profileID, data, listener);
	}
	
	/**
	 * Sends the provided explicit data packet to the given XBee Smart Energy device.
	 * 
	 * <p>This method returns immediately and the given packet receive listener is 
	 * called when a response arrives or the operation times out (see 
	 * {@link #getReceiveTimeout()}).</p>
	 * 
	 * @param desAddress64 64-bit address of the destination XBee Smart Energy device.
	 * @param desAddress16 16-bit address of the destination XBee Smart Energy device.
	 * @param clusterID Cluster ID of the destination XBee Smart Energy device.
	 * @param profileID Profile ID of the destination XBee Smart Energy device.
	 * @param data The data packet to send.
	 * @param listener The listener called when response arrives.
	 * 
	 * @throws XBeeException if there is any error sending the packet.
	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.
	 */
	public void sendExplicitDataPacket(XBee64BitAddress desAddress64, XBee16BitAddress desAddress16, int srcEndpoint, int desEndpoint, byte[] clusterID, byte[] profileID, byte[] data, XBeePacketReceiveListener listener) throws XBeeException, InvalidModeException {
		// Built exactly as in the blocking variant, so broadcast radius and transmit options
		// behave the same way.
		ExplicitAddressingPacket transmitRequest = new ExplicitAddressingPacket(getNextFrameID(), desAddress64, desAddress16, srcEndpoint, desEndpoint, clusterID, profileID, broadcastRadius, transmitOptions, data);
		
		// Bit 0 of the transmit options disables the acknowledgement.
		if ((transmitOptions & 1) == 1)
			sendXBeePacketAsync(transmitRequest);
		else
			sendXBeePacket(transmitRequest, listener);
	}
	
	/**
	 * Sends asynchronously (only transmit, no response available) the provided explicit data packet to the XBEE Smart Energy device.
	 * 
	 * <p>This method returns immediately.</p>
	 * 
	 * @param desAddress64 64-bit address of the XBee Smart Energy device.
	 * @param clusterID Cluster ID of the destination XBee Smart Energy device.
	 * @param profileID Profile ID of the destination XBee Smart Energy device.
	 * @param data The data packet to send.
	 * 
	 * @throws XBeeException if there is any error sending the packet.
	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.
	 */
	public void sendExplicitDataPacketAsync(XBee64BitAddress desAddress64, int srcEndpoint, int desEndpoint, byte[] clusterID, byte[] profileID, byte[] data) throws XBeeException, InvalidModeException {
		// Passes a null listener, so no response is delivered to any caller.
		sendExplicitDataPacket(desAddress64, new XBee16BitAddress("0xFFFE"), srcEndpoint, desEndpoint, clusterID, profileID, data, null);
	}
	
	/**
	 * Sends asynchronously (only transmit, no response available) the provided explicit data packet to the XBEE Smart Energy device.
	 * 
	 * <p>This method returns immediately.</p>
	 * 
	 * @param desAddress64 64-bit address of the destination XBee Smart Energy device.
	 * @param desAddress16 16-bit address of the destination XBee Smart Energy device.
	 * @param clusterID Cluster ID of the destination XBee Smart Energy device.
	 * @param profileID Profile ID of the destination XBee Smart Energy device.
	 * @param data The data packet to send.
	 * 
	 * @throws XBeeException if there is any error sending the packet.
	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.
	 */
	public void sendExplicitDataPacketAsync(XBee64BitAddress desAddress64, XBee16BitAddress desAddress16, int srcEndpoint, int desEndpoint, byte[] clusterID, byte[] profileID, byte[] data) throws XBeeException, InvalidModeException {
		// A null listener means any reply is not delivered to any caller.
		sendExplicitDataPacket(desAddress64, desAddress16, srcEndpoint, desEndpoint, clusterID, profileID, data, null);
	}
	
	/**
	 * Sends asynchronously a create source route packet to program the specified route to the destination.
	 * 
	 * @param desAddress64 64-bit address of the destination XBee Smart Energy device.
	 * @param addresses an ordered list of the addresses to be programmed in the route.
	 * 
	 * @throws XBeeException if there is any error sending the packet.
	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.	
	 */
	public void createSourceRoute(XBee64BitAddress desAddress64, ArrayList<XBee16BitAddress> addresses) throws XBeeException, InvalidModeException {
		// Uses the 0xFFFE 16-bit address when only the 64-bit destination is given.
		createSourceRoute(desAddress64, new XBee16BitAddress("0xFFFE"), addresses);
	}
	
	
	/**
	 * Sends asynchronously a create source route packet to program the specified route to the destination.
	 * 
	 * @param desAddress64 64-bit address of the XBee Smart Energy device.
	 * @param desAddress16 16-bit address of the XBee Smart Energy device.
	 * @param addresses an ordered list of the addresses to be programmed in the route.
	 * 
	 * @throws XBeeException if there is any error sending the packet.
	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.	
	 */
	public void createSourceRoute(XBee64BitAddress desAddress64, XBee16BitAddress desAddress16, ArrayList<XBee16BitAddress> addresses) throws XBeeException, InvalidModeException {
		// The order of addresses in the list is the order programmed into the route.
		ZigBeeCreateSourceRoutePacket routePacket = new ZigBeeCreateSourceRoutePacket(desAddress64, desAddress16, addresses);
		// Sent without waiting, so nothing here confirms the route was stored on the device.
		sendXBeePacketAsync(routePacket);
	}
	
	/**
	 * This method reads synchronously the neighbor table of this XBee Smart Energy device.
	 * 
	 * <p>All devices contained in the neighbor table will be properly initialized and tagged as 
	 * known devices to ease future searches.</p>
	 * 
	 * <p>This method blocks until the neighbor table has been read totally or partially or 
	 * the default timeout of 20 seconds expires.</p>
	 * 
	 * @return Map with all the devices registered in the neighbor table and their relation type
	 *         with the local XBee Smart Energy device.
	 *  
	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.
	 * @throws XBeeException if there is any problem reading the neighbor table.
	 * 
	 * @see com.pelviza.xbee.models.NeighborRelationship
	 * 
	 */
	public HashMap<XBeeDevice, NeighborRelationship> getNeighborTable() throws XBeeException, InvalidModeException {
		// The default timeout is 20000 milliseconds, which is 20 seconds.
		return getNeighborTable(20000);
	}

	/**
	 * This method reads synchronously the neighbor table of this XBee Smart Energy device.
	 * 
	 * <p>All devices contained in the neighbor table will be properly initialized and tagged as 
	 * known devices to ease future searches.</p>
	 * 
	 * <p>This method blocks until the neighbor table has been read totally or partially or 
	 * the provided discover timeout expires.</p>
	 * 
	 * @param timeout Timeout to wait before finishing the neighbor table read action.
	 * @return Map with all the devices registered in the neighbor table and their relation type
	 *         with the local XBee Smart Energy device.
	 *  
	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.
	 * @throws XBeeException if there is any problem reading the neighbor table.
	 * 
	 * @see com.pelviza.xbee.models.NeighborRelationship
	 * 
	 */
	public HashMap<XBeeDevice, NeighborRelationship> getNeighborTable(int timeout) throws XBeeException, InvalidModeException {
		// By default the found devices are initialized and API Out mode is configured for the
		// read.
		return getNeighborTable(timeout, true, true);
	}

	/**
	 * This method reads synchronously the neighbor table of this XBee Smart Energy device.
	 *                               
	 * <p>This method blocks until the neighbor table has been read totally or partially or 
	 * the provided discover timeout expires.</p>
	 * 
	 * @param timeout Timeout to wait before finishing the neighbor table read action.
	 * @param initializeDevices {@code true} to properly initialize all the devices found in the neighbor
	 *                          table response, {@code false} otherwise.
	 * @param configureAO {@code true} to temporarily configure the API Out mode while reading 
	 *        the neighbor table, {@code false} to keep the current AO value.
	 * @return Map with all the devices registered in the neighbor table and their relation type
	 *         with the local XBee Smart Energy device.
	 *  
	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.
	 * @throws XBeeException if there is any problem reading the neighbor table.
	 * 
	 * @see com.pelviza.xbee.models.NeighborRelationship
	 * 
	 */
	public HashMap<XBeeDevice, NeighborRelationship> getNeighborTable(int timeout, boolean initializeDevices, boolean configureAO) throws XBeeException, InvalidModeException {
		// A new reader is built for each call, so separate calls share no read state.
		NeighborTableReader reader = new NeighborTableReader(this, initializeDevices, configureAO, timeout);
		// Blocks until the table is read, fully or partly, or the timeout ends.
		return reader.readNeighborTable();
	}
	
	/**
	 * This method reads asynchronously the neighbor table of this XBee Smart Energy device.
	 * 
	 * <p>The given listener is notified of the read results. All devices found will be 
	 * properly initialized.</p>
	 * 
	 * <p>The read operation uses a default timeout of 20 seconds.</p>
	 *  
	 * @param listener Listener to be notified when a discovered device is found.
	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.  
	 * @throws XBeeException if there is any problem reading the neighbor table.
	 * 
	 */
	public void getNeighborTable(NeighborTableReader.INeighborTableReadListener listener) throws XBeeException, InvalidModeException {
		// The defaults match the blocking form: 20000 ms, devices initialized, API Out mode
		// configured.
		getNeighborTable(listener, 20000, true, true);
	}
	
	/**
	 * This method reads asynchronously the neighbor table of this XBee Smart Energy device.
	 * 
	 * <p>The given listener is notified of the read results. All devices found will be 
	 * properly initialized.</p>
	 *  
	 * @param listener Listener to be notified when a discovered device is found.
	 * @param timeout Timeout to wait before finishing the neighbor table read action.
	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.  
	 * @throws XBeeException if there is any problem reading the neighbor table.
	 * 
	 */
	public void getNeighborTable(NeighborTableReader.INeighborTableReadListener listener, int timeout) throws XBeeException, InvalidModeException {
		// Devices are initialized and API Out mode is configured, as in the blocking defaults.
		getNeighborTable(listener, timeout, true, true);
	}
	
	/**
	 * This method reads asynchronously the neighbor table of this XBee smart Energy device.
	 * 
	 * <p>The given listener is notified of the read results.</p>
	 *  
	 * @param listener Listener to be notified when a discovered device is found.
	 * @param timeout The time to wait before finishing the neighbor table read action.
	 * @param initializeDevices {@code true} to properly initialize all the devices found in the neighbor 
	 *                          table response, {@code false} otherwise.
	 * @param configureAO {@code true} to temporarily configure the API Out mode while reading 
	 *        the neighbor table, {@code false} to keep the current AO value.
	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.  
	 * @throws XBeeException if there is any problem reading the neighbor table.
	 * 
	 */
	public void getNeighborTable(NeighborTableReader.INeighborTableReadListener listener, int timeout, boolean initializeDevices, boolean configureAO) throws XBeeException, InvalidModeException {
		// Each call gets its own reader; results reach only the given listener.
		NeighborTableReader tableReader =  new NeighborTableReader(this, initializeDevices, configureAO, timeout);
		// Returns once the read has started, and results are delivered later through the listener.
		tableReader.readNeighborTable(listener);
	}
	
	/**
	 * This method reads the route table of this XBee Smart Energy device.
	 *                         
	 * <p>This method blocks until the complete route table has been read or the default 
	 * timeout of 20 seconds expires.</p>
	 * 
	 * @return The {@code ArrayList} with the route table for this device.
	 * 
	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.  
	 * @throws XBeeException if the route table read process failed.
	 * 
	 * @see Route
	 * 
	 */
	public ArrayList<Route> getRouteTable() throws XBeeException, InvalidModeException {
		// Defaults to 20000 ms and configures API Out mode for the read.
		return getRouteTable(20000, true);
	}
	
	/**
	 * This method reads the route table of this XBee Smart Energy device.
	 * 
	 * <p>This method blocks until the complete route table has been read or the 
	 * provided timeout expires.</p>
	 * 
	 * @param timeout Timeout to wait before finishing the route table read action.
	 * @return The {@code ArrayList} with the route table for this device.

	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.  
	 * @throws XBeeException if the route table read process failed.
	 * 
	 * @see Route
	 * 
	 */
	public ArrayList<Route> getRouteTable(int timeout) throws XBeeException, InvalidModeException {
		// API Out mode is configured during the read unless the three-argument overload is used.
		return getRouteTable(timeout, true);
	}
	
	/**
	 * This method reads the route table of this XBee Smart Energy device.
	 * 
	 * <p>This method blocks until the complete route table has been read or the 
	 * provided timeout expires.</p>
	 * 
	 * @param timeout Timeout to wait before finishing the route table read action.
	 * @param configureAO {@code true} to temporarily configure the API Out mode while reading 
	 *        the route table, {@code false} to keep the current AO value.
	 * @return The {@code ArrayList} with the route table for this device.
	 * 
	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.  
	 * @throws XBeeException if the route table read process failed.
	 * 
	 * @see Route
	 * 
	 */
	public ArrayList<Route> getRouteTable(int timeout, boolean configureAO) throws XBeeException, InvalidModeException {
		// A new reader is built for each call with the given options.
		RouteTableReader reader = new RouteTableReader(this, configureAO, timeout);
		// Blocks until the whole table is read or the timeout expires.
		return reader.readRouteTable();
	}
	
	/**
	 * This method reads the route table of this XBee Smart Energy device asynchronously.
	 * 
	 * <p>The given listener is notified of the read results. The read operation uses 
	 * a default timeout of 20 seconds.</p>
	 *  
	 * @param listener Listener to be notified when a new route is found.
	 * 
	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.  
	 * @throws XBeeException if the route table read process failed.
	 * 
	 */
	public void getRouteTable(RouteTableReader.IRouteTableReadListener listener) throws XBeeException, InvalidModeException {
		// Uses the same 20000 ms default and API Out setting as the blocking form.
		getRouteTable(listener, 20000, true);
	}
	
	/**
	 * This method reads the route table of this XBee Smart Energy device asynchronously.
	 * 
	 * <p>The given listener is notified of the read results.</p>
	 *  
	 * @param listener Listener to be notified when a new route is found.
	 * @param timeout Timeout to wait before finishing the route table read action.
	 * 
	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.  
	 * @throws XBeeException if the route table read process failed.
	 * 
	 */
	public void getRouteTable(RouteTableReader.IRouteTableReadListener listener, int timeout) throws XBeeException, InvalidModeException {
		// API Out mode is configured during the read.
		getRouteTable(listener, timeout, true);
	}
	
	/**
	 * This method reads the route table of this XBee Smart Energy device asynchronously.
	 * 
	 * <p>The given listener is notified of the read results.</p>
	 * 
	 * @param listener Listener to be notified when a new route is found.
	 * @param timeout The time to wait before finishing the route table read action.
	 * @param configureAO {@code true} to temporarily configure the API Out mode while reading 
	 *        the route table, {@code false} to keep the current AO value.
	 *        
	 * @throws InvalidModeException if the operating mode of this XBee Smart Energy device is different 
	 *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.  
	 * @throws XBeeException if the route table read process failed.
	 * 
	 */
	public void getRouteTable(RouteTableReader.IRouteTableReadListener listener, int timeout, boolean configureAO) throws XBeeException, InvalidModeException {
		// A new reader is built for each call, so concurrent reads do not share state here.
		RouteTableReader reader = new RouteTableReader(this, configureAO, timeout);
		// Results are delivered through the listener rather than returned.
		reader.readRouteTable(listener);
	}
}
