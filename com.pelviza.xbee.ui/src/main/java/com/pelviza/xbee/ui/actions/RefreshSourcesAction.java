package com.pelviza.xbee.ui.actions;

import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.dialogs.SourcesSelectDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Action to refresh the API sources of the selected XBee project.
 * <p>
 * If the API path is not found, it prompts a dialog and allows
 * the user to select a new one.
 * </p>
 * 
 */
public class RefreshSourcesAction implements IViewActionDelegate {

	/* The selected project. */
	private IProject project;

	/* The path where the API is located. */
	private String xbeeAPIPath = "";

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart view) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// If the selected element is not a project, exit.
		if (project == null)
			return;
		
		// Create the runnable.
		IRunnableWithProgress op = declareRefreshSourcesRunnable();
		
		// Run the runnable.
		runWithProgress(op);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// The cast runs before the null check, so a selection that is not an IStructuredSelection
		// throws ClassCastException here rather than clearing the project.
		IStructuredSelection mySelection = (IStructuredSelection) selection;

		// Only a project as the first element enables the action; any other first element, an
		// empty selection or a null one leaves project null so run() does nothing.
		if (mySelection == null || mySelection.getFirstElement() == null
				|| !(mySelection.getFirstElement() instanceof IProject)) {

			project = null;
		} else {
			project = (IProject) mySelection.getFirstElement();
		}
	}

	/**
	 * Declares the runnable of the refresh sources process.
	 * 
	 * @return The runnable that refreshes the API sources.
	 */
	private IRunnableWithProgress declareRefreshSourcesRunnable() {
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException,
					InterruptedException {
				// The total work is unknown, so the monitor shows busy feedback rather than a
				// percentage.
				monitor.beginTask("Refreshing the project sources...", IProgressMonitor.UNKNOWN);
				try {
					// Get the XBeeAPI path from the project settings.
					xbeeAPIPath = "";
					// The project setting is parsed as a boolean, so a missing or non-"true" value
					// falls through to the custom path.
					if (Boolean.parseBoolean(XBeePlugin.getProjectValue(project, "USEXBEEAPIVERSION")))
						xbeeAPIPath = XBeePlugin.getXBeeAPIDirectory(XBeePlugin.getDefault().getXBeeDirPreference(),
								XBeePlugin.getProjectValue(project, "XBEEAPIVERSION"));
					else
						xbeeAPIPath = XBeePlugin.getProjectValue(project, "XBEEAPICUSTOM");

					// If the XBee path is not set or it's not a valid directory, let's prompt a window
					// to allow the user to select a valid one.
					if (!XBeePlugin.isXBeeAPIDirectory(xbeeAPIPath)) {
						// The dialog must be built on the UI thread, and syncExec blocks this
						// worker until the user closes it, so xbeeAPIPath is set before the null
						// check below reads it.
						XBeeUIPlugin.getStandardDisplay().syncExec(new Runnable() {
							public void run() {
								SourcesSelectDialog sourcesDialog = new SourcesSelectDialog(
										XBeeUIPlugin.getStandardDisplay().getActiveShell());
								sourcesDialog.open();
								xbeeAPIPath = sourcesDialog.getSourcesPath();
								// A null path means the dialog was canceled; the project settings
								// stay unchanged in that case.
								if (xbeeAPIPath != null) {
									// The two flags are written as opposites, so exactly one of
									// version-based or custom API is marked in use.
									XBeePlugin.setProjectValue(project, "USEXBEEAPIVERSION",
											String.valueOf(!sourcesDialog.getUseCustomAPI()));
									XBeePlugin.setProjectValue(project, "XBEEAPIVERSION",
											sourcesDialog.getSelectedAPI());
									XBeePlugin.setProjectValue(project, "USEXBEEAPICUSTOM",
											String.valueOf(sourcesDialog.getUseCustomAPI()));
									XBeePlugin.setProjectValue(project, "XBEEAPICUSTOM",
											sourcesDialog.getCustomAPI());
								}
							}
						});
					}

					// If after prompting for the sources path the user canceled
					// the operation, return.
					if (xbeeAPIPath == null)
						return;

					// Let's update the sources links with the currently selected
					// sources path.
					XBeePlugin.updateSourcesLinks(new File(xbeeAPIPath, "src"), project);

					// Update the headers links with the currently selected sources path.
					XBeePlugin.updateHeadersLinks(new File(xbeeAPIPath, "src" + File.separator + "headers"), project);

					// Update the XBee API environment of the project with
					// the new sources path.
					XBeePlugin.updateXBeeAPIEnvironment(project, xbeeAPIPath);

					// Refresh the contents of the project.
					IProgressMonitor nullMonitor = new NullProgressMonitor();
					// The links and environment change files on disk, so the workspace is
					// refreshed at full depth to make them visible in the project.
					project.refreshLocal(IResource.DEPTH_INFINITE, nullMonitor);
				} catch (CoreException e) {
					e.printStackTrace();
				} finally {
					// Runs on every path, including the early return on cancel, so the progress
					// indicator always ends.
					monitor.done();
				}
			}
		};
		return op;
	}

	/**
	 * Runs the given <code>IRunnableWithProgress</code> instance.
	 * 
	 * @param op The <code>IRunnableWithProgress</code> instance to run.
	 */
	private void runWithProgress(final IRunnableWithProgress op) {
		XBeeUIPlugin.getStandardDisplay().syncExec(new Runnable() {
			public void run() {
				try {
					// Forks the operation (first argument true) off the UI thread so the inner
					// syncExec can reach the display without deadlock; the second argument false
					// makes it non-cancelable.
					PlatformUI.getWorkbench().getProgressService().run(true, false, op);
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});

	}
}
