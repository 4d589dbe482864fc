/*
 * Gives the JFace elements tree its hierarchy: a list input yields its items as roots, a category
 * yields its subcategories and then its elements, an element yields its settings, and a setting
 * yields its child settings. getParent walks the same links back up, and hasChildren answers from
 * the model's has-checks without building any arrays.
 */
package com.pelviza.workbench.graphiceditor.ui.editors.providers;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractCategory;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content provider of the elements tree: the input is a list of elements (and categories);
 * elements have their settings as children, settings their child settings.
 */
public class ElementsContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		// The input is resolved through getChildren, so a list input takes the same list branch as
		// any list node.
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof List<?>)
			return ((List<?>) parentElement).toArray();
		if (parentElement instanceof AbstractCategory) {
			// Subcategories are copied first and the elements appended after them, so within a
			// category the subcategories always come first.
			ArrayList<Object> children = new ArrayList<Object>(((AbstractCategory) parentElement).getCategories());
			children.addAll(((AbstractCategory) parentElement).getElements());
			return children.toArray();
		}
		if (parentElement instanceof AbstractElement)
			return ((AbstractElement) parentElement).getSettings().toArray();
		// A setting whose child list is null falls through to the empty array, just as an unknown
		// object does.
		if (parentElement instanceof AbstractElementSetting && ((AbstractElementSetting) parentElement).getChildren() != null)
			return ((AbstractElementSetting) parentElement).getChildren().toArray();
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof AbstractElement)
			return ((AbstractElement) element).getCategory();
		if (element instanceof AbstractElementSetting) {
			AbstractElementSetting setting = (AbstractElementSetting) element;
			// A top-level setting has no parent setting, so its owning element is its tree parent;
			// this matches getChildren, which lists an element's settings under it.
			return setting.hasParent() ? setting.getParent() : setting.getElement();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof AbstractCategory)
			return ((AbstractCategory) element).hasElements() || ((AbstractCategory) element).hasCategories();
		if (element instanceof AbstractElement)
			return ((AbstractElement) element).hasSettings();
		if (element instanceof AbstractElementSetting)
			return ((AbstractElementSetting) element).hasChildren();
		return false;
	}
}
