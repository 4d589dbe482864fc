/*
 * Creates an XBee project with an added docs/notes.txt and exports it with a description. The
 * resulting ZIP is then checked for the exact set of entry names, and for each expected key=value
 * line in its project.metadata entry.
 */
package com.pelviza.xbee.build.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * B4: the export wizard writes a project's own files and its metadata into a ZIP file.
 */
public class ExportWizardTest {

	@AfterEach
	void cleanUp() throws Exception {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		Ui.delete("b4app");
	}

	@Test
	void exportsTheProjectFilesAndMetadata() throws Exception {
		IProject project = Projects.create("b4app", "XBee ZB (S2C)", "32KB", false);
		// A folder and file added by the user show that such files are exported too, under data/
		// like the template files.
		project.getFolder("docs").create(true, true, null);
		project.getFile("docs/notes.txt").create(new ByteArrayInputStream("notes".getBytes()), true, null);

		File zip = Projects.export(project, "A demo");
		try (ZipFile file = new ZipFile(zip)) {
			// The project's own files; no settings, build output, debugger settings or library links.
			TreeSet<String> entries = Collections.list(file.entries()).stream().map(ZipEntry::getName)
					.collect(Collectors.toCollection(TreeSet::new));
			// The names are collected into a TreeSet, so the comparison ignores entry order in the
			// ZIP but fails on any extra or missing entry.
			assertEquals(new TreeSet<String>(List.of("data/Project_Headers/custom.h", "data/Sources/main.c", "data/config.xml",
					"data/docs/notes.txt", "project.metadata")), entries);
			String metadata = new String(file.getInputStream(file.getEntry("project.metadata")).readAllBytes(), StandardCharsets.UTF_8);
			// Each line is matched with its CRLF ending, so a key whose value merely begins with
			// the expected text fails. UseFloating=No follows from creating the project with
			// floating point off, and AppVersionString takes the project name.
			for (String line : List.of("ProjectType=com.pelviza.xbee.project.xbee", "ProjectName=b4app", "ProjectID=b4app",
					"VersionMajor=1", "VersionMinor=0", "VersionRevision=0", "ProjectDescription=A demo", "LibraryVersion=1.0.0",
					"ModuleName=XBee ZB (S2C)", "MemorySize=32KB", "AppVersionString=b4app", "UseFloating=No", "WriteHeader=Yes",
					"ExtensionsVersion=1.0.0"))
				assertTrue(metadata.contains(line + "\r\n"), line + " not in " + metadata);
		}
	}
}
