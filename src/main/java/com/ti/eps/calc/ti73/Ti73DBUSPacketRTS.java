package com.ti.eps.calc.ti73;

import com.ti.eps.calc.z80.Z80DBUSPacketRTS;

public class Ti73DBUSPacketRTS extends Z80DBUSPacketRTS {
    /**
     * Sets up an outgoing packet from the PC with the TI-73 byte order and PC code.
     */
    public Ti73DBUSPacketRTS(byte dataType, short sectorSize,
    		byte pageNum, short pageOffset, byte blockFlag) {
        super( Ti73Constants.BYTE_ORDER, Ti73Constants.PC_CODE,
        		dataType, sectorSize,
        		pageNum, pageOffset, blockFlag);
    }
}
