package com.pelviza.xbee.packet.zigbee;

import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;

/**
 * This class represents a register joining device status packet. 
 * 
 * It indicates the result of joining device registration when
 * requested by the registration API frame. The indication is sent when 
 * trust center responds to the request (not necessarily successful). 
 */
public class ZigBeeRegisterJoiningDeviceStatusPacket extends XBeeAPIPacket {

	// Variables.
	private ZigBeeRegisterStatus registerStatus;
	
	/**
	 * Class constructor. Instances a new object of type
	 * {@code ZigBeeRegisterJoiningDeviceStatusPacket} with the given parameters.
	 * 
	 * @param frameID The frame ID of the packet. 
	 * @param registerStatus The status of device registration.
	 * 
	 * @see com.pelviza.xbee.packet.zigbee.ZigBeeRegisterStatus
	 */
	public ZigBeeRegisterJoiningDeviceStatusPacket(int frameID, ZigBeeRegisterStatus registerStatus) {
		super(XBeeAPIType.ZIGBEE_REGISTER_JOINING_DEVICE_STATUS);
		// frameID is the inherited field and leads the two-byte frame.
		this.frameID = frameID;
		this.registerStatus = registerStatus;
	}

	@Override
	public byte[] getAPIData() {
		// No try block is needed here because ByteArrayOutputStream.write(int) declares no
		// IOException, unlike the write(byte[]) calls in other packets.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		
		// The frame is exactly two bytes: the low 8 bits of frameID, then the status ID. A null
		// registerStatus throws NullPointerException here and in getAPIPacketParameters.
		data.write(frameID);
		data.write(registerStatus.getId());
		
		return data.toByteArray();
	}
	
	@Override
	public boolean hasAPIFrameID() {
		return true;
	}
	
	/**
	 * Sets the status of the join registration.
	 * 
	 * @param registerStatus The status of the join registration.
	 * 
	 * @see com.pelviza.xbee.packet.zigbee.ZigBeeRegisterStatus
	 */
	public void setRegisterStatus(ZigBeeRegisterStatus registerStatus) {
		this.registerStatus = registerStatus;
	}
	
	/**
	 * Returns the status of the join registration.
	 * 
	 * @return The status of the join registration.
	 * 
	 * @see com.pelviza.xbee.packet.zigbee.ZigBeeRegisterStatus
	 */
	public ZigBeeRegisterStatus getRegisterStatus() {
		return registerStatus;
	}

	@Override
	public LinkedHashMap<String, String> getAPIPacketParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
		parameters.put("Frame ID", HexUtils.prettyHexString(HexUtils.integerToHexString(frameID, 1)) + " (" + frameID + ")");
		parameters.put("Register status", HexUtils.prettyHexString(HexUtils.integerToHexString(registerStatus.getId(), 1)) + " (" + registerStatus.getDescription() + ")");
		return parameters;
	}
}
