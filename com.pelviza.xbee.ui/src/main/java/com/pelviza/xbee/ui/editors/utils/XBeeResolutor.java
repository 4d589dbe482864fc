/*
 * Finds and applies pin assignments so that adding a component, changing a setting or a pin, or
 * restoring defaults leaves no two components on the same pin. Each public resolve method wraps
 * its work in a progress runnable, runs it on the display thread through the workbench progress
 * service, and then reads the outcome from the static success flag, because a runnable returns
 * nothing. The configuration, the cancel and success flags and the last dialog answer are static
 * and shared, so these calls must not overlap, and setConfigurationContents must run before a
 * search. resolveComponent checks a pin budget, seeds one solution per existing component and
 * calls the backtracking Resolve, which places components in position order using
 * getNextComponentSolution.
 */
package com.pelviza.xbee.ui.editors.utils;

import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.ui.XBeeUIImages;
import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;
import com.pelviza.xbee.ui.editors.models.ComplexXBeeComponent;
import com.pelviza.xbee.ui.editors.models.ComponentSetting;
import com.pelviza.xbee.ui.editors.models.ConfigurationContents;
import com.pelviza.xbee.ui.editors.models.SimpleXBeeComponent;
import com.pelviza.xbee.ui.editors.models.XBeePinConfig;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

public class XBeeResolutor {
	/**
	 * Resolution IDs choose the dialog title and message in resolveComponent and are passed on to
	 * resetToDefaults.
	 */
	public final static int RESOLUTION_ADD_COMPONENT = 0;
	public final static int RESOLUTION_CHANGE_SETTING = 1;
	public final static int RESOLUTION_DEFAULT_SETTING = 2;
	public final static int RESOLUTION_DEFAULT_COMPONENT = 3;
	public final static int RESOLUTION_CHANGE_PIN = 4;
	
	public static final String RESOLUTION_TITLE_ADD_COMPONENT = "Component add problem";
	public static final String RESOLUTION_TITLE_CHANGE_SETTING = "Setting change problem";
	/**
	 * Same text as the change-setting title, so both setting cases show one dialog title.
	 */
	public static final String RESOLUTION_TITLE_DEFAULT_SETTING = "Setting change problem";
	public static final String RESOLUTION_TITLE_DEFAULT_COMPONENT = "Component change problem";
	public static final String RESOLUTION_TITLE_CHANGE_PIN = "Pin change problem";
	
	public static final String RESOLUTION_MSG_ADD_COMPONENT = "The component couldn't be added because it needs some pin(s) that are already used by other components.\n\n" +
			"The editor can try to find a global solution to add the new component, but this may cause some pins re-assignation in other components. Do you want to continue?";
	public static final String RESOLUTION_MSG_CHANGE_SETTING = "The setting couldn't be changed because it depends on some pin(s) that are already used by other components.\n\n" +
			"The editor can try to find a global solution to change the value of the setting, but this may cause some pins re-assignation in other components. Do you want to continue?";
	public static final String RESOLUTION_MSG_DEFAULT_SETTING = "The setting couldn't be configured with its default value because it depends on some pin(s) that are already used by other components.\n\n" +
			"The editor can try to find a global solution to change the value of the setting, but this may cause some pins re-assignation in other components. Do you want to continue?";
	public static final String RESOLUTION_MSG_DEFAULT_COMPONENT = "The component couldn't be configured with its default values because it needs some pin(s) that are already used by other components.\n\n" +
			"The editor can try to find a global solution to modify the component, but this may cause some pins re-assignation in other components. Do you want to continue?";
	public static final String RESOLUTION_MSG_CHANGE_PIN = "The pin couldn't be changed because the desired pin value is already used by other components.\n\n" +
			"The editor can try to find a global solution to change the pin value, but this may cause some pins re-assignation in other components. Do you want to continue?";
	
	/**
	 * Only adding a component and changing a setting have their own out-of-pins message; every
	 * other resolution ID falls back to the add-component text in resolveComponent's switch.
	 */
	public static final String RESOLUTION_MSG_ERROR_ADD_COMPONENT = "The component couldn't be added because there are not enough free pins.\n\n" +
			"Remove any component from the project and try again.";
	public static final String RESOLUTION_MSG_ERROR_CHANGE_SETTING = "The setting couldn't be changed because there are not enough free pins for the new value.\n\n" +
			"Remove any component from the project and try again.";	
	
	/**
	 * Configuration searched and written by resolveComponent, getSolutionsFromConfigContents,
	 * getProjectLockedPins and setComponentsPins; until setConfigurationContents assigns it, those
	 * methods dereference null.
	 */
	private static ConfigurationContents configurationContents;
	/**
	 * Set when an error dialog is shown or the user answers No, and cleared by
	 * setConfigurationContents, so callers can tell a cancelled action from a search that found
	 * nothing.
	 */
	private static boolean actionCanceled = false;
	/**
	 * Result channel from the runnables to the public resolve methods, which return it once the
	 * runnable has finished.
	 */
	private static boolean success = false;
	
	/**
	 * Written inside the dialog's syncExec block and read by openQuestion once syncExec has
	 * returned.
	 */
	static boolean questionAnswer = false;
	
	/**
	 * The built runnable backs up the setting's component, removes it from the configuration,
	 * applies the pin configs tied to the new value, and lets resolveComponent add it back with
	 * fresh pins; if the search fails, the backup takes the component's place.
	 */
	private static IRunnableWithProgress declareResolveSettingModificationRunnable(final ComponentSetting setting, final String newSettingValue, final ConfigurationContents configContents, final int resolutionID){
		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				monitor.beginTask("Looking for a solution...", IProgressMonitor.UNKNOWN);
				
				// Points the resolver at this configuration and clears the cancel flag before
				// resolveComponent reads either.
				setConfigurationContents(configContents);
				
				AbstractXBeeComponent backupComponent;				
				try {
					// Any component that is not the simple type is cast to the complex type for
					// cloning.
					if(setting.getComponent() instanceof SimpleXBeeComponent)
						backupComponent = ((SimpleXBeeComponent)setting.getComponent()).cloneComponent();
					else
						backupComponent = ((ComplexXBeeComponent)setting.getComponent()).cloneComponent();
				} catch (CloneNotSupportedException e1) {
					e1.printStackTrace();
					success = false;
					return;
				}
				// Removing the component first keeps its current pins out of the used-pin count
				// and the seeded solutions, so it is not counted twice against itself;
				// resolveComponent adds it back on success.
				XBeeResolutor.configurationContents.removeChild(setting.getComponent().getName());
				
				for(XBeePinConfig settingPinConfig: setting.getPinDependences()){	// Change the component settings depending configs 
					// Only pin configs tied to the new setting value are applied; configs for
					// other values are left as they are.
					if(settingPinConfig.getSettinValue().equals(newSettingValue)){
						if(settingPinConfig.getPins().size() > 0){
							try {
								// A config whose name the component already has is not added
								// again, which prevents duplicate entries.
								if(setting.getComponent().getPinConfigFromID(settingPinConfig.getName()) == null){
									// Marking an editable config dynamic lets the search move it
									// among its candidate pins instead of keeping its selected
									// pin.
									if(settingPinConfig.isEditable())
										settingPinConfig.setDynamic(true);
									setting.getComponent().addPinConfig(settingPinConfig.clone(setting.getComponent()));
								}
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
								success = false;
								return;
							}
						}else{
							// A config with no candidate pins means the new value releases that
							// pin, so the config is removed by name.
							setting.getComponent().removePinConfigByName(settingPinConfig.getName());
						}
					}
				}				
				
				try {
					if(!resolveComponent(setting.getComponent(), resolutionID)){
						// On failure the setting and the configuration both point at the
						// unmodified backup, and the edited component is dropped.
						setting.setComponent(backupComponent);
						XBeeResolutor.configurationContents.addChild(backupComponent);
						success = false;
						return;
					}
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
					success = false;
					return;
				}
				success = true;		
			}
			
		};
		return runnable;
	}
	
	/**
	 * Tries to find a solution to prevent the number of requested pins for a certain setting value to be higher than the free pins.
	 * If there is a solution then it is applied. 
	 * @param resolutionID 
	 * @see XBeeResolutor#RESOLUTION_CHANGE_SETTING
	 * @see XBeeResolutor#RESOLUTION_DEFAULT_SETTING
	 */
	public static boolean resolveSettingModification(final ComponentSetting setting, final String newSettingValue, final ConfigurationContents configContents, final int resolutionID, boolean runWithProgress) {
		// A setting with no pin dependences cannot cause a conflict, so the change is accepted
		// without a search.
		if(!setting.hasPinDependences())
			return true;
		
		// If no config for the new value needs pins, the value only releases pins: its configs are
		// removed and no search is needed.
		if(!settingAddsPinToConfig(setting, newSettingValue)){
			for(XBeePinConfig settingPinConfig: setting.getPinDependences()){
				if(settingPinConfig.getSettinValue().equals(newSettingValue))
					setting.getComponent().removePinConfigByName(settingPinConfig.getName());
			}
			return true;
		}
		
		if(runWithProgress){
			runWithProgress(declareResolveSettingModificationRunnable(setting, newSettingValue, configContents, resolutionID));
		}else{
			try {
				// Without a progress dialog the runnable runs on the caller's thread; the dialogs
				// it may open still switch to the display thread through syncExec.
				declareResolveSettingModificationRunnable(setting, newSettingValue, configContents, resolutionID).run(new NullProgressMonitor());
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
	
	private static IRunnableWithProgress declareResolveSettingDefaultModificationRunnable(final ComponentSetting setting, final ConfigurationContents configContents){
		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				monitor.beginTask("Looking for a solution...", IProgressMonitor.UNKNOWN);
				// resetToDefaults receives the default-setting ID, which selects the matching
				// dialog text if a conflict has to be resolved.
				success = setting.resetToDefaults(RESOLUTION_DEFAULT_SETTING);
			}
			
		};
		return runnable;
	}
	
	/**
	 * Tries to find a solution to prevent the number of requested pins for the default setting value to be higher than the free pins.
	 * If there is a solution then it is applied. 
	 */
	public static boolean resolveSettingDefaultModification(ComponentSetting setting, ConfigurationContents configContents){
		runWithProgress(declareResolveSettingDefaultModificationRunnable(setting, configContents));
		return success;
	}
	
	private static IRunnableWithProgress declareResolveComponentDefaultModificationRunnable(final AbstractXBeeComponent component, final ConfigurationContents configContents){
		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				monitor.beginTask("Looking for a solution...", IProgressMonitor.UNKNOWN);
				// Same pattern for a whole component; the default-component ID selects the dialog
				// text.
				success = component.resetToDefaults(RESOLUTION_DEFAULT_COMPONENT);				
			}
			
		};
		return runnable;
	}
	
	/**
	 * Tries to find a solution to prevent the number of requested pins for the component to be higher than the free pins.
	 * If there is a solution then it is applied. 
	 */
	public static boolean resolveComponentDefaultModification(AbstractXBeeComponent component, ConfigurationContents configContents){
		runWithProgress(declareResolveComponentDefaultModificationRunnable(component, configContents));
		return success;
	}
		
	/**
	 * The built runnable fixes the pin config at the requested pin and re-resolves its component
	 * against the others, restoring the backup component when no arrangement exists.
	 */
	private static IRunnableWithProgress declareResolvePinModificationRunnable(final XBeePinConfig pinConfig, final String newPin, final ConfigurationContents configContents){
		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				monitor.beginTask("Looking for a solution...", IProgressMonitor.UNKNOWN);
				
				setConfigurationContents(configContents);
				AbstractXBeeComponent component = pinConfig.getComponent();
				AbstractXBeeComponent backupComponent = null;
				try {
					if(component instanceof SimpleXBeeComponent)
						backupComponent = ((SimpleXBeeComponent)component).cloneComponent();
					else
						backupComponent = ((ComplexXBeeComponent)component).cloneComponent();
				} catch (CloneNotSupportedException e1) {
					e1.printStackTrace();
				}
				// The component leaves the configuration so its own old pin does not count as used
				// when it is placed again.
				XBeeResolutor.configurationContents.removeChild(component.getName());
				// The dynamic flag is saved and cleared so the search treats the requested pin as
				// locked and cannot move it; the flag is restored on both outcomes.
				boolean isDynamic = pinConfig.isDynamic();
				pinConfig.setDynamic(false);
				pinConfig.setSelectedPin(newPin);
				try {
					if(!resolveComponent(component, RESOLUTION_CHANGE_PIN)){
						// On failure the backup goes back into the configuration and the pin
						// config is re-attached to it.
						XBeeResolutor.configurationContents.addChild(backupComponent);
						pinConfig.setComponent(backupComponent);
						pinConfig.setDynamic(isDynamic);
						success = false;
						return;
					}
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
					success = false;
					return;
				}
				// Restoring the flag lets later searches move this pin again when it was dynamic
				// before.
				pinConfig.setDynamic(isDynamic);
				success = true;
			}
			
		};
		return runnable;
	}
	
	/**
	 * Tries to find a solution to allow another pin mapping of a certain pin config.
	 * If there is a solution then it is applied. 
	 */
	public static boolean resolvePinModification(XBeePinConfig pinConfig, String newPin, ConfigurationContents configContents){
		runWithProgress(declareResolvePinModificationRunnable(pinConfig, newPin, configContents));
		return success;
	}
	
	/**
	 * The built runnable first aligns the new component's pin configs with its current setting
	 * values, then resolves its pins against the configuration.
	 */
	private static IRunnableWithProgress declareResolveAddNewComponentRunnable(final AbstractXBeeComponent newComponent, final ConfigurationContents configContents){
		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				monitor.beginTask("Looking for a solution...", IProgressMonitor.UNKNOWN);
				
				setConfigurationContents(configContents);
				
				// Settings are resolved before the search so the pin distribution being placed
				// matches the values the settings hold.
				for(ComponentSetting setting: newComponent.getSettings())
					XBeeResolutor.resolveSetting(setting, newComponent);
				try {
					success = resolveComponent(newComponent, RESOLUTION_ADD_COMPONENT);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
					success = false;
				}
				
			}
			
		};
		return runnable;
	}
	
	public static boolean resolveAddNewComponent(AbstractXBeeComponent newComponent, ConfigurationContents configContents){
		runWithProgress(declareResolveAddNewComponentRunnable(newComponent, configContents));
		return success;
	}
	
	/**
	 * For each pin dependence whose value equals the setting's current value, the component's
	 * config of the same name (the first match only) is replaced by a clone, or just removed when
	 * the dependence has no candidate pins. Child settings are handled the same way recursively,
	 * so nested settings also shape the pin distribution.
	 */
	private static void resolveSetting(ComponentSetting setting, AbstractXBeeComponent component){
		for(XBeePinConfig settingPinConfig: setting.getPinDependences()){
			if(settingPinConfig != null && settingPinConfig.getSettinValue().equals(setting.getValue())){
				ArrayList<XBeePinConfig> pinDistribution = component.getPinDistribution();
				for(int i = 0; i < pinDistribution.size(); i++){
					if(pinDistribution.get(i).getName().equals(settingPinConfig.getName())){
						component.removePinConfig(pinDistribution.get(i));
						break;
					}
				}
				if(settingPinConfig.getPins().size() > 0)
					try {
						component.addPinConfig(settingPinConfig.clone(setting.getComponent()));
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
			}
		}
		
		if(setting.hasChildren()){
			for(ComponentSetting childSetting: setting.getChildren())
				resolveSetting(childSetting, component);
		}
	}
	
	/**
	 * Collects every pin used by the configuration's components except the one with the excluded
	 * component's name; a null exclusion includes all, a null configuration gives an empty list,
	 * and duplicates are kept, so the size counts pin uses.
	 */
	private static ArrayList<String> getUsedPins(ConfigurationContents configurationContents, AbstractXBeeComponent excludeComponent){
		ArrayList<String> usedPins = new ArrayList<String>();
		if(configurationContents != null){
			for(AbstractXBeeComponent component: configurationContents.getChildren().values()){
				if(excludeComponent != null && !component.getName().equals(excludeComponent.getName()) || excludeComponent == null)
					for(String pin: component.getUsedPins())
						usedPins.add(pin);
			}
		}
		return usedPins;
	}
	
	/**
	 * Drops from the map every component that already has a solution, matched by name, so Resolve
	 * only searches unsolved components.
	 */
	public static void purgeComponentsToAdd(Solution[] solutions, HashMap<String, AbstractXBeeComponent> componentsToAdd){
		for(int i = 0; i < solutions.length; i++){
			if(solutions[i] != null)
				componentsToAdd.remove(solutions[i].getName());
		}
	}
	
	/**
	 * Concatenates the used pins of all filled solution slots; empty slots are skipped.
	 */
	private static ArrayList<String> getUsedPins(Solution[] solutions){
		ArrayList<String> usedPins = new ArrayList<String>();
		for(int i = 0; i < solutions.length; i++){
			if(solutions[i] != null)
				usedPins.addAll(solutions[i].getUsedPins());
		}
		
		return usedPins;
	}
	
	/**
	 * Backtracking step for one component: returns the next pin assignment after the one encoded
	 * in pinPositions, or null when none is left. pinPositions holds, per pin config, the index
	 * into its candidate pins, with -1 meaning not yet chosen; passing null starts from the first
	 * candidate. A component without pins has one assignment, the empty one, given on the first
	 * call only.
	 */
	private static Solution getNextComponentSolution(AbstractXBeeComponent component, ArrayList<String> componentsLockedPins, ArrayList<String> currentUsedPins, int[] pinPositions, boolean goingBack){
		// Example: configs A with candidates [p1,p2] and B with [p1,p3], all dynamic, nothing
		// used. A first call gives A=p1, skips p1 for B, and returns A=p1, B=p3 with positions
		// [0,1]. The next call resumes at B, finds no candidate after p3, resets to [0,-1] and
		// recurses with goingBack set: A moves to p2, B restarts at p1, giving positions [1,0].
		Solution solution = new Solution(component.getName());
		int componentLevel = 0;
		
		if(component.getPinDistribution().size() == 0){
			solution.setPinPositions(new int[0]);
			// A component with no pin configs has exactly one solution, the empty one: it is
			// returned on the first call, and null on a resumed call ends the search.
			return pinPositions == null ? solution : null;
		}
		if(pinPositions != null){
			// The resume point is the highest level that has a chosen index; every level below it
			// is rebuilt from the stored indexes, or from the selected pin for locked configs.
			for(int i = 0; i < pinPositions.length; i++){
				if(pinPositions[i] != -1)
					componentLevel = i;
			}
			for(int i = 0; i < componentLevel; i++){
				if(component.getPinDistribution().get(i).isDynamic())
					solution.addPin(component.getPinDistribution().get(i).getName(), component.getPinDistribution().get(i).getPins().get(pinPositions[i]));
				else
					solution.addPin(component.getPinDistribution().get(i).getName(), component.getPinDistribution().get(i).getSelectedPin());
			}
		}else{
			// A fresh search marks every level as unchosen.
			pinPositions = new int[component.getPinDistribution().size()];
			for(int i = 0; i < pinPositions.length; i++){
				pinPositions[i] = -1;
			}
		}

		// Pins this component keeps fixed; if another component also fixes one of them, no
		// assignment can exist and the search ends at once.
		ArrayList<String> componentLockedPins = new ArrayList<String>();
		for(XBeePinConfig pinConfig : component.getPinDistribution()){
			if(!pinConfig.isDynamic())
				componentLockedPins.add(pinConfig.getSelectedPin());
		}
		
		for(String pin: componentLockedPins){
			if(componentsLockedPins.contains(pin)){
				return null;
			}
		}
		
		for(; componentLevel < component.getPinDistribution().size(); componentLevel++){
			XBeePinConfig pinConfig = component.getPinDistribution().get(componentLevel);
			int pinPosibility = pinPositions[componentLevel];
			// Each pass advances the candidate index, so a resumed level tries the candidate after
			// the one it stored.
			while(pinPosibility < pinConfig.getPins().size()){
				pinPosibility++;
				// Backtrack when this level has no candidates left, or when a locked config would
				// only repeat its one pin: while going back, or at the last level after it was
				// already chosen. Levels from here on are reset to -1 so the recursive call
				// resumes one level higher; at level 0 nothing is left.
				if(pinPosibility > pinConfig.getPins().size() - 1 || !pinConfig.isDynamic() && (goingBack || 
						componentLevel == component.getPinDistribution().size() - 1 && pinPositions[componentLevel] != -1)){
					// No more candidates at this level: go back to the previous levels
					if(componentLevel != 0){
						for(int i = componentLevel; i < component.getPinDistribution().size(); i++)
							pinPositions[i] = -1;
						return getNextComponentSolution(component, componentsLockedPins, currentUsedPins, pinPositions, true);
					}
					return null;
				}
				if(!pinConfig.isDynamic()){
					// A locked pin that clashes with another component's locked pin, a pin already
					// used by placed solutions, or a pin already in this partial solution rejects
					// the level; at the last level the next pass backtracks.
					if(componentsLockedPins.contains(pinConfig.getSelectedPin()) || currentUsedPins.contains(pinConfig.getSelectedPin()) || solutionContainsPin(solution, pinConfig.getSelectedPin())){
						if(componentLevel == component.getPinDistribution().size() - 1)
							goingBack = true;
						continue;
					}
					
					componentLockedPins.add(pinConfig.getSelectedPin());
					solution.addPin(pinConfig.getName(), pinConfig.getSelectedPin());
					// The stored index of a locked config is the position of its selected pin
					// among the candidates.
					pinPositions[componentLevel] = getPinPosition(pinConfig.getSelectedPin(), pinConfig);
				}else{
					// A dynamic candidate is rejected if another component locks it, this
					// component fixes it on another config, a placed solution uses it, or this
					// partial solution already holds it.
					if(componentsLockedPins.contains(pinConfig.getPins().get(pinPosibility)) || componentLockedPins.contains(pinConfig.getPins().get(pinPosibility)) ||
							currentUsedPins.contains(pinConfig.getPins().get(pinPosibility)) || solutionContainsPin(solution, pinConfig.getPins().get(pinPosibility)))
						continue;
					
					solution.addPin(pinConfig.getName(), pinConfig.getPins().get(pinPosibility));
					pinPositions[componentLevel] = pinPosibility;
				}
				
				// At the last level the assignment is complete, and the positions stored with it
				// let the next call resume after it.
				if(componentLevel == component.getPinDistribution().size() - 1){
					solution.setPinPositions(pinPositions);
					return solution;
				}
				// Moves on to the next level, which starts from its stored index.
				break;
			}
		}
		
		return null;
	}
	
	/**
	 * Linear scan over the pins already assigned in the partial solution.
	 */
	private static boolean solutionContainsPin(Solution solution, String pin){
		for(String solutionPin: solution.getPinList().values()){
			if(pin.equals(solutionPin)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Index of the pin among the config's candidates, or -1 when it is not one of them.
	 */
	private static int getPinPosition(String pin, XBeePinConfig pinConfig){
		for(int i = 0; i <  pinConfig.getPins().size(); i++){
			if(pinConfig.getPins().get(i).equals(pin))
				return i;
		}
		
		return -1;
	}
	
	/**
	 * Depth-first search: picks the unsolved component with the lowest position, tries each of its
	 * assignments in turn in a free slot, and recurses on the rest. On false, every slot it filled
	 * has been cleared again, so the caller's array is as it was before the call.
	 */
	public static boolean Resolve(Solution[] solutions, HashMap<String, AbstractXBeeComponent> componentsList) throws CloneNotSupportedException{	
		// No components left, or every slot filled, means the current assignment is complete.
		if(componentsList.isEmpty() || solutionsCompleted(solutions))
				return true;
		
		// HashMap.clone is shallow: the components are shared, but removing keys does not touch
		// the caller's map.
		HashMap<String, AbstractXBeeComponent> componentsToAdd = (HashMap<String, AbstractXBeeComponent>)componentsList.clone();		
		
		XBeeResolutor.purgeComponentsToAdd(solutions, componentsToAdd);
				
		
		String key = XBeeResolutor.getComponentsSorted(componentsToAdd).get(0).getName();
		AbstractXBeeComponent componentToResolve = componentsToAdd.get(key);
		
		// Locked pins of every other component in the list; a locked pin of the chosen component
		// that appears among them cannot be moved, so this branch fails at once.
		ArrayList<String> componentsLockedPins = XBeeResolutor.getComponentsLockedPins(componentsList, componentToResolve);
		
		for(XBeePinConfig pinConfig : componentToResolve.getPinDistribution())
			if(!pinConfig.isDynamic())
				if(componentsLockedPins.contains(pinConfig.getSelectedPin()))
					return false;
		
		componentsToAdd.remove(key);
		
		// Pins of already placed solutions, taken once and kept while the alternatives for this
		// component are tried.
		ArrayList<String> currentUsedPins = XBeeResolutor.getUsedPins(solutions);
		
		Solution solution = getNextComponentSolution(componentToResolve, componentsLockedPins, currentUsedPins, null, false); 
		while(solution != null){
			int i;
			// The chosen assignment goes into the first empty slot.
			for(i = 0; i < solutions.length; i++){
				if(solutions[i] == null)
					break;
			}
			
			if(i ==  solutions.length)
				i = solutions.length - 1;
			solutions[i] = solution.clone();
			
			if(XBeeResolutor.Resolve(solutions, componentsToAdd)){
				return true;
			}else{
				// Clearing the slot frees its pins before the next assignment is tried, which
				// resumes from the positions stored in the rejected one.
				solutions[i] = null;
				solution = getNextComponentSolution(componentToResolve, componentsLockedPins, currentUsedPins, solution.getPinPositions(), false);
			}
		}

		return false;
	}
	
	/**
	 * True only when no slot is null; an empty array counts as complete.
	 */
	private static boolean solutionsCompleted(Solution[] solutions){
		for(int i = 0; i < solutions.length; i++)
			if(solutions[i] == null)
				return false;
		return true;
	}
	
	/**
	 * Fills slots 0 to n-1, in position order, with each component's current selected pins and
	 * their candidate indexes, and leaves the remaining slot for the component being placed.
	 * Components with no pin configs get a solution without pin positions.
	 */
	private static void getSolutionsFromConfigContents(Solution[] solutions){
		
		int i = 0;
		for(AbstractXBeeComponent component: getComponentsSorted(configurationContents.getChildren())){
			Solution solution = new Solution(component.getName());
			if(component.getPinDistribution().size() > 0){
				int[] pinPossitions = new int[component.getPinDistribution().size()];
				for(int k = 0; k < component.getPinDistribution().size(); k++){
					solution.addPin(component.getPinDistribution().get(k).getName(), component.getPinDistribution().get(k).getSelectedPin());
					pinPossitions[k] = getPinPosition(component.getPinDistribution().get(k).getSelectedPin(), component.getPinDistribution().get(k));
				}
				solution.setPinPositions(pinPossitions);
			}
			solutions[i] = solution;
			i++;
		}
	}
		
	/**
	 * Tries to resolve a configuration for the project respecting all the pin dependencies. If the Xbee module type has not enough free pins
	 * an error message is shown. If the Resolution is successful the new component is added to the configuration. If it is not prompts the user if
	 * he wants to continue or not. 
	 * 
	 * If he decides to continue then it will try to find a solution trying to readjust the whole configuration of pins. 
	 * If a solution is found then it is applied, otherwise it returns false. 
	 * @see XBeeResolutor#Resolve
	 * @param newComponent The new {@link AbstractXBeeComponent}
	 * @param resolutionID 
	 * @throws CloneNotSupportedException 
	 */
	
	private static boolean resolveComponent(AbstractXBeeComponent newComponent, int resolutionID) throws CloneNotSupportedException {
	
		// A component that needs no pins cannot conflict, so it is added directly.
		if(newComponent.getPinDistribution().size() == 0){
			configurationContents.addChild(newComponent);
			return true;
		}
		
		String moduleType = XBeePlugin.getProjectValue(configurationContents.getEditor().getProject(), "DEVICETYPE");
		
		
		// Pins used by every component now in the configuration plus one per pin config of the new
		// component.
		int numPins = getUsedPins(configurationContents, null).size();
		numPins += newComponent.getPinDistribution().size();
		
		boolean canBeAdded = true;

		// The budget is 17 pins when the device type matches this string and 23 otherwise; for
		// example 15 used plus 3 new gives 18, which exceeds 17.
		if(moduleType.equals("XBee ZB (S2B)")){
			if(numPins > 17)
				canBeAdded = false;
		}else{
			if(numPins > 23)
				canBeAdded = false;
		}		
		
		String errorTitle = "";
		String errorMessage = "";
		
		switch(resolutionID){
			case RESOLUTION_ADD_COMPONENT:
				errorTitle = RESOLUTION_TITLE_ADD_COMPONENT;
				errorMessage = RESOLUTION_MSG_ERROR_ADD_COMPONENT;
				break;
			case RESOLUTION_CHANGE_SETTING:
				errorTitle = RESOLUTION_TITLE_CHANGE_SETTING;
				errorMessage = RESOLUTION_MSG_ERROR_CHANGE_SETTING;
				break;
			default:
				errorTitle = RESOLUTION_TITLE_ADD_COMPONENT;
				errorMessage = RESOLUTION_MSG_ERROR_ADD_COMPONENT;
				break;
		}

		// Over budget no rearrangement can help, so the action is treated as cancelled after the
		// error dialog.
		if(!canBeAdded){
			actionCanceled = true;
			openError(errorTitle, errorMessage);
			return false;
		}

		// One slot per existing component plus one for the new one.
		Solution[] solutions = new Solution[configurationContents.getSize() + 1];
		
		getSolutionsFromConfigContents(solutions);
		boolean pinInUse = false;
		
		// A locked pin of the new component that another component also locks cannot be resolved
		// by moving anything.
		ArrayList<String> lockedPins = XBeeResolutor.getComponentsLockedPins(configurationContents.getChildren(), null);
		for(XBeePinConfig pinConfig: newComponent.getPinDistribution()){
			if(pinConfig.isDynamic())
				continue;
			
			if(lockedPins.contains(pinConfig.getSelectedPin())){
				pinInUse = true;
				break;
			}
		}
		
		if(pinInUse){
			actionCanceled = true;
			openError(errorTitle, errorMessage);
			return false;
		}
		
		ArrayList<String> currentUsedPins = getUsedPins(solutions);
		
		// A locked pin that an existing component currently uses dynamically makes the quick
		// attempt pointless, because that attempt keeps every existing assignment.
		for(XBeePinConfig pinConfig: newComponent.getPinDistribution()){
			if(pinConfig.isDynamic())
				continue;
			
			if(currentUsedPins.contains(pinConfig.getSelectedPin()))
				pinInUse = true;
		}
		
		// Candidate set is the existing components plus the new one; a same-named entry is
		// replaced.
		@SuppressWarnings("unchecked")
		HashMap<String, AbstractXBeeComponent> componentList = (HashMap<String, AbstractXBeeComponent>)configurationContents.getChildren().clone();
		componentList.put(newComponent.getName(), newComponent);
		
		// The quick attempt keeps every existing assignment, since Resolve skips solved
		// components, and only searches pins for the new component.
		if(!(pinInUse) && Resolve(solutions, componentList)){
			// Any stale entry of the same name is replaced, and the component must be in the
			// configuration before setComponentsPins looks it up by name.
			if(configurationContents.getChildren().containsKey(newComponent.getName())){
				configurationContents.getChildren().remove(newComponent.getName());
			}
			configurationContents.addChild(newComponent);
			setComponentsPins(solutions);
			return true;
		}else{
			
			String questionTitle = "";
			String questionMessage = "";
			
			// An ID with no case here leaves the question title and text empty.
			switch(resolutionID){
				case RESOLUTION_ADD_COMPONENT:
					questionTitle = RESOLUTION_TITLE_ADD_COMPONENT;
					questionMessage = RESOLUTION_MSG_ADD_COMPONENT;
					break;
				case RESOLUTION_CHANGE_SETTING:
					questionTitle =	RESOLUTION_TITLE_CHANGE_SETTING;
					questionMessage = RESOLUTION_MSG_CHANGE_SETTING;
					break;
				case RESOLUTION_DEFAULT_SETTING:
					questionTitle =	RESOLUTION_TITLE_DEFAULT_SETTING;
					questionMessage = RESOLUTION_MSG_DEFAULT_SETTING;
					break;
				case RESOLUTION_DEFAULT_COMPONENT:
					questionTitle =	RESOLUTION_TITLE_DEFAULT_COMPONENT;
					questionMessage = RESOLUTION_MSG_DEFAULT_COMPONENT;
					break;
				case RESOLUTION_CHANGE_PIN:
					questionTitle =	RESOLUTION_TITLE_CHANGE_PIN;
					questionMessage = RESOLUTION_MSG_CHANGE_PIN;
					break;
			}		
			
			if(openQuestion(questionTitle, questionMessage)){
				ArrayList<String> componentLockedPins = new ArrayList<String>();
				for(XBeePinConfig pinConfig : newComponent.getPinDistribution()){
					if(!pinConfig.isDynamic())
						componentLockedPins.add(pinConfig.getSelectedPin());
				}

				// Slots after the first one whose pins include a locked pin of the new component
				// are cleared, so those components are placed again. For example, with
				// [a,b,c,empty] and b on such a pin, c is cleared.
				if(componentLockedPins.size() > 0){
					int breakIndex = -1;
					for(int i = 0; i < solutions.length; i++){
						if(solutions[i] == null)
							continue;
						for(String pin: solutions[i].getPinList().values()){
							if(componentLockedPins.contains(pin)){
								breakIndex = i;
								break;
							}
						}
						if(breakIndex != -1)
							break;
					}
					
					if(breakIndex != -1 && breakIndex + 1 < solutions.length){
						for(int i = breakIndex + 1; i < solutions.length; i++)
							solutions[i] = null;
					}
				}
				
				// Each pass clears the last filled slot, and cleared slots stay empty, so every
				// failed attempt re-searches one more component: continuing the example,
				// [a,empty,empty,empty] is tried first, then all empty.
				for(int i = 0; i < solutions.length; i++){
					if(solutions[solutions.length - 1 - i] != null){
						solutions[solutions.length - 1 - i] = null;
						if(Resolve(solutions, componentList)){
							if(configurationContents.getChildren().containsKey(newComponent.getName())){
								configurationContents.getChildren().remove(newComponent.getName());
							}
							configurationContents.addChild(newComponent);
							
							setComponentsPins(solutions);
							return true;
						}
					}
				}
			
				// No arrangement exists even with every component re-placed; the cancel flag stays
				// false so callers can tell this from a No answer.
				return false;
			}else{
				actionCanceled = true;
				return false;
			}
		}
	}
	
	/**
	 * Returns an <code>{@link ArrayList}</code> containing all the pins that are locked (not dynamic) by the components
	 * in the current configuration.
	 * @return <code>{@link ArrayList}</code> containing all locked pins.
	 */
	public static ArrayList<String> getProjectLockedPins(){
		ArrayList<String> locked = new ArrayList<String>();
		for(AbstractXBeeComponent component: configurationContents.getChildren().values()){
			if(component.getPinDistribution().size() > 0){
				for(XBeePinConfig pinConfig: component.getPinDistribution()){
					if(!pinConfig.isDynamic())
						locked.add(pinConfig.getSelectedPin());
				}
			}
		}
		return locked;
	}
	
	public static void setConfigurationContents(ConfigurationContents configContents){
		// Each new resolution starts as not cancelled.
		actionCanceled = false;
		XBeeResolutor.configurationContents = configContents;
	}
	
	public static boolean getActionCanceled(){
		return actionCanceled;
	}
	
	/**
	 * Writes each solution's pins back to the component of the same name, which gets the pins of
	 * its own solution as its used pins. Every slot must be non-null.
	 */
	public static void setComponentsPins(Solution[] solutions){
		
		ArrayList<String> pins = new ArrayList<String>();
		
		for(Solution solution: solutions){
			// Each solution is matched to its component by name, and its pin map is keyed by
			// config name.
			AbstractXBeeComponent comp =(AbstractXBeeComponent) configurationContents.getChild(solution.getName());
			pins.addAll(solution.getUsedPins());
			for(String pinName: solution.getPinList().keySet()){
				for(XBeePinConfig pinConfig: comp.getPinDistribution()){
					if(pinConfig.getName().equals(pinName))
						pinConfig.setSelectedPin(solution.getPinList().get(pinName));
				}
			}
			
			// The component's used pins are replaced by those of its solution.
			comp.setUsedPins(solution.getUsedPins());
		}
	}
	
	/**
	 * Selection sort on position: each round takes the smallest remaining position, starting from
	 * a minimum of 99999, and ties go to whichever key the map iterates first.
	 */
	private static ArrayList<AbstractXBeeComponent> getComponentsSorted(HashMap<String, AbstractXBeeComponent> components){
		ArrayList<AbstractXBeeComponent> componentsSorted = new ArrayList<AbstractXBeeComponent>();
		
		HashMap<String, Integer> componentsPositions = new HashMap<String, Integer>();
		
		for(AbstractXBeeComponent component: components.values()){
			componentsPositions.put(component.getName(), component.getPosition());
		}
				
		int componentsToAdd = componentsPositions.size();
		int minValue = 99999;
		String minValueName = null;
		while(componentsSorted.size() < componentsToAdd){
			minValue = 99999;
			for(String key: componentsPositions.keySet()){
				if(componentsPositions.get(key) < minValue){
					minValue = componentsPositions.get(key);
					minValueName = key;
				}
			}
			componentsPositions.remove(minValueName);
			componentsSorted.add(components.get(minValueName));			
		}
		
		return componentsSorted;
	}
	
	/**
	 * Runs the operation from the display thread via syncExec; the progress service runs it forked
	 * and not cancelable while the caller waits. Exceptions are only printed, so the caller still
	 * reads the success flag.
	 */
	private static void runWithProgress(final IRunnableWithProgress op) {
		XBeeUIPlugin.getStandardDisplay().syncExec(new Runnable(){               
			public void run() {
				try {                        
					PlatformUI.getWorkbench().getProgressService().run(true, false, op);
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
		
	/**
	 * Shows a Yes/No dialog with Yes as the default button; only index 0, Yes, gives true, and any
	 * other result counts as No.
	 */
	private static boolean openQuestion(final String errorTitle, final String questionMessage){
		XBeeUIPlugin.getStandardDisplay().syncExec(new Runnable() {
			public void run() {
				MessageDialog dialog = new MessageDialog(XBeeUIPlugin.getStandardDisplay().getActiveShell(), 
						errorTitle , 
					    null,			// accept the default icon
					    questionMessage, 
					    MessageDialog.QUESTION, 
					    new String[] { "Yes", "No" }, 
					    0) {					    
					// Replaces the standard question icon with the plugin's own image.
					@Override
					public Image getQuestionImage() {
						return XBeeUIImages.getImage("IMG_RESOLUTOR_WIZARD");
					}
				};
					    
				int answer = dialog.open();
						    			    
			    if(answer == 0)
			    	questionAnswer = true;
			    else
			    	questionAnswer = false;
			}
		});
		
		return questionAnswer;
	}
	
	/**
	 * Opens the error dialog on the display thread, so it also works when called from the forked
	 * operation.
	 */
	private static void openError(final String errorTitle, final String errorMessage){
		XBeeUIPlugin.getStandardDisplay().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(XBeeUIPlugin.getStandardDisplay().getActiveShell(), errorTitle , errorMessage);
			}
		});
	}
	
	/**
	 * True if any pin dependence for the given value has at least one candidate pin.
	 */
	private static boolean settingAddsPinToConfig(ComponentSetting setting, String newSettingValue){
		for(XBeePinConfig settingPinConfig: setting.getPinDependences()){
			if(settingPinConfig.getSettinValue().equals(newSettingValue)){
				if(settingPinConfig.getPins().size() > 0)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Locked pins of every component except the one with the given name; a null component includes
	 * all, and duplicates are kept.
	 */
	private static ArrayList<String> getComponentsLockedPins(HashMap<String, AbstractXBeeComponent> componentsList, AbstractXBeeComponent componentToResolve){
		ArrayList<String> lockedPins = new ArrayList<String>();
		for(AbstractXBeeComponent component: componentsList.values()){
			if(componentToResolve == null || !component.getName().equals(componentToResolve.getName())){
				for(XBeePinConfig pinConfig : component.getPinDistribution())
					if(!pinConfig.isDynamic())
							lockedPins.add(pinConfig.getSelectedPin());
			}
		}
		
		return lockedPins;
	}
}
