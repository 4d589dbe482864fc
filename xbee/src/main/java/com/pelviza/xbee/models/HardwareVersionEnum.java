package com.pelviza.xbee.models;

/**
 * Known XBee hardware families, by the value of their HV parameter (first byte).
 */
public enum HardwareVersionEnum {

	/**
	 * The values are the HV bytes the device reports. They are not contiguous and must stay
	 * unique.
	 */
	XT09B_XXX(0x13),
	XT09_XXX(0x14),
	XB24_AXX_XX(0x17),
	XBP24_AXX_XX(0x18),
	XB24_BXIX_XXX(0x19),
	XBP24_BXIX_XXX(0x1A),
	XBP09_DXIX_XXX(0x1B),
	XBP08_DXXX_XXX(0x1D),
	XBP24B(0x1E),
	XB24_WF(0x1F),
	XBP24C(0x21),
	XB24C(0x22),
	SMT_900LP(0x26),
	XBEE_CELL_TH(0x2A),
	XLR_MODULE(0x2B),
	XB900HP_NZ(0x2C),
	XBP24C_TH_DIP(0x2D),
	XB24C_TH_DIP(0x2E),
	XLR_BASEBOARD(0x2F),
	XBP24C_S2C_SMT(0x30),
	SX_PRO(0x31),
	S2D_SMT_PRO(0x32),
	S2D_SMT_REG(0x33),
	S2D_TH_PRO(0x34),
	S2D_TH_REG(0x35),
	SX(0x3E),
	XTR(0x3F),
	XBEE3_MICRO_SMT(0x41),
	XBEE3_TH(0x42),
	XBEE3_RESERVED(0x43),
	S2C_P5_2021_REFRESH(0x4C),
	XBEE3_96K(0x4F),
	XBEE_RR_TH(0x50);

	private final int value;

	HardwareVersionEnum(int value) {
		this.value = value;
	}

	/**
	 * Returns the HV value of the family.
	 * 
	 * @return The value.
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Returns the family of the given HV value.
	 * 
	 * @param value The HV value.
	 * 
	 * @return The family, {@code null} if it is not a known one.
	 */
	public static HardwareVersionEnum get(int value) {
		// The first match wins. Values that are not listed, such as 0x20, give null, which callers
		// must check.
		for (HardwareVersionEnum family : values())
			if (family.value == value)
				return family;
		return null;
	}
}
