package com.pelviza.xbee;

import com.pelviza.xbee.models.XBeeProtocol;

/**
 * This class represents an XBee device that runs the Bluetooth protocol.
 * <p>
 * The supported XBee/RF module protocol for this device is {@link XBeeProtocol#BLUETOOTH}.
 * </p>
 */
public class BluetoothDevice extends XBeeDevice {
	
	/* package */
	BluetoothDevice(XBeeDevice oldDevice) {
		super(oldDevice);
	}
	
	@Override
	public XBeeProtocol getXBeeProtocol() {
		// Fixed for this class, whatever the wrapped device reported.
		return XBeeProtocol.BLUETOOTH;
	}
}
