package com.pelviza.xbee.build.ui.wizards;

import com.pelviza.xbee.build.XBeeBuildUIImages;
import com.pelviza.xbee.build.ui.wizards.pages.XBeeExportProjectSelectionPage;
import com.pelviza.xbee.build.ui.wizards.pages.XBeeExportProjectSettingsPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * An XBee project export wizard, used to export an existing project to a
 * ZIP file.
 * 
 */
public class XBeeProjectExportWizard extends Wizard implements IExportWizard {

	// Constants.

	public static final String WIZARD_ID = "com.pelviza.xbee.build.wizards.XBeeProjectExport";
	public static final String WIZARD_NAME = "XBee project export wizard";

	public static final String END_LINE = "\r\n";

	/**
	 * Top-level project entries left out of the export. The names are compared against
	 * project-relative paths, so they act only at the root.
	 */
	public static final ArrayList<String> EXCLUDE_FILES = new ArrayList<String>();

	static {
		EXCLUDE_FILES.add(".settings");
		EXCLUDE_FILES.add(".cproject");
		EXCLUDE_FILES.add(".cwGeneratedFileSetLog");
		EXCLUDE_FILES.add(".project");
		EXCLUDE_FILES.add("ReferencedRSESystems.xml");
		EXCLUDE_FILES.add("SaAnalysispointsManager.apconfig");
		EXCLUDE_FILES.add("Debug");
		EXCLUDE_FILES.add("Release");
		EXCLUDE_FILES.add("Project_Settings");
	};

	// Variables.

	private IProject project;

	private String errorMessage = "";
	private XBeeExportProjectSelectionPage projectSelectionPage;
	private XBeeExportProjectSettingsPage projectSettingsPage;

	/**
	 * Class constructor. Instantiates a new {@link XBeeProjectExportWizard}
	 * object.
	 */
	public XBeeProjectExportWizard() {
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
		
		projectSelectionPage = new XBeeExportProjectSelectionPage(this, "Project selection page");
		projectSettingsPage = new XBeeExportProjectSettingsPage(this, "Export settings page");

		addPage(projectSelectionPage);
		addPage(projectSettingsPage);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		// Create the ZIP file.
		String destFileName = projectSettingsPage.getDestinationPath();
		ZipOutputStream zipFile = null;
		try {
			// Creating the stream truncates any existing file at the destination path.
			zipFile = new ZipOutputStream(new FileOutputStream(destFileName));
			// Add the project contents to the .zip file.
			addFolderToZip(zipFile, null, "data");

			// Add a project metadata file to the .zip.
			addFileToZip(zipFile, generateMetadataContents(), "project.metadata");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// This message assumes the path is a directory, but the same exception also covers
			// other reasons the file cannot be opened.
			errorMessage = "ZIP file is a directory instead of a file.";
			return false;
		} catch (CoreException e) {
			e.printStackTrace();
			errorMessage = "The resource to be added does not exist.";
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			errorMessage = "Error writing the ZIP file.";
			return false;
		} finally {
			// Closing the stream also finishes the ZIP central directory, so it runs on both the
			// success and the failure paths.
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		Object _project = selection.getFirstElement();

		if (_project instanceof IProject) {
			this.project = (IProject)_project;
		} else if (_project instanceof IAdaptable){
			IResource _adaptable = ((IResource)(((IAdaptable)_project).getAdapter(IResource.class)));
			if (_adaptable != null)
				this.project = _adaptable.getProject();
		}
	}

	/**
	 * Sets the wizard image descriptor.
	 */
	private void setImageDescriptor() {
		ImageDescriptor image = XBeeBuildUIImages.getImageDescriptor("IMG_WIZ_XBEE_PRJ");
		setDefaultPageImageDescriptor(image);
	}

	/**
	 * Returns the current XBee project.
	 * 
	 * @return The current XBee project.
	 * 
	 * @see IProject
	 */
	public IProject getProject() {
		return this.project;
	}

	/**
	 * Sets the XBee project to work with in this wizard.
	 *
	 * @param project The current XBee project.
	 * 
	 * @see IProject
	 */
	public void setProject(IProject project) {
		this.project = project;
	}

	/**
	 * Generates the contents to be added to the project metadata file.
	 * 
	 * @return The contents of the project metadata file.
	 * 
	 * @see XBeeProjectExportWizard#END_LINE
	 */
	private String generateMetadataContents() {
		String contents = "";
		HashMap<String, String> metadataValues = projectSettingsPage.getMetadataValues();
		for (String valueTag: metadataValues.keySet()) {
			// Each entry becomes one "key=value" line ended with CRLF, for example "name=foo\r\n".
			// HashMap order makes the line order unspecified. Backslashes are doubled, as the
			// import reads the file as properties.
			contents += valueTag + "=" + String.valueOf(metadataValues.get(valueTag)).replace("\\", "\\\\") + END_LINE;
		}
		return contents;
	}

	/**
	 * Adds the given folder contents to the given ZIP file.
	 * 
	 * @param zipFile The ZIP file for the contents to be added.
	 * @param folder The folder to add, or null to add the whole project.
	 * @param destPath The destination path within the ZIP file.
	 * 
	 * @throws CoreException if this member does not exist.
	 * @throws IOException if any IO error occurs while manipulating the ZIP file.
	 */
	private void addFolderToZip(ZipOutputStream zipFile, IFolder folder, String destPath) throws CoreException, IOException {
		IResource[] members;
		// A null folder means the project root, so the caller needs project to be set by init or
		// setProject first.
		if (folder == null)
			members = project.members();
		else
			members = folder.members();

		for (IResource member: members) {
			boolean excludeMember = false;

			// Do not add the contents of derived resources.
			if (member.isDerived())
				continue;

			for (String excludeFile: EXCLUDE_FILES) {
				// Only exact project-relative paths match, so these names are excluded only at the
				// project root; a nested "Debug" folder is still exported.
				if (member.getProjectRelativePath().toOSString().equals(excludeFile)) {
					excludeMember = true;
					break;
				}
			}

			if (!excludeMember) {
				if (member instanceof IFile) {
					addFileToZip(zipFile, (IFile)member, destPath);
				} else if (member instanceof IFolder) {
					// Recursing extends the destination path, for example "data" becomes
					// "data/Sources" for a root folder named Sources.
					addFolderToZip(zipFile, (IFolder)member, destPath + "/" + member.getName());
				}
			}
		}
	}

	/**
	 * Adds the given file to the given ZIP file.
	 * 
	 * @param zipFile The ZIP file for the contents to be added.
	 * @param file The file to add to the ZIP.
	 * @param destPath The destination path within the ZIP file.
	 * 
	 * @throws IOException if any IO error occurs while manipulating the ZIP file.
	 */
	private void addFileToZip(ZipOutputStream zipFile, IFile file, String destPath) throws IOException {
		byte[] buf = new byte[1024];
		// Reads the file from disk through its filesystem location, so contents not yet saved to
		// disk are not exported.
		FileInputStream in = new FileInputStream(new File(file.getLocation().toOSString()));
		zipFile.putNextEntry(new ZipEntry(destPath + "/" + file.getName()));

		int len;
		while ((len=in.read(buf)) > 0) {
			zipFile.write(buf, 0, len);
		}
		zipFile.closeEntry();
		in.close();
	}

	/**
	 * Adds a file to the given ZIP file.
	 * 
	 * @param zipFile The ZIP file for the contents to be added.
	 * @param textContent The text content for the text file to be added.
	 * @param destPath The destination path within the ZIP file.
	 * 
	 * @throws IOException if any IO error occurs while manipulating the ZIP file.
	 */
	private void addFileToZip(ZipOutputStream zipFile, String textContent, String destPath) throws IOException {
		zipFile.putNextEntry(new ZipEntry(destPath));
		// Written as UTF-8, the charset the import reads.
		zipFile.write(textContent.getBytes(StandardCharsets.UTF_8));
		zipFile.closeEntry();
	}

	/**
	 * Returns the error message description.
	 * 
	 * @return The error message description.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Clears the error message description.
	 */
	public void clearErrorMessage() {
		errorMessage = "";
	}
}
