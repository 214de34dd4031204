package com.ti.eps.calc.dbus;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class representing a DBUS exception.
 */
public class DBUSException extends Exception
{

	private static final long serialVersionUID = 1L;

	public DBUSException()
	{
		super();
	}

	public DBUSException( String message )
	{
		super( message );
	}

	// ************************************************************************
	// ****************** Helpful DBUSException Creator Methods *******
	// ************************************************************************

	// these exceptions may be generated during the course of normal operations.
	public enum HOST_EXCEPTION {
		/** Sentinel value */
		NONE,
		/** Unsupported flash file format */
		INPUT_FLASH_FILE_FORMAT_EXCEPTION,
		/** Not a valid device file */
		INVALID_DEVICE_FILE_EXCEPTION,
		/** The item to send is too big. */
		RTS_OR_SEND_TOO_BIG_EXCEPTION,
		/** There was no response to a DBUS command in time. */
		TIMEOUT_EXCEPTION,
		/** The packet received was not expected */
		UNEXPECTED_PACKET_EXCEPTION,
		/** The device file cannot be accessed */
		DEVICE_FILE_INACCESSIBLE,
		/** The device file is not meant for the target device */
		DEVICE_FILE_INVALID_TARGET
	}

	private Integer dbusErrorCode = null;

	/**
	 * Zero (NO_ERROR) returns quietly. Any other int throws, including values with no
	 * DBUS_ERROR_CODE entry.
	 */
	public static void  throwException(int dbusErrorCode)throws DBUSException {
		if (dbusErrorCode == DBUS_ERROR_CODE.NO_ERROR.getOrdinal())
			return;
		DBUSException exception = new DBUSException("Got DBUS Error code: "+dbusErrorCode);
		exception.setDBUSErrorCode(dbusErrorCode);
		throw exception;
	}

	private void setDBUSErrorCode(int dbusErrorCode){
		this.dbusErrorCode = dbusErrorCode;
	}

	/** Maps an exception to a TI status code and logs it. */
	public static int mapToTIErrorCode( int ioStatusCode, Exception e, int fallbackStatusCode,
	        boolean canQuit, String evtLabel, String productString ) {
		Logger logger = Logger.getLogger( DBUSException.class.getSimpleName() );
		// A null exception maps to the fallback status and is not logged.
		if (null == e)
			return fallbackStatusCode;
		int status;
		if (e instanceof IOException) {
			status = ioStatusCode;
		}
		else if (e instanceof DBUSException) {
			DBUSException dbusException = (DBUSException) e;
			// Host exception types must not carry a DBUS error code.
			boolean rejectErrorCode = true;
			// Each host type maps to a fixed status. Subclasses choose the type by overriding
			// getHostExceptionType.
			switch (dbusException.getHostExceptionType()) {
			case INVALID_DEVICE_FILE_EXCEPTION:
				status = -1;
				break;
			case RTS_OR_SEND_TOO_BIG_EXCEPTION:
				status = 0x28;
				break;
			case TIMEOUT_EXCEPTION:
				status = 0x05;
				break;
			case UNEXPECTED_PACKET_EXCEPTION:
				status = 0x1C;
				break;
			case DEVICE_FILE_INACCESSIBLE:
				status = 0x07;
				break;
			case INPUT_FLASH_FILE_FORMAT_EXCEPTION:
					// Only this exact message selects 0x41; any other message, or none, gives
					// 0x67.
					if (e.getMessage() != null
							&& e.getMessage().equals(
									"Binary format FlashApp file aren't currently supported")) {
						status = 0x41;
					}else{
						status = 0x67;
					}
					break;
			case DEVICE_FILE_INVALID_TARGET:
				status = 0x41;
				break;
			case NONE:
				// NONE takes the status of the code set by throwException. An exception built
				// without a code, or with a code missing from DBUS_ERROR_CODE, gets the fallback
				// status.
				DBUS_ERROR_CODE err = dbusException.dbusErrorCode == null ? null : DBUS_ERROR_CODE.get( dbusException.dbusErrorCode.intValue() );
				status= err == null ? fallbackStatusCode : err.getTIStatus( canQuit );
				rejectErrorCode = false;
				break;
			default:
				throw new IllegalArgumentException();
			}

			// Any host type that also carries a DBUS code is rejected, as is any exception that is
			// neither an IOException nor a DBUSException.
			if (rejectErrorCode && dbusException.dbusErrorCode != null) {
				throw new IllegalArgumentException();
			}
		} else {
			throw new IllegalArgumentException();
		}
		logger.log( Level.SEVERE,
		        String.format( "%s %s StatusCode: %d", productString, e.getMessage(), status ) );
		return status;
	}

	/**
	 * Returns the host exception type of this exception. Subclasses override this method.
	 */
	public HOST_EXCEPTION getHostExceptionType() {
		return HOST_EXCEPTION.NONE;
	}


	/**
	 * enum describing the error codes for the DBUS commands. 
	 * <p>For each error code, there is a unique TI status error code that we can map into.
	 */
    public static enum  DBUS_ERROR_CODE{
    	/**
    	 * Each entry is (DBUS code, TI status). MEMORY_FULL and DATA_NOT_AVAILABLE share 0x03; the
    	 * lookup map keeps the later one, so get(3) returns DATA_NOT_AVAILABLE.
    	 */
    	NO_ERROR(0x00,0x00),
    	QUIT_OR_MEMORY_FULL(0x01,0x4B),
    	DUPLICATE_NAME(0x02,0x20),
    	MEMORY_FULL(0x03,0x1E),
    	/** invalid certificate,ap too old*/
    	LEGACY_INVALID_CERT(0x04,0x21),
    	DATA_NOT_AVAILABLE(0x03,0x07),
    	BUSY(0x05,0x12),
    	CERTIFICATE_INVALID(0x06,0x21),
    	NO_CERTIFICATE(0x07,0x22),
    	BAD_SIGNATURE(0x08,0x23),
    	EXPIRED_CERTIFICATE(0x09,0x24),
    	CAN_NOT_REPLACE_CERTIFICATION(0x0A,0x25),
    	BAD_LOAD_ADDRESS(0x0B,0x26),
		BATTERIES_TOO_LOW_FOR_FLASH_OPERATION(0x0C,0x27),
    	RTS_OR_SEND_TOO_BIG(0x14,0x28), // Request to send (or send) or delete failed: item is too big
		ERROR_ERASING(0x15,0x29),
		ERROR_WRITING(0x16,0x2A),	
    	ITEM_IS_LOCKED(0x1E,0x08), // Folder is locked
    	ITEM_IS_ARCHIVED(0x1F,0x09), // Folder is archived
    	ILLEGAL_DATA_TYPE(0x20,0x30), // Delete failed: data type is not legal
		DATA_TYPE_MISMATCH(33,0x31),
		FOLDER_NOT_EMPTY(34,0x32), // Folder is not empty
		UNABLE_TO_DELETE(35,0x33),
		OS_UPDATE_NOT_ALLOWED(0x24,0x36),
		OVERWRITE_OF_DATA_OBJECT_FAILED(0x25,0x37),
		CANNOT_OVERWRITE_A_RESERVED_SYSTEM_OBJECT(0x26,0x38),
		NAME_IS_ILLEGAL_OR_TOO_LONG_OR_BAD(0x27,0x39),
    	CALCULATOR_MISMATCH(0x61,0x2D),
    	BAD_FILE_FORMAT(0x62,0x2C),
    	BATTERIES_LOW(0x63,0x06)
    	;

    	/**
    	 * The map is built on the first lookup. The one-slot array serves both as the lock and as
    	 * the holder for the map; its slot is read and written as a volatile.
    	 */
    	private static final AtomicReferenceArray<HashMap<Byte,DBUS_ERROR_CODE>> ordinalToEnum = new AtomicReferenceArray<HashMap<Byte,DBUS_ERROR_CODE>>(1);


    	byte ordinal;
    	int tiStatus;

    	private DBUS_ERROR_CODE(int ordinal, int tiStatus){
    		// Only 0..255 is accepted. Values above 0x7F are stored as negative bytes, for example
    		// 0x83 becomes -125.
    		if((ordinal&0xff) != ordinal){
    			throw new IllegalArgumentException();
    		}
    		this.ordinal=(byte)ordinal;// 2s complement
    		this.tiStatus = tiStatus;
    	}
    	public byte getOrdinal(){
    		return this.ordinal;
    	}
    	public int getTIStatus(boolean canQuit){
    		// With canQuit set, QUIT_OR_MEMORY_FULL maps to 31 instead of 0x4B.
    		if(canQuit && this.equals( QUIT_OR_MEMORY_FULL )){
    			return 31;
    		}
    		return tiStatus;
    	}

    	public static DBUS_ERROR_CODE get(int ordinal){
    		// Ints outside 0..255 give null; for example -1 masks to 255, which differs from -1.
    		int b = ordinal & 0xff;
    		if( b != ordinal  ){
    			return null;
    		}
    		return get((byte)b);
    	}
    	public static DBUS_ERROR_CODE get(byte ordinal){
    		HashMap<Byte,DBUS_ERROR_CODE> map = ordinalToEnum.get(0);
    		if( null == map ){
    			synchronized( ordinalToEnum ) {
    				map = ordinalToEnum.get(0);
    				// The map is checked again under the lock so that only one thread builds it.
    				if( null == map ){
    					DBUS_ERROR_CODE[] enums = values();
    					map = new HashMap<Byte,DBUS_ERROR_CODE>( enums.length );
    					for (DBUS_ERROR_CODE codeEnum : enums) {
    						map.put( codeEnum.getOrdinal()  , codeEnum );
    					}
    					ordinalToEnum.set(0, map);
    				}
    			}
    		}
    		return map.get( ordinal );
    	}
    }
}
