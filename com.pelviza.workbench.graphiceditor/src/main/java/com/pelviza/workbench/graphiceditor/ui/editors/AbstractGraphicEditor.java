package com.pelviza.workbench.graphiceditor.ui.editors;

import com.pelviza.workbench.graphiceditor.ui.editors.internal.AbstractEditElementsComposite;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractCategory;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.EditorPart;

/**
 * Graphic editor page of a smart editor: the elements tree of the configuration and the form
 * that edits the selected element.
 */
public abstract class AbstractGraphicEditor extends EditorPart {

	protected AbstractCategory categories;
	protected File xmlConfigFile;
	protected String projectPath;
	protected FormToolkit toolkit;
	protected AbstractEditElementsComposite mainComp;

	/**
	 * Dirty state of this page only. It is changed through setDirty so the workbench is told.
	 */
	private boolean dirty = false;
	private AbstractSmartEditor parentEditor;

	/**
	 * Creates the page.
	 * 
	 * @param smartEditor The smart editor that contains this page.
	 */
	public AbstractGraphicEditor(AbstractSmartEditor smartEditor) {
		this.parentEditor = smartEditor;
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		// This runs before setSite and setInput, so refreshTemplateDatabase cannot use getSite()
		// or getEditorInput() yet.
		refreshTemplateDatabase();
		setSite(site);
		setInput(input);
	}

	/**
	 * Parses the configuration file and loads its contents in the model.
	 */
	public abstract void loadContent();

	/**
	 * Parses the element templates of the project again.
	 */
	public abstract void refreshTemplateDatabase();

	/**
	 * Adds the help context of the page to the given composite.
	 * 
	 * @param parent The composite.
	 */
	protected abstract void addHelpContext(Composite parent);

	/**
	 * Returns the project of the file edited.
	 * 
	 * @return The project, {@code null} if the file is not a workspace file.
	 */
	public IProject getProject() {
		// Only a workspace input gives an IFile. A java.io.File outside the workspace or any other
		// input gives null.
		if (getParentEditor().getFile() instanceof IFile)
			return ((IFile) getParentEditor().getFile()).getProject();
		return null;
	}

	public AbstractCategory getCategories() {
		return categories;
	}

	public AbstractEditElementsComposite getMainComposite() {
		return mainComp;
	}

	public AbstractSmartEditor getParentEditor() {
		return parentEditor;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// This base writes nothing; it only clears the dirty flag and fires PROP_DIRTY.
		setDirty(false);
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Sets the dirty state of the page and tells the workbench.
	 * 
	 * @param value The new dirty state.
	 */
	public void setDirty(boolean value) {
		dirty = value;
		// The event is fired even when the value did not change. The workbench reads isDirty()
		// again to update the title.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	@Override
	public void setFocus() {
		// mainComp is null until the page controls exist, so calls made earlier do nothing here
		// and in the methods below.
		if (mainComp != null)
			mainComp.base.setFocus();
	}

	@Override
	public void dispose() {
		// The page owns its toolkit and disposes it before the part itself.
		if (toolkit != null)
			toolkit.dispose();
		super.dispose();
	}

	/**
	 * Refreshes the controls from the model.
	 */
	public void initValues() {
		if (mainComp != null)
			mainComp.initializeEditor();
	}

	/**
	 * Refreshes the labels of the elements tree.
	 */
	public void refreshTreeLabels() {
		if (mainComp != null && mainComp.elementsViewer != null)
			mainComp.elementsViewer.refresh(true);
	}

	/**
	 * Validates the page.
	 * 
	 * @return {@code true} if the page is valid or not created yet.
	 */
	public boolean validatePage() {
		if (mainComp != null)
			return mainComp.validatePage();
		// A page whose form is not created yet counts as valid.
		return true;
	}

	/**
	 * Shows an error message in the form header; {@code null} clears it.
	 * 
	 * @param error The error message.
	 */
	public void setError(String error) {
		setMessage(error, IMessageProvider.ERROR);
	}

	/**
	 * Shows a warning message in the form header; {@code null} clears it.
	 * 
	 * @param warning The warning message.
	 */
	public void setWarning(String warning) {
		setMessage(warning, IMessageProvider.WARNING);
	}

	private void setMessage(String message, int type) {
		// Messages set before the form exists or after it is disposed are dropped.
		if (mainComp == null || mainComp.base == null || mainComp.base.isDisposed())
			return;
		if (message != null)
			mainComp.base.getForm().setMessage(message, type);
		else
			mainComp.base.getForm().setMessage("", IMessageProvider.NONE);
	}
}
