package com.pelviza.xbee.build.ui.wizards.pages;

import com.pelviza.xbee.XBeeModulesManager;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.build.XBeeBuildPlugin;
import com.pelviza.xbee.models.modules.AbstractXBeeModule;
import com.pelviza.xbee.models.modules.IXBeeModule;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class XBeeDeviceSettingsWizardPage extends WizardPage {
	
	public static final String XBEE_DEVICE_PAGE = "com.pelviza.xbee.build.ui.wizards.XBee"; //$NON-NLS-1$
	
	public static final String PAGE_TITLE = "XBee application project";
	public static final String PAGE_DESCRIPTION = "Configure the XBee Device settings.";
	
	// Dialog fields.
	private Composite workArea;
	
	private Combo devicesCombo;
	private Button connectionPEUSBBDMButton;
	private Button connectionUSBBDMButton;
	private Button connectionOpenBDMButton;
	
	private Button enableFloatButton;
	
	private Combo memoryCombo;
	
	private Label imageDeviceLabel;
	
	// Page value variables.
	private String deviceModuleVar;
	private ArrayList<String> deviceConnectionVar = new ArrayList<String>();
	private String deviceMemoryVar;
	
	private String contextHelpID;
	
	private boolean enableFloatingVar;
	
	private HashMap<String, Image> deviceImages = new HashMap<String, Image>();
	
	/**
	 * Wizard page for general XBee Device settings.
	 * 
	 * @param pageName Page name.
	 * @param title Page title.
	 * @param description Page description.
	 * @param contextHelpID Context page help identifier.
	 * 
	 * @see #createControl(Composite)
	 * @see org.eclipse.jface.dialogs.DialogPage#setTitle(String)
	 * @see org.eclipse.jface.dialogs.DialogPage#setDescription(String)
	 */
	public XBeeDeviceSettingsWizardPage(String pageName, String title, String description, String contextHelpID) {
		super(pageName);
		this.contextHelpID = contextHelpID;
		if (title != null) {
			setTitle(title);
		} else {
			setTitle(PAGE_TITLE);			
		}
		
		if (description != null) {
			setDescription(description);
		} else {
			setDescription(PAGE_DESCRIPTION);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse
	 * .swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		workArea = new Composite(parent, SWT.NONE);
		workArea.setLayout(new GridLayout(1, true));
		workArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Create the group to configure the XBee Device module settings.	
		createModuleGroup(workArea);
		
		createAdvancedModuleGroup(workArea);
		
		// Defaults must be set before loadPageValues, which reads deviceModuleVar to pick the
		// combo entry, the image and the memory list.
		initXBeeDeviceSettings();
		
		// Runs after both groups exist because it writes into devicesCombo, memoryCombo and
		// imageDeviceLabel.
		loadPageValues();
		
		parent.layout();
		
		Dialog.applyDialogFont(parent);
		
		addHelpContext(workArea);
		
		setErrorMessage(null);
		setMessage(null);
		setControl(workArea);
		
		// Validate the page.
		validatePage();
	}
	
	/**
	 * Create the module group.
	 * 
	 * <p>Create the group and add the {@code Combo}s with the 
	 * available XBee Devices and memory sizes.</p>
	 * 
	 * @param parent The parent composite.
	 * 
	 * @see org.eclipse.swt.widgets.Composite
	 * @see org.eclipse.swt.widgets.Group
	 * @see org.eclipse.swt.widgets.Combo
	 * @see org.eclipse.swt.widgets.Label
	 */
	private void createModuleGroup(Composite parent){
		
		// Create the group.
		Group settingsGroup = new Group(parent, SWT.NONE);
		settingsGroup.setLayout(new GridLayout(2, false));
		settingsGroup.setText("XBee Device Settings");
		settingsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite settingsComposite = new Composite(settingsGroup, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginRight = 20;
		settingsComposite.setLayout(layout);
		settingsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		Composite imageComposite = new Composite(settingsGroup, SWT.NONE);
		layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		imageComposite.setLayout(layout);
		// Spans four rows so the image sits beside the whole settings column instead of pushing it
		// down.
		imageComposite.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, true, 1, 4));
		
		// Create the label to indicate the XBee modules devices combo.
		Label selectDeviceLabel = new Label(settingsComposite, SWT.NONE);
		selectDeviceLabel.setText("Select your XBee Device:");
		
		// Create the Combo to select the XBee Device module.
		devicesCombo = new Combo(settingsComposite, SWT.READ_ONLY);	
		// The combo has no items yet at this point, so this select has no visible effect; the real
		// selection is made in loadPageValues.
		devicesCombo.select(0);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 25;
		devicesCombo.setLayoutData(data);
		
		devicesCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deviceModuleVar = devicesCombo.getText();
				// The memory list depends on the module, so it is refilled on every module change,
				// keeping the previous memory only if the new module also offers it.
				imageDeviceLabel.setImage(getXBeeModulesManager().getModuleImage(deviceModuleVar));
				updateMemoriesCombo();
				// The image size can change with the module, so the image composite is laid out
				// again.
				imageDeviceLabel.getParent().layout();
				validatePage();
			}
		});
		
		// Spacer.
		new Label(settingsComposite, SWT.NONE);
		
		// Create the label to indicate the XBee memory sizes Combo.
		Label deviceMemoryLabel = new Label(settingsComposite, SWT.NONE);
		deviceMemoryLabel.setText("Select the memory size of the module:");
		
		// Create the Combo to select the XBee memory sizes
		memoryCombo = new Combo(settingsComposite, SWT.READ_ONLY);	
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 25;
		memoryCombo.setLayoutData(data);
		
		memoryCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deviceMemoryVar = memoryCombo.getText();
				validatePage();
			}
		});
		
		// Spacer.
		new Label(settingsComposite, SWT.NONE);
		
		// Create the label with the XBee Device selected image.
		imageDeviceLabel = new Label(imageComposite, SWT.NONE);	
	}
	
	protected void createAdvancedModuleGroup(Composite parent) {
		Font font = parent.getFont();

		Group headerSettingsGroup = new Group(parent, SWT.NONE);
		headerSettingsGroup.setText("Advanced module settings");
		headerSettingsGroup.setLayout(new GridLayout(2, false));
		headerSettingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		headerSettingsGroup.setFont(font);

		enableFloatButton = new Button(headerSettingsGroup, SWT.CHECK);
		enableFloatButton.setText("Enable floating point.");
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		enableFloatButton.setLayoutData(data);
		enableFloatButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The float flag is stored only on user change, so it stays false until the box is
				// ticked.
				enableFloatingVar = enableFloatButton.getSelection();
			}
		});
	}
	
	public AbstractXBeeModule getModule() {
		// Assumes a module name was set; with an unknown name the manager lookup result is used
		// without a null check.
		IXBeeModule selectedModule = getXBeeModulesManager().getModule(deviceModuleVar);
		selectedModule.setSelectedConnections(deviceConnectionVar);
		selectedModule.setMemory(deviceMemoryVar);
		// The cast relies on the manager handing out AbstractXBeeModule instances.
		return (AbstractXBeeModule)selectedModule;
	}
	
	/**
	 * Returns the XBee Device module name.
	 * 
	 * @return The XBee device module name.
	 * 
	 * @see java.lang.String
	 */
	public String getDevice() {
		return deviceModuleVar;
	}
	
	/**
	 * Returns the live list, so callers that change it change the page state.
	 */
	public ArrayList<String> getDeviceConnection() {
		return deviceConnectionVar;
	}
	
	public String getDeviceMemory() {
		return deviceMemoryVar;
	}
	
	public boolean getEnableFloat() {
		return enableFloatingVar;
	}
	
	protected void addHelpContext(Composite parent) {
		XBeeBuildPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(parent, contextHelpID);
	}
	
	private XBeeModulesManager getXBeeModulesManager() {
		return XBeePlugin.getDefault().getXBeeModulesManager();
	}
	
	/**
	 * Initialize the XBee Device module settings with the defaults values.
	 * 
	 * <p>The default module is selected, along with its default connections
	 * and its default memory size.</p>
	 */
	private void initXBeeDeviceSettings() {
		
		// The default module name must match one of the names the modules manager knows, since
		// every later lookup (connections, memory, image) is keyed by it.
		deviceModuleVar = "XBee ZB (S2B)";
		
		// The list field is only appended to, so calling this more than once would repeat the
		// default connections; it runs once from createControl.
		deviceConnectionVar.addAll(getXBeeModulesManager().getDefaultConnections(deviceModuleVar));
		
		deviceMemoryVar = getXBeeModulesManager().getDefaultSelectedMemory(deviceModuleVar);
	}
	
	/**
	 * Fills all the Combos and actualizes the page values and labels
	 * with the values selected in the wizard page.
	 * 
	 * @see #devicesCombo
	 * @see #imageDeviceLabel
	 * @see #deviceModuleVar
	 */
	private void loadPageValues() {
		devicesCombo.setItems(
				getXBeeModulesManager().getSupportedModulesNames().toArray(new String[getXBeeModulesManager().getSupportedModulesNames().size()]));
		// A module name is always set by initXBeeDeviceSettings first, but the guard keeps the
		// page usable if the default is removed.
		if (deviceModuleVar != null) {
			devicesCombo.setText(deviceModuleVar);
			imageDeviceLabel.setImage(getXBeeModulesManager().getModuleImage(deviceModuleVar));
			updateMemoriesCombo();
		}	
	}
	
	/**
	 * Fills the memory combo  and actualizes the page values and labels
	 * with the values selected in the wizard page.
	 * 
	 * @see #memoryCombo
	 * @see #deviceMemoryVar
	 */
	private void updateMemoriesCombo() {
		// Update the memory combo list.
		memoryCombo.removeAll();
		// The list is rebuilt from the manager for the current module; if the module has no memory
		// sizes the combo ends up empty.
		memoryCombo.setItems(
				getXBeeModulesManager().getSupportedMemorySizes(deviceModuleVar).toArray(new String[getXBeeModulesManager().getSupportedMemorySizes(deviceModuleVar).size()]));
		// Select the previous memory value if it is selected.
		boolean memorySelected = false;
		// Keep the user's previous memory choice only when the new module offers the same size.
		if (deviceMemoryVar != null) {
			for (String item : memoryCombo.getItems()) {
				if (item.equals(deviceMemoryVar)) {
					memoryCombo.setText(deviceMemoryVar);
					memorySelected = true;
				}
			}			
		}
		// Otherwise, select the default one.
		if (deviceMemoryVar == null || !memorySelected) {
			memoryCombo.setText(getXBeeModulesManager().getDefaultSelectedMemory(deviceModuleVar));
			deviceMemoryVar = getXBeeModulesManager().getDefaultSelectedMemory(deviceModuleVar);
		}
	}
	
	/**
	 * Validates the page.
	 * 
	 * <p>The page selections are always considered valid.</p>
	 * 
	 * @return {@code true}.
	 * 
	 * @see org.eclipse.jface.wizard.WizardPage#setErrorMessage(java.lang.String)
	 * @see org.eclipse.jface.wizard.WizardPage#setPageComplete(boolean)
	 */
	private boolean validatePage() {
		// The combos are read-only and always hold a value, so the page is always complete.
		setErrorMessage(null);
		setPageComplete(true);
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		// Relies on createControl having run, as workArea is created there.
		super.setVisible(visible);
		// Give focus to workArea by default.
		workArea.setFocus();
	}
}
