package com.pelviza.xbee.packet.common;

import com.pelviza.xbee.packet.XBeeAPIType;

/**
 * AT command queue frame (0x09): like an AT command frame, but a parameter 
 * written with it is applied only when changes are applied (AC).
 */
public class ATCommandQueuePacket extends ATCommandPacket {

	/**
	 * Class constructor. Instantiates a new {@code ATCommandQueuePacket}.
	 * 
	 * @param frameID The frame ID.
	 * @param command The AT command.
	 * @param parameter The parameter bytes, {@code null} to read the parameter.
	 */
	public ATCommandQueuePacket(int frameID, String command, byte[] parameter) {
		// Only the frame type differs from ATCommandPacket; the fields and byte layout are
		// inherited unchanged.
		super(XBeeAPIType.AT_COMMAND_QUEUE, frameID, command, parameter);
	}
}
