package com.pelviza.xbee.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Utility methods to convert numbers and text to and from byte arrays and to 
 * read fields from byte streams. Multi-byte numbers are big-endian.
 */
public class ByteUtils {

	/**
	 * Converts a byte array of up to 4 bytes (big-endian) into an integer.
	 * 
	 * @param byteArray The bytes to convert.
	 * 
	 * @return The integer value, 0 for an empty or {@code null} array.
	 */
	public static int byteArrayToInt(byte[] byteArray) {
		// Only the low 32 bits of the long are kept, so longer arrays lose their leading bytes:
		// {01,02,03,04,05} gives 0x02030405.
		return (int)byteArrayToLong(byteArray);
	}

	/**
	 * Converts a byte array of up to 8 bytes (big-endian) into a long.
	 * 
	 * @param byteArray The bytes to convert.
	 * 
	 * @return The long value, 0 for an empty or {@code null} array.
	 */
	public static long byteArrayToLong(byte[] byteArray) {
		long value = 0;
		if (byteArray == null)
			return value;
		for (byte b : byteArray)
			value = (value << 8) | (b & 0xFF);
		return value;
	}

	/**
	 * Converts an integer into a 4-byte array (big-endian).
	 * 
	 * @param value The integer to convert.
	 * 
	 * @return The 4 bytes.
	 */
	public static byte[] intToByteArray(int value) {
		// Each cast keeps the low 8 bits of the shifted value, so 0x12345678 gives {12,34,56,78}.
		return new byte[] {(byte)(value >>> 24), (byte)(value >>> 16), (byte)(value >>> 8), (byte)value};
	}

	/**
	 * Converts a long into an 8-byte array (big-endian).
	 * 
	 * @param value The long to convert.
	 * 
	 * @return The 8 bytes.
	 */
	public static byte[] longToByteArray(long value) {
		byte[] bytes = new byte[8];
		// Filling from the last index puts the least significant byte last, which is big-endian.
		for (int i = 7; i >= 0; i--) {
			bytes[i] = (byte)value;
			value >>>= 8;
		}
		return bytes;
	}

	/**
	 * Converts a short into a 2-byte array (big-endian).
	 * 
	 * @param value The short to convert.
	 * 
	 * @return The 2 bytes.
	 */
	public static byte[] shortToByteArray(short value) {
		// The short is widened to int before shifting, and the cast keeps the right 8 bits even
		// for negative values: (short)0xABCD gives {AB,CD}.
		return new byte[] {(byte)(value >>> 8), (byte)value};
	}

	/**
	 * Returns whether the given bit of a byte is set.
	 * 
	 * @param containerByte The byte.
	 * @param bitPosition The bit position, 0 being the least significant one.
	 * 
	 * @return {@code true} if the bit is set.
	 */
	public static boolean isBitEnabled(byte containerByte, int bitPosition) {
		// The byte is sign-extended, so positions above 7 report the sign bit: set for negative
		// bytes, clear otherwise.
		return ((containerByte >> bitPosition) & 0x01) == 0x01;
	}

	/**
	 * Reads a boolean flag from the given bit of a byte.
	 * 
	 * @param containerByte The byte.
	 * @param bitOffset The bit position, 0 being the least significant one.
	 * 
	 * @return {@code true} if the bit is set.
	 */
	public static boolean readBooleanFromByte(byte containerByte, int bitOffset) {
		return isBitEnabled(containerByte, bitOffset);
	}

	/**
	 * Reads an integer stored in some bits of a byte.
	 * 
	 * @param containerByte The byte.
	 * @param bitOffset The position of the lowest bit of the field.
	 * @param bitLength The number of bits of the field.
	 * 
	 * @return The value of the field.
	 */
	public static int readIntegerFromByte(byte containerByte, int bitOffset, int bitLength) {
		// Masking with 0xFF first keeps sign bits out of the field. For byte 0xB4, offset 2 and
		// length 3: 0xB4 >> 2 = 0x2D, and 0x2D & 0x7 = 5.
		return ((containerByte & 0xFF) >> bitOffset) & ((1 << bitLength) - 1);
	}

	/**
	 * Reads the given number of bytes from the stream.
	 * 
	 * @param numBytes The number of bytes to read.
	 * @param inputStream The stream.
	 * 
	 * @return The bytes read (fewer if the stream ends before).
	 */
	public static byte[] readBytes(int numBytes, ByteArrayInputStream inputStream) {
		byte[] data = new byte[numBytes];
		// At end of stream, read returns -1, which is treated as 0. An exhausted stream therefore
		// gives an empty array, never null.
		int read = inputStream.read(data, 0, numBytes);
		if (read < 0)
			read = 0;
		if (read < numBytes) {
			byte[] shorter = new byte[read];
			System.arraycopy(data, 0, shorter, 0, read);
			return shorter;
		}
		return data;
	}

	/**
	 * Reads a string ended by a 0x00 byte (or by the end of the stream). The 
	 * 0x00 byte is consumed but not returned.
	 * 
	 * @param inputStream The stream.
	 * 
	 * @return The string read.
	 */
	public static String readString(ByteArrayInputStream inputStream) {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		int b;
		// "> 0" stops on both the 0x00 terminator and end of stream (-1). The bytes are decoded
		// with the platform default charset.
		while ((b = inputStream.read()) > 0)
			text.write(b);
		return new String(text.toByteArray());
	}

	/**
	 * Reads bytes until a carriage return (0x0D) or the end of the stream. The 
	 * carriage return is consumed but not returned.
	 * 
	 * @param inputStream The stream.
	 * 
	 * @return The bytes read.
	 */
	public static byte[] readUntilCR(ByteArrayInputStream inputStream) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int b;
		// End of stream is checked first, so text without a trailing CR is still returned in full.
		while ((b = inputStream.read()) != -1 && b != 0x0D)
			data.write(b);
		return data.toByteArray();
	}

	/**
	 * Returns a copy of the given ASCII text bytes left-padded with '0' 
	 * characters up to the given size (numbers read as text in AT mode, such 
	 * as "1A" padded to "001A"). Longer arrays are returned unchanged.
	 * 
	 * @param data The text bytes.
	 * @param finalSize The size to pad to.
	 * 
	 * @return The padded bytes.
	 */
	public static byte[] newByteArray(byte[] data, int finalSize) {
		// When the array is already long enough, the same array is returned, not a copy.
		if (data.length >= finalSize)
			return data;
		byte[] padded = new byte[finalSize];
		int pad = finalSize - data.length;
		for (int i = 0; i < pad; i++)
			padded[i] = '0';
		System.arraycopy(data, 0, padded, pad, data.length);
		return padded;
	}

	/**
	 * Converts a string into the bytes of its characters.
	 * 
	 * @param value The string.
	 * 
	 * @return The bytes of the string.
	 */
	public static byte[] stringToByteArray(String value) {
		// Uses the platform default charset.
		return value.getBytes();
	}

	/**
	 * Returns a copy of the given byte array in reverse order (to convert 
	 * little-endian fields to big-endian and back).
	 * 
	 * @param source The bytes.
	 * 
	 * @return The bytes in reverse order.
	 */
	public static byte[] swapByteArray(byte[] source) {
		// An empty array gives a new empty array.
		byte[] swapped = new byte[source.length];
		for (int i = 0; i < source.length; i++)
			swapped[i] = source[source.length - 1 - i];
		return swapped;
	}
}
