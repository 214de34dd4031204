package com.ti.eps.calc.dbus;

import java.util.HashMap;
import java.util.Map;

/**
 * Class representing a device's DBUS device code.
 */
public class DBUSDeviceCode {
	
	/** Helper object for declaring 'null' device code. */
	public static final DBUSDeviceCode NONE = new DBUSDeviceCode((byte) 0x00, "None");
	
	/** Device code used for virtual java implementations. */
	public static final DBUSDeviceCode JAVA = new DBUSDeviceCode((byte) 0x00, "Java");

	/** TI-NSpire device codes. */
	public static final DBUSDeviceCode UNIT_NSPIRE_CAS = new DBUSDeviceCode( (byte) 0x0E, "TI-NSpire CAS" );
	/**
	 * Several constants share one value: NONE, JAVA and PC_80 are all 0x00, PC_83PLUS and
	 * MAC_83PLUS are 0x23, and PC_86 and MAC_86 are 0x06. Because equals compares only the value,
	 * such constants are equal to each other.
	 */
	public static final DBUSDeviceCode UNIT_NSPIRE = new DBUSDeviceCode( (byte) 0x1E, "TI-NSpire" );
	
	/** Device code for TI73 */
	public static final DBUSDeviceCode UNIT_73 = new DBUSDeviceCode( (byte) 0x74, "TI-73" );

	/** Device code for TI-80 Unit. */
	public static final DBUSDeviceCode UNIT_80 = new DBUSDeviceCode( (byte) 0x80, "TI-80" );

	/** Device code for TI-82 Unit. */
	public static final DBUSDeviceCode UNIT_82 = new DBUSDeviceCode( (byte) 0x82, "TI-82" );

	/** Device code for TI-83 Unit. */
	public static final DBUSDeviceCode UNIT_83 = new DBUSDeviceCode( (byte) 0x83, "TI-83" );

	/** Device code for TI-83 Plus Unit. */
	public static final DBUSDeviceCode UNIT_83PLUS = new DBUSDeviceCode( (byte) 0x73, "TI-83 Plus" );

	/** Device code for TI-85 Unit. */
	public static final DBUSDeviceCode UNIT_85 = new DBUSDeviceCode( (byte) 0x85, "TI-85" );

	/** Device code for TI-86 Unit. */
	public static final DBUSDeviceCode UNIT_86 = new DBUSDeviceCode( (byte) 0x86, "TI-86" );

	/** Device code for TI-89 Unit. */
	public static final DBUSDeviceCode UNIT_89 = new DBUSDeviceCode( (byte) 0x98, "TI-89" );

	/** Device code for TI-92 Unit. */
	public static final DBUSDeviceCode UNIT_92 = new DBUSDeviceCode( (byte) 0x89, "TI-92" );

	/** Device code for TI-92 Plus Unit. */
	public static final DBUSDeviceCode UNIT_92PLUS = new DBUSDeviceCode( (byte) 0x88, "TI-92 Plus" );

	/** CBL Codes */
	public static final DBUSDeviceCode UNIT_CBL2 = new DBUSDeviceCode( (byte) 0x42, "CBL 2" );
	public static final DBUSDeviceCode UNIT_PRESENTER = new DBUSDeviceCode( (byte) 0x43, "TI-Presenter" );

	/** PC Codes */
	public static final DBUSDeviceCode PC_73 = new DBUSDeviceCode( (byte) 0x07, "PC To TI-73" );

	/** Device code for PC-to-TI-80. */
	public static final DBUSDeviceCode PC_80 = new DBUSDeviceCode( (byte) 0x00, "PC To TI-80" );

	/** Device code for PC-to-TI-82. */
	public static final DBUSDeviceCode PC_82 = new DBUSDeviceCode( (byte) 0x02, "PC To TI-82" );

	/** Device code for PC-to-TI-83. */
	public static final DBUSDeviceCode PC_83 = new DBUSDeviceCode( (byte) 0x03, "PC To TI-83" );

	/** Device code for PC-to-TI-83 Plus. */
	public static final DBUSDeviceCode PC_83PLUS = new DBUSDeviceCode( (byte) 0x23, "PC To TI-83 Plus" );

	/** Device code for PC-to-TI-85. */
	public static final DBUSDeviceCode PC_85 = new DBUSDeviceCode( (byte) 0x05, "PC To TI-85" );

	/** Device code for PC-to-TI-86. */
	public static final DBUSDeviceCode PC_86 = new DBUSDeviceCode( (byte) 0x06, "PC To TI-86" );

	/** Device code for PC-to-TI-89. */
	public static final DBUSDeviceCode PC_89 = new DBUSDeviceCode( (byte) 0x08, "PC To TI-89" );

	/** Device code for PC-to-TI-92. */
	public static final DBUSDeviceCode PC_92 = new DBUSDeviceCode( (byte) 0x09, "PC To TI-92" );

	/** Device code for PC-to-TI-92 Plus. */
	public static final DBUSDeviceCode PC_92PLUS = new DBUSDeviceCode( (byte) 0x09, "PC To TI-92 Plus" );

	/** TI CBL Calculator Intercomm Host Codes */
	public static final DBUSDeviceCode PC_CBL2 = new DBUSDeviceCode( (byte) 0x32, "PC To CBL 2" );
	public static final DBUSDeviceCode PC_PRESENTER = new DBUSDeviceCode( (byte) 0x33, "PC To TI-Presenter" );

	// TI Calculator to Mac Codes
	/** Device code for Mac-to-TI-73. */
	public static final DBUSDeviceCode MAC_73 = new DBUSDeviceCode( (byte) 0x17, "Mac to TI-73" );

	/** Device code for Mac-to-TI-80. */
	public static final DBUSDeviceCode MAC_80 = new DBUSDeviceCode( (byte) 0x10, "Mac to TI-80" );

	/** Device code for Mac-to-TI-82. */
	public static final DBUSDeviceCode MAC_82 = new DBUSDeviceCode( (byte) 0x12, "Mac to TI-82" );

	/** Device code for Mac-to-TI-83. */
	public static final DBUSDeviceCode MAC_83 = new DBUSDeviceCode( (byte) 0x13, "Mac to TI-83" );

	/** Device code for Mac-to-TI-83 Plus. */
	public static final DBUSDeviceCode MAC_83PLUS = new DBUSDeviceCode( (byte) 0x23, "Mac to TI-83 Plus" );

	/** Device code for Mac-to-TI-85. */
	public static final DBUSDeviceCode MAC_85 = new DBUSDeviceCode( (byte) 0x15, "Mac to TI-85" );

	/** Device code for Mac-to-TI-86. */
	public static final DBUSDeviceCode MAC_86 = new DBUSDeviceCode( (byte) 0x06, "Mac to TI-86" );

	/** Device code for Mac-to-TI-89. */
	public static final DBUSDeviceCode MAC_89 = new DBUSDeviceCode( (byte) 0x18, "Mac to TI-89" );

	/** Device code for Mac-to-TI-92. */
	public static final DBUSDeviceCode MAC_92 = new DBUSDeviceCode( (byte) 0x19, "Mac to TI-92" );

	/** Device code for Mac-to-TI-92 Plus. */
	public static final DBUSDeviceCode MAC_92PLUS = new DBUSDeviceCode( (byte) 0x19, "Mac to TI-92 Plus" );

	/** Mac to TI CBL Codes */
	public static final DBUSDeviceCode MAC_CBL2 = new DBUSDeviceCode( (byte) 0x32, "Mac to CBL 2" );
	public static final DBUSDeviceCode MAC_PRESENTER = new DBUSDeviceCode( (byte) 0x33, "Mac to TI-Presenter" );

	/** Stores the numeric value of the DBUSDeviceCode. */
	private byte value;

	/** Stores the name or identifier of the DBUSDeviceCode. */
	private String name;

	/** HashMap for all created device codes. */
	private static final Map<Byte, DBUSDeviceCode> codes = new HashMap<Byte, DBUSDeviceCode>();
	static {
		// Pre-register all known DBUS device codes.
		registerCode( UNIT_NSPIRE_CAS );
		// The registry is keyed by value alone, so a later entry replaces an earlier one with the
		// same value. As a result find(0x23) yields MAC_83PLUS, find(0x06) yields MAC_86,
		// find(0x00) yields PC_80 and find(0x09) yields PC_92PLUS. Reordering these calls changes
		// those results. NONE, JAVA, PC_92 and MAC_92 are never registered under their own names.
		registerCode( UNIT_NSPIRE );
		registerCode( UNIT_73 );
		registerCode( UNIT_80 );
		registerCode( UNIT_82 );
		registerCode( UNIT_83 );
		registerCode( UNIT_83PLUS );
		registerCode( UNIT_85 );
		registerCode( UNIT_86 );
		registerCode( UNIT_89 );
		registerCode( UNIT_92 );
		registerCode( UNIT_92PLUS );
		registerCode( UNIT_CBL2 );
		registerCode( UNIT_PRESENTER );
		registerCode( PC_73 );
		registerCode( PC_80 );
		registerCode( PC_82 );
		registerCode( PC_83 );
		registerCode( PC_83PLUS );
		registerCode( PC_85 );
		registerCode( PC_86 );
		registerCode( PC_89 );
		registerCode( PC_92PLUS );
		registerCode( PC_CBL2 );
		registerCode( PC_PRESENTER );
		registerCode( MAC_73 );
		registerCode( MAC_80 );
		registerCode( MAC_82 );
		registerCode( MAC_83 );
		registerCode( MAC_83PLUS );
		registerCode( MAC_85 );
		registerCode( MAC_86 );
		registerCode( MAC_89 );
		registerCode( MAC_92PLUS );
		registerCode( MAC_CBL2 );
		registerCode( MAC_PRESENTER );
	}

	/*
	 * Creates a device code with the given value and name.
	 */
	private DBUSDeviceCode( byte value, String name ){
		// The constructor does not touch the registry. The constants above are built before the
		// map exists, which is why registration happens in the static block placed after the map.
		this.value = value;
		this.name = name;
	}

	/**
	 * Returns numeric the value of the device code.
	 */
	public byte getValue(){
		return value;
	}

	/**
	 * Returns name of device code.
	 */
	public String getName(){
		return name;
	}

	/**
	 * Sets name of device code.
	 */
	private void setName(String name){
		// Only registerCode(byte, String) renames, and it renames the registered instance itself.
		// A constant such as UNIT_83PLUS therefore changes its getName and toString for every
		// holder.
		this.name = name;
	}

	/**
	 * Returns a printable string representing this device code.
	 */
	public String toString(){
		return this.name;
	}

	/**
	 * Hashcode function allowing use in HashMaps, etc.
	 */
	public int hashCode(){
		return this.value;
	}

	/**
	 * Equality test between DBUSDeviceCodes.  Only values are used to test ordinality.
	 */
	public boolean equals(Object object){
		if (object instanceof DBUSDeviceCode){
			// Only the value is compared, so NONE.equals(JAVA) and PC_83PLUS.equals(MAC_83PLUS)
			// are both true.
			return (((DBUSDeviceCode) object).value == this.value);
		}else{
			return false;
		}
	}

	/**
	 * Registers the device code with the internal registry list.
	 */
	private static void registerCode(DBUSDeviceCode code)
	{
		synchronized(codes){
			// Every access to the map goes through this lock, since HashMap itself is not
			// synchronized.
			codes.put(code.value, code);
		}
	}

	/**
	 * Adds a new device code to the registry by value and name.
	 */
	public static DBUSDeviceCode registerCode(byte value, String name){
		// A value that is already present keeps its existing instance; only its name may change.
		// Values are compared as signed bytes, so (byte) 0x83 finds UNIT_83.
		DBUSDeviceCode registeredCode = find( value );
		if (registeredCode == null){
			// No valid mapping found, so create a new device code
			registeredCode = new DBUSDeviceCode(value, name);
			// Nothing in this class removes a code, so a new code stays registered for the rest of
			// the run.
			registerCode(registeredCode);

		} else{
			// Found an existing entry, update the name if necessary
			if (!registeredCode.getName().equals(name)){
				// Name is not the same, so update
				registeredCode.setName(name);
			}
		}

		return registeredCode;
	}

	/**
	 * Searches the registry for the device code by numeric value.
	 */
	public static DBUSDeviceCode find(byte valueToFind){
		synchronized(codes){
			// Unknown values give null, never a new code. fromBuffer relies on this to reject
			// packets with unlisted device codes.
			return codes.get(valueToFind);
		}
	}

}
