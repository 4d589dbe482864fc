package com.pelviza.xbee.ui.editors.providers;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content provider of the pins table. Its input is the list of pin configurations of a component
 * (an {@code ArrayList<XBeePinConfig>}), one row per pin configuration.
 */
public class PinContentProvider extends ArrayContentProvider {
}
