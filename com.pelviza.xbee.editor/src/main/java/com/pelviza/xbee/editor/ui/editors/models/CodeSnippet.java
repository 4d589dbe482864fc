/*
 * Holds a code template tied to an owner element and, optionally, an owner setting, and builds
 * final code by filling %%XPIN%%, %%NAME%%, %%VALUE%% and the resource tags from those owners. It
 * also carries a setting value that can list several values, the pin IDs used for pin tags, a
 * callback flag, and a clone method that rebinds the owners.
 */
package com.pelviza.xbee.editor.ui.editors.models;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;

import java.util.ArrayList;

public class CodeSnippet implements Cloneable {

	ElementSetting ownerSetting;
	Element ownerElement;
	String code;
	String settingValue;
	String name;
	ArrayList<String> xPinList = new ArrayList<String>();
	boolean isCallback = false;

	public CodeSnippet(String code) {
		super();
		this.code = code;
	}

	public CodeSnippet(Element element, String code) {
		this.ownerElement = element;
		this.code = code;
	}

	public CodeSnippet(AbstractElement element, String code) {
		this.ownerElement = (Element)element;
		this.code = code;
	}

	public CodeSnippet(ElementSetting setting, String code) {
		this.ownerSetting = setting;
		this.ownerElement = (Element)setting.getElement();
		this.code = code;
	}

	public void setOwnerComponent(AbstractElement element) {
		this.ownerElement = (Element)element;
	}

	public Element getOwnerElement() {
		return ownerElement;
	}

	public void setOwnerSetting(ElementSetting setting) {
		this.ownerSetting = setting;
	}

	public ElementSetting getOwnerSetting() {
		return ownerSetting;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Each %%XPIN%% takes, in order, the selected pin of the pin config whose ID is next in
	 * xPinList; past the end the last ID is reused, so IDs [A, B] fill three tags with A's, B's
	 * and B's pin. With no matching config the previous tag's pin is repeated, or an empty string
	 * for the first. The list must be non-empty when the tag occurs.
	 */
	public String getFinalCode() {
		String finalCode = code;
		if (finalCode.contains("%%XPIN%%")) {
			int xPinIndex = 0, index = finalCode.indexOf("%%XPIN%%");
			String pin = "";
			while (index != -1) {
				if (xPinIndex > (xPinList.size()-1)) {
					xPinIndex = (xPinList.size()-1);
				}
				if (ownerElement.getPinConfigFromID(xPinList.get(xPinIndex)) != null) {
					pin = ownerElement.getPinConfigFromID(xPinList.get(xPinIndex)).getSelectedPin();
				}
				finalCode = finalCode.substring(0, index) + pin + finalCode.substring(index + "%%XPIN%%".length());
				index = finalCode.indexOf("%%XPIN%%");
				xPinIndex++;
			}
		}
		
		if (finalCode.contains("%%NAME%%")) {
			finalCode = finalCode.replace("%%NAME%%", ownerElement.getName());
		}
		
		// Without an owner setting, %%VALUE%% stays in the text.
		if (ownerSetting != null && finalCode.contains("%%VALUE%%")) {
			finalCode = finalCode.replace("%%VALUE%%", ownerSetting.getValue());
		}
		
		if (finalCode.contains("%%RESOURCE%%") || finalCode.contains("%%RESOURCE_LOWER%%") || finalCode.contains("%%RESOURCE_UPPER%%")) {
			finalCode = finalCode.replace("%%RESOURCE%%", ((Element)getOwnerElement()).getAssociatedResourceName());
			finalCode = finalCode.replace("%%RESOURCE_LOWER%%", ((Element)getOwnerElement()).getAssociatedResourceName().toLowerCase());
			finalCode = finalCode.replace("%%RESOURCE_UPPER%%", ((Element)getOwnerElement()).getAssociatedResourceName().toUpperCase());
		}
		
		return finalCode;
	}

	public void setSettingValue(String value) {
		this.settingValue = value;
	}

	public String getSettingValue() {
		return settingValue;
	}

	/**
	 * Splits settingValue on "@@" and trims each part, so "on @@ off" gives [on, off];
	 * settingValue must be set first.
	 */
	public ArrayList<String> getSettingValues() {
		ArrayList<String> possibleValues = new ArrayList<String>();
		String[] values = settingValue.split("@@");
		for (String value : values) {
			possibleValues.add(value.trim());
		}

		return possibleValues;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public void setIsCallback(boolean isCallback) {
		this.isCallback = isCallback;
	}

	public boolean isCallback() {
		return isCallback;
	}

	/**
	 * Object.clone shares the code and name strings, while the xPin list gets its own copy. The
	 * owner is rebound to the cloned setting and its element, or to the cloned element; any other
	 * argument keeps the original owners.
	 */
	public CodeSnippet cloneCodeSnippet(Object clonedElement) throws CloneNotSupportedException {
		CodeSnippet clonedCodeSnippet = (CodeSnippet)clone();

		ArrayList<String> xPins = getXPinList();
		ArrayList<String> clonedxPins = new ArrayList<String>();
		for (String pin : xPins) {
			clonedxPins.add(pin);
		}
		clonedCodeSnippet.setXPinList(clonedxPins);

		if (clonedElement instanceof ElementSetting) {
			clonedCodeSnippet.setOwnerSetting((ElementSetting)clonedElement);
			clonedCodeSnippet.setOwnerComponent(((ElementSetting)clonedElement).getElement());
		} else if (clonedElement instanceof AbstractElement) {
			clonedCodeSnippet.setOwnerComponent((AbstractElement)clonedElement);
		}

		return clonedCodeSnippet;
	}
}
