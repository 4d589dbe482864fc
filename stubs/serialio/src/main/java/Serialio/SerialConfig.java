/*
 * Stand-in for the Serialio serial port library (not served): the settings of a port.
 */
package Serialio;

/**
 * The settings of a serial port: bit rate, data bits (0 to 3 for 5 to 8 bits), 
 * stop bits (0 for 1, 1 for 2), parity (0 none, 1 odd, 2 even, 3 mark, 4 space) 
 * and handshake (0 none, 1 XON/XOFF, 2 RTS/CTS).
 */
public class SerialConfig {

	public static final int HS_NONE = 0;
	public static final int HS_XONXOFF = 1;
	public static final int HS_CTSRTS = 2;

	private final String portName;
	private int bitRate = 9600;
	private int dataBits = 3;
	private int stopBits = 0;
	private int parity = 0;
	private int handshake = HS_NONE;

	public SerialConfig(String portName) {
		this.portName = portName;
	}

	public String getPortName() {
		return portName;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public int getBitRate() {
		return bitRate;
	}

	public void setDataBits(int dataBits) {
		this.dataBits = dataBits;
	}

	public int getDataBits() {
		return dataBits;
	}

	public void setStopBits(int stopBits) {
		this.stopBits = stopBits;
	}

	public int getStopBits() {
		return stopBits;
	}

	public void setParity(int parity) {
		this.parity = parity;
	}

	public int getParity() {
		return parity;
	}

	public void setHandshake(int handshake) {
		this.handshake = handshake;
	}

	public int getHandshake() {
		return handshake;
	}
}
