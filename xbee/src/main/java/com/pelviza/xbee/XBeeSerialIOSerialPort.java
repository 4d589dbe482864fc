package com.pelviza.xbee;

import Serialio.PortDriverInfo;
import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialConfig;
import Serialio.SerialPortLocal;

import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.listeners.DataAvailableListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class XBeeSerialIOSerialPort extends AbstractXBeeSerialPort {

	private InputStream inputStream;
	private OutputStream outputStream;

	private Thread breakThread;
	private XBeeSerialIOSerialPort.ReadTask readTask;
	private Object myLock = new Object();
	private volatile boolean breakRunning = false;
	private volatile boolean breakEnabled = false;
	private boolean readTaskRunning       = false;
	private boolean rtsEnabled            = false;
	private boolean dtrEnabled            = false;

	private static final int OPEN_RETRIES = 4;

	private SerialPortLocal serialPort;
	private SerialConfig    serialConfiguration;

	/**
	 * Constructor.
	 *
	 * @param port
	 *            Host serial or virtual port name.
	 * @param serialParameters
	 *            Serial port parameters to override default ones.
	 */
	public XBeeSerialIOSerialPort(String port, XBeeSerialPortParameters serialParameters) {
		super(port, serialParameters, 10);
	}

	/**
	 * Constructor.
	 *
	 * @param port
	 *            Host serial or virtual port name.
	 * @param serialParameters
	 *            Serial port parameters to override default ones.
	 * @param timeout
	 *            Reception timeout.
	 */
	public XBeeSerialIOSerialPort(String port, XBeeSerialPortParameters serialParameters, int timeout) {
		super(port, serialParameters, timeout);
	}

	/**
	 * Constructor.
	 *
	 * @param port
	 *            Host serial or virtual port name.
	 * @param baudRate
	 *            Serial port baud rate.
	 */
	public XBeeSerialIOSerialPort(String port, int baudRate) {
		super(port, baudRate, 10);
	}

	/**
	 * Constructor.
	 *
	 * @param port
	 *            Host serial or virtual port name.
	 * @param baudRate
	 *            Serial port baud rate.
	 * @param timeout
	 *            Reception timeout.
	 */
	public XBeeSerialIOSerialPort(String port, int baudRate, int timeout) {
		super(port, baudRate, timeout);
	}

	/**
	 * Open the connection using previously set baud rate.
	 *
	 * @throws XBeeException
	 *             If there is any error opening the connection.
	 */
	@Override
	public void connect() throws XBeeException {
		connect(XBeeSerialIOSerialPort.OPEN_RETRIES);
	}

	/**
	 * Open the connection using previously set baud rate.
	 *
	 * @param openRetries
	 * 			Number of open connection retries.
	 *
	 * @throws XBeeException
	 *             If there is any error opening the connection.
	 */
	@Override
	public void connect(int openRetries) throws XBeeException {

		try {
			if (serialConfiguration == null)
				serialConfiguration = new SerialConfig(port);
		
			if (parameters == null)
				parameters = new XBeeSerialPortParameters(baudRate, 8, 1, 0, 0);
			
			XBeeSerialPortParameters tempParams = adjustSerialParameters(parameters);
			serialConfiguration.setBitRate(tempParams.baudrate);
			serialConfiguration.setDataBits(tempParams.dataBits);
			serialConfiguration.setStopBits(tempParams.stopBits);
			serialConfiguration.setParity(tempParams.parity);
			serialConfiguration.setHandshake(tempParams.flowControl);
			
			if (serialPort == null) {
				serialPort = new SerialPortLocal();
			}
			serialPort.setConfig(serialConfiguration);

			// do the open retries if necessary:
			int openTries = openRetries;
			// Makes at most openRetries attempts, and none when it is 0 or less. An attempt that
			// opens the port but fails to configure it reuses the open port on the next try,
			// because open() is skipped once isOpen() is true.
			while(!connected && openTries > 0) {
				openTries--;
                try { 
                	// Check is we must open the port:
	                if (!serialPort.isOpen())
	    				serialPort.open();
	                // Apply the configuration to the serial port:
	                serialPort.configure(); 
	                connected = true;
                } catch (IOException e) {
					// A configuration failure is not retried:
					if(e.getMessage().toLowerCase().contains("configure failed"))
						throw new XBeeException(6);
					// We have exhausted our tries:
					if (openTries == 0) {
						if(e.getMessage().toLowerCase().contains("in use"))
							throw new XBeeException(10);
						else
							throw new XBeeException(99, e.getMessage());
					}
					// Sleep 1 sec and try again.
					try {
						// If this sleep is interrupted, the driver reset is skipped and the next
						// attempt starts at once. Reset errors are ignored, so the next open
						// attempt reports the real failure.
						Thread.sleep(1000);
						try {
							// Reset the port driver.
							serialPort.resetPortDriver(serialConfiguration);
						} catch (Exception e1) {}
					} catch (InterruptedException e1) {}
				}
			}

			// Initialize line signals:
			setRTS(true);
			setDTR(true);
			// This clears the break flag and thread reference left from any earlier session. No
			// zero-length break is sent unless a long break is running.
			setBreakLong(false);

			// the local hardware connection set the timeout too.
			serialPort.setTimeoutRx(timeout);
			
			inputStream = new SerInputStream(serialPort);
			((SerInputStream)inputStream).setRcvTimeout(timeout);
			outputStream = new SerOutputStream(serialPort);
			// Set the default write timeout to 5 seconds.
			((SerOutputStream)outputStream).setWriteTimeout(5000);
			
			// Set up thread to toggle data received event on buffer notify:
			readTask = new ReadTask(this);
			readTaskRunning = true;
			readTask.start();

		} catch (IOException e) {
			throw new XBeeException(99, e.getMessage());
		}
	}

	/**
	 * Disconnects the serial connection if not closed already.
	 */
	@Override
	public void disconnect() {
		if (serialPort != null) {
			try {
				// Shutdown the receive thread:
				readTaskRunning = false;
				// Stop the break thread:
				breakEnabled = false;
				// Waits for the receive thread to end, unless called from that thread.
				if (readTask != null && Thread.currentThread() != readTask) {
					try {
						readTask.join();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				serialPort.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.connected = false;
	}

	/**
	 * Returns a string representation of this connection: Port name and configuration (baud rate, etc.).
	 *
	 * @return A string representation of this connection: Port name and configuration (baud rate, etc.).
	 *
	 * @see #port
	 * @see #baudRate
	 * @see #timeout
	 */
	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * Enable or disable break signal, sent repeatedly from a background thread while enabled.
	 *
	 * @param enabled
	 *            true to enable the break signal, false to disable it.
	 */
	@Override
	public void setBreak(boolean enabled) {
		
		breakEnabled = enabled;                  // Set break enabled flag.
		if (breakEnabled) {
			if (breakThread  == null) {
				// Only one break thread exists at a time. Enabling again while one runs just sets
				// the flag, and the running thread keeps sending 50 ms breaks.
				breakThread = new Thread() {
					public void run()
					{
						breakRunning = true;
						while (breakEnabled && serialPort != null) {
							// send break continuously while enabled.
							try {
								serialPort.sendBreak(50);
							} catch (IOException e) { }
						}
						breakRunning = false;
					}
				};
				breakThread.start();
			}
		}
		else {
			while(breakRunning){};
			breakThread = null;
		}
	}
	/**
	 * Enable or disable a long break signal, sent repeatedly from a background thread while enabled.
	 * Disabling it sends a zero-length break to end a running one.
	 * 
	 * @param enabled
	 *            true to enable the break signal, false to disable it.
	 */
	public void setBreakLong(boolean enabled) {
		
		breakEnabled = enabled;                  // Set break enabled flag.
		if (breakEnabled) {
			if (breakThread  == null) {
				breakThread = new Thread() {
					public void run()
					{
						breakRunning = true;
						while (breakEnabled && serialPort != null) {
							// send break continuously while enabled.
							try {
								// Each long break lasts 25000 (in the units sendBreak uses).
								// Disabling cannot wait for one to finish, so it cuts it short
								// instead.
								serialPort.sendBreak(25000);
							} catch (IOException e) { }
						}
						breakRunning = false;
					}
				};
				breakThread.start();
			}
		}
		else {
			if (breakRunning) {
				try {
					// The flag is cleared here rather than by the thread, so writeData accepts
					// data again at once. The zero-length break ends the long break still in
					// progress.
					breakRunning = false;
					serialPort.sendBreak(0);
				} catch (IOException e) {}
			}				
			breakThread = null;
		}
	}
	/**
	 * Returns the InputStream for reading data from the serial port.
	 *
	 * @return InputStream for reading data from the serial port.
	 */
	@Override
	public InputStream getInputStream() {
		// This blocks while the read task holds myLock during a poll, including while listeners
		// run.
		synchronized (myLock) {
			return inputStream;
		}
	}

	/**
	 * Returns the OutputStream for writing data to the serial port.
	 *
	 * @return OutputStream for writing data to the serial port.
	 */
	@Override
	public OutputStream getOutputStream() {
		return outputStream;
	}

	/**
	 * Sets the read timeout for this serial port.
	 *
	 * @param timeout
	 *            Reception timeout in milliseconds.
	 */
	@Override
	public void setReadTimeout(int timeout) {
		if (inputStream != null)
			((SerInputStream)inputStream).setRcvTimeout(timeout);
		
		if (serialPort == null)
			return;
		
		try {
			serialPort.setTimeoutRx(timeout);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void setRTS(boolean state) {
		try {
			serialPort.setRTS(state);
			this.rtsEnabled = state;
		} catch (IOException e) {
		}
	}

	@Override
	public void sendBreak(int duration) {
		if (serialPort == null)
			return;
		
		try {
			serialPort.sendBreak(duration);
		} catch (IOException e) {
		}
	}

	public static String[] listSerialPorts() {
		String[] serialPorts = new String[0];
		try {
			serialPorts = SerialPortLocal.getPortList();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return serialPorts;
	}
	/**
	 * Each port is paired with the first driver entry whose name matches, ignoring case. Ports
	 * with no match, or all ports when driver info is unavailable, get a null description. Null
	 * entries in either list are skipped.
	 */
	public static ArrayList<XBee.PortInfo> listSerialPortsInfo() {
		ArrayList<XBee.PortInfo> ports = new ArrayList<XBee.PortInfo>(0);
		try {
			String[] portsList = SerialPortLocal.getPortList();
			if (portsList == null)
				return ports;
			PortDriverInfo[] portInfoList  = null;
			try {
				portInfoList = SerialPortLocal.getDriverInfoList();
			} catch (Exception e) {			
			}
			if(portInfoList == null || portInfoList.length == 0){
				// Add all ports with null descriptions:
				for (int i = 0; i < portsList.length; i++) {
					if (portsList[i] == null)
						continue;
					ports.add(new XBee.PortInfo(portsList[i], null));
				}
				return ports;
			}
			for (int i = 0; i < portsList.length; i++) {
				if (portsList[i] == null)
					continue;
				boolean added = false;
				for (PortDriverInfo portInfo: portInfoList ) {
					if (portInfo == null)
						continue;
					if (portsList[i].equalsIgnoreCase(portInfo.getPortName())) {
						ports.add(new XBee.PortInfo(portsList[i], portInfo.getDriverDesc()));
						added = true;
						break;
					}
				}
				if (!added) {
					ports.add(new XBee.PortInfo(portsList[i], null));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ports;
	}

	// Maps the generic serial parameters to the values expected by SerialConfig.
	private XBeeSerialPortParameters adjustSerialParameters(XBeeSerialPortParameters serialParameters) {
		int dataBits  = serialParameters.dataBits;
		int stopBits  = serialParameters.stopBits;
		int baudRate  = serialParameters.baudrate;
		int parity    = serialParameters.parity;
		int fControl  = serialParameters.flowControl;
		
		if(dataBits == 5) 
			dataBits = 0;
		else if(dataBits == 6) 
			dataBits = 1;
		else if(dataBits == 7) 
			dataBits = 2;
		else if(dataBits == 8) 
			dataBits = 3;
		
		if(stopBits == 1 || stopBits == 3)
			stopBits = 0;
		else
			stopBits = 1;

		// Flow control 12 becomes 1 and 3 becomes 2; any other value, including 0, is kept.
		if (fControl == 12)
			fControl = 1;
		else if (fControl == 3)
			fControl = 2;
		
		return new XBeeSerialPortParameters(baudRate, dataBits, stopBits, parity, fControl);
	}

	@Override
	public void setDTR(boolean state) {
		try {
			serialPort.setDTR(state);
			dtrEnabled = state;
		} catch (IOException e) {
		}
	}

	/**
	 * Returns the Serial Port wrapper.
	 * 
	 * @return Serial port wrapper.
	 */
	protected SerialPortLocal getSerialPort() {
		return serialPort;
	}

	/**
	 * Reads buffered incoming data.
	 * 
	 * @param buffer Destination array where data is copied.
	 * @param numBytes Number of bytes to read. 
	 *            
	 * @return Number of bytes read into the buffer.
	 *  
	 * @throws IOException if an I/O error occurs.
	 */
	@Override
	public int readData(byte[] buffer, int numBytes) throws IOException {
		int readBytes = 0;
		readBytes = serialPort.getData(buffer, 0, numBytes);					
		return readBytes;
	}

	/**
	 * Reads bytes from the serial port until no more data is returned or the buffer is full.
	 *
	 * @param buffer Destination array where bytes are stored.
	 * 
	 * @return Number of bytes read into the buffer.
	 * @throws IOException if an I/O error occurs.
	 */
	@Override
	public int readDataBlocking(byte[] buffer) throws IOException {
		int readBytes = 0;
		// This method is blocking:
		int readByte = serialPort.getByte();
		// Stops on the first -1 from getByte, which is the end of the port timeout, or once
		// buffer.length bytes are stored.
		while(readByte != -1 && readBytes < buffer.length) {
			buffer[readBytes++] = (byte)readByte;
			if (readBytes < buffer.length)
				readByte = serialPort.getByte();
		}
		return readBytes;
	}
	
	/**
	 * Polls the input stream every 50 ms. While unread bytes remain, it wakes threads waiting on
	 * the port object and calls every listener again on each poll. Exceptions, including listener
	 * exceptions, are swallowed and the loop continues.
	 */
	class ReadTask  extends Thread {
		protected XBeeSerialIOSerialPort xbeeSerialPort = null;
		
		private ReadTask (XBeeSerialIOSerialPort xbeeSerialPort) throws IOException {
			this.xbeeSerialPort = xbeeSerialPort;
			// The read task needs an open native port; -1 means none was assigned.
			if (xbeeSerialPort.getSerialPort().getPortNum() == -1)
				throw new IOException("RcvTask: serial port not initialized");
		}
		
		public void run() {
			
			while (XBeeSerialIOSerialPort.this.readTaskRunning && 
					XBeeSerialIOSerialPort.this.serialPort != null && XBeeSerialIOSerialPort.this.serialPort.isOpen()) {
				
				try {
					synchronized (XBeeSerialIOSerialPort.this.myLock) {
						if (XBeeSerialIOSerialPort.this.inputStream != null && 
								XBeeSerialIOSerialPort.this.inputStream.available() > 0) {							
							synchronized (xbeeSerialPort) {
								xbeeSerialPort.notify();
							}
							for (DataAvailableListener listener: XBeeSerialIOSerialPort.this.dataAvailableListeners) {
								listener.dataAvailable();
							}
						}
					}
					sleep(50);
				} catch (Exception ex) {
				}
			}
		}
	}
	/**
	 * Writes data to the serial port.
	 *
	 * @param data
	 *            Data to write to the serial port.
	 *
	 * @throws IOException 
	 * 		If any problem occurs writing to the serial port.
	 */
	@Override
	public void writeData(byte[] data) throws IOException {
		// If we are sending a break, give priority to it and return.
		if (breakRunning)
			return;
		
		this.writeToOutputStream(data, this.getOutputStream());
	}
	private ArrayList<DataAvailableListener> dataAvailableListeners = new ArrayList<DataAvailableListener>();

	@Override
	public void setPortParameters(XBeeSerialPortParameters serialParameters) throws XBeeException {

		// The parameters are kept even when disconnected, and connect() applies them later. Only
		// an open connection is reconfigured now, and errors there are printed, not thrown.
		this.baudRate = serialParameters.baudrate;
		this.parameters = serialParameters;

		XBeeSerialPortParameters tempParams = adjustSerialParameters(parameters);
		
		if (serialConfiguration == null)
			serialConfiguration = new SerialConfig(port);

		serialConfiguration.setBitRate(tempParams.baudrate);
		serialConfiguration.setDataBits(tempParams.dataBits);
		serialConfiguration.setStopBits(tempParams.stopBits);
		serialConfiguration.setParity(tempParams.parity);
		serialConfiguration.setHandshake(tempParams.flowControl);

		if (connected) { 
			try {
				serialPort.configure(serialConfiguration);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the state of the CTS line.
	 *  
	 * @return true if CTS is active, false otherwise.
	 */
	@Override
	public boolean isCTS() {
		if (serialPort == null)
			return false;
		try {
			return serialPort.sigCTS();
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean isDSR() {
		if (serialPort == null)
			return false;
		try {
			return serialPort.sigDSR();
		} catch (IOException e) {
			return false;
		}
	}
	
	@Override
	public boolean isCD() {
		if (serialPort == null)
			return false;
		try {
			return serialPort.sigCD();
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Flush the input buffer.
	 */
	@Override
	public void purge() {
		try {
			serialPort.rxFlush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drain the output buffer.
	 */
	@Override
	public void flush() {
		try {
			serialPort.txDrain();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getReadTimeout() {
		int timeout = 10;

		try {
			if (serialPort != null)
				timeout = serialPort.getTimeoutRx();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return timeout;
	}

	/**
	 * Returns the last state set successfully, not the state read from the line. A failed set
	 * keeps the previous value.
	 */
	@Override
	public boolean isDTR() {
		return dtrEnabled;
	}

	@Override
	public boolean isRTS() {
		return rtsEnabled;
	}
	@Override
	public boolean isBreak() {
		return breakEnabled;
	}
	/**
	 * Adding a listener that is already registered does nothing, so each one is called once per
	 * poll.
	 */
	public void addDataAvailableListener(DataAvailableListener listener) {
		if (!dataAvailableListeners.contains(listener))
			dataAvailableListeners.add(listener);
	}

	public void removeDataAvailableListener(DataAvailableListener listener) {
		if (dataAvailableListeners.contains(listener))
			dataAvailableListeners.remove(listener);
	}
}
