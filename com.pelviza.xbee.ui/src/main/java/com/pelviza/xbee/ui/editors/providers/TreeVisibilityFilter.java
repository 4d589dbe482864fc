/*
 * Filters a JFace viewer: components and unrecognised elements always pass, while a
 * ComponentSetting is hidden when its type code is 8 or it reports itself invisible.
 */
package com.pelviza.xbee.ui.editors.providers;

import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;
import com.pelviza.xbee.ui.editors.models.ComponentSetting;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class TreeVisibilityFilter extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(element instanceof AbstractXBeeComponent)
			return true;
		else if(element instanceof ComponentSetting) {
			// hide settings of type 8 and invisible settings
			if(((ComponentSetting)element).getType() == 8 || !((ComponentSetting)element).isVisible())
				return false;
			else
				return true;
		}
		else
			return true;
	}

}
