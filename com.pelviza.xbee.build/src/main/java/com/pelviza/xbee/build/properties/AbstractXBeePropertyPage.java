/*
 * An abstract Eclipse project property page for the build settings of an XBee project: which
 * firmware library to use (an installed version from a combo, or a custom directory), the device
 * type and its memory size, a header option, a floating-point option and an application version
 * string. createContents builds the widget groups, has the subclass fill the protected fields with
 * stored values (initSavedValues), then pushes those fields into the widgets (loadPageValues) and
 * validates. Widget listeners copy user input back into the matching fields, and most of them
 * re-run checkState, which sets the error message and returns validity. Subclasses persist the
 * fields in performApply, which performOk calls.
 */
package com.pelviza.xbee.build.properties;

import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.workbench.ui.preferences.AbstractWorkbenchProperties;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.build.XBeeBuildPlugin;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractXBeePropertyPage extends AbstractWorkbenchProperties {

	/**
	 * Placeholder that refreshXBeeAPIVersions always adds first, at index 0 of the version combo,
	 * ahead of the installed versions.
	 */
	protected static final String SELECT_ONE = "<Select one>";

	// Widgets
	protected Button xbeeAPIVersionButton;
	protected Button xbeeAPICustomButton;
	private Combo xbeeAPIVersionCombo;
	private Text xbeeAPICustomText;
	protected Button xbeeAPICustomBrowse;

	protected Combo devicesCombo;
	
	protected Combo connectionCombo;
	private Button connectionUSBBDMButton;             
	private Button connectionOpenBDMButton;

	protected Combo memoryCombo;
	
	private Button addHeaderButton;
	
	private Button enableFloatButton;
	
	private Text appVersionText;

	// Internal variables
	protected boolean useXBeeAPIVersionVar = false;
	/**
	 * The radio listener and loadPageValues set these two flags together; the listener always
	 * makes them opposite.
	 */
	protected boolean useXBeeAPICustomVar = false;
	
	protected String xbeeAPIVersionVar;
	protected String xbeeAPICustomVar;
	
	protected String deviceTypeVar;

	/**
	 * getDeviceConnection returns this list object itself, so a caller's changes are seen by the
	 * page.
	 */
	protected ArrayList<String> deviceConnectionVar = new ArrayList<String>();
	
	protected String deviceMemoryVar;

	protected boolean enableFloatingVar;

	protected boolean addHeaderVar;

	protected boolean drawLayoutVar;
	
	protected String[] xbeeAPIVersions;

	protected String appVersionVar;
	
	// Backup variables
	protected String xbeeAPIPathBackup;
	
	protected String deviceMemoryBackup;

	// Variables
	private IResource resource;
	protected IProject project;

	public AbstractXBeePropertyPage() {
		super();
	}
	
	@Override
	protected Control createContents(Composite parent) {
		
		// Obtain the project
		resource = (IResource)getElement();
		// The cast assumes the page's element is a project; any other resource type throws
		// ClassCastException here.
		project = (IProject) resource;
		
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// General composite
		Composite composite = new Composite(parent, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(data);
		composite.setLayout(new GridLayout(1, false));
		
		// Panels
		createXBeeAPIGroup(composite);
		// Each group is created in turn inside the single-column composite, so this call order is
		// the top-to-bottom order on the page.
		createHeaderGroup(composite);
		createModuleGroup(composite);
		createAdvancedModuleGroup(composite);

		// initSavedValues must run after every widget exists and before loadPageValues, because
		// loadPageValues copies the fields it fills into those widgets.
		initSavedValues();
		loadPageValues();
		
		// Check if initial parameters are valid
		setValid(checkState());
		
		// Recorded after the saved values are loaded, so it holds the library path the page opened
		// with.
		xbeeAPIPathBackup = getXBeeAPIPath();
		// Attaches the page's context help id to the parent so the help key shows this topic.
		XBeeBuildPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(parent, "com.pelviza.xbee.build.xbee_project_properties");
		parent.layout(true);

		return composite;
	}

	protected abstract void createAdditionalGroups(Composite composite);

	private void createXBeeAPIGroup(Composite parent) {
		// Shared by both radio buttons; it decides from the version button alone, so any event in
		// which that button is not selected is treated as choosing the custom path.
		SelectionAdapter radioButtonListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Check selection
				if (xbeeAPIVersionButton.getSelection()) {
					useXBeeAPIVersionVar = true;
					useXBeeAPICustomVar = false;
				} else {
					useXBeeAPIVersionVar = false;
					useXBeeAPICustomVar = true;
				}

				// Both buttons are set again from the flags so the two radios and the two flags
				// stay in step.
				xbeeAPIVersionButton.setSelection(useXBeeAPIVersionVar);
				xbeeAPICustomButton.setSelection(useXBeeAPICustomVar);
				
				// Enable or disable API fields accordingly
				xbeeAPIVersionCombo.setEnabled(useXBeeAPIVersionVar);
				xbeeAPICustomText.setEnabled(useXBeeAPICustomVar);
				xbeeAPICustomBrowse.setEnabled(useXBeeAPICustomVar);
				
				// Switching mode changes what getXBeeAPIPath returns, so validity must be
				// rechecked.
				setValid(checkState());
			}
		};
		GridData data;
		Font font = parent.getFont();
		
		// General settings definition
		Group generalSettingsGroup = new Group(parent, SWT.NONE);
		generalSettingsGroup.setText("XBee Firmware Library settings");
		generalSettingsGroup.setLayout(new GridLayout(3, false));
		generalSettingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		generalSettingsGroup.setFont(font);
		
		// - Installed version radio button and text
		xbeeAPIVersionButton = new Button(generalSettingsGroup, SWT.RADIO);
		xbeeAPIVersionButton.setText("Select an XBee Firmware Library version:");
		xbeeAPIVersionButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		xbeeAPIVersionButton.addSelectionListener(radioButtonListener);

		// Read-only, so the text can only be one of the items added by refreshXBeeAPIVersions.
		xbeeAPIVersionCombo = new Combo(generalSettingsGroup, SWT.READ_ONLY);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 2;
		xbeeAPIVersionCombo.setLayoutData(data);
		xbeeAPIVersionCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				xbeeAPIVersionVar = xbeeAPIVersionCombo.getText();
				setValid(checkState());
			}
		});

		// - Custom version radio button and text
		xbeeAPICustomButton = new Button(generalSettingsGroup, SWT.RADIO);
		xbeeAPICustomButton.setText("Specify an XBee Firmware Library path:");
		xbeeAPICustomButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		xbeeAPICustomButton.addSelectionListener(radioButtonListener);

		xbeeAPICustomText = new Text(generalSettingsGroup, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		xbeeAPICustomText.setLayoutData(data);
		xbeeAPICustomText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Also fires when loadPageValues sets this text, so checkState runs before the
				// later fields are loaded; createContents checks again once loading ends.
				xbeeAPICustomVar = xbeeAPICustomText.getText();
				setValid(checkState());
			}
		});

		xbeeAPICustomBrowse = new Button(generalSettingsGroup, SWT.PUSH);
		xbeeAPICustomBrowse.setText("&Browse ...");
		setButtonLayoutData(xbeeAPICustomBrowse);
		// Starts disabled; only the radio listener and loadPageValues enable it, when the custom
		// path is chosen.
		xbeeAPICustomBrowse.setEnabled(false);
		xbeeAPICustomBrowse.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dirDialog = new DirectoryDialog(
						Display.getDefault().getActiveShell(), SWT.OPEN);
				dirDialog.setMessage("Select the path of the XBee Firmware Library");
				// The dialog opens at the directory currently typed, and open returns null if the
				// user cancels.
				dirDialog.setFilterPath(xbeeAPICustomText.getText());
				String path = dirDialog.open();
				if (path != null && path.length() != 0) {
					// On Windows the text is taken from the dialog's filter path with backslashes
					// turned into forward slashes, so C:\libs\xbee is stored as C:/libs/xbee.
					if (WorkbenchPlugin.isWindows()) {
						xbeeAPICustomText.setText(
								dirDialog.getFilterPath().replace('\\', '/'));
					} else {
						xbeeAPICustomText.setText(path);
					}
				}
				// Runs even on cancel; a changed text has already triggered the modify listener's
				// own check.
				setValid(checkState());
			}

		});
	}

	/** Creates the module group. */
	protected void createModuleGroup(Composite parent) {
		Font font = parent.getFont();
		
		// General settings definition
		Group xbeeSettingsGroup = new Group(parent, SWT.NONE);
		xbeeSettingsGroup.setText("XBee device settings");
		xbeeSettingsGroup.setLayout(new GridLayout(1, false));
		xbeeSettingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		xbeeSettingsGroup.setFont(font);
	
		// Device selection elements
		Label selectDeviceLabel = new Label(xbeeSettingsGroup, SWT.NONE);
		selectDeviceLabel.setText("Select your XBee Device:");
		
		// Its items are supplied later, by loadPageValues from the modules manager.
		devicesCombo = new Combo(xbeeSettingsGroup, SWT.READ_ONLY);
		devicesCombo.select(0);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 25;
		devicesCombo.setLayoutData(data);
		devicesCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deviceTypeVar = devicesCombo.getText();
				// updateMemoriesCombo reads deviceTypeVar, so the field has to be assigned before
				// this call.
				updateMemoriesCombo();
				setValid(checkState());
			}
		});

		Label deviceMemoryLabel = new Label(xbeeSettingsGroup, SWT.NONE);
		deviceMemoryLabel.setText("Select the memory size of the module:");
		
		memoryCombo = new Combo(xbeeSettingsGroup, SWT.READ_ONLY);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 25;
		memoryCombo.setLayoutData(data);
		memoryCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The memory list depends on the device, so a new device may replace this value
				// through updateMemoriesCombo.
				deviceMemoryVar = memoryCombo.getText();
				setValid(checkState());
			}
		});
	}
	
	/** Creates the header group. */
	protected void createHeaderGroup(Composite parent) {
		Font font = parent.getFont();
		GridData data;
		
		// General settings definition
		Group headerSettingsGroup = new Group(parent, SWT.NONE);
		headerSettingsGroup.setText("Application settings");
		headerSettingsGroup.setLayout(new GridLayout(2, false));
		headerSettingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		headerSettingsGroup.setFont(font);

		// Write header elements.
		addHeaderButton = new Button(headerSettingsGroup, SWT.CHECK);
		addHeaderButton.setText("Write a header with the pin legend in the main.c file.");
		data = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		addHeaderButton.setLayoutData(data);
		addHeaderButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// No checkState call, since checkState does not look at this option.
				addHeaderVar = addHeaderButton.getSelection();
			}
		});

		Label appVersionLabel = new Label(headerSettingsGroup, SWT.NONE);
		appVersionLabel.setText("Application version string:");
		data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		appVersionLabel.setLayoutData(data);
		
		appVersionText = new Text(headerSettingsGroup, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 1;
		appVersionText.setLayoutData(data);
		// Caps the application version string at 31 characters.
		appVersionText.setTextLimit(31);
		appVersionText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// checkState rejects an empty version string, so every edit re-checks the page.
				appVersionVar = appVersionText.getText();
				setValid(checkState());
			}
		});
		
		// Subclasses add their own widgets to this two-column group, after the version row.
		createAdditionalHeaderElements(headerSettingsGroup);
	}

	protected abstract void createAdditionalHeaderElements(Group headerSettingsGroup);
	
	/** Creates the Advanced module group. */
	protected void createAdvancedModuleGroup(Composite parent) {
		Font font = parent.getFont();
		GridData data;
		
		// General settings definition
		Group headerSettingsGroup = new Group(parent, SWT.NONE);
		headerSettingsGroup.setText("Advanced module settings");
		headerSettingsGroup.setLayout(new GridLayout(2, false));
		headerSettingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		headerSettingsGroup.setFont(font);
		
		// Advanced module features elements.
		enableFloatButton = new Button(headerSettingsGroup, SWT.CHECK);
		enableFloatButton.setText("Enable floating point.");
		data = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		enableFloatButton.setLayoutData(data);
		enableFloatButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Like the header checkbox, this flag does not affect checkState.
				enableFloatingVar = enableFloatButton.getSelection();
			}
		});
		
	}

	/**
	 * Refresh list of XBee API installed versions
	 */
	private void refreshXBeeAPIVersions(){
		// Save actual selected version
		String selectedValue = xbeeAPIVersionCombo.getText();

		// Clear all versions
		xbeeAPIVersionCombo.removeAll();

		// Load installed versions
		ArrayList<String> xbeeAPIVersions = XBeePlugin.getXBeeAPIInstalledVersions(
				XBeePlugin.getDefault().getXBeeDirPreference());
		// The placeholder is added before the null check, so the combo always has at least one
		// item.
		xbeeAPIVersionCombo.add(SELECT_ONE);
		// With no installed versions the placeholder alone is selected.
		if (xbeeAPIVersions == null) {
			xbeeAPIVersionCombo.select(0);
			return;
		}
		for (int i = 0; i < xbeeAPIVersions.size(); i++) {
			xbeeAPIVersionCombo.add(xbeeAPIVersions.get(i));
		}

		// Set the version that was previously selected if it is still in
		// the list
		if (selectedValue != null
				&& selectedValue.length() > 0
				&& xbeeAPIVersionCombo.indexOf(selectedValue) > -1) {
			// A previous selection missing from the new list leaves nothing selected;
			// loadPageValues then sets the saved version text.
			xbeeAPIVersionCombo.select(xbeeAPIVersionCombo.indexOf(selectedValue));
		}
	}
	
	/**
	 * Returns the file path of the XBee API, according to user selection.
	 * 
	 * @return XBee API file path.
	 */
	public String getXBeeAPIPath() {
		// Follows the radio button rather than the flag fields: an installed version is resolved
		// against the library directory preference, and a custom path is the raw text, which may
		// be empty.
		if (xbeeAPIVersionButton.getSelection()) {
			return XBeePlugin.getXBeeAPIDirectory(
					XBeePlugin.getDefault().getXBeeDirPreference(),
							xbeeAPIVersionCombo.getText());
		} else {
			return xbeeAPICustomText.getText();
		}
	}

	/** Returns true if the XBee API installed version is used. False otherwise. */
	public boolean getUseXBeeAPIVersion() {
		return useXBeeAPIVersionVar;
	}

	/** Returns the XBee API installed version. */
	public String getXBeeAPIVersion() {
		return xbeeAPIVersionVar;
	}

	/** Returns true if the XBee API custom path is used. False otherwise. */
	public boolean getUseXBeeAPICustom() {
		return useXBeeAPICustomVar;
	}

	/** Returns the XBee API custom path. */
	public String getXBeeAPICustom() {
		return xbeeAPICustomVar;
	}
	
	/** Returns the XBee device type. */	
	public String getDeviceType() {
		return deviceTypeVar;
	}
	
	/** Returns the write header. */	
	public boolean getWriteHeader() {
		return addHeaderVar;
	}
	
	/** Returns whether floating point is enabled. */	
	public boolean getEnableFloating() {
		return enableFloatingVar;
	}
	
	/** Returns the draw layout flag. */	
	public boolean getDrawLayout() {
		return drawLayoutVar;
	}

	/** Returns the available connection. */	
	public ArrayList<String> getDeviceConnection() {
		// Nothing in this class adds to the list; its contents come from subclasses.
		return deviceConnectionVar;
	}
	
	/** Returns the selected device memory. */	
	public String getDeviceMemory() {
		return deviceMemoryVar;
	}

	/** Returns the application version string. */
	public String getAppVersion() {
		return appVersionVar;
	}
	
	protected abstract void initDefaults();

	/**
	 * Must leave xbeeAPIVersionVar, xbeeAPICustomVar and appVersionVar non-null, because
	 * loadPageValues passes them to SWT setText, which throws on null.
	 */
	protected abstract void initSavedValues();
	
	/**
	 * Refreshes the version list first so that setting the saved version text can match an
	 * existing item.
	 */
	protected void loadPageValues() {
		refreshXBeeAPIVersions();

		xbeeAPIVersionButton.setSelection(useXBeeAPIVersionVar);
		xbeeAPICustomButton.setSelection(useXBeeAPICustomVar);
		xbeeAPIVersionCombo.setEnabled(useXBeeAPIVersionVar);
		xbeeAPIVersionCombo.setText(xbeeAPIVersionVar);
		xbeeAPICustomText.setEnabled(useXBeeAPICustomVar);
		xbeeAPICustomText.setText(xbeeAPICustomVar);
		xbeeAPICustomBrowse.setEnabled(useXBeeAPICustomVar);
		
		// Guarded because a subclass that overrides createModuleGroup may not create the device
		// combo.
		if (devicesCombo != null) {
			devicesCombo.setItems(XBeePlugin.getDefault().getXBeeModulesManager().getSupportedModulesNames()
					.toArray(new String[XBeePlugin.getDefault().getXBeeModulesManager().getSupportedModulesNames().size()]));
			// The memory combo is filled only when a device type was saved; otherwise it stays
			// empty until the user picks a device.
			if (deviceTypeVar != null) {
				devicesCombo.setText(deviceTypeVar);
				updateMemoriesCombo();
			}
		}
		
		addHeaderButton.setSelection(addHeaderVar);
		appVersionText.setText(appVersionVar);
	}

	/**
	 * Rebuilds the memory list for deviceTypeVar and keeps deviceMemoryVar if it is still offered;
	 * otherwise the field itself is replaced by the device's default, so a stale saved value is
	 * silently changed.
	 */
	private void updateMemoriesCombo(){
		// Clear previous items.
		memoryCombo.removeAll();
		
		// Add combo items according to the device type.
		memoryCombo.setItems(XBeePlugin.getDefault().getXBeeModulesManager().getSupportedMemorySizes(deviceTypeVar)
				.toArray(new String[XBeePlugin.getDefault().getXBeeModulesManager().getSupportedMemorySizes(deviceTypeVar).size()]));
		
		// Depending on the saved configuration, update the selected one.
		boolean memorySelected = false;
		// The loop does not stop at the first match; a duplicate item only sets the same text
		// again.
		if (deviceMemoryVar != null)
			for (String item : memoryCombo.getItems())
				if (item.equals(deviceMemoryVar)) {
					memoryCombo.setText(deviceMemoryVar);
					memorySelected = true;
				}
		// For example, a saved size absent from the new device's list leaves memorySelected false,
		// so both the combo and the field take the default size.
		if (deviceMemoryVar == null || !memorySelected) {
			// Saved configuration is invalid, initialize with default value.
			memoryCombo.setText(XBeePlugin.getDefault().getXBeeModulesManager().getDefaultSelectedMemory(deviceTypeVar));
			deviceMemoryVar = XBeePlugin.getDefault().getXBeeModulesManager().getDefaultSelectedMemory(deviceTypeVar);
		}
	}
	
	/**
	 * Subclasses store the page fields here; performOk calls it before the base class completes.
	 */
	protected abstract void performApply();

	/** Checks if the input fields are correct. */
	@Override
	public boolean checkState() {
		// Checks run in a fixed order and the first failure sets its error message and returns
		// false: empty path, missing or non-directory path, invalid path syntax, non-library
		// directory, then empty version string.
		String XBeeAPIPath = getXBeeAPIPath();
		// An empty result means the custom text is blank, or no usable version is resolved.
		if (XBeeAPIPath == null || XBeeAPIPath.length() < 1) {
			if (xbeeAPIVersionButton.getSelection())
				setErrorMessage("Select an XBee Firmware Library version.");
			else
				setErrorMessage("XBee Firmware Library path must be specified.");
			return false;
		}

		// Only the local file system is checked; the path must already exist as a directory.
		File file = new File(XBeeAPIPath);
		if (!file.exists() || !file.isDirectory()) {
			if (xbeeAPIVersionButton.getSelection()) {
				String version = xbeeAPIVersionCombo.getItem(xbeeAPIVersionCombo.getSelectionIndex());
				setErrorMessage(version + " is not a valid XBee Firmware Library directory.");
			} else
				setErrorMessage(XBeeAPIPath + " is not an existing directory.");
			return false;
		}

		// The empty Path instance is only used to call isValidPath on the chosen string.
		Path path = new Path("");
		if (!path.isValidPath(XBeeAPIPath)) {
			if (xbeeAPIVersionButton.getSelection()) {
				String version = xbeeAPIVersionCombo.getItem(xbeeAPIVersionCombo.getSelectionIndex());
				setErrorMessage(version + " is not a valid XBee Firmware Library directory.");
			} else
				setErrorMessage(XBeeAPIPath + " is not an existing directory.");
			return false;
		}

		// Existing directories can still fail here if they are not recognised as firmware library
		// directories.
		if (!XBeePlugin.isXBeeAPIDirectory(XBeeAPIPath)) {
			if (xbeeAPIVersionButton.getSelection()) {
				// With no combo selection there is no version name to show, so the generic prompt
				// is used.
				if (xbeeAPIVersionCombo.getSelectionIndex() != -1)
					setErrorMessage(xbeeAPIVersionCombo.getItem(xbeeAPIVersionCombo.getSelectionIndex()) + " is not a valid XBee Firmware Library version.");
				else
					setErrorMessage("Select an XBee Firmware Library version.");
			} else
				setErrorMessage(XBeeAPIPath + " is not an XBee Firmware Library directory.");
			return false;
		}

		// The version string is checked only after the library path passes every test.
		if (getAppVersion() == null || getAppVersion().length() == 0) {
			setErrorMessage("Application version string must be specified.");
			return false;
		}
		

		// On success the error is cleared and the page's normal message is shown instead.
		setErrorMessage(null);
		setMessage("Digi XBee Extensions Configuration");
		return true;
	}

	// Called when OK is hit
	@Override
	public boolean performOk() {
		// Settings are stored first, so they are saved before the base class finishes the OK
		// action.
		performApply();
		return super.performOk();
	}
}
