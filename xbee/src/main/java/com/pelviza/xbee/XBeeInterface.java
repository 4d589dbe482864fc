package com.pelviza.xbee;

import com.pelviza.xbee.exceptions.XBeeException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * This interface is used to manage the communication 
 * interface between the module and the loader.
 * Usually it is a serial port connection.
 *
 */
public interface XBeeInterface {
	
	/**
	 * Open connection interface.
	 * 
	 * @throws XBeeException
	 */
	public void connect() throws XBeeException;
	
	/**
	 * close interface
	 * 
	 */
	public void disconnect();

	/**
	 * return if opened or not
	 * 
	 * @return boolean
	 */
	public boolean isConnected();
	
	/**
	 * Return the InputStream which allows you to read from serialPort
	 * @return the input stream
	 */
	public InputStream getInputStream();
	
	/**
	 * Return the OutputStream which allows you to write to serialPort
	 * @return the output stream
	 */
	public OutputStream getOutputStream();
		
}
