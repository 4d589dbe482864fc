package com.pelviza.xbee.models.modules;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base class of the modules of the module catalogue. Subclasses fill the
 * catalogue values; this class keeps the memory and connections selected for
 * a project and answers the values that depend on them.
 */
public abstract class AbstractXBeeModule implements IXBeeModule {

	// Catalogue values.
	protected String moduleName;
	/**
	 * These start as "" so their getters do not return null when a subclass leaves them unset.
	 */
	protected String layoutTechnology = "";
	protected URL imageURL;
	protected String projectTemplateFolder = "";
	protected String asciiLayout = "";
	protected int pinsNumber;
	/**
	 * Getters hand out these lists themselves, not copies, so a caller that edits one changes the
	 * module.
	 */
	protected ArrayList<Integer> pinsVCC = new ArrayList<Integer>();
	protected ArrayList<Integer> pinsGND = new ArrayList<Integer>();
	protected ArrayList<Integer> pinsVCCRef = new ArrayList<Integer>();
	protected ArrayList<Integer> pinsNotConnect = new ArrayList<Integer>();
	protected ArrayList<String> defines = new ArrayList<String>();
	protected ArrayList<String> elementsFolders = new ArrayList<String>();
	protected ArrayList<String> resourcesFolders = new ArrayList<String>();
	protected ArrayList<String> commonSourcesFolders = new ArrayList<String>();
	protected ArrayList<String> defaultConnections = new ArrayList<String>();
	// Memory sizes in catalogue order, and the values that depend on each one.
	protected ArrayList<String> memories = new ArrayList<String>();
	/**
	 * While this is "", the per-memory lookups find nothing and answer "" or an empty list.
	 */
	protected String defaultMemory = "";
	protected HashMap<String, String> ucNames = new HashMap<String, String>();
	protected HashMap<String, String> namesLong = new HashMap<String, String>();
	protected HashMap<String, ArrayList<String>> memorySourcesFolders = new HashMap<String, ArrayList<String>>();

	// Project selections.
	private String selectedMemory;
	/**
	 * null means "not set yet" and selects the defaults; an empty list is a real selection of no
	 * connections.
	 */
	private ArrayList<String> selectedConnections;

	public String getModuleName() {
		return moduleName;
	}

	/**
	 * Returns the name of the microcontroller of the module with the selected
	 * memory size.
	 * 
	 * @return The microcontroller name, or "" if the memory is unknown.
	 */
	public String getUCName() {
		// getSelectedMemory falls back to the default memory, so a module with no memory set still
		// answers.
		String ucName = ucNames.get(getSelectedMemory());
		return ucName != null ? ucName : "";
	}

	@Override
	public String getModuleNameLong() {
		String nameLong = namesLong.get(getSelectedMemory());
		return nameLong != null ? nameLong : "";
	}

	@Override
	public void setMemory(String memory) {
		// Setting null goes back to the default memory.
		selectedMemory = memory;
	}

	/**
	 * @return The selected memory size, the default one until a memory is set.
	 */
	public String getSelectedMemory() {
		return selectedMemory != null ? selectedMemory : defaultMemory;
	}

	@Override
	public void setSelectedConnections(ArrayList<String> connections) {
		// The list is copied, so later edits to the caller's list do not change the selection.
		// Passing null selects no connections, and the defaults then stop applying.
		selectedConnections = connections != null ? new ArrayList<String>(connections) : new ArrayList<String>();
	}

	/**
	 * @return The selected connections, the default ones until connections are set.
	 */
	public ArrayList<String> getSelectedConnections() {
		// Until connections are set, each call returns a new copy, so edits to it are lost. After
		// they are set, the stored list itself is returned.
		return selectedConnections != null ? selectedConnections : new ArrayList<String>(defaultConnections);
	}

	/**
	 * @return The project template folder, relative to the XBee library folder.
	 */
	public String getProjectTemplateFolder() {
		return projectTemplateFolder;
	}

	@Override
	public ArrayList<String> getCommonSourcesFolders() {
		return commonSourcesFolders;
	}

	@Override
	public ArrayList<String> getMemorySourcesFolders() {
		ArrayList<String> folders = memorySourcesFolders.get(getSelectedMemory());
		// A memory with no entry gets a new empty list.
		return folders != null ? folders : new ArrayList<String>();
	}

	@Override
	public int getPinsNumber() {
		return pinsNumber;
	}

	@Override
	public ArrayList<Integer> getPinsVCC() {
		return pinsVCC;
	}

	@Override
	public ArrayList<Integer> getPinsGND() {
		return pinsGND;
	}

	@Override
	public ArrayList<Integer> getPinsVCCRef() {
		return pinsVCCRef;
	}

	@Override
	public ArrayList<Integer> getPinsNotConnect() {
		return pinsNotConnect;
	}

	/**
	 * @return The number of pins that components can use: all but the power,
	 *         ground, reference and not connected ones.
	 */
	public int getPinsUsableNumber() {
		// With 20 pins, 1 VCC, 1 GND, 1 reference and 2 not connected, 15 are usable. A pin listed
		// twice is subtracted twice.
		return pinsNumber - pinsVCC.size() - pinsGND.size() - pinsVCCRef.size() - pinsNotConnect.size();
	}

	/**
	 * @return The memory sizes of the module.
	 */
	public ArrayList<String> getMemories() {
		return memories;
	}

	public String getDefaultMemory() {
		return defaultMemory;
	}

	public ArrayList<String> getDefaultConnections() {
		return defaultConnections;
	}

	/**
	 * @return The long names of the module, one per memory size.
	 */
	public ArrayList<String> getModuleNamesLong() {
		ArrayList<String> names = new ArrayList<String>();
		for (String memory : memories)
			names.add(namesLong.get(memory));
		return names;
	}

	/**
	 * @return The location of the module picture.
	 */
	public URL getImageURL() {
		return imageURL;
	}

	/**
	 * @return The layout technology of the module: "THT" or "SMT".
	 */
	public String getLayoutTechnology() {
		return layoutTechnology;
	}

	/**
	 * @return The element catalogue folders, relative to the XBee library folder.
	 */
	public ArrayList<String> getElementsFolders() {
		return elementsFolders;
	}

	/**
	 * @return The resource catalogue folders, relative to the XBee library folder.
	 */
	public ArrayList<String> getResourcesFolders() {
		return resourcesFolders;
	}

	/**
	 * @return The macros defined for the module in the configuration header.
	 */
	public ArrayList<String> getDefines() {
		return defines;
	}

	/**
	 * @return The ASCII picture of the module for the main.c header, as
	 *         comment lines that end with CRLF.
	 */
	public String getASCIILayout() {
		return asciiLayout;
	}
}
