/*
 * Stand-in for the Remote System Explorer core (not its code): the members that the XBee plug-ins
 * call, written from those calls.
 */
package org.eclipse.rse.core.model;

/**
 * A remote system (e.g. a debug connection of a project) with its property sets.
 */
public interface IHost {

	String getName();

	IPropertySet[] getPropertySets();

	/**
	 * Adds a property set, or returns the set of that name if there is one.
	 */
	IPropertySet createPropertySet(String name);
}
