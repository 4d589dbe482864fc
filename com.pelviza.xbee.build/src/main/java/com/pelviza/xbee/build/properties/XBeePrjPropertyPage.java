package com.pelviza.xbee.build.properties;

import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.build.XBeeBuildPlugin;
import com.pelviza.xbee.editor.ui.editors.util.HeadersConfigurationWriter;
import com.pelviza.xbee.editor.ui.editors.util.MainCConfigurationWriter;
import com.pelviza.xbee.editor.ui.editors.util.Resource;
import com.pelviza.xbee.editor.ui.editors.util.XMLConfigurationParser;
import com.pelviza.xbee.editor.ui.actions.RefreshSourcesAction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Project properties page for the XBee plugin.
 *
 */
public class XBeePrjPropertyPage extends AbstractXBeePropertyPage {

	// Constants.
	public static final String NEW_PRM_FILE_NAME = "Project.prm_new";
	public static final String FLASH_BOOTLOADER_START = "/* Flash Bootloader option START */";
	public static final String FLASH_BOOTLOADER_END = "/* Flash Bootloader option END */";
	public static final String HEXFILE_TAG = "HEXFILE";
	public static final String END_LINE = "\r\n";
	
	public static final String BUILD_SETTINGS_PAGE_ID = "org.eclipse.cdt.managedbuilder.ui.properties.Page_BuildSettings";
	public static final String TOOL_HCS08_COMPILER = "hcs08.toolchain.compiler.";
	public static final String OPTION_COMPILER_PREPROCESSOR_MACROS = "hc08.toolchain.compiler.base.preprocessor.defines.";
	public static final String MACRO_FLOAT = "__NO_FLOAT__";
	
	// Variables.
	private Button flashBootloaderButton, bootloaderBrowserButton;
	private Text bootloaderFileText;
	private String bootloaderFile;
	private boolean flashBootloaderVar;
	private boolean configureLaunchBinaryVar;
	
	private Button configureLaunchBinaryButton;

	// Labels.
	Label deviceInfoLabel, memoryInfoLabel;

	private boolean allowChangeAPI = false;
	
	/**
	 * Default constructor.
	 */
	public XBeePrjPropertyPage() {
		super();
		this.project = (IProject) getElement();
	}

	@Override
	protected void initDefaults() {
		initSavedValues();
	}
	
	// ##### PAGE CREATION ##### //

	@Override
	protected void createModuleGroup(Composite parent) {
		// Module group.
		Font font = parent.getFont();
		// Only the first FontData entry is used and made bold for the info labels.
		FontData fd = font.getFontData()[0];
		fd.setStyle(SWT.BOLD);
		// This Font is created here and is not disposed in this class.
		Font boldFont = new Font(XBeeBuildPlugin.getStandardDisplay(), fd);
		Group xbeeSettingsGroup = new Group(parent, SWT.NONE);
		xbeeSettingsGroup.setText("XBee device settings");
		xbeeSettingsGroup.setLayout(new GridLayout(2, false));
		xbeeSettingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		xbeeSettingsGroup.setFont(font);
		
		// Device information label.
		Label selectDeviceLabel = new Label(xbeeSettingsGroup, SWT.NONE);
		selectDeviceLabel.setText("XBee device: ");
		deviceInfoLabel = new Label(xbeeSettingsGroup, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		deviceInfoLabel.setLayoutData(data);
		deviceInfoLabel.setFont(boldFont);
		
		// Memory information label.
		Label deviceMemoryLabel = new Label(xbeeSettingsGroup, SWT.NONE);
		deviceMemoryLabel.setText("Memory size: ");
		memoryInfoLabel = new Label(xbeeSettingsGroup, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		memoryInfoLabel.setLayoutData(data);
		memoryInfoLabel.setFont(boldFont);
	}
	
	protected void createBootloaderGroup(Composite parent) {
		Font font = parent.getFont();
		Group bootloaderSettingsGroup = new Group(parent, SWT.NONE);
		bootloaderSettingsGroup.setText("Bootloader settings");
		bootloaderSettingsGroup.setLayout(new GridLayout(3, false));
		bootloaderSettingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		bootloaderSettingsGroup.setFont(font);
		
		flashBootloaderButton = new Button(bootloaderSettingsGroup, SWT.CHECK);
		flashBootloaderButton.setText("Flash a bootloader with the project");
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		flashBootloaderButton.setLayoutData(data);
		flashBootloaderButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				flashBootloaderVar = flashBootloaderButton.getSelection();
				// The path widgets follow the checkbox. Validity is not rechecked here, only on
				// path edits or browsing.
				bootloaderFileText.setEnabled(flashBootloaderVar);
				bootloaderBrowserButton.setEnabled(flashBootloaderVar);
			}
		});
		
		// Bootloader file.
		Label bootloaderFileLabel = new Label(bootloaderSettingsGroup, SWT.NONE);
		bootloaderFileLabel.setText("Bootloader file: ");
		data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		bootloaderFileLabel.setLayoutData(data);
		
		// Bootloader file text.
		bootloaderFileText = new Text(bootloaderSettingsGroup, SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		bootloaderFileText.setLayoutData(data);
		bootloaderFileText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Every edit is mirrored into the field and revalidated, so the page state follows
				// typed input too.
				bootloaderFile = bootloaderFileText.getText();
				setValid(checkState());
			}
		});
				
		// Bootloader browser button.
		bootloaderBrowserButton = new Button(bootloaderSettingsGroup, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		bootloaderBrowserButton.setText("Browse ...");
		bootloaderBrowserButton.setLayoutData(data);
		bootloaderBrowserButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.OPEN);
				fileDialog.setFilterPath(project.getLocation().toOSString());
				fileDialog.setFilterExtensions(new String [] {"*.s19"});
				String filePath = fileDialog.open();
				// A cancelled dialog returns null, and the field keeps its value. Validity is
				// still rechecked.
				if (filePath != null && filePath.length() != 0) {
					// Check if it is running on Windows and reverse back slashes.
					if (WorkbenchPlugin.isWindows())
						bootloaderFileText.setText(filePath.replace('\\', '/'));
					else
						bootloaderFileText.setText(filePath);
					bootloaderFile = bootloaderFileText.getText();
				}
				setValid(checkState());
			}
		});
	}
	
	@Override
	protected void createAdditionalGroups(Composite parent) {
	}

	@Override 
	protected void createAdvancedModuleGroup(Composite parent) {
	}
	
	@Override
	protected void createAdditionalHeaderElements(Group group) {
		
		configureLaunchBinaryButton = new Button(group, SWT.CHECK);
		configureLaunchBinaryButton.setText("Configure the launch binary with the current build configuration automatically.");
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		configureLaunchBinaryButton.setLayoutData(data);
		configureLaunchBinaryButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				configureLaunchBinaryVar = configureLaunchBinaryButton.getSelection();
			}
		});
		
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean checkState() {
		// Base checks run first, and their error message is kept when they fail.
		boolean valid = super.checkState();
		if (!valid)
			return false;
		
		// The file is checked only while flashing is enabled, so a stale path does not block the
		// page.
		if (getFlashBootloader()) {
			String bootloaderFile = getBootloaderFilePath();
			// A path of only whitespace counts as no selection.
			if (bootloaderFile == null || bootloaderFile.trim().length() < 1) {
				setErrorMessage("Select a bootloader file.");
				return false;
			}
			File file = new File(bootloaderFile);
			// The path must name an existing regular file; a directory is rejected.
			if (!file.exists() || !file.isFile()) {
				setErrorMessage("Selected bootloader file is not valid.");
				return false;
			}
		}
		
		// Clearing the message is needed, because an earlier failure left it set.
		setErrorMessage(null);
		return true;
	}
	
	// ##### GETTERS ##### //
	
	/**
	 * Returns whether to flash a bootloader or not.
	 * 
	 * @return {@code true} if a bootloader should be flashed, {@code false} otherwise.
	 */
	public boolean getFlashBootloader() {
		return this.flashBootloaderVar;
	}
	
	/**
	 * Returns the file path of the bootloader file to flash.
	 * 
	 * @return The path to the bootloader file.
	 */
	public String getBootloaderFilePath() {
		return this.bootloaderFile;
	}
	
	/**
	 * Returns whether to configure the launch binary with the current build configuration
	 * automatically.
	 * 
	 * @return {@code true} if the launch binary should be configured with the current build 
	 *                     configuration, {@code false} otherwise.
	 */
	public boolean getConfigureLaunchBinary() {
		return this.configureLaunchBinaryVar;
	}
	
	// ##### METHODS ##### //
	
	@Override
	protected void loadPageValues() {
		super.loadPageValues();
		this.deviceInfoLabel.setText(this.deviceTypeVar);
		this.memoryInfoLabel.setText(this.deviceMemoryVar);
		
		// The checkbox is set from the value loaded by initSavedValues, not from the widget
		// default.
		System.out.println("*** PAGE INIT - SET BUTTON: " + this.configureLaunchBinaryVar);
		this.configureLaunchBinaryButton.setSelection(this.configureLaunchBinaryVar);
	}

	@Override
	protected void initSavedValues() {
		// parseBoolean yields false for a missing or unrecognised value, so these flags default to
		// off.
		this.useXBeeAPIVersionVar = Boolean.parseBoolean(XBeePlugin.getProjectValue(this.project, "USEXBEEAPIVERSION"));
		this.useXBeeAPICustomVar = Boolean.parseBoolean(XBeePlugin.getProjectValue(this.project, "USEXBEEAPICUSTOM"));
		this.xbeeAPIVersionVar = XBeePlugin.getProjectValue(this.project, "XBEEAPIVERSION");
		this.xbeeAPICustomVar = XBeePlugin.getProjectValue(this.project, "XBEEAPICUSTOM");
		this.deviceTypeVar = XBeePlugin.getProjectValue(this.project, "DEVICETYPE");
		this.deviceConnectionVar = XBeePlugin.getConnectionsArray(XBeePlugin.getProjectValue(this.project, "DEVICECONNECTION"));
		this.deviceMemoryVar = XBeePlugin.getProjectValue(this.project, "DEVICEMEMORY");
		this.addHeaderVar = Boolean.parseBoolean(XBeePlugin.getProjectValue(this.project, "WRITEHEADER"));
		/* Default to true if the value is not set. */
		if (XBeePlugin.getProjectValue(this.project, "CONFIGUREBINARY") == null
				|| XBeePlugin.getProjectValue(this.project, "CONFIGUREBINARY").equals(""))
			this.configureLaunchBinaryVar = true;
		else
			this.configureLaunchBinaryVar = Boolean.parseBoolean(XBeePlugin.getProjectValue(this.project, "CONFIGUREBINARY"));
		this.appVersionVar = XBeePlugin.getProjectValue(this.project, "APPVERSION");
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.build.properties.AbstractXBeePropertyPage#performOk()
	 */
	public boolean performOk() {
		// performApply sets allowChangeAPI to false when the user declines the API path change.
		// Returning false then keeps the dialog open without running the base performOk.
		performApply();
		if (allowChangeAPI)
			return super.performOk();
		else
			return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void performApply() {
		// Reset on every apply, so a refusal from an earlier apply does not block a later one.
		allowChangeAPI = true;
		
		// xbeeAPIPathBackup holds the path as last applied. Comparing against it is what detects a
		// change, so it must only be updated after the sources are refreshed.
		if (!xbeeAPIPathBackup.equals(getXBeeAPIPath())) {
			if (!MessageDialog.openQuestion(getShell(), 
					"XBee Firmware Libary path changed",
					"The XBee Firmware Library API path has changed. Changing the API path of" 
					+ " a project may result in the loss of components in the current project"
					+ " because the new API may not include them.\n\nDo you want to continue?")) {
				allowChangeAPI = false;
				return;
			}
		}
		
		// Save the XBee API version.
		XBeePlugin.setProjectValue(this.project, "USEXBEEAPIVERSION", String.valueOf(getUseXBeeAPIVersion()));
		XBeePlugin.setProjectValue(this.project, "XBEEAPIVERSION", getXBeeAPIVersion());
		XBeePlugin.setProjectValue(this.project, "USEXBEEAPICUSTOM", String.valueOf(getUseXBeeAPICustom()));
		XBeePlugin.setProjectValue(this.project, "XBEEAPICUSTOM", getXBeeAPICustom());
		
		// Save the rest of the properties.
		XBeePlugin.setProjectValue(this.project, "DEVICETYPE", getDeviceType());
		XBeePlugin.setProjectValue(this.project, "DEVICECONNECTION", XBeePlugin.getConnectionsString(getDeviceConnection()));
		XBeePlugin.setProjectValue(this.project, "DEVICEMEMORY", getDeviceMemory());
		
		// Save the write header value.
		XBeePlugin.setProjectValue(this.project, "WRITEHEADER", String.valueOf(getWriteHeader()));

		// Save the configure launch binary field value.
		XBeePlugin.setProjectValue(this.project, "CONFIGUREBINARY", String.valueOf(getConfigureLaunchBinary()));
		
		// Save the application version.
		XBeePlugin.setProjectValue(this.project, "APPVERSION", getAppVersion());
		
		// The sources are refreshed with the new API path only after the project values are saved.
		// The refresh can then read the new settings.
		if(!xbeeAPIPathBackup.equals(getXBeeAPIPath())) {
			runWithProgress(declareUpdateSourcesRunnable(getXBeeAPIPath()));
		}
		// The backup is updated here so that a later apply with the same path neither asks again
		// nor refreshes again.
		xbeeAPIPathBackup = getXBeeAPIPath();
		
		
		ArrayList<AbstractElement> configurationComponents = new ArrayList<AbstractElement>();
		HashMap<String, Resource> configurationResources = new HashMap<String, Resource>();
		
		// load the components from the xml file
		IFile xmlConfigFile = this.project.getFile("config.xml");
		// Without config.xml there are no components, and the main and header files are left
		// untouched.
		if(!xmlConfigFile.exists()) return;

		XMLConfigurationParser configurationParser = new XMLConfigurationParser(new File(xmlConfigFile.getLocation().toOSString()), this.project);
		
		configurationParser.parseConfigurationFile();
		configurationComponents = configurationParser.getConfigurationElements();
		configurationResources = configurationParser.getConfigurationResources();
		
		// Dependencies are associated and applied before writing, so the legend and the header
		// reflect the resolved component set.
		for(AbstractElement component:configurationComponents){
			component.associateElementDependencies(true);
			component.applyElementDependences();
		}
		
		MainCConfigurationWriter.writeHeaderLegend(XBeePlugin.getMainFile(this.project), configurationComponents, this.project);
		HeadersConfigurationWriter.writeConfigFile(XBeePlugin.getHeaderFile(this.project), configurationComponents, configurationResources, this.project);
	}
	
	/**
	 * Creates the flash bootloader settings into the designated .prm file in the project.
	 * 
	 * @param prmFile The .prm file to create the flash bootloader settings.
	 * @param flash {@code true} to flash the bootloader, {@code false} otherwise.
	 * @param bootloaderPath The path of the bootloder file to flash.
	 */
	public void configureFlashBootloader(File prmFile, boolean flash, String bootloaderPath) {
		try {
			// The new content is written to a sibling file, then swapped in by deleting the
			// original and renaming. The original must be closed first, so both handles are closed
			// before the swap.
			File prmOutputFile = new File(prmFile.getParent() + File.separator + NEW_PRM_FILE_NAME);
			RandomAccessFile prmOut = new RandomAccessFile(prmOutputFile, "rw");
			RandomAccessFile prmIn = new RandomAccessFile(prmFile, "r");
			// When flashing is disabled, the section still exists but holds only a comment line. A
			// later enable can then find the markers again and replace them.
			String bootloaderEntry = "";
			if (flash)
				bootloaderEntry += HEXFILE_TAG + " \"" + bootloaderPath + "\"";
			else
				bootloaderEntry += "// Flash Bootloader option is disabled"; 
			this.findAndReplaceBootloaderTag(prmIn, prmOut, bootloaderEntry, false);
			prmOut.close();
			prmIn.close();
			prmFile.delete();
			prmOutputFile.renameTo(prmFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Finds the bootloader tags into the designated input PRM file and writes the expected content in 
	 * the output PRM file. If the tags are not found, the will be appended at the end of the file if 
	 * forced to do so.
	 * 
	 * @param in Designated-input PRM file. It is recommended to set the pointer to the beginning of the 
	 * file before calling this method.
	 * @param out Designated-output PRM file. It is recommended to set the pointer to the beginning of 
	 * the file before calling this method.
	 * @param bootloaderEntry The new content for the bootloader section.
	 * @param forceWrite {@code true} to force to update the bootloader section if the section is not 
	 * found, {@code false} otherwise.
	 * @throws IOException If there is an error reading from the input file or writing to the output file.
	 */
	public void findAndReplaceBootloaderTag(RandomAccessFile in, RandomAccessFile out, 
			String bootloaderEntry, boolean forceWrite) throws IOException {
		String line;
		// Set only when a complete start/end pair was replaced.
		Boolean bootloaderEntryFound = false;
		
		line = in.readLine();
		while (line != null) {
			// A start marker opens a section that is skipped up to its end marker and replaced by
			// the new three-line block. In the forced pass this branch is never taken, so the old
			// markers are copied as plain lines.
			if (line.equals(FLASH_BOOTLOADER_START) && !forceWrite) {
				line = in.readLine();
				while (line != null && !line.equals(FLASH_BOOTLOADER_END))
					line = in.readLine();
				// A start marker with no end marker leaves the line null, and the loop then exits.
				// None of the input from that start marker onward is copied in this pass, and the
				// entry stays not found.
				if (line == null)
					continue;
				bootloaderEntryFound = true;
				// Every line is rewritten with CRLF endings, whatever endings the input used.
				out.writeBytes(FLASH_BOOTLOADER_START + END_LINE);
				out.writeBytes(bootloaderEntry + END_LINE);
				out.writeBytes(FLASH_BOOTLOADER_END + END_LINE);
			} else {
				out.writeBytes(line + END_LINE);
			}
			line = in.readLine();
		}
		// In the forced pass the block is always appended after the copied content. The forced
		// pass ignores existing markers, so this also happens when markers are present.
		if (!bootloaderEntryFound && forceWrite) {
			out.writeBytes(FLASH_BOOTLOADER_START + END_LINE);
			out.writeBytes(bootloaderEntry + END_LINE);
			out.writeBytes(FLASH_BOOTLOADER_END + END_LINE);
		} else if (!bootloaderEntryFound) {
			in.seek(0);
			out.seek(0);
			this.findAndReplaceBootloaderTag(in, out, bootloaderEntry, true);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void updateFloatingMacro(IProject project, boolean enableFloat) {
		// Get the build information of the project.
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		if (info == null)
			return;
		// Get the managed project.
		IManagedProject newManagedProject = info.getManagedProject();
		// Get the configurations of the project (debug, release, etc.).
		IConfiguration [] configs = newManagedProject.getConfigurations();
		ITool compilerTool;
		IOption compilerMacroOption;
		// Go through all configurations.
		for (int i = 0; i < configs.length; i++) {
			compilerTool = null;
			compilerMacroOption = null;
			// Get the HC08 compiler tool.
			for (ITool tool: configs[i].getTools()) {
				// Matching is by id prefix, because tool and option ids carry a
				// configuration-specific suffix after the base id. The first match wins.
				if (tool.getId().startsWith(TOOL_HCS08_COMPILER)) {
					compilerTool = tool;
					break;
				}
			}
			// A configuration without a matching compiler tool ends the whole update. Later
			// configurations are not visited and nothing is saved.
			if (compilerTool == null)
				return;
			// Get the preprocessor macros option of the compiler.
			for (IOption option: compilerTool.getOptions()) {
				if (option.getId().startsWith(OPTION_COMPILER_PREPROCESSOR_MACROS)) {
					compilerMacroOption = option;
					break;
				}
			}
			// Likewise, a missing macro option ends the update before saving.
			if (compilerMacroOption == null)
				return;
			// Now get the value of the option.
			Object obj = compilerMacroOption.getValue();
			// The list is changed in place and then passed back through setOption as an array, so
			// the stored option gets the new value. Non-list values are left unchanged, but the
			// configuration is still marked dirty.
			if (obj instanceof ArrayList) {
				ArrayList<String> includeList = (ArrayList<String>) obj; // The option value is a raw ArrayList,
				// so the unchecked warning is suppressed for the method.
				if (enableFloat) { // Remove the float macro if exists.
					// Removal and insertion are guarded, so repeated calls with the same flag do
					// not duplicate the macro or fail.
					if (includeList.contains(MACRO_FLOAT)) {
						includeList.remove(MACRO_FLOAT);
						System.out.println("Macro removed from " + configs[i].getName());
					}
				} else { // Add the float macro.
					if (!includeList.contains(MACRO_FLOAT)) {
						includeList.add(0, MACRO_FLOAT); // Set the macro as the first on the list.
						System.out.println("Macro added to " + configs[i].getName());
					}
				}
				ManagedBuildManager.setOption(configs[i], compilerTool, compilerMacroOption, 
						includeList.toArray(new String [includeList.size()]));
			}
			configs[i].setDirty(true);
		}
		// Saving once after the loop persists the options changed in every configuration.
		ManagedBuildManager.saveBuildInfo(project, true);
		System.out.println("Configurations saved");
	}
	

	private IRunnableWithProgress declareUpdateSourcesRunnable(final String apiPath) {
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException,
					InterruptedException {
				monitor.beginTask("Refreshing the project sources...", IProgressMonitor.UNKNOWN );
				
				RefreshSourcesAction.refreshSources(apiPath, XBeePrjPropertyPage.this.project);

			}
		
		};

		return runnable;
	}

	private void runWithProgress(final IRunnableWithProgress op){

		// syncExec runs the progress service on the UI thread and waits for it. The refresh
		// therefore finishes before performApply goes on to parse config.xml. The op is forked and
		// cannot be cancelled. Failures are only printed.
		XBeeBuildPlugin.getStandardDisplay().syncExec( new Runnable() {

			@Override
			public void run() {
				try {
					PlatformUI.getWorkbench().getProgressService().run(true, false, op);
				} catch(InvocationTargetException e) {
					e.printStackTrace();
				} catch(InterruptedException e) {
					e.printStackTrace();
				}


			}

		});
	}


}
