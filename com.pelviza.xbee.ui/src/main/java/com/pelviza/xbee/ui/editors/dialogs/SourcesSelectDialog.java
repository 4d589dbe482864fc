package com.pelviza.xbee.ui.editors.dialogs;

import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.ui.XBeeUIPlugin;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that picks firmware library sources either as an installed version from the combo or as a
 * custom directory; getSourcesPath is null unless OK was pressed.
 */
public class SourcesSelectDialog extends Dialog {

	// Constants.
	private final static String TITLE_DIALOG = "Refresh project sources"; //$NON-NLS-1$
	private final static String TITLE = "Select the XBee Firmware Library to use."; //$NON-NLS-1$
	private final static String MESSAGE = "Select the sources to refresh the project"; //$NON-NLS-1$

	private final static String SELECT_ONE = "<Select one>"; //$NON-NLS-1$

	// Variables.
	private String sourcesPath = null;

	private Text XBeeAPIDirField;

	private Button okButton;
	private Button XBeeAPIVersionButton;
	private Button XBeeAPIDirButton;
	private Button xbeeAPICustomBrowse;

	private Combo XBeeAPICombo;

	private Label titleLabel;
	private Label statusLabel;

	// Variables
	private String XBeeAPIDir = null;
	private boolean useCustomAPI = false;
	private String selectedAPI = "";
	private String customAPI = "";

	/**
	 * Instantiates a new dialog to refresh the firmware sources. 
	 * 
	 * @param parentShell The parent shell, or {@code null} to create a 
	 * top-level shell.
	 * 
     * @see Shell
	 */
	public SourcesSelectDialog(Shell parentShell) {
		super(parentShell);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			sourcesPath = getXBeeAPIPath(); 
		}
		else {
			sourcesPath = null;
		}
		super.buttonPressed(buttonId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(TITLE_DIALOG);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// Values are loaded after the buttons exist because validatePage enables or disables
		// okButton, which would be null if this ran from createDialogArea.
		loadPageValues();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		// Prepare title font
		FontData fontData = parent.getFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		// The bold font is built from the first font data entry of the parent font.
		Font boldFont = new Font(XBeeUIPlugin.getStandardDisplay(), fontData);

		// Status composite
		Composite statusComposite = new Composite(parent, SWT.NONE);
		statusComposite.setLayout(new GridLayout(1, false));
		statusComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		statusComposite.setBackground(XBeeUIPlugin.getColor(0));
		titleLabel = new Label(statusComposite, SWT.NONE);
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		titleLabel.setBackground(XBeeUIPlugin.getColor(0));
		titleLabel.setFont(boldFont);
		titleLabel.setText(TITLE);
		statusLabel = new Label(statusComposite, SWT.WRAP);
		statusLabel.setForeground(XBeeUIPlugin.getColor(1));
		statusLabel.setBackground(XBeeUIPlugin.getColor(0));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalIndent = 10;
		statusLabel.setLayoutData(data);
		statusLabel.setText(""); //$NON-NLS-1$

		// Create the composite with all the options
		Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(new GridLayout(1, false));
		mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// XBee API group
		Group xbeeAPIGroup = new Group(mainComposite, SWT.NONE);
		xbeeAPIGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		xbeeAPIGroup.setLayout(new GridLayout(3, false));
		xbeeAPIGroup.setText("XBee Firmware Library Settings"); //$NON-NLS-1$

		// Component version
		XBeeAPIVersionButton = new Button(xbeeAPIGroup, SWT.RADIO);
		XBeeAPIVersionButton.setText("Select a Library version:"); //$NON-NLS-1$
		XBeeAPIVersionButton.addSelectionListener(new SelectionAdapter() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
			 * .swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				if (XBeeAPIVersionButton.getSelection()){
					XBeeAPICombo.setEnabled(true);
					XBeeAPIDirField.setEnabled(false);
					xbeeAPICustomBrowse.setEnabled(false);
					useCustomAPI = false;
				} else {
					// Radio buttons also fire when they are deselected, so this branch runs when
					// the other radio takes the selection.
					useCustomAPI = true;
				}
				validatePage();
			}
		});

		XBeeAPICombo = new Combo(xbeeAPIGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		XBeeAPICombo.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		XBeeAPICombo.addSelectionListener(new SelectionAdapter() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
			 * .swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				selectedAPI = XBeeAPICombo.getText();
				validatePage();
			}
		});

		XBeeAPIDirButton = new Button(xbeeAPIGroup, SWT.RADIO);
		XBeeAPIDirButton.setText("XBee Firmware Library Path:"); //$NON-NLS-1$
		XBeeAPIDirButton.addSelectionListener(new SelectionAdapter() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
			 * .swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				if (XBeeAPIDirButton.getSelection()){
					XBeeAPICombo.setEnabled(false);
					XBeeAPIDirField.setEnabled(true);
					xbeeAPICustomBrowse.setEnabled(true);
					validatePage();
					// useCustomAPI is set after the first validatePage; validation reads the radio
					// state, not this flag, so the order has no effect on the result.
					useCustomAPI = true;
				} else {
					useCustomAPI = false;
				}
				validatePage();
			}
		});

		XBeeAPIDirField = new Text(xbeeAPIGroup, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.widthHint = 150;
		XBeeAPIDirField.setLayoutData(data);
		XBeeAPIDirField.addModifyListener(new ModifyListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});

		xbeeAPICustomBrowse = new Button(xbeeAPIGroup, SWT.PUSH);
		xbeeAPICustomBrowse.setText("&Browse ..."); //$NON-NLS-1$
		setButtonLayoutData(xbeeAPICustomBrowse);
		xbeeAPICustomBrowse.setEnabled(false);
		xbeeAPICustomBrowse.addSelectionListener(new SelectionAdapter() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
			 * .swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dirDialog = new DirectoryDialog(Display.getDefault().getActiveShell(), SWT.OPEN);
				dirDialog.setMessage("Select the path of the XBee Firmware Library");
				dirDialog.setFilterPath(XBeeAPIDirField.getText());
				String path = dirDialog.open();
				if (path != null && path.length() != 0) {
					// On Windows the filter path is used with backslashes turned into forward
					// slashes; elsewhere the returned path is used as is.
					if (WorkbenchPlugin.isWindows())
						XBeeAPIDirField.setText(dirDialog.getFilterPath().replace('\\', '/'));
					else XBeeAPIDirField.setText(path);
				}	
				// customAPI keeps the raw path the dialog returned, without the slash conversion
				// applied to the text field.
				if (path != null) {
					customAPI = path;
				}
				validatePage();
			}
		});


		return mainComposite;
	}

	/**
	 * Returns the XBee API path depending on the user's selections.
	 * 
	 * @return The XBee API path depending on the user's selections.
	 */
	private String getXBeeAPIPath() {
		// Check which kind of source is selected.
		if (XBeeAPIVersionButton.getSelection()) {
			int index = XBeeAPICombo.getSelectionIndex();
			// With no selection the first item is used, which is the "<Select one>" entry added by
			// refreshXBeeAPIVersions.
			if (index < 0) index = 0;
			return XBeePlugin.getXBeeAPIDirectory(
					XBeePlugin.getDefault().getXBeeDirPreference(), 
					XBeeAPICombo.getItem(index));
		}
		else return XBeeAPIDirField.getText().trim().replace('\\', '/');
	}

	/**
	 * Returns the sources path to refresh.
	 * 
	 * @return The sources path to refresh.
	 */
	public String getSourcesPath() {
		return sourcesPath;
	}

	/**
	 * Returns whether the users chooses to use a custom API or not.
	 * 
	 * @return {@code true} if the user chooses to use a custom API, 
	 *         {@code false} otherwise.
	 */
	public boolean getUseCustomAPI() {
		return useCustomAPI;
	}

	/**
	 * Returns the user's selection for a XBee API.
	 * 
	 * @return User's selection for a XBee API (empty if user doesn't select one).
	 */
	public String getSelectedAPI() {
		return selectedAPI;
	}

	/**
	 * Returns the user's custom path for a XBee API.
	 * 
	 * @return User's custom path for a XBee API (empty if user doesn't select one).
	 */
	public String getCustomAPI() {
		return customAPI;
	}

	/**
	 * Performs a general validation of the page information and updates the 
	 * page status.
	 */
	private void validatePage() {
		// Verify if the XBee API version combo is selected.
		if (XBeeAPIVersionButton.getSelection()) {
			// Choosing the "<Select one>" placeholder keeps OK disabled; any real version passes
			// without further checks.
			if (XBeeAPICombo.getText().equals(SELECT_ONE)) {
				okButton.setEnabled(false);
				statusLabel.setText("Selected XBee Firmware Library version is not valid."); //$NON-NLS-1$
				return;
			}
		} else {
			String path = getXBeeAPIPath();
			// In custom-path mode the path is checked on every edit, so OK stays disabled until it
			// names a library directory.
			if (!XBeePlugin.isXBeeAPIDirectory(path)) {
				okButton.setEnabled(false);
				statusLabel.setText("The specified XBee Firmware Library path is not valid."); //$NON-NLS-1$
				return;
			}
		}

		statusLabel.setText(""); //$NON-NLS-1$
		okButton.setEnabled(true);
	}

	/**
	 * Loads the page information depending on the previously saved data.
	 */
	protected void loadPageValues() {
		// Fill in the XBee API combo with the firmware library versions.
		refreshXBeeAPIVersions();
		// The dialog always opens in version mode with the custom path controls disabled.
		XBeeAPIVersionButton.setSelection(true);
		XBeeAPIDirButton.setSelection(false);
		XBeeAPICombo.setEnabled(true);
		XBeeAPIDirField.setEnabled(false);
		xbeeAPICustomBrowse.setEnabled(false);
		// Set XBee API version/path.
		if (XBeeAPIDir != null && !XBeeAPIDir.equals("") && //$NON-NLS-1$
				XBeePlugin.getXBeeAPIVersion(XBeeAPIDir) != null)
			XBeeAPICombo.select(XBeeAPICombo.indexOf(XBeePlugin.getXBeeAPIVersion(XBeeAPIDir)));
		else XBeeAPICombo.select(XBeeAPICombo.indexOf(SELECT_ONE));
		
		validatePage();
	}

	/**
	 * Updates the XBee API combo with the Firmware Library versions obtained
	 * from the XBee folder preference.
	 */
	private void refreshXBeeAPIVersions() {
		// The current text is saved before removeAll so the previous choice can be re-selected if
		// it is still installed.
		String selectedValue = XBeeAPICombo.getText();
		XBeeAPICombo.removeAll();

		ArrayList<String> xbeeAPIVersions = XBeePlugin.getXBeeAPIInstalledVersions(
				XBeePlugin.getDefault().getXBeeDirPreference());

		// Add the default empty item.
		XBeeAPICombo.add(SELECT_ONE);

		// A null version list leaves only the placeholder, which validatePage then reports as not
		// valid.
		if (xbeeAPIVersions == null) {
			XBeeAPICombo.select(0);
			return;
		}

		for (int i = 0; i < xbeeAPIVersions.size(); i++)
			XBeeAPICombo.add(xbeeAPIVersions.get(i));

		if (selectedValue != null && selectedValue.length() > 0 &&
				XBeeAPICombo.indexOf(selectedValue) > -1)
			XBeeAPICombo.select(XBeeAPICombo.indexOf(selectedValue));
	}
}
