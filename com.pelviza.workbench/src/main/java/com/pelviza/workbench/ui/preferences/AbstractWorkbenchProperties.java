package com.pelviza.workbench.ui.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Base class of the preference and property pages of the workbench
 * plug-ins. A page reads its values into fields ({@link #initSavedValues()}
 * or {@link #initDefaults()}), shows them in its widgets
 * ({@link #loadPageValues()}), validates them ({@link #checkState()}) and
 * stores them in {@link #performApply()}.
 * 
 * <p>Both Apply and OK store the values: {@link #performOk()} calls
 * {@link #performApply()}.</p>
 */
public abstract class AbstractWorkbenchProperties extends PropertyPage {

	/**
	 * Reads the default values into the page fields.
	 */
	protected abstract void initDefaults();

	/**
	 * Reads the saved values into the page fields.
	 */
	protected abstract void initSavedValues();

	/**
	 * Shows the page fields in the page widgets.
	 */
	protected abstract void loadPageValues();

	/**
	 * Validates the page values and shows any error.
	 * 
	 * @return {@code true} if the page is valid, {@code false} otherwise.
	 */
	public abstract boolean checkState();

	/**
	 * Stores the page values.
	 */
	@Override
	protected abstract void performApply();

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		// OK stores the values the same way Apply does and then always lets the dialog close.
		performApply();
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		// The order matters. The fields get the defaults first, then the widgets show them, then
		// the page is validated. Nothing is stored until Apply or OK.
		initDefaults();
		loadPageValues();
		setValid(checkState());
		super.performDefaults();
	}

	/**
	 * Creates a check button with the given text.
	 * 
	 * @param parent The parent composite.
	 * @param text The text of the button.
	 * 
	 * @return The new check button.
	 */
	protected Button createCheckButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.CHECK | SWT.LEFT);
		button.setText(text);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return button;
	}

	/**
	 * Creates a label with the given text.
	 * 
	 * @param parent The parent composite.
	 * @param text The text of the label.
	 * 
	 * @return The new label.
	 */
	protected Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(text);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return label;
	}
}
