package com.pelviza.xbee.ui.tests;

import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.ui.editors.XBeeSmartEditor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.ide.IDE;

/**
 * XBee projects for the tests, laid out as the project wizard lays them out: the values of an
 * XBee ZB (S2B) project on the installed library, Sources/main.c, Project_Headers and config.xml.
 */
final class XBeeProjects {

	static final String EDITOR_ID = "com.pelviza.xbee.ui.xbee_editor";
	static final String S2B = "XBee ZB (S2B)";
	static final String S2C = "XBee ZB (S2C)";

	static final String MAIN_C = "#include <xbee_config.h>\n\nvoid main(void)\n{\n\tsys_init();\n}\n";

	private XBeeProjects() {
	}

	/** The folder of the installed library version. */
	static String installedLibrary() {
		String dir = XBeePlugin.getDefault().getXBeeDirPreference();
		// Takes the first entry of the installed versions. With none installed, get(0) throws.
		return XBeePlugin.getXBeeAPIDirectory(dir, XBeePlugin.getXBeeAPIInstalledVersions(dir).get(0));
	}

	/** Creates (again) a project on the installed library with the given config.xml contents. */
	static IProject create(String name, String deviceType, String configXml) {
		return Ui.call(() -> {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			// A project left by an earlier run is deleted together with its contents, so each test
			// starts from the same layout.
			if (project.exists())
				project.delete(true, true, null);
			// The project must be open before folders and files can be created in it.
			project.create(null);
			project.open(null);
			XBeePlugin.setProjectValue(project, "DEVICETYPE", deviceType);
			XBeePlugin.setProjectValue(project, "DEVICEMEMORY", "32KB");
			XBeePlugin.setProjectValue(project, "APPVERSION", "1.0.0");
			XBeePlugin.setProjectValue(project, "WRITEHEADER", "true");
			XBeePlugin.setProjectValue(project, "USEXBEEAPIVERSION", "true");
			XBeePlugin.setProjectValue(project, "XBEEAPIVERSION", XBeePlugin.getXBeeAPIVersion(installedLibrary()));
			XBeePlugin.setProjectValue(project, "XBEEAPICUSTOM", "");
			project.getFolder("Sources").create(true, true, null);
			project.getFolder("Project_Headers").create(true, true, null);
			write(project.getFile("Sources/main.c"), MAIN_C);
			write(project.getFile("config.xml"), configXml);
			return project;
		});
	}

	/** A config.xml with the given component elements. */
	static String config(String deviceType, String... components) {
		// The device type and components are inserted as given, without escaping. config(S2B) with
		// no components gives only the xbeeType element.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<configuration>\n  <xbeeType>")
				.append(deviceType).append("</xbeeType>\n");
		for (String component : components)
			xml.append(component).append('\n');
		return xml.append("</configuration>\n").toString();
	}

	/** Points the project at a copy of the installed library, which a test may change. */
	static File useLibraryCopy(IProject project) throws IOException {
		Path copy = Files.createTempDirectory("xbee-library-");
		Path source = new File(installedLibrary()).toPath();
		try (Stream<Path> paths = Files.walk(source)) {
			// Files.walk visits a directory before its contents, so each parent exists before its
			// files are copied. The first path is the source itself: its empty relative path
			// resolves to the copy folder, which already exists.
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = copy.resolve(source.relativize(path).toString());
				if (Files.isDirectory(path))
					Files.createDirectories(target);
				else
					Files.copy(path, target);
			}
		}
		// These two values reverse the USEXBEEAPIVERSION and XBEEAPICUSTOM pair set in create, so
		// the project names the copy instead of a version.
		XBeePlugin.setProjectValue(project, "USEXBEEAPIVERSION", "false");
		XBeePlugin.setProjectValue(project, "XBEEAPICUSTOM", copy.toString());
		return copy.toFile();
	}

	static void write(IFile file, String contents) throws CoreException {
		ByteArrayInputStream in = new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8));
		// setContents keeps no local history. Both branches force the write even when the
		// workspace is out of step with the disk.
		if (file.exists())
			file.setContents(in, true, false, null);
		else
			file.create(in, true, null);
	}

	/** The text of a project file, read from the disk. */
	static String read(IProject project, String path) throws IOException {
		// Reads the file on disk rather than through the workspace, so it sees exactly what
		// editors saved.
		return new String(Files.readAllBytes(project.getFile(path).getLocation().toFile().toPath()), StandardCharsets.UTF_8);
	}

	/** Opens config.xml with the XBee Project Smart Editor (Open With). */
	static XBeeSmartEditor open(IProject project) {
		// Passing the editor id opens config.xml in that editor rather than the default one. The
		// cast fails if another editor type comes back.
		return Ui.call(() -> (XBeeSmartEditor) IDE.openEditor(Ui.page(), project.getFile("config.xml"), EDITOR_ID));
	}

	/** Closes the editors without saving and deletes the project. */
	static void dispose(IProject project) {
		Ui.run(() -> {
			// false discards unsaved changes, so no save prompt appears.
			Ui.page().closeAllEditors(false);
			try {
				// The refresh brings in files changed on disk outside the workspace before the
				// project and its contents are deleted.
				project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
				project.delete(true, true, null);
			} catch (CoreException e) {
				throw new RuntimeException(e);
			}
		});
	}
}
