package com.pelviza.xbee.ui.editors.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * {@code Define} contains the information related to a {@code #define}.
 */
public class Define implements Cloneable{
	
	// Variables.
	ComponentSetting ownerSetting;
	
	/**
	 * The component whose name, index and pin configurations fill the tags in the definition.
	 */
	AbstractXBeeComponent ownerComponent;
	
	/**
	 * Maps a setting value to the argument written when the owner setting has that value.
	 */
	HashMap<String, String> parameters = new HashMap<String, String>();
	String definition;
	
	/**
	 * A list of the setting values that allow this define, separated by "@@".
	 */
	String settingValue;
	String argument;
	/**
	 * Element IDs of the pin configurations used, in order, for each %%XPIN%% tag.
	 */
	ArrayList<String> xPinList = new ArrayList<String>();
	
	/**
	 * Class constructor. Instantiates a new {@code Define} for the given definition.
	 * 
	 * @param definition {@code String} containing the definition.
	 */
	public Define(String definition){
		this.definition = definition;
	}
	
	/**
	 * Class constructor. Instantiates a new {@code Define} for the given definition.
	 * 
	 * @param ownerComponent {@code AbstractXBeeComponent} owner of this {@code Define}.
	 * @param definition {@code String} containing the definition.
	 */
	public Define(AbstractXBeeComponent ownerComponent, String definition){
		this.ownerComponent = ownerComponent;
		this.definition = definition;
	}
	
	/**
	 * Class constructor. Instantiates a new {@code Define} for the given definition.
	 * 
	 * @param ownerSetting {@code ComponentSetting} owner of this {@code Define}.
	 * @param definition {@code String} containing the definition.
	 */
	public Define(ComponentSetting ownerSetting, String definition){
		this.ownerSetting = ownerSetting;
		// The owner component is taken from the setting, so the setting must not be null here.
		this.ownerComponent = ownerSetting.getComponent();
		this.definition = definition;
	}
	
	/**
	 * Sets the {@code AbstractXBeeComponent} owner of this {@code Define}.
	 * 
	 * @param ownerComponent {@code AbstractXBeeComponent} owner of this {@code Define}.
	 */
	public void setOwnerComponent(AbstractXBeeComponent ownerComponent){
		this.ownerComponent = ownerComponent;
	}
	
	/**
	 * Returns the {@code AbstractXBeeComponent} owner of this {@code Define}.
	 * 
	 * @return {@code AbstractXBeeComponent} owner of this {@code Define}.
	 */
	public AbstractXBeeComponent getOwnerComponent(){
		return ownerComponent;
	}
	
	/**
	 * Sets the {@code ComponentSetting} owner of this {@code Define}.
	 * 
	 * @param ownerSetting {@code ComponentSetting} owner of this {@code Define}.
	 */
	public void setOwnerSetting(ComponentSetting ownerSetting){
		this.ownerSetting = ownerSetting;
	}
	
	/**
	 * Returns the {@code ComponentSetting} owner of this {@code Define}.
	 * 
	 * @return {@code ComponentSetting} owner of this {@code Define}.
	 */
	public ComponentSetting getOwnerSetting(){
		return ownerSetting;
	}
	
	/**
	 * Adds a new parameter to be added as argument depending on the value of a {@code ComponentSetting}.
	 * 
	 * @param parameterID {@code String} containing the ID of the new parameter.
	 * @param parameterValue {@code String} containing the value of the new parameter.
	 */
	public void addParameter(String parameterID, String parameterValue){
		if(parameters == null)
			parameters = new HashMap<String, String>();
		
		parameters.put(parameterID, parameterValue);
	}
	
	/**
	 * Sets all the parameters associated to this {@code Define}.
	 * 
	 * @param parameters {@code HashMap<String, String>} containing the parameters to be set.
	 */
	public void setParameters(HashMap<String, String> parameters){
		this.parameters = parameters;
	}
	
	/**
	 * Returns the parameters associated to this {@code Define}.
	 * 
	 * @return {@code HashMap<String, String>} containing the parameters of this {@code Define}.
	 */
	public HashMap<String, String> getParameters(){
		return parameters;
	}
	
	/**
	 * Updates the definition of this {@code Define}.
	 * 
	 * @param definition {@code String} containing the new definition.
	 */
	public void setDefinition(String definition){
		this.definition = definition;
	}
	
	/**
	 * Returns the definition stored at this {@code Define}.
	 * <p><b>NOTE:</b> The definition will not contain any argument at its end.</p>
	 * 
	 * @return {@code String} containing the definition stored at this {@code Define}.
	 */
	public String getDefinition(){
		return definition;
	}
	
	/**
	 * Returns the definition with its tags replaced and its argument appended.
	 * 
	 * @return {@code String} containing the final definition, or {@code null} if
	 * the owner setting is disabled, hidden or its value does not apply.
	 */
	public String getFinalDefinition(){
		// Tags are replaced before and again after the argument is appended, so tags inside the
		// argument are resolved too.
		String finalDefinition = new String(replaceTags(definition));
		
		if(ownerSetting != null){
			// A disabled or hidden owner setting produces no define at all.
			if(!ownerSetting.isEnabled() || !ownerSetting.isVisible())
				return null;
			
			if(settingValue != null){
				// When allowed values are given, a current value outside that list gives null.
				if(!getSettingValues().contains(ownerSetting.getValue()))
					return null;
			}
			
			// An argument chosen by the current value takes priority over the fixed argument.
			if(parameters.size() > 0 && parameters.containsKey(ownerSetting.getValue()))
				finalDefinition = replaceTags(addArgument(finalDefinition, parameters.get(ownerSetting.getValue())));
			else if(argument != null){
				// A %%VALUE%% argument with a blank setting value would give an empty argument, so
				// no define is produced.
				if(argument.contains("%%VALUE%%") && ownerSetting.getValue().trim().length() == 0){
					return null;
				}
				else
					finalDefinition = replaceTags(addArgument(finalDefinition, argument));
			}
		}
		else if(argument != null){
			finalDefinition = replaceTags(addArgument(finalDefinition, argument));
		}
		
		return finalDefinition;
	}
	
	/**
	 * Sets a value related to this {@code Define}.
	 * 
	 * @param settingValue {@code String} containing a value related to this {@code Define}.
	 */
	public void setSettingValue(String settingValue){
		this.settingValue = settingValue;
	}
	
	/**
	 * Returns the value related to this {@code Define}.
	 * 
	 * @return {@code String} containing a value related to this {@code Define}.
	 */
	public String getSettingValue(){
		return settingValue;
	}
	
	/**
	 * Returns the setting values of this {@code Define}, split by "@@" and trimmed.
	 * 
	 * @return {@code ArrayList<String>} containing the possible setting values.
	 */
	public ArrayList<String> getSettingValues(){
		ArrayList<String> possibleValues = new ArrayList<String>();
		// Throws NullPointerException when no setting value is set. An example value of "a @@ b"
		// gives ["a", "b"].
		String[] values = settingValue.split("@@");
        for (String value : values) {
            possibleValues.add(value.trim());
        }
        return possibleValues;
	}
	
	/**
	 * Sets the X-Pin List associated to this {@code Define}.
	 * 
	 * @param xPinList {@code ArrayList<String>} containing the element IDs of the X-Pins to be associated.
	 */
	public void setXPinList(ArrayList<String> xPinList){
		this.xPinList = xPinList;
	}
	
	/**
	 * Associates an X-Pin to this {@code Define}. This X-Pin will be added at the
	 * end of the current X-Pin List.
	 * 
	 * @param xPin {@code String} containing the element ID of the X-Pin to be associated.
	 */
	public void addXPin(String xPin){
		xPinList.add(xPin);
	}
	
	/**
	 * Returns the X-Pin List associated to this {@code Define}.
	 * 
	 * @return {@code ArrayList<String>} containing the element ID of the X-Pin associated to this {@code Define}.
	 */
	public ArrayList<String> getXPinList(){
		return xPinList;
	}
	
	/**
	 * Sets the argument to be added to this {@code Define}.
	 * 
	 * @param argument {@code String} containing the argument to be added to this {@code Define}.
	 */
	public void setArgument(String argument){
		this.argument = argument;
	}
	
	/**
	 * Returns the argument stored at this {@code Define}.
	 * 
	 * @return {@code String} containing the argument stored at this {@code Define}.
	 */
	public String getArgument(){
		return argument;
	}
	
	/**
	 * Replaces all the tags contained in the given text for real information (if any). These 
	 * tags depend on the type of record to be created.
	 * 
	 * @param text Given {@code String} where to replace the tags.
	 * 
	 * @return {@code String} without tags.
	 * 
	 */
	private String replaceTags(String text){
		// Each %%XPIN%% is replaced in turn by the pin of the next entry in xPinList. Tags beyond
		// the end of the list reuse the last entry. An empty list makes get(-1) throw.
		String finalText = new String(text);
		
		// Check XPin.
		if(finalText.contains("%%XPIN%%")){
			String pin = "";
			int index = finalText.indexOf("%%XPIN%%");
			int xPinIndex = 0;
			while(index != -1){
				if(xPinIndex > xPinList.size() - 1)
					xPinIndex = xPinList.size() - 1;
				// If no pin configuration is found, the pin of the previous tag is reused. For the
				// first tag this is the empty string.
				if(ownerComponent.getPinConfigFromID(xPinList.get(xPinIndex)) != null)
					pin = ownerComponent.getPinConfigFromID(xPinList.get(xPinIndex)).getSelectedPin();
				finalText = finalText.substring(0, index) + pin + finalText.substring(index + "%%XPIN%%".length());
				xPinIndex++;
				index = finalText.indexOf("%%XPIN%%");
			}
		}

		// Check name, index and setting value.
		if(finalText.contains("%%NAME%%"))
			finalText = finalText.replace("%%NAME%%", ownerComponent.getName());

		if(finalText.contains("%%INDEX%%"))
			finalText = finalText.replace("%%INDEX%%", String.valueOf(ownerComponent.getComponentIndex()));
		
		// Without an owner setting, %%VALUE%% is left in the text.
		if(ownerSetting != null && finalText.contains("%%VALUE%%"))
			finalText = finalText.replace("%%VALUE%%", ownerSetting.getValue());

		return finalText;
	}
	
	/**
	 * Writes the given parameter as an argument at the end of the
	 * given {@code String} definition, adding spaces.
	 * <p>The definition is mandatory.</p>
	 * 
	 * @param definition {@code String} containing the definition.
	 * @param parameter {@code String} containing the parameters of the definition.
	 * 
	 * @return {@code String} containing both parts concatenated.
	 */
	public static String addArgument(String definition, String parameter){
		String definitionString = new String(definition);
		// Pads the definition with spaces to column 40 before the argument. For example, a
		// definition of 30 characters gets 10 spaces. At 40 or more characters, no space is added
		// and the argument follows directly.
		int spacesToWrite = 40 - definition.length();
		for(int i = 0; i < spacesToWrite; i++)
			definitionString = definitionString + " ";
		definitionString = definitionString + parameter;
		
		return definitionString;
	}
	
	/**
	 * Clones a {@code Define} object.
	 * 
	 * @param clonedElement Element cloned. Should be {@code AbstractXBeeComponent} or {@code ComponentSetting}.
	 * 
	 * @return {@code Define} containing the clone.
	 * 
	 * @throws CloneNotSupportedException if the object's class does not support the {@code Cloneable} interface.
	 */
	public Define cloneDefine(Object clonedElement) throws CloneNotSupportedException{
		// super.clone is shallow. The parameters map and the pin list are copied below so that the
		// clone does not share them with the original.
		Define clonedDefine = (Define) this.clone();
		
		// Clone parameters.
		HashMap<String, String> parameters = getParameters();
		HashMap<String, String> clonedParameters = new HashMap<String, String>();
		Iterator<String> it = parameters.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			clonedParameters.put(key, parameters.get(key));
		}
		clonedDefine.setParameters(clonedParameters);
		
		// Clone X-Pin List.
		ArrayList<String> xPins = getXPinList();
		ArrayList<String> clonedxPins = new ArrayList<String>();
		for(String pin : xPins)
			clonedxPins.add(pin);
		clonedDefine.setXPinList(clonedxPins);
		
		// A setting owner also sets the component from it. Any other type keeps the owners copied
		// by the shallow clone.
		if(clonedElement instanceof ComponentSetting){
			
			clonedDefine.setOwnerSetting((ComponentSetting)clonedElement);
			clonedDefine.setOwnerComponent(((ComponentSetting)clonedElement).getComponent());
		}
		else if(clonedElement instanceof AbstractXBeeComponent)
			clonedDefine.setOwnerComponent((AbstractXBeeComponent)clonedElement);
		
		return clonedDefine;
	}
}
