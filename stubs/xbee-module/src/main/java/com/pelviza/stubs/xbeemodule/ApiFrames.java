/*
 * Stand-in for an XBee module (a device): not the device's firmware.
 * The API frames that the local module answers.
 */
package com.pelviza.stubs.xbeemodule;

import com.pelviza.stubs.xbeemodule.Network.Node;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handlers of the API frames a host sends, by frame type. Each answers from the state of the
 * network: AT commands (0x08, 0x09), remote AT commands (0x17, Wi-Fi 0x07, IPv6 0x1A), transmit
 * requests (0x10, 0x11) with ZDO requests, create source route (0x21), register joining device
 * (0x24) and secure session control (0x2E).
 */
class ApiFrames {

	private static final List<String> ROUTE_STATUS = List.of("active", "discovering", "failed", "inactive",
			"validating");
	private static final int KEY_TABLE_SIZE = 8;

	private final Module module;
	private final Network network;
	/** Link keys registered on the local module, by 64-bit address (hex). */
	private final Map<String, byte[]> keyTable = new LinkedHashMap<>();

	ApiFrames(Module module) {
		this.module = module;
		this.network = module.network;
	}

	void register(Map<Integer, Module.FrameHandler> handlers) {
		handlers.put(0x08, f -> localAT(f, true));
		handlers.put(0x09, f -> localAT(f, false));
		handlers.put(0x17, this::remoteAT);
		handlers.put(0x07, this::wifiRemoteAT);
		handlers.put(0x1A, this::ipv6RemoteAT);
		handlers.put(0x10, f -> transmit(f, false));
		handlers.put(0x11, f -> transmit(f, true));
		handlers.put(0x21, this::createSourceRoute);
		handlers.put(0x24, this::registerJoiningDevice);
		handlers.put(0x2E, this::secureSession);
	}

	private static byte[] part(byte[] f, int from, int to) {
		return Arrays.copyOfRange(f, Math.min(from, f.length), Math.min(to, f.length));
	}

	private static String command(byte[] f, int at) {
		return new String(part(f, at, at + 2), StandardCharsets.ISO_8859_1).toUpperCase();
	}

	/** AT command (0x08) and queued AT command (0x09): answered with AT command responses (0x88). */
	private void localAT(byte[] f, boolean apply) {
		if (f.length < 4)
			return;
		int id = f[1] & 0xFF;
		String cmd = command(f, 2);
		module.execute(network.local, cmd, part(f, 4, f.length), apply, new Module.Answer() {
			@Override
			void reply(int status, byte[] data, String text) {
				if (id != 0)
					module.sendFrame(Module.frame(0x88, id, cmd, status, data));
			}
		});
	}

	/**
	 * Remote AT command (0x17): the addressed node answers with a remote AT command response
	 * (0x97); no node, no answer. Option 0x02 applies a write at once, option 0x10 needs a secure
	 * session with the node.
	 */
	private void remoteAT(byte[] f) {
		if (f.length < 15)
			return;
		byte[] address64 = part(f, 2, 10);
		List<Node> targets = new ArrayList<>();
		if (Network.isBroadcast(address64)) {
			for (Node n : network.nodes.values())
				if (n != network.local && network.hears(n))
					targets.add(n);
		} else if (network.find(address64, part(f, 10, 12)) != null)
			targets.add(network.find(address64, part(f, 10, 12)));
		for (Node n : targets) {
			RemoteResponse response = (status, cmd, data) -> Module.frame(0x97, f[1] & 0xFF, n.address64(),
					n.address16(), cmd, status, data);
			if (secured(n, f, response))
				remoteExecute(n, f[1] & 0xFF, command(f, 13), part(f, 15, f.length), (f[12] & 0x02) != 0, response);
		}
	}

	/** Wi-Fi remote AT command (0x07): the node whose IP (MY) ends the 64-bit address answers (0x87). */
	private void wifiRemoteAT(byte[] f) {
		if (f.length < 13)
			return;
		for (Node n : network.nodes.values())
			if (n.family.equals("wifi") && Arrays.equals(n.get("MY"), part(f, 6, 10)))
				remoteExecute(n, f[1] & 0xFF, command(f, 11), part(f, 13, f.length), (f[10] & 0x02) != 0,
						(status, cmd, data) -> Module.frame(0x87, f[1] & 0xFF, new byte[4], n.get("MY"), cmd, status,
								data));
	}

	/** IPv6 remote AT command (0x1A): the node whose address (LA) it names answers (0x9A). */
	private void ipv6RemoteAT(byte[] f) {
		if (f.length < 21)
			return;
		for (Node n : network.nodes.values())
			if (n.has("LA") && Arrays.equals(n.get("LA"), part(f, 2, 18)))
				remoteExecute(n, f[1] & 0xFF, command(f, 19), part(f, 21, f.length), (f[18] & 0x02) != 0,
						(status, cmd, data) -> Module.frame(0x9A, f[1] & 0xFF, n.get("LA"), cmd, status, data));
	}

	/** Builds the response frame of a remote AT command. */
	private interface RemoteResponse {
		byte[] build(int status, String cmd, byte[] data);
	}

	private void remoteExecute(Node n, int id, String cmd, byte[] param, boolean apply, RemoteResponse response) {
		module.execute(n, cmd, param, apply, new Module.Answer() {
			@Override
			void reply(int status, byte[] data, String text) {
				if (id != 0)
					module.sendFrame(response.build(status, cmd, data));
			}
		});
	}

	/**
	 * Tells whether a remote AT command sent through a secure session (option 0x10) can run on a
	 * node, and answers it with its status if not: 0x0B without an open session, 0x0C when the
	 * node has no password to decrypt it with.
	 */
	private boolean secured(Node n, byte[] f, RemoteResponse response) {
		if ((f[12] & 0x10) == 0 || n.sessions.contains(network.local.id))
			return true;
		if ((f[1] & 0xFF) != 0)
			module.sendFrame(response.build(n.props.containsKey("password") ? 0x0B : 0x0C, command(f, 13), new byte[0]));
		return false;
	}

	/**
	 * Transmit request (0x10) and explicit addressing command (0x11): the data reaches the
	 * addressed node (or every node for a broadcast) and a transmit status (0x8B) tells how. An
	 * explicit frame to endpoint 0 with profile 0 is a ZDO request that the node answers.
	 */
	private void transmit(byte[] f, boolean explicit) {
		if (f.length < 14)
			return;
		int id = f[1] & 0xFF;
		byte[] address64 = part(f, 2, 10);
		byte[] address16 = part(f, 10, 12);
		byte[] payload = part(f, explicit ? 20 : 14, f.length);
		boolean broadcast = Network.isBroadcast(address64);
		Node target = broadcast ? null : network.find(address64, address16);
		for (Node n : network.nodes.values())
			if (n != network.local && (broadcast ? network.hears(n) : n == target))
				n.received.add(payload);
		int delivery = broadcast ? 0x00 : target == null ? 0x24 : target == network.local ? 0x23 : 0x00;
		int discovery = target != null && target != network.local && Arrays.equals(address16, Hex.bytes("FFFE")) ? 1 : 0;
		if (id != 0)
			module.sendFrame(Module.frame(0x8B, id, target != null ? target.address16() : Hex.bytes("FFFE"), 0,
					delivery, discovery));
		if (explicit && target != null && f[13] == 0 && Hex.toInt(part(f, 16, 18)) == 0)
			zdo(target, (int)Hex.toInt(part(f, 14, 16)), payload);
	}

	/**
	 * Answers a ZDO request with an explicit RX indicator (0x91) from the addressed node, when the
	 * local module passes explicit frames (AO bit 0). Multi-byte ZDO fields are little-endian.
	 */
	private void zdo(Node target, int cluster, byte[] request) {
		if (request.length < 1)
			return;
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		r.write(request[0]);
		int start = request.length > 1 ? request[1] & 0xFF : 0;
		switch (cluster) {
		case 0x0031:
			List<Node> neighbors = nodes(target.list("neighbors"));
			table(r, neighbors.size(), start);
			for (int i = start; i < Math.min(start + 2, neighbors.size()); i++)
				r.writeBytes(neighborEntry(target, neighbors.get(i)));
			break;
		case 0x0032:
			List<String> routes = target.list("routes");
			table(r, routes.size(), start);
			for (int i = start; i < Math.min(start + 2, routes.size()); i++)
				r.writeBytes(routeEntry(routes.get(i)));
			break;
		case 0x0002:
			byte[] nwk = part(request, 1, 3);
			if (!Arrays.equals(Hex.reverse(nwk), target.address16())) {
				r.write(0x81);
				r.writeBytes(nwk);
				break;
			}
			r.write(0x00);
			r.writeBytes(nwk);
			int mac = target.deviceType() == 0 ? 0x8F : target.deviceType() == 1 ? 0x8E : 0x80;
			r.writeBytes(new byte[] {(byte)target.deviceType(), 0x40, (byte)mac});
			r.writeBytes(Hex.reverse(Hex.of(Long.parseLong(target.props.getOrDefault("manufacturer", "101E"), 16), 2)));
			r.writeBytes(new byte[] {0x50, 0, 0, (byte)(target.deviceType() == 0 ? 1 : 0), 0, 0, 0, 0});
			break;
		default:
			r.write(0x84);
			break;
		}
		if ((network.local.getInt("AO") & 0x01) != 0)
			module.later(50, () -> module.sendFrame(Module.frame(0x91, target.address64(), target.address16(), 0, 0,
					Hex.of(0x8000 | cluster, 2), Hex.of(0, 2), 0x01, r.toByteArray())));
	}

	private List<Node> nodes(List<String> ids) {
		List<Node> list = new ArrayList<>();
		for (String id : ids)
			if (network.nodes.containsKey(id))
				list.add(network.nodes.get(id));
		return list;
	}

	private static void table(ByteArrayOutputStream r, int total, int start) {
		r.write(0x00);
		r.write(total);
		r.write(start);
		r.write(Math.max(0, Math.min(2, total - start)));
	}

	/** A neighbour table (Mgmt_Lqi) entry of 22 bytes. */
	private byte[] neighborEntry(Node target, Node n) {
		ByteArrayOutputStream e = new ByteArrayOutputStream();
		e.writeBytes(Hex.reverse(target.has("OP") ? Hex.of(Hex.toInt(target.get("OP")), 8) : new byte[8]));
		e.writeBytes(Hex.reverse(n.address64()));
		e.writeBytes(Hex.reverse(n.address16()));
		// Any neighbour that is neither parent nor child is reported as a sibling (2) in this
		// stub; Zigbee also defines 3 (none of these) and 4 (previous child), which this stub
		// never gives.
		int relation = target.id.equals(n.props.get("parent")) ? 1 : n.id.equals(target.props.get("parent")) ? 0 : 2;
		e.write(n.deviceType() | (n.deviceType() == 2 ? 0 : 1 << 2) | relation << 4);
		e.write(0x02);
		int depth = 0;
		for (Node p = n; p != null && depth < 15; p = network.nodes.get(p.props.get("parent")))
			depth++;
		e.write(depth - 1);
		e.write(n.lqi());
		return e.toByteArray();
	}

	/** A route table (Mgmt_Rtg) entry of 5 bytes from "dest:next[:status[:flags]]". */
	private byte[] routeEntry(String route) {
		String[] f = route.split(":");
		Node dest = network.nodes.get(f[0]);
		Node next = network.nodes.get(f[1]);
		int flags = f.length > 2 ? Math.max(0, ROUTE_STATUS.indexOf(f[2])) : 0;
		String letters = f.length > 3 ? f[3] : "";
		flags |= (letters.contains("m") ? 1 << 3 : 0) | (letters.contains("o") ? 1 << 4 : 0)
				| (letters.contains("r") ? 1 << 5 : 0);
		ByteArrayOutputStream e = new ByteArrayOutputStream();
		e.writeBytes(Hex.reverse(dest != null ? dest.address16() : Hex.bytes(f[0])));
		e.write(flags);
		e.writeBytes(Hex.reverse(next != null ? next.address16() : Hex.bytes(f[1])));
		return e.toByteArray();
	}

	/** Create source route (0x21): the node keeps the route; there is no answer. */
	private void createSourceRoute(byte[] f) {
		if (f.length < 14)
			return;
		Node target = network.find(part(f, 2, 10), part(f, 10, 12));
		if (target == null)
			return;
		target.sourceRoute.clear();
		for (int i = 14; i + 1 < f.length && target.sourceRoute.size() < (f[13] & 0xFF); i += 2)
			target.sourceRoute.add(part(f, i, i + 2));
	}

	/**
	 * Register joining device (0x24): keeps the link key of a device in the local key table (an
	 * empty key removes it) and answers with its status (0xA4).
	 */
	private void registerJoiningDevice(byte[] f) {
		if (f.length < 13)
			return;
		byte[] address64 = part(f, 2, 10);
		byte[] key = part(f, 13, f.length);
		String k = Hex.text(address64);
		int status;
		if (Network.isBroadcast(address64) || Arrays.equals(address64, new byte[8])
				|| k.equals("FFFFFFFFFFFFFFFF"))
			status = 0xB3;
		else if (key.length > 16)
			status = 0x01;
		else if (key.length == 0)
			status = keyTable.remove(k) != null ? 0x00 : 0xFF;
		else if (Hex.text(key).matches("(00)+|(FF)+"))
			status = 0xB2;
		else if (!keyTable.containsKey(k) && keyTable.size() >= KEY_TABLE_SIZE)
			status = 0xB4;
		else {
			keyTable.put(k, key);
			status = 0x00;
		}
		if ((f[1] & 0xFF) != 0)
			module.sendFrame(Module.frame(0xA4, f[1] & 0xFF, status));
	}

	/**
	 * Secure session control (0x2E, no frame ID): logs in to a node with its password, or out
	 * (option bit 0), and answers with a secure session response (0xAE: type 0 login or 1 logout,
	 * 64-bit source, status 0 success, 1 invalid password, 3 no answer from the node, 4 no session
	 * to log out). A session lasts the given time (100 ms units); its end is told with type 0x80.
	 */
	private void secureSession(byte[] f) {
		if (f.length < 12)
			return;
		byte[] address64 = part(f, 1, 9);
		Node target = network.find(address64, null);
		boolean logout = (f[9] & 0x01) != 0;
		String peer = network.local.id;
		int status;
		if (target == null)
			status = 0x03;
		else if (logout)
			status = target.sessions.remove(peer) ? 0x00 : 0x04;
		else if (target.props.containsKey("password")
				&& new String(part(f, 12, f.length), StandardCharsets.ISO_8859_1).equals(target.props.get("password"))) {
			status = 0x00;
			target.sessions.add(peer);
			long timeout = Hex.toInt(part(f, 10, 12)) * 100L;
			if (timeout > 0)
				module.later(timeout, () -> {
					if (target.sessions.remove(peer))
						module.sendFrame(Module.frame(0xAE, 0x80, address64, 0x00));
				});
		} else
			status = 0x01;
		module.sendFrame(Module.frame(0xAE, logout ? 1 : 0, address64, status));
	}
}
