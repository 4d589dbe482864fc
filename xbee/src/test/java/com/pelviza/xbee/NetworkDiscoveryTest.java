/*
 * Checks how a local device finds the rest of its network, using a ModuleStandIn built from
 * XBeeDeviceTest.NETWORK. It covers node discovery returning typed remote devices, the
 * discover-myself option with a listener, neighbour finding on DigiMesh and SX modules, network
 * scans returning beacons, and access point discovery on a Wi-Fi module. Each test opens its
 * device through XBeeDeviceTest.open and disconnects it in a finally block, which runs before
 * try-with-resources closes the ModuleStandIn. Most results are flattened into sorted strings, so
 * the assertions do not depend on the order in which nodes answer.
 */
package com.pelviza.xbee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.stubs.xbeemodule.ModuleStandIn;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.models.NetworkBeacon;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeDeviceType;
import com.pelviza.xbee.utils.HexUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * Finding the other nodes on the module stand-in's network: node discovery (ND), neighbour 
 * finding (FN), network scans (AS) and Wi-Fi access point discovery.
 */
class NetworkDiscoveryTest {

	/** Lists devices as "NI type 16-bit address" lines, sorted. */
	private static List<String> describe(List<XBeeDevice> devices) {
		// Each line joins the node identifier, concrete class name, device type and 16-bit
		// address, so one string checks both that the right subclass was built and that its fields
		// were filled.
		List<String> lines = new ArrayList<>();
		for (XBeeDevice d : devices)
			lines.add(d.getNodeIdentifier() + " " + d.getClass().getSimpleName() + " " + d.getDeviceType() 
					+ " " + d.get16bitAddress());
		// Sorting makes the comparison independent of the order the devices were listed in.
		Collections.sort(lines);
		return lines;
	}

	@Test
	void discoversTheOtherNodesOfTheNetworkAndReadsTheirInformation() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK)) {
			XBeeDevice coordinator = XBeeDeviceTest.open(standIn);
			try {
				// The result holds only the three other ZigBee nodes, not the coordinator itself,
				// unlike the discover-myself test below.
				ArrayList<XBeeDevice> devices = coordinator.nodeDiscover(1500);

				assertEquals(Arrays.asList("ZB_AT ZigBeeDevice ROUTER 5A03", "ZB_END ZigBeeDevice END_DEVICE 5A02", 
						"ZB_ROUTER ZigBeeDevice ROUTER 5A01"), describe(devices));
				// Every discovered device must also report firmware version 4060, so the test
				// checks that each node's information was read as well as listed.
				for (XBeeDevice d : devices)
					assertEquals("4060", d.getFirmwareVersion());
			} finally {
				coordinator.disconnect();
			}
		}
	}

	@Test
	void theDiscoverMyselfOptionFindsTheLocalNodeTooAndIsUndoneAndTheListenerHearsEachNode() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK)) {
			XBeeDevice coordinator = XBeeDeviceTest.open(standIn);
			try {
				List<XBeeDevice> found = new CopyOnWriteArrayList<>();
				List<String> events = new CopyOnWriteArrayList<>();
				// With OPTION_DISCOVER_MYSELF the coordinator itself (ZB_COORD at 16-bit address
				// 0000) joins the results, as the assertion below shows.
				NodeDiscovery discovery = new NodeDiscovery(coordinator, NodeDiscovery.OPTION_DISCOVER_MYSELF, false, 1500);
				// The test waits on hasFinished afterwards, so the listener's lists are
				// CopyOnWriteArrayList and can take writes from whichever thread reports the
				// events.
				discovery.discoverDevices(new NodeDiscovery.INodeDiscoveryListener() {
					@Override
					public void deviceDiscovered(XBeeDevice device, XBeeDevice discoveredDevice) {
						found.add(discoveredDevice);
					}

					@Override
					public void discoveryError(XBeeDevice device, String error) {
						events.add("error " + error);
					}

					@Override
					public void discoveryFinished(XBeeDevice device) {
						events.add("finished");
					}
				});
				// Polls at most 100 times 50 ms, about 5 s, well past the 1500 ms discovery time,
				// so the assertions fail rather than hang if the discovery never finishes.
				for (int i = 0; i < 100 && !discovery.hasFinished(); i++)
					Thread.sleep(50);

				// Exactly one finished event is expected, and no error event.
				assertEquals(Arrays.asList("finished"), events);
				assertEquals(Arrays.asList("ZB_AT ZigBeeDevice ROUTER 5A03", "ZB_COORD ZigBeeDevice COORDINATOR 0000", 
						"ZB_END ZigBeeDevice END_DEVICE 5A02", "ZB_ROUTER ZigBeeDevice ROUTER 5A01"), describe(found));
				// The option is undone afterwards: ZB_COORD's NO parameter on the module reads 0.
				assertEquals("0", standIn.getParameter("ZB_COORD", "NO"));
				// Starting this finished NodeDiscovery a second time throws an XBeeException with
				// code 8.
				XBeeException error = assertThrows(XBeeException.class, () -> discovery.discoverDevices(null));
				assertEquals(8, error.getErrorCode());
			} finally {
				coordinator.disconnect();
			}
		}
	}

	@Test
	void findsTheNeighborsOfDigiMeshAndSXNodesWithTheirSignalStrength() throws Exception {
		List<String> neighbors = new ArrayList<>();
		// The second ModuleStandIn argument picks the node the local device is opened on, here
		// DM_A, and SX_A further down.
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK, "DM_A")) {
			XBeeDevice mesh = XBeeDeviceTest.open(standIn);
			try {
				// DigiMesh goes through a NeighborFinder, while SX calls its own
				// findNeighbors(1000, false); both return XBeeDevice objects that are cast to read
				// getSignalStrength.
				for (XBeeDevice d : new NeighborFinder(mesh, false, 1000).findNeighbors())
					neighbors.add(d.getNodeIdentifier() + " " + d.getClass().getSimpleName() + " " + d.getDeviceType() 
							+ " " + ((DigiMeshDevice)d).getSignalStrength());
			} finally {
				mesh.disconnect();
			}
		}
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK, "SX_A")) {
			SXDevice sx = (SXDevice)XBeeDeviceTest.open(standIn);
			try {
				for (XBeeDevice d : sx.findNeighbors(1000, false))
					neighbors.add(d.getNodeIdentifier() + " " + d.getClass().getSimpleName() + " " + d.getDeviceType() 
							+ " " + ((SXDevice)d).getSignalStrength());
			} finally {
				sx.disconnect();
			}
		}
		// Results from both networks go into one list, which is sorted and checked against a
		// single expected list.
		Collections.sort(neighbors);
		assertEquals(Arrays.asList("DM_B DigiMeshDevice ROUTER 44", "DM_C DigiMeshDevice END_DEVICE 71", 
				"SX_B SXDevice ROUTER 57"), neighbors);
	}

	@Test
	void aNeighborFindInTransparentModeLeavesCommandModeAfterwards() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK, "SX_A")) {
			// AP 00 puts SX_A in transparent mode. DH and DL together give 0013A200 followed by
			// 40E3C002, which is SX_B's 64-bit address, so raw data goes to SX_B.
			standIn.setParameter("SX_A", "AP", "00");
			standIn.setParameter("SX_A", "DL", "40E3C002");
			standIn.setParameter("SX_A", "DH", "0013A200");
			// As new SXDevice(port, baud) opens it: an SX device on a module in transparent mode.
			SXDevice sx = new SXDevice(new XBeeDevice(new XBeeDeviceTest.StandInInterface(standIn)));
			sx.connect();
			try {
				NeighborFinder finder = new NeighborFinder(sx, false, 3000);
				// The listener form of findNeighbors throws code 9 on this module, while the
				// blocking form below succeeds and finds SX_B at signal strength 57.
				XBeeException error = assertThrows(XBeeException.class, () -> finder.findNeighbors(
						new NeighborFinder.INeighborFinderListener() {
							@Override
							public void neighborFound(XBeeDevice localDevice, XBeeDevice neighborDevice) {
							}

							@Override
							public void processFinished(XBeeDevice localDevice) {
							}

							@Override
							public void processError(XBeeDevice localDevice, String message) {
							}
						}));
				assertEquals(9, error.getErrorCode());

				List<XBeeDevice> neighbors = finder.findNeighbors();
				assertEquals("SX_B 57", neighbors.get(0).getNodeIdentifier() + " " + ((SXDevice)neighbors.get(0)).getSignalStrength());
				// The module is back in transparent mode: the data goes out to SX_B (after the 
				// frame that probed for API mode when the device was opened).
				int before = standIn.getReceivedData("SX_B").size();
				sx.sendRawDataAsync("after FN".getBytes());
				// Polls up to 50 times 20 ms for a new entry, then reads index before, the first
				// payload added after this send.
				for (int i = 0; i < 50 && standIn.getReceivedData("SX_B").size() == before; i++)
					Thread.sleep(20);
				assertEquals("after FN", new String(standIn.getReceivedData("SX_B").get(before)));
			} finally {
				sx.disconnect();
			}
		}
	}

	@Test
	void scansTheNetworksInRangeAndAveragesTheBeaconsOfOnePan() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK)) {
			XBeeDevice coordinator = XBeeDeviceTest.open(standIn);
			try {
				// The start time lets the test check that the scan returns well inside its 15000
				// ms timeout.
				long start = System.currentTimeMillis();
				List<String> networks = new ArrayList<>();
				// Each beacon becomes extended PAN, channel, PAN, join permission, stack profile,
				// LQI and RSSI; the two expected lines mean one entry for each network found.
				for (NetworkBeacon b : coordinator.scanNetworks(true, 15000))
					networks.add(HexUtils.byteArrayToHexString(b.getExtendedPan()) + " " + b.getChannel() + " " 
							+ HexUtils.byteArrayToHexString(b.getPan()) + " " + b.allowsJoining() + " " + b.getStackProfile() 
							+ " " + b.getLqi() + " " + b.getRssi());
				Collections.sort(networks);

				assertEquals(Arrays.asList("0000000000BEEF01 20 7A7A true 2 200 69", 
						"0000000000C0FFEE 15 4C2A true 0 242 41"), networks);
				// The scan ends with the module's end of the list, not at the timeout.
				assertTrue(System.currentTimeMillis() - start < 10000);

				// A remote device created on the coordinator, with no 16-bit address, cannot scan:
				// scanNetworks(false) throws with code 9.
				XBeeDevice router = XBeeDevice.createRemoteXBeeDevice(coordinator, "ZB_ROUTER", null, 
						new XBee64BitAddress("0013A20040C1A002"), XBeeDeviceType.ROUTER, null, false);
				XBeeException error = assertThrows(XBeeException.class, () -> router.scanNetworks(false));
				assertEquals(9, error.getErrorCode());
			} finally {
				coordinator.disconnect();
			}
		}
	}

	@Test
	void discoversTheAccessPointsOnlyOnceTheModuleLeavesItsOwn() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK, "WIFI_A")) {
			WiFiDevice wifi = (WiFiDevice)XBeeDeviceTest.open(standIn);
			try {
				// With false the call throws code 99; with true, below, it returns the access
				// points.
				XBeeException error = assertThrows(XBeeException.class, () -> wifi.discoverSSIDs(false, 3000));
				assertEquals(99, error.getErrorCode());

				List<String> accessPoints = new ArrayList<>();
				for (XBeeSSID ssid : wifi.discoverSSIDs(true, 5000))
					accessPoints.add(ssid.getSSID() + " " + ssid.getChannel() + " " + ssid.getSecurity() + " " 
							+ ssid.getSignalStrength());
				// Unlike the other tests this list is not sorted, so the order in which the access
				// points come back is part of what is checked.
				assertEquals(Arrays.asList("HomeNet 6 WPA2 40", "Office 11 WPA 55", "Cafe 1 OPEN 70"), accessPoints);
			} finally {
				wifi.disconnect();
			}
		}
	}
}
