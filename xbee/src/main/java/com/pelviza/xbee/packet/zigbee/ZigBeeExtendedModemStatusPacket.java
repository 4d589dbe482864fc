package com.pelviza.xbee.packet.zigbee;

import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.packet.common.ExtendedModemStatus;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * This class represents a ZigBee Extended Modem Status Packet. Packet is built 
 * using the parameters of the constructor.
 * 
 * @see com.pelviza.xbee.packet.XBeeAPIPacket
 */
public class ZigBeeExtendedModemStatusPacket extends XBeeAPIPacket{

	/**
	 * Extended Modem status packet constructor with status value.
	 * 
	 * @param status Modem status value.
	 * @param statusData Additional status data.
	 */
	public ZigBeeExtendedModemStatusPacket(ExtendedModemStatus status, byte[] statusData) {
		super(XBeeAPIType.EXTENDED_MODEM_STATUS);
		this.status = status;
		this.statusData = statusData;
	}
	
	/**
	 * Modem status packet constructor with status as integer. The {@code #status}
	 * value is left unset, so the packet is reported with an <b>Unknown</b> status.
	 * 
	 * @param statusInt Modem status value in integer format.
	 * @param statusData Additional status data.
	 * 
	 * @see com.pelviza.xbee.packet.common.ExtendedModemStatus
	 */
	public ZigBeeExtendedModemStatusPacket(int statusInt, byte[] statusData) {
		super(XBeeAPIType.EXTENDED_MODEM_STATUS);
		// status stays null, so getAPIData and getAPIPacketParameters both fall back to statusInt.
		this.statusInt = statusInt;
		this.statusData = statusData;
	}

	@Override
	public boolean hasAPIFrameID() {
		// No frame ID, so the payload begins directly with the status byte.
		return false;
	}
	
	@Override
	public byte[] getAPIData() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			// A non-null status takes precedence over statusInt. setStatusInt does not clear
			// status, so once status is set the integer is ignored here. Only the low byte is
			// sent: statusInt 0x1A5 is written as 0xA5.
			if (status != null)
				data.write(status.getId() & 0xFF);
			else
				data.write(statusInt & 0xFF);
			// Status data is optional. When it is null the payload is the single status byte.
			if (statusData != null)
				data.write(statusData);
		} catch (IOException e) {
			// This exception will never occur since both arrays exist
			e.printStackTrace();
		}
		return data.toByteArray();
	}

	/**
	 * Sets the status.
	 * 
	 * @param status The new status.
	 * 
	 * @see com.pelviza.xbee.packet.common.ExtendedModemStatus
	 */
	public void setStatus(ExtendedModemStatus status){
		this.status = status;
	}
	
	/**
	 * Sets the status as an integer.
	 * 
	 * @param statusInt The new status int.
	 * 
	 * @see com.pelviza.xbee.packet.common.ExtendedModemStatus
	 */
	public void setStatusInt(int statusInt){
		this.statusInt = statusInt;
	}
	
	/**
	 * Gets the status. It is {@code null} if the packet was built with 
	 * the status as an integer.
	 * 
	 * @return The packet status.
	 * 
	 * @see com.pelviza.xbee.packet.common.ExtendedModemStatus
	 */
	public ExtendedModemStatus getStatus() {
		return status;
	}

	/**
	 * Gets the status in number format.
	 * 
	 * @return The packet status in integer format.
	 * 
	 * @see com.pelviza.xbee.packet.common.ExtendedModemStatus
	 */
	public int getStatusInt() {
		// This is the value stored last by the int constructor or setStatusInt. It is not derived
		// from status and stays 0 when the packet was built from an ExtendedModemStatus.
		return statusInt;
	}
	
	/**
	 * Sets status data.
	 * 
	 * @param statusData The new status data.
	 */
	public void setStatusData(byte[] statusData) {
		this.statusData = statusData;
	}
	
	/**
	 * Returns packet status additional data.
	 * 
	 * @return That status data.
	 */
	public byte[] getStatusData() {
		return statusData;
	}
	
	/**
	 * @see com.pelviza.xbee.packet.XBeeAPIPacket#getAPIPacketParameters()
	 */
	@Override
	public LinkedHashMap<String, String> getAPIPacketParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		
		// Uses the same precedence as getAPIData: the enum value wins, and a bare statusInt is
		// labelled Unknown.
		if (status != null)
			parameters.put("Status", HexUtils.prettyHexString(HexUtils.integerToHexString(status.getId(), 1)) + 
					" (" + status.getDescription() + ")");
		else
			parameters.put("Status", HexUtils.prettyHexString(HexUtils.integerToHexString(statusInt, 1)) + 
				" (Unknown)");
		if (statusData != null)
			parameters.put("Status Data", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(statusData)));
		
		return parameters;
	}

	private ExtendedModemStatus status;
	private int statusInt;
	private byte[] statusData;
}
