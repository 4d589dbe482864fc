package com.pelviza.xbee.packet.filesystem;

import com.pelviza.xbee.filesystem.AbstractFileSystemCommand;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * This class represents a Remote File System Request Packet. Packet is built using 
 * the parameters of the constructor.
 * 
 * @see AbstractFileSystemCommand
 */
public class RemoteFSRequestPacket extends XBeeAPIPacket {

	// Variables.
	private XBee64BitAddress destAddress64;
	/**
	 * Only the low 8 bits of this value are written to the packet.
	 */
	private int options;
	
	private AbstractFileSystemCommand command;
	
	/**
	 * Class constructor. Instantiates a new {@code RemoteFSRequestPacket} object 
	 * with the given parameters.
	 * 
	 * @param frameID The frame ID of the packet.
	 * @param destAddress64 The 64-bit address of the destination.
	 * @param options The bitfield of supported transmission options.
	 * @param command The command of the process.
	 */
	public RemoteFSRequestPacket(int frameID, 
			 				  	XBee64BitAddress destAddress64,
			 				  	int options,
			 				  	AbstractFileSystemCommand command) {
		// The data layout is frame ID, destination address, options byte, then the command bytes,
		// in that order.
		super(XBeeAPIType.REMOTE_FILE_SYSTEM_REQUEST);
		
		this.frameID = frameID;
		
		this.destAddress64 = destAddress64;
		this.options = options; 
		this.command = command;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.packet.XBeeAPIPacket#getAPIData()
	 */
	@Override
	public byte[] getAPIData() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// This try block exists only because OutputStream.write(byte[]) declares IOException,
		// which a ByteArrayOutputStream never throws.
		try {
			// Only the low 8 bits are written, so a frame ID of 300 is sent as 44.
			os.write(frameID);
			// A null destination address throws NullPointerException here and in
			// getAPIPacketParameters.
			os.write(destAddress64.getValue());
			// This is truncated to one byte, so 0x1FF is sent as 0xFF and the higher bits are
			// lost.
			os.write(options);
			// The command bytes must come last, after the single options byte.
			os.write(command.getCommandBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return os.toByteArray();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.packet.XBeeAPIPacket#hasAPIFrameID()
	 */
	@Override
	public boolean hasAPIFrameID() {
		// Returns true because the data always begins with the frame ID byte.
		return true;
	}
	
	/**
	 * Returns the 64-bit address of the destination.
	 * 
	 * @return The 64-bit address of the destination.
	 */
	public XBee64BitAddress get64bitAddress() {
		return destAddress64;
	}

	/**
	 * Sets the 64-bit address of the destination.
	 * 
	 * @param destAddress64 The 64-bit address of the destination.
	 */
	public void set64bitDestAddress(XBee64BitAddress destAddress64) {
		this.destAddress64 = destAddress64;
	}
	
	/**
	 * Returns the bitfield of supported transmission options.
	 * 
	 * @return The bitfield of supported transmission options.
	 */
	public int getOptions() {
		return options;
	}

	/**
	 * Sets the bitfield of supported transmission options.
	 * 
	 * @param options The bitfield of supported transmission options.
	 */
	public void setOptions(int options) {
		this.options = options;
	}
	
	/**
	 * Returns the file system command to be executed.
	 * 
	 * @return The file system command to be executed.
	 * 
	 * @see AbstractFileSystemCommand
	 */
	public AbstractFileSystemCommand getFileSystemCommand() {
		return command;
	}

	/**
	 * Sets the file system command to be executed.
	 * 
	 * @param command The file system command to be executed.
	 * 
	 * @see AbstractFileSystemCommand
	 */
	public void setFileSystemCommand(AbstractFileSystemCommand command) {
		this.command = command;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.packet.XBeeAPIPacket#getAPIPacketParameters()
	 */
	@Override
	public LinkedHashMap<String, String> getAPIPacketParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String,String>();
		
		// Frame ID.
		parameters.put("Frame ID", HexUtils.prettyHexString(HexUtils.integerToHexString(frameID, 1)) + " (" + frameID + ")");
		
		// 64-bit destination address.
		parameters.put("64-bit dest. address", HexUtils.prettyHexString(destAddress64.toString()));
		
		// Options.
		parameters.put("Options", HexUtils.prettyHexString(HexUtils.integerToHexString(options, 1)));
		
		// The command parameters are added after the frame ID, address and options, so the listing
		// matches the byte order. Any duplicate key replaces the value but keeps its first
		// position.
		parameters.putAll(command.getCommandParameters());
		
		return parameters;
	}
}
