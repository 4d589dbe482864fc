/*
 * Modal dialog that lists the component templates available to a project in a sorted, filtered
 * tree and returns the one the user picks. Selecting a tree item stores it in selectedItem, shows
 * its description in a read-only text area below the tree, and enables Add only for a
 * SimpleXBeeComponent. Double-clicking such an item closes the dialog and keeps it as the result.
 * Cancel, any button other than OK, and closing the window all clear selectedItem. The button bar
 * is rebuilt so that a help control sits to the left of the standard buttons.
 */
package com.pelviza.xbee.ui.editors.dialogs;

import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.internal.TemplatesSorter;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;
import com.pelviza.xbee.ui.editors.models.ComplexXBeeComponent;
import com.pelviza.xbee.ui.editors.models.SimpleXBeeComponent;
import com.pelviza.xbee.ui.editors.providers.ComponentsTreeFilter;
import com.pelviza.xbee.ui.editors.providers.TemplatesContentProvider;
import com.pelviza.xbee.ui.editors.providers.TemplatesLabelProvider;

import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class AddXBeeComponent extends Dialog {
	
	// Variables.
	private Button addButton;
	private Button cancelButton;
	private Button showAllButton;
	
	private String title;
	private String description;
	
	private IProject project;
	
	/**
	 * While hidden components are not shown, this viewer's filters array holds the
	 * ComponentsTreeFilter at index 0; the checkbox toggle relies on that position.
	 */
	private TreeViewer items;
	
	private Text componentDescription;
	
	/**
	 * The dialog's result. It is set on every selection change and cleared on Cancel, on window
	 * close or when the selection becomes empty.
	 */
	private AbstractXBeeComponent selectedItem;
	
	private HashMap<String, AbstractXBeeComponent> addedComponents;
	
	public AddXBeeComponent(Shell parentShell, String title, String description, HashMap<String, AbstractXBeeComponent> addedComponents, IProject project) {
		super(parentShell);
		this.title = title;
		this.description = description;
		this.addedComponents = addedComponents;
		this.project = project;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
		// The starting size is also the minimum, so the tree and description areas cannot be
		// squeezed below it.
		shell.setSize(370, 560);
		shell.setMinimumSize(370, 560);

		// Calculate position relative to screen
		Display display = XBeeUIPlugin.getStandardDisplay();
		Monitor primary = display.getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		// Centres the shell on the primary monitor. For a 1920 by 1080 monitor at the origin, x =
		// (1920 - 370) / 2 = 775 and y = (1080 - 560) / 2 = 260.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		shell.setLocation(x, y);
		
		addHelpContext(shell);
	}
	
	protected void addHelpContext(Composite parent){
		XBeeUIPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(parent, "com.pelviza.xbee.ui.add_xbee_components");
	}
	
	@Override
	protected void handleShellCloseEvent() {
		// Closing the window counts as cancelling, so no component is returned.
		selectedItem = null;
		super.handleShellCloseEvent();
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Only OK keeps the selection. Every button then closes the dialog directly, and callers
		// read the result through getSelectedItem.
		if (buttonId != OK){
			selectedItem = null;
		}
		close();
	}
	
	@Override
	protected Control createButtonBar(Composite parent) {
		// This grid starts with one column. createHelpImageButton or createHelpLink adds a column
		// for the help control, and the inherited button bar fills the next one.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		composite.setFont(parent.getFont());

		// Support for help button.
		Control helpControl = createHelpControl(composite);
		((GridData) helpControl.getLayoutData()).horizontalIndent = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		// The inherited bar is nested in this composite and grabs the spare width, which keeps its
		// buttons to the right of the help control.
		Control buttonSection = super.createButtonBar(composite);
		((GridData) buttonSection.getLayoutData()).grabExcessHorizontalSpace = true;
		return composite;
	}
	
	protected Control createHelpControl(Composite parent) {
		// Uses a toolbar image button when JFace provides a help image, otherwise a text link.
		// Both call helpPressed.
		Image helpImage = JFaceResources.getImage(Dialog.DLG_IMG_HELP);
		if (helpImage != null) {
			// create the help image
			return createHelpImageButton(parent, helpImage);
		}
		// else make do with a help link
		return createHelpLink(parent);
	}

	private ToolBar createHelpImageButton(Composite parent, Image image) {
		final ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.NO_FOCUS);
		((GridLayout) parent.getLayout()).numColumns++;
		toolBar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		// The hand cursor is an operating-system resource, so it is disposed together with the
		// toolbar.
		final Cursor cursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
		toolBar.setCursor(cursor);
		toolBar.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				cursor.dispose();
			}
		});
		final ToolItem helpItem = new ToolItem(toolBar, SWT.NONE);
		helpItem.setImage(image);
		helpItem.setToolTipText(JFaceResources
				.getString("helpToolTip")); //$NON-NLS-1$
		helpItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				helpPressed();
			}
		});
		return toolBar;
	}
	
	/**
	 * Creates a link shown instead of the help button if there is no 
	 * image specified for the help button.
	 * 
	 * @param parent the parent composite
	 */
	private Link createHelpLink(Composite parent) {
		Link link = new Link(parent, SWT.WRAP | SWT.NO_FOCUS);
		((GridLayout) parent.getLayout()).numColumns++;
		link.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		link
				.setText("<a>" + IDialogConstants.HELP_LABEL + "</a>");
		link.setToolTipText(IDialogConstants.HELP_LABEL);
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				helpPressed();
			}
		});
		return link;
	}
	
	/**
	 * Sends a help event to the focused control or the nearest of its
	 * parents that listens for help.
	 */
	private void helpPressed() {
		// Walks up from the focused control to the first control with a Help listener, so the
		// shell's context set in addHelpContext is reached when no inner control has its own.
		// Nothing happens if no control listens.
		if(this.getShell() != null){
			Control c = this.getShell().getDisplay().getFocusControl();
			while (c != null) {
				if (c.isListening(SWT.Help)) {
					c.notifyListeners(SWT.Help, new Event());
					return;
				}
				c = c.getParent();
			}
		}
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Add is the default button, but createContents disables it until a simple component is
		// selected.
		addButton = createButton(parent, IDialogConstants.OK_ID, "Add", true);
		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	@Override
	protected Control createContents(Composite parent) {
		// The buttons exist only after super.createContents has built the button bar, so Add can
		// be disabled only after this call.
		Control control = super.createContents(parent);
		addButton.setEnabled(false);
		return control;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite cMain = new Composite(parent, SWT.NONE);
		cMain.setLayout(new GridLayout(1, false));
		cMain.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Dialog description
		Label desc = new Label(cMain, SWT.WRAP);
		desc.setText(description);
		
		SashForm cDialog = new SashForm(cMain, SWT.VERTICAL);
		cDialog.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Composite cItems = new Composite(cDialog, SWT.NONE);
		cItems.setLayout(new GridLayout(2, false));
		cItems.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Label to show above templates
		Label itemsLabel = new Label(cItems, SWT.LEFT);
		itemsLabel.setText("Available components:");
		
		// Button to show/hide xbee components in list
		showAllButton = new Button(cItems, SWT.CHECK);
		showAllButton.setText("  Show hidden components");
		showAllButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		showAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checking the box removes the default filter at index 0, and unchecking it adds a
				// fresh ComponentsTreeFilter. Because the checkbox alternates, the viewer holds
				// one filter or none.
				if (showAllButton.getSelection()){
					items.removeFilter(items.getFilters()[0]);
				}else{
					items.addFilter(new ComponentsTreeFilter());
				}
			}
		});
		
		// Tree item containing available component templates
		items = new TreeViewer(cItems, SWT.H_SCROLL | SWT.BORDER | SWT.SINGLE);
		items.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		items.setContentProvider(new TemplatesContentProvider());
		items.setLabelProvider(new TemplatesLabelProvider());
		items.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// An empty selection disables Add and clears the description, so a stale component
				// cannot be added.
				if (selection == null || selection.size() == 0) {
					selectedItem = null;
					addButton.setEnabled(false);
					componentDescription.setText("");
					return;
				}
				// A ComplexXBeeComponent is selected and described but cannot be added; only a
				// SimpleXBeeComponent enables Add.
				selectedItem = (AbstractXBeeComponent) selection.getFirstElement();
				addButton.setEnabled(selection.getFirstElement() instanceof SimpleXBeeComponent);
				AbstractXBeeComponent element = selectedItem;
				componentDescription.setText(element.getDescription());
			}
		});
		
		items.setInput(XBeeUIPlugin.getComponentTemplates(project));
		
		items.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Double-clicking a simple component closes the dialog with that component as the
				// result, as Add does. Double-clicking a complex one leaves the dialog open.
				if (selectedItem != null && selectedItem instanceof SimpleXBeeComponent){
					close();
				}else if (selectedItem != null && selectedItem instanceof ComplexXBeeComponent){
					if (items.getTree().getSelection() != null && items.getTree().getSelection().length > 0) items.getTree().getSelection()[0].setExpanded(items.getTree().getSelection()[0].getExpanded());
				}
			}
		});
		
		// Apply default sorting
		items.setSorter(new TemplatesSorter());
		
		// Apply default filtering
		items.addFilter(new ComponentsTreeFilter());
		
		// Bottom panel where the item description will be shown
		Composite cBottom = new Composite(cDialog, SWT.NONE);
		cBottom.setLayout(new GridLayout(2, false));
		cBottom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label descriptionLabel = new Label(cBottom, SWT.NONE);
		descriptionLabel.setText("Description: ");
		descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		
		componentDescription = new Text(cBottom, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		componentDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2  , 1));
		componentDescription.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Swallowing key events and the context menu makes the description read-only,
				// while the mouse can still select and scroll its text.
				e.doit = false;
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				e.doit = false;
			}
		});
		componentDescription.addMenuDetectListener(new MenuDetectListener() {
			@Override
			public void menuDetected(MenuDetectEvent e) {
				e.doit = false;
			}
		});
		componentDescription.setText("");
		
		// Gives the template tree 70 percent of the sash height and the description area 30
		// percent.
		cDialog.setWeights(new int[]{7, 3});
		cDialog.layout();
		
		return parent;
	}
	
	protected Button getAddButton(){
		return this.addButton;
	}
	
	protected Button getCancelButton(){
		return this.cancelButton;
	}
	
	public Object getSelectedItem(){
		return this.selectedItem;
	}

}
