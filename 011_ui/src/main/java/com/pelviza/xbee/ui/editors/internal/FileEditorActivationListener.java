package com.pelviza.xbee.ui.editors.internal;

import com.pelviza.xbee.ui.editors.XBeeGraphicEditor;
import com.pelviza.xbee.ui.editors.XBeeSmartEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Listens to the activation of one XBee editor. When the editor is activated again after its
 * configuration file was changed by someone else (another editor of the workbench, or a program
 * outside it), and the editor holds no unsaved changes, the configuration is loaded again from
 * the file.
 */
public class FileEditorActivationListener implements IPartListener {

	private XBeeSmartEditor editor;

	// Modification stamp of the file when the editor was last deactivated.
	private long stamp = IResource.NULL_STAMP;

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
		if (part != editor || !(editor.getFile() instanceof IFile))
			return;
		IFile file = (IFile) editor.getFile();
		try {
			// Changes made outside the workbench are seen only after a refresh.
			if (!file.isSynchronized(IResource.DEPTH_ZERO))
				file.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
		} catch (CoreException e) {
			e.printStackTrace();
		}
		XBeeGraphicEditor graphicEditor = editor.getGraphicEditor();
		if (stamp == IResource.NULL_STAMP || !file.exists() || file.getModificationStamp() == stamp
				|| graphicEditor == null || graphicEditor.isDirty())
			return;
		// The graphic editor parses the file again when its contents are empty.
		graphicEditor.getConfigurationContents().clearChildren();
		graphicEditor.loadContent();
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
		if (part == editor && editor.getFile() instanceof IFile)
			stamp = ((IFile) editor.getFile()).getModificationStamp();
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
