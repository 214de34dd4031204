/*
 * Reads a 78-byte header that must start with the **TIFL** signature and have its Intel-Hex flag
 * set, then parses the rest of the stream as Intel-Hex text records into FlashFileSlot buffers.
 * Those buffers are completed once the stream ends. Data records that come before any slot record
 * go to the pre-data slot, and data records after a termination record go to the post-data slot,
 * while extended-address records open numbered slots. The name, revision and device queries then
 * read the kept header bytes or certificate fields found in the first slot, so most of them rely
 * on a file parsed by parseFile.
 */
package com.ti.eps.calc.dbus;

import com.ti.eps.calc.dbus.exceptions.InputFlashFileFormatException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Parses a GraphLink flash file in Intel-Hex format. The data of each slot is
 * copied into memory.
 */
public class FlashFile
{
	/**
	 * Character offsets within a record line: ':' at 0, byte count at 1, 16-bit address at 3, type
	 * at 7 and data from 9; a record with no data is the 11-character minimum.
	 */
	private static final int INTEL_HEX_START_LEN = 1;
	private static final int INTEL_HEX_CHECKSUM_LEN = 2;
	private static final int INTEL_HEX_HEADER_LEN = 8;
	private static final int INTEL_HEX_DATA_POS = 9;
	private static final int INTEL_HEX_TYPE_POS = 7;
	private static final int INTEL_HEX_ADDRESS_POS = 3;
	private static final int INTEL_HEX_BYTE_COUNT_POS = 1;
	private static final int MIN_HEX_RECORD_LEN = 11;
	private static final Logger LOGGER = Logger.getLogger("FlashAppFile");
	private static final byte[] VALID_HEADER = { '*', '*', 'T', 'I', 'F', 'L', '*', '*' };
	/**
	 * Offsets into the 78-byte header: the revision bytes at 8 and 9 hold two decimal digits each,
	 * bit 0 of byte 10 marks Intel-Hex, byte 16 is the name length, and 11 device/type pairs start
	 * at 48.
	 */
	private static final int REV_NUM_POS = 8;
	private static final int FORMAT_FLAG_POS = 10;
	private static final int NAME_LEN_POS = 16;
	private static final int NAME_POS = 17;
	private static final int DEVICE_TYPE_PAIR_POS = 48;
	private static final int GL_HEADER_LEN = 78;
	/**
	 * Capacity of each slot's buffer; appending beyond 16384 bytes makes ByteBuffer.put throw
	 * BufferOverflowException.
	 */
	static final int SLOTSIZE = 16 * 1024;
	
	/**
	 * Slot numbers for data outside any numbered slot: before the first slot record, or after a
	 * termination record.
	 */
	public static final byte PRE_DATA_SLOT = -128;
	public static final byte POST_DATA_SLOT = 127;
	/**
	 * High-nibble identifiers of the certificate fields looked up by getCertificateField.
	 */
	private static final byte CERT_FIELD_MAJOR = 2;
	private static final byte CERT_FIELD_MINOR = 3;
	private static final byte CERT_FIELD_NAME = 4;
	
	/**
	 * Set only by parseFile, so it stays null after the other constructors.
	 */
	private ByteBuffer headerBuffer;
	private List<FlashFileSlot> slots = new ArrayList<FlashFileSlot>(1);
	private DeviceString name;

	// Used internally to create an instance without parsing a file.
	FlashFile() {}
	
	/**
	 * No header is read here, so headerBuffer stays null.
	 */
	public FlashFile(DeviceString name, List<FlashFileSlot> slots) {
		this.name = name;
		this.slots.addAll(slots);
	}
	
	/**
	 * The stream opened here is closed by parseFile when parsing ends, whether or not it succeeds.
	 */
	public FlashFile(File toParse) throws FileNotFoundException, InputFlashFileFormatException, IOException {
		this(new FileInputStream(toParse));
	}
	
	public FlashFile(InputStream stream) throws InputFlashFileFormatException, IOException {
		parseFile(stream);
	}

	// The inputs are not validated; they must be two upper-case hex digits.
	static final byte parseHexByte(String twoHexDigits, int startPos) {
		// Each digit is looked up in HEX_TABLE and the two are joined, e.g. "3A" gives 3 << 4 | 10
		// = 0x3A; results above 0x7F come back negative.
		byte hi = HEX_TABLE[twoHexDigits.charAt(startPos)];
		byte lo = HEX_TABLE[twoHexDigits.charAt(startPos + 1)];
		return (byte) (hi << 4 | lo);
	}

	private boolean containsSlot(int slot) {
		for (int i = 0; i < slots.size(); ++i) {
			FlashFileSlot curSlotObj = slots.get(i);
			if (curSlotObj.getSlotNum() == slot) {
				return true;
			}
		}
		return false;
	}

	protected void parseFile(InputStream stream) throws InputFlashFileFormatException, IOException {
		try {
			// The stream must be positioned at the header, since the records follow it directly.
			byte[] headerBytes = new byte[GL_HEADER_LEN];
			int gotBytes = stream.readNBytes(headerBytes, 0, GL_HEADER_LEN);
			// A stream that ends before 78 bytes is rejected as a bad header.
			if (gotBytes != GL_HEADER_LEN)
				throw new InputFlashFileFormatException("Incomplete or Invalid GraphLink Header");
			for (int i = 0; i < VALID_HEADER.length; ++i) {
				if (headerBytes[i] != VALID_HEADER[i]) {
					throw new InputFlashFileFormatException("GraphLink header is incorrect.");
				}
			}

			headerBuffer = ByteBuffer.wrap(headerBytes);
			if (!isIntelHexFormat()) {
				throw new InputFlashFileFormatException("Binary format FlashApp file aren't currently supported");
			}
			
			LineNumberReader reader = null;
			try {
				// The reader wraps the same stream with the platform default charset, so it picks
				// up right after the 78 header bytes.
				reader = new LineNumberReader(new InputStreamReader(stream));
				String line;
				// This should always be set to either a data page or the prepage or postpage.
				FlashFileSlot activeSlot = null;
				// address holds the current record's 16-bit load address; previousAddress is where
				// the active slot's next data record must start, or -1 before its first one.
				int address = -1;
				
				int previousAddress = -1;

				while ((line = reader.readLine()) != null) {
					// Blank lines are skipped.
					if (line.length() == 0)
						continue;
					// Lines that aren't records must start with 0x1a and are skipped.
					if (line.charAt(0) != ':' || line.length() < MIN_HEX_RECORD_LEN) {
						// A ':' line shorter than 11 characters also lands here and is rejected,
						// because ':' is not 0x1a.
						if (line.charAt(0) != 0x1a)
							throw new InputFlashFileFormatException(
								"Invalid Intel-Hex format on line " + reader.getLineNumber() +
								" line.charAt(0) = " + Integer.toHexString(line.charAt(0)));
						LOGGER.fine("Skipping Convert 0x1A line");
						continue;
					}
					// The header is not included in the length.
					short cnt = parseUHexByte(line, INTEL_HEX_BYTE_COUNT_POS);
					address = parseUHexShort(line, INTEL_HEX_ADDRESS_POS);
					short type = parseUHexByte(line, INTEL_HEX_TYPE_POS);
					// The checksum byte follows the data, e.g. cnt = 0x10 puts it at 9 + 32 = 41,
					// and a full line is then 1 + 8 + 32 + 2 = 43 characters.
					byte chk = parseHexByte(line, INTEL_HEX_DATA_POS + 2 * cnt);
					int checksummedDigits = INTEL_HEX_HEADER_LEN + 2 * cnt;
					// Only a termination record may have the wrong length.
					if (line.length() != checksummedDigits + INTEL_HEX_CHECKSUM_LEN + INTEL_HEX_START_LEN) {
						if (type == 1) {
							LOGGER.finest("(non-fatal) Bad IntelHex termination record '" + line + "'");
						} else {
							throw new InputFlashFileFormatException("Intel-Hex line " + (reader.getLineNumber() - 1) + " is incorrect length");
						}
					}
					
					// The checksum covers the count, address, type and data bytes, so
					// checksummedDigits / 2 is 4 + cnt bytes.
					byte calcChk = calcChecksum(line, (short) INTEL_HEX_START_LEN, (short) (checksummedDigits / 2));
					if (chk != calcChk)
						throw new InputFlashFileFormatException("Intel-Hex checksum error on line " + (reader.getLineNumber() - 1) + " fileChecksum=" + chk + " calcChecksum=" + calcChk);

					switch (type) {
					// Data record: its bytes go to the active slot, and each record must start
					// where the previous one ended.
					case 0x00:
						if (activeSlot == null) {
							// Create an active pre/postslot
							byte slotNum = slots.size() == 0 ? PRE_DATA_SLOT : POST_DATA_SLOT;
							if (containsSlot(slotNum)) {
								throw new IllegalStateException("Duplicate pre/post data section");
							}
							activeSlot = new FlashFileSlot(slotNum);
							slots.add(activeSlot);
							// Reset so the new slot's first data record sets its start address.
							previousAddress = -1;
						}
						
						if (previousAddress < 0) {
							previousAddress = address;
							activeSlot.setStartAddress(address);
						}
						// Example: a record at 0x4000 with cnt 0x20 makes the next record expected
						// at 0x4020; a gap or an overlap is rejected.
						if (address != previousAddress) {
							throw new InputFlashFileFormatException(
								"Expected address of 0x" + Integer.toHexString(previousAddress) + " on line " + (reader.getLineNumber() - 1));
						}
						for (short i = 0; i < cnt; ++i) {
							activeSlot.append(parseHexByte(line, INTEL_HEX_DATA_POS + 2 * i));
						}
						
						previousAddress += cnt;
						break;
					// Termination record: clearing the slot makes the next data record open the
					// post-data slot, or the pre-data slot if no slot exists yet.
					case 0x01:
						activeSlot = null;
						break;
					case 0x02:
						// Data Sections
						int slotNum = parseUHexShort(line, INTEL_HEX_DATA_POS);
						activeSlot = new FlashFileSlot((byte) slotNum);
						if (containsSlot(slotNum)) {
							throw new InputFlashFileFormatException("Duplicate slot data encountered. Slot = " + slotNum);
						}
						slots.add(activeSlot);
						// Reset so this slot's first data record sets its start address.
						previousAddress = -1;
						break;
					default:
						throw new InputFlashFileFormatException("Invalid Intel Hex type code " + type + " on line " + (reader.getLineNumber() - 1));
					}
				}
			} finally {
				if (reader != null)
					reader.close();
			}
			
			// Flipping each slot turns its buffer from writing to reading, so getData views span
			// exactly the stored bytes.
			for (int i = 0; i < slots.size(); ++i) {
				slots.get(i).complete();
			}
		} finally {
			if (stream != null)
				stream.close();
		}
	}
	
	public DeviceString getDeviceFileName() {
		// The name is built once and then cached. A name given to the constructor or to
		// setDeviceFileName is returned as it is. With no handler for the header's device code
		// there is no font for the name, and the result is null.
		if (name == null) {
			DBUSDeviceCode code = getDefaultDeviceCode();
			if (code == null)
				return null;
			DBUSDataType type = getDefaultDataType();
			DBUSDeviceHandler handler = DBUSDeviceRegistry.getDeviceHandler(code.getValue());
			// The name bytes come from the certificate name field or, failing that, the header.
			name = handler.newFontString(getNameBytes());
			if (type != null && DBUSDataType.BASE_CODE.equals(type.getName())) {
				// Base code gets a fixed OS name for the known devices.
				if (DBUSDeviceCode.UNIT_73.equals(code)) {
					name = handler.newFontString("73OS");
				} else if (DBUSDeviceCode.UNIT_83PLUS.equals(code)) {
					if (getMajorRevision() > 1)
						name = handler.newFontString("84PlusOS");
					else
						name = handler.newFontString("83PlusOS");
				}
			}
		}
		return name;
	}

	public void setDeviceFileName(DeviceString value) {
		name = value;
	}
	
	/**
	 * A certificate name field of 1 to 8 bytes is used first; otherwise the header's length byte
	 * at 16 decides how many bytes to copy from offset 17.
	 */
	private byte[] getNameBytes() {
		byte[] ret;
		ByteBuffer certNameField = getCertificateField(CERT_FIELD_NAME);
		if (certNameField != null && certNameField.remaining() >= 1 && certNameField.remaining() <= 8) {
			ret = new byte[certNameField.remaining()];
			certNameField.get(ret);
		} else {
			short nmLen = (short) (headerBuffer.get(NAME_LEN_POS) & 0xff);
			ret = new byte[nmLen];
			for (int i = 0; i < ret.length; ++i)
				ret[i] = headerBuffer.get(NAME_POS + i);
		}
		return ret;
	}
	
	/*
	 * Scans the first slot for 0x80 field markers and returns a buffer limited to
	 * the field of the given type, or null if the data runs out first.
	 */
	private ByteBuffer getCertificateField(int type) {
		// getData gives a read-only view with its own position and limit, so moving them here
		// leaves the slot intact; with no slots, next() throws NoSuchElementException.
		ByteBuffer slotData = slots.iterator().next().getData();
		try {
			// Bytes other than 0x80 are passed over one at a time, and the loop ends only on a
			// match or when get runs past the data.
			while (true) {
				int marker = slotData.get() & 0xff;
				if (marker == 128) {
					byte identLen = slotData.get();
					// The byte after the marker has the field type in its high nibble and the data
					// length in its low nibble, e.g. 0x21 is type 2 with 1 data byte.
					byte ident = (byte) ((identLen & 0xf0) >> 4);
					byte len = (byte) (identLen & 0xf);
					// For types 0 and 7, a length nibble of 15 is taken as 4 bytes.
					if ((ident == 0 || ident == 7) && len == 15) {
						len = 4;
					}
					if (type == ident) {
						// The returned buffer covers only the field's data bytes, from the current
						// position to position + len.
						slotData.limit(slotData.position() + len);
						return slotData;
					}
					slotData.position(slotData.position() + len);
				}
			}
		} catch (BufferUnderflowException ex) {
			return null;
		}
	}

	// ROM version from certificate field, falling back to the header if none found.
	public int getMajorRevision() {
		// The certificate byte is signed, so a value of 0x80 or more is negative and also falls
		// back to the header.
		int ret = -1;
		ByteBuffer field = getCertificateField(CERT_FIELD_MAJOR);
		if (field != null && field.remaining() == 1) {
			ret = field.get();
		}
		
		if(ret < 0) {
			byte major = headerBuffer.get(REV_NUM_POS);
			// Each header nibble is a decimal digit: 0x12 gives 1 * 10 + 2 = 12.
			ret = ((major & 0xf0) >> 4) * 10 + (major & 0x0f);
		}
		return ret;
	}
  
	public int getMinorRevision() {
		// Works like getMajorRevision, but with certificate type 3 and header byte 9.
		int ret = -1;
		
		ByteBuffer field = getCertificateField(CERT_FIELD_MINOR);
		if (field != null && field.remaining() == 1) {
			ret = field.get();
		}
		
		if(ret < 0) {
			byte minor = headerBuffer.get(REV_NUM_POS + 1);
			ret = ((minor & 0xf0) >> 4) * 10 + (minor & 0x0f);
		}
		return ret;
	}

	public int getNumSlots() {
		return slots.size();
	}
	
	public Iterator<FlashFileSlot> getSlotIterator() {
		// The iterator walks the live list, so its remove changes this file's slots.
		return slots.iterator();
	}
	
	/**
	 * The int argument is compared with the signed slot byte, so the pre-data slot is found with
	 * -128; the result is a read-only view.
	 */
	public ByteBuffer getSlotData(int slot) {
		for (int i = 0; i < slots.size(); ++i) {
			FlashFileSlot curSlot = slots.get(i);
			if (curSlot.getSlotNum() == slot) {
				return curSlot.getData();
			}
		}
		throw new IllegalArgumentException("slotNum " + slot + " not found");
	}
	
	public int getNumSectors(int sectorSize) {
		int ret = 0;
		
		for (int i = 0; i < slots.size(); ++i) {
			FlashFileSlot curSlot = slots.get(i);
			// The ceiling is taken of the running total each time, e.g. two 100-byte slots with
			// sectorSize 64 give ceil(0 + 1.5625) = 2, then ceil(2 + 1.5625) = 4.
			ret = (int) Math.ceil(ret + curSlot.getData().remaining() / (float) sectorSize);
		}
		
		return ret;
	}

	public DBUSDeviceCode getDefaultDeviceCode() {
		// Byte 48, the first device code in the header, picks the handler; the result is null when
		// the registry returns none.
		DBUSDeviceHandler handler = DBUSDeviceRegistry.getDeviceHandler(headerBuffer.get(DEVICE_TYPE_PAIR_POS));
		return handler != null ? handler.getDeviceCode() : null;
	}
	
	public DBUSDataType getDefaultDataType() {
		// Byte 49 is the type code paired with that first device code.
		byte dataType = headerBuffer.get(DEVICE_TYPE_PAIR_POS + 1);
		return DBUSDataType.find(getDefaultDeviceCode(), dataType);
	}
	
	/**
	 * Tells whether or not this file can be downloaded to a calculator of
	 * the specified type.
	 */
	boolean isSupported(DBUSDataType type) {
		// 11 device/type byte pairs
		for (int i = 0; i < 22; i += 2) {
			// Pairs with a zero device code are empty; a pair matches only when both its device
			// code and its type code equal those of the given type.
			byte deviceCode = headerBuffer.get(DEVICE_TYPE_PAIR_POS + i);
			byte typeCode = headerBuffer.get(DEVICE_TYPE_PAIR_POS + i + 1);
			
			if (deviceCode == 0x00)
				continue;
			if (deviceCode != type.getDeviceCode().getValue())
				continue;
			else if (typeCode == type.getValue())
				return true;
		}
		
		return false;
	}

	boolean isIntelHexFormat() {
		// Bit 0 of header byte 10 set means the records are Intel-Hex text.
		return ((headerBuffer.get(FORMAT_FLAG_POS) & 0x01) > 0);
	}
	
	protected final static short parseUHexByte(String twoHexDigits, int startPos) {
		// Masking gives 0 to 255, so "FF" yields 255 instead of -1.
		return (short) (parseHexByte(twoHexDigits, startPos) & 0xff);
	}

	protected final static short parseHexShort(String fourHexDigits, int startPos) {
		short hi = parseUHexByte(fourHexDigits, startPos);
		short lo = parseUHexByte(fourHexDigits, startPos + 2);
		// The bytes are joined big-endian, so "FFFE" gives the signed short -2.
		return (short) (hi << 8 | lo);
	}
	
	protected final static int parseUHexShort(String fourHexDigits, int startPos) {
		// Masking to 16 bits turns -2 back into 65534.
		return parseHexShort(fourHexDigits, startPos) & 0xffff;
	}

	protected static byte calcChecksum(String packet, short start, short len) {
		// Starting at -1 and inverting the sum gives the two's complement of its low byte: bytes
		// 02 00 00 04 sum to 6, chk becomes 5, and ~5 & 0xff = 0xFA.
		int chk = 0xffffffff;
		for (int i = 0; i < len; ++i) {
			chk += parseUHexByte(packet, start + 2 * i);
		}
		chk = (~chk) & 0x000000ff;
		return (byte) (chk & 0xff);
	}

	/**
	 * Maps ASCII '0'-'9' and 'A'-'F' to their values; every other entry stays 0, and a char of 128
	 * or more is out of range.
	 */
	static final byte[] HEX_TABLE = new byte[128];
	static {
		HEX_TABLE['0'] = 0x00;
		HEX_TABLE['1'] = 0x01;
		HEX_TABLE['2'] = 0x02;
		HEX_TABLE['3'] = 0x03;
		HEX_TABLE['4'] = 0x04;
		HEX_TABLE['5'] = 0x05;
		HEX_TABLE['6'] = 0x06;
		HEX_TABLE['7'] = 0x07;
		HEX_TABLE['8'] = 0x08;
		HEX_TABLE['9'] = 0x09;
		HEX_TABLE['A'] = 0x0a;
		HEX_TABLE['B'] = 0x0b;
		HEX_TABLE['C'] = 0x0c;
		HEX_TABLE['D'] = 0x0d;
		HEX_TABLE['E'] = 0x0e;
		HEX_TABLE['F'] = 0x0f;
	}
}
