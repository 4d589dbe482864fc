package com.pelviza.xbee;

import com.pelviza.xbee.models.XBeeProtocol;

/**
 * This class represents an XBee device that runs the Cellular protocol.
 * <p>
 * The supported XBee/RF module protocol for this device is {@link XBeeProtocol#CELLULAR}.
 * </p>
 */
public class CellularDevice extends XBeeDevice {
	
	/* package */
	CellularDevice(XBeeDevice oldDevice) {
		super(oldDevice);
	}
	
	@Override
	public XBeeProtocol getXBeeProtocol() {
		// Fixed for this class, whatever the wrapped device reported.
		return XBeeProtocol.CELLULAR;
	}
}
