package com.ti.eps.calc.ti73;

import com.ti.eps.calc.dbus.DBUSCommand;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSPacket;
import com.ti.eps.calc.dbus.DBUSPacketFactory;
import com.ti.eps.calc.dbus.DBUSPacketRTS;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.dbus.DeviceString;

import java.util.logging.Logger;

/**
 * Builds DBUS packets to send to the TI-73
 *
 */
public class Ti73DBUSPacketFactory extends DBUSPacketFactory
{
    /**
     * Warnings from this factory go to a logger with this fixed name, not the class name.
     */
    private static final Logger LOGGER = Logger.getLogger("Ti73DBUSPackets");

    /**
     * Kept as an instance field, so each factory holds its own copy.
     */
    public final short FLASH_APP_SECTOR_SIZE = 0x80;

    /** Maximum length of a program name in bytes. */
    private final static int MAX_PROGRAM_NAME_LEN = 8;

    /**
     * One shared instance is handed to every caller of getGetDirectoryPacket, so callers must not
     * change its data.
     */
    public final DBUSPacket GETDIRPacket =  new DBUSPacket(Ti73Constants.PC_CODE,
            DBUSCommand.GET, new byte[] { 0x00, 0x00, Ti73Constants.DATA_TYPE_DIRECTORY.getValue(), 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00 });

    /**
     * Constructor
     */
    public Ti73DBUSPacketFactory()
    {
        super(Ti73Constants.PC_CODE);
    }

    /**
     * Creates a DBUSCommand.GET packet for a DBUS_GET_DIR packet
     * @return the newly created DBUSPacket
     */
    public DBUSPacket getGetDirectoryPacket()
    {
        return GETDIRPacket;
    }

    /**
     * Not supported for the TI-73.
     * @param dat - The device file to send
     * @return - always null
     */
    public DBUSPacket getSendDataObjectPacket(DeviceFile dat)
    {
        return null;
    }

    /**
     * creates a DBUSCommand.GET packet for a DBUS_PC_GET_DATA_OBJECT sub command
     * @param type - This inputs the extension of the TI-73 application
     * @param progName - The name of the application to get
     * @return The newly created DBUSPacket
     */
    public DBUSPacket getGetDataObjectPacket(DBUSDataType type, DeviceString progName)
    {
        // Layout: two zero bytes, the type at index 2, then up to eight name bytes at 3..10, zero
        // padded.
        byte[] data = new byte[11];
        data[2] = type.getValue();
        byte[] progBytes = progName.toBytes();
        // Names longer than eight bytes are cut to eight here; shorter ones leave trailing zeros.
        System.arraycopy(progBytes, 0, data, 3, Math.min(progBytes.length, MAX_PROGRAM_NAME_LEN));

        return new DBUSPacket(Ti73Constants.PC_CODE, DBUSCommand.GET, data);
    }

    /**
     * creates a DBUSCommand.GET packet for a DBUS_PC_GET_FLASH_OBJECT sub command
     * @param type The extension of the TI-73 application
     * @param progName The name of the application to get
     * @return the newly created DBUSPacket
     */
    public DBUSPacket getGetFlashObjectPacket(DBUSDataType type, DeviceString progName)
    {
        // Same layout as the data object request, plus two trailing zero bytes at 11 and 12.
        byte[] data = new byte[13];
        data[2] = type.getValue();
        byte[] progBytes = progName.toBytes();
        System.arraycopy(progBytes, 0, data, 3, Math.min(progBytes.length, MAX_PROGRAM_NAME_LEN));

        return new DBUSPacket(Ti73Constants.PC_CODE, DBUSCommand.GET, data);
    }

    /**
     * creates a DBUSCommand.DVL packet for a DBUS_PC_DELETE_VARIABLE sub command
     * @param varType the extension of the variable
     * @param delVar - The name of the application to delete
     * @return Newly created DBUSPacket
     */
    public DBUSPacket getDeleteVariablePacket(DBUSDataType varType, DeviceString delVar)
    {
        byte[] progBytes = delVar.toBytes();
        // Not truncated: the buffer grows with the name. A five byte name gives 5 + 4 = 9 bytes,
        // with a single zero after it.
        byte[] data = new byte[progBytes.length + 4];
        data[0] = 0x00;
        data[1] = 0x00;
        data[2] = varType.getValue();
        System.arraycopy(progBytes, 0, data, 3, progBytes.length);
        data[data.length - 1] = 0x00;

        return new DBUSPacket(Ti73Constants.PC_CODE, DBUSCommand.DVL, data);
    }

    /**
     * creates a DBUSCommand.EPL packet for a DBUS_PC_EXECUTE_PROGRAM_LINK sub command
     * @param type The extension of the program to execute
     * @param execProg The name of the program to execute
     *
     * @throws java.lang.IllegalArgumentException on a programName
     *         that is longer than 8 bytes.
     * @return the newly created DBUSPacket
     */
    public DBUSPacket getExecuteProgramLinkPacket(DBUSDataType type, DeviceString execProg)
    {
        byte[] progName = execProg.toBytes();
        // Unlike the GET requests, an overlong name is rejected here rather than truncated.
        if (progName.length > MAX_PROGRAM_NAME_LEN)
        {
            // The name bytes are logged in hex, as in "0x41 0x42", because they may not be
            // printable.
            StringBuffer buf = new StringBuffer();
            buf.append("programName = ");
            for (byte b : progName)
            {
                buf.append("0x");
                buf.append(Integer.toHexString(b & 0xff));
                buf.append(" ");
            }
            LOGGER.warning(buf.toString());
            throw new IllegalArgumentException(
                    "A TI-73 program name cannot be longer than "
                            + MAX_PROGRAM_NAME_LEN + " bytes progName='"
                            + execProg + "' length=" + progName.length);
        }

        byte[] data = new byte[11];
        data[2] = type.getValue();
        // The check above already bounds the length, so this copies the whole name.
        System.arraycopy(progName, 0, data, 3, Math.min(MAX_PROGRAM_NAME_LEN, progName.length));

        return new DBUSPacket(Ti73Constants.PC_CODE, DBUSCommand.EPL, data);
    }

    /**
     * Creates a DBUSCommand.RTS packet for the TI-73
     * <br>
     * <p>
     * The page load address must lie in 0x4000 - 0x7FFF.
     * @param length - Length of the RTS command
     * @param flashPageToErase - Flash page to erase
     * @param pageLoadAddr - Address to load the page
     * @param totalPages - Total number of pages
     * @return the newly created DBUSPacket
     */
    public DBUSPacketRTS getRequestToSendFlashApp(short length, byte flashPageToErase,
        short pageLoadAddr, byte totalPages)
    {
        // pageLoadAddr is a signed short, so an address of 0x8000 or more arrives negative and
        // fails the first test.
        if (pageLoadAddr < 0x4000 ||
                pageLoadAddr >= 0x8000)
            throw new IllegalArgumentException(
                    "pageLoadAddress out of range " + pageLoadAddr);

        // Differs from getRequestToSendBaseCode only in this leading byte and in the address
        // check, which base code lacks.
        return new Ti73DBUSPacketRTS(Ti73Constants.DATA_TYPE_FLASHAPP.getValue(),
                length, flashPageToErase, pageLoadAddr, totalPages);
    }

    /**
     * Creates a DBUSCommand.RTS packet for the TI-73
     * @param length The number of bytes
     * @param flashPageToErase Flash page to erase
     * @param pageLoadAddr Address to load the page
     * @param totalPages Total number of pages
     * @return the newly created DBUSPacket
     */
    public DBUSPacketRTS getRequestToSendBaseCode(short length, byte flashPageToErase, short pageLoadAddr, byte totalPages)
    {
        return new Ti73DBUSPacketRTS(Ti73Constants.DATA_TYPE_BASE_CODE.getValue(),
                length, flashPageToErase, pageLoadAddr, totalPages);
    }

    /**
     * Creates a DBUSCommand.XDP packet for the TI-73
     * @param data The bytes of data to send
     * @return The newly created DBUSPacket
     */
    public DBUSPacket getTransmitDataPacket(byte[] data)
    {
        return new DBUSPacket(Ti73Constants.PC_CODE, DBUSCommand.XDP, data);
    }

    /**
     * Creates a DBUSCommand.SIOA packet for the TI-73
     * @param pageAndHighAddr The page and high address bytes
     * @return The newly created DBUSPacket
     */
    public DBUSPacket getSetIOAddressPacket(byte[] pageAndHighAddr)
    {
        return new DBUSPacket(Ti73Constants.PC_CODE, DBUSCommand.SIOA, pageAndHighAddr);
    }

    /**
     * Creates a DBUSCommand.SKY packet for the TI-73
     * @param keyCode The key code to send
     * @return The newly created DBUSPacket
     */
    public DBUSPacket getSendKeyPacket(byte keyCode)
    {
        // The key code is always followed by a single zero byte.
        return new DBUSPacket(Ti73Constants.PC_CODE, DBUSCommand.SKY, new byte[] { keyCode, 0 });
    }
}
