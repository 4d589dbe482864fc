package com.pelviza.xbee.editor.ui.editors.models;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;
import com.pelviza.workbench.graphiceditor.ui.editors.models.Dependence;
import com.pelviza.xbee.editor.ui.editors.util.Resolutor;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class represents a setting into the element dialog of setting.
 * 
 */
public class ElementSetting extends AbstractElementSetting{
	
	
	/** the current element setting can be associated with some defines **/
	private ArrayList<Define> defines = new ArrayList<Define>();
	
	/** a list of code snippet parts that should appear associated with this setting **/
	private ArrayList<CodeSnippet> codeSnippets = new ArrayList<CodeSnippet>();
	
	/**
	 * A list of pin dependences for this setting.
	 */
	private ArrayList<PinConfig> pinDependences = new ArrayList<PinConfig>();

	public ElementSetting(String label, String value, String defaultValue,
			String id, String tooltip,
			ArrayList<String> possibleValues, int type) {
		super(label, value, defaultValue, id, tooltip,
				possibleValues, type);
	}
	
	public ElementSetting(String label, String defaultValue, String id,
			ArrayList<String> possibleValues, int type) {
		super(label, defaultValue, id, possibleValues, type);
	}
	
	public ElementSetting(AbstractElement component, String label) {
		super(component, label);
	}	
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting#clone(com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement)
	 */
	@Override
	public Object clone(AbstractElement element) throws CloneNotSupportedException{
		ElementSetting clonedElement = (ElementSetting) super.clone();
		cloneChildren(clonedElement, element);
		clonedElement.setElement(element);
		cloneTemplateSettings(clonedElement, element);
		cloneDefaultSettings(clonedElement, element);
		// Order matters here. setElement must run before clonePinDependences, which reads the new
		// element through cloned.getElement(). The dependence is re-cloned against the new element
		// and this clone, after the dependent settings are cleared.
		cloneDependentSettings(clonedElement, element);
		clonedElement.clearDependantSettings(true);
		if(clonedElement.hasDependence())
			clonedElement.setDependence((Dependence)this.getDependence().clone(element,clonedElement));
		cloneDefines(clonedElement);
		clonePinDependences(clonedElement);
		cloneCodeSnippets(clonedElement);
		return clonedElement;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting#resetToDefaults(int)
	 */
	@Override
	public boolean resetToDefaults(int resolutionToOtherElements) {

		// if this is a multiple setting, clear it and add default number of entries
		if (getType() == 4 || getType() == 7) {

			// clear existing list of children
			clearChildren();
			
			// add default settings in every multiple child
			addDefaultSettings();
			
		} else if (getType() == 3) {
			// iterate through setting's children
			Iterator<AbstractElementSetting> checkboxChildren = getChildren().iterator();
			while (checkboxChildren.hasNext()) {
				AbstractElementSetting checkboxChild = checkboxChildren.next();
				
				// forward action to the child
				checkboxChild.resetToDefaults(resolutionToOtherElements);
			}
		} else {
			// just a single setting, retrieve default value
			// Before setting new value, execute value change rules and check whether they forbid the modification
			if(!Resolutor.resolveSettingModification(this, getDefaultValue(), this.getElement().getCategory(), resolutionToOtherElements, false)) {
				return false;
			}
			setValue(getDefaultValue());
		}
		
		return true;
	}
	
	/**
	 * Clones a list of defines and set them to the cloned object
	 * @param cloned
	 * @throws CloneNotSupportedException
	 */
	protected void cloneDefines(ElementSetting cloned) throws CloneNotSupportedException {
		ArrayList<Define> definesToClone = this.getDefines();
		if (definesToClone == null) {
			return;
		}
		ArrayList<Define> clonedDefines = new ArrayList<Define>();
		Iterator<Define> it = definesToClone.iterator();
		while (it.hasNext()){
			Define def = it.next();
			Define clonedDef = def.cloneDefine(cloned);
			// The owner is set to the cloned setting so that cloned defines do not point back at
			// the original.
			clonedDef.setOwnerSetting(cloned);
			clonedDefines.add(clonedDef);
			
		}
		cloned.setDefines(clonedDefines);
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
	 * Clones the list of pin dependences and sets them to the cloned object
	 * @param cloned
	 * @throws CloneNotSupportedException
	 */
	public void clonePinDependences(AbstractElementSetting cloned) throws CloneNotSupportedException {
		ArrayList<PinConfig> dependence = this.getPinDependences();
		if (dependence == null) {
			return;
		}
		ArrayList<PinConfig> clonedPinDependn = new ArrayList<PinConfig>();
		Iterator<PinConfig> it = dependence.iterator();
		while (it.hasNext()){
			PinConfig c = it.next();
			// Cloned pins belong to the element of the cloned setting, so its element must already
			// be set.
			clonedPinDependn.add(c.clone(cloned.getElement()));
		}
		((ElementSetting)cloned).setPinDependences(clonedPinDependn);
	}

	public ArrayList<PinConfig> getPinDependences(){
		return this.pinDependences;
	}
	
	public void setPinDependences(ArrayList<PinConfig> pc){
		this.pinDependences = pc;
	}
	
	/**
	 * Returns true if this setting has at least one pin dependences
	 * @return
	 */
	public boolean hasPinDependences(){
		if(this.getPinDependences().size() > 0)return true;
		return false;
	}
	
	/**
	 * Adds the given pinconfig after verifying if the pin
	 * is not already into the list of dependences
	 * @param pc
	 */
	public void addPinDependence(PinConfig pc){
		// Duplicates are detected through PinConfig.equals, so equal configs are stored only once.
		if(!this.pinDependences.contains(pc)) this.pinDependences.add(pc);
	}
	
	/**
	 * Clones the code snippets of this setting and sets them to the cloned object
	 * @param cloned
	 * @throws CloneNotSupportedException
	 */
	private void cloneCodeSnippets(ElementSetting cloned) throws CloneNotSupportedException {
		ArrayList<CodeSnippet> codeSnippetsToClone = this.getCodeSnippets();
		if (codeSnippetsToClone == null) {
			return;
		}
		ArrayList<CodeSnippet> clonedCodeSnippets = new ArrayList<CodeSnippet>();
		Iterator<CodeSnippet> it = codeSnippetsToClone.iterator();
		while (it.hasNext()){
			CodeSnippet cs = it.next();
			clonedCodeSnippets.add(cs.cloneCodeSnippet(cloned));
		}
		cloned.setCodeSnippets(clonedCodeSnippets);
	}

	/**
	 * Returns the list of all the code snippets in the setting.
	 * 
	 * @return the list of all the code snippets in the setting.
	 */
	public ArrayList<CodeSnippet> getCodeSnippets() {
		return codeSnippets;
	}
	
	/**
	 * Adds a new code snippet to the element setting.
	 * 
	 * @param codeSnippet a new code snippet.
	 */
	public void addCodeSnippet(CodeSnippet codeSnippet){
		codeSnippets.add(codeSnippet);
	}
	
	/**
	 * Sets whole new list of code snippets to the element setting.
	 * 
	 * @param codeSnippets new list of code snippets.
	 */
	public void setCodeSnippets(ArrayList<CodeSnippet> codeSnippets){
		this.codeSnippets = codeSnippets;
	}

	/**
	 * Returns whether this setting contains a callback or not.
	 * 
	 * @return <code>true</code> if the setting contains a callback 
	 * 		   <code>false</code> otherwise.
	 */
	public boolean hasCallbacks() {
		//The callbacks that are contained in invisible or disabled settings will be considered 'hidden'.
		//This means, they should not be handled nor shown.
		if(!this.isVisible() || !this.isEnabled()) {
			// A hidden or disabled setting reports no callbacks even if visible children have
			// some.
			return false;
		}
		
		//Check setting's code snippets.
		if (this.getCodeSnippets().size() > 0) {
			 Iterator<CodeSnippet> it = this.getCodeSnippets().iterator();
			 while(it.hasNext()) {
				 CodeSnippet codeSnippet = it.next();
				 // A callback bound to setting values counts only while the current value is one
				 // of them. A null setting value means it is not bound.
				 if(codeSnippet.isCallback() && (codeSnippet.getSettingValue()==null || codeSnippet.getSettingValues().contains(this.getValue()))) {
					 return true;
				 }
			 }
		}
		 
		//Check code snippets of setting's children.
		if(this.getChildren() != null) {
			Iterator<AbstractElementSetting> iterator = this.getChildren().iterator();
			while(iterator.hasNext()) {
				// Every child must be an ElementSetting for this cast.
				ElementSetting set = (ElementSetting)iterator.next();
				if(set.hasCallbacks()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns whether this setting contains a callback or not, regardless of
	 * the setting value the callbacks of this setting are bound to.
	 * 
	 * @return <code>true</code> if the setting contains a callback 
	 * 		   <code>false</code> otherwise.
	 */
	public boolean hasCallbacksDependences() {
		//The callbacks that are contained in invisible or disabled settings will be considered 'hidden'.
		//This means, they should not be handled nor shown.
		if(!this.isVisible() || !this.isEnabled()) {
			return false;
		}
		
		//Check setting's code snippets.
		if (this.getCodeSnippets().size() > 0) {
			 Iterator<CodeSnippet> it = this.getCodeSnippets().iterator();
			 while(it.hasNext()) {
				 CodeSnippet codeSnippet = it.next();
				 // Unlike hasCallbacks, any callback counts here, whatever value it is bound to.
				 if(codeSnippet.isCallback()) {
					 return true;
				 }
			 }
		}
		 
		//Check code snippets of setting's children.
		if(this.getChildren() != null) {
			Iterator<AbstractElementSetting> iterator = this.getChildren().iterator();
			while(iterator.hasNext()) {
				ElementSetting set = (ElementSetting)iterator.next();
				if(set.hasCallbacksDependences()) {
					return true;
				}
			}
		}
		
		return false;
	}
}
