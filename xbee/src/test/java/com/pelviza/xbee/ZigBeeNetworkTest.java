package com.pelviza.xbee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.stubs.xbeemodule.ModuleStandIn;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.models.NeighborRelationship;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeDeviceType;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeePacket;
import com.pelviza.xbee.packet.zigbee.ZigBeeDeviceAuthenticatedIndictorPacket;
import com.pelviza.xbee.packet.zigbee.ZigBeeJoinNotificationStatus;
import com.pelviza.xbee.packet.zigbee.ZigBeeJoinNotificationStatusPacket;
import com.pelviza.xbee.packet.zigbee.ZigBeeNodeIdentifierIndicatorPacket;
import com.pelviza.xbee.packet.zigbee.ZigBeeRegisterJoiningDevicePacket;
import com.pelviza.xbee.packet.zigbee.ZigBeeRegisterJoiningDeviceStatusPacket;
import com.pelviza.xbee.packet.zigbee.ZigBeeRegisterStatus;
import com.pelviza.xbee.packet.zigbee.ZigBeeRouteRecordIndicatorPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * The ZigBee jobs on the module stand-in's network: neighbour and route tables and node 
 * descriptors (ZDO requests), source routes, and the join, registration and indication frames.
 */
class ZigBeeNetworkTest {

	/**
	 * Builds a 64-bit address from the low eight hex digits under the common 0013A200 high part,
	 * so that "40C1A003" becomes 0013A20040C1A003.
	 */
	private static XBee64BitAddress address64(String low) {
		return new XBee64BitAddress("0013A200" + low);
	}

	@Test
	void readsTheNeighborTableOfANodeOverSeveralResponses() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK)) {
			ZigBeeDevice coordinator = (ZigBeeDevice)XBeeDeviceTest.open(standIn);
			try {
				ZigBeeDevice router = (ZigBeeDevice)XBeeDevice.createRemoteXBeeDevice(coordinator, "ZB_ROUTER", 
						new XBee16BitAddress("5A01"), address64("40C1A002"), XBeeDeviceType.ROUTER, null, false);
				// Each key string is built from one neighbour's fields, so the whole table is
				// compared by one map equality. That equality ignores entry order.
				Map<String, NeighborRelationship> table = new TreeMap<>();
				// The neighbors are initialized (NI read from each) while the table is read; the 
				// coordinator itself is one of them.
				for (Map.Entry<XBeeDevice, NeighborRelationship> e : router.getNeighborTable(5000).entrySet())
					table.put(e.getKey().getNodeIdentifier() + " " + e.getKey().get16bitAddress() + " " 
							+ e.getKey().getDeviceType() + " " + ((ZigBeeDevice)e.getKey()).getSignalStrength()
							+ (e.getKey() == coordinator ? " local" : ""), e.getValue());

				// ZB_COORD's key is marked local, so the entry for the coordinator is the same
				// object as the opened device and not a new remote device. ZB_END reports a signal
				// strength of 120, and the others report 255.
				assertEquals(Map.of("ZB_COORD 0000 COORDINATOR 255 local", NeighborRelationship.PARENT, 
						"ZB_END 5A02 END_DEVICE 120", NeighborRelationship.CHILD, "ZB_AT 5A03 ROUTER 255", 
						NeighborRelationship.SIBLING), table);
				assertEquals("0", standIn.getParameter("ZB_COORD", "AO"));
			} finally {
				coordinator.disconnect();
			}
		}
	}

	@Test
	void emptyTablesAreReadWithOneRequestEach() throws Exception {
		Path network = Files.createTempFile("no-neighbors", ".properties");
		// Removing ZB_END's neighbour line gives an end device with no neighbours and no routes.
		Files.writeString(network, Files.readString(XBeeDeviceTest.NETWORK).replace("ZB_END.neighbors = ZB_ROUTER", ""));
		try (ModuleStandIn standIn = new ModuleStandIn(network)) {
			ZigBeeDevice coordinator = (ZigBeeDevice)XBeeDeviceTest.open(standIn);
			try {
				ZigBeeDevice end = (ZigBeeDevice)XBeeDevice.createRemoteXBeeDevice(coordinator, "ZB_END",
						new XBee16BitAddress("5A02"), address64("40C1A003"), XBeeDeviceType.END_DEVICE, null, false);
				assertTrue(end.getNeighborTable(5000).isEmpty());
				assertTrue(end.getRouteTable(5000, true).isEmpty());
				// Exactly two frames of API type 0x11 reach the module, one per table read, so an
				// empty first response ends a read without a follow-up request.
				assertEquals(2, standIn.getReceivedFrames().stream().filter(f -> (f[0] & 0xFF) == 0x11).count());
			} finally {
				coordinator.disconnect();
			}
		} finally {
			// The temporary network file is deleted after the ModuleStandIn has closed.
			Files.delete(network);
		}
	}

	@Test
	void readsTheRouteTableOverSeveralResponses() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK)) {
			ZigBeeDevice coordinator = (ZigBeeDevice)XBeeDeviceTest.open(standIn);
			try {
				List<String> routes = new ArrayList<>();
				// Passing true makes this read follow up on later responses, and the test expects
				// all three routes in the order the module lists them.
				for (Route r : coordinator.getRouteTable(5000, true))
					routes.add(r.getDestination() + ">" + r.getNextHop() + " " + r.getStatus() + " " 
							+ r.isMemoryConstrained() + r.isManyToOne() + r.isRouteRecordRequired());

				// Each string ends with the three flags in order: memory-constrained, many-to-one
				// and route-record-required. Only 5A02, which is reached through 5A01, requires a
				// route record.
				assertEquals(Arrays.asList("5A01>5A01 ACTIVE falsefalsefalse", "5A02>5A01 ACTIVE falsefalsetrue", 
						"5A03>5A03 DISCOVERY_UNDERWAY falsefalsefalse"), routes);
			} finally {
				coordinator.disconnect();
			}
		}
	}

	@Test
	void aRemoteNodeTellsItsRoleInItsNodeDescriptor() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK)) {
			XBeeDevice coordinator = XBeeDeviceTest.open(standIn);
			try {
				XBeeDevice end = XBeeDevice.createRemoteXBeeDevice(coordinator, "ZB_END", new XBee16BitAddress("5A02"), 
						address64("40C1A003"), XBeeDeviceType.UNKNOWN, null, false);
				// The role is given as UNKNOWN, so END_DEVICE can only come from the node
				// descriptor read from ZB_END.
				assertEquals(XBeeDeviceType.END_DEVICE, end.determineDeviceType());

				// A wrong 16-bit address: the node answers with a ZDO error status.
				XBeeDevice wrong = XBeeDevice.createRemoteXBeeDevice(coordinator, "ZB_END", new XBee16BitAddress("5A09"), 
						address64("40C1A003"), XBeeDeviceType.UNKNOWN, null, false);
				XBeeException error = assertThrows(XBeeException.class, 
						() -> new NodeDescriptorReader(wrong, 5000, true).getDeviceType());
				assertTrue(error.getMessage().contains("status: 129"), error.getMessage());

				// A node that is not in the network: the transmit status tells.
				XBeeDevice missing = XBeeDevice.createRemoteXBeeDevice(coordinator, "NONE", new XBee16BitAddress("4A0F"), 
						address64("4100000F"), XBeeDeviceType.UNKNOWN, null, false);
				// An address missing from the network fails at the transmit status, before any ZDO
				// answer.
				error = assertThrows(XBeeException.class, () -> new NodeDescriptorReader(missing, 5000, true).getDeviceType());
				assertTrue(error.getMessage().contains("Address not found"), error.getMessage());
			} finally {
				coordinator.disconnect();
			}
		}
	}

	@Test
	void createsASourceRouteToANode() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK)) {
			ZigBeeDevice coordinator = (ZigBeeDevice)XBeeDeviceTest.open(standIn);
			coordinator.createSourceRoute(address64("40C1A003"), new XBee16BitAddress("5A02"), 
					new ArrayList<>(Arrays.asList(new XBee16BitAddress("5A01"))));
			// The route reaches the ModuleStandIn asynchronously, so the test polls for up to 50
			// times 20 ms, one second, until it is recorded for ZB_END.
			for (int i = 0; i < 50 && standIn.getSourceRoute("ZB_END").isEmpty(); i++)
				Thread.sleep(20);
			assertEquals(Arrays.asList("5A01"), standIn.getSourceRoute("ZB_END"));

			coordinator.disconnect();
			// Once the coordinator is disconnected, the overload without a 16-bit destination
			// fails with error code 2.
			XBeeException error = assertThrows(XBeeException.class, () -> coordinator.createSourceRoute(
					address64("40C1A003"), new ArrayList<>(Arrays.asList(new XBee16BitAddress("5A01")))));
			assertEquals(2, error.getErrorCode());
		}
	}

	@Test
	void registersJoiningDevicesAndParsesTheJoinAndIndicationFrames() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK)) {
			XBeeDevice coordinator = XBeeDeviceTest.open(standIn);
			try {
				byte[] key = new byte[16];
				Arrays.fill(key, (byte)0x5A);
				XBeePacket answer = coordinator.sendXBeePacket(new ZigBeeRegisterJoiningDevicePacket(XBeeAPIPacket.NO_FRAME_ID, 
						address64("41000010"), new XBee16BitAddress("FFFE"), 0, key));
				// The first registration's key is sixteen 0x5A bytes, and the module answers
				// SUCCESS.
				assertEquals(ZigBeeRegisterStatus.SUCCESS, ((ZigBeeRegisterJoiningDeviceStatusPacket)answer).getRegisterStatus());
				answer = coordinator.sendXBeePacket(new ZigBeeRegisterJoiningDevicePacket(XBeeAPIPacket.NO_FRAME_ID, 
						address64("41000011"), new XBee16BitAddress("FFFE"), 0, new byte[16]));
				// This request differs from the first in its key and address, and the module
				// answers INVALID_KEY.
				assertEquals(ZigBeeRegisterStatus.INVALID_KEY, ((ZigBeeRegisterJoiningDeviceStatusPacket)answer).getRegisterStatus());

				List<XBeePacket> received = new CopyOnWriteArrayList<>();
				// The listener is added after the registrations, so their status frames are not in
				// the list.
				coordinator.addPacketReceiveListener(received::add);
				standIn.sendJoinNotification("ZB_END", 0x01);
				standIn.sendNodeIdentification("ZB_AT", 1);
				standIn.sendRouteRecord("ZB_END");
				standIn.sendDeviceAuthenticated("ZB_END");
				// The four frames arrive asynchronously, so the test waits up to one second for
				// all of them.
				for (int i = 0; i < 50 && received.size() < 4; i++)
					Thread.sleep(20);

				// The indexes rely on the frames arriving in the order the ModuleStandIn sent
				// them.
				ZigBeeJoinNotificationStatusPacket join = (ZigBeeJoinNotificationStatusPacket)received.get(0);
				assertEquals("5A01 5A02 0013A20040C1A003 " + ZigBeeJoinNotificationStatus.STANDARD_UNSECURED_JOIN, 
						join.get16bitParentAddress() + " " + join.get16bitNewAddress() + " " + join.get64bitAddress() 
						+ " " + join.getJoinStatus());
				ZigBeeNodeIdentifierIndicatorPacket identification = (ZigBeeNodeIdentifierIndicatorPacket)received.get(1);
				// The node identification gives ZB_AT's 16-bit and 64-bit addresses, parent 0000,
				// device type 1 and source event 1.
				assertEquals("ZB_AT 5A03 0013A20040C1A004 0000 1 1", identification.getNI() + " " 
						+ identification.getRemote16bitAddress() + " " + identification.getDes64bitAddress() + " " 
						+ identification.getParent16bitAddress() + " " + identification.getDeviceType() + " " 
						+ identification.getSrcEvent());
				ZigBeeRouteRecordIndicatorPacket record = (ZigBeeRouteRecordIndicatorPacket)received.get(2);
				assertEquals(address64("40C1A003"), record.get64bitSourceAddress());
				assertEquals(Arrays.asList(new XBee16BitAddress("5A01")), record.getAddresses());
				assertEquals(new XBee16BitAddress("5A02"), ((ZigBeeDeviceAuthenticatedIndictorPacket)received.get(3)).get16bitAddress());
				// No frame beyond the four sent is delivered.
				assertFalse(received.size() > 4);
			} finally {
				coordinator.disconnect();
			}
		}
	}
}
