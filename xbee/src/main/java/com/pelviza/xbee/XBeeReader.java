package com.pelviza.xbee;

import com.pelviza.xbee.filesystem.FileSystemManager;
import com.pelviza.xbee.listeners.XBeePacketReceiveListener;
import com.pelviza.xbee.listeners.XBeeRawReceiveListener;
import com.pelviza.xbee.models.XBee16BitAddress;
import com.pelviza.xbee.models.XBee64BitAddress;
import com.pelviza.xbee.models.XBeeMode;
import com.pelviza.xbee.packet.GenericXBeePacket;
import com.pelviza.xbee.packet.XBeeAPIPacket;
import com.pelviza.xbee.packet.XBeeAPIType;
import com.pelviza.xbee.packet.XBeePacket;
import com.pelviza.xbee.packet.common.ATCommandResponsePacket;
import com.pelviza.xbee.packet.common.ExplicitRxIndicatorPacket;
import com.pelviza.xbee.packet.common.RemoteATCommandResponsePacket;
import com.pelviza.xbee.packet.common.TransmitStatusPacket;
import com.pelviza.xbee.packet.filesystem.FSResponsePacket;
import com.pelviza.xbee.packet.filesystem.RemoteFSResponsePacket;
import com.pelviza.xbee.packet.thread.IPv6RemoteATCommandResponsePacket;
import com.pelviza.xbee.packet.wifi.WiFiRemoteATCommandResponsePacket;
import com.pelviza.xbee.packet.zigbee.ZigBeeDeviceAuthenticatedIndictorPacket;
import com.pelviza.xbee.packet.zigbee.ZigBeeExtendedModemStatusPacket;
import com.pelviza.xbee.packet.zigbee.ZigBeeJoinNotificationStatus;
import com.pelviza.xbee.packet.zigbee.ZigBeeJoinNotificationStatusPacket;
import com.pelviza.xbee.packet.zigbee.ZigBeeNodeIdentifierIndicatorPacket;
import com.pelviza.xbee.packet.zigbee.ZigBeeRegisterJoiningDeviceStatusPacket;
import com.pelviza.xbee.packet.zigbee.ZigBeeRegisterStatus;
import com.pelviza.xbee.packet.zigbee.ZigBeeRouteRecordIndicatorPacket;
import com.pelviza.xbee.utils.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet6Address;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The thread that reads everything the XBee interface receives. The received 
 * bytes are handed to the raw receive listeners; in API modes they are also 
 * decoded into API frames (see {@link XBeePacket} for the frame format), 
 * which are handed to the packet receive listeners. A frame with a wrong 
 * checksum is dropped.
 * <p>A packet receive listener can be registered for one frame ID: it then 
 * gets only the frames that carry that frame ID. A raw receive listener 
 * registered as a response listener gets only the next received data.</p>
 */
public class XBeeReader extends Thread {

	/** Frame ID filter of the packet listeners that get every frame. */
	public static final int ALL_FRAME_IDS = -1;

	/**
	 * Poll interval in milliseconds: the longest the loop waits when no data is available, or
	 * after a read error, before it checks again.
	 */
	private static final int WAIT_TIME = 20;
	/**
	 * At most this many bytes are read per pass, so a larger burst is read over several passes.
	 */
	private static final int BUFFER_SIZE = 1024;

	private final XBeeInterface xbeeInterface;
	/**
	 * Volatile because other threads set it while the reader thread reads it for every received
	 * chunk.
	 */
	private volatile XBeeMode mode = XBeeMode.DEFAULT;
	private volatile boolean running = false;

	/**
	 * Each value is the frame ID filter of its listener, ALL_FRAME_IDS for every frame; access is
	 * guarded by locking the map itself.
	 */
	private HashMap<XBeePacketReceiveListener, Integer> packetReceiveListeners = 
			new HashMap<XBeePacketReceiveListener, Integer>();
	/**
	 * A value of true marks a one-shot response listener, which is removed when it gets its first
	 * data.
	 */
	private HashMap<XBeeRawReceiveListener, Boolean> rawReceiveListeners = 
			new HashMap<XBeeRawReceiveListener, Boolean>();

	// Frame decoding state.
	private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
	/**
	 * The decoder state is only touched under this reader's monitor: decode and setXBeeReaderMode
	 * are synchronized, and resetFrame is only called from them.
	 */
	private boolean inFrame = false;
	private boolean escapeNext = false;
	/**
	 * Stays -1 until both length bytes of the current frame have been read.
	 */
	private int frameLength = -1;

	/**
	 * Class constructor. Instantiates a new {@code XBeeReader} for the given 
	 * interface. The reader does nothing until it is started.
	 * 
	 * @param xbeeInterface The interface to read.
	 */
	public XBeeReader(XBeeInterface xbeeInterface) {
		super("XBee reader " + xbeeInterface);
		this.xbeeInterface = xbeeInterface;
		// A daemon reader does not keep the JVM alive; this must be set before start.
		setDaemon(true);
	}

	@Override
	public synchronized void start() {
		// Set before the thread starts so that run does not see false and return at once.
		running = true;
		super.start();
	}

	/**
	 * Returns whether the reader is running.
	 * 
	 * @return {@code true} if it runs.
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Stops the reader.
	 */
	public void stopReader() {
		running = false;
		// Wakes the reader from its wait on the interface, so it sees the flag now instead of
		// after WAIT_TIME.
		synchronized (xbeeInterface) {
			xbeeInterface.notifyAll();
		}
	}

	/**
	 * Sets the operating mode, which tells how the received bytes are decoded: 
	 * API frames in {@link XBeeMode#API} and {@link XBeeMode#API_ESCAPE}, raw 
	 * data only otherwise.
	 * 
	 * @param mode The operating mode.
	 */
	public synchronized void setXBeeReaderMode(XBeeMode mode) {
		// A partial frame is dropped on a mode change, because bytes received under one mode
		// cannot be continued under the other.
		if (this.mode != mode)
			resetFrame();
		this.mode = mode;
	}

	/**
	 * Adds a packet receive listener that gets every frame.
	 * 
	 * @param listener The listener.
	 */
	public void addPacketReceiveListener(XBeePacketReceiveListener listener) {
		addPacketReceiveListener(listener, ALL_FRAME_IDS);
	}

	/**
	 * Adds a packet receive listener that gets the frames with the given frame ID.
	 * 
	 * @param listener The listener.
	 * @param frameID The frame ID, {@link #ALL_FRAME_IDS} for every frame.
	 */
	public void addPacketReceiveListener(XBeePacketReceiveListener listener, int frameID) {
		synchronized (packetReceiveListeners) {
			// Adding a listener again replaces its filter, so each listener has exactly one frame
			// ID.
			packetReceiveListeners.put(listener, frameID);
		}
	}

	/**
	 * Removes a packet receive listener.
	 * 
	 * @param listener The listener.
	 */
	public void removePacketReceiveListener(XBeePacketReceiveListener listener) {
		synchronized (packetReceiveListeners) {
			packetReceiveListeners.remove(listener);
		}
	}

	/**
	 * Adds a raw receive listener that gets all the received data.
	 * 
	 * @param listener The listener.
	 */
	public void addRawReceiveListener(XBeeRawReceiveListener listener) {
		addRawReceiveListener(listener, false);
	}

	/**
	 * Adds a raw receive listener.
	 * 
	 * @param listener The listener.
	 * @param response {@code true} if the listener waits for a response: it 
	 *                 gets the next received data only and is then removed.
	 */
	public void addRawReceiveListener(XBeeRawReceiveListener listener, boolean response) {
		synchronized (rawReceiveListeners) {
			rawReceiveListeners.put(listener, response);
		}
	}

	/**
	 * Removes a raw receive listener.
	 * 
	 * @param listener The listener.
	 */
	public void removeRawReceiveListener(XBeeRawReceiveListener listener) {
		synchronized (rawReceiveListeners) {
			rawReceiveListeners.remove(listener);
		}
	}

	/**
	 * Returns a copy of the packet receive listeners with their frame ID filters.
	 * 
	 * @return The packet receive listeners.
	 */
	public HashMap<XBeePacketReceiveListener, Integer> getPacketReceiveListeners() {
		synchronized (packetReceiveListeners) {
			// Listeners are notified from this copy, so they run without the lock held and can add
			// or remove listeners from their callbacks.
			return new HashMap<XBeePacketReceiveListener, Integer>(packetReceiveListeners);
		}
	}

	/**
	 * Returns a copy of the raw receive listeners with their response flags.
	 * 
	 * @return The raw receive listeners.
	 */
	public HashMap<XBeeRawReceiveListener, Boolean> getRawReceiveListeners() {
		synchronized (rawReceiveListeners) {
			return new HashMap<XBeeRawReceiveListener, Boolean>(rawReceiveListeners);
		}
	}

	/**
	 * Replaces the packet receive listeners (to keep them over a reconnection).
	 * 
	 * @param listeners The listeners with their frame ID filters.
	 */
	public void setPacketReceiverListeners(HashMap<XBeePacketReceiveListener, Integer> listeners) {
		synchronized (packetReceiveListeners) {
			packetReceiveListeners.clear();
			packetReceiveListeners.putAll(listeners);
		}
	}

	/**
	 * Replaces the raw receive listeners (to keep them over a reconnection).
	 * 
	 * @param listeners The listeners with their response flags.
	 */
	public void setRawReceiverListeners(HashMap<XBeeRawReceiveListener, Boolean> listeners) {
		synchronized (rawReceiveListeners) {
			rawReceiveListeners.clear();
			rawReceiveListeners.putAll(listeners);
		}
	}

	@Override
	public void run() {
		byte[] buffer = new byte[BUFFER_SIZE];
		while (running) {
			try {
				InputStream inputStream = xbeeInterface.getInputStream();
				// While the interface has no stream (for example when it is disconnected), this
				// counts as no data and the loop waits.
				int available = inputStream != null ? inputStream.available() : 0;
				if (available > 0) {
					// The read is bounded by available(), so it takes only bytes already received.
					int read = inputStream.read(buffer, 0, Math.min(available, buffer.length));
					if (read > 0)
						dataReceived(Arrays.copyOf(buffer, read));
				} else {
					// The serial ports notify themselves when data arrives.
					synchronized (xbeeInterface) {
						// The wait releases the interface monitor; serial data events or
						// stopReader end it early, otherwise it returns after WAIT_TIME.
						xbeeInterface.wait(WAIT_TIME);
					}
				}
			} catch (IOException e) {
				// The port is being closed: wait for the reader to be stopped or the port to come back.
				waitQuietly();
			} catch (InterruptedException e) {
				// An interrupt ends the loop, so the thread exits.
				running = false;
			}
		}
	}

	private void waitQuietly() {
		try {
			Thread.sleep(WAIT_TIME);
		} catch (InterruptedException e) {
			running = false;
		}
	}

	/**
	 * Hands the received bytes to the raw listeners and, in API modes, to the 
	 * frame decoder.
	 * 
	 * @param data The received bytes.
	 */
	void dataReceived(byte[] data) {
		// This iterates over a copy because one-shot listeners are removed inside the loop.
		for (Map.Entry<XBeeRawReceiveListener, Boolean> entry : getRawReceiveListeners().entrySet()) {
			// The one-shot listener is removed before it is called, so a listener that registers
			// itself again from its callback stays registered.
			if (entry.getValue())
				removeRawReceiveListener(entry.getKey());
			entry.getKey().dataReceived(data);
		}
		// The mode is read once, so a whole chunk is decoded under the same mode.
		XBeeMode currentMode = mode;
		if (currentMode == XBeeMode.API || currentMode == XBeeMode.API_ESCAPE) {
			for (byte b : data) {
				// The byte is masked to 0..255 before it is compared with the delimiter and escape
				// values.
				XBeePacket packet = decode(b & 0xFF, currentMode == XBeeMode.API_ESCAPE);
				if (packet != null)
					notifyPacketReceived(packet);
			}
		}
	}

	/**
	 * Adds one received byte to the frame being decoded.
	 * 
	 * @param b The byte.
	 * @param escaped Whether the escaped API mode is used.
	 * 
	 * @return The packet completed by this byte, {@code null} if there is none.
	 */
	private synchronized XBeePacket decode(int b, boolean escaped) {
		// Without escaping, the length, data or checksum bytes can equal the start delimiter, so
		// it only opens a frame when none is open. In escaped mode such bytes are escaped, so an
		// unescaped delimiter drops any partial frame.
		if (b == XBeePacket.START_DELIMITER && (escaped || !inFrame)) {
			// In escaped mode a start delimiter always starts a new frame.
			resetFrame();
			inFrame = true;
			return null;
		}
		if (!inFrame)
			return null;
		if (escaped) {
			// The escape byte itself is not stored; the byte after it is XORed to restore its
			// value.
			if (b == XBeePacket.ESCAPE) {
				escapeNext = true;
				return null;
			}
			if (escapeNext) {
				b ^= XBeePacket.ESCAPE_XOR;
				escapeNext = false;
			}
		}
		// The buffer holds the length bytes, frame data and checksum, without the delimiter or
		// escape bytes.
		frame.write(b);
		byte[] bytes = frame.toByteArray();
		// The length is two bytes, high byte first. For example, 0x00 0x04 gives 4, and the frame
		// is complete at 4 + 3 = 7 buffered bytes.
		if (frameLength < 0) {
			if (bytes.length == 2)
				frameLength = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
			return null;
		}
		// Complete size is 2 length bytes, plus frameLength data bytes, plus 1 checksum byte.
		if (bytes.length < frameLength + 3)
			return null;
		// Length (2 bytes), frame data and checksum are complete.
		byte[] frameData = Arrays.copyOfRange(bytes, 2, 2 + frameLength);
		int checksum = bytes[bytes.length - 1] & 0xFF;
		// The frame is reset before it is checked, so a bad frame never blocks decoding of the
		// next one.
		resetFrame();
		// A zero-length frame has no type byte, so it is dropped; this keeps parsePacket from
		// getting an empty array.
		if (frameData.length == 0 || XBeePacket.checksum(frameData) != checksum) {
			XBee.debugPrint("Dropped a frame with a wrong checksum.");
			return null;
		}
		return parsePacket(frameData);
	}

	private void resetFrame() {
		frame.reset();
		inFrame = false;
		escapeNext = false;
		frameLength = -1;
	}

	private void notifyPacketReceived(XBeePacket packet) {
		for (Map.Entry<XBeePacketReceiveListener, Integer> entry : getPacketReceiveListeners().entrySet()) {
			// With a specific filter, frames without a frame ID are skipped; only ALL_FRAME_IDS
			// listeners get them.
			int frameID = entry.getValue();
			if (frameID != ALL_FRAME_IDS && (!((XBeeAPIPacket)packet).hasAPIFrameID() 
					|| ((XBeeAPIPacket)packet).getFrameID() != frameID))
				continue;
			// A listener that throws does not stop the other listeners or end the reader thread.
			try {
				entry.getKey().packetReceived(packet);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the packet of the given frame data (frame type byte and fields). 
	 * Frames of types this library does not parse, and frames too short for 
	 * their type, give a {@link GenericXBeePacket}.
	 * 
	 * @param frameData The frame data.
	 * 
	 * @return The packet.
	 */
	public static XBeePacket parsePacket(byte[] frameData) {
		// frameData must hold at least the type byte; this line is outside the try, so an empty
		// array throws.
		int type = frameData[0] & 0xFF;
		byte[] data = Arrays.copyOfRange(frameData, 1, frameData.length);
		try {
			switch (XBeeAPIType.get(type)) {
			case SECURE_SESSION_RESPONSE:
				// Response type, 64-bit source address (8), status.
				return new com.pelviza.xbee.packet.security.SecureSessionResponsePacket(data[0] & 0xFF, 
						new XBee64BitAddress(Arrays.copyOfRange(data, 1, 9)), data[9] & 0xFF);
			case FILE_SYSTEM_RESPONSE:
				// Frame ID, file system command.
				return new FSResponsePacket(data[0] & 0xFF, 
						FileSystemManager.parseCommandResponse(Arrays.copyOfRange(data, 1, data.length)));
			case REMOTE_FILE_SYSTEM_RESPONSE:
				// Frame ID, 64-bit source address (8), receive options, file system command.
				return new RemoteFSResponsePacket(data[0] & 0xFF, new XBee64BitAddress(Arrays.copyOfRange(data, 1, 9)), 
						data[9] & 0xFF, FileSystemManager.parseCommandResponse(Arrays.copyOfRange(data, 10, data.length)));
			case AT_COMMAND_RESPONSE:
				// Frame ID, command (2), status, data.
				return new ATCommandResponsePacket(data[0] & 0xFF, new String(data, 1, 2), data[3] & 0xFF, 
						Arrays.copyOfRange(data, 4, data.length));
			// Fixed fields take 1 + 8 + 2 + 2 + 1 = 14 bytes, so the command value starts at index
			// 14.
			case REMOTE_COMMAND_RESPONSE:
				// Frame ID, 64-bit address (8), 16-bit address (2), command (2), status, data.
				return new RemoteATCommandResponsePacket(data[0] & 0xFF, 
						new XBee64BitAddress(Arrays.copyOfRange(data, 1, 9)), 
						new XBee16BitAddress(Arrays.copyOfRange(data, 9, 11)), 
						new String(data, 11, 2), data[13] & 0xFF, Arrays.copyOfRange(data, 14, data.length));
			case TRANSMIT_STATUS:
				// Frame ID, 16-bit address (2), retry count, delivery status, discovery status.
				return new TransmitStatusPacket(data[0] & 0xFF, new XBee16BitAddress(Arrays.copyOfRange(data, 1, 3)), 
						data[3] & 0xFF, data[4] & 0xFF, data[5] & 0xFF);
			case EXPLICIT_RX_INDICATOR:
				// 64-bit address (8), 16-bit address (2), endpoints (2), cluster (2), profile (2), options, data.
				if (data.length < 17)
					break;
				return new ExplicitRxIndicatorPacket(new XBee64BitAddress(Arrays.copyOfRange(data, 0, 8)), 
						new XBee16BitAddress(Arrays.copyOfRange(data, 8, 10)), data[10] & 0xFF, data[11] & 0xFF, 
						Arrays.copyOfRange(data, 12, 14), Arrays.copyOfRange(data, 14, 16), data[16] & 0xFF, 
						Arrays.copyOfRange(data, 17, data.length));
			case IPV6_REMOTE_AT_COMMAND_RESPONSE:
				// Frame ID, IPv6 address (16), command (2), status, data.
				return new IPv6RemoteATCommandResponsePacket(data[0] & 0xFF, 
						(Inet6Address)Inet6Address.getByAddress(Arrays.copyOfRange(data, 1, 17)), 
						new String(data, 17, 2), data[19] & 0xFF, Arrays.copyOfRange(data, 20, data.length));
			case WIFI_REMOTE_AT_COMMAND_RESPONSE:
				// Frame ID, source address (8), command (2), status, data.
				return new WiFiRemoteATCommandResponsePacket(data[0] & 0xFF, Arrays.copyOfRange(data, 1, 9), 
						new String(data, 9, 2), data[11] & 0xFF, Arrays.copyOfRange(data, 12, data.length));
			case ZIGBEE_REGISTER_JOINING_DEVICE_STATUS:
				// Frame ID, register status.
				return new ZigBeeRegisterJoiningDeviceStatusPacket(data[0] & 0xFF, ZigBeeRegisterStatus.get(data[1] & 0xFF));
			case ZIGBEE_JOIN_NOTIFICATION_STATUS:
				// Parent 16-bit address (2), new 16-bit address (2), 64-bit address (8), join status.
				return new ZigBeeJoinNotificationStatusPacket(new XBee16BitAddress(Arrays.copyOfRange(data, 0, 2)), 
						new XBee16BitAddress(Arrays.copyOfRange(data, 2, 4)), 
						new XBee64BitAddress(Arrays.copyOfRange(data, 4, 12)), ZigBeeJoinNotificationStatus.get(data[12] & 0xFF));
			case ZIGBEE_DEVICE_AUTHENTICATED_INDICATOR:
				// 64-bit address (8), 16-bit address (2), status.
				if (data.length < 11)
					break;
				return new ZigBeeDeviceAuthenticatedIndictorPacket(new XBee64BitAddress(Arrays.copyOfRange(data, 0, 8)), 
						new XBee16BitAddress(Arrays.copyOfRange(data, 8, 10)));
			case ROUTE_RECORD_INDICATOR: {
				// 64-bit address (8), 16-bit address (2), receive options, number of hops, the 
				// 16-bit address (2) of each hop.
				ArrayList<XBee16BitAddress> hops = new ArrayList<XBee16BitAddress>();
				// data[11] is the hop count, and each hop takes 2 bytes from index 12. For
				// example, 3 hops use indexes 12..17 and need 18 bytes.
				for (int i = 0; i < (data[11] & 0xFF); i++)
					hops.add(new XBee16BitAddress(Arrays.copyOfRange(data, 12 + 2 * i, 14 + 2 * i)));
				// Arrays.copyOfRange pads with zeros past the end instead of throwing, so this
				// check is what rejects a truncated hop list.
				if (data.length < 12 + 2 * hops.size())
					break;
				return new ZigBeeRouteRecordIndicatorPacket(new XBee64BitAddress(Arrays.copyOfRange(data, 0, 8)), 
						new XBee16BitAddress(Arrays.copyOfRange(data, 8, 10)), data[10] & 0xFF, hops);
			}
			case NODE_IDENTIFICATION_INDICATOR: {
				// Source 64-bit (8) and 16-bit (2) addresses, receive options, remote 16-bit (2) and 
				// 64-bit (8) addresses, node identifier ended by 0x00, parent 16-bit address (2), 
				// device type, source event, profile ID (2), manufacturer ID (2), and an optional 
				// device type identifier.
				ByteArrayInputStream fields = new ByteArrayInputStream(data, 21, data.length - 21);
				String nodeIdentifier = ByteUtils.readString(fields);
				byte[] parent = ByteUtils.readBytes(2, fields);
				int deviceType = fields.read();
				int event = fields.read();
				byte[] profile = ByteUtils.readBytes(2, fields);
				byte[] manufacturer = ByteUtils.readBytes(2, fields);
				// A manufacturer ID shorter than 2 bytes means the frame is too short, and it
				// falls back to a generic packet.
				if (manufacturer.length < 2)
					break;
				return new ZigBeeNodeIdentifierIndicatorPacket(new XBee64BitAddress(Arrays.copyOfRange(data, 0, 8)), 
						new XBee16BitAddress(Arrays.copyOfRange(data, 8, 10)), data[10] & 0xFF, 
						new XBee16BitAddress(Arrays.copyOfRange(data, 11, 13)), 
						new XBee64BitAddress(Arrays.copyOfRange(data, 13, 21)), nodeIdentifier, 
						new XBee16BitAddress(parent), deviceType, event, profile, manufacturer, 
						fields.available() > 0 ? ByteUtils.readBytes(fields.available(), fields) : null);
			}
			case EXTENDED_MODEM_STATUS:
				// Status, status data.
				return new ZigBeeExtendedModemStatusPacket(data[0] & 0xFF, Arrays.copyOfRange(data, 1, data.length));
			default:
				break;
			}
		} catch (IndexOutOfBoundsException | IllegalArgumentException | UnknownHostException 
				| ClassCastException e) {
			// Too short for its type: kept as a generic frame.
		}
		// The generic packet keeps the type and the data without the type byte.
		return new GenericXBeePacket(type, data);
	}
}
