package com.pelviza.xbee.filesystem.models;

/**
 * Big Endian bit map:<br>
 * Bit0/IS-LAST of flag = response is last for read-dir request <br>
 * Bit6/SECURE = If client is connected over secure link <br>
 * Bit7/IS-DIR = path refers to a directory 
 *
 */
public class DirResponseFlag {
	
	/**
	 * Bit 0 marks the last response of a directory listing.
	 */
	public static final int IS_LAST = 0x01;
	public static final int IS_SECURE = 0x40;
	/**
	 * Bits 6 and 7 mark a secure link and a directory, respectively.
	 */
	public static final int IS_DIR = 0x80;
}
