package com.pelviza.xbee.ui.editors.models;

import com.pelviza.xbee.ui.editors.providers.SettingListContentProvider;
import com.pelviza.xbee.ui.editors.providers.SettingListLabelProvider;
import com.pelviza.xbee.ui.editors.providers.SettingsLabelDecorator;
import com.pelviza.xbee.ui.editors.providers.TableDecoratingLabelProvider;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This class represents the list table, that contains elements that
 * contain only one identifier (name or value).
 * 
 * <p>It also keeps handling everything within the created table related 
 * to adding, deleting, and modifying list elements.</p>
 */
public class SettingListControl extends AbstractSettingListControl {

	/**
	 * Setting list table constructor.
	 * 
	 * @param parent Composite, cannot be null.
	 * @param style int (SWT.)
	 * @param setting ComponentSetting
	 * @param horizontalSpan int
	 */
	public SettingListControl(Composite parent, int style, ComponentSetting setting, int horizontalSpan) {
		super(parent, style, setting, horizontalSpan);
	}


	/**
	 * Builds a borderless-header, single-selection table whose rows are the setting's children.
	 * The element list is bound once here, so later additions only need a refresh.
	 */
	protected void createTable(Composite parent) {
		// Create the table
		elementsTable = new TableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		// The table spans 3 columns and 4 rows of the parent grid and grows both ways.
		elementsTable.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 4));
		elementsTable.getTable().setHeaderVisible(false);
		elementsTable.getTable().setLinesVisible(false);
		
		// Create columns
		// Icon column
		TableColumn iconColumn = new TableColumn(elementsTable.getTable(), SWT.CENTER);
		// Narrow unlabeled column reserved for the decorator icon. The value text is in the second
		// column, so this one must be created first.
		iconColumn.setWidth(25);
		
		// Value column
		TableColumn valueColumn = new TableColumn(elementsTable.getTable(), SWT.LEFT);
		valueColumn.setText("Value");
		valueColumn.setWidth(200);
		
		// Create providers
		elementsTable.setContentProvider(new SettingListContentProvider());
		elementsTable.setLabelProvider(new TableDecoratingLabelProvider(new SettingListLabelProvider(),
															new SettingsLabelDecorator()));

		// Init the input of the table
		elementsTable.setInput(setting.getChildren());

		// Add selection listeners
		elementsTable.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection yields a null first element, which clears selectedElement so
				// the buttons disable.
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				if (selection.getFirstElement() != null)
					selectedElement = (ComponentSetting) selection.getFirstElement();
				else
					selectedElement = null;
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
		// A disabled setting gets no context menu, and its table is disabled as well.
		if (setting.isEnabled())
			createMenu();
	}


	/**
	 * Uses the template label only when there is exactly one template. With zero or several
	 * templates, the generic "element" is kept.
	 */
	public String getButtonsElementName() {
		// Initialize the elements string name
		String elementName = "element";

		// If the list description file contains more info about the elements
		// we try to give a more friendly name for those elements
		if (setting.hasTemplateSettings()) {
			if (setting.getTemplateSettings().size() == 1)
				elementName = ((ComponentSetting) setting.getTemplateSettings().get(0)).getLabel();
		}
		
		return elementName;
	}


	/**
	 * Creates a new child element and asks the user for its value. With a template, the element is
	 * cloned from the first template and given the first free name. Without one, mySetting stays
	 * null and the input dialog adds the element.
	 */
	protected void handleAddPressed() {
		ComponentSetting mySetting = null;
		// If there is a template for the elements, base the new element on it
		if (setting.hasTemplateSettings()) {
			try {
				// Cloning against the parent's component gives the copy the same owning component.
				// The component is set again below before the element is added.
				mySetting = (ComponentSetting) ((ComponentSetting) setting.getTemplateSettings().get(0)).clone(setting.getComponent());
				// The template label is kept before renaming, so the dialog titles show the
				// template name and not the numbered one.
				String templateLabel = mySetting.getLabel();
				mySetting.setLabel(setting.getFirstFreeName(mySetting.getLabel()));
				mySetting.addDefaultSettings();
				// Now determine the value of the new setting...
				if (!isListOrContainer(mySetting)) {
					// If it is a list or table, do nothing more, since they don't have value to set
					switch (mySetting.getType()) {
					case 1: // Boolean
						boolean initialValue = false;
						// "true", "yes" and "on" in any case and with surrounding spaces preselect
						// true. Every other value preselects false.
						if (mySetting.getValue().trim().equalsIgnoreCase("true") ||
								mySetting.getValue().trim().equalsIgnoreCase("yes") ||
								mySetting.getValue().trim().equalsIgnoreCase("on"))
							initialValue = true;
						// A cancelled dialog nulls mySetting, so nothing is added.
						if (!showBooleanValueDialog("Add new " + templateLabel + " element", 
								"Select the new " + templateLabel + " element value:",
								initialValue, mySetting))
							mySetting = null;
						break;
					case 5: // Combo
						if (!showComboValueDialog("Add new " + templateLabel + " element", 
								"Select the new " + templateLabel + " element value:",
								mySetting.getDefaultValue(), mySetting))
							mySetting = null;
						break;
					// A cancelled input dialog does not null mySetting. It is dropped below only
					// if its value ends up empty.
					default:
						// Ask for the value
						showInputValueDialog("Add new " + templateLabel + " element", 
										  	  "Enter the new " + templateLabel + " element value:", 
										  	  mySetting.getDefaultValue(), mySetting, createValidator(mySetting));
						break;
					}
				}
			} catch (CloneNotSupportedException e1) {
				// A failed clone leaves mySetting null, so the add silently does nothing.
				e1.printStackTrace();
			}
		}
		// Otherwise, ask for the value of the element
		else {
			showInputValueDialog("Add new element", 
										  	  "Enter the new element value:", 
										  	  "", mySetting, createValidator(mySetting));
		}

		// Lists and containers are added without a value. Any other element needs a non-blank
		// value.
		if (mySetting != null && (isListOrContainer(mySetting) ||
				(mySetting.getValue() != null && mySetting.getValue().trim().length() > 0))) {
			// Parent, component and dependences are wired before addChild, so the child is
			// complete when it is added.
			mySetting.setAsListElement();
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
	 * Containers open in the tree viewer. Plain values are edited through a dialog matching their
	 * type, and the table is refreshed afterwards.
	 */
	protected void handleEditPressed() {
		if (selectedElement != null) {
			if (isListOrContainer(selectedElement)) {
				changeTreeViewerSelection(selectedElement);
			} else {
				// With a template, the label becomes e.g. "Port element". Titles then read "Edit
				// Port element element".
				String elementLabel = "element";
				if (setting.hasTemplateSettings())
					elementLabel = ((ComponentSetting) setting.getTemplateSettings().get(0)).getLabel() + " " + elementLabel;
				
				switch (selectedElement.getType()) {
				case 1: // Boolean
					boolean initialValue = false;
					if (selectedElement.getValue().trim().equalsIgnoreCase("true") ||
							selectedElement.getValue().trim().equalsIgnoreCase("yes") ||
							selectedElement.getValue().trim().equalsIgnoreCase("on"))
						initialValue = true;
					showBooleanValueDialog("Edit " + elementLabel + " element", 
							"Select the new " + elementLabel + " element value:",
							initialValue, selectedElement);
					break;
				case 5: // Combo
					showComboValueDialog("Edit " + elementLabel + " element", 
							"Select the new " + elementLabel + " element value:",
							selectedElement.getValue(), selectedElement);
					break;
				default:
					showInputValueDialog("Edit " + elementLabel, 
							"Enter the new value for the " + elementLabel, 
							selectedElement.getValue(), selectedElement, createValidator(selectedElement));
					break;
				}
				refreshControl();
			}
		}
	}
}
