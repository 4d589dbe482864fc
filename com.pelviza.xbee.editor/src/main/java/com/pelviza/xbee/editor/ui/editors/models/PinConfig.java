/*
 * Holds one pin assignment of an element: its candidate pins, the chosen and preferred pin, a
 * setting value, the owning template name, and the dynamic and editable flags. The context menu
 * reads the flags to offer lock, unlock and change-to-pin, and writes selectedPin and dynamic.
 */
package com.pelviza.xbee.editor.ui.editors.models;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;

import java.util.ArrayList;

public class PinConfig implements Cloneable{
	/**
	 * Stored by reference from the constructor or setPins, so addPin also changes the caller's
	 * list.
	 */
	private ArrayList<String> pins;
	private String name;
	private String settingValue;
	private String selectedPin;
	private String preferredPin;
	private String ownerTemplate;
	
	/**
	 * Both start false; a non-dynamic pin counts as locked, and only editable pins can be locked,
	 * unlocked or changed.
	 */
	private boolean dynamic = false;
	private boolean editable = false;
	private AbstractElement element;
	
	/**
	 * selectedPin and preferredPin start null until a setter assigns them.
	 */
	public PinConfig(AbstractElement component, String name, ArrayList<String> pins, String settingValue, String ownerTemplate){
		this.element = component;
		this.name = name;
		this.pins = pins;
		this.settingValue = settingValue;
		this.preferredPin = null;
		this.ownerTemplate = ownerTemplate;
	}
	
	/**
	 * Starts with an empty mutable pin list, a null setting value and the owner "Default
	 * template".
	 */
	public PinConfig(AbstractElement component, String name){
		this(component, name, new ArrayList<String>(), null, "Default template");
	}
	
	public void setName(String name){this.name = name;}
	public void setPins(ArrayList<String> pins){this.pins = pins;}
	public String getName(){return this.name;}
	public ArrayList<String> getPins(){return this.pins;}
	public void addPin(String pin){this.pins.add(pin);}
	public void setSettinValue(String settingValue){this.settingValue = settingValue;}
	public String getSettinValue(){return this.settingValue;}
	
	public void setDynamic(boolean dynamic){this.dynamic = dynamic;}
	public boolean isDynamic(){return this.dynamic;}
	
	public void setEditable(boolean editable){this.editable = editable;}
	public boolean isEditable(){return this.editable;}
	
	public void setSelectedPin(String pin){this.selectedPin = pin;}
	public String getSelectedPin(){return this.selectedPin;}
	
	public void setPreferredPin(String preferredPin){this.preferredPin = preferredPin;}
	public String getPreferredPin(){return this.preferredPin;}
	
	public void setElement(AbstractElement element){this.element = element;}
	public AbstractElement getElement(){return this.element;}
	
	public void setOwnerTemplate(String templateName){this.ownerTemplate = templateName;}
	public String getOwnerTemplate(){return this.ownerTemplate;}
	
	/**
	 * Clones the current object.
	 * 
	 * @param element the reference to the element to be set to the new clone.
	 * 
	 * @return the new clone.
	 * 
	 * @throws CloneNotSupportedException
	 */
	public PinConfig clone(AbstractElement element) throws CloneNotSupportedException{
		// Object.clone is shallow, so the copy shares the pins list with the original, and only
		// the element reference is replaced.
		PinConfig clonedPinConfig = (PinConfig)super.clone();
		clonedPinConfig.setElement(element);
		return clonedPinConfig;
	}
}
