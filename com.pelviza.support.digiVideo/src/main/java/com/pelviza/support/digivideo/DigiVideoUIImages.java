/*
 * Builds one shared JFace image registry for the plug-in on first use and maps each IMG_* key to
 * an icon path under icons/ inside the bundle. getImage and getImageDescriptor both go through
 * getImageRegistry, which calls the synchronized initializer the first time it runs. The
 * initializer creates the registry on the plug-in's standard display and declares every key. The
 * registry stores descriptors, so an Image is created only when a key is first asked for.
 */
package com.pelviza.support.digivideo;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * Helper class to get the icons used to decorate views.
 */
public class DigiVideoUIImages {

	/**
	 * Stays null until the first initializeImageRegistry call, and declareRegistryImage writes
	 * into it directly.
	 */
	private static ImageRegistry imageRegistry;
	
	private static final String pathPreffix = "icons/"; //$NON-NLS-1$
	private static final String OBJ= "obj16/" ; //$NON-NLS-1$
	private static final String ETOOL= "etool16/" ; //$NON-NLS-1$
	private static final String IMAGES = "images/"; //$NON-NLS-1$
	
	//Icons of a videos object
	public static final String OBJ_NEW_ITEM=pathPreffix+OBJ+"New_icon.png"; //$NON-NLS-1$
	/**
	 * Paths are relative to the bundle root; for example, OBJ_YOUTUBE becomes
	 * "icons/obj16/Youtube_icon.png".
	 */
	public static final String OBJ_YOUTUBE=pathPreffix+OBJ+"Youtube_icon.png"; //$NON-NLS-1$
	public static final String OBJ_DIGI_CHANNEL=pathPreffix+OBJ+"digi_channel.jpg"; //$NON-NLS-1$
	
	
	public static final String ETOOL_VIDEO=pathPreffix+ETOOL+"video_normal.png"; //$NON-NLS-1$
	public static final String ETOOL_VIDEO_BLINK=pathPreffix+ETOOL+"video_blink.png"; //$NON-NLS-1$
	public static final String ETOOL_VIDEO_MARK_AS_READ=pathPreffix+ETOOL+"mark-read-icon.png"; //$NON-NLS-1$

	
	public static final String REFRESH_VIDEO=pathPreffix+IMAGES+"refreshing.png"; //$NON-NLS-1$
	
	public static final String LICENSE_KEY=pathPreffix+IMAGES+"keys_image.png"; //$NON-NLS-1$
	
	//The icons of the videos object
	public static final String IMG_OBJ_NEW_ITEM="IMG_OBJ_NEW_ITEM";  //$NON-NLS-1$
	
	/**
	 * Each key is paired with exactly one path in declareImages, and lookups with an undeclared
	 * key find nothing.
	 */
	public static final String IMG_OBJ_YOUTUBE="IMG_OBJ_YOUTUBE";  //$NON-NLS-1$
	public static final String IMG_OBJ_DIGI_CHANNEL="IMG_OBJ_DIGI_CHANNEL";  //$NON-NLS-1$
	
	public static final String IMG_ETOOL_VIDEO="IMG_ETOOL_VIDEO";  //$NON-NLS-1$
	public static final String IMG_ETOOL_VIDEO_BLINK="IMG_ETOOL_VIDEO_BLINK";  //$NON-NLS-1$
	public static final String IMG_ETOOL_MARK_AS_READ="IMG_ETOOL_MARK_AS_READ";  //$NON-NLS-1$
	
	
	public static final String IMG_REFRESH_VIDEO="IMG_REFRESH_VIDEO";  //$NON-NLS-1$
	public static final String IMG_LICENSE_KEY="IMG_LICENSE_KEY";  //$NON-NLS-1$
	
	
	/**
	 * Creates the image registry and declares its images, if not done yet.
	 */
	public static synchronized ImageRegistry initializeImageRegistry() {
		// The check runs inside a synchronized method, so concurrent first callers still create a
		// single registry.
		if(imageRegistry==null){
			imageRegistry=new ImageRegistry(DigiVideoPlugin.getStandardDisplay());
			// This must come after the assignment, because declareRegistryImage puts into the
			// static field.
			declareImages();
		}

		return imageRegistry;
	}

	public static Image getImage(String key) {
		return getImageRegistry().get(key);
	}

	public static ImageDescriptor getImageDescriptor(String key) {
		return getImageRegistry().getDescriptor(key);
	}
	
	public static ImageRegistry getImageRegistry() {
		// This check has no lock, but initializeImageRegistry repeats it under the lock.
		if(imageRegistry==null){
			initializeImageRegistry();
		}
		return imageRegistry;
	}

	//Create and put in the ambient the Images used on the views
	private static void declareImages() {
		//New 
		declareRegistryImage(IMG_OBJ_NEW_ITEM,OBJ_NEW_ITEM);
		
		//Vídeos 
	    declareRegistryImage(IMG_OBJ_YOUTUBE,OBJ_YOUTUBE);
		declareRegistryImage(IMG_OBJ_DIGI_CHANNEL,OBJ_DIGI_CHANNEL);
		
		declareRegistryImage(IMG_ETOOL_VIDEO,ETOOL_VIDEO);
		declareRegistryImage(IMG_ETOOL_VIDEO_BLINK,ETOOL_VIDEO_BLINK);
		declareRegistryImage(IMG_ETOOL_MARK_AS_READ,ETOOL_VIDEO_MARK_AS_READ);
	
		
		declareRegistryImage(IMG_REFRESH_VIDEO,REFRESH_VIDEO);
		
		declareRegistryImage(IMG_LICENSE_KEY,LICENSE_KEY);
		
	}

	private final static void declareRegistryImage(String key, String path) {
		// Starting from the missing-image descriptor means the key still maps to a placeholder
		// when the bundle is not installed.
		ImageDescriptor desc = ImageDescriptor.getMissingImageDescriptor();
		Bundle bundle = Platform.getBundle("com.pelviza.support.digiVideo"); //$NON-NLS-1$
		URL url = null;
		if (bundle != null) {
			// FileLocator.find returns null when the bundle has no entry at this path.
			url = FileLocator.find(bundle, new Path(path), null);
			desc = ImageDescriptor.createFromURL(url);
		}
		imageRegistry.put(key, desc);
	}
}
