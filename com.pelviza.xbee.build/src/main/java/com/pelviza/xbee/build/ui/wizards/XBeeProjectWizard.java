package com.pelviza.xbee.build.ui.wizards;

import com.pelviza.workbench.project.sample.WorkbenchPrjSamplePlugin;
import com.pelviza.xbee.build.XBeeBuildPlugin;
import com.pelviza.xbee.build.XBeeBuildUIImages;
import com.pelviza.xbee.build.internal.ProjectBuilderOperation;
import com.pelviza.xbee.build.internal.RSConfiguration;
import com.pelviza.xbee.build.ui.wizards.pages.XBeeDeviceSettingsWizardPage;
import com.pelviza.xbee.build.ui.wizards.pages.XBeeNameLocationPage;
import com.pelviza.xbee.models.modules.AbstractXBeeModule;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * The Class XBeeProjectWizard.
 */
@SuppressWarnings("restriction")
public class XBeeProjectWizard  extends Wizard implements INewWizard, IExecutableExtension {

	/**
	 * The ID of the new project wizard. 
	 */
	public static final String WIZARD_ID = "com.pelviza.xbee.build.wizards.XBeeProject";
	/**
	 * The ID of the new XBee project type description. 
	 */
	public static final String PROJECT_TYPE_ID = "com.pelviza.xbee.build.projects.XBeeProject";
	
	public static final String WIZARD_NAME = "XBee application project wizard";
	
	/** The lib folder example. */
	public static final String TEMPLATE_FOLDER_LIB = "Lib";
	 /**
	 * The project files folder example.
	 */
	public static final String TEMPLATE_FOLDER_HEADERS = "Project_Headers";
	/** The settings folder example. */
	public static final String TEMPLATE_FOLDER_SETTINGS = "Project_Settings";
	 /**
	 * The sources folder example.
	 */
	public static final String TEMPLATE_FOLDER_SOURCES = "Sources";


	/**
	 * Stored in a field in the setInitializationData method.
	 */
	private IConfigurationElement fConfigElement;
	
	/** Set when the user cancels the creation operation. */
	private boolean cancelled;
	
	// widgets  
	XBeeNameLocationPage projectPage;
	
	XBeeDeviceSettingsWizardPage devicePage;

	
	
	
	/**
	 * Constructs a new wizard to create a project with XBee capabilities.
	 */
	public XBeeProjectWizard() {
		// The image descriptor is set before the pages are built, so that pages created afterwards
		// pick up the default image.
		super();
		initializeDefaultPageImageDescriptor();
		projectPage = new XBeeNameLocationPage("Name and Location", "Project name and location", "Select the new project name and location");
		
		devicePage = new XBeeDeviceSettingsWizardPage("Device settings page", null, null, "com.pelviza.xbee.build.xbee_device");  //$NON-NLS-1$//$NON-NLS-2$
		
		setNeedsProgressMonitor(true);
		this.setWindowTitle(WIZARD_NAME);
	}
	
	/**
	 * Returns the XBee project name.
	 * 
	 * @return The new XBee project name.
	 */
	public String getProjectName() {
		return projectPage.getProjectName();
	}
	
	/**
	 * Tells whether the default location should be used or not.
	 * 
	 * @return {@code true} if the project should be stored at the 
	 *         default location or not, {@code false} otherwise.
	 */
	public boolean useDefaultLocation() {
		return projectPage.useDefaultLocation();
	}
	
	/**
	 * Returns the location of the new XBee project.
	 * 
	 * @return The new XBee project location.
	 */
	public String getProjectLocation() {
		// The project folder is the chosen parent location plus the project name.
		return projectPage.getLocationPath().append(getProjectName()).toOSString();
	}
	
	/**
	 * Returns the type ID of the new project.
	 * 
	 * @return The type ID of the new project.
	 */
	public String getProjectTypeId() {
		return PROJECT_TYPE_ID;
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
	
	/**
	 * Returns whether the box of use XBee API Version has marked or not.
	 * 
	 * @return {@code true} use API Version is marked, {@code false} otherwise
	 */
	public boolean getUseXBeeAPIVersion() {
		return projectPage.getUseXBeeAPIVersion();
	}
		
	/**
	 * Returns the current version of XBee API.
	 * 
	 * @return {@code null} if use XBee API Version button is false,
	 * 	the version otherwise.
	 */
	public String getXBeeAPIVersion() {
		return projectPage.getXBeeAPIVersion();
	}
	
	/**
	 * Returns whether the box of use XBee API custom has marked or not.
	 * 
	 * @return {@code true} use XBee API custom is marked, {@code false} otherwise
	 */
	public boolean getUseXBeeAPICustom() {
		return projectPage.getUseXBeeAPICustom();
	}
	
	/**
	 * Returns the custom XBee API value.
	 * 
	 * @return The custom XBee API value.
	 */
	public String getXBeeAPICustom() {
		return projectPage.getXBeeAPICustom();
	}
	
	/**
	 * Returns whether the box of write XBee Header has marked or not.
	 * 
	 * @return {@code true} create header is marked, {@code false} otherwise
	 */
	public boolean getWriteHeader() {
		return projectPage.getWriteHeader();
	}
	
	/**
	 * Returns the current version of App.
	 * 
	 * @return {@code null} if create header button is false,
	 * 	the version otherwise.
	 */
	public String getAppVersion() {
		return projectPage.getAppVersion();
	}
		
	@Override
	public void addPages() {
		addPage(projectPage);
		addPage(devicePage);
	}
	
	  /**
	   * Creates a wizard image descriptor.
	   */
	  protected void initializeDefaultPageImageDescriptor() {
		  // Called for its side effect of making sure the plugin instance exists before the image
		  // registry is queried. The return value is ignored.
		  XBeeBuildPlugin.getDefault();
	    ImageDescriptor desc = XBeeBuildUIImages.getImageDescriptor(
	      "IMG_WIZ_XBEE_PRJ");
	    setDefaultPageImageDescriptor(desc);
	  }  
	  
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}
	
	protected IFile performAdditionalOperations(IProject project) {
		return null;
	}
	
	@Override
	public boolean canFinish() {
		return super.canFinish();
	}
	
	/**
	 * Creates a new project resource with the selected name.
	 * <p>
	 * In normal usage, this method is invoked after the user has pressed Finish on
	 * the wizard; the enablement of the Finish button implied that all controls 
	 * on this page currently contain valid values.
	 * </p>
	 *
	 * @return {@code true} if the project was created, {@code false} otherwise
	 */
	@Override
	public boolean performFinish() {
	    // Makes up to five attempts to create the project and stops at the first success. Each
	    // failed attempt is logged under the project name, so five failures leave five log
	    // entries.
	    int retries = 5; // 5 times
	    boolean projectCreated = false;
	    cancelled = false;
	    
	    // The loop exits when createProject reports success, when the user cancels, or when the
	    // retry counter reaches zero. The value returned is the outcome of the last attempt.
	    while (retries > 0 && !projectCreated && !cancelled) {
	      if (createProject())
	        projectCreated = true;
	      else if (!cancelled) {
	    	  WorkbenchPrjSamplePlugin.logError("** Standard Project: Error creating project "
	            + getProjectName(), null);
	      }
	      retries--;
	    }
	    return projectCreated;
	}
	
	/**
	 * Creates the project in the workspace.
	 * 
	 * @return {@code true} if the project was created, {@code false} otherwise.
	 */
	private boolean createProject(){
		try{
			// create the new project operation
			ProjectBuilderOperation op = new ProjectBuilderOperation(getShell(), getProjectName(), 
					getUseXBeeAPIVersion(), getXBeeAPIVersion(), getUseXBeeAPICustom(), getXBeeAPICustom(),
					getModule(), getWriteHeader(), getAppVersion(), "com.pelviza.xbee.project.xbee", getEnableFloat());
			
			// The operation runs forked and cancelable. A cancel surfaces as InterruptedException
			// or OperationCanceledException, which createProject records as a cancel and turns
			// into false, so performFinish stops without retrying.
			getContainer().run(true, true, op);
			// When the operation reports an error, no exception is thrown. Returning false here
			// makes performFinish retry without touching the perspective or the run settings.
			if (op.getError())
				return false;

			// update the perspective when succeed creating project
			BasicNewProjectResourceWizard.updatePerspective(fConfigElement);
			// The project is looked up by name again here, after the operation finished. The name
			// must match the one passed to ProjectBuilderOperation above.
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
			// The same project type id as the operation is used, so the run configuration matches
			// the project that was built. The memory value comes from the device page.
			RSConfiguration.configureRS(project, "com.pelviza.xbee.project.xbee", getDeviceMemory());
			// Opens config.xml at the project root. openCreatedFile still returns true if that
			// file is absent, because the lookup only builds a handle.
			IFile file = project.getFile("config.xml");
			openCreatedFile(project, file, getShell());
			return true;
					
		} catch (InvocationTargetException e) {
			// Only InvocationTargetException is logged. Interrupts and cancels return false
			// silently.
			XBeeBuildPlugin.logError(WIZARD_NAME, e);
			return false;
		} catch (InterruptedException e) {
			cancelled = true;
			return false;
		} catch (OperationCanceledException e){
			cancelled = true;
			return false;
		}
	}

	/**
	 * Open the file in an editor and typically select any content.
	 *
	 * @param project the project.
	 * @param file the file to be opened.
	 * @param shell the parent shell.
	 * @return boolean true if successful, false otherwise.
	 */
	public static boolean openCreatedFile(IProject project, IFile file,
	    Shell shell) {
	  if (project != null && file != null) {
	    try {
	      // The project is refreshed before selecting or opening the file, so that files the
	      // operation wrote on disk are visible to the workspace.
	      project.refreshLocal(IResource.DEPTH_INFINITE,
	        new NullProgressMonitor());
	      BasicNewResourceWizard.selectAndReveal(file, XBeeBuildPlugin
	        .getDefault().getWorkbench().getActiveWorkbenchWindow());
	      IWorkbenchWindow window = XBeeBuildPlugin.getDefault()
	      		.getWorkbench().getActiveWorkbenchWindow();
	      // With no active window or page, nothing is opened, yet the method still reports
	      // success.
	      if (window != null) {
	        IWorkbenchPage page = window.getActivePage();
	        if (page != null) {
	          IDE.openEditor(page, file, true);
	          // The editor is looked up through the file input after opening. Only text editors
	          // get the cursor move.
	          IEditorPart editorPart = window.getActivePage().findEditor(
	            new FileEditorInput(file));
	          if (editorPart instanceof ITextEditor) {
	            // Move the cursor to a fixed offset in the opened file.
	            ((ITextEditor) editorPart).selectAndReveal(999, 0);
	          }
	        }
	      }
	      return true;
	    } catch (CoreException e) {
	      ErrorDialog.openError(shell, "Open file problems", null, e
	        .getStatus());
	      return false;
	    }
	  }
	  // Reached only when the project or the file is null.
	  return false;
	}
	
	/**
	 * Gets the line delimiter to use for the specified project.  The value
	 * is read from the project (or instance scope) org.eclipse.core.runtime
	 * line.separator value, defaulting to the system property line separator
	 * if not defined at the project level.
	 * 
	 * @param project the project or null.
	 * @return the line delimiter to use.
	 */
	public static String getLineDelimiterPreference(IProject project) {
	    // Precedence is the project-scope setting, then the instance-scope setting, then the
	    // system line.separator property. If even that property is unset, "\n" is used.
	    if (project != null) {
	    	//Check the current line.separator preference for the project and use that if
	    	//found.
	    	IScopeContext[] scopeContext = { new ProjectScope(project) };
	    	String lineDelimiter =                  
	    		Platform.getPreferencesService().getString(Platform.PI_RUNTIME, 
	    				Platform.PREF_LINE_SEPARATOR, null, scopeContext);
	    	// A null here means the project scope has no value, so the lookup falls through to the
	    	// instance scope.
	    	if (lineDelimiter != null)
	    		return lineDelimiter;
	    }

	    //Check the preference for this instance of eclipse.
	    IScopeContext[] scopeContext = { new InstanceScope() };
	    //Use the system property as a default    
	    String platformDefault = System.getProperty("line.separator", "\n"); //$NON-NLS-1$//$NON-NLS-2$

	    // Get the line delimiter preference for Eclipse runtime
	    return Platform.getPreferencesService().getString(
	    		Platform.PI_RUNTIME, Platform.PREF_LINE_SEPARATOR, platformDefault, scopeContext);
	}
	
	/**
	 * Builds a date as "day MonthName year", for example "7 March 2024". Calendar.MONTH is zero
	 * based, hence the +1 before the name lookup.
	 */
	public static String getDate()
	{
		Calendar cal = new GregorianCalendar();
		String date = cal.get(Calendar.DAY_OF_MONTH) +" "+ getMonthName(cal.get(Calendar.MONTH)+1) +" "+ cal.get(Calendar.YEAR);
		
		return date;
	}
	
	/**
	 * Expects a one-based month from 1 to 12. Any other value yields the empty string.
	 */
	public static String getMonthName(int month)
	{
		String retMonth = "";
		
		switch(month){
		case 1:
			retMonth = "January";
			break;
		case 2:
			retMonth = "February";
			break;
		case 3:
			retMonth = "March";
			break;
		case 4:
			retMonth = "April";
			break;
		case 5:
			retMonth = "May";
			break;
		case 6:
			retMonth = "June";
			break;
		case 7:
			retMonth = "July";
			break;
		case 8:
			retMonth = "August";
			break;
		case 9:
			retMonth = "September";
			break;
		case 10:
			retMonth = "October";
			break;
		case 11:
			retMonth = "November";
			break;
		case 12:
			retMonth = "December";
			break;
		}
		return retMonth;
	}
	
	/**
	 * Shows an error message when the ProjectBuilderOperation fails.
	 * 
	 * @param message
	 * 				The message to show
	 */
	private void showError(final String message){
		// Runs the dialog on the UI thread through syncExec, so it can be called from the worker
		// thread of the operation. The caller blocks until the dialog closes.
		XBeeBuildPlugin.getStandardDisplay().syncExec(
				new Runnable() {
					public void run() {
						MessageDialog.openError(
								getShell(),
								"Error",
								message);
					}
				});
	}

	@Override
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		// Kept so that performFinish can switch to the perspective declared by the wizard
		// extension.
		fConfigElement = config;
	}
	
}
