/*
 * A minimal new wizard with one empty page that finishes at once; its window title is the name
 * attribute of the extension element that declares it.
 */
package com.pelviza.xbee.ui.tests;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * A new wizard of the XBee category, registered by this test bundle, whose window title is its
 * registered name.
 */
public class TestWizard extends Wizard implements INewWizard, IExecutableExtension {

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		// Called by the extension registry when the wizard is created, before any pages are added.
		setWindowTitle(config.getAttribute("name"));
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	@Override
	public void addPages() {
		addPage(new WizardPage("page") {
			@Override
			public void createControl(Composite parent) {
				setControl(new Label(parent, SWT.NONE));
			}
		});
	}

	@Override
	public boolean performFinish() {
		// Returning true lets Finish close the wizard without doing any work.
		return true;
	}
}
