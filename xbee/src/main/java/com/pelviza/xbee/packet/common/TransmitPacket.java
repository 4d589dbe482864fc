package com.pelviza.xbee.packet.common;

import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;

/**
 * Transmit request frame (0x10): sends data to a remote device. Its fields are 
 * the frame ID, the 64-bit and 16-bit destination addresses, the broadcast 
 * radius, the transmit options and the data. The device answers with a 
 * transmit status frame.
 */
public class TransmitPacket extends XBeeAPIPacket {

	private final XBee64BitAddress destAddress64;
	private final XBee16BitAddress destAddress16;
	private final int broadcastRadius;
	private final int transmitOptions;
	private final byte[] data;

	/**
	 * Class constructor. Instantiates a new {@code TransmitPacket}.
	 * 
	 * @param frameID The frame ID.
	 * @param destAddress64 The 64-bit destination address.
	 * @param destAddress16 The 16-bit destination address (0xFFFE if unknown).
	 * @param broadcastRadius The maximum number of hops (0 for the maximum).
	 * @param transmitOptions The transmit options.
	 * @param data The data to send.
	 */
	public TransmitPacket(int frameID, XBee64BitAddress destAddress64, XBee16BitAddress destAddress16, 
			int broadcastRadius, int transmitOptions, byte[] data) {
		super(XBeeAPIType.TRANSMIT_REQUEST);
		this.frameID = frameID;
		this.destAddress64 = destAddress64;
		// A null 16-bit address becomes FFFE, the unknown-address value named in the parameter
		// doc. This means getAPIData never sees null here.
		this.destAddress16 = destAddress16 != null ? destAddress16 : new XBee16BitAddress("FFFE");
		this.broadcastRadius = broadcastRadius;
		this.transmitOptions = transmitOptions;
		this.data = data;
	}

	@Override
	public byte[] getAPIData() {
		// Fields go out in frame order. Broadcast radius and options take one byte each, because
		// write(int) keeps only the low 8 bits: 0x110 becomes 0x10.
		ByteArrayOutputStream apiData = new ByteArrayOutputStream();
		apiData.write(frameID);
		apiData.writeBytes(destAddress64.getValue());
		apiData.writeBytes(destAddress16.getValue());
		apiData.write(broadcastRadius);
		apiData.write(transmitOptions);
		// With null data the frame ends right after the options byte.
		if (data != null)
			apiData.writeBytes(data);
		return apiData.toByteArray();
	}

	@Override
	public boolean hasAPIFrameID() {
		return true;
	}

	@Override
	public LinkedHashMap<String, String> getAPIPacketParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("Frame ID", HexUtils.prettyHexString(HexUtils.integerToHexString(frameID, 1)));
		parameters.put("64-bit dest. address", HexUtils.prettyHexString(destAddress64.toString()));
		parameters.put("16-bit dest. address", HexUtils.prettyHexString(destAddress16.toString()));
		parameters.put("Broadcast radius", HexUtils.prettyHexString(HexUtils.integerToHexString(broadcastRadius, 1)));
		parameters.put("Options", HexUtils.prettyHexString(HexUtils.integerToHexString(transmitOptions, 1)));
		if (data != null)
			parameters.put("RF data", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(data)));
		return parameters;
	}
}
