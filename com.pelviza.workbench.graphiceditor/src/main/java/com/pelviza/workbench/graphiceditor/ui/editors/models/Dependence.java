package com.pelviza.workbench.graphiceditor.ui.editors.models;

import java.util.regex.Pattern;

/**
 * A dependence of an element or setting on another element (its existence or its name) or on the
 * value of another setting (that changes the value, visibility or enablement of the owner).
 */
public class Dependence implements Cloneable {

	// Constants.
	public static final String ELEMENT_NAME = "elementName";
	public static final String SETTING_VALUE = "settingValue";
	public static final String EXISTENCE = "existence";
	public static final String VALUE = "value";
	public static final String VISIBILITY = "visibility";
	public static final String ENABLEMENT = "enablement";
	public static final String OPERATION = "[operation]";
	/**
	 * Group 1 is the prefix, group 2 the expression, group 3 the suffix. The groups are greedy, so
	 * "[operation]a{b}c{d}e" gives "a{b}c", "d" and "e".
	 */
	public static final String OPERATION_REG = "\\[operation\\](.*)\\{(.*)\\}(.*)";

	private String dependenceElementID;
	private String type;
	private String newValue;
	private String expression;
	private String dependsOnType;
	private AbstractElement associatedElement;
	private AbstractElement ownerElement;
	private AbstractElementSetting associatedSetting;
	private AbstractElementSetting ownerSetting;
	private boolean dependsOnElementName = false;
	private boolean dependsOnSettingValue = false;
	private boolean dependsOnOperation = false;

	/**
	 * Creates a new dependence.
	 * 
	 * @param type Type of dependence: existence, value, visibility or enablement.
	 * @param ownerElement Element that owns the dependence.
	 * @param ownerSetting Setting that owns the dependence, {@code null} for an element dependence.
	 */
	public Dependence(String type, AbstractElement ownerElement, AbstractElementSetting ownerSetting) {
		this.type = type;
		this.ownerElement = ownerElement;
		this.ownerSetting = ownerSetting;
	}

	/**
	 * Sets the ID of the element (or the label of the setting) this dependence needs.
	 * 
	 * @param dependenceElementID The element ID or setting label.
	 */
	public void setDependenceElementID(String dependenceElementID) {
		this.dependenceElementID = dependenceElementID;
	}

	public String getDependenceElementID() {
		return dependenceElementID;
	}

	public String getType() {
		return type;
	}

	public void setAssociatedElement(AbstractElement associatedElement) {
		this.associatedElement = associatedElement;
	}

	public AbstractElement getAssociatedElement() {
		return associatedElement;
	}

	/**
	 * Sets the setting this dependence depends on, and registers the owner setting as one of its
	 * dependant settings.
	 * 
	 * @param associatedSetting The associated setting.
	 */
	public void setAssociatedSetting(AbstractElementSetting associatedSetting) {
		this.associatedSetting = associatedSetting;
		// The owner setting is registered on every call. Passing null only clears the field and
		// leaves the owner registered with any setting given before.
		if (associatedSetting != null)
			associatedSetting.addDependantSetting(ownerSetting);
	}

	public AbstractElementSetting getAssociatedSetting() {
		return associatedSetting;
	}

	public AbstractElementSetting getOwnerSetting() {
		return ownerSetting;
	}

	public AbstractElement getOwnerElement() {
		return ownerElement;
	}

	/**
	 * Sets what the dependence depends on; anything but {@code existence} is the value of a
	 * setting.
	 * 
	 * @param dependsOnType The type of information depended on.
	 */
	public void setDependsOnType(String dependsOnType) {
		this.dependsOnType = dependsOnType;
		// A null type throws a NullPointerException. Every type other than existence, unknown
		// strings included, counts as a setting value dependence.
		dependsOnSettingValue = !dependsOnType.equals(EXISTENCE);
	}

	public String getDependsOnType() {
		return dependsOnType;
	}

	/**
	 * Sets the value the dependence gives: a literal, {@code elementName}, {@code settingValue} or
	 * an operation {@code [operation]prefix{expression}suffix}.
	 * 
	 * @param newValue The new value.
	 */
	public void setNewValue(String newValue) {
		this.newValue = newValue;
		// A null value throws a NullPointerException. The flags are only ever set here, never
		// cleared, so a later call keeps an earlier true.
		if (newValue.equals(ELEMENT_NAME))
			dependsOnElementName = true;
		if (newValue.startsWith(OPERATION))
			dependsOnOperation = true;
	}

	public String getNewValue() {
		return newValue;
	}

	/**
	 * Sets the regular expression the value of the associated setting must match.
	 * 
	 * @param expression The expression.
	 */
	public void setExpression(String expression) {
		this.expression = expression;
	}

	public boolean dependsOnElementName() {
		return dependsOnElementName;
	}

	public boolean dependsOnOperation() {
		return dependsOnOperation;
	}

	public boolean dependsOnSettingValue() {
		return dependsOnSettingValue;
	}

	public boolean isExistenceType() {
		return EXISTENCE.equals(type);
	}

	public boolean isVisibilityType() {
		return VISIBILITY.equals(type);
	}

	public boolean isValueType() {
		return VALUE.equals(type);
	}

	public boolean isEnablementType() {
		return ENABLEMENT.equals(type);
	}

	/**
	 * Checks whether the dependence applies: the associated element or setting was found and the
	 * value of the setting matches the expression.
	 * 
	 * @return {@code true} if the dependence applies.
	 */
	public boolean matchesDependenceCondition() {
		// The element name check comes first. A dependence that needs neither an element name nor
		// a setting value always applies.
		if (dependsOnElementName)
			return associatedElement != null;
		else if (dependsOnSettingValue) {
			if (associatedSetting == null)
				return false;
			// With settingValue the value is taken as it is, so no match is needed. A null
			// expression also accepts any value.
			if (newValue.equals(SETTING_VALUE) || expression == null)
				return true;
			// Pattern.matches needs the whole value to match: "1|2" matches "1" but not "12".
			return Pattern.matches(expression, associatedSetting.getValue());
		}
		return true;
	}

	/**
	 * Clones the dependence for a new owner element and setting; the clone is not associated.
	 * 
	 * @param element New owner element.
	 * @param setting New owner setting.
	 * @return The clone.
	 * @throws CloneNotSupportedException
	 */
	public Object clone(AbstractElement element, AbstractElementSetting setting) throws CloneNotSupportedException {
		// The copy is shallow. The associations are dropped, so they must be set again for the new
		// owner, and that also registers the new owner setting.
		Dependence cloned = (Dependence) super.clone();
		cloned.ownerElement = element;
		cloned.ownerSetting = setting;
		cloned.associatedSetting = null;
		cloned.associatedElement = null;
		return cloned;
	}

	/**
	 * Clones the dependence for a new owner element, keeping the owner setting and associations.
	 * 
	 * @param element New owner element.
	 * @return The clone.
	 * @throws CloneNotSupportedException
	 */
	public Object clone(AbstractElement element) throws CloneNotSupportedException {
		// The owner setting and the associations are kept. The new owner element is not registered
		// with the associated setting.
		Dependence cloned = (Dependence) super.clone();
		cloned.ownerElement = element;
		return cloned;
	}
}
