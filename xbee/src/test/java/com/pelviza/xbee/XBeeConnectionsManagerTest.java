/*
 * Checks how the connections manager shares one module connection among named processes and
 * reports each step to its listeners. Each process ID is the name given to connectDevice or
 * disconnectDevice joined by "_" to the device's 64-bit address. A remote device's process runs on
 * its local device's connection, and that connection closes only when the last process stops. A
 * shutdown with true closes a connection that is still open. The Recorder turns every listener
 * call into one string, so the whole order of events is checked by one comparison at the end.
 */
package com.pelviza.xbee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.stubs.xbeemodule.ModuleStandIn;
import com.pelviza.xbee.listeners.IXBeeConnectionListener;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeDeviceType;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * The connections manager: processes share the connection of a device, which closes with the
 * last one, and its listeners hear each step.
 */
class XBeeConnectionsManagerTest {

	/**
	 * The local module's 64-bit address in the network file, used as the suffix of the local
	 * device's process IDs.
	 */
	private static final String LOCAL = "0013A20040C1A001";

	/** Records the events as "event process". */
	private static class Recorder implements IXBeeConnectionListener {
		/**
		 * A thread-safe list, so events appended from any thread are seen by the final assertion.
		 */
		final List<String> events = new CopyOnWriteArrayList<String>();

		@Override
		public void deviceConnected(XBeeDevice device, String processID) {
			events.add("connected " + processID);
		}

		@Override
		public void deviceDisconnected(XBeeDevice device, String processID) {
			events.add("disconnected " + processID);
		}

		@Override
		public void deviceAboutToDisconnect(XBeeDevice device, String processID) {
			events.add("closing " + processID);
		}

		@Override
		public void processStarted(String processID, XBeeDevice device) {
			events.add("started " + processID);
		}

		@Override
		public void processStopped(String processID, XBeeDevice device) {
			events.add("stopped " + processID);
		}
	}

	@Test
	void processesShareTheConnectionUntilTheLastOneStopsOrShutdown() throws Exception {
		XBeeConnectionsManager manager = XBee.getXBeeConnectionsManager();
		Recorder recorder = new Recorder();
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeDeviceTest.NETWORK)) {
			XBeeDevice local = XBee.determineXBeeDeviceType(new XBeeDevice(new XBeeDeviceTest.StandInInterface(standIn)));
			XBeeDevice router = XBeeDevice.createRemoteXBeeDevice(local, "ZB_ROUTER", new XBee16BitAddress("5A01"),
					new XBee64BitAddress("0013A20040C1A002"), XBeeDeviceType.ROUTER, null, false);
			// The recorder is added after both devices are built, so the list starts with the
			// first connectDevice.
			manager.addXBeeDevicesListener(recorder);

			manager.connectDevice(local, "scan");
			// The router has no link of its own: its process is registered on the local device's
			// connection, and no second "connected" event follows.
			manager.connectDevice(router, "read");
			assertTrue(local.isConnected());
			// The local device's running processes include the remote router's process, in the
			// order the processes started.
			assertEquals(Arrays.asList("scan_" + LOCAL, "read_0013A20040C1A002"), manager.getRunningProcesses(local));
			// A name that never started still yields a "stopped" event, and the connection stays
			// open.
			manager.disconnectDevice(local, "never");
			manager.disconnectDevice(local, "scan");
			assertTrue(local.isConnected());
			assertEquals("5A425F524F55544552", router.readParameter("NI"));
			// The last process is stopped here, so the manager closes the connection:
			// "disconnected" comes before "stopped" for the same process ID.
			manager.disconnectDevice(router, "read");
			assertFalse(local.isConnected());

			manager.connectDevice(local, "sync");
			// The shutdown closes the connection of the running "sync" process under an empty
			// process name, which gives the IDs "_" plus the address, with "closing" before
			// "disconnected". No "stopped sync" event appears.
			manager.shutdown(true);
			assertFalse(local.isConnected());
			assertEquals(Arrays.asList("connected scan_" + LOCAL, "started scan_" + LOCAL, "started read_0013A20040C1A002",
					"stopped never_" + LOCAL, "stopped scan_" + LOCAL, "disconnected read_0013A20040C1A002", "stopped read_0013A20040C1A002",
					"connected sync_" + LOCAL, "started sync_" + LOCAL, "closing _" + LOCAL, "disconnected _" + LOCAL,
					"stopped _" + LOCAL), recorder.events);
		} finally {
			// The manager comes from a static getter, so it is shut down here even when an
			// assertion fails.
			manager.shutdown(false);
		}
	}
}
