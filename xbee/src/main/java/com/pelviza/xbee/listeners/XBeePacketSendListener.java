package com.pelviza.xbee.listeners;

import com.pelviza.xbee.packet.XBeePacket;

/**
 * Interface notified when an XBee packet has been sent.
 */
public interface XBeePacketSendListener {

	/**
	 * Called when an XBee packet has been sent.
	 * 
	 * @param sentPacket The sent packet.
	 */
	public void packetSent(XBeePacket sentPacket);
}
