/*
 * Carries a join notification: the parent's 16-bit address, the device's new 16-bit address, its
 * 64-bit address and a join status from ZigBeeJoinNotificationStatus. getAPIData writes them in
 * that order with no frame ID, and getAPIPacketParameters lists the same four values in the same
 * order for display. Setters replace fields in place, so later calls to either method reflect the
 * new values.
 */
package com.pelviza.xbee.packet.zigbee;

import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

public class ZigBeeJoinNotificationStatusPacket extends XBeeAPIPacket{

	public ZigBeeJoinNotificationStatusPacket(XBee16BitAddress parentAddress16, XBee16BitAddress newAddress16, XBee64BitAddress address64, ZigBeeJoinNotificationStatus status){
		super(XBeeAPIType.ZIGBEE_JOIN_NOTIFICATION_STATUS);	
		this.parentAddress16 = parentAddress16;
		this.newAddress16 = newAddress16;
		this.address64 = address64;
		this.status = status;
	}
	
	@Override
	public byte[] getAPIData() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			data.write(parentAddress16.getValue());
			data.write(newAddress16.getValue());
			data.write(address64.getValue());
			// The status goes out as one byte taken from its id; the enum ids run from 0x00 to
			// 0x07, so writing the low eight bits keeps them intact. A null status throws here.
			data.write(status.getId());
		
		} catch (IOException e) {
			// This exception will never occur since all the arrays written exist. 
			e.printStackTrace();
		}
		
		return data.toByteArray();
	}

	@Override
	public boolean hasAPIFrameID() {
		// The data begins with the parent address, so no frame ID precedes it.
		return false;
	}

	public void set16bitParentAddress(XBee16BitAddress parentAddress16){
		this.parentAddress16 = parentAddress16;
	}
	
	public XBee16BitAddress get16bitParentAddress(){
		return parentAddress16;
	}
	
	public void set16bitNewAddress(XBee16BitAddress newAddress16){
		this.newAddress16 = newAddress16;
	}
	public XBee16BitAddress get16bitNewAddress(){
		return newAddress16;
	}
	public void set64bitAddress(XBee64BitAddress address64){
		this.address64 = address64;
	}
	
	public XBee64BitAddress get64bitAddress() {
		return address64;
	}
	
	public void setJoinStatus(ZigBeeJoinNotificationStatus status){
		this.status = status;
	}
	
	public ZigBeeJoinNotificationStatus getJoinStatus(){
		return status;
	}
	
	@Override
	public LinkedHashMap<String, String> getAPIPacketParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		
		parameters.put("16-bit parent address", HexUtils.prettyHexString(parentAddress16.toString()));
		// The new 16-bit address is labelled as the proposed address in the display map.
		parameters.put("16-bit proposed address", HexUtils.prettyHexString(newAddress16.toString()));
		parameters.put("64-bit device address", HexUtils.prettyHexString(address64.toString()));
		// The join status is shown as its one-byte id in hex followed by its description, so
		// DEVICE_LEFT appears as id 0x02 with (Device Left).
		parameters.put("Join status",HexUtils.prettyHexString(HexUtils.integerToHexString(status.getId(), 1)) + " (" + status.getDescription() + ")");
		
		return parameters;
	}

	private XBee16BitAddress parentAddress16;
	private XBee16BitAddress newAddress16;
	private XBee64BitAddress address64;
	private ZigBeeJoinNotificationStatus status;
}
