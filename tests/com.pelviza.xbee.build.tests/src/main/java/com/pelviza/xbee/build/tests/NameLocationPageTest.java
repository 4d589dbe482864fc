package com.pelviza.xbee.build.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelviza.xbee.XBeePlugin;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The rules of the name and library page of the new XBee project wizard: the messages for a name
 * already taken and for a library path that is missing or no library, and a typed library path
 * that the project then uses.
 */
public class NameLocationPageTest {

	/**
	 * Editors are closed before the projects are deleted, so no editor stays open on a deleted
	 * file.
	 */
	@AfterEach
	void cleanUp() throws Exception {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		// Both names the test may leave behind are removed, so a rerun can create "taken" again
		// and finds "b1custom" free.
		Ui.delete("taken", "b1custom");
	}

	@Test
	void checksTheNameAndTheLibraryPath() throws Exception {
		IProject taken = Ui.project("taken");
		// The project must exist before its name is typed, or the page has nothing to report.
		taken.create(null);
		WizardDialog dialog = Ui.open(Ui.newWizard(Projects.PROJECT_WIZARD));
		Text name = Ui.after(dialog.getShell(), "Project name:", Text.class);
		Ui.type(name, "taken");
		assertEquals("A project with that name already exists in the workspace.", dialog.getCurrentPage().getErrorMessage());
		assertFalse(Ui.button(dialog.getShell(), IDialogConstants.NEXT_LABEL).isEnabled());
		Ui.type(name, "b1custom");
		assertNull(dialog.getCurrentPage().getErrorMessage());

		// The custom path option is chosen first; the path field is the Text that follows its
		// button.
		Ui.press(Ui.button(dialog.getShell(), "Specify an XBee Firmware Library path:"));
		Text path = Ui.after(dialog.getShell(), "Specify an XBee Firmware Library path:", Text.class);
		Ui.type(path, "/nonexistent/xbee");
		assertEquals("/nonexistent/xbee is not an existing directory.", dialog.getCurrentPage().getErrorMessage());
		// An existing but empty folder passes the directory check and so reaches the library
		// check.
		String folder = Files.createTempDirectory("nolib").toString();
		Ui.type(path, folder);
		assertEquals(folder + " is not an XBee Firmware Library directory.", dialog.getCurrentPage().getErrorMessage());

		// A typed library path is the one the project uses.
		File library = Projects.copyLibrary("2.0.0");
		// The copy lies outside the XBee folder, so the values below can only point at it if the
		// typed path was used.
		Ui.type(path, library.getPath());
		assertNull(dialog.getCurrentPage().getErrorMessage());
		Ui.next(dialog);
		Ui.finish(dialog);
		IProject project = Ui.project("b1custom");
		assertEquals("true", XBeePlugin.getProjectValue(project, "USEXBEEAPICUSTOM"));
		assertEquals(library.getPath(), XBeePlugin.getProjectValue(project, "XBEEAPICUSTOM"));
		assertEquals(new File(library, "src"), project.getFolder("src").getLocation().toFile());
		assertEquals(library.toURI(), project.getPathVariableManager().getURIValue("XBEEPATH"));
	}
}
