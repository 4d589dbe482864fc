/*
 * Reads an XML configuration file with JDOM and rebuilds a map of the project's components, keyed
 * by component name. parseConfigurationFile checks the root element and the module type against
 * the project's DEVICETYPE, then turns each component element into a clone of the matching driver
 * component. For each component, parseSettings walks the settings tree recursively through
 * parseSetting and parseSingleSetting, and parsePins then applies pin settings. Settings must be
 * parsed before pins, because pin dependences are chosen by comparing them with the setting values
 * just read. The components map is shared state: it is cleared on each parse, read when a missing
 * index has to be computed, and returned by getConfigurationComponents.
 */
package com.pelviza.xbee.ui.editors.utils;

import com.pelviza.xbee.XBeePlugin;
import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;
import com.pelviza.xbee.ui.editors.models.ComponentSetting;
import com.pelviza.xbee.ui.editors.models.SimpleXBeeComponent;
import com.pelviza.xbee.ui.editors.models.XBeePinConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * One instance is tied to one file and one project, and parseConfigurationFile can be called again
 * because it starts from an empty map.
 */
public class XMLConfigurationParser {
	
	// The XML file extension
	public static final String XML_EXTENSION = ".xml";
	
	public static final String TRUE_VALUE = "true";
	public static final String FALSE_VALUE = "false";
	
	
	// Variables
	private HashMap<String, AbstractXBeeComponent> components = new HashMap<String, AbstractXBeeComponent>();
	
	private File configFile;
	
	private IProject project;
	
	public XMLConfigurationParser(File configFile, IProject project){	
		this.configFile = configFile;
		this.project = project;
	}
	
	/**
	 * Returns false after a JDOM or I/O error, or when the user declines the type mismatch dialog;
	 * every other path returns true.
	 */
	public boolean parseConfigurationFile(){
		
		// Clearing first keeps components from an earlier parse out of the result and out of the
		// index computation in parseComponent.
		components.clear();
		
		SAXBuilder parser = new SAXBuilder();
		// Do not resolve external entities or DTDs
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // The project's module type is also used as the file's type when the file gives none, so a
        // missing xbeeType never triggers the dialog.
        String xbeeType = XBeePlugin.getProjectValue(project, "DEVICETYPE");
		
		try {
			Document doc =  parser.build(configFile);
			Element root = doc.getRootElement();
			
			if(root.getName().equalsIgnoreCase("configuration")){
				String configuredXBeeType = root.getChildText("xbeeType");
				if(configuredXBeeType == null || configuredXBeeType.equals(""))
					configuredXBeeType = xbeeType;
				if(!configuredXBeeType.equals(xbeeType)){
					// If the user answers no, the method returns false and the map stays empty.
					boolean open = MessageDialog.openQuestion(new Shell(), "Configuration missmatch", "The XBee module of the project (" + xbeeType + ") " +
							"and the XBee module used to configure the project (" +configuredXBeeType+ ")" +" do not match.\r\n\r\n" +
							"The editor can try to open it anyway using the components for the " + xbeeType + ", " +
							"but the file will be modified. Do you want to continue?");
					if(!open)
						return false;
				}
				List<Element> componentsList = root.getChildren("component");
				if(componentsList != null && componentsList.size()>0){
					// Only components that parse successfully take a position. For example, with
					// three elements where the second has an unknown id, the others get positions
					// 0 and 1. With two elements named A, the map keeps only the second A, at
					// position 1.
					int index = 0;
					for(Element e:componentsList){
						AbstractXBeeComponent parsedComponent = parseComponent(e,project);
						
						if(parsedComponent != null){
							parsedComponent.setPosition(index);
							index ++;
							components.put(parsedComponent.getName(), parsedComponent);
						}
					}	
					return true;
				}
			}
			else
				System.err.println("File "+configFile.getPath().toString()+" is not a valid configuration file.");
		} catch (JDOMException e1) {
			XBeeUIPlugin.logError(e1.getMessage(), e1);
			return false;
		} catch (IOException e1) {
			XBeeUIPlugin.logError(e1.getMessage(), e1);
			return false;
		}
		// This path also covers a root not named configuration and a file with no component
		// elements; both leave the map empty.
		return true;
	}
	
	/**
	 * Returns the field itself, so a later parse changes what earlier callers hold.
	 */
	public HashMap<String, AbstractXBeeComponent> getConfigurationComponents(){
		return components;
	}
	
	/**
	 * Returns null when no driver component matches the id. Any exception is logged and also
	 * returns null, so the caller skips the component.
	 */
	private AbstractXBeeComponent parseComponent(Element root, IProject project){
		try {
			String name = root.getAttributeValue("name");
			String id = root.getChildText("id");
			// The index element is optional, but text that is not a number makes parseInt throw,
			// and the component is then dropped.
			String index = root.getChildText("index");
			if (XBeeUIPlugin.getComponentFromDriver(id, project) == null)
				return null;
			AbstractXBeeComponent myComponent = ((SimpleXBeeComponent)XBeeUIPlugin.getComponentFromDriver(id, project)).cloneComponent();
			
			myComponent.setName(name);
			
			// Compute an index when the file does not provide one
			if(index != null)
				myComponent.setComponentIndex(Integer.parseInt(index));
			else
				myComponent.setComponentIndex(XBeeUIPlugin.getNextComponentIndex(components, id, -1));
			
			// If the settings or pin_distribution element is missing, the parse methods receive
			// null, fail, and the catch below drops the component.
			Element settings = root.getChild("settings");
			parseSettings(myComponent, settings, null);
			
			Element pinDistribution = root.getChild("pin_distribution");
			
			parsePins(myComponent, pinDistribution);
			
			return myComponent;
			
		} catch (Exception e) {
			XBeeUIPlugin.logError("XML document not correct", e);
		}
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private void parseSettings(AbstractXBeeComponent component, Element el, ComponentSetting parentSetting){
		// Every child element is treated as a setting, whatever its tag name.
		List<Element> settings = el.getChildren();
		Iterator<Element> it = settings.iterator();
		while(it.hasNext()){
			Element setting = it.next();
			parseSetting(component, setting, parentSetting);
		}
	}
	
	private void parseSetting(AbstractXBeeComponent component, Element setting, ComponentSetting parentSetting){
		String label = setting.getAttributeValue("name");
		if(label == null)
			label = "";
		
		// A null value means there was no value element, and parseSingleSetting then stores an
		// empty string.
		String settingValue = null;
		String settingID = "";
		
		if(setting.getChild("id") != null)
			settingID = setting.getChild("id").getValue();
		
		if(setting.getChild("value") != null)
			settingValue = setting.getChild("value").getValue();
		
		ComponentSetting mySetting = parseSingleSetting(component, settingID, settingValue, parentSetting, label);
		
		// Nested settings are read only under a setting that was found or created; children of an
		// unknown setting are ignored.
		if(mySetting != null){
			if(setting.getChild("settings") != null){
				parseSettings(component, setting.getChild("settings"),
							  mySetting);
			}
		}
		
	}
	
	/**
	 * Looks up a known setting by id at the component level or under its parent, and by the label
	 * the file gives under a parent with templates (a list or table, whose entries share the id of
	 * their template). If there is no match and the parent has templates, a new element is cloned
	 * from the first template and given that label. Otherwise it returns null, and any nested
	 * settings are skipped.
	 */
	private ComponentSetting parseSingleSetting(AbstractXBeeComponent component, String settingID, Object value, ComponentSetting parent, String label){
		ComponentSetting mySetting = null;
		
		// Under a parent with templates, entries are matched by label because they all share the
		// template's id; everywhere else they are matched by id.
		if(parent != null) 
			mySetting = parent.hasTemplateSettings() ? parent.getChildfromLabel(label, false) : parent.getChild(settingID);
		else
			mySetting = component.getSetting(settingID, parent);
		
		if(mySetting != null){
			mySetting.setComponent(component);
			if(parent != null)
				mySetting.setParent(parent);
			
			if(value != null)
				mySetting.setValue(value.toString());
			else
				mySetting.setValue("");
		}
		else if(parent != null && parent.hasTemplateSettings()){
			
			try {
				// A new entry is cloned from the first template only.
				mySetting = (ComponentSetting) (parent.getTemplateSettings().get(0)).clone(component);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			
			mySetting.setComponent(component);
			
			mySetting.setLabel(label);
			
			if(value != null)
				mySetting.setValue(value.toString());
			else
				mySetting.setValue("");
			
		}
		else
			return null;

		
		// Both found and new settings are attached here, either under their parent or directly on
		// the component at the top level.
		if(parent != null){
			mySetting.setParent(parent);
			parent.addChild(mySetting);
			
			// Children of a parent whose type code is 7 are marked as table elements.
			if(parent.getType() == 7)
				mySetting.setAsTableElement();
		}
		else
			component.addSetting(mySetting);
		
		return mySetting;
	}
	
	@SuppressWarnings("unchecked")
	private void parsePins(AbstractXBeeComponent component, Element pins){
		// Pins driven by settings are applied first, so explicit pin_config entries below can then
		// set the selected pin and the dynamic flag.
		List<Element> pinConfigList = pins.getChildren("pin_config");
		
		// Configure pins from settings
		for(ComponentSetting setting:component.getSettings())
			configureSettingPins(setting, component);
		
		for(Element e:pinConfigList){
			String name = e.getAttributeValue("name");
			String selectedPin = e.getChildText("selected_pin");
			// parseBoolean gives false for missing text and true only for "true", ignoring case.
			boolean isDynamic = Boolean.parseBoolean(e.getChildText("is_dynamic"));
			// There is no break, so every pin config with a matching name is updated.
			for(XBeePinConfig pinConfig: component.getPinDistribution()){
				if (pinConfig.getName().equals(name)) {
					pinConfig.setSelectedPin(selectedPin);
					pinConfig.setDynamic(isDynamic);
					pinConfig.setComponent(component);
				}
			}
		}
	}
	
	/**
	 * Walks the setting and its descendants depth first, applying each pin dependence whose
	 * trigger value equals the setting's current value.
	 */
	public void configureSettingPins(ComponentSetting setting, AbstractXBeeComponent component){
		// Set pins from setting
		for(XBeePinConfig settingPinConfig : setting.getPinDependences()){
			
			settingPinConfig.setComponent(component);
			
			// For example, a dependence whose trigger value is SPI applies only while the
			// setting's value is SPI. It then replaces the component's pin config of the same
			// name.
			if(settingPinConfig != null && settingPinConfig.getSettinValue().equals(setting.getValue())){
				// Eliminate previous pinConfig
				ArrayList<XBeePinConfig> pinDistribution = component.getPinDistribution();
				// Only the first config with that name is removed, and the loop stops because the
				// list has changed. A dependence with no pins therefore only removes that config.
				for(int i = 0; i < pinDistribution.size(); i++){
					if(pinDistribution.get(i).getName().equals(settingPinConfig.getName())){
						component.removePinConfig(pinDistribution.get(i));
						break;
					}
				}
				// Add setting pinConfig
				if(settingPinConfig.getPins().size() > 0)
					component.addPinConfig(settingPinConfig);
			}
		}
		
		// Child settings can carry their own pin dependences, so the same rule is applied to them
		// recursively.
		if(setting.hasChildren()){
			for(ComponentSetting childSetting : setting.getChildren()){
				configureSettingPins(childSetting, component);
			}
		}
	}
}
