/*
 * Registry and value type for the kinds of data a device can hold. Each kind is identified by a
 * device code plus a byte value and may carry a file extension and a display name. Registration
 * fills three static indexes at once: a 256-slot array per device keyed by the unsigned byte, a
 * list per lowercased extension in registration order, and a per-name map from device code to
 * type. The find methods and findByExtension read those indexes, and getDeviceString uses the
 * extension index to pick the device whose token string it builds. The indexes are plain HashMaps
 * and arrays with no locking.
 */
package com.ti.eps.calc.dbus;

import com.ti.eps.calc.TiCalc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DBUSDataType {
	
	public static final String REAL_NUMBER = "Real Number";
	public static final String REAL_LIST = "Real List";
	public static final String REAL_MATRIX = "Real Matrix";
	public static final String EQUATION = "Equation";
	public static final String CONSTANT = "Constant";
	public static final String STRING = "String";

	public static final String PROGRAM = "Program";
	public static final String PROTECT_PROGRAM = "Protect Program";
	public static final String PICTURE = "Picture";
	public static final String GRAPH_DATABASE = "Graph Database";
	public static final String SMART_GRAPH_EQUATION = "Smart Graph Equation";
	public static final String COMPLEX_NUMBER = "Complex Number";

	public static final String COMPLEX_LIST = "Complex List";
	public static final String WINDOW_RANGE = "Window Range";
	public static final String USER_ZOOM_WINDOW = "User Zoom Window";
	public static final String TABLE_SETUP = "Table Setup";
	public static final String BACKUP_IMAGE = "Backup Image";
	public static final String APPLICATION_VARIABLE = "Application Variable";
	public static final String TEMPORARY_PROGRAM = "Temporary Program";
	public static final String GROUP_OBJECT = "Group Object";
	public static final String DIRECTORY_LISTING = "Directory Listing";
	public static final String SEND_ID = "Send ID";
	public static final String BASE_CODE = "Base Code";
	public static final String FLASH_APPLICATION = "Flash Application";
	public static final String FLASH_APPLICATION_INTERNAL = "AppObject";
	public static final String CERTIFICATE = "Certificate";
	public static final String GET_ID = "Get ID";
	public static final String CERTIFICATES_MEMORY = "Certificates Memory";
	public static final String UNIT_CERTIFICATES = "Unit Certificates";
	public static final String STRING_LIST = "Categorical List";
	
	public static final String REDUCED_SIMPLE_FRACTION = "Reduced Simple Fraction";
	public static final String REDUCED_MIXED_FRACTION = "Reduced Mixed Fraction";
	public static final String UNREDUCED_SIMPLE_FRACTION = "Unreduced Simple Fraction";
	public static final String UNREDUCED_MIXED_FRACTION = "Unreduced Mixed Fraction";
	public static final String NSPIRE_DOCUMENT = "Nspire Document";
			
	public static final String IMAGE = "BackgroundImage";
	
	/**
	 * For each device, slot i holds the first type registered with byte value i. The array is
	 * created the first time a type is registered for that device.
	 */
	private static final HashMap<DBUSDeviceCode, DBUSDataType[]> codes = new HashMap<DBUSDeviceCode, DBUSDataType[]>();
	/**
	 * Keys are lowercased extensions. One extension can list several types, including types of
	 * different devices, in registration order.
	 */
	private static final HashMap<String, List<DBUSDataType>> exts = new HashMap<String, List<DBUSDataType>>();
	/**
	 * Maps name to device to type. Registering a second type with the same name and device
	 * replaces the first.
	 */
	private static final HashMap<String, Map<DBUSDeviceCode, DBUSDataType>> names = new HashMap<String, Map<DBUSDeviceCode, DBUSDataType>>();

	private final DBUSDeviceCode deviceCode;
	private final byte value;
	private final String ext;
	private String name;
	
	/**
	 * Stays -1 unless the five-argument constructor, reached through the matching registerType
	 * overload, sets a count.
	 */
	private int numberBuiltInVariables = -1;
	
	private DBUSDataType(final DBUSDeviceCode deviceCode, final byte val, final String ext, final String name){
		this.deviceCode = deviceCode;
		value = val;
		this.ext = ext;
		this.name = name;
	}
	
	private DBUSDataType(final DBUSDeviceCode deviceCode, final byte val, final String ext, final String name, final int numberBuiltInVariables) {
		this(deviceCode, val, ext, name);
		this.numberBuiltInVariables = numberBuiltInVariables;
	}
	
	public DBUSDeviceCode getDeviceCode() {
		return deviceCode;
	}
	
	public byte getValue(){
		return value;
	}
	
	public String getExtension(){
		return ext;
	}
	
	public int getNumberBuiltinVariables() {
		return numberBuiltInVariables;
	}
	
	public String getName(){
		return name;
	}
	
	/**
	 * Renaming does not move the type in the name index, so find(deviceCode, name) still answers
	 * to the name given at registration. Renaming also changes the result of equals.
	 */
	public void setName(final String name){
		this.name = name;
	}
	
	public String toString(){
		return name;
	}
	
	public static void registerType(final DBUSDataType type){
		DBUSDataType[] types = codes.get(type.getDeviceCode());
		if(types == null) {
			types = new DBUSDataType[0x100];
			codes.put(type.getDeviceCode(), types);
		}
		// The mask turns the signed byte into an index from 0 to 255; for example, byte -1 (0xFF)
		// goes to slot 255 instead of throwing. An occupied slot keeps its earlier type, but the
		// new type is still added to the extension and name indexes below.
		if(types[type.getValue()&0xFF]==null){ types[type.getValue()&0xFF]=type; }
		final String ext = type.getExtension();
		if(ext != null) {
			List<DBUSDataType> dataTypes = exts.get(ext);
			if(dataTypes == null) {
				dataTypes = new ArrayList<DBUSDataType>(1);
				exts.put(ext, dataTypes);
			}
			// The type is appended even if an equal type is already listed, so registering twice
			// yields duplicates in findByExtension.
			dataTypes.add(type);
		}
		
		final String name = type.getName();
		if(name != null) {
			Map<DBUSDeviceCode, DBUSDataType> dataTypesByDevice = names.get(name);
			if(dataTypesByDevice == null) {
				dataTypesByDevice = new HashMap<DBUSDeviceCode, DBUSDataType>();
				names.put(name, dataTypesByDevice);
			}
			dataTypesByDevice.put(type.getDeviceCode(), type);
		}
	}
	
	public static DBUSDataType registerType(final DBUSDeviceCode deviceCode, final byte val, String ext, final String name){
		if(ext != null){
			// Lowercasing here and in findByExtension makes extension lookups case-insensitive, so
			// "TXT" and "txt" share one entry.
			ext = ext.toLowerCase();
		}
		
		final DBUSDataType type = new DBUSDataType(deviceCode, val, ext, name);
		DBUSDataType.registerType(type);
		return type;
	}
	
	public static DBUSDataType registerType(final DBUSDeviceCode deviceCode, final byte val, String ext, final String name, final int numberOfVariables){
		if(ext != null){
			ext = ext.toLowerCase();
		}
		
		final DBUSDataType type = new DBUSDataType(deviceCode, val, ext, name, numberOfVariables);
		DBUSDataType.registerType(type);
		return type;
	}

	public static DBUSDataType find(final DBUSDeviceCode deviceCode, final String name) {
		
		final Map<DBUSDeviceCode, DBUSDataType> values = names.get(name);
		if(values != null) {
			return values.get(deviceCode); 
		}
		return null;
	}

	public static DBUSDataType find(final DBUSDeviceCode deviceCode, final byte val) {
		DBUSDataType[] types = codes.get(deviceCode);
		if(types == null) {
			// A device with no registered types gets a throwaway empty array, so the lookup
			// returns null instead of failing.
			types = new DBUSDataType[0x100];
		}
		return types[val&0xFF];
	}
	
	public static DBUSDataType[] findByExtension(final String ext){
		DBUSDataType[] outArray = null;
		// A null ext throws here. An extension with no registered types gives null, not an empty
		// array.
		final List<DBUSDataType> dataTypes = exts.get(ext.toLowerCase());
		if(dataTypes != null) {
			outArray = dataTypes.toArray(new DBUSDataType[dataTypes.size()]);
		}
		return outArray;
	}
	
	public static TokenString getDeviceString(final String deviceStringToConvert, final String fileName){
		// The extension is the text after the last dot, e.g. "a.b.txt" gives "txt"; a name with no
		// dot is used whole, since -1 + 1 = 0. The first type registered for that extension
		// decides the device, and an extension that no type has gives null.
		final DBUSDataType[] types = findByExtension(fileName.substring(fileName.lastIndexOf(".") + 1));
		return types == null ? null : TiCalc.newTokenString(types[0].getDeviceCode(), deviceStringToConvert);		
	}
	
	public int hashCode(){
        assert false : "hashCode not designed";
        return 42;
    }

	public boolean equals(final Object o){
		if(!(o instanceof DBUSDataType)){
			return false;
		}
		final DBUSDataType d = (DBUSDataType)o;
		// Equality uses only the device code, compared by identity, and the name. So types that
		// differ in byte value or extension can be equal, and setName can change the result.
		return deviceCode == d.deviceCode && Objects.equals(name, d.name);
	}
}
