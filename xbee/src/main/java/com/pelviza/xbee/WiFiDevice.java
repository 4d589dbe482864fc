package com.pelviza.xbee;

import android.content.Context;

import com.pelviza.xbee.exceptions.InvalidModeException;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.listeners.XBeePacketReceiveListener;
import com.pelviza.xbee.models.ATCommand;
import com.pelviza.xbee.models.ATCommandResponse;
import com.pelviza.xbee.models.IP32BitAddress;
import com.pelviza.xbee.models.XBeeProtocol;
import com.pelviza.xbee.packet.wifi.WiFiRemoteATCommandRequestPacket;
import com.pelviza.xbee.packet.wifi.WiFiRemoteATCommandResponsePacket;

import java.util.ArrayList;

public class WiFiDevice extends XBeeDevice {
	
	/**
	 * The class constructor, to be used to communicate with local
	 * WiFi devices.
	 *
	 * @param port	The serial port name.
	 * @param baudRate The baud rate number needed for communications.
	 * @throws XBeeException if there is any problem initializing the XBee device.
	 */

	public WiFiDevice(String port, int baudRate) throws XBeeException{
		super(port, baudRate);		
	}
	
	/**
	 * The class constructor, to be used in Android to communicate with
	 * local WiFi devices.
	 *
	 * @param androidContext The Android context of the application.
	 * @param baudRate The baud rate number needed for communications.
	 *
	 * @throws XBeeException if there is any problem initializing the 
	 *         XBee device.
	 */
	public WiFiDevice(Context androidContext, int baudRate) throws XBeeException{
		super(androidContext, baudRate);		
	}
	
	/**
	 * Constructor to create a local WiFi device based on a previously
	 * instantiated XBeeDevice object.
	 * 
	 * @param oldDevice Old instantiated XBeeDevice.
	 */
	WiFiDevice(XBeeDevice oldDevice) {
		// Used to rewrap a generic device once its protocol is known.
		super(oldDevice);
	}

	@Override
	public XBeeProtocol getXBeeProtocol() {
		// Fixed for this class; the device is never asked for its protocol.
		return XBeeProtocol.XBEE_WIFI;
	}

	/**
	 * Discovers the SSIDs seen by the local XBee WiFi device with a timeout
	 * of 30000 milliseconds.
	 * 
	 * <p>This operation is synchronous and waits until the discovery process finishes.</p>
	 * 
	 * @return This device's list of discovered SSIDs.
	 * @throws XBeeException if there is any XBee related problem.
	 * 
	 * @see XBeeSSID
	 * @see #discoverSSIDs(boolean, int)
	 */
	public ArrayList<XBeeSSID> discoverSSIDs() throws XBeeException{
		// Defaults to force false and a 30000 ms timeout.
		return discoverSSIDs(false, 30000);
	}
	
	/**
	 * Discovers the SSIDs seen by the local XBee WiFi device with a timeout
	 * of 30000 milliseconds.
	 * 
	 * <p>This operation is synchronous and waits until the discovery process finishes.</p>
	 * 
	 * @param force the force flag passed to the SSID discovery.
	 * @return This device's list of discovered SSIDs.
	 * @throws XBeeException if there is any XBee related problem.
	 * 
	 * @see XBeeSSID
	 * @see #discoverSSIDs(boolean, int)
	 */
	public ArrayList<XBeeSSID> discoverSSIDs(boolean force) throws XBeeException{
		// Same 30000 ms timeout as the no-argument form, with the caller's force flag.
		return discoverSSIDs(force, 30000);
	}
	
	/**
	 * Discovers the SSIDs seen by the local XBee WiFi device.
	 * 
	 * <p>This operation is synchronous and waits until the discovery process finishes.</p>
	 * 
	 * @param force the force flag passed to the SSID discovery.
	 * @param timeout the timeout for the operation in milliseconds.
	 * @return This device's list of discovered SSIDs.
	 * @throws XBeeException if there is any XBee related problem.
	 * 
	 * @see XBeeSSID
	 */
	public ArrayList<XBeeSSID> discoverSSIDs(boolean force, int timeout) throws XBeeException{
		// Blocks until SSIDDiscovery.discover returns. The force flag and timeout are passed
		// through unchanged.
		return SSIDDiscovery.discover(this, force, timeout);
	}
	
	/**
	 * Sends a remote AT Command synchronously to the device contained in 
	 * the given address with the configured timeout.
	 * 
	 * @param desAddress Destination address of the command.
	 * @param command AT command to send.
	 *
	 * @return Response of the command.
	 *
	 * @throws XBeeException if there is any XBee related  problem.
	 * @throws InvalidModeException if the operating mode is different than API or API escaped.
	 */
	public ATCommandResponse sendRemoteATCommand(IP32BitAddress desAddress, ATCommand command) throws XBeeException, InvalidModeException {
		// timeout is the device-wide field, not a per-call value.
		return sendRemoteATCommand(desAddress, command, timeout);
	}
	
	/**
	 * Sends a remote AT Command synchronously to the device contained in 
	 * the given address.
	 * 
	 * @param desAddress Destination address of the command.
	 * @param command AT command to send.
	 * @param timeout the timeout of the command in milliseconds.
	 * 
	 * @return Response of the command, or {@code null} if the received packet has an invalid type.
	 *  
	 * @throws XBeeException if there is any XBee related  problem.
	 * @throws InvalidModeException if the operating mode is different than API or API escaped.
	 */
	public ATCommandResponse sendRemoteATCommand(IP32BitAddress desAddress, ATCommand command, int timeout) throws XBeeException, InvalidModeException{
		ATCommandResponse response = null;
		// Each request takes a new frame ID. The transmit options come from this device's
		// remoteATOptions.
		WiFiRemoteATCommandRequestPacket packet = new WiFiRemoteATCommandRequestPacket(this.getNextFrameID(), desAddress, 
				remoteATOptions, command.getCommand(), command.getParameter());
		try{
			// A reply of another packet type is printed to standard error and null is returned
			// instead of an exception, so callers must check for null.
			WiFiRemoteATCommandResponsePacket responsePacket =
				(WiFiRemoteATCommandResponsePacket) sendXBeePacket(packet, timeout);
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
	 * @param desAddress Destination address of the command.
	 * @param command AT command to send.
	 * @param listener the {@code XBeePacketReceiveListener} to handle received asynchronous responses.
	 *  
	 * @throws XBeeException if there is any XBee related  problem.
	 * @throws InvalidModeException if the operating mode is different than API or API escaped.
	 * 
	 * @see #sendRemoteATCommandAsync(IP32BitAddress, ATCommand)
	 */
	public void sendRemoteATCommand(IP32BitAddress desAddress, ATCommand command, XBeePacketReceiveListener listener) throws XBeeException, InvalidModeException{
		WiFiRemoteATCommandRequestPacket remoteATRequest = new WiFiRemoteATCommandRequestPacket(this.getNextFrameID(), desAddress,
				remoteATOptions, command.getCommand(), command.getParameter());
		
		// Returns once the request is sent. Replies go to the listener, not back to the caller.
		sendXBeePacket(remoteATRequest, listener);
	}
	
	/**
	 * Sends asynchronously a remote AT Command to the device contained in the given address.
	 * 
	 * @param desAddress Destination address of the command.
	 * @param command AT command to send.
	 * 
	 * @throws XBeeException if there is any XBee related  problem.
	 * @throws InvalidModeException if the operating mode is different than API or API escaped.
	 * 
	 * @see #sendRemoteATCommand(IP32BitAddress, ATCommand, XBeePacketReceiveListener)
	 */
	public void sendRemoteATCommandAsync(IP32BitAddress desAddress, ATCommand command) throws XBeeException, InvalidModeException{
		// The cast selects the listener overload. With null, no listener receives the reply.
		sendRemoteATCommand(desAddress, command, (XBeePacketReceiveListener)null);
	}
}
