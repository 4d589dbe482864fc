package com.pelviza.xbee.build.internal;

import com.pelviza.xbee.build.XBeeBuildPlugin;
import com.pelviza.xbee.build.dialogs.MessageDialogCheckBox;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * CDT-specific class to handle launch configurations.
 * 
 */
public class LaunchConfiguration { 

	// Constants.
	private static final String ATTRIBUTE_LAUNCH_PATH = "org.eclipse.cdt.launch.PROGRAM_NAME"; //$NON-NLS-1$
	private static final String ATTRIBUTE_LAUNCH_IN_BACKGROUND = "org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND"; //$NON-NLS-1$
	private static final String ATTRIBUTE_PROJECT = "org.eclipse.cdt.launch.PROJECT_ATTR"; //$NON-NLS-1$
	private static final String ATTRIBUTE_BUILD_CONFIG_ID = "org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR"; //$NON-NLS-1$

	/**
	 * Group 1 is an optional leading folder name (letters, digits, spaces, and . [ ] ( ) { } _ *
	 * -) followed by "/rest". For example, in "Debug/app.abs" group 1 is "Debug". Paths with no
	 * slash match later alternatives, so group 1 is null for them.
	 */
	private static final String CONFIGURED_PATH_PATTERN = "([a-zA-Z0-9 \\.\\[\\]\\(\\){}_*-]+){0,1}(/(.+))|(.+)|()"; //$NON-NLS-1$

	/**
	 * While true, every launch-configuration change is traced to standard output.
	 */
	private static final boolean VERBOSE = true;

	/**
	 * This is static, so a "do not show again" choice lasts only for the current session and
	 * applies to all bootloader projects.
	 */
	private static boolean displayBootloaderWarning = true;

	/**
	 * Updates the launch path configured in launch configurations, from a Release build to a Debug build,
	 * or the other way around.
	 * 
	 * @param project The project to modify launch configurations from.
	 */
	public static void updateLaunchSrcFolder(IProject project) {
		ILaunchConfigurationType configType = XBeeBuildPlugin.getFSLaunchConfigType();
		if (VERBOSE) System.out.println("Configuring launch src folder for " + project.getName() + ":");
		try {
			ILaunchConfiguration[] launchConfigs = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(configType);
			for (int i = 0; i < launchConfigs.length; i++) {
				ILaunchConfiguration config = launchConfigs[i];
				String referencedProject = config.getAttribute(ATTRIBUTE_PROJECT, ""); //$NON-NLS-1$
				// The project name must match exactly here, whereas the other updaters in this
				// class match on a suffix.
				if (!referencedProject.equals("") && referencedProject.equals(project.getName())) { //$NON-NLS-1$
					ILaunchConfigurationWorkingCopy copy = config.getWorkingCopy();
					String currentPath = copy.getAttribute(ATTRIBUTE_LAUNCH_PATH, ""); //$NON-NLS-1$
					if (VERBOSE) System.out.println("  o Current path: " + currentPath);
					// Check that the path has the expected format. If not, skip this configuration.
					Pattern pattern = Pattern.compile(CONFIGURED_PATH_PATTERN);
					Matcher matcher = pattern.matcher(currentPath);
					if(!matcher.matches())
						continue;
					// Only configurations whose path starts with a folder are rewritten. Paths
					// without a leading folder are left unchanged.
					String folder = matcher.group(1);
					if (folder != null && !folder.equals("")) { //$NON-NLS-1$
						String activeConfiguration = getActiveConfiguration(project);
						if (activeConfiguration != null) {
							if (VERBOSE) System.out.println("  o Active configuration: " + activeConfiguration);
							// Any active configuration not named "Release" is mapped to the
							// "Debug" folder.
							String newFolder = "Debug"; //$NON-NLS-1$
							if (activeConfiguration.equals("Release")) { //$NON-NLS-1$
								newFolder = "Release"; //$NON-NLS-1$
								// If the project is a bootloader, warn user that a Release bootloader does not work.
								if (project.getNature("com.pelviza.xbee.build.XBeeBootloaderPrjNature") != null  //$NON-NLS-1$
										&& displayBootloaderWarning) {
									// syncExec blocks this thread until the user closes the
									// dialog, so the flag update below is visible before the path
									// is saved.
									XBeeBuildPlugin.getStandardDisplay().syncExec(new Runnable() {
										@Override
										public void run() {
											MessageDialogCheckBox warningDialog = new MessageDialogCheckBox(
												XBeeBuildPlugin.getStandardDisplay().getActiveShell(),
												"Bootloader configured as Release",
												null, // accept the default window icon
												"Your '"+project.getName()+"' Bootloader project is currently being built with the Release " +
												"configuration. This means that if you flash this bootloader in your XBee device you will not be " +
												"able to transfer and debug applications with CodeWarrior on the module.\n\n" +
												"You will need re-flash it with a bootloader built with the Debug configuration to be able to " +
												"transfer and debug applications again.",
												MessageDialog.WARNING,
												new String[] { IDialogConstants.OK_LABEL }, 0);
											warningDialog.open();
											displayBootloaderWarning = warningDialog.getShowMessageAgain();
										}
									});
								}
							}
							// replace substitutes every occurrence of the folder text in the path,
							// not only the leading one.
							if (VERBOSE) System.out.println("  o New path: " + currentPath.replace(folder, newFolder));
							copy.setAttribute(ATTRIBUTE_LAUNCH_PATH, currentPath.replace(folder, newFolder));
							copy.doSave();
							if (VERBOSE) System.out.println("      Configured launch src folder successfully");
							// Only the first matching configuration is updated.
							return;
						}
					}
				}
			}
		} catch (CoreException ex) {
			XBeeBuildPlugin.logError(ex.getMessage(), ex);
		}
		if (VERBOSE) System.out.println("      Failed to configure launch src folder, launch configuration not found");
	}

	/**
	 * Configures whether the launch for the project is launched in background.
	 * 
	 * @param project The project to configure.
	 * @param launchInBackground {@code true} to launch in background, {@code false} otherwise.
	 * 
	 */
	public static void setLaunchInBackground(IProject project, boolean launchInBackground) {
		ILaunchConfigurationType configType = XBeeBuildPlugin.getFSLaunchConfigType();
		if (VERBOSE) System.out.println("Configuring launch in background for " + project.getName() + ":");
		try {
			ILaunchConfiguration[] launchConfigs = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(configType);
			for (int i = 0; i < launchConfigs.length; i++) {
				ILaunchConfiguration config = launchConfigs[i];
				String referencedProject = config.getAttribute(ATTRIBUTE_PROJECT, ""); //$NON-NLS-1$
				// endsWith also matches other projects whose names end with this name. The first
				// match found wins.
				if (!referencedProject.equals("") && referencedProject.endsWith(project.getName())) { //$NON-NLS-1$
					ILaunchConfigurationWorkingCopy copy = config.getWorkingCopy();
					copy.setAttribute(ATTRIBUTE_LAUNCH_IN_BACKGROUND, launchInBackground);
					copy.doSave();
					if (VERBOSE) System.out.println("      Configured launch in background successfully");
					return;
				}
			}
		} catch (CoreException ex) {
			XBeeBuildPlugin.logError(ex.getMessage(), ex);
		}
		if (VERBOSE) System.out.println("      Failed to configure launch in background, launch configuration not found");
	}

	/**
	 * Configures a launch to use the active build configuration of a project.
	 * 
	 * @param project The project to configure.
	 * 
	 */
	public static void setBuildConfigActive(IProject project) {
		ILaunchConfigurationType configType = XBeeBuildPlugin.getFSLaunchConfigType();
		if (VERBOSE) System.out.println("Configuring launch build config active for " + project.getName() + ":");
		try {
			ILaunchConfiguration[] launchConfigs = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(configType);
			for (int i = 0; i < launchConfigs.length; i++) {
				ILaunchConfiguration config = launchConfigs[i];
				String referencedProject = config.getAttribute(ATTRIBUTE_PROJECT, ""); //$NON-NLS-1$
				// An empty project attribute ends the whole search, not just the check for this
				// configuration.
				if (referencedProject.equals("")) { //$NON-NLS-1$
					return;
				}
				if (!referencedProject.endsWith(project.getName()))
					continue;
				ILaunchConfigurationWorkingCopy copy = config.getWorkingCopy();
				// An empty build config ID makes the launch follow the active build configuration.
				copy.setAttribute(ATTRIBUTE_BUILD_CONFIG_ID, ""); //$NON-NLS-1$
				copy.doSave();
				if (VERBOSE) System.out.println("      Configured launch build config active successfully");
				return;
			}
		} catch (CoreException ex) {
			XBeeBuildPlugin.logError(ex.getMessage(), ex);
		}
		if (VERBOSE) System.out.println("      Failed to configure launch in background, launch configuration not found");
	}

	/**
	 * Gets the active build configuration of a project.
	 * 
	 * @param project The project to get the active configuration from.
	 * 
	 * @return The active configuration of the given project, {@code null} if it cannot be obtained.
	 */
	public static String getActiveConfiguration(IProject project) {
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		// getBuildInfo can return null for a project without managed build info, in which case
		// this line throws NullPointerException.
		IConfiguration config = info.getDefaultConfiguration();
		if (config == null) {
			return null;
		}
		return config.getName();
	}
}
