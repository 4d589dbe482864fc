package com.pelviza.xbee.editor.ui.editors.models;

import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;
import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElement;
import com.pelviza.workbench.graphiceditor.ui.editors.models.ITableElementSetting;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Label;

/**
 * {@code ElementSetting} implementation for Table Elements. Contains new fields and
 * methods to handle with them.
 * 
 */
public class TableElementSetting extends ElementSetting implements ITableElementSetting {
	
	/**
	 * Range text checked against the label in validateSetting; null or blank means no range check.
	 */
	public String labelRange;
	public String defaultLabel;
	/**
	 * Compiled once in setLabelPattern; null means no format check.
	 */
	public Pattern labelPattern;
	public String labelPatternExample;
	public String labelTooltip;
	public int labelType;
	/**
	 * Null until a value is added or a list is set; hasLabelPossibleValues treats null and empty
	 * the same.
	 */
	public ArrayList<String> labelPossibleValues = null;
	public Label identifierLabel;
	
	public TableElementSetting(AbstractElement element, String label) {
		super(element, label);
	}
	
	public TableElementSetting(String label, String value, String defaultValue,
							String ymlField, String tooltip,
							ArrayList<String> possibleValues, int type) {
		super(label, value, defaultValue, ymlField, tooltip, possibleValues, type);
		
	}
	
	public TableElementSetting(String label, String defaultValue, String ymlField,
								ArrayList<String> possibleValues, int type) {
		super(label, defaultValue, ymlField, possibleValues, type);
	}
	
	/**
	 * Auxiliary method to know if the range for the label was established.
	 * 
	 * @return true if there is range for Label, false otherwise.
	 */
	public boolean hasLabelRange() {
		// Whitespace-only ranges count as absent.
		if ((labelRange != null) &&
				(labelRange.trim().length() > 0))
			return true;
		return false;
	}

	/**
	 * Sets the range for the Label
	 * 
	 * @param labelRange The range that will have the Label
	 */
	@Override
	public void setLabelRange(String labelRange) {
		this.labelRange = labelRange;
	}

	/**
	 * Gets the range of the Label.
	 * 
	 * @return Label Range.
	 */
	public String getLabelRange() {
		return labelRange;
	}
	
	/**
	 * Auxiliary method to know if the pattern was established for the Label.
	 * 
	 * @return true if there is a pattern for the Label, false otherwise.
	 */
	public boolean hasLabelPattern() {
		if (labelPattern != null)
			return true;
		return false;
	}

	@Override
	public void setLabelPattern(String labelPattern) {
		// Compiled here so a malformed regex fails when set rather than at each validation; a null
		// argument is passed straight to Pattern.compile.
		this.labelPattern = Pattern.compile((String)labelPattern);
	}

	/**
	 * Gets the pattern of the Label
	 * 
	 * @return The Pattern for the Label.
	 */
	public Pattern getLabelPattern() {
		return labelPattern;
	}
	
	/**
	 * Sets an example of the correct Label pattern (Optional).
	 * It will be used to inform the user about the required format.
	 * 
	 * @param labelPatternExample The example of the correct Label
	 */
	@Override
	public void setLabelPatternExample(String labelPatternExample) {
		this.labelPatternExample = labelPatternExample;
	}

	/**
	 * Gets the example of the correct Label format
	 * 
	 * @return String with the format example.
	 */
	public String getLabelPatternExample() {
		return labelPatternExample;
	}

	/**
	 * Sets the default value for the Label
	 * 
	 * @param defaultLabel The default value the Setting Label will have
	 */
	@Override
	public void setDefaultLabel(String defaultLabel) {
		this.defaultLabel = defaultLabel;
	}

	/**
	 * Gets the default value of the Label.
	 * 
	 * @return String with default value of the Setting Label
	 */
	public String getDefaultLabel() {
		return defaultLabel;
	}

	/**
	 * Sets the Label type of values for the setting
	 * 
	 * @param type The type of values
	 */
	@Override
	public void setLabelType(int type) {
		labelType = type;
	}

	/**
	 * Gets the Label type of values of the setting
	 * 
	 * @return The type of values
	 */
	public int getLabelType() {
		return labelType;
	}

	/**
	 * Sets the tooltip of the Label. Information about the setting.
	 * 
	 * @param labelTooltip The tooltip
	 */
	@Override
	public void setLabelTooltip(String labelTooltip) {
		this.labelTooltip = labelTooltip;
	}

	/**
	 * Gets the tooltip of the label
	 * 
	 * @return Information about the setting.
	 */
	public String getLabelTooltip() {
		return labelTooltip;
	}
	
	public void setLabelPossibleValues(ArrayList<String> labelsValues) {
		// The list is kept by reference, so later changes by the caller show through here.
		labelPossibleValues = labelsValues;				
	}
	
	public boolean hasLabelPossibleValues() {
		if (labelPossibleValues != null && labelPossibleValues.size() > 0)
			return true;
		return false;
	}

	@Override
	public void addLabelPossibleValue(String item) {
		// The first value creates the list; later values are added only if not already present, so
		// duplicates are skipped.
		if (labelPossibleValues == null){
			labelPossibleValues = new ArrayList<String>();
			labelPossibleValues.add(item);
			} else {
				if (!labelPossibleValues.contains(item))
					labelPossibleValues.add(item);
			}				
	}
	
	/**
	 * Clears the ArrayList of possible values
	 */
	public void clearLabelPossibleValues() {
		if (labelPossibleValues != null)
			labelPossibleValues.clear();
	}
	
	/**
	 * Gets the ArrayList with possible values for the setting
	 * 
	 * @return ArrayList with possible values or null if there is not.
	 */
	public ArrayList<String> getLabelPossibleValues() {
		return labelPossibleValues;
	}
	
	/**
	 * Sets the identifier Label associated with the setting.
	 * 
	 * @param identifierLabel The Label associated with the table element setting.
	 */
	public void setIdentifierLabel(Label identifierLabel) {
		this.identifierLabel = identifierLabel;
	}
	
	/**
	 * Gets the identifier Label associated with the setting.
	 * 
	 * @return The Label of the table element setting.
	 */
	public Label getIdentifierLabel() {
		return identifierLabel;
	}
	
	/**
	 * Marks the label of the setting with error colors.
	 */
	public void markIdentifierError() {
		if (identifierLabel != null){
			// Colours are changed only on a live, visible label, since a disposed SWT widget
			// cannot be updated.
			if (!identifierLabel.isDisposed() && identifierLabel.isVisible()){
				identifierLabel.setBackground(GraphicEditorPlugin.getColor(0));
				identifierLabel.setForeground(GraphicEditorPlugin.getColor(1));
			}
		}
	}
	
	/**
	 * Unmarks the label with possible error colors.
	 */
	public void unmarkIdentifierError() {
		if (identifierLabel != null){
			if (!identifierLabel.isDisposed() && identifierLabel.isVisible()){
				identifierLabel.setBackground(GraphicEditorPlugin.getColor(0));
				// Same background as the error mark; only the foreground differs, colour 2 instead
				// of 1.
				identifierLabel.setForeground(GraphicEditorPlugin.getColor(2));
			}
		}
	}
	
	/**
	 * Checks if the current setting is valid: the Label must be filled, in range
	 * and in the right format, and the setting itself must be valid.
	 */
	@Override
	public boolean validateSetting() {
		
		// Checks run in order: empty label, range, pattern, then the base checks; the first
		// failure sets errorMessage and stops.
		if (this.getLabel() == null || this.getLabel().trim().equals("")) {
			this.errorMessage = "Setting Identifier is required, please fill it.";
			markIdentifierError();
			return false;
		}
			
		//Verify if the label is in the range (when necessary)
		if (this.hasLabelRange()) {
			// A label type of 6 changes how isValueInRange reads the range and the label.
			if (!this.isValueInRange(this.getLabelRange(), this.getLabel(), (this.getLabelType() == 6))) {
				this.errorMessage = "\'" + this.getLabel() + "'" + " is out of range, please change it. " +
						this.getRangeString(this.getLabelRange());
				markIdentifierError();
				return false;
			}	
		}
		
		//Verify if the format of the label is correct (when necessary)
		if (this.hasLabelPattern()) {
			Matcher m = this.getLabelPattern().matcher(this.getLabel());
			if (!m.matches()) {
				this.errorMessage = this.getLabel() + 
						" has an invalid format. Please, follow this example: " +
						this.getLabelPatternExample();
				markIdentifierError();
				return false;
			}
		}
		
		// The mark is cleared once the label passes, even if the base validation below then fails.
		unmarkIdentifierError();
		return super.validateSetting();
	}

	@Override
	public Object clone(AbstractElement parent) throws CloneNotSupportedException {
		return super.clone(parent);
	}
	
	/**
	 * Sets the old value to default value.
	 * 
	 * @param resolutionID The resolution for the setting
	 * @return true if success, false otherwise.
	 */
	@Override
	public boolean resetToDefaults(int resolutionID) {
		boolean value;
		
		// The argument is ignored; the base reset always runs with resolution 2, then the label
		// goes back to its default.
		value = super.resetToDefaults(2);
		setLabel(getDefaultLabel());
		
		return value;
	}
}
