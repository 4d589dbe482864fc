package com.pelviza.workbench.graphiceditor.ui.editors.models;

import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.eclipse.swt.widgets.Label;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

/**
 * Abstract class representing a setting of an element: its value, validation rules, children
 * (lists, tables and objects), templates, default children and dependence.
 */
public abstract class AbstractElementSetting implements Cloneable {

	// Setting types.
	public static final int TEXT_TYPE_SETTING = 0;
	/**
	 * validateSetting treats container, list and table as containers, and always accepts label and
	 * description settings.
	 */
	public static final int BOOLEAN_TYPE_SETTING = 1;
	public static final int FLOAT_TYPE_SETTING = 2;
	public static final int CONTAINER_TYPE_SETTING = 3;
	public static final int LIST_TYPE_SETTING = 4;
	public static final int COMBO_TYPE_SETTING = 5;
	public static final int INTEGER_TYPE_SETTING = 6;
	public static final int TABLE_TYPE_SETTING = 7;
	public static final int LABEL_TYPE_SETTING = 8;
	public static final int DESCRIPTION_TYPE_SETTING = 9;

	private String label = "";
	private String value = "";
	private String defaultValue = "";
	private String id = "";
	private String tooltip = "";
	private String patternExample = "";
	private String range = "";
	private String labelLink = "";
	private String labelLinkType = "";

	protected String errorMessage = "";

	// Label displaying this setting in the UI (to mark it when needed).
	private Label uiLabel;

	/**
	 * The list stays null until the first addPossibleValue. Callers of getPossibleValues must
	 * expect null.
	 */
	private ArrayList<String> possibleValues = null;

	private int type;

	private Dependence dependence;

	private boolean required = true;
	private boolean isListElement = false;
	private boolean isTableElement = false;
	private boolean visible = true;
	private boolean enabled = true;

	private AbstractElementSetting parent;
	/**
	 * These lists are null until first used. The has methods treat null and empty alike, but the
	 * getters return null as is.
	 */
	private ArrayList<AbstractElementSetting> children = null;
	private ArrayList<AbstractElementSetting> templateSettings = null;
	private ArrayList<AbstractElementSetting> defaultSettings = null;
	private ArrayList<AbstractElementSetting> dependantSettings = null;

	// The element that owns this setting.
	private AbstractElement element;

	private Pattern pattern;

	public AbstractElementSetting(String label, String value, String defaultValue, String id, String tooltip, ArrayList<String> possibleValues, int type) {
		this.label = label;
		this.value = value;
		this.defaultValue = defaultValue;
		this.id = id;
		this.tooltip = tooltip;
		this.possibleValues = possibleValues;
		this.type = type;
	}

	public AbstractElementSetting(String label, String defaultValue, String id, ArrayList<String> possibleValues, int type) {
		// The value and the tooltip start empty.
		this(label, "", defaultValue, id, "", possibleValues, type);
	}

	public AbstractElementSetting(AbstractElement element, String label) {
		this.label = label;
		// All other fields keep their initial values, so the type is TEXT_TYPE_SETTING (0) until
		// setType.
		this.element = element;
	}

	public void setDependence(Dependence dependence) {
		this.dependence = dependence;
	}

	public Dependence getDependence() {
		return dependence;
	}

	public boolean hasDependence() {
		return dependence != null;
	}

	public void setPatternExample(String patternExample) {
		this.patternExample = patternExample;
	}

	public void setPattern(String pattern) {
		// A pattern that does not compile throws PatternSyntaxException here, not at validation.
		// The whole value must match it.
		this.pattern = Pattern.compile(pattern);
	}

	public boolean hasPattern() {
		return pattern != null;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public boolean hasRange() {
		return range != null && range.length() > 0;
	}

	public void setLabelLink(String labelLink) {
		this.labelLink = labelLink;
	}

	/**
	 * Returns the documentation page the label of the setting links to.
	 * 
	 * @return The page, an empty string when the label has no link.
	 */
	public String getLabelLink() {
		return labelLink;
	}

	/**
	 * Sets the kind of documentation the label links to: {@code api} for the API reference, any
	 * other value for the main documentation.
	 * 
	 * @param labelLinkType The link type.
	 */
	public void setLabelLinkType(String labelLinkType) {
		this.labelLinkType = labelLinkType;
	}

	public String getLabelLinkType() {
		return labelLinkType;
	}

	public boolean hasDependantSettings() {
		return dependantSettings != null && dependantSettings.size() > 0;
	}

	/**
	 * Duplicates are detected with equals, so the same setting is listed once.
	 */
	public void addDependantSetting(AbstractElementSetting dependantSetting) {
		if (dependantSettings == null)
			dependantSettings = new ArrayList<AbstractElementSetting>();
		if (!dependantSettings.contains(dependantSetting))
			dependantSettings.add(dependantSetting);
	}

	public ArrayList<AbstractElementSetting> getDependantSettings() {
		return dependantSettings;
	}

	/**
	 * Clears the settings that depend on this one.
	 * 
	 * @param recursive Whether the children are cleared too.
	 */
	protected void clearDependantSettings(boolean recursive) {
		if (dependantSettings != null)
			dependantSettings.clear();
		if (recursive && hasChildren()) {
			for (AbstractElementSetting setting : getChildren())
				setting.clearDependantSettings(recursive);
		}
	}

	/**
	 * Sets the owner element of this setting and of its children, templates and default settings.
	 * 
	 * @param element The owner element.
	 */
	public void setElement(AbstractElement element) {
		// The owner is passed down to children, templates and default settings, but not to
		// dependant settings.
		this.element = element;
		if (children != null)
			for (AbstractElementSetting setting : children)
				setting.setElement(element);
		if (templateSettings != null)
			for (AbstractElementSetting setting : templateSettings)
				setting.setElement(element);
		if (defaultSettings != null)
			for (AbstractElementSetting setting : defaultSettings)
				setting.setElement(element);
	}

	public AbstractElement getElement() {
		return element;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void addPossibleValue(String possibleValue) {
		if (possibleValues == null)
			possibleValues = new ArrayList<String>();
		if (!possibleValues.contains(possibleValue))
			possibleValues.add(possibleValue);
	}

	public ArrayList<String> getPossibleValues() {
		return possibleValues;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setParent(AbstractElementSetting parent) {
		this.parent = parent;
	}

	public boolean hasParent() {
		return parent != null;
	}

	public AbstractElementSetting getParent() {
		return parent;
	}

	public void setTemplateSettings(ArrayList<AbstractElementSetting> templateSettings) {
		this.templateSettings = templateSettings;
	}

	public boolean hasTemplateSettings() {
		return templateSettings != null && templateSettings.size() > 0;
	}

	public void addTemplateSetting(AbstractElementSetting templateSetting) {
		if (templateSettings == null)
			templateSettings = new ArrayList<AbstractElementSetting>();
		if (!templateSettings.contains(templateSetting))
			templateSettings.add(templateSetting);
	}

	public ArrayList<AbstractElementSetting> getTemplateSettings() {
		return templateSettings;
	}

	/**
	 * Adds a child that every new instance of this setting gets (an entry of the template).
	 * 
	 * @param defaultSetting The default child.
	 */
	public void addDefaultSetting(AbstractElementSetting defaultSetting) {
		if (defaultSettings == null)
			defaultSettings = new ArrayList<AbstractElementSetting>();
		if (!defaultSettings.contains(defaultSetting))
			defaultSettings.add(defaultSetting);
	}

	public void setDefaultSettings(ArrayList<AbstractElementSetting> defaultSettings) {
		this.defaultSettings = defaultSettings;
	}

	public void setChildren(ArrayList<AbstractElementSetting> children) {
		this.children = children;
	}

	public boolean hasChildren() {
		return children != null && children.size() > 0;
	}

	public void addChild(AbstractElementSetting child) {
		if (children == null)
			children = new ArrayList<AbstractElementSetting>();
		if (!children.contains(child))
			children.add(child);
	}

	/**
	 * Returns the child with the given ID.
	 * 
	 * @param id The ID of the child.
	 * @return The child if found, {@code null} otherwise.
	 */
	public AbstractElementSetting getChild(String id) {
		if (children != null) {
			for (AbstractElementSetting mySetting : children) {
				// The first child whose ID matches exactly, including case, is returned.
				if (mySetting.getID().equals(id))
					return mySetting;
			}
		}
		return null;
	}

	/**
	 * Returns the child with the given label, searching the whole subtree when recursive.
	 * 
	 * @param label The label of the child.
	 * @param recursive Whether the children of the children are searched too.
	 * @return The child if found, {@code null} otherwise.
	 */
	public AbstractElementSetting getChildFromLabel(String label, boolean recursive) {
		if (children == null)
			return null;
		// Direct children are checked before any deeper level. The recursion then goes depth
		// first, child by child.
		for (AbstractElementSetting mySetting : children) {
			if (mySetting.getLabel().equals(label))
				return mySetting;
		}
		if (recursive) {
			for (AbstractElementSetting setting : children) {
				AbstractElementSetting targetSetting = setting.getChildFromLabel(label, true);
				if (targetSetting != null)
					return targetSetting;
			}
		}
		return null;
	}

	public void clearChildren() {
		if (children != null)
			children.clear();
	}

	public void removeChild(AbstractElementSetting child) {
		if (children != null)
			children.remove(child);
	}

	public ArrayList<AbstractElementSetting> getChildren() {
		return children;
	}

	/**
	 * Searches the setting with the given label among the siblings of the ancestors, level by
	 * level upwards.
	 * 
	 * @param label The label to find.
	 * @return The setting if found, {@code null} otherwise.
	 */
	public AbstractElementSetting getParentSettingFromLabel(String label) {
		// The search starts at the grandparent, among the parent and its siblings, then moves one
		// level up per call. For example, for setting s under p under g, the children of g are
		// searched first, then the children of g's parent.
		if (hasParent() && getParent().hasParent()) {
			AbstractElementSetting setting = getParent().getParent().getChildFromLabel(label, false);
			if (setting != null)
				return setting;
			return getParent().getParentSettingFromLabel(label);
		}
		return null;
	}

	public boolean isListElement() {
		return isListElement;
	}

	public void setAsListElement() {
		isListElement = true;
	}

	public boolean isTableElement() {
		return isTableElement;
	}

	public void setAsTableElement() {
		isTableElement = true;
	}

	/**
	 * Returns the first name, made of the given name and a number, that no child has as label.
	 * 
	 * @param defaultName The base of the name.
	 * @return The first free name, for example {@code entry2}.
	 */
	public String getFirstFreeName(String defaultName) {
		if (children != null) {
			// The names tried run from defaultName0 to defaultName998. With children entry0 and
			// entry1, the result is entry2. Without children it is always defaultName0.
			for (int i = 0; i < 999; i++) {
				String name = defaultName + i;
				if (getChildFromLabel(name, false) == null)
					return name;
			}
		}
		return defaultName + "0";
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isRequired() {
		return required;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setUILabel(Label uiLabel) {
		this.uiLabel = uiLabel;
	}

	/**
	 * Marks the label of the setting as in error.
	 */
	public void markError() {
		if (uiLabel != null && !uiLabel.isDisposed() && uiLabel.isVisible())
			uiLabel.setForeground(GraphicEditorPlugin.getColor(GraphicEditorPlugin.COLOR_RED));
	}

	/**
	 * Marks the label of the setting as correct.
	 */
	public void unmarkError() {
		if (uiLabel != null && !uiLabel.isDisposed() && uiLabel.isVisible())
			uiLabel.setForeground(GraphicEditorPlugin.getColor(GraphicEditorPlugin.COLOR_TITLE_BACKGROUND));
	}

	/**
	 * Checks the value of the setting and of its children: required values, pattern and range.
	 * 
	 * @return {@code true} if the setting is valid; otherwise the error message is set.
	 */
	public boolean validateSetting() {
		// The message is reset on every call, so a stale error never survives a valid value.
		errorMessage = "";
		if (type == LABEL_TYPE_SETTING || type == DESCRIPTION_TYPE_SETTING)
			return true;
		boolean container = type == TABLE_TYPE_SETTING || type == LIST_TYPE_SETTING || type == CONTAINER_TYPE_SETTING;
		// A required list or table needs at least one child. Any other non-container needs a value
		// that is neither empty nor made only of comments. Plain containers pass this step.
		if (required) {
			if (type == LIST_TYPE_SETTING && !hasChildren())
				errorMessage = "'" + label + "' is a required list setting and has no elements, please fill it";
			else if (type == TABLE_TYPE_SETTING && !hasChildren())
				errorMessage = "'" + label + "' is a required table setting and has no elements, please fill it";
			else if (!container && (value == null || value.equals("")))
				errorMessage = "'" + label + "' is a required setting, please fill it.";
			else if (!container && isComment(value))
				errorMessage = "'" + label + "' setting value cannot be a comment, please change it.";
		}
		// The pattern is checked whether or not the setting is required.
		if (errorMessage.equals("") && hasPattern() && !pattern.matcher(value).matches())
			errorMessage = label + " setting has an invalid format. Please, follow this example: " + patternExample;
		// The range applies only to integer and float settings, and only to a non-blank value, so
		// an empty optional value passes.
		if (errorMessage.equals("") && hasRange() && (type == FLOAT_TYPE_SETTING || type == INTEGER_TYPE_SETTING)
				&& value != null && !value.trim().equals("") && !isValueInRange(range, value, type == INTEGER_TYPE_SETTING))
			errorMessage = "'" + label + "' setting value is out of range, please change it. " + getRangeString(range);
		// Only the first failing child is reported. The break stops the remaining children from
		// being validated, so their labels keep their previous marking.
		if (errorMessage.equals("") && container && hasChildren()) {
			for (AbstractElementSetting mySetting : children) {
				if (!mySetting.validateSetting()) {
					if (type == LIST_TYPE_SETTING)
						errorMessage = mySetting.getLabel() + " element from " + label + " list has errors. Please, fix them.";
					else if (type == TABLE_TYPE_SETTING)
						errorMessage = mySetting.getLabel() + " element from " + label + " table has errors. Please, fix them.";
					else
						errorMessage = mySetting.getErrorMessage();
					break;
				}
			}
		}
		if (!errorMessage.equals("")) {
			markError();
			return false;
		}
		unmarkError();
		return true;
	}

	/**
	 * Checks whether the given value is within the given range, written as {@code [low,high]},
	 * {@code (low,high)} or with one bound left empty.
	 * 
	 * @param range The range.
	 * @param value The value to check.
	 * @param isInteger Whether the values are integers.
	 * @return {@code true} if the value is within the range.
	 */
	protected boolean isValueInRange(String range, String value, boolean isInteger) {
		try {
			String[] bounds = getBounds(range);
			// For example, in "(0,10]" the value 0 is out and 10 is in. A bound left empty, as in
			// "[5,]", is not checked.
			boolean includeLow = !range.trim().startsWith("(");
			boolean includeHigh = !range.trim().endsWith(")");
			// Integer.parseInt needs the trim, while Float.parseFloat ignores surrounding blanks
			// itself. A value or bound that is not a number makes the value out of range.
			double realValue = isInteger ? Integer.parseInt(value.trim()) : Float.parseFloat(value);
			if (bounds[0].length() > 0) {
				double low = isInteger ? Integer.parseInt(bounds[0]) : Float.parseFloat(bounds[0]);
				if (realValue < low || (!includeLow && realValue == low))
					return false;
			}
			if (bounds[1].length() > 0) {
				double high = isInteger ? Integer.parseInt(bounds[1]) : Float.parseFloat(bounds[1]);
				if (realValue > high || (!includeHigh && realValue == high))
					return false;
			}
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Returns the message that tells the user which values the range allows.
	 * 
	 * @param range The range.
	 * @return The message.
	 */
	public String getRangeString(String range) {
		String[] bounds = getBounds(range);
		String message = "The value must be ";
		// For example, "[0,10)" gives "The value must be between 0 (included) and 10.", and "(,5]"
		// gives "lower than 5 (included).".
		String low = bounds[0] + (range.trim().startsWith("(") ? "" : " (included)");
		String high = bounds[1] + (range.trim().endsWith(")") ? "" : " (included)");
		if (bounds[0].length() > 0 && bounds[1].length() > 0)
			message += "between " + low + " and " + high + ".";
		else if (bounds[0].length() > 0)
			message += "greater than " + low + ".";
		else
			message += "lower than " + high + ".";
		return message;
	}

	/**
	 * Returns the trimmed lower and upper bounds of a range, an empty string for a missing bound.
	 */
	private static String[] getBounds(String range) {
		// The first and last characters are dropped whatever they are. Text without a comma is the
		// lower bound only. For example, "[1, 5]" gives {"1", "5"} and "[3]" gives {"3", ""}.
		String inner = range.trim().substring(1, range.trim().length() - 1);
		String[] bounds = new String[] {"", ""};
		int comma = inner.indexOf(',');
		if (comma < 0)
			bounds[0] = inner.trim();
		else {
			bounds[0] = inner.substring(0, comma).trim();
			bounds[1] = inner.substring(comma + 1).trim();
		}
		return bounds;
	}

	/**
	 * Checks if every line of the given text is a comment or blank.
	 * 
	 * @param text The text to check.
	 * @return {@code true} if all lines are comments or blank.
	 */
	public static boolean isComment(String text) {
		// Lines split on LF or CRLF. "# a\n\n# b" is a comment and "# a\nx=1" is not. Text of
		// blanks only also counts as a comment.
		for (String line : text.split("\r?\n")) {
			if (line.trim().equals(""))
				continue;
			if (!line.trim().startsWith("#"))
				return false;
		}
		return true;
	}

	/**
	 * Adds to the owner element the dependences of the children on the name of other elements.
	 */
	public void setExternalDependences() {
		// Only the children are examined, not this setting itself. The recursion reaches all
		// descendants.
		if (hasChildren()) {
			for (AbstractElementSetting setting : children) {
				if (setting.hasDependence() && setting.getDependence().dependsOnElementName())
					element.addDependence(setting.getDependence());
				setting.setExternalDependences();
			}
		}
	}

	/**
	 * Associates the dependence of this setting, and of its children, with the setting it depends
	 * on: first a sibling, then the settings of upper levels, the children and the top level
	 * settings of the element.
	 */
	public void associateDependence() {
		if (hasDependence() && dependence.dependsOnSettingValue()) {
			// The ID of the dependence names the label of the setting it depends on.
			String settingLabel = dependence.getDependenceElementID();
			AbstractElementSetting settingToAssociate = null;
			if (hasParent())
				settingToAssociate = getParent().getChildFromLabel(settingLabel, false);
			if (settingToAssociate == null)
				settingToAssociate = getParentSettingFromLabel(settingLabel);
			if (settingToAssociate == null)
				settingToAssociate = getChildFromLabel(settingLabel, true);
			if (settingToAssociate == null)
				settingToAssociate = getElement().getSettingFromLabel(settingLabel);
			if (settingToAssociate != null)
				dependence.setAssociatedSetting(settingToAssociate);
		}
		if (hasChildren()) {
			for (AbstractElementSetting setting : children)
				setting.associateDependence();
		}
	}

	/**
	 * Applies the dependence of this setting and of its children: it changes the value, the
	 * visibility or the enablement as the dependence says.
	 * 
	 * @return {@code true} if something changed.
	 */
	public boolean applySettingDependence() {
		boolean dependenceApplied = false;
		if (hasDependence()) {
			boolean matches = dependence.matchesDependenceCondition();
			// Any value other than "true", ignoring case, gives false.
			boolean newFlag = Boolean.parseBoolean(dependence.getNewValue());
			if (dependence.dependsOnElementName()) {
				if (matches)
					dependenceApplied = changeValue(dependence.getAssociatedElement().getName());
			} else if (dependence.isValueType()) {
				if (matches) {
					if (dependence.getNewValue().equals(Dependence.SETTING_VALUE))
						dependenceApplied = changeValue(dependence.getAssociatedSetting().getValue());
					else if (dependence.dependsOnOperation()) {
						// Group 2 is the expression, evaluated with settingValue converted to a
						// JavaScript number. Groups 1 and 3 are kept around the result, which is
						// rounded to the nearest whole number. For example, with settingValue "3"
						// and the expression settingValue*2.5, the result 7.5 becomes "8".
						Matcher m = Pattern.compile(Dependence.OPERATION_REG).matcher(dependence.getNewValue());
						if (m.matches()) {
							ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();
							engine.put("settingValue", dependence.getAssociatedSetting().getValue());
							try {
								engine.eval("settingValue = Number(settingValue);");
								Object result = engine.eval(m.group(2));
								String newValue = String.valueOf(Math.round(((Number) result).doubleValue()));
								dependenceApplied = changeValue(m.group(1) + newValue + m.group(3));
							} catch (ScriptException e) {
								// A script error returns at once, so the dependences of the
								// children are not applied on this pass.
								return false;
							}
						}
					} else
						dependenceApplied = changeValue(dependence.getNewValue());
				}
			} else if (dependence.isVisibilityType()) {
				// With a new value of "true", the setting is shown only while the condition
				// matches; with "false", only while it does not.
				boolean newVisible = matches ? newFlag : !newFlag;
				dependenceApplied = visible != newVisible;
				visible = newVisible;
			} else if (dependence.isEnablementType()) {
				boolean newEnabled = matches ? newFlag : !newFlag;
				dependenceApplied = enabled != newEnabled;
				enabled = newEnabled;
			}
		}
		if (hasChildren()) {
			for (AbstractElementSetting setting : children)
				dependenceApplied |= setting.applySettingDependence();
		}
		return dependenceApplied;
	}

	/**
	 * Sets the value and tells whether it changed.
	 */
	private boolean changeValue(String newValue) {
		// The comparison is made before the value is replaced.
		boolean changed = !getValue().equals(newValue);
		setValue(newValue);
		return changed;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Adds, recursively, a clone of every default setting of this setting as a child.
	 */
	public void addDefaultSettings() {
		if (defaultSettings != null) {
			for (AbstractElementSetting mySetting : defaultSettings) {
				try {
					AbstractElementSetting clonedSetting = (AbstractElementSetting) mySetting.clone(getElement());
					// The parent and the element are set before the dependence is associated,
					// because the search goes through both. The dependence is applied before the
					// clone becomes a child.
					clonedSetting.setParent(this);
					clonedSetting.setElement(getElement());
					clonedSetting.associateDependence();
					clonedSetting.applySettingDependence();
					addChild(clonedSetting);
				} catch (CloneNotSupportedException e) {
					// A default setting that cannot be cloned is skipped and the others are still
					// added.
					e.printStackTrace();
				}
			}
		}
		// The recursion also visits the children just added, so defaults of defaults are created
		// too.
		if (hasChildren()) {
			for (AbstractElementSetting setting : children)
				setting.addDefaultSettings();
		}
	}

	/**
	 * Clones this setting, with its children, for the given element.
	 * 
	 * @param element The element that owns the clone.
	 * @return The clone.
	 * @throws CloneNotSupportedException
	 */
	public abstract Object clone(AbstractElement element) throws CloneNotSupportedException;

	/**
	 * Resets the setting to its default value.
	 * 
	 * @param resolutionID Resolution mode used towards the other elements.
	 * @return {@code true} if the reset was accepted.
	 */
	public abstract boolean resetToDefaults(int resolutionID);

	/**
	 * Gives the clone clones of the children of this setting.
	 */
	protected void cloneChildren(AbstractElementSetting clonedSetting, AbstractElement element) throws CloneNotSupportedException {
		// A null list stays null in the clone.
		clonedSetting.setChildren(cloneList(children, clonedSetting, element));
	}

	/**
	 * Gives the clone clones of the template settings of this setting.
	 */
	protected void cloneTemplateSettings(AbstractElementSetting clonedSetting, AbstractElement element) throws CloneNotSupportedException {
		clonedSetting.setTemplateSettings(cloneList(templateSettings, clonedSetting, element));
	}

	/**
	 * Gives the clone clones of the default settings of this setting.
	 */
	protected void cloneDefaultSettings(AbstractElementSetting clonedSetting, AbstractElement element) throws CloneNotSupportedException {
		clonedSetting.setDefaultSettings(cloneList(defaultSettings, clonedSetting, element));
	}

	/**
	 * Gives the clone clones of the settings that depend on this setting.
	 */
	protected void cloneDependentSettings(AbstractElementSetting clonedSetting, AbstractElement element) throws CloneNotSupportedException {
		// When this setting has none, the clone keeps whatever dependant settings it already had.
		if (dependantSettings != null)
			clonedSetting.dependantSettings = cloneList(dependantSettings, clonedSetting, element);
	}

	/**
	 * Clones every setting of the list for the given element, with the given parent.
	 */
	private static ArrayList<AbstractElementSetting> cloneList(ArrayList<AbstractElementSetting> list,
			AbstractElementSetting parent, AbstractElement element) throws CloneNotSupportedException {
		if (list == null)
			return null;
		ArrayList<AbstractElementSetting> clones = new ArrayList<AbstractElementSetting>();
		for (AbstractElementSetting setting : list) {
			AbstractElementSetting clone = (AbstractElementSetting) setting.clone(element);
			// Each clone gets the element, which setElement passes down to its own lists, and gets
			// the given parent.
			clone.setElement(element);
			clone.setParent(parent);
			clones.add(clone);
		}
		return clones;
	}
}
