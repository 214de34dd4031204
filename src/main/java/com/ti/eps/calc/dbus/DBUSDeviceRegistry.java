/*
 * Maps a one-byte device code to its handler through a 256-slot table filled once when the class
 * loads. It also picks a handler for a device file by asking each filled slot, in ascending code
 * order, whether it accepts the buffer's header.
 */
package com.ti.eps.calc.dbus;

import com.ti.eps.calc.nspire.TiNspireCasDeviceHandler;
import com.ti.eps.calc.nspire.TiNspireDeviceHandler;
import com.ti.eps.calc.ti73.Ti73DBUSDeviceHandler;
import com.ti.eps.calc.ti83.Ti83DBUSDeviceHandler;
import com.ti.eps.calc.ti83Plus.Ti83PlusDBUSDeviceHandler;
import com.ti.eps.calc.ti83Plus.Ti83PlusPCHostDBUSDeviceHandler;

import java.nio.ByteBuffer;
import java.util.logging.Logger;

public class DBUSDeviceRegistry {
	private static final Logger LOGGER = Logger.getLogger( DBUSDeviceRegistry.class
	        .getSimpleName() );
	
	/**
	 * Indexed by the unsigned code, so UNIT_83 (byte -125) lands in slot 131; unfilled slots stay
	 * null.
	 */
	private static final DBUSDeviceHandler[] handlers;
	
	static {
		// One slot for every possible unsigned byte device code
		handlers = new DBUSDeviceHandler[256];
		handlers[0] = new Ti83PlusPCHostDBUSDeviceHandler();
		handlers[DBUSDeviceCode.UNIT_83.getValue() & 0xFF] = new Ti83DBUSDeviceHandler();
		handlers[DBUSDeviceCode.UNIT_83PLUS.getValue() & 0xFF] = new Ti83PlusDBUSDeviceHandler();
		handlers[DBUSDeviceCode.PC_83PLUS.getValue() & 0xFF] = new Ti83PlusPCHostDBUSDeviceHandler();
		handlers[DBUSDeviceCode.UNIT_73.getValue() & 0xFF] = new Ti73DBUSDeviceHandler();

		handlers[DBUSDeviceCode.UNIT_NSPIRE_CAS.getValue() & 0xFF] = new TiNspireCasDeviceHandler();
		handlers[DBUSDeviceCode.UNIT_NSPIRE.getValue() & 0xFF] = new TiNspireDeviceHandler();

	}

	/**
	 * Calling this forces the static table setup to run before first use.
	 */
	public static void init(){
		LOGGER.info("Initialized");
	}
	
	public static DBUSDeviceHandler getDeviceHandler( byte unitCode ){
		// Returns null for codes without a handler.
		return handlers[unitCode & 0xff];
	}

	public static DBUSDeviceHandler findDeviceFileHandler( ByteBuffer input  ){
		// The first accepting handler wins; null if none accepts.
		for (DBUSDeviceHandler handler : handlers) {
			if(handler != null){
				if(handler.isValidHeader( input )){
					return handler;
				}
			}
		}
		
		return null;
	}
}
