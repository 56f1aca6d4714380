/*
 * Keeps a subscriber's mappings as a sorted, duplicate-free set of strings and Short values, with
 * index access that copies the set on each call. createFromArrays fills it from parallel value and
 * type arrays. The getters split it back out by kind: IPv6 versus the rest by whether an element
 * contains ":", and VLAN versus IP by whether it contains "@".
 */
package com.lorsaza.apps.console.sm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

public class SubscriberMappings extends TreeSet {

	/**
	 * Type code 1 adds the entry as a Short parsed from the string; any other code adds the string
	 * itself. types must be at least as long as mappings.
	 */
	public static SubscriberMappings createFromArrays(String[] mappings,
			short[] types) {
		SubscriberMappings result = new SubscriberMappings();
		for (int i = 0; i < mappings.length; i++) {
			if (types[i] == 1) {
				result.add(new Short(mappings[i]));
			} else {
				result.add(mappings[i]);
			}
		}
		return result;
	}

	/**
	 * Set to true by isUsingIpv6 and getMapping when an element contains ":"; nothing in this
	 * class sets it back to false.
	 */
	boolean Ipv6 = false;

	public SubscriberMappings() {
		super();
	}

	public SubscriberMappings(Collection other) {
		super(other);
	}

	public boolean isUsingIpv6() {
		for (int i = 0; i < size(); i++) {
			if (get(i).toString().contains(":")) {
				Ipv6 = true;
			}
		}
		return Ipv6;
	}

	/**
	 * True if any element contains "@".
	 */
	public boolean isUsingVlan() {
		// TBD: optimize this
		for (Object mapping : this)
			if (isVlan(mapping))
				return true;
		return false;
	}

	/**
	 * The index follows the set's sort order; each call copies the whole set into a new array.
	 */
	public Object get(int index) {
		return toArray()[index];
	}

	public boolean remove(int index) {
		return remove(get(index));
	}

	/**
	 * The new element goes to its sorted position, not necessarily to index, and if o is already
	 * present the set ends up one element smaller.
	 */
	public void set(int index, Object o) {
		// TBD: optimize this
		remove(index);
		add(o);
	}

	/**
	 * Keeps only the elements without ":", in sorted order.
	 */
	public String[] getMappingArray() {
		String[] result = new String[size()];
		ArrayList<String> Ipv4=new ArrayList<String>();
		for (int i = 0; i < result.length; i++) {
			result[i] = get(i).toString();
			if(!result[i].contains(":"))
				Ipv4.add(get(i).toString());
		}
		return Ipv4.toArray(new String[Ipv4.size()]);
	}

	public String[] getIpv6MappingArray() {
		String[] result = new String[size()];
		ArrayList<String> Ipv6=new ArrayList<String>();
		for (int i = 0; i < result.length; i++){
			result[i] = get(i).toString();
			if(result[i].contains(":"))
				Ipv6.add(get(i).toString());
		}	
		return Ipv6.toArray(new String[Ipv6.size()]);
	}

	/**
	 * Code 1 marks "@" entries and 0 the rest, aligned with get(i) order and matching the codes
	 * createFromArrays reads.
	 */
	public short[] getTypeArray() {
		short[] types = new short[size()];
		for (int i = 0; i < types.length; i++) {
			if (isVlan(get(i))) {
				types[i] = 1;
			}
		}
		return types;
	}

	private boolean isVlan(Object mapping) {
		// unsafe approach
		if (mapping.toString().indexOf("@") != -1)
			return true;
		else
			return false;
	}

	// creates subset
	public String[] getIpMappings() {
		SubscriberMappings result = new SubscriberMappings();
		Iterator iter = iterator();
		while (iter.hasNext()) {
			Object mapping = iter.next();
			if (!isVlan(mapping)) {
				result.add(mapping);
			}
		}
		return result.getMappingArray();
	}

	// creates subset
	public String[] getIpv6Mappings() {
		SubscriberMappings result = new SubscriberMappings();
		Iterator iter = iterator();
		while (iter.hasNext()) {
			Object mapping = iter.next();
			if (!isVlan(mapping)) {
				result.add(mapping);
			}
		}
		return result.getIpv6MappingArray();
	}

	// creates subset
	public String[] getMappings() {
		SubscriberMappings result = new SubscriberMappings();
		Iterator iter = iterator();
		while (iter.hasNext()) {
			Object mapping = iter.next();
			if (!isVlan(mapping)) {
				result.add(mapping);
			}
		}
		return result.getMapping();
	}

	public String[] getMapping() {
		String[] result = new String[size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = get(i).toString();
			if (get(i).toString().contains(":")) {
				Ipv6 = true;
			}
		}
		return result;
	}

	// creates subset
	public String[] getVlanMappings() {
		SubscriberMappings result = new SubscriberMappings();
		Iterator iter = iterator();
		while (iter.hasNext()) {
			Object mapping = iter.next();
			if (isVlan(mapping)) {
				// Keeps the text after the first "@"; identical suffixes collapse into one entry
				// of the result set.
				int pos = ((String) mapping).indexOf("@");
				String vlan = ((String) mapping).substring(pos + 1);
				result.add(vlan);
			}
		}
		return result.getMappingArray();
	}

	/**
	 * Returns type entries of the given length, all 3 when value is "IPv6" and 0 otherwise; for
	 * example (2, "IPv6") gives {3, 3}.
	 */
	public short[] getIpTypeArray(int type, String value) {
		short[] types = new short[type];
		for (int i = 0; i < types.length; i++) {
			if (value.equals("IPv6")) {
				types[i] = 3;
			} else {
				types[i] = 0;
			}
		}
		return types;
	}
}
