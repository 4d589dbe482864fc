package com.pelviza.xbee.packet.common;

import com.pelviza.xbee.models.ATCommandStatus;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;

/**
 * Remote AT command response frame (0x97): the answer of a remote device to a 
 * remote AT command. Its fields are the frame ID, the 64-bit and 16-bit source 
 * addresses, the command, the status and the command data.
 */
public class RemoteATCommandResponsePacket extends XBeeAPIPacket {

	private final XBee64BitAddress sourceAddress64;
	private final XBee16BitAddress sourceAddress16;
	private final String command;
	private final int statusValue;
	private final ATCommandStatus status;
	private final byte[] commandParameter;

	/**
	 * Class constructor. Instantiates a new {@code RemoteATCommandResponsePacket}.
	 * 
	 * @param frameID The frame ID.
	 * @param sourceAddress64 The 64-bit address of the remote device.
	 * @param sourceAddress16 The 16-bit address of the remote device.
	 * @param command The AT command answered.
	 * @param statusValue The status byte value.
	 * @param commandParameter The command data, {@code null} or empty if there is none.
	 */
	public RemoteATCommandResponsePacket(int frameID, XBee64BitAddress sourceAddress64, 
			XBee16BitAddress sourceAddress16, String command, int statusValue, byte[] commandParameter) {
		super(XBeeAPIType.REMOTE_COMMAND_RESPONSE);
		this.frameID = frameID;
		this.sourceAddress64 = sourceAddress64;
		this.sourceAddress16 = sourceAddress16;
		this.command = command;
		this.statusValue = statusValue;
		// The status is looked up once here. The raw statusValue is kept too, because getAPIData
		// writes back the byte rather than the enum.
		this.status = ATCommandStatus.get(statusValue);
		// An empty array is stored as null, so the getter and both writers only need a null test.
		// Callers get null, never an empty array, when the answer has no data.
		this.commandParameter = commandParameter != null && commandParameter.length > 0 ? commandParameter : null;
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
	public byte[] getCommandParameter() {
		return commandParameter;
	}

	@Override
	public byte[] getAPIData() {
		// Fields go out in frame order: frame ID, 64-bit address, 16-bit address, command, status,
		// data. write(int) keeps only the low 8 bits, so frameID 0x101 is written as 0x01.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(frameID);
		data.writeBytes(sourceAddress64.getValue());
		data.writeBytes(sourceAddress16.getValue());
		// The command has no length prefix, so the status byte's position depends on the command
		// length. getBytes uses the platform default charset.
		data.writeBytes(command.getBytes());
		data.write(statusValue);
		if (commandParameter != null)
			data.writeBytes(commandParameter);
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
		parameters.put("64-bit source address", HexUtils.prettyHexString(sourceAddress64.toString()));
		parameters.put("16-bit source address", HexUtils.prettyHexString(sourceAddress16.toString()));
		parameters.put("AT Command", command);
		parameters.put("Status", HexUtils.integerToHexString(statusValue, 1) + " (" + status.getDescription() + ")");
		if (commandParameter != null)
			parameters.put("Response", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(commandParameter)));
		return parameters;
	}
}
