package com.ti.eps.calc.ti83Plus;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DeviceFileImpl;
import com.ti.eps.calc.dbus.exceptions.InvalidDeviceFileException;
import com.ti.eps.calc.z80.Z80DeviceFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Implementation of a TI-83 Plus device file.
 * 
 */

public class Ti83PlusDeviceFile extends Z80DeviceFile {

	static private final int MAX_EQUATIONS = 10;

	/** Memory block is accessible via 'ram' */
	public static final byte MEMORY_RAM = 0x00;
	/** Memory block is accessible via 'archive' */
	public static final byte MEMORY_ARCHIVE = (byte) 0x80;

	/**
	 * Used both when writing a file and when checking a loaded one.
	 */
	public static final byte[] validHeader83P = { '*', '*', 'T', 'I', '8',
			'3', 'F', '*', 0x1a, 0x0a, 0x00 };

	/** Version */
	private byte version;

	/**
	 * Constructor for new file.
	 * 
	 * @param dataType
	 *            Calculator dependant type of instance.
	 */
	public Ti83PlusDeviceFile(DBUSDataType dataType) {
		super(dataType);
	}

	/**
	 * Constructor for loading DevicePrograms from disk. The File is parsed and
	 * loaded.
	 * 
	 * @param file
	 *            filename containing the device file.
	 * @throws IOException
	 *             on IO exceptions.
	 * @throws InvalidDeviceFileException
	 *             on parse errors.
	 */
	public Ti83PlusDeviceFile(File file) throws IOException,
			InvalidDeviceFileException {
		super(file);
	}

	/**
	 * Constructor for loading DevicePrograms from a stream. The stream is
	 * parsed and loaded.
	 * 
	 * @param inputstream
	 *            input stream containing the device file.
	 * @throws IOException
	 *             on IO exceptions.
	 * @throws InvalidDeviceFileException
	 *             on parse errors.
	 */
	public Ti83PlusDeviceFile(InputStream inputstream) throws IOException,
			InvalidDeviceFileException {
		super(inputstream);
	}

	@Override
	protected byte[] getFileHeader() {
		return validHeader83P;
	}

	@Override
	protected boolean verifyHeader(byte[] fileHeader) {
		return DeviceFileImpl.isValidHeader(ByteBuffer.wrap(fileHeader),
				validHeader83P);
	}

	@Override
	public DBUSDeviceCode getDeviceCode() {
		return Ti83PlusConstants.UNIT_CODE;
	}

	@Override
	public byte getVersion() {
		return version;
	}

	@Override
	public void setVersion(byte version) {
		this.version = version;
	}

	@Override
	protected void parseMsgBlock1(ByteBuffer msgBlock1)
			throws InvalidDeviceFileException {
		super.parseMsgBlock1(msgBlock1);

		// Version and flag bytes are optional. With fewer than two bytes left, version stays as it
		// was and the archive state is untouched.
		if (msgBlock1.remaining() >= 2) {
			setVersion(msgBlock1.get());
			// Only bit 7 is tested. A clear bit does not reset an archived state set earlier.
			if ((msgBlock1.get() & 0x80) == 0x80) {
				setArchived(true);
			}
		}
	}

	@Override
	protected void getMsgBlock1(ByteBuffer msgBlock, int blockLength) {
		super.getMsgBlock1(msgBlock, blockLength);

		// Written in the order parseMsgBlock1 reads them: version, then a flag byte equal to
		// MEMORY_ARCHIVE or MEMORY_RAM.
		msgBlock.put(getVersion());
		msgBlock.put(isArchived() ? MEMORY_ARCHIVE : MEMORY_RAM);
	}

	@Override
	protected void setName(byte[] name) {
		setName(new Ti83PlusTokenString(name));
	}

	/**
	 * Only valid for the "Equation" data type; any other type throws IllegalArgumentException.
	 */
	@Override
	public void setName(int id) {
		String name;

		// HACK, hardcoded equation numbering
		if ((getDataType().getName()).equals(DBUSDataType.EQUATION)) {
			// Ids 0 to MAX_EQUATIONS - 1 are accepted and shifted by one, with 9 wrapping to 0:
			// 0 gives "Y_1_", 8 gives "Y_9_", 9 gives "Y_0_".
			if (id >= 0 && id < MAX_EQUATIONS) {
				if (id + 1 == MAX_EQUATIONS) {
					id = 0;
				} else {
					id += 1;
				}

				name = "Y_" + id + "_";
			} else {
				throw new IllegalArgumentException("Valid equation ids are 0 to " + (MAX_EQUATIONS - 1));
			}
		} else
			throw new IllegalArgumentException("Unsupported datatype ["
					+ getDataType() + "] for this method");
		setName(TiCalc.newTokenString(getDeviceCode(), name));
	}
}
