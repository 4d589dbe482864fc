/*
 * Checks that the samples wizard creates one project per chosen sample. It runs the wizard for
 * XBee ZB (S2B) 32KB with two samples checked. Because createSamples returns every label the tree
 * showed, the list equality also proves that the filter hid the other samples. The test then
 * inspects the application project (nature, sources, values, ReadMe) and the bootloader project
 * (nature, debugger file, preprocessor macro, ReadMe). Cleanup deletes both projects.
 */
package com.pelviza.xbee.build.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.xbee.XBeePlugin;

import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * B2: the samples wizard creates a project of each chosen sample, with its ReadMe.txt.
 */
public class SamplesWizardTest {

	@AfterEach
	void cleanUp() throws Exception {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		Ui.delete("basic", "bootloader");
	}

	@Test
	void createsTheChosenSamples() throws Exception {
		// The samples are filtered by the chosen module; both run on it.
		assertEquals(List.of("Basic application example", "XBee bootloader"),
				Projects.createSamples("XBee ZB (S2B)", "32KB", "Basic application example", "XBee bootloader"));

		// The application sample: the template of the library, the sample's files, its values.
		IProject basic = Ui.project("basic");
		// The application sample gets the ordinary XBee project nature.
		assertTrue(basic.hasNature("com.pelviza.xbee.build.XBeePrjNature"));
		assertTrue(Ui.read(basic, "Sources/main.c").contains("Basic application example, starts the module"));
		assertTrue(basic.getFile("config.xml").exists());
		// APPVERSION holds the sample's project name, and DEVICEMEMORY holds the memory picked on
		// the first page.
		assertEquals("basic", XBeePlugin.getProjectValue(basic, "APPVERSION"));
		assertEquals("32KB", XBeePlugin.getProjectValue(basic, "DEVICEMEMORY"));
		String readMe = Ui.read(basic, "ReadMe.txt");
		// The ReadMe lines end with CRLF, so each expected fragment spells out \r\n.
		assertTrue(readMe.contains("  | Basic application Example |\r\n"), readMe);
		// In the application sample's platform list, the chosen module and memory are marked
		// "(current)".
		assertTrue(readMe.contains("  * XBee ZB (S2B) 32KB (current)\r\n  * XBee ZB (S2B) 128KB\r\n  * XBee ZB (S2C) 32KB\r\n"), readMe);
		assertTrue(readMe.contains("  Introduction\r\n  ------------\r\n  Starts the XBee module and runs the main loop.\r\n"), readMe);
		assertTrue(readMe.contains("  Running the example\r\n  -------------------\r\n  Build and launch the project.\r\n"), readMe);

		// The bootloader sample: the bootloader nature, the debugger file of its memory, its
		// memory macro in both configurations.
		IProject bootloader = Ui.project("bootloader");
		// The bootloader gets its own nature instead of the application nature, which is checked
		// on the next line.
		assertTrue(bootloader.hasNature("com.pelviza.xbee.build.XBeeBootloaderPrjNature"));
		assertFalse(bootloader.hasNature("com.pelviza.xbee.build.XBeePrjNature"));
		assertTrue(Ui.read(bootloader, "Sources/main.c").contains("XBee bootloader."));
		// The debugger file is named from the project name plus the MCU and connection variant.
		// Its content must be the non protected variant.
		assertTrue(Ui.read(bootloader, "Project_Settings/Debugger/bootloader_MC9S08QE32_PnE U-MultiLink.pemicro").contains("bootloader NonProtected"));
		// Every build configuration must define BL32, which matches the 32KB memory.
		// String.valueOf turns a null option value into "null", so a missing option fails the
		// check rather than throwing.
		for (IConfiguration configuration : ManagedBuildManager.getBuildInfo(bootloader).getManagedProject().getConfigurations())
			assertTrue(String.valueOf(NewProjectWizardTest.option(configuration, "hc08.toolchain.compiler.base.preprocessor.defines")).contains("BL32"));
		readMe = Ui.read(bootloader, "ReadMe.txt");
		// The bootloader ReadMe lists its platforms with no "(current)" mark.
		assertTrue(readMe.contains("  * XBee ZB (S2B) 32KB\r\n  * XBee ZB (S2B) 128KB\r\n"), readMe);
	}
}
