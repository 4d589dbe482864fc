package com.pelviza.xbee.ui.internal;

import org.eclipse.jface.action.IAction;

/**
 * Action to represent the drop down in the New Folder button in the toolbar.
 */
public class NewFolderDropDownAction extends AbstractWizardDropDownAction
{
	@Override
	protected IAction[] getWizardActions()
	{
		// The actions shown are the folder wizards the registry returns at the time of the call.
		return XBeeWizardRegistry.getFolderWizardActions();
	}
}
