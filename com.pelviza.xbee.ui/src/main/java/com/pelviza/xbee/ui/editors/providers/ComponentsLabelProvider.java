/*
 * Produces the icon and text for components and settings in the XBee trees and, as a label
 * decorator, replaces the icon of any element that fails validation with a decorated one built
 * from it. Component icons are loaded from the file path the component gives and cached in the
 * plugin-wide componentImages map, so they outlive this provider, whose dispose releases nothing.
 * Setting icons are chosen by the setting's numeric type, and decorated images come from a lazily
 * obtained descriptor registry.
 */
package com.pelviza.xbee.ui.editors.providers;

import com.pelviza.xbee.ui.XBeeUIImages;
import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;
import com.pelviza.xbee.ui.editors.models.ComponentSetting;
import com.pelviza.xbee.ui.internal.util.ImageDescriptorRegistry;
import com.pelviza.xbee.ui.internal.util.ImageImageDescriptor;
import com.pelviza.xbee.ui.internal.util.XBeeComponentImageDescriptor;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Base label provider for XBee components trees.
 *
 */
public class ComponentsLabelProvider extends LabelProvider implements ILabelDecorator {

	/**
	 * Set on first use by getRegistry and null until then.
	 */
	private ImageDescriptorRegistry fRegistry = null;
	/**
	 * While false, getRegistry reuses the plugin's shared registry instead of creating a private
	 * one.
	 */
	private boolean fUseNewRegistry= false;
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.BaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.BaseLabelProvider#dispose()
	 */
	@Override
	public void dispose() {
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.BaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false means a property change never causes a relabel by itself, so label
		// updates depend on an explicit refresh or update of the viewer.
		return false;
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.BaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	@Override
	public void removeListener(ILabelProviderListener listener) {
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object element) {
		if(element instanceof AbstractXBeeComponent){
			AbstractXBeeComponent myElement = (AbstractXBeeComponent)element;
			// When the icon path does not name an existing regular file, the generic device image
			// is used instead.
			File imageFile = new File(myElement.getIcon());
			if(imageFile.exists() && imageFile.isFile()){
				// The image is created once per path string and then served from the shared map,
				// so repeated calls for the same path return the same Image instance.
				if(!XBeeUIPlugin.componentImages.containsKey(imageFile.toString()))
					XBeeUIPlugin.componentImages.put(imageFile.toString(), new Image(XBeeUIPlugin.getStandardDisplay(), imageFile.toString()));
				return XBeeUIPlugin.componentImages.get(imageFile.toString());
			}else{
				return XBeeUIImages.getImage("IMG_OBJECT_DEVICE");
			}
		}else if(element instanceof ComponentSetting){
			ComponentSetting setting = (ComponentSetting)element;
			// Types 0 to 5 each get their own image; type 6 reuses the number image, while type 7
			// and any unknown type get the nested-setting icon.
			switch(setting.getType()){
			case 0:
				return XBeeUIImages.getImage("IMG_OBJECT_TYPE_STRING");
			case 1:
				return XBeeUIImages.getImage("IMG_OBJECT_TYPE_BOOLEAN");
			case 2:
				return XBeeUIImages.getImage("IMG_OBJECT_TYPE_NUMBER");
			case 3:
				return XBeeUIImages.getImage("IMG_OBJECT_TYPE_OBJECT");
			case 4:
				return XBeeUIImages.getImage("IMG_OBJECT_TYPE_LIST");
			case 5:
				return XBeeUIImages.getImage("IMG_OBJECT_TYPE_COMBO");
			case 7:
				return XBeeUIImages.getImage("OBJECT_NESTED_SETTING_ICON");
			case 6:
				return XBeeUIImages.getImage("IMG_OBJECT_TYPE_NUMBER");
			default:
				return XBeeUIImages.getImage("OBJECT_NESTED_SETTING_ICON");
			}
		}
		return null;
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		if(element instanceof AbstractXBeeComponent){
			AbstractXBeeComponent component = (AbstractXBeeComponent)element;
			String pinList = "";
			// Joins the used pins with ", "; for pins "D0" and "D1" the list reads "D0, D1", and
			// an empty list becomes "None".
			for(int i = 0; i < component.getUsedPins().size() ; i++){
				pinList = pinList + component.getUsedPins().get(i);
				if(i < component.getUsedPins().size() - 1)
					pinList = pinList + ", ";
			}
			if(component.getUsedPins().size() == 0){
				pinList = "None";
			}
			String nameString = null;
			// The pin suffix is added only when the component has a pin distribution, giving for
			// example "Label ... [name] [XPins: D0, D1]".
			if(component.getPinDistribution().size() > 0){
				nameString = component.getLabel() + " ... " + "[" + component.getName() + "]"+" [XPins: "+pinList+"]";
			}else{
				nameString = component.getLabel() + " ... " + "[" + component.getName() + "]";
			}
			return nameString;
		}else if(element instanceof ComponentSetting){
			ComponentSetting setting = (ComponentSetting)element;
			String required = "";
			// A leading asterisk marks a required setting in every text variant below.
			if(setting.isRequired())
				required = "*";
			// The type checks run before the list and table element flags, so a list, table or
			// object setting always shows its kind suffix, for example "*Pins (List)", and never
			// its value.
			if(setting.getType() == 4)
				return required + setting.getLabel() + " (List)";
			else if(setting.getType() == 7)
				return required + setting.getLabel() + " (Table)";
			else if(setting.getType() == 3)
				return required + setting.getLabel() + " (Object)";
			else if(setting.isListElement())
				return required + setting.getValue();
			else if(setting.isTableElement())
				return required + setting.getLabel() + " : " + setting.getValue();
			else
				return required + setting.getLabel() + " ... " + "["+ setting.getValue() + "]";
		}
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateImage(org.eclipse.swt.graphics.Image, java.lang.Object)
	 */
	@Override
	public Image decorateImage(Image image, Object element) {
		// A null element yields null rather than the given image.
		if(element == null) return null;
		if(element instanceof AbstractXBeeComponent){
			// An invalid component gets the base image wrapped with the value 64 and the base
			// image's width and height; image must be non-null here because its bounds are read.
			if(!((AbstractXBeeComponent)element).validateElement()){
				ImageDescriptor baseImage = new ImageImageDescriptor(image);
				Rectangle bounds = image.getBounds();
				return getRegistry().get(new XBeeComponentImageDescriptor(baseImage, 64, new Point(bounds.width, bounds.height)));
			}
		}else if(element instanceof ComponentSetting){
			// Settings are decorated the same way as components when validateSetting fails.
			if(!((ComponentSetting)element).validateSetting()){
				ImageDescriptor baseImage = new ImageImageDescriptor(image);
				Rectangle bounds = image.getBounds();
				return getRegistry().get(new XBeeComponentImageDescriptor(baseImage, 64, new Point(bounds.width, bounds.height)));
			}
		}
		// Valid elements, and elements of any other type, keep the undecorated image.
		return image;
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateText(java.lang.String, java.lang.Object)
	 */
	@Override
	public String decorateText(String text, Object element) {
		return text;
	}
	/**
	 * Lazy initialisation of the image descriptor registry.
	 * @return the image descriptor registry.
	 */
	private ImageDescriptorRegistry getRegistry() {
		if (fRegistry == null) {
			// The chosen registry is kept in the field, so the choice is made once per provider.
			fRegistry= fUseNewRegistry ? new ImageDescriptorRegistry() : XBeeUIPlugin.getImageDescriptorRegistry();
		}
		return fRegistry;
	}
}
