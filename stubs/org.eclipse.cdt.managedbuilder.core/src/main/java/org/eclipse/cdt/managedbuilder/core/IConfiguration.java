/*
 * Stand-in for the CDT managed build system (not its code): the members that the XBee plug-ins
 * call, written from those calls.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * One build configuration (e.g. Debug) of a managed project.
 */
public interface IConfiguration {

	String getId();

	String getName();

	void setName(String name);

	/**
	 * Returns the configuration this one was made from.
	 */
	IConfiguration getParent();

	/**
	 * Returns the builder, which holds the build folder.
	 */
	IBuilder getBuilder();

	ITool[] getTools();

	void setDirty(boolean dirty);
}
