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
import com.pelviza.xbee.packet.common.RemoteATCommandPacket;
import com.pelviza.xbee.packet.common.RemoteATCommandResponsePacket;
import com.pelviza.xbee.utils.ByteUtils;

import java.util.ArrayList;

/**
 * Represents a local SX XBee module.
 *
 */
public class SXDevice extends XBeeDevice {
	
	// Constants.
	
	/**
	 * Constant to indicate that the SX device has not a signal strength value.
	 */
	public static final int NO_SIGNAL_STRENGTH = 0;
	
	// Variables.
	
	/** This SX Device profile ID. */
	protected byte[] profileID;
	
	/** This SX Device manufacturer ID. */
	protected byte[] manufacturerID;
	
	/** This SX Device signal strength in dBm. */
	protected int signalStrength = NO_SIGNAL_STRENGTH;
	
	/** This SX Device parent address. */
	protected XBee16BitAddress parentAddress;
	
	/**
	 * Class constructor. Instantiates an new <code>SXDevice</code> object 
	 * with the given port name and baud rate.
	 * 
	 * @param port The serial port name where the SX device is attached to.
	 * @param baud Serial port baud rate to communicate with the SX device.
	 * 
	 * @throws XBeeException if there is any XBee-related error.
	 */
	public SXDevice(String port, int baud) throws XBeeException{
		super(port, baud);
	}
	
	/**
	 * Class constructor. Instantiates an new <code>SXDevice</code> object 
	 * with the given Android context and baud rate.
	 * 
	 * @param context The context of the Android application.
	 * @param baud Serial port baud rate to communicate with the SX device.
	 * 
	 * @throws XBeeException if there is any XBee-related error.
	 */
	public SXDevice(Context context, int baud) throws XBeeException {
		super(context, baud);
	}
	
	/**
	 * Creates and instantiates a new SXDevice from the given <code>XBeeDevice</code>.
	 * 
	 * @param oldDevice The XBeeDevice with the old device information
	 */
	SXDevice(XBeeDevice oldDevice){
		super(oldDevice);
	}
	
	/**
	 * Class constructor. Instantiates an new <code>SXDevice</code> object 
	 * with the given local XBee device, 64-bit address and node identifier.
	 * 
	 * @param localXBeeDevice The XBee device that contains this new remote device.
	 * @param node64BitAddress 64-bit address of this device.
	 * @param nodeIdentifier String of this device.
	 * 
	 * @throws XBeeException if there is any XBee-related error.
	 */
	SXDevice(XBeeDevice localXBeeDevice, String nodeIdentifier, XBee64BitAddress node64BitAddress,
			XBeeDeviceType deviceType) throws XBeeException {
		this(localXBeeDevice, nodeIdentifier, node64BitAddress, deviceType, true);
	}
	
	/**
	 * Class constructor. Instantiates an new <code>SXDevice</code> object 
	 * with the given local XBee device, 64-bit address and node identifier.
	 * 
	 * @param localXBeeDevice The XBee device that contains this new remote device.
	 * @param node64BitAddress 64-bit address of this device.
	 * @param nodeIdentifier String of this device.
	 * @param initData Determine if device needs to be initialized reading certain data.
	 * 
	 * @throws XBeeException if there is any XBee-related error.
	 */
	SXDevice(XBeeDevice localXBeeDevice, String nodeIdentifier, XBee64BitAddress node64BitAddress,
			XBeeDeviceType deviceType, boolean initData) throws XBeeException {
		super(localXBeeDevice, nodeIdentifier, node64BitAddress, deviceType, initData);
	}
	
	@Override
	public XBeeProtocol getXBeeProtocol() {
		return XBeeProtocol.SX;
	}
	
	/**
	 * Returns the profile ID of the SX device.
	 * 
	 * @return The the profile ID of the SX device.
	 */
	public byte[] getProfileID() {
		return profileID;
	}

	/**
	 * Sets the profile ID of the SX device.
	 * 
	 * @param profileID The profile ID of the SX device.
	 */
	public void setProfileID(byte[] profileID) {
		this.profileID = profileID;
	}

	/**
	 * Returns the manufacturer ID of the SX device.
	 * 
	 * @return The the manufacturer ID of the SX device.
	 */
	public byte[] getManufacturerID() {
		return manufacturerID;
	}

	/**
	 * Sets the manufacturer ID of the SX device.
	 * 
	 * @param manufacturerID The manufacturer ID of the SX device.
	 */
	public void setManufacturerID(byte[] manufacturerID) {
		this.manufacturerID = manufacturerID;
	}

	/**
	 * Returns the signal strength of the SX device in dBm.
	 * 
	 * @return The signal strength of the SX device in dBm.
	 */
	public int getSignalStrength() {
		return signalStrength;
	}
	
	/**
	 * Sets the signal strength of the SX device in dBm.
	 * 
	 * @param signalStrength The signal strength of the SX device in dBm.
	 */
	public void setSignalStrength(int signalStrength) {
		this.signalStrength = signalStrength;
	}
	
	/**
	 * Sends the given AT command to this remote XBee module, blocking until 
	 * a response is received or the configured receive timeout expires.
	 * 
	 * @param desAddress64 Address to route the message.
	 * @param command The AT command to send.
	 * 
	 * @return The AT response returned by this remote XBee module.
	 * 
	 * @throws XBeeException if any other XBee exception.
	 * @throws InvalidModeException if the XBee is not in API or API escaped mode.
	 * 
	 * @see #sendRemoteATCommandAsync(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, XBeePacketReceiveListener)
	 */
	public ATCommandResponse sendRemoteATCommand (XBee64BitAddress desAddress64, 
			ATCommand command) throws XBeeException, InvalidModeException {
		return sendRemoteATCommand(desAddress64, command, timeout);
	}
	
	/**
	 * Sends the given AT command to this remote XBee module, blocking until 
	 * a response is received or the given timeout elapses.
	 * 
	 * @param desAddress64 Address to route the message.
	 * @param command The AT command to send.
	 * @param timeout The timeout in milliseconds.
	 * 
	 * @return The AT response returned by this remote XBee module.
	 * 
	 * @throws XBeeException if any other XBee exception.
	 * @throws InvalidModeException if the XBee is not in API or API escaped mode.
	 * 
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommandAsync(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, XBeePacketReceiveListener)
	 */
	public ATCommandResponse sendRemoteATCommand (XBee64BitAddress desAddress64, 
			ATCommand command, int timeout) throws XBeeException, InvalidModeException {
		// Create the AT command packet.
		ATCommandResponse response = null;
		// The 16-bit address 0xFFFE is used so that delivery relies only on the 64-bit address.
		RemoteATCommandPacket packet = 
				new RemoteATCommandPacket(getNextFrameID(), desAddress64, new XBee16BitAddress("0xFFFE"),
						this.remoteATOptions, command.getCommand(), command.getParameter());
		try{
			RemoteATCommandResponsePacket responsePacket = 
					(RemoteATCommandResponsePacket)sendXBeePacket(packet, timeout);
			// Only a remote AT response is accepted; any other packet type leaves the result null
			// instead of throwing.
			response = new ATCommandResponse(command, responsePacket.getCommandParameter(),
					responsePacket.getStatus(), getMode());
		}catch(ClassCastException e){
			System.err.println("Received an invalid packet type after sending a Remote AT Command " +
					"packet.");
			e.printStackTrace();
		}
		// A null result means the reply had an unexpected packet type.
		return response;
	}
	
	/**
	 * Sends the given AT command to this remote XBee module and notifies the given 
	 * listener when the response is received. 
	 * 
	 * @param desAddress64 Address to route the message.
	 * @param command The AT command to send.
	 * @param listener The listener to be notified when the response is received.
	 * 
	 * @throws XBeeException if any other XBee exception.
	 * @throws InvalidModeException if the XBee is not in API or API escaped mode.
	 * 
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, int)
	 * @see #sendRemoteATCommandAsync(XBee64BitAddress, ATCommand)
	 */
	public void sendRemoteATCommand(XBee64BitAddress desAddress64, 
			ATCommand command, XBeePacketReceiveListener listener) throws XBeeException, InvalidModeException {
		RemoteATCommandPacket remoteATRequest = new RemoteATCommandPacket(
				getNextFrameID(), 
				desAddress64, 
				new XBee16BitAddress("0xFFFE"), 
				remoteATOptions, 
				command.getCommand(), 
				command.getParameter());
		sendXBeePacket(remoteATRequest, listener);
	}
	
	/**
	 * Sends the given AT command to a remote XBee module without waiting 
	 * for a response.
	 * 
	 * @param desAddress64 Address to route the message.
	 * @param command The AT command to send.
	 * 
	 * @throws XBeeException if any other XBee exception.
	 * @throws InvalidModeException if the XBee is not in API or API escaped mode.
	 * 
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, XBeePacketReceiveListener)
	 * @see #sendRemoteATCommand(XBee64BitAddress, ATCommand, int)
	 */
	public void sendRemoteATCommandAsync(XBee64BitAddress desAddress64, 
			ATCommand command) throws XBeeException, InvalidModeException {
		// A null listener sends the request without waiting for or routing any response.
		sendRemoteATCommand(desAddress64, command, null);
	}
	
	/**
	 * Retrieves the list of neighboring SX Devices. This method will block until 
	 * discover process finishes or a timeout of 20 seconds occurs.
	 * 
	 * @return The list of discovered SX devices.
	 * 
	 * @throws XBeeException if there is any other XBee exception.
	 * @throws InvalidModeException If the device is not in API or API escaped mode.
	 */
	public ArrayList<XBeeDevice> findNeighbors() throws XBeeException, InvalidModeException{
		// This default of 20 seconds is in milliseconds, like the timeout argument of the other
		// overloads.
		return findNeighbors(20000); // 20 seconds
	}
	
	/**
	 * Retrieves the list of neighboring SX Devices. This method will block until 
	 * discover process finishes or a timeout occurs.
	 * 
	 * @param timeout The maximum time to wait for the discovery execution in milliseconds.
	 * 
	 * @return The list of discovered remote SX devices.
	 * 
	 * @throws XBeeException if there is any other XBee exception
	 * @throws InvalidModeException If the device is not in API or API escaped mode.
	 */
	public ArrayList<XBeeDevice> findNeighbors(int timeout) throws XBeeException, InvalidModeException{
		return findNeighbors(timeout, true);
	}
	
	/**
	 * Retrieves the list of neighboring SX Devices. This method will block until 
	 * discover process finishes or a timeout occurs.
	 * 
	 * @param timeout The maximum time to wait for the discovery execution in milliseconds.
	 * @param initializeDevices Determines if the discovered devices must be initialized.
	 * 
	 * @return The list of discovered remote SX devices.
	 * 
	 * @throws XBeeException if there is any other XBee exception
	 * @throws InvalidModeException If the device is not in API or API escaped mode.
	 */
	public ArrayList<XBeeDevice> findNeighbors(int timeout, boolean initializeDevices) throws XBeeException, InvalidModeException{
		// Make Neighbor finder
		NeighborFinder neighborFind = new NeighborFinder(this, initializeDevices, timeout);
		// Find neighbors and return.
		return neighborFind.findNeighbors();
	}

	/**
	 * Starts the neighbors finding process in this device launching it in an 
	 * asynchronous thread. 
	 * 
	 * @param listener The callback to react when the neighbor finding process starts, each 
	 * 				   time a new neighbor is found and when the process finishes. Will be 
	 * 				   called every time a new SX neighbor is found, notifying the user the 
	 * 				   new information gathered.
	 * 
	 * @throws XBeeException if there is any other XBee exception.
	 * @throws InvalidModeException If the device is not in API or API escaped mode.
	 * 
	 * @see NeighborFinder.INeighborFinderListener
	 */
	public void findNeighbors(final NeighborFinder.INeighborFinderListener listener) throws XBeeException, InvalidModeException {
		findNeighbors(listener, 20000);
	}

	/**
	 * Starts the neighbors finding process in this module launching it in an asynchronous thread. 
	 * 
	 * @param listener The callback to react when the neighbor finding process starts, each 
	 * 				   time a new neighbor is found and when the process finishes. Will be 
	 * 				   called every time a new SX neighbor is found, notifying the user the 
	 * 				   new information gathered.
	 * @param timeout The maximum time to wait for the discovery execution in milliseconds.
	 * 
	 * @throws XBeeException if there is any other XBee exception.
	 * @throws InvalidModeException If the device is not in API or API escaped mode.
	 * 
	 * @see NeighborFinder.INeighborFinderListener
	 */
	public void findNeighbors (final NeighborFinder.INeighborFinderListener listener, int timeout) throws XBeeException, InvalidModeException {
		findNeighbors(listener, timeout, true);
	}

	/**
	 * Starts the neighbors finding process in this module launching it in an asynchronous thread. 
	 * 
	 * @param listener The callback to react when the neighbor finding process starts, each 
	 * 				   time a new neighbor is found and when the process finishes. Will be 
	 * 				   called every time a new SX neighbor is found, notifying the user the 
	 * 				   new information gathered.
	 * @param timeout The maximum time to wait for the discovery execution in milliseconds.
	 * @param initializeDevices Determines if the discovered devices must be initialized.
	 * 
	 * @throws XBeeException if there is any other XBee exception.
	 * @throws InvalidModeException If the device is not in API or API escaped mode.
	 * 
	 * @see NeighborFinder.INeighborFinderListener
	 */
	public void findNeighbors (final NeighborFinder.INeighborFinderListener listener, int timeout, boolean initializeDevices) throws XBeeException, InvalidModeException {
		// Make Neighbor finder
		NeighborFinder neighborFind = new NeighborFinder(this, initializeDevices, timeout);
		// Find neighbors and return.
		neighborFind.findNeighbors(listener);
	}

	/**
	 * Parses the given parameters to determine the XBee device type.
	 * 
	 * @param deviceTypeParameterID String with the device ID parameter.
	 * @param ssParameterValue String with the value of the SS parameter.
	 * @return The XBee device type matching with the given parameters.
	 */
	protected static XBeeDeviceType guessDeviceType(String deviceTypeParameterID, String ssParameterValue) {
		// The type stays UNKNOWN when the ID is null or either value fails to parse as a number.
		XBeeDeviceType type = XBeeDeviceType.UNKNOWN;
		
		if (deviceTypeParameterID == null)
			return type;

		try {
			// The device type ID is parsed as decimal, while the SS value below is parsed as
			// hexadecimal.
			int deviceTypeID = Integer.parseInt(deviceTypeParameterID);

			switch (deviceTypeID) {
			case 0:
				// Type 0 without an SS value is taken to be a router.
				if (ssParameterValue == null || ssParameterValue.trim().length() == 0) {
					type = XBeeDeviceType.ROUTER;
				}
				else {
					int ssValue = Integer.parseInt(ssParameterValue, 16);
					
					// Only the low byte of the SS value is tested; for example SS "2" has bit 1
					// set and gives COORDINATOR.
					if (ByteUtils.isBitEnabled((byte)ssValue, 1))
						type = XBeeDeviceType.COORDINATOR;
					else
						type = XBeeDeviceType.ROUTER;
				}
				break;
			case 1:
				type = XBeeDeviceType.COORDINATOR;
				break;
			// Every ID other than 0 and 1 is treated as an end device.
			default:
				type = XBeeDeviceType.END_DEVICE;
				break;
			}
		} catch (Exception e) {
		}
		
		return type;
	}
}
