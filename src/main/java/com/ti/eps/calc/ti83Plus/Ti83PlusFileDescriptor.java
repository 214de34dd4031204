package com.ti.eps.calc.ti83Plus;

import com.ti.eps.calc.dbus.DBUSCommand;
import com.ti.eps.calc.dbus.DBUSPacket;
import com.ti.eps.calc.dbus.DeviceFileDescriptor;
import com.ti.eps.calc.dbus.DeviceMessageImpl;
import com.ti.eps.calc.dbus.DeviceString;

import java.nio.ByteBuffer;

/**
 * Container for a file header on a TI-83 (Plus) device.
 * 
 * 
 */
public class Ti83PlusFileDescriptor extends DeviceMessageImpl implements
		DeviceFileDescriptor {

	/** The Ti83+ file is stored in the 'archive' memory. */
	public static final byte FLAG_ARCHIVE = (byte) 0x80;

	/** Files size position. */
	private static final int SIZE_POS = 0;
	/** File type position. */
	private static final int DATA_TYPE_POS = 2;
	/** Device file name position. */
	private static final int NAME_POS = 3;
	/** Device file name max. length */
	private static final int NAME_LEN = 8;
	/** File version. */
	private static final int VERSION_POS = 11;
	/** Flags position, holds the archive flag. */
	private static final int FLAGS_POS = 12;

	/**
	 * Constructor for parsing incoming RTS packet.
	 * 
	 * @param packet
	 *            RTS DBUS packet.
	 */
	protected Ti83PlusFileDescriptor(DBUSPacket packet) {
		super(packet, Ti83PlusConstants.BYTE_ORDER);
		// Only RTS packets carry this header layout.
		if (!DBUSCommand.RTS.equals(this.packet.getCommand()))
			throw new IllegalArgumentException("Packet must be a RTS packet");

		// At least 11 bytes are required, covering size, type and the eight-byte name.
		if (dataBlock.limit() < VERSION_POS)
			throw new IllegalArgumentException(
					"Packet is not big enough to be a RTS packet");
	}

	@Override
	public long getSize() {
		long size;
		// For type 0x24 the size is one unsigned byte counted in 0x4000-byte units. A byte of 3
		// gives 49152.
		if (getType() == Ti83PlusConstants.DATA_TYPE_CODE_FLASHAPP) {
			size = dataBlock.get(SIZE_POS) & 0xff;
			size *= Ti83PlusConstants.APP_SLOT_SIZE;
		} else {
			// For other types the size is an unsigned 16-bit value, 0 to 65535.
			size = dataBlock.getShort(SIZE_POS) & 0xffff;
		}
		return size;
	}

	@Override
	public int getType() {
		return dataBlock.get(DATA_TYPE_POS) & 0xff;
	}

	@Override
	public DeviceString getName() {
		DeviceString name;
		// A duplicate is used so the limit and position set here leave dataBlock unchanged. The
		// name spans offsets 3 to 10.
		ByteBuffer buf = dataBlock.duplicate();
		buf.limit(VERSION_POS);
		buf.position(NAME_POS);
		// Names of types 0x24 and 0x15 are decoded as font strings. All other types are decoded as
		// token strings.
		if (getType() != Ti83PlusConstants.DATA_TYPE_CODE_FLASHAPP && getType() != Ti83PlusConstants.DATA_TYPE_CODE_APPVAR) {
			name = new Ti83PlusTokenString(buf);
		} else {
			name = new Ti83PlusFontString(buf);

		}
		return name;
	}

	@Override
	public boolean isArchived() {
		// Only bit 7 of the flag byte is tested. A header without the flag byte is not archived.
		return dataBlock.limit() > FLAGS_POS && (dataBlock.get(FLAGS_POS) & FLAG_ARCHIVE) != 0;
	}

	@Override
	public String toString() {
		return "name=" + getName() + " size=" + getSize() + " type="
				+ getType() + " isArchived=" + isArchived();
	}

	@Override
	public byte getVersion() {
		// A header without the version byte has version 0.
		return dataBlock.limit() > VERSION_POS ? dataBlock.get(VERSION_POS) : 0;
	}

}
