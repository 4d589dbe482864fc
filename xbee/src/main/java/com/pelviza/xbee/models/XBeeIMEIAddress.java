package com.pelviza.xbee.models;

/**
 * The IMEI of an XBee Cellular device, which Cellular modules report in place 
 * of a 64-bit address (SH and SL).
 */
public class XBeeIMEIAddress {

	private final String imei;

	/**
	 * Class constructor. Instantiates a new {@code XBeeIMEIAddress} from its 
	 * digits. Leading zeros beyond the 15 digits of an IMEI are dropped.
	 * 
	 * @param imei The digits of the IMEI.
	 * 
	 * @throws IllegalArgumentException if the text is {@code null} or holds other 
	 *                                  characters than digits.
	 */
	public XBeeIMEIAddress(String imei) {
		// The text is trimmed before checking, so surrounding spaces are accepted, but signs or
		// inner spaces are not.
		if (imei == null || !imei.trim().matches("[0-9]+"))
			throw new IllegalArgumentException("Invalid IMEI: " + imei);
		String digits = imei.trim();
		// Only zeros beyond 15 digits are dropped: 19 digits "0000123456789012345" become
		// "123456789012345", but "0123" stays unequal to "123".
		while (digits.length() > 15 && digits.startsWith("0"))
			digits = digits.substring(1);
		this.imei = digits;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof XBeeIMEIAddress && imei.equals(((XBeeIMEIAddress)obj).imei);
	}

	@Override
	public int hashCode() {
		return imei.hashCode();
	}

	@Override
	public String toString() {
		return imei;
	}
}
