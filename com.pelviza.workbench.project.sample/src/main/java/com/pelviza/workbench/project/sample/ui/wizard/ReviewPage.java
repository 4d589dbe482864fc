package com.pelviza.workbench.project.sample.ui.wizard;

import com.pelviza.workbench.project.sample.WorkbenchPrjSamplePlugin;
import com.pelviza.workbench.project.sample.core.IWorkbenchSample;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * Last page of a sample wizard: it lists the chosen samples and the extra information of the
 * subclass before Finish.
 */
public abstract class ReviewPage extends WizardPage {

	/**
	 * Set by the constructor; the page reads the chosen samples through it each time it is shown.
	 */
	protected ISampleWizard wizard;
	protected FormText formText;

	private final String type;

	/**
	 * Creates the review page.
	 * 
	 * @param wizard The wizard of the page.
	 * @param type The type of the samples.
	 */
	public ReviewPage(ISampleWizard wizard, String type) {
		super("reviewPage"); //$NON-NLS-1$
		this.wizard = wizard;
		this.type = type;
		setTitle("Review");
	}

	/**
	 * Returns the extra information shown after the chosen samples, in form text markup
	 * ({@code <p>}, {@code <li>}, {@code <b>}).
	 */
	protected abstract String getExtraInfo();

	/**
	 * Sets the help context of the page.
	 */
	protected abstract void addHelpContext(Composite container);

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		formText = new FormText(container, SWT.WRAP);
		formText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		formText.setBackground(container.getBackground());
		addHelpContext(container);
		setControl(container);
	}

	@Override
	public void setVisible(boolean visible) {
		// The text is rebuilt every time the page is shown, so it follows any change made on the
		// samples page since the last visit.
		if (visible) {
			StringBuilder text = new StringBuilder("<form><p>");
			String typeName = WorkbenchPrjSamplePlugin.getDefault().getSampleProjectManager().getTypeName(type);
			// Names and labels are escaped because the whole text is parsed as form markup. A
			// missing type name only drops the prefix, giving "samples to create:".
			text.append(escape(typeName == null ? "" : typeName + " ")).append("samples to create:</p>"); //$NON-NLS-1$ //$NON-NLS-2$
			for (IWorkbenchSample sample : wizard.getSelectedSamples())
				text.append("<li style=\"text\">").append(escape(sample.getLabel())).append("</li>"); //$NON-NLS-1$ //$NON-NLS-2$
			// The extra information is added as it is, since it is markup and not plain text.
			text.append("<p></p>").append(getExtraInfo()).append("</form>"); //$NON-NLS-1$ //$NON-NLS-2$
			formText.setText(text.toString(), true, false);
			((Composite) getControl()).layout(true, true);
		}
		super.setVisible(visible);
	}

	/**
	 * The & is replaced first so that the & of the entities added next is not escaped again: "a<b"
	 * gives "a&lt;b".
	 */
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}
