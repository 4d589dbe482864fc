package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.InvalidModeException;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.models.ATCommand;
import com.pelviza.xbee.models.ATCommandResponse;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeDeviceType;
import com.pelviza.xbee.models.XBeeProtocol;
import com.pelviza.xbee.packet.common.RemoteATCommandPacket;
import com.pelviza.xbee.packet.common.RemoteATCommandResponsePacket;

/**
 * This class represents an XBee device that runs the XLR protocol.
 * <p>
 * The supported XBee/RF module protocol for this device is {@link XBeeProtocol#XLR}.
 * </p>
 */
public class XlrDevice extends XBeeDevice {
	
	/**
	 * Only setProfileID writes this; the array is kept as passed, so later changes the caller
	 * makes to it show through.
	 */
	protected byte[] profileID;
	
	protected byte[] manufacturerID;
	
	/* package */
	XlrDevice(XBeeDevice oldDevice) {
		// The new device is built from an existing device object and reports XLR as its protocol.
		super(oldDevice);
	}
	
	/* package */
	XlrDevice(XBeeDevice localXBeeDevice, String nodeIdentifier, XBee64BitAddress node64BitAddress,
			XBeeDeviceType deviceType) throws XBeeException {
		// Same as the five-argument constructor with initData set to true.
		this(localXBeeDevice, nodeIdentifier, node64BitAddress, deviceType, true);
	}
	
	/* package */
	XlrDevice(XBeeDevice localXBeeDevice, String nodeIdentifier, XBee64BitAddress node64BitAddress,
			XBeeDeviceType deviceType, boolean initData) throws XBeeException {
		super(localXBeeDevice, nodeIdentifier, node64BitAddress, deviceType, initData);
	}
	
	@Override
	public XBeeProtocol getXBeeProtocol() {
		return XBeeProtocol.XLR;
	}
	
	/**
	 * Stores the caller's array itself, not a copy.
	 */
	public void setProfileID(byte[] profileID) {
		this.profileID = profileID;
	}
	
	/**
	 * Stores the caller's array itself, not a copy.
	 */
	public void setManufacturerID(byte[] manufacturerID) {
		this.manufacturerID = manufacturerID;
	}
	
	/**
	 * Sends an AT command to the remote device with the given 64-bit address 
	 * and waits for its response.
	 * 
	 * @param desAddress64 The 64-bit address of the remote device.
	 * @param command The AT command.
	 * @param timeout The time to wait for the response, in milliseconds.
	 * 
	 * @return The response, {@code null} if another kind of frame answered.
	 * 
	 * @throws XBeeException if the command cannot be sent or no response arrives.
	 * @throws InvalidModeException if the device is in AT mode.
	 */
	public ATCommandResponse sendRemoteATCommand(XBee64BitAddress desAddress64, 
			ATCommand command, int timeout) throws XBeeException, InvalidModeException {
		// Delivery relies on the 64-bit address only.
		RemoteATCommandPacket packet = new RemoteATCommandPacket(getNextFrameID(), desAddress64, 
				new XBee16BitAddress("0xFFFE"), remoteATOptions, command.getCommand(), command.getParameter());
		try {
			RemoteATCommandResponsePacket responsePacket = (RemoteATCommandResponsePacket)sendXBeePacket(packet, timeout);
			return new ATCommandResponse(command, responsePacket.getCommandParameter(), 
					responsePacket.getStatus(), getMode());
		} catch (ClassCastException e) {
			// A reply of another frame type lands here, and the caller gets null instead of an
			// exception.
			System.err.println("Received an invalid packet type after sending a Remote AT Command packet.");
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the role given by the CE (device role) parameter, read the same way as on SX devices:
	 * 1 is a coordinator, 0 a router, any other value an end device.
	 * 
	 * @param deviceTypeParameterID The CE value.
	 * 
	 * @return The device type, {@link XBeeDeviceType#UNKNOWN} if it cannot be told.
	 */
	protected static XBeeDeviceType guessDeviceType(String deviceTypeParameterID) {
		// XLR devices share the SX reading of CE; the second argument of the SX lookup is passed
		// as null.
		return SXDevice.guessDeviceType(deviceTypeParameterID, null);
	}
}
