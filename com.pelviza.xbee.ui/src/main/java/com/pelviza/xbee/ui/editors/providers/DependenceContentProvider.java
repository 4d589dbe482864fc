package com.pelviza.xbee.ui.editors.providers;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content provider of the dependence selection table. Its input is the list of components that can
 * fill a dependence (an {@code ArrayList<AbstractXBeeComponent>}), one row per component.
 */
public class DependenceContentProvider extends ArrayContentProvider {
}
