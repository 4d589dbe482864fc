package com.pelviza.xbee.ui.internal;

import org.eclipse.jface.action.IAction;

/**
 * Action to represent the drop down in the New Project button in the toolbar.
 */
public class NewProjectDropDownAction extends AbstractWizardDropDownAction
{
	@Override
	protected IAction[] getWizardActions()
	{
		// The entries come from the registry's project wizard list at the time of the call.
		return XBeeWizardRegistry.getProjectWizardActions();
	}
}
