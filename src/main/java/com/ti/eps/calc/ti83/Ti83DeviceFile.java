package com.ti.eps.calc.ti83;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DeviceFileImpl;
import com.ti.eps.calc.dbus.exceptions.InvalidDeviceFileException;
import com.ti.eps.calc.ti83Plus.Ti83PlusTokenString;
import com.ti.eps.calc.z80.Z80DeviceFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class Ti83DeviceFile extends Z80DeviceFile {
    /**
     * The file header 83 that identifies a TI 83 Calc file
     * "**TI83**<0x1a><0x0a><0x00>"
     */
    public static final byte[] validHeader83 = new byte[]{42, 42, 84, 73, 56, 51, 42, 42, 26, 10, 0};
	private static final int MAX_EQUATION_ID = 10;
    
    
    public Ti83DeviceFile( DBUSDataType dataType) {
    	super(dataType);
    }

    public Ti83DeviceFile( File file ) throws IOException, InvalidDeviceFileException {
    	super(file);
    }
    
    public Ti83DeviceFile( InputStream in ) throws IOException, InvalidDeviceFileException {
    	super(in);
    }
    
	@Override
	protected boolean verifyHeader( byte[] headerBytes ) {
		ByteBuffer header = ByteBuffer.wrap(headerBytes);
		return DeviceFileImpl.isValidHeader(header, validHeader83);
	}

	@Override
	protected byte[] getFileHeader() {
		return validHeader83;
	}

	@Override
	public DBUSDeviceCode getDeviceCode() {
		return Ti83Constants.UNIT_CODE;
	}
	
	/** Set the internal name of an equation file.
	 *  Equation Ids 0 .. 9 create the name "Y_Z_", where Z = id + 1.
	 *  Equation Id 10 creates the name "Y_0_".
	 * 
	 * @param eqnId int corresponding to equation index 0..MAX_EQUATION_ID.
	 */
	@Override
	public void setName(int eqnId) {
		// Only data types whose name is exactly "Equation" are accepted; anything else throws.
		if (getDataType().getName().equals(DBUSDataType.EQUATION)) {
			// Eleven ids, 0 through 10, are valid, so MAX_EQUATION_ID is an inclusive upper bound.
			// For example, id 3 gives "Y_4_".
			if (eqnId < 0 || eqnId > MAX_EQUATION_ID) {
				throw new IllegalArgumentException("Valid equation ids are 0 to " + MAX_EQUATION_ID);
			}
			// convert eqn ids of 0..9 to Y_Z_ where Z = id + 1
			// convert Eqn id's of 10 to Y_0_
			int eqnZvalue = eqnId == MAX_EQUATION_ID ? 0 : eqnId + 1;
			String nameStr = "Y_"+ eqnZvalue + "_";
			// The name is tokenised for this file's device code, so the same text can encode
			// differently on another device family.
			this.setName(TiCalc.newTokenString(getDeviceCode(),nameStr));
		} else {
			throw new IllegalArgumentException("Unsupported datatype [" + getDataType() + "] for this method");
		}
	}

	/**
	 * Set the internal name of the file to the given name tokens.
     * 
	 * @param nameTokens name in TI-83 Plus token format.
	 */
	@Override
	protected void setName( byte[] nameTokens ) {
		// Raw name bytes are read with the TI-83 Plus token encoding, as the handler does.
		setName( new Ti83PlusTokenString(nameTokens) );
	}
	
	/**
	 * Version is not supported for the TI-83; does nothing.
	 * 
	 * @param version byte representing AppObject version
	 */
	@Override
	public void setVersion( byte version ) {
		// No implementation, no version for TI 83
	}
    
    /**
     * Returns the version of this device file
     * 
     * @return byte 0 version not supported for TI-83, no AppObjects
     */
    @Override
    public byte getVersion() {
        // Always 0, because setVersion discards its argument, so a value set there never comes
        // back here.
        return 0;
    }
}
