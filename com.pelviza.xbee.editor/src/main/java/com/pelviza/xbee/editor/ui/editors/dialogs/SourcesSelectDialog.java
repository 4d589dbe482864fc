/*
 * Shows a modal dialog that picks where project sources come from: either a library version
 * installed under the XBee directory preference, chosen in a read-only combo, or a custom
 * directory typed in or browsed to. createDialogArea builds the widgets, and
 * createButtonsForButtonBar then loads the starting values, because the OK button must exist
 * first. Every radio, combo, text or browse change calls validatePage, which enables or disables
 * OK and sets the status line. On OK, buttonPressed resolves the chosen path into sourcesPath, and
 * callers read it through getSourcesPath along with the mode, version and custom path getters.
 */
package com.pelviza.xbee.editor.ui.editors.dialogs;

import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;
import com.pelviza.xbee.XBeePlugin;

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

public class SourcesSelectDialog extends Dialog {
	
	// Variables.
	private static final String TITLE_DIALOG = "Refresh project sources";
	private static final String TITLE = "Select the XBee Firmware Library to use.";
	private static final String MESSAGE = "Select the sources to refresh the project";
	
	private static final String SELECT_ONE = "<Select one>";
	
	/*
	 * The project sources path. It'll be a combination between <xbeeDir> and <XBeeAPITitle>
	 * if <useCustomAPI> is false, or <customAPIDir if it's true>. 
	 */
	private String sourcesPath = null;
	
	private Text XBeeAPIDirField;
	private Button okButton;
	private Button XBeeAPIVersionButton;
	private Button XBeeAPIDirButton;
	private Button xbeeAPICustomBrowse;
	private Combo XBeeAPICombo;
	private Label titleLabel;
	private Label statusLabel;
	private String XBeeAPIDir = null;
	private boolean useCustomAPI = false;
	private String selectedAPI = "";
	private String customAPI = "";
	
	public SourcesSelectDialog(Shell parentShell) {
		super(parentShell);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	
	@Override
	protected void buttonPressed(int buttonId) {
		
		// The path is resolved here, while the widgets still exist, because super.buttonPressed
		// closes the dialog and disposes them; any other button, Cancel included, leaves
		// sourcesPath null.
		if (buttonId == Dialog.OK) 
				sourcesPath = getXBeeAPIPath();
			else 
				sourcesPath = null;
		
		super.buttonPressed(buttonId);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(TITLE_DIALOG);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		
		// okButton is kept so validatePage can toggle it, and loadPageValues must run after this
		// line because it ends in validatePage, which calls okButton.setEnabled.
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		
		loadPageValues();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		
		// Copies the first FontData of the parent font and makes it bold, to build the font for
		// the title label.
		FontData fontData = parent.getFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		
		Font boldFont = new Font(GraphicEditorPlugin.getStandardDisplay(), fontData);
		
		final Composite statusComposite = new Composite(parent, SWT.NONE);
		statusComposite.setLayout(new GridLayout(1, false));
		statusComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		statusComposite.setBackground(GraphicEditorPlugin.getColor(0));
		
		titleLabel = new Label(statusComposite, SWT.NONE);
		titleLabel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		titleLabel.setBackground(GraphicEditorPlugin.getColor(0));
		titleLabel.setFont(boldFont);
		titleLabel.setText(TITLE);
		
		statusLabel = new Label(statusComposite, SWT.WRAP);
		statusLabel.setForeground(GraphicEditorPlugin.getColor(1));
		statusLabel.setBackground(GraphicEditorPlugin.getColor(0));
		GridData data= new GridData(GridData.FILL, GridData.FILL, true, false);
		data.horizontalIndent= 10;
		statusLabel.setLayoutData(data);
		statusLabel.setText("");
		
		Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(new GridLayout(1, false));
		mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		/* XBee Firmware Library settings. */
		Group xbeeAPIGroup = new Group(mainComposite, SWT.NONE);
		xbeeAPIGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		// Three columns per row: the first radio and the combo spanning two columns, then the
		// second radio, the path field and the Browse button.
		xbeeAPIGroup.setLayout(new GridLayout(3, false));
		xbeeAPIGroup.setText("XBee Firmware Library Settings");
		
		XBeeAPIVersionButton = new Button(xbeeAPIGroup, SWT.RADIO);
		XBeeAPIVersionButton.setText("Select a Library version:");
		XBeeAPIVersionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event to both the radio being selected and the one being
				// cleared, so getSelection tells them apart; on being cleared this button only
				// flips useCustomAPI.
				if (XBeeAPIVersionButton.getSelection()) {
					XBeeAPICombo.setEnabled(true);
					XBeeAPIDirField.setEnabled(false);
					xbeeAPICustomBrowse.setEnabled(false);
					useCustomAPI = false;
				} else {
					useCustomAPI = true;
				}
				validatePage();
			}
		});

		XBeeAPICombo = new Combo(xbeeAPIGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		XBeeAPICombo.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		XBeeAPICombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// selectedAPI changes only on user picks, because Combo.select does not fire
				// selection events, so the preselection made in loadPageValues leaves it at ""
				// until the user chooses.
				selectedAPI = XBeeAPICombo.getText();
				validatePage();
			}
		});
		
		XBeeAPIDirButton = new Button(xbeeAPIGroup, SWT.RADIO);
		XBeeAPIDirButton.setText("XBee Firmware Library Path:");
		XBeeAPIDirButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				if (XBeeAPIDirButton.getSelection()) {
					XBeeAPICombo.setEnabled(false);
					XBeeAPIDirField.setEnabled(true);
					xbeeAPICustomBrowse.setEnabled(true);
					validatePage();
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
		// Every keystroke revalidates; in custom mode that means checking the typed directory with
		// isXBeeAPIDirectory each time.
		XBeeAPIDirField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});
		
		xbeeAPICustomBrowse = new Button(xbeeAPIGroup, SWT.PUSH);
		xbeeAPICustomBrowse.setText("&Browse ...");
		setButtonLayoutData(xbeeAPICustomBrowse);
		xbeeAPICustomBrowse.setEnabled(false);
		xbeeAPICustomBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				DirectoryDialog dirDialog = new DirectoryDialog(Display.getDefault().getActiveShell(), SWT.OPEN);
				dirDialog.setMessage("Select the path of the XBee Firmware Library");
				// The dialog opens at whatever is currently typed in the field.
				dirDialog.setFilterPath(XBeeAPIDirField.getText());
				String path = dirDialog.open();
				
				if (path != null && path.length() != 0) {
					// On Windows the field gets the dialog's filter path with backslashes turned
					// into forward slashes; elsewhere it gets the returned path unchanged. Setting
					// the text also fires the modify listener and so revalidates.
					if (WorkbenchPlugin.isWindows()) {
						XBeeAPIDirField.setText(dirDialog.getFilterPath().replace('\\', '/'));
					} else {
						XBeeAPIDirField.setText(path);
					}
				}
				
				// customAPI keeps the path exactly as returned, without the slash conversion
				// applied to the field, and keeps its old value when the dialog is cancelled.
				if (path != null) 
					customAPI = path;
				
				validatePage();
			}
		});
		
		return mainComposite;
	}

	/**
	 * Returns the XBee Firmware Library path to use.
	 * 
	 * @return The XBee Firmware Library path to use.
	 */
	private String getXBeeAPIPath() {
		// In version mode a missing selection, index -1, falls back to item 0, which after
		// refreshXBeeAPIVersions is the "<Select one>" placeholder; the path is built from the
		// XBee directory preference and the item text.
		if (XBeeAPIVersionButton.getSelection()) {
			int index = XBeeAPICombo.getSelectionIndex();
			if (index < 0)
				index = 0;
			return XBeePlugin.getXBeeAPIDirectory(XBeePlugin.getDefault().getXBeeDirPreference(), XBeeAPICombo.getItem(index));
		} else {
			// In custom mode the typed text is trimmed and backslashes become forward slashes, so
			// "C:\lib " becomes "C:/lib".
			return XBeeAPIDirField.getText().trim().replace('\\', '/');
		}
	}
	
	/**
	 * Returns the project sources path to be refreshed.
	 * 
	 * @return The project sources path to be refreshed.
	 */
	public String getSourcesPath() {
		return sourcesPath;
	}
	
	/**
	 * Returns if it has to use the custom API library or not.
	 * 
	 * @return <code>true</code> if it has to use the custom API
	 * library and <code>false</code> otherwise.
	 */
	public boolean getUseCustomAPI() {
		return useCustomAPI;
	}
	
	/**
	 * Returns the selected API library.
	 * 
	 * @return The selected API library.
	 */
	public String getSelectedAPI() {
		return selectedAPI;
	}
	
	/**
	 * Returns the selected custom API library.
	 * 
	 * @return The selected custom API library.
	 */
	public String getCustomAPI() {
		return customAPI;
	}
	
	private void validatePage() {
		
		// Version mode only rejects the placeholder and does not check the version on disk, while
		// custom mode checks the normalized directory; once a check passes, the status text is
		// cleared and OK is enabled.
		if (XBeeAPIVersionButton.getSelection()) {
			if (XBeeAPICombo.getText().equals(SELECT_ONE)) {
				okButton.setEnabled(false);
				statusLabel.setText("Selected XBee Firmware Library version is not valid.");
				return;
			}
		} else {
			if (!XBeePlugin.isXBeeAPIDirectory(getXBeeAPIPath())) {
				okButton.setEnabled(false);
				statusLabel.setText("The specified XBee Firmware Library path is not valid.");
				return;
			}
		}
		
		statusLabel.setText("");
		okButton.setEnabled(true);
	}
	
	/**
	 * Always resets to version mode with the custom widgets disabled. If XBeeAPIDir is set, the
	 * combo preselects the version found for it; when that version is not listed, indexOf gives
	 * -1, which Combo.select ignores.
	 */
	protected void loadPageValues() {
		
		refreshXBeeAPIVersions();
		XBeeAPIVersionButton.setSelection(true);
		XBeeAPIDirButton.setSelection(false);
		XBeeAPICombo.setEnabled(true);
		XBeeAPIDirField.setEnabled(false);
		xbeeAPICustomBrowse.setEnabled(false);
		
		if (XBeeAPIDir != null && !XBeeAPIDir.equals("")) {
			// Calculate the XBee Firmware Library version.
			if (XBeePlugin.getXBeeAPIVersion(XBeeAPIDir) != null) {
				XBeeAPICombo.select(XBeeAPICombo.indexOf(XBeePlugin.getXBeeAPIVersion(XBeeAPIDir)));
			} else {
				XBeeAPICombo.select(XBeeAPICombo.indexOf(SELECT_ONE));
			}
		} else {
			XBeeAPICombo.select(XBeeAPICombo.indexOf(SELECT_ONE));
		}
		
		validatePage();
		
	}
	
	/**
	 * Rebuilds the combo with the placeholder at index 0 followed by the installed versions in
	 * list order, then selects the previous text again if it is still listed. On the first call
	 * the text is "", so nothing is selected again; a null version list leaves only the selected
	 * placeholder.
	 */
	private void refreshXBeeAPIVersions() {

		String selectedValue = XBeeAPICombo.getText();
		XBeeAPICombo.removeAll();

		ArrayList<String> xbeeAPIVersions = XBeePlugin.getXBeeAPIInstalledVersions(XBeePlugin.getDefault().getXBeeDirPreference());

		XBeeAPICombo.add(SELECT_ONE);
		
		if(xbeeAPIVersions == null) {
			XBeeAPICombo.select(0);
			return;
		}
		
		for (int i = 0; i < xbeeAPIVersions.size(); i++)
			XBeeAPICombo.add(xbeeAPIVersions.get(i));

		if (selectedValue != null && selectedValue.length() > 0 && XBeeAPICombo.indexOf(selectedValue) > -1) {
			XBeeAPICombo.select(XBeeAPICombo.indexOf(selectedValue));
		}
	}
}
