package com.lorsaza.management.radiusproxy.theorem.radserver;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Names of attributes and vendors, for printing: the standard attributes by the names of the
 * constants in AttributeType, the WiMAX ones by those in WiMax ('_' printed as '-'). Other attributes are
 * named by their numbers.
 */
public class AttributeName {

	private static final AttributeName instance = new AttributeName();

	private Map<Integer, String> standard = names(AttributeType.class);
	private Map<Integer, String> wimax = names(WiMax.class);

	public static AttributeName getInstance() {
		return instance;
	}

	private static Map<Integer, String> names(Class<?> c) {
		Map<Integer, String> m = new HashMap<Integer, String>();
		// Only public static int fields count. Unassigned_ placeholders and VENDORID are left out
		// so they never become names. If two fields share a value, the last one met wins, and
		// getFields returns them in no set order.
		for (Field f : c.getFields()) {
			if (f.getType() == int.class && Modifier.isStatic(f.getModifiers())
					&& !f.getName().startsWith("Unassigned") && !f.getName().equals("VENDORID")) {
				try {
					m.put(f.getInt(null), f.getName().replace('_', '-'));
				} catch (IllegalAccessException e) {
					// public fields only
				}
			}
		}
		return m;
	}

	public String getVendor(int vendorId) {
		switch (vendorId) {
		case 9: return "Cisco";
		case WiMax.VENDORID: return "WiMAX";
		default: return "Vendor-" + vendorId;
		}
	}

	/** The name of attribute type of the vendor (vendor 0: a standard attribute). */
	public String lookup(int vendorId, int type) {
		String name = null;
		if (vendorId == 0)
			name = standard.get(type);
		else if (vendorId == WiMax.VENDORID)
			name = wimax.get(type);
		if (name != null)
			return name;
		// Vendor 0 with type 200 gives "Attr-200", and vendor 12345 with type 5 gives
		// "Attr-12345-5".
		return vendorId == 0 ? "Attr-" + type : "Attr-" + vendorId + "-" + type;
	}
}
