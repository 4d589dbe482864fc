package com.pelviza.xbee.packet.zigbee;

import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * This class represents a register joining device packet. 
 * 
 * It is used to register a device to join to the Trust Center.  The API may also be 
 * used to send an Update Device message to remove a device from the network. The 
 * API may optionally be used to control whether the device requires encryption 
 * when joining (i.e. send APS-encrypted updates).
 */
public class ZigBeeRegisterJoiningDevicePacket extends XBeeAPIPacket {

	// Variables.
	private XBee64BitAddress sourceAddress64;
	/**
	 * key may be null, which leaves it out of both the frame and the listing. The array is stored
	 * as given, not copied, so later changes to it show up here.
	 */
	private XBee16BitAddress sourceAddress16;
	private int transmitOptions;
	private byte[] key;
	
	/**
	 * Class constructor. Instances a new object of type
	 * {@code ZigBeeRegisterJoiningDevicePacket} with the given parameters.
	 * 
	 * @param frameID The frame ID of the packet.
	 * @param sourceAddress64 The 64-bit address of the sender.
	 * @param sourceAddress16 The 16-bit address of the sender.
	 * @param transmitOptions The transmit options bitfield for this transmission.
	 * @param key The AES-128 link key.
	 *                              
	 * @see com.pelviza.xbee.models.XBee16BitAddress
	 * @see com.pelviza.xbee.models.XBee64BitAddress
	 */
	public ZigBeeRegisterJoiningDevicePacket(int frameID, XBee64BitAddress sourceAddress64, XBee16BitAddress sourceAddress16, int transmitOptions, byte[] key) {
		super(XBeeAPIType.ZIGBEE_REGISTER_JOINING_DEVICE);
		// frameID is the inherited field. It is written as the first byte of the frame, which is
		// why hasAPIFrameID returns true.
		this.frameID = frameID;
		this.sourceAddress64 = sourceAddress64;
		this.sourceAddress16 = sourceAddress16;
		this.transmitOptions = transmitOptions;
		this.key = key;
	}
	
	@Override
	public byte[] getAPIData() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		
		try {
			// The layout is frame ID, 64-bit address, 16-bit address, transmit options, then the
			// optional key. frameID and transmitOptions keep only their low 8 bits.
			data.write(frameID);
			data.write(sourceAddress64.getValue());
			data.write(sourceAddress16.getValue());
			data.write(transmitOptions);
			// The key has no length byte before it, so its size is only what remains of the frame.
			// With a null key the frame ends after the transmit options.
			if (key != null)
				data.write(key);
		} catch (IOException e) {
			// This exception will never happen; the byte array output stream
			// has no limit in size.
			e.printStackTrace();
		}
		
		return data.toByteArray();
	}
	
	@Override
	public boolean hasAPIFrameID() {
		return true;
	}
	
	/**
	 * Sets the 64-bit address.
	 * 
	 * @param sourceAddress64 The 64-bit address to set.
	 * 
	 * @see com.pelviza.xbee.models.XBee64BitAddress
	 */
	public void set64bitAddress(XBee64BitAddress sourceAddress64) {
		this.sourceAddress64 = sourceAddress64;
	}
	
	/**
	 * Returns the 64-bit address.
	 * 
	 * @return The 64-bit address.
	 * 
	 * @see com.pelviza.xbee.models.XBee64BitAddress
	 */
	public XBee64BitAddress get64bitAddress() {
		return sourceAddress64;
	}
	
	/**
	 * Sets the 16-bit address.
	 * 
	 * @param sourceAddress16 The 16-bit address to set.
	 * 
	 * @see com.pelviza.xbee.models.XBee16BitAddress
	 */
	public void set16bitAddress(XBee16BitAddress sourceAddress16) {
		this.sourceAddress16 = sourceAddress16;
	}
	
	/**
	 * Returns the 16-bit address.
	 * 
	 * @return The 16-bit address.
	 * 
	 * @see com.pelviza.xbee.models.XBee16BitAddress
	 */
	public XBee16BitAddress get16bitAddress() {
		return sourceAddress16;
	}

	/**
	 * Sets the transmit options bitfield for this transmission.
	 * 
	 * @param transmitOptions The transmit options bitfield for this transmission.
	 */
	public void setReceiveOptions(int transmitOptions) {
		this.transmitOptions = transmitOptions;
	}

	/**
	 * Returns the transmit options bitfield for this transmission.
	 * 
	 * @return The transmit options bitfield for this transmission.
	 */
	public int getReceiveOptions() {
		return transmitOptions;
	}
	
	/**
	 * Sets the AES-128 link key.
	 * 
	 * @param key The AES-128 link key.
	 */
	public void setLinkKey(byte[] key) {
		this.key = key;
	}
	
	/**
	 * Returns the AES-128 link key.
	 * 
	 * @return The AES-128 link key, null if it is not present.
	 */
	public byte[] getLinkKey() {
		return key;
	}

	@Override
	public LinkedHashMap<String, String> getAPIPacketParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
		parameters.put("Frame ID", HexUtils.prettyHexString(HexUtils.integerToHexString(frameID, 1)) + " (" + frameID + ")");
		parameters.put("64-bit registrant address", HexUtils.prettyHexString(sourceAddress64.toString()));
		parameters.put("16-bit registrant address", HexUtils.prettyHexString(sourceAddress16.toString()));
		parameters.put("Transmit options", HexUtils.prettyHexString(HexUtils.integerToHexString(transmitOptions, 1)));
		// The key is listed only when present, matching what getAPIData writes.
		if (key != null)
			parameters.put("Key", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(key)));
		return parameters;
	}
}
