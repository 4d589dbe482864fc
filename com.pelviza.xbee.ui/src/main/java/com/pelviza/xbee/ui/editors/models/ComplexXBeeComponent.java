/*
 * Models a component that holds child components in a list, and points each attached child's
 * parent reference back at the holder while marking the holder as complex. cloneComponent makes an
 * independent copy. It starts from clone(), rebuilds the child list by cloning each child
 * recursively, then replaces settings, includes, pin configs, dependences, defines and code
 * snippets with fresh lists whose entries are re-owned by the copy. Settings are cloned before
 * dependences because each cloned dependence finds its owner setting by label among the copy's
 * settings.
 */
package com.pelviza.xbee.ui.editors.models;

import java.util.ArrayList;
import java.util.Iterator;

public class ComplexXBeeComponent extends AbstractXBeeComponent {
	
	public static final String UNKNOWN_DEVICE_TEXT = "This component was not found in the components template database and has been marked as an unknown device.";
	
	/**
	 * Starts as an empty list so addComponent works before setComponents is ever called.
	 */
	private ArrayList<AbstractXBeeComponent> componentsList = new ArrayList<AbstractXBeeComponent>();
	
	public ComplexXBeeComponent(String driver, String label, String name,
			String description, String icon, boolean useInMenu, boolean isNew) {
		super(1, driver, label, name, 
				description, icon, useInMenu, isNew);		
	}
	
	public ComplexXBeeComponent(String driver, String label, String name) {
		super(1, driver, label, name);		
	}
	
	public ComplexXBeeComponent(String label) {
		super(1, "", label, "");	
	}
	
	/**
	 * A null argument is ignored and the current list kept. Otherwise the caller's list object
	 * itself is stored, not copied, so later changes the caller makes to it show up here. The
	 * complex flag is set even when the list is empty.
	 */
	public void setComponents(ArrayList<AbstractXBeeComponent> componentsList) {	
		if (componentsList != null) {
			this.componentsList = componentsList;			
			for (AbstractXBeeComponent component : this.componentsList)
				component.setParent(this);
			setComplex(true);
		}
	}
	
	public ArrayList<AbstractXBeeComponent> getComponents() {		
		return this.componentsList;
	}
	
	/**
	 * Null components and components already present (by equals) are skipped, so a child is never
	 * listed twice or re-parented by a repeat add.
	 */
	public void addComponent(AbstractXBeeComponent component) {		
		if (componentsList != null && component != null) {
			if (!componentsList.contains(component)) {
				componentsList.add(component);
				component.setParent(this);
				setComplex(true);
			}
		}
	}
	
	/**
	 * Only drops the child from the list; the child's parent reference and this component's
	 * complex flag stay as they were.
	 */
	public void removeComponent(AbstractXBeeComponent component) {		
		if (componentsList != null && componentsList.contains(component))
			componentsList.remove(component);
	}
	
	public void clearComponents() {
		if (componentsList != null)
			this.componentsList.clear();
	}
	
	public boolean hasComponents() {
		if (componentsList != null && componentsList.size() > 0)
			return true;
		return false;
	}
	
	/**
	 * The result shares no list with this component. Every child, setting, pin config, dependence,
	 * define and snippet in it is a clone tied to the copy, and includes are copied string by
	 * string.
	 */
	public ComplexXBeeComponent cloneComponent() 
			throws CloneNotSupportedException {
		
		ComplexXBeeComponent clonedComponent = (ComplexXBeeComponent)this.clone(); 
		
		/*
		 * FIRST: clone components
		 */
		ArrayList<AbstractXBeeComponent> originalComponents = this.getComponents();
		ArrayList<AbstractXBeeComponent> clonedComponents = new ArrayList<AbstractXBeeComponent>();
		// A child that is neither a SimpleXBeeComponent nor a ComplexXBeeComponent is not copied.
		// Nested complex children recurse, so a whole subtree is duplicated.
		for (AbstractXBeeComponent component: originalComponents) {
			if (component instanceof SimpleXBeeComponent)
				clonedComponents.add(((SimpleXBeeComponent)component).cloneComponent());
			else if (component instanceof ComplexXBeeComponent)
				clonedComponents.add(((ComplexXBeeComponent)component).cloneComponent());
		}
		// Going through setComponents points each cloned child's parent at the copy and sets the
		// copy's complex flag.
		clonedComponent.setComponents(clonedComponents);
		
		/*
		 * SECOND: clone settings
		 */
		ArrayList<ComponentSetting> settings = this.getSettings();
		ArrayList<ComponentSetting> clonedSettings = new ArrayList<ComponentSetting>();
		for (ComponentSetting setting: settings)
			clonedSettings.add((ComponentSetting)setting.clone(clonedComponent));
		clonedComponent.setSettings(clonedSettings);
		
		/*
		 * THIRD: clone include list
		 */
		ArrayList<String> includes = this.getIncludeList();
		ArrayList<String> clonedIncludes = new ArrayList<String>();
		for (String str: includes)
			clonedIncludes.add(str);
		clonedComponent.setIncludeList(clonedIncludes);
		
		/*
		 * FOURTH: clone pin distribution
		 */
		ArrayList<XBeePinConfig> pinConfigs = this.getPinDistribution();
		ArrayList<XBeePinConfig> clonedPinConfig = new ArrayList<XBeePinConfig>();
		for (XBeePinConfig config: pinConfigs)
			clonedPinConfig.add(config.clone(clonedComponent));
		clonedComponent.setPinDistribution(clonedPinConfig);
		
		/*
		 * FIFTH: clone dependences
		 */
		ArrayList<Dependence> dependences = this.getDependences();
		ArrayList<Dependence> clonedDependences = new ArrayList<Dependence>();
		// When the original has no dependence list, setDependences is skipped and the copy keeps
		// whatever clone() gave it.
		if (dependences != null) {
			for (Dependence dependence: dependences) {		
				if (dependence.getOwnerSetting() != null) {
					// This lookup depends on the settings cloned in the second step already being
					// on the copy. A setting labelled "Rate" on the original resolves to the
					// cloned "Rate" setting, so the dependence never points back into the
					// original.
					ComponentSetting clonedOwnerSetting = clonedComponent.getSettingFromLabel(dependence.getOwnerSetting().getLabel());
					clonedDependences.add((Dependence)dependence.clone(clonedComponent, clonedOwnerSetting));
				} else 
					clonedDependences.add((Dependence)dependence.clone(clonedComponent));
			}
			clonedComponent.setDependences(clonedDependences);
		}
		
		/*
		 * SIXTH: clone defines
		 */
		ArrayList<Define> defines = this.getDefines();
		ArrayList<Define> clonedDefines = new ArrayList<Define>();
		for (Define define: defines) {
			clonedDefines.add(define.cloneDefine(clonedComponent));
		}
		clonedComponent.setDefines(clonedDefines);
		
		/*
		 * SEVENTH: clone code snippets
		 */
		ArrayList<CodeSnippet> snippets = this.getCodeSnippets();
		ArrayList<CodeSnippet> clonedCodes = new ArrayList<CodeSnippet>();
		for (CodeSnippet codeSnippet: snippets) {
			clonedCodes.add(codeSnippet.cloneCodeSnippet(clonedComponent));
		}
		clonedComponent.setCodeSnippets(clonedCodes);
		
		return clonedComponent;
	}
}
