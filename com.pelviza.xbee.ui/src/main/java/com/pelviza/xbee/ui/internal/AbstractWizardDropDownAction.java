package com.pelviza.xbee.ui.internal;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

/**
 * Tool bar button with a drop-down menu that lists wizards, contributed to the workbench tool bar
 * as a pulldown action of an action set. Pressing the button opens the first wizard of the list;
 * the menu holds one entry per wizard. The list is asked for each time the menu is shown, so
 * wizards registered later appear too.
 */
public abstract class AbstractWizardDropDownAction implements IWorkbenchWindowPulldownDelegate2 {

	private Menu menu;

	/**
	 * Returns the actions that open each of the wizards of the drop-down.
	 * 
	 * @return The wizard actions.
	 */
	protected abstract IAction[] getWizardActions();

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	@Override
	public void run(IAction action) {
		// With no wizards, pressing the button does nothing.
		IAction[] actions = getWizardActions();
		if (actions.length > 0)
			actions[0].run();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowPulldownDelegate#getMenu(org.eclipse.swt.widgets.Control)
	 */
	@Override
	public Menu getMenu(Control parent) {
		// The previous menu is disposed before a new one is built, so only one menu exists at a
		// time. The list of wizards is asked for again each time.
		dispose();
		menu = new Menu(parent);
		fillMenu(menu);
		return menu;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowPulldownDelegate2#getMenu(org.eclipse.swt.widgets.Menu)
	 */
	@Override
	public Menu getMenu(Menu parent) {
		// Same as above, for a menu that cascades from a parent menu.
		dispose();
		menu = new Menu(parent);
		fillMenu(menu);
		return menu;
	}

	/**
	 * Adds one item per wizard action to the menu.
	 * 
	 * @param menu The menu to fill.
	 */
	private void fillMenu(Menu menu) {
		// Index -1 appends, so the entries keep the order of the wizard actions.
		for (IAction action : getWizardActions())
			new ActionContributionItem(action).fill(menu, -1);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	@Override
	public void dispose() {
		// The menu may already be disposed along with its parent. This method can be called any
		// number of times.
		if (menu != null && !menu.isDisposed())
			menu.dispose();
		menu = null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	@Override
	public void init(IWorkbenchWindow window) {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
