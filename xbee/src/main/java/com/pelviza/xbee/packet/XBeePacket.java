package com.pelviza.xbee.packet;

import java.io.ByteArrayOutputStream;

/**
 * An XBee API frame. On the wire a frame is the start delimiter (0x7E), the 
 * length of the frame data (2 bytes, big-endian), the frame data and a 
 * checksum (0xFF minus the low byte of the sum of the frame data bytes). In 
 * escaped API mode every byte after the start delimiter that is 0x7E, 0x7D, 
 * 0x11 or 0x13 is sent as 0x7D followed by the byte XOR 0x20.
 */
public abstract class XBeePacket {

	/** Start delimiter of a frame. */
	public static final int START_DELIMITER = 0x7E;
	/** Escape character of escaped API mode. */
	public static final int ESCAPE = 0x7D;
	/** Value XORed with an escaped byte. */
	public static final int ESCAPE_XOR = 0x20;
	private static final int XON = 0x11;
	private static final int XOFF = 0x13;

	/**
	 * Returns the frame data: the frame type byte followed by the frame fields.
	 * 
	 * @return The frame data.
	 */
	public abstract byte[] getFrameData();

	/**
	 * Returns the complete frame, unescaped.
	 * 
	 * @return The frame bytes.
	 */
	public byte[] generateByteArray() {
		return generateFrame(false);
	}

	/**
	 * Returns the complete frame for escaped API mode.
	 * 
	 * @return The escaped frame bytes.
	 */
	public byte[] generateByteArrayEscaped() {
		return generateFrame(true);
	}

	private byte[] generateFrame(boolean escaped) {
		byte[] frameData = getFrameData();
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		// The start delimiter is never escaped; escaping covers only the bytes after it.
		frame.write(START_DELIMITER);
		// The length counts the frame data only, big-endian: 300 bytes give 0x01 0x2C. Both length
		// bytes are escaped like any other byte.
		writeByte(frame, frameData.length >> 8, escaped);
		writeByte(frame, frameData.length, escaped);
		for (byte b : frameData)
			writeByte(frame, b, escaped);
		// The checksum is computed over the unescaped frame data, without the delimiter or the
		// length.
		writeByte(frame, checksum(frameData), escaped);
		return frame.toByteArray();
	}

	private static void writeByte(ByteArrayOutputStream frame, int b, boolean escaped) {
		// Masking brings signed bytes and the shifted length into 0-255 before the comparison.
		b &= 0xFF;
		if (escaped && isSpecialByte(b)) {
			frame.write(ESCAPE);
			frame.write(b ^ ESCAPE_XOR);
		} else
			frame.write(b);
	}

	/**
	 * Returns whether the given byte must be escaped in escaped API mode.
	 * 
	 * @param b The byte value.
	 * 
	 * @return {@code true} for 0x7E, 0x7D, 0x11 and 0x13.
	 */
	public static boolean isSpecialByte(int b) {
		b &= 0xFF;
		return b == START_DELIMITER || b == ESCAPE || b == XON || b == XOFF;
	}

	/**
	 * Returns the checksum of the given frame data.
	 * 
	 * @param frameData The frame data.
	 * 
	 * @return The checksum byte value.
	 */
	public static int checksum(byte[] frameData) {
		int sum = 0;
		for (byte b : frameData)
			sum += b & 0xFF;
		// For example, data 0x08 0x01 sums to 0x09, giving checksum 0xF6. The data plus the
		// checksum then always sums to 0xFF in the low byte.
		return 0xFF - (sum & 0xFF);
	}
}
