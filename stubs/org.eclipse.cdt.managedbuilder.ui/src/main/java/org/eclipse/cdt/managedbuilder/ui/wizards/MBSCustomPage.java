/*
 * Stand-in for the CDT managed build UI (not its code): the members that the XBee plug-ins call,
 * written from those calls.
 */
package org.eclipse.cdt.managedbuilder.ui.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * Base of a page that a plug-in adds to the C project wizard (extension point
 * {@code org.eclipse.cdt.managedbuilder.ui.newWizardPages}). The subclass gives the page
 * contents and tells when the page is complete.
 */
public abstract class MBSCustomPage implements IWizardPage {

	/** The id of the page, also the key of its properties in {@link MBSCustomPageManager}. */
	protected String pageID;

	private IWizard wizard;
	private IWizardPage previousPage;

	public MBSCustomPage() {
	}

	/**
	 * Tells whether the page holds what Finish needs.
	 */
	protected abstract boolean isCustomPageComplete();

	@Override
	public boolean isPageComplete() {
		return isCustomPageComplete();
	}

	@Override
	public boolean canFlipToNextPage() {
		return isPageComplete() && getNextPage() != null;
	}

	@Override
	public String getName() {
		return pageID;
	}

	@Override
	public IWizardPage getNextPage() {
		return wizard == null ? null : wizard.getNextPage(this);
	}

	@Override
	public IWizardPage getPreviousPage() {
		if (previousPage == null && wizard != null)
			return wizard.getPreviousPage(this);
		return previousPage;
	}

	@Override
	public void setPreviousPage(IWizardPage page) {
		previousPage = page;
	}

	@Override
	public IWizard getWizard() {
		return wizard;
	}

	@Override
	public void setWizard(IWizard newWizard) {
		wizard = newWizard;
	}
}
