package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.XBeeDevice;
import com.pelviza.xbee.exceptions.FileSystemException;
import com.pelviza.xbee.exceptions.InvalidModeException;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.listeners.XBeePacketReceiveListener;
import com.pelviza.xbee.models.XBeeTransmitStatus;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeePacket;
import com.pelviza.xbee.packet.common.TransmitStatusPacket;
import com.pelviza.xbee.packet.filesystem.FSRequestPacket;
import com.pelviza.xbee.packet.filesystem.FSResponsePacket;
import com.pelviza.xbee.packet.filesystem.RemoteFSRequestPacket;
import com.pelviza.xbee.packet.filesystem.RemoteFSResponsePacket;

/**
 * This class send a file system packet and wait for the
 * response. The whole sending process is blocked until a
 * response for a specific packet is received.
 *
 */
public class FileSystemPacketSender implements XBeePacketReceiveListener {
	
	// Attributes.
	private volatile boolean transmitted = false;
	private boolean transmitSuccess = false;
	private int sentFrameID;
	private int receiveOptions;
	
	private volatile AbstractFileSystemCommand receiveCommand;
	
	private XBeeDevice xbeeDevice;
	
	private Object sendLock = new Object();
	
	/** Timeout for the packet receive wait **/
	private static final int RECEIVE_TIMEOUT = 10000;
	
	// Constants
	private static final String ERROR_TEXT = "%s error: %s";
	
	private static final String ERROR_TIMEOUT_LOCAL = "Timeout waiting for the local command response.";
	private static final String ERROR_TIMEOUT_REMOTE = "Timeout waiting for the remote command response.";
	
	/**
	 * Constructor.
	 * 
	 * @param xbeeDevice The XBee device that will send the packets.
	 */
	public FileSystemPacketSender(XBeeDevice xbeeDevice) {
		this.xbeeDevice = xbeeDevice;
	}
	
	/**
	 * Sends the provided {@link XBeePacket}. The packet must contain a
	 * file system command that can be sent via the radio.
	 * 
	 * The connection object bound to the device will be used to send 
	 * and receive the data. Blocks until the command transmission is 
	 * completed or when the specified timeout expires. See {@link #RECEIVE_TIMEOUT} 
	 * constant.
	 * 
	 * @param xbeePacket The packet to be transmitted with a file system command.
	 * 
	 * @return The status ID of the received command response.
	 * 
	 * @throws FileSystemException If the packet is not sent with the correct response.
	 */
	public int sendPacket(final XBeeAPIPacket xbeePacket) throws FileSystemException {
		return sendPacket(xbeePacket, RECEIVE_TIMEOUT);
	}
	
	/**
	 * Sends the provided {@link XBeePacket}. The packet must contain a
	 * file system command that can be sent via the radio.
	 * 
	 * The connection object bound to the device will be used to send 
	 * and receive the data. Blocks until the command transmission is 
	 * completed or when the specified timeout expires.
	 * 
	 * @param xbeePacket The packet to be transmitted with a file system command.
	 * @param timeout The timeout to wait for the packet response.
	 * 
	 * @return The status ID of the received command response.
	 * 
	 * @throws FileSystemException If the packet is not sent with the correct response.
	 */
	public int sendPacket(final XBeeAPIPacket xbeePacket, long timeout) throws FileSystemException {
		// Reset per-call state so nothing left from an earlier call is taken as this call's
		// answer. receiveOptions stays -1 unless a remote response arrives.
		receiveCommand = null;
		receiveOptions = -1;
		transmitted = false;
		transmitSuccess = false;
		// Transmit statuses and responses are matched to this request only by this frame ID.
		sentFrameID = xbeePacket.getFrameID();
		FileSystemCommandType commandType = null;
		
		// Obtain the transmitted command type.
		if (xbeePacket instanceof FSRequestPacket) 
			commandType = ((FSRequestPacket)xbeePacket).getFileSystemCommand().getCommandType();
		else if (xbeePacket instanceof RemoteFSRequestPacket)
			commandType = ((RemoteFSRequestPacket)xbeePacket).getFileSystemCommand().getCommandType();
		// For a remote device, packets are sent and received through its local interface device,
		// so the listener must be registered there.
		XBeeDevice localDevice = xbeeDevice;
		if (xbeeDevice.isRemote())
			localDevice = (XBeeDevice)xbeeDevice.getXBeeInterface();
		// The listener is registered before sending so that a response arriving right after the
		// send is not lost.
		localDevice.addPacketReceiveListener(this);
		try {
			localDevice.sendXBeePacketAsync(xbeePacket);
			// Set right after the asynchronous send, so a matching response can wake the waiter
			// even if no transmit status arrives. A later non-success status still clears
			// transmitSuccess.
			transmitted = true;
			transmitSuccess = true;
			// Wait for the response packet.
			synchronized(sendLock) {
				try {
					// Ends on a notify from packetReceived, after timeout milliseconds, or on
					// interrupt. In every case the result check below decides the outcome.
					if (receiveCommand == null)
						sendLock.wait(timeout);
				} catch (InterruptedException e) {
					// Nothing to do.
				}
			}
		} catch (InvalidModeException | XBeeException e) {
			throwException(commandType, e.getMessage());
		} finally {
			// Removed on every path so packets received later cannot change this sender's fields.
			localDevice.removePacketReceiveListener(this);
		}
		
		// A failed delivery status and a missing response are both reported with the timeout text.
		if ((!transmitSuccess) || (receiveCommand == null)) {
			throwException(commandType, xbeeDevice.isRemote() ? ERROR_TIMEOUT_REMOTE : ERROR_TIMEOUT_LOCAL);
		}
		return receiveCommand != null ? receiveCommand.getStatus().getID() : -1;
	}
	
	/**
	 * Returns the last CommandResponse received.
	 * 
	 * @return The last command response received.
	 */
	public AbstractFileSystemCommand getResponseCommand() {
		return receiveCommand;
	}
	
	/**
	 * Returns the receive options received in the packet.
	 * The packet must be an {@link RemoteFSResponsePacket}.
	 * 
	 * @return The receive options, -1 if not a remote packet was received.
	 */
	public int getReceiveOptions() {
		return receiveOptions;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.listeners.XBeePacketReceiveListener#packetReceived(com.pelviza.xbee.packet.XBeePacket)
	 */
	@Override
	public void packetReceived(XBeePacket receivedPacket) {
		// Check if it is a TransmitStatus packet.
		if (receivedPacket instanceof TransmitStatusPacket) {
			// A status alone never ends the wait. It only notifies when the response has already
			// been stored.
			TransmitStatusPacket transmitStatusPacket = (TransmitStatusPacket)receivedPacket;
			
			// Check if this responds to the sent packet..
			if (transmitStatusPacket.getFrameID() != sentFrameID)
				return;
			
			// Set the transmitted to true.
			transmitted = true;
			
			// Check the delivery status.
			transmitSuccess = transmitStatusPacket.getDeliveryStatus() == XBeeTransmitStatus.SUCCESS;
			
			// Check if the command response has been already received.
			if (receiveCommand != null)
				synchronized(sendLock) {
					sendLock.notify();
				}
		} else if (receivedPacket instanceof FSResponsePacket) {
			// The response is stored, but the waiter is only woken once the request is marked as
			// transmitted.
			FSResponsePacket fsResponsePacket = (FSResponsePacket)receivedPacket;
			
			// Check if this responds to the sent packet..
			if (fsResponsePacket.getFrameID() != sentFrameID)
				return;
			
			// Set the command response.
			receiveCommand = fsResponsePacket.getFileSystemCommand();
			
			// Check if the command has been already sent.
			if (transmitted)
				synchronized(sendLock) {
					sendLock.notify();
				}
		}  else if (receivedPacket instanceof RemoteFSResponsePacket) {
			// Same as the local response, and it also keeps the receive options for
			// getReceiveOptions.
			RemoteFSResponsePacket remoteFSResponsePacket = (RemoteFSResponsePacket)receivedPacket;
			
			// Check if this responds to the sent packet..
			if (remoteFSResponsePacket.getFrameID() != sentFrameID)
				return;
			
			// Set the command response.
			receiveCommand = remoteFSResponsePacket.getFileSystemCommand();
			
			// Set the remote device received options.
			receiveOptions = remoteFSResponsePacket.getReceiveOptions();
			
			// Check if the command has been already sent.
			if (transmitted)
				synchronized(sendLock) {
					sendLock.notify();
				}
		}
	}
	
	/**
	 * Throws a file system exception whose message contains the
	 * description of the command type and the given text.
	 * 
	 * @param cmdType The command type that failed.
	 * @param msg The error text.
	 * 
	 * @throws FileSystemException Always.
	 */
	private void throwException (FileSystemCommandType cmdType, String msg) throws FileSystemException {
		// Builds "<command description> error: <text>" and always throws.
		String error = String.format(ERROR_TEXT, cmdType.getDescription(), msg);
		throw new FileSystemException(error);
	}
}
