/*
 * Models a definition text built from a template and bound to an owner element and, optionally, an
 * owner setting. getFinalDefinition fills tags such as %%NAME%%, %%VALUE%% and %%XPIN%% from the
 * owners. It returns null when the owner setting is hidden, disabled or not at the wanted value.
 * Otherwise it may append an argument, padded by addArgument, taken from a map keyed by setting
 * value or from a single argument string. cloneDefine copies the collections and rebinds the
 * owners to a cloned element or setting.
 */
package com.pelviza.xbee.editor.ui.editors.models;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Define implements Cloneable {

	AbstractElementSetting ownerSetting;
	AbstractElement ownerComponent;
	/**
	 * Maps an owner setting value to the argument written for it; a matching entry takes
	 * precedence over argument.
	 */
	HashMap<String, String> parameters = new HashMap<String, String>();
	String definition;
	/**
	 * When set, the define is produced only while the owner setting holds exactly this value.
	 */
	String settingValue;
	String argument;
	ArrayList<String> xPinList = new ArrayList<String>();

	public Define(String definition) {
		super();
		this.definition = definition;
	}

	public Define(AbstractElement element, String definition) {
		this.ownerComponent = element;
		this.definition = definition;
	}

	public Define(AbstractElementSetting setting, String definition) {
		this.ownerSetting = setting;
		this.ownerComponent = setting.getElement();
		this.definition = definition;
	}

	public void setOwnerComponent(AbstractElement element) {
		this.ownerComponent = element;
	}

	public AbstractElement getOwnerComponent() {
		return ownerComponent;
	}

	public void setOwnerSetting(AbstractElementSetting setting) {
		this.ownerSetting = setting;
	}

	public AbstractElementSetting getOwnerSetting() {
		return ownerSetting;
	}

	public void addParameter(String name, String value) {
		if (parameters == null) 
			parameters = new HashMap<String, String>();
		
		parameters.put(name, value);
	}

	public void setParameters(HashMap<String, String> parameters) {
		this.parameters = parameters;
	}

	public HashMap<String, String> getParameters() {
		return parameters;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public String getDefinition() {
		return definition;
	}

	/**
	 * Tags are replaced before any check. With an owner setting, null is returned when that
	 * setting or any parent is disabled or hidden, or when settingValue differs from its value.
	 * The argument then comes from parameters keyed by the current value, else from argument.
	 * Example: parameters {1=0x01} and value 1 give the definition padded to 40 characters
	 * followed by 0x01.
	 */
	public String getFinalDefinition() {
		String finalDefinition = definition;
		finalDefinition = replaceTags(finalDefinition);
		if (ownerSetting != null) {
			if (!isSettingEnabled(ownerSetting) || !isSettingVisible(ownerSetting))
				return null;
			
			if (settingValue != null) {
				if (!settingValue.equals(ownerSetting.getValue())) {
					// No definition should be implemented because it doesn't match the owner setting value.
					return null;
				}
			}
			
			if (parameters.size() > 0 && parameters.containsKey(ownerSetting.getValue())) {
				finalDefinition = replaceTags(addArgument(finalDefinition, parameters.get(ownerSetting.getValue())));
			} else if (argument != null) {
				// A blank setting value drops the define when the argument uses %%VALUE%%.
				if (argument.contains("%%VALUE%%")) {
					if (ownerSetting.getValue().trim().length() == 0)
						return null;
				}
				finalDefinition = replaceTags((addArgument(finalDefinition, argument)));
			}
		} else if (argument != null) {
			finalDefinition = replaceTags(addArgument(finalDefinition, argument));
		}

		return finalDefinition;
	}

	public void setSettingValue(String value) {
		this.settingValue = value;
	}

	public String getSettingValue() {
		return settingValue;
	}

	public void setXPinList(ArrayList<String> pinList) {
		xPinList = pinList;
	}
	
	public void addXPin(String pinID) {
		xPinList.add(pinID);
	}

	public ArrayList<String> getXPinList() {
		return xPinList;
	}

	public void setArgument(String argument) {
		this.argument = argument;
	}

	public String getArgument() {
		return argument;
	}
	
	/**
	 * Pin tags take pins from xPinList in order, reusing the last ID past its end and the previous
	 * pin when no config matches. Pin and resource tags cast the owner to Element, and %%INDEX%%
	 * uses the owner's element index.
	 */
	private String replaceTags(String text) {
		String finalText = text;
		
		if (finalText.contains("%%XPIN%%")) {
			int xPinIndex = 0, index = finalText.indexOf("%%XPIN%%");
			String pin = "";
			while (index != -1) {
				if (xPinIndex > (xPinList.size()-1)) {
					xPinIndex = (xPinList.size()-1);
				}
				
				if (((Element)ownerComponent).getPinConfigFromID(xPinList.get(xPinIndex)) != null) {
					pin = ((Element)ownerComponent).getPinConfigFromID(xPinList.get(xPinIndex)).getSelectedPin();
				}
				finalText = finalText.substring(0, index) + pin + finalText.substring(index + "%%XPIN%%".length());
				index = finalText.indexOf("%%XPIN%%");
				xPinIndex++;
			}
		}
		
		if (finalText.contains("%%NAME%%")) {
			finalText = finalText.replace("%%NAME%%", ownerComponent.getName());
		}
		
		if (finalText.contains("%%INDEX%%")) {
			finalText = finalText.replace("%%INDEX%%", String.valueOf(ownerComponent.getElementIndex()));
		}
		
		if (ownerSetting != null && finalText.contains("%%VALUE%%")) {
			finalText = finalText.replace("%%VALUE%%", ownerSetting.getValue());
		}
		
		if (finalText.contains("%%RESOURCE%%") || finalText.contains("%%RESOURCE_LOWER%%") || finalText.contains("%%RESOURCE_UPPER%%")) {
			finalText = finalText.replace("%%RESOURCE%%", ((Element)getOwnerComponent()).getAssociatedResourceName());
			finalText = finalText.replace("%%RESOURCE_LOWER%%", ((Element)getOwnerComponent()).getAssociatedResourceName().toLowerCase());
			finalText = finalText.replace("%%RESOURCE_UPPER%%", ((Element)getOwnerComponent()).getAssociatedResourceName().toUpperCase());
		}
		
		return finalText;
	}

	/**
	 * Pads the definition with spaces to 40 characters, then appends the parameter: "#define FOO"
	 * (11 characters) gets 29 spaces. A definition of 40 characters or more gets no space, so the
	 * parameter is joined directly.
	 */
	public static String addArgument(String definition, String parameter) {
		String definitionString = definition;
		int spacesToWrite = 40 - definition.length();
		for (int x = 0; x < spacesToWrite; x++) {
			definitionString += " ";
		}
		definitionString += parameter;
		return definitionString;
	}

	/**
	 * The parameters map and xPin list are copied so edits to the clone leave the original alone.
	 * A cloned setting becomes the owner setting and its element the owner; a cloned element
	 * becomes the owner only.
	 */
	public Define cloneDefine(Object clonedElement) throws CloneNotSupportedException {
		Define clonedDefine = (Define)clone();

		HashMap<String, String> parameters = getParameters();
		HashMap<String, String> clonedParameters = new HashMap<String, String>();
		Iterator<String> it = parameters.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			clonedParameters.put(key, parameters.get(key));
		}
		clonedDefine.setParameters(clonedParameters);

		ArrayList<String> xPins = getXPinList();
		ArrayList<String> clonedxPins = new ArrayList<String>();
		for (String pin : xPins) {
			clonedxPins.add(pin);
		}
		clonedDefine.setXPinList(clonedxPins);

		if (clonedElement instanceof AbstractElementSetting) {
			clonedDefine.setOwnerSetting((AbstractElementSetting)clonedElement);
			clonedDefine.setOwnerComponent(((AbstractElementSetting)clonedElement).getElement());
		} else if (clonedElement instanceof AbstractElement) {
			clonedDefine.setOwnerComponent((AbstractElement)clonedElement);
		}

		return clonedDefine;
	}
	
	/**
	 * Walks the setting and its parent chain; true only when none is hidden, and true for a null
	 * setting.
	 */
	public boolean isSettingVisible(AbstractElementSetting setting) {
		AbstractElementSetting currSetting = setting;
		while(currSetting != null) {
			if (currSetting.isVisible())
				currSetting = currSetting.getParent();
			else 
				return false;
		}
		
		return true;
	}
	
	/**
	 * Same parent walk as isSettingVisible, checking isEnabled.
	 */
	public boolean isSettingEnabled(AbstractElementSetting setting) {
		AbstractElementSetting currSetting = setting;
		while(currSetting != null) {
			if (currSetting.isEnabled())
				currSetting = currSetting.getParent();
			else 
				return false;
		}
		
		return true;
	}
}
