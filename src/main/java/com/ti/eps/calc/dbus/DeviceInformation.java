package com.ti.eps.calc.dbus;

/**
 * DeviceInformation is a device message carrying the hardware revision,
 * boot and base code revisions and language codes.
 */
public interface DeviceInformation extends DeviceMessage{

    /**
     * getHardwareRevisionValue gives the same revision as a byte instead of a HardwareRevision.
     */
    HardwareRevision getHardwareRevision();

    byte getHardwareRevisionValue();

    int getBootCodeRevision();

    int getBaseCodeRevision();

    int getLanguageSubCode();

    int getLanguageCode();

}
