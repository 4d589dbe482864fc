/*
 * Stand-in for the CDT managed build system (not its code): the members that the XBee plug-ins
 * call, written from those calls.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * A tool (compiler, linker, ...) of a configuration, with its options.
 */
public interface ITool extends IHoldsOptions {

	String getId();
}
