/*
 * Keeps a named component's pin assignments as a map from pin name to position, plus a separate
 * array of pin positions. A clone gets its own copy of the map but shares the array with the
 * original.
 */
package com.pelviza.xbee.ui.editors.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Solution implements Cloneable{
	private HashMap<String,String> pinList;
	private int[] pinPositions;
	private String name_Component ;
	
	public Solution()
	{
		this("");
	}
	
	
	public Solution(String name)
	{
		pinList= new HashMap<String,String>();
		this.name_Component= name;
	}


	public HashMap<String, String> getPinList() {
		return pinList;
	}


	public String getName() {
		return name_Component;
	}
	
	public void setName(String name){
		this.name_Component = name;
	}


	public void setPinList(HashMap<String,String> pinList) {
		this.pinList = pinList;
	}

	
	public void addPin(String pin_name,String pin_position)
	{
		this.pinList.put(pin_name,pin_position);
	}
	
	public void EmptyPins()
	{
		pinList.clear();
	}
	
	/**
	 * Returns the map's values in the map's own iteration order, which is not fixed, and keeps
	 * repeats when two pins share a position.
	 */
	public ArrayList<String> getUsedPins(){
		Set<String> keys = pinList.keySet();
		ArrayList<String> pins= new ArrayList<String>();
		Iterator<String> iterator = keys.iterator(); 

		while(iterator.hasNext()){ 
			String keyValue = iterator.next(); 
			pins.add(pinList.get(keyValue));
		}
		return pins;
	}


	public void setPinPositions(int[] pinPositions) {
		this.pinPositions = pinPositions;
	}
	
	public int[] getPinPositions() {
		return pinPositions;
	}


	@Override
	public Solution clone() throws CloneNotSupportedException {
		// The array is not copied, so the clone and the original share it; changing it in one
		// changes the other.
		Solution clonedSolution = (Solution) super.clone();
		HashMap<String, String> clonedPins = new HashMap<String, String>();
		
		for (String key : pinList.keySet()) {
			clonedPins.put(key, pinList.get(key));
		}
		
		clonedSolution.setPinList(clonedPins);
		
		return clonedSolution;
	}
	
}
