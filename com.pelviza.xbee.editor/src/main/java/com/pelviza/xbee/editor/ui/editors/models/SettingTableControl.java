package com.pelviza.xbee.editor.ui.editors.models;

import com.pelviza.workbench.graphiceditor.ui.editors.dialogs.BooleanSelectDialog;
import com.pelviza.workbench.graphiceditor.ui.editors.dialogs.ComboSelectDialog;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractSettingTableControl;
import com.pelviza.xbee.editor.XBeeEditorPlugin;
import com.pelviza.xbee.editor.ui.editors.providers.SettingEditingSupport;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

/**
 * Class to handle actions of the Setting Table Control.
 * 
 */
public class SettingTableControl extends AbstractSettingTableControl {

	/**
	 * Constructor that creates a {@code SettingTableControl}.
	 * 
	 * @param parent Composite object
	 * @param style int defining the style of the control
	 * @param setting The {@code Setting} where is located the table
	 * @param horizontalSpan The horizontal span of the control
	 */
	public SettingTableControl(Composite parent, int style, AbstractElementSetting setting, int horizontalSpan) {
		super(parent, style, setting, horizontalSpan);
	}
	
	@Override
	protected EditingSupport createEditingSupport(ColumnViewer viewer, int column) {
		return new SettingEditingSupport(viewer, column);
	}

	/**
	 * Method to handle what should be done on press the add button on the
	 * list. This means when a new element should be added to the list.
	 */
	public void handleAddPressed()
	{
		// Stays null on the input-dialog path: showInputValueDialog adds the setting it creates.
		TableElementSetting mySetting = null;
		// Clone the first template setting when the table has template settings
		if (this.setting.hasTemplateSettings()) {
			try {
				// Only the first template setting is used as the model for every new row.
				mySetting = (TableElementSetting) ((AbstractElementSetting) this.setting.getTemplateSettings().get(0)).clone(this.setting.getElement());
				((TableElementSetting) mySetting).addDefaultSettings();
				// A fresh row starts from its default value and default label, not from whatever
				// the template currently holds.
				mySetting.setValue(mySetting.getDefaultValue());
				mySetting.setLabel(mySetting.getDefaultLabel());
			} catch (CloneNotSupportedException e) { e.printStackTrace();}
		} else {
			//Create and show the input value dialog
			this.showInputValueDialog("Add new element", "Enter the new element value:", "", 
					mySetting, createValidator(mySetting));
		}
		
		// Null when there are no template settings or the clone failed, so nothing is attached or
		// refreshed then.
		if (mySetting != null) {
			//Set the table element in the current setting
			((TableElementSetting)mySetting).setAsTableElement();
			// The element is set again after cloning so the row belongs to this table's element.
			mySetting.setElement(this.setting.getElement());
			//Set the parent of the setting
			mySetting.setParent(this.setting);
			
			//Associate dependences to the new setting
			mySetting.associateDependence();
			// Dependences are associated before they are applied; applying first would find
			// nothing to apply.
			mySetting.applySettingDependence();
			//Add the setting to the setting table
			this.setting.addChild(mySetting);
			
			//Refresh control to add the new row
			this.refreshControl();
			
			//If the setting has child, select it in the PropertyElement view
			if (mySetting.getType() == 4 ||
					mySetting.getType() == 3) {
				// Types 4 and 3 have child settings, so the new row is selected in the tree for
				// editing them.
				this.changeTreeViewerSelection(mySetting);
			}
		}
	}
	
	/**
	 * Shows the boolean values dialog
	 * 
	 * @param title Title of the dialog
	 * @param description Description within the dialog
	 * @param initialValue The initial value of the boolean
	 * @param setting The setting to get/set current value
	 * @return true if correct boolean value was selected, false otherwise
	 * @see BooleanSelectDialog
	 */
	@Override
	protected boolean showBooleanValueDialog(String title, String description, boolean initialValue,
			AbstractElementSetting setting) {
		// Same flow as the list control: on OK a null setting becomes a new required fixed value
		// of type 1.
		BooleanSelectDialog dialog = new BooleanSelectDialog(
				XBeeEditorPlugin.getStandardDisplay().getActiveShell(), title, description, initialValue);
			if(dialog.open() == Window.OK)
			{
				String elementValue = String.valueOf(dialog.getValue());
				if (setting == null) {
					setting = new ElementSetting(this.setting.getElement(), this.setting.getFirstFreeName(this.setting.getLabel()));
					setting.setRequired(true);
					setting.setTooltip("The following setting is a fixed value of a list.");
					setting.setType(1);
				}
				
				setting.setValue(elementValue);
				return true;
			}
			return false;
	}
	
	/**
	 * Opens a combo select dialog for a setting.
	 * 
	 * @param title The dialog title
	 * @param description The subtitle
	 * @param initialValue The value initially selected
	 * @param setting The setting to get/set current value
	 * @return true if the dialog finished with the 'OK' button, false otherwise
	 */
	@Override
	protected boolean showComboValueDialog(String title, String description, String initialValue,
			AbstractElementSetting setting) {
		//Get the values from the setting
		String[] possibleValueArray = new String[setting.getPossibleValues().size()];
		setting.getPossibleValues().toArray(possibleValueArray);
		//Create the combo select dialog
		ComboSelectDialog dialog = new ComboSelectDialog(XBeeEditorPlugin.getStandardDisplay().getActiveShell(),
				title, description, initialValue, possibleValueArray);

		// Only OK writes the chosen value; cancel returns false with the setting unchanged.
		if (dialog.open() == Window.OK) {
			// Get the value
			String elementValue = dialog.getValue();
			setting.setValue(elementValue);
			return true;
		}
		return false;
	}
	
	/**
	 * Opens an input value dialog for a setting.
	 * 
	 * @param title The dialog title
	 * @param description The subtitle
	 * @param initialValue The value initially shown
	 * @param setting The setting to get/set the current value
	 * @param validator The validator to check if the entered value is valid
	 */
	@Override
	protected void showInputValueDialog(String title, String description, String initialValue,
	AbstractElementSetting setting, IInputValidator validator) {
		// Create the dialog
		InputDialog dialog = new InputDialog(XBeeEditorPlugin.getStandardDisplay().getActiveShell(),
				title, description, initialValue, validator);
		// Show the dialog
		if (dialog.open() == Window.OK) {
			//If Ok was pressed then set the value in the setting
			String elementValue = dialog.getValue();
			// A null setting means a new fixed value of type 0 named with the first free name from
			// the table label.
			if (setting == null){
				// No setting given, so create a fixed value one
				setting = new ElementSetting(this.setting.getElement(), this.setting.getFirstFreeName(this.setting.getLabel()));
				setting.setRequired(true);
				setting.setTooltip("The following setting is a fixed value of a list.");
				setting.setType(0);
				this.addNewElement(setting, elementValue);
				return;
			}

			setting.setValue(elementValue);
		}
	}
}
