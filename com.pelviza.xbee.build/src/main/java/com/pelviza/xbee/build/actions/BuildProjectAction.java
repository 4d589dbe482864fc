/*
 * Collects the projects that own the resources selected in a view and asks each of them for an
 * incremental build when the action runs. selectionChanged fills the shared list and run reads it,
 * so run builds only what the latest selection supplied; before any selection the list is empty
 * and run does nothing.
 */
package com.pelviza.xbee.build.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class BuildProjectAction implements IViewActionDelegate {

	// projects selected
	private ArrayList<IProject> projects = new ArrayList<IProject>();

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart view) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// A project is listed once per selected resource inside it, so selecting two files of one
		// project builds it twice.
		for (IProject project : projects) {
        	try {
				project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, new NullProgressMonitor());
			} catch (CoreException ex) {
				// A failed build is only printed, and the loop goes on with the next project.
				ex.printStackTrace();
			}
        }
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first so each selection replaces the last one; a selection that is not
		// structured leaves the list empty.
		projects.clear();
		if (selection instanceof IStructuredSelection) {
			List<?> selectedElements = ((IStructuredSelection)selection).toList();
			for (Object element : selectedElements) {
				if (element instanceof IResource) {
					projects.add(((IResource)element).getProject());
				}
			}
		}
	}
}
