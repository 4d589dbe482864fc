/*
 * Stand-in for the CDT managed build system (not its code): the members that the XBee plug-ins
 * call, written from those calls.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * The builder of a configuration.
 */
public interface IBuilder {

	/**
	 * Returns the folder the configuration builds into.
	 */
	String getBuildPath();

	void setBuildPath(String path);
}
