package com.pelviza.xbee.android;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.pelviza.xbee.XBeeInterface;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.utils.CircularByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * XBee interface that reaches an XBee module on the USB serial (FTDI) chip of 
 * its board through the Android USB host API. The chip is found through the 
 * {@code UsbManager} of the given context; the application must hold the 
 * permission for the device.
 */
public class AndroidXBeeInterface implements XBeeInterface {

	/**
	 * USB vendor ID of FTDI; only devices with this ID are considered.
	 */
	private static final int FTDI_VENDOR_ID = 0x0403;

	// FTDI vendor requests (host to device, vendor, device).
	private static final int FTDI_REQUEST_TYPE = 0x40;
	private static final int FTDI_RESET = 0x00;
	private static final int FTDI_MODEM_CTRL = 0x01;
	private static final int FTDI_SET_FLOW_CTRL = 0x02;
	private static final int FTDI_SET_BAUD_RATE = 0x03;
	private static final int FTDI_SET_DATA = 0x04;
	/**
	 * High byte enables the DTR and RTS writes and low byte sets both lines high.
	 */
	private static final int FTDI_DTR_RTS_ON = 0x0303;
	// 8 data bits, no parity, 1 stop bit.
	private static final int FTDI_DATA_8N1 = 0x0008;
	/**
	 * Base clock that the baud rate divisor divides.
	 */
	private static final int FTDI_BASE_CLOCK = 3000000;
	// Every bulk IN packet starts with 2 modem status bytes.
	private static final int FTDI_STATUS_LENGTH = 2;
	// Fractional divisor codes for 0/8 to 7/8.
	private static final int[] FTDI_FRACTION_CODES = {0, 3, 2, 4, 1, 5, 6, 7};

	/**
	 * Timeout in milliseconds for control requests and writes.
	 */
	private static final int USB_TIMEOUT = 1000;
	/**
	 * Kept short so the read loop checks connected often; disconnect waits four of these for the
	 * reader.
	 */
	private static final int READ_TIMEOUT = 50;

	private final Context context;
	private final int baudRate;

	private UsbDeviceConnection connection;
	private UsbInterface usbInterface;
	private UsbEndpoint endpointIn;
	private UsbEndpoint endpointOut;

	private CircularByteBuffer inputBuffer;
	private OutputStream outputStream;
	private Thread readThread;
	/**
	 * Volatile because the read thread and writing threads test it while another thread clears it.
	 */
	private volatile boolean connected = false;

	/**
	 * Class constructor. Instantiates a new {@code AndroidXBeeInterface}.
	 * 
	 * @param context The Android context used to reach the USB manager.
	 * @param baudRate The baud rate of the serial line.
	 */
	public AndroidXBeeInterface(Context context, int baudRate) {
		this.context = context;
		this.baudRate = baudRate;
	}

	@Override
	public void connect() throws XBeeException {
		UsbManager manager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		if (manager == null)
			throw new XBeeException(2, "USB host is not available.");
		UsbDevice device = null;
		// If several FTDI devices are attached, the last one listed is used.
		for (UsbDevice candidate : manager.getDeviceList().values())
			if (candidate.getVendorId() == FTDI_VENDOR_ID)
				device = candidate;
		if (device == null)
			throw new XBeeException(0, "No USB serial device found.");
		if (!manager.hasPermission(device))
			throw new XBeeException(2, "No permission to use the USB device " + device.getDeviceName() + ".");

		// The serial interface has one bulk endpoint in each direction.
		for (int i = 0; i < device.getInterfaceCount() && endpointIn == null; i++) {
			UsbInterface candidate = device.getInterface(i);
			UsbEndpoint in = null;
			UsbEndpoint out = null;
			for (int j = 0; j < candidate.getEndpointCount(); j++) {
				UsbEndpoint endpoint = candidate.getEndpoint(j);
				if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
					continue;
				if (endpoint.getDirection() == UsbConstants.USB_DIR_IN)
					in = endpoint;
				else
					out = endpoint;
			}
			if (in != null && out != null) {
				usbInterface = candidate;
				endpointIn = in;
				endpointOut = out;
			}
		}
		if (usbInterface == null)
			throw new XBeeException(2, "The USB device has no serial interface.");

		connection = manager.openDevice(device);
		// Passing true to claimInterface forces the kernel driver off the interface.
		if (connection == null || !connection.claimInterface(usbInterface, true)) {
			// Releases whatever was opened before the failure.
			disconnect();
			throw new XBeeException(2, "Could not open the USB device " + device.getDeviceName() + ".");
		}
		int[] divisor = baudRateDivisor(baudRate);
		// Reset comes first so the later settings are not cleared; the chain stops at the first
		// request that returns a negative result.
		if (control(FTDI_RESET, 0, 0) < 0
				|| control(FTDI_SET_BAUD_RATE, divisor[0], divisor[1]) < 0
				|| control(FTDI_SET_DATA, FTDI_DATA_8N1, 0) < 0
				|| control(FTDI_SET_FLOW_CTRL, 0, 0) < 0
				|| control(FTDI_MODEM_CTRL, FTDI_DTR_RTS_ON, 0) < 0) {
			disconnect();
			throw new XBeeException(6, "Configure failed for the USB serial device.");
		}

		inputBuffer = new CircularByteBuffer();
		outputStream = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] {(byte)b}, 0, 1);
			}

			@Override
			public void write(byte[] data, int offset, int length) throws IOException {
				// The copy is needed because this bulkTransfer overload always sends from index 0.
				byte[] bytes = new byte[length];
				System.arraycopy(data, offset, bytes, 0, length);
				// A short write, or any write after disconnect, raises an IOException; connected
				// is tested first, so a null connection is never touched.
				if (!connected || connection.bulkTransfer(endpointOut, bytes, length, USB_TIMEOUT) != length)
					throw new IOException("Could not write to the USB device.");
			}
		};
		// Set before the thread starts, since readLoop exits as soon as this is false.
		connected = true;
		readThread = new Thread("USB serial reader") {
			@Override
			public void run() {
				readLoop();
			}
		};
		// Daemon, so the reader never keeps the process alive on its own.
		readThread.setDaemon(true);
		readThread.start();
	}

	/**
	 * Reads the bulk IN endpoint while connected, strips the modem status bytes 
	 * of each packet and buffers the data.
	 */
	private void readLoop() {
		int packetSize = endpointIn.getMaxPacketSize();
		// Room for four packets per transfer; each packet carries its own status bytes.
		byte[] buffer = new byte[packetSize * 4];
		while (connected) {
			int read = connection.bulkTransfer(endpointIn, buffer, buffer.length, READ_TIMEOUT);
			// Timeouts return a negative count, and a lone status header carries no data.
			if (read <= FTDI_STATUS_LENGTH)
				continue;
			try {
				// Each packet is handled separately: with 64-byte packets and 130 bytes read, 62 +
				// 62 data bytes are kept and the last 2-byte piece is dropped.
				for (int start = 0; start < read; start += packetSize) {
					int end = Math.min(start + packetSize, read);
					if (end - start > FTDI_STATUS_LENGTH)
						inputBuffer.getOutputStream().write(buffer, start + FTDI_STATUS_LENGTH, 
								end - start - FTDI_STATUS_LENGTH);
				}
			} catch (IOException e) {
				// Writes fail once disconnect closes the buffer, which ends the loop.
				break;
			}
			synchronized (this) {
				// Wakes threads waiting on this interface for new data.
				notifyAll();
			}
		}
	}

	/**
	 * Returns the FTDI divisor request value and index of a baud rate.
	 * 
	 * @param baudRate The baud rate.
	 * 
	 * @return The request value and index.
	 */
	static int[] baudRateDivisor(int baudRate) {
		// The divisor of the 3 MHz clock, in eighths, rounded to the nearest one.
		int eighths = (FTDI_BASE_CLOCK * 8 + baudRate / 2) / baudRate;
		int encoded;
		// A divisor of 1 (3 Mbaud) or 1.5 (2 Mbaud) takes special codes; a baud rate of 0 throws
		// ArithmeticException above.
		if (eighths <= 8)
			encoded = 0; // 3 Mbaud
		else if (eighths <= 12)
			encoded = 1; // 2 Mbaud
		else
			encoded = (eighths >> 3) | (FTDI_FRACTION_CODES[eighths & 7] << 14);
		// Example: 9600 baud gives 2500 eighths, which is 312 + 4/8, so the value is 312 | (1 <<
		// 14) = 16696 and the index is 0; bit 16 of a fraction code of 4 or more goes into the
		// index.
		return new int[] {encoded & 0xFFFF, encoded >> 16};
	}

	private int control(int request, int value, int index) {
		// Vendor OUT request with no data stage.
		return connection.controlTransfer(FTDI_REQUEST_TYPE, request, value, index, null, 0, USB_TIMEOUT);
	}

	@Override
	public void disconnect() {
		// Cleared first so the reader and writers stop before the connection goes away.
		connected = false;
		if (readThread != null) {
			try {
				// Waits at most 200 ms.
				readThread.join(READ_TIMEOUT * 4);
			} catch (InterruptedException ignore) {}
			readThread = null;
		}
		if (inputBuffer != null) {
			try {
				// Later writes by the read loop then fail, which ends it.
				inputBuffer.getOutputStream().close();
			} catch (IOException ignore) {}
		}
		if (connection != null) {
			if (usbInterface != null)
				connection.releaseInterface(usbInterface);
			connection.close();
			connection = null;
		}
		usbInterface = null;
		endpointIn = null;
		endpointOut = null;
		synchronized (this) {
			// Wakes waiting threads so they see the disconnection.
			notifyAll();
		}
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public InputStream getInputStream() {
		// Null before the first connect; after disconnect the old buffer's stream is still
		// returned.
		return inputBuffer != null ? inputBuffer.getInputStream() : null;
	}

	@Override
	public OutputStream getOutputStream() {
		// Null until connect succeeds.
		return outputStream;
	}

	@Override
	public String toString() {
		return "Android USB (" + baudRate + ")";
	}
}
