/*
 * Runs after the XBee project wizard finishes. It reads the choices that the custom wizard page
 * stored under its page id, finds the project the wizard just created, and records each choice as
 * a project value through XBeePlugin. run gathers these inputs and passes them to populateProject,
 * which refreshes the project before and after writing so the workspace matches the disk. Any
 * failure is logged rather than thrown, so the wizard is never interrupted.
 */
package com.pelviza.xbee.build.internal;

import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.build.XBeeBuildPlugin;

import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPageManager;
import org.eclipse.cdt.ui.wizards.CDTCommonProjectWizard;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class XBeeOperation implements Runnable {

	public static final String TEMPLATE_PROPERTY = "netosTemplate";
	
	public static final String BSP_BUILD_PROPERTY = "netosBspBuildParameter";
	public static final String BSP_BUILD_DEBUG_PROPERTY = "netosBspBuildDebugParameter";
	public static final String BSP_BUILD_RELEASE_PROPERTY = "netosBspBuildReleaseParameter";
	
	public void run() {
		try {
			// The wizard is itself stored as a page property under the same page id. If the page
			// never stored it, getLastProject throws, and the catch below logs the error.
			CDTCommonProjectWizard wizard = (CDTCommonProjectWizard) MBSCustomPageManager.getPageProperty(
					"com.pelviza.xbee.build.ui.wizards.XBee", "Wizard");
			IProject newProject = wizard.getLastProject();

			// Boolean.parseBoolean yields false for null or for any text other than "true" (case
			// ignored), so an unset checkbox property reads as false.
			boolean useXBeeAPIVersion = Boolean.parseBoolean((String) MBSCustomPageManager.getPageProperty(
					"com.pelviza.xbee.build.ui.wizards.XBee", "UseXBeeAPIVersion"));
			String xbeeAPIVersion = (String) MBSCustomPageManager.getPageProperty(
					"com.pelviza.xbee.build.ui.wizards.XBee", "XBeeAPIVersion");

			boolean useXBeeAPIcustom = Boolean.parseBoolean((String) MBSCustomPageManager.getPageProperty(
					"com.pelviza.xbee.build.ui.wizards.XBee", "UseXBeeAPICustom"));
			String xbeeAPIcustom = (String) MBSCustomPageManager.getPageProperty(
					"com.pelviza.xbee.build.ui.wizards.XBee", "XBeeAPICustom");

			String deviceType = (String) MBSCustomPageManager.getPageProperty(
					"com.pelviza.xbee.build.ui.wizards.XBee", "DeviceType");

			String deviceConnection = (String) MBSCustomPageManager.getPageProperty(
					"com.pelviza.xbee.build.ui.wizards.XBee", "DeviceConnection");

			String writeHeader = (String) MBSCustomPageManager.getPageProperty(
					"com.pelviza.xbee.build.ui.wizards.XBee", "WriteHeader");

			populateProject(newProject, useXBeeAPIVersion, xbeeAPIVersion, useXBeeAPIcustom, xbeeAPIcustom, deviceType, deviceConnection, writeHeader);
		
		} catch (CoreException e) {
			// Both catches only log the error, so run returns quietly and leaves the project with
			// whatever values were written before the failure.
			XBeeBuildPlugin.logError(null, e);
		} catch (Exception e) {
			XBeeBuildPlugin.logError(null, e);
		}
	}
	
	/**
	 * Stores the XBee wizard settings as project values and refreshes the project.
	 * 
	 * @param project
	 *            The project to configure.
	 * @param useXBeeAPIVersion
	 *            whether a fixed XBee API version is used
	 * @param xbeeAPIVersion
	 *            the XBee API version
	 * @param useXBeeAPICustom
	 *            whether a custom XBee API is used
	 * @param xbeeAPICustom
	 *            the custom XBee API
	 * @param deviceType
	 *            the device type
	 * @param deviceConnection
	 *            the device connection
	 * @param writeHeader
	 *            the write header setting
	 * @throws CoreException
	 */
	public static void populateProject(IProject project, boolean useXBeeAPIVersion, String xbeeAPIVersion, boolean useXBeeAPICustom, String xbeeAPICustom, String deviceType, String deviceConnection, String writeHeader) throws CoreException {
				
		// Depth 2 is IResource.DEPTH_INFINITE, so the whole project tree is resynced with the file
		// system before any values are written.
		project.refreshLocal(2, null);
		
		// Booleans are stored as "true" or "false" text, and the string settings are passed
		// exactly as read from the page, null included.
		XBeePlugin.setProjectValue(project, "USEXBEEAPIVERSION", String.valueOf(useXBeeAPIVersion));
		XBeePlugin.setProjectValue(project, "XBEEAPIVERSION", xbeeAPIVersion);
		
		XBeePlugin.setProjectValue(project, "USEXBEEAPICUSTOM", String.valueOf(useXBeeAPICustom));
		XBeePlugin.setProjectValue(project, "XBEEAPICUSTOM", xbeeAPICustom);
		
		XBeePlugin.setProjectValue(project, "DEVICETYPE", deviceType);
		XBeePlugin.setProjectValue(project, "DEVICECONNECTION", deviceConnection);
		XBeePlugin.setProjectValue(project, "WRITEHEADER", writeHeader);

		System.out.println("I need to copy the files");
		
		project.refreshLocal(2, null);
	}
}
