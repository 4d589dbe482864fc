package com.pelviza.support.digibar.utils;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Composite;

/**
 * A section of the Notification Center, contributed through the extension point
 * com.pelviza.support.digibar.sections.
 */
public interface IdigiBar {

	/**
	 * Called when the last synchronization found something new in the section.
	 */
	public void executeNew();

	/**
	 * Refreshes the section's data; runs outside the UI thread.
	 * 
	 * @return TRUE if the section has something new
	 */
	public boolean checkSomethingNew();

	/**
	 * Called when the user opens the section from the Notification Center.
	 * 
	 * @param action the action that opens the section
	 */
	public void run(IAction action);

	/**
	 * Fills the section's composite, laid out by a two-column grid.
	 * 
	 * @param main the composite of the section
	 * @return the filled composite
	 */
	public Composite fillcomposite(Composite main);

	/**
	 * Gets the actions the section adds to the Notification Center tool bar.
	 */
	public ArrayList<Action> getActionsToolBar();
}
