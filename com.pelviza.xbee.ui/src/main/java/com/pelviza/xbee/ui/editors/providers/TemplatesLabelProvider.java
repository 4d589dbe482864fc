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
 * This label provider is scoped to a XBee component tree view.
 *
 */
public class TemplatesLabelProvider implements ILabelProvider {

	private final Map<String, Image> images = new HashMap<String, Image>();

	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {}

	/* 
	 * (non-Javadoc) Disposes the images created from icon files.
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	@Override
	public void dispose() {
		for (Image image : images.values()) {
			image.dispose();
		}
		images.clear();
	}

	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {
		// TODO Implement this
		return false;
	}

	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	@Override
	public void removeListener(ILabelProviderListener listener) {}

	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object element) 
	{
		if(element instanceof AbstractXBeeComponent){
			AbstractXBeeComponent comp = (AbstractXBeeComponent) element;
			// getIcon is treated as a file path. A path that is missing or names a directory falls
			// through to the default device image.
			File iconFile = new File(comp.getIcon());
			if(iconFile.exists() && iconFile.isFile()) {
				// An Image is created once per icon file and reused until dispose.
				Image component = images.get(iconFile.toString());
				if(component == null) {
					component = new Image(XBeeUIPlugin.getStandardDisplay(), iconFile.toString());
					images.put(iconFile.toString(), component);
				}
				return component;
			}
		}
		return (XBeeUIImages.getImage("IMG_OBJECT_DEVICE")); // default image
	}

	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) 
	{
		if(element instanceof AbstractXBeeComponent){
			// The two leading spaces are also used in the fallback text, so all labels line up the
			// same way.
			return ("  " + ((AbstractXBeeComponent)element).getLabel());
		}
		else
			return "  Unknown element";
	}

}
