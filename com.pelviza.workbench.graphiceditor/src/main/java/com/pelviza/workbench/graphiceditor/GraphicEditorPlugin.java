package com.pelviza.workbench.graphiceditor;

import com.pelviza.workbench.graphiceditor.ui.internal.util.ImageDescriptorRegistry;

import java.util.HashMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Base class of the activator of a plug-in that provides a graphic editor. It holds the shared
 * colours, the element images and the image descriptor registry, and gives the framework access
 * to the element templates of the running editor plug-in.
 */
public abstract class GraphicEditorPlugin extends AbstractUIPlugin implements IProjectUtils {

	// The plug-in ID of the graphic editor framework.
	public static final String PLUGIN_ID = "com.pelviza.workbench.graphiceditor";

	/* Colour constants */
	public static final int COLOR_WHITE = 0;
	/**
	 * These values index both colors and systemColors, so they must stay 0 to 5 in the same order.
	 */
	public static final int COLOR_RED = 1;
	public static final int COLOR_TITLE_BACKGROUND = 2;
	public static final int COLOR_DARK_BLUE = 3;
	public static final int COLOR_DARK_MAGENTA = 4;
	public static final int COLOR_LIGHT_BLUE = 5;

	/**
	 * Cache of system colours, which belong to the display and are never disposed here.
	 */
	private static final Color[] colors = new Color[6];

	// Images of the elements, keyed by the path of their icon file.
	public static HashMap<String, Image> elementImages = new HashMap<String, Image>();

	// The last started graphic editor plug-in.
	private static GraphicEditorPlugin plugin;

	private ImageDescriptorRegistry fImageDescriptorRegistry;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// When several subclasses start, the last one started is the one getDefault returns.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared only if this is the current plug-in, so stopping an older one does not drop a
		// newer one.
		if (plugin == this)
			plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the started graphic editor plug-in.
	 * 
	 * @return The graphic editor plug-in, {@code null} if none is started.
	 */
	public static GraphicEditorPlugin getDefault() {
		return plugin;
	}

	/**
	 * Logs an error message to the error log of the plug-in.
	 * 
	 * @param errorMsg Error message.
	 * @param t Exception caught.
	 */
	public void logError(String errorMsg, Throwable t) {
		getLog().log(new Status(IStatus.ERROR, getBundle().getSymbolicName(), IStatus.ERROR, errorMsg, t));
	}

	/**
	 * Returns the display of the calling thread, or the default display when the thread has none.
	 * 
	 * @return The display to use.
	 */
	public static Display getStandardDisplay() {
		// getCurrent is null outside a UI thread; the default display is used then.
		Display display = Display.getCurrent();
		if (display == null)
			display = Display.getDefault();
		return display;
	}

	/**
	 * Returns a colour predefined on an integer constant.
	 * 
	 * @param code Colour code, one of the {@code COLOR_*} constants.
	 * @return The colour requested.
	 */
	public static Color getColor(int code) {
		// A code outside 0 to 5 throws ArrayIndexOutOfBoundsException.
		if (colors[code] == null) {
			int[] systemColors = new int[] {SWT.COLOR_WHITE, SWT.COLOR_RED, SWT.COLOR_TITLE_BACKGROUND,
					SWT.COLOR_DARK_BLUE, SWT.COLOR_DARK_MAGENTA, SWT.COLOR_BLUE};
			colors[code] = getStandardDisplay().getSystemColor(systemColors[code]);
		}
		return colors[code];
	}

	/**
	 * Returns the image descriptor registry of this plug-in, creating it on first use.
	 * 
	 * @return The image descriptor registry.
	 */
	protected ImageDescriptorRegistry internalGetImageDescriptorRegistry() {
		if (fImageDescriptorRegistry == null)
			fImageDescriptorRegistry = new ImageDescriptorRegistry();
		return fImageDescriptorRegistry;
	}
}
