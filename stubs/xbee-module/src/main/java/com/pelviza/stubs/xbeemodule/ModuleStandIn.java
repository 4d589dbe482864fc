/*
 * Stand-in for an XBee module (a device): not the device's firmware.
 * It lets the library and the example program run without the hardware.
 */
package com.pelviza.stubs.xbeemodule;

import com.pelviza.stubs.xbeemodule.Network.Node;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stand-in for an XBee module (a device), not the device's firmware: a program that speaks API
 * frames (and transparent mode with its AT command mode) on a serial line and keeps the state of
 * each emulated module: the local one on the line and the remote nodes of its network. It answers
 * from that state. Each module has a file system of its own, a folder tree (see
 * {@link #getFileSystem(String)} and {@link FileSystem}) that file system frames work on.
 * 
 * <h2>Use</h2>
 * <ul>
 * <li>On a pseudo-terminal: {@code java -jar xbee-module-standin.jar --port /dev/ttyUSB0
 * --network <file> [--log <file>] [--local <node id>]} links a pty at the port path with socat, prints
 * {@code READY <port>} once it answers, logs every parameter change as a line
 * {@code <node id> <AT>=<value>} (e.g. {@code ROUTER1 D1=5}) to stdout and the log file, and stops
 * (socat included) on SIGTERM.</li>
 * <li>In process: {@link #ModuleStandIn(Path)} serves the network on a pair of streams
 * ({@link #getOutputStream()} takes what the host sends, {@link #getInputStream()} gives what the
 * module sends); {@link #onPort(Path, String)} serves it on a pty. The getters give the emulated
 * modules' parameters and what they received; the {@code send...} methods make the module send the
 * indication frames it sends on its own.</li>
 * </ul>
 * 
 * <h2>Network file</h2>
 * A plain text file of {@code key = value} lines ({@code #} starts a comment):
 * <ul>
 * <li>{@code local = <node id>}: the module on the serial line (a run may pick another); every
 * other node is remote. Nodes of one protocol form a network and hear each other.</li>
 * <li>{@code <node id>.<AT> = <value>}: an AT parameter of the node (two characters, e.g.
 * {@code SH}, {@code D1}, {@code %C}): hex digits, as many bytes as the value is wide (a later
 * write keeps that width); {@code "text"} for a text parameter (NI is always text).</li>
 * <li>{@code <node id>.protocol}: {@code zigbee} (default), {@code znet}, {@code smartenergy},
 * {@code 802.15.4}, {@code digimesh}, {@code sx}, {@code digipoint}, {@code xtend-dm}, {@code xlr},
 * {@code wifi} or {@code thread}. It picks the default parameters, the node discovery format and
 * the commands the node knows (FN on DigiMesh-like nodes, AS on ZigBee, 802.15.4 and Wi-Fi).
 * HV and VR are what the library reads to tell the protocol: give them for each node.</li>
 * <li>{@code <node id>.role}: {@code coordinator}, {@code router} (default) or
 * {@code end-device}; {@code <node id>.parent}: the id of its parent node (gives MP).</li>
 * <li>{@code <node id>.rssi}: signal strength of the last hop in -dBm (decimal, default 40);
 * {@code <node id>.lqi}: link quality (decimal, default 255); {@code <node id>.profile},
 * {@code <node id>.manufacturer}: hex IDs for discovery answers.</li>
 * <li>{@code <node id>.neighbors}: comma separated node ids (FN, ZigBee neighbour table);
 * {@code <node id>.routes}: comma separated {@code dest:next[:status[:flags]]} with node ids,
 * status {@code active} (default), {@code discovering}, {@code failed}, {@code inactive} or
 * {@code validating}, flags letters {@code m} memory constrained, {@code o} many-to-one,
 * {@code r} route record required.</li>
 * <li>{@code <node id>.beacons}: networks of other PANs heard by a network scan, comma separated
 * {@code channel:pan:extended pan:joining(0/1):stack profile:lqi:rssi} (hex channel and PANs);
 * the coordinators and routers of the node's protocol are heard too.</li>
 * <li>{@code <node id>.accessPoints}: access points a Wi-Fi node sees, comma separated
 * {@code ssid:channel:security(0 open, 1 WPA, 2 WPA2, 3 WEP):signal}.</li>
 * <li>{@code <node id>.password}: secure session password; {@code <node id>.ipv6}: the IPv6
 * address of a Thread node (its LA).</li>
 * <li>{@code *.<key>}: a default for every node.</li>
 * </ul>
 */
public class ModuleStandIn implements Closeable {

	private final Module module;
	private final Pipe toModule = new Pipe();
	private final Pipe fromModule = new Pipe();
	private Process socat;
	private Path link;
	private InputStream line;

	/**
	 * Serves a network on a pair of in-process streams.
	 * 
	 * @param networkFile The network description file.
	 * @throws IOException If the file cannot be read.
	 */
	public ModuleStandIn(Path networkFile) throws IOException {
		this(networkFile, null);
	}

	/**
	 * Serves a network on a pair of in-process streams with a chosen node on the line.
	 * 
	 * @param networkFile The network description file.
	 * @param localId The id of the node on the line, {@code null} for the one the file names.
	 * @throws IOException If the file cannot be read.
	 */
	public ModuleStandIn(Path networkFile, String localId) throws IOException {
		this(networkFile, localId, null, line -> { });
		start(toModule.in);
	}

	private ModuleStandIn(Path networkFile, String localId, OutputStream out, Consumer<String> logSink)
			throws IOException {
		module = new Module(Network.load(networkFile, localId), out != null ? out : fromModule.out, logSink);
	}

	/**
	 * Serves a network on a pseudo-terminal linked at the given path (socat must be installed).
	 * 
	 * @param networkFile The network description file.
	 * @param port The path of the port the host opens, e.g. {@code /dev/ttyUSB0}.
	 * @return The running stand-in.
	 * @throws IOException If the file cannot be read or the pty cannot be made.
	 */
	public static ModuleStandIn onPort(Path networkFile, String port) throws IOException {
		return onPort(networkFile, null, port, line -> { });
	}

	/**
	 * Serves a network on a pseudo-terminal with a chosen node on the line.
	 * 
	 * @param networkFile The network description file.
	 * @param localId The id of the node on the line, {@code null} for the one the file names.
	 * @param port The path of the port the host opens.
	 * @return The running stand-in.
	 * @throws IOException If the file cannot be read or the pty cannot be made.
	 */
	public static ModuleStandIn onPort(Path networkFile, String localId, String port) throws IOException {
		return onPort(networkFile, localId, port, line -> { });
	}

	private static ModuleStandIn onPort(Path networkFile, String localId, String port, Consumer<String> logSink)
			throws IOException {
		Path portPath = Paths.get(port);
		if (Files.isSymbolicLink(portPath))
			Files.delete(portPath);
		Path dir = Files.createTempDirectory("xbee-module-standin");
		Path link = dir.resolve("module");
		Process socat = new ProcessBuilder("socat", "PTY,link=" + portPath + ",rawer", "PTY,link=" + link + ",rawer")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		for (int i = 0; i < 100 && socat.isAlive() && !(Files.exists(link) && Files.exists(portPath)); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
		}
		if (!socat.isAlive() || !Files.exists(link)) {
			socat.destroy();
			throw new IOException("socat could not link a pseudo-terminal at " + port);
		}
		ModuleStandIn standIn = new ModuleStandIn(networkFile, localId, new FileOutputStream(link.toFile()), logSink);
		standIn.socat = socat;
		standIn.link = link;
		standIn.line = new FileInputStream(link.toFile());
		standIn.start(standIn.line);
		return standIn;
	}

	private void start(InputStream in) {
		Thread reader = new Thread(() -> {
			try {
				for (int b = in.read(); b >= 0; b = in.read())
					module.receive(b);
			} catch (IOException e) {
				// The line is closed.
			}
		}, "xbee-module-standin");
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Returns the stream of what the module sends (in-process use).
	 * 
	 * @return The stream the host reads.
	 */
	public InputStream getInputStream() {
		return fromModule.in;
	}

	/**
	 * Returns the stream that takes what the host sends (in-process use).
	 * 
	 * @return The stream the host writes.
	 */
	public OutputStream getOutputStream() {
		return toModule.out;
	}

	/**
	 * Stops serving: closes the streams, and on a pty stops socat and removes its links.
	 */
	@Override
	public void close() {
		module.timer.shutdownNow();
		synchronized (module) {
			module.fileSystem.delete();
		}
		toModule.close();
		fromModule.close();
		if (socat != null) {
			socat.destroy();
			try {
				socat.waitFor();
				line.close();
				Files.deleteIfExists(link);
				Files.deleteIfExists(link.getParent());
			} catch (InterruptedException | IOException e) {
				// Nothing more to clean up.
			}
		}
	}

	private Node node(String id) {
		Node node = module.network.nodes.get(id);
		if (node == null)
			throw new IllegalArgumentException("No node " + id + " in the network");
		return node;
	}

	/**
	 * Returns a parameter of an emulated module as command mode shows it: text, or hex without
	 * leading zeros.
	 * 
	 * @param nodeId The node id.
	 * @param at The AT parameter.
	 * @return The value, {@code null} if the node does not hold it.
	 */
	public String getParameter(String nodeId, String at) {
		synchronized (module) {
			return node(nodeId).has(at) ? node(nodeId).text(at) : null;
		}
	}

	/**
	 * Returns the parameters of an emulated module as saved by its last WR (or as loaded).
	 * 
	 * @param nodeId The node id.
	 * @param at The AT parameter.
	 * @return The saved value as command mode shows it, {@code null} if none.
	 */
	public String getSavedParameter(String nodeId, String at) {
		synchronized (module) {
			byte[] v = node(nodeId).saved.get(at);
			return v == null ? null : node(nodeId).textParams.contains(at)
					? new String(v, StandardCharsets.ISO_8859_1) : Hex.number(v);
		}
	}

	/**
	 * Changes a parameter as the device itself would (no log line), e.g. AI or DB.
	 * 
	 * @param nodeId The node id.
	 * @param at The AT parameter.
	 * @param value Hex digits, or the text of a text parameter.
	 */
	public void setParameter(String nodeId, String at, String value) {
		synchronized (module) {
			Node n = node(nodeId);
			n.params.put(at, n.textParams.contains(at) ? value.getBytes(StandardCharsets.ISO_8859_1) : Hex.bytes(value));
			if (n == module.local)
				module.applySerialMode();
		}
	}

	/**
	 * Returns the folder tree of an emulated module's file system (made on first use): its folder
	 * {@code flash} is the volume {@code /flash}.
	 * 
	 * @param nodeId The node id.
	 * @return The root folder.
	 * @throws IOException If the folders cannot be made.
	 */
	public Path getFileSystem(String nodeId) throws IOException {
		synchronized (module) {
			return module.fileSystem.root(node(nodeId));
		}
	}

	/**
	 * Returns the parameter changes made through AT commands, as lines
	 * {@code <node id> <AT>=<value>}.
	 * 
	 * @return The lines in order.
	 */
	public List<String> getLog() {
		return new ArrayList<>(module.log);
	}

	/**
	 * Returns the API frames the module received with a good checksum (frame type and fields).
	 * 
	 * @return The frames in order.
	 */
	public List<byte[]> getReceivedFrames() {
		return new ArrayList<>(module.receivedFrames);
	}

	/**
	 * Returns the data that reached an emulated module (transmit requests, transparent data).
	 * 
	 * @param nodeId The node id.
	 * @return One entry per packet.
	 */
	public List<byte[]> getReceivedData(String nodeId) {
		synchronized (module) {
			return new ArrayList<>(node(nodeId).received);
		}
	}

	/**
	 * Returns the source route the host created to a node (create source route frames).
	 * 
	 * @param nodeId The node id.
	 * @return The 16-bit hop addresses as hex, in order.
	 */
	public List<String> getSourceRoute(String nodeId) {
		synchronized (module) {
			List<String> hops = new ArrayList<>();
			for (byte[] hop : node(nodeId).sourceRoute)
				hops.add(Hex.text(hop));
			return hops;
		}
	}

	/**
	 * Sends a ZigBee join notification status (0xA5) for a node: parent and own 16-bit address,
	 * 64-bit address, status.
	 * 
	 * @param nodeId The node that joined or left.
	 * @param status The join status (e.g. 0x01 unsecured join, 0x02 device left).
	 */
	public void sendJoinNotification(String nodeId, int status) {
		synchronized (module) {
			Node n = node(nodeId);
			module.sendFrame(Module.frame(0xA5, n.get("MP"), n.address16(), n.address64(), status));
		}
	}

	/**
	 * Sends the node identification indicator (0x95) of a node, as when its commissioning button
	 * is pressed or it joins.
	 * 
	 * @param nodeId The node.
	 * @param event The source event (1 button, 2 joined, 3 power cycle).
	 */
	public void sendNodeIdentification(String nodeId, int event) {
		synchronized (module) {
			Node n = node(nodeId);
			byte[] parent = n.family.equals("zigbee") ? n.get("MP") : Hex.bytes("FFFE");
			module.sendFrame(Module.frame(0x95, n.address64(), n.address16(), 0x02, n.address16(), n.address64(),
					n.ni(), 0, parent, n.deviceType(), event,
					Hex.of(Long.parseLong(n.props.getOrDefault("profile", "C105"), 16), 2),
					Hex.of(Long.parseLong(n.props.getOrDefault("manufacturer", "101E"), 16), 2)));
		}
	}

	/**
	 * Sends the route record indicator (0xA1) of a node: the 16-bit addresses of the parents
	 * between it and the local module, the one next to the local module first.
	 * 
	 * @param nodeId The node.
	 */
	public void sendRouteRecord(String nodeId) {
		synchronized (module) {
			Node n = node(nodeId);
			ArrayDeque<byte[]> hops = new ArrayDeque<>();
			for (Node p = module.network.nodes.get(n.props.get("parent")); p != null && p != module.local
					&& hops.size() < 16; p = module.network.nodes.get(p.props.get("parent")))
				hops.push(p.address16());
			Object[] parts = new Object[4 + hops.size()];
			parts[0] = n.address64();
			parts[1] = n.address16();
			parts[2] = 0x01;
			parts[3] = hops.size();
			int i = 4;
			for (byte[] hop : hops)
				parts[i++] = hop;
			module.sendFrame(Module.frame(0xA1, parts));
		}
	}

	/**
	 * Sends the ZigBee device authenticated indicator (0xA2) of a node.
	 * 
	 * @param nodeId The node.
	 */
	public void sendDeviceAuthenticated(String nodeId) {
		synchronized (module) {
			Node n = node(nodeId);
			module.sendFrame(Module.frame(0xA2, n.address64(), n.address16(), 0));
		}
	}

	/**
	 * Runs the stand-in on a pty: {@code --port <path> --network <file> [--log <file>]
	 * [--local <node id>]}.
	 * 
	 * @param args The arguments.
	 * @throws Exception If the stand-in cannot start.
	 */
	public static void main(String[] args) throws Exception {
		String port = null;
		String network = null;
		String logFile = null;
		String localId = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--port"))
				port = args[i + 1];
			else if (args[i].equals("--network"))
				network = args[i + 1];
			else if (args[i].equals("--log"))
				logFile = args[i + 1];
			else if (args[i].equals("--local"))
				localId = args[i + 1];
		}
		if (port == null || network == null) {
			System.err.println("Usage: java -jar xbee-module-standin.jar --port <path> --network <file> [--log <file>] [--local <node id>]");
			System.exit(2);
		}
		PrintStream log = logFile != null ? new PrintStream(new FileOutputStream(logFile, true), true, "UTF-8") : null;
		ModuleStandIn standIn = onPort(Paths.get(network), localId, port, line -> {
			System.out.println(line);
			if (log != null)
				log.println(line);
		});
		Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
		System.out.println("READY " + port);
		System.out.flush();
		standIn.socat.waitFor();
		System.exit(1);
	}

	/** An in-process byte channel whose reading end blocks until bytes come. */
	private static class Pipe {
		private final ArrayDeque<Integer> bytes = new ArrayDeque<>();
		private boolean closed;

		final InputStream in = new InputStream() {
			@Override
			public int read() throws IOException {
				synchronized (bytes) {
					while (bytes.isEmpty() && !closed) {
						try {
							bytes.wait();
						} catch (InterruptedException e) {
							throw new InterruptedIOException();
						}
					}
					return bytes.isEmpty() ? -1 : bytes.poll();
				}
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				if (len == 0)
					return 0;
				int first = read();
				if (first < 0)
					return -1;
				b[off] = (byte)first;
				int n = 1;
				synchronized (bytes) {
					while (n < len && !bytes.isEmpty())
						b[off + n++] = (byte)(int)bytes.poll();
				}
				return n;
			}

			@Override
			public int available() {
				synchronized (bytes) {
					return bytes.size();
				}
			}
		};

		final OutputStream out = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] {(byte)b}, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				synchronized (bytes) {
					if (closed)
						throw new IOException("The stand-in is closed");
					for (int i = off; i < off + len; i++)
						bytes.add(b[i] & 0xFF);
					bytes.notifyAll();
				}
			}
		};

		void close() {
			synchronized (bytes) {
				closed = true;
				bytes.notifyAll();
			}
		}
	}
}
