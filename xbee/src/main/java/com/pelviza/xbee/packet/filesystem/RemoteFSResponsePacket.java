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
 * This class represents a Remote File System Response Packet. Packet is built using 
 * the parameters of the constructor.
 * 
 * @see AbstractFileSystemCommand
 */
public class RemoteFSResponsePacket extends XBeeAPIPacket {

	// Variables.
	private XBee64BitAddress sourceAddress64;
	/**
	 * Only the low 8 bits of this value are written to the packet.
	 */
	private int receiveOptions;
	
	private AbstractFileSystemCommand command;
	
	/**
	 * Class constructor. Instantiates a new {@code RemoteFSResponsePacket} object with 
	 * the given parameters.
	 * 
	 * @param frameID The frame ID of the packet.
	 * @param sourceAddress64 The 64-bit address of the source.
	 * @param receiveOptions The bitfield of options to indicate special delivery.
	 * @param command The command of the process.
	 */
	public RemoteFSResponsePacket(int frameID, 
			 				      XBee64BitAddress sourceAddress64,
			 				      int receiveOptions,
			 				      AbstractFileSystemCommand command) {
		// The data layout is frame ID, source address, receive options byte, then the command
		// bytes, in that order.
		super(XBeeAPIType.REMOTE_FILE_SYSTEM_RESPONSE);
		
		this.frameID = frameID;
		
		this.sourceAddress64 = sourceAddress64;
		this.receiveOptions = receiveOptions; 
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
			// Only the low 8 bits are written, so a frame ID of 256 is sent as 0.
			os.write(frameID);
			// A null source address throws NullPointerException here and in
			// getAPIPacketParameters.
			os.write(sourceAddress64.getValue());
			// This is truncated to one byte, so 0x1FF is sent as 0xFF.
			os.write(receiveOptions);
			// The command bytes must come last, after the single receive options byte.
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
	 * Returns the 64-bit address of the source.
	 * 
	 * @return The 64-bit address of the source.
	 */
	public XBee64BitAddress get64bitSourceAddress() {
		return sourceAddress64;
	}

	/**
	 * Sets the 64-bit address of the source.
	 * 
	 * @param sourceAddress64 The 64-bit address of the source.
	 */
	public void set64bitSourceAddress(XBee64BitAddress sourceAddress64) {
		this.sourceAddress64 = sourceAddress64;
	}
	
	/**
	 * Returns the bitfield of options to indicate special delivery.
	 * 
	 * @return The bitfield of options to indicate special delivery.
	 */
	public int getReceiveOptions() {
		return receiveOptions;
	}

	/**
	 * Sets the bitfield of options to indicate special delivery.
	 * 
	 * @param receiveOptions The bitfield of options to indicate special delivery.
	 */
	public void setReceiveOptions(int receiveOptions) {
		this.receiveOptions = receiveOptions;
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
		
		// 64-bit source address.
		parameters.put("64-bit source address", HexUtils.prettyHexString(sourceAddress64.toString()));
		
		// Receive options.
		parameters.put("Receive options", HexUtils.prettyHexString(HexUtils.integerToHexString(receiveOptions, 1)));
		
		// The command parameters are added after the header fields, so the listing follows the
		// byte order. A duplicate key replaces the value but keeps its first position.
		parameters.putAll(command.getCommandParameters());
		
		return parameters;
	}
}
