package com.pelviza.xbee;

import android.content.Context;

import com.pelviza.xbee.exceptions.InvalidModeException;
import com.pelviza.xbee.exceptions.XBeeException;
import com.pelviza.xbee.listeners.XBeePacketReceiveListener;
import com.pelviza.xbee.models.ATCommand;
import com.pelviza.xbee.models.ATCommandResponse;
import com.pelviza.xbee.models.XBeeProtocol;
import com.pelviza.xbee.packet.thread.IPv6RemoteATCommandRequestPacket;
import com.pelviza.xbee.packet.thread.IPv6RemoteATCommandResponsePacket;

import java.net.Inet6Address;

/**
 * This class represents an XBee Wi-SUN device.
 *
 */
public class WiSunDevice extends XBeeDevice {

    /**
     * Class constructor. Instantiates a new {@link WiSunDevice} object
     * with the given port name and baud rate.
     *
     * @param port     The serial/USB port's name to which the XBee Wi-SUN device is attached (COM1, ttyS0, etc.)
     * @param baudRate The serial/USB port's baud rate.
     * @throws XBeeException If there is any error opening the connection with the XBee Wi-SUN device.
     * @see #WiSunDevice(Context, int)
     */
    public WiSunDevice(String port, int baudRate) throws XBeeException {
        // Opens the connection through the parent constructor; a failure is thrown as
        // XBeeException.
        super(port, baudRate);
    }

    /**
     * Class constructor. Instantiates a new {@link WiSunDevice} object
     * with the given Android {@code Context} and baud rate.
     *
     * @param androidContext The Android {@code Context} required to get access to USB manager
     * @param baudRate       The serial/USB port's baud rate.
     * @throws XBeeException If there is any error opening the connection with the XBee Wi-SUN device.
     * @see #WiSunDevice(String, int)
     */
    public WiSunDevice(Context androidContext, int baudRate) throws XBeeException {
        // Reaches the module through the USB manager of the given Context.
        super(androidContext, baudRate);
    }

    /**
     * Constructor used to create XBee Wi-SUN devices based on an
     * old one.
     *
     * @param oldDevice XBee device to get from all the common data.
     */
    WiSunDevice(XBeeDevice oldDevice) {
        // Copies the common data of an existing device into a Wi-SUN view of it.
        super(oldDevice);
    }

    /**
     * Constructor.
     *
     * @param localDevice Local XBee WiSunDevice device used to communicate
     *                    with the new XBee WiSunDevice device.
     * @param addrIPv6    The IPv6 address.
     * @param initData    {@code true} to retrieve all device's parameter values,
     *                    {@code false} otherwise.
     *
     * @throws XBeeException            if there is an error creating the device.
     */
    WiSunDevice(XBeeDevice localDevice, Inet6Address addrIPv6, boolean initData) throws XBeeException {
        // Remote Wi-SUN devices are addressed by IPv6 rather than by 64-bit or 16-bit addresses;
        // initData controls whether parameters are read during construction.
        super(localDevice, addrIPv6, initData);
    }

    /*
     * @see com.pelviza.xbee.XBeeDevice#getXBeeProtocol()
     */
    @Override
    public XBeeProtocol getXBeeProtocol() {
        // Fixed for this class; callers use it to identify Wi-SUN devices.
        return XBeeProtocol.WISUN;
    }

    /**
     * Sends the given AT command to the remote device and waits for the
     * response using the configured timeout.
     *
     * @param destAddr  Address of the destination module.
     * @param command   The AT command to be sent to destination
     *
     * @return The command response received from the remote node, or
     *         {@code null} if an invalid packet type was received.
     *
     * @throws InvalidModeException  if the operating mode of this XBee Wi-SUN device is different
     *                               to {@code API_MODE} or {@code ESCAPED_API_MODE}.
     * @throws XBeeException            if there is any other XBee related exception.

     * @see #sendRemoteATCommandAsync(Inet6Address, ATCommand)
     * @see #sendRemoteATCommand(Inet6Address, ATCommand, XBeePacketReceiveListener)
     * @see #sendRemoteATCommand(Inet6Address, ATCommand, int)
     */
    public ATCommandResponse sendRemoteATCommand(Inet6Address destAddr, ATCommand command) throws XBeeException, InvalidModeException {
        // Uses the configured timeout held in the timeout field.
        return sendRemoteATCommand(destAddr, command, timeout);
    }

    /**
     * Sends the given AT command to the remote device and waits for the
     * response until the given timeout expires.
     *
     * @param destAddr Address of the destination module.
     * @param command  The AT command to be sent to destination.
     * @param timeout  The time to wait for the response.
     *
     * @return The command response received from the remote node, or
     *         {@code null} if an invalid packet type was received.
     *
     * @throws InvalidModeException if the operating mode of this XBee Wi-SUN device is different
     *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.
     * @throws XBeeException        if there is any other XBee related exception.
     */
    public ATCommandResponse sendRemoteATCommand(Inet6Address destAddr, ATCommand command, int timeout) throws XBeeException, InvalidModeException {
        // Stays null if the reply has an unexpected type.
        ATCommandResponse response = null;
        // Build the remote AT command packet.
        IPv6RemoteATCommandRequestPacket packet = new IPv6RemoteATCommandRequestPacket(getNextFrameID(), destAddr, remoteATOptions, command.getCommand(), command.getParameter());

        // Only a wrong reply type is caught here; timeouts and send failures propagate as
        // XBeeException.
        try {
            // Send the packet, get the response packet.
            IPv6RemoteATCommandResponsePacket responsePacket = (IPv6RemoteATCommandResponsePacket)sendXBeePacket(packet, timeout);
            // Build a remote AT command response object using the response packet.
            response = new ATCommandResponse(command, responsePacket.getCommandParameter(), responsePacket.getStatus(), getMode());
        } catch (ClassCastException e) {
            // The mismatch is printed to standard error and the method returns null.
            System.err.println("Received an invalid packet type after sending a Remote AT Command packet.");
            e.printStackTrace();
        }

        // Null only after the ClassCastException path above.
        return response;
    }

    /**
     * Sends the given AT command to the remote device; the given listener
     * is called when the response arrives.
     *
     * @param destAddr Address of the destination module.
     * @param command The AT command to be sent to destination.
     * @param listener The listener called when response arrives.
     *
     * @throws InvalidModeException if the operating mode of this XBee Wi-SUN device is different
     *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.
     * @throws XBeeException If there is any other XBee related exception.

     * @see #sendRemoteATCommandAsync(Inet6Address, ATCommand)
     * @see #sendRemoteATCommand(Inet6Address, ATCommand, int)
     * @see #sendRemoteATCommand(Inet6Address, ATCommand)
     */
    public void sendRemoteATCommand(Inet6Address destAddr, ATCommand command, XBeePacketReceiveListener listener) throws XBeeException, InvalidModeException {
        // Build remote AT command request packet.
        IPv6RemoteATCommandRequestPacket remoteATRequest = new IPv6RemoteATCommandRequestPacket(getNextFrameID(), destAddr,  remoteATOptions, command.getCommand(), command.getParameter());

        // Send the packet.
        sendXBeePacket(remoteATRequest, listener);
    }

    /**
     * Sends the given AT command to the remote device without a
     * response listener.
     *
     * @param destAddr Address of the destination module.
     * @param command  The AT command to be sent to destination.
     *
     * @throws InvalidModeException if the operating mode of this XBee Wi-SUN device is different
     *                              to {@code API_MODE} or {@code ESCAPED_API_MODE}.
     * @throws XBeeException        if there is any other XBee related exception.
     */
    public void sendRemoteATCommandAsync(Inet6Address destAddr, ATCommand command) throws XBeeException, InvalidModeException {
        // A null listener sends the command without delivering any response to the caller.
        sendRemoteATCommand(destAddr, command, null);
    }
}
