/*
 * Stand-in for the CDT managed build system (not its code): the members that the XBee plug-ins
 * call, written from those calls.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * A build option of a tool. Its value is a {@code String} or an {@code ArrayList<String>}.
 */
public interface IOption {

	String getId();

	Object getValue();
}
