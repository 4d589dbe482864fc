/*
 * Stand-in for the Serialio serial port library (not served): a port and the name of its driver.
 */
package Serialio;

import java.io.IOException;

/**
 * A serial port and the name of the kernel driver that serves it.
 */
public class PortDriverInfo {

	private final String portName;
	private final String driverDesc;

	PortDriverInfo(String portName, String driverDesc) {
		this.portName = portName;
		this.driverDesc = driverDesc;
	}

	public String getPortName() throws IOException {
		return portName;
	}

	public String getDriverDesc() throws IOException {
		return driverDesc;
	}
}
