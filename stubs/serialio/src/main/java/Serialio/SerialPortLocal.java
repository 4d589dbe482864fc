/*
 * Stand-in for the Serialio serial port library (not served): a local serial port. The serial
 * port work is done by jssc.
 */
package Serialio;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;

/**
 * A local serial port, opened with the settings of a {@link SerialConfig}.
 */
public class SerialPortLocal {

	private SerialConfig config;
	private SerialPort port;
	private int timeoutRx = 0;

	public SerialPortLocal() {
	}

	/**
	 * Lists the serial ports of the system.
	 * 
	 * @return The port names.
	 * 
	 * @throws IOException if the ports cannot be listed.
	 */
	public static String[] getPortList() throws IOException {
		return SerialPortList.getPortNames();
	}

	/**
	 * Lists the serial ports of the system with the name of their kernel driver.
	 * 
	 * @return The ports and their drivers.
	 * 
	 * @throws IOException if the ports cannot be listed.
	 */
	public static PortDriverInfo[] getDriverInfoList() throws IOException {
		String[] ports = getPortList();
		PortDriverInfo[] infos = new PortDriverInfo[ports.length];
		for (int i = 0; i < ports.length; i++) {
			String driver = null;
			Path link = new File("/sys/class/tty/" + new File(ports[i]).getName() + "/device/driver").toPath();
			if (Files.isSymbolicLink(link))
				driver = Files.readSymbolicLink(link).getFileName().toString();
			infos[i] = new PortDriverInfo(ports[i], driver);
		}
		return infos;
	}

	public void setConfig(SerialConfig config) throws IOException {
		this.config = config;
	}

	public void open() throws IOException {
		if (config == null)
			throw new IOException("No port configured.");
		port = new SerialPort(config.getPortName());
		try {
			port.openPort();
		} catch (SerialPortException e) {
			port = null;
			if (SerialPortException.TYPE_PORT_BUSY.equals(e.getExceptionType()))
				throw new IOException("Port in use: " + config.getPortName());
			throw new IOException(e.getMessage());
		}
	}

	public boolean isOpen() {
		return port != null && port.isOpened();
	}

	public void configure() throws IOException {
		configure(config);
	}

	public void configure(SerialConfig config) throws IOException {
		this.config = config;
		if (!isOpen())
			return;
		int stopBits = config.getStopBits() == 0 ? SerialPort.STOPBITS_1 : SerialPort.STOPBITS_2;
		int flow = config.getHandshake() == SerialConfig.HS_CTSRTS ? 
				SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT :
				config.getHandshake() == SerialConfig.HS_XONXOFF ? 
						SerialPort.FLOWCONTROL_XONXOFF_IN | SerialPort.FLOWCONTROL_XONXOFF_OUT : 
						SerialPort.FLOWCONTROL_NONE;
		try {
			// RTS and DTR are left to setRTS and setDTR. jssc answers false on a line without
			// modem control lines (a pseudo-terminal) after it has applied the settings.
			port.setParams(config.getBitRate(), config.getDataBits() + 5, stopBits, config.getParity(), false, false);
			port.setFlowControlMode(flow);
		} catch (SerialPortException e) {
			throw new IOException("Configure failed: " + e.getMessage());
		}
	}

	public void resetPortDriver(SerialConfig config) throws IOException {
		close();
		setConfig(config);
		open();
	}

	public void close() throws IOException {
		if (port == null)
			return;
		try {
			if (port.isOpened())
				port.closePort();
		} catch (SerialPortException e) {
			throw new IOException(e.getMessage());
		} finally {
			port = null;
		}
	}

	/**
	 * Returns the number of the open port in the port list.
	 * 
	 * @return The port number, -1 if the port is not open.
	 * 
	 * @throws IOException if the ports cannot be listed.
	 */
	public int getPortNum() throws IOException {
		if (!isOpen())
			return -1;
		String[] ports = getPortList();
		for (int i = 0; i < ports.length; i++)
			if (ports[i].equals(config.getPortName()))
				return i;
		return ports.length;
	}

	public void setTimeoutRx(int timeout) throws IOException {
		this.timeoutRx = timeout;
	}

	public int getTimeoutRx() throws IOException {
		return timeoutRx;
	}

	public void setDTR(boolean state) throws IOException {
		try {
			openPort().setDTR(state);
		} catch (SerialPortException e) {
			throw new IOException(e.getMessage());
		}
	}

	public void setRTS(boolean state) throws IOException {
		try {
			openPort().setRTS(state);
		} catch (SerialPortException e) {
			throw new IOException(e.getMessage());
		}
	}

	public void sendBreak(int duration) throws IOException {
		try {
			openPort().sendBreak(duration);
		} catch (SerialPortException e) {
			throw new IOException(e.getMessage());
		}
	}

	public boolean sigCTS() throws IOException {
		try {
			return openPort().isCTS();
		} catch (SerialPortException e) {
			throw new IOException(e.getMessage());
		}
	}

	public boolean sigDSR() throws IOException {
		try {
			return openPort().isDSR();
		} catch (SerialPortException e) {
			throw new IOException(e.getMessage());
		}
	}

	public boolean sigCD() throws IOException {
		try {
			return openPort().isRLSD();
		} catch (SerialPortException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Discards the received data not read yet.
	 * 
	 * @throws IOException if the port is not open.
	 */
	public void rxFlush() throws IOException {
		try {
			openPort().purgePort(SerialPort.PURGE_RXCLEAR);
		} catch (SerialPortException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Waits until the written data has been sent. Writes go straight to the 
	 * port, so there is nothing left to wait for.
	 * 
	 * @throws IOException if the port is not open.
	 */
	public void txDrain() throws IOException {
		openPort();
	}

	/**
	 * Returns the number of received bytes not read yet.
	 * 
	 * @return The number of bytes.
	 * 
	 * @throws IOException if the port is not open.
	 */
	public int rxReadyCount() throws IOException {
		try {
			return openPort().getInputBufferBytesCount();
		} catch (SerialPortException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Reads one byte, waiting up to the receive timeout.
	 * 
	 * @return The byte, -1 if none arrived in time.
	 * 
	 * @throws IOException if the port cannot be read.
	 */
	public int getByte() throws IOException {
		byte[] b = new byte[1];
		return getData(b, 0, 1, timeoutRx) == 1 ? b[0] & 0xFF : -1;
	}

	/**
	 * Reads up to the given number of received bytes, without waiting.
	 * 
	 * @param buffer The buffer.
	 * @param offset The first position of the buffer to fill.
	 * @param length The maximum number of bytes.
	 * 
	 * @return The number of bytes read.
	 * 
	 * @throws IOException if the port cannot be read.
	 */
	public int getData(byte[] buffer, int offset, int length) throws IOException {
		return getData(buffer, offset, length, 0);
	}

	int getData(byte[] buffer, int offset, int length, int timeout) throws IOException {
		long deadline = System.currentTimeMillis() + timeout;
		try {
			int count = Math.min(length, openPort().getInputBufferBytesCount());
			while (count <= 0 && System.currentTimeMillis() < deadline) {
				Thread.sleep(1);
				count = Math.min(length, openPort().getInputBufferBytesCount());
			}
			if (count <= 0)
				return 0;
			byte[] data = port.readBytes(count);
			System.arraycopy(data, 0, buffer, offset, data.length);
			return data.length;
		} catch (SerialPortException e) {
			throw new IOException(e.getMessage());
		} catch (InterruptedException e) {
			throw new IOException("Read interrupted.");
		}
	}

	void putData(byte[] data, int offset, int length) throws IOException {
		byte[] bytes = new byte[length];
		System.arraycopy(data, offset, bytes, 0, length);
		try {
			if (!openPort().writeBytes(bytes))
				throw new IOException("Write failed.");
		} catch (SerialPortException e) {
			throw new IOException(e.getMessage());
		}
	}

	private SerialPort openPort() throws IOException {
		if (!isOpen())
			throw new IOException("Port not open.");
		return port;
	}
}
