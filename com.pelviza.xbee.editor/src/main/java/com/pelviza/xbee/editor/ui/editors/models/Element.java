package com.pelviza.xbee.editor.ui.editors.models;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;
import com.pelviza.workbench.graphiceditor.ui.editors.models.Dependence;
import com.pelviza.xbee.editor.ui.editors.util.XMLElementsParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;

/**
 * This class represents an element into the main component tree in the Component
 * Editor. The element can contain settings, templates, defines and code snippets.
 * 
 */
public class Element extends AbstractElement { 
	
	/*
	 * list of templates of the element. Each template has an "active" flag; the
	 * active one is returned by getActiveTemplate().
	 */
	protected ArrayList<Template> templates = new ArrayList<Template>();
	protected ArrayList<Define> defines = new ArrayList<Define>();
	
	private ArrayList<CodeSnippet> codeSnippets = new ArrayList<CodeSnippet>();
	
	/**
	 * List of associated resources that are optional to use.
	 */
	private ArrayList<String> optionalResources = new ArrayList<String>();
	
	/**
	 * Name of the resource that is associated with this component.
	 */
	private String associatedResourceName = "";

	/**
	 * Creates a new element from the given parameters.
	 *
	 */
	public Element(int type, String id, String label, String name) {
		super(type, id, label, name);
	}
	
	public Element(String label) {
		super(0, "", label, "");
	}
	
	public Element() {
		super(0, "", "", "");
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement#applyElementDependences()
	 */
	@Override
	public void applyElementDependences() {
		// first, iterate through element settings
		if(hasSettings()) {
			for(AbstractElementSetting mySetting : getSettings()) {
				mySetting.applySettingDependence();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement#associateElementDependencies(boolean)
	 */
	@Override
	public void associateElementDependencies(boolean associateToPlaceholder) {
		if (hasDependences()){
			HashMap<String,AbstractElement> resolvedDependences = new HashMap<String,AbstractElement>();

			for (Dependence dep : getDependences()) {
				// Unless associateToPlaceholder is set, dependences that already have an
				// associated element keep it and are skipped.
				if(dep.getAssociatedElement() != null && !associateToPlaceholder) {
					// this dependence has been already asociated, avoid
					continue;
				}
				// Each element ID is looked up in the category only once. Later dependences on the
				// same ID reuse the element cached here. Only successful associations are cached,
				// so an ID that failed is tried again for each later dependence on it.
				if (!resolvedDependences.containsKey(dep.getDependenceElementID())) {
					if (getCategory().associateDependence(dep)) { 
						resolvedDependences.put(dep.getDependenceElementID(), dep.getAssociatedElement());
					}
				} else {
					dep.setAssociatedElement(resolvedDependences.get(dep.getDependenceElementID()));
				}
			}
		}
		
		// Settings associate their own dependences only after the element-level ones are resolved.
		if(hasSettings()) {
			for(AbstractElementSetting mySetting : getSettings()) {
				mySetting.associateDependence();
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement#computeSettings()
	 */
	@Override
	public void computeSettings() {
		if (getSettings() != null && getSettings().size() > 0) {
			Iterator<?> it = getSettings().iterator();
			while(it.hasNext()){
				AbstractElementSetting setting = (AbstractElementSetting)it.next();
				
				// force parent settings of this type to compute their value from their children
				if (setting.getType() == 0) {
					// iterate over parent's children
					String value = "";
					// A type 0 setting without children keeps its current value. With children,
					// the value is rebuilt as a quoted list of the child values, e.g. children "a"
					// and "b" give ["a", "b"], and a single child "x" gives ["x"].
					if (setting.hasChildren()) {
						value = "[\""; // set value to "[

						// loop over all children
						Iterator<?> checkboxChildren = setting.getChildren()
								.iterator();
						while (checkboxChildren.hasNext()) {
							AbstractElementSetting checkboxChild = (AbstractElementSetting) checkboxChildren
									.next();
							if (value.equals("[\"")) {
								// I am the first entry in the values list
								value += checkboxChild.getValue();
							} else {
								value += "\", \"" + checkboxChild.getValue();
							}
						}

						value += "\"]"; // terminate list

						// update value
						setting.setValue(value);
					}
				}
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement#resetToDefaults(int)
	 */
	@Override
	public boolean resetToDefaults(int resolutionToOtherElements) {
		// iterate through settings
		if (hasSettings()) {
			// The reset stops at the first setting that rejects it. Settings before it stay reset,
			// and applyElementDependences runs only when every setting accepted.
			Iterator<AbstractElementSetting> itSettings = getSettings().iterator();
			while (itSettings.hasNext()) {
				AbstractElementSetting mySetting = itSettings.next();
				// call the recursive settings reset method
				if (!mySetting.resetToDefaults(resolutionToOtherElements)) {
					// the modification of the setting was rejected, return
					return false;
				}
			}
			applyElementDependences();
		}
		return true;
	}	
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement#validateElement()
	 */
	public boolean validateElement() {
		// initialize flag
		boolean isValid = true;
		
		// set no error message by default
		errorMessage="";
		
		// if no settings exist, no more validation is needed
		if (settings==null) {
			return isValid;
		}
		
		// there are settings. Iterate through them
		Iterator<AbstractElementSetting> itSettings = settings.iterator();
		// Every setting is validated even after a failure, but errorMessage keeps only the message
		// of the first invalid setting.
		while (itSettings.hasNext()) {
			AbstractElementSetting mySetting = itSettings.next();

			// validate the setting
			if (!mySetting.validateSetting()) {
				// the setting is not valid. Check if this is the first invalid setting or not
				if (isValid) {
					// keep the flag in false and store his error message
					isValid = false;
					errorMessage = mySetting.getErrorMessage();
				} else {
					// other error was previously found, keep the flag as invalid
					isValid = false;
				}
			}
		}
		
		// return value
		return isValid;
	}
	
	public static ArrayList<AbstractElement> getComponentTemplates(IProject project) {
		return XMLElementsParser.getElementsTemplates(project);
	}
	
	public void addTemplate(Template template) {
		this.templates.add(template);
	}
	
	public void addDefine(Define define){
		this.defines.add(define);
	}
	
	public ArrayList<Define> getDefines(){
		return this.defines;
	}
	public void setDefines(ArrayList<Define> define){
		this.defines = define;
	}
	
	/**
	 * If a template with the given name is found, it is returned. If not, null is returned.
	 * @param name
	 * @return
	 */
	public Template getTemplate(String name) {
		Iterator<Template> it = this.templates.iterator();
		while(it.hasNext()){
			Template temp = it.next();
			if(temp.getName().equals(name))return temp;
		}
		return null;
	}
	
	public ArrayList<Template> getTemplates() {
		return this.templates;
	}
	
	public PinConfig getPinConfigFromID(String pinID){
		// getActiveTemplate never returns null, so the lookup goes to an empty Template when none
		// is active.
		Template temp = getActiveTemplate();
		return temp.getPinConfig(pinID);
	}
	
	public ArrayList<PinConfig> getPinDistribution(){
		if(getActiveTemplate() != null)
			return getActiveTemplate().getPinConfigs();
		return null;
	}
	
	/**
	 * Returns a list of all the used pins in the actual element;
	 * @return
	 */
	public ArrayList<String> getUsedPins(){
		ArrayList<String> usedPins = new ArrayList<String>();
		// The list keeps the order of the active template's pin configs, and one entry is added
		// per config even when pins repeat.
		for (PinConfig pinConfig : getPinDistribution()) {
			usedPins.add(pinConfig.getSelectedPin());
		}
		return usedPins;
	}
	
	public void setTemplates(ArrayList<Template> pt){
		this.templates = pt;
	}
	
	/**
	 * Returns a list of templates that share the same type with this element. Return empty list if no similar
	 * templates are found
	 * @param type
	 * @return
	 */
	public ArrayList<Template> getSimilarTemplates(String type) {
		// Works on a copy so the loop can remove from it while iterating the original list. A
		// template with a null type never matches.
		ArrayList<Template> array = new ArrayList<Template>(getTemplates());
		for (Template temp : getTemplates()) {
			String typeTemp = temp.getType();
			if (!type.equals(typeTemp)) {
				array.remove(temp);
			}
		}
		
		return array;
	}
	
	public ArrayList<Template> getSimilarTemplates(Template temp) {
		return getSimilarTemplates(temp.getType());
	}
	
	/**
	 * Returns the active platform. If no platform is active, an empty Template is returned
	 * @return
	 */
	public Template getActiveTemplate(){
		Iterator<Template> it = this.templates.iterator();
		while(it.hasNext()){
			Template temp = it.next();
			// The first active template wins. The Template returned when none is active is new and
			// not added to templates.
			if(temp.getActive())return temp;
		}
		return new Template();
	}
	
	/**
	 * Sets the element template active, according to the given name
	 * @param name
	 */
	public void setActiveTemplate(String name){
		Iterator<Template> it = this.templates.iterator();
		while(it.hasNext()){
			Template temp = it.next();
			// Every template whose name matches becomes active and all others inactive. An unknown
			// name leaves no template active.
			if(temp.getName().equals(name))temp.setActive(true);
			else temp.setActive(false);
		}
	}
	
	public void setPinDistribution(ArrayList<PinConfig> clonedPinConfig) {
		// Pins go to the active template. With no active template they go to the fresh Template
		// from getActiveTemplate, which is not kept in templates.
		Template temp = getActiveTemplate();
		Iterator<PinConfig> pit = clonedPinConfig.iterator();
		while(pit.hasNext()){
			PinConfig pc = pit.next();
			temp.addPinConfig(pc);
		}
	}
	
	public void addPinConfig(PinConfig pc) {
		// As in setPinDistribution, with no active template the config is not kept.
		Template temp = getActiveTemplate();
		temp.addPinConfig(pc);
	}
	
	public void removePinConfigByName(String name) {
		Template temp = getActiveTemplate();
		// Only the first config with a matching name is removed.
		for(PinConfig myConfig : temp.getPinConfigs()) {
			if(myConfig.getName().equals(name)) {
				temp.removePinConfig(myConfig.getName());
				break;
			}
		}
	}
	
	public void removePinConfig(PinConfig pc) {
		Template temp = getActiveTemplate();
		for(PinConfig myConfig : temp.getPinConfigs()) {
			if(pc.getName().equals(myConfig.getName())) {
				temp.removePinConfig(pc.getName());
				break;
			}
		}
	}
	
	/**
	 * Clones this element, together with its settings, optional resources,
	 * templates, dependences, defines and code snippets.
	 * @return the cloned element
	 * @throws CloneNotSupportedException 
	 */
	public Element cloneElement() throws CloneNotSupportedException {
		// The clone gets new lists for settings, resources, templates, dependences, defines and
		// snippets, so it does not share these lists with this element.
		Element cloned = (Element) this.clone();
		// clone settings
		ArrayList<AbstractElementSetting> settings = this.getSettings();
		ArrayList<AbstractElementSetting> clonedSettings = new ArrayList<AbstractElementSetting>();
		Iterator<AbstractElementSetting> itSett = settings.iterator();
		while (itSett.hasNext()){
			AbstractElementSetting setting = itSett.next();
			clonedSettings.add((AbstractElementSetting) setting.clone(cloned));
		}
		cloned.setSettings(clonedSettings);
		// clone optional resources
		ArrayList<String> oResources = this.getOptionalResources();
		ArrayList<String> clonedORes = new ArrayList<String>();
		// The strings are copied into a new list, so later adds on the clone do not change this
		// element's list.
		Iterator<String> itresources = oResources.iterator();
		while (itresources.hasNext()){
			String s = itresources.next();
			clonedORes.add(s);
		}
		cloned.setOptionalResources(clonedORes);
		
		// clone templates
		ArrayList<Template> myTemplates = this.templates;
		ArrayList<Template> clonedTemplates = new ArrayList<Template>();
		if(myTemplates != null){
			Iterator<?> itTemplates = myTemplates.iterator();
			while(itTemplates.hasNext()){
				Template templ = (Template)itTemplates.next();
				clonedTemplates.add(templ.clone(cloned));
			}
			cloned.setTemplates(clonedTemplates);
		}
		
		// clone dependences
		ArrayList<Dependence> myDependencies = this.getDependences();
		ArrayList<Dependence> clonedDeps = new ArrayList<Dependence>();
		if(myDependencies != null){
			Iterator<Dependence> itDependencies = myDependencies.iterator();
			while (itDependencies.hasNext()){
				Dependence dep = itDependencies.next();
				if (dep.getOwnerSetting() != null) {
					// Settings are cloned before dependences because the owner setting of each
					// cloned dependence is looked up by label among the clone's settings.
					AbstractElementSetting ownerSettingClone = cloned.getSettingFromLabel(dep.getOwnerSetting().getLabel());
					clonedDeps.add((Dependence)dep.clone(cloned, ownerSettingClone));
				} else {
					clonedDeps.add((Dependence)dep.clone(cloned));
				}
				
			}
			cloned.setDependences(clonedDeps);
		}
		
		// clone defines
		ArrayList<Define> definesToClone = this.getDefines();
		ArrayList<Define> clonedDefines = new ArrayList<Define>();
		Iterator<Define> itDefines = definesToClone.iterator();
		while (itDefines.hasNext()){
			Define def = itDefines.next();
			clonedDefines.add(def.cloneDefine(cloned));
		}
		cloned.setDefines(clonedDefines);
		
		// clone code snippets
		ArrayList<CodeSnippet> snippetsToClone = this.getCodeSnippets();
		ArrayList<CodeSnippet> clonedSnippets = new ArrayList<>();
		Iterator<CodeSnippet> iterator = snippetsToClone.iterator();
		while(iterator.hasNext()) {
			CodeSnippet toClone = iterator.next();
			clonedSnippets.add(toClone.cloneCodeSnippet(cloned));
		}
		cloned.setCodeSnippets(clonedSnippets);
		
		return cloned;
	}
	
	/**
	 * Adds a new code snippet to the element.
	 * 
	 * @param codeSnippet a new code snippet.
	 */
	public void addCodeSnippet(CodeSnippet codeSnippet) {
		codeSnippets.add(codeSnippet);
	}
	
	/**
	 * Returns the list of all the code snippets in the element. Keep in mind
	 * that this method will only return the code snippets of this level, 
	 * checkbox/combobox (and any other group) settings will have their own
	 * code snippets, and they should not be added here.
	 * 
	 * @return the list of all the code snippets in the element.
	 */
	public ArrayList<CodeSnippet> getCodeSnippets() {
		return codeSnippets;
	}

	/**
	 * Returns whether this element or any of the settings contains a callback.
	 * Callbacks in disabled or hidden settings (and in their children) are
	 * not considered.
	 * 
	 * @return <code>true</code> if the element contains a callback 
	 * 		   <code>false</code> otherwise.
	 */
	public boolean hasCallbacks() {
		// check element callbacks first
		if (this.getCodeSnippets().size() > 0) {
			 // The element's own callbacks count no matter which setting values they name.
			 // Filtering by visibility, enabled state and value happens only inside the settings.
			 Iterator<CodeSnippet> it = this.getCodeSnippets().iterator();
			 while(it.hasNext()) {
				 if(it.next().isCallback()) {
					 return true;
				 }
			 }
		 }
		
		// this element has no callbacks, however, the settings could
		// iterate over every setting and check if it has callbacks
		if(this.getSettings() != null) {
			Iterator<AbstractElementSetting> iterator = this.getSettings().iterator();
			while(iterator.hasNext()) {
				// Every setting of the element must be an ElementSetting, otherwise this cast
				// throws ClassCastException.
				ElementSetting setting = (ElementSetting)iterator.next();
				if(setting.hasCallbacks()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Sets whole new list of code snippets to the model element.
	 * 
	 * @param codeSnippets new list of code snippets.
	 */
	public void setCodeSnippets(ArrayList<CodeSnippet> codeSnippets) {
		this.codeSnippets = codeSnippets;
	}

	/**
	 * Recursively adds the callbacks of enabled and visible settings.
	 * 
	 * @param setting the setting to be processed and whose enabled and
	 * 				  visible children callbacks will be added recursively.
	 * @param callbacks the list of callbacks to be filled with the issued
	 * 					callbacks.
	 */
	private void addSettingCallbacks(ElementSetting setting, ArrayList<CodeSnippet> callbacks) {
		
		//If the setting is invisible or disabled, then return. 
		//All the callbacks from childrens are hidden ones.
		if(!setting.isVisible() || !setting.isEnabled()) {
			// A hidden or disabled setting hides its whole subtree, so its children are never
			// visited.
			return;
		}
		
		for(CodeSnippet code : setting.getCodeSnippets()) {
			if(!code.isCallback()) {
				continue;
			}
			
			// A callback with no bound setting value always applies. Otherwise it applies only
			// while the setting's current value is one of its values.
			if(code.getSettingValue() == null || code.getSettingValues().contains(setting.getValue())) {
				callbacks.add(code);
			}
		}
		
		if(setting.getChildren() != null) {
			for(AbstractElementSetting child : setting.getChildren()) {
				addSettingCallbacks((ElementSetting)child, callbacks);
			}
		}
	}

	/**
	 * Returns a list of the callback code snippets included in this element,
	 * and in all its enabled and visible settings (recursively).
	 * 
	 * @return A list of the callback code snippets.
	 */
	public ArrayList<CodeSnippet> getCallbacks() {
		
		//Create a new list of callbacks.
		ArrayList<CodeSnippet> callbacks = new ArrayList<>();
		
		//Add callbacks of the element itself.
		for(CodeSnippet code : this.getCodeSnippets()) {
			// Element-level callbacks come first, then setting callbacks in depth-first order.
			if(code.isCallback()) {
				callbacks.add(code);
			}
		}
		
		//Add callbacks of every setting (recursively).
		for(AbstractElementSetting set: this.getSettings()) {
			// Every setting of the element must be an ElementSetting for this cast.
			addSettingCallbacks((ElementSetting)set, callbacks);
		}
		
		return callbacks;
	}

	/**
	 * Add a new optional associated resource name to the element.
	 * @param resource the name of the resource.
	 */
	public void addOptionalResource(String resource) {
		optionalResources.add(resource);
	}

	/**
	 * Sets a new list of optional associated resources to the element. 
	 * @param optionalResources the new list of optional resources.
	 */
	public void setOptionalResources(ArrayList<String> optionalResources) {
		this.optionalResources = optionalResources;
	}

	/**
	 * Returns the list of the optional associated resources to this element.
	 * @return the list of associated resources.
	 * @see #optionalResources
	 */
	public ArrayList<String> getOptionalResources() {
		return optionalResources;
	}
	
	/**
	 * Sets the name of the resource that is associated to this element.
	 * @param resourceName the resource's name.
	 * @see #associatedResourceName
	 */
	public void setAssociatedResourceName(String resourceName) {
		this.associatedResourceName = resourceName;
	}
	
	/**
	 * Returns the name of the associated resource of this element.
	 * @return the name of the resource.
	 * @see #associatedResourceName
	 */
	public String getAssociatedResourceName() {
		return associatedResourceName;
	}
}
