package com.pelviza.xbee.editor;

import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;
import com.pelviza.workbench.graphiceditor.IProjectUtils;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.internal.util.ImageDescriptorRegistry;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.editor.ui.editors.models.CodeSnippet;
import com.pelviza.xbee.editor.ui.editors.models.ComplexElement;
import com.pelviza.xbee.editor.ui.editors.models.Element;
import com.pelviza.xbee.editor.ui.editors.util.Resource;
import com.pelviza.xbee.editor.ui.editors.util.XMLElementsParser;
import com.pelviza.xbee.editor.ui.editors.util.XMLResourcesParser;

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
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;

public class XBeeEditorPlugin extends GraphicEditorPlugin implements IProjectUtils {

	// The shared instance.
	private static XBeeEditorPlugin plugin;
		
	public static final String XPIN_TAG = "%%XPIN%%";
	public static final String NAME_TAG = "%%NAME%%";
	public static final String VALUE_TAG = "%%VALUE%%";
	public static final String INDEX_TAG = "%%INDEX%%";
	public static final String RESOURCE_TAG = "%%RESOURCE%%";
	public static final String RESOURCE_TAG_LOWER = "%%RESOURCE_LOWER%%";
	public static final String RESOURCE_TAG_UPPER = "%%RESOURCE_UPPER%%";
	
	public static final int SPACES_NUMBER = 40;
	
	// The plug-in ID.
	public static final String PLUGIN_ID = "com.pelviza.xbee.editor";
	
	public static final String MODULE_IMAGE_S2B = "icons/full/images/xbeepros2b.svg";
	public static final String MODULE_IMAGE_S2C = "icons/full/images/xbeepros2c.svg";
	
	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the singleton instance of the Plugin class.
	 * 
	 * @return Returns the singleton instance of the Plugin class.
	 */
	public static XBeeEditorPlugin getPlugin() {
		return plugin;
	}
	
	public void logWarning(String warningMsg, Throwable t) {
		// A warning is logged with ERROR severity and code 2, so it cannot be told apart from an
		// error by severity.
		getPlugin().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, 2, "A warning occurred in the " + PLUGIN_ID + " plug-in. \n" +  warningMsg,
                t));
	}

	@Override
	public void logError(String errorMsg, Throwable t) {
		getPlugin().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, "Error occurred in the " + PLUGIN_ID + " plug-in. \n" +  errorMsg,
                t));
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The shared instance is set only after the superclass starts, so getPlugin() returns null
		// before start and again after stop.
		plugin = this;
	}
	
	/**
	 * Returns the image descriptor for the given image path.
	 * 
	 * @param path
	 *            The image path inside the plug-in.
	 * @return The image descriptor for the given image path.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {

		return imageDescriptorFromPlugin(PLUGIN_ID, path); 

	}
	/**
	 * Returns the standard display to be used. The method first checks, if the
	 * thread calling this method has an associated disaply. If so, this display
	 * is returned. Otherwise the method returns the default display.
	 */
	public static Display getStandardDisplay() {
		Display display;
		display = Display.getCurrent();
		// Getting the current display first keeps UI work on the calling thread when that thread
		// already owns a display.
		if (display == null)
			display = Display.getDefault();
		return display;
	}
	/**
	 * Method visible from outside the package. It is declared static so the
	 * external classes don't need to get a reference to the XBeeEditorPlugin class. Of
	 * course, the global package rep is needed for it. This method returns the registry.
	 * 
	 * @return the image registry
	 */
	public static ImageDescriptorRegistry getImageDescriptorRegistry() {
		return getPlugin().internalGetImageDescriptorRegistry();
	}
	
	public void refreshXMLElements(IProject project, boolean clear){
		if (project == null)
			return;
		String type = XBeePlugin.getProjectValue(project, "DEVICETYPE");
		String APIPath;
		// A project either uses a versioned API folder under the XBee directory preference or a
		// custom path. The project setting is parsed as a boolean, so a missing value falls back
		// to the custom path.
		if (Boolean.parseBoolean(XBeePlugin.getProjectValue(project, "USEXBEEAPIVERSION"))) {
			APIPath = XBeePlugin.getXBeeAPIDirectory(XBeePlugin.getDefault().getXBeeDirPreference(), XBeePlugin.getProjectValue(project, "XBEEAPIVERSION"));
		} else {
			APIPath = XBeePlugin.getProjectValue(project, "XBEEAPICUSTOM");
		}
		XMLElementsParser.parseResourcesFolder(new File(APIPath), type, true, clear);
	}
	
	public ArrayList<AbstractElement> getElementTemplates(IProject project) {
		return XMLElementsParser.getElementsTemplates(project);
	}
	
	@Override
	public Element getElementFromID(String id, IProject project) {
		ArrayList<AbstractElement> elements = getElementTemplates(project);
		if (elements == null)
			return null;
		Element element = null;
		// Only top-level elements and the direct children of a ComplexElement are searched, not
		// deeper nesting. A match is cast to Element, so the ID must belong to an Element.
		for (AbstractElement ele : elements) {
			if (ele.getID().equals(id))
				return (Element)ele;
			else if (ele instanceof ComplexElement) {
				element = (Element)getSubElementFromID(id, ((ComplexElement)ele).getElements());
				if (element!= null)
					return element;
			}
		}
		return null;
	}
	
	/**
	 * Searches for the component with the given ID in the given list of elements.
	 * 
	 * @param id Component ID to find.
	 * @param subelements List where to look.
	 * @return The component with the given ID if found, otherwise {@code null}.
	 */
	public AbstractElement getSubElementFromID(String id, ArrayList<AbstractElement> subelements){
		for (AbstractElement component:subelements){
			if (component.getID().equals(id))
				return component;
		}
		return null;
	}
	
	/**
	 * Finds the next available component index for the given
	 * ID and limit.
	 * 
	 * @param components All components of the current editor.
	 * @param id Component ID.
	 * @param limit Max index allowed.
	 * 
	 * @return The next available component index, {@code -1} if
	 *         there are no available indexes.
	 *         
	 * @see AbstractElement
	 * @see Element
	 * @see ComplexElement
	 * @see HashMap
	 */
	public static int getNextComponentIndex(HashMap<String, AbstractElement> components, String id, int limit){
		int index = 0;
		boolean indexAssigned = false, indexInUse = false;
		// Searches indices upward from 0 and returns the first one no component with this ID
		// holds. With indices 0, 1 and 3 in use, the result is 2.
		while (!indexAssigned){
			indexInUse = false;
			for (AbstractElement component:components.values()){
				// Only components that share the given ID count as occupying an index. Other IDs
				// may reuse the same number.
				if (component.getID().equals(id) && component.getElementIndex() == index){
					indexInUse = true;
					break;
				}
			}
			if (indexInUse){
				index++;
			} else {
				// Reaching the limit exactly means every index below it is in use, so -1 is
				// returned. The limit itself is never handed out, and the loop does not stop early
				// when there are more than limit components.
				if (index == limit)
					index = -1;
				indexAssigned = true;
			}
		}
		return index;
	}

	/**
	 * Finds the next available element index for the given ID and limit among the elements of
	 * the editor.
	 * 
	 * @see #getNextComponentIndex(HashMap, String, int)
	 */
	public static int getNextElementIndex(ArrayList<AbstractElement> elements, String id, int limit){
		HashMap<String, AbstractElement> components = new HashMap<String, AbstractElement>();
		for (AbstractElement element : elements)
			components.put(element.getName(), element);
		return getNextComponentIndex(components, id, limit);
	}

	/**
	 * Provides the line number of the first line where the code of the
	 * given callback is allocated inside the main.c C file of the project.
	 * 
	 * @param project Project that hosts the main.c file.
	 * @param cb Callback to look for.
	 * 
	 * @return First line number where the callback is allocated in the main file, -1
	 *         if the callback is not found inside the main file of the project.
	 */
	public static int getCallbackLine(IProject project, CodeSnippet cb){
		int lineNumber = -1;
		File mainCFile = XBeePlugin.getMainFile(project);
		// Only the first two lines of the generated code are used to find the callback. The split
		// needs at least two lines, since codeLines[1] is read when the first line matches.
		String[] codeLines = cb.getFinalCode().split("\n");
		try {
			RandomAccessFile mainCIn = new RandomAccessFile(mainCFile, "r");
			String line = mainCIn.readLine();
			lineNumber = 0;
			boolean lineFound = false;
			while (line != null){
				// A matching first line is only confirmed when the very next file line equals the
				// second code line. If it does not match, that next line is tested again as a
				// possible first line on the next pass.
				if (line.equals(codeLines[0])){
					line = mainCIn.readLine();
					lineNumber++;
					if (line == null)    // EOF
						break;
					else {
						if (line.equals(codeLines[1])){
							// After reading the second line the counter points at it, so stepping
							// back gives the zero-based index of the first callback line. For a
							// match on file lines 5 and 6 (zero-based), 5 is returned.
							lineNumber--;
							lineFound = true;
							break;
						}
					}
				} else {
					line = mainCIn.readLine();
					lineNumber++;
				}
			}
			// The file is not closed when readLine throws, because the close is skipped by the
			// IOException path.
			mainCIn.close();
			// The counter also advances through lines that did not match, so without this check it
			// would be returned as if the callback had been found.
			if (!lineFound)
				lineNumber = -1;
			return lineNumber;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Provides the processed resource templates hash map.
	 *
	 * @param project Project to get the resource templates for.
	 * @param force Whether the templates are loaded again.
	 * 
	 * @return The resource templates HashMap.
	 * 
	 * @see Resource
	 */
	public static HashMap<String, Resource> getResourceTemplates(IProject project, boolean force){
		return XMLResourcesParser.getResourceTemplates(project, force);
	}

	public static GraphicEditorPlugin getDefault() {
		// Returns the same shared instance as getPlugin(), so it is null whenever the plugin is
		// not started.
		return XBeeEditorPlugin.getPlugin();
	}
	
}
