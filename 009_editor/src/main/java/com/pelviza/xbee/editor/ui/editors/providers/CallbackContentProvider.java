package com.pelviza.xbee.editor.ui.editors.providers;

import com.pelviza.xbee.editor.ui.editors.models.CodeSnippet;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content provider of the events table: the input is the list of callback {@link CodeSnippet}s of
 * an element.
 */
public class CallbackContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List<?>)
			return ((List<?>) inputElement).toArray();
		return new Object[0];
	}
}
