package com.pelviza.xbee.ui.editors.providers;

import com.pelviza.xbee.ui.XBeeUIPlugin;
import com.pelviza.xbee.ui.editors.models.ComponentSetting;
import com.pelviza.xbee.ui.internal.util.ImageImageDescriptor;
import com.pelviza.xbee.ui.internal.util.XBeeComponentImageDescriptor;

import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Decorator of the elements of a list or table setting: an element whose value is not valid gets
 * the error overlay on its icon.
 */
public class SettingsLabelDecorator extends LabelProvider implements ILabelDecorator {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateImage(org.eclipse.swt.graphics.Image, java.lang.Object)
	 */
	@Override
	public Image decorateImage(Image image, Object element) {
		// With no image, or for an element that is not a setting, the image comes back unchanged.
		if (image == null || !(element instanceof ComponentSetting))
			return image;
		// A valid setting keeps its plain icon.
		if (((ComponentSetting) element).validateSetting())
			return image;
		// The result keeps the size of the base image, and 64 is the error overlay flag. Equal
		// descriptors get the same cached image from the registry, which owns it, so repeated
		// calls create no new images.
		Rectangle bounds = image.getBounds();
		return XBeeUIPlugin.getImageDescriptorRegistry().get(new XBeeComponentImageDescriptor(
				new ImageImageDescriptor(image), 64, new Point(bounds.width, bounds.height)));
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateText(java.lang.String, java.lang.Object)
	 */
	@Override
	public String decorateText(String text, Object element) {
		// Texts are never decorated.
		return text;
	}
}
