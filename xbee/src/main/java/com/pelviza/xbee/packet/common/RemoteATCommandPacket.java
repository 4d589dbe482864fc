package com.pelviza.xbee.packet.common;

import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;

/**
 * Remote AT command request frame (0x17): asks a remote device to run an AT 
 * command. Its fields are the frame ID, the 64-bit and 16-bit destination 
 * addresses, the options (bit 0x02 applies the change at once), the command 
 * and the parameter.
 */
public class RemoteATCommandPacket extends XBeeAPIPacket {

	private final XBee64BitAddress destAddress64;
	private final XBee16BitAddress destAddress16;
	private final int options;
	private final String command;
	private final byte[] parameter;

	/**
	 * Class constructor. Instantiates a new {@code RemoteATCommandPacket}.
	 * 
	 * @param frameID The frame ID.
	 * @param destAddress64 The 64-bit address of the remote device.
	 * @param destAddress16 The 16-bit address of the remote device (0xFFFE if unknown).
	 * @param options The command options.
	 * @param command The AT command.
	 * @param parameter The parameter bytes, {@code null} to read the parameter.
	 */
	public RemoteATCommandPacket(int frameID, XBee64BitAddress destAddress64, XBee16BitAddress destAddress16, 
			int options, String command, byte[] parameter) {
		super(XBeeAPIType.REMOTE_AT_COMMAND_REQUEST);
		this.frameID = frameID;
		// The 64-bit address gets no default and must not be null, since getAPIData and the
		// display read it.
		this.destAddress64 = destAddress64;
		// Null becomes 0xFFFE, the value for an unknown 16-bit address, so getAPIData never meets
		// a null here.
		this.destAddress16 = destAddress16 != null ? destAddress16 : new XBee16BitAddress("FFFE");
		this.options = options;
		this.command = command;
		this.parameter = parameter;
	}

	/**
	 * Class constructor. Instantiates a new {@code RemoteATCommandPacket} with 
	 * a text parameter.
	 * 
	 * @param frameID The frame ID.
	 * @param destAddress64 The 64-bit address of the remote device.
	 * @param destAddress16 The 16-bit address of the remote device (0xFFFE if unknown).
	 * @param options The command options.
	 * @param command The AT command.
	 * @param parameter The parameter text, {@code null} or empty to read the parameter.
	 */
	public RemoteATCommandPacket(int frameID, XBee64BitAddress destAddress64, XBee16BitAddress destAddress16, 
			int options, String command, String parameter) {
		// An empty string gives an empty array, which writes the same bytes as null. Either one
		// reads the parameter.
		this(frameID, destAddress64, destAddress16, options, command, 
				parameter != null ? parameter.getBytes() : null);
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
		// The layout is frame ID, 64-bit address (8 bytes), 16-bit address, options, 2 command
		// bytes, then the parameter, which starts at byte 14.
		data.write(frameID);
		data.writeBytes(destAddress64.getValue());
		data.writeBytes(destAddress16.getValue());
		// Only the low byte of options is sent. Options 0x02 applies a written parameter at once;
		// 0x00 does not.
		data.write(options);
		// There is no length field, so the command must be exactly 2 characters or the parameter
		// shifts.
		data.writeBytes(command.getBytes());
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
		parameters.put("64-bit dest. address", HexUtils.prettyHexString(destAddress64.toString()));
		parameters.put("16-bit dest. address", HexUtils.prettyHexString(destAddress16.toString()));
		parameters.put("Command options", HexUtils.prettyHexString(HexUtils.integerToHexString(options, 1)));
		parameters.put("AT Command", command);
		if (parameter != null)
			parameters.put("Parameter", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(parameter)));
		return parameters;
	}
}
