/*
 * Reads an XML configuration file into element and resource models for the editor.
 * parseConfigurationFile handles the resource children first, copying each known resource from the
 * project's resource templates. It then moves their component associations into finalResources,
 * and only after that reads the component children. Each component is attached to a resource from
 * finalResources, or dropped when none fits. Settings are read recursively, matching template
 * settings or building new ones. The pin section sets the active template and the chosen pins. The
 * getters return either the live collections or deep copies made through cloneElement and
 * cloneResource.
 */
package com.pelviza.xbee.editor.ui.editors.util;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;
import com.pelviza.xbee.editor.XBeeEditorPlugin;
import com.pelviza.xbee.editor.ui.editors.models.ComplexElement;
import com.pelviza.xbee.editor.ui.editors.models.ElementSetting;
import com.pelviza.xbee.editor.ui.editors.models.PinConfig;
import com.pelviza.xbee.editor.ui.editors.models.TableElementSetting;
import com.pelviza.xbee.editor.ui.editors.models.Template;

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

public class XMLConfigurationParser {
	
	// Constants.
	public static final String XML_EXTENSION = ".xml";
	
	public static final String TRUE_VALUE = "true";
	public static final String FALSE_VALUE = "false";
	
	// UI Variables.
	private ArrayList<AbstractElement> elements = new ArrayList<AbstractElement>();
	/**
	 * Resources read from the file, keyed by ID; only their associated component lists are used,
	 * copied into finalResources.
	 */
	private HashMap<String, Resource> loadedResources = new HashMap<String, Resource>();
	/**
	 * The resource map that parseElement reads and updates while assigning components, and that
	 * getConfigurationResources returns.
	 */
	private HashMap<String, Resource> finalResources = new HashMap<String, Resource>();
	
	// Auxiliary variables.
	private File configFile;
	/**
	 * Passed to the plugin lookups that supply the element and resource templates.
	 */
	private IProject project;

	public XMLConfigurationParser(File configFile, IProject project) {
		this.configFile = configFile;
		this.project = project;
	}
	
	/**
	 * Returns false only when JDOM or IO throws; elements is cleared first, so a repeated call
	 * rebuilds the element list rather than appending to it.
	 */
	public boolean parseConfigurationFile() {
		elements.clear();
		SAXBuilder parser = new SAXBuilder();
		// External general and parameter entities are not resolved, entity references are not
		// expanded, and no external DTD is loaded, so the document is built only from the file's
		// own content.
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		parser.setExpandEntities(false);
		Document doc;
		try {
			doc = parser.build(this.configFile);
			Element root = doc.getRootElement();
			// The root name is compared ignoring case, so "Configuration" is also accepted.
			if(root.getName().equalsIgnoreCase("configuration")){
				// Reads available resources
				List<Element> resourcesList = root.getChildren("resource");
				if (resourcesList != null && resourcesList.size() > 0) {
					for (Element e:resourcesList) {
						Resource parsedResource = parseResource(e, this.project);
						if (parsedResource != null) {
							this.loadedResources.put(parsedResource.getID(), parsedResource);
						}
					}
				}
				
				// finalResources becomes the map of project resource templates. Each loaded
				// resource whose ID is present there passes on its associated component list by
				// reference. This must finish before any component is parsed, because parseElement
				// looks for existing associations in finalResources.
				finalResources = XBeeEditorPlugin.getResourceTemplates(this.project, true);
				for (Resource resource: loadedResources.values()) {
					if (finalResources.containsKey(resource.getID())) {
						finalResources.get(resource.getID()).setAssociatedComponents(resource.getAssociatedComponents());
					}
				}
				
				// Reads elements.
				List<Element> elementsList = root.getChildren("component");
				if (elementsList != null && elementsList.size() > 0) {
					// The index grows only for accepted components, so positions stay consecutive:
					// components A, then one with an unknown id, then C, get positions 0 and 1.
					int index = 0;
					for (Element e:elementsList) {
						AbstractElement parsedComponent = parseElement(e, this.project);
						if (parsedComponent != null) {
							parsedComponent.setPosition(index);
							index++;
							elements.add(parsedComponent);
						}
					}
				}
				
				return true;
			}
			else
				System.err.println("File "+this.configFile.getPath().toString()+" is not a valid configuration file.");
		} catch (JDOMException e) {
			XBeeEditorPlugin.getPlugin().logError(e.getMessage(), e);
			return false;
		} catch (IOException e) {
			XBeeEditorPlugin.getPlugin().logError(e.getMessage(), e);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null when the id matches no known element, when no resource is free for a component
	 * that needs one, or when any exception is thrown (which is logged). The model is a
	 * cloneElement copy of the plugin's element, not the registry object itself.
	 */
	private AbstractElement parseElement(Element root, IProject project){
		Element xmlSettings, pinDistribution;
		try{
			String name, id, index;
			name = root.getAttributeValue("name");
			id = root.getChildText("id");
			index = root.getChildText("index");
			
			if(XBeeEditorPlugin.getPlugin().getElementFromID(id, project) == null) return null;
			
			com.pelviza.xbee.editor.ui.editors.models.Element myElement = XBeeEditorPlugin.getPlugin().getElementFromID(id, project).cloneElement();
			
			myElement.setName(name);
			
			// A non-numeric index throws NumberFormatException, which is caught below and drops
			// the component. With no index, the next index is computed from the elements already
			// parsed with the same id.
			if (index != null) {
				myElement.setElementIndex(Integer.parseInt(index));
			} else {
				myElement.setElementIndex(XBeeEditorPlugin.getNextElementIndex(this.elements, id, -1));
			}
			
			/*Reading Settings*/
			xmlSettings = root.getChild("settings");
			
			// Settings are parsed before the pins, because parsePins calls configureSettingPins,
			// which compares pin dependences with the setting values set here.
			parseSettings(myElement, xmlSettings, null);
			
			/*Setting Pins*/
			pinDistribution = root.getChild("pin_distribution");
			if(!(pinDistribution==null) && pinDistribution.getChildren().size()>0){
				parsePins(myElement, pinDistribution);
			}

			// Check to see if there are resources available to use.
			if (ResourcesUtils.componentRequiresResource(myElement)) {
				// Check if already existing.
				boolean resourceConfigured = false;
				// An association recorded in the file wins. The first resource that already names
				// this component is used, in the HashMap's iteration order.
				for (Resource resource: this.finalResources.values()) {
					if (resource.getAssociatedComponents().contains(myElement.getName())) {
						myElement.setAssociatedResourceName(resource.getID());
						resourceConfigured = true;
						break;
					}
				}
				// If it is not existing yet, we must solve it.
				if (resourceConfigured == false) {
					// If the element has pins we get the value of the first one to solve the resource.
					if (myElement.getPinDistribution().size() > 0) {
						// resolveResourcePin with -1 scans the optional resources in order. It
						// accepts the first one that is shared or unattached and that has no pins
						// or lists the first pin config's selected pin; if none qualifies, the
						// component is dropped.
						if (ResourcesUtils.resolveResourcePin(myElement, 
								(myElement.getPinDistribution().get(0)).getSelectedPin(), this.finalResources, -1)) {
								ResourcesUtils.addComponentToResources(myElement, null, this.finalResources, -1);
						}
						else {
							return null;
						}
					}
					// If not, we just configure the resource.
					else {
						// With null locked pins, areFreeResources treats every resource's pins as
						// unused. So any shared or unattached optional resource lets the component
						// through; otherwise it records the current users and returns false.
						if (ResourcesUtils.areFreeResources(myElement, this.finalResources, null)) {
							ResourcesUtils.addComponentToResources(myElement, null, this.finalResources, -1);
						}
						else return null;
					}
				}
			}
			
			return myElement;
		} catch (Exception e) {
			XBeeEditorPlugin.getPlugin().logError("XML document not correct", e);
			return null;
		}
	}
	
	/**
	 * Parses every setting child of the given XML element.
	 * 
	 * @param component
	 * @param el
	 * @param parentSetting
	 */
	private void parseSettings(AbstractElement component, 
							   Element el,
							   AbstractElementSetting parentSetting) {
		
		// Every child is treated as a setting, whatever its tag name.
		List<Element> settings = el.getChildren();
		for (Element setting : settings) {
			parseSetting(component, setting, parentSetting);
		}
	}
	

	private void parseSetting(AbstractElement component, 
			   				  Element setting,
			   				  AbstractElementSetting parentSetting) {

		// The name attribute is needed to match entries of list or table parents, where lookup is
		// by label rather than by id.
		String label = setting.getAttributeValue("name");
		if (label == null) label = "";
		
		String settingID = "";
		String settingValue = null;
		
		// We may have a setting composed of id and value or only id.
	
		if (setting.getChild("id") != null) {
			// A setting with no id child keeps the empty id; a missing value child leaves
			// settingValue null, which parseSingleSetting stores as "".
			settingID = setting.getChild("id").getValue();
		}
		if (setting.getChild("value") != null) {
			settingValue = setting.getChild("value").getValue();
		}
		
		AbstractElementSetting mySetting = parseSingleSetting(component, 
															  settingID, 
															  settingValue, 
															  parentSetting, label);
		
		// Nested settings recurse with this setting as their parent.
		if (setting.getChild("settings") != null) {
			parseSettings(component, 
					 	  setting.getChild("settings"),
					 	  mySetting);
		}
	}

	
	private AbstractElementSetting parseSingleSetting(AbstractElement component, 
													  String settingID, 
													  Object value, 
													  AbstractElementSetting parent, String label) {
		AbstractElementSetting mySetting = null;
		
		if (parent != null) {
			// Nested settings are found by id in the parent, the entries of a list or table by
			// the name the file gives them; top-level settings through the component.
			mySetting = parent.hasTemplateSettings() ? parent.getChildFromLabel(label, false) : parent.getChild(settingID);
		}
		else {
			// Top-level settings are found by id through the component.
			mySetting = component.getSetting(settingID, parent);
		}
		
		if ((mySetting != null)) {
			mySetting.setElement(component);
			if (parent != null)
				mySetting.setParent(parent);
			
			if (value != null) {
				mySetting.setValue(value.toString());
			}
			else {
				mySetting.setValue("");
			}
		} 
		else if (parent != null && parent.hasTemplateSettings()) {
			try {
				// Unknown children of a list or table parent are built from the parent's first
				// template setting, labelled with the name the file gives.
				mySetting = (AbstractElementSetting)((AbstractElementSetting)parent.getTemplateSettings().get(0)).clone(component);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			mySetting.setElement(component);
			mySetting.setLabel(label);
			if (value != null) {
				mySetting.setValue(value.toString());
			}
			else {
				mySetting.setValue("");
			}
		}
		else {
			// A setting found in the XML but not in the loaded templates
			// is auto-generated.
			mySetting = new ElementSetting(component, settingID);
			((ElementSetting)mySetting).setRequired(true);
			((ElementSetting)mySetting).setID(settingID);
			((ElementSetting)mySetting).setTooltip("This setting was not found in the element template and has been auto-generated. "
											+ "If you find that it is not correct or is a typo error, please, fix it from the source view.");
			if (value != null) {
				if (value instanceof String) {
					mySetting.setType(0);
				} else if (value instanceof Double || value instanceof Float) {
					mySetting.setType(2);
				} else if (value instanceof Integer || value instanceof Long) {
					mySetting.setType(6);
				} else if (value instanceof Boolean) {
					mySetting.setType(1);
				} 
				else {
					mySetting.setType(0);
				}
				mySetting.setValue(value.toString());
			}
			else {
				mySetting.setType(0);
				mySetting.setValue("");
			}
		}
		
		// The parent link and the child registration are made for every path here, including
		// template settings that were found rather than created.
		if (parent != null) {
			mySetting.setParent(parent);
			parent.addChild(mySetting);
			
			// Type 7 is the table setting type.
			if (parent.getType() == 7) {
				mySetting.setAsTableElement();
			}
		}
		else {
			component.addSetting(mySetting);
		}
		
		return mySetting;
	}

	/**
	 * The pin distribution is parsed with the following format, optionally
	 * wrapped in a <template name="..." locked="..."> element:
	 * <pin_config name="...">
	 *   <selected_pin>####</selected_pin>
	 *   <is_dynamic>false</is_dynamic>
	 * </pin_config>
	 * 
	 * @param element
	 * @param pins
	 */
	private void parsePins(com.pelviza.xbee.editor.ui.editors.models.Element element, 
						   Element pins) {
		// These defaults apply when there is no template wrapper. Boolean.parseBoolean gives false
		// for a missing attribute or for any text other than "true" in any case.
		String name = "Default template";
		Element xmlTemplate = pins.getChild("template");		
		boolean locked = false;
		if(xmlTemplate != null){
			name = xmlTemplate.getAttributeValue("name");
			locked = Boolean.parseBoolean(xmlTemplate.getAttributeValue("locked"));
		}
		// A template is created only when the element has none. It is made active only if no
		// template is active yet, and it carries the name read above.
		if(element.getTemplates().size() == 0){
			Template template = new Template();
			template.setName(name);
			template.setType("0");
			if(element.getActiveTemplate() == null)
				template.setActive(true);
			element.addTemplate(template);
		}

		// Each template is pointed at this element before the active template is chosen by name.
		for(int i=0;i<element.getTemplates().size();i++){
			((Template)element.getTemplates().get(i)).setElement(element);
		}


		// The active template is chosen by name; a template name from the XML that matches no
		// template keeps the previously active template.
		Template previousTemplate = element.getActiveTemplate();
		element.setActiveTemplate(name);
		// With no template active, getActiveTemplate gives a new, inactive template.
		if(!element.getActiveTemplate().getActive() && element.getTemplates().contains(previousTemplate))
			element.setActiveTemplate(previousTemplate.getName());
		// The locked flag goes to whichever template ended up active.
		element.getActiveTemplate().setLocked(locked);

		// Pin dependences are applied from the top-level settings down through their children,
		// using the values just parsed.
		for(AbstractElementSetting setting : element.getSettings())
			configureSettingPins((ElementSetting) setting, element);
	
		
		
		String selectedPin, isDynamic;
		List<Element> pinConfigList = null;
		// Pin configs are read from inside the template wrapper if there is one, otherwise
		// directly from the pin distribution.
		if(xmlTemplate == null)
			pinConfigList = pins.getChildren("pin_config");
		else
			pinConfigList = xmlTemplate.getChildren("pin_config");
		
		if(pinConfigList == null) return;
		
		for (Element e:pinConfigList) {
			name = e.getAttributeValue("name");
			selectedPin = e.getChildText("selected_pin");
			isDynamic = e.getChildText("is_dynamic");
			
			// Each XML entry updates the pin config with the same name. Names that match nothing
			// are ignored, and a missing selected_pin child sets a null pin.
			for (PinConfig pinConfig : element.getPinDistribution()) {
				if (pinConfig.getName().equals(name) == false) continue;
				pinConfig.setSelectedPin(selectedPin);
				pinConfig.setDynamic(Boolean.parseBoolean(isDynamic));
				pinConfig.setElement(element);
				
			}
		}
	}
	
	/**
	 * For each pin dependence whose getSettinValue equals the setting's current value, every
	 * template drops its first pin config of the same name. The dependence is then added only if
	 * it lists pins, so a dependence with no pins just removes the config. Children are handled
	 * recursively and must be ElementSetting instances, since they are cast.
	 */
	public void configureSettingPins(ElementSetting setting, com.pelviza.xbee.editor.ui.editors.models.Element component) {
		for (PinConfig pinDependence : setting.getPinDependences()) {
					pinDependence.setElement(component);
					if (pinDependence != null && pinDependence.getSettinValue().equals(setting.getValue())) {
						for (Template template: component.getTemplates()) {
							ArrayList<PinConfig> pinDistribution = template.getPinConfigs();
							
							for (int i = 0; i < pinDistribution.size(); i++){
								if (pinDistribution.get(i).getName().equals(pinDependence.getName())){
									template.removePinConfig(pinDistribution.get(i).getName());
									break;
								}
							}
							
							if(pinDependence.getPins().size() > 0)
								template.addPinConfig(pinDependence);
							
						}
					}
		}
		
		if(setting.hasChildren()){
			List<AbstractElementSetting> childrenSetting = setting.getChildren();
			for (AbstractElementSetting childSetting : childrenSetting) {
				configureSettingPins((ElementSetting)childSetting, component);
			}
		}
	}
	
	/**
	 * Returns the live list; changes affect this parser's state.
	 */
	public ArrayList<AbstractElement> getConfigurationElements() {
		return this.elements;
	}
	
	/**
	 * Each element is copied with cloneElement; an element whose clone fails is printed and left
	 * out.
	 */
	public ArrayList<AbstractElement> getClonedConfigurationElements() {
		ArrayList<AbstractElement> clonedElements = new ArrayList<AbstractElement>();
		
		for (AbstractElement element: this.elements) {
			try {
				clonedElements.add(((com.pelviza.xbee.editor.ui.editors.models.Element)element).cloneElement());
			} catch (CloneNotSupportedException e) { e.printStackTrace(); }
		}
		
		return clonedElements;
	}
	
	/**
	 * Elements that are neither Element nor ComplexElement are left out of the result.
	 */
	public ArrayList<AbstractElement> getClonedCategories() {
		ArrayList<AbstractElement> clonedCategory = new ArrayList<AbstractElement>();
		for(AbstractElement ele : this.elements){
			if(ele instanceof com.pelviza.xbee.editor.ui.editors.models.Element)
				try {
					clonedCategory.add(((com.pelviza.xbee.editor.ui.editors.models.Element)ele).cloneElement());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			else if(ele instanceof ComplexElement)
				try {
					clonedCategory.add(((com.pelviza.xbee.editor.ui.editors.models.Element)ele).cloneElement());
				} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		
		return clonedCategory;
	}
	
	/**
	 * Parses the resource components element from the XML.
	 * 
	 * @param resource The resource object to configure.
	 * @param resourceComponents The XML element containing the resource components. 
	 */
	private void parseComponents(Resource resource, Element resourceComponents) {
		// The text of each component child becomes an association; addAssociatedComponent skips
		// names already present.
		List<Element> resourceComponentsList = resourceComponents.getChildren("component");
		if (resourceComponentsList != null && resourceComponentsList.size() > 0) {
			for (Element component: resourceComponentsList) {
				resource.addAssociatedComponent(component.getValue());
			}
		}
	}
	
	/**
	 * Parses a resource element in the XML file.
	 * 
	 * @param root Element containing the resource data.
	 * @param project
	 * 
	 * @return The resource element to add.
	 */
	private Resource parseResource(Element root, IProject project){
		// Returns null for an id with no resource template. Otherwise it returns a cloneResource
		// copy, with new pin, component and define lists, so the associations added here stay off
		// the template's own lists.
		Element associatedComponents;
		try {
			String id;
			id = root.getAttributeValue("id");
			
			if (XBeeEditorPlugin.getResourceTemplates(project, true).get(id) == null) return null;
			
			Resource myResource = XBeeEditorPlugin.getResourceTemplates(project, true).get(id).cloneResource();
			
			/*Reading Associated Components*/
			associatedComponents = root.getChild("components");
			parseComponents(myResource, associatedComponents);
			
			return myResource;
		} catch (Exception e) {
			XBeeEditorPlugin.getPlugin().logError("XML document not correct", e);
			return null;
		}
	}
	
	/**
	 * Returns the live map that parseElement updated during parsing.
	 */
	public HashMap<String, Resource> getConfigurationResources() {
		return finalResources;
	}
	
	/**
	 * The copies are made with cloneResource, so changing their lists or defines leaves
	 * finalResources unchanged; a null map gives an empty result.
	 */
	public HashMap<String, Resource> getClonedConfigurationResources() {
		HashMap<String, Resource> clonedResources = new HashMap<String, Resource>();
		if (this.finalResources == null) return clonedResources;
		
		for (String key: this.finalResources.keySet()) {
			try {
				clonedResources.put(key, this.finalResources.get(key).cloneResource());
			} catch (CloneNotSupportedException e) { e.printStackTrace(); }
		}
		return clonedResources;
	}
	
}
