/*
 * Stand-in for the CDT managed build UI (not its code): the members that the XBee plug-ins call,
 * written from those calls.
 */
package org.eclipse.cdt.managedbuilder.ui.actions;

import java.util.ArrayList;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * The "Set Active Build Configuration" menu: one radio item per build configuration of the
 * selected project; choosing one makes it the active configuration and saves the build info.
 */
public class ActiveConfigurationMenu extends CompoundContributionItem {

	@Override
	protected IContributionItem[] getContributionItems() {
		final IProject project = getSelectedProject();
		final IManagedBuildInfo info = project == null ? null : ManagedBuildManager.getBuildInfo(project);
		if (info == null)
			return new IContributionItem[0];
		IConfiguration active = info.getDefaultConfiguration();
		ArrayList<IContributionItem> items = new ArrayList<IContributionItem>();
		for (final IConfiguration configuration : info.getManagedProject().getConfigurations()) {
			Action action = new Action(configuration.getName(), IAction.AS_RADIO_BUTTON) {
				@Override
				public void run() {
					if (isChecked()) {
						info.setDefaultConfiguration(configuration);
						ManagedBuildManager.saveBuildInfo(project, true);
					}
				}
			};
			action.setChecked(configuration == active);
			items.add(new ActionContributionItem(action));
		}
		return items.toArray(new IContributionItem[items.size()]);
	}

	private static IProject getSelectedProject() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		ISelection selection = window == null ? null : window.getSelectionService().getSelection();
		if (!(selection instanceof IStructuredSelection) || selection.isEmpty())
			return null;
		IResource resource = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class);
		return resource == null ? null : resource.getProject();
	}
}
