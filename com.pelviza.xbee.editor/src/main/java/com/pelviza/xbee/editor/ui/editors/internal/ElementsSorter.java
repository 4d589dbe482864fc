/*
 * Orders outline items by rank: categories get 0, elements get 2 plus their position, and anything
 * else gets -1, so it sorts first. For example, an element at position 3 ranks 5, and categories
 * come before any element whose position is -1 or more.
 */
package com.pelviza.xbee.editor.ui.editors.internal;

import com.pelviza.workbench.graphiceditor.ui.editors.internal.AbstractElementsSorter;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractCategory;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;

/**
 * Sorter that places categories before elements and orders elements
 * by their position.
 */
public class ElementsSorter extends AbstractElementsSorter {

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.workbench.graphiceditor.ui.editors.internal.AbstractElementsSorter#category(java.lang.Object)
	 */
	@Override
	public int category(Object element) {
		if (element instanceof AbstractElement) {
			AbstractElement component = (AbstractElement) element;
			return 2 + component.getPosition();
		} else if (element instanceof AbstractCategory) {
			return 0;
		}
		return -1;
	}
}
