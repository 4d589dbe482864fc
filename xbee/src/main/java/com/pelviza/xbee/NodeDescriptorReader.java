/*
 * Asks a ZigBee or Smart Energy device for its node descriptor and extracts the device type from
 * the reply. getDeviceType calls the inherited startProcess, and the hooks overridden here check
 * preconditions, reset the result, build the request payload and parse each reply. parsePacketData
 * stores the type and clears running once a reply from this device's 16-bit address arrives.
 */
package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.InvalidModeException;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBeeDeviceType;
import com.pelviza.xbee.models.XBeeMode;
import com.pelviza.xbee.models.XBeeProtocol;
import com.pelviza.xbee.utils.ByteUtils;

import java.io.ByteArrayInputStream;

public class NodeDescriptorReader extends ZDOCommand {

	public static final int DEFAULT_TIMEOUT = 20000;

	private static final int NODE_DESCRIPTOR_CLUSTER_ID = 0x02;
	private static final int NODE_DESCRIPTOR_RECEIVE_CLUSTER_ID = 0x8002;
	
	/**
	 * Offset and width, in bits, of the device-type field within the first byte after the address
	 * in the reply.
	 */
	private static final int DEVICE_TYPE_BIT_OFFSET = 0;
	private static final int DEVICE_TYPE_BIT_LENGTH = 3;

	/**
	 * Stays UNKNOWN if no matching reply is parsed.
	 */
	private XBeeDeviceType deviceType = XBeeDeviceType.UNKNOWN;

	public NodeDescriptorReader(XBeeDevice xbeeDevice) {
		this(xbeeDevice, DEFAULT_TIMEOUT, true);
	}

	public NodeDescriptorReader(XBeeDevice xbeeDevice, int timeout, boolean configureAO) {
		super(xbeeDevice, NODE_DESCRIPTOR_CLUSTER_ID,
				NODE_DESCRIPTOR_RECEIVE_CLUSTER_ID, timeout, configureAO);
	}

	public XBeeDeviceType getDeviceType() throws XBeeException, InvalidModeException {
			this.startProcess(null);
			return deviceType;
	}

	@Override
	protected void checkRequisites() throws XBeeException, InvalidModeException {
		if (this.xbeeDevice == null) {
			throw new XBeeException(8, "XBee device cannot be null");
		}
		
		if (this.xbeeDevice.getXBeeProtocol() != XBeeProtocol.ZIGBEE
				&& this.xbeeDevice.getXBeeProtocol() != XBeeProtocol.SMART_ENERGY) {
			throw new XBeeException(9, 
					"Node descriptor read is only supported in ZigBee/Smart Energy devices");
		}
		
		// A local device must not be in AT mode; for a remote device, the mode of the local device
		// it reaches through its interface is checked instead.
		if (!this.xbeeDevice.isRemote() && this.xbeeDevice.getMode() == XBeeMode.AT) {
				throw new InvalidModeException("Node descriptor read is only supported in devices running in API or API Escaped modes");
		}
		
		if (this.xbeeDevice.isRemote()
				&& ((XBeeDevice)this.xbeeDevice.getXBeeInterface()).getMode() == XBeeMode.AT) {
				throw new InvalidModeException("Remote Node descriptor read is only supported if local device is running in API or API Escaped modes");
		}
	}

	@Override
	protected void initializeVariables() {
		// Reset before each run so a later call cannot return a stale type.
		this.deviceType = XBeeDeviceType.UNKNOWN;
	}

	@Override
	protected boolean isBroadcastPacket() {
		return false;
	}

	@Override
	protected byte[] getPacketData() {
		// Payload is the transaction ID followed by the 16-bit address, low byte first.
		return new byte[] {
				(byte)this.currentTransactionID,
				(byte)this.xbeeDevice.get16bitAddress().getLsb(),
				(byte)this.xbeeDevice.get16bitAddress().getHsb() };
	}

	/**
	 * The reply starts with the address in little-endian order, swapped back before comparing;
	 * replies for other addresses are ignored and leave the process running.
	 */
	@Override
	protected void parsePacketData(ByteArrayInputStream inputStream) {
		// Get the Address for comparison
		XBee16BitAddress address = new XBee16BitAddress(
				ByteUtils.swapByteArray(ByteUtils.readBytes(2, inputStream))); 
		// Compare to the devices address
		if (!this.xbeeDevice.get16bitAddress().equals(address))
			return;
		// Get the device type
		byte firstByte = (byte)inputStream.read();
		deviceType = XBeeDeviceType.get(ByteUtils.readIntegerFromByte(firstByte, DEVICE_TYPE_BIT_OFFSET, DEVICE_TYPE_BIT_LENGTH));
			running = false;
	}

	@Override
	protected void performFinish() {
	}

}
