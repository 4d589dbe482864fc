package com.pelviza.xbee.editor.ui.editors.internal;

import com.pelviza.workbench.graphiceditor.ui.editors.AbstractSmartEditor;
import com.pelviza.workbench.graphiceditor.ui.editors.internal.PartActivationListener;
import com.pelviza.xbee.editor.XBeeEditorPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Part listener of the smart editor: when the editor is activated and its file was changed
 * outside the workbench, the file is refreshed, so that the workspace tells the editor about the
 * change.
 */
public class FileEditorActivationListener extends PartActivationListener {

	public FileEditorActivationListener(AbstractSmartEditor editor) {
		super(editor);
	}

	@Override
	protected void editorActivated() {
		// The editor's file may not be a workspace IFile. In that case there is nothing to
		// refresh.
		if (!(editor.getFile() instanceof IFile))
			return;
		IFile file = (IFile) editor.getFile();
		if (!file.isSynchronized(IResource.DEPTH_ZERO)) {
			try {
				// Depth zero refreshes just this file, and the null monitor shows no progress. A
				// failure is only logged, so activation still goes on.
				file.refreshLocal(IResource.DEPTH_ZERO, null);
			} catch (CoreException e) {
				XBeeEditorPlugin.getPlugin().logError("Could not refresh " + file.getFullPath(), e);
			}
		}
	}
}
