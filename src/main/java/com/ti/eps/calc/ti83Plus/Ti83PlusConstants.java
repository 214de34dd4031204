package com.ti.eps.calc.ti83Plus;

import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.HardwareRevision;

import java.nio.ByteOrder;

public class Ti83PlusConstants {
	/** Byte order for packet flag and meta data */
	public static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;
	public static final byte UNIT_CODE_VALUE = (byte)0x73;
	public static final byte PC_CODE_VALUE = (byte)0x23;
	
	/**
	 * Static fields initialise in textual order. UNIT_CODE must stay above every registerType call
	 * below, or those calls receive null.
	 */
	public static final DBUSDeviceCode UNIT_CODE = 
		DBUSDeviceCode.registerCode(UNIT_CODE_VALUE, "TI-83 Plus / TI-84 Plus Family");
	/**
	 * Used as the sender code on every packet this package builds.
	 */
	public static final DBUSDeviceCode PC_CODE = 
		DBUSDeviceCode.registerCode(PC_CODE_VALUE, "PC To TI-83 Plus");
	
	/** <code>HW_TI83PLUS</code> is the Hardware Revision description of the TI-83 Plus
	 * used by the Hardware Info packet to identify the device's hardware.   */
	public static final HardwareRevision HW_TI83PLUS = new HardwareRevision("TI-83 Plus");

	/** <code>HW_TI83PLUS_SILVER</code> is the Hardware Revision description of the TI-83 Plus Silver Edition
	 * used by the Hardware Info packet to identify the device's hardware.   */
	public static final HardwareRevision HW_TI83PLUS_SILVER = new HardwareRevision("TI-83 Plus Silver Edition");

	/** <code>HW_TI84PLUS</code> is the Hardware Revision description of the TI-84 Plus
	 * used by the Hardware Info packet to identify the device's hardware.   */
	public static final HardwareRevision HW_TI84PLUS = new HardwareRevision("TI-84 Plus");
	
	/** <code>HW_TI84PLUS_SILVER</code> is the Hardware Revision description of the TI-84 Plus Silver Edition
	 * used by the Hardware Info packet to identify the device's hardware.   */
	public static final HardwareRevision HW_TI84PLUS_SILVER = new HardwareRevision("TI-84 Plus Silver Edition");
	
	/** <code>HW_TI84PLUS_C_SILVER</code> is the Hardware Revision description of the TI-84 Plus C Silver Edition
	 * used by the Hardware Info packet to identify the device's hardware.   */
	public static final HardwareRevision HW_TI84PLUS_C_SILVER = new HardwareRevision("TI-84 Plus C Silver Edition");
	
	/** <code>HW_TI83PLUS_UNKNOWN</code> is the Hardware Revision description of an unknown TI-83 family product
	 * used by the Hardware Info packet to identify the device's hardware.   */
	public static final HardwareRevision HW_TI83PLUS_UNKNOWN = new HardwareRevision("TI-83 Family Product");
	
    /**
     * Each data type is registered when this class is first loaded, so a type exists only once
     * something touches this class.
     */
    public static final byte DATA_TYPE_CODE_REAL = (byte)0x0;
    public static final DBUSDataType DATA_TYPE_REAL = 
    	DBUSDataType.registerType(UNIT_CODE, DATA_TYPE_CODE_REAL, "8xn", "Real Number");
    
    public static final byte DATA_TYPE_CODE_REAL_LIST = (byte)0x1;
    public static final DBUSDataType DATA_TYPE_REAL_LIST = 
    	DBUSDataType.registerType(UNIT_CODE, DATA_TYPE_CODE_REAL_LIST, "8xl", "Real List");
    
    public static final byte DATA_TYPE_CODE_MATRIX = (byte)0x2;
    public static final DBUSDataType DATA_TYPE_MATRIX = 
    	DBUSDataType.registerType(UNIT_CODE, DATA_TYPE_CODE_MATRIX, "8xm", "Real Matrix");
    
    /**
     * Equation is the only type registered with an extra argument.
     */
    public static final byte DATA_TYPE_CODE_EQUATION = (byte)0x3;
	public static final DBUSDataType DATA_TYPE_EQUATION = 
    	DBUSDataType.registerType(UNIT_CODE, DATA_TYPE_CODE_EQUATION, "8xy", "Equation", 10);

    public static final byte DATA_TYPE_CODE_STRING = (byte)0x4;
    public static final DBUSDataType DATA_TYPE_STRING = 
    	DBUSDataType.registerType(UNIT_CODE, DATA_TYPE_CODE_STRING, "8xs", "String");

    /**
     * "8xp" is shared with the protected program type, so the extension alone does not tell the
     * two apart.
     */
    public static final byte DATA_TYPE_CODE_PROGRAM = (byte)0x5;
    public static final DBUSDataType DATA_TYPE_PROGRAM = 
    	DBUSDataType.registerType(UNIT_CODE, DATA_TYPE_CODE_PROGRAM, "8xp", "Program");
    
    /** Protected tokenized program. */
    public static final byte DATA_TYPE_CODE_PROTECTED_PROGRAM = (byte)0x6;
    public static final DBUSDataType DATA_TYPE_PROTECTED_PROGRAM = 
    	DBUSDataType.registerType(UNIT_CODE, DATA_TYPE_CODE_PROTECTED_PROGRAM, "8xp", "Protect Program");
    
    public static final byte DATA_TYPE_CODE_PICTURE = (byte)0x7;
    public static final DBUSDataType DATA_TYPE_PICTURE = 
    	DBUSDataType.registerType(UNIT_CODE, DATA_TYPE_CODE_PICTURE, "8xi", "Picture");
    
    public static final byte DATA_TYPE_CODE_GRAPH_DATABASE = (byte)0x8;
    public static final DBUSDataType DATA_TYPE_GRAPH_DATABASE = 
    	DBUSDataType.registerType(UNIT_CODE, DATA_TYPE_CODE_GRAPH_DATABASE, "8xd", "Graph Database");

    public static final byte DATA_TYPE_CODE_COMPLEX_NUMBER = (byte)0xc;
    public static final DBUSDataType DATA_TYPE_COMPLEX_NUMBER = 
    	DBUSDataType.registerType(UNIT_CODE, DATA_TYPE_CODE_COMPLEX_NUMBER, "8xc", "Complex Number");
    
    /**
     * "8xl" is shared with Real List; choose between them by type code, not extension.
     */
    public static final byte DATA_TYPE_CODE_COMPLEX_LIST = (byte)0xd;
    public static final DBUSDataType DATA_TYPE_COMPLEX_LIST = 
    	DBUSDataType.registerType(UNIT_CODE, DATA_TYPE_CODE_COMPLEX_LIST, "8xl", "Complex List");

    public static final byte DATA_TYPE_CODE_WINDOW_RANGE = (byte)0xf;
    public static final DBUSDataType DATA_TYPE_WINDOW_RANGE = 
    	DBUSDataType.registerType(UNIT_CODE, DATA_TYPE_CODE_WINDOW_RANGE, "8xw", "Window Range");
    
    public static final byte DATA_TYPE_CODE_USER_ZOOM = (byte)0x10;
    public static final DBUSDataType DATA_TYPE_USER_ZOOM = 
    	DBUSDataType.registerType(UNIT_CODE, DATA_TYPE_CODE_USER_ZOOM, "8xz", "User Zoom Window");
    
    public static final byte DATA_TYPE_CODE_TABLE_SETUP = (byte)0x11;
    public static final DBUSDataType DATA_TYPE_TABLE_SETUP = 
    	DBUSDataType.registerType(UNIT_CODE, DATA_TYPE_CODE_TABLE_SETUP, "8xt", "Table Setup");
            
    /**
     * Codes are not declared in numeric order; this one (0x17) comes before 0x13, 0x14 and 0x15.
     */
    public static final byte DATA_TYPE_CODE_GROUP_OBJECT = (byte)0x17;
    public static final DBUSDataType DATA_TYPE_GROUP_OBJECT = 
    	DBUSDataType.registerType(UNIT_CODE, DATA_TYPE_CODE_GROUP_OBJECT, "8xg", "Group Object");
    
    /**
     * Registered with a null extension, so it has no file form.
     */
    public static final byte DATA_TYPE_CODE_DIRECTORY = (byte)0x13;
    public static final DBUSDataType DATA_TYPE_DIRECTORY = 
    	DBUSDataType.registerType(UNIT_CODE, DATA_TYPE_CODE_DIRECTORY, null, "Directory Listing");
    
    public static final byte DATA_TYPE_CODE_APPVAR = (byte)0x15;
    public static final DBUSDataType DATA_TYPE_APPVAR = 
    	DBUSDataType.registerType(UNIT_CODE, DATA_TYPE_CODE_APPVAR, "8xv", "Application Variable");
    
    /** Base code (boot code or OS code) */
    public static final byte DATA_TYPE_CODE_BASE_CODE = (byte)0x23;
    public static final DBUSDataType DATA_TYPE_BASE_CODE = 
    	DBUSDataType.registerType(UNIT_CODE, DATA_TYPE_CODE_BASE_CODE, "8xu", "Base Code");
        
    public static final byte DATA_TYPE_CODE_FLASHAPP = (byte)0x24;
    public static final DBUSDataType DATA_TYPE_FLASHAPP = 
    	DBUSDataType.registerType(UNIT_CODE, DATA_TYPE_CODE_FLASHAPP, "8xk", "Flash Application");
    
    /** Meant for internal use only; has no file extension. */
    public static final byte DATA_TYPE_CODE_FLASHAPP_INTERNAL = (byte)0x14;    
    public static final DBUSDataType DATA_TYPE_FLASHAPP_INTERNAL = 
    	DBUSDataType.registerType(UNIT_CODE, DATA_TYPE_CODE_FLASHAPP_INTERNAL, null, "AppObject");
    
    public static final byte DATA_TYPE_CODE_IMAGE_VAR = (byte) 0x1A;
    /** Background image variable. */
    public static final DBUSDataType DATA_TYPE_IMAGE_VAR =
    	DBUSDataType.registerType(UNIT_CODE, DATA_TYPE_CODE_IMAGE_VAR, "8ca", "BackgroundImage");
    
    // Size of the App Field 16K
    public static final int APP_SLOT_SIZE = 0x4000;

    /**
     * 0x80 is 128 bytes and 0x100 is 256 bytes.
     */
    public static final int FLASHAPP_SECTOR_SIZE = 0x80;
    public static final int BASECODE_SECTOR_SIZE = 0x100;

}
