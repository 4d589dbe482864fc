package com.pelviza.xbee.listeners;

/**
 * Interface notified when raw data is received from the XBee interface.
 */
public interface XBeeRawReceiveListener {

	/**
	 * Called when data is received.
	 * 
	 * @param data The received bytes.
	 */
	public void dataReceived(byte[] data);
}
