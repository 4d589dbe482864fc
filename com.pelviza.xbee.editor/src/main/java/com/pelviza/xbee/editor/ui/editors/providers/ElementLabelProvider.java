/*
 * Builds the display text for tree entries: an element shows its label and bracketed name, plus
 * its used pins when it has a pin distribution, and a setting shows a leading asterisk when
 * required and a suffix chosen by its type or by whether it sits in a list or table. Any other
 * object gets null.
 */
package com.pelviza.xbee.editor.ui.editors.providers;

import com.pelviza.workbench.graphiceditor.ui.editors.models.AbstractElementSetting;
import com.pelviza.workbench.graphiceditor.ui.editors.providers.AbstractElementLabelProvider;
import com.pelviza.xbee.editor.ui.editors.models.Element;

public class ElementLabelProvider extends AbstractElementLabelProvider {

	public ElementLabelProvider() {
		super();
	}

	public String getText(Object element) {
		
		if(element instanceof Element){
			Element ele = (Element)element;
			String pinList = "";
			// The separator goes only between items, so used pins D0, D1, D2 become "D0, D1, D2"
			// with no trailing comma.
			for(int i = 0; i < ele.getUsedPins().size(); i++) {
				pinList += ele.getUsedPins().get(i);
				if(i < ele.getUsedPins().size() - 1)
					pinList += ", ";
			}
				
			if(ele.getUsedPins().size() == 0)
				pinList = "None";
			
			String nameString;
			// Only elements with a non-empty pin distribution show the pin part, e.g. "Led ...
			// [led1] [XPins: D0, D1]".
			if(ele.getPinDistribution().size() > 0){
				nameString = ele.getLabel() + " ... [" + ele.getName() + "] ["
						+ "XPins: " + pinList + "]";
			} else
				nameString = ele.getLabel() + " ... [" + ele.getName() + "]";
			return nameString;
		} else if (element instanceof AbstractElementSetting) {
			AbstractElementSetting setting = (AbstractElementSetting)element;
			String required = "";
			// The asterisk prefixes every setting form below, including list and table entries.
			if(setting.isRequired())
				required = "*";
			// Setting types: 4 = list, 7 = table, 3 = object
			if(setting.getType() == 4) {
				return required+setting.getLabel()+" (List)";
			} else if(setting.getType() == 7) {
				return required+setting.getLabel()+" (Table)";
			} else if(setting.getType() == 3) {
				return required+setting.getLabel()+" (Object)";
			} else if (setting.isListElement())
				return required + setting.getValue();
			else if (setting.isTableElement())
				return required + setting.getLabel() + " : " + setting.getValue();
			else
				return required + setting.getLabel() + " ... [" + setting.getValue() + "]";
		}
		return null;
	}
}
