/*
 * Context menu for the components tree of the configuration editor, acting on the first element
 * selected in the edit composite's components viewer. The "New" submenu is rebuilt on each fill.
 * With a component or nothing selected it lists every visible component template of the project
 * alphabetically, nesting complex templates as cascades. With a setting selected it offers a
 * single entry. Paste clones either a copied setting into a compatible parent or a copied
 * component into the configuration. Remove, move up and move down go through the edit composite.
 * The move items are created in createCustomItems and must exist before checkCustomItems enables
 * them.
 */
package com.pelviza.xbee.ui.editors.models;

import com.pelviza.xbee.ui.XBeeUIImages;
import com.pelviza.xbee.ui.editors.internal.EditComponentsComposite;
import com.pelviza.xbee.ui.editors.utils.XMLComponentsParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ComponentsTreeContextMenu extends AbstractElementsContextMenu {

	private MenuItem moveUpItem;
	private MenuItem moveDownItem;

	/**
	 * Project whose component templates feed the "New" submenu.
	 */
	private IProject project;
	private EditComponentsComposite editComposite;
	
	/**
	 * The menu is built on the components viewer's control, so the composite must already have its
	 * viewer when this runs.
	 */
	public ComponentsTreeContextMenu(EditComponentsComposite composite, IProject project) {
		// Call the super class constructor.
		super(composite.getComponentsViewer().getControl());
		this.editComposite = composite;
		this.project = project;
	}
	
	private void createMoveUpItem() {
		moveUpItem = new MenuItem(popup, SWT.PUSH);
		moveUpItem.setText("Move up");
		
		moveUpItem.setImage(XBeeUIImages.getImage("IMG_UP_ARROW"));	

		moveUpItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleMoveUpPressed();
			}
		});
	}

	private void createMoveDownItem() {
		moveDownItem = new MenuItem(popup, SWT.PUSH);
		moveDownItem.setText("Move down");
		
		moveDownItem.setImage(XBeeUIImages.getImage("IMG_DOWN_ARROW"));
		
		moveDownItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleMoveDownPressed();
			}
		});
	}
	
	@Override
	protected void fillNewItemMenu(Object selected) {
		// The old submenu is disposed and a new one made on every fill, so entries from an earlier
		// selection never linger.
		newMenu.dispose();
		newMenu = new Menu(popup);
		newItem.setMenu(newMenu);
		
		if (!(selected instanceof ComponentSetting)) {
			HashMap<String, ?> componentTemplates = new HashMap<String, Object>();

			// Replaces the empty map created above with the project's templates; only the values
			// are used.
			componentTemplates = XMLComponentsParser.getComponentsTemplates(project);
			
			// Sort the elements alphabetically.

			List<Object> list = new ArrayList<Object>(componentTemplates.values());
			// Labels are compared in lower case. For example "alarm" sorts before "Zigbee",
			// although plain compareTo would put the capital Z first.
			Collections.sort(list, new Comparator<Object>() {
				public int compare(final Object o1, final Object o2) {
					AbstractXBeeComponent element1 = (AbstractXBeeComponent)o1;
					AbstractXBeeComponent element2 = (AbstractXBeeComponent)o2;
					return element1.getLabel().toLowerCase().compareTo(element2.getLabel().toLowerCase());
				}
			});

			Iterator<Object> iter = list.iterator();
			while(iter.hasNext()) {

				AbstractXBeeComponent xbeeComponent = (AbstractXBeeComponent)iter.next();
				
				// Invisible templates get no entry. Simple ones become push items carrying the
				// template as data. Complex ones become cascades filled by populateSubMenu.
				if (xbeeComponent.isVisible()) {
					if (!xbeeComponent.isComplex()) {
						// Simple component. No sub menu
						MenuItem item = new MenuItem(newMenu, SWT.PUSH);
						item.setText(xbeeComponent.getLabel());
						item.setImage(getElementImage(xbeeComponent));	
						item.setData(xbeeComponent);
						item.addSelectionListener(newItemListener);
						
					} else {
						MenuItem item = new MenuItem(newMenu, SWT.CASCADE);
						item.setText(xbeeComponent.getLabel());
						item.setImage(getElementImage(xbeeComponent));	

						Menu subMenu = new Menu(newMenu);
						item.setMenu(subMenu);						

						ComplexXBeeComponent complexComponent = 
								(ComplexXBeeComponent)xbeeComponent;

						populateSubMenu(subMenu, complexComponent);
					}
				}

			}
		} else {
			ComponentSetting setting = (ComponentSetting)selected;
			MenuItem subMenuItem = new MenuItem(newMenu, SWT.PUSH);
			// Falls back to "Component" when the setting has no template settings; otherwise the
			// first template setting's label names the entry.
			String text =  "Component";
			if (setting.hasTemplateSettings()) {
				text = ((ComponentSetting)setting.getTemplateSettings().get(0)).getLabel();
			}
			subMenuItem.setText(text);
			subMenuItem.setImage(getElementImage(setting));	
			subMenuItem.setData(setting);
			subMenuItem.addSelectionListener(newItemListener);
		}
	}

	/**
	 * Sorting works in place on the list returned by getComponents, so the template's own child
	 * order stays alphabetical after the menu is built. Complex children recurse to any depth, and
	 * invisible children and their subtrees are skipped.
	 */
	private void populateSubMenu(Menu rootMenu, ComplexXBeeComponent complexComponent) {

		// Sort children alphabetically.

		Collections.sort(complexComponent.getComponents(),
				new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				AbstractXBeeComponent element1 = (AbstractXBeeComponent)o1;
				AbstractXBeeComponent element2 = (AbstractXBeeComponent)o2;

				String obj1StringValue = element1.getLabel().toLowerCase();
				String obj2StringValue = element2.getLabel().toLowerCase();

				return obj1StringValue.compareTo(obj2StringValue);
			}
		});


		// Browse children
		for (AbstractXBeeComponent component : complexComponent.getComponents()) {
			if (component.isVisible()) {
				if (!component.isComplex()) {
					// Simple component. No sub menu

					MenuItem item = new MenuItem(rootMenu, SWT.PUSH);
					item.setText(component.getLabel());
					item.setImage(getElementImage(component));	
					item.setData(component);
					item.addSelectionListener(newItemListener);
				} else {
					MenuItem item = new MenuItem(rootMenu, SWT.CASCADE);
					item.setText(component.getLabel());
					item.setImage(getElementImage(component));	

					Menu subMenu = new Menu(rootMenu);
					item.setMenu(subMenu);						
					// This is a complex component, populate the child sub menu
					populateSubMenu(subMenu, (ComplexXBeeComponent)component);

				}
			}
		}		
	}

	/**
	 * A component item is added to the configuration through the composite with null as second
	 * argument. For a setting item, the add action of the first setting list control found in the
	 * settings section is triggered.
	 */
	@Override
	protected void handleNewPressed(Object item) {
		if (item instanceof AbstractXBeeComponent) {
			editComposite.addNewComponent((AbstractXBeeComponent)item, null);
		} else if (item instanceof ComponentSetting) {
			// Get the list viewer contained in the selected tree item
			// Browse all the tree item composite controls

			Control[] controls = editComposite.getSettingsSection().getChildren();

			// Only the settings section's direct children and their children are searched, and the
			// search stops at the first AbstractSettingListControl.
			for (int i = 0; i < controls.length; i++) {
				if (controls[i] instanceof Composite) {
					Control[] subControls = ((Composite)controls[i]).getChildren();
					for (int j = 0; j < subControls.length; j++) {
						if (subControls[j] instanceof AbstractSettingListControl) {
							AbstractSettingListControl listControl = (AbstractSettingListControl)subControls[j];
							listControl.handleAddPressed();
							// No more controls to browse
							return;	
						}
					}
				} 
			}
		} 
	}

	@Override
	protected void handlePastePressed() {
		Object selected = getSelectedElement();
		try {
			if (selected instanceof ComponentSetting) {
				// Get the copied and destination element.
				ComponentSetting originalSetting = (ComponentSetting)copiedElement;
				ComponentSetting parentSetting = (ComponentSetting)selected;
				// Validate element type.
				if (!originalSetting.getParent().getLabel().equals(parentSetting.getLabel())) {
					if (!parentSetting.hasParent() || 
							!originalSetting.getParent().getLabel().equals(parentSetting.getParent().getLabel())) {
						// Not the same kind of element. No possibility to paste it.
						return;
					} else 
						// Paste into the parent because they are the same type.
						parentSetting = parentSetting.getParent();
				}
				
				// Clone the element to paste.
				ComponentSetting newSetting = 
						(ComponentSetting)originalSetting.clone(originalSetting.getComponent());
				// The clone stays with the original's component but is re-parented under the
				// chosen target before its label and dependences are worked out.
				newSetting.setComponent(originalSetting.getComponent());
				newSetting.setParent(parentSetting);
				// Table elements keep their label. Other settings get the parent's first free
				// name, based on the first template child's label or else on the parent's own
				// label.
				if (!newSetting.isTableElement() ) {
					if (parentSetting.hasTemplateSettings()) {
						// Determine the order number for the copied setting by calculating the first
						// free name for the parent's child label.
						newSetting.setLabel(parentSetting.getFirstFreeName(
								((ComponentSetting)parentSetting.getTemplateSettings().get(0)).getLabel()));
					} else 
						// The parent setting has no template, take the parent label instead of 
						// the child's label.
						newSetting.setLabel(parentSetting.getFirstFreeName(parentSetting.getLabel()));
				}
				// Associate setting dependences.
				newSetting.associateDependence();
				// Dependences are linked and applied before the setting joins the parent, so it is
				// added already consistent.
				newSetting.applySettingDependence();
				parentSetting.addChild(newSetting);

				if (((ComponentSetting)selected).getType() != 7 &&
						(newSetting.getType() == 3 ||
						newSetting.getType() == 4 ||
						newSetting.getType() == 7)) {
					// This is not a table setting element and has table-setting children.
					editComposite.updateTreeSelection(newSetting);
				} else 
					editComposite.updateTreeSelection(selected);
				// Mark the editor as dirty to enable the save button.
				editComposite.getEditor().setDirty(true);
			} else {
				// Get the configuration contents of the copied component.
				ConfigurationContents handler = 
						((AbstractXBeeComponent)copiedElement).getConfigurationContent();
				// Create the clone of the copied component.
				AbstractXBeeComponent clonedComponent = null;
				// Any copied component that is not a SimpleXBeeComponent is cast to
				// ComplexXBeeComponent here.
				AbstractXBeeComponent originalComponent = (AbstractXBeeComponent)copiedElement;
				if (originalComponent instanceof SimpleXBeeComponent) {
					clonedComponent = ((SimpleXBeeComponent)originalComponent).cloneComponent();
				} else  {
					clonedComponent = ((ComplexXBeeComponent)originalComponent).cloneComponent();
				}
				
				// The clone is added only when the copied component has configuration contents.
				if (clonedComponent != null && handler != null)
					editComposite.addNewComponent(clonedComponent, null);
			}
		} catch (CloneNotSupportedException e) {
			// A failed clone abandons the paste without any change or message.
			return;
		}
	}
	
	private void handleMoveUpPressed() {
		editComposite.handleMoveUpPressed();
	}

	private void handleMoveDownPressed() {
		editComposite.handleMoveDownPressed();

	}

	@Override
	protected void handleRemovePressed() {
		Object selection = getSelectedElement();
		// Removing the element that was copied clears the copy, so a later paste cannot reuse it.
		if (copiedElement != null && copiedElement.equals(selection))
			// Undo copy operation.
			copiedElement = null;
		if (selection instanceof AbstractXBeeComponent) {
			editComposite.handleRemovePressed();
		} else if (selection instanceof ComponentSetting) {
			ComponentSetting element = (ComponentSetting)selection;

			// A setting without a parent is never removed.
			if (!element.hasParent())
				return;

			element.getParent().removeChild(element);

			editComposite.refreshTable();
			editComposite.updateTreeSelection(element.getParent());
		}
	}

	/**
	 * Only components can move up, and not from position 0.
	 */
	private boolean canMoveUp(Object selection) {

		if (selection instanceof AbstractXBeeComponent) {
			AbstractXBeeComponent component = (AbstractXBeeComponent)selection;
			int position = component.getPosition();

			if (position == 0)
				return false;

		} else
			return false;

		return true;

	}

	private boolean canMoveDown(Object item) {

		if (item instanceof AbstractXBeeComponent) {
			AbstractXBeeComponent component = (AbstractXBeeComponent)item;
			int position = component.getPosition();
			// The size comes from the component's configuration contents. For example, position 2
			// with size 3 gives 2 >= 2, so the last component cannot move down.
			int size = component.getConfigurationContent().getSize();

			if (position >= size-1)
				return false;
		} else
			return false;

		return true;
	}
	
	/**
	 * Returns whether this context menu should be shown or not.
	 * 
	 * @param selected The selected object when opening the menu.
	 * 
	 * @return True if the menu should be shown, false otherwise.
	 */
	@Override
	protected boolean canShowMenu(Object selected){
		// A null first element means the tree has no selection.
		if (selected == null) {
			// Empty tree selection, do not show the menu.
			return false;
		}
		
		return true;
	}
	
	@Override
	protected void checkCustomItems(Object selected) {
		moveUpItem.setEnabled(canMoveUp(selected));
		moveDownItem.setEnabled(canMoveDown(selected));

	}

	@Override
	protected void createCustomItems() {
		new MenuItem(popup, SWT.SEPARATOR);
		createMoveUpItem();
		createMoveDownItem();
	}
	
	@Override
	protected Object getSelectedElement(){	
		// Only the first selected element counts; it is null when the selection is empty.
		Object selected = ((IStructuredSelection)editComposite.getComponentsViewer().getSelection()).
				getFirstElement();
		return selected;
	}
}
