package com.pelviza.workbench.graphiceditor.ui.editors.providers;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content provider of the element templates: the input is the list of templates; the
 * children are given by the subclasses.
 */
public abstract class AbstractTemplatesContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		// Any input other than a list gives an empty tree rather than an error.
		if (inputElement instanceof List<?>)
			return ((List<?>) inputElement).toArray();
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		// Only elements have a parent here; every other object is a root.
		if (element instanceof AbstractElement)
			return ((AbstractElement) element).getParent();
		return null;
	}
}
