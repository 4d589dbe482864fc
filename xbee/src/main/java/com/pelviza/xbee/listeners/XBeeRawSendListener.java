package com.pelviza.xbee.listeners;

/**
 * Interface notified when raw data has been sent to the XBee interface.
 */
public interface XBeeRawSendListener {

	/**
	 * Called when data has been sent.
	 * 
	 * @param data The sent bytes.
	 */
	public void dataSent(byte[] data);
}
