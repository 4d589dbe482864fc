package com.pelviza.xbee.models.modules;

import java.util.ArrayList;

/**
 * A programmable XBee module of the module catalogue, with its selectable
 * memory and debug connections.
 */
public interface IXBeeModule {

	/**
	 * Selects the memory size of the module.
	 * 
	 * @param memory The memory size, as "32KB".
	 */
	public void setMemory(String memory);

	/**
	 * Selects the debug connections of the module.
	 * 
	 * @param connections The names of the selected connections.
	 */
	public void setSelectedConnections(ArrayList<String> connections);

	/**
	 * Returns the sample source folders that every memory size uses.
	 * 
	 * @return The folders, relative to a sample template folder.
	 */
	public ArrayList<String> getCommonSourcesFolders();

	/**
	 * Returns the sample source folders of the selected memory size.
	 * 
	 * @return The folders, relative to a sample template folder.
	 */
	public ArrayList<String> getMemorySourcesFolders();

	/**
	 * Returns the long name (platform name) of the module with the selected
	 * memory size.
	 * 
	 * @return The long name of the module, or "" if the memory is unknown.
	 */
	public String getModuleNameLong();

	/**
	 * Returns the number of pins of the module.
	 * 
	 * @return The number of pins.
	 */
	public int getPinsNumber();

	/**
	 * @return The power supply pins.
	 */
	public ArrayList<Integer> getPinsVCC();

	/**
	 * @return The ground pins.
	 */
	public ArrayList<Integer> getPinsGND();

	/**
	 * @return The voltage reference pins.
	 */
	public ArrayList<Integer> getPinsVCCRef();

	/**
	 * @return The pins that must not be connected.
	 */
	public ArrayList<Integer> getPinsNotConnect();
}
