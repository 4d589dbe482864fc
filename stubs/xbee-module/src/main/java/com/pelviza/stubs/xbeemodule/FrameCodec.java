/*
 * Stand-in for an XBee module (a device): not the device's firmware.
 * The API frame codec of the stand-in, written from the public API frame format.
 */
package com.pelviza.stubs.xbeemodule;

import java.io.ByteArrayOutputStream;

/**
 * Encodes and decodes API frames: start delimiter 0x7E, 2-byte big-endian length of the frame
 * data, the frame data (frame type and its fields) and a checksum of 0xFF minus the low byte of
 * the sum of the frame data. In escaped mode (AP=2) every byte after the start delimiter that is
 * 0x7E, 0x7D, 0x11 or 0x13 is sent as 0x7D followed by the byte XOR 0x20.
 * 
 * <p>A decoder instance keeps the state of the frame being received, one byte at a time.</p>
 */
class FrameCodec {

	static final int START = 0x7E;
	static final int ESCAPE = 0x7D;
	static final int XON = 0x11;
	static final int XOFF = 0x13;

	private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
	private boolean inFrame;
	private boolean escapeNext;
	private int length = -1;
	private int lengthBytes;

	/**
	 * Builds the wire bytes of a frame.
	 * 
	 * @param frameData The frame type followed by its fields.
	 * @param escaped {@code true} for escaped mode (AP=2).
	 * @return The bytes to send.
	 */
	static byte[] encode(byte[] frameData, boolean escaped) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(START);
		int sum = 0;
		for (byte b : frameData)
			sum += b & 0xFF;
		byte[] body = new byte[frameData.length + 3];
		body[0] = (byte)(frameData.length >> 8);
		body[1] = (byte)frameData.length;
		System.arraycopy(frameData, 0, body, 2, frameData.length);
		body[body.length - 1] = (byte)(0xFF - (sum & 0xFF));
		for (byte b : body) {
			int v = b & 0xFF;
			if (escaped && (v == START || v == ESCAPE || v == XON || v == XOFF)) {
				out.write(ESCAPE);
				out.write(v ^ 0x20);
			} else
				out.write(v);
		}
		return out.toByteArray();
	}

	/**
	 * Takes the next received byte.
	 * 
	 * @param value The byte (0-255).
	 * @param escaped {@code true} for escaped mode (AP=2).
	 * @return The frame data (type and fields) when this byte completes a frame with a good
	 *         checksum, {@code null} otherwise.
	 */
	byte[] feed(int value, boolean escaped) {
		if (value == START && (escaped || !inFrame)) {
			// In escaped mode a start delimiter always starts a new frame, dropping a partial one.
			inFrame = true;
			escapeNext = false;
			length = -1;
			lengthBytes = 0;
			frame.reset();
			return null;
		}
		if (!inFrame)
			return null;
		if (escaped) {
			if (value == ESCAPE) {
				escapeNext = true;
				return null;
			}
			if (escapeNext) {
				value ^= 0x20;
				escapeNext = false;
			}
		}
		if (length < 0) {
			lengthBytes++;
			frame.write(value);
			if (lengthBytes == 2) {
				byte[] l = frame.toByteArray();
				length = ((l[0] & 0xFF) << 8) | (l[1] & 0xFF);
				frame.reset();
			}
			return null;
		}
		if (frame.size() < length) {
			frame.write(value);
			return null;
		}
		// This byte is the checksum.
		inFrame = false;
		byte[] data = frame.toByteArray();
		int sum = value;
		for (byte b : data)
			sum += b & 0xFF;
		if ((sum & 0xFF) != 0xFF || data.length == 0)
			return null;
		return data;
	}
}
