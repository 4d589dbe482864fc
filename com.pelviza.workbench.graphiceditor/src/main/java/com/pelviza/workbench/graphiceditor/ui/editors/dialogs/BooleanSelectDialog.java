package com.pelviza.workbench.graphiceditor.ui.editors.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that asks the user for a boolean value with two radio buttons.
 */
public class BooleanSelectDialog extends Dialog {

	private String title;
	private String message;
	private Button trueButton;
	/**
	 * Starts as the initial value and then follows the radio selection as it changes. After Cancel
	 * it still holds the last selection, so callers must check the return code of open().
	 */
	private boolean value;

	/**
	 * Creates the dialog.
	 * 
	 * @param parentShell The parent shell.
	 * @param dialogTitle The dialog title, or {@code null}.
	 * @param dialogMessage The dialog message, or {@code null}.
	 * @param initialValue The value selected at first.
	 */
	public BooleanSelectDialog(Shell parentShell, String dialogTitle, String dialogMessage, boolean initialValue) {
		super(parentShell);
		this.title = dialogTitle;
		this.message = dialogMessage;
		this.value = initialValue;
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
			// A width hint is needed for the wrapping label to break lines. Its minimum is the
			// standard message area width in dialog units.
			data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
			label.setLayoutData(data);
		}
		new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		Composite buttonsComposite = new Composite(composite, SWT.NONE);
		buttonsComposite.setLayout(new GridLayout(2, false));
		trueButton = new Button(buttonsComposite, SWT.RADIO);
		trueButton.setText(" True");
		trueButton.setSelection(value);
		Button falseButton = new Button(buttonsComposite, SWT.RADIO);
		falseButton.setText(" False");
		falseButton.setSelection(!value);
		// One listener serves both radios. The two share a parent, so SWT keeps exactly one
		// selected, and reading trueButton is enough.
		SelectionAdapter listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Runs on both the select and the deselect event; reading trueButton gives the
				// same result either way.
				value = trueButton.getSelection();
			}
		};
		trueButton.addSelectionListener(listener);
		falseButton.addSelectionListener(listener);
		return composite;
	}

	/**
	 * Returns the selected value.
	 * 
	 * @return {@code true} if "True" is selected.
	 */
	public boolean getValue() {
		return value;
	}
}
