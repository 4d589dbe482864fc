/*
 * Shows an element's description in a modal dialog that can only be read and closed:
 * configureShell sets the title, and createDialogArea fills a wrapping, scrollable, read-only text
 * area from the element.
 */
package com.pelviza.workbench.graphiceditor.ui.editors.dialogs;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that shows the description of an element.
 */
public class ElementDescriptionDialog extends Dialog {

	private String title;
	private AbstractElement element;

	/**
	 * Creates the dialog.
	 * 
	 * @param parentShell The parent shell.
	 * @param title The dialog title.
	 * @param element The element whose description is shown.
	 */
	public ElementDescriptionDialog(Shell parentShell, String title, AbstractElement element) {
		super(parentShell);
		this.title = title;
		this.element = element;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// A null title is concatenated as the text "null description".
		shell.setText(title + " description");
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only an OK button is created, replacing the default OK and Cancel pair.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Text description = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY);
		// SWT Text rejects a null string, so a missing description is shown as empty text.
		description.setText(element.getDescription() != null ? element.getDescription() : "");
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The hints are in dialog units, so the preferred size of 300 by 100 units scales with the
		// dialog font.
		data.widthHint = convertHorizontalDLUsToPixels(300);
		data.heightHint = convertVerticalDLUsToPixels(100);
		description.setLayoutData(data);
		return composite;
	}
}
