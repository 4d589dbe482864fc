package com.pelviza.xbee.packet.filesystem;

import com.pelviza.xbee.filesystem.AbstractFileSystemCommand;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * This class represents a File System Request Packet. Packet is built using the 
 * parameters of the constructor.
 * 
 * @see AbstractFileSystemCommand
 */
public class FSRequestPacket extends XBeeAPIPacket {

	// Variables.
	private AbstractFileSystemCommand command;
	
	/**
	 * Class constructor. Instantiates a new {@code FSRequestPacket} object with the given parameters.
	 * 
	 * @param frameID The frame ID of the packet.
	 * @param command The command of the process.
	 */
	public FSRequestPacket(int frameID, AbstractFileSystemCommand command) {
		// The API type passed here fixes which frame this packet is written as. The frame ID goes
		// into the inherited field and is written as the first data byte.
		super(XBeeAPIType.FILE_SYSTEM_REQUEST);
		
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
		// This try block is needed only because OutputStream.write(byte[]) declares IOException. A
		// ByteArrayOutputStream never throws it.
		try {
			// ByteArrayOutputStream.write(int) keeps only the low 8 bits, so a frame ID of 257 is
			// written as 1. Keep frame IDs within 0-255.
			os.write(frameID);
			// The command bytes follow the frame ID directly. A null command throws
			// NullPointerException here.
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
		// Returns true because getAPIData always starts with the frame ID byte.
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
		
		// The command parameters are added after the frame ID, so the listing follows the byte
		// order. A command key "Frame ID" would replace that value but keep its first position.
		parameters.putAll(command.getCommandParameters());
		
		return parameters;
	}
}
