/*
 * Builds the elements tree's popup entries for creating elements and carries out paste of the
 * copied item. fillNewItemMenu rebuilds the "new" submenu on each call, either from the project's
 * templates or as a single entry for a selected setting. Complex templates expand into cascading
 * submenus through populateSubMenu. Each leaf item carries its template or setting as data and
 * shares newItemListener. handlePastePressed combines copiedElement with the current selection: a
 * setting is cloned into a matching container, while a whole element is cloned and handed to the
 * edit composite.
 */
package com.pelviza.xbee.editor.ui.editors.models;

import com.pelviza.workbench.graphiceditor.ui.editors.internal.AbstractEditElementsComposite;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractCategory;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementsTreeContextMenu;
import com.pelviza.xbee.editor.ui.editors.util.XMLElementsParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * 	This class represents the context menu that appears over the elements tree.
 * <p>
 * <p>It allows to paste elements through the tree and also permits to create them from a template.</p>
 *
 */
public class ElementsTreeContextMenu extends AbstractElementsTreeContextMenu {
	
	/**
	 * 	This is the constructor of the class and it takes as parameter the edit composite that its updated when new elements are created.
	 * 
	 * @param editComposite
	 * 		The edit composite of the editor that is using this class.
	 * @param project
	 * 		The Eclipse resource project containing the XML elements templates.
	 */
	public ElementsTreeContextMenu(AbstractEditElementsComposite editComposite, IProject project) {
		super(editComposite, project);
		// Paste later uses this composite to add elements, move the tree selection and mark the
		// editor dirty.
		this.editComposite = editComposite;
	}
	
	/**
	 * Fills the "new" menu with the visible element templates sorted by label, or with
	 * a single entry for the given setting.
	 */
	protected void fillNewItemMenu(Object element) {
		// The old submenu is disposed and replaced on every call so items from an earlier opening
		// never pile up, and the new menu must be attached to newItem again.
		newMenu.dispose();
		newMenu = new Menu(popup);
		newItem.setMenu(newMenu);
		
		ArrayList<?> children;
		
		if (!(element instanceof AbstractElementSetting)) {
			children = new ArrayList<Object>();
			children = XMLElementsParser.getElementsTemplates(project);
			// Sorting works on this copy, so the list returned by the parser keeps its order.
			List<Object> list = new ArrayList<Object>(children);
			Collections.sort(list, new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					AbstractElement element1 = (AbstractElement)o1;
					AbstractElement element2 = (AbstractElement)o2;
					
					// The sort ignores case, so "beta" and "Alpha" come out as Alpha, then beta,
					// and each label must be non-null.
					return element1.getLabel().toLowerCase()
							.compareTo(element2.getLabel().toLowerCase());
				}
			});
			Iterator<Object> it = list.iterator();
			while (it.hasNext()) {
				AbstractElement ele = (AbstractElement)it.next();
				
				// A hidden template gets no entry, and if it is complex, none of its children
				// appear either.
				if (!ele.isVisible()) continue;
				
				// A complex template becomes a cascade with no data or listener, so only leaf
				// items can be chosen.
				if (ele.isComplex()) {
					MenuItem subMenuItem = new MenuItem(newMenu, SWT.CASCADE);
					subMenuItem.setText(ele.getLabel());
					subMenuItem.setImage(getElementImage(ele));
					Menu subMenu = new Menu(newMenu);
					subMenuItem.setMenu(subMenu);
					populateSubMenu(subMenu, (ComplexElement)ele);
				} else {
					MenuItem item = new MenuItem(newMenu, SWT.PUSH);
					item.setText(ele.getLabel());
					item.setImage(getElementImage(ele));
					item.setData(ele);
					item.addSelectionListener(newItemListener);
				}
			}
		} else {
			AbstractElementSetting setting = (AbstractElementSetting)element;
			
			MenuItem item = new MenuItem(newMenu, SWT.PUSH);
			String label = "Component";
			// The entry shows "Component" unless the setting has template settings, in which case
			// it shows the first template setting's label.
			if (setting.hasTemplateSettings())
				label = ((AbstractElementSetting)setting.getTemplateSettings().get(0)).getLabel();
			item.setText(label);
			item.setImage(getElementImage(setting));
			item.setData(setting);
			item.addSelectionListener(newItemListener);

		}
	}
	
	/**
	 * Sorts the complex element's own child list in place, so the new order stays in the model. It
	 * then builds items as the top level does and recurses for each visible complex child, so menu
	 * depth follows template nesting.
	 */
	private void populateSubMenu(Menu menu, ComplexElement element) {
		Collections.sort(element.getElements(), new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				AbstractElement element1 = (AbstractElement)o1;
				AbstractElement element2 = (AbstractElement)o2;
				
				return element1.getLabel().toLowerCase()
						.compareTo(element2.getLabel().toLowerCase());
			}
		});
		
		for (AbstractElement subelement : element.getElements()) {
			if (!subelement.isVisible()) continue;
			
			if (subelement.isComplex()) {
				MenuItem subMenuItem = new MenuItem(menu, SWT.CASCADE);
				subMenuItem.setText(subelement.getLabel());
				subMenuItem.setImage(getElementImage(subelement));
				Menu subMenu = new Menu(menu);
				subMenuItem.setMenu(subMenu);
				populateSubMenu(subMenu, (ComplexElement)subelement);
			} else {
				MenuItem item = new MenuItem(menu, SWT.PUSH);
				item.setText(subelement.getLabel());
				item.setImage(getElementImage(subelement));
				item.setData(subelement);
				item.addSelectionListener(newItemListener);
			}
		}
	}
	
	protected void handlePastePressed() {
		// The paste target is the current tree selection, and copiedElement holds what gets
		// pasted.
		Object element = getSelectedElement();	
		
		try {
			if (element instanceof AbstractElementSetting) {
				AbstractElementSetting originalSetting = (AbstractElementSetting)copiedElement;
				AbstractElementSetting containerSetting = (AbstractElementSetting)element;
				
				// The copied setting's parent label must match the target's label. If it instead
				// matches the target's parent label, the paste goes into that parent beside the
				// target; otherwise nothing happens. For example, a setting copied from "Ports"
				// pastes into "Ports" or next to any child of it.
				if (!originalSetting.getParent().getLabel().equals(containerSetting.getLabel())) {
					if (containerSetting.hasParent() && originalSetting.getParent().getLabel().equals(containerSetting.getParent().getLabel()))
						containerSetting = containerSetting.getParent();
					else
						return;
				}	
				
				// The clone is made for the same owning element and then bound to the chosen
				// container.
				AbstractElementSetting clonedSetting= (AbstractElementSetting)originalSetting.clone(originalSetting.getElement());
				
				clonedSetting.setElement(originalSetting.getElement());
				clonedSetting.setParent(containerSetting);
				
				// Non-table settings get the container's first free name, based on its first
				// template setting's label if it has any or else on its own label; table settings
				// keep their copied label.
				if (!clonedSetting.isTableElement()) {
					if (containerSetting.hasTemplateSettings()) {
						clonedSetting.setLabel(containerSetting.getFirstFreeName(((AbstractElementSetting)containerSetting.getTemplateSettings().get(0)).getLabel()));
					} else
						clonedSetting.setLabel(containerSetting.getFirstFreeName(containerSetting.getLabel()));
				}
				
				// Associate and apply the setting dependences.
				clonedSetting.associateDependence();
				// Dependences are set up before the clone joins the container.
				clonedSetting.applySettingDependence();
				containerSetting.addChild(clonedSetting);
				// The selection moves to the clone only when the selected target's type is not 7
				// and the clone's type is 3, 4 or 7; otherwise the original selection stays.
				if (((AbstractElementSetting)element).getType() != 7 &&
					(clonedSetting.getType() == 3 || 
					clonedSetting.getType() == 4  || 
					clonedSetting.getType() == 7))
					editComposite.updateTreeSelection(clonedSetting);
				else
					editComposite.updateTreeSelection(element);
				editComposite.getEditor().setDirty(true);
			} else {
				// The category is read before cloning, and if it is null the clone is discarded
				// without being added.
				AbstractCategory handler = ((AbstractElement)copiedElement).getCategory();
				AbstractElement comp = null;
				AbstractElement clonedComponent;
				try {
					AbstractElement originalComponent = (AbstractElement) copiedElement;
					if (originalComponent instanceof Element)
						comp = ((Element)originalComponent).cloneElement();
					else
						comp = ((ComplexElement)originalComponent).cloneElement();
				} catch (CloneNotSupportedException e) {
					// A failed clone ends the paste quietly, with nothing added.
					return;
				}
				clonedComponent = comp;
				if (clonedComponent != null && handler != null) {
					editComposite.addNewElement(clonedComponent, null);
				}
			}
		} catch (CloneNotSupportedException e) {
			
		}
	}
}
