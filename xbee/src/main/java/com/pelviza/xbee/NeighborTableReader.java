package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.InvalidModeException;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.models.NeighborRelationship;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeDeviceType;
import com.pelviza.xbee.models.XBeeMode;
import com.pelviza.xbee.models.XBeeProtocol;
import com.pelviza.xbee.utils.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

/**
 * Reads the neighbor table of a generic ZigBee device in the network. 
 * 
 * <p>This reader is used to retrieve the neighbor table from either the local
 * XBee device or a remote XBee device.</p>
 * 
 * <p>By default, the reader uses the option to initialize the discovered devices,
 * but it can be specified in the construction of the object through the constructor.
 * Reading the neighbor table and initializing devices may take a considerable amount of time.
 * Therefore, use a {@link NeighborTableReader.INeighborTableReadListener} to get
 * notified every time a device in the table is read.</p>
 * 
 * <p>This reader also allows adding a listener to be notified when the read operation
 * is finished.</p>
 * 
 * @see XBeeDevice
 *
 */
public class NeighborTableReader extends ZDOCommand {
	/**
	 * Default operation timeout in milliseconds.
	 */
	public static final int DEFAULT_TIMEOUT = 20000;
	
	/**
	 * Each neighbor entry is 8 bytes of PAN ID, 8 of 64-bit address, 2 of 16-bit address, then one
	 * byte each for type/relationship, a skipped byte, channel, LQI and RSSI: 8+8+2+1+1+1+1 = 22
	 * bytes. A shorter remainder is discarded.
	 */
	private static final int PAYLOAD_LENGTH = 22;
	
	/**
	 * Relationship is read from bits 4 to 6 of the type/relationship byte. For example, 0x25 (0010
	 * 0101) gives a relationship of 2 and a device type of 1.
	 */
	private static final int RELATIONSHIP_BIT_OFFSET = 4;
	private static final int RELATIONSHIP_BIT_LENGTH = 3;
	
	/**
	 * Device type is read from bits 0 and 1 of the same byte.
	 */
	private static final int DEVICE_TYPE_BIT_OFFSET = 0;
	private static final int DEVICE_TYPE_BIT_LENGTH = 2;
	
	private static final int NEIGHBOR_TABLE_CLUSTER_ID = 0x0031;
	private static final int NEIGHBOR_TABLE_RECEIVE_CLUSTER_ID = 0x8031;
	
	private static final int REMOTE_API_INITIALIZATION_TIMEOUT = 6000;
	
	// Variables.
	private boolean initializeDevices = true;
	
	/**
	 * This is the table size reported by each response. Requests continue until tableIndex reaches
	 * it.
	 */
	private int totalNeighbors = 0;
	/**
	 * This is the start index sent in the next request. It advances by one per entry consumed,
	 * including entries that are skipped or fail to parse.
	 */
	private int tableIndex = 0;
	/**
	 * performFinish polls this counter. It is raised and lowered around each parseNeighbor call.
	 */
	private int activeInitializations = 0;
	
	/**
	 * This holds the relationship of the entry parsed last. parsePacketData reads it right after
	 * parseNeighbor, so the two calls must stay adjacent.
	 */
	private NeighborRelationship relationship;
	private HashMap<XBeeDevice, NeighborRelationship> neighborDevices;
	
	/**
	 * <p>Default constructor. Creates a new {@code NeighborTableReader} instance for the provided
	 * {@link XBeeDevice}.</p>
	 * 
	 * <p>The reader will use the default timeout in order to send commands and wait for
	 * responses.</p>
	 * 
	 * <p>This constructor will also initialize all discovered {@link RemoteXBeeDevice}s
	 * in the table, so the process might take a considerable amount of time.</p>
	 * 
	 * <p>The reader will automatically configure the AO parameter of the reference
	 * {@code XBeeDevice} to receive the complete information of all neighbor devices.</p>
	 * 
	 * @param xbeeDevice Local {@code XBeeDevice} for which the network needs to be retrieved. 
	 *                   It could be local or remote.
	 * 
	 * @see #NeighborTableReader(XBeeDevice, boolean)
	 * @see #NeighborTableReader(XBeeDevice, boolean, boolean, int)
	 * @see #NeighborTableReader(XBeeDevice, int)
	 * @see #DEFAULT_TIMEOUT
	 */
	public NeighborTableReader(XBeeDevice xbeeDevice) {
		this(xbeeDevice, true, true, DEFAULT_TIMEOUT);
	}
	
	/**
	 * <p>Default constructor. Creates a new {@code NeighborTableReader} instance for the provided
	 * {@link XBeeDevice}.</p>
	 * 
	 * <p>The reader will use the default timeout in order to send commands and wait for
	 * responses.</p>
	 * 
	 * <p>The reader will automatically configure the AO parameter of the reference
	 * {@code XBeeDevice} to receive the complete information of all neighbor devices.</p>
	 * 
	 * @param xbeeDevice Local {@code XBeeDevice} for which the network needs to be retrieved. 
	 *                   It could be local or remote.
	 * @param initializeDevices Flag to indicate if discovered {@link RemoteXBeeDevice}s should be 
	 *                          initialized and resolve their unknown parameters (64/16-bit addresses, 
	 *                          node identifier, parent address and device type) or not. 
	 *                          <ul>
	 *                            <li>Initializing the discovered devices takes additional time for the process to complete.</li>
	 *                            <li>Not initializing the discovered devices can result in devices with
	 *                             unknown parameters when the reader performs its operations to solve the network topology.</li>
	 *                          </ul>
	 * 
	 * @see #NeighborTableReader(XBeeDevice)
	 * @see #NeighborTableReader(XBeeDevice, boolean, boolean, int)
	 * @see #NeighborTableReader(XBeeDevice, int)
	 * @see #DEFAULT_TIMEOUT
	 */
	public NeighborTableReader(XBeeDevice xbeeDevice, boolean initializeDevices) {
		this(xbeeDevice, initializeDevices, true, DEFAULT_TIMEOUT);
	}
	
	/**
	 * <p>Default constructor. Creates a new {@code NeighborTableReader} instance for the provided
	 * {@link XBeeDevice} with the specified timeout.</p>
	 * 
	 * <p>This constructor will also initialize all discovered {@link RemoteXBeeDevice}s
	 * in the table, so the process might take a considerable amount of time.</p>
	 * 
	 * <p>The reader will automatically configure the AO parameter of the reference
	 * {@code XBeeDevice} to receive the complete information of all neighbor devices.</p>
	 * 
	 * @param xbeeDevice Local {@code XBeeDevice} for which the network needs to be retrieved. 
	 *                   It could be local or remote.
	 * @param timeout The timeout, in milliseconds, to wait for responses from the devices.
	 * 
	 * @see #NeighborTableReader(XBeeDevice)
	 * @see #NeighborTableReader(XBeeDevice, boolean)
	 * @see #NeighborTableReader(XBeeDevice, boolean, boolean, int)
	 * @see #DEFAULT_TIMEOUT
	 */
	public NeighborTableReader(XBeeDevice xbeeDevice, int timeout) {
		this(xbeeDevice, true, true, timeout);
	}
	
	/**
	 * <p>Default constructor. Creates a new {@code NeighborTableReader} instance for the provided
	 * {@link XBeeDevice} with the parameters specified.</p>
	 * 
	 * <p>The reader will use the specified timeout in order to send commands and wait for
	 * responses.</p>
	 * 
	 * @param xbeeDevice Local {@code XBeeDevice} for which the network needs to be retrieved. 
	 *                   It could be local or remote.
	 * @param initializeDevices Flag to indicate if discovered {@link RemoteXBeeDevice}s should be 
	 *                          initialized and resolve their unknown parameters (64/16-bit addresses, 
	 *                          node identifier, parent address and device type) or not. 
	 *                          <ul>
	 *                            <li>Initializing the discovered devices takes additional time for the process to complete.</li>
	 *                            <li>Not initializing the discovered devices can result in devices with
	 *                             unknown parameters when the reader performs its operations to solve the network topology.</li>
	 *                          </ul>
	 * @param configureAO Flag to indicate if the reader should configure the AO parameter of the reference
	 *                 {@code XBeeDevice} to receive the complete information of all neighbor devices or not.
	 * @param timeout The timeout, in milliseconds, to wait for responses from the devices.
	 * 
	 * @see #NeighborTableReader(XBeeDevice)
	 * @see #NeighborTableReader(XBeeDevice, boolean)
	 * @see #NeighborTableReader(XBeeDevice, int)
	 * @see #DEFAULT_TIMEOUT
	 */
	public NeighborTableReader(XBeeDevice xbeeDevice, boolean initializeDevices, boolean configureAO, int timeout) {
		super(xbeeDevice, NEIGHBOR_TABLE_CLUSTER_ID, 
				NEIGHBOR_TABLE_RECEIVE_CLUSTER_ID, 
				timeout,
				configureAO);
		this.initializeDevices = initializeDevices;
		// This is assigned again after the super call, so the field keeps the caller's value.
		this.configureAO = configureAO;
	}
	
	/**
	 * <p>Reads the complete neighbor table if it has not been read yet. Returns the map 
	 * with the read devices and their relationships.</p>
	 * 
	 * <p>This method blocks until the neighbor table retrieve process finishes.</p>
	 * 
	 * @return The nodes in the map represent each of the devices discovered that form the network. 
	 *         The value is the relationship with the reference device.
	 * 
	 * @throws XBeeException if there is any problem getting the neighbor table.
	 *                        <ul>
	 *                          <li>There was any problem cleaning the configuration.</li>
	 *                          <li>There was any problem reading the initial neighbors.</li>
	 *                          <li>The reference device is not a ZigBee or Smart Energy device.</li>
	 *                        </ul>
	 * @throws InvalidModeException if the device is local and {@code xbeeDevice} is in AT mode.
	 *                              Neighbor table read is only supported if {@code xbeeDevide}
	 *                              is in API or API Escaped modes.
	 * 
	 * @see java.util.Map.Entry
	 * @see #readNeighborTable(INeighborTableReadListener)
	 * @see com.pelviza.xbee.models.NeighborRelationship
	 */
	public HashMap<XBeeDevice, NeighborRelationship> readNeighborTable() throws XBeeException, InvalidModeException {
		// This blocks until the process ends. The map returned is the one created by
		// initializeVariables for this run.
		startProcess(null);
		return neighborDevices;
	}
	
	/**
	 * <p>Reads the complete neighbor table if it has not been read yet. Once the neighbor
	 * table has been read, the provided listener is notified.</p>
	 * 
	 * <p>The listener will be notified every time a device is read, so a considerable amount 
	 * of time could be required until all the neighbor table devices are read.</p>
	 * 
	 * @param listener The listener that will receive the events encountered during the process.
	 * 
	 * @throws XBeeException if there is any problem getting the neighbor table.
	 *                        <ul>
	 *                          <li>There was any problem cleaning the configuration.</li>
	 *                          <li>There was any problem reading the initial neighbors.</li>
	 *                          <li>The reference device is not a ZigBee or Smart Energy device.</li>
	 *                        </ul>
	 * @throws InvalidModeException if the device is local and {@code xbeeDevice} is in AT mode.
	 *                              Neighbor table read is only supported if {@code xbeeDevide}
	 *                              is in API or API Escaped modes.
	 * 
	 * @see #readNeighborTable()
	 * @see com.pelviza.xbee.models.NeighborRelationship
	 */
	public void readNeighborTable(INeighborTableReadListener listener) throws XBeeException, InvalidModeException {
		// This returns at once. Results reach the listener via neighborRead as each entry is
		// parsed.
		startProcessAsync(listener);
	}
	
	/**
	 * Parses the contents of the byte array input stream to create a neighbor from the data and 
	 * initializes the remote device if needed.
	 * 
	 * @param inputStream Array of bytes with the payload of the Mgmt_Lqi_Resp with the neighbor 
	 *                    that has to be parsed and created.
	 *                    
	 * @return The parsed, resolved and initialized neighbor, or {@code null} if it could not be created.
	 */
	private XBeeDevice parseNeighbor(ByteArrayInputStream inputStream) {
		// Check the available data.
		if (inputStream.available() < PAYLOAD_LENGTH)
		{
			// The incomplete remainder is consumed so that the parse loop in parsePacketData sees
			// no data left and stops.
			try {
				inputStream.read(new byte[inputStream.available()]);
			} catch (IOException ignore) {}
			return null;
		}
		
		// This stays null for protocols other than ZigBee/Smart Energy. Callers then drop the
		// entry.
		XBeeDevice xbeeDeviceObject = null;
		
		// Skip PAN ID.
		ByteUtils.readBytes(8, inputStream);
		
		// Read remote's 64-bit address.
		XBee64BitAddress remote64Bit = new XBee64BitAddress(ByteUtils.swapByteArray(ByteUtils.readBytes(8, inputStream)));
		// Read remote's 16-bit address.
		XBee16BitAddress remote16Bit = new XBee16BitAddress(ByteUtils.swapByteArray(ByteUtils.readBytes(2, inputStream)));
		
		// Read the byte holding the device type and the relationship.
		byte data = (byte)inputStream.read();
		// Device type (2 bits).
		XBeeDeviceType devType = XBeeDeviceType.get(ByteUtils.readIntegerFromByte(data, DEVICE_TYPE_BIT_OFFSET, DEVICE_TYPE_BIT_LENGTH));
		// Relationship (3 bits).
		relationship = NeighborRelationship.get(ByteUtils.readIntegerFromByte(data, RELATIONSHIP_BIT_OFFSET, RELATIONSHIP_BIT_LENGTH));
		
		// Read channel.
		inputStream.read();
		// Read LQI.
		inputStream.read();
		// Read incoming RSSI.
		int rssi = inputStream.read();
		
		// When reading a remote's table, the entry may be the local device itself. In that case
		// the existing local object is updated in place instead of creating a new remote.
		if (xbeeDevice.isRemote() && ((XBeeDevice)xbeeDevice.getXBeeInterface()).get64bitAddress().equals(remote64Bit)) {
			// This is the local device as a neighbor (loopback), so return the local XBee device information.
			((XBeeDevice)xbeeDevice.getXBeeInterface()).deviceType = devType;
			((XBeeDevice)xbeeDevice.getXBeeInterface()).address16 = remote16Bit;
			((ZigBeeDevice)xbeeDevice.getXBeeInterface()).signalStrength = rssi;

			return ((XBeeDevice)xbeeDevice.getXBeeInterface());
		}
		
		// Create and configure the remote device.
		XBeeDevice localXBee = xbeeDevice;
		// Remote devices are always created on the local interface, even when the table was read
		// from a remote.
		if (localXBee.isRemote())
			localXBee = (XBeeDevice)xbeeDevice.getXBeeInterface();
		// The protocol is taken from the reference device, not from the entry.
		switch (xbeeDevice.getXBeeProtocol()) {
		case ZIGBEE:
		case SMART_ENERGY:
			try {
				// When initializing, the constructor talks to the device and can throw. On
				// failure, the catch below retries without initialization so the neighbor is still
				// recorded.
				if (initializeDevices)
					xbeeDeviceObject = new ZigBeeDevice(localXBee, null, remote16Bit, remote64Bit, devType);
				else
					xbeeDeviceObject = new ZigBeeDevice(localXBee, null, remote16Bit, remote64Bit, devType, false);
			} catch (XBeeException e) {
				// If the uninitialized constructor also throws, the object stays null.
				try {
					// Could not read the NI or the connection threw an exception. Create the remote anyway.
					xbeeDeviceObject = new ZigBeeDevice(localXBee, null, remote16Bit, remote64Bit, devType, false);
				} catch (XBeeException ee) {
					// If this one fails also, the remote could not be created.
				}
			}
			
			if (xbeeDeviceObject != null)
				((ZigBeeDevice)xbeeDeviceObject).setSignalStrength(rssi);
			// In that case the signal strength is not set and null is returned.
			break;
		default:
			break;
		}
		
		return xbeeDeviceObject;
	}
	
	/* 
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.ZDOCommand#checkRequisites()
	 */
	@Override
	protected void checkRequisites() throws XBeeException, InvalidModeException {
		// Error code 8 is used for a null device and code 9 for an unsupported protocol.
		if (xbeeDevice == null)
			throw new XBeeException(8, "XBee device cannot be null");
		if (xbeeDevice.getXBeeProtocol() != XBeeProtocol.ZIGBEE && xbeeDevice.getXBeeProtocol() != XBeeProtocol.SMART_ENERGY)
			throw new XBeeException(9, "Neighbor table read is only supported in Zigbee/Smart Energy devices");
		
		// A local device must itself be in API mode. A remote is reached through the local
		// interface, so the interface's mode is checked instead.
		if (!xbeeDevice.isRemote() && xbeeDevice.getMode() == XBeeMode.AT)
			throw new InvalidModeException("Neighbor table read is only supported in devices running in API or API Escaped modes");
		if (xbeeDevice.isRemote() && ((XBeeDevice)xbeeDevice.getXBeeInterface()).getMode() == XBeeMode.AT)
			throw new InvalidModeException("Remote neighbor table read is only supported "
									   + "if local device is running in API or API Escaped modes");
	}
	
	/* 
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.ZDOCommand#initializeVariables()
	 */
	@Override
	protected void initializeVariables() {
		// These are reset at the start of every read, so one reader instance can be reused. A
		// fresh map also keeps earlier results separate.
		totalNeighbors = 0;
		tableIndex = 0;
		activeInitializations = 0;
		neighborDevices = new HashMap<>();
	}

	/* 
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.ZDOCommand#isBroadcastPacket()
	 */
	@Override
	protected boolean isBroadcastPacket() {
		// The request is unicast to the reference device only.
		return false;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.ZDOCommand#getPacketData()
	 */
	@Override
	protected byte[] getPacketData() {
		// The payload is the transaction ID followed by the start index. Both are truncated to one
		// byte, so indexes above 255 wrap.
		return new byte[] { (byte)currentTransactionID, (byte)tableIndex };
	}
	
	/* 
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.ZDOCommand#parsePacketData(java.io.ByteArrayInputStream)
	 */
	@Override
	protected void parsePacketData(final ByteArrayInputStream inputStream) {
		// The entries are parsed on their own thread, as discoveries do: initializing a neighbor 
		// sends remote AT commands whose answers come through the reader that runs this listener.
		new Thread() {
			public void run() {
				parseNeighbors(inputStream);
			}
		}.start();
	}
	
	private void parseNeighbors(ByteArrayInputStream inputStream) {
		// Read neighbor table entries.
		totalNeighbors = inputStream.read();
		// Read start index.
		inputStream.read(); 
		// Read neighbor table list count.
		int numberOfEntries = inputStream.read(); 
			
		// A response with no entries ends the read.
		if (numberOfEntries == 0) {
			running = false;
			return;
		}
		
		// Parse the read neighbors.
		while (inputStream.available() > 0) {
			// This brackets the per-entry parse, so performFinish waits while a parse is in
			// progress.
			activeInitializations++;
			XBeeDevice parsedNeighbor = parseNeighbor(inputStream);
			activeInitializations--;
			
			// Make sure the parsed neighbor has an address.
			if (parsedNeighbor != null &&
					!parsedNeighbor.get64bitAddress().equals(new XBee64BitAddress("0000000000000000"))) {
				// The map is locked because it is returned to callers and may be read while an
				// async read is still adding to it.
				synchronized (neighborDevices) {
					// Add the parsed neighbor to the devices map.
					neighborDevices.put(parsedNeighbor, relationship);
				}
				
				// Notify the listener that a neighbor was found.
				if (listener != null)
					((INeighborTableReadListener)listener).neighborRead(xbeeDevice,
							parsedNeighbor, 
							relationship);
			}
			
			// The index advances even for entries that are dropped, so the next request starts
			// past everything received.
			tableIndex++;
		}
		
		// Responses may carry only part of the table. More are requested until the reported total
		// is reached; otherwise the run is marked finished.
		if (tableIndex < totalNeighbors)
			sendPacket();
		else
			running = false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.ZDOCommand#performFinish()
	 */
	@Override
	protected void performFinish() {
		// Wait until all neighbors have been initialized (if requested) before finishing.
		long initializeDeadLine = new Date().getTime() + REMOTE_API_INITIALIZATION_TIMEOUT;
		// The wait gives up after REMOTE_API_INITIALIZATION_TIMEOUT (6 s) even if parses are still
		// counted, polling every 100 ms.
		while (new Date().getTime() < initializeDeadLine && activeInitializations > 0)
			try { Thread.sleep(100); } catch (InterruptedException ignore) {}
	}
	
	/**
	 * Neighbor table read listener.
	 * 
	 * <p>Once the neighbor table reader is configured and started, all neighbors read 
	 * are notified to the registered listeners.</p>
	 * 
	 * @see NeighborTableReader
	 *
	 */
	public static interface INeighborTableReadListener extends IZDOCommandListener {
		/**
		 * Called when a new neighbor in the table is being read.
		 * 
		 * @param localNode The reference node of the read.
		 * @param neighbor The current neighbor that has been read.
		 * @param relationship The relationship between the neighbor and the reference node of the read.
		 * 
		 * @see com.pelviza.xbee.models.NeighborRelationship
		 * @see RemoteXBeeDevice
		 */
		void neighborRead(XBeeDevice localNode, XBeeDevice neighbor, NeighborRelationship relationship);
	}
}
