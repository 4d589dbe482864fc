package com.pelviza.xbee.ui.editors.models;

import java.util.regex.Pattern;

/**
 * This class contains all the information relative
 * to the dependence of an XBee component.
 * <p>Remember that a dependence is a link between the values of 
 * two components.</p>
 */
public class Dependence implements Cloneable{
	// Constants.
	public static final String ELEMENT_NAME = "elementName";
	public static final String SETTING_VALUE = "settingValue";
	public static final String EXISTENCE = "existence";
	public static final String VALUE = "value";
	public static final String VISIBILITY = "visibility";
	public static final String ENABLEMENT = "enablement";
	public static final String OPERATION = "[operation]";
	/**
	 * Matches "[operation]" followed by text, a {...} group and more text, captured as three
	 * groups.
	 */
	public static final String OPERATION_REG = "\\[operation\\](.*)\\{(.*)\\}(.*)";
	
	// Variables.
	private String dependenceElementID; 
	private String type; 
	private String newValue; 
	/**
	 * A regular expression that must match the whole value of the associated setting, as tested by
	 * Pattern.matches.
	 */
	private String expression;
	private String dependsOnType;
	private AbstractXBeeComponent associatedElement;
	private AbstractXBeeComponent ownerElement;
	private ComponentSetting associatedSetting;
	private ComponentSetting ownerSetting;
	/**
	 * Kept in step by setNewValue and setDependsOnType. Each flag can also be set directly.
	 */
	private boolean dependsOnElementName = false;
	private boolean dependsOnSettingValue = false;
	private boolean dependsOnOperation = false;
	
	/**
	 * Class constructor. Instantiates a new {@code Dependence} object.
	 * 
	 * @param type {@code String} contaning the type of dependence. Should
	 * be one of the dependence types
	 * @param ownerElement {@link AbstractXBeeComponent} owner of this
	 * dependence.
	 * @param ownerSetting {@link ComponentSetting} owner of this
	 * dependence.
	 */
	public Dependence(String type, AbstractXBeeComponent ownerElement, 
			ComponentSetting ownerSetting){
		this.type = type;
		this.ownerElement = ownerElement;
		this.ownerSetting = ownerSetting;
	}
	
	/**
	 * Updates the dependence element ID required by this
	 * {@code Dependence} object. The dependence element
	 * ID is the ID of the element required in
	 * order to accomplish its correspondent dependence.
	 * This method allows to define the dependence element 
	 * ID required by this dependence.
	 * 
	 * @param dependenceElementID {@code String} containing
	 * the new dependence element ID required by this
	 * dependence.
	 */
	public void setDependenceElementID(String dependenceElementID){
		this.dependenceElementID = dependenceElementID;
	}
	
	/**
	 * Returns the dependence element ID required by this
	 * {@code Dependence} object. The dependence element
	 * ID is the ID of the element required in
	 * order to accomplish its correspondent dependence.
	 * 
	 * @return {@code String} containing the dependence
	 * element ID required by this dependence.
	 */
	public String getDependenceElementID(){
		return this.dependenceElementID;
	}
	
	/**
	 * Returns the type of {@code this} dependence.
	 * 
	 * @return {@code String} containing this dependence's
	 * type.
	 */
	public String getType(){
		return this.type;
	}
	
	/**
	 * Sets the associated {@code AbstractXBeeComponent} object
	 * to {@code this} dependence.
	 * 
	 * @param associatedElement {@code AbstractXBeeComponent}
	 * associated element.
	 */
	public void setAssociatedElement(AbstractXBeeComponent associatedElement){
		this.associatedElement = associatedElement;
	}
	
	/**
	 * Returns the associated {@code AbstractXBeeComponent} object
	 * to {@code this} dependence.
	 * 
	 * @return {@code AbstractXBeeComponent} associated element.
	 */
	public AbstractXBeeComponent getAssociatedElement(){
		return this.associatedElement;
	}
	
	/**
	 * Sets the associated {@link ComponentSetting} object to 
	 * {@code this} dependence.<br>
	 * Also updates the dependant settings field to the owner setting.
	 * 
	 * @param associatedSetting {@code ComponentSetting} associated setting.
	 */
	public void setAssociatedSetting(ComponentSetting associatedSetting){
		this.associatedSetting = associatedSetting;
		
		// Registers the owner setting as dependent on the associated setting, so every non-null
		// call adds one more registration.
		if(this.associatedSetting != null)
			associatedSetting.addDependantSetting(this.getOwnerSetting());
	}
	
	/**
	 * Returns the associated {@link ComponentSetting} object to 
	 * {@code this} dependence.
	 * 
	 * @return {@code ComponentSetting} associated setting.
	 */
	public ComponentSetting getAssociatedSetting(){
		return this.associatedSetting;
	}
	
	/**
	 * Updates the owner {@link AbstractXBeeComponent} object of 
	 * {@code this} dependence.
	 * <p>Used when cloning dependences.</p>
	 * 
	 * @param ownerElement New owner {@code AbstractXBeeComponent}.
	 */
	protected void setOwnerElement(AbstractXBeeComponent ownerElement){
		this.ownerElement = ownerElement;
	}
	
	/**
	 * Updates the owner {@link ComponentSetting} object of 
	 * {@code this} dependence.
	 * <p>Used when cloning dependences.</p>
	 * 
	 * @param ownerSetting New owner {@code ComponentSetting}.
	 */
	protected void setOwnerSetting(ComponentSetting ownerSetting){
		this.ownerSetting = ownerSetting;
	}
	
	/**
	 * Returns the owner {@link ComponentSetting} of 
	 * {@code this} dependence.
	 * 
	 * @return Owner {@code ComponentSetting}
	 */
	public ComponentSetting getOwnerSetting(){
		return this.ownerSetting;
	}
	
	/**
	 * Returns the {@link AbstractXBeeComponent} owner of
	 * {@code this} dependence.
	 * 
	 * @return AbstractXBeeComponent.
	 */
	public AbstractXBeeComponent getOwnerElement(){
		return this.ownerElement;
	}
	
	/**
	 * Sets this object depends on the element name
	 * or not.
	 * 
	 * @param dependsOnElementName Boolean value indicating
	 * if it depends on the element name or not.
	 */
	public void setDependsOnElementName(boolean dependsOnElementName){
		this.dependsOnElementName = dependsOnElementName;
	}
	
	/**
	 * Sets the type of information that depends 
	 * on the type of previous dependence.
	 * 
	 * @param dependsOnType {@code String} indicating 
	 * the type of information needed for this dependence.
	 */
	public void setDependsOnType(String dependsOnType){
		this.dependsOnType = dependsOnType;
		
		// Anything other than an existence dependence depends on
		// the value of another setting.
		dependsOnSettingValue = !this.dependsOnType.equals(EXISTENCE);
	}
	
	/**
	 * Returns the type of information that depends on
	 * the type of this dependence.
	 * 
	 * @return {@code String} indicating the dependant
	 * type of information.
	 */
	public String getDependsOnType(){
		return this.dependsOnType;
	}
	
	/**
	 * Updates the new value information.
	 * 
	 * If new value is {@link Dependence#ELEMENT_NAME},
	 * it sets to true the {@link #dependsOnElementName} flag.
	 * If it starts with {@link Dependence#OPERATION},
	 * it sets to true the {@link #dependsOnOperation} flag.
	 * 
	 * @param newValue New value to set at the end 
	 * of this dependence.
	 */
	public void setNewValue(String newValue){
		this.newValue = newValue;
		// These flags are only ever set to true here. Setting a different value later does not
		// clear them. A null value throws.
		if(newValue.equals(ELEMENT_NAME))
			dependsOnElementName = true;
		if(newValue.startsWith(Dependence.OPERATION))
			dependsOnOperation = true;
	}
	
	/**
	 * Returns the new information of this dependence.
	 * 
	 * @return {@code String} indicating the new value of
	 * this dependence.
	 */
	public String getNewValue(){
		return this.newValue;
	}
	
	/**
	 * Updates the expression of this {@code Dependence}.
	 * 
	 * @param expression {@code String} containing the new
	 * expression for this dependence.
	 */
	public void setExpression(String expression){
		this.expression = expression;
	}
	
	/**
	 * Returns the expression linked to this dependence.
	 * 
	 * @return {@code String} containing the expression.
	 */
	public String getExpression(){
		return this.expression;
	}
	
	/**
	 * Sets this object depends on setting value or not.
	 * 
	 * @param dependsOnSetting Boolean value indicating
	 * if this object depends on setting value or not.
	 */
	public void setDependsOnSetting(boolean dependsOnSetting){
		dependsOnSettingValue = dependsOnSetting;
	}
	
	/**
	 * Returns if {@code this} object depends on the element name
	 * or not.
	 * 
	 * @return Boolean indicating if this dependence depends
	 * on the element name or not. 
	 */
	public boolean dependsOnElementName(){
		return dependsOnElementName;
	}
	
	/**
	 * Returns if {@code this} object depends on an operation
	 * or not.
	 * 
	 * @return Boolean indicating if this dependence depends
	 * on an operation or not. 
	 */
	public boolean dependsOnOperation(){
		return dependsOnOperation;
	}
	
	/**
	 * Returns if {@code this} object depends on a settings' value
	 * or not.
	 * 
	 * @return Boolean indicating if this dependence depends
	 * on the settings' value or not. 
	 */
	public boolean dependsOnSettingValue(){
		return dependsOnSettingValue;
	}
	
	/**
	 * Returns if {@code this} object has an expression
	 * or not.
	 * 
	 * @return Boolean indicating if this dependence has an expression
	 * or not. 
	 */
	public boolean hasExpression(){
		if(expression != null && expression.length() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns if {@code this} object is an existence
	 * dependence or not.
	 * 
	 * @return Boolean indicating if this dependence is an existence
	 * type or not. 
	 */
	public boolean isExistenceType(){
		return this.type.equals(EXISTENCE);
	}
	
	/**
	 * Returns if {@code this} object is a visibility
	 * dependence or not.
	 * 
	 * @return Boolean indicating if this dependence is a visibility
	 * type or not. 
	 */
	public boolean isVisibilityType(){
		return this.type.equals(VISIBILITY);
	}
	
	/**
	 * Returns if {@code this} object is a value
	 * dependence or not.
	 * 
	 * @return Boolean indicating if this dependence is a value
	 * type or not. 
	 */
	public boolean isValueType(){
		return this.type.equals(VALUE);
	}
	
	/**
	 * Returns if {@code this} object is an enablement
	 * dependence or not.
	 * 
	 * @return Boolean indicating if this dependence is an enablement
	 * type or not. 
	 */
	public boolean isEnablementType(){
		return this.type.equals(ENABLEMENT);
	}
	
	/**
	 * Checks if the values of the settings related with
	 * this dependence match its type and expression.
	 * This information is used to know if this dependence
	 * must be executed or not.<br>
	 * If this dependence depends on the element name, it checks
	 * that the associated element is not {@code null}.<br>
	 * If this dependence depends on a setting value, it checks
	 * that the associated setting is not {@code null}. If the
	 * new value is the setting value itself, it will return {@code true}
	 * because it has found the associated setting. If no expression
	 * is available, it will also return {@code true}.<br>
	 * If all conditions are passed, it checks that the setting value
	 * matches the expression included in the dependence.
	 * 
	 * @return {@code true} if all conditions are satisfied, {@code false}
	 * otherwise.
	 */
	public boolean matchesDependenceCondition(){
		String settingValue;
		
		// An element-name dependence is checked first and wins over a setting-value dependence.
		if(dependsOnElementName()){
			
			// Element name dependence. Check if element has been found.
			if(associatedElement != null)
				return true;
			else
				return false;
		}
		else if(dependsOnSettingValue()){
			if(associatedSetting == null)
				// Associated setting not found.
				return false;
			else if(newValue.equals(Dependence.SETTING_VALUE))
				// Independently of the setting's value, value will depend on it.
				return true;
			else if(expression == null)
				// Setting contains the same value in every case. 
				return true;
			else{
				// Check that the setting value matches the dependence.
				settingValue = associatedSetting.getValue();

				// Check matching between settings value and expression.
				return Pattern.matches(expression, settingValue);
			}
		}
		else
			return true;
	}
	
	/**
	 * Lower clone method for dependence cloning purpose.
	 * <p>IMPORTANT: if invoked directly, it may clone a dependence
	 * related to the same {@code AbstractXBeeComponent} object, but 
	 * not for a new one.</p>
	 * 
	 * @param element New dependence owner element.
	 * @param setting New dependence owner setting.
	 * 
	 * @see java.lang.Object#clone()
	 */
	public Object clone(AbstractXBeeComponent element, ComponentSetting setting) 
			throws CloneNotSupportedException{
		// A shallow copy; the new owners are set and the associations cleared, so the clone must
		// be associated again.
		Dependence cloned = (Dependence) super.clone();
		
		// Set new owner element.
		cloned.setOwnerElement(element);
		cloned.setOwnerSetting(setting);
		
		// Remove associated values.
		cloned.setAssociatedSetting(null);
		cloned.setAssociatedElement(null);
		
		return cloned;
	}
	
	/**
	 * Lower clone method for dependence cloning purpose.
	 * <p>IMPORTANT: if invoked directly, it may clone a dependence
	 * related to the same {@code AbstractXBeeComponent} object, but 
	 * not for a new one.</p>
	 * 
	 * @param element New dependence owner element.
	 * 
	 * @see java.lang.Object#clone()
	 */
	public Object clone(AbstractXBeeComponent element) 
			throws CloneNotSupportedException{
		// The owner setting and the associated element and setting are kept from the original,
		// unlike the two-argument clone.
		Dependence cloned = (Dependence) super.clone();
		
		// Set new owner element.
		cloned.setOwnerElement(element);
		
		return cloned;
	}
}
