package com.pelviza.xbee.utils;

import java.util.ArrayList;

/**
 * A thread-safe list of listeners. A listener is held once: adding one that is 
 * already in the list (by {@code equals}) does nothing.
 */
public class ListenerList {

	/**
	 * Every access is synchronized on this instance.
	 */
	private final ArrayList<Object> listeners = new ArrayList<Object>();

	/**
	 * Class constructor. Instantiates a new empty {@code ListenerList}.
	 * 
	 * @param mode The comparison mode. Listeners are always compared with 
	 *             {@code equals}.
	 */
	public ListenerList(int mode) {
	}

	/**
	 * Adds a listener unless it is already in the list.
	 * 
	 * @param listener The listener to add.
	 */
	public synchronized void add(Object listener) {
		// A null listener is ignored. contains() uses equals and scans the whole list, so each add
		// costs O(n).
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * Removes a listener from the list.
	 * 
	 * @param listener The listener to remove.
	 */
	public synchronized void remove(Object listener) {
		// This removes the first equal entry. An absent listener leaves the list unchanged.
		listeners.remove(listener);
	}

	/**
	 * Returns a copy of the listeners, in the order they were added.
	 * 
	 * @return The listeners.
	 */
	public synchronized Object[] getListeners() {
		// toArray returns a new array, so callers can iterate over it while other threads add or
		// remove listeners.
		return listeners.toArray();
	}

	/**
	 * Returns the number of listeners.
	 * 
	 * @return The number of listeners.
	 */
	public synchronized int size() {
		return listeners.size();
	}

	/**
	 * Removes all the listeners.
	 */
	public synchronized void clear() {
		listeners.clear();
	}
}
