/*
 * Builds the dialog that lets the user pick one element template to add in an XBee editor. The
 * tree is filled with the plugin's element templates for the project, then sorted and filtered by
 * default, and a checkbox switches that filter off and on. Selecting a node stores it as the
 * selected item, enables the add button only for Element nodes, and shows the node's description
 * in a read-only text area under the tree. Double-clicking an Element closes the dialog.
 */
package com.pelviza.xbee.editor.ui.editors.dialogs;

import com.pelviza.workbench.graphiceditor.ui.editors.dialogs.AbstractAddElement;
import com.pelviza.workbench.graphiceditor.ui.editors.internal.TemplatesSorter;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.providers.ElementsTreeFilter;
import com.pelviza.workbench.graphiceditor.ui.editors.providers.TemplatesLabelProvider;
import com.pelviza.xbee.editor.XBeeEditorPlugin;
import com.pelviza.xbee.editor.ui.editors.models.ComplexElement;
import com.pelviza.xbee.editor.ui.editors.models.Element;
import com.pelviza.xbee.editor.ui.editors.providers.TemplatesContentProvider;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for appending elements in XBee editors.
 * 
 */
public class AddElement extends AbstractAddElement {

	/**
	 * Constructor.
	 * 
	 * @param parentShell the parent shell.
	 * @param title the title of the dialog.
	 * @param description the description of the dialog.
	 * @param elements the list of elements used in the editor.
	 * @param project the reference to the project of the dialog.
	 */
	public AddElement(Shell parentShell, String title, String description, ArrayList<AbstractElement> elements, IProject project) {
		// All state is handed to the base dialog; this subclass declares no fields of its own and
		// only builds the widgets.
		super(parentShell, title, description, elements, project);
	}

	/* (non-Javadoc)
	 * @see com.pelviza.workbench.graphiceditor.ui.editors.dialogs.AbstractAddElement#addHelpContext(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void addHelpContext(Composite parent) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {

		// The outer composite stacks the description label above a vertical sash that splits the
		// template tree from the description area.
		Composite cMain = new Composite(parent, SWT.NONE);
		cMain.setLayout(new GridLayout(1, false));
		cMain.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Add the description text.
		Label desc = new Label(cMain, SWT.WRAP);
		desc.setText(description);

		SashForm cDialog = new SashForm(cMain, SWT.VERTICAL);
		cDialog.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite cItems = new Composite(cDialog, SWT.NONE);
		cItems.setLayout(new GridLayout(2, false));
		cItems.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label itemsLabel = new Label(cItems, SWT.LEFT);
		itemsLabel.setText("Available components:");

		// Add the 'show all' checkbox (show all the items or only visible ones).
		showAllButton = new Button(cItems, SWT.CHECK);
		showAllButton.setText("  Show hidden components");
		showAllButton.setLayoutData(new GridData(SWT.RIGHT,
				SWT.CENTER, true, false));
		showAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// getSelection() already holds the new state here. Checking removes the first
				// installed filter, which is the ElementsTreeFilter added below while it is the
				// only one. Unchecking installs a fresh one.
				if (showAllButton.getSelection())
					items.removeFilter(items.getFilters()[0]);
				else
					items.addFilter(new ElementsTreeFilter());
			}
		});

		// Create the elements tree for the dialog.
		items = new TreeViewer(cItems, SWT.SINGLE | SWT.H_SCROLL | SWT.BORDER);
		// The tree spans both columns of cItems, so it sits under the label and checkbox row and
		// takes the remaining space.
		items.getTree().setLayoutData(
				new GridData(GridData.FILL,
								GridData.FILL,
								true,
								true,
								2,
								1));
		items.setContentProvider(new TemplatesContentProvider());
		items.setLabelProvider(new TemplatesLabelProvider());

		// Add a selection listener for the elements tree.
		items.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// An empty selection clears the stored item, disables adding and blanks the
				// description, so no stale element can be added.
				if(selection != null && selection.size() != 0) {
					selectedItem = (AbstractElement) selection.getFirstElement();
					// Only Element nodes can be added; ComplexElement and other nodes can be
					// browsed but leave the add button disabled.
					addButton.setEnabled(selection.getFirstElement() instanceof Element);
					AbstractElement element = (AbstractElement) selectedItem;
					elementDescription.setText(element.getDescription());
				} else {
					selectedItem = null;
					addButton.setEnabled(false);
					elementDescription.setText("");
				}
			}});

		// Set the tree input elements.
		items.setInput(XBeeEditorPlugin.getPlugin().getElementTemplates(project));

		// Create a double click listener for the elements tree.
		items.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// A double click on an addable Element closes the dialog, with that item still
				// held in selectedItem.
				if (selectedItem != null && selectedItem instanceof Element) {
					close();
				} else if (selectedItem != null &&
						selectedItem instanceof ComplexElement &&
						items.getTree().getSelection() != null &&
						items.getTree().getSelection().length > 0)
					items.getTree().getSelection()[0].
						setExpanded(items.getTree().getSelection()[0].getExpanded());
			}
		});

		// The sorter and the default filter are installed after the input is set. With the filter
		// in place the checkbox starts unchecked, which is the state its listener expects.
		items.setSorter((new TemplatesSorter()));
		items.addFilter(new ElementsTreeFilter());

		Composite cBottom = new Composite(cDialog, SWT.NONE);
		cBottom.setLayout(new GridLayout(2, false));
		cBottom.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label descriptionLabel = new Label(cBottom, SWT.NONE);
		descriptionLabel.setText("Description: ");
		// Alignment value 4 is SWT.FILL for both directions, and the label spans both columns of
		// cBottom.
		descriptionLabel.setLayoutData(new GridData(4, 4, false, false, 2, 1));

		// Create the element description field (input is blocked by the listeners below).
		elementDescription = new Text(cBottom, SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		elementDescription.setLayoutData(new GridData(4, 4, true, true, 2, 1));
		// Cancelling every key event keeps the user from typing into the field, while setText from
		// the selection listener still updates it.
		elementDescription.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
				e.doit = false;
			}
			@Override
			public void keyPressed(KeyEvent e) {
				e.doit = false;
			}
		});
		// Suppressing the context menu removes its edit actions as well, so the description cannot
		// be changed through it either.
		elementDescription.addMenuDetectListener(new MenuDetectListener() {
			@Override
			public void menuDetected(MenuDetectEvent e) {
				e.doit = false;
			}
		});
		// Starts empty until a tree node is selected.
		elementDescription.setText("");

		// The weights split the sash 7:3, so the tree area gets 70% of the height and the
		// description area 30%.
		cDialog.setWeights(new int[] {7, 3});

		cDialog.layout();
		
		return parent;
	}
}
