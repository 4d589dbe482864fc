package com.pelviza.workbench.graphiceditor.ui.editors.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that asks the user for one value of a list, in a combo.
 */
public class ComboSelectDialog extends Dialog {

	private String title;
	private String message;
	private String value;
	private String[] values;
	private Combo combo;

	/**
	 * Creates the dialog.
	 * 
	 * @param parentShell The parent shell.
	 * @param dialogTitle The dialog title, or {@code null}.
	 * @param dialogMessage The dialog message, or {@code null}.
	 * @param initialValue The value selected at first, or {@code null}.
	 * @param values The values to choose from.
	 */
	public ComboSelectDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue, String[] values) {
		super(parentShell);
		this.title = dialogTitle;
		this.message = dialogMessage;
		this.value = initialValue;
		this.values = values;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		value = buttonId == IDialogConstants.OK_ID ? combo.getText() : null;
		super.buttonPressed(buttonId);
	}

	@Override
	protected void handleShellCloseEvent() {
		value = null;
		super.handleShellCloseEvent();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null)
			shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		if (message != null) {
			Label label = new Label(composite, SWT.WRAP);
			label.setText(message);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, true);
			data.widthHint = convertHorizontalDLUsToPixels(300);
			label.setLayoutData(data);
		}
		combo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		combo.setItems(values);
		if (value != null)
			combo.setText(value);
		applyDialogFont(composite);
		return composite;
	}

	/**
	 * Returns the value selected, {@code null} if the dialog was cancelled.
	 * 
	 * @return The value.
	 */
	public String getValue() {
		return value;
	}
}
