package com.pelviza.xbee.ui.editors.internal;

import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorter of the components tree: components are shown in the order of their positions (the one
 * that Move Up and Move Down change); the settings of a component keep their declared order.
 */
@SuppressWarnings("deprecation")
public class ComponentsSorter extends ViewerSorter {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		// Lower positions come first. For example, positions 2 and 5 give -3, so the first
		// component stays above the second.
		if (e1 instanceof AbstractXBeeComponent && e2 instanceof AbstractXBeeComponent)
			return ((AbstractXBeeComponent) e1).getPosition() - ((AbstractXBeeComponent) e2).getPosition();
		// The sort is stable, so equal elements stay in the order the content provider gives.
		return 0;
	}
}
