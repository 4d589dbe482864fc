package com.pelviza.xbee.packet.common;

import com.pelviza.xbee.models.ATCommandStatus;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;

/**
 * AT command response frame (0x88): the answer of the local device to an AT 
 * command frame. Its fields are the frame ID, the command, the status and the 
 * command data.
 */
public class ATCommandResponsePacket extends XBeeAPIPacket {

	private final String command;
	private final ATCommandStatus status;
	/**
	 * The raw status byte is kept beside the enum, so getAPIData and the display write the
	 * received byte itself rather than a value taken from the enum.
	 */
	private final int statusValue;
	private final byte[] commandData;

	/**
	 * Class constructor. Instantiates a new {@code ATCommandResponsePacket}.
	 * 
	 * @param frameID The frame ID.
	 * @param command The AT command answered.
	 * @param statusValue The status byte value.
	 * @param commandData The command data, {@code null} or empty if there is none.
	 */
	public ATCommandResponsePacket(int frameID, String command, int statusValue, byte[] commandData) {
		super(XBeeAPIType.AT_COMMAND_RESPONSE);
		this.frameID = frameID;
		this.command = command;
		this.statusValue = statusValue;
		this.status = ATCommandStatus.get(statusValue);
		// Empty data is stored as null, so getCommandData gives null, never an empty array, for an
		// answer without data.
		this.commandData = commandData != null && commandData.length > 0 ? commandData : null;
	}

	/**
	 * Returns the AT command answered.
	 * 
	 * @return The AT command.
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * Returns the status of the answer.
	 * 
	 * @return The status.
	 */
	public ATCommandStatus getStatus() {
		return status;
	}

	/**
	 * Returns the command data.
	 * 
	 * @return The command data, {@code null} if the answer has none.
	 */
	public byte[] getCommandData() {
		// This returns the stored array itself, so changes made by the caller show in this packet.
		return commandData;
	}

	@Override
	public byte[] getAPIData() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// The layout is frame ID, 2 command bytes, status, then data. Frame ID 1, command "ID",
		// status 0 and data 0x33 0x32 give 6 bytes.
		data.write(frameID);
		data.writeBytes(command.getBytes());
		data.write(statusValue);
		if (commandData != null)
			data.writeBytes(commandData);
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
		// The status is shown as plain hex, without prettifying, followed by its description.
		parameters.put("Status", HexUtils.integerToHexString(statusValue, 1) + " (" + status.getDescription() + ")");
		if (commandData != null)
			parameters.put("Response", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(commandData)));
		return parameters;
	}
}
