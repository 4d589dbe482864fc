package com.pelviza.support.digivideo.core;

import com.pelviza.support.digivideo.DigiVideoPlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * One video of the YouTube feed or of a Digi Channel category.
 */
public class DigiVideoElement {

	/**
	 * Text fields start empty rather than null, so the getters return null only after a setter was
	 * given null.
	 */
	private String id = ""; //$NON-NLS-1$
	private String title = ""; //$NON-NLS-1$
	private String description = ""; //$NON-NLS-1$
	//Duration in seconds
	private long duration = 0;
	private String imageURL;
	//Thumbnail, owned by this element: the handlers dispose it
	private Image image;
	private String url = ""; //$NON-NLS-1$
	private String date = ""; //$NON-NLS-1$
	private String views = ""; //$NON-NLS-1$
	//DigiVideoPlugin.YOUTUBE_VIDEO or DigiVideoPlugin.DIGI_CHANNEL_VIDEO
	private int type;
	private String server = ""; //$NON-NLS-1$
	private boolean newVideo = false;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Gets the duration of the video
	 * 
	 * @return the duration in seconds
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * Sets the duration of the video
	 * 
	 * @param seconds
	 * 				the duration in seconds; a value that is not a number gives 0
	 */
	public void setDuration(String seconds) {
		try {
			// Blanks around the number are ignored. Null, or text such as "90s", leaves the
			// duration at 0.
			duration = Long.parseLong(seconds.trim());
		} catch (NumberFormatException | NullPointerException e) {
			duration = 0;
		}
	}

	/**
	 * Loads the thumbnail of the video from its URL. A thumbnail that cannot be loaded gives the
	 * missing image.
	 * 
	 * @param imageUrl
	 * 				URL of the thumbnail
	 */
	public void setImage(String imageUrl) {
		ImageDescriptor descriptor;
		try {
			descriptor = ImageDescriptor.createFromURL(new URL(imageUrl));
		} catch (MalformedURLException e) {
			descriptor = ImageDescriptor.getMissingImageDescriptor();
		}
		// A URL that parses but cannot be read also yields the missing image, because createImage
		// returns that image on error. The image is created on the standard display.
		image = descriptor.createImage(DigiVideoPlugin.getStandardDisplay());
	}

	/**
	 * Gets the thumbnail of the video, never null: without a thumbnail it is the missing image.
	 */
	public Image getImage() {
		// The missing image is created on the first call and then kept, so the element owns it and
		// it is disposed like a loaded thumbnail.
		if (image == null)
			image = ImageDescriptor.getMissingImageDescriptor().createImage(DigiVideoPlugin.getStandardDisplay());
		return image;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	/**
	 * Tells whether the thumbnail URL of the video is set
	 */
	public boolean hasThumb() {
		// Only the URL given to setImageURL counts. setImage does not set it, so a loaded
		// thumbnail alone leaves this false.
		return imageURL != null;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Gets the repository site the video was listed by, ending with '/'
	 */
	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public boolean isNewVideo() {
		return newVideo;
	}

	public void setNewVideo(boolean newVideo) {
		this.newVideo = newVideo;
	}
}
