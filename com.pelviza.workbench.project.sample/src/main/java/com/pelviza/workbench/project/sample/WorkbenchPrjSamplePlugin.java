package com.pelviza.workbench.project.sample;

import com.pelviza.workbench.project.sample.core.SampleProjectManager;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the sample projects plug-in.
 */
public class WorkbenchPrjSamplePlugin extends AbstractUIPlugin {

	/** The plug-in ID. */
	public static final String PLUGIN_ID = "com.pelviza.workbench.project.sample"; //$NON-NLS-1$

	private static WorkbenchPrjSamplePlugin plugin;

	private SampleProjectManager sampleProjectManager;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// getDefault is null before start and after stop, and logError then throws a
		// NullPointerException.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return The shared instance.
	 */
	public static WorkbenchPrjSamplePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the manager that reads the sample projects.
	 * 
	 * @return The sample project manager.
	 */
	public synchronized SampleProjectManager getSampleProjectManager() {
		// Synchronized lazy creation, so concurrent callers share one manager.
		if (sampleProjectManager == null)
			sampleProjectManager = new SampleProjectManager();
		return sampleProjectManager;
	}

	/**
	 * Logs the specified error message and throwable from this bundle.
	 * 
	 * @param errorMsg The message.
	 * @param t The throwable, or {@code null}.
	 */
	public static void logError(String errorMsg, Throwable t) {
		// ERROR is used both as the severity and as the status code.
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, errorMsg, t));
	}

	/**
	 * Returns the workspace instance.
	 * 
	 * @return The workspace.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Returns the display of the current thread, or the default display.
	 * 
	 * @return The standard display.
	 */
	public static Display getStandardDisplay() {
		// getCurrent is null off the UI thread, so the default display is used there.
		Display display = Display.getCurrent();
		if (display == null)
			display = Display.getDefault();
		return display;
	}
}
