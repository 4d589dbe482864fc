package com.pelviza.xbee.filesystem.models;

import com.pelviza.xbee.exceptions.FileSystemException;

/**
 * This interface defines methods used to know the progress of a file 
 * operation as well as to control the process.
 */
public interface IFileProcessListener {

	/**
	 * Triggered each time a read operation has finished if it returned data.
	 * 
	 * @param readData The read data.
	 * @param progress The progress percentage.
	 * @param readBlocks The number of read blocks.
	 * @param totalBlocks The total number of blocks.
	 * 
	 * @throws FileSystemException if there is any error during this process.
	 */
	public void dataRead(byte[] readData, float progress, long readBlocks, int totalBlocks) throws FileSystemException;
	
	/**
	 * Triggered each time a write operation has finished.
	 * 
	 * @param status The current status of the process. If not 
	 *               {@link com.pelviza.xbee.filesystem.command.FileSystemCommandStatus#SUCCESS} 
	 *               then the process has already stopped. No more methods will 
	 *               be called.
	 * @param progress The progress percentage.
	 * @param bytesWritten The number of written bytes.
	 *               
	 * @throws FileSystemException if there is any error during this process.
	 */
	public void dataWritten(int status, float progress, int bytesWritten) throws FileSystemException;
}
