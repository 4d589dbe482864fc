package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.InvalidModeException;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.listeners.XBeePacketReceiveListener;
import com.pelviza.xbee.listeners.XBeeRawReceiveListener;
import com.pelviza.xbee.models.ATCommand;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeDeviceType;
import com.pelviza.xbee.models.XBeeMode;
import com.pelviza.xbee.models.XBeeProtocol;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.packet.XBeePacket;
import com.pelviza.xbee.packet.common.ATCommandPacket;
import com.pelviza.xbee.packet.common.ATCommandResponsePacket;
import com.pelviza.xbee.packet.common.RemoteATCommandPacket;
import com.pelviza.xbee.packet.common.RemoteATCommandResponsePacket;
import com.pelviza.xbee.utils.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class NeighborFinder {
	
	public static final int DEFAULT_TIMEOUT = 20000;
	private static final int REMOTE_API_INITIALIZATION_TIMEOUT = 6000;
	
	private static final String FIND_NEIGHBORS_COMMAND = "FN";
	private static final String PROCESS_ID_NEIGHBORS_FINDER = "NEIGHBORS_FINDER";
	
	private static int globalFrameID = 1;
	
	private XBeeDevice xbeeDevice;
	
	private int timeout = DEFAULT_TIMEOUT;
	private int frameID;
	private volatile int activeInitializations = 0;
	
	private boolean running = false;
	private boolean finished = false;
	
	private boolean initializeDevices = true;
	
	/**
	 * Crates an instance of {@code NeighborFinder} with the given local XBee device and
	 * timeout equal to 20000 ms.
	 *
	 * @param xbeeDevice The local XBee device to find its neighbor devices.
	 */
	public NeighborFinder(XBeeDevice xbeeDevice) {
		this(xbeeDevice, true, DEFAULT_TIMEOUT);
	}
	
	/**
	 * Creates an instance of {@code NeighborFinder} with the given local XBee device and
	 * timeout.
	 *
	 * @param xbeeDevice The local XBee device to find its neighbor devices.
	 * @param timeout The time to wait, in milliseconds, for the neighbor find process 
	 *        to finish.
	 */
	public NeighborFinder(XBeeDevice xbeeDevice, int timeout) {
		this(xbeeDevice, true, timeout);
	}
	
	/**
	 * Crates an instance of {@code NeighborFinder} with the given local XBee device,
	 * indicator to attempt initializing the discovered devices and timeout equal to
	 * 20000 ms.
	 *
	 * @param xbeeDevice The local XBee device to find its neighbor devices.
	 * @param initializeDevices Flag indicating whether to try to initialize discovered
	 *        devices or not. If {@code true} found devices will be initialized. 
	 *        Otherwise, found devices will not be initialized.
	 */
	public NeighborFinder(XBeeDevice xbeeDevice, boolean initializeDevices) {
		this(xbeeDevice, initializeDevices, DEFAULT_TIMEOUT);
	}
	
	/**
	 * Crates an instance of {@code NeighborFinder} with the given local XBee device,
	 * indicator to attempt initializing the discovered devices and timeout.
	 *
	 * @param xbeeDevice The local XBee device to find its neighbor devices.
	 * @param initializeDevices Flag indicating whether to try to initialize discovered
	 *        devices or not. If {@code true} found devices will be initialized. 
	 *        Otherwise, found devices will not be initialized.
	 * @param timeout The time to wait, in milliseconds, for the neighbor find process 
	 *        to finish.
	 */
	public NeighborFinder(XBeeDevice xbeeDevice, boolean initializeDevices, int timeout) {
		this.xbeeDevice = xbeeDevice;
		this.initializeDevices = initializeDevices;
		this.timeout = timeout;
		
		// Frame IDs run 1 to 254 and wrap back to 1, so 0 and 255 are never used. The 1st instance
		// gets 1, the 254th gets 254 and the 255th gets 1 again. The counter is static, so all
		// instances share one sequence.
		frameID = globalFrameID;
		globalFrameID++;
		if (globalFrameID == 255)
			globalFrameID = 1;
	}
	
	/**
	 * Starts the process to find all neighbor devices of the XBee device connected to this 
	 * finder.
	 * <p>This method blocks until the process finishes or the timeout elapses.</p>
	 * 
	 * @return The discovered XBee devices.
	 * 
	 * @throws InvalidModeException if there is an error related to the operating mode.
	 * @throws XBeeException if the protocol is not supported or there is any other
	 *         XBee related exception.
	 */
	public ArrayList<XBeeDevice> findNeighbors() throws XBeeException, InvalidModeException {
		// Start the find neighbors process and do not use any listener.
		return startFindNeighborsProcess(null);
	}
	
	/**
	 * Starts the process to find all neighbor devices of the XBee device connected to this 
	 * finder.
	 * 
	 * @param listener The listener which is notified when an XBee neighbor is discovered. 
	 *        The method will return immediately and all found neighbors will be reported 
	 *        through the listener.
	 * 
	 * @throws XBeeException if the listener is {@code null} or the local device is in
	 *         AT mode.
	 * 
	 * @see NeighborFinder.INeighborFinderListener
	 */
	public void findNeighbors(final INeighborFinderListener listener) throws XBeeException {
		if (listener == null)
			throw new XBeeException(8, "Listener cannot be null.");
		// Listener results come only from the API path, which also calls processFinished, so AT
		// mode is refused up front.
		if ( (xbeeDevice.isLocal && xbeeDevice.getMode() == XBeeMode.AT) ||
			 (xbeeDevice.isRemote() && ((XBeeDevice)xbeeDevice.getXBeeInterface()).getMode() == XBeeMode.AT))
			throw new XBeeException(9, 
					"Neighbor find process with listener cannot be performed if local device is in AT mode.");
		
		Thread findNeighborsThread = new Thread() {
			@Override
			public void run() {
				try {
					// Start finding neighbors.
					startFindNeighborsProcess(listener);
				} catch (XBeeException e) {
					// Errors on the background thread go to processError, and processFinished is
					// not called then.
					listener.processError(xbeeDevice, e.getMessage());
				} catch (InvalidModeException e) {
					listener.processError(xbeeDevice, e.getMessage());
				}
			}
		};
		findNeighborsThread.start();
	}
	
	private ArrayList<XBeeDevice> startFindNeighborsProcess(final INeighborFinderListener listener)
			throws XBeeException, InvalidModeException {
		finished = false;
		running = true;
		ArrayList<XBeeDevice> devices = null;
		
		// Only DigiMesh-family protocols and SX are accepted.
		if (xbeeDevice.getXBeeProtocol() != XBeeProtocol.DIGI_MESH && 
			xbeeDevice.getXBeeProtocol() != XBeeProtocol.XLR_DM &&
			xbeeDevice.getXBeeProtocol() != XBeeProtocol.XTEND_DM &&
			xbeeDevice.getXBeeProtocol() != XBeeProtocol.SX)
			throw new XBeeException(9, "Neighbor find not supported for this protocol");
		
		// Remote search needs API frames through the local device, so local AT mode is refused.
		if (xbeeDevice.isRemote() && 
			((XBeeDevice)xbeeDevice.getXBeeInterface()).getMode() == XBeeMode.AT)
			throw new XBeeException(9, "Remote neighbor find is not supported if local device is in AT mode");
		
		// A connection is opened only if closed, and the finally block closes only that one. A
		// connection the caller opened stays open.
		boolean wasConnected = true;
		// Open the connection if it is not open.
		if (!xbeeDevice.isConnected()) {
			wasConnected = false;
			XBee.getXBeeConnectionsManager().connectDevice(xbeeDevice, PROCESS_ID_NEIGHBORS_FINDER);
		}
		
		try {
			// For a remote device the mode comes from the local interface, because commands travel
			// through it.
			XBeeMode mode = XBeeMode.DEFAULT;
			// Get the mode of the local device in order to perform the appropriate find neighbors operation.
			if (xbeeDevice.isLocal)
				mode = xbeeDevice.getMode();
			else
				mode = ((XBeeDevice)xbeeDevice.getXBeeInterface()).getMode();
			
			switch (mode) {
			case AT:
				devices = findNeighborsAT();
				break;
			case API:
			case API_ESCAPE:
				devices = findNeighborsAPI(listener);
				break;
			// Any other mode leaves devices null, so findNeighbors() returns null.
			default:
				break;
			}
		} finally {
			if (!wasConnected)
				// Close the connection.
				XBee.getXBeeConnectionsManager().disconnectDevice(xbeeDevice, PROCESS_ID_NEIGHBORS_FINDER);
			
			// Set even when the search throws, so hasFinished() reports true afterwards.
			finished = true;
		}
		return devices;
	}

	/**
	 * Finds all neighbor devices of the XBee device connected to this finder using
	 * AT mode.
	 * 
	 * @return The discovered XBee devices.
	 * 
	 * @throws InvalidModeException if there is an error related to the operating mode.
	 * @throws XBeeException if there is any other XBee related exception.
	 */
	private ArrayList<XBeeDevice> findNeighborsAT()
			throws XBeeException, InvalidModeException {
		final ArrayList<XBeeDevice> devices = new ArrayList<XBeeDevice>();
		// Buffer to store the received data.
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Create the raw data listener and subscribe it to the received data.
		XBeeRawReceiveListener rawReceiveListener = new XBeeRawReceiveListener() {
			@Override
			public void dataReceived(byte[] data) {
				// Once the end marker, stop() or the deadline clears running, later bytes are
				// dropped, so the buffer holds only this response.
				if (!running)
					return;
				
				try {
					synchronized (outputStream) {
						outputStream.write(data);
						
						// Three consecutive carriage returns mark the end of the response.
						if (outputStream.size() > 2) {
							byte[] byteArray = outputStream.toByteArray();
							if (byteArray[outputStream.size() - 1] == '\r' &&
								byteArray[outputStream.size() - 2] == '\r' &&
								byteArray[outputStream.size() - 3] == '\r')
								running = false;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		xbeeDevice.addRawReceiveListener(rawReceiveListener);
		
		// Enter AT command mode in order to use the console working mode.
		try {
			xbeeDevice.enterATCommandMode();
		} catch (InvalidModeException e) {
			// Ignore and continue.
		}
		
		// Send the neighbor find command.
		sendFindNeighborsCommand();

		// Wait the specified timeout.
		final long deadLine = new Date().getTime() + timeout;
		// Polls every 100 ms until the end marker, stop() or the deadline clears running.
		while (running) {
			if (new Date().getTime() < deadLine) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// Ignore, for now.
				}
			} else {
				running = false;
			}
		}

		// Removed before parsing so no more bytes are added to the buffer.
		xbeeDevice.removeRawReceiveListener(rawReceiveListener);
		xbeeDevice.exitATCommandMode();
		
		// Read the devices from the output buffer of the console.
		ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
		// Each call consumes one entry. Null marks a truncated entry, which is skipped.
		while (inputStream.available() > 0) {
			XBeeDevice device = parseATData(inputStream);
			if (device == null)
				continue;
			
			synchronized (devices) {
				devices.add(device);
			}
		}
		
		return devices;
	}
	
	/**
	 * Finds all neighbor devices of the XBee device connected to this finder using
	 * API mode.
	 * 
	 * @param listener The listener to notify which devices have been discovered.
	 * 
	 * @return The discovered XBee devices.
	 * 
	 * @throws InvalidModeException if there is an error related to the operating mode.
	 * @throws XBeeException if there is any other XBee related exception.
	 */
	private ArrayList<XBeeDevice> findNeighborsAPI(final INeighborFinderListener listener)
			throws XBeeException, InvalidModeException {
		final ArrayList<XBeeDevice> devices = new ArrayList<XBeeDevice>();
		
		activeInitializations = 0;
		
		// Create the packet listener and subscribe it to the received packets.
		XBeePacketReceiveListener packetReceiveListener = new XBeePacketReceiveListener() {
			@Override
			public void packetReceived(final XBeePacket receivedPacket) {
				if (!running)
					return;
				
				// Each packet is parsed on its own thread so the receive callback returns at once.
				// Building a device in parseAPIData may take time when initialization is enabled.
				Thread processPacketThread = new Thread() {
					public void run() {
						boolean parsing = false;
						try {
							XBeeDevice device = null;
							
							if (((XBeeAPIPacket)receivedPacket).getAPIID() == XBeeAPIType.AT_COMMAND_RESPONSE) {
								ATCommandResponsePacket response = (ATCommandResponsePacket)receivedPacket;
								// Only responses to this finder's frame ID and FN command count.
								// Responses without data are ignored.
								if (response.getFrameID() != frameID)
									return;
								if (!response.getCommand().equals("FN"))
									return;
								if (response.getCommandData() == null)
									return;
								
								// Counts parses in progress. The initialization wait after the
								// main loop polls this counter.
								synchronized (NeighborFinder.this) { activeInitializations++; }
								parsing = true;
								device = parseAPIData(response.getCommandData());
								parsing = false;
								synchronized (NeighborFinder.this) { activeInitializations--; }
							} else if (((XBeeAPIPacket)receivedPacket).getAPIID() == XBeeAPIType.REMOTE_COMMAND_RESPONSE) {
								RemoteATCommandResponsePacket response = (RemoteATCommandResponsePacket)receivedPacket;
								if (response.getFrameID() != frameID)
									return;
								if (!response.getCommand().equals("FN"))
									return;
								if (response.getCommandParameter() == null)
									return;
								
								synchronized (NeighborFinder.this) { activeInitializations++; }
								parsing = true;
								device = parseAPIData(response.getCommandParameter());
								parsing = false;
								synchronized (NeighborFinder.this) { activeInitializations--; }
							}
							
							// With a listener, devices go only to neighborFound and are never
							// added to the list. In listener mode the returned list is always
							// empty.
							if (device != null) {
								if (listener != null) {
									listener.neighborFound(xbeeDevice, device);
								} else {
									synchronized (devices) {
										devices.add(device);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Only a parse that failed still holds its count.
							if (parsing)
								synchronized (NeighborFinder.this) { activeInitializations--; }
						}
					}
				};
				processPacketThread.start();
			}
		};
		xbeeDevice.addPacketReceiveListener(packetReceiveListener);

		// Send the neighbor find command.
		sendFindNeighborsCommand();
		
		// Wait the specified timeout.
		final long deadLine = new Date().getTime() + timeout;
		while (running) {
			if (new Date().getTime() < deadLine) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// Ignore, for now.
				}
			} else {
				running = false;
			}
		}

		// Removed after the wait, so no new packets start parsing. Threads already started keep
		// running.
		xbeeDevice.removePacketReceiveListener(packetReceiveListener);
		
		// Wait a maximum of 6 seconds for the devices' initialization.
		long initializeDeadLine = new Date().getTime() + REMOTE_API_INITIALIZATION_TIMEOUT;
		
		// Waits up to a further 6000 ms while packet threads are still parsing. With the default
		// timeout a call can block about 20000 + 6000 = 26000 ms, plus up to 100 ms of polling
		// slack in each loop.
		while (new Date().getTime() < initializeDeadLine && activeInitializations > 0) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Ignore, for now.
			}
		}
		
		if (listener != null)
			listener.processFinished(xbeeDevice);
		
		return devices;
	}
	
	/**
	 * Sends the XBee neighbor find AT command, local or remote depending on this
	 * finder XBee device. This command is sent asynchronously.
	 * 
	 * @throws InvalidModeException if there is an error related to the operating mode.
	 * @throws XBeeException if there is an error sending the command.
	 */
	private void sendFindNeighborsCommand() throws XBeeException, InvalidModeException {
		// Local AT mode sends a console command with no frame ID. Local API mode and remote
		// devices send frames carrying this finder's frame ID, which the packet listener filters
		// on.
		if (xbeeDevice.isLocal) {
			if (xbeeDevice.getMode() == XBeeMode.AT)
				xbeeDevice.sendATCommandAsync(new ATCommand(FIND_NEIGHBORS_COMMAND), false);
			else
				xbeeDevice.sendXBeePacketAsync(new ATCommandPacket(frameID, FIND_NEIGHBORS_COMMAND, (String)null));
		} else {
			xbeeDevice.sendXBeePacketAsync(new RemoteATCommandPacket(frameID, xbeeDevice.get64bitAddress(), xbeeDevice.get16bitAddress(), 0, FIND_NEIGHBORS_COMMAND, ""));
		}
	}
	
	/**
	 * Parses the Find Neighbors API response data of the given XBee device.
	 * 
	 * @param data The response data to parse.
	 * 
	 * @return The discovered XBee device.
	 * 
	 * @throws XBeeException if there is any other XBee related exception.
	 */
	private XBeeDevice parseAPIData(byte[] data) throws XBeeException {
		XBeeDevice device = null;
		XBee64BitAddress address64 = null;
		XBeeDeviceType deviceType = null;
		String nodeIdentifier = null;
		int rssi = 0;
		
		ByteArrayInputStream inputStream = new ByteArrayInputStream(data);

		// Read the 16-bit address.
		ByteUtils.readBytes(2, inputStream);
		// Read the 64-bit address.
		address64 = new XBee64BitAddress(ByteUtils.readBytes(8, inputStream));
		// Read the node identifier.
		nodeIdentifier = ByteUtils.readString(inputStream);
		// Read the parent 16-bit address.
		ByteUtils.readBytes(2, inputStream);
		// Read the device type.
		deviceType = XBeeDeviceType.get(inputStream.read());
		// Read the status byte.
		ByteUtils.readBytes(1, inputStream);
		// Read the profile ID.
		byte[] profileID = ByteUtils.readBytes(2, inputStream);
		// Read the manufacturer ID.
		byte[] manufacturerID = ByteUtils.readBytes(2, inputStream);
		// Skip 4 optional bytes.
		if (inputStream.available() >= 4) {
			ByteUtils.readBytes(4, inputStream);
		}
		// Read the optional RSSI value.
		if (inputStream.available() >= 1) {
			rssi = inputStream.read();
		}
		
		XBeeDevice localDevice = xbeeDevice;
		if (xbeeDevice.isRemote()) {
			localDevice = (XBeeDevice)xbeeDevice.getXBeeInterface();
		}

		// Any XBeeException from building the device falls back to the non-initializing
		// constructor, so the neighbor is still reported.
		try {
			if (initializeDevices) {
				switch (xbeeDevice.getXBeeProtocol()) {
				case SX:
					device = new SXDevice(localDevice, nodeIdentifier, address64, deviceType);
					break;
				default:
					device = new DigiMeshDevice(localDevice, nodeIdentifier, address64, deviceType);
					break;
				}
			} else {
				switch (xbeeDevice.getXBeeProtocol()) {
				case SX:
					device = new SXDevice(localDevice, nodeIdentifier, address64, deviceType, false);
					break;
				default:
					device = new DigiMeshDevice(localDevice, nodeIdentifier, address64, deviceType, false);
					break;
				}
			}
		} catch (XBeeException e) {
			switch (xbeeDevice.getXBeeProtocol()) {
			case SX:
				device = new SXDevice(localDevice, nodeIdentifier, address64, deviceType, false);
				break;
			default:
				device = new DigiMeshDevice(localDevice, nodeIdentifier, address64, deviceType, false);
				break;
			}
		}
		
		// The casts match the class chosen by the same protocol switch above, SX or DigiMesh.
		switch (xbeeDevice.getXBeeProtocol()) {
		case SX:
			((SXDevice)device).setProfileID(profileID);
			((SXDevice)device).setManufacturerID(manufacturerID);
			((SXDevice)device).setSignalStrength(rssi);
			break;
		default:
			((DigiMeshDevice)device).setProfileID(profileID);
			((DigiMeshDevice)device).setManufacturerID(manufacturerID);
			((DigiMeshDevice)device).setSignalStrength(rssi);
			break;
		}
		
		return device;
	}
	
	/**
	 * Parses the Find Neighbors AT data of the given XBee device.
	 * 
	 * @param inputStream The input stream with the data to read the neighbors from.
	 * 
	 * @return The next discovered XBee device, or {@code null} if the data is incomplete.
	 * 
	 * @throws XBeeException if there is any other XBee related exception.
	 */
	private XBeeDevice parseATData(ByteArrayInputStream inputStream) throws XBeeException {
		XBeeDevice device = null;
		XBee64BitAddress address64 = null;
		XBeeDeviceType deviceType = null;
		String nodeIdentifier = null;
		int rssi = 0;

		// Read the 16-bit address.
		readATParam(inputStream);
		// Each field is one CR-terminated line. If data ends after any field, the partial entry is
		// dropped and null is returned.
		if (inputStream.available() == 0)
			return null;

		// Read the 64-bit address.
		String macH = new String(ByteUtils.newByteArray(readATParam(inputStream), 8));
		if (inputStream.available() == 0)
			return null;

		String macL = new String(ByteUtils.newByteArray(readATParam(inputStream), 8));

		String mac = macH + macL;
		address64 = new XBee64BitAddress(mac);
		if (inputStream.available() == 0)
			return null;

		// Read the node identifier.
		nodeIdentifier = new String(readATParam(inputStream));
		if (inputStream.available() == 0)
			return null;

		// Read the parent 16-bit address.
		readATParam(inputStream);
		if (inputStream.available() == 0)
			return null;

		// Read the device type.
		deviceType = XBeeDeviceType.get(Integer.parseInt(new String(readATParam(inputStream)), 16));
		if (inputStream.available() == 0)
			return null;

		// Read the status byte.
		ByteUtils.readUntilCR(inputStream);
		if (inputStream.available() == 0)
			return null;

		// Read the profile ID.
		byte[] profileID = ByteUtils.stringToByteArray(new String(readATParam(inputStream)));
		if (inputStream.available() == 0)
			return null;

		// Read the manufacturer ID.
		byte[] manufacturerID = ByteUtils.stringToByteArray(new String(readATParam(inputStream)));

		// Read the RSSI value.
		boolean rssiRead = false;
		boolean deviceCompleted = false;
		// Scans further lines until one of at most 2 characters, read as hex RSSI (for example
		// "2A" gives 42). An empty line ends the entry first and leaves RSSI at 0. Longer lines
		// are skipped.
		while (!rssiRead && !deviceCompleted) {
			byte[] param = readATParam(inputStream);
			if (param.length == 0) {
				deviceCompleted = true;
				break;
			}
			
			if (param.length <= 2) {
				rssi = Integer.parseInt(new String(param), 16);
				rssiRead = true;
			}
		}
		// Skip the remaining parameters of this device.
		if (!deviceCompleted) {
			byte readByte = 0;
			while ((readByte = (byte)inputStream.read()) != 0x0D && readByte != -1) {
				readATParam(inputStream);
			}
		}
		
		XBeeDevice localDevice = xbeeDevice;
		if (xbeeDevice.isRemote()) {
			localDevice = (XBeeDevice)xbeeDevice.getXBeeInterface();
		}

		try {
			if (initializeDevices) {
				switch (xbeeDevice.getXBeeProtocol()) {
				case SX:
					device = new SXDevice(localDevice, nodeIdentifier, address64, deviceType);
					break;
				default:
					device = new DigiMeshDevice(localDevice, nodeIdentifier, address64, deviceType);
					break;
				}
			} else {
				switch (xbeeDevice.getXBeeProtocol()) {
				case SX:
					device = new SXDevice(localDevice, nodeIdentifier, address64, deviceType, false);
					break;
				default:
					device = new DigiMeshDevice(localDevice, nodeIdentifier, address64, deviceType, false);
					break;
				}
			}
		} catch (XBeeException e) {
			switch (xbeeDevice.getXBeeProtocol()) {
			case SX:
				device = new SXDevice(localDevice, nodeIdentifier, address64, deviceType, false);
				break;
			default:
				device = new DigiMeshDevice(localDevice, nodeIdentifier, address64, deviceType, false);
				break;
			}
		}

		switch (xbeeDevice.getXBeeProtocol()) {
		case SX:
			((SXDevice)device).setProfileID(profileID);
			((SXDevice)device).setManufacturerID(manufacturerID);
			((SXDevice)device).setSignalStrength(rssi);
			break;
		default:
			((DigiMeshDevice)device).setProfileID(profileID);
			((DigiMeshDevice)device).setManufacturerID(manufacturerID);
			((DigiMeshDevice)device).setSignalStrength(rssi);
			break;
		}

		return device;
	}
	
	/**
	 * Reads the next parameter up to a carriage return, skipping "OK" lines.
	 */
	private byte[] readATParam(ByteArrayInputStream is) {
		byte[] param = ByteUtils.readUntilCR(is);
		// Skips "OK" lines, including several in a row, so they are never taken as parameters.
		if (param.length == 2 && param[0] == 'O' && param[1] == 'K') { 
			return readATParam(is);
		}
		return param;
	}
	
	/**
	 * Indicates whether the neighbor finding process is running or not.
	 * 
	 * @return {@code true} if the neighbor finding process is running, {@code false} otherwise.
	 */
	public boolean isRunning() {
		return running;
	}
	
	/**
	 * Stops the neighbor find process running on the XBee device of this finder.
	 */
	public void stop() {
		// Clearing running ends the wait loops within about 100 ms. In API mode the initialization
		// wait still follows.
		running = false;
	}
	
	/**
	 * Indicates whether the neighbor find process has already finished or not.
	 * 
	 * @return {@code true} if the neighbor find process has already finished, 
	 *         {@code false} otherwise.
	 */
	public boolean hasFinished() {
		return finished;
	}
	
	/**
	 * Callbacks run on background threads. neighborFound runs on a per-packet thread, and
	 * processFinished and processError run on the search thread.
	 */
	public interface INeighborFinderListener {
		/**
		 * This method will be called whenever a neighbor device is found.
		 * 
		 * @param localDevice The local device with which the find neighbors process was started.
		 * @param neighborDevice The discovered neighbor device.
		 */
		public void neighborFound(XBeeDevice localDevice, XBeeDevice neighborDevice);
		
		/**
		 * This method will be called whenever the process is finished.
		 * 
		 * @param localDevice The local device with which the find neighbors process was started.
		 */
		public void processFinished(XBeeDevice localDevice);
		
		/**
		 * This method will be called whenever an XBee error occurs during the find neighbors process.
		 * 
		 * @param error The error message.
		 * @param localDevice The local device with which the find neighbors process was started.
		 */
		public void processError(XBeeDevice localDevice, String error);
	}
	
}
