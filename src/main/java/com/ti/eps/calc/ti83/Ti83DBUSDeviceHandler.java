package com.ti.eps.calc.ti83;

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
import com.ti.eps.calc.ti83Plus.Ti83PlusFontString;
import com.ti.eps.calc.ti83Plus.Ti83PlusTokenString;
import com.ti.eps.calc.z80.Z80DBUSDeviceHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class Ti83DBUSDeviceHandler extends Z80DBUSDeviceHandler {
	
	/**
	 * Compared against a sign-extended byte, so this only matches because 0x29 is below 0x80.
	 */
	private static final int SPACE_TOKEN = 0x29;
	
	@Override
	public DBUSDeviceCode getDeviceCode() {
		return Ti83Constants.UNIT_CODE;
	}

    @Override
    public DBUSController getDBUSController(DBUSPacketIOStream packetStream) {
    	return null;
    }
	/**
	 * Drops leading and trailing space tokens; e.g. {0x29, 0x29, a, b, 0x29} becomes {a, b}. Input
	 * that has fewer than two tokens, is all spaces, or has no space at either end comes back as
	 * the same array instance, not a copy.
	 */
	@Override
	public byte[] removeLeadingTrailingSpaceTokens(byte[] nameTokens) {
		final int numNameTokens = nameTokens.length;
		if( numNameTokens < 2 )
		{
			return(nameTokens);
		}
	   int leadingSpaceCount;
	   
	   for( leadingSpaceCount = 0; leadingSpaceCount < numNameTokens; leadingSpaceCount++ )
	   {
		   if( nameTokens[leadingSpaceCount] != SPACE_TOKEN )
		   {
			   break;
		   }
	   }
	   
	   int trailingSpaceCount;
	   for( trailingSpaceCount = 0; trailingSpaceCount < numNameTokens - leadingSpaceCount; trailingSpaceCount++ )
	   {
		   if( nameTokens[numNameTokens - 1 - trailingSpaceCount] != SPACE_TOKEN )
		   {
			   break;
		   }
	   }
	   
	   // An all-space name is left intact rather than reduced to an empty array.
	   if( (leadingSpaceCount == numNameTokens) || (0 == leadingSpaceCount + trailingSpaceCount) )
	   {
		   return( nameTokens );  //either all tokens are space or no space at either end
	   }
	   
	   // Only a name that actually had leading or trailing spaces reaches here, so the result is
	   // a new, shorter array.
	   byte[] temp = new byte[numNameTokens - leadingSpaceCount - trailingSpaceCount];
	   
	   int t;
	   for( t = 0; t < temp.length; t++ )
	   {
		   temp[t] = nameTokens[leadingSpaceCount++];
	   }
	   return( temp );
	}

	@Override
	public DBUSPacketFactory getPacketFactory() {
		return null;
	}
	
	/**
	 * The TI-83 handler builds its token and font strings with the TI-83 Plus classes.
	 */
	@Override
	public TokenString newTokenString(byte[] bytes) {
		return new Ti83PlusTokenString(bytes);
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
	
	@Override
	public DeviceFile newDeviceFile(DBUSDataType dataType) {
		return new Ti83DeviceFile(dataType);
	}
	
	@Override
	public DeviceFile parseDeviceFile(File file) throws IOException, InvalidDeviceFileException {
		return new Ti83DeviceFile(file);
	}

	@Override
	public DeviceFile parseDeviceFile(InputStream inStream)
			throws IOException, InvalidDeviceFileException {
		return new Ti83DeviceFile(inStream);
	}

	/**
	 * Files are recognised by the TI-83 header, not the TI-83 Plus one.
	 */
	@Override
	public boolean isValidHeader(ByteBuffer header) {
		return DeviceFileImpl.isValidHeader(header, Ti83DeviceFile.validHeader83);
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
