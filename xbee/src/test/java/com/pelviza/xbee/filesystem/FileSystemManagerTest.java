/*
 * Tests the module file system through FileSystemManager, the read and write file processes, and
 * directory, rename, delete and volume commands. These run on a two-node ModuleStandIn whose node
 * file systems are real directories that the tests fill and inspect. Every command goes out in a
 * request frame: a local frame for the local device, or a remote frame addressed by 64-bit
 * address. A FileSystemPacketSender then waits for the matching response command. Failures surface
 * as a FileSystemException, or as a -1 result with the status passed to the listener when a write
 * process has one.
 */
package com.pelviza.xbee.filesystem;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelviza.stubs.xbeemodule.ModuleStandIn;
import com.pelviza.xbee.XBeeDevice;
import com.pelviza.xbee.XBeeDeviceTest;
import com.pelviza.xbee.exceptions.FileSystemException;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeDeviceType;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.filesystem.FSRequestPacket;
import com.pelviza.xbee.packet.filesystem.RemoteFSRequestPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * The module file system through FileSystemManager, its file processes and the file system 
 * commands, on the module stand-in plugged in through an XBee interface.
 */
class FileSystemManagerTest {

	private static final Path NETWORK = Paths.get("../stubs/xbee-module/networks/two-nodes.properties");
	/**
	 * Milliseconds that each command waits for its response.
	 */
	private static final long TIMEOUT = 5000;
	/**
	 * Options that create the file if needed, open it for writing, and truncate it to empty.
	 */
	private static final int NEW_FILE = FileOpenRequestOption.CREATE | FileOpenRequestOption.WRITE 
			| FileOpenRequestOption.TRUNCATE;

	/**
	 * Lets each test body be a lambda that may throw checked exceptions.
	 */
	private interface Job {
		void run(ModuleStandIn standIn, XBeeDevice local) throws Exception;
	}

	/**
	 * Opens the local module on a fresh ModuleStandIn, runs the job, and disconnects even when the
	 * job fails.
	 */
	private static void onModule(Job job) throws Exception {
		try (ModuleStandIn standIn = new ModuleStandIn(NETWORK)) {
			XBeeDevice local = XBeeDeviceTest.open(standIn);
			try {
				job.run(standIn, local);
			} finally {
				local.disconnect();
			}
		}
	}

	/** Sends a file system command as a program does: a request frame of the device's kind. */
	private static AbstractFileSystemCommand send(XBeeDevice device, AbstractFileSystemCommand command) 
			throws FileSystemException {
		// A remote device's command travels in a remote request addressed to its 64-bit address,
		// and a local device's command travels in a local request. Both take the device's next
		// frame ID so that the response can be matched.
		XBeeAPIPacket packet = device.isRemote() 
				? new RemoteFSRequestPacket(device.getNextFrameID(), device.get64bitAddress(), 0, command) 
				: new FSRequestPacket(device.getNextFrameID(), command);
		FileSystemPacketSender sender = new FileSystemPacketSender(device);
		sender.sendPacket(packet, TIMEOUT);
		// The response command parsed from the answer. Callers cast it to the response type of the
		// request they sent.
		return sender.getResponseCommand();
	}

	private static List<String> list(XBeeDevice device, String dir) throws FileSystemException {
		OpenDirCommandResponse open = (OpenDirCommandResponse)send(device, new OpenDirCommandRequest(0, dir));
		List<String> names = new ArrayList<String>();
		// The open response holds the first entries. Further ReadDir requests reuse the open
		// response's directory ID until a response is marked last.
		for (OpenDirCommandResponse r = open; ; r = (OpenDirCommandResponse)send(device, new ReadDirCommandRequest(open.getDirID()))) {
			for (FileSystemElement element : r.getFSEntries())
				names.add(element.getPath());
			if (r.isLast())
				break;
		}
		// The directory is closed after the last batch and before the names are returned.
		send(device, new CloseDirCommandRequest(open.getDirID()));
		return names;
	}

	private static byte[] bytes(int length) {
		byte[] data = new byte[length];
		// Seeding with the length gives the same bytes for the same length, so a 700-byte log is
		// identical on both nodes.
		new Random(length).nextBytes(data);
		return data;
	}

	@Test
	void readsWritesListsRenamesDeletesAndStatsFilesOnTheLocalAndARemoteModule() throws Exception {
		onModule((standIn, local) -> {
			XBeeDevice remote = XBeeDevice.createRemoteXBeeDevice(local, "ROUTER1", new XBee16BitAddress("1A2B"), 
					new XBee64BitAddress("0013A20040B0C002"), XBeeDeviceType.ROUTER, null, false);
			for (String nodeId : new String[] {"COORD", "ROUTER1"}) {
				XBeeDevice device = nodeId.equals("COORD") ? local : remote;
				byte[] log = bytes(700);
				// The file is placed straight into the node's file system directory, so the read
				// below tests only the module side.
				Path data = Files.createDirectories(standIn.getFileSystem(nodeId).resolve("flash/data"));
				Files.write(data.resolve("log.bin"), log);
				FileSystemManager manager = new FileSystemManager(device);

				// A length of -1 reads the whole file, and true marks this step as the last.
				assertArrayEquals(log, new ReadFileProcess(manager, "/flash/data/log.bin", 0, TIMEOUT, null).next(-1, true));
				byte[] copy = bytes(600);
				assertEquals(600, new WriteFileProcess(manager, "/flash/data/copy.bin", 0, NEW_FILE, TIMEOUT, null).next(copy, true));
				assertArrayEquals(copy, new ReadFileProcess(manager, "/flash/data/copy.bin", 0, TIMEOUT, null).next(-1, true));
				// The listing is sorted by name.
				assertEquals(List.of("copy.bin", "log.bin"), list(device, "/flash/data"));

				// The relative paths resolve under /flash: the renamed file is deleted as
				// /flash/data/moved.bin in the next line.
				assertEquals(0, send(device, new RenameCommandRequest(0, "data/copy.bin", "data/moved.bin")).getStatusInt());
				assertEquals(0, send(device, new DeleteCommandRequest(0, "/flash/data/moved.bin")).getStatusInt());
				assertEquals(List.of("log.bin"), list(device, "/flash/data"));
				VolStatCommandResponse stat = (VolStatCommandResponse)send(device, new VolStatCommandRequest("/flash"));
				// Only the 700-byte log remains, on a volume of 0x100000 bytes, so 1048576 - 700 =
				// 1047876 bytes are free.
				assertEquals(700, stat.getBytesUsed());
				assertEquals(0x100000 - 700, stat.getBytesFree());

				FileSystemException error = assertThrows(FileSystemException.class, 
						() -> new ReadFileProcess(manager, "/flash/data/none.bin", 0, TIMEOUT, null).next(-1, true));
				assertEquals(FileSystemCommandStatus.DOES_NOT_EXIST.getID(), error.getStatus());
				// The message names the path and gives the status number and its description.
				assertEquals("Error reading file '/flash/data/none.bin': 52 (File or directory does not exist)", 
						error.getMessage());
			}
		});
	}

	@Test
	void filesGoInBlocksOfTheMaximumPayloadAndStepsGoOnWhereTheLastEnded() throws Exception {
		onModule((standIn, local) -> {
			// NP 48: read blocks of 48 - 9 bytes, write blocks of 48 - 7 bytes.
			standIn.setParameter("COORD", "NP", "0030");
			FileSystemManager manager = new FileSystemManager(local);
			byte[] content = bytes(100);
			List<String> events = new ArrayList<String>();
			IFileProcessListener listener = new IFileProcessListener() {
				@Override
				public void dataRead(byte[] chunkData, float progress, long initPosition, int length) {
					events.add("read " + initPosition + "+" + length + " " + Math.round(progress) + "%");
				}

				@Override
				public void dataWritten(int sentBytes, float progress, int totalBytes) {
					events.add("written " + sentBytes + "/" + totalBytes + " " + Math.round(progress) + "%");
				}
			};

			WriteFileProcess write = new WriteFileProcess(manager, "/flash/new.bin", 0, NEW_FILE, TIMEOUT, listener);
			// With NP 48 each write frame carries 41 bytes, so 60 bytes go as 41 and then 19. The
			// first event reports 41/60, which rounds to 68%.
			assertEquals(60, write.next(Arrays.copyOfRange(content, 0, 60), false));
			// The second step continues the same file where the first ended. Its 40 bytes fit in
			// one 41-byte block, and progress counts only this step's bytes, so it reports 40/40.
			assertEquals(40, write.next(Arrays.copyOfRange(content, 60, 100), true));
			ReadFileProcess read = new ReadFileProcess(manager, "/flash/new.bin", 0, TIMEOUT, listener);
			// Reading 100 bytes in blocks of 39 gives 39, 39 and 22 bytes, at 39%, 78% and 100% of
			// the file.
			assertArrayEquals(content, read.next(-1, true));

			assertEquals(List.of("written 41/60 68%", "written 19/60 100%", "written 40/40 100%", 
					"read 0+39 39%", "read 39+39 78%", "read 78+22 100%"), events);
			assertArrayEquals(content, Files.readAllBytes(standIn.getFileSystem("COORD").resolve("flash/new.bin")));

			// A listing comes in as many responses as NP needs (open, then read directory).
			for (String name : new String[] {"first.txt", "second.txt", "third.txt", "fourth.txt"})
				Files.write(standIn.getFileSystem("COORD").resolve("flash").resolve(name), bytes(3));
			// Five entries exceed one response at NP 48, so the list helper has to read the
			// directory in more than one batch.
			assertEquals(List.of("first.txt", "fourth.txt", "new.bin", "second.txt", "third.txt"), list(local, "/flash"));
		});
	}

	@Test
	void aFailedCommandEndsInAFileSystemExceptionOrInTheListener() throws Exception {
		onModule((standIn, local) -> {
			FileSystemManager manager = new FileSystemManager(local);
			// Backslashes become slashes, repeated slashes and "." are dropped, ".." removes the
			// previous part, and the trailing slash goes.
			assertEquals("/flash/b", FileSystemManager.normalizePath("\\flash//a/./../b/"));
			// A leading ".." with no part before it is kept, and the trailing ".." removes "b".
			assertEquals("../a", FileSystemManager.normalizePath("../a/b/.."));

			FileSystemException error = assertThrows(FileSystemException.class, 
					() -> new ReadFileProcess(manager, "/flash/none/a.bin", 0, TIMEOUT, null).next(-1, true));
			assertEquals(FileSystemCommandStatus.DOES_NOT_EXIST.getID(), error.getStatus());

			// A file opened for reading only cannot be written.
			Files.write(standIn.getFileSystem("COORD").resolve("flash/a.bin"), bytes(10));
			error = assertThrows(FileSystemException.class, () -> new WriteFileProcess(manager, "/flash/a.bin", 0, 
					FileOpenRequestOption.READ, TIMEOUT, null).next(bytes(5), true));
			assertEquals(FileSystemCommandStatus.ACCESS_DENIED.getID(), error.getStatus());
			List<Integer> written = new ArrayList<Integer>();
			WriteFileProcess write = new WriteFileProcess(manager, "/flash/a.bin", 0, FileOpenRequestOption.READ, 
					TIMEOUT, new IFileProcessListener() {
						@Override
						public void dataRead(byte[] chunkData, float progress, long initPosition, int length) {
						}

						@Override
						public void dataWritten(int sentBytes, float progress, int totalBytes) {
							// On failure the status code arrives in the totalBytes argument.
							written.add(totalBytes);
						}
					});
			// With a listener the failure returns -1 and its status goes to the listener.
			assertEquals(-1, write.next(bytes(5), true));
			assertEquals(FileSystemCommandStatus.ACCESS_DENIED.getID(), write.getStatus());
			// The listener got exactly one call, with the status code in place of a total.
			assertEquals(List.of(FileSystemCommandStatus.ACCESS_DENIED.getID()), written);
		});
	}
}
