/*
 * Checks how a project template is copied, using a synthetic template whose variant files each
 * hold their own name. It copies the template three ways: a 32KB project with two debugger
 * connections, a 128KB project with none, and a 128KB bootloader with both. After each copy the
 * whole resulting tree is compared, path to content, so an extra or missing file fails as surely
 * as wrong content. The file contents show which variant was picked, how it was renamed, whether
 * %%projectName%% was filled in, and whether line ends became CRLF.
 */
package com.pelviza.xbee.build.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelviza.xbee.build.XBeeBuildPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The copy of a project template: the memory and connection variants are chosen and renamed, the
 * project name is filled in, lines end with CRLF; a bootloader gets the non protected debugger
 * file only.
 */
public class TemplateCopyTest {

	/**
	 * Names of the form .prm and .bbl go into Project_Settings, and the rest into
	 * Project_Settings/Debugger. Each debugger name combines the MCU (QE32 or QE128), the
	 * connection and a protected or non protected suffix.
	 */
	static final String[] VARIANTS = { "Project_32.prm", "Project_128.prm", "burner_32.bbl", "burner_128.bbl",
			"_MC9S08QE32_PnE U-MultiLink.pemicro_bootloaderProtected", "_MC9S08QE32_PnE U-MultiLink.pemicro_bootloaderNonProtected",
			"_MC9S08QE32_USBDM.pemicro_bootloaderProtected", "_MC9S08QE32_USBDM.pemicro_bootloaderNonProtected",
			"_MC9S08QE128_PnE U-MultiLink.pemicro_bootloaderProtected", "_MC9S08QE128_PnE U-MultiLink.pemicro_bootloaderNonProtected",
			"_MC9S08QE128_USBDM.pemicro_bootloaderProtected", "_MC9S08QE128_USBDM.pemicro_bootloaderNonProtected" };

	/**
	 * The expected trees map this connection to the "PnE U-MultiLink" debugger files and
	 * OPEN_SOURCE_BDM to the "USBDM" files.
	 */
	static final String MULTILINK = "P&E Universal/USB MultiLink";
	static final String OPEN_SOURCE_BDM = "P&&E Open Source BDM";

	@Test
	void choosesRenamesAndFillsTheFiles() throws Exception {
		File template = template();

		File project = Files.createTempDirectory("copy").toFile();
		XBeeBuildPlugin.copyFiles(template, project, "demo", "32KB", new ArrayList<String>(List.of(MULTILINK, OPEN_SOURCE_BDM)));
		// Trace of the 32KB copy: main.c gets "demo" in place of the placeholder and \r\n line
		// ends. Project_32.prm becomes Project.prm. Each connection yields demo_MC9S08QE32_…
		// without the suffix, with content taken from the Protected variant.
		assertEquals(Map.of("Sources/main.c", "/* demo */\r\nint x;\r\n", "Project_Settings/Project.prm", "Project_32.prm\r\n",
				"Project_Settings/burner.bbl", "burner_32.bbl\r\n",
				"Project_Settings/Debugger/demo_MC9S08QE32_PnE U-MultiLink.pemicro", "_MC9S08QE32_PnE U-MultiLink.pemicro_bootloaderProtected\r\n",
				"Project_Settings/Debugger/demo_MC9S08QE32_USBDM.pemicro", "_MC9S08QE32_USBDM.pemicro_bootloaderProtected\r\n"), files(project));

		project = Files.createTempDirectory("copy").toFile();
		// With no connections, no debugger file is copied. An empty Debugger folder would not
		// show, since files() lists regular files only.
		XBeeBuildPlugin.copyFiles(template, project, "demo", "128KB", new ArrayList<String>());
		assertEquals(Map.of("Sources/main.c", "/* demo */\r\nint x;\r\n", "Project_Settings/Project.prm", "Project_128.prm\r\n",
				"Project_Settings/burner.bbl", "burner_128.bbl\r\n"), files(project));

		project = Files.createTempDirectory("copy").toFile();
		// The bootloader copy keeps only the MultiLink non protected file even though two
		// connections were passed. No main.c, prm or bbl file is produced, and its "\n" is left
		// unconverted.
		XBeeBuildPlugin.copyFilesBootloader(template, project, "boot", "128KB", new ArrayList<String>(List.of(MULTILINK, OPEN_SOURCE_BDM)));
		assertEquals(Map.of("Project_Settings/Debugger/boot_MC9S08QE128_PnE U-MultiLink.pemicro", "_MC9S08QE128_PnE U-MultiLink.pemicro_bootloaderNonProtected\n"),
				files(project));
	}

	/** A template with a source file and every variant, each holding its own name. */
	static File template() throws IOException {
		// The directory is never deleted, so each run leaves a fresh template in the temporary
		// folder.
		Path template = Files.createTempDirectory("template");
		Files.createDirectories(template.resolve("Sources"));
		Files.writeString(template.resolve("Sources/main.c"), "/* %%projectName%% */\nint x;\n");
		Files.createDirectories(template.resolve("Project_Settings/Debugger"));
		// Example: "burner_32.bbl" lands at Project_Settings/burner_32.bbl, while
		// "_MC9S08QE32_USBDM.pemicro_bootloaderProtected" lands in Project_Settings/Debugger.
		for (String variant : VARIANTS)
			Files.writeString(template.resolve((variant.endsWith(".prm") || variant.endsWith(".bbl") ? "Project_Settings/" : "Project_Settings/Debugger/") + variant), variant + "\n");
		return template.toFile();
	}

	/** The files under a folder, by relative path, with their contents. */
	static Map<String, String> files(File folder) throws IOException {
		// Map equality ignores order, but the TreeMap sorts the paths, which keeps failure
		// messages readable.
		Map<String, String> files = new TreeMap<String, String>();
		try (Stream<Path> paths = Files.walk(folder.toPath())) {
			// The stream is turned into an Iterable so that readString's IOException can leave the
			// loop; a forEach lambda could not throw it.
			for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator)
				files.put(folder.toPath().relativize(path).toString(), Files.readString(path));
		}
		return files;
	}
}
