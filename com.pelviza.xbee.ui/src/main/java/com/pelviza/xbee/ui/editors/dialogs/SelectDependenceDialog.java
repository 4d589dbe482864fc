package com.pelviza.xbee.ui.editors.dialogs;

import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;
import com.pelviza.xbee.ui.editors.providers.DependenceContentProvider;
import com.pelviza.xbee.ui.editors.providers.DependenceLabelProvider;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that lets the user pick one component from a list; getSelectedElement returns null after
 * Cancel or when nothing was selected.
 */
public class SelectDependenceDialog extends Dialog {

	private AbstractXBeeComponent selectedComponent;

	private String title;
	private String message;

	private Button okButton;
	private Button cancelButton;

	private ArrayList<AbstractXBeeComponent> possibleComponents;

	/**
	 * Class contructor. Initialices the dialog and sets its content.
	 * 
	 * @param parent
	 *            The parent shell, or null to create a top-level shell.
	 * 
	 * @see Dialog#Dialog(Shell)
	 */
	public SelectDependenceDialog(Shell parent, ArrayList<AbstractXBeeComponent> possibleComponents, String title, String message) {
		super(parent);
		this.possibleComponents = possibleComponents;
		this.message = message;
		this.title = title;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// Only Cancel clears the choice; OK keeps whatever the selection listener last stored.
		if (buttonId == IDialogConstants.CANCEL_ID) {
			selectedComponent = null;
		}
		super.buttonPressed(buttonId);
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

		if (title != null)
			shell.setText(title);
		else
			shell.setText("Component dependence"); //$NON-NLS-1$
		// Size and minimum size are applied before the centring maths because the shell bounds
		// read next depend on them.
		shell.setSize(300, 400);
		shell.setMinimumSize(300, 400);
		Display display = XBeeUIPlugin.getStandardDisplay();
		Monitor primary = display.getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		// Centres the dialog on the primary monitor using the fixed 300x400 size set just above;
		// for example a 1920-wide screen at x=0 gives x = (1920 - 300) / 2 = 810.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		shell.setLocation(x, y);
	}

	/**
	 * Create buttons for this dialog.
	 * 
	 * @param parent
	 *            Parent composite
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		// OK starts disabled and is only enabled by the table's selection listener once a row is
		// chosen.
		okButton.setEnabled(false);
		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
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

		// Create the main composite
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Create the label
		Label label = new Label(composite, SWT.WRAP);
		if (message != null) {
			label.setText(message);
		} else {
			label.setText("Select which of the following existing components do you want to associate with your components in order to fill required settings:"); //$NON-NLS-1$
		}
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		label.setLayoutData(data);

		// Create the table representing all possible dependence components
		// and add the selection listeners
		TableViewer elementsViewer = new TableViewer(composite, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		elementsViewer.setLabelProvider(new DependenceLabelProvider());
		elementsViewer.setContentProvider(new DependenceContentProvider());
		elementsViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		elementsViewer.setInput(possibleComponents);

		elementsViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged
			 * (org.eclipse.jface.viewers.SelectionChangedEvent)
			 */
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				// An empty selection clears the stored component and disables OK, so OK can never
				// return a null component.
				if (selection == null || selection.size() == 0) {
					selectedComponent = null;
					okButton.setEnabled(false);
				}
				else { 
					// The table is single-select, so the first element is the whole selection.
					selectedComponent = (AbstractXBeeComponent)selection.getFirstElement();
					okButton.setEnabled(true);
				}				
			}
		});

		elementsViewer.addDoubleClickListener(new IDoubleClickListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.jface.viewers.IDoubleClickListener#doubleClick(org.eclipse
			 * .jface.viewers.DoubleClickEvent)
			 */
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Double-click acts as OK only when a component is already stored, matching the
				// enabled state of OK.
				if (selectedComponent != null)
					buttonPressed(IDialogConstants.OK_ID);
			}
		});

		composite.layout();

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
	 * Returns the 'Cancel' button.
	 * 
	 * @return The 'Cancel' button.
	 */
	protected Button getCancelButton() {
		return cancelButton;
	}

	/**
	 * Returns the selected component in the list, or <code>null</code> if no
	 * element is selected or the dialog has been cancelled.
	 * 
	 * @return The selected component in the list. 
	 */
	public AbstractXBeeComponent getSelectedElement() {
		return getReturnCode() == OK ? selectedComponent : null;
	}
}
