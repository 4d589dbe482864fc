package com.pelviza.xbee.editor.ui.editors.util;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;
import com.pelviza.xbee.editor.ui.editors.models.Element;
import com.pelviza.xbee.editor.ui.editors.models.PinConfig;
import com.pelviza.xbee.editor.ui.editors.models.Template;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class is responsible to create the configuration XML file.
 */
public class XMLConfigurationWriter {
	/* 1st block: Header style */
	public static final String  XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	public static final String  TAB_LABEL = "  ";
	public static final String  TAG_INIT = "<";
	public static final String  TAG_END = ">";
	/* 2nd block: Tags for configuration XML */
	public static final String  CONFIGURATION_TAG_INIT = TAG_INIT + "configuration"+ TAG_END;
	public static final String  CONFIGURATION_TAG_END = "</configuration"+ TAG_END;
	public static final String  TYPE_TAG_INIT = TAG_INIT + "deviceType" + TAG_END;
	public static final String  TYPE_TAG_END = "</deviceType" + TAG_END;
	public static final String  ID_TAG_INIT = TAG_INIT + "id" + TAG_END;
	public static final String  ID_TAG_END = "</id" + TAG_END;
	public static final String  INDEX_TAG_INIT = TAG_INIT + "index" + TAG_END;
	public static final String  INDEX_TAG_END = "</index" + TAG_END;
	public static final String	COMPONENT_TAG_INIT = TAG_INIT + "component name=";
	public static final String	COMPONENT_TAG_END =  "</component" + TAG_END;
	public static final String  SETTINGS_TAG_INIT = TAG_INIT + "settings" + TAG_END;
	public static final String  SETTINGS_TAG_END = "</settings" +TAG_END;
	public static final String  SETTING_TAG_INIT = TAG_INIT + "setting name="; 
	public static final String  SETTING_TAG_END = "</setting" + TAG_END;
	public static final String  SETTING_ID_TAG_INIT = TAG_INIT + "id" + TAG_END;
	public static final String  SETTING_ID_TAG_END = "</id" + TAG_END;
	public static final String  SETTING_VALUE_TAG_INIT = TAG_INIT + "value" + TAG_END; 
	public static final String  SETTING_VALUE_TAG_END = "</value" + TAG_END;
	public static final String  PIN_DISTRIBUTION_TAG_INIT = TAG_INIT + "pin_distribution" + TAG_END; 
	public static final String	TEMPLATE_TAG_INIT = TAG_INIT + "template name=";
	public static final String	TEMPLATE_LOCKED = " locked=";
	public static final String	TEMPLATE_TAG_END = TAG_INIT + "/template" + TAG_END;
	public static final String  PIN_DISTRIBUTION_TAG_END = "</pin_distribution" + TAG_END; 
	public static final String  PIN_CONFIG_TAG_INIT = TAG_INIT + "pin_config name=";
	public static final String  PIN_CONFIG_TAG_END = "</pin_config" + TAG_END;
	public static final String  SELECTED_PIN_TAG_INIT = TAG_INIT + "selected_pin" + TAG_END;
	public static final String  SELECTED_PIN_TAG_END = "</selected_pin" + TAG_END;
	public static final String  IS_DYNAMIC_TAG_INIT = TAG_INIT + "is_dynamic" + TAG_END;
	public static final String  IS_DYNAMIC_TAG_END = "</is_dynamic" + TAG_END;
	public static final String  END_LINE = "\r\n";
	public static final String  QUOTE = "\"";

	/* 3rd block: Tags related with the resources */
	public static final String  RESOURCE_TAG_INIT = TAG_INIT + "resource id=";
	public static final String	RESOURCE_TAG_END = "</resource" + TAG_END;
	public static final String	RESOURCE_COMPONENTS_TAG_INIT = TAG_INIT + "components>" ;
	public static final String	RESOURCE_COMPONENTS_TAG_END = "</components>";
	public static final String	RESOURCE_COMPONENT_TAG_INIT = TAG_INIT + "component>" ;
	public static final String	RESOURCE_COMPONENT_TAG_END = "</component>";

	
	/**
	 * This is the method to call to create the XML file.
	 * 
	 * @param configFile XML file
	 * @param components List of elements which are used in this project
	 * @param resources  List of resources used in the project
	 * @param xbeeType	 Type of xbee module
	 * @return           {@code true} if everything is ok, {@code false} otherwise
	 */
	@SuppressWarnings("rawtypes")
	public static boolean writeConfigFile(File configFile, ArrayList<AbstractElement> components, HashMap<String,Resource> resources, String xbeeType){

		/* Delete the file if exist */
		if (configFile.exists()) {
			// A failed delete is not checked; FileOutputStream below truncates an existing file anyway,
			// so the result starts empty either way.
			configFile.delete();
		}
		try {
			// Nesting depth; each level is written as TAB_LABEL, i.e. two spaces, so depth 3 gives
			// six leading spaces.
			int tabs = 0;
			/* Initialize the buffer writer */
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(configFile), "UTF-8"));

			// The header declares utf-8, and the writer encodes in UTF-8 to match it.
			out.write(XML_HEADER +END_LINE);
			
			/* Write the first tag */
			out.write(CONFIGURATION_TAG_INIT + END_LINE);
			
			/* Write the xbeeType */
			writeTabs(out, tabs+1);
			out.write(TYPE_TAG_INIT);
			// Written raw with no escaping; a null xbeeType makes BufferedWriter throw
			// NullPointerException, which neither catch below handles.
			out.write(xbeeType);
			out.write(TYPE_TAG_END + END_LINE);
			
			
			/* Build the XML configuration from the information of the xmodules inserted */
			if(components != null && components.size() != 0){
				/* Call to the writeElements method to force write all the xmodules included in the configuration */
				writeElements(out, components, tabs+1);
			}

			/* Call the method to create the portion related to the resources used */
			if(resources != null && resources.size() != 0){
				writeResources(out, resources, tabs+1);
			}

			/* Close the file */
			out.write( CONFIGURATION_TAG_END + END_LINE);
			// Only reached on success; if any write above throws, the writer is never closed, and
			// the method returns false with a partial file left on disk.
			out.flush();
			out.close();

		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so this clause must stay ahead
			// of the general one to compile.
			e.printStackTrace();
			return false;

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * This is the method to write one element in the configuration
	 * @param out         Stream writer
	 * @param elements    List of elements
	 * @param tabs        Number of tabs
	 * @throws IOException The file could not be located (as attribute of the writeConfigFile method)
	 */
	private static void writeElements(BufferedWriter out, ArrayList<?> elements, int tabs ) throws IOException {

		/* Force the write of all the elements by order */
		for(int i=0; i < elements.size(); i++)
		{
			// Quadratic scan: for each position i, every element is checked, so elements come out
			// sorted by getPosition(). An element whose position is negative or not below size()
			// is never written; two elements sharing a position are both written, in list order.
			for(int j=0; j < elements.size(); j++)
			{	
				/* Get the position of the element and wrote it if the position correspond with the i value */
				if(((Element)elements.get(j)).getPosition() == i){	
					Element component = (Element) elements.get(j);
					writeElementHeader(out, component, tabs);
					// Call the method to write the settings of this xmodule
					writeElementSettings(out, component, tabs+1);
					// Call the method to write the pins of this xmodule
					writePins(out, component, tabs+1);
					writeTabs(out, tabs);
					out.write(COMPONENT_TAG_END + END_LINE);
				}		
			}
		}

		return;
	}

	/**
	 * This is the method to write the header (name, ID and index) of one element
	 * @param out        Stream writer
	 * @param element    Information of one specific xmodule
	 * @param tabs       Number of tabs
	 * @throws IOException The file could not be located (as attribute of the writeConfigFile method)
	 */
	private static void writeElementHeader(BufferedWriter out, AbstractElement element, int tabs) throws IOException {
		/* Write the element */
		writeTabs(out, tabs);
		// Names go into the attribute unescaped, so a quote or '<' in a name breaks the XML.
		out.write(COMPONENT_TAG_INIT + QUOTE + element.getName() + QUOTE + TAG_END + END_LINE);

		/* Write the IDof this element */
		writeTabs(out, tabs+1);
		out.write(ID_TAG_INIT + element.getID() + ID_TAG_END + END_LINE);

		/* Check the index */
		if(element.getElementIndex() != 0){
			/* Write the index */
			writeTabs(out, tabs+1);
			out.write(INDEX_TAG_INIT + element.getElementIndex() + INDEX_TAG_END + END_LINE);
		}
	}

	/**
	 * This is the method to write the settings of one element
	 * @param out        Stream writer
	 * @param element    Information of one specific xmodule
	 * @param tabs       Number of tabs
	 * @throws IOException The file could not be located (as attribute of the writeConfigFile method)
	 */
	private static void writeElementSettings(BufferedWriter out, AbstractElement element, int tabs) throws IOException {
		
		/* Write the settings of this element */
		writeTabs(out, tabs);
		out.write(SETTINGS_TAG_INIT + END_LINE);
		/* Write all the settings related with this element */
		for(AbstractElementSetting setting: element.getSettings()){
			writeSetting(out, element, setting, tabs+1);
		}
		writeTabs(out, tabs);
		out.write(SETTINGS_TAG_END + END_LINE);
	}
	
	/**
	 * This is the method to write some specific settings
	 * @param out        Stream writer
	 * @param element    Element with this settings
	 * @param settings   Settings to be wrote
	 * @param tabs       Number of tabs
	 * @throws IOException The file could not be located (as attribute of the writeConfigFile method)
	 */
	@SuppressWarnings("rawtypes")
	public static void writeSettings(BufferedWriter out,AbstractElement element, ArrayList<AbstractElementSetting> settings, int tabs) throws IOException{
	
		// Raw Iterator, hence the rawtypes suppression and the cast on each element.
		Iterator it;
		/* Iterator through all the settings */
		it = settings.iterator();		
		/* Write the settings of this element */
		writeTabs(out, tabs);
		// The settings wrapper is always written, even when the list is empty, giving an empty
		// <settings> block.
		out.write(SETTINGS_TAG_INIT + END_LINE);
		/* Write all the settings related with this element */
		while(it.hasNext()){
			AbstractElementSetting setting = (AbstractElementSetting) it.next();
			writeSetting(out, element, setting, tabs+1);
		}
		writeTabs(out, tabs);
		out.write(SETTINGS_TAG_END + END_LINE);

		return;
	}

	/**
	 * This is the method to write one specific setting
	 * @param out        Stream writer
	 * @param component  Element with this settings
	 * @param setting    Setting to be wrote
	 * @param tabs       Number of tabs
	 * @throws IOException The file could not be located (as attribute of the writeConfigFile method)
	 */
	@SuppressWarnings({ "rawtypes" })
	public static void writeSetting(BufferedWriter out, AbstractElement component, AbstractElementSetting setting, int tabs) throws IOException{
			
		/* Write the new setting of this element */
		writeTabs(out, tabs);
		out.write(SETTING_TAG_INIT + QUOTE + escapeXml(setting.getLabel()) + QUOTE +TAG_END + END_LINE);
		/* Write the ID of this setting */
		writeTabs(out, tabs+1);
		out.write(SETTING_ID_TAG_INIT + setting.getID() + SETTING_ID_TAG_END + END_LINE);

		/* A list element with children writes them; one without writes its value below */
		if(setting.isListElement() && setting.hasChildren()){
			if(setting.hasChildren()){
				writeSettings(out, component, setting.getChildren(), tabs+1);
			}
		}
		else if(setting.isTableElement() && setting.getType() != 4 
				&& setting.getType() != 7
				&& setting.getType() != 3)
		{
			
			/* Write the value of this setting */
			writeTabs(out, tabs+1);
			out.write(SETTING_VALUE_TAG_INIT + escapeXml(setting.getValue()) + SETTING_VALUE_TAG_END + END_LINE);
		}
		else if ((setting.getType() != 4) && 
				(setting.getType() != 3) &&
				(setting.getType() != 7))
		{
			// Both branches write the same output; type 0 is not treated differently from other
			// value types.
			if(setting.getType() == 0){
				
				/* Write the value of this setting */
				writeTabs(out, tabs+1);
				out.write(SETTING_VALUE_TAG_INIT + escapeXml(setting.getValue()) + SETTING_VALUE_TAG_END + END_LINE);
			}
			else{
				/* Write the value of this setting */
				writeTabs(out, tabs+1);
				out.write(SETTING_VALUE_TAG_INIT + escapeXml(setting.getValue()) + SETTING_VALUE_TAG_END + END_LINE);
			}
		}
		else {
			/* Types 3, 4 and 7 have no value, only children */
			if(setting.hasChildren())
			{
				
				writeSettings(out, component, setting.getChildren(), tabs+1);
			}
		}
		/* Close the setting */
		writeTabs(out, tabs);
		out.write(SETTING_TAG_END + END_LINE);
	}

	/**
	 * This is the method to write the pins of one element
	 * @param out        Stream writer
	 * @param element    Element with this settings
	 * @param tabs       Number of tabs
	 * @throws IOException The file could not be located (as attribute of the writeConfigFile method)
	 */
	public static void writePins(BufferedWriter out, Element element, int tabs) throws IOException{
			
		// Elements without an active template get no pin_distribution block at all.
		if (element.getActiveTemplate()==null) {
			return;
		}
		
		/* Get the active template */
		Template temp = element.getActiveTemplate();
		/* Write the main tag */
		writeTabs(out, tabs);
		out.write(PIN_DISTRIBUTION_TAG_INIT + END_LINE);
		/* Write the template */
		writeTabs(out, tabs+1);
		out.write(TEMPLATE_TAG_INIT + QUOTE + temp.getName() + QUOTE + TEMPLATE_LOCKED + 
				 QUOTE + temp.isLocked() + QUOTE + TAG_END + END_LINE);
		/* Write all the pin configs */
		for(PinConfig pinConfig: element.getPinDistribution()){
			writePinConfig(out, temp.getPinConfig(pinConfig.getName()), tabs+2);
		}
		/* Close the tag of pin distribution */	
		writeTabs(out, tabs+1);
		// TEMPLATE_TAG_END is built as "<" + "/template" + ">", which gives the same closing tag
		// as the other *_TAG_END constants.
		out.write(TEMPLATE_TAG_END + END_LINE);
		writeTabs(out, tabs);
		out.write(PIN_DISTRIBUTION_TAG_END + END_LINE);
		return;
	}

	/**
	 * This is the method to write one pin distribution
	 * @param out        Stream writer
	 * @param pin        Pin configuration to be written
	 * @param tabs       Number of tabs
	 * @throws IOException The file could not be located (as attribute of the writeConfigFile method)
	 */
	private static void writePinConfig(BufferedWriter out, PinConfig pin, int tabs) throws IOException
	{
		/* Write the pin config name */
		writeTabs(out, tabs);
		out.write(PIN_CONFIG_TAG_INIT + QUOTE + pin.getName() + QUOTE + TAG_END + END_LINE);
		/* Write the selected pin */
		writeTabs(out, tabs+1);
		out.write(SELECTED_PIN_TAG_INIT + pin.getSelectedPin() + SELECTED_PIN_TAG_END + END_LINE);
		/* Write if it is dynamic or not */
		writeTabs(out, tabs+1);
		out.write(IS_DYNAMIC_TAG_INIT +Boolean.toString(pin.isDynamic()) + IS_DYNAMIC_TAG_END + END_LINE);
		/* Close the pin in the pin config */
		writeTabs(out, tabs);
		out.write(PIN_CONFIG_TAG_END + END_LINE);
	}

	/**
	 * This is the method to write tabs (ensure that the file looks neat)
	 * @param out        Stream writer
	 * @param tabs       Number of tabs
	 * @throws IOException The file could not be located (as attribute of the writeConfigFile method)
	 */
	private static void writeTabs(BufferedWriter out, int tabs) throws IOException{
		// A count of zero or less writes nothing.
		int i;
		for(i=0; i < tabs; i++){
			out.write(TAB_LABEL);
		}
	}

//--------------------------------------------Platform/Code Resources----------------------------------------------------------//
	/**
	 * This is the method to write the resources of the product
	 * @param out        Stream writer
	 * @param resources  List of the resources used in this project
	 * @param tabs       Number of tabs
	 * @throws IOException The file could not be located (as attribute of the writeConfigFile method)
	 */
	private static void writeResources(BufferedWriter out, HashMap<String,Resource> resources, int tabs) throws IOException{
		
		/* Write the resources as there in the hash map */
		Collection<Resource> coll = resources.values();
	
		// Order follows HashMap iteration, so the order of resources in the file is not fixed
		// between runs.
		for (Resource resource : coll) {
			/* Because the resources file includes all the resources that can be 
			used in that platform, it is necessary to check that only the used ones 
			are shown */
			if(resource.getAssociatedComponents().size()>0){
				/* Write one resource */
				writeResourceHeader(out, resource, tabs);
				writeResourceComponents(out, resource, tabs+1);
				/* Write the end tag for one resource */
				writeTabs(out, tabs);
				out.write(RESOURCE_TAG_END + END_LINE);
			}
		}
	}

	/**
	 * This is the method to write the head information of the resource (its ID)
	 * @param out        Stream writer
	 * @param resource    Resource to be written
	 * @param tabs       Number of tabs
	 * @throws IOException The file could not be located (as attribute of the writeConfigFile method)
	 */
	private static void writeResourceHeader(BufferedWriter out, Resource resource, int tabs) throws IOException{
		/* Write the resource */
		writeTabs(out, tabs);
		out.write(RESOURCE_TAG_INIT + QUOTE + resource.getID() + QUOTE + TAG_END + END_LINE);
	}

	/**
	 * This is the method to write all the xmodules where this resource is used
	 * @param out        Stream writer
	 * @param resource   Resource to be written
	 * @param tabs       Number of tabs
	 * @throws IOException The file could not be located (as attribute of the writeConfigFile method)
	 */
	public static void writeResourceComponents(BufferedWriter out, Resource resource, int tabs) throws IOException{
		
		writeTabs(out, tabs);
		out.write(RESOURCE_COMPONENTS_TAG_INIT + END_LINE);
		/* Write all the components for this resource */
		for(String s: resource.getAssociatedComponents()){
			writeTabs(out, tabs+1);
			out.write(RESOURCE_COMPONENT_TAG_INIT);
			// Component names are written as element text without escaping.
			out.write(s);
			out.write(RESOURCE_COMPONENT_TAG_END + END_LINE);

		}
		writeTabs(out, tabs);
		out.write(RESOURCE_COMPONENTS_TAG_END + END_LINE);
	}
	
	private static String escapeXml(Object value){
		String text = String.valueOf(value);
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
