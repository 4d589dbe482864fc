package com.pelviza.xbee.ui.internal.util;

import com.pelviza.xbee.ui.XBeeUIPlugin;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Cache of the images created from image descriptors. Each descriptor is turned into one
 * {@link Image} only once; all the images are disposed together with the display.
 */
public class ImageDescriptorRegistry {

	/**
	 * Keys depend on the descriptors' equals and hashCode, so equal composite descriptors share
	 * one image.
	 */
	private HashMap<ImageDescriptor, Image> fRegistry = new HashMap<ImageDescriptor, Image>();
	private Display fDisplay;

	/**
	 * Creates a registry on the standard display of the plug-in.
	 */
	public ImageDescriptorRegistry() {
		fDisplay = XBeeUIPlugin.getStandardDisplay();
		// All cached images are freed when the display is disposed.
		fDisplay.disposeExec(new Runnable() {
			public void run() {
				dispose();
			}
		});
	}

	/**
	 * Returns the image for the given descriptor, creating it the first time.
	 * 
	 * @param descriptor The image descriptor.
	 * @return The image of the descriptor, or {@code null} if it cannot be created.
	 */
	public Image get(ImageDescriptor descriptor) {
		// A null descriptor maps to the missing-image descriptor.
		if (descriptor == null)
			descriptor = ImageDescriptor.getMissingImageDescriptor();
		Image result = fRegistry.get(descriptor);
		if (result != null)
			return result;
		result = descriptor.createImage(fDisplay);
		// A null result is not cached, so a descriptor that cannot create its image is tried again
		// on every call.
		if (result != null)
			fRegistry.put(descriptor, result);
		return result;
	}

	/**
	 * Disposes all the images of the registry.
	 */
	public void dispose() {
		for (Iterator<Image> it = fRegistry.values().iterator(); it.hasNext();)
			it.next().dispose();
		// After this the registry is empty and can be filled again.
		fRegistry.clear();
	}
}
