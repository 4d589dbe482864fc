/*
 * Builds projects from the menu and reads the program name of each project's launch configuration
 * through NewProjectWizardTest.launch. The first part shows that the launch binary follows the
 * active configuration until CONFIGUREBINARY is set to "false". The second part builds the sample
 * bootloader as Release and records each warning dialog through Ui.whenOpens. Ticking the checkbox
 * once keeps the warning from opening on the next build.
 */
package com.pelviza.xbee.build.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelviza.xbee.XBeePlugin;

import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * B7: before a build, the launch binary follows the active build configuration, unless the
 * project says otherwise; a bootloader built as Release gets a warning until the user ticks it
 * off.
 */
public class LaunchBinaryTest {

	static final String WARNING = "Bootloader configured as Release";

	@AfterEach
	void cleanUp() throws Exception {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		Ui.delete("b7app", "bootloader");
	}

	@Test
	void followsTheActiveConfiguration() throws Exception {
		IProject project = Projects.create("b7app", "XBee ZB (S2B)", "32KB", false);
		activate(project, "Release");
		Projects.runFromMenu("Build XBee Project", project);
		assertEquals("Release/b7app.abs", program(project));
		// With CONFIGUREBINARY "false" the build leaves the launch binary alone, so it stays on
		// the Release one although Debug is now active.
		XBeePlugin.setProjectValue(project, "CONFIGUREBINARY", "false");
		activate(project, "Debug");
		Projects.runFromMenu("Build XBee Project", project);
		assertEquals("Release/b7app.abs", program(project));

		Projects.createSamples("XBee ZB (S2B)", "32KB", "XBee bootloader");
		IProject bootloader = Ui.project("bootloader");
		activate(bootloader, "Release");
		// The returned list gets WARNING each time a dialog with that text opens, and the lambda
		// answers the dialog.
		List<String> warned = Ui.whenOpens(WARNING, shell -> {
			Ui.press(Ui.button(shell, "Do not show this message again."));
			Ui.press(Ui.button(shell, "OK"));
		});
		Projects.runFromMenu("Build XBee Project", bootloader);
		assertEquals(List.of(WARNING), warned);
		assertEquals("Release/bootloader.abs", program(bootloader));
		// Not shown again in this session.
		warned = Ui.whenOpens(WARNING, shell -> Ui.press(Ui.button(shell, "OK")));
		Projects.runFromMenu("Build XBee Project", bootloader);
		// Pending UI events are run first, so a warning opened late would still be recorded before
		// the list is checked.
		Ui.flush();
		assertEquals(List.of(), warned);
	}

	/**
	 * Makes the configuration with the given name the default one and saves the build info so the
	 * next build sees it; with no matching name the active configuration stays.
	 */
	static void activate(IProject project, String name) {
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		for (IConfiguration configuration : info.getManagedProject().getConfigurations()) {
			if (configuration.getName().equals(name))
				info.setDefaultConfiguration(configuration);
		}
		ManagedBuildManager.saveBuildInfo(project, true);
	}

	/**
	 * Gives an empty string when the launch configuration has no program name.
	 */
	static String program(IProject project) throws Exception {
		return NewProjectWizardTest.launch(project).getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "");
	}
}
