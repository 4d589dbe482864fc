package com.pelviza.xbee.build.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog containing a message, an image and a checkbox.
 * <p>
 * The 'getShowMessageAgain' method is used to get the status of the checkbox.
 * </p>
 * 
 */
public class MessageDialogCheckBox extends MessageDialog {

	/**
	 * True means the message should keep appearing. The checkbox shows the inverse, "do not show
	 * again".
	 */
	private boolean showMessageAgain = true;

	private Button showMessageAgainButton;

	/**
	 * Constructs a message dialog with a checkbox.
	 * 
	 * @param parentShell The parent shell.
	 * @param dialogTitle The dialog's title.
	 * @param dialogTitleImage The dialog's image.
	 * @param dialogMessage The dialog's message.
	 * @param dialogImageType The dialog's image type. 
	 * @param dialogButtonLabels Array with the labels to set in the buttons.
	 * @param defaultIndex The default button index.
	 * 
	 * @see MessageDialog#MessageDialog(Shell, String, Image, String, int, String[], int)
	 */
	public MessageDialogCheckBox(Shell parentShell, String dialogTitle, Image dialogTitleImage,
			String dialogMessage, int dialogImageType, String[] dialogButtonLabels,
			int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType,
				dialogButtonLabels, defaultIndex);
	}

	/*
	 * @see MessageDialog#createButtonBar(Composite)
	 */
	protected Control createButtonBar(Composite parent) {
		// This two-column container holds the checkbox on the left and the standard dialog buttons
		// on the right. It spans two columns of the parent layout.
		Composite bottomComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		bottomComposite.setLayout(layout);
		bottomComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		Composite checkBoxComposite = new Composite(bottomComposite, SWT.NONE);
		layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		checkBoxComposite.setLayout(layout);
		
		Composite buttonsComposite = new Composite(bottomComposite, SWT.NONE);
		layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttonsComposite.setLayout(layout);
		// SWT.END with horizontal grab keeps the buttons aligned right while the checkbox stays on
		// the left.
		buttonsComposite.setLayoutData(new GridData(SWT.END, SWT.FILL, true, false));

		showMessageAgainButton = new Button(checkBoxComposite, SWT.CHECK);
		showMessageAgainButton.setText("Do not show this message again.");
		// The checkbox is checked when the message should not be shown again, which is the
		// opposite of the flag.
		showMessageAgainButton.setSelection(!showMessageAgain);
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		showMessageAgainButton.setLayoutData(data);
		showMessageAgainButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The flag is updated on every toggle, so getShowMessageAgain stays valid after
				// the dialog has closed.
				showMessageAgain = !showMessageAgainButton.getSelection();
			}
		});

		// Create the dialog buttons.
		return super.createButtonBar(buttonsComposite);
	}

	/**
	 * Returns if the message should be showed again in the future.
	 * 
	 * @return {@code true} if the message should be showed again in the future, {@code false} otherwise.
	 */
	public boolean getShowMessageAgain() {
		return showMessageAgain;
	}
}
