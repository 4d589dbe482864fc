/*
 * Stand-in for the CDT managed build system (not its code): the members that the XBee plug-ins
 * call, written from those calls.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * A tool of a configuration with its options.
 */
public class Tool implements ITool {

	private final String id;
	final ArrayList<Option> options = new ArrayList<Option>();

	public Tool(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public IOption[] getOptions() {
		return options.toArray(new IOption[options.size()]);
	}

	/**
	 * Adds an option to the tool.
	 * 
	 * @param optionId The id of the option.
	 * @param value A {@code String} or an {@code ArrayList<String>}.
	 * 
	 * @return The new option.
	 */
	public Option addOption(String optionId, Object value) {
		Option option = new Option(optionId, value);
		options.add(option);
		return option;
	}

	Tool copy() {
		Tool tool = new Tool(id);
		for (Option option : options)
			tool.options.add(option.copy());
		return tool;
	}
}
