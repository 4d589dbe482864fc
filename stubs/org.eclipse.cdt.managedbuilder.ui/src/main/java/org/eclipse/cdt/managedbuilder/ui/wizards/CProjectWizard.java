/*
 * Stand-in for the CDT managed build UI (not its code): the members that the XBee plug-ins call,
 * written from those calls.
 */
package org.eclipse.cdt.managedbuilder.ui.wizards;

import java.util.ArrayList;

import org.eclipse.cdt.ui.wizards.CDTCommonProjectWizard;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * The C project wizard: the name page, then the pages that plug-ins contribute through
 * {@code org.eclipse.cdt.managedbuilder.ui.newWizardPages} ({@code wizardPage} elements with
 * {@code ID}, {@code pageClass} and an optional {@code operationClass}, a Runnable). After the
 * project is created, the operations run in the order of the pages.
 */
public class CProjectWizard extends CDTCommonProjectWizard {

	public static final String EXTENSION_POINT = "org.eclipse.cdt.managedbuilder.ui.newWizardPages";

	private final ArrayList<IConfigurationElement> operations = new ArrayList<IConfigurationElement>();

	public CProjectWizard() {
		super("C Project", "Create a new C project.");
	}

	@Override
	public void addPages() {
		super.addPages();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			try {
				addPage((IWizardPage) element.createExecutableExtension("pageClass"));
				if (element.getAttribute("operationClass") != null)
					operations.add(element);
			} catch (CoreException e) {
				log(e);
			}
		}
	}

	@Override
	public boolean performFinish() {
		if (!super.performFinish())
			return false;
		for (IConfigurationElement element : operations) {
			try {
				((Runnable) element.createExecutableExtension("operationClass")).run();
			} catch (CoreException e) {
				log(e);
			}
		}
		return true;
	}

	private static void log(CoreException e) {
		Platform.getLog(CProjectWizard.class).log(new Status(IStatus.ERROR, "org.eclipse.cdt.managedbuilder.ui", e.getMessage(), e));
	}
}
