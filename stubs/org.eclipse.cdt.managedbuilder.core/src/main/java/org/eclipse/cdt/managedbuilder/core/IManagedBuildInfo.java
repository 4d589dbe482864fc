/*
 * Stand-in for the CDT managed build system (not its code): the members that the XBee plug-ins
 * call, written from those calls.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * The managed build information of one project.
 */
public interface IManagedBuildInfo {

	/**
	 * Returns the managed project that holds the build configurations.
	 */
	IManagedProject getManagedProject();

	/**
	 * Returns the active (default) build configuration, or {@code null} if there is none.
	 */
	IConfiguration getDefaultConfiguration();

	/**
	 * Makes the given configuration the active one.
	 */
	void setDefaultConfiguration(IConfiguration configuration);
}
