package com.pelviza.xbee.ui;

import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;
import com.pelviza.xbee.ui.editors.models.CodeSnippet;
import com.pelviza.xbee.ui.editors.models.ComplexXBeeComponent;
import com.pelviza.xbee.ui.editors.utils.XMLComponentsParser;
import com.pelviza.xbee.ui.internal.util.ImageDescriptorRegistry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the UI plug-in. It also holds the shared color cache, component images and
 * component lookup helpers.
 */
public class XBeeUIPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.pelviza.xbee.ui";
	
	// New Build Wizards Category Id
	public static final String XBEE_WIZARD_CATEGORY_ID = "com.pelviza.xbee.build.wizards.category.XBeeCategory";

	// The shared instance
	private static XBeeUIPlugin plugin;

	// The image registry
	private ImageDescriptorRegistry fImageDescriptorRegistry;
	
	// Tag constants
	public static final String XPIN_TAG = "%%XPIN%%";
	public static final String NAME_TAG = "%%NAME%%";
	public static final String VALUE_TAG = "%%VALUE%%";
	public static final String INDEX_TAG = "%%INDEX%%";
	
	/**
	 * Shared column-width constant exposed to other classes.
	 */
	public static final int SPACES_NUMBER = 40;
	
	/* CONSTANTS */
	public static final int COLOR_WHITE = 0;
	public static final int COLOR_RED = 1;
	public static final int COLOR_TITLE_BACKGROUND = 2;	
	public static final int COLOR_DARK_BLUE = 3;
	public static final int COLOR_DARK_MAGENTA = 4;
	public static final int COLOR_LIGHT_BLUE = 5;
	
	/**
	 * One slot per COLOR_* constant, so the codes are valid only from 0 to 5. Slots fill lazily in
	 * getColor().
	 */
	private static final Color[] colors = new Color[6];

	// Map to store the module images
	public static HashMap<String, Image> componentImages = new HashMap<String, Image>();
	
	// Images associated to built-in Digi products
	public static final String MODULE_IMAGE_S2B = "icons/full/images/xbeepros2b.svg";
	public static final String MODULE_IMAGE_S2C = "icons/full/images/xbeepros2c.svg";

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The shared instance is only set after super.start succeeds. Until then getDefault(),
		// logError and XBeeUIImages fail.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so callers after shutdown get null from getDefault().
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static XBeeUIPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the specified file.
	 * 
	 * @param path the path to the file (relative to the root of this plug-in.
	 * @return the image descriptor of the image or <code>null</code> if the file could not be resolved.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	/**
	 * Logs an error message to the internal error log.
	 * 
	 * @param errorMsg 
	 * 				Error string.
	 * @param t 
	 * 				Exception caught
	 * @see IStatus
	 */
	public static void logError(String errorMsg, Throwable t) {
		// Relies on the plug-in being started. The message is always prefixed with the plug-in
		// name.
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID,
				IStatus.ERROR, "Error occurred in the com.pelviza.xbee.ui plug-in. \n" + errorMsg, t));
	}

	public static Display getStandardDisplay() {
		Display display;
		display= Display.getCurrent();
		// Off the UI thread there is no current display, so the call falls back to the default
		// one.
		if (display == null) {
			display= Display.getDefault();
		}
		return display;
	}
	
	//	--------------------------------------------------------------
	//	Color methods
	//	--------------------------------------------------------------
	/**
	 * Returns a color predefined on an integer constant.
	 * 
	 * @param code
	 * 			Color code
	 * @return the color requested
	 * @see #COLOR_WHITE
	 * @see #COLOR_RED
	 * @see #COLOR_TITLE_BACKGROUND
	 * @see #COLOR_DARK_BLUE
	 * @see #COLOR_DARK_MAGENTA
	 * @see #COLOR_LIGHT_BLUE
	 */
	public static Color getColor(int code){
		
		Display display = getStandardDisplay();
		// These are system colors owned by the display, so they are cached without ever being
		// disposed. A code outside 0 to 5 throws an ArrayIndexOutOfBoundsException.
		if(colors[code] == null){
			switch (code) {
			case COLOR_WHITE:
				colors[COLOR_WHITE] = display.getSystemColor(SWT.COLOR_WHITE);
				break;
			case COLOR_RED:
				colors[COLOR_RED] = display.getSystemColor(SWT.COLOR_RED);
				break; 
			case COLOR_TITLE_BACKGROUND:
				colors[COLOR_TITLE_BACKGROUND] = display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
				break;
			case COLOR_DARK_BLUE:
				colors[COLOR_DARK_BLUE] = display.getSystemColor(SWT.COLOR_DARK_BLUE);
				break;
			case COLOR_DARK_MAGENTA:
				colors[COLOR_DARK_MAGENTA] = display.getSystemColor(SWT.COLOR_DARK_MAGENTA);
				break;
			case COLOR_LIGHT_BLUE:
				// COLOR_LIGHT_BLUE is mapped to SWT.COLOR_BLUE.
				colors[COLOR_LIGHT_BLUE] = display.getSystemColor(SWT.COLOR_BLUE);
				break;
			}
		}
		return colors[code];
	};
	
	/**
	 * Refresh the xml components defined in the project
	 * 
	 * @param project
	 * 			project whose components are refreshed
	 * @param reload
	 * 			whether the already parsed components are cleared
	 */
	public static void refreshXMLComponents(IProject project, boolean reload) {
		
		// Without a project there is nothing to resolve, so nothing is parsed.
		if(project == null)
			return;
		
		String devicetype = XBeePlugin.getProjectValue(project, "DEVICETYPE");
		
		// Get the XBee API path from the preferences only if we are not using a user-defined path
		String xbeeAPIpath;
		// A project value that is missing or is anything other than "true" falls through to the
		// custom path.
		if(Boolean.parseBoolean(XBeePlugin.getProjectValue(project, "USEXBEEAPIVERSION")))
			xbeeAPIpath = XBeePlugin.getXBeeAPIDirectory(XBeePlugin.getDefault().getXBeeDirPreference(), 
				XBeePlugin.getProjectValue(project, "XBEEAPIVERSION"));
		else 
			xbeeAPIpath = XBeePlugin.getProjectValue(project, "XBEEAPICUSTOM");
		
		// The fourth argument passes reload through, deciding whether components parsed earlier
		// are dropped first.
		XMLComponentsParser.parseResourcesFolder(new File(xbeeAPIpath), devicetype, true, reload);
	}
	
	/**
	 * Returns the image descriptor registry for this plug-in.
	 * 
	 * @return The image descriptor registry.
	 */
	public static ImageDescriptorRegistry getImageDescriptorRegistry() {
		return getDefault().internalGetImageDescriptorRegistry();
	}
	
	/**
	 * Returns the image descriptor registry for this plug-in. Creates it if needed.
	 * 
	 * @return The image descriptor registry.
	 */
	private ImageDescriptorRegistry internalGetImageDescriptorRegistry() {
		if (fImageDescriptorRegistry == null) {
			// Created on first use and then reused for the plug-in instance.
			fImageDescriptorRegistry= new ImageDescriptorRegistry();
		}
		return fImageDescriptorRegistry;
	}
	
	/**
	 * Get components templates map
	 * 
	 * @param project
	 * 			project to get templates map from
	 * @return
	 * 		hashmap with templates
	 */
	public static HashMap<String, AbstractXBeeComponent> getComponentTemplates(IProject project) {
		return XMLComponentsParser.getComponentsTemplates(project);
	}
	
	/**
	 * Return the component from the driver that has the id passed as parameter.
	 * 
	 * @param componentID ID to retrieve his component.
	 * @param project Project to get XBee drivers.
	 * @return Component with the ID passed as parameter, or null if such component does not exist.
	 */
	public static AbstractXBeeComponent getComponentFromDriver(String componentID, IProject project) {
		HashMap<String, AbstractXBeeComponent> components = getComponentTemplates(project);
		AbstractXBeeComponent component;
		
		// Top-level ids are checked first. Only then does the search go one level down into
		// complex components.
		if(components.containsKey(componentID))
			return components.get(componentID);
		
		for(AbstractXBeeComponent c:components.values()) {
			if(c instanceof ComplexXBeeComponent) {
				// The search covers only direct children. Deeper nesting is not searched.
				component = getSubComponentFromID(componentID, ((ComplexXBeeComponent) c).getComponents());
				if(component != null)
					return component;
			}
		}
		
		return null;
	}
	
	/**
	 * Return the component with the given ID from the list of subcomponents.
	 * 
	 * @param componentID ID to retrieve his component.
	 * @param subcomponents Array of components where the component searched can be found.
	 * @return Component with the ID passed as parameter, or null if such component does not exist.
	 */
	public static AbstractXBeeComponent getSubComponentFromID(String componentID, 
	ArrayList<AbstractXBeeComponent> subcomponents) {
		for(AbstractXBeeComponent component:subcomponents) {
			// Each child must have a non-null id, because equals is called on the child's id.
			if(component.getID().equals(componentID))
				return component;
		}
		return null;
	}
	
	/**
	 * Return the next component index for the component ID introduced.
	 * 
	 * @param components HashMap of components used in the current project.
	 * @param componentID ID of the component that is going to be added.
	 * @param maxComponentIndex Limit of the component index to insert an XBee component.
	 * @return The next component index for the component ID. -1 if there is no index available.
	 */
	public static int getNextComponentIndex(HashMap<String, AbstractXBeeComponent> components, String componentID, int maxComponentIndex) {
		// Finds the smallest index not already used by a component with this id, e.g. with 0 and 1
		// in use and a max of 3, it returns 2.
		int componentIndex = 0;
		boolean assigned = false, inUse;
		
		while(!assigned) {
			inUse = false;
			// Search if the index is being used or not
			for(AbstractXBeeComponent component:components.values()) {
				// Only components with the same id compete for an index. Other ids may reuse the
				// same number.
				if(component.getID().equals(componentID) && component.getComponentIndex() == componentIndex) {
					inUse = true;
					break;
				}
			}
			if(!inUse)
				assigned = true;
			else
				componentIndex++;
		}
		
		// Return -1 if no additional indexes are available
		if(componentIndex == maxComponentIndex)
			componentIndex = -1;
		
		return componentIndex;
	}
	
	/**
	 * Get the line where the callback is implemented.
	 * 
	 * @param project XBee project.
	 * @param codeSnippet Code snippet of the callback.
	 * @return Line where the callback is found in the main.c file, -1 if it has not been found.
	 */
	public static int getCallbackLine(IProject project, CodeSnippet codeSnippet) {
		int callbackLine = -1;
		File mainFile = XBeePlugin.getMainFile(project);
		RandomAccessFile mainFileIn;
		String line;
		boolean foundCallback = false;
		
		// Split the final code by lines
		String[] finalCode = codeSnippet.getFinalCode().split("\n");
		
		try {
			mainFileIn = new RandomAccessFile(mainFile, "r");
			
			line = mainFileIn.readLine();
			// Counts zero-based line numbers in main.c.
			callbackLine = 0;
			
			// Look for the first two lines of the code snippet
			while(line != null) {
				// A match needs two consecutive lines equal to the first two snippet lines.
				// Comparing whole lines means leading or trailing whitespace must also match.
				if(line.equals(finalCode[0])){
					line = mainFileIn.readLine();
					callbackLine++;
					if(line == null)
						break;
					if(line.equals(finalCode[1])) {
						// Steps back from the second line, so the result points at the first
						// snippet line.
						callbackLine--;
						foundCallback = true;
						break;
					}
					// On a mismatch, the line just read is checked in the next pass, since it may
					// itself be the first snippet line.
				} else {
					line = mainFileIn.readLine();
					callbackLine++;
				}
			}
			
			mainFileIn.close();
			// Reaching the end of the file without a two-line match reports -1.
			if(!foundCallback)
				callbackLine = -1;

		} catch (FileNotFoundException e) {
			// Open or read errors are printed and reported as -1, the same result as not finding
			// the callback.
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		
		return callbackLine;
	}
}
