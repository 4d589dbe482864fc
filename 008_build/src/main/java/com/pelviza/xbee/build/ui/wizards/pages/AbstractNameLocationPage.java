package com.pelviza.xbee.build.ui.wizards.pages;

import com.pelviza.xbee.build.XBeeBuildPlugin;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page with the name and the location of a new project. Subclasses add
 * their own settings below them through
 * {@link #createProjectAdditionalSettingsGroup(Composite)}.
 */
public abstract class AbstractNameLocationPage extends WizardPage {

	// Widgets.
	protected Text projectNameField;
	private Button useDefaultsButton;
	private Text locationField;
	private Button locationBrowse;

	/**
	 * Creates the page.
	 * 
	 * @param pageName The name of the page.
	 */
	public AbstractNameLocationPage(String pageName) {
		super(pageName);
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
				setPageComplete(validatePage());
			}
		});

		// Project location.
		Group locationGroup = new Group(composite, SWT.NONE);
		locationGroup.setText("Project location");
		locationGroup.setLayout(new GridLayout(3, false));
		locationGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		useDefaultsButton = new Button(locationGroup, SWT.CHECK);
		useDefaultsButton.setText("Use &default location");
		useDefaultsButton.setSelection(true);
		useDefaultsButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		Label locationLabel = new Label(locationGroup, SWT.NONE);
		locationLabel.setText("&Location (folder of the project folder):");
		locationField = new Text(locationGroup, SWT.BORDER);
		locationField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		locationField.setText(getDefaultLocation().toOSString());
		locationField.setEnabled(false);
		locationField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setPageComplete(validatePage());
			}
		});
		locationBrowse = new Button(locationGroup, SWT.PUSH);
		locationBrowse.setText("B&rowse...");
		setButtonLayoutData(locationBrowse);
		locationBrowse.setEnabled(false);
		locationBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(locationField.getShell());
				dialog.setMessage("Select the location of the project");
				dialog.setFilterPath(locationField.getText());
				String path = dialog.open();
				if (path != null)
					locationField.setText(path);
			}
		});
		useDefaultsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean useDefaults = useDefaultsButton.getSelection();
				locationField.setEnabled(!useDefaults);
				locationBrowse.setEnabled(!useDefaults);
				if (useDefaults)
					locationField.setText(getDefaultLocation().toOSString());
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
	 * Validates the name and the location of the project.
	 * 
	 * @return {@code true} if they are valid, {@code false} otherwise.
	 */
	protected boolean validatePage() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		String name = getProjectName();
		if (name.length() == 0) {
			setErrorMessage(null);
			setMessage("Project name must be specified");
			return false;
		}
		IStatus nameStatus = workspace.validateName(name, IResource.PROJECT);
		if (!nameStatus.isOK()) {
			setErrorMessage(nameStatus.getMessage());
			return false;
		}
		if (workspace.getRoot().getProject(name).exists()) {
			setErrorMessage("A project with that name already exists in the workspace.");
			return false;
		}
		if (!useDefaultLocation()) {
			String location = locationField.getText().trim();
			if (location.length() == 0 || !new Path("").isValidPath(location)) { //$NON-NLS-1$
				setErrorMessage("Invalid project contents directory");
				return false;
			}
			if (!new File(location).isDirectory()) {
				setErrorMessage(location + " is not an existing directory.");
				return false;
			}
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
		return projectNameField == null ? "" : projectNameField.getText().trim(); //$NON-NLS-1$
	}

	/**
	 * Tells whether the project goes to the default location.
	 * 
	 * @return {@code true} if the default location is used.
	 */
	public boolean useDefaultLocation() {
		return useDefaultsButton == null || useDefaultsButton.getSelection();
	}

	/**
	 * Returns the folder that holds the project folder.
	 * 
	 * @return The workspace folder, or the location chosen in the page.
	 */
	public IPath getLocationPath() {
		if (useDefaultLocation())
			return getDefaultLocation();
		return new Path(locationField.getText().trim());
	}

	private static IPath getDefaultLocation() {
		return ResourcesPlugin.getWorkspace().getRoot().getLocation();
	}
}
