package com.pelviza.workbench.graphiceditor.ui.editors.models;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Label;

/**
 * A setting that is an entry of a table: besides its value it has an identifier (its label),
 * with its own type, validation rules and possible values.
 */
public interface ITableElementSetting {

	/**
	 * These describe the identifier of the entry, kept apart from the type, rules and possible
	 * values of its value.
	 */
	public void setLabelRange(String labelRange);

	public void setLabelPattern(String labelPattern);

	public void setLabelPatternExample(String labelPatternExample);

	public void setDefaultLabel(String defaultLabel);

	public void setLabelType(int type);

	public void setLabelTooltip(String labelTooltip);

	public void addLabelPossibleValue(String item);

	public int getLabelType();

	public String getDefaultLabel();

	public String getLabelTooltip();

	public ArrayList<String> getLabelPossibleValues();

	/**
	 * Sets the label that shows the identifier in the settings area, to mark it on errors.
	 * 
	 * @param identifierLabel The label.
	 */
	public void setIdentifierLabel(Label identifierLabel);
}
