package com.pelviza.xbee.listeners;

/**
 * Interface notified when a serial port has data available to read.
 */
public interface DataAvailableListener {

	/**
	 * Called when there is data available to read.
	 */
	public void dataAvailable();
}
