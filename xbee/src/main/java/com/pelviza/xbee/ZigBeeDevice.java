package com.pelviza.xbee;

import android.content.Context;

import com.pelviza.xbee.exceptions.InvalidModeException;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.listeners.XBeePacketReceiveListener;
import com.pelviza.xbee.models.ATCommand;
import com.pelviza.xbee.models.ATCommandResponse;
import com.pelviza.xbee.models.ATCommandStatus;
import com.pelviza.xbee.models.NeighborRelationship;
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
import java.util.HashMap;

/**
 * This class represents a ZigBee device. Its purpose is to provide a simple 
 * interface to manage the communication with a ZigBee module. 
 * 
 * <p>To send packets, the class provides two kinds of methods:</p>
 * 
 * <ol>
 * <li>Using methods that returns the response of the packet if it was received successfully:</li>
 *     <ul>
 *         <li><b>sendDataPacket()</b></li>
 *         <li><b>sendExplicitDataPacket()</b></li>
 *         <li><b>sendRemoteATCommand()</b></li>
 *     </ul>
 *     <br>
 * <li>Using methods that let you add a listener to notify the reception of the response:</li>
 * 	   <ul>
 *         <li><b>sendDataPacket()</b></li>
 *         <li><b>sendExplicitDataPacket()</b></li>
 *         <li><b>sendRemoteATCommand()</b></li> 
 *     </ul>
 * </ol>
 * 
 * @see XBeeDevice
 */
public class ZigBeeDevice extends XBeeDevice {

	/**
	 * Default broadcast radius of a transmit request.
	 */
	protected static final int DEFAULT_BROADCAST_RADIUS = 0x00;
	
	/**
	 * Constant that indicates that no signal strength is available.
	 */
	public static final int NO_SIGNAL_STRENGTH = 0;
	
	/**
	 * 16-bit parent address of a ZigBee device.
	 */
	protected XBee16BitAddress parentAddress = new XBee16BitAddress("0xFFFE");

	/**
	 * Profile identifier of the ZigBee device. 
	 */
	protected byte[] profileID;
	
	/**
	 * Manufacturer identifier of the ZigBee device.
	 */
	protected byte[] manufacturerID;
	
	/**
	 * Signal strength of the ZigBee device.
	 */
	protected int signalStrength = NO_SIGNAL_STRENGTH;
	
	/**
	 * Transmission broadcast radius.
	 */
	protected int broadcastRadius = DEFAULT_BROADCAST_RADIUS;
	
	/**
	 * Creates a new ZigBeeDevice object with the given parameters.
	 * 
	 * @param port Serial port name where ZigBee device is attached to.
	 * @param baudRate Serial port baud rate.
	 * @throws XBeeException if there is an error instantiating the ZigBeeDevice.
	 */
	public ZigBeeDevice(String port, int baudRate) throws XBeeException {
		// Serial-port path. All ZigBee state starts at the field defaults, such as parent 0xFFFE
		// and no signal strength.
		super(port, baudRate);
	}

	/**
	 * Creates a new ZigBeeDevice object with the given parameters.
	 * 
	 * @param androidContext Android application context.
	 * @param baudRate Serial port baud rate.
	 * @throws XBeeException if there is an error instantiating the ZigBeeDevice.
	 */
	public ZigBeeDevice(Context androidContext, int baudRate) throws XBeeException {
		// Android-context path, with the same field defaults.
		super(androidContext, baudRate);
	}
	
	/**
	 * Called to create a new ZigBeeDevice from a known XBeeDevice.
	 * 
	 * @param oldDevice An existing XBeeDevice, which will now be referred  
	 * 				    to as a ZigBeeDevice.
	 */
	/* package */
	ZigBeeDevice(XBeeDevice oldDevice) {
		// The wrapper takes over the existing device. The ZigBee fields start at their defaults,
		// not copied values.
		super(oldDevice);
	}
	
	/**
	 * Class constructor. Instantiates a new {@code ZigBeeDevice} object based on 
	 * the provided parameters.
	 * 
	 * @param localDevice The local ZigBee device to which this remote belongs.
	 * @param nodeIdentifier The node identifier of the XBee device.
	 * @param address16 The 16-bit address of the XBee device.
	 * @param address64 The 64-bit address of the XBee device.
	 * @param deviceType The XBee device type.
	 * 
	 * @throws XBeeException if there is data transmission related exceptions.
	 * 
	 * @see XBee16BitAddress
	 * @see XBee64BitAddress
	 */
	/* package */
	ZigBeeDevice(XBeeDevice localDevice, String nodeIdentifier, XBee16BitAddress address16,
			XBee64BitAddress address64, XBeeDeviceType deviceType)
			throws XBeeException {
		// This path passes a null parent address, which leads on to initialization with initData
		// true.
		this(localDevice, nodeIdentifier, address16, address64, deviceType, null);
	}
	
	/**
	 * Class constructor. Instantiates a new {@code ZigBeeDevice} object based on 
	 * the provided parameters.
	 * 
	 * @param localDevice The local ZigBee device to which this remote belongs.
	 * @param nodeIdentifier The node identifier of the XBee device.
	 * @param address16 The 16-bit address of the XBee device.
	 * @param address64 The 64-bit address of the XBee device.
	 * @param deviceType The XBee device type.
	 * @param initData {@code true} to initialize the communication parameters,
	 *                 {@code false} otherwise.
	 * 
	 * @throws XBeeException if there is data transmission related exceptions.
	 * 
	 * @see XBee16BitAddress
	 * @see XBee64BitAddress
	 */
	/* package */
	ZigBeeDevice(XBeeDevice localDevice, String nodeIdentifier, XBee16BitAddress address16,
			XBee64BitAddress address64, XBeeDeviceType deviceType, boolean initData)
			throws XBeeException {
		// This path passes null as the parent address together with the given initData flag.
		this(localDevice, nodeIdentifier, address16, address64, deviceType, null, initData);
	}

	/**
	 * Class constructor. Instantiates a new {@code ZigBeeDevice} object based on 
	 * the provided parameters.
	 * 
	 * @param localDevice The local ZigBee device to which this remote belongs.
	 * @param nodeIdentifier The node identifier of the XBee device.
	 * @param address16 The 16-bit address of the XBee device.
	 * @param address64 The 64-bit address of the XBee device.
	 * @param deviceType The XBee device type.
	 * @param parentAddress The 16-bit parent address of the XBee device.
	 * 
	 * @throws XBeeException if there is data transmission related exceptions.
	 * 
	 * @see XBee16BitAddress
	 * @see XBee64BitAddress
	 */
	/* package */
	ZigBeeDevice(XBeeDevice localDevice, String nodeIdentifier, XBee16BitAddress address16,
			XBee64BitAddress address64, XBeeDeviceType deviceType, XBee16BitAddress parentAddress)
			throws XBeeException {
		// Passing a parent address without initData means the parameters are initialized.
		this(localDevice, nodeIdentifier, address16, address64, deviceType, parentAddress, true);
	}
	
	/**
	 * Class constructor. Instantiates a new {@code ZigBeeDevice} object based on 
	 * the provided parameters.
	 * 
	 * @param localDevice The local ZigBee device to which this remote belongs.
	 * @param nodeIdentifier The node identifier of the XBee device.
	 * @param address16 The 16-bit address of the XBee device.
	 * @param address64 The 64-bit address of the XBee device.
	 * @param deviceType The XBee device type.
	 * @param parentAddress The 16-bit parent address of the XBee device.
	 * @param initData {@code true} to initialize the communication parameters,
	 *                 {@code false} otherwise.
	 * 
	 * @throws XBeeException if there is data transmission related exceptions.
	 * 
	 * @see XBee16BitAddress
	 * @see XBee64BitAddress
	 */
	/* package */
	ZigBeeDevice(XBeeDevice localDevice, String nodeIdentifier, XBee16BitAddress address16,
			XBee64BitAddress address64, XBeeDeviceType deviceType, 
			XBee16BitAddress parentAddress, boolean initData) throws XBeeException {
		// The superclass is asked not to initialize. The 16-bit and parent addresses must be
		// stored first, so that initializeParameters, when requested, runs with them already set.
		super(localDevice, nodeIdentifier, address64, deviceType, false);
		// Keep the 16-bit address passed in
		this.address16 = address16;
		// A null parentAddress replaces the field's 0xFFFE default. The constructors that take no
		// parent pass null, so getParentAddress returns null for them.
		this.parentAddress = parentAddress;
		// With initData false, no parameters are read from the module during construction.
		if (initData)
			initializeParameters();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeDevice#getXBeeProtocol()
	 */
	@Override
	public XBeeProtocol getXBeeProtocol() {
		// Fixed protocol for this class, whatever the attached module reports.
		return XBeeProtocol.ZIGBEE;
	}
	
	/**
	 * Returns the 16-bit parent address of the node.
	 * 
	 * @return The 16-bit parent address. 
	 */
	public XBee16BitAddress getParentAddress() {
		return parentAddress;
	}

	/**
	 * Sets the 16-bit parent address of the node.
	 * 
	 * @param parentAddress The 16-bit parent address of the node.
	 */
	public void setParentaddress(XBee16BitAddress parentAddress) {
		// Null is accepted and stored as is, replacing the 0xFFFE default.
		this.parentAddress = parentAddress;
	}
	
	/**
	 * Returns the configured profile identifier for the ZigBee device.
	 * 
	 * @return The profile identifier for the ZigBee device.
	 */
	public byte[] getProfileID() {
		return profileID;
	}

	/**
	 * Sets the profile identifier of the ZigBee device.
	 * 
	 * @param profileID The profile identifier of the ZigBee device.
	 */
	public void setProfileID(byte[] profileID) {
		// The array reference is stored as given, so later changes by the caller show through.
		this.profileID = profileID;
	}

	/**
	 * Returns the configured manufacturer identifier for the ZigBee device.
	 * 
	 * @return The manufacturer identifier for the ZigBee device.
	 */
	public byte[] getManufacturerID() {
		return manufacturerID;
	}

	/**
	 * Sets the manufacturer identifier for the ZigBee device.
	 * 
	 * @param manufacturerID The manufacturer identifier for the ZigBee device.
	 */
	public void setManufacturerID(byte[] manufacturerID) {
		// The array reference is stored as given, so later changes by the caller show through.
		this.manufacturerID = manufacturerID;
	}
	
	/**
	 * Returns the signal strength of the ZigBee device.
	 * 
	 * @return The signal strength of the ZigBee device.
	 * 
	 * @see #NO_SIGNAL_STRENGTH
	 */
	public int getSignalStrength() {
		return signalStrength;
	}
	
	/**
	 * Sets the signal strength of the ZigBee device.
	 * 
	 * @param signalStrength The signal strength of the ZigBee device.
	 * 
	 * @see #NO_SIGNAL_STRENGTH
	 */
	public void setSignalStrength(int signalStrength) {
		// Any int is accepted. Zero means NO_SIGNAL_STRENGTH, so a real reading of 0 cannot be
		// told apart from no reading.
		this.signalStrength = signalStrength;
	}
	
	/**
	 * Returns the neighbor table of the XBee module. This method will block until 
	 * neighbor table is obtained or timed out.
	 * 
	 * @return The XBee device neighbor table.
	 * 
	 * @throws InvalidModeException if the current operating mode is 
	 *                               {@code APIMode.AT}.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or 
	 *                       {@code APIMode.API_ENABLED_ESCAPED} mode.
	 * 
	 * @see HashMap
	 * @see NeighborRelationship
	 * @see NeighborTableReader
	 * @see XBeeDevice
	 */
	public HashMap<XBeeDevice, NeighborRelationship> getNeighborTable() throws XBeeException, InvalidModeException {
		// The default timeout is 20000 ms, and every device found is initialized, with AO
		// configured.
		return getNeighborTable(20000);
	}
	
	/**
	 * Returns the neighbor table of the XBee module. This method will block until
	 * neighbor table is obtained or timed out.
	 * 
	 * @param timeout The timeout to read the neighbor table in milliseconds.
	 *
	 * @return The XBee device neighbor table.
	 * 
	 * @throws InvalidModeException if the current operating mode is 
	 *                               {@code APIMode.AT}.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or 
	 *                       {@code APIMode.API_ENABLED_ESCAPED} mode.
	 *                 
	 * @see HashMap
	 * @see NeighborRelationship
	 * @see NeighborTableReader
	 * @see XBeeDevice
	 */
	public HashMap<XBeeDevice, NeighborRelationship> getNeighborTable(int timeout) 
			throws XBeeException, InvalidModeException {
		// Defaults to initializing the devices found and configuring AO.
		return getNeighborTable(timeout, true, true);
	}
	
	/**
	 * Returns the neighbor table of the XBee module. This method will block until
	 * neighbor table is obtained or timed out.
	 * 
	 * @param timeout The timeout to read the neighbor table in milliseconds.
	 * @param initializeDevices {@code true} to initialize each network device parameters,
	 *                          {@code false} to leave them empty.
	 * @param configureAO Set {@code true} to configure the AO parameter of this
	 *                    device, {@code false} otherwise.
	 * 
	 * @return The XBee device neighbor table.
	 * 
	 * @throws InvalidModeException if the current operating mode is 
	 *                               {@code APIMode.AT}.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or 
	 *                       {@code APIMode.API_ENABLED_ESCAPED} mode.
	 * 
	 * @see HashMap
	 * @see NeighborRelationship
	 * @see NeighborTableReader
	 * @see XBeeDevice
	 */
	public HashMap<XBeeDevice, NeighborRelationship> getNeighborTable(int timeout, 
			boolean initializeDevices, boolean configureAO) throws XBeeException, InvalidModeException {
		// Each call builds a new reader, so no state from a previous read is reused.
		NeighborTableReader reader = new NeighborTableReader(this, initializeDevices, configureAO, timeout);
		return reader.readNeighborTable();
	}
	
	/**
	 * Returns the neighbor table of the XBee module. This method will not block
	 * until neighbor table is obtained.
	 * 
	 * @param listener The listener which will receive new discovered devices event.
	 * 
	 * @throws InvalidModeException if the current operating mode is 
	 *                               {@code APIMode.AT}.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or 
	 *                       {@code APIMode.API_ENABLED_ESCAPED} mode.
	 * 
	 * @see NeighborRelationship
	 * @see NeighborTableReader
	 * @see XBeeDevice
	 */
	public void getNeighborTable(NeighborTableReader.INeighborTableReadListener listener) throws XBeeException, InvalidModeException {
		// The same 20000 ms default as the blocking overload, delivered through the listener.
		getNeighborTable(listener, 20000, true, true);
	}
	
	/**
	 * Returns the neighbor table of the XBee module. This method will not block
	 * until neighbor table is obtained or timed out.
	 * 
	 * @param listener The listener which will receive new discovered devices event.
	 * @param timeout The timeout to read the neighbor table in milliseconds.
	 * 
	 * @throws InvalidModeException if the current operating mode is 
	 *                               {@code APIMode.AT}.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or 
	 *                       {@code APIMode.API_ENABLED_ESCAPED} mode.
	 *                       
	 * @see NeighborRelationship
	 * @see NeighborTableReader
	 * @see XBeeDevice
	 */
	public void getNeighborTable(NeighborTableReader.INeighborTableReadListener listener, int timeout) throws XBeeException, InvalidModeException {
		getNeighborTable(listener, timeout, true, true);
	}
	
	/**
	 * Returns the neighbor table of the XBee module. This method will not block
	 * until neighbor table is obtained or timed out.
	 * 
	 * @param listener The listener which will receive new discovered devices event.
	 * @param timeout The timeout to read the neighbor table in milliseconds.
	 * @param initializeDevices {@code true} to initialize all network devices found,
	 *                          {@code false} to leave them empty.
	 * @param configureAO Set {@code true} to configure the AO parameter of this
	 *                    device, {@code false} otherwise.
	 * 
	 * @throws InvalidModeException if the current operating mode is 
	 *                               {@code APIMode.AT}.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or 
	 *                       {@code APIMode.API_ENABLED_ESCAPED} mode.
	 * 
	 * @see NeighborRelationship
	 * @see NeighborTableReader
	 * @see XBeeDevice
	 */
	public void getNeighborTable(NeighborTableReader.INeighborTableReadListener listener, 
			int timeout, boolean initializeDevices, boolean configureAO)
					throws XBeeException, InvalidModeException {
		NeighborTableReader tableReader = new NeighborTableReader(this, initializeDevices, configureAO, timeout);
		// Results are delivered through the listener, not returned.
		tableReader.readNeighborTable(listener);
	}
	
	/**
	 * Returns the route table of the XBee module. This method will block
	 * until route table is obtained or timed out.
	 * 
	 * @return All routes found in the network.
	 * 
	 * @throws InvalidModeException if the current operating mode is {@code APIMode.AT}.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or 
	 *                       {@code APIMode.API_ENABLED_ESCAPED} mode.
	 * 
	 * @see Route
	 * @see RouteTableReader
	 * @see XBeeDevice
	 */
	public ArrayList<Route> getRouteTable() throws XBeeException, InvalidModeException {
		// The default is 20000 ms, with AO configured.
		return getRouteTable(20000, true);
	}
	
	/**
	 * Returns the route table of the XBee module. This method will block until
	 * route table is obtained or timed out.
	 * 
	 * @param timeout The timeout to read the route table in milliseconds.
	 * 
	 * @return All routes found in the network.
	 * 
	 * @throws InvalidModeException if the current operating mode is 
	 *                               {@code APIMode.AT}.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or 
	 *                       {@code APIMode.API_ENABLED_ESCAPED} mode.
	 * 
	 * @see Route
	 * @see RouteTableReader
	 * @see XBeeDevice
	 */
	public ArrayList<Route> getRouteTable(int timeout) throws XBeeException, InvalidModeException {
		return getRouteTable(timeout, true);
	}
	
	/**
	 * Returns the route table of the XBee module. This method will block until
	 * route table is obtained or timed out.
	 * 
	 * @param timeout The timeout to read the route table in milliseconds.
	 * @param configureAO Set {@code true} to configure the AO parameter of this
	 *                    device, {@code false} otherwise.
	 * 
	 * @return All routes found in the network.
	 * 
	 * @throws InvalidModeException if the current operating mode is 
	 *                               {@code APIMode.AT}.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or 
	 *                       {@code APIMode.API_ENABLED_ESCAPED} mode.
	 * 
	 * @see Route
	 * @see RouteTableReader
	 * @see XBeeDevice
	 */
	public ArrayList<Route> getRouteTable(int timeout, boolean configureAO)
			throws XBeeException, InvalidModeException {
		RouteTableReader reader = new RouteTableReader(this, configureAO, timeout);
		// Each call uses a new reader and blocks until the table is read or the timeout expires.
		return reader.readRouteTable();
	}
	
	/**
	 * Returns the route table of the XBee module. This method will not block
	 * until route table is obtained.
	 * 
	 * @param listener The listener which will receive new discovered route entry event.
	 * 
	 * @throws InvalidModeException if the current operating mode is 
	 *                               {@code APIMode.AT}.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or 
	 *                       {@code APIMode.API_ENABLED_ESCAPED} mode.
	 * 
	 * @see Route
	 * @see RouteTableReader
	 * @see XBeeDevice
	 */
	public void getRouteTable(RouteTableReader.IRouteTableReadListener listener) throws XBeeException, InvalidModeException {
		// The same 20000 ms default, with AO configured, delivered through the listener.
		getRouteTable(listener, 20000, true);
	}
	
	/**
	 * Returns the route table of the XBee module. This method will not block
	 * until route table is obtained or timed out.
	 * 
	 * @param listener The listener which will receive new discovered route entry event.
	 * @param timeout The timeout to read the route table in milliseconds.
	 * 
	 * @throws InvalidModeException if the current operating mode is 
	 *                               {@code APIMode.AT}.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or 
	 *                       {@code APIMode.API_ENABLED_ESCAPED} mode.
	 *                       
	 * @see Route
	 * @see RouteTableReader
	 * @see XBeeDevice
	 */
	public void getRouteTable(RouteTableReader.IRouteTableReadListener listener, int timeout) throws XBeeException, InvalidModeException {
		getRouteTable(listener, timeout, true);
	}
	
	/**
	 * Returns the route table of the XBee module. This method will not block
	 * until route table is obtained or timed out.
	 * 
	 * @param listener The listener which will receive new discovered route entry event.
	 * @param timeout The timeout to read the route table in milliseconds.
	 * @param configureAO Set {@code true} to configure the AO parameter of this
	 *                    device, {@code false} otherwise.
	 * 
	 * @throws InvalidModeException if the current operating mode is 
	 *                               {@code APIMode.AT}.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or 
	 *                       {@code APIMode.API_ENABLED_ESCAPED} mode.
	 *                       
	 * @see Route
	 * @see RouteTableReader
	 * @see XBeeDevice
	 */
	public void getRouteTable(RouteTableReader.IRouteTableReadListener listener, int timeout, boolean configureAO)
			throws XBeeException, InvalidModeException {
		RouteTableReader reader = new RouteTableReader(this, configureAO, timeout);
		// Routes found are delivered through the listener, not returned.
		reader.readRouteTable(listener);
	}
	
	/**
	 * Sends the provided data to the remote XBee with a given 64-bit address.
	 * 
	 * <p>This method blocks until a success, error response arrives or the configured receive timeout expires.</p>
	 * 
	 * @param desAddress64 XBee64BitAddress of the destination XBee you want to send data.
	 * @param data The raw data to be sent to the destination XBee.
	 * 
	 * @return The response packet with the status of the transmission.
	 * 
	 * @throws InvalidModeException if this object's operating mode is {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or {@code APIMode.API_ENABLED_ESCAPED} mode,
	 * 						 or this object is not open, or there are problems sending the data.
	 * 
	 * @see TransmitStatusPacket
	 * @see #sendDataPacketAsync(XBee64BitAddress, byte[])
	 * @see #sendDataPacketAsync(XBee64BitAddress, XBee16BitAddress, byte[])
	 */
	public TransmitStatusPacket sendDataPacket(XBee64BitAddress desAddress64, byte[] data) 
			throws XBeeException, InvalidModeException {
		// With no 16-bit address, 0xFFFE is sent, and the wait uses the device's timeout field.
		return sendDataPacket(desAddress64, new XBee16BitAddress("0xFFFE"), data, timeout);
	}
	
	/**
	 * Sends the provided data to the remote XBee with a given 64-bit address.
	 * 
	 * <p>This method blocks until a success, error response arrives or the provided timeout expires.</p>
	 * 
	 * @param desAddress64 XBee64BitAddress of the destination XBee you want to send data.
	 * @param data The raw data to be sent to the destination XBee.
	 * @param timeout The time to wait for the ACK response of the packet in milliseconds.
	 * 
	 * @return The response packet with the status of the transmission.
	 * 
	 * @throws InvalidModeException if this object's operating mode is {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or {@code APIMode.API_ENABLED_ESCAPED} mode,
	 * 						 or this object is not open, or there are problems sending the data.
	 * 
	 * @see TransmitStatusPacket
	 * @see #sendDataPacketAsync(XBee64BitAddress, byte[])
	 * @see #sendDataPacketAsync(XBee64BitAddress, XBee16BitAddress, byte[])
	 */
	public TransmitStatusPacket sendDataPacket(XBee64BitAddress desAddress64, byte[] data, int timeout) 
			throws XBeeException, InvalidModeException {
		// 0xFFFE is used as the 16-bit destination whenever only the 64-bit address is known. The
		// same value appears in every overload below that lacks a 16-bit address.
		return sendDataPacket(desAddress64, new XBee16BitAddress("0xFFFE"), data, timeout);
	}

	/**
	 * Sends the provided data to the remote XBee with a given 64-bit address, and the 16-bit address.
	 * 
	 * <p>This method blocks until a success, error response arrives or the configured receive timeout expires.</p>
	 * 
	 * @param desAddress64 XBee64BitAddress of the destination XBee you want to send data.
	 * @param desAddress16 XBee16BitAddress of the destination device.
	 * @param data The raw data to be sent to the destination XBee.
	 * 
	 * @return The response packet with the status of the transmission.
	 * 
	 * @throws InvalidModeException if this object's operating mode is {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or {@code APIMode.API_ENABLED_ESCAPED} mode,
	 * 						 or this object is not open, or there are problems sending the data.
	 * 
	 * @see TransmitStatusPacket
	 * @see #sendDataPacketAsync(XBee64BitAddress, byte[])
	 * @see #sendDataPacketAsync(XBee64BitAddress, XBee16BitAddress, byte[])
	 */
	public TransmitStatusPacket sendDataPacket(XBee64BitAddress desAddress64, XBee16BitAddress desAddress16, 
			byte[] data) throws XBeeException, InvalidModeException {
		// The wait uses the device-wide timeout field in place of a timeout argument.
		return sendDataPacket(desAddress64, desAddress16, data, timeout);
	}
	
	/**
	 * Sends the provided data to the remote XBee with a given 64-bit address, and the 16-bit address.
	 * 
	 * <p>This method blocks until a success, error response arrives or the provided timeout expires.</p>
	 * 
	 * @param desAddress64 XBee64BitAddress of the destination XBee you want to send data.
	 * @param desAddress16 XBee16BitAddress of the destination device.
	 * @param data The raw data to be sent to the destination XBee.
	 * @param timeout The time to wait for the ACK response of the packet in milliseconds.
	 * 
	 * @return The response packet with the status of the transmission, or {@code null}
	 *         if the packet was sent without waiting for a response.
	 * 
	 * @throws InvalidModeException if this object's operating mode is {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or {@code APIMode.API_ENABLED_ESCAPED} mode,
	 * 						 or this object is not open, or there are problems sending the data.
	 * 
	 * @see TransmitStatusPacket
	 * @see #sendDataPacketAsync(XBee64BitAddress, byte[])
	 * @see #sendDataPacketAsync(XBee64BitAddress, XBee16BitAddress, byte[])
	 */
	public TransmitStatusPacket sendDataPacket(XBee64BitAddress desAddress64, XBee16BitAddress desAddress16, 
			byte[] data, int timeout) throws XBeeException, InvalidModeException {
		TransmitStatusPacket response = null;
		TransmitPacket zbTransmitRequest = new TransmitPacket(getNextFrameID(), desAddress64, desAddress16, 
				broadcastRadius, transmitOptions, data);
		// Option bit 0 set: send without waiting for a response
		if ((transmitOptions & 1) == 1)
			sendXBeePacketAsync(zbTransmitRequest);
		else {
			try {
				// The wait uses the timeout argument here, not the timeout field. A reply of an
				// unexpected type is logged, and the method then returns null.
				response = (TransmitStatusPacket) sendXBeePacket(zbTransmitRequest, timeout);
			} catch (ClassCastException e) {
				// The wrong-type reply is logged and swallowed, not thrown. Callers see it only as
				// a null result.
				System.err.println("Received an invalid packet type after sending a Transmit packet.");
				e.printStackTrace();
			}
		}
		// The result is null in two cases: when sent without waiting (bit 0 set), and when the
		// reply had the wrong type.
		return response;	
	}
	
	/**
	 * Sends the provided data to the remote XBee with a given 64-bit address.
	 * 
	 * <p>This method will not block waiting until the response packet arrives but add a listener to notify the 
	 * reception of the response packet.</p>
	 * 
	 * @param desAddress64 XBee64BitAddress of the destination module you want to send data.
	 * @param data The raw data to be sent to the destination XBee
	 * @param listener The object listener to notify when the response is received.
	 * 
	 * @throws InvalidModeException if this object's operating mode is {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or {@code APIMode.API_ENABLED_ESCAPED} mode,
	 * 						 or this object is not open, or there are problems sending the data.
	 * 
	 * @see XBeePacketReceiveListener
	 * @see TransmitStatusPacket
	 * @see #sendDataPacketAsync(XBee64BitAddress, byte[])
	 * @see #sendDataPacketAsync(XBee64BitAddress, XBee16BitAddress, byte[])
	 */
	public void sendDataPacket(XBee64BitAddress desAddress64, byte[] data, XBeePacketReceiveListener listener) 
			throws XBeeException, InvalidModeException {
		// This fills in 0xFFFE and hands off to the listener overload, which ignores bit 0 of
		// transmitOptions.
		sendDataPacket(desAddress64, new XBee16BitAddress("0xFFFE"), data, listener);
	}
	
	/**
	 * Sends the provided data to the remote XBee with a given 64-bit address, and the 16-bit address.
	 * 
	 * <p>This method will not block waiting until the response packet arrives but add a listener to notify the 
	 * reception of the response packet.</p>
	 * 
	 * @param desAddress64 XBee64BitAddress of the destination module you want to send data.
	 * @param desAddress16 XBee16BitAddress of the destination.
	 * @param data The raw data to be sent to the destination XBee
	 * @param listener The object listener to notify when the response is received.
	 * 
	 * @throws InvalidModeException if this object's operating mode is {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or {@code APIMode.API_ENABLED_ESCAPED} mode,
	 * 						 or this object is not open, or there are problems sending the data.
	 * 
	 * @see XBeePacketReceiveListener
	 * @see TransmitStatusPacket
	 * @see #sendDataPacketAsync(XBee64BitAddress, byte[])
	 * @see #sendDataPacketAsync(XBee64BitAddress, XBee16BitAddress, byte[])
	 */
	public void sendDataPacket(XBee64BitAddress desAddress64, XBee16BitAddress desAddress16, byte[] data, 
			XBeePacketReceiveListener listener) throws XBeeException, InvalidModeException {
		TransmitPacket zbTransmitRequest = new TransmitPacket(getNextFrameID(), desAddress64, desAddress16, 
				broadcastRadius, transmitOptions, data);
		// This overload does not check bit 0 of transmitOptions. The packet always goes through
		// the listener path, even when the listener is null.
		sendXBeePacket(zbTransmitRequest, listener);
	}
	
	/**
	 * Sends the provided data to the remote XBee with a given 64-bit address, without waiting for the response 
	 * packet and without blocking while waiting.
	 * 
	 * <p>This method doesn't block waiting for the response. You should get the sent packet and process the 
	 * response as part of a different task that is listening for all received packets.</p>
	 * 
	 * <p>This method will not add a response listener.</p>
	 * 
	 * @param desAddress64 XBee64BitAddress of the destination XBee you want to send data.
	 * @param data The raw data to be sent to the destination XBee.
	 * 
	 * @throws InvalidModeException if this object's operating mode is {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or {@code APIMode.API_ENABLED_ESCAPED} mode,
	 * 						 or this object is not open, or there are problems sending the data.
	 * 
	 * @see #sendDataPacket(XBee64BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[])
	 */
	public void sendDataPacketAsync(XBee64BitAddress desAddress64, byte[] data) 
			throws XBeeException, InvalidModeException {
		// The 16-bit address defaults to 0xFFFE, and a null listener is passed further down.
		sendDataPacketAsync(desAddress64, new XBee16BitAddress("0xFFFE"), data);
	}
	
	/**
	 * Sends the provided data to the remote XBee with a given 64-bit address, without waiting for the response 
	 * packet and without blocking while waiting.
	 * 
	 * <p>This method doesn't block waiting for the response. You should get the sent packet and process the 
	 * response as part of a different task that is listening for all received packets.</p>
	 * 
	 * <p>This method will not add a response listener.</p>
	 * 
	 * @param desAddress64 XBee64BitAddress of the destination XBee you want to send data.
	 * @param desAddress16 XBee16BitAddress of the destination.
	 * @param data The raw data to be sent to the destination XBee.
	 * 
	 * @throws InvalidModeException if this object's operating mode is {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or {@code APIMode.API_ENABLED_ESCAPED} mode,
	 * 						 or this object is not open, or there are problems sending the data.
	 * 
	 * @see #sendDataPacket(XBee64BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[])
	 */
	public void sendDataPacketAsync(XBee64BitAddress desAddress64, XBee16BitAddress desAddress16, 
			byte[] data) throws XBeeException, InvalidModeException {
		// A null listener here gives a send that does not wait. This works only if sendXBeePacket
		// accepts a null listener.
		sendDataPacket(desAddress64, desAddress16, data, null);
	}

	/**
	 * Sets the broadcast radius of this {@code ZigBeeDevice}. 
	 * 
	 * @param broadcastRadius The new broadcast radius.
	 */
	public void setBroadcastRadius(int broadcastRadius) {
		// No range check is made. The value goes into every transmit and explicit packet built
		// afterwards.
		this.broadcastRadius = broadcastRadius;
	}
	
	/**
	 * Returns the broadcast radius of this {@code ZigBeeDevice}. 
	 * 
	 * @return The broadcast radius.
	 * 
	 * @see ZigBeeDevice#setBroadcastRadius(int)
	 */
	public int getBroadcastRadius() {
		return broadcastRadius;
	}
	
	/**
	 * Sends the provided explicit data to the remote XBee with a given 64-bit 
	 * address.
	 * 
	 * <p>This method blocks until a success, error response arrives or the configured receive timeout expires.</p>
	 * 
	 * @param desAddress64 XBee64BitAddress of the destination XBee you want to send data.
	 * @param srcEndpoint The source endpoint for this transmission.
	 * @param desEndpoint The destination endpoint.
	 * @param clusterID The cluster identifier.
	 * @param profileID The profile identifier.
	 * @param data The raw data to be sent to the destination XBee.
	 * 
	 * @return The response packet with the status of the transmission.
	 * 
	 * @throws InvalidModeException if this object's operating mode is {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or {@code APIMode.API_ENABLED_ESCAPED} mode,
	 * 						 or this object is not open, or there are problems sending the data.
	 * 
	 * @see TransmitStatusPacket
	 * @see #sendExplicitDataPacketAsync(XBee64BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacketAsync(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 */
	public TransmitStatusPacket sendExplicitDataPacket(XBee64BitAddress desAddress64, int srcEndpoint, int desEndpoint, byte[] clusterID,
			byte[] profileID, byte[] data) throws XBeeException, InvalidModeException {
		// The 16-bit address defaults to 0xFFFE, and the wait uses the device's timeout field.
		return sendExplicitDataPacket(desAddress64, new XBee16BitAddress("0xFFFE"), srcEndpoint, desEndpoint, 
				clusterID, profileID, data, timeout);
	}

	/**
	 * Sends the provided explicit data to the remote XBee with a given 64-bit address.
	 * 
	 * <p>This method blocks until success or error response arrives or provided timeout expires.</p>
	 * 
	 * @param desAddress64 XBee64BitAddress of the destination XBee you want to send data.
	 * @param srcEndpoint The source endpoint for this transmission.
	 * @param desEndpoint The destination endpoint.
	 * @param clusterID The cluster identifier.
	 * @param profileID The profile identifier.
	 * @param data The raw data to be sent to the destination XBee.
	 * @param timeout The time to wait for the ACK response of the packet in milliseconds.
	 * 
	 * @return The response packet with the status of the transmission.
	 * 
	 * @throws InvalidModeException if this object's operating mode is {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or {@code APIMode.API_ENABLED_ESCAPED} mode,
	 * 						 or this object is not open, or there are problems sending the data.
	 * 
	 * @see TransmitStatusPacket
	 * @see #sendExplicitDataPacketAsync(XBee64BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacketAsync(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 */
	public TransmitStatusPacket sendExplicitDataPacket(XBee64BitAddress desAddress64, int srcEndpoint, int desEndpoint, byte[] clusterID,
			byte[] profileID, byte[] data, int timeout) throws XBeeException, InvalidModeException {
		// This uses the given timeout together with the default 16-bit address 0xFFFE.
		return sendExplicitDataPacket(desAddress64, new XBee16BitAddress("0xFFFE"), srcEndpoint, desEndpoint, 
				clusterID, profileID, data, timeout);
	}
	
	/**
	 * Sends the provided explicit data to the remote XBee with a given 64-bit address.
	 * 
	 * <p>This method blocks until a success, error response arrives or the configured receive timeout expires.</p>
	 * 
	 * @param desAddress64 XBee64BitAddress of the destination XBee you want to send data.
	 * @param desAddress16 XBee16BitAddress of the destination device.
	 * @param srcEndpoint The source endpoint for this transmission.
	 * @param desEndpoint The destination endpoint.
	 * @param clusterID The cluster identifier.
	 * @param profileID The profile identifier.
	 * @param data The raw data to be sent to the destination XBee.
	 * 
	 * @return The response packet with the status of the transmission.
	 * 
	 * @throws InvalidModeException if this object's operating mode is {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or {@code APIMode.API_ENABLED_ESCAPED} mode,
	 * 						 or this object is not open, or there are problems sending the data.
	 * 
	 * @see TransmitStatusPacket
	 * @see #sendExplicitDataPacketAsync(XBee64BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacketAsync(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 */
	public TransmitStatusPacket sendExplicitDataPacket(XBee64BitAddress desAddress64, XBee16BitAddress desAddress16, 
			int srcEndpoint, int desEndpoint, byte[] clusterID, byte[] profileID, byte[] data) 
					throws XBeeException, InvalidModeException {
		// The wait uses the device-wide timeout field.
		return sendExplicitDataPacket(desAddress64, desAddress16, srcEndpoint, desEndpoint, 
				clusterID, profileID, data, timeout);
	}
	
	/**
	 * Sends the provided explicit data to the remote XBee with a given 64-bit address.
	 * 
	 * <p>This method blocks until a success, error response arrives or the provided timeout expires.</p>
	 * 
	 * @param desAddress64 XBee64BitAddress of the destination XBee you want to send data.
	 * @param desAddress16 XBee16BitAddress of the destination device.
	 * @param srcEndpoint The source endpoint for this transmission.
	 * @param desEndpoint The destination endpoint.
	 * @param clusterID The cluster identifier.
	 * @param profileID The profile identifier.
	 * @param data The raw data to be sent to the destination XBee.
	 * @param timeout The time to wait for the ACK response of the packet in milliseconds.
	 * 
	 * @return The response packet with the status of the transmission, or {@code null}
	 *         if the packet was sent without waiting for a response.
	 * 
	 * @throws InvalidModeException if this object's operating mode is {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or {@code APIMode.API_ENABLED_ESCAPED} mode,
	 * 						 or this object is not open, or there are problems sending the data.
	 * 
	 * @see TransmitStatusPacket
	 * @see #sendExplicitDataPacketAsync(XBee64BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacketAsync(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 */
	public TransmitStatusPacket sendExplicitDataPacket(XBee64BitAddress desAddress64, XBee16BitAddress desAddress16, 
			int srcEndpoint, int desEndpoint, byte[] clusterID, byte[] profileID, byte[] data, int timeout) 
					throws XBeeException, InvalidModeException {
		TransmitStatusPacket response = null;
		ExplicitAddressingPacket transmitRequest = new ExplicitAddressingPacket(getNextFrameID(), 
				desAddress64, desAddress16, srcEndpoint, desEndpoint, clusterID, profileID, 
				broadcastRadius, transmitOptions, data);
		// Option bit 0 set: send without waiting for a response
		if ((transmitOptions & 1) == 1)
			sendXBeePacketAsync(transmitRequest);
		else {
			try {
				response = (TransmitStatusPacket) sendXBeePacket(transmitRequest, timeout);
			} catch (ClassCastException e) {
				// As in sendDataPacket, a reply of the wrong type is logged and the method returns
				// null.
				System.err.println("Received an invalid packet type after sending an Explicit Transmit packet.");
				e.printStackTrace();
			}
		}
		return response;
	}
	
	/**
	 * Sends the provided explicit data to the remote XBee with a given 64-bit address.
	 * 
	 * <p>This method will not block waiting until the response packet arrives but add a listener to notify the 
	 * reception of the response packet.</p>
	 * 
	 * @param desAddress64 XBee64BitAddress of the destination module you want to send data.
	 * @param srcEndpoint The source endpoint for this transmission.
	 * @param desEndpoint The destination endpoint.
	 * @param clusterID The cluster identifier.
	 * @param profileID The profile identifier.
	 * @param data The raw data to be sent to the destination XBee
	 * @param listener The object listener to notify when the response is received.
	 * 
	 * @throws InvalidModeException if this object's operating mode is {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or {@code APIMode.API_ENABLED_ESCAPED} mode,
	 * 						 or this object is not open, or there are problems sending the data.
	 * 
	 * @see XBeePacketReceiveListener
	 * @see TransmitStatusPacket
	 * @see #sendExplicitDataPacketAsync(XBee64BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacketAsync(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 */
	public void sendExplicitDataPacket(XBee64BitAddress desAddress64, int srcEndpoint, int desEndpoint, byte[] clusterID,
			byte[] profileID, byte[] data, XBeePacketReceiveListener listener) 
					throws XBeeException, InvalidModeException {
		// The 16-bit address defaults to 0xFFFE; the listener overload applies the bit-0 check.
		sendExplicitDataPacket(desAddress64, new XBee16BitAddress("0xFFFE"), srcEndpoint, desEndpoint,
				clusterID, profileID, data, listener);
	}
	
	/**
	 * Sends the provided explicit data to the remote XBee with a given 64-bit address.
	 * 
	 * <p>This method will not block waiting until the response packet arrives but add a listener to notify the 
	 * reception of the response packet.</p>
	 * 
	 * @param desAddress64 XBee64BitAddress of the destination module you want to send data.
	 * @param desAddress16 XBee16BitAddress of the destination device.
	 * @param srcEndpoint The source endpoint for this transmission.
	 * @param desEndpoint The destination endpoint.
	 * @param clusterID The cluster identifier.
	 * @param profileID The profile identifier.
	 * @param data The raw data to be sent to the destination XBee
	 * @param listener The object listener to notify when the response is received.
	 * 
	 * @throws InvalidModeException if this object's operating mode is {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or {@code APIMode.API_ENABLED_ESCAPED} mode,
	 * 						 or this object is not open, or there are problems sending the data.
	 * 
	 * @see XBeePacketReceiveListener
	 * @see TransmitStatusPacket
	 * @see #sendExplicitDataPacketAsync(XBee64BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacketAsync(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 */
	public void sendExplicitDataPacket(XBee64BitAddress desAddress64, XBee16BitAddress desAddress16, int srcEndpoint, 
			int desEndpoint, byte[] clusterID, byte[] profileID, byte[] data, 
			XBeePacketReceiveListener listener) throws XBeeException, InvalidModeException {
		ExplicitAddressingPacket transmitRequest = new ExplicitAddressingPacket(getNextFrameID(), desAddress64, 
				desAddress16, srcEndpoint, desEndpoint, clusterID, profileID, broadcastRadius, transmitOptions, data);
		// Option bit 0 set: send without waiting for a response
		if ((transmitOptions & 1) == 1)
			sendXBeePacketAsync(transmitRequest);
		else 
			sendXBeePacket(transmitRequest, listener);
	}
	
	/**
	 * Sends the provided explicit data to the remote XBee with a given 64-bit address, without waiting for the 
	 * response packet and without blocking while waiting.
	 * 
	 * <p>This method doesn't block waiting for the response. You should get the sent packet and process the 
	 * response as part of a different task that is listening for all received packets.</p>
	 * 
	 * <p>This method will not add a response listener.</p>
	 * 
	 * @param desAddress64 XBee64BitAddress of the destination XBee you want to send data. 
	 * @param srcEndpoint The source endpoint for this transmission.
	 * @param desEndpoint The destination endpoint.
	 * @param clusterID The cluster identifier.
	 * @param profileID The profile identifier.
	 * @param data The raw data to be sent to the destination device.
	 * 
	 * @throws InvalidModeException if this object's operating mode is {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or {@code APIMode.API_ENABLED_ESCAPED} mode,
	 * 						 or this object is not open, or there are problems sending the data.
	 * 
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 */
	public void sendExplicitDataPacketAsync(XBee64BitAddress desAddress64, int srcEndpoint, int desEndpoint,
			byte[] clusterID, byte[] profileID, byte[] data) throws XBeeException, InvalidModeException {
		sendExplicitDataPacket(desAddress64, new XBee16BitAddress("0xFFFE"), srcEndpoint, desEndpoint,
				clusterID, profileID, data, null);
	}
	
	/**
	 * Sends the provided explicit data to the remote XBee with a given 64-bit address, without waiting for the 
	 * response packet and without blocking while waiting.
	 * 
	 * <p>This method doesn't block waiting for the response. You should get the sent packet and process the 
	 * response as part of a different task that is listening for all received packets.</p>
	 * 
	 * <p>This method will not add a response listener.</p>
	 * 
	 * @param desAddress64 XBee64BitAddress of the destination XBee you want to send data. 
	 * @param desAddress16 XBee16BitAddress of the destination.
	 * @param srcEndpoint The source endpoint for this transmission.
	 * @param desEndpoint The destination endpoint.
	 * @param clusterID The cluster identifier.
	 * @param profileID The profile identifier.
	 * @param data The raw data to be sent to the destination XBee.
	 * 
	 * @throws InvalidModeException if this object's operating mode is {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or {@code APIMode.API_ENABLED_ESCAPED} mode,
	 * 						 or this object is not open, or there are problems sending the data.
	 * 
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, byte[], byte[], byte[])
	 */
	public void sendExplicitDataPacketAsync(XBee64BitAddress desAddress64, XBee16BitAddress desAddress16, 
			int srcEndpoint, int desEndpoint, byte[] clusterID, byte[] profileID, byte[] data) 
					throws XBeeException, InvalidModeException {
		// A null listener is passed. With bit 0 set, the packet is sent without a listener before
		// the listener is ever used.
		sendExplicitDataPacket(desAddress64, desAddress16, srcEndpoint, desEndpoint, 
				clusterID, profileID, data, null);
	}
	
	/**
	 * Sends a Create Source Route packet without waiting for a response.
	 * 
	 * @param desAddress64 64-bit address of the destination device in the route.
	 * @param addresses The ordered list of intermediate hop addresses (16-bit) between the sender and destination device.
	 * 
	 * @throws InvalidModeException if this object's operating mode is {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or {@code APIMode.API_ENABLED_ESCAPED} mode,
	 * 						 or this object is not open, or there are problems sending the data.
	 * 
	 * @see ArrayList
	 * @see XBee16BitAddress
	 * @see XBee64BitAddress
	 * @see #createSourceRoute(XBee64BitAddress, XBee16BitAddress, ArrayList)
	 */
	public void createSourceRoute(XBee64BitAddress desAddress64, ArrayList<XBee16BitAddress> addresses) 
			throws XBeeException, InvalidModeException {
		// The destination's 16-bit address defaults to 0xFFFE in the source-route packet.
		createSourceRoute(desAddress64, new XBee16BitAddress("0xFFFE"), addresses);
	}
	
	/**
	 * Sends a Create Source Route packet without waiting for a response.
	 * 
	 * @param desAddress64 64-bit address of the destination device in the route.
	 * @param desAddress16 16-bit address of the destination device in the route.
	 * @param addresses The ordered list of intermediate hop addresses (16-bit) between the sender and destination device.
	 * 
	 * @throws InvalidModeException if this object's operating mode is {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or {@code APIMode.API_ENABLED_ESCAPED} mode,
	 * 						 or this object is not open, or there are problems sending the data.
	 * 
	 * @see ArrayList
	 * @see XBee16BitAddress
	 * @see XBee64BitAddress
	 * @see #createSourceRoute(XBee64BitAddress, ArrayList)
	 */
	public void createSourceRoute(XBee64BitAddress desAddress64, XBee16BitAddress desAddress16, 
			ArrayList<XBee16BitAddress> addresses) throws XBeeException, InvalidModeException {
		// No frame ID is passed, so no status reply can be matched to this packet. It is always
		// sent without waiting.
		ZigBeeCreateSourceRoutePacket routePacket = new ZigBeeCreateSourceRoutePacket(desAddress64, desAddress16, addresses);
		// The send is always asynchronous, whatever transmitOptions holds.
		sendXBeePacketAsync(routePacket);
	}
	
	/**
	 * Sends the provided AT command to the remote {@code XBeeDevice} with the 
	 * given 64-bit address.
	 * 
	 * <p>This method blocks until a response is received or the configured 
	 * receive timeout expires.</p>
	 *
	 * @param desAddress64 64-bit address of the destination device of the command.
	 * @param command The AT command to send.
	 * 
	 * @return The response of the command.
	 * 
	 * @throws InvalidModeException if this object's operating mode is
	 *                               {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or
	 *                       {@code APIMode.API_ENABLED_ESCAPED} mode, or this 
	 *                       object is not open, or there are problems sending 
	 *                       the data.
	 * 
	 * @see ATCommand
	 * @see ATCommandResponse
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, int)
	 */
	public ATCommandResponse sendRemoteATCommand(XBee64BitAddress desAddress64, 
			ATCommand command) throws XBeeException, InvalidModeException {
		// This path uses the retrying blocking overload with 0xFFFE and the timeout field.
		return sendRemoteATCommand(desAddress64, new XBee16BitAddress("0xFFFE"), command, timeout);
	}
	
	/**
	 * Sends the provided AT command to the remote {@code XBeeDevice} with the 
	 * given 64-bit address within the provided timeframe.
	 * 
	 * <p>This method blocks until a response is received or the provided 
	 * timeout expires.</p>
	 * 
	 * @param desAddress64 64-bit address of the destination device of the command.
	 * @param command The AT command to send.
	 * @param timeout The time to wait for the response packet in milliseconds.
	 * 
	 * @return The response of the command.
	 * 
	 * @throws InvalidModeException if this object's operating mode is
	 *                               {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or
	 *                       {@code APIMode.API_ENABLED_ESCAPED} mode, or this 
	 *                       object is not open, or there are problems sending 
	 *                       the data.
	 * 
	 * @see ATCommand
	 * @see ATCommandResponse
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 */
	public ATCommandResponse sendRemoteATCommand(XBee64BitAddress desAddress64, 
			ATCommand command, int timeout) throws XBeeException, InvalidModeException {
		// The blocking path retries up to three times, with 0xFFFE as the 16-bit address.
		return sendRemoteATCommand(desAddress64, new XBee16BitAddress("0xFFFE"), command, timeout);
	}
	
	/**
	 * Sends the provided AT command to the remote {@code XBeeDevice} with the 
	 * given 64-bit address via the listener.
	 * 
	 * <p>This method will not block waiting until the response message arrives 
	 * but add a listener to notify the reception of the response of the command.</p>
	 * 
	 * @param desAddress64 64-bit address of the destination device of the command.
	 * @param command The AT command to send.
	 * @param listener The object listener to notify when the response is received.
	 * 
	 * @throws InvalidModeException if this object's operating mode is
	 *                              {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or
	 *                       {@code APIMode.API_ENABLED_ESCAPED} mode, or this 
	 *                       object is not open, or there are problems sending 
	 *                       the data.
	 * 
	 * @see ATCommand
	 * @see ATCommandResponse
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, int)
	 */
	public void sendRemoteATCommand(XBee64BitAddress desAddress64, ATCommand command, 
			XBeePacketReceiveListener listener) throws XBeeException, InvalidModeException {
		// Single attempt through the listener path, with 0xFFFE as the 16-bit address.
		sendRemoteATCommand(desAddress64, new XBee16BitAddress("0xFFFE"), command, listener);
	}
	
	/**
	 * Sends the provided AT command to the remote {@code XBeeDevice} with the 
	 * given 64-bit and 16-bit address.
	 * 
	 * <p>This method blocks until a response is received or the configured 
	 * receive timeout expires.</p>
	 * 
	 * @param desAddress64 64-bit address of the destination device of the command.
	 * @param desAddress16 16-bit address of the destination device.
	 * @param command The AT command to send.
	 * 
	 * @return The response of the command.
	 * 
	 * @throws InvalidModeException if this object's operating mode is
	 *                               {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or
	 *                       {@code APIMode.API_ENABLED_ESCAPED} mode, or this 
	 *                       object is not open, or there are problems sending 
	 *                       the data.
	 * 
	 * @see ATCommand
	 * @see ATCommandResponse
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, int)
	 */
	public ATCommandResponse sendRemoteATCommand(XBee64BitAddress desAddress64,
			XBee16BitAddress desAddress16, ATCommand command) 
					throws XBeeException, InvalidModeException {
		// Goes to the retrying overload using the device-wide timeout field.
		return sendRemoteATCommand(desAddress64, desAddress16, command, timeout);
	}
	
	/**
	 * Sends the provided AT command to the remote {@code XBeeDevice} with the 
	 * given 64-bit and 16-bit address within the provided timeframe. 
	 * 
	 * <p>This method blocks until a response is received or the provided 
	 * timeout expires. Up to three attempts are made while the response 
	 * reports an invalid password or an invalid frame.</p>
	 * 
	 * @param desAddress64 64-bit address of the destination device of the command.
	 * @param desAddress16 16-bit address of the destination device.
	 * @param command The AT command to send.
	 * @param timeout The time to wait for the response packet in milliseconds.
	 * 
	 * @return The response of the command.
	 * 
	 * @throws InvalidModeException if this object's operating mode is
	 *                               {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or
	 *                       {@code APIMode.API_ENABLED_ESCAPED} mode, or this 
	 *                       object is not open, or there are problems sending 
	 *                       the data.
	 * 
	 * @see ATCommand
	 * @see ATCommandResponse
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, int)
	 */
	public ATCommandResponse sendRemoteATCommand(XBee64BitAddress desAddress64, 
			XBee16BitAddress desAddress16, ATCommand command, int timeout) 
					throws XBeeException, InvalidModeException {
		ATCommandResponse response = null;
		XBeePacket packet = null;
		int attempts = 3;
		boolean sent = false;
		// Up to three attempts are made. The loop stops early on a send that is not an
		// invalid-password or invalid-frame reply, or once wasCancelled is set. The counter drops
		// before the send, so with attempts = 3 the body runs at most three times, even if every
		// reply is rejected.
		while (!sent && attempts > 0 && !wasCancelled) {
			attempts--;
			// Build the packet depending on the secure status of the device
			if (isSecured())
				// Device is secured, create secured packet with password if available
				packet = new SecuredRemoteATCommandPacket(getNextFrameID(), 
						secureCommandsPassword, desAddress64, desAddress16, remoteATOptions, 
						command.getCommand(), command.getParameter());
			else {
				// Device is not secured, but maybe session is active
				// Modify remote options using session status
				int options = remoteATOptions | (isSecureSessionActive(desAddress64) ? 16 : 0);
				// Each attempt takes a new frame ID. A late reply to an earlier attempt then does
				// not match the frame this attempt is waiting for.
				packet = new RemoteATCommandPacket(getNextFrameID(), 
						desAddress64, desAddress16, options, 
						command.getCommand(), command.getParameter());
			}
			// This checks the cancel flag again after building the packet. A cancel that arrives
			// while the packet is being built then skips the send, even though a frame ID has
			// already been used.
			if (!wasCancelled)	{
				try {
					// The wait for the reply blocks for up to timeout. If a packet of another type
					// comes back, the cast fails. The ClassCastException is caught, and response
					// keeps its value from the earlier attempt, or null on the first one.
					RemoteATCommandResponsePacket responsePacket = (RemoteATCommandResponsePacket) sendXBeePacket(packet, timeout);
					response = new ATCommandResponse(command, responsePacket.getCommandParameter(), responsePacket.getStatus(), getMode());
				} catch (ClassCastException e) {
					System.err.println("Received an invalid packet type after sending a Remote AT Command packet.");
					e.printStackTrace();
				}
				// invalidFrame is cleared before each status check. Only the newest reply decides
				// whether it stays set.
				invalidFrame = false;
				// Check if the IDs got a invalid password response
				if (response != null && response.getResponseStatus() == ATCommandStatus.INVALID_PASSWORD) {
					// Change remote security status and retry
					isRemoteSecurityVerified = false;
					// After an invalid-password reply, the remote is marked as not verified and
					// the loop runs again. The next attempt rebuilds the packet with whatever
					// password and security state are current then.
					invalidPassword = true;
				} else if (response != null && response.getResponseStatus() == ATCommandStatus.INVALID_FRAME) {
					// Change remote security status and retry
					isRemoteSecurityVerified = false;
					// An invalid-frame reply also clears the remote verification and triggers
					// another attempt. invalidPassword keeps its earlier value in this branch.
					invalidFrame = true;
				} else {
					// A null response also ends the loop here, including after a failed cast. So
					// only the two rejected statuses use up the retries.
					sent = true;
					invalidPassword = false;
				}
			}
		}
		// The password is never left null once this method returns. Later secured packets then get
		// an empty string and not null.
		if (secureCommandsPassword == null)
			secureCommandsPassword = "";
		// After three rejected attempts this returns the last rejected response, not null. Callers
		// must check its status.
		return response;
	}
	
	/**
	 * Sends the provided AT command to the remote {@code XBeeDevice} with the 
	 * given 64-bit and 16-bit address via the listener.
	 * 
	 * <p>This method will not block waiting until the response message arrives 
	 * but add a listener to notify the reception of the response of the command.</p>
	 * 
	 * @param desAddress64 64-bit address of the destination device of the command.
	 * @param desAddress16 16-bit address of the destination device.
	 * @param command The AT command to send.
	 * @param listener The object listener to notify when the response is received.
	 * 
	 * @throws InvalidModeException if this object's operating mode is
	 *                              {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or
	 *                       {@code APIMode.API_ENABLED_ESCAPED} mode, or this 
	 *                       object is not open, or there are problems sending 
	 *                       the data.
	 * 
	 * @see ATCommand
	 * @see ATCommandResponse
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, int)
	 */
	public void sendRemoteATCommand(XBee64BitAddress desAddress64, 
			XBee16BitAddress desAddress16, 	ATCommand command, 
			XBeePacketReceiveListener listener) throws XBeeException, InvalidModeException {
		// Build the packet depending on the secure status of the device
		XBeePacket remoteATRequest = null;
		// This listener overload does not add the secure-session option bit used by the blocking
		// overload, and it makes only one attempt.
		if (isSecured())
			// Device is secured, create secured packet with password if available
			remoteATRequest = new SecuredRemoteATCommandPacket(getNextFrameID(), 
					secureCommandsPassword, desAddress64, desAddress16, remoteATOptions, 
					command.getCommand(), command.getParameter());
		else
			// Device is not secured, create non-secured packet
			remoteATRequest = new RemoteATCommandPacket(getNextFrameID(), 
					desAddress64, desAddress16, remoteATOptions, 
					command.getCommand(), command.getParameter());
		// Unlike the blocking overload, this path neither checks wasCancelled nor updates the
		// security flags.
		sendXBeePacket(remoteATRequest, listener);
	}
	
	/**
	 * Sends the provided AT command to the remote {@code XBeeDevice} with the 
	 * given 64-bit address without waiting for a response and without blocking 
	 * while waiting.
	 * 
	 * <p>This method doesn't block waiting for the response. You should get the
	 * sent packet and process the response as part of a different task that is
	 * listening for all received packets.</p>
	 *
	 * @param desAddress64 64-bit address of the destination device of the command.
	 * @param command The AT command to send.
	 * 
	 * @throws InvalidModeException if this object's operating mode is
	 *                               {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or
	 *                       {@code APIMode.API_ENABLED_ESCAPED} mode, or this 
	 *                       object is not open, or there are problems sending 
	 *                       the data.
	 * 
	 * @see ATCommand
	 * @see ATCommandResponse
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, int)
	 */
	public void sendRemoteATCommandAsync(XBee64BitAddress desAddress64, 
			ATCommand command) throws XBeeException, InvalidModeException {
		// A null listener gives a send that does not wait. The 16-bit address defaults to 0xFFFE.
		sendRemoteATCommand(desAddress64, new XBee16BitAddress("0xFFFE"), command, null);
	}
	
	/**
	 * Sends the provided AT command to the remote {@code XBeeDevice} with the 
	 * given 64-bit and 16-bit address without waiting for a response and without 
	 * blocking while waiting.
	 * 
	 * <p>This method doesn't block waiting for the response. You should get the
	 * sent packet and process the response as part of a different task that is
	 * listening for all received packets.</p>
	 *
	 * @param desAddress64 64-bit address of the destination device of the command.
	 * @param desAddress16 16-bit address of the destination device.
	 * @param command The AT command to send.
	 * 
	 * @throws InvalidModeException if this object's operating mode is
	 *                               {@code APIMode.AT} mode.
	 * @throws XBeeException if you are not in {@code APIMode.API_ENABLED} or
	 *                       {@code APIMode.API_ENABLED_ESCAPED} mode, or this 
	 *                       object is not open, or there are problems sending 
	 *                       the data.
	 * 
	 * @see ATCommand
	 * @see ATCommandResponse
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, int)
	 */
	public void sendRemoteATCommandAsync(XBee64BitAddress desAddress64,
			XBee16BitAddress desAddress16, ATCommand command) 
					throws XBeeException, InvalidModeException {
		// A null listener means the reply is not handed to any callback here.
		sendRemoteATCommand(desAddress64, desAddress16, command, null);
	}
	
}
