/*
 * Exports a project whose description holds a line break, backslashes and an accent, then deletes
 * both the project and its library. The ZIP is then opened in the import wizard. The test checks
 * that the description and library path are shown as written, and that the missing library is
 * reported with an installed version offered. After finishing, the new project uses that installed
 * version.
 */
package com.pelviza.xbee.build.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.internal.FileUtils;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The project metadata that the export writes and the import reads back: values with line breaks,
 * backslashes and accents, and a library that is not installed any more.
 */
public class MetadataTest {

	@AfterEach
	void cleanUp() throws Exception {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		Ui.delete("metaapp", "metacopy");
	}

	@Test
	void theImportReadsWhatTheExportWrote() throws Exception {
		File library = Projects.copyLibrary("3.0.0");
		IProject original = Projects.create("metaapp", "XBee ZB (S2B)", "32KB", false, library);
		// Each special character here would be altered if the export or the import escaped or
		// decoded it wrongly.
		String description = "First line\nSecond line: C:\\lib\\xbee, Café";
		File zip = Projects.export(original, description);
		// Deleting the original lets the import keep the name metaapp; removing the library
		// directory makes the import find it missing.
		Ui.delete("metaapp");
		FileUtils.deleteCompleteDir(library);

		WizardDialog dialog = Projects.openImport(zip);
		// The first multi-line text of the dialog holds the description; its line ends are turned
		// from CRLF to LF before the comparison.
		Text shown = Ui.all(dialog.getShell(), Text.class).stream().filter(text -> (text.getStyle() & SWT.MULTI) != 0)
				.findFirst().get();
		assertEquals(description, shown.getText().replace("\r\n", "\n"));
		assertEquals(library.getPath(), Ui.after(dialog.getShell(), "XBee Firmware Library version:", Label.class).getText());

		// The library is not installed: an installed version is to be chosen, and is used.
		assertTrue(Ui.all(dialog.getShell(), Label.class).stream()
				.anyMatch(label -> label.getText().startsWith("The project library could not be found")));
		// Version 1.0.0 is preselected, and finishing without a change keeps it, so the src link
		// then points into the installed 1.0.0 directory.
		assertEquals("1.0.0", Ui.after(dialog.getShell(), "Use a different library version", Combo.class).getText());
		Ui.finish(dialog);
		IProject project = Ui.project("metaapp");
		assertEquals("true", XBeePlugin.getProjectValue(project, "USEXBEEAPIVERSION"));
		assertEquals("1.0.0", XBeePlugin.getProjectValue(project, "XBEEAPIVERSION"));
		String installed = XBeePlugin.getXBeeAPIDirectory(XBeePlugin.getDefault().getXBeeDirPreference(), "1.0.0");
		assertEquals(new File(installed, "src"), project.getFolder("src").getLocation().toFile());
	}
}
