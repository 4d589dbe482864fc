/*
 * Builds an SWT popup menu for a table of configuration elements: an "Add new" cascade, subclass
 * items, and Copy, Paste and Delete entries. Each time the menu opens, menuGoingToShow asks the
 * subclass for the selected element and hides the menu if canShowMenu refuses. Otherwise it
 * enables each item from the can* checks. Copy stores the selected element in copiedElement, which
 * canPaste later compares with the paste target. Subclasses supply the selection, the "Add new"
 * submenu entries and the paste, remove and add actions. getElementImage picks an icon by element
 * kind and caches component icons loaded from disk.
 */
package com.pelviza.xbee.ui.editors.models;

import com.pelviza.xbee.ui.XBeeUIImages;
import com.pelviza.xbee.ui.XBeeUIPlugin;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;

/**
 * This class defines the structure of a context menu for modifying the contents of a 
 * table viewer. This menu can show the actions for adding, removing, copying and 
 * pasting elements of the table viewer. It automatically enables and disables these
 * actions depending of the selected item.
 *
 */
public abstract class AbstractElementsContextMenu {
	
	// Variables.
	protected Menu popup;
	
	/**
	 * Submenu under newItem, filled by fillNewItemMenu each time adding is allowed.
	 */
	protected Menu newMenu;
	protected  MenuItem newItem;
	protected MenuItem copyItem;
	protected MenuItem removeItem;
	protected MenuItem pasteItem;

	/**
	 * Holds a reference to the element chosen by Copy; while it is null, canPaste returns false.
	 */
	protected Object copiedElement=null;
	
	/**
	 * createMenu runs from this constructor, so subclass overrides such as createCustomItems run
	 * before the subclass's own fields are initialised.
	 */
	public AbstractElementsContextMenu(Control control){
		createMenu(control);
	}

	/**
	 * Items appear in creation order: Add new, the custom items, a separator, then Copy, Paste and
	 * Delete.
	 */
	protected void createMenu(Control control){
		popup=new Menu(control);
		createNewMenu();
		createCustomItems();
		
		// Separator.
		new MenuItem(popup,SWT.SEPARATOR);
		
		createCopyItem();
		createPasteItem();
		createRemoveItem();
		
		// menuShown fires before each display, so the enabled states always match the current
		// selection.
		popup.addMenuListener(new MenuAdapter(){
			public void menuShown(MenuEvent e){
				menuGoingToShow();
			}
		});
	}

	protected abstract void createCustomItems();

	public Menu getMenu(){
		return popup;
	}

	protected void createNewMenu(){
		newMenu=new Menu(popup);
		newItem=new MenuItem(popup,SWT.CASCADE);
		newItem.setText("Add new");
		newItem.setMenu(newMenu);
	}

	protected void createCopyItem(){
		copyItem=new MenuItem(popup,SWT.PUSH);
		copyItem.setText("Copy");
		copyItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_TOOL_COPY"));
		copyItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				handleCopyPressed();
			}
		});
	}

	protected void createPasteItem(){
		pasteItem=new MenuItem(popup,SWT.PUSH);
		pasteItem.setText("Paste");
		pasteItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_TOOL_PASTE"));
		pasteItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				handlePastePressed();
			}
		});
	}

	protected void createRemoveItem(){
		removeItem=new MenuItem(popup,SWT.PUSH);
		removeItem.setText("Delete");
		removeItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_TOOL_DELETE"));
		removeItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				handleRemovePressed();
			}
		});
	}

	/**
	 * With a null selection, any menu that canShowMenu lets through has Add new, Copy, Paste and
	 * Delete all disabled.
	 */
	protected void menuGoingToShow(){
		Object element=getSelectedElement();
		if(!canShowMenu(element)){
			popup.setVisible(false);
			return;
		}
		if(canAddNew(element)){
			newItem.setEnabled(true);
			fillNewItemMenu(element);
		} else newItem.setEnabled(false);
		checkCustomItems(element);
		copyItem.setEnabled(canCopy(element));
		pasteItem.setEnabled(canPaste(element));
		removeItem.setEnabled(canRemove(element));
	}
	protected abstract Object getSelectedElement(); 
	
	protected abstract void checkCustomItems(Object element);

	protected abstract void fillNewItemMenu(Object element);

	/**
	 * Shared listener for the "Add new" submenu items; the data stored on the chosen item is
	 * handed to handleNewPressed.
	 */
	SelectionAdapter newItemListener=new SelectionAdapter(){
		public void widgetSelected(SelectionEvent e){
			handleNewPressed(e.widget.getData());
		}
	};

	protected abstract void handleNewPressed(Object userData);

	protected void handleCopyPressed(){
		copiedElement=getSelectedElement();
	}

	protected abstract void handlePastePressed();

	protected abstract void handleRemovePressed();

	// SOME USEFUL FUNCTIONS.
	
	protected Image getElementImage(Object element){
		// A component's icon is a file path; a missing file falls back to the device image. Loaded
		// images are kept in componentImages keyed by path, so each file is read only once.
		if (element instanceof AbstractXBeeComponent){
			File imageFile=new File(((AbstractXBeeComponent)element).getIcon());
			if (!imageFile.exists() || !imageFile.isFile())
				return XBeeUIImages.getImage("IMG_OBJECT_DEVICE");
			if (!XBeeUIPlugin.componentImages.containsKey(imageFile.toString()))
				XBeeUIPlugin.componentImages.put(imageFile.toString(),new Image(XBeeUIPlugin.getStandardDisplay(),imageFile.toString()));
			return XBeeUIPlugin.componentImages.get(imageFile.toString());
		} else if (element instanceof ComponentSetting){
			ComponentSetting mySetting=(ComponentSetting)element;
			// The icon follows the type of the first template setting; settings without templates,
			// or with an unmatched type, get the nested-setting icon.
			if(mySetting.hasTemplateSettings()){
				switch (mySetting.getTemplateSettings().get(0).getType()){
				case ComponentSetting.BOOLEAN:
					return XBeeUIImages.getImage("IMG_OBJECT_TYPE_BOOLEAN");
				case ComponentSetting.COMBO:
					return XBeeUIImages.getImage("IMG_OBJECT_TYPE_COMBO");
				case ComponentSetting.LIST:
					return XBeeUIImages.getImage("IMG_OBJECT_TYPE_LIST");
				case ComponentSetting.NUMBER:
				case ComponentSetting.UNSIGNED_NUMBER:
					return XBeeUIImages.getImage("IMG_OBJECT_TYPE_NUMBER");
				case ComponentSetting.STRING:
					return XBeeUIImages.getImage("IMG_OBJECT_TYPE_STRING");
				case ComponentSetting.SETTING:
					return XBeeUIImages.getImage("OBJECT_NESTED_SETTING_ICON");
				case ComponentSetting.OBJECT:
					return XBeeUIImages.getImage("IMG_OBJECT_TYPE_OBJECT");
				}
			}
			return XBeeUIImages.getImage("OBJECT_NESTED_SETTING_ICON");
		}
		// Any other element, for example ConfigurationContents, has no image.
		return null;
	}

	
	/**
	 * True when the setting has template settings or its type is LIST.
	 */
	protected boolean canHandleSettings(ComponentSetting setting){
		if(setting.hasTemplateSettings())
			return true;
		if(setting.getType()!=ComponentSetting.LIST&&setting.getType()!=ComponentSetting.LIST)
			return false;
		return true;

	}

	/**
	 * A copied component can never be pasted onto a setting. A copied setting needs the same
	 * component ID as the target. Its parent's label must also equal either the target's label
	 * (pasting onto the list) or the target parent's label (pasting onto a sibling). Any
	 * non-setting target is accepted once something is copied.
	 */
	protected boolean canPaste(Object destineElement){
		if(destineElement==null||copiedElement==null)
			return false;
		if(destineElement instanceof ComponentSetting){
			if(copiedElement instanceof AbstractXBeeComponent)
				return false;
			else if (copiedElement instanceof ComponentSetting){
				ComponentSetting destineSetting=(ComponentSetting)destineElement;
				ComponentSetting copiedSetting=((ComponentSetting)copiedElement);
				
				if(!destineSetting.getComponent().getID().equals(copiedSetting.getComponent().getID()))	
					return false;
				if(!destineSetting.getLabel().equals(copiedSetting.getParent().getLabel())&&
						!(destineSetting.hasParent()&&destineSetting.getParent().getLabel().equals(copiedSetting.getParent().getLabel())))
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Configuration contents are never removable, and settings are removable only as list or table
	 * elements.
	 */
	protected boolean canRemove(Object element){
		if(element==null||element instanceof ConfigurationContents)
			return false;
		if(element instanceof ComponentSetting){
			ComponentSetting mySetting=(ComponentSetting)element;
			if((!mySetting.isListElement())&&(!mySetting.isTableElement()))
				return false;
		}
		return true;
	}
	
	/**
	 * Copying follows the same rule as removal.
	 */
	protected boolean canCopy(Object element){
		if(element==null||element instanceof ConfigurationContents)
			return false;
		if(element instanceof ComponentSetting){
			ComponentSetting mySetting=(ComponentSetting)element;
			if((!mySetting.isListElement())&&(!mySetting.isTableElement()))
				return false;
		}
		return true;
	}
	
	/**
	 * Adding is allowed on configuration contents, on components, and on settings accepted by
	 * canHandleSettings; any other element is refused.
	 */
	protected boolean canAddNew(Object element){
		if(element==null)
			return false;
		else if((!(element instanceof ConfigurationContents))&&(!(element instanceof AbstractXBeeComponent))){
			if(element instanceof ComponentSetting){
				if(!canHandleSettings((ComponentSetting)element))
					return false;
			} else
				return false;
		}
		return true;
	}
	
	protected abstract boolean canShowMenu(Object element);
}
