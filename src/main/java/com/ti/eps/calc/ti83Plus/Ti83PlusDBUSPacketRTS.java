/*
 * Fixes the Z80 request-to-send packet to little-endian order and, when built from fields or
 * empty, the PC-to-TI-83 Plus device code; the wrapping constructor passes only the byte order
 * with the packet.
 */
package com.ti.eps.calc.ti83Plus;

import com.ti.eps.calc.dbus.DBUSPacket;
import com.ti.eps.calc.z80.Z80DBUSPacketRTS;

public class Ti83PlusDBUSPacketRTS extends Z80DBUSPacketRTS {
	public Ti83PlusDBUSPacketRTS() {
		super(Ti83PlusConstants.BYTE_ORDER, Ti83PlusConstants.PC_CODE);
	}
	
	public Ti83PlusDBUSPacketRTS(DBUSPacket packet) {
		super(Ti83PlusConstants.BYTE_ORDER, packet);
	}
	
    public Ti83PlusDBUSPacketRTS(byte dataType, short sectorSize,
    		byte pageNum, short pageOffset, byte blockFlag) {
        super( Ti83PlusConstants.BYTE_ORDER, Ti83PlusConstants.PC_CODE,
        		dataType, sectorSize,
        		pageNum, pageOffset, blockFlag);
    }
}
