package com.pelviza.xbee.packet.common;

import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;

/**
 * AT command frame (0x08): asks the local device to run an AT command. Its 
 * fields are the frame ID, the command (2 ASCII characters) and the parameter.
 */
public class ATCommandPacket extends XBeeAPIPacket {

	private final String command;
	private final byte[] parameter;

	/**
	 * Class constructor. Instantiates a new {@code ATCommandPacket}.
	 * 
	 * @param frameID The frame ID.
	 * @param command The AT command.
	 * @param parameter The parameter bytes, {@code null} to read the parameter.
	 */
	public ATCommandPacket(int frameID, String command, byte[] parameter) {
		// This fixes the frame type to 0x08. Subclasses use the protected constructor to pick
		// their own type.
		this(XBeeAPIType.AT_COMMAND, frameID, command, parameter);
	}

	/**
	 * Class constructor. Instantiates a new {@code ATCommandPacket} with a 
	 * text parameter.
	 * 
	 * @param frameID The frame ID.
	 * @param command The AT command.
	 * @param parameter The parameter text, {@code null} to read the parameter.
	 */
	public ATCommandPacket(int frameID, String command, String parameter) {
		// The text is encoded with the platform default charset, the same one getAPIData uses for
		// the command.
		this(frameID, command, parameter != null ? parameter.getBytes() : null);
	}

	/**
	 * Class constructor for AT command frames of other types.
	 * 
	 * @param type The frame type.
	 * @param frameID The frame ID.
	 * @param command The AT command.
	 * @param parameter The parameter bytes, {@code null} for none.
	 */
	protected ATCommandPacket(XBeeAPIType type, int frameID, String command, byte[] parameter) {
		super(type);
		// This is set after super, which had started frameID at NO_FRAME_ID.
		this.frameID = frameID;
		this.command = command;
		this.parameter = parameter;
	}

	/**
	 * Returns the AT command.
	 * 
	 * @return The AT command.
	 */
	public String getCommand() {
		return command;
	}

	@Override
	public byte[] getAPIData() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// Only the low byte is written, so a frame ID of 0x101 goes out as 0x01.
		data.write(frameID);
		// There is no length field. The command must be exactly 2 characters, or the parameter
		// starts at the wrong offset.
		data.writeBytes(command.getBytes());
		// A null parameter writes nothing, which makes the frame a read of the setting. An empty
		// array gives the same bytes.
		if (parameter != null)
			data.writeBytes(parameter);
		return data.toByteArray();
	}

	@Override
	public boolean hasAPIFrameID() {
		return true;
	}

	@Override
	public LinkedHashMap<String, String> getAPIPacketParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("Frame ID", HexUtils.prettyHexString(HexUtils.integerToHexString(frameID, 1)));
		parameters.put("AT Command", command);
		if (parameter != null)
			parameters.put("Parameter", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(parameter)));
		return parameters;
	}
}
