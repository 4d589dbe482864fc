/*
 * Lets every tree row through except elements whose isVisible() returns false; categories and
 * settings are never hidden by this filter.
 */
package com.pelviza.workbench.graphiceditor.ui.editors.providers;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Hides the elements that are not visible.
 */
public class ElementsTreeFilter extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return !(element instanceof AbstractElement) || ((AbstractElement) element).isVisible();
	}
}
