/*
 * Base for file system protocol messages: each request or response carries a command type ID, a
 * direction and, for responses, a status, and subclasses add their own payload. getCommandBytes
 * and getCommandParameters build the wire frame and a readable field map from these shared fields
 * plus the two abstract hooks. A subclass only supplies its specific bytes and parameters, or null
 * when it has none.
 */
package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * <p>Provides a basic implementation for all the commands of file system protocol.</p>  
 * 
 * <p>Include the set of function to get value attribute and commands fields.</p>
 */
public abstract class AbstractFileSystemCommand {

	/**
	 * Direction values; only RESPONSE adds a status byte to the frame and a Status entry to the
	 * parameters.
	 */
	public static final int REQUEST = 0;
	public static final int RESPONSE = 1;
		
	protected FileSystemCommandType commandType;
	protected int commandTypeInt;
	protected final int statusInt;
	protected final FileSystemCommandStatus status;
	protected final int direction;
	
	/**
	 * Constructor.
	 * 
	 * @param commandType FileSystemCommandType
	 * @param direction REQUEST or RESPONSE.
	 * @param status null if the direction is REQUEST, FileSystemCommandStatus otherwise.
	 */
	public AbstractFileSystemCommand(FileSystemCommandType commandType, int direction, FileSystemCommandStatus status) {
		// A null status, as the request classes pass, becomes -1; no FileSystemCommandStatus has
		// that ID, so the status field ends up null.
		this(commandType.getID(), direction, status != null ? status.getID() : -1);
	}
	
	public AbstractFileSystemCommand(FileSystemCommandType commandType, int direction, int statusInt) {
		this(commandType.getID(), direction, statusInt);
	}

	public AbstractFileSystemCommand(int commandTypeInt, int direction, FileSystemCommandStatus status) {
		this(commandTypeInt, direction, status.getID());
	}
	
	public AbstractFileSystemCommand(int commandTypeInt, int direction, int statusInt) {
		this.commandTypeInt = commandTypeInt;
		this.commandType = FileSystemCommandType.get(this.commandTypeInt);
		this.direction = direction;
		this.statusInt = statusInt;
		// Unknown IDs map to null both here and for commandType, and getCommandParameters then
		// shows the raw value as hex instead.
		this.status = FileSystemCommandStatus.get(this.statusInt); 
	}
	
	public FileSystemCommandType getCommandType() {
		return commandType;
	}
	
	public int getCommandTypeInt() {
		return commandTypeInt;
	}
	
	public FileSystemCommandStatus getStatus() {
		return status;
	}
	
	public int getStatusInt() {
		return this.statusInt;
	}
	
	public int getDirection() {
		return this.direction;
	}
	
	public byte[] getCommandBytes() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		
		try {
			// Frame layout is one command type byte, then one status byte for responses, then the
			// subclass payload; for example a close-file response with SUCCESS gives 02 00.
			data.write((byte)(commandTypeInt & 0xFF));
			
			if(this.direction == RESPONSE)
				data.write((byte)(this.statusInt & 0xFF));	

			if(getSpecificCommandBytes() != null)
				data.write(getSpecificCommandBytes());
						
		} catch (IOException e) {
			// ByteArrayOutputStream writes to memory, so this catch only satisfies the checked
			// exception declared by write(byte[]).
			e.printStackTrace();
		}
		
		return data.toByteArray();
	}

	public LinkedHashMap<String, String> getCommandParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
		parameters
		.put("Command", this.commandType == null ? HexUtils.prettyHexString(HexUtils.integerToHexString(this.commandTypeInt, 1)) : this.commandType.toString());
		
		if (this.direction == RESPONSE)
			parameters
			.put("Status", this.status == null ? HexUtils.prettyHexString(HexUtils.integerToHexString(this.statusInt, 1)) : this.status.toString());
		
		if(getSpecificCommandParameters() != null)
			parameters.putAll(getSpecificCommandParameters());
		return parameters;
	}
	
	public abstract LinkedHashMap<String, String> getSpecificCommandParameters();	
	
	public abstract byte[] getSpecificCommandBytes();
}
