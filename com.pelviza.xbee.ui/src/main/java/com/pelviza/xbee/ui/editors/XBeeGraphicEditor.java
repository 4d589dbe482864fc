package com.pelviza.xbee.ui.editors;

import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.internal.EditComponentsComposite;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;
import com.pelviza.xbee.ui.editors.models.ConfigurationContents;
import com.pelviza.xbee.ui.editors.utils.XMLConfigurationParser;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.EditorPart;

/**
 * Graphic Editor page of the Multi-Page editor.
 * 
 */
public class XBeeGraphicEditor extends EditorPart {
	// Variables.
	private FormToolkit toolkit;

	private EditComponentsComposite mainComp;

	private boolean dirty = false;

	public String projectPath;

	private ConfigurationContents configurationContents;
	
	public boolean modified = false;
	
	private File xmlConfigFile;
	
	private XBeeSmartEditor parentEditor;

	public static final String PAGE_ID = "graphic"; //$NON-NLS-1$

	/**
	 * Constructor.
	 * 
	 * @param smartEditor The XBeeSmartEditor that contains this editor page.
	 */
	public XBeeGraphicEditor(XBeeSmartEditor smartEditor) {
		super();
		this.parentEditor = smartEditor;
		// The contents start empty and are filled on the first loadContent call.
		configurationContents = new ConfigurationContents(this, null);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {
		toolkit = new FormToolkit(parent.getDisplay());

		// Create a general layout.
		parent.setLayout(new GridLayout(1, false));
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		parent.setBackground(XBeeUIPlugin.getColor(0));
		
		mainComp = new EditComponentsComposite(toolkit, parent, this, configurationContents);
		addHelpContext(parent);
	}
	
	/**
     * Add Help context to component
     * 
     * @param parent The composite the help context is set on.
     */
	protected void addHelpContext(Composite parent) {
    	XBeeUIPlugin.getDefault().getWorkbench().getHelpSystem().
    	setHelp(parent, "com.pelviza.xbee.ui.xbee_editor");
    }

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		setDirty(false);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#doSaveAs()
	 */
	@Override
	public void doSaveAs() {
		// Not allowed.
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) {
		
		// The template database is refreshed before the site and input are set; getProject reads
		// the file from the parent editor, not from this page's input.
		refreshTemplateDatabase();
		
		setSite(site);
		setInput(input);
	}
	
	public void refreshTemplateDatabase() {
		XBeeUIPlugin.refreshXMLComponents(getProject(), true);
	}
	
	public IProject getProject() {
		// Returns null when the parent editor's file is not a workspace IFile, so callers must
		// handle a missing project.
		if (getParentEditor().getFile() instanceof IFile) {
			IProject project = ((IFile)getParentEditor().getFile()).getProject();
			if (project != null) {
				return project;
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
	 */
	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	@Override
	public void setFocus() {		
		mainComp.base.setFocus();
	}

	@Override
	public void dispose() {
		// The toolkit is created in createPartControl, so dispose assumes the control was built.
		toolkit.dispose();
		super.dispose();
	}

	/**
	 * Parse the configuration file and load its contents in objects.
	 */
	public void loadContent() {
		
		boolean saveContents = false;

		// Parsing happens only while the contents are empty; later calls reuse the loaded children
		// and never mark them for saving.
		if (configurationContents.getChildren().size() == 0) {
			
			xmlConfigFile = null;
			// Open the local configuration file.
			xmlConfigFile = new File(((IFileEditorInput) getEditorInput()).getFile().getLocation().toString());
			// Holds the directory of the configuration file: everything before the last separator
			// of its absolute path.
			projectPath = xmlConfigFile.toString().substring(0,
					xmlConfigFile.toString().lastIndexOf(File.separator));
			
			// Parse the file.
			XMLConfigurationParser configurationParser = new XMLConfigurationParser(xmlConfigFile, getProject());
			// A successful parse may add dependencies or elements from the XML template, so the
			// file is then written back through the parent editor below.
			if (configurationParser.parseConfigurationFile()) {
				configurationContents.setChildren(configurationParser.getConfigurationComponents());
				
				// Indicate we will have to save the contents file because
				// it has been updated (new dependencies and/or elements)
				// to conform to the XML template file parsed from the database.
				saveContents = true;
			}	
		}

		if (configurationContents.getChildren().size() > 0) {
			// Each component gets its back reference before dependencies are associated.
			assignComponents();
			// Associate all dependencies
			Collection<AbstractXBeeComponent> components = configurationContents.getChildren().values();
			for(AbstractXBeeComponent component : components) {
				component.associateElementDependencies(true);
				component.applyElementDependences();
			}
			
			if (saveContents) {
				// Save contents file.
				getParentEditor().doSave(new NullProgressMonitor());
			}

		}
		// The tree is given the contents loaded above, also when they are empty.
		initValues();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#isDirty()
	 */
	@Override
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Sets the dirty state of this editor page.
	 *
	 * @param value The new dirty state.
	 */
	public void setDirty(boolean value) {
		dirty = value;
		// Fired on every call, even when the value is unchanged, so listeners such as the parent
		// editor refresh their dirty state.
		super.firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/**
	 * Refresh the controls from the model.
	 */
	public void initValues() {
		// Initialize the values in the table according to the
		// configuration contents components.
		if (mainComp != null)
			mainComp.initializeEditor();
	}

	/**
	 * Returns the configuration contents of this editor page.
	 * 
	 * @return The configuration contents of this editor page.
	 */
	public ConfigurationContents getConfigurationContents() {
		return configurationContents;
	}

	/**
	 * Assigns a reference of the configuration content to each of the configuration contents.
	 */
	private void assignComponents() {
		if (configurationContents.getChildren() == null)
			return;
		Set<String> keys = configurationContents.getChildren().keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			((AbstractXBeeComponent) configurationContents.getChild(it.next()))
					.setConfigurationContent(configurationContents);
		}
	}

	/**
	 * Refresh the tree viewer expanded nodes labels.
	 */
	public void refreshTreeLabels() {
		if (mainComp != null) {
			if (mainComp.componentsViewer != null) {
				mainComp.componentsViewer.refresh(true);
			}
		}
	}

	/**
	 * Returns the parent editor
	 * 
	 * @return the parentEditor
	 */
	public XBeeSmartEditor getParentEditor() {
		return parentEditor;
	}
	
	/**
	 * Validates the page through the main composite.
	 * 
	 * @return True if the page is valid or there is no main composite yet.
	 */
	public boolean validatePage() {
		if (mainComp != null) {
			return mainComp.validatePage();
		}
		return true;
	}

	/**
	 * Set the error message
	 * 
	 * @param error. The error message
	 */
	public void setError(String error) {
		// Exceptions, such as a missing composite before createPartControl, are swallowed so
		// setting an error never fails; setWarning has no such guard.
		try {
			if (error != null) {
				mainComp.base.getForm().setMessage(error, IMessageProvider.ERROR);
			}
			else {
				// A null message clears the form message rather than leaving the last one shown.
				mainComp.base.getForm().setMessage("", IMessageProvider.NONE);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Set the warning message
	 * 
	 * @param warning. The warning message
	 */
	public void setWarning(String warning) {
		if (warning != null) {
			mainComp.base.getForm().setMessage(warning, IMessageProvider.WARNING);
		}
		else {
			mainComp.base.getForm().setMessage("", IMessageProvider.NONE);
		}
	}

	/**
	 * Returns the main composite of the graphic editor.
	 * 
	 * @return The main composite of the editor.
	 * 
	 * @see EditComponentsComposite
	 */
	public EditComponentsComposite getMainComposite() {
		return mainComp;
	}
	
	/** 
	 * Close the editor if it's open
	 */
    public void close() {
    	Display display = getSite().getShell().getDisplay();
    	// Closing is deferred to a later UI event so it does not happen inside the current event
    	// handling; a null toolkit means the control was never created, so nothing is closed.
    	display.asyncExec (new Runnable() {
    		public void run() {
    			if (toolkit != null) {
    				getSite().getPage().closeEditor(XBeeGraphicEditor.this, false);
    			}
    		}
    	});
    }
}
