/*
 * Stand-in for the CDT UI (not its code): the members that the XBee plug-ins call, written from
 * those calls.
 */
package org.eclipse.cdt.ui.wizards;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * Base of the C project wizards: a name and location page, then the pages of the subclass. Finish
 * creates and opens the project, which {@link #getLastProject()} then returns.
 */
public abstract class CDTCommonProjectWizard extends Wizard implements INewWizard {

	protected WizardNewProjectCreationPage mainPage;
	private IProject lastProject;

	public CDTCommonProjectWizard(String title, String description) {
		setWindowTitle(title);
		setNeedsProgressMonitor(true);
		mainPage = new WizardNewProjectCreationPage("basicCProjectPage");
		mainPage.setTitle(title);
		mainPage.setDescription(description);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	@Override
	public void addPages() {
		addPage(mainPage);
	}

	@Override
	public boolean performFinish() {
		final IProject project = mainPage.getProjectHandle();
		final IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(project.getName());
		if (!mainPage.useDefaults())
			description.setLocationURI(mainPage.getLocationURI());
		try {
			getContainer().run(false, true, new WorkspaceModifyOperation() {
				@Override
				protected void execute(IProgressMonitor monitor) throws CoreException {
					// This creates and opens a plain project only, whereas the CDT wizard also
					// sets it up as a C project.
					project.create(description, monitor);
					project.open(monitor);
				}
			});
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), "Project creation failed", e.getTargetException().getMessage());
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		lastProject = project;
		return true;
	}

	/**
	 * Returns the project that the last Finish created, or {@code null}.
	 */
	public IProject getLastProject() {
		return lastProject;
	}
}
