package com.ti.eps.calc.ti73;

import com.ti.eps.calc.dbus.DBUSPacket;
import com.ti.eps.calc.dbus.DeviceInformationImpl;
import com.ti.eps.calc.dbus.HardwareRevision;

/**
 * Device information abstraction for the TI-73
 */
public class Ti73DeviceInformation extends DeviceInformationImpl
{
    /**
     * Constructor
     * @param devInfo - The device information packet
     */
    public Ti73DeviceInformation(DBUSPacket devInfo)
    {
        super(devInfo, Ti73Constants.BYTE_ORDER);
    }

    /**
     * Gets the TI-73's hardware revision
     * @return HardwareRevision - The hardware revision
     */
    public HardwareRevision getHardwareRevision()
    {
        HardwareRevision hwr = Ti73Constants.HW_TI73_UNKNOWN;
        // Only code 0 maps to HW_TI73; any other code stays HW_TI73_UNKNOWN.
        switch (getHardwareRevisionCode())
        {
            case 0:
                hwr = Ti73Constants.HW_TI73;
            default:
                break;
        }
        return hwr;
    }

    /**
     * Gets the TI-73's hardware revision value
     * @return byte - The value of the hardware revision
     */
    public byte getHardwareRevisionValue()
    {
        return getHardwareRevisionCode();
    }
}
