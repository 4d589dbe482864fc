package com.pelviza.xbee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelviza.stubs.xbeemodule.ModuleStandIn;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeDeviceType;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * Reading parameters of the local and a remote module, on the module stand-in plugged in 
 * through an XBee interface.
 */
public class XBeeDeviceTest {

	/** The network of nodes of each protocol and role that the jobs' tests run on. */
	static final Path NETWORK = Paths.get("../stubs/xbee-module/networks/several-nodes.properties");

	/** The module stand-in's streams as an XBee interface. */
	public static class StandInInterface implements XBeeInterface {
		private final ModuleStandIn standIn;
		private boolean connected = false;

		public StandInInterface(ModuleStandIn standIn) {
			this.standIn = standIn;
		}

		@Override
		public void connect() {
			connected = true;
		}

		@Override
		public void disconnect() {
			connected = false;
		}

		@Override
		public boolean isConnected() {
			return connected;
		}

		@Override
		public InputStream getInputStream() {
			return standIn.getInputStream();
		}

		@Override
		public OutputStream getOutputStream() {
			return standIn.getOutputStream();
		}
	}

	/**
	 * Opens the stand-in's local module as a device of its protocol through in-process streams.
	 */
	public static XBeeDevice open(ModuleStandIn standIn) throws XBeeException {
		// The device comes back as the class for the module's protocol; ZigBeeNetworkTest casts it
		// to ZigBeeDevice.
		XBeeDevice device = XBee.determineXBeeDeviceType(new XBeeDevice(new StandInInterface(standIn)));
		device.connect();
		return device;
	}

	@Test
	void aParameterTheModuleDoesNotKnowReadsAsNoneLocallyAndFailsRemotely() throws Exception {
		// This runs on XBeeTest's two-node network, not this class's NETWORK.
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeTest.NETWORK)) {
			XBeeDevice local = open(standIn);
			try {
				assertEquals("434F4F5244", local.readParameter("NI"));
				// An unknown parameter reads as null on the local module, but a remote module
				// raises an XBeeException with error code 9.
				assertNull(local.readParameter("ZZ"));

				XBeeDevice remote = XBeeDevice.createRemoteXBeeDevice(local, "ROUTER1", new XBee16BitAddress("1A2B"), 
						new XBee64BitAddress("0013A20040B0C002"), XBeeDeviceType.ROUTER, null, false);
				assertEquals("1A2B", remote.readParameter("MY"));
				XBeeException error = assertThrows(XBeeException.class, () -> remote.readParameter("ZZ"));
				assertEquals(9, error.getErrorCode());
			} finally {
				local.disconnect();
			}
		}
	}
}
