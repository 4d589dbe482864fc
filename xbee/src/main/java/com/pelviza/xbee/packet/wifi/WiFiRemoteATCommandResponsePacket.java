package com.pelviza.xbee.packet.wifi;

import com.pelviza.xbee.models.ATCommandStatus;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;

/**
 * Wi-Fi remote AT command response frame (0x87): the answer of a remote Wi-Fi 
 * device. Its fields are the frame ID, the source address (8 bytes: 4 zero 
 * bytes and the IPv4 address), the command, the status and the command data.
 */
public class WiFiRemoteATCommandResponsePacket extends XBeeAPIPacket {

	/**
	 * Kept as raw bytes, zero prefix included, and written back exactly as given. Its length is
	 * not checked here, so callers must pass the 8-byte field.
	 */
	private final byte[] sourceAddress;
	private final String command;
	private final int statusValue;
	private final byte[] commandParameter;

	/**
	 * Class constructor. Instantiates a new {@code WiFiRemoteATCommandResponsePacket}.
	 * 
	 * @param frameID The frame ID.
	 * @param sourceAddress The 8 bytes of the source address.
	 * @param command The AT command answered.
	 * @param statusValue The status byte value.
	 * @param commandParameter The command data, {@code null} or empty if there is none.
	 */
	public WiFiRemoteATCommandResponsePacket(int frameID, byte[] sourceAddress, String command, 
			int statusValue, byte[] commandParameter) {
		super(XBeeAPIType.WIFI_REMOTE_AT_COMMAND_RESPONSE);
		this.frameID = frameID;
		this.sourceAddress = sourceAddress;
		this.command = command;
		this.statusValue = statusValue;
		// An empty array is stored as null, so writers and getCommandParameter only test for null.
		this.commandParameter = commandParameter != null && commandParameter.length > 0 ? commandParameter : null;
	}

	/**
	 * Returns the status of the answer.
	 * 
	 * @return The status.
	 */
	public ATCommandStatus getStatus() {
		return ATCommandStatus.get(statusValue);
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
		// The address bytes are copied as given, with no length prefix on the command. With 8
		// address bytes and a two-character command, the status sits at offset 11 (1 + 8 + 2).
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(frameID);
		data.writeBytes(sourceAddress);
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
		// Shown as hex of all stored bytes, including the zero prefix.
		parameters.put("Source address", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(sourceAddress)));
		parameters.put("AT Command", command);
		parameters.put("Status", HexUtils.integerToHexString(statusValue, 1) + " (" + getStatus().getDescription() + ")");
		if (commandParameter != null)
			parameters.put("Response", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(commandParameter)));
		return parameters;
	}
}
