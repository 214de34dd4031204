/*
 * Builds the five packets that carry no payload once, in the constructor, for the given device
 * code, and returns the same objects on every later call. Subclasses supply the packets that carry
 * data: I/O address, data objects, names, key codes, transmitted data and the two request-to-send
 * variants.
 */
package com.ti.eps.calc.dbus;

public abstract class DBUSPacketFactory {
    
    /**
     * Device code set on each of the five shared packets; it is protected so subclasses can read
     * it.
     */
    protected final DBUSDeviceCode deviceCode;
    
    private final DBUSPacket ackPacket;
    
    private final DBUSPacket rdiPacket;
    
    private final DBUSPacket rdyPacket;
    
    private final DBUSPacket donePacket;
    
    private final DBUSPacket rioaPacket;
    
    /**
     * Each packet here is built from the device code, a command and a null payload, so a factory
     * serves exactly one device code.
     */
    public DBUSPacketFactory(DBUSDeviceCode deviceCode) {
        this.deviceCode = deviceCode;
        
        // None of these packets carry a payload
        ackPacket = new DBUSPacket(deviceCode, DBUSCommand.ACK, null);
        rdiPacket = new DBUSPacket(deviceCode, DBUSCommand.RDI, null);
        rdyPacket = new DBUSPacket(deviceCode, DBUSCommand.RDY, null);
        donePacket = new DBUSPacket(deviceCode, DBUSCommand.DONE, null);
        rioaPacket = new DBUSPacket(deviceCode, DBUSCommand.RIOA, null);
    }

    
    /**
     * This and the four getters below return the instance made in the constructor, never a new
     * packet.
     */
    public DBUSPacket getAckPacket() {
        return ackPacket;
    }

    
    public DBUSPacket getRequestDeviceInformationPacket() {
        return rdiPacket;
    }

    
    public DBUSPacket getReadyPacket() {
        return rdyPacket;
    }


    public DBUSPacket getDonePacket() {
        return donePacket;
    }


    public DBUSPacket getRequestIOAddressPacket() {
        return rioaPacket;
    }


    public abstract DBUSPacket getSetIOAddressPacket(byte[] ioAddress);


    public abstract DBUSPacket getSendDataObjectPacket(DeviceFile file);


    public abstract DBUSPacket getGetDataObjectPacket(DBUSDataType type, DeviceString name);


    public abstract DBUSPacket getGetFlashObjectPacket(DBUSDataType type, DeviceString name);


    public abstract DBUSPacket getGetDirectoryPacket();


    public abstract DBUSPacket getExecuteProgramLinkPacket(DBUSDataType type, DeviceString name);


    /**
     * Request-to-send packets have their own return type, DBUSPacketRTS, and take sector size,
     * page number, page offset and block flag in that order.
     */
    public abstract DBUSPacketRTS getRequestToSendFlashApp(short sectorSize, byte pageNum, short pageOffset, byte blockFlag);

    
    public abstract DBUSPacketRTS getRequestToSendBaseCode(short sectorSize, byte pageNum, short pageOffset, byte blockFlag);


    public abstract DBUSPacket getTransmitDataPacket(byte[] data);


    public abstract DBUSPacket getSendKeyPacket(byte keyCode);


    public abstract DBUSPacket getDeleteVariablePacket(DBUSDataType type, DeviceString name);
}
