/*
 * Refreshes launch source folders before builds. At startup a BuildListener is registered for
 * pre-build events. For each event whose source is a project with either XBee nature, it reads the
 * project's CONFIGUREBINARY value and, unless that value turns the update off, passes the project
 * to LaunchConfiguration.updateLaunchSrcFolder.
 */
package com.pelviza.xbee.build;

import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.build.internal.LaunchConfiguration;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IStartup;

/**
 *  This class is used to ensure that the source folder is updated for
 *  every launch in the workspace.
 * 
 */
public class XBeeBuildStartup implements IStartup {

	/**
	 * Registers the build listener in the workspace.
	 * 
	 */
	public void earlyStartup() {
		IResourceChangeListener listener = new BuildListener();
		// Registering only for PRE_BUILD makes the update run before each build starts.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(listener,
				IResourceChangeEvent.PRE_BUILD);
		
	}
	
	public class BuildListener implements IResourceChangeListener {

		public void resourceChanged(IResourceChangeEvent event) {
			IProject currentProject;
			// Starts as true, so a project with no CONFIGUREBINARY value is still updated.
			boolean configureLaunchBinaryVar = true;
			
			if (event.getSource() == null)
				return;
			
			if (event.getSource() instanceof IProject) {
				currentProject = (IProject)event.getSource();
				try {
					// Skips projects that have neither of the two natures.
					if(!((currentProject.getNature("com.pelviza.xbee.build.XBeePrjNature") != null) || (currentProject.getNature("com.pelviza.xbee.build.XBeeBootloaderPrjNature") != null)))
						return;
				} catch (CoreException e) {
					e.printStackTrace();
				}
				// Boolean.parseBoolean returns true only for "true" in any letter case, so a value
				// such as "yes" turns the update off, while a null or empty value keeps the
				// default.
				if (XBeePlugin.getProjectValue(currentProject, "CONFIGUREBINARY") != null && !XBeePlugin.getProjectValue(currentProject, "CONFIGUREBINARY").equals("")){
					configureLaunchBinaryVar = Boolean.parseBoolean(XBeePlugin.getProjectValue(currentProject, "CONFIGUREBINARY"));
				}
				
				if(configureLaunchBinaryVar)
					LaunchConfiguration.updateLaunchSrcFolder(currentProject);
			}
		}	
	}/* END BuildListener CLASS */
}
