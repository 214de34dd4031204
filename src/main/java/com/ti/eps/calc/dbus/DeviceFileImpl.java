/*
 * Base for files that a calculator can receive. It holds the data type, the name, the data block,
 * the archive flag and the host File. Subclasses read their format in parseFile and write it in
 * save(OutputStream). Built from a File, it opens a FileInputStream, parses it and closes it even
 * when parsing fails. Built from an InputStream, it parses without closing. save writes back to
 * the stored File, and saveAs overwrites any given file.
 */
package com.ti.eps.calc.dbus;

import com.ti.eps.calc.dbus.exceptions.InvalidDeviceFileException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public abstract class DeviceFileImpl implements DeviceFile {
    private DBUSDataType dataType;
    private DeviceString objectName;
    /**
     * Stays null until setDatablock or parsing fills it; getDatablockSize needs it set.
     */
    private byte[] datablock;
    private boolean isArchived;
    private File pcFile;
    
    /**
     * The data type is checked against the subclass's getDeviceCode() before it is stored.
     */
    public DeviceFileImpl(DBUSDataType dataType) {
        this.setDataType(dataType);
    }

    public DeviceFileImpl(File pcFile) throws InvalidDeviceFileException, IOException {
        // Stored before parsing, so save() later writes back to the same file.
        this.pcFile = pcFile;
        InputStream in = null;
        try {
            in = new FileInputStream(pcFile);
            parseFile(in);
        }finally {
            if(in != null) in.close();
        }
    }
    
    /**
     * The stream is left open; the caller owns it.
     */
    public DeviceFileImpl(InputStream in) throws InvalidDeviceFileException, IOException {
        parseFile(in);
    }
    
    public byte[] getDatablock() {
        return this.datablock;
    }
    public void setDatablock(byte[] datablock) {
        if(null == datablock) {
            throw new IllegalArgumentException("The paramter datablock is null");
        }
        this.datablock = datablock; 
    }
    public void setFile(File file) {
        this.pcFile=file;
    }
    
    public File getFile() {
        return this.pcFile;
    }
    
    public int getDatablockSize() {
        return this.datablock.length;
    }
    
    public DBUSDataType getDataType() {
        return dataType;
    }
    
    protected void setDataType(DBUSDataType dataType) {
        DBUSDeviceCode deviceCode = dataType.getDeviceCode();
        
        // A data type whose device code differs from getDeviceCode() is rejected with
        // IllegalArgumentException, and dataType keeps its old value.
        if(!getDeviceCode().equals(deviceCode)) {
            throw new IllegalArgumentException("DataType and DeviceCode are incompatible");
        }
        
        this.dataType = dataType;
    }
    
    public DeviceString getName() {
        return objectName;
    }
    

    public void setName(DeviceString name) {
        this.objectName = name;
    }
    
    public boolean isArchived() {
        return isArchived;
    }
    
    public void setArchived(boolean archived) {
        this.isArchived = archived;
    }

    public void save() throws FileNotFoundException, IOException {
        // Needs a File from the File constructor or setFile; a null File makes FileOutputStream
        // throw.
        saveAs(pcFile);
    }

    public void saveAs(File pcFile) throws FileNotFoundException, IOException {
        FileOutputStream out = null;
        try {
            // The false flag truncates an existing file instead of appending to it.
            out = new FileOutputStream(pcFile, false);
            save(out);
        }finally {
            if(out != null) out.close();
        }
    }

    protected abstract void parseFile(InputStream in) throws InvalidDeviceFileException, IOException;
    
    /** Checks whether the buffer starts with the first 10 bytes of the given header. */
    public static final boolean isValidHeader(ByteBuffer input, byte[] header) {
        // The duplicate reads the bytes without moving the caller's position.
        final ByteBuffer buffer = input.duplicate();

        // Only the first 10 bytes are compared, so header must hold at least 10. A buffer with 8
        // bytes remaining returns false at the ninth step.
        for (int i = 0; i < 10; i++) {
            if (!buffer.hasRemaining()) return false;
            if (buffer.get() != header[i]) return false;
        }
        return true;
    }
}
