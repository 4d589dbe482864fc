package com.pelviza.xbee.build;

import com.pelviza.workbench.project.sample.core.IWorkbenchSample;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.internal.FileUtils;
import com.pelviza.xbee.models.modules.IXBeeModule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 * 
 */
public class XBeeBuildPlugin extends AbstractUIPlugin {

	// Constants.

	public static final String PLUGIN_ID = "com.pelviza.xbee.build";

	/**
	 * getFSLaunchConfigType looks up this id in the launch manager. If no launch type is
	 * registered under it, the lookup returns null.
	 */
	public static final String FS_LAUNCH_CONFIGURATION_TYPE = "com.freescale.cdt.launch.cw.download";

	public static final String BUILD_FOLDER = "build";
	public static final String RELEASE_FOLDER = "Release";
	public static final String DEBUG_FOLDER = "Debug";
	public static final String RESOURCES_FOLDER = "resources";
	public static final String TEMPLATE_FOLDER = "project_template";
	public static final String STARTUP_CODE_FOLDER = "Project_Settings/Startup_Code";
	public static final String PROJECT_TEMPLATE_FOLDER = "project_template";
	public static final String EXAMPLES_FOLDER = "examples";

	public static final String MAIN_FILE = "main.c";
	public static final String MAIN_FILE_PATH = "Sources/main.c";
	public static final String HWINIT_FILE = "hwinit.c";
	public static final String IRQ_HANDLER_FILE = "irq_handlers.c";
	public static final String README_FILE = "ReadMe.txt";
	
	public static final String DEBUGGER_PROJECT_FOLDER = "Project_Settings/Debugger";
	
	//Files names to 32KB modules.
	public static final String PROTECT_FILE_NAME_BDM_32 = "_MC9S08QE32_PnE U-MultiLink.pemicro";
	public static final String PROTECT_FILE_NAME_OS_32 = "_MC9S08QE32_USBDM.pemicro";
	//Files names to 128KB modules.
	public static final String PROTECT_FILE_NAME_BDM_128 = "_MC9S08QE128_PnE U-MultiLink.pemicro";
	public static final String PROTECT_FILE_NAME_OS_128 = "_MC9S08QE128_USBDM.pemicro";
	//Protect files with bootloader protected.
	public static final String PROTECT_FILE_NAME_BDM_32_BOOTLOADER_PROTECTED = "_MC9S08QE32_PnE U-MultiLink.pemicro_bootloaderProtected";
	public static final String PROTECT_FILE_NAME_OS_32_BOOTLOADER_PROTECTED = "_MC9S08QE32_USBDM.pemicro_bootloaderProtected";
	public static final String PROTECT_FILE_NAME_BDM_128_BOOTLOADER_PROTECTED = "_MC9S08QE128_PnE U-MultiLink.pemicro_bootloaderProtected";
	public static final String PROTECT_FILE_NAME_OS_128_BOOTLOADER_PROTECTED = "_MC9S08QE128_USBDM.pemicro_bootloaderProtected";
	//Protect files with bootloader non protected.
	public static final String PROTECT_FILE_NAME_BDM_32_BOOTLOADER_NON_PROTECTED = "_MC9S08QE32_PnE U-MultiLink.pemicro_bootloaderNonProtected";
	public static final String PROTECT_FILE_NAME_OS_32_BOOTLOADER_NON_PROTECTED = "_MC9S08QE32_USBDM.pemicro_bootloaderNonProtected";
	public static final String PROTECT_FILE_NAME_BDM_128_BOOTLOADER_NON_PROTECTED = "_MC9S08QE128_PnE U-MultiLink.pemicro_bootloaderNonProtected";
	public static final String PROTECT_FILE_NAME_OS_128_BOOTLOADER_NON_PROTECTED = "_MC9S08QE128_USBDM.pemicro_bootloaderNonProtected";
	
	//PRM file.
	public static final String PRM_FILE_NAME = "Project.prm";
	public static final String PRM_FILE_NAME_RELEASE = "Project.release.prm";
	public static final String PRM_FILE_NAME_DEBUG = "Project.debug.prm";
	public static final String PRM_FILE_NAME_32 = "Project_32.prm";
	public static final String PRM_FILE_NAME_32_RELEASE = "Project_32.release.prm";
	public static final String PRM_FILE_NAME_32_DEBUG = "Project_32.debug.prm";
	public static final String PRM_FILE_NAME_128 = "Project_128.prm";
	public static final String PRM_FILE_NAME_128_RELEASE = "Project_128.release.prm";
	public static final String PRM_FILE_NAME_128_DEBUG = "Project_128.debug.prm";
	//BBL file.
	public static final String BBL_FILE_NAME = "burner.bbl";
	public static final String BBL_FILE_NAME_32 = "burner_32.bbl";
	public static final String BBL_FILE_NAME_128 = "burner_128.bbl";
	public static final String BBL_FILE_NAME_RELEASE = "burner.release.bbl";
	public static final String BBL_FILE_NAME_DEBUG = "burner.debug.bbl";
	//config file.
	public static final String CONFIG_FILE_NAME = "config.xml";
	public static final String FLASH_PROTECT_FILE_NAME = "_Flash_Protect.ttf";

	/**
	 * The copy routines replace every occurrence of this token in each copied template file with
	 * the project name.
	 */
	public static final String TAG_NAME = "%%projectName%%";

	// Public members.

	public static final String XBEE_TYPE_ID = "com.pelviza.xbee.project.xbee";

	// Public constants

	public static final String APP_STRING_TAG = "app_string";
	
	public static final String BOOTLOADER_TAG = "bootloader";
	
	public static final String PROJECT_TYPE_XBEE = "com.pelviza.xbee.project.xbee";
	public static final String PROJECT_TYPE_BOOTLOADER = "com.pelviza.xbee.project.bootloader";
	
	public static final String CONFIGURATION_RELEASE = "Release";
	public static final String CONFIGURATION_DEBUG = "Debug";
	public static final String CONFIGURATION_BUILD = "Build";
	
	//Setup the default app_string length.
	public static final int APP_STRING_CHARS_LIMIT = 31;

	// Private members.
	private static XBeeBuildPlugin plugin;

	/*
	 * 
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext context) throws Exception {
		// The superclass starts first, so getDefault never hands out an instance that is not yet
		// started.
		super.start(context);
		plugin = this;
	}

	/*
	 * 
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	public void stop(BundleContext context) throws Exception {
		// The shared instance is cleared before the superclass stops. After this, getDefault
		// returns null and the log helpers cannot be used.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static XBeeBuildPlugin getDefault() {
		return plugin;
	}

	/**
	 * Get the workspace from this plugin.
	 * 
	 * @return this plugin's workspace
	 * @see IWorkspace
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	public static Display getStandardDisplay() {
		// Inside the UI thread the current display is used. Other threads fall back to the default
		// display.
		Display display = Display.getCurrent();
		if (display == null)
			display = Display.getDefault();
		return display;
	}
	
	/**
	 * Get the template folder of the API.
	 * @return The absolute path of the template folder, or null if it cannot be resolved.
	 */
	public static String getTemplateFolder() {
		// If the path cannot be resolved, the IOException is printed and the method returns null,
		// so callers must check for null.
		String templateFolder = null;
		try {
			templateFolder = XBeePlugin.getAbsolutePath(
					XBeeBuildPlugin.PLUGIN_ID, PROJECT_TEMPLATE_FOLDER);	
		} catch (IOException e) {
			e.printStackTrace();
		}
		return templateFolder;
	}
	
	/**
	 * 
	 * Obtains the source folder of the XBee API.
	 * 
	 * @param libFolder Lib folder
	 * 
	 * @return The source folder of the XBee API.
	 */
	public static String getAPISourcesFolder(String libFolder) {
		// A null or empty argument falls back to the configured API directory. For example,
		// "/opt/lib" gives "/opt/lib/src".
		if (libFolder == null || libFolder.length() < 1)
			libFolder = XBeePlugin.getDefault().getXBeeAPIDir();
		
		String libSourcesFolder = libFolder + File.separator + "src";
		return libSourcesFolder;
	}
	
	/**
	 * Return the API headers folder
	 * @param libFolder
	 * @return The headers folder of the XBee API.
	 */
	public static String getAPIHeadersFolder(String libFolder) {
		// For example, "/opt/lib" gives "/opt/lib/src/headers", with the same fallback for a null
		// or empty argument.
		String apiHeadersFolder = getAPISourcesFolder(libFolder);
		apiHeadersFolder += File.separator + "headers";
		return apiHeadersFolder;
	}
	
	/**
	 * Reads the whole file and ends every line with CRLF, the last line included. Written copies
	 * therefore use CRLF whatever the template used.
	 */
	private static StringBuffer getFileContents(File f) throws IOException {
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();

		/* open input file */
		br = new BufferedReader(new FileReader(f));

		/* read contents of input file */
		String line = br.readLine();
		while (line != null) {
			sb.append(line + "\r\n");
			line = br.readLine();
		}
		br.close();
		return sb;
	}
	
	/**
	 * Rewrites the file in place with all name tags replaced. The whole file is held in memory
	 * while this runs.
	 */
	private static void replaceNameTags(File f, String projectName)
			throws IOException {
		StringBuffer sb = getFileContents(f);
		String line = sb.toString();

		line = line.replace(TAG_NAME, projectName);

		/* write output */
		FileWriter fw = new FileWriter(f);
		fw.write(line);
		fw.close();
	}
	
	/**
	 * Copies all files in the source path to the destination path recursively.
	 * 
	 * @param sourceDir
	 *            the directory where the source files are
	 * @param destDir
	 *            the directory to copy to
	 * @param projectName
	 *            the name of the project.
	 * @param projectMemory
	 *            the memory size of the project device.
	 * @param connectionMethods
	 *            list of selected connection.
	 * @throws IOException
	 *             if there are any problems creating the output files
	 */
	public static void copyFiles(File sourceDir, File destDir,
			String projectName, String projectMemory, ArrayList<String> connectionMethods) throws IOException {

		// A missing source directory copies nothing and raises no error. Subdirectories are
		// created in the destination and handled recursively.
		File destFile;
		if (!sourceDir.exists()) {
			return;
		}
		File[] children = sourceDir.listFiles();
		for (File f : children) {
			if (f.isDirectory()) {
				/* create the destination directory */
				File destSubDir = new File(destDir.getPath() + File.separator
						+ f.getName());
				destSubDir.mkdir();
				copyFiles(f, destSubDir, projectName, projectMemory, connectionMethods);
			} else {
				// Protected debugger files are copied only when both the connection and the memory
				// match. They are renamed to the project name plus the generic suffix, e.g. "Foo"
				// gives "Foo_MC9S08QE32_PnE U-MultiLink.pemicro".
				if (f.getName().equals(PROTECT_FILE_NAME_BDM_32_BOOTLOADER_PROTECTED)) {
					if (connectionMethods
							.contains("P&E Universal/USB MultiLink")
							&& projectMemory.equals("32KB")) {
						/* Create a new copy and rename the BDM Protect file. */
						destFile = new File(destDir + File.separator
								+ projectName + PROTECT_FILE_NAME_BDM_32);
					} else {
						destFile = null;
					}
				} else if (f.getName().equals(PROTECT_FILE_NAME_OS_32_BOOTLOADER_PROTECTED)) {
					if (connectionMethods
							.contains("P&&E Open Source BDM")
							&& projectMemory.equals("32KB")) {
						/* Create a new copy of the Open Source BDM Protect file. */
						destFile = new File(destDir + File.separator
								+ projectName + PROTECT_FILE_NAME_OS_32);
					} else {
						destFile = null;
					}
				} else if (f.getName().equals(PROTECT_FILE_NAME_BDM_128_BOOTLOADER_PROTECTED)) {
					if (connectionMethods
							.contains("P&E Universal/USB MultiLink")
							&& projectMemory
									.equals("128KB")) {
						/* Create a new copy of the BDM Protect file. */
						destFile = new File(destDir + File.separator
								+ projectName + PROTECT_FILE_NAME_BDM_128);
					} else {
						destFile = null;
					}
				} else if (f.getName().equals(PROTECT_FILE_NAME_OS_128_BOOTLOADER_PROTECTED)) {
					if (connectionMethods
							.contains("P&&E Open Source BDM")
							&& projectMemory
									.equals("128KB")) {
						/* Create a new copy of the Open Source BDM Protect file. */
						destFile = new File(destDir + File.separator
								+ projectName + PROTECT_FILE_NAME_OS_128);
					} else {
						destFile = null;
					}
				} else if (f.getName().equals(PRM_FILE_NAME_32)) {
					if (projectMemory.equals("32KB")) {
						/* Create a new copy of the PRM file for 32KB memory. */
						destFile = new File(destDir + File.separator + PRM_FILE_NAME);
					} else {
						destFile = null;
					}
				} else if (f.getName().equals(PRM_FILE_NAME_128)) {
					if (projectMemory.equals("128KB")) {
						/* Create a new copy of the PRM file for 128KB memory. */
						destFile = new File(destDir + File.separator + PRM_FILE_NAME);
					} else {
						destFile = null;
					}
				} else if (f.getName().equals(BBL_FILE_NAME_32)) {
					if (projectMemory.equals("32KB")) {
						/* Create a new copy of the BBL file for 32KB memory. */
						destFile = new File(destDir + File.separator + BBL_FILE_NAME);
					} else {
						destFile = null;
					}
				} else if (f.getName().equals(BBL_FILE_NAME_128)) {
					if (projectMemory.equals("128KB")) {
						/* Create a new copy of the BBL file for 128KB memory. */
						destFile = new File(destDir + File.separator + BBL_FILE_NAME);
					} else {
						destFile = null;
					}
				} 
				else if (f.getName().equals(PROTECT_FILE_NAME_BDM_32_BOOTLOADER_NON_PROTECTED)) {
					destFile = null;
				}else if (f.getName().equals(PROTECT_FILE_NAME_BDM_128_BOOTLOADER_NON_PROTECTED)) {
					destFile = null;
				}else if (f.getName().equals(PROTECT_FILE_NAME_OS_32_BOOTLOADER_NON_PROTECTED)) {
					destFile = null;
				}else if (f.getName().equals(PROTECT_FILE_NAME_OS_128_BOOTLOADER_NON_PROTECTED)) {
					destFile = null;
				}else {
					/* create a new copy of the destination file */
					destFile = new File(destDir + File.separator + f.getName());
				}
				
				// A null destination means the file is skipped. Tag replacement runs on every
				// copied file, the renamed ones included.
				if (destFile != null) {
					FileUtils.makeSingleCopy(f, destFile,
							new NullProgressMonitor());
					replaceNameTags(destFile, projectName);
				}
			}
		}
	}
	
	/**
	 * Copies the non protected debugger file matching the selected connection
	 * and memory into the bootloader project.
	 * 
	 * @param sourceDir
	 *            the template directory
	 * @param destDir
	 *            the project directory
	 * @param projectName
	 *            the name of the project.
	 * @param projectMemory
	 *            the memory size of the project device.
	 * @param connectionMethods
	 *            list of selected connection.
	 * @throws IOException
	 *             if there are any problems creating the output files
	 */
	public static void copyFilesBootloader(File sourceDir, File destDir,
			String projectName, String projectMemory, ArrayList<String> connectionMethods) throws IOException {
		
		// Only the first matching branch applies, so when both connections are selected the
		// MultiLink file is the only one copied. Unmatched input copies nothing.
		File origFile = null;
		File destFile = null;

		if (!sourceDir.exists()) {
			return;
		}
		
		/* Create the correct .pemicro file for the bootloader project. */
		if (connectionMethods.contains("P&E Universal/USB MultiLink")
				&& projectMemory.equals("32KB")) {
			/* Create a new copy and rename the BDM Protect file. */
			origFile = new File(sourceDir + File.separator
					+ DEBUGGER_PROJECT_FOLDER + File.separator
					+ PROTECT_FILE_NAME_BDM_32_BOOTLOADER_NON_PROTECTED);
			destFile = new File(destDir + File.separator
					+ DEBUGGER_PROJECT_FOLDER + File.separator + projectName
					+ PROTECT_FILE_NAME_BDM_32);
		} else if (connectionMethods.contains("P&E Universal/USB MultiLink")
				&& projectMemory.equals("128KB")) {
			/* Create a new copy and rename the BDM Protect file. */
			origFile = new File(sourceDir + File.separator
					+ DEBUGGER_PROJECT_FOLDER + File.separator
					+ PROTECT_FILE_NAME_BDM_128_BOOTLOADER_NON_PROTECTED);
			destFile = new File(destDir + File.separator
					+ DEBUGGER_PROJECT_FOLDER + File.separator + projectName
					+ PROTECT_FILE_NAME_BDM_128);
		} else if (connectionMethods
				.contains("P&&E Open Source BDM")
				&& projectMemory.equals("32KB")) {
			/* Create a new copy of the Open Source BDM Protect file. */
			origFile = new File(sourceDir + File.separator
					+ DEBUGGER_PROJECT_FOLDER + File.separator
					+ PROTECT_FILE_NAME_OS_32_BOOTLOADER_NON_PROTECTED);
			destFile = new File(destDir + File.separator
					+ DEBUGGER_PROJECT_FOLDER + File.separator + projectName
					+ PROTECT_FILE_NAME_OS_32);
		} else if (connectionMethods
				.contains("P&&E Open Source BDM")
				&& projectMemory.equals("128KB")) {
			/* Create a new copy of the Open Source BDM Protect file. */
			origFile = new File(sourceDir + File.separator
					+ DEBUGGER_PROJECT_FOLDER + File.separator
					+ PROTECT_FILE_NAME_OS_128_BOOTLOADER_NON_PROTECTED);
			destFile = new File(destDir + File.separator
					+ DEBUGGER_PROJECT_FOLDER + File.separator + projectName
					+ PROTECT_FILE_NAME_OS_128);
		}
		// Both files are set together in every branch. They stay null when no connection and
		// memory pair matches.
		if (destFile != null && origFile != null) {
			FileUtils.makeSingleCopy(origFile, destFile,
					new NullProgressMonitor());
		}
	}


	
	/**
	 * Update protected files.
	 * @param project
	 * @param bootloaderProtected
	 */
	public static void updateProtectionFiles(IProject project, boolean bootloaderProtected){
		
		// The connection list and memory size come from the stored project values. Other code must
		// write them under these same keys.
		ArrayList<String> connectionMethods = XBeePlugin.getConnectionsArray(XBeePlugin.getProjectValue(project,"DEVICECONNECTION"));
		String projectMemory = XBeePlugin.getProjectValue(project,"DEVICEMEMORY");

		File finalProtectionFile = null;
		File originProtectionFile = null;
		
		String protectionTemplatesPath = new StringBuilder(String.valueOf(XBeePlugin.getDefault().getXBeeAPIDir()))
				.append(File.separator).append(PROJECT_TEMPLATE_FOLDER).append(File.separator).
				append(DEBUGGER_PROJECT_FOLDER).toString();
		String projectPath = project.getLocation().toOSString();
		String projectDebuggerPath = new StringBuilder(String.valueOf(projectPath)).append(File.separator).append(DEBUGGER_PROJECT_FOLDER).toString();
		System.out.println(projectDebuggerPath);
		// Each matching connection overwrites its own debugger file in the project with the
		// template variant selected by bootloaderProtected.
		for(String connection : connectionMethods){
			// The origin is reset on every pass, so a connection or memory value that matches no
			// branch copies nothing. The previous destination is not reused.
			originProtectionFile = null;
			if(projectMemory.equals("32KB")){
				if(connection.equals("P&E Universal/USB MultiLink")){
					finalProtectionFile = new File(projectDebuggerPath,project.getName() + PROTECT_FILE_NAME_BDM_32);
					if(bootloaderProtected){
						originProtectionFile = new File(protectionTemplatesPath, PROTECT_FILE_NAME_BDM_32_BOOTLOADER_PROTECTED);
					}else{
						originProtectionFile = new File(protectionTemplatesPath, PROTECT_FILE_NAME_BDM_32_BOOTLOADER_NON_PROTECTED);
					}
				} else if (connection.equals("P&&E Open Source BDM")){
					finalProtectionFile = new File(projectDebuggerPath,project.getName() + PROTECT_FILE_NAME_OS_32);
					if(bootloaderProtected){
						originProtectionFile = new File(protectionTemplatesPath, PROTECT_FILE_NAME_OS_32_BOOTLOADER_PROTECTED);
					}else{
						originProtectionFile = new File(protectionTemplatesPath, PROTECT_FILE_NAME_OS_32_BOOTLOADER_NON_PROTECTED);
					}
				}
			}else if(projectMemory.equals("128KB")){
				if(connection.equals("P&E Universal/USB MultiLink")){
					finalProtectionFile = new File(projectDebuggerPath,project.getName() + PROTECT_FILE_NAME_BDM_128);
					if(bootloaderProtected){
						originProtectionFile = new File(protectionTemplatesPath, PROTECT_FILE_NAME_BDM_128_BOOTLOADER_PROTECTED);
					}else{
						originProtectionFile = new File(protectionTemplatesPath, PROTECT_FILE_NAME_BDM_128_BOOTLOADER_NON_PROTECTED);
					}
				} else if (connection.equals("P&&E Open Source BDM")){
					finalProtectionFile = new File(projectDebuggerPath,project.getName() + PROTECT_FILE_NAME_OS_128);
					if(bootloaderProtected){
						originProtectionFile = new File(protectionTemplatesPath, PROTECT_FILE_NAME_OS_128_BOOTLOADER_PROTECTED);
					}else{
						originProtectionFile = new File(protectionTemplatesPath, PROTECT_FILE_NAME_OS_128_BOOTLOADER_NON_PROTECTED);
					}
				}
			}
			// finalProtectionFile is always set whenever originProtectionFile is.
			if(originProtectionFile != null)
				FileUtils.makeSingleCopy(originProtectionFile, finalProtectionFile,
					new NullProgressMonitor());			
		}
	}
	
	/**
	 * Copies the common and memory specific source folders of the sample
	 * template into the project directory.
	 */
	public static void copyTemplate(String projectDir, IWorkbenchSample sample, String deviceType, String deviceMemory){
		// Get the source folder of the selected project type.
		String projectDataPath = sample.getTemplatePath();
		
		// The memory is set on the module before its folder lists are read, so the memory source
		// folders follow deviceMemory.
		IXBeeModule module = XBeePlugin.getDefault().getXBeeModulesManager().getModule(deviceType);
		module.setMemory(deviceMemory);
		
		File destination = new File(projectDir);

		ArrayList<String> commonSourcesFolders = module.getCommonSourcesFolders();
		ArrayList<String> memorySourcesFolders = module.getMemorySourcesFolders();
		ArrayList<File> foldersToCopy = new ArrayList<File>();
		
		// Join common and proper model sources.
		for (String commonSourceFolder : commonSourcesFolders) {
			// Common folders go first and memory folders after, so the memory-specific files are
			// copied last.
			foldersToCopy.add(new File(projectDataPath, commonSourceFolder));
		}
		for (String memorySourceFolder : memorySourcesFolders) {
			foldersToCopy.add(new File(projectDataPath, memorySourceFolder));
		}
		
		// Copy sources
		for (File folderToCopy : foldersToCopy) {
			// Template folders that do not exist, or a destination directory that does not exist,
			// are skipped without any error.
			if (folderToCopy.exists() && folderToCopy.isDirectory() && destination.exists() && destination.isDirectory())
				FileUtils.copyFolder(folderToCopy, destination, new NullProgressMonitor());
		}
	}

	/**
	 * log the specified error message and throwable from this bundle
	 */
	public static void logError(String errorMsg, Throwable t) {
		// This needs the plugin to be started, because getDefault is null before start and after
		// stop.
		getDefault().getLog().log(
				new Status(
						IStatus.ERROR,
						PLUGIN_ID,
						IStatus.ERROR,
						"Error occurred in the " + PLUGIN_ID + " plug-in. \n" + errorMsg, t)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * log the specified warning message and throwable from this bundle
	 */
	public static void logWarning(String warningMsg, Throwable t) {
		// The status severity is ERROR while the code field is WARNING.
		getDefault().getLog().log(
				new Status(
						IStatus.ERROR,
						PLUGIN_ID,
						IStatus.WARNING,
						"A warning occurred in the " + PLUGIN_ID + " plug-in. \n" + warningMsg, t)); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	protected static ILaunchManager getLaunchManager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}
	
	/**
	 * Returns the Freescale Launch Configuration Type
	 * 
	 * @return the Freescale Launch Configuration Type
	 */
	public static ILaunchConfigurationType getFSLaunchConfigType() {
		// This returns null when the launch type is not installed.
		return getLaunchManager().getLaunchConfigurationType(
				FS_LAUNCH_CONFIGURATION_TYPE);		
	}

}
