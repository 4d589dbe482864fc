package com.pelviza.xbee.packet;

import java.util.LinkedHashMap;

/**
 * An API frame of a known type. The frame data is the frame type byte 
 * followed by {@link #getAPIData()}; frames that carry a frame ID write it as 
 * the first byte of their API data. A frame ID of 9999 means that none is 
 * assigned yet: the device gives the frame its next ID when it is sent.
 */
public abstract class XBeeAPIPacket extends XBeePacket {

	/** Frame ID value meaning "assign the next frame ID when sent". */
	public static final int NO_FRAME_ID = 9999;

	private final XBeeAPIType apiID;

	/**
	 * Subclass constructors assign this directly. Until they do, it holds NO_FRAME_ID.
	 */
	protected int frameID = NO_FRAME_ID;

	/**
	 * Class constructor. Instantiates a new {@code XBeeAPIPacket} of the given 
	 * frame type.
	 * 
	 * @param apiID The frame type.
	 */
	protected XBeeAPIPacket(XBeeAPIType apiID) {
		this.apiID = apiID;
	}

	/**
	 * Returns the frame type.
	 * 
	 * @return The frame type.
	 */
	public XBeeAPIType getAPIID() {
		return apiID;
	}

	/**
	 * Returns the frame ID.
	 * 
	 * @return The frame ID.
	 */
	public int getFrameID() {
		return frameID;
	}

	/**
	 * Sets the frame ID.
	 * 
	 * @param frameID The frame ID (only its low byte is sent).
	 */
	public void setFrameID(int frameID) {
		this.frameID = frameID;
	}

	/**
	 * Returns the frame type byte value written before the API data.
	 * 
	 * @return The frame type byte value.
	 */
	protected int getFrameTypeValue() {
		// GENERIC has value -1, so GenericXBeePacket overrides this to write its real type byte.
		return apiID.getValue();
	}

	@Override
	public byte[] getFrameData() {
		byte[] apiData = getAPIData();
		// A subclass returning null still yields frame data of just the type byte.
		if (apiData == null)
			apiData = new byte[0];
		// The array is one byte longer to hold the frame type: 5 bytes of API data give 6 bytes of
		// frame data.
		byte[] frameData = new byte[apiData.length + 1];
		// The cast keeps only the low 8 bits of the type value.
		frameData[0] = (byte)getFrameTypeValue();
		System.arraycopy(apiData, 0, frameData, 1, apiData.length);
		return frameData;
	}

	/**
	 * Returns the frame fields after the frame type byte.
	 * 
	 * @return The API data.
	 */
	public abstract byte[] getAPIData();

	/**
	 * Returns whether this frame type carries a frame ID.
	 * 
	 * @return {@code true} if the frame has a frame ID.
	 */
	public abstract boolean hasAPIFrameID();

	/**
	 * Returns the fields of the frame, by name, as text for display.
	 * 
	 * @return The fields of the frame.
	 */
	public abstract LinkedHashMap<String, String> getAPIPacketParameters();
}
