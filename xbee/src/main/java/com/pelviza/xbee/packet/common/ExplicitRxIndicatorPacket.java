package com.pelviza.xbee.packet.common;

import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;

/**
 * Explicit RX indicator frame (0x91): data received from a remote device with 
 * its application-layer fields. Its fields are the 64-bit and 16-bit source 
 * addresses, the source and destination endpoints, the cluster ID, the 
 * profile ID, the receive options and the data. It has no frame ID.
 */
public class ExplicitRxIndicatorPacket extends XBeeAPIPacket {

	private final XBee64BitAddress sourceAddress64;
	private final XBee16BitAddress sourceAddress16;
	private final int sourceEndpoint;
	private final int destEndpoint;
	private final byte[] clusterID;
	private final byte[] profileID;
	private final int receiveOptions;
	private final byte[] receivedData;

	/**
	 * Class constructor. Instantiates a new {@code ExplicitRxIndicatorPacket}.
	 * 
	 * @param sourceAddress64 The 64-bit source address.
	 * @param sourceAddress16 The 16-bit source address.
	 * @param sourceEndpoint The source endpoint.
	 * @param destEndpoint The destination endpoint.
	 * @param clusterID The cluster ID (2 bytes).
	 * @param profileID The profile ID (2 bytes).
	 * @param receiveOptions The receive options.
	 * @param receivedData The received data.
	 */
	public ExplicitRxIndicatorPacket(XBee64BitAddress sourceAddress64, XBee16BitAddress sourceAddress16, 
			int sourceEndpoint, int destEndpoint, byte[] clusterID, byte[] profileID, int receiveOptions, 
			byte[] receivedData) {
		// This frame has no frame ID field, so frameID stays NO_FRAME_ID and getAPIData never
		// writes it.
		super(XBeeAPIType.EXPLICIT_RX_INDICATOR);
		this.sourceAddress64 = sourceAddress64;
		// The addresses, cluster ID and profile ID must not be null, because getAPIData and
		// getAPIPacketParameters use them without checks.
		this.sourceAddress16 = sourceAddress16;
		this.sourceEndpoint = sourceEndpoint;
		this.destEndpoint = destEndpoint;
		this.clusterID = clusterID;
		this.profileID = profileID;
		this.receiveOptions = receiveOptions;
		// Null data becomes empty, so getAPIData and the display never have to check it for null.
		this.receivedData = receivedData != null ? receivedData : new byte[0];
	}

	/**
	 * Returns the cluster ID.
	 * 
	 * @return The 2 bytes of the cluster ID.
	 */
	public byte[] getClusterID() {
		// This returns the stored array, not a copy, as getReceivedData does too.
		return clusterID;
	}

	/**
	 * Returns the received data.
	 * 
	 * @return The data.
	 */
	public byte[] getReceivedData() {
		return receivedData;
	}

	@Override
	public byte[] getAPIData() {
		// The layout matches the explicit addressing frame without the frame ID, radius and
		// options. With 2-byte cluster and profile IDs, the data starts at byte 17.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.writeBytes(sourceAddress64.getValue());
		data.writeBytes(sourceAddress16.getValue());
		data.write(sourceEndpoint);
		data.write(destEndpoint);
		data.writeBytes(clusterID);
		data.writeBytes(profileID);
		data.write(receiveOptions);
		data.writeBytes(receivedData);
		return data.toByteArray();
	}

	@Override
	public boolean hasAPIFrameID() {
		return false;
	}

	@Override
	public LinkedHashMap<String, String> getAPIPacketParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("64-bit source address", HexUtils.prettyHexString(sourceAddress64.toString()));
		parameters.put("16-bit source address", HexUtils.prettyHexString(sourceAddress16.toString()));
		parameters.put("Source endpoint", HexUtils.prettyHexString(HexUtils.integerToHexString(sourceEndpoint, 1)));
		parameters.put("Dest. endpoint", HexUtils.prettyHexString(HexUtils.integerToHexString(destEndpoint, 1)));
		parameters.put("Cluster ID", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(clusterID)));
		parameters.put("Profile ID", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(profileID)));
		parameters.put("Receive options", HexUtils.prettyHexString(HexUtils.integerToHexString(receiveOptions, 1)));
		// The data is always listed here, since it is never null.
		parameters.put("RF data", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(receivedData)));
		return parameters;
	}
}
