package com.pelviza.xbee.ui.editors.providers;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content provider of the events table. Its input is the list of callback code snippets of a
 * component (an {@code ArrayList<CodeSnippet>}), one row per callback.
 */
public class CallbackContentProvider extends ArrayContentProvider {
}
