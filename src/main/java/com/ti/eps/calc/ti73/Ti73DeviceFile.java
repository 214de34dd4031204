package com.ti.eps.calc.ti73;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DeviceFileImpl;
import com.ti.eps.calc.dbus.DeviceString;
import com.ti.eps.calc.dbus.exceptions.InvalidDeviceFileException;
import com.ti.eps.calc.z80.Z80DeviceFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Device file for the TI-73. It supports the creation of a variable
 * or program object from files and input streams, as well as the
 * generation of new data objects of a given data type.
 */
public class Ti73DeviceFile extends Z80DeviceFile
{
    /**
     * Files must start with these eleven bytes; the same array is written back as the file header.
     */
    public static final byte[] validHeader73 =
    {
        '*', '*', 'T', 'I', '7', '3', '*', '*', 26, 0xa,
        0x00,
    };

    /** Highest allowed equation index. */
    private static final int MAX_EQUATION_ID = 4;

    /**
     * Construct a Ti73DeviceFile from an existing file.
     * @param file  The name of the file for the new device file
     *              description.
     * @exception IOException Throws exception on fails reading file.
     * @exception InvalidDeviceFileException Throws exception when
     *            file is incorrect for this class.
     */
    public Ti73DeviceFile(File file) throws IOException, InvalidDeviceFileException
    {
        super(file);
    }

    /**
     * Construct a Ti73DeviceFile from an existing stream object
     * containing z80data in allocated memory
     * @param in  The input stream containing the device file data.
     * @exception IOException Throws exception on fails reading file.
     * @exception InvalidDeviceFileException Throws exception when
     *            file is incorrect for this class.
     */
    public Ti73DeviceFile(InputStream in) throws IOException, InvalidDeviceFileException
    {
        super(in);
    }

    public Ti73DeviceFile(DBUSDataType type)
    {
        super(type);
    }

    /**
     * Only the leading bytes are compared with validHeader73.
     */
    protected boolean verifyHeader(byte[] buff)
    {
        ByteBuffer fh = ByteBuffer.wrap(buff);
        return (DeviceFileImpl.isValidHeader(fh,validHeader73));
    }

	protected byte[] getFileHeader() {
		return validHeader73;
	}

    /**
     * The TI-73 format carries no version, so this setter ignores its argument.
     */
    public void setVersion(byte version)
    {
        // does not have a version
    }

    /**
     * Always 0, since there is no stored version.
     */
    public byte getVersion()
    {
        // does not have a version
        return 0;
    }

    public DBUSDeviceCode getDeviceCode()
    {
        return Ti73Constants.UNIT_CODE;
    }

    /**
     * An Equation whose name starts with "C" is retyped as a constant before the name is stored,
     * so the name is saved under the new type.
     */
    public void setName(DeviceString s)
    {
        // Handle case of variable of type constant
        if (DBUSDataType.EQUATION.equals(
                getDataType().getName()))
        {
            String sStr = s.toString();
            if (sStr.startsWith("C"))
            {
                setDataType(Ti73Constants.DATA_TYPE_CONSTANT);
            }
        }

        super.setName(s);
    }

    /**
     * This method is supported for Equations only. It sets
     * the variable name for the equation that you want to
     * import.  Variable names are assigned based on the index
     * of the equation.
     * @param equationNum Equation number.
     */
    public void setName(int equationNum)
    {
        // Ids 0 to 4 are accepted, giving five equations. Id 2 becomes "Y_3_".
        if (getDataType().getName().equals(DBUSDataType.EQUATION))
        {
            if ((equationNum < 0) || (equationNum > MAX_EQUATION_ID))
            {
                throw new IllegalArgumentException("Valid equation ids are 0 to " + MAX_EQUATION_ID);
            }
            String equationName = "Y_" + (equationNum + 1) + "_";
            setName(TiCalc.newTokenString(getDeviceCode(), equationName));
        }
        else
        {
            throw
                new IllegalArgumentException(
                    "Unsupported datatype ["
                    + getDataType()
                        + "] for this method");
        }
    }

    /**
     * Raw name bytes go through setName(DeviceString), so the constant check above also applies
     * here.
     */
    protected void setName(byte[] data)
    {
        setName(new Ti73TokenString(data));
    }
}
