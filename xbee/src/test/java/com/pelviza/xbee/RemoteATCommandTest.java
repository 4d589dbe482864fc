/*
 * Checks remote AT commands through the SX, ZNet, Wi-Fi and Thread device classes. It also checks
 * secured commands on ZigBee and DigiPoint, with their retries and password outcomes, reading a
 * remote node in transparent mode, and the timeout when nothing answers. Frame counts come from
 * the ModuleStandIn's record of received frames, kept to frame type 0x17.
 */
package com.pelviza.xbee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.stubs.xbeemodule.ModuleStandIn;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.models.ATCommand;
import com.pelviza.xbee.models.ATCommandStatus;
import com.pelviza.xbee.models.IP32BitAddress;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeDeviceType;
import com.pelviza.xbee.packet.security.SecureSessionControlPacket;

import java.net.Inet6Address;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Remote AT commands through the local device of each protocol, secured ones with their retries.
 */
class RemoteATCommandTest {

	private static final XBee64BitAddress ROUTER = new XBee64BitAddress("0013A20040C1A002");

	/** Counts the remote AT command frames the stand-in received. */
	private static long remoteATFrames(ModuleStandIn standIn) {
		// f[0] is the frame type byte, masked with 0xFF so it compares as unsigned.
		return standIn.getReceivedFrames().stream().filter(f -> (f[0] & 0xFF) == 0x17).count();
	}

	@Test
	void eachProtocolReadsAndWritesARemoteNode() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK, "SX_A")) {
			SXDevice sx = (SXDevice)XBeeDeviceTest.open(standIn);
			try {
				// The response status must be OK, and the new NI is then checked on SX_B in the
				// ModuleStandIn.
				assertEquals(ATCommandStatus.OK, sx.sendRemoteATCommand(new XBee64BitAddress("0013A20040E3C002"),
						new ATCommand("NI", "SX_2")).getResponseStatus());
				assertEquals("SX_2", standIn.getParameter("SX_B", "NI"));
			} finally {
				sx.disconnect();
			}
		}
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK, "ZN_COORD")) {
			ZNetDevice znet = (ZNetDevice)XBeeDeviceTest.open(standIn);
			try {
				assertEquals("6B01", znet.readRemoteParameter("MY", new XBee64BitAddress("0013A20040E9C002")));
			} finally {
				znet.disconnect();
			}
		}
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK, "WIFI_A")) {
			WiFiDevice wifi = (WiFiDevice)XBeeDeviceTest.open(standIn);
			try {
				// Wi-Fi nodes take an IP32BitAddress, here made from an XBee64BitAddress, and the
				// value comes back as hex digits.
				assertEquals("574946495F42", wifi.readRemoteParameter("NI",
						new IP32BitAddress(new XBee64BitAddress("00000000C0A80165"))));
			} finally {
				wifi.disconnect();
			}
		}
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK, "TH_A")) {
			ThreadDevice thread = (ThreadDevice)XBeeDeviceTest.open(standIn);
			try {
				// Thread nodes are addressed by IPv6: the local module reports fd00::1:a and the
				// remote node is reached at fd00::1:b.
				assertEquals(Inet6Address.getByName("fd00::1:a"), thread.getIPv6Address());
				Inet6Address b = (Inet6Address)Inet6Address.getByName("fd00::1:b");
				assertEquals("54485F42", thread.readRemoteParameter("NI", b));
				assertEquals(ATCommandStatus.OK, thread.setRemoteParameter(new ATCommand("NI", "TH_2"), b));
				assertEquals("TH_2", standIn.getParameter("TH_B", "NI"));
			} finally {
				thread.disconnect();
			}
		}
	}

	@Test
	void securedCommandsAreRetriedUntilASecureSessionIsOpen() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK)) {
			ZigBeeDevice local = (ZigBeeDevice)XBeeDeviceTest.open(standIn);
			try {
				local.secureCommandsPassword = "secret";
				assertEquals(ATCommandStatus.INVALID_PASSWORD,
						local.sendRemoteATCommand(ROUTER, new ATCommand("NI")).getResponseStatus());
				// With a password set but no session open, the router answers INVALID_PASSWORD and
				// exactly three remote AT frames go out for the one command.
				assertEquals(3, remoteATFrames(standIn));
				// readRemoteParameter turns the same failure into an XBeeException with code 99.
				XBeeException error = assertThrows(XBeeException.class, () -> local.readRemoteParameter("NI", ROUTER));
				assertEquals(99, error.getErrorCode());

				// A SecureSessionControlPacket carrying the same password opens a session to
				// ROUTER; the loop waits up to 50 times 20 ms for it.
				local.sendXBeePacketAsync(new SecureSessionControlPacket(ROUTER, 0, 100,
						"secret".getBytes(StandardCharsets.US_ASCII)));
				for (int i = 0; i < 50 && !local.isSecureSessionActive(ROUTER); i++)
					Thread.sleep(20);
				assertTrue(local.isSecureSessionActive(ROUTER));
				long sent = remoteATFrames(standIn);
				assertEquals("5A425F524F55544552", local.readRemoteParameter("NI", ROUTER));
				// Once the session is open one read sends one frame, so sent + 1 shows there was
				// no retry.
				assertEquals(sent + 1, remoteATFrames(standIn));
			} finally {
				local.disconnect();
			}
		}
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK, "DP_A")) {
			DigiPointDevice local = (DigiPointDevice)XBeeDeviceTest.open(standIn);
			try {
				XBee64BitAddress router = new XBee64BitAddress("0013A20040D8B002");
				assertEquals("44505F42", local.readRemoteParameter("NI", router));
				// The router has no password to decrypt a secured command with.
				local.secureCommandsPassword = "secret";
				// The secured command now draws INVALID_FRAME; four frames were sent in all, for
				// the plain read and this secured command.
				assertEquals(ATCommandStatus.INVALID_FRAME,
						local.sendRemoteATCommand(router, new ATCommand("NI")).getResponseStatus());
				assertEquals(4, remoteATFrames(standIn));
			} finally {
				local.disconnect();
			}
		}
	}

	@Test
	void aRemoteNodeInTransparentModeGivesItsNodeIdentifierAsText() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK)) {
			XBeeDevice local = XBeeDeviceTest.open(standIn);
			try {
				// The remote is created with a null node identifier; readDeviceInfo fills it in,
				// here with ZB_AT, the node at 5A03 that runs in transparent mode.
				XBeeDevice remote = XBeeDevice.createRemoteXBeeDevice(local, null, new XBee16BitAddress("5A03"),
						new XBee64BitAddress("0013A20040C1A004"), XBeeDeviceType.ROUTER, null, false);
				remote.readDeviceInfo();
				assertEquals("ZB_AT", remote.getNodeIdentifier());
			} finally {
				local.disconnect();
			}
		}
	}

	@Test
	void aNodeThatDoesNotAnswerEndsInATimeout() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK)) {
			XBeeDevice local = XBeeDeviceTest.open(standIn);
			try {
				// A 500 ms default timeout keeps the test short; nothing answers for this address,
				// so the read fails with code 3.
				local.setDefaultTimeout(500);
				XBeeException error = assertThrows(XBeeException.class,
						() -> local.readRemoteParameter("NI", new XBee64BitAddress("0013A20040C1A0FF")));
				assertEquals(3, error.getErrorCode());
			} finally {
				local.disconnect();
			}
		}
	}
}
