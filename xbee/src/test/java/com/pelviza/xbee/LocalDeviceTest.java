package com.pelviza.xbee;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.stubs.xbeemodule.ModuleStandIn;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeDeviceType;
import com.pelviza.xbee.models.XBeeMode;
import com.pelviza.xbee.models.XBeeProtocol;
import com.pelviza.xbee.packet.common.ATCommandPacket;
import com.pelviza.xbee.packet.common.ATCommandResponsePacket;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * A device of known type opened on its serial port (the module stand-in linked at a port name),
 * its information and role, and the serial line control of the port class (the debug output: 
 * XBeeReaderTest).
 */
class LocalDeviceTest {

	private static final String PORT = "/dev/ttyUSB97";

	@Test
	void aZigBeeDeviceOpensReadsItsInformationAndRoleAndCloses() throws Exception {
		try (ModuleStandIn standIn = ModuleStandIn.onPort(XBeeDeviceTest.NETWORK, PORT)) {
			// The getters below are expected to answer while isConnected is still false, so
			// construction alone must supply the identifiers, versions and role.
			ZigBeeDevice device = new ZigBeeDevice(PORT, 9600);
			assertFalse(device.isConnected());
			assertEquals(XBeeProtocol.ZIGBEE, device.getXBeeProtocol());
			assertEquals(new XBee64BitAddress("0013A20040C1A001"), device.get64bitAddress());
			assertEquals(new XBee16BitAddress("0000"), device.get16bitAddress());
			assertEquals("ZB_COORD", device.getNodeIdentifier());
			assertEquals("4060", device.getFirmwareVersion());
			assertEquals(0x22, device.getHardwareVersion().getValue());
			assertEquals(XBeeDeviceType.COORDINATOR, device.getDeviceType());

			device.connect();
			try {
				// The renamed identifier is expected only after readDeviceInfo, so the information
				// is read again rather than kept from construction.
				standIn.setParameter("ZB_COORD", "NI", "HUB");
				device.readDeviceInfo();
				assertEquals("HUB", device.getNodeIdentifier());
				assertEquals(XBeeDeviceType.COORDINATOR, device.determineDeviceType());

				// Re-typed while open, the device goes on using the open connection.
				XBeeDevice generic = XBeeDevice.changeDeviceProtocol(device, XBeeProtocol.GENERIC);
				// The re-typed object reads without its own connect; MY matches the 0000 short
				// address seen before connecting.
				assertEquals("0000", generic.readParameter("MY"));
				// Purging is expected to leave the link open and in API mode.
				device.purgeConnection();
				assertTrue(device.isConnected());
				assertEquals(XBeeMode.API, device.getMode());
			} finally {
				device.disconnect();
			}
			assertFalse(device.isConnected());
			// Nothing is linked at this name, so construction must fail, and the message must name
			// the port.
			XBeeException error = assertThrows(XBeeException.class, () -> new ZigBeeDevice("/dev/ttyUSB96", 9600));
			assertTrue(error.getMessage().contains("/dev/ttyUSB96"), error.getMessage());
		}
	}

	@Test
	void theSerialPortControlsItsLineAsFarAsAPseudoTerminalAllows() throws Exception {
		try (ModuleStandIn standIn = ModuleStandIn.onPort(XBeeDeviceTest.NETWORK, PORT)) {
			XBeeJSSCSerialPort port = new XBeeJSSCSerialPort(PORT, 9600, 300);
			port.connect();
			try {
				// A pseudo-terminal has no modem lines: the port keeps the states it was asked for.
				assertTrue(port.isDTR() && port.isRTS());
				port.setDTR(false);
				port.setRTS(false);
				assertFalse(port.isDTR() || port.isRTS());
				port.setBreak(true);
				assertTrue(port.isBreak());
				port.setBreak(false);
				assertFalse(port.isBreak());
				port.setPortParameters(new XBeeSerialPortParameters(115200, 8, 1, 0, 0));
				assertEquals(115200, port.getPortParameters().baudrate);

				byte[] buffer = new byte[64];
				// The reply to frame 1 has 300 ms to arrive, and purge must drop it, so the read
				// returns 0 bytes.
				port.writeData(new ATCommandPacket(1, "NI", (byte[])null).generateByteArray());
				Thread.sleep(300);
				port.purge();
				assertEquals(0, port.readDataBlocking(buffer));
				port.writeData(new ATCommandPacket(2, "NI", (byte[])null).generateByteArray());
				// The longer timeout gives frame 2's reply time to arrive, and the buffer must
				// hold exactly that reply, with status 0 and ZB_COORD.
				port.setReadTimeout(1000);
				int read = port.readDataBlocking(buffer);
				assertArrayEquals(new ATCommandResponsePacket(2, "NI", 0, "ZB_COORD".getBytes()).generateByteArray(),
						Arrays.copyOf(buffer, read));
			} finally {
				port.disconnect();
			}
		}
	}

	@Test
	void anFtdiPortKeepsTheParametersSetBeforeItIsOpened() throws Exception {
		// Nothing is linked or connected here, yet the parameters set are expected back unchanged.
		XBeeJavaFTD2XXSerialPort port = new XBeeJavaFTD2XXSerialPort("FT0001", 9600);
		port.setPortParameters(new XBeeSerialPortParameters(115200, 8, 1, 0, 0));
		assertEquals(115200, port.getPortParameters().baudrate);
	}
}
