package com.pelviza.workbench.graphiceditor.ui.editors.models;

import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;
import com.pelviza.workbench.graphiceditor.ui.GraphicEditorUIImages;
import com.pelviza.workbench.graphiceditor.ui.editors.internal.AbstractEditElementsComposite;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Context menu of the elements tree: add new elements or entries, copy, paste, delete and move
 * elements. The items are enabled each time the menu opens, as the selected item allows.
 */
public abstract class AbstractElementsTreeContextMenu {

	protected AbstractEditElementsComposite editComposite;
	protected IProject project;
	protected Menu popup, newMenu;
	protected MenuItem newItem, copyItem, pasteItem, removeItem, moveUpItem, moveDownItem;

	// The element chosen by Copy, until another one is copied or it is removed.
	protected Object copiedElement = null;

	/**
	 * Items of the "Add new" menu: each item's data is the element template or setting to add.
	 */
	protected SelectionListener newItemListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			handleNewPressed(e.widget.getData());
		}
	};

	/**
	 * Creates the menu of the elements tree of the given form.
	 * 
	 * @param editComposite The form with the elements tree.
	 * @param project The project whose element templates are offered.
	 */
	public AbstractElementsTreeContextMenu(AbstractEditElementsComposite editComposite, IProject project) {
		this.editComposite = editComposite;
		this.project = project;
		Control control = editComposite.getElementsViewer().getControl();
		// The popup belongs to the tree control. The "Add new" submenu is a child of it and is
		// filled again each time the popup opens.
		popup = new Menu(control);
		newMenu = new Menu(popup);
		newItem = new MenuItem(popup, SWT.CASCADE);
		newItem.setText("Add new");
		newItem.setMenu(newMenu);
		new MenuItem(popup, SWT.SEPARATOR);
		moveUpItem = createItem("Move up", GraphicEditorUIImages.getImage("IMG_UP_ARROW"), () -> editComposite.handleMoveUpPressed());
		moveDownItem = createItem("Move down", GraphicEditorUIImages.getImage("IMG_DOWN_ARROW"), () -> editComposite.handleMoveDownPressed());
		new MenuItem(popup, SWT.SEPARATOR);
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
		copyItem = createItem("Copy", images.getImage(ISharedImages.IMG_TOOL_COPY), () -> copiedElement = getSelectedElement());
		pasteItem = createItem("Paste", images.getImage(ISharedImages.IMG_TOOL_PASTE), () -> handlePastePressed());
		removeItem = createItem("Delete", images.getImage(ISharedImages.IMG_TOOL_DELETE), () -> handleRemovePressed());
		popup.addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent e) {
				menuGoingToShow();
			}
		});
	}

	/**
	 * Adds a push item to the popup that runs the given action when selected. Items appear in the
	 * order they are created.
	 */
	private MenuItem createItem(String text, Image image, final Runnable runnable) {
		MenuItem item = new MenuItem(popup, SWT.PUSH);
		item.setText(text);
		item.setImage(image);
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				runnable.run();
			}
		});
		return item;
	}

	public Menu getMenu() {
		return popup;
	}

	/**
	 * Enables the items for the selected element; the menu is not shown without a selection.
	 */
	protected void menuGoingToShow() {
		Object element = getSelectedElement();
		if (element == null) {
			// Hiding the menu from menuShown cancels it when nothing is selected, so no item ever
			// acts on a null element.
			popup.setVisible(false);
			return;
		}
		// Add new is offered for an element, or for a setting that has templates or is a list. The
		// submenu is filled only when the item is enabled.
		boolean addNew = element instanceof AbstractElement || (element instanceof AbstractElementSetting
				&& (((AbstractElementSetting) element).hasTemplateSettings() || ((AbstractElementSetting) element).getType() == AbstractElementSetting.LIST_TYPE_SETTING));
		newItem.setEnabled(addNew);
		if (addNew)
			fillNewItemMenu(element);
		// Copy and Delete apply to elements and to list or table entries. Other settings cannot be
		// copied or removed here.
		boolean entry = !(element instanceof AbstractElementSetting) || ((AbstractElementSetting) element).isListElement()
				|| ((AbstractElementSetting) element).isTableElement();
		copyItem.setEnabled(entry);
		removeItem.setEnabled(entry);
		pasteItem.setEnabled(canPaste(element));
		boolean isElement = element instanceof AbstractElement;
		// Move down needs a position below the last index of the categories. With 3 categories,
		// only positions 0 and 1 can move down.
		moveUpItem.setEnabled(isElement && ((AbstractElement) element).getPosition() > 0);
		moveDownItem.setEnabled(isElement && ((AbstractElement) element).getPosition() < editComposite.getEditor().getCategories().getSize() - 1);
	}

	/**
	 * A setting is pasted only into the same element, where the target is the parent of the copied
	 * setting or a sibling of it.
	 */
	private boolean canPaste(Object destination) {
		if (copiedElement == null)
			return false;
		if (destination instanceof AbstractElementSetting) {
			if (!(copiedElement instanceof AbstractElementSetting))
				return false;
			AbstractElementSetting target = (AbstractElementSetting) destination;
			AbstractElementSetting copied = (AbstractElementSetting) copiedElement;
			// Elements are compared by ID and settings by label, not by identity. A copied setting
			// without a parent is never pasted.
			if (!target.getElement().getID().equals(copied.getElement().getID()) || !copied.hasParent())
				return false;
			return target.getLabel().equals(copied.getParent().getLabel())
					|| (target.hasParent() && target.getParent().getLabel().equals(copied.getParent().getLabel()));
		}
		// A target that is not a setting accepts only a copied element.
		return copiedElement instanceof AbstractElement;
	}

	/**
	 * Adds the element template of the item, or a new entry to the list or table selected.
	 */
	protected void handleNewPressed(Object item) {
		if (item instanceof AbstractElement)
			editComposite.addNewElement((AbstractElement) item, null);
		else if (item instanceof AbstractElementSetting && editComposite.getSettingsArea() instanceof org.eclipse.swt.widgets.Composite) {
			// Only direct children of the settings area are searched, and only the first list
			// control adds. The entry comes from that control's templates, not from the item data.
			for (Control control : ((org.eclipse.swt.widgets.Composite) editComposite.getSettingsArea()).getChildren()) {
				if (control instanceof AbstractSettingListControl) {
					((AbstractSettingListControl) control).handleAddPressed();
					return;
				}
			}
		}
	}

	/**
	 * Removes the selected element, or the selected entry from its list or table.
	 */
	protected void handleRemovePressed() {
		Object selection = getSelectedElement();
		// The copied item is forgotten once it is removed, so Paste is no longer offered for it.
		if (copiedElement != null && copiedElement.equals(selection))
			copiedElement = null;
		if (selection instanceof AbstractElement)
			editComposite.handleRemovePressed();
		else if (selection instanceof AbstractElementSetting && ((AbstractElementSetting) selection).hasParent()) {
			AbstractElementSetting setting = (AbstractElementSetting) selection;
			// The entry leaves its parent before the table is refreshed. Then the parent is
			// selected in the tree and the editor is marked dirty.
			setting.getParent().removeChild(setting);
			editComposite.refreshTable();
			editComposite.updateTreeSelection(setting.getParent());
			editComposite.getEditor().setDirty(true);
		}
	}

	/**
	 * Returns the icon of an element (its icon file, or the generic device image) or of a setting
	 * (by the type of its first template).
	 * 
	 * @param element The element or setting.
	 * @return The image.
	 */
	protected Image getElementImage(Object element) {
		if (element instanceof AbstractElement) {
			File imageFile = new File(((AbstractElement) element).getIcon());
			// A missing icon file falls back to the generic device image.
			if (!imageFile.isFile())
				return GraphicEditorUIImages.getImage("IMG_OBJECT_DEVICE");
			// Images are cached by path in the plugin's map, so each icon file is loaded only once
			// and then shared.
			if (!GraphicEditorPlugin.elementImages.containsKey(imageFile.toString()))
				GraphicEditorPlugin.elementImages.put(imageFile.toString(), new Image(GraphicEditorPlugin.getStandardDisplay(), imageFile.toString()));
			return GraphicEditorPlugin.elementImages.get(imageFile.toString());
		} else if (element instanceof AbstractElementSetting) {
			AbstractElementSetting setting = (AbstractElementSetting) element;
			if (setting.hasTemplateSettings())
				return getTypeImage(setting.getTemplateSettings().get(0).getType());
			return GraphicEditorUIImages.getImage("OBJECT_NESTED_SETTING_ICON");
		}
		return null;
	}

	/**
	 * Returns the icon of a setting type.
	 * 
	 * @param type The setting type.
	 * @return The image.
	 */
	public static Image getTypeImage(int type) {
		switch (type) {
		case AbstractElementSetting.TEXT_TYPE_SETTING:
			return GraphicEditorUIImages.getImage("IMG_OBJECT_TYPE_STRING");
		case AbstractElementSetting.BOOLEAN_TYPE_SETTING:
			return GraphicEditorUIImages.getImage("IMG_OBJECT_TYPE_BOOLEAN");
		case AbstractElementSetting.FLOAT_TYPE_SETTING:
		// Float and integer share the number icon. Any other type, table included, gets the nested
		// setting icon.
		case AbstractElementSetting.INTEGER_TYPE_SETTING:
			return GraphicEditorUIImages.getImage("IMG_OBJECT_TYPE_NUMBER");
		case AbstractElementSetting.CONTAINER_TYPE_SETTING:
			return GraphicEditorUIImages.getImage("IMG_OBJECT_TYPE_OBJECT");
		case AbstractElementSetting.LIST_TYPE_SETTING:
			return GraphicEditorUIImages.getImage("IMG_OBJECT_TYPE_LIST");
		case AbstractElementSetting.COMBO_TYPE_SETTING:
			return GraphicEditorUIImages.getImage("IMG_OBJECT_TYPE_COMBO");
		default:
			return GraphicEditorUIImages.getImage("OBJECT_NESTED_SETTING_ICON");
		}
	}

	/**
	 * Returns the first item selected in the elements tree.
	 * 
	 * @return The selected item, {@code null} for none.
	 */
	protected Object getSelectedElement() {
		// Only the first item of the selection counts. The selection is cast to a structured one.
		return ((IStructuredSelection) editComposite.getElementsViewer().getSelection()).getFirstElement();
	}

	/**
	 * Fills the "Add new" menu for the selected item.
	 * 
	 * @param element The selected item.
	 */
	protected abstract void fillNewItemMenu(Object element);

	/**
	 * Pastes the copied element onto the selected item.
	 */
	protected abstract void handlePastePressed();
}
