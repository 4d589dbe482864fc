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
 * This class represents a ZigBee route record indicator packet.
 * 
 * The ZigBee route record indicator packet helps you identify the path
 * a message takes to its destination and is sent out as a unicast to the
 * destination.
 */
public class ZigBeeRouteRecordIndicatorPacket extends XBeeAPIPacket {

	// Variables.
	private XBee64BitAddress sourceAddress64;
	private XBee16BitAddress sourceAddress16;
	private int receiveOptions;
	/**
	 * addresses may be null, which gives the same bytes and the same count of 0 as an empty list.
	 * The list is kept by reference, so later changes to it show up in the frame.
	 */
	private ArrayList<XBee16BitAddress> addresses;
	
	/**
	 * Class constructor. Instances a new object of type
	 * {@code ZigBeeRouteRecordIndicatorPacket} with the given parameters.
	 * 
	 * The list of 16-bit addresses may be empty or {@code null}, if the device
	 * doesn't receive any address, but the number of those addresses must be 
	 * in the range [0, 255].
	 * 
	 * @param sourceAddress64 The 64-bit address of the sender.
	 * @param sourceAddress16 The 16-bit address of the sender.
	 * @param receiveOptions The receive options bitfield of the route record indicator packet.
	 * @param addresses The list of 16-bit addresses contained in the route record indicator packet.
	 * 
	 * @see com.pelviza.xbee.models.XBee16BitAddress
	 * @see com.pelviza.xbee.models.XBee64BitAddress
	 */
	public ZigBeeRouteRecordIndicatorPacket(XBee64BitAddress sourceAddress64, XBee16BitAddress sourceAddress16, int receiveOptions, ArrayList<XBee16BitAddress> addresses) {
		super(XBeeAPIType.ROUTE_RECORD_INDICATOR);
		this.sourceAddress64 = sourceAddress64;
		this.sourceAddress16 = sourceAddress16;
		this.receiveOptions = receiveOptions;
		this.addresses = addresses;
	}
	
	@Override
	public byte[] getAPIData() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		
		try {
			// The layout is source 64-bit address, source 16-bit address, receive options, a
			// one-byte count, then each 16-bit address in list order.
			data.write(sourceAddress64.getValue());
			data.write(sourceAddress16.getValue());
			data.write(receiveOptions);
			// Number of addresses.
			if (addresses != null) {
				// The cast keeps only the low 8 bits, so the list must hold at most 255 entries.
				// With 256 entries the count byte would be 0 while all 256 addresses still follow.
				data.write((byte)addresses.size());
				// Addresses.
				for (int i = 0; i < addresses.size(); i++)
					data.write(addresses.get(i).getValue());
			} else {
				// A null list is sent as a count of 0 with no addresses after it.
				data.write(0);
			}
		} catch (IOException e) {
			// This exception will never happen; the byte array output stream
			// has no limit in size.
			e.printStackTrace();
		}
		
		return data.toByteArray();
	}
	
	@Override
	public boolean hasAPIFrameID() {
		// getAPIData writes no frame ID, which matches returning false here.
		return false;
	}
	
	/**
	 * Sets the source 64-bit address.
	 * 
	 * @param sourceAddress64 The source 64-bit address to set.
	 * 
	 * @see com.pelviza.xbee.models.XBee64BitAddress
	 */
	public void set64bitSourceAddress(XBee64BitAddress sourceAddress64) {
		this.sourceAddress64 = sourceAddress64;
	}
	
	/**
	 * Returns the source 64-bit address.
	 * 
	 * @return The source 64-bit address.
	 * 
	 * @see com.pelviza.xbee.models.XBee64BitAddress
	 */
	public XBee64BitAddress get64bitSourceAddress() {
		return sourceAddress64;
	}
	
	/**
	 * Sets the source 16-bit address.
	 * 
	 * @param sourceAddress16 The source 16-bit address to set.
	 * 
	 * @see com.pelviza.xbee.models.XBee16BitAddress
	 */
	public void set16bitSourceAddress(XBee16BitAddress sourceAddress16) {
		this.sourceAddress16 = sourceAddress16;
	}
	
	/**
	 * Returns the source 16-bit address.
	 * 
	 * @return The source 16-bit address.
	 * 
	 * @see com.pelviza.xbee.models.XBee16BitAddress
	 */
	public XBee16BitAddress get16bitSourceAddress() {
		return sourceAddress16;
	}

	/**
	 * Sets the receive options bitfield of the route record indicator packet.
	 * 
	 * @param receiveOptions The receive options bitfield of the route record indicator packet.
	 */
	public void setReceiveOptions(int receiveOptions) {
		this.receiveOptions = receiveOptions;
	}

	/**
	 * Returns the receive options bitfield of the route record indicator packet.
	 * 
	 * @return The receive options bitfield of the route record indicator packet.
	 */
	public int getReceiveOptions() {
		return receiveOptions;
	}
	
	/**
	 * Sets the addresses of this route record indicator packet.
	 * 
	 * The list of 16-bit addresses may be empty or {@code null}, if the device
	 * doesn't receive any address, but the number of those addresses must be 
	 * in the range [0, 255].
	 * 
	 * @param addresses The list of addresses of the route record indicator packet.
	 */
	public void setRouteAddresses(ArrayList<XBee16BitAddress> addresses) {
		this.addresses = addresses;
	}
	
	/**
	 * Returns the list of found addresses of this route record indicator packet.
	 * 
	 * @return The list of addresses of this route record indicator packet.
	 */
	public ArrayList<XBee16BitAddress> getAddresses() {
		return addresses;
	}
	
	/**
	 * Returns the number of addresses present in the route record indicator packet.
	 * 
	 * @return The number of addresses present in the route record indicator packet.
	 */
	public int getNumberOfAddresses() {
		// This returns 0 for null, so callers need not tell a null list from an empty one.
		if (addresses != null)
			return addresses.size();
		
		return 0;
	}

	@Override
	public LinkedHashMap<String, String> getAPIPacketParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
		parameters.put("64-bit source address", HexUtils.prettyHexString(sourceAddress64.toString()));
		parameters.put("16-bit source address", HexUtils.prettyHexString(sourceAddress16.toString()));
		parameters.put("Receive options", HexUtils.prettyHexString(HexUtils.integerToHexString(receiveOptions, 1)));
		if (addresses != null) {
			// Address keys are numbered from 1, so list index 0 is listed as "Address 1".
			parameters.put("Number of addresses", HexUtils.prettyHexString(HexUtils.integerToHexString(addresses.size(), 1)) + " (" + addresses.size() + ")");
			// Addresses.
			for (int i = 0; i < addresses.size(); i++)
				parameters.put("Address " + (i + 1), HexUtils.prettyHexString(addresses.get(i).toString()));
		} else {
			// A null list is listed with a count of 0, the same as the byte getAPIData writes for
			// it.
			parameters.put("Number of addresses", HexUtils.prettyHexString(HexUtils.integerToHexString(0, 1)) + " (0)");
		}
		return parameters;
	}
}
