package com.ti.eps.calc.dbus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * DeviceFile is the lowest-level generic representation of a file receivable by a calculator.
 * @see DeviceFileImpl
 */
public interface DeviceFile {

    /** Returns the device code. */
    DBUSDeviceCode getDeviceCode();

    /** Returns the data type of this file. */
    DBUSDataType getDataType();

    /** Returns the name of this file as a String. */
    String getObjectName();

    /** Returns the DeviceString version of the name. */
    DeviceString getName();

    /** Sets the name of this file. */
    void setName(DeviceString name);

    /** Sets the name of this file. */
    void setName(int equationId);

    /** Returns the internal data representation of this file. */
    Object getData();

    /** Sets the internal data to be used for the creation of a data block. */
    void setData(Object data);

    /** Returns the internal data as a byte array. */
    byte[] getDatablock();

    /** Sets the internal data from a byte array. */
    void setDatablock(byte[] datablock);

    /** Sets the internal data and (Un)archived flag from a byte array. */
    void setDatablock(byte[] datablock, boolean archived);

    /** Returns the size of the data block. */
    int getDatablockSize();

    /** Returns whether this object is archived or not. */
    boolean isArchived();

    /** Sets whether this object is archived or not. */
    void setArchived(boolean archived);

    /** Stores the internal File representation of this file. */
    void setFile(File file);

    /** Returns the File field stored in the object. */
    File getFile();

    /** Sets the version byte of this file. */
    void setVersion(byte version);

    /** Returns the version byte of this file. */
    byte getVersion();

    /** Saves this file to the internal File field. */
    void save() throws FileNotFoundException, IOException;

    /** Saves this file to the given stream. */
    void save(OutputStream out) throws IOException;

    /** Saves this file to the given file.
        The internal File field, if any, is ignored. */
    void saveAs(File pcFile) throws FileNotFoundException, IOException;

}
