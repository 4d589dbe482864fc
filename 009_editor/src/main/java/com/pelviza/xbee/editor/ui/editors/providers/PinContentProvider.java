package com.pelviza.xbee.editor.ui.editors.providers;

import com.pelviza.xbee.editor.ui.editors.models.PinConfig;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content provider of the pins table: the input is the list of {@link PinConfig} of an element.
 */
public class PinContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List<?>)
			return ((List<?>) inputElement).toArray();
		return new Object[0];
	}
}
