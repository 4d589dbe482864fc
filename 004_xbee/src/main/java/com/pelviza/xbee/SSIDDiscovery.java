package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.InvalidModeException;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.listeners.XBeePacketReceiveListener;
import com.pelviza.xbee.listeners.XBeeRawReceiveListener;
import com.pelviza.xbee.models.ATCommand;
import com.pelviza.xbee.models.ATCommandStatus;
import com.pelviza.xbee.models.WiFiSecurityProtocol;
import com.pelviza.xbee.models.XBeeMode;
import com.pelviza.xbee.models.XBeeProtocol;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.packet.XBeePacket;
import com.pelviza.xbee.packet.common.ATCommandResponsePacket;
import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Local XBee Wi-Fi SSID discovery helper class.
 *
 */
public class SSIDDiscovery {
	
	// Constants.
	
	/**
	 * The default timeout for the SSID discovery process.
	 */
	public static final int DEFAULT_TIMEOUT = 30000;
	
	// Constants.
	private static final String COMMAND_AS = "AS";
	/**
	 * NR is sent before scanning when a fresh scan is forced; AS starts the active scan whose
	 * replies are parsed below.
	 */
	private static final String COMMAND_NR = "NR";
	private static final String RESPONSE_ERROR = "ERROR";
	private static final String ERROR_CONNECTED = "XBee Wi-Fi device already has an access point configured.";
	private static final String ERROR_INVALID_PROTOCOL = "Active Scan is only supported in XBee WiFi protocol";
	
	// Variables.
	private static boolean asFinished = false;
	/**
	 * These flags are static and shared, so two discoveries running at once overwrite each other's
	 * state.
	 */
	private static boolean asError = false;
	
	/**
	 * Retrieves a list with all the discovered XBee Wi-Fi SSIDs in the specified device's 
	 * vicinity. The <code>XBeeSSID</code>s may contain only basic information of the XBee Wi-Fi. 
	 * 
	 * These first SSID discovery method does not force an active scan. Therefore, if this method 
	 * is performed twice + DEFAULT_TIMEOUT seconds, it may not return the same SSIDs. This is 
	 * because an active scan needs some time (+ DEFAULT_TIMEOUT).
	 * 
	 * <p>If you want to use this method with a different timeout, please use 
	 * <code> SSIDDiscovery.discover(xbee, boolean, timeout) </code> and pass the desired value.</p>
	 * 
	 * If you want this method to force an active scan, please use 
	 * <code> SSIDDiscovery.discover(xbee, forceScan) </code>.
	 * 
	 * If you want this method to force an active scan with a different timeout, please use 
	 * <code> SSIDDiscovery.discover(xbee, boolean, timeout) </code>.
	 * 
	 * @param xbeeDevice Instance of the <code>XBeeDevice</code> that will perform the SSID 
	 * 					discovery.
	 * 					 
	 * @return List of the discovered XBee Wi-Fi SSIDs or empty list if no SSIDs were 
	 * 			discovered.
	 * 
	 * @throws XBeeException if there is any XBee-related error.<br>
	 *			- XBee is not Wi-Fi protocol <br>
	 *			- XBee device is already connected to an Access Point <br>
	 *  
	 */
	public static ArrayList<XBeeSSID> discover(XBeeDevice xbeeDevice) throws XBeeException {
		return discover(xbeeDevice, false, DEFAULT_TIMEOUT);
	}
	
	/**
	 * Retrieves a list with all the discovered XBee Wi-Fi SSIDs in the specified device's 
	 * vicinity. The <code>XBeeSSID</code>s may contain only basic information of the XBee Wi-Fi. 
	 * 
	 * If you call this method with <code>true</code> as the second parameter, an active scan will be 
	 * executed and this method may take up to DEFAULT_TIMEOUT seconds to be performed. This 
	 * SSIDs may then be used by the XBeeDevice to find other XBee Wi-Fi devices.
	 * 
	 * <p>If you want to use this method with a different timeout, please use 
	 * <code> SSIDDiscovery.discover(xbee, true, timeout) </code> and pass the desired value.</p>
	 * 
	 * @param xbeeDevice Instance of the <code>XBeeDevice</code> that initiates the discovery.
	 * @param forceScan A value indicating if a new active scan has to be performed 
	 * 					(<code>true</code>) or just get the already found SSIDs
	 * 					 (<code>false</code>).
	 * 
	 * @return List of the discovered XBee Wi-Fi SSIDs or empty list if no SSIDs were 
	 * 			discovered.
	 * 
	 * @throws XBeeException if there is any XBee-related error.
	 * 
	 */
	public static ArrayList<XBeeSSID> discover(XBeeDevice xbeeDevice, boolean forceScan) throws XBeeException {
		return discover(xbeeDevice, forceScan, DEFAULT_TIMEOUT);
	}
	
	/**
	 * Retrieves a list with all the discovered XBee Wi-Fi SSIDs in the specified device's 
	 * vicinity. The <code>XBeeSSID</code>s may contain only basic information of the XBee Wi-Fi. 
	 * 
	 * If you call this method with <code>true</code> as the second parameter, an active scan will be 
	 * executed and this method may take up to <code>timeout</code> seconds to be performed. This 
	 * SSIDs may then be used to by the XBeeDevice to find other XBee Wi-Fi devices.
	 * 
	 * @param xbeeDevice Instance of the <code>XBeeDevice</code> that initiates the discovery.
	 * @param forceScan A value indicating if a new active scan has to be performed 
	 * 					(<code>true</code>) or just get the already found SSIDs(<code>false</code>).
	 * @param timeout The maximum time to wait for the discovery execution in milliseconds.
	 * 
	 * @return List of the discovered XBee Wi-Fi SSIDs or empty list if no SSIDs were 
	 * 			discovered.
	 * 
	 * @throws XBeeException if there is any XBee-related error.
	 * 
	 */
	public static ArrayList<XBeeSSID> discover(XBeeDevice xbeeDevice, boolean forceScan, int timeout) throws XBeeException {
		// Initialize variables
		asFinished = false;
		// Both flags are cleared first because a previous run leaves them set.
		asError = false;
		
		final ArrayList<XBeeSSID> SSIDList = new ArrayList<XBeeSSID>();
		
		// Check device protocol
		if (xbeeDevice.getXBeeProtocol() != XBeeProtocol.XBEE_WIFI)
			throw new XBeeException(9, ERROR_INVALID_PROTOCOL);
		
		// If needed open device.
		boolean disconnect = false;
		if (!xbeeDevice.isConnected()) {
			disconnect = true;
			// A device opened here is closed again before returning, including on every exception
			// path.
			xbeeDevice.connect();
		}
		
		try {
			// Force scan if requested
			if (forceScan) {
				xbeeDevice.sendATCommand(new ATCommand(COMMAND_NR));
				
				// The pause gives the module time to act on NR before the scan request follows.
				try { Thread.sleep(500); } catch (InterruptedException e) { }
			}
			
			switch (xbeeDevice.getMode()) {
			case AT:
				// Initialize the response receiving mechanism.
				final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				XBeeRawReceiveListener rawReceiveListener = new XBeeRawReceiveListener() {
					@Override
					public void dataReceived(byte[] data) {
						try {
							outputStream.write(data);
							
							// The whole buffer is decoded on every chunk because the end marker
							// can be split across two reads.
							String answer = new String(outputStream.toByteArray());
							if (answer.trim().endsWith(RESPONSE_ERROR)) {
								asError = true;
								asFinished = true;
							} else {
								// The received data mark the end of the AS command response.
								if (answer.endsWith("\r\r") || answer.endsWith("\n\n"))
								{
									asFinished = true;
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				};
				
				xbeeDevice.addRawReceiveListener(rawReceiveListener);
				
				// Failure to enter command mode is ignored; a missing answer then ends in the
				// timeout below.
				try { xbeeDevice.enterATCommandMode(); } catch (InvalidModeException e1) { }
				xbeeDevice.sendATCommandAsync(new ATCommand(COMMAND_AS), false);
				
				// The wait polls every 100 ms until the end marker or the deadline, so it may
				// overrun the timeout by up to one poll.
				long deadLine = new Date().getTime() + timeout;
				while (!asFinished && new Date().getTime() < deadLine) {
					try { Thread.sleep(100); } catch (InterruptedException e) { }
				}
				
				xbeeDevice.removeRawReceiveListener(rawReceiveListener);
				
				if (!asFinished) {
					if (disconnect)
						xbeeDevice.disconnect();
					// Code 3 is raised when no end of response arrived before the deadline.
					throw new XBeeException(3);
				}
				else if (asError) {
					if (disconnect)
						xbeeDevice.disconnect();
					throw new XBeeException(99, ERROR_CONNECTED);
				}

				// Response received correctly. Process it.
				ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
				// Each parse consumes one access point record; a truncated trailing record yields
				// null and the loop stops once the stream is empty.
				while (inputStream.available() > 0) {
					XBeeSSID xbeeSSID = parseDiscoveryATData(inputStream, xbeeDevice);
					if (xbeeSSID != null)
						SSIDList.add(xbeeSSID);
				}
				break;
			default:
				// Create a new response receive listener
				XBeePacketReceiveListener packetReceiveListener = new XBeePacketReceiveListener() {
					@Override
					public void packetReceived(XBeePacket receivedPacket) {
						try {
							// Packets of other types, or replies to other AT commands, are
							// ignored.
							if (((XBeeAPIPacket) receivedPacket).getAPIID() == XBeeAPIType.AT_COMMAND_RESPONSE) {
								if (((ATCommandResponsePacket)receivedPacket).getCommand().equals(COMMAND_AS)) {
									ATCommandResponsePacket response = (ATCommandResponsePacket)receivedPacket;
									if (response.getStatus() == ATCommandStatus.ERROR) {
										asError = true;
										asFinished = true;
									} else if (response.getCommandData() == null || response.getCommandData().length == 0) {
										asFinished = true;
									} else {
										XBeeSSID xbeeSSID = parseDiscoveryAPIData(response.getCommandData(), xbeeDevice);
										if (xbeeSSID != null)
											SSIDList.add(xbeeSSID);
									}
								}
							}
						} catch (ClassCastException e) { }
						catch (XBeeException e) { }
					}
				};

				// Add the listener and wait for the response.
				xbeeDevice.addPacketReceiveListener(packetReceiveListener);

				// The listener is registered before the command is sent so no early response is
				// missed.
				xbeeDevice.sendATCommandAsync(new ATCommand(COMMAND_AS), false);

				deadLine = new Date().getTime() + timeout;
				while (!asFinished && new Date().getTime() < deadLine) {
					try { Thread.sleep(100); } catch (InterruptedException e) { }
				}
				
				xbeeDevice.removePacketReceiveListener(packetReceiveListener);
				
				if (!asFinished) {
					if (disconnect)
						xbeeDevice.disconnect();
					throw new XBeeException(3);
				}
				else if (asError) {
					if (disconnect)
						xbeeDevice.disconnect();
					throw new XBeeException(99, ERROR_CONNECTED);
				}

				break;
			}
		} finally {
			if (disconnect)
				xbeeDevice.disconnect();
		}
		
		// The returned list may be empty when the scan finished without any access points.
		return SSIDList;
	}

	/**
	 * Parses XBee Wi-Fi SSID information from the given 'rawData' and stores it in the XBeeSSID instance.
	 * 
	 * This method assumes that rawData length is greater than 0.
	 * 
	 * @param rawData Byte array containing the raw information of a XBee Wi-Fi Access Point.
	 * @param xbeeDevice Local XBee device used to perform the active Wi-Fi scan.
	 * @return The XBeeSSID containing the data of the Access Point, null if no access points found.
	 * @throws XBeeException 
	 */
	private static XBeeSSID parseDiscoveryAPIData(byte[] rawData,
			XBeeDevice xbeeDevice) throws XBeeException {
		XBeeSSID xbeeSSID = null;
		
		// The SSID to parse has a variable length, therefore the rawData-length is unknown.
		String SSIDName = "";
		
		// Create an input stream to read rawData byte array:
		ByteArrayInputStream inputStream = new ByteArrayInputStream(rawData);
		
		// The first byte of rawData indicates the version
		int version = ByteUtils.byteArrayToInt(ByteUtils.readBytes(1, inputStream));
		// A record cut short after any fixed field is discarded with null rather than built with
		// missing values.
		if(inputStream.available() == 0)
			return null;
		// The second byte of rawData indicates the channel
		int channel = ByteUtils.byteArrayToInt(ByteUtils.readBytes(1, inputStream));
		if(inputStream.available() == 0)
			return null;
		// The third byte of rawData indicates the security
		int security = ByteUtils.byteArrayToInt(ByteUtils.readBytes(1, inputStream));
		if(inputStream.available() == 0)
			return null;
		// The fourth byte of rawData indicates the signal-strength
		int signalStrength = ByteUtils.byteArrayToInt(ByteUtils.readBytes(1, inputStream));
		
		// All remaining bytes of rawData indicates the SSID name
		int data = -1;
		// Every byte after the four fixed bytes belongs to the SSID; an empty tail gives an empty
		// name.
		while( (data=inputStream.read()) != -1 )
			SSIDName += new String( new byte[] { (byte) (data & 0xFF) } );
		
		// Build the XBeeSSID.
		xbeeSSID = new XBeeSSID(version, SSIDName, WiFiSecurityProtocol.get(security), signalStrength, channel);
		return xbeeSSID;
	}
	
	/**
	 * Parses XBee Wi-Fi SSID information from the given 'rawData' and stores it in the XBeeSSID instance.
	 * 
	 * This method assumes that rawData length is greater than 0.
	 * 
	 * @param inputStream Byte array containing the raw information of a XBee Wi-Fi Access Point.
	 * @param xbeeDevice Local XBee device used to perform the active Wi-Fi scan.
	 * @return The XBeeSSID containing the data of the Access Point, null if no access points found.
	 * @throws XBeeException 
	 */
	private static XBeeSSID parseDiscoveryATData(ByteArrayInputStream inputStream, XBeeDevice xbeeDevice)
			throws XBeeException {
		
		XBeeSSID xbeeSSID = null;
		int version, channel, security, signalStrength;
		String SSIDName;
		
		// Read each hex-encoded parameter and build the XBeeSSID.
		version = ByteUtils.byteArrayToInt( HexUtils.hexStringToByteArray( new String( readATParam(inputStream) ) ) );
		if(inputStream.available() == 0)
			return null;
		channel = ByteUtils.byteArrayToInt( HexUtils.hexStringToByteArray( new String( readATParam(inputStream) ) ) );
		if(inputStream.available() == 0)
			return null;
		security = ByteUtils.byteArrayToInt( HexUtils.hexStringToByteArray( new String( readATParam(inputStream) ) ) );
		if(inputStream.available() == 0)
			return null;
		signalStrength = ByteUtils.byteArrayToInt( HexUtils.hexStringToByteArray( new String( readATParam(inputStream) ) ) );
		SSIDName = new String(readATParam(inputStream));
		xbeeSSID = new XBeeSSID(version, SSIDName, WiFiSecurityProtocol.get(security), signalStrength, channel);
		return xbeeSSID;
	}
	
	/**
	 * OK lines from the module are skipped so that they are never taken as a field value.
	 */
	private static byte[] readATParam(ByteArrayInputStream is){
		byte[] param = ByteUtils.readUntilCR(is);
		
		// If the parameter is 'OK', read again.
		if(param.length == 2 && param[0] == 0x4F && param[1] == 0x4B)
			return readATParam(is);
		return param;
	}
}
