package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.InvalidModeException;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.listeners.XBeePacketReceiveListener;
import com.pelviza.xbee.models.ATCommandStatus;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeTransmitStatus;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.packet.XBeePacket;
import com.pelviza.xbee.packet.common.ExplicitAddressingPacket;
import com.pelviza.xbee.packet.common.ExplicitRxIndicatorPacket;
import com.pelviza.xbee.packet.common.TransmitStatusPacket;
import com.pelviza.xbee.utils.ByteUtils;

import java.io.ByteArrayInputStream;
import java.util.Date;

/**
 * {@code ZDOCommand} is an abstract class that defines the features of
 * a {@code ZDO} command and provides the common functionalities to
 * send and receive the commands.
 */
public abstract class ZDOCommand {
	
	// Constants.
	protected static final int ZDO_SOURCE_ENDPOINT = 0x00;
	protected static final int ZDO_DESTINATION_ENDPOINT = 0x00;
	protected static final int ZDO_PROFILE_ID = 0x0000;
	
	private static final int STATUS_SUCCESS = 0x00;
	
	private static final String AO_COMMAND = "AO";
	
	private static final String PROCESS_ID_SEND_ZDO = "SEND_ZDO_COMMAND";
	
	// Variables.
	protected XBeeDevice xbeeDevice;

	protected int currentTransactionID = 0x01;
	private static int globalTransactionID = 0x01;

	protected boolean wasConnected = false;
	protected boolean running = false;
	
	protected int clusterID;
	protected int receiveClusterID;
	
	protected int timeout;
	
	protected String errorMessage = "";
	
	protected boolean configureAO = true;

	protected int savedAOValue;

	private boolean aoValueSaved = false;
	
	protected IZDOCommandListener listener;
	
	/**
	 * Callback interface to detect when the {@code ZDOCommand} is
	 * finished, or an error has happened.
	 */
	protected interface IZDOCommandListener {

		/**
		 * Called when the operation finishes because of an error.
		 *
		 * @param device The device where the error happened.
		 * @param errorMessage The error message.
		 */
		public void processError(XBeeDevice device, String errorMessage);
		
		/**
		 * Called when the operation successfully finishes.
		 *
		 * @param device The device where the operation finished.
		 */
		public void processFinished(XBeeDevice device);
	}
	
	/**
	 * Checks whether the ZDO Command packet sent is a broadcast or not.
	 * 
	 * @return true if the ZDO Command packet sent is a broadcast, false otherwise.
	 */
	protected abstract boolean isBroadcastPacket();
	
	/**
	 * Returns the data to be sent inside the explicit addressing packet.
	 * 
	 * @return The data to be sent.
	 */
	protected abstract byte[] getPacketData();
	
	/**
	 * Parses the data that was received inside the explicit rx indicator
	 * packet.
	 * 
	 * @param payload The payload received in the packet after the status.
	 */
	protected abstract void parsePacketData(ByteArrayInputStream payload);
	
	/**
	 * Used to initialize the specific variables of the subclass.
	 */
	protected abstract void initializeVariables();
	
	/**
	 * Called to check that the requisites to perform the ZDO command
	 * in the subclass are satisfied.
	 * 
	 * @throws XBeeException If there is any XBee related error.
	 * @throws InvalidModeException If the XBee device is not on API mode.
	 */ 
	protected abstract void checkRequisites() throws XBeeException, InvalidModeException;
	
	/**
	 * Called when the ZDO command finished operation.
	 */
	protected abstract void performFinish();
	
	/**
	 * Instantiates a new ZDO Command process with the provided information.
	 * 
	 * @param xbeeDevice The XBee device to run the ZDO command on.
	 * @param clusterID The cluster ID of the ZDO command to send.
	 * @param receiveClusterID The cluster ID of the received packet
	 *                         of the ZDO command that was sent.
	 * @param timeout The timeout to wait for the packet to be received.
	 * @param configureAO Indicates if the AO register needs to be configured or not.
	 *                    This should be done if the ZDO command needs the whole packet
	 *                    or only the meaningful data.
	 */
	protected ZDOCommand(final XBeeDevice xbeeDevice, final int clusterID, 
			final int receiveClusterID, final int timeout, final boolean configureAO) {
		this.xbeeDevice = xbeeDevice;
		this.clusterID = clusterID;
		this.receiveClusterID = receiveClusterID;
		this.timeout = timeout;
		this.configureAO = configureAO;
		
		// Each instance takes the next shared transaction ID, which is later used both as the
		// frame ID of the sent packet and as the first payload byte expected in the reply. The
		// counter wraps from 0xFE back to 0x01, so 0x00 and 0xFF are never handed out; for
		// example, after 0xFE the next command gets 0x01. The static counter is not synchronized.
		this.currentTransactionID = globalTransactionID;
		globalTransactionID++;
		if (globalTransactionID == 0xFF)
			globalTransactionID = 0x01;
	}
	
	/**
	 * Starts the ZDO Command asynchronously with the provided listener.
	 * 
	 * @param listener 	The listener to get notified when the ZDO Command is 
	 *                  finished (successfully or not).
	 * 
	 * @throws XBeeException If there is any XBee related error.
	 * @throws InvalidModeException If the XBee device is not on API mode.
	 */
	protected void startProcessAsync(final IZDOCommandListener listener) throws XBeeException, InvalidModeException {
		// A null listener is rejected up front because the background thread reports every failure
		// through it.
		if (listener == null)
			throw new XBeeException(8, "Listener cannot be null.");
		
		// Create the start discovery thread.
		Thread discoveryThread = new Thread() {
			/*
			 * (non-Javadoc)
			 * @see java.lang.Thread#run()
			 */
			@Override
			public void run() {
				// Errors in the background thread are delivered to the listener instead of being
				// thrown, so the caller of startProcessAsync only sees the null-listener check
				// fail.
				try {
					startProcess(listener);
				} catch (XBeeException e) {
					listener.processError(xbeeDevice, e.getMessage());
				} catch (InvalidModeException e) {
					listener.processError(xbeeDevice, e.getMessage());
				}
			}
		};
		// Start it.
		discoveryThread.start();
	}

	/**
	 * Starts the ZDO Command synchronously with the provided listener.
	 * 
	 * <p>Once the ZDO command ends, the process finished callback will be notified. In
	 * case of error, the method throws an {@link XBeeException}.</p>
	 * 
	 * @param listener The listener for error cases.
	 * 
	 * @throws XBeeException If there is any error performing the ZDO command.
	 * @throws InvalidModeException If the XBee device is not on API mode.
	 */
	protected void startProcess(final IZDOCommandListener listener) throws XBeeException, InvalidModeException {
		// Requisites are checked before any state is touched, so a failure here leaves the device
		// connection and AO value unchanged.
		checkRequisites();
		
		this.listener = listener;
		errorMessage = "";
		
		// Initialize variables.
		initializeVariables();
		
		// Save connection status and connect device.
		saveConnectionStatusAndConnect();
		
		// Once the device may have been connected, the finally block always removes the listener
		// and restores AO and the connection, even when sending or parsing fails.
		try {
			// Save original device configuration.
			preConfigureDevice();
			
			// Set running.
			running = true;
			
			// Add packet listener.
			xbeeDevice.addPacketReceiveListener(packetReceiveListener);
			
			// Send the packet.
			sendPacket();
			
			// Wait for the packet to be received.
			waitForTimeout();
			// The error message is set either by sendPacket or by the receive listener; a
			// non-empty message turns the wait into a failure and skips performFinish.
			if (errorMessage.length() > 0)
				throw new XBeeException(99, errorMessage);
			
			// Perform specific finish operations.
			performFinish();
		} finally {
			// Remove packet listener.
			xbeeDevice.removePacketReceiveListener(packetReceiveListener);
			
			// Restore device parameters.
			postConfigureDevice();
			
			// Success is reported only when no error message was recorded. An exception thrown by
			// performFinish or by restoring AO does not set the message, so processFinished can
			// still be called in that case.
			if (listener != null && errorMessage.length() == 0)
				listener.processFinished(xbeeDevice);
		}
	}
	
	/**
	 * Configures the device before performing the ZDO Command.
	 * 
	 * @throws XBeeException If there is any XBee related error.
	 * @throws InvalidModeException If the XBee device is not on API mode.
	 */
	private void preConfigureDevice() throws XBeeException, InvalidModeException {
		// When AO is not configured, nothing is read or saved, and postConfigureDevice also skips
		// the restore.
		if (!configureAO)
			return;
		
		// Stays null if the read returned nothing, which is reported after the try as a failure to
		// read AO.
		String responseAO = null;
		aoValueSaved = false;
		try {
			// Read AO parameter.
			if (xbeeDevice.isLocal) {
				// For a local device AO is read and written on the device itself; otherwise it
				// goes through the device's interface, cast to XBeeDevice.
				responseAO = xbeeDevice.readParameter(AO_COMMAND);
				// Configure it so the whole packet is received.
				if (responseAO != null) {
					// The old value is saved before AO is set to 1 so postConfigureDevice can put
					// it back; Integer.valueOf throws on a non-numeric reply, which is wrapped
					// below.
					savedAOValue = Integer.valueOf(responseAO);
					aoValueSaved = true;
					xbeeDevice.setParameter(AO_COMMAND, "1");
				}
			} else {
				responseAO = ((XBeeDevice)xbeeDevice.getXBeeInterface()).readParameter(AO_COMMAND);
				// Configure it so the whole packet is received.
				if (responseAO != null) {
					savedAOValue = Integer.valueOf(responseAO);
					aoValueSaved = true;
					((XBeeDevice)xbeeDevice.getXBeeInterface()).setParameter(AO_COMMAND, "1");
				}
			}
		} catch (Exception e) {
			throw new XBeeException(99, "Could not pre-configure AO value in the device: " + e.getMessage());
		}
		
		// If the AO parameter could not be read, throw an exception.
		if (responseAO == null)
			throw new XBeeException(99, "Could not read AO value of the local device");
	}
	
	/**
	 * Restores the device configuration after performing the ZDO Command.
	 * 
	 * @throws XBeeException If there is any XBee related error.
	 * @throws InvalidModeException If the XBee device is not on API mode.
	 */
	private void postConfigureDevice() throws XBeeException, InvalidModeException {
		ATCommandStatus responseAO = null;
		try {
			// The connection is restored by the finally block even on this early return, because
			// the return happens inside the try.
			if (!configureAO || !aoValueSaved)
				return;
			
			// Restore AO parameter.
			if (xbeeDevice.isLocal) {
				responseAO = xbeeDevice.setParameter(
					AO_COMMAND,
					String.valueOf(savedAOValue));
			} else
				responseAO = ((XBeeDevice)xbeeDevice.getXBeeInterface()).setParameter(
					AO_COMMAND,
					String.valueOf(savedAOValue));
		} catch (Exception e) {
			// Restore connection.
			restoreConnectionStatus();
			// The catch also calls restoreConnectionStatus, so when restoring AO throws, the
			// connection is restored twice: once here and once in finally.
			throw new XBeeException(99, "Could not post-configure AO value in the device: " + e.getMessage());
		} finally {
			// Restore connection.
			restoreConnectionStatus();
		}
		
		// Check AT command status.
		if (responseAO != ATCommandStatus.OK)
			throw new XBeeException(99, "Could not restore device's AO value: " + responseAO.getDescription());
	}
	
	/**
	 * Connects the XBee device.
	 * 
	 * @throws XBeeException If there is any XBee error connecting the device.
	 */
	private void saveConnectionStatusAndConnect() throws XBeeException {
		// Records whether this command opened the connection, so restoreConnectionStatus returns
		// the device to its prior state.
		wasConnected = true;
		if (!xbeeDevice.isConnected()) {
			wasConnected = false;
			XBee.getXBeeConnectionsManager().connectDevice(xbeeDevice,PROCESS_ID_SEND_ZDO);
		}
	}
	
	/**
	 * Restores the XBee device connection status.
	 */
	private void restoreConnectionStatus() {
		try {
			// Disconnects only a device this command connected, and reconnects one that was
			// connected before but dropped during the command. Failures here are ignored.
			if (!wasConnected && xbeeDevice.isConnected())
				XBee.getXBeeConnectionsManager().disconnectDevice(xbeeDevice, PROCESS_ID_SEND_ZDO);
			else if (wasConnected && !xbeeDevice.isConnected())
				XBee.getXBeeConnectionsManager().connectDevice(xbeeDevice,PROCESS_ID_SEND_ZDO);
		} catch (XBeeException e) {}
	}
	
	/**
	 * Waits for the defined timeout to receive a response for the ZDO Command.
	 */
	private void waitForTimeout() {
		// The timeout is in milliseconds. The wait ends early when running is cleared, either by
		// stop or by the listener on an error; it polls every 100 ms, so it can overrun the
		// deadline by up to about that much.
		long deadline = new Date().getTime() + timeout;
		while (running && new Date().getTime() < deadline) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {}
		}
	}
	
	/**
	 * Sends the explicit addressing packet for the ZDO command asynchronously.
	 */
	protected void sendPacket() {
		try {
			xbeeDevice.sendXBeePacketAsync(generatePacket());
		} catch (XBeeException e) {
			// Send failures are recorded rather than thrown, so startProcess raises them only
			// after waitForTimeout returns.
			errorMessage = "Error sending packet > " + e.getMessage();
		} catch (InvalidModeException e) {
			errorMessage = "Error sending packet > " + e.getMessage();
		}
	}
	
	/**
	 * Creates the explicit addressing packet for the ZDO command.
	 */
	private XBeePacket generatePacket() {
		XBee64BitAddress destinationAddress64 = null;
		// 0xFFFE marks the 16-bit address as unknown, so delivery relies on the 64-bit address.
		XBee16BitAddress destinationAddress16Unknown = new XBee16BitAddress("0xFFFE");

		byte[] data = getPacketData();
		
		// Determine if it is a broadcast packet or not.
		if (isBroadcastPacket())
			// Set broadcast address.
			destinationAddress64 = XBee64BitAddress.BroadcastAddress();
		else
			// Set device 64 bit address.
			destinationAddress64 = xbeeDevice.get64bitAddress();

		// Create the packet.
		ExplicitAddressingPacket packet = new ExplicitAddressingPacket(currentTransactionID, 
				destinationAddress64, destinationAddress16Unknown, ZDO_SOURCE_ENDPOINT, 
				ZDO_DESTINATION_ENDPOINT, ByteUtils.shortToByteArray((short)clusterID), 
				ByteUtils.shortToByteArray((short)ZDO_PROFILE_ID), 0, 0, data);
		return packet;
	}
	
	/**
	 * Determines whether the ZDO Command is running or not.
	 * 
	 * @return true if the ZDO Command is running, false otherwise.
	 */
	public boolean isRunning() {
		return running;
	}
	
	/**
	 * Stops the ZDO command.
	 */
	public void stop() {
		running = false;
	}
	
	/**
	 * The explicit packet receive listener.
	 * 
	 * <p>Listens for incoming packets from the <b>AO</b> configured endpoint
	 * to read the whole data of the cluster ID.</p>
	 */
	protected XBeePacketReceiveListener packetReceiveListener = new XBeePacketReceiveListener() {
		@Override
		public void packetReceived(XBeePacket receivedPacket) {
			if (!running)
				return;
			
			// Only explicit RX indicator and transmit status frames are handled; every other API
			// type is ignored.
			if (((XBeeAPIPacket)receivedPacket).getAPIID() == XBeeAPIType.EXPLICIT_RX_INDICATOR) {
				ExplicitRxIndicatorPacket explicitRxPacket = (ExplicitRxIndicatorPacket)receivedPacket;
				
				// Check cluster ID.
				if (ByteUtils.byteArrayToInt(explicitRxPacket.getClusterID()) != receiveClusterID)
					return;
				
				ByteArrayInputStream payload = new ByteArrayInputStream(explicitRxPacket.getReceivedData());
				
				// Check transaction ID.
				int localTransactionID = payload.read();
				if (localTransactionID != currentTransactionID)
					return;

				// Check status.
				int status = payload.read();
				// A failing status records the error and stops the wait. On success, parsing
				// starts just after the status byte, and it is up to the subclass to clear running
				// when it is done.
				if (status != STATUS_SUCCESS) {
					errorMessage = "Error executing ZDO command > status: " + status;
					running = false;
					return;
				} 
				
				// Parse data.
				parsePacketData(payload);
			} else if (((XBeeAPIPacket)receivedPacket).getAPIID() == XBeeAPIType.TRANSMIT_STATUS) {
				TransmitStatusPacket transmitStatusPacket = (TransmitStatusPacket)receivedPacket;
				
				// Check frame ID.
				if (transmitStatusPacket.getFrameID() != currentTransactionID)
					return;
				
				// Check status.
				if (transmitStatusPacket.getDeliveryStatus() != XBeeTransmitStatus.SUCCESS
					&& transmitStatusPacket.getDeliveryStatus() != XBeeTransmitStatus.SELF_ADDRESSED) {
					errorMessage = "Error sending packet > " + transmitStatusPacket.getDeliveryStatus().getDescription();
					running = false;
					return;
				}
			}
		}
	};
}
