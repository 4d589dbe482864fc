package com.pelviza.xbee;

import android.content.Context;

import com.pelviza.xbee.exceptions.InvalidModeException;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.listeners.XBeePacketReceiveListener;
import com.pelviza.xbee.models.ATCommand;
import com.pelviza.xbee.models.ATCommandResponse;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeDeviceType;
import com.pelviza.xbee.models.XBeeProtocol;
import com.pelviza.xbee.packet.common.ExplicitAddressingPacket;
import com.pelviza.xbee.packet.common.RemoteATCommandPacket;
import com.pelviza.xbee.packet.common.RemoteATCommandResponsePacket;
import com.pelviza.xbee.packet.common.TransmitPacket;
import com.pelviza.xbee.packet.common.TransmitStatusPacket;

/**
 * This class represents a Digi ZNet device.
 * <p>It provides methods to manage the module, send and receive data, 
 * send AT commands, and so on.</p>
 * 
 * <p>To declare a local device, a communication port (or an Android 
 * context) and a baud rate for serial data communication must be provided.</p>
 * 
 * @see XBeeDevice
 * 
 */
public class ZNetDevice extends XBeeDevice{
	
	// Constants.
	static protected final int DEFAULT_BROADCAST_RADIUS = 0;
	
	/**
	 * Value reported by getSignalStrength until setSignalStrength is called.
	 */
	public static final int NO_SIGNAL_STRENGTH = 0;
	
	// Variables.
	protected XBee16BitAddress parentAddress = new XBee16BitAddress("0xFFFE");

	/**
	 * Stored by reference. The setters keep the caller's array without copying it, and the getters
	 * return that same array.
	 */
	protected byte[] profileID;
	protected byte[] manufacturerID;
	/**
	 * Starts at NO_SIGNAL_STRENGTH (0). This class only changes the value through
	 * setSignalStrength.
	 */
	protected int signalStrength = NO_SIGNAL_STRENGTH;
	/**
	 * Read each time a transmit or explicit frame is built. The default is
	 * DEFAULT_BROADCAST_RADIUS (0).
	 */
	protected int broadcastRadius = DEFAULT_BROADCAST_RADIUS;
	
	/**
	 * Class constructor. Instantiates a new {@code ZNetDevice} object 
	 * with the given parameters.
	 * 
	 * @param port Serial port name where the Digi ZNet device is attached 
	 * to.
	 * @param baudRate Serial port baud rate.
	 * 
	 * @throws XBeeException If there is any error opening the connection 
	 * with the given port.
	 * 
	 * @see #ZNetDevice(Context, int)
	 * @see java.lang.String
	 */
	public ZNetDevice(String port, int baudRate) throws XBeeException {
		// All opening of the port and setup is done by the superclass constructor.
		super(port, baudRate);
	}
	
	/**
	 * Class constructor. Instantiates a new {@code ZNetDevice} object 
	 * with the given parameters.
	 * 
	 * @param androidContext Android context.
	 * @param baudRate Serial port baud rate.
	 * 
	 * @throws XBeeException If there is any error opening the connection.
	 * 
	 * @see android.content.Context
	 * @see #ZNetDevice(String, int)
	 */
	public ZNetDevice(Context androidContext, int baudRate) throws XBeeException {
		// The connection is opened through the Android context by the superclass.
		super(androidContext, baudRate);
	}

	/**
	 * Creates a new instance of this class using the provided device as 
	 * the base.
	 * 
	 * @param oldDevice Device to get the information from.
	 */
	ZNetDevice(XBeeDevice oldDevice) {
		// Copies state from the existing device through the superclass constructor, and declares
		// no XBeeException.
		super(oldDevice);
	}
	
	/**
	 * Class constructor. Instantiates a new {@code ZNetDevice} object 
	 * with the given parameters.
	 *
	 * @param localDevice Local device used to send the packets to the 
	 *                    remote device.
	 * @param nodeIdentifier Node identifier of the ZNet device.
	 * @param address16 16-bit address of the ZNet device.
	 * @param address64 64-bit address of the ZNet device.
	 * @param deviceType ZNet device type.
	 * 
	 * @throws XBeeException If there is any error creating the device or 
	 * 				initializing its parameters.
	 * 
	 * @see #ZNetDevice(XBeeDevice, String, XBee16BitAddress, XBee64BitAddress, 
	 * 					XBeeDeviceType, boolean)
	 */
	ZNetDevice(XBeeDevice localDevice, String nodeIdentifier, XBee16BitAddress address16, 
				XBee64BitAddress address64, XBeeDeviceType deviceType) throws XBeeException {
		// Passes a null parent address, and the chain continues to the two-argument form that
		// defaults initData to true.
		this(localDevice, nodeIdentifier, address16, address64, deviceType, null);
	}
	
	/**
	 * Class constructor. Instantiates a new {@code ZNetDevice} object 
	 * with the given parameters.
	 *
	 * @param localDevice Local device used to send the packets to the 
	 *                    remote device.
	 * @param nodeIdentifier Node identifier of the ZNet device.
	 * @param address16 16-bit address of the ZNet device.
	 * @param address64 64-bit address of the ZNet device.
	 * @param deviceType ZNet device type.
	 * @param initData {@code true} if the parameters (device configuration) have to 
	 *            be retrieved from the device, {@code false} otherwise.
	 * 
	 * @throws XBeeException If there is any error creating the device or 
	 * 				initializing its parameters.
	 * 
	 * @see #ZNetDevice(XBeeDevice, String, XBee16BitAddress, XBee64BitAddress, XBeeDeviceType)
	 */
	ZNetDevice(XBeeDevice localDevice, String nodeIdentifier, XBee16BitAddress address16, 
				XBee64BitAddress address64, XBeeDeviceType deviceType, boolean initData) throws XBeeException {
		// Passes a null parent address, which overwrites the 0xFFFE field default.
		this(localDevice, nodeIdentifier, address16, address64, deviceType, null, initData);
	}
	
	ZNetDevice(XBeeDevice localDevice, String nodeIdentifier, XBee16BitAddress address16, 
				XBee64BitAddress address64, XBeeDeviceType deviceType, XBee16BitAddress parentAddress) throws XBeeException {
		// With an explicit parent address, parameters are always initialized (initData is true).
		this(localDevice, nodeIdentifier, address16, address64, deviceType, parentAddress, true);
	}
	
	ZNetDevice(XBeeDevice localDevice, String nodeIdentifier, XBee16BitAddress address16, 
				XBee64BitAddress address64, XBeeDeviceType deviceType, XBee16BitAddress parentAddress, boolean initData) 
				throws XBeeException {
		// The final false passes a flag to the superclass constructor. The 16-bit and parent
		// addresses are assigned afterwards, and only then may initializeParameters run.
		super(localDevice, nodeIdentifier, address64, deviceType, false);
		
		// address16 is stored before initializeParameters, so any parameter reading during
		// initialization sees the caller's 16-bit address.
		this.address16 = address16;
		// This assignment replaces the field default of 0xFFFE. The constructors that take no
		// parent address pass null, so after them getParentAddress() returns null, not 0xFFFE.
		this.parentAddress = parentAddress;
		
		// When initData is false, the device keeps only the values given here, and nothing is read
		// from the module.
		if (initData)
			initializeParameters();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public XBeeProtocol getXBeeProtocol() {
		// This class always reports the ZNET protocol, whatever the module underneath reports.
		return XBeeProtocol.ZNET;
	}
	
	/**
	 * Returns the 16-bit parent address of the Digi ZNet.
	 * 
	 * @return The 16-bit parent address.
	 * 
	 * @see XBee16BitAddress
	 */
	public XBee16BitAddress getParentAddress() {
		return parentAddress;
	}
	
	/**
	 * Sets the 16-bit parent address of the Digi ZNet.
	 * 
	 * @param parentAddress The 16-bit parent address to set.
	 * 
	 * @see XBee16BitAddress
	 */
	public void setParentaddress(XBee16BitAddress parentAddress) {
		// Accepts null, with the same effect as the constructors that pass no parent address.
		this.parentAddress = parentAddress;
	}

	/**
	 * Returns the profile ID of the Digi ZNet.
	 * 
	 * @return The profile ID.
	 * 
	 * @see #setProfileID(byte[])
	 */
	public byte[] getProfileID() {
		return profileID;
	}

	/**
	 * Sets the profile ID of the Digi ZNet.
	 * 
	 * @param profileID The profile ID to set.
	 * 
	 * @see #getProfileID()
	 */
	public void setProfileID(byte[] profileID) {
		// Stores the array reference as given, and null is allowed. The explicit send methods do
		// not read this field.
		this.profileID = profileID;
	}

	/**
	 * Returns the manufacturer ID of the Digi ZNet.
	 * 
	 * @return The manufacturer ID.
	 * 
	 * @see #setManufacturerID(byte[])
	 */
	public byte[] getManufacturerID() {
		return manufacturerID;
	}

	/**
	 * Sets the manufacturer ID of the Digi ZNet.
	 * 
	 * @param manufacturerID The manufacturer ID to set.
	 * 
	 * @see #getManufacturerID()
	 */
	public void setManufacturerID(byte[] manufacturerID) {
		this.manufacturerID = manufacturerID;
	}
	
	/**
	 * Returns the signal strength of the Digi ZNet.
	 * 
	 * @return The signal strength of the Digi ZNet.
	 * 
	 * @see #NO_SIGNAL_STRENGTH
	 * @see #setSignalStrength(int)
	 */
	public int getSignalStrength() {
		return signalStrength;
	}
	
	/**
	 * Sets the signal strength of the Digi ZNet.
	 * 
	 * @param signalStrength The signal strength to set.
	 * 
	 * @see #getSignalStrength()
	 */
	public void setSignalStrength(int signalStrength) {
		this.signalStrength = signalStrength;
	}
	
	/**
	 * Sends a data packet to the Digi ZNet with the given 64-bit address, 
	 * using 0xFFFE as 16-bit address.
	 *
	 * @param desAddress64 64-bit address of the destination ZNet device.
	 * @param data Byte array containing the data of the packet.
	 * 
	 * @return The packet ACK. {@code null} if the Disable ACK transmit 
	 *         option is set, or if a packet of another type is received.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * 
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[], int)
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, byte[], int)
	 * @see TransmitPacket
	 * @see TransmitStatusPacket
	 */
	public TransmitStatusPacket sendDataPacket(XBee64BitAddress desAddress64, byte[] data) 
			throws XBeeException, InvalidModeException {
		// 0xFFFE is the 16-bit address used whenever the caller supplies only a 64-bit address.
		// The inherited timeout field is the ACK wait.
		return sendDataPacket(desAddress64, new XBee16BitAddress("0xFFFE"), data, timeout);
	}
	
	/**
	 * Sends a data packet to the Digi ZNet with the given 64-bit address, 
	 * using 0xFFFE as 16-bit address, and a custom timeout for the 
	 * received ACK packet.
	 *
	 * @param desAddress64 64-bit address of the destination ZNet device.
	 * @param data Byte array containing the data of the packet.
	 * @param timeout The timeout in milliseconds to wait for the ACK.
	 * 
	 * @return The packet ACK. {@code null} if the Disable ACK transmit 
	 *         option is set, or if a packet of another type is received.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * 
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[], int)
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, byte[])
	 * @see TransmitPacket
	 * @see TransmitStatusPacket
	 */
	public TransmitStatusPacket sendDataPacket(XBee64BitAddress desAddress64, byte[] data,
			int timeout) throws XBeeException, InvalidModeException {
		// Same 0xFFFE default as the overload above, but with the caller's timeout in
		// milliseconds.
		return sendDataPacket(desAddress64, new XBee16BitAddress("0xFFFE"), data, 
				timeout);
	}

	/**
	 * Sends a data packet to the destination Digi ZNet specified with the  
	 * given 64-bit and 16-bit addresses.
	 * 
	 * @param desAddress64 64-bit address of the destination of the data packet.
	 * @param desAddress16 16-bit address of the destination of the data packet.
	 * @param data Byte array containing the data of the packet.
	 * 
	 * @return The packet ACK. {@code null} if the Disable ACK transmit 
	 *         option is set, or if a packet of another type is received.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * 
	 * @see #sendDataPacket(XBee64BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, byte[], int)
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[], int)
	 * @see TransmitPacket
	 * @see TransmitStatusPacket
	 */
	public TransmitStatusPacket sendDataPacket(XBee64BitAddress desAddress64, XBee16BitAddress desAddress16, byte[] data) 
			throws XBeeException, InvalidModeException {
		// Uses the inherited timeout field as the ACK wait.
		return sendDataPacket(desAddress64, desAddress16, data, timeout);
	}
	
	/**
	 * Sends a data packet to the destination Digi ZNet specified with the  
	 * given 64-bit and 16-bit addresses, with a custom timeout for the 
	 * received ACK packet.
	 * 
	 * @param desAddress64 64-bit address of the destination of the data packet.
	 * @param desAddress16 16-bit address of the destination of the data packet.
	 * @param data Byte array containing the data of the packet.
	 * @param timeout The timeout in milliseconds to wait for the ACK.
	 * 
	 * @return The packet ACK. {@code null} if the Disable ACK transmit 
	 *         option is set, or if a packet of another type is received.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * 
	 * @see #sendDataPacket(XBee64BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, byte[], int)
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[])
	 * @see TransmitPacket
	 * @see TransmitStatusPacket
	 */
	public TransmitStatusPacket sendDataPacket(XBee64BitAddress desAddress64, 
			XBee16BitAddress desAddress16, byte[] data, int timeout) 
					throws XBeeException, InvalidModeException {
		// Stays null on the Disable ACK path and when the reply has the wrong type.
		TransmitStatusPacket response = null;
		
		// Build the ZigBee packet with the information provided by the user.
		TransmitPacket zbTransmitRequest = new TransmitPacket(getNextFrameID(), desAddress64, desAddress16, 
				broadcastRadius, transmitOptions, data);
		
		// Bit 0 of transmitOptions is the Disable ACK option. When it is set, no transmit status
		// is awaited and this method returns null; any other bit pattern, such as 0x00 or 0x02,
		// takes the blocking path.
		if ((transmitOptions & 1) == 1) {
			// Disable ACK option is enabled, send the packet asynchronously.
			sendXBeePacketAsync(zbTransmitRequest);
		} else {
			try {
				// Blocks for up to timeout milliseconds for the frame answering this request. If
				// the returned packet is not a TransmitStatusPacket, the cast failure is reported
				// on stderr and null is returned instead of an exception.
				response = (TransmitStatusPacket)sendXBeePacket(zbTransmitRequest, timeout);
			} catch (ClassCastException e) {
				System.err.println("Received an invalid packet type after sending a Transmit packet.");
				e.printStackTrace();
			}
		}

		return response;
	}
	
	/**
	 * Sends a data packet to the Digi ZNet with the given 64-bit address, 
	 * using 0xFFFE as 16-bit address.
	 *
	 * @param desAddress64 64-bit address of the destination ZNet device.
	 * @param data Byte array containing the data of the data packet.
	 * @param listener XBee packet listener to get the response.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * 
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[], XBeePacketReceiveListener)
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, byte[])
	 * @see XBeePacketReceiveListener
	 * @see TransmitPacket
	 * @see TransmitStatusPacket
	 */
	public void sendDataPacket(XBee64BitAddress desAddress64, byte[] data, XBeePacketReceiveListener listener) 
			throws XBeeException, InvalidModeException {
		// Fills in 0xFFFE as the 16-bit address and delegates to the listener form.
		sendDataPacket(desAddress64, new XBee16BitAddress("0xFFFE"), data, listener);
	}
	
	/**
	 * Sends a data packet to the destination Digi ZNet specified with the  
	 * given 64-bit and 16-bit addresses.
	 * 
	 * @param desAddress64 64-bit address of the destination of the data packet.
	 * @param desAddress16 16-bit address of the destination of the data packet.
	 * @param data Byte array containing the data of the data packet.
	 * @param listener XBee packet listener to get the response.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * 
	 * @see #sendDataPacket(XBee64BitAddress, XBee16BitAddress, byte[])
	 * @see #sendDataPacket(XBee64BitAddress, byte[], XBeePacketReceiveListener)
	 * @see #sendDataPacket(XBee64BitAddress, byte[])
	 * @see XBeePacketReceiveListener
	 * @see TransmitPacket
	 * @see TransmitStatusPacket
	 */
	public void sendDataPacket(XBee64BitAddress desAddress64, XBee16BitAddress desAddress16, 
			byte[] data, XBeePacketReceiveListener listener) throws XBeeException, InvalidModeException {
		// Build the ZigBee packet with the information provided by the user.
		TransmitPacket zbTransmitRequest = new TransmitPacket(getNextFrameID(), desAddress64, desAddress16, 
				broadcastRadius, transmitOptions, data);
		
		// The frame is handed to sendXBeePacket together with the listener, whatever the Disable
		// ACK bit says. sendDataPacketAsync reaches this method with a null listener.
		sendXBeePacket(zbTransmitRequest, listener);
	}
	
	/**
	 * Sends a data packet to the destination Digi ZNet specified by the 
	 * 64-bit address without waiting for or notifying the response.
	 * 
	 * @param desAddress64 64-bit address of the destination of the data packet.
	 * @param data Byte array containing the data of the data packet.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * 
	 * @see #sendDataPacketAsync(XBee64BitAddress, XBee16BitAddress, byte[])
	 * @see TransmitPacket
	 */
	public void sendDataPacketAsync(XBee64BitAddress desAddress64, byte[] data) 
			throws XBeeException, InvalidModeException {
		// Fills in 0xFFFE as the 16-bit address before the asynchronous send.
		sendDataPacketAsync(desAddress64, new XBee16BitAddress("0xFFFE"), data);
	}
	
	/**
	 * Sends a data packet to the destination Digi ZNet specified by the 
	 * 64-bit and 16-bit addresses without waiting for or notifying the 
	 * response.
	 * 
	 * @param desAddress64 64-bit address of the destination of the data packet.
	 * @param desAddress16 16-bit address of the destination of the data packet.
	 * @param data Byte array containing the data of the data packet.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * 
	 * @see #sendDataPacketAsync(XBee64BitAddress, byte[])
	 * @see TransmitPacket
	 */
	public void sendDataPacketAsync(XBee64BitAddress desAddress64, 
			XBee16BitAddress desAddress16, byte[] data) 
					throws XBeeException, InvalidModeException {
		// Asynchronous sending is done by routing through the listener overload with a null
		// listener. Nothing is returned, and nothing is awaited here.
		sendDataPacket(desAddress64, desAddress16, data, null);
	}
	
	/**
	 * Sets the broadcast radius, which is the maximum number of hops to be 
	 * allowed for a broadcast transmission.
	 * 
	 * @param broadcastRadius The maximum number of hops a broadcast transmission 
	 * 						  can occur.
	 * 
	 * @see #getBroadcastRadius()
	 */
	public void setBroadcastRadius(int broadcastRadius) {
		// This value is not range-checked here. It is copied into every transmit and explicit
		// frame built after the call.
		this.broadcastRadius = broadcastRadius;
	}
	
	/**
	 * Returns the broadcast radius, which is the maximum number of hops to be 
	 * allowed for a broadcast transmission.
	 * 
	 * @return The maximum number of hops a broadcast transmission can occur.
	 * 
	 * @see #setBroadcastRadius(int)
	 */
	public int getBroadcastRadius() {
		return broadcastRadius;
	}
	
	/**
	 * Sends an explicit data packet to the Digi ZNet with the given 
	 * 64-bit address, using 0xFFFE as 16-bit address.
	 *
	 * @param desAddress64 64-bit address of the destination ZNet device.
	 * @param srcEndpoint The source endpoint for the transmission.
	 * @param desEndpoint The destination endpoint for the transmission.
	 * @param clusterID The cluster ID to use in the transmission.
	 * @param profileID The profile ID to use in the transmission.
	 * @param data Byte array containing the data of the data packet.
	 * 
	 * @return The packet ACK. {@code null} if the Disable ACK transmit 
	 *         option is set, or if a packet of another type is received.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * 
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, 
	 * 								byte[], byte[], byte[], int)
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, 
	 * 								byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], 
	 * 								byte[], int)
	 * @see ExplicitAddressingPacket
	 * @see TransmitStatusPacket
	 */
	public TransmitStatusPacket sendExplicitDataPacket(XBee64BitAddress desAddress64, 
			int srcEndpoint, int desEndpoint, byte[] clusterID, byte[] profileID, 
			byte[] data) throws XBeeException, InvalidModeException {
		// Fills in 0xFFFE and the inherited timeout before delegating to the full explicit send.
		return sendExplicitDataPacket(desAddress64, new XBee16BitAddress(
				"0xFFFE"), srcEndpoint, desEndpoint, clusterID, 
				profileID, data, timeout);
	}
	
	/**
	 * Sends an explicit data packet to the Digi ZNet with the given 
	 * 64-bit address, using 0xFFFE as 16-bit address, and a custom 
	 * timeout for the received ACK packet.
	 *
	 * @param desAddress64 64-bit address of the destination ZNet device.
	 * @param srcEndpoint The source endpoint for the transmission.
	 * @param desEndpoint The destination endpoint for the transmission.
	 * @param clusterID The cluster ID to use in the transmission.
	 * @param profileID The profile ID to use in the transmission.
	 * @param data Byte array containing the data of the data packet.
	 * @param timeout The timeout in milliseconds to wait for the ACK.
	 * 
	 * @return The packet ACK. {@code null} if the Disable ACK transmit 
	 *         option is set, or if a packet of another type is received.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * 
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, 
	 * 								byte[], byte[], byte[], int)
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, 
	 * 								byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], 
	 * 								byte[])
	 * @see ExplicitAddressingPacket
	 * @see TransmitStatusPacket
	 */
	public TransmitStatusPacket sendExplicitDataPacket(XBee64BitAddress desAddress64, 
			int srcEndpoint, int desEndpoint, byte[] clusterID, byte[] profileID, 
			byte[] data, int timeout) throws XBeeException, InvalidModeException {
		// Fills in 0xFFFE and keeps the caller's timeout.
		return sendExplicitDataPacket(desAddress64, new XBee16BitAddress(
				"0xFFFE"), srcEndpoint, desEndpoint, clusterID, 
				profileID, data, timeout);
	}

	/**
	 * Sends an explicit data packet to the destination Digi ZNet 
	 * specified with the given 64-bit and 16-bit addresses.
	 * 
	 * @param desAddress64 64-bit address of the destination of the data packet.
	 * @param desAddress16 16-bit address of the destination of the data packet.
	 * @param srcEndpoint The source endpoint for the transmission.
	 * @param desEndpoint The destination endpoint for the transmission.
	 * @param clusterID The cluster ID to use in the transmission.
	 * @param profileID The profile ID to use in the transmission.
	 * @param data Byte array containing the data of the data packet.
	 * 
	 * @return The packet ACK. {@code null} if the Disable ACK transmit 
	 *         option is set, or if a packet of another type is received.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * 
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, 
	 * 								byte[], byte[], byte[], int)
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], 
	 * 								byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], 
	 * 								byte[], int)
	 * @see ExplicitAddressingPacket
	 * @see TransmitStatusPacket
	 */
	public TransmitStatusPacket sendExplicitDataPacket(XBee64BitAddress desAddress64, 
			XBee16BitAddress desAddress16, int srcEndpoint, int desEndpoint, byte[] clusterID, 
			byte[] profileID, byte[] data) throws XBeeException, InvalidModeException {
		// Uses the inherited timeout field as the ACK wait.
		return sendExplicitDataPacket(desAddress64, desAddress16, srcEndpoint, 
				desEndpoint, clusterID, profileID, data, timeout);
	}
	
	/**
	 * Sends an explicit data packet to the destination Digi ZNet 
	 * specified with the given 64-bit and 16-bit addresses, with a custom 
	 * timeout for the received ACK packet.
	 * 
	 * @param desAddress64 64-bit address of the destination of the data packet.
	 * @param desAddress16 16-bit address of the destination of the data packet.
	 * @param srcEndpoint The source endpoint for the transmission.
	 * @param desEndpoint The destination endpoint for the transmission.
	 * @param clusterID The cluster ID to use in the transmission.
	 * @param profileID The profile ID to use in the transmission.
	 * @param data Byte array containing the data of the data packet.
	 * @param timeout The timeout in milliseconds to wait for the ACK.
	 * 
	 * @return The packet ACK. {@code null} if the Disable ACK transmit 
	 *         option is set, or if a packet of another type is received.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * 
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, 
	 * 								byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], 
	 * 								byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], 
	 * 								byte[], int)
	 * @see ExplicitAddressingPacket
	 * @see TransmitStatusPacket
	 */
	public TransmitStatusPacket sendExplicitDataPacket(XBee64BitAddress desAddress64, 
			XBee16BitAddress desAddress16, int srcEndpoint, int desEndpoint, byte[] clusterID, 
			byte[] profileID, byte[] data, int timeout) throws XBeeException, InvalidModeException {
		// Stays null on the Disable ACK path and when the reply has the wrong type.
		TransmitStatusPacket response = null;
		
		// The explicit frame carries the caller's endpoints, cluster ID and profile ID. The
		// profileID argument is used here, not the profileID field of this object. broadcastRadius
		// and transmitOptions come from the current field values.
		ExplicitAddressingPacket transmitRequest = new ExplicitAddressingPacket(
				getNextFrameID(), desAddress64, desAddress16,
				srcEndpoint, desEndpoint, clusterID, profileID,
				broadcastRadius,
				transmitOptions, data);
		
		// Same Disable ACK test as in sendDataPacket. When bit 0 of transmitOptions is set, the
		// frame is queued asynchronously and null is returned without waiting for a status frame.
		if ((transmitOptions & 1) == 1) {
			// Disable ACK option is enabled, send the packet asynchronously.
			sendXBeePacketAsync(transmitRequest);
		} else {
			try {
				// If the reply to the explicit frame is not a TransmitStatusPacket, the cast fails
				// and is caught below. In that case the caller gets null, which is the same result
				// as when the Disable ACK option is set.
				response = (TransmitStatusPacket)sendXBeePacket(transmitRequest, 
						timeout);
			} catch (ClassCastException e) {
				System.err.println("Received an invalid packet type after sending " +
						"an Explicit Transmit packet.");
				e.printStackTrace();
			}
		}

		return response;
	}
	
	/**
	 * Sends an explicit data packet to the Digi ZNet with the given 
	 * 64-bit address, using 0xFFFE as 16-bit address.
	 *
	 * @param desAddress64 64-bit address of the destination ZNet device.
	 * @param srcEndpoint The source endpoint for the transmission.
	 * @param desEndpoint The destination endpoint for the transmission.
	 * @param clusterID The cluster ID to use in the transmission.
	 * @param profileID The profile ID to use in the transmission.
	 * @param data Byte array containing the data of the data packet.
	 * @param listener XBee packet listener to get the response.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * 
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, 
	 * 								byte[], byte[], byte[], XBeePacketReceiveListener)
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, int, 
	 * 								byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], 
	 * 								byte[])
	 * @see XBeePacketReceiveListener
	 * @see ExplicitAddressingPacket
	 * @see TransmitStatusPacket
	 */
	public void sendExplicitDataPacket(XBee64BitAddress desAddress64, 
			int srcEndpoint, int desEndpoint, byte[] clusterID, byte[] profileID, 
			byte[] data, XBeePacketReceiveListener listener) throws XBeeException, 
				InvalidModeException {
		// Fills in 0xFFFE and delegates to the explicit listener form, which still applies the
		// Disable ACK test.
		sendExplicitDataPacket(desAddress64, new XBee16BitAddress(
				"0xFFFE"), srcEndpoint, desEndpoint, clusterID, 
				profileID, data, listener);
	}
	
	/**
	 * Sends an explicit data packet to the destination Digi ZNet
	 * specified with the given 64-bit and 16-bit addresses.
	 * 
	 * @param desAddress64 64-bit address of the destination of the data packet
	 * @param desAddress16 16-bit address of the destination of the data packet
	 * @param srcEndpoint The source endpoint for the transmission
	 * @param desEndpoint The destination endpoint for the transmission
	 * @param clusterID The cluster ID to use in the transmission
	 * @param profileID The profile ID to use in the transmission
	 * @param data Byte array containing the data of the data packet.
	 * @param listener XBee packet listener to get the response.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * 
	 * @see #sendExplicitDataPacket(XBee64BitAddress, XBee16BitAddress, int, 
	 * 								int, byte[], byte[], byte[])
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], 
	 * 								byte[], XBeePacketReceiveListener)
	 * @see #sendExplicitDataPacket(XBee64BitAddress, int, int, byte[], byte[], 
	 * 								byte[])
	 * @see XBeePacketReceiveListener
	 * @see ExplicitAddressingPacket
	 * @see TransmitStatusPacket
	 */
	public void sendExplicitDataPacket(XBee64BitAddress desAddress64, 
			XBee16BitAddress desAddress16, int srcEndpoint, int desEndpoint, 
			byte[] clusterID, byte[] profileID, byte[] data, 
			XBeePacketReceiveListener listener) throws XBeeException, 
				InvalidModeException {
		ExplicitAddressingPacket transmitRequest = new ExplicitAddressingPacket(
				getNextFrameID(), desAddress64, desAddress16,
				srcEndpoint, desEndpoint, clusterID, profileID,
				broadcastRadius,
				transmitOptions, data);
		
		// Unlike the listener form of sendDataPacket, this overload checks the Disable ACK bit
		// first. When that bit is set, the listener is never registered and receives nothing for
		// this frame.
		if ((transmitOptions & 1) == 1) {
			// Disable ACK option is enabled, send the packet asynchronously.
			sendXBeePacketAsync(transmitRequest);
		} else {
			sendXBeePacket(transmitRequest, listener);
		}
	}
	
	/**
	 * Sends an explicit data packet to the destination Digi ZNet specified 
	 * with the given 64-bit address without waiting for or notifying the 
	 * response.
	 * 
	 * @param desAddress64 64-bit address of the destination of the data packet.
	 * @param srcEndpoint The source endpoint for the transmission.
	 * @param desEndpoint The destination endpoint for the transmission.
	 * @param clusterID The cluster ID to use in the transmission.
	 * @param profileID The profile ID to use in the transmission.
	 * @param data Byte array containing the data of the data packet.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * 
	 * @see #sendExplicitDataPacketAsync(XBee64BitAddress, XBee16BitAddress, int, 
	 * 									 int, byte[], byte[], byte[])
	 * @see ExplicitAddressingPacket
	 */
	public void sendExplicitDataPacketAsync(XBee64BitAddress desAddress64, 
			int srcEndpoint, int desEndpoint, byte[] clusterID, byte[] profileID, 
			byte[] data) throws XBeeException, InvalidModeException {
		// Fills in 0xFFFE and passes a null listener.
		sendExplicitDataPacket(desAddress64, new XBee16BitAddress(
				"0xFFFE"), srcEndpoint, desEndpoint, clusterID, 
				profileID, data, null);
	}
	
	/**
	 * Sends an explicit data packet to the destination Digi ZNet specified 
	 * with the given 64-bit and 16-bit addresses without waiting for or 
	 * notifying the response.
	 * 
	 * @param desAddress64 64-bit address of the destination of the data packet.
	 * @param desAddress16 16-bit address of the destination of the data packet.
	 * @param srcEndpoint The source endpoint for the transmission.
	 * @param desEndpoint The destination endpoint for the transmission.
	 * @param clusterID The cluster ID to use in the transmission.
	 * @param profileID The profile ID to use in the transmission.
	 * @param data Byte array containing the data of the data packet.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * 
	 * @see #sendExplicitDataPacketAsync(XBee64BitAddress, int, int, byte[], byte[], 
	 * 									 byte[])
	 * @see ExplicitAddressingPacket
	 */
	public void sendExplicitDataPacketAsync(XBee64BitAddress desAddress64, 
			XBee16BitAddress desAddress16, int srcEndpoint, int desEndpoint, 
			byte[] clusterID, byte[] profileID, byte[] data) 
					throws XBeeException, InvalidModeException {
		// Routes through the listener overload with a null listener. If the Disable ACK bit is
		// set, that overload uses sendXBeePacketAsync instead.
		sendExplicitDataPacket(desAddress64, desAddress16, srcEndpoint, desEndpoint, 
				clusterID, profileID, data, null);
	}
	
	/**
	 * Sends a remote AT command request packet to the destination Digi ZNet 
	 * specified with the given 64-bit address and synchronously waits for the 
	 * response of the command.
	 * 
	 * @param desAddress64 64-bit address of the destination of the data packet.
	 * @param command The AT command to send.
	 * 
	 * @return The AT command response.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed or there 
	 * 						 is an error sending the packet.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * @throws NullPointerException If {@code command == null}.
	 * 
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, int)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, int)
	 * @see ATCommandResponse
	 * @see RemoteATCommandPacket
	 * @see RemoteATCommandResponsePacket
	 */
	public ATCommandResponse sendRemoteATCommand(XBee64BitAddress desAddress64, ATCommand command)
			throws XBeeException, InvalidModeException {
		// Fills in 0xFFFE and the inherited timeout before the blocking remote AT send.
		return sendRemoteATCommand(desAddress64, new XBee16BitAddress(
				"0xFFFE"), command, timeout);
	}
	
	/**
	 * Sends a remote AT command request packet to the destination Digi ZNet
	 * specified with the given 64-bit address and synchronously waits for the 
	 * response of the command.
	 * 
	 * @param desAddress64 64-bit address of the destination of the data packet.
	 * @param command The AT command to send.
	 * @param timeout The timeout in milliseconds to wait for the ACK.
	 * 
	 * @return The AT command response.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed or there 
	 * 						 is an error sending the packet.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * @throws NullPointerException If {@code command == null}.
	 * 
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, int)
	 * @see ATCommandResponse
	 * @see RemoteATCommandPacket
	 * @see RemoteATCommandResponsePacket
	 */
	public ATCommandResponse sendRemoteATCommand(XBee64BitAddress desAddress64, 
			ATCommand command, int timeout) throws XBeeException, InvalidModeException {
		// Fills in 0xFFFE and keeps the caller's timeout.
		return sendRemoteATCommand(desAddress64, new XBee16BitAddress(
				"0xFFFE"), command, timeout);
	}
	
	/**
	 * Sends a remote AT command request packet to the destination Digi ZNet
	 * specified with the given 64-bit address and notifies the {@code listener}
	 * when the response arrives.
	 * 
	 * @param desAddress64 64-bit address of the destination of the data packet.
	 * @param command The AT command to send.
	 * @param listener XBee packet listener to get the response.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * @throws NullPointerException If {@code command == null}.
	 * 
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, int)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, int)
	 * @see ATCommandResponse
	 * @see RemoteATCommandPacket
	 * @see RemoteATCommandResponsePacket
	 */
	public void sendRemoteATCommand(XBee64BitAddress desAddress64, 
			ATCommand command, XBeePacketReceiveListener listener)
					throws XBeeException, InvalidModeException {
		// Fills in 0xFFFE and delegates to the listener form of the remote AT send.
		sendRemoteATCommand(desAddress64, new XBee16BitAddress(
				"0xFFFE"), command, listener);
	}
	
	/**
	 * Sends a remote AT command request packet to the destination Digi ZNet
	 * specified with the given 64-bit and 16-bit addresses and synchronously 
	 * waits for the response of the command.
	 * 
	 * @param desAddress64 64-bit address of the destination of the data packet.
	 * @param desAddress16 16-bit address of the destination of the data packet.
	 * @param command The AT command to send.
	 * 
	 * @return The AT command response.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed or there 
	 * 						 is an error sending the packet.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * @throws NullPointerException If {@code command == null}.
	 * 
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, int)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand, int)
	 * @see ATCommandResponse
	 * @see RemoteATCommandPacket
	 * @see RemoteATCommandResponsePacket
	 */
	public ATCommandResponse sendRemoteATCommand(XBee64BitAddress desAddress64, 
			XBee16BitAddress desAddress16, ATCommand command)
					throws XBeeException, InvalidModeException {
		// Uses the inherited timeout field as the wait for the remote response.
		return sendRemoteATCommand(desAddress64, desAddress16, command, timeout);
	}
	
	/**
	 * Sends a remote AT command request packet to the destination Digi ZNet
	 * specified with the given 64-bit and 16-bit addresses and synchronously 
	 * waits for the response of the command.
	 * 
	 * @param desAddress64 64-bit address of the destination of the data packet.
	 * @param desAddress16 16-bit address of the destination of the data packet.
	 * @param command The AT command to send.
	 * @param timeout The timeout in milliseconds to wait for the ACK.
	 * 
	 * @return The AT command response, or {@code null} if a packet of 
	 *         another type is received.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed or there 
	 * 						 is an error sending the packet.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * @throws NullPointerException If {@code command == null}.
	 * 
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, int)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 * @see ATCommandResponse
	 * @see RemoteATCommandPacket
	 * @see RemoteATCommandResponsePacket
	 */
	public ATCommandResponse sendRemoteATCommand(XBee64BitAddress desAddress64, 
			XBee16BitAddress desAddress16, ATCommand command, int timeout) 
					throws XBeeException, InvalidModeException {
		// Stays null when the cast of the reply fails.
		ATCommandResponse response = null;
		
		// command is dereferenced here before anything is sent. A null command therefore fails
		// with NullPointerException, and no frame ID or packet goes out.
		RemoteATCommandPacket packet = new RemoteATCommandPacket(getNextFrameID(), 
				desAddress64, desAddress16, remoteATOptions, command.getCommand(), 
				command.getParameter());
		try {
			// The reply is cast to RemoteATCommandResponsePacket, so a reply of any other type
			// ends in the catch block below. The response stays null in that case. The command
			// object is passed through so the result pairs the sent command with the status and
			// parameter that came back.
			RemoteATCommandResponsePacket responsePacket = (RemoteATCommandResponsePacket)sendXBeePacket(packet, timeout);
			// getMode() is read at the time the response arrives. It is not captured when the
			// request is built, so a mode change during the wait is reflected in the result.
			response = new ATCommandResponse(command, responsePacket.getCommandParameter(), responsePacket.getStatus(), getMode());
		} catch (ClassCastException e) {
			System.err.println("Received an invalid packet type after sending " +
					"a Remote AT Command packet.");
			e.printStackTrace();
		}
		
		// Returns null only after a wrong reply type. Exceptions raised by sendXBeePacket
		// propagate to the caller.
		return response;
	}
	
	/**
	 * Sends a remote AT command request packet to the destination Digi ZNet
	 * specified with the given 64-bit and 16-bit addresses and notifies the 
	 * {@code listener} when the response arrives.
	 * 
	 * @param desAddress64 64-bit address of the destination of the data packet.
	 * @param desAddress16 16-bit address of the destination of the data packet.
	 * @param command The AT command to send.
	 * @param listener XBee packet listener to get the response.
	 * 
	 * @throws XBeeException If the XBee device's connection is closed.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * @throws NullPointerException If {@code command == null}.
	 * 
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, int)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommand(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 * @see ATCommandResponse
	 * @see RemoteATCommandPacket
	 * @see RemoteATCommandResponsePacket
	 */
	public void sendRemoteATCommand(XBee64BitAddress desAddress64, 
			XBee16BitAddress desAddress16, ATCommand command, 
			XBeePacketReceiveListener listener) throws XBeeException, 
				InvalidModeException {
		// As in the blocking overload, command.getCommand() runs first, so a null command throws
		// before the listener path is reached.
		RemoteATCommandPacket remoteATRequest = new RemoteATCommandPacket(getNextFrameID(), desAddress64, desAddress16, 
				remoteATOptions, command.getCommand(), command.getParameter());

		sendXBeePacket(remoteATRequest, listener);
	}
	
	/**
	 * Sends a remote AT command request packet to the destination Digi ZNet
	 * specified with the given 64-bit address. This method does not
	 * wait for the response of the command, and does not notify the reception
	 * of the response.
	 * 
	 * @param desAddress64 64-bit address of the destination of the data packet.
	 * @param command The AT command to send.
	 * 	 
	 * @throws XBeeException If the XBee device's connection is closed.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * @throws NullPointerException If {@code command == null}.
	 * 
	 * @see #sendRemoteATCommandAsync(XBee64BitAddress, XBee16BitAddress, ATCommand)
	 * @see RemoteATCommandPacket
	 */
	public void sendRemoteATCommandAsync(XBee64BitAddress desAddress64, 
			ATCommand command) throws XBeeException, InvalidModeException {
		// Uses 0xFFFE as the 16-bit address, so only the 64-bit address identifies the target. The
		// call then goes through the null-listener path.
		sendRemoteATCommand(desAddress64, new XBee16BitAddress(
				"0xFFFE"), command, null);
	}
	
	/**
	 * Sends a remote AT command request packet to the destination Digi ZNet
	 * specified with the given 64-bit and 16-bit addresses. This method does not
	 * wait for the response of the command, and does not notify the reception
	 * of the response.
	 * 
	 * @param desAddress64 64-bit address of the destination of the data packet.
	 * @param desAddress16 16-bit address of the destination of the data packet.
	 * @param command The AT command to send.
	 * 	 
	 * @throws XBeeException If the XBee device's connection is closed.
	 * @throws InvalidModeException If the operating mode of the XBee device is 
	 * 								different from {@code OperationMode.API} or 
	 * 								{@code OperatingMode.API_ESCAPE}.
	 * @throws NullPointerException If {@code command == null}.
	 * 
	 * @see #sendRemoteATCommandAsync(XBee64BitAddress, ATCommand)
	 * @see RemoteATCommandPacket
	 */
	public void sendRemoteATCommandAsync(XBee64BitAddress desAddress64, 
			XBee16BitAddress desAddress16, ATCommand command) 
					throws XBeeException, InvalidModeException {
		// Reuses the listener overload with a null listener, so the remote AT frame is built there
		// with remoteATOptions.
		sendRemoteATCommand(desAddress64, desAddress16, command, null);
	}
}
