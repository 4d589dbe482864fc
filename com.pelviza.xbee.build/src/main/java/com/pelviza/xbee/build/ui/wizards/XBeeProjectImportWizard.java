package com.pelviza.xbee.build.ui.wizards;

import com.pelviza.workbench.project.sample.WorkbenchPrjSamplePlugin;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.build.XBeeBuildUIImages;
import com.pelviza.xbee.build.internal.ProjectBuilderOperation;
import com.pelviza.xbee.build.internal.RSConfiguration;
import com.pelviza.xbee.build.ui.wizards.pages.XBeeImportProjectSettingsPage;
import com.pelviza.xbee.models.modules.AbstractXBeeModule;
import com.pelviza.xbee.models.modules.IXBeeModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * A XBee project import wizard, used to import a project exported to a
 * ZIP file into the workspace.
 */
public class XBeeProjectImportWizard extends Wizard implements IImportWizard {

	// Constants.

	public final static String WIZARD_ID = "com.pelviza.xbee.build.wizards.XBeeProjectImport";
	public final static String WIZARD_NAME = "XBee project import wizard";

	// Variables.

	private XBeeImportProjectSettingsPage projectSettingsPage;

	private boolean stopRetrying;

	/**
	 * Class constructor. Instantiates a new {@link XBeeProjectImportWizard}
	 * object.
	 */
	public XBeeProjectImportWizard() {
		setWindowTitle(WIZARD_NAME);
		setImageDescriptor();
		setNeedsProgressMonitor(true);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		super.addPages();

		projectSettingsPage = new XBeeImportProjectSettingsPage("Import settings page");

		addPage(projectSettingsPage);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		int retries = 5;
		boolean projectCreated = false;
		// The project build is attempted up to 5 times. A failure is logged and retried until one
		// attempt succeeds or the user cancels.
		stopRetrying = false;
		while (retries > 0 && projectCreated == false && !stopRetrying) {
			if (createProject() == true) {
				projectCreated = true;
			} else {
				WorkbenchPrjSamplePlugin.logError("** Import Project: Error creating project " + projectSettingsPage.getProjectID(), null);
			}
			--retries;
		}
		return projectCreated;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	/**
	 * Sets the wizard image descriptor.
	 */
	private void setImageDescriptor() {
		ImageDescriptor image = XBeeBuildUIImages.getImageDescriptor("IMG_WIZ_XBEE_PRJ");
		setDefaultPageImageDescriptor(image);
	}

	/**
	 * Creates an XBee project to be imported.
	 * 
	 * @return True if the XBee project was created successfully, false otherwise.
	 * 
	 * @see IProject
	 */
	private boolean createProject() {
		// Get values from the settings page.
		String projectType = projectSettingsPage.getProjectNature();
		String projectName = projectSettingsPage.getProjectID();
		String xbeeAPIVersion = null;
		String customXBeeAPIVersion = null; 
		String xbeeModuleType = projectSettingsPage.getXBeeModuleType();
		String xbeeMemorySize = projectSettingsPage.getMemorySize();
		String appVersionString = projectSettingsPage.getApplicationVersionString();

		// Set the hardware and version.
		IXBeeModule xbeeModule = XBeePlugin.getDefault().getXBeeModulesManager().getModule(xbeeModuleType);
		// This dereferences the module right away, so the module type from the settings page must
		// resolve to a known module.
		xbeeModule.setMemory(xbeeMemorySize);

		// Only one of the two version strings is set; the other stays null and the operation gets
		// a matching pair of flags.
		boolean isCustomLibraryVersion = projectSettingsPage.getIsCustomLibraryVersion();
		if (isCustomLibraryVersion) {
			customXBeeAPIVersion = projectSettingsPage.getLibraryVersion();
		} else {
			xbeeAPIVersion = projectSettingsPage.getLibraryVersion();
		}
		boolean writeHeader = projectSettingsPage.getWriteHeader();
		boolean useFloating = projectSettingsPage.getUseFloatingPoint();

		// Create the project structure.
		ProjectBuilderOperation op = new ProjectBuilderOperation(this.getShell(), projectName,
				!isCustomLibraryVersion, xbeeAPIVersion, isCustomLibraryVersion, customXBeeAPIVersion,
				(AbstractXBeeModule)xbeeModule, writeHeader, appVersionString, projectType, useFloating);

		try {
			// The build runs forked and cancelable; an exception counts as a failed attempt and
			// may be retried, while a cancel stops further attempts.
			this.getContainer().run(true, true, op);
			if (op.getError()) {
				return false;
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			stopRetrying = true;
			return false;
		}

		// Get the created project.
		IProject project = WorkbenchPrjSamplePlugin.getWorkspace().getRoot().getProject(projectName);

		// Unzip the data folder.
		if (!unZipData(project, projectSettingsPage.getZipFile())) {
			// A failed extraction is not retried: the archive reads the same on every attempt.
			stopRetrying = true;
			projectSettingsPage.setErrorMessage("The project data could not be extracted from the archive.");
			return false;
		}

		// Get the project references.
		IFile configFile = project.getFile("config.xml");
		IFile mainFile = project.getFile("Sources/main.c");

		// Open the references.
		if (configFile.exists()) {
			// config.xml is preferred over Sources/main.c as the file to open; if neither exists,
			// nothing is opened.
			XBeeProjectWizard.openCreatedFile(project, configFile, getShell());
		} else if (mainFile.exists()) {
			XBeeProjectWizard.openCreatedFile(project, mainFile, getShell());
		}

		// Configure the project for remote systems.
		RSConfiguration.configureRS(project, projectType, xbeeMemorySize);

		return true;
	}

	/**
	 * Unzips all the information contained in the given ZIP file and adds 
	 * it inside the given project. Errors are printed and reported through
	 * the return value.
	 * 
	 * @param project The project to extract the ZIP information to.
	 * @param zipFilePath The path to the ZIP file to read.
	 * 
	 * @return True if the data was extracted successfully, false otherwise.
	 */
	private boolean unZipData(IProject project, String zipFilePath) {
		ZipInputStream in = null;
		OutputStream out = null;
		String destPath = project.getLocation().toOSString();
		try {
			in = new ZipInputStream(new FileInputStream(zipFilePath));
			ZipEntry entry = null;
			while((entry = in.getNextEntry()) != null) {
				// We skip the metadata file since it is not part of the data.
				if(entry.getName().equals("project.metadata")) continue;

				String outFilename = entry.getName();
				// Remove the leading "data/" folder from the entry path.
				if (outFilename.startsWith("data/")) {
					// Removes the first "data/" prefix, for example "data/Sources/main.c" becomes
					// "Sources/main.c".
					outFilename = outFilename.substring(outFilename.indexOf("data") + "data".length() + 1);
				}

				// Skip entries that would be extracted outside the project folder.
				if (!new File(destPath, outFilename).getCanonicalPath()
						.startsWith(new File(destPath).getCanonicalPath() + File.separator)) continue;

				if(entry.isDirectory()) {
					new File(destPath, outFilename).mkdirs();
				} else {
					File outFile = new File(destPath, outFilename);
					// The export writes no directory entries, so the folders are made here.
					outFile.getParentFile().mkdirs();
					if(!outFile.exists()) {
						outFile.createNewFile();
					}
					out = new FileOutputStream(outFile);
					byte[] buf = new byte[1024];
					int len;
					// in.read returns only the current entry's bytes, ending at its boundary.
					while((len=in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					out.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Extraction errors are printed and make project creation fail.
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}
}
