package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.XBeeDevice;
import com.pelviza.xbee.exceptions.FileSystemException;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.filesystem.FSRequestPacket;
import com.pelviza.xbee.packet.filesystem.RemoteFSRequestPacket;
import com.pelviza.xbee.utils.HexUtils;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * This class manages the file system of an XBee device, local or remote.
 * <p>
 * Every command goes to the device through a {@link FileSystemPacketSender}: file system 
 * request frames for a local device, remote file system request frames for a remote one. The 
 * file processes ({@link ReadFileProcess}, {@link WriteFileProcess}) run their commands through 
 * this manager.
 */
public class FileSystemManager {

	/** Command ID of the release directory path ID command (no command class of its own). */
	private static final int RELEASE_PATH_ID = 0x1D;

	/**
	 * Distinct from -1, so a failed read is remembered and never retried.
	 */
	private static final int NP_NOT_READ = -2;

	private static final String ERROR_TEXT = "%s: %s";

	private final XBeeDevice xbeeDevice;

	private final FileSystemPacketSender packetSender;

	private int np = NP_NOT_READ;

	/**
	 * Creates a file system manager for the given device.
	 * 
	 * @param xbeeDevice The local or remote XBee device whose file system is managed.
	 */
	public FileSystemManager(XBeeDevice xbeeDevice) {
		this.xbeeDevice = xbeeDevice;
		this.packetSender = new FileSystemPacketSender(xbeeDevice);
	}

	/**
	 * Returns the XBee device whose file system is managed.
	 * 
	 * @return The XBee device.
	 */
	public XBeeDevice getXBeeDevice() {
		return xbeeDevice;
	}

	/**
	 * Returns the maximum payload of a frame of the device (its {@code NP} parameter), read once.
	 * 
	 * @return The maximum payload in bytes, -1 if it is unknown.
	 */
	public int getNP() {
		if (np == NP_NOT_READ) {
			// Set before the read, so any failure leaves -1.
			np = -1;
			try {
				String value = xbeeDevice.readParameter("NP");
				if (value != null)
					np = Integer.parseInt(value, 16);
			} catch (XBeeException | NumberFormatException e) {
				// NP stays unknown.
			}
		}
		return np;
	}

	/**
	 * Normalizes a path of the file system: '/' separates the names, "." and ".." are resolved, 
	 * and empty names (repeated or trailing separators) are dropped.
	 * 
	 * @param path The path to normalize.
	 * 
	 * @return The normalized path, absolute if the given one is.
	 */
	public static String normalizePath(String path) {
		// Backslashes are accepted as separators.
		String unixPath = path.replace('\\', '/');
		boolean absolute = unixPath.startsWith("/");
		Deque<String> names = new ArrayDeque<String>();
		for (String name : unixPath.split("/")) {
			if (name.isEmpty() || name.equals("."))
				continue;
			// ".." removes the previous name; at the start of a relative path it is kept, and at
			// the root of an absolute path it is dropped. "/a/b/../c/" gives "/a/c", "a/../.."
			// gives "..", and "/.." gives "/".
			if (!name.equals(".."))
				names.addLast(name);
			else if (!names.isEmpty() && !names.peekLast().equals(".."))
				names.removeLast();
			else if (!absolute)
				names.addLast(name);
		}
		// An empty relative path gives "", and an absolute path with no names gives "/".
		return (absolute ? "/" : "") + String.join("/", names);
	}

	/**
	 * Changes to the directory of the given path: the directory part of the path is looked up 
	 * from the given path ID and the device gives a new path ID for it, which the caller must 
	 * release ({@link #processReleasePathID(int, long)}).
	 * 
	 * @param path The normalized path of a file or directory.
	 * @param pathID The path ID the path is relative to (0 for the current directory).
	 * @param timeout The timeout in milliseconds.
	 * 
	 * @return The path ID of the directory and the name within it. The given path ID and the 
	 *         path itself when the path names no directory.
	 * 
	 * @throws FileSystemException If the directory cannot be reached.
	 */
	public PathElement cdToExecute(String path, int pathID, long timeout) throws FileSystemException {
		// A bare name stays relative to the given path ID; no request is sent and there is no new
		// ID to release.
		int index = path.lastIndexOf('/');
		if (index < 0)
			return new PathElement(pathID, path);
		// "/file" looks up "/"; the path must have no trailing slash, or the name comes out empty.
		String dir = index == 0 ? "/" : path.substring(0, index);
		GetPathIDCommandResponse response = (GetPathIDCommandResponse)send(new GetPathIDCommandRequest(pathID, dir), timeout);
		// On a failed status no new path ID is returned to the caller.
		if (response.getStatusInt() != FileSystemCommandStatus.SUCCESS.getID())
			throwException(response.getStatusInt(), String.format("Error changing directory to '%s'", dir));
		return new PathElement(response.getPathID(), path.substring(index + 1));
	}

	/**
	 * Opens a file.
	 * 
	 * @param path The path of the file relative to the path ID.
	 * @param pathID The path ID.
	 * @param flags The {@link FileOpenRequestOption open flags}.
	 * @param timeout The timeout in milliseconds.
	 * 
	 * @return The response of the device.
	 * 
	 * @throws FileSystemException If the device does not answer.
	 */
	public OpenFileCommandResponse processOpenFile(String path, int pathID, int flags, long timeout) throws FileSystemException {
		// The status is not checked here; the caller reads it from the response.
		return (OpenFileCommandResponse)send(new OpenFileCommandRequest(pathID, path, flags), timeout);
	}

	/**
	 * Closes a file.
	 * 
	 * @param fileID The ID of the open file.
	 * @param timeout The timeout in milliseconds.
	 * 
	 * @return The response of the device.
	 * 
	 * @throws FileSystemException If the device does not answer.
	 */
	public CloseFileCommandResponse processCloseFile(int fileID, long timeout) throws FileSystemException {
		return (CloseFileCommandResponse)send(new CloseFileCommandRequest(fileID), timeout);
	}

	/**
	 * Reads a block of a file.
	 * 
	 * @param fileID The ID of the open file.
	 * @param offset The offset to read from.
	 * @param size The number of bytes to read.
	 * @param timeout The timeout in milliseconds.
	 * 
	 * @return The response of the device with the bytes read.
	 * 
	 * @throws FileSystemException If the device does not answer.
	 */
	public ReadFileCommandResponse processReadFile(int fileID, long offset, int size, long timeout) throws FileSystemException {
		return (ReadFileCommandResponse)send(new ReadFileCommandRequest(fileID, offset, size), timeout);
	}

	/**
	 * Writes a block of a file.
	 * 
	 * @param fileID The ID of the open file.
	 * @param data The bytes to write.
	 * @param offset The offset to write at.
	 * @param timeout The timeout in milliseconds.
	 * 
	 * @return The response of the device.
	 * 
	 * @throws FileSystemException If the device does not answer.
	 */
	public WriteFileCommandResponse processWriteFile(int fileID, byte[] data, long offset, long timeout) throws FileSystemException {
		return (WriteFileCommandResponse)send(new WriteFileCommandRequest(fileID, offset, data), timeout);
	}

	/**
	 * Releases a path ID given by {@link #cdToExecute(String, int, long)}.
	 * 
	 * @param pathID The path ID.
	 * @param timeout The timeout in milliseconds.
	 * 
	 * @throws FileSystemException If the device does not answer.
	 */
	public void processReleasePathID(int pathID, long timeout) throws FileSystemException {
		// The path ID goes in two big-endian bytes after the command ID: 0x0102 gives {0x1D, 0x01,
		// 0x02}, and bits above 16 are dropped. The response is neither checked nor returned.
		send(new UnknownFSCommand(new byte[] {RELEASE_PATH_ID, (byte)(pathID >> 8), (byte)pathID}, 
				AbstractFileSystemCommand.REQUEST, -1), timeout);
	}

	/**
	 * Throws the file system exception of a command status.
	 * 
	 * @param status The status of the failed command.
	 * @param msg The error text.
	 * 
	 * @throws FileSystemException Always, with the text, the status description and the status.
	 */
	public void throwException(int status, String msg) throws FileSystemException {
		// A status with no known name is shown in hex instead.
		FileSystemCommandStatus fsStatus = FileSystemCommandStatus.get(status);
		throw new FileSystemException(String.format(ERROR_TEXT, msg, fsStatus != null ? fsStatus.toString() 
				: HexUtils.prettyHexString(HexUtils.integerToHexString(status, 1))), status);
	}

	/**
	 * Parses a file system command response (the command type, the status and the fields).
	 * 
	 * @param data The command bytes.
	 * 
	 * @return The response of its command type; an {@link UnknownFSCommand} for other types.
	 * 
	 * @throws IllegalArgumentException If the bytes are too short for a response.
	 */
	public static AbstractFileSystemCommand parseCommandResponse(byte[] data) {
		AbstractFileSystemCommand command = null;
		// A response needs at least the type and status bytes; shorter data or an unknown type
		// goes to UnknownFSCommand.parse.
		FileSystemCommandType type = data.length > 1 ? FileSystemCommandType.get(data[0] & 0xFF) : null;
		if (type != null) {
			switch (type) {
			case FILE_OPEN: command = OpenFileCommandResponse.parse(data); break;
			case FILE_CLOSE: command = CloseFileCommandResponse.parse(data); break;
			case FILE_READ: command = ReadFileCommandResponse.parse(data); break;
			case FILE_WRITE: command = WriteFileCommandResponse.parse(data); break;
			case FILE_HASH: command = HashFileCommandResponse.parse(data); break;
			case DIR_CREATE: command = CreateDirCommandResponse.parse(data); break;
			case DIR_OPEN: command = OpenDirCommandResponse.parse(data); break;
			case DIR_CLOSE: command = CloseDirCommandResponse.parse(data); break;
			case DIR_READ: command = ReadDirCommandResponse.parse(data); break;
			case GET_PATH_ID: command = GetPathIDCommandResponse.parse(data); break;
			case RENAME: command = RenameCommandResponse.parse(data); break;
			case DELETE: command = DeleteCommandResponse.parse(data); break;
			case STAT: command = VolStatCommandResponse.parse(data); break;
			case FORMAT: command = VolFormatCommandResponse.parse(data); break;
			}
		} else
			command = UnknownFSCommand.parse(data, AbstractFileSystemCommand.RESPONSE);
		// Reached when a parser returns null.
		if (command == null)
			throw new IllegalArgumentException("Invalid file system command response");
		return command;
	}

	/**
	 * Sends a command to the device and waits for its response.
	 */
	private synchronized AbstractFileSystemCommand send(AbstractFileSystemCommand command, long timeout) throws FileSystemException {
		// The method is synchronized because the sender holds one response at a time; sending and
		// reading the response must stay under one lock so the response belongs to this command.
		XBeeAPIPacket packet;
		if (xbeeDevice.isRemote())
			packet = new RemoteFSRequestPacket(xbeeDevice.getNextFrameID(), xbeeDevice.get64bitAddress(), 0, command);
		else
			packet = new FSRequestPacket(xbeeDevice.getNextFrameID(), command);
		packetSender.sendPacket(packet, timeout);
		return packetSender.getResponseCommand();
	}
}
