package com.pelviza.xbee.build.ui.wizards;

import com.pelviza.workbench.project.sample.WorkbenchPrjSamplePlugin;
import com.pelviza.workbench.project.sample.core.IWorkbenchSample;
import com.pelviza.workbench.project.sample.ui.wizard.ISampleWizard;
import com.pelviza.xbee.build.XBeeBuildUIImages;
import com.pelviza.xbee.build.ui.wizards.pages.XBeeDeviceSettingsWizardPage;
import com.pelviza.xbee.build.ui.wizards.pages.XBeeSamplesPage;
import com.pelviza.xbee.build.ui.wizards.pages.XBeeSamplesReviewPage;
import com.pelviza.xbee.models.modules.AbstractXBeeModule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * The Class XBeeSamplesWizard.
 */
public class XBeeSamplesWizard extends Wizard
implements INewWizard, IExecutableExtension, ISampleWizard {
	
    /** The ID of the sample wizard.
     */
	public static final String WIZARD_ID = "com.pelviza.xbee.build.wizards.XBeeSampleProject";
	
	public static final String NAVIGATIOR_VIEW_ID = "org.eclipse.ui.views.ResourceNavigator";
	public static final String PROJECT_EXPLORER_VIEW_ID = "org.eclipse.ui.navigator.ProjectExplorer";
	
	/**
	 * Stored in a field in the setInitializationData method.
	 */
	protected IConfigurationElement fConfigElement;
	
	// Wizard pages
	private XBeeSamplesPage samplePage;
	private XBeeDeviceSettingsWizardPage devicePage;
	private XBeeSamplesReviewPage reviewPage;
	
	// Type of samples in this wizard
	private String type = "com.pelviza.xbee.project.xbee";
	
	/**
	 * Class constructor for XBeeSamplesWizard.
	 * 
	 * @param type
	 * 			The type of the sample wizard.
	 */
	public XBeeSamplesWizard(String type) {
		super();
		this.type = type;
		setNeedsProgressMonitor(true);
		setWindowTitle(WorkbenchPrjSamplePlugin.getDefault().getSampleProjectManager().getTypeName(type) + " sample application project wizard");
		// Both branches set the same image, so the type currently has no effect on the image.
		if (type.equals("com.pelviza.xbee.project.xbee"))
			setDefaultPageImageDescriptor(XBeeBuildUIImages.getImageDescriptor("IMG_WIZ_XBEE_PRJ"));
		else
			setDefaultPageImageDescriptor(XBeeBuildUIImages.getImageDescriptor("IMG_WIZ_XBEE_PRJ"));
	}

	/**
	 * Default class constructor for XBeeSamplesWizard.
	 */
	public XBeeSamplesWizard() {
		this("com.pelviza.xbee.project.xbee");
	}
	
	@Override
	public void addPages() {
		samplePage = new XBeeSamplesPage(true, this, type);
		devicePage = new XBeeDeviceSettingsWizardPage("Device settings page", null, null, "com.pelviza.xbee.build.xbee_sample_device");  //$NON-NLS-1$//$NON-NLS-2$
		reviewPage = new XBeeSamplesReviewPage(this, type);

		// The device page is added first, so the device is chosen before the samples are picked
		// and reviewed.
		addPage(devicePage);
		addPage(samplePage);
		addPage(reviewPage);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		// The perspective and the selection are updated even when creation reports failure. The
		// return value only decides whether the wizard closes.
		boolean created = samplePage.createProjects();
		
		BasicNewProjectResourceWizard.updatePerspective(fConfigElement);
		ArrayList<String> projectNames = samplePage.getProjectNames();
		int numProjects = samplePage.getNumberOfCreatedProjects();
		if (projectNames != null && numProjects > 0) {
			IProject firstProject = null;
			// Stops at the first name that resolves to a project. getProject returns a handle
			// whether or not the project exists.
			for (int i = 0; i < projectNames.size() && firstProject == null; i++) {
				firstProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projectNames.get(i));
			}
			if (firstProject != null) {
				// The project is expanded only when exactly one project was created.
				setSelectedProject(firstProject, numProjects == 1);
			}
		}
		return created;
	}
	
	/**
	 * Select and expand the project given.
	 * 
	 * @param project
	 * 				The project to select and expand.
	 * @param expand
	 * 				true if the project must be expanded, false otherwise.
	 */
	public static void setSelectedProject(IProject project, boolean expand) {
		if (project == null) 
			return;
		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		selectAndReveal(project, workbenchWindow);
		if (expand) {
			IWorkbenchPage page = workbenchWindow.getActivePage();
			// Each view is expanded only if it is open in the active page. The casts assume the
			// views with these ids are the navigator types shown.
			IViewPart view = page.findView(PROJECT_EXPLORER_VIEW_ID);
			if (view != null) {
				TreeViewer treeView = ((CommonNavigator)view).getCommonViewer();	
				treeView.expandToLevel(project, 1);	
			}
			view = page.findView(NAVIGATIOR_VIEW_ID);
			if (view != null) {
				TreeViewer treeView = ((IResourceNavigator)view).getViewer();	
				treeView.expandToLevel(project, 1);	
			}
		}
	}
	
	/**
	 * Select the project given.
	 * 
	 * @param resource The resource to select.
	 * @param window The parent window.
	 * 
	 */

	public static void selectAndReveal(IResource resource, IWorkbenchWindow window) {
		// validate the input
		if (window == null || resource == null) 
			return;
		IWorkbenchPage page = window.getActivePage();
		if (page == null)
			return;
		List<IWorkbenchPart> parts = new ArrayList<IWorkbenchPart>();
		IViewReference[] viewReferences = page.getViewReferences();
		for (int i = 0; i < viewReferences.length; i++) {
			// Passing false avoids instantiating parts that have not been restored yet. Only live
			// parts receive the selection.
			IWorkbenchPart part = ((IWorkbenchPartReference) viewReferences[i]).getPart(false);
			if (part != null)
				parts.add(part);
		}
		IEditorReference[] editorReferences = page.getEditorReferences();
		for (int i = 0; i < editorReferences.length; i++) {
			if (((IWorkbenchPartReference) editorReferences[i]).getPart(false) != null) {
				parts.add(((IWorkbenchPartReference) editorReferences[i]).getPart(false));
			}
		}
		// A single shared selection holds only the given resource.
		final ISelection selection = new StructuredSelection(resource);
		Iterator<IWorkbenchPart> itr = parts.iterator();
		while (itr.hasNext()) {
			IWorkbenchPart part = itr.next();
			//null check
			ISetSelectionTarget target = null;
			if (part instanceof ISetSelectionTarget)
				target = (ISetSelectionTarget) part;
			else
				target = (ISetSelectionTarget) part.getAdapter(ISetSelectionTarget.class);
			if (target != null) {
				final ISetSelectionTarget finalTarget = target;
				// The work is posted asynchronously, so the focus and the reveal happen after the
				// current UI event, for example after the wizard has closed.
				window.getShell().getDisplay().asyncExec(
						new Runnable() {
							public void run() {
								if (finalTarget instanceof IViewPart)
								    ((IViewPart)finalTarget).setFocus();
							    finalTarget.selectReveal(selection);
							}
						});
			}
		}
	}

	/**
	 * Returns the list of selected samples in the first page
	 * 
	 * @return The list of selected samples in the first page
	 */
	public List<IWorkbenchSample> getSelectedSamples() {
		return samplePage.getSelectedSamples();
	}
	
	@Override
	public String getType() {
		return type;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.IExecutableExtension#setInitializationData(org.eclipse.core.runtime.IConfigurationElement, java.lang.String, java.lang.Object)
	 */
	@Override
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		fConfigElement = config;
		// The extension data is ignored unless it names the XBee type; any other value, including
		// null, is replaced by the XBee type. This overrides the value passed to the constructor.
		type = (String)data;
		if (!"com.pelviza.xbee.project.xbee".equals(type))
			type = "com.pelviza.xbee.project.xbee";
	}
	
	/**
	 * Returns the module selected by the user to program the project.
	 * 
	 * @return XBee module of the new project.
	 */
	public AbstractXBeeModule getModule() {
		return devicePage.getModule();
	}
	
	/**
	 * Returns the device selected by the user to program the project.
	 * 
	 * @return {@code null} if the device is not present, the device otherwise.
	 */
	public String getDeviceType() {
		return devicePage.getDevice();
	}
	
	/**
	 * Returns the device connection ID. args[0] contains the device connection type
	 * of the device, and args[1] contains the connection parameters. Look for the 
	 * parameters format compatible with each connection ID in CommSetupWidget class.
	 * 
	 * @return {@code null} if new connection is not present, the device otherwise.
	 */
	public ArrayList<String> getDeviceConnection() {
		return devicePage.getDeviceConnection();
	}
	
	/**
	 * Returns the device memory selected by the user.
	 * 
	 * @return plugin memory of the device.
	 */
	public String getDeviceMemory() {
		return devicePage.getDeviceMemory();
	}
	
	/**
	 * Returns whether the box of enable float support library hast marked or not
	 * 
	 * @return {@code true} enable float support library is marked, {@code false} otherwise
	 */
	public boolean getEnableFloat() {
		return devicePage.getEnableFloat();
	}
	
	public IConfigurationElement getIConfiguration() {
		return fConfigElement;
	}
}
