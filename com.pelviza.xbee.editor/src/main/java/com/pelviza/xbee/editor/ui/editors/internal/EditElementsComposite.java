package com.pelviza.xbee.editor.ui.editors.internal;

import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;
import com.pelviza.workbench.graphiceditor.ui.editors.AbstractGraphicEditor;
import com.pelviza.workbench.graphiceditor.ui.editors.dialogs.AbstractAddElement;
import com.pelviza.workbench.graphiceditor.ui.editors.dialogs.SelectDependenceDialog;
import com.pelviza.workbench.graphiceditor.ui.editors.internal.AbstractEditElementsComposite;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractCategory;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementsTreeContextMenu;
import com.pelviza.workbench.graphiceditor.ui.editors.models.Dependence;
import com.pelviza.workbench.graphiceditor.ui.editors.providers.ElementsContentProvider;
import com.pelviza.workbench.graphiceditor.ui.editors.providers.TreeVisibilityFilter;
import com.pelviza.xbee.editor.XBeeEditorPlugin;
import com.pelviza.xbee.editor.ui.XBeeEditorUIImages;
import com.pelviza.xbee.editor.ui.editors.dialogs.AddElement;
import com.pelviza.xbee.editor.ui.editors.models.Category;
import com.pelviza.xbee.editor.ui.editors.models.ComplexElement;
import com.pelviza.xbee.editor.ui.editors.models.Element;
import com.pelviza.xbee.editor.ui.editors.models.ElementSetting;
import com.pelviza.xbee.editor.ui.editors.models.ElementsTreeContextMenu;
import com.pelviza.xbee.editor.ui.editors.models.PinConfig;
import com.pelviza.xbee.editor.ui.editors.providers.ElementLabelProvider;
import com.pelviza.xbee.editor.ui.editors.util.Resolutor;
import com.pelviza.xbee.editor.ui.editors.util.ResourcesUtils;

import java.util.ArrayList;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class EditElementsComposite extends AbstractEditElementsComposite {
	
	public static final String ELEMENTS_LABEL = "Components";
	public static final String ELEMENTS_DESCRIPTION = "Define the components for your XBee application.";
	
	public static final String CALLBACKS_LABEL = "Events";
	public static final String CALLBACKS_DESCRIPTION = "The following table contains the code events corresponding to this component.";
	
	private Composite programmingReferenceLink;
	
	protected Section pinSection;
	
	private Section callbacksSection;
	
	protected Control PinsArea;
	
	private Control callbacksArea;

	// Constructors.
	
	public EditElementsComposite(FormToolkit toolkit, Composite parent, AbstractGraphicEditor ed, AbstractCategory categories) {
		super(toolkit, parent, ed);
		this.categories = categories;

		// Create the scrolled form where this composite will be contained.
		base = toolkit.createScrolledForm(parent);
		this.parent = base.getBody();
		this.parent.setLayout(new GridLayout(2, false));
		base.setText("XBee Project Smart Editor");
		base.setLayoutData(new GridData(GridData.FILL_BOTH));
		base.setImage(XBeeEditorUIImages.getImage("IMG_OBJECT_EDITOR_ICON"));
		base.setExpandHorizontal(true);
		base.setExpandVertical(true);
		base.setMinSize(400, 200);
		toolkit.decorateFormHeading(base.getForm());
		widgetManager = new WidgetManager(toolkit, editor, parent, editor.getProject());
		IToolBarManager manager = base.getToolBarManager();
		manager.add(createRefreshTemplatesAction());
		manager.add(createHelpAction());
		base.updateToolBar();

		// Create sash form
		main = new SashForm(this.parent, SWT.HORIZONTAL);
		main.setBackground(GraphicEditorPlugin.getColor(0));
		main.setLayout(new GridLayout(2, false));
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalIndent = 0;
		data.verticalIndent = 0;
		data.widthHint = 400;
		main.setLayoutData(data);
		
		// Create left-side composite.
		left = toolkit.createComposite(main, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		left.setLayout(layout);
		data = new GridData(GridData.FILL_BOTH);
		left.setLayoutData(data);
		left.setBackground(GraphicEditorPlugin.getColor(0));
		
		// Create right-side composite.
		right = toolkit.createComposite(main, SWT.NONE);
		data = new GridData(GridData.FILL_BOTH);
		right.setLayoutData(data);
		right.setBackground(GraphicEditorPlugin.getColor(0));
		right.setLayout(new GridLayout(1, false));
		
		createElementsSection();
		
		createPropertiesSection();
		
		createPinsSection();
		
		createCallbacksSection();
		
		createSettingsSection();
		
		toolkit.paintBordersFor(base);
		base.setContent(main);
		main.layout();
		base.layout();
	}
	
	protected void addDependences(AbstractElement component){
		
		// If the component has no dependences there's nothing to do.
		if(component.hasDependences() == false)
			return;
		
		// Check if the component has required drivers.
		ArrayList<String> neededDrivers = component.getRequiredDrivers();
		// An element can report dependences yet require no drivers, in which case nothing is
		// added.
		if(neededDrivers.size() < 1)
			return;
		
		for(String driver: neededDrivers){
			// Check if the component's dependences have been already included.
			if(categories.checkIdExists(driver))
				continue;
			
			// If the dependence isn't added get the dependence component referred by its ID.
			AbstractElement requiredComponent = XBeeEditorPlugin.getDefault().getElementFromID(driver, editor.getProject());
			// Driver IDs that do not resolve to a known element are skipped silently.
			if(requiredComponent == null)
				continue;
			// Add the dependence component(s) to the project.
			if(requiredComponent instanceof Element){
				MessageDialog.openInformation(new Shell(), "Component Required", 
						"Component " + component.getLabel() + " requires the following component to work: " + requiredComponent.getLabel() + ".\n\n" + 
								"Component " + requiredComponent.getLabel() + " will be automatically added to your project.");
				// This is a recursive add, so the required component's own dependences, uniqueness
				// and pin conflicts are handled the same way.
				addNewElement(requiredComponent, null);
			}else if(requiredComponent instanceof ComplexElement){
				ArrayList<AbstractElement> componentCandidates = new ArrayList<AbstractElement>();
				for(AbstractElement componentCandidate: ((ComplexElement)requiredComponent).getElements()){
					componentCandidates.add(componentCandidate);
				}

				SelectDependenceDialog selectComponentDialog = new SelectDependenceDialog(getShell(), 
						componentCandidates, 
						"Component Required", 
						"Component " + component.getLabel() + " requires one of the components from the list to work.\n\n" + 
								"Select the desired component from the list and press OK to add it to your project.");
				// The dialog result is added only when the dialog was confirmed with a selection.
				if(selectComponentDialog.open() == Window.OK && selectComponentDialog.getSelectedElement() != null)
					addNewElement(selectComponentDialog.getSelectedElement(), null);
			}
		}
	}
	
	public void addElementToTree(AbstractElement element, String name, int position) {
		// Dependence data must be derived from the settings before it is associated and applied,
		// so these three calls only work in this order.
		element.setDependencesFromSettings();
		element.associateElementDependencies(true);
		element.applyElementDependences();
		
		// Retrieve the visible section of the table.
		TreePath[] expandedPaths = elementsViewer.getExpandedTreePaths();
		elementsViewer.getTree().setRedraw(false);
		elementsViewer.setInput(categories.getElements());
		updateTreeSelection(element);
		editor.setDirty(true);
		elementsViewer.getTree().setRedraw(true);
		// Restore the visible section of the table.
		elementsViewer.setExpandedTreePaths(expandedPaths);
		
		if (element.getInformationMessage() != null)
			MessageDialog.openInformation(getShell(), element.getLabel() + " Information", element.getInformationMessage());
	}
	
	@Override
	public boolean addNewElement(AbstractElement element, String selectedPin) {
		/* Check if the component is unique or if isn't unique
		   and componentLimit has not been reached.*/
		if (!checkUnique(element) || !checkLimit(element)) {
			return false;
		}

		if (element != null) {
			// Set the element name.
			String name = categories.getFirstElementFreeName(element);


			try {
				// Create the new element.
				AbstractElement clonedElement = null;
				if (element instanceof Element) {
					clonedElement = ((Element)element).cloneElement();
				} else if (element instanceof ComplexElement) {
					clonedElement = ((ComplexElement)element).cloneElement();
				}
				// Add dependences
				addDependences(clonedElement);
				// Set the element position.
				int position = categories.getLastElementPosition();
				
				clonedElement.setName(name);
				clonedElement.setPosition(position);
				// The element index is picked from the elements already in the project with the
				// same ID, bounded by that element's limit.
				clonedElement.setElementIndex(XBeeEditorPlugin.getNextElementIndex(categories.getElements(), clonedElement.getID(), clonedElement.getElementsLimit()));
				// Set the element/s settings.
				clonedElement.computeSettings();
				clonedElement.addDefaultSettings();

				// Check if a specific pin is specified.
				if (selectedPin != null) {
					// A preselected pin is applied only to the first pin configuration that offers
					// it. The cast assumes the clone is an Element whenever a pin is given.
					for (PinConfig pinConfig: ((Element)clonedElement).getPinDistribution()) {
						if (pinConfig.getPins().contains(selectedPin)) {
							pinConfig.setSelectedPin(selectedPin);
							// Check if the pin configuration was autopin or configurable pin.
							if (pinConfig.isEditable()) {
								// If it was an editable pin, then set the pin as static.
								pinConfig.setDynamic(false);
							}
							break;
						}
					}
				}

				// Check for pin availability and resolve any conflicts.
				if (!Resolutor.resolveAddNewElement((Element)clonedElement, categories)) {
					if (!Resolutor.getActionCanceled()) {
						MessageDialog.openInformation(XBeeEditorPlugin.getStandardDisplay().getActiveShell(), "Component add Error", "The editor could not find any pin re-assignation alternative to add the selected component to the project.");
					}
					return false;
				}

				addElementToTree(clonedElement, name, position);
				return true;

			} catch (CloneNotSupportedException e) {
				// A clone failure leaves the project unchanged and the method returns false.
				e.printStackTrace();
			}
		}
		return false;
	}
	
	protected void checkMoveButtons(Object element){
		if(element instanceof AbstractElement){
			AbstractElement ymlElement = (AbstractElement) element;
			int position = ymlElement.getPosition();
			int size = categories.getElements().size();
			// Position 0 is the top of the list and position size-1 the bottom. Anything that is
			// not an element, such as a setting or category, disables both buttons.
			if(position == 0){
				// Superior limit of the list
				moveElementUp.setEnabled(false);
			}else{
				moveElementUp.setEnabled(true);
			}
			if(position >= size-1){
				// Inferior limit of the list.
				moveElementDown.setEnabled(false);
			}else{
				moveElementDown.setEnabled(true);
			}
		}else{
			moveElementUp.setEnabled(false);
			moveElementDown.setEnabled(false);
		}
	}
	
	protected void createElementsSection() {
		// elementsSection
		elementsSection = toolkit.createSection(left, ExpandableComposite.TITLE_BAR | Section.DESCRIPTION | ExpandableComposite.COMPACT);
		elementsSection.setText(ELEMENTS_LABEL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		elementsSection.setLayoutData(data);
		elementsSection.setDescription(ELEMENTS_DESCRIPTION);
		elementsSection.descriptionVerticalSpacing = 5;

		// elementsComposite
		Composite elementsComposite = toolkit.createComposite(elementsSection, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		elementsComposite.setLayout(gridLayout);
		elementsComposite.setLayoutData(gridData);
		elementsComposite.setBackground(GraphicEditorPlugin.getColor(0));

		// Components viewer.
		elementsViewer = new TreeViewer(elementsComposite, 
				SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 6);
		// A height hint of 0 stops the tree's preferred height from growing the section. The
		// vertical span of 6 lets it sit beside the stacked buttons.
		data.heightHint = 0;
		elementsViewer.getTree().setLayoutData(data);
		elementsViewer.setUseHashlookup(true);
		elementsViewer.setContentProvider(new ElementsContentProvider());
		elementsViewer.setLabelProvider(new ElementLabelProvider());
		// The first label provider set is immediately wrapped, so the tree ends up with a
		// decorating provider whose base and decorator are both ElementLabelProvider.
		elementsViewer.setLabelProvider(new DecoratingLabelProvider((ILabelProvider)elementsViewer.getLabelProvider(), new ElementLabelProvider()));
		elementsViewer.setSorter(new ElementsSorter());
		elementsViewer.addFilter(new TreeVisibilityFilter());
		
		// Set the autoexpand level and input after setting the content provider.
		if(categories.getElements().size() != 0)
			elementsViewer.setInput(categories.getElements());
		elementsViewer.setAutoExpandLevel(2);
		
		elementsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Get the selected element.
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				if(selection.isEmpty()){
					resetToDefaultsAction.setEnabled(false);
				}else if (selection.getFirstElement() instanceof AbstractCategory){
					selectedElement = (AbstractElement) selection.getFirstElement();
					handleElementSelected((AbstractCategory) selection.getFirstElement());
				}else{
					if (selection.getFirstElement() instanceof AbstractElement){
						selectedElement = (AbstractElement) selection.getFirstElement();
						handleElementSelected(selectedElement);
					}
					else if (selection.getFirstElement() instanceof ElementSetting){
						handleSettingSelected((ElementSetting) selection.getFirstElement());
					}
					// This expands the tree item that was just selected. In this branch the
					// selection is not empty, so index 0 exists.
					elementsViewer.getTree().getSelection()[0].setExpanded(true);
					refreshTable();
					checkMoveButtons(selection.getFirstElement());
					validatePage();
				}
			}
		});

		AbstractElementsTreeContextMenu treeMenu = new ElementsTreeContextMenu(this, getEditor().getProject());
		elementsViewer.getTree().setMenu(treeMenu.getMenu());
		
		elementsViewer.getTree().addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Delete only removes when an element row is focused. Settings rows ignore the
				// key.
				if (e.keyCode == SWT.DEL) {
					StructuredSelection selection = (StructuredSelection)elementsViewer.getSelection();
					if (selection.getFirstElement() instanceof AbstractElement) {
						handleRemovePressed();
					}
				}
			}
			
			@Override
			public void keyReleased(KeyEvent e) {}
		});

		// addElement Button.
		addElement = new Button(elementsComposite, SWT.PUSH);
		addElement.setText("Add ...");
		addElement.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		addElement.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleAddPressed();
				validatePage();
			}
		});

		// removeElement Button.
		removeElement = new Button(elementsComposite, SWT.PUSH);
		removeElement.setText("Remove");
		removeElement.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		removeElement.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleRemovePressed();
				validatePage();
			}
		});

		// The empty label fills one grid cell so Move Up and Move Down start below Remove in the
		// button column.
		Label blankLabel = new Label(elementsComposite, SWT.NONE);
		blankLabel.setText("");

		// moveElementUp Button.
		moveElementUp = new Button(elementsComposite, SWT.PUSH);
		moveElementUp.setText("Move Up");
		moveElementUp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		moveElementUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleMoveUpPressed();
				validatePage();
			}
		});

		// moveElementDown Button.
		moveElementDown = new Button(elementsComposite, SWT.PUSH);
		moveElementDown.setText("Move Down");
		moveElementDown.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		moveElementDown.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleMoveDownPressed();
				validatePage();
			}
		});
		
		createElementsSectionToolbar();

		elementsSection.setClient(elementsComposite);
	}
	
	protected void createPropertiesSection() {
		propertiesSection = toolkit.createSection(right, ExpandableComposite.TITLE_BAR | Section.DESCRIPTION | 
				ExpandableComposite.EXPANDED | ExpandableComposite.COMPACT | ExpandableComposite.TWISTIE);
		propertiesSection.setText("Properties");
		propertiesSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		propertiesSection.setDescription("Set the properties of the selected element. Required fields are denoted by \"*\".");
		propertiesSection.descriptionVerticalSpacing = 5;

		// propertiesComposite
		propertiesComposite = toolkit.createComposite(propertiesSection, SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, false);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		propertiesComposite.setLayout(gridLayout);
		propertiesComposite.setLayoutData(gridData);
		propertiesComposite.setBackground(GraphicEditorPlugin.getColor(0));

		nameLabel = widgetManager.createVariableLabel(
				"Name", 
				true, 
				propertiesComposite, 
				"Unique identifier name for this element", 
				1, 
				-1, 
				"", 
				false);
		
		name = widgetManager.createInputText(propertiesComposite, "", 1);
		name.addModifyListener(widgetManager.modifyNameListener);
		name.addKeyListener(widgetManager.nameListener);

		propertiesSection.setClient(propertiesComposite);
	}
	
	protected void createSettingsSection() {
		// settingsSection
		settingsSection = toolkit.createSection(right, ExpandableComposite.TITLE_BAR | Section.DESCRIPTION | 
				ExpandableComposite.EXPANDED | ExpandableComposite.COMPACT | ExpandableComposite.TWISTIE);
		settingsSection.setText("Settings");
		settingsSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		settingsSection.setDescription("Set the settings of the selected element. Required fields are denoted by \"*\".");
		settingsSection.descriptionVerticalSpacing = 5;
		
		createSettingsSectionToolbar();
	}
	
	/**
	 * Button Add Components got pressed. 
	 * Opens dialog to chose a component between all xbee components.
	 */
	protected void handleAddPressed(){

		AbstractAddElement addDialog = new AddElement(new Shell(), 
				"Add New Element", 
				"Choose from the list below the item you want to add.",
				categories.getElements(), editor.getProject());
		
		if(addDialog.open() == Window.OK){
			if(addDialog.getSelectedItem() != null) {
				addNewElement((AbstractElement)addDialog.getSelectedItem(), null);
			}
		}
	}
	
	/**
	 * Move the elements selected element one position down.
	 */
	public void handleMoveDownPressed(){
		if(selectedElement != null){
			categories.moveElementDown(selectedElement);
			updateTreeSelection(selectedElement);
			editor.setDirty(true);
		}
	}
	
	/**
	 * Move the elements selected element one position up.
	 */
	public void handleMoveUpPressed(){
		if(selectedElement != null){
			categories.moveElementUp(selectedElement);
			updateTreeSelection(selectedElement);
			editor.setDirty(true);
		}
	}
	
	/**
	 * Button Remove Components got pressed.
	 * This method removes the selected element of the list.
	 */
	public void handleRemovePressed(){
		if(selectedElement != null){			
			if(selectedElement.isRemovable()){
				removeElementFromTree(selectedElement);
			}else{
				MessageDialog.openError(getShell(), "Error removing component", 
						"Selected component cannot be removed from the project, it must be always present in any project configuration.");
			}
		}
	}
	
	/**
	 * Inits all the components necessary to open the editor.
	 */
	public void initializeEditor(){
		// Get the previous selected element.
		String name = null;
		Object element = ((StructuredSelection)elementsViewer.getSelection()).getFirstElement();
		Object elementToSelect = null;
		// Only the name of the previous selection is kept, because setInput replaces the tree
		// items. The element is then looked up again by name.
		if(element != null && element instanceof AbstractElement)
			name = ((AbstractElement)element).getName();
		
		// Initialize the tree table with all the elements.
		elementsViewer.setInput(categories.getElements());
		elementsViewer.collapseAll();

		if(name != null){
			elementToSelect = categories.getElement(name);
		}
		
		if(elementToSelect != null){
			// Set the previous selected component.
			elementsViewer.setSelection(new StructuredSelection(elementToSelect));
		}else{
			if(elementsViewer.getTree().getItemCount() > 0 && elementsViewer.getTree().getItem(0) != null){
				// Set the default element.
				AbstractElement component = (AbstractElement) elementsViewer.getTree().getItem(0).getData();
				elementsViewer.setSelection(new StructuredSelection(component));	
			}else{
				// Clear the selection and leave the default message in the settings section.
				elementsViewer.getTree().deselectAll();
				initializeRightSide();
			}
		}
	}
	
	/**
	 * Removes the component referenced by the parameter from the tree view.
	 * 
	 * @param element	POJO component that represents the YML component to remove
	 */
	protected void removeElementFromTree(AbstractElement element){
		removeElementFromTree(element, true);
	}
	
	/**
	 * Removes the component referenced by the parameter from the tree view.
	 * 
	 * @param element	POJO component that represents the YML component to remove
	 * @param checkDependences	whether to look for components depending on the removed one
	 */
	protected void removeElementFromTree(AbstractElement element, boolean checkDependences){
		String elementID = element.getID();
		ArrayList<AbstractElement> dependantElements = new ArrayList<AbstractElement>();
		if (checkDependences) {
			for (AbstractElement elementItem: categories.getElements()) {
				// check dependences
				if(elementItem.hasDependences()){
					for(Dependence dependence: elementItem.getDependences()){
						// Dependences without a target element ID cannot refer to the removed
						// component and are skipped, which avoids calling equals on null.
						if(dependence.getDependenceElementID() == null)
							continue;
						if(dependence.getDependenceElementID().equals(elementID)){
							// The element depends on the removed one.
							// Then the element to build the XBee project will need the removed
							// component, so a warning has to be displayed and ask the user if
							// wants to remove also the dependant elements.
							if(dependence.isExistenceType()){
								dependantElements.add(elementItem);
								break;
							}
						}
					}
				}
			}
		}
		// Ask the user if wants to remove also the dependant elements.
		if(dependantElements.size() > 0){
			String message = "There are some components in the project that depend on '" + element.getName() + "'.\n\n" + 
					"Do you want to remove also the following components?";
			for(AbstractElement elementItem: dependantElements){
				message += "\n  - " + elementItem.getName();
			}
			// Dependants are removed only when the user answers yes. The original element is
			// removed below whatever the answer, so a "no" leaves the dependants in the project
			// without it.
			if(MessageDialog.openQuestion(getShell(), "Dependant components", message)){
				for(AbstractElement elementItem: dependantElements){
					// Each dependant goes through the one-argument overload, which checks
					// dependences again, so chains of dependants are offered for removal one level
					// at a time.
					removeElementFromTree(elementItem);
				}
			}
		}
		int position = element.getPosition();
		// Remember the slot just above the removed element so the selection lands on its
		// neighbour. Removing position 3 selects the item now at index 2, while removing position
		// 0 keeps index 0, which is then the element that followed it.
		if(position != 0)
			position = position - 1;
		// Remove by name before renumbering, so organizePositions sees the list without the
		// element and the remaining positions close the gap.
		categories.removeElement(element.getName());
		categories.organizePositions();
		ResourcesUtils.removeComponentFromResources(element, ((Category)categories).getResources());

		// Retrieve the visible section of the table.
		TreePath[] expandedPaths = elementsViewer.getExpandedTreePaths();
		// Redraw stays off while the input is replaced and the selection restored, so the tree
		// does not flicker. It must be switched back on below on every path.
		elementsViewer.getTree().setRedraw(false);
		elementsViewer.refresh(true);
		// Clear the stale reference before resetting the input, because the old selection now
		// points at a removed element.
		selectedElement = null;
		elementsViewer.setInput(categories.getElements());
		if(categories.getElements().size() > 0){
			// Index into the top-level tree items by the adjusted position. This expects the
			// tree's item order to match the renumbered positions produced by organizePositions.
			updateTreeSelection(elementsViewer.getTree().getItems()[position].getData());
		}else{
			elementsViewer.getTree().deselectAll();
			initializeRightSide();
		}
		elementsViewer.getTree().setRedraw(true);
		// Restore the visible section of the table.
		elementsViewer.setExpandedTreePaths(expandedPaths);
		editor.setDirty(true);
	}
	
	/**
	 * Resets the name text field to the default name for this element.
	 */
	protected void resetElementName(AbstractElement element){
		// Clear the name text field first.
		widgetManager.modifyingName = true;
		name.setText(" ");
		validatePage();
		widgetManager.modifyingName = false;
		// Enable the name modifications and shows the new component name.
		widgetManager.modifyingName = true;
		name.setText(categories.getFirstElementFreeName(element));
		validatePage();
		widgetManager.modifyingName = false;
	}
	
	/**
	 * Reset the given setting value.
	 * @param setting	the setting to reset to its default value
	 */
	protected void resetSettingToDefaults(AbstractElementSetting setting) {
		if (Resolutor.resolveSettingDefaultModification(setting, categories)) {
			editor.setDirty(true);
		} else {
			if (!Resolutor.getActionCanceled()) {
				MessageDialog.openInformation(XBeeEditorPlugin.getStandardDisplay().getActiveShell(), "Setting change Error", "The editor could not find any pin re-assignation alternative to reset the setting to its default value.");
			}
			editor.refreshTreeLabels();
		}
		// The setting is looked up again by label from its element, so the selection refers to the
		// current setting object after the reset.
		updateTreeSelection(setting.getElement().getSettingFromLabel(setting.getLabel()));
	}
	
	/**
	 * Resets the given component to its default values.
	 */
	protected void resetElementToDefaults(AbstractElement element) {
		if (Resolutor.resolveElementDefaultModification(element, categories)) {
			resetElementName(element);
			editor.setDirty(true);
		} else {
			if (!Resolutor.getActionCanceled()) {
				MessageDialog.openInformation(XBeeEditorPlugin.getStandardDisplay().getActiveShell(), "Component change Error", "The editor could not find any pin re-assignation alternative to reset the component to its default values.");
			}
			editor.refreshTreeLabels();
		}
		// The element is looked up again by name, because resetting may have renamed it.
		updateTreeSelection(categories.getElement(element.getName()));
	}
	
	/**
	 * This method will be called when a component is selected from the list.
	 * The parameter can be null, in that case the properties and settings
	 * sections will be hidden.
	 * If it is a component, the element properties will be shown in that section.
	 * If it is a setting, the name will not be editable.
	 * 
	 * @param element		The selected object.
	 */
	protected void setProperties(Object element){		
		// If the parameter is null, the properties and settings sections will be hidden
		if(element == null){
			settingsSection.setVisible(false);
			pinSection.setVisible(false);
			nameLabel.setVisible(false);
			name.setVisible(false);
			// The null case disposes only the description link; the programming reference link
			// stays.
			if(descriptionLink != null)
				descriptionLink.dispose();
			return;
		}
		
		if(element instanceof AbstractElement){
			// Cast the object to its types.
			AbstractElement myElement = (AbstractElement) element;
			
			// Set the element that will be updated, also the new element name.
			name.setData(null);
			name.setData(element);

			// Set the visibility of the settings section.
			if(myElement.hasSettings()){
				settingsSection.setExpanded(true);
				settingsSection.setVisible(true);
			}else{
				settingsSection.setExpanded(false);
				settingsSection.setVisible(false);
			}
			// Set the visibility of the pin section.
			if(((Element)myElement).getPinDistribution().size() > 0){
				pinSection.setExpanded(true);
				pinSection.setVisible(true);
				setPins(myElement);
				// Visible pin and callback sections are moved above Settings, and hidden ones
				// below it, which keeps the visible sections grouped in order.
				pinSection.moveAbove(settingsSection);
			}else{
				pinSection.setExpanded(false);
				pinSection.setVisible(false);
				pinSection.moveBelow(settingsSection);
			}
			// Set the visibility of the callbacks section.
			if(((Element)myElement).hasCallbacks()){
				callbacksSection.setExpanded(true);
				callbacksSection.setVisible(true);
				setCallbacks(myElement);
				callbacksSection.moveAbove(settingsSection);
			}else{
				callbacksSection.setExpanded(false);
				callbacksSection.setVisible(false);
				callbacksSection.moveBelow(settingsSection);
			}
			
			nameLabel.setVisible(true);
			name.setVisible(true);
			name.setEnabled(true);
			name.setText(myElement.getName());
			
			// Recreate the description and programming reference links.
			if(descriptionLink != null)
				descriptionLink.dispose();
			if (programmingReferenceLink != null)
				programmingReferenceLink.dispose();
			// Links are created only for non-empty references, and the old ones were disposed just
			// above, so at most one of each exists at a time.
			if(!myElement.getAPIReference().equals(""))
				descriptionLink = widgetManager.createInformationLink(myElement, propertiesComposite, 3);
			if(!myElement.getProgrammingReference().equals(""))
				programmingReferenceLink = ((WidgetManager)widgetManager).createProgrammingReferenceLink(myElement, propertiesComposite, 3);
		}else if(element instanceof ElementSetting){
			// Cast the object to its types.
			ElementSetting mySetting = (ElementSetting) element;
			
			// Show the settings section.
			settingsSection.setVisible(true);
			
			// Set the visibility of the pin section.
			if(((Element)mySetting.getElement()).getPinDistribution().size() > 0){
				pinSection.setExpanded(true);
				pinSection.setVisible(true);
				setPins(mySetting.getElement());
				pinSection.moveAbove(settingsSection);
			}else{
				pinSection.setExpanded(false);
				pinSection.setVisible(false);
				pinSection.moveBelow(settingsSection);
			}
			// Set the visibility of the callbacks section.
			if(((Element)mySetting.getElement()).hasCallbacks()){
				callbacksSection.setExpanded(true);
				callbacksSection.setVisible(true);
				setCallbacks((Element)mySetting.getElement());
				callbacksSection.moveAbove(settingsSection);
			}else{
				callbacksSection.setExpanded(false);
				callbacksSection.setVisible(false);
				callbacksSection.moveBelow(settingsSection);
			}
			
			// Settings can't have name, so disable the name text field.
			nameLabel.setVisible(true);
			name.setText(mySetting.getLabel());
			name.setVisible(true);
			// Settings keep their label in the name box but cannot be edited, because only
			// elements have names.
			name.setEnabled(false);
			
			if(descriptionLink != null)
				descriptionLink.dispose();
			if (programmingReferenceLink != null)
				programmingReferenceLink.dispose();
		}
	}
	
	protected void setSettings(Object element){
		// The widget manager is created lazily in case this runs before the constructor has set it
		// up.
		if(widgetManager == null)
			widgetManager = new WidgetManager(toolkit, editor, parent, editor.getProject());

		// Remove previous widgets.
		if(settingsArea != null){
			// The old settings area is disposed before a new one is built, so widgets from the
			// previous selection do not pile up in the section.
			settingsArea.dispose();
			settingsArea = null;
		}
		// Create and set the new settings area to this section.
		settingsArea = widgetManager.createSettingsArea(element, settingsSection);
		settingsSection.setClient(settingsArea);
	}
	
	@Override
	public void updateTreeSelection(Object selection){
		if(selection != null){
			elementsViewer.setSelection(new StructuredSelection(selection));
		}
	}
	
	/**
	 * Validates and if it is necessary, changes the element name.
	 * 
	 * Blank spaces in the name are replaced by underscores and duplicated
	 * names are rejected, restoring the previous name.
	 */
	protected void validateElementName(){
		refreshTable();
		if(name == null || name.isDisposed())
			return;
		
		AbstractElement component = (AbstractElement) name.getData();
		String newName = name.getText();
		String correctName = "";

		// Spaces are replaced with underscores at once, and the corrected name is checked for
		// duplicates before the component is renamed.
		boolean hasSpace = newName.contains(" ");
		
		if(hasSpace){
			correctName = newName.replace(" ", "_");
			if(categories.hasElement(correctName)){
				name.setText(component.getName());
				name.setSelection(component.getName().length());
				editor.setWarning("Could not set name to \"" + newName + "\" because it is a " +
						"duplicated one. Name automatically changed to \"" + component.getName() + "\".");
			}else{
				name.setText(correctName);
				name.setSelection(correctName.length());
				String prevName = component.getName();
				component.setName(correctName);
				ResourcesUtils.renameComponentResources(prevName, correctName, ((Category)categories).getResources());
				categories.removeElement(component);
				categories.addElement(component);
				editor.setWarning("Could not set name to \"" + newName + "\" because it has blank spaces" +
						". Name automatically changed to \"" + correctName + "\".");
			}
		}else{
			// Update and check the component name.
			if(widgetManager.modifyingName){				
				// A duplicate name restores the component's current name in the text box, so two
				// elements never share a name.
				if(categories.hasElement(newName)){
					// Warn the user the name entered is not valid because there are two objects
					// with the same name, the original value will be rescued to avoid
					// object duplication.
					name.setText(component.getName());
					name.setSelection(component.getName().length());
					editor.setWarning("Could not set name to \"" + newName + "\" because it is a " +
							"duplicated one. Name automatically changed to \"" + component.getName() + "\".");
				}else{
					// Update the component's name.
					String prevName = component.getName();
					component.setName(name.getText());
					ResourcesUtils.renameComponentResources(prevName, name.getText(), ((Category)categories).getResources());
					// The component is removed and added again so the collection is updated under
					// its new name.
					categories.removeElement(component);
					categories.addElement(component);
				}
				// The flag is cleared here so only one change is handled per name edit.
				widgetManager.modifyingName = false;
			}

			if(!name.getText().equals("")){
				unmarkNameError();
			}
			refreshTable();
		}
	}
	
	protected void setPins(Object element){
		if(widgetManager == null)
			widgetManager = new WidgetManager(toolkit, editor, parent, editor.getProject());
		
		// Remove previous widgets.
		if(PinsArea != null){
			// Pins area: the previous area is disposed before each rebuild, as with the settings
			// area.
			PinsArea.dispose();
			PinsArea = null;
		}
		// Create and set the new Pins area to this section.
		PinsArea = ((WidgetManager)widgetManager).createPinsArea(element, pinSection);
		pinSection.setClient(PinsArea);
	}
	
	/**
	 * Creates a section to view the element pins.
	 */
	private void createPinsSection(){
		// Creates the section to put the pins configuration.
		pinSection = toolkit.createSection(right, ExpandableComposite.TITLE_BAR | Section.DESCRIPTION | 
				ExpandableComposite.EXPANDED | ExpandableComposite.COMPACT | ExpandableComposite.TWISTIE);
		pinSection.setText("Pins");
		pinSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		pinSection.setDescription("This section displays the pins used by the component and allows you to change them.");
		pinSection.descriptionVerticalSpacing = 5;
	}
	
	/**
	 * Creates a section to view the element callbacks.
	 */
	private void createCallbacksSection(){
		callbacksSection = toolkit.createSection(right, ExpandableComposite.TITLE_BAR | Section.DESCRIPTION | 
				ExpandableComposite.EXPANDED | ExpandableComposite.COMPACT | ExpandableComposite.TWISTIE);
		callbacksSection.setText(CALLBACKS_LABEL);
		callbacksSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		callbacksSection.setDescription(CALLBACKS_DESCRIPTION);
		callbacksSection.descriptionVerticalSpacing = 5;
	}
	
	/**
	 * Populates the callbacks section with the element's callbacks contained in a table.
	 * @param component The component with the callbacks to show in the section.
	 */
	private void setCallbacks(Object component){
		if(widgetManager == null)
			widgetManager = new WidgetManager(toolkit, editor, parent, editor.getProject());
		
		// Remove previous widgets.
		if(callbacksArea != null){
			// Callbacks area: the previous table is disposed before each rebuild, as with the
			// settings area.
			callbacksArea.dispose();
			callbacksArea = null;
		}
		// Create and set the new callbacks area to this section.
		callbacksArea = ((WidgetManager)widgetManager).createCallbacksArea(component, callbacksSection);
		callbacksSection.setClient(callbacksArea);
	}
}
