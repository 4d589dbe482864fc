/*
 * Exports a project and imports its ZIP while the original is still in the workspace, so the
 * wizard must ask for a new project ID. The test checks the conflict message, the page error and
 * the disabled Finish button. It then types a new ID, finishes, and compares the copy's files and
 * project values with the original's.
 */
package com.pelviza.xbee.build.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.xbee.XBeePlugin;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * B3: the import wizard creates a project from an exported ZIP file, under a new name when the
 * project is still in the workspace.
 */
public class ImportWizardTest {

	@AfterEach
	void cleanUp() throws Exception {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		Ui.delete("b3app", "b3copy");
	}

	@Test
	void importsAnExportedProject() throws Exception {
		// The 128KB memory and floating point on differ from the other tests, so the copy's linker
		// file, DEVICEMEMORY and ENABLEFLOAT show that these values came from the ZIP.
		IProject original = Projects.create("b3app", "XBee ZB (S2B)", "128KB", true);
		original.getFolder("docs").create(true, true, null);
		original.getFile("docs/notes.txt").create(new ByteArrayInputStream("notes".getBytes()), true, null);
		File zip = Projects.export(original, "A demo");

		WizardDialog dialog = Projects.openImport(zip);
		// The name is taken: a new one is asked for.
		assertTrue(Ui.all(dialog.getShell(), Label.class).stream()
				.anyMatch(label -> label.getText().startsWith("A project with that name already exists")));
		// Until another ID is typed the page keeps this error and Finish stays disabled.
		assertEquals("You need to specify the new project ID value.", dialog.getCurrentPage().getErrorMessage());
		assertFalse(Ui.button(dialog.getShell(), IDialogConstants.FINISH_LABEL).isEnabled());
		Ui.type(Ui.after(dialog.getShell(), "Use a different project ID:", Text.class), "b3copy");
		Ui.finish(dialog);

		IProject project = Ui.project("b3copy");
		assertTrue(project.hasNature("com.pelviza.xbee.build.XBeePrjNature"));
		assertEquals("notes", Ui.read(project, "docs/notes.txt"));
		// The main file still names b3app, and APPVERSION stays b3app too: the import renames only
		// the project.
		assertTrue(Ui.read(project, "Sources/main.c").contains("b3app: main file"));
		assertTrue(Ui.read(project, "Project_Settings/Linker_Files/Project.prm").contains("128KB"));
		assertEquals("XBee ZB (S2B)", XBeePlugin.getProjectValue(project, "DEVICETYPE"));
		assertEquals("128KB", XBeePlugin.getProjectValue(project, "DEVICEMEMORY"));
		assertEquals("true", XBeePlugin.getProjectValue(project, "ENABLEFLOAT"));
		assertEquals("b3app", XBeePlugin.getProjectValue(project, "APPVERSION"));
		assertEquals("1.0.0", XBeePlugin.getProjectValue(project, "XBEEAPIVERSION"));
	}
}
