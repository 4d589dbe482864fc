package com.pelviza.xbee.models;

import com.pelviza.xbee.utils.HexUtils;

/**
 * The response of an XBee device to an AT command.
 */
public class ATCommandResponse {

	private static final String AT_ERROR = "ERROR";

	private final byte[] response;
	private final ATCommandStatus status;
	private final XBeeMode mode;

	/**
	 * Class constructor. Instantiates a new {@code ATCommandResponse}.
	 * 
	 * @param command The AT command answered.
	 * @param response The response data.
	 * @param status The status of the response.
	 * @param mode The operating mode the response was received in.
	 */
	public ATCommandResponse(ATCommand command, byte[] response, ATCommandStatus status, XBeeMode mode) {
		// The response array is kept as passed, not copied.
		this.response = response;
		this.status = status;
		this.mode = mode;
	}

	/**
	 * Class constructor. Instantiates a new {@code ATCommandResponse} from the 
	 * text answered in AT command mode; the answer "ERROR" gives the status 
	 * {@link ATCommandStatus#ERROR}, any other answer {@link ATCommandStatus#OK}.
	 * 
	 * @param command The AT command answered.
	 * @param response The answered text bytes.
	 * @param mode The operating mode the response was received in.
	 */
	public ATCommandResponse(ATCommand command, byte[] response, XBeeMode mode) {
		// Trimming lets "ERROR\r" or " ERROR " count as an error. A null response, or any other
		// text, gives OK.
		this(command, response, response != null && new String(response).trim().equals(AT_ERROR) ? 
				ATCommandStatus.ERROR : ATCommandStatus.OK, mode);
	}

	/**
	 * Returns the response data.
	 * 
	 * @return The response data, {@code null} if there is none.
	 */
	public byte[] getResponse() {
		return response;
	}

	/**
	 * Returns the status of the response.
	 * 
	 * @return The status.
	 */
	public ATCommandStatus getResponseStatus() {
		return status;
	}

	/**
	 * Returns the response as text: in AT mode the answered text without the 
	 * line end; in API modes the hexadecimal text of the response bytes (so 
	 * numbers and addresses read as hexadecimal values).
	 * 
	 * @return The response text, {@code null} if there is no response data.
	 */
	public String getResponseString() {
		// A missing response yields null in every mode, before the mode is looked at.
		if (response == null)
			return null;
		// In AT mode the device answers in text, so only the surrounding whitespace and line end
		// are removed.
		if (mode == XBeeMode.AT)
			return new String(response).trim();
		// Every mode other than AT goes through the hexadecimal form.
		return HexUtils.byteArrayToHexString(response);
	}
}
