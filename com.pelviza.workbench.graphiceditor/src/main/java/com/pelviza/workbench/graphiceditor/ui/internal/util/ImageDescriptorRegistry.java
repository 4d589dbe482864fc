package com.pelviza.workbench.graphiceditor.ui.internal.util;

import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;

import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Cache of the images created from image descriptors. The images are disposed with the display.
 */
public class ImageDescriptorRegistry {

	private HashMap<ImageDescriptor, Image> registry = new HashMap<ImageDescriptor, Image>();
	private Display display;

	/**
	 * Creates a registry bound to the standard display.
	 */
	public ImageDescriptorRegistry() {
		display = GraphicEditorPlugin.getStandardDisplay();
		// The images are released only when the display is disposed.
		display.disposeExec(new Runnable() {
			public void run() {
				dispose();
			}
		});
	}

	/**
	 * Returns the image of the given descriptor, creating it the first time.
	 * 
	 * @param descriptor Image descriptor.
	 * @return The image, {@code null} if the descriptor gives none.
	 */
	public Image get(ImageDescriptor descriptor) {
		// A null descriptor falls back to the missing image descriptor.
		if (descriptor == null)
			descriptor = ImageDescriptor.getMissingImageDescriptor();
		Image result = registry.get(descriptor);
		if (result == null) {
			// With false, createImage returns null instead of a default image. A null is not
			// cached, so the next call tries again.
			result = descriptor.createImage(false, display);
			if (result != null)
				registry.put(descriptor, result);
		}
		return result;
	}

	/**
	 * Disposes every image of the registry.
	 */
	public void dispose() {
		for (Image image : registry.values())
			image.dispose();
		// Clearing means a later get creates new images instead of returning disposed ones.
		registry.clear();
	}
}
