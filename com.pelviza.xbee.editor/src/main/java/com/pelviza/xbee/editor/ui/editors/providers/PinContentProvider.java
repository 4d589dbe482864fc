package com.pelviza.xbee.editor.ui.editors.providers;

import com.pelviza.xbee.editor.ui.editors.models.PinConfig;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content provider of the pins table: the input is the list of {@link PinConfig} of an element.
 */
public class PinContentProvider extends ArrayContentProvider {
}
