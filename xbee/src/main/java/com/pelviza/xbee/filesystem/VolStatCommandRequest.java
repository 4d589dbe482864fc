/*
 * Builds and reads the volume STAT request, whose only payload is the volume name.
 * getSpecificCommandBytes emits the name's bytes in the platform default charset, and parse drops
 * the first byte of its input and decodes the rest back into a name.
 */
package com.pelviza.xbee.filesystem;

import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * {@code FileSystemCommand} corresponding to the {@code STAT} command request
 */
public class VolStatCommandRequest extends AbstractFileSystemCommand {

	
	private final String name;
	
	/**
	 * Creates a new {@code VolStatCommandRequest} instance.
	 * 
	 * @param name the name of the volume.
	 */
	public VolStatCommandRequest(String name){
		// Unlike the STAT response, which passes 1 and a status code, the request passes 0 and no
		// status.
		super(FileSystemCommandType.STAT, 0, null);
		this.name = name;
	}
	
	/**
	 * @return the name of the volume
	 */
	public String getName(){
		return name;
	}
	
	@Override
	public LinkedHashMap<String, String> getSpecificCommandParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		
		parameters.put("Name", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(name.getBytes()))
				+ " (" + name 
				+ ")");

		
		return parameters;
	}

	@Override
	public byte[] getSpecificCommandBytes() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			data.write(name.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}

		return data.toByteArray();
	}
	
	public static VolStatCommandRequest parse(byte[] data){
		// Two bytes is the smallest input that leaves at least one name byte after the skipped
		// first byte; for example, {x, 'A'} parses to the name "A".
		if (data.length < getMinLength())
			return null;
		String fileName = new String(Arrays.copyOfRange(data, 1, data.length));
		
		return new VolStatCommandRequest(fileName);
	}
	
	private static int getMinLength(){
		return 2;
	}
}
