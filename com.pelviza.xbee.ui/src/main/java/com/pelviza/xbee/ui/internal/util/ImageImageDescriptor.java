package com.pelviza.xbee.ui.internal.util;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * Simple adapter that creates an {@link org.eclipse.jface.resource.ImageDescriptor} given an
 * {@link org.eclipse.swt.graphics.Image}
 *
 */
public class ImageImageDescriptor extends ImageDescriptor
{
	private Image fImage;

	/**
	 * Constructor.
	 * 
	 * @param image The image to convert as descriptor image.
	 */
	public ImageImageDescriptor(Image image)
	{
		// The image is kept by reference, not copied; a null image makes getImageData, equals and
		// hashCode throw.
		fImage = image;
	}

	/**
	 * Returns the image data.
	 * 
	 * @return The image data of the image.
	 * 
	 * @see org.eclipse.jface.resource.ImageDescriptor#getImageData()
	 */
	@Override
	public ImageData getImageData()
	{
		// The data comes from the wrapped image on every call, so the image must stay undisposed
		// while this descriptor is in use.
		return fImage.getImageData();
	}

	/**
	 * Compares this {@code ImageImageDescriptor} object to another object.
	 * 
	 * <p>A descriptor is considered to be <em>equal to</em> another
	 * object if both are of the same class and they have equal images.</p>
	 * 
	 * @param obj The other object to compare.
	 * 
	 * @return {@code true} if this object is equal to the {@code obj} argument, {@code false} otherwise.
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Requiring the exact same runtime class, not instanceof, keeps equals symmetric if a
		// subclass is ever compared with this class.
		if (obj != null && this.getClass().equals(obj.getClass()))
		{
			if (fImage.equals(((ImageImageDescriptor)obj).fImage))
				return true;
		}
		return false;
	}

	/**
	 * Returns a hash code value for the object.
	 *
	 * @return A hash code value for this object.
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Hashing the wrapped image alone matches equals, which compares only that image, so equal
		// descriptors share a hash code.
		return fImage.hashCode();
	}
}
