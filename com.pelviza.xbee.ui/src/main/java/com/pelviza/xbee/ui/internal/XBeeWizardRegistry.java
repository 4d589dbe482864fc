package com.pelviza.xbee.ui.internal;

import com.pelviza.xbee.ui.XBeeUIPlugin;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardCategory;
import org.eclipse.ui.wizards.IWizardDescriptor;

/**
 * The "new" wizards of the XBee wizards category ({@link XBeeUIPlugin#XBEE_WIZARD_CATEGORY_ID}),
 * as actions that open them. Project wizards are those registered with
 * {@code project="true"}; a wizard whose {@code class} element has the parameter
 * {@code folder="true"} creates folders; the other ones create files.
 */
public class XBeeWizardRegistry {

	/**
	 * Every wizard gets exactly one of these kinds.
	 */
	private static final int FILE = 0;
	private static final int FOLDER = 1;
	private static final int PROJECT = 2;

	/**
	 * Returns the actions that open the XBee wizards that create files.
	 * 
	 * @return The file wizard actions.
	 */
	public static IAction[] getFileWizardActions() {
		return getWizardActions(FILE);
	}

	/**
	 * Returns the actions that open the XBee wizards that create folders.
	 * 
	 * @return The folder wizard actions.
	 */
	public static IAction[] getFolderWizardActions() {
		return getWizardActions(FOLDER);
	}

	/**
	 * Returns the actions that open the XBee wizards that create projects.
	 * 
	 * @return The project wizard actions.
	 */
	public static IAction[] getProjectWizardActions() {
		return getWizardActions(PROJECT);
	}

	private static IAction[] getWizardActions(int kind) {
		ArrayList<IAction> actions = new ArrayList<IAction>();
		// If the category is missing, the result is empty.
		IWizardCategory category = PlatformUI.getWorkbench().getNewWizardRegistry().findCategory(XBeeUIPlugin.XBEE_WIZARD_CATEGORY_ID);
		if (category != null) {
			for (IWizardDescriptor wizard : category.getWizards())
				if (getKind(wizard) == kind)
					actions.add(new OpenWizardAction(wizard));
		}
		// The actions keep the order in which the category lists its wizards.
		return actions.toArray(new IAction[actions.size()]);
	}

	private static int getKind(IWizardDescriptor wizard) {
		// The project tag is checked first, so a project wizard with a folder parameter still
		// counts as a project wizard.
		if (wizard.getTags() != null && Arrays.asList(wizard.getTags()).contains("project"))
			return PROJECT;
		// The descriptor does not expose the parameters of the class element, so all newWizards
		// contributions are searched for the one with this id. A wizard that is not found, or has
		// no folder parameter, counts as a file wizard.
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.newWizards")) {
			if (!wizard.getId().equals(element.getAttribute("id")))
				continue;
			for (IConfigurationElement classElement : element.getChildren("class"))
				for (IConfigurationElement parameter : classElement.getChildren("parameter"))
					if ("folder".equals(parameter.getAttribute("name")) && Boolean.parseBoolean(parameter.getAttribute("value")))
						return FOLDER;
		}
		return FILE;
	}

	/**
	 * Action that opens one wizard on the current selection of the workbench.
	 */
	private static class OpenWizardAction extends Action {

		private IWizardDescriptor wizard;

		OpenWizardAction(IWizardDescriptor wizard) {
			super(wizard.getLabel(), wizard.getImageDescriptor());
			setToolTipText(wizard.getDescription());
			this.wizard = wizard;
		}

		@Override
		public void run() {
			IWorkbench workbench = PlatformUI.getWorkbench();
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			ISelection selection = window.getSelectionService().getSelection();
			// A selection that is not structured, such as a text selection, reaches the wizard as
			// an empty selection.
			IStructuredSelection structured = selection instanceof IStructuredSelection ? (IStructuredSelection) selection : StructuredSelection.EMPTY;
			try {
				// A new wizard instance is created on each run. If creation fails, the error is
				// logged and no dialog opens.
				IWorkbenchWizard newWizard = wizard.createWizard();
				newWizard.init(workbench, structured);
				WizardDialog dialog = new WizardDialog(window.getShell(), newWizard);
				dialog.create();
				dialog.open();
			} catch (CoreException e) {
				XBeeUIPlugin.logError("Cannot open the wizard " + wizard.getId(), e);
			}
		}
	}
}
