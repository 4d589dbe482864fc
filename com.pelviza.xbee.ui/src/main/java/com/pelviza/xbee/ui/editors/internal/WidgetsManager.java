package com.pelviza.xbee.ui.editors.internal;

import com.pelviza.workbench.ui.AutoResizeTableLayout;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.ui.XBeeUIImages;
import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.XBeeGraphicEditor;
import com.pelviza.xbee.ui.editors.dialogs.ComponentDescriptionDialog;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;
import com.pelviza.xbee.ui.editors.models.CodeSnippet;
import com.pelviza.xbee.ui.editors.models.ComponentSetting;
import com.pelviza.xbee.ui.editors.models.SettingListControl;
import com.pelviza.xbee.ui.editors.models.SettingTableControl;
import com.pelviza.xbee.ui.editors.models.TableElementSetting;
import com.pelviza.xbee.ui.editors.providers.CallbackContentProvider;
import com.pelviza.xbee.ui.editors.providers.CallbackTableLabelProvider;
import com.pelviza.xbee.ui.editors.providers.CenteredImageLabelProvider;
import com.pelviza.xbee.ui.editors.providers.IControlHoverContentProvider;
import com.pelviza.xbee.ui.editors.providers.PinContentProvider;
import com.pelviza.xbee.ui.editors.providers.PinEditingSupport;
import com.pelviza.xbee.ui.editors.providers.PinTableLabelProvider;
import com.pelviza.xbee.ui.editors.utils.XBeeResolutor;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.ide.IDE;

/**
 * This class provides a way to create and edit different types of widgets
 * (Labels, inputs, combos, buttons, group, link...)
 *
 */
@SuppressWarnings("restriction")
public class WidgetsManager implements IControlHoverContentProvider {

	// Constants.
	public final static String TRUE_LABEL = "True";
	public final static String FALSE_LABEL = "False";
	public final static String ON_LABEL = "On";
	public final static String OFF_LABEL = "Off";
	public final static String YES_LABEL = "Yes";
	public final static String NO_LABEL = "No";
	public final static String DRIVER_LABEL = "Driver";
	public final static String STATIC_PINS_LABEL = "Static XBee Pins";
	public final static String NAME_LABEL = "Name";
	public final static String DRIVER_TOOLTIP = "Class that implements this component";
	public static final String STATIC_PINS_TOOLTIP = "Static XBee Pins used by this component";
	public final static String NAME_TOOLTIP = "Unique identifier name for this component";
	public final static String UNKNOWN_SETTINGS = "Settings";
	public final static int DEFAULT_CODE_BOX_HEIGHT = 150;
	public final static int DEFAULT_CHECK_ERROR_TIMER = 4;
	public final static String DEFAULT_EDITOR_CONTEXT_MENU_ID = "#EditorContext";

	private FormToolkit toolkit;
	private XBeeGraphicEditor editor;
	
	public boolean modifyingName = false;
	
	private IProject project;

	private IInformationControl fIC;
	
	private int caretPosition = 0;

	/**
	 * Constructor.
	 * 
	 * @param toolkit FormToolkit used to create the page form.
	 * @param editor XBeeGraphicEditor where the components are managed.
	 * @param parent Composite parent that will contain all the components.
	 * @param project IProject whose files are being edited.
	 */
	public WidgetsManager(FormToolkit toolkit, XBeeGraphicEditor editor, Composite parent, IProject project){
		this.toolkit = toolkit;
		this.editor = editor;
		this.project = project;
		createTextHover(parent);
	}

	/**
	 * Creates the settings area that appears in the right side of the page's editor.
	 * 
	 * @param component Object that contains the settings to be shown.
	 * @param parent Composite parent that will contain all the components.
	 * 
	 * @return Control with the contents of the right section.
	 */
	public Control createSettingsArea(Object component, Composite parent){
		Composite panel = toolkit.createComposite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout();
		// Four columns is the grid width that every row helper assumes. The spans of 4, and of 1
		// label plus 2 control columns, are built around it.
		layout.numColumns = 4;
		layout.makeColumnsEqualWidth = false;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		panel.setLayout(layout);

		if(component instanceof AbstractXBeeComponent){
			AbstractXBeeComponent myComponent = (AbstractXBeeComponent)component;
			createSettingsContents(myComponent, panel);
		}else if (component instanceof ComponentSetting){
			ComponentSetting mySetting = (ComponentSetting)component;
			createSettingsContents(mySetting, panel);
		}
		return panel;
	}

	/**
	 * Creates the lower section of the page that contains the table 
	 * showing the XBee Pins used by the selected component.
	 * 
	 * @param component AbstractXBeeComponent that contains the XBee Pins 
	 *        shown in the table.
	 * @param parent Composite parent that will contain the table.
	 * 
	 * @return Control with the contents of the lower section.
	 */
	public Control createXBeePinsArea(Object component, Composite parent){
		Composite panel = toolkit.createComposite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));		
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		layout.makeColumnsEqualWidth = false;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		panel.setLayout(layout);

		GridData gridData = new GridData (SWT.FILL, SWT.FILL, true, false);

		panel.setLayoutData(gridData);
		panel.setBackground(XBeeUIPlugin.getColor(0));
		createLabel("", panel, 4);

		if(component instanceof AbstractXBeeComponent){
			AbstractXBeeComponent myComponent = (AbstractXBeeComponent)component;
			createXBeePinsContents(myComponent, panel);
		}
		createLabel("", panel, 4);
		return panel;
	}

	/**
	 * Creates the lower section of the page that contains the table 
	 * showing the script callbacks set by the selected component.
	 * 
	 * @param component AbstractXBeeComponent that contains the CodeSnippets 
	 *        shown in the table.
	 * @param parent Composite parent that will contain the table.
	 * 
	 * @return Control with the contents of the lower section.
	 */
	public Control createCallbacksArea(Object component, Composite parent){

		Composite panel = toolkit.createComposite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));		
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		layout.makeColumnsEqualWidth = false;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		panel.setLayout(layout);

		GridData gridData = new GridData (SWT.FILL, SWT.FILL, true, false);

		panel.setLayoutData(gridData);
		panel.setBackground(XBeeUIPlugin.getColor(0));
		createLabel("", panel, 4);

		if(component instanceof AbstractXBeeComponent){
			AbstractXBeeComponent myComponent = (AbstractXBeeComponent)component;
			createCallbacksContents(myComponent, panel);
		}
		createLabel("", panel, 4);
		return panel;
	}

	/**
	 * Creates information pop-up.
	 * 
	 * @param control Control to create the pop-up.
	 */
	protected void createTextHover(Control control){
		// One information popup is shared by all labels of this manager, and createVariableLabel
		// attaches each label's hover to it.
		fIC= XBeeTextHover.getInformationControlCreator().createInformationControl(control.getShell());
		fIC.setSizeConstraints(300, 600);
	}

	/**
	 * Creates the table displaying the XBee Pins used by the selected component.
	 * 
	 * @param component AbstractXBeeComponent that contains the XBee Pins 
	 *        shown in the table.
	 * @param parent Composite parent that will contain the table.
	 * 
	 * @return Control with the contents of the lower section.
	 */
	private Control createXBeePinsContents(final AbstractXBeeComponent component, Composite parent){

		// The rows deselect themselves through the listener below. The table is only for display,
		// and edits go through the editing support of the pin and Locked columns.
		final TableViewer pinsTable = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		pinsTable.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,3,4));
		// User can't select table rows.
		pinsTable.getTable().setHeaderVisible(true);
		pinsTable.getTable().setLinesVisible(false);
		pinsTable.getTable().setData(this);
		
		final TableColumn iconColumn = new TableColumn (pinsTable.getTable(), SWT.CENTER);
		iconColumn.setWidth(25);
		
		final TableViewerColumn idColumn = new TableViewerColumn(pinsTable, SWT.LEFT);
		idColumn.getColumn().setText("Component Pin");
		idColumn.getColumn().setWidth(100);
		
		final TableViewerColumn valueColumn = new TableViewerColumn(pinsTable, SWT.LEFT);
		valueColumn.getColumn().setText("XBee Pin Number");
		valueColumn.getColumn().setWidth(100);
		
		// The column index 1 (pin number) or 2 (Locked) tells PinEditingSupport which field to
		// edit.
		valueColumn.setEditingSupport(new PinEditingSupport(pinsTable, 1, editor));
		
		final TableViewerColumn dynamicColumn = new TableViewerColumn(pinsTable, SWT.CENTER);
		dynamicColumn.getColumn().setText("Locked");
		dynamicColumn.getColumn().setWidth(100);
		dynamicColumn.getColumn().setAlignment(SWT.CENTER);
		
		dynamicColumn.setEditingSupport(new PinEditingSupport(pinsTable, 2, editor));

		pinsTable.setContentProvider(new PinContentProvider());
		pinsTable.setLabelProvider(new PinTableLabelProvider());
		pinsTable.setInput(component.getPinDistribution());

		dynamicColumn.setLabelProvider(new CenteredImageLabelProvider());

		// Fill table layout
		AutoResizeTableLayout tableLayout = new AutoResizeTableLayout(pinsTable.getTable());
		
		// There are four weights for the four columns, in creation order: icon, pin, number and
		// Locked. They sum to 100, so each weight is a percentage of the width, with minimum
		// widths of 20 or 50 pixels.
		tableLayout.addColumnData(new ColumnWeightData(6, 20, true));
		tableLayout.addColumnData(new ColumnWeightData(42, 50, true));
		tableLayout.addColumnData(new ColumnWeightData(38, 50, true));
		tableLayout.addColumnData(new ColumnWeightData(14, 20, true));
		
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
		gridData.horizontalSpan = 1;
		pinsTable.getTable().setLayoutData(gridData);
		pinsTable.getTable().pack();

		pinsTable.getTable().addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				pinsTable.getTable().deselectAll();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				pinsTable.getTable().deselectAll();
			}
		});
		
		return parent;
	}
	
	/**
	 * Creates the table displaying the callbacks related to the selected component.
	 * 
	 * @param component AbstractXBeeComponent that contains the CodeSnippets 
	 *        shown in the table.
	 * @param parent Composite parent that will contain the table.
	 * 
	 * @return Control with the contents of the lower section.
	 */
	private Control createCallbacksContents(final AbstractXBeeComponent component, Composite parent){

		final TableViewer callbacksTable = new TableViewer(parent, SWT.BORDER | SWT.V_SCROLL);
		callbacksTable.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,3,4));
		// User can't select table rows.
		callbacksTable.getTable().setHeaderVisible(true);
		callbacksTable.getTable().setLinesVisible(false);
		callbacksTable.getTable().setData(this);
		
		final TableColumn iconColumn = new TableColumn (callbacksTable.getTable(), SWT.CENTER);
		iconColumn.setWidth(25);

		final TableViewerColumn idColumn = new TableViewerColumn(callbacksTable, SWT.LEFT);
		idColumn.getColumn().setText("Event");
		idColumn.getColumn().setWidth(100);

		final TableViewerColumn linkColumn = new TableViewerColumn(callbacksTable, SWT.CENTER);
		linkColumn.getColumn().setText("Link");
		linkColumn.getColumn().setWidth(100);
		linkColumn.getColumn().setAlignment(SWT.LEFT);

		callbacksTable.setContentProvider(new CallbackContentProvider());
		callbacksTable.setLabelProvider(new CallbackTableLabelProvider());
		callbacksTable.setInput(component.getCallbacks());

		// Fill table layout
		AutoResizeTableLayout tableLayout = new AutoResizeTableLayout(callbacksTable.getTable());
		
		// There are three weights for icon, event and link. They sum to 100.
		tableLayout.addColumnData(new ColumnWeightData(6, 20, true));
		tableLayout.addColumnData(new ColumnWeightData(47, 50, true));
		tableLayout.addColumnData(new ColumnWeightData(47, 50, true));
		
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
		gridData.horizontalSpan = 1;
		callbacksTable.getTable().setLayoutData(gridData);
		callbacksTable.getTable().pack();

		callbacksTable.getTable().addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				callbacksTable.getTable().deselectAll();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				callbacksTable.getTable().deselectAll();
			}
		});

		// Each row gets a Hyperlink placed into column 2 through a TableEditor. Links are made
		// only for the rows present now, so a later change of input does not add or remove them.
		for(int i = 0; i < callbacksTable.getTable().getItemCount(); i++){
			TableItem item = callbacksTable.getTable().getItem(i);

			Hyperlink cellLink = new Hyperlink(callbacksTable.getTable(), SWT.LEFT);
			cellLink.setText("Go to code...");
			// The row's data, a CodeSnippet, is stored on the link, and callbackLinkListener reads
			// it from there.
			cellLink.setData(item.getData());
			cellLink.setBackground(XBeeUIPlugin.getColor(0));
			cellLink.setForeground(XBeeUIPlugin.getColor(3));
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

	/**
	 * Creates the settings area contents for the selected XBee component.
	 * 
	 * @param component AbstractXBeeComponent whose settings are shown.
	 * @param parent Composite parent that will contain the settings.
	 * 
	 * @return Control with the contents of the right section.
	 */
	private Control createSettingsContents(AbstractXBeeComponent component, Composite parent){
		// Create space
		createLabel("", parent, 4);

		// Create the settings
		ArrayList<ComponentSetting> settings = component.getSettings();
		for(ComponentSetting setting : settings){
			createSetting(setting, parent);
		}
		// If the component has no declared settings, show a text indicating it
		if(!component.hasSettings()){
			createLabel("This component has not any setting.", parent, 4);
		}
		
		return parent;
	}

	/**
	 * Creates the settings area contents for the selected XBee component setting.
	 * 
	 * @param setting ComponentSetting whose settings is shown.
	 * @param parent Composite parent that will contain the value options.
	 * 
	 * @return Control with the contents of the right section.
	 */
	private Control createSettingsContents(ComponentSetting setting, Composite parent){
		createLabel("", parent, 4);
		createSettingPath(setting, parent);
		
		// Setting types: 3 group, 4 list, 7 table
		int settingType = setting.getType();
		if(settingType == 4){
			createDescription(setting.getTooltip(), parent);
			new SettingListControl(parent, SWT.NONE, setting, 4);
		}else if(settingType == 7){
			createDescription(setting.getTooltip(), parent);
			new SettingTableControl(parent, SWT.NONE, setting, 4);
		}else if(settingType == 3){
			createGroupSettingWithDescription(setting, parent);
		}else if(setting.isListElement()){
			createListValueSetting(setting,parent);
		}else if(setting.isTableElement()){
			createTableValueSetting((TableElementSetting) setting,parent);
		}else{
			createSettingWithDescription(setting, parent);
		}
		
		return parent;
	}
	
	/**
	 * Creates the description and chosen setting widgets.
	 * 
	 * @param setting ComponentSetting whose settings is shown.
	 * @param parent Composite parent that will contain the drivers.
	 */
	private void createSettingWithDescription(ComponentSetting setting, Composite parent){
		createDescription(setting.getTooltip(), parent);
		createSetting(setting, parent);
	}
	
	/**
	 * Creates the necessary controls to manage the settings.
	 * 
	 * @param setting {@link ComponentSetting} whose settings is shown.
	 * @param parent Composite parent that will contain the drivers.
	 */
	private void createSetting(ComponentSetting setting, Composite parent){
		// Hidden settings take no space, and a group with only hidden children shows just its
		// frame.
		if(!setting.isVisible()) return;
		
		// The type codes are 0, 2 and 6 for text, 1 for boolean, 5 for combo, 3 for group, 4 for
		// list, 7 for table and 8 for label. Any other type creates nothing.
		int settingType = setting.getType();
		// Types 0, 2 and 6 are edited through a text field
		if( (settingType == 0)||
			(settingType == 2)||
			(settingType == 6) ){
			createInputTextSetting(setting, parent);
		}else if(settingType == 1){ // boolean
			createBooleanSetting(setting, parent);
		}else if(settingType == 5){ // combo
			createComboSetting(setting, parent);
		}else if(settingType == 3){ // group
			createGroupSetting(setting, parent, false);
		}else if(settingType == 4){ // list
			new SettingListControl(parent, SWT.NONE, setting, 4);				
		}else if(settingType == 7){ // table
			new SettingTableControl(parent, SWT.NONE, setting, 4);
		}else if(settingType == 8){ // label
			createLabelSetting(setting, parent);
		}

	}
	
	/**
	 * Creates the group of settings.
	 * 
	 * @param setting ComponentSetting whose settings is shown.
	 * @param parent Composite parent that will contain the drivers.
	 */
	private void createGroupSettingWithDescription(ComponentSetting setting, Composite parent){
		createGroupSetting(setting, parent, true);
	}
	
	private void createGroupSetting(ComponentSetting setting, Composite parent, boolean addDescription){
		Group group = new Group(parent, SWT.NORMAL);
		group.setLayout(new GridLayout(4, false));
		group.setText(setting.getLabel());
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		if(addDescription) createDescription(setting.getTooltip(), group);
		ArrayList<ComponentSetting> settings = setting.getChildren();
		for(ComponentSetting child : settings){
			createSetting(child, group);
		}
	}
	
	/**
	 * Creates a radio available for the enabling/disabling of a setting.
	 * 
	 * @param setting ComponentSetting whose settings is shown.
	 * @param parent Composite parent that will contain the drivers.
	 */
	private void createBooleanSetting(ComponentSetting setting, Composite parent){
		Label uiLabel = createVariableLabel(setting.getLabel(), setting.isRequired(), parent, setting.getTooltip(),1);
		setting.setUILabel(uiLabel);
		createBooleanButtons(setting, parent);
	}
	
	
	/**
	 * Creates a radio available for the enabling/disabling of a setting.
	 * 
	 * @param setting ComponentSetting whose settings is shown.
	 * @param parent Composite parent that will contain the drivers.
	 */
	private void createBooleanButtons(ComponentSetting setting, Composite parent){
		Composite buttons = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttons.setLayout(layout);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// The matching is case-insensitive, and the pair shown (True/False, On/Off or Yes/No)
		// follows the stored value. Any other value, including empty, creates no radios.
		if(setting.getValue().toLowerCase().equals(TRUE_LABEL.toLowerCase())){
			createRadioButton(setting, buttons, TRUE_LABEL, true,1);
			createRadioButton(setting, buttons, FALSE_LABEL,false,1);
		}else if(setting.getValue().toLowerCase().equals(FALSE_LABEL.toLowerCase())){
			createRadioButton(setting, buttons, TRUE_LABEL, false,	1);
			createRadioButton(setting, buttons, FALSE_LABEL,true,1);
		}else if(setting.getValue().toLowerCase().equals(ON_LABEL.toLowerCase())){
			createRadioButton(setting, buttons, ON_LABEL, true,1);
			createRadioButton(setting, buttons, OFF_LABEL,false,1);
		}else if(setting.getValue().toLowerCase().equals(OFF_LABEL.toLowerCase())){
			createRadioButton(setting, buttons, ON_LABEL, false,1);
			createRadioButton(setting, buttons, OFF_LABEL,true,1);
		}else if(setting.getValue().toLowerCase().equals(YES_LABEL.toLowerCase())){
			createRadioButton(setting, buttons, YES_LABEL, true,1);
			createRadioButton(setting, buttons, NO_LABEL,false,1);
		}else if(setting.getValue().toLowerCase().equals(NO_LABEL.toLowerCase())){
			createRadioButton(setting, buttons, YES_LABEL, false,1);
			createRadioButton(setting, buttons, NO_LABEL,true,1);
		}
	}

	/**
	 * Creates the description, the value label and the value control
	 * of a list element setting.
	 * 
	 * @param setting ComponentSetting whose settings is shown.
	 * @param parent Composite parent that will contain the drivers.
	 */
	private void createListValueSetting(ComponentSetting setting, Composite parent){
		createDescription(setting.getTooltip(), parent);
		Label uiLabel = createVariableLabel("Value", setting.isRequired(), parent, setting.getTooltip(),1);
		setting.setUILabel(uiLabel);
		// Unknown value types fall back to a single-line text field.
		switch(setting.getType()){
		case 0 :
		case 2 :
		case 6 :
			createInputText(setting, parent, setting.getValue(),2,false,false,0);
			break;
		case 1 :
			createBooleanButtons(setting, parent);
			break;
		case 5 :
			createComboBox(setting, parent, 2);
			break;
		default:
			createInputText(setting, parent, setting.getValue(),2,false,false,0);
			break;
		}
	}
	
	/**
	 * Creates the description, the identifier controls and the value controls
	 * of a table entry setting.
	 * 
	 * @param setting ComponentSetting whose settings is shown.
	 * @param parent Composite parent that will contain the drivers.
	 */
	private void createTableValueSetting(TableElementSetting setting, Composite parent){
		createDescription("This is a table entry of the " + setting.getParent().getLabel() + " setting, please fill entry identifier and entry value.", parent);

		Label idLabel = createVariableLabel("Identifier", setting.isRequired(), parent, setting.getLabelTooltip(),1);
		setting.setIdentifierLabel(idLabel);
		
		// Boolean identifiers (type 1) are edited as text, unlike the boolean value below, which
		// uses radio buttons. Unknown types are treated as strings.
		switch(setting.getLabelType()){
		case 0 :
		case 1 :
		case 2 :
		case 6 :
			//Define the identifier.
			createIdentifierInputText(setting, parent, setting.getLabel(),2);
			break;
		case 5 :
			//Define the identifier
			createIdentifierCombo(setting, parent, 2);
			break;
		default : 
			//Define the identifier
			createIdentifierInputText(setting, parent, setting.getLabel(),2);
			// In default we assume it is a string
			break;
		}
		
		Label uiLabel = createVariableLabel("Value", setting.isRequired(), parent, setting.getTooltip(),1);
		setting.setUILabel(uiLabel);
		// The value editor follows setting.getType() and the identifier editor follows
		// getLabelType(). The two may differ.
		switch(setting.getType()){
		case 0 :
		case 2 :
		case 6 :
			createInputText(setting, parent, setting.getValue(),2,false,false,0);
			break;
		case 1 :
			createBooleanButtons(setting, parent); 
			break;
		case 5 :
			createComboBox(setting, parent, 2);
			break;
		default: 
			createInputText(setting, parent, setting.getValue(),2,false,false,0);
			// In default we assume it is a string
			break;
		}
	}

	/**
	 * Creates the label and the combo of a setting.
	 * 
	 * @param setting ComponentSetting whose settings is shown.
	 * @param parent Composite parent that will contain the drivers.
	 */
	private void createComboSetting(ComponentSetting setting, Composite parent){
		Label uiLabel = createVariableLabel(setting.getLabel(), setting.isRequired(), parent, setting.getTooltip(),1);
		setting.setUILabel(uiLabel);
		createComboBox(setting, parent, 2);
	}

	/**
	 * Creates a combo box with all the ComponentSetting possible values.
	 * 
	 * @param setting ComponentSetting whose value will be changed by the option checked.
	 * @param parent Composite parent that will contain the combo.
	 */
	public Combo createComboBox(ComponentSetting setting, Composite parent, int span){
		// The stored value is selected first. When it is empty or not among the options, the
		// default is tried and written back into the setting, so opening the panel can change the
		// model. When neither matches, nothing is selected.
		String defaultValue = setting.getDefaultValue();
		String[] possibleValues = new String[setting.getPossibleValues().size()];
		possibleValues = setting.getPossibleValues().toArray(possibleValues);
		Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, span, 1));
		combo.setItems(possibleValues);
		combo.setData(setting);
		combo.setEnabled(setting.isEnabled());
		boolean filled = false;
		combo.select(-1);
		if(setting.getValue().length()>0){
			for(int i = 0; i < combo.getItemCount(); i++){
				if(combo.getItem(i).equals(setting.getValue())){
					combo.select(i);
					filled = true;
					break;
				}
			}
		}
		combo.setVisibleItemCount(8);
		
		if(!filled && defaultValue != null && defaultValue.length()>0){
			for(int i = 0; i < combo.getItemCount(); i++){
				if(combo.getItem(i).equals(defaultValue)){
					combo.select(i);
					// Setting the value directly does not go through checkDependences, so the pin
					// resolver is skipped and the editor is not marked dirty.
					setting.setValue(defaultValue);
					filled = true;
					break;
				}
			}
		}
		combo.addSelectionListener(comboListener);
		return combo;
	}

	/**
	 * Creates the description and chosen setting widgets.
	 * 
	 * @param setting ComponentSetting whose description is shown.
	 * @param parent Composite parent that will contain the drivers.
	 */
	private void createInputTextSetting(ComponentSetting setting, Composite parent){
		Label uiLabel = createVariableLabel(setting.getLabel(), setting.isRequired(), parent, setting.getTooltip(),1);
		setting.setUILabel(uiLabel);
		createInputText(setting, parent, setting.getValue(),2,false,false,0);
	}
	
	/**
	 * Creates the description and chosen setting widgets.
	 * 
	 * @param setting ComponentSetting whose description is shown.
	 * @param parent Composite parent that will contain the drivers.
	 */
	private void createLabelSetting(ComponentSetting setting, Composite parent){
		Label uiLabel = createVariableLabel(setting.getLabel(), setting.isRequired(), parent, setting.getTooltip(),1);
		setting.setUILabel(uiLabel);
		createLabel(setting, parent,2);
	}
	
	/**
	 * Creates the description label.
	 * 
	 * @param description Text for the description.
	 * @param parent Composite parent that will contain the description.
	 */
	private void createDescription(String description, Composite parent){
		Label descriptionLabel = toolkit.createLabel(parent,description, SWT.WRAP);
		GridData descriptionData = new GridData(SWT.FILL, SWT.MIN, 
				false, false, 4, 1);
		// A width hint of 0 lets the wrapping label take the column width from the grid instead of
		// asking for the full length of its text on one line.
		descriptionData.widthHint = 0;

		descriptionLabel.setLayoutData(descriptionData);
		descriptionLabel.setBackground(XBeeUIPlugin.getColor(0));
		descriptionLabel.setForeground(XBeeUIPlugin.getColor(3));
		createLabel("", parent, 4);
	}
	
	/**
	 * Creates the settings path.
	 * 
	 * @param setting ComponentSetting whose value will be changed by the driver chosen.
	 * @param parent Composite parent that will contain the drivers.
	 */
	private void createSettingPath(ComponentSetting setting, Composite parent){
		FormText text = toolkit.createFormText(parent, true);
		text.setText(createLinkText(text, setting), true, false);
		HyperlinkSettings settings = new HyperlinkSettings(XBeeUIPlugin.getStandardDisplay());
		text.setHyperlinkSettings(settings);
		text.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// The activated link's label is the data key registered in createLinkText and
				// createParentLinkText.
				editor.getMainComposite().updateTreeSelection(e.widget.getData(e.getLabel()));
			}
		});
		GridData descriptionData = new GridData(SWT.FILL, SWT.MIN, false, false, 4, 1);
		descriptionData.widthHint = 0;

		text.setLayoutData(descriptionData);
		createLabel("", parent, 4);
	}
	
	/**
	 * Builds the breadcrumb markup in the form "component>parent>...>current". Each link target is
	 * saved on the FormText under its href text so that the link listener can look it up with
	 * e.getLabel(). Table elements show as "Entry" instead of their label.
	 */
	private String createLinkText(FormText text, ComponentSetting setting){
		// The key is the component name. A setting label equal to that name would overwrite this
		// entry in the FormText data.
		text.setData(setting.getComponent().getName(),setting.getComponent());
		String currentElement = "";
		if(setting.isTableElement()){
			currentElement = "Entry";
		}else{
			currentElement = setting.getLabel();
		}
		String parentText = "";
		if(setting.hasParent()){
			parentText = createParentLinkText(text, setting.getParent());
		}
		return "<form><p><a href=\"" + setting.getComponent().getName() + "\">" + setting.getComponent().getName() + "</a>>" + parentText + currentElement +"</p></form>";
	}
	
	/**
	 * Recurses up the parent chain so that the root ancestor comes first. Every ancestor is
	 * registered as FormText data under its label.
	 */
	private String createParentLinkText(FormText text, ComponentSetting setting){
		text.setData(setting.getLabel(),setting);
		if(setting.hasParent()){
			return createParentLinkText(text, setting.getParent()) + "<a href=\"" + setting.getLabel() + "\">" + setting.getLabel() + "</a>>";
		}else{
			return "<a href=\"" + setting.getLabel() + "\">" + setting.getLabel() + "</a>>";
		}
	}

	/**
	 * Creates a label in the Form panel.
	 * 
	 * @param text Text to be shown in the label.
	 * @param parent Composite parent that will contain the label.
	 * 
	 * @return Label with the text as caption.
	 */
	public Label createLabel(String text, Composite parent, int span){
		Label label = toolkit.createLabel(parent,text, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, span, 1));
		return label;
	}
	
	/**
	 * Creates a label in the Form panel.
	 * 
	 * @param setting ComponentSetting whose value is shown in the label.
	 * @param parent Composite parent that will contain the label.
	 * 
	 * @return Label with the setting value as caption.
	 */
	public Label createLabel(final ComponentSetting setting, Composite parent, int span){
		// The placeholder text is replaced at once by the setting's value.
		Label label = toolkit.createLabel(parent,"TEST", SWT.WRAP);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, span, 1));
		label.setText(setting.getValue());
		return label;
	}

	/**
	 * Creates a label in the Form panel.
	 * 
	 * @param text Text to appear as the identifier of the method.
	 * @param required Boolean to indicate if the value is mandatory to perform the action.
	 * @param parent Composite parent that will contain the label.
	 * 
	 * @return Label with the name of the function.
	 */
	public Label createVariableLabel(String text, boolean required, Composite parent, String tooltip, int span){
		// An empty placeholder label fills the first grid column, so label and control line up in
		// columns 2 to 4.
		Label iconLabel = new Label(parent,SWT.NONE);
		iconLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false,1,1));
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		// The tooltip text is kept as label data, and getHoverContent reads it from there.
		label.setData(tooltip);
		if(required){
			label.setText(label.getText()+"*");
		}
		label.setText(label.getText()+": ");
		label.setBackground(XBeeUIPlugin.getColor(0));
		label.setForeground(XBeeUIPlugin.getColor(2));
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, span, 1));

		XBeeTextHover.addHoverListenerToControl(fIC, label, this);
		return label;
	}

	/**
	 * Creates a Text for the chosen ComponentSetting.
	 * 
	 * @param setting ComponentSetting whose value will be changed by the driver chosen.
	 * @param parent Composite parent that will contain the drivers.
	 * @param value Value for the {@link Text} content.
	 * @param multiline If the {@link Text} will be single line or multiline.
	 * @param fillVertical If the {@link Text} will fill all the space vertically.
	 * @param height The height of the {@link Text}.
	 * 
	 * @return Text with the driver chosen as its content.
	 */
	private Text createInputText(Object setting, Composite parent, String value, int span, 
			boolean multiline, boolean fillVertical, int height){
		Text input;
		if(multiline){
			input = toolkit.createText(parent, value, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		}else{
			input = toolkit.createText(parent, value, SWT.BORDER | SWT.SINGLE);
		}
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, span,1);
		if(multiline){
			data.heightHint = height;
		}
		if(fillVertical){
			data.grabExcessVerticalSpace = true;
		}
		input.setLayoutData(data);
		// The instanceof checks contradict each other, so this branch never runs and an empty
		// value leaves the Text empty.
		if((value==null || value.length() < 1) && !(setting instanceof ComponentSetting) && setting != null && setting instanceof ComponentSetting){
			input.setText(((ComponentSetting)setting).getDefaultValue());
		}
		if(setting != null){
			input.addModifyListener(inputTextListener);
			input.setData(setting);
			if((setting instanceof ComponentSetting)){
				input.setEnabled(((ComponentSetting)setting).isEnabled());
				// Type 2 accepts decimal numbers, type 6 integer numbers
				if(((ComponentSetting)setting).getType() == 2){
					input.addKeyListener(floatListener);
				}else if(((ComponentSetting)setting).getType() == 6){
					input.addKeyListener(integerListener);
				}
			}
		}
		
		if(setting != null && ((setting instanceof AbstractXBeeComponent))){
			input.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
		}
		
		return input;
	}
	

	
	/**
	 * Creates a Text for the identifier of a table entry setting.
	 * 
	 * @param setting TableElementSetting whose identifier will be changed by the text.
	 * @param parent Composite parent that will contain the text.
	 * @param label Identifier for the {@link Text} content.
	 * @param span Number of columns the {@link Text} spans.
	 * 
	 * @return Text with the identifier as its content.
	 */
	private Text createIdentifierInputText(TableElementSetting setting, Composite parent, String label, int span){
		Text input = toolkit.createText(parent, label, SWT.BORDER | SWT.SINGLE);
			
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, span,1);
		input.setLayoutData(data);
		// Only a null label falls back to the default. An empty label stays empty.
		if(label == null){
			input.setText(setting.getDefaultLabel());
		}
		if(setting != null){
			input.addModifyListener(identifierTextListener);
			input.setData(setting);
			input.setEnabled(setting.isEnabled());
			if((setting.getLabelType() == 2)){
				input.addKeyListener(floatListener);
			}else if(setting.getLabelType() == 6){
				input.addKeyListener(integerListener);
			}
		}
		
		return input;
	}
	
	private Combo createIdentifierCombo(TableElementSetting setting, Composite parent, int span){
		// Same selection rule as createComboBox, applied to the identifier. The stored label is
		// tried first, then the default label, which is written back into the setting when it
		// matches.
		String defaultValue = setting.getDefaultLabel();
		String[] possibleValues = new String[setting.getLabelPossibleValues().size()];
		possibleValues = setting.getLabelPossibleValues().toArray(possibleValues);
		Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, span, 1));
		combo.setItems(possibleValues);
		combo.setData(setting);
		combo.setEnabled(setting.isEnabled());
		boolean filled = false;
		combo.select(-1);
		if(setting.getLabel().length()>0){
			for(int i = 0; i < combo.getItemCount(); i++){
				if(combo.getItem(i).equals(setting.getLabel())){
					combo.select(i);
					filled = true;
					break;
				}
			}
		}
		combo.setVisibleItemCount(8);
		
		if(!filled && defaultValue != null && defaultValue.length()>0){
			for(int i = 0; i < combo.getItemCount(); i++){
				if(combo.getItem(i).equals(defaultValue)){
					combo.select(i);
					setting.setLabel(defaultValue);
					filled = true;
					break;
				}
			}
		}
		combo.addSelectionListener(identifierComboListener);
		return combo;
	}

	/**
	 * Creates a Text for the chosen ComponentSetting.
	 * 
	 * @param parent Composite parent that will contain the drivers.
	 * @param value Value for the {@link Text} content.
	 * 
	 * @return Text with the content.
	 */
	public Text createInputText(Composite parent, String value, int span){
		return createInputText(null, parent, value, span, false,false,0);
	}
	
	/**
	 * Creates a multiline Text.
	 * 
	 * @param parent Composite parent that will contain the text.
	 * @param value Value for the {@link Text} content.
	 * @param fillVertical If the {@link Text} will fill all the space vertically.
	 * @param height The height of the {@link Text}.
	 * 
	 * @return Text with the value as its content.
	 */
	public Text createMultilineText(Composite parent, String value, int span, boolean fillVertical, 
			int height){
		return createInputText(null, parent, value, span, true, fillVertical, height);
	}

	/**
	 * Creates a radio button with the setting as its data and the selection listener for the button.  
	 * 
	 * @param setting ComponentSetting represented by the checkbox.
	 * @param parent Composite parent that will contain the radios.
	 * @param text Text to set in the radio button
	 * @param checked Boolean to indicate if the radio appears checked.
	 * @param span Number of columns the button spans.
	 * 
	 * @return Button representing the ComponentSetting and its sub-settings.
	 */
	public Button createRadioButton(ComponentSetting setting, Composite parent, String text, boolean checked, int span){
		Button radio = toolkit.createButton(parent, text, SWT.RADIO);
		radio.setSelection(checked);
		radio.setData(setting);
		radio.setEnabled(setting.isEnabled());
		radio.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, span, 1));
		radio.addSelectionListener(buttonListener);
		return radio;
	}

	public Button createSelectButton(ComponentSetting setting, Composite parent, String text, int span){
		Button selectButton = toolkit.createButton(parent, text, SWT.PUSH);
		selectButton.setData(setting);
		GridData data = new GridData(SWT.FILL, SWT.FILL, false, false,span, 1);
		data.widthHint = 50;
		selectButton.setLayoutData(data);
		selectButton.addSelectionListener(buttonListener);
		selectButton.setEnabled(setting.isEnabled());
		return selectButton;
	}
	
	
	public Button createIdentifierSelectButton(ComponentSetting setting, Composite parent, String text, int span){
		Button selectButton = toolkit.createButton(parent, text, SWT.PUSH);
		selectButton.setData(setting);
		GridData data = new GridData(SWT.FILL, SWT.FILL, false, false,span, 1);
		data.widthHint = 50;
		selectButton.setLayoutData(data);
		selectButton.setEnabled(setting.isEnabled());
		selectButton.addSelectionListener(identifierButtonListener);
		return selectButton;
	}

	/**
	 * Creates a hyperlink to be able to navigate to the object referenced by the ComponentSetting.
	 * 
	 * @param parent Composite parent that will contain the icon.
	 * @param text Text to show as a label of the button.
	 * 
	 * @return Hyperlink with the text as its content.
	 */
	public Hyperlink createDriverLabel(Composite parent, String text, int span){
		Hyperlink driver = toolkit.createHyperlink(parent, text, SWT.WRAP);
		GridData descriptionData = new GridData(SWT.FILL, SWT.MIN, 
				false, false, span, 1);
		descriptionData.widthHint = 0;

		driver.setLayoutData(descriptionData);
		driver.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
			}
		});
		return driver;
	}

	/**
	 * Method used to load a file from the local file system.
	 * 
	 * @param file Path and name of the file to load.
	 */
	public void openExternalFile(File file){
		// Only an existing regular file is opened. A directory or missing path shows an error
		// instead. Failure to open the editor is ignored.
		if(file.exists() && file.isFile()){
			IFileStore fileStore = EFS.getLocalFileSystem().getStore(file.toURI());
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				//Open the file on an Editor
				IDE.openEditorOnFileStore( page, fileStore );
			} catch ( PartInitException e ) {}
		}else{
			showError("Could not open file '"+file.getName()+"'. File does not exist.");
		}
	}
	
	/**
	 * Shows an error dialog with the given message.
	 */
	private void showError(final String message){
		// syncExec lets the dialog open on the UI thread even when this is called from another
		// thread.
		XBeeUIPlugin.getStandardDisplay().syncExec(new Runnable() {
			@Override
			public void run(){
				MessageDialog.openError(XBeeUIPlugin.getStandardDisplay().getActiveShell(),"Error",message);
			}
		});
	}

	private void showInformation(final String title, final String message){
		XBeeUIPlugin.getStandardDisplay().syncExec(new Runnable() {
			@Override
			public void run(){
				MessageDialog.openInformation(XBeeUIPlugin.getStandardDisplay().getActiveShell(),title,message);
			}
		});
	}
	
	/**
	 * Creates the link in the parent and returns it.
	 */
	public Composite createInformationLink(final AbstractXBeeComponent component, Composite parent, int span){
		Composite linkComp = toolkit.createComposite(parent, SWT.NORMAL);

		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		linkComp.setLayout(layout);
		linkComp.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, span, 1));

		Image icon = XBeeUIImages.getImage("IMG_BOOK_IMAGE");
		String text = "Show component description";

		Label image = toolkit.createLabel(linkComp, "");
		image.setImage(icon);
		Hyperlink hyperlink = toolkit.createHyperlink(linkComp, text, SWT.NORMAL);
		hyperlink.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
		hyperlink.setData(component);
		hyperlink.addHyperlinkListener(linkListener);
		return linkComp;
	}

	@Override
	public String getHoverContent(Control control) {
		// Hover content comes from Label data, which createVariableLabel sets to the tooltip
		// String. Any other Label data would fail the String cast.
		if(control instanceof Label && ((Label)control).getData() != null){
			String fullText = (String)((Label)control).getData();
			// Turns plain tooltip text into hover markup: CR is dropped, LF becomes <br>, and each
			// tab becomes four non-breaking spaces.
			fullText = fullText.replace("\r", "").replace("\n", "<br>").replace("\t", "<pre>&nbsp;&nbsp;&nbsp;&nbsp;</pre>");
			return fullText;
		}
		return null;
	}

	//Control listeners
	public KeyListener floatListener = new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			// Allows digits, '.', backspace, delete and left/right arrows. Every other key is
			// cancelled through doit=false. Nothing limits how many dots are typed or where they
			// go.
			if(((e.character <= '9' && e.character >= '0') || 
					e.keyCode == SWT.BS || e.keyCode==SWT.DEL || 
					e.keyCode==SWT.ARROW_RIGHT || e.keyCode==SWT.ARROW_LEFT ||
					e.character=='.')){
			}else{
				e.doit=false;
			}
		}
	};

	public KeyListener integerListener = new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			// Same filter as floatListener, but '-' is allowed in place of '.'. Where the minus
			// sign goes is not checked.
			if(((e.character <= '9' && e.character >= '0') || 
					e.keyCode == SWT.BS || e.keyCode==SWT.DEL || 
					e.keyCode==SWT.ARROW_RIGHT || e.keyCode==SWT.ARROW_LEFT ||
					e.character=='-')){
			}else{
				e.doit=false;
			}
		}
	};
	
	/**
	 * A key press on a control that carries data sets modifyingName. modifyNameListener then
	 * reacts only to edits the user typed. Programmatic setText calls made before any key press do
	 * not mark the editor dirty.
	 */
	public KeyListener nameListener = new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			if((e.widget.getData() != null)){
				modifyingName = true;
			}
		}
	};

	public ModifyListener inputTextListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			// The caret is saved before checkDependences runs, because a panel rebuild replaces
			// this Text and the new one needs the caret put back at the same spot.
			caretPosition = ((Text) e.widget).getCaretPosition();
			if(e.widget.getData() != null && e.widget.getData() instanceof ComponentSetting){
				ComponentSetting setting = (ComponentSetting) e.widget.getData();
				checkDependences(setting,((Text)e.widget).getText());
			}
		}
	};

	public ModifyListener identifierTextListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			if(e.widget.getData() != null && e.widget.getData() instanceof TableElementSetting){
				editor.setDirty(true);
				TableElementSetting setting = (TableElementSetting) e.widget.getData();
				setting.setLabel(((Text)e.widget).getText());
				editor.refreshTreeLabels();
				editor.validatePage();
			}
		}
	};
	
	public ModifyListener modifyNameListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			// The check on modifyingName keeps the initial fill of the name field from marking the
			// editor dirty.
			if((e.widget.getData() instanceof AbstractXBeeComponent) && modifyingName){
				editor.setDirty(true);
				editor.validatePage();
				editor.refreshTreeLabels();
			}
		}
	};

	public SelectionListener buttonListener = new SelectionListener() {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) { }

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Modify the setting referenced by the specified radioButton.
			if(e.widget.getData() != null){
				// Deselecting a radio also fires a selection event. Only the newly selected button
				// is handled, so each click is processed once and not once per button.
				Button button = ((Button) e.widget);
				if(!button.getSelection()){
					return;
				}
				ComponentSetting setting = (ComponentSetting)e.widget.getData();
				String newValue = "";
				// True/False, On/Off and Yes/No radios map to their label. Any other button leaves
				// newValue empty, and that empty string is passed to checkDependences.
				if((e.widget.getStyle() & SWT.RADIO) != 0 ){
					if(button.getText().toLowerCase().equals(TRUE_LABEL.toLowerCase())){
						newValue = TRUE_LABEL;
					}else if(button.getText().toLowerCase().equals(FALSE_LABEL.toLowerCase())){
						newValue = FALSE_LABEL;
					}else if(button.getText().toLowerCase().equals(ON_LABEL.toLowerCase())){
						newValue = ON_LABEL;
					}else if(button.getText().toLowerCase().equals(OFF_LABEL.toLowerCase())){
						newValue = OFF_LABEL;
					}else if(button.getText().toLowerCase().equals(YES_LABEL.toLowerCase())){
						newValue = YES_LABEL;
					}else if(button.getText().toLowerCase().equals(NO_LABEL.toLowerCase())){
						newValue = NO_LABEL;
					}
				}
				checkDependences(setting, newValue);
			}
		}
	};
	
	public SelectionListener identifierButtonListener = new SelectionListener() {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) { }

		@Override
		public void widgetSelected(SelectionEvent e) {
			// The page is validated before the label is changed, so this validation sees the
			// previous identifier.
			editor.validatePage();
			// Modify the setting referenced by the specified radioButton.
			if(e.widget.getData() != null){
				editor.setDirty(true);
				Button button = ((Button) e.widget);
				TableElementSetting setting = (TableElementSetting)e.widget.getData();
				if((e.widget.getStyle() & SWT.RADIO) != 0 ){
					if(button.getText().toLowerCase().equals(TRUE_LABEL.toLowerCase())){
						setting.setLabel(TRUE_LABEL);
					}else if(button.getText().toLowerCase().equals(FALSE_LABEL.toLowerCase())){
						setting.setLabel(FALSE_LABEL);
					}else if(button.getText().toLowerCase().equals(ON_LABEL.toLowerCase())){
						setting.setLabel(ON_LABEL);
					}else if(button.getText().toLowerCase().equals(OFF_LABEL.toLowerCase())){
						setting.setLabel(OFF_LABEL);
					}else if(button.getText().toLowerCase().equals(YES_LABEL.toLowerCase())){
						setting.setLabel(YES_LABEL);
					}else if(button.getText().toLowerCase().equals(NO_LABEL.toLowerCase())){
						setting.setLabel(NO_LABEL);
					}
				}else if((e.widget.getStyle() & SWT.PUSH) != 0){
				}
			}
		}
	};

	public SelectionListener comboListener = new SelectionListener() {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) { }

		@Override
		public void widgetSelected(SelectionEvent e) {
			if(e.widget.getData() != null && e.widget.getData() instanceof ComponentSetting){
				Combo combo = (Combo)e.widget;
				ComponentSetting setting = (ComponentSetting) e.widget.getData();
				checkDependences(setting, combo.getText());
			}
		}
	};
	
	public SelectionListener identifierComboListener = new SelectionListener() {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) { }

		@Override
		public void widgetSelected(SelectionEvent e) {
			editor.validatePage();
			editor.setDirty(true);
			Combo combo = (Combo)e.widget;
			TableElementSetting setting = (TableElementSetting) e.widget.getData();
			// Index -1 means no item is selected, and it is stored as an empty label rather than
			// as the combo text.
			if(combo.getSelectionIndex() == -1){
				setting.setLabel("");
			}else{
				setting.setLabel(combo.getText());
			}
			editor.refreshTreeLabels();
		}
	};

	/**
	 * Pushes a value edited in the UI into the model through the pin resolver. Returns at once
	 * when the value is unchanged, so repeated modify events for the same text do no work. On
	 * rejection the value is not stored, the tree is refreshed and an information dialog is shown,
	 * unless the resolver reports that the user cancelled. The panel is then rebuilt when the
	 * pins, callbacks or dependant settings may have changed, the page is validated, and focus
	 * goes back to the edited text field at the caret saved by inputTextListener.
	 */
	private void checkDependences(ComponentSetting setting, String newValue){
		if(setting.getValue().equals(newValue)){
			return;
		}
		String oldValue = setting.getLabel();
		boolean elementReplaced = false;
		// The value is stored only when the resolver accepts it. Without this, a value needing
		// pins already in use would be saved.
		if(XBeeResolutor.resolveSettingModification(setting, newValue, editor.getConfigurationContents(), 1, true)){
			setting.setValue(newValue);
			editor.setDirty(true);
		}else{
			// A rejected value is flagged like a replaced element so the panel is rebuilt below
			// and the control shows the stored value again instead of the rejected text.
			elementReplaced = true;
			if(!XBeeResolutor.getActionCanceled()){
				showInformation("Setting change Error", "Setting cannot be configured with that value. The new value requires one or more XBee " +
						"pins that are already being used by other components.\r\n\r\n" +
						"Setting has retorned to its previous value");
			}
			editor.refreshTreeLabels();
		}
		// This runs even when the change was rejected, so dependant settings re-evaluate against
		// whatever value the setting now holds.
		boolean dependenceApplied = checkSettingDependencyListeners(setting);
		if(elementReplaced || setting.hasPinDependences() || setting.hasCallbacksDependences() || dependenceApplied){
			// The settings area is rebuilt for what it currently shows: the whole component when
			// its data is the component, otherwise the single setting found by its ID.
			if(editor.getMainComposite().getSettingsArea().getData() instanceof AbstractXBeeComponent){
				editor.getMainComposite().updateTreeSelection(setting.getComponent());
			}else{
				editor.getMainComposite().updateTreeSelection(setting.getComponent().getSettingFromID(setting.getID()));
			}
			
		}
		editor.validatePage();
		// The area has just been recreated, so the old widget may be gone. The new one is found by
		// setting ID and focus is restored only when it is a Text.
		Control controlToFocus = findWidget(setting.getID(), editor.getMainComposite().getSettingsArea());
		if(controlToFocus != null && controlToFocus instanceof Text){
			controlToFocus.setFocus();
			if(controlToFocus instanceof Text){
				((Text)controlToFocus).setSelection(caretPosition, caretPosition);
			}
		}
	}
	
	/**
	 * Depth-first search for the first non-Composite control whose data is a ComponentSetting with
	 * the given ID. Composites are only searched through and never matched themselves, so a Group
	 * or button row is never returned. Returns null when nothing matches.
	 */
	private Control findWidget(String settingID, Control parent){
		if(parent instanceof Composite){
			Control widget = null;
			for(Control child : ((Composite)parent).getChildren()){
				if(child instanceof Composite){
					widget = findWidget(settingID, child);
					if(widget != null) return widget;
				}else{
					if(child.getData() != null && (child.getData() instanceof ComponentSetting)){
						if(((ComponentSetting)child.getData()).getID().equals(settingID)){
							return child;
						}
					}
				}
			}
			return null;
		}else{
			if(parent.getData() != null && (parent.getData() instanceof ComponentSetting)){
				if(((ComponentSetting)parent.getData()).getID().equals(settingID)){
					return parent;
				}
			}
			return null;
		}
	}
	
	/**
	 * Asks every dependant setting to re-apply its dependence and ORs the results together. All
	 * dependants are always visited, with no stopping at the first true. Null entries are skipped.
	 */
	private boolean checkSettingDependencyListeners(ComponentSetting setting){
		boolean dependenceApplied = false;
		if(setting.hasDependantSettings()){
			for(ComponentSetting dependantSetting : setting.getDependantSettings()){
				if(dependantSetting == null) continue;
				dependenceApplied |= dependantSetting.applySettingDependence();
			}
		}
		return dependenceApplied;
	}

	public IHyperlinkListener linkListener = new IHyperlinkListener() {
		@Override
		public void linkEntered(HyperlinkEvent e) {
			if(e.widget.getData() instanceof AbstractXBeeComponent){
				Hyperlink link = (Hyperlink)e.widget;
				link.setBackground(XBeeUIPlugin.getColor(0));
				link.setForeground(XBeeUIPlugin.getColor(3));
				link.getParent().layout();
			}
		}

		@Override
		public void linkActivated(HyperlinkEvent e) {
			if(e.widget.getData() != null){

				AbstractXBeeComponent component = (AbstractXBeeComponent) e.widget.getData();
				ComponentDescriptionDialog diag;

				//Create the descriptionDialog with the template if available
				if(XBeeUIPlugin.getComponentTemplates(project)!=null && XBeeUIPlugin.getComponentTemplates(project).containsKey(component.getID())){
					diag = new ComponentDescriptionDialog(new Shell(),  component.getLabel(), XBeeUIPlugin.getComponentTemplates(project).get(component.getID()));
				}else{
					diag = new ComponentDescriptionDialog(new Shell(), component.getLabel(), component);
				}
				diag.open();
			}
		}

		@Override
		public void linkExited(HyperlinkEvent e) {
		}
	};

	public IHyperlinkListener callbackLinkListener = new IHyperlinkListener() {
		@Override
		public void linkEntered(HyperlinkEvent e) {
			if(e.widget.getData() instanceof CodeSnippet){
				Hyperlink link = (Hyperlink)e.widget;
				link.setBackground(XBeeUIPlugin.getColor(0));
				link.setForeground(XBeeUIPlugin.getColor(5));
				link.getParent().layout();
			}
		}

		@Override
		public void linkActivated(HyperlinkEvent e) {
			if(e.widget.getData() != null){
				boolean callbackFound = false;

				CodeSnippet codeSnippet = (CodeSnippet) e.widget.getData();
				
				//Find the line where the callback is declared
				int line = XBeeUIPlugin.getCallbackLine(editor.getProject(), codeSnippet);
				//Prompt the user to save and retry if the lines could not be found and the content of the XBeeGraphicEditor is dirty
				if(line == -1){
					// Only a dirty editor is offered save-and-retry. When the editor is clean, a
					// -1 result goes straight to the error dialog.
					if(editor.isDirty()){
						if(!MessageDialog.openQuestion(XBeeUIPlugin.getStandardDisplay().getActiveShell(),
								"Could not find the callback",
								"The callback could not be found. It may be caused because the project is not saved.\r\n\r\n" +
										"Do you want to save the project and look for it again?")){
							return;
						}else{
							editor.getParentEditor().doSave(new NullProgressMonitor());
							line = XBeeUIPlugin.getCallbackLine(editor.getProject(), codeSnippet);
							if(line != -1){
								callbackFound = true;
							}
						}
					}
				}else{
					callbackFound = true;
				}
				//Show an error message if callback lines could not be found
				if(!callbackFound){
					MessageDialog.openError(XBeeUIPlugin.getStandardDisplay().getActiveShell(),
							"Could not find the callback",
							"Could not find the callback in the main.c file. Make sure you have not removed it by mistake.");
				}

				// Runs whenever a line was found, either at once or after the save. The opened
				// file is assumed to become the active editor and to be a TextEditor for the cast.
				if(line != -1){
					//Open the main.c file
					openExternalFile(XBeePlugin.getMainFile(editor.getProject()));
					//Select and scroll to the callback
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					TextEditor editor= (TextEditor) page.getActiveEditor();
					IDocument document= editor.getDocumentProvider().getDocument(editor.getEditorInput());
					try {
						// The found line is treated as a zero-based document line. A line past the
						// end of the document throws BadLocationException, which is only printed.
						editor.selectAndReveal(document.getLineOffset(line), 0);
					} catch (BadLocationException e1) {
						e1.printStackTrace();
					}
				}
			}
		}

		@Override
		public void linkExited(HyperlinkEvent e) {
			if(e.widget.getData() instanceof CodeSnippet){
				Hyperlink link = (Hyperlink)e.widget;
				link.setBackground(XBeeUIPlugin.getColor(0));
				link.setForeground(XBeeUIPlugin.getColor(3));
				link.getParent().layout();
			}
		}
	};
}
