package com.pelviza.xbee.ui.editors.internal;

import com.pelviza.xbee.ui.editors.XBeeSmartEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Listens to the activation of one XBee editor: when the editor is activated and its file was
 * changed outside the workbench, the file is refreshed, so that the workspace tells the editor
 * about the change.
 */
public class FileEditorActivationListener implements IPartListener {

	private XBeeSmartEditor editor;

	/**
	 * Constructor.
	 * 
	 * @param editor The editor to listen to.
	 */
	public FileEditorActivationListener(XBeeSmartEditor editor) {
		this.editor = editor;
	}

	@Override
	public void partActivated(IWorkbenchPart part) {
		// Activations of other parts are ignored. An editor whose file is not a workspace IFile,
		// or is null, has nothing to refresh.
		if (part != editor || !(editor.getFile() instanceof IFile))
			return;
		IFile file = (IFile) editor.getFile();
		try {
			// Only an out-of-sync file is refreshed, and at depth zero, so no other resource is
			// touched. The refresh reaches the editor as a resource change.
			if (!file.isSynchronized(IResource.DEPTH_ZERO))
				file.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
		} catch (CoreException e) {
			// A failed refresh leaves the editor as it was; activation goes on.
			e.printStackTrace();
		}
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
	}
}
