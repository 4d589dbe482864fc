package com.pelviza.xbee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Discovery of the installed XBee library versions (no platform needed).
 */
public class XBeeAPIVersionsTest {

	@Test
	public void missingFolderHasNoVersions(@TempDir Path dir) {
		String missing = dir.resolve("missing").toString();
		assertTrue(XBeePlugin.getXBeeAPIInstalledVersions(missing).isEmpty());
		assertTrue(XBeePlugin.getXBeeAPIInstalledVersions(null).isEmpty());
		assertNull(XBeePlugin.getXBeeAPIVersion(missing));
		assertFalse(XBeePlugin.isXBeeAPIDirectory(null));
		assertEquals("", XBeePlugin.getXBeeAPIDirectory(missing, null));
	}

	@Test
	public void onlyLibraryFoldersAreVersions(@TempDir Path dir) {
		new File(dir.toFile(), "2.0.0" + File.separator + "src" + File.separator + "headers").mkdirs();
		new File(dir.toFile(), "1.0.0" + File.separator + "src" + File.separator + "headers").mkdirs();
		new File(dir.toFile(), "1.5.0" + File.separator + "src").mkdirs();
		assertEquals(Arrays.asList("1.0.0", "2.0.0"), XBeePlugin.getXBeeAPIInstalledVersions(dir.toString()));
		String path = XBeePlugin.getXBeeAPIDirectory(dir.toString(), "2.0.0");
		assertTrue(XBeePlugin.isXBeeAPIDirectory(path));
		assertEquals("2.0.0", XBeePlugin.getXBeeAPIVersion(path));
		assertNull(XBeePlugin.getXBeeAPIVersion(XBeePlugin.getXBeeAPIDirectory(dir.toString(), "1.5.0")));
	}
}
