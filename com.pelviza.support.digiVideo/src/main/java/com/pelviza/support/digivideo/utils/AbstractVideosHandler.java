package com.pelviza.support.digivideo.utils;

import com.pelviza.support.digivideo.core.DigiVideoElement;
import com.pelviza.support.digivideo.core.VideoCategory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Generic abstract class of a DigiVideos Handler. Each subclass provides
 * the {@code parseVideos} and {@code refreshVideosList} implementations.
 *
 */
public abstract class AbstractVideosHandler {

	/**
	 * Key names shared by every subclass, so all parsers read video fields under the same names.
	 */
	protected static final String ID = "id";
	protected static final String TITLE = "title";
	protected static final String DURATION = "duration";
	protected static final String THUMBNAIL = "thumbnail";
	protected static final String URL = "url";
	
	/**
	 * DigiVideoElements list with parsed videos
	 */
	protected ArrayList<DigiVideoElement> digiVideos = new ArrayList<DigiVideoElement>();
	
	/**
	 * VideoCategory list with parsed videos of every category
	 */
	protected ArrayList<VideoCategory> digiCategoryVideos = new ArrayList<VideoCategory>();
	
	/**
	 * {@code String} with the urdl feed
	 */
	protected String videosFeed;
	
	/**
	 * {@code String} with an error message
	 */
	protected String errorMessage;							
	
	/**
	 * Constructor of this class, assigns the feed of this handler
	 */
	public AbstractVideosHandler(String mVideosFeed) {
		videosFeed = mVideosFeed;
	}
	
	/**
	 * Leaves videosFeed null, so the feed must be assigned before refreshVideosList relies on it.
	 */
	public AbstractVideosHandler() {
	}
	
	/**
	 * Takes the videos list from the feed. It can have an specified number.
	 * 
	 * @param videosNumber the number of videos desired
	 * @return a DigiVideoElement array with all the videos
	 */
	public DigiVideoElement[] getVideosList(int videosNumber) {
		
		// If videosNumber is bigger than the DigiVideoElements list,
		// clamps the number to the size of the list. Otherwise reading
		// past the end of the list would fail.
		if(digiVideos.size() < videosNumber) videosNumber = digiVideos.size();
		
		// Builds an array of videosNumber elements and returns it
		DigiVideoElement[] videos = new DigiVideoElement[videosNumber];
		// Zero gives an empty array. The array holds the same element objects as digiVideos, so
		// changing an element also changes the handler's list.
		for(int i = 0; i < videosNumber; i++)
			videos[i] = digiVideos.get(i);
		return videos;
	}
	
	/**
	 * Takes the videos list from the specified array list. It can have an specified number.
	 * 
	 * @param videosNumber the number of videos desired
	 * @return a DigiVideoElement array with all the videos
	 */
	public DigiVideoElement[] getVideosList(ArrayList<DigiVideoElement> list, int videosNumber) {
		
		// If videosNumber is bigger than the given list, clamps the
		// number to the size of the list. Otherwise reading past the
		// end of the list would fail.
		if(list.size() < videosNumber) videosNumber = list.size();
		
		// Builds an array of videosNumber elements and returns it
		DigiVideoElement[] videos = new DigiVideoElement[videosNumber];
		// Same as above: the array holds the caller's element objects, and a zero count gives an
		// empty array.
		for(int i = 0; i < videosNumber; i++)
			videos[i] = list.get(i);
		return videos;
	}
	
	/**
	 * Gets the different categories from the feed.
	 * 
	 * @return a list with every VideoCategory of this feed.
	 */
	public ArrayList<VideoCategory> getCategoryList()
	{
		// Returns the handler's own list, so callers that add or remove categories change what
		// this handler holds.
		return digiCategoryVideos;
	}
	
	/**
	 * Resets the last error message.
	 */
	protected void resetErrorMessage() {
		// Sets an empty string, not null, so after a reset callers can test the message's length
		// to see whether an error occurred.
		errorMessage = "";
	}
	
	/**
	 * Gets the last error message.
	 * 
	 * @return a string with the last error message.
	 */
	public String getErrorMessage() {
		// Returns null if resetErrorMessage has never run and no error was set.
		return errorMessage;
	}
	
	/**
	 * Parses the videos from a InputStream and gets an arrayList of DigiVideoElements.
	 * 
	 * @param stream InputStream video data to parse
	 * @param thumbWidth width of the thumbnail images
	 * @return true if everything is done or false if there's any error.
	 */
	protected abstract boolean parseVideos(InputStream stream, int thumbWidth);
	
	/**
	 * Parses the videos from a Hashmap and gets an arrayList of DigiVideoElements.
	 * 
	 * @param map HashMap with video data to parse
	 * @param thumbWidth the thumbnail width needed
	 * @return true if everything is done or false if there's any error.
	 */
	protected abstract boolean parseVideos(HashMap<String, String> map, int thumbWidth);
	
	/**
	 * Refreshes the list of videos taking it from the urdl.
	 * 
	 * @param thumbWidth width of the thumbnail images
	 * @return true if everything is done or false if there's any error.
	 */
	public abstract boolean refreshVideosList(int thumbWidth);
}
