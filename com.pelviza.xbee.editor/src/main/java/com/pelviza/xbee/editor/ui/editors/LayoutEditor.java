/*
 * Second page of SmartEditor: a horizontally scrolling LayoutModuleComposite that shows the
 * category model of the graphic page. When the user switches to this page, SmartEditor calls
 * setCategory, then refresh, then setDirty. refresh picks a repaint routine from the layout
 * technology of the project's device type. Saving here only clears the dirty flag;
 * SmartEditor.doSave writes the files.
 */
package com.pelviza.xbee.editor.ui.editors;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractCategory;
import com.pelviza.xbee.XBeeModulesManager;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.editor.ui.editors.internal.LayoutModuleComposite;
import com.pelviza.xbee.editor.ui.editors.models.Category;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;

public class LayoutEditor extends EditorPart{

	public static final String PAGE_ID = "graphic";

	/**
	 * refresh uses its first child; close checks it for null to tell whether the controls were
	 * created.
	 */
	private ScrolledComposite rootComposite;
	private LayoutModuleComposite mainComp;
	/**
	 * Mirrors the graphic page's dirty state on each page switch.
	 */
	private boolean dirty = false;
	/**
	 * Null until setCategory; createPartControl passes whatever value it holds at that point to
	 * the composite.
	 */
	private Category categories;
	private SmartEditor parentEditor;

	/**
	 * Constructor.
	 *
	 * @param smartEditor
	 * @param module
	 */
	public LayoutEditor(SmartEditor smartEditor, String module) {
		this.parentEditor = smartEditor;
	}

	private XBeeModulesManager getXBeeModulesManager() {
		return XBeePlugin.getDefault().getXBeeModulesManager();
	}

	public void setCategory(AbstractCategory categories){
		// Throws ClassCastException for any category that is not a Category.
		this.categories = (Category) categories;
	}

	/**
	 * Needs createPartControl and setCategory to have run, since it uses mainComp, rootComposite
	 * and categories.
	 */
	public void refresh() {
		mainComp.setCategory(categories);
		Composite compSep = (Composite)rootComposite.getChildren()[0];
		mainComp.refresh();
		// For "THT", 2 or fewer children return early, otherwise S2B repaints; for other
		// technologies the limit is 5 and S2C repaints. For example, 3 children repaint under THT
		// but return under other technologies. An early return skips the layout calls below.
		if (getXBeeModulesManager().getModuleLayoutTechnology(
				XBeePlugin.getProjectValue(categories.getEditor().getProject(),"DEVICETYPE")).equals("THT")){
			if (compSep.getChildren().length <= 2)
				return;
			mainComp.repaintAfterResizeS2B(compSep.getSize().y,true);
			mainComp.layout();
		} else {
			if (compSep.getChildren().length <= 5)
				return;
			mainComp.repaintAfterResizeS2C(compSep.getSize().y,true);
		}
		compSep.layout();
		rootComposite.layout();
		mainComp.layout();
	}

	/**
	 * Creates the UI main composite.
	 */
	@Override
	public void createPartControl(Composite parent) {

		// Only a horizontal scrollbar; below the 600-pixel minimum width the page scrolls instead
		// of shrinking.
		rootComposite = new ScrolledComposite(parent, SWT.H_SCROLL);
		GridLayout gl = new GridLayout(1, false);
		gl.marginBottom = 0;
		gl.marginHeight= 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginTop = 0;
		gl.marginWidth = 0;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		rootComposite.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalIndent = 0;
		gd.horizontalSpan = 0;
		gd.verticalIndent = 0;
		gd.verticalSpan = 0;
		rootComposite.setLayoutData(gd);

		// The actual scrollable page.
		mainComp = new LayoutModuleComposite(rootComposite, categories , getProject(), this);

		rootComposite.setContent(mainComp);

		// Set the minimum size
		rootComposite.setMinWidth(600);

		// Expand both horizontally and vertically
		rootComposite.setExpandHorizontal(true);
		rootComposite.setExpandVertical(true);

		rootComposite.layout();
		addHelpContext(parent);
	}

	protected void addHelpContext(Composite parent) {
	}

	public void doSave(IProgressMonitor monitor) {
		// Only resets the flag and notifies listeners; the files are written by
		// SmartEditor.doSave.
		setDirty(false);
	}

	public void doSaveAs() {
	}

	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
	}

	public IProject getProject() {

		// Returns null when the parent editor's file is not an IFile.
		if (getParentEditor().getFile() instanceof IFile) {
			IProject project = ((IFile) getParentEditor().getFile()).getProject();
			if (project != null)
				return project;
		}
		return null;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
		mainComp.setFocus();
	}

	@Override
	public void dispose() {
		rootComposite.dispose();
		super.dispose();
	}

	public void loadContent(){

	}

	/**
	 * @return the dirty
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * @param value the dirty to set
	 */
	public void setDirty(boolean value) {
		this.dirty = value;
		// Fires PROP_DIRTY even when the value is unchanged, so the host always asks isDirty
		// again.
		super.firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	public void initValues(){

	}

	public Category getCategory(){
		return categories;
	}

	public SmartEditor getParentEditor() {
		return parentEditor;
	}

	public LayoutModuleComposite getMainComposite() {
		return mainComp;
	}

	public void close() {
		Display display =  this.getSite().getShell().getDisplay();

		// Deferred to the display thread; it does nothing if the controls were never created.
		display.asyncExec(new Runnable() {
			public void run(){
				if (rootComposite != null) {
					getSite().getPage().closeEditor(LayoutEditor.this, false);
				}
			}
		});
	}

}
