package com.pelviza.xbee.ui.internal.util;

import com.pelviza.xbee.ui.XBeeUIImages;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Image of a component or setting with an overlay in its lower left corner that tells its
 * state. The flag {@code 64} draws the error overlay.
 */
public class XBeeComponentImageDescriptor extends CompositeImageDescriptor {

	/** Flag of the error overlay. */
	private static final int ERROR = 64;

	private ImageDescriptor fBaseImage;
	private int fFlags;
	private Point fSize;

	/**
	 * Creates the descriptor.
	 * 
	 * @param baseImage Image to decorate.
	 * @param flags Overlays to draw.
	 * @param size Size of the resulting image.
	 */
	public XBeeComponentImageDescriptor(ImageDescriptor baseImage, int flags, Point size) {
		fBaseImage = baseImage;
		fFlags = flags;
		fSize = size;
	}

	@Override
	protected Point getSize() {
		return fSize;
	}

	@Override
	protected void drawCompositeImage(int width, int height) {
		ImageData bg = fBaseImage.getImageData();
		// Without data for the base image, the default image data of CompositeImageDescriptor is
		// drawn.
		if (bg == null)
			bg = DEFAULT_IMAGE_DATA;
		drawImage(bg, 0, 0);
		// Any flag bits other than the error bit are ignored.
		if ((fFlags & ERROR) != 0) {
			ImageData data = XBeeUIImages.DESC_OVR_ERROR.getImageData();
			// The overlay sits at the bottom. Example: a size 16 high and an overlay 7 high draw
			// it at y = 9.
			if (data != null)
				drawImage(data, 0, getSize().y - data.height);
		}
	}

	@Override
	public boolean equals(Object object) {
		// Only the exact same class is equal; a subclass never is.
		if (object == null || !getClass().equals(object.getClass()))
			return false;
		XBeeComponentImageDescriptor other = (XBeeComponentImageDescriptor) object;
		return fBaseImage.equals(other.fBaseImage) && fFlags == other.fFlags && fSize.equals(other.fSize);
	}

	@Override
	public int hashCode() {
		// Agrees with equals, which the image registry relies on as a key.
		return fBaseImage.hashCode() ^ fFlags ^ fSize.hashCode();
	}
}
