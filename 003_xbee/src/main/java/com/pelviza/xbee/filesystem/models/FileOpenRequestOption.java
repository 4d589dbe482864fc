package com.pelviza.xbee.filesystem.models;

/**
 * Big Endian bit map:<br>
 * Bit0/CREATE = create the file if it does not exist <br>
 * Bit1/EXCLUSIVE = if bit 0 also set, and the file exists, then return ER_EXIST<br>
 * Bit2/READ = read access enabled<br>
 * Bit3/WRITE = write access enabled <br>
 * Bit4/TRUNCATE = truncate the file length to 0 when opened<br>
 * Bit5/APPEND = Set IO pointer at end of file before each write <br>
 * Bit6/reserved = set to 0 <br>
 * Bit7/SECURE = require client session to use a secure link <br>
 *
 */
public class FileOpenRequestOption {
	
	public final static String EXCLUSIVE_NAME = "exclusive";
	public static final String TRUNCATE_NAME = "truncate";	
	public static final String APPEND_NAME = "append";
		
	/**
	 * These are bit masks and are combined with OR; bit 6 is reserved and must stay 0.
	 */
	public final static int CREATE = 0x01;
	/**
	 * EXCLUSIVE has effect only together with CREATE.
	 */
	public final static int EXCLUSIVE = 0x02;
	public final static int READ = 0x04;
	public final static int WRITE = 0x08;
	public final static int TRUNCATE = 0x10;
	public final static int APPEND = 0x20;
	public final static int SECURE = 0x80;
	
}
