package com.pelviza.xbee.editor.ui.editors.util;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.xbee.editor.ui.editors.models.Element;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class provides all required util methods to manage the resources of the
 * elements when modifying the configuration file: search for a specific resource,
 * adding or removing resources, changing resource values, etc.
 * 
 * @see Resource
 * @see Element
 * @see MainEditor
 */
public class ResourcesUtils {

	/*
	 * UI variables with auxiliary information.
	 */
	private static ArrayList<String> componentsUsingResource = new ArrayList<String>();
	

	/**
	 * Checks if the given component contains resources.
	 * 
	 * @param component Component to check.
	 * 
	 * @return {@code true} if the given component uses the resources, {@code false} otherwise.
	 */
	public static boolean componentRequiresResource(Element component) {
		
		// A component with no optional resources needs none and is never blocked by resource
		// allocation.
		if (component.getOptionalResources().size() == 0)
			return false;
		
		return true;
	}
	
	/**
	 * Checks if the given component has a free resource assigned.
	 * 
	 * @param component Component to add.
	 * @param resources Available resources.
	 * @param componentsLockedPins Collection of locked pins for the component.
	 * 
	 * @return {@code true} if the given component has a free resource, {@code false} otherwise.
	 */
	public static boolean areFreeResources(Element component, HashMap<String, Resource> resources, 
										   ArrayList<String> componentsLockedPins) {
		
		// The shared list is reset on every call, so it only holds the components found by the
		// latest call that found no free resource.
		componentsUsingResource.clear();
		
		if (componentRequiresResource(component) == false) {
			return true;
		}
		
		for (String resourceID: component.getOptionalResources()) {
			
			Resource resource = resources.get(resourceID);
			
			if (resource == null)
				continue;
			
			// The pins count as used only when every one of them is locked.
			boolean pinsUsed = true;
			// With no locked pin list, no resource counts as blocked by pins.
			if (componentsLockedPins != null) {
				for (String pin: resource.getPins()) {
					if (componentsLockedPins.contains(pin) == false) {
						pinsUsed = false;
						break;
					}
				}
			}
			else {
				pinsUsed = false;
			}
			
			
			// A resource without pins can never be blocked by locked pins.
			if (resource.getPins().size() == 0) pinsUsed = false;
			
			// A resource is free when its pins are not all locked and it is either shared or not
			// yet used by any component.
			if (pinsUsed == false && (resource.isShared() || resource.getAssociatedComponents().size() == 0)) 
				return true;
		}
		
		// No free resource: collect the components already attached to the resources.
		for (String resourceID: component.getOptionalResources()) {
			
			Resource resource = resources.get(resourceID);
			
			if (resource == null)
				continue;
			
			// The names are collected without duplicates, so a component holding several candidate
			// resources is listed once.
			for (String componentUsingRsc: resource.getAssociatedComponents()) {
				if (componentsUsingResource.contains(componentUsingRsc) == false) {
					componentsUsingResource.add(componentUsingRsc);
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Checks if the given component with the given pin value has a 
	 * free resource assigned for the given pin.
	 * 
	 * @param component Component to add.
	 * @param pinValue Value of the pin.
	 * @param resources Available resources.
	 * @param resourceIndex Index of the resource. -1 for auto-selection.
	 * 
	 * @return {@code true} if the given component with the given pin value has a 
	 * 		   free resource assigned, {@code false} otherwise.
	 */
	public static boolean resolveResourcePin(Element component, String pinValue, 
											 HashMap<String, Resource> resources, int resourceIndex) {
	
		// Components without optional resources always resolve.
		if (component.getOptionalResources().size() == 0) return true;
		
		// An index of -1 searches all optional resources in list order; any other index checks
		// only that entry and must be within the list bounds.
		if (resourceIndex == -1) {
			for (String resourceID:  component.getOptionalResources()) {
				
				Resource resource = resources.get(resourceID);
				
				if (resource == null)
					continue;
				
				if (resource.isShared() || resource.getAssociatedComponents().size() == 0) {
					// A resource with no pins, or a call with no pin value, accepts any pin.
					if (resource.getPins().size() == 0 || pinValue == null)
						return true;
					
					if (resource.getPins().contains(pinValue)) {
						return true;
					}
				}
			}
		}
		else {
			String resourceID =  component.getOptionalResources().get(resourceIndex);
			
			Resource resource = resources.get(resourceID);
			
			if (resource == null)
				return false;
			
			// With an explicit index the pin value is not checked, only whether the resource is
			// available.
			if (resource.isShared() || resource.getAssociatedComponents().size() == 0)
				return true;
		}
		
		return false;
	}
	
	/**
	 * Removes the given component from all the resources.
	 * 
	 * @param component Component to remove.
	 * @param resources Available resources.
	 */
	public static void removeComponentFromResources(AbstractElement component, 
													HashMap<String, Resource> resources) {
		
		String componentName = component.getName();
		
		// Remove component from every available resource.
		for (Resource resource: resources.values()) {
			// Removal is by name, so the component's name must still match the one stored in the
			// resources.
			resource.removeAssociatedComponent(componentName);
		}
		
		// Clear any resource attached to the component.
		((Element)component).setAssociatedResourceName("");
	}
	
	/**
	 * Adds the given component to the first available/unoccupied resource.
	 * 
	 * @param component Component to add.
	 * @param pinValue Value of the pin.
	 * @param resources Available resources.
	 * @param resourceIndex Index of the resource. -1 for auto-selection.
	 */
	public static void addComponentToResources(Element component,
											  String pinValue,
											  HashMap<String, Resource> resources,
											  int resourceIndex) {
		
		if (component.getOptionalResources().size() == 0) return;
		
		// Get first non-occupied resources.
		if (resourceIndex == -1) {
			for (String resourceID:  component.getOptionalResources()) {
				
				Resource resource = resources.get(resourceID);
				if (resource == null) continue;
				
				if (resource.isShared() || resource.getAssociatedComponents().size() == 0) {
					// A resource whose pin list does not include the requested pin is skipped; a
					// null pin or an empty pin list matches anything.
					if (pinValue != null && resource.getPins().size() != 0 && resource.getPins().contains(pinValue) == false)
						continue;
					
					// Add the component to the resource.
					resource.addAssociatedComponent(component.getName());
					// The first matching resource wins; later candidates stay untouched even if
					// they would also match.
					component.setAssociatedResourceName(resourceID);
					
					return;
				}
			}
		}
		// Get non-occupied resource at the specific index.
		else {
			String resourceID =  component.getOptionalResources().get(resourceIndex);
			
			Resource resource = resources.get(resourceID);
			if (resource == null) return;
			
			// If the resource at the index is occupied and not shared, nothing is assigned and no
			// error is reported.
			if (resource.isShared() || resource.getAssociatedComponents().size() == 0) {
				// Add the component to the resource.
				resource.addAssociatedComponent(component.getName());
				component.setAssociatedResourceName(resourceID);
			}
		}
		
		return;
	}
	
	/**
	 * Modifies all resources that contain the old name of the component
	 * and change it in order to match any component renaming.
	 * 
	 * @param oldComponentName The existing component name.
	 * @param newComponentName The new component name.
	 * @param resources Available resources.
	 */
	public static void renameComponentResources(String oldComponentName,
			                                    String newComponentName,
			                                    HashMap<String, Resource> resources) {
		
		for (Resource resource : resources.values()) {
			// The new name is appended at the end of the component list, so the order of names may
			// change.
			if (resource.getAssociatedComponents().contains(oldComponentName)) {
				resource.removeAssociatedComponent(oldComponentName);
				resource.addAssociatedComponent(newComponentName);
			}
		}
		
	}
	
	/**
	 * Creates a new clone of the given resources keeping all assigned references and information.
	 * 
	 * @param resources HashMap with all the existing resources.
	 * 
	 * @return Clones of the resources.
	 */
	public static HashMap<String, Resource> cloneResources(HashMap<String, Resource> resources) {
		HashMap<String, Resource> clonedResources = new HashMap<String, Resource>();
		
		for (String resourceID: resources.keySet()) {
			Resource clonedResource = null;
			try {
				// If cloning fails, the key is still added with a null value.
				clonedResource = resources.get(resourceID).cloneResource();
			} catch (CloneNotSupportedException e) { e.printStackTrace(); }
			clonedResources.put(resourceID, clonedResource);
		}
		
		return clonedResources;
	}
	
	/**
	 * Returns the array list of components that are using the resources,
	 * as collected by the last call to areFreeResources when no resource was free.
	 * 
	 * @return The array list of components that are using the resources.
	 * 
	 * @see MainEditor
	 */
	public static ArrayList<String> getComponentsUsingResource() {
		// Returns the live static list, which the next call to areFreeResources clears.
		return componentsUsingResource;
	}
	
}
