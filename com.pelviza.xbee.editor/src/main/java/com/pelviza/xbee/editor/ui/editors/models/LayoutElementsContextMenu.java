/*
 * Builds the right-click popup for a module layout view and runs its actions against the pin label
 * last given to setLabel. The constructor creates the fixed items once. Each time the menu opens,
 * menuGoingToShow rebuilds the "Add new" and "Change to Pin" submenus and enables items from the
 * label's text and from the PinConfig stored as the label's data. The handlers read that same
 * label, change the layout's Category or the PinConfig, then refresh and repaint the
 * LayoutModuleComposite and mark the layout dirty. Pin numbers and component names are parsed out
 * of the label text, so that text format is what ties the methods together.
 */
package com.pelviza.xbee.editor.ui.editors.models;

import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;
import com.pelviza.workbench.graphiceditor.ui.GraphicEditorUIImages;
import com.pelviza.workbench.graphiceditor.ui.editors.AbstractGraphicEditor;
import com.pelviza.workbench.graphiceditor.ui.editors.AbstractSmartEditor;
import com.pelviza.workbench.graphiceditor.ui.editors.internal.AbstractEditElementsComposite;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;
import com.pelviza.xbee.XBeeModulesManager;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.editor.XBeeEditorPlugin;
import com.pelviza.xbee.editor.ui.editors.SmartEditor;
import com.pelviza.xbee.editor.ui.editors.internal.LayoutModuleComposite;
import com.pelviza.xbee.editor.ui.editors.util.Resolutor;
import com.pelviza.xbee.editor.ui.editors.util.XMLElementsParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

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
import org.eclipse.ui.PlatformUI;

public class LayoutElementsContextMenu {
	
	/**
	 * Root popup created on the control passed to the constructor; every other item and submenu is
	 * parented to it.
	 */
	protected Menu popup = null;
	
	/**
	 * Both submenus are disposed and replaced on each show, so a reference to them kept elsewhere
	 * points to a disposed menu after the next show.
	 */
	protected Menu newMenu = null;
	protected Menu changeToPinMenu = null;
	protected MenuItem newItem = null;
	protected MenuItem removeItem = null;
	protected MenuItem editItem = null;
	protected MenuItem lockItem = null; 
	protected MenuItem unlockItem = null;
	protected MenuItem changeToPinItem = null;
	
	protected Object copiedElement = null;
	
	/**
	 * Label the menu acts on, set through setLabel before showing; its data is expected to be a
	 * PinConfig or null, and when it is null only "Add new" can be enabled.
	 */
	private Label labelActivated = null; 
	private Element component = null;
	private LayoutModuleComposite editor = null;
	
	/**
	 * The control must be a LayoutModuleComposite, otherwise the cast throws ClassCastException
	 * before any menu is built.
	 */
	public LayoutElementsContextMenu(Control control) {
		super();
		editor = (LayoutModuleComposite)control;
		createMenu(control);
	}
	
	private XBeeModulesManager getXBeeModulesManager() {
		return XBeePlugin.getDefault().getXBeeModulesManager();
	}
	
	/**
	 * The call order fixes the visible order: Add new, separator, Edit, Lock, Unlock, Change to
	 * Pin, separator, Remove.
	 */
	public void createMenu(Control control) {
		
		//Create the popup
		popup = new Menu(control);
		//Create the New menu
		createNewMenu();
		//Separator		
		new MenuItem (popup, SWT.SEPARATOR);
		//Edit component
		createEditItem();		
		//Lock pin
		createLockItem();
		//Unlock pin
		createUnlockItem();
		//Change pin
		createChangeToPin();
		//Separator		
		new MenuItem (popup, SWT.SEPARATOR);
		//Remove item
		createRemoveItem();
		//Add listener for event showing
		popup.addMenuListener(new MenuAdapter() {
			// States and submenus are computed here, just before display, so they match the label
			// set at that moment rather than when the menu was built.
			public void menuShown(MenuEvent e) {
				menuGoingToShow();
			}
		});
	}
	
	public Menu getMenu(){
		return this.popup;
	}
	
	protected void createNewMenu() {
		// Starts as an empty placeholder; fillNewItemMenu swaps in the real submenu on each show.
		newMenu = new Menu(popup);
		
		newItem = new MenuItem (popup, SWT.CASCADE);
		newItem.setText ("Add new");
		newItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_TOOL_NEW_WIZARD"));
		newItem.setMenu(newMenu);
	}
	
	protected void createEditItem() {
		editItem = new MenuItem(popup, SWT.PUSH);
		editItem.setText ("Edit Component");
		editItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OPEN_MARKER"));
		editItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleEditPressed();
			}
		});
	}
	
	protected void createLockItem() {
		lockItem = new MenuItem(popup, SWT.PUSH);
		lockItem.setText ("Lock Pin");
		lockItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleLockPressed();
			}
		});
	}
	
	protected void createUnlockItem() {
		unlockItem = new MenuItem(popup, SWT.PUSH);
		unlockItem.setText ("Unlock Pin");
		unlockItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleUnlockPressed();
			}
		});
	}
	
	protected void createChangeToPin() {
		// Empty placeholder, replaced by fillChangeToPinMenu on each show.
		changeToPinMenu = new Menu(popup);
		changeToPinItem = new MenuItem(popup, SWT.CASCADE);
		changeToPinItem.setText ("Change to Pin");
		changeToPinItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_TOOL_FORWARD_HOVER"));
		changeToPinItem.setMenu(changeToPinMenu);
	}
	
	protected void createRemoveItem() {
		//Remove item
		removeItem = new MenuItem(popup, SWT.PUSH);
		removeItem.setText ("Remove Component");
		removeItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_TOOL_DELETE"));
		removeItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleRemovePressed();
			}
		});
	}
	
	/**
	 * Both lock items are reset to disabled first, then at most one is enabled; canLock needs a
	 * dynamic pin and canUnlock a non-dynamic one, so they never apply together. Edit and Remove
	 * follow canRemove, which means a non-empty label that is not an empty "XPIN_" slot, and the
	 * pin submenu is rebuilt only in that case.
	 */
	protected void menuGoingToShow() {
		//Enable/disable new item
		if (canAddNew()) {
			newItem.setEnabled(true);
			fillNewItemMenu();
		}else
			newItem.setEnabled(false);
		//Fill the change to pin menu
		if (canRemove())
			fillChangeToPinMenu();
		//Enable/Disable unlock and locked pins
		lockItem.setEnabled(false);
		unlockItem.setEnabled(false);
		if (canLock())
			lockItem.setEnabled(true);
		else 
			if (canUnlock())
				unlockItem.setEnabled(true);
		changeToPinItem.setEnabled(canChangeToPin());
		//Enable or disable
		editItem.setEnabled(canRemove());
		removeItem.setEnabled(canRemove());
	}
	
	private void checkCustomItems(Object element) {
	}
	
	/**
	 * Rebuilding from scratch stops entries from earlier shows from piling up in the submenu.
	 */
	private void fillNewItemMenu() {
		
		//First dispose current submenu
		newMenu.dispose();
		newMenu = new Menu(popup);
		newItem.setMenu(newMenu);
		
		//Now we can populate it
		String pin = getPinFromLabel();
		ArrayList<AbstractElement> children = new ArrayList<AbstractElement>();
		// Templates come from the editor's project and are reloaded on every show.
		children = XMLElementsParser.getElementsTemplates(editor.getEditorLayout().getProject());
		//Order elements alphabetically
		ArrayList<Object> list = new ArrayList<Object>(children);
		Collections.sort(list, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				AbstractElement element1 = (AbstractElement) o1;
				AbstractElement element2 = (AbstractElement) o2;
				return element1.getLabel().toLowerCase().compareTo(element2.getLabel().toLowerCase());
			}
		});
		
		Iterator<Object> it = list.iterator();
		while (it.hasNext()) {
			AbstractElement element = (AbstractElement) it.next();
			// Hidden templates are skipped. Complex ones become cascades filled recursively, and
			// simple ones appear only when they offer the label's pin.
			if (element.isVisible()) {
				if (element.isComplex()) {
					MenuItem subMenuItem = new MenuItem(newMenu, SWT.CASCADE);
					subMenuItem.setText (element.getLabel());
					subMenuItem.setImage(getElementImage(element));
					Menu subMenu = new Menu(newMenu);
					subMenuItem.setMenu(subMenu);
					populateSubMenu(subMenu, (ComplexElement)element);
				}else {
					if(LayoutElementsContextMenu.this.ComponentHasPin((Element)element, pin)){
						MenuItem item = new MenuItem(newMenu, SWT.PUSH);
						item.setText(element.getLabel());
						item.setImage(getElementImage(element));
						// The template is kept as item data so the shared newItemListener knows
						// which element to add.
						item.setData(element);
						item.addSelectionListener(newItemListener);
					}
				}
			}
		}
	}
	
	/**
	 * Applies the same visibility, nesting and pin rules as fillNewItemMenu at every depth.
	 * Collections.sort reorders the complex element's own list in place, so the template keeps the
	 * alphabetical order after the menu closes.
	 */
	private void populateSubMenu(Menu menu, ComplexElement component) {
		String pin = getPinFromLabel();
		//Order elements alphabetically
		Collections.sort(component.getElements(), new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				AbstractElement element1 = (AbstractElement) o1;
				AbstractElement element2 = (AbstractElement) o2;
				return element1.getLabel().toLowerCase().compareTo(element2.getLabel().toLowerCase());
			}
		});
		
		Iterator<AbstractElement> it = component.getElements().iterator();
		while (it.hasNext()) {
			AbstractElement element = it.next();
			if (element.isVisible()) {
				if (element.isComplex()) {
					MenuItem subMenuItem = new MenuItem(menu, SWT.CASCADE);
					subMenuItem.setText (element.getLabel());
					subMenuItem.setImage(getElementImage(element));
					Menu subMenu = new Menu(menu);
					subMenuItem.setMenu(subMenu);
					populateSubMenu(subMenu, (ComplexElement)element);
				}else {
					if(LayoutElementsContextMenu.this.ComponentHasPin((Element)element, pin)){
						MenuItem item = new MenuItem(menu, SWT.PUSH);
						item.setText(element.getLabel());
						item.setImage(getElementImage(element));
						item.setData(element);
						item.addSelectionListener(newItemListener);
					}
				}
			}
		}
	}
	
	/**
	 * The element is the template stored on the chosen item. It is added for the pin in the label;
	 * only when addNewElement returns true is the layout refreshed, repainted and marked dirty.
	 */
	private void handleNewPressed(Object element) {
		AbstractElement component = (AbstractElement)element;
		SmartEditor edito = editor.getEditorLayout().getParentEditor();
		AbstractGraphicEditor graphic = edito.getGraphicEditor();
		String pin = getPinFromLabel();
		if(graphic.getMainComposite().addNewElement(component,pin)){
			editor.refresh();
			// Layouts whose module technology is "THT" repaint with repaintAfterResizeS2B and all
			// others with repaintAfterResizeS2C, both at the current height; every handler repeats
			// this choice.
			if(getXBeeModulesManager().getModuleLayoutTechnology(editor.getModuleType()).equals("THT"))
				editor.repaintAfterResizeS2B(editor.getSize().y,true);
			else
				editor.repaintAfterResizeS2C(editor.getSize().y,true);
			editor.getEditorLayout().setDirty(true);
		}
	}
	
	/**
	 * Selects the label's component in the main composite tree and switches the parent editor to
	 * page 0, so editing takes place on that page.
	 */
	private void handleEditPressed() {
		AbstractElement comp = getElementFromLabel();
		SmartEditor edito = editor.getEditorLayout().getParentEditor();
		AbstractGraphicEditor graphic = edito.getGraphicEditor();
		AbstractEditElementsComposite composite = graphic.getMainComposite();
		composite.updateTreeSelection(comp);
		AbstractSmartEditor smart = graphic.getParentEditor();
		
		smart.changePage(0);
	}
	
	/**
	 * Removes the component by name from the layout Category and sets the category back on the
	 * editor. A component that is not removable only gets an error dialog, and a name that
	 * resolves to null does nothing.
	 */
	private void handleRemovePressed() {
		Category categories = editor.getEditorLayout().getCategory();
		AbstractElement comp = getElementFromLabel();
		if(comp != null){
			if(comp.isRemovable()){
				categories.removeElement(comp.getName());
				editor.setCategory(categories);
				editor.refresh();
				if(getXBeeModulesManager().getModuleLayoutTechnology(editor.getModuleType()).equals("THT"))
					editor.repaintAfterResizeS2B(editor.getSize().y,true);
				else
					editor.repaintAfterResizeS2C(editor.getSize().y,true);
				editor.getEditorLayout().setDirty(true);
			}
			else
				MessageDialog.openError(editor.getShell(), "Error removing component", "Selected component cannot be removed from the project, it must be always present in any project configuration.");
		}
	}
	
	/**
	 * The element is the pin string stored on the chosen item; picking the pin already selected
	 * returns at once.
	 */
	private void handleChangetoPinPressed(Object element) {
		Category categories = editor.getEditorLayout().getCategory();
		String newPin = (String) element;
		PinConfig pinConfig = (PinConfig) this.labelActivated.getData();
		String oldPin = pinConfig.getSelectedPin();
		if(oldPin.equals(newPin))
			return;
		// The Resolutor tries to reassign conflicting pins across the categories. On failure the
		// dialog is skipped when the user cancelled.
		if(!Resolutor.resolvePinModification(pinConfig, newPin, categories)){
			if(!Resolutor.getActionCanceled())
				MessageDialog.openInformation(XBeeEditorPlugin.getStandardDisplay().getActiveShell(), "Pin change Error", "The editor could not find any pin re-assignation alternative in the project to change the pin value. Pin has returned to its previous state.");
			// Restores the old pin whether or not the dialog was shown, because the failed
			// resolution may have changed it.
			pinConfig.setSelectedPin(oldPin);
		}else{
			editor.refresh();
			if(getXBeeModulesManager().getModuleLayoutTechnology(editor.getModuleType()).equals("THT"))
				editor.repaintAfterResizeS2B(editor.getSize().y,true);
			else
				editor.repaintAfterResizeS2C(editor.getSize().y,true);
			editor.getEditorLayout().setDirty(true);
		}
	}
	
	/**
	 * Locking clears the dynamic flag, and a locked pin is one that is not dynamic. The view is
	 * still refreshed and marked dirty when the label has no PinConfig.
	 */
	private void handleLockPressed() {
		if(this.labelActivated == null)
			return;
		PinConfig pinConfig = (PinConfig)this.labelActivated.getData();
		if(pinConfig != null) pinConfig.setDynamic(false);
		editor.refresh();
		if(getXBeeModulesManager().getModuleLayoutTechnology(editor.getModuleType()).equals("THT"))
			editor.repaintAfterResizeS2B(editor.getSize().y,true);
		else
			editor.repaintAfterResizeS2C(editor.getSize().y,true);
		editor.getEditorLayout().setDirty(true);
	}
	
	/**
	 * Unlocking sets the dynamic flag back to true and refreshes the view the same way as locking.
	 */
	private void handleUnlockPressed() {
		if(this.labelActivated == null)
			return;
		PinConfig pinConfig = (PinConfig)this.labelActivated.getData();
		if(pinConfig != null) pinConfig.setDynamic(true);
		editor.refresh();
		if(getXBeeModulesManager().getModuleLayoutTechnology(editor.getModuleType()).equals("THT"))
			editor.repaintAfterResizeS2B(editor.getSize().y,true);
		else
			editor.repaintAfterResizeS2C(editor.getSize().y,true);
		editor.getEditorLayout().setDirty(true);
	}
	
	/**
	 * Returns "" with no label, and ComponentHasPin treats "" as matching every component.
	 */
	private String getPinFromLabel() {
		String pin = "";
		if(this.labelActivated == null)
			return "";
		// For an empty slot the pin is the text after the first "_", cut to two characters and
		// trimmed: "XPIN_7 x" gives "7 " and then "7".
		if(this.labelActivated.getText().contains("XPIN")){//Empty pin
			int position = this.labelActivated.getText().indexOf("_");
			pin = this.labelActivated.getText().substring(position+1);
			if(pin.length()>2)
				pin = pin.substring(0, 2).trim();
		}else{
			// Otherwise the text must contain a "." or substring throws. The part before it is
			// used when it is an integer, else the part after it: "5.ADC" gives "5", "ADC.5" gives
			// "5".
			int position = this.labelActivated.getText().indexOf(".");
			pin = this.labelActivated.getText().substring(0, position);
			try{
				Integer.parseInt(pin);	
			}catch(NumberFormatException e){pin = this.labelActivated.getText().substring(position+1);}
		}
		return pin;
	}
	
	/**
	 * Icons for elements are read from their file path once and cached in
	 * GraphicEditorPlugin.elementImages keyed by that path; a missing file falls back to the
	 * generic device image. For anything that is neither an element nor a setting, the method
	 * returns null.
	 */
	protected  Image getElementImage(Object element) {
		if (element instanceof AbstractElement) {
			File imageFile = new File(((AbstractElement)element).getIcon());
			if (imageFile.exists() && imageFile.isFile()) {
				if (!GraphicEditorPlugin.elementImages.containsKey(imageFile.toString()))
					GraphicEditorPlugin.elementImages.put(imageFile.toString(), new Image(XBeeEditorPlugin.getStandardDisplay(),  imageFile.toString()));
				return (Image)  GraphicEditorPlugin.elementImages.get(imageFile.toString());
			}
			return GraphicEditorUIImages.getImage("IMG_OBJECT_DEVICE");
		}else if (element instanceof ElementSetting) {
			ElementSetting mySetting = (ElementSetting)element;
			if(mySetting.hasTemplateSettings()){
				
				// The icon follows the type of the first template setting; types 2 and 6 share the
				// number icon, and unlisted types fall through to the nested-setting icon.
				switch (((AbstractElementSetting)mySetting.getTemplateSettings().get(0)).getType()) {
				case 0:
					return GraphicEditorUIImages.getImage("IMG_OBJECT_TYPE_STRING");
				case 1:
					return GraphicEditorUIImages.getImage("IMG_OBJECT_TYPE_BOOLEAN");
				case 2:
				case 6: 
					return GraphicEditorUIImages.getImage("IMG_OBJECT_TYPE_NUMBER");
				case 3:
					return GraphicEditorUIImages.getImage("IMG_OBJECT_TYPE_OBJECT");
				case 4:
					return GraphicEditorUIImages.getImage("IMG_OBJECT_TYPE_LIST");
				case 5:
					return GraphicEditorUIImages.getImage("IMG_OBJECT_TYPE_COMBO");
				case 7:
					return GraphicEditorUIImages.getImage("OBJECT_NESTED_SETTING_ICON");	
				}
				return GraphicEditorUIImages.getImage("OBJECT_NESTED_SETTING_ICON");
			}
			return GraphicEditorUIImages.getImage("OBJECT_NESTED_SETTING_ICON");
		}else {	
			return null;
		}
	}
	
	/**
	 * Returns true when the setting has template settings or its type is 4.
	 */
	protected boolean canHandleSettings(ElementSetting setting) {
		if (setting.hasTemplateSettings())
			return true;
		if (setting.getType() == 4 || setting.getType() == 4)
			return true;
		
		return false;	
	}
	
	protected boolean canRemove() {
		if(this.labelActivated == null) return false;
		if(this.labelActivated.getText().length() == 0) return false;
		if(this.labelActivated.getText().contains("XPIN_"))//Empty pin
			return false;
		return true;
	}
	
	/**
	 * An empty-text label makes both canAddNew and canRemove false, so neither adding nor removing
	 * is offered.
	 */
	protected boolean canAddNew() {
		if(this.labelActivated == null) return true;
		if(this.labelActivated.getText().contains("XPIN_"))//Empty pin
			return true;
		return false;
	}
	
	/**
	 * With a PinConfig, !canUnlock means dynamic or not editable, and the result is then
	 * isEditable, so only a dynamic, editable pin can change. For example, dynamic=true and
	 * editable=true gives true, while dynamic=false and editable=true gives false.
	 */
	protected boolean canChangeToPin() {
		if(this.labelActivated == null) return false;
		PinConfig pinConfig = (PinConfig)this.labelActivated.getData();
		if(pinConfig == null) return false;
		if (!canUnlock())
			return pinConfig.isEditable();
		return false;
	}
	
	protected boolean canLock() {
		if(this.labelActivated == null) return false;
		PinConfig pinConfig = (PinConfig)this.labelActivated.getData();
		if(pinConfig == null) return false;
		if(pinConfig.isDynamic() && pinConfig.isEditable())
			return true;
		return false;
	}
	
	protected boolean canUnlock() {
		if(this.labelActivated == null) return false;
		PinConfig pinConfig = (PinConfig)this.labelActivated.getData();
		if(pinConfig == null) return false;
		if(!pinConfig.isDynamic() && pinConfig.isEditable())
			return true;
		return false;
	}

	/**
	 * Shared by every leaf in the "Add new" tree; the element comes from the selected item's data.
	 */
	SelectionAdapter newItemListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			handleNewPressed(e.widget.getData());
		}
	};
	
	/**
	 * Shared by every item in the pin submenu; the data is the pin string.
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
	 * Returns true for an empty pin or a component with no pin distribution. Otherwise it returns
	 * true when any of the component's PinConfigs lists the pin.
	 */
	private boolean ComponentHasPin(Element component, String pin){
		boolean result = false;
		if(pin.equals("")) return true;
		ArrayList<PinConfig> pinConfig = component.getPinDistribution();
		if(pinConfig.size() == 0) return true;
		for(PinConfig pC: pinConfig)
			if(pC.getPins().contains(pin))
				result = true;
		return result;
	}

	/**
	 * Must be called before the menu shows, since every enablement check and handler reads this
	 * label.
	 */
	public void setLabel(Label lb) {labelActivated = lb;}
	/**
	 * Runs only when canRemove is true, so labelActivated is non-null here.
	 */
	private void fillChangeToPinMenu() {
		changeToPinMenu.dispose();
		changeToPinMenu = new Menu(popup);
		changeToPinItem.setMenu(changeToPinMenu);
		PinConfig pinConfig = (PinConfig)labelActivated.getData();
		if(pinConfig == null) return; 
		ArrayList<String> possibleValues = new ArrayList<String>();
		HashMap<String, AbstractElement> componentsToNotInclude = new HashMap<String, AbstractElement>();
		componentsToNotInclude.put(pinConfig.getElement().getName(), pinConfig.getElement());
		// The categories must be set before getProjectLockedPins, which reads the locked pins from
		// them.
		Resolutor.setCategories(pinConfig.getElement().getCategory());
		ArrayList<String> lockedPins = Resolutor.getProjectLockedPins();
		// Pins locked elsewhere are left out, but the current pin is always kept. Pins [A,B,C]
		// with locked [B,C] and C selected give [A,C].
		for(String pin : pinConfig.getPins()){
			if(!lockedPins.contains(pin) || pinConfig.getSelectedPin().equals(pin))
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
	 * Requires a non-null label. The name lookup in the layout Category uses text stripped of the
	 * pin parts around it.
	 */
	private AbstractElement getElementFromLabel(){
		boolean leftSide = true;
		AbstractElement comp = null;
		String nameComponent = labelActivated.getText();
		int startIndex = 0;
		int endIndex = 0;
		//Name of component end with pin number, remove it
		try{
			// A text whose first two characters parse as an integer is taken as a right-side
			// label; anything else is left-side.
			Integer.parseInt(nameComponent.substring(0, 2));//Name starts with number
			//Right side
			leftSide = false;
		}catch(NumberFormatException e){leftSide = true;}
		// Left side: the name runs from after the first space to two characters before the last
		// space, so first space 1 and last space 8 give substring(2, 6). Right side: it runs from
		// index 5 to the last space.
		if(leftSide){
			startIndex = nameComponent.indexOf(' ')+1;
			endIndex = nameComponent.lastIndexOf(' ')-2;
		}else{
			startIndex = 5;
			endIndex = nameComponent.lastIndexOf(' ');
		}
		nameComponent = nameComponent.substring(startIndex, endIndex);
		//Get element from template
		comp = editor.getEditorLayout().getCategory().getElement(nameComponent);
		return comp;
	}
}
