package com.pelviza.workbench.graphiceditor.ui.editors.models;

import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;
import com.pelviza.workbench.graphiceditor.ui.editors.AbstractGraphicEditor;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Control that shows the entries of a list setting in a table, with buttons to add, remove and
 * edit them. The value dialogs are given by the subclasses.
 */
public abstract class AbstractSettingListControl extends Composite {

	protected TableViewer elementsTable;
	protected Button addButton, removeButton, editButton;

	// The list represented by the table.
	protected AbstractElementSetting setting;

	// The entry selected in the table.
	protected AbstractElementSetting selectedElement;

	/**
	 * Creates the control on the given parent for the given list setting.
	 * 
	 * @param parent The composite where the control is added.
	 * @param style The style of the composite.
	 * @param setting The list setting.
	 * @param horizontalSpan Number of columns the control spans.
	 */
	public AbstractSettingListControl(Composite parent, int style, AbstractElementSetting setting, int horizontalSpan) {
		super(parent, style);
		this.setting = setting;
		GridLayout layout = new GridLayout(4, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, horizontalSpan, 1));
		setBackground(parent.getBackground());
		new Label(this, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		Label label = new Label(this, SWT.NONE);
		label.setText(setting.getLabel() + (setting.isRequired() ? "*" : "") + ": ");
		label.setToolTipText(setting.getTooltip());
		label.setBackground(getBackground());
		label.setForeground(GraphicEditorPlugin.getColor(GraphicEditorPlugin.COLOR_TITLE_BACKGROUND));
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
		setting.setUILabel(label);
		createTable(this);
		addButton = createButton("Add " + getButtonsElementName() + "...", setting.isEnabled(), () -> handleAddPressed());
		removeButton = createButton("Remove " + getButtonsElementName(), false, () -> handleRemovePressed());
		editButton = createButton("Edit " + getButtonsElementName(), false, () -> handleEditPressed());
		layout();
	}

	/**
	 * Creates the table that shows the entries: an icon and the value of each entry.
	 * 
	 * @param parent The composite where the table is added.
	 */
	protected void createTable(Composite parent) {
		elementsTable = createTableViewer(parent, false);
		new TableColumn(elementsTable.getTable(), SWT.LEFT).setWidth(200);
		elementsTable.setLabelProvider(new SettingListLabelProvider());
		elementsTable.setInput(setting.getChildren());
	}

	/**
	 * Creates the table viewer with its icon column, content provider and listeners; the label
	 * provider is set once the columns exist.
	 */
	protected TableViewer createTableViewer(Composite parent, boolean headers) {
		TableViewer table = new TableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 4));
		table.getTable().setHeaderVisible(headers);
		table.getTable().setData(this);
		new TableColumn(table.getTable(), SWT.CENTER).setWidth(25);
		table.setContentProvider(ArrayContentProvider.getInstance());
		table.addSelectionChangedListener(event -> {
			selectedElement = (AbstractElementSetting) ((StructuredSelection) event.getSelection()).getFirstElement();
			checkButtonStatus();
		});
		table.getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				handleEditPressed();
			}
		});
		table.getTable().setEnabled(setting.isEnabled());
		return table;
	}

	private Button createButton(String text, boolean enabled, final Runnable runnable) {
		Button button = new Button(this, SWT.PUSH);
		button.setText(text);
		GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);
		data.widthHint = 100;
		button.setLayoutData(data);
		button.setEnabled(enabled);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				runnable.run();
			}
		});
		return button;
	}

	/**
	 * Returns the name of the entries on the buttons: the label of the only template, else
	 * "element".
	 * 
	 * @return The name.
	 */
	public String getButtonsElementName() {
		if (setting.hasTemplateSettings() && setting.getTemplateSettings().size() == 1)
			return setting.getTemplateSettings().get(0).getLabel();
		return "element";
	}

	/**
	 * Enables the buttons as the selection and the setting allow.
	 */
	protected void checkButtonStatus() {
		addButton.setEnabled(setting.isEnabled());
		removeButton.setEnabled(selectedElement != null && setting.isEnabled());
		editButton.setEnabled(selectedElement != null && setting.isEnabled());
	}

	/**
	 * Adds a new entry: a clone of the first template, whose value is asked to the user.
	 */
	public void handleAddPressed() {
		AbstractElementSetting mySetting = null;
		if (setting.hasTemplateSettings()) {
			try {
				mySetting = (AbstractElementSetting) setting.getTemplateSettings().get(0).clone(setting.getElement());
				String templateLabel = mySetting.getLabel();
				mySetting.setLabel(setting.getFirstFreeName(mySetting.getLabel()));
				mySetting.addDefaultSettings();
				if (!isListOrContainer(mySetting) && !showValueDialog("Add new " + templateLabel + " element",
						"new " + templateLabel + " element value:", mySetting.getDefaultValue(), mySetting))
					mySetting = null;
			} catch (CloneNotSupportedException e) {
				GraphicEditorPlugin.getDefault().logError("Could not add the list entry", e);
				mySetting = null;
			}
		} else
			showInputValueDialog("Add new element", "Enter the new element value:", "", mySetting, createValidator(mySetting));
		if (mySetting != null && (isListOrContainer(mySetting) || mySetting.getValue().trim().length() > 0)) {
			mySetting.setAsListElement();
			mySetting.setElement(setting.getElement());
			mySetting.setParent(setting);
			mySetting.associateDependence();
			mySetting.applySettingDependence();
			setting.addChild(mySetting);
			refreshControl();
			if (mySetting.getType() == AbstractElementSetting.LIST_TYPE_SETTING || mySetting.getType() == AbstractElementSetting.CONTAINER_TYPE_SETTING)
				changeTreeViewerSelection(mySetting);
		}
	}

	/**
	 * Opens the value dialog of the type of the setting.
	 * 
	 * @return {@code false} if the user cancelled a boolean or combo dialog.
	 */
	private boolean showValueDialog(String title, String description, String initialValue, AbstractElementSetting mySetting) {
		if (mySetting.getType() == AbstractElementSetting.BOOLEAN_TYPE_SETTING)
			return showBooleanValueDialog(title, "Select the " + description, isTrue(initialValue), mySetting);
		if (mySetting.getType() == AbstractElementSetting.COMBO_TYPE_SETTING)
			return showComboValueDialog(title, "Select the " + description, initialValue, mySetting);
		showInputValueDialog(title, "Enter the " + description, initialValue, mySetting, createValidator(mySetting));
		return true;
	}

	private static boolean isTrue(String value) {
		return value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("yes") || value.trim().equalsIgnoreCase("on");
	}

	/**
	 * Removes the selected entry.
	 */
	protected void handleRemovePressed() {
		if (selectedElement != null) {
			setting.removeChild(selectedElement);
			selectedElement = null;
			refreshControl();
		}
	}

	/**
	 * Edits the selected entry: lists and objects are opened in the tree, values in a dialog.
	 */
	protected void handleEditPressed() {
		if (selectedElement == null)
			return;
		if (isListOrContainer(selectedElement))
			changeTreeViewerSelection(selectedElement);
		else {
			showValueDialog("Edit element", "new element value:", selectedElement.getValue(), selectedElement);
			refreshControl();
		}
	}

	protected boolean isListOrContainer(AbstractElementSetting setting) {
		return setting.getType() == AbstractElementSetting.LIST_TYPE_SETTING || setting.getType() == AbstractElementSetting.CONTAINER_TYPE_SETTING
				|| setting.getType() == AbstractElementSetting.TABLE_TYPE_SETTING;
	}

	private AbstractGraphicEditor getEditor() {
		return setting.getElement().getCategory().getEditor();
	}

	/**
	 * Selects the given setting in the elements tree.
	 * 
	 * @param selection The setting.
	 */
	protected void changeTreeViewerSelection(AbstractElementSetting selection) {
		getEditor().getMainComposite().updateTreeSelection(selection);
	}

	/**
	 * Validates the page of the editor.
	 */
	protected void validatePage() {
		getEditor().validatePage();
	}

	/**
	 * Shows the entries again after a change, and marks the editor dirty.
	 */
	public void refreshControl() {
		getEditor().setDirty(true);
		getEditor().refreshTreeLabels();
		elementsTable.setInput(setting.getChildren());
		elementsTable.refresh(true);
		checkButtonStatus();
		validatePage();
	}

	/**
	 * Creates the validator of the values entered for the given setting: the setting's own rules,
	 * or a non-blank value when there is no setting.
	 * 
	 * @param setting The setting, {@code null} for none.
	 * @return The validator.
	 */
	protected IInputValidator createValidator(final AbstractElementSetting setting) {
		if (setting == null)
			return input -> input == null || input.trim().length() < 1 ? "Value cannot be blank." : null;
		return input -> {
			String originalValue = setting.getValue();
			setting.setValue(input);
			String error = setting.validateSetting() ? null : setting.getErrorMessage() + "\n ";
			setting.setValue(originalValue);
			return error;
		};
	}

	/**
	 * Adds an entry created by a value dialog to the list or table with the given value, as the
	 * callers of the dialogs keep no reference to it.
	 * 
	 * @param newSetting The new entry.
	 * @param value The value entered.
	 */
	protected void addNewElement(AbstractElementSetting newSetting, String value) {
		if (this instanceof AbstractSettingTableControl)
			newSetting.setAsTableElement();
		else
			newSetting.setAsListElement();
		newSetting.setParent(setting);
		newSetting.setValue(value);
		setting.addChild(newSetting);
		refreshControl();
	}

	/**
	 * Asks the user for a value chosen among the possible values of the setting.
	 * 
	 * @return {@code true} if the dialog finished with OK.
	 */
	protected abstract boolean showComboValueDialog(String title, String description, String initialValue, AbstractElementSetting setting);

	/**
	 * Asks the user for a value typed in, checked by the validator. Without a setting, a new entry
	 * with that value is added to the list.
	 */
	protected abstract void showInputValueDialog(String title, String description, String initialValue, AbstractElementSetting setting, IInputValidator validator);

	/**
	 * Asks the user for a boolean value.
	 * 
	 * @return {@code true} if the dialog finished with OK.
	 */
	protected abstract boolean showBooleanValueDialog(String title, String description, boolean initialValue, AbstractElementSetting setting);

	/**
	 * Labels of the entries: the type icon, then the value (or label) of a list entry, or the
	 * identifier and value of a table entry.
	 */
	protected static class SettingListLabelProvider extends LabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0)
				return AbstractElementsTreeContextMenu.getTypeImage(((AbstractElementSetting) element).getType());
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			AbstractElementSetting setting = (AbstractElementSetting) element;
			if (columnIndex == 1) {
				if (setting.isTableElement() || setting.getValue().equals(""))
					return setting.getLabel();
				return setting.getValue();
			} else if (columnIndex == 2) {
				if (!setting.getValue().equals(""))
					return setting.getValue();
				if (setting.getType() == AbstractElementSetting.LIST_TYPE_SETTING)
					return "(List)";
				if (setting.getType() == AbstractElementSetting.TABLE_TYPE_SETTING)
					return "(Table)";
				if (setting.getType() == AbstractElementSetting.CONTAINER_TYPE_SETTING)
					return "(Object)";
			}
			return null;
		}
	}
}
