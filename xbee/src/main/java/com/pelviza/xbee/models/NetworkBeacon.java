package com.pelviza.xbee.models;

import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.utils.ByteUtils;

import java.util.Arrays;

/**
 * A network found by an active scan (AS command): one beacon answer.
 */
public class NetworkBeacon {

	/**
	 * The fields add up to 1+1+2+8+1+1+1+1 = 16 bytes. Shorter data is rejected, and bytes past 16
	 * are ignored.
	 */
	private static final int MIN_DATA_LENGTH = 16;

	private final int asType;
	private final int channel;
	private final byte[] pan;
	private final byte[] extendedPan;
	private final boolean allowsJoining;
	private final int stackProfile;
	private final int lqi;
	private final int rssi;

	/**
	 * Class constructor. Instantiates a new {@code NetworkBeacon} from the data 
	 * of an AS answer in API mode: AS type (1 byte), channel (1), PAN ID (2), 
	 * extended PAN ID (8, least significant byte first), allow join (1), stack 
	 * profile (1), LQI (1) and RSSI (1).
	 * 
	 * @param data The answer data.
	 * 
	 * @throws XBeeException if the data is too short.
	 */
	public NetworkBeacon(byte[] data) throws XBeeException {
		if (data == null || data.length < MIN_DATA_LENGTH)
			throw new XBeeException(13, "Invalid active scan answer.");
		asType = data[0] & 0xFF;
		channel = data[1] & 0xFF;
		// The PAN ID is kept in received order.
		pan = Arrays.copyOfRange(data, 2, 4);
		// The extended PAN ID arrives least significant byte first. It is reordered on an 8-byte
		// copy, so data itself is left untouched.
		extendedPan = ByteUtils.swapByteArray(Arrays.copyOfRange(data, 4, 12));
		// Only the exact value 1 means joining is allowed; any other byte means it is not.
		allowsJoining = data[12] == 1;
		stackProfile = data[13] & 0xFF;
		lqi = data[14] & 0xFF;
		// RSSI is read as an unsigned byte, 0 to 255.
		rssi = data[15] & 0xFF;
	}

	/**
	 * Class constructor. Instantiates a new {@code NetworkBeacon} with the 
	 * given values.
	 * 
	 * @param asType The AS type.
	 * @param channel The channel.
	 * @param pan The PAN ID.
	 * @param extendedPan The extended PAN ID.
	 * @param allowsJoining Whether the network allows joining.
	 * @param stackProfile The stack profile.
	 * @param lqi The link quality.
	 * @param rssi The signal strength.
	 */
	public NetworkBeacon(int asType, int channel, byte[] pan, byte[] extendedPan, boolean allowsJoining, 
			int stackProfile, int lqi, int rssi) {
		this.asType = asType;
		this.channel = channel;
		// These arrays are stored as passed, and the getters return them directly without copying.
		this.pan = pan;
		this.extendedPan = extendedPan;
		this.allowsJoining = allowsJoining;
		this.stackProfile = stackProfile;
		this.lqi = lqi;
		this.rssi = rssi;
	}

	public int getAsType() {
		return asType;
	}

	public int getChannel() {
		return channel;
	}

	public byte[] getPan() {
		return pan;
	}

	public byte[] getExtendedPan() {
		return extendedPan;
	}

	public boolean allowsJoining() {
		return allowsJoining;
	}

	public int getStackProfile() {
		return stackProfile;
	}

	public int getLqi() {
		return lqi;
	}

	public int getRssi() {
		return rssi;
	}
}
