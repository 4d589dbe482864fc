package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.XBeeDevice;
import com.pelviza.xbee.exceptions.FileSystemException;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for file process.
 * <p>Provides a basic implementation which mainly field, a start & stop process implementation.</p>
 */
public abstract class AbstractFileProcess {
    /**
     * Normalized once here, so every command sent by the process uses the same path form.
     */
    protected final String filePath;

    protected final FileSystemManager manager;

    protected final long timeout;

    private boolean running = false;
    /**
     * -1 means no command status has been recorded yet; any other value except the SUCCESS ID is
     * treated as an error by next().
     */
    protected int statusInt;
    protected int fileID;
    private boolean opened = false;
    private int cpID;

    protected long fileSize;

    protected IFileProcessListener listener;

    /**
     * <p>Creates a new instance of {@link AbstractFileProcess}.</p>
     *
     * @param manager  The associated file system manager.
     * @param fileElement  file from which will be read data.
     * @param timeout Timeout used to communicate with the file system commands.
     */
    public AbstractFileProcess(FileSystemManager manager, FileSystemElement fileElement, long timeout) {
        this(manager, fileElement.getPath(), timeout);
    }

    /**
     * <p>Creates a new instance of {@link AbstractFileProcess}.</p>
     *
     * @param manager  The associated file system manager.
     * @param filePath  path of the file from / to which data will be read / write.
     * @param timeout Timeout used to communicate with the file system commands.
     */
    public AbstractFileProcess(FileSystemManager manager, String filePath, long timeout) {
        this.manager = manager;
        this.filePath = FileSystemManager.normalizePath(filePath);
        this.timeout = timeout;
        // All IDs start at -1 so that next() sees the file as not yet opened and endProcess()
        // skips closing and releasing.
        fileID = -1;
        fileSize = -1;
        cpID = -1;
        statusInt = -1;
    }

    /**
     * Basic getter for running.
     * @return True if the file process is currently running, false otherwise.
     */
    public boolean isRunning(){
        return running;
    }

    /**
     * <p>Getter method for status int.</p>
     * <p>The value is updated after process finished.</p>
     *
     * @return status of the last executed process.
     */
    public int getStatus() {
        return statusInt;
    }

    /**
     * <p>Getter method for block size.</p>
     * <p>Block size correspond to the maximum quantity of data that can be sent / read in a single process.</p>
     *
     * @return int corresponding to the block size of via the abstract file process.
     * @see #getBlockSize(int)
     */
    public int getBlockSize() {
        // No extra data is reserved, so this is the full NP-based size, capped for remote devices.
        return getBlockSize(0);
    }

    /**
     * <p>Open the file if not yet opened, execute one process, and close the file if it reach an error or has nothing more to do.</p>
     * <p>The {@code last} parameter indicate if this process is the last one, so this one will lead to close file.</p>
     *
     * @param last {@code true} if it's the last process, {@code false} otherwise.
     * @throws FileSystemException Exception thrown when an error occurs during the process.
     * @see #getBlockSize()
     */
    protected void next(boolean last) throws FileSystemException {
        boolean rLast = false;
        // A recorded non-success status stops any further command; only the cleanup below may
        // still run.
        boolean error = statusInt != -1 && statusInt != FileSystemCommandStatus.SUCCESS.getID();

        // The file is opened only once, on the first call; later calls reuse the stored file ID.
        if(fileID < 1 && !opened && !error){
            startProcess();
            // Without a file ID or path ID, or when the open failed, no command can run and there
            // is nothing to close.
            if(fileID == -1 || cpID == -1 || !opened)
                return;
        }

        if(!error)
            rLast = executeSpecificCommand();

        // Closing happens when the caller marks the last step, the subclass reports it is done, or
        // an error is recorded. It happens only while the file is open, so it is never done twice.
        if(opened && (last || rLast || error))
            endProcess();
    }

    /**
     * Do the steps for starting the file process.
     *
     * @throws FileSystemException Exception thrown when an error occurs when trying to open the file.
     */
    protected void startProcess() throws FileSystemException {
        running = true;
        statusInt = -1;

        // The path lookup starts from path ID 0. The ID it returns replaces this one and must be
        // released later if it is above 0.
        cpID = 0;

        PathElement fPath = manager.cdToExecute(filePath, cpID, timeout);
        cpID = fPath.getPathID();

        OpenFileCommandResponse openFileResponse = manager.processOpenFile(fPath.getPath(), cpID, getOpenFlags(), timeout);

        statusInt = openFileResponse.getStatusInt();
        fileID  = openFileResponse.getFileID();
        fileSize = openFileResponse.getSize();

        // Only a SUCCESS status counts as open. Otherwise next() never calls endProcess(), so the
        // cleanup below must happen here.
        opened = (statusInt == FileSystemCommandStatus.SUCCESS.getID());

        if (!opened) {
            if (cpID > 0)
                manager.processReleasePathID(cpID, timeout);

            running = false;
            // Failure is reported here because endProcess() will not be reached for an unopened
            // file.
            notifyFinished();
        }
    }

    /**
     * Do the steps for ending the file process.
     *
     * @throws FileSystemException Exception thrown when an error occurs when trying to close the file.
     */
    protected void endProcess() throws FileSystemException {
        // Stays -1 when no file ID was assigned, which leaves statusInt unchanged at -1 below.
        int closeStatus = -1;
        if(fileID > 0) {
            CloseFileCommandResponse closeResponse = manager.processCloseFile(fileID, timeout);
            closeStatus = closeResponse.getStatusInt();
        }
        if(cpID > 0)
            manager.processReleasePathID(cpID, timeout);

        opened = false;
        running = false;

        // An earlier error status is kept. The close status replaces only an empty or success
        // status, so a failed close after successful commands is still reported.
        if(statusInt == -1 || statusInt == FileSystemCommandStatus.SUCCESS.getID())
            statusInt = closeStatus;

        // Only a failure triggers notifyFinished() here.
        if(statusInt != -1 && statusInt != FileSystemCommandStatus.SUCCESS.getID())
            notifyFinished();
    }

    /**
     * Getter method for block size.
     * Block size correspond to the maximum quantity of data that can be send / read in a single process.
     * @param extraDataLength Extra data length required by the process itself.
     * @return int corresponding to the block size via the abstract file process.
     */
    protected int getBlockSize(int extraDataLength){
        XBeeDevice xbeeDevice = manager.getXBeeDevice();
        int numBytes;

        // retrieve NP
        numBytes = manager.getNP();
        // getNP() returns -1 when NP is unknown.
        if (numBytes == -1) {
            // Unknown NP, use the default block size.
            numBytes = 64;
        } else {
            // For example, NP 255 with 10 bytes of extra data gives 245 bytes per block.
            numBytes = manager.getNP() - extraDataLength;
        }

        // Limit to the OTA maximum block size for remote devices.
        if (xbeeDevice.isRemote()) {
            int configMax = xbeeDevice.getOTAMaxBlockSize();

            // A configured maximum of 0 means no OTA limit is applied.
            if (configMax != 0) {
                numBytes = Math.min(configMax, numBytes);
            }
        }

        // Covers NP smaller than the extra data. For example, NP 8 with 10 extra bytes gives -2,
        // which falls back to 64.
        if (numBytes < 1)
            numBytes = 64;

        return numBytes;
    }

    /**
     * Convert an array of byte into of List of Byte.
     * @param bytes array of byte to convert.
     * @return List of byte.
     */
    protected List<Byte> bytesToList(byte[] bytes) {
        List<Byte> bytesList = new ArrayList<>();

        for(byte b : bytes)
            bytesList.add(b);

        return bytesList;
    }

    /**
     * Getter for open flags.
     * Each class should be required to retrieve value of open flags (i.e. different flags when writing, updating).
     * @return int corresponding to open file flags to set.
     */
    protected abstract int getOpenFlags();

    /**
     * Execute the specific running file system command.
     * @return {@code true} if it's the last process needed to execute file process, {@code false} otherwise.
     * @throws FileSystemException Exception thrown when an error occurs when executing the command.
     * @see FileSystemException
     */
    protected abstract boolean executeSpecificCommand() throws FileSystemException;

    /**
     * Notify listener depending on the last executed process status.
     * @throws FileSystemException Exception thrown when an error occurs during the notification of status.
     * @see FileSystemException
     */
    protected abstract void notifyFinished() throws FileSystemException;
}
