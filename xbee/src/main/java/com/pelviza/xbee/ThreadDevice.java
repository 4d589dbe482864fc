package com.pelviza.xbee;

import android.content.Context;

import com.pelviza.xbee.exceptions.InvalidModeException;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.listeners.XBeePacketReceiveListener;
import com.pelviza.xbee.models.ATCommand;
import com.pelviza.xbee.models.ATCommandResponse;
import com.pelviza.xbee.models.XBeeProtocol;
import com.pelviza.xbee.packet.thread.IPv6RemoteATCommandRequestPacket;
import com.pelviza.xbee.packet.thread.IPv6RemoteATCommandResponsePacket;

import java.net.Inet6Address;

public class ThreadDevice extends XBeeDevice {

	/**
	 * The class constructor, to be used to communicate with local
	 * Thread devices.
	 * 
	 * @param port	The serial port name.
	 * @param baudRate The baud rate number needed for communications.
	 * @throws XBeeException if there is any problem initializing the XBee device.
	 */ 
	public ThreadDevice(String port, int baudRate) throws XBeeException{
		super(port, baudRate);		
	}
	
	/**
	 * The class constructor, to be used in Android to communicate with
	 * local Thread devices.
	 * 
	 * @param androidContext The Android context of the application.
	 * @param baudRate The baud rate number needed for communications.
	 * @throws XBeeException if there is any problem initializing the XBee device.
	 */
	public ThreadDevice(Context androidContext, int baudRate) throws XBeeException{
		super(androidContext, baudRate);		
	}
	
	/**
	 * Package-private: builds a remote Thread device reached through localDevice at addrIPv6.
	 */
	ThreadDevice(XBeeDevice localDevice, Inet6Address addrIPv6, boolean initData) throws XBeeException{
		super(localDevice, addrIPv6, initData);
	}
	
	/**
	 * Constructor to create a local Thread device based on a previously
	 * instantiated XBeeDevice object.
	 * 
	 * @param oldDevice Old instantiated XBeeDevice.
	 */
	ThreadDevice(XBeeDevice oldDevice) {
		// Used to rewrap a generic device once its protocol is known.
		super(oldDevice);
	}

	@Override
	public XBeeProtocol getXBeeProtocol() {
		// Fixed for this class; the device is never asked for its protocol.
		return XBeeProtocol.THREAD;
	}
	
	/**
	 * Sends a remote AT Command synchronously to the device contained in 
	 * the given address with the configured timeout.
	 * 
	 * @param destAddr Destination address of the command.
	 * @param command AT command to send.
	 *
	 * @return Response of the command.
	 *
	 * @throws XBeeException if there is any XBee related  problem.
	 * @throws InvalidModeException if the operating mode is different than API or API escaped.
	 */
	public ATCommandResponse sendRemoteATCommand(Inet6Address destAddr, ATCommand command) throws XBeeException, InvalidModeException {
		// timeout is the device-wide field, not a per-call value.
		return sendRemoteATCommand(destAddr, command, timeout);
	}

	
	/**
	 * Sends a remote AT Command synchronously to the device contained in 
	 * the given address.
	 * 
	 * @param destAddr Destination address of the command.
	 * @param command AT command to send.
	 * @param timeout the timeout of the command in milliseconds.
	 *  
	 * @return Response of the command, or {@code null} if the received packet has an invalid type.
	 * @throws XBeeException if there is any XBee related  problem.
	 * @throws InvalidModeException if the operating mode is different than API or API escaped.
	 */
	public ATCommandResponse sendRemoteATCommand(Inet6Address destAddr, ATCommand command, int timeout) throws XBeeException, InvalidModeException{
		ATCommandResponse response = null;
		// Each request takes a new frame ID. The transmit options come from this device's
		// remoteATOptions.
		IPv6RemoteATCommandRequestPacket packet = new IPv6RemoteATCommandRequestPacket(this.getNextFrameID(), destAddr,
				remoteATOptions, command.getCommand(), command.getParameter());
		// A reply of another packet type is printed to standard error and null is returned instead
		// of an exception, so callers must check for null.
		try{
			IPv6RemoteATCommandResponsePacket responsePacket = 
				((IPv6RemoteATCommandResponsePacket) sendXBeePacket(packet, timeout));
			// The response is tagged with this local device's mode, not the remote one's.
			response = new ATCommandResponse(command, responsePacket.getCommandParameter(), responsePacket.getStatus(), getMode());			
		}catch(ClassCastException e){
			System.err.println("Received an invalid packet type after sending a Remote AT Command packet.");
			e.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * Sends a remote AT Command to the device contained in the given selected address. 
	 * Adds the given {@code XBeePacketReceiveListener} for receiving asynchronous responses.
	 * 
	 * @param destAddr Destination address of the command.
	 * @param command AT command to send.
	 * @param listener the {@code XBeePacketReceiveListener} to handle received asynchronous 
	 * 		  responses.
	 *  
	 * @throws XBeeException if there is any XBee related  problem.
	 * @throws InvalidModeException if the operating mode is different than API or API escaped.
	 * 
	 * @see #sendRemoteATCommandAsync(Inet6Address, ATCommand)
	 */
	public void sendRemoteATCommand(Inet6Address destAddr, ATCommand command, XBeePacketReceiveListener listener) throws XBeeException, InvalidModeException{
		IPv6RemoteATCommandRequestPacket remoteATRequest = new IPv6RemoteATCommandRequestPacket(this.getNextFrameID(), destAddr,
				remoteATOptions, command.getCommand(), command.getParameter());
		
		// Returns once the request is sent. Replies go to the listener, not back to the caller.
		sendXBeePacket(remoteATRequest, listener);
	}
	
	/**
	 * Sends asynchronously a remote AT Command to the device contained in the given address.
	 * 
	 * @param destAddr Destination address of the command.
	 * @param command AT command to send.
	 * 
	 * @throws XBeeException if there is any XBee related  problem.
	 * @throws InvalidModeException if the operating mode is different than API or API escaped.
	 * 
	 * @see #sendRemoteATCommand(Inet6Address, ATCommand, XBeePacketReceiveListener)
	 */
	public void sendRemoteATCommandAsync(Inet6Address destAddr, ATCommand command) throws XBeeException, InvalidModeException{
		// The cast selects the listener overload. With null, no listener receives the reply.
		sendRemoteATCommand(destAddr, command, (XBeePacketReceiveListener)null);
	}

}
