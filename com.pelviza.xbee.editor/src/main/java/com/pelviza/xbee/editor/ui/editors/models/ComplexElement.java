/*
 * Models an element made of child elements, with its own code snippets and a list of optional
 * resource names. Children added through setComponents or addElement get this element as parent
 * and mark it complex. cloneElement builds a deep copy: it copies children, settings, optional
 * resources, the include list, dependences and snippets, and binds each copy to the clone.
 * Settings are copied before the dependences that look them up. Several overrides do nothing or
 * return false.
 */
package com.pelviza.xbee.editor.ui.editors.models;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;
import com.pelviza.workbench.graphiceditor.ui.editors.models.Dependence;

import java.util.ArrayList;
import java.util.Iterator;

public class ComplexElement extends AbstractElement {

	public static final String UNKNOWN_DEVICE_TEXT = "This component was not found in the components template database and has been marked as an unknown device.";

	/**
	 * Children of this element; each added through setComponents or addElement points back here as
	 * parent.
	 */
	private ArrayList<AbstractElement> elementsList = new ArrayList<AbstractElement>();
	
	private ArrayList<CodeSnippet> codeSnippets = new ArrayList<CodeSnippet>();
	
	private ArrayList<String> optionalResources = new ArrayList<String>();
	
	@Override
	public void computeSettings() {}

	public ComplexElement(String ownerDevice, String label, String id, String description, String picture, boolean isDeviceComponent, boolean isUnknownElement) {
		super(1, ownerDevice, label, id, description, picture, isDeviceComponent, isUnknownElement);
	}

	public ComplexElement(String ownerDevice, String label, String id) {
		super(1, ownerDevice, label, id);
	}
	
	public ComplexElement(String label) {
		super(1, "", label, "");
	}

	/**
	 * A null list is ignored; otherwise the list itself is adopted rather than copied, and each
	 * child is reparented.
	 */
	public void setComponents(ArrayList<AbstractElement> elementsList) {
		if (elementsList != null) {
			this.elementsList = elementsList;
			for (AbstractElement ele : this.elementsList) {
				ele.setParent(this);
			}
			setComplex(true);
		}
	}

	public ArrayList<AbstractElement> getElements() {
		return elementsList;
	}

	/**
	 * Null and elements already present (by equals) are ignored.
	 */
	public void addElement(AbstractElement element) {
		if (elementsList != null && element != null) {
			if (!elementsList.contains(element)) {
				elementsList.add(element);
				element.setParent(this);
				setComplex(true);
			}
		}
	}
	
	/**
	 * Only drops the element from the list; its parent and the complex flag stay as they were.
	 */
	public void removeElement(AbstractElement element) {
		if (elementsList != null && elementsList.contains(element)) {
			elementsList.remove(element);
		}
	}
	
	public void clearElements() {
		if (elementsList != null) {
			elementsList.clear();
		}
	}
	
	public boolean hasElements() {
		if (elementsList != null && elementsList.size() > 0)
			return true;
		
		return false;
	}

	/**
	 * Object.clone copies field references only, so each list below is rebuilt and bound to the
	 * clone.
	 */
	public ComplexElement cloneElement() throws CloneNotSupportedException {
		ComplexElement cloned = (ComplexElement)this.clone();

		// Don't forget to clone elements!
		ArrayList<AbstractElement> originalElements = getElements();
		ArrayList<AbstractElement> clonedElements = new ArrayList<AbstractElement>();
		Iterator<AbstractElement> it1 = originalElements.iterator();
		while (it1.hasNext()) {
			AbstractElement element = it1.next();
			// Plain elements and complex elements are each cloned with their own method.
			if (element instanceof Element) {
				clonedElements.add(((Element)element).cloneElement());
			} else if (element instanceof ComplexElement) {
				clonedElements.add(((ComplexElement)element).cloneElement());
			}
		}
		// Children that are neither Element nor ComplexElement have no clone and are left out;
		// setComponents makes the clone their parent.
		cloned.setComponents(clonedElements);

		ArrayList<AbstractElementSetting> settings = getSettings();
		ArrayList<AbstractElementSetting> clonedSettings = new ArrayList<AbstractElementSetting>();
		Iterator<AbstractElementSetting> it2 = settings.iterator();
		while (it2.hasNext()) {
			// Settings must be cloned before dependences, which look up their owner setting on the
			// clone.
			clonedSettings.add((AbstractElementSetting) it2.next().clone(cloned));
		}
		cloned.setSettings(clonedSettings);

		ArrayList<String> oResources = getOptionalResources();
		ArrayList<String> clonedOResources = new ArrayList<String>();
		Iterator<String> it3 = oResources.iterator();
		while (it3.hasNext()) {
			clonedOResources.add(it3.next());
		}
		cloned.setOptionalResources(clonedOResources);
		
		// Copy headers to use.
		ArrayList<String> includes = getIncludeList();
		ArrayList<String> clonedIncludes = new ArrayList<String>();
		Iterator<String> it5 = includes.iterator();
		while (it5.hasNext()) {
			clonedIncludes.add(it5.next());
		}
		cloned.setIncludeList(clonedIncludes);

		// Clone dependences, binding owner settings to the cloned settings.
		ArrayList<Dependence> dependences = getDependences();
		ArrayList<Dependence> clonedDependences = new ArrayList<Dependence>();
		if (dependences != null) {
			Iterator<Dependence> it6 = dependences.iterator();
			while (it6.hasNext()) {
				Dependence dependenceToClone = (Dependence) it6.next();
				if (dependenceToClone.getOwnerSetting() != null) {
					// Looking up by label binds the dependence to the clone's own setting rather
					// than the original's.
					AbstractElementSetting clonedOwnerSetting = cloned.getSettingFromLabel(dependenceToClone.getOwnerSetting().getLabel());
					clonedDependences.add((Dependence)dependenceToClone.clone(cloned, clonedOwnerSetting));
				} else {
					clonedDependences.add((Dependence)dependenceToClone.clone(cloned));
				}
			}
			// When the original has no dependence list, the clone keeps the null that Object.clone
			// copied.
			cloned.setDependences(clonedDependences);
		}
		
		// Set the code snippets.
		ArrayList<CodeSnippet> codes = getCodeSnippets();
		ArrayList<CodeSnippet> clonedCodes = new ArrayList<CodeSnippet>();
		Iterator<CodeSnippet> it7 = codes.iterator();
		while (it7.hasNext()) {
			CodeSnippet snippetToClone= (CodeSnippet) it7.next();
			// Each snippet is rebound with the clone as its owner.
			clonedCodes.add(snippetToClone.cloneCodeSnippet(cloned));
		}
		cloned.setCodeSnippets(clonedCodes);

		return cloned;
	}

	@Override
	public void applyElementDependences() {}

	/**
	 * Always reports the element as not valid.
	 */
	public boolean validateElement() {
		return false;
	}

	@Override
	public boolean resetToDefaults(int resolution) {
		return false;
	}

	@Override
	public void associateElementDependencies(boolean showDependencyConfigurationDialog) {}
	
	public ArrayList<CodeSnippet> getCodeSnippets() {
		return codeSnippets;
	}

	public void setCodeSnippets(ArrayList<CodeSnippet> codeSnippets) {
		this.codeSnippets = codeSnippets;
	}
	
	public void setOptionalResources(ArrayList<String> oResources) {
		this.optionalResources = oResources;
	}
	
	public ArrayList<String> getOptionalResources() {
		return optionalResources;
	}
}
