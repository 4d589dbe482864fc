package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.InvalidModeException;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.listeners.XBeePacketReceiveListener;
import com.pelviza.xbee.listeners.XBeeRawReceiveListener;
import com.pelviza.xbee.models.ATCommand;
import com.pelviza.xbee.models.ATCommandStatus;
import com.pelviza.xbee.models.WiFiSecurityProtocol;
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
 * Launches a WiFi AS (Active Scan) command to obtain the existing SSIDs 
 * around the local XBee WiFi module. 
 * 
 * <p>Will discover all the access points around the module and its 
 * configuration size. </p> 
 * 
 */
public class SSIDDiscovery {
	
	private static final String COMMAND_AS = "AS";
	private static final String COMMAND_NR = "NR";
	
	private static final String RESPONSE_ERROR = "ERROR";
	
	/**
	 * The default timeout for SSID Discovery.
	 */
	public static final int DEFAULT_TIMEOUT = 30000;
	
	private static final String ERROR_CONNECTED = "XBee Wi-Fi device already has an access point configured.";
	private static final String ERROR_INVALID_PROTOCOL = "Active Scan is only supported in XBee WiFi protocol";
	
	private static final String PROCESS_ID_SSID_DISCOVERY = "SSID_DISCOVERY";
	
	private static boolean asFinished = false;
	private static boolean asError = false;

	/**
	 * Launches a WiFi AS (Active Scan) command to obtain the existing SSIDs 
	 * around the local XBee WiFi module. 
	 * 
	 * <p>Will discover all the access points around the module and its 
	 * configuration size. </p> 
	 * 
	 * @param xbeeDevice The local XBee WiFi device to retrieve network devices around. 
	 * 
	 * @return A list of found {@code XBeeSSID} objects.
	 * 
	 * @throws XBeeException If there is any XBee related exception while getting 
	 *                       the network devices around, or if the protocol is not
	 *                       {@code XBeeProtocol.XBEE_WIFI}.
	 * 
	 * @see #discover(XBeeDevice, boolean)
	 * @see #DEFAULT_TIMEOUT
	 */
	public static ArrayList<XBeeSSID> discover(final XBeeDevice xbeeDevice) throws XBeeException {
		return discover(xbeeDevice, false, DEFAULT_TIMEOUT);
	}
	
	/**
	 * Launches a WiFi AS (Active Scan) command to obtain the existing SSIDs 
	 * around the local XBee WiFi module. 
	 * 
	 * <p>Will discover all the access points around the module and its 
	 * configuration size. </p> 
	 * 
	 * @param xbeeDevice The local XBee WiFi device to retrieve network devices around. 
	 * @param force If {@code true}, the device will reset its list before 
	 *              launching the discover, {@code false} otherwise.
	 * 
	 * @return A list of found {@code XBeeSSID} objects.
	 * 
	 * @throws XBeeException If there is any XBee related exception while getting 
	 *                       the network devices around, or if the protocol is not
	 *                       {@code XBeeProtocol.XBEE_WIFI}.
	 * 
	 * @see #discover(XBeeDevice)
	 * @see #DEFAULT_TIMEOUT
	 */
	public static ArrayList<XBeeSSID> discover(final XBeeDevice xbeeDevice, boolean force) throws XBeeException {
		return discover(xbeeDevice, force, DEFAULT_TIMEOUT);
	}
	
	/**
	 * Launches a WiFi AS (Active Scan) command to obtain the existing SSIDs 
	 * around the local XBee WiFi module. 
	 * 
	 * <p>Will discover all the access points around the module and its 
	 * configuration size. </p> 
	 * 
	 * @param xbeeDevice The local XBee WiFi device to retrieve network devices around. 
	 * @param force If {@code true}, the device will reset its list before 
	 *              launching the discover, {@code false} otherwise.
	 * @param timeout The maximum time to wait for discovery operation to complete, in
	 *                milliseconds. Non-positive values use {@link #DEFAULT_TIMEOUT}.
	 * 
	 * @return A list of found {@code XBeeSSID} objects.
	 * 
	 * @throws XBeeException If there is any XBee related exception while getting 
	 *                       the network devices around, or if the protocol is not
	 *                       {@code XBeeProtocol.XBEE_WIFI}.
	 * 
	 * @see #discover(XBeeDevice)
	 * @see #discover(XBeeDevice, boolean)
	 * @see #DEFAULT_TIMEOUT
	 */
	public static ArrayList<XBeeSSID> discover(final XBeeDevice xbeeDevice, boolean force, int timeout) throws XBeeException {
		// The flags are static and shared by every call, so they must be cleared first; two
		// discoveries running at once would see each other's results.
		asFinished = false;
		asError = false;
		final ArrayList<XBeeSSID> ssIDs = new ArrayList<XBeeSSID>();
		
		if (xbeeDevice.getXBeeProtocol() != XBeeProtocol.XBEE_WIFI)
			throw new XBeeException(9, ERROR_INVALID_PROTOCOL);
		
		// Remembers whether this call opened the connection, so only then is it closed again under
		// the same process id.
		boolean wasConnected = true;
		if (!xbeeDevice.isConnected()) {
			wasConnected = false;
			XBee.getXBeeConnectionsManager().connectDevice(xbeeDevice, PROCESS_ID_SSID_DISCOVERY);
		}
		
		try {
			if (force) {
				xbeeDevice.sendATCommand(new ATCommand(COMMAND_NR));
				try {
					// Gives the device half a second after NR before the scan is sent; an
					// interrupt only cuts the pause short.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					//Do nothing.
				}
			}
			
			// Only AT mode parses the raw text stream; every other operating mode goes through the
			// API packet branch.
			switch (xbeeDevice.getMode()) {
			case AT:
				// In AT mode we need to parse a string from the response.
				// Set the raw receive listener.
				final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				
				XBeeRawReceiveListener rawReceiveListener = new XBeeRawReceiveListener() {
					@Override
					public void dataReceived(byte[] data) {
						try {
							// Bytes arrive in pieces, so the whole buffer is decoded again on each
							// call to catch a terminator split across two chunks.
							outputStream.write(data);
							String answer = new String(outputStream.toByteArray());
							// Trimming lets a trailing ERROR followed by line breaks still match;
							// the error path also marks the scan as finished so the wait loop
							// exits.
							if (answer.trim().endsWith(RESPONSE_ERROR)) {
								asError = true;
								asFinished = true;
								return;
							}
							// An empty line, seen as two line endings in a row, ends the scan
							// listing.
							if (answer.endsWith("\r\r") || answer.endsWith("\n\n"))
								asFinished = true;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				};
				xbeeDevice.addRawReceiveListener(rawReceiveListener);
				
				// Enter AT command mode.
				try {
					// Already being in command mode is not treated as a failure.
					xbeeDevice.enterATCommandMode();
				} catch (InvalidModeException e) {
				}
				
				// Send the AS command async.
				xbeeDevice.sendATCommandAsync(new ATCommand(COMMAND_AS), false);
				
				// A non-positive timeout falls back to the default, so 0 or -5 both wait 30000 ms.
				long deadLine = new Date().getTime() + (timeout > 0 ? timeout : DEFAULT_TIMEOUT);
				// Polls every 100 ms, so the real wait can run up to about 100 ms past the
				// deadline.
				while (!asFinished && new Date().getTime() < deadLine) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// Do nothing
					}
				}
				
				// Remove the raw receive listener.
				xbeeDevice.removeRawReceiveListener(rawReceiveListener);
				
				// Timeout check is done before the error check; a scan that never finished is
				// reported as error code 3.
				if (!asFinished) {
					if (!wasConnected)
						XBee.getXBeeConnectionsManager().disconnectDevice(xbeeDevice, PROCESS_ID_SSID_DISCOVERY);
					throw new XBeeException(3);
				}
				
				// Any ERROR reply is reported with the message saying an access point is already
				// configured.
				if (asError) {
					if (!wasConnected)
						XBee.getXBeeConnectionsManager().disconnectDevice(xbeeDevice, PROCESS_ID_SSID_DISCOVERY);
					throw new XBeeException(99, ERROR_CONNECTED);
				}
				
				ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
				// Create the XBeeSSID list.
				while (inputStream.available() > 0) {
					// A record cut short yields null and is skipped; the loop goes on until the
					// buffer is empty.
					XBeeSSID xbeeSSID = parseDiscoveryATData(inputStream, xbeeDevice);
					if (xbeeSSID != null)
						ssIDs.add(xbeeSSID);
				}
				break;
				
			default:
				// In API mode we need to parse the AS command response packets.
				XBeePacketReceiveListener packetReceiveListener = new XBeePacketReceiveListener() {
					
					@Override
					public void packetReceived(XBeePacket receivedPacket) {
						try {
							// Packets of other types, and casts that fail, are ignored by the
							// catch below.
							if (((XBeeAPIPacket)receivedPacket).getAPIID() == XBeeAPIType.AT_COMMAND_RESPONSE) {
								if (((ATCommandResponsePacket)receivedPacket).getCommand().equals(COMMAND_AS)) {
									final ATCommandResponsePacket response = (ATCommandResponsePacket)receivedPacket;
									
									// An ERROR status stops the wait at once and is reported after
									// the loop.
									if (response.getStatus() == ATCommandStatus.ERROR) {
										asError = true;
										asFinished = true;
										return;
									}
									
									// An empty response marks the end of the scan.
									if (response.getCommandData() == null || response.getCommandData().length == 0) {
										asFinished = true;
										return;
									}
									
									// Each non-empty AS response holds one access point, added in
									// arrival order.
									XBeeSSID xbeeSSID = parseDiscoveryAPIData(response.getCommandData(), xbeeDevice);
									if (xbeeSSID != null) {
										ssIDs.add(xbeeSSID);
									}
								}
							}
						} catch (ClassCastException | XBeeException e) {
							//Do nothing
						}
					}
				};
				xbeeDevice.addPacketReceiveListener(packetReceiveListener);
				
				// Send the AS command async.
				xbeeDevice.sendATCommandAsync(new ATCommand(COMMAND_AS), false);

				// The same timeout rule as in AT mode applies here.
				deadLine = new Date().getTime() + (timeout > 0 ? timeout : DEFAULT_TIMEOUT);
				while (!asFinished && new Date().getTime() < deadLine) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// Do nothing
					}
				}
				
				// Remove the packet receive listener.
				xbeeDevice.removePacketReceiveListener(packetReceiveListener);
				
				if (!asFinished) {
					if (!wasConnected)
						XBee.getXBeeConnectionsManager().disconnectDevice(xbeeDevice, PROCESS_ID_SSID_DISCOVERY);
					throw new XBeeException(3);
				}
				
				if (asError) {
					if (!wasConnected)
						XBee.getXBeeConnectionsManager().disconnectDevice(xbeeDevice, PROCESS_ID_SSID_DISCOVERY);
					throw new XBeeException(99, ERROR_CONNECTED);
				}
				break;
			}
		} finally {
			// Runs on every exit path, so when the earlier error branches have already
			// disconnected, disconnectDevice is called a second time for the same process id.
			if (!wasConnected)
				XBee.getXBeeConnectionsManager().disconnectDevice(xbeeDevice, PROCESS_ID_SSID_DISCOVERY);
		}
		
		return ssIDs;
	}	
	
	/**
	 * Parses the given byte array to an XBeeSSID object.
	 * 
	 * @param data The data to be parsed.
	 * @param xbeeDevice The local XBee WiFi device.
	 * 
	 * @return The parsed XBeeSSID object, or {@code null} if the data is incomplete.
	 * 
	 * @throws XBeeException If the data cannot be parsed.
	 */
	private static XBeeSSID parseDiscoveryAPIData(byte[] data, XBeeDevice xbeeDevice) throws XBeeException {
		// Layout is one byte each for version, channel, security and signal strength, then the
		// SSID name as the remaining bytes.
		XBeeSSID xbeeSSID = null;
		String ssidName = "";
		
		ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
		// Read version required
		int version = ByteUtils.byteArrayToInt(ByteUtils.readBytes(1, inputStream));
		// Stop if there is no more data
		if (inputStream.available() == 0) return null;
		// Read channel
		int channel = ByteUtils.byteArrayToInt(ByteUtils.readBytes(1, inputStream));
		// Stop if there is no more data
		if (inputStream.available() == 0) return null;
		// Read security mode
		int security =  ByteUtils.byteArrayToInt(ByteUtils.readBytes(1, inputStream));
		// Stop if there is no more data
		if (inputStream.available() == 0) return null;
		// Read signal strength
		int signalStrength = ByteUtils.byteArrayToInt(ByteUtils.readBytes(1, inputStream));
		// Read the SSID name
		int readByte = -1;
		// Each byte is turned into a String on its own, so multi-byte characters in the name are
		// not joined.
		while((readByte = inputStream.read()) != -1)
			ssidName += new String(new byte[]{(byte) (readByte & 0xFF)});
		
		// A name that is empty after the four header bytes still gives an entry, with an empty
		// SSID.
		xbeeSSID = new XBeeSSID(version, ssidName, WiFiSecurityProtocol.get(security), signalStrength, channel);
		
		return xbeeSSID;
	}
	
	/**
	 * Parses the next access point from the given stream to an XBeeSSID object.
	 * 
	 * @param inputStream The stream to read the data from.
	 * @param xbeeDevice The local XBee WiFi device.
	 * 
	 * @return The parsed XBeeSSID object, or {@code null} if the data is incomplete.
	 * 
	 * @throws XBeeException If the data cannot be parsed.
	 */
	private static XBeeSSID parseDiscoveryATData(ByteArrayInputStream inputStream, XBeeDevice xbeeDevice) throws XBeeException {
		// In AT mode every field is a separate text line in hex, e.g. a line "0B" gives channel
		// 11; the SSID line is kept as plain text.
		XBeeSSID xbeeSSID = null;
		
		// Read version required
		int version = ByteUtils.byteArrayToInt(HexUtils.hexStringToByteArray(new String(readATParam(inputStream))));
		// Stop if there is no more data
		if (inputStream.available() == 0) return null;
		// Read channel
		int channel = ByteUtils.byteArrayToInt(HexUtils.hexStringToByteArray(new String(readATParam(inputStream))));
		// Stop if there is no more data
		if (inputStream.available() == 0) return null;
		// Read security mode
		int security =  ByteUtils.byteArrayToInt(HexUtils.hexStringToByteArray(new String(readATParam(inputStream))));
		// Stop if there is no more data
		if (inputStream.available() == 0) return null;
		// Read signal strength
		int signalStrength = ByteUtils.byteArrayToInt(HexUtils.hexStringToByteArray(new String(readATParam(inputStream))));
		// Read SSID name
		String ssidName = new String(readATParam(inputStream));
		
		xbeeSSID = new XBeeSSID(version, ssidName, WiFiSecurityProtocol.get(security), signalStrength, channel);
		
		return xbeeSSID;
	}
	
	/**
	 * Reads from the given stream until the next carriage return, skipping
	 * any "OK" lines.
	 * 
	 * @param is The stream to read from.
	 * 
	 * @return The bytes read up to the carriage return.
	 */
	private static byte[] readATParam(ByteArrayInputStream is) {
		// A line that is exactly "OK" is the command acknowledgement and not a field, so the next
		// line is read instead.
		byte[] param = ByteUtils.readUntilCR(is);
		if (param.length == 2 && param[0] == 'O' && param[1] == 'K')
			return readATParam(is);
		return param;
	}
}
