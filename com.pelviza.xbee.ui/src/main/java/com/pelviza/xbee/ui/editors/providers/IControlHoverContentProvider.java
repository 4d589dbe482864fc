package com.pelviza.xbee.ui.editors.providers;

import org.eclipse.swt.widgets.Control;

/**
 * Clients can implement this interface 
 * for the pin table and settings table so that on hover they can return the specific content to show.
 */
public interface IControlHoverContentProvider {
	/**
	 * Allows the provider to set the content for the hover.
	 * It is a string so it will be showed directly.
	 * 
	 * @param hoverArea<p>
	 * The area where it is hovered.
	 *  
	 * @return the content to show on hover.
	 */
	public String getHoverContent(Control hoverArea);
}
