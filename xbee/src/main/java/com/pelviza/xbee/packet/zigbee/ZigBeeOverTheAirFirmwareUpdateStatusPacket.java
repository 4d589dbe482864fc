package com.pelviza.xbee.packet.zigbee;

import com.pelviza.xbee.models.BootloaderMessageType;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * This class represents an over-the-air firmware update status packet. This frame is 
 * delivered when an over-the-air firmware update status is received from a remote XBee. 
 * 
 * It is received when a device performing a firmware update (downloading firmware to an 
 * on-device bootloader and uploading that firmware to a selected target device) sends this frame
 * to notify the XBee of the firmware update status.
 */
public class ZigBeeOverTheAirFirmwareUpdateStatusPacket extends XBeeAPIPacket {
	
	// Variables.
	private XBee64BitAddress sourceAddress64;
	/**
	 * getAPIData and getAPIPacketParameters both dereference these object fields. Any of them left
	 * null makes either method throw NullPointerException.
	 */
	private XBee64BitAddress targetAddress64;
	private XBee16BitAddress updaterAddress16;
	private int receiveOptions;
	private int blockNumber;
	private BootloaderMessageType bootloaderMessageType;

	/**
	 * Class constructor. Instances a new object of type
	 * {@code ZigBeeOverTheAirFirmwareUpdateStatusPacket} with the given parameters.
	 * 
	 * @param sourceAddress64 The 64-bit address of the sender.
	 * @param updaterAddress16 The 16-bit address of the updater device.
	 * @param receiveOptions The receive options bitfield of the firmware update status packet.
	 * @param bootloaderMessageType The bootloader message type. 
	 * @param blockNumber The block number of the interest. 
	 * @param targetAddress64 The 64-bit address of the target device of the interest.
	 * 
	 * @see com.pelviza.xbee.models.BootloaderMessageType
	 * @see com.pelviza.xbee.models.XBee16BitAddress
	 * @see com.pelviza.xbee.models.XBee64BitAddress
	 */
	public ZigBeeOverTheAirFirmwareUpdateStatusPacket(XBee64BitAddress sourceAddress64, XBee16BitAddress updaterAddress16, int receiveOptions, BootloaderMessageType bootloaderMessageType, int blockNumber, XBee64BitAddress targetAddress64) {
		// The API type given to the superclass identifies this frame kind. The fields below are
		// only plain assignments.
		super(XBeeAPIType.OVER_THE_AIR_FIRMWARE_UPDATE_STATUS);
		this.sourceAddress64 = sourceAddress64;
		this.updaterAddress16 = updaterAddress16;
		this.receiveOptions = receiveOptions;
		this.bootloaderMessageType = bootloaderMessageType;
		this.blockNumber = blockNumber;
		this.targetAddress64 = targetAddress64;
	}
	
	@Override
	public byte[] getAPIData() {
		// The order of these writes is the frame layout: source 64-bit address, updater 16-bit
		// address, receive options, message type ID, block number, target 64-bit address.
		// Reordering them changes the bytes sent.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		
		try {
			// Only the IOException declared by write(byte[]) is caught. A null address or message
			// type still escapes as NullPointerException.
			data.write(sourceAddress64.getValue());
			data.write(updaterAddress16.getValue());
			// write(int) keeps only the low 8 bits, so receiveOptions, the message type ID and
			// blockNumber take one byte each. For example, a block number of 0x1FF is written as
			// 0xFF.
			data.write(receiveOptions);
			data.write(bootloaderMessageType.getId());
			data.write(blockNumber);
			data.write(targetAddress64.getValue());
		} catch (IOException e) {
			// This exception will never happen; the byte array output stream
			// has no limit in size.
			e.printStackTrace();
		}
		
		return data.toByteArray();
	}
	
	@Override
	public boolean hasAPIFrameID() {
		return false;
	}
	
	/**
	 * Sets the source 64-bit address.
	 * 
	 * @param sourceAddress64 The source address to set.
	 * 
	 * @see com.pelviza.xbee.models.XBee64BitAddress
	 */
	public void setSource64bitAddress(XBee64BitAddress sourceAddress64) {
		this.sourceAddress64 = sourceAddress64;
	}
	
	/**
	 * Returns the source 64-bit address.
	 * 
	 * @return The source address.
	 * 
	 * @see com.pelviza.xbee.models.XBee64BitAddress
	 */
	public XBee64BitAddress getDes64bitAddress() {
		return sourceAddress64;
	}
	
	/**
	 * Sets the 16-bit updater address.
	 * 
	 * @param updaterAddress16 The updater address to set.
	 * 
	 * @see com.pelviza.xbee.models.XBee16BitAddress
	 */
	public void setDes16bitAddress(XBee16BitAddress updaterAddress16) {
		this.updaterAddress16 = updaterAddress16;
	}
	
	/**
	 * Returns the 16-bit updater address.
	 * 
	 * @return The updater address.
	 * 
	 * @see com.pelviza.xbee.models.XBee16BitAddress
	 */
	public XBee16BitAddress getUpdater16bitAddress() {
		return updaterAddress16;
	}

	/**
	 * Sets the receive options bitfield of the firmware update status packet.
	 * 
	 * @param receiveOptions The receive options bitfield of the firmware update status packet.
	 */
	public void setReceiveOptions(int receiveOptions) {
		this.receiveOptions = receiveOptions;
	}

	/**
	 * Returns the receive options bitfield of the firmware update status packet.
	 * 
	 * @return The receive options bitfield of the firmware update status packet.
	 */
	public int getReceiveOptions() {
		return receiveOptions;
	}
	
	/**
	 * Sets the bootloader message type.
	 * 
	 * @param bootloaderMessageType The bootloader message type to set.
	 * 
	 * @see com.pelviza.xbee.models.BootloaderMessageType
	 */
	public void setBootloaderMessageType(BootloaderMessageType bootloaderMessageType) {
		this.bootloaderMessageType = bootloaderMessageType;
	}
	
	/**
	 * Returns the bootloader message type.
	 * 
	 * @return The bootloader message type.
	 * 
	 * @see com.pelviza.xbee.models.BootloaderMessageType
	 */
	public BootloaderMessageType getBootloaderMessageType() {
		return bootloaderMessageType;
	}
	
	/**
	 * Sets the block number of the interest.
	 * 
	 * @param blockNumber The block number of the interest.
	 */
	public void setBlockNumber(int blockNumber) {
		this.blockNumber = blockNumber;
	}
	
	/**
	 * Returns the block number of the interest.
	 * 
	 * @return The block number of the interest.
	 */
	public int getBlockNumber() {
		return blockNumber;
	}

	/**
	 * Sets the target 64-bit address.
	 * 
	 * @param targetAddress64 The target 64-bit address to set.
	 * 
	 * @see com.pelviza.xbee.models.XBee64BitAddress
	 */
	public void setTarget64bitAddress(XBee64BitAddress targetAddress64) {
		this.targetAddress64 = targetAddress64;
	}
	
	/**
	 * Returns the target 64-bit address.
	 * 
	 * @return The target 64-bit address.
	 * 
	 * @see com.pelviza.xbee.models.XBee64BitAddress
	 */
	public XBee64BitAddress getTarget64bitAddress() {
		return targetAddress64;
	}
	
	@Override
	public LinkedHashMap<String, String> getAPIPacketParameters() {
		// The LinkedHashMap keeps insertion order, so the listing follows the frame order.
		LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
		parameters.put("64-bit source address", HexUtils.prettyHexString(sourceAddress64.toString()));
		parameters.put("16-bit updater address", HexUtils.prettyHexString(updaterAddress16.toString()));
		parameters.put("Receive options", HexUtils.prettyHexString(HexUtils.integerToHexString(receiveOptions, 1)));
		parameters.put("Bootloader message", HexUtils.prettyHexString(HexUtils.integerToHexString(bootloaderMessageType.getId(), 1)) + " (" + bootloaderMessageType.getDescription() + ")");
		// The decimal in parentheses comes from blockNumber itself, not from the truncated byte. A
		// value above 255 therefore lists differently from what getAPIData writes.
		parameters.put("Block number", HexUtils.prettyHexString(HexUtils.integerToHexString(blockNumber, 1)) + " (" + blockNumber + ")");
		parameters.put("64-bit target address", HexUtils.prettyHexString(targetAddress64.toString()));
		return parameters;
	}
}
