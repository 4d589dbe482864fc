/*
 * Stand-in for the CDT managed build system (not its code): the members that the XBee plug-ins
 * call, written from those calls.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * An element of a configuration that holds build options.
 */
public interface IHoldsOptions {

	IOption[] getOptions();
}
