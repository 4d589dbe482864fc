package com.pelviza.xbee.packet.filesystem;

import com.pelviza.xbee.filesystem.AbstractFileSystemCommand;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * This class represents a File System Response Packet. Packet is built using the 
 * parameters of the constructor.
 * 
 * @see AbstractFileSystemCommand
 */
public class FSResponsePacket extends XBeeAPIPacket {

	// Variables.
	private AbstractFileSystemCommand command;
	
	/**
	 * Class constructor. Instantiates a new {@code FSResponsePacket} object with the given parameters.
	 * 
	 * @param frameID The frame ID of the packet.
	 * @param command The command of the process.
	 */
	public FSResponsePacket(int frameID, AbstractFileSystemCommand command) {
		// The API type passed here fixes which frame this packet is written as. The frame ID goes
		// into the inherited field and is written as the first data byte.
		super(XBeeAPIType.FILE_SYSTEM_RESPONSE);
		
		this.frameID = frameID;
		
		this.command = command;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.packet.XBeeAPIPacket#getAPIData()
	 */
	@Override
	public byte[] getAPIData() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// This try block exists only because OutputStream.write(byte[]) declares IOException. A
		// ByteArrayOutputStream never throws it.
		try {
			// Only the low 8 bits of the frame ID are written, so 0x1FF becomes 0xFF. Keep frame
			// IDs within 0-255.
			os.write(frameID);
			// The command bytes follow the frame ID directly. A null command throws
			// NullPointerException here and in getAPIPacketParameters.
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
		
		// The command parameters come after the frame ID, matching the byte order of getAPIData. A
		// duplicate "Frame ID" key from the command replaces the value but keeps its place.
		parameters.putAll(command.getCommandParameters());
		
		return parameters;
	}
}
