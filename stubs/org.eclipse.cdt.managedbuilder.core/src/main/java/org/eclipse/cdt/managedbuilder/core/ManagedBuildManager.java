/*
 * Stand-in for the CDT managed build system (not its code): the members that the XBee plug-ins
 * call, written from those calls.
 */
package org.eclipse.cdt.managedbuilder.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import org.eclipse.cdt.managedbuilder.internal.core.BuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Keeps the build information of each managed project: in memory while the IDE runs, and in the
 * file {@code .cproject} of the project, so that it lasts across restarts.
 */
public class ManagedBuildManager {

	/** The file of a project that holds its build information. */
	public static final String SETTINGS_FILE = ".cproject";

	private static final HashMap<IProject, BuildInfo> infos = new HashMap<IProject, BuildInfo>();
	private static final Random random = new Random();

	/**
	 * Returns the build information of the project of the given resource, read from the project
	 * the first time.
	 * 
	 * @return The build information, or {@code null} if the project is not a managed project.
	 */
	public static synchronized IManagedBuildInfo getBuildInfo(IResource resource) {
		IProject project = resource == null ? null : resource.getProject();
		if (project == null || !project.exists()) {
			infos.remove(project);
			return null;
		}
		BuildInfo info = infos.get(project);
		if (info == null) {
			File file = getSettingsFile(project);
			if (!file.isFile())
				return null;
			try {
				info = BuildInfo.load(file);
				infos.put(project, info);
			} catch (Exception e) {
				log("Could not read " + file, e);
			}
		}
		return info;
	}

	/**
	 * Creates new, empty build information for the project, replacing any it had.
	 * 
	 * @return The new build information; its configurations are added by the project wizard.
	 */
	public static synchronized BuildInfo createBuildInfo(IProject project) {
		BuildInfo info = new BuildInfo();
		infos.put(project, info);
		return info;
	}

	/**
	 * Writes the build information of the project to its {@code .cproject} file.
	 * 
	 * @param project The project.
	 * @param force {@code true} to write it even if nothing changed.
	 * 
	 * @return {@code true} if the information is saved.
	 */
	public static synchronized boolean saveBuildInfo(IProject project, boolean force) {
		BuildInfo info = (BuildInfo) getBuildInfo(project);
		if (info == null)
			return false;
		if (!force && !info.isDirty())
			return true;
		try {
			info.save(getSettingsFile(project));
		} catch (Exception e) {
			log("Could not save the build information of " + project.getName(), e);
			return false;
		}
		try {
			project.getFile(SETTINGS_FILE).refreshLocal(IResource.DEPTH_ZERO, null);
		} catch (CoreException e) {
			// The workspace is locked: it sees the file at its next refresh.
		}
		return true;
	}

	/**
	 * Returns a random positive number, used to make unique ids.
	 */
	public static int getRandomNumber() {
		synchronized (random) {
			return random.nextInt(Integer.MAX_VALUE);
		}
	}

	/**
	 * Sets the value of a list option.
	 * 
	 * @return The option with its new value.
	 */
	public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, String[] value) {
		((Option) option).setValue(new ArrayList<String>(Arrays.asList(value)));
		// This stub ignores the holder and changes the given option in place, unlike CDT, which
		// may create a new option in the holder and return that one instead.
		config.setDirty(true);
		return option;
	}

	/**
	 * Sets the value of a string option.
	 * 
	 * @return The option with its new value.
	 */
	public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, String value) {
		((Option) option).setValue(value);
		config.setDirty(true);
		return option;
	}

	private static File getSettingsFile(IProject project) {
		return project.getLocation().append(SETTINGS_FILE).toFile();
	}

	private static void log(String message, Throwable t) {
		Platform.getLog(ManagedBuildManager.class).log(new Status(IStatus.ERROR, "org.eclipse.cdt.managedbuilder.core", message, t));
	}
}
