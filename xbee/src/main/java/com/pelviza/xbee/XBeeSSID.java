package com.pelviza.xbee;

import com.pelviza.xbee.models.WiFiSecurityProtocol;

/**
 * A Wi-Fi access point found by an SSID discovery.
 */
public class XBeeSSID {

	/**
	 * Immutable value: every field is set once, in the constructor.
	 */
	private final String ssid;
	private final WiFiSecurityProtocol security;
	private final int signalStrength;
	private final int channel;

	/**
	 * Class constructor. Instantiates a new {@code XBeeSSID}.
	 * 
	 * @param version The version of the scan answer format (not kept).
	 * @param ssid The network name.
	 * @param security The security of the access point.
	 * @param signalStrength The signal strength.
	 * @param channel The channel.
	 */
	public XBeeSSID(int version, String ssid, WiFiSecurityProtocol security, int signalStrength, int channel) {
		// The version argument is not stored.
		this.ssid = ssid;
		this.security = security;
		this.signalStrength = signalStrength;
		this.channel = channel;
	}

	public String getSSID() {
		return ssid;
	}

	public WiFiSecurityProtocol getSecurity() {
		return security;
	}

	public int getSignalStrength() {
		return signalStrength;
	}

	public int getChannel() {
		return channel;
	}
}
