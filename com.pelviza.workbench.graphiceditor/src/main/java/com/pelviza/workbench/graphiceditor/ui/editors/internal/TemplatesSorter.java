/*
 * Orders template items in a viewer alphabetically by label regardless of case, handing any other
 * pair to the inherited comparison.
 */
package com.pelviza.workbench.graphiceditor.ui.editors.internal;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts the element templates by label, ignoring case.
 */
@SuppressWarnings("deprecation")
public class TemplatesSorter extends ViewerSorter {

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		// Both items must be elements; for example "led" sorts after "Button" because 'l' follows
		// 'b' once case is ignored.
		if (e1 instanceof AbstractElement && e2 instanceof AbstractElement)
			return ((AbstractElement) e1).getLabel().compareToIgnoreCase(((AbstractElement) e2).getLabel());
		return super.compare(viewer, e1, e2);
	}
}
