/*
 * Supplies the tree structure for XBee component trees: a HashMap input yields its values as the
 * top-level elements, each AbstractXBeeComponent yields its settings, and each ComponentSetting
 * yields its nested children. getParent walks the same levels upward, and hasChildren answers
 * whether a node can expand without building child arrays. The provider keeps no state, so
 * inputChanged and dispose have nothing to do.
 */
package com.pelviza.xbee.ui.editors.providers;

import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;
import com.pelviza.xbee.ui.editors.models.ComponentSetting;
import com.pelviza.xbee.ui.editors.models.ConfigurationContents;

import java.util.HashMap;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Base content provider for XBee components trees.
 *
 */
@SuppressWarnings("restriction")
public class ComponentsContentProvider implements ITreeContentProvider{	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	@Override
	public void dispose() {

	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	@Override
	public Object[] getChildren(Object parentElement) {
		// Only the map values are shown, in the map's iteration order, which HashMap does not fix;
		// the keys are dropped.
		if(parentElement instanceof HashMap<?, ?>){
			return ((HashMap<?, ?>)parentElement).values().toArray();
		}else if(parentElement instanceof AbstractXBeeComponent){
			return ((AbstractXBeeComponent) parentElement).getSettings().toArray();
		}else if(parentElement instanceof ComponentSetting){
			// A setting without a child collection returns null rather than an empty array.
			if(((ComponentSetting)parentElement).getChildren() != null)
				return ((ComponentSetting)parentElement).getChildren().toArray();
			else
				return null;
		}
		return null;
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		// Top-level elements follow the same rules as children, so the viewer input must be one of
		// the handled types, such as the HashMap of components.
		return getChildren(inputElement);
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	@Override
	public Object getParent(Object element) {
		if(element instanceof AbstractXBeeComponent){
			return ((AbstractXBeeComponent) element).getConfigurationContent();
		}else if(element instanceof ComponentSetting){
			ComponentSetting aux = (ComponentSetting)element;
			// A nested setting points at its parent setting; a top-level setting points at the
			// component that owns it.
			if(aux.hasParent())
				return ((ComponentSetting)element).getParent();
			else
				return aux.getComponent();
		}
		return null;
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	@Override
	public boolean hasChildren(Object element) {
		if(element instanceof ConfigurationContents){
			// With null children the inner branch is skipped and control falls through to the
			// final false.
			if(((ConfigurationContents)element).getChildren() != null)
				if(((ConfigurationContents)element).getChildren().size() != 0)
					return true;
				else
					return false;
		}else if(element instanceof AbstractXBeeComponent){
			// Components always report as expandable, even when their settings list is empty.
			return true;
		}else if(element instanceof ComponentSetting){
			return ((ComponentSetting)element).hasChildren();
		}
		return false;
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
