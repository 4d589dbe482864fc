package com.pelviza.xbee.ui.editors.utils;

import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;
import com.pelviza.xbee.ui.editors.models.CodeSnippet;
import com.pelviza.xbee.ui.editors.models.ComplexXBeeComponent;
import com.pelviza.xbee.ui.editors.models.ComponentSetting;
import com.pelviza.xbee.ui.editors.models.Define;
import com.pelviza.xbee.ui.editors.models.Dependence;
import com.pelviza.xbee.ui.editors.models.SimpleXBeeComponent;
import com.pelviza.xbee.ui.editors.models.TableElementSetting;
import com.pelviza.xbee.ui.editors.models.XBeePinConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * XMLComponentsParser implementation. This class has the methods used to
 * parse the xml component files found in the ".utils/xml_components"
 * directory of the XBee API into the objects containing the components
 * and their associated set of settings.
 */
public class XMLComponentsParser {
	
	// Constants.
	public static final String XML_S2B_RESOURCES_FOLDER = ".utils/xml_components/s2b";
	public static final String XML_S2C_RESOURCES_FOLDER = ".utils/xml_components/s2c";
	public static final String XML_COMMON_RESOURCES_FOLDER = ".utils/xml_components/common";
	public static final String XML_RESOURCES_FOLDER = ".utils/xml_components/";
	public static final String ICONS_FOLDER = "icons";
	public static final String XML_EXTENSION = ".xml";
	/** The true value */
	public static final String TRUE_VALUE = "true";
	/** The false value */
	public static final String FALSE_VALUE = "false";
	
	// Variables.
	private static ArrayList<File> filesToParse = new ArrayList<File>();
	
	private static HashMap<String, AbstractXBeeComponent> components = null;
	
	private static String currentProjectName = "";
	private static String iconsPath = "";

	/**
	 * This method looks inside the common and the device type specific
	 * directories of the folder passed as parameter to get the different
	 * configuration files used to create the list of components.
	 * 
	 * @param rootFolder The root folder containing the xml components.
	 * @param xbeeType The XBee device type.
	 * @param recursive <code>true</code> to look also in the subfolders.
	 * @param clear <code>true</code> to clear components before parsing, 
	 *              <code>false</code> to preserve the old elements.
	 */
	public static void parseResourcesFolder(File rootFolder, String xbeeType, 
			boolean recursive, boolean clear) {
		File commonFolder = new File(rootFolder, XML_COMMON_RESOURCES_FOLDER);
		File platformFolder = null;
		// Only these two device type strings select a platform folder. For any other type,
		// platformFolder stays null and only the common folder is parsed.
		if (xbeeType.equals("XBee ZB (S2B)"))
			platformFolder = new File(rootFolder, XML_S2B_RESOURCES_FOLDER);
		else if (xbeeType.equals("XBee ZB (S2C)"))
			platformFolder = new File(rootFolder, XML_S2C_RESOURCES_FOLDER);
		// Icon paths are built by plain concatenation with the icon element's text. For example,
		// root "/opt/api" and icon "icons/led.png" give
		// "/opt/api/.utils/xml_components/icons/led.png". The icon value must therefore be
		// relative to the xml_components folder.
		iconsPath = rootFolder.toString() + "/" + XML_RESOURCES_FOLDER;
		
		if(filesToParse == null)
			filesToParse = new ArrayList<File>();
		// The shared list is emptied on every call, so files found by a previous call are never
		// parsed again.
		filesToParse.clear();
		filesToParse.trimToSize();
		
		// Look for all the xml files of the common and the device type folders
		// and call the parser to create the components and settings.
		parseFolder(commonFolder, recursive);
		// A null platform folder is accepted, because parseFolder returns immediately for null,
		// missing or non-directory paths.
		parseFolder(platformFolder, recursive);
			
		// When no XML file is found, parseFiles is not called. The existing components are then
		// left untouched, even if clear is true.
		if(filesToParse.size() > 0)
			parseFiles(clear);	
	}
	
	/**
	 * Returns all the stored components.
	 *
	 * @param project The project to get the components for.
	 * @return All the XBee configurable components.
	 */
	public static HashMap<String, AbstractXBeeComponent> getComponentsTemplates(IProject project) {
		String xbeeType = XBeePlugin.getProjectValue(project, "DEVICETYPE");

		// Components are cached per project name. A full reparse with clearing happens only when
		// the requested project differs from the last one served.
		if(	components == null || !currentProjectName.equals(project.getName())) {
			if(components != null)
				components.clear();
			if(!currentProjectName.equals(project.getName())) {
				String xbeeAPIPath;
				if (Boolean.parseBoolean(XBeePlugin.getProjectValue(project, "USEXBEEAPIVERSION")))
					xbeeAPIPath = XBeePlugin.getXBeeAPIDirectory(XBeePlugin.getDefault().getXBeeDirPreference(), 
							XBeePlugin.getProjectValue(project, "XBEEAPIVERSION"));
				else
					xbeeAPIPath = XBeePlugin.getProjectValue(project, "XBEEAPICUSTOM");
				parseResourcesFolder(new File(xbeeAPIPath), xbeeType, true, true);
			}
		}
		// The current project name is recorded after any reparse, so the next call for the same
		// project returns the cached map.
		currentProjectName = project.getName();
		return components;
	}
	
	
 	// Private methods.
	
	/**
	 * Parses folder passed as parameter to look for the xml files.
	 * 
	 * @param folder The folder to parse.
	 * @param recursive <code>true</code> to look also in the subfolders.
	 */
	private static void parseFolder(File folder, boolean recursive) {
		
		if(folder == null || !folder.exists() || !folder.isDirectory())
			return;
		// Files are collected in the order listFiles returns them. Within one folder, that order
		// decides which duplicate ID is kept.
		File[] children = folder.listFiles();		
		for(int i=0; i<children.length; i++) {
			if(children[i].isFile() && children[i].exists() 
					&& children[i].toString().endsWith(XML_EXTENSION)) {
				filesToParse.add(children[i]);
			}
			else if(children[i].exists() && children[i].isDirectory() && recursive)
				parseFolder(children[i], recursive);
		}
	}
	
	/**
	 * Parses the xml files contained in the files array.
	 * 
	 * @param clear Indicates if it's necessary to clear all the items in the list.
	 */
	private static void parseFiles(boolean clear) {
		
		if(components == null)
			components = new HashMap<String, AbstractXBeeComponent>();
		
		if(clear)
			components.clear();
		
		for(int i=0; i<filesToParse.size(); i++) {
			File xmlFile = filesToParse.get(i);
			if (xmlFile.getName().endsWith(XML_EXTENSION)) {
				parseXmlFile(xmlFile);											
			}
		}
		
	}
	
	/**
	 * Parses the xml file received as parameter.
	 * 
	 * @param input The file to parse.
	 */
	private static void parseXmlFile(File input){
			
		SAXBuilder parser = new SAXBuilder();
		// Do not resolve external entities or load external DTDs.
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		
		try{
			Document doc = parser.build(input);
			Element root = doc.getRootElement();

			// Only documents whose root is named "component", in any letter case, produce a
			// component. Other roots are reported and skipped.
			if(root.getName().equalsIgnoreCase("component")) {
				AbstractXBeeComponent parsedComponent = parseComponentXml(root);
				// The first component parsed with a given ID wins, and later files with the same
				// ID are dropped. The common folder is scanned before the platform folder, so a
				// common definition takes precedence over a device-specific one with the same ID.
				if(parsedComponent != null && !components.containsKey(parsedComponent.getID())) {
					components.put(parsedComponent.getID(), parsedComponent);
				}
			}
			else
				System.err.println("File " + input.getPath().toString() + " is not a valid Dia xml file.");			
			
		} catch (JDOMException e) {
			XBeeUIPlugin.logError(e.getMessage(), e);
		} catch (IOException e) {
			XBeeUIPlugin.logError(e.getMessage(), e);
		}				
	}
	
	/**
	 * Parses a component element.
	 * 
	 * @param root The component xml root.
	 * 
	 * @return The new component object.
	 */
	@SuppressWarnings("unchecked")
	private static AbstractXBeeComponent parseComponentXml(Element root) {
		// Any exception while building the component, such as a non-numeric "limit", discards the
		// whole component and returns null.
		try {
			String name = root.getAttributeValue("label");
			// A missing or non-"true" visible attribute makes the component invisible.
			boolean visible = Boolean.parseBoolean(root.getAttributeValue("visible"));

			List<Element> children = root.getChildren();
			List<Element> subcomponents = root.getChildren("subcomponent");
			AbstractXBeeComponent myComponent;

			// The presence of at least one subcomponent child makes this a complex component. Each
			// subcomponent is parsed recursively as its own component.
			if(subcomponents != null && subcomponents.size() > 0) {
				myComponent = new ComplexXBeeComponent(name);
				for(Element e:subcomponents) {
					((ComplexXBeeComponent)myComponent).addComponent(parseComponentXml(e));
				}
			}
			else
				myComponent = new SimpleXBeeComponent(name);
			myComponent.setVisible(visible);

			// Children are handled in document order. Subcomponent elements fall through here
			// because no branch matches them. In descriptions, literal "\r", "\n" and "\t"
			// sequences are turned into real control characters.
			for(int i=0; i<children.size(); i++){
				Element el = children.get(i);

				if(el.getName().equalsIgnoreCase("id"))
					myComponent.setID(el.getValue());
				else if(el.getName().equalsIgnoreCase("description"))
					myComponent.setDescription(el.getValue()
							.replace("\\r", "\r").replace("\\n", "\n")
							.replace("\\t", "\t"));
				else if(el.getName().equalsIgnoreCase("generic_name"))
					myComponent.setDefaultName(el.getValue());
				else if(el.getName().equalsIgnoreCase("settings"))
					parseSettings(myComponent,el);
				else if(el.getName().equalsIgnoreCase("pin_distribution"))
					parsePins(myComponent, el);
				else if(el.getName().equalsIgnoreCase("defines"))
					parseDefines(myComponent, el, null);
				else if(el.getName().equalsIgnoreCase("code_snippets"))
					parseCodeSnippets(myComponent, el, null);
				else if(el.getName().equalsIgnoreCase("icon"))
					myComponent.setIcon(iconsPath + el.getValue());
				else if(el.getName().equalsIgnoreCase("is_unique"))
					myComponent.setUnique(parseBoolean(el));
				else if(el.getName().equalsIgnoreCase("limit"))
					myComponent.setComponentsLimit(Integer.parseInt(el.getValue()));
				else if(el.getName().equalsIgnoreCase("physical_interface"))
					myComponent.setPhysical(parseBoolean(el));
				else if(el.getName().equalsIgnoreCase("dependence"))
					parseDependence(myComponent, null, el);
				else if(el.getName().equalsIgnoreCase("includes"))
					parseIncludes(myComponent, el);
				else if(el.getName().equalsIgnoreCase("is_removable"))
					myComponent.setRemovable(Boolean.parseBoolean(el.getValue()));
			}
			// This runs only after all settings and dependences have been attached, so it sees the
			// complete component.
			myComponent.setDependencesFromSettings();
			return myComponent;
		} catch(Exception e) {			
			XBeeUIPlugin.logError("XML document not correct", e);
		}
		return null;		
	}
	
	/**
	 * Parses the settings of an element.
	 * 
	 * @param element The parent component.
	 * @param el The element xml root.
	 */
	@SuppressWarnings("unchecked")
	private static void parseSettings(AbstractXBeeComponent element, Element el) {
		
		List<Element> settings = el.getChildren();
		
		Iterator<Element> it = settings.iterator();
		while(it.hasNext()) {
			Element element2 = it.next();
			parseSetting(element, element2, null);
		}
	}
	
	/**
	 * Parses a component setting
	 * 
	 * @param element The component owner.
	 * @param setting The setting xml root.
	 * @param parentSetting The parent setting (<code>null</code> if it has no parent).
	 */
	@SuppressWarnings("unchecked")
	private static void parseSetting(AbstractXBeeComponent element, Element setting, ComponentSetting parentSetting) {

		// An entry is not a setting of its own. It is a copy of the parent list's first template,
		// filled with the entry's values.
		if(setting.getName().equalsIgnoreCase("entry")) {
			addEntryToList(element, parentSetting, setting);
			return;
		}

		String label = setting.getAttributeValue("label");
		
		if(label == null)
			label = "";
		
		ComponentSetting mySetting = null;
		// Type 4 is a list and type 7 is a table, as mapped in parseType. This check reads the
		// parent's type, so in the XML a parent's "type" child must come before its "content" or
		// "settings" children.
		if (parentSetting != null && parentSetting.getType() == 4) {
			mySetting = new ComponentSetting(element, label);
			mySetting.setAsListElement();
		} else if (parentSetting != null && parentSetting.getType() == 7) {
			mySetting = new TableElementSetting(element, label);
			mySetting.setAsTableElement();
		} else
			mySetting = new ComponentSetting(element, label);

		List<Element> children = setting.getChildren();			
		Iterator<Element> it2 = children.iterator();

		while (it2.hasNext()) {
			Element attribute = it2.next();

			if (attribute.getName().equalsIgnoreCase("type")) {		
				parseType(attribute, mySetting, false);
			} else if (attribute.getName().equalsIgnoreCase("required")) {
				mySetting.setRequired(parseBoolean(attribute));
			} else if (attribute.getName().equalsIgnoreCase("id")) {
				mySetting.setID(attribute.getValue());
			} else if (attribute.getName().equalsIgnoreCase("tooltip")) {
				mySetting.setTooltip(attribute.getValue().replace("\\r", "\r").replace("\\n", "\n").replace("\\t", "\t"));
			} else if (attribute.getName().equalsIgnoreCase("items")) {
				parseItems(attribute, mySetting, false);
			} else if (attribute.getName().equalsIgnoreCase("default")) {
				// A default value also becomes the setting's initial value.
				mySetting.setDefaultValue(attribute.getValue());
				mySetting.setValue(mySetting.getDefaultValue());
			} else if (attribute.getName().equalsIgnoreCase("pattern")) {
				mySetting.setPattern(attribute.getValue());
			}
			else if (attribute.getName().equalsIgnoreCase("pattern_example")) {
				mySetting.setPatternExample(attribute.getValue());
			}
			else if (attribute.getName().equalsIgnoreCase("range")) {
				mySetting.setRange(attribute.getValue());
			}
			else if (attribute.getName().equalsIgnoreCase("content") || attribute.getName().equalsIgnoreCase("settings")) {
				List<Element> listElements = attribute.getChildren();
				Iterator<Element> it = listElements.iterator();
				while(it.hasNext()) {
					parseSetting(element, it.next(),mySetting);
				}
			}
			else if (attribute.getName().equalsIgnoreCase("identifier"))
				parseSettingIdentifier(attribute,(TableElementSetting)mySetting);
			else if (attribute.getName().equalsIgnoreCase("defines"))
				parseDefines(element, attribute, mySetting);
			else if (attribute.getName().equalsIgnoreCase("code_snippets"))
				parseCodeSnippets(element, attribute, mySetting);
			else if (attribute.getName().equalsIgnoreCase("pin_dependences"))
				parsePinDependences(element, attribute, mySetting);
			else if (attribute.getName().equalsIgnoreCase("dependence"))
				parseDependence(element, mySetting, attribute);
		}
		// With a parent, only "template" and "setting" elements are attached. Other element names
		// get a parent reference but are not added to it.
		if (parentSetting != null) {
			mySetting.setParent(parentSetting);
			if (setting.getName().equalsIgnoreCase("template"))
				parentSetting.addTemplateSetting(mySetting);
			else if (setting.getName().equalsIgnoreCase("setting"))
				parentSetting.addChild(mySetting);
		} else {
			// Settings without a parent belong directly to the component.
			element.getSettings().trimToSize();
			element.addSetting(mySetting);
		}

	}
	
	/**
	 * Parses a dependence tag
	 * 
	 * @param element the component to be added as owner
	 * @param setting the setting to be added as owner. Only used when the
	 *                dependency is declared inside a setting tag
	 * @param xmlElement the xml element to be parsed into the dependence
	 */
	@SuppressWarnings("unchecked")
	private static void parseDependence(AbstractXBeeComponent element, ComponentSetting setting,
			Element xmlElement) {
		String type = xmlElement.getAttributeValue("type");
		
		Dependence dependence = new Dependence(type, element, setting);
		
		List<Element> children = xmlElement.getChildren();
		Iterator<Element> it = children.iterator();
		
		while (it.hasNext()) {
			Element tag = it.next();
			
			if(tag.getName().equalsIgnoreCase("depend_element"))
				dependence.setDependenceElementID(tag.getValue());
			else if(tag.getName().equalsIgnoreCase("depends_on"))
				dependence.setDependsOnType(tag.getValue());
			else if(tag.getName().equalsIgnoreCase("new_value"))
				dependence.setNewValue(tag.getValue());
			else if(tag.getName().equalsIgnoreCase("expression"))
				dependence.setExpression(tag.getValue());
		}
		
		if (setting != null)
			setting.setDependence(dependence);
		else if (element != null)
			element.addDependence(dependence);
		
	}
	
	/**
	 * Adds a list entry to a component list setting parsed on xml format.
	 * 
	 * @param element The component owner.
	 * @param listSetting The parent list.
	 * @param listEntry The entry to add (as a xml element).
	 * 
	 */
	@SuppressWarnings("unchecked")
	private static void addEntryToList(AbstractXBeeComponent element, ComponentSetting listSetting, Element listEntry) {		

		ComponentSetting mySetting = null;
		try {
			// The entry starts as a clone of the first template, so the parent must already hold
			// at least one template. If cloning fails, the entry is skipped.
			mySetting = (ComponentSetting) ((ComponentSetting)listSetting.getTemplateSettings().get(0)).clone(element);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return;
		}

		// A missing label attribute leaves the label null.
		mySetting.setLabel(listEntry.getAttributeValue("label"));

		List<Element> children = listEntry.getChildren();			
		Iterator<Element> it = children.iterator();

		while(it.hasNext()){
			Element attribute = it.next();

			if(attribute.getName().equalsIgnoreCase("value")){
				mySetting.setValue(attribute.getValue());
			}
			else if(attribute.getName().equalsIgnoreCase("settings")){
				List<Element> listElements = attribute.getChildren();
				Iterator<Element> it2 = listElements.iterator();
				while(it2.hasNext()) {
					addSettingToEntry(element, mySetting, it2.next());
				}
			}
			else if (attribute.getName().equalsIgnoreCase("content")) {
				List<Element> listElements = attribute.getChildren();
				Iterator<Element> it2 = listElements.iterator();
				while (it2.hasNext())
					addEntryToList(element, mySetting, it2.next());
			}
		}

		// The entry is marked according to the parent's type: 4 for list, 7 for table.
		if (listSetting.getType() == 4)
			mySetting.setAsListElement();	
		else if (listSetting.getType() == 7)
			mySetting.setAsTableElement();
		mySetting.setParent(listSetting);
		mySetting.setComponent(element);
		listSetting.setComponent(element);
		// The filled entry is stored as one of the parent's default settings.
		listSetting.addDefaultSetting(mySetting);
	}

	/** 
	 * Parses a particular component element setting type.
	 * 
	 * @param attribute The xml element type.
	 * @param mySetting The respective setting
	 * @param isIdentifier Whether it's the identifier of the list,
	 * 
	 */
	private static void parseType(Element attribute,
			ComponentSetting mySetting, boolean isIdentifier) {
		
		// An unrecognised or empty type value keeps the default 0, which is also the code for
		// "string".
		int type = 0;
		
		if(attribute.getValue().equalsIgnoreCase("boolean"))
			type = 1;
		else if(attribute.getValue().equalsIgnoreCase("string"))
			type = 0;
		else if(attribute.getValue().equalsIgnoreCase("float"))
			type = 2;
		else if(attribute.getValue().equalsIgnoreCase("integer"))
			type = 6;
		else if(attribute.getValue().equalsIgnoreCase("combo"))
			type = 5;
		else if(attribute.getValue().equalsIgnoreCase("list"))
			type = 4;
		else if(attribute.getValue().equalsIgnoreCase("object"))
			type = 3;
		else if(attribute.getValue().equalsIgnoreCase("table"))
			type = 7;
		else if(attribute.getValue().equalsIgnoreCase("label"))
			type = 8;
		
		// An identifier's type goes to the table's label type instead of the setting's own type.
		if(isIdentifier)
			((TableElementSetting) mySetting).setLabelType(type);
		else
			mySetting.setType(type);
		
	}
	
	/**
	 * Parses the list of possible values of a particular element.
	 * 
	 * @param itemsTag The node containing the list of possible values.
	 * @param mySetting The component element setting.
	 * @param isLabel Whether it's the label of the list or not.
	 */
	@SuppressWarnings("unchecked")
	private static void parseItems(Element itemsTag,
			ComponentSetting mySetting, boolean isLabel) {
		
		List<Element> possibleValues = itemsTag.getChildren();			
		Iterator<Element> it2 = possibleValues.iterator();

		while(it2.hasNext()){
			Element possibleValue = it2.next();

			// Only "item" children count as possible values. Any other child is ignored.
			if(possibleValue.getName().equalsIgnoreCase("item"))
				if(isLabel)
					((TableElementSetting)mySetting).addLabelPossibleValue(possibleValue.getValue());
				else
					mySetting.addPossibleValue(possibleValue.getValue());
		}
		
	}
	

	/**
	 * Adds a setting to an entry, both parsed from xml.
	 * 
	 * @param element The component owner.
	 * @param entrySetting The parent entry.
	 * @param setting The setting to add.
	 */
	@SuppressWarnings("unchecked")
	private static void addSettingToEntry(AbstractXBeeComponent element,
			ComponentSetting entrySetting, Element setting) {
		
		// Entry settings are matched by their yml_field attribute against the children of the
		// cloned template. If no child matches, the element is ignored.
		ComponentSetting mySetting = entrySetting.getChild(setting.getAttributeValue("yml_field"));
		if (mySetting == null)
			return;
		
		List<Element> children = setting.getChildren();		
		Iterator<Element> it = children.iterator();

		while(it.hasNext()){
			Element attribute = it.next();

			if(attribute.getName().equalsIgnoreCase("value")){
				mySetting.setValue(attribute.getValue());	
			}
			else if(attribute.getName().equalsIgnoreCase("settings")){
				List<Element> listElements = attribute.getChildren();
				Iterator<Element> it2 = listElements.iterator();
				while(it2.hasNext()) {
					addSettingToEntry(element, mySetting, it2.next());
				}
			}
			else if (attribute.getName().equalsIgnoreCase("content")) {
				List<Element> listElements = attribute.getChildren();
				Iterator<Element> it2 = listElements.iterator();
				while (it2.hasNext()) {
					addEntryToList(element, mySetting, it2.next());
				}
			}
		}

		mySetting.setParent(entrySetting);
		mySetting.setComponent(element);
		entrySetting.setComponent(element);
		// The matched child is added to the entry again after its values have been updated.
		entrySetting.addChild(mySetting);
	}

	/**
	 * Parses an identifier from the component element list of settings.
	 * 
	 * @param element The element xml identifier.
	 * @param mySetting The table element setting.
	 */
	@SuppressWarnings("unchecked")
	private static void parseSettingIdentifier(Element element,
			TableElementSetting mySetting) {

		List<Element> listElements = element.getChildren();
		Iterator<Element> it = listElements.iterator();

		while(it.hasNext()) {

			Element  attribute = it.next();

			if (attribute.getName().equalsIgnoreCase("type"))
				parseType(attribute, mySetting, true);
			else if(attribute.getName().equalsIgnoreCase("pattern"))
				mySetting.setLabelPattern(attribute.getValue());	
			else if(attribute.getName().equalsIgnoreCase("pattern_example"))
				mySetting.setLabelPatternExample(attribute.getValue());	
			else if(attribute.getName().equalsIgnoreCase("range"))
				mySetting.setLabelRange(attribute.getValue());	
			else if(attribute.getName().equalsIgnoreCase("tooltip"))
				mySetting.setLabelTooltip(attribute.getValue());	
			else if(attribute.getName().equalsIgnoreCase("default"))
				mySetting.setDefaultLabel(attribute.getValue());
			else if(attribute.getName().equalsIgnoreCase("items"))
				parseItems(attribute, mySetting, true);
		}	
	}

	/** 
	 * Returns boolean type matching with the xml one.
	 * 
	 * @param attribute xml boolean type.
	 * @return The matching boolean value. 
	 */
	private static boolean parseBoolean(Element attribute){
		
		// Matching is case-insensitive. Any value other than "true", including empty text, yields
		// false.
		if (attribute.getValue().equalsIgnoreCase(TRUE_VALUE))
			return true;
		else if (attribute.getValue().equalsIgnoreCase(FALSE_VALUE))
			return false;
		else
			return false;
	}
	
	/**
	 * Parses the information about the component pins
	 * 
	 * @param component The component to be added the pin distribution
	 * @param pinsDistribution The XML tree containing the information
	 */
	@SuppressWarnings("unchecked")
	private static void parsePins(AbstractXBeeComponent component, Element pinsDistribution) {

		
		XBeePinConfig xbeePinConfig = null;
		/* Gets the pin_config tags */
		List<Element> pinConfigList = pinsDistribution.getChildren("pin_config");
		// A pin_config without a name attribute is skipped.
		if(pinConfigList != null && pinConfigList.size() > 0) {
			/* Iterates parsing the information */
			for(Element e:pinConfigList) {
				String name = e.getAttributeValue("name");
				if(name == null)
					continue;
				xbeePinConfig = new XBeePinConfig(component, name);
				xbeePinConfig.setDynamic(Boolean.parseBoolean(e.getAttributeValue("dynamic")));
				// Both the dynamic flag and the editable flag are taken from the same "dynamic"
				// attribute.
				xbeePinConfig.setEditable(Boolean.parseBoolean(e.getAttributeValue("dynamic")));
				if(e.getChildText("preferred") != null)
					xbeePinConfig.setPreferredPin(e.getChildText("preferred"));
				/* Looks for the pins tags */
				List<Element> pins = e.getChildren("pin");
				if(pins != null && pins.size() > 0) {
					/* Adds the pin to the pin config */
					for(Element e2:pins) {
						String pin = e2.getValue();
						xbeePinConfig.addPin(pin);
					}
					// A non-dynamic config is fixed to its first listed pin. This only happens
					// when it has at least one pin.
					if(!xbeePinConfig.isDynamic())
						xbeePinConfig.setSelectedPin((String) xbeePinConfig.getPins().get(0));
				}
				component.addPinConfig(xbeePinConfig);
			}
		}
	}
	
	/**
	 * Parses the defines that depend on any setting or the component itself
	 * 
	 * @param component The component to be added as owner
	 * @param defines The XML tree containing the information
	 * @param ownerSetting The setting owner of the define (if is defined)
	 */
	@SuppressWarnings("unchecked")
	private static void parseDefines(AbstractXBeeComponent component, Element defines, ComponentSetting ownerSetting) {
		Define define;
		/* Gets the define tags */
		List<Element> defineList = defines.getChildren("define");
		// A defines block with no define children adds nothing.
		if(defineList == null || defineList.size() < 1)
			return;
		/* Iterates parsing the information */
		for(Element e:defineList) {
			/* Gets the definition */
			Element definition = e.getChild("definition");
			// A define without a definition child is skipped.
			if(definition == null)
				continue;
			String definitionText = definition.getValue();
			define = new Define(component, definitionText);
			/* Gets the XPIN information */
			List<Element> xpinList = e.getChildren("xpin");
			if(xpinList != null && xpinList.size() > 0) {
				/* Iterates the different xpins */
				for(Element xpin:xpinList) {
					define.addXPin(xpin.getValue());
				}
			}
			/* Gets the optional parameter information */
			List<Element> parameters = e.getChildren("argument");
			if(parameters != null && parameters.size() > 0) {
				/* Iterates the different parameters */
				for(Element e2:parameters) {
					String param = e2.getAttributeValue("value");
					String value = e2.getValue();
					// An argument with a value attribute is stored as a parameter/value pair.
					// Without one, its text becomes the single argument, and a later such argument
					// replaces an earlier one.
					if(param != null) // Parameter-value
						define.addParameter(param, value);
					else // Single value
						define.setArgument(value);
				}
			}
			if(ownerSetting != null) {
				/* The define is owned by the setting */
				define.setOwnerSetting(ownerSetting);
				// For setting-owned defines, the definition's value attribute ties the define to a
				// particular value of the setting.
				String settingValue = definition.getAttributeValue("value");
				if(settingValue != null)
					define.setSettingValue(settingValue);
				ownerSetting.addDefine(define);
			}
			else { // Owner is the component
				component.addDefine(define);
			}
		}
	}
	
	/**
	 * Parses the code snippets that depend on any setting or the component itself
	 * 
	 * @param component The component to be added as owner
	 * @param codeSnippets The XML tree containing the information
	 * @param ownerSetting The setting owner of the codeSnippet (if is defined)
	 */
	@SuppressWarnings("unchecked")
	private static void parseCodeSnippets(AbstractXBeeComponent component, Element codeSnippets, ComponentSetting ownerSetting) {
		CodeSnippet codeSnippet;
		/* Gets the code_snippet tags */
		List<Element> codeSnippetList = codeSnippets.getChildren("code_snippet");
		if(codeSnippetList == null || codeSnippetList.size() < 1)
			return;
		/* Iterates parsing the information */
		for(Element e:codeSnippetList) {
			/* Checks if a name has been defined in the codeSnippet attribute */
			String name = e.getAttributeValue("name");
			/* Checks if the code snippet is a call_back */
			boolean isCallback = false;
			// A missing callback attribute means the snippet is not a callback.
			if(e.getAttributeValue("callback") != null)
				isCallback = Boolean.parseBoolean(e.getAttributeValue("callback"));
			Element implementation = e.getChild("code");
			// A snippet without a code child is skipped.
			if(implementation == null)
				continue;
			String code = implementation.getValue();
			codeSnippet = new CodeSnippet(component, code);
			if(name != null)
				codeSnippet.setName(name);
			codeSnippet.setIsCallback(isCallback);
			/* Gets the XPIN information */
			List<Element> xpinList = e.getChildren("xpin");
			if(xpinList != null && xpinList.size() > 0) {
				/* Iterates the different xpins */
				for(Element xpin:xpinList) {
					codeSnippet.addXPin(xpin.getValue());
				}
			}
			if(ownerSetting != null) {
				/* The codeSnippet is owned by the setting */
				codeSnippet.setOwnerSetting(ownerSetting);
				// For setting-owned snippets, the code element's value attribute ties the snippet
				// to a particular setting value.
				String settingValue = implementation.getAttributeValue("value");
				if(settingValue != null)
					codeSnippet.setSettingValue(settingValue);
				ownerSetting.addCodeSnippet(codeSnippet);
			}
			else { // Owner is the component
				component.addCodeSnippet(codeSnippet);
			}
		}
	}
	
	/**
	 * Parses a pin_dependences entity from an XML element
	 * 
	 * @param component the component to be added as owner
	 * @param pinDependences the XML subtree containing the pin_dependence tags
	 * @param ownerSetting the component setting owner of the detected pin dependence tags
	 */
	@SuppressWarnings("unchecked")
	private static void parsePinDependences(AbstractXBeeComponent component, Element pinDependences, ComponentSetting ownerSetting) {
		
		XBeePinConfig xbeePinConfig = null;
		/* Gets the pin_config tags */
		List<Element> pinDependencesList = pinDependences.getChildren("pin_config");
		if(pinDependencesList != null && pinDependencesList.size() > 0) {
			/* Iterates parsing the information */
			for(Element e:pinDependencesList) {
				String name = e.getAttributeValue("name");
				String value = e.getAttributeValue("value");
				// A pin dependence needs both a name and a value attribute, otherwise it is
				// skipped.
				if(name == null || value == null)
					continue;
				xbeePinConfig = new XBeePinConfig(component, name);
				xbeePinConfig.setDynamic(Boolean.parseBoolean(e.getAttributeValue("dynamic")));
				xbeePinConfig.setEditable(Boolean.parseBoolean(e.getAttributeValue("dynamic")));
				if(e.getChildText("preferred") != null)
					xbeePinConfig.setPreferredPin(e.getChildText("preferred"));
				/* Looks for the pins tags */
				List<Element> pins = e.getChildren("pin");
				if(pins != null && pins.size() > 0) {
					/* Adds the pin to the pin config */
					for(Element e2:pins) {
						String pin = e2.getValue();
						xbeePinConfig.addPin(pin);
					}
					if(!xbeePinConfig.isDynamic())
						xbeePinConfig.setSelectedPin((String) xbeePinConfig.getPins().get(0));
				}
				xbeePinConfig.setSettinValue(value);
				// ownerSetting is dereferenced without a check. This method is only reached from
				// parseSetting, which always passes the setting being built.
				ownerSetting.addPinDependence(xbeePinConfig);
			}
		}
		
	}
	
	/**
	 * Parses an include XML entity from an XML element
	 * 
	 * @param component the component owner of the include
	 * @param componentIncludes the includes tag in the XML element
	 */
	@SuppressWarnings("unchecked")
	private static void parseIncludes(AbstractXBeeComponent component, Element componentIncludes) {
		
		// Retrieves all the include entities
		List<Element> includeList = componentIncludes.getChildren("include");
		if (includeList != null && includeList.size() > 0) {
			// adds each includes as String
			for (Element include : includeList) {
				// Each include is stored as its raw element text, in document order.
				component.addInclude(include.getValue());
			}
		}
		
	}
	
}
