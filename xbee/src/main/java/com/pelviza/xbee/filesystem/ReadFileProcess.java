package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.exceptions.FileSystemException;

/**
 * This class represents a read file process.
 * <p>
 * A read file process is composed by one or more file system commands that need 
 * to be executed in order.
 * 
 * @see AbstractFileProcess
 */
public class ReadFileProcess extends AbstractFileProcess {
	
	/**
	 * This is the fixed start offset. lastOffset advances past each chunk read, and size is the
	 * block requested by the current next call.
	 */
	private long offset;
	
	private long lastOffset;
	
	private long size;
	
	private byte[] data;
	
	/**
	 * Constructor. Instantiates a new {@code ReadFileProcess} for the given file system element.
	 * 
	 * @param fileElement The file system element that represents the file 
	 *        path element to read.
	 * @param offset The offset of the file from where to start to read. To read the entire file 
	 *        set it to 0.
	 * @param timeout The timeout, in milliseconds, to wait for an answer of the file system 
	 *        manager for each read operation. Read operations will block until a response 
	 *        is read or the timeout expires.
	 * @param listener The file process listener to manage the process events.
	 * 
	 * @see #ReadFileProcess(FileSystemManager, String, long, long, IFileProcessListener)
	 */
	public ReadFileProcess(FileSystemManager manager, FileSystemElement fileElement, long offset, long timeout, IFileProcessListener listener) {
		this(manager, fileElement.getPath(), offset, timeout, listener);
	}
	
	/**
	 * Constructor. Instantiates a new {@code ReadFileProcess} for the given file system element.
	 * 
	 * @param fileElementPath The absolute path of the file within the XBee file system.
	 * @param offset The offset of the file from where to start to read. To read the entire file 
	 *        set it to 0.
	 * @param timeout The timeout, in milliseconds, to wait for an answer of the file system 
	 *        manager for each read operation. Read operations will block until a response 
	 *        is read or the timeout expires.
	 * @param listener The file process listener to manage the process events.
	 * 
	 * @see #ReadFileProcess(FileSystemManager, String, long, long, IFileProcessListener)
	 */
	public ReadFileProcess(FileSystemManager manager, String fileElementPath, long offset, long timeout, IFileProcessListener listener) {
		super(manager, fileElementPath, timeout);
		this.offset = offset;
		this.listener = listener;
		// Reading begins at the requested start offset.
		this.lastOffset = offset;		
		this.size = 0;		
	}
	
	/**
	 * Returns the next data chunk of the file being read.
	 * <p>
	 * Returning data until the whole file is completely read or a block of the specified size is read.
	 * 
	 * @param size The size, in bytes, of the next block to read from the file. If the file does not
	 *        contain as at the moment of the read operation reads only the remaining bytes.
	 * @param last {@code true} if this is the last read operation of the process, {@code false} otherwise.
	 * 
	 * @return The next data chunk of the file being read.
	 * 
	 * @throws FileSystemException If the read operation fails and no listener is set.
	 */
	public byte[] next(int size, boolean last) throws FileSystemException {
		// Once the file size is known (not -1) and reading has reached it, an empty array is
		// returned and no command is sent.
		if (fileSize != -1 && lastOffset >= fileSize)
			return new byte[0];		
		// This is stored before super.next(last), so the chunk read in executeSpecificCommand uses
		// this call's size.
		this.size = size;
		super.next(last);		
		if (statusInt == FileSystemCommandStatus.SUCCESS.getID())
			return data;		
		// Without a listener a failed read is raised as an exception. With one, the status goes to
		// the listener and the partial data is returned.
		if (listener == null)
			// Throw an exception to force the error to be processed.
			manager.throwException(statusInt, String.format("Error reading file '%s'", filePath));		
		return data;
	}
	
	/**
	 * Returns the maximum size of data that can be read (file system command MTU).
	 *  
	 * @return The size in bytes of a file system read command block. That is the MTU of the file 
	 *         system minus the header of a Read File command (the number of bytes that this operation 
	 *         uses to place the required values - those not belonging to the read data).
	 */
	@Override
	public int getBlockSize() {
		// 9 bytes of Read File command header.
		return getBlockSize(9);
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.AbstractFileProcess#getOpenFlags()
	 */
	@Override
	protected int getOpenFlags() {
		// Open for reading.
		return 4;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.AbstractFileProcess#executeSpecificCommand()
	 */
	@Override
	protected boolean executeSpecificCommand() throws FileSystemException {
		// Status and data are reset so a call never returns the previous call's chunk.
		statusInt = FileSystemCommandStatus.SUCCESS.getID();
		data = new byte[0];
		long totalFileBytes = fileSize - offset;
		if (totalFileBytes <= 0)
			// The file is empty or the offset is equal/higher than the file size.
			return true;		
		long totalRemainingBytes = fileSize - lastOffset;
		if (totalRemainingBytes == 0)
			// There are no more bytes that need to be read.
			return true;	
		// A size of -1 means read everything: Math.min gives -1, which is replaced by the whole
		// span. For example, with size -1, fileSize 100 and offset 20, the result is 80.
		long totalBytesToRead = Math.min(size, totalFileBytes);
		if (totalBytesToRead == -1)
			totalBytesToRead = totalFileBytes;
		// Check if there are enough bytes that still need to be read.
		long remainingBytesToRead = Math.min(size, totalRemainingBytes);
		if (remainingBytesToRead == -1)
			remainingBytesToRead = totalRemainingBytes;
		// Calculate the required blocks of maximum MTU to read.
		long chunkLength = Math.min(getBlockSize(), remainingBytesToRead);
		while (chunkLength > 0 && data.length < remainingBytesToRead && lastOffset < fileSize) {
			ReadFileCommandResponse readFileResponse = manager.processReadFile(fileID, lastOffset, (int)chunkLength, timeout);
			statusInt = readFileResponse.getStatusInt();
			byte[] readData = readFileResponse.getData();
			// A failed chunk ends the step. The data read so far is kept, and statusInt carries
			// the error back to next.
			if (statusInt != FileSystemCommandStatus.SUCCESS.getID())
				return true;	
			if (readData == null || readData.length == 0)
				return true;
			byte[] newData = new byte[data.length + readData.length];
			System.arraycopy(data, 0, newData, 0, data.length);
			System.arraycopy(readData, 0, newData, data.length, readData.length);
			data = newData;			
			if (listener != null)
				listener.dataRead(readData, (data.length * 100) / remainingBytesToRead, lastOffset, readData.length);			
			// The offset advances by the bytes actually returned, which may be fewer than
			// requested.
			lastOffset += readData.length;
			chunkLength = Math.min(chunkLength, remainingBytesToRead - data.length);
		}
		// Returning true means the end of the file was reached. False means more remains for later
		// calls.
		if (lastOffset >= fileSize)
			return true;
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.filesystem.AbstractFileProcess#notifyFinished()
	 */
	@Override
	protected void notifyFinished() throws FileSystemException {
		if (listener != null)
			listener.dataRead(data, 0f, fileSize, statusInt);		
	}
}
