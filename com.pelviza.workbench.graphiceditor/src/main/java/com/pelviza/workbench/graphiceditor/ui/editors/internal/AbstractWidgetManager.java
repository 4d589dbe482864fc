package com.pelviza.workbench.graphiceditor.ui.editors.internal;

import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;
import com.pelviza.workbench.graphiceditor.ui.editors.AbstractGraphicEditor;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;
import com.pelviza.workbench.graphiceditor.ui.editors.models.ITableElementSetting;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.ide.IDE;

/**
 * Creates the widgets that edit the settings of the selected element (labels, inputs, combos,
 * radio buttons, groups, lists and tables) and passes the changes to the model.
 */
public abstract class AbstractWidgetManager {

	public static final String TRUE_LABEL = "True";
	public static final String FALSE_LABEL = "False";
	public static final String ON_LABEL = "On";
	public static final String OFF_LABEL = "Off";
	public static final String YES_LABEL = "Yes";
	public static final String NO_LABEL = "No";
	private static final String[][] BOOLEAN_LABELS = {{TRUE_LABEL, FALSE_LABEL}, {ON_LABEL, OFF_LABEL}, {YES_LABEL, NO_LABEL}};

	protected FormToolkit toolkit;
	protected AbstractGraphicEditor editor;
	protected IProject project;

	public boolean modifyingName = false;

	protected int caretPosition = 0;

	// Hover shared by the labels of this manager.
	private IInformationControl fIC;

	/**
	 * Creates the widget manager.
	 * 
	 * @param toolkit The form toolkit.
	 * @param editor The graphic editor.
	 * @param parent The composite that contains the widgets.
	 */
	public AbstractWidgetManager(FormToolkit toolkit, AbstractGraphicEditor editor, Composite parent) {
		this.toolkit = toolkit;
		this.editor = editor;
		this.project = editor.getProject();
	}

	/**
	 * Creates the settings area of the given element or setting.
	 * 
	 * @param element The element or setting whose settings are shown.
	 * @param parent The composite that contains the area.
	 * @return The settings area.
	 */
	public Control createSettingsArea(Object element, Composite parent) {
		Composite panel = toolkit.createComposite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Every row fills four columns: a variable label takes an empty icon cell plus its own
		// cell, its value spans two, and full-width items span all four.
		GridLayout layout = new GridLayout(4, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		panel.setLayout(layout);
		// An empty label over all four columns works as a spacer row.
		createLabel("", panel, 4);
		if (element instanceof AbstractElement) {
			AbstractElement myElement = (AbstractElement) element;
			for (AbstractElementSetting setting : myElement.getSettings())
				createSetting(setting, panel);
			if (!myElement.hasSettings())
				createLabel("This component has not any setting.", panel, 4);
		} else if (element instanceof AbstractElementSetting)
			createSettingContents((AbstractElementSetting) element, panel);
		return panel;
	}

	/**
	 * Creates the contents of the settings area for a setting selected in the tree.
	 */
	private void createSettingContents(AbstractElementSetting setting, Composite parent) {
		createSettingPath(setting, parent);
		// List, table and container types are tested before the list and table entry flags, so an
		// entry of one of those types gets its full control.
		int settingType = setting.getType();
		if (settingType == AbstractElementSetting.LIST_TYPE_SETTING) {
			createDescription(setting.getTooltip(), parent);
			createSettingListControl(parent, SWT.NONE, setting, 4);
		} else if (settingType == AbstractElementSetting.TABLE_TYPE_SETTING) {
			createDescription(setting.getTooltip(), parent);
			createSettingTableControl(parent, SWT.NONE, setting, 4);
		} else if (settingType == AbstractElementSetting.CONTAINER_TYPE_SETTING)
			createGroupSetting(setting, parent, true);
		else if (setting.isListElement()) {
			createDescription(setting.getTooltip(), parent);
			setting.setUILabel(createVariableLabel("Value", setting.isRequired(), parent, setting.getTooltip(), 1, SWT.DEFAULT, "", false));
			createValueControl(setting, parent);
		} else if (setting.isTableElement() && setting instanceof ITableElementSetting)
			createTableValueSetting(setting, parent);
		else {
			createDescription(setting.getTooltip(), parent);
			createSetting(setting, parent);
		}
	}

	/**
	 * Creates the controls of one setting, following its type.
	 */
	private void createSetting(AbstractElementSetting setting, Composite parent) {
		// Hidden settings create no controls, so findWidget cannot find them.
		if (!setting.isVisible())
			return;
		switch (setting.getType()) {
		case AbstractElementSetting.CONTAINER_TYPE_SETTING:
			createGroupSetting(setting, parent, false);
			break;
		case AbstractElementSetting.LIST_TYPE_SETTING:
			createSettingListControl(parent, SWT.NONE, setting, 4);
			break;
		case AbstractElementSetting.TABLE_TYPE_SETTING:
			createSettingTableControl(parent, SWT.NONE, setting, 4);
			break;
		case AbstractElementSetting.DESCRIPTION_TYPE_SETTING:
			// A description setting shows its value, not its tooltip.
			createDescription(setting.getValue(), parent);
			break;
		case AbstractElementSetting.LABEL_TYPE_SETTING:
			setting.setUILabel(createSettingLabel(setting, parent));
			createLabel(setting.getValue(), parent, 2);
			break;
		default:
			setting.setUILabel(createSettingLabel(setting, parent));
			createValueControl(setting, parent);
		}
	}

	private Label createSettingLabel(AbstractElementSetting setting, Composite parent) {
		// The link type is compared with "api" ignoring case; any other type links into the main
		// documentation.
		return createVariableLabel(setting.getLabel(), setting.isRequired(), parent, setting.getTooltip(), 1, SWT.DEFAULT,
				setting.getLabelLink(), "api".equalsIgnoreCase(setting.getLabelLinkType()));
	}

	/**
	 * Creates the control that edits the value of a setting: radio buttons, a combo or a text.
	 */
	private void createValueControl(AbstractElementSetting setting, Composite parent) {
		if (setting.getType() == AbstractElementSetting.BOOLEAN_TYPE_SETTING)
			createBooleanButtons(setting, parent);
		else if (setting.getType() == AbstractElementSetting.COMBO_TYPE_SETTING)
			createComboBox(setting, setting.getPossibleValues(), setting.getValue(), setting.getDefaultValue(), parent, false);
		else
			createInputText(setting, parent, setting.getValue(), 2, setting.getType(), inputTextListener);
	}

	private void createGroupSetting(AbstractElementSetting setting, Composite parent, boolean addDescription) {
		Group group = new Group(parent, SWT.NORMAL);
		group.setLayout(new GridLayout(4, false));
		group.setText(setting.getLabel());
		// The group spans all four columns and has its own four-column layout, so child rows lay
		// out as they do at top level.
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		// True only when the container itself is selected in the tree.
		if (addDescription)
			createDescription(setting.getTooltip(), group);
		if (setting.hasChildren()) {
			for (AbstractElementSetting child : setting.getChildren())
				createSetting(child, group);
		}
	}

	/**
	 * Creates the radio buttons of a boolean setting: True/False, On/Off or Yes/No, as its value.
	 */
	private void createBooleanButtons(AbstractElementSetting setting, Composite parent) {
		Composite buttons = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttons.setLayout(layout);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		for (String[] labels : BOOLEAN_LABELS) {
			// The current value must not be null. Labels match ignoring case and the first
			// matching pair wins; a value in no pair gets no buttons.
			if (setting.getValue().equalsIgnoreCase(labels[0]) || setting.getValue().equalsIgnoreCase(labels[1])) {
				for (String text : labels) {
					Button radio = toolkit.createButton(buttons, text, SWT.RADIO);
					// The button text is the pair's own spelling, so buttonListener passes "On"
					// even when the stored value is "on".
					radio.setSelection(setting.getValue().equalsIgnoreCase(text));
					radio.setData(setting);
					radio.setEnabled(setting.isEnabled());
					radio.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
					radio.addSelectionListener(buttonListener);
				}
				break;
			}
		}
	}

	/**
	 * Creates the identifier and value controls of a table entry.
	 */
	private void createTableValueSetting(AbstractElementSetting setting, Composite parent) {
		ITableElementSetting tableSetting = (ITableElementSetting) setting;
		// A table entry must have a parent setting.
		createDescription("This is a table entry of the " + setting.getParent().getLabel() + " setting, please fill entry identifier and entry value.", parent);
		tableSetting.setIdentifierLabel(createVariableLabel("Identifier", setting.isRequired(), parent, tableSetting.getLabelTooltip(), 1, SWT.DEFAULT, "", false));
		// The identifier is stored as the setting's label and edited with the label type, not the
		// value type.
		if (tableSetting.getLabelType() == AbstractElementSetting.COMBO_TYPE_SETTING)
			createComboBox(setting, tableSetting.getLabelPossibleValues(), setting.getLabel(), tableSetting.getDefaultLabel(), parent, true);
		else
			createInputText(setting, parent, setting.getLabel(), 2, tableSetting.getLabelType(), identifierTextListener);
		setting.setUILabel(createVariableLabel("Value", setting.isRequired(), parent, setting.getTooltip(), 1, SWT.DEFAULT, "", false));
		createValueControl(setting, parent);
	}

	/**
	 * Creates a combo with the given values. The current value is selected; if it is not among the
	 * values the default is selected and stored.
	 */
	private Combo createComboBox(AbstractElementSetting setting, ArrayList<String> values, String current,
			String defaultValue, Composite parent, final boolean identifier) {
		// Read-only, so only the listed values can be chosen.
		Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		if (values != null)
			combo.setItems(values.toArray(new String[values.size()]));
		combo.setData(setting);
		combo.setEnabled(setting.isEnabled());
		combo.setVisibleItemCount(8);
		int index = combo.indexOf(current);
		// If values are [A, B], current is "C" and the default is "B", index becomes 1 and "B" is
		// written to the model.
		if (index == -1 && defaultValue != null && combo.indexOf(defaultValue) != -1) {
			index = combo.indexOf(defaultValue);
			if (identifier)
				setting.setLabel(defaultValue);
			else
				setting.setValue(defaultValue);
		}
		// With no match and no usable default the index stays -1 and nothing is selected.
		combo.select(index);
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Combo combo = (Combo) e.widget;
				AbstractElementSetting setting = (AbstractElementSetting) combo.getData();
				// A changed identifier renames the entry, so the tree labels are refreshed; value
				// changes go through checkDependences instead.
				if (identifier) {
					setting.setLabel(combo.getText());
					editor.setDirty(true);
					editor.refreshTreeLabels();
					editor.validatePage();
				} else
					checkDependences(setting, combo.getText());
			}
		});
		return combo;
	}

	/**
	 * Creates a description label over the whole width of the area.
	 * 
	 * @param description The text.
	 * @param parent The composite that contains it.
	 */
	protected void createDescription(String description, Composite parent) {
		Label descriptionLabel = toolkit.createLabel(parent, description, SWT.WRAP);
		GridData descriptionData = new GridData(SWT.FILL, SWT.MIN, false, false, 4, 1);
		// A zero width hint with FILL makes the wrapping label take the column width instead of
		// widening the area to its text length.
		descriptionData.widthHint = 0;
		descriptionLabel.setLayoutData(descriptionData);
		descriptionLabel.setForeground(GraphicEditorPlugin.getColor(GraphicEditorPlugin.COLOR_DARK_BLUE));
		createLabel("", parent, 4);
	}

	/**
	 * Creates the path of links (element > parent settings > setting) to the selected setting.
	 */
	private void createSettingPath(AbstractElementSetting setting, Composite parent) {
		FormText text = toolkit.createFormText(parent, true);
		// A table entry's label is its identifier, so the path shows "Entry" instead.
		String path = setting.isTableElement() ? "Entry" : setting.getLabel();
		for (AbstractElementSetting ancestor = setting.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
			// Each link's href is also its data key, so equal labels resolve to the ancestor
			// farthest up and the element name overrides both.
			text.setData(ancestor.getLabel(), ancestor);
			// Links are prepended while walking up: element "Main", parent "Net" and setting
			// "Port" give "Main>Net>Port".
			path = "<a href=\"" + ancestor.getLabel() + "\">" + ancestor.getLabel() + "</a>&gt;" + path;
		}
		text.setData(setting.getElement().getName(), setting.getElement());
		path = "<a href=\"" + setting.getElement().getName() + "\">" + setting.getElement().getName() + "</a>&gt;" + path;
		text.setText("<form><p>" + path + "</p></form>", true, false);
		text.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// The href is the key stored with setData above.
				editor.getMainComposite().updateTreeSelection(e.widget.getData((String) e.getHref()));
			}
		});
		GridData data = new GridData(SWT.FILL, SWT.MIN, false, false, 4, 1);
		data.widthHint = 0;
		text.setLayoutData(data);
		createLabel("", parent, 4);
	}

	/**
	 * Creates a label.
	 * 
	 * @param text The text of the label.
	 * @param parent The composite that contains it.
	 * @param span Number of columns it spans.
	 * @return The label.
	 */
	public Label createLabel(String text, Composite parent, int span) {
		Label label = toolkit.createLabel(parent, text, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, span, 1));
		return label;
	}

	/**
	 * Creates the label of a value, preceded by an empty column: the text, {@code *} if the value
	 * is required, and a hover with the tooltip. A label with a link opens that page of the
	 * documentation when clicked.
	 * 
	 * @param text The text of the label.
	 * @param required Whether the value is required.
	 * @param parent The composite that contains it.
	 * @param tooltip The hover text.
	 * @param span Number of columns the label spans.
	 * @param widthHint The width of the label, {@code SWT.DEFAULT} for its own width.
	 * @param labelLink The documentation page the label links to, empty for none.
	 * @param apiLink Whether the page belongs to the API documentation.
	 * @return The label.
	 */
	public Label createVariableLabel(String text, boolean required, Composite parent, String tooltip, int span,
			int widthHint, final String labelLink, final boolean apiLink) {
		// Fills the first column of the row, before the label.
		Label iconLabel = new Label(parent, SWT.NONE);
		iconLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		final Label label = new Label(parent, SWT.NONE);
		// For example "Port" with required set gives "Port*: ".
		label.setText(text + (required ? "*" : "") + ": ");
		// The hover reads the tooltip back from the label data.
		label.setData(tooltip);
		label.setBackground(parent.getBackground());
		label.setForeground(GraphicEditorPlugin.getColor(GraphicEditorPlugin.COLOR_TITLE_BACKGROUND));
		GridData data = new GridData(SWT.FILL, SWT.FILL, false, false, span, 1);
		data.widthHint = widthHint;
		label.setLayoutData(data);
		if (labelLink != null && labelLink.length() > 0) {
			label.setForeground(GraphicEditorPlugin.getColor(GraphicEditorPlugin.COLOR_DARK_BLUE));
			label.setCursor(label.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					// The prefix has no trailing slash: prefix "/doc" and link "a.html" give
					// "/doc/a.html".
					String prefix = apiLink ? getApiDocPathPrefix() : getDocPathPrefix();
					PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(prefix + "/" + labelLink);
				}
			});
		}
		label.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseHover(MouseEvent e) {
				// Nothing shows until createTextHover has run, nor for labels with an empty
				// tooltip.
				if (fIC == null || label.getData() == null || ((String) label.getData()).length() == 0)
					return;
				fIC.setInformation((String) label.getData());
				Point size = fIC.computeSizeHint();
				fIC.setSize(size.x, size.y);
				// Placed 16 pixels below the pointer so the hover does not cover the label.
				fIC.setLocation(label.toDisplay(e.x, e.y + 16));
				fIC.setVisible(true);
			}

			@Override
			public void mouseExit(MouseEvent e) {
				if (fIC != null)
					fIC.setVisible(false);
			}
		});
		return label;
	}

	/**
	 * Creates the hover that shows the tooltips of the labels.
	 * 
	 * @param control A control of the shell the hover belongs to.
	 */
	protected void createTextHover(Control control) {
		fIC = new DefaultInformationControl(control.getShell(), false);
		fIC.setSizeConstraints(300, 600);
	}

	/**
	 * Creates a single line text.
	 * 
	 * @param parent The composite that contains it.
	 * @param value The text.
	 * @param span Number of columns it spans.
	 * @return The text.
	 */
	public Text createInputText(Composite parent, String value, int span) {
		// With no setting the text gets no data, listener or key filter, so it is not tied to the
		// model.
		return createInputText(null, parent, value, span, AbstractElementSetting.TEXT_TYPE_SETTING, null);
	}

	/**
	 * Creates a single line text for the given setting; float and integer values accept only the
	 * keys of numbers.
	 */
	private Text createInputText(AbstractElementSetting setting, Composite parent, String value, int span, int type, ModifyListener listener) {
		Text input = toolkit.createText(parent, value, SWT.BORDER | SWT.SINGLE);
		input.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, span, 1));
		if (setting != null) {
			input.setData(setting);
			input.setEnabled(setting.isEnabled());
			input.addModifyListener(listener);
			// Float texts accept '.' and integer texts '-', never both.
			if (type == AbstractElementSetting.FLOAT_TYPE_SETTING)
				input.addKeyListener(numberListener('.'));
			else if (type == AbstractElementSetting.INTEGER_TYPE_SETTING)
				input.addKeyListener(numberListener('-'));
		}
		return input;
	}

	/**
	 * Returns a listener that lets through only digits, the given character and the editing keys.
	 */
	private KeyListener numberListener(final char allowed) {
		return new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Any other key, including Tab, Home, End and Enter, is cancelled through doit.
				if (!((e.character >= '0' && e.character <= '9') || e.character == allowed || e.keyCode == SWT.BS
						|| e.keyCode == SWT.DEL || e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT))
					e.doit = false;
			}
		};
	}

	/**
	 * Opens a file of the local file system in an editor.
	 * 
	 * @param file The file to open.
	 */
	public void openExternalFile(File file) {
		// A missing path or a directory shows an error dialog; a failure to open is only logged.
		if (file.exists() && file.isFile()) {
			try {
				IDE.openEditorOnFileStore(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
						EFS.getLocalFileSystem().getStore(file.toURI()));
			} catch (PartInitException e) {
				GraphicEditorPlugin.getDefault().logError("Could not open file " + file, e);
			}
		} else
			showError("Error", "Could not open file '" + file.getName() + "'. File does not exist.");
	}

	private void showError(final String title, final String message) {
		// syncExec runs the dialog on the UI thread from any thread and blocks until it closes.
		GraphicEditorPlugin.getStandardDisplay().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(GraphicEditorPlugin.getStandardDisplay().getActiveShell(), title, message);
			}
		});
	}

	/**
	 * Shows an information dialog.
	 * 
	 * @param title The title of the dialog.
	 * @param message The message.
	 */
	protected void showInformation(final String title, final String message) {
		GraphicEditorPlugin.getStandardDisplay().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openInformation(GraphicEditorPlugin.getStandardDisplay().getActiveShell(), title, message);
			}
		});
	}

	/**
	 * Finds, depth first, the control whose data is the setting with the given ID.
	 * 
	 * @param settingID The ID of the setting.
	 * @param parent The control where to look.
	 * @return The control, {@code null} if none matches.
	 */
	protected Control findWidget(String settingID, Control parent) {
		// Composites are never matched themselves, only their descendants, and the first match in
		// child order wins.
		if (parent instanceof Composite) {
			for (Control child : ((Composite) parent).getChildren()) {
				Control widget = findWidget(settingID, child);
				if (widget != null)
					return widget;
			}
			return null;
		}
		if (parent != null && parent.getData() instanceof AbstractElementSetting
				&& ((AbstractElementSetting) parent.getData()).getID().equals(settingID))
			return parent;
		return null;
	}

	/**
	 * Applies again the dependences of the settings that depend on the given one.
	 * 
	 * @param setting The setting changed.
	 * @return {@code true} if any dependant setting changed.
	 */
	protected boolean checkSettingDependencyListeners(AbstractElementSetting setting) {
		boolean dependenceApplied = false;
		if (setting.hasDependantSettings()) {
			for (AbstractElementSetting dependantSetting : setting.getDependantSettings()) {
				// The |= does not short-circuit, so every dependant is applied even after one
				// reports a change.
				if (dependantSetting != null)
					dependenceApplied |= dependantSetting.applySettingDependence();
			}
		}
		return dependenceApplied;
	}

	// Control listeners.

	/**
	 * Set by a key press in the name field, so that only the names typed by the user are handled.
	 */
	public KeyListener nameListener = new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			// Only fields that carry data count as name fields.
			if (e.widget.getData() != null)
				modifyingName = true;
		}
	};

	public ModifyListener modifyNameListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			// Only typed changes mark the editor dirty; names set from code leave it as it is.
			if (e.widget.getData() instanceof AbstractElement && modifyingName) {
				editor.setDirty(true);
				editor.validatePage();
				editor.refreshTreeLabels();
			}
		}
	};

	public ModifyListener inputTextListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			// Recorded before checkDependences, which may change the text.
			caretPosition = ((Text) e.widget).getCaretPosition();
			if (e.widget.getData() instanceof AbstractElementSetting)
				checkDependences((AbstractElementSetting) e.widget.getData(), ((Text) e.widget).getText());
		}
	};

	public ModifyListener identifierTextListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			if (e.widget.getData() instanceof AbstractElementSetting) {
				editor.setDirty(true);
				((AbstractElementSetting) e.widget.getData()).setLabel(((Text) e.widget).getText());
				editor.refreshTreeLabels();
				editor.validatePage();
			}
		}
	};

	public SelectionListener buttonListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			Button button = (Button) e.widget;
			// SWT notifies both the radio being cleared and the one being selected; only the
			// selected one passes its value.
			if (button.getData() instanceof AbstractElementSetting && button.getSelection())
				checkDependences((AbstractElementSetting) button.getData(), button.getText());
		}
	};

	// Hooks of the subclasses.

	/**
	 * Creates the link to the description of the element.
	 * 
	 * @param element The element.
	 * @param parent The composite that contains the link.
	 * @param span Number of columns it spans.
	 * @return The composite of the link.
	 */
	public abstract Composite createInformationLink(AbstractElement element, Composite parent, int span);

	/**
	 * Passes a new value of a setting to the model, resolving what it affects.
	 * 
	 * @param setting The setting.
	 * @param newValue The new value.
	 */
	protected abstract void checkDependences(AbstractElementSetting setting, String newValue);

	public abstract void createSettingListControl(Composite parent, int style, AbstractElementSetting setting, int horizontalSpan);

	public abstract void createSettingTableControl(Composite parent, int style, AbstractElementSetting setting, int horizontalSpan);

	/**
	 * Returns the help path of the API documentation, without a trailing slash.
	 * 
	 * @return The path.
	 */
	protected abstract String getApiDocPathPrefix();

	/**
	 * Returns the help path of the main documentation, without a trailing slash.
	 * 
	 * @return The path.
	 */
	protected abstract String getDocPathPrefix();
}
