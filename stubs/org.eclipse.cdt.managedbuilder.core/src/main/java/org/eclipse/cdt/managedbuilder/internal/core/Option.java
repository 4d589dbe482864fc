/*
 * Stand-in for the CDT managed build system (not its code): the members that the XBee plug-ins
 * call, written from those calls.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;

import org.eclipse.cdt.managedbuilder.core.IOption;

/**
 * A build option: a string value or a list of strings.
 */
public class Option implements IOption {

	private final String id;
	private Object value;

	/**
	 * Creates an option.
	 * 
	 * @param id The id of the option.
	 * @param value A {@code String} or an {@code ArrayList<String>}.
	 */
	public Option(String id, Object value) {
		this.id = id;
		this.value = value;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public Object getValue() {
		return value;
	}

	/**
	 * Sets the value of the option: a {@code String} or an {@code ArrayList<String>}.
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Returns a copy of this option, with its own list if the value is a list.
	 */
	@SuppressWarnings("unchecked")
	Option copy() {
		if (value instanceof ArrayList)
			return new Option(id, new ArrayList<String>((ArrayList<String>) value));
		return new Option(id, value);
	}
}
