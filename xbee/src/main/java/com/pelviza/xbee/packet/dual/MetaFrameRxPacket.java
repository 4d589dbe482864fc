package com.pelviza.xbee.packet.dual;

import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.packet.XBeePacket;

import java.util.LinkedHashMap;

/**
 * A received frame that wraps another API frame (the embedded frame). The 
 * device unwraps it before matching responses to requests.
 */
public class MetaFrameRxPacket extends XBeeAPIPacket {

	private final XBeePacket embeddedFrame;

	/**
	 * Class constructor. Instantiates a new {@code MetaFrameRxPacket}.
	 * 
	 * @param embeddedFrame The wrapped frame.
	 */
	public MetaFrameRxPacket(XBeePacket embeddedFrame) {
		super(XBeeAPIType.GENERIC);
		this.embeddedFrame = embeddedFrame;
	}

	/**
	 * Returns the wrapped frame.
	 * 
	 * @return The embedded frame.
	 */
	public XBeePacket getEmbeddedFrame() {
		return embeddedFrame;
	}

	@Override
	public byte[] getFrameData() {
		// Frame data is delegated, so this wrapper serializes exactly as the embedded frame does.
		return embeddedFrame.getFrameData();
	}

	@Override
	public byte[] getAPIData() {
		byte[] frameData = embeddedFrame.getFrameData();
		// The first frame-data byte is the frame type, so it is dropped to get the API data. Five
		// frame-data bytes give four API bytes. Frame data must hold at least one byte, or the
		// array size is negative.
		byte[] apiData = new byte[frameData.length - 1];
		System.arraycopy(frameData, 1, apiData, 0, apiData.length);
		return apiData;
	}

	@Override
	public boolean hasAPIFrameID() {
		return false;
	}

	@Override
	public LinkedHashMap<String, String> getAPIPacketParameters() {
		// Packets without an API parameter list give an empty map rather than null.
		if (embeddedFrame instanceof XBeeAPIPacket)
			return ((XBeeAPIPacket)embeddedFrame).getAPIPacketParameters();
		return new LinkedHashMap<String, String>();
	}
}
