package com.pelviza.xbee.editor.ui.editors.providers;

import com.pelviza.xbee.editor.ui.editors.models.CodeSnippet;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content provider of the events table: the input is the list of callback {@link CodeSnippet}s of
 * an element.
 */
public class CallbackContentProvider extends ArrayContentProvider {
}
