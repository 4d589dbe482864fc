package com.pelviza.xbee.editor.ui;

import com.pelviza.xbee.editor.XBeeEditorPlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

public class XBeeEditorUIImages {

	// The image registry containing <code>Image</code>s and <code>ImageDescriptor</code>s'
	public static ImageRegistry imageRegistry;
	
	// The base URL for GIF file icons
	public static URL fgIconBaseURL;
	
	// The path suffixes for the different type of icons
	public static final String pathPreffix = "icons/full/";
	public static final String ETOOL = "etool16/";
	public static final String WIZBAN = "wizban/";
	public static final String OVR = "ovr16/";
	public static final String OBJ = "obj16/";
	public static final String IMAGES = "images/";
	
	static {
		try {
			// This runs when the class is first loaded, so the editor plugin must already be
			// started or getPlugin() is null. All icon URLs built by makeIconFileURL are resolved
			// against this base.
			fgIconBaseURL = new URL(XBeeEditorPlugin.getPlugin().getBundle().getEntry("/"), pathPreffix);
		} catch (MalformedURLException e) {
			// should not happen
			XBeeEditorPlugin.getPlugin().logError("", e);
		}
	}


	
	//---------------------------------	
	// The constants for XBee icons
	//---------------------------------	
		
	/**
	 * "Callback" small icon constant
	 */
	public static final String OBJECT_CALLBACK = pathPreffix + OBJ + "callback.gif";

	/**
	 * "Binary" small icon constant
	 */
	public static final String OBJECT_BINARY = pathPreffix + OBJ + "binary.png";
	
	/**
	 * "Template" small icon constant
	 */
	public static final String OBJECT_TEMPLATE = pathPreffix + OBJ + "template_icon.png";
	
	/**
	 * "XBeeEditor" small icon constant
	 */
	public static final String OBJECT_EDITOR_ICON = pathPreffix + OBJ + "xbee_editor.png";
	
	//---------------------------------
	
	public static final String IMAGES_S2B_LAYOUT = pathPreffix + IMAGES + "xbeepros2b.svg";
	
	/**
	 * These layout paths match MODULE_IMAGE_S2B and MODULE_IMAGE_S2C in XBeeEditorPlugin, so both
	 * need to change together.
	 */
	public static final String IMAGES_S2C_LAYOUT = pathPreffix + IMAGES + "xbeepros2c.svg";
	

	//---------------------------------	
	
	/**
	 * "Resolutor" wizard icon constant
	 */
	public static final String RESOLUTOR_WIZARD = pathPreffix + WIZBAN + "resolutor.png";
	

	//---------------------------------
	// END XBee icons
	//---------------------------------
	
	// Image registry keys
	public static final String IMG_OBJECT_CALLBACK = "IMG_OBJECT_CALLBACK";
	/**
	 * Registry keys are separate from file paths. Look up images with these keys, not with the
	 * path constants.
	 */
	public static final String IMG_OBJECT_BINARY = "IMG_OBJECT_BINARY";
	public static final String IMG_OBJECT_TEMPLATE = "IMG_OBJECT_TEMPLATE";
	public static final String IMG_OBJECT_EDITOR_ICON = "IMG_OBJECT_EDITOR_ICON";
	public static final String IMG_IMAGES_S2B_LAYOUT = "IMG_IMAGES_S2B_LAYOUT";
	public static final String IMG_IMAGES_S2C_LAYOUT = "IMG_IMAGES_S2C_LAYOUT";
	public static final String IMG_RESOLUTOR_WIZARD = "IMG_RESOLUTOR_WIZARD";
	
	// file resources
	
	public static void declareRegistryImage(String key, String path){
		
		// This duplicates XBeeEditorPlugin.PLUGIN_ID and has to stay equal to it so the bundle
		// lookup finds the editor plugin.
		final String PLUGIN_ID = "com.pelviza.xbee.editor";
		
		ImageDescriptor desc= ImageDescriptor.getMissingImageDescriptor();        
        Bundle bundle= Platform.getBundle(PLUGIN_ID);        
        URL url= null;

        if (bundle != null) {
                // FileLocator.find returns null when the path is not in the bundle. The
                // missing-image descriptor is only kept when the bundle itself cannot be found.
                url= FileLocator.find(bundle, new Path(path), null);
                desc= ImageDescriptor.createFromURL(url);            
        }
        // declareImages must run only after imageRegistry has been created, as
        // initializeImageRegistry does. Otherwise this put fails on a null registry.
        imageRegistry.put(key, desc);
        
        }
        
        protected static void declareImages() {
	
        declareRegistryImage(IMG_OBJECT_CALLBACK, OBJECT_CALLBACK);
        declareRegistryImage(IMG_OBJECT_BINARY, OBJECT_BINARY);
        declareRegistryImage(IMG_OBJECT_TEMPLATE, OBJECT_TEMPLATE);
        declareRegistryImage(IMG_OBJECT_EDITOR_ICON, OBJECT_EDITOR_ICON);
        declareRegistryImage(IMG_IMAGES_S2B_LAYOUT, IMAGES_S2B_LAYOUT);
        declareRegistryImage(IMG_IMAGES_S2C_LAYOUT, IMAGES_S2C_LAYOUT);
        declareRegistryImage(IMG_RESOLUTOR_WIZARD, RESOLUTOR_WIZARD);
    }
        
	protected static URL makeIconFileURL(String prefix, String name) {
		StringBuffer buffer= new StringBuffer(prefix);
		buffer.append(name);
		try {
			return new URL(fgIconBaseURL, buffer.toString());
		} catch (MalformedURLException e) {	
			// should not happen
			XBeeEditorPlugin.getPlugin().logError("", e);
			// Callers get null when the URL cannot be built, and create() passes that straight on
			// to ImageDescriptor.createFromURL.
			return null;
		}
	}

	protected static ImageDescriptor create(String prefix, String name) {
		return ImageDescriptor.createFromURL(makeIconFileURL(prefix, name));
	}

	//---------------------------------
	// END File resources
	//---------------------------------
	
	/**
	 * Initializes the image registry by declaring all the required
	 * graphics. This involves creating JFace image descriptors and
	 * describing how to create them from a file.
	 * <p>
	 * The plugin registry contains artifacts in the form of images. The 
	 * images are described in the plugin class so that the images can 
	 * be used throughout the workbench in a consistent manner.
	 */
	public static synchronized ImageRegistry initializeImageRegistry() {
		
		// The method is synchronized so the registry is created and filled at most once, even when
		// several threads ask for it.
		if(imageRegistry == null){
			// The registry is bound to the display of the calling thread, or to the default
			// display when that thread has none.
			imageRegistry = new ImageRegistry(XBeeEditorPlugin.getStandardDisplay());
			declareImages();
		}
		return imageRegistry;
	};
	
	/**
	 * gets the XBee editor image registry, same as initializeImageRegistry
	 * 
	 * @return an image registry
	 */
	public static ImageRegistry getImageRegistry(){
		
		// This null check is not synchronized, but the initializer checks again under its lock, so
		// a race still leads to a single registry.
		if(imageRegistry == null)
			initializeImageRegistry();
		
		return imageRegistry;
	}
	
	/**
	 * Gets the <code>ImageDescriptor</code> associated with this key in the image registry 
	 * 
	 * @param key An image registry key
	 * @return the <code>ImageDescriptor</code>
	 */
	public static ImageDescriptor getImageDescriptor(String key){
		return getImageRegistry().getDescriptor(key);
	}
	
	/**
	 * Gets the <code>Image</code> associated with this key in the image registry 
	 * 
	 * @param key An image registry key
	 * @return the <code>Image</code>
	 */
	public static Image getImage(String key){
		return getImageRegistry().get(key);
	}
}
