package com.pelviza.xbee.ui.editors.models;

import java.util.ArrayList;

/**
 * Class that represents a single XBee pin and the settings that
 * relates it in the rest of the environment.
 */
public class XBeePinConfig implements Cloneable {

	// Variables.
	private String name = null;
	/**
	 * The list passed in is held directly, not copied, so the caller shares it.
	 */
	private ArrayList<String> pins = null;
	private String settingValue = null;
	private boolean dynamic = false;
	private boolean editable = false;
	private String selectedPin = null;
	private String preferredPin = null;
	private AbstractXBeeComponent component = null;
	
	/**
	 * Class constructor
	 * 
	 * @param component AbstractXBeeComponent
	 * @param name String
	 * @param pins ArrayList of String
	 * @param settingValue String
	 */
	public XBeePinConfig(AbstractXBeeComponent component, String name, ArrayList<String> pins, String settingValue) {
		this.component = component;
		this.name = name;
		this.pins = pins;
		this.settingValue = settingValue;
	}
	
	/**
	 * Class constructor
	 * 
	 * @param component AbstractXBeeComponent
	 * @param name String
	 */
	public XBeePinConfig(AbstractXBeeComponent component, String name) {
		// Starts with an empty mutable pin list, so addPin works, and with no setting value.
		this(component, name, new ArrayList<String>(), null);
	}

	/**
	 * Set the name of the pin
	 * 
	 * @param name String
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Set list of possible pins for this pin configuration
	 * 
	 * @param pins ArrayList of String
	 */
	public void setPins(ArrayList<String> pins) {
		this.pins = pins;
	}

	/**
	 * Get the name of the pin
	 * 
	 * @return String
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Get the list of possible pins for this pin configuration
	 * 
	 * @return ArrayList of String
	 */
	public ArrayList<String> getPins() {
		return this.pins;
	}

	/**
	 * Add a pin to the list of possible pins for this pin configuration
	 * 
	 * @param pin String
	 */
	public void addPin(String pin) {
		// Throws NullPointerException if the pins were set to null.
		this.pins.add(pin);
	}
	
	/**
	 * Sets the setting value associated with this pin configuration.
	 * 
	 * @param settingValue String
	 */
	public void setSettinValue(String settingValue) {
		this.settingValue = settingValue;
	}

	/**
	 * Gets the setting value associated with this pin configuration.
	 * 
	 * @return String
	 */
	public String getSettinValue() {
		return this.settingValue;
	}
	
	/**
	 * Set if this is a dynamic pin configuration or not.
	 * 
	 * @param dynamic boolean
	 */
	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}
	
	/**
	 * Returns whether this is a dynamic pin configuration or not.
	 * 
	 * @return boolean
	 */
	public boolean isDynamic() {
		return this.dynamic;
	}

	/**
	 * Set if this pin configuration is editable or not
	 * 
	 * @param editable boolean
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Returns if this pin configuration is editable.
	 * 
	 * @return boolean
	 */
	public boolean isEditable() {
		return this.editable;
	}
	
	/**
	 * Sets the selected pin for this pin configuration.
	 * 
	 * @param pin String
	 */
	public void setSelectedPin(String pin) {
		this.selectedPin = pin;
	}
	
	/**
	 * Gets the selected pin for this pin configuration.
	 * 
	 * @return String
	 */
	public String getSelectedPin() {
		return this.selectedPin;
	}
	
	public void setPreferredPin(String preferredPin) {
		this.preferredPin = preferredPin;
	}
	
	public String getPreferredPin() {
		return this.preferredPin;
	}
	
	/**
	 * Set the component that owns this pin configuration
	 * 
	 * @param component AbstractXBeeComponent
	 */
	public void setComponent(AbstractXBeeComponent component) {
		this.component = component;
	}

	/**
	 * Gets the component that owns this pin configuration
	 * 
	 * @return AbstractXBeeComponent
	 */
	public AbstractXBeeComponent getComponent() {
		return this.component;
	}

	/**
	 * Provides a copy of itself owned by the given component
	 * 
	 * @return XBeePinConfig
	 * @throws CloneNotSupportedException 
	 */
	public XBeePinConfig clone(AbstractXBeeComponent component) throws CloneNotSupportedException {
		// Shallow copy: the pin list is shared with the original, so addPin on either copy affects
		// both. Only the owning component is replaced.
		XBeePinConfig item = (XBeePinConfig)super.clone();
		item.setComponent(component);
		return item;
	}
}
