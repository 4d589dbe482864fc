package com.pelviza.xbee;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.BackingStoreException;

import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.xbee.models.modules.IXBeeModule;

/**
 * The activator class of the XBee core plug-in. It keeps the XBee project
 * values, finds the installed XBee Firmware Library versions and links a
 * project to a library.
 * 
 * <p>The installed library versions are the sub-folders of the XBee folder
 * (preference {@link #PREF_XBEE_DIR}, by default the {@link #LIBRARY_FOLDER}
 * folder of this bundle) that hold a <code>src/headers</code> folder; the
 * name of such a folder is its version.</p>
 */
public class XBeePlugin extends AbstractUIPlugin {

	// Constants.
	public static final String PLUGIN_ID = "com.pelviza.xbee";

	// Preferences.
	public static final String PREF_XBEE_DIR = "XBEEDIR";
	public static final String PREF_USE_XBEE_API_VERSION = "USEXBEEAPIVERSION";
	public static final String PREF_XBEE_API_VERSION = "XBEEAPIVERSION";
	public static final String PREF_XBEE_API_CUSTOM = "XBEEAPICUSTOM";

	// Bundle folders.
	public static final String LIBRARY_FOLDER = "library";
	public static final String MODULES_CATALOGUE = "modules/modules.xml";

	// Project folders and files.
	public static final String SOURCES_LINK = "src";
	public static final String HEADERS_LINK = "headers";
	public static final String MAIN_FILE = "Sources/main.c";
	public static final String HEADER_FILE = "Project_Headers/xbee_config.h";

	/**
	 * Project path variable that points at the library of the project.
	 */
	public static final String XBEE_PATH_VARIABLE = "XBEEPATH";

	/**
	 * This separates the connection names in a DEVICECONNECTION value, so no name may contain it.
	 */
	private static final String CONNECTIONS_SEPARATOR = ";";

	// Private members.
	private static XBeePlugin plugin;
	private XBeeModulesManager modulesManager;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// This is set before the defaults below because logError goes through getDefault.
		plugin = this;
		IPreferenceStore store = getPreferenceStore();
		store.setDefault(PREF_USE_XBEE_API_VERSION, true);
		try {
			// Without the library folder of this bundle, XBEEDIR defaults to "" and no installed
			// version is found.
			store.setDefault(PREF_XBEE_DIR, getAbsolutePath(PLUGIN_ID, LIBRARY_FOLDER));
		} catch (IOException e) {
			logError("Cannot find the XBee library folder of " + PLUGIN_ID, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return the shared instance
	 */
	public static XBeePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the version of the XBee plug-ins.
	 * 
	 * @return The version of this bundle.
	 */
	public static String getVersion() {
		// The plug-in must be started here; getDefault answers null before start and after stop.
		return getDefault().getBundle().getVersion().toString();
	}

	/**
	 * Returns the modules catalogue.
	 * 
	 * @return The modules manager.
	 */
	public synchronized XBeeModulesManager getXBeeModulesManager() {
		// The manager is built on first use and then kept. The method is synchronized so that two
		// threads never read the catalogue twice. A missing catalogue entry leaves an empty
		// manager and a logged error.
		if (modulesManager == null)
			modulesManager = new XBeeModulesManager(getBundle().getEntry(MODULES_CATALOGUE));
		return modulesManager;
	}

	/**
	 * @return The folder that holds the installed XBee library versions.
	 */
	public String getXBeeDirPreference() {
		return getPreferenceStore().getString(PREF_XBEE_DIR);
	}

	/**
	 * @return {@code true} to use an installed library version, {@code false}
	 *         to use the custom library path.
	 */
	public boolean getXBeeAPIVersionSelection() {
		return getPreferenceStore().getBoolean(PREF_USE_XBEE_API_VERSION);
	}

	/**
	 * Returns the preferred library path: the custom path, or the preferred
	 * installed version (the newest one if none is set or it is not
	 * installed).
	 * 
	 * @return The preferred library path, or "" if there is none.
	 */
	public String getXBeeAPIDir() {
		IPreferenceStore store = getPreferenceStore();
		// With the version preference off, the custom path is returned as stored, even if it is
		// empty or not a library folder.
		if (!getXBeeAPIVersionSelection())
			return store.getString(PREF_XBEE_API_CUSTOM);
		ArrayList<String> versions = getXBeeAPIInstalledVersions(getXBeeDirPreference());
		String version = store.getString(PREF_XBEE_API_VERSION);
		// An unset or no longer installed version falls back to the last installed one in name
		// order. With 1.0 and 1.1 installed and 2.0 preferred, 1.1 is used; with nothing installed
		// the result is "".
		if (!versions.contains(version))
			version = versions.isEmpty() ? "" : versions.get(versions.size() - 1);
		return getXBeeAPIDirectory(getXBeeDirPreference(), version);
	}

	/**
	 * Returns the path of an installed library version.
	 * 
	 * @param xbeeDir The folder of the installed versions.
	 * @param version The version.
	 * 
	 * @return The path of the version folder, or "" if a value is missing.
	 */
	public static String getXBeeAPIDirectory(String xbeeDir, String version) {
		if (xbeeDir == null || xbeeDir.length() == 0 || version == null || version.length() == 0)
			return "";
		return new File(xbeeDir, version).getAbsolutePath();
	}

	/**
	 * Returns the installed library versions, sorted by name.
	 * 
	 * @param xbeeDir The folder of the installed versions.
	 * 
	 * @return The versions; empty if the folder is missing.
	 */
	public static ArrayList<String> getXBeeAPIInstalledVersions(String xbeeDir) {
		ArrayList<String> versions = new ArrayList<String>();
		// listFiles gives null for a path that is not a folder or cannot be read, and both cases
		// mean no versions.
		File[] folders = xbeeDir != null ? new File(xbeeDir).listFiles() : null;
		if (folders == null)
			return versions;
		for (File folder : folders) {
			if (isXBeeAPIDirectory(folder.getPath()))
				versions.add(folder.getName());
		}
		// The names are sorted as plain strings, by character and not by number: "10" comes before
		// "9".
		Collections.sort(versions);
		return versions;
	}

	/**
	 * Returns whether a path is the root folder of an XBee library, that is,
	 * it holds a <code>src/headers</code> folder.
	 * 
	 * @param path The path to check, may be null.
	 * 
	 * @return {@code true} if the path is a library folder.
	 */
	public static boolean isXBeeAPIDirectory(String path) {
		if (path == null || path.length() == 0)
			return false;
		return new File(path, "src" + File.separator + "headers").isDirectory();
	}

	/**
	 * Returns the version of a library folder: its name.
	 * 
	 * @param apiPath The library folder.
	 * 
	 * @return The version, or null if the path is not a library folder.
	 */
	public static String getXBeeAPIVersion(String apiPath) {
		if (!isXBeeAPIDirectory(apiPath))
			return null;
		return new File(apiPath).getAbsoluteFile().getName();
	}

	/**
	 * Returns a value of an XBee project.
	 * 
	 * @param project The project, may be null.
	 * @param key The key of the value.
	 * 
	 * @return The value, or "" if it is not set or there is no project.
	 */
	public static String getProjectValue(IProject project, String key) {
		// A closed or missing project has no readable settings, so every value reads as unset.
		if (project == null || !project.isAccessible())
			return "";
		return new ProjectScope(project).getNode(PLUGIN_ID).get(key, "");
	}

	/**
	 * Stores a value of an XBee project in the project settings. Without a
	 * project nothing is stored; a null value is stored as "".
	 * 
	 * @param project The project, may be null.
	 * @param key The key of the value.
	 * @param value The value.
	 */
	public static void setProjectValue(IProject project, String key, String value) {
		if (project == null || !project.isAccessible())
			return;
		IEclipsePreferences node = new ProjectScope(project).getNode(PLUGIN_ID);
		// Values go to the project settings under the node of this plug-in. flush writes them at
		// once, and a failure there is only logged, not thrown.
		node.put(key, value != null ? value : "");
		try {
			node.flush();
		} catch (BackingStoreException e) {
			logError("Cannot store the value " + key + " of project " + project.getName(), e);
		}
	}

	/**
	 * Returns the connections of a DEVICECONNECTION project value.
	 * 
	 * @param connections The value, may be null.
	 * 
	 * @return The connection names.
	 * 
	 * @see #getConnectionsString(ArrayList)
	 */
	public static ArrayList<String> getConnectionsArray(String connections) {
		ArrayList<String> array = new ArrayList<String>();
		if (connections != null && connections.length() > 0)
			array.addAll(Arrays.asList(connections.split(CONNECTIONS_SEPARATOR)));
		return array;
	}

	/**
	 * Returns the DEVICECONNECTION project value of a list of connections.
	 * 
	 * @param connections The connection names, may be null.
	 * 
	 * @return The value.
	 * 
	 * @see #getConnectionsArray(String)
	 */
	public static String getConnectionsString(ArrayList<String> connections) {
		if (connections == null)
			return "";
		// This is the inverse of getConnectionsArray: [a, b] gives "a;b", and an empty list gives
		// "".
		return String.join(CONNECTIONS_SEPARATOR, connections);
	}

	/**
	 * Returns the long name of the module of a project, with its memory.
	 * 
	 * @param project The project.
	 * 
	 * @return The long name, or "" if the module is unknown.
	 */
	public static String getPlatformString(IProject project) {
		IXBeeModule module = getDefault().getXBeeModulesManager().getModule(getProjectValue(project, "DEVICETYPE"));
		if (module == null)
			return "";
		// setMemory changes the shared module instance of the catalogue, so other users of that
		// module see the memory of this project.
		module.setMemory(getProjectValue(project, "DEVICEMEMORY"));
		return module.getModuleNameLong();
	}

	/**
	 * @return The main.c file of a project.
	 */
	public static File getMainFile(IProject project) {
		// This needs a project with a location; the returned file may not exist yet.
		return project.getLocation().append(MAIN_FILE).toFile();
	}

	/**
	 * @return The configuration header that the XBee editor generates in a project.
	 */
	public static File getHeaderFile(IProject project) {
		return project.getLocation().append(HEADER_FILE).toFile();
	}

	/**
	 * Links the library sources folder into a new project.
	 */
	public static void createSourcesLinks(File sourcesFolder, IProject project) throws CoreException {
		linkFolder(project, SOURCES_LINK, sourcesFolder);
	}

	/**
	 * Links the library headers folder into a new project.
	 */
	public static void createHeadersLinks(File headersFolder, IProject project) throws CoreException {
		linkFolder(project, HEADERS_LINK, headersFolder);
	}

	/**
	 * Points the library sources link of a project at another folder.
	 */
	public static void updateSourcesLinks(File sourcesFolder, IProject project) throws CoreException {
		linkFolder(project, SOURCES_LINK, sourcesFolder);
	}

	/**
	 * Points the library headers link of a project at another folder.
	 */
	public static void updateHeadersLinks(File headersFolder, IProject project) throws CoreException {
		linkFolder(project, HEADERS_LINK, headersFolder);
	}

	/**
	 * Creates or replaces a linked folder of a project. The link is marked
	 * derived: it is library code, not project contents.
	 */
	private static void linkFolder(IProject project, String name, File target) throws CoreException {
		IFolder folder = project.getFolder(name);
		// REPLACE lets an existing link be pointed at another folder, so the create and update
		// methods behave the same. ALLOW_MISSING_LOCAL accepts a target that does not exist yet.
		folder.createLink(new Path(target.getAbsolutePath()), IResource.REPLACE | IResource.ALLOW_MISSING_LOCAL,
				new NullProgressMonitor());
		// The folder is marked only after the link exists, since setDerived works on an existing
		// resource.
		folder.setDerived(true, new NullProgressMonitor());
	}

	/**
	 * Sets the XBEEPATH build variable (a project path variable) of a project
	 * to its library folder.
	 * 
	 * @param project The project.
	 * @param apiPath The library folder.
	 * 
	 * @return {@code true} if the variable was set, {@code false} otherwise.
	 */
	public static boolean updateXBeeAPIEnvironment(IProject project, String apiPath) {
		try {
			// The value is an absolute file URI, so a relative apiPath is resolved against the
			// current folder of the running IDE.
			project.getPathVariableManager().setURIValue(XBEE_PATH_VARIABLE, new File(apiPath).getAbsoluteFile().toURI());
			return true;
		} catch (CoreException e) {
			logError("Cannot set " + XBEE_PATH_VARIABLE + " of project " + project.getName(), e);
			return false;
		}
	}

	/**
	 * Returns the file system path of an entry of a bundle.
	 * 
	 * @param bundleId The symbolic name of the bundle.
	 * @param path The bundle relative path of the entry.
	 * 
	 * @return The absolute file system path of the entry.
	 * 
	 * @throws IOException if the bundle or the entry cannot be found.
	 */
	public static String getAbsolutePath(String bundleId, String path) throws IOException {
		Bundle bundle = Platform.getBundle(bundleId);
		if (bundle == null)
			throw new IOException("Bundle " + bundleId + " not found");
		// An entry of a packed bundle is extracted first, so the returned path is a real file or
		// folder.
		return WorkbenchPlugin.getFileDirPath(bundle, path);
	}

	/**
	 * Logs an error of this plug-in.
	 */
	public static void logError(String message, Throwable t) {
		// The plug-in must be started, since getDefault answers null otherwise.
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, t));
	}
}
