/*
 * Builds and runs the right-click menu for the pin labels of a LayoutModuleComposite. The label
 * set through setLabel is the one the menu acts on: its text and its XBeePinConfig data decide
 * which items are enabled and what they do. Each time the menu opens, menuGoingToShow rebuilds the
 * "Add new" and "Change to Pin" cascades and sets the enabled state of every item. Each handler
 * changes the configuration, then refreshes the composite, repaints it with the S2B or S2C resize
 * for the current module, and marks the layout dirty.
 */
package com.pelviza.xbee.ui.editors.models;

import com.pelviza.xbee.ui.XBeeUIImages;
import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.XBeeGraphicEditor;
import com.pelviza.xbee.ui.editors.XBeeSmartEditor;
import com.pelviza.xbee.ui.editors.internal.EditComponentsComposite;
import com.pelviza.xbee.ui.editors.internal.LayoutModuleComposite;
import com.pelviza.xbee.ui.editors.utils.XBeeResolutor;
import com.pelviza.xbee.ui.editors.utils.XMLComponentsParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * The pop-up menu of the pin labels of the module layout.
 */
public class LayoutElementsContextMenu {
	
	/**
	 * Owns every item; newMenu and changeToPinMenu are disposed and recreated on each show, so
	 * references to their old items do not survive.
	 */
	protected Menu popup;
	protected Menu newMenu;
	protected Menu changeToPinMenu;
	
	protected MenuItem newItem;
	protected MenuItem removeItem;
	protected MenuItem editItem;
	protected MenuItem lockItem;
	protected MenuItem unlockItem;
	protected MenuItem changeToPinItem;
	
	protected Object copiedElement;
	
	/**
	 * Label the menu currently acts on. Its data, when present, is the XBeePinConfig of that pin.
	 * While it is null only "Add new" is enabled, and it offers every visible template.
	 */
	private Label labelActivated;
	
	private AbstractXBeeComponent component;
	
	/**
	 * Obtained by casting the control passed to the constructor, so that control must be a
	 * LayoutModuleComposite or construction throws ClassCastException.
	 */
	private LayoutModuleComposite editor;
	
	public LayoutElementsContextMenu(Control control) {
		this.editor = (LayoutModuleComposite) control;
		this.createMenu(control);
	}
	
	/**
	 * Creates the items in this fixed order: Add new cascade, separator, edit, lock, unlock,
	 * change-to-pin cascade, separator, remove. The menuShown listener recomputes their state on
	 * every opening, not once here.
	 */
	public void createMenu(Control control) {
		popup = new Menu(control);
		this.createNewMenu();
		new MenuItem(popup, SWT.SEPARATOR);
		this.createEditItem();
		this.createLockItem();
		this.createUnlockItem();
		this.createChangeToPin();
		new MenuItem(popup, SWT.SEPARATOR);
		this.createRemoveItem();
		
		popup.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				menuGoingToShow();
			}
		});
	}
	
	public Menu getMenu(){
		return popup;
	}
	
	/**
	 * The cascade starts empty; fillNewItemMenu fills it when the menu is shown.
	 */
	protected void createNewMenu() {
		newMenu = new Menu(popup);
		newItem = new MenuItem(popup, SWT.CASCADE);
		newItem.setText("Add new");
		newItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_NEW_WIZARD));
		newItem.setMenu(newMenu);
	}
	
	protected void createEditItem() {
		editItem = new MenuItem(popup, SWT.PUSH);
		editItem.setText("Edit Component");
		editItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OPEN_MARKER));
		editItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleEditPressed();
			}
		});
	}
	
	protected void createLockItem() {
		lockItem = new MenuItem(popup, SWT.PUSH);
		lockItem.setText("Lock Pin");
		lockItem.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				handleLockPressed();
			}
		});
	}
	
	protected void createUnlockItem() {
		unlockItem = new MenuItem(popup, SWT.PUSH);
		unlockItem.setText("Unlock Pin");
		unlockItem.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				handleUnlockPressed();
			}
		});
	}
	
	protected void createChangeToPin() {
		changeToPinMenu = new Menu(popup);
		changeToPinItem = new MenuItem(popup, SWT.CASCADE);
		changeToPinItem.setText("Change to Pin");
		changeToPinItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_FORWARD_HOVER));
		changeToPinItem.setMenu(changeToPinMenu);
	}
	
	protected void createRemoveItem() {
		removeItem = new MenuItem(popup, SWT.PUSH);
		removeItem.setText("Remove Component");
		removeItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_DELETE));
		removeItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleRemovePressed();
			}
		});
	}
	
	/**
	 * Refreshes submenu contents before the enabled flags are set. Edit, Remove and filling Change
	 * to Pin all depend on canRemove, so they apply only to non-empty labels without "XPIN_".
	 */
	protected void menuGoingToShow() {

		if(canAddNew()){
			newItem.setEnabled(true);
			this.fillNewItemMenu();
		}
		else {
			newItem.setEnabled(false);
		}
		// canRemove being true guarantees labelActivated is non-null, which fillChangeToPinMenu
		// dereferences without a check.
		if(canRemove()){
			fillChangeToPinMenu();
		}

		// Both are cleared first and at most one is re-enabled. canLock and canUnlock need
		// opposite dynamic states, so they are never both true.
		lockItem.setEnabled(false);
		unlockItem.setEnabled(false);
		if(canLock()){
			lockItem.setEnabled(true);
		}
		else if (canUnlock()){
			unlockItem.setEnabled(true);
		}
		
		// Enabled only for an editable pin that is still dynamic; canChangeToPin returns false for
		// a locked pin because canUnlock is then true.
		changeToPinItem.setEnabled(canChangeToPin());
		editItem.setEnabled(canRemove());
		removeItem.setEnabled(canRemove());
	}
	
	private void checkCustomItems(Object element) {
	}

	/**
	 * Replaces the whole Add new cascade with the project's component templates, sorted
	 * case-insensitively by label. Hidden templates are skipped. Complex ones become nested
	 * cascades through populateSubMenu. Simple ones are listed only if ComponentHasPin accepts the
	 * activated pin, and each item's data carries the component for newItemListener.
	 */
	private void fillNewItemMenu(){
		newMenu.dispose();
		newMenu = new Menu(popup);
		newItem.setMenu(newMenu);
		String pin = getPinFromLabel();
		
		// The empty map is discarded at once; only the parser's result is used.
		HashMap <String, ?> children = new HashMap<String, Object>();
		children = XMLComponentsParser.getComponentsTemplates(editor.getXBeeLayout().getProject());
		
		List<Object> list = new ArrayList<Object>(children.values());
		// Every template value must be an AbstractXBeeComponent; any other value makes the cast
		// throw during sorting.
		Collections.sort(list, new Comparator<Object>()
				{
			public int compare(Object o1, Object o2)
			{
				AbstractXBeeComponent element1 = (AbstractXBeeComponent)o1;
				AbstractXBeeComponent element2 = (AbstractXBeeComponent)o2;
				return element1.getLabel().toLowerCase().compareTo(element2.getLabel().toLowerCase());
			}
				} );
		
		Iterator<Object> it =  list.iterator();
		while(it.hasNext()) {
			AbstractXBeeComponent xbeeComponent = (AbstractXBeeComponent) it.next();
			if(xbeeComponent.isVisible()) {
				if(xbeeComponent.isComplex()){
					MenuItem subMenuItem = new MenuItem(newMenu, SWT.CASCADE);
					subMenuItem.setText(xbeeComponent.getLabel());
					subMenuItem.setImage(getElementImage(xbeeComponent));
					Menu subMenu = new Menu(newMenu);
					subMenuItem.setMenu(subMenu);
					this.populateSubMenu(subMenu, (ComplexXBeeComponent) xbeeComponent);
				}
				else {
					if(this.ComponentHasPin(xbeeComponent, pin)){
						MenuItem item = new MenuItem(newMenu, SWT.PUSH);
						item.setText(xbeeComponent.getLabel());
						item.setImage(getElementImage(xbeeComponent));
						item.setData(xbeeComponent);
						item.addSelectionListener(newItemListener);
					}
				}
			}
		}
	}
	
	/**
	 * Fills one cascade with a complex component's children, recursing for nested complex children
	 * and applying the same visibility and pin filters as fillNewItemMenu.
	 */
	private void populateSubMenu(Menu menu, ComplexXBeeComponent component) {
		String pin = getPinFromLabel();
		
		// Sorts the component's own list in place, so the stored child order changes as a side
		// effect of showing the menu.
		Collections.sort(component.getComponents(), new Comparator<Object>()
				{
			public int compare(Object o1, Object o2)
			{
				AbstractXBeeComponent element1 = (AbstractXBeeComponent) o1;
				AbstractXBeeComponent element2 = (AbstractXBeeComponent) o2;
				return element1.getLabel().toLowerCase().compareTo(element2.getLabel().toLowerCase());
			}
				} );
		
		for(AbstractXBeeComponent subcomponent : component.getComponents()) {
			if(subcomponent.isVisible()) {
				if(subcomponent.isComplex()){
					MenuItem subMenuItem = new MenuItem(menu, SWT.CASCADE);
					subMenuItem.setText(subcomponent.getLabel());
					subMenuItem.setImage(getElementImage(subcomponent));
					Menu subMenu = new Menu(menu);
					subMenuItem.setMenu(subMenu);
					this.populateSubMenu(subMenu, (ComplexXBeeComponent) subcomponent);
				}
				else {
					if(this.ComponentHasPin(subcomponent, pin)){
						MenuItem item = new MenuItem(menu, SWT.PUSH);
						item.setText(subcomponent.getLabel());
						item.setImage(getElementImage(subcomponent));
						item.setData(subcomponent);
						item.addSelectionListener(newItemListener);
					}
				}
			}
		}
	}
	
	
	/**
	 * Adds the given component to the project at the pin of the activated label.
	 * @param element the component to add
	 */
	private void handleNewPressed(Object element) {
		// Adding is delegated to the main composite of the graphic editor with the activated pin,
		// or "" when no label is set. Refresh, repaint and dirty marking happen only if
		// addNewComponent reports success.
		AbstractXBeeComponent component = (AbstractXBeeComponent) element;
		
		XBeeSmartEditor xbeeEditor = this.editor.getXBeeLayout().getParentEditor();
		XBeeGraphicEditor graphic = xbeeEditor.getGraphicEditor();
		
		String pin = getPinFromLabel();
		 
		if(graphic.getMainComposite().addNewComponent(component, pin)) {
			this.editor.refresh();
			// Only this exact module string selects the S2B repaint; every other module uses the
			// S2C repaint.
			if(this.editor.getModule().equals("XBee ZB (S2B)")){
				this.editor.repaintAfterResizeS2B(this.editor.getSize().y);
			}
			else {
				this.editor.repaintAfterResizeS2C(this.editor.getSize().y);
			}
			this.editor.getXBeeLayout().setDirty(true);
		}
	}
	
	/**
	 * Opens the XBeeSmartEditor and automatically selects the component of the activated label to edit.
	 */
	private void handleEditPressed() {
		// Finds the component named in the label, selects it in the main composite's tree, then
		// switches the parent editor to page 0.
		AbstractXBeeComponent comp = this.getComponentFromLabel();
		
		XBeeSmartEditor xbeeEditor = this.editor.getXBeeLayout().getParentEditor();
		XBeeGraphicEditor graphic = xbeeEditor.getGraphicEditor();
		
		EditComponentsComposite composite = graphic.getMainComposite();
		
		composite.updateTreeSelection(comp);
		
		XBeeSmartEditor smart  = graphic.getParentEditor(); 
		smart.changePage(0);
	}
	
	private void handleRemovePressed() {
		// Removal is by component name in the configuration contents. A null lookup does nothing,
		// and a non-removable component shows an error dialog instead.
		ConfigurationContents cc = this.editor.getXBeeLayout().getConfigurationContents();
		AbstractXBeeComponent comp = this.getComponentFromLabel();
		if(comp != null) {
			if(comp.isRemovable()) {
				cc.removeChild(comp.getName());
				this.editor.setConfigurationContents(cc);
				this.editor.refresh();
				if(this.editor.getModule().equals("XBee ZB (S2B)")){
					this.editor.repaintAfterResizeS2B(this.editor.getSize().y);
				}
				else {
					this.editor.repaintAfterResizeS2C(this.editor.getSize().y);
				}
				this.editor.getXBeeLayout().setDirty(true);
			} else {
				MessageDialog.openError(editor.getShell(), "Error removing component", "Selected component cannot be removed "
						+ "from the project, it must be always present in any project configuration.");
			}
		}

	}
	
	/**
	 * The element is the pin string stored as the clicked item's data. The same pin returns early.
	 * Otherwise XBeeResolutor tries to reassign pins across the configuration.
	 */
	private void handleChangetoPinPressed(Object element) {
		ConfigurationContents cc = this.editor.getXBeeLayout().getConfigurationContents();
		
		String newPin = (String) element;
		
		XBeePinConfig pinConfig = (XBeePinConfig) labelActivated.getData();
		String oldPin = pinConfig.getSelectedPin();
		
		if (oldPin.equals(newPin)) return;
		
		if(!XBeeResolutor.resolvePinModification(pinConfig, newPin, cc))
		{
			if (!XBeeResolutor.getActionCanceled())
				MessageDialog.openInformation(
						XBeeUIPlugin.getStandardDisplay().getActiveShell(),
						"Pin change Error", 
						"The editor could not find any pin re-assignation "
						+ "alternative in the project to change the pin value. "
						+ "Pin has returned to its previous state.");
			// The selected pin is restored whether or not the user cancelled, so a failed
			// resolution leaves the pin at its previous value. The dialog is skipped only on
			// cancel.
			pinConfig.setSelectedPin(oldPin);
		}
		else {
			editor.refresh();
			if(editor.getModule().equals("XBee ZB (S2B)")){
				editor.repaintAfterResizeS2B(editor.getSize().y);
			}
			else {
				editor.repaintAfterResizeS2C(editor.getSize().y);
			}
			editor.getXBeeLayout().setDirty(true);
		}
	}
	
	/**
	 * Locking clears the dynamic flag. The refresh, repaint and dirty marking still run when the
	 * label has no pin config.
	 */
	private void handleLockPressed(){
		if(this.labelActivated == null) return;
		XBeePinConfig pinConfig = (XBeePinConfig) labelActivated.getData();
		if(pinConfig!=null) pinConfig.setDynamic(false);
		this.editor.refresh();
		if(this.editor.getModule().equals("XBee ZB (S2B)")){
			this.editor.repaintAfterResizeS2B(this.editor.getSize().y);
		}
		else {
			this.editor.repaintAfterResizeS2C(this.editor.getSize().y);
		}
		this.editor.getXBeeLayout().setDirty(true);
	}
	
	/**
	 * Unlocking sets the dynamic flag back, and it runs the same refresh sequence as locking.
	 */
	private void handleUnlockPressed(){
		if(this.labelActivated == null) return;
		XBeePinConfig pinConfig = (XBeePinConfig) labelActivated.getData();
		if(pinConfig!=null) pinConfig.setDynamic(true);
		this.editor.refresh();
		if(this.editor.getModule().equals("XBee ZB (S2B)")){
			this.editor.repaintAfterResizeS2B(this.editor.getSize().y);
		}
		else {
			this.editor.repaintAfterResizeS2C(this.editor.getSize().y);
		}
		this.editor.getXBeeLayout().setDirty(true);
	}
	
	/**
	 * With no label the result is "". For "XPIN_12 x" the text after '_' is "12 x", cut to "12".
	 * For "XPIN_5 x" it is "5 ", trimmed to "5". Other texts must contain '.': for "7.DIO" the
	 * numeric prefix "7" is returned, and for "DIO.7" the non-numeric prefix falls back to "7".
	 */
	private String getPinFromLabel() {
		String pin = "";
		if (labelActivated == null) return "";
		if(labelActivated.getText().contains("XPIN")){
			int position = labelActivated.getText().indexOf("_");
			pin = labelActivated.getText().substring(position+1);
			if(pin.length()>2){
				pin = pin.substring(0, 2).trim();
			}
		}
		else {
			int position = labelActivated.getText().indexOf(".");
			pin = labelActivated.getText().substring(0, position);
			try {
				Integer.parseInt(pin);
			} catch (NumberFormatException e) {
				pin = labelActivated.getText().substring(position+1);
			}
		}
		return pin;
	}
	
	
	
	/**
	 * Obtains the image of the given object.
	 * 
	 * @param element the given object.
	 * @return The image of the given object.
	 */
	protected Image getElementImage(Object element) {
		// A component's icon file is loaded once per path into the plugin-wide componentImages
		// cache and reused afterwards. A missing file or a non-file path falls back to the device
		// image.
		if (element instanceof AbstractXBeeComponent) {
			File imageFile = new File (((AbstractXBeeComponent) element).getIcon());
			if (imageFile.exists() && imageFile.isFile()) {
				if(!XBeeUIPlugin.componentImages.containsKey(imageFile.toString())) {
					XBeeUIPlugin.componentImages.put(imageFile.toString(), new Image(XBeeUIPlugin.getStandardDisplay(), imageFile.toString()));
				}
				return XBeeUIPlugin.componentImages.get(imageFile.toString());
			}
			return XBeeUIImages.getImage("IMG_OBJECT_DEVICE");
		} else if (element instanceof ComponentSetting) {
			// Get the setting.
			ComponentSetting mySetting = (ComponentSetting)element;
			// The icon follows the type of the first template setting: types 2 and 6 share the
			// number icon, and type 7 or any unlisted type gets the nested-setting icon.
			if (mySetting.hasTemplateSettings()) {
				switch (((ComponentSetting)mySetting.getTemplateSettings().get(0)).getType()) {
				case 0:
					return XBeeUIImages.getImage("IMG_OBJECT_TYPE_STRING");
				case 1:
					return XBeeUIImages.getImage("IMG_OBJECT_TYPE_BOOLEAN");
				case 2:
				case 6:
					return XBeeUIImages.getImage("IMG_OBJECT_TYPE_NUMBER");
				case 3:
					return XBeeUIImages.getImage("IMG_OBJECT_TYPE_OBJECT");
				case 4:
					return XBeeUIImages.getImage("IMG_OBJECT_TYPE_LIST");
				case 5:
					return XBeeUIImages.getImage("IMG_OBJECT_TYPE_COMBO");
				case 7:
					return XBeeUIImages.getImage("OBJECT_NESTED_SETTING_ICON");
				default:
					return XBeeUIImages.getImage("OBJECT_NESTED_SETTING_ICON");
				}
			}
			return XBeeUIImages.getImage("OBJECT_NESTED_SETTING_ICON");
		}
		// Any other kind of element has no image.
		return null;
	}
	
	/**
	 * Determines whether the given setting can be handled by the models editor.<p>
	 * Only custom objects and lists for now.
	 * 
	 * @param setting the setting to check.
	 * @return {@code true} if the setting can be edited in the model editor, {@code false} otherwise.
	 */
	protected boolean canHandleSettings(ComponentSetting setting) {
		// Check if the setting is a custom object.
		if (setting.hasTemplateSettings())
			return true;
		
		// Check if the setting is a list.
		if (setting.getType() == 4) {
			return true;
		} else if (setting.getType() == 4) {
			return true;
		}
		return false;
	}

	/**
	 * Determines whether the selected element can be removed from its parent.
	 */
	protected boolean canRemove() {

		// True only for a non-null label with non-empty text lacking "XPIN_". This is exactly the
		// opposite set of labels from canAddNew, apart from a null label.
		if(labelActivated == null) return false;
		if(labelActivated!=null && labelActivated.getText().length() == 0) return false; 
		
		if(!labelActivated.getText().contains("XPIN_")) return true; 
		
		return false;
	}

	/**
	 * Determines whether a new component can be added at the activated label.
	 */
	protected boolean canAddNew() {
		// A null label allows adding; the pin is then "", so ComponentHasPin offers every simple
		// template.
		if(labelActivated == null) return true;
		if(labelActivated.getText().contains("XPIN_")) return true;
		
		return false;
	}
	
	/**
	 * Requires an editable pin config that is not locked; a locked pin must be unlocked before its
	 * pin can be changed.
	 */
	protected boolean canChangeToPin() {
		if (labelActivated == null) return false;
		XBeePinConfig pinConfig = (XBeePinConfig) labelActivated.getData();
		if (pinConfig == null || canUnlock()) return false;

		return pinConfig.isEditable();
	}
	
	/**
	 * True only for an editable, dynamic pin. canUnlock is its counterpart for an editable,
	 * non-dynamic pin, and both are false with no pin config.
	 */
	protected boolean canLock(){
		if(labelActivated == null) return false;
		XBeePinConfig pinConfig = (XBeePinConfig) labelActivated.getData();
		if(pinConfig==null) return false;
		if(pinConfig.isDynamic() && pinConfig.isEditable()) return true;
		
		return false;
	}
	protected boolean canUnlock(){
		if(labelActivated == null) return false;
		XBeePinConfig pinConfig = (XBeePinConfig) labelActivated.getData();
		if(pinConfig==null) return false;
		if(!pinConfig.isDynamic() && pinConfig.isEditable()) return true;
		
		return false;
	}
	
	/**
	 * One listener shared by every Add new item; it reads the component from the selected item's
	 * data.
	 */
	SelectionAdapter newItemListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			handleNewPressed(e.widget.getData());
		}
	};

	/**
	 * One listener shared by every Change to Pin item; it reads the pin string from the selected
	 * item's data.
	 */
	SelectionAdapter changetoPinItemListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			handleChangetoPinPressed(e.widget.getData());
		}
	};
	
	private boolean canShowMenu(Object element) {
		return true;
	}
	
	/**
	 * "" accepts every component, and so does an empty pin distribution. Otherwise a component
	 * matches if any of its configs lists the pin: for pin "12", configs with pins ["11","12"] and
	 * ["3"] give true.
	 */
	private boolean ComponentHasPin(AbstractXBeeComponent component, String pin) {
		boolean result = false;
		if(pin.equals("")) return true;
		ArrayList<XBeePinConfig> pinConfig = component.getPinDistribution();
		if(pinConfig.size()==0) return true;
		for (XBeePinConfig pC : pinConfig){
			if(pC.getPins().contains(pin)) result = true;
		}
		return result;
	}
	
	/**
	 * Must be called before the menu opens, since menuGoingToShow reads this label to decide every
	 * item's state.
	 */
	public void setLabel(Label lb) {
		labelActivated = lb;
	}
	
	/**
	 * Rebuilds the Change to Pin cascade from the pin config's candidate pins. It leaves the
	 * cascade empty when the label has no pin config.
	 */
	private void fillChangeToPinMenu() {
		changeToPinMenu.dispose();
		changeToPinMenu = new Menu(popup);
		changeToPinItem.setMenu(changeToPinMenu);
		XBeePinConfig pinConfig = (XBeePinConfig) labelActivated.getData();
		if (pinConfig == null) return;
		
		ArrayList<String> possibleValues = new ArrayList<String>();
		HashMap<String, AbstractXBeeComponent> componentsToNotInclude = new HashMap<String, AbstractXBeeComponent>();
		componentsToNotInclude.put(pinConfig.getComponent().getName(), pinConfig.getComponent());
		// XBeeResolutor keeps the configuration contents set here, and getProjectLockedPins reads
		// them. The call must therefore come first, using the contents of the component that owns
		// this pin.
		XBeeResolutor.setConfigurationContents(pinConfig.getComponent().getConfigurationContent());
		ArrayList<String> lockedPins = XBeeResolutor.getProjectLockedPins();
		// Pins locked by other components are not offered, the currently selected one always is.
		for (String pin : pinConfig.getPins()) {
			if (lockedPins.contains(pin) && !pinConfig.getSelectedPin().equals(pin)) continue;
			possibleValues.add(pin);
		}
		for (String pin : possibleValues) {
			MenuItem item = new MenuItem(changeToPinMenu, SWT.PUSH);
			item.setText(pin);
			item.setData(pin);
			item.addSelectionListener(changetoPinItemListener);
		}
	}
	
	/**
	 * The component name is the token that follows the first space at or after index 3 and must
	 * itself be followed by a space. For "10. Sensor On" the text after index 3 is "Sensor On",
	 * and the name looked up is "Sensor".
	 */
	private AbstractXBeeComponent getComponentFromLabel() {
		String nameComponent = labelActivated.getText();
		nameComponent = nameComponent.substring(nameComponent.indexOf(" ", 3) + 1);
		nameComponent = nameComponent.substring(0, nameComponent.indexOf(" "));
		AbstractXBeeComponent comp = (AbstractXBeeComponent) this.editor.getXBeeLayout().getConfigurationContents().getChild(nameComponent);
		return comp;
	}

}
