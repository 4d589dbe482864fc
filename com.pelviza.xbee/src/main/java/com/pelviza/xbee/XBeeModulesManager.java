package com.pelviza.xbee;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.pelviza.xbee.models.modules.AbstractXBeeModule;
import com.pelviza.xbee.models.modules.IXBeeModule;
import com.pelviza.xbee.models.modules.XBeeModule;

/**
 * The catalogue of the supported XBee modules, read from the module
 * catalogue file. The manager hands out one shared instance per module.
 * 
 * <p>The methods that take a module name answer an empty value ("", an empty
 * list, 0 or null for the image) for a name that is not in the
 * catalogue.</p>
 */
public class XBeeModulesManager {

	// Variables.
	private final LinkedHashMap<String, AbstractXBeeModule> modules = new LinkedHashMap<String, AbstractXBeeModule>();
	private ImageRegistry images;

	/**
	 * Reads the module catalogue at the given location.
	 * 
	 * @param catalogueURL The location of the module catalogue file.
	 */
	public XBeeModulesManager(URL catalogueURL) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Documents with a DOCTYPE are rejected, so the catalogue cannot pull in external
			// entities.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream in = catalogueURL.openStream();
			Document document;
			try {
				document = builder.parse(in);
			} finally {
				// The stream is closed whether the parse succeeds or fails.
				in.close();
			}
			NodeList moduleElements = document.getDocumentElement().getElementsByTagName("module");
			for (int i = 0; i < moduleElements.getLength(); i++) {
				XBeeModule module = new XBeeModule((Element)moduleElements.item(i), catalogueURL);
				// A repeated module name replaces the earlier module, but that name keeps its
				// first place in the order.
				modules.put(module.getModuleName(), module);
			}
		} catch (Exception e) {
			// Any failure is only logged. The manager keeps the modules read before it, possibly
			// none, and the getters then answer empty values.
			XBeePlugin.logError("Cannot read the module catalogue " + catalogueURL, e);
		}
	}

	/**
	 * Returns the module with the given name.
	 * 
	 * @param name The name of the module, as "XBee ZB (S2B)".
	 * 
	 * @return The shared instance of the module, or null if it is not in the
	 *         catalogue.
	 */
	public IXBeeModule getModule(String name) {
		// Every caller gets the same instance, so a change made to it, such as setMemory, is seen
		// by all callers.
		return modules.get(name);
	}

	/**
	 * @return The names of the supported modules, in catalogue order.
	 */
	public ArrayList<String> getSupportedModulesNames() {
		// Lists are returned as copies, so callers may change them without touching the catalogue.
		return new ArrayList<String>(modules.keySet());
	}

	/**
	 * @return The long names (platform names) of the supported modules, one per
	 *         module and memory size.
	 */
	public ArrayList<String> getSupportedModulesNamesLong() {
		ArrayList<String> names = new ArrayList<String>();
		for (AbstractXBeeModule module : modules.values())
			names.addAll(module.getModuleNamesLong());
		return names;
	}

	public ArrayList<String> getSupportedMemorySizes(String name) {
		AbstractXBeeModule module = modules.get(name);
		return module != null ? new ArrayList<String>(module.getMemories()) : new ArrayList<String>();
	}

	public String getDefaultSelectedMemory(String name) {
		AbstractXBeeModule module = modules.get(name);
		return module != null ? module.getDefaultMemory() : "";
	}

	public ArrayList<String> getDefaultConnections(String name) {
		AbstractXBeeModule module = modules.get(name);
		return module != null ? new ArrayList<String>(module.getDefaultConnections()) : new ArrayList<String>();
	}

	/**
	 * Returns the picture of the module. The image is shared: callers must not
	 * dispose it. It must be called from the UI thread.
	 * 
	 * @param name The name of the module.
	 * 
	 * @return The picture of the module, or null if the module is not in the
	 *         catalogue or has no picture.
	 */
	public Image getModuleImage(String name) {
		AbstractXBeeModule module = modules.get(name);
		if (module == null || module.getImageURL() == null)
			return null;
		// The registry is created on first use, so building the manager needs no display. Each
		// image is then made once per module name and reused.
		if (images == null)
			images = new ImageRegistry();
		if (images.getDescriptor(name) == null)
			images.put(name, ImageDescriptor.createFromURL(module.getImageURL()));
		return images.get(name);
	}

	/**
	 * @return "THT" or "SMT".
	 */
	public String getModuleLayoutTechnology(String name) {
		AbstractXBeeModule module = modules.get(name);
		return module != null ? module.getLayoutTechnology() : "";
	}

	public ArrayList<String> getElementsFolders(String name) {
		AbstractXBeeModule module = modules.get(name);
		return module != null ? new ArrayList<String>(module.getElementsFolders()) : new ArrayList<String>();
	}

	public ArrayList<String> getResourcesFolders(String name) {
		AbstractXBeeModule module = modules.get(name);
		return module != null ? new ArrayList<String>(module.getResourcesFolders()) : new ArrayList<String>();
	}

	public ArrayList<String> getModuleDefines(String name) {
		AbstractXBeeModule module = modules.get(name);
		return module != null ? new ArrayList<String>(module.getDefines()) : new ArrayList<String>();
	}

	public int getModulePinsUsableNumber(String name) {
		AbstractXBeeModule module = modules.get(name);
		return module != null ? module.getPinsUsableNumber() : 0;
	}

	public String getASCIILayout(String name) {
		AbstractXBeeModule module = modules.get(name);
		return module != null ? module.getASCIILayout() : "";
	}
}
