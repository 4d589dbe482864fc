package com.pelviza.xbee.ui.editors.models;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This is a basic XBee component, subclass of the AbstractXBeeComponent.
 */
public class SimpleXBeeComponent extends AbstractXBeeComponent {

	/**
	 * Constant. Message for a component that wasn't found in the
	 * components template database and is marked as unknown.
	 */
	public static final String UNKNOWN_DEVICE_TEXT = "This component was not found in the components template database and has been marked as an unknown device.";
	
	/**
	 * Simple XBee component constructor.
	 * 
	 * @param driver Associated class (driver).
	 * @param label Label.
	 * @param name XBee component name.
	 * @param description XBee component description.
	 * @param icon XBee component icon path.
	 * @param enabled Indicates whether the component settings 
	 * can be edited or not. Normally true.
	 * @param isUnknown Boolean that indicates if the component is unknown.
	 */
	public SimpleXBeeComponent(String driver, String label, String name, String description,
							String icon, boolean enabled, boolean isUnknown) {
		// Type code 0 is passed to the base class for this component kind.
		super(0, driver, label, name, description,
				icon, enabled, isUnknown);
	}

	/**
	 * Simple XBee component constructor.
	 * @param driver Associated class (driver).
	 * @param label Label.
	 * @param name XBee component name.
	 */
	public SimpleXBeeComponent(String driver, String label, String name) {
		super(0, driver, label, name);
	}

	/**
	 * Simple XBee component constructor.
	 * @param label Label.
	 */
	public SimpleXBeeComponent(String label) {
		// Driver and name are empty strings, not null.
		super(0, "", label, "");
	}

	/**
	 * Deep copy: every setting, pin config, dependence, define and snippet is re-created and owned
	 * by the copy, so edits to either copy stay separate. The include list gets a new list holding
	 * the same String objects.
	 */
	public SimpleXBeeComponent cloneComponent() throws CloneNotSupportedException {
		// First do the clone of the primitives
		SimpleXBeeComponent item = (SimpleXBeeComponent) this.clone();
		
		// Now clone all the objects
		ArrayList<ComponentSetting> settings = this.getSettings();
		ArrayList<ComponentSetting> mySettings = new ArrayList<ComponentSetting>();
		for(ComponentSetting mySetting : settings)
			mySettings.add((ComponentSetting)mySetting.clone(item));
		item.setSettings(mySettings);
		
		// Clone all the object includes
		ArrayList<String> includeList = this.getIncludeList();
		ArrayList<String> myIncludeList = new ArrayList<String>();
		for(String myInclude : includeList)
			myIncludeList.add(myInclude);
		item.setIncludeList(myIncludeList);
		
		// Clone all the objects within the pin distribution
		ArrayList<XBeePinConfig> pinDistribution = this.getPinDistribution();
		ArrayList<XBeePinConfig> myPinDistribution = new ArrayList<XBeePinConfig>();
		for(XBeePinConfig pinConfig : pinDistribution)
			myPinDistribution.add(pinConfig.clone(item));
		item.setPinDistribution(myPinDistribution);
		
		// Clone all the objects within the dependences description
		ArrayList<Dependence> dependences = this.getDependences();
		ArrayList<Dependence> myDependences = new ArrayList<Dependence>();
		// Only the dependences can be null here. If they are, the copy keeps whatever clone()
		// shallow-copied from the original.
		if (dependences != null) {
			for(Dependence dependence : dependences) {
				// Try to get the associated setting
				if (dependence.getOwnerSetting() != null) {
					// Settings are cloned first, so the dependence can be re-pointed at the copy's
					// setting with the same label. That lookup can give null if labels are not
					// unique or not found.
					ComponentSetting ownerSetting = item.getSettingFromLabel(dependence.getOwnerSetting().getLabel());
					myDependences.add((Dependence) dependence.clone(item, ownerSetting));
				} else
					myDependences.add((Dependence) dependence.clone(item));
			}
			item.setDependences(myDependences);
		}
		
		// Clone all the defines (macros)
		ArrayList<Define> defines = this.getDefines();
		ArrayList<Define> myDefines = new ArrayList<Define>();
		for(Define define : defines)
			myDefines.add(define.cloneDefine(item));
		item.setDefines(myDefines);
		
		// Clone all the code snippets
		ArrayList<CodeSnippet> codeSnippets = this.getCodeSnippets();
		ArrayList<CodeSnippet> myCodeSnippets = new ArrayList<CodeSnippet>();
		for(CodeSnippet codeSnippet : codeSnippets)
			myCodeSnippets.add(codeSnippet.cloneCodeSnippet(item));
		item.setCodeSnippets(myCodeSnippets);
	
		return item;
	}
}
