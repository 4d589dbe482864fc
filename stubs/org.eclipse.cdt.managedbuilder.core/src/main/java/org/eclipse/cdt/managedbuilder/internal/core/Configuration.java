/*
 * Stand-in for the CDT managed build system (not its code): the members that the XBee plug-ins
 * call, written from those calls.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;

import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * A build configuration. It is its own builder: the builder only holds the build folder.
 */
public class Configuration implements IConfiguration, IBuilder {

	private final String id;
	private String name;
	private final String parentId;
	private String buildPath;
	private boolean dirty;
	private final BuildInfo owner;
	final ArrayList<Tool> tools = new ArrayList<Tool>();

	/**
	 * Creates a configuration.
	 * 
	 * @param owner The build info that holds it ({@code null} for a parent outside the project).
	 * @param id The id of the configuration.
	 * @param name The name of the configuration.
	 * @param parentId The id of the configuration it was made from, or {@code null}.
	 * @param buildPath The folder it builds into.
	 */
	public Configuration(BuildInfo owner, String id, String name, String parentId, String buildPath) {
		this.owner = owner;
		this.id = id;
		this.name = name;
		this.parentId = parentId;
		this.buildPath = buildPath;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
		dirty = true;
	}

	String getParentId() {
		return parentId;
	}

	/**
	 * Returns the configuration of the project with the parent id or, for a parent outside the
	 * project (the tool-chain definition it was made from), a configuration that only has that
	 * id. {@code null} if there is no parent.
	 */
	@Override
	public IConfiguration getParent() {
		if (parentId == null)
			return null;
		Configuration parent = owner == null ? null : owner.getConfiguration(parentId);
		return parent != null ? parent : new Configuration(null, parentId, parentId, null, "");
	}

	@Override
	public IBuilder getBuilder() {
		return this;
	}

	@Override
	public String getBuildPath() {
		return buildPath;
	}

	@Override
	public void setBuildPath(String path) {
		buildPath = path;
		dirty = true;
	}

	@Override
	public ITool[] getTools() {
		return tools.toArray(new ITool[tools.size()]);
	}

	/**
	 * Adds a tool to the configuration.
	 * 
	 * @param toolId The id of the tool.
	 * 
	 * @return The new tool.
	 */
	public Tool addTool(String toolId) {
		Tool tool = new Tool(toolId);
		tools.add(tool);
		return tool;
	}

	@Override
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	boolean isDirty() {
		return dirty;
	}
}
