package com.pelviza.xbee.build.providers;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * XBee project list content provider. The input is the list of projects
 * to show.
 *
 */
public class XBeeProjectListContentProvider implements IStructuredContentProvider {

	/**
	 * A LinkedList or any other non-ArrayList list also shows nothing, and so does a null input.
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		// Any other input shows an empty list.
		if (inputElement instanceof ArrayList)
			return ((ArrayList<?>)inputElement).toArray();
		return new Object[0];
	}
}
