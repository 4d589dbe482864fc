/*
 * Stand-in for an XBee module (a device): not the device's firmware.
 * The file system of each emulated module: a folder tree per module.
 */
package com.pelviza.stubs.xbeemodule;

import com.pelviza.stubs.xbeemodule.Network.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The file systems of the emulated modules: a folder tree per module (in a temporary folder made
 * on first use) whose root holds the volume {@code flash} (path ID 0 is {@code /flash}; the root
 * itself cannot be written). It answers file system requests (0x3B) of the local module with file
 * system responses (0xBB), and remote file system requests (0x3C) with a transmit status (0x8B)
 * and the response (0xBC) of the addressed node. Commands: open, close, read, write, hash
 * (SHA-256), create, open, read and close directory, get and release path ID, rename, delete,
 * volume stat and format. A read or a directory listing sends at most what fits in the node's
 * NP; the volume holds {@link #VOLUME_SIZE} bytes.
 */
class FileSystem {

	/**
	 * Every node's volume holds a fixed 1 MiB (0x100000 bytes) in this stub, whatever the node; on
	 * a device the volume size comes from its own flash.
	 */
	static final long VOLUME_SIZE = 0x100000;
	private static final String VOLUME = "/flash";

	private static final int SUCCESS = 0x00;
	private static final int INVALID_COMMAND = 0x02;
	private static final int INVALID_PARAMETER = 0x03;
	private static final int ACCESS_DENIED = 0x50;
	private static final int ALREADY_EXISTS = 0x51;
	private static final int DOES_NOT_EXIST = 0x52;
	private static final int INVALID_NAME = 0x53;
	private static final int IS_DIRECTORY = 0x54;
	private static final int DIR_NOT_EMPTY = 0x55;
	private static final int EOF_REACHED = 0x56;
	private static final int HW_FAILURE = 0x57;
	private static final int VOLUME_FULL = 0x59;

	private static final int CREATE = 0x01;
	private static final int EXCLUSIVE = 0x02;
	private static final int READ = 0x04;
	private static final int WRITE = 0x08;
	private static final int TRUNCATE = 0x10;
	private static final int APPEND = 0x20;

	private final Module module;
	private final Map<String, Volume> volumes = new HashMap<>();
	private Path top;

	FileSystem(Module module) {
		this.module = module;
	}

	void register(Map<Integer, Module.FrameHandler> handlers) {
		handlers.put(0x3B, this::localRequest);
		handlers.put(0x3C, this::remoteRequest);
	}

	/** A command that ends with an error status. */
	private static class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;

		Failure(int status) {
			super(null, null, false, false);
			this.status = status;
		}
	}

	/** An open file: its path, open flags and current offset. */
	private static class OpenFile {
		final String path;
		final int flags;
		long offset;

		OpenFile(String path, int flags) {
			this.path = path;
			this.flags = flags;
		}
	}

	/** The folder tree of a node and the IDs it gave out. */
	private static class Volume {
		final Path root;
		final Map<Integer, String> paths = new HashMap<>();
		final Map<Integer, OpenFile> files = new HashMap<>();
		final Map<Integer, Deque<byte[]>> dirs = new HashMap<>();
		int lastId;

		Volume(Path root) {
			this.root = root;
		}

		int nextId() {
			lastId = lastId % 0xFFFE + 1;
			return lastId;
		}

		Path file(String path) {
			return root.resolve(path.substring(1));
		}
	}

	/**
	 * Returns the folder tree of a node, made on first use.
	 * 
	 * @param node The node.
	 * @return Its root folder (the volume is its folder {@code flash}).
	 * @throws IOException If the folders cannot be made.
	 */
	Path root(Node node) throws IOException {
		return volume(node).root;
	}

	private Volume volume(Node node) throws IOException {
		Volume v = volumes.get(node.id);
		if (v == null) {
			if (top == null)
				top = Files.createTempDirectory("xbee-module-fs");
			// Each node's files live in a temporary folder on the host and are gone once delete()
			// runs, whereas a device keeps its flash files across resets.
			v = new Volume(Files.createDirectories(top.resolve(node.id)));
			Files.createDirectories(v.file(VOLUME));
			volumes.put(node.id, v);
		}
		return v;
	}

	/** Deletes the folder trees. */
	void delete() {
		if (top == null)
			return;
		try (Stream<Path> tree = Files.walk(top)) {
			for (Path p : tree.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
				Files.deleteIfExists(p);
		} catch (IOException e) {
			// Left in the temporary folder.
		}
	}

	private void localRequest(byte[] f) {
		if (f.length < 3)
			return;
		byte[] response = execute(module.local, Arrays.copyOfRange(f, 2, f.length));
		if (f[1] != 0)
			module.sendFrame(Module.frame(0xBB, f[1] & 0xFF, response));
	}

	private void remoteRequest(byte[] f) {
		if (f.length < 12)
			return;
		Node target = module.network.find(Arrays.copyOfRange(f, 2, 10), null);
		if (f[1] != 0)
			module.sendFrame(Module.frame(0x8B, f[1] & 0xFF, target != null ? target.address16() : Hex.bytes("FFFE"),
					0, target != null ? 0x00 : 0x24, 0));
		if (target == null)
			return;
		byte[] response = execute(target, Arrays.copyOfRange(f, 11, f.length));
		if (f[1] != 0)
			module.sendFrame(Module.frame(0xBC, f[1] & 0xFF, target.address64(), 0x01, response));
	}

	/**
	 * Runs a file system command on a node.
	 * 
	 * @param node The node.
	 * @param c The command type and its fields.
	 * @return The response: the command type, the status and, on success, the fields.
	 */
	private byte[] execute(Node node, byte[] c) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int status = SUCCESS;
		try {
			command(node, volume(node), c, out);
		} catch (Failure e) {
			status = e.status;
		} catch (IOException e) {
			status = HW_FAILURE;
		}
		return Module.frame(c[0] & 0xFF, status, status == SUCCESS ? out.toByteArray() : new byte[0]);
	}

	private void command(Node node, Volume v, byte[] c, ByteArrayOutputStream out) throws Failure, IOException {
		switch (c[0] & 0xFF) {
		case 0x01:
			open(v, number(c, 1, 2), number(c, 3, 1), text(c, 4), out);
			break;
		case 0x02:
			openFile(v, number(c, 1, 2));
			v.files.remove(number(c, 1, 2));
			break;
		case 0x03:
			read(node, v, number(c, 1, 2), number(c, 3, 4), number(c, 7, 2), out);
			break;
		case 0x04:
			write(v, number(c, 1, 2), number(c, 3, 4), Arrays.copyOfRange(c, 7, c.length), out);
			break;
		case 0x08:
			out.writeBytes(hash(existing(v, resolve(v, number(c, 1, 2), text(c, 3)), false)));
			break;
		case 0x10:
			createDir(v, resolve(v, number(c, 1, 2), text(c, 3)));
			break;
		case 0x11:
			Path dir = existing(v, resolve(v, number(c, 1, 2), text(c, 3)), true);
			int dirId = v.nextId();
			v.dirs.put(dirId, entries(dir));
			out.writeBytes(Hex.of(dirId, 2));
			listing(node, v.dirs.get(dirId), out);
			break;
		case 0x12:
			if (v.dirs.remove(number(c, 1, 2)) == null)
				throw new Failure(INVALID_PARAMETER);
			break;
		case 0x13:
			Deque<byte[]> entries = v.dirs.get(number(c, 1, 2));
			if (entries == null)
				throw new Failure(INVALID_PARAMETER);
			out.writeBytes(Arrays.copyOfRange(c, 1, 3));
			listing(node, entries, out);
			break;
		case 0x1C:
			String path = resolve(v, number(c, 1, 2), text(c, 3));
			existing(v, path, true);
			int pathId = v.nextId();
			v.paths.put(pathId, path);
			out.writeBytes(Hex.of(pathId, 2));
			out.writeBytes(path.getBytes(StandardCharsets.ISO_8859_1));
			break;
		case 0x1D:
			if (v.paths.remove(number(c, 1, 2)) == null)
				throw new Failure(INVALID_PARAMETER);
			break;
		case 0x21:
			String names = text(c, 3);
			if (names.indexOf(',') < 0)
				throw new Failure(INVALID_PARAMETER);
			rename(v, resolve(v, number(c, 1, 2), names.substring(0, names.indexOf(','))),
					resolve(v, number(c, 1, 2), names.substring(names.indexOf(',') + 1)));
			break;
		case 0x2F:
			delete(v, resolve(v, number(c, 1, 2), text(c, 3)));
			break;
		case 0x40:
		case 0x4F:
			if (!resolve(v, 0, "/" + text(c, 1)).equals(VOLUME))
				throw new Failure(DOES_NOT_EXIST);
			if ((c[0] & 0xFF) == 0x4F)
				format(v);
			long used = used(v);
			out.writeBytes(Hex.of(used, 4));
			out.writeBytes(Hex.of(VOLUME_SIZE - used, 4));
			out.writeBytes(Hex.of(0, 4));
			break;
		default:
			throw new Failure(INVALID_COMMAND);
		}
	}

	/** A big-endian number of the command; a command too short has an invalid parameter. */
	private static int number(byte[] c, int at, int length) throws Failure {
		if (c.length < at + length)
			throw new Failure(INVALID_PARAMETER);
		return (int)Hex.toInt(Arrays.copyOfRange(c, at, at + length));
	}

	private static String text(byte[] c, int at) throws Failure {
		if (c.length <= at)
			throw new Failure(INVALID_PARAMETER);
		return new String(c, at, c.length - at, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Resolves a name against a path ID: an absolute path from the root, a relative one from the
	 * path's directory ("." and ".." resolved).
	 */
	private static String resolve(Volume v, int pathId, String name) throws Failure {
		String base = pathId == 0 ? VOLUME : v.paths.get(pathId);
		if (base == null)
			throw new Failure(INVALID_PARAMETER);
		Deque<String> names = new ArrayDeque<>();
		for (String n : ((name.startsWith("/") ? "" : base + "/") + name).split("/")) {
			if (n.chars().anyMatch(ch -> ch < 0x20 || "\\:*?\"<>|,".indexOf(ch) >= 0))
				throw new Failure(INVALID_NAME);
			if (n.equals(".."))
				names.pollLast();
			else if (!n.isEmpty() && !n.equals("."))
				names.addLast(n);
		}
		return "/" + String.join("/", names);
	}

	/** The file of a path that exists: a directory or a file as asked. */
	private static Path existing(Volume v, String path, boolean directory) throws Failure {
		Path p = v.file(path);
		if (!Files.exists(p))
			throw new Failure(DOES_NOT_EXIST);
		if (Files.isDirectory(p) != directory)
			throw new Failure(directory ? INVALID_PARAMETER : IS_DIRECTORY);
		return p;
	}

	/** Only the volume can be written, not the root that holds it. */
	private static void writable(String path) throws Failure {
		if (!path.startsWith(VOLUME + "/"))
			throw new Failure(ACCESS_DENIED);
	}

	private static OpenFile openFile(Volume v, int fileId) throws Failure {
		OpenFile f = v.files.get(fileId);
		if (f == null)
			throw new Failure(INVALID_PARAMETER);
		return f;
	}

	private void open(Volume v, int pathId, int flags, String name, ByteArrayOutputStream out)
			throws Failure, IOException {
		String path = resolve(v, pathId, name);
		Path p = v.file(path);
		if (Files.isDirectory(p))
			throw new Failure(IS_DIRECTORY);
		if (Files.exists(p) && (flags & (CREATE | EXCLUSIVE)) == (CREATE | EXCLUSIVE))
			throw new Failure(ALREADY_EXISTS);
		if (!Files.exists(p) && ((flags & CREATE) == 0 || !Files.isDirectory(p.getParent())))
			throw new Failure(DOES_NOT_EXIST);
		if (!Files.exists(p) || (flags & TRUNCATE) != 0) {
			writable(path);
			Files.write(p, new byte[0]);
		}
		OpenFile f = new OpenFile(path, flags);
		f.offset = (flags & APPEND) != 0 ? Files.size(p) : 0;
		int fileId = v.nextId();
		v.files.put(fileId, f);
		out.writeBytes(Hex.of(fileId, 2));
		out.writeBytes(Hex.of(Files.size(p), 4));
	}

	/** Reads from the offset (FFFFFFFF, read as -1: the current one) at most the size and what fits in NP. */
	private void read(Node node, Volume v, int fileId, long offset, int size, ByteArrayOutputStream out)
			throws Failure, IOException {
		OpenFile f = openFile(v, fileId);
		if ((f.flags & READ) == 0)
			throw new Failure(ACCESS_DENIED);
		if (offset == -1)
			offset = f.offset;
		byte[] content = Files.readAllBytes(v.file(f.path));
		if (offset > content.length || (offset == content.length && size > 0))
			throw new Failure(EOF_REACHED);
		int n = (int)Math.min(Math.min(size, content.length - offset), Math.max(1, node.getInt("NP") - 8));
		f.offset = offset + n;
		out.writeBytes(Hex.of(fileId, 2));
		out.writeBytes(Hex.of(offset, 4));
		out.write(content, (int)offset, n);
	}

	/**
	 * Writes at the offset (FFFFFFFF, read as -1: the current one; always the end when opened to
	 * append).
	 */
	private void write(Volume v, int fileId, long offset, byte[] data, ByteArrayOutputStream out)
			throws Failure, IOException {
		OpenFile f = openFile(v, fileId);
		if ((f.flags & WRITE) == 0)
			throw new Failure(ACCESS_DENIED);
		Path p = v.file(f.path);
		long size = Files.size(p);
		if ((f.flags & APPEND) != 0)
			offset = size;
		else if (offset == -1)
			offset = f.offset;
		if (used(v) + Math.max(0, offset + data.length - size) > VOLUME_SIZE)
			throw new Failure(VOLUME_FULL);
		try (RandomAccessFile file = new RandomAccessFile(p.toFile(), "rw")) {
			file.seek(offset);
			file.write(data);
		}
		f.offset = offset + data.length;
		out.writeBytes(Hex.of(fileId, 2));
		out.writeBytes(Hex.of(f.offset, 4));
	}

	private static byte[] hash(Path p) throws IOException {
		try {
			return MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(p));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static void createDir(Volume v, String path) throws Failure, IOException {
		Path p = v.file(path);
		if (Files.exists(p))
			throw new Failure(ALREADY_EXISTS);
		if (!Files.isDirectory(p.getParent()))
			throw new Failure(DOES_NOT_EXIST);
		writable(path);
		Files.createDirectory(p);
	}

	/** The entries of a directory by name: flags (0x80 directory), size (3 bytes), name. */
	private static Deque<byte[]> entries(Path dir) throws IOException {
		Deque<byte[]> entries = new ArrayDeque<>();
		try (Stream<Path> list = Files.list(dir)) {
			for (Path p : list.sorted().collect(Collectors.toList())) {
				ByteArrayOutputStream e = new ByteArrayOutputStream();
				e.write(Files.isDirectory(p) ? 0x80 : 0x00);
				e.writeBytes(Hex.of(Files.isDirectory(p) ? 0 : Files.size(p), 3));
				e.writeBytes(p.getFileName().toString().getBytes(StandardCharsets.ISO_8859_1));
				entries.add(e.toByteArray());
			}
		}
		return entries;
	}

	/**
	 * Writes the next entries of a listing that fit in NP (after command, status and directory
	 * ID), separated by a 0; the last entry of the directory is flagged (0x01), and a listing with
	 * nothing left is a flagged entry without a name.
	 */
	private static void listing(Node node, Deque<byte[]> entries, ByteArrayOutputStream out) {
		int room = node.getInt("NP") - 4;
		boolean first = true;
		while (!entries.isEmpty() && (first || out.size() - 2 + 1 + entries.peek().length <= room)) {
			byte[] e = entries.poll();
			if (entries.isEmpty())
				e[0] |= 0x01;
			if (!first)
				out.write(0);
			out.writeBytes(e);
			first = false;
		}
		if (first)
			out.writeBytes(new byte[] {0x01, 0, 0, 0});
	}

	private static void rename(Volume v, String from, String to) throws Failure, IOException {
		if (!Files.exists(v.file(from)))
			throw new Failure(DOES_NOT_EXIST);
		if (Files.exists(v.file(to)))
			throw new Failure(ALREADY_EXISTS);
		if (!Files.isDirectory(v.file(to).getParent()))
			throw new Failure(DOES_NOT_EXIST);
		writable(from);
		writable(to);
		Files.move(v.file(from), v.file(to));
	}

	private static void delete(Volume v, String path) throws Failure, IOException {
		Path p = v.file(path);
		if (!Files.exists(p))
			throw new Failure(DOES_NOT_EXIST);
		writable(path);
		try (Stream<Path> list = Files.isDirectory(p) ? Files.list(p) : Stream.empty()) {
			if (list.findAny().isPresent())
				throw new Failure(DIR_NOT_EMPTY);
		}
		Files.delete(p);
	}

	/** Format: the volume is emptied and every ID given out is dropped. */
	private static void format(Volume v) throws IOException {
		try (Stream<Path> tree = Files.walk(v.file(VOLUME))) {
			List<Path> paths = tree.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
			for (Path p : paths.subList(0, paths.size() - 1))
				Files.delete(p);
		}
		v.paths.clear();
		v.files.clear();
		v.dirs.clear();
	}

	private static long used(Volume v) throws IOException {
		try (Stream<Path> tree = Files.walk(v.file(VOLUME))) {
			long used = 0;
			for (Path p : tree.filter(Files::isRegularFile).collect(Collectors.toList()))
				used += Files.size(p);
			return used;
		}
	}
}
