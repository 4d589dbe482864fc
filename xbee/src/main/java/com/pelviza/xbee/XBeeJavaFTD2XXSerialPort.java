package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.XBeeException;
import com.ftdi.BitModes;
import com.ftdi.FTD2XXException;
import com.ftdi.FTDevice;
import com.ftdi.FlowControl;
import com.ftdi.Parity;
import com.ftdi.StopBits;
import com.ftdi.WordLength;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * FTDI D2XX device accessed through FTDevice, where the port name is the device serial number.
 * Reads go straight to the device; ReadTask only polls in order to wake waiters and listeners.
 */
public class XBeeJavaFTD2XXSerialPort extends AbstractXBeeSerialPort {

	/**
	 * Shared by all instances, this lock serializes device enumeration and opening.
	 */
	public static final ReentrantLock PORT_LOCK = new ReentrantLock();
	
	/**
	 * Callers ignore the result of lockInstance, so after 10000 ms without the lock the work
	 * proceeds unlocked.
	 */
	private static final int LOCK_TIMEOUT = 10000;	//in ms
	
	private FTDevice ftDevice;

	private InputStream inputStream;
	private OutputStream outputStream;
	
	private boolean breakEnabled = false;
	private boolean dtrEnabled = false;
	private boolean rtsEnabled = false;
	
	private boolean readTaskRunning = false;
	private ReadTask readTask;
	
	/**
	 * Guards inputStream between getInputStream and ReadTask.
	 */
	private final Object myLock = new Object();
	
	/**
	 * Creates a new {@code XBeeJavaFTD2XXSerialPort} with the given port name and serial port
	 * parameters.
	 * 
	 * @param port The serial port name.
	 * @param parameters The serial port parameters (baudrate, data bits, stop bits, parity, 
	 *                   and flow control).
	 */
	public XBeeJavaFTD2XXSerialPort(String port, XBeeSerialPortParameters parameters) {
		// The read timeout defaults to 10 and is passed to the device on connect.
		super(port, parameters, 10);
	}

	/**
	 * Creates a new {@code XBeeJavaFTD2XXSerialPort} with the given port name, serial port 
	 * parameters and read timeout for data reception.
	 * 
	 * @param port The serial port name.
	 * @param parameters The serial port parameters (baudrate, data bits, stop bits, parity, 
	 *                   and flow control).
	 * @param timeout Read data timeout.
	 */
	public XBeeJavaFTD2XXSerialPort(String port, XBeeSerialPortParameters parameters, int timeout) {
		super(port, parameters, timeout);
	}

	/**
	 * Creates a new {@code XBeeJavaFTD2XXSerialPort} with the given port name and baudrate.
	 * Default data bits, stop bits, parity and flow control will be used.
	 * 
	 * @param port The serial port name.
	 * @param baudRate The port baudrate.
	 */
	public XBeeJavaFTD2XXSerialPort(String port, int baudRate) {
		super(port, baudRate, 10);
	}

	/**
	 * Creates a new {@code XBeeJavaFTD2XXSerialPort} with the given port name, baudrate and
	 * read timeout for data reception. Default data bits, stop bits, parity and flow
	 * control will be used.
	 * 
	 * @param port The serial port name.
	 * @param baudRate The port baudrate.
	 * @param timeout Read data timeout.
	 */
	public XBeeJavaFTD2XXSerialPort(String port, int baudRate, int timeout) {
		super(port, baudRate, timeout);
	}
	
	/**
	 * Returns an array of strings with the names of the available COM ports in the system.
	 * 
	 * @return Array with the containing the serial numbers of the available COM ports.
	 */	
	public static String[] listSerialPorts() {
		
		// Stays null when enumeration fails, and an empty array is then returned.
		List<FTDevice> devList = null;
		try {
			lockInstance();
			devList = FTDevice.getDevices(true);
		} catch (FTD2XXException e1) {
			e1.printStackTrace();
		} 
		finally {
			unlockInstance();
		}
		
		ArrayList<String> ports = new ArrayList<String>();
		if (devList != null) {
			for (FTDevice dev : devList){
				// Devices without a serial number are skipped, since connect opens by serial
				// number.
				if (!dev.getDevSerialNumber().isEmpty()){
					ports.add(dev.getDevSerialNumber());
				}
			}
		}
		
		return ports.toArray(new String[ports.size()]);
	}
	
	/**
	 * Returns an array of PortInfo entities with the information of the available COM 
	 * ports in the system.
	 * 
	 * @return a list of PortInfo entities, one for each available COM port in the system.
	 */
	public static ArrayList<XBee.PortInfo> listSerialPortsInfo() {
		
		List<FTDevice> devList = null;
		try {
			lockInstance();
			devList = FTDevice.getDevices(true);
		} catch (FTD2XXException e1) {
			e1.printStackTrace();
		} 
		finally {
			unlockInstance();
		}
		
		ArrayList<XBee.PortInfo> ports = new ArrayList<XBee.PortInfo>();
		if (devList != null) {
			for (FTDevice dev : devList){
				if (!dev.getDevSerialNumber().isEmpty()){
					ports.add(new XBee.PortInfo(dev.getDevSerialNumber(), dev.getDevDescription()));
				}
			}
		}
		
		return ports;
	}
	
	/**
	 * Returns whether the lock was taken; an interrupt is printed and yields false.
	 */
	private static boolean lockInstance() {
		try {
			return PORT_LOCK.tryLock(LOCK_TIMEOUT, TimeUnit.MILLISECONDS);
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    }
		
	    return false;
	}

	private static void unlockInstance() {
	    // Unlocks only when held, so a failed or timed-out tryLock does not cause
	    // IllegalMonitorStateException.
	    if(PORT_LOCK.isHeldByCurrentThread())
	        PORT_LOCK.unlock();
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#connect()
	 */
	@Override
	public void connect() throws XBeeException {
	
		try {

			// Open the connection
			lockInstance();
			// The first connect opens by serial number, and later connects reopen the same
			// FTDevice.
			if (this.ftDevice == null)
				this.ftDevice = FTDevice.openDeviceBySerialNumber(this.port);
			else this.ftDevice.open();

		} catch (FTD2XXException e) {
			// On open failure the port is disconnected before the error is wrapped, and the lock
			// is still released in finally.
			disconnect();
			throw new XBeeException(99, e.getMessage());
		}
		finally{
			unlockInstance();		
		}
		
		try {
			if (this.parameters == null) {
				this.parameters = new XBeeSerialPortParameters(this.baudRate, 
						8,
						1, 0, 0);
			}
			
			// Translated to FTDI constants for the device only; this.parameters keeps the caller's
			// values.
			XBeeSerialPortParameters tempParams = adjustSerialParameters(this.parameters);
			this.ftDevice.setBaudRate(tempParams.baudrate);
			this.ftDevice.setDataCharacteristics(WordLength.get(tempParams.dataBits), 
					StopBits.get(tempParams.stopBits), 
					Parity.get(tempParams.parity));
			
			this.ftDevice.setFlowControl(FlowControl.get(tempParams.flowControl));
				
			// by default the RTS and DTR are set to true.
			setRTS(true);
			setDTR(true);
			
			setBreak(false);
			
			// The read timeout is this.timeout and the write timeout is 5000 ms.
			this.ftDevice.setTimeouts(this.timeout, 5000);
			
			this.inputStream = ftDevice.getInputStream();
			this.outputStream = ftDevice.getOutputStream();
			
			this.readTask =  new ReadTask(this);
			this.readTaskRunning = true;
			
			// Set once the streams are in place and before the read task starts, since its loop tests it.
			this.connected = true;
			this.readTask.start();
			
		} catch (FTD2XXException e) {
			throw new XBeeException(99, e.getMessage());
		} 
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#connect(int)
	 */
	@Override
	public void connect(int retries) throws XBeeException {
		connect();
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#disconnect()
	 */
	@Override
	public void disconnect() {

		//Stop reading thread
		if (this.ftDevice != null) {
			// Clears the flag, then, unless called from ReadTask itself, waits for ReadTask to end
			// (at most one 50 ms sleep) before closing the device.
			this.readTaskRunning = false;
			if(this.readTask != null && Thread.currentThread() != this.readTask) {
				try {
					readTask.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			try {
				this.ftDevice.close();
				
			} catch (FTD2XXException e) {
				e.printStackTrace();
			}
		}
		
		this.connected = false;
		
		// Wakes threads waiting on this port so they see connected as false.
		synchronized (this) {
			this.notifyAll();
		}
		
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#getInputStream()
	 */
	@Override
	public InputStream getInputStream() {
		InputStream iStream = null;
		// Read under the same lock that ReadTask holds while checking available().
		synchronized(this.myLock) {
			iStream = this.inputStream;
		}
		return iStream;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#getOutputStream()
	 */
	@Override
	public OutputStream getOutputStream() {
		return this.outputStream;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#setDTR(boolean)
	 */
	@Override
	public void setDTR(boolean state) {
		try {
			// Needs the ftDevice created by connect. FTD2XX errors are ignored and leave
			// dtrEnabled unchanged.
			this.ftDevice.setDtr(state);
			this.dtrEnabled= state;
		} catch (FTD2XXException e) {
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#setRTS(boolean)
	 */
	@Override
	public void setRTS(boolean state) {
		try {
			this.ftDevice.setRts(state);
			this.rtsEnabled = state;
		} catch (FTD2XXException e) {
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#isCTS()
	 */
	@Override
	public boolean isCTS() {
		try {
			return this.ftDevice.isCTS();
		} catch (FTD2XXException e) {
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#isDSR()
	 */
	@Override
	public boolean isDSR() {
		try {
			return this.ftDevice.isDSR();
		} catch (FTD2XXException e) {
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#isCD()
	 */
	@Override
	public boolean isCD() {
		try {
			return this.ftDevice.isDCD();
		} catch (FTD2XXException e) {
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#isDTR()
	 */
	@Override
	public boolean isDTR() {
		return this.dtrEnabled;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#isRTS()
	 */
	@Override
	public boolean isRTS() {
		return this.rtsEnabled;
	}

	/**
	 * Indicates if the break condition is enabled.
	 * 
	 * @return {@code true} if the break condition is enabled.
	 * 
	 * @see com.pelviza.xbee.XBeeSerialPort#isBreak()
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
	 * <p>When the break condition is not required, it is suggested to use this method with 
	 * {@code enable = false} since using {@link #sendBreak(int) sendBreak(time)} will only send
	 * the break condition for a time which is not known if supported by the current hardware.</p>
	 * 
	 * @param enabled {@code true} to activate the break condition, {@code false} otherwise.
	 * 
	 * @see com.pelviza.xbee.XBeeSerialPort#setBreak(boolean)
	 */
	@Override
	public void setBreak(final boolean enabled) {
		try {
			// The device holds the break itself; the stored state changes only on success.
			this.ftDevice.setBreak(enabled);
			this.breakEnabled = enabled;
		} catch (FTD2XXException e) {
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#sendBreak(int)
	 */
	@Override
	public void sendBreak(int duration) {
		// Blocks the caller for duration ms. An interrupt cuts the sleep short, but the break is
		// still cleared.
		setBreak(true);
		try {
			Thread.sleep(duration);
		} catch (InterruptedException e) {}
		setBreak(false);

	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#setReadTimeout(int)
	 */
	@Override
	public void setReadTimeout(int timeout) {
		if (this.ftDevice == null)
			return;
		try {
			// The stored timeout changes only if the device accepts it.
			this.ftDevice.setTimeouts(timeout, 5000);
			this.timeout = timeout;
		} catch (FTD2XXException e) {
			e.printStackTrace();
		}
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
		try {
			this.ftDevice.purgeBuffer(true, true);
		} catch (FTD2XXException e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.XBeeSerialPort#setPortParameters(com.pelviza.xbee.XBeeSerialPortParameters)
	 */
	@Override
	public void setPortParameters(XBeeSerialPortParameters parameters)
			throws XBeeException {
		// Stored before applying, so a later connect uses them even if applying fails here.
		this.parameters = parameters;
		this.baudRate = parameters.baudrate;
		if (this.ftDevice == null)
			return;
		XBeeSerialPortParameters adjParams = adjustSerialParameters(this.parameters);
		try {
			this.ftDevice.setBaudRate(adjParams.baudrate);
			this.ftDevice.setDataCharacteristics(WordLength.get(adjParams.dataBits), 
					StopBits.get(adjParams.stopBits), 
					Parity.get(adjParams.parity));
			this.ftDevice.setFlowControl(FlowControl.get(adjParams.flowControl));
		} catch (FTD2XXException e) {
			throw new XBeeException(8);
		}
	}
	
	/**
	 * Reads data from the input buffer if it is available. The size of the given
	 * buffer will determine the maximum bytes to read. This is a non-blocking 
	 * implementation so if no data is available it returns 0.
	 * 
	 * @param buffer Byte array where data read will be stored.
	 * @return The number of bytes read.
	 * 
	 * @throws IOException If the port is not open.
	 * 
	 * @see #readDataBlocking(byte[])
	 * @see #readData(byte[], int)
	 */
	@Override
	public int readData(byte[] buffer) throws IOException {
		return this.ftDevice.read(buffer);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.AbstractXBeeSerialPort#readData(byte[], int)
	 */
	@Override
	public int readData(byte[] buffer, int numBytes) throws IOException  {
		return this.ftDevice.read(buffer, 0, numBytes); 
	}

	/**
	 * Enables BitBang mode. In this mode each pin can be individually set to 
	 * input or output
	 * 
	 * @param mask Bit number specifies output pins.
	 * 
	 * @see #disableBitBangMode()
	 */
	public void enableBitBangMode(byte mask)  {
		try {
			this.ftDevice.setBitMode(mask, BitModes.BITMODE_ASYNC_BITBANG);
		} catch (FTD2XXException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Disables BitBang mode.
	 * 
	 * @see #enableBitBangMode(byte)
	 */
	public void disableBitBangMode(){
		try {
			this.ftDevice.setBitMode((byte)0x00, BitModes.BITMODE_RESET);
		} catch (FTD2XXException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adjusts serial port parameters to possible values.
	 * 
	 * @param serialParameters {@code XBeeSerialPortParameters} to adjust.
	 * @return Fixed {@code XBeeSerialPortParameters}.
	 */
	private XBeeSerialPortParameters adjustSerialParameters(XBeeSerialPortParameters serialParameters) {


		int baudRate = serialParameters.baudrate;
		int parity = serialParameters.parity;
		int dataBits = serialParameters.dataBits;
		int stopBits = serialParameters.stopBits;
		int flowControl = serialParameters.flowControl;

		// Values other than 7 or 8 pass through unchanged; for example, 5 stays 5 for
		// WordLength.get.
		if (dataBits == 7){
			dataBits = WordLength.BITS_7.constant();
		} else if (dataBits == 8){
			dataBits = WordLength.BITS_8.constant();
		}

		// 1 and 3 (1.5) stop bits map to one stop bit, the rest to two.
		if (stopBits == 1 || stopBits == 3){
			stopBits = StopBits.STOP_BITS_1.constant();
		} else {
			stopBits = StopBits.STOP_BITS_2.constant();
		}

		// 12: XON/XOFF in and out, 3: RTS/CTS in and out.
		if (flowControl == 12){
			flowControl = FlowControl.FLOW_XON_XOFF.constant();
		} else if (flowControl == 3){
			flowControl = FlowControl.FLOW_RTS_CTS.constant();
		} else {
			flowControl = FlowControl.FLOW_NONE.constant();
		}

		return new XBeeSerialPortParameters(baudRate, dataBits, stopBits, parity, flowControl);

	}
	
	/**
	 * Returns the COM port associated with the device.
	 * 
	 * @return The device COM port.
	 */
	public String getCOMPort() {
		try {
			return ftDevice.getComPort();
		} catch (FTD2XXException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Polls the input stream and notifies waiting readers and data listeners
	 * when data is available.
	 */
	private class ReadTask extends Thread {

		/**
		 * Every 50 ms, under myLock, it wakes waiters on the port and notifies listeners while
		 * bytes are available. Listeners are therefore notified again on each pass until the data
		 * is read.
		 */
		XBeeJavaFTD2XXSerialPort serialPort;

		public ReadTask(XBeeJavaFTD2XXSerialPort serialPort) {
			this.serialPort = serialPort;
		}
		
		@Override
		public void run() {
			try {
				while (readTaskRunning && (ftDevice != null) && connected) {
					synchronized (myLock) {
						if (inputStream != null && inputStream.available() > 0) {
							// Notify that data has arrived in the input stream.
							synchronized (this.serialPort) {
								this.serialPort.notifyAll();
							}
							// Notify the data listeners.
							notifyDataListeners();
						};
					}
					Thread.sleep(50);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Only while still meant to run: it closes the device, clears connected and wakes
				// waiters so readers stop waiting.
				if (readTaskRunning) {
					try {
						ftDevice.close();
					} catch (FTD2XXException e1) {
					}
					connected = false;
					synchronized (this.serialPort) {
						this.serialPort.notifyAll();
					}
				}
			}
		}
	}
}
