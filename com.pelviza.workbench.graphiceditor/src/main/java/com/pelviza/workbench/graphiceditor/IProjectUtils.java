package com.pelviza.workbench.graphiceditor;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;

/**
 * Access to the element templates (the element catalogue) that a graphic editor plug-in reads
 * for a project.
 */
public interface IProjectUtils {

	/**
	 * Returns the element template with the given ID for the given project.
	 * 
	 * @param id Element ID.
	 * @param project Project whose templates are searched.
	 * @return The element template, or {@code null} if there is none with that ID.
	 */
	public AbstractElement getElementFromID(String id, IProject project);

	/**
	 * Returns the element with the given ID from the given list.
	 * 
	 * @param id Element ID.
	 * @param subelements List where to look.
	 * @return The element, or {@code null} if the list has none with that ID.
	 */
	public AbstractElement getSubElementFromID(String id, ArrayList<AbstractElement> subelements);

	/**
	 * Returns the element templates of the given project.
	 * 
	 * @param project Project to get the templates for.
	 * @return The list of element templates.
	 */
	public ArrayList<AbstractElement> getElementTemplates(IProject project);

	/**
	 * Parses the element templates of the given project again.
	 * 
	 * @param project Project to refresh the templates for.
	 * @param clear Whether the templates parsed before are dropped first.
	 */
	public void refreshXMLElements(IProject project, boolean clear);
}
