package com.pelviza.xbee.packet.security;

import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * This class represents a Secure Session Control Packet. Packet is built using the 
 * parameters of the constructor.
 */
public class SecureSessionControlPacket extends XBeeAPIPacket {

	// Variables.
	private XBee64BitAddress destAddress64;
	/**
	 * Only the low 8 bits of options and the low 16 bits of timeout reach the packet data.
	 */
	private int options, timeout;
	private byte[] password;

	/**
	 * Class constructor. Instantiates a new {@code SecureSessionControlPacket} 
	 * object with the given parameters.
	 *
	 * @param destAddress64 64-bit address of the destination node.
	 * @param options Operation options.
	 * @param timeout Timeout value.
	 * @param password Password to authorize a secure session.
	 */
	public SecureSessionControlPacket(XBee64BitAddress destAddress64, int options, int timeout, byte[] password) {
		// This packet carries no frame ID, so the data layout is destination address, options
		// byte, timeout, then the optional password.
		super(XBeeAPIType.SECURE_SESSION_CONTROL);
		
		this.destAddress64 = destAddress64;
		this.options = options;
		this.timeout = timeout;
		this.password = password;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.packet.XBeeAPIPacket#getAPIData()
	 */
	@Override
	public byte[] getAPIData() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// This try block exists only because OutputStream.write(byte[]) declares IOException,
		// which a ByteArrayOutputStream never throws.
		try {
			
			// A null destination address throws NullPointerException here and in
			// getAPIPacketParameters.
			baos.write(destAddress64.getValue());
			// Only the low 8 bits are written, so 0x101 is sent as 0x01.
			baos.write(options);
			// The cast keeps only the low 16 bits, so a timeout of 70000 is sent as 4464 (70000 -
			// 65536).
			baos.write(ByteUtils.shortToByteArray((short) timeout));
			// A null password adds no bytes, so the data ends after the timeout. An empty array
			// does the same.
			if (password != null)
				baos.write(password);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return baos.toByteArray();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.packet.XBeeAPIPacket#hasAPIFrameID()
	 */
	@Override
	public boolean hasAPIFrameID() {
		// Returns false because the data starts with the address, with no frame ID byte before it.
		return false;
	}
	
	/**
	 * Sets the 64-bit address of the destination node.
	 * 
	 * @param destAddress64 The 64-bit address of the destination node.
	 */
	public void set64bitDestinationAddress(XBee64BitAddress destAddress64) {
		this.destAddress64 = destAddress64;
	}
	
	/**
	 * Returns the 64-bit address of the destination node.
	 * 
	 * @return The 64-bit address of the destination node.
	 */
	public XBee64BitAddress get64bitDestinationAddress() {
		return destAddress64;
	}
	
	/**
	 * Returns the operation option.
	 * 
	 * @return The operation option.
	 */
	public int getOption() {
		return options;
	}
	
	/**
	 * Sets the operation option.
	 * 
	 * @param options The operation option.
	 */
	public void setOption(int options) {
		this.options = options;
	}
	
	/**
	 * Returns the timeout value.
	 * 
	 * @return The timeout value.
	 */
	public int getTimeout() {
		return timeout;
	}
	
	/**
	 * Sets the timeout value.
	 * 
	 * @param timeout The timeout value.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * Returns the password to authorize a secure session.
	 * 
	 * @return The password to authorize a secure session.
	 */
	public byte[] getPassword() {
		return password;
	}
	
	/**
	 * Sets the option data.
	 * 
	 * @param password The password to authorize a secure session.
	 */
	public void setOptionData(byte[] password) {
		this.password = password;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.packet.XBeeAPIPacket#getAPIPacketParameters()
	 */
	@Override
	public LinkedHashMap<String, String> getAPIPacketParameters() {
		// The decimal values in parentheses show the stored ints untruncated. A timeout of 70000
		// is listed as 70000, while 4464 is what is sent.
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String,String>();
		
		// 64-bit destination address.
		parameters.put("64-bit dest. address", HexUtils.prettyHexString(destAddress64.toString()));
		
		// Option.
		parameters.put("Options",
				HexUtils.prettyHexString(HexUtils.integerToHexString(options, 1)) + " (" + options + ")");
		
		// Timeout.
		parameters.put("Timeout",
				HexUtils.prettyHexString(HexUtils.integerToHexString(timeout, 2)) + " (" + timeout + ")");
		
		// Password.
		if (password != null)
			parameters.put("Password", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(password)));
		
		return parameters;
	}
}
