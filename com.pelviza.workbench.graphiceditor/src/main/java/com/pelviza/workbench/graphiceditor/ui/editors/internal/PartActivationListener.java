package com.pelviza.workbench.graphiceditor.ui.editors.internal;

import com.pelviza.workbench.graphiceditor.ui.editors.AbstractSmartEditor;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Part listener of a smart editor: it tells the editor when it is activated.
 */
public class PartActivationListener implements IPartListener {

	// The editor we are listening on.
	protected AbstractSmartEditor editor;

	/**
	 * Creates the listener for the given smart editor.
	 * 
	 * @param editor The editor.
	 */
	public PartActivationListener(AbstractSmartEditor editor) {
		this.editor = editor;
	}

	@Override
	public void partActivated(IWorkbenchPart part) {
		// The listener receives events for every part, so only the activation of this editor
		// reaches the hook; other parts are ignored.
		if (part == editor)
			editorActivated();
	}

	/**
	 * Called when the editor is activated.
	 */
	protected void editorActivated() {
	}

	/**
	 * The other part events are not needed here and do nothing.
	 */
	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
	}
}
