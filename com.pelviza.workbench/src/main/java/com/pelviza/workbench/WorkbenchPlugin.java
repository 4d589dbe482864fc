package com.pelviza.workbench;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;

/**
 * The activator class of the shared workbench plug-in. It also offers the
 * small workbench utilities used by the XBee plug-ins.
 */
public class WorkbenchPlugin extends AbstractUIPlugin {

	// Constants.
	public static final String PLUGIN_ID = "com.pelviza.workbench";

	/**
	 * Returns whether the IDE runs on Windows.
	 * 
	 * @return {@code true} on Windows, {@code false} otherwise.
	 */
	public static boolean isWindows() {
		return Platform.OS_WIN32.equals(Platform.getOS());
	}

	/**
	 * Returns a project name, based on the given one, that neither a workspace
	 * project nor a folder in the workspace location uses yet: the base name
	 * itself if it is free, else the base name followed by "_1", "_2", ...
	 * 
	 * @param baseName The preferred project name.
	 * 
	 * @return A project name that is free in the workspace.
	 */
	public static String getUniqueProjectName(String baseName) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		String name = baseName;
		// A leftover folder in the workspace location would clash with a new project's location
		// even with no project of that name. For this reason both are checked: with "demo" and
		// "demo_1" taken, the result is "demo_2".
		for (int i = 1; root.getProject(name).exists()
				|| new File(root.getLocation().toFile(), name).exists(); i++)
			name = baseName + "_" + i;
		return name;
	}

	/**
	 * Returns the file system path of an entry (a file or a folder) of the
	 * given bundle. An entry of a packed bundle is extracted first.
	 * 
	 * @param bundle The bundle holding the entry.
	 * @param path The bundle relative path of the entry.
	 * 
	 * @return The absolute file system path of the entry.
	 * 
	 * @throws IOException if the entry does not exist or cannot be extracted.
	 */
	public static String getFileDirPath(Bundle bundle, String path) throws IOException {
		URL entry = bundle.getEntry(path);
		if (entry == null)
			throw new IOException(path + " not found in bundle " + bundle.getSymbolicName());
		// FileLocator.toFileURL extracts an entry of a packed bundle to a cache first, so the
		// result is always a path on disk.
		return new File(FileLocator.toFileURL(entry).getPath()).getAbsolutePath();
	}
}
