/*
 * Builds a resizable dialog with just an OK button that shows a component's icon, its label
 * followed by its ID in parentheses, and its description in a read-only scrolling text. The
 * constructor keeps the title and the component. configureShell sets the title, and
 * createDialogArea reads the component. When the icon path names an existing file,
 * createDialogArea loads an Image that the dialog owns, and close disposes that image before
 * closing.
 */
package com.pelviza.xbee.ui.editors.dialogs;

import com.pelviza.xbee.ui.XBeeUIImages;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that shows the description of a component as its template declares it: its icon, its
 * label and driver, and the description text.
 */
public class ComponentDescriptionDialog extends Dialog {

	private String title;
	private AbstractXBeeComponent component;
	/**
	 * Set only when createDialogArea loaded the icon from a file and null otherwise, so close
	 * knows whether there is an image to dispose.
	 */
	private Image icon;

	/**
	 * Constructor.
	 * 
	 * @param parentShell The parent shell.
	 * @param title The dialog title.
	 * @param component The component to describe.
	 */
	public ComponentDescriptionDialog(Shell parentShell, String title, AbstractXBeeComponent component) {
		super(parentShell);
		this.title = title;
		this.component = component;
		// RESIZE is added to the inherited style so the user can enlarge the dialog; the
		// description text takes the extra space because its GridData grabs both directions.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// A null title leaves the shell text unset.
		if (title != null)
			shell.setText(title);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The dialog only shows data, so it offers a single OK button, which is also the default
		// button.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Composite header = new Composite(composite, SWT.NONE);
		header.setLayout(new GridLayout(2, false));
		header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// The component icon, or the generic device image when the template has none.
		Label image = new Label(header, SWT.NONE);
		// hasIcon guards the call to getIcon; the isFile check then rejects a missing path or a
		// folder, which fall back to the device image.
		File iconFile = component.hasIcon() ? new File(component.getIcon()) : null;
		if (iconFile != null && iconFile.isFile()) {
			icon = new Image(parent.getDisplay(), iconFile.toString());
			image.setImage(icon);
		} else
			image.setImage(XBeeUIImages.getImage("IMG_OBJECT_DEVICE"));
		Label name = new Label(header, SWT.WRAP);
		name.setText(component.getLabel() + " (" + component.getID() + ")");

		Text description = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		// A null description shows as an empty text.
		description.setText(component.getDescription() == null ? "" : component.getDescription());
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The hints set the starting size: the minimum message width, converted from dialog units,
		// and ten lines of text in height.
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		data.heightHint = convertHeightInCharsToPixels(10);
		description.setLayoutData(data);
		return composite;
	}

	@Override
	public boolean close() {
		// Only the image loaded from a file is disposed, because the image from XBeeUIImages is
		// not created by this dialog.
		if (icon != null)
			icon.dispose();
		return super.close();
	}
}
