/*
 * Checks traffic through a local device: synchronous and asynchronous API frames and how their
 * frame IDs are assigned, and the four listener kinds for sent and received frames and raw bytes.
 * It also covers raw data written as a frame and answered once a minimum length arrives, and data
 * or explicit data sent to remote nodes on ZigBee, DigiPoint, ZNet and Smart Energy modules, each
 * with its delivery status. The listeners collect into CopyOnWriteArrayList because the test polls
 * those lists while other threads fill them.
 */
package com.pelviza.xbee;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.stubs.xbeemodule.ModuleStandIn;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeTransmitStatus;
import com.pelviza.xbee.packet.XBeePacket;
import com.pelviza.xbee.packet.common.ATCommandPacket;
import com.pelviza.xbee.packet.common.ATCommandResponsePacket;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * API frames and raw data sent through the local device and seen by its listeners, and data sent
 * to remote nodes with their transmit status.
 */
class TrafficTest {

	/**
	 * Profile and cluster IDs for the explicit data sends, two bytes each.
	 */
	private static final byte[] PROFILE = {(byte)0xC1, 0x05};
	private static final byte[] CLUSTER = {0x00, 0x11};

	@Test
	void framesAndRawDataGoOutAndTheListenersSeeTheTraffic() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK)) {
			XBeeDevice local = XBeeDeviceTest.open(standIn);
			List<XBeePacket> received = new CopyOnWriteArrayList<XBeePacket>();
			List<XBeePacket> sent = new CopyOnWriteArrayList<XBeePacket>();
			List<byte[]> rawReceived = new CopyOnWriteArrayList<byte[]>();
			List<byte[]> rawSent = new CopyOnWriteArrayList<byte[]>();
			local.addPacketReceiveListener(received::add);
			local.addPacketSendListener(sent::add);
			local.addRawReceiveListener(rawReceived::add);
			local.addRawSendListener(rawSent::add);
			try {
				// Frame ID 9999 is given but replaced on send, as checked below, and the response
				// carries the assigned ID.
				ATCommandPacket ni = new ATCommandPacket(9999, "NI", (byte[])null);
				ATCommandResponsePacket response = (ATCommandResponsePacket)local.sendXBeePacket(ni);
				assertNotEquals(9999, ni.getFrameID());
				assertEquals(ni.getFrameID(), response.getFrameID());
				assertEquals("ZB_COORD", new String(response.getCommandData()));
				// The send listeners are told on threads of their own.
				for (int i = 0; i < 50 && !sent.contains(ni); i++)
					Thread.sleep(20);
				assertTrue(sent.contains(ni));

				ATCommandPacket my = new ATCommandPacket(9999, "MY", (byte[])null);
				local.sendXBeePacketAsync(my);
				// Frame IDs are assigned in sequence and wrap within a byte: if ni got 255, my
				// gets (255 + 1) & 0xFF = 0.
				assertEquals((ni.getFrameID() + 1) & 0xFF, my.getFrameID());
				for (int i = 0; i < 50 && received.size() < 2; i++)
					Thread.sleep(20);
				// received holds the NI response first and the MY response second, whose data is
				// 0000, matching the coordinator's 16-bit address 0000.
				assertEquals(response, received.get(0));
				assertArrayEquals(new byte[] {0, 0}, ((ATCommandResponsePacket)received.get(1)).getCommandData());

				// A frame written as raw data: the answer is complete once its first bytes are in.
				byte[] frame = new ATCommandPacket(0x42, "SL", (byte[])null).generateByteArray();
				long start = System.currentTimeMillis();
				// sendRawData(frame, 5, 3000) must return inside 2 s, well before the 3000 ms
				// timeout, and the first byte of the answer is the 0x7E frame delimiter.
				byte[] answer = local.sendRawData(frame, 5, 3000);
				assertTrue(System.currentTimeMillis() - start < 2000);
				assertEquals(0x7E, answer[0] & 0xFF);
				for (int i = 0; i < 50 && rawSent.stream().noneMatch(b -> Arrays.equals(b, frame)); i++)
					Thread.sleep(20);
				assertTrue(rawSent.stream().anyMatch(b -> Arrays.equals(b, frame)));
				// The raw receive listener must have seen at least three chunks of incoming bytes
				// by now.
				assertTrue(rawReceived.size() >= 3);
			} finally {
				local.disconnect();
			}
			// After disconnect, sending a frame throws with code 2.
			XBeeException error = assertThrows(XBeeException.class,
					() -> local.sendXBeePacket(new ATCommandPacket(9999, "NI", (byte[])null)));
			assertEquals(2, error.getErrorCode());
		}
	}

	@Test
	void dataAndExplicitDataReachTheNodeAndTheTransmitStatusTellsHow() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK)) {
			ZigBeeDevice local = (ZigBeeDevice)XBeeDeviceTest.open(standIn);
			try {
				// A delivered send reports SUCCESS and its payload appears in ZB_ROUTER's received
				// data.
				assertEquals(XBeeTransmitStatus.SUCCESS, local.sendDataPacket(
						new XBee64BitAddress("0013A20040C1A002"), "hello".getBytes()).getDeliveryStatus());
				assertEquals("hello", new String(standIn.getReceivedData("ZB_ROUTER").get(0)));
				assertEquals(XBeeTransmitStatus.SUCCESS, local.sendExplicitDataPacket(
						new XBee64BitAddress("0013A20040C1A003"), 0xE8, 0xE8, CLUSTER, PROFILE, "on".getBytes())
						.getDeliveryStatus());
				assertEquals("on", new String(standIn.getReceivedData("ZB_END").get(0)));
				// An unknown address gives ADDRESS_NOT_FOUND in the returned status rather than an
				// exception.
				assertEquals(XBeeTransmitStatus.ADDRESS_NOT_FOUND, local.sendDataPacket(
						new XBee64BitAddress("0013A20040C1A0FF"), "lost".getBytes()).getDeliveryStatus());
			} finally {
				local.disconnect();
			}
		}
		// The same check runs on DigiPoint, ZNet and Smart Energy modules, each reaching its peer
		// node in the ModuleStandIn.
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK, "DP_A")) {
			DigiPointDevice local = (DigiPointDevice)XBeeDeviceTest.open(standIn);
			try {
				assertEquals(XBeeTransmitStatus.SUCCESS, local.sendDataPacket(
						new XBee64BitAddress("0013A20040D8B002"), "dp".getBytes()).getDeliveryStatus());
				assertEquals("dp", new String(standIn.getReceivedData("DP_B").get(0)));
			} finally {
				local.disconnect();
			}
		}
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK, "ZN_COORD")) {
			ZNetDevice local = (ZNetDevice)XBeeDeviceTest.open(standIn);
			try {
				assertEquals(XBeeTransmitStatus.SUCCESS, local.sendDataPacket(
						new XBee64BitAddress("0013A20040E9C002"), "zn".getBytes()).getDeliveryStatus());
				assertEquals("zn", new String(standIn.getReceivedData("ZN_ROUTER").get(0)));
			} finally {
				local.disconnect();
			}
		}
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK, "SE_ESP")) {
			SmartEnergyDevice local = (SmartEnergyDevice)XBeeDeviceTest.open(standIn);
			try {
				assertEquals(XBeeTransmitStatus.SUCCESS, local.sendExplicitDataPacket(
						new XBee64BitAddress("0013A20040C7A002"), 0xE8, 0xE8, CLUSTER, PROFILE, "se".getBytes())
						.getDeliveryStatus());
				assertEquals("se", new String(standIn.getReceivedData("SE_METER").get(0)));
			} finally {
				local.disconnect();
			}
		}
	}
}
