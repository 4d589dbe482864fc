package com.pelviza.xbee.models;

/**
 * The protocol (firmware family) an XBee device runs.
 */
public enum XBeeProtocol {

	ZIGBEE("ZigBee"),
	RAW_802_15_4("802.15.4"),
	XBEE_WIFI("Wi-Fi"),
	DIGI_MESH("DigiMesh"),
	XTEND("XTend"),
	XTEND_DM("XTend DigiMesh"),
	SMART_ENERGY("Smart Energy"),
	DIGI_POINT("Point-to-multipoint"),
	ZNET("ZNet 2.5"),
	XLR("XLR"),
	XLR_DM("XLR DigiMesh"),
	XLR_MODULE("XLR module"),
	SX("SX"),
	CELLULAR("Cellular"),
	THREAD("Thread"),
	BLUETOOTH("Bluetooth"),
	LORA("LoRa"),
	WISUN("Wi-SUN"),
	GENERIC("Generic");

	private final String description;

	XBeeProtocol(String description) {
		this.description = description;
	}

	/**
	 * Returns the description of the protocol.
	 * 
	 * @return The description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Determines the protocol of a device from its hardware version (HV) and 
	 * firmware version (VR, as hexadecimal text without leading zeros).
	 * <p>The hardware version gives the module family; on modules that run 
	 * several firmwares, the first digit of the firmware version tells which 
	 * one: 
	 * <ul>
	 * 	<li>802.15.4 modules: 1 802.15.4, 8 DigiMesh.</li>
	 * 	<li>ZB modules (S2, S2B): 1 ZNet 2.5, 2 ZigBee, 3 Smart Energy, 8 DigiMesh.</li>
	 * 	<li>S2C modules: 2 802.15.4, 9 DigiMesh, others ZigBee.</li>
	 * 	<li>XBee 3 modules: 2 802.15.4, 3 DigiMesh, 4 Thread, others ZigBee.</li>
	 * 	<li>900 MHz modules: 8 DigiMesh, others point-to-multipoint.</li>
	 * 	<li>XTend and XLR: 8 DigiMesh variant, others the plain protocol.</li>
	 * </ul>
	 * 
	 * @param hardwareVersion The hardware version.
	 * @param firmwareVersion The firmware version.
	 * 
	 * @return The protocol, {@link #GENERIC} if it cannot be determined.
	 */
	public static XBeeProtocol determineProtocol(HardwareVersion hardwareVersion, String firmwareVersion) {
		// Any missing input gives GENERIC instead of throwing. A blank firmware version has no
		// first character to read, so it is rejected here too.
		if (hardwareVersion == null || firmwareVersion == null || firmwareVersion.trim().isEmpty()
				|| hardwareVersion.getFamily() == null)
			return GENERIC;
		// Only the first character of the trimmed text counts: firmware "2012" gives '2'. Trimming
		// keeps leading spaces from hiding the digit.
		char family = Character.toUpperCase(firmwareVersion.trim().charAt(0));
		// Hardware families without a case below fall to GENERIC, whatever the firmware.
		switch (hardwareVersion.getFamily()) {
		case XB24_AXX_XX:
		case XBP24_AXX_XX:
			return family == '8' ? DIGI_MESH : RAW_802_15_4;
		case XB24_BXIX_XXX:
		case XBP24_BXIX_XXX:
		case XBP24B:
			// S2 and S2B hardware share this branch. The firmware digit picks ZNet, Smart Energy
			// or DigiMesh, and '2' or any other digit gives ZigBee.
			switch (family) {
			case '1':
				return ZNET;
			case '3':
				return SMART_ENERGY;
			case '8':
				return DIGI_MESH;
			default:
				return ZIGBEE;
			}
		case XBP24C:
		case XB24C:
		case XBP24C_TH_DIP:
		case XB24C_TH_DIP:
		case XBP24C_S2C_SMT:
		case S2C_P5_2021_REFRESH:
			switch (family) {
			case '2':
				return RAW_802_15_4;
			case '9':
				return DIGI_MESH;
			default:
				return ZIGBEE;
			}
		case S2D_SMT_PRO:
		case S2D_SMT_REG:
		case S2D_TH_PRO:
		case S2D_TH_REG:
			// S2D modules give ZigBee whatever the firmware digit.
			return ZIGBEE;
		case XBEE3_MICRO_SMT:
		case XBEE3_TH:
		case XBEE3_RESERVED:
		case XBEE3_96K:
		case XBEE_RR_TH:
			switch (family) {
			case '2':
				return RAW_802_15_4;
			case '3':
				return DIGI_MESH;
			case '4':
				return THREAD;
			default:
				return ZIGBEE;
			}
		case XBP09_DXIX_XXX:
		case SMT_900LP:
		case XB900HP_NZ:
			return family == '8' ? DIGI_MESH : DIGI_POINT;
		case XBP08_DXXX_XXX:
			return DIGI_POINT;
		case XT09B_XXX:
		case XT09_XXX:
			return family == '8' ? XTEND_DM : XTEND;
		case XB24_WF:
			return XBEE_WIFI;
		case XBEE_CELL_TH:
			return CELLULAR;
		case XLR_MODULE:
			return XLR_MODULE;
		case XLR_BASEBOARD:
			return family == '8' ? XLR_DM : XLR;
		case SX_PRO:
		case SX:
		case XTR:
			// SX, SX Pro and XTR all give SX, whatever the firmware digit.
			return SX;
		default:
			return GENERIC;
		}
	}
}
