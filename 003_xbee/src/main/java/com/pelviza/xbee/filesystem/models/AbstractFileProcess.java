package com.pelviza.xbee.filesystem.models;

import com.pelviza.xbee.XBeeDevice;
import com.pelviza.xbee.exceptions.FileSystemException;
import com.pelviza.xbee.filesystem.FileSystemManager;
import com.pelviza.xbee.filesystem.command.CloseFileCommandResponse;
import com.pelviza.xbee.filesystem.command.FileSystemCommandStatus;
import com.pelviza.xbee.filesystem.command.OpenFileCommandResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for a file operation that opens a file, repeats a specific command, then closes the
 * file and releases its path ID.
 */
public abstract class AbstractFileProcess {

	// Variables.
	protected final FileSystemManager manager;
	
	protected final String filePath;
	protected int fileID;
	protected final long timeout;
	protected long fileSize;
	
	protected int statusInt;
	
	private int cpID;
	private boolean running = false;
	private boolean opened = false;
	
	protected IFileProcessListener listener;
	
	public AbstractFileProcess(FileSystemManager manager, FileSystemElement fileElement, long timeout) {
		this(manager, fileElement.getPath(), timeout);
	}
	
	/**
	 * Creates a new {@code AbstractFileProcess}.
	 * 
	 * @param manager File system manager of the associated XBee.
	 * @param filePath Path of the file to process.
	 * @param timeout The receive timeout in milliseconds.
	 */
	public AbstractFileProcess(FileSystemManager manager, String filePath, long timeout) {
		this.manager = manager;
		this.filePath = FileSystemManager.normalizePath(filePath);
		this.timeout = timeout;
		
		// -1 in these fields means not yet known or not yet assigned.
		this.fileID = -1;
		this.fileSize = -1;
		this.cpID = -1;
		this.statusInt = -1;
	}
	
	/**
	 * Indicates whether the file process is in progress.
	 * 
	 * @return {@code true} if the process is in progress, {@code false} otherwise.
	 */
	public boolean isRunning() {
		return this.running;
	}
	
	/**
	 * Retrieves the file process operation status.
	 * 
	 * @return The file process operation status. Depending on the status 
	 *         the file process has more specific information about the error. 
	 *         Check the returned status and specific type for more details.
	 */
	public int getStatus() {
		return this.statusInt;
	}
	
	/**
	 * Retrieves the maximum number of bytes that the XBee device associated 
	 * with the FileSystemManager can send in a single transmission.
	 * 
	 * @return The number of bytes that the XBee device can send in a single transmission.
	 */
	public int getBlockSize() {
		return getBlockSize(0);
	}
	
	/**
	 * Updates the process status if not running and starts it. If already running,
	 * it executes the corresponding process specific file operation command 
	 * request.
	 * <p>
	 * If the process is/was running and the last parameter is {@code true}, it will 
	 * stop the file process regardless of the result.
	 * </p>
	 *  
	 * @param last The file process. {@code true} if it should stop as soon as possible, 
	 *             {@code false} otherwise.
	 * 
	 * @throws FileSystemException if an error occurs during the process.
	 */
	protected void next(boolean last) throws FileSystemException {
		// A status of -1 means nothing has run yet, which is not treated as an error.
		boolean error = this.statusInt != -1 && this.statusInt != FileSystemCommandStatus.SUCCESS.getID();
		
		// If it is not running, open/create now the file.
		if (this.fileID < 1 && !this.opened && !error) {
			// Call this method to open the file
			startProcess();
			// If there was an error when opening the file, this method must finish 
			//  regardless of the state.
			if (this.fileID == -1
					|| this.cpID == -1) return;
		}
		
		boolean rLast = false;
		if (!error) 
			rLast = executeSpecificCommand();
		
		// The file is closed at most once, because endProcess clears the opened flag.
		if (this.opened
				&& (last || rLast || error)) {
			endProcess();
		}
	}
	
	/**
	 * Starts the file process.
	 * 
	 * @throws FileSystemException if an error occurs during the operation.
	 */
	protected void startProcess() throws FileSystemException {
		// Start the process.
		this.running = true;
		this.statusInt = -1;
		
		// Change directory to the file location.
		this.cpID = 0;
		PathElement fPath = this.manager.cdToExecute(this.filePath, this.cpID, this.timeout);
		this.cpID = fPath.getPathID();
		
		OpenFileCommandResponse openFileResponse = this.manager.processOpenFile(fPath.getPath(), this.cpID, getOpenFlags(), this.timeout);
		this.statusInt = openFileResponse.getStatusInt();
		this.fileID = openFileResponse.getFileID();
		this.fileSize = openFileResponse.getSize();
		// A newly created empty file is reported as size -1, the same value as an unknown size.
		if (this.fileSize == 0 && (getOpenFlags() & FileOpenRequestOption.CREATE) > 0)
			this.fileSize = -1;
		
		this.opened = this.statusInt == FileSystemCommandStatus.SUCCESS.getID();
		if (!this.opened) {
			// A path ID is released only if one greater than 0 was obtained.
			if (this.cpID > 0)
				this.manager.processReleasePathID(this.cpID, this.timeout);
			this.running = false;
			notifyFinished();
		}
	}
	
	/**
	 * Stops the file process.
	 * 
	 * @throws FileSystemException if an error occurs during the operation.
	 */
	protected void endProcess() throws FileSystemException {
		int closeStatus = -1;
		
		if (this.fileID > 0) {
			CloseFileCommandResponse closeResponse = this.manager.processCloseFile(this.fileID, this.timeout);
			closeStatus = closeResponse.getStatusInt();
		}
		
		if (this.cpID > 0)
			this.manager.processReleasePathID(this.cpID, this.timeout);
		this.opened = false;
		this.running = false;
		// The close status replaces the process status only if nothing failed before, so the first
		// error is kept.
		if (this.statusInt == -1
				|| this.statusInt == FileSystemCommandStatus.SUCCESS.getID())
			this.statusInt = closeStatus;
		// On success endProcess does not call notifyFinished; only failures are reported here.
		if (this.statusInt != -1
				&& this.statusInt != FileSystemCommandStatus.SUCCESS.getID()) {
			notifyFinished();
		}
	}
	
	protected int getBlockSize(int extraDataLength) {
		XBeeDevice xbeeDevice = this.manager.getXBeeDevice();
		int numBytes = this.manager.getNP();
		// When getNP returns -1, 64 is used and extraDataLength is not subtracted.
		if (numBytes == -1) {
			numBytes = 64;
		} else {
			numBytes = this.manager.getNP() - extraDataLength;
		}
		if (xbeeDevice.isRemote()) {
			int configMax = xbeeDevice.getOTAMaxBlockSize();
			// A remote OTA limit of 0 means no cap. For example, NP 100 with cap 64 gives 64.
			numBytes = configMax != 0 ? Math.min(configMax, numBytes) : numBytes;
		}
		// Fall back to the default block size if the result is not positive.
		if (numBytes < 1) numBytes = 64;
		return numBytes;
	}
	
	protected List<Byte> bytesToList(byte[] bytes) {
		List<Byte> bytesList = new ArrayList<>();
		for (byte b:bytes) bytesList.add(b);
		return bytesList;
	}
	
	protected abstract int getOpenFlags();

	protected abstract boolean executeSpecificCommand() throws FileSystemException;

	protected abstract void notifyFinished() throws FileSystemException;	
}
