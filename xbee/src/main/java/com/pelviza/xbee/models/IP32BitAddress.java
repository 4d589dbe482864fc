package com.pelviza.xbee.models;

/**
 * The IPv4 address of an XBee Wi-Fi device. Wi-Fi modules carry their IP 
 * address in the 4 low bytes of their 64-bit address.
 */
public class IP32BitAddress {

	private final byte[] address = new byte[4];

	/**
	 * Class constructor. Instantiates a new {@code IP32BitAddress} from the 4 
	 * low bytes of the given 64-bit address.
	 * 
	 * @param address64 The 64-bit address.
	 */
	public IP32BitAddress(XBee64BitAddress address64) {
		// getValue of a 64-bit address always has 8 bytes, so bytes 4 to 7 are always present.
		System.arraycopy(address64.getValue(), 4, address, 0, 4);
	}

	/**
	 * Returns the 4 bytes of the address.
	 * 
	 * @return The address bytes.
	 */
	public byte[] getValue() {
		return address.clone();
	}

	@Override
	public String toString() {
		return (address[0] & 0xFF) + "." + (address[1] & 0xFF) + "." + (address[2] & 0xFF) + "." + (address[3] & 0xFF);
	}
}
