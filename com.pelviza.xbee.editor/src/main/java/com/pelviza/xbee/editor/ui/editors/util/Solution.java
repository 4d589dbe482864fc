package com.pelviza.xbee.editor.ui.editors.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Contains the name of a hardware component (XBee, battery pack, etc.) as 
 * set in the XML file and the list of possible pins for such component ids.
 * 
 *@see Element
 */

public class Solution implements Cloneable {
	
	private String name_Component;
	
	private HashMap<String, String> pinList = new HashMap<String, String>();
	
	/**
	 * A value of -1 marks a position that is not configured.
	 */
	private int[] pinPositions;
	
	/**
	 * Solution instance constructor.
	 */
	public Solution() {
		this("");
	}
	
	/**
	 * Solution instance constructor, name option.
	 * 
	 * @param name Name of the solution object.
	 */
	public Solution(String name) {
		this.name_Component = name;
	}
	
	/**
	 * Gets the pin list.
	 * 
	 * @return the pin list.
	 */
	public HashMap<String,String> getPinList() {
		return pinList;
	}

	/**
	 * @return the name_Component
	 */
	public String getName() {
		return name_Component;
	}

	/**
	 * Sets the name of the solution object.
	 * 
	 * @param name the name of the solution object.
	 */
	public void setName(String name) {
		this.name_Component = name;
	}

	/**
	 * Sets the array of the pins that identify this component.
	 * 
	 * @param list the new solution pin list.
	 */
	public void setPinList(HashMap<String, String> list) {
		this.pinList = list;
	}
	
	/**
	 * Adds a pin to the solution pin list.
	 * 
	 * @param name Name of the pin to be added.
	 * @param pin Pin to be added.
	 */
	public void addPin(String name, String pin){
		this.pinList.put(name, pin);
	}
	
	/**
	 * Empty the actual pin list.
	 */
	public void EmptyPins(){
		this.pinList.clear();
	}
	
	/**
	 * Gets all the allocated pins on the actual solution object.
	 * 
	 * @return The pin list.
	 */
	public ArrayList<String> getUsedPins(){
		Set<String> keys = this.pinList.keySet();
		ArrayList<String> pins = new ArrayList<String>();
		for(Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
		    // Pin values come out in the hash map's iteration order, which is not the insertion
		    // order.
		    pins.add(this.pinList.get(iterator.next()));
		}
		return pins;
	}
	
	/**
	 * Sets the pin positions.
	 * 
	 * @param pinPositions Array containing the pin positions.
	 */
	public void setPinPositions(int[] pinPositions) {
		this.pinPositions = pinPositions;
	}
	
	/**
	 * Gets the pin positions.
	 * 
	 * @return Array containing the pin positions.
	 */
	public int[] getPinPositions() {
		//checks if at least one position is configured
		if(this.pinPositions!=null){
			// An array where every entry is -1 is reported as null, the same as no positions at
			// all; an empty array also gives null.
			for(int i:pinPositions)
				if(i!=-1)
					return this.pinPositions;
		}
		else
			return this.pinPositions;
		
		return null;
	};
	
	/**
	 * Clones the XBee solutions.
	 * 
	 * @return Clone of the XBee solutions.
	 * @throws CloneNotSupportedException 
	 */
	public Solution clone() throws CloneNotSupportedException {
		// Only the pin map is copied; the pin position array stays shared with the original.
		Solution clonedSolution = (Solution)super.clone();
		HashMap<String, String> clonedPins = new HashMap<String, String>();
		// Clone pins.
		for (String key: this.pinList.keySet()) {
			clonedPins.put(key, this.pinList.get(key));
		}
		clonedSolution.setPinList(clonedPins);
		return clonedSolution;
	}
}
