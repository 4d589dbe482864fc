package com.pelviza.xbee.build.internal;

import com.pelviza.xbee.build.XBeeBuildPlugin;
import com.pelviza.xbee.models.modules.AbstractXBeeModule;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * A class to create input files, application files and a project for the selected
 * XBee hardware in the project wizard.
 * 
 */
@SuppressWarnings("restriction")
public class ProjectBuilderOperation implements IRunnableWithProgress {

	// Variables.
	private Shell shell;
	private IProgressMonitor parentMonitor;
	private String projectName = ""; //$NON-NLS-1$

	private AbstractXBeeModule xbeeModule;

	protected boolean useXBeeAPIVersion;
	protected boolean useXBeeAPICustom;
	protected String xbeeAPIVersion;
	protected String xbeeAPICustom;

	protected boolean writeHeader;

	protected String appVersion;

	protected String projectType;
	
	protected boolean enableFloat;

	private boolean error = false;

	/**
	 * Constructor.
	 * 
	 * @param parentShell The parent shell for the dialogs thrown by this operation.
	 * @param projectName The name of the new project to create.
	 * @param useXBeeAPIVersion {@code true} to use the default XBee API version.
	 * @param xbeeAPIVersion The XBee API version to use.
	 * @param useXBeeAPICustom {@code true} to use the default XBee API custom.
	 * @param xbeeAPICustom The XBee API custom to use.
	 * @param xbeeModule The XBee module of the new project.
	 * @param writeHeader {@code true} to write a header in the XBee info file, {@code false} otherwise.
	 * @param appVersion The XBee application version for this project.
	 * @param projectType The type of project to create
	 * @param enableFloat {@code true} to enable floating point support.
	 */
	public ProjectBuilderOperation(Shell parentShell, String projectName, boolean useXBeeAPIVersion,
			String xbeeAPIVersion, boolean useXBeeAPICustom, String xbeeAPICustom,
			AbstractXBeeModule xbeeModule, boolean writeHeader, String appVersion, 
			String projectType, boolean enableFloat) {
		this.shell = parentShell;
		this.projectName = projectName;
		this.useXBeeAPIVersion = useXBeeAPIVersion;
		this.useXBeeAPICustom = useXBeeAPICustom;
		this.xbeeAPIVersion = xbeeAPIVersion;
		this.xbeeAPICustom = xbeeAPICustom;
		this.xbeeModule = xbeeModule;
		this.writeHeader = writeHeader;
		this.appVersion = appVersion;
		this.projectType = projectType;
		this.enableFloat = enableFloat;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
	InterruptedException {
		try {
			error = false;
			parentMonitor = monitor;
			// All 4 units of this task are handed to createProject through a sub-monitor.
			monitor.beginTask("Creating project... ", 4); //$NON-NLS-1$
			// Create the project.
			error = !createProject(projectName, new SubProgressMonitor(monitor, 4));
		} catch (CoreException ce) {
			throw new InvocationTargetException(ce);
		} finally {
			monitor.done();
		}
	}


	/**
	 * Creates an empty project with a given name.
	 * 
	 * @param name The name of the project to create.
	 * @param monitor The progress monitor to inform about the advance.
	 * 
	 * @return {@code false} if the project could not be created, {@code true} otherwise.
	 * 
	 * @throws CoreException if something goes wrong.
	 */
	public boolean createProject(String name, IProgressMonitor monitor) throws CoreException {
		monitor.beginTask("Creating project: " + name, 5); //$NON-NLS-1$

		try {
			IWorkspace workspace = XBeeBuildPlugin.getWorkspace();
			IWorkspaceRoot root = workspace.getRoot();
			IProject project = root.getProject(name);

			if (project.exists()) {
				// Ask the user if he wants to overwrite the project with the new one.
				String returnId = new ProjectOverwriteQuery(shell, "XBee application project wizard").queryOverwrite(name);

				// Check if the user did not want to overwrite the project.
				if (returnId.equals("NO") || returnId.equals("CANCEL")) //$NON-NLS-1$ //$NON-NLS-2$
					return true;

				// Delete the project with the specified name.
				project.delete(true, true, new SubProgressMonitor(monitor, 1));
				// Create the new project again.
				project = root.getProject(name);
			}

			// Both monitors are completed on the UI thread before returning on cancellation.
			if (monitor.isCanceled()) {
				XBeeBuildPlugin.getStandardDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						monitor.done();
						parentMonitor.done();
					}
				});
				return true;
			}

			// Use a ManagedProjectCreator to create a CDT project.
			ManagedProjectCreator crt = new ManagedProjectCreator(name, useXBeeAPIVersion, xbeeAPIVersion, useXBeeAPICustom, 
					xbeeAPICustom, xbeeModule, writeHeader, appVersion, projectType, enableFloat, shell, 
					new SubProgressMonitor(monitor, 3));
			
			project = crt.createProject();

			// A null project from the creator reports failure.
			if (project == null) {
				XBeeBuildPlugin.getStandardDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						monitor.done();
						parentMonitor.done();
					}
				});
				return false;
			}

			if (monitor.isCanceled()) {
				XBeeBuildPlugin.getStandardDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						monitor.done();
						parentMonitor.done();
					}
				});
				return true;
			}
		} catch (OperationCanceledException e) {
			// A cancel is no failure: the wizard gets it as an InterruptedException and stops.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			monitor.done();
		}
		return true;
	}

	/**
	 * Signals if the operation has failed.
	 * 
	 * @return {@code true} if there was any error, {@code false} otherwise.
	 */
	public boolean getError() {
		return error;
	}
}
