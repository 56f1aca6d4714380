package com.lorsaza.management.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 
 * a utility class that maps a key to a list of values. <br>
 * a key can be maped to a list of values and for each values the key can be retrieved
 *
 * */
public class KeyValuesMapper {

	/** All items key which means all keys/values.
	 * wildcard or "*" means that this key matches all values. 
	 * when used as key by itself, it matches for all values 
	 **/
	public static final String ALL_ITEMS = "*";
	/** Comma delimiter for separating the values **/
	public static final String COMMA = ",";
	
	/** the values are used as keys in the map**/
	protected Map valuesToKeys;
	/** the keys that have ALL_ITEMS among their values */
	protected List keysOfAllValues ;
	/** the list of keys - values**/
	protected Map keyToValues;
	

	/**
	 * The synchronized wrappers make single calls thread-safe. A sequence such as
	 * loadFromProperties followed by lookups is not atomic.
	 */
	public KeyValuesMapper() {
		valuesToKeys = Collections.synchronizedMap(new Hashtable());
		keysOfAllValues = Collections.synchronizedList(new ArrayList());
		keyToValues = Collections.synchronizedMap(new Hashtable());
	}

	/**
	 * converts a properties object to internal map containing key to values where the keys are the
	 * property's keys and the values is the properties values delimited by ',' - it supports wildcard in both
	 * keys and values, when wildcard key exists, all values matches this key 
	 */
	public KeyValuesMapper(java.util.Properties prop) {
		this();
		loadFromProperties(prop);
	}

	public void loadFromProperties(java.util.Properties prop) {
        // Loading replaces every existing mapping. A null Properties leaves the mapper empty.
        clear();
		if (prop == null) return;		
		Iterator keys = prop.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			addValuesString(key, (String) prop.get(key));
		}
	}

	/**
	 * adds a new key (with its values)
	 * 
	 * @param key
	 *            key value
	 * 
	 * @param valuesStrings
	 *            array of values
	 */
	public void addValuesStringArray(String key, String[] valuesStrings) {
		if (valuesStrings == null || key == null)
			return;
		// Re-adding a key replaces its values, but the old reverse entries stay in valuesToKeys. A
		// value shared by two keys maps to whichever key was added last.
		keyToValues.put(key, valuesStrings);
		for (int i =0;i<valuesStrings.length;i++) {
			// "*" is recorded by key rather than as a value, so a lookup for "*" as a value does
			// not find it. A null array element throws NullPointerException.
			if (valuesStrings[i].equals(ALL_ITEMS)) {
				keysOfAllValues.add(key);
			} else {
				valuesToKeys.put(valuesStrings[i], key);
			}
			
		}
	}

	/**
	 * adds a new key (with its values)
	 * 
	 * @param key
	 *            key value
	 * 
	 * @param values
	 *            a comma separated string of values
	 */
	public void addValuesString(String key, String values) {
		if (values == null || key == null)
			return;
		addValuesStringArray(key, stringToArray(values));
	}
	
	/**
	 * adds a key associated with an object. This object would not participate in the lookup for a value
	 * 
	 * @param key
	 * 				key of the values
	 * @param values
	 * 				objects associated with the key
	 */
	public void addValuesObject(String key, Object values) {
		if (values == null || key == null)
			return;
		// Only keyToValues is updated, so the object cannot be found by value lookups.
		keyToValues.put(key, values);
	}
	

	/**
	 * Values are trimmed and empty tokens are dropped. For example "a, b,,c" gives {"a","b","c"}.
	 */
	private String[] stringToArray(String text) {
		StringTokenizer st = new StringTokenizer(text, COMMA);
		String[] arr = new String[st.countTokens()];
		for (int i = 0; i < arr.length; i++)
			arr[i] = st.nextToken().trim();
		return arr;
	}

	/**
	 * 
	 * returns the key for the value, or the first key that has all items
	 * if no key is mapped to the value
	 * 
	 * @param value
	 * @return
	 */
	public String getKeyByValue(String value) {
		if (value == null) return null;
	   String key = (String) valuesToKeys.get(value);
	   if (key == null)  {
	   		if (keysOfAllValues.size() > 0) {
	   			// The fallback is the first wildcard key in insertion order. With Properties input
	   			// that order follows hash iteration, not the file order.
	   			return (String)keysOfAllValues.get(0);
	   		} else {
	   			return null;
	   		}
	   } else {
	   		return key;
	   }
	}

	/**
	 * returns the key where one of the key's values matches the given values
	 * or the first key that has all items if none matches
	 * 
	 * @param values
	 * @return
	 */
	public String getKeyByValues(String[] values) {
		// Values are checked in array order, and the first value with a key wins.
		if (values == null || values.length == 0) return null;
		for (int i =0;i<values.length;i++) {
			String key = (String) valuesToKeys.get(values[i]);
			if (key != null) return key;
		}
		if (keysOfAllValues.size() > 0) {
			return (String)keysOfAllValues.get(0);
		} else {
			return null;
		}		
	}

	/**
	 * returns an array of values that are associated to the given key
	 * @param key
	 * @return a string array consists of all the values that are associated to the given key.<br>
	 * the mapped object is cast to a string array, so a key added with another object type
	 * causes a ClassCastException
	 */
	public String[] getValuesByKey(String key) {
		return (String[])getValuesObjectByKey(key);
	}
	
	public Object getValuesObjectByKey(String key) {
		// When "*" is the only key, every key lookup is redirected to the "*" entry.
		if (this.isOneKeyForAll()) key = ALL_ITEMS;
		if (key == null) return null;	
		return keyToValues.get(key);
	} 
	
	/**
	 * returns true if the given key exists or if the 'ALL_ITEM' key exists.
	 * @param key
	 * @return
	 */
	public boolean containKey(String key) {
		if (key == null) return false;
		if (this.isOneKeyForAll()) return true;
		return keyToValues.containsKey(key);
	}
	
	/**
	 * returns true if the given value exists or if one of the keys has all items
	 * @param value
	 * @return
	 */
	public boolean containValue(String value) {
		if (value == null) return false;
		if (keysOfAllValues.size()>0) return true;
		return valuesToKeys.containsKey(value);
	}
	
	/**
	 * returns true if the given key was associated with the given value
	 * (also when the key was associated with ALL_VALUES) *
	 */
	public boolean isValueOf(String key,String value) {
		if ((key==null) || (value==null))
			return false;

		if (this.isOneKeyForAll()) key = ALL_ITEMS;
		// A key that lists "*" among its values matches every value.
		if (keysOfAllValues.contains(key)) { return true; }
		else { return key.equals(valuesToKeys.get(value)); }
	}
	
	/**
	 * returns an array of all the keys in the map.
	 * */
	public String[] getAllKeys() {
		return (String[])keyToValues.keySet().toArray(new String[keyToValues.size()]);
	}
	
	/**
	 * returns an array of all the values in the map.
	 */
	public String[] getAllValues() {
		// A leading "*" marks that some key matches all values.
		String[] allValues = (String[])valuesToKeys.keySet().toArray(new String[valuesToKeys.size()]) ; 
		if (keysOfAllValues.size() > 0) {
			String[] returnArr = new String[allValues.length + 1];
			returnArr[0] = ALL_ITEMS;
			System.arraycopy(allValues, 0, returnArr, 1, allValues.length);			
			return returnArr;
		} else {
			return allValues;
		}		
	}
	
	/** removes all the key,values mapping and clears the map */
	public void clear() {
		valuesToKeys.clear();
		keysOfAllValues.clear();
		keyToValues.clear();
	}
	/**
	 * returns true if the wildcard "*" is the only key, so that it matches all values.
	 * @return
	 */
	public boolean isOneKeyForAll() {
		// The second case holds for a key "*" whose values include "*" after keyToValues was
		// emptied without clear; loadFromProperties always fills both maps together.
		if (keyToValues.size() == 1 && keyToValues.containsKey(ALL_ITEMS)) return true;
		if (keyToValues.isEmpty() && keysOfAllValues.size() > 0 
				&& keysOfAllValues.contains(ALL_ITEMS)) return true;
		return false;
	}
	
	/**
	 * prints the map as String
	 */
	public String toString() {
		String result = "";
		String[] keys = getAllKeys();
		for (int i =0;i<keys.length;i++) {
			result = result+ keys[i]+" = ";
			Object valuesObj =  getValuesObjectByKey(keys[i]);
			// A null value still reaches the else branch below and throws NullPointerException.
			// Keys are never stored with null values, so this is not reached in practice.
			if (valuesObj == null) result+=" null\r\n";
			if (valuesObj instanceof String[]) {
			String[] values = (String[])valuesObj;
				if (values.length > 0) {
										
					for (int j =0;j<values.length - 1;j++) {
						result = result + values[j]+",";
					}
					result = result + values[values.length - 1];
				}
			} else {
				result = result + valuesObj.toString();
			}
				result+="\r\n";
		}
		return result;
	}
		



}
