/*
 * Stand-in for the CDT managed build system (not its code): the members that the XBee plug-ins
 * call, written from those calls.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * The build configurations of a managed project.
 */
public interface IManagedProject {

	/**
	 * Returns the build configurations of the project.
	 */
	IConfiguration[] getConfigurations();

	/**
	 * Adds a copy of the given configuration, with its tools and options, under a new id.
	 * 
	 * @param parent The configuration to copy.
	 * @param id The id of the new configuration.
	 * 
	 * @return The new configuration.
	 */
	IConfiguration createConfigurationClone(IConfiguration parent, String id);
}
