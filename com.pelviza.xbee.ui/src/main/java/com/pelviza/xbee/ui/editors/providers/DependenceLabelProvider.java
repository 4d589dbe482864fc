/*
 * Labels components in the dependence viewer with their icon and a "label [name]" text. Unlike the
 * tree label provider, it owns its icon cache: images created from component icon files live in
 * its own map and are disposed when the provider is disposed. Anything that is not a component, or
 * a component whose icon file is missing, shows the generic device image.
 */
package com.pelviza.xbee.ui.editors.providers;

import com.pelviza.xbee.ui.XBeeUIImages;
import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the dependence viewer.
 *
 */
public class DependenceLabelProvider implements ILabelProvider {

	/**
	 * Keyed by icon path string; each Image here belongs to this provider and is released only in
	 * dispose.
	 */
	private final Map<String, Image> images = new HashMap<String, Image>();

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
		for(Image image : images.values()){
			image.dispose();
		}
		// Clearing after disposal keeps later getImage calls from returning disposed images; they
		// create fresh ones instead.
		images.clear();
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.BaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {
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
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object element) {
		if(element instanceof AbstractXBeeComponent){			
			AbstractXBeeComponent component = (AbstractXBeeComponent)element;
			// Images are cached by icon path and disposed together with this label provider.
			File imageFile = new File(component.getIcon());
			if(imageFile.exists() && imageFile.isFile()){
				String path = imageFile.toString();
				Image image = images.get(path);
				if(image == null){
					image = new Image(XBeeUIPlugin.getStandardDisplay(), path);
					images.put(path, image);
				}
				return image;
			}
		}
		// Also reached for non-component elements, which get the same device image.
		return XBeeUIImages.getImage("IMG_OBJECT_DEVICE");
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		if(element instanceof AbstractXBeeComponent){
			AbstractXBeeComponent component = (AbstractXBeeComponent)element;
			// For label "Led" and name "led1" the text is "Led [led1]"; other elements get null.
			return component.getLabel() + " " + "[" + component.getName() + "]";
		}
		return null;
	}

}
