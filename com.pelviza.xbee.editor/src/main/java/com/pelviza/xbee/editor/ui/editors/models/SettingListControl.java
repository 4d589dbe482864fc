package com.pelviza.xbee.editor.ui.editors.models;

import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;
import com.pelviza.workbench.graphiceditor.ui.editors.dialogs.BooleanSelectDialog;
import com.pelviza.workbench.graphiceditor.ui.editors.dialogs.ComboSelectDialog;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractSettingListControl;
import com.pelviza.xbee.editor.XBeeEditorPlugin;
import com.pelviza.xbee.editor.ui.editors.GraphicEditor;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

/**
 * Class to handle actions of the Setting List Control.
 * 
 */
public class SettingListControl extends AbstractSettingListControl {
	
	
	/**
	 * Constructor that creates a {@code SettingListControl}.
	 * 
	 * @param parent Composite object
	 * @param style int defining the style of the control
	 * @param setting The {@code Setting} where is located the list
	 * @param horizontalSpan The horizontal span of the control
	 */
	public SettingListControl(Composite parent, int style, AbstractElementSetting setting, int horizontalSpan) {
		super(parent, style, setting, horizontalSpan);
	}
	
	/**
	 * Opens a combo select dialog for a {@code Setting}.
	 * 
	 * @param title The dialog title
	 * @param description The subtitle
	 * @param initialValue The value initially selected
	 * @param setting The setting to get/set current value
	 * @return true if the dialog finished with the 'OK' button, false otherwise
	 */
	protected boolean showComboValueDialog(String title, String description, String initialValue,
			AbstractElementSetting setting) {
		//Get the values from the setting
		String[] possibleValueArray = new String[setting.getPossibleValues().size()];
		// The array is sized to the collection first so toArray fills it in place; an empty list
		// yields an empty combo.
		setting.getPossibleValues().toArray(possibleValueArray);
		//Create the combo select dialog
		ComboSelectDialog dialog = new ComboSelectDialog(XBeeEditorPlugin.getStandardDisplay().getActiveShell(),
				title, description, initialValue, possibleValueArray);

		// The value is written only on OK; cancelling leaves the setting untouched and reports
		// false.
		if (dialog.open() == Window.OK) {
			// Get the value
			String elementValue = dialog.getValue();
			setting.setValue(elementValue);
			return true;
		}
		return false;
	}
	
	/**
	 * Opens an input value dialog for a {@code Setting}.
	 * 
	 * @param title The dialog title
	 * @param description The subtitle
	 * @param initialValue The value initially shown
	 * @param setting The setting to get/set current value (Optional)
	 * @param validator The validator to check if the entered value is valid
	 */
	protected void showInputValueDialog(String title, String description, String initialValue,
				AbstractElementSetting setting, IInputValidator validator) {
		// Create the dialog
		InputDialog dialog = new InputDialog(XBeeEditorPlugin.getStandardDisplay().getActiveShell(),
				title, description, initialValue, validator);
		// Show the dialog
		if (dialog.open() == Window.OK) {
			//If Ok was pressed then set the value in the setting
			String elementValue = dialog.getValue();
			// A null setting means a new fixed list value: it is built on the list's element and
			// named with the first free name derived from the list label.
			if (setting == null){
				// No setting given, so create a fixed value one
				setting = new ElementSetting(this.setting.getElement(), this.setting.getFirstFreeName(this.setting.getLabel()));
				setting.setRequired(true);
				setting.setTooltip("The following setting is a fixed value of a list.");
				// Type 0 marks the new fixed value as text input; the boolean dialog uses type 1
				// for the same case.
				setting.setType(0);
				this.addNewElement(setting, elementValue);
				return;
			}

			setting.setValue(elementValue);
		}
	}
	
	/**
	 * Overrides the actions made in the {@code AbstractSettingListControl} validatePage()
	 * 
	 * @see com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractSettingListControl#validatePage()
	 */
	@Override
	protected void validatePage() {
		((GraphicEditor)this.setting.getElement().getCategory().getEditor()).validatePage();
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
		// The boolean dialog is parented on the shell from GraphicEditorPlugin, while the other
		// dialogs here use XBeeEditorPlugin.
		BooleanSelectDialog dialog = new BooleanSelectDialog(
				GraphicEditorPlugin.getStandardDisplay().getActiveShell(), title, description, initialValue);
			if(dialog.open() == Window.OK)
			{
				// The boolean choice is stored as its string form, "true" or "false".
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
}
