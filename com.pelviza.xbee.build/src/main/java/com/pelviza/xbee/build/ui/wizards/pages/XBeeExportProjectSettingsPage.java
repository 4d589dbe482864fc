/*
 * Wizard page that collects export settings for the project picked earlier in the export wizard: a
 * name, a three-part numeric version, a description and a destination .zip path, plus read-only
 * module details read from the project's stored values. Each editable field's modify listener
 * copies its text into a matching String field and revalidates, so the page's completion state
 * follows every keystroke. Each time the page is shown, setVisible re-reads the wizard's project
 * and fills in defaults. The wizard later reads getMetadataValues and getDestinationPath.
 * createControl must run before setVisible(true), because updateProjectInfo writes into the
 * widgets it creates.
 */
package com.pelviza.xbee.build.ui.wizards.pages;

import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.build.XBeeBuildPlugin;
import com.pelviza.xbee.build.XBeeBuildUIImages;
import com.pelviza.xbee.build.ui.wizards.XBeeProjectExportWizard;

import java.io.File;
import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class XBeeExportProjectSettingsPage extends WizardPage {
	// Constants.
	public static final String VALUE_DESCRIPTION = "Write here a little description for your project.";
	/**
	 * Default version parts, giving 1.0.0. They are applied only when a field is empty or the
	 * selected project has changed.
	 */
	public static final String VALUE_VERSION_MAJOR = "1";
	public static final String VALUE_VERSION_MINOR = "0";
	public static final String VALUE_VERSION_REVISION = "0";
	/**
	 * Prefix for the default destination: for a project named Blink, the field becomes
	 * C:\Blink.zip.
	 */
	public static final String VALUE_DESTINATION = "C:\\";
	
	// Variables.
	private XBeeProjectExportWizard wizard;
	
	/**
	 * Both references are updated in setVisible. Comparing them by identity decides whether the
	 * user's edits are replaced by defaults.
	 */
	private IProject project;
	private IProject oldProject;

	/**
	 * Mirrors of the text fields, kept current by the modify listeners and read by
	 * getMetadataValues and getDestinationPath. They stay null until the matching widget text is
	 * first set.
	 */
	private String projectNameValue;
	private String projectVersionMajorValue;
	private String projectVersionMinorValue;
	private String projectVersionRevisionValue;
	private String projectDescriptionValue;
	private String projectDestinationValue;
	
	/**
	 * Module details shown in the information group and copied into the metadata. They are "-"
	 * when the project lacks the XBee nature.
	 */
	private String libraryVersionValue;
	private String moduleNameValue;
	private String memorySizeValue;
	private String applicationVersionValue;
	private String floatingPointValue;
	private String writeHeaderValue;
	
	private Text projectNameText;
	private Text projectVersionMajorText;
	private Text projectVersionMinorText;
	private Text projectVersionRevisionText;
	private Text projectDescriptionText;
	private Text projectDestinationText;
	
	/**
	 * Value labels in the right-hand column of the information group, filled by updateProjectInfo.
	 */
	private Label libraryVersionValueLabel;
	private Label moduleNameValueLabel;
	private Label memorySizeValueLabel;
	private Label applicationVersionValueLabel;
	private Label floatingPointValueLabel;
	private Label writeHeaderValueLabel;
	
	private Button browseButton;
	
	private Font boldFont;
	
	public XBeeExportProjectSettingsPage(XBeeProjectExportWizard wizard,
			String pageName)
	{
		super(pageName);
		this.wizard = wizard;
		setTitle("XBee project export");
		setDescription("Configure the export settings and select the destination file.");
	}

	public void createControl(Composite parent) {
		// Set the font.
		FontData boldFontData = parent.getFont().getFontData()[0];
		boldFontData.setStyle(SWT.BOLD);
		boldFont = new Font(XBeeBuildPlugin.getStandardDisplay(), boldFontData);
		
		Composite mainComposite = new Composite(parent, SWT.FILL);
		mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(1, false);
		mainComposite.setLayout(layout);
		
		Composite projectSettingsComposite = new Composite(mainComposite, SWT.FILL);
		projectSettingsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Four columns so the version row fits its caption plus the three version fields.
		layout = new GridLayout(4, false);
		projectSettingsComposite.setLayout(layout);
		
		Group projectInfoGroup = new Group(mainComposite, SWT.FILL);
		projectInfoGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		projectInfoGroup.setText("Project information");
		// Two equal-width columns hold caption/value pairs, one pair per row.
		layout = new GridLayout(2, true);
		projectInfoGroup.setLayout(layout);
		
		Composite destinationComposite = new Composite(mainComposite, SWT.FILL);
		destinationComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		layout = new GridLayout(4, false);
		destinationComposite.setLayout(layout);
		
		Label projectNameLabel = new Label(projectSettingsComposite, SWT.NONE);
		projectNameLabel.setText("Project name:");
		
		projectNameText = new Text(projectSettingsComposite, SWT.BORDER);
		// Spans the three remaining columns so the name field fills the row beside its caption.
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		projectNameText.setLayoutData(data);
		projectNameText.setTextLimit(60);
		projectNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				projectNameValue = projectNameText.getText();
				validatePage();
			}
		});
		
		Label projectVersionLabel = new Label(projectSettingsComposite, SWT.NONE);
		projectVersionLabel.setText("Project version:");
		
		projectVersionMajorText = new Text(projectSettingsComposite, SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		projectVersionMajorText.setLayoutData(data);
		// Three characters per version part; validatePage also requires the text to parse as an
		// integer.
		projectVersionMajorText.setTextLimit(3);
		projectVersionMajorText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				projectVersionMajorValue = projectVersionMajorText.getText();
				validatePage();
			}
		});
	
		projectVersionMinorText = new Text(projectSettingsComposite, SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		projectVersionMinorText.setLayoutData(data);
		projectVersionMinorText.setTextLimit(3);
		projectVersionMinorText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				projectVersionMinorValue = projectVersionMinorText.getText();
				validatePage();
			}
		});
		
		projectVersionRevisionText = new Text(projectSettingsComposite, SWT.BORDER);
		data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		projectVersionRevisionText.setLayoutData(data);
		projectVersionRevisionText.setTextLimit(3);
		projectVersionRevisionText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				projectVersionRevisionValue = projectVersionRevisionText.getText();
				validatePage();
			}
		});
		
		Label projectDescriptionLabel = new Label(projectSettingsComposite, SWT.NONE);
		projectDescriptionLabel.setText("Project desription:");
		data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		projectDescriptionLabel.setLayoutData(data);
		
		// Fills the three cells after the description caption, so the multi-line field starts on
		// its own row.
		Label blankLabel = new Label(projectSettingsComposite,SWT.NONE);
		data = new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1);
		blankLabel.setLayoutData(data);
		
		projectDescriptionText = new Text(projectSettingsComposite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		// Spans all four columns at a fixed 100-pixel height, with a 2000-character limit set
		// below.
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		data.heightHint = 100;
		projectDescriptionText.setLayoutData(data);
		projectDescriptionText.setTextLimit(2000);
		projectDescriptionText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Stores the description with each line break (CRLF or LF) replaced by "@@" so the
				// metadata value stays on one line. The field itself keeps the real line breaks.
				projectDescriptionValue = projectDescriptionText.getText().replace("\r\n","@@").replace("\n", "@@");
				validatePage();
			}
		});

		// Each caption is bold and followed by its value label, so the two-column group lays them
		// out as pairs.
		Label libraryVersionLabel = new Label(projectInfoGroup, SWT.NONE);
		libraryVersionLabel.setText("XBee Firmware Library version:");
		libraryVersionLabel.setFont(boldFont);
		
		libraryVersionValueLabel = new Label(projectInfoGroup, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		libraryVersionValueLabel.setLayoutData(data);
		
		Label moduleNameLabel = new Label(projectInfoGroup, SWT.NONE);
		moduleNameLabel.setText("XBee module type:");
		moduleNameLabel.setFont(boldFont);
		
		moduleNameValueLabel = new Label(projectInfoGroup, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		moduleNameValueLabel.setLayoutData(data);
		
		Label memorySizeLabel = new Label(projectInfoGroup, SWT.NONE);
		memorySizeLabel.setText("Memory size:");
		memorySizeLabel.setFont(boldFont);
		
		memorySizeValueLabel = new Label(projectInfoGroup, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		memorySizeValueLabel.setLayoutData(data);
		
		Label applicationVersionLabel = new Label(projectInfoGroup, SWT.NONE);
		applicationVersionLabel.setText("Application version string:");
		applicationVersionLabel.setFont(boldFont);
		
		applicationVersionValueLabel = new Label(projectInfoGroup, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		applicationVersionValueLabel.setLayoutData(data);
		
		Label floatingPointLabel = new Label(projectInfoGroup, SWT.NONE);
		floatingPointLabel.setText("Use floating point:");
		floatingPointLabel.setFont(boldFont);
		
		floatingPointValueLabel = new Label(projectInfoGroup, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		floatingPointValueLabel.setLayoutData(data);
		
		Label writeHeaderLabel = new Label(projectInfoGroup, SWT.NONE);
		writeHeaderLabel.setText("Write header:");
		writeHeaderLabel.setFont(boldFont);
		
		writeHeaderValueLabel = new Label(projectInfoGroup, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		writeHeaderValueLabel.setLayoutData(data);
		
		Label destinationImage = new Label(destinationComposite, SWT.NONE);
		destinationImage.setImage(XBeeBuildUIImages.getImage("IMG_OBJECT_FOLDER"));
		data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		destinationImage.setLayoutData(data);
		
		Label destinationLabel = new Label(destinationComposite, SWT.NONE);
		destinationLabel.setText("Destination: ");
		data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		destinationLabel.setLayoutData(data);
		
		// Destination path field. Typing in it and choosing a file with Browse both pass through
		// its modify listener.
		projectDestinationText = new Text(destinationComposite, SWT.BORDER); 
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		projectDestinationText.setLayoutData(data);
		projectDestinationText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				projectDestinationValue = projectDestinationText.getText();
				validatePage();
			}
		});
		
		browseButton = new Button(destinationComposite, SWT.NONE);
	    browseButton.setText("Browse...");
	    data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
	    browseButton.setLayoutData(data);
	    
	    browseButton.addSelectionListener(new SelectionListener()
	    {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
		        // Save-mode dialog with overwrite confirmation, limited to *.zip and pre-filled
		        // with the current project name plus .zip.
		        FileDialog dialog = new FileDialog(projectDestinationText.getShell(), SWT.SAVE);
		        dialog.setOverwrite(true);
		        dialog.setText("Select the destination file.");
		        dialog.setFilterExtensions(new String[]{"*.zip"});
		        dialog.setFileName(projectNameValue + ".zip");
		        String fileName = getProjectLocationFieldValue();
		        
		        // Passes the current field text to the dialog as its starting filter path, but
		        // only when the field is not blank.
		        if (!fileName.equals("")) {
		            IPath path = new Path(fileName);
		            dialog.setFilterPath(path.toOSString());
		        }
		        String selectedFileName = dialog.open();

		        // open returns null when the dialog is cancelled, which leaves the field
		        // unchanged. setText also fires the modify listener, which stores the value again
		        // and revalidates.
		        if (selectedFileName != null) {
		        	projectDestinationValue = selectedFileName;
		        	projectDestinationText.setText(projectDestinationValue);
		        }
			}

			// Default selection has no separate action.
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});
		
		setControl(mainComposite);
	}
	
	/**
	 * Returns the trimmed destination text, or an empty string when called before createControl
	 * has built the field.
	 */
	private String getProjectLocationFieldValue()
	{
		if (projectDestinationText == null)
            return ""; //$NON-NLS-1$

        return projectDestinationText.getText().trim();
	}
	
	/**
	 * Called every time the page is shown or hidden.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		// oldProject is recorded before the wizard's current project is read. On the next show,
		// the two then differ only if another project was chosen on an earlier page.
		super.setVisible(visible);
		oldProject = project;
		project = wizard.getProject();
		// Fields refresh only when the page appears. Hiding it just updates the project
		// references.
		if (visible) {
			updateProjectInfo();
		}
	}
	
	/**
	 * Updates the widgets this page contains with the information
	 * of the selected project in the wizard.
	 */
	private void updateProjectInfo()
	{
		// Check the selected XBee project to obtain module data.
		if (wizard == null || wizard.getProject() == null)
			return;
		// Placeholders that stay on screen when the project lacks the nature, or when a read fails
		// before a value is assigned.
		String apiVersion = "-";
		String deviceType = "-";
		String deviceMemory = "-";
		String applicationVersion = "-";
		String enableFloat = "-";
		String writeHeader = "-";
		boolean useDefaultVersion;
		try {
			// Only projects with this nature have their module values read. The project field was
			// just set from wizard.getProject() in setVisible, so both refer to the same project.
			if (wizard.getProject().hasNature("com.pelviza.xbee.build.XBeePrjNature")) {
				deviceType = XBeePlugin.getProjectValue(project, "DEVICETYPE");
				deviceMemory = XBeePlugin.getProjectValue(project, "DEVICEMEMORY");
				applicationVersion = XBeePlugin.getProjectValue(project, "APPVERSION");
				enableFloat = "";
				writeHeader = "";
				// Check if the default xbee API version is enabled.
				useDefaultVersion = Boolean.parseBoolean(XBeePlugin.getProjectValue(project, "USEXBEEAPIVERSION"));
				if (useDefaultVersion)
					apiVersion = XBeePlugin.getProjectValue(project, "XBEEAPIVERSION");
				else
					apiVersion = XBeePlugin.getProjectValue(project, "XBEEAPICUSTOM");
				
				// The same parseBoolean rule applies here: any stored value other than "true"
				// shows as No.
				if (Boolean.parseBoolean(XBeePlugin.getProjectValue(project, "ENABLEFLOAT")))
					enableFloat = "Yes";
				else
					enableFloat = "No";
				
				if (Boolean.parseBoolean(XBeePlugin.getProjectValue(project, "WRITEHEADER")))
					writeHeader = "Yes";
				else
					writeHeader = "No";
			}

		} catch (CoreException e) {
			// The failure is only printed. The labels below still get whatever values were
			// assigned before the exception.
			e.printStackTrace();
		}

		libraryVersionValueLabel.setText(apiVersion);
		moduleNameValueLabel.setText(deviceType);
		memorySizeValueLabel.setText(deviceMemory);
		applicationVersionValueLabel.setText(applicationVersion);
		floatingPointValueLabel.setText(enableFloat);
		writeHeaderValueLabel.setText(writeHeader);
		
		// Copies the shown values for getMetadataValues, so the metadata matches what the user
		// saw.
		libraryVersionValue = apiVersion;
		moduleNameValue = deviceType;
		memorySizeValue = deviceMemory;
		applicationVersionValue = applicationVersion;
		floatingPointValue = enableFloat;
		writeHeaderValue = writeHeader;
		
		// A field is reset when it is empty or the project changed. Going back and choosing
		// another project overwrites the user's edits, while returning with the same project keeps
		// them. setText fires the listener, and the explicit assignment covers the same value.
		if (projectNameText.getText().isEmpty() || oldProject != project) {
			projectNameText.setText(project.getName());
			projectNameValue = projectNameText.getText();
		}
		if (projectVersionMajorText.getText().isEmpty() || oldProject != project) {
			projectVersionMajorText.setText(VALUE_VERSION_MAJOR);
			projectVersionMajorValue = projectVersionMajorText.getText();
		}
		if (projectVersionMinorText.getText().isEmpty() || oldProject != project) {
			projectVersionMinorText.setText(VALUE_VERSION_MINOR);
			projectVersionMinorValue = projectVersionMinorText.getText();
		}
		if (projectVersionRevisionText.getText().isEmpty() || oldProject != project) {
			projectVersionRevisionText.setText(VALUE_VERSION_REVISION);
			projectVersionRevisionValue = projectVersionRevisionText.getText();
		}
		if (projectDescriptionText.getText().isEmpty() || oldProject != project) {
			projectDescriptionText.setText(VALUE_DESCRIPTION);
			projectDescriptionValue = projectDescriptionText.getText();
		}
		if (projectDestinationText.getText().isEmpty() || oldProject != project) {
			// Uses projectNameValue set a few lines above, so a new project gets a matching
			// default file name.
			projectDestinationText.setText(VALUE_DESTINATION + projectNameValue + ".zip");
			projectDestinationValue = projectDestinationText.getText();
		}
		
		// Revalidates because the listeners may not have fired for fields that were left
		// unchanged.
		validatePage();
	}
	
	/**
	 * Validates the contents of this page.
	 */
	private void validatePage()
	{
        // Checks run in order and the first failure wins, so only one error message is shown at a
        // time.
        String errorMessage = null;
        
		// A null project comes from setVisible, when the wizard has no project selected.
		if (project == null)
            errorMessage = "You must go back and select a project to continue.";
        else
            if (projectNameText.getText().length() == 0)
                errorMessage = "You need to specify the name of the project.";
            else if(projectVersionMajorText.getText().length() == 0)
            	errorMessage = "You need to specify the major value of the project version.";
            else if(projectVersionMinorText.getText().length() == 0)
            	errorMessage = "You need to specify the minor value of the project version.";
            else if(projectVersionRevisionText.getText().length() == 0)
            	errorMessage = "You need to specify the revision value of the project version.";
            else if(projectDescriptionText.getText().length() == 0)
            	errorMessage = "You need to specify the project description.";
            else if(projectDestinationText.getText().length() == 0)
            	errorMessage = "You need to specify the project desestination.";
            else if(projectDestinationText.getText().length() > 0) {
            	// The name must end with ".zip", compared case-sensitively, and its parent
            	// directory must already exist. A bare name such as Blink.zip has no parent file,
            	// so it is rejected as an invalid directory.
            	File destFile = new File(projectDestinationText.getText());
            	if (!projectDestinationText.getText().endsWith(".zip"))
            		errorMessage = "The specified destination file name is not valid.";
            	else if (destFile.getParentFile() == null || 
            			!destFile.getParentFile().exists())
            		errorMessage = "The specified destination directory is not valid.";
            }
        
        // Check the version values.
        if (errorMessage == null) {
        	// Major.
        	try {
        		// Runs only after all presence checks pass. Any text Integer.parseInt accepts
        		// within the three-character limit passes, so "007" is valid and "1a" is not.
        		Integer.parseInt(projectVersionMajorText.getText());
        	} catch (NumberFormatException e) {
        		errorMessage = "Invalid major value for the project version. Please enter a number between 0 and 999";
        	}
        }
        if (errorMessage == null) {
        	// Minor.
        	try {
        		Integer.parseInt(projectVersionMinorText.getText());
        	} catch (NumberFormatException e) {
        		errorMessage = "Invalid minor value for the project version. Please enter a number between 0 and 999";
        	}
        }
        if (errorMessage == null) {
        	// Revision.
        	try {
        		Integer.parseInt(projectVersionRevisionText.getText());
        	} catch (NumberFormatException e) {
        		errorMessage = "Invalid revision value for the project version. Please enter a number between 0 and 999";
        	}
        }
        // A null message clears any earlier error, and the page is complete only when no check
        // failed.
        setErrorMessage(errorMessage);
        setPageComplete(errorMessage == null);
	}
	
	/**
	 * Return a list with metadata values to be included
	 * in the export file.
	 * 
	 * @return List with metadata values.
	 */
	public HashMap<String, String> getMetadataValues()
	{
		// Built fresh on each call from the mirrored String fields, so it reflects the last edits
		// made on this page.
		HashMap<String, String> metadataValues = new HashMap<String, String>();
		
		try {
			// ProjectType depends on the nature check. If hasNature throws, the key is left out of
			// the map.
			if (wizard.getProject().hasNature("com.pelviza.xbee.build.XBeePrjNature"))
				metadataValues.put("ProjectType", "com.pelviza.xbee.project.xbee");
			else
				metadataValues.put("ProjectType", "com.pelviza.xbee.project.bootloader");
		} catch (CoreException e) {
			e.printStackTrace();
		}
		
		// ProjectName is the user-edited name, while ProjectID is always the workspace project's
		// own name.
		metadataValues.put("ProjectName", projectNameValue);
		metadataValues.put("ProjectID", wizard.getProject().getName());
		metadataValues.put("VersionMajor", projectVersionMajorValue);
		metadataValues.put("VersionMinor", projectVersionMinorValue);
		metadataValues.put("VersionRevision", projectVersionRevisionValue);
		// This value has its line breaks already replaced by @@ in the description listener.
		metadataValues.put("ProjectDescription", projectDescriptionValue);
		metadataValues.put("LibraryVersion", libraryVersionValue);
		metadataValues.put("ModuleName", moduleNameValue);
		metadataValues.put("MemorySize", memorySizeValue);
		metadataValues.put("AppVersionString", applicationVersionValue);
		metadataValues.put("UseFloating", floatingPointValue);
		metadataValues.put("WriteHeader", writeHeaderValue);
		// Records the plugin version that produced the export.
		metadataValues.put("ExtensionsVersion", XBeePlugin.getVersion());
		
		return metadataValues;
	}
	
	/**
	 * Returns the value of the destination path to export.
	 * 
	 * @return Destination path to export.
	 */
	public String getDestinationPath()
	{
		// Returns the last value set by the field or by Browse, untrimmed. It is null if the page
		// was never populated.
		return projectDestinationValue;
	}
}
