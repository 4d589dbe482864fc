package com.pelviza.xbee.ui.editors.models;

import java.util.ArrayList;

/**
 * This class represents CodeSnippets used by sample elements in the sample configurator. 
 * They represent a snippet of code (like init or callback) with pin, name and value placeholders to be substituted.
 *
 */
public class CodeSnippet implements Cloneable{

	ComponentSetting ownerSetting;
	AbstractXBeeComponent ownerComponent;
	
	String code;
	String settingValue;
	String name;
	ArrayList<String> xPinList = new ArrayList<String>();
	boolean isCallback = false;
	
	/**
	 * Instantiates a new CodeSnippets with the code.
	 * @param code: The actual Code snippet
	 */
	public CodeSnippet(String code) {
		this.code = code;
	}
	
	/**
	 * Instantiates a new CodeSnippets with the code.
	 * @param ownerComponent : The component which defines this codesnippet.
	 * @param code: The actual Code snippet
	 */
	public CodeSnippet(AbstractXBeeComponent ownerComponent, String code) {
		this.ownerComponent = ownerComponent;
		this.code = code;
	}
	
	/**
	 * Instantiates a new CodeSnippets with the code.
	 * @param ownerSetting : The component setting which defines this codesnippet.
	 * @param code: The actual Code snippet
	 */
	public CodeSnippet(ComponentSetting ownerSetting, String code) {
		this.ownerSetting = ownerSetting;
		// Owner component is taken from the setting so that name and pin substitution work without
		// setting it separately.
		this.ownerComponent = ownerSetting.getComponent();
		this.code = code;
	}
	
	/**
	 * Set the owner component of the Code Snippet
	 * @param ownerComponent: the containig AC component
	 */
	public void setOwnerComponent(AbstractXBeeComponent ownerComponent) {
		this.ownerComponent = ownerComponent;
	}
	
	/**
	 * Return the owner component
	 * @return the containing AC component
	 */
	public AbstractXBeeComponent getOwnerComponent() {
		return this.ownerComponent;
	}
	
	/**
	 * Set the owner setting of the Code Snippet
	 * @param ownerSetting: the containig AC setting
	 */
	public void setOwnerSetting(ComponentSetting ownerSetting) {
		this.ownerSetting = ownerSetting;
	}
	
	/**
	 * Return the owner setting
	 * @return the containing AC setting
	 */
	public ComponentSetting getOwnerSetting() {
		return this.ownerSetting;
	}
	
	/**
	 * Set the actual  the code snippet.
	 * @param code: the Code snippet
	 */
	public void setCode(String code) {
		this.code = code;
	}
	
	/**
	 * Return the code snippet code.
	 * @return the Code snippet code
	 */
	public String getCode() {
		return code;
	}
	
	/**
	 * Return the code snippet code with the correct pins and names substitutions.
	 * @return the Code snippet final code
	 */
	public String getFinalCode() {
		String finalCode = code;
		// Substitute pins if applies
		if(finalCode.contains("%%XPIN%%")) {
			int xPinIndex = 0;
			int index = finalCode.indexOf("%%XPIN%%");
			String pin = "";
			while (index != -1) {
				// When there are more placeholders than xPins, the last xPin is reused for the
				// rest; an empty list makes get(-1) throw.
				if (xPinIndex > xPinList.size()-1) {
					xPinIndex = xPinList.size()-1;
				}
				// When no pin config matches, the pin replaced just before is used again, or an
				// empty string if none has been replaced yet.
				if(ownerComponent.getPinConfigFromID(xPinList.get(xPinIndex)) != null) {
					pin = ownerComponent.getPinConfigFromID(xPinList.get(xPinIndex)).getSelectedPin();
				}
				// Replaces only the first occurrence each time, so each placeholder gets the next
				// xPin in order.
				finalCode = finalCode.substring(0, index) + pin + finalCode.substring(index + "%%XPIN%%".length());
				xPinIndex++;
				index = finalCode.indexOf("%%XPIN%%");
			}
		}
		
		// Substitute label
		if(finalCode.contains("%%NAME%%")) {
			finalCode = finalCode.replace("%%NAME%%", ownerComponent.getName());
		}
		
		// Substitute value
		if(ownerSetting != null) {
			if(finalCode.contains("%%VALUE%%")) {
				finalCode = finalCode.replace("%%VALUE%%", ownerSetting.getValue());
			}
		}
		return finalCode;
	}
	
	/**
	 * Sets the value that the setting needs to have in order to apply this code snippet.
	 * @param settingValue: the value for the Code snippet to be applied to
	 */
	public void setSettingValue(String settingValue) {
		this.settingValue = settingValue;
	}
	
	/**
	 * Returns the settings value that this code snippet is applied to
	 * @return the value to be applied to this code snippet
	 */
	public String getSettingValue() {
		return this.settingValue;
	}
	
	/**
	 * Returns the list of settings value that this code snippet is applied to
	 * @return the list of values to be applied to this code snippet
	 */
	public ArrayList<String> getSettingValues() {
		String[] values;
		ArrayList<String> possibleValues = new ArrayList<String>();
		// Needs settingValue to be non-null; callers check getSettingValue first. Example: "a @@
		// b" gives ["a", "b"].
		values = settingValue.split("@@");
		for(String value : values) {
			possibleValues.add(value.trim());
		}
		return possibleValues;
	}
	
	/**
	 * Sets the name of the Code Snippet
	 * @param name: The code snippet name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the name of the Code Snippet
	 * @return The code snippet name
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Set the list of XPins that the code snippet needs in order to create 
	 * @param xPinList
	 */
	public void setXPinList(ArrayList<String> xPinList) {
		this.xPinList = xPinList;
	}
	
	/**
	 * Add a XPin to the list of XPins needed by this code snippet.
	 * @param xPin
	 */
	public void addXPin(String xPin) {
		xPinList.add(xPin);
	}
	
	/**
	 * returns the list of XPins needed by this code snippet.
	 * @return the list of XPins
	 */
	public ArrayList<String> getXPinList() {
		return xPinList;
	}
	
	/**
	 * Sets whether the current code snippet is a callback or not.
	 * @param isCallback: boolean indicating whether it is a callback
	 */
	public void setIsCallback(boolean isCallback) {
		this.isCallback = isCallback;
	}
	
	/**
	 * Returns if the current code snippet is a callback
	 * @return true if it is a callback, false otherwise
	 */
	public boolean isCallback() {
		return this.isCallback;
	}
	
	/**
	 * Makes a copy of the current code snippet and its XPin list, 
	 * assigning the cloned setting or component as owner.
	 * @return The cloned element
	 * @throws CloneNotSupportedException exception if cloned not supported
	 */
	public CodeSnippet cloneCodeSnippet(Object clonedElement) throws CloneNotSupportedException {
		// clone is shallow, so the xPin list is copied next to keep the two snippets from sharing
		// it. The owner references still point to the originals until they are replaced below.
		CodeSnippet clonedCodeSnippet = (CodeSnippet) this.clone();
		
		ArrayList<String> xPins = getXPinList();
		ArrayList<String> clonedxPins = new ArrayList<String>();
		for(String pin : xPins) {
			clonedxPins.add(pin);
		}
		clonedCodeSnippet.setXPinList(clonedxPins);
		if (clonedElement instanceof ComponentSetting) {
			clonedCodeSnippet.setOwnerSetting((ComponentSetting) clonedElement);
			clonedCodeSnippet.setOwnerComponent(((ComponentSetting) clonedElement).getComponent());
		} else if (clonedElement instanceof AbstractXBeeComponent) {
			clonedCodeSnippet.setOwnerComponent((AbstractXBeeComponent) clonedElement);
		}
		return clonedCodeSnippet;
	}
	
}
