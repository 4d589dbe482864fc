package com.pelviza.workbench.graphiceditor.ui.editors.dialogs;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that lists the element templates so the user picks the one to add. Subclasses create the
 * dialog area; after the dialog closes, {@link #getSelectedItem()} gives the chosen template, or
 * {@code null} if it was cancelled.
 */
public abstract class AbstractAddElement extends Dialog {

	protected String title;
	protected String description;
	protected IProject project;
	protected ArrayList<AbstractElement> addedElements;
	protected TreeViewer items;
	protected Button showAllButton, addButton;
	protected Text elementDescription;
	protected Object selectedItem;

	/**
	 * Creates the dialog.
	 * 
	 * @param parentShell The parent shell.
	 * @param title The title of the dialog.
	 * @param description The description shown on top.
	 * @param elements The elements already in the editor.
	 * @param project The project whose templates are listed.
	 */
	public AbstractAddElement(Shell parentShell, String title, String description, ArrayList<AbstractElement> elements, IProject project) {
		super(parentShell);
		this.title = title;
		this.description = description;
		this.addedElements = elements;
		this.project = project;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null)
			shell.setText(title);
		// The size is fixed and is also the minimum, so the dialog can grow but never shrinks
		// below 370 by 560 pixels.
		shell.setSize(370, 560);
		shell.setMinimumSize(370, 560);
		addHelpContext(shell);
	}

	/**
	 * Adds the help context of the dialog.
	 * 
	 * @param parent The composite the help is set on.
	 */
	protected abstract void addHelpContext(Composite parent);

	@Override
	protected void buttonPressed(int buttonId) {
		// Any button other than Add clears the choice, so getSelectedItem gives null after Cancel.
		if (buttonId != IDialogConstants.OK_ID)
			selectedItem = null;
		super.buttonPressed(buttonId);
	}

	@Override
	protected void handleShellCloseEvent() {
		// Closing the window from its title bar also counts as cancelling.
		selectedItem = null;
		super.handleShellCloseEvent();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		addButton = createButton(parent, IDialogConstants.OK_ID, "Add", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		// Add starts disabled. The button exists only at this point, after super.createContents
		// has built the button bar through createButtonsForButtonBar.
		addButton.setEnabled(false);
		return control;
	}

	/**
	 * Returns the template chosen.
	 * 
	 * @return The template, {@code null} if the dialog was cancelled.
	 */
	public Object getSelectedItem() {
		return selectedItem;
	}
}
