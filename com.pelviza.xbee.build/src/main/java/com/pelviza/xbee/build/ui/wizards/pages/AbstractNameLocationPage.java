package com.pelviza.xbee.build.ui.wizards.pages;

import com.pelviza.xbee.build.XBeeBuildPlugin;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page with the name of a new project, which goes to the workspace
 * location. Subclasses add their own settings below it through
 * {@link #createProjectAdditionalSettingsGroup(Composite)}.
 */
public abstract class AbstractNameLocationPage extends WizardPage {

	// Widgets.
	protected Text projectNameField;

	/**
	 * Creates the page.
	 * 
	 * @param pageName The name of the page.
	 */
	public AbstractNameLocationPage(String pageName) {
		super(pageName);
		// The name starts empty, so Finish stays disabled until validatePage accepts a typed name.
		setPageComplete(false);
	}

	/**
	 * Creates the group with the settings the subclass adds to the page.
	 * 
	 * @param parent The parent composite.
	 */
	protected abstract void createProjectAdditionalSettingsGroup(Composite parent);

	/**
	 * Returns the help context ID of the page.
	 * 
	 * @return The help context ID.
	 */
	protected abstract String getHelpContext();

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Project name.
		Composite nameComposite = new Composite(composite, SWT.NONE);
		nameComposite.setLayout(new GridLayout(2, false));
		nameComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label nameLabel = new Label(nameComposite, SWT.NONE);
		nameLabel.setText("&Project name:");
		projectNameField = new Text(nameComposite, SWT.BORDER);
		projectNameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		projectNameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Runs the checks on every keystroke. The page is complete only while the name
				// passes all of them.
				setPageComplete(validatePage());
			}
		});

		// Settings of the subclass.
		createProjectAdditionalSettingsGroup(composite);

		XBeeBuildPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(composite, getHelpContext());
		setControl(composite);
		Dialog.applyDialogFont(composite);
		// The page opens without an error: the name is still to be typed.
		setErrorMessage(null);
		setMessage(null);
	}

	/**
	 * Validates the name of the project.
	 * 
	 * @return {@code true} if it is valid, {@code false} otherwise.
	 */
	protected boolean validatePage() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		String name = getProjectName();
		// An empty name is shown as a plain message, not an error, so the untouched page does not
		// look wrong.
		if (name.length() == 0) {
			setErrorMessage(null);
			setMessage("Project name must be specified");
			return false;
		}
		// The workspace naming rules are checked first, so the existence check below only sees
		// legal names.
		IStatus nameStatus = workspace.validateName(name, IResource.PROJECT);
		if (!nameStatus.isOK()) {
			setErrorMessage(nameStatus.getMessage());
			return false;
		}
		// The check uses the trimmed name, so a name that differs only by surrounding blanks
		// counts as the same project.
		if (workspace.getRoot().getProject(name).exists()) {
			setErrorMessage("A project with that name already exists in the workspace.");
			return false;
		}
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	/**
	 * Returns the name of the project.
	 * 
	 * @return The name typed in the page, without surrounding blanks.
	 */
	public String getProjectName() {
		// Returns an empty name before createControl has built the field, and validatePage treats
		// that as a missing name.
		return projectNameField == null ? "" : projectNameField.getText().trim(); //$NON-NLS-1$
	}

	/**
	 * Tells whether the project goes to the default location.
	 * 
	 * @return {@code true}: the project goes to the workspace location.
	 */
	public boolean useDefaultLocation() {
		// Always true because the page offers no other location.
		return true;
	}

	/**
	 * Returns the folder that holds the project folder.
	 * 
	 * @return The workspace folder.
	 */
	public IPath getLocationPath() {
		// This is the parent folder of the new project, not the project folder itself.
		return ResourcesPlugin.getWorkspace().getRoot().getLocation();
	}
}
