/*
 * Supplies the TI-83 Plus family's pieces to the Z80 link layer: the unit device code, one packet
 * factory kept for the handler's life, a controller built around a given packet stream, and token
 * strings, font strings and device files in TI-83 Plus formats. The space-trimming method works on
 * raw name tokens and returns either the caller's array or a trimmed copy.
 */
package com.ti.eps.calc.ti83Plus;

import com.ti.eps.calc.dbus.DBUSCommand;
import com.ti.eps.calc.dbus.DBUSController;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSPacketFactory;
import com.ti.eps.calc.dbus.DBUSPacketIOStream;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.dbus.DeviceFileImpl;
import com.ti.eps.calc.dbus.FontString;
import com.ti.eps.calc.dbus.TokenString;
import com.ti.eps.calc.dbus.exceptions.InvalidDeviceFileException;
import com.ti.eps.calc.z80.Z80DBUSDeviceHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class Ti83PlusDBUSDeviceHandler extends Z80DBUSDeviceHandler {
	/**
	 * One factory is built per handler and returned on every getPacketFactory call, so all packets
	 * made through this handler share it.
	 */
	private Ti83PlusDBUSPacketFactory packetFactory = 
		new Ti83PlusDBUSPacketFactory();

	
	private static final int SPACE_TOKEN = 0x29;
	
	@Override
	public DBUSDeviceCode getDeviceCode() {
		return Ti83PlusConstants.UNIT_CODE;
	}

	@Override
	public DBUSPacketFactory getPacketFactory() {
		return packetFactory;
	}
	
	/**
	 * Answers true only for ACK, DONE, CHK and RDY, and false for every other command.
	 */
	@Override
	protected boolean lengthIsPayload(DBUSCommand cmd) {
		return DBUSCommand.ACK.equals(cmd) ||
				DBUSCommand.DONE.equals(cmd) ||
				DBUSCommand.CHK.equals(cmd) ||
				DBUSCommand.RDY.equals(cmd);
	}
	
    /**
     * Each call builds a new controller tied to the given stream and to this handler.
     */
    @Override
    public DBUSController getDBUSController(DBUSPacketIOStream packetStream) {
    	return new Ti83PlusDBUSController(packetStream, this);
    }
	
	@Override
	public TokenString newTokenString(byte[] bytes) {
		return new Ti83PlusTokenString(bytes);
	}

	/**
	 * Strips leading and trailing space tokens; e.g. {0x29, a, b, 0x29} becomes {a, b}. Names
	 * shorter than two tokens, names made only of spaces, and names with no space at either end
	 * are returned as the same array instance.
	 */
	@Override
	public byte[] removeLeadingTrailingSpaceTokens(byte[] nameTokens) {
		final int numNameTokens = nameTokens.length;
		if( numNameTokens < 2 )
		{
			return(nameTokens);
		}
	   int leadingSpaceCount;
	   
	   // Counts spaces from the front, stopping at the first non-space or running to the end when
	   // every token is a space.
	   for( leadingSpaceCount = 0; leadingSpaceCount < numNameTokens; leadingSpaceCount++ )
	   {
		   if( nameTokens[leadingSpaceCount] != SPACE_TOKEN )
		   {
			   break;
		   }
	   }
	   
	   int trailingSpaceCount;
	   // Counts from the back but never past the leading spaces, so no token is counted twice;
	   // e.g. {0x29, a, b, 0x29, 0x29} gives leading 1, trailing 2.
	   for( trailingSpaceCount = 0; trailingSpaceCount < numNameTokens - leadingSpaceCount; trailingSpaceCount++ )
	   {
		   if( nameTokens[numNameTokens - 1 - trailingSpaceCount] != SPACE_TOKEN )
		   {
			   break;
		   }
	   }
	   
	   if( (leadingSpaceCount == numNameTokens) || (0 == leadingSpaceCount + trailingSpaceCount) )
	   {
		   return( nameTokens );  //either all tokens are space or no space at either end
	   }
	   
	   // A new array is built only when at least one leading or trailing space was found.
	   byte[] temp = new byte[numNameTokens - leadingSpaceCount - trailingSpaceCount];
	   
	   int t;
	   // leadingSpaceCount doubles as the read index; with leading 1 and trailing 2 in a
	   // five-token name, temp gets two slots filled from indexes 1 and 2.
	   for( t = 0; t < temp.length; t++ )
	   {
		   temp[t] = nameTokens[leadingSpaceCount++];
	   }
	   return( temp );
	}

	@Override
	public TokenString newTokenString(ByteBuffer buffer) {
		return new Ti83PlusTokenString(buffer);
	}

	@Override
	public FontString newFontString(byte[] bytes) {
		return new Ti83PlusFontString(bytes);
	}

	@Override
	public FontString newFontString(ByteBuffer buffer) {
		return new Ti83PlusFontString(buffer);
	}
	
	/**
	 * Both new and parsed files are Ti83PlusDeviceFile, the only type the packet factory's send
	 * method accepts.
	 */
	@Override
	public DeviceFile newDeviceFile(DBUSDataType dataType) {
		return new Ti83PlusDeviceFile(dataType);
	}
	
	@Override
	public DeviceFile parseDeviceFile(File file) throws IOException, InvalidDeviceFileException {
		return new Ti83PlusDeviceFile(file);
	}

	@Override
	public DeviceFile parseDeviceFile(InputStream inStream)
			throws IOException, InvalidDeviceFileException {
		return new Ti83PlusDeviceFile(inStream);
	}

	@Override
	public boolean isValidHeader(ByteBuffer header) {
		return DeviceFileImpl.isValidHeader(header, Ti83PlusDeviceFile.validHeader83P);
	}

	@Override
	public TokenString newTokenString(String nameString) {
		return new Ti83PlusTokenString(nameString);
	}

	@Override
	public FontString newFontString(String nameString) {
		return new Ti83PlusFontString(nameString);
	}
}
