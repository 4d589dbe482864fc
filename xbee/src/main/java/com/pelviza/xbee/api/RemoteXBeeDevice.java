package com.pelviza.xbee.api;

import com.pelviza.xbee.api.io.IOLine;
import com.pelviza.xbee.api.io.IOMode;
import com.pelviza.xbee.api.io.IOValue;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.models.ATCommandStatus;
import com.pelviza.xbee.utils.HexUtils;

/**
 * A remote XBee device of the network, configured through remote AT commands 
 * of the library's remote device.
 */
public class RemoteXBeeDevice {

	private final com.pelviza.xbee.XBeeDevice device;

	/**
	 * Class constructor. Instantiates a new {@code RemoteXBeeDevice}.
	 * 
	 * @param device The library's remote device.
	 */
	RemoteXBeeDevice(com.pelviza.xbee.XBeeDevice device) {
		this.device = device;
	}

	/**
	 * Sets the mode of an IO line.
	 * 
	 * @param line The IO line.
	 * @param mode The mode.
	 * 
	 * @throws XBeeException if the remote device does not accept it.
	 */
	public void setIOConfiguration(IOLine line, IOMode mode) throws XBeeException {
		// The mode's id is written as the value of the line's configuration command.
		setParameter(line.getConfigurationATCommand(), mode.getId());
	}

	/**
	 * Sets the value of a digital output line.
	 * 
	 * @param line The IO line.
	 * @param value The value.
	 * 
	 * @throws XBeeException if the remote device does not accept it.
	 */
	public void setDIOValue(IOLine line, IOValue value) throws XBeeException {
		// A digital value is set by switching the line to the output mode for that level, through
		// the same command as setIOConfiguration.
		setParameter(line.getConfigurationATCommand(), value.getOutputMode().getId());
	}

	private void setParameter(String parameter, int value) throws XBeeException {
		ATCommandStatus status = device.setParameter(parameter, HexUtils.integerToHexString(value, 1));
		// Any status other than OK becomes an exception with code 99.
		if (status != ATCommandStatus.OK)
			throw new XBeeException(99, "Could not set " + parameter + ": " + status.getDescription());
	}
}
