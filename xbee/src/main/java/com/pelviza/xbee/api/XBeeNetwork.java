package com.pelviza.xbee.api;

import com.pelviza.xbee.NodeDiscovery;
import com.pelviza.xbee.exceptions.InvalidModeException;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.models.XBee16BitAddress;

import java.util.ArrayList;

/**
 * The network of a local XBee device: the remote devices found by node 
 * discovery (the library's {@link NodeDiscovery}).
 */
public class XBeeNetwork {

	private final XBeeDevice localDevice;
	/**
	 * Guarded by its own monitor, because the discovery thread adds to it while getDevice reads
	 * it.
	 */
	private final ArrayList<com.pelviza.xbee.XBeeDevice> devices = new ArrayList<com.pelviza.xbee.XBeeDevice>();
	private volatile boolean discoveryRunning = false;

	/**
	 * Class constructor. Instantiates a new {@code XBeeNetwork} of the given device.
	 * 
	 * @param localDevice The local device.
	 */
	XBeeNetwork(XBeeDevice localDevice) {
		this.localDevice = localDevice;
	}

	/**
	 * Starts discovering the remote devices of the network in the background. 
	 * The discovery lasts the node discovery time of the local device (its NT 
	 * parameter).
	 * 
	 * @throws XBeeException if the local device is not open.
	 */
	public void startDiscoveryProcess() throws XBeeException {
		final com.pelviza.xbee.XBeeDevice device = localDevice.getDevice();
		// Checked here, before the thread starts, so the caller gets the error.
		if (device == null || !device.isConnected())
			throw new XBeeException(2, "The local device is not open.");
		final NodeDiscovery discovery = new NodeDiscovery(device, NodeDiscovery.OPTION_DONT_MODIFY, false, 
				discoveryTime(device));
		// Set before the thread starts, so isDiscoveryRunning is already true when this method
		// returns.
		discoveryRunning = true;
		new Thread("XBee network discovery") {
			@Override
			public void run() {
				try {
					ArrayList<com.pelviza.xbee.XBeeDevice> found = discovery.discoverDevices();
					// Results are merged and not replaced: devices equal to one already listed are
					// skipped, and earlier finds are kept.
					if (found != null) {
						synchronized (devices) {
							for (com.pelviza.xbee.XBeeDevice remote : found)
								if (!devices.contains(remote))
									devices.add(remote);
						}
					}
				} catch (XBeeException | InvalidModeException e) {
					// Failures are only printed; the caller sees the discovery end without new
					// devices.
					e.printStackTrace();
				} finally {
					// Cleared in finally, so a failed discovery also ends the running state.
					discoveryRunning = false;
				}
			}
		}.start();
	}

	/**
	 * Returns the node discovery time of the device (NT, in 100 ms units).
	 * 
	 * @param device The local device.
	 * 
	 * @return The time in milliseconds, the default discovery time if NT cannot be read.
	 */
	private static int discoveryTime(com.pelviza.xbee.XBeeDevice device) {
		try {
			String nt = device.readParameter("NT");
			if (nt != null)
				return Integer.parseInt(nt.trim(), 16) * 100;
		} catch (XBeeException | NumberFormatException ignore) {}
		return NodeDiscovery.DEFAULT_TIMEOUT;
	}

	/**
	 * Returns whether a discovery started by {@link #startDiscoveryProcess()} 
	 * is running.
	 * 
	 * @return {@code true} while the discovery runs.
	 */
	public boolean isDiscoveryRunning() {
		return discoveryRunning;
	}

	/**
	 * Returns the discovered remote device with the given 16-bit address.
	 * 
	 * @param address The 16-bit address.
	 * 
	 * @return The remote device, {@code null} if no discovered device has that address.
	 */
	public RemoteXBeeDevice getDevice(XBee16BitAddress address) {
		// The address must not be null; each call returns a new wrapper.
		synchronized (devices) {
			for (com.pelviza.xbee.XBeeDevice remote : devices)
				if (address.equals(remote.get16bitAddress()))
					return new RemoteXBeeDevice(remote);
		}
		return null;
	}
}
