package com.pelviza.support.digivideo.core;

import java.util.ArrayList;

/**
 * A category of the Digi Channel and its videos.
 */
public class VideoCategory {

	private final String id;
	private final ArrayList<DigiVideoElement> items = new ArrayList<DigiVideoElement>();

	public VideoCategory(String id) {
		this.id = id;
	}

	/**
	 * Gets the id of the category, which is also its name.
	 */
	public String getId() {
		return id;
	}

	/**
	 * This is the live list, so adding to it changes the category and getSize.
	 */
	public ArrayList<DigiVideoElement> getItems() {
		return items;
	}

	public void addItem(DigiVideoElement video) {
		items.add(video);
	}

	public int getSize() {
		return items.size();
	}
}
