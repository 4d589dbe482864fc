/*
 * Keeps one smart editor in step with workspace changes: it closes the editor when its project is
 * about to be closed or deleted, points it at the new file when its file is moved, and closes it
 * when its file is removed. The inherited editor field is shared by every branch. UI work is
 * posted with asyncExec, because resource change events may be delivered off the UI thread.
 */
package com.pelviza.xbee.editor.ui.editors.internal;

import com.pelviza.workbench.graphiceditor.ui.editors.AbstractSmartEditor;
import com.pelviza.workbench.graphiceditor.ui.editors.internal.AbstractEditorResourceChangedListener;
import com.pelviza.xbee.editor.XBeeEditorPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.FileEditorInput;

/**
 * This class is responsible for handling resources change events that affect smart editors.
 */
public class EditorResourceChangedListener extends AbstractEditorResourceChangedListener {

	/**
	 * Creates a new instance of {@code EditorResourceChangedListener} for the given smart editor.
	 * 
	 * @param editor The Editor we are listening on.
	 * 
	 * @see AbstractEditorResourceChangedListener
	 */
	public EditorResourceChangedListener(AbstractSmartEditor editor) {
		super(editor);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
	 */
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		// Only editors backed by an IFile are handled, and the casts below assume the editor input
		// is a FileEditorInput.
		if (!(editor.getFile() instanceof IFile))
			return;
		IFile file = ((FileEditorInput) editor.getEditorInput()).getFile();
		// The editor closes only when the project being closed or deleted is the one holding its
		// file; closeEditor is called with save set to true.
		if ((event.getType() == IResourceChangeEvent.PRE_CLOSE || event.getType() == IResourceChangeEvent.PRE_DELETE) && event.getResource().equals(file.getProject()))
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					editor.getSite().getPage().closeEditor(editor, true);
				}
			});
		else if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
			// The POST_CHANGE delta is rooted at the workspace root, so its affected children are
			// projects, which explains the IProject cast.
			IResourceDelta delta = event.getDelta();
			for (int i = 0; i < delta.getAffectedChildren(IResourceDelta.REMOVED | IResourceDelta.CHANGED | IResourceDelta.MOVED_TO).length; i++) {
				final IProject project = (IProject) delta.getAffectedChildren(IResourceDelta.REMOVED | IResourceDelta.CHANGED)[i].getResource();
				if (project == null || !project.exists() || !project.isOpen())
					continue;
				// findMember uses the editor file's project-relative path; null means this
				// project's delta does not touch the file.
				if (delta.getAffectedChildren(IResourceDelta.REMOVED | IResourceDelta.CHANGED)[i].findMember(((IFile) editor.getFile()).getProjectRelativePath()) == null)
					continue;
				final IResourceDelta deltaFile = delta.getAffectedChildren(IResourceDelta.REMOVED | IResourceDelta.CHANGED)[i].findMember(((IFile) editor.getFile()).getProjectRelativePath()); 
				// A moved file shows up at its old location as a REMOVED delta with the MOVED_TO
				// flag set.
				if (deltaFile.getKind() == IResourceDelta.REMOVED || (deltaFile.getFlags() & IResourceDelta.MOVED_TO) != 0) {
					if (deltaFile.getKind() == IResourceDelta.REMOVED) {
						if ((deltaFile.getFlags() & IResourceDelta.MOVED_TO) != 0) {
							// For a moved file the editor is re-pointed at the new location. The
							// full moved-to path is resolved against the workspace root, so the
							// file may now be in any project.
							XBeeEditorPlugin.getStandardDisplay().asyncExec(new Runnable() {
								public void run() {
									IFile newFile = project.getWorkspace().getRoot().getFile(deltaFile.getMovedToPath());
									editor.setInput(new FileEditorInput(newFile));
									editor.setPartName(newFile.getName());
								}
							});
						} else {
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									IFile eventFile = project.getFile(deltaFile.getProjectRelativePath());
									IFile currentFile = (IFile) editor.getFile(); 
									// The full paths are compared again when the runnable runs, so
									// an editor already re-pointed elsewhere stays open; otherwise
									// the matching editor is closed on every page of the window.
									if (eventFile.getFullPath().equals(currentFile.getFullPath())) {
										IWorkbenchPage[] pages = editor.getSite().getWorkbenchWindow().getPages();
										for (int i = 0; i < pages.length; i++) {
											final IEditorPart editorPart = pages[i].findEditor(new FileEditorInput((IFile) editor.getFile()));
											pages[i].closeEditor(editorPart, true);
										}
										return;
									}
								}
							});
						}
					}
				} 
			}
		}
	}
}
