package com.pelviza.xbee.models;

import com.pelviza.xbee.utils.HexUtils;

import java.util.Arrays;

/**
 * The 16-bit network address of an XBee device. 0xFFFE is the value used when 
 * the address is not known.
 */
public class XBee16BitAddress {

	private final byte[] address;

	/**
	 * Class constructor. Instantiates a new {@code XBee16BitAddress} from its 
	 * hexadecimal text, with or without a "0x" prefix (for example "0xFFFE" 
	 * or "1A2B").
	 * 
	 * @param address The hexadecimal text of the address.
	 * 
	 * @throws IllegalArgumentException if the text is not a 16-bit hexadecimal value.
	 */
	public XBee16BitAddress(String address) {
		// Text that parses to more than 2 bytes, for example 5 or more hexadecimal digits, is
		// rejected by the byte constructor.
		this(parse(address));
	}

	/**
	 * Class constructor. Instantiates a new {@code XBee16BitAddress} from its 
	 * bytes (most significant byte first). Shorter arrays are left-padded 
	 * with zeros.
	 * 
	 * @param address The bytes of the address (at most 2).
	 * 
	 * @throws IllegalArgumentException if the array is {@code null} or longer than 2 bytes.
	 */
	public XBee16BitAddress(byte[] address) {
		if (address == null || address.length > 2)
			throw new IllegalArgumentException("A 16-bit address must have 2 bytes.");
		this.address = new byte[2];
		// The bytes are copied into a new array and right-aligned: {0x1A} becomes 00 1A, and an
		// empty array becomes 00 00.
		System.arraycopy(address, 0, this.address, 2 - address.length, address.length);
	}

	private static byte[] parse(String address) {
		if (address == null)
			throw new IllegalArgumentException("Address cannot be null.");
		try {
			// A parse failure is rethrown as IllegalArgumentException, so both constructors fail
			// the same way.
			return HexUtils.hexStringToByteArray(address);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid 16-bit address: " + address);
		}
	}

	/**
	 * Returns the bytes of the address (most significant byte first).
	 * 
	 * @return The 2 bytes of the address.
	 */
	public byte[] getValue() {
		// A copy is returned so callers cannot change the address, which would alter equals and
		// hashCode.
		return address.clone();
	}

	/**
	 * Returns the most significant byte of the address.
	 * 
	 * @return The high byte.
	 */
	public byte getHsb() {
		return address[0];
	}

	/**
	 * Returns the least significant byte of the address.
	 * 
	 * @return The low byte.
	 */
	public byte getLsb() {
		return address[1];
	}

	/**
	 * Equality compares the content of the two bytes, matching hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof XBee16BitAddress && Arrays.equals(address, ((XBee16BitAddress)obj).address);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(address);
	}

	@Override
	public String toString() {
		return HexUtils.byteArrayToHexString(address);
	}
}
