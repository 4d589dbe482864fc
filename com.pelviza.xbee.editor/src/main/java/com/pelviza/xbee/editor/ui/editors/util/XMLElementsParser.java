/*
 * Builds an in-memory model of editor components from XML description files found under a
 * resources folder. getElementsTemplates picks that folder from project settings and calls
 * parseResourcesFolder, which queues .xml files through parseFolder and then has parseFiles hand
 * each one to parseXmlFile. parseXmlFile builds a JDOM tree and passes a root named component to
 * parseElementXml, which walks the child tags by name and delegates to helpers for settings, pins,
 * defines, code snippets, dependences, includes and resources, recursing into subcomponents. All
 * state is static and shared: the file queue, the parsed element list, the last project name and
 * the icons path, which must be set before parsing because icon tags read it.
 */
package com.pelviza.xbee.editor.ui.editors.util;

import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;
import com.pelviza.workbench.graphiceditor.ui.editors.models.Dependence;
import com.pelviza.workbench.graphiceditor.ui.editors.models.ITableElementSetting;
import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.editor.ui.editors.models.CodeSnippet;
import com.pelviza.xbee.editor.ui.editors.models.ComplexElement;
import com.pelviza.xbee.editor.ui.editors.models.Define;
import com.pelviza.xbee.editor.ui.editors.models.ElementSetting;
import com.pelviza.xbee.editor.ui.editors.models.PinConfig;
import com.pelviza.xbee.editor.ui.editors.models.TableElementSetting;
import com.pelviza.xbee.editor.ui.editors.models.Template;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Parsing uses only static members; an instance exists just so getDefault can return it.
 */
public class XMLElementsParser {

	/**
	 * Set by the constructor and returned by getDefault; stays null until some instance is
	 * created.
	 */
	private static XMLElementsParser parser;
	
	public static final String XML_COMMON_RESOURCES_FOLDER = ".utils/xml_components/common";
	/**
	 * Appended to the resources root to form iconsPath; the trailing slash lets an icon file name
	 * be concatenated directly.
	 */
	public static final String XML_RESOURCES_FOLDER = ".utils/xml_components/";
	public static final String ICONS_FOLDER = "icons";
	/**
	 * Files are accepted by a case-sensitive suffix match, so a file ending in .XML is not queued.
	 */
	public static final String XML_EXTENSION = ".xml";
	
	/**
	 * Compared case-insensitively by parseBoolean, so TRUE and True also count as true.
	 */
	public static final String TRUE_VALUE = "true";
	public static final String FALSE_VALUE = "false";
	
	
	/* Private variables */
	private static ArrayList<File> filesToParse = new ArrayList<File>();
	/**
	 * Null until the first parseFiles call; the same list object is handed out by
	 * getElementsTemplates, so clearing it here also empties any list a caller kept.
	 */
	private static ArrayList<AbstractElement> elements = null;
	/**
	 * Compared with the requested project's name to decide whether the cached element list can be
	 * reused or the folder must be parsed again.
	 */
	private static String currentProjectName = "";
	/**
	 * Prefix with forward slashes set by parseResourcesFolder; each icon tag's text is appended to
	 * it unchanged.
	 */
	private static String iconsPath = "";
	
	/**
	 * @param root
	 * @return the parsed element, <code>null</code> if there has been a parsing error.
	 */
	private static AbstractElement parseElementXml(Element root) {
		// Stays null if an exception occurs before a model is created; the catch then returns
		// null.
		AbstractElement myElement = null;
		try {
			String label = root.getAttributeValue("label");
			// A missing attribute gives null, which Boolean.parseBoolean reads as false, so a
			// component is hidden unless visible is true in some letter case.
			boolean visible = Boolean.parseBoolean(root.getAttributeValue("visible"));
			List<Element> children = root.getChildren();
			// The presence of any subcomponent tag decides the model class: one or more gives a
			// ComplexElement, none gives a plain Element.
			List<Element> subcomponents = root.getChildren("subcomponent");
			
			if (subcomponents != null && subcomponents.size() > 0) {
				myElement = new ComplexElement(label);
				for (Element e : subcomponents) {
					// Subcomponents go through this same method, so they can nest to any depth;
					// one failing subcomponent makes the whole component fail with null.
					AbstractElement subElement = parseElementXml(e);
					if (subElement == null)
						return null;
					((ComplexElement)myElement).addElement(subElement);
				}
			}
			else
				myElement = new com.pelviza.xbee.editor.ui.editors.models.Element(label);
			
			myElement.setVisible(visible);
			
			// The full child list is walked, including subcomponent tags, which match no branch
			// here and are skipped, as is any unknown tag. Tags are matched case-insensitively and
			// applied in file order, so a repeated single-value tag such as id leaves the last
			// value.
			for (int i=0; i < children.size(); i++) {
				Element el = children.get(i);
				
				// For description and information, the two-character sequences backslash-n,
				// backslash-r and backslash-t become real control characters. A limit that is not
				// an integer throws NumberFormatException, which the catch below turns into a null
				// result.
				if (el.getName().equalsIgnoreCase("id"))
					myElement.setID(el.getValue());
				else if (el.getName().equalsIgnoreCase("description"))
					myElement.setDescription(el.getValue().replace("\\r", "\r").replace("\\n", "\n").replace("\\t", "\t"));
				else if (el.getName().equalsIgnoreCase("generic_name"))
					myElement.setDefaultName(el.getValue());
				else if (el.getName().equalsIgnoreCase("settings"))
					parseSettings(myElement, el);
				else if (el.getName().equalsIgnoreCase("pin_distribution"))
					parsePins(myElement, el);
				else if (el.getName().equalsIgnoreCase("defines"))
					parseDefines(myElement, el, null);
				else if (el.getName().equalsIgnoreCase("information"))
					myElement.setInformationMessage(el.getValue().replace("\\r", "\r").replace("\\n", "\n").replace("\\t", "\t"));
				else if (el.getName().equalsIgnoreCase("code_snippets"))
					parseCodeSnippets(myElement, el, null);
				else if (el.getName().equalsIgnoreCase("icon"))
					myElement.setIcon(new StringBuilder(iconsPath).append(el.getValue()).toString());
				else if (el.getName().equalsIgnoreCase("is_unique"))
					myElement.setUnique(parseBoolean(el));
				else if (el.getName().equalsIgnoreCase("limit"))
					myElement.setElementsLimit(Integer.parseInt(el.getValue()));
				else if (el.getName().equalsIgnoreCase("physical_interface"))
					myElement.setPhysical(parseBoolean(el));
				else if (el.getName().equalsIgnoreCase("dependence"))
					parseDependence(myElement, null, el);
				else if (el.getName().equalsIgnoreCase("includes"))
					parseIncludes(myElement, el);
				else if (el.getName().equalsIgnoreCase("optional_resources"))
					parseOptionalResources(myElement, el);
				else if (el.getName().equalsIgnoreCase("help_url"))
					myElement.setAPIReference(el.getValue());
				else if (el.getName().equalsIgnoreCase("reference_url"))
					myElement.setProgrammingReference(el.getValue());
				else if (el.getName().equalsIgnoreCase("is_removable"))
					myElement.setRemovable(Boolean.parseBoolean(el.getValue()));
			}
			
			// Runs after every child is read, so it sees all settings created by parseSettings
			// above.
			myElement.setDependencesFromSettings();
		}
		catch (Exception e) {
			// Any exception from the helpers, such as a failed cast or number parse, is logged
			// here and the whole component is discarded.
			GraphicEditorPlugin.getDefault().logError("XML document not correct", e);
			return null;
		}
		
		// This step is outside the try, so its exceptions reach the caller. Each subelement is
		// cast to the plain Element class and its active template is set again by that template's
		// name; getActiveTemplate must not return null at this point.
		if (myElement.isComplex()) {
			ArrayList<AbstractElement> elements = ((ComplexElement)myElement).getElements();
			for (int i=0; i < elements.size(); i++) {
				((com.pelviza.xbee.editor.ui.editors.models.Element)elements.get(i)).setActiveTemplate(((com.pelviza.xbee.editor.ui.editors.models.Element)elements.get(i)).getActiveTemplate().getName());
			}
			return myElement;
		}
		
		((com.pelviza.xbee.editor.ui.editors.models.Element)myElement).setActiveTemplate(((com.pelviza.xbee.editor.ui.editors.models.Element)myElement).getActiveTemplate().getName());
		
		return myElement;
	}
	
	/**
	 * Parses every queued file into the shared elements list, creating the list on first use. With
	 * clear false, new components are appended to those kept from earlier runs; parseXmlFile skips
	 * any that equal one already present.
	 */
	protected static void parseFiles(boolean clear) {
		if (elements == null)
			elements = new ArrayList<AbstractElement>();
		
		if (clear)
			elements.clear();
		
		for (int i=0; i < filesToParse.size(); i++) {
			File xmlFile = filesToParse.get(i);
			if (xmlFile.getName().endsWith(XML_EXTENSION))
				parseXmlFile(xmlFile);
		}
	}
	
	/**
	 * Only queues matching files in filesToParse, so the caller decides when parsing runs. A
	 * missing path or a plain file is ignored, and subfolders are entered only when recursive is
	 * true.
	 */
	protected static void parseFolder(File folder, boolean recursive) {
		if (!folder.exists() || !folder.isDirectory()) return;
		
		// listFiles gives no guaranteed order, so the order of queued files, and thus of parsed
		// elements, can differ between file systems.
		File[] children = folder.listFiles();
		
		for (int i=0; i < children.length; i++) {
			// The suffix test is made on the full path string and is case-sensitive.
			if (children[i].isFile() && children[i].exists() && children[i].toString().endsWith(XML_EXTENSION))
				filesToParse.add(children[i]);
			else if (children[i].exists() && children[i].isDirectory() && recursive) 
				parseFolder(children[i], recursive);
		}
	}
	
	/**
	 * Parses one file and appends its component when it is new; needs elements to be non-null,
	 * which parseFiles ensures. Parse and I/O errors are logged and the file is skipped.
	 */
	protected static void parseXmlFile(File input) {
		SAXBuilder parser = new SAXBuilder();
		// Do not resolve external entities
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		
		try {
			doc = parser.build(input);
			Element root = doc.getRootElement();
			// The root name check ignores case; a file with another root is reported on standard
			// error rather than through the plugin log.
			if (!root.getName().equalsIgnoreCase("component")) {
				System.err.println(new StringBuilder("File ").append(input.getPath().toString()).append(" is not a valid xml file.").toString());
				return;
			}
			
			AbstractElement parsedComponent = parseElementXml(root);
			// contains relies on the model classes' equals; a null result was already logged
			// inside parseElementXml and is simply dropped.
			if (parsedComponent != null && !elements.contains(parsedComponent))
				elements.add(parsedComponent);
		} catch (JDOMException e) {
			GraphicEditorPlugin.getDefault().logError(e.getMessage(), e);
		} catch (IOException e) {
			GraphicEditorPlugin.getDefault().logError(e.getMessage(), e);
		}
	}
	
	/**
	 * Parses the XML components contained in the given resources folder.
	 * 
	 * @param folder The resources RootFolder path.
	 * @param deviceType The project device type.
	 * @param recursive if true the component folder will be explored recursively.
	 * @param clear true to clear the components list before parsing.
	 */
	public static void parseResourcesFolder(File folder, String deviceType, boolean recursive, boolean clear) {
		// The subfolder names depend on the device type; each is resolved against the given root
		// folder and any that does not exist is skipped.
		ArrayList<String> foldersToParse = XBeePlugin.getDefault().getXBeeModulesManager().getElementsFolders(deviceType);
		
		// Icons are resolved relative to the XML resources folder.
		iconsPath = new StringBuilder(folder.toString()).append(File.separator).append(XML_RESOURCES_FOLDER).toString();
		// Backslashes become forward slashes: on Windows a root of C:\api gives
		// C:\api\.utils/xml_components/ and then C:/api/.utils/xml_components/.
		iconsPath = iconsPath.replace('\\', '/');
		
		if (filesToParse == null)
			filesToParse = new ArrayList<File>();
		
		// The queue is emptied on every call, so only files from this root are parsed, even when
		// clear is false and earlier elements are kept.
		filesToParse.clear();
		filesToParse.trimToSize();
		
		for (String resourcesFolder : foldersToParse) {
			File folderToParse = new File(folder, resourcesFolder);
			if (folderToParse.exists())
				parseFolder(folderToParse, recursive);
		}
		
		// With no files found, parseFiles is not called, so the clear flag has no effect and
		// elements keeps whatever it held before.
		if (filesToParse.size() > 0)
			parseFiles(clear);
	}
	
	/**
	 * Builds one setting from a setting, template or entry tag and attaches it to its parent
	 * setting, or to the element at top level. Entry tags go to addEntryToList, which clones the
	 * parent's first template setting, so within a list's content the template tag must come
	 * before its entries.
	 */
	protected static void parseSetting(AbstractElement element, Element setting, AbstractElementSetting parentSetting) {
		if (setting.getName().equalsIgnoreCase("entry")) {
			addEntryToList(element, parentSetting, setting);
			return;
		}

		// A missing label becomes an empty string rather than null.
		String label = setting.getAttributeValue("label");
		if (label == null)
			label = "";
		
		AbstractElementSetting mySetting = null;
		
		// The parent's type code decides the class: parseType gives 4 for list and 7 for table, so
		// children of a list become list elements and children of a table become
		// TableElementSettings. The parent's type tag must therefore precede its content tag,
		// since the code is set only when that tag is read.
		if (parentSetting != null && parentSetting.getType() == 4) {
			mySetting = new ElementSetting(element, label);
			mySetting.setAsListElement();
		}
		else if (parentSetting != null && parentSetting.getType() == 7) {
			mySetting = new TableElementSetting(element, label);
			mySetting.setAsTableElement();
		}
		else
			mySetting = new ElementSetting(element, label);
		
		List<Element> children = setting.getChildren();
		Iterator<Element> it2 = children.iterator();
		
		// Child tags are applied in file order; unknown tag names are ignored.
		while (it2.hasNext()) {
			Element attribute = it2.next();
			if (attribute.getName().equalsIgnoreCase("type"))
				parseType(attribute, mySetting, false);
			else if (attribute.getName().equalsIgnoreCase("required"))
				mySetting.setRequired(parseBoolean(attribute));
			else if (attribute.getName().equalsIgnoreCase("id"))
				mySetting.setID(attribute.getValue());
			else if (attribute.getName().equalsIgnoreCase("tooltip"))
				mySetting.setTooltip(attribute.getValue().replace("\\r", "\r").replace("\\n", "\n").replace("\\t", "\t"));
			else if (attribute.getName().equalsIgnoreCase("items"))
				parseItems(attribute, mySetting, false);
			else if (attribute.getName().equalsIgnoreCase("default")) {
				// The default is also copied into the current value, so a new setting starts at
				// its default.
				mySetting.setDefaultValue(attribute.getValue());
				mySetting.setValue(mySetting.getDefaultValue());
			} else if (attribute.getName().equalsIgnoreCase("pattern"))
				mySetting.setPattern(attribute.getValue());
			else if (attribute.getName().equalsIgnoreCase("pattern_example"))
				mySetting.setPatternExample(attribute.getValue());
			else if (attribute.getName().equalsIgnoreCase("range"))
				mySetting.setRange(attribute.getValue());
			else if (attribute.getName().equalsIgnoreCase("content") || attribute.getName().equalsIgnoreCase("settings")) {
				// Both content and settings recurse with this setting as parent; the child's own
				// tag name, template, setting or entry, decides how it is attached.
				List<Element> listElements = attribute.getChildren();
				Iterator<Element> it = listElements.iterator();
				while (it.hasNext())
					parseSetting(element, it.next(), mySetting);
			}
			else if (attribute.getName().equalsIgnoreCase("identifier"))
				parseSettingIdentifier(attribute, (ITableElementSetting)mySetting);
			else if (attribute.getName().equalsIgnoreCase("defines"))
				parseDefines(element, attribute, mySetting);
			else if (attribute.getName().equalsIgnoreCase("code_snippets"))
				parseCodeSnippets(element, attribute, mySetting);
			else if (attribute.getName().equalsIgnoreCase("pin_dependences"))
				parsePinDependences(element, attribute, mySetting);
			else if (attribute.getName().equalsIgnoreCase("dependence"))
				parseDependence(element, mySetting, attribute);
			else if (attribute.getName().equalsIgnoreCase("label_link"))
				parseLabelLink(element, mySetting, attribute);
		}
		
		// A nested tag named neither template nor setting still gets its parent link but is added
		// to neither list. Top-level settings are added straight to the element.
		if (parentSetting != null) {
			mySetting.setParent(parentSetting);
			if (setting.getName().equalsIgnoreCase("template"))
				parentSetting.addTemplateSetting(mySetting);
			else if (setting.getName().equalsIgnoreCase("setting"))
				parentSetting.addChild(mySetting);
		} else {
			element.getSettings().trimToSize();
			element.addSetting(mySetting);
		}
	}
	
	protected static void parseSettings(AbstractElement element, Element el) {
		// Each child of a settings tag becomes a top-level setting of the element, in file order.
		List<Element> settings = el.getChildren();
		Iterator<Element> it = settings.iterator();
		
		while (it.hasNext())
			parseSetting(element, it.next(), null);
	}
	
	protected static void parseDependence(AbstractElement element, AbstractElementSetting setting, Element xmlElement) {
		// The type attribute may be null and is passed on as is. The dependence is attached to the
		// setting when one is given, otherwise to the element, and is dropped when both are null.
		String type = xmlElement.getAttributeValue("type");
		Dependence dependence = new Dependence(type, element, setting);
		
		List<Element> children = xmlElement.getChildren();
		Iterator<Element> it = children.iterator();
		while (it.hasNext()) {
			Element tag = it.next();
			if (tag.getName().equalsIgnoreCase("depend_element"))
				dependence.setDependenceElementID(tag.getValue());
			else if (tag.getName().equalsIgnoreCase("depends_on"))
				dependence.setDependsOnType(tag.getValue());
			else if (tag.getName().equalsIgnoreCase("new_value"))
				dependence.setNewValue(tag.getValue());
			else if (tag.getName().equalsIgnoreCase("expression"))
				dependence.setExpression(tag.getValue());
		}
		
		if (setting != null)
			setting.setDependence(dependence);
		else if (element != null)
			element.addDependence(dependence);
	}
	
	/**
	 * Each entry is a copy of the list's first template setting, cloned for this element, then
	 * overridden by the entry's label, value and nested settings or content.
	 */
	protected static void addEntryToList(AbstractElement element, AbstractElementSetting listSetting, Element listEntry) {
		AbstractElementSetting mySetting = null;
		try {
			mySetting = (AbstractElementSetting)((AbstractElementSetting)listSetting.getTemplateSettings().get(0)).clone(element);
		} catch (CloneNotSupportedException e) {
			// A clone failure prints the stack trace and skips this entry without telling the
			// caller.
			e.printStackTrace();
			return;
		}
		// A missing label attribute sets null here, unlike parseSetting, which falls back to an
		// empty string.
		mySetting.setLabel(listEntry.getAttributeValue("label"));
		
		List<Element> children = listEntry.getChildren();
		Iterator<Element> it = children.iterator();
		
		while (it.hasNext()) {
			Element attribute = it.next();
			if (attribute.getName().equalsIgnoreCase("value"))
				mySetting.setValue(attribute.getValue());
			else if (attribute.getName().equalsIgnoreCase("settings")) {
				List<Element> listElements = attribute.getChildren();
				Iterator<Element> it2 = listElements.iterator();
				while (it2.hasNext())
					addSettingToEntry(element, mySetting, it2.next());
			} else if (attribute.getName().equalsIgnoreCase("content")) {
				List<Element> listElements = attribute.getChildren();
				Iterator<Element> it2 = listElements.iterator();
				while (it2.hasNext())
					addEntryToList(element, mySetting, it2.next());
			}
		}
		
		// Same type codes as parseSetting uses: 4 comes from list, 7 from table.
		if (listSetting.getType() == 4)
			mySetting.setAsListElement();
		else if (listSetting.getType() == 7)
			mySetting.setAsTableElement();
		
		mySetting.setParent(listSetting);
		mySetting.setElement(element);
		listSetting.setElement(element);
		// Entries are stored as default settings, apart from the template list and the children
		// added with addChild.
		listSetting.addDefaultSetting(mySetting);
	}
	
	/**
	 * Maps a type tag's text to a numeric code ignoring case, so Combo gives 5 and table gives 7;
	 * unknown text gives 0, the same as string. With isIdentifier the code becomes the table label
	 * type, which needs mySetting to implement ITableElementSetting.
	 */
	protected static void parseType(Element attribute, AbstractElementSetting mySetting, boolean isIdentifier) {
		int type = 0;
		if (attribute.getValue().equalsIgnoreCase("boolean"))
			type = 1;
		else if (attribute.getValue().equalsIgnoreCase("string"))
			type = 0;
		else if (attribute.getValue().equalsIgnoreCase("float"))
			type = 2;
		else if (attribute.getValue().equalsIgnoreCase("integer"))
			type = 6;
		else if (attribute.getValue().equalsIgnoreCase("combo"))
			type = 5;
		else if (attribute.getValue().equalsIgnoreCase("list"))
			type = 4;
		else if (attribute.getValue().equalsIgnoreCase("object"))
			type = 3;
		else if (attribute.getValue().equalsIgnoreCase("table"))
			type = 7;
		else if (attribute.getValue().equalsIgnoreCase("label"))
			type = 8;
		else if (attribute.getValue().equalsIgnoreCase("description"))
			type = 9;
		
		if (isIdentifier)
			((ITableElementSetting)mySetting).setLabelType(type);
		else
			mySetting.setType(type);
	}
	
	/**
	 * Same mapping as the overload above; Java selects this one when the argument's static type is
	 * ITableElementSetting, as in parseSettingIdentifier.
	 */
	protected static void parseType(Element attribute, ITableElementSetting mySetting, boolean isIdentifier) {
		int type = 0;
		if (attribute.getValue().equalsIgnoreCase("boolean"))
			type = 1;
		else if (attribute.getValue().equalsIgnoreCase("string"))
			type = 0;
		else if (attribute.getValue().equalsIgnoreCase("float"))
			type = 2;
		else if (attribute.getValue().equalsIgnoreCase("integer"))
			type = 6;
		else if (attribute.getValue().equalsIgnoreCase("combo"))
			type = 5;
		else if (attribute.getValue().equalsIgnoreCase("list"))
			type = 4;
		else if (attribute.getValue().equalsIgnoreCase("object"))
			type = 3;
		else if (attribute.getValue().equalsIgnoreCase("table"))
			type = 7;
		else if (attribute.getValue().equalsIgnoreCase("label"))
			type = 8;
		else if (attribute.getValue().equalsIgnoreCase("description"))
			type = 9;
		
		if (isIdentifier)
			mySetting.setLabelType(type);
		else
			((AbstractElementSetting)mySetting).setType(type);
	}
	
	/**
	 * Adds the text of each item child as a possible value in file order, ignoring other tag
	 * names; with isLabel they become possible values of the table's label instead.
	 */
	protected static void parseItems(Element itemsTag, AbstractElementSetting mySetting, boolean isLabel) {
		List<Element> possibleValues = itemsTag.getChildren();
		Iterator<Element> it2 = possibleValues.iterator();
		while (it2.hasNext()) {
			Element possibleValue = it2.next();
			if (possibleValue.getName().equalsIgnoreCase("item")) {
				if (isLabel)
					((ITableElementSetting)mySetting).addLabelPossibleValue(possibleValue.getValue());
				else
					mySetting.addPossibleValue(possibleValue.getValue());
			}
		}
	}
	
	/**
	 * Overload chosen for ITableElementSetting arguments; parseSettingIdentifier calls it with
	 * isLabel true.
	 */
	protected static void parseItems(Element itemsTag, ITableElementSetting mySetting, boolean isLabel) {
		List<Element> possibleValues = itemsTag.getChildren();
		Iterator<Element> it2 = possibleValues.iterator();
		while (it2.hasNext()) {
			Element possibleValue = it2.next();
			if (possibleValue.getName().equalsIgnoreCase("item")) {
				if (isLabel)
					mySetting.addLabelPossibleValue(possibleValue.getValue());
				else
					((AbstractElementSetting)mySetting).addPossibleValue(possibleValue.getValue());
			}
		}
	}
	
	/**
	 * Looks up an existing child of the entry by its yml_field attribute instead of creating one;
	 * a missing attribute or unknown field skips the whole tag silently.
	 */
	protected static void addSettingToEntry(AbstractElement element, AbstractElementSetting entrySetting, Element setting) {
		AbstractElementSetting mySetting = entrySetting.getChild(setting.getAttributeValue("yml_field"));
		
		if (mySetting == null)
			return;
		
		List<Element> children = setting.getChildren();
		Iterator<Element> it = children.iterator();
		
		while (it.hasNext()) {
			Element attribute = it.next();
			
			if (attribute.getName().equalsIgnoreCase("value"))
				mySetting.setValue(attribute.getValue());
			else if (attribute.getName().equalsIgnoreCase("settings")) {
				List<Element> listElements = attribute.getChildren();
				Iterator<Element> it2 = listElements.iterator();
				while (it2.hasNext())
					addSettingToEntry(element, mySetting, it2.next());
			} 
			else if (attribute.getName().equalsIgnoreCase("content")) {
				List<Element> listElements = attribute.getChildren();
				Iterator<Element> it2 = listElements.iterator();
				while (it2.hasNext())
					addEntryToList(element, mySetting, it2.next());
			}
		}
		
		// Both the found child and the entry are tied to the element being parsed before the child
		// is passed to addChild.
		mySetting.setParent(entrySetting);
		mySetting.setElement(element);
		entrySetting.setElement(element);
		entrySetting.addChild(mySetting);
	}
	
	/**
	 * Reads a table's identifier tag, which describes row labels: each tag sets the label
	 * counterpart of a setting field, so tooltip maps to setLabelTooltip. Unlike a setting
	 * tooltip, escape sequences are left as written.
	 */
	protected static void parseSettingIdentifier(Element element, ITableElementSetting mySetting) {
		List<Element> listElements = element.getChildren();
		Iterator<Element> it = listElements.iterator();
		
		while (it.hasNext()) {
			Element attribute = it.next();
			
			if (attribute.getName().equalsIgnoreCase("type"))
				parseType(attribute, mySetting, true);
			else if (attribute.getName().equalsIgnoreCase("pattern"))
				mySetting.setLabelPattern(attribute.getValue());
			else if (attribute.getName().equalsIgnoreCase("pattern_example"))
				mySetting.setLabelPatternExample(attribute.getValue());
			else if (attribute.getName().equalsIgnoreCase("range"))
				mySetting.setLabelRange(attribute.getValue());
			else if (attribute.getName().equalsIgnoreCase("tooltip"))
				mySetting.setLabelTooltip(attribute.getValue());
			else if (attribute.getName().equalsIgnoreCase("default"))
				mySetting.setDefaultLabel(attribute.getValue());
			else if (attribute.getName().equalsIgnoreCase("items"))
				parseItems(attribute, mySetting, true);
		}
	}
	
	/**
	 * Returns true only for the text true in any letter case; false, any other text and an empty
	 * tag all give false.
	 */
	protected static boolean parseBoolean(Element attribute) {
		if (attribute.getValue().equalsIgnoreCase(TRUE_VALUE))
			return true;
		else if (attribute.getValue().equalsIgnoreCase(FALSE_VALUE))
			return false;
		else
			return false;
	}
	
	/**
	 * Turns a pin_distribution tag into Template objects added to the element. With no template
	 * tags, copies of all top-level pin_config tags are wrapped in one new template element, so a
	 * file without templates is read as a single default template.
	 */
	protected static void parsePins(AbstractElement element, Element pinsDistribution) {
		PinConfig pinConfig = null;
		List<Element> pinConfigList = null;
		Template template = null;
		
		List<Element> templates = pinsDistribution.getChildren("template");
		if (templates == null || templates.size() == 0) {
			pinConfigList = pinsDistribution.getChildren("pin_config");
			if (pinConfigList.size() > 0) {
				Element templateElement = new Element("template");
				for (Element child : pinConfigList) {
					templateElement.addContent((Element)child.clone());
				}
				templates.add(templateElement);
			}
		}
		
		if (templates == null)
			return;
		
		for (Element el : templates) {
			template = new Template();
			
			// Defaults used when an attribute is absent: name Default template, type 0 and active
			// true.
			String templateName = "Default template";
			if (el.getAttributeValue("name") != null)
				templateName = el.getAttributeValue("name");
			template.setName(templateName);
			
			String templateType = "0";
			if (el.getAttributeValue("type") != null)
				templateType = el.getAttributeValue("type");
			template.setType(templateType);
			
			boolean templateActive = true;
			if (el.getAttributeValue("active") != null) {
				try {
					// Any text other than true, in any case, gives false, so active set to yes
					// leaves the template inactive.
					templateActive = Boolean.parseBoolean(el.getAttributeValue("active"));
				} catch (Exception e) {
					// Keep it by default
				}
			}
			template.setActive(templateActive);
			template.setElement(element);
			
			// Template defines use the constructor without the element, unlike parseDefines. An
			// argument with a value attribute becomes a named parameter; one without it is passed
			// to setArgument.
			Element defines = el.getChild("defines");
			if (defines != null) {
				List<Element> definesList = defines.getChildren("define");
				for (Element defineElement : definesList) {
					Element definition = defineElement.getChild("definition");
					if (definition == null) continue;
					String definitionText = definition.getValue();
					Define define = new Define(definitionText);
					List<Element> parameters = defineElement.getChildren("argument");
					if (parameters != null && parameters.size() > 0) {
						for (Element e : parameters) {
							String param = e.getAttributeValue("value");
							String value = e.getValue();
							if (param != null)
								define.addParameter(param, value);
							else {
								define.setArgument(value);
							}
						}
					}
					template.addDefine(define);
				}
			}
			
			pinConfigList = el.getChildren("pin_config");
			if (pinConfigList != null && pinConfigList.size() > 0) {
				for (Element e : pinConfigList) {
					String name = e.getAttributeValue("name");
					// Pin configs without a name attribute are skipped.
					if (name == null)
						continue;
					pinConfig = new PinConfig(element, name);
					// Both the dynamic and editable flags are read from the dynamic attribute;
					// absent means false.
					pinConfig.setDynamic(Boolean.parseBoolean(e.getAttributeValue("dynamic")));
					pinConfig.setEditable(Boolean.parseBoolean(e.getAttributeValue("dynamic")));
					pinConfig.setOwnerTemplate(templateName);
					
					List<Element> pins = e.getChildren("pin");
					if (pins != null && pins.size() > 0) {
						// The first listed pin becomes the preferred pin and then the selected
						// one, assuming a new PinConfig has no preferred pin: pins D0 then D1 give
						// D0 for both. A config without pins leaves the selection untouched.
						for (Element e2 : pins) {
							String pin = e2.getValue();
							pinConfig.addPin(pin);
							if (pinConfig.getPreferredPin() == null)
								pinConfig.setPreferredPin(pin);
						}
						pinConfig.setSelectedPin(pinConfig.getPreferredPin());
					}
					
					template.addPinConfig(pinConfig);
				}
			}
			((com.pelviza.xbee.editor.ui.editors.models.Element)element).addTemplate(template);
		}
		
	}
	
	/**
	 * Builds a Define from each define tag that has a definition child, adding xpin values and
	 * arguments as parsePins does. With an owner setting, the define is tied to it and the
	 * definition's value attribute, when present, is stored via setSettingValue; otherwise it is
	 * added to the component.
	 */
	protected static void parseDefines(AbstractElement component, Element defines, AbstractElementSetting ownerSetting) {
		Define define = null;
		List<Element> defineList = defines.getChildren("define");
		if (defineList == null || defineList.size() < 1)
			return;
		
		for (Element e : defineList) {
			Element definition = e.getChild("definition");
			if (definition == null) continue;
			String definitionText = definition.getValue();
			define = new Define(component, definitionText);
			List<Element> xpinList = e.getChildren("xpin");
			if (xpinList != null && xpinList.size() > 0) {
				for (Element xpin : xpinList)
					define.addXPin(xpin.getValue());
			}
			List<Element> parameters = e.getChildren("argument");
			if (parameters != null && parameters.size() > 0) {
				for (Element e2 : parameters) {
					String param = e2.getAttributeValue("value");
					String value = e2.getValue();
					if (param != null)
						define.addParameter(param, value);
					else {
						define.setArgument(value);
					}
				}
			}
			
			if (ownerSetting != null) {
				define.setOwnerSetting(ownerSetting);
				String settingValue = definition.getAttributeValue("value");
				if (settingValue != null)
					define.setSettingValue(settingValue);
				((ElementSetting)ownerSetting).addDefine(define);
			}
			else
				((com.pelviza.xbee.editor.ui.editors.models.Element)component).addDefine(define);
		}
	}
	
	/**
	 * Reads pin configs declared inside a setting, in the same template layout as parsePins, but
	 * collects them on the owner setting instead of building templates. Each pin_config needs both
	 * name and value attributes, and the value is stored on the config.
	 */
	protected static void parsePinDependences(AbstractElement element, Element pinDependences, AbstractElementSetting ownerSetting) {
		PinConfig pinConfig = null;
		List<Element> pinConfigList = null;
		
		List<Element> templates = pinDependences.getChildren("template");
		if (templates == null || templates.size() == 0) {
			pinConfigList = pinDependences.getChildren("pin_config");
			if (pinConfigList.size() > 0) {
				Element templateElement = new Element("template");
				for (Element child : pinConfigList) {
					templateElement.addContent((Element)child.clone());
				}
				templates.add(templateElement);
			}
		}
		
		if (templates == null)
			return;
		
		for (Element templateElement : templates) {
			new Template();
			
			String templateName = "Default template";
			if (templateElement.getAttributeValue("name") != null)
				templateName = templateElement.getAttributeValue("name");
			
			pinConfigList = null;
			pinConfigList = templateElement.getChildren("pin_config");
			if (pinConfigList != null && pinConfigList.size() > 0) {
				for (Element e : pinConfigList) {
					String name = e.getAttributeValue("name");
					String value = e.getAttributeValue("value");
					if (name == null || value == null)
						continue;
					pinConfig = new PinConfig(element, name);
					pinConfig.setDynamic(Boolean.parseBoolean(e.getAttributeValue("dynamic")));
					pinConfig.setEditable(Boolean.parseBoolean(e.getAttributeValue("dynamic")));
					pinConfig.setOwnerTemplate(templateName);
					
					List<Element> pins = e.getChildren("pin");
					if (pins != null && pins.size() > 0) {
						for (Element e2 : pins) {
							String pin = e2.getValue();
							pinConfig.addPin(pin);
							if (pinConfig.getPreferredPin() == null)
								pinConfig.setPreferredPin(pin);
						}
						
						// Unlike parsePins, the preferred pin is preselected only for configs that
						// are not dynamic.
						if (!pinConfig.isDynamic())
							pinConfig.setSelectedPin(pinConfig.getPreferredPin());
					}
					pinConfig.setSettinValue(value);
					((ElementSetting)ownerSetting).addPinDependence(pinConfig);
				}
			}
		}
	}
	
	private static void parseIncludes(AbstractElement element, Element componentIncludes) {
		// Adds the text of each include tag to the element, in file order.
		List<Element> includeList = componentIncludes.getChildren("include");
		if (includeList == null || includeList.size() <= 0)
			return;
		
		for (Element include : includeList) {
			element.addInclude(include.getValue());
		}
	}
	
	/**
	 * Builds a CodeSnippet from each code_snippet tag that has a code child and skips the rest;
	 * callback is false unless the attribute reads true. As with defines, an owner setting
	 * receives the snippet along with the code tag's value attribute, otherwise the component
	 * does.
	 */
	private static void parseCodeSnippets(AbstractElement component, Element codeSnippets, AbstractElementSetting ownerSetting) {
		List<Element> codeSnippetList = codeSnippets.getChildren("code_snippet");
		if (codeSnippetList == null || codeSnippetList.size() < 1)
			return;
		
		for (Element e : codeSnippetList) {
			String name = e.getAttributeValue("name");
			boolean isCallback = false;
			if (e.getAttributeValue("callback") != null)
				isCallback = Boolean.parseBoolean(e.getAttributeValue("callback"));
			Element implementation = e.getChild("code");
			if (implementation == null) continue;
			String code = implementation.getValue();
			CodeSnippet codeSnippet = new CodeSnippet(component, code);
			if (name != null)
				codeSnippet.setName(name);
			codeSnippet.setIsCallback(isCallback);
			List<Element> xpinList = e.getChildren("xpin");
			if (xpinList != null && xpinList.size() > 0) {
				for (Element xpin : xpinList)
					codeSnippet.addXPin(xpin.getValue());
			}
			if (ownerSetting != null) {
				codeSnippet.setOwnerSetting((ElementSetting)ownerSetting);
				String settingValue = implementation.getAttributeValue("value");
				if (settingValue != null)
					codeSnippet.setSettingValue(settingValue);
				((ElementSetting)ownerSetting).addCodeSnippet(codeSnippet);
			}
			else
				((com.pelviza.xbee.editor.ui.editors.models.Element)component).addCodeSnippet(codeSnippet);
		}
	}
	
	private static void parseLabelLink(AbstractElement element, AbstractElementSetting setting, Element xmlElement) {
		// Without a type attribute the link is ignored; otherwise the type and the tag text are
		// both stored on the setting.
		String type = xmlElement.getAttributeValue("type");
		if (type == null)
			return;
		setting.setLabelLinkType(type);
		setting.setLabelLink(xmlElement.getValue());
	}
	
	private static void parseOptionalResources(AbstractElement component, Element optionalResources) {
		// Adds the text of each resource tag to the component, which must be a plain Element for
		// the cast.
		List<Element> optionalResourcesList = optionalResources.getChildren("resource");
		if (optionalResourcesList == null || optionalResourcesList.size() <= 0)
			return;
		
		for (Element resource : optionalResourcesList)
			((com.pelviza.xbee.editor.ui.editors.models.Element)component).addOptionalResource(resource.getValue());
	}
	
	/**
	 * Each new instance replaces the one getDefault returns; parsing needs no instance.
	 */
	public XMLElementsParser() {
		parser = this;
	}
	
	public static XMLElementsParser getDefault() {
		return parser;
	}
	
	/**
	 * Returns the shared component list for a project, parsing again only when its name differs
	 * from the last project seen. The API folder comes from project settings: a versioned
	 * directory under the preferred base when the version flag is true, otherwise the custom path.
	 */
	public static ArrayList<AbstractElement> getElementsTemplates(IProject project) {
		String deviceType = XBeePlugin.getProjectValue(project, "DEVICETYPE");
		
		if (elements == null || !currentProjectName.equals(project.getName())) {
			if (elements != null)
				elements.clear();
				
			if (!currentProjectName.equals(project.getName())) {
				String APIPath = null;
				if (Boolean.parseBoolean(XBeePlugin.getProjectValue(project, "USEXBEEAPIVERSION")))
					APIPath = XBeePlugin.getXBeeAPIDirectory(XBeePlugin.getDefault().getXBeeDirPreference(), XBeePlugin.getProjectValue(project, "XBEEAPIVERSION"));
				else
					APIPath = XBeePlugin.getProjectValue(project, "XBEEAPICUSTOM");
				// Recursive and clear are both true, so the new project's components replace the
				// previous project's.
				parseResourcesFolder(new File(APIPath), deviceType, true, true);
			}
		}
		// The name is recorded even when nothing was parsed, so a later call for the same project
		// does not parse again.
		currentProjectName = project.getName();
		
		return elements;
	}
	
}
