package com.pelviza.workbench.graphiceditor.ui.editors.internal;

import com.pelviza.workbench.graphiceditor.ui.editors.AbstractSmartEditor;

import org.eclipse.core.resources.IResourceChangeListener;

/**
 * Listener of the workspace changes that affect the file of a smart editor.
 */
public abstract class AbstractEditorResourceChangedListener implements IResourceChangeListener {

	// The editor we are listening on.
	protected AbstractSmartEditor editor;

	/**
	 * Creates the listener for the given smart editor.
	 * 
	 * @param editor The editor.
	 */
	public AbstractEditorResourceChangedListener(AbstractSmartEditor editor) {
		// Subclasses read this field to reach the editor whose file the workspace change concerns.
		this.editor = editor;
	}
}
