/*
 * Refreshes the XBee library links of the selected project. selectionChanged records the project
 * only when the first selected element is an IProject. run builds a progress runnable and hands it
 * to the workbench progress service on the UI thread. The runnable resolves the library folder
 * from the project settings: either a version under the preferred XBee directory or a custom path.
 * If that folder is not recognized, it opens SourcesSelectDialog on the display thread and stores
 * the choices back into the project. refreshSources then relinks sources and headers, updates the
 * environment, refreshes the workspace and reopens any open config.xml editor.
 */
package com.pelviza.xbee.editor.ui.actions;

import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.editor.XBeeEditorPlugin;
import com.pelviza.xbee.editor.ui.editors.SmartEditor;
import com.pelviza.xbee.editor.ui.editors.dialogs.SourcesSelectDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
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
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Action that refreshes the XBee library sources of the selected project,
 * asking for the library location when the configured one is not valid.
 *
 */
public class RefreshSourcesAction implements IViewActionDelegate{

	/**
	 * Set by selectionChanged; it is null when the first selected element is not a project, and
	 * run then does nothing.
	 */
	private IProject project;
	/**
	 * Shared by the background runnable and the dialog callback, which runs on the display thread.
	 */
	private String xbeeAPIPath = "";

	@Override
	public void init(IViewPart view) {}

	@Override
	public void run(IAction action) {

		if (project == null)
			return;

		runWithProgress(declareRefreshSourcesRunnable());
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// A null selection passes this cast and is caught by the null check below; any other
		// selection type must be structured.
		IStructuredSelection mySelection = (IStructuredSelection)selection;
		if (mySelection!=null && mySelection.getFirstElement()!=null &&
				mySelection.getFirstElement() instanceof IProject) {
			project = (IProject)mySelection.getFirstElement();
		} else
			project = null;
	}

	/**
	 * The runnable reads the project field when it runs, not when it is built.
	 */
	private IRunnableWithProgress declareRefreshSourcesRunnable() {
		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				monitor.beginTask("Refreshing the project sources...", IProgressMonitor.UNKNOWN);
				// Reset so that a path from an earlier run cannot be reused.
				xbeeAPIPath = "";
				if (Boolean.parseBoolean(XBeePlugin.getProjectValue(project, "USEXBEEAPIVERSION"))) {
					// XBeeAPI version selected.
					xbeeAPIPath = XBeePlugin.getXBeeAPIDirectory(
							XBeePlugin.getDefault().getXBeeDirPreference(),
							XBeePlugin.getProjectValue(project, "XBEEAPIVERSION"));
				} else {
					// Custom API location.
					xbeeAPIPath = XBeePlugin.getProjectValue(project, "XBEEAPICUSTOM");
				}
				// If there is not a valid default XBee API folder, ask for it.
				if (!XBeePlugin.isXBeeAPIDirectory(xbeeAPIPath)) {
					// syncExec blocks the worker thread until the dialog closes, so xbeeAPIPath
					// holds the dialog's result when the null check below runs.
					GraphicEditorPlugin.getStandardDisplay().syncExec(new Runnable() {

						@Override
						public void run() {

							SourcesSelectDialog sourcesDialog = new SourcesSelectDialog(GraphicEditorPlugin.getStandardDisplay().getActiveShell());
							sourcesDialog.open();
							xbeeAPIPath = sourcesDialog.getSourcesPath();
							// A null path leaves the stored settings untouched; otherwise the two
							// flags are stored as opposites of getUseCustomAPI, so only one of
							// version and custom location is marked as in use.
							if (xbeeAPIPath != null) {
								// Save the source paths on the editor project.
								XBeePlugin.setProjectValue(project, "USEXBEEAPIVERSION", String.valueOf(!sourcesDialog.getUseCustomAPI()));
								XBeePlugin.setProjectValue(project, "XBEEAPIVERSION", sourcesDialog.getSelectedAPI());
								XBeePlugin.setProjectValue(project, "USEXBEEAPICUSTOM", String.valueOf(sourcesDialog.getUseCustomAPI()));
								XBeePlugin.setProjectValue(project, "XBEEAPICUSTOM", sourcesDialog.getCustomAPI());
							}
						}
					});
				}

				// Null only when the dialog gave no path; the refresh is then skipped.
				if (xbeeAPIPath == null)
					return;

				refreshSources(xbeeAPIPath, project);
				monitor.done();
			}
		};
		return runnable;
	}

	/**
	 * Calls the progress service from the display thread; fork true runs op in another thread, and
	 * cancelable false offers no cancel. Failures are only printed.
	 */
	private void runWithProgress(final IRunnableWithProgress op) {
		GraphicEditorPlugin.getStandardDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				try {
					PlatformUI.getWorkbench().getProgressService().run(true, false, op);
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Static, so it can be called without an action instance. Order: sources from <path>/src,
	 * headers from <path>/src/headers, the environment variable, then a workspace refresh so the
	 * new links are visible before any editor reopens. For example, "lib" gives "lib/src" and
	 * "lib/src/headers".
	 */
	public static void refreshSources(String xbeeAPIPath, IProject project){
		try {
			// Refresh the source files
			XBeePlugin.updateSourcesLinks(new File(xbeeAPIPath,  "src"), project);

			// Refresh the headers.
			XBeePlugin.updateHeadersLinks(new File(xbeeAPIPath, "src" +
					File.separator +
					"headers"), project);

			// Set the XBee API env. variable
			XBeePlugin.updateXBeeAPIEnvironment(project, xbeeAPIPath);

			// Refresh the project
			project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());

			// Refresh the opened editor.
			final IFile configFile = project.getFile("config.xml");
			// Checks every page of every window, because config.xml may be open in more than one.
			for(IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
				if (window != null) {
					for (final IWorkbenchPage page : window.getPages()) {
						if (page != null) {
							// Check if the configuration file editor is opened.
							EditorPart editor = (EditorPart) page.findEditor(new FileEditorInput(configFile));
							if (editor != null) {
								// Reload editors
								final EditorPart ed = editor;
								// Deferred with asyncExec because this method may run on a worker
								// thread; the close and reopen happen later on the display thread.
								GraphicEditorPlugin.getStandardDisplay().asyncExec(new Runnable() {

									@Override
									public void run() {
										page.activate(ed);
										// false closes without a save prompt, so unsaved changes
										// in that editor are dropped.
										page.closeEditor(ed, false);
										IWorkbenchWindow dw = XBeeEditorPlugin.getDefault().getWorkbench()
												.getActiveWorkbenchWindow();
										// Reopens in the active page of the active window, which
										// need not be the page where the editor was closed.
										if (dw != null) {
											IWorkbenchPage workbenchPage = dw.getActivePage();
											try {
												IDE.openEditor(workbenchPage, configFile, SmartEditor.EDITOR_ID,true);
											} catch (PartInitException e) {
												e.printStackTrace();
											}
										}
									}
								});
							}
						}
					}
				}
			}
		} catch (CoreException e) {
			// A CoreException skips every later step, including the editor reload.
			e.printStackTrace();
		}
	}
}
