package com.pelviza.workbench.graphiceditor.ui.editors.internal;

import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorter of the elements tree; subclasses decide the category of each item.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractElementsSorter extends ViewerSorter {

	/**
	 * Redeclared abstract so every subclass must rank items; lower categories sort first.
	 */
	@Override
	public abstract int category(Object element);
}
