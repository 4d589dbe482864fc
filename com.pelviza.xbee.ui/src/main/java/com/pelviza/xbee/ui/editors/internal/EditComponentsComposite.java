package com.pelviza.xbee.ui.editors.internal;

import com.pelviza.xbee.ui.XBeeUIImages;
import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.XBeeGraphicEditor;
import com.pelviza.xbee.ui.editors.dialogs.AddXBeeComponent;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;
import com.pelviza.xbee.ui.editors.models.ComplexXBeeComponent;
import com.pelviza.xbee.ui.editors.models.ComponentSetting;
import com.pelviza.xbee.ui.editors.models.ComponentsTreeContextMenu;
import com.pelviza.xbee.ui.editors.models.ConfigurationContents;
import com.pelviza.xbee.ui.editors.models.SimpleXBeeComponent;
import com.pelviza.xbee.ui.editors.models.XBeePinConfig;
import com.pelviza.xbee.ui.editors.providers.ComponentsContentProvider;
import com.pelviza.xbee.ui.editors.providers.ComponentsLabelProvider;
import com.pelviza.xbee.ui.editors.providers.TreeVisibilityFilter;
import com.pelviza.xbee.ui.editors.utils.XBeeResolutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Implements the components edition.
 */
public class EditComponentsComposite {

	// Constants.
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	public static final String PROPERTIES_LABEL = "Properties";
	public static final String XBEE_PINS_LABEL = "XBee Pins";
	public static final String CALLBACKS_LABEL = "Events";
	public static final String SETTINGS_LABEL = "Settings";
	public static final String COMPONENTS_LABEL = "Components";

	public static final String PROPERTIES_DESCRIPTION = "Set the properties of the selected component." + " Required fields are denoted by \"*\".";
	public static final String XBEE_PINS_DESCRIPTION = "This section displays the XBee pins used by the " + "component and allows you to change them.";
	public static final String CALLBACKS_DESCRIPTION = "The following table contains the code events corresponding to this component.";
	public static final String NESTED_SETTING_PROPERTIES_DESCRIPTION = "This component setting is able to store its own settings."
			+ " Required fields are denoted by \"*\".";
	public static final String CATEGORY_DESCRIPTION_START = "This category contains all the ";
	/**
	 * The description is built as start + category + finish, e.g. "This category contains all the
	 * Components configured ...", followed by the add, remove and reorder instructions.
	 */
	public static final String CATEGORY_DESCRIPTION_FINISH = new StringBuilder(" configured configured for the project.")
			.append(LINE_SEPARATOR).append(LINE_SEPARATOR).append("  - To add a new one, click on \"Add...\" button.").append(LINE_SEPARATOR)
			.append("  - To remove an existing one, click on \"Remove\" button.").append(LINE_SEPARATOR)
			.append("  - To change their order, click on \"Move Up\" and \"Move Down\" ").append("buttons.").append(LINE_SEPARATOR).toString();
	public static final String SETTINGS_DESCRIPTION = "Set the settings of the selected component." + " Required fields are denoted by \"*\".";
	public static final String ELEMENTS_DESCRIPTION = "Define here the components for your XBee application project.";
	public static final String ADD_COMPONENT_TITLE = "Add New Component";
	public static final String ADD_COMPONENT_DESCRIPTION = "Choose from the list below the item you want to add.";

	// Actions tooltips constants.
	public static final String REFRESH_TEMPLATES_ACTION_TOOLTIP = "Refresh Components Data Base";
	public static final String AUTO_FILL_ACTION_TOOLTIP = "Automatically fills project with discovered devices found";
	public static final String RESET_TO_DEFAULT_ACTION_TOOLTIP = "Reset current component configuration to its default settings.";

	public static final String IMG_HELP = "dialog_help_image"; //$NON-NLS-1$

	/**
	 * The delay in milliseconds before a name that is being edited is validated; the timer counts
	 * it down in steps of 100.
	 */
	public static final int DEFAULT_CHECK_ERROR_TIMER = 1000;

	// Viewers.
	public Text name, version, releaseDate, limitDate;
	public TreeViewer componentsViewer;

	// Buttons.
	private Composite main;
	private Button addComponent, removeComponent, moveComponentUp, moveComponentDown;

	// Sections.
	private Section propertiesSection;
	private Section xbeePinsSection;
	private Section callbacksSection;
	private Section settingsSection;
	private Section componentsSection;

	// Labels
	private Label nameLabel;

	// Links
	private Composite descriptionLink;

	// Others.
	private AbstractXBeeComponent selectedComponent;
	private XBeeGraphicEditor editor;
	private Control settingsArea, xbeePinsArea, callbacksArea;
	private FormToolkit toolkit;
	private WidgetsManager widgetManager;
	private Composite propertiesComposite, left, right, parent;
	public ScrolledForm base;
	private int time = DEFAULT_CHECK_ERROR_TIMER;
	private Thread timer;

	// Actions.
	private Action resetToDefaultsAction;
	private Action helpAction;
	private Action collapseAction, expandAction;
	private Action goToParentAction, goToRootAction;

	// Model.
	private ConfigurationContents configurationContents;

	/**
	 * EditComponentsComposite constructor.
	 * 
	 * @param toolkit
	 *            The current form toolkit.
	 * @param parent
	 *            The parent composite.
	 * @param graphicEditor
	 *            The XBee Project Smart Editor.
	 * @param configurationContents
	 *            The Model data base.
	 */
	public EditComponentsComposite(FormToolkit toolkit, Composite parent, XBeeGraphicEditor graphicEditor, ConfigurationContents configurationContents) {
		this.toolkit = toolkit;
		this.editor = graphicEditor;
		// Get the configuration contents.
		this.configurationContents = configurationContents;
		// Create the scrolled form.
		base = toolkit.createScrolledForm(parent);
		this.parent = base.getBody();
		this.parent.setLayout(new GridLayout(2, false));
		base.setText("XBee Project Smart Editor");
		base.setLayoutData(new GridData(GridData.FILL_BOTH));
		base.setImage(XBeeUIImages.getImage("IMG_XBEE_IMAGE"));
		base.setExpandHorizontal(true);
		base.setExpandVertical(true);
		base.setMinSize(400, 200);
		toolkit.decorateFormHeading(base.getForm());
		// The widget manager is created before any section, since createPropertiesSection uses it
		// for the name label and text.
		this.widgetManager = new WidgetsManager(toolkit, editor, parent, editor.getProject());
		// Create the toolbar.
		IToolBarManager manager = base.getToolBarManager();
		manager.add(createRefreshTemplatesAction());
		manager.add(createHelpAction());
		base.updateToolBar();
		// Create the SashForm.
		main = new SashForm(this.parent, SWT.HORIZONTAL);
		main.setBackground(XBeeUIPlugin.getColor(0));
		main.setLayout(new GridLayout(2, false));
		// Base Form Composite.
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalIndent = 0;
		data.verticalIndent = 0;
		data.widthHint = 400;
		main.setLayoutData(data);
		// Left side.
		left = toolkit.createComposite(main, SWT.NULL);
		GridLayout layout = new GridLayout(1, false);
		left.setLayout(layout);
		data = new GridData(GridData.FILL_BOTH);
		left.setLayoutData(data);
		left.setBackground(XBeeUIPlugin.getColor(0));
		// Right side.
		this.right = toolkit.createComposite(main, SWT.NULL);
		data = new GridData(GridData.FILL_BOTH);
		this.right.setLayoutData(data);
		this.right.setBackground(XBeeUIPlugin.getColor(0));
		this.right.setLayout(new GridLayout(1, false));
		// Organization Section.
		createElementsSection();
		// Properties Section.
		createPropertiesSection();
		// XBee Pins Section.
		createXBeePinsSection();
		// Callbacks Section.
		createCallbacksSection();
		// Settings Section.
		createSettingsSection();
		toolkit.paintBordersFor(base);
		// The sash form is given as the scrolled form's content only after all sections exist, so
		// the first layout measures their full size.
		base.setContent(main);
		main.layout();
		base.layout();
	}

	/**
	 * Creates the sections on the left Composite side.
	 */
	private void createElementsSection() {
		// Elements Section.
		componentsSection = toolkit.createSection(left, Section.DESCRIPTION | ExpandableComposite.TITLE_BAR | ExpandableComposite.COMPACT);
		componentsSection.setText(COMPONENTS_LABEL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		componentsSection.setLayoutData(data);
		componentsSection.setDescription(ELEMENTS_DESCRIPTION);
		componentsSection.descriptionVerticalSpacing = 5;
		// Elements Section client.
		Composite elementsComposite = toolkit.createComposite(componentsSection, SWT.NULL);
		GridLayout gridLayout = new GridLayout(2, false);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		elementsComposite.setLayout(gridLayout);
		elementsComposite.setLayoutData(gridData);
		elementsComposite.setBackground(XBeeUIPlugin.getColor(0));
		// Create the tree viewer.
		this.componentsViewer = new TreeViewer(elementsComposite, SWT.SINGLE | SWT.BORDER
				| SWT.V_SCROLL | SWT.H_SCROLL);
		data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 6);
		// A height hint of 0 stops the tree from asking for the height of all its rows, so it only
		// takes the space the grid gives it; it spans 6 rows, one per button and spacer.
		data.heightHint = 0;
		componentsViewer.getTree().setLayoutData(data);
		// Hash lookup lets setSelection and refresh find items by the model object, which
		// updateTreeSelection relies on.
		this.componentsViewer.setUseHashlookup(true);
		componentsViewer.setContentProvider(new ComponentsContentProvider());
		componentsViewer.setLabelProvider(new ComponentsLabelProvider());
		// The label provider set just before becomes the base of a decorating provider, so labels
		// come from one ComponentsLabelProvider and decorations from a second one.
		componentsViewer.setLabelProvider(new DecoratingLabelProvider((ILabelProvider) componentsViewer.getLabelProvider(), new ComponentsLabelProvider()));
		componentsViewer.setSorter(new ComponentsSorter());
		// Add the visibility filter to the tree.
		componentsViewer.addFilter(new TreeVisibilityFilter());
		// Give the tree its input.
		componentsViewer.setInput(configurationContents.getChildren());
		componentsViewer.setAutoExpandLevel(1);
		// Add the needed listeners to the tree viewer.
		componentsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				final StructuredSelection selection = ((StructuredSelection) event.getSelection());
				// An empty selection only disables reset; the right side and other buttons keep
				// their last state.
				if (selection.isEmpty())
					resetToDefaultsAction.setEnabled(false);
				else {
					if (selection.getFirstElement() instanceof AbstractXBeeComponent) {
						selectedComponent = ((AbstractXBeeComponent) selection.getFirstElement());
						handleComponentSelected(selectedComponent);
					} else if (selection.getFirstElement() instanceof ComponentSetting)
						handleSettingSelected((ComponentSetting) selection.getFirstElement());
					// Selecting an item expands it, so nested settings show without a further
					// click. The code assumes the tree has a selected item whenever the selection
					// is not empty.
					componentsViewer.getTree().getSelection()[0].setExpanded(true); // Always expand selected elements.
					refreshTable();
					checkMoveButtons(selection.getFirstElement());
					validatePage();
				}
			}
		});
		// Create the context menu for the tree.
		ComponentsTreeContextMenu treeMenu = new ComponentsTreeContextMenu(this, editor.getProject());
		final Menu menu = treeMenu.getMenu();
		componentsViewer.getTree().setMenu(menu);
		// Add component button.
		addComponent = new Button(elementsComposite, SWT.PUSH);
		addComponent.setText("Add ...");
		addComponent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		addComponent.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleAddPressed();
				validatePage();
			}
		});
		// Remove component button.
		removeComponent = new Button(elementsComposite, SWT.PUSH);
		removeComponent.setText("Remove");
		removeComponent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		removeComponent.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleRemovePressed();
				validatePage();
			}
		});
		// Separator Label.
		Label blankLabel = new Label(elementsComposite, SWT.NULL);
		blankLabel.setText("");
		// Move up component button.
		moveComponentUp = new Button(elementsComposite, SWT.PUSH);
		moveComponentUp.setText("Move Up");
		moveComponentUp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		moveComponentUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleMoveUpPressed();
				validatePage();
			}
		});
		// Move down component button.
		moveComponentDown = new Button(elementsComposite, SWT.PUSH);
		moveComponentDown.setText("Move Down");
		moveComponentDown.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		moveComponentDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleMoveDownPressed();
				validatePage();
			}
		});
		// Create the tool bar.
		createElementsSectionToolbar();
		// Attach the section client layout.
		this.componentsSection.setClient(elementsComposite);
	}

	/**
	 * Creates the properties section.
	 */
	private void createPropertiesSection() {
		// Properties Section.
		this.propertiesSection = toolkit.createSection(right, Section.TWISTIE | Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED | Section.COMPACT);
		propertiesSection.setText(PROPERTIES_LABEL);
		propertiesSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		propertiesSection.setDescription(PROPERTIES_DESCRIPTION);
		propertiesSection.descriptionVerticalSpacing = 5;
		// Properties Composite.
		this.propertiesComposite = toolkit.createComposite(propertiesSection, SWT.NULL);
		final GridLayout gridLayout = new GridLayout(3, false);
		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		propertiesComposite.setLayout(gridLayout);
		propertiesComposite.setLayoutData(gridData);
		propertiesComposite.setBackground(XBeeUIPlugin.getColor(0));
		// Name Label.
		this.nameLabel = widgetManager.createVariableLabel("Name",
				true,
				propertiesComposite,
				"Unique identifier name for this component",
				1);
		// Name Input Text.
		this.name = widgetManager.createInputText(propertiesComposite, "", 1);
		this.name.addModifyListener(widgetManager.modifyNameListener);
		this.name.addKeyListener(widgetManager.nameListener);
		// Attach the section client layout.
		this.propertiesSection.setClient(propertiesComposite);
	}

	/**
	 * Creates the XBee pins allocation section.
	 */
	private void createXBeePinsSection() {
		// XBee Pins Section.
		this.xbeePinsSection = toolkit.createSection(right, Section.TWISTIE | Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED | Section.COMPACT);
		xbeePinsSection.setText(XBEE_PINS_LABEL);
		xbeePinsSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		xbeePinsSection.setDescription(XBEE_PINS_DESCRIPTION);
		xbeePinsSection.descriptionVerticalSpacing = 5;
	}

	/**
	 * Creates the callbacks section.
	 */
	private void createCallbacksSection() {
		// Callbacks Section.
		this.callbacksSection = toolkit.createSection(right, Section.TWISTIE | Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED | Section.COMPACT);
		callbacksSection.setText(CALLBACKS_LABEL);
		callbacksSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		callbacksSection.setDescription(CALLBACKS_DESCRIPTION);
		callbacksSection.descriptionVerticalSpacing = 5;
	}

	/**
	 * Creates the settings section.
	 */
	private void createSettingsSection() {
		// Settings Section.
		this.settingsSection = toolkit.createSection(right, Section.TWISTIE | Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED | Section.COMPACT);
		settingsSection.setText(SETTINGS_LABEL);
		settingsSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		settingsSection.setDescription(SETTINGS_DESCRIPTION);
		settingsSection.descriptionVerticalSpacing = 5;
		// Create the tool bar.
		createSettingsSectionToolbar();
	}

	/**
	 * Creates the tool bar for the elements section.
	 */
	private void createElementsSectionToolbar() {
		// Create the toolbar manager.
		ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT);
		// Create the tool bar as a composite manually on the title bar of the section.
		final ToolBar toolbar = toolBarManager.createControl(componentsSection);
		// The hand cursor is an OS resource that SWT does not release with the toolbar, so it is
		// disposed when the toolbar is disposed.
		final Cursor handCursor = new Cursor(Display.getCurrent(), SWT.CURSOR_HAND);
		toolbar.setCursor(handCursor);
		// Cursor needs to be explicitly disposed.
		toolbar.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if ((handCursor != null) && (!handCursor.isDisposed())) {
					handCursor.dispose();
				}
			}
		});
		// Add the actions to the tool bar.
		toolBarManager.add(createCollapseAction());
		toolBarManager.add(createExpandAction());
		// Update the tool bar.
		toolBarManager.update(true);
		componentsSection.setTextClient(toolbar);
	}

	/**
	 * Creates the tool bar for the settings section.
	 */
	private void createSettingsSectionToolbar() {
		// Create the toolbar manager.
		ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT);
		// Create the tool bar as a composite manually on the title bar of the section.
		final ToolBar toolbar = toolBarManager.createControl(settingsSection);
		final Cursor handCursor = new Cursor(Display.getCurrent(), SWT.CURSOR_HAND);
		toolbar.setCursor(handCursor);
		// Cursor needs to be explicitly disposed.
		toolbar.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if ((handCursor != null) && (!handCursor.isDisposed())) {
					handCursor.dispose();
				}
			}
		});
		// Add the actions to the tool bar.
		toolBarManager.add(createResetToDefaultsAction());
		toolBarManager.add(createGoToParentAction());
		toolBarManager.add(createGoToRootAction());
		// Update the tool bar.
		toolBarManager.update(true);
		settingsSection.setTextClient(toolbar);
	}

	// ***************************************************************//
	// ********************* GETTERS AND SETTERS ********************* //
	// ***************************************************************//

	public TreeViewer getComponentsViewer() {
		return componentsViewer;
	}

	public XBeeGraphicEditor getEditor() {
		return editor;
	}

	// ********************************************************************** //
	// ********************* BUTTON SELECTION HANDLERS ********************** //
	// ********************************************************************** //

	/**
	 * The add button was pressed.
	 */
	private void handleAddPressed() {
		AddXBeeComponent addDialog = new AddXBeeComponent(new Shell(), ADD_COMPONENT_TITLE, ADD_COMPONENT_DESCRIPTION, this.configurationContents.getChildren(), editor.getProject());
		if (addDialog.open() == Dialog.OK && addDialog.getSelectedItem() != null)
			addNewComponent((AbstractXBeeComponent) addDialog.getSelectedItem(), null);
	}

	/**
	 * The remove button was pressed.
	 */
	public void handleRemovePressed() {
		if (selectedComponent != null) {
			if (selectedComponent.isRemovable()) {
				removeElementFromTree(selectedComponent);
			} else {
				MessageDialog.openError(getShell(), "Error removing component", "Selected component cannot be removed from the project, it must be always present "
						+ "in any project configuration.");
			}
		}
	}

	/**
	 * The move up button was pressed.
	 */
	public void handleMoveUpPressed() {
		if (selectedComponent != null) {
			this.configurationContents.moveElementUp(selectedComponent);
			updateTreeSelection(selectedComponent);
			editor.setDirty(true);
		}
	}

	/**
	 * the move down button was pressed.
	 */
	public void handleMoveDownPressed() {
		if (selectedComponent != null) {
			this.configurationContents.moveElementDown(selectedComponent);
			updateTreeSelection(selectedComponent);
			editor.setDirty(true);
		}
	}

	/**
	 * A component was selected in the tree.
	 * 
	 * @param component
	 *            The selected component.
	 */
	public void handleComponentSelected(Object component) {
		removeComponent.setEnabled(true);
		// If the properties section was disposed it is rebuilt and placed back above the settings
		// section, so the order of the right side is kept.
		if (propertiesSection == null || propertiesSection.isDisposed())
			recreatePropertiesSection();
		propertiesSection.setText(PROPERTIES_LABEL);
		propertiesSection.setDescription(PROPERTIES_DESCRIPTION);
		// Set the correct properties and settings values.
		setProperties(component);
		setSettings(component);
		// The settings area carries the selected model object; reset, validation and the go-to
		// actions all read the target from it.
		settingsArea.setData(component);
		resetToDefaultsAction.setEnabled(true);
		// Go to parent and go to root only make sense for a nested setting, so they are disabled
		// while a component is selected.
		goToParentAction.setEnabled(false);
		goToRootAction.setEnabled(false);
		refreshForm();
	}

	/**
	 * A setting was selected in the tree.
	 * 
	 * @param nestedSetting
	 *            The selected nested setting.
	 */
	public void handleSettingSelected(ComponentSetting nestedSetting) {
		removeComponent.setEnabled(false);
		if (propertiesSection == null || propertiesSection.isDisposed())
			recreatePropertiesSection();

		propertiesSection.setText(PROPERTIES_LABEL);
		propertiesSection.setDescription(PROPERTIES_DESCRIPTION);
		// Set the correct properties and settings values.
		setProperties(nestedSetting.getComponent());
		setSettings(nestedSetting);
		settingsArea.setData(nestedSetting);
		resetToDefaultsAction.setEnabled(true);
		goToParentAction.setEnabled(true);
		goToRootAction.setEnabled(true);
		refreshForm();
	}

	/**
	 * Recreates the properties section.
	 */
	private void recreatePropertiesSection() {
		this.createPropertiesSection();
		this.propertiesSection.moveAbove(this.settingsSection);
	}

	/**
	 * Refreshes the general form.
	 */
	private void refreshForm() {
		this.base.layout(true, true);
		this.base.reflow(true);
	}

	// ********************************************************************** //
	// ***************** Right side management methods **********************//
	// ********************************************************************** //

	/**
	 * Updates the properties section with the provided component for edition.
	 * 
	 * @param component
	 *            Component to be edited in the properties and settings
	 *            sections.
	 */
	private void setProperties(Object component) {
		if (component == null) {
			settingsSection.setVisible(false);
			xbeePinsSection.setVisible(false);
			callbacksSection.setVisible(false);
			nameLabel.setVisible(false);
			name.setVisible(false);
			if (this.descriptionLink != null)
				this.descriptionLink.dispose();
		} else if (component instanceof AbstractXBeeComponent) {
			// *** SET COMPONENT PROPERTIES *** //
			AbstractXBeeComponent myElement = (AbstractXBeeComponent) component;
			// The name data is cleared before it is set again, so listeners that read it never see
			// the previous component paired with the new text.
			this.name.setData(null);
			this.name.setData(component);
			if (myElement.hasSettings()) {
				this.settingsSection.setExpanded(true);
				this.settingsSection.setVisible(true);
			} else {
				this.settingsSection.setExpanded(false);
				this.settingsSection.setVisible(false);
			}
			if (myElement.getPinDistribution().size() > 0) {
				this.xbeePinsSection.setExpanded(true);
				this.xbeePinsSection.setVisible(true);
				setXBeePins(myElement);
				// Visible sections are placed above the settings section and hidden ones below it,
				// so shown sections always come first on the right side.
				this.xbeePinsSection.moveAbove(this.settingsSection);
			} else {
				this.xbeePinsSection.setExpanded(false);
				this.xbeePinsSection.setVisible(false);
				this.xbeePinsSection.moveBelow(this.settingsSection);
			}
			if (myElement.hasCallbacks()) {
				this.callbacksSection.setExpanded(true);
				this.callbacksSection.setVisible(true);
				setCallbacks(myElement);
				this.callbacksSection.moveAbove(this.settingsSection);
			} else {
				this.callbacksSection.setExpanded(false);
				this.callbacksSection.setVisible(false);
				this.callbacksSection.moveBelow(this.settingsSection);
			}
			this.nameLabel.setVisible(true);
			this.name.setVisible(true);
			this.name.setEnabled(true);
			this.name.setText(myElement.getName());
			// Set component type icon and label.
			if (this.descriptionLink != null)
				this.descriptionLink.dispose();
			this.descriptionLink = widgetManager.createInformationLink(myElement, this.propertiesComposite, 3);
		} else if (component instanceof ComponentSetting) {
			// *** SET NESTED SETTING PROPERTIES *** //
			ComponentSetting mySetting = (ComponentSetting) component;
			settingsSection.setVisible(true);
			if (mySetting.getComponent().getPinDistribution().size() > 0) {
				this.xbeePinsSection.setExpanded(true);
				this.xbeePinsSection.setVisible(true);
				setXBeePins(mySetting.getComponent());
				this.xbeePinsSection.moveAbove(this.settingsSection);
			} else {
				this.xbeePinsSection.setExpanded(false);
				this.xbeePinsSection.setVisible(false);
				this.xbeePinsSection.moveBelow(this.settingsSection);
			}
			if (mySetting.getComponent().hasCallbacks()) {
				this.callbacksSection.setExpanded(true);
				this.callbacksSection.setVisible(true);
				setCallbacks(mySetting.getComponent());
				this.callbacksSection.moveAbove(this.settingsSection);
			} else {
				this.callbacksSection.setExpanded(false);
				this.callbacksSection.setVisible(false);
				this.callbacksSection.moveBelow(this.settingsSection);
			}
			this.nameLabel.setVisible(true);
			this.name.setText(mySetting.getLabel());
			this.name.setVisible(true);
			// A setting's label is shown but cannot be edited; only components can be renamed
			// here.
			this.name.setEnabled(false);
			// Settings show no type information link, so any link from an earlier component is
			// disposed.
			if (this.descriptionLink != null)
				this.descriptionLink.dispose();
		}
	}

	/**
	 * Creates the settings area controls based on the component provided.
	 * 
	 * @param component
	 *            Represents the component to be configured.
	 */
	private void setSettings(Object component) {
		// The widget manager is rebuilt lazily if it was cleared, so each area can always be
		// created.
		if (widgetManager == null)
			this.widgetManager = new WidgetsManager(this.toolkit, this.editor, this.parent, this.editor.getProject());
		// The previous area is disposed before the new one is made, so a selection change never
		// leaves two clients in the section.
		if (settingsArea != null) {
			settingsArea.dispose();
			settingsArea = null;
		}
		this.settingsArea = this.widgetManager.createSettingsArea(component, this.settingsSection);
		this.settingsSection.setClient(this.settingsArea);
	}

	/**
	 * Creates the XBee pins area controls based on the component provided.
	 * 
	 * @param component
	 *            Represents the component to be configured.
	 */
	private void setXBeePins(Object component) {
		if (widgetManager == null)
			this.widgetManager = new WidgetsManager(this.toolkit, this.editor, this.parent, this.editor.getProject());
		if (xbeePinsArea != null) {
			xbeePinsArea.dispose();
			xbeePinsArea = null;
		}
		this.xbeePinsArea = this.widgetManager.createXBeePinsArea(component, this.xbeePinsSection);
		this.xbeePinsSection.setClient(this.xbeePinsArea);
	}

	/**
	 * Creates the callbacks area controls based on the component provided.
	 * 
	 * @param component
	 *            Represents the component to be configured.
	 */
	private void setCallbacks(Object component) {
		if (widgetManager == null)
			this.widgetManager = new WidgetsManager(this.toolkit, this.editor, this.parent, this.editor.getProject());
		if (callbacksArea != null) {
			callbacksArea.dispose();
			callbacksArea = null;
		}
		this.callbacksArea = this.widgetManager.createCallbacksArea(component, this.callbacksSection);
		this.callbacksSection.setClient(this.callbacksArea);
	}

	// ********************************************************************** //
	// ***************** Tree modification methods **********************//
	// ********************************************************************** //
	/**
	 * Updates the Move Up/Down buttons status.
	 * 
	 * @param component
	 *            Tree item the buttons will be enabled/disabled for.
	 */
	private void checkMoveButtons(Object component) {
		if (component instanceof AbstractXBeeComponent) {
			AbstractXBeeComponent xbeeComponent = (AbstractXBeeComponent) component;
			int position = xbeeComponent.getPosition();
			int size = this.configurationContents.getSize();
			if (position == 0)
				this.moveComponentUp.setEnabled(false);
			else
				this.moveComponentUp.setEnabled(true);
			// The last component, position size - 1, cannot move down; position 0 cannot move up.
			// Settings never move, so both buttons are disabled for them.
			if (position >= (size - 1))
				this.moveComponentDown.setEnabled(false);
			else
				this.moveComponentDown.setEnabled(true);
		} else {
			moveComponentUp.setEnabled(false);
			moveComponentDown.setEnabled(false);
		}
	}

	/**
	 * Adds a selected component to the project.
	 * 
	 * @param component
	 *            The XBeeComponent to add to the project.
	 * @param selectedPin
	 *            The selected pin prior to add.
	 * @return True if the element was successfully added, False otherwise.
	 */
	public boolean addNewComponent(AbstractXBeeComponent component, String selectedPin) {
		// Check component is unique.
		if (!checkUnique(component))
			return false;
		// Check component limit is not reached.
		if (!checkLimit(component))
			return false;
		boolean result = true;
		if (component != null) {
			// The free name is read before cloning; the last position is read again after
			// addDependences below, since it can add more components and change it.
			String name = this.configurationContents.getFirstElementFreeName(component);
			int position = this.configurationContents.getLastElementPosition();
			try {
				AbstractXBeeComponent clonedComponent = null;
				// The dialog item is a template: a clone is configured and added, so the template
				// list is never modified. A component that is neither simple nor complex leaves
				// the clone null.
				if (component instanceof SimpleXBeeComponent)
					clonedComponent = ((SimpleXBeeComponent) component).cloneComponent();
				else if (component instanceof ComplexXBeeComponent)
					clonedComponent = ((ComplexXBeeComponent) component).cloneComponent();
				// Add dependences.
				addDependences(clonedComponent);
				position = this.configurationContents.getLastElementPosition();
				// Set the name and position of the component.
				clonedComponent.setName(name);
				clonedComponent.setPosition(position);
				// Get the component index.
				int index = XBeeUIPlugin.getNextComponentIndex(this.configurationContents.getChildren(), clonedComponent.getID(), clonedComponent.getComponentsLimit());
				clonedComponent.setComponentIndex(index);
				clonedComponent.computeSettings();
				clonedComponent.addDefaultSettings();
				// If selected pin != null, assign it to the pin selector if it exists in its pin distribution.
				if (selectedPin != null) {
					// Only the first pin configuration that offers the chosen pin takes it, and an
					// editable one is fixed to that pin by turning off dynamic assignment.
					for (Object pinItem : clonedComponent.getPinDistribution()) {
						XBeePinConfig pinConfig = (XBeePinConfig) pinItem;
						if (pinConfig.getPins().contains(selectedPin)) {
							pinConfig.setSelectedPin(selectedPin);
							if (pinConfig.isEditable())
								pinConfig.setDynamic(false);
							break;
						}
					}
				}
				// Resolve possible pin overlapping conflicts before adding the selected component to the configuration.
				if (!XBeeResolutor.resolveAddNewComponent(clonedComponent, this.configurationContents)) {
					if (!XBeeResolutor.getActionCanceled())
						MessageDialog.openInformation(XBeeUIPlugin.getStandardDisplay().getActiveShell(),
								"Component add Error",
								"The editor could not find any pin re-assignation alternative to add the selected component to the project.");
					return false;
				}
				// If project can be resolved, add component.
				addElementToTree(clonedComponent, name, position);
			} catch (CloneNotSupportedException e) {
				result = false;
				e.printStackTrace();
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Resolve the needed drivers for the component provided.
	 * 
	 * @param component
	 *            The component to resolve its dependences.
	 */
	private void addDependences(AbstractXBeeComponent component) {
		if (component.hasDependences()) {
			ArrayList<String> neededDrivers = component.getRequiredDrivers();
			if (neededDrivers.size() > 0) {
				for (String driver : neededDrivers) {
					// Each missing driver adds its providing component through addNewComponent, so
					// its dependencies are resolved recursively and it also goes through the
					// unique, limit and pin checks.
					if (!configurationContents.checkDriverExists(driver)) {
						AbstractXBeeComponent requiredComponent = XBeeUIPlugin.getComponentFromDriver(driver, editor.getProject());
						if (requiredComponent != null) {
							MessageDialog.openInformation(new Shell(), "Component Required",
									new StringBuilder("Component ").append(component.getLabel()).append(" requires the following component to work: ")
											.append(requiredComponent.getLabel()).append(".\n\n").append("Component ").append(requiredComponent.getLabel())
											.append(" will be automatically added to your project.").toString());
							addNewComponent(requiredComponent, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Adds a given component to the tree.
	 * 
	 * @param component
	 *            The component to be added.
	 * @param name
	 *            The Default name.
	 * @param position
	 *            The position to place the child.
	 */
	public void addElementToTree(AbstractXBeeComponent component, String name, int position) {
		// Set the dependences from the component settings.
		component.setDependencesFromSettings();
		// Associate the corresponding pin dependences.
		component.associateElementDependencies(true);
		component.applyElementDependences();
		componentsViewer.refresh();
		componentsViewer.getTree().update();
		// Selecting the new component fires the tree selection listener, which fills the
		// right-side sections for it.
		updateTreeSelection(component);
		editor.setDirty(true);
	}

	/**
	 * Removes the given component from the tree.
	 * 
	 * @param component
	 *            The component to be removed.
	 */
	private void removeElementFromTree(AbstractXBeeComponent component) {
		// The item above the removed one is selected afterwards; at position 0 the first remaining
		// item is selected instead, and an emptied tree resets the right side.
		int position = component.getPosition();
		if (position != 0)
			position -= 1;
		this.configurationContents.removeChild(component.getName());
		// Positions are renumbered after removal so they stay contiguous for the Move Up/Down
		// checks and for indexing tree items.
		this.configurationContents.organizePositions();
		this.componentsViewer.refresh(true);
		this.selectedComponent = null;
		if (this.configurationContents.getChildren().size() > 0)
			updateTreeSelection(this.componentsViewer.getTree().getItems()[position].getData());
		else {
			this.componentsViewer.getTree().deselectAll();
			initializeRightSide();
		}
		editor.setDirty(true);
	}

	/**
	 * Updates the selection of the tree component viewer with the given
	 * object.
	 */
	public void updateTreeSelection(Object selection) {
		if (selection != null)
			componentsViewer.setSelection(new StructuredSelection(selection));
	}

	/**
	 * Initializes the editor
	 */
	public void initializeEditor() {
		String name = null;
		Object element = ((StructuredSelection) componentsViewer.getSelection()).getFirstElement();
		Object elementToSelect = null;
		if (element != null && element instanceof AbstractXBeeComponent)
			name = ((AbstractXBeeComponent) element).getName();
		componentsViewer.setInput(this.configurationContents.getChildren());
		if (name != null)
			elementToSelect = this.configurationContents.getChild(name);
		if (elementToSelect != null)
			componentsViewer.setSelection(new StructuredSelection(elementToSelect));
		else {
			if (componentsViewer.getTree().getItemCount() > 0 && componentsViewer.getTree().getItem(0) != null) {
				AbstractXBeeComponent component = (AbstractXBeeComponent) componentsViewer.getTree().getItem(0).getData();
				componentsViewer.setSelection(new StructuredSelection(component));
			} else {
				this.componentsViewer.getTree().deselectAll();
				initializeRightSide();
			}
		}
	}

	/**
	 * Refreshes the contents of table actualizing its contents, labels and
	 * icons.
	 */
	public void refreshTable() {
		componentsViewer.refresh(true);
	}

	/**
	 * The reset button to reset components to defaults and reset settings to
	 * defaults was pressed.
	 */
	private void resetCurrentElement() {
		// Reset does nothing unless the settings area exists, is not disposed and is visible.
		if (settingsArea == null || settingsArea.isDisposed() || !settingsArea.isVisible())
			return;
		else if (settingsArea.getData() instanceof AbstractXBeeComponent) {
			if (MessageDialog.openConfirm(new Shell(), "Confirm reset to defaults",
					new StringBuilder("Are you sure you want to reset component ").append(this.selectedComponent.getName()).append(" to its default values?").toString())) {
				resetComponentToDefaults((AbstractXBeeComponent) settingsArea.getData());
			}
		} else if (settingsArea.getData() instanceof ComponentSetting) {
			if (MessageDialog.openConfirm(new Shell(), "Confirm reset to defaults", "Are you sure you want to reset selected setting to its default values?"))
				resetSettingToDefaults((ComponentSetting) settingsArea.getData());
		}
		validatePage();
	}

	/**
	 * Resets the specified component to its default values.
	 * 
	 * @param component
	 *            Component to be reset to defaults.
	 */
	private void resetComponentToDefaults(AbstractXBeeComponent component) {
		// Reset component settings and component name to default values.
		if (XBeeResolutor.resolveComponentDefaultModification(component, configurationContents)) {
			resetComponentName(component);
			editor.setDirty(true);
		} else {
			if (!XBeeResolutor.getActionCanceled())
				MessageDialog.openInformation(XBeeUIPlugin.getStandardDisplay().getActiveShell(),
						"Component change Error",
						"The editor could not find any pin re-assignation alternative to reset the component to its default values.");
			editor.refreshTreeLabels();
		}
		// After a reset the component is selected again by name, because the reset may have
		// renamed it.
		updateTreeSelection(configurationContents.getChild(component.getName()));
	}

	/**
	 * Resets the selected component setting to its default values.
	 * 
	 * @param setting
	 *            Component setting to be reset to defaults.
	 */
	private void resetSettingToDefaults(ComponentSetting setting) {
		// Reset the setting to its default value.
		if (XBeeResolutor.resolveSettingDefaultModification(setting, configurationContents))
			editor.setDirty(true);
		else {
			if (!XBeeResolutor.getActionCanceled())
				MessageDialog.openInformation(XBeeUIPlugin.getStandardDisplay().getActiveShell(),
						"Setting change Error",
						"The editor could not find any pin re-assignation alternative to reset the setting to its default value.");
			editor.refreshTreeLabels();
		}
		// The setting is found again by label on its component, because the reset may have
		// replaced the setting object.
		updateTreeSelection(setting.getComponent().getSettingFromLabel(setting.getLabel()));
	}

	/**
	 * Resets the name of the given component to its default name.
	 * 
	 * @param component
	 *            The component to reset name to its default value.
	 */
	private void resetComponentName(AbstractXBeeComponent component) {
		// The name is set in two passes, first to a blank and then to the free default name, each
		// with modifyingName held true and validatePage run; the blank pass frees the component's
		// current name so getFirstElementFreeName can hand it out again.
		this.widgetManager.modifyingName = true;
		this.name.setText(" ");

		validatePage();

		this.widgetManager.modifyingName = false;
		this.widgetManager.modifyingName = true;
		this.name.setText(this.configurationContents.getFirstElementFreeName(component));

		validatePage();

		this.widgetManager.modifyingName = false;
	}

	// ********************************************************************** //
	// ***************** Events management methods **********************//
	// ********************************************************************** //
	/**
	 * Validates the current page.
	 */
	public boolean validatePage() {
		boolean firstErrorFound = false;
		// Validation only runs while the settings section or the name field is visible; with
		// nothing selected, any error is cleared.
		if (this.settingsSection.isVisible() || this.name.isVisible()) {
			firstErrorFound = checkNameEmpty();
			// While the name is being typed, validation is deferred to the timer thread instead of
			// renaming at once, so each keystroke does not trigger duplicate-name handling.
			if (this.widgetManager.modifyingName) {
				time = DEFAULT_CHECK_ERROR_TIMER;
				// Declare the timer thread that will check if name was modified.
				declareTimerThread();
				timer.start();
			} else
				validateComponentName();
			// Validate the component.
			if (settingsArea != null && settingsArea.getData() != null) {
				if (settingsArea.getData() instanceof AbstractXBeeComponent) {
					AbstractXBeeComponent element = (AbstractXBeeComponent) settingsArea.getData();
					// Only the first error found is reported; an empty name takes precedence over
					// component or setting errors.
					if (!element.validateElement() && !firstErrorFound) {
						firstErrorFound = true;
						editor.setError(element.getErrorMessage());
					}
				} else if (settingsArea.getData() instanceof ComponentSetting) {
					ComponentSetting setting = (ComponentSetting) settingsArea.getData();
					if (!setting.validateSetting() && !firstErrorFound) {
						firstErrorFound = true;
						editor.setError(setting.getErrorMessage());
					}
				}
			}
		}
		// The editor error is cleared only when no check failed, so an earlier message stays until
		// the page is valid.
		if (!firstErrorFound)
			editor.setError(null);
		return !firstErrorFound;
	}

	/**
	 * Checks the name input field is not empty.
	 * 
	 * @return {@code true} if the name is empty, {@code false} otherwise.
	 */
	private boolean checkNameEmpty() {
		refreshTable();
		boolean firstErrorFound = false;
		if (name != null && !name.isDisposed()) {
			if (name.getText().equals("")) {
				if (!firstErrorFound) {
					editor.setError("Element name cannot be empty. Please enter a name.");
					firstErrorFound = true;
				}
				markNameError();
			} else {
				unmarkNameError();
			}
		}
		return firstErrorFound;
	}

	/**
	 * Validates the component name.
	 */
	private void validateComponentName() {
		refreshTable();
		if (name == null || name.isDisposed())
			return;
		String correctName = "";
		AbstractXBeeComponent component = (AbstractXBeeComponent) name.getData();
		String newName = name.getText();
		boolean duplicated = false;
		// Check the input is not duplicated.
		this.configurationContents.removeChild(component.getName());
		if (this.configurationContents.getChildren().containsKey(newName)) {
			duplicated = true;
			if (!newName.equals("")) {
				// A duplicate name gets a numeric suffix from 0 to 98, e.g. "LED" becomes "LED0",
				// or "LED1" if "LED0" is taken; if all 99 are taken the last try, "LED98", is
				// kept.
				for (int i = 0; i < 99; i++) {
					correctName = new StringBuilder(newName).append(i).toString();
					if (!this.configurationContents.getChildren().containsKey(correctName)) {
						break;
					}
				}
			} else {
				// An empty duplicated name falls back to the first free default name for the
				// component.
				correctName = this.configurationContents.getFirstElementFreeName(component);
			}
			component.setName(correctName);
			this.configurationContents.addChild(component);
		} else {
			component.setName(name.getText());
			this.configurationContents.addChild(component);
		}
		// Clearing the flag here means the setText below is treated as a finished edit, not as
		// typing that would restart the timer.
		this.widgetManager.modifyingName = false;
		// Mark duplicated error if there was a duplicated input.
		if (duplicated) {
			// The caret goes to the end of the corrected name so further typing appends to it.
			this.name.setText(correctName);
			this.name.setSelection(correctName.length());
			editor.setWarning(new StringBuilder("Could not set name to \"").append(newName)
					.append("\" because it is a ")
					.append("duplicated one. Name automatically changed to \"")
					.append(correctName).append("\".").toString());
		}
		if (!name.getText().equals(""))
			unmarkNameError();
		refreshTable();
	}

	/**
	 * Method called to configure the right side when the project does not
	 * contain any components.
	 */
	private void initializeRightSide() {
		// With no components left, the properties description becomes the usage text for the
		// components list.
		propertiesSection.setDescription(CATEGORY_DESCRIPTION_START + COMPONENTS_LABEL + CATEGORY_DESCRIPTION_FINISH);
		removeComponent.setEnabled(false);
		checkMoveButtons(null);
		propertiesSection.layout();
		setProperties(null);
	}

	/**
	 * Declares the timer thread that validates the component name after the
	 * time interval defined in the constant {@code DEFAULT_CHECK_ERROR_TIMER}.
	 */
	private void declareTimerThread() {
		// Only one name-check timer runs at a time: a pending one is interrupted, which ends
		// its countdown, before a fresh thread replaces it, so a burst of edits yields a single
		// delayed validation.
		if (timer != null) {
			timer.interrupt();
		}
		timer = new Thread(new Runnable() {
			@Override
			public void run() {
				// The delayed check is skipped when the parent editor shows a page other than the
				// first, so the name is not validated while this form is out of view.
				if (editor.getParentEditor().getActivePage() != 0)
					return;
				// The countdown can be pushed back from the UI thread, since validatePage resets
				// time to DEFAULT_CHECK_ERROR_TIMER; with the default of 1000 and 100 ms steps the
				// check fires about one second after the last reset.
				while (time > 0) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
					time = time - 100;
				}
				// Validate component name.
				XBeeUIPlugin.getStandardDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						validateComponentName();
					}
				});
			}
		});
	}

	// ********************************************************************** //
	// ********************** Actions creation methods ***********************//
	// ********************************************************************** //
	/**
	 * Creates the refresh model tree action.
	 * 
	 * @return The created action.
	 */
	private Action createRefreshTemplatesAction() {
		Action refreshAction = new Action("refreshTemplates") { //$NON-NLS-1$
			@Override
			public void run() {
				BusyIndicator.showWhile(base.getDisplay(), new Runnable() {
					@Override
					public void run() {
						editor.refreshTemplateDatabase();
					}
				});
			}
		};
		refreshAction.setToolTipText(REFRESH_TEMPLATES_ACTION_TOOLTIP);
		refreshAction.setImageDescriptor(XBeeUIImages.getImageDescriptor("IMG_UPDATE_IMAGE"));
		return refreshAction;
	}

	/**
	 * Creates the reset to defaults action.
	 * 
	 * @return The created action.
	 */
	private Action createResetToDefaultsAction() {
		resetToDefaultsAction = new Action("resetDefaults") {
			@Override
			public void run() {
				resetCurrentElement();
			}
		};
		resetToDefaultsAction.setToolTipText(RESET_TO_DEFAULT_ACTION_TOOLTIP);
		resetToDefaultsAction.setImageDescriptor(XBeeUIImages.getImageDescriptor("IMG_RESET_DEFAULT"));
		resetToDefaultsAction.setEnabled(false);
		return resetToDefaultsAction;
	}

	/**
	 * Creates the help action.
	 * 
	 * @return The created action.
	 */
	private Action createHelpAction() {
		helpAction = new Action("help") {
			@Override
			public void run() {
				BusyIndicator.showWhile(XBeeUIPlugin.getStandardDisplay(), new Runnable() {
					@Override
					public void run() {
						helpPressed();
					}
				});
			}
		};
		helpAction.setToolTipText("Open Help");
		helpAction.setImageDescriptor(JFaceResources.getImageRegistry().getDescriptor(IMG_HELP));
		return helpAction;
	}

	/**
	 * Creates the collapse action and returns it.
	 * 
	 * @return the collapse action.
	 */
	private Action createCollapseAction() {
		this.collapseAction = new Action("collapse") {
			@Override
			public void run() {
				componentsViewer.collapseAll();
				componentsViewer.refresh();
			}
		};
		this.collapseAction.setToolTipText("Collapse All");
		this.collapseAction.setImageDescriptor(XBeeUIImages.getImageDescriptor("IMG_ETOOL_COLLAPSE_ALL"));
		return this.collapseAction;
	}

	/**
	 * Creates the expand action and returns it.
	 * 
	 * @return the expand action.
	 */
	private Action createExpandAction() {
		this.expandAction = new Action("expand") {
			@Override
			public void run() {
				componentsViewer.expandAll();
				componentsViewer.refresh();
			}
		};
		this.expandAction.setToolTipText("Expand All");
		this.expandAction.setImageDescriptor(XBeeUIImages.getImageDescriptor("IMG_ETOOL_EXPAND_ALL"));
		return this.expandAction;
	}

	/**
	 * Creates the go to parent action and returns it.
	 * 
	 * @return the go to parent setting action.
	 */
	private Action createGoToParentAction() {
		this.goToParentAction = new Action("go_parent") {
			@Override
			public void run() {
				// Go to parent selects the setting's parent setting if it has one, otherwise its
				// owning component.
				if (settingsArea.getData() != null && settingsArea.getData() instanceof ComponentSetting) {
					ComponentSetting setting = (ComponentSetting) settingsArea.getData();
					if (setting.hasParent()) {
						updateTreeSelection(setting.getParent());
					} else
						updateTreeSelection(setting.getComponent());
				}
			}
		};
		this.goToParentAction.setToolTipText("Go to parent component");
		this.goToParentAction.setImageDescriptor(XBeeUIImages.getImageDescriptor("IMG_ETOOL_GO_PARENT"));
		return this.goToParentAction;
	}

	/**
	 * Creates the go to root action and returns it.
	 * 
	 * @return the go to root setting action.
	 */
	private Action createGoToRootAction() {
		this.goToRootAction = new Action("go_root") {
			@Override
			public void run() {
				if (settingsArea.getData() instanceof AbstractXBeeComponent) {
					AbstractXBeeComponent element = (AbstractXBeeComponent) settingsArea.getData();
					updateTreeSelection(element);
				} else if (settingsArea.getData() instanceof ComponentSetting) {
					ComponentSetting setting = (ComponentSetting) settingsArea.getData();
					updateTreeSelection(setting.getComponent());
				}
			}
		};
		this.goToRootAction.setToolTipText("Go to root component");
		this.goToRootAction.setImageDescriptor(XBeeUIImages.getImageDescriptor("IMG_ETOOL_GO_ROOT"));
		return this.goToRootAction;
	}

	// ********************************************************************** //
	// *************************** Others **********************************//
	// ********************************************************************** //
	/**
	 * Displays the Help Dialog.
	 */
	private void helpPressed() {
		if (getShell() != null) {
			// Notify the first focused control (or ancestor) listening for help events.
			for (Control c = getShell().getDisplay().getFocusControl(); c != null; c = c.getParent()) {
				if (c.isListening(SWT.Help)) {
					Event event = new Event();
					c.notifyListeners(SWT.Help, event);
					return;
				}
			}
		}
	}

	/**
	 * Returns the current working {@code Shell}.
	 * 
	 * @return The current working {@code Shell}.
	 */
	private Shell getShell() {
		return this.parent.getShell();
	}

	public Section getSettingsSection() {
		return settingsSection;
	}

	public Control getSettingsArea() {
		return settingsArea;
	}

	/**
	 * Marks the name widget (Label) as in error.
	 */
	private void markNameError() {
		if (this.nameLabel != null && !this.nameLabel.isDisposed() && this.nameLabel.isVisible()) {
			this.nameLabel.setBackground(XBeeUIPlugin.getColor(0));
			this.nameLabel.setForeground(XBeeUIPlugin.getColor(1));
		}
	}

	/**
	 * Marks the name widget (Label) as correct.
	 */
	private void unmarkNameError() {
		if (this.nameLabel != null && !this.nameLabel.isDisposed() && this.nameLabel.isVisible()) {
			this.nameLabel.setBackground(XBeeUIPlugin.getColor(0));
			this.nameLabel.setForeground(XBeeUIPlugin.getColor(2));
		}
	}

	/**
	 * Checks whether the provided component is unique and can be added to the
	 * configuration contents. If the component is unique, it displays a message
	 * to the user indicating that the component is already present in the
	 * project.
	 * 
	 * @param component
	 *            The component to check.
	 * @return {@code true} if the component can be added to the configuration
	 *         contents, {@code false} otherwise.
	 */
	private boolean checkUnique(AbstractXBeeComponent component) {
		// If the component is marked as unique.
		if (component.isUnique()) {
			boolean found = false;
			// Iterate the configuration contents looking for another component
			// of the same type.
			Set<String> keys = this.configurationContents.getChildren().keySet();
			for (Iterator<String> it = keys.iterator(); it.hasNext();) {
				AbstractXBeeComponent myComponent = (AbstractXBeeComponent) this.configurationContents.getChildren().get(it.next());
				// Uniqueness is checked by component ID ignoring case, not by name, so a renamed
				// copy still counts as the same type.
				if (myComponent.getID().toLowerCase().equals(component.getID().toLowerCase())) {
					// A component of the same type was found.
					found = true;
					break;
				}
			}
			// If a unique component was found, return false, otherwise, return
			// true because it can be added to the project.
			if (found) {
				MessageDialog.openError(getShell(), "Unique component",
						"The selected component is marked as unique and there" + " is already one component of this type in your project."
								+ "\n\nComponent won't be added.");
				return false;
			} else
				return true;
		}
		// If the component is not marked as unique, return true.
		return true;
	}

	/**
	 * Checks whether the component limit is reached and can draw out an error
	 * message. If the limit is not reached, the component can be added to the
	 * project.
	 * 
	 * @param component
	 *            The component to check.
	 * @return {@code true} if the component can be added to the project.
	 */
	private boolean checkLimit(AbstractXBeeComponent component) {
		// If the component does not have limit, it can always be added.
		if (component.getComponentsLimit() == -1)
			return true;

		int index = XBeeUIPlugin.getNextComponentIndex(configurationContents.getChildren(), component.getID(), component.getComponentsLimit());
		if (index == -1) {
			MessageDialog.openError(getShell(), "Limit reached",
					new StringBuilder("You have reached the limit of '").append(component.getLabel()).append("' components.").append("\n\nComponent won't be added.").toString());
			return false;
		}
		return true;
	}
}
