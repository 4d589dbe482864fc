/*
 * Supplies icons and text for a three-column table of ComponentSetting rows. Only the column
 * methods produce anything; the plain getImage and getText return null. Column 0 gets an icon
 * chosen by the setting's type code, column 1 a label or value, and column 2 the value or a
 * placeholder. The class holds no fields, so calls do not depend on each other or on their order.
 */
package com.pelviza.xbee.ui.editors.providers;

import com.pelviza.xbee.ui.XBeeUIImages;
import com.pelviza.xbee.ui.editors.models.ComponentSetting;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * This label provider is scoped to a XBee setting list column.
 *
 */
public class SettingListLabelProvider implements ILabelProvider, ITableLabelProvider {
	
	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) 
	{
		// Only column 0 has an image, and only there is the element cast, so it must be a
		// ComponentSetting in that column.
		switch(columnIndex){
		case 0 : 
			{
				ComponentSetting item = (ComponentSetting) element;
				// icon chosen by the setting type
				switch(item.getType()) 
				{
					// Types 2 and 6 share the number icon, while type 7 and every unlisted code
					// share the nested icon; for example, type 9 falls to the default case.
					case 0: return XBeeUIImages.getImage("IMG_OBJECT_TYPE_STRING");
					case 1: return XBeeUIImages.getImage("IMG_OBJECT_TYPE_BOOLEAN");
					case 2: return XBeeUIImages.getImage("IMG_OBJECT_TYPE_NUMBER");
					case 6: return XBeeUIImages.getImage("IMG_OBJECT_TYPE_NUMBER");
					case 4: return XBeeUIImages.getImage("IMG_OBJECT_TYPE_LIST");
					case 7: return XBeeUIImages.getImage("OBJECT_NESTED_SETTING_ICON");
					case 3: return XBeeUIImages.getImage("IMG_OBJECT_TYPE_OBJECT");
					case 5: return XBeeUIImages.getImage("IMG_OBJECT_TYPE_COMBO");
					default: return XBeeUIImages.getImage("OBJECT_NESTED_SETTING_ICON");
				}
			}
		case 1 :
		case 2 :
		default : return null;
		}
	}

	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) 
	{
		// The cast comes before the switch, so every column, including the default one, needs a
		// ComponentSetting element.
		ComponentSetting setting = (ComponentSetting)element;
		switch(columnIndex){
			case 1 : 
			{
				// List elements show their value, or their label when the value is empty. Table
				// elements always show their label, and other settings leave column 1 blank.
				if(setting.isListElement()){
					// Calling equals on getValue requires the value to be non-null.
					if (setting.getValue().equals(""))
						return setting.getLabel();
					else
						return setting.getValue();
				}
				else if(setting.isTableElement()) {
					return setting.getLabel();
				}
				else
					return null;
			}
			// Settings that are not table elements show their raw value here, even when it is
			// empty.
			case 2 :
				if(setting.isTableElement()) {
					// An empty value becomes a placeholder: type 7 with "" gives "(Table)", and
					// any type other than 4, 7 or 3 gives "(Unknown)".
					if(setting == null || setting.getValue().equals("")){
						if(setting.getType() == 4)
							return "(List)";
						else if(setting.getType() == 7)
							return "(Table)";
						else if(setting.getType() == 3)
							return "(Object)";
						return "(Unknown)";
					} else{
						return setting.getValue();
					}
				}
				else
					return setting.getValue();
			default : return null;
		}
	}

	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {
		//TODO: listening for any refresh requests and alter labels accordingly.
	}

	/* 
	 * (non-Javadoc) Label Providers do not need to be disposed.
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	@Override
	public void dispose() {
	}

	/*
	 *  (non-Javadoc) TODO: This has to be implemented
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false means a property change never marks a label as needing refresh.
		return false;
	}

	/*  (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	@Override
	public Image getImage(Object element) {
		// Viewers get this table's labels only through the column methods above.
		return null;
	}

	@Override
	public String getText(Object element) {
		return null;
	}

}
