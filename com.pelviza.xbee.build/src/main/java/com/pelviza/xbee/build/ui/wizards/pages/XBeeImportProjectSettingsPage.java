package com.pelviza.xbee.build.ui.wizards.pages;

import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.build.XBeeBuildPlugin;
import com.pelviza.xbee.build.XBeeBuildUIImages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for importing projects. Only loads the project data
 * and shows the different import options.
 *
 */
public class XBeeImportProjectSettingsPage extends WizardPage {

	// Constants.
	public static final String ERROR_DUPLICATED_ID = "A project with that name already exists in your workspace, please choose a new one.";
	public static final String ERROR_LIBRARY_NOT_FOUND = "The project library could not be found in your PC, please select a new one.";
	
	// Variables.
	private String projectNameValue;
	private String projectVersionMajorValue;
	private String projectVersionMinorValue;
	private String projectVersionRevisionValue;
	private String projectDescriptionValue;
	private String projectLocationValue;
	private String libraryVersionValue;
	private String moduleNameValue;
	private String memorySizeValue;
	private String applicationVersionValue;
	private String floatingPointValue;
	private String writeHeaderValue;
	private String projectTypeValue;
	private String projectIDValue;
	
	private String customProjectIDValue;
	private String customLibraryVersionValue;

	private boolean isXBeeProject = false;
	private boolean duplicatedProjectName = false;
	private boolean libraryInstalled = false;
	private boolean useCustomProjectID = false;
	private boolean useCustomLibraryVersion = false;
	
	private Text projectLocationText;
	private Text projectDescriptionText;
	
	private Text projectIDText;
	
	private Label projectNameLabel;
	private Label projectVersionLabel;
	
	// Associated with XBee OS Projects.
	private Label libraryVersionValueLabel;
	private Label moduleNameValueLabel;
	private Label memorySizeValueLabel;
	private Label applicationVersionValueLabel;
	private Label floatingPointValueLabel;
	private Label writeHeaderValueLabel;
	
	private Label moduleImageLabel;
	
	private Label projectIDValueLabel;
	private Label projectIDErrorLabel;
	private Label libraryVersionErrorLabel;

	private Button browseProjectButton;
	
	private Button useCustomIDButton;
	private Button useCustomLibraryButton;
	
	private Combo libraryVersionCombo;
	
	private Group projectInfoGroup;

	private Composite mainComposite;
	private Composite projectHeaderComposite;
	
	private Font boldFont;
	
	/**
	 * Constructor of the page.
	 * 
	 * @param pageName The name of the page.
	 * 
	 * @see {@link WizardPage#WizardPage(String)}
	 */
	public XBeeImportProjectSettingsPage(String pageName) {
		super(pageName);
		setTitle("XBee project import");
		setDescription("Browse the project to import.");
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		
		// Get bold font
		FontData boldFontData = parent.getFont().getFontData()[0];
		boldFontData.setStyle(SWT.BOLD);
		// The bold font is derived from the parent's first font data so it keeps the same face and
		// size.
		boldFont = new Font(XBeeBuildPlugin.getStandardDisplay(), boldFontData);

		// Create main composite.
		mainComposite = new Composite(parent, 4);
		mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(1, false);
		mainComposite.setLayout(layout);
		
		//Create load project composite.
		Composite loadProjectComposite = new Composite(mainComposite, 4);
		loadProjectComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		layout = new GridLayout(4, false);
		loadProjectComposite.setLayout(layout);
		
		//Project location label.
		Label locationImage = new Label(loadProjectComposite, SWT.NONE);
		locationImage.setImage(XBeeBuildUIImages.getImage("IMG_OBJECT_FOLDER"));
		GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		locationImage.setLayoutData(data);
		 
		Label locationLabel = new Label(loadProjectComposite, SWT.NONE);
		locationLabel.setText("Location: ");
		data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		locationLabel.setLayoutData(data);
		
		//Project location text.
		projectLocationText = new Text(loadProjectComposite, SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		projectLocationText.setLayoutData(data);
		projectLocationText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Each edit of the path reloads and re-checks the ZIP, so a half-typed path simply
				// clears the project group.
				projectLocationValue = projectLocationText.getText();
				File zipFile = new File(projectLocationValue);
				loadProject(zipFile);
				validatePage();
			}
			
		});
		
		// Browse button		
		browseProjectButton = new Button(loadProjectComposite, SWT.NONE);
		browseProjectButton.setText("Browse...");
		data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		browseProjectButton.setLayoutData(data);
		browseProjectButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(projectLocationText.getShell());
				dialog.setText("Select the destination file.");
				dialog.setFilterExtensions(new String[] {"*.zip"});
				
				String fileName = projectLocationText.getText();
				// With an empty path no filter is set. With an existing file, the dialog opens in
				// that file's folder.
				if (!fileName.equals("")) {
					File path = new File(fileName);
					if (path.exists()) {
						dialog.setFilterPath(new Path(path.getParent()).toOSString());
					}
				}
				
				String selectedFileName = dialog.open();
				if (selectedFileName != null) {
					projectLocationValue = selectedFileName;
					// Setting the text fires the modify listener, which reloads the project. The
					// chosen file is therefore loaded here too, not only when the path is typed.
					projectLocationText.setText(projectLocationValue);
				}
				// Validation runs even when the dialog is cancelled, so the page state matches the
				// current text.
				validatePage();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// Set the control.
		setControl(mainComposite);
	}
	
	/**
	 * Creates the project information group.
	 * 
	 * @param parent The parent composite to draw the group. 
	 */
	private void drawProjectInfoComposite(Composite parent) {
		projectInfoGroup = new Group(parent, 4);
		projectInfoGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL , true, false));
		projectInfoGroup.setText("Project information");
		GridLayout layout = new GridLayout(2, false);
		projectInfoGroup.setLayout(layout);
		
		projectHeaderComposite = new Composite(projectInfoGroup, 4);
		projectHeaderComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		projectHeaderComposite.setLayout(layout);
		
		//Label containing the project module image.
		moduleImageLabel = new Label(projectHeaderComposite, SWT.NONE);
		GridData data = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 3);
		// The 80 by 80 hint matches the size the module image is scaled to in fillProjectValues,
		// keeping the header the same height whether or not an image is found.
		data.heightHint = 80;
		data.widthHint = 80;
		data.minimumWidth = 80;
		moduleImageLabel.setLayoutData(data);
		
		//Project name.
		projectNameLabel = new Label(projectHeaderComposite, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		projectNameLabel.setLayoutData(data);
		projectNameLabel.setFont(boldFont);
		
		//Project version.
		projectVersionLabel = new Label(projectHeaderComposite, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		projectVersionLabel.setLayoutData(data);
		
		//Project description.
		projectDescriptionText = new Text(projectHeaderComposite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		data.heightHint = 80;
		projectDescriptionText.setLayoutData(data);
		
		Label separator = new Label(projectHeaderComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		separator.setLayoutData(data);
		
		//Composite for the different project settings.
		Composite projectSettingsComposite = new Composite(projectInfoGroup, 4);
		projectSettingsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		layout = new GridLayout(2, true);
		projectSettingsComposite.setLayout(layout);
		
		//Select the new Project ID setting.
		Label projectIDLabel = new Label(projectSettingsComposite, SWT.NONE);
		projectIDLabel.setText("Project ID (name in workspace):");
		projectIDLabel.setFont(boldFont);
		
		//Label that contains the default Project ID.
		projectIDValueLabel = new Label(projectSettingsComposite, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		projectIDValueLabel.setLayoutData(data);
		
		//Error notification label.
		if (duplicatedProjectName) {
			projectIDErrorLabel = new Label(projectSettingsComposite, SWT.NONE);
			data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			projectIDErrorLabel.setLayoutData(data);
			projectIDErrorLabel.setForeground(XBeeBuildPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_DARK_RED));
			projectIDErrorLabel.setText(ERROR_DUPLICATED_ID);
			// With a duplicated ID the custom ID is forced, so getProjectID returns the user's
			// value and never the clashing one.
			useCustomProjectID = true;
		}
		
		//Select the new Project ID setting.
		Composite useCustomIDComposite = new  Composite(projectSettingsComposite, 4);
		useCustomIDComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		layout = new GridLayout(2, true);
		useCustomIDComposite.setLayout(layout);
		
		useCustomIDButton = new Button(useCustomIDComposite, SWT.CHECK);
		data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		data.horizontalIndent = 25;
		useCustomIDButton.setLayoutData(data);
		useCustomIDButton.setText("Use a different project ID:");
		useCustomIDButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				projectIDText.setEnabled(useCustomIDButton.getSelection());
				useCustomProjectID = useCustomIDButton.getSelection();
				validatePage();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
		});
		
		projectIDText = new Text(useCustomIDComposite, SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		projectIDText.setLayoutData(data);
		projectIDText.setEnabled(false);
		projectIDText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				customProjectIDValue = projectIDText.getText();
				validatePage();
			}
			
		});
		
		// The checkbox is selected and disabled, so the user cannot switch back to the ID that
		// already exists in the workspace.
		if (duplicatedProjectName) {
			useCustomIDButton.setEnabled(false);
			useCustomIDButton.setSelection(true);
			projectIDText.setEnabled(true);
		}
		
		// Check if it is not an XBee Project.
		if (!isXBeeProject)
			return;
		
		//Select the library version to use.
		Label libraryVersionLabel = new Label(projectSettingsComposite, SWT.NONE);
		libraryVersionLabel.setText("XBee Firmware Library version:");
		libraryVersionLabel.setFont(boldFont);
		
		//Label that contains the current library version string.
		libraryVersionValueLabel = new Label(projectSettingsComposite, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		libraryVersionValueLabel.setLayoutData(data);
		
		//Error notification label.
		if (!libraryInstalled) {
			libraryVersionErrorLabel = new Label(projectSettingsComposite, SWT.NONE);
			data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			libraryVersionErrorLabel.setLayoutData(data);
			libraryVersionErrorLabel.setForeground(XBeeBuildPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_DARK_RED));
			libraryVersionErrorLabel.setText(ERROR_LIBRARY_NOT_FOUND);
			// As with the project ID, a library version that is not installed forces a choice from
			// the combo in getLibraryVersion.
			useCustomLibraryVersion = true;
		}
		
		//Select the library version to use.
		Composite useCustomLibraryComposite = new  Composite(projectSettingsComposite, 4);
		useCustomLibraryComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		layout = new GridLayout(2, true);
		useCustomLibraryComposite.setLayout(layout);
		
		useCustomLibraryButton = new Button(useCustomLibraryComposite, SWT.CHECK);
		data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		data.horizontalIndent = 25;
		useCustomLibraryButton.setLayoutData(data);
		useCustomLibraryButton.setText("Use a different library version");
		useCustomLibraryButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				libraryVersionCombo.setEnabled(useCustomLibraryButton.getSelection());
				useCustomLibraryVersion = useCustomLibraryButton.getSelection();
				validatePage();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
		});
		
		libraryVersionCombo = new Combo(useCustomLibraryComposite, SWT.READ_ONLY);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		libraryVersionCombo.setLayoutData(data);
		libraryVersionCombo.setEnabled(false);
		libraryVersionCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				customLibraryVersionValue = libraryVersionCombo.getText();
				validatePage();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
		});
		
		// Locks the custom library option on, so an uninstalled library version can never be
		// returned.
		if (!libraryInstalled) {
			useCustomLibraryButton.setEnabled(false);
			useCustomLibraryButton.setSelection(true);
			libraryVersionCombo.setEnabled(true);
		}
		
		//XBee module label.
		Label moduleNameLabel = new Label(projectSettingsComposite, SWT.NONE);
		moduleNameLabel.setText("XBee module type:");
		moduleNameLabel.setFont(boldFont);
		
		//Label that contains the XBee module name.
		moduleNameValueLabel = new Label(projectSettingsComposite, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		moduleNameValueLabel.setLayoutData(data);
		
		//Memory size label.
		Label memorySizeLabel = new Label(projectSettingsComposite, SWT.NONE);
		memorySizeLabel.setText("Memory size:");
		memorySizeLabel.setFont(boldFont);
		
		//Label that contains the project memory size.
		memorySizeValueLabel = new Label(projectSettingsComposite, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		memorySizeValueLabel.setLayoutData(data);
		
		//Application version string.
		Label applicationVersionLabel = new Label(projectSettingsComposite, SWT.NONE);
		applicationVersionLabel.setText("Application version string:");
		applicationVersionLabel.setFont(boldFont);
		
		//Label that contains the application version string.
		applicationVersionValueLabel = new Label(projectSettingsComposite, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		applicationVersionValueLabel.setLayoutData(data);
		
		//Label that displays the use of floating point.
		Label floatingPointLabel = new Label(projectSettingsComposite, SWT.NONE);
		floatingPointLabel.setText("Use floating point:");
		floatingPointLabel.setFont(boldFont);
		
		//Floating point value.
		floatingPointValueLabel = new Label(projectSettingsComposite, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		floatingPointValueLabel.setLayoutData(data);
		
		//Label that displays if a header will be written.
		Label writeHeaderLabel = new Label(projectSettingsComposite, SWT.NONE);
		writeHeaderLabel.setText("Write header:");
		writeHeaderLabel.setFont(boldFont);
		
		//Write header value label.
		writeHeaderValueLabel = new Label(projectSettingsComposite, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		writeHeaderValueLabel.setLayoutData(data);
		
		//Fill the library versions combo.
		fillLibraryVersionsCombo();
	}
	
	/**
	 * Clears the project information composite data.
	 * 
	 * @see #drawProjectInfoComposite(Composite)
	 */
	private void clearProjectInfoComposite() {
		if (projectInfoGroup != null)
			projectInfoGroup.dispose();
		// Relayout after disposing the group, so the page shrinks back when a load fails or the
		// path is cleared.
		mainComposite.layout();
		
		// Reset flag booleans.
		isXBeeProject = false;
		duplicatedProjectName = false;
		libraryInstalled = false;
		useCustomProjectID = false;
		useCustomLibraryVersion = false;
		
		// Reset internal values.
		projectNameValue = null;
		projectVersionMajorValue = null;
		projectVersionMinorValue = null;
		projectVersionRevisionValue = null;
		projectDescriptionValue = null;
		projectTypeValue = null;
		projectIDValue = null;
		
		libraryVersionValue = null;
		moduleNameValue = null;
		memorySizeValue = null;
		applicationVersionValue = null;
		floatingPointValue = null;
		writeHeaderValue = null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}
	
	/**
	 * Checks whether the given ZIP file is a valid XBee
	 * or Bootloader project or not.
	 * 
	 * @param projectFile The project file (ZIP) to validate as
	 *                    XBee or Bootloader project.
	 * 
	 * @return {@code true} if the ZIP file specified is a valid
	 *                      XBee or Bootloader project, {@code false}
	 *                      otherwise.
	 */
	private boolean isXBeeProject(File projectFile) {
		
		// Check if file exists.
		if (!projectFile.exists())
			return false;
		
		// Initialize variables.
		ZipFile zipFile = null;
		
		try {
			
			zipFile = new ZipFile(projectFile);
			
			//Retrieve entry.
			ZipEntry metadataEntry = zipFile.getEntry("project.metadata");
			
			// Check if there is a project.metadata file.
			if (metadataEntry == null)
				return false;
				
		} catch (ZipException e) {
			//So...the file isn't a ZIP.
			MessageDialog.openError(getShell(), "Error opening ZIP file", "The specified ZIP file is corrupt and could not be read");
			// A ZipException means the file could not be read as a ZIP. The page is marked
			// incomplete in addition to the dialog.
			setErrorMessage("The specified ZIP file is corrupt.");
			setPageComplete(false);
			return false;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
		   try {
			   if (zipFile != null)
				   zipFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Loads the selected project file and shows its information.
	 * 
	 * @param projectFile The ZIP file containing the project.
	 */
	private void loadProject(File projectFile) {
		
		// Clear first, so a failed or partial load never leaves the previous project's group or
		// flags behind. The flags reset here are read later by drawProjectInfoComposite.
		clearProjectInfoComposite();
		
		// Check if file exists.
		if (!projectFile.exists())
			return;
		
		// Check if it is an XBee or bootloader project.
		if (!isXBeeProject(projectFile))
			return;
		
		// Initialize variables.
		ZipFile zipFile = null;
		InputStream metadataStream = null;
		Properties metadataProperties = null;
		
		try {
			
			zipFile = new ZipFile(projectFile);
			
			//Retrieve entry.
			ZipEntry metadataEntry = zipFile.getEntry("project.metadata");
			
			// The entry is known to exist because isXBeeProject checked for "project.metadata"
			// just before.
			metadataStream = zipFile.getInputStream(metadataEntry);
			
			// Read properties and load them into the Properties instance.
			metadataProperties = new Properties();
			metadataProperties.load(new InputStreamReader(metadataStream, StandardCharsets.UTF_8));
			
		} catch (ZipException e) {
			//So...the file isn't a ZIP.
			MessageDialog.openError(getShell(), "Error opening ZIP file", "The specified ZIP file is corrupt and could not be read");
			setErrorMessage("The specified ZIP file is corrupt.");
			setPageComplete(false);
			return;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
		   try {
			   if (zipFile != null)
				   zipFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Retrieve project information.
		projectNameValue = metadataProperties.getProperty("ProjectName");
		projectVersionMajorValue = metadataProperties.getProperty("VersionMajor");
		projectVersionMinorValue = metadataProperties.getProperty("VersionMinor");
		projectVersionRevisionValue = metadataProperties.getProperty("VersionRevision");
		projectDescriptionValue = metadataProperties.getProperty("ProjectDescription");
		// In the metadata, "@@" stands for a line break, so "First@@Second" is shown as two lines
		// in the description box.
		projectDescriptionValue = projectDescriptionValue.replace("@@", "\r\n");
		
		projectTypeValue = metadataProperties.getProperty("ProjectType");
		projectIDValue = metadataProperties.getProperty("ProjectID");
		libraryVersionValue = metadataProperties.getProperty("LibraryVersion");
		
	    moduleNameValue = metadataProperties.getProperty("ModuleName");
		memorySizeValue = metadataProperties.getProperty("MemorySize");
		applicationVersionValue = metadataProperties.getProperty("AppVersionString");
		floatingPointValue = metadataProperties.getProperty("UseFloating");
		writeHeaderValue = metadataProperties.getProperty("WriteHeader");
		
		// Only this exact project type string marks an XBee project. Any other type is handled as
		// a Bootloader project: no library or module widgets, and the bootloader image.
		if (projectTypeValue.equals("com.pelviza.xbee.project.xbee"))
			isXBeeProject = true;
		
		// Check if another project in the workspace has the same ID.
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (IProject project : projects) {
			if (project.getName().equals(projectIDValue)) {
				// The project ID is duplicated.
				duplicatedProjectName = true;
				break;
			}
		}
		
		// If it is not a Bootloader project but and XBee one.
		if (isXBeeProject) {
			// Check if the library version is installed.
			ArrayList<String> libraryVersions = XBeePlugin.getXBeeAPIInstalledVersions(XBeePlugin.getDefault().getXBeeDirPreference());
			// The library counts as installed when the metadata version matches one of the
			// versions installed under the XBee directory preference.
			for (String libraryVersion : libraryVersions) {
				if (libraryVersionValue.equals(libraryVersion)) {
					libraryInstalled = true;
					break;
				}
			}
			
			// A value accepted by XBeePlugin.isXBeeAPIDirectory also counts as installed, even
			// when it matches no installed version name.
			if (XBeePlugin.isXBeeAPIDirectory(libraryVersionValue))
				libraryInstalled = true;
		}
		
		//Go ahead and show the labels with the project information.
		drawProjectInfoComposite(mainComposite);
		mainComposite.layout(true);
		// Packing the shell resizes the wizard to fit the group that was just created, whose size
		// depends on the project type.
		getShell().pack(true);
		
		fillProjectValues();
		
		validatePage();
	}
	
	/**
	 * Fills the project information labels with the read values.
	 * 
	 * @see #loadProject(File)
	 */
	private void fillProjectValues() {
		// Project information.
		projectNameLabel.setText(projectNameValue);
		projectVersionLabel.setText("Version " + projectVersionMajorValue + "." + projectVersionMinorValue + "." + projectVersionRevisionValue);
		projectDescriptionText.setText(projectDescriptionValue);
		
		projectIDValueLabel.setText(projectIDValue);
		
		// Project specific information.
		Image projectImage = null;
		if (isXBeeProject) {
			libraryVersionValueLabel.setText(libraryVersionValue);
			moduleNameValueLabel.setText(moduleNameValue);
			memorySizeValueLabel.setText(memorySizeValue);
			applicationVersionValueLabel.setText(applicationVersionValue);
			floatingPointValueLabel.setText(floatingPointValue);
			writeHeaderValueLabel.setText(writeHeaderValue);
			if (XBeePlugin.getDefault().getXBeeModulesManager().getSupportedModulesNames().contains(moduleNameValue))
				projectImage = XBeePlugin.getDefault().getXBeeModulesManager().getModuleImage(moduleNameValue);
		} else {
			projectImage = XBeeBuildUIImages.getImage("IMG_IMAGE_BOOTLOADER");
		}
		
		// Draw module image.
		if (projectImage != null) {
			// The image is scaled to 80 by 80 to fit the label's size hints. For an XBee project
			// it is set only if the module is supported; otherwise the label stays empty.
			Image scaledImage = new Image(Display.getDefault(), projectImage.getImageData().scaledTo(80, 80));
			moduleImageLabel.setImage(scaledImage);
		}
	}
	
	/**
	 * Fills the library versions combo with all currently
	 * installed firmware library versions.
	 */
	private void fillLibraryVersionsCombo() {
		
		// Fill the library combo with values and select the default selection.
		ArrayList<String> libraryVersions = XBeePlugin.getXBeeAPIInstalledVersions(XBeePlugin.getDefault().getXBeeDirPreference());
			
		//Set the fetched version into the combo.
		libraryVersionCombo.setItems(libraryVersions.toArray(new String[libraryVersions.size()]));

		// Update the combo with the library version set in the preferences.
		String xbeeAPIPath = XBeePlugin.getDefault().getXBeeAPIDir();
		String xbeeAPIVersionVar = null;
		
		// Fall back to the first installed version when no API path is set, no version can be read
		// from that path, or the version-selection preference is off.
		if (xbeeAPIPath == null || xbeeAPIPath.equals("") 
				|| XBeePlugin.getXBeeAPIVersion(xbeeAPIPath) == null
				|| !XBeePlugin.getDefault().getXBeeAPIVersionSelection()) {
			if (libraryVersionCombo.getItemCount() > 0)
				// If there is no API selected, select the first one by default.
				xbeeAPIVersionVar = libraryVersionCombo.getItem(0);
		} else {
			// Use the XBee API version set in the preferences.
			xbeeAPIVersionVar = XBeePlugin.getDefault().getXBeeAPIVersion(xbeeAPIPath);
		}
		
		if (xbeeAPIVersionVar != null) {
			// The combo is read-only, so setText only selects a matching item. Reading the text
			// back stores what was actually selected, not the requested string.
			libraryVersionCombo.setText(xbeeAPIVersionVar);
			customLibraryVersionValue = libraryVersionCombo.getText();
		}
	}
	
	/**
	 * Verifies if all the given values are correct and updates the page accordingly.
	 */
	private void validatePage() {
		
		// Check project location.
		if (projectLocationText.getText().length() == 0) {
			setErrorMessage("You need to load a project to import.");
			setPageComplete(false);
			return;
		} else if (projectLocationText.getText().length() > 0) {
			File locationFile = new File(projectLocationText.getText());
			// The extension is checked before existence. A real file without ".zip" is rejected
			// with the "not valid" message.
			if (!projectLocationText.getText().endsWith(".zip")) {
				setErrorMessage("The specified project file is not valid.");
				setPageComplete(false);
				return;
			} else if (!locationFile.exists()) {
				setErrorMessage("The specified project file does not exist.");
				setPageComplete(false);
				return;
			} else if (!isXBeeProject(locationFile)) {
				setErrorMessage("The specified project file does not correspond with an XBee or Bootloader project.");
				setPageComplete(false);
				return;
			}
		}
		
		// XBee modules comparison.
		if (isXBeeProject && !XBeePlugin.getDefault().getXBeeModulesManager().getSupportedModulesNames().contains(moduleNameValue)) {
			setErrorMessage(moduleNameValue + " module is not supported by the current version of XBee Extensions.");
			setPageComplete(false);
			return;
		}
		
		// Custom project ID name.
		if (projectIDText != null && projectIDText.isEnabled()) {
			if (projectIDText.getText().length() == 0) {
				setErrorMessage("You need to specify the new project ID value.");
				setPageComplete(false);
				return;
			}
			
			// Validate the name.
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			// The ID must satisfy the workspace rules for project names. The workspace's own
			// message is shown as the error.
			IStatus nameStatus = workspace.validateName(projectIDText.getText(), IResource.PROJECT);
			if (!nameStatus.isOK()) {
				setErrorMessage(nameStatus.getMessage());
				setPageComplete(false);
				return;
			}
		}
		
		//Custom library version check.
		if(libraryVersionCombo != null && !libraryVersionCombo.isDisposed() && libraryVersionCombo.isEnabled()) {
		  // An enabled combo with no selection happens when no library version is installed at
		  // all.
		  if(libraryVersionCombo.getText().length() == 0){
			  setErrorMessage("You need to specify the XBee Firmware Library version to be used.");
			  setPageComplete(false);
			  return;
		  }
		}
		
		// If we get here, it means everything is correct :)
		setErrorMessage(null);
		setPageComplete(true);
	}
	
	/**
	 * Returns the library version to be used.
	 * 
	 * @return The library version to be used.
	 */
	public String getLibraryVersion() {
		// The custom value is returned only while the custom option is in use, whether the user
		// chose it or a missing library forced it.
		if (useCustomLibraryVersion)
			return customLibraryVersionValue;
		return libraryVersionValue;
	}
	
	/**
	 * Returns the project ID to be used.
	 * 
	 * @return The project ID to be used.
	 */
	public String getProjectID() {
		// The custom ID is returned only while the custom option is in use, including when a
		// duplicated name forced it.
		if (useCustomProjectID)
			return customProjectIDValue;
		return projectIDValue;
	}
	
	/**
	 * Returns the XBee module type.
	 * 
	 * @return The XBee module type.
	 */
	public String getXBeeModuleType() {
		return this.moduleNameValue;
	}
	
	/**
	 * Returns the memory size of the project.
	 * 
	 * @return The memory size of the project.
	 */
	public String getMemorySize() {
		return this.memorySizeValue;
	}
	
	/**
	 * Returns the application version string.
	 * 
	 * @return The application version string.
	 */
	public String getApplicationVersionString() {
		return this.applicationVersionValue;
	}
	
	/**
	 * Returns whether or not to use floating point.
	 * 
	 * @return {@code true} to use floating point, {@code false} otherwise.
	 */
	public boolean getUseFloatingPoint() {
		// Only the exact, case-sensitive string "Yes" means true. Any other metadata value, such
		// as "yes" or "True", gives false.
		if (this.floatingPointValue.equals("Yes"))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns whether or not the HEADER should be written.
	 * 
	 * @return {@code true} to write the HEADER, {@code false} otherwise.
	 */
	public boolean getWriteHeader() {
		// Same rule as floating point: only the exact string "Yes" enables the header.
		if (this.writeHeaderValue.equals("Yes"))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the project nature.
	 * 
	 * @return The project nature.
	 */
	public String getProjectNature() {
		return this.projectTypeValue;
	}
	
	/**
	 * Returns if the selected library is custom or it
	 * corresponds with one of the installed ones.
	 * 
	 * @return {@code True} if the XBee Firmware Library
	 *         version selected is a custom one, {@code false}
	 *         otherwise.
	 */
	public boolean getIsCustomLibraryVersion() {
		
		// Check if the library version is installed.
		ArrayList<String> libraryVersions = XBeePlugin.getXBeeAPIInstalledVersions(XBeePlugin.getDefault().getXBeeDirPreference());
		// It returns true when the library to be used is not among the installed versions.
		for (String libraryVersion : libraryVersions) {
			if (libraryVersion.equals(getLibraryVersion()))
				return false;
		}
		return true;
	}
	
	/**
	 * Returns the chosen ZIP file containing the project.
	 * 
	 * @return The chosen ZIP file containing the project.
	 */
	public String getZipFile() {
		return this.projectLocationValue;
	}

}
