package com.pelviza.xbee;

/**
 * The settings of a serial port: baud rate, data bits, stop bits (1, 2, or 3 
 * for 1.5), parity (0 none, 1 odd, 2 even, 3 mark, 4 space) and flow control 
 * (bit flags: 1 and 2 RTS/CTS in and out, 4 and 8 XON/XOFF in and out).
 */
public class XBeeSerialPortParameters {

	/**
	 * The fields are public and mutable, so a holder can change them after construction.
	 */
	public int baudrate;
	public int dataBits;
	public int stopBits;
	public int parity;
	public int flowControl;

	/**
	 * Class constructor. Instantiates a new {@code XBeeSerialPortParameters}.
	 * 
	 * @param baudrate The baud rate.
	 * @param dataBits The data bits.
	 * @param stopBits The stop bits.
	 * @param parity The parity.
	 * @param flowControl The flow control.
	 */
	public XBeeSerialPortParameters(int baudrate, int dataBits, int stopBits, int parity, int flowControl) {
		this.baudrate = baudrate;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.parity = parity;
		this.flowControl = flowControl;
	}

	@Override
	public String toString() {
		// The order is baud/data bits/parity/stop bits/flow control. For example, "9600/8/0/1/0"
		// means 9600 baud, 8 data bits, no parity, 1 stop bit and no flow control.
		return baudrate + "/" + dataBits + "/" + parity + "/" + stopBits + "/" + flowControl;
	}
}
