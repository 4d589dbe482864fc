package com.pelviza.xbee.ui.editors.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Abstract class representing XBee Component element
 *
 */
public abstract class AbstractXBeeComponent implements Cloneable{
	
	@SuppressWarnings("unused")
	private String id = "";
	@SuppressWarnings("unused")
	private String name = "";
	@SuppressWarnings("unused")
	private String description = "";
	@SuppressWarnings("unused")
	private String label = "";
	@SuppressWarnings("unused")
	private String defaultName;
	@SuppressWarnings("unused")
	private String icon = "";
	private String errorMessage = "";
	
	
	@SuppressWarnings("unused")
	private ArrayList<String> usedPins = new ArrayList<String>();
	private ArrayList<String> includes = new ArrayList<String>();
	private ArrayList<XBeePinConfig> pinDistribution = new ArrayList<XBeePinConfig>();
	private ArrayList<Define> defines = new ArrayList<Define>();
	private ArrayList<CodeSnippet> codeSnippets = new ArrayList<CodeSnippet>();
	
	// Configuration contents (dependences, global settings...)
	private ConfigurationContents configurationContent;
	
	protected AbstractXBeeComponent parent; 
	
	public static final int COMPONENT_SIMPLE = 0;
	public static final int COMPONENT_COMPLEX = 1;
	
	private boolean unique = false;
	private boolean physical = false;
	private boolean complex = false;
	
	// Console related information
	@SuppressWarnings("unused")
	private boolean visible = true;
	@SuppressWarnings("unused")
	private String comments = "";
	@SuppressWarnings("unused")
	private boolean removable = true;
	
	// Tree related information
	@SuppressWarnings("unused")
	protected int type;
	@SuppressWarnings("unused")
	private int position;
	@SuppressWarnings("unused")
	private int componentIndex = 0;
	@SuppressWarnings("unused")
	private int componentsLimit = -1;
	
	/**
	 * Both lists stay null until something is added or set, so every reader checks for null or
	 * goes through a null-safe accessor.
	 */
	private ArrayList<ComponentSetting> settings = null;
	private ArrayList<Dependence> dependences = null;
	
	/**
	 * Constructor
	 * @param id: Id for the component.
	 */
	protected AbstractXBeeComponent(int type, String id, String label, String name) {
		this(type, id, label, name, "", "", true, false);
	}
	
	protected AbstractXBeeComponent(int type, String id, String label, String name, 
			String description, String icon, boolean enabled, boolean isUnknown) {
		this.type = type;
		this.id = id;
		this.label = label;
		this.name = name;
		this.description = description;
		this.icon = icon;
	}
	
	
	/**
	 * Sets the unique flag for the current component.
	 * @param unique: if so
	 */
	public void setUnique(boolean unique) {
		this.unique = unique;
	}
	
	/**
	 * Returns if the component has the unique flag set or not. 
	 * @return true if so, false otherwise.
	 */
	public boolean isUnique() {
		return this.unique;
	}
	
	/**
	 * Sets whether the current component is physical or not (TBD).
	 * @param physical: if so
	 */
	public void setPhysical(boolean physical) {
		this.physical = physical;
	}
	
	/**
	 * Returns if the component is physical or not (TBD). 
	 * @return true if so, false otherwise.
	 */
	public boolean isPhysical() {
		return this.physical;
	}
	
	/**
	 * Sets whether the current component is visible or not in the console (TBD).
	 * @param visible: if so
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * Returns if the component is visible or not in the console (TBD). 
	 * @return true if so, false otherwise.
	 */
	public boolean isVisible() {
		return this.visible;
	}
	
	/**
	 * Sets whether the current component is complex or not.
	 * @param complex: if so
	 */
	public void setComplex(boolean complex) {
		this.complex = complex;
	}
	
	/**
	 * Returns if the component is complex or not. 
	 * @return true if so, false otherwise.
	 */
	public boolean isComplex() {
		return this.complex;
	}
	
	/**
	 * Sets the current Configuration content (dependences, global settings...)
	 * @param configurationContent: ConfigurationContents configuration content
	 */
	public void setConfigurationContent(ConfigurationContents configurationContent) {
		this.configurationContent = configurationContent;
	}
	
	/**
	 * Returns the current configuration contents for the component. 
	 * @return The configuration contents
	 */
	public ConfigurationContents getConfigurationContent() {
		return this.configurationContent;
	}
	
	/**
	 * Sets the current component's ID.
	 * @param id: String ID
	 */
	public void setID(String id) {
		this.id = id;
	}
	
	/**
	 * Returns the current component's ID. 
	 * @return String ID
	 */
	public String getID() {
		return id;
	}
	
	/**
	 * Adds a driver include to the list of includes.
	 * @param include: The driver's include
	 */
	public void addInclude(String include) {
		includes.add(include);
	}
	
	/**
	 * Sets a custom list of driver includes.
	 * @param includes: The list of includes
	 */
	public void setIncludeList(ArrayList<String> includes) {
		this.includes = includes;
	}
	
	/**
	 * Returns The drivers's include. 
	 * @return List of includes
	 */
	public ArrayList<String> getIncludeList() {
		return includes;
	}
	
	/**
	 * Returns the python files associated with the current component.
	 * @return String containing the file path built from the part of the ID before ':'
	 */
	public String getPythonFileName() {
		String fileName = this.id;
		// Everything from the first ':' onward is dropped, so an ID with no ':' makes indexOf
		// return -1 and substring throws. Example: "a.b.c:x" gives "a/b/c.py".
		fileName = fileName.substring(0, fileName.indexOf(":"));
		fileName = fileName.replace(".", "/");
		fileName = fileName + ".py";
		return fileName;
	}
	
	/**
	 * Sets the name of the current component
	 * @param name: String the name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the name of the current component
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the description of the current component
	 * @param description: The description
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Returns the description of the current component
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Sets the label of the current component
	 * @param label: The label
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * Returns the label of the current component
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}
	
	
	/**
	 * Returns the list of pins used by the current component. 
	 * @return List of used pins
	 */
	public ArrayList<String> getUsedPins() {
		// Built fresh from the pin distribution on every call, so this result ignores the usedPins
		// field that setUsedPins, addUsedPin and clearUsedPins maintain.
		ArrayList<String> usedPins = new ArrayList<String>();
		for(XBeePinConfig pinConfig : this.getPinDistribution()){
			usedPins.add(pinConfig.getSelectedPin());
		}
		return usedPins;
	}
	
	
	/**
	 * Sets an array with the pins used by the element.
	 * @param usedPins: list of used pins
	 */
	public void setUsedPins(ArrayList<String> usedPins) {
		this.usedPins = usedPins;
	}
	
	/**
	 * Clears the list of pins of the element
	 */
	public void clearUsedPins() {
		this.usedPins.clear();
	}
	
	/**
	 * Adds a pin to the list of pins used by the element
	 * @param pin
	 */
	public void addUsedPin(String pin) {
		usedPins.add(pin);
	}
	
	/**
	 * Returns the parent for the current element (if it has) 
	 * @return the parent component
	 */
	public AbstractXBeeComponent getParent() {
		return parent;
	}
	
	/**
	 * Sets the parent (UI TBD)
	 * @param parent: the parent component
	 */
	public void setParent(AbstractXBeeComponent parent) {
		this.parent = parent;
	}
	
	/**
	 * Returns if the component has a parent
	 * @return True if it has parent, false otherwise.
	 */
	public boolean hasParent(){
		if(parent != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Sets the default name for the element
	 * @param defaultName: the default name
	 */
	public void setDefaultName(String defaultName) {
		this.defaultName = defaultName;
	}
	
	/**
	 * Returns the default name for the current element.
	 * @return The default name
	 */
	public String getDefaultName() {
		return defaultName;
	}
	
	/**
	 * Sets the comments to be shown in the console for the current component
	 * @param comments
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}
	
	/**
	 * Returns if the component has comments or not. 
	 * @return True if so, false otherwise
	 */
	public boolean hasComments() {
		if(this.comments.length() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the comments on the current component
	 * @return comments
	 */
	public String getComments() {
		return comments;
	}
	
	/**
	 * Sets the icon to be shown in the tree for the current component
	 * @param icon
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	/**
	 * Returns if the component has icon or not. 
	 * @return True if so, false otherwise
	 */
	public boolean hasIcon() {
		if(this.icon.length() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the icon of the current component
	 * @return icon
	 */
	public String getIcon() {
		return icon;
	}
	
	
	/**
	 * Returns the type of the current component. 
	 * @return The component type
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Sets the position in the components tree for the current component. 
	 */
	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * Returns the position in the tree for the current component if applies. 
	 * @return The position
	 */
	public int getPosition() {
		return position;
	}
	
	/**
	 * Sets the index of the current component.
	 * @param componentIndex: The component index.
	 */
	public void setComponentIndex(int componentIndex) {
		this.componentIndex = componentIndex;
	}
	
	/**
	 * Returns the index of the current component.
	 * @return The component index
	 */
	public int getComponentIndex() {
		return componentIndex;
	}
	
	/**
	 * Sets the maximum number of instances of this component allowed.
	 * @param componentsLimit: The component limit.
	 */
	public void setComponentsLimit(int componentsLimit) {
		this.componentsLimit = componentsLimit;
	}
	
	/**
	 * Returns the limit of instances of the current component. 
	 * @return The component limit
	 */
	public int getComponentsLimit() {
		return componentsLimit;
	}
	
	/**
	 * Sets whether this component is removable.
	 * @param removable: true/false depending whether the component is removable or not.
	 */
	public void setRemovable(boolean removable) {
		this.removable = removable;
	}
	
	/**
	 * Returns whether the current component is removable. 
	 * @return true if so, false otherwise
	 */
	public boolean isRemovable() {
		return removable;
	}
	
	/**
	 * Sets a list of component configuration settings
	 * @param settings the list of settings
	 */
	public void setSettings(ArrayList<ComponentSetting> settings) {
		this.settings = settings;
	}
	
	/**
	 * Returns whether the element has settings
	 * @return boolean indicating whether the element has settings to configure
	 */
	public boolean hasSettings() {
		if(this.settings != null && this.settings.size() != 0){
			return true;
		}
		return(false);
	}
	
	/**
	 * Return the ArrayList with the current component settings
	 * @return the list of settings
	 */
	public ArrayList<ComponentSetting> getSettings(){
		// An empty list comes back as a new list rather than the stored one, so adding to the
		// result only changes the component when it already holds settings.
		if (this.settings != null && this.settings.size() > 0) {
			return settings;
		} else {
			return new ArrayList<ComponentSetting>();
		}
	}
	
	/**
	 * Searches for a settings through the current element's settings based on the setting's ID
	 * @param id: The ID of the setting
	 * @param parent: The parent setting (only top level settings are searched when null)
	 * @return the setting if found, null otherwise
	 */
	public ComponentSetting getSetting(String id, ComponentSetting parent){
		// With a non-null parent nothing is searched and null is always returned.
		if(this.settings != null && parent == null){
			for(ComponentSetting setting : this.settings){
				if(setting.getID().equals(id)){
					return setting;
				}
			}
		}
		return(null);
	}
	
	/**
	 * Add a setting to the element
	 * @param setting: the setting to be added
	 */
	public void addSetting(ComponentSetting setting) {
		// The first setting is added without a duplicate check because the list is new. After
		// that, contains relies on ComponentSetting equality to skip repeats.
		if(settings == null){
			settings = new ArrayList<ComponentSetting>();
			settings.add(setting);
		} else if (!settings.contains(setting)) {
			settings.add(setting);
		}
	}
	
	/**
	 * Remove all setting in the element
	 */
	public void clearSettings() {
		if(settings != null){
			this.settings.clear();
		}
	}
	
	public void setDependences(ArrayList<Dependence> dependences) {
		this.dependences = dependences;
	}
	
	public void addDependence(Dependence dependence) {
		if (dependences == null) {
			dependences = new ArrayList<Dependence>();
		}
		if (!dependences.contains(dependence)) {
			dependences.add(dependence);
		}
	}

	public boolean hasDependences() {
		if (dependences == null || dependences.size() <=0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * May return null when no dependence has been added or set; callers should check
	 * hasDependences first.
	 */
	public ArrayList<Dependence> getDependences() {
		return dependences;
	}

	/**
	 * Set the dependences based on the element name dependences in settings.
	 */
	public void setDependencesFromSettings() {
		// Only dependences on an element name are copied to the component level, but every setting
		// still gets setExternalDependences called, whether or not it has a dependence.
		if (hasSettings()) {
			for (ComponentSetting setting : settings) {
				if (setting.hasDependence()) {
					Dependence dependence = setting.getDependence();
					//Driver existence
					if (dependence.dependsOnElementName()) {
						addDependence(dependence);
					}
				}
				//Check setting dependences referring to others
				setting.setExternalDependences();
			}
		}
	}
	
	/**
	 * Get the list of required drivers for the element
	 * @return the list of required driver IDs
	 */
	public ArrayList<String> getRequiredDrivers() {
		ArrayList<String> requiredDrivers = new ArrayList<String>(); // empty initialization
		if (hasDependences()) {
			for (Dependence dependence : dependences) {
				// Drivers dependences on existence
				if (dependence.getDependsOnType().equals("existence")) {
					if (!requiredDrivers.contains(dependence.getDependenceElementID())) {
						requiredDrivers.add(dependence.getDependenceElementID());
					}
				}
			}
		}
		return requiredDrivers;
	}
	
	/**
	 * Returns the setting searched by name
	 * @param label: the name of the setting
	 * @return the setting if found, null otherwise
	 */
	public ComponentSetting getSettingFromLabel(String label) {
		// getSettings never returns null, so this check always passes; a miss returns null.
		if (getSettings() != null) {
			for (ComponentSetting setting : getSettings()) {
				if (setting.getLabel().equals(label)) {
					return setting;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the setting searched by field
	 * @param field: the field of the setting
	 * @return the setting if found, null otherwise
	 */
	public ComponentSetting getSettingFromID(String field) {
		if (getSettings() != null) {
			for (ComponentSetting setting : getSettings()) {
				if (setting.getID().equals(field)) {
					return setting;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the pin configuration searched by field
	 * @param field: the field of the setting
	 * @return the setting if found, null otherwise
	 */
	public XBeePinConfig getPinConfigFromID(String field) {
		if (getPinDistribution() != null) {
			for (XBeePinConfig pinConfig : getPinDistribution()) {
				if (pinConfig.getName().equals(field)) {
					return pinConfig;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the current component's error message (if applies) when validating the settings
	 * @return the error message
	 */
	public String getErrorMessage(){
		return this.errorMessage;
	}
	
	/**
	 * Returns if the component's settings are valid or not, keeping the first error message
	 * @return true if all settings are valid, false otherwise
	 */
	public boolean validateElement(){
		// The message is cleared first so a passing run does not keep an earlier error.
		errorMessage = "";
		boolean validated = true;
		if (settings != null) {
			for (ComponentSetting setting : settings) {
				if(!setting.validateSetting()) {
					// Only the first failing setting's message is kept, but the loop continues so
					// every setting still runs validateSetting.
					if(validated) {
						this.errorMessage = setting.getErrorMessage();
					}
					validated = false;
				}
			}
		}
		return validated;
	}
	
	
	/**
	 * Builds the value of list settings from the values of their children
	 */
	public void computeSettings() {
		if ((getSettings() != null) && (getSettings().size() > 0)) {
			for (ComponentSetting setting : getSettings()) {
				// List setting
				if(setting.getType() == 0) {
					String value = "";
					// Build the list value from the children values
					if (setting.hasChildren()) {						
						value = "[\"";
						for (ComponentSetting sett : setting.getChildren()) {
							// The first child is recognised by the value still equalling the
							// opening bracket. Example: children "a" and "b" give ["a", "b"], and
							// a single child "a" gives ["a"].
							if(value.equals("[\"")) {
								value += sett.getValue();
							} else {
								value += "\", \"" + sett.getValue();
							}
						}
						value += "\"]";
						setting.setValue(value);
					}
				}
			}
		}
	}
	
	/**
	 * Resets the settings to their defaults
	 * @param resolutionID: the resolutionID to apply setting
	 */
	public boolean resetToDefaults(int resolutionID) {
		if (hasSettings()) {
			for (ComponentSetting mySetting : getSettings()) {
				// Stops at the first setting that fails to reset, so the settings after it keep
				// their current values.
				if (!mySetting.resetToDefaults(resolutionID)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * When adding child settings, add default values to all of them.
	 */
	public void addDefaultSettings() {
		if (hasSettings()) {
			for (ComponentSetting mySetting : getSettings()) {
				mySetting.addDefaultSettings();
			}
		}
	}
	
	/**
	 * Add a XBeePinConfig to the component
	 * @param XBeePinConfig: the pin config to be added
	 */
	public void addPinConfig(XBeePinConfig pinConfig) {
		pinDistribution.add(pinConfig);
	}
	
	/**
	 * Remove a XBeePinConfig existing in the component 
	 * @param XBeePinConfig: the pin config to be removed
	 */
	public void removePinConfig(XBeePinConfig pinConfig) {
		// Calling remove while iterating is only safe because the loop breaks right afterwards;
		// dropping the break would make the next iteration throw ConcurrentModificationException.
		for (XBeePinConfig myPinConfig : pinDistribution) {
			// Matches by name, so the first entry with the same name is removed even if it is a
			// different object.
			if (pinConfig.getName().equals(myPinConfig.getName())) {
				pinDistribution.remove(myPinConfig);
				break;
			}
		}
	}
	
	public void removePinConfigByName(String pinConfigName) {
		for (XBeePinConfig myPinConfig : pinDistribution) {
			if (myPinConfig.getName().equals(pinConfigName)) {
				pinDistribution.remove(myPinConfig);
				break;
			}
		}
	}
	
	/*
	 * Set a custom list of XBeePinConfig
	 * @param pinDistribution: the pin distribution to be set
	 */
	public void setPinDistribution(ArrayList<XBeePinConfig> pinDistribution) {
		this.pinDistribution = pinDistribution;
	}
	
	/**
	 * Returns the pin distribution for the current element
	 * @return the pin distribution
	 */
	public ArrayList<XBeePinConfig> getPinDistribution() {
		return pinDistribution;
	}
	
	/**
	 * Returns if current component contains pin with static value or not
	 * @return true if any pin is not dynamic, false otherwise
	 */
	public boolean hasStaticPins(){
		for (XBeePinConfig pinConfig : getPinDistribution())
		{
			if (!pinConfig.isDynamic()){
				return true;
			}
		}
		return false;		
	}
	
	/**
	 * Add a Define to the component
	 * @param Define: the define to be added
	 */
	public void addDefine(Define define) {
		defines.add(define);
	}
	
	/**
	 * Set a custom list of Define to the current component
	 * @param defines: the list of define to be set
	 */
	public void setDefines(ArrayList<Define> defines) {
		this.defines = defines;
	}
	
	/**
	 * Returns the list of Define for the current element
	 * @return the list of defines
	 */
	public ArrayList<Define> getDefines() {
		return defines;
	}
	
	/**
	 * Add a CodeSnippet to the component
	 * @param CodeSnippet: the function to be added
	 */
	public void addCodeSnippet(CodeSnippet codeSnippet) {
		codeSnippets.add(codeSnippet);
	}
	
	/**
	 * Set a custom list of CodeSnippet to the current component
	 * @param codeSnippets: the list of CodeSnippet to be set
	 */
	public void setCodeSnippets(ArrayList<CodeSnippet> codeSnippets) {
		this.codeSnippets = codeSnippets;
	}
	
	/**
	 * Returns the list of CodeSnippet for the current element
	 * @return the CodeSnippet list
	 */
	public ArrayList<CodeSnippet> getCodeSnippets() {
		return codeSnippets;
	}
	
	/**
	 * Returns whether the component has callbacks or not.
	 * @return true/if the component has callback, false otherwise
	 */
	public boolean hasCallbacks() {
		if (getCodeSnippets().size() > 0) {
			for (CodeSnippet codeSnippet : getCodeSnippets()) {
				if(codeSnippet.isCallback()) {
					return true;
				}
			}
		}
		if (getSettings() != null) {
			for (ComponentSetting setting : getSettings()) {
				if(setting.hasCallbacks()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the list of callbacks in the component
	 * @return The list of callbacks
	 */
	public ArrayList<CodeSnippet> getCallbacks() {
		ArrayList<CodeSnippet> callbacks = new ArrayList<CodeSnippet>();
		for (CodeSnippet codeSnippet : getCodeSnippets()) {
			if(codeSnippet.isCallback()) {
				callbacks.add(codeSnippet);
			}
		}
		// Unlike hasCallbacks, this also skips hidden or disabled settings and value-restricted
		// snippets, so the two can disagree.
		for (ComponentSetting setting : getSettings()) {
			addSettingCallbacks(setting, callbacks);
		}
		return callbacks;
	}
	
	/**
	 * Add the settings' callbacks
	 * @param setting The current setting
	 * @param callbacks the list of current callbacks
	 */
	private void addSettingCallbacks(ComponentSetting setting, ArrayList<CodeSnippet> callbacks) {
		// A hidden or disabled setting contributes nothing, and neither do any of its children.
		if(!setting.isVisible() || !setting.isEnabled()) {
			return;
		}
		for (CodeSnippet codeSnippet : setting.getCodeSnippets()) {
			// A snippet with no required value always applies. Otherwise the setting's current
			// value must match one of the "@@"-separated values.
			if (codeSnippet.isCallback() && (codeSnippet.getSettingValue() == null || codeSnippet.getSettingValues().contains(setting.getValue()))) {
				// In the case this is a callback that requires a specific value for this setting to be appended.
				callbacks.add(codeSnippet);
			}
		}
		if (setting.getChildren() == null) {
			return;
		}
		for (ComponentSetting subSetting : setting.getChildren()) {
			addSettingCallbacks(subSetting, callbacks);
		}
	}
	
	/**
	 * Use configuration contents of CE to associate the dependences
	 * config.
	 * @param force Ignore the case when there's an associated element.
	 */
	public void associateElementDependencies(boolean force) {
		// associate dependences at element level
		if (hasDependences()) {  
			// Avoid same driver being asked independently for the same dependence
			HashMap<String, AbstractXBeeComponent> associatedDrivers = new HashMap<String, AbstractXBeeComponent>();
			for(Dependence dependence : getDependences()) {
				// Skip dependences already associated unless forced.
				if (dependence.getAssociatedElement() != null && !force) {
					continue;
				}
				// Associate dependence to selected driver.
				if(!associatedDrivers.containsKey(dependence.getDependenceElementID())) {
					// Requires setConfigurationContent to have been called, otherwise this throws
					// NullPointerException.
					if(getConfigurationContent().associateDependence(dependence)) {
						associatedDrivers.put(dependence.getDependenceElementID(), dependence.getAssociatedElement());
					}
				} else {
					dependence.setAssociatedElement(associatedDrivers.get(dependence.getDependenceElementID()));
				}
			}
		}
		// associate dependences at setting level
		if(hasSettings()) {
			for(ComponentSetting setting : getSettings()) {
				setting.associateDependence();
			}
		}
	}


	/**
	 * Applies the dependence on the settings depending on the example's custom configuration
	 */
	public void applyElementDependences() {
		// Modify settings based on dependence
		if (hasSettings()) {
			for (ComponentSetting setting : getSettings()) {
				setting.applySettingDependence();
			}
		}
	}
}
