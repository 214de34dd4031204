package com.ti.eps.calc.dbus;

/**
 * DeviceDirectory contains the file descriptors of the device
 * and its free RAM.
 */
public interface DeviceDirectory {

    /**
     * Free RAM reported by the device together with its file list.
     */
    int getFreeRAM();

    DeviceFileDescriptor[] getFileDescriptors();

}
