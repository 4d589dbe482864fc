/*
 * Checks the module catalogue that XBeeModulesManager serves. The default module must have a
 * supported default memory, a listed connection, a microcontroller name for that memory and a long
 * name in the catalogue. Each supported module must find its template folder, its pin layout and
 * its image in the library folder that XBeePlugin points to by default. An unknown name gives null
 * or empty results instead of failing.
 */
package com.pelviza.xbee.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import com.pelviza.xbee.XBeeModulesManager;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.models.modules.AbstractXBeeModule;

/**
 * The module catalogue shipped with the plug-in, its defaults, and the
 * installed library that the preferences point at by default.
 */
public class ModuleCatalogueTest {

	private static final String DEFAULT_MODULE = "XBee ZB (S2B)";

	private final XBeeModulesManager manager = XBeePlugin.getDefault().getXBeeModulesManager();

	@Test
	public void defaultModuleHasDefaults() {
		assertTrue(manager.getSupportedModulesNames().contains(DEFAULT_MODULE));
		// The default memory must be one of the sizes the module supports.
		String memory = manager.getDefaultSelectedMemory(DEFAULT_MODULE);
		assertTrue(manager.getSupportedMemorySizes(DEFAULT_MODULE).contains(memory));
		assertTrue(manager.getDefaultConnections(DEFAULT_MODULE).contains("P&E Universal/USB MultiLink"));

		AbstractXBeeModule module = (AbstractXBeeModule)manager.getModule(DEFAULT_MODULE);
		// The default memory is set on the module before the microcontroller name is read and
		// compared with MC9S08QE32.
		module.setMemory(memory);
		assertEquals("MC9S08QE32", module.getUCName());
		assertTrue(manager.getSupportedModulesNamesLong().contains(module.getModuleNameLong()));
	}

	@Test
	public void everyModuleFindsItsFilesInTheDefaultLibrary() {
		String apiDir = XBeePlugin.getDefault().getXBeeAPIDir();
		// The default library folder must pass isXBeeAPIDirectory, and its version must be among
		// those installed under the preference folder.
		assertTrue(XBeePlugin.isXBeeAPIDirectory(apiDir), apiDir);
		assertTrue(XBeePlugin.getXBeeAPIInstalledVersions(XBeePlugin.getDefault().getXBeeDirPreference())
				.contains(XBeePlugin.getXBeeAPIVersion(apiDir)));
		for (final String name : manager.getSupportedModulesNames()) {
			AbstractXBeeModule module = (AbstractXBeeModule)manager.getModule(name);
			assertTrue(new File(apiDir, module.getProjectTemplateFolder()).isDirectory(), name);
			// The layout must name the module's last pin; for a 20-pin module that is XPIN20.
			assertTrue(manager.getASCIILayout(name).contains("XPIN" + module.getPinsNumber()), name);
			// The image is fetched on the display thread through syncExec, because SWT images
			// belong to a display.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					assertNotNull(manager.getModuleImage(name), name);
				}
			});
		}
	}

	@Test
	public void unknownModuleHasNoValues() {
		// "-" names no module, so every lookup gives null, "" or an empty list.
		assertNull(manager.getModule("-"));
		assertEquals("", manager.getDefaultSelectedMemory("-"));
		assertTrue(manager.getDefaultConnections("-").isEmpty());
		assertEquals("", manager.getModuleLayoutTechnology("-"));
	}
}
