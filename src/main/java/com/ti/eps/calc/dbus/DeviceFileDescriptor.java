package com.ti.eps.calc.dbus;

/**
 * Describes a file on the device: size, name, type, archive flag
 * and version.
 * @see DeviceDirectory
 */
public interface DeviceFileDescriptor {

    long getSize();

    DeviceString getName();

    /**
     * Type as a raw int, unlike DeviceFile, which uses DBUSDataType.
     */
    int getType();

    boolean isArchived();

    byte getVersion();

}
