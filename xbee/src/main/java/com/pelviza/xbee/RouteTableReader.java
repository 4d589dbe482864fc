package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.InvalidModeException;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBeeMode;
import com.pelviza.xbee.models.XBeeProtocol;
import com.pelviza.xbee.utils.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * This class sends and process Route Table Read commands over the air.
 * 
 * This class is used to discover Routes information on the network. Collected information is
 * made available for being consumed through a callback, in case the read is performed 
 * asynchronously, or through the return value of the <code>readRouteTable()</code>
 * method, in case the read is done synchronously.
 * 
 */
public class RouteTableReader extends ZDOCommand{

	// Constants.
	
	private static final int PAYLOAD_LENGTH = 5;
	
	/**
	 * The flags byte packs the route status in bits 0-2 and one boolean per bit at 3, 4 and 5; for
	 * example flags 0x19 gives status 1, memory constrained set, many-to-one set and route record
	 * clear.
	 */
	private static final int ROUTE_STATUS_BIT_OFFSET = 0;
	private static final int ROUTE_STATUS_BIT_LENGTH = 3;
	private static final int ROUTE_MEMORY_CONSTRAINED_BIT_OFFSET = 3;
	private static final int ROUTE_MANY_TO_ONE_BIT_OFFSET = 4;
	private static final int ROUTE_RECORD_REQUIRED_BIT_OFFSET = 5;
	
	// Constants.
	
	/**
	 * The default timeout for the route table read execution.
	 */
	public static final int DEFAULT_TIMEOUT = 20000;
	
	/**
	 * The ZDO route table cluster ID.
	 */
	private static final int ROUTE_TABLE_CLUSTER_ID = 0x32;
	/**
	 * Responses to the route table request arrive on this cluster, which is the request cluster
	 * with the high bit set (0x0032 | 0x8000).
	 */
	private static final int ROUTE_TABLE_RECEIVE_CLUSTER_ID = 0x8032;
	
	// Variables.
	
	private ArrayList<Route> routeList;
	/**
	 * Both counters are reset by initializeVariables before each read, so one reader can be run
	 * again and start from the first table entry.
	 */
	private int totalRoutes = 0;
	private int tableIndex= 0;
	
	/**
	 * Creates a new <code>RouteTableReader</code> instance for performing a route table read over the 
	 * specified XBee device by using the default timeout of 20 seconds.
	 * 
	 * @param xbeeDevice The XBee device to get the network table information from.
	 */
	public RouteTableReader(XBeeDevice xbeeDevice) {
		// The default constructor always asks the base command to configure API output.
		this(xbeeDevice, true, DEFAULT_TIMEOUT);
	}
	
	/**
	 * Creates a new <code>RouteTableReader</code> instance for performing a route table read over the
	 * specified XBee device by using the provided timeout.
	 * 
	 * @param xbeeDevice The XBee device to get the network table information from.
	 * @param configureAO Determine if API output must be configured.
	 * @param timeout The maximum time to wait for the execution of this process in milliseconds.
	 */
	public RouteTableReader(XBeeDevice xbeeDevice, boolean configureAO, int timeout){
		super(xbeeDevice, ROUTE_TABLE_CLUSTER_ID, ROUTE_TABLE_RECEIVE_CLUSTER_ID, timeout, configureAO);
		// The flag is kept on this instance as well as being handed to the base constructor.
		this.configureAO = configureAO;
	}
	
	/** 
	 * Launches the route table read and blocks until the process finishes. 
	 * 
	 * Blocking an application until a ZigBee route table read finishes is not recommended. 
	 * 
	 * @return ArrayList of <code>Route</code> obtained with this route table read.
	 * 
	 * @throws XBeeException if there is any other XBee exception.
	 * @throws InvalidModeException if the XBee is not in API or API escaped mode.
	 * 
	 * @see #readRouteTable(com.pelviza.xbee.RouteTableReader.IRouteTableReadListener)
	 */
	public ArrayList<Route> readRouteTable() throws XBeeException, InvalidModeException{
		// In the synchronous form the call blocks inside startProcess, so routeList is complete
		// (or partial after a timeout) when it returns.
		startProcess(null);
		return routeList;
	}
	
	/**
	 * Launches the route table read and returns immediately. 
	 * 
	 * @param listener Callback to react when network table read finishes. Will be 
	 * 					called every time a new route information is obtained, notifying 
	 * 					the user what procedure has occurred.
	 * @throws XBeeException if there is any other XBee exception.
	 * @throws InvalidModeException if the XBee is not in API or API escaped mode.
	 * 
	 * @see #readRouteTable()
	 * @see RouteTableReader.IRouteTableReadListener
	 */
	public void readRouteTable(IRouteTableReadListener listener) throws XBeeException, InvalidModeException{
		startProcessAsync(listener);
	}
	
	/**
	 * Parses the parameter bytes associated with the input stream to create a new Route object.
	 * 
	 * @param inputStream Input stream from where the route is read.
	 * 
	 * @return The route, <code>null</code> if the route could not be parsed.
	 */
	private Route parseRoute(ByteArrayInputStream inputStream){
		// Check if there are enough bytes to process the response.
		if(inputStream.available() < PAYLOAD_LENGTH) {
			// A short trailing record is drained so the caller's loop on available() ends instead
			// of parsing a partial entry.
			try {
				// Read everything in order to discard the data.
				inputStream.read(new byte[inputStream.available()]);
			} catch (IOException e) {
				// Nothing needs to be done
			}
			// Each entry is exactly PAYLOAD_LENGTH bytes: two address bytes, one flags byte and
			// two next hop bytes.
			return null;
		}
		
		// Destination address (previously swapped).
		XBee16BitAddress destinationAddress = new XBee16BitAddress(ByteUtils.swapByteArray(ByteUtils.readBytes(2, inputStream)));
		// Process the flags.
		byte flags = (byte)inputStream.read();
		
		// Route status.
		Route.RouteStatus status = Route.RouteStatus.get(ByteUtils.readIntegerFromByte(flags, ROUTE_STATUS_BIT_OFFSET, ROUTE_STATUS_BIT_LENGTH));
		
		// Memory constrained.
		boolean memoryConstrainedFlag = ByteUtils.readBooleanFromByte(flags, ROUTE_MEMORY_CONSTRAINED_BIT_OFFSET);
		
		// Many to one.
		boolean manyToOneFlag = ByteUtils.readBooleanFromByte(flags, ROUTE_MANY_TO_ONE_BIT_OFFSET);
		
		// Route record required.
		boolean routeRecordRequired = ByteUtils.readBooleanFromByte(flags, ROUTE_RECORD_REQUIRED_BIT_OFFSET);
		
		// 16-bit Address of the next hop (previously swapped).
		XBee16BitAddress nextHopAddress = new XBee16BitAddress(ByteUtils.swapByteArray(ByteUtils.readBytes(2, inputStream)));
		
		// Create the route object.
		Route zb_route = new Route(
				destinationAddress,
				status,
				memoryConstrainedFlag,
				manyToOneFlag,
				routeRecordRequired,
				nextHopAddress);
		
		// Both 16-bit addresses arrive least significant byte first, which is why each pair is
		// swapped before building the address.
		return zb_route;
	}
	
	/**************************************************/
	/***************** PROCESS CALLBACKS **************/
	/**************************************************/
	
	protected void checkRequisites() throws XBeeException, InvalidModeException {
		// Requisites are checked in order: device present, then protocol, then mode of whichever
		// device actually talks over the serial link.
		if(xbeeDevice == null){
			throw new XBeeException(8, "XBee device cannot be null");
		}
		// Verify the devices's protocol.
		if(xbeeDevice.getXBeeProtocol() != XBeeProtocol.ZIGBEE && xbeeDevice.getXBeeProtocol() != XBeeProtocol.SMART_ENERGY){
			throw new XBeeException(9, "Route table read is only supported in ZigBee/Smart Energy devices");
		}
		if (!xbeeDevice.isRemote()) {
			if(xbeeDevice.getMode() == XBeeMode.AT)
				throw new InvalidModeException("Route table read is only supported in devices running in API or API Escaped modes");
		} else {
			// For a remote device the mode that matters is the local interface's, since it frames
			// the packets sent over the air.
			if(((XBeeDevice)xbeeDevice.getXBeeInterface()).getMode() == XBeeMode.AT)
				throw new InvalidModeException("Remote route table read is only supported if local device is running in API or API Escaped modes");
		}
	}
	
	protected void initializeVariables() {
		totalRoutes = 0;
		tableIndex = 0;
		routeList = new ArrayList<Route>();
	}
	
	protected boolean isBroadcastPacket(){
		return false;
	}

	protected byte[] getPacketData(){
		// The request carries the transaction ID and the first table index wanted, so each
		// follow-up request resumes after the entries already received.
		return new byte[]{(byte)currentTransactionID, (byte)tableIndex};
	}

	protected void parsePacketData(ByteArrayInputStream inputStream){
		// Read the total number of routes (1 byte) and skip the following byte.
		totalRoutes = inputStream.read();
		// The second byte is the start index echoed by the responder and is not used here;
		// tableIndex is advanced locally instead.
		inputStream.read();
		
		// Obtain the current number of entries
		int numberOfEntries = inputStream.read();
		// Read all routes
		if(numberOfEntries == 0){
			// No entries received: the table is empty or already read, so the read ends.
			running = false;
			return;
		}else{
			// Every remaining entry in the frame is parsed; a short entry is discarded but still
			// advances the index.
			while(inputStream.available() > 0){
				Route route = parseRoute(inputStream);
				if (route != null) {
					// The list is locked because the synchronous caller may read it while
					// responses are parsed on another thread.
					synchronized (routeList) {
						routeList.add(route);
					}
					if (listener != null)
						((IRouteTableReadListener) listener).routeRead(xbeeDevice, route);
				}
				// The index counts entries seen, not entries kept, so the next request never
				// repeats a skipped position.
				tableIndex++;
			}
		}

		// If the table is not complete, make a new call.
		if(tableIndex < totalRoutes)
			sendPacket();
		else
			// The execution has finished.
			running = false;
	}
	
	protected void performFinish(){
		// Nothing needs to be done.
	}
	
	/********************************************************/
	/***************** Listener Definitions *****************/
	/********************************************************/
	
	/**
	 * This interface defines the methods that an object must implement in order to
	 * receive information about the route table read process.
	 *
	 */
	public interface IRouteTableReadListener extends IZDOCommandListener{
		/**
		 * A new Route has been read.
		 * 
		 * @param xbeeDevice The XBee device associated with the route table read process.
		 * @param route The Route.
		 */
		public void routeRead(XBeeDevice xbeeDevice, Route route);
	}
}
