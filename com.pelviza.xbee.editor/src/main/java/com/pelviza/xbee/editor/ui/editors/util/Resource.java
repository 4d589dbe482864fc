package com.pelviza.xbee.editor.ui.editors.util;

import com.pelviza.xbee.editor.ui.editors.models.Define;

import java.util.ArrayList;

/**
 * Single resource class. Contains all necessary information to describe an 
 * independent hardware resource and the different options available for such resource,
 * such as the resource id, the list of pins, and the settings affected
 * by the resource.
 * 
 *@see Element
 *@see ResourcesUtils
 */

public class Resource implements Cloneable {
	
	/**
	 * The identifier is also the key under which resources are stored in the resource maps, so
	 * changing it after insertion leaves the map key stale.
	 */
	private String id = "";
	
	private ArrayList<String> pins = new ArrayList<String>();
	
	private ArrayList<String> associatedComponents = new ArrayList<String>();
	
	private ArrayList<Define> defines =  new ArrayList<Define>();
	
	private boolean shared = false;
	
	/**
	 * Resource element constructor.
	 * 
	 * @param id The identifier of the resource element. Must be a unique value.
	 */
	public Resource(String id) {
		this.id = id;
	}
	
	/**
	 * Sets the list of pins available for the resource.
	 * 
	 * @param pins The usable pins of the resource element.
	 */
	public void setPins(ArrayList<String> pins) {
		// The given list is stored as is, not copied, so later changes by the caller show up in
		// this resource.
		this.pins = pins;
	}
	
	/**
	 * Gets the list of usable pins of the resource element.
	 * 
	 * @return Array list of usable pins of the resource element.
	 */
	public ArrayList<String> getPins() {
		// Returns the live list; callers that modify it change this resource directly.
		return pins;
	}
	
	/**
	 * Adds a pin to the list of usable pins of the resource element.
	 * 
	 * @param pin Pin identifier
	 */
	public void addPin(String pin) {
		// Duplicates are ignored, so each pin appears at most once when added through this method.
		if (this.pins.contains(pin) == false) {
			this.pins.add(pin);
		}
	}
	
	/**
	 * Removes a pin from the list of usable pins of the resource element.
	 * 
	 * @param pin Pin identifier
	 */
	public void removePin(String pin) {
		if (this.pins.contains(pin)) {
			this.pins.remove(pin);
		}
	}
	
	/**
	 * Adds a component name to the list of associated components to
	 * the resource.
	 * 
	 * @param component Name of the component associated to the resource.
	 */
	public void addAssociatedComponent(String component) {
		// A component name is recorded at most once, so adding the same component twice does not
		// make the resource look more occupied.
		if (associatedComponents.contains(component) == false) {
			associatedComponents.add(component);
		}
	}
	
	/**
	 * Removes a component name from the list of associated components to
	 * the resource.
	 * 
	 * @param component Name of the component to be removed.
	 */
	public void removeAssociatedComponent(String component) {
		if (associatedComponents.contains(component)) {
			associatedComponents.remove(component);
		}
	}
	
	/**
	 * Sets the list of components associated to the resource.
	 * 
	 * @param associatedComponents List of the associated components.
	 */
	public void setAssociatedComponents(ArrayList<String> associatedComponents) {
		// The list is stored by reference; the parser relies on this to share the loaded component
		// list with a template resource.
		this.associatedComponents = associatedComponents;
	}
	
	/**
	 * Gets the array of the associated component identifier to the resource element.
	 * 
	 * @return Array of the associated component identifiers.
	 */
	public ArrayList<String> getAssociatedComponents() {
		return associatedComponents;
	}
	
	/**
	 * Sets the identifier of the resource.
	 * 
	 * @param id Resource identifier. Must be unique.
	 */
	public void setID(String id) {
		this.id = id;
	}
	
	/**
	 * Gets the identifier of the resource.
	 * 
	 * @return Resource identifier.
	 */
	public String getID() {
		return this.id;
	}
	
	/**
	 * Sets if the resource is shared or not between different components.
	 * 
	 * @param shared True for shared resources, false if not.
	 */
	public void setShared(boolean shared) {
		this.shared = shared;
	}
	
	/**
	 * Checks if the resource is shared, so it can be associated to more
	 * than one component at the same time.
	 * 
	 * @return True for shared resources, false if not.
	 */
	public boolean isShared() {
		return shared;
	}
	
	/**
	 * Adds a define to the resource.
	 * 
	 * @param define Define associated to the resource.
	 */
	public void addDefine(Define define) {
		// Unlike pins and components, defines are not checked for duplicates.
		this.defines.add(define);
	}
	
	/**
	 * Sets the list of defines associated to the resource.
	 * 
	 * @param defines ArrayList of defines associated to the resource.
	 */
	public void setDefines(ArrayList<Define> defines) {
		this.defines = defines;
	}
	
	/**
	 * Gets the list of defines associated to the resource.
	 * 
	 * @return ArrayList of defines associated to the resource.
	 */
	public ArrayList<Define> getDefines() {
		return this.defines;
	}
	
	/**
	 * Clones the resource and modifies the internal list variables of the
	 * cloned resource so they point to different objects in memory but
	 * contain the same values.
	 * 
	 * @return Clone of the current resource.
	 * @throws CloneNotSupportedException 
	 */
	public Resource cloneResource() throws CloneNotSupportedException {
		// Clone resource.
		Resource clonedResource = (Resource)clone();
		
		// Clone pins list.
		ArrayList<String> pins = getPins();
		// The lists are rebuilt because Object.clone copies only references, and the clone would
		// otherwise share its lists with this resource.
		ArrayList<String> clonedPins = new ArrayList<String>();
		for (String pin: pins) {
			clonedPins.add(pin);
		}
		clonedResource.setPins(clonedPins);
		
		// Clone associated components list.
		ArrayList<String> associatedComponents = getAssociatedComponents();
		ArrayList<String> clonedAssociatedComponents = new ArrayList<String>();
		for (String associatedComponent: associatedComponents) {
			clonedAssociatedComponents.add(associatedComponent);
		}
		clonedResource.setAssociatedComponents(clonedAssociatedComponents);
		
		// Clone defines list.
		ArrayList<Define> defines = getDefines();
		ArrayList<Define> clonedDefines = new ArrayList<Define>();
		for (Define define: defines) {
			// Each define is cloned too, so editing a define on the clone leaves the original
			// untouched.
			clonedDefines.add(define.cloneDefine(null));
		}
		clonedResource.setDefines(clonedDefines);
		
		return clonedResource;
	}

}
