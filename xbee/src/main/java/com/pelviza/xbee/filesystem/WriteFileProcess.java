package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.exceptions.FileSystemException;

import java.util.Arrays;

public class WriteFileProcess extends AbstractFileProcess{

	private long offset;
	private int options;
	private int numBytes;
	private byte[] data;
	
	
	public WriteFileProcess(FileSystemManager manager, FileSystemElement fileElement, 
			long offset, int options, long timeout, IFileProcessListener listener) {
		this(manager, fileElement.getPath(), offset, options, timeout, listener);
	}

	public WriteFileProcess(FileSystemManager manager, String fileElementPath, 
			long offset, int options, long timeout, IFileProcessListener listener) {
		super(manager, fileElementPath, timeout);
		this.offset = offset;
		this.options = options;
		this.listener = listener;
		numBytes = 0;
	}
	
	/**
	 * Writes the given data as the next step of the process.
	 * 
	 * @param data the data to write
	 * @param last whether this is the last step
	 * @return the number of bytes reported on success, -1 otherwise
	 * @throws FileSystemException if the write fails and there is no listener
	 */
	public int next(byte[] data, boolean last) throws FileSystemException{
		// executeSpecificCommand reads the data from this field rather than from a parameter.
		this.data = data;
		super.next(last);
		// A success returns the byte count. A failure throws when there is no listener; with a
		// listener it returns -1 instead.
		if (statusInt == FileSystemCommandStatus.SUCCESS.getID())
			return numBytes;
		if (listener == null)
			manager.throwException(statusInt, String.format("Error writing file '%s'", filePath));
		return -1;
	}
	
	
	@Override
	public int getBlockSize() {
		// 7 is the minimum length of a write file request
		return getBlockSize(7);
	}

	@Override
	protected int getOpenFlags() {
		return options;
	}

	@Override
	protected boolean executeSpecificCommand() throws FileSystemException{
		// The status starts as success, so an early return with null data counts as a successful,
		// empty step.
		statusInt = FileSystemCommandStatus.SUCCESS.getID();
		numBytes = 0;
		if (data == null)
			return true;
		
		long lastOffset = offset;
		int curBytes = 0;
		// Chunks are at most getBlockSize() bytes, and the last chunk is trimmed to what remains.
		// For example, 100 bytes with a block size of 40 are sent as 40, 40, 20.
		int chunkLength = Math.min(getBlockSize(), data.length);
		
		while (chunkLength > 0 && curBytes < data.length){
			chunkLength = Math.min(chunkLength, data.length-curBytes);
			WriteFileCommandResponse writeFileResponse = manager.processWriteFile(fileID, 
					Arrays.copyOfRange(data, curBytes, curBytes + chunkLength), lastOffset, timeout);
			
			statusInt = writeFileResponse.getStatusInt();
			// The first chunk that fails ends the step, leaving the status the device reported.
			if (statusInt != FileSystemCommandStatus.SUCCESS.getID())
				return true;
			
			curBytes += chunkLength;
			numBytes += chunkLength;
			lastOffset += chunkLength;
			
			if (listener != null)
				listener.dataWritten(chunkLength, (numBytes * 100) / data.length, data.length);
		}
		
		offset = lastOffset;
		return false;
	}

	@Override
	protected void notifyFinished() throws FileSystemException {
		if (listener != null)
			listener.dataWritten(0, numBytes, statusInt);
	}
	

}
