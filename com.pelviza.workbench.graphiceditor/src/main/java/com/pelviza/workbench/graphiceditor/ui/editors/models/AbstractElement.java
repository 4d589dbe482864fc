package com.pelviza.workbench.graphiceditor.ui.editors.models;

import java.util.ArrayList;

/**
 * Abstract class representing an element of a graphic editor: an item of the elements tree with
 * its identity, settings and dependences.
 */
public abstract class AbstractElement implements Cloneable {

	private String id = "";
	private String name = "";
	private String description = "";
	private String label = "";
	/**
	 * Unlike the other strings, defaultName and informationMessage start as null. While
	 * defaultName is null, getFirstElementFreeName falls back to the label.
	 */
	private String defaultName;
	private String icon = "";
	private String informationMessage;
	private String apiReference = "";
	private String programmingReference = "";
	protected String errorMessage = "";

	private ArrayList<String> usedPins = new ArrayList<String>();
	private ArrayList<String> includes = new ArrayList<String>();

	// Category that contains the element.
	private AbstractCategory category;

	protected AbstractElement parent;

	private boolean unique = false;
	private boolean physical = false;
	private boolean complex = false;
	private boolean visible = true;
	private boolean removable = true;

	// Tree related information.
	protected int type;
	private int position;
	private int elementIndex = 0;
	/**
	 * -1 means there is no limit on the number of instances.
	 */
	private int elementsLimit = -1;

	/**
	 * Settings and dependences stay null until set or added. The has-methods treat null and empty
	 * alike, but getDependences returns the null as is.
	 */
	protected ArrayList<AbstractElementSetting> settings = null;
	private ArrayList<Dependence> dependences = null;

	/**
	 * Creates a new element.
	 * 
	 * @param type Type of the element.
	 * @param id ID of the element.
	 * @param label Label of the element.
	 * @param name Name of the element.
	 */
	protected AbstractElement(int type, String id, String label, String name) {
		// Description and icon start empty.
		this(type, id, label, name, "", "", true, false);
	}

	protected AbstractElement(int type, String id, String label, String name,
			String description, String icon, boolean enabled, boolean isUnknown) {
		this.type = type;
		this.id = id;
		this.label = label;
		this.name = name;
		this.description = description;
		this.icon = icon;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setPhysical(boolean physical) {
		this.physical = physical;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setComplex(boolean complex) {
		this.complex = complex;
	}

	public boolean isComplex() {
		return complex;
	}

	public void setCategory(AbstractCategory category) {
		this.category = category;
	}

	public AbstractCategory getCategory() {
		return category;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}

	public void addInclude(String include) {
		includes.add(include);
	}

	public void setIncludeList(ArrayList<String> includes) {
		this.includes = includes;
	}

	public ArrayList<String> getIncludeList() {
		return includes;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setInformationMessage(String informationMessage) {
		this.informationMessage = informationMessage;
	}

	/**
	 * Returns the message shown after the element is added.
	 * 
	 * @return The information message, {@code null} if the element has none.
	 */
	public String getInformationMessage() {
		return informationMessage;
	}

	public void setAPIReference(String apiReference) {
		this.apiReference = apiReference;
	}

	public String getAPIReference() {
		return apiReference;
	}

	public void setProgrammingReference(String programmingReference) {
		this.programmingReference = programmingReference;
	}

	public String getProgrammingReference() {
		return programmingReference;
	}

	public void setUsedPins(ArrayList<String> usedPins) {
		this.usedPins = usedPins;
	}

	public AbstractElement getParent() {
		return parent;
	}

	public void setParent(AbstractElement parent) {
		this.parent = parent;
	}

	public void setDefaultName(String defaultName) {
		this.defaultName = defaultName;
	}

	public String getDefaultName() {
		return defaultName;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	public int getType() {
		return type;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setElementIndex(int elementIndex) {
		this.elementIndex = elementIndex;
	}

	public int getElementIndex() {
		return elementIndex;
	}

	/**
	 * Sets the maximum number of instances of this element, {@code -1} for no limit.
	 * 
	 * @param elementsLimit The limit.
	 */
	public void setElementsLimit(int elementsLimit) {
		this.elementsLimit = elementsLimit;
	}

	public int getElementsLimit() {
		return elementsLimit;
	}

	public void setRemovable(boolean removable) {
		this.removable = removable;
	}

	public boolean isRemovable() {
		return removable;
	}

	public void setSettings(ArrayList<AbstractElementSetting> settings) {
		this.settings = settings;
	}

	public boolean hasSettings() {
		return settings != null && settings.size() != 0;
	}

	/**
	 * Returns the settings of the element; an element without settings gives a new empty list.
	 * 
	 * @return The list of settings.
	 */
	public ArrayList<AbstractElementSetting> getSettings() {
		// A missing or empty list gives a fresh list on each call, so items added to it are lost;
		// addSetting stores them. Only a non-empty list is returned live.
		if (settings != null && settings.size() > 0)
			return settings;
		return new ArrayList<AbstractElementSetting>();
	}

	/**
	 * Searches a setting by its ID among the top level settings, or among the children of the
	 * given parent setting.
	 * 
	 * @param id The ID of the setting.
	 * @param parent The parent setting, {@code null} for the top level settings.
	 * @return The setting if found, {@code null} otherwise.
	 */
	public AbstractElementSetting getSetting(String id, AbstractElementSetting parent) {
		// With a parent, only its direct children are searched; the top level is not used as a
		// fallback.
		if (parent != null)
			return parent.getChild(id);
		return getSettingFromID(id);
	}

	/**
	 * Adds a setting to the element unless it is already there.
	 * 
	 * @param setting The setting to add.
	 */
	public void addSetting(AbstractElementSetting setting) {
		if (settings == null)
			settings = new ArrayList<AbstractElementSetting>();
		// A setting already in the list, by equals, is not added twice.
		if (!settings.contains(setting))
			settings.add(setting);
	}

	public void setDependences(ArrayList<Dependence> dependences) {
		this.dependences = dependences;
	}

	public void addDependence(Dependence dependence) {
		if (dependences == null)
			dependences = new ArrayList<Dependence>();
		if (!dependences.contains(dependence))
			dependences.add(dependence);
	}

	public boolean hasDependences() {
		return dependences != null && dependences.size() > 0;
	}

	/**
	 * Returns the dependences of the element, {@code null} when none was added or set.
	 * 
	 * @return The list of dependences.
	 */
	public ArrayList<Dependence> getDependences() {
		// The stored list is returned as is, so callers check hasDependences before iterating.
		return dependences;
	}

	/**
	 * Adds to the element the dependences of its settings on the name of other elements.
	 */
	public void setDependencesFromSettings() {
		for (AbstractElementSetting setting : getSettings()) {
			// Only dependences on another element's name are gathered here, and only from the top
			// level; setExternalDependences gathers them from deeper levels. addDependence skips
			// ones already present, so calling this again adds no duplicates.
			if (setting.hasDependence() && setting.getDependence().dependsOnElementName())
				addDependence(setting.getDependence());
			setting.setExternalDependences();
		}
	}

	/**
	 * Returns the IDs of the elements this element needs to exist (existence dependences).
	 * 
	 * @return The list of required element IDs.
	 */
	public ArrayList<String> getRequiredDrivers() {
		ArrayList<String> requiredDrivers = new ArrayList<String>();
		if (hasDependences()) {
			for (Dependence dependence : dependences) {
				// The constant is compared first so that a null type does not throw. Each required
				// ID is listed once: two existence dependences on the same ID give one entry.
				if (Dependence.EXISTENCE.equals(dependence.getDependsOnType())
						&& !requiredDrivers.contains(dependence.getDependenceElementID()))
					requiredDrivers.add(dependence.getDependenceElementID());
			}
		}
		return requiredDrivers;
	}

	/**
	 * Returns the top level setting with the given label.
	 * 
	 * @param label The label of the setting.
	 * @return The setting if found, {@code null} otherwise.
	 */
	public AbstractElementSetting getSettingFromLabel(String label) {
		// Only top level settings are searched, and the first match wins.
		for (AbstractElementSetting setting : getSettings()) {
			if (setting.getLabel().equals(label))
				return setting;
		}
		return null;
	}

	/**
	 * Returns the top level setting with the given ID.
	 * 
	 * @param id The ID of the setting.
	 * @return The setting if found, {@code null} otherwise.
	 */
	public AbstractElementSetting getSettingFromID(String id) {
		for (AbstractElementSetting setting : getSettings()) {
			if (setting.getID().equals(id))
				return setting;
		}
		return null;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Adds the default children of every setting.
	 */
	public void addDefaultSettings() {
		// Only the top level starts here; each setting then descends into its own children.
		for (AbstractElementSetting mySetting : getSettings())
			mySetting.addDefaultSettings();
	}

	/**
	 * Applies the dependences of the settings of the element.
	 */
	public abstract void applyElementDependences();

	/**
	 * Associates the dependences of the element and its settings with the elements and settings
	 * they depend on.
	 * 
	 * @param associateToPlaceholder Whether dependences already associated are associated again.
	 */
	public abstract void associateElementDependencies(boolean associateToPlaceholder);

	/**
	 * Computes the values of the settings built from their children.
	 */
	public abstract void computeSettings();

	/**
	 * Resets the settings of the element to their defaults.
	 * 
	 * @param resolutionID Resolution mode used towards the other elements.
	 * @return {@code true} if the reset was accepted.
	 */
	public abstract boolean resetToDefaults(int resolutionID);

	/**
	 * Validates the settings of the element, keeping the first error message.
	 * 
	 * @return {@code true} if the element is valid.
	 */
	public abstract boolean validateElement();
}
