package com.pelviza.xbee.build.nature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Nature of the XBee bootloader projects.
 * 
 */
public class XBeeBootloaderProjectNature extends XBeeProjectNature {

	/** The ID of the XBee bootloader project nature. */
	public static final String NATURE_ID = "com.pelviza.xbee.build.XBeeBootloaderPrjNature"; //$NON-NLS-1$

	/**
	 * Adds the XBee bootloader nature to the given project, if it does not have it yet.
	 * 
	 * @param project The project to add the nature to.
	 * @param monitor A progress monitor.
	 * 
	 * @throws CoreException if the project description cannot be changed.
	 */
	public static void addXBeeBootloaderNature(IProject project, IProgressMonitor monitor) throws CoreException {
		// Only the bootloader nature ID is appended. The application nature ID is not added here,
		// even though this class extends the application nature.
		addNature(project, NATURE_ID, monitor);
	}
}
