/*
 * Builds the project name and location wizard page for an XBee application, adding two groups to
 * the base page. The first group picks the XBee Firmware Library, either as an installed version
 * from a combo or as a custom directory. The second holds the main.c header option and the
 * application version string. createProjectAdditionalSettingsGroup builds the controls, seeds the
 * backing fields from plugin preferences, copies them into the controls and then validates. After
 * that, widget listeners copy each edit into a *Var field and revalidate, so the getters return
 * the latest choices.
 */
package com.pelviza.xbee.build.ui.wizards.pages;

import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.xbee.XBeePlugin;

import java.io.File;
import java.util.ArrayList;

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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class XBeeNameLocationPage extends AbstractNameLocationPage {
	
	// Constants.
	public static final String PAGE_TITLE = "XBee application project";
	public static final String PAGE_DESCRIPTION = "Create a new XBee application project";
	/**
	 * Placeholder that refreshXBeeAPIVersions always adds at combo index 0; initXBeeAPISettings
	 * also stores it as the version when the custom path mode is chosen.
	 */
	protected static final String SELECT_ONE = "<Select one>";
	
	// Variables.
	protected Button xbeeAPIVersionButton;
	protected Button xbeeAPICustomButton;
	
	private Combo xbeeAPIVersionCombo;
	private Text xbeeAPICustomText;
	
	protected Button xbeeAPICustomBrowse;
	
	private Button addHeaderButton;
	
	private Text appVersionText;
	
	/**
	 * These two flags stay mutually exclusive: initXBeeAPISettings and the radio listener always
	 * set one true and the other false, and they drive which input controls are enabled.
	 */
	protected boolean useXBeeAPIVersionVar = false;
	protected boolean useXBeeAPICustomVar = false;
	
	/**
	 * Holds the combo text; it changes only at init and on combo selection, so it may equal
	 * SELECT_ONE.
	 */
	protected String xbeeAPIVersionVar;
	protected String xbeeAPICustomVar;
	
	private boolean addHeaderVar;
	/**
	 * Starts empty from initAppSettings and is refilled through the version text field's modify
	 * listener, including when the project name changes.
	 */
	protected String appVersionVar;

	/**
	 * Creates the page.
	 * 
	 * @param pageName
	 * @param title
	 * @param description
	 */
	public XBeeNameLocationPage(String pageName, String title, String description) {
		super(pageName);
		// A null title or description falls back to this class's PAGE_TITLE or PAGE_DESCRIPTION
		// constants.
		if (title != null)
			setTitle(title);
		else
			setTitle(PAGE_TITLE);
		if (description != null)
			setDescription(description);
		else
			setDescription(PAGE_DESCRIPTION);
	}

	/* (non-Javadoc)
	 * @see com.pelviza.xbee.build.ui.wizards.pages.AbstractNameLocationPage#createProjectAdditionalSettingsGroup(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createProjectAdditionalSettingsGroup(Composite parent) {
		// Create XBee API group.
		createXBeeAPIGroup(parent);
		
		// Create app header group.
		createHeaderGroup(parent);
		
		// Intialize XBee API settings.
		initXBeeAPISettings();
		
		// Initialize app settings.
		initAppSettings();
		
		// Load page values.
		loadPageValues();
		
		// Refresh wizard page completing state.
		setPageComplete(validatePage());
	}
	
	/**
	 * Lays out two rows in a three-column grid: the version radio with the combo spanning two
	 * columns, then the custom radio with the path text and the Browse button.
	 */
	private void createXBeeAPIGroup(final Composite parent) {
		
		// Radio button listener.
		SelectionAdapter radioButtonListener = new SelectionAdapter() {
			// Shared by both radio buttons; it reads only the version button, so whichever button
			// fires, the version button's state decides the mode.
			public void widgetSelected(SelectionEvent e) {
				if (xbeeAPIVersionButton.getSelection()) {
					useXBeeAPIVersionVar = true;
					useXBeeAPICustomVar = false;
				} else {
					useXBeeAPIVersionVar = false;
					useXBeeAPICustomVar = true;
				}
				// Forces both radios to match the flags, then enables only the controls of the
				// chosen mode and revalidates, since the path that validatePage checks depends on
				// the mode.
				xbeeAPIVersionButton.setSelection(useXBeeAPIVersionVar);
				xbeeAPICustomButton.setSelection(useXBeeAPICustomVar);
				xbeeAPIVersionCombo.setEnabled(useXBeeAPIVersionVar);
				xbeeAPICustomText.setEnabled(useXBeeAPICustomVar);
				xbeeAPICustomBrowse.setEnabled(useXBeeAPICustomVar);
				setPageComplete(validatePage());
			};
		};

		// Get the font of the parent.
		Font xbeeAPIFont = parent.getFont();
	
		// Create group.
		Group generalSettingsGroup = new Group(parent, SWT.NONE);
		generalSettingsGroup.setText("XBee Firmware Library settings");
		generalSettingsGroup.setLayout(new GridLayout(3, false));
		generalSettingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		generalSettingsGroup.setFont(xbeeAPIFont);
		
		// Select version button.
		xbeeAPIVersionButton = new Button(generalSettingsGroup, SWT.RADIO);
		xbeeAPIVersionButton.setText("Select an XBee Firmware Library version:");
		xbeeAPIVersionButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		xbeeAPIVersionButton.addSelectionListener(radioButtonListener);
	
		// Versions combo.
		xbeeAPIVersionCombo = new Combo(generalSettingsGroup, SWT.READ_ONLY);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		xbeeAPIVersionCombo.setLayoutData(data);
		xbeeAPIVersionCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The combo is read-only, so this is always one of its items, possibly SELECT_ONE.
				xbeeAPIVersionVar = xbeeAPIVersionCombo.getText();
				setPageComplete(validatePage());
			}
		});

		// Select custom path button.
		xbeeAPICustomButton = new Button(generalSettingsGroup, SWT.RADIO);
		xbeeAPICustomButton.setText("Specify an XBee Firmware Library path:");
		xbeeAPICustomButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		xbeeAPICustomButton.addSelectionListener(radioButtonListener);
	
		// Custom path text field.
		xbeeAPICustomText = new Text(generalSettingsGroup, SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		xbeeAPICustomText.setLayoutData(data );
		xbeeAPICustomText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				xbeeAPICustomVar = xbeeAPICustomText.getText();
				setPageComplete(validatePage());
			}
		});
		
		// Browse button.
		xbeeAPICustomBrowse = new Button(generalSettingsGroup, SWT.PUSH);
		xbeeAPICustomBrowse.setText("&Browse ...");
		setButtonLayoutData(xbeeAPICustomBrowse);
		// Starts disabled; loadPageValues later enables it when custom mode was chosen by
		// initXBeeAPISettings.
		xbeeAPICustomBrowse.setEnabled(false);
        xbeeAPICustomBrowse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                // The dialog opens over the active shell, starting at whatever path the text field
                // currently holds.
                DirectoryDialog dirDialog =  new DirectoryDialog(Display.getDefault().getActiveShell(), SWT.OPEN);
                dirDialog.setMessage("Select the path of the XBee API");
                dirDialog.setFilterPath(xbeeAPICustomText.getText());
                String path = dirDialog.open();
                // A null or empty result means no directory was chosen; the field is left as is,
                // but the page is still revalidated.
                if (path != null && path.length() != 0) {
                    // On Windows the dialog's filter path is used with backslashes turned into
                    // forward slashes, so C:\libs\xbee becomes C:/libs/xbee; elsewhere the
                    // returned path is used unchanged.
                    if (WorkbenchPlugin.isWindows())
                    	xbeeAPICustomText.setText(dirDialog.getFilterPath().replace('\\', '/'));
                    else
                    	xbeeAPICustomText.setText(path);
                    xbeeAPICustomVar = xbeeAPICustomText.getText();
                }
                setPageComplete(validatePage());
            }
        });
	}
	
	/**
	 * Two-column grid: the check box spans both columns, then the version label and text share a
	 * row.
	 */
	private void createHeaderGroup(final Composite parent) {
		
		// Get the font of the parent.
		Font writeHeaderFont = parent.getFont();
		
		// Create group.
		Group headerSettingsGroup = new Group(parent, SWT.NONE);
		headerSettingsGroup.setText("Application settings");
		headerSettingsGroup.setLayout(new GridLayout(2, false));
		headerSettingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		headerSettingsGroup.setFont(writeHeaderFont);
		
		// Add header check button.
		addHeaderButton = new Button(headerSettingsGroup, SWT.CHECK);
		addHeaderButton.setText("Write a header with the pin legend in the main.c file.");
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		addHeaderButton.setLayoutData(data);
		addHeaderButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only records the flag; validatePage does not check it, so no revalidation is
				// needed here.
				addHeaderVar = addHeaderButton.getSelection();
			}
		});
		
		// Application version string label.
		Label appVersionLabel = new Label(headerSettingsGroup, SWT.NONE);
		appVersionLabel.setText("Application version string:");
		data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		appVersionLabel.setLayoutData(data);
		
		// Application version string text field.
		appVersionText = new Text(headerSettingsGroup, SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		appVersionText.setLayoutData(data);
		// Caps typed input at 31 characters.
		appVersionText.setTextLimit(31);
		appVersionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				appVersionVar = appVersionText.getText();
				setPageComplete(validatePage());
			}
		});
		
		// Modify listener added to the project name field to update
		// the application version.
		projectNameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Every project name edit overwrites the version field, which fires that field's
				// own listener, so appVersionVar is updated and the page revalidated; a hand-typed
				// version is lost on the next name change.
				appVersionText.setText(projectNameField.getText());
			}
		});
	}
	
	/**
	 * Loads the page values into the controls.
	 */
	protected void loadPageValues() {
		
		// XBee API path.
		if (XBeePlugin.getDefault().getXBeeAPIDir() != null)
			refreshXBeeAPIVersions(XBeePlugin.getDefault().getXBeeAPIDir());
		// The combo is only refilled when the plugin has an API directory; otherwise it keeps no
		// items. The flags and values set by the init methods are then pushed into the controls,
		// so those methods must run first.
		xbeeAPIVersionButton.setSelection(useXBeeAPIVersionVar);
		xbeeAPICustomButton.setSelection(useXBeeAPICustomVar);
		xbeeAPIVersionCombo.setEnabled(useXBeeAPIVersionVar);
		xbeeAPIVersionCombo.setText(xbeeAPIVersionVar);
		xbeeAPICustomText.setEnabled(useXBeeAPICustomVar);
		// A null custom path, possible when no API directory is configured, is shown as an empty
		// field.
		xbeeAPICustomText.setText(xbeeAPICustomVar != null ? xbeeAPICustomVar : "");
		xbeeAPICustomBrowse.setEnabled(useXBeeAPICustomVar);
		
		// Application settings.
		addHeaderButton.setSelection(addHeaderVar);
		// Setting the text fires the modify listener, which stores the same value and revalidates.
		appVersionText.setText(appVersionVar);
	}
	
	/**
	 * Refreshes the versions in the versions combo.
	 * 
	 * @param xbeeAPIPAth
	 *            the path of the XBee API.
	 */
	private void refreshXBeeAPIVersions(String xbeeAPIPAth) {
		
		// Remove the old elements.
		xbeeAPIVersionCombo.removeAll();
		
		// Load the new XBee API versions.
		ArrayList<String> xbeeAPIVersions = XBeePlugin.getXBeeAPIInstalledVersions(XBeePlugin.getDefault().getXBeeDirPreference());
		
		// Add select one element.
		xbeeAPIVersionCombo.add(SELECT_ONE);
		
		// Without any installed versions the combo holds only SELECT_ONE, which is selected.
		if (xbeeAPIVersions == null) {
			// Select <Select one> element.
			xbeeAPIVersionCombo.select(0);
			return;
		}
		
		// Add all versions to the combo.
		for (int i = 0; i < xbeeAPIVersions.size(); i++)
			xbeeAPIVersionCombo.add(xbeeAPIVersions.get(i));
		
		// Load the version of the current XBee API path.
		String version = XBeePlugin.getXBeeAPIVersion(xbeeAPIPAth);
		// The list comes from the directory preference, while the parameter only picks which entry
		// to select. For example, if the path's version "1.2" is not listed, indexOf gives -1 and
		// SELECT_ONE at index 0 is selected.
		int index = -1;
		if (version != null)
			index = xbeeAPIVersionCombo.indexOf(version);
		if (index != -1)
			xbeeAPIVersionCombo.select(index);
		else
			// Select <Select one> element.
			xbeeAPIVersionCombo.select(0);
	}
	
	/**
	 * Returns the path of the XBee API according to the selected options.
	 * 
	 * @return The XBee API path.
	 */
	public String getXBeeAPIPath() {
		// In version mode the combo text is resolved under the directory preference; in custom
		// mode the raw text field value is returned.
		if (xbeeAPIVersionButton.getSelection())
			return XBeePlugin.getXBeeAPIDirectory(XBeePlugin.getDefault().getXBeeDirPreference(), xbeeAPIVersionCombo.getText()); 
		else
			return xbeeAPICustomText.getText();
	}
	
	public boolean getUseXBeeAPIVersion() {
		return useXBeeAPIVersionVar;
	}
	
	public String getXBeeAPIVersion() {
		return xbeeAPIVersionVar;
	}
	
	public boolean getUseXBeeAPICustom() {
		return useXBeeAPICustomVar;
	}
	
	public String getXBeeAPICustom() {
		return xbeeAPICustomVar;
	}
	
	public boolean getWriteHeader(){
		return addHeaderVar;
	}
	
	public String getAppVersion() {
		return appVersionVar;
	}
	
	/**
	 * Initializes the XBee API settings.
	 */
	private void initXBeeAPISettings() {

		// Custom mode is chosen when no path is configured, the path is empty, no version can be
		// read from it, or the plugin reports that version selection is off. In that case the
		// configured path prefills the custom field.
		String xbeeAPIPath = XBeePlugin.getDefault().getXBeeAPIDir();
		
		// Use the custom path unless a known version is configured and selected.
		if ((xbeeAPIPath == null) || xbeeAPIPath.equals("") || (XBeePlugin.getXBeeAPIVersion(xbeeAPIPath) == null)
				|| !XBeePlugin.getDefault().getXBeeAPIVersionSelection()){
			useXBeeAPIVersionVar = false;
			useXBeeAPICustomVar = true;
			xbeeAPIVersionVar = SELECT_ONE;
			xbeeAPICustomVar = xbeeAPIPath;
		}
		else {
			// Version mode starts with the version read from the configured path and an empty
			// custom field.
			useXBeeAPIVersionVar = true;
			useXBeeAPICustomVar = false;			
			xbeeAPIVersionVar = XBeePlugin.getXBeeAPIVersion(xbeeAPIPath);
			xbeeAPICustomVar = ""; //$NON-NLS-1$
		}
	}
	
	/**
	 * Initializes the app custom settings. 
	 */
	private void initAppSettings() {
		// The header option defaults to on, and the version string is empty until a project name
		// or version is typed.
		addHeaderVar = true;
		appVersionVar = ""; //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see com.pelviza.xbee.build.ui.wizards.pages.AbstractNameLocationPage#validatePage()
	 */
	@Override
	protected boolean validatePage() {
		 
		// Base class checks run first; if they fail, that result is returned without touching this
		// page's messages.
		boolean valid = super.validatePage();
		if (!valid)
			return valid;
	
		// Retrieve XBee API path.
		String XBeeAPIPath = getXBeeAPIPath();
	
		// Check the empty fields.
		if ((XBeeAPIPath == null) || (XBeeAPIPath.length() < 1)) {
			// An empty path in version mode means no usable version was resolved, so the message
			// asks for a selection instead of a path.
			if (xbeeAPIVersionButton.getSelection())
				setErrorMessage("Select an XBee Firmware Library version.");
			else
				setErrorMessage("XBee Firmware Library path must be specified.");
			return false;
		}
		
		// Check XBee API path.
		File file = new File(XBeeAPIPath);
		// Existence and directory checks run before the syntax check. In version mode the error
		// names the selected combo item rather than the resolved path.
		if ((!file.exists())||(!file.isDirectory())) {
			if (xbeeAPIVersionButton.getSelection())
				setErrorMessage(xbeeAPIVersionCombo.getItem(xbeeAPIVersionCombo.getSelectionIndex()) + " is not a valid XBee Firmware Library directory.");
			else
				setErrorMessage(XBeeAPIPath + " is not an existing directory.");
			return false;
		}
	    
		// Check the path validity.
	    Path path = new Path(""); //$NON-NLS-1$
	    // An empty Path is used only to call isValidPath on the string.
	    if (!path.isValidPath(XBeeAPIPath)) {
	    	if (xbeeAPIVersionButton.getSelection())
	    		setErrorMessage(xbeeAPIVersionCombo.getItem(xbeeAPIVersionCombo.getSelectionIndex()) + " is not a valid XBee Firmware Library directory.");
	    	else
	    		setErrorMessage(XBeeAPIPath + " is not an existing directory.");
	    	return false;
	    }
	
	    // Check XBee API directory validity.
	    if (!XBeePlugin.isXBeeAPIDirectory(XBeeAPIPath)) {
	    	if (xbeeAPIVersionButton.getSelection())
	    		setErrorMessage(xbeeAPIVersionCombo.getItem(xbeeAPIVersionCombo.getSelectionIndex()) + " is not a valid XBee Firmware Library version.");
	    	else
	    		setErrorMessage(XBeeAPIPath + " is not an XBee Firmware Library directory.");
	    	return false;
	    }
	    
	    // Check if version string is empty.
	    if ((getAppVersion() == null) || (getAppVersion().length() == 0)) {
	    	setErrorMessage("Application version string must be specified.");
	    	return false;
	    }
	    
	    // All validations passed.
		setErrorMessage(null);
		setMessage("Digi XBee Extensions Configuration");
		return true;
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.build.ui.wizards.pages.AbstractNameLocationPage#getHelpContext()
	 */
	@Override
	protected String getHelpContext() {
		// Help context id this page reports to the base page.
		return "com.pelviza.xbee.build.xbee_name"; //$NON-NLS-1$
	}
}
