/*
 * Modal dialog that asks the user to choose true or false with two radio buttons under an optional
 * message. The value starts as the constructor's initial value, follows the radio selection as it
 * changes, and is read through getValue after the dialog closes. The radios are built in
 * createDialogArea and set to the initial value in createButtonsForButtonBar, which JFace runs
 * after the dialog area exists.
 */
package com.pelviza.xbee.ui.editors.dialogs;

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

public class BooleanSelectDialog extends Dialog {
	
	// Variables.
	private String title;
	private String message;
	private Button okButton;
	private Button trueButton;
	private Button falseButton;
	
	/**
	 * Tracks the radios as they change and is not reset on Cancel, so callers should check the
	 * dialog's return code before using getValue.
	 */
	private boolean value;
	
	/**
	 * Constructor.
	 * 
	 * @param parentShell the parent shell
	 * @param dialogTitle the dialog title, or null
	 * @param dialogMessage the dialog message, or null
	 * @param initialValue the initially selected value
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
		if (title != null) {
			shell.setText(title);
		}
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// Runs after createDialogArea has created the radios, which is why the initial value is
		// applied here rather than in the constructor.
		trueButton.setSelection(value);
		falseButton.setSelection(!value);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		if (message != null) {
			Label label = new Label(composite, SWT.WRAP);
			label.setText(message);
			GridData data = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
			// Sets the label's preferred width to the standard message-area width, so long text
			// wraps instead of widening the dialog.
			data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
			label.setLayoutData(data);
			label.setFont(parent.getFont());
		}
		
		Label separatorLabel = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separatorLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		Composite buttonsComposite = new Composite(composite, SWT.NONE);
		buttonsComposite.setLayout(new GridLayout(2, false));
		buttonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		trueButton = new Button(buttonsComposite, SWT.RADIO);
		trueButton.setText(" True");
		trueButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				value = trueButton.getSelection();
			}
		});
		falseButton = new Button(buttonsComposite, SWT.RADIO);
		falseButton.setText(" False");
		falseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both radios read trueButton, so the value always equals the True radio's state
				// whichever radio fired; selecting False gives false.
				value = trueButton.getSelection();
			}
		});
		
		return composite;
	}
	
	/**
	 * Returns the Ok button of the dialog.
	 * @return okButton The Ok button of the dialog.
	 */
	protected Button getOkButton(){
		return this.okButton;
	}
	
	/**
	 * Returns the selected value.
	 * 
	 * @return True if the "True" option is selected, False otherwise.
	 */
	public boolean getValue() {
		return this.value;
	}
}
