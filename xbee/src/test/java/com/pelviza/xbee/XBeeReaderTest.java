/*
 * Checks the API frame codec in both directions. Packets build their frames, plain or escaped, and
 * an XBeeReader fed through dataReceived parses them back into packets for its receive listeners.
 * The reader is built on a JSSC serial port that the tests never open, so the bytes reach it only
 * through direct calls. A frame with a wrong checksum is dropped, and a debug line is printed only
 * while debugging is on.
 */
package com.pelviza.xbee;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelviza.xbee.models.ATCommandStatus;
import com.pelviza.xbee.models.XBeeMode;
import com.pelviza.xbee.packet.XBeePacket;
import com.pelviza.xbee.packet.common.ATCommandResponsePacket;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The API frame codec: frames written by the packets and read back by the reader, and the
 * reader's debug output.
 */
class XBeeReaderTest {

	/**
	 * JUnit creates a new instance for each test method, so this list only ever holds one test's
	 * packets, from every reader that test builds.
	 */
	private final List<XBeePacket> received = new ArrayList<XBeePacket>();

	private XBeeReader reader(XBeeMode mode) {
		XBeeReader reader = new XBeeReader(new XBeeJSSCSerialPort("test", 9600));
		reader.setXBeeReaderMode(mode);
		reader.addPacketReceiveListener(received::add);
		return reader;
	}

	@Test
	void escapedFramesEscapeSpecialBytesAndReadBack() {
		ATCommandResponsePacket sent = new ATCommandResponsePacket(0x13, "NI", 0, 
				new byte[] {0x7E, 0x11, 0x7D, 0x41});
		byte[] escaped = sent.generateByteArrayEscaped();
		// The first 32 hex characters are the 16 frame bytes before the checksum. Length 0009
		// counts type, frame ID, two command bytes, status and four data bytes. Frame ID 0x13 is
		// sent as 7D 33, the data bytes 7E, 11 and 7D as 7D 5E, 7D 31 and 7D 5D, and 41 is left as
		// it is.
		assertEquals("7E0009887D334E49007D5E7D317D5D41", 
				HexUtils.byteArrayToHexString(escaped).substring(0, 32));

		reader(XBeeMode.API_ESCAPE).dataReceived(escaped);
		reader(XBeeMode.API).dataReceived(sent.generateByteArray());

		assertEquals(2, received.size());
		for (XBeePacket packet : received) {
			ATCommandResponsePacket response = (ATCommandResponsePacket)packet;
			assertEquals(0x13, response.getFrameID());
			assertEquals("NI", response.getCommand());
			assertEquals(ATCommandStatus.OK, response.getStatus());
			assertArrayEquals(new byte[] {0x7E, 0x11, 0x7D, 0x41}, response.getCommandData());
		}
	}

	@Test
	void aFrameWithABadChecksumIsDroppedWithADebugLineAndTheNextOneIsRead() {
		byte[] bad = new ATCommandResponsePacket(1, "SH", 0, new byte[] {0x00, 0x13}).generateByteArray();
		// Adding one to the last byte, the checksum, makes the frame fail its check.
		bad[bad.length - 1]++;
		byte[] good = new ATCommandResponsePacket(2, "SL", 0, new byte[] {0x40}).generateByteArray();
		byte[] stream = new byte[bad.length + good.length];
		System.arraycopy(bad, 0, stream, 0, bad.length);
		System.arraycopy(good, 0, stream, bad.length, good.length);

		// The debug output tells of the dropped frame only while debugging is on.
		XBeeReader reader = reader(XBeeMode.API);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// This first bad frame arrives while debugging is off, so it is dropped without
			// printing anything.
			reader.dataReceived(bad);
			XBee.setDebugging(true);
			// The joined stream holds the bad frame followed by the good one. The reader drops the
			// first with one debug line, then parses the second.
			reader.dataReceived(stream);
		} finally {
			XBee.setDebugging(false);
			System.setOut(out);
		}

		assertEquals("Dropped a frame with a wrong checksum.", printed.toString().trim());
		// Both bad frames are dropped, and only the SL frame reaches the listener.
		assertEquals(1, received.size());
		assertEquals("SL", ((ATCommandResponsePacket)received.get(0)).getCommand());
	}
}
