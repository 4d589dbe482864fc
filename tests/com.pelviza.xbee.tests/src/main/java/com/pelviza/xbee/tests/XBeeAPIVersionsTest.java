/*
 * Checks how XBeePlugin finds library versions in a folder. Only version folders that hold
 * src/headers count, and they are listed in the asserted order. A missing or null folder gives an
 * empty list, a null version, false or "".
 */
package com.pelviza.xbee.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.pelviza.xbee.XBeePlugin;

/**
 * Discovery of the installed XBee library versions.
 */
public class XBeeAPIVersionsTest {

	@Test
	public void missingFolderHasNoVersions() throws Exception {
		// The path points inside a fresh temporary folder and is never created.
		String missing = new File(Files.createTempDirectory("versions").toFile(), "missing").toString();
		assertTrue(XBeePlugin.getXBeeAPIInstalledVersions(missing).isEmpty());
		assertTrue(XBeePlugin.getXBeeAPIInstalledVersions(null).isEmpty());
		assertNull(XBeePlugin.getXBeeAPIVersion(missing));
		assertFalse(XBeePlugin.isXBeeAPIDirectory(null));
		assertEquals("", XBeePlugin.getXBeeAPIDirectory(missing, null));
	}

	@Test
	public void onlyLibraryFoldersAreVersions() throws Exception {
		File dir = Files.createTempDirectory("versions").toFile();
		new File(dir, "2.0.0" + File.separator + "src" + File.separator + "headers").mkdirs();
		new File(dir, "1.0.0" + File.separator + "src" + File.separator + "headers").mkdirs();
		// 1.5.0 has src but no headers folder, so it is left out of the list and its folder has no
		// version.
		new File(dir, "1.5.0" + File.separator + "src").mkdirs();
		assertEquals(Arrays.asList("1.0.0", "2.0.0"), XBeePlugin.getXBeeAPIInstalledVersions(dir.toString()));
		// getXBeeAPIDirectory joins the folder and the version, and the result must be a library
		// of version 2.0.0.
		String path = XBeePlugin.getXBeeAPIDirectory(dir.toString(), "2.0.0");
		assertTrue(XBeePlugin.isXBeeAPIDirectory(path));
		assertEquals("2.0.0", XBeePlugin.getXBeeAPIVersion(path));
		assertNull(XBeePlugin.getXBeeAPIVersion(XBeePlugin.getXBeeAPIDirectory(dir.toString(), "1.5.0")));
	}
}
