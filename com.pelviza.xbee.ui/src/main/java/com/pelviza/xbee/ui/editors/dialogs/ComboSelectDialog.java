package com.pelviza.xbee.ui.editors.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog with a selectable combo box.
 */
public class ComboSelectDialog extends Dialog {

	// Variables
	private String title;
	private String message;
	private String value = "";
	private String[] values;

	private Button okButton;
	private Combo combo;

	/**
	 * Class constructor. Instantiates a new {@code ComboSelectDialog} object
	 * with the provided parameters.
	 * 
	 * @param parentShell The shell which will be the parent of this dialog. 
	 * @param dialogTitle The title of this dialog.
	 * @param dialogMessage The message of this dialog.
	 * @param initialValue The initial value to fill the combo.
	 * @param values The items of the combo.
	 * 
	 * @see Shell
	 */
	public ComboSelectDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue, String[] values) {
		super(parentShell);
		title = dialogTitle;
		message = dialogMessage;
		// A null initial value becomes an empty string so the combo is never given null.
		if(initialValue == null)
			value = "";
		else value = initialValue;
		this.values = values;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// Cancel, closing the window or any other button sets the value to null, so callers must
		// treat null as "no selection" and not as an empty choice.
		if (buttonId == IDialogConstants.OK_ID)
			value = combo.getText();
		else value = null;
		super.buttonPressed(buttonId);
	}

	@Override
	protected void handleShellCloseEvent() {
		value = null;
		super.handleShellCloseEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets
	 * .Shell)
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) shell.setText(title);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse
	 * .swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// The combo already exists here because the dialog area is built before the button bar;
		// calling this earlier would hit a null combo.
		combo.setFocus();
		// The combo is read-only, so setText only shows the initial value if it matches one of the
		// items.
		if (value != null) combo.setText(value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		if (message != null) {
			Label label = new Label(composite, SWT.WRAP);
			label.setText(message);
			GridData data = new GridData(GridData.GRAB_HORIZONTAL
					| GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
					| GridData.VERTICAL_ALIGN_CENTER);
			data.widthHint = convertHorizontalDLUsToPixels(300);
			label.setLayoutData(data);
			label.setFont(parent.getFont());
		}
		combo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Items come straight from the constructor; a null array reaching this call is not guarded
		// here.
		combo.setItems(values);
		combo.addSelectionListener(new SelectionAdapter() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
			 * .swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				// Keeps the value in step with the pick so getValue reflects it even before OK is
				// pressed.
				value = combo.getText();
			}
		});
		applyDialogFont(composite);
		return composite;
	}

	/**
	 * Returns the 'OK' button.
	 * 
	 * @return The 'OK' button.
	 */
	protected Button getOkButton() {
		return okButton;
	}

	/**
	 * Returns the value selected by the user in the combo.
	 * 
	 * @return The value selected by the user in the combo.
	 */
	public String getValue() {
		return value;
	}

}
