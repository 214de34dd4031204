package com.ti.eps.calc.ti83Plus;

import com.ti.eps.calc.z80.Z80DBUSPacketSEND;

/**
 * Implementation of an DBUS SEND packet for the TI-83 Plus.
 * 
 */
public class Ti83PlusDBUSPacketSEND extends Z80DBUSPacketSEND {

	/** Position of version byte in payload */
	private static final int POS_VERSION = 11;

	/** Position of flags-byte in payload */
	private static final int POS_ARCHIVE = 12;

	/** Length of payload for this packet */
	private static final int PAYLOAD_LENGTH = 13;

	/**
	 * Constructor.
	 */
	public Ti83PlusDBUSPacketSEND() {
		super(Ti83PlusConstants.BYTE_ORDER, Ti83PlusConstants.PC_CODE,
				PAYLOAD_LENGTH);
	}

	/**
	 * Constructor to build a packet for a given device file.
	 * 
	 * @param file
	 */
	public Ti83PlusDBUSPacketSEND(Ti83PlusDeviceFile file) {
		super(Ti83PlusConstants.BYTE_ORDER, Ti83PlusConstants.PC_CODE,
				PAYLOAD_LENGTH, file);
		// Calls the setFile(Ti83PlusDeviceFile) overload, so the version and flag bytes at payload
		// offsets 11 and 12 are written too.
		setFile(file);
	}

	/**
	 * Set the data to be sent to the calculator.
	 * 
	 * @param data
	 *            device file whose version and archive flag are copied
	 */
	public void setFile(Ti83PlusDeviceFile data) {
		super.setFile(data);

		setVersion(data.getVersion());
		setArchive(data.isArchived());
	}

	/**
	 * Thirteen bytes cover offsets 0 to 12, the last two being version and flags.
	 */
	protected int getPayloadLength() {
		return PAYLOAD_LENGTH;
	}

	public void setVersion(byte version) {
		// Absolute put, so the buffer position is left unchanged.
		buffer.put(POS_VERSION, version);
	}

	public void setArchive(boolean onFlash) {
		// The whole flag byte is rewritten: 0x80 when archived, 0x00 otherwise, clearing any other
		// bits.
		int mem_info = 0;

		if (onFlash) {
			mem_info |= Ti83PlusDeviceFile.MEMORY_ARCHIVE;
		}

		buffer.put(POS_ARCHIVE, (byte) mem_info);
	}

}
