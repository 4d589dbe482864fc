package com.pelviza.xbee.ui;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * Class centralizes the definition of images used all over the xbee plugin for consistency. 
 *
 */
public class XBeeUIImages {
	
	/**
	 * Base URL for the overlay descriptors, resolved against the bundle root plus the icons
	 * prefix. It stays null if resolving fails.
	 */
	private static URL fgIconBaseURL;
	/**
	 * Created lazily by initializeImageRegistry() and kept for the life of the class. Every
	 * declared key must be put exactly once.
	 */
	private static ImageRegistry imageRegistry;
	
	// Icons paths
	private static final String pathPreffix = "icons/full/";
	
	/**
	 * Subfolder names end in "/" so they join straight onto pathPreffix, e.g. "icons/full/" +
	 * "etool16/" + "build_co.gif".
	 */
	private static final String ETOOL =  "etool16/";
	private static final String WIZBAN = "wizban/";
	private static final String OVR = "ovr16/";
	/**
	 * OBJ icons go into the registry. OVR icons are only built as descriptors through create().
	 */
	private static final String OBJ = "obj16/";
	
	// Toolbar action
	public static final String BUILD_IMAGE = pathPreffix+ETOOL+"build_co.gif";
	public static final String REBUILD_IMAGE = pathPreffix+ETOOL+"rebuild_co.gif";
	public static final String ETOOL_CONFIGURE = pathPreffix+ETOOL+"configure.gif";
	public static final String ETOOL_SELECT_ALL = pathPreffix+ETOOL+"select_all.gif";
	public static final String ETOOL_DESELECT_ALL = pathPreffix+ETOOL+"deselect_all.gif";
	public static final String ETOOL_EXPAND_ALL = pathPreffix+ETOOL+"expandall.gif";
	public static final String ETOOL_COLLAPSE_ALL = pathPreffix+ETOOL+"collapseall.gif";
	public static final String ETOOL_GO_PARENT = pathPreffix+ETOOL+"go_parent.gif";
	public static final String ETOOL_GO_ROOT = pathPreffix+ETOOL+"go_root.gif";
	
	// Preparation objects
	public static final String WARNING_IMAGE = pathPreffix+OBJ+"warning_icon.png";
	public static final String BOOK_IMAGE = pathPreffix+OBJ+"toc_link_obj.gif";
	public static final String UPDATE_IMAGE = pathPreffix+OBJ+"update.gif";
	public static final String XBEE_IMAGE = pathPreffix+OBJ+"xbee_editor.png";
	
	// Configuration editor objects
	public static final String RESET_DEFAULT = pathPreffix+OBJ+"reset_default.gif";
	
	// Configuration object type icons
	public static final String OBJECT_TYPE_STRING = pathPreffix+OBJ+"string.png";
	public static final String OBJECT_TYPE_NUMBER = pathPreffix+OBJ+"number.png";
	public static final String OBJECT_TYPE_BOOLEAN = pathPreffix+OBJ+"boolean.png";
	public static final String OBJECT_TYPE_COMBO = pathPreffix+OBJ+"type_combo.gif";
	public static final String OBJECT_TYPE_LIST = pathPreffix+OBJ+"type_list.gif";
	public static final String OBJECT_TYPE_OBJECT = pathPreffix+OBJ+"type_container.gif";
	public static final String OBJECT_XBEE_ICON = pathPreffix+OBJ+"xbee_icon.png";
	public static final String OBJECT_NESTED_SETTING_ICON = pathPreffix+OBJ+"nested_setting.gif";
	public static final String OBJECT_UP_ARROW = pathPreffix+OBJ+"up_arrow.gif";
	public static final String OBJECT_DOWN_ARROW = pathPreffix+OBJ+"down_arrow.gif";
	public static final String OBJECT_DEVICE = pathPreffix+OBJ+"icon_chip.png";
	
	public static final String OBJECT_CHECKBOX_CHECKED = pathPreffix+OBJ+"checkbox_checked.png";
	public static final String OBJECT_CHECKBOX_UNCHECKED = pathPreffix+OBJ+"checkbox_unchecked.png";
	public static final String OBJECT_CHECKBOX_CHECKED_DISABLED = pathPreffix+OBJ+"checkbox_checked_disabled.png";

	public static final String OBJECT_CALLBACK = pathPreffix+OBJ+"callback.gif";
	
	// Reboot wizard
	public static final String REBOOT_WIZARD = pathPreffix+WIZBAN+"reboot_wiz.gif";
	
	// Resolutor wizard
	public static final String RESOLUTOR_WIZARD = pathPreffix+WIZBAN+"resolutor.png";
	
	// Images Ids 
	
	// Toolbar images
	public static final String IMG_BUILD = "IMG_BUILD";
	/**
	 * Registry keys are plain string ids, separate from the file paths above. Each key is paired
	 * with its path in declareImages().
	 */
	public static final String IMG_REBUILD = "IMG_REBUILD";
	public static final String IMG_ETOOL_CONFIGURE = "IMG_ETOOL_CONFIGURE";
	public static final String IMG_ETOOL_SELECT_ALL = "IMG_ETOOL_SELECT_ALL";
	public static final String IMG_ETOOL_DESELECT_ALL = "IMG_ETOOL_DESELECT_ALL";
	public static final String IMG_ETOOL_EXPAND_ALL = "IMG_ETOOL_EXPAND_ALL";
	public static final String IMG_ETOOL_COLLAPSE_ALL = "IMG_ETOOL_COLLAPSE_ALL";
	public static final String IMG_ETOOL_GO_PARENT = "IMG_ETOOL_GO_PARENT";
	public static final String IMG_ETOOL_GO_ROOT = "IMG_ETOOL_GO_ROOT";
	
	// Preparation objects
	public static final String IMG_WARNING = "IMG_WARNING_IMAGE";
	public static final String IMG_BOOK = "IMG_BOOK_IMAGE";
	public static final String IMG_UPDATE = "IMG_UPDATE_IMAGE";
	public static final String IMG_XBEE = "IMG_XBEE_IMAGE";
	
	// Configuration object type icons
	public static final String IMG_RESET_DEFAULT = "IMG_RESET_DEFAULT";
	public static final String IMG_OBJECT_TYPE_STRING = "IMG_OBJECT_TYPE_STRING";
	public static final String IMG_OBJECT_TYPE_NUMBER = "IMG_OBJECT_TYPE_NUMBER";
	public static final String IMG_OBJECT_TYPE_BOOLEAN = "IMG_OBJECT_TYPE_BOOLEAN";
	public static final String IMG_OBJECT_TYPE_COMBO = "IMG_OBJECT_TYPE_COMBO";
	public static final String IMG_OBJECT_TYPE_LIST = "IMG_OBJECT_TYPE_LIST";
	public static final String IMG_OBJECT_TYPE_OBJECT = "IMG_OBJECT_TYPE_OBJECT";
	/**
	 * These two ids drop the IMG_ prefix but still have to stay unique among all keys, because the
	 * registry refuses a second put for an existing key.
	 */
	public static final String IMG_OBJECT_XBEE_ICON = "OBJECT_XBEE_ICON";
	public static final String IMG_NESTED_SETTING_ICON = "OBJECT_NESTED_SETTING_ICON";
	public static final String IMG_UP_ARROW = "IMG_UP_ARROW";
	public static final String IMG_DOWN_ARROW = "IMG_DOWN_ARROW";
	public static final String IMG_OBJECT_DEVICE = "IMG_OBJECT_DEVICE";
	
	public static final String IMG_OBJECT_CHECKBOX_CHECKED = "IMG_OBJECT_CHECKBOX_CHECKED";
	public static final String IMG_OBJECT_CHECKBOX_UNCHECKED = "IMG_OBJECT_CHECKBOX_UNCHECKED";
	public static final String IMG_OBJECT_CHECKBOX_CHECKED_DISABLED = "IMG_OBJECT_CHECKBOX_CHECKED_DISABLED";
	public static final String IMG_OBJECT_CALLBACK = "IMG_OBJECT_CALLBACK";
	
	// Reboot wizard
	public static final String IMG_REBOOT_WIZARD = "IMG_REBOOT_WIZARD";
	// Resolutor wizard
	public static final String IMG_RESOLUTOR_WIZARD = "IMG_RESOLUTOR_WIZARD";
	
	// The base URL must be set before the image descriptors below are created
	static {
		// Static initializers run in textual order, so this block must stay above the DESC_OVR_*
		// fields that read fgIconBaseURL. Loading this class needs the plug-in to be started
		// already, since getDefault() is dereferenced here.
		try {
			fgIconBaseURL = new URL(XBeeUIPlugin.getDefault().getBundle().getEntry("/"), pathPreffix);
		} catch (MalformedURLException e) {
			// A failure here only gets logged. Later descriptor creation then resolves against a
			// null base.
			XBeeUIPlugin.logError("", e); //$NON-NLS-1$
		}
	}
	
	// Image Descriptors
	public static final ImageDescriptor DESC_OVR_WARNING = create(OVR, "warning_co.gif");
	/**
	 * Built eagerly when the class loads and independent of the image registry. They resolve
	 * through makeIconFileURL against fgIconBaseURL.
	 */
	public static final ImageDescriptor DESC_OVR_ERROR = create(OVR, "error_co.gif");
	
	/**
	 * Initialize the standard imageRegistry. The imageRegistry must be
	 * initialized on the Display thread.
	 */
	public static synchronized ImageRegistry initializeImageRegistry() {
		// The synchronized check-then-create makes sure the registry and its declarations happen
		// only once, even if two threads ask at the same time.
		if (imageRegistry == null) {
            // The registry is tied to this display. Its images are created on that display when
            // first fetched.
            imageRegistry = new ImageRegistry(XBeeUIPlugin.getStandardDisplay());
            // Declaration has to follow assignment, because declareRegistryImage writes into the
            // static field directly.
            declareImages();
        }
        return imageRegistry;
	}
	
	/**
	 * Returns the image registered with the given key, initializing the
	 * image registry if needed.
	 * 
	 * @param key
	 *            Image registry key
	 * @return image associated with the key
	 */
	public static Image getImage(String key){
		// The first call here can create the registry, so the first caller should be on the UI
		// thread.
		return getImageRegistry().get(key);
	}
	
	/**
	 * This is a convenience method to access declared image descriptors
	 * without having to touch the image registry if it has not been
	 * initialized yet.
	 * 
	 * @param key
	 *            Image registry key
	 * @return image descriptor associated with the key
	 */
	public static ImageDescriptor getImageDescriptor(String key) {
		// This still initializes the registry when it has not been created yet.
		return getImageRegistry().getDescriptor(key);
	}
	
	/**
	 * Method that returns the image registry for this plug-in. The image registry contains
	 * icons that may be commonly used in different places.
	 * 
	 * @return The image registry
	 */
	public static ImageRegistry getImageRegistry() {
		// This unsynchronized read only skips the call. Creation itself stays guarded inside
		// initializeImageRegistry().
		if (imageRegistry == null)
			initializeImageRegistry();
		return imageRegistry;
    }
	
	/**
	 * Declare image with its key and file path to be used.
	 */
	private static void declareImages() {
		// Toolbar images
		declareRegistryImage(IMG_BUILD, BUILD_IMAGE);
		declareRegistryImage(IMG_REBUILD, REBUILD_IMAGE);
		declareRegistryImage(IMG_ETOOL_CONFIGURE, ETOOL_CONFIGURE);
		declareRegistryImage(IMG_ETOOL_SELECT_ALL ,ETOOL_SELECT_ALL);
		declareRegistryImage(IMG_ETOOL_DESELECT_ALL ,ETOOL_DESELECT_ALL);
		declareRegistryImage(IMG_ETOOL_EXPAND_ALL ,ETOOL_EXPAND_ALL);
		declareRegistryImage(IMG_ETOOL_COLLAPSE_ALL ,ETOOL_COLLAPSE_ALL);
		declareRegistryImage(IMG_ETOOL_GO_PARENT ,ETOOL_GO_PARENT);
		declareRegistryImage(IMG_ETOOL_GO_ROOT ,ETOOL_GO_ROOT);
		// Preparation objects
		declareRegistryImage(IMG_WARNING, WARNING_IMAGE);
		declareRegistryImage(IMG_BOOK, BOOK_IMAGE);
		declareRegistryImage(IMG_UPDATE, UPDATE_IMAGE);
		declareRegistryImage(IMG_XBEE, XBEE_IMAGE);
		// Configuration editor objects
		declareRegistryImage(IMG_RESET_DEFAULT, RESET_DEFAULT);
		// Configuration object type icons
		declareRegistryImage(IMG_OBJECT_TYPE_STRING, OBJECT_TYPE_STRING);
		declareRegistryImage(IMG_OBJECT_TYPE_NUMBER, OBJECT_TYPE_NUMBER);
		declareRegistryImage(IMG_OBJECT_TYPE_BOOLEAN, OBJECT_TYPE_BOOLEAN);
		declareRegistryImage(IMG_OBJECT_TYPE_COMBO, OBJECT_TYPE_COMBO);
		declareRegistryImage(IMG_OBJECT_TYPE_LIST, OBJECT_TYPE_LIST);
		declareRegistryImage(IMG_OBJECT_TYPE_OBJECT, OBJECT_TYPE_OBJECT);
		declareRegistryImage(IMG_OBJECT_XBEE_ICON, OBJECT_XBEE_ICON);
		declareRegistryImage(IMG_NESTED_SETTING_ICON ,OBJECT_NESTED_SETTING_ICON);
		declareRegistryImage(IMG_UP_ARROW, OBJECT_UP_ARROW);
		declareRegistryImage(IMG_DOWN_ARROW, OBJECT_DOWN_ARROW);
		declareRegistryImage(IMG_OBJECT_DEVICE, OBJECT_DEVICE);
		declareRegistryImage(IMG_OBJECT_CHECKBOX_CHECKED, OBJECT_CHECKBOX_CHECKED);
		declareRegistryImage(IMG_OBJECT_CHECKBOX_UNCHECKED, OBJECT_CHECKBOX_UNCHECKED);
		declareRegistryImage(IMG_OBJECT_CHECKBOX_CHECKED_DISABLED, OBJECT_CHECKBOX_CHECKED_DISABLED);
		declareRegistryImage(IMG_OBJECT_CALLBACK, OBJECT_CALLBACK);
		// Reboot wizard
		declareRegistryImage(IMG_REBOOT_WIZARD, REBOOT_WIZARD);
		// Resolutor wizard
		declareRegistryImage(IMG_RESOLUTOR_WIZARD, RESOLUTOR_WIZARD);
	}

	/**
	 * Declares an Image in the registry table. The path is relative to the
	 * root of the plug-in bundle.
	 * 
	 * @param key 
	 *           The key to use when registering the image.
	 * @param path 
	 *           The full path to the icon.
	 */
	private static final void declareRegistryImage(String key, String path) {
		// If the bundle cannot be found, the key still gets registered, but with the standard
		// missing-image descriptor.
		ImageDescriptor desc = ImageDescriptor.getMissingImageDescriptor();
		Bundle bundle = Platform.getBundle(XBeeUIPlugin.PLUGIN_ID);
		URL url = null;
		if (bundle != null) {
			// The path is relative to the bundle root, e.g. "icons/full/obj16/string.png". find()
			// returns null when the file is not in the bundle.
			url = FileLocator.find(bundle, new Path(path), null);
			desc = ImageDescriptor.createFromURL(url);
		}
		// This must only run after imageRegistry has been assigned. A key that was already
		// declared makes put() fail.
		imageRegistry.put(key, desc);
	}
	
	/**
	 * creates image descriptor from string
	 * 
	 * @param prefix
	 * 			path prefix
	 * @param name
	 * 			path name
	 * @return image descriptor
	 */
	private static ImageDescriptor create(String prefix, String name) {
		return ImageDescriptor.createFromURL(makeIconFileURL(prefix, name));
	}

	/**
	 * Make icon file url
	 * 
	 * @param prefix
	 * 			path prefix
	 * @param name
	 * 			path name
	 * @return path url
	 */
	private static URL makeIconFileURL(String prefix, String name) {
		// Concatenates the folder and the file name, e.g. "ovr16/" + "error_co.gif", which is then
		// resolved relative to fgIconBaseURL.
		StringBuffer buffer = new StringBuffer(prefix);
		buffer.append(name);
		try {
			return new URL(fgIconBaseURL, buffer.toString());
		} catch (MalformedURLException e) {
			XBeeUIPlugin.logError("", e); //$NON-NLS-1$			
		}
		// Null is returned only after a logged MalformedURLException.
		return null;
	}
	
}
