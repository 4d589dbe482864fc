package com.pelviza.xbee.ui.editors.models;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * This class creates the context menu which is called when user clicks in
 * the list component inside XBee configuration editor.
 * 
 *
 */
public class ComponentsListContextMenu extends AbstractElementsContextMenu {

	// Variables.
	private AbstractSettingListControl listViewer;
	
	/**
	 * Created in createCustomItems and enabled or disabled in checkCustomItems.
	 */
	private MenuItem editItem;
	
	/**
	 * Class constructor. Instantiates a new {@code ComponentsListContextMenu} object
	 * with the provided parameters.
	 * 
	 * @param listViewer Instance of {@code AbstractSettingListControl} (the extended
	 * 			{@code Table} control).
	 * 
	 * @see com.pelviza.xbee.ui.editors.models.AbstractSettingListControl
	 */
	public ComponentsListContextMenu(AbstractSettingListControl listViewer) {
		// Call the super class constructor.
		super(listViewer.getControl());
		
		// Reference to the list component.
		this.listViewer = listViewer;
	}
	
	/**
	 * Rebuilds the "New" submenu each time it is filled so that entries from an earlier opening
	 * are not kept.
	 */
	@Override
	protected void fillNewItemMenu(Object selected) {
		newMenu.dispose();
		newMenu = new Menu(popup);
		newItem.setMenu(newMenu);
		
		// Add only one item to the menu.
		MenuItem menuItem = new MenuItem(newMenu, SWT.PUSH);
		// The list offers a single kind of new element, named after the list's button label.
		String text = listViewer.getButtonsElementName();
		menuItem.setText(text);
		menuItem.setImage(getElementImage(listViewer.getSetting()));
		menuItem.addSelectionListener(newItemListener);
	}
	
	@Override
	protected void handleNewPressed(Object item) {
		listViewer.handleAddPressed();
	}
	
	@Override
	protected void handlePastePressed() {
		Object selected = getSelectedElement();
		try {
			// Pasting happens only onto a selected setting; any other selection makes paste do
			// nothing.
			if (selected instanceof ComponentSetting) {
				// Get the copied and destination element.
				ComponentSetting originalSetting = (ComponentSetting)copiedElement;
				ComponentSetting parentSetting = (ComponentSetting)selected;
				// Validate element type.
				if (!originalSetting.getParent().getLabel().equals(parentSetting.getLabel())) {
					// When the target is a sibling of the copied kind rather than its container,
					// the paste goes into the target's parent. Any other target is rejected.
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
				// The clone is placed under the target parent, but it stays owned by the same
				// component as the original.
				newSetting.setComponent(originalSetting.getComponent());
				newSetting.setParent(parentSetting);
				// Table elements keep their copied label; other settings get the first free name
				// so that siblings stay unique.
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
				// added already in a consistent state.
				newSetting.applySettingDependence();
				parentSetting.addChild(newSetting);

				listViewer.refreshControl();
			}
		} catch (CloneNotSupportedException e) {
		}
	}

	private void createEditItem() {
		editItem = new MenuItem(popup, SWT.PUSH);
		editItem.setText("Edit");
		editItem.setImage(PlatformUI.getWorkbench().getSharedImages().
				getImage(ISharedImages.IMG_DEF_VIEW));		
		editItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleEditPressed();
			}
		});
	}
	
	private void handleEditPressed() {
		listViewer.handleEditPressed();
	}
	
	@Override
	protected void handleRemovePressed() {
		listViewer.handleRemovePressed();
	}
	
	@Override
	protected void createCustomItems() {
		new MenuItem(popup, SWT.SEPARATOR);
		createEditItem();
	}
	
	@Override
	protected void checkCustomItems(Object selected) {
		editItem.setEnabled(canEdit(selected));
	}
	
	@Override
	protected Object getSelectedElement() {
		Object selected = listViewer.getSelectedElement();
		return selected;
	}
	
	@Override
	protected boolean canAddNew(Object selected) {
		// The list control allows to add new only one setting.
		return true;
	}
	
	/**
	 * Any non-null selection can be edited.
	 */
	private boolean canEdit(Object selected) {
		if (selected == null)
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
		// The list menu is always shown, even with no selection, so "New" is still available.
		return true;
	}
}
