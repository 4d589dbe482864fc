/*
 * Stand-in for the Serialio serial port library (not served): the input stream of a port.
 */
package Serialio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the data received by a {@link SerialPortLocal}. Reads wait up to the 
 * receive timeout for the first byte.
 */
public class SerInputStream extends InputStream {

	private final SerialPortLocal port;
	private int rcvTimeout = 0;

	public SerInputStream(SerialPortLocal port) throws IOException {
		this.port = port;
	}

	public void setRcvTimeout(int timeout) {
		this.rcvTimeout = timeout;
	}

	@Override
	public int available() throws IOException {
		return port.rxReadyCount();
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
		int read = port.getData(buffer, offset, length, rcvTimeout);
		return read > 0 ? read : -1;
	}
}
