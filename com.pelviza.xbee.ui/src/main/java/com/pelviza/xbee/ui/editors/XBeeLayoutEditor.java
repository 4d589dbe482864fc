package com.pelviza.xbee.ui.editors;

import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.ui.editors.internal.LayoutModuleComposite;
import com.pelviza.xbee.ui.editors.models.ConfigurationContents;

import java.io.File;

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

/**
 * Layout Editor page of the Multi-Page editor.
 * 
 */
public class XBeeLayoutEditor extends EditorPart {
	// Variables.
	private ScrolledComposite rootComposite;

	private LayoutModuleComposite mainComp;

	private boolean dirty = false;

	public String projectPath;

	private ConfigurationContents configurationContents;
	
	public boolean modified = false;
	
	private File xmlConfigFile;
	
	private XBeeSmartEditor parentEditor;
	
	private String module;

	/**
	 * The same page id as XBeeGraphicEditor.
	 */
	public static final String PAGE_ID = "graphic"; //$NON-NLS-1$

	/**
	 * Constructor.
	 * 
	 * @param smartEditor The XBeeSmartEditor that contains this editor page.
	 */
	public XBeeLayoutEditor(XBeeSmartEditor smartEditor, String module) {
		super();
		this.parentEditor = smartEditor;
		// Stored but not read by any method of this class.
		this.module = module;
	}
	
	/**
	 * Set the configuration contents to be used in this page.
	 * 
	 * @param configurationContents The configuration contents to be used in this page.
	 */
	public void setConfigurationContents(ConfigurationContents configurationContents) {
		this.configurationContents = configurationContents;
	}
	
	/**
	 * Refreshes this page with the local configuration contents.
	 */
	public void refresh() {
		mainComp.setConfigurationContents(configurationContents);
		// The first child of the scrolled composite is the composite whose child count and height
		// drive the repaint below.
		Composite compSep = (Composite)rootComposite.getChildren()[0];
		mainComp.refresh();
		// configurationContents must have been set with setConfigurationContents before this runs,
		// or this dereference fails.
		String deviceType = XBeePlugin.getProjectValue(configurationContents.getEditor().getProject(),
				"DEVICETYPE");
		// The device type string selects the resize path; with two or fewer children (S2B) or five
		// or fewer (others) the layout is left as is.
		if (deviceType.equals("XBee ZB (S2B)")) {
			if (compSep.getChildren().length <= 2)
				return;
			mainComp.repaintAfterResizeS2B(compSep.getSize().y);
			mainComp.layout();
		} else {
			if (compSep.getChildren().length <= 5)
				return;
			mainComp.repaintAfterResizeS2C(compSep.getSize().y);
		}
		compSep.layout();
		rootComposite.layout();
		mainComp.layout();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {
		// Create the scrolled composite
		rootComposite = new ScrolledComposite(parent, SWT.H_SCROLL);

		// Create and set the root layout
		GridLayout gl = new GridLayout(1, false);
		gl.marginBottom = 0;
		gl.marginHeight = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginTop = 0;
		gl.marginWidth = 0;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		rootComposite.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalIndent = 0;
		// Span 0 is passed as is; GridData spans default to 1.
		gd.horizontalSpan = 0;
		gd.verticalIndent = 0;
		gd.verticalSpan = 0;
		rootComposite.setLayoutData(gd);

		// configurationContents may still be null here if setConfigurationContents has not been
		// called yet.
		mainComp = new LayoutModuleComposite(rootComposite, configurationContents, getProject(), this);

		rootComposite.setContent(mainComp);
		// Below 600 pixels wide the horizontal scroll bar appears instead of shrinking the
		// content.
		rootComposite.setMinWidth(600);
		rootComposite.setExpandHorizontal(true);
		rootComposite.setExpandVertical(true);
		rootComposite.layout();
		addHelpContext(parent);
	}
	
	/**
     * Hook to add a help context to the component; this page sets none.
     * 
     * @param parent The composite the help context would be set on.
     */
	protected void addHelpContext(Composite parent) {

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
		setSite(site);
		setInput(input);
	}
	
	public IProject getProject() {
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
		mainComp.setFocus();
	}

	@Override
	public void dispose() {
		rootComposite.dispose();
		super.dispose();
	}

	public void loadContent() {
		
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
		super.firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	public void initValues() {
		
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
	 * Returns the main composite of the layout editor.
	 * 
	 * @return The main composite of the editor.
	 * 
	 * @see LayoutModuleComposite
	 */
	public LayoutModuleComposite getMainComposite() {
		return mainComp;
	}
	
	/** 
	 * Close the editor if it's open
	 */
    public void close() {
    	Display display = getSite().getShell().getDisplay();
    	// Deferred to a later UI event; a null root composite means the control was never created,
    	// so nothing is closed.
    	display.asyncExec (new Runnable() {
    		public void run() {
    			if (rootComposite != null) {
    				getSite().getPage().closeEditor(XBeeLayoutEditor.this, false);
    			}
    		}
    	});
    }
}
