package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.exceptions.FileSystemException;

/**
 * Listener to handle processing of a file.
 */
public interface IFileProcessListener {
	/**
	 * After a read operation, returns on this method the 
	 * read data along with the progress as a percentage.
	 * 
	 * @param chunkData Byte array with the data available.
	 * @param progressPercentage Percentage of the completed file.
	 * @param initPosition Init position of the chunk data.
	 * @param readDataLength Length of the chunk data.
	 * 
	 * @throws FileSystemException If the file cannot be defined as complete.
	 */
	public void dataRead(byte[] chunkData, float progressPercentage, long initPosition, int readDataLength) throws FileSystemException;
	
	/**
	 * After a write operation, returns the progress as a percentage.
	 * 
	 * @param sentBytes Amount of bytes written.
	 * @param progressPercentage Progress of the operation.
	 * @param totalBytes Total bytes of the operation.
	 * 
	 * @throws FileSystemException If the file cannot be defined as complete.
	 */
	public void dataWritten(int sentBytes, float progressPercentage, int totalBytes) throws FileSystemException;
}
