package com.pelviza.xbee.packet.security;

import com.pelviza.xbee.models.SecureSessionResponseType;
import com.pelviza.xbee.models.SecureSessionStatus;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * This class represents a Secure Session Response Packet. Packet is built using the 
 * parameters of the constructor.
 * 
 */
public class SecureSessionResponsePacket extends XBeeAPIPacket {

	// Variables.
	private XBee64BitAddress sourceAddress64;
	
	/**
	 * Each value is held both as an enum and as an int. The enum wins in getAPIData and
	 * getAPIPacketParameters, and the int is used only while the enum is null.
	 */
	private SecureSessionResponseType responseType;
	private int responseTypeInt;
	
	private SecureSessionStatus status;
	private int statusInt;

	/**
	 * Class constructor. Instantiates a new {@code SecureSessionResponsePacket} 
	 * object with the given parameters.
	 * 
	 * @param responseType Response type of the operation.
	 * @param sourceAddress64 64-bit address of the source node.
	 * @param status Status of the secure session.
	 * 
	 * @see SecureSessionResponseType
	 */
	public SecureSessionResponsePacket(SecureSessionResponseType responseType,
									   XBee64BitAddress sourceAddress64,
									   SecureSessionStatus status) {
		// This constructor leaves statusInt and responseTypeInt at 0, so the int getters return 0,
		// not the enum IDs.
		super(XBeeAPIType.SECURE_SESSION_RESPONSE);
		
		this.responseType = responseType;
		this.sourceAddress64 = sourceAddress64;
		this.status = status;
	}
	
	/**
	 * Class constructor. Instantiates a new {@code SecureSessionResponsePacket} 
	 * object with the given parameters.
	 * 
	 * @param responseType Response type of the operation.
	 * @param sourceAddress64 64-bit address of the source node.
	 * @param status Status of the secure session.
	 * 
	 * @see SecureSessionResponseType
	 * @see SecureSessionStatus
	 */
	public SecureSessionResponsePacket(SecureSessionResponseType responseType,
									   XBee64BitAddress sourceAddress64,
									   int status) {
		// This constructor leaves status null, so the given int is what gets written, and
		// getStatus returns null.
		super(XBeeAPIType.SECURE_SESSION_RESPONSE);
		
		this.responseType = responseType;
		this.sourceAddress64 = sourceAddress64;
		this.statusInt = status;
	}
	
	/**
	 * Class constructor. Instantiates a new {@code SecureSessionResponsePacket} 
	 * object with the given parameters.
	 * 
	 * @param responseType Response type of the operation.
	 * @param sourceAddress64 64-bit address of the source node.
	 * @param status Status of the secure session.
	 */
	public SecureSessionResponsePacket(int responseType,
									   XBee64BitAddress sourceAddress64,
									   SecureSessionStatus status) {
		// This constructor leaves responseType null, so the given int is written as the first
		// byte, and getResponseType returns null.
		super(XBeeAPIType.SECURE_SESSION_RESPONSE);
		
		this.responseTypeInt = responseType;
		this.sourceAddress64 = sourceAddress64;
		this.status = status;
	}
	
	/**
	 * Class constructor. Instantiates a new {@code SecureSessionResponsePacket} 
	 * object with the given parameters.
	 * 
	 * @param responseType Response type of the operation.
	 * @param sourceAddress64 64-bit address of the source node.
	 * @param status Status of the secure session.
	 * 
	 * @see SecureSessionResponseType
	 * @see SecureSessionStatus
	 */
	public SecureSessionResponsePacket(int responseType,
									   XBee64BitAddress sourceAddress64,
									   int status) {
		// This constructor leaves both enums null, so both ints are written as given and the
		// listing shows both as "(Unknown)".
		super(XBeeAPIType.SECURE_SESSION_RESPONSE);
		
		this.responseTypeInt = responseType;
		this.sourceAddress64 = sourceAddress64;
		this.statusInt = status;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.packet.XBeeAPIPacket#getAPIData()
	 */
	@Override
	public byte[] getAPIData() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// This write sits outside the try because ByteArrayOutputStream.write(int) declares no
		// IOException. Only the low 8 bits are written, so 0x1FF becomes 0xFF.
		baos.write(responseType != null ? responseType.getID() : responseTypeInt);
		// This try block exists because write(byte[]) declares IOException, which a
		// ByteArrayOutputStream never throws.
		try {
			// A null source address throws NullPointerException here and in
			// getAPIPacketParameters.
			baos.write(sourceAddress64.getValue());
			// While a status enum is set, statusInt is ignored, so setStatusInt has no effect on
			// the packet until setStatus(null) is called.
			baos.write(status != null ? status.getID() : statusInt);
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
		// Returns false because the data starts with the response type byte, with no frame ID
		// before it.
		return false;
	}
	
	/**
	 * Sets the response type of the operation.
	 * 
	 * @param responseType The response type of the operation.
	 * 
	 * @see SecureSessionResponseType
	 */
	public void setResponseType(SecureSessionResponseType responseType) {
		// Passing null here makes responseTypeInt the value that is written and listed.
		this.responseType = responseType;
	}
	
	/**
	 * Returns the response type of the operation.
	 * 
	 * @return The response type of the operation.
	 * 
	 * @see SecureSessionResponseType
	 */
	public SecureSessionResponseType getResponseType() {
		return responseType;
	}
	
	/**
	 * Returns the response type of the operation as an integer value.
	 * 
	 * @return The response type of the operation as an integer value.
	 * 
	 * @see SecureSessionResponseType
	 */
	public int getResponseTypeInt() {
		return responseTypeInt;
	}
	
	/**
	 * Sets the response type of the operation as an integer value.
	 * 
	 * @param responseType The response type of the operation as an integer value.
	 * 
	 * @see SecureSessionResponseType
	 */
	public void setResponseTypeInt(int responseType) {
		// This value has no effect on the data while the responseType enum is non-null.
		this.responseTypeInt = responseType;
	}
	
	/**
	 * Sets the 64-bit address of the source node.
	 * 
	 * @param sourceAddress64 The 64-bit address of the source node.
	 */
	public void set64bitSourceAddress(XBee64BitAddress sourceAddress64) {
		this.sourceAddress64 = sourceAddress64;
	}
	
	/**
	 * Returns the 64-bit address of the source node.
	 * 
	 * @return The 64-bit address of the source node.
	 */
	public XBee64BitAddress get64bitSourceAddress() {
		return sourceAddress64;
	}
	
	/**
	 * Returns the status of the secure session.
	 * 
	 * @return The status of the secure session.
	 * 
	 * @see SecureSessionStatus
	 */
	public SecureSessionStatus getStatus() {
		return status;
	}
	
	/**
	 * Sets the status of the secure session.
	 * 
	 * @param status The status of the secure session.
	 * 
	 * @see SecureSessionStatus
	 */
	public void setStatus(SecureSessionStatus status) {
		// Passing null here makes statusInt the value that is written and listed.
		this.status = status;
	}
	
	/**
	 * Returns the status of the secure session as an integer value.
	 * 
	 * @return The status of the secure session as an integer value.
	 * 
	 * @see SecureSessionStatus
	 */
	public int getStatusInt() {
		return statusInt;
	}
	
	/**
	 * Sets the status of the secure session as an integer value.
	 * 
	 * @param status The status of the secure session as an integer value.
	 * 
	 * @see SecureSessionStatus
	 */
	public void setStatusInt(int status) {
		// This value has no effect on the data while the status enum is non-null.
		this.statusInt = status;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.xbee.packet.XBeeAPIPacket#getAPIPacketParameters()
	 */
	@Override
	public LinkedHashMap<String, String> getAPIPacketParameters() {
		// Whenever an enum field is null, the int is listed as "(Unknown)", even if it matches a
		// known ID.
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String,String>();
		
		// Response type.
		parameters.put("Response type",
				responseType != null ? HexUtils.prettyHexString(HexUtils.integerToHexString(responseType.getID(),
				1)) + " (" + responseType.getDescription() + ")" : HexUtils.prettyHexString(HexUtils.integerToHexString(
						responseTypeInt, 1)) + " (Unknown)");
		
		// 64-bit source address.
		parameters.put("64-bit source address", HexUtils.prettyHexString(sourceAddress64.toString()));
		
		// Status.
		parameters.put("Status", status != null ? HexUtils.prettyHexString(HexUtils.integerToHexString(status.getID(), 1)) +
				" (" + status.getDescription() + ")" : HexUtils.prettyHexString(HexUtils.integerToHexString(statusInt,
						1)) + " (Unknown)");
		
		return parameters;
	}
}
