package com.pelviza.workbench.graphiceditor.ui.editors;

import com.pelviza.workbench.graphiceditor.ui.editors.internal.AbstractEditorResourceChangedListener;
import com.pelviza.workbench.graphiceditor.ui.editors.internal.PartActivationListener;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Multi-page editor over one configuration file. Page 0 is the graphic editor, which owns the
 * model of the file; the other pages show that model.
 */
public abstract class AbstractSmartEditor extends MultiPageEditorPart {

	protected PartActivationListener partListener;
	protected AbstractEditorResourceChangedListener resourceListener;
	protected AbstractGraphicEditor editor;

	/**
	 * Returns the file of the editor input: an {@code IFile} for a workspace file, a
	 * {@code java.io.File} for a file outside the workspace, else the input itself.
	 * 
	 * @return The file edited.
	 */
	public Object getFile() {
		// Order matters: a workspace FileEditorInput is also an IURIEditorInput, and the IFile
		// must win.
		if (getEditorInput() instanceof IFileEditorInput)
			return ((IFileEditorInput) getEditorInput()).getFile();
		else if (getEditorInput() instanceof IURIEditorInput)
			return new File(((IURIEditorInput) getEditorInput()).getURI().getPath());
		return getEditorInput();
	}

	public AbstractGraphicEditor getGraphicEditor() {
		return editor;
	}

	/**
	 * Shows the page with the given index.
	 * 
	 * @param index Index of the page.
	 */
	public void changePage(int index) {
		setActivePage(index);
	}

	@Override
	public void setInput(IEditorInput input) {
		super.setInput(input);
		// For inputs that are neither IFile nor File the part name is left as it was.
		if (getFile() instanceof IFile)
			setPartName(((IFile) getFile()).getName());
		else if (getFile() instanceof File)
			setPartName(((File) getFile()).getName());
	}

	@Override
	public void setPartName(String partName) {
		super.setPartName(partName);
	}

	@Override
	public void dispose() {
		// The listeners are detached only if they were created, and always before super.dispose().
		if (partListener != null)
			getSite().getWorkbenchWindow().getPartService().removePartListener(partListener);
		if (resourceListener != null)
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceListener);
		super.dispose();
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		// Save As is not offered, and doSaveAs does nothing.
		return false;
	}

	/**
	 * Creates the graphic editor page.
	 */
	protected abstract void createPage0();

	/**
	 * Creates the second page.
	 */
	protected abstract void createPage1();

	/**
	 * Creates the listener told when the editor is activated.
	 * 
	 * @return The listener, {@code null} for none.
	 */
	protected abstract PartActivationListener createPartListener();

	/**
	 * Creates the listener told when the file of the editor changes in the workspace.
	 * 
	 * @return The listener, {@code null} for none.
	 */
	protected abstract AbstractEditorResourceChangedListener createResourceChangedListener();

	/**
	 * Returns the configuration file edited, in the local file system.
	 * 
	 * @return The configuration file, {@code null} if the input has none.
	 */
	public abstract File getConfigurationFile();
}
