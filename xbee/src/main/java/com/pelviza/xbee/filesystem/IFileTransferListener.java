package com.pelviza.xbee.filesystem;

/**
 * Listener to handle transfer of files.
 */
public interface IFileTransferListener {
	
	/**
	 * Returns on this method the progress as a percentage.
	 * 
	 * @param progressPercentage Progress of the operation.
	 * @param currentFileName Current file being processed.
	 * @param currentStatus Current status of the processed file.
	 */
	public void updateProgress(float progressPercentage, String currentFileName, String currentStatus);
	
}
