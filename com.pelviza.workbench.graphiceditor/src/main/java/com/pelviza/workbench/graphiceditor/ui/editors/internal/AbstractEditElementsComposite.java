package com.pelviza.workbench.graphiceditor.ui.editors.internal;

import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;
import com.pelviza.workbench.graphiceditor.ui.GraphicEditorUIImages;
import com.pelviza.workbench.graphiceditor.ui.editors.AbstractGraphicEditor;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractCategory;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The form of a graphic editor: the elements tree on the left, the properties and settings of the
 * selected element on the right. Subclasses create the sections and handle the elements.
 */
public abstract class AbstractEditElementsComposite {

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	public static final String PROPERTIES_LABEL = "Properties";
	public static final String PROPERTIES_DESCRIPTION = "Set the properties of the selected element. Required fields are denoted by \"*\".";
	public static final String CATEGORY_DESCRIPTION_START = "This category contains all the ";
	public static final String CATEGORY_DESCRIPTION_FINISH = " configured for the project." + LINE_SEPARATOR + LINE_SEPARATOR
			+ "  - To add a new one, click on \"Add...\" button." + LINE_SEPARATOR
			+ "  - To remove an existing one, click on \"Remove\" button." + LINE_SEPARATOR
			+ "  - To change their order, click on \"Move Up\" and \"Move Down\" buttons." + LINE_SEPARATOR;
	public static final String REFRESH_TEMPLATES_ACTION_TOOLTIP = "Refresh Components Data Base";
	/**
	 * Delay in milliseconds before a name being typed is validated, here one second.
	 */
	public static final int DEFAULT_CHECK_ERROR_TIMER = 1000;
	public static final String RESET_TO_DEFAULT_ACTION_TOOLTIP = "Reset current component configuration to its default settings.";

	protected FormToolkit toolkit;
	protected AbstractGraphicEditor editor;
	protected AbstractCategory categories;

	public ScrolledForm base;
	protected Composite parent, left, right, propertiesComposite, descriptionLink;
	protected SashForm main;
	protected Section elementsSection, propertiesSection, settingsSection;
	public TreeViewer elementsViewer;
	protected AbstractElement selectedElement;
	protected Action resetToDefaultsAction, goToParentAction, goToRootAction;
	protected Button addElement, removeElement, moveElementUp, moveElementDown;
	protected Label nameLabel;
	protected Text name;
	protected Control settingsArea;
	protected AbstractWidgetManager widgetManager;

	/**
	 * Creates the form.
	 * 
	 * @param toolkit The form toolkit.
	 * @param parent The parent composite.
	 * @param editor The graphic editor.
	 */
	public AbstractEditElementsComposite(FormToolkit toolkit, Composite parent, AbstractGraphicEditor editor) {
		// The parent argument is not kept. The widget fields, such as parent, base and the
		// sections, are assigned by the subclasses, and getShell, refreshForm and the selection
		// handlers need them set.
		this.toolkit = toolkit;
		this.editor = editor;
	}

	public AbstractGraphicEditor getEditor() {
		return editor;
	}

	public TreeViewer getElementsViewer() {
		return elementsViewer;
	}

	public Control getSettingsArea() {
		return settingsArea;
	}

	public Shell getShell() {
		return parent.getShell();
	}

	// ********************* Actions and toolbars ********************* //

	/**
	 * Creates the action that parses the element templates again.
	 * 
	 * @return The action.
	 */
	protected IAction createRefreshTemplatesAction() {
		Action refreshAction = new Action("refreshTemplates") {
			@Override
			public void run() {
				// The busy cursor is shown while the template database is parsed again on the UI
				// thread.
				BusyIndicator.showWhile(base.getDisplay(), new Runnable() {
					public void run() {
						editor.refreshTemplateDatabase();
					}
				});
			}
		};
		refreshAction.setToolTipText(REFRESH_TEMPLATES_ACTION_TOOLTIP);
		refreshAction.setImageDescriptor(GraphicEditorUIImages.getImageDescriptor("IMG_UPDATE_IMAGE"));
		return refreshAction;
	}

	/**
	 * Creates the action that shows the help of the focused control.
	 * 
	 * @return The action.
	 */
	protected IAction createHelpAction() {
		Action helpAction = new Action("help") {
			@Override
			public void run() {
				// The search walks from the focused control up through its parents, and the first
				// one listening for Help gets the event. If none listens, nothing happens.
				for (Control c = getShell().getDisplay().getFocusControl(); c != null; c = c.getParent()) {
					if (c.isListening(SWT.Help)) {
						c.notifyListeners(SWT.Help, new Event());
						return;
					}
				}
			}
		};
		helpAction.setToolTipText("Open Help");
		helpAction.setImageDescriptor(JFaceResources.getImageRegistry().getDescriptor("dialog_help_image"));
		return helpAction;
	}

	/**
	 * Creates the tool bar of the elements section: collapse and expand the tree.
	 */
	protected void createElementsSectionToolbar() {
		ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT);
		// The tool bar control is created before the actions are added; update(true) then builds
		// their items.
		elementsSection.setTextClient(toolBarManager.createControl(elementsSection));
		toolBarManager.add(createAction("collapse", "Collapse All", "IMG_ETOOL_COLLAPSE_ALL", () -> elementsViewer.collapseAll()));
		toolBarManager.add(createAction("expand", "Expand All", "IMG_ETOOL_EXPAND_ALL", () -> elementsViewer.expandAll()));
		toolBarManager.update(true);
	}

	/**
	 * Creates the tool bar of the settings section: reset to defaults, go to the parent and go to
	 * the root element of the selected setting.
	 */
	protected void createSettingsSectionToolbar() {
		ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT);
		settingsSection.setTextClient(toolBarManager.createControl(settingsSection));
		resetToDefaultsAction = createAction("resetDefaults", RESET_TO_DEFAULT_ACTION_TOOLTIP, "IMG_RESET_DEFAULT", () -> resetCurrentElement());
		goToParentAction = createAction("go_parent", "Go to parent component", "IMG_ETOOL_GO_PARENT", () -> {
			// The cast relies on the settings area holding a setting. This action is enabled only
			// when showSelection shows a setting.
			AbstractElementSetting setting = (AbstractElementSetting) settingsArea.getData();
			// A top level setting has no parent setting, so going to its parent selects the
			// element that owns it.
			updateTreeSelection(setting.hasParent() ? setting.getParent() : setting.getElement());
		});
		goToRootAction = createAction("go_root", "Go to root component", "IMG_ETOOL_GO_ROOT",
				() -> updateTreeSelection(((AbstractElementSetting) settingsArea.getData()).getElement()));
		// The reset stays disabled until an element or a setting is shown.
		resetToDefaultsAction.setEnabled(false);
		toolBarManager.add(resetToDefaultsAction);
		toolBarManager.add(goToParentAction);
		toolBarManager.add(goToRootAction);
		toolBarManager.update(true);
	}

	private Action createAction(String id, String tooltip, String image, final Runnable runnable) {
		Action action = new Action(id) {
			@Override
			public void run() {
				runnable.run();
			}
		};
		action.setToolTipText(tooltip);
		action.setImageDescriptor(GraphicEditorUIImages.getImageDescriptor(image));
		return action;
	}

	/**
	 * Resets the selected element or setting to its defaults, after asking the user.
	 */
	protected void resetCurrentElement() {
		// There is nothing to reset unless the settings area exists and is shown.
		if (settingsArea == null || settingsArea.isDisposed() || !settingsArea.isVisible())
			return;
		// The message names selectedElement, which showSelection sets to the element shown, or to
		// the owner of the setting shown.
		if (settingsArea.getData() instanceof AbstractElement) {
			if (MessageDialog.openConfirm(getShell(), "Confirm reset to defaults",
					"Are you sure you want to reset component " + selectedElement.getName() + " to its default values?"))
				resetElementToDefaults((AbstractElement) settingsArea.getData());
		} else if (settingsArea.getData() instanceof AbstractElementSetting) {
			if (MessageDialog.openConfirm(getShell(), "Confirm reset to defaults", "Are you sure you want to reset selected setting to its default values?"))
				resetSettingToDefaults((AbstractElementSetting) settingsArea.getData());
		}
		// The page is validated again even when the user declines the reset.
		validatePage();
	}

	// ********************* Selection handlers ********************* //

	/**
	 * An element was selected in the tree: its properties and settings are shown.
	 * 
	 * @param element The selected element.
	 */
	public void handleElementSelected(AbstractElement element) {
		showSelection(element, element, false);
	}

	/**
	 * A category was selected in the tree: its description is shown.
	 * 
	 * @param category The selected category.
	 */
	public void handleElementSelected(AbstractCategory category) {
		// Categories cannot be removed, and setProperties(null) hides the properties.
		removeElement.setEnabled(false);
		propertiesSection.setText(category.getName());
		propertiesSection.setDescription(CATEGORY_DESCRIPTION_START + category.getName() + CATEGORY_DESCRIPTION_FINISH);
		setProperties(null);
		refreshForm();
	}

	/**
	 * A setting was selected in the tree: it is shown in the settings section.
	 * 
	 * @param setting The selected setting.
	 */
	public void handleSettingSelected(AbstractElementSetting setting) {
		showSelection(setting, setting.getElement(), true);
	}

	private void showSelection(Object selection, AbstractElement element, boolean isSetting) {
		// selectedElement is set first because the hooks called below may read it.
		selectedElement = element;
		// Only whole elements can be removed. Navigating to the parent or root makes sense only
		// for a setting.
		removeElement.setEnabled(!isSetting);
		propertiesSection.setText(PROPERTIES_LABEL);
		propertiesSection.setDescription(PROPERTIES_DESCRIPTION);
		setProperties(selection);
		setSettings(selection);
		// The selection is stored here because the reset action, the parent and root actions and
		// validatePage read it back from the settings area.
		settingsArea.setData(selection);
		resetToDefaultsAction.setEnabled(true);
		goToParentAction.setEnabled(isSetting);
		goToRootAction.setEnabled(isSetting);
		refreshForm();
	}

	/**
	 * Lays out the whole form again.
	 */
	protected void refreshForm() {
		// Both the changed controls and all their descendants are laid out again. reflow then
		// recomputes the scrolled area for the new size.
		base.layout(true, true);
		base.reflow(true);
	}

	/**
	 * Configures the right side when the project does not contain any element.
	 */
	protected void initializeRightSide() {
		// The title of the elements section is used as the category name.
		propertiesSection.setDescription(CATEGORY_DESCRIPTION_START + elementsSection.getText() + CATEGORY_DESCRIPTION_FINISH);
		removeElement.setEnabled(false);
		checkMoveButtons(null);
		propertiesSection.layout();
		setProperties(null);
	}

	/**
	 * Refreshes the contents, labels and icons of the elements tree.
	 */
	public void refreshTable() {
		elementsViewer.refresh(true);
	}

	// ********************* Validation ********************* //

	/**
	 * Validates the page: the element name, then the selected element or setting. The first
	 * error is shown in the form header.
	 * 
	 * @return {@code true} if the page is valid.
	 */
	public boolean validatePage() {
		boolean firstErrorFound = false;
		// The first error found wins. The empty name is checked first, so an element or setting
		// error never replaces it in the header.
		if (settingsSection.isVisible()) {
			firstErrorFound = checkNameEmpty();
			if (settingsArea != null && !settingsArea.isDisposed() && settingsArea.getData() != null) {
				if (settingsArea.getData() instanceof AbstractElement) {
					AbstractElement element = (AbstractElement) settingsArea.getData();
					if (!element.validateElement() && !firstErrorFound) {
						firstErrorFound = true;
						editor.setError(element.getErrorMessage());
					}
				} else if (settingsArea.getData() instanceof AbstractElementSetting) {
					AbstractElementSetting setting = (AbstractElementSetting) settingsArea.getData();
					if (!setting.validateSetting() && !firstErrorFound) {
						firstErrorFound = true;
						editor.setError(setting.getErrorMessage());
					}
				}
			}
		}
		// The header error is cleared only when no check failed. checkNameEmpty may already have
		// set one.
		if (!firstErrorFound)
			editor.setError(null);
		// A name being typed is validated once the user stops typing.
		if (widgetManager.modifyingName)
			base.getDisplay().timerExec(DEFAULT_CHECK_ERROR_TIMER, nameValidator);
		else if (name != null && !name.isDisposed() && name.isEnabled() && name.getData() instanceof AbstractElement)
			validateElementName();
		return !firstErrorFound;
	}

	/**
	 * Validates the name typed, while the graphic page is shown.
	 */
	private final Runnable nameValidator = new Runnable() {
		public void run() {
			// This runs a second later, so the name field may be gone by then, or the user may
			// have left page 0. In either case nothing is done.
			if (!name.isDisposed() && editor.getParentEditor().getActivePage() == 0)
				validateElementName();
		}
	};

	/**
	 * Checks the name field is not empty.
	 * 
	 * @return {@code true} if the name is empty.
	 */
	private boolean checkNameEmpty() {
		// The tree is refreshed on every validation, whether or not a name field exists.
		refreshTable();
		if (name != null && !name.isDisposed()) {
			// Only an exactly empty name is an error; a name of spaces passes.
			if (name.getText().equals("")) {
				editor.setError("Element name cannot be empty. Please enter a name.");
				markNameError();
				return true;
			}
			unmarkNameError();
		}
		return false;
	}

	/**
	 * Marks the name label as in error.
	 */
	protected void markNameError() {
		// Only a visible label is recolored.
		if (nameLabel != null && !nameLabel.isDisposed() && nameLabel.isVisible())
			nameLabel.setForeground(GraphicEditorPlugin.getColor(GraphicEditorPlugin.COLOR_RED));
	}

	/**
	 * Marks the name label as correct.
	 */
	protected void unmarkNameError() {
		if (nameLabel != null && !nameLabel.isDisposed() && nameLabel.isVisible())
			nameLabel.setForeground(GraphicEditorPlugin.getColor(GraphicEditorPlugin.COLOR_TITLE_BACKGROUND));
	}

	/**
	 * Checks whether the element can be added: an element marked as unique is added only once.
	 * 
	 * @param element The element to add.
	 * @return {@code true} if the element can be added.
	 */
	public boolean checkUnique(AbstractElement element) {
		if (element.isUnique()) {
			for (AbstractElement myElement : categories.getElements()) {
				// IDs are matched ignoring case here, but exactly in checkLimit.
				if (myElement.getID().equalsIgnoreCase(element.getID())) {
					MessageDialog.openError(getShell(), "Unique component", "The selected component is marked as unique and there"
							+ " is already one component of this type in your project." + "\n\nComponent won't be added.");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Checks whether the element can be added: the number of elements with its ID stays below
	 * its limit.
	 * 
	 * @param element The element to add.
	 * @return {@code true} if the element can be added.
	 */
	public boolean checkLimit(AbstractElement element) {
		// A limit of -1 means unlimited.
		if (element.getElementsLimit() == -1)
			return true;
		int count = 0;
		for (AbstractElement myElement : categories.getElements()) {
			if (myElement.getID().equals(element.getID()))
				count++;
		}
		// For example, with a limit of 2 and two elements of that ID already present, the count is
		// 2 and the element is refused. A limit of 0 always refuses.
		if (count >= element.getElementsLimit()) {
			MessageDialog.openError(getShell(), "Limit reached",
					"You have reached the limit of '" + element.getLabel() + "' components." + "\n\nComponent won't be added.");
			return false;
		}
		return true;
	}

	// ********************* Hooks of the subclasses ********************* //

	/**
	 * Adds a clone of the given element to the configuration.
	 * 
	 * @param element The element template.
	 * @param selectedPin The pin chosen for the element, {@code null} for none.
	 * @return {@code true} if the element was added.
	 */
	public abstract boolean addNewElement(AbstractElement element, String selectedPin);

	/**
	 * Selects the given object in the elements tree.
	 * 
	 * @param selection The object to select.
	 */
	public abstract void updateTreeSelection(Object selection);

	/**
	 * Fills the tree with the elements of the configuration.
	 */
	public abstract void initializeEditor();

	public abstract void handleRemovePressed();

	public abstract void handleMoveUpPressed();

	public abstract void handleMoveDownPressed();

	/**
	 * Shows the properties of the given element or setting; {@code null} hides them.
	 */
	protected abstract void setProperties(Object element);

	/**
	 * Shows the settings of the given element or setting.
	 */
	protected abstract void setSettings(Object element);

	/**
	 * Enables the move buttons for the given tree item.
	 */
	protected abstract void checkMoveButtons(Object element);

	/**
	 * Validates, and if needed corrects, the name entered for the selected element.
	 */
	protected abstract void validateElementName();

	protected abstract void resetElementToDefaults(AbstractElement element);

	protected abstract void resetSettingToDefaults(AbstractElementSetting setting);
}
