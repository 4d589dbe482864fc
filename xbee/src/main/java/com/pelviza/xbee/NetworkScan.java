package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.listeners.XBeePacketReceiveListener;
import com.pelviza.xbee.listeners.XBeeRawReceiveListener;
import com.pelviza.xbee.models.ATCommand;
import com.pelviza.xbee.models.ATCommandStatus;
import com.pelviza.xbee.models.HardwareVersion;
import com.pelviza.xbee.models.HardwareVersionEnum;
import com.pelviza.xbee.models.NetworkBeacon;
import com.pelviza.xbee.models.XBeeProtocol;
import com.pelviza.xbee.packet.XBeePacket;
import com.pelviza.xbee.packet.common.ATCommandResponsePacket;
import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class allows to perform an Active Scan operation on a given device. these are the supported models for this operation:
 * <ul>
 *  <li>XB24-C
 *  <li>XBP24-C
 *  <li>XB24-CT
 *  <li>XBP24-CT
 *  <li>S2C P5 2021 Refresh
 *  <li>XB24-BxIx-xxx
 *  <li>XBP24-BxIx-xxx
 *  <li>XBP24-B
 *  <li>S2D-SMT
 *  <li>S2D-TH
 *  <li>XBEE3 Micro SMT
 *  <li>XBEE3 TH
 *  <li>XBEE3 Reserved
 *  <li>XBEE3 96k Digi Internal
 *  <li>XBEE R/RT
 * </ul>
 * 
 * @see XBeeDevice
 * 
 */
public class NetworkScan {
	
	/**
	 * Default timeout in milliseconds for the scan operation.
	 */
	public static final int DEFAULT_TIMEOUT = 5000;
	
	
	/**
	 * The AT command that starts the active scan. It is also used to filter responses in API mode.
	 */
	private static final String COMMAND_AS = "AS";
	private static final String RESPONSE_ERROR = "ERROR";
	
	private static final String ERROR_REMOTE_DEVICE = "Remote devices cannot scan for networks.";
	private static final String ERROR_INVALID_PROTOCOL = "Active Scan is not supported in this module.";
	
	/**
	 * This single static monitor and the static error flag are shared by all scans. Concurrent
	 * scans would wake each other and share the error state.
	 */
	private static final Object lock = new Object(); 
	private static final String PROCESS_ID_NETWORK_SCAN = "NETWORK_IDS_SCAN";
	
	private static boolean error = false;
	
	/**
	 * Perform an active scan operation with a default timeout of {@value #DEFAULT_TIMEOUT} milliseconds.
	 * 
	 * @param xbeeDevice
	 * 			the device to perform the scan over
	 * @param removeDuplicates
	 * 			true to remove the same network read multiple times. This is useful for avoiding wrong LQI or RSSI
	 * 			
	 * @return a list with the networks found
	 * 
	 * @throws XBeeException
	 * 		if an error happens during the scan operation
	 */
	public static ArrayList<NetworkBeacon> scan(XBeeDevice xbeeDevice, boolean removeDuplicates) throws XBeeException {
		return scan(xbeeDevice, removeDuplicates, DEFAULT_TIMEOUT);
	}
	
	/**
	 * Perform an active scan operation with a given timeout.
	 * 
	 * @param xbeeDevice
	 * 			the device to perform the scan over
	 * @param removeDuplicates
	 * 			true to remove the same network read multiple times. This is useful for avoiding wrong LQI or RSSI
	 * @param timeout
	 * 			the maximum time to wait for the scan to finish
	 * 
	 * @return a list with the networks found
	 * 
	 * @throws XBeeException
	 * 		if an error happens during the scan operation
	 */
	public static ArrayList<NetworkBeacon> scan(XBeeDevice xbeeDevice, boolean removeDuplicates, int timeout) throws XBeeException {
		final ArrayList<NetworkBeacon> networks = new ArrayList<>();
		// The flag is reset per call because it is static and listeners only ever set it to true.
		error = false;
		if (xbeeDevice.isRemote())
			throw new XBeeException(9, ERROR_REMOTE_DEVICE);
		if (!supportsNetworkScan(xbeeDevice))
			throw new XBeeException(9, ERROR_INVALID_PROTOCOL);
		boolean connected = true;
		// The device is connected only for the scan when the caller had not connected it. The
		// finally block undoes only that connection.
		if (!xbeeDevice.isConnected()) {
			connected = false;
			XBee.getXBeeConnectionsManager().connectDevice(xbeeDevice, PROCESS_ID_NETWORK_SCAN);
		}
		try {
			switch (xbeeDevice.getMode()) {
			case AT:
				//Command sent in a non-API frame which is why the data has to be read as raw and parsed manually
				final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

				//As many network will be read, the program can not wait for each of them but has to add the listeners, send the command and wait
				final XBeeRawReceiveListener rawReceiveListener = new XBeeRawReceiveListener() {

					@Override
					public void dataReceived(byte[] data) {

						try {
							outputStream.write(data);
							// The whole buffer is re-decoded on each chunk, because the terminator
							// may be split across chunks.
							String answer = new String(outputStream.toByteArray());
							if (answer.trim().endsWith(RESPONSE_ERROR)) error = true;
									
							//If an error or the end of the answer was received, then notify the main lock to continue
							if(error || answer.endsWith("\r\r\r") || answer.endsWith("\n\n\n")) {
								synchronized (lock) {
									lock.notify();
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				};

				//Set the listener, call the command, wait.
				xbeeDevice.addRawReceiveListener(rawReceiveListener);
				// The true flag sends the command outside an API frame, matching AT mode.
				xbeeDevice.sendATCommandAsync(new ATCommand(COMMAND_AS), true);
				synchronized(lock) {
					try {
						// This returns on notify or after the timeout. Either way, the data
						// gathered so far is parsed, so a timeout yields a partial list rather
						// than an error.
						lock.wait(timeout);
					} catch (InterruptedException e) {}
				}
				xbeeDevice.removeRawReceiveListener(rawReceiveListener);
				if(error) throw new XBeeException(13);
							
				//Parse the full raw answer
				ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
				// parseDiscoveryATData returns null when data runs out mid-record, so a trailing
				// partial record is dropped.
				while(inputStream.available() > 0) {
					NetworkBeacon network = parseDiscoveryATData(inputStream, xbeeDevice);
					if (network != null)
						networks.add(network);
				}
				
				break;

			default:

				//The packet listener is simple: add the network if the command is correct            
				final XBeePacketReceiveListener packetReceiveListener = new XBeePacketReceiveListener() {

					@Override
					public void packetReceived(XBeePacket receivedPacket) {

						if (receivedPacket instanceof ATCommandResponsePacket) {
							ATCommandResponsePacket resp = (ATCommandResponsePacket)receivedPacket;
							// Responses to other AT commands arriving during the scan are ignored.
							if (!resp.getCommand().equals(COMMAND_AS)) return;
							if (resp.getStatus() != ATCommandStatus.OK) error = true;
							//An error or a response without data ends the scan
							if (error || resp.getCommandData() == null) {
								synchronized (lock) {
									lock.notify();
								}
								return;
							}
							try {
								// This list is filled from the listener thread while the caller
								// waits on lock.
								networks.add(new NetworkBeacon(resp.getCommandData()));
							} catch (XBeeException e) {
								e.printStackTrace();
							}
						}
					}
				};

				//Then set the listener, call the command, wait. The process happens the same as in the raw case
				xbeeDevice.addPacketReceiveListener(packetReceiveListener);
				xbeeDevice.sendATCommandAsync(new ATCommand(COMMAND_AS), false);
				synchronized(lock) {
					try {
						lock.wait(timeout);
					} catch (InterruptedException e) {}
				}
				xbeeDevice.removePacketReceiveListener(packetReceiveListener);
				if(error) throw new XBeeException(13);
				break;
			}
		} finally {
			if (!connected)
				XBee.getXBeeConnectionsManager().disconnectDevice(xbeeDevice, PROCESS_ID_NETWORK_SCAN);
		}
				
		// Duplicates are removed only after all listeners are detached, so the list no longer
		// changes.
		if (removeDuplicates) return processNetworks(networks);
		return networks;

	}
	
	/**
	 * Check if a given device supports network scanning.
	 * 
	 * @param xbeeDevice
	 * 			the device to query
	 * 
	 * @return true if it does
	 */
	public static boolean supportsNetworkScan(XBeeDevice xbeeDevice) {
		XBeeProtocol protocol = xbeeDevice.getXBeeProtocol();
		HardwareVersion hwVersion = xbeeDevice.getHardwareVersion();
		// Only the listed hardware for ZigBee, and the first four for 802.15.4, report support.
		// Any other protocol returns false.
		if ((protocol == XBeeProtocol.ZIGBEE && (hwVersion.getValue()  == HardwareVersionEnum.XB24C.getValue() || 
					hwVersion.getValue()  == HardwareVersionEnum.XBP24C.getValue() ||
					hwVersion.getValue()  == HardwareVersionEnum.XB24C_TH_DIP.getValue() ||
					hwVersion.getValue()  == HardwareVersionEnum.XBP24C_TH_DIP.getValue() ||
					hwVersion.getValue()  == HardwareVersionEnum.S2C_P5_2021_REFRESH.getValue() ||
					hwVersion.getValue()  == HardwareVersionEnum.XB24_BXIX_XXX.getValue() ||
					hwVersion.getValue()  == HardwareVersionEnum.XBP24_BXIX_XXX.getValue() ||
					hwVersion.getValue()  == HardwareVersionEnum.XBP24B.getValue() ||
					hwVersion.getValue()  == HardwareVersionEnum.S2D_SMT_PRO.getValue() ||
					hwVersion.getValue()  == HardwareVersionEnum.S2D_SMT_REG.getValue() ||
					hwVersion.getValue()  == HardwareVersionEnum.S2D_TH_PRO.getValue() ||
					hwVersion.getValue()  == HardwareVersionEnum.S2D_TH_REG.getValue() ||
					hwVersion.getValue()  == HardwareVersionEnum.XBEE3_MICRO_SMT.getValue() ||
					hwVersion.getValue()  == HardwareVersionEnum.XBEE3_TH.getValue() ||
					hwVersion.getValue()  == HardwareVersionEnum.XBEE3_RESERVED.getValue() ||
					hwVersion.getValue()  == HardwareVersionEnum.XBEE3_96K.getValue() ||
					hwVersion.getValue()  == HardwareVersionEnum.XBEE_RR_TH.getValue()))
						|| (protocol == XBeeProtocol.RAW_802_15_4 && (hwVersion.getValue()  == HardwareVersionEnum.XB24C.getValue() || 
							hwVersion.getValue()  == HardwareVersionEnum.XBP24C.getValue() ||
							hwVersion.getValue()  == HardwareVersionEnum.XB24C_TH_DIP.getValue() ||
							hwVersion.getValue()  == HardwareVersionEnum.XBP24C_TH_DIP.getValue()))
			) return true;
		return false;
	}
	
	/**
	 * Remove duplicates in a list of networks averaging their lqi and rssi in the process
	 * 
	 * @param list
	 * 			list of networks to proces
	 */
	private static ArrayList<NetworkBeacon> processNetworks(ArrayList<NetworkBeacon> list) {
		final ArrayList<NetworkBeacon> networks = new ArrayList<>();
		// One beacon is kept per extended PAN ID (the last one seen) to supply the non-averaged
		// fields.
		HashMap<String, NetworkBeacon> ids = new HashMap<>();
		for (NetworkBeacon network : list) {
			ids.put(HexUtils.byteArrayToHexString(network.getExtendedPan()), network);
		}
		for (String pan : ids.keySet()) {
			// i is at least 1, because every key came from at least one list element.
			int rssi = 0, lqi = 0, i = 0;
			for (NetworkBeacon network : list) {
				if (!HexUtils.byteArrayToHexString(network.getExtendedPan()).equals(pan)) continue;
				rssi += network.getRssi();
				lqi += network.getLqi();
				i++;
			}
			NetworkBeacon network = ids.get(pan);
			// Averages use integer division. For example, RSSI readings of 40, 41 and 42 give
			// 123/3 = 41, while 40 and 41 give 40.
			networks.add(new NetworkBeacon(network.getAsType(), network.getChannel(), network.getPan(), 
					network.getExtendedPan(), network.allowsJoining(), network.getStackProfile(), 
					lqi/i, rssi/i));
		}
		return networks;
	}
	
	/**
	 * Parses one network from the raw answer of the active scan command.
	 * 
	 * @param inputStream
	 *            The input stream to read the data from.
	 * @param xbeeDevice
	 *            The device that performed the scan.
	 * 
	 * @return The parsed network, or {@code null} if the data ended before it was complete.
	 */
	private static NetworkBeacon parseDiscoveryATData(ByteArrayInputStream inputStream, XBeeDevice xbeeDevice) throws XBeeException {
		NetworkBeacon network = null;
		// AS type.
		int asType = ByteUtils.byteArrayToInt(HexUtils.hexStringToByteArray(new String(readATParam(inputStream))));
		if (inputStream.available() == 0) return null;
		int channel = ByteUtils.byteArrayToInt(HexUtils.hexStringToByteArray(new String(readATParam(inputStream))));
		if (inputStream.available() == 0) return null;
		// PAN ID.
		byte[] pan = HexUtils.hexStringToByteArray(new String(readATParam(inputStream)));
		if (inputStream.available() == 0) return null;
		// Extended PAN ID.
		byte[] extendedPanHigh = ByteUtils.swapByteArray(HexUtils.hexStringToByteArray(new String(readATParam(inputStream))));
		if (inputStream.available() == 0) return null;
		byte[] extendedPanLow = ByteUtils.swapByteArray(HexUtils.hexStringToByteArray(new String(readATParam(inputStream))));
		if (inputStream.available() == 0) return null;
		byte[] extendedPan = new byte[extendedPanHigh.length + extendedPanLow.length];
		System.arraycopy(extendedPanHigh, 0, extendedPan, 0, extendedPanHigh.length);
		System.arraycopy(extendedPanLow, 0, extendedPan, extendedPanHigh.length, extendedPanLow.length);
		// Allow join.
		boolean allowJoining = ByteUtils.byteArrayToInt(HexUtils.hexStringToByteArray(new String(readATParam(inputStream)))) == 1;
		if (inputStream.available() == 0) return null;
		// Stack profile.
		int stackProfile = ByteUtils.byteArrayToInt(HexUtils.hexStringToByteArray(new String(readATParam(inputStream))));
		if (inputStream.available() == 0) return null;
		// LQI.
		int lqi = ByteUtils.byteArrayToInt(HexUtils.hexStringToByteArray(new String(readATParam(inputStream))));
		if (inputStream.available() == 0) return null;
		// RSSI.
		int rssi = ByteUtils.byteArrayToInt(HexUtils.hexStringToByteArray(new String(readATParam(inputStream))));
		// Read the Status.
		readATParam(inputStream);
		
		// Create new network object.
		network = new NetworkBeacon(asType, channel, pan, extendedPan, allowJoining, stackProfile, lqi, rssi);
		
		return network;
	}
	
	/**
	 * Reads the next parameter of the answer up to the line end, skipping any "OK" line.
	 * 
	 * @param is
	 *            The input stream to read the data from.
	 * 
	 * @return The read parameter.
	 */
	private static byte[] readATParam(ByteArrayInputStream is) {
		// Each call consumes one line. An "OK" line is skipped so it never shifts the field order.
		byte[] param = ByteUtils.readUntilCR(is);
		if (param.length == 2 && param[0] == 'O' && param[1] == 'K')
			return readATParam(is);
		return param;
	}
	
}
