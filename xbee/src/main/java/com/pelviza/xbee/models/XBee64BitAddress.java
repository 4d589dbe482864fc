package com.pelviza.xbee.models;

import com.pelviza.xbee.utils.HexUtils;

import java.util.Arrays;

/**
 * The 64-bit (MAC) address of an XBee device, made of its SH and SL parameters.
 */
public class XBee64BitAddress {

	private final byte[] address;

	/**
	 * Class constructor. Instantiates a new {@code XBee64BitAddress} from its 
	 * hexadecimal text, with or without a "0x" prefix.
	 * 
	 * @param address The hexadecimal text of the address (up to 16 digits).
	 * 
	 * @throws IllegalArgumentException if the text is not a 64-bit hexadecimal value.
	 */
	public XBee64BitAddress(String address) {
		// Text that parses to more than 8 bytes is rejected by the byte constructor.
		this(parse(address));
	}

	/**
	 * Class constructor. Instantiates a new {@code XBee64BitAddress} from its 
	 * bytes (most significant byte first). Shorter arrays are left-padded 
	 * with zeros.
	 * 
	 * @param address The bytes of the address (at most 8).
	 * 
	 * @throws IllegalArgumentException if the array is {@code null} or longer than 8 bytes.
	 */
	public XBee64BitAddress(byte[] address) {
		if (address == null || address.length > 8)
			throw new IllegalArgumentException("A 64-bit address must have 8 bytes.");
		this.address = new byte[8];
		// The bytes are right-aligned in a new array: {0xFF, 0xFF} becomes 00 00 00 00 00 00 FF
		// FF.
		System.arraycopy(address, 0, this.address, 8 - address.length, address.length);
	}

	private static byte[] parse(String address) {
		if (address == null)
			throw new IllegalArgumentException("Address cannot be null.");
		try {
			return HexUtils.hexStringToByteArray(address);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid 64-bit address: " + address);
		}
	}

	/**
	 * Returns the broadcast address (000000000000FFFF).
	 * 
	 * @return The broadcast address.
	 */
	public static XBee64BitAddress BroadcastAddress() {
		// Each call creates a new instance, so compare the result with equals, not ==.
		return new XBee64BitAddress("000000000000FFFF");
	}

	/**
	 * Returns the bytes of the address (most significant byte first).
	 * 
	 * @return The 8 bytes of the address.
	 */
	public byte[] getValue() {
		// A copy is returned so the address, and with it equals and hashCode, cannot be changed
		// from outside.
		return address.clone();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof XBee64BitAddress && Arrays.equals(address, ((XBee64BitAddress)obj).address);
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
