package com.pelviza.xbee.packet.thread;

import com.pelviza.xbee.models.ATCommandStatus;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.net.Inet6Address;
import java.util.LinkedHashMap;

/**
 * IPv6 remote AT command response frame (0x9A): the answer of a remote device 
 * reached by its IPv6 address. Its fields are the frame ID, the IPv6 source 
 * address (16 bytes), the command, the status and the command data.
 */
public class IPv6RemoteATCommandResponsePacket extends XBeeAPIPacket {

	private final Inet6Address sourceAddress;
	private final String command;
	private final int statusValue;
	private final byte[] commandParameter;

	/**
	 * Class constructor. Instantiates a new {@code IPv6RemoteATCommandResponsePacket}.
	 * 
	 * @param frameID The frame ID.
	 * @param sourceAddress The IPv6 address of the remote device.
	 * @param command The AT command answered.
	 * @param statusValue The status byte value.
	 * @param commandParameter The command data, {@code null} or empty if there is none.
	 */
	public IPv6RemoteATCommandResponsePacket(int frameID, Inet6Address sourceAddress, String command, 
			int statusValue, byte[] commandParameter) {
		super(XBeeAPIType.IPV6_REMOTE_AT_COMMAND_RESPONSE);
		this.frameID = frameID;
		this.sourceAddress = sourceAddress;
		this.command = command;
		this.statusValue = statusValue;
		// An empty array is stored as null, so writers and getCommandParameter only test for null.
		// An answer without data always yields null.
		this.commandParameter = commandParameter != null && commandParameter.length > 0 ? commandParameter : null;
	}

	/**
	 * Returns the AT command answered.
	 * 
	 * @return The AT command.
	 */
	public String getATCommand() {
		return command;
	}

	/**
	 * Returns the status of the answer.
	 * 
	 * @return The status.
	 */
	public ATCommandStatus getStatus() {
		// Only the raw byte is kept, so the status is looked up on every call. getAPIData writes
		// the stored value unchanged.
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
		// Frame layout: frame ID, 16 address bytes, command, status, data. The command has no
		// length prefix, so with a two-character command the status sits at offset 19 (1 + 16 +
		// 2).
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(frameID);
		data.writeBytes(sourceAddress.getAddress());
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
		parameters.put("Source address", sourceAddress.getHostAddress());
		parameters.put("AT Command", command);
		parameters.put("Status", HexUtils.integerToHexString(statusValue, 1) + " (" + getStatus().getDescription() + ")");
		if (commandParameter != null)
			parameters.put("Response", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(commandParameter)));
		return parameters;
	}
}
