package com.pelviza.xbee.utils;

/**
 * Utility methods to convert between byte arrays, numbers and hexadecimal text.
 */
public class HexUtils {

	private static final String HEX_DIGITS = "0123456789ABCDEF";

	/**
	 * Converts a byte array into its hexadecimal text (two upper-case digits 
	 * per byte, no separators).
	 * 
	 * @param value The bytes.
	 * 
	 * @return The hexadecimal text, empty for a {@code null} array.
	 */
	public static String byteArrayToHexString(byte[] value) {
		// A null array gives "" and no exception.
		if (value == null)
			return "";
		StringBuilder hex = new StringBuilder(value.length * 2);
		for (byte b : value)
			hex.append(HEX_DIGITS.charAt((b >> 4) & 0x0F)).append(HEX_DIGITS.charAt(b & 0x0F));
		return hex.toString();
	}

	/**
	 * Converts hexadecimal text into bytes. A "0x" prefix is ignored and text of 
	 * odd length is read as if it had a leading '0' ("5" gives 0x05).
	 * 
	 * @param value The hexadecimal text.
	 * 
	 * @return The bytes.
	 * 
	 * @throws NumberFormatException if the text is not hexadecimal.
	 */
	public static byte[] hexStringToByteArray(String value) {
		// A null value throws NullPointerException here. Empty or blank text gives an empty array.
		String hex = value.trim();
		if (hex.startsWith("0x") || hex.startsWith("0X"))
			hex = hex.substring(2);
		// Padding happens before the length is halved, so "ABC" gives two bytes: 0x0A and 0xBC.
		if (hex.length() % 2 != 0)
			hex = "0" + hex;
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			// Character.digit returns -1 for any character that is not a hexadecimal digit in
			// either case.
			if (high < 0 || low < 0)
				throw new NumberFormatException("Not an hexadecimal value: " + value);
			bytes[i] = (byte)((high << 4) | low);
		}
		return bytes;
	}

	/**
	 * Converts an integer into hexadecimal text of the given number of bytes 
	 * (two digits per byte, zero-padded).
	 * 
	 * @param value The integer.
	 * @param minBytes The number of bytes to show.
	 * 
	 * @return The hexadecimal text.
	 */
	public static String integerToHexString(int value, int minBytes) {
		// The mask keeps a negative int from widening to sixteen digits, so -1 gives "FFFFFFFF".
		return longToHexString(value & 0xFFFFFFFFL, minBytes);
	}

	/**
	 * Converts a long into hexadecimal text of at least the given number of 
	 * bytes (two digits per byte, zero-padded).
	 * 
	 * @param value The long.
	 * @param minBytes The number of bytes to show.
	 * 
	 * @return The hexadecimal text.
	 */
	public static String longToHexString(long value, int minBytes) {
		StringBuilder hex = new StringBuilder(Long.toHexString(value).toUpperCase());
		// This only pads and never truncates: longToHexString(0x1234, 1) gives "1234". A minBytes
		// of zero or less adds no zeros.
		while (hex.length() < minBytes * 2)
			hex.insert(0, '0');
		return hex.toString();
	}

	/**
	 * Returns the given hexadecimal text with a space between each byte 
	 * ("0A1B" gives "0A 1B").
	 * 
	 * @param hexString The hexadecimal text.
	 * 
	 * @return The spaced text.
	 */
	public static String prettyHexString(String hexString) {
		// Spaces already in the text are dropped first, so "A 1B" becomes "0A1B" and then "0A 1B".
		String hex = hexString.replace(" ", "");
		if (hex.length() % 2 != 0)
			hex = "0" + hex;
		StringBuilder pretty = new StringBuilder();
		for (int i = 0; i < hex.length(); i += 2) {
			if (i > 0)
				pretty.append(' ');
			pretty.append(hex, i, i + 2);
		}
		return pretty.toString();
	}
}
