/*
 * Shows the given elements in a single-selection table and returns the one the user picks.
 * Selecting a row stores it in selectedElement and enables OK, which starts disabled.
 * Double-clicking a selected row acts as OK. Cancel or closing the shell clears the stored
 * element. The title and message fall back to fixed text when null.
 */
package com.pelviza.workbench.graphiceditor.ui.editors.dialogs;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that lets the user pick one element of a list, the one another element depends on.
 */
public class SelectDependenceDialog extends Dialog {

	/**
	 * Written by the table's selection listener and cleared on cancel or close, so after OK it
	 * holds the last row selected.
	 */
	private AbstractElement selectedElement;
	private String title;
	private String message;
	/**
	 * Set in createButtonsForButtonBar; the selection listener reads it, so it must exist before
	 * the user can select a row.
	 */
	private Button okButton;
	private ArrayList<AbstractElement> possibleElements;

	/**
	 * Creates the dialog.
	 * 
	 * @param parent The parent shell.
	 * @param possibleElements The elements to choose from.
	 * @param title The dialog title, or {@code null}.
	 * @param message The dialog message, or {@code null}.
	 */
	public SelectDependenceDialog(Shell parent, ArrayList<AbstractElement> possibleElements, String title, String message) {
		super(parent);
		this.possibleElements = possibleElements;
		this.title = title;
		this.message = message;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Only cancel clears the stored element; OK keeps whatever the selection listener last
		// stored.
		if (buttonId == IDialogConstants.CANCEL_ID)
			selectedElement = null;
		super.buttonPressed(buttonId);
	}

	@Override
	protected void handleShellCloseEvent() {
		// Closing the window counts as cancel, so getSelectedElement then returns null.
		selectedElement = null;
		super.handleShellCloseEvent();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title != null ? title : "Component dependence");
		// The same 300 by 400 size is also the minimum, so the user can enlarge the shell but not
		// shrink it.
		shell.setSize(300, 400);
		shell.setMinimumSize(300, 400);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		// OK stays disabled until a row is selected.
		okButton.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, true));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label label = new Label(composite, SWT.WRAP);
		label.setText(message != null ? message : "Select which of the following existing components do you want to associate with your components in order to fill required settings:");
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		TableViewer elementsViewer = new TableViewer(composite, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		elementsViewer.setContentProvider(ArrayContentProvider.getInstance());
		elementsViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// An element labelled "Temp" and named "t1" is shown as "Temp [t1]".
				return ((AbstractElement) element).getLabel() + " [" + ((AbstractElement) element).getName() + "]";
			}
		});
		elementsViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		elementsViewer.setInput(possibleElements);
		elementsViewer.addSelectionChangedListener(event -> {
			// getFirstElement is null for an empty selection, which disables OK again.
			selectedElement = (AbstractElement) ((IStructuredSelection) event.getSelection()).getFirstElement();
			okButton.setEnabled(selectedElement != null);
		});
		elementsViewer.addDoubleClickListener(event -> {
			// Goes through buttonPressed exactly like OK, using the element the selection listener
			// already stored.
			if (selectedElement != null)
				buttonPressed(IDialogConstants.OK_ID);
		});
		return composite;
	}

	/**
	 * Returns the element selected, {@code null} if none is or the dialog was cancelled.
	 * 
	 * @return The selected element.
	 */
	public AbstractElement getSelectedElement() {
		return selectedElement;
	}
}
