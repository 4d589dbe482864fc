/*
 * Checks AT parameters against ModuleStandIn: values set at once, queued values that take effect
 * only after applyChanges, and saveSettings writing the module's saved store. It runs the same
 * sequence on a remote ZigBee end device, then reads and writes a module in transparent mode, both
 * directly and through AT command mode.
 */
package com.pelviza.xbee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.stubs.xbeemodule.ModuleStandIn;
import com.pelviza.xbee.models.ATCommandStatus;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeDeviceType;
import com.pelviza.xbee.models.XBeeMode;

import org.junit.jupiter.api.Test;

/**
 * AT parameters of the local module and of a remote node: read, write, queue, apply, save, and
 * AT command mode on a module in transparent mode.
 */
class ParameterTest {

	@Test
	void writesQueuesAppliesAndSavesParametersLocallyAndOnARemoteNode() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK)) {
			XBeeDevice local = XBeeDeviceTest.open(standIn);
			try {
				// setParameter takes effect at once, while setQueueParameter leaves D1 at 00 until
				// applyChanges.
				assertEquals(ATCommandStatus.OK, local.setParameter("NI", "485542"));
				assertEquals("485542", local.readParameter("NI"));
				assertEquals(ATCommandStatus.OK, local.setQueueParameter("D1", "05"));
				assertEquals("00", local.readParameter("D1"));
				assertEquals(ATCommandStatus.OK, local.applyChanges());
				assertEquals("05", local.readParameter("D1"));
				assertEquals(ATCommandStatus.OK, local.saveSettings());
				// The saved copy is read from the ModuleStandIn itself, not through the device.
				assertEquals("HUB", standIn.getSavedParameter("ZB_COORD", "NI"));

				XBeeDevice end = XBeeDevice.createRemoteXBeeDevice(local, "ZB_END", new XBee16BitAddress("5A02"),
						new XBee64BitAddress("0013A20040C1A003"), XBeeDeviceType.END_DEVICE, null, false);
				assertEquals("00", end.readParameter("D2"));
				assertEquals(ATCommandStatus.OK, end.setParameter("D2", "04"));
				assertEquals("04", end.readParameter("D2"));
				assertEquals(ATCommandStatus.OK, end.setQueueParameter("D3", "03"));
				assertEquals("00", end.readParameter("D3"));
				assertEquals(ATCommandStatus.OK, end.applyChanges());
				assertEquals("03", end.readParameter("D3"));
				assertEquals(ATCommandStatus.OK, end.saveSettings());
				// readParameter gives 04 but the saved store holds 4, so each is compared in its
				// own format.
				assertEquals("4", standIn.getSavedParameter("ZB_END", "D2"));
				// A rejected value comes back as INVALID_PARAMETER, and a write to SH as ERROR;
				// neither call throws.
				assertEquals(ATCommandStatus.INVALID_PARAMETER, end.setParameter("D2", "09"));
				assertEquals(ATCommandStatus.ERROR, local.setParameter("SH", "01"));
			} finally {
				local.disconnect();
			}
		}
	}

	@Test
	void commandModeOfATransparentModuleTakesTheGuardTimeAndCommandCharacter() throws Exception {
		// The guard time and command character are set through static methods, so the finally
		// block sets them back to 1000 and 2B for the tests that follow.
		XBee.setGuardTime(500);
		XBee.setCommandModeChar("2A");
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK, "ZB_AT")) {
			XBeeDevice local = XBeeDeviceTest.open(standIn);
			try {
				// Opened on ZB_AT, the device is in AT mode yet is still a ZigBeeDevice, with its
				// identifier and 16-bit address read.
				assertEquals(XBeeMode.AT, local.getMode());
				assertTrue(local instanceof ZigBeeDevice);
				assertEquals("ZB_AT", local.getNodeIdentifier());
				assertEquals("5A03", local.get16bitAddress().toString());
				assertEquals(ATCommandStatus.OK, local.setParameter("D1", "4"));
				assertEquals("4", local.readParameter("D1"));
				// An unknown command such as ZZ reads as null rather than throwing.
				assertNull(local.readParameter("ZZ"));

				local.enterATCommandMode();
				assertTrue(local.isInATCommandMode());
				// Inside command mode, readParameter with false returns ZB_AT as plain text.
				assertEquals("ZB_AT", local.readParameter("NI", false));
				local.exitATCommandMode();
				assertFalse(local.isInATCommandMode());
			} finally {
				local.disconnect();
				XBee.setGuardTime(1000);
				XBee.setCommandModeChar("2B");
			}
		}
	}
}
