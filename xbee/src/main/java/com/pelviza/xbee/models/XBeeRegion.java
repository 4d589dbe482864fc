package com.pelviza.xbee.models;

/**
 * The region lock of an XBee device (its R? parameter).
 */
public enum XBeeRegion {

	ALL(0);

	private final int id;

	XBeeRegion(int id) {
		this.id = id;
	}

	/**
	 * Returns the region code.
	 * 
	 * @return The code.
	 */
	public int getID() {
		return id;
	}

	/**
	 * Returns the region of the given code; unknown codes give {@link #ALL}.
	 * 
	 * @param id The code.
	 * 
	 * @return The region.
	 */
	public static XBeeRegion get(int id) {
		// This is a linear search over the constants. With only ALL defined, every code, known or
		// not, returns ALL.
		for (XBeeRegion region : values())
			if (region.id == id)
				return region;
		return ALL;
	}
}
