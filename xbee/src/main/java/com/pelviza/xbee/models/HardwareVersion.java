package com.pelviza.xbee.models;

/**
 * The hardware version of an XBee device (the first byte of its HV parameter).
 */
public class HardwareVersion {

	private final int value;

	private HardwareVersion(int value) {
		this.value = value;
	}

	/**
	 * Returns the hardware version of the given HV byte.
	 * 
	 * @param value The HV byte.
	 * 
	 * @return The hardware version.
	 */
	public static HardwareVersion get(byte value) {
		// Masking keeps a high byte positive: byte 0xA0 is -96 in Java but is stored as 160.
		return new HardwareVersion(value & 0xFF);
	}

	/**
	 * Returns the hardware version value.
	 * 
	 * @return The value (0 to 255).
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Returns the known hardware family of this version.
	 * 
	 * @return The hardware family, {@code null} if it is not a known one.
	 */
	public HardwareVersionEnum getFamily() {
		return HardwareVersionEnum.get(value);
	}

	/**
	 * Instances are created anew on each get call, so versions must be compared with equals, not
	 * ==.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof HardwareVersion && ((HardwareVersion)obj).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	/**
	 * The value is always 0 to 255, so this prints exactly two digits, for example "0x1E".
	 */
	@Override
	public String toString() {
		return String.format("0x%02X", value);
	}
}
