/*
 * A wizard page that turns the samples the user picks into XBee workspace projects. createProjects
 * goes through the selected samples in order, reserving a project name and folder for each. For
 * each one it calls createProject, which runs a ProjectBuilderOperation in the wizard container,
 * copies the sample template, writes a readme and opens a starting file. Every recorded name then
 * gets a remote-system configuration that uses the device memory from the wizard. setVisible
 * preselects the platform filter from the module chosen on an earlier page, and projectNames and
 * cancelled carry state between these steps and the getters.
 */
package com.pelviza.xbee.build.ui.wizards.pages;

import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.workbench.project.sample.WorkbenchPrjSamplePlugin;
import com.pelviza.workbench.project.sample.core.IWorkbenchSample;
import com.pelviza.workbench.project.sample.ui.wizard.SamplesPage;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.build.XBeeBuildPlugin;
import com.pelviza.xbee.build.XBeeBuildUIImages;
import com.pelviza.xbee.build.internal.ProjectBuilderOperation;
import com.pelviza.xbee.build.internal.RSConfiguration;
import com.pelviza.xbee.build.ui.wizards.XBeeProjectWizard;
import com.pelviza.xbee.build.ui.wizards.XBeeSamplesWizard;
import com.pelviza.xbee.build.utils.ReadMeWriter;
import com.pelviza.xbee.models.modules.IXBeeModule;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

@SuppressWarnings("restriction")
public class XBeeSamplesPage extends SamplesPage {
	
	public static final String ENTRY_EXAMPLE = "> Example";
	public static final String ENTRY_PLATCORMS = "> Compatible platforms";
	public static final String ENTRY_CURRENT_PLATFORM = "> Current platform";
	public static final String ENTRY_DESCRIPTION = "> Description";
	public static final String END_LINE = "\r\n";
	
	/**
	 * Holds one entry per selected sample, in selection order, so index i in this list matches
	 * index i in selectedSamples.
	 */
	private ArrayList<String> projectNames = new ArrayList<String>();

	/** Set when the user cancels a creation operation. */
	private boolean cancelled;
	
	public XBeeSamplesPage(boolean checkTree, XBeeSamplesWizard wizard, String type) {
		super(checkTree, wizard, type);
		this.setTitle("Sample Selection");
		this.setDescription("Choose sample projects to create. " +
				"Select the name to get a description of the sample.");
	}
	
	@Override
	protected String getSamplePath() {
		// Only the XBee project type has a sample path: the absolute path of the XBee API
		// directory; any other type gets an empty string.
		if (getType().equals("com.pelviza.xbee.project.xbee")) {
			return new File(XBeePlugin.getDefault().getXBeeAPIDir()).getAbsolutePath();
		}
		return "";
	}
	
	@Override
	protected String getWindowTitle(String type) {
		// When the manager knows no name for the type, the title falls back to an empty string.
		if (getSampleProjectManager().getTypeName(type) != null)
			return getSampleProjectManager().getTypeName(type) + " sample application project wizard";
		else {
			return "";
		}
	}
	
	@Override
	protected ImageDescriptor getDefaultImageDecriptor(String type) {
		if (getType().equals("com.pelviza.xbee.project.xbee")) {
			return XBeeBuildUIImages.getImageDescriptor("IMG_WIZ_XBEE_PRJ");
		}
		return null;
	}
	
	@Override
	public boolean createProjects() {

		// Both fields are reset so that a second call does not carry over names or a cancel from
		// an earlier run.
		projectNames = new ArrayList<String>();
		cancelled = false;
		
		for (int i = 0; i < selectedSamples.size(); i++) {
			IWorkbenchSample sample = selectedSamples.get(i);
			IProject prj = WorkbenchPrjSamplePlugin.getWorkspace().getRoot().getProject(WorkbenchPlugin.getUniqueProjectName(sample.getID()));
			// The folder sits directly under the workspace root location and is created before the
			// builder runs, which it needs as the template copy target.
			File prjFile = new File(WorkbenchPrjSamplePlugin.getWorkspace().getRoot().getLocation().toFile(), prj.getName());
			
			if (!prjFile.exists())
				prjFile.mkdir();
			
			// The name is recorded before any attempt, so a sample that fails still appears here
			// and in getNumberOfCreatedProjects.
			projectNames.add(prj.getName());
			
			// Each sample gets at most five attempts at createProject, and a cancel ends them; after
			// the last failure the user gets one error dialog, and the loop moves on to the next sample.
			int retries = 5;
			boolean projectCreated = false;
			
			// Once cancelled is set by an interrupted run, later samples skip this loop entirely,
			// so each of them also gets the error dialog below.
			while ((retries > 0) && (projectCreated == false) && !cancelled) {								
				if (this.createProject(sample, prj, prjFile)) {
					projectCreated = true;					
				} else {
					WorkbenchPrjSamplePlugin.logError("** Sample Project: Error creating project " + prj.getName(), null);
					retries--;
				}
			}
			
			if (projectCreated == false) {
				final String projectName = prj.getName();
				// syncExec opens the dialog on the UI thread and waits until the user closes it
				// before the next sample starts.
				WorkbenchPrjSamplePlugin.getStandardDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						MessageDialog.openError(WorkbenchPrjSamplePlugin.getStandardDisplay().getActiveShell(), 
								"Error creating project", "Could not create project " + projectName);	
					}
				});
			}
		}
		
		// Configure the remote system for every project.
		for (int i = 0; i < projectNames.size(); i++) {
			IProject createdProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projectNames.get(i));

			// Same rule as in createProject: a bootloader attribute of "true"
			// (Boolean.parseBoolean ignores case) selects the bootloader type, and a missing or
			// other value keeps the XBee type.
			String projectType = "com.pelviza.xbee.project.xbee";
			if (selectedSamples.get(i).getAttribute("bootloader") != null
					&& Boolean.parseBoolean(selectedSamples.get(i).getAttribute("bootloader"))) 
			{
				projectType = "com.pelviza.xbee.project.bootloader";
			}

			// This runs for every recorded name, whether or not that project was created.
			RSConfiguration.configureRS(createdProject, projectType, ((XBeeSamplesWizard)wizard).getDeviceMemory());
		}
		
		return true;
	}
	
	/**
	 * Creates a new XBee API project according to the sample selected.
	 * 
	 * @param sample The sample selected.
	 * @param prj The project that has to be created.
	 * @param projFile The project file.
	 * 
	 * @return True if project was created sucessfully, false otherwise.
	 */
	protected boolean createProject (IWorkbenchSample sample, IProject prj, File projFile) {
		String projectType = "com.pelviza.xbee.project.xbee"; 
		if (sample.getAttribute("bootloader") != null
				&& Boolean.parseBoolean(sample.getAttribute("bootloader"))) {
			projectType = "com.pelviza.xbee.project.bootloader";
		}
		
		ProjectBuilderOperation op = new ProjectBuilderOperation(getShell(), prj.getName(), 
				XBeePlugin.getDefault().getXBeeAPIVersionSelection(),
				XBeePlugin.getXBeeAPIVersion(XBeePlugin.getDefault().getXBeeAPIDir()),
				!XBeePlugin.getDefault().getXBeeAPIVersionSelection(), 
				XBeePlugin.getDefault().getXBeeAPIDir(), 
				((XBeeSamplesWizard)wizard).getModule(),
				true, sample.getAttribute("app_string"),
				projectType, ((XBeeSamplesWizard)wizard).getEnableFloat());
		
		try {
			// run(true, true, op) forks the operation off the UI thread and lets the user cancel
			// it. A cancel arrives as InterruptedException, and a failure thrown inside op arrives
			// wrapped in InvocationTargetException.
			this.getContainer().run(true, true, op);
			
			// getError reports a failure that the operation handled itself without throwing.
			if (!op.getError()) {
				// copy template
				XBeeBuildPlugin.copyTemplate(projFile.getAbsolutePath(), sample, 
						((XBeeSamplesWizard)wizard).getDeviceType(), ((XBeeSamplesWizard)wizard).getDeviceMemory());
				
				// create readme file
				try {
					// A readme failure returns false, so the retry loop in createProjects runs the
					// whole build operation again.
					ReadMeWriter.writeReadMeFile(sample, prj);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				} catch (CoreException e) {
					e.printStackTrace();
					return false;
				}
				
				// update the perspective
				BasicNewProjectResourceWizard.updatePerspective(((XBeeSamplesWizard)wizard).getIConfiguration());
				
				// open the created file
				IFile fileToOpen = prj.getFile("config.xml");
				IFile mainFile = prj.getFile("Sources/main.c");
				// config.xml is preferred over Sources/main.c. If neither exists, nothing is
				// opened and the result is still true.
				if (fileToOpen.exists()) {
					XBeeProjectWizard.openCreatedFile(prj, fileToOpen, getShell());
				} else {
					if (mainFile.exists())
						XBeeProjectWizard.openCreatedFile(prj, mainFile, getShell());
				}
				
				return true;
			} else {
				return false;
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Setting cancelled stops the retry loop in createProjects, which then attempts no
			// further samples.
			cancelled = true;
			return false;
		}
	}
	
	@Override
	protected void addHelpContext(Composite container) {
		XBeeBuildPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(
				container, "com.pelviza.xbee.build.xbee_sample_select");
	}

	@Override
	protected String[] getSupportedPlatforms() {
		// Copies the long names of the supported modules into an array for the page's platform
		// list.
		return (String[])XBeePlugin.getDefault().getXBeeModulesManager().getSupportedModulesNamesLong().
				toArray(new String[XBeePlugin.getDefault().getXBeeModulesManager().getSupportedModulesNamesLong().size()]);
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		if (!visible)
			return;
		
		// Get the XBee module selected in previous page.
		String module = ((XBeeSamplesWizard)wizard).getDeviceType();
		String memory = ((XBeeSamplesWizard)wizard).getDeviceMemory();
		
		IXBeeModule xbModule = XBeePlugin.getDefault().getXBeeModulesManager().getModule(module);
		
		// Set memory
		xbModule.setMemory(memory);
		
		// Get the module notation to filter platforms variable
		String platformToFilter = xbModule.getModuleNameLong();
				
		// If device filter could be obtained and there is no selected samples
		// preselect filter by current platform
		if (!platformToFilter.equals("")) {
			// The filter is preset only when nothing is selected yet, so coming back to this page
			// keeps the user's earlier choices.
			if (selectedSamples == null || selectedSamples.isEmpty()) {
				// It is applied only if the platform list contains the module's long name. The
				// filter box is checked and the list is enabled before the selection, and
				// applyPlatformFilter runs last.
				if (platforms.indexOf(platformToFilter) != -1) {
					filterByPlatform.setSelection(true);
					platforms.setEnabled(true);
					platforms.select(platforms.indexOf(platformToFilter));
					applyPlatformFilter();
				}
			}
		}
	}
	
	/**
	 * Getter of the number of projects created.
	 * 
	 * @return the number of projects created.
	 */
	public int getNumberOfCreatedProjects () {
		// Counts every processed sample, including those whose creation failed.
		return projectNames.size();
	}
	
	/**
	 * Getter for the names of the projects created.
	 * 
	 * @return the names of the projects created.
	 */
	public ArrayList<String> getProjectNames () {
		return projectNames;
	}
}
