/*
 * Sends a file-system request packet and blocks the caller until the response with the same frame
 * ID arrives or the timeout passes. sendPacket resets the shared fields, registers this object as
 * a receive listener on the local device (the interface device when the target is remote), sends
 * asynchronously and waits on sendLock. packetReceived, run by the receive side, matches transmit
 * status and response packets by frame ID, stores the result and notifies the waiter. The stored
 * response and receive options remain readable through the getters until the next send resets
 * them.
 */
package com.pelviza.xbee.filesystem.models;

import com.pelviza.xbee.XBeeDevice;
import com.pelviza.xbee.exceptions.FileSystemException;
import com.pelviza.xbee.exceptions.InvalidModeException;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.filesystem.command.AbstractFileSystemCommand;
import com.pelviza.xbee.filesystem.command.FileSystemCommandType;
import com.pelviza.xbee.listeners.XBeePacketReceiveListener;
import com.pelviza.xbee.models.XBeeTransmitStatus;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeePacket;
import com.pelviza.xbee.packet.common.TransmitStatusPacket;
import com.pelviza.xbee.packet.filesystem.FSRequestPacket;
import com.pelviza.xbee.packet.filesystem.FSResponsePacket;
import com.pelviza.xbee.packet.filesystem.RemoteFSRequestPacket;
import com.pelviza.xbee.packet.filesystem.RemoteFSResponsePacket;

public class FileSystemPacketSender implements XBeePacketReceiveListener {

	// Constants.
	private static final int RECEIVE_TIMEOUT = 10000;
	
	/**
	 * Filled with the command description and then the message, giving "<description> error:
	 * <message>".
	 */
	private static final String ERROR_TEXT = "%s error: %s";
	private static final String ERROR_TIMEOUT_LOCAL = "Timeout waiting for the local command response.";
	private static final String ERROR_TIMEOUT_REMOTE = "Timeout waiting for the remote command response.";
	
	// Variables.
	private volatile AbstractFileSystemCommand receiveCommand;
	/**
	 * Stays -1 unless a RemoteFSResponsePacket answers the request; local responses never set it.
	 */
	private int receiveOptions;
	
	private XBeeDevice xbeeDevice;
	
	/**
	 * Both flags are set true right after the asynchronous send; a matching TransmitStatusPacket
	 * can later overwrite transmitSuccess with its delivery result.
	 */
	private boolean transmitted = false;
	private boolean transmitSuccess = false;
	
	private Object sendLock = new Object();
	/**
	 * Frame ID of the request in flight; packetReceived drops any packet whose frame ID differs.
	 */
	private int sentFrameID;
	
	public FileSystemPacketSender(XBeeDevice xbeeDevice) {
		this.xbeeDevice = xbeeDevice;
	}
	
	/**
	 * Sends the provided XBee packet and waits for the file system command 
	 * response using the default receive timeout.
	 * 
	 * @param xbeePacket XBee packet to send.
	 * 
	 * @return The status ID of the received response command.
	 * 
	 * @throws FileSystemException If there is any other XBee exception/error.
	 * @throws NullPointerException if {@code xbeePacket == null}.
	 */
	public int sendPacket(XBeeAPIPacket xbeePacket) throws FileSystemException {
		return sendPacket(xbeePacket, RECEIVE_TIMEOUT);
	}
	
	/**
	 * The timeout is in milliseconds and goes straight to Object.wait, so a value of 0 waits with
	 * no limit.
	 */
	public int sendPacket(XBeeAPIPacket xbeePacket, long timeout) throws FileSystemException {
		// Cleared first so that a response stored by an earlier call is never reported for this
		// one.
		this.receiveCommand = null;
		this.receiveOptions = -1;
		
		this.transmitted = false;
		this.transmitSuccess = false;
		
		this.sentFrameID = xbeePacket.getFrameID();
		
		// Get command type.
		FileSystemCommandType commandType = null;
		if (xbeePacket instanceof FSRequestPacket)
			commandType = ((FSRequestPacket)xbeePacket).getFileSystemCommand().getCommandType();
		else if (xbeePacket instanceof RemoteFSRequestPacket)
			commandType = ((RemoteFSRequestPacket)xbeePacket).getFileSystemCommand().getCommandType();
		
		// A remote target's packets travel through its local interface device, so the listener and
		// the send use that device.
		XBeeDevice localDevice = this.xbeeDevice;
		if (this.xbeeDevice.isRemote())
			localDevice = (XBeeDevice)this.xbeeDevice.getXBeeInterface();
		
		// The listener is registered before sending so that a fast response is not lost.
		localDevice.addPacketReceiveListener(this);
		try {
			// Send the packet.
			localDevice.sendXBeePacketAsync(xbeePacket);
			// Setting transmitted here lets a response that arrives before any transmit status
			// still wake the waiter.
			this.transmitted = true;
			this.transmitSuccess = true;
			// Wait for the response.
			synchronized (sendLock) {
				try {
					// The notify can arrive before this wait starts, so the response is checked
					// under the lock first and the wait is skipped if it is already present.
					if (this.receiveCommand == null)
						this.sendLock.wait(timeout);
				} catch (InterruptedException e) {
					// Nothing to do.
				}
			}
		} catch (InvalidModeException | XBeeException e) {
			throwException(commandType, e.getMessage());
		}
		finally {
			// Removed on every path, including exceptions, so later traffic does not reach this
			// object.
			localDevice.removePacketReceiveListener(this);
		}
		// Either a failed delivery status or no stored response after the wait ends as a timeout
		// error.
		if (!transmitSuccess || receiveCommand == null)
			throwException(commandType, this.xbeeDevice.isRemote() ? ERROR_TIMEOUT_REMOTE : ERROR_TIMEOUT_LOCAL);
		
		// The response is non-null at this point, because the check above throws otherwise.
		return receiveCommand != null ? receiveCommand.getStatus().getID() : -1;
	}
	
	public AbstractFileSystemCommand getResponseCommand() {
		return this.receiveCommand;
	}
	
	public int getReceiveOptions() {
		return this.receiveOptions;
	}
	
	@Override
	public void packetReceived(XBeePacket receivedPacket) {
		if (receivedPacket instanceof TransmitStatusPacket) {
			TransmitStatusPacket transmitStatusPacket = (TransmitStatusPacket)receivedPacket;
			if (transmitStatusPacket.getFrameID() != this.sentFrameID) return;
			this.transmitted = true;
			this.transmitSuccess = transmitStatusPacket.getDeliveryStatus() == XBeeTransmitStatus.SUCCESS;
			// Notifies only when the response is already stored; otherwise the response branch
			// does the waking.
			if (this.receiveCommand != null) {
				synchronized(this.sendLock) {
					this.sendLock.notify();
				}
			}
		} else if (receivedPacket instanceof FSResponsePacket) {
			FSResponsePacket fsResponsePacket = (FSResponsePacket)receivedPacket;
			if (fsResponsePacket.getFrameID() != this.sentFrameID) return;
			this.receiveCommand = fsResponsePacket.getFileSystemCommand();
			if (this.transmitted) {
				synchronized(this.sendLock) {
					this.sendLock.notify();
				}
			}
		} else if (receivedPacket instanceof RemoteFSResponsePacket) {
			RemoteFSResponsePacket remoteFSResponsePacket = (RemoteFSResponsePacket)receivedPacket;
			if (remoteFSResponsePacket.getFrameID() != this.sentFrameID) return;
			this.receiveCommand = remoteFSResponsePacket.getFileSystemCommand();
			// Receive options are available only from remote responses.
			this.receiveOptions = remoteFSResponsePacket.getReceiveOptions();
			if (this.transmitted) {
				synchronized(this.sendLock) {
					this.sendLock.notify();
				}
			}
		}
	}
	
	private void throwException(FileSystemCommandType commandType, String message) throws FileSystemException {
		String exceptionMessage = String.format(ERROR_TEXT, commandType.getDescription(), message);
		throw new FileSystemException(exceptionMessage);
	}
}
