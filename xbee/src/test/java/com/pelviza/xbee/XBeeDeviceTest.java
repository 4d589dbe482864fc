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

import org.junit.jupiter.api.Test;

/**
 * Reading parameters of the local and a remote module, on the module stand-in plugged in 
 * through an XBee interface.
 */
class XBeeDeviceTest {

	/** The module stand-in's streams as an XBee interface. */
	static class StandInInterface implements XBeeInterface {
		private final ModuleStandIn standIn;
		private boolean connected = false;

		StandInInterface(ModuleStandIn standIn) {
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

	@Test
	void aParameterTheModuleDoesNotKnowReadsAsNoneLocallyAndFailsRemotely() throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(XBeeTest.NETWORK)) {
			XBeeDevice local = XBee.determineXBeeDeviceType(new XBeeDevice(new StandInInterface(standIn)));
			local.connect();
			try {
				assertEquals("434F4F5244", local.readParameter("NI"));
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
