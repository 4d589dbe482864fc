/*
 * Holds the 64-bit and 16-bit addresses of an authenticated device and turns them into API frame
 * data and a readable parameter map. The status is not stored: getAPIData writes a fixed zero
 * byte, getStatus returns 0 and the parameter map shows 0x00, so these three must be changed
 * together.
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

public class ZigBeeDeviceAuthenticatedIndictorPacket extends XBeeAPIPacket{

	public ZigBeeDeviceAuthenticatedIndictorPacket(XBee64BitAddress sourceAddress64, XBee16BitAddress sourceAddress16){
		super(XBeeAPIType.ZIGBEE_DEVICE_AUTHENTICATED_INDICATOR);
		this.sourceAddress64 = sourceAddress64;
		this.sourceAddress16 = sourceAddress16;
	}

	@Override
	public byte[] getAPIData() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			data.write(sourceAddress64.getValue());
			data.write(sourceAddress16.getValue());
			// The status byte goes last, after the eight-byte and two-byte addresses; a null
			// address throws at getValue before any data is returned.
			data.write(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data.toByteArray();
	}

	@Override
	public boolean hasAPIFrameID() {
		// No frame ID is written, so the API data starts directly with the 64-bit address bytes.
		return false;
	}
	
	public void set64bitAddress(XBee64BitAddress sourceAddress64){
		this.sourceAddress64 = sourceAddress64;
	}
	
	public XBee64BitAddress get64bitAddress() {
		return sourceAddress64;
	}
	
	public void set16bitAddress(XBee16BitAddress sourceAddress16){
		this.sourceAddress16 = sourceAddress16;
	}
	
	public XBee16BitAddress get16bitAddress() {
		return sourceAddress16;
	}
	
	public int getStatus() {
		return 0;
	}
	
	@Override
	public LinkedHashMap<String, String> getAPIPacketParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
	
		parameters.put("64-bit authenticated address", HexUtils.prettyHexString(sourceAddress64.toString()));
		parameters.put("16-bit authenticated address", HexUtils.prettyHexString(sourceAddress16.toString()));
		parameters.put("Status", "0x00");
		return parameters;
	}

	private XBee64BitAddress sourceAddress64;
	private XBee16BitAddress sourceAddress16;
}
