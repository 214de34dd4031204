/*
 * Reads and writes 8-bit device files laid out as a header of FILE_HEADER_LEN bytes, a comment of
 * FILE_COMMENT_LEN bytes, a 2-byte file block length, a length-prefixed message block that holds
 * the data type and a name of MAX_NAME_LEN bytes, a length-prefixed datablock and a 2-byte
 * checksum. parseFile walks that layout in order, checking the header through verifyHeader and
 * decoding the message block through parseMsgBlock1, while save rebuilds the same layout from
 * getFileHeader, getMsgBlock1 and the datablock. For real lists, getData and setData convert the
 * datablock to and from MathNumbers: a 2-byte count, low byte first, then fixed-width device
 * numbers. Subclasses supply the header bytes, the header check and the byte-name setter.
 */
package com.ti.eps.calc.z80;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSDeviceHandler;
import com.ti.eps.calc.dbus.DeviceFileImpl;
import com.ti.eps.calc.dbus.DeviceString;
import com.ti.eps.calc.dbus.exceptions.InvalidDeviceFileException;
import com.ti.eps.calc.math.MathConverter;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.z80.math.Z80Number;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Contains 8-bit device stuff common to all devices.
 *
 */
public abstract class Z80DeviceFile extends DeviceFileImpl
{
    private static final Logger LOGGER = Logger.getLogger("Z80DeviceFile");
    /**
     * Names longer than this are rejected by setName, except for three data types; getMsgBlock1
     * pads or cuts every name to exactly this width when saving.
     */
    public static final int MAX_NAME_LEN = 8;
    public static final int FILE_COMMENT_LEN = 42;
    protected static final int FILE_HEADER_LEN = 11;
    protected static final int SIZE_LEN = 2;
    protected static final int CHECKSUM_LEN = 2;
    /**
     * Capacity of the scratch buffer that save hands to getMsgBlock1; only the bytes actually put
     * are written, which is 11 (2 + 1 + 8) for the base getMsgBlock1.
     */
    protected static final int MAX_MSG_BLOCK1_LEN = 32;

    /**
     * New files start with FILE_COMMENT_LEN zero bytes, so save writes a blank comment when none
     * was set; parsed files keep the comment read by parseFile.
     */
    private byte[] fileComment;

    /**
     * Constructor
     *
     * @param type of the device file.
     */
    public Z80DeviceFile(DBUSDataType type)
    {
        super(type);
        fileComment = new byte[FILE_COMMENT_LEN];
    }

    /**
     * Constructor that parses the specified file.
     *
     * @param file to parse
     * @throws IOException on file read error.
     * @throws InvalidDeviceFileException on errored device files.
     */
    public Z80DeviceFile(File file) throws InvalidDeviceFileException, IOException
    {
        super(file);
    }

    /**
     * Constructor that parses the specified InputStream.
     *
     * @param inputStream to parse.
     * @throws InvalidDeviceFileException on errored device files.
     * @throws IOException on file read error
     */
    public Z80DeviceFile(InputStream inputStream) throws InvalidDeviceFileException, IOException
    {
        super(inputStream);
    }

    /**
     * Set the device string name of this device file.
     *
     * @param name is the new name.
     */
    @Override
    public void setName(DeviceString name)
    {
        // The length check is skipped for the three named data types and for a null name, so those
        // always reach super.setName.
        String dataTypeName = getDataType().getName();
        if(!"Window Range".equals(dataTypeName) &&
           !"Table Setup".equals(dataTypeName) &&
           !"User Zoom Window".equals(dataTypeName) &&
           name != null &&
           name.toBytes().length > MAX_NAME_LEN)
        {
            String msg = "Device file name too long.  name=" + name + " len=" +
               name.toBytes().length + " max=" + MAX_NAME_LEN;
            RuntimeException re = new IllegalArgumentException(msg);
            re.printStackTrace();
            throw re;
        }
        else
        {
            super.setName(name);
        }
    }

    /**
     * Returns the object name of the device file.
     *
     * @return the object name of the device file.
     */
    public String getObjectName()
    {
        String objectName;
        // Only REAL_LIST is handled; every other data type throws.
        if(getDataType().getName().equals(DBUSDataType.REAL_LIST))
        {
            objectName = getName().toAscii();
            // "theta" becomes "T" before the L1 to L6 test; for any other list the first "L" is
            // removed, so "LDATA" becomes "DATA" while "L3" stays "L3".
            objectName = objectName.replaceAll("theta", "T");

            if(objectName.equals("L1")  |
               objectName.equals("L2")  |
               objectName.equals("L3")  |
               objectName.equals("L4")  |
               objectName.equals("L5")  |
               objectName.equals("L6"))
            {
                //L1 to L6 keep their name
            }
            else
            {
                //Other lists drop the leading L
                objectName = objectName.replaceFirst("L", "");
            }
        }
        else
        {
            throw new IllegalArgumentException("Unsupported data type");
        }

        return objectName;
    }

    /**
     * Returns the object data of the device file.
     *
     * @return the object data of the device file.
     */
    public Object getData()
    {
        Object data;
        if(getDataType().getName().equals(DBUSDataType.REAL_LIST))
        {
            data = createListData();
        }
        else
        {
            throw new IllegalArgumentException("Unsupported data type");
        }

        return data;
    }

    /**
     * Sets the object data of the device file.
     *
     * @param data to set in device file
     */
    public void setData(Object data)
    {
        if(getDataType().getName().equals(DBUSDataType.REAL_LIST))
        {
            setListData(data);
        }
        else
        {
            throw new IllegalArgumentException("Unsupported data type");
        }
    }

    private void setListData(Object data) throws IllegalArgumentException
    {
        // Both the data type and the argument are checked, so a non-List argument throws before
        // any bytes are built.
        if(!DBUSDataType.REAL_LIST.equals(getDataType().getName()) || !(data instanceof List))
        {
            throw new IllegalArgumentException("Unsupported data type");
        }

        byte[] realListbytes = getRealListBytes((List)data, getDeviceCode());
        setDatablock(realListbytes);
    }

    private static byte[] getRealListBytes(List<Number> listData, DBUSDeviceCode deviceCode)
    {
        // The element width is found by encoding ZERO and measuring the result; if each real takes
        // 9 bytes, a 3-element list gives 2 + 27 = 29 bytes beginning 0x03, 0x00.
        MathConverter mathConverter = TiCalc.getDeviceHandler(DBUSDeviceCode.UNIT_83PLUS).getMathConverter();
        int realBytesLength = mathConverter.deviceFromMathNumber(Z80Number.ZERO, deviceCode).length;
        int offset = 0;
        final int size = 2 + (realBytesLength * listData.size());
        byte[] realListbytes = new byte[size];
        // Only the low 16 bits of the element count are stored, low byte first, matching what
        // createListData reads back.
        realListbytes[offset++] = (byte)(listData.size() & 0xff);
        realListbytes[offset++] = (byte)((listData.size() >> 8) & 0xff);
        for(int index = 0; index < listData.size(); index++)
        {
            // Each element is cast to MathNumber, so a list holding plain Number objects fails
            // here with a ClassCastException.
            mathConverter.deviceFromMathNumber(
               (MathNumber)listData.get(index), realListbytes, offset, deviceCode);
            offset += realBytesLength;
        }
        return realListbytes;
    }

    private List<MathNumber> createListData() throws IllegalArgumentException
    {
        if(!DBUSDataType.REAL_LIST.equals(getDataType().getName()))
        {
            throw new IllegalArgumentException("Unsupported data type");
        }

        DBUSDeviceHandler deviceHandler = TiCalc.getDeviceHandler(getDeviceCode());
        MathConverter mathConverter = deviceHandler.getMathConverter();
        // The width is measured by encoding 0.0 with this device's own handler, so decoding uses
        // the same element size the converter produces.
        int realBytesLength = mathConverter.deviceFromMathNumber(deviceHandler.newMathNumber(0.0), getDeviceCode()).length;
        List<MathNumber> mathNumbers = new ArrayList<MathNumber>();
        int offset = 0;
        byte[] dataBlock = getDatablock();
        if(dataBlock == null || dataBlock.length < 2)
        {
            throw new IllegalArgumentException("List data block too short");
        }
        // The count is little-endian: bytes 0x05, 0x01 give 5 + 256 = 261.
        int length = (dataBlock[offset++] & 0xff) + 256*(dataBlock[offset++] & 0xff);
        // The product is computed as a long so that a large count times the width cannot overflow
        // int. The check guarantees the loop never reads past the block; 261 elements of 9 bytes
        // need 2349 bytes after the two count bytes.
        if((long)length * realBytesLength > dataBlock.length - offset)
        {
            throw new IllegalArgumentException("List length exceeds data block size. length=" +
               length + " datablock=" + dataBlock.length);
        }
        for(int i = 0; i < length; i++)
        {
            MathNumber mathNumber = mathConverter.mathNumberFromDevice(dataBlock, offset);
            offset += realBytesLength;
            mathNumbers.add(mathNumber);
        }

        return mathNumbers;
    }

    /**
     * Sets the datablock.
     *
     * @param datablock to set
     * @param prependLength true to prepend the length of the datablock as its first two bytes.
     */
    public void setDatablock(byte[] datablock, boolean prependLength)
    {
        // With prependLength, a 300-byte block gets 0x2C, 0x01 in front; sizes above 65535 keep
        // only their low 16 bits.
        if(prependLength)
        {
            int size = datablock.length;
            byte[] datablockWithLength = new byte[size + SIZE_LEN];
            datablockWithLength[0] = (byte)(size & 0xff);
            datablockWithLength[1] = (byte)((size >> 8) & 0xff);
            System.arraycopy(datablock, 0, datablockWithLength, SIZE_LEN, size);
            datablock = datablockWithLength;
        }
        setDatablock(datablock);
    }

    /**
     * Returns the held array itself, so a caller's changes to it show up in what save writes.
     */
    public byte[] getFileComment()
    {
        return fileComment;
    }

    /**
     * Null or over-long comments are rejected; shorter ones are copied into a zero-filled 42-byte
     * array, so a 10-byte comment gains 32 trailing zeros. An exact 42-byte array is kept as
     * given, not copied.
     */
    public void setFileComment(byte[] fileComment)
    {
        if(fileComment == null || fileComment.length > FILE_COMMENT_LEN)
        {
            throw new IllegalArgumentException("Invalid file comment");
        }

        if(fileComment.length < FILE_COMMENT_LEN)
        {
            byte[] fileCommentTmp = new byte[FILE_COMMENT_LEN];
            System.arraycopy(fileComment, 0, fileCommentTmp, 0, fileComment.length);
            fileComment = fileCommentTmp;
        }
        this.fileComment = fileComment;
    }

    protected abstract boolean verifyHeader(byte[] fileHeader);

    /**
     * Parses the input stream.
     *
     * @param inputStream to parse
     * @throws InvalidDeviceFileException on errored file.
     * @throws IOException on read error.
     */
    protected void parseFile(InputStream inputStream) throws InvalidDeviceFileException, IOException
    {
        BufferedInputStream input = null;
        try
        {
            int bytesRead;
            input = new BufferedInputStream(inputStream);
            byte[] fileHeader = new byte[FILE_HEADER_LEN];
            // A read that returns -1 means the stream was empty and raises
            // InvalidDeviceFileException; any other short count raises BufferUnderflowException.
            if((bytesRead = input.read(fileHeader)) < FILE_HEADER_LEN)
            {
                if(bytesRead == -1)
                {
                    throw new InvalidDeviceFileException("End of file while reading header");
                }
                throw new BufferUnderflowException();
            }

            if(!verifyHeader(fileHeader))
            {
                // The name is only used in the log and exception message; the file reference is
                // then cleared before the throw.
                String name = (getFile()!=null ? getFile().toString() : "InputStream");
                String headerStr = Z80Utils.byteArrayToHexString(fileHeader);
                String msg = "Invalid header found in the file, halting parsing of the file:"
                   + name + " header=" + headerStr;
                LOGGER.info(msg);
                setFile(null);
                throw new InvalidDeviceFileException(msg);
            }

            // The reads follow the saved layout: comment, file block length (discarded), message
            // block length and block, datablock length and block, then the checksum, which is
            // consumed but not compared. The return values of these reads are not checked.
            fileComment = new byte[FILE_COMMENT_LEN];
            input.read(fileComment);
            byte[] tempData = new byte[SIZE_LEN];
            input.read(tempData);
            tempData = new byte[SIZE_LEN];
            input.read(tempData);
            tempData = new byte[Z80Utils.toInt(tempData)];
            input.read(tempData);
            // The message block is parsed before the datablock is read, so the data type and name
            // are set by the time setDatablock runs.
            parseMsgBlock1(ByteBuffer.wrap(tempData));
            tempData = new byte[SIZE_LEN];
            input.read(tempData);
            tempData = new byte[Z80Utils.toInt(tempData)];
            input.read(tempData);
            setDatablock(tempData);
            tempData = new byte[CHECKSUM_LEN];
            input.read(tempData);
        }
        finally
        {
            // Closing the BufferedInputStream also closes the caller's stream.
            if(input != null)
            {
                input.close();
            }
        }
    }

    protected void parseMsgBlock1(ByteBuffer buffer) throws InvalidDeviceFileException
    {
        // Skips the 2-byte datablock size that getMsgBlock1 writes first, then reads the type byte
        // and a name of MAX_NAME_LEN bytes; a type code unknown for this device raises
        // InvalidDeviceFileException.
        buffer.getShort();
        byte value = buffer.get();
        DBUSDataType deviceDataType = DBUSDataType.find(getDeviceCode(), value);
        if(deviceDataType == null)
        {
            throw new InvalidDeviceFileException(
               "Invalid dataType=0x" + Integer.toHexString(value));
        }
        setDataType(deviceDataType);
        byte[] name = new byte[Z80DeviceFile.MAX_NAME_LEN];
        buffer.get(name);
        setName(name);
    }

    protected abstract void setName(byte[] name);

    /**
     * Always true in this class; save checks it first, so a subclass can make save refuse by
     * returning false.
     */
    protected boolean isValid()
    {
        return true;
    }

    /**
     * Writes the state of this device file to the specified output stream.
     *
     * @param outputStream to which to save file state.
     * @throws IOException on write error.
     */
    public void save(OutputStream outputStream) throws IOException
    {
        if(!isValid())
        {
            throw new IllegalStateException("Device file data is not valid. Cannot save");
        }

        // Sum of unsigned byte values over the message block size, message block, datablock size
        // and datablock. The comment and the file block length are not included.
        int checksum = 0;
        outputStream.write(getFileHeader());
        byte[] fileComment = getFileComment();
        if(fileComment == null)
        {
            fileComment = new byte[FILE_COMMENT_LEN];
        }
        outputStream.write(fileComment);
        byte[] msgBlock1 = new byte[MAX_MSG_BLOCK1_LEN];
        ByteBuffer bbuffer = ByteBuffer.wrap(msgBlock1);
        // Little-endian order makes the datablock size inside the message block come out low byte
        // first, like the other size fields.
        bbuffer.order(ByteOrder.LITTLE_ENDIAN);
        getMsgBlock1(bbuffer, getDatablock().length);
        // After flip, remaining() equals the number of bytes getMsgBlock1 put, which sets how much
        // of the 32-byte buffer is written.
        bbuffer.flip();
        int msgBlockSize = bbuffer.remaining();
        int datablockSize = getDatablock().length;
        // The file block covers both size fields and both blocks; an 11-byte message block and a
        // 29-byte datablock give 2 + 11 + 2 + 29 = 44.
        int fileBlockSize = SIZE_LEN + msgBlockSize + SIZE_LEN + datablockSize;
        outputStream.write(Z80Utils.toByteArray(fileBlockSize, new byte[SIZE_LEN]));
        byte[] byteArrayToWrite = Z80Utils.toByteArray(msgBlockSize, new byte[SIZE_LEN]);
        // Size bytes count toward the checksum too; a message block size of 11 adds 0x0B + 0x00 =
        // 11.
        checksum = checksum + calcChecksum(byteArrayToWrite);
        outputStream.write(byteArrayToWrite);
        checksum = checksum + calcChecksum(msgBlock1, 0, msgBlockSize);
        outputStream.write(msgBlock1, 0, msgBlockSize);
        byteArrayToWrite = Z80Utils.toByteArray(datablockSize, new byte[SIZE_LEN]);
        checksum = checksum + calcChecksum(byteArrayToWrite);
        outputStream.write(byteArrayToWrite);
        byteArrayToWrite = getDatablock();
        checksum = checksum + calcChecksum(byteArrayToWrite);
        outputStream.write(byteArrayToWrite);
        outputStream.write(Z80Utils.toByteArray(checksum, new byte[CHECKSUM_LEN]));
    }

    protected void getMsgBlock1(ByteBuffer msgBlock, int datablockSize)
    {
        // The datablock size is repeated inside the message block; parseMsgBlock1 reads past it
        // without using it.
        msgBlock.putShort((short)(datablockSize & 0xffff));
        msgBlock.put(getDataType().getValue());
        byte[] name = getName().toBytes();
        // Names shorter than 8 bytes are zero-padded and longer ones truncated, so "L1" as two
        // bytes is followed by six zero bytes.
        if(name.length != MAX_NAME_LEN)
        {
            byte[] nameTmp = new byte[MAX_NAME_LEN];
            System.arraycopy(name, 0, nameTmp, 0, Math.min(name.length, MAX_NAME_LEN));
            name = nameTmp;
        }
        msgBlock.put(name);
    }

    protected abstract byte[] getFileHeader();

    private int calcChecksum(byte[] arrayOfBytes)
    {
        return calcChecksum(arrayOfBytes, 0, arrayOfBytes.length);
    }

    private int calcChecksum(byte[] bytesForChecksum, int offset, int length)
    {
        int checksum = 0;
        for(int i = offset; i < offset + length; i++)
        {
            // Masking with 0xff adds each byte as unsigned, so 0xFF adds 255 rather than -1.
            checksum = checksum + (bytesForChecksum[i] & 0xff);
        }
        return checksum;
    }

    public String toString()
    {
        // Dumps the header and comment as hex, then the data type, then the datablock as hex; it
        // calls getFileHeader, so a subclass must be able to build its header at this point.
        StringBuffer buffer = new StringBuffer();
        buffer.append("File Contents\n");
        buffer.append(Z80Utils.byteArrayToHexString(getFileHeader()));
        buffer.append(Z80Utils.byteArrayToHexString(getFileComment()));
        buffer.append(getDataType());
        buffer.append("\n");
        buffer.append(Z80Utils.byteArrayToHexString(getDatablock()));
        return buffer.toString();
    }
}
