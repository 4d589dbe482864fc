/*
 * Pairs a path ID with a relative path; startProcess keeps the ID as cpID and opens the file by
 * the path.
 */
package com.pelviza.xbee.filesystem.models;

public class PathElement {
	
	private final int pathID;
	private final String relPath;

	public PathElement(int pathID, String relPath) {
		this.pathID = pathID;
		this.relPath = relPath;
	}
	
	public int getPathID() {
		return this.pathID;
	}
	
	public String getPath() {
		return this.relPath;
	}
}
