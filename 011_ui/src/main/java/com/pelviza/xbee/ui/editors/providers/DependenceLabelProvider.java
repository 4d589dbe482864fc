package com.pelviza.xbee.ui.editors.providers;

import com.pelviza.xbee.ui.XBeeUIImages;
import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.models.AbstractXBeeComponent;

import java.io.File;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the dependence viewer.
 *
 */
public class DependenceLabelProvider implements ILabelProvider {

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
			// A new Image is created on each call rather than cached, unlike the components tree
			// label provider.
			File imageFile = new File(component.getIcon());
			if(imageFile.exists() && imageFile.isFile()){
				return new Image(XBeeUIPlugin.getStandardDisplay(), imageFile.toString());
			}
		}
		// Non-components and components without a readable icon file both get the device image.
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
			// Unlike the components tree, this label has no pin list and uses a single space
			// before the name.
			return component.getLabel() + " " + "[" + component.getName() + "]";
		}
		return null;
	}

}
