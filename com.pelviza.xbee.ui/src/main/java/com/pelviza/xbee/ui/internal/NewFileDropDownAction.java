package com.pelviza.xbee.ui.internal;

import org.eclipse.jface.action.IAction;

/**
 * Action to represent the drop down in the New File button in the toolbar.
 */
public class NewFileDropDownAction extends AbstractWizardDropDownAction
{
	@Override
	protected IAction[] getWizardActions()
	{
		// The drop-down lists whatever the registry returns for file wizards at the moment it is
		// asked.
		return XBeeWizardRegistry.getFileWizardActions();
	}
}
