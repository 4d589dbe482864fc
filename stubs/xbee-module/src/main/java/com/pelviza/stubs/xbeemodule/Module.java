/*
 * Stand-in for an XBee module (a device): not the device's firmware.
 * The emulated local module: its serial line, its AT commands and the lists they produce.
 */
package com.pelviza.stubs.xbeemodule;

import com.pelviza.stubs.xbeemodule.Network.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The local module on the serial line. It decodes API frames (AP=1, AP=2) and hands them to the
 * handler of their frame type, or runs the transparent mode (AP=0) with its command mode. AT
 * commands, local, queued, remote or typed in command mode, all run through
 * {@link #execute(Node, String, byte[], boolean, Answer)} on the node they address.
 */
class Module {

	/** Handles one received API frame. */
	interface FrameHandler {
		/**
		 * @param frame The frame type followed by its fields.
		 */
		void handle(byte[] frame);
	}

	/**
	 * Where the answers to one AT command go: an API response frame each, or text lines in
	 * command mode.
	 */
	abstract static class Answer {
		/**
		 * The answer of a command.
		 * 
		 * @param status The AT status (0 OK, 1 error, 2 invalid command, 3 invalid parameter).
		 * @param data The value read, empty if none.
		 * @param text The value as command mode shows it, {@code null} if none.
		 */
		abstract void reply(int status, byte[] data, String text);

		/** One entry of a list (ND, FN, AS). */
		void record(Record record) {
			reply(Network.OK, record.bin.toByteArray(), null);
		}

		/**
		 * The end of a list.
		 * 
		 * @param emptyResponse {@code true} if API mode ends the list with an empty response.
		 * @param atEnd What command mode writes after the list.
		 */
		void endList(boolean emptyResponse, String atEnd) {
			if (emptyResponse)
				reply(Network.OK, new byte[0], null);
		}
	}

	/** One entry of a list, in its binary (API) and its text (command mode) form. */
	static class Record {
		final ByteArrayOutputStream bin = new ByteArrayOutputStream();
		final StringBuilder text = new StringBuilder();

		Record field(byte[] b, String t) {
			bin.writeBytes(b);
			if (t != null)
				text.append(t).append('\r');
			return this;
		}

		Record number(long value, int bytes) {
			return field(Hex.of(value, bytes), Hex.padded(value, 2 * bytes));
		}
	}

	final Network network;
	final Node local;
	final Map<Integer, FrameHandler> handlers = new HashMap<>();
	final List<byte[]> receivedFrames = new CopyOnWriteArrayList<>();
	final List<String> log = new CopyOnWriteArrayList<>();
	final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "xbee-module-standin-timer");
		t.setDaemon(true);
		return t;
	});
	final FileSystem fileSystem = new FileSystem(this);
	private final FrameCodec codec = new FrameCodec();
	private final TransparentMode transparent;
	private final OutputStream out;
	private final Consumer<String> logSink;
	/** The AP value the serial line works with; it follows AP once a change is applied. */
	private int serialAP;

	Module(Network network, OutputStream out, Consumer<String> logSink) {
		this.network = network;
		this.local = network.local;
		this.out = out;
		this.logSink = logSink;
		this.transparent = new TransparentMode(this);
		this.serialAP = local.getInt("AP");
		new ApiFrames(this).register(handlers);
		fileSystem.register(handlers);
	}

	/**
	 * Takes one byte from the serial line.
	 * 
	 * @param b The byte (0-255).
	 */
	synchronized void receive(int b) {
		if (serialAP == 1 || serialAP == 2) {
			byte[] frame = codec.feed(b, serialAP == 2);
			if (frame == null)
				return;
			receivedFrames.add(frame);
			FrameHandler handler = handlers.get(frame[0] & 0xFF);
			try {
				if (handler != null)
					handler.handle(frame);
			} catch (RuntimeException e) {
				// A network file value that does not parse; the line goes on.
				e.printStackTrace();
			}
			applySerialMode();
		} else
			transparent.receive(b);
	}

	/** Makes the serial line follow the local AP parameter. */
	synchronized void applySerialMode() {
		serialAP = local.getInt("AP");
	}

	boolean apiMode() {
		return serialAP == 1 || serialAP == 2;
	}

	/**
	 * Sends an API frame to the host in the current API mode (nothing in transparent mode).
	 * 
	 * @param frame The frame type followed by its fields.
	 */
	synchronized void sendFrame(byte[] frame) {
		if (apiMode())
			write(FrameCodec.encode(frame, serialAP == 2));
	}

	synchronized void write(byte[] bytes) {
		try {
			out.write(bytes);
			out.flush();
		} catch (IOException e) {
			// The host side is gone; what the module sends is lost as on a real line.
		}
	}

	/**
	 * Runs a task later under the module's lock.
	 * 
	 * @param delay Milliseconds.
	 * @param task The task.
	 */
	void later(long delay, Runnable task) {
		timer.schedule(() -> {
			synchronized (Module.this) {
				task.run();
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	/**
	 * Builds frame data from its parts.
	 * 
	 * @param type The frame type.
	 * @param parts Integers (one byte each), byte arrays and strings (their characters).
	 * @return The frame data.
	 */
	static byte[] frame(int type, Object... parts) {
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.write(type);
		for (Object p : parts) {
			if (p instanceof Integer)
				f.write((Integer)p);
			else if (p instanceof byte[])
				f.writeBytes((byte[])p);
			else
				f.writeBytes(((String)p).getBytes(StandardCharsets.ISO_8859_1));
		}
		return f.toByteArray();
	}

	/**
	 * Runs an AT command on a node.
	 * 
	 * @param node The node.
	 * @param cmd The two-character command.
	 * @param param The parameter, {@code null} or empty to read or execute.
	 * @param apply {@code true} to apply a write at once, {@code false} to queue it until AC.
	 * @param answer Where the answer goes.
	 */
	void execute(Node node, String cmd, byte[] param, boolean apply, Answer answer) {
		boolean write = param != null && param.length > 0;
		switch (cmd) {
		case "AC":
			for (Map.Entry<String, byte[]> e : new ArrayList<>(node.pending.entrySet()))
				set(node, e.getKey(), e.getValue());
			node.pending.clear();
			if (node.family.equals("wifi"))
				associate(node);
			answer.reply(Network.OK, new byte[0], null);
			return;
		case "WR":
			node.saved.putAll(node.params);
			answer.reply(Network.OK, new byte[0], null);
			return;
		case "NR":
			networkReset(node);
			answer.reply(Network.OK, new byte[0], null);
			return;
		case "ND":
			if (!node.family.equals("wifi") && !node.family.equals("thread")) {
				discover(node, write ? new String(param, StandardCharsets.ISO_8859_1) : null, answer);
				return;
			}
			break;
		case "FN":
			if (node.family.equals("digimesh")) {
				findNeighbors(node, answer);
				return;
			}
			break;
		case "AS":
			if (node.family.equals("wifi") || node.family.equals("zigbee") || node.family.equals("802.15.4")) {
				scan(node, answer);
				return;
			}
			break;
		default:
			break;
		}
		if (!node.has(cmd)) {
			answer.reply(Network.INVALID_COMMAND, new byte[0], null);
			return;
		}
		if (!write) {
			answer.reply(Network.OK, node.get(cmd), node.text(cmd));
			return;
		}
		if (!node.writable(cmd)) {
			answer.reply(Network.ERROR, new byte[0], null);
			return;
		}
		byte[] value = node.convert(cmd, param);
		if (value == null) {
			answer.reply(Network.INVALID_PARAMETER, new byte[0], null);
			return;
		}
		if (apply)
			set(node, cmd, value);
		else
			node.pending.put(cmd, value);
		answer.reply(Network.OK, new byte[0], null);
	}

	/**
	 * Changes a parameter and logs the change as {@code <node id> <AT>=<value>}.
	 * 
	 * @param node The node.
	 * @param at The parameter.
	 * @param value The stored form of the value.
	 */
	void set(Node node, String at, byte[] value) {
		node.params.put(at, value);
		String line = node.id + " " + at + "=" + node.text(at);
		log.add(line);
		logSink.accept(line);
	}

	/** A Wi-Fi module is associated while an access point of its SSID (ID) is in range. */
	private void associate(Node node) {
		String ssid = node.text("ID");
		boolean found = false;
		for (String ap : network.local.list("accessPoints"))
			found |= !ssid.isEmpty() && ap.split(":")[0].equals(ssid);
		node.params.put("AI", new byte[] {(byte)(found ? 0x00 : 0x23)});
	}

	/** NR: a Wi-Fi module drops its association; others leave and join their network again. */
	private void networkReset(Node node) {
		if (node.family.equals("wifi")) {
			node.params.put("AI", new byte[] {0x23});
			return;
		}
		node.params.put("AI", new byte[] {(byte)0xFF});
		if (node == local)
			sendFrame(frame(0x8A, 0x03));
		later(300, () -> {
			node.params.put("AI", new byte[] {0x00});
			if (node == local)
				sendFrame(frame(0x8A, 0x02));
		});
	}

	/** ND: one answer per node that hears the asking node, then the end of the list after NT. */
	private void discover(Node asker, String ni, Answer answer) {
		int selfBit = asker.family.equals("802.15.4") ? 0x01 : 0x02;
		List<Node> found = new ArrayList<>();
		for (Node n : network.nodes.values()) {
			if (!n.protocol.equals(asker.protocol))
				continue;
			if (ni != null ? n.ni().equals(ni) : n != asker || (asker.getInt("NO") & selfBit) != 0)
				found.add(n);
		}
		int i = 0;
		// In this stub the answers come at fixed 100 ms steps, one node after another. On the
		// device, each node answers after a random delay within NT. NT counts 100 ms units, so NT
		// = 0x3C ends the list after 6 s. Here, with more than 59 answers, the end comes after the
		// last one, later than NT.
		for (Node n : found)
			later(100L * ++i, () -> answer.record(discoveryRecord(asker, n, false)));
		later(Math.max(100L * asker.getInt("NT"), 100L * (i + 1)), () -> answer.endList(true, "\r"));
	}

	/** FN: one answer per neighbour of a DigiMesh-like node; the list has no end in API mode. */
	private void findNeighbors(Node asker, Answer answer) {
		List<Node> found = new ArrayList<>();
		for (String id : asker.list("neighbors"))
			if (network.nodes.containsKey(id))
				found.add(network.nodes.get(id));
		int i = 0;
		for (Node n : found)
			later(100L * ++i, () -> answer.record(discoveryRecord(asker, n, true)));
		later(100L * (i + 1), () -> answer.endList(false, found.isEmpty() ? "\r\r\r" : "\r"));
	}

	/**
	 * Builds the ND or FN entry of a node.
	 * 
	 * @param asker The node that runs the command.
	 * @param n The node found.
	 * @param neighbor {@code true} for FN (always with device type identifier and RSSI).
	 * @return The entry.
	 */
	private Record discoveryRecord(Node asker, Node n, boolean neighbor) {
		Record r = new Record();
		r.field(n.address16(), Hex.text(n.address16()));
		r.number(Hex.toInt(n.get("SH")), 4).number(Hex.toInt(n.get("SL")), 4);
		byte[] ni = (n.ni() + "\0").getBytes(StandardCharsets.ISO_8859_1);
		if (asker.family.equals("802.15.4"))
			return r.number(n == asker ? 0 : n.rssi(), 1).field(ni, n.ni()).field(new byte[0], "");
		byte[] parent = asker.family.equals("zigbee") ? n.get("MP") : Hex.bytes("FFFE");
		r.field(ni, n.ni());
		r.field(parent, Hex.text(parent));
		r.number(n.deviceType(), 1);
		r.number(0, 1);
		r.number(Long.parseLong(n.props.getOrDefault("profile", "C105"), 16), 2);
		r.number(Long.parseLong(n.props.getOrDefault("manufacturer", "101E"), 16), 2);
		int no = asker.getInt("NO");
		if (neighbor || ((no & 0x01) != 0 && n.has("DD")))
			r.number(n.has("DD") ? Hex.toInt(n.get("DD")) : 0, 4);
		if (neighbor || (asker.family.equals("digimesh") && (no & 0x04) != 0))
			r.number(n == asker ? 0 : n.rssi(), 1);
		return r.field(new byte[0], "");
	}

	/**
	 * AS: the beacons of the networks in range (ZigBee, 802.15.4) or the access points (Wi-Fi),
	 * one answer each, then the end of the list.
	 */
	private void scan(Node asker, Answer answer) {
		List<Record> found = new ArrayList<>();
		if (asker.family.equals("wifi")) {
			if (asker.getInt("AI") == 0) {
				// An associated module does not scan.
				answer.reply(Network.ERROR, new byte[0], null);
				return;
			}
			for (String ap : asker.list("accessPoints")) {
				String[] f = ap.split(":");
				Record r = new Record().number(2, 1).number(Integer.parseInt(f[1]), 1)
						.number(Integer.parseInt(f[2]), 1).number(Integer.parseInt(f[3]), 1);
				found.add(r.field(f[0].getBytes(StandardCharsets.ISO_8859_1), f[0]));
			}
		} else {
			int type = asker.family.equals("zigbee") ? 2 : 1;
			for (Node n : network.nodes.values())
				if (n != asker && n.protocol.equals(asker.protocol) && n.deviceType() != 2)
					found.add(beacon(type, n.getInt("CH"), n.getInt(type == 2 ? "OI" : "ID"),
							type == 2 ? n.get("OP") : new byte[8], n.getInt("NJ") != 0 || type == 1,
							n.has("ZS") ? n.getInt("ZS") : 0, n.lqi(), n.rssi()));
			for (String b : asker.list("beacons")) {
				String[] f = b.split(":");
				found.add(beacon(type, Integer.parseInt(f[0], 16), Integer.parseInt(f[1], 16), Hex.bytes(f[2]),
						f[3].equals("1"), Integer.parseInt(f[4]), Integer.parseInt(f[5]), Integer.parseInt(f[6])));
			}
		}
		int i = 0;
		for (Record r : found)
			later(100L * ++i, () -> answer.record(r));
		String end = asker.family.equals("wifi") ? "\r" : "\r\r";
		later(100L * (i + 1), () -> answer.endList(true, found.isEmpty() ? end + "\r" : end));
	}

	private static Record beacon(int type, int channel, int pan, byte[] extendedPan, boolean joining, int stack,
			int lqi, int rssi) {
		byte[] ext = new byte[8];
		System.arraycopy(extendedPan, 0, ext, 8 - Math.min(8, extendedPan.length), Math.min(8, extendedPan.length));
		Record r = new Record().number(type, 1).number(channel, 1).number(pan, 2);
		// The extended PAN ID goes least significant byte first; command mode lists it as two
		// halves, each least significant byte first.
		r.field(Hex.reverse(ext), Hex.text(Hex.reverse(Arrays.copyOfRange(ext, 0, 4))) + "\r"
				+ Hex.text(Hex.reverse(Arrays.copyOfRange(ext, 4, 8))));
		r.number(joining ? 1 : 0, 1).number(stack, 1).number(lqi, 1).number(rssi, 1);
		return r.field(new byte[0], "00");
	}
}
