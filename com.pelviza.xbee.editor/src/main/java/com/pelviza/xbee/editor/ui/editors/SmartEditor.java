/*
 * Multi-page editor for an XBee project's configuration file. init accepts only a project IFile
 * whose XBee library folder is recognized, then registers part and resource listeners. createPages
 * builds the graphic page, index 0, before the layout page, index 1. pageChange reloads page 0 or
 * copies the graphic model, with its dirty state, into the layout page. doSave reads the file as
 * it stands to get the old elements, then writes the XML, header, legend and main C snippets,
 * clears both pages' dirty state and refreshes the project.
 */
package com.pelviza.xbee.editor.ui.editors;

import com.pelviza.workbench.graphiceditor.ui.editors.AbstractSmartEditor;
import com.pelviza.workbench.graphiceditor.ui.editors.internal.AbstractEditorResourceChangedListener;
import com.pelviza.workbench.graphiceditor.ui.editors.internal.PartActivationListener;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.editor.XBeeEditorPlugin;
import com.pelviza.xbee.editor.ui.editors.internal.EditorResourceChangedListener;
import com.pelviza.xbee.editor.ui.editors.internal.FileEditorActivationListener;
import com.pelviza.xbee.editor.ui.editors.models.Category;
import com.pelviza.xbee.editor.ui.editors.util.HeadersConfigurationWriter;
import com.pelviza.xbee.editor.ui.editors.util.MainCConfigurationWriter;
import com.pelviza.xbee.editor.ui.editors.util.XMLConfigurationParser;
import com.pelviza.xbee.editor.ui.editors.util.XMLConfigurationWriter;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PartInitException;

/**
 * Represents the core XBee editor, where the editor needs
 * to be configured by the programmer depending on his or
 * her requirements.
 *
 */
public class SmartEditor extends AbstractSmartEditor{

	/**
	 * Editor specific pages.
	 */
	private LayoutEditor layoutEditor;

	public final static String EDITOR_ID = "com.pelviza.xbee.editor.ui.editors.SmartEditor";

	@Override
	public void init(IEditorSite site, IEditorInput editorInput)
			throws PartInitException {
		// The part name is set again after super.init when the file is an IFile.
		if (getFile() instanceof IFile)
			setPartName(((IFile)getFile()).getName());
		else if (getFile() instanceof File)
			setPartName(((File)getFile()).getName());

		super.init(site, editorInput);
		if (getFile() instanceof IFile) {
			setPartName(((IFile)getFile()).getName());
			IProject prj = ((IFile)getFile()).getProject();
			String xbeeAPIPath = "";
			// Uses the same folder resolution as RefreshSourcesAction; an unrecognized folder
			// aborts opening with a message that points the user to refreshing the sources.
			if (Boolean.parseBoolean(XBeePlugin.getProjectValue(prj, "USEXBEEAPIVERSION")))
				// XBeeAPI version selected.
				xbeeAPIPath = XBeePlugin.getXBeeAPIDirectory(
						XBeePlugin.getDefault().getXBeeDirPreference(),
						XBeePlugin.getProjectValue(prj, "XBEEAPIVERSION"));
			else
				// Custom API location.
				xbeeAPIPath = XBeePlugin.getProjectValue(prj, "XBEEAPICUSTOM");
			if (!XBeePlugin.isXBeeAPIDirectory(xbeeAPIPath))
				throw new PartInitException("XBee Firmware Library load error\n\nThe project does not have any XBee Firmware Library configured or it does not exist.\n\nRefresh the sources of the project and open the file again.");

			partListener = createPartListener();
			resourceListener = createResourceChangedListener();
			// Listeners are added only for project files that passed the library check; the part
			// listener goes on the active window's part service.
			if (partListener != null)
				XBeeEditorPlugin.getDefault().getWorkbench()
				.getActiveWorkbenchWindow().getPartService()
				.addPartListener(partListener);

			if (resourceListener != null)
				ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceListener);

			if (!(editorInput instanceof IFileEditorInput) && !(editorInput instanceof IURIEditorInput))
				throw new PartInitException("Invalid Input: Must be IFileEditorInput or IURIEditorInput");
		} else
			throw new PartInitException("Invalid Input - The file does not belong to any programmable XBee project.");
	}

	@Override
	protected void createPage0() {
		try {
			// Page 0; the graphic editor is stored in the inherited editor field that the other
			// methods use.
			editor = new GraphicEditor(this);
			int index = addPage(editor, getEditorInput());
			setPageText(index, "Graphic Editor");
		} catch (PartInitException e) {
			ErrorDialog.openError(getSite().getShell(),"Error creating the graphic editor", null, e.getStatus());
		}
	}

	@Override
	protected void createPage1() {
		try {
			// Needs page 0 first, because the device type is read through editor.getProject().
			layoutEditor = new LayoutEditor(this, 
					XBeePlugin.getProjectValue(editor.getProject(), "DEVICETYPE"));
			System.out.println("layout creado");
			int index = addPage(layoutEditor, getEditorInput());
			setPageText(index, "Layout");
		} catch (PartInitException e) {
			ErrorDialog.openError(getSite().getShell(),"Error creating Layout editor", null, e.getStatus());
		}

	}

	@Override
	protected PartActivationListener createPartListener() {
		return new FileEditorActivationListener(this);
	}

	@Override
	protected AbstractEditorResourceChangedListener createResourceChangedListener() {
		return new EditorResourceChangedListener(this);
	}

	@Override
	public void doSave(IProgressMonitor monitor) {

		// Perform the final save of all the editor components.
		if (getActivePage() == 0 || getActivePage() == 1) {
			File configFile = getConfigurationFile();

			if (configFile == null)
				return;

			// Get the old configuration elements that belong to the XML
			// configuration file, in order to determine which elements were removed.
			ArrayList<AbstractElement> oldComponents = new ArrayList <AbstractElement>();
			// Parsed before writing, so oldComponents holds the elements as saved;
			// writeCodeSnippets compares them with the current ones to find removed elements.
			XMLConfigurationParser configurationParser = new XMLConfigurationParser(configFile, editor.getProject());
			configurationParser.parseConfigurationFile();
			oldComponents = configurationParser.getConfigurationElements();
			// Write Module definition
			String xbeeType = XBeePlugin.getProjectValue(editor.getProject(), "DEVICETYPE");
			// Write the new XML configuration file.
			XMLConfigurationWriter.writeConfigFile(configFile, editor.getCategories().getElements(), ((Category)editor.getCategories()).getResources(), xbeeType);
			// Write the new header file.
			HeadersConfigurationWriter.writeConfigFile(XBeePlugin.getHeaderFile(editor.getProject()), editor.getCategories().getElements(), ((Category)editor.getCategories()).getResources(),editor.getProject());
			// Write the header file of the legend
			MainCConfigurationWriter.writeHeaderLegend(XBeePlugin.getMainFile(editor.getProject()),editor.getCategories().getElements(), editor.getProject());
			// Write the c file with the new code snippets.
			MainCConfigurationWriter.writeCodeSnippets(XBeePlugin.getMainFile(editor.getProject()), oldComponents, editor.getCategories().getElements(), editor.getProject());
		}

		// Both pages clear their dirty flags; the layout page does nothing else.
		editor.doSave(monitor);
		layoutEditor.doSave(monitor);
		try {
			// Lets the workspace see the files written through java.io.File.
			editor.getProject().refreshLocal(IResource.DEPTH_INFINITE,new NullProgressMonitor());
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.MultiPageEditorPart#pageChange(int)
	 */
	@Override
    protected void pageChange(int newPageIndex) {
    	// The base class switches the page first; the selected page is refreshed afterwards.
    	super.pageChange(newPageIndex);
    	// loadContent parses only while the model is empty, so it rereads nothing on later visits.
    	if (newPageIndex == 0)
    		editor.loadContent();
    	else if (newPageIndex == 1){
    		// The layout page gets the same category object, so both pages show one model.
    		layoutEditor.setCategory(editor.getCategories());
    		layoutEditor.refresh();
    		layoutEditor.setDirty(editor.isDirty());
    	}
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.MultiPageEditorPart#createPages()
     */
	@Override
	protected void createPages() {
		// This order is required because createPage1 uses the editor built by createPage0.
		createPage0();
		createPage1();
	}

	@Override
	public File getConfigurationFile() {
		// Stays null when the file is none of the handled types; doSave then writes nothing.
		File configFile = null;
		Object file = getFile();
		if (file instanceof IFile)
			// The object is of class IFile
			configFile = new File(((IFile)getFile()).getLocationURI().getPath().toString());
		else if (file instanceof File)
			// The object is of class File
			configFile = (File)file;
		else if (file instanceof IFileEditorInput)
			configFile = new File(((IFileEditorInput) getEditorInput()).getFile().getLocation().toString());

		return configFile;
	}
}
