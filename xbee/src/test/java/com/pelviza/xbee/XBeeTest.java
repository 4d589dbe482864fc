/*
 * Checks XBee.getXBeeDevice, which opens a serial port by name, probes the module and returns a
 * device typed by its protocol. The ModuleStandIn is linked at a serial port name so that the
 * default JSSC port class finds it. The tests check the detected mode, protocol, addresses, node
 * identifier and role, and that the device comes back disconnected.
 */
package com.pelviza.xbee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.stubs.xbeemodule.ModuleStandIn;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeDeviceType;
import com.pelviza.xbee.models.XBeeMode;
import com.pelviza.xbee.models.XBeeProtocol;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Opening the local module with auto-detection (XBee.getXBeeDevice) through the default serial 
 * port class (jssc) on the module stand-in, linked at a serial port name.
 */
class XBeeTest {

	/**
	 * A two-node network. Its coordinator COORD is the local module on the port.
	 */
	static final Path NETWORK = Paths.get("../stubs/xbee-module/networks/two-nodes.properties");
	/**
	 * A port name that the ModuleStandIn serves for the duration of each try block.
	 */
	private static final String PORT = "/dev/ttyUSB97";

	@Test
	void detectsTheModuleItsModeAndProtocol() throws Exception {
		try (ModuleStandIn standIn = ModuleStandIn.onPort(NETWORK, PORT)) {
			// The port must appear in the serial port listing before auto-detection can open it.
			assertTrue(Arrays.asList(XBee.listSerialPorts()).contains(PORT));

			XBeeDevice device = XBee.getXBeeDevice(PORT, new XBeeSerialPortParameters(9600, 8, 1, 0, 0));

			assertTrue(device instanceof ZigBeeDevice);
			assertEquals(XBeeProtocol.ZIGBEE, device.getXBeeProtocol());
			assertEquals(XBeeMode.API, device.getMode());
			assertEquals(new XBee64BitAddress("0013A20040B0C001"), device.get64bitAddress());
			assertEquals(new XBee16BitAddress("0000"), device.get16bitAddress());
			assertEquals("COORD", device.getNodeIdentifier());
			assertEquals(XBeeDeviceType.COORDINATOR, device.getDeviceType());
			// The detection leaves the port closed, and a caller must connect the returned device
			// before using it.
			assertFalse(device.isConnected());
		}
	}

	@Test
	void detectsEscapedApiMode() throws Exception {
		try (ModuleStandIn standIn = ModuleStandIn.onPort(NETWORK, PORT)) {
			// AP 02 selects escaped API mode, so detection must recognise escaped frames.
			standIn.setParameter("COORD", "AP", "02");

			XBeeDevice device = XBee.getXBeeDevice(PORT, new XBeeSerialPortParameters(9600, 8, 1, 0, 0));

			assertEquals(XBeeMode.API_ESCAPE, device.getMode());
			assertEquals(new XBee64BitAddress("0013A20040B0C001"), device.get64bitAddress());
		}
	}
}
