/*
 * Builds outgoing link packets for the TI-83 Plus family, each stamped with the PC-to-calculator
 * device code. Name-based requests lay out two zero bytes, a one-byte data type code, then the
 * name tokens, with names capped or rejected at eight tokens. Send packets accept only
 * Ti83PlusDeviceFile objects, and flash and base-code transfers yield Ti83PlusDBUSPacketRTS
 * packets.
 */
package com.ti.eps.calc.ti83Plus;

import com.ti.eps.calc.dbus.DBUSCommand;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSPacket;
import com.ti.eps.calc.dbus.DBUSPacketFactory;
import com.ti.eps.calc.dbus.DBUSPacketRTS;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.dbus.DeviceString;

import java.util.logging.Logger;

public class Ti83PlusDBUSPacketFactory extends DBUSPacketFactory {

    private static final Logger LOGGER = Logger.getLogger( "Ti83PlusDBUSPacketFactory" );
	private static final int MAX_NAME_LEN = 8;
	/**
	 * Built once per factory and handed out on every call, so all callers share this one instance.
	 */
	public final DBUSPacket GETDIRPacket = new DBUSPacket(Ti83PlusConstants.PC_CODE, DBUSCommand.GET, new byte[] {
        0x00, 0x00, 0x19, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
	
	public Ti83PlusDBUSPacketFactory() {
		super(Ti83PlusConstants.PC_CODE);
	}

	@Override
	public DBUSPacket getGetDirectoryPacket() {
		return GETDIRPacket;
	}

	@Override
	public DBUSPacket getSendDataObjectPacket(DeviceFile deviceFile) {
		// Files of any other type are rejected before the SEND packet is built, since it needs the
		// TI-83 Plus file type.
		if(!(deviceFile instanceof Ti83PlusDeviceFile)) {
			throw new IllegalArgumentException("file must be a TI-83Plus family file");
		}
		return new Ti83PlusDBUSPacketSEND((Ti83PlusDeviceFile)deviceFile);
	}

	@Override
	public DBUSPacket getGetDataObjectPacket(DBUSDataType dataType,
			DeviceString fileName) {
		// Eleven bytes: two zeros, the type code at index 2, then an eight-byte name field; e.g. a
		// three-token name fills indexes 3 to 5 and leaves 6 to 10 zero. Longer names are cut to
		// eight tokens without error.
		final int CMD_DATA_LEN = 2 + 1 + MAX_NAME_LEN;
		byte[] cmdData = new byte[CMD_DATA_LEN];
		cmdData[2] = dataType.getValue();
		byte[] fileNameBytes = fileName.toBytes();
		
        System.arraycopy(fileNameBytes, 0, cmdData, 3, Math.min(fileNameBytes.length,
            MAX_NAME_LEN));
		return new DBUSPacket(Ti83PlusConstants.PC_CODE, DBUSCommand.GET, cmdData);
	}

	@Override
	public DBUSPacket getGetFlashObjectPacket(DBUSDataType dataType,
			DeviceString fileName) {
		// Same layout as the data-object request plus two trailing bytes that stay zero, 13 bytes
		// in all.
		final int CMD_DATA_LEN = 2 + 1 + MAX_NAME_LEN + 2;
			byte[] cmdData = new byte[CMD_DATA_LEN];
			cmdData[2] = dataType.getValue();
			byte[] fileNameBytes = fileName.toBytes();
			
	        System.arraycopy(fileNameBytes, 0, cmdData, 3, Math.min(fileNameBytes.length,
	           MAX_NAME_LEN));
			return new DBUSPacket(Ti83PlusConstants.PC_CODE, DBUSCommand.GET, cmdData);
	}

	@Override
	public DBUSPacket getDeleteVariablePacket(DBUSDataType dataType,
			DeviceString fileName) {
		byte[] tokens = fileName.toBytes();
		// The name is neither padded nor capped here: the packet is sized to the tokens plus a
		// zero terminator, e.g. five tokens give 2 + 1 + 5 + 1 = 9 bytes.
		byte[] cmdData = new byte[tokens.length + 2 + 1 + 1];
		int i = 0;
		cmdData[i++] = 0;
		cmdData[i++] = 0;
		cmdData[i++] = dataType.getValue();
		System.arraycopy(tokens, 0, cmdData, i, tokens.length);
		i += tokens.length;
		cmdData[i] = 0;
		return new DBUSPacket(Ti83PlusConstants.PC_CODE, DBUSCommand.DVL, cmdData);
	}

	@Override
	public DBUSPacket getExecuteProgramLinkPacket(DBUSDataType dataType,
			DeviceString progName) {
		byte[] nameBytes = progName.toBytes();
		// Over-long names are logged as hex bytes and rejected, so the copy below never truncates.
		if (nameBytes.length > MAX_NAME_LEN) {
			StringBuffer buf = new StringBuffer();
			buf.append("programName = ");
			for ( byte b : nameBytes) {
				buf.append( "0x");
				buf.append( Integer.toHexString( b & 0xff) );
				buf.append(" ");
			}
			LOGGER.warning( buf.toString() );
			throw new IllegalArgumentException("A TI-83 Plus program name cannot be longer than " + MAX_NAME_LEN + " tokens " +
					"progName='" + progName + "' length=" + nameBytes.length);			
		}

		byte[] cmdData = new byte[2 + 1 + MAX_NAME_LEN];
		int i = 0;
		cmdData[i++] = 0;
		cmdData[i++] = 0;
		cmdData[i++] = dataType.getValue();
		System.arraycopy(nameBytes,0,cmdData, i, Math.min(MAX_NAME_LEN, nameBytes.length));

		return new DBUSPacket(Ti83PlusConstants.PC_CODE, DBUSCommand.EPL, cmdData);
	}
	
	@Override
	public DBUSPacketRTS getRequestToSendFlashApp(short sectorSize, byte pageNum,
			short pageOffset, byte blockFlag) {
		// The load address must fall from 0x4000 through 0x7FFF, one APP_SLOT_SIZE block above
		// zero; base-code requests below get no such check.
		if ( pageOffset < Ti83PlusConstants.APP_SLOT_SIZE || pageOffset >= 2 * Ti83PlusConstants.APP_SLOT_SIZE) {
			throw new IllegalArgumentException("pageLoadAddress out of range " + pageOffset);
		}
		return new Ti83PlusDBUSPacketRTS( Ti83PlusConstants.DATA_TYPE_CODE_FLASHAPP,
				sectorSize, pageNum, pageOffset, blockFlag );
	}

	@Override
	public DBUSPacketRTS getRequestToSendBaseCode( short sectorSize,
			byte pageNum, short pageOffset, byte blockFlag ) {
		return new Ti83PlusDBUSPacketRTS( Ti83PlusConstants.DATA_TYPE_CODE_BASE_CODE,
				sectorSize, pageNum, pageOffset, blockFlag );
	}
	
	@Override
	public DBUSPacket getTransmitDataPacket(byte[] data) {
		return new DBUSPacket( Ti83PlusConstants.PC_CODE, DBUSCommand.XDP, data);
	}
	@Override
	public DBUSPacket getSetIOAddressPacket(byte[] data) {
		return new DBUSPacket( Ti83PlusConstants.PC_CODE, DBUSCommand.SIOA, data);
	}
	@Override
	public DBUSPacket getSendKeyPacket(byte key) {
		// The key code goes in the first of two data bytes; the second stays zero.
		return new DBUSPacket( Ti83PlusConstants.PC_CODE, DBUSCommand.SKY, new byte[] { key, 0 } );
	}
}
