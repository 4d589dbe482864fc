package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.utils.CircularByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

/**
 * Serial port backed by JSSC. The event listener pushes received bytes into an input circular
 * buffer. Callers write into an output circular buffer, and a WriteTask thread drains it to the
 * port. DTR, RTS and break states are kept locally because they are only ever set here.
 */
public class XBeeJSSCSerialPort extends AbstractXBeeSerialPort implements SerialPortEventListener {
	
	private SerialPort serialPort;
	
	private CircularByteBuffer inputByteBuffer;
	
	private CircularByteBuffer outputByteBuffer;
	
	/**
	 * Written by the break thread and spun on by setBreak(false); it is volatile so the waiting
	 * thread sees the change.
	 */
	private volatile boolean breakRunning = false;
	
	private Thread breakThread;
	
	private WriteTask writeTask;
	
	/**
	 * WriteTask keeps looping while this is true; disconnect clears it to let the task end.
	 */
	private boolean writeTaskRunning = false;
	
	private boolean breakEnabled = false;
	
	private boolean dtrEnabled = false;
	
	private boolean rtsEnabled = false;
	
	/**
	 * Creates a new {@code XBeeJSSCSerialPort} with the given port name and serial port
	 * parameters.
	 * 
	 * @param port The serial port name.
	 * @param parameters The serial port parameters (baudrate, data bits, stop bits, parity, 
	 *                   and flow control).
	 */
	public XBeeJSSCSerialPort(String port, XBeeSerialPortParameters parameters) {
		// The read timeout defaults to 10 milliseconds, since readData adds it to
		// System.currentTimeMillis().
		super(port, parameters, 10);
	}

	/**
	 * Creates a new {@code XBeeJSSCSerialPort} with the given port name, serial port 
	 * parameters and read timeout for data reception.
	 * 
	 * @param port The serial port name.
	 * @param parameters The serial port parameters (baudrate, data bits, stop bits, parity, 
	 *                   and flow control).
	 * @param timeout Read data timeout.
	 */
	public XBeeJSSCSerialPort(String port, XBeeSerialPortParameters parameters, int timeout) {
		super(port, parameters, timeout);
	}

	/**
	 * Creates a new {@code XBeeJSSCSerialPort} with the given port name and baudrate.
	 * Default data bits, stop bits, parity and flow control will be used.
	 * 
	 * @param port The serial port name.
	 * @param baudRate The port baudrate.
	 */
	public XBeeJSSCSerialPort(String port, int baudRate) {
		super(port, baudRate, 10);
	}
	
	/**
	 * Creates a new {@code XBeeJSSCSerialPort} with the given port name, baudrate and
	 * read timeout for data reception. Default data bits, stop bits, parity and flow
	 * control will be used.
	 * 
	 * @param port The serial port name.
	 * @param baudRate The port baudrate.
	 * @param timeout Read data timeout.
	 */
	public XBeeJSSCSerialPort(String port, int baudRate, int timeout) {
		super(port, baudRate, timeout);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#connect()
	 */
	@Override
	public void connect() throws XBeeException {
		// An unknown port name fails here with a message naming the port, before any JSSC object
		// is created.
		if (!Arrays.asList(SerialPortList.getPortNames()).contains(this.port))
			throw new XBeeException(0, "No such port: " + this.port);
		
		try {
			this.serialPort = new SerialPort(this.port);
			
			// openPort reports the open state, and connected mirrors it.
			this.connected = this.serialPort.openPort();
			if (!this.connected) 
				throw new XBeeException(2);
			
			// Initialize the circular byte buffers.
			this.inputByteBuffer = new CircularByteBuffer();
			this.outputByteBuffer = new CircularByteBuffer();
			
			// Initialize the thread that writes the data to the serial port.
			this.writeTask = new WriteTask(this.serialPort, outputByteBuffer.getInputStream());
			this.writeTaskRunning = true;
			this.writeTask.start();
			
			// A port built from a baud rate alone has no parameters; it gets 8 data bits, 1 stop
			// bit, and 0 for parity and flow control.
			if (this.parameters == null) {
				this.parameters = new XBeeSerialPortParameters(this.baudRate, 
						8,
						1, 0, 0);
				
			}
			this.serialPort.setParams(this.baudRate, 
					this.parameters.dataBits, 
					this.parameters.stopBits, 
					this.parameters.parity);
			
			this.serialPort.setFlowControlMode(this.parameters.flowControl);
			
			// by default the RTS and DTR are set to true.
			setRTS(true);
			setDTR(true);
			
			// On a fresh connection no break thread is running, so this returns at once and leaves
			// breakThread null.
			setBreak(false);
			
			// The listener is added last, so serialEvent never sees the input buffer before it
			// exists.
			this.serialPort.addEventListener(this);
		} catch (SerialPortException e) {
			throw new XBeeException(99, e.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#connect(int)
	 */
	@Override
	public void connect(int retries) throws XBeeException {
		// The retry count is ignored; only one attempt is made.
		connect();
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#disconnect()
	 */
	@Override
	public void disconnect() {
		try {
			if (this.writeTask != null) {
				// The task is not joined; it stops after its current write or 50 ms sleep.
				this.writeTaskRunning = false;
				this.writeTask = null;
			}
			if (this.inputByteBuffer != null) {
				// An IOException on any close skips the remaining closes, but the port below is
				// still closed.
				this.inputByteBuffer.getOutputStream().close();
				this.inputByteBuffer.getInputStream().close();
			}
			if (this.outputByteBuffer != null) {
				this.outputByteBuffer.getOutputStream().close();
				this.outputByteBuffer.getInputStream().close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		if (this.serialPort != null) {
			try {
				if (this.serialPort.isOpened()) {
					// The listener is removed before closing, so no event reads from a port being
					// closed.
					serialPort.removeEventListener();
					serialPort.closePort();
				}
				this.serialPort = null;
				this.connected = false;
			} catch (SerialPortException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#getInputStream()
	 */
	@Override
	public InputStream getInputStream() {
		// Null before the first connect, because the buffers are created there.
		if (this.inputByteBuffer != null)
			return this.inputByteBuffer.getInputStream();
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#getOutputStream()
	 */
	@Override
	public OutputStream getOutputStream() {
		if (this.outputByteBuffer != null)
			return this.outputByteBuffer.getOutputStream();
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#setDTR(boolean)
	 */
	@Override
	public void setDTR(boolean state) {
		if (this.serialPort != null) {
			try {
				// The stored state changes only when the line call succeeds; JSSC errors are
				// ignored.
				serialPort.setDTR(state);
				this.dtrEnabled = state;
			} catch (SerialPortException e) {
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#setRTS(boolean)
	 */
	@Override
	public void setRTS(boolean state) {
		if (this.serialPort != null) {
			try {
				serialPort.setRTS(state);
				this.rtsEnabled = state;
			} catch (SerialPortException e) {
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#isCTS()
	 */
	@Override
	public boolean isCTS() {
		// Returns false when not connected or when reading the line fails.
		if (this.serialPort != null)
			try {
				return serialPort.isCTS();
			} catch (SerialPortException e) {
			}
		return false;	
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#isDSR()
	 */
	@Override
	public boolean isDSR() {
		if (this.serialPort != null)
			try {
				return serialPort.isDSR();
			} catch (SerialPortException e) {
			}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#isCD()
	 */
	@Override
	public boolean isCD() {
		// This property is always false for JSSC implementation.
		return false;
	}

	/**
	 * Indicates if the DTR line is enabled.
	 * 
	 * <p>JSSC implementation is not able to get the state of the line for
	 * this reason the state is stored for local functionality.</p>
	 * 
	 * @return {@code true} if the line is enabled.
	 */
	@Override
	public boolean isDTR() {
		return this.dtrEnabled;
	}

	/**
	 * Indicates if the RTS line is enabled.
	 * 
	 * <p>JSSC implementation is not able to get the state of the line for
	 * this reason the state is stored for local functionality.</p>
	 * 
	 * @return {@code true} if the line is enabled.
	 */	
	@Override
	public boolean isRTS() {
		return this.rtsEnabled;
	}
	
	/**
	 * Indicates if the break condition is enabled.
	 * 
	 * <p>JSSC implementation is not able to get the state of the break conditon
	 * for this reason the state is stored for local functionality.</p>
	 * 
	 * @return {@code true} if the break condition is enabled.
	 */	
	@Override
	public boolean isBreak() {
		return this.breakEnabled;
	}
	
	/**
	 * Activate the break condition indefinitely. If the given parameter {@code enabled} is 
	 * {@code false} and a previous call to this method enabling the break condition has been made
	 * previously, this method will disable it.
	 * 
	 * <p>The JSSC version does not support setting the break condition for a definite amount of
	 * time, for this reason it is repeatedly sent in a new thread to maintain the defined state.</p>
	 * 
	 * <p>When the break condition is not required, it is suggested to use this method with 
	 * {@code enable = false} since using {@link #sendBreak(int) sendBreak(time)} will only send
	 * the break condition for a time which is not known if supported by the current hardware.</p>
	 * 
	 * @param enabled {@code true} to activate the break condition, {@code false} otherwise.
	 */	
	@Override
	public void setBreak(final boolean enabled) {
		// A thread holds the break by sending 50 ms breaks back to back while breakEnabled is set
		// and the port exists. Enabling again while the thread exists starts no second one.
		// Disabling clears the flag, then spins until the thread leaves its loop, which can take
		// up to one 50 ms break.
		this.breakEnabled = enabled;
		if (this.breakEnabled) {
			if (this.breakThread == null) {
				this.breakThread = new Thread() {
					@Override
					public void run() {
						breakRunning = true;
						while (breakEnabled && serialPort != null) {
							try {
								serialPort.sendBreak(50);
							} catch (SerialPortException e) {
							}
						}
						breakRunning = false;							
					};
				};
				this.breakThread.start();
			}
		} else {
			// Wait until break running finishes.
			while (breakRunning);
			this.breakThread = null;
		}
	}
	
	/**
	 * Activate the break condition indefinitely. If the given parameter {@code enabled} is 
	 * {@code false} and a previous call to this method enabling the break condition has been made
	 * previously, this method will disable it.
	 * 
	 * <p>This is the Long version of the method setBreak, the only difference between both relies
	 * on the fact that the break is sent for longer periods of time.</p>
	 * 
	 * <p>The JSSC version does not support setting the break condition for a definite amount of
	 * time, for this reason it is repeatedly sent in a new thread to maintain the defined state.</p>
	 * 
	 * <p>When the break condition is not required, it is suggested to use this method with 
	 * {@code enable = false} since using {@link #sendBreak(int) sendBreak(time)} will only send
	 * the break condition for a time which is not known if supported by the current hardware.</p>
	 * 
	 * @param enabled {@code true} to activate the break condition, {@code false} otherwise.
	 */	
	@Override
	public void setBreakLong(boolean enabled) {
		// Same as setBreak, except that each break lasts 25000 ms. Disabling does not wait for the
		// thread: it clears breakRunning and sends a 1 ms break. The loop ends once the current
		// sendBreak returns and sees breakEnabled false.
		this.breakEnabled = enabled;
		if (this.breakEnabled) {
			if (this.breakThread == null) {
				this.breakThread = new Thread() {
					@Override
					public void run() {
						breakRunning = true;
						while (breakEnabled && serialPort != null) {
							try {
								serialPort.sendBreak(25000);
							} catch (SerialPortException e) {
							}
						}
						breakRunning = false;							
					};
				};
				this.breakThread.start();
			}
		} else {
			if (breakRunning) {
				try {
					breakRunning = false;
					serialPort.sendBreak(1);
				} catch (SerialPortException e) {
				}
			}
			// Cleared so that a later enable starts a new thread, even if the old one is still
			// inside its last sendBreak.
			this.breakThread = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#sendBreak(int)
	 */
	@Override
	public void sendBreak(int duration) {
		if (this.serialPort != null) {
			try {
				serialPort.sendBreak(duration);
			} catch (SerialPortException e) {
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#setReadTimeout(int)
	 */
	@Override
	public void setReadTimeout(int timeout) {
			// Only stored; readData and readDataBlocking use it for later reads, and the JSSC port
			// is not touched.
			this.timeout = timeout;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#getReadTimeout()
	 */
	@Override
	public int getReadTimeout() {
		return this.timeout;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#purge()
	 */
	@Override
	public void purge() {
		// Base class state is cleared first, then both JSSC directions, aborting pending
		// operations.
		super.purge();
		if (this.serialPort != null) {
			try {
				serialPort.purgePort(SerialPort.PURGE_RXCLEAR | 
						SerialPort.PURGE_RXABORT | 
						SerialPort.PURGE_TXCLEAR | 
						SerialPort.PURGE_TXABORT);
			} catch (SerialPortException e) {
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#setPortParameters(com.pelviza.xbee.XBeeSerialPortParameters)
	 */
	@Override
	public void setPortParameters(XBeeSerialPortParameters parameters) throws XBeeException {
		this.parameters = parameters;
		// Kept in step so that a later connect, which uses this.baudRate, applies the same rate.
		this.baudRate = parameters.baudrate;
		if (this.serialPort != null) {
			try {
				serialPort.setParams(parameters.baudrate, 
						parameters.dataBits, 
						parameters.stopBits, 
						parameters.parity);
				
				serialPort.setFlowControlMode(parameters.flowControl);
			} catch (SerialPortException e) {
				throw new XBeeException(9, e.getMessage());
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.AbstractXBeeSerialPort#readDataBlocking(byte[])
	 */
	@Override
	public int readDataBlocking(byte[] buffer) throws IOException {
		// Polls readData(buffer) until it returns bytes or the deadline passes, and returns 0 on
		// timeout. With a timeout of 10 it gives up 10 ms after the call.
		long finalTime = System.currentTimeMillis() + this.timeout;
		int readBytes;
		do {
			if (System.currentTimeMillis() >= finalTime) {
				return 0;
			}
			readBytes = readData(buffer);
		} while (readBytes <= 0);
		return readBytes;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.AbstractXBeeSerialPort#readData(byte[], int)
	 */
	@Override
	public int readData(byte[] buffer, int numBytes) throws IOException {
		// Reads one byte at a time from the input buffer until length bytes arrive or the timeout
		// elapses. It returns the count read, which can be 0 but is never -1.
		long finalTime = System.currentTimeMillis() + this.timeout;
		
		// Caps the count at the array size: a 64-byte buffer with numBytes 100 reads at most 64.
		int length = Math.min(buffer.length, numBytes);
		int total = 0;
		
		while (System.currentTimeMillis() < finalTime && total < length ) {
			if (getInputStream().available() > 0) {
				int read = getInputStream().read();
				if (read == -1)
					continue;
				// Keeps the low 8 bits, so a read value of 200 is stored as -56.
				buffer[total] = new Integer(read).byteValue();
				total++;
			}
		}
		return total;
	}

	/*
	 * (non-Javadoc)
	 * @see jssc.SerialPortEventListener#serialEvent(jssc.SerialPortEvent)
	 */
	@Override
	public void serialEvent(SerialPortEvent event) {
		// Other event types and notifications with no bytes are ignored.
		if(event.isRXCHAR() && event.getEventValue() > 0) {
			try {
				byte buffer[] = this.serialPort.readBytes();
				// Events arriving before connect has created the buffer are dropped.
				if (buffer == null  || this.inputByteBuffer == null)
					return;
				this.inputByteBuffer.getOutputStream().write(buffer);
				this.inputByteBuffer.getOutputStream().flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Notify the read task that data has arrived in the input circular 
			// buffer, just in case it might have been waiting for it.
			synchronized (this) {
				this.notify();
			}
			// Notify the data listeners.
			notifyDataListeners();
		}
	}
	
	/**
	 * Returns an array of strings with the names of the available COM ports in the system.
	 * 
	 * @return Array with the containing the detected available COM ports.
	 */	
	public static String[] listSerialPorts() {
		return SerialPortList.getPortNames();
	}
	
	/**
	 * Returns an array of PortInfo entities with the information of the available COM 
	 * ports in the system.
	 * 
	 * @return a list of PortInfo entities, one for each available COM port in the system.
	 */
	public static ArrayList<XBee.PortInfo> listSerialPortsInfo() {
		ArrayList<XBee.PortInfo> ports = new ArrayList<XBee.PortInfo>();
		for (String p : SerialPortList.getPortNames()) {
			ports.add(new XBee.PortInfo(p));
		}
		return ports;
	}
	
	/**
	 * Writes the data put in the output circular byte buffer to the serial port.
	 */
	class WriteTask extends Thread {
		private final SerialPort port;
		private final InputStream input;

		public WriteTask(final SerialPort port, final InputStream input) {
			this.port = port;
			this.input = input;
		}

		@Override
		public void run() {
			try {
				while (writeTaskRunning) {
					int bytesToRead = this.input.available();
					if(bytesToRead > 0){
						// Each pass sends whatever was available in one writeBytes call.
						final byte buffer[] = new byte[bytesToRead];
						this.input.read(buffer);
						this.port.writeBytes(buffer);
					} else {
						Thread.sleep(50);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
