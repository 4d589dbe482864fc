/*
 * Supplies the template tree's hierarchy: only ComplexElement nodes have children, returned in the
 * order of their element list, while any other node yields null from getChildren and false from
 * hasChildren.
 */
package com.pelviza.xbee.editor.ui.editors.providers;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.providers.AbstractTemplatesContentProvider;
import com.pelviza.xbee.editor.ui.editors.models.ComplexElement;

import java.util.ArrayList;

/**
 * Implements the content provider for {@link AbstractElement} objects in the
 * templates tree.
 * 
 * <p>
 * Extends the generic AbstractTemplatesContentProvider.
 * </p>
 * 
 */
public class TemplatesContentProvider extends
		AbstractTemplatesContentProvider {

	public TemplatesContentProvider() {
		super();
	}
	
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof ComplexElement) {
			ArrayList<AbstractElement> children = ((ComplexElement) parentElement).getElements();
			Object[] items = new Object[children.size()];
			int i = 0;
			for (AbstractElement component : children) {
				items[i] = component;
				i++;
			}
			return items;
		}
		// Leaves get null rather than an empty array.
		return null;
	}

	public boolean hasChildren(Object element) {
		if (element instanceof ComplexElement)
			return ((ComplexElement) element).hasElements();
		return false;
	}

}
