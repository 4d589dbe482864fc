/*
 * Keeps one XBeeSmartEditor in step with the workspace file it edits. When the project holding
 * that file is about to be closed or deleted, the editor is closed. On post-change events it walks
 * the changed projects and looks up the delta for the editor's file by its project-relative path.
 * If the file was removed, the editor is pointed at the new location when the removal was a move,
 * and otherwise every editor on the file in the window is closed. All UI work is posted
 * asynchronously to the display thread, since resource events can be delivered on other threads.
 */
package com.pelviza.xbee.ui.editors.internal;

import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.XBeeSmartEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.FileEditorInput;

public class EditorResourceChangedListener implements IResourceChangeListener{
	
	// Variables.
	XBeeSmartEditor editor;
	
	/**
	 * Class constructor. Instantiates a new object of the
	 * {@code EditorResourceChangedListener} with the given parameters.
	 * 
	 * @param editor The editor where the remote configuration can be modify
	 *               by the user.
	 */
	public EditorResourceChangedListener(XBeeSmartEditor editor) {
		this.editor=editor;
	}

	@Override
	public void resourceChanged(final IResourceChangeEvent event) {
		// Only file-backed editors are tracked; the later casts to IFile and FileEditorInput rely
		// on this check.
		if (!(editor.getFile() instanceof IFile))
			return;
		final IFile file = ((FileEditorInput) editor.getEditorInput()).getFile();
		
		// Close and delete events carry the project itself rather than a delta, so the project is
		// compared directly with the file's project.
		if((event.getType()==IResourceChangeEvent.PRE_CLOSE || 
				event.getType()==IResourceChangeEvent.PRE_DELETE)&&event.getResource().equals(file.getProject())){
			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
						editor.getSite().getPage().closeEditor(editor, true);
				}
			});
			return;
		}
		
		if (event.getType()!=IResourceChangeEvent.POST_CHANGE)
			return;
		
		IResourceDelta delta=event.getDelta();
		
		// The children of the root delta are projects, and each of them is searched for the
		// editor's file.
		for (int i=0; i<delta.getAffectedChildren(IResourceDelta.REMOVED|IResourceDelta.CHANGED|IResourceDelta.MOVED_TO).length;i++){
			final IResourceDelta deltaProject=delta.getAffectedChildren(IResourceDelta.REMOVED|IResourceDelta.CHANGED)[i];
			final IProject project=(IProject)deltaProject.getResource();
			
			if (project==null||!project.exists()||!project.isOpen())
				continue;
			
			// findMember returns null when the editor's file has no change in this project.
			if(deltaProject.findMember(((IFile)editor.getFile()).getProjectRelativePath())==null)
				continue;
			final IResourceDelta deltaFile=deltaProject.findMember(((IFile)editor.getFile()).getProjectRelativePath());
			
			// A move shows up as REMOVED with the MOVED_TO flag, so only removals act here.
			if((deltaFile.getKind()==IResourceDelta.REMOVED||(deltaFile.getFlags()&IResourceDelta.MOVED_TO)!=0)&&deltaFile.getKind()==IResourceDelta.REMOVED){
				
				if((deltaFile.getFlags()&IResourceDelta.MOVED_TO)!=0){
					XBeeUIPlugin.getStandardDisplay().asyncExec(new Runnable(){
						public void run() {
							// The moved-to path is workspace-absolute, e.g. "/proj/cfg/a.xml",
							// so it is resolved against the workspace root, which also covers
							// a move into another project.
							IFile newFile=project.getWorkspace().getRoot().getFile(deltaFile.getMovedToPath());
							editor.setInput(new FileEditorInput(newFile));
							editor.setPartName(newFile.getName());
						}
					});
				} else {
					
					Display.getDefault().asyncExec(new Runnable(){
						public void run() {
							IFile eventFile=project.getFile(deltaFile.getProjectRelativePath());
							IFile currentFile=(IFile)editor.getFile();
							// This runs later on the UI thread, and by then the editor's input may
							// already point elsewhere, so the path is checked again.
							if(!eventFile.getFullPath().equals(currentFile.getFullPath()))
								return;
							
							// Editors on the deleted file are closed in every page of the window,
							// not only the one holding this editor.
							IWorkbenchPage pages[]=editor.getSite().getWorkbenchWindow().getPages();
								for(int i=0;i<pages.length;i++){
									IEditorPart editor_part=pages[i].findEditor(new FileEditorInput((IFile)editor.getFile()));
									pages[i].closeEditor(editor_part,true);
								}
						}});
				}
			}
		}
	}

}
