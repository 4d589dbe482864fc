package com.pelviza.xbee.models;

/**
 * Known XBee hardware families, by the value of their HV parameter (first byte).
 */
public enum HardwareVersionEnum {

	XT09B_XXX(0x13, "XTend 900 (B)"),
	XT09_XXX(0x14, "XTend 900"),
	XB24_AXX_XX(0x17, "XBee 802.15.4"),
	XBP24_AXX_XX(0x18, "XBee-PRO 802.15.4"),
	XB24_BXIX_XXX(0x19, "XBee ZB"),
	XBP24_BXIX_XXX(0x1A, "XBee-PRO ZB"),
	XBP09_DXIX_XXX(0x1B, "XBee-PRO 900"),
	XBP09_XCXX_XXX(0x1C, "XBee-PRO XSC"),
	XBP08_DXXX_XXX(0x1D, "XBee-PRO 868"),
	XBP24B(0x1E, "XBee-PRO ZB S2B"),
	XB24_WF(0x1F, "XBee Wi-Fi"),
	XBP24C(0x21, "XBee-PRO S2C"),
	XB24C(0x22, "XBee S2C"),
	SMT_900LP(0x26, "XBee-PRO 900HP SMT"),
	XBEE_CELL_TH(0x2A, "XBee Cellular"),
	XLR_MODULE(0x2B, "XLR PRO module"),
	XB900HP_NZ(0x2C, "XBee-PRO 900HP"),
	XBP24C_TH_DIP(0x2D, "XBee-PRO S2C through-hole"),
	XB24C_TH_DIP(0x2E, "XBee S2C through-hole"),
	XLR_BASEBOARD(0x2F, "XLR PRO"),
	XBP24C_S2C_SMT(0x30, "XBee-PRO S2C SMT"),
	SX_PRO(0x31, "XBee SX PRO"),
	S2D_SMT_PRO(0x32, "XBee-PRO S2D SMT"),
	S2D_SMT_REG(0x33, "XBee S2D SMT"),
	S2D_TH_PRO(0x34, "XBee-PRO S2D through-hole"),
	S2D_TH_REG(0x35, "XBee S2D through-hole"),
	SX(0x3E, "XBee SX"),
	XTR(0x3F, "XBee SX through-hole"),
	XBEE3_MICRO_SMT(0x41, "XBee 3 micro and SMT"),
	XBEE3_TH(0x42, "XBee 3 through-hole"),
	XBEE3_RESERVED(0x43, "XBee 3 (reserved)"),
	S2C_P5_2021_REFRESH(0x4C, "XBee S2C (2021 refresh)"),
	XBEE3_96K(0x4F, "XBee 3 (96 kB)"),
	XBEE_RR_TH(0x50, "XBee RR through-hole");

	private final int value;
	private final String description;

	HardwareVersionEnum(int value, String description) {
		this.value = value;
		this.description = description;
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
	 * Returns the description of the family.
	 * 
	 * @return The description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the family of the given HV value.
	 * 
	 * @param value The HV value.
	 * 
	 * @return The family, {@code null} if it is not a known one.
	 */
	public static HardwareVersionEnum get(int value) {
		for (HardwareVersionEnum family : values())
			if (family.value == value)
				return family;
		return null;
	}
}
