package com.pelviza.xbee.filesystem.models;

/**
 * This interface defines methods used to know the progress of a file 
 * operation.
 */
public interface IFileTransferListener {

	/**
	 * Called each time a read/write operation has finished.
	 * 
	 * @param percentage The percentage of the file that has been transferred.
	 * @param filePath The path of the file being transferred.
	 * @param fileType The type of the file being transferred.
	 */
	public void updateProgress(float percentage, String filePath, String fileType);
}
