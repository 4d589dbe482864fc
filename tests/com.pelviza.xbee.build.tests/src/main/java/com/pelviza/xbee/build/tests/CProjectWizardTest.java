/*
 * Drives the CDT new C project wizard to its XBee page, fills each control on it and finishes. The
 * values are then read back from the created project through XBeePlugin.getProjectValue. The
 * project is deleted after the test.
 */
package com.pelviza.xbee.build.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelviza.xbee.XBeePlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * B8: the XBee page of the C project wizard; its operation stores the page values in the new
 * project.
 */
public class CProjectWizardTest {

	@AfterEach
	void cleanUp() throws Exception {
		Ui.delete("b8app");
	}

	@Test
	void storesTheXBeeValuesInTheProject() throws Exception {
		WizardDialog dialog = Ui.open(Ui.newWizard("org.eclipse.cdt.ui.wizards.NewCWizard1"));
		Ui.type(Ui.after(dialog.getShell(), "Project name:", Text.class), "b8app");
		// The first page only takes the name; the title check confirms the XBee page came next
		// before its controls are looked up.
		Ui.next(dialog);
		assertEquals("XBee application project options", dialog.getCurrentPage().getTitle());
		Ui.select(Ui.after(dialog.getShell(), "Select an XBee Firmware Library version:", Combo.class), "1.0.0");
		// After this press WRITEHEADER is expected to read "true".
		Ui.press(Ui.button(dialog.getShell(), "Write a header with the pin legend in the main.c file."));
		Ui.type(Ui.after(dialog.getShell(), "Application version string:", Text.class), "b8 v1");
		Ui.select(Ui.after(dialog.getShell(), "Select your XBee Device:", Combo.class), "XBee ZB (S2C)");
		Ui.finish(dialog);

		IProject project = Ui.project("b8app");
		// Choosing a version from the list gives USEXBEEAPIVERSION true and USEXBEEAPICUSTOM
		// false, with the chosen version stored in XBEEAPIVERSION.
		assertEquals("true", XBeePlugin.getProjectValue(project, "USEXBEEAPIVERSION"));
		assertEquals("1.0.0", XBeePlugin.getProjectValue(project, "XBEEAPIVERSION"));
		assertEquals("false", XBeePlugin.getProjectValue(project, "USEXBEEAPICUSTOM"));
		assertEquals("XBee ZB (S2C)", XBeePlugin.getProjectValue(project, "DEVICETYPE"));
		assertEquals("true", XBeePlugin.getProjectValue(project, "WRITEHEADER"));
	}
}
