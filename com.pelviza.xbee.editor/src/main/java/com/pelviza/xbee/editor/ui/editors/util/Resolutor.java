package com.pelviza.xbee.editor.ui.editors.util;

import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractCategory;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.editor.ui.XBeeEditorUIImages;
import com.pelviza.xbee.editor.ui.editors.dialogs.PinsChangedDialog;
import com.pelviza.xbee.editor.ui.editors.models.Category;
import com.pelviza.xbee.editor.ui.editors.models.ComplexElement;
import com.pelviza.xbee.editor.ui.editors.models.Element;
import com.pelviza.xbee.editor.ui.editors.models.ElementSetting;
import com.pelviza.xbee.editor.ui.editors.models.PinConfig;
import com.pelviza.xbee.editor.ui.editors.models.Template;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

public class Resolutor {
	
	public static final int RESOLUTION_ADD_COMPONENT = 0;
	public static final int RESOLUTION_CHANGE_SETTING = 1;
	public static final int RESOLUTION_DEFAULT_SETTING = 2;
	public static final int RESOLUTION_DEFAULT_COMPONENT = 3;
	public static final int RESOLUTION_CHANGE_PIN = 4;
	public static final int RESOLUTION_CHANGE_TEMPLATE = 5;
	
	public static final String RESOLUTION_TITLE_ADD_COMPONENT = "Component add problem";
	public static final String RESOLUTION_TITLE_CHANGE_SETTING = "Setting change problem";
	public static final String RESOLUTION_TITLE_DEFAULT_SETTING = "Setting change problem";
	public static final String RESOLUTION_TITLE_DEFAULT_COMPONENT = "Component change problem";
	public static final String RESOLUTION_TITLE_CHANGE_PIN = "Pin change problem";
	public static final String RESOLUTION_TITLE_CHANGE_TEMPLATE = "Template change problem";
	
	public static final String RESOLUTION_MSG_ADD_COMPONENT = "The component couldn't be added because it needs some pin(s)" +
			" that are already used by other components.\n\nThe editor can try to find a global solution to add the" +
			" new component, but this may cause some pins re-assignation in other components. Do you want to continue?";
	public static final String RESOLUTION_MSG_CHANGE_SETTING = "The setting couldn't be changed because it depends on some" +
			" pin(s) that are already used by other components.\n\nThe editor can try to find a global solution to change the" +
			" value of the setting, but this may cause some pins re-assignation in other components. Do you want to continue?";
	public static final String RESOLUTION_MSG_DEFAULT_SETTING = "The setting couldn't be configured with its default value" +
			" because it depends on some pin(s) that are already used by other components.\n\nThe editor can try to find" +
			" a global solution to change the value of the setting, but this may cause some pins re-assignation in other" +
			" components. Do you want to continue?";
	public static final String RESOLUTION_MSG_DEFAULT_COMPONENT = "The component couldn't be configured with its default values" +
			" because it needs some pin(s) that are already used by other components.\n\nThe editor can try to find" +
			" a global solution to modify the component, but this may cause some pins re-assignation in other" +
			" components. Do you want to continue?";
	public static final String RESOLUTION_MSG_CHANGE_PIN = "The pin couldn't be changed because the desired pin value" +
			" is already used by other components.\n\nThe editor can try to find" +
			" a global solution to change the pin value, but this may cause some pins re-assignation in other" +
			" components. Do you want to continue?";
	public static final String RESOLUTION_MSG_CHANGE_TEMPLATE = "The template couldn't be changed because the desired template value" +
			" uses pins which are already used by other components.\n\nThe editor can try to find" +
			" a global solution to change the template value, but this may cause some re-assignation in other" +
			" components. Do you want to continue?";
	
	public static final String RESOLUTION_MSG_ERROR_ADD_COMPONENT = "The component couldn't be added because there are not enough" +
			" free pins or the pins needed by the component are already in use by others.\n\nRemove any component" +
			" from the project and try again.";
	public static final String RESOLUTION_MSG_ERROR_CHANGE_SETTING = "The setting couldn't be changed because there are not enough" +
			" free pins for the new value.\n\nRemove any component" +
			" from the project and try again.";
	public static final String RESOLUTION_MSG_ERROR_ADD_COMPONENT_RESOURCE = "The component couldn't be added because it needs some resources" +
			" that are already in use by other components.\n\nRemove one of the following components and try again:";
	public static final String RESOLUTION_MSG_ERROR_CHANGE_SETTING_RESOURCE = "The setting couldn't be changed because it needs to use some resources" +
			" that are already in use by other components.\n\nRemove one of the following components and try again:";
	
	public static final int SEARCH_TIMEOUT = 4000;	// Maximum time (ms) to find a solution.
	
	/**
	 * Shared static state: concurrent resolutions would overwrite each other's values.
	 */
	private static boolean actionCanceled = false;
	private static boolean success = false;
	static boolean questionAnswer = false;
	private static boolean pinChangedAnswer = false;
	private static long deadline;

	private static AbstractCategory categories;
	
	/**
	 * Builds the job for a setting change. The element is taken out of the model, its pin
	 * configurations are updated to match newSettingValue, and it is re-placed. On failure the
	 * model, the resource map and the setting's element are restored from backups taken at the
	 * start.
	 */
	private static IRunnableWithProgress declareResolveSettingModificationRunnable(final ElementSetting setting, final String newSettingValue,
			final AbstractCategory categories, final int resolutionID){
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			monitor.beginTask("Looking for a solution...", IProgressMonitor.UNKNOWN);
			setCategories(categories);
			Element component;
			
			HashMap<String, Resource> resourcesBackup = ResourcesUtils.cloneResources(((Category)categories).getResources());
			AbstractElement backupComponent;
			
			try {
				backupComponent =((Element)setting.getElement()).cloneElement();
			} catch (CloneNotSupportedException e2) {
				e2.printStackTrace();
				success = false;
				return;
			}
			component = (Element)backupComponent;

			categories.removeElement(setting.getElement().getName());

			ResourcesUtils.removeComponentFromResources(setting.getElement(), ((Category)categories).getResources());
			// Only dependences for the new value that belong to the active template or the
			// placeholder "Default template" are applied. An empty pin list removes the
			// configuration rather than adding it.
			for(PinConfig pinDependence : setting.getPinDependences()){
				if(pinDependence.getSettinValue().equals(newSettingValue)){
					if(((Element)setting.getElement()).getActiveTemplate() == null || 
						((Element)setting.getElement()).getActiveTemplate().getName().equals(pinDependence.getOwnerTemplate()) 
								|| ((Element)setting.getElement()).getActiveTemplate().getName().equals("Default template")){
						if(((Element)setting.getElement()).getTemplates().size() == 0){
							((Element)setting.getElement()).addTemplate(new Template());
							((Element)setting.getElement()).setActiveTemplate("Default template");
						}
						if(((Element)setting.getElement()).getActiveTemplate().getName().equals("Default template"))
							((Element)setting.getElement()).getActiveTemplate().setName(pinDependence.getOwnerTemplate());
						if(pinDependence.getPins().size() > 0){
							try {
								if(((Element)setting.getElement()).getPinConfigFromID(pinDependence.getName()) == null){
									// An editable dependence becomes dynamic, so the search is
									// allowed to move it.
									if(pinDependence.isEditable())
										pinDependence.setDynamic(true);
									((Element)setting.getElement()).addPinConfig(pinDependence.clone(setting.getElement()));
								}
									
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
								success = false;
								return;
							}
						} else
							((Element)setting.getElement()).removePinConfigByName(pinDependence.getName());
					}
				}
			}
					
				
			try {
				if(!resolveElement((Element)setting.getElement(), resolutionID)){
					setting.setElement(component);
					categories.addElement(backupComponent);
					((Category)categories).setResources(resourcesBackup);
					success = false;
					return;
				}
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
				success = false;
				return;
			}
			success = true;
			return;
		}
	}; 
	return runnable;
	}
	
	/**
	 * Returns true without any search when the new value adds no pins. The result comes from the
	 * static success field, which the job writes.
	 */
	public static boolean resolveSettingModification(final ElementSetting setting, final String newSettingValue,
			final AbstractCategory categories, int resolutionID, boolean runWithProgress){
		if(!setting.hasPinDependences())
			return true;
		if(!settingAddsPinToConfig(setting, newSettingValue)){
			for(PinConfig settingPinConfig : setting.getPinDependences()){
				if(settingPinConfig.getSettinValue().equals(newSettingValue)){
					((Element)setting.getElement()).removePinConfigByName(settingPinConfig.getName());
				}
			}
			return true;
		}
		if(runWithProgress){
			runWithProgress(declareResolveSettingModificationRunnable(setting, newSettingValue, categories, resolutionID));
		} else {
			try {
				declareResolveSettingModificationRunnable(setting, newSettingValue, categories, resolutionID).run(new NullProgressMonitor());
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return false;
			} catch (InterruptedException e) {
				e.printStackTrace();
				return false;
			}
		}
		return success;
	}
	
	private static IRunnableWithProgress declareResolveSettingDefaultModificationRunnable(final AbstractElementSetting setting, final AbstractCategory categories){
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			monitor.beginTask("Looking for a solution...", IProgressMonitor.UNKNOWN);
			success = setting.resetToDefaults(RESOLUTION_DEFAULT_SETTING);
			return;
		}
	}; 
	return runnable;
	}
	
	public static boolean resolveSettingDefaultModification(final AbstractElementSetting setting, final AbstractCategory categories){
		runWithProgress(declareResolveSettingDefaultModificationRunnable(setting, categories));
		
		return success;
	}
	
	private static IRunnableWithProgress declareResolveElementDefaultModificationRunnable(final AbstractElement element, final AbstractCategory categories){
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			monitor.beginTask("Looking for a solution...", IProgressMonitor.UNKNOWN);
			success = element.resetToDefaults(RESOLUTION_DEFAULT_COMPONENT);
			return;
		}
	}; 
	return runnable;
	}
	
	public static boolean resolveElementDefaultModification(final AbstractElement element, final AbstractCategory categories){
			runWithProgress(declareResolveElementDefaultModificationRunnable(element, categories));
		
		return success;
	}

	/**
	 * Fixes the pin: the configuration is made non-dynamic and the template locked while
	 * resolving, then both states are put back. If cloning fails, componentBck stays null and a
	 * later failure restores a null element.
	 */
	private static IRunnableWithProgress declareResolvePinModificationRunnable(final PinConfig pinConfig, final String newPin, final AbstractCategory categories){
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			monitor.beginTask("Looking for a solution...", IProgressMonitor.UNKNOWN);
			setCategories(categories); 
			AbstractElement aComp = pinConfig.getElement();
			Element component = (Element) aComp;
			Element componentBck = null;
			HashMap<String, Resource> resourcesBackup = ResourcesUtils.cloneResources(((Category)categories).getResources());
			try {
				componentBck = component.cloneElement();
			} catch (CloneNotSupportedException e2) {
				e2.printStackTrace();
			}	
			// Remove the component from the model
			categories.removeElement(component.getName());
			ResourcesUtils.removeComponentFromResources(component, ((Category)categories).getResources());

			// Store the dynamic and locked state of the component and template.
			boolean pinConfigIsDynamic = pinConfig.isDynamic();
			boolean templateIsDynamic = component.getActiveTemplate().isLocked();
			
			pinConfig.setDynamic(false);
			component.getActiveTemplate().setLocked(true);			
			pinConfig.setSelectedPin(newPin);
			
			try {
				if(!resolveElement(component, RESOLUTION_CHANGE_PIN)){
					categories.addElement(componentBck);
					pinConfig.setElement(componentBck);
					pinConfig.setDynamic(pinConfigIsDynamic);
					componentBck.getActiveTemplate().setLocked(templateIsDynamic);
					((Category)categories).setResources(resourcesBackup); // We set the resources from the backup!
					success = false;
					return;
				}
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
				success = false;
				return;
			}
			// Restore the dynamic and locked state of the component and template.
			pinConfig.setDynamic(pinConfigIsDynamic);
			component.getActiveTemplate().setLocked(templateIsDynamic);
			
			success = true;
			return;
		}
	}; 
	return runnable;
	}
	
	public static boolean resolvePinModification(final PinConfig pinConfig, final String newPin, final AbstractCategory categories){

		runWithProgress(declareResolvePinModificationRunnable(pinConfig, newPin, categories));
		
		return success;
	}
	
	private static IRunnableWithProgress declareResolveAddNewElementRunnable(final Element newElement, final AbstractCategory categories){
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			monitor.beginTask("Looking for a solution...", IProgressMonitor.UNKNOWN);
			setCategories(categories); 
			// We backup the state of the resources (if any)
			HashMap<String, Resource> resourcesBackup = ResourcesUtils.cloneResources(((Category)categories).getResources());
			
			for(AbstractElementSetting setting : newElement.getSettings()){
				resolveSetting((ElementSetting) setting, newElement);
			}
			
			try {
				success = resolveElement(newElement, RESOLUTION_ADD_COMPONENT);
				if(!success){
					//We restore the resources backup
					((Category)categories).setResources(resourcesBackup); 
				}
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				success = false;
				return;
			}
			return;
		}
	}; 
		return runnable;
	}
	
	public static boolean resolveAddNewElement(final Element newElement, final AbstractCategory categories){
		runWithProgress(declareResolveAddNewElementRunnable(newElement, categories));
		return success;
	}
	
	/**
	 * Copies the pin dependences for the setting's current value into every template of element,
	 * replacing any configuration with the same name, and then repeats this for child settings.
	 */
	private static void resolveSetting(ElementSetting setting, Element element){
		for(PinConfig pinDependence : setting.getPinDependences()){
			if(pinDependence != null && pinDependence.getSettinValue().equals(setting.getValue())){
				if(((Element)setting.getElement()).getActiveTemplate() == null || 
						((Element)setting.getElement()).getActiveTemplate().getName().equals(pinDependence.getOwnerTemplate()) 
								|| ((Element)setting.getElement()).getActiveTemplate().getName().equals("Default template")){
					if(((Element)setting.getElement()).getTemplates().size() == 0){
						((Element)setting.getElement()).addTemplate(new Template());
						((Element)setting.getElement()).setActiveTemplate("Default template");
					}
					if(((Element)setting.getElement()).getActiveTemplate().getName().equals("Default template"))
						((Element)setting.getElement()).getActiveTemplate().setName(pinDependence.getOwnerTemplate());

					// Now we distribute all current pin configurations of the component to all the component's templates
					// Except that one configuration that also belongs to the not-yet-added component.
					// First of all, we recover the current element pins configuration and look for the one which will be overriden.
					ArrayList<PinConfig> pinDistribution = element.getPinDistribution();
					for(int i = 0; i < pinDistribution.size(); i++){
						if(pinDistribution.get(i).getName().equals(pinDependence.getName())){
							// We remove the component pins configuration belonging to the pin config which will be added by the setting modification if there's any
							for(Template temp : element.getTemplates()){
								temp.removePinConfig(pinDistribution.get(i).getName());
							}
							break;
						}
					}
					if(pinDependence.getPins().size() > 0){
						// now we add the new setting pin configuration for every component's template 
						try {
							for(Template temp : element.getTemplates())
								temp.addPinConfig(pinDependence.clone(setting.getElement()));								
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		if(setting.hasChildren()){
			for(AbstractElementSetting childSetting : setting.getChildren()){
				resolveSetting((ElementSetting) childSetting, element);
			}
		}
	}

	private static ArrayList<String> getUsedPins(AbstractCategory categories, AbstractElement excludeElement) {
		ArrayList<String> usedPins = new ArrayList<String>();
		// First we get the pins used in the current configuration of the modules and we add them to the list of candidates to be modified.
		if(categories != null)
			for(AbstractElement component : categories.getElements()){
				if((excludeElement != null && !component.getName().equals(excludeElement.getName())) || excludeElement == null)
					for(String pin : ((Element)component).getUsedPins())
						usedPins.add(pin);
			}
		return usedPins;
	}
	
	public static void purgeElementsToAdd(Solution[] solutions, ArrayList<Element> elementsToAdd){
		ArrayList<AbstractElement> elements = (ArrayList<AbstractElement>) elementsToAdd.clone();
		for(int i = 0; i < solutions.length; i++){
			if(solutions[i] != null){
				for(AbstractElement ele : elements){
					if(ele.getName().equals(solutions[i].getName())){
						elementsToAdd.remove(ele);
						break;
					}
				}
			}
		}
	}
	
	private static ArrayList<String> getUsedPins(Solution[] solutions) {
		ArrayList<String> usedPins = new ArrayList<String>();
		// First we get the pins used in the current configuration of the modules and we add them to the list of candidates to be modified.
		for(int i = 0; i < solutions.length; i++){
			if(solutions[i] != null){
				usedPins.addAll(solutions[i].getUsedPins());
			}
		}
		return usedPins;
	}

	
	/**
	 * Produces the next pin assignment for element, resuming from pinPositions, or returns null
	 * when every template and position has been tried. pinPositions holds one entry per pin
	 * configuration, with -1 for a level not yet chosen. Non-dynamic configurations keep their
	 * selected pin and can only be checked, not changed. The method changes the element's active
	 * template as a side effect.
	 */
	private static Solution getNextElementSolution(Element element, ArrayList<String> elementsLockedPins, 
			ArrayList<String> currentUsedPins, int[] pinPositions, boolean goingBack){
		Solution solution = new Solution(element.getName());
		PinConfig pinConfig; 
		if(element.getPinDistribution().size() == 0){
			// In case the component has not pins configuration, we try to find a solution for the optional resource adequate.
			return getNextNotPinsComponentSolution(element, pinPositions);			
		}
		int elementLevel = 0;
		// The resume level is the last index not equal to -1. Levels before it are copied into the
		// solution unchanged. For example, positions {2,0,-1} resume at level 1 and keep only the
		// level-0 pin.
		if(pinPositions != null){ // search for a not null position
			for(int i = 0; i < pinPositions.length; i++){
				if(pinPositions[i] != -1)
					elementLevel = i;
			}
			/*
			 * Since we already found a solution up to the element level, we need to add those previous
			 * pin configurations to the current solution and continue.
			 */
			for(int i = 0; i < elementLevel; i++){
				if(element.getPinDistribution().get(i).isDynamic())
					solution.addPin(element.getPinDistribution().get(i).getName(), element.getPinDistribution().get(i).getPins().get(pinPositions[i]));
				else
					solution.addPin(element.getPinDistribution().get(i).getName(), element.getPinDistribution().get(i).getSelectedPin());
			}
		} else {
			pinPositions = new int[element.getPinDistribution().size()];
			for(int i = 0; i < pinPositions.length; i++)
				pinPositions[i] = -1;
		}
		// This structure stores the list of locked pins for each template
		HashMap<String, ArrayList<String>> elementLockedPins = new HashMap<String, ArrayList<String>>();
		ArrayList<Template> templatesToTry = new ArrayList<Template>();
		// A locked active template is the only one tried; otherwise every similar template is a
		// candidate.
		if(element.getActiveTemplate().isLocked()){
			templatesToTry.add(element.getActiveTemplate());
		}else{	
			templatesToTry.addAll(element.getSimilarTemplates(element.getActiveTemplate()));
		}
		
		boolean canAdd = true;
		ArrayList<String> templateLockedPins = new ArrayList<String>();
		// Templates whose fixed pins clash with pins other elements hold fixed are dropped. For
		// the remaining ones, the fixed pins are recorded per template name, and dynamic pins are
		// later checked against that list.
		for(Template template : element.getSimilarTemplates(element.getActiveTemplate())){
			canAdd = true;
			templateLockedPins.clear();

			for(PinConfig pinConfig2 : template.getPinConfigs()){
				if(pinConfig2.isDynamic())
					continue;
				if(elementsLockedPins.contains(pinConfig2.getSelectedPin())){
					templatesToTry.remove(template);
					canAdd = false;
					break;
				}
				templateLockedPins.add(pinConfig2.getSelectedPin());
			}
			if(canAdd)
				elementLockedPins.put(template.getName(), (ArrayList<String>) templateLockedPins.clone());
		}

		boolean tryNextTemplate = false;
		for(Template template : templatesToTry){
			if(!template.getName().equals(element.getActiveTemplate().getName()))
				element.setActiveTemplate(template.getName()); // needed to get the pin distribution with the new template active.
			tryNextTemplate = false;
			for(; elementLevel < element.getPinDistribution().size() && !tryNextTemplate; elementLevel++){
				pinConfig = element.getPinDistribution().get(elementLevel);
				// Starting from the stored index and incrementing before use, so -1 begins at
				// position 0 and a stored position moves on to the next one.
				int pinPosibility = pinPositions[elementLevel]; // resume at the following position of the current position
				while(pinPosibility < pinConfig.getPins().size()){
					pinPosibility++;
					// if the current pin position exceeds the possible positions of the pin config, we go one level backwards
					if(pinPosibility > (pinConfig.getPins().size() -1) || 
						(!pinConfig.isDynamic() && (goingBack || (elementLevel == element.getPinDistribution().size()-1 && pinPositions[elementLevel] != -1)))){
					
						// Not at level 0, so reset this level and every later one to -1 and search
						// again from the previous levels.
						if(elementLevel != 0){
							// The new solving process for this element will start at the next element level.
							// So the current indexes of pins should be initialized to -1.
							// Unless is the first level of the element.
							for(int i = elementLevel; i < element.getPinDistribution().size(); i++)
								pinPositions[i] = -1;
							
							return getNextElementSolution(element, elementsLockedPins, currentUsedPins, pinPositions, true);							
						}
						// We change to the next available template
						// Unless it's the last template in the list
						if(template.getName().equals(templatesToTry.get(templatesToTry.size()-1).getName()))
							return null;
						tryNextTemplate = true;
						elementLevel = -1; // the next template starts again at level 0
						break;
					} else {
						if(!pinConfig.isDynamic()){
							// The resource check always uses the pin of the first configuration,
							// because the resource follows level 0.
							String pinResource = element.getPinDistribution().get(0).getSelectedPin();
							if(elementsLockedPins.contains(pinConfig.getSelectedPin()) || 
									currentUsedPins.contains(pinConfig.getSelectedPin())
									|| solutionContainsPin(solution, pinConfig.getSelectedPin())
									|| !ResourcesUtils.resolveResourcePin(element, pinResource, ((Category)categories).getResources(), -1)){
								if(elementLevel == (element.getPinDistribution().size()-1))
									goingBack = true; // check for possible pins changes of the last element of the list
								continue;
							}
							// The pin is available, we select it.
							elementLockedPins.get(element.getActiveTemplate().getName()).add(pinConfig.getSelectedPin());
							solution.addPin(pinConfig.getName(), pinConfig.getSelectedPin());
							pinPositions[elementLevel] = getPinPosition(pinConfig.getSelectedPin(), pinConfig);
						} else {
							String pinResource = "";
							if(element.getPinDistribution().get(0).getName().equals(pinConfig.getName())){
								pinResource = pinConfig.getPins().get(pinPosibility);
							} else {
								// Relies on level 0 already having a position here; a -1 at that
								// index would throw.
								pinResource = element.getPinDistribution().get(0).getPins().get(pinPositions[0]);
							}
							
							if(elementsLockedPins.contains(pinConfig.getPins().get(pinPosibility)) || 
									elementLockedPins.get(element.getActiveTemplate().getName()).contains(pinConfig.getPins().get(pinPosibility)) ||
									currentUsedPins.contains(pinConfig.getPins().get(pinPosibility))
									|| solutionContainsPin(solution, pinConfig.getPins().get(pinPosibility))
									|| !ResourcesUtils.resolveResourcePin(element, pinResource, ((Category)categories).getResources(), -1)){
								continue;
							}
							// The pin is available, we select it.
							solution.addPin(pinConfig.getName(), pinConfig.getPins().get(pinPosibility));
							pinPositions[elementLevel] = pinPosibility;
						}
						// If the element is located at the last level, then it means it cannot go to the next level so we will stay on this.
						// And now we continue with the next element.
						if(elementLevel == (element.getPinDistribution().size()-1)){
							// Before to continue we store the pin positions of the current solution.
							solution.setPinPositions(pinPositions);
							return solution;
						}
						// A pin was found for this level, so we continue with the next element level
						break;
					}
				}
			}
		}
		return null;
	}
	
	private static boolean solutionContainsPin(Solution solution, String pin){
		for(String solutionPin : solution.getPinList().values())
			if(pin.equals(solutionPin))
				return true;
		return false;
	}
	
	private static int getPinPosition(String pin, PinConfig pinConfig){
		int index = 0;
		for(index = 0; index < pinConfig.getPins().size(); index++){
			if(pinConfig.getPins().get(index).equals(pin))
					return index;
		}
		return -1;
	}
	
	/**
	 * Backtracking search: each call fixes one element from elementsList, stores its solution in
	 * the first empty slot of solutions, then recurses. Returns true once the list is empty or
	 * every slot is filled. On every false return elementsList is rebuilt from clones taken on
	 * entry, so callers see a list equal in content but not the same element objects.
	 */
	public static boolean Resolve(Solution[] solutions, ArrayList<Element> elementsList) throws CloneNotSupportedException{	
		//If the list of elements to be resolved is empty, then the last element has been solved.
		if(elementsList.isEmpty() || solutionsCompleted(solutions)) return true;
		//Clone the actual state of the elementsList in case we need to restore the actual state after elementList is modified completly.
		if(deadline != -1 && (new Date()).getTime() > deadline){
			return false;
		}
		// Snapshot taken before purgeElementsToAdd and before getNextElementSolution, which can
		// switch the active template of the element being resolved.
		ArrayList<AbstractElement> backupComponents = new ArrayList<AbstractElement>();
		for(AbstractElement ele : elementsList){
			if(ele instanceof ComplexElement){
				backupComponents.add(((ComplexElement)ele).cloneElement());
				continue;
			}					
			if(ele instanceof Element)
				backupComponents.add(((Element)ele).cloneElement());
		}
		//Remove from the list of elements to resolve those elements that already have been resolved
		purgeElementsToAdd(solutions, elementsList);
		/*
		 * Take the first element in the list of elements to resolve. This element hasn't been allocated pins yet.
		 */
		Element elementToResolve = elementsList.get(0);
		/*
		 *The pins currently in use are extracted from the list of elements that need to be solved.
		 */
		ArrayList<String> elementsLockedPins = getElementsLockedPins(elementsList, elementToResolve);
		
		//If a static pin locked is on the element to resolve pin's distribution, we return false
		PinConfig pinConfig;
		// A non-dynamic pin of this element that another pending element also holds fixed can
		// never be resolved by moving pins, so this branch fails before any search is done.
		for(Iterator<PinConfig> iter = elementToResolve.getPinDistribution().iterator(); iter.hasNext();){
			pinConfig = iter.next();
			if(!pinConfig.isDynamic()){
				if(elementsLockedPins.contains(pinConfig.getSelectedPin())){
					//restore the the actual version of elementsList
					elementsList.clear();
					for(AbstractElement ele : backupComponents){
						if(ele instanceof Element)
							elementsList.add(((Element)ele).cloneElement());
					}
					return false;
				}
			}
		}
		/*
		 * Remove the element to resolve from the list of elements
		 */
		elementsList.remove(elementToResolve);
		/*
		 * The following lines collect the pins currently in use to avoid be used on the new configuration of
		 * the component.
		 */
		ArrayList<String> currentUsedPins = getUsedPins(solutions);
		/* The first solution is calculated based on the elementToResolve configuration and the currently
		 * locked pins of the rest of the elements.
		 */
		Solution nextSolution;
		nextSolution = (Solution) getNextElementSolution(elementToResolve, elementsLockedPins, currentUsedPins, null, false);
		
		while(nextSolution != null){
			// First empty slot. If none is found the last slot is overwritten; solutionsCompleted
			// would normally have returned true before this point.
			int i;
			for(i = 0; i < solutions.length; i++){
				if(solutions[i] == null)
					break;
			}
			if(i == solutions.length)
				i = solutions.length-1;
			/*
			 * After store the new solution for this element, the function Resolve is called recursively,
			 * so the next element can find a new solution based on the pins currently in used by this element.
			 */
			solutions[i] = nextSolution.clone();
			//We add the necessary on the optional resource if for the element according the new configuration.
			if(solutions[i].getPinList().size() > 0){
				// The resource is chosen from the first pin configuration, using the pin index the
				// solution recorded for level 0.
				String pinValue = elementToResolve.getPinDistribution().get(0).getPins().get(solutions[i].getPinPositions()[0]);				
				ResourcesUtils.addComponentToResources(elementToResolve, pinValue, ((Category)categories).getResources(), -1);
			} else if(ResourcesUtils.componentRequiresResource(elementToResolve)){
				// For elements without pins, pin position 0 holds the optional-resource index, and
				// -1 means no particular resource.
				if(nextSolution.getPinPositions()[0] != -1)
					ResourcesUtils.addComponentToResources(elementToResolve, null, ((Category)categories).getResources(), nextSolution.getPinPositions()[0]);
				else
					ResourcesUtils.addComponentToResources(elementToResolve, null, ((Category)categories).getResources(), -1);
			}
			if(Resolve(solutions, elementsList))
				return true;
			/*
			 * If the Resolve returns false, then we need to find an alternative pin value until
			 * there's is no solution.
			 */
			ResourcesUtils.removeComponentFromResources(elementToResolve, ((Category)categories).getResources());
			// Undo this choice (resources and slot) before trying the next option for the same
			// element.
			solutions[i] = null;
			//If the solution didn't allocated pins, then it means that it is not possible to find a new solution based on the 
			//current configuration of the elements and the current element to resolve.
			if(nextSolution.getPinPositions() == null){
				//restore the the actual version of elementsList
				elementsList.clear();
				for(AbstractElement ele : backupComponents){
					if(ele instanceof Element)
						elementsList.add(((Element)ele).cloneElement());
				}
				return false;
			}
			// For a component without pins and with more than one optional resource, move the
			// level-0 position (its resource index) forward so the next call does not produce the
			// same choice again. Once the position is at or past the resource count, there are no
			// options left. A component with pins resumes from its stored positions instead.
			if(elementToResolve.getPinDistribution().size() == 0 && elementToResolve.getOptionalResources().size() > 1){
				if(nextSolution.getPinPositions()[0] >= elementToResolve.getOptionalResources().size()){
					//restore the the actual version of elementsList
					elementsList.clear();
					for(AbstractElement ele : backupComponents){
						if(ele instanceof Element)
							elementsList.add(((Element)ele).cloneElement());
					}
					return false;
				}
				nextSolution.getPinPositions()[0] = nextSolution.getPinPositions()[0] + 1; 
			}
			nextSolution = (Solution) getNextElementSolution(elementToResolve, elementsLockedPins, currentUsedPins, nextSolution.getPinPositions(), false);
		}
		//restore the the actual version of elementsList
		elementsList.clear();
		for(AbstractElement ele : backupComponents){
			if(ele instanceof Element)
				elementsList.add(((Element)ele).cloneElement());
		}
		return false;
	}

	private static boolean solutionsCompleted(Solution[] solutions){
		for(int i = 0; i < solutions.length; i++){
			if(solutions[i] == null)
				return false;
		}
		return true;
	}
	
	private static void getSolutionsFromCategory(Solution[] solutions){
		int solutionIndex = 0;
		for(AbstractElement Abscomponent : getElementsSorted(categories.getElements())){
			Element component = (Element) Abscomponent;
			Solution solution = new Solution(component.getName());
			int[] pinPossitions;
			if(component.getPinDistribution().size() > 0){
				pinPossitions = new int[component.getPinDistribution().size()];
				for(int i = 0; i < component.getPinDistribution().size(); i++){
					solution.addPin(component.getPinDistribution().get(i).getName(), component.getPinDistribution().get(i).getSelectedPin());
					pinPossitions[i] = getPinPosition(component.getPinDistribution().get(i).getSelectedPin(), component.getPinDistribution().get(i));
				}
				solution.setPinPositions(pinPossitions);
			} else { // this element has no pins
				pinPossitions = new int[1];
				pinPossitions[0] = -1;
				ArrayList<String> optionalResources = component.getOptionalResources();
				if(optionalResources.size() > 1){ // case of sensor adapters and complex devices
					for(int i = 0; i < optionalResources.size(); i++){
						Resource resource = ((Category)categories).getResources().get(optionalResources.get(i));
						if(resource != null){
							if(resource.getAssociatedComponents().contains(component.getName())){
								pinPossitions[0] = i;
							}
						}
					}
				}
				solution.setPinPositions(pinPossitions);
			}
			solutions[solutionIndex] = solution;
			solutionIndex++;
		}
	}
	
	/**
	 * Places newElement into categories, either directly or through a search that may re-assign
	 * other elements' pins. Prompts the user and sets actionCanceled when the search is abandoned.
	 * Uses the static categories field, so setCategories must be called before it. Clears deadline
	 * so the first attempt runs without a time limit.
	 */
	private static boolean resolveElement(Element newElement, int resolutionID) throws CloneNotSupportedException{
		deadline = -1;
		if(newElement.getPinDistribution().size() == 0){ 
			if(!ResourcesUtils.componentRequiresResource(newElement)){
				categories.addElement(newElement);
				return true;
			} else {
				if(ResourcesUtils.areFreeResources(newElement, ((Category)categories).getResources(), null)){
					ResourcesUtils.addComponentToResources(newElement, null, ((Category)categories).getResources(), -1);
					categories.addElement(newElement);
					return true;
				}
			}
		}
			// Verifies if it's possible to add/modify the component using the maximum number 
			// of pins supported by the radio module.
		String moduleType = XBeePlugin.getProjectValue(categories.getEditor().getProject(), "DEVICETYPE");
		int numPins = getUsedPins(categories, null).size();
		numPins += newElement.getPinDistribution().size();
		boolean canBeAdded = true;
		// Quick count check: pins already used plus one pin per configuration of the new element
		// must not exceed the number of pins the module can use.
		if(numPins > XBeePlugin.getDefault().getXBeeModulesManager().getModulePinsUsableNumber(moduleType))
			canBeAdded = false;
			
		ArrayList<Element> elements = new ArrayList<Element>();
		for(AbstractElement ele : categories.getElements())
			elements.add(((Element)ele).cloneElement());
		ArrayList<String> componentsLockedPins = getElementsLockedPins(elements, newElement);
		
		boolean freeResources = ResourcesUtils.areFreeResources(newElement, ((Category)categories).getResources(), componentsLockedPins);
		
		String errorTitle = "";
		String errorMessage = "";
		switch(resolutionID){
		case Resolutor.RESOLUTION_ADD_COMPONENT:
			errorTitle = RESOLUTION_TITLE_ADD_COMPONENT;
			if(!freeResources){
				errorMessage = RESOLUTION_MSG_ERROR_ADD_COMPONENT_RESOURCE;
				for(String componentName : ResourcesUtils.getComponentsUsingResource())
					errorMessage+="\n  - "+componentName;
			}
			else 
				errorMessage = RESOLUTION_MSG_ERROR_ADD_COMPONENT;
			break;
		case Resolutor.RESOLUTION_CHANGE_SETTING:
			errorTitle = RESOLUTION_TITLE_CHANGE_SETTING;
			if(!freeResources){
				errorMessage = RESOLUTION_MSG_ERROR_CHANGE_SETTING_RESOURCE;
				for(String componentName : ResourcesUtils.getComponentsUsingResource())
					errorMessage+="\n  - "+componentName;
			}
			else 
				errorMessage = RESOLUTION_MSG_ERROR_CHANGE_SETTING;
			break;
		case Resolutor.RESOLUTION_CHANGE_TEMPLATE:
			errorTitle = RESOLUTION_TITLE_CHANGE_TEMPLATE;
			errorMessage = RESOLUTION_MSG_CHANGE_TEMPLATE;
			break;
		default:
			errorTitle = RESOLUTION_TITLE_ADD_COMPONENT;
			errorMessage = RESOLUTION_MSG_ERROR_ADD_COMPONENT;
			break;
		}
		
		
		if(!canBeAdded || !freeResources){
			actionCanceled = true;
			openError(errorTitle, errorMessage);
			return false;
		}
	
		// One slot per existing element plus one for the new element; the existing elements fill
		// the first slots in position order.
		Solution[] solutions = new Solution[categories.getSize()+1];
		
		getSolutionsFromCategory(solutions);
		ArrayList<String> lockedPins = getElementsLockedPins((ArrayList<Element>) categories.getElements().clone(), null);
				
		
		/*
		 * Verifies if it's possible to add a component using a template that uses pins that are already in used
		 * by other components of the project.
		 */
		int cancelAction = 0;
		boolean skipTemplate = false;
		ArrayList<Template> templatesToTry = new ArrayList<Template>();
		if(newElement.getActiveTemplate().isLocked()){
			templatesToTry.add(newElement.getActiveTemplate().clone(newElement));
		} else {	
			// The clone keeps removals below from changing the list that getSimilarTemplates
			// returns.
			templatesToTry = (ArrayList<Template>) newElement.getSimilarTemplates(newElement.getActiveTemplate().getType()).clone();
		}
		
		for(Template temp : newElement.getTemplates()){
			skipTemplate = false;
			for(PinConfig pinConfig : temp.getPinConfigs()){
				if(pinConfig.isDynamic())
					continue;
				if(lockedPins.contains(pinConfig.getSelectedPin())){
					cancelAction++;
					skipTemplate = true;
					break;
				}
			}
			if(skipTemplate)
				templatesToTry.remove(temp);
		}
		
		// Cancel only when every template of the element clashes with pins fixed by other
		// elements.
		if(cancelAction == newElement.getTemplates().size())
			actionCanceled = true;

		if(actionCanceled){
			openError(errorTitle, errorMessage);
			return false;
		}
		
		boolean tryTemplates = true;
		boolean allPinsLocked;
		// Fail only when the last template to try still has every pin of its first configuration
		// locked.
		for(Template temp : templatesToTry){
			if(templatesToTry.get(templatesToTry.size()-1).getName().equals(temp.getName()))
				tryTemplates = false;
			newElement.setActiveTemplate(temp.getName());
			// Only the first pin configuration of the distribution is checked.
			Iterator<PinConfig> iter = newElement.getPinDistribution().iterator();
			if(iter.hasNext()){
				PinConfig pinConfig = iter.next();
				allPinsLocked = true;
				for(String pin : pinConfig.getPins()){
					if(!lockedPins.contains(pin)){
						allPinsLocked = false;
						break;
					}
				}
				if(allPinsLocked && !tryTemplates){
					// there isn't possible to add the component with any template using pins in used by others components.
					// we show a message indicating the pins locked.
					// After we stop iterating.
					actionCanceled = true;
					openError(errorTitle, errorMessage);		
					return false;
				}
			}
		}
		
		/*
		 * Verificamos si alguno de los pines de la configuración del módulo está en uso actualmente.
		 */
		boolean pinInUse = false;
		ArrayList<String> currentUsedPins = getUsedPins(solutions);
		for(PinConfig pinConfig : newElement.getPinDistribution()){
			if(!pinConfig.isDynamic())
				if(currentUsedPins.contains(pinConfig.getSelectedPin()))
					pinInUse = true;
		}

		ArrayList<Element> elementList = (ArrayList<Element>) categories.getElements().clone();
		elementList.add(newElement);
		// Try without disturbing others first; the question dialog appears only if a fixed pin is
		// already taken or this search fails.
		if(!pinInUse){	
			if(Resolve(solutions, elementList)){
				if(categories.hasElement(newElement.getName()))
					categories.removeElement(newElement.getName());
				categories.addElement(newElement);
				setElementsPins(solutions);
				return true;
			}
		}
		
		String questionTitle = "";
		String questionMessage = "";
		switch(resolutionID){
		case Resolutor.RESOLUTION_ADD_COMPONENT:
			questionTitle = RESOLUTION_TITLE_ADD_COMPONENT;
			questionMessage = RESOLUTION_MSG_ADD_COMPONENT;
			break;
		case Resolutor.RESOLUTION_CHANGE_SETTING:
			questionTitle = RESOLUTION_TITLE_CHANGE_SETTING;
			questionMessage = RESOLUTION_MSG_CHANGE_SETTING;
			break;
		case Resolutor.RESOLUTION_DEFAULT_SETTING:
			questionTitle = RESOLUTION_TITLE_DEFAULT_SETTING;
			questionMessage = RESOLUTION_MSG_DEFAULT_SETTING;
			break;
		case Resolutor.RESOLUTION_DEFAULT_COMPONENT:
			questionTitle = RESOLUTION_TITLE_DEFAULT_COMPONENT;
			questionMessage = RESOLUTION_MSG_DEFAULT_COMPONENT;
			break;
		case Resolutor.RESOLUTION_CHANGE_PIN:
			questionTitle = RESOLUTION_TITLE_CHANGE_PIN;
			questionMessage = RESOLUTION_MSG_CHANGE_PIN;
			break;
		case Resolutor.RESOLUTION_CHANGE_TEMPLATE:
			questionTitle = RESOLUTION_TITLE_CHANGE_TEMPLATE;
			questionMessage = RESOLUTION_MSG_CHANGE_TEMPLATE;
			break;
		}
		if(openQuestion(questionTitle, questionMessage)){
			//
			// Process of solving as much compromise as possible
			//
			deadline = (new Date()).getTime() + SEARCH_TIMEOUT; 

			ArrayList<String> elementLockedPins = new ArrayList<String>();
			int j;
			// We get the locked pins for the current element to resolve
			for(PinConfig pinConfig : newElement.getPinDistribution())
				if(!pinConfig.isDynamic())
					elementLockedPins.add(pinConfig.getSelectedPin());
			// we removed the conflicted pins.
			if(elementLockedPins.size() > 0){
				// Finds the earliest stored solution that holds, or for a non-shared resource
				// occupies, a pin the new element requires fixed. That solution and every later
				// one are discarded, so those elements get searched again.
				int breakIndex = -1;
				for(int i = 0; i < solutions.length && breakIndex == -1; i++){
					if(solutions[i] != null && solutions[i].getPinList().size() > 0){
						// In case the element to be set require resources to operate,
						//we need to verify the resources against the locked pins.
						if(ResourcesUtils.componentRequiresResource(newElement))
						for(Resource resource : ((Category)categories).getResources().values()){
							if(resource.getAssociatedComponents().contains(solutions[i].getName()) && !resource.isShared()){
								for(String pin : resource.getPins()){
									if(elementLockedPins.contains(pin))
										breakIndex = i;
								}
							}
						}
						for(String pin : solutions[i].getPinList().values()){
							if(elementLockedPins.contains(pin)){
								breakIndex = i;
								break;
							}
						}
					}
				}
				if(breakIndex != -1 && (breakIndex+1) < solutions.length){
					for(int i = breakIndex+1; i < solutions.length; i++){ 
						if(solutions[i] != null)
							ResourcesUtils.removeComponentFromResources(categories.getElement(solutions[i].getName()), ((Category)categories).getResources());
						solutions[i] = null;
					}
				}
			}
			// Frees stored solutions one at a time from the end and re-runs Resolve after each, so
			// re-assignment starts with the elements placed last and reaches earlier ones only
			// when needed.
			for(int i = 0; i < solutions.length; i++){
				j = 0;
				if(solutions[solutions.length-1-i] != null){
					for(j = 0; j < elementList.size(); j++){
						if(elementList.get(j).getName().equals(solutions[solutions.length-1-i].getName()))
							break;
					}
					ResourcesUtils.removeComponentFromResources(elementList.get(j), ((Category)categories).getResources());
					solutions[solutions.length-1-i] = null;
					if(Resolve(solutions, elementList)){
						// Even when a solution is found, the user can still refuse the resulting
						// pin changes.
						boolean canContinue = openPinsChangedDialog(getElementsSorted(categories.getElements()), solutions);
						if(canContinue){
							if(categories.getElements().contains(newElement))
								categories.getElements().remove(newElement.getName());
							System.out.println("Adding component "+newElement.getName());
							categories.addElement(newElement);
							setElementsPins(solutions);
							return true;
						} else {
							actionCanceled = true;
							return false;
						}
					}
				}
			}
			return false;			
		} else {
			actionCanceled = true;
			return false;
		}
	}
	
	public static ArrayList<String> getProjectLockedPins(){
		ArrayList<String> locked = new ArrayList<String>();
		for(AbstractElement element : categories.getElements()){
			if(((Element)element).getPinDistribution().size() > 0){
				for(PinConfig pinConfig : ((Element)element).getPinDistribution())
					if(!pinConfig.isDynamic())
						locked.add(pinConfig.getSelectedPin());
			}
		}
		return locked;
	}
	
	public static void setCategories(AbstractCategory cat){
		actionCanceled = false;
		categories = cat;
	}
	
	public static boolean getActionCanceled(){
		return actionCanceled;
	}
	
	/**
	 * Writes each solution's pins back to the model element with the same name; solutions for
	 * names not in categories are skipped.
	 */
	public static void setElementsPins(Solution[] solutions){
		Element ele;
		ArrayList<String> pins = new ArrayList<String>();
		for(Solution solution : solutions){
			if(solution != null){
				ele = (Element)categories.getElement(solution.getName());
				if(ele != null){
					pins.addAll(solution.getUsedPins());
					for(String pinName : solution.getPinList().keySet()){
						for(PinConfig pinConfig : ele.getPinDistribution()){
							if(pinConfig.getName().equals(pinName))
								pinConfig.setSelectedPin(solution.getPinList().get(pinName));
						}
					}
					ele.setUsedPins(solution.getUsedPins());
				}
			}
		}
	}
	
	/**
	 * Selection sort by getPosition. Assumes positions are below 99999 and unique names; a
	 * position at or above that would leave minValueName stale.
	 */
	private static ArrayList<Element> getElementsSorted(ArrayList<AbstractElement> elements){
		ArrayList<Element> componentsSorted = new ArrayList<Element>();
		HashMap<String, Integer> componentsPositions = new HashMap<String, Integer>();
    	for(AbstractElement element : elements){
    		componentsPositions.put(element.getName(), element.getPosition());
    	}
    	int componentsToAdd = componentsPositions.size();
    	int minValue = 99999;
    	String minValueName = null;
    	while(componentsSorted.size() < componentsToAdd){
    		minValue = 99999;
    		for(String key : componentsPositions.keySet()){
    			if(componentsPositions.get(key) < minValue){
    				minValue = componentsPositions.get(key);
    				minValueName = key;
    			}
    		}
    		componentsPositions.get(minValueName).intValue();
    		componentsPositions.remove(minValueName);
    		for(AbstractElement ele : elements){
    			if(ele.getName().equals(minValueName)){
    				componentsSorted.add((Element)ele);
    				break;
    			}
    		}
    	}
    	return componentsSorted;
	}
	
	/**
	 * Runs the job on the UI thread through the workbench progress service, forked and not
	 * cancelable. Exceptions are only printed, so callers rely on success.
	 */
	private static void runWithProgress(final IRunnableWithProgress op){
		GraphicEditorPlugin.getDefault();
		GraphicEditorPlugin.getStandardDisplay().syncExec(
				new Runnable() {		
					public void run() { 
						try {
							PlatformUI.getWorkbench().getProgressService()
								.run(true, false, op);
						} catch (InvocationTargetException e1) {
							e1.printStackTrace();
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
			);
	}

	private static boolean openQuestion(final String errorTitle, final String questionMessage){
		GraphicEditorPlugin.getStandardDisplay().syncExec(
				new Runnable() {
					public void run() {
						MessageDialog dialog = new MessageDialog(GraphicEditorPlugin.getStandardDisplay().getActiveShell(), 
								errorTitle, null, questionMessage, MessageDialog.QUESTION, new String[] { "Yes", "No" }, 0) {
							public Image getQuestionImage() {
								return XBeeEditorUIImages.getImage("IMG_RESOLUTOR_WIZARD");
							}
						};

						int answer = dialog.open();
						// Button 0 ("Yes") has index 0, which is the same value as
						// MessageDialog.OK.
						if(answer == MessageDialog.OK)
							questionAnswer = true;
						else questionAnswer = false;
					}		
		});
		return questionAnswer;
	}
	
	private static boolean settingAddsPinToConfig(ElementSetting setting, String newSettingValue){
		for(PinConfig settingPinConfig : setting.getPinDependences()){
			if(settingPinConfig.getSettinValue().equals(newSettingValue)){
				if(settingPinConfig.getPins().size() > 0){
					return true;
				}
			}
		}
		return false;
	}
	
	private static ArrayList<String> getElementsLockedPins(ArrayList<Element> elementsList, Element elementToResolve){
		ArrayList<String> lockedPins = new ArrayList<String>();
		for(AbstractElement element : elementsList){
			if(elementToResolve != null && element.getName().equals(elementToResolve.getName()))
				continue;
			for(PinConfig pinConfig : ((Element)element).getPinDistribution()){
				if(!pinConfig.isDynamic())
					lockedPins.add(pinConfig.getSelectedPin());
			}
		}
		return lockedPins;
	}
	
	private static boolean openPinsChangedDialog(final ArrayList<Element> components, final Solution[] solutions){
		GraphicEditorPlugin.getStandardDisplay().syncExec(
				new Runnable() {
					public void run() {
						PinsChangedDialog pinsChangedDialog = new PinsChangedDialog(GraphicEditorPlugin.getStandardDisplay().getActiveShell(), components, solutions);
		    			boolean pinsChanged = false;

						for(AbstractElement component : components){
							if(pinsChanged)
								break;
							for(Solution solution : solutions){
								if(solution != null && solution.getName().equals(component.getName())){
									if(PinsChangedDialog.componentPinsChanged(component, solution)){
										pinsChanged = true;
										break;
									}
								}
							}
							
						}
						if(pinsChanged){
							int answer = pinsChangedDialog.open();
								if(answer == MessageDialog.OK)
								pinChangedAnswer = true;
								else pinChangedAnswer = false;
						} else
							pinChangedAnswer = true;
					}		
		});
		return pinChangedAnswer;
	}
	
	private static void openError(final String errorTitle, final String errorMessage){
		GraphicEditorPlugin.getDefault();
		GraphicEditorPlugin.getStandardDisplay().syncExec(
				new Runnable() {
					public void run() {
						GraphicEditorPlugin.getDefault();
						MessageDialog.openError(GraphicEditorPlugin.getStandardDisplay().getActiveShell(), errorTitle, errorMessage);
					}
		});
	}
	
	public static boolean resolveTemplateModification(Element element, Template newTemplate, AbstractCategory categories){
		runWithProgress(declareResolveTemplateModificationRunnable(element, newTemplate, categories));
		return success;
	}
	
	private static IRunnableWithProgress declareResolveTemplateModificationRunnable(final Element element, final Template newTemplate, final AbstractCategory categories){
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			// Returns without touching success, so the previous value of that static field is
			// returned.
			if(element.getActiveTemplate().getName().equals(newTemplate.getName()))
					return;				
			monitor.beginTask("Looking for a solution...", IProgressMonitor.UNKNOWN);
			setCategories(categories); 
			AbstractElement backupElement = null;
			try {
				backupElement = element.cloneElement();
			} catch (CloneNotSupportedException e2) {
				e2.printStackTrace();
			}
			categories.removeElement(element.getName());
			element.setActiveTemplate(newTemplate.getName());
			element.getActiveTemplate().setLocked(true);
			try {
				if(!resolveElement(element, RESOLUTION_CHANGE_TEMPLATE)){
					newTemplate.setElement((Element)backupElement);
					categories.addElement((Element)backupElement);
					success = false;
					return;
				}
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
				success = false;
				return;
			}
			element.getActiveTemplate().setLocked(false);
			success = true;
			return;
		}
	}; 
	return runnable;
	}
	
	/**
	 * Solution for an element with no pin configurations. Pin position 0 is the index into its
	 * optional resources, and null means no resource index remains to try. An element with at most
	 * one optional resource always gets the single position {-1}.
	 */
	private static Solution getNextNotPinsComponentSolution(AbstractElement component, int[] pinPositions){
		Solution solution = new Solution(component.getName());
		if(((Element)component).getOptionalResources().size() > 1){// case of sensor adapters and complex devices
			int resourceIndex;
			if(pinPositions == null){
				pinPositions = new int[1];
			} 
			resourceIndex = pinPositions[0];
			if(resourceIndex < ((Element)component).getOptionalResources().size()){
				// If the resource at this index cannot be resolved, the following indexes are
				// tried in turn until one can be resolved.
				while(resourceIndex < ((Element)component).getOptionalResources().size()
						&& !ResourcesUtils.resolveResourcePin((Element) component, null, ((Category)categories).getResources(), resourceIndex))
					resourceIndex++;
				if(resourceIndex >= ((Element)component).getOptionalResources().size())
					return null;
				pinPositions[0] = resourceIndex;
				solution.setPinPositions(pinPositions);
				return solution;
			} else { // there aren't more possible solutions for this element
				return null;
			}
		} else { // case of regular components which dont have pin configurations
			solution.setPinPositions(new int[] {-1});
			return solution;
		}
	}
	
	
}
