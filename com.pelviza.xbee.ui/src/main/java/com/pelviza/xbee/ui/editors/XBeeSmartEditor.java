/*
 * Multi-page workbench editor for an XBee XML configuration in a workspace project. Its first tab
 * is a graphic editor that owns the configuration model, and createPage1 can add a layout tab fed
 * from that model. init accepts only workspace files whose project points at an existing firmware
 * library directory, then registers a part listener and a workspace resource listener, which
 * dispose unregisters. doSave reads the configuration as it is on disk, rewrites the XML, header
 * and main C files from the graphic editor's components, saves the graphic editor and refreshes
 * the project. pageChange keeps the two tabs in step when the user switches between them.
 */
package com.pelviza.xbee.ui.editors;

import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.internal.EditorResourceChangedListener;
import com.pelviza.xbee.ui.editors.internal.FileEditorActivationListener;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;
import com.pelviza.xbee.ui.editors.utils.HeadersConfigurationWriter;
import com.pelviza.xbee.ui.editors.utils.MainCConfigurationWriter;
import com.pelviza.xbee.ui.editors.utils.XMLConfigurationParser;
import com.pelviza.xbee.ui.editors.utils.XMLConfigurationWriter;

import java.io.File;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;

public class XBeeSmartEditor extends MultiPageEditorPart {
	
	// Variables.
	private FileEditorActivationListener partListener;
	/**
	 * These references let dispose unregister the same listener instances that init registered.
	 */
	private EditorResourceChangedListener resourceListener;
	
	/**
	 * Owns the configuration model. The layout tab, saving and every project lookup go through it,
	 * so page 0 must exist before any of them run.
	 */
	private XBeeGraphicEditor editor;
	private XBeeLayoutEditor layoutEditor;
	
	@Override
	public void setFocus(){
		super.setFocus();		
	}
	
	/**
	 * Factory methods a subclass can override to supply its own listeners. Returning null skips
	 * registration in init and removal in dispose.
	 */
	protected FileEditorActivationListener createPartListener() {
		return new FileEditorActivationListener(this);
	}
	
	protected EditorResourceChangedListener createResourceChangedListener() {
		return new EditorResourceChangedListener(this);
	}
	
	/**
	 * Returns the file corresponding to the XBee XML Editor
	 * Input
	 * @return The File object for the XBee XML Configuration
	 * editor
	 */
	public Object getFile(){
		// A workspace input yields an IFile, and an external file opened by URI yields a
		// java.io.File built from the URI path. Any other input is returned unchanged, so callers
		// must check the type of the result.
		if (getEditorInput() instanceof IFileEditorInput){
			IFileEditorInput inp =
				(IFileEditorInput)getEditorInput();		
			return inp.getFile();
		}else if (getEditorInput() instanceof IURIEditorInput){
			FileStoreEditorInput inp =
				(FileStoreEditorInput)getEditorInput();
			return new File(inp.getURI().getPath());
		}
		
		return getEditorInput();	
	}
	
	void createPage0() {
		// On PartInitException the status is shown in an error dialog instead of being thrown, and
		// no tab is added.
		try {	
			editor = new XBeeGraphicEditor(this);
			int index = addPage(editor, getEditorInput());
			setPageText(index, "Graphic Editor");			
									
		} catch (PartInitException e) {
			ErrorDialog.openError(
				getSite().getShell(),
				"Error creating XBee graphic editor", //$NON-NLS-1$
				null,
				e.getStatus());
		}
	}
	
	void createPage1() {
		try {	
			// The device type comes from the project's DEVICETYPE setting, reached through the
			// graphic editor, so page 0 must be created first.
			layoutEditor = new XBeeLayoutEditor(this, XBeePlugin.getProjectValue(editor.getProject(), "DEVICETYPE"));
			int index = addPage(layoutEditor, getEditorInput());
			setPageText(index, "Layout");			
									
		} catch (PartInitException e) {
			ErrorDialog.openError(
				getSite().getShell(),
				"Error creating Layout editor", //$NON-NLS-1$
				null,
				e.getStatus());
		}
	}

	/**
	 * Only the graphic tab is built here; the layout tab is added only by createPage1.
	 */
	protected void createPages() {
		createPage0();
	}
	
	@Override
	public void dispose() {
		// Removes the listeners registered in init. The null checks cover an init that failed
		// before creating them, or factories that returned null.
		if (this.partListener != null) {
			getSite().getWorkbenchWindow().getPartService().removePartListener(
					this.partListener);
		}
		
		if (this.resourceListener != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(
					this.resourceListener);
		}
		
		super.dispose();
	}
	
	public void doSave(IProgressMonitor monitor) {
		// The generated files are rewritten only while tab 0 or 1 is active. In every case the
		// graphic editor then saves and the project is refreshed.
		if (getActivePage() == 0 || getActivePage() == 1) {

			File configFile = getConfigurationFile();
			if (configFile == null){
				return;
			}
			
			HashMap<String, AbstractXBeeComponent> oldComponents = new HashMap<String, AbstractXBeeComponent>();
			// Parse the current configuration file so we can compare differences.
			XMLConfigurationParser configurationParser = new XMLConfigurationParser(configFile, editor.getProject());
			configurationParser.parseConfigurationFile();
			oldComponents = configurationParser.getConfigurationComponents();

			// Device type of the project
			String xbeeType = XBeePlugin.getProjectValue(editor.getProject(), "DEVICETYPE");
			
			// Every writer receives the same top-level components from the graphic editor, in this
			// order: the XML configuration, the project's header file, then the main C file's
			// legend and code snippets.
			XMLConfigurationWriter.writeConfigFile(configFile, editor.getConfigurationContents().getChildren(), xbeeType);
			HeadersConfigurationWriter.writeConfigFile(XBeePlugin.getHeaderFile(editor.getProject()), editor.getConfigurationContents().getChildren(), editor.getProject());
			MainCConfigurationWriter.writeHeaderLegend(XBeePlugin.getMainFile(editor.getProject()), editor.getConfigurationContents().getChildren(), editor.getProject());
			MainCConfigurationWriter.writeCodeSnippets(XBeePlugin.getMainFile(editor.getProject()), oldComponents, editor.getConfigurationContents().getChildren(), editor.getProject());
		}
		// Alright, save the XML file
		editor.doSave(monitor);

		// Refresh the parent project
		try {
			// configFile is written through java.io.File, so a deep refresh lets the workspace see
			// the changed files. A refresh failure is only printed.
			editor.getProject().refreshLocal(IProject.DEPTH_INFINITE, new NullProgressMonitor());
		} catch (CoreException e) {
			e.printStackTrace();
		}


		
	}
	
	public void doSaveAs() {
		
	}
	
	public void changePage(int index) {
		setActivePage(index);
	}

	@Override
	public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
		super.init(site, editorInput);
		// Only workspace files are accepted, because the owning project holds the settings that
		// locate the firmware library.
		if (getFile() instanceof IFile) {
			setPartName(((IFile) getFile()).getName());
			IProject prj = ((IFile) getFile()).getProject();
			String xbeeAPIPath = "";
			// Check if we have a xbee api
			if (Boolean.parseBoolean(XBeePlugin.getProjectValue(prj, "USEXBEEAPIVERSION"))){
				xbeeAPIPath = XBeePlugin.getXBeeAPIDirectory(XBeePlugin.getDefault().getXBeeDirPreference(), 
						XBeePlugin.getProjectValue(prj, "XBEEAPIVERSION"));
			} else {
				xbeeAPIPath = XBeePlugin.getProjectValue(prj, "XBEEAPICUSTOM");
			}
			
			if (!XBeePlugin.isXBeeAPIDirectory(xbeeAPIPath)){
				throw new PartInitException("XBee Firmware Library load error\n\nThe project does not have any XBee Firmware Library configured or it does not exist.\n\nRefresh the sources of the project and open the file again.");
			}
		}else{
			throw new PartInitException("Invalid Input - The file does not belong to any programmable XBee project.");
		}
		
		// The listeners are created only after the project checks above have passed.
		this.partListener = createPartListener();
		this.resourceListener = createResourceChangedListener();
		
		// Add required listeners.
		if (partListener != null){
			XBeeUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getPartService().addPartListener(partListener);
		}
		
		if (resourceListener != null){
			ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceListener);
		}
		
		if (!(editorInput instanceof IFileEditorInput) && !(editorInput instanceof IURIEditorInput)) {
			throw new PartInitException("Invalid Input - Must be IFileEditorInput or IURIEditorInput");
		}
		
		
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	@Override 
	protected void pageChange(int newPageIndex){
		// Switching to tab 0 reloads the graphic editor. Switching to tab 1 hands the layout
		// editor the graphic editor's model and copies its dirty flag, so both tabs report unsaved
		// changes alike.
		super.pageChange(newPageIndex);
		// synchronize the data between the graphic and layout 
		if (newPageIndex == 0){
			editor.loadContent();
		}else if (newPageIndex == 1){
			layoutEditor.setConfigurationContents(editor.getConfigurationContents());
			layoutEditor.refresh();			
			layoutEditor.setDirty(editor.isDirty());
		}
	}
	
	public XBeeGraphicEditor getGraphicEditor(){
		return editor;
	}

	@Override
	public IEditorPart getActiveEditor() {
		return super.getActiveEditor();
	}

	@Override
	public int getActivePage() {
		return super.getActivePage();
	}

	@Override
	public void setInput(IEditorInput input) {
		super.setInput(input);
		// Renames the tab after the new input, using whichever file type getFile returned; any
		// other input keeps the old name.
		if (getFile() instanceof IFile) {
			setPartName(((IFile) getFile()).getName());
		}else if (getFile() instanceof File){
			setPartName(((File) getFile()).getName());
		}
	}
	
	public void setPartName(String partName){
		super.setPartName(partName);
	}
	
	public File getConfigurationFile() {
		File configFile = null;
		Object file = this.getFile();
		
		// Resolves the input to a local java.io.File: an IFile through the path of its location
		// URI, and a File unchanged. A null result makes doSave skip writing.
		if (file instanceof IFile){
			configFile = new File(((IFile)this.getFile()).getLocationURI().getPath().toString());
		}else if (file instanceof File){
			configFile = (File)file;
		}else if (file instanceof IFileEditorInput){
			configFile = new File(((IFileEditorInput)this.getEditorInput()).getFile().getLocation().toString()); 
		}else{
			return null;
		}
				
		return configFile;
	}
}
