/*
 * Stand-in for an XBee module (a device): not the device's firmware.
 * Hex text and byte conversions of the stand-in.
 */
package com.pelviza.stubs.xbeemodule;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

/**
 * Conversions between bytes, hex text and numbers.
 */
final class Hex {

	private Hex() {
	}

	/**
	 * Parses hex text (an odd number of digits gets a leading zero, "0x" is allowed).
	 * 
	 * @param text The hex text.
	 * @return The bytes.
	 */
	static byte[] bytes(String text) {
		text = text.trim();
		if (text.startsWith("0x") || text.startsWith("0X"))
			text = text.substring(2);
		if (text.length() % 2 == 1)
			text = "0" + text;
		byte[] b = new byte[text.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte)Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/**
	 * Returns the bytes as upper case hex text, two digits a byte.
	 * 
	 * @param b The bytes.
	 * @return The text.
	 */
	static String text(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x & 0xFF));
		return sb.toString();
	}

	/**
	 * Returns a number as hex text without leading zeros ("0" for zero), as AT command mode
	 * shows it.
	 * 
	 * @param b The big-endian bytes.
	 * @return The text.
	 */
	static String number(byte[] b) {
		String t = text(b).replaceFirst("^0+", "");
		return t.isEmpty() ? "0" : t;
	}

	/**
	 * Returns a number as hex text of a fixed number of digits.
	 * 
	 * @param value The number.
	 * @param digits The number of digits.
	 * @return The text.
	 */
	static String padded(long value, int digits) {
		return String.format("%0" + digits + "X", value);
	}

	static long toInt(byte[] b) {
		long n = 0;
		for (byte x : b)
			n = (n << 8) | (x & 0xFF);
		return n;
	}

	/**
	 * Returns the low bytes of a number, big-endian.
	 * 
	 * @param value The number.
	 * @param length The number of bytes.
	 * @return The bytes.
	 */
	static byte[] of(long value, int length) {
		byte[] b = new byte[length];
		for (int i = length - 1; i >= 0; i--, value >>= 8)
			b[i] = (byte)value;
		return b;
	}

	static byte[] reverse(byte[] b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++)
			r[i] = b[b.length - 1 - i];
		return r;
	}

	static byte[] ipv6(String text) {
		try {
			return InetAddress.getByName(text).getAddress();
		} catch (UnknownHostException e) {
			throw new IllegalArgumentException("Not an IPv6 address: " + text, e);
		}
	}

	static String ipv6Text(byte[] b) {
		try {
			return InetAddress.getByAddress(b).getHostAddress().toLowerCase(Locale.ROOT);
		} catch (UnknownHostException e) {
			return text(b);
		}
	}
}
