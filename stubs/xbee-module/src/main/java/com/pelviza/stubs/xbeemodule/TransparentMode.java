/*
 * Stand-in for an XBee module (a device): not the device's firmware.
 * Transparent mode (AP=0) of the local module and its AT command mode.
 */
package com.pelviza.stubs.xbeemodule;

import com.pelviza.stubs.xbeemodule.Network.Node;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Transparent mode: bytes are data for the destination DH/DL, except the command sequence, three
 * command characters (CC) with the guard time (GT, ms) of silence before and after them, which
 * answers "OK\r" and enters command mode. Command mode takes lines "AT&lt;cmd&gt;[param]\r" and
 * answers values or "OK"/"ERROR" lines; ATCN or the command mode timeout (CT, 100 ms units)
 * leaves it. All calls come under the module's lock.
 */
class TransparentMode {

	private final Module module;
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();
	private final StringBuilder line = new StringBuilder();
	private long lastByte;
	private long sequence;
	private int commandChars;
	private boolean commandMode;

	TransparentMode(Module module) {
		this.module = module;
	}

	void receive(int b) {
		Node local = module.local;
		long now = System.nanoTime();
		boolean silence = lastByte == 0 || now - lastByte >= local.getInt("GT") * 1_000_000L;
		lastByte = now;
		long current = ++sequence;
		if (commandMode) {
			module.later(local.getInt("CT") * 100L, () -> {
				if (sequence == current) {
					commandMode = false;
					module.applySerialMode();
				}
			});
			if (b != '\r')
				line.append((char)b);
			else {
				String text = line.toString();
				line.setLength(0);
				command(text);
			}
			// A command sequence in command mode is answered again.
			if (line.toString().equals(String.valueOf((char)local.getInt("CC")).repeat(3)))
				module.later(local.getInt("GT"), () -> {
					if (sequence == current) {
						line.setLength(0);
						module.write("OK\r".getBytes(StandardCharsets.ISO_8859_1));
					}
				});
			return;
		}
		if (b == local.getInt("CC") && (commandChars > 0 || silence) && commandChars < 3) {
			if (++commandChars == 3)
				module.later(local.getInt("GT"), () -> {
					// Nothing may follow the sequence during the guard time.
					if (sequence == current) {
						commandChars = 0;
						commandMode = true;
						module.write("OK\r".getBytes(StandardCharsets.ISO_8859_1));
					}
				});
			return;
		}
		for (; commandChars > 0; commandChars--)
			data.write(local.getInt("CC"));
		data.write(b);
		// The data leaves as one packet once the line is idle for a moment.
		module.later(50, () -> {
			if (sequence == current)
				send();
		});
	}

	/** Delivers the pending data to the node of DH/DL, or to every node for a broadcast. */
	private void send() {
		if (data.size() == 0)
			return;
		byte[] dest = Hex.of((long)module.local.getInt("DH") << 32 | (module.local.getInt("DL") & 0xFFFFFFFFL), 8);
		for (Node n : module.network.nodes.values())
			if (n != module.local && (Network.isBroadcast(dest) ? module.network.hears(n) : n == module.network.find(dest, null)))
				n.received.add(data.toByteArray());
		data.reset();
	}

	private void command(String text) {
		Node local = module.local;
		Module.Answer answer = new Module.Answer() {
			@Override
			void reply(int status, byte[] value, String valueText) {
				String reply = status != Network.OK ? "ERROR" : valueText != null ? valueText : "OK";
				module.write((reply + "\r").getBytes(StandardCharsets.ISO_8859_1));
			}

			@Override
			void record(Module.Record record) {
				module.write(record.text.toString().getBytes(StandardCharsets.ISO_8859_1));
			}

			@Override
			void endList(boolean emptyResponse, String atEnd) {
				module.write(atEnd.getBytes(StandardCharsets.ISO_8859_1));
			}
		};
		// Characters before "AT" (e.g. a command sequence sent in command mode) are dropped.
		int at = text.toUpperCase().indexOf("AT");
		text = at > 0 ? text.substring(at) : text;
		String upper = text.trim().toUpperCase();
		if (!upper.startsWith("AT")) {
			answer.reply(Network.ERROR, null, null);
			return;
		}
		if (upper.length() == 2) {
			answer.reply(Network.OK, null, null);
			return;
		}
		String cmd = upper.substring(2, Math.min(4, upper.length()));
		String param = text.trim().substring(2 + cmd.length()).trim();
		if (cmd.equals("CN")) {
			answer.reply(Network.OK, null, null);
			commandMode = false;
			module.applySerialMode();
			return;
		}
		byte[] value = null;
		if (!param.isEmpty()) {
			try {
				value = cmd.equals("ND") || local.textParams.contains(cmd)
						? param.getBytes(StandardCharsets.ISO_8859_1) : Hex.bytes(param);
			} catch (NumberFormatException e) {
				answer.reply(Network.INVALID_PARAMETER, null, null);
				return;
			}
		}
		module.execute(local, cmd, value, true, answer);
		if (cmd.equals("AC"))
			module.applySerialMode();
	}
}
