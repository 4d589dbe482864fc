package com.pelviza.xbee.build;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * Initializes the image registry for XBee build plugin UI.
 * 
 */
public class XBeeBuildUIImages {
	// Constants.
	private static final String pathPreffix = "icons/full/"; //$NON-NLS-1$
	// Subdirectories.
	private static final String WIZBAN = "wizban/"; //$NON-NLS-1$
	private static final String OBJ = "obj16/"; //$NON-NLS-1$
	private static final String ETOOL = "etool16/"; //$NON-NLS-1$
	private static final String IMAGES = "images/"; //$NON-NLS-1$

	// Paths to the icons used in the plugin.
	public static final String OBJECT_XBEE = pathPreffix + OBJ + "xbee_icon.png"; //$NON-NLS-1$
	public static final String OBJECT_XBEE_SAMPLE = pathPreffix + OBJ + "xbee_sample_icon.png"; //$NON-NLS-1$
	public static final String OBJECT_FOLDER = pathPreffix + OBJ + "fldr_obj.gif"; //$NON-NLS-1$
	public static final String OBJECT_PRJ_XBEE = pathPreffix + OBJ + "xbee_prj_icon.png"; //$NON-NLS-1$
	public static final String OBJECT_PRJ_BOOTLOADER = pathPreffix + OBJ + "bootloader_prj_icon.png"; //$NON-NLS-1$
	public static final String WIZ_XBEE_PRJ = pathPreffix + WIZBAN + "xbee_project_wiz.png"; //$NON-NLS-1$
	public static final String IMAGE_BOOTLOADER = pathPreffix + IMAGES + "boot_image.png"; //$NON-NLS-1$

	// Constants for images in the registry.
	public static final String IMG_OBJECT_XBEE = "IMG_OBJECT_XBEE"; //$NON-NLS-1$
	public static final String IMG_OBJECT_XBEE_SAMPLE = "IMG_OBJECT_XBEE_SAMPLE"; //$NON-NLS-1$
	public static final String IMG_OBJECT_FOLDER = "IMG_OBJECT_FOLDER"; //$NON-NLS-1$
	public static final String IMG_OBJECT_PRJ_XBEE = "IMG_OBJECT_PRJ_XBEE"; //$NON-NLS-1$
	public static final String IMG_OBJECT_PRJ_BOOTLOADER = "IMG_OBJECT_PRJ_BOOTLOADER"; //$NON-NLS-1$
	public static final String IMG_WIZ_XBEE_PRJ = "IMG_WIZ_XBEE_PRJ"; //$NON-NLS-1$
	public static final String IMG_IMAGE_BOOTLOADER = "IMG_IMAGE_BOOTLOADER"; //$NON-NLS-1$

	// Image registry of the plugin.
	private static ImageRegistry imageRegistry;

	/**
	 * Initializes the image registry that contains all the images used in 
	 * the plugin. Records it in the image registry.
	 * 
	 * @return The image registry created.
	 */
	public static synchronized ImageRegistry initializeImageRegistry() {
		// Creates the registry only once, on the first call. The method is synchronized so two
		// threads cannot both see null and build two registries.
		if (imageRegistry == null) {
			// The registry is tied to the standard display, so the images it creates are released
			// when that display is disposed.
			imageRegistry = new ImageRegistry(XBeeBuildPlugin.getStandardDisplay());
			declareImages();
		}
		return imageRegistry;
	}

	/**
	 * Returns the image associated with the given key in the
	 * plugin images registry.
	 * 
	 * @param key The key of the image to return.
	 * @return The image or {@code null} if there is not an image with the
	 *         given key in the registry.
	 */
	public static Image getImage(String key) {
		return getImageRegistry().get(key);
	}

	/**
	 * Returns the image descriptor associated with the given key
	 * in the plugin images registry.
	 * 
	 * @param key The key of the image descriptor to return.
	 * @return The image descriptor or {@code null} if there is not an image
	 *         descriptor with the given key in the registry.
	 */
	public static ImageDescriptor getImageDescriptor(String key) {
		return getImageRegistry().getDescriptor(key);
	}

	/**
	 * Returns the image registry for XBee build services UI.
	 * 
	 * @return The XBee build image registry.
	 */
	public static ImageRegistry getImageRegistry() {
		// This null check is done without the lock. When two callers race, the synchronized
		// initializer repeats the check, so only one registry is ever built.
		if (imageRegistry == null)
			initializeImageRegistry();
		return imageRegistry;
	}

	/**
	 * Loads all the images used in the plugin and associates them with their
	 * registry keys.
	 */
	private static void declareImages() {
		declareRegistryImage(IMG_OBJECT_XBEE, OBJECT_XBEE);
		declareRegistryImage(IMG_OBJECT_XBEE_SAMPLE, OBJECT_XBEE_SAMPLE);
		declareRegistryImage(IMG_OBJECT_FOLDER, OBJECT_FOLDER);
		declareRegistryImage(IMG_OBJECT_PRJ_XBEE, OBJECT_PRJ_XBEE);
		declareRegistryImage(IMG_OBJECT_PRJ_BOOTLOADER, OBJECT_PRJ_BOOTLOADER);
		declareRegistryImage(IMG_WIZ_XBEE_PRJ, WIZ_XBEE_PRJ);
		declareRegistryImage(IMG_IMAGE_BOOTLOADER, IMAGE_BOOTLOADER);
	}

	/**
	 * Adds an image descriptor to the plugin image registry.
	 * 
	 * @param key The key of the image to add.
	 * @param path The path of the image's file.
	 */
	private static final void declareRegistryImage(String key, String path) {
		// If the bundle cannot be resolved, the key still gets the missing-image descriptor, so
		// lookups return a placeholder rather than null.
		ImageDescriptor desc = ImageDescriptor.getMissingImageDescriptor();
		Bundle bundle = Platform.getBundle("com.pelviza.xbee.build"); //$NON-NLS-1$
		URL url = null;
		if (bundle != null) {
			// The path is resolved relative to the root of the bundle, for example
			// "icons/full/obj16/xbee_icon.png".
			url = FileLocator.find(bundle, new Path(path), null);
			desc = ImageDescriptor.createFromURL(url);
		}
		// Called only from declareImages while the registry is being initialized, so imageRegistry
		// is already non-null here.
		imageRegistry.put(key, desc);
	}
}
