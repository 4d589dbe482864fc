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
 * This class represents an XBee device that runs the 802.15.4 protocol.
 * <p>
 * The supported XBee/RF module protocol for this device is {@link XBeeProtocol#RAW_802_15_4}.
 * </p>
 */
public class Raw802Device extends XBeeDevice {
	
	/**
	 * signalStrength keeps this value until one is set.
	 */
	public static final int NO_SIGNAL_STRENGTH = 0;
	
	protected int signalStrength = NO_SIGNAL_STRENGTH;
	
	/* package */
	Raw802Device(XBeeDevice oldDevice) {
		super(oldDevice);
	}
	
	/* package */
	Raw802Device(XBeeDevice localDevice, String nodeIdentifier, XBee16BitAddress address16,
			XBee64BitAddress address64, XBeeDeviceType deviceType) throws XBeeException {
		// Defaults initData to true.
		this(localDevice, nodeIdentifier, address16, address64, deviceType, true);
	}
	
	/* package */
	Raw802Device(XBeeDevice localDevice, String nodeIdentifier, XBee16BitAddress address16,
			XBee64BitAddress address64, XBeeDeviceType deviceType, boolean initData) throws XBeeException {
		// The 16-bit address must be stored before the parameters are initialized.
		super(localDevice, nodeIdentifier, address64, deviceType, false);
		this.address16 = address16;
		// Parameters are initialized only here, after address16 is set, because the super call
		// passed false.
		if (initData)
			initializeParameters();
	}
	
	@Override
	public XBeeProtocol getXBeeProtocol() {
		return XBeeProtocol.RAW_802_15_4;
	}
	
	public void setSignalStrength(int signalStrength) {
		this.signalStrength = signalStrength;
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
			// The cast fails when another frame type answers. That case returns null instead of
			// throwing.
			RemoteATCommandResponsePacket responsePacket = (RemoteATCommandResponsePacket)sendXBeePacket(packet, timeout);
			return new ATCommandResponse(command, responsePacket.getCommandParameter(), 
					responsePacket.getStatus(), getMode());
		} catch (ClassCastException e) {
			System.err.println("Received an invalid packet type after sending a Remote AT Command packet.");
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the role given by the CE (coordinator enable) parameter: 1 is a 
	 * coordinator, 0 an end device.
	 * 
	 * @param deviceTypeParameterID The CE value.
	 * 
	 * @return The device type, {@link XBeeDeviceType#UNKNOWN} if it cannot be told.
	 */
	protected static XBeeDeviceType guessDeviceType(String deviceTypeParameterID) {
		// A missing CE value gives UNKNOWN rather than an exception.
		if (deviceTypeParameterID == null)
			return XBeeDeviceType.UNKNOWN;
		try {
			// The value is parsed as hexadecimal after trimming. " 1" gives COORDINATOR; "A" is 10
			// and gives UNKNOWN; "0x1" fails to parse and also gives UNKNOWN.
			switch (Integer.parseInt(deviceTypeParameterID.trim(), 16)) {
			case 0:
				return XBeeDeviceType.END_DEVICE;
			case 1:
				return XBeeDeviceType.COORDINATOR;
			default:
				return XBeeDeviceType.UNKNOWN;
			}
		} catch (NumberFormatException e) {
			return XBeeDeviceType.UNKNOWN;
		}
	}
}
