/*
 * Builds the XBee-specific widgets of a graphic editor's configuration area and reacts to changes
 * made through them. These widgets are the pin-template chooser and pin table, the callback table
 * with links into code, and the documentation links. Setting and template edits go through
 * Resolutor, which decides whether the new pin assignments fit alongside the other elements. On
 * success the editor is marked dirty; on failure an information dialog is shown (unless the user
 * cancelled) and the tree labels are refreshed. Afterwards the element tree is rebuilt from the
 * editor's categories, the selection is restored and the page is validated. The hyperlink
 * listeners read the object stored in each link's data to open a help page, a description dialog,
 * or the project's main file at a callback's line.
 */
package com.pelviza.xbee.editor.ui.editors.internal;

import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;
import com.pelviza.workbench.graphiceditor.ui.GraphicEditorUIImages;
import com.pelviza.workbench.graphiceditor.ui.editors.AbstractGraphicEditor;
import com.pelviza.workbench.graphiceditor.ui.editors.dialogs.ElementDescriptionDialog;
import com.pelviza.workbench.graphiceditor.ui.editors.internal.AbstractWidgetManager;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractCategory;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;
import com.pelviza.workbench.ui.AutoResizeTableLayout;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.editor.XBeeEditorPlugin;
import com.pelviza.xbee.editor.ui.XBeeEditorUIImages;
import com.pelviza.xbee.editor.ui.editors.models.CodeSnippet;
import com.pelviza.xbee.editor.ui.editors.models.Element;
import com.pelviza.xbee.editor.ui.editors.models.ElementSetting;
import com.pelviza.xbee.editor.ui.editors.models.SettingListControl;
import com.pelviza.xbee.editor.ui.editors.models.SettingTableControl;
import com.pelviza.xbee.editor.ui.editors.models.Template;
import com.pelviza.xbee.editor.ui.editors.providers.CallbackContentProvider;
import com.pelviza.xbee.editor.ui.editors.providers.CallbackTableLabelProvider;
import com.pelviza.xbee.editor.ui.editors.providers.CenteredImageLabelProvider;
import com.pelviza.xbee.editor.ui.editors.providers.PinContentProvider;
import com.pelviza.xbee.editor.ui.editors.providers.PinEditingSupport;
import com.pelviza.xbee.editor.ui.editors.providers.PinTableLabelProvider;
import com.pelviza.xbee.editor.ui.editors.util.Resolutor;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class WidgetManager extends AbstractWidgetManager{
	/**
	 * Combo and lock checkbox of the template row, kept as fields because the selection listeners
	 * added in createTemplatesContents read them when they fire; each call to that method replaces
	 * them with the new widgets.
	 */
	Combo comboTemplate;
	Button temp_lock;
	/** Constant: Digi XBee Documentation Plugin ID */
	public static final String XBEE_MAIN_DOC_PLUGIN_ID = "com.pelviza.xbee.doc";
	/** Constant: Digi XBee API Documentation Plugin ID */
	public static final String XBEE_API_DOC_PLUGIN_ID = "com.pelviza.xbee.api.doc";
	
	/**
	 * Stores the toolkit and editor in the inherited fields after the super call, then installs
	 * the text hover on the parent composite.
	 */
	public WidgetManager(FormToolkit toolkit, AbstractGraphicEditor editor, Composite parent, IProject project){
		super(toolkit, editor, parent);
		this.toolkit = toolkit;
		this.editor = editor;
		createTextHover(parent);
	}
	
	
	/**
	 * Create the contents for the Pin Settings tab.
	 * 
	 * @param component
	 * @param parent
	 * @param span
	 * @return
	 */
	private Control createPinsContents(Element component, Composite parent, int span){
		// Builds a four-column pin table: an unlabeled indicator column, the pin name, the
		// editable pin number and the lock image. Returns the parent, not the table.
		final TableViewer pinsTable = new TableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		pinsTable.getTable().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, span, 4));
		pinsTable.getTable().setHeaderVisible(true);
		pinsTable.getTable().setLinesVisible(false);
		pinsTable.getTable().setData(this);

		// Image column (for setting configuration indicator)
		TableColumn tcImage = new TableColumn(pinsTable.getTable(), SWT.CENTER);
		tcImage.setWidth(25);

		// Create ID Column
		TableViewerColumn tvNameColumn = new TableViewerColumn(pinsTable, SWT.LEFT);
		tvNameColumn.getColumn().setText("Component Pin");
		tvNameColumn.getColumn().setWidth(100);

		// Create Value column
		TableViewerColumn tvValueColumn = new TableViewerColumn(pinsTable, SWT.LEFT);
		tvValueColumn.getColumn().setText("Pin Number");
		tvValueColumn.getColumn().setWidth(100);
		// The PinEditingSupport instances receive 1 for the pin-number column and 2 for the lock
		// column. The image column at index 0 has no editing support, so these numbers are not the
		// table's own column indices.
		tvValueColumn.setEditingSupport(new PinEditingSupport(pinsTable, 1, editor));
		
		// Create lock column
		TableViewerColumn tvDynamicColumn = new TableViewerColumn(pinsTable, SWT.CENTER);
		tvDynamicColumn.getColumn().setText("Locked");
		tvDynamicColumn.getColumn().setWidth(100);
		tvDynamicColumn.getColumn().setAlignment(SWT.CENTER);
		tvDynamicColumn.setEditingSupport(new PinEditingSupport(pinsTable, 2, editor));

		// Set the content and label providers
		pinsTable.setContentProvider(new PinContentProvider());
		pinsTable.setLabelProvider(new PinTableLabelProvider());
		// Set the model
		pinsTable.setInput(component.getPinDistribution());
		
		// centered image
		tvDynamicColumn.setLabelProvider(new CenteredImageLabelProvider());

		final AutoResizeTableLayout tableLayout = new AutoResizeTableLayout(pinsTable.getTable());
		// Weights 6, 42, 38 and 14 add up to 100, so each column takes that share of the table
		// width, never shrinking below its minimum of 20, 50, 50 or 20 pixels.
		tableLayout.addColumnData(new ColumnWeightData(6, 20, true));
		tableLayout.addColumnData(new ColumnWeightData(42, 50, true));
		tableLayout.addColumnData(new ColumnWeightData(38, 50, true));
		tableLayout.addColumnData(new ColumnWeightData(14, 20, true));
		GridData gridData = new GridData(GridData.FILL , GridData.CENTER, true, true);
		gridData.horizontalSpan = span;
		// This replaces the layout data set right after construction, so the table spans only one
		// row, is vertically centered, and spans the given number of columns.
		pinsTable.getTable().setLayoutData(gridData);
		pinsTable.getTable().pack();
		
		// Any row selection is cleared at once, so rows never show as selected and only the
		// editing support reacts to clicks.
		pinsTable.getTable().addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pinsTable.getTable().deselectAll();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				pinsTable.getTable().deselectAll();				
			}
		});
		
		return parent;
	}
	
	/**
	 * Creates a link to the programming reference of the component.
	 * 
	 * @param component
	 *            The component to assign to the link.
	 * @param parent
	 *            the widgets parent.
	 * @param span
	 *            Number of columns to span in the table layout.
	 * @return The created panel.
	 */
	public Composite createProgrammingReferenceLink(AbstractElement component, Composite parent, int span) {
		// Two-column strip holding an icon label and a hyperlink. The component is stored as the
		// link's data, and programmingLinkListener reads that data when the link is clicked.
		Composite linkComp = toolkit.createComposite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 5;
		layout.marginWidth = 10;
		layout.marginHeight = 0;
		linkComp.setLayout(layout);
		linkComp.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, false, false, span, 1));

		Image icon = XBeeEditorUIImages.getImage("IMG_OBJECT_BINARY");
		String text = "Show programming reference for the component";

		Label image = toolkit.createLabel(linkComp, "");
		image.setImage(icon);
	
		Hyperlink hyperlink = toolkit.createHyperlink(linkComp, text, SWT.NONE);
		hyperlink.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, false, false));
		hyperlink.setData(component);
		hyperlink.addHyperlinkListener(programmingLinkListener);
		return linkComp;
	}
	
	/**
	 * Generates the panel to allow Pin configuration. This includes templates and pins configuration.
	 * 
	 * @param element The element to be configured
	 * @param parent The parent composite
	 * @return
	 */
	public Control createPinsArea(Object element, Composite parent) {
		// The panel has four columns so the template row (icon, label, two-column combo) and the
		// pin table, given a span of 4, line up. Empty labels spanning all four columns pad the
		// content above and below.
		Composite panel = toolkit.createComposite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		final GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		layout.makeColumnsEqualWidth = false;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		panel.setLayout(layout);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		// This second layout data replaces the one set just above, so the panel fills horizontally
		// but does not grab extra vertical space.
		panel.setLayoutData(gridData);
		panel.setBackground(GraphicEditorPlugin.getColor(0));
		
		createLabel("", panel, 4);

		// Accepts either an Element or an ElementSetting; for a setting, the owning element is
		// configured.
		Element myElement = null;
		if (element instanceof Element) 
			myElement = (Element) element;
		else if (element instanceof ElementSetting) 
			myElement = (Element) ((ElementSetting) element).getElement();
		
		createTemplatesContents(myElement, panel);
		createPinsContents(myElement, panel, 4);
		
		createLabel("", panel, 4);

		return panel;
	}
	
	@Override
	protected void checkDependences(AbstractElementSetting setting, String newValue) {
		// First, check if the new value is different to the current one
		if (setting.getValue().equals(newValue))
			return;

		// Check for pins resolution
		setting.getLabel();
		boolean elementReplaced = false;
		
		// Try to resolve the values, and know if they have changed
		if (Resolutor.resolveSettingModification((ElementSetting) setting, newValue, editor.getCategories(), 1, true)) {
			setting.setValue(newValue);
			editor.setDirty(true);
		} else {
			elementReplaced = true;
			// The action has not been canceled; show dialog error to user
			if (!Resolutor.getActionCanceled())
				showInformation("Setting change Error",
						"Setting cannot be configured with that value. The new value requires one or more pins that are already being used by other components.\r\n\r\nSetting has retorned to its previous value");

			// Refresh tree to restore status
			editor.refreshTreeLabels();
		}
		
		// Runs the setting's dependency listeners after the resolution; its result is one of the
		// triggers for rebuilding the tree.
		boolean dependenceApplied = checkSettingDependencyListeners((ElementSetting) setting);

		// Update the tree when the setting change affects other elements or settings
		if (elementReplaced || ((ElementSetting) setting).hasPinDependences() || ((ElementSetting) setting).hasCallbacksDependences() || dependenceApplied) {
			
			// Save current tree expansion state
			TreePath paths[] = editor.getMainComposite().getElementsViewer().getExpandedTreePaths();

			// Disable Redraw tree while the treeviewer updates
			editor.getMainComposite().getElementsViewer().getTree().setRedraw(false);

			editor.getMainComposite().getElementsViewer().setInput(editor.getCategories().getElements());

			// When the settings area shows a whole element, the setting's owning element is
			// reselected; otherwise the setting shown in the area is reselected.
			if (editor.getMainComposite().getSettingsArea().getData() instanceof AbstractElement) {
				editor.getMainComposite().updateTreeSelection(setting.getElement());
			} else {
				editor.getMainComposite().updateTreeSelection((ElementSetting) editor.getMainComposite().getSettingsArea().getData());
			}

			// Enable redraw and update tree expansion
			editor.getMainComposite().getElementsViewer().getTree().setRedraw(true);
			editor.getMainComposite().getElementsViewer().setExpandedTreePaths(paths);
		}

		// Validate editor contents
		editor.validatePage();
		
		// Retrieve control to focus because the settings-area has been regenerated
		Control controlToFocus = findWidget(setting.getID(), editor.getMainComposite().getSettingsArea());
		if (controlToFocus != null && controlToFocus instanceof Text) {
			controlToFocus.setFocus();
			if (controlToFocus instanceof Text) {
				(((Text) controlToFocus)).setSelection(caretPosition, caretPosition);
			} 
		}
	}

	/**
	 * Generates the Template contents for the element configuration area
	 *  
	 * @param element The element to configure
	 * @param parent The Composite containing the elements
	 */
	public void createTemplatesContents(AbstractElement element, Composite parent){
		// Builds two rows in the four-column panel: icon, label and a two-column combo, then a
		// two-column spacer and a two-column lock checkbox.
		Label icon;
		GridData data;
		// With fewer than two templates there is nothing to choose, so no template widgets are
		// created.
		if (((Element) element).getTemplates().size() < 2)
			return;
		
		// Create the icon
		icon = new Label(parent, SWT.NONE);
		data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		data.horizontalIndent = 15;
		icon.setLayoutData(data);
		icon.setImage(XBeeEditorUIImages.getImage("IMG_OBJECT_TEMPLATE"));

		// Create the label
		Label templateLabel= new Label(parent, SWT.NONE);
		templateLabel.setText("Use the following pins template:");
		data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		templateLabel.setLayoutData(data);
		
		// Create the Combo box
		comboTemplate = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		data = new GridData(GridData.FILL, SWT.CENTER, false, false, 2, 1);
		comboTemplate.setLayoutData(data);

		// Store the templates into a list
		ArrayList<Template> templates = ((Element) element).getTemplates();
		// Combo items are the template names in list order, so index i in the combo matches index
		// i in getTemplates().
		String[] values = new String[templates.size()];
		int i = 0;

		// Iterate through them in order to obtain the value
		for (Template temp : templates) {
			values[i] = temp.getName();
			i++;
		}
		comboTemplate.setItems(values);
		// The item whose name matches the active template is selected, and that Template object is
		// stored as the combo's data; the listeners below use that data to find the template and
		// its element.
		if (((Element) element).getActiveTemplate() != null) {
			for (i = 0; i < comboTemplate.getItemCount(); i++) {
				if (comboTemplate.getItem(i).equals(((Element) element).getActiveTemplate().getName())) {
					comboTemplate.select(i);
					comboTemplate.setData(((Element) element).getActiveTemplate());
					break;
				}
			}
		} else 
			comboTemplate.select(0);
		
		// Empty label for spacing
		Label lblEmpty = new Label(parent, SWT.NONE);
		data = new GridData(GridData.FILL ,GridData.FILL, false, false, 2, 1);
		data.heightHint = 25;
		lblEmpty.setLayoutData(data);


		// Create the lock template checkbox
		temp_lock = new Button(parent, SWT.CHECK | SWT.WRAP | SWT.MULTI);
		temp_lock.setText("Lock template (do not allow the editor to change it)");
		// The checkbox starts from the active template's lock flag, and the combo is disabled
		// while the template is locked.
		temp_lock.setSelection(((Element) element).getActiveTemplate().isLocked());
		data = new GridData(GridData.FILL ,GridData.FILL, true, false, 2, 1);
		temp_lock.setLayoutData(data);
		comboTemplate.setEnabled(!temp_lock.getSelection());

		temp_lock.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Toggling the lock updates the template stored in the combo's data, enables or
				// disables the combo to match, and marks the editor dirty.
				Template temp = (Template) comboTemplate.getData();
				temp.setLocked(temp_lock.getSelection());
				comboTemplate.setEnabled(!temp_lock.getSelection());
				editor.setDirty(true);

			}
		});

		comboTemplate.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// The element being edited is the owner of the template stored in the combo's
				// data, not a captured variable.
				Template temp = new Template();
				Element element = (Element) ((Template) comboTemplate.getData()).getElement();
				Element backupElement = null;
				AbstractCategory categories = editor.getCategories();

				boolean elementReplaced = false;
				
				// Choosing the template that is already active does nothing.
				if (element.getActiveTemplate().getName().equals(comboTemplate.getText())) 
					return;
				
				// First iterate through all current elements to check if there's another element with that template
				for (AbstractElement ele : categories.getElements()) {
					if (!((Element) ele).getActiveTemplate().getName().equals(comboTemplate.getText())
							|| ((Element) ele).getActiveTemplate().isLocked()) {
						if (((Element) ele).getActiveTemplate().getName().equals(comboTemplate.getText()) && 
								((Element) ele).getActiveTemplate().isLocked()) {
							elementReplaced = true;
							showInformation("Template change Error", "The template couldn't be changed because the desired template value is locked by other element.");
						}
						continue;
					}
						// The edited element is removed while the other one is resolved to its
						// template, so that its own pins do not count as occupied during the
						// check.
						editor.getCategories().removeElement(element);
						try {
							// The clone keeps the other element's state before the swap, so it can
							// supply the template to give the edited element and can be restored
							// if the second resolution fails.
							backupElement = ((Element) ele).cloneElement(); 
						} catch (CloneNotSupportedException e1) {
							e1.printStackTrace();
						}
						// First the other element takes the edited element's current template. If
						// that succeeds, the edited element is put back and takes the other
						// element's former template. Only when both steps succeed is the editor
						// marked dirty.
						if (Resolutor.resolveTemplateModification((Element) ele, element.getActiveTemplate(), categories)) {
							categories.addElement(element);
							if (Resolutor.resolveTemplateModification(element, backupElement.getActiveTemplate(), categories))
								editor.setDirty(true);
							else {
								// The second step failed: the modified element is replaced by its
								// pre-swap clone, and elementReplaced stops the plain template
								// change below.
								categories.removeElement(ele);
								categories.addElement(backupElement);
								elementReplaced = true;
								// The action has not been canceled; show dialog error to user
								if (!Resolutor.getActionCanceled())
									showInformation("Template change Error", "The template couldn't be changed because the desired template value uses pins which are already used by other components.");
								// Refresh tree to restore status
								editor.refreshTreeLabels();
							}
						} else {
							elementReplaced = true;
							// The action has not been canceled; show dialog error to user
							if (!Resolutor.getActionCanceled())
								showInformation("Template change Error", "The template couldn't be changed because the desired template value is already used by other element.");
							// The first step failed, so the edited element, removed above, is put
							// back unchanged.
							categories.addElement(element);
							// Refresh tree to restore status
							editor.refreshTreeLabels();
						}
				}

				// If the user wants to use a template which is not already being used
				if (!element.getActiveTemplate().getName().equals(comboTemplate.getText()) && !elementReplaced) {
					temp = element.getTemplate(comboTemplate.getText());
					// Try to resolve the values, and know if they have changed
					if (Resolutor.resolveTemplateModification(element, temp, categories)) {
						editor.setDirty(true);
					} else {
						elementReplaced = true;
						// The action has not been canceled; show dialog error to user
						if (!Resolutor.getActionCanceled())
							showInformation(
											"Template change Error",
											"The template couldn't be changed because the desired template value uses pins which are already used by other components.\n\nThe editor can try to find a global solution to change the template value, but this may cause some re-assignation in other components. Do you want to continue?");

						// Refresh tree to restore status
						editor.refreshTreeLabels();
					}
				}

				// Whatever happened, the combo is resynchronised with the element's real active
				// template, so a rejected choice shows the old name again. A failed resolution puts
				// a copy of the element in its place, so the element is looked up by name.
				Element current = (Element) categories.getElement(element.getName());
				comboTemplate.setData(current.getActiveTemplate());
				for (int i = 0; i < comboTemplate.getItems().length; i++) {
					if (comboTemplate.getItem(i).equals(current.getActiveTemplate().getName()))
						comboTemplate.select(i);
				}
				// The tree is refilled from the categories, and the element found by name is
				// reselected.
				editor.getMainComposite().elementsViewer.setInput(categories.getElements());
				
				editor.getMainComposite().updateTreeSelection(current);
				
				editor.validatePage();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}
	
	@Override
	public void createSettingListControl(Composite parent, int style, AbstractElementSetting setting, int horizontalSpan){
		// Always passes SWT.NONE and a span of 4, whatever style and horizontalSpan are given.
		new SettingListControl(parent, SWT.NONE, setting, 4);
	}
	@Override
	public void createSettingTableControl(Composite parent, int style, AbstractElementSetting setting, int horizontalSpan){
		new SettingTableControl(parent, SWT.NONE, setting, 4);
	}
	
	/**
	 * Handles the "Go to code..." links of the callback table, whose data is a CodeSnippet. On
	 * hover the link's foreground changes to palette color 5, and on exit it goes back to color 3.
	 */
	public IHyperlinkListener callbackLinkListener = new IHyperlinkListener() {
		public void linkEntered(HyperlinkEvent e) {
			if (e.widget.getData() instanceof CodeSnippet) {
				Hyperlink link = (Hyperlink) e.widget;
				link.setBackground(XBeeEditorPlugin.getColor(0));
				link.setForeground(XBeeEditorPlugin.getColor(5));
				link.getParent().layout();
			}
		}

		/**
		 * When a callback link is clicked, looks for the line of the callback and opens the main file at that line.
		 */
		public void linkActivated(HyperlinkEvent e) {
			if (e.widget.getData() == null)
				return;

			boolean callbackFound = false;
			CodeSnippet codeSnippet = (CodeSnippet) e.widget.getData();
			// A result of -1 means the callback was not found in the project's main file.
			int line = XBeeEditorPlugin.getCallbackLine(editor.getProject(), codeSnippet);
			if (line == -1) {
				// If the editor has unsaved changes, the callback may not be in the saved file
				// yet. The user is asked to save; after the save through the parent editor, the
				// search runs once more. Declining the question returns without any further
				// dialog.
				if (editor.isDirty()) {
					if (!MessageDialog.openQuestion(XBeeEditorPlugin.getStandardDisplay().getActiveShell(), 
							"Could not find the callback", "The callback could not be found. It may be caused because the project is not saved.\r\n\r\nDo you want to save the project and look for it again?"))
						return;
					editor.getParentEditor().doSave(new NullProgressMonitor());
					line = XBeeEditorPlugin.getCallbackLine(editor.getProject(), codeSnippet);
					if (line != -1)
						callbackFound = true;
				}
			} else
				callbackFound = true;

			// This error appears when the line is still -1: either the editor was clean, or the
			// second search after saving also failed.
			if (!callbackFound) {
				MessageDialog.openError(XBeeEditorPlugin.getStandardDisplay().getActiveShell(), 
						"Could not find the callback", "Could not find the callback in the main.c file. Make sure you have not removed it by mistake.");
			}
			
			if (line != -1) {
				// Open the file and select the specific line
				openExternalFile(XBeePlugin.getMainFile(editor.getProject()));
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				TextEditor editor = (TextEditor) page.getActiveEditor();
				IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
				try {
					// The line is turned into a document offset, and an empty selection at that
					// offset moves the caret there and scrolls it into view.
					editor.selectAndReveal(document.getLineOffset(line), 0);
				} catch (BadLocationException e1) {
					e1.printStackTrace();
				}
			}
		}

		public void linkExited(HyperlinkEvent e) {
			if (e.widget.getData() instanceof CodeSnippet) {
				Hyperlink link = (Hyperlink) e.widget;
				link.setBackground(XBeeEditorPlugin.getColor(0));
				link.setForeground(XBeeEditorPlugin.getColor(3));
				link.getParent().layout();
			}
		}
	};
	
	
	/**
	 * Generates the panel to allow Callback configuration. 
	 * 
	 * @param component The element to be configured
	 * @param parent The parent composite
	 * @return
	 */
	public Control createCallbacksArea(Object component, Composite parent) {
		Composite panel = toolkit.createComposite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		final GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		layout.makeColumnsEqualWidth = false;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		panel.setLayout(layout);
		// Replaces the layout data set above, so the panel fills horizontally without grabbing
		// vertical space.
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		panel.setLayoutData(gridData);
		panel.setBackground(GraphicEditorPlugin.getColor(0));
		
		createLabel("", panel, 4);

		// Only an Element gets a callback table; for any other object the panel holds only the two
		// spacer labels.
		if (component instanceof Element) {
			Element myComponent = (Element) component;
			createCallbacksContents(myComponent, panel);
		}
		
		createLabel("", panel, 4);

		
		return panel;
	}
	
	/**
	 * Create the contents for the Callbacks tab.
	 * 
	 * @param component
	 * @param parent
	 * @return
	 */
	private Control createCallbacksContents(Element component, Composite parent){
		// Builds a three-column table: indicator, event and link. Unlike the pin table it has no
		// FULL_SELECTION style. Returns the parent.
		final TableViewer callbacksTable = new TableViewer(parent, SWT.BORDER | SWT.V_SCROLL);
		callbacksTable.getTable().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 3, 4));
		callbacksTable.getTable().setHeaderVisible(true);
		callbacksTable.getTable().setLinesVisible(false);
		callbacksTable.getTable().setData(this);

		// Image column (for setting configuration indicator)
		TableColumn tcImage = new TableColumn(callbacksTable.getTable(), SWT.CENTER);
		tcImage.setWidth(25);

		// Create ID Column
		TableViewerColumn tvNameColumn = new TableViewerColumn(callbacksTable, SWT.LEFT);
		tvNameColumn.getColumn().setText("Event");
		tvNameColumn.getColumn().setWidth(100);

		// Create Link column
		TableViewerColumn tvValueColumn = new TableViewerColumn(callbacksTable, SWT.CENTER);
		tvValueColumn.getColumn().setText("Link");
		tvValueColumn.getColumn().setWidth(100);
		tvValueColumn.getColumn().setAlignment(SWT.LEFT);

		// Set the content and label providers
		callbacksTable.setContentProvider(new CallbackContentProvider());
		callbacksTable.setLabelProvider(new CallbackTableLabelProvider());
		// Set the model
		callbacksTable.setInput(component.getCallbacks());

		final AutoResizeTableLayout tableLayout = new AutoResizeTableLayout(callbacksTable.getTable());
		// Weights 6, 47 and 47 split the width in percent, with minimum widths of 20, 50 and 50
		// pixels.
		tableLayout.addColumnData(new ColumnWeightData(6, 20, true));
		tableLayout.addColumnData(new ColumnWeightData(47, 50, true));
		tableLayout.addColumnData(new ColumnWeightData(47, 50, true));
		GridData gridData = new GridData(GridData.FILL , GridData.CENTER, true, true);
		// Replaces the layout data set at construction, so the table spans one column and one row.
		gridData.horizontalSpan = 1;
		callbacksTable.getTable().setLayoutData(gridData);
		callbacksTable.getTable().pack();
		
		callbacksTable.getTable().addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				callbacksTable.getTable().deselectAll();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				callbacksTable.getTable().deselectAll();				
			}
		});
		
		// Create a hyperlink for each row in the TableViewer
		for (int i = 0; i < callbacksTable.getTable().getItemCount(); i++) {
			TableItem item = callbacksTable.getTable().getItem(i);
			Hyperlink cellLink = new Hyperlink(callbacksTable.getTable(), SWT.LEFT);
			cellLink.setText("Go to code...");
			cellLink.setData(item.getData());
			cellLink.setBackground(GraphicEditorPlugin.getColor(0));
			cellLink.setForeground(GraphicEditorPlugin.getColor(3));
			cellLink.layout();
			cellLink.addHyperlinkListener(callbackLinkListener);
			cellLink.setUnderlined(true);

			TableEditor editor = new TableEditor(callbacksTable.getTable());
			editor.grabVertical = true;
			editor.grabHorizontal = true;
			editor.setEditor(cellLink, item, 2);
		}
		
		return parent;
	}
	
	@Override
	public Composite createInformationLink(AbstractElement component, Composite parent, int span) {
		Composite linkComp = toolkit.createComposite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 5;
		// The bottom margin is 0 when the component has a programming reference, and 5 otherwise.
		if (!component.getProgrammingReference().equals(""))
			layout.marginBottom = 0;
		else
			layout.marginBottom = 5;
		layout.marginWidth = 10;
		layout.marginHeight = 0;
		linkComp.setLayout(layout);
		linkComp.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, false, false, span, 1));

		Image icon = GraphicEditorUIImages.getImage("IMG_BOOK_IMAGE");
		String text = "Show "+component.getLabel()+" API reference";

		Label image = toolkit.createLabel(linkComp, "");
		image.setImage(icon);
	
		Hyperlink hyperlink = toolkit.createHyperlink(linkComp, text, SWT.NONE);
		hyperlink.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, false, false));
		hyperlink.setData(component);
		// The component stored as the link's data is what linkListener reads when the link is
		// clicked.
		hyperlink.addHyperlinkListener(linkListener);
		return linkComp;
	}
	
	
	/**
	 * Opens documentation for the component stored in the link's data. A non-empty API reference
	 * opens a help page; otherwise a description dialog is shown.
	 */
	public IHyperlinkListener linkListener = new IHyperlinkListener() {
		public void linkEntered(HyperlinkEvent e) {
			if (e.widget.getData() instanceof AbstractElement) {
				Hyperlink link = (Hyperlink) e.widget;
				link.setBackground(XBeeEditorPlugin.getColor(0));
				link.setForeground(XBeeEditorPlugin.getColor(3));
				link.getParent().layout();
			}
		}
		
		public void linkActivated(HyperlinkEvent e) {
			if (e.widget.getData() != null){
				final AbstractElement component = (AbstractElement) e.widget.getData(); 
				
				// First check for a help reference link
				if (!component.getAPIReference().equals("")) {
					String urlPrefix = "/com.pelviza.xbee.api.doc/html/";
					String currentXBeeAPIVersion = getProjectXBeeAPIVersion();
					
					// The help path is the plugin's html folder, then the project's API version,
					// then the reference. For example, version V and reference R give
					// "/com.pelviza.xbee.api.doc/html/V/R".
					String finalURL = urlPrefix + currentXBeeAPIVersion + "/" + component.getAPIReference();
					
					PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(finalURL);
					
					return;
				}
				
				// Looks through the element templates for the project field to find one with the
				// component's ID. If there is one, the dialog describes that template's
				// sub-element; otherwise it describes the component itself, which also happens
				// when there are no templates at all.
				boolean elementExists = false;
				if (XBeeEditorPlugin.getDefault().getElementTemplates(project) != null)
				for (AbstractElement element : XBeeEditorPlugin.getDefault().getElementTemplates(project)) {
					if (element.getID().equals(component.getID())) {
						elementExists = true;
						break;
					}
				}
				
				ElementDescriptionDialog diag;
				if ((XBeeEditorPlugin.getDefault().getElementTemplates(project) == null) || !elementExists) 
					diag = new ElementDescriptionDialog(new Shell(), component.getLabel(), component);
				else 
					diag = new ElementDescriptionDialog(new Shell(), component.getLabel(), XBeeEditorPlugin.getDefault().getSubElementFromID(component.getID(), XBeeEditorPlugin.getDefault().getElementTemplates(project)));
				diag.open();
			}
		}
		
		@Override
		public void linkExited(HyperlinkEvent e) {
		}
	};
	
	public IHyperlinkListener programmingLinkListener = new IHyperlinkListener() {
		public void linkEntered(HyperlinkEvent e) {
			if (e.widget.getData() instanceof AbstractElement) {
				Hyperlink link = (Hyperlink) e.widget;
				link.setBackground(GraphicEditorPlugin.getColor(0));
				link.setForeground(GraphicEditorPlugin.getColor(3));
				link.getParent().layout();
			}
		}
		
		// Builds the same kind of help URL as linkListener, but from the programming reference.
		// Links whose component has an empty programming reference do nothing.
		public void linkActivated(HyperlinkEvent e) {
			if (e.widget.getData() != null){
				final AbstractElement component = (AbstractElement) e.widget.getData(); 
				
				// First check for a help reference link
				if (!component.getProgrammingReference().equals("")) {
					String urlPrefix = "/com.pelviza.xbee.api.doc/html/";
					String currentXBeeAPIVersion = getProjectXBeeAPIVersion();
					
					String finalURL = urlPrefix + currentXBeeAPIVersion + "/" + component.getProgrammingReference();
					
					PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(finalURL);
					
					return;
				}
			}
		}
		
		@Override
		public void linkExited(HyperlinkEvent e) {
		}
	};
	
	/**
	 * Returns the XBee API version used to build documentation paths. When the project's
	 * USEXBEEAPICUSTOM value parses as true, the version is read from the custom API folder.
	 * Otherwise it is the project's XBEEAPIVERSION value. Boolean.valueOf gives false for null or
	 * anything other than "true" (ignoring case).
	 */
	private String getProjectXBeeAPIVersion() {
		IProject project = editor.getProject();
		ArrayList<String> xbeeAPIVersions = XBeePlugin.getXBeeAPIInstalledVersions(XBeePlugin.getDefault().getXBeeDirPreference());
		String currentXBeeAPIVersion = ""; 
		// Get the version of the XBee API of the currently opened project  
		if (Boolean.valueOf(XBeePlugin.getProjectValue(project, "USEXBEEAPICUSTOM"))){
			// Obtain the version according to the API folder
			currentXBeeAPIVersion = XBeePlugin.getXBeeAPIVersion(XBeePlugin.getProjectValue(project, "XBEEAPICUSTOM"));
		} else {
			// Obtain the API version directly from the project
			currentXBeeAPIVersion = XBeePlugin.getProjectValue(project, "XBEEAPIVERSION");
		}

		// A version missing from the versions installed in the preferred XBee directory is
		// replaced by the version of the default API directory, so the help path points at
		// documentation that exists.
		if (!xbeeAPIVersions.contains(currentXBeeAPIVersion))
			// The project's version is not installed; fall back to the default API version
			currentXBeeAPIVersion = XBeePlugin.getXBeeAPIVersion(XBeePlugin.getDefault().getXBeeAPIDir());
		return currentXBeeAPIVersion;
	}
	
	@Override
	protected String getApiDocPathPrefix() {
		// Gives e.g. "/com.pelviza.xbee.api.doc/html/" + version, with no trailing slash.
		String urlPrefix = "/"+WidgetManager.XBEE_API_DOC_PLUGIN_ID+"/html/";
		
		String currentXBeeAPIVersion = getProjectXBeeAPIVersion();
		
		return urlPrefix + currentXBeeAPIVersion;
	}

	@Override
	protected String getDocPathPrefix() {
		// Unlike the API prefix, this path does not include a version; it ends at "html" with no
		// trailing slash.
		String urlPrefix = "/"+WidgetManager.XBEE_MAIN_DOC_PLUGIN_ID+"/html";
		
		return urlPrefix;
	}
	
}
