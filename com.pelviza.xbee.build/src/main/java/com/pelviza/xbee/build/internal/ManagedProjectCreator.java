package com.pelviza.xbee.build.internal;

import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.build.XBeeBuildPlugin;
import com.pelviza.xbee.build.nature.XBeeBootloaderProjectNature;
import com.pelviza.xbee.build.nature.XBeeProjectNature;
import com.pelviza.xbee.internal.FileUtils;
import com.pelviza.xbee.models.modules.AbstractXBeeModule;
import com.freescale.core.ide.newprojectwizard.CWWizard;
import com.freescale.core.ide.wizard.ui.Page;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.ui.dialogs.FilteredTree;

/**
 * Base method for projects creation based on the 'CWWizard' wizard. It allows
 * creating emulating the user filling the wizard and generate the project
 * automatically with the given parameters.
 * 
 * <p>The creation process may be unstable because it automates the filling of 
 * the wizard pages. That means that this projects creator is sensible to 
 * changes in the dialog under Eclipse.</p>
 */
public class ManagedProjectCreator {
	
	// Constants.	
	private final static int CONFIGURATION_TRIES = 3;
	
	// Flags used to compare Strings.
	public final static String XBEE_INCLUDE_PATH				= "\"${XBEEPATH}/src/headers\"";
	public final static String MCU_WIZARD_ID 					= "com.freescale.mcu.projectwizard.wizard1";	
	public final static String TOOL_HCS08_LINKER				= "hc08.toolchain.linker.";
	public final static String TOOL_HCS08_BURNER				= "hc08.toolchain.burner.";
	public final static String TOOL_HCS08_COMPILER				= "hcs08.toolchain.compiler.";
	public final static String OPTION_LINKER_INPUT				= "hc08.toolchain.linker.base.general.paramFile";
	public final static String OPTION_BURNER_INPUT				= "hc08.toolchain.burner.base.input.CmdFile";
	public final static String OPTION_COMPILER_INPUT			= "hsc08.toolchain.compiler.base.input.i";
	public final static String OPTION_COMPILER_PREPROCESSOR_MACROS	= "hc08.toolchain.compiler.base.preprocessor.defines";
	public final static String OPTION_COMPILER_GENERAL_OTHER_FLAGS = "hc08.toolchain.compiler.base.general.otherflags";
	public final static String ATTRIBUTE_PRESERVE_ZONE_1 		= "com.pemicro.mcu.debug.connections.pne.hcs08.PEDEBUG_PRESERVE1_ACTIVE";
	public final static String ATTRIBUTE_PRESERVE_ZONE_1_START	= "com.pemicro.mcu.debug.connections.pne.hcs08.PEDEBUG_PRESERVE1_START";
	public final static String ATTRIBUTE_PRESERVE_ZONE_1_END 	= "com.pemicro.mcu.debug.connections.pne.hcs08.PEDEBUG_PRESERVE1_END";
	public final static String ATTRIBUTE_PRESERVE_ZONE_2 		= "com.pemicro.mcu.debug.connections.pne.hcs08.PEDEBUG_PRESERVE2_ACTIVE";
	public final static String ATTRIBUTE_PRESERVE_ZONE_2_START	= "com.pemicro.mcu.debug.connections.pne.hcs08.PEDEBUG_PRESERVE2_START";
	public final static String ATTRIBUTE_PRESERVE_ZONE_2_END 	= "com.pemicro.mcu.debug.connections.pne.hcs08.PEDEBUG_PRESERVE2_END";
	public final static String PAGE_ID_DEVICES					= "mcu.projectwizard.page.devices";
	public final static String PAGE_ID_S08_CONNECTIONS			= "mcu.projectwizard.page.connections.s08";
	public final static String PAGE_ID_C_OPTIONS				= "mcu.projectwizard.page.HC.c_cppOptions";
	public final static String BUTTON_PREFIX_NEW_SYSTEM			= "New System";
	public final static String BUTTON_PREFIX_MULTILINK			= "USB MultiLink";
	public final static String BUTTON_PREFIX_OPEN_SOURCE		= "Open Source BDM";
	public final static String BUTTON_PREFIX_USBDM				= "USBDM";
	public final static String BUTTON_PREFIX_SMALL				= "Small";
	public final static String BUTTON_PREFIX_BANKED				= "Banked";
	public final static String BUTTON_PREFIX_FLOAT_NONE			= "None";
	public final static String BUTTON_PREFIX_FLOAT_IEEE32		= "Float is IEEE32, double is IEEE32";
	public final static String BUTTON_PREFIX_APPLICATION		= "Application";
	public final static String LAUNCH_PREFFIX_32				= "_MC9S08QE32_PnE U-MultiLink";
	public final static String LAUNCH_PREFFIX_128				= "_MC9S08QE128_PnE U-MultiLink";
	public final static String MACRO_RELEASE					= "CONFIG_XBEE_RELEASE_BUILD";
	public final static String MACRO_DEBUG						= "CONFIG_XBEE_DEBUG_BUILD";
	public final static String MACRO_FLOAT						= "__NO_FLOAT__";
	public final static String MACRO_BL32						= "BL32";
	public final static String MACRO_BL128						= "BL128";
	public final static String MACRO_WARNINGS					= "-WmsgSd3303";
	
	private static final boolean VERBOSE		= true;
	
	// Variables.
	protected String name;
	protected boolean useXBeeAPIVersion;
	protected boolean useXBeeAPICustom;
	protected String xbeeAPIVersion;
	protected String xbeeAPICustom;
	protected AbstractXBeeModule xbeeModule;
	protected boolean writeHeader;
	protected String appVersion;
	protected String projectType;
	protected boolean enableFloat;
	
	protected Shell shell;
	protected IProgressMonitor monitor;
	protected IProject project;

	/**
	 * Class constructor. Instantiate a new ManagedProjectCreator object.
	 * 
	 * @param name				String with the name of the project.
	 * @param useXBeeAPIVersion	Field that indicates if the API version is the default.
	 * @param xbeeAPIVersion	String with the version of the API if this one is default.
	 * @param useXBeeAPICustom	Field that indicates if the API location is the default.
	 * @param xbeeAPICustom		String with the directory of the API of this one is not default.
	 * @param xbeeModule 		'AbstractXbeeModule' with the details of the projects to create.
	 * @param writeHeader 		Boolean indicating if to write the header to the project.
	 * @param appVersion 		String with the version of the application.
	 * @param projectType 		The type of the project to create.
	 * @param enableFloat 		Enable or disable float types.
	 * @param shell				A shell object.
	 * @param monitor 			A progress monitor object.
	 */
	public ManagedProjectCreator(String name, boolean useXBeeAPIVersion, String xbeeAPIVersion, boolean useXBeeAPICustom, String xbeeAPICustom, 
			AbstractXBeeModule xbeeModule, boolean writeHeader, String appVersion, String projectType, boolean enableFloat, Shell shell, IProgressMonitor monitor) {
		this.name = name;
		this.useXBeeAPIVersion = useXBeeAPIVersion;
		this.useXBeeAPICustom = useXBeeAPICustom;
		this.xbeeAPIVersion = xbeeAPIVersion;
		this.xbeeAPICustom = xbeeAPICustom;
		this.xbeeModule = xbeeModule;
		this.writeHeader = writeHeader;
		this.appVersion = appVersion;
		this.projectType = projectType;
		this.enableFloat = enableFloat;
		this.shell = shell;
		this.monitor = monitor;
	}
	
	
	/**
	 * Creates a project with the parameters selected in the class constructor.
	 * 
	 * 
	 * @return The created {@code IProject} object.
	 */
	@SuppressWarnings("restriction")
	public IProject createProject() {
		// Wizard widgets must be built and driven on the UI thread. syncExec blocks until the run
		// finishes, so project is assigned before it is returned.
		shell.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				// Create the new project wizard.
				XBeeCWWizard cwWizard = new XBeeCWWizard();
				cwWizard.init(XBeeBuildPlugin.getDefault().getWorkbench(), null);
				// The wizard id must be set after init and before the dialog is created, so the
				// pages created by the dialog belong to the MCU wizard.
				cwWizard.setWizardInfo(MCU_WIZARD_ID);
				WizardDialog dialog = new WizardDialog(shell, cwWizard);
				// The dialog is created without being opened. This builds the page controls that
				// setProject searches and presses.
				dialog.create();

				cwWizard.setProject(name, useXBeeAPIVersion, xbeeAPIVersion, 
						useXBeeAPICustom, xbeeAPICustom, xbeeModule, writeHeader, 
						appVersion, projectType, enableFloat);
				dialog.setBlockOnOpen(false);

				// Finishing is called directly instead of through the dialog, so the filled-in
				// pages are used without ever being shown.
				boolean success = cwWizard.performFinish();
					
				// Retrieve the created project.
				project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
									
				// Delete the project in case of fail.
				if (!success) {
					try {
						project.delete(true, true, new NullProgressMonitor());
						ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
						project = null;
					} catch (CoreException e) {}
				}
				
				dialog.close();

				cwWizard.dispose();
				dialog = null;
				cwWizard = null;
			}
		});
		
		// Called after the UI work even if creation failed, so the caller's monitor always ends.
		monitor.done();
		
		return project;
	}
	
	/**
	 * Private class to extend and perform the wizard from the dialog programatically.
	 */
	@SuppressWarnings("restriction")
	private class XBeeCWWizard extends CWWizard implements IExecutableExtension {
		
		/**
		 * Starts as true, so cancelling is allowed unless the flag is cleared.
		 */
		private boolean isCancelInProgress = true;
		private String errorMessage = "";
		
		/**
		 * Sets the current project.
		 * 
		 * @param projectName The name of the project.
		 * @param useXBeeAPIVersion Flag indicating if to use the selected XBee API version.
		 * @param xbeeAPIVersion The selected XBee API version.
		 * @param useXBeeAPICustom Flag indicating if to use the selected XBee custom API version.
		 * @param xbeeAPICustom The path of the selected XBee custom API version.
		 * @param xbeeModule The module that the created project charactieristics.
		 * @param writeHeader Indicates if the header has to be written in the project.
		 * @param appVersion The version of the application.
		 * @param projectType The type of the project to create.
		 * @param enableFloat Set this flag to enable float types.
		 */
		public void setProject(String projectName, boolean useXBeeAPIVersion, String xbeeAPIVersion, 
				boolean useXBeeAPICustom, String xbeeAPICustom, AbstractXBeeModule xbeeModule, 
				boolean writeHeader, String appVersion, String projectType, boolean enableFloat) {
			// 'Project Name' page.
			namePage.setInitialProjectName(projectName);
			namePage.setProjectName(projectName);
			
			// 'Select Device' page.
			IWizardPage devicesPage = getWizardPage(PAGE_ID_DEVICES);
			// The page control is cast to ScrolledComposite. A wizard layout without that root
			// control, or without a FilteredTree, fails here.
			FilteredTree tree = getFilteredTree((ScrolledComposite) devicesPage.getControl());
			// The tree is expanded first so that nested device items exist as TreeItems before the
			// search.
			tree.getViewer().expandAll();
			TreeItem[] items = tree.getViewer().getTree().getItems();
			// A device name that is not in the tree gives null, and the getData call on the next
			// line then throws.
			TreeItem deviceItem = getDeviceItem(items, xbeeModule.getUCName());
			StructuredSelection selection = new StructuredSelection((Page.WizardTreeItem)deviceItem.getData());
			tree.getViewer().setSelection(selection, true);
			// Setting the selection through code does not reach the page's listeners, so the
			// selection event is sent by hand.
			fireSelectionEvent(tree.getViewer().getTree());
			
			// Type of application.
			Button appButton = getButton((ScrolledComposite) devicesPage.getControl(), BUTTON_PREFIX_APPLICATION);
			// Buttons are found by a text fragment. A missing button is skipped, leaving that
			// page's default in place.
			if (appButton != null) {
				appButton.setSelection(true);
				fireSelectionEvent(appButton);
			}
			
			// 'S08 Connections' page.
			IWizardPage connectionsPage = getWizardPage(PAGE_ID_S08_CONNECTIONS);

			// Default type of connection.
			Button newSystemButton = getButton((ScrolledComposite) connectionsPage.getControl(), BUTTON_PREFIX_NEW_SYSTEM);
			if (newSystemButton != null) {
				newSystemButton.setSelection(true);
				fireSelectionEvent(newSystemButton);
			}
			
			// MultiLink connection.
			Button multilinkButton = getButton((ScrolledComposite) connectionsPage.getControl(), BUTTON_PREFIX_MULTILINK);
			if (multilinkButton != null) {
				// The selection flag is set first and the event fired afterwards, so the page
				// listeners read the new state.
				if (xbeeModule.getSelectedConnections().contains("P&E Universal/USB MultiLink"))
					multilinkButton.setSelection(true);
				else
					multilinkButton.setSelection(false);
				fireSelectionEvent(multilinkButton);
			}
			
			// USBDM connection
			Button usbdmButton = getButton((ScrolledComposite) connectionsPage.getControl(), BUTTON_PREFIX_USBDM);
			if (usbdmButton != null) {
				if (xbeeModule.getSelectedConnections().contains("USBDM"))
					usbdmButton.setSelection(true);
				else
					usbdmButton.setSelection(false);
				fireSelectionEvent(usbdmButton);
			}
			
			// Open Source BDM connection.
			Button openSourceButton = getButton((ScrolledComposite) connectionsPage.getControl(), BUTTON_PREFIX_OPEN_SOURCE);
			if (openSourceButton != null) {
				// The doubled ampersand must match the connection name exactly as the module lists
				// it.
				if (xbeeModule.getSelectedConnections().contains("P&&E Open Source BDM"))
					openSourceButton.setSelection(true);
				else
					openSourceButton.setSelection(false);
				fireSelectionEvent(openSourceButton);				
			}
			
			// Only XBee projects fill the C/C++ options page; bootloader projects keep its
			// defaults.
			if (projectType.equals("com.pelviza.xbee.project.xbee")) {
				// 'C/C++ Options' page (only for XBee projects).
				IWizardPage cOptionsPage = getWizardPage(PAGE_ID_C_OPTIONS);
				
				// Memory small.
				Button smallButton = getButton((ScrolledComposite) cOptionsPage.getControl(), BUTTON_PREFIX_SMALL);
				if (smallButton != null) {
					// Small and Banked follow the selected memory. For any other memory value both
					// are cleared.
					if (xbeeModule.getSelectedMemory().equals("32KB")) {
						smallButton.setSelection(true);						
					} else {
						smallButton.setSelection(false);
					}
					fireSelectionEvent(smallButton);
				}
				
				// Memory banked.
				Button bankedButton = getButton((ScrolledComposite) cOptionsPage.getControl(), BUTTON_PREFIX_BANKED);
				if (bankedButton != null) {
					if (xbeeModule.getSelectedMemory().equals("128KB")) {
						bankedButton.setSelection(true);						
					} else {
						bankedButton.setSelection(false);
					}
					fireSelectionEvent(bankedButton);
				}
				
				// Float None.
				Button floatNoneButton = getButton((ScrolledComposite) cOptionsPage.getControl(), BUTTON_PREFIX_FLOAT_NONE);
				if (floatNoneButton != null) {
					if (enableFloat)
						floatNoneButton.setSelection(false);
					else
						floatNoneButton.setSelection(true);

					fireSelectionEvent(floatNoneButton);
				}
				
				// Float IEEE32
				Button floatIEEE32Button = getButton((ScrolledComposite) cOptionsPage.getControl(), BUTTON_PREFIX_FLOAT_IEEE32);
				if (floatIEEE32Button != null) {
					if (enableFloat)
						floatIEEE32Button.setSelection(true);
					else
						floatIEEE32Button.setSelection(false);

					fireSelectionEvent(floatIEEE32Button);
					
				}
			}
		}
		
		protected void setCancelInProgress(boolean cancel) {
			isCancelInProgress = cancel;
		}
		
		protected boolean isCancelInProgress() {
			return this.isCancelInProgress;
		}
		
		@Override
		public boolean performCancel() {
			// While the flag is false, cancel requests are refused and the wizard stays open.
			if (isCancelInProgress())
				return super.performCancel();
			else 
				return false;
		}
		
		@Override
		public boolean performFinish() {
			// The base wizard creates the project first. Its result is returned only if every
			// later step succeeds, and any failure below returns false even when the base creation
			// worked.
			boolean value = super.performFinish();

			String xbeeAPIPath = null;
			
			// This handle refers to the project the base wizard just created.
			IProject project = getProjectHandle();
				
			// Add project natures.			
			if (projectType.equals("com.pelviza.xbee.project.xbee")) {
				
				// Both project types pick the API root the same way: the version directory under
				// the preferred XBee folder, or the custom path as given.
				if (useXBeeAPIVersion)
					xbeeAPIPath = XBeePlugin.getXBeeAPIDirectory(
							XBeePlugin.getDefault().getXBeeDirPreference(),
							xbeeAPIVersion);
				else
					xbeeAPIPath = xbeeAPICustom;
				
				File templateFile = new File(xbeeAPIPath + File.separator + 
						xbeeModule.getProjectTemplateFolder());
				File sourcesFile = new File(XBeeBuildPlugin.getAPISourcesFolder(xbeeAPIPath));
				File headersFile = new File(XBeeBuildPlugin.getAPIHeadersFolder(xbeeAPIPath));
				File projectFile = project.getLocation().toFile();
				
				// Add the main project source files.
				try {
					// Refreshing between file-system edits keeps the workspace view in sync with
					// the java.io deletes and copies, so later resource calls see the current
					// tree.
					project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
					
					// Delete the files of the Project Headers folder.
					File[] headerFiles = project.getFolder("Project_Headers").getLocation().toFile().listFiles();
					// Plain file deletes ignore failures; a header that cannot be deleted stays in
					// the folder.
					for (int i = 0; i < headerFiles.length; i++)
						headerFiles[i].delete();
						
					project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
					
					File libFolder = project.getFolder("Lib").getLocation().toFile();
					FileUtils.deleteCompleteDir(libFolder);

					XBeeBuildPlugin.copyFiles(templateFile, 
							projectFile, name, xbeeModule.getSelectedMemory(), xbeeModule.getSelectedConnections());
					
					project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
						
					// Add the global sources and header files as linked folders.				
					XBeePlugin.createSourcesLinks(sourcesFile, project);
					XBeePlugin.createHeadersLinks(headersFile, project);
					
					project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
					
					XBeeProjectNature.addXBeeNature(project, new SubProgressMonitor(monitor, 1));

				} catch (CoreException e) {
					XBeeBuildPlugin.logError(e.getMessage(), e);
					errorMessage = e.getMessage();
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					XBeeBuildPlugin.logError(e.getMessage(), e);
					errorMessage = e.getMessage();
					e.printStackTrace();
					return false;
				}

				// Set the project values needed for the project properties.
				XBeePlugin.setProjectValue(project, "USEXBEEAPIVERSION", String.valueOf(useXBeeAPIVersion));
				XBeePlugin.setProjectValue(project, "XBEEAPIVERSION", xbeeAPIVersion);
				XBeePlugin.setProjectValue(project, "USEXBEEAPICUSTOM", String.valueOf(useXBeeAPICustom));
				XBeePlugin.setProjectValue(project, "XBEEAPICUSTOM", xbeeAPICustom);
				XBeePlugin.setProjectValue(project, "DEVICETYPE", xbeeModule.getModuleName());
				XBeePlugin.setProjectValue(project, "DEVICECONNECTION", XBeePlugin.getConnectionsString(xbeeModule.getSelectedConnections()));
				XBeePlugin.setProjectValue(project, "DEVICEMEMORY", xbeeModule.getSelectedMemory());
				XBeePlugin.setProjectValue(project, "WRITEHEADER", String.valueOf(writeHeader));
				XBeePlugin.setProjectValue(project, "APPVERSION", appVersion);
				XBeePlugin.setProjectValue(project, "CONFIGUREBINARY", String.valueOf(true));
				XBeePlugin.setProjectValue(project, "ENABLEFLOAT", String.valueOf(enableFloat));
				
				// Bootloader project.
			} else if (projectType.equals("com.pelviza.xbee.project.bootloader")) {
				
				if (useXBeeAPIVersion)
					xbeeAPIPath = XBeePlugin.getXBeeAPIDirectory(
							XBeePlugin.getDefault().getXBeeDirPreference(),
							xbeeAPIVersion);
				else
					xbeeAPIPath = xbeeAPICustom;
				
				File templateFile = new File(xbeeAPIPath + File.separator + 
						xbeeModule.getProjectTemplateFolder());
				File projectFile = project.getLocation().toFile();
				
				// Add the main project source files.
				try {
					project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
					
					XBeeBuildPlugin.copyFilesBootloader(templateFile, 
							projectFile, name, xbeeModule.getSelectedMemory(), xbeeModule.getSelectedConnections());
					
					project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
					
					XBeeBootloaderProjectNature.addXBeeBootloaderNature(project, new SubProgressMonitor(monitor, 1));

				} catch (CoreException e) {
					XBeeBuildPlugin.logError(e.getMessage(), e);
					errorMessage = e.getMessage();
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					XBeeBuildPlugin.logError(e.getMessage(), e);
					errorMessage = e.getMessage();
					e.printStackTrace();
					return false;
				}
			}
			
			// Perform additional operations.
			try {
				if (!performAdditionalOperations(project)) {
					errorMessage = "Failed to create project '" + project.getName() + "'.\n\n" + errorMessage;
					return false;
				} else {
					// Refresh the project to show the updated files
					project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
					
					// Set the XBee API environment variable.
					if (xbeeAPIPath == null || XBeePlugin.updateXBeeAPIEnvironment(project, xbeeAPIPath))
						return value;			
					else
						return false;
				}
			} catch (CoreException e) {
				XBeeBuildPlugin.logError(e.getMessage(), e);
				errorMessage = e.getMessage();
				e.printStackTrace();
				return false;
			}
		}
		
		/**
		 * Returns the build configurations of the project specified using 
		 * MBS (Managed Build System) services.
		 * 
		 * @param project The project who wants to get the configurations.
		 * 
		 * @return The build configurations of the specified project.
		 * 
		 * @see #createBuildConfigurations(IProject)
		 */
		private IConfiguration[] getProjectConfigurations(IProject project) {
			IManagedBuildInfo info = null;
			IManagedProject newManagedProject = null;
			IConfiguration[] configs = (IConfiguration[])null;
			
			// Load the MBS information for the given project.
			info = ManagedBuildManager.getBuildInfo(project);
			if (info == null)
				return null;

			newManagedProject = info.getManagedProject();
			
			// Obtain the project configurations.
			configs = newManagedProject.getConfigurations();
				
			return configs;
		}

		/**
		 * Creates the debug and release build configurations of the specified 
		 * project using MBS (Managed Build System) services.<br>
		 * 
		 * The configuration created by the new project wizard is renamed to 
		 * Debug and then cloned as the Release configuration.
		 * 
		 * @param project The project who wants to create the configurations.
		 * 
		 * @return {@code true} if the configurations are created successfully. 
		 *         {@code false} otherwise.
		 * 
		 * @see #getProjectConfigurations(IProject)
		 */
		private boolean createBuildConfigurations(IProject project) {
			IConfiguration[] configs = (IConfiguration[])null;
			IConfiguration confToClone = null;
			IConfiguration clonedConfiguration = null;

			IManagedBuildInfo info = null;
			IManagedProject newManagedProject = null;			
			
			String projectNameByMemory;
			
			configs = getProjectConfigurations(project);
			if (configs == null)
				return false;

			// Obtain the project configuration name, which will be renamed to Debug.
			projectNameByMemory = xbeeModule.getUCName();			
			
			// Rename the created project (by the new project wizard) configuration 
			// to "Debug".
			for (int i = 0; i < configs.length; i++) {			
				// The configuration created by the wizard is named after the microcontroller, so
				// only that one is renamed to Debug and its build path rewritten. If none matches,
				// confToClone stays null and the clone call below fails.
				if (configs[i].getName().equals(projectNameByMemory)) {
					confToClone = configs[i];
					
					// Set the project configuration name to 'Debug'
					configs[i].setName("Debug");
					configs[i].getBuilder().setBuildPath(configs[i].getBuilder().getBuildPath().replace(projectNameByMemory, "Debug"));
					break;
				}
			}
			
			
			// Add the "Release" configuration by cloning the "Debug" configuration
			info = ManagedBuildManager.getBuildInfo(project);
			if (info == null)
				return false;
				
			newManagedProject = info.getManagedProject();
			
			configs = newManagedProject.getConfigurations();

			// Clone the Debug configuration
			clonedConfiguration = newManagedProject.createConfigurationClone(confToClone, confToClone.getParent().getId() + "." + ManagedBuildManager.getRandomNumber());
			clonedConfiguration.setName("Release");					
			// Only the first occurrence of the text matters here: every "Debug" in the copied
			// build path becomes "Release".
			clonedConfiguration.getBuilder().setBuildPath(
					clonedConfiguration.getBuilder().getBuildPath().replace("Debug", "Release"));
			
			ManagedBuildManager.saveBuildInfo(project, false);			
						
			return true;
		}

		/**
		 * Configures the build option.
		 * 
		 * @param configName The name of the configuration. E.g. Debug
		 * @param configTool The tool Id. E.g., hcs08.toolchain.compiler. Could be: 
		 * 		 [TOOL_HCS08_LINKER, TOOL_HCS08_BURNER, TOOL_HCS08_COMPILER]
		 * @param configOption The option to modify. E.g., hc08.toolchain.compiler.base.general.otherflags. Could be: 
		 * 		 [OPTION_LINKER_INPUT, OPTION_BURNER_INPUT, OPTION_COMPILER_INPUT]
		 * @param configValue The value to set. E.g., -Wmsgsd1201
		 * 
		 * @return True if the value has been set successfully, false otherwise. 
		 */
		private boolean configureOption(String configName, String configTool, 
				String configOption, String configValue, IProject project) {
			boolean success = false;

			// Configure the build option.
			for (int i = 0; i < CONFIGURATION_TRIES; i++) {
				try {
					success = setOption(configName, configTool, configOption, configValue, project);
					if (success) {
						// Verify option setup.
						if (verifyOptionConfigured(configName, configTool, configOption, configValue, project))
							return true;
					}
				} catch (Exception e) { /* Continue */ }
				
				System.out.println("    - Retrying...");
				
				// Wait 1 second before retrying.				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			
			return false;
		}
		
		/**
		 * Sets a given build option. Make sure the configuration exists before 
		 * trying to modify it.
		 * 		
		 * 
		 * @param configName The name of the configuration. E.g. Debug
		 * @param configTool The tool Id. E.g., hcs08.toolchain.compiler. Could be: 
		 * 		 [TOOL_HCS08_LINKER, TOOL_HCS08_BURNER, TOOL_HCS08_COMPILER]
		 * @param configOption The option to modify. E.g., hc08.toolchain.compiler.base.general.otherflags. Could be: 
		 * 		 [OPTION_LINKER_INPUT, OPTION_BURNER_INPUT, OPTION_COMPILER_INPUT]
		 * @param configValue The value to set. E.g., -Wmsgsd1201
		 * 
		 * @throws Exception If there is some exception regarding the method. 
		 * 					 The method is unable to set the build option.
		 * 
		 * @see #verifyOptionConfigured(String, String, String, String, IProject)
		 */
		private boolean setOption(String configName, String configTool, 
				String configOption, String configValue, IProject project) throws Exception {

			IConfiguration confToModify = null;
			IConfiguration[] configs = getProjectConfigurations(project);
			if (configs == null)
				return false;
			
			// Find the desired configuration.
			confToModify = null;
			// Without a break, the last configuration with a matching name is the one that gets
			// modified.
			for (IConfiguration c : configs) {
				if (c.getName().equals(configName))
					confToModify = c;
			}
			
			if (confToModify == null)
				return false;

			// Find the tool applied for the configuration.
			ITool myTool = null;
			for (ITool tool : confToModify.getTools()) {
				// Tools and options are matched by id prefix, and the first match wins, so the
				// constants end with a dot or name a full base id to avoid matching a sibling
				// tool.
				if (tool.getId().startsWith(configTool)) {
					myTool = tool;
					break;
				}
			}
			
			if (myTool == null)
				return false;

			// Find the option applied for the tool.
			IOption myOption = null;
			for (IOption option : myTool.getOptions()) {
				if (option.getId().startsWith(configOption)) {
					myOption = option;
					break;
				}
			}
			
			if (myOption == null)
				return false;
			
			// Prepare the option to set.
			Object obj = myOption.getValue();
			// Only list and string options are written. Any other value type is left unchanged,
			// yet the method still saves and returns true, so the verify step decides the outcome.
			if (obj instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				ArrayList<String> list = (ArrayList<String>)obj;
				
				// A non-empty list gets the new value at index 1, after the first existing entry,
				// not at the end; an empty list just receives it as its only entry.
				if (list.size() > 0)
					list.add(1, configValue);
				else
					list.add(configValue);
				
				// Set the option with the value.
				ManagedBuildManager.setOption(confToModify, myTool, myOption, list.toArray(new String[list.size()]));
			} else if (obj instanceof String) {
				// Set the option with the value.
				ManagedBuildManager.setOption(confToModify, myTool, myOption, configValue);
			}
			
			// Save the build information.
			try {
				ManagedBuildManager.saveBuildInfo(project, true);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		
		/**
		 * Verifies if the given build option has been correctly configured 
		 * with the given value.
		 * 
		 * @param configName The name of the configuration. E.g. Debug
		 * @param configTool The tool Id. E.g., hcs08.toolchain.compiler. Could be: 
		 * 		 [TOOL_HCS08_LINKER, TOOL_HCS08_BURNER, TOOL_HCS08_COMPILER]
		 * @param configOption The option to modify. E.g., hc08.toolchain.compiler.base.general.otherflags. Could be: 
		 * 		 [OPTION_LINKER_INPUT, OPTION_BURNER_INPUT, OPTION_COMPILER_INPUT]
		 * @param configValue The value to set. E.g., -Wmsgsd1201		
		 * 
		 * @throws Exception If there is some exception regarding the method.
		 * 
		 * @see #setOption(String, String, String, String, IProject)
		 */
		private boolean verifyOptionConfigured(String configName, 
				String configTool, String configOption, 
				String configValue, IProject project) throws Exception {

			IConfiguration confToVerify = null;
			IConfiguration[] configs = getProjectConfigurations(project);
			if (configs == null)
				return false;
			
			// Find the desired configuration.
			confToVerify = null;
			for (IConfiguration c : configs) {
				if (c.getName().equals(configName))
					confToVerify = c;
			}
			
			if (confToVerify == null)
				return false;
			
			// Find the tool applied for the configuration
			ITool myTool = null;
			for (ITool tool : confToVerify.getTools()) {
				if (tool.getId().startsWith(configTool)) {
					myTool = tool;
					break;
				}
			}
			
			if (myTool == null)
				return false;

			// Find the option applied for the tool
			IOption myOption = null;
			for (IOption option : myTool.getOptions()) {
				if (option.getId().startsWith(configOption)) {
					myOption = option;
					break;
				}
			}
			
			if (myOption == null)
				return false;
			
			// Check if value set for the option.
			Object obj = myOption.getValue();
			// For a list option, any entry equal to the value counts as configured, so a value
			// that was already present passes even if setOption added it again.
			if (obj instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				ArrayList<String> list = (ArrayList<String>)obj;
				
				for (String item : list) {
					if (item.equals(configValue))
						return true;
				}
				
				return false;
			} else if (obj instanceof String) {
				if (!obj.toString().equals(configValue))
					return false;
				else
					return true;
			}
			
			// Reached only when the option value is neither a list nor a string; such options are
			// reported as configured without any comparison.
			myTool = null;
			myOption = null;
			confToVerify = null;
			
			return true;
		}
		
		/** 
		 * Additional operations after creating a project using this wizard.
		 * 
		 * @throws CoreException If there is some problem regarding the project.
		 */
		private boolean performAdditionalOperations(IProject project) throws CoreException {
			
			String projectNameByMemory = xbeeModule.getUCName();			
			
			// --- 1 ---
			// Create the Debug and Release build configurations of the project.
			createBuildConfigurations(project);	
	
			// --- 2 ---			
			/* Configure release and debug configurations. Macros, includes paths,
			 * memory and warnings flags.
			 */			
			IConfiguration[] configs = getProjectConfigurations(project);
			if (configs == null)
				return false;
			
			for (IConfiguration configuration : configs) {
				if (configuration.getName().equals("Release")) {
					System.out.println("Configuring Release configuration for " + project.getName() + ":");
				} else {
					System.out.println("\nConfiguring Debug configuration for " + project.getName() + ":");
				}
				
				// Only the Debug and Release configurations are configured; any other
				// configuration is logged as Debug and then skipped.
				if (configuration.getName().equals("Release") || configuration.getName().equals("Debug")) {
					// Build configuration - Macros.
					System.out.println("  o Configuring Macros...");
					if (configuration.getName().equals("Release")) {		
						if (!configureOption(configuration.getName(), 
								TOOL_HCS08_COMPILER, OPTION_COMPILER_PREPROCESSOR_MACROS, 
								MACRO_RELEASE, project)) {
							System.out.println("      Failed to configure Macros");
							errorMessage = "Failed to configure the macro: " + MACRO_RELEASE;
							return false;
						}
					} else if (configuration.getName().equals("Debug")) {						
						if (!configureOption(configuration.getName(), 
								TOOL_HCS08_COMPILER, OPTION_COMPILER_PREPROCESSOR_MACROS, 
								MACRO_DEBUG, project)) {
							System.out.println("      Failed to configure Macros");
							errorMessage = "Failed to configure the macro: " + MACRO_DEBUG;
							return false;
						}
					}
					System.out.println("      Configured Macros successfully");
					
					try {
						Thread.sleep(50);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					
					if (projectType.equals("com.pelviza.xbee.project.xbee")) {
						// Build configuration - Includes path.
						System.out.println("  o Configuring includes path...");
						if (!configureOption(
								configuration.getName(), 
								TOOL_HCS08_COMPILER, OPTION_COMPILER_INPUT, 
								XBEE_INCLUDE_PATH, project)) {
							System.out.println("      Failed to configure includes path");
							errorMessage = "Failed to configure the XBee include path";
							return false;
						}
						System.out.println("      Configured includes path successfully");
						
					} else if (projectType.equals("com.pelviza.xbee.project.bootloader")) {
						// Build configuration - Memory flag.						
						System.out.println("  o Configuring memory...");
						// Memory sizes other than 32KB or 128KB add no macro, yet the step is
						// still logged as successful.
						if (xbeeModule.getSelectedMemory().equals("32KB")) {
							if (!configureOption(configuration.getName(), 
									TOOL_HCS08_COMPILER, OPTION_COMPILER_PREPROCESSOR_MACROS, 
									MACRO_BL32, project)) {
								System.out.println("      Failed to configure memory");
								errorMessage = "Failed to configure the macro: " + MACRO_BL32;
								return false;
							}
						} else if (xbeeModule.getSelectedMemory().equals("128KB")) {
							if (!configureOption(configuration.getName(), 
									TOOL_HCS08_COMPILER, OPTION_COMPILER_PREPROCESSOR_MACROS, 
									MACRO_BL128, project)) {
								System.out.println("      Failed to configure memory");
								errorMessage = "Failed to configure the macro: " + MACRO_BL128;
								return false;
							}
						}
						System.out.println("      Configured memory successfully");
					}
					
					// Build configuration - Warnings flag.					
					System.out.println("  o Configuring warnings flag...");
					if (!configureOption(configuration.getName(), 
							TOOL_HCS08_COMPILER, OPTION_COMPILER_GENERAL_OTHER_FLAGS, 
							MACRO_WARNINGS, project)) {
						System.out.println("      Failed to configure warnings flag");
						errorMessage = "Failed to configure the flag: " + MACRO_WARNINGS;
						return false;
					}
					System.out.println("      Configured warnings flag successfully");
				}
			}

			// Update the launch configurations and set the active build configuration.
			LaunchConfiguration.updateLaunchSrcFolder(project);
			LaunchConfiguration.setLaunchInBackground(project, false);
			LaunchConfiguration.setBuildConfigActive(project);			

			// --- 3 ---
			// Configure the debug options of the project.
			RSConfiguration.configureDebugOptions(project, projectType, xbeeModule.getSelectedMemory());

			// --- 4 ---
			/* Remove the build folder of the original configuration. If the
			 * Debug and Release folders do not exist, create them.
			 */
			IFolder buildFolder = project.getFolder(projectNameByMemory);			
			if (buildFolder.exists())
				buildFolder.delete(true, new NullProgressMonitor());
			
			IFolder debugFolder = project.getFolder("Debug");
			if (!debugFolder.exists())
				debugFolder.create(true, true, new NullProgressMonitor());

			IFolder releaseFolder = project.getFolder("Release");
			if (!releaseFolder.exists())
				releaseFolder.create(true, true, new NullProgressMonitor());

			return true;
		}
		
		/**
		 * Returns the tree item for the device.
		 * 
		 * @param items Array of items of the tree.
		 * @param deviceName The name of the device to search.
		 * 
		 * @return The tree item for the selected device.
		 */
		private TreeItem getDeviceItem(TreeItem[] items, String deviceName) {
			TreeItem deviceItem = null;

			// Depth-first search: an item is checked before its children, so the first match in
			// tree order is returned.
			for (int i = 0; i < items.length; i++) {
				if (items[i].getText().equals(deviceName))
					return items[i];

				if (items[i].getItems().length > 0)
					deviceItem = getDeviceItem(items[i].getItems(), deviceName);
				
				if (deviceItem != null)
					return deviceItem;
			}
			
			return deviceItem;
		}
		
		/**
		 * Return the button of the group specified by the parent 
		 * {@code Composite} and the identifier prefix string.
		 * 
		 * @param parentComposite Composite object with the group to search for.
		 * @param buttonTextPrefix The uniquely identify prefix of the button to return.
		 * 
		 * @return The button of the group.
		 */
		private Button getButton(Composite parentComposite, String buttonTextPrefix) {
			Control[] children = parentComposite.getChildren();
			Button button = null;

			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof Button) {
					// Match found, return the Button instance
					if (((Button)children[i]).getText().contains(buttonTextPrefix))
						return (Button)children[i];
				} else if (children[i] instanceof Composite) {
					button = getButton((Composite)children[i], buttonTextPrefix);
					if (button != null) 
						return button;
				}
			}
			
			return button;
		}

		/**
		 * Return the {@code FilteredTree} object of the given parent composite.
		 * 
		 * @param parentComposite Composite object with the {@code FilteredTree}
		 * to search for.
		 * 
		 * @return The {@code FilteredTree} object of the parent composite.
		 */
		private FilteredTree getFilteredTree(Composite parentComposite) {
			Control[] children = parentComposite.getChildren();
			FilteredTree filteredTree = null;

			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof FilteredTree)
					return (FilteredTree) children[i];
				
				if (children[i] instanceof Composite) {
					filteredTree = getFilteredTree((Composite)children[i]);
					if (filteredTree != null) 
						return filteredTree;
				}
			}

			return filteredTree;
		}
		
		/**
		 * Force the firing of a selection events for the composite.
		 * 
		 * @param control Control of the element that wants to fire the event.
		 */
		private void fireSelectionEvent(Control control) {
			Listener[] listeners = null;
			
            Event changeEvent = new Event();
            changeEvent.type = SWT.Selection;
            changeEvent.widget = control;
            listeners = control.getListeners(SWT.Selection);
            for (final Listener listener : listeners) {
                // Only typed listeners, which wrap SelectionListeners, receive the event; untyped
                // listeners are passed over.
                if (listener instanceof TypedListener) {
                    listener.handleEvent(changeEvent);
                }
            }            
		}
		
		/**
		 * Return the wizard page with the specified name.
		 * 
		 * @param pageID The ID of the wizard page. E.g. <code>mcu.projectwizard.page.devices</code>
		 * 
		 * @return The wizard page with the given name.
		 */
		private IWizardPage getWizardPage(String pageID) {
			IWizardPage[] pages = getPages();
			for (int i = 0; i < pages.length; i++) {
				IWizardPage page = pages[i];
				// Pages are looked up by name; an unknown id returns null, and the callers then
				// throw when they read its control.
				if (page != null && page.getName().equals(pageID))
					return page;
			}

			return null;
		}
		
		/**
		 * Returns the full error message of this project creator.
		 * 
		 * @return The full error message of this project creator.
		 */
		public String getErrorMessage() {
			return errorMessage;
		}
		
	}

}
