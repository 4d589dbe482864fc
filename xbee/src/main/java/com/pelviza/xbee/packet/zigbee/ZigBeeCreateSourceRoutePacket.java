package com.pelviza.xbee.packet.zigbee;

import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * This class represents a Create Source Route Packet. Packet is built using the 
 * parameters of the constructor.
 * 
 * @see com.pelviza.xbee.packet.XBeeAPIPacket
 */
public class ZigBeeCreateSourceRoutePacket extends XBeeAPIPacket{

	/** Builds a Create Source Route Packet.
	 * 
	 * @param destAddress64 The 64-bit address of the destination node.
	 * @param destAddress16 The 16-bit address of the destination node.
	 * @param routeAddresses The array of 16-bit addresses of the intermediate nodes.
	 */
	public ZigBeeCreateSourceRoutePacket(XBee64BitAddress destAddress64, XBee16BitAddress destAddress16, ArrayList<XBee16BitAddress> routeAddresses) {
		super(XBeeAPIType.CREATE_SOURCE_ROUTE);
		
		// The frame ID is set to 0 here and getAPIData still writes it as the first data byte.
		this.frameID = 0;
		
		this.destAddress64 = destAddress64;
		this.destAddress16 = destAddress16;
		this.routeAddresses = routeAddresses;
	}
	
	/**
	 * Builds a Create Source Route Packet.
	 * 
	 * This constructor does not specify any intermediate addresses, so it when used, the 
	 * packet contains no addresses.
	 * 
	 * @param address64 The 64-bit address of the destination node.
	 * @param address16 The 16-bit address of the destination node.
	 * 
	 * @see #ZigBeeCreateSourceRoutePacket(XBee64BitAddress, XBee16BitAddress, ArrayList)
	 */
	protected ZigBeeCreateSourceRoutePacket(XBee64BitAddress address64, XBee16BitAddress address16) {
		// With null route addresses, getAPIData writes neither the address count byte nor any
		// addresses, and getAPIPacketParameters lists neither.
		this(address64, address16, null);
	}
	
	@Override
	public byte[] getAPIData() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// ByteArrayOutputStream.write(int) declares no IOException, so only the byte-array writes
		// below need the try block. The layout is frame ID, 64-bit destination, 16-bit
		// destination, route options, address count, then the addresses.
		os.write(frameID);
		try {
			// Both destination addresses must be set before serialising. A null one throws
			// NullPointerException here.
			os.write(destAddress64.getValue());
			os.write(destAddress16.getValue());
			// This class has no setter for routeOptions, so this byte is always 0.
			os.write(routeOptions);
			if (routeAddresses != null) {
				// Only the low 8 bits of the size are written, so a list of 256 addresses is sent
				// with a count of 0. An empty list writes a count of 0 and nothing after it.
				os.write(routeAddresses.size());
				// Addresses go out in list order, after the count.
				for (XBee16BitAddress address : routeAddresses) {
					os.write(address.getValue());
				}
			}
		} catch (IOException e) {
			// This exception will never occur since all the arrays that are written exist
			e.printStackTrace();
		}
		
		return os.toByteArray();
	}

	@Override
	public boolean hasAPIFrameID() {
		return true;
	}
	
	/**
	 * Sets the 64-bit address of the destination node.
	 * 
	 * @param destAddress64 64-bit address of the destination node.
	 */
	public void set64BitDestinationAddress(XBee64BitAddress destAddress64){
		this.destAddress64 = destAddress64;
	}
	
	/**
	 * Gets the 64-bit address of the destination node.
	 * 
	 * @return the 64-bit address of the destination node.
	 */
	public XBee64BitAddress get64BitDestinationAddress() {
		return destAddress64;
	}
	
	/**
	 * Sets the 16-bit address of the destination node.
	 * 
	 * @param destAddress16 16-bit address of the destination node.
	 */
	public void set16BitDestinationAddress(XBee16BitAddress destAddress16){
		this.destAddress16 = destAddress16;
	}
	
	/**
	 * Gets the 16-bit address of the destination node.
	 * 
	 * @return the 16-bit address of the destination node.
	 */
	public XBee16BitAddress get16BitDestinationAddress() {
		return destAddress16;
	}
	
	/**
	 * Sets the route addresses.
	 * 
	 * @param routeAddresses the route addresses.
	 */
	public void setRouteAddresses(ArrayList<XBee16BitAddress> routeAddresses){
		this.routeAddresses = routeAddresses;
	}
	
	/**
	 * Gets the route addresses.
	 * 
	 * @return the route addresses.
	 */
	public ArrayList<XBee16BitAddress> getRouteAddresses() {
		return routeAddresses;
	}
	
	@Override
	public LinkedHashMap<String, String> getAPIPacketParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		
		parameters.put("Frame ID", HexUtils.prettyHexString(HexUtils.integerToHexString(frameID, 1)) + " (" + frameID + ")");
		parameters.put("64-bit dest. address", HexUtils.prettyHexString(destAddress64.toString()));
		parameters.put("16-bit dest. address", HexUtils.prettyHexString(destAddress16.toString()));
		parameters.put("Route options", HexUtils.prettyHexString(HexUtils.integerToHexString(routeOptions, 1)));
		if (routeAddresses != null) {
			parameters.put("Number of addresses", HexUtils.prettyHexString(HexUtils.integerToHexString(routeAddresses.size(), 1)) + " (" + routeAddresses.size() + ")");
			for (int i = 0; i < routeAddresses.size(); i++) {
				parameters.put("Address " + (i + 1), HexUtils.prettyHexString(routeAddresses.get(i).toString()));
			}
		}
	
		return parameters;
	}
	
	/* Private class attributes */
	private XBee64BitAddress destAddress64;
	private XBee16BitAddress destAddress16;
	private int routeOptions = 0;
	private ArrayList<XBee16BitAddress> routeAddresses;
}
