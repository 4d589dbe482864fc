package com.pelviza.xbee.packet.common;

import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;

/**
 * Explicit addressing command frame (0x11): sends data to a remote device 
 * naming the application-layer fields. Its fields are the frame ID, the 64-bit 
 * and 16-bit destination addresses, the source and destination endpoints, the 
 * cluster ID, the profile ID, the broadcast radius, the transmit options and 
 * the data.
 */
public class ExplicitAddressingPacket extends XBeeAPIPacket {

	private final XBee64BitAddress destAddress64;
	private final XBee16BitAddress destAddress16;
	private final int sourceEndpoint;
	private final int destEndpoint;
	private final byte[] clusterID;
	private final byte[] profileID;
	private final int broadcastRadius;
	private final int transmitOptions;
	private final byte[] data;

	/**
	 * Class constructor. Instantiates a new {@code ExplicitAddressingPacket}.
	 * 
	 * @param frameID The frame ID.
	 * @param destAddress64 The 64-bit destination address.
	 * @param destAddress16 The 16-bit destination address (0xFFFE if unknown).
	 * @param sourceEndpoint The source endpoint.
	 * @param destEndpoint The destination endpoint.
	 * @param clusterID The cluster ID (2 bytes).
	 * @param profileID The profile ID (2 bytes).
	 * @param broadcastRadius The maximum number of hops (0 for the maximum).
	 * @param transmitOptions The transmit options.
	 * @param data The data to send.
	 */
	public ExplicitAddressingPacket(int frameID, XBee64BitAddress destAddress64, XBee16BitAddress destAddress16, 
			int sourceEndpoint, int destEndpoint, byte[] clusterID, byte[] profileID, int broadcastRadius, 
			int transmitOptions, byte[] data) {
		super(XBeeAPIType.EXPLICIT_ADDRESSING);
		this.frameID = frameID;
		// Unlike the 16-bit address, the 64-bit address gets no default. getAPIData and the
		// display call it, so it must not be null.
		this.destAddress64 = destAddress64;
		// Null becomes 0xFFFE, the value for an unknown 16-bit address, so getAPIData never meets
		// a null here.
		this.destAddress16 = destAddress16 != null ? destAddress16 : new XBee16BitAddress("FFFE");
		this.sourceEndpoint = sourceEndpoint;
		this.destEndpoint = destEndpoint;
		// Cluster and profile IDs are written raw with no length. Each must be 2 bytes, or every
		// later field lands at the wrong offset.
		this.clusterID = clusterID;
		this.profileID = profileID;
		this.broadcastRadius = broadcastRadius;
		this.transmitOptions = transmitOptions;
		this.data = data;
	}

	@Override
	public byte[] getAPIData() {
		// The layout is frame ID 1, addresses 8+2, endpoints 2, cluster and profile IDs 4, radius
		// 1 and options 1, so the data starts at byte 19 of the API data.
		ByteArrayOutputStream apiData = new ByteArrayOutputStream();
		apiData.write(frameID);
		apiData.writeBytes(destAddress64.getValue());
		apiData.writeBytes(destAddress16.getValue());
		// write keeps only the low byte, so endpoints, radius and options above 255 lose their
		// high bits.
		apiData.write(sourceEndpoint);
		apiData.write(destEndpoint);
		apiData.writeBytes(clusterID);
		apiData.writeBytes(profileID);
		apiData.write(broadcastRadius);
		apiData.write(transmitOptions);
		// Null data gives a frame without payload; an empty array gives the same bytes.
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
		parameters.put("Source endpoint", HexUtils.prettyHexString(HexUtils.integerToHexString(sourceEndpoint, 1)));
		parameters.put("Dest. endpoint", HexUtils.prettyHexString(HexUtils.integerToHexString(destEndpoint, 1)));
		parameters.put("Cluster ID", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(clusterID)));
		parameters.put("Profile ID", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(profileID)));
		parameters.put("Broadcast radius", HexUtils.prettyHexString(HexUtils.integerToHexString(broadcastRadius, 1)));
		parameters.put("Transmit options", HexUtils.prettyHexString(HexUtils.integerToHexString(transmitOptions, 1)));
		if (data != null)
			parameters.put("RF data", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(data)));
		return parameters;
	}
}
