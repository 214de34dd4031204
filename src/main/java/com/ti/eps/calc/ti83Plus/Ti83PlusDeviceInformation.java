/*
 * Maps the hardware revision code in an incoming device information packet to a TI-83 Plus family
 * hardware constant, with the packet and TI-83 Plus byte order handed to DeviceInformationImpl.
 */
package com.ti.eps.calc.ti83Plus;

import com.ti.eps.calc.dbus.DBUSPacket;
import com.ti.eps.calc.dbus.DeviceInformationImpl;
import com.ti.eps.calc.dbus.HardwareRevision;

/**
 * Hardware device information for the TI-83 Plus Family calculators.
 * 
 */
public class Ti83PlusDeviceInformation extends DeviceInformationImpl {

	/**
	 * Constructor for parsing incoming packet.
	 * 
	 * @param dbusPacket
	 *            VAR device information packet.
	 */
	protected Ti83PlusDeviceInformation(DBUSPacket dbusPacket) {
		super(dbusPacket, Ti83PlusConstants.BYTE_ORDER);
	}

	@Override
	public HardwareRevision getHardwareRevision() {
		// Any code without a case below, such as 4 or 6, keeps this unknown value.
		HardwareRevision hw = Ti83PlusConstants.HW_TI83PLUS_UNKNOWN;

		switch (getHardwareRevisionCode()) {
		case 0:
			hw = Ti83PlusConstants.HW_TI83PLUS;
			break;
		case 1:
			hw = Ti83PlusConstants.HW_TI83PLUS_SILVER;
			break;
		case 2:
			hw = Ti83PlusConstants.HW_TI84PLUS;
			break;
		case 3:
			hw = Ti83PlusConstants.HW_TI84PLUS_SILVER;
			break;
		case 5:
			hw = Ti83PlusConstants.HW_TI84PLUS_C_SILVER;
			break;
		}

		return hw;
	}

	@Override
	public byte getHardwareRevisionValue() {
		// Returns the raw code, for example 5, unlike getHardwareRevision, which maps it to a
		// constant.
		return getHardwareRevisionCode();
	}

}
