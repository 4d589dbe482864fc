package com.pelviza.xbee.packet.thread;

import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.net.Inet6Address;
import java.util.LinkedHashMap;

/**
 * IPv6 remote AT command request frame (0x1A): asks a remote device reached by 
 * its IPv6 address (Thread) to run an AT command. Its fields are the frame ID, 
 * the IPv6 destination address (16 bytes), the options, the command and the 
 * parameter.
 */
public class IPv6RemoteATCommandRequestPacket extends XBeeAPIPacket {

	private final Inet6Address destAddress;
	private final int options;
	private final String command;
	private final byte[] parameter;

	/**
	 * Class constructor. Instantiates a new {@code IPv6RemoteATCommandRequestPacket}.
	 * 
	 * @param frameID The frame ID.
	 * @param destAddress The IPv6 address of the remote device.
	 * @param options The command options.
	 * @param command The AT command.
	 * @param parameter The parameter bytes, {@code null} to read the parameter.
	 */
	public IPv6RemoteATCommandRequestPacket(int frameID, Inet6Address destAddress, int options, 
			String command, byte[] parameter) {
		super(XBeeAPIType.IPV6_REMOTE_AT_COMMAND_REQUEST);
		this.frameID = frameID;
		this.destAddress = destAddress;
		this.options = options;
		this.command = command;
		this.parameter = parameter;
	}

	/**
	 * Returns the AT command.
	 * 
	 * @return The AT command.
	 */
	public String getATCommand() {
		return command;
	}

	@Override
	public byte[] getAPIData() {
		// Frame layout: frame ID, the 16 bytes of getAddress, one options byte, the command bytes
		// and then the parameter. write(int) keeps only the low 8 bits of frameID and options.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(frameID);
		data.writeBytes(destAddress.getAddress());
		data.write(options);
		data.writeBytes(command.getBytes());
		// With a null parameter the frame ends after the command, which makes it a read of the
		// setting.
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
		// The address is shown in IPv6 text form, not as hex bytes like the other fields.
		parameters.put("Destination address", destAddress.getHostAddress());
		parameters.put("Command options", HexUtils.prettyHexString(HexUtils.integerToHexString(options, 1)));
		parameters.put("AT Command", command);
		if (parameter != null)
			parameters.put("Parameter", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(parameter)));
		return parameters;
	}
}
