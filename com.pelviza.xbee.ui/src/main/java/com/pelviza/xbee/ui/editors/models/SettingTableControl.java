package com.pelviza.xbee.ui.editors.models;

import com.pelviza.xbee.ui.editors.providers.SettingEditingSupport;
import com.pelviza.xbee.ui.editors.providers.SettingListContentProvider;
import com.pelviza.xbee.ui.editors.providers.SettingListLabelProvider;
import com.pelviza.xbee.ui.editors.providers.SettingsLabelDecorator;
import com.pelviza.xbee.ui.editors.providers.TableDecoratingLabelProvider;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This class represents the settings table, that contains
 * elements that contain more than one value.
 * 
 * <p>It also keeps handling everything within the created table related 
 * to adding, deleting, and modifying list elements.</p>
 */
public class SettingTableControl extends AbstractSettingListControl {

	/**
	 * Setting table constructor
	 * 
	 * @param parent Composite, cannot be null.
	 * @param style int (SWT.)
	 * @param setting ComponentSetting
	 * @param horizontalSpan int
	 */
	public SettingTableControl(Composite parent, int style, ComponentSetting setting, int horizontalSpan) {
		super(parent, style, setting, horizontalSpan);
	}


	/**
	 * Same layout as the list table but with visible headers and editable Identifier and Value
	 * columns. The control itself is stored as table data so cell editors can reach it.
	 */
	protected void createTable(Composite parent) {
		// Create the table
		elementsTable = new TableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		elementsTable.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 4));
		elementsTable.getTable().setHeaderVisible(true);
		elementsTable.getTable().setLinesVisible(false);
		// Stores this control on the SWT table so code holding only the widget can find its owner.
		elementsTable.getTable().setData(this);
		
		// Create columns
		// Icon column
		TableColumn iconColumn = new TableColumn(elementsTable.getTable(), SWT.CENTER);
		iconColumn.setWidth(25);
		
		// Setting identifier column
		TableViewerColumn idColumn = new TableViewerColumn(elementsTable, SWT.LEFT);
		idColumn.getColumn().setText("Identifier");
		idColumn.getColumn().setWidth(200);
		
		// Column index 0 edits the identifier and index 1 edits the value. The icon column is not
		// counted.
		idColumn.setEditingSupport(new SettingEditingSupport(elementsTable, 0));
		
		// Setting value column
		TableViewerColumn valueColumn = new TableViewerColumn(elementsTable, SWT.LEFT);
		valueColumn.getColumn().setText("Value");
		valueColumn.getColumn().setWidth(200);
		
		valueColumn.setEditingSupport(new SettingEditingSupport(elementsTable, 1));
		
		// Create providers
		elementsTable.setContentProvider(new SettingListContentProvider());
		elementsTable.setLabelProvider(new TableDecoratingLabelProvider(new SettingListLabelProvider(),
															new SettingsLabelDecorator()));

		// Init the input of the table
		elementsTable.setInput(setting.getChildren());

		// Add selection listeners
		elementsTable.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				if (selection.getFirstElement() != null) {
					selectedElement = (ComponentSetting) selection.getFirstElement();
				}
				else {
					selectedElement = null;
				}
				checkButtonStatus();
			}
		});
		
		// A double click behaves exactly like the Edit button.
		elementsTable.getTable().addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				handleEditPressed();
			}
		});
		
		// Add context menu
		elementsTable.getTable().setEnabled(setting.isEnabled());
		// A disabled setting gets no context menu.
		if (setting.isEnabled())
			createMenu();
	}


	/**
	 * Uses the template label only when there is exactly one template. Otherwise the generic
	 * "setting" is kept.
	 */
	public String getButtonsElementName() {
		// Initialize the elements string name
		String elementName = "setting";

		// If the list description file contains more info about the elements
		// we try to give a more friendly name for those elements
		if (setting.hasTemplateSettings()) {
			if (setting.getTemplateSettings().size() == 1)
				elementName = ((ComponentSetting) setting.getTemplateSettings().get(0)).getLabel();
		}
		
		return elementName;
	}
	
	
	/**
	 * New rows are cloned from the first template and take its default value and default label.
	 * Without a template, mySetting stays null and the input dialog adds the row.
	 */
	protected void handleAddPressed() {
		TableElementSetting mySetting = null;
		// If there is a template for the elements, base the new element on it
		if (setting.hasTemplateSettings()) {
			try {
				// The template must be a TableElementSetting, or this cast throws
				// ClassCastException.
				mySetting = (TableElementSetting) ((ComponentSetting) setting.getTemplateSettings().get(0)).clone(setting.getComponent());
				mySetting.addDefaultSettings();
				// Defaults are applied after addDefaultSettings, so the value and label reflect
				// the template defaults.
				mySetting.setValue(mySetting.getDefaultValue());
				mySetting.setLabel(mySetting.getDefaultLabel());
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}
		} else {
			// If there is no template value, ask for the value
			showInputValueDialog("Add new element", 
										  	  "Enter the new element value:", 
										  	  "", mySetting, createValidator(mySetting));
		}

		if (mySetting != null) {
			// Parent, component and dependences are wired before addChild, so the child is
			// complete when it is added.
			mySetting.setAsTableElement();
			mySetting.setComponent(setting.getComponent());
			mySetting.setParent(setting);
			mySetting.associateDependence();
			mySetting.applySettingDependence();
	
			setting.addChild(mySetting);
			refreshControl();
			// Special case when a list or table is added, we'll select the element
			// to show its children instead of the parent
			if (mySetting.getType() == 4 || mySetting.getType() == 3)
				changeTreeViewerSelection(mySetting);
		}
	}


	/**
	 * Table rows are never edited by dialog. Editing only moves the tree selection to the row.
	 */
	protected void handleEditPressed() {
		if (selectedElement != null) {
			changeTreeViewerSelection(selectedElement);
		}
	}
}
