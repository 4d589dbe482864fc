package com.pelviza.workbench.graphiceditor.ui.editors.providers;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Hides from the elements tree the settings that are not visible and the label settings.
 */
public class TreeVisibilityFilter extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof AbstractElementSetting) {
			AbstractElementSetting setting = (AbstractElementSetting) element;
			// Label settings are always hidden, whatever their visibility. Elements and other
			// objects always pass.
			return setting.getType() != AbstractElementSetting.LABEL_TYPE_SETTING && setting.isVisible();
		}
		return true;
	}
}
