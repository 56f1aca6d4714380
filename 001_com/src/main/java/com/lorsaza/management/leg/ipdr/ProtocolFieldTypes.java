package com.lorsaza.management.leg.ipdr;

import java.util.HashMap;
import java.util.Map;

/**
 * The type ids of the IPDR Streaming Protocol for the field type names a template dictionary
 * gives (IPDR/SP: the base types 0x21 to 0x2d and the derived types built on them).
 */
public class ProtocolFieldTypes {

	private static final int STRING = 0x28;

	/**
	 * Keys are lower case, since setTypeId lowers the name before the lookup; new entries must be
	 * lower case too.
	 */
	private static final Map<String, Integer> TYPES = new HashMap<String, Integer>();

	static {
		TYPES.put("int", 0x21);
		TYPES.put("integer", 0x21);
		TYPES.put("unsignedint", 0x22);
		TYPES.put("long", 0x23);
		TYPES.put("unsignedlong", 0x24);
		TYPES.put("float", 0x25);
		TYPES.put("double", 0x26);
		TYPES.put("hexbinary", 0x27);
		TYPES.put("string", STRING);
		TYPES.put("boolean", 0x29);
		TYPES.put("byte", 0x2a);
		TYPES.put("unsignedbyte", 0x2b);
		TYPES.put("short", 0x2c);
		TYPES.put("unsignedshort", 0x2d);
		// Derived ids keep their base type in the low byte: 0x122 (datetime) is built on 0x22
		// (unsignedint).
		TYPES.put("datetime", 0x122);
		TYPES.put("datetimemsec", 0x224);
		TYPES.put("ipv4addr", 0x322);
		TYPES.put("ipv6addr", 0x427);
		TYPES.put("uuid", 0x527);
		TYPES.put("datetimeusec", 0x623);
		TYPES.put("macaddr", 0x723);
		TYPES.put("ipaddr", 0x827);
	}

	/**
	 * The type id of a type name, in any letter case; a name that is no IPDR type is carried as a
	 * string (0x28).
	 */
	public static int setTypeId(String typeName) {
		// A null name throws NullPointerException.
		Integer id = TYPES.get(typeName.trim().toLowerCase());
		return id == null ? STRING : id.intValue();
	}
}
