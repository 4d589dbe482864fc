/*
 * Creates an XBee ZB (S2B) project with 128KB memory and floating point, then checks the result in
 * this order: the nature, template files and library links; the project values; the CDT build
 * configurations; the launch configuration; the remote system's preserved area; and the open
 * editor. The static helpers option, launch and property search the CDT, launch and RSE models.
 * LaunchBinaryTest also uses launch.
 */
package com.pelviza.xbee.build.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.xbee.XBeePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.IPropertySet;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * B1: the new XBee project wizard creates the project of the chosen module and memory.
 */
public class NewProjectWizardTest {

	@AfterEach
	void cleanUp() throws Exception {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		Ui.delete("b1app");
	}

	@Test
	void createsTheProjectOfTheModule() throws Exception {
		IProject project = Projects.create("b1app", "XBee ZB (S2B)", "128KB", true);
		// The installed 1.0.0 library under the preferred XBee directory, into which the src and
		// headers links and XBEEPATH must point.
		String library = XBeePlugin.getXBeeAPIDirectory(XBeePlugin.getDefault().getXBeeDirPreference(), "1.0.0");

		// Nature, template files (the 128KB variants, renamed, with the project name), links.
		assertTrue(project.hasNature("com.pelviza.xbee.build.XBeePrjNature"));
		// The template text carries the project name and CRLF line ends.
		assertTrue(Ui.read(project, "Sources/main.c").contains("b1app: main file of the XBee application project.\r\n"));
		assertTrue(project.getFile("config.xml").exists());
		assertTrue(Ui.read(project, "Project_Settings/Linker_Files/Project.prm").contains("b1app: linker parameters of the 128KB memory"));
		assertTrue(Ui.read(project, "Project_Settings/Linker_Files/burner.bbl").contains("128KB"));
		assertTrue(Ui.read(project, "Project_Settings/Debugger/b1app_MC9S08QE128_PnE U-MultiLink.pemicro").contains("bootloader Protected"));
		// Only the 128KB variants are kept: the 32KB linker file is absent, and neither Lib nor
		// MC9S08QE128 is created.
		assertFalse(project.getFile("Project_Settings/Linker_Files/Project_32.prm").exists());
		assertFalse(project.getFolder("Lib").exists());
		assertFalse(project.getFolder("MC9S08QE128").exists());
		assertTrue(project.getFolder("Debug").exists() && project.getFolder("Release").exists());
		assertEquals(new File(library, "src"), project.getFolder("src").getLocation().toFile());
		assertEquals(new File(library, "src/headers"), project.getFolder("headers").getLocation().toFile());
		// XBEEPATH is compared as the URI of the library directory itself, not of its src folder.
		assertEquals(new File(library).toURI(), project.getPathVariableManager().getURIValue("XBEEPATH"));

		// Project values.
		assertEquals("XBee ZB (S2B)", XBeePlugin.getProjectValue(project, "DEVICETYPE"));
		assertEquals("128KB", XBeePlugin.getProjectValue(project, "DEVICEMEMORY"));
		assertEquals("true", XBeePlugin.getProjectValue(project, "ENABLEFLOAT"));
		assertEquals("b1app", XBeePlugin.getProjectValue(project, "APPVERSION"));
		assertEquals("1.0.0", XBeePlugin.getProjectValue(project, "XBEEAPIVERSION"));
		assertEquals("P&E Universal/USB MultiLink", XBeePlugin.getProjectValue(project, "DEVICECONNECTION"));

		// Debug and Release configurations with their macro, the include path and the flag.
		List<String> names = new ArrayList<String>();
		for (IConfiguration configuration : ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations()) {
			names.add(configuration.getName());
			assertTrue(configuration.getBuilder().getBuildPath().endsWith("/" + configuration.getName()));
			// Any configuration not named Debug must carry the release macro; the list check after
			// the loop confirms there are exactly Debug and Release, in that order.
			String macro = configuration.getName().equals("Debug") ? "CONFIG_XBEE_DEBUG_BUILD" : "CONFIG_XBEE_RELEASE_BUILD";
			// String.valueOf turns a null from option into "null", so a missing option fails the
			// contains check instead of throwing.
			assertTrue(String.valueOf(option(configuration, "hc08.toolchain.compiler.base.preprocessor.defines")).contains(macro));
			assertTrue(String.valueOf(option(configuration, "hsc08.toolchain.compiler.base.input.i")).contains("\"${XBEEPATH}/src/headers\""));
			assertEquals("-WmsgSd3303", option(configuration, "hc08.toolchain.compiler.base.general.otherflags"));
		}
		assertEquals(List.of("Debug", "Release"), names);

		// The launch configuration runs the Debug binary, in the foreground.
		ILaunchConfiguration launch = launch(project);
		assertEquals("Debug/b1app.abs", launch.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", ""));
		// The default passed is true, so only a stored false passes this check.
		assertFalse(launch.getAttribute("org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND", true));

		// The remote system keeps the bootloader area of the 128KB memory.
		Ui.waitUntil("remote system configured", () -> "57215".equals(property(project, "PEDEBUG_PRESERVE1_END")), 15);
		assertEquals("53120", property(project, "PEDEBUG_PRESERVE1_START"));

		// config.xml is open in the XBee editor.
		assertNotNull(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
	}

	/**
	 * Returns the value of the first option, over the tools in their order, whose id starts with
	 * the given id; null when none matches.
	 */
	static Object option(IConfiguration configuration, String id) {
		for (ITool tool : configuration.getTools()) {
			for (IOption option : tool.getOptions()) {
				if (option.getId().startsWith(id))
					return option.getValue();
			}
		}
		return null;
	}

	/**
	 * Returns the first launch configuration whose project attribute equals the project's name, or
	 * null if there is none.
	 */
	static ILaunchConfiguration launch(IProject project) throws Exception {
		for (ILaunchConfiguration launch : DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations()) {
			if (launch.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "").equals(project.getName()))
				return launch;
		}
		return null;
	}

	/** A property of the PEmicro property set of the project's remote system. */
	static String property(IProject project, String key) {
		// Only hosts named with the project name followed by an underscore are searched. The value
		// comes from the first such host that has the PEmicro set, with the key prefixed by the
		// set's name; null if no host has the set.
		for (IHost host : RSECorePlugin.getDefault().getSystemRegistry().getHosts()) {
			if (!host.getName().startsWith(project.getName() + "_"))
				continue;
			for (IPropertySet set : host.getPropertySets()) {
				if (set.getName().equals("com.pemicro.mcu.debug.connections.pne.hcs08"))
					return set.getPropertyValue("com.pemicro.mcu.debug.connections.pne.hcs08." + key);
			}
		}
		return null;
	}
}
