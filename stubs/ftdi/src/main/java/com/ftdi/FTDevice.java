/*
 * Stand-in for the JavaFTD2XX library (not served): an FTDI USB serial device. The devices are
 * found in sysfs (USB vendor 0403 with a tty); the serial port work is done by jssc on that tty.
 */
package com.ftdi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import jssc.SerialPort;
import jssc.SerialPortException;

/**
 * An FTDI USB serial device, known by its serial number.
 */
public class FTDevice {

	private static final String FTDI_VENDOR_ID = "0403";
	private static final String TTY_CLASS = "/sys/class/tty";

	private final String serialNumber;
	private final String description;
	private final String comPort;

	private SerialPort port;
	private int baudRate = 9600;
	private int dataBits = 8;
	private int stopBits = SerialPort.STOPBITS_1;
	private int parity = SerialPort.PARITY_NONE;
	private int readTimeout = 0;
	private boolean breakOn = false;

	private FTDevice(String serialNumber, String description, String comPort) {
		this.serialNumber = serialNumber;
		this.description = description;
		this.comPort = comPort;
	}

	/**
	 * Lists the FTDI devices attached to the system.
	 * 
	 * @param closedOnly Whether to list only the devices not open (every 
	 *                   device is listed: the state of other processes' 
	 *                   ports is not known).
	 * 
	 * @return The devices, empty when none is attached.
	 * 
	 * @throws FTD2XXException if the devices cannot be listed.
	 */
	public static List<FTDevice> getDevices(boolean closedOnly) throws FTD2XXException {
		List<FTDevice> devices = new ArrayList<FTDevice>();
		File[] ttys = new File(TTY_CLASS).listFiles();
		if (ttys == null)
			return devices;
		try {
			for (File tty : ttys) {
				File device = new File(tty, "device");
				if (!device.exists())
					continue;
				// Walk up from the tty's device to the USB device that holds the vendor ID.
				for (File dir = device.getCanonicalFile(); dir != null; dir = dir.getParentFile()) {
					File vendor = new File(dir, "idVendor");
					if (!vendor.exists())
						continue;
					if (FTDI_VENDOR_ID.equalsIgnoreCase(read(vendor.toPath())))
						devices.add(new FTDevice(read(new File(dir, "serial").toPath()), 
								read(new File(dir, "product").toPath()), "/dev/" + tty.getName()));
					break;
				}
			}
		} catch (IOException e) {
			throw new FTD2XXException("Cannot list the FTDI devices: " + e.getMessage());
		}
		return devices;
	}

	private static String read(Path file) throws IOException {
		return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim() : "";
	}

	/**
	 * Opens the FTDI device with the given serial number.
	 * 
	 * @param serialNumber The serial number.
	 * 
	 * @return The open device.
	 * 
	 * @throws FTD2XXException if no such device is attached or it cannot be opened.
	 */
	public static FTDevice openDeviceBySerialNumber(String serialNumber) throws FTD2XXException {
		for (FTDevice device : getDevices(false)) {
			if (device.serialNumber.equals(serialNumber)) {
				device.open();
				return device;
			}
		}
		throw new FTD2XXException("Device not found: " + serialNumber);
	}

	public String getDevSerialNumber() {
		return serialNumber;
	}

	public String getDevDescription() {
		return description;
	}

	public String getComPort() throws FTD2XXException {
		return comPort;
	}

	public void open() throws FTD2XXException {
		port = new SerialPort(comPort);
		try {
			port.openPort();
			port.setParams(baudRate, dataBits, stopBits, parity);
		} catch (SerialPortException e) {
			port = null;
			throw new FTD2XXException(e.getMessage());
		}
	}

	public void close() throws FTD2XXException {
		if (port == null)
			return;
		try {
			port.closePort();
		} catch (SerialPortException e) {
			throw new FTD2XXException(e.getMessage());
		} finally {
			port = null;
		}
	}

	public void setBaudRate(int baudRate) throws FTD2XXException {
		this.baudRate = baudRate;
		applyParams();
	}

	public void setDataCharacteristics(WordLength wordLength, StopBits stopBits, Parity parity) throws FTD2XXException {
		this.dataBits = wordLength.constant();
		this.stopBits = stopBits == StopBits.STOP_BITS_2 ? SerialPort.STOPBITS_2 : SerialPort.STOPBITS_1;
		this.parity = parity != null ? parity.constant() : SerialPort.PARITY_NONE;
		applyParams();
	}

	public void setFlowControl(FlowControl flowControl) throws FTD2XXException {
		int mode = SerialPort.FLOWCONTROL_NONE;
		// FLOW_DTR_DSR falls through to no flow control in this stub, unlike the D2XX driver,
		// which supports DTR/DSR handshaking.
		if (flowControl == FlowControl.FLOW_RTS_CTS)
			mode = SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT;
		else if (flowControl == FlowControl.FLOW_XON_XOFF)
			mode = SerialPort.FLOWCONTROL_XONXOFF_IN | SerialPort.FLOWCONTROL_XONXOFF_OUT;
		try {
			openPort().setFlowControlMode(mode);
		} catch (SerialPortException e) {
			throw new FTD2XXException(e.getMessage());
		}
	}

	/**
	 * Sets the read and write timeouts. Writes go straight to the port, so 
	 * only the read timeout is used.
	 * 
	 * @param readTimeout The read timeout in milliseconds.
	 * @param writeTimeout The write timeout in milliseconds.
	 * 
	 * @throws FTD2XXException if the device is not open.
	 */
	public void setTimeouts(int readTimeout, int writeTimeout) throws FTD2XXException {
		openPort();
		this.readTimeout = readTimeout;
	}

	public void setDtr(boolean state) throws FTD2XXException {
		try {
			openPort().setDTR(state);
		} catch (SerialPortException e) {
			throw new FTD2XXException(e.getMessage());
		}
	}

	public void setRts(boolean state) throws FTD2XXException {
		try {
			openPort().setRTS(state);
		} catch (SerialPortException e) {
			throw new FTD2XXException(e.getMessage());
		}
	}

	/**
	 * Sets or clears the break condition. The tty driver sends timed breaks 
	 * only, so a break is held by sending one until it is cleared.
	 * 
	 * @param enabled {@code true} to hold the break.
	 * 
	 * @throws FTD2XXException if the device is not open.
	 */
	public void setBreak(boolean enabled) throws FTD2XXException {
		final SerialPort serialPort = openPort();
		if (enabled && !breakOn) {
			breakOn = true;
			Thread breakThread = new Thread("FTDI break " + comPort) {
				@Override
				public void run() {
					while (breakOn) {
						try {
							serialPort.sendBreak(50);
						} catch (SerialPortException e) {
							breakOn = false;
						}
					}
				}
			};
			breakThread.setDaemon(true);
			breakThread.start();
		} else if (!enabled)
			breakOn = false;
	}

	public boolean isCTS() throws FTD2XXException {
		try {
			return openPort().isCTS();
		} catch (SerialPortException e) {
			throw new FTD2XXException(e.getMessage());
		}
	}

	public boolean isDSR() throws FTD2XXException {
		try {
			return openPort().isDSR();
		} catch (SerialPortException e) {
			throw new FTD2XXException(e.getMessage());
		}
	}

	public boolean isDCD() throws FTD2XXException {
		try {
			return openPort().isRLSD();
		} catch (SerialPortException e) {
			throw new FTD2XXException(e.getMessage());
		}
	}

	public void purgeBuffer(boolean rx, boolean tx) throws FTD2XXException {
		int flags = (rx ? SerialPort.PURGE_RXCLEAR : 0) | (tx ? SerialPort.PURGE_TXCLEAR : 0);
		try {
			openPort().purgePort(flags);
		} catch (SerialPortException e) {
			throw new FTD2XXException(e.getMessage());
		}
	}

	/**
	 * Sets a bit mode of the chip. Bit modes are set with a vendor request 
	 * of the chip, which the tty driver does not pass on: only the reset 
	 * (normal serial) mode is available.
	 * 
	 * @param mask The pin mask.
	 * @param mode The bit mode.
	 * 
	 * @throws FTD2XXException for any other mode than {@link BitModes#BITMODE_RESET}.
	 */
	public void setBitMode(byte mask, BitModes mode) throws FTD2XXException {
		openPort();
		if (mode != BitModes.BITMODE_RESET)
			throw new FTD2XXException("Bit mode " + mode + " is not available through the tty driver.");
	}

	public int read(byte[] buffer) throws FTD2XXException {
		return read(buffer, 0, buffer.length);
	}

	/**
	 * Reads received data, waiting up to the read timeout for it.
	 * 
	 * @param buffer The buffer.
	 * @param offset The first position to fill.
	 * @param length The maximum number of bytes.
	 * 
	 * @return The number of bytes read, 0 if none arrived in time.
	 * 
	 * @throws FTD2XXException if the device cannot be read.
	 */
	public int read(byte[] buffer, int offset, int length) throws FTD2XXException {
		// This returns as soon as any byte is available, up to length, unlike FT_Read of the D2XX
		// driver, which waits for all the requested bytes or the timeout.
		long deadline = System.currentTimeMillis() + readTimeout;
		try {
			int count = Math.min(length, openPort().getInputBufferBytesCount());
			while (count <= 0 && System.currentTimeMillis() < deadline) {
				Thread.sleep(1);
				count = Math.min(length, port.getInputBufferBytesCount());
			}
			if (count <= 0)
				return 0;
			byte[] data = port.readBytes(count);
			System.arraycopy(data, 0, buffer, offset, data.length);
			return data.length;
		} catch (SerialPortException e) {
			throw new FTD2XXException(e.getMessage());
		} catch (InterruptedException e) {
			throw new FTD2XXException("Read interrupted.");
		}
	}

	public InputStream getInputStream() throws FTD2XXException {
		openPort();
		return new InputStream() {
			@Override
			public int available() throws IOException {
				try {
					return openPort().getInputBufferBytesCount();
				} catch (SerialPortException e) {
					throw new FTD2XXException(e.getMessage());
				}
			}

			@Override
			public int read() throws IOException {
				byte[] b = new byte[1];
				return read(b, 0, 1) == 1 ? b[0] & 0xFF : -1;
			}

			@Override
			public int read(byte[] buffer, int offset, int length) throws IOException {
				if (length == 0)
					return 0;
				int read = FTDevice.this.read(buffer, offset, length);
				return read > 0 ? read : -1;
			}
		};
	}

	public OutputStream getOutputStream() throws FTD2XXException {
		openPort();
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] {(byte)b}, 0, 1);
			}

			@Override
			public void write(byte[] data, int offset, int length) throws IOException {
				byte[] bytes = new byte[length];
				System.arraycopy(data, offset, bytes, 0, length);
				try {
					if (!openPort().writeBytes(bytes))
						throw new FTD2XXException("Write failed.");
				} catch (SerialPortException e) {
					throw new FTD2XXException(e.getMessage());
				}
			}
		};
	}

	private void applyParams() throws FTD2XXException {
		try {
			openPort().setParams(baudRate, dataBits, stopBits, parity);
		} catch (SerialPortException e) {
			throw new FTD2XXException(e.getMessage());
		}
	}

	private SerialPort openPort() throws FTD2XXException {
		if (port == null || !port.isOpened())
			throw new FTD2XXException("Device not open.");
		return port;
	}
}
