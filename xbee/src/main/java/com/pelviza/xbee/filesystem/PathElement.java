package com.pelviza.xbee.filesystem;

/**
 * This class represents a path element, and consist of a path ID and the relative path.
 * 
 */
public class PathElement {
	
	private final int pathID;
	private final String relPath;
	
	/**
	 * Creates a new instance of the {@code PathElement} class with a provided ID and relative path.
	 * 
	 * @param pathID The ID of the path element.
	 * @param relPath The relative path of the path element.
	 * 
	 * @see #getPathID()
	 * @see #getPath()
	 */
	public PathElement(int pathID, String relPath) {
		// Both values are stored as given, with no check. A null or empty path is kept as is.
		this.pathID = pathID;
		this.relPath = relPath;
	}
	
	/**
	 * Returns the path element ID.
	 * 
	 * @return The path ID of the path element.
	 */
	public int getPathID() {
		return pathID;
	}
	
	/**
	 * Returns the relative path of the path element.
	 * 
	 * @return The relative path of the path element.
	 */
	public String getPath(){
		return relPath;
	}
}
