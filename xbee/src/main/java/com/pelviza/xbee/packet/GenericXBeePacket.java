package com.pelviza.xbee.packet;

import com.pelviza.xbee.utils.HexUtils;

import java.util.LinkedHashMap;

/**
 * An API frame of any type, kept as its frame type byte and its data. Frames 
 * of types this library does not parse are received as generic packets; a 
 * generic packet is sent without waiting for an answer.
 */
public class GenericXBeePacket extends XBeeAPIPacket {

	private final int frameType;
	private final byte[] data;

	/**
	 * Class constructor. Instantiates a new {@code GenericXBeePacket}.
	 * 
	 * @param frameType The frame type byte value.
	 * @param data The frame fields after the frame type byte.
	 */
	public GenericXBeePacket(int frameType, byte[] data) {
		// An unknown type byte gives the GENERIC type here. The raw value kept below is what gets
		// written back.
		super(XBeeAPIType.get(frameType));
		// Masking keeps the value in 0-255, so a signed byte -117 becomes 0x8B.
		this.frameType = frameType & 0xFF;
		this.data = data != null ? data : new byte[0];
	}

	@Override
	protected int getFrameTypeValue() {
		return frameType;
	}

	@Override
	public byte[] getAPIData() {
		// This returns a copy, so callers cannot change the stored data.
		return data.clone();
	}

	@Override
	public boolean hasAPIFrameID() {
		// Without a frame ID, any first byte stays part of the data.
		return false;
	}

	@Override
	public LinkedHashMap<String, String> getAPIPacketParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("Frame type", HexUtils.prettyHexString(HexUtils.integerToHexString(frameType, 1)));
		parameters.put("Data", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(data)));
		return parameters;
	}
}
