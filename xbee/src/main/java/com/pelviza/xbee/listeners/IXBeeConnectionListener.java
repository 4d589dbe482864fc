package com.pelviza.xbee.listeners;

import com.pelviza.xbee.XBeeDevice;

/**
 * Interface notified by the XBee connections manager when devices are 
 * connected or disconnected and when processes start or stop on them.
 */
public interface IXBeeConnectionListener {

	/**
	 * Called when a device has been connected.
	 * 
	 * @param device The connected device.
	 * @param processID The process that connected it.
	 */
	public void deviceConnected(XBeeDevice device, String processID);

	/**
	 * Called when a device has been disconnected.
	 * 
	 * @param device The disconnected device.
	 * @param processID The process that disconnected it.
	 */
	public void deviceDisconnected(XBeeDevice device, String processID);

	/**
	 * Called when a device is about to be disconnected.
	 * 
	 * @param device The device.
	 * @param processID The process that disconnects it.
	 */
	public void deviceAboutToDisconnect(XBeeDevice device, String processID);

	/**
	 * Called when a process has started on a device.
	 * 
	 * @param processID The process.
	 * @param device The device.
	 */
	public void processStarted(String processID, XBeeDevice device);

	/**
	 * Called when a process has stopped on a device.
	 * 
	 * @param processID The process.
	 * @param device The device.
	 */
	public void processStopped(String processID, XBeeDevice device);
}
