package com.pelviza.xbee.ui.editors.models;

import com.pelviza.xbee.ui.XBeeUIPlugin;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Label;

/**
 * Class that represents the elements from the table settings, that
 * can contain a name and value.
 */
public class TableElementSetting extends ComponentSetting {

	/**
	 * Label constraints checked by validateSetting: range, regex pattern and its example, plus
	 * possible values.
	 */
	private Pattern labelPattern;
	private String labelRange;
	private String labelPatternExample;
	private String defaultLabel;
	private int labelType;
	private String labelTooltip;
	private ArrayList<String> labelPossibleValues = null;
	private Label identifierLabel;
	
	/**
	 * Class constructor.
	 * 
	 * @param element AbstractXBeeComponent
	 * @param label String
	 */
	public TableElementSetting(AbstractXBeeComponent element, String label) {
		super(element, label);
	}

	/**
	 * Class constructor.
	 * 
	 * @param label
	 * @param value
	 * @param defaultValue
	 * @param ymlField
	 * @param tooltip
	 * @param possibleValues ArrayList of String
	 * @param type
	 */
	public TableElementSetting(String label, String value, String defaultValue, String ymlField,
					   String tooltip, ArrayList<String> possibleValues, int type) {
		super(label, value, defaultValue, ymlField, tooltip, possibleValues, type);
	}

	/**
	 * Class constructor.
	 * 
	 * @param label
	 * @param defaultValue
	 * @param ymlField
	 * @param possibleValues
	 * @param type
	 */
	public TableElementSetting(String label, String defaultValue, String ymlField, 
							   ArrayList<String> possibleValues, int type) {
		super(label, defaultValue, ymlField, possibleValues, type);
	}
	
	/**
	 * Returns whether the setting label has range defined
	 * 
	 * @return boolean
	 */
	public boolean hasLabelRange() {
		// A null or whitespace-only range counts as no range.
		if (this.labelRange != null && this.labelRange.trim().length() > 0)
			return true;
		return false;
	}
	
	/**
	 * Sets the range of values for this element.
	 * 
	 * @param labelRange String (value)
	 */
	public void setLabelRange(String labelRange) {
		this.labelRange = labelRange;
	}

	/**
	 * Gets the range of values for this setting.
	 * 
	 * @return String (value)
	 */
	public String getLabelRange() {
		return this.labelRange;
	}
	
	/**
	 * Returns whether the setting label has pattern defined or not.
	 * 
	 * @return boolean.
	 */
	public boolean hasLabelPattern() {
		return this.labelPattern != null ? true : false;
	}
	
	/**
	 * Sets the pattern of values for the setting label.
	 * 
	 * @param labelPattern String (pattern value)
	 */
	public void setLabelPattern(String labelPattern) {
		// The pattern is compiled when it is set, so an invalid regex throws
		// PatternSyntaxException here, not during validation.
		this.labelPattern = Pattern.compile(labelPattern);
	}

	/**
	 * Gets the pattern of values for the setting label.
	 * 
	 * @return Pattern (compiled pattern)
	 */
	public Pattern getLabelPattern() {
		return this.labelPattern;
	}

	/**
	 * Sets the properly formatted pattern example for the setting label.
	 * 
	 * @param labelPatternExample String (example of the pattern)
	 */
	public void setLabelPatternExample(String labelPatternExample) {
		this.labelPatternExample = labelPatternExample;
	}

	/**
	 * Gets the properly formatted pattern example for the setting label.
	 * 
	 * @return String (example of the pattern)
	 */
	public String getLabelPatternExample() {
		return this.labelPatternExample;
	}
	
	public void setDefaultLabel(String defaultLabel) {
		this.defaultLabel = defaultLabel;
	}
	
	public String getDefaultLabel() {
		return this.defaultLabel;
	}
	
	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}
	
	public int getLabelType() {
		return this.labelType;
	}
	
	/**
	 * Sets the tooltip description for the setting label.
	 * 
	 * @param labelTooltip
	 */
	public void setLabelTooltip(String labelTooltip) {
		this.labelTooltip = labelTooltip;
	}

	/**
	 * Returns the tooltip description of the setting label.
	 * 
	 * @return String (tooltip text)
	 */
	public String getLabelTooltip() {
		return this.labelTooltip;
	}
	
	/**
	 * Set the possibles label values for this setting, if exists.
	 * @param possibleValues ArrayList of String
	 */
	public void setLabelPossibleValues(ArrayList<String> possibleValues) {
		this.labelPossibleValues = possibleValues;
	}
	
	/**
	 * Returns if this setting has labels posible values or not.
	 * @return boolean
	 */
	public boolean hasLabelPossibleValues() {
		if (this.labelPossibleValues != null &&
				this.labelPossibleValues.size() > 0)
			return true;
		return false;
	}
	
	/**
	 * Adds a possible value to the list of possible values for this label.
	 * @param possibleValue
	 */
	public void addLabelPossibleValue(String possibleValue) {
		// Duplicates are skipped, and the list is created lazily on first add.
		if (this.labelPossibleValues == null) {
			this.labelPossibleValues = new ArrayList<String>();
			this.labelPossibleValues.add(possibleValue);
		} else {
			if (!this.labelPossibleValues.contains(possibleValue))
				this.labelPossibleValues.add(possibleValue);
		}
	}
	
	/**
	 * Clears the list of possible values for this label.
	 */
	public void clearLabelPossibleValues() {
		if (this.labelPossibleValues != null)
			this.labelPossibleValues.clear();
	}
	
	/**
	 * Returns the possible values list for this setting label.
	 * @return ArrayList of String
	 */
	public ArrayList<String> getLabelPossibleValues() {
		return this.labelPossibleValues;
	}
	
	/**
	 * Stores a reference to the Label identifier of the current
	 * table element. By doing this, it allows to modify its color
	 * in case the element is invalid.
	 *  
	 * @param label
	 */
	public void setIdentifierLabel(Label label) {
		this.identifierLabel = label;
	}
	
	/**
	 * Gets the Label identifier of the current table element.
	 * 
	 * @return Label
	 */
	public Label getIdentifierLabel() {
		return this.identifierLabel;
	}
	
	/**
	 * Marks the identifier of the current table element with
	 * the error layout colors.
	 */
	public void markIdentifierError() {
		// Mark its identifier
		if (this.identifierLabel != null &&
				!this.identifierLabel.isDisposed() &&
				this.identifierLabel.isVisible()) {
				// Only a live, visible label is recolored. Colour 0 is shared by both states, and
				// only the foreground differs (1 for error, 2 for normal).
				this.identifierLabel.setBackground(XBeeUIPlugin.getColor(0));
				this.identifierLabel.setForeground(XBeeUIPlugin.getColor(1));
		}
	}
	
	/**
	 * Unmarks the identifier of the current table element with
	 * the normal layout colors.
	 */
	public void unmarkIdentifierError() {
		// Unmark its identifier
		if (this.identifierLabel != null &&
				!this.identifierLabel.isDisposed() &&
				this.identifierLabel.isVisible()) {
				this.identifierLabel.setBackground(XBeeUIPlugin.getColor(0));
				this.identifierLabel.setForeground(XBeeUIPlugin.getColor(2));
		}
	}
	
	/**
	 * Resets the label and the value from this setting to their default values.
	 * 
	 * @return boolean
	 */
	public boolean resetToDefaults() {
		// The label is reset after the base reset, so the default label wins over anything the
		// base reset changed.
		boolean resetChildren = super.resetToDefaults(2);
		
		// Reset label to default
		this.setLabel(getDefaultLabel());
		
		return resetChildren;
	}

	/**
	 * Validate the setting data that is on this setting
	 * 
	 * @return boolean
	 */
	public boolean validateSetting() {
		// Check for empty names
		if (this.getLabel() == null ||
				this.getLabel().trim().equals("")) {
			// Checks run in a fixed order: empty identifier, then range, then pattern, then the
			// base checks. The first failure sets errorMessage, marks the label and stops.
			this.errorMessage = "Setting Identifier is required, please fill it.";
			this.markIdentifierError();
			return false;
		}

		// Validate the label range (if exists); label type 6 is a numeric identifier
		if (hasLabelRange() && 
				!isValueInRange(this.getLabelRange(), this.getLabel(), 
						(this.getLabelType() == 6))) {
			this.errorMessage = "\'" + this.getLabel() + "\' is out of range, please change it. " + getRangeString(this.getLabelRange());
			this.markIdentifierError();
			return false;
		}

		// Validate the pattern of the label (if exists)
		if (hasLabelPattern()) {
			// matches() requires the whole label to fit the pattern, not just a part of it.
			Matcher matcher = this.getLabelPattern().matcher(this.getLabel());
			if (!matcher.matches()) {
				this.errorMessage = this.getLabel() + " has an invalid format. Please, follow this example: " + this.getLabelPatternExample();
				this.markIdentifierError();
				return false;
			}			
		}
		
		// Unmark the previously marked identifier
		this.unmarkIdentifierError();
		
		// Validate the parent settings. If valid, it has not error message
		return super.validateSetting();
	}
}
