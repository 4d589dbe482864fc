package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.listeners.IXBeeConnectionListener;
import com.pelviza.xbee.utils.ListenerList;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class handles the connections of {@code XBeeDevice} objects.
 * <p>
 * Use this class to handle safely the connections of all the {@code XBeeDevice}
 * instances used in a project.
 * </p>
 * <p>
 * An unlimited amount of processes in different threads can call the 
 * {@link #connectDevice(XBeeDevice, String)} method with the same {@code XBeeDevice}
 * but only the correspondent {@link #disconnectDevice(XBeeDevice, String)} for each
 * {@link #connectDevice(XBeeDevice, String)} will disconnect and free the serial 
 * port of the {@code XBeeDevice}.
 * </p>
 * <p>
 * If more than one process is using an {@code XBeeDevice} and disconnection is forced
 * calling {@link #disconnectDevice(XBeeDevice, String, boolean)} with {@code force = true}
 * all the processes using the {@code XBeeDevice} will be removed and the {@code XBeeDevice}
 * interface closed. 
 * </p>
 * 
 * @see com.pelviza.xbee.XBeeDevice
 * @see com.pelviza.xbee.listeners.IXBeeConnectionListener
 */
public class XBeeConnectionsManager {
	
	// Variables.
	/**
	 * Each {@code XBeeDevice} keeps a list of all the processes they own.
	 * 
	 * When all the processes of an {@code XBeeDevice} disconnects, the {@code XBeeDevice}
	 * will be disconnected too and freed so that other processes could connect to the same 
	 * {@code XBeeDevice} in the future.
	 */
	private Hashtable<XBeeDevice, ArrayList<String>> runningProcessesList;
	
	/**
	 * Listeners list to communicate and notify changes related to the 
	 * {@code XBeeDevice} objects.
	 */
	private ListenerList xbeeConnectionListeners;
	
	/**
	 * Class object used for synchronization.
	 */
	private final Object lock = new Object();
	
	/**
	 * Class constructor. Instantiates a new {@code XBeeConnectionsManager} 
	 * object with an empty list of running processes.
	 */
	public XBeeConnectionsManager() {
		// Keys are device instances; lookups go through getDeviceProcesses, which compares with
		// equals instead of using the table's hash lookup.
		runningProcessesList = new Hashtable<XBeeDevice, ArrayList<String>>(0);
	}
	
	/**
	 * Adds the provided listener to the list of attached 
	 * {@code IXBeeConnectionListener} listeners.
	 * 
	 * @param listener The listener to be attached/added.
	 *  
	 * @see #removeXBeeDevicesListener(IXBeeConnectionListener)
	 * @see com.pelviza.xbee.listeners.IXBeeConnectionListener
	 */
	public void addXBeeDevicesListener(IXBeeConnectionListener listener) {
		getXBeeConnectionListeners().add(listener);
	}
	
	/**
	 * Removes the provided listener from the list of attached 
	 * {@code IXBeeConnectionListener} listeners.
	 * 
	 * @param listener The listener to be dettached/removed.
	 * 
	 * @see #addXBeeDevicesListener(IXBeeConnectionListener)
	 * @see com.pelviza.xbee.listeners.IXBeeConnectionListener
	 */
	public void removeXBeeDevicesListener(IXBeeConnectionListener listener) {
		getXBeeConnectionListeners().remove(listener);
	}
	
	/**
	 * Returns the {@code IXBeeConnectionListener} listeners list. Creates it 
	 * if it is {@code null}.
	 * 
	 * @return The {@code IXBeeConnectionListener} listeners list. Creates and 
	 *         gets it if is it is {@code null}.
	 *         
	 * @see com.pelviza.xbee.listeners.IXBeeConnectionListener
	 * @see com.pelviza.xbee.utils.ListenerList
	 */
	private ListenerList getXBeeConnectionListeners() {
		if (xbeeConnectionListeners == null) 
			xbeeConnectionListeners = new ListenerList(0); 
		return xbeeConnectionListeners;
	}
	
	/**
	 * Obtains a list with the IDs of all the current running processes using 
	 * the {@code XBeeDevice} {@code xbeeDevice}.
	 * 
	 * @param xbeeDevice The {@code XBeeDevice} to get the running processes from.
	 * 
	 * @return A {@code List} with the IDs of the current running processes using 
	 *         the {@code XBeeDevice}.
	 * 
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	public List<String> getRunningProcesses(XBeeDevice xbeeDevice) {
		// A device that is not connected always reports an empty list, even if processes are still
		// registered for it.
		if (xbeeDevice == null || !xbeeDevice.isConnected())
			return new ArrayList<String>(0);
		
		synchronized (lock) {
			ArrayList<String> processList = getDeviceProcesses(xbeeDevice);
			if (processList == null) 
				return new ArrayList<String>(0);
			// This is the live internal list, not a copy; callers that change it change the
			// registry, and reading it outside the lock is not protected.
			return processList;
		}
	}
	
	/**
	 * Connects the process with ID {@code processID} to the {@code XBeeDevice}
	 * {@code xbeeDevice}. If {@code xbeeDevice} was not open prior to the addition 
	 * of this process, it will be opened.
	 * 
	 * @param xbeeDevice The {@code XBeeDevice} to add the process.
	 * @param processID The ID of the process.
	 * 
	 * @throws XBeeException if there is any error opening the {@code XBeeDevice}.
	 *                                   
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	public void connectDevice(XBeeDevice xbeeDevice, String processID) throws XBeeException {
		connectDevice(xbeeDevice, processID, true);
	}
	
	/**
	 * Connects the process with ID {@code processID} to the {@code XBeeDevice}
	 * {@code xbeeDevice}. If {@code xbeeDevice} was not open prior to the addition 
	 * of this process, it will be opened.
	 * 
	 * @param xbeeDevice The {@code XBeeDevice} to add the process.
	 * @param processID The ID of the process.
	 * @param useDeviceAddress {@code true} to use the provided process ID and the
	 *                                     device address as process ID,
	 *                         {@code false} to use the provided process ID and the
	 *                                     device interface description.
	 * 
	 * @throws XBeeException if there is any error opening the {@code XBeeDevice}.
	 *                                   
	 * @see com.pelviza.xbee.XBeeDevice
	 * @see #disconnectDevice(XBeeDevice, String, boolean, boolean)
	 */
	public void connectDevice(XBeeDevice xbeeDevice, String processID, boolean useDeviceAddress) 
			throws XBeeException {
		if (xbeeDevice == null) return;
		
		// Get the correct process identifier.
		processID = getProcessID(processID, xbeeDevice, useDeviceAddress);
		
		// Remote devices have no port of their own, so the process is registered against, and
		// opens, the local device reached through getXBeeInterface.
		XBeeDevice connectedDevice = xbeeDevice;
		
		// If the XBee device is remote, use their local interface.
		if (xbeeDevice.isRemote())
			connectedDevice = (XBeeDevice)xbeeDevice.getXBeeInterface();
		
		synchronized (lock) {
			ArrayList<String> processList = getDeviceProcesses(connectedDevice);
			if (processList == null) {
				processList = new ArrayList<String>(0);
				runningProcessesList.put(connectedDevice, processList);
			}
			
			// Registering the same process ID twice is a no-op, so one disconnect removes it
			// regardless of how many connects were made.
			if (!processList.contains(processID)) 
				processList.add(processID);
			
			// If the XBee device is not connected, open it to start using it.
			if (!connectedDevice.isConnected()) {
				try {
					connectedDevice.connect();
				} catch (XBeeException e) {
					processList.remove(processID);
					throw e;
				}
				notifyConnectedDevice(connectedDevice, processID);
			} else notifyStartedProcess(processID, connectedDevice);
		}
	}
	
	/**
	 * Notifies that a new process with ID {@code processID} has been started.
	 * 
	 * @param processID The process ID.
	 * @param xbeeDevice The {@code XBeeDevice} related to the process ID.
	 * 
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	private void notifyStartedProcess(String processID, XBeeDevice xbeeDevice) {
		Object[] listenersArray = getXBeeConnectionListeners().getListeners();
		for (int i = 0; i < listenersArray.length; i++) {
			IXBeeConnectionListener listener = (IXBeeConnectionListener)listenersArray[i];
			listener.processStarted(processID, xbeeDevice);
		}
	}
	
	/**
	 * Notifies that a new device has been connected and a new process started.
	 * 
	 * @param xbeeDevice The connected {@code XBeeDevice}.
	 * @param processID The process ID of the started process.
	 * 
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	private void notifyConnectedDevice(XBeeDevice xbeeDevice, String processID) {
		Object[] listenersArray = getXBeeConnectionListeners().getListeners();
		for (int i = 0; i < listenersArray.length; i++) {
			IXBeeConnectionListener listener = (IXBeeConnectionListener)listenersArray[i];
			listener.deviceConnected(xbeeDevice, processID);
			listener.processStarted(processID, xbeeDevice);
		}
	}
	
	/**
	 * Disconnects a process from the current {@code XBeeDevice} that is using it 
	 * and closes the connection of the {@code XBeeDevice} if no more processes 
	 * are using it.
	 * <p>
	 * Before disconnecting the {@code XBeeDevice} this operation will check first
	 * if it is being used by other processes. 
	 * </p>
	 * <p>
	 * If there are other processes using it, the device stays connected and 
	 * the listeners are notified that the process stopped.
	 * </p>
	 * 
	 * @param xbeeDevice The {@code XBeeDevice} to disconnect.
	 * @param processID The ID of the process to remove.
	 * 
	 * @see #disconnectDevice(XBeeDevice, String, boolean)
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	public void disconnectDevice(XBeeDevice xbeeDevice, String processID) {
		disconnectDevice(xbeeDevice, processID, false);
	}
	
	/**
	 * Disconnects a process from the current {@code XBeeDevice} that is using it 
	 * and closes the connection of the {@code XBeeDevice} if no more processes 
	 * are using it.
	 * <p>
	 * Before disconnecting the {@code XBeeDevice} this operation will check first
	 * if it is being used by other processes. 
	 * </p>
	 * <p>
	 * If there are other processes using it and the {@code force} parameter is 
	 * set to {@code true}, those processes will be removed and the {@code XBeeDevice} 
	 * interface closed and disconnected.
	 * </p>
	 * <p>
	 * Otherwise, the interface will not be disconnected and the listeners are 
	 * notified that the process stopped.
	 * </p>
	 * 
	 * @param xbeeDevice The {@code XBeeDevice} to disconnect.
	 * @param processID The ID of the process to remove.
	 * @param force {@code true} to disconnect the {@code XBeeDevice} even if it
	 *                          is currently being used by other processes,
	 *              {@code false} otherwise.
	 *              
	 * @see #disconnectDevice(XBeeDevice, String)
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	public void disconnectDevice(XBeeDevice xbeeDevice, String processID, boolean force) {
		disconnectDevice(xbeeDevice, processID, force, true);
	}
	
	/**
	 * Disconnects a process from the current {@code XBeeDevice} that is using it 
	 * and closes the connection of the {@code XBeeDevice} if no more processes 
	 * are using it.
	 * <p>
	 * Before disconnecting the {@code XBeeDevice} this operation will check first
	 * if it is being used by other processes. 
	 * </p>
	 * <p>
	 * If there are other processes using it and the {@code force} parameter is 
	 * set to {@code true}, those processes will be removed and the {@code XBeeDevice} 
	 * interface closed and disconnected.
	 * </p>
	 * <p>
	 * Otherwise, the interface will not be disconnected and the listeners are 
	 * notified that the process stopped.
	 * </p>
	 * 
	 * @param xbeeDevice The {@code XBeeDevice} to disconnect.
	 * @param processID The ID of the process to remove.
	 * @param force {@code true} to disconnect the {@code XBeeDevice} even if it
	 *                          is currently being used by other processes,
	 *              {@code false} otherwise.
	 * @param useDeviceAddress {@code true} to use the provided process ID and the
	 *                                     device address as process ID,
	 *                         {@code false} to use the provided process ID and the
	 *                                     device interface description.
	 * 
	 * @see com.pelviza.xbee.XBeeDevice
	 * @see #connectDevice(XBeeDevice, String, boolean)
	 */
	public void disconnectDevice(XBeeDevice xbeeDevice, String processID, boolean force, boolean useDeviceAddress) {
		if (xbeeDevice == null) return;
		
		// Get the correct process identifier.
		processID = getProcessID(processID, xbeeDevice, useDeviceAddress);
		
		XBeeDevice disconnectedDevice = xbeeDevice;
		
		// If the XBee device is remote, use their local interface.
		if (xbeeDevice.isRemote())
			disconnectedDevice = (XBeeDevice)xbeeDevice.getXBeeInterface();
		
		ArrayList<String> processList;
		synchronized (lock) {
			processList = getDeviceProcesses(disconnectedDevice);
			if (processList != null)
				processList.remove(processID);
			// A forced disconnect clears every other process too, not just the caller's.
			if (force && processList != null)
				processList.clear();
			
			// Disconnect the XBee device if it is connected and either the force flag is 
			// active or no processes are using it. Otherwise send the process stopped notification.
			if ((force || processList == null || processList.size() == 0) 
					&& disconnectedDevice.isConnected()) {
				// If disconnection is forced, notify about device disconnection.
				if (force) notifyDeviceAboutToDisconnect(disconnectedDevice, processID);
				disconnectedDevice.disconnect();
				notifyDisconnectedDevice(disconnectedDevice, processID);
			} else {
				notifyStoppedProcess(processID, disconnectedDevice);
			}
		}
	}
	
	/**
	 * Removes the provided {@code XBeeDevice} from the list of running processes.
	 * Also, disconnects and removes <b>all</b> the processes currently associated 
	 * with the {@code XBeeDevice}.
	 * 
	 * @param xbeeDevice The {@code XBeeDevice} to remove from the list of running 
	 *                   processes.
	 *                   
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	public void removedDevice(XBeeDevice xbeeDevice) {
		if (xbeeDevice == null) return;
		
		synchronized (lock) {
			ArrayList<String> processList = getDeviceProcesses(xbeeDevice);
			if (processList != null) {
				// Called while holding the lock; this works only because Java monitors are
				// reentrant and disconnectDevice locks the same object. The empty process ID
				// becomes "_" plus the device address.
				disconnectDevice(xbeeDevice, "", true);
				processList.clear();
				runningProcessesList.remove(xbeeDevice);
			}
		}
	}
	
	/**
	 * Disconnects all the devices that have running processes associated with them.
	 * <p>
	 * This method will disconnect all devices even if they have other running 
	 * processes.
	 * </p>
	 * <p>
	 * If a listener is added to the manager and the {@code notify} flag is active 
	 * then a notification will be sent to any listener associated with the manager.
	 * </p>
	 * 
	 * @param notify {@code true} to notify about devices disconnection, 
	 *               {@code false} otherwise.
	 *               
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	public void disconnectAllDevices(boolean notify) {
		synchronized (lock) {
			if (runningProcessesList == null || runningProcessesList.size() == 0)
				return;
			
			// This is a live key view; it is safe to iterate only because the loop body just
			// clears lists and never adds or removes table keys.
			Set<XBeeDevice> connectedDevices = runningProcessesList.keySet();
			// Remove all devices processes.
			for (XBeeDevice xbeeDevice: connectedDevices) {
				// With notify off, devices are closed directly and listeners hear nothing.
				if (notify) disconnectDevice(xbeeDevice, "", true);
				else xbeeDevice.disconnect();
			}
			// Clear the list.
			runningProcessesList.clear();
		}
	}
	
	/**
	 * Notifies that a process has been stopped.
	 * 
	 * @param processID The ID of the stopped process.
	 * @param xbeeDevice The {@code XBeeDevice} associated with the process.
	 * 
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	private void notifyStoppedProcess(String processID, XBeeDevice xbeeDevice) {
		Object[] listenersArray = getXBeeConnectionListeners().getListeners();
		for (int i = 0; i < listenersArray.length; i++) {
			IXBeeConnectionListener listener = (IXBeeConnectionListener)listenersArray[i];
			listener.processStopped(processID, xbeeDevice);
		}
	}
	
	/**
	 * Notifies that a device is about to be physically disconnected (i.e. 
	 * closing the serial port).
	 * <p>
	 * This notification will be only send due to a disconnection forced call.
	 * </p>
	 * 
	 * @param xbeeDevice The {@code XBeeDevice} about to be disconnected.
	 * @param processID The ID of the process related to the disconnection.
	 * 
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	private void notifyDeviceAboutToDisconnect(XBeeDevice xbeeDevice, String processID) {
		Object[] listenersArray = getXBeeConnectionListeners().getListeners();
		for (int i = 0; i < listenersArray.length; i++) {
			IXBeeConnectionListener listener = (IXBeeConnectionListener)listenersArray[i];
			listener.deviceAboutToDisconnect(xbeeDevice, processID);
		}
	}
	
	/**
	 * Notifies that a device has been disconnected (i.e. serial port closed)
	 * and the related process stopped.
	 * 
	 * @param xbeeDevice The disconnected {@code XBeeDevice}.
	 * @param processID The ID of the process related to the disconnection.
	 * 
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	private void notifyDisconnectedDevice(XBeeDevice xbeeDevice, String processID) {
		Object[] listenersArray = getXBeeConnectionListeners().getListeners();
		for (int i = 0; i < listenersArray.length; i++) {
			IXBeeConnectionListener listener = (IXBeeConnectionListener)listenersArray[i];
			listener.deviceDisconnected(xbeeDevice, processID);
			listener.processStopped(processID, xbeeDevice);
		}
	}
	
	/**
	 * Shutdowns the connections manager and disconnects all the devices that
	 * have running processes associated with them.
	 * <p>
	 * This method will disconnect all devices even if they have other running 
	 * processes.
	 * </p>
	 * 
	 * @param notify {@code true} to notify about devices disconnection, 
	 *               {@code false} otherwise.
	 *               
	 * @see #disconnectAllDevices(boolean)
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	public void shutdown(boolean notify) {
		disconnectAllDevices(notify);
		// Listeners are dropped only after the disconnect notifications have been sent, so they
		// still receive them.
		getXBeeConnectionListeners().clear();
	}
	
	/**
	 * Returns the provided {@code XBeeDevice} process identifier which is generated
	 * using the provided process ID and the address of the device.
	 * 
	 * @param processID The process ID to be used.
	 * @param xbeeDevice The device associated to the process ID.
	 * 
	 * @return The process identifier using the provided parameters.
	 *         
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	public static String getProcessID(String processID, XBeeDevice xbeeDevice) {
		return getProcessID(processID, xbeeDevice, true);
	}
	
	/**
	 * Returns the provided {@code XBeeDevice} process identifier which is generated
	 * using the provided process ID and either the address or the interface 
	 * description of the device.
	 * 
	 * @param processID The process ID to be used.
	 * @param xbeeDevice The device associated to the process ID.
	 * @param useDeviceAddress {@code true} to use the provided process ID and the
	 *                                     device address as process ID,
	 *                         {@code false} to use the provided process ID and the
	 *                                     device interface description.
	 * 
	 * @return The process identifier using the provided parameters, or 
	 *         {@code processID} if {@code xbeeDevice} is {@code null}.
	 *         
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	public static String getProcessID(String processID, XBeeDevice xbeeDevice, boolean useDeviceAddress) {
		if (xbeeDevice == null) return processID;
		// For example processID "sync" with address "0013A200" gives "sync_0013A200". With
		// useDeviceAddress false, the interface's toString is used in place of the address.
		return String.format("%s_%s", processID, useDeviceAddress ? xbeeDevice.getAddressString() : xbeeDevice.getXBeeInterface().toString());
	}
	
	/**
	 * Returns the list of current running processes associated to the given 
	 * {@code XBeeDevice}.
	 * <p>
	 * The registered devices are compared one by one with the provided 
	 * {@code XBeeDevice} using {@code equals}.
	 * </p>
	 * 
	 * @param xbeeDevice The {@code XBeeDevice} to get their currently associated 
	 *                   process list.
	 *                   
	 * @return The process list for the specified {@code XBeeDevice}, {@code null} 
	 *         if it is not registered.
	 * 
	 * @see com.pelviza.xbee.XBeeDevice
	 */
	private ArrayList<String> getDeviceProcesses(XBeeDevice xbeeDevice) {
		// Callers often already hold this lock; the nested acquire is reentrant.
		synchronized (lock) {
			Iterator<XBeeDevice> it = runningProcessesList.keySet().iterator();
			while (it.hasNext()) {
				XBeeDevice device = it.next();
				// Linear scan using equals, so two distinct instances that compare equal share one
				// process list.
				if (device.equals(xbeeDevice))
					return runningProcessesList.get(device);
			}
			return null;
		}
	}
	
}
