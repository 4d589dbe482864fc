package com.pelviza.xbee.editor.ui.editors.util;

import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.editor.XBeeEditorPlugin;
import com.pelviza.xbee.editor.ui.editors.models.Define;
import com.pelviza.xbee.editor.ui.editors.models.ElementSetting;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This class is responsible to check the resources of each API and add them to a list, 
 * when the root resource is used, insert it into the project. 
 */
public class XMLResourcesParser {
	
	/** Xbee codebase locations */
	public static final String XML_COMMON_RESOURCES_FOLDER = ".utils/xml_resources/common";
	
	/** XML */
	public static final String XML_EXTENSION = ".xml";
	
	/** XML Parser values */
	public static final String TRUE_VALUE = "true";
	public static final String FALSE_VALUE = "false";
	
	/** Files to parse */
	private static ArrayList<File> filesToParse = new ArrayList<File>();
	
	/** Resource list */
	private static HashMap<String, Resource> resources = null;
	
	/** Current project name */
	private static String currentProjectName = "";
	
	/** 
	 * Is created to execute recursively the parsing operation over 
	 * the resources.xml file which is inside of the resources folder
	 * 
	 * @param folder - A file representing the API folder
	 * @param xbeeType - The type of the module
	 * @param recursive - {@code true} if the operation is recursive, {@code false} otherwise
	 * @param clear - {@code true} to clear the previous resources. {@code false} otherwise.
	 */
	public static void parseResourcesFolder(File folder, String xbeeType, boolean recursive, boolean clear) {
		// The folder names come from the module manager for this xbeeType and are resolved
		// relative to folder; names that do not exist there are skipped silently.
		ArrayList<String> foldersToParse = XBeePlugin.getDefault().getXBeeModulesManager().getResourcesFolders(xbeeType);
		/* Force to found all the resource files */
		if (filesToParse == null)
			filesToParse = new ArrayList<File>();
		// The static list is shared across calls, so files found by an earlier scan are dropped
		// before this one starts.
		filesToParse.clear();
		filesToParse.trimToSize();
		/* Iterate through all the folder of the resources and call to parse folder */
		for (String resourcesFolder : foldersToParse) {
			File folderToParse = new File(folder, resourcesFolder);
			if(folderToParse.exists()){
				parseFolder(folderToParse, recursive);
			}
		}
		// When no files are found, parseFiles is not called, so clear has no effect and earlier
		// resources stay in the map.
		if (filesToParse.size() > 0)
			parseFiles(clear);
	}
	
	/**
	 * Returns the template resource.
	 * 
	 * @param project - The current project to get the resources templates.
	 * @param force  - Indicates if the operation is forced or not
	 * @return HashMap<String,Resource> - The resource
	 */
	public static HashMap<String, Resource> getResourceTemplates(IProject project, boolean force) {
		final String xbeeType = XBeePlugin.getProjectValue(project, "DEVICETYPE");
		/* Get the resources if it has not been previously calculated */
		if (resources == null || !currentProjectName.equals(project.getName()) || force){
			// The map is emptied here even when the branch below does not re-parse, so callers can
			// get back an empty or null map.
			if (resources != null)
				resources.clear();
			if (!currentProjectName.equals(project.getName()) || force){
				/* Parse the resource template */
				final String xbeeAPIPath;
				if (Boolean.parseBoolean(XBeePlugin.getProjectValue(project, "USEXBEEAPIVERSION")))
					// Get directory to API from preference
					xbeeAPIPath = XBeePlugin.getXBeeAPIDirectory(XBeePlugin.getDefault().getXBeeDirPreference(),
							XBeePlugin.getProjectValue(project, "XBEEAPIVERSION"));
				else
					// Use custom version of the API
					xbeeAPIPath = XBeePlugin.getProjectValue(project, "XBEEAPICUSTOM");
				parseResourcesFolder(new File(xbeeAPIPath), xbeeType, true, true);
			}
		}
		// Recorded after parsing, so the next call with the same project reuses the cache.
		currentProjectName = project.getName();
		return resources;
	}

	
	/**
	 * This method is responsible to parse a specific folder and all the files inside of it
	 * which are *.xml
	 * 
	 * @param folder - The folder to be parsed
	 * @param recursive - {@code true} if the operation is recursive, {@code false} otherwise
	 */
	private static void parseFolder(File folder, boolean recursive) {
		if (folder.exists() && folder.isDirectory()) {
			// listFiles returns null on an I/O error; the isDirectory check before it does not
			// rule that out.
			File[] children = folder.listFiles();
			for (int i = 0; i < children.length; i++) {
				 /* If the file has the .xml extension then add it */
				if (children[i].isFile() && children[i].exists() && children[i].toString().endsWith(XML_EXTENSION))
					filesToParse.add(children[i]);
				/* If the operation is recursive then iterate another folder*/
				else if (children[i].exists() && children[i].isDirectory() && recursive)
					parseFolder(children[i], recursive);
			}
		}
	}
	
	/**
	 * This method allows to translate that all the elements from XMLs files to
	 * the resource structure that the workbench is able to work
	 * 
	 * @param clear - {@code true} to clear the previous resources. {@code false} otherwise.
	 */
	private static void parseFiles(boolean clear) {
		// Created lazily on the first parse, so getResourceTemplates can return null if no file
		// was ever parsed.
		if (resources == null)
			resources = new HashMap<String, Resource>();
		if (clear)
			resources.clear();
		
		File xmlFile;
		for (int i=0; i<filesToParse.size(); i++){
			xmlFile = filesToParse.get(i);
			if (xmlFile.getName().endsWith(XML_EXTENSION))
				XMLResourcesParser.parseXmlFile(xmlFile);
		}
	}
	
	
	
	/////////////////////////////////////////////////////////////////
	//////////////////      XML Parser Methods     //////////////////
	/////////////////////////////////////////////////////////////////
	
	
	/**
	 * This is the method used to parse a xml file with resource information.
	 * 
	 * @param input - The file to be parsed
	 */
	@SuppressWarnings("unchecked")
	private static void parseXmlFile(File input) {
		
		SAXBuilder parser = new SAXBuilder();
		/* Do not resolve external entities */
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		try {
			Document doc = parser.build(input);

			Element root = doc.getRootElement();
				
			if (root.getName().equalsIgnoreCase("resource")) {
				Resource parsedResource = XMLResourcesParser.parseResourceXml(root);
				// The first file that defines an id wins; later duplicates are ignored, so the
				// order of files decides which one is kept. A null id would make a null key.
				if (parsedResource != null && !resources.containsKey(parsedResource.getID())) {
					resources.put(parsedResource.getID(), parsedResource);
				}
			}
			else {
				// Files whose root is not "resource" (compared ignoring case) are reported and
				// skipped.
				System.err.println("File " + input.getPath(). toString() + " is not a valid Dia xml file.");
				return;
			}
		}
		catch (JDOMException e) { 
			XBeeEditorPlugin.getDefault().logError(e.getMessage(), e);
		}
		catch (IOException e) {
			XBeeEditorPlugin.getDefault().logError(e.getMessage(), e);
		}		
		return;
	}
	
	/**
	 * This method is used to parse a XML alement resource information.
	 * 
	 * @param root - The element to be parsed
	 * 
	 * @return Resource - The resource parsed
	 */
	@SuppressWarnings("unchecked")
	private static Resource parseResourceXml(Element root) {
		
		try {
			
			String name = root.getAttributeValue("id");
			// A missing or non-"true" shared attribute reads as false.
			boolean shared = Boolean.parseBoolean(root.getAttributeValue("shared"));
			
			List<Element> children = root.getChildren();
			Element el;
			
			Resource myResource = new Resource(name);
			myResource.setShared( shared );
			
			for (int i=0; i < children.size(); i++) {
				el = children.get(i);

				// Child tags are compared ignoring case; children other than pins or defines are
				// ignored.
				if (el.getName().equalsIgnoreCase("pins")) {
					XMLResourcesParser.parsePins(myResource, el);
				}
				
				else if (el.getName().equalsIgnoreCase("defines")) {
					XMLResourcesParser.parseDefines(myResource, el, null);
				}
			}
			return myResource;
		}
		catch (Exception e) {
			XBeeEditorPlugin.getDefault().logError("XML document not correct", e);
		}
		return null;
	}
	
	/**
	 * This method is used to parse a XML element to get the available pins
	 * supported by each module.
	 * 
	 * @param resource - The resource where the pins exist
	 * @param resourcePins - The resource information
	 */
	@SuppressWarnings("unchecked")
	private static void parsePins(Resource resource, Element resourcePins) {
			
		List<Element> pinsList = resourcePins.getChildren("pin");

		if (!(pinsList != null && pinsList.size() > 0))
			return;
		for (Element pin : pinsList) {
			// getValue returns the element's text content, nested text included.
			resource.addPin(pin.getValue());
		}
	}
	
	/**
	 * This method is used to parse the defines in the XML to get their information.
	 * 
	 * @param resource - The resource to be defined
	 * @param defines - The XML defines information
	 * @param ownerSetting - The setting that owns the define
	 */
	@SuppressWarnings("unchecked")
	private static void parseDefines(Resource resource, Element defines, ElementSetting ownerSetting ) {
		
		List<Element> defineList = defines.getChildren("define");
		
		if (!(defineList != null && defineList.size() >= 1))
			return;
		
		for( Element e : defineList ) {
			
			Element definition;
			String definitionText;
			Define define;
			
			definition = e.getChild("definition");
			// A define without a definition child is skipped.
			if( definition == null )
				continue; // not a valid <define> w/o <definition>
			
			definitionText = definition.getValue();
			define = new Define( definitionText );
			
			List<Element> xpinList = e.getChildren( "xpin" );
			if( xpinList != null && xpinList.size() > 0 ) {
				for( Element xpin : xpinList ) {
					define.addXPin( xpin.getValue() );
				}
			}
			
			List<Element> parameters = e.getChildren("argument");
			if( parameters != null && parameters.size() > 0 ) {
				for( Element argument : parameters ) {
					String param = argument.getAttributeValue("value");
					String value = argument.getValue();
					// An argument with a value attribute becomes a named parameter; without one it
					// sets the plain argument, so with several such arguments the last one wins.
					if( param != null ) {
						define.addParameter(param, value);	
					} else {
						define.setArgument( value );
					}
				}
			}
			
			if (ownerSetting != null) { // If owner setting is present, set the define parent to be ownerSetting
				define.setOwnerSetting( ownerSetting );
				
				// Read <definition value="...".../> to see if there is a particular ElementSetting in the module
				// which value matches the definition value
				String settingValue = definition.getAttributeValue("value");
				
				if (settingValue != null) {
					// Set ElementSetting value
					define.setSettingValue(settingValue);
				}
				
				ownerSetting.addDefine( define );
			} else {
				// This method is only called with a null owner, so defines are always attached to
				// the resource here.
				resource.addDefine( define );
			}
		}
	}
}
