/*
 * Stand-in for the CDT managed build system (not its code): the members that the XBee plug-ins
 * call, written from those calls.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The build information of one project, which is also its managed project. It is kept in the
 * file {@code .cproject} of the project:
 * <pre>
 * &lt;cproject active="id"&gt;
 *   &lt;configuration id="" name="" parent="" buildPath=""&gt;
 *     &lt;tool id=""&gt;
 *       &lt;option id="" value=""/&gt;                          (a string option)
 *       &lt;option id="" list="true"&gt;&lt;item value=""/&gt;...&lt;/option&gt; (a list option)
 * </pre>
 */
public class BuildInfo implements IManagedBuildInfo, IManagedProject {

	private final ArrayList<Configuration> configurations = new ArrayList<Configuration>();
	private String activeId;

	@Override
	public IManagedProject getManagedProject() {
		return this;
	}

	@Override
	public IConfiguration getDefaultConfiguration() {
		Configuration active = getConfiguration(activeId);
		if (active == null && !configurations.isEmpty())
			return configurations.get(0);
		return active;
	}

	@Override
	public void setDefaultConfiguration(IConfiguration configuration) {
		activeId = configuration.getId();
	}

	@Override
	public IConfiguration[] getConfigurations() {
		return configurations.toArray(new IConfiguration[configurations.size()]);
	}

	Configuration getConfiguration(String id) {
		for (Configuration configuration : configurations) {
			if (configuration.getId().equals(id))
				return configuration;
		}
		return null;
	}

	/**
	 * Adds an empty configuration.
	 * 
	 * @param id The id of the configuration.
	 * @param name The name of the configuration.
	 * @param parentId The id of the tool-chain configuration it is made from.
	 * @param buildPath The folder it builds into.
	 * 
	 * @return The new configuration.
	 */
	public Configuration createConfiguration(String id, String name, String parentId, String buildPath) {
		Configuration configuration = new Configuration(this, id, name, parentId, buildPath);
		configuration.setDirty(true);
		configurations.add(configuration);
		return configuration;
	}

	@Override
	public IConfiguration createConfigurationClone(IConfiguration parent, String id) {
		Configuration source = (Configuration) parent;
		Configuration clone = createConfiguration(id, source.getName(), source.getId(), source.getBuildPath());
		for (Tool tool : source.tools)
			clone.tools.add(tool.copy());
		return clone;
	}

	public boolean isDirty() {
		for (Configuration configuration : configurations) {
			if (configuration.isDirty())
				return true;
		}
		return false;
	}

	/**
	 * Writes the build information to the given file.
	 */
	public void save(File file) throws Exception {
		// This layout belongs to the stub only and differs from the storage-module layout of the
		// .cproject files that CDT writes.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("cproject");
		if (activeId != null)
			root.setAttribute("active", activeId);
		doc.appendChild(root);
		for (Configuration configuration : configurations) {
			Element c = doc.createElement("configuration");
			c.setAttribute("id", configuration.getId());
			c.setAttribute("name", configuration.getName());
			if (configuration.getParentId() != null)
				c.setAttribute("parent", configuration.getParentId());
			c.setAttribute("buildPath", configuration.getBuildPath());
			root.appendChild(c);
			for (Tool tool : configuration.tools) {
				Element t = doc.createElement("tool");
				t.setAttribute("id", tool.getId());
				c.appendChild(t);
				for (Option option : tool.options) {
					Element o = doc.createElement("option");
					o.setAttribute("id", option.getId());
					t.appendChild(o);
					if (option.getValue() instanceof ArrayList) {
						o.setAttribute("list", "true");
						for (Object item : (ArrayList<?>) option.getValue()) {
							Element i = doc.createElement("item");
							i.setAttribute("value", String.valueOf(item));
							o.appendChild(i);
						}
					} else {
						o.setAttribute("value", String.valueOf(option.getValue()));
					}
				}
			}
			configuration.setDirty(false);
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(doc), new StreamResult(file));
	}

	/**
	 * Reads the build information from the given file.
	 */
	public static BuildInfo load(File file) throws Exception {
		BuildInfo info = new BuildInfo();
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		info.activeId = root.hasAttribute("active") ? root.getAttribute("active") : null;
		NodeList cs = root.getElementsByTagName("configuration");
		for (int i = 0; i < cs.getLength(); i++) {
			Element c = (Element) cs.item(i);
			Configuration configuration = info.createConfiguration(c.getAttribute("id"), c.getAttribute("name"),
					c.hasAttribute("parent") ? c.getAttribute("parent") : null, c.getAttribute("buildPath"));
			configuration.setDirty(false);
			NodeList ts = c.getElementsByTagName("tool");
			for (int j = 0; j < ts.getLength(); j++) {
				Element t = (Element) ts.item(j);
				Tool tool = configuration.addTool(t.getAttribute("id"));
				NodeList os = t.getElementsByTagName("option");
				for (int k = 0; k < os.getLength(); k++) {
					Element o = (Element) os.item(k);
					if ("true".equals(o.getAttribute("list"))) {
						ArrayList<String> list = new ArrayList<String>();
						NodeList items = o.getElementsByTagName("item");
						for (int l = 0; l < items.getLength(); l++)
							list.add(((Element) items.item(l)).getAttribute("value"));
						tool.addOption(o.getAttribute("id"), list);
					} else {
						tool.addOption(o.getAttribute("id"), o.getAttribute("value"));
					}
				}
			}
		}
		return info;
	}
}
