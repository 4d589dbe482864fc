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
 * This class represents an RX sensor read indicator packet.
 * It is sent out the serial interface when an I/O sample is received 
 * from a device that is not sleep supported.
 */
public class ZigBeeSensorReadIndicatorPacket extends XBeeAPIPacket {

	/**
	 * adValues and temperatureRead may be null, and each is then left out of both the frame and
	 * the listing. Both arrays are kept by reference, not copied.
	 */
	private XBee64BitAddress sourceAddress64;
	private XBee16BitAddress sourceAddress16;
	private int receiveOptions;
	private int oneWireSensorType;
	private byte[] adValues;
	private byte[] temperatureRead;
	
	/**
	 * Class constructor. Instances a new object of type {@code ZigBeeSensorReadIndicatorPacket}.
	 * 
	 * @param sourceAddress64 The 64-bit address of the sender.
	 * @param sourceAddress16 The 16-bit address of the sender.
	 * @param receiveOptions The receive options bitfield of the sensor read indicator packet.
	 * @param oneWireSensorType The 1-Wire sensor type for this 1-Wire sensor read indicator.
	 * @param adValues The A/D values of the packet.
	 * @param temperatureRead The temperature read of the packet.
	 * 
	 * @see com.pelviza.xbee.models.XBee16BitAddress
	 * @see com.pelviza.xbee.models.XBee64BitAddress
	 */
	public ZigBeeSensorReadIndicatorPacket(XBee64BitAddress sourceAddress64, XBee16BitAddress sourceAddress16, int receiveOptions, int oneWireSensorType, byte[] adValues, byte[] temperatureRead) {
		super(XBeeAPIType.XBEE_SENSOR_READ_INDICATOR);
		this.sourceAddress64 = sourceAddress64;
		this.sourceAddress16 = sourceAddress16;
		this.receiveOptions = receiveOptions;
		this.oneWireSensorType = oneWireSensorType;
		this.adValues = adValues;
		this.temperatureRead = temperatureRead;
	}
	
	@Override
	public byte[] getAPIData() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		
		try {
			// The layout is source 64-bit address, source 16-bit address, receive options, 1-Wire
			// sensor type, A/D values, then temperature read. A null address throws
			// NullPointerException here.
			data.write(sourceAddress64.getValue());
			data.write(sourceAddress16.getValue());
			data.write(receiveOptions);
			// receiveOptions and oneWireSensorType keep only their low 8 bits. For example, 0x140
			// is written as 0x40.
			data.write(oneWireSensorType);
			// Neither array has a length byte, so nothing in the frame marks where one ends and
			// the next begins. If adValues is null, temperatureRead starts right after the sensor
			// type byte.
			if (adValues != null)
				data.write(adValues);
			if (temperatureRead != null)
				data.write(temperatureRead);
		} catch (IOException e) {
			// This exception will never happen; the byte array output stream
			// has no limit in size.
			e.printStackTrace();
		}
		
		return data.toByteArray();
	}
	
	@Override
	public boolean hasAPIFrameID() {
		// getAPIData writes no frame ID, which matches returning false here.
		return false;
	}
	
	/**
	 * Sets the source 64-bit address.
	 * 
	 * @param sourceAddress64 The source 64-bit address.
	 * 
	 * @see com.pelviza.xbee.models.XBee64BitAddress
	 */
	public void set64bitSourceAddress(XBee64BitAddress sourceAddress64) {
		this.sourceAddress64 = sourceAddress64;
	}
	
	/**
	 * Returns the source 64-bit address.
	 * 
	 * @return The source 64-bit address.
	 * 
	 * @see com.pelviza.xbee.models.XBee64BitAddress
	 */
	public XBee64BitAddress get64bitSourceAddress() {
		return sourceAddress64;
	}
	
	/**
	 * Sets the source 16-bit address.
	 * 
	 * @param sourceAddress16 The source 16-bit address.
	 * 
	 * @see com.pelviza.xbee.models.XBee16BitAddress
	 */
	public void set16bitSourceAddress(XBee16BitAddress sourceAddress16) {
		this.sourceAddress16 = sourceAddress16;
	}
	
	/**
	 * Returns the source 16-bit address.
	 * 
	 * @return The source 16-bit address.
	 * 
	 * @see com.pelviza.xbee.models.XBee16BitAddress
	 */
	public XBee16BitAddress get16bitAddress() {
		return sourceAddress16;
	}

	/**
	 * Sets the receive options bitfield of the packet.
	 * 
	 * @param receiveOptions The receive options bitfield of the packet.
	 */
	public void setReceiveOptions(int receiveOptions) {
		this.receiveOptions = receiveOptions;
	}

	/**
	 * Returns the receive options bitfield of the packet.
	 * 
	 * @return The receive options bitfield of the packet.
	 */
	public int getReceiveOptions() {
		return receiveOptions;
	}
	
	/**
	 * Sets the 1-Wire sensor type of the packet.
	 * 
	 * @param oneWireSensorType The 1-Wire sensor type to set.
	 */
	public void setOneWireSensorType(int oneWireSensorType) {
		this.oneWireSensorType = oneWireSensorType;
	}
	
	/**
	 * Returns the 1-Wire sensor type of the packet.
	 * 
	 * @return The 1-Wire sensor type.
	 */
	public int getOneWireSensorType() {
		return oneWireSensorType;
	}
	
	/**
	 * Sets the A/D values of the packet.
	 * 
	 * @param adValues The A/D values.
	 */
	public void setADValues(byte[] adValues) {
		this.adValues = adValues;
	}
	
	/**
	 * Returns the A/D values of the packet.
	 * 
	 * @return The A/D values.
	 */
	public byte[] getADValues() {
		return adValues;
	}
	
	/**
	 * Sets the temperature read of the packet.
	 * 
	 * @param temperatureRead The temperature read to set.
	 */
	public void setTemperatureRead(byte[] temperatureRead) {
		this.temperatureRead = temperatureRead;
	}
	
	/**
	 * Returns the temperature read of the packet.
	 * 
	 * @return The temperature read.
	 */
	public byte[] getTemperatureRead() {
		return temperatureRead;
	}

	@Override
	public LinkedHashMap<String, String> getAPIPacketParameters() {
		// Insertion order follows the frame layout. The optional arrays appear only when non-null,
		// as in getAPIData.
		LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
		parameters.put("64-bit source address", HexUtils.prettyHexString(sourceAddress64.toString()));
		parameters.put("16-bit source address", HexUtils.prettyHexString(sourceAddress16.toString()));
		parameters.put("Receive options", HexUtils.prettyHexString(HexUtils.integerToHexString(receiveOptions, 1)));
		parameters.put("1-Wire sensors", HexUtils.prettyHexString(HexUtils.integerToHexString(oneWireSensorType, 1)));
		if (adValues != null)
			parameters.put("A/D values", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(adValues)));
		if (temperatureRead != null)
			parameters.put("Temperature read", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(temperatureRead)));
		return parameters;
	}
}
