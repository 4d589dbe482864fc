package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.XBeeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class of the serial port interfaces of the library. It keeps the port 
 * name, its settings and the read timeout, and gives the stream-based parts 
 * of a serial port (reading, writing, purging) on top of the streams of each 
 * port library.
 * <p>When data arrives, subclasses call {@code notify()} on the port object 
 * and {@link #notifyDataListeners()}, so readers can wait on the port.</p>
 */
public abstract class AbstractXBeeSerialPort implements XBeeInterface {

	/**
	 * The defaults give 8 data bits, 1 stop bit, no parity and no flow control.
	 */
	private static final int DEFAULT_DATA_BITS = 8;
	private static final int DEFAULT_STOP_BITS = 1;
	private static final int DEFAULT_PARITY = 0;
	private static final int DEFAULT_FLOW_CONTROL = 0;

	protected String port;
	protected int baudRate;
	protected XBeeSerialPortParameters parameters;
	protected int timeout;
	protected boolean connected = false;

	/**
	 * Class constructor. Instantiates a new {@code AbstractXBeeSerialPort} with 
	 * the given settings.
	 * 
	 * @param port The port name.
	 * @param parameters The port settings.
	 * @param timeout The read timeout in milliseconds.
	 */
	public AbstractXBeeSerialPort(String port, XBeeSerialPortParameters parameters, int timeout) {
		this.port = port;
		this.parameters = parameters;
		// baudRate mirrors parameters.baudrate, and every setter of this class updates both. Null
		// parameters throw a NullPointerException here.
		this.baudRate = parameters.baudrate;
		this.timeout = timeout;
	}

	/**
	 * Class constructor. Instantiates a new {@code AbstractXBeeSerialPort} with 
	 * the given baud rate, 8 data bits, 1 stop bit, no parity and no flow control.
	 * 
	 * @param port The port name.
	 * @param baudRate The baud rate.
	 * @param timeout The read timeout in milliseconds.
	 */
	public AbstractXBeeSerialPort(String port, int baudRate, int timeout) {
		this(port, new XBeeSerialPortParameters(baudRate, DEFAULT_DATA_BITS, DEFAULT_STOP_BITS, 
				DEFAULT_PARITY, DEFAULT_FLOW_CONTROL), timeout);
	}

	/**
	 * Opens the port.
	 * 
	 * @param retries The number of attempts.
	 * 
	 * @throws XBeeException if the port cannot be opened.
	 */
	public abstract void connect(int retries) throws XBeeException;

	public abstract void setDTR(boolean state);

	public abstract void setRTS(boolean state);

	public abstract boolean isCTS();

	public abstract boolean isDSR();

	public abstract boolean isCD();

	public abstract boolean isDTR();

	public abstract boolean isRTS();

	public abstract boolean isBreak();

	/**
	 * Sets or clears the break condition on the line.
	 * 
	 * @param enabled {@code true} to hold the break.
	 */
	public abstract void setBreak(boolean enabled);

	/**
	 * Sends a break of the given duration.
	 * 
	 * @param duration The duration in milliseconds.
	 */
	public abstract void sendBreak(int duration);

	public abstract void setReadTimeout(int timeout);

	public abstract int getReadTimeout();

	/**
	 * Sets or clears a long break condition on the line. Ports without a 
	 * distinct long break hold a normal one.
	 * 
	 * @param enabled {@code true} to hold the break.
	 */
	public void setBreakLong(boolean enabled) {
		// Default for ports with a single kind of break. Override this where a long break differs.
		setBreak(enabled);
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Returns the port name.
	 * 
	 * @return The port name.
	 */
	public String getPort() {
		return port;
	}

	/**
	 * Returns the port settings.
	 * 
	 * @return The port settings.
	 */
	public XBeeSerialPortParameters getPortParameters() {
		return parameters;
	}

	/**
	 * Changes the port settings, applying them to the open port.
	 * 
	 * @param parameters The new settings.
	 * 
	 * @throws XBeeException if the settings cannot be applied.
	 */
	public void setPortParameters(XBeeSerialPortParameters parameters) throws XBeeException {
		// The overload runs first, so a subclass applies the settings to the open port. If it
		// throws, the fields keep the previous settings; otherwise the caller's object replaces
		// the one the overload built.
		setPortParameters(parameters.baudrate, parameters.dataBits, parameters.stopBits, 
				parameters.parity, parameters.flowControl);
		this.parameters = parameters;
		this.baudRate = parameters.baudrate;
	}

	/**
	 * Changes the port settings. Subclasses apply them to the open port; the 
	 * base class keeps them for the next connection.
	 * 
	 * @param baudRate The baud rate.
	 * @param dataBits The data bits.
	 * @param stopBits The stop bits.
	 * @param parity The parity.
	 * @param flowControl The flow control.
	 * 
	 * @throws XBeeException if the settings cannot be applied.
	 */
	public void setPortParameters(int baudRate, int dataBits, int stopBits, int parity, int flowControl) 
			throws XBeeException {
		// The base class only stores the settings. Subclasses override this to apply them as well.
		this.parameters = new XBeeSerialPortParameters(baudRate, dataBits, stopBits, parity, flowControl);
		this.baudRate = baudRate;
	}

	/**
	 * Discards the data received and not read yet.
	 */
	public void purge() {
		InputStream inputStream = getInputStream();
		// With no stream there is nothing to discard.
		if (inputStream == null)
			return;
		try {
			// This loops because skip may discard fewer bytes than requested and more data may
			// arrive meanwhile. It ends when nothing is available.
			while (inputStream.available() > 0)
				inputStream.skip(inputStream.available());
		} catch (IOException e) {
			// Errors are printed, not thrown, and the purge stops at the failure.
			e.printStackTrace();
		}
	}

	/**
	 * Flushes the data written and not sent yet.
	 */
	public void flush() {
		OutputStream outputStream = getOutputStream();
		if (outputStream == null)
			return;
		try {
			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the available data into the buffer, without waiting.
	 * 
	 * @param buffer The buffer.
	 * 
	 * @return The number of bytes read.
	 * 
	 * @throws IOException if the port cannot be read.
	 */
	public int readData(byte[] buffer) throws IOException {
		return readData(buffer, buffer.length);
	}

	/**
	 * Reads up to the given number of available bytes into the buffer, 
	 * without waiting.
	 * 
	 * @param buffer The buffer.
	 * @param numBytes The maximum number of bytes to read.
	 * 
	 * @return The number of bytes read.
	 * 
	 * @throws IOException if the port cannot be read.
	 */
	public int readData(byte[] buffer, int numBytes) throws IOException {
		InputStream inputStream = getInputStream();
		// A missing stream reads as no data rather than as an error.
		if (inputStream == null)
			return 0;
		// Capping at available() keeps read from blocking. With a 256-byte buffer, numBytes 10 and
		// 4 bytes waiting, 4 are read; a negative numBytes reads nothing.
		int length = Math.min(Math.min(buffer.length, numBytes), inputStream.available());
		if (length <= 0)
			return 0;
		int read = inputStream.read(buffer, 0, length);
		// End of stream is reported as 0 bytes.
		return read < 0 ? 0 : read;
	}

	/**
	 * Reads data into the buffer, waiting up to the read timeout for it.
	 * 
	 * @param buffer The buffer.
	 * 
	 * @return The number of bytes read, 0 if none arrived in time.
	 * 
	 * @throws IOException if the port cannot be read.
	 */
	public int readDataBlocking(byte[] buffer) throws IOException {
		long deadline = System.currentTimeMillis() + timeout;
		// A first read before waiting returns data that is already there at once, even with
		// timeout 0.
		int read = readData(buffer);
		while (read == 0 && System.currentTimeMillis() < deadline) {
			synchronized (this) {
				try {
					// Subclasses wake this wait with notify() on the port when data arrives. The
					// wait is at least 1 ms, because wait(0) would wait with no limit.
					wait(Math.max(1, deadline - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					// An interrupt ends the wait and returns what the last read got, which is 0.
					break;
				}
			}
			// A wake-up without data loops back until the deadline.
			read = readData(buffer);
		}
		return read;
	}

	/**
	 * Writes data to the port.
	 * 
	 * @param data The data.
	 * 
	 * @throws IOException if the port cannot be written.
	 */
	public void writeData(byte[] data) throws IOException {
		writeToOutputStream(data, getOutputStream());
	}

	/**
	 * Writes data to the given stream of the port.
	 * 
	 * @param data The data.
	 * @param outputStream The stream.
	 * 
	 * @throws IOException if the data cannot be written.
	 */
	public void writeToOutputStream(byte[] data, OutputStream outputStream) throws IOException {
		outputStream.write(data);
		// Each write is flushed so the data is not held in a buffer.
		outputStream.flush();
	}

	/**
	 * Writes data to the given stream of the port and notifies the raw data 
	 * send listeners of the device.
	 * 
	 * @param data The data.
	 * @param outputStream The stream.
	 * @param device The device whose send listeners are notified.
	 * @param lock Object to hold while writing, {@code null} for none.
	 * 
	 * @throws IOException if the data cannot be written.
	 */
	public void writeToOutputStream(byte[] data, OutputStream outputStream, XBeeDevice device, Object lock) 
			throws IOException {
		// Callers sharing the lock never interleave their writes. The listeners are notified
		// outside the lock.
		if (lock != null) {
			synchronized (lock) {
				writeToOutputStream(data, outputStream);
			}
		} else
			writeToOutputStream(data, outputStream);
		// This is reached only when the write did not throw, so listeners see only data that was
		// written.
		if (device != null)
			device.notifyRawDataSent(data);
	}

	/**
	 * Called by the ports when data has arrived, after they notify the port 
	 * object. No data listener registers with the ports of this library: the 
	 * reader waits on the port object itself.
	 */
	protected void notifyDataListeners() {
	}

	@Override
	public String toString() {
		// Falls back to the baud rate when no settings object is held.
		return port + " (" + (parameters != null ? parameters.toString() : String.valueOf(baudRate)) + ")";
	}
}
