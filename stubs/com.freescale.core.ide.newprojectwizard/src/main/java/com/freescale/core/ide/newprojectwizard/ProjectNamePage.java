/*
 * Stand-in for the MCU new-project wizard of the host product (not its code): the members that
 * the XBee plug-ins call, written from those calls, doing the work that they imply.
 */
package com.freescale.core.ide.newprojectwizard;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The first page of the MCU project wizard: the project name.
 */
public class ProjectNamePage extends WizardPage {

	private String initialName = "";
	private Text nameField;

	public ProjectNamePage() {
		super("mcu.projectwizard.page.name", "MCU Project", null);
		setDescription("Create an MCU project.");
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText("Project name:");
		nameField = new Text(composite, SWT.BORDER);
		nameField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nameField.setText(initialName);
		nameField.addModifyListener(e -> validate());
		validate();
		setControl(composite);
	}

	/**
	 * Sets the name the page shows when it is created.
	 */
	public void setInitialProjectName(String name) {
		initialName = name == null ? "" : name;
	}

	/**
	 * Sets the name in the name field.
	 */
	public void setProjectName(String name) {
		initialName = name == null ? "" : name;
		if (nameField != null)
			nameField.setText(initialName);
	}

	/**
	 * Returns the project name that the page holds.
	 */
	public String getProjectName() {
		return nameField == null ? initialName : nameField.getText().trim();
	}

	private void validate() {
		String name = getProjectName();
		String error = null;
		IStatus status = ResourcesPlugin.getWorkspace().validateName(name, IResource.PROJECT);
		if (name.isEmpty())
			error = "Enter a project name.";
		else if (!status.isOK())
			error = status.getMessage();
		else if (ResourcesPlugin.getWorkspace().getRoot().getProject(name).exists())
			error = "A project with that name already exists.";
		setErrorMessage(error);
		setPageComplete(error == null);
	}
}
