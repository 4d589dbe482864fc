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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * The ZigBee jobs on the module stand-in's network-jobs network: neighbour and route tables 
 * and node descriptors (ZDO requests), source routes, and the join, registration and 
 * indication frames.
 */
class ZigBeeNetworkTest {

	private static XBee64BitAddress address64(String low) {
		return new XBee64BitAddress("0013A200" + low);
	}

	@Test
	void readsTheNeighborTableOfTheLocalNodeOverSeveralResponses() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(NetworkDiscoveryTest.NETWORK)) {
			ZigBeeDevice coordinator = (ZigBeeDevice)NetworkDiscoveryTest.open(standIn);
			try {
				Map<String, NeighborRelationship> table = new TreeMap<>();
				// The neighbors are initialized (NI read from each) while the table is read.
				for (Map.Entry<XBeeDevice, NeighborRelationship> e : coordinator.getNeighborTable(5000).entrySet())
					table.put(e.getKey().getNodeIdentifier() + " " + e.getKey().get16bitAddress() + " " 
							+ e.getKey().getDeviceType() + " " + ((ZigBeeDevice)e.getKey()).getSignalStrength(), e.getValue());

				assertEquals(Map.of("ROUTER_A 4A01 ROUTER 220", NeighborRelationship.CHILD, "ROUTER_B 4A02 ROUTER 180", 
						NeighborRelationship.CHILD, "END 4A03 END_DEVICE 255", NeighborRelationship.SIBLING), table);
				assertEquals("0", standIn.getParameter("COORD", "AO"));
			} finally {
				coordinator.disconnect();
			}
		}
	}

	@Test
	void readsTheRouteTableOverSeveralResponses() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(NetworkDiscoveryTest.NETWORK)) {
			ZigBeeDevice coordinator = (ZigBeeDevice)NetworkDiscoveryTest.open(standIn);
			try {
				List<String> routes = new ArrayList<>();
				for (Route r : coordinator.getRouteTable(5000, true))
					routes.add(r.getDestination() + ">" + r.getNextHop() + " " + r.getStatus() + " " 
							+ r.isMemoryConstrained() + r.isManyToOne() + r.isRouteRecordRequired());

				assertEquals(Arrays.asList("4A01>4A01 ACTIVE falsefalsefalse", "4A03>4A01 ACTIVE falsefalsetrue", 
						"4A02>4A02 DISCOVERY_UNDERWAY truefalsefalse"), routes);
			} finally {
				coordinator.disconnect();
			}
		}
	}

	@Test
	void aRemoteNodeTellsItsRoleInItsNodeDescriptor() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(NetworkDiscoveryTest.NETWORK)) {
			XBeeDevice coordinator = NetworkDiscoveryTest.open(standIn);
			try {
				XBeeDevice end = XBeeDevice.createRemoteXBeeDevice(coordinator, "END", new XBee16BitAddress("4A03"), 
						address64("41000004"), XBeeDeviceType.UNKNOWN, null, false);
				assertEquals(XBeeDeviceType.END_DEVICE, end.determineDeviceType());

				// A wrong 16-bit address: the node answers with a ZDO error status.
				XBeeDevice wrong = XBeeDevice.createRemoteXBeeDevice(coordinator, "END", new XBee16BitAddress("4A09"), 
						address64("41000004"), XBeeDeviceType.UNKNOWN, null, false);
				XBeeException error = assertThrows(XBeeException.class, 
						() -> new NodeDescriptorReader(wrong, 5000, true).getDeviceType());
				assertTrue(error.getMessage().contains("status: 129"), error.getMessage());

				// A node that is not in the network: the transmit status tells.
				XBeeDevice missing = XBeeDevice.createRemoteXBeeDevice(coordinator, "NONE", new XBee16BitAddress("4A0F"), 
						address64("4100000F"), XBeeDeviceType.UNKNOWN, null, false);
				error = assertThrows(XBeeException.class, () -> new NodeDescriptorReader(missing, 5000, true).getDeviceType());
				assertTrue(error.getMessage().contains("Address not found"), error.getMessage());
			} finally {
				coordinator.disconnect();
			}
		}
	}

	@Test
	void createsASourceRouteToANode() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(NetworkDiscoveryTest.NETWORK)) {
			ZigBeeDevice coordinator = (ZigBeeDevice)NetworkDiscoveryTest.open(standIn);
			coordinator.createSourceRoute(address64("41000004"), new XBee16BitAddress("4A03"), 
					new ArrayList<>(Arrays.asList(new XBee16BitAddress("4A01"))));
			for (int i = 0; i < 50 && standIn.getSourceRoute("END").isEmpty(); i++)
				Thread.sleep(20);
			assertEquals(Arrays.asList("4A01"), standIn.getSourceRoute("END"));

			coordinator.disconnect();
			XBeeException error = assertThrows(XBeeException.class, () -> coordinator.createSourceRoute(
					address64("41000004"), new ArrayList<>(Arrays.asList(new XBee16BitAddress("4A01")))));
			assertEquals(2, error.getErrorCode());
		}
	}

	@Test
	void registersJoiningDevicesAndParsesTheJoinAndIndicationFrames() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(NetworkDiscoveryTest.NETWORK)) {
			XBeeDevice coordinator = NetworkDiscoveryTest.open(standIn);
			try {
				byte[] key = new byte[16];
				Arrays.fill(key, (byte)0x5A);
				XBeePacket answer = coordinator.sendXBeePacket(new ZigBeeRegisterJoiningDevicePacket(XBeeAPIPacket.NO_FRAME_ID, 
						address64("41000010"), new XBee16BitAddress("FFFE"), 0, key));
				assertEquals(ZigBeeRegisterStatus.SUCCESS, ((ZigBeeRegisterJoiningDeviceStatusPacket)answer).getRegisterStatus());
				answer = coordinator.sendXBeePacket(new ZigBeeRegisterJoiningDevicePacket(XBeeAPIPacket.NO_FRAME_ID, 
						address64("41000011"), new XBee16BitAddress("FFFE"), 0, new byte[16]));
				assertEquals(ZigBeeRegisterStatus.INVALID_KEY, ((ZigBeeRegisterJoiningDeviceStatusPacket)answer).getRegisterStatus());

				List<XBeePacket> received = new CopyOnWriteArrayList<>();
				coordinator.addPacketReceiveListener(received::add);
				standIn.sendJoinNotification("END", 0x01);
				standIn.sendNodeIdentification("ROUTER_B", 1);
				standIn.sendRouteRecord("END");
				standIn.sendDeviceAuthenticated("END");
				for (int i = 0; i < 50 && received.size() < 4; i++)
					Thread.sleep(20);

				ZigBeeJoinNotificationStatusPacket join = (ZigBeeJoinNotificationStatusPacket)received.get(0);
				assertEquals("4A01 4A03 0013A20041000004 " + ZigBeeJoinNotificationStatus.STANDARD_UNSECURED_JOIN, 
						join.get16bitParentAddress() + " " + join.get16bitNewAddress() + " " + join.get64bitAddress() 
						+ " " + join.getJoinStatus());
				ZigBeeNodeIdentifierIndicatorPacket identification = (ZigBeeNodeIdentifierIndicatorPacket)received.get(1);
				assertEquals("ROUTER_B 4A02 0013A20041000003 0000 1 1", identification.getNI() + " " 
						+ identification.getRemote16bitAddress() + " " + identification.getDes64bitAddress() + " " 
						+ identification.getParent16bitAddress() + " " + identification.getDeviceType() + " " 
						+ identification.getSrcEvent());
				ZigBeeRouteRecordIndicatorPacket record = (ZigBeeRouteRecordIndicatorPacket)received.get(2);
				assertEquals(address64("41000004"), record.get64bitSourceAddress());
				assertEquals(Arrays.asList(new XBee16BitAddress("4A01")), record.getAddresses());
				assertEquals(new XBee16BitAddress("4A03"), ((ZigBeeDeviceAuthenticatedIndictorPacket)received.get(3)).get16bitAddress());
				assertFalse(received.size() > 4);
			} finally {
				coordinator.disconnect();
			}
		}
	}
}
