/*
 * Stand-in for an XBee module (a device): not the device's firmware.
 * The emulated network: the nodes of a network description file and their state.
 */
package com.pelviza.stubs.xbeemodule;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The nodes of a network description file (see {@link ModuleStandIn} for the format) with their
 * AT parameters and network relations.
 */
class Network {

	/** Parameters every node holds unless its file gives them. */
	private static final String COMMON_DEFAULTS = "AP=01 AO=00 BD=03 NB=00 SB=00 RO=03 GT=03E8 CC=2B "
			+ "CT=0064 AI=00 NO=00 D0=01 D1=00 D2=00 D3=00 D4=00 D5=01 D6=00 D7=01 D8=00 D9=01 P0=01 P1=00 "
			+ "P2=00 DH=00000000 DL=0000FFFF NP=00FF %C=02 R?=00 EE=00 SM=00 HV=2241 VR=4060";
	/** Extra parameters per protocol family. */
	private static final Map<String, String> FAMILY_DEFAULTS = Map.of(
			"zigbee", "MY=FFFE CH=0F ID=0000000000000000 OP=0000000000001234 OI=1234 NJ=FF ZS=00 NT=3C NH=1E "
					+ "NC=14 SC=7FFF",
			"802.15.4", "MY=0000 CH=0C ID=3332 A1=00 A2=00 NT=19 MM=00 VR=2003",
			"digimesh", "MY=FFFE CH=0C ID=7FFF SS=0000 NT=0082 NH=07 BH=00 HP=00 VR=9002",
			"wifi", "MY=C0A80164 ID=\"\" AH=02 IP=01 MA=00 C0=2616 HV=1F44 VR=2021",
			"thread", "MY=FFFE CH=0F ID=1234 NT=0082 HV=4142 VR=4005");
	/** Families whose discovery and radio behave like another one. */
	private static final Map<String, String> FAMILY_OF = Map.of("znet", "zigbee", "smartenergy", "zigbee",
			"sx", "digimesh", "digipoint", "digimesh", "xtend-dm", "digimesh", "xlr", "digimesh");
	/** Parameters that hold text, not numbers. */
	private static final Set<String> TEXT_PARAMETERS = Set.of("NI");
	/** Parameters a host cannot write. */
	private static final Set<String> READ_ONLY = Set.of("SH", "SL", "HV", "VR", "AI", "%C", "R?", "DB", "MP",
			"%V", "LA");
	/** Ranges of the few parameters whose values are an enumeration. */
	private static final Map<String, int[]> RANGES = Map.of("AP", new int[] {0, 4}, "BD", new int[] {0, 8},
			"NB", new int[] {0, 4}, "SB", new int[] {0, 1}, "AO", new int[] {0, 3}, "CE", new int[] {0, 6},
			"D#", new int[] {0, 5});

	/** Status of an AT command: done. */
	static final int OK = 0;
	/** Status of an AT command: error (e.g. a read-only parameter). */
	static final int ERROR = 1;
	/** Status of an AT command: the command is not known. */
	static final int INVALID_COMMAND = 2;
	/** Status of an AT command: the value does not fit the parameter. */
	static final int INVALID_PARAMETER = 3;

	final Map<String, Node> nodes = new LinkedHashMap<>();
	Node local;

	/**
	 * Reads a network description file.
	 * 
	 * @param file The file.
	 * @param localId The id of the local node, {@code null} for the one the file names.
	 * @return The network.
	 * @throws IOException If the file cannot be read or is not valid.
	 */
	static Network load(Path file, String localId) throws IOException {
		Map<String, String> entries = new LinkedHashMap<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			line = line.trim();
			int eq = line.indexOf('=');
			if (line.isEmpty() || line.startsWith("#") || eq < 0)
				continue;
			entries.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		Network network = new Network();
		Map<String, String> shared = new LinkedHashMap<>();
		for (Map.Entry<String, String> e : entries.entrySet()) {
			int dot = e.getKey().indexOf('.');
			if (dot < 0)
				continue;
			String id = e.getKey().substring(0, dot);
			if (id.equals("*"))
				shared.put(e.getKey().substring(dot + 1), e.getValue());
			else
				network.nodes.computeIfAbsent(id, Node::new).props.put(e.getKey().substring(dot + 1), e.getValue());
		}
		network.local = network.nodes.get(localId != null ? localId : entries.get("local"));
		if (network.local == null)
			throw new IOException("The network file names no local node (local = <node id>): " + file);
		for (Node node : network.nodes.values())
			node.init(shared);
		for (Node node : network.nodes.values()) {
			Node parent = network.nodes.get(node.props.get("parent"));
			node.params.put("MP", parent != null ? parent.get("MY") : Hex.bytes("FFFE"));
		}
		return network;
	}

	/**
	 * Finds a node that the local node reaches (same protocol) by its 64-bit address, or by its
	 * 16-bit address when the 64-bit one is unknown in the network.
	 * 
	 * @param address64 8 bytes.
	 * @param address16 2 bytes, or {@code null}.
	 * @return The node, or {@code null}.
	 */
	Node find(byte[] address64, byte[] address16) {
		for (Node node : nodes.values())
			if (hears(node) && Arrays.equals(node.address64(), address64))
				return node;
		// The 64-bit address 0 addresses the coordinator.
		if (Arrays.equals(address64, new byte[8]))
			for (Node node : nodes.values())
				if (hears(node) && node.role.equals("coordinator"))
					return node;
		if (address16 != null && !Arrays.equals(address16, Hex.bytes("FFFE")))
			for (Node node : nodes.values())
				if (hears(node) && Arrays.equals(node.address16(), address16))
					return node;
		return null;
	}

	/**
	 * Tells whether a node is on the local node's network (nodes of one protocol hear each other).
	 * 
	 * @param node The node.
	 * @return {@code true} if the local node reaches it.
	 */
	boolean hears(Node node) {
		return node.protocol.equals(local.protocol);
	}

	/**
	 * Tells whether a 64-bit address is the broadcast address.
	 * 
	 * @param address64 8 bytes.
	 * @return {@code true} for 000000000000FFFF.
	 */
	static boolean isBroadcast(byte[] address64) {
		return Arrays.equals(address64, Hex.bytes("000000000000FFFF"));
	}

	/**
	 * An emulated module: its parameters, its role and its place in the network.
	 */
	static class Node {
		final String id;
		final Map<String, String> props = new LinkedHashMap<>();
		final Map<String, byte[]> params = new LinkedHashMap<>();
		final Set<String> textParams = new LinkedHashSet<>(TEXT_PARAMETERS);
		/** Written but not yet applied values (queued AT commands, remote writes without apply). */
		final Map<String, byte[]> pending = new LinkedHashMap<>();
		/** The values as of the last WR. */
		final Map<String, byte[]> saved = new LinkedHashMap<>();
		/** Peers with an open secure session on this node (their node ids). */
		final Set<String> sessions = new LinkedHashSet<>();
		/** 16-bit addresses of the source route created to this node. */
		final List<byte[]> sourceRoute = new ArrayList<>();
		/** Data that reached this node (transmit requests, transparent data). */
		final List<byte[]> received = new ArrayList<>();
		String family;
		String protocol;
		String role;

		Node(String id) {
			this.id = id;
		}

		private void init(Map<String, String> shared) {
			for (Map.Entry<String, String> e : shared.entrySet())
				props.putIfAbsent(e.getKey(), e.getValue());
			protocol = props.getOrDefault("protocol", "zigbee").toLowerCase(Locale.ROOT);
			family = FAMILY_OF.getOrDefault(protocol, protocol);
			if (!FAMILY_DEFAULTS.containsKey(family))
				throw new IllegalArgumentException(id + ": unknown protocol " + protocol);
			role = props.getOrDefault("role", "router").toLowerCase(Locale.ROOT);
			load(COMMON_DEFAULTS + " " + FAMILY_DEFAULTS.get(family));
			int ce = role.equals("coordinator") ? 1 : role.equals("end-device") && !family.equals("802.15.4") ? 2 : 0;
			params.put("CE", new byte[] {(byte)ce});
			params.put("DB", new byte[] {(byte)rssi()});
			if (props.containsKey("ipv6"))
				params.put("LA", Hex.ipv6(props.get("ipv6")));
			for (Map.Entry<String, String> e : props.entrySet())
				if (isCommand(e.getKey()))
					put(e.getKey(), e.getValue());
			saved.putAll(params);
		}

		private void load(String assignments) {
			for (String a : assignments.split(" "))
				put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
		}

		private void put(String at, String value) {
			if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
				textParams.add(at);
				value = value.substring(1, value.length() - 1);
			}
			params.put(at, textParams.contains(at) ? value.getBytes(StandardCharsets.ISO_8859_1) : Hex.bytes(value));
		}

		static boolean isCommand(String key) {
			return key.length() == 2 && key.chars().allMatch(c -> "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789%?/".indexOf(c) >= 0);
		}

		boolean has(String at) {
			return params.containsKey(at);
		}

		byte[] get(String at) {
			return params.get(at);
		}

		int getInt(String at) {
			return has(at) ? (int)Hex.toInt(get(at)) : 0;
		}

		/**
		 * Returns the value as the module shows it in AT command mode: text, or hex without
		 * leading zeros.
		 * 
		 * @param at The parameter.
		 * @return The text.
		 */
		String text(String at) {
			byte[] v = params.get(at);
			if (textParams.contains(at))
				return new String(v, StandardCharsets.ISO_8859_1);
			if (at.equals("LA"))
				return Hex.ipv6Text(v);
			return Hex.number(v);
		}

		/**
		 * Checks a value that a host writes and converts it to the stored form.
		 * 
		 * @param at The parameter.
		 * @param value The written bytes (numbers: big-endian bytes; text: the characters).
		 * @return The value to store, or {@code null} if it does not fit the parameter.
		 */
		byte[] convert(String at, byte[] value) {
			if (textParams.contains(at))
				return value.length <= (at.equals("NI") ? 20 : 32) ? value : null;
			int width = Math.max(params.get(at).length, 1);
			int start = 0;
			while (start < value.length - 1 && value[start] == 0 && value.length - start > width)
				start++;
			if (value.length - start > width)
				return null;
			byte[] stored = new byte[width];
			System.arraycopy(value, start, stored, width - (value.length - start), value.length - start);
			int[] range = RANGES.get(at.charAt(0) == 'D' && Character.isDigit(at.charAt(1)) ? "D#" : at);
			if (range != null && (Hex.toInt(stored) < range[0] || Hex.toInt(stored) > range[1]))
				return null;
			return stored;
		}

		/**
		 * Tells whether a host may write a parameter.
		 * 
		 * @param at The parameter.
		 * @return {@code false} for read-only ones (and MY on ZigBee-like nodes).
		 */
		boolean writable(String at) {
			return !READ_ONLY.contains(at) && !(at.equals("MY") && (family.equals("zigbee") || family.equals("thread")));
		}

		byte[] address64() {
			byte[] a = new byte[8];
			System.arraycopy(params.get("SH"), 0, a, 4 - params.get("SH").length, params.get("SH").length);
			System.arraycopy(params.get("SL"), 0, a, 8 - params.get("SL").length, params.get("SL").length);
			return a;
		}

		byte[] address16() {
			return has("MY") && get("MY").length == 2 ? get("MY") : Hex.bytes("FFFE");
		}

		String ni() {
			return text("NI");
		}

		/** Device type code: 0 coordinator, 1 router, 2 end device. */
		int deviceType() {
			return role.equals("coordinator") ? 0 : role.equals("end-device") ? 2 : 1;
		}

		/** Signal strength of the last hop to this node in -dBm. */
		int rssi() {
			return Integer.parseInt(props.getOrDefault("rssi", "40"));
		}

		int lqi() {
			return Integer.parseInt(props.getOrDefault("lqi", "255"));
		}

		/**
		 * Returns a list property (comma separated).
		 * 
		 * @param name The property.
		 * @return Its items, empty if not given.
		 */
		List<String> list(String name) {
			List<String> items = new ArrayList<>();
			for (String s : props.getOrDefault(name, "").split(","))
				if (!s.trim().isEmpty())
					items.add(s.trim());
			return items;
		}
	}
}
