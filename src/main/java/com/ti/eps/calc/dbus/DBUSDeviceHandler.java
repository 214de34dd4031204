package com.ti.eps.calc.dbus;

import com.ti.eps.calc.dbus.exceptions.InvalidDeviceFileException;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathConverter;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.math.equation.EquationHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;

/**
 * One implementation per device family. DBUSDeviceRegistry keeps a single instance per byte slot
 * and returns that same instance to every caller. Its findDeviceFileHandler passes one ByteBuffer
 * to each handler in slot order, so isValidHeader should leave the buffer's position where it
 * found it. Otherwise later handlers test from a moved position.
 */
public interface DBUSDeviceHandler
{

    /**
     * DBUSDeviceRegistry never reads this value; it places handlers in fixed byte slots of its
     * own.
     */
    public DBUSDeviceCode getDeviceCode ();

    /**
     * Parses a bytebuffer and creates and returns a valid DBUSPacket object from it.
     * 
     * The ByteBuffer's position should start at 0 and end immediately after the DBUSPacket.
     * 
     * @param buffer
     * @return DBUSPacket object
     */
    public DBUSPacket parsePacket (java.nio.ByteBuffer buffer);

    /**
     * Creates and returns a valid DBUSController based on a DBUSPacketIOStream object.
     * 
     * @param stream
     * @return DBUSController object
     */
    public DBUSController getDBUSController (DBUSPacketIOStream stream);

    /**
     * Returns a valid DBUSPacketFactory object.
     * 
     * @return DBUSPacketFactory Object
     */
    public DBUSPacketFactory getPacketFactory ();

    // *****************************************************
    // ******** TokenString Handling Methods ************
    // *****************************************************

    /**
     * Creates and returns a valid TokenString object from a byte buffer
     * 
     * @param buf
     * @return TokenString Object
     */
    public TokenString newTokenString (byte[] buf);

    /**
     * Creates and returns a valid TokenString object from a bytebuffer
     * 
     * @param buf
     * @return TokenString Object
     */
    public TokenString newTokenString (java.nio.ByteBuffer buf);

    /**
     * Creates and returns a valid TokenString object from the string parameter. The string
     * parameter does NOT have leading or trailing Tokens. The returned TokenString object DOES have
     * the leading and trailing tokens.
     * 
     * @param str
     * @return TokenString object
     */
    public TokenString newTokenString (String str);

    /**
     * Returns a newly constructed TokenString Object created from a string, with the
     * DataType set.
     * 
     * @param dataType
     * @param str
     * @return TokenString Object
     */
    public TokenString newTokenString (DBUSDataType dataType, String str);

    // *****************************************************
    // ******** FontString Handling Methods ************
    // *****************************************************
    /**
     * Creates and returns a valid FontString object based on parameter of type byte[].
     * 
     * @param buf
     * @return FontString Object
     */
    public FontString newFontString (byte[] buf);

    /**
     * Creates and returns a valid FontString object based on parameter of type
     * java.nio.ByteBuffer.
     * 
     * @param buf
     * @return FontString Object
     */
    public FontString newFontString (java.nio.ByteBuffer buf);

    /**
     * Creates and returns a valid FontString object based on parameter of a string such as "Hello".
     * 
     * @param str
     * @return FontString Object
     */
    public FontString newFontString (String str);

    // *****************************************************
    // ******** DeviceFile Handling Methods ************
    // *****************************************************
    /**
     * Creates and returns an empty DeviceFile
     * 
     * 
     * @param dataType
     * @return
     */
    public DeviceFile newDeviceFile (DBUSDataType dataType);

    /**
     * Parses an external file provided and returns a DeviceFile object from it.
     * 
     * @param file
     * @return
     * @throws IOException
     * @throws InvalidDeviceFileException
     */
    public DeviceFile parseDeviceFile (File file) throws IOException, InvalidDeviceFileException;

    /**
     * Builds a DeviceFile object from a byte stream.
     * 
     * @param stream
     * @return DeviceFile object
     * @throws IOException
     * @throws InvalidDeviceFileException
     */
    public DeviceFile parseDeviceFile (InputStream stream) throws IOException,
            InvalidDeviceFileException;

    // *****************************************************
    // ***** DeviceFile Header Validation ***********
    // *****************************************************

    public boolean isValidHeader (ByteBuffer buffer);

    // *****************************************************
    // ******** DBUSDataType Handling Methods ************
    // *****************************************************

    public DBUSDataType findDataType (String name);

    // *****************************************************
    // *********** Utility Methods ***
    // *****************************************************

    /**
     * Removes leading and trailing space tokens from a byte array.
     * 
     * @param srcBuf
     * @return
     */
    public byte[] removeLeadingTrailingSpaceTokens (byte[] srcBuf);

    public EquationHandler newEquationHandler (Reader reader);

    public EquationHandler newEquationHandler (InputStream is);

    public MathNumber newMathNumber (double val);

    public MathNumber newMathNumber (String val);

    public MathContext getMathContext ();

    public MathConverter getMathConverter ();

}
