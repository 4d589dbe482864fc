package com.pelviza.xbee.models.modules;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A module read from one &lt;module&gt; element of the module catalogue
 * (the format is described in the README).
 */
public class XBeeModule extends AbstractXBeeModule {

	/**
	 * The layout always ends its lines with CRLF, whatever the platform or the layout file uses.
	 */
	private static final String END_LINE = "\r\n";

	/**
	 * Reads a module from the catalogue.
	 * 
	 * @param module The &lt;module&gt; element.
	 * @param catalogueURL The location of the catalogue, which the image and
	 *        layout paths are relative to.
	 * 
	 * @throws IOException if the layout file cannot be read.
	 */
	public XBeeModule(Element module, URL catalogueURL) throws IOException {
		// DOM getAttribute gives "" for a missing attribute, so these fields never become null.
		moduleName = module.getAttribute("name");
		layoutTechnology = module.getAttribute("technology");
		projectTemplateFolder = module.getAttribute("template_folder");
		if (module.hasAttribute("image"))
			imageURL = new URL(catalogueURL, module.getAttribute("image"));
		if (module.hasAttribute("layout"))
			asciiLayout = readLayout(new URL(catalogueURL, module.getAttribute("layout")));
		for (Element memory : getChildren(module, "memory")) {
			String size = memory.getAttribute("size");
			memories.add(size);
			// Only "true" (any case) counts. If several memories are marked default, the last one
			// wins.
			if (Boolean.parseBoolean(memory.getAttribute("default")))
				defaultMemory = size;
			// A repeated size overwrites these entries, but memories still lists it twice.
			ucNames.put(size, memory.getAttribute("uc_name"));
			namesLong.put(size, memory.getAttribute("long_name"));
			memorySourcesFolders.put(size, getTexts(memory, "sources_folder"));
		}
		// With no memory marked default, the first one in catalogue order is used.
		if (defaultMemory.length() == 0 && memories.size() > 0)
			defaultMemory = memories.get(0);
		commonSourcesFolders = getTexts(module, "sources_folder");
		defaultConnections = getTexts(module, "default_connection");
		defines = getTexts(module, "define");
		elementsFolders = getTexts(module, "elements_folder");
		resourcesFolders = getTexts(module, "resources_folder");
		// With several <pins> elements the last one wins; with none, pinsNumber stays 0.
		for (Element pins : getChildren(module, "pins")) {
			// A missing number attribute gives "", and parseInt then throws NumberFormatException.
			pinsNumber = Integer.parseInt(pins.getAttribute("number"));
			pinsVCC = getPins(pins.getAttribute("vcc"));
			pinsGND = getPins(pins.getAttribute("gnd"));
			pinsVCCRef = getPins(pins.getAttribute("vcc_ref"));
			pinsNotConnect = getPins(pins.getAttribute("not_connect"));
		}
	}

	/**
	 * Returns the child elements of the given element with the given name.
	 */
	private static ArrayList<Element> getChildren(Element parent, String name) {
		ArrayList<Element> children = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Only direct children are matched, not deeper descendants.
			if (node instanceof Element && node.getNodeName().equals(name))
				children.add((Element)node);
		}
		return children;
	}

	/**
	 * Returns the trimmed texts of the child elements with the given name.
	 */
	private static ArrayList<String> getTexts(Element parent, String name) {
		ArrayList<String> texts = new ArrayList<String>();
		for (Element child : getChildren(parent, name))
			texts.add(child.getTextContent().trim());
		return texts;
	}

	/**
	 * Returns the pin numbers of a comma separated list, as "1,10".
	 */
	private static ArrayList<Integer> getPins(String list) {
		ArrayList<Integer> pins = new ArrayList<Integer>();
		// A missing attribute is "", which splits to one empty item and gives an empty list. For
		// example, " 1, 10 ," gives [1, 10].
		for (String pin : list.split(",")) {
			if (pin.trim().length() > 0)
				pins.add(Integer.valueOf(pin.trim()));
		}
		return pins;
	}

	/**
	 * Reads a layout file, ending every line with CRLF.
	 */
	private static String readLayout(URL layoutURL) throws IOException {
		StringBuilder layout = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(layoutURL.openStream(), StandardCharsets.UTF_8));
		try {
			// readLine strips LF, CR or CRLF, so every line, the last included, ends with exactly
			// one CRLF.
			for (String line = reader.readLine(); line != null; line = reader.readLine())
				layout.append(line).append(END_LINE);
		} finally {
			reader.close();
		}
		return layout.toString();
	}
}
