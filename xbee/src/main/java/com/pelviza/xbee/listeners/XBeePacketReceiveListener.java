package com.pelviza.xbee.listeners;

import com.pelviza.xbee.packet.XBeePacket;

/**
 * Interface notified when an XBee packet is received.
 */
public interface XBeePacketReceiveListener {

	/**
	 * Called when an XBee packet is received.
	 * 
	 * @param receivedPacket The received packet.
	 */
	public void packetReceived(XBeePacket receivedPacket);
}
