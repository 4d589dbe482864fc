/*
 * Models a category of elements for the editor, together with resources keyed by ID. The
 * constructors store the given resource map and add a cloned copy of each resource template of the
 * editor's project. checkIdExists and findPossibleElements first check whether the plugin resolves
 * the ID to a ComplexElement; if so, they match its children's IDs against the category's elements
 * instead of the ID itself. associateDependence binds a dependence to one of the candidates that
 * findPossibleElements returns. configureResources merges associated components from loaded
 * resources into the known ones, then strips names that no element carries.
 */
package com.pelviza.xbee.editor.ui.editors.models;

import com.pelviza.workbench.graphiceditor.ui.editors.AbstractGraphicEditor;
import com.pelviza.workbench.graphiceditor.ui.editors.dialogs.SelectDependenceDialog;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractCategory;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.models.Dependence;
import com.pelviza.xbee.editor.XBeeEditorPlugin;
import com.pelviza.xbee.editor.ui.editors.util.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class Category extends AbstractCategory {

	/**
	 * Template copies are put here by ID, so they replace any entry with the same ID in the map
	 * given to a constructor.
	 */
	private HashMap<String, Resource> resources;

	/**
	 * Leaves resources null, and no templates are loaded; getResources later supplies an empty
	 * map.
	 */
	public Category() {
		super();
	}

	public Category(AbstractGraphicEditor editor, String categoryName, boolean enabled, HashMap<String, Resource> resources) {
		super(editor, categoryName, enabled);

		this.resources = resources;
		// The passed map is filled in place, so the caller's map also receives the template
		// copies.
		initializeResources();
	}

	public Category(AbstractGraphicEditor editor, HashMap<String, Resource> resources) {
		super(editor);

		this.resources = resources;
		initializeResources();
	}

	public Category(AbstractGraphicEditor editor, String categoryName, boolean enabled, ArrayList<AbstractCategory> childCategories, ArrayList<AbstractElement> elementsList, HashMap<String, Resource> resources) {
		super(editor, categoryName, enabled, childCategories, elementsList);

		this.resources = resources;
		initializeResources();
	}

	/**
	 * True when at least one ID is held by an element of this category, compared ignoring case. A
	 * ComplexElement with no children yields no IDs, so the result is false.
	 */
	@Override
	public boolean checkIdExists(String _ID) {
		AbstractElement element = XBeeEditorPlugin.getPlugin().getElementFromID(_ID, editor.getProject());
		String[] componentsIds;
		if (element instanceof ComplexElement) {
			componentsIds = new String[((ComplexElement)element).getElements().size()];
			int count = 0;
			for (AbstractElement complexElement : ((ComplexElement)element).getElements()) {
				componentsIds[count] = complexElement.getID();
				count++;
			}
		} else {
			componentsIds = new String[] { _ID };
		}
		
		boolean exists;
		for (String componentId : componentsIds) {
			exists = false;
			Iterator<AbstractElement> iterator = elements.iterator();
			while (iterator.hasNext()) {
				AbstractElement comp = iterator.next();
				if (comp.getID().toLowerCase().equals(componentId.toLowerCase())) {
					exists = true;
					break;
				}
			}
			
			if (!exists)
				continue;
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Zero candidates leave the dependence unassociated and return false, and one is bound
	 * directly. Several open a dialog naming the owner and the label of the element the ID
	 * resolves to; cancelling it returns false.
	 */
	@Override
	public boolean associateDependence(Dependence dependence) {
		ArrayList<AbstractElement> possibleElements = findPossibleElements(dependence.getDependenceElementID());
		if (possibleElements.size() == 0)
			return false;
		if (possibleElements.size() == 1) {
			dependence.setAssociatedElement(possibleElements.get(0));
		} else {
			AbstractElement dependenceElement = XBeeEditorPlugin.getPlugin().getElementFromID(dependence.getDependenceElementID(), editor.getProject());
			String componentAssociatedLabel = dependenceElement.getLabel();
			SelectDependenceDialog dialog = new SelectDependenceDialog(new Shell(), possibleElements, "Dependence Component for " + dependence.getOwnerElement().getName(), "Component " + dependence.getOwnerElement().getName() + " requires a " + componentAssociatedLabel + " component to set some of its settings. \n\nPlease, select from the list below the " + componentAssociatedLabel + " component you want to use to fill the required settings:");
			if(dialog.open() == Window.OK) {
				AbstractElement selectedElement = dialog.getSelectedElement();
				dependence.setAssociatedElement(selectedElement);
			} else {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Collects, in the category's element order, each element whose ID equals one of the expanded
	 * IDs; the break adds each element at most once. Matching is case-sensitive here, so an
	 * element "ab" passes checkIdExists for "AB" but is not returned.
	 */
	public ArrayList<AbstractElement> findPossibleElements(String _ID) {
		AbstractElement element = XBeeEditorPlugin.getPlugin().getElementFromID(_ID, editor.getProject());
		String[] componentsIds;
		if (element instanceof ComplexElement) {
			componentsIds = new String[((ComplexElement)element).getElements().size()];
			int count = 0;
			for (AbstractElement complexElement : ((ComplexElement)element).getElements()) {
				componentsIds[count] = complexElement.getID();
				count++;
			}
		} else {
			componentsIds = new String[] { _ID };
		}

		ArrayList<AbstractElement> possibleElements = new ArrayList<AbstractElement>();
		for (AbstractElement device : elements) {
			for (int x = 0; x < componentsIds.length; x++) {
				if (device.getID().equals(componentsIds[x])) {
					possibleElements.add(device);
					break;
				}
			}
		}
		
		return possibleElements;
	}
	
	/**
	 * Each template is cloned so the category holds its own copies. A template that cannot be
	 * cloned is printed and skipped, and a null template map leaves the resources unchanged.
	 */
	private void initializeResources() {
		if (resources == null)
			resources = new HashMap<String, Resource>();
		
		HashMap<String, Resource> resourcesTemplates = XBeeEditorPlugin.getResourceTemplates(editor.getProject(), true);
		if (resourcesTemplates == null)
			return;
		
		for (Resource resource : resourcesTemplates.values()) {
			try {
				resources.put(resource.getID(), (Resource) resource.cloneResource());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each loaded resource whose ID is already known hands its associated-components list to that
	 * known resource; unknown IDs are ignored.
	 */
	public void configureResources(HashMap<String, Resource> loadedResources) {
		if (loadedResources == null)
			return;
		
		// Copy from loaded resources to known resources.
		for (Resource loadedResource : loadedResources.values()) {
			if (resources.containsKey(loadedResource.getID())) {
				resources.get(loadedResource.getID()).setAssociatedComponents(loadedResource.getAssociatedComponents());
			}
		}
		
		// Now verify for each element if they will have an associated resource.
		boolean elementExists = false;
		// elementExists is reset for each component, so every missing component is removed
		// from the resources.
		for (Resource loadedResource : loadedResources.values()) {
			// A copy is walked, since the known resources hold these same lists (set above).
			for (String associatedComponent : new ArrayList<String>(loadedResource.getAssociatedComponents())) {
				elementExists = false;
				for (AbstractElement ele : elements) {
					// Components are matched to elements by name, not by ID.
					if (ele.getName().equals(associatedComponent)) {
						elementExists = true;
						break;
					}
				}
				
				if (!elementExists) {
					// No element has this name, so it is removed by name from every resource.
					for (Resource resource : resources.values())
						resource.removeAssociatedComponent(associatedComponent);
				}
			}
		}
	}

	/**
	 * Creates an empty map the first time none is set.
	 */
	public HashMap<String, Resource> getResources() {
		if (resources == null)
			resources = new HashMap<String, Resource>();
		
		return resources;
	}
	
	/**
	 * Replaces the map as given, without merging templates.
	 */
	public void setResources(HashMap<String, Resource> resources) {
		this.resources = resources;
	}
}
