package com.pelviza.xbee.packet.common;

import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBeeTransmitStatus;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;

/**
 * Transmit status frame (0x8B): the outcome of a transmit request. Its fields 
 * are the frame ID, the 16-bit destination address, the retry count, the 
 * delivery status and the discovery status.
 */
public class TransmitStatusPacket extends XBeeAPIPacket {

	private final XBee16BitAddress destAddress16;
	private final int retryCount;
	private final int deliveryStatus;
	private final int discoveryStatus;

	/**
	 * Class constructor. Instantiates a new {@code TransmitStatusPacket}.
	 * 
	 * @param frameID The frame ID.
	 * @param destAddress16 The 16-bit address the data was delivered to.
	 * @param retryCount The number of retries.
	 * @param deliveryStatus The delivery status byte value.
	 * @param discoveryStatus The discovery status byte value.
	 */
	public TransmitStatusPacket(int frameID, XBee16BitAddress destAddress16, int retryCount, 
			int deliveryStatus, int discoveryStatus) {
		super(XBeeAPIType.TRANSMIT_STATUS);
		this.frameID = frameID;
		this.destAddress16 = destAddress16;
		this.retryCount = retryCount;
		this.deliveryStatus = deliveryStatus;
		this.discoveryStatus = discoveryStatus;
	}

	/**
	 * Returns the delivery status.
	 * 
	 * @return The delivery status.
	 */
	public XBeeTransmitStatus getDeliveryStatus() {
		// Only the raw byte is stored, so the status is looked up again on every call. getAPIData
		// writes the raw value, not the enum.
		return XBeeTransmitStatus.get(deliveryStatus);
	}

	@Override
	public byte[] getAPIData() {
		// Frame layout: frame ID, 16-bit address, then retry count, delivery status and discovery
		// status as one byte each. Each int loses all but its low 8 bits.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(frameID);
		data.writeBytes(destAddress16.getValue());
		data.write(retryCount);
		data.write(deliveryStatus);
		data.write(discoveryStatus);
		return data.toByteArray();
	}

	@Override
	public boolean hasAPIFrameID() {
		return true;
	}

	@Override
	public LinkedHashMap<String, String> getAPIPacketParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("Frame ID", HexUtils.prettyHexString(HexUtils.integerToHexString(frameID, 1)));
		parameters.put("16-bit dest. address", HexUtils.prettyHexString(destAddress16.toString()));
		parameters.put("Tx. retry count", HexUtils.prettyHexString(HexUtils.integerToHexString(retryCount, 1)));
		parameters.put("Delivery status", HexUtils.integerToHexString(deliveryStatus, 1) 
				+ " (" + getDeliveryStatus().getDescription() + ")");
		parameters.put("Discovery status", HexUtils.prettyHexString(HexUtils.integerToHexString(discoveryStatus, 1)));
		return parameters;
	}
}
