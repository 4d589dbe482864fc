package com.pelviza.workbench.graphiceditor.ui;

import com.pelviza.workbench.graphiceditor.GraphicEditorPlugin;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * Centralizes the images that the graphic editor framework provides to every graphic editor.
 */
public class GraphicEditorUIImages {

	// The image registry containing the framework images.
	private static ImageRegistry imageRegistry;

	// The path prefixes for the different type of icons.
	private static final String pathPreffix = "icons/full/";
	/**
	 * Icon subfolders below pathPreffix. A full path is the prefix, the subfolder and the file
	 * name, e.g. "icons/full/obj16/update.gif".
	 */
	private static final String ETOOL = "etool16/";
	private static final String OBJ = "obj16/";

	// Registry keys and the files they are loaded from.
	private static final String[][] IMAGES = {
		{"IMG_BOOK_IMAGE", OBJ + "toc_link_obj.gif"},
		{"IMG_UPDATE_IMAGE", OBJ + "update.gif"},
		{"IMG_RESET_DEFAULT", OBJ + "reset_default.gif"},
		{"IMG_OBJECT_TYPE_STRING", OBJ + "string.png"},
		{"IMG_OBJECT_TYPE_NUMBER", OBJ + "number.png"},
		{"IMG_OBJECT_TYPE_BOOLEAN", OBJ + "boolean.png"},
		{"IMG_OBJECT_TYPE_COMBO", OBJ + "type_combo.gif"},
		{"IMG_OBJECT_TYPE_LIST", OBJ + "type_list.gif"},
		{"IMG_OBJECT_TYPE_OBJECT", OBJ + "type_container.gif"},
		{"OBJECT_NESTED_SETTING_ICON", OBJ + "nested_setting.gif"},
		{"IMG_OBJECT_DEVICE", OBJ + "icon_chip.png"},
		{"IMG_UP_ARROW", OBJ + "up_arrow.gif"},
		{"IMG_DOWN_ARROW", OBJ + "down_arrow.gif"},
		{"IMG_OBJECT_CHECKBOX_CHECKED", OBJ + "checkbox_checked.png"},
		{"IMG_OBJECT_CHECKBOX_UNCHECKED", OBJ + "checkbox_unchecked.png"},
		{"IMG_ETOOL_EXPAND_ALL", ETOOL + "expandall.gif"},
		{"IMG_ETOOL_COLLAPSE_ALL", ETOOL + "collapseall.gif"},
		{"IMG_ETOOL_GO_PARENT", ETOOL + "go_parent.gif"},
		{"IMG_ETOOL_GO_ROOT", ETOOL + "go_root.gif"}
	};

	/**
	 * Returns the image registry of the framework, creating and filling it on first use.
	 * 
	 * @return The image registry.
	 */
	public static synchronized ImageRegistry getImageRegistry() {
		// Only the first call builds the registry. The method is synchronized so that two first
		// calls cannot build it twice.
		if (imageRegistry == null) {
			imageRegistry = new ImageRegistry(GraphicEditorPlugin.getStandardDisplay());
			Bundle bundle = Platform.getBundle(GraphicEditorPlugin.PLUGIN_ID);
			for (String[] image : IMAGES) {
				// Without the bundle every key is still registered, with the missing-image
				// descriptor.
				ImageDescriptor desc = ImageDescriptor.getMissingImageDescriptor();
				if (bundle != null)
					desc = ImageDescriptor.createFromURL(FileLocator.find(bundle, new Path(pathPreffix + image[1]), null));
				// Keys in IMAGES must be unique, because ImageRegistry.put throws
				// IllegalArgumentException for a key already present.
				imageRegistry.put(image[0], desc);
			}
		}
		return imageRegistry;
	}

	/**
	 * Gets the {@code ImageDescriptor} associated with this key in the image registry.
	 * 
	 * @param key An image registry key.
	 * @return The image descriptor.
	 */
	public static ImageDescriptor getImageDescriptor(String key) {
		return getImageRegistry().getDescriptor(key);
	}

	/**
	 * Gets the {@code Image} associated with this key in the image registry.
	 * 
	 * @param key An image registry key.
	 * @return The image.
	 */
	public static Image getImage(String key) {
		// The registry creates the Image on first request and owns it, so callers must not dispose
		// it.
		return getImageRegistry().get(key);
	}
}
