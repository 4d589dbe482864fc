package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.InvalidModeException;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.listeners.XBeePacketReceiveListener;
import com.pelviza.xbee.listeners.XBeeRawReceiveListener;
import com.pelviza.xbee.models.ATCommand;
import com.pelviza.xbee.models.ATCommandStatus;
import com.pelviza.xbee.models.XBee16BitAddress;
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
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class allows to perform the so-called node discovery in a specific XBee
 * network. A node discovery process will find all devices within the range of 
 * the local node.
 * 
 * <p>Every device in the XBee network is attempted to be retrieved. This operation
 * can be performed synchronously or asynchronously through 
 * {@link #discoverDevices()} and {@link #discoverDevices(INodeDiscoveryListener)}
 * methods.</p>
 * 
 * @see XBeeDevice
 * @see #discoverDevices(INodeDiscoveryListener)
 * @see #discoverDevices()
 */
public class NodeDiscovery {

	// Constants.
	
	/**
	 * Option that indicates that, after performing the discovery of the remote
	 * devices in the network, the local XBee also needs to discover itself,
	 * so there will be an extra response that needs to be handled.
	 */
	public static final int OPTION_DISCOVER_MYSELF = 0;
	
	/**
	 * Option that indicates that, after performing the discovery of the remote
	 * devices in the network, the local XBee does not need to discover itself, 
	 * so there will be no extra response to handle.
	 */
	public static final int OPTION_DONT_DISCOVER_MYSELF = 1;
	
	/**
	 * Option that indicates that the local XBee node discovery options should 
	 * no be modified.
	 */
	public static final int OPTION_DONT_MODIFY = 2;
	
	/**
	 * Constant indicating that there is no timeout for the node discovery
	 * process.
	 */
	public static final int NO_TIMEOUT = -1;
	
	/**
	 * Upper bound, in ms, for waiting on device initializations still in progress after an API
	 * discovery ends.
	 */
	private static final int REMOTE_API_INITIALIZATION_TIMEOUT = 6000;
	/** 
	 * The default timeout to use in the operations. 
	 */
	public static final int DEFAULT_TIMEOUT = 20000;
	
	private static final String DISCOVER_DEVICES_COMMAND = "ND";
	private static final String DISCOVER_OPTIONS_COMMAND = "NO";
	private static final String DISCOVER_TIME_COMMAND = "NT";
	private static final String APPLY_CHANGES_COMMAND = "AC";
	/**
	 * Compared against a whole received chunk, including the trailing CR.
	 */
	private final static String ERROR_AT = "ERROR\r";

	/**
	 * Identifies this discovery to the connections manager when it opens and closes the
	 * connection.
	 */
	private final static String PROCESS_ID_DEVICE_DISCOVERY = "DEVICE_DISCOVERY";
	
	// Variables.
	
	private static int globalFrameID = 1;

	private XBeeDevice xbeeDevice;
	
	private int timeout = DEFAULT_TIMEOUT;
	private int frameID;
	/**
	 * Number of API packet threads currently parsing a response; it is changed from several
	 * threads.
	 */
	private int activeInitializations = 0;

	private int discoveryOption = OPTION_DONT_MODIFY;

	/**
	 * NT and NO values read before the discovery changes them, and written back when it ends. A
	 * null oldNOValue means NO was not changed.
	 */
	private String oldNTValue;
	private String oldNOValue;
	
	private boolean running = false;
	private boolean initializeDevices = true;
	private boolean finished = false;

	/*
	 * Variable to set that we are only interested in discovering the local
	 * XBee.
	 */
	protected boolean discoverOnlyMySelf = false;
	
	// needed for AT node discovery
	private PipedOutputStream pipedOutputStream;
	private PipedInputStream pipedInputStream;

	/**
	 * Guards tempData and the writes into the pipe, which are shared by the raw listener, the
	 * timeout branch and the write thread.
	 */
	private Object myLock = new Object();
	/**
	 * Holds only the most recent chunk of raw data until the write thread copies it into the pipe.
	 */
	private byte[] tempData;

	private ArrayList<XBeeDevice> devices;

	/**
	 * Class constructor. Instantiates a new {@code NodeDiscovery} object for
	 * the given XBee device.
	 * 
	 * <p>This constructor automatically assigns the default discovery options and
	 * devices initialization mode.</p>
	 * 
	 * @param xbeeDevice The XBee device to perform the node discovery.
	 * 
	 * @see #OPTION_DONT_MODIFY The default discovery options.
	 */
	public NodeDiscovery(XBeeDevice xbeeDevice) {
		this(xbeeDevice, OPTION_DONT_MODIFY, true, DEFAULT_TIMEOUT);
	}
	
	/**
	 * Class constructor. Instantiates a new {@code NodeDiscovery} object with
	 * the given attributes.
	 * 
	 * @param xbeeDevice The XBee device to perform the node discovery.
	 * @param discoveryOption Flags that indicate how the discovery process
	 *                        should be performed. Valid values:
	 *                        <ul>
	 *                        <li>{@link #OPTION_DISCOVER_MYSELF}</li>
	 *                        <li>{@link #OPTION_DONT_DISCOVER_MYSELF}</li>
	 *                        <li>{@link #OPTION_DONT_MODIFY}</li>
	 *                        </ul>
	 */
	public NodeDiscovery(XBeeDevice xbeeDevice, int discoveryOption) {
		this(xbeeDevice, discoveryOption, true, DEFAULT_TIMEOUT);
	}

	/**
	 * Class constructor. Instantiates a new {@code NodeDiscovery} object with
	 * the given attributes.
	 * 
	 * @param xbeeDevice The XBee device to perform the node discovery.
	 * @param discoveryOption Flags that indicate how the discovery process 
	 *                        should be performed. Valid values:
	 *                        <ul>
	 *                        <li>{@link #OPTION_DISCOVER_MYSELF}</li>
	 *                        <li>{@link #OPTION_DONT_DISCOVER_MYSELF}</li>
	 *                        <li>{@link #OPTION_DONT_MODIFY}</li>
	 *                        </ul>
	 * @param timeout The timeout in milliseconds for the discovery process. 
	 *                Use {@link #NO_TIMEOUT} if no timeout wants to be set.
	 */
	public NodeDiscovery(XBeeDevice xbeeDevice, int discoveryOption, int timeout) {
		this(xbeeDevice, discoveryOption, true, timeout);
	}
	
	/**
	 * Class constructor. Instantiates a new {@code NodeDiscovery} object with
	 * the given attributes.
	 * 
	 * @param xbeeDevice The XBee device to perform the node discovery.
	 * @param discoveryOption Flags that indicate how the discovery process 
	 *                        should be performed. Valid values:
	 *                        <ul>
	 *                        <li>{@link #OPTION_DISCOVER_MYSELF}</li>
	 *                        <li>{@link #OPTION_DONT_DISCOVER_MYSELF}</li>
	 *                        <li>{@link #OPTION_DONT_MODIFY}</li>
	 *                        </ul>
	 * @param initializeDevices {@code true} if the information of the devices
	 *                          must be retrieved from the wireless network when
	 *                          they are discovered. This parameter will always
	 *                          be {@code true} unless you want to suppress the
	 *                          initial requests made for the remote devices by
	 *                          the discovery process.
	 * @param timeout The timeout in milliseconds for the discovery process. 
	 *                Use {@link #NO_TIMEOUT} if no timeout wants to be set.
	 */
	public NodeDiscovery(XBeeDevice xbeeDevice, int discoveryOption, boolean initializeDevices, int timeout) {
		this.xbeeDevice = xbeeDevice;
		this.discoveryOption = discoveryOption;
		this.initializeDevices = initializeDevices;
		this.timeout = timeout;
		
		// Each instance takes its own frame ID, so the packet listener can ignore responses to
		// other requests. IDs cycle through 1..254: the instance that takes 254 resets the
		// counter, and the next one gets 1. The values 0 and 255 are never handed out.
		this.frameID = globalFrameID;
		globalFrameID++;
		if(globalFrameID == 255)
			globalFrameID = 1;
	}

	/**
	 * Discovers all devices in the XBee local network.
	 * 
	 * <p>This action is synchronous. Once the process has finished, the devices 
	 * discovered are directly returned.</p>
	 * 
	 * @return Every discovered {@link XBeeDevice}.
	 * 
	 * @throws XBeeException if there is an error stopping the local device or
	 *                       asking for all devices.
	 * @throws InvalidModeException if the local XBee device is not in API mode.
	 * 
	 * @see XBeeDevice
	 * @see #discoverDevices(INodeDiscoveryListener)
	 */
	public ArrayList<XBeeDevice> discoverDevices() throws XBeeException, InvalidModeException {
		// With no listener, the devices found are collected in devices, which is a new list on
		// every run.
		startDiscoveryProcess(null);
		
		return devices;
	}
	
	/**
	 * Discovers the local {@code XBeeDevice} in its own network. This operation
	 * is synchronous.
	 *
	 * @param device The {@code XBeeDevice} to perform the discovery.
	 *
	 * @return The same {@code XBeeDevice} discovered or {@code null} if it was
	 *         not found in its own network.
	 *
	 * @throws XBeeException if there is an error stopping the local device or
	 *                       asking for all devices.
	 * @throws InvalidModeException if the local XBee device is not in API mode.
	 */
	protected static XBeeDevice discoverMySelf(final XBeeDevice device) throws XBeeException, InvalidModeException {
		// Get the network time out.
		int pt = 500;
		// Only AT mode uses a protocol-specific wait; other modes use 500 ms. The value serves
		// both as the discovery timeout and, divided by 100, as NT.
		if (device.getMode() == XBeeMode.AT) {
			switch (device.getXBeeProtocol()) {
				case ZIGBEE:
					pt = (3200);
					break;
				case ZNET:
					pt = (3500);
					break;
				default:
					pt = (1500);
					break;
			}
		}
		// Perform the discovery.
		NodeDiscovery discovery = new NodeDiscovery(device, 0, false, pt);
		discovery.discoverOnlyMySelf = true;
		ArrayList<XBeeDevice> devices = discovery.discoverDevices();

		// Get my device.
		for (XBeeDevice dev : devices) {
			// Matched by 64-bit address. The result is null when the local node did not answer
			// within the wait.
			if (dev.get64bitAddress().equals(device.get64bitAddress()))
				return dev;
		}

		return null;
	}

	/**
	 * Discovers all devices in the network asynchronously. When a new device is
	 * discovered, the provided listener is notified. Once the process has finished, 
	 * {@link INodeDiscoveryListener#discoveryFinished(XBeeDevice device)} method is 
	 * invoked, so the {@code listener} should implement this method, and from 
	 * which the discovery process should be stopped.
	 * 
	 * <p>This action is asynchronous. Once the process has finished, the listener
	 * is notified {@link INodeDiscoveryListener#discoveryFinished(XBeeDevice device)} 
	 * method is invoked.</p>
	 * 
	 * <p>If there is any problem during the process, the method 
	 * {@link INodeDiscoveryListener#discoveryError} allows to handle it appropriately.</p>
	 * 
	 * @param listener The listener for this asynchronous action.
	 * 
	 * @throws XBeeException if there is an error stopping the local device or
	 *                       asking for all devices or the listener is {@code null}.
	 * 
	 * @see #discoverDevices()
	 * @see INodeDiscoveryListener
	 * @see XBeeDevice
	 */
	public void discoverDevices(final INodeDiscoveryListener listener) throws XBeeException {
		if (listener == null)
			throw new XBeeException(8, "Listener cannot be null.");
		
		// Start the discovery process in a separated thread.
		Thread discoveryThread = new Thread() {

			/*
			 * (non-Javadoc)
			 * @see java.lang.Thread#run()
			 */
			public void run() {
				try {
					startDiscoveryProcess(listener);
					
				} catch (XBeeException e) {
					// Failures in the background thread reach the listener as discoveryError;
					// discoveryFinished is not called in that case.
					listener.discoveryError(xbeeDevice, e.getMessage());
				} catch (InvalidModeException e) {
					listener.discoveryError(xbeeDevice, e.getMessage());
				} 
			}
		};
		
		// Start the thread for the discovery process.
		discoveryThread.start();
	}
	
	/**
	 * Starts the discovery process. If the {@code listener} is not {@code null}
	 * the process is performed asynchronously and the discovered devices are 
	 * specified through the event {@link INodeDiscoveryListener#deviceDiscovered(XBeeDevice, XBeeDevice)};
	 * otherwise, the operation is performed synchronously and the discovered 
	 * devices are returned when the process is completed.
	 * 
	 * @param listener The discovery listener for asynchronous operations or 
	 *                 {@code null} for synchronous operations.
	 * 
	 * @throws XBeeException if there is an error stopping the local device or
	 *                       asking for all devices..
	 * @throws InvalidModeException if the local XBee device is not in API mode. 
	 */
	private void startDiscoveryProcess(INodeDiscoveryListener listener) throws XBeeException, InvalidModeException {
		finished = false;
		running = true;
		
		// Check if the device can perform node discovery operations.
		if (!xbeeDevice.supportsNodeDiscover())
			throw new XBeeException(9, "Node discovery is not supported in the given device");
		// Remote discovery sends its packets through the local device, so that device has to be in
		// an API mode.
		if (xbeeDevice.isRemote() && ((XBeeDevice)xbeeDevice.getXBeeInterface()).getMode() == XBeeMode.AT)
			throw new XBeeException(9, "Remote node discovery is not supported if local device is in AT mode");
		
		// Connect the device if it is not already connected.
		boolean wasConnected = true;
		// The connection is opened here only when needed, and the finally block closes it only in
		// that case. A connection opened by the caller stays open.
		if (!xbeeDevice.isConnected()) {
			wasConnected = false;
			XBee.getXBeeConnectionsManager().connectDevice(xbeeDevice, PROCESS_ID_DEVICE_DISCOVERY);
		}
		
		// From here we must have the connection to the device.
		try {
			XBeeMode mode = XBeeMode.DEFAULT;
			if (xbeeDevice.isLocal)
				mode = xbeeDevice.getMode();
			else
				mode = ((XBeeDevice)xbeeDevice.getXBeeInterface()).getMode();

			// Configure the local XBee to perform node discovery.
			enableLocalDiscovery(mode);

			// Check if we need to keep running the discovery.
			if (!running)
				return;
			
			switch (mode) {
			case AT:
				discoverDevicesAT(listener);
				break;
				
			case API:
			case API_ESCAPE:
				xbeeDevice.isSecured();
				discoverDevicesAPI(listener);
				break;
			// For any other mode no discovery runs, and devices keeps its previous value. On a
			// fresh instance that value is null, which discoverDevices() then returns.
			default:
				break;
			}
			
		} finally {
			// Disconnect the device only if it was not connected before executing the process.
			if (!wasConnected)
				XBee.getXBeeConnectionsManager().disconnectDevice(xbeeDevice, PROCESS_ID_DEVICE_DISCOVERY);

			// finished becomes true only after any disconnect, and also when the discovery threw.
			finished = true;
		}
	}
	
	/**
	 * Enters in AT command mode.
	 */
	private void enterATCommandMode() {
		try {
			if (xbeeDevice.isLocal) 
				xbeeDevice.enterATCommandMode();
			else
				((XBeeDevice)xbeeDevice.getXBeeInterface()).enterATCommandMode();
		}catch(Exception e) {
			// Do nothing.
		}
	}
	
	/**
	 * Exits of AT command mode.
	 */
	private void exitATCommandMode() {
		try {
			if (xbeeDevice.isLocal) 
				xbeeDevice.exitATCommandMode();
			else
				((XBeeDevice)xbeeDevice.getXBeeInterface()).exitATCommandMode();
		} catch(Exception e) {
			// Do nothing.
		}
	}
	
	/**
	 * Initiates the node discovery process in AT mode.
	 * 
	 * @param listener The discovery listener if the operation is asynchronous
	 *                 or {@code null} if the operation is synchronous.
	 *                 
	 * @throws XBeeException if there is an error stopping the local device or
	 *                       asking for all devices..
	 * @throws InvalidModeException if the local XBee device is not in API mode. 																 												
	 */
	private void discoverDevicesAT(final INodeDiscoveryListener listener) throws XBeeException, InvalidModeException {
		devices = new ArrayList<XBeeDevice>();

		final XBeeRawReceiveListener rawReceiveListener = new XBeeRawReceiveListener() {
			
			/*
			 * (non-Javadoc)
			 * @see com.pelviza.xbee.listeners.XBeeRawReceiveListener#dataReceived(byte[])
			 */
			@Override
			public void dataReceived(byte[] data) {
				// Data that arrives after the discovery has ended or been stopped is dropped.
				if (!running)
					return;
				
				synchronized (myLock) {
					// copy the received buffer.
					tempData = data;
					
					// Check for AT ERROR.
					if (ERROR_AT.equals(new String(data))) {
						running = false;
						if (listener != null)
							listener.discoveryError(xbeeDevice, null);
					}
					
					// Wakes the write thread, which copies tempData into the pipe under myLock.
					// tempData only ever holds the latest chunk.
					synchronized (pipedOutputStream) {
						pipedOutputStream.notify();
					}
				}
			}
		};
		xbeeDevice.addRawReceiveListener(rawReceiveListener);
		
		startATNodesWriteThread();
		startATNodesReadThread(listener);
		
		sendNodeDiscoverCommand();
		
		long deadLine = new Date().getTime() + timeout;
		// The loop ends only when running is false and the deadline has passed as well. With the
		// default 20000 ms timeout it lasts the full 20 s, even if the end of the list arrives
		// after 2 s. With NO_TIMEOUT the deadline is already in the past, so the loop ends as soon
		// as running is cleared.
		while (running || new Date().getTime() < deadLine) {
			if (timeout != NO_TIMEOUT && new Date().getTime() >= deadLine){
				running = false;
				synchronized (myLock) {
					try {
						// The read thread can be blocked inside pipedInputStream.read(). These
						// bytes let that read return, so the thread sees that running is false and
						// ends.
						pipedOutputStream.write("exit".getBytes()); // To make read possible
					} catch (IOException e) {
						e.printStackTrace();
					}
					synchronized (pipedOutputStream) {
						pipedOutputStream.notify();
					}
				}
			}else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}

		// Once this listener is removed, replies to the restore commands below cannot reach
		// dataReceived or the pipe.
		xbeeDevice.removeRawReceiveListener(rawReceiveListener);

		if (discoverOnlyMySelf)
			xbeeDevice.setParameter(DISCOVER_TIME_COMMAND, oldNTValue, false);
		
		if (oldNOValue != null)
			xbeeDevice.setParameter(DISCOVER_OPTIONS_COMMAND, oldNOValue, false);
		
		if (discoverOnlyMySelf || oldNOValue != null)
			xbeeDevice.sendATCommand(new ATCommand(APPLY_CHANGES_COMMAND), false);
		
		// A full discovery leaves command mode here. When discovering only the local node, command
		// mode stays active on return.
		if (!discoverOnlyMySelf)
			exitATCommandMode();
		
		// Notify that the operation is finished.
		if (listener != null)
			listener.discoveryFinished(xbeeDevice);
	}
	
	/**
	 * Initiates the node discovery process in API mode.
	 * 
	 * @param listener The discovery listener if the operation is asynchronous
	 *                 or {@code null} if the operation is synchronous.
	 *                 
	 * @throws XBeeException if there is an error stopping the local device or
	 *                       asking for all devices..
	 * @throws InvalidModeException if the local XBee device is not in API mode. 									 												
	 */
	private void discoverDevicesAPI(final INodeDiscoveryListener listener) throws XBeeException, InvalidModeException {
		devices = new ArrayList<XBeeDevice>();
		activeInitializations = 0;
		
		XBeePacketReceiveListener packetReceiveListener = new XBeePacketReceiveListener() {
			
			/*
			 * (non-Javadoc)
			 * @see com.pelviza.xbee.listeners.XBeePacketReceiveListener#packetReceived(XBeePacket)
			 */
			@Override
			public void packetReceived(final XBeePacket receivedPacket) {
				if (!running)
					return;

				// Each packet is handled on its own thread, so a device that takes long to
				// initialize does not hold up the next packets. Devices can therefore be reported
				// concurrently and in any order, which is why devices is locked when a device is
				// added.
				Thread processPacketThread = new Thread() {
					public void run() {
						boolean parsing = false;
						try {
							XBeeDevice newDevice = null;
							if (((XBeeAPIPacket)receivedPacket).getAPIID() == XBeeAPIType.AT_COMMAND_RESPONSE) {
								// Process local response
								ATCommandResponsePacket packet = (ATCommandResponsePacket)receivedPacket;
								
								// Responses with another frame ID belong to other requests,
								// including other NodeDiscovery instances on the same device.
								if (packet.getFrameID() != frameID)
									return;
								if (!packet.getCommand().equals(DISCOVER_DEVICES_COMMAND))
									return;
								
								// If there is not data, it means that the discovery process finished.
								if (packet.getCommandData() == null || packet.getCommandData().length == 0) {
									if (packet.getStatus() != ATCommandStatus.OK && listener != null)
										listener.discoveryError(xbeeDevice, packet.getStatus().getDescription());
									running = false;
									return;
								}

								// This count of parses in progress lets discoverDevicesAPI wait
								// for devices still being initialized before it reports
								// discoveryFinished.
								synchronized (myLock) {
									activeInitializations += 1;
								}
								parsing = true;
								newDevice = parseDiscoveryAPIData(packet.getCommandData());
								parsing = false;
								synchronized (myLock) {
									activeInitializations -= 1;
								}

							} else if (((XBeeAPIPacket)receivedPacket).getAPIID() == XBeeAPIType.REMOTE_COMMAND_RESPONSE) {
								RemoteATCommandResponsePacket packet = (RemoteATCommandResponsePacket)receivedPacket;
								
								if (packet.getFrameID() != frameID)
									return;
								if (!packet.getCommand().equals(DISCOVER_DEVICES_COMMAND))
									return;
								
								// If there is not data, it means that the discovery process finished.
								if (packet.getCommandParameter() == null || packet.getCommandParameter().length == 0) {
									if (packet.getStatus() == ATCommandStatus.OK)
										running = false;
									return;
								}

								synchronized (myLock) {
									activeInitializations += 1;
								}
								parsing = true;
								newDevice = parseDiscoveryAPIData(packet.getCommandParameter());
								parsing = false;
								synchronized (myLock) {
									activeInitializations -= 1;
								}
							}
							
							if (newDevice != null) {
								// Notify the new discovered device.
								if (listener != null)
									listener.deviceDiscovered(xbeeDevice, newDevice);
								else
									synchronized (devices) {
										devices.add(newDevice);
									}
								
								// When discovering only the local node, the first response
								// carrying its own 64-bit address ends the discovery.
								if (discoverOnlyMySelf && newDevice.get64bitAddress().equals(xbeeDevice.get64bitAddress()))
									running = false;
							}
							
						} catch (Exception e){
							e.printStackTrace();
							// When parseDiscoveryAPIData throws, the decrement after it is
							// skipped, and this one keeps the count balanced.
							if (parsing) {
								synchronized (myLock) {
									activeInitializations -= 1;
								}
							}
						}
					}
				};
				
				processPacketThread.start();
			}
		};

		xbeeDevice.addPacketReceiveListener(packetReceiveListener);

		// Send the discover command.
		sendNodeDiscoverCommand();
		
		long deadLine = new Date().getTime() + timeout;
		while (running || new Date().getTime() < deadLine) {
			if (timeout != NO_TIMEOUT && new Date().getTime() >= deadLine){
				running = false;
			}else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}

		// From here on, packets no longer reach this discovery; threads that have already started
		// still finish.
		xbeeDevice.removePacketReceiveListener(packetReceiveListener);

		// NT is restored only in the case where enableLocalDiscovery changed it.
		if (discoverOnlyMySelf)
			xbeeDevice.setParameter(DISCOVER_TIME_COMMAND, oldNTValue);
		
		if (oldNOValue != null)
			xbeeDevice.setParameter(DISCOVER_OPTIONS_COMMAND, oldNOValue);
		
		if (discoverOnlyMySelf || oldNOValue != null)
			xbeeDevice.sendATCommand(new ATCommand(APPLY_CHANGES_COMMAND), false);
		
		// Waits at most REMOTE_API_INITIALIZATION_TIMEOUT (6000 ms) for packet threads that are
		// still parsing and initializing devices. After that, discoveryFinished is sent
		// regardless, and devices that finish later are still added or reported.
		long deadLine2 = new Date().getTime() + REMOTE_API_INITIALIZATION_TIMEOUT;
		while (new Date().getTime() < deadLine2) {
			synchronized (myLock) {
				if (activeInitializations <= 0)
					break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		
		// Notify that the operation is finished.
		if (listener != null)
			listener.discoveryFinished(xbeeDevice);
	}
	
	/**
	 * Sends the "ND" AT command to start the discovery process after setting the
	 * necessary discovery parameters (Node timeout, discover myself, etc).
	 * 
	 * @throws XBeeException if there is an error stopping the local device or
	 *                       asking for all devices..
	 * @throws InvalidModeException if the local XBee device is not in API mode. 																		
	 */
	private void sendNodeDiscoverCommand() throws XBeeException, InvalidModeException {
		
		if (xbeeDevice.isLocal) {
			if (xbeeDevice.getMode() == XBeeMode.AT) {
				// In discoverOnlyMySelf mode the local node identifier is passed as the ND
				// parameter; otherwise ND is sent without one. AT-mode replies arrive as raw data,
				// not as packets.
				if (discoverOnlyMySelf)
					xbeeDevice.sendATCommandAsync(new ATCommand(DISCOVER_DEVICES_COMMAND, xbeeDevice.getNodeIdentifier()), false);
				else
					xbeeDevice.sendATCommandAsync(new ATCommand(DISCOVER_DEVICES_COMMAND), false);
			} else {
				if (discoverOnlyMySelf)
					xbeeDevice.sendXBeePacketAsync(new ATCommandPacket(frameID, DISCOVER_DEVICES_COMMAND, xbeeDevice.getNodeIdentifier()));
				else
					xbeeDevice.sendXBeePacketAsync(new ATCommandPacket(frameID, DISCOVER_DEVICES_COMMAND, (String)null));
			}
		} else {
			// For a remote device, ND is sent to that node, and its replies come back as remote
			// command responses carrying this frameID. discoverOnlyMySelf does not change this
			// request.
			xbeeDevice.sendXBeePacketAsync(new RemoteATCommandPacket(frameID, xbeeDevice.get64bitAddress(), xbeeDevice.get16bitAddress(), 0, DISCOVER_DEVICES_COMMAND, ""));
		}
	}

	/**
	 * Parses the XBee information received when processing a discovery operation 
	 * in API mode.
	 * 
	 * @param data The data received in an "ND" command response.
	 * 
	 * @return The XBee device associated with the information received.
	 * 
	 * @throws XBeeException if there is a communication problem with the XBee 
	 *                       device.
	 */
	private XBeeDevice parseDiscoveryAPIData(byte[] data) throws XBeeException {
		XBeeDevice newDevice = null;

		XBee16BitAddress remote16bitAddress = null;
		XBee64BitAddress remote64bitAddress = null;
		XBeeDeviceType deviceType = XBeeDeviceType.UNKNOWN;
		String nodeID = null;
		
		// Create an input stream to handle the data received.
		ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
	
		// The first two bytes are the 16 bit address of the sender.
		remote16bitAddress = new XBee16BitAddress(ByteUtils.readBytes(2, inputStream));
		// The next 8 bytes are the 64 bit address of the sender.
		remote64bitAddress = new XBee64BitAddress(ByteUtils.readBytes(8, inputStream));

		// Discovered devices are attached to the local device, so when discovering through a
		// remote node, that node's interface is used.
		XBeeDevice localDevice = xbeeDevice;
		if (xbeeDevice.isRemote())
			localDevice = ((XBeeDevice)xbeeDevice.getXBeeInterface());

		// After the two addresses, these protocols send: node identifier, parent 16-bit address (2
		// bytes), device type (1), status (1), profile ID (2) and manufacturer ID (2). That gives
		// 18 fixed bytes plus the node identifier.
		switch (xbeeDevice.getXBeeProtocol()) {
		case DIGI_POINT:
		case XLR:
		case XLR_DM:
		case SX:
		case XLR_MODULE:
		case ZIGBEE:
		case ZNET:
		case DIGI_MESH:
		case XTEND_DM:
			// Node identifier.
			nodeID = ByteUtils.readString(inputStream);
			// The next two bytes are the 16-bit address of the parent device.
			XBee16BitAddress parent16bitAddress = new XBee16BitAddress(ByteUtils.readBytes(2, inputStream));
			// 13 - The device type identifier.
			deviceType = XBeeDeviceType.get(inputStream.read());
			// 1  - Status (Reserved).
			ByteUtils.readBytes(1, inputStream);
			// 2  - Profile ID.
			byte[] profileID = ByteUtils.readBytes(2, inputStream);
			// 2  - Manufacturer ID.
			byte[] manufacturerID = ByteUtils.readBytes(2, inputStream);
			
			switch (xbeeDevice.getXBeeProtocol()) {
			case ZIGBEE:
				try {
					if (initializeDevices)
						newDevice = new ZigBeeDevice(localDevice, nodeID, remote16bitAddress, remote64bitAddress, deviceType, parent16bitAddress);
					else
						newDevice = new ZigBeeDevice(localDevice, nodeID, remote16bitAddress, remote64bitAddress, deviceType, parent16bitAddress, false);
				} catch (XBeeException e) {
					// This exception would come when initializing the device (if flag enabled), so in this case (simply ignore it
					// as the user already knows that it will happen. Create it now with no initialization.
					newDevice = new ZigBeeDevice(localDevice, nodeID, remote16bitAddress, remote64bitAddress, deviceType, parent16bitAddress, false);
				}
				((ZigBeeDevice)newDevice).setProfileID(profileID);
				((ZigBeeDevice)newDevice).setManufacturerID(manufacturerID);
				break;
			case DIGI_MESH:
				try {
					if (initializeDevices)
						newDevice = new DigiMeshDevice(localDevice, nodeID, remote64bitAddress, deviceType);
					else
						newDevice = new DigiMeshDevice(localDevice, nodeID, remote64bitAddress, deviceType, false);
				} catch (XBeeException e) {
					// This exception would come when initializing the device (if flag enabled), so in this case (simply ignore it
					// as the user already knows that it will happen. Create it now with no initialization.
					newDevice = new DigiMeshDevice(localDevice, nodeID, remote64bitAddress, deviceType, false);
				}
				((DigiMeshDevice)newDevice).setProfileID(profileID);
				((DigiMeshDevice)newDevice).setManufacturerID(manufacturerID);
				break;
			case XTEND_DM:
				try {
					if (initializeDevices)
						newDevice = new XTendDigiMeshDevice(localDevice, nodeID, remote64bitAddress, deviceType);
					else
						newDevice = new XTendDigiMeshDevice(localDevice, nodeID, remote64bitAddress, deviceType, false);
				} catch (XBeeException e) {
					// This exception would come when initializing the device (if flag enabled), so in this case (simply ignore it
					// as the user already knows that it will happen. Create it now with no initialization.
					newDevice = new XTendDigiMeshDevice(localDevice, nodeID, remote64bitAddress, deviceType, false);
				}
				((XTendDigiMeshDevice)newDevice).setProfileID(profileID);
				((XTendDigiMeshDevice)newDevice).setManufacturerID(manufacturerID);
				break;
			case DIGI_POINT:
				try {
					if (initializeDevices)
						newDevice = new DigiPointDevice(localDevice, nodeID, remote16bitAddress, remote64bitAddress, deviceType);
					else
						newDevice = new DigiPointDevice(localDevice, nodeID, remote16bitAddress, remote64bitAddress, deviceType, false);
				} catch (XBeeException e) {
					// This exception would come when initializing the device (if flag enabled), so in this case (simply ignore it
					// as the user already knows that it will happen. Create it now with no initialization.
					newDevice = new DigiPointDevice(localDevice, nodeID, remote16bitAddress, remote64bitAddress, deviceType, false);
				}
				((DigiPointDevice)newDevice).setProfileID(profileID);
				((DigiPointDevice)newDevice).setManufacturerID(manufacturerID);
				break;
			case ZNET:
				try {
					if (initializeDevices)
						newDevice = new ZNetDevice(localDevice, nodeID, remote16bitAddress, remote64bitAddress, deviceType, parent16bitAddress);
					else
						newDevice = new ZNetDevice(localDevice, nodeID, remote16bitAddress, remote64bitAddress, deviceType, parent16bitAddress, false);
				} catch (XBeeException e) {
					// This exception would come when initializing the device (if flag enabled), so in this case (simply ignore it
					// as the user already knows that it will happen. Create it now with no initialization.
					newDevice = new ZNetDevice(localDevice, nodeID, remote16bitAddress, remote64bitAddress, deviceType, parent16bitAddress, false);
				}
				((ZNetDevice)newDevice).setProfileID(profileID);
				((ZNetDevice)newDevice).setManufacturerID(manufacturerID);
				break;
			case XLR:
			case XLR_DM:
				try {
					if (initializeDevices)
						newDevice = new XlrDevice(localDevice, nodeID, remote64bitAddress, deviceType);
					else
						newDevice = new XlrDevice(localDevice, nodeID, remote64bitAddress, deviceType, false);
				} catch (XBeeException e) {
					// This exception would come when initializing the device (if flag enabled), so in this case (simply ignore it
					// as the user already knows that it will happen. Create it now with no initialization.
					newDevice = new XlrDevice(localDevice, nodeID, remote64bitAddress, deviceType, false);
				}
				((XlrDevice)newDevice).setProfileID(profileID);
				((XlrDevice)newDevice).setManufacturerID(manufacturerID);
				break;
			case SX:
				try {
					if (initializeDevices)
						newDevice = new SXDevice(localDevice, nodeID, remote64bitAddress, deviceType);
					else
						newDevice = new SXDevice(localDevice, nodeID, remote64bitAddress, deviceType, false);
				} catch (XBeeException e) {
					// This exception would come when initializing the device (if flag enabled), so in this case (simply ignore it
					// as the user already knows that it will happen. Create it now with no initialization.
					newDevice = new SXDevice(localDevice, nodeID, remote64bitAddress, deviceType, false);
				}
				((SXDevice)newDevice).setProfileID(profileID);
				((SXDevice)newDevice).setManufacturerID(manufacturerID);
				break;
			case XLR_MODULE:
				try {
					if (initializeDevices)
						newDevice = new XlrModuleDevice(localDevice, nodeID, remote64bitAddress, deviceType);
					else
						newDevice = new XlrModuleDevice(localDevice, nodeID, remote64bitAddress, deviceType, false);
				} catch (XBeeException e) {
					// This exception would come when initializing the device (if flag enabled), so in this case (simply ignore it
					// as the user already knows that it will happen. Create it now with no initialization.
					newDevice = new XlrModuleDevice(localDevice, nodeID, remote64bitAddress, deviceType, false);
				}
				((XlrModuleDevice)newDevice).setProfileID(profileID);
				((XlrModuleDevice)newDevice).setManufacturerID(manufacturerID);
				break;
			default: // no need to handle this as the enclosing switch perform this check
				break;
			}
			break;
			
		// 802.15.4 records carry signal strength and node identifier but no device type, so the
		// type stays UNKNOWN.
		case RAW_802_15_4:
			// 1  - Signal Strength.
			int signalStrength = inputStream.read();
			// Node identifier.
			nodeID = ByteUtils.readString(inputStream);
			
			try {
				if (initializeDevices)
					newDevice = new Raw802Device(localDevice, nodeID, remote16bitAddress, remote64bitAddress, deviceType);
				else
					newDevice = new Raw802Device(localDevice, nodeID, remote16bitAddress, remote64bitAddress, deviceType, false);
			} catch (XBeeException e) {
				// This exception would come when initializing the device (if flag enabled), so in this case (simply ignore it
				// as the user already knows that it will happen. Create it now with no initialization.
				newDevice = new Raw802Device(localDevice, nodeID, remote16bitAddress, remote64bitAddress, deviceType, false);
			}
			((Raw802Device)newDevice).setSignalStrength(signalStrength);
			break;
			
		// Nothing past the addresses is read here, so nodeID stays null and the type stays
		// UNKNOWN.
		default:
			try {
				if (initializeDevices)
					newDevice = new XBeeDevice(localDevice, nodeID, remote64bitAddress, deviceType, true);
				else 
					newDevice = new XBeeDevice(localDevice, nodeID, remote64bitAddress, deviceType, false);
			} catch (XBeeException e) {
				// This exception would come when initializing the device (if flag enabled), so in this case (simply ignore it
				// as the user already knows that it will happen. Create it now with no initialization.
				newDevice = new XBeeDevice(localDevice, nodeID, remote64bitAddress, deviceType, false);
			}
			break;
		}

		return newDevice;
	}
	
	/**
	 * Parses the XBee information received when processing a discovery operation 
	 * in AT mode.
	 * 
	 * @param inputStream The input stream used to read the data received in 
	 * 					  an "ND" command response.
	 * 
	 * @return The XBee device associated with the information received.
	 */
	private XBeeDevice parseDiscoveryATData(ByteArrayInputStream inputStream) {
		XBeeDevice newDevice = null;

		XBee16BitAddress remote16bitAddress = null;
		XBee64BitAddress remote64bitAddress = null;
		XBeeDeviceType deviceType = null;
		String nodeID = null;
		
		// MY
		remote16bitAddress = new XBee16BitAddress(new String(ByteUtils.newByteArray(readATParam(inputStream), 4)));
		// A record that runs out after any field is incomplete. It yields null, and nothing is
		// reported for it.
		if (inputStream.available() == 0)
			return null;
		
		// SH
		String remote64bitAddressH = new String(ByteUtils.newByteArray(readATParam(inputStream), 8));
		if (inputStream.available() == 0)
			return null;
		
		// SL
		String remote64bitAddressL = new String(ByteUtils.newByteArray(readATParam(inputStream), 8));
		remote64bitAddress = new XBee64BitAddress(remote64bitAddressH + remote64bitAddressL);
		if (inputStream.available() == 0)
			return null;

		XBeeDevice localDevice = xbeeDevice;
		if (xbeeDevice.isRemote())
			localDevice = ((XBeeDevice)xbeeDevice.getXBeeInterface());

		switch (xbeeDevice.getXBeeProtocol()) {
		case DIGI_POINT:
		case XLR:
		case XLR_DM:
		case SX:
		case XLR_MODULE:
		case ZIGBEE:
		case ZNET:
		case DIGI_MESH:
		case XTEND_DM:
			// NI
			nodeID = new String(readATParam(inputStream));
			if (inputStream.available() == 0)
				return null;
			
			// MP	
			XBee16BitAddress parent16bitAddress = new XBee16BitAddress(new String(ByteUtils.newByteArray(readATParam(inputStream), 4)));
			if (inputStream.available() == 0)
				return null;
			
			// DD	
			deviceType = XBeeDeviceType.get(Integer.parseInt(new String(readATParam(inputStream)), 16));
			if (inputStream.available() == 0)
				return null;
			
			// Skip the next line.
			ByteUtils.readUntilCR(inputStream);
			if (inputStream.available() == 0)
				return null;
			
			// Profile ID.
			byte[] profileID = ByteUtils.stringToByteArray(new String(readATParam(inputStream)));
			if (inputStream.available() == 0)
				return null;
			
			// Manufacturer ID.
			byte[] manufacturerID = ByteUtils.stringToByteArray(new String(readATParam(inputStream)));
			if (inputStream.available() == 0)
				return null;
			
			switch (xbeeDevice.getXBeeProtocol()) {
			case ZIGBEE:
				try {
					// AT-mode records always create devices without initialization, whatever
					// initializeDevices is set to.
					newDevice = new ZigBeeDevice(localDevice, nodeID, remote16bitAddress, remote64bitAddress, deviceType, parent16bitAddress, false);
				} catch (XBeeException e) {}
				((ZigBeeDevice)newDevice).setProfileID(profileID);
				((ZigBeeDevice)newDevice).setManufacturerID(manufacturerID);
				break;
			case DIGI_MESH:
				try {
					newDevice = new DigiMeshDevice(localDevice, nodeID, remote64bitAddress, deviceType, false);
				} catch (XBeeException e) {}
				((DigiMeshDevice)newDevice).setProfileID(profileID);
				((DigiMeshDevice)newDevice).setManufacturerID(manufacturerID);
				break;
			case XTEND_DM:
				try {
					newDevice = new XTendDigiMeshDevice(localDevice, nodeID, remote64bitAddress, deviceType, false);
				} catch (XBeeException e) {}
				((XTendDigiMeshDevice)newDevice).setProfileID(profileID);
				((XTendDigiMeshDevice)newDevice).setManufacturerID(manufacturerID);
				break;
			case DIGI_POINT:
				try {
					newDevice = new DigiPointDevice(localDevice, nodeID, remote16bitAddress, remote64bitAddress, deviceType, false);
				} catch (XBeeException e) {}
				((DigiPointDevice)newDevice).setProfileID(profileID);
				((DigiPointDevice)newDevice).setManufacturerID(manufacturerID);
				break;
			case ZNET:
				try {
					newDevice = new ZNetDevice(localDevice, nodeID, remote16bitAddress, remote64bitAddress, deviceType, parent16bitAddress, false);
				} catch (XBeeException e) {}
				((ZNetDevice)newDevice).setProfileID(profileID);
				((ZNetDevice)newDevice).setManufacturerID(manufacturerID);
				break;
			case XLR:
			case XLR_DM:
				try {
					newDevice = new XlrDevice(localDevice, nodeID, remote64bitAddress, deviceType, false);
				} catch (XBeeException e) {}
				((XlrDevice)newDevice).setProfileID(profileID);
				((XlrDevice)newDevice).setManufacturerID(manufacturerID);
				break;
			case SX:
				try {
					newDevice = new SXDevice(localDevice, nodeID, remote64bitAddress, deviceType, false);
				} catch (XBeeException e) {}
				((SXDevice)newDevice).setProfileID(profileID);
				((SXDevice)newDevice).setManufacturerID(manufacturerID);
				break;
			case XLR_MODULE:
				try {
					newDevice = new XlrModuleDevice(localDevice, nodeID, remote64bitAddress, deviceType, false);
				} catch (XBeeException e) {}
				((XlrModuleDevice)newDevice).setProfileID(profileID);
				((XlrModuleDevice)newDevice).setManufacturerID(manufacturerID);
				break;
			default: // no need to handle this as the enclosing switch perform this check
				break;
			}
			break;
			
		// Protocols outside the list above send only signal strength, as hex text ("28" gives 40),
		// and node identifier. deviceType therefore stays null on this path.
		default:
			// DBM
			int signalStrength = Integer.parseInt(new String(readATParam(inputStream)), 16);
			if (inputStream.available() == 0)
				return null;
			
			// NI
			nodeID = new String(readATParam(inputStream));

			if (xbeeDevice.getXBeeProtocol() == XBeeProtocol.RAW_802_15_4) {
				try {
					newDevice = new Raw802Device(localDevice, nodeID, remote16bitAddress, remote64bitAddress, deviceType, false);
				} catch (XBeeException e) {}
				((Raw802Device)newDevice).setSignalStrength(signalStrength);
			} else {
				try {
					newDevice = new XBeeDevice(localDevice, nodeID, remote64bitAddress, deviceType, false);
				} catch (XBeeException e) {}
			}
			break;
		}

		// Consumes the rest of the record, up to two consecutive CRs or the end of the data.
		byte previousByte = -1;
		byte readByte;
		while ((readByte = (byte) inputStream.read()) != -1) {
			if (readByte == 0x0D && previousByte == 0x0D)
				break;
			else 
				previousByte = readByte;
		}

		return newDevice;
	}
	
	/**
	 * Configures the local XBee to perform the node discovery.
	 * 
	 * @param communicationMode The mode in which the local XBee are communicating.
	 * 
	 * @throws XBeeException if there is any exception configuring the local XBee.
	 */
	private void enableLocalDiscovery(XBeeMode communicationMode) throws XBeeException {
		// In AT mode the device is put into command mode before any parameter is read or written.
		// enterATCommandMode swallows a failure to enter it, so such a failure only shows in later
		// calls.
		if (communicationMode == XBeeMode.AT)
			enterATCommandMode();

		// Read the previous value so we restore it later.
		if (discoveryOption != OPTION_DONT_MODIFY)
			oldNOValue = xbeeDevice.readParameter(DISCOVER_OPTIONS_COMMAND, false);
		
		// Each protocol family takes its own NO value for the two options. An option value other
		// than the three constants still reads NO, later writes it back and sends AC, but writes
		// nothing here.
		switch (xbeeDevice.getXBeeProtocol()) {
		case ZIGBEE:
		case ZNET:
			switch (discoveryOption) {
			case OPTION_DISCOVER_MYSELF:
				xbeeDevice.setParameter(DISCOVER_OPTIONS_COMMAND, "3", false);
				break;

			case OPTION_DONT_DISCOVER_MYSELF:
				xbeeDevice.setParameter(DISCOVER_OPTIONS_COMMAND, "1", false);
				break;
				
			case OPTION_DONT_MODIFY: // no need to consider it as the enclosing switch perform this check
			default:
				break;
			}
			break;
			
		case DIGI_POINT:
		case XLR:
		case XLR_DM:
		case SX:
		case XLR_MODULE:
		case DIGI_MESH:
		case XTEND_DM:
			switch (discoveryOption) {
			case OPTION_DISCOVER_MYSELF:
				xbeeDevice.setParameter(DISCOVER_OPTIONS_COMMAND, "7", false);
				break;

			case OPTION_DONT_DISCOVER_MYSELF:
				xbeeDevice.setParameter(DISCOVER_OPTIONS_COMMAND, "5", false);
				break;
				
			case OPTION_DONT_MODIFY: // no need to consider it as the enclosing switch perform this check
			default:
				break;
			}
			break;
			
		default:
			switch (discoveryOption) {
			case OPTION_DISCOVER_MYSELF:
				xbeeDevice.setParameter(DISCOVER_OPTIONS_COMMAND, "1", false);
				break;

			case OPTION_DONT_DISCOVER_MYSELF:
				xbeeDevice.setParameter(DISCOVER_OPTIONS_COMMAND, "0", false);
				break;
				
			case OPTION_DONT_MODIFY: // no need to consider it as the enclosing switch perform this check
			default:
				break;
			}
			break;
		}			
		
		// NT is only touched when discovering the local node alone. Its old value is saved so that
		// the discovery methods can write it back.
		if (discoverOnlyMySelf) {
			oldNTValue = xbeeDevice.readParameter(DISCOVER_TIME_COMMAND, false);
			// NT is written in units of 100 ms, as hex text. The 3200 ms ZigBee wait from
			// discoverMySelf becomes 32, which is 0x20, and 1500 ms becomes 15. Any remainder
			// below 100 ms is dropped.
			xbeeDevice.setParameter(DISCOVER_TIME_COMMAND, HexUtils.byteArrayToHexString(ByteUtils.intToByteArray(timeout / 100)), false);
		}
		
		// A single AC applies all of the changes above at once.
		if (discoverOnlyMySelf || discoveryOption != OPTION_DONT_MODIFY)
			xbeeDevice.sendATCommand(new ATCommand(APPLY_CHANGES_COMMAND), false);
	}

	/**
	 * Reads the byte array of current AT command parameter value.
	 * 
	 * @param is The input stream wherein the AT response is stored.
	 * 
	 * @return The byte array of current AT command parameter value.
	 */
	private byte[] readATParam(ByteArrayInputStream is) {
		byte[] param = ByteUtils.readUntilCR(is);
		// Lines holding only a CR, and "OK" lines, are skipped and the next line is read instead.
		// They therefore never shift the field order.
		if (param.length == 1 && param[0] == 0x0D)
			return readATParam(is);
		if (param.length == 2 && param[0] == 0x4F && param[1] == 0x4B) // strip "OK"
			return readATParam(is);
		return param;
	}

	/**
	 * Returns whether the process is being performed or not.
	 *
	 * @return {@code true} if the process is running, {@code false} otherwise.
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Stops the Node discovery process. This operation is only valid if it was 
	 * started asynchronously through {@link NodeDiscovery#discoverDevices(INodeDiscoveryListener)}.
	 * 
	 * @see #discoverDevices(INodeDiscoveryListener)
	 * @see INodeDiscoveryListener
	 */
	public void stop() {
		// Only clears running, after which incoming data is ignored. With a timeout set, the
		// waiting loops still run to their deadline before discoveryFinished is called.
		running = false;
	}
	
	/**
	 * Returns whether the process has finished or not.
	 *
	 * @return {@code true} if the process has finished, {@code false} if the
	 *         process has not finished yet.
	 */
	public boolean hasFinished() {
		return finished;
	}
	
	private void startATNodesWriteThread() {
		pipedOutputStream = new PipedOutputStream();
		Thread writeATDevicesThread = new Thread() {
			/*
			 * (non-Javadoc)
			 * @see java.lang.Thread#run()
			 */
			public void run() {
				while(running) {
					synchronized (pipedOutputStream) {
						try {
							// Each wake-up writes the current tempData once. Wake-ups come from
							// dataReceived, from the timeout in discoverDevicesAT, and from the
							// read thread when it ends.
							pipedOutputStream.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// A wake-up after running was cleared is a shutdown signal, so nothing is
					// written.
					if (!running) {
						break;
					}

					synchronized (myLock) {
						try {
							if (tempData != null) {
								pipedOutputStream.write(tempData);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};

		writeATDevicesThread.start();
	}

	
	private void startATNodesReadThread(final INodeDiscoveryListener listener) {
		Thread parseATDevicesThread = new Thread() {
			/*
			 * (non-Javadoc)
			 * @see java.lang.Thread#run()
			 */
			public void run() {				
				try {
					Thread.sleep(25);
					// pipedOutputStream is created before this thread starts, and this
					// constructor connects to it. If connecting fails, the write thread is
					// woken once and this thread ends without parsing anything.
					pipedInputStream = new PipedInputStream(pipedOutputStream);
				} catch (Exception e1) {
					e1.printStackTrace();
					synchronized (pipedOutputStream) {
						pipedOutputStream.notify();
					}
					return;
				}

				while(running) {
					ByteArrayOutputStream deviceData = new ByteArrayOutputStream();
					boolean deviceFound = false;
					try {
						while (running && !deviceFound) {
							byte b = (byte) pipedInputStream.read();
							if (b == -1)
								continue;

							deviceData.write(b);

							byte[] byteArray = deviceData.toByteArray();

							// A record ends at two consecutive CRs, and the buffer then starts
							// afresh. A single CR that arrives first in a new buffer ends the
							// whole discovery at the branch below. That CR is either the third CR
							// right after a record or the only byte of an empty reply.
							if (byteArray.length > 2) { // at least it is needed \r\r\r
								if (byteArray[deviceData.size()-1] == 0x0D && byteArray[deviceData.size()-2] == 0x0D && byteArray[deviceData.size()-3] == 0x0D) {
									running = false;
									break;
								} else if (byteArray[deviceData.size()-1] == 0x0D && byteArray[deviceData.size()-2] == 0x0D) {
									deviceFound = true;
								}
							} else if (byteArray.length == 1) {
								if (byteArray[deviceData.size()-1] == 0x0D) {
									running = false;
									break;
								}
							}
						}

						// A partial record still in the buffer when the discovery ends is dropped.
						if (!running)
							break;

						ByteArrayInputStream inputStream = new ByteArrayInputStream(deviceData.toByteArray());
						XBeeDevice newDevice = parseDiscoveryATData(inputStream);
						if (newDevice != null) {
							// Notify the new discovered device.
							if (listener != null)
								listener.deviceDiscovered(xbeeDevice, newDevice);
							else
								synchronized (devices) {
									devices.add(newDevice);
								}
							// The same stop rule as in API mode: the local node's own address ends
							// a discovery of itself.
							if (discoverOnlyMySelf && newDevice.get64bitAddress().equals(xbeeDevice.get64bitAddress())) {
								running = false;
								break;
							}
						}

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				// Wakes the write thread so that it sees running is false and ends.
				synchronized (pipedOutputStream) {
					pipedOutputStream.notify();
				}
			}
		};

		parseATDevicesThread.start();
	}

	/**
	 * The listener interface for receiving asynchronous discovery events.
	 * 
	 * <p>The class that is interested in processing a discovery event implements 
	 * this interface, and the object created with that class is registered using 
	 * the {@code discoverDevices} method. When the discovery event occurs, that 
	 * object's appropriate method is invoked.</p>
	 * <p>The end of the discovery process is indicated by the 
	 * {@code discoveryFinished} method.</p>
	 * 
	 * @see NodeDiscovery
	 * @see XBeeDevice
	 */
	public interface INodeDiscoveryListener {
		
		/**
		 * This method is called whenever a new device is discovered.
		 * 
		 * @param device The local {@code XBeeDevice} which is performing the 
		 *               asynchronous discovery process.
		 * @param discoveredDevice The new discovered device.
		 */
		public void deviceDiscovered(XBeeDevice device, XBeeDevice discoveredDevice);

		/**
		 * Callback to handle any problem found during the discovery process.
		 * 
		 * @param device The local {@code XBeeDevice} which is performing the 
		 *               asynchronous discovery process.
		 * @param error The error returned in the discovery operation.
		 */
		public void discoveryError(XBeeDevice device, String error);
		
		/**
		 * This method is called when the discovery process is finished. 
		 * 
		 * @param device The local {@code XBeeDevice} which is performing the 
		 *               asynchronous discovery process.
		 */
		public void discoveryFinished(XBeeDevice device);
	}
}
