package com.pelviza.xbee.packet.wifi;

import com.pelviza.xbee.models.IP32BitAddress;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;

/**
 * Wi-Fi remote AT command request frame (0x07): asks a remote Wi-Fi device to 
 * run an AT command. Its fields are the frame ID, the destination address (8 
 * bytes: 4 zero bytes and the IPv4 address), the options, the command and the 
 * parameter.
 */
public class WiFiRemoteATCommandRequestPacket extends XBeeAPIPacket {

	private final IP32BitAddress destAddress;
	private final int options;
	private final String command;
	private final byte[] parameter;

	/**
	 * Class constructor. Instantiates a new {@code WiFiRemoteATCommandRequestPacket}.
	 * 
	 * @param frameID The frame ID.
	 * @param destAddress The IP address of the remote device.
	 * @param options The command options.
	 * @param command The AT command.
	 * @param parameter The parameter bytes, {@code null} to read the parameter.
	 */
	public WiFiRemoteATCommandRequestPacket(int frameID, IP32BitAddress destAddress, int options, 
			String command, byte[] parameter) {
		super(XBeeAPIType.WIFI_REMOTE_AT_COMMAND_REQUEST);
		this.frameID = frameID;
		this.destAddress = destAddress;
		this.options = options;
		this.command = command;
		this.parameter = parameter;
	}

	@Override
	public byte[] getAPIData() {
		// Frame layout: frame ID, 8-byte address, options, command, parameter. write(int) keeps
		// only the low 8 bits of frameID and options.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(frameID);
		// Four zero bytes pad the 4-byte IPv4 address out to the 8-byte address field. Removing
		// them would shift every later field 4 bytes earlier.
		data.writeBytes(new byte[4]);
		data.writeBytes(destAddress.getValue());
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
		parameters.put("Destination address", destAddress.toString());
		parameters.put("Command options", HexUtils.prettyHexString(HexUtils.integerToHexString(options, 1)));
		parameters.put("AT Command", command);
		if (parameter != null)
			parameters.put("Parameter", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(parameter)));
		return parameters;
	}
}
