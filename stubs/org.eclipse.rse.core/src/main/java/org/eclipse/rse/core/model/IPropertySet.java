/*
 * Stand-in for the Remote System Explorer core (not its code): the members that the XBee plug-ins
 * call, written from those calls.
 */
package org.eclipse.rse.core.model;

/**
 * A named set of properties of a host.
 */
public interface IPropertySet {

	String getName();

	/**
	 * Sets a property, replacing any value it had.
	 */
	void addProperty(String key, String value);

	/**
	 * Returns the value of a property, or {@code null}.
	 */
	String getPropertyValue(String key);
}
