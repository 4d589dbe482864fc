package com.pelviza.xbee.example;

import com.pelviza.xbee.api.RemoteXBeeDevice;
import com.pelviza.xbee.api.XBeeDevice;
import com.pelviza.xbee.api.XBeeNetwork;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.api.io.IOLine;
import com.pelviza.xbee.api.io.IOMode;
import com.pelviza.xbee.api.io.IOValue;
import com.pelviza.xbee.models.XBee16BitAddress;

public class MainApp {

	/* Constants */
	// Serial port
	private static final String PORT = "/dev/ttyUSB0";
	// Serial port baud rate
	private static final int BAUD_RATE = 9600;
	
	// IO line to set up as output and turn on and off
	private static final IOLine LINE = IOLine.DIO1_AD1;
	
	// Destination 16-bit address (provided as parameter of the app)
	private static XBee16BitAddress X_BEE_16_BIT_ADDRESS;


	/**
	 * args[0] must hold the destination 16-bit address; with no argument this fails before any
	 * device is opened.
	 */
	public static void main(String[] args) 
	{
		// Read the 16 bit address
		X_BEE_16_BIT_ADDRESS = new XBee16BitAddress(args[0]);

		// Instantiate a XBeeDevice with the selected serial port and baud rate
		XBeeDevice myDevice = new XBeeDevice(PORT,BAUD_RATE);
		
		// Lookup by address sees only discovered devices, so discovery must finish first.
		try {
			// Open the connection to the local device
			myDevice.open();
			// Get the XBee network the local device belongs to
			XBeeNetwork network = myDevice.getNetwork();
			// Start the discovery proccess
			network.startDiscoveryProcess();
			// Wait while network discovery finishes
			while(network.isDiscoveryRunning()){}			
			// Get the remote device in the network with our provided 16-bit address
			RemoteXBeeDevice remoteDevice = network.getDevice(X_BEE_16_BIT_ADDRESS);
			// Check if we found the Remote Device
			if (remoteDevice != null)
			{
				// Set up the line as output on the remotes 
				remoteDevice.setIOConfiguration(LINE, IOMode.DIGITAL_OUT_HIGH);
				try {
					// Turn the remote AD1 line ON.
					remoteDevice.setDIOValue(LINE, IOValue.HIGH);
					sleep(1000);
					// Turn the remote AD1 line OFF.
					remoteDevice.setDIOValue(LINE, IOValue.LOW);
					sleep(1000);
				} catch (XBeeException e){}
			} 
			else
				System.err.println("Could not find the module " + X_BEE_16_BIT_ADDRESS.toString() + " in the network.");

		} catch (XBeeException e) {
			e.printStackTrace();
			// Close the connecction to the local device
			myDevice.close();
			// System.exit halts the JVM here, so the finally block never runs, the exit status
			// stays 1 and close is not called twice.
			System.exit(1);
		} finally {
			myDevice.close();
			// Exiting from finally makes the status 0 whenever the try ends without an
			// XBeeException, including when some other exception escapes it.
			System.exit(0);
		}
	}
	
	/**
	 * Stops the actual thread for milliseconds specified.
	 * @param milliseconds time to sleep, in milliseconds
	 */
	private static void sleep(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {}
	}
}
