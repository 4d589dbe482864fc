package com.pelviza.xbee.ui.editors.models;

import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.dialogs.BooleanSelectDialog;
import com.pelviza.xbee.ui.editors.dialogs.ComboSelectDialog;
import com.pelviza.xbee.ui.editors.internal.XBeeTextHover;
import com.pelviza.xbee.ui.editors.providers.IControlHoverContentProvider;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Class that represents a composite with a given ComponentSetting of list type. 
 * Instantiating this control on another composite will allow to handle lists and tables
 * for modifying their content.
 *
 */
public abstract class AbstractSettingListControl extends Composite implements IControlHoverContentProvider{

	// Variables.
	protected TableViewer elementsTable;
	
	protected Button addButton; 
	protected Button removeButton;
	protected Button editButton;
	
	// The list represented by the table.
	protected ComponentSetting setting;
	
	// The element selected in the table.
	protected ComponentSetting selectedElement;
	
	/**
	 * Number of grid columns this control spans in its parent's layout.
	 */
	private int horizontalSpan;
	
	/**
	 * Hover popup shared by the label of this control.
	 */
	protected IInformationControl fIC;
	/**
	 * Data starts as the setting and is returned by getData for the hover support, in place of the
	 * widget's own data.
	 */
	protected Object data;

	/**
	 * Contructor of the class that will create a composite control on a 
	 * given parent and which will contain a given list ComponentSetting. 
	 * 
	 * @param parent Composite where the control is going to be added.
	 * @param style Style of the composite.
	 * @param setting List setting that the control is next to handle on
	 * the given parent.
	 * @param horizontalSpan Single or double column for the control.
	 */
	public AbstractSettingListControl(Composite parent, int style, ComponentSetting setting,int horizontalSpan){
		// The hover must exist before createContents, since the label registers the hover listener
		// during creation.
		super(parent,style);
		this.setting = setting;
		this.horizontalSpan=horizontalSpan;
		data=setting;
		createTextHover(parent);
		createContents(parent);
	}

	/**
	 * Creates all components of the control. This creation is always the same, 
	 * independently of the setting/component represented by the control.
	 * 
	 * @param parent Composite where the control is going to be added.
	 */
	private void createContents(Composite parent){
		// Four columns: the icon label and the three-column title label fill the first row; the
		// table and buttons use the columns after that.
		GridLayout layout=new GridLayout(4,false);
		layout.marginHeight=0;
		layout.marginWidth=0;
		setLayout(layout);
		setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,horizontalSpan,1));
		
		createListLabel(this);
		createTable(this);
		createButtons(this);

		layout();
	}

	/**
	 * Creates the title and or label of the list represented by the control.
	 * 
	 * @param parent Composite where the label is going to be added.
	 */
	private void createListLabel(Composite parent){
		Label iconLabel=new Label(parent,SWT.NONE);
		iconLabel.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,false,1,1));
		
		// Create the label composed by: Name (plus '*' if required) and ': '
		Label label=new Label(parent,SWT.NONE);
		label.setText(setting.getLabel());
		// The tooltip is stored as the label's data so getHoverContent can read it back.
		label.setData(setting.getTooltip());
		if (setting.isRequired())
			label.setText(label.getText()+"*");
		label.setText(label.getText()+": ");
		label.setBackground(XBeeUIPlugin.getColor(0));
		label.setForeground(XBeeUIPlugin.getColor(2));
		label.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,false,3,1));
		
		XBeeTextHover.addHoverListenerToControl(fIC,label,this);
		setting.setUILabel(label);
	}
	
	/**
	 * Creates the table visualizing the content of the list represented by 
	 * the control.
	 * 
	 * @param parent Composite where the table is going to be added.
	 */
	protected abstract void createTable(Composite parent);
	
	/**
	 * Created the basic buttons for editing the content of the list. The buttons created 
	 * are the same, independently of the type of the setting represented by the control.
	 * 
	 * @param parent Composite where the buttons are going to be added.
	 */
	protected void createButtons(Composite parent){
		String elementName=getButtonsElementName();
		createAddButton(parent,elementName);
		createRemoveButton(parent,elementName);
		createEditButton(parent,elementName);
	}
	
	protected void createMenu(){
		ComponentsListContextMenu menu=new ComponentsListContextMenu(this);
		elementsTable.getTable().setMenu(menu.getMenu());
	}
	
	/**
	 * Creates the 'Add' button for adding a new element to the list.
	 * 
	 * @param parent Composite where the button is going to be added.
	 * @param elementName Name of the element representing the buttons. If
	 * 'element' is inserted then the buttons names are 'Add element', 
	 * 'Remove element', 'Edit element'. It depends of the type of elements
	 * contained by the list represented by the control.
	 */
	protected void createAddButton(Composite parent,String elementName){
		
		addButton = new Button(parent,SWT.PUSH);
		addButton.setText("Add " + elementName+"...");

		GridData data = new GridData(SWT.FILL,SWT.FILL,false,false);
		data.widthHint=100;
		addButton.setLayoutData(data);
		addButton.setEnabled(setting.isEnabled());
		
		addButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				handleAddPressed();
			}
		});
	}
	
	/**
	 * Creates the 'Remove' button for removing an element from the list.
	 * 
	 * @param parent Composite where the button is going to be added.
	 * @param elementName Name of the element representing the buttons. If
	 * 'element' is inserted then the buttons names are 'Add element', 
	 * 'Remove element', 'Edit element'. It depends of the type of elements
	 * contained by the list represented by the control.
	 */
	protected void createRemoveButton(Composite parent,String elementName){
		
		removeButton = new Button(parent,SWT.PUSH);
		removeButton.setText("Remove " + elementName);

		GridData data = new GridData(SWT.FILL,SWT.FILL,false,false);
		data.widthHint = 100;
		removeButton.setLayoutData(data);
		// Remove and Edit start disabled because no element is selected yet; checkButtonStatus
		// enables them once there is a selection.
		removeButton.setEnabled(false);
		
		removeButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				handleRemovePressed();
			}
		});
	}
	
	/**
	 * Creates the 'Edit' button for editing the content of an element in the list.
	 * 
	 * @param parent Composite where the button is going to be added.
	 * @param elementName Name of the element representing the buttons. If
	 * 'element' is inserted then the buttons names are 'Add element', 
	 * 'Remove element', 'Edit element'. It depends of the type of elements
	 * contained by the list represented by the control.
	 */
	protected void createEditButton(Composite parent,String elementName){
		
		editButton = new Button(parent,SWT.PUSH);
		editButton.setText("Edit "+elementName);

		GridData data = new GridData(SWT.FILL,SWT.FILL,false,false);
		data.widthHint = 100;
		editButton.setLayoutData(data);
		editButton.setEnabled(false);
		
		editButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				handleEditPressed();
			}
		});
	}
	
	protected abstract void handleAddPressed();
	
	/**
	 * After removing, the selection is cleared so Remove and Edit become disabled again on
	 * refresh.
	 */
	protected void handleRemovePressed(){
		if (selectedElement != null){
			setting.removeChild(selectedElement);
			selectedElement=null;
			
			refreshControl();
		}
	}
	
	protected abstract void handleEditPressed();
	
	/**
	 * Checks whether the buttons 'Add', 'Remove' and 'Edit' should be enabled or disabled. 
	 */
	protected void checkButtonStatus(){
		if(addButton!=null)
			addButton.setEnabled(setting.isEnabled());
		if(removeButton!=null)
			removeButton.setEnabled((selectedElement!=null)&&setting.isEnabled());
		if(editButton!=null)
			editButton.setEnabled((selectedElement!=null)&&setting.isEnabled());
	}
	
	// Set the info hover shell and related commands.
	protected void createTextHover(Control control){
		fIC=XBeeTextHover.getInformationControlCreator().createInformationControl(control.getShell());
        fIC.setSizeConstraints(300, 600);
	}
	
	@Override
	public String getHoverContent(Control control){
		// Converts the tooltip to HTML for the hover: carriage returns are dropped, newlines
		// become line breaks, and tabs become four non-breaking spaces.
		if (control instanceof Label && ((Label)control).getData() != null)
			return ((String)((Label)control).getData()).replace("\r", "").replace("\n", "<br>").replace("\t", "<pre>&nbsp;&nbsp;&nbsp;&nbsp;</pre>");
		else 
			return null;
	}
	
	@Override
	public void setData(Object data) {
		this.data=data;
	}

	@Override
	public Object getData() {
		return data;
	}
	
	
	public abstract String getButtonsElementName();

	
	private void refreshTreeViewer(){
		setting.getComponent().getConfigurationContent().getEditor().refreshTreeLabels();
	}
	
	protected void changeTreeViewerSelection(Object selection){
		setting.getComponent().getConfigurationContent().getEditor().getMainComposite().updateTreeSelection(selection);
	}
	
	public void setEditorDirty(){
		setting.getComponent().getConfigurationContent().getEditor().setDirty(true);
	}
	
	protected void validatePage(){
		setting.getComponent().getConfigurationContent().getEditor().validatePage();
	}
	
	/**
	 * When setting is null, a new required STRING setting is created under the next free name of
	 * the list label, given the value and added to the list or table.
	 */
	protected void showInputValueDialog(String title,String description,String initialValue, ComponentSetting setting, IInputValidator validator){
		InputDialog dialog=new InputDialog(XBeeUIPlugin.getStandardDisplay().getActiveShell(),
				title,description,initialValue,validator);
				
		if (dialog.open() == Window.OK){
			String elementValue=dialog.getValue();
			if(setting==null){
				setting=new ComponentSetting(this.setting.getComponent(),this.setting.getFirstFreeName(this.setting.getLabel()));
				setting.setRequired(true);
				setting.setTooltip("The following setting is a fixed value of a list.");
				setting.setType(ComponentSetting.STRING);
				addNewElement(setting, elementValue);
				return;
			}
			setting.setValue(elementValue);
		}

	}
	
	/**
	 * Adds a setting created by a value dialog to the list or table with the given value, as the
	 * callers of the dialogs keep no reference to it.
	 */
	private void addNewElement(ComponentSetting newSetting, String value) {
		if (this.setting.getType() == ComponentSetting.TABLE_TYPE_SETTING)
			newSetting.setAsTableElement();
		else
			newSetting.setAsListElement();
		newSetting.setParent(this.setting);
		newSetting.setValue(value);
		this.setting.addChild(newSetting);
		refreshControl();
	}
	
	protected boolean showComboValueDialog(String title, String description, String initialValue, ComponentSetting setting){
		// Without a setting, the possible values are those of the list.
		ComponentSetting valuesSetting = setting != null ? setting : this.setting;
		String[] strArray=new String[valuesSetting.getPossibleValues().size()];
		valuesSetting.getPossibleValues().toArray(strArray);

		ComboSelectDialog dialog=new ComboSelectDialog(XBeeUIPlugin.getStandardDisplay().getActiveShell(),
				title,description,initialValue,strArray);

		if (dialog.open() == Window.OK){
			String elementValue=dialog.getValue();
			if (setting==null){
				setting=new ComponentSetting(this.setting.getComponent(),this.setting.getFirstFreeName(this.setting.getLabel()));
				setting.setRequired(true);
				setting.setTooltip("The following setting is a fixed value of a list.");
				setting.setType(ComponentSetting.COMBO);
				addNewElement(setting, elementValue);
				return true;
			}
			setting.setValue(elementValue);
			return true;
		}
		return false;
	}
	
	protected boolean showBooleanValueDialog(String title, String description, boolean initialValue, ComponentSetting setting){
		BooleanSelectDialog dialog=new BooleanSelectDialog(XBeeUIPlugin.getStandardDisplay().getActiveShell(),
				title,description,initialValue);

		if (dialog.open() == Window.OK){
			// The boolean answer is stored as the text "true" or "false".
			String elementValue=String.valueOf(dialog.getValue());
			if(setting==null){
				setting=new ComponentSetting(this.setting.getComponent(),this.setting.getFirstFreeName(this.setting.getLabel()));
				setting.setRequired(true);
				setting.setTooltip("The following setting is a fixed value of a list.");
				setting.setType(ComponentSetting.BOOLEAN);
				addNewElement(setting, elementValue);
				return true;
			}
			setting.setValue(elementValue);
			return true;

		}
		return false;
	}
	
	protected IInputValidator createValidator(ComponentSetting setting){
		if(setting!=null)
			return new SettingValidator(setting);
		return new DefaultValidator();
	}
	
	private class DefaultValidator implements IInputValidator{
		public String isValid(String input){
			//Check the input is long enough.
			if (input==null||input.trim().length()<1)
				return "Value cannot be blank.";
			return null;
		}
	}

	private class SettingValidator implements IInputValidator{
		
		private ComponentSetting setting; 
		
		public SettingValidator(ComponentSetting setting){
			this.setting=setting;
		}
		/**
		 * The input is checked by setting it on the real setting and then always restoring the
		 * original value, so validation leaves the setting unchanged.
		 */
		public String isValid(String input){
			String originalValue=setting.getValue();
			setting.setValue(input);
			if (!setting.validateSetting()){
				setting.setValue(originalValue);
				// The trailing newline and space keep the error text on its own line in the
				// dialog.
				return setting.getErrorMessage()+"\n ";
			}
			setting.setValue(originalValue);
			return null;
		}
	}
	
	/**
	 * Order matters: the editor is marked dirty and the tree labels are refreshed before the table
	 * is re-bound to the current children, then buttons and page validity are updated.
	 */
	public void refreshControl(){
		setEditorDirty();
		refreshTreeViewer();
		elementsTable.setInput(setting.getChildren());
		elementsTable.refresh(true);
		checkButtonStatus();
		validatePage();
	}
	
	protected boolean isListOrContainer(ComponentSetting setting){
		if (setting == null)
			return false;
		// LIST, OBJECT and SETTING types can hold child settings; every other type and a null
		// setting are rejected.
		if (setting.getType() != ComponentSetting.LIST && setting.getType() != ComponentSetting.OBJECT && setting.getType() != ComponentSetting.SETTING)
			return false;
		return true;
	}
	
	public Object getSelectedElement(){
		return selectedElement;
	}
	
	public Control getControl(){
		return elementsTable.getControl();
	}
	
	public ComponentSetting getSetting(){
		return setting;
	}
}
