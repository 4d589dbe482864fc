/*
 * Serializes a map of component models into the XML layout that the configuration parser reads
 * back. The file holds a header, a configuration root, the xbeeType, then one component element
 * per map entry, ordered by position. writeConfigFile opens the writer and walks the components;
 * per-component helpers write the id, index, settings tree and pin distribution. writeSetting and
 * writeSettings call each other to descend through nested settings. Every helper takes a level
 * that nested calls raise by one, and writeTabs turns it into indentation.
 */
package com.pelviza.xbee.ui.editors.utils;

import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;
import com.pelviza.xbee.ui.editors.models.ComponentSetting;
import com.pelviza.xbee.ui.editors.models.XBeePinConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Writes the XML that XMLConfigurationParser reads back. Setting values and names are written with
 * XML special characters escaped; other values and names are written as they are.
 */
public class XMLConfigurationWriter {
	
	// Constants
	public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	/**
	 * Each nesting level is indented by two spaces. For example, level 3 is six spaces.
	 */
	public static final String TAB_LABEL = "  ";
	
	public static final String TAG_INIT = "<";
	public static final String TAG_END = ">";
	
	public static final String CONFIGURATION_TAG_INIT = "<configuration>";
	public static final String CONFIGURATION_TAG_END = "</configuration>";
	
	public static final String XBEE_TYPE_TAG_INIT = "<xbeeType>";
	public static final String XBEE_TYPE_TAG_END = "</xbeeType>";
	
	public static final String ID_TAG_INIT = "<id>";
	public static final String ID_TAG_END = "</id>";
	
	public static final String INDEX_TAG_INIT = "<index>";
	public static final String INDEX_TAG_END = "</index>";
	
	public static final String COMPONENT_TAG_INIT = "<component name=";
	public static final String COMPONENT_TAG_END = "</component>";
	
	public static final String SETTINGS_TAG_INIT = "<settings>";
	public static final String SETTINGS_TAG_END = "</settings>";
	
	public static final String SETTING_TAG_INIT = "<setting name=";
	public static final String SETTING_TAG_END = "</setting>";
	
	public static final String SETTING_ID_TAG_INIT = "<id>";
	public static final String SETTING_ID_TAG_END = "</id>";
	
	public static final String SETTING_VALUE_TAG_INIT = "<value>";
	public static final String SETTING_VALUE_TAG_END = "</value>";
	
	public static final String PIN_DISTRIBUTION_TAG_INIT = "<pin_distribution>";
	public static final String PIN_DISTRIBUTION_TAG_END = "</pin_distribution>";
	
	public static final String PIN_CONFIG_TAG_INIT = "<pin_config name=";
	public static final String PIN_CONFIG_TAG_END = "</pin_config>";
	
	public static final String SELECTED_PIN_TAG_INIT = "<selected_pin>";
	public static final String SELECTED_PIN_TAG_END = "</selected_pin>";
	
	public static final String IS_DYNAMIC_TAG_INIT = "<is_dynamic>";
	public static final String IS_DYNAMIC_TAG_END = "</is_dynamic>";
	
	public static final String END_LINE = "\r\n";
	public static final String QUOTE = "\"";
	
	/**
	 * Returns true only after the whole document has been written, flushed and closed. Any
	 * IOException is printed and turned into false.
	 */
	public static boolean writeConfigFile(File configFile, HashMap<String,AbstractXBeeComponent> components, String xbeeType){
		if (configFile.exists()) {
			// Any existing file is removed before it is rewritten. If the write fails later, the
			// old content is already gone.
			configFile.delete();
		}
		try{
			 // The writer encodes as UTF-8, which matches the encoding declared in XML_HEADER, so
			 // escaped labels and values with non-ASCII text read back unchanged.
			 BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(configFile), "UTF-8"));
			 out.write(XML_HEADER+END_LINE);
			 out.write(CONFIGURATION_TAG_INIT+END_LINE);
			 writeTabs(out,1);
			 out.write(XBEE_TYPE_TAG_INIT+xbeeType+XBEE_TYPE_TAG_END+END_LINE);
			 // A null or empty map still yields a valid file holding only xbeeType. The parser
			 // reads such a file as true with an empty component map.
			 if(components != null && components.size() != 0)
				 writeComponents(out, components,1);
			 out.write(CONFIGURATION_TAG_END+END_LINE);
			 
			 out.flush();
			 out.close();
			 return true;	
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The outer loop picks positions 0 to size-1 and the inner loop scans every key for a match.
	 * The HashMap's iteration order therefore never decides output order. For example, {A at
	 * position 1, B at position 0} writes B then A. A component whose position falls outside that
	 * range is not written. The parser assigns contiguous positions from 0, which this loop relies
	 * on.
	 */
	private static void writeComponents (BufferedWriter out, HashMap<String,?> components, int level) throws IOException{
		
		Set<String> keys = components.keySet();
		// Write the components ordered by their position
		for(int i = 0; i < components.size(); i++){
			for(int j = 0; j < keys.size(); j++){
				if(((AbstractXBeeComponent)components.get(keys.toArray()[j])).getPosition() == i){
					AbstractXBeeComponent component = (AbstractXBeeComponent)components.get(keys.toArray()[j]);
					writeComponentHeader(out, component, level);
					writeComponentSettings(out, component, level+1);
					writePins(out,component, level+1);
					writeTabs(out,level);
					out.write(COMPONENT_TAG_END+END_LINE);
				}
			}
		}
	}
	
	/**
	 * Opens the component element without closing it. writeComponents writes the closing tag after
	 * the settings and pins. The index written here is what the parser reads back with
	 * Integer.parseInt.
	 */
	private static void writeComponentHeader(BufferedWriter out,AbstractXBeeComponent component, int level) throws IOException{
		writeTabs(out,level);
		out.write(COMPONENT_TAG_INIT+QUOTE+component.getName()+QUOTE+TAG_END+END_LINE);
		writeTabs(out,level+1);
		out.write(ID_TAG_INIT+component.getID()+ID_TAG_END+END_LINE);
		writeTabs(out,level+1);
		out.write(INDEX_TAG_INIT+component.getComponentIndex()+INDEX_TAG_END+END_LINE);
	}
	
	/**
	 * Writes the component's top-level settings. writeSettings does the same for a child list.
	 * Both wrap their entries in a settings element at this level and write each entry one level
	 * deeper.
	 */
	private static void writeComponentSettings(BufferedWriter out, AbstractXBeeComponent component, int level) throws IOException{
		writeTabs(out,level);
		out.write(SETTINGS_TAG_INIT+END_LINE);
		for(ComponentSetting setting:component.getSettings()){
			writeSetting(out,component, setting,level + 1);
		}
		writeTabs(out,level);
		out.write(SETTINGS_TAG_END+END_LINE);
	}
	
	public static void writeSettings(BufferedWriter out, AbstractXBeeComponent element, ArrayList<ComponentSetting> settings, int level) throws IOException{
		ComponentSetting setting;
		Iterator<ComponentSetting> it = settings.iterator();
		writeTabs(out,level);
		out.write(SETTINGS_TAG_INIT+END_LINE);
		while(it.hasNext()){
			setting = it.next();
			writeSetting(out,element, setting, level+1);
		}
		writeTabs(out,level);
		out.write(SETTINGS_TAG_END+END_LINE);
	
	}
	
	/**
	 * List elements with children and container types 3, 4 and 7 write their child settings in
	 * place of a value element; containers write nothing at all when they have no children. All
	 * other settings, list elements without children among them, write a single value element.
	 */
	public static void writeSetting(BufferedWriter out,AbstractXBeeComponent component, ComponentSetting setting, int level) throws IOException{
		writeTabs(out, level);
    	out.write(SETTING_TAG_INIT+QUOTE+escapeXml(setting.getLabel())+QUOTE+TAG_END+END_LINE);
    	writeTabs(out,level + 1);
    	// The parser finds a setting by this id at the top level or under a plain parent. Under a
    	// parent with templates, it matches on the label written above instead.
    	out.write(SETTING_ID_TAG_INIT+setting.getID()+SETTING_ID_TAG_END+END_LINE);
    	// List elements are tested first, so a list element with children recurses whatever its
    	// type. Table elements are flagged by the parser for children of type 7 parents.
    	if(setting.isListElement() && setting.hasChildren()){
    		if(setting.hasChildren()){
    			writeSettings(out,component, setting.getChildren(), level+1);
    		}
    	}else{
    		if(setting.isTableElement()){
    			if(setting.getType() == 4 || setting.getType() == 3 || setting.getType() == 7){
    				if(setting.hasChildren()){
    					writeSettings(out,component, setting.getChildren(), level+1);
    				}
    			}else{
    				writeTabs(out,level + 1);
        			out.write(SETTING_VALUE_TAG_INIT+escapeXml(setting.getValue())+SETTING_VALUE_TAG_END+END_LINE);
    			}
    		}else{
    			if(setting.getType() == 4 || setting.getType() == 7 || setting.getType() == 3){
    				if(setting.hasChildren()){
    					writeSettings(out,component, setting.getChildren(), level+1);
    				}
    			}else{
    				if(setting.getType() == 0){
    					writeTabs(out,level + 1);
    					out.write(SETTING_VALUE_TAG_INIT+escapeXml(setting.getValue())+SETTING_VALUE_TAG_END+END_LINE);
    				}else{
    					writeTabs(out,level + 1);
            			out.write(SETTING_VALUE_TAG_INIT+escapeXml(setting.getValue())+SETTING_VALUE_TAG_END+END_LINE);
    				}
    			}
    		}
    	}
    	// The closing tag uses the same level as the opening tag, so nested settings stay aligned.
    	writeTabs(out, level);
    	out.write(SETTING_TAG_END+END_LINE);
    	
	}
	
	/**
	 * Pin configs are written in the component's distribution order. The parser matches them back
	 * by the name attribute, not by position.
	 */
	public static void writePins(BufferedWriter out,AbstractXBeeComponent component, int level) throws IOException{
		writeTabs(out, level);
		out.write(PIN_DISTRIBUTION_TAG_INIT+END_LINE);
		for(XBeePinConfig pinConfig:component.getPinDistribution()){
			writePinConfig(out, pinConfig, level+1);
		}
		writeTabs(out, level);
		out.write(PIN_DISTRIBUTION_TAG_END+END_LINE);
	}
	
	private static void writePinConfig(BufferedWriter out, XBeePinConfig pinConfig,int level) throws IOException{
		writeTabs(out, level);
		out.write(PIN_CONFIG_TAG_INIT+QUOTE+pinConfig.getName()+QUOTE+TAG_END+END_LINE);
		writeTabs(out, level + 1);
		// A null selected pin is written as the text null by string concatenation, and is read
		// back as that string.
		out.write(SELECTED_PIN_TAG_INIT+pinConfig.getSelectedPin()+SELECTED_PIN_TAG_END+END_LINE);
		writeTabs(out, level + 1);
		// Written as true or false, which matches what Boolean.parseBoolean expects when the file
		// is read back.
		out.write(IS_DYNAMIC_TAG_INIT+Boolean.toString(pinConfig.isDynamic())+IS_DYNAMIC_TAG_END+END_LINE);
		writeTabs(out, level);
		out.write(PIN_CONFIG_TAG_END+END_LINE);
	}
	
	/**
	 * Level 0 writes nothing. Level n writes n copies of TAB_LABEL.
	 */
	private static void writeTabs(BufferedWriter out,int level) throws IOException{
		for(int i=0; i<level; i++)
			out.write(TAB_LABEL);
	}
	
	/**
	 * String.valueOf turns a null value into the text null. The ampersand is replaced first, so
	 * the entities produced by the later replacements are not escaped again. For example, a<b
	 * becomes a&lt;b, not a&amp;lt;b. Apostrophes are left as they are, which is enough for
	 * attributes in double quotes.
	 */
	private static String escapeXml(Object value){
		String text = String.valueOf(value);
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
