package com.pelviza.xbee.ui.editors.internal;

import com.pelviza.xbee.ui.editors.models.ComplexXBeeComponent;

import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorter of the component templates tree of the "Add" dialog: groups of components come first,
 * then the components, each in alphabetical order of their labels.
 */
@SuppressWarnings("deprecation")
public class TemplatesSorter extends ViewerSorter {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerComparator#category(java.lang.Object)
	 */
	@Override
	public int category(Object element) {
		// Category 0 sorts before category 1, so complex components come first. Within a category
		// the viewer orders by label.
		return element instanceof ComplexXBeeComponent ? 0 : 1;
	}
}
