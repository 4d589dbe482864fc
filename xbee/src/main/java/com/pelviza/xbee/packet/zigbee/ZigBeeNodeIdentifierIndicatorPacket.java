package com.pelviza.xbee.packet.zigbee;

import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeDeviceType;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.utils.ByteUtils;
import com.pelviza.xbee.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * This class represents a Node Identification Indicator packet.
 * 
 * @see com.pelviza.xbee.packet.XBeeAPIPacket
 */
public class ZigBeeNodeIdentifierIndicatorPacket extends XBeeAPIPacket{

	/** 
	 * Class constructor. Builds a Node Identification Indicator packet.
	 * 
	 * @param sourceAddress64 The 64-bit address of the source node
	 * @param sourceAddress16 The 16-bit address of the source node
	 * @param receiveOptions	The receive options
	 * @param remoteAddress16 The 16-bit address of the originating node
	 * @param remoteAddress64 The 64-bit address of the originating node
	 * @param nodeIdentifier	The node identifier string
	 * @param parentAddress16 The 16-bit address of the originating node's parent
	 * @param deviceType	The device type
	 * @param srcEvent	The source event
	 * @param digiProfileID	The digi profile identifier
	 * @param manufacturerID	The manufacturer identifier
	 * @param deviceTypeIdentifier	The device type identifier
	 */
	public ZigBeeNodeIdentifierIndicatorPacket(XBee64BitAddress sourceAddress64, XBee16BitAddress sourceAddress16, int receiveOptions,
			XBee16BitAddress remoteAddress16, XBee64BitAddress remoteAddress64, String nodeIdentifier, XBee16BitAddress parentAddress16,
			int deviceType, int srcEvent, byte[] digiProfileID, byte[] manufacturerID, byte[] deviceTypeIdentifier){
		super(XBeeAPIType.NODE_IDENTIFICATION_INDICATOR);
		this.sourceAddress64 = sourceAddress64;
		this.sourceAddress16 = sourceAddress16;
		this.receiveOptions = receiveOptions;
		this.remoteAddress16 = remoteAddress16;
		this.remoteAddress64 = remoteAddress64;
		this.nodeIdentifier = nodeIdentifier;
		this.parentAddress16 = parentAddress16;
		this.deviceType = deviceType;
		this.srcEvent = srcEvent;
		this.digiProfileID = digiProfileID;
		this.manufacturerID = manufacturerID;
		this.deviceTypeIdentifier = deviceTypeIdentifier;
	}
	
	@Override
	public byte[] getAPIData() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			// The layout is source 64-bit, source 16-bit, receive options, remote 16-bit, remote
			// 64-bit, node identifier, 0 terminator, parent 16-bit, device type, source event,
			// Digi profile ID, manufacturer ID, then the optional device type identifier. Every
			// field except deviceTypeIdentifier must be non-null, or the write throws
			// NullPointerException.
			data.write(sourceAddress64.getValue());
			data.write(sourceAddress16.getValue());
			// receiveOptions, deviceType and srcEvent are each written as one byte. Only their low
			// 8 bits are kept, so 0x1C2 becomes 0xC2.
			data.write(receiveOptions);
			data.write(remoteAddress16.getValue());
			data.write(remoteAddress64.getValue());
			data.write(ByteUtils.stringToByteArray(nodeIdentifier));
			// A zero byte ends the variable-length node identifier. The fields after it have fixed
			// offsets only relative to this terminator.
			data.write(0);
			data.write(parentAddress16.getValue());
			data.write(deviceType);
			data.write(srcEvent);
			// digiProfileID and manufacturerID are written at whatever length the arrays have.
			// Nothing here checks their size.
			data.write(digiProfileID);
			data.write(manufacturerID);
			// The device type identifier is the only optional field and comes last, so leaving it
			// null just shortens the payload.
			if(deviceTypeIdentifier != null)
				data.write(deviceTypeIdentifier);
		
		} catch (IOException e) {
			// This exception will never occur since all sub-arrays written exist. 
			e.printStackTrace();
		}
		return data.toByteArray();
	}

	@Override
	public boolean hasAPIFrameID() {
		// No frame ID, so the data starts directly with the 64-bit source address.
		return false; 
	}
	
	/**
	 * Sets the source 64-bit address.
	 * 
	 * @param sourceAddress64 the source 64-bit address.
	 */
	public void setSource64bitAddress(XBee64BitAddress sourceAddress64){
		this.sourceAddress64 = sourceAddress64;
	}
	
	/**
	 * Returns the packet source 64-bit address.
	 * 
	 * @return The packet source 64-bit address.
	 */
	public XBee64BitAddress getSource64bitAddress() {
		return sourceAddress64;
	}
	
	/**
	 * Sets the source 16-bit address..
	 * 
	 * @param sourceAddress16 the source 16-bit address.
	 */
	public void setSource16bitAddress(XBee16BitAddress sourceAddress16){
		this.sourceAddress16 = sourceAddress16;
	}
	
	/**
	 * Returns the packet source 16-bit address.
	 * 
	 * @return The packet source 16-bit address.
	 */
	public XBee16BitAddress getSource16bitAddress() {
		return sourceAddress16;
	}
	
	/**
	 * Set the packet receive options.
	 * 
	 * @param options The packet receive options.
	 */
	public void setReceiveOptions(int options) {
		receiveOptions = options;
	}
	
	/**
	 * Returns the packet receive options.
	 * @return The packet receive options.
	 */
	public int getReceiveOptions() {
		return receiveOptions;
	}
	
	/**
	 * Sets the 16-bit address of the originating node.
	 * 
	 * @param remoteAddress16 the 16-bit address of the originating node.
	 */
	public void setRemote16bitAddress(XBee16BitAddress remoteAddress16){
		this.remoteAddress16 = remoteAddress16;
	}
	
	/**
	 * Returns the 16-bit address of the originating node.
	 * 
	 * @return The 16-bit address of the originating node.
	 */
	public XBee16BitAddress getRemote16bitAddress() {
		return remoteAddress16;
	}
	
	/**
	 *  Sets the 64-bit address of the originating node
	 * 
	 * @param remoteAddress64 the 64-bit address of the originating node.
	 */
	public void setRemote64bitAddress(XBee64BitAddress remoteAddress64){
		this.remoteAddress64 = remoteAddress64;
	}
	
	/**
	 * Returns the 64-bit address of the originating node.
	 * 
	 * @return The 64-bit address of the originating node.
	 */
	public XBee64BitAddress getDes64bitAddress() {
		// Returns the remote (originating) 64-bit address, the value stored by
		// setRemote64bitAddress.
		return remoteAddress64;
	}
	
	/**
	 * Sets the node identifier
	 * 
	 * @param nodeIdentifier The node identifier.
	 */
	public void setNI(String nodeIdentifier){
		this.nodeIdentifier= nodeIdentifier;
	}
	
	/**
	 * Gets the node identifier
	 * 
	 * @return The node identifier.
	 */
	public String getNI(){
		return nodeIdentifier;
	}
	
	/**
	 * Sets the 16-bit address of the parent node.
	 * 
	 * @param parentAddress16 the 16-bit address of the parent node.
	 */
	public void setParent16bitAddress(XBee16BitAddress parentAddress16){
		this.parentAddress16 = parentAddress16;
	}
	
	/**
	 * Returns the 16-bit address of the parent node.
	 * 
	 * @return The 16-bit address of the parent node. 
	 */
	public XBee16BitAddress getParent16bitAddress() {
		return parentAddress16;
	}
	
	/**
	 * Sets the device type.
	 * 
	 * @param deviceType the device type.
	 */
	public void setDeviceType(int deviceType){
		this.deviceType= deviceType;
	}
	
	/**
	 * Returns the packet device type.
	 * 
	 * @return The packet device type.
	 */
	public int getDeviceType() {
		return deviceType;
	}
	
	/**
	 * Sets the packet source event.
	 * 
	 * @param srcEvent The source event.
	 */
	public void setSrcEvent(int srcEvent){
		this.srcEvent= srcEvent;
	}

	/**
	 * Returns the packet source event.
	 * 
	 * @return The packet source event.
	 */
	public int getSrcEvent() {
		return srcEvent;
	}

	/**
	 * Sets the Digi profile identifier.
	 * 
	 * @param digiProfileID the Digi profile identifier.
	 */
	public void setDigiProfileID(byte[] digiProfileID){
		this.digiProfileID= digiProfileID;
	}

	/**
	 * Returns the packet Digi profile identifier.
	 * 
	 * @return The packet Digi profile identifier.
	 */
	public byte[] getDigiProfileID() {
		return digiProfileID;
	}
	/**
	 * Sets the manufacturer identifier.
	 * 
	 * @param manufacturerID The manufacturer identifier.
	 */
	public void setManufacturerID(byte[] manufacturerID){
		this.manufacturerID= manufacturerID;
	}
	
	/**
	 * Returns the packet manufacturer identifier.
	 * 
	 * @return The packet manufacturer identifier.
	 */
	public byte[] getManufacturerID() {
		return manufacturerID;
	}
	
	/**
	 * Returns the packet device type identifier.
	 * 
	 * @return The packet device type identifier.
	 */
	public byte[] getDeviceTypeIdentifier() {
		return deviceTypeIdentifier;
	}
	
	@Override
	public LinkedHashMap<String, String> getAPIPacketParameters() {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
	
		parameters.put("64-bit source address", HexUtils.prettyHexString(sourceAddress64.toString()));
		parameters.put("16-bit source address", HexUtils.prettyHexString(sourceAddress16.toString()));
		parameters.put("Receive options", HexUtils.prettyHexString(HexUtils.integerToHexString(receiveOptions, 1)));
		parameters.put("16-bit remote address", HexUtils.prettyHexString(remoteAddress16.toString()));
		parameters.put("64-bit remote address", HexUtils.prettyHexString(remoteAddress64.toString()));
		// The hex shown here comes from String.getBytes(), which uses the platform default
		// charset. It is not taken from the bytes getAPIData writes through
		// ByteUtils.stringToByteArray.
		parameters.put("NI string", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(nodeIdentifier.getBytes())) + " (" + nodeIdentifier + ")");
		parameters.put("16-bit parent address", HexUtils.prettyHexString(parentAddress16.toString()));
		// XBeeDeviceType.get(deviceType) must return a non-null entry here, or getName throws
		// NullPointerException.
		parameters.put("Device type", HexUtils.prettyHexString(HexUtils.integerToHexString(deviceType, 1)) + " (" + XBeeDeviceType.get(deviceType).getName() + ")");
		parameters.put("Source event", HexUtils.prettyHexString(HexUtils.integerToHexString(srcEvent, 1)));
		parameters.put("Digi profile ID", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(digiProfileID)));
		parameters.put("Manufacturer ID", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(manufacturerID)));
		// As in getAPIData, the device type identifier is listed only when it is present.
		if (deviceTypeIdentifier != null)
			parameters.put("Device type identifier", HexUtils.prettyHexString(HexUtils.byteArrayToHexString(deviceTypeIdentifier)));
		
		return parameters;
	}

	private XBee64BitAddress sourceAddress64;
	private XBee16BitAddress sourceAddress16;
	private int receiveOptions;
	private XBee16BitAddress remoteAddress16;
	private XBee64BitAddress remoteAddress64;
	private String nodeIdentifier;
	private XBee16BitAddress parentAddress16;
	private int deviceType;
	private int srcEvent;
	private byte[] digiProfileID;
	private byte[] manufacturerID;
	private byte[] deviceTypeIdentifier;
}
