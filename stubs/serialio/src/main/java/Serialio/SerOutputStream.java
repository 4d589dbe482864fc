/*
 * Stand-in for the Serialio serial port library (not served): the output stream of a port.
 */
package Serialio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes data to a {@link SerialPortLocal}.
 */
public class SerOutputStream extends OutputStream {

	private final SerialPortLocal port;

	public SerOutputStream(SerialPortLocal port) throws IOException {
		this.port = port;
	}

	/**
	 * Sets the write timeout. Writes go straight to the port and do not wait 
	 * for room, so the timeout is not used.
	 * 
	 * @param timeout The timeout in milliseconds.
	 * 
	 * @throws IOException never.
	 */
	public void setWriteTimeout(int timeout) throws IOException {
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] {(byte)b}, 0, 1);
	}

	@Override
	public void write(byte[] data, int offset, int length) throws IOException {
		port.putData(data, offset, length);
	}
}
