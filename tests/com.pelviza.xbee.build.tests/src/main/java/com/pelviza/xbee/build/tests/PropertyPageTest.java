/*
 * Checks that changing a project's library from its XBee property page relinks the sources and
 * rewrites the generated files. The test creates a project with the wizard, copies the installed
 * library to a temporary folder, and opens the project's XBee page without blocking. It then
 * switches the library path to the copy, answers the confirmation dialog and applies. Finally it
 * checks the stored project values, the locations of the linked folders, the XBEEPATH variable,
 * the legend in main.c and the configuration header. Cleanup closes the editors and then deletes
 * the b5app project.
 */
package com.pelviza.xbee.build.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.xbee.XBeePlugin;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * B5: the XBee property page of a project changes its library: the sources are linked to the new
 * library, and the main.c legend and the configuration header are written.
 */
public class PropertyPageTest {

	static final String PAGE = "com.pelviza.xbee.build.properties.XBeePrjPropertyPage";

	@AfterEach
	void cleanUp() throws Exception {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		Ui.delete("b5app");
	}

	@Test
	void changesTheLibrary() throws Exception {
		IProject project = Projects.create("b5app", "XBee ZB (S2B)", "32KB", false);
		File library = Projects.copyLibrary("2.0.0");

		// PAGE is both the page to show and the only entry of the filter array, so the dialog
		// holds the XBee page alone.
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(Ui.shell(), project, PAGE, new String[] { PAGE }, null);
		// Without this, open() would block the test until a user closed the dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// The read-only labels must show the device and memory chosen in the wizard.
		assertEquals("XBee ZB (S2B)", Ui.after(dialog.getShell(), "XBee device: ", Label.class).getText());
		assertEquals("32KB", Ui.after(dialog.getShell(), "Memory size: ", Label.class).getText());
		Ui.press(Ui.button(dialog.getShell(), "Specify an XBee Firmware Library path:"));
		Ui.type(Ui.after(dialog.getShell(), "Specify an XBee Firmware Library path:", Text.class), library.getPath());
		// The poll is armed before Apply is pressed because press delivers the Selection event
		// synchronously. A question opened by that handler is answered from the timer while the
		// dialog waits.
		List<String> asked = Ui.whenOpens("XBee Firmware Libary path changed", shell -> Ui.press(Ui.button(shell, "Yes")));
		Ui.press(Ui.button(dialog.getShell(), "Apply"));
		dialog.close();

		// whenOpens adds the title at most once, so this proves the question appeared.
		assertEquals(List.of("XBee Firmware Libary path changed"), asked);
		assertEquals("true", XBeePlugin.getProjectValue(project, "USEXBEEAPICUSTOM"));
		assertEquals(library.getPath(), XBeePlugin.getProjectValue(project, "XBEEAPICUSTOM"));
		// The src and headers folders must resolve into the copied library, at src and
		// src/headers.
		assertEquals(new File(library, "src"), project.getFolder("src").getLocation().toFile());
		assertEquals(new File(library, "src/headers"), project.getFolder("headers").getLocation().toFile());
		assertEquals(library.toURI(), project.getPathVariableManager().getURIValue("XBEEPATH"));
		assertTrue(Ui.read(project, "Sources/main.c").startsWith("/***** XBEE APPLICATION PROJECT *****"));
		assertTrue(Ui.read(project, "Sources/main.c").contains("PINS LEGEND"));
		assertTrue(Ui.read(project, "Project_Headers/xbee_config.h").contains("#ifndef __XBEE_CONFIG_H_"));
	}
}
