package com.pelviza.xbee.editor.ui.editors.models;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;

import java.util.ArrayList;

/**
 * Template model. A Template contains pin configurations and defines.
 * 
 */
public class Template implements Cloneable {
	private String name;
	private ArrayList<PinConfig> pinConfigs;
	private boolean active;
	private boolean locked;
	private String type;
	private ArrayList<Define> defines = new ArrayList<Define>();
	private AbstractElement element;
	
	/**
	 * The no-argument and name constructors use these values as literals, except that they start
	 * inactive while the default here is active.
	 */
	public static final String DEFAULT_TEMPLATE_NAME = "Default template";
	public static final String DEFAULT_TEMPLATE_TYPE = "0";
	public static final boolean DEFAULT_TEMPLATE_ACTIVE = true;
	public static final boolean DEFAULT_TEMPLATE_LOCKED = false;
	
	/**
	 * Constructor that creates a new Template
	 */
	public Template() {
		name = "Default template";
		pinConfigs = new ArrayList<PinConfig>();
		active = false;
		locked = false;
		type = "0";
		// Every constructor gives the template its own new Element until setElement replaces it.
		element = new Element();
	}
	
	/**
	 * Constructor that sets the name of the template.
	 * 
	 * @param name Template name
	 */
	public Template(String name) {
		this.name = name;
		pinConfigs = new ArrayList<PinConfig>();
		active = false;
		this.locked = false;
		type = "0";
		element = new Element();
	}
	
	/**
	 * Constructor that sets the name of the template
	 * and sets the pins available for the template.
	 * 
	 * @param name Template name
	 * @param pins Available pin configurations
	 */
	public Template(String name, ArrayList<PinConfig> pins) {
		this.name = name;
		// The list is kept by reference, so the caller's changes show through; this constructor
		// alone starts active.
		pinConfigs = pins;
		active = true;
		this.locked = false;
		type = "0";
		element = new Element();
	}
	
	/**
	 * Get active/inactive status for a template. It is used to know if a template should be use
	 * or not.
	 * 
	 * @return true if the template is active, false otherwise.
	 */
	public boolean getActive() {
		return active;
	}
	
	/**
	 * Gets the Template name
	 * 
	 * @return Template name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Gets the locked status of the template.
	 * 
	 * @return True if it is a locked template, false otherwise
	 */
	public boolean isLocked() {
		return locked;
	}
	
	/**
	 * Sets that a template is active or inactive.
	 * 
	 * @param active True to activate the template, false otherwise
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
	
	/**
	 * Sets that a template is locked or unlocked.
	 * 
	 * @param locked True to lock the template, false otherwise
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	/**
	 * Sets the Template name
	 * 
	 * @param name Template name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Checks if the template has pin configurations
	 * 
	 * @return true if the template has pin configurations, false otherwise.
	 */
	public boolean hasPinConfigs() {
		if (pinConfigs.size() > 0)
			return true;
		return false;
	}
	
	/**
	 * Adds a pin configuration for the template if it
	 * does not exists.
	 * 
	 * @param pins PinConfiguration to add
	 */
	public boolean addPinConfig(PinConfig pins) {
		// Duplicates are found by PinConfig equality, and the result tells whether the list
		// changed.
		if (!pinConfigs.contains(pins)){
			pinConfigs.add(pins);
			return true;
		}
		return false;
	}
	
	/**
	 * Removes a pin configuration for the template if it
	 * exists.
	 * 
	 * @param pinConfigName The name of the PinConfig to remove
	 */
	public boolean removePinConfig(String pinConfigName) {
		PinConfig pinConfig;
		for (int i=0; i < pinConfigs.size(); i++) {
			pinConfig = pinConfigs.get(i);
			// Only the first config with the name is removed; names are compared with equals, so a
			// null name in the list throws.
			if (pinConfig.getName().equals(pinConfigName)) {
				pinConfigs.remove(pinConfig);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Clears the ArrayList of pins configurations
	 */
	public void clearPinConfigs() {
		pinConfigs.clear();
	}
	
	/**
	 * Gets a pin configuration that match with the provided name
	 * 
	 * @param name The name of the pin configuration
	 * @return null if there are not match with the pin name, PinConfig otherwise
	 */
	public PinConfig getPinConfig(String name) {
		// Returns the first match by name, or null when none matches.
		for (PinConfig pin : pinConfigs) {
			if (pin.getName().equals(name)) {
				return pin;
			}
		}
		return null;
	}
	
	/**
	 * Sets the pin configurations available for the template.
	 * 
	 * @param pinConfigs Pin configurations
	 */
	public void setPinConfigs(ArrayList<PinConfig> pinConfigs) {
		this.pinConfigs = pinConfigs;
	}
	
	/**
	 * Gets the ArrayList of available pin configurations for
	 * the template.
	 * 
	 * @return ArrayList with pin configurations
	 */
	public ArrayList<PinConfig> getPinConfigs() {
		return pinConfigs;
	}
	
	public String getType() {
		return type;
	}
	
	
	/**
	 * Returns a clone of the current {@code Template}.
	 * 
	 * @param clonedElement the cloned element or {@code Setting}
	 * @return the cloned {@code Template}.
	 * 
	 */
	public Template clone(Object clonedElement) throws CloneNotSupportedException {
		//Create the new clone
		Template clonedTemplate = new Template();
		
		//Copy all the values of 'currentTemplate' in 'clonedTemplate'
		clonedTemplate = (Template)super.clone();
		
		// super.clone copies fields shallowly, so the pin list and define list are rebuilt to keep
		// the clone from sharing them.
		ArrayList<PinConfig> clonedPinConfigs = new ArrayList<PinConfig>();
		//Clone all the {@code PinConfig} of the current {@code Template}.
		for (PinConfig pin : pinConfigs) {
			//Verify the type of object is being cloned
			if (clonedElement instanceof ElementSetting) {
				// Pins are cloned onto the setting's element; an argument of any other type leaves
				// them out of the clone.
				clonedPinConfigs.add(pin.clone(((ElementSetting)clonedElement).getElement()));
			} else if (clonedElement instanceof AbstractElement) {
				clonedPinConfigs.add(pin.clone((AbstractElement)clonedElement));
			}
		}
		//Add all the cloned 'PinConfig' to the {@code Template} cloned
		clonedTemplate.setPinConfigs(clonedPinConfigs);
		
		ArrayList<Define> clonedDefines = new ArrayList<Define>();
		//Clone all the {@code Define} of the current {@code Template}.
		for (Define define : defines) {
			// Defines are cloned against the new template so they point at the clone, not the
			// source.
			clonedDefines.add(define.cloneDefine(clonedTemplate));
		}
		//Add all the cloned 'Define' to the {@code Template} cloned
		clonedTemplate.setDefines(clonedDefines);
		
		//Verify the type of object is being cloned
		if (clonedElement instanceof ElementSetting) {
			// Any other argument type leaves the clone holding the source template's element.
			clonedTemplate.setElement(((ElementSetting)clonedElement).getElement());
		} else if (clonedElement instanceof AbstractElement) {
			clonedTemplate.setElement((AbstractElement)clonedElement);
		}
		
		return clonedTemplate;
	}
	
	/**
	 * Returns the {@code AbstractElement} associate with the template.
	 * 
	 * @return the {@code AbstractElement} associate with the template
	 */
	public AbstractElement getElement() {
		return element;
	}
	
	/**
	 * Sets the {@code AbstractElement} associate with the template.
	 * 
	 * @param element The element associated with the template
	 */
	public void setElement(AbstractElement element) {
		this.element = element;
	}
	
	
	/**
	 * Adds a define to the list of the current Template
	 * 
	 * @param define The define to be added to the list.
	 */
	public void addDefine(Define define) {
		this.defines.add(define);
	}
	
	/**
	 * Returns the ArrayList with the defines of the current Template
	 * 
	 * @return The defines of the current Template
	 * @see Define
	 */
	public ArrayList<Define> getDefines() {
		return this.defines;
	}
	
	
	/**
	 * Sets the ArrayList of defines to the current Template 
	 * 
	 * @param defines The new ArrayList of defines to be asigned.
	 */
	public void setDefines(ArrayList<Define> defines) {
		this.defines = defines;
	}
}
