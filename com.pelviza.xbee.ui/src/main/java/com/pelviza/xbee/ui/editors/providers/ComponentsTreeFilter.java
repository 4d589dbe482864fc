package com.pelviza.xbee.ui.editors.providers;

import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filter for the viewers of this XBee editor
 * that will just show/hide the elements that must be visible
 * and those which must be hide.
 */
public class ComponentsTreeFilter extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Only components can be hidden; every other element, settings included, always passes.
		if(!(element instanceof AbstractXBeeComponent))
			return true;
		AbstractXBeeComponent myComponent = (AbstractXBeeComponent) element;
		return myComponent.isVisible();
	}
	
}
