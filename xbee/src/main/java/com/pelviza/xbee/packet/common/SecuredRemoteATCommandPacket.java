package com.pelviza.xbee.packet.common;

import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;

/**
 * Remote AT command request frame (0x17) sent to a device that only accepts 
 * secured remote commands: the request carries the secure-session option 
 * (0x10) and is answered like any remote AT command. The module holds the 
 * secure session, so the password is not sent.
 */
public class SecuredRemoteATCommandPacket extends RemoteATCommandPacket {

	/** Remote command option: the command goes through a secure session. */
	public static final int SECURE_SESSION_OPTION = 0x10;

	/**
	 * Class constructor. Instantiates a new {@code SecuredRemoteATCommandPacket}.
	 * 
	 * @param frameID The frame ID.
	 * @param password The password of the secure session, {@code null} if none is known.
	 * @param destAddress64 The 64-bit address of the remote device.
	 * @param destAddress16 The 16-bit address of the remote device.
	 * @param options The command options.
	 * @param command The AT command.
	 * @param parameter The parameter bytes, {@code null} to read the parameter.
	 */
	public SecuredRemoteATCommandPacket(int frameID, String password, XBee64BitAddress destAddress64, 
			XBee16BitAddress destAddress16, int options, String command, byte[] parameter) {
		// OR-ing sets the 0x10 bit whatever the caller passed and keeps the other option bits. For
		// example, 0x02 becomes 0x12, and 0x10 stays 0x10.
		super(frameID, destAddress64, destAddress16, options | SECURE_SESSION_OPTION, command, parameter);
	}
}
