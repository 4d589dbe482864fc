package com.pelviza.xbee.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.pelviza.stubs.xbeemodule.ModuleStandIn;
import com.pelviza.xbee.XBeeDevice;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeMode;
import com.pelviza.xbee.models.XBeeProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Opening a local module on Android ({@code XBeeDevice(Context, int)}) through the 
 * {@code AndroidXBeeInterface} under Robolectric: a USB serial device added through Robolectric's 
 * USB shadows, with the module stand-in answering on its bulk endpoints.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidXBeeInterfaceTest.StandInConnection.class)
public class AndroidXBeeInterfaceTest {

	/** FTDI's baud rate divisor (request value) for 9600 baud. */
	private static final int FTDI_9600 = 0x4138;

	private static ModuleStandIn standIn;
	/**
	 * Stays -1 until a request 0x03 arrives.
	 */
	private static int baudRateValue = -1;

	/**
	 * Robolectric's connection shadow writes every bulk transfer, IN ones included, into one 
	 * outgoing pipe and gives device data only to a {@code UsbRequest}: this one hands the bulk 
	 * transfers to the stand-in's streams, each IN packet led by the FTDI chip's two modem status 
	 * bytes, and keeps the baud rate request.
	 */
	@Implements(UsbDeviceConnection.class)
	public static class StandInConnection extends ShadowUsbDeviceConnection {

		@Override
		@Implementation
		protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, 
				int length, int timeout) {
			// Request 0x03 is taken as the baud rate request, with value in the low 16 bits and
			// index above. Value 0x4138 with index 0 stores 0x4138, the FTDI_9600 the test
			// expects.
			if (request == 0x03)
				baudRateValue = value | index << 16;
			return super.controlTransfer(requestType, request, value, index, buffer, length, timeout);
		}

		@Override
		@Implementation
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
			try {
				if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
					standIn.getOutputStream().write(buffer, 0, length);
					return length;
				}
				InputStream in = standIn.getInputStream();
				// Polls every 5 ms until data is there or the timeout ends. If none arrives, only
				// the two status bytes are returned.
				long deadline = System.currentTimeMillis() + timeout;
				while (in.available() == 0 && System.currentTimeMillis() < deadline)
					Thread.sleep(5);
				// Two bytes of each packet hold the status, so data is capped at the smaller of
				// length and max packet size, less two, and at what is available. With length 512,
				// packet size 64 and 100 bytes waiting, 62 are read and 64 returned.
				int size = Math.min(Math.min(length, endpoint.getMaxPacketSize()) - 2, in.available());
				buffer[0] = 0x01;
				buffer[1] = 0x60;
				return 2 + (size > 0 ? in.read(buffer, 2, size) : 0);
			} catch (IOException | InterruptedException e) {
				// A negative result is how UsbDeviceConnection.bulkTransfer reports failure.
				return -1;
			}
		}
	}

	@After
	public void closeStandIn() {
		if (standIn != null)
			standIn.close();
		standIn = null;
	}

	@Test
	public void opensTheModuleOnTheUsbSerialDeviceAndReadsItsParameters() throws Exception {
		// This relative path is resolved from the working directory of the test run.
		standIn = new ModuleStandIn(Paths.get("../stubs/xbee-module/networks/two-nodes.properties"));
		Context context = RuntimeEnvironment.getApplication();
		UsbManager manager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		// true grants permission for the device, so opening it is not refused.
		shadowOf(manager).addOrUpdateUsbDevice(usbSerialDevice(), true);

		XBeeDevice device = new XBeeDevice(context, 9600);

		// Shows the 9600 baud request reached the FTDI chip encoded as its divisor.
		assertEquals(FTDI_9600, baudRateValue);
		assertEquals(new XBee64BitAddress("0013A20040B0C001"), device.get64bitAddress());
		assertEquals("COORD", device.getNodeIdentifier());
		assertEquals(XBeeProtocol.ZIGBEE, device.getXBeeProtocol());
		assertEquals(XBeeMode.API, device.getMode());
		// The constructor leaves the device closed after reading its parameters.
		assertFalse(device.isConnected());
	}

	@Test
	public void failsWhenNoUsbDeviceIsAttached() {
		XBeeException error = assertThrows(XBeeException.class, 
				() -> new XBeeDevice(RuntimeEnvironment.getApplication(), 9600));
		// With no USB device attached, the constructor fails with error code 0.
		assertEquals(0, error.getErrorCode());
	}

	/**
	 * Returns a USB device as an XBee board's FTDI chip shows itself: one interface with a bulk 
	 * endpoint in each direction.
	 */
	private static UsbDevice usbSerialDevice() {
		// Class, subclass and protocol 0xFF mean vendor-specific, as FTDI chips report.
		UsbInterface serial = new UsbInterface(0, 0, "serial", 0xFF, 0xFF, 0xFF);
		serial.setEndpoints(new UsbEndpoint[] {
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0), 
				new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
		UsbConfiguration configuration = new UsbConfiguration(1, "default", 0x80, 45);
		configuration.setInterfaces(new UsbInterface[] {serial});
		return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0403, 0x6001, 0, 0, 0, "FTDI", "FT232R USB UART", 
				"6.00", new UsbConfiguration[] {configuration}, null, false, false, false, false, false)
				.build(new IUsbSerialReader.Default());
	}
}
