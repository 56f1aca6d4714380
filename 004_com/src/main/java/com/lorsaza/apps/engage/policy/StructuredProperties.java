package com.lorsaza.apps.engage.policy;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/** A subclass of <code>java.util.Properties</code> that
 * add the ability to extract a <code>Set</code> of unique
 * first-level key prefixes (based on the '.' delimiter), a
 * Map of truncated key-value pairs for a given first-level
 * key prefix, or a sub-map for a given key prefix.
 * 
 */
@SuppressWarnings("unchecked")
public class StructuredProperties extends Properties {

	public static class PrefixPropertyFilter implements PropertyFilter {
		private String prefix;

		public PrefixPropertyFilter(final String prefix) {
			this.prefix = prefix;
		}

		/** Accepts keys that start with the prefix followed by '.'. */
		public boolean accept(final Object key) {
			// Requiring the '.' keeps "rose" from matching "roses.color"; "rose.color" matches.
			return key.toString().startsWith(prefix + ".");
		}
	}

	public interface PropertyFilter {
		boolean accept(Object key);
	}

	/**
	 * Demo: prints the prefixes, the flower names, each flower's sub-map, and "exampleValue"
	 * reached through three nested sub-maps.
	 */
	public static void main(final String[] args) throws IOException {
		StructuredProperties structuredProperties = new StructuredProperties();

		structuredProperties.setProperty("flower.rose", "");
		structuredProperties.setProperty("rose.color", "red");
		structuredProperties.setProperty("rose.cost", "$4.00");

		structuredProperties.setProperty("flower.violet", "");
		structuredProperties.setProperty("violet.color", "blue");
		structuredProperties.setProperty("violet.cost", "$3.75");

		structuredProperties.setProperty("flower.daisy", "");
		structuredProperties.setProperty("daisy.color", "yellow");
		structuredProperties.setProperty("daisy.cost", "$1.25");

		structuredProperties.setProperty("example.very.long.key", "exampleValue");
		structuredProperties.setProperty("example.short.key", "anotherValue");

		System.out.println(structuredProperties);
		System.out.println("unique prefixes:\t"
				+ structuredProperties.uniqueKeyPrefixSet());

		final Set flowerSet = structuredProperties
		.truncatedPrefixKeySet("flower");
		System.out.println(flowerSet);
		for (Iterator iter = flowerSet.iterator(); iter.hasNext();) {
			Object flower = iter.next();
			StructuredProperties subMap = structuredProperties
			.prefixSubMap(flower.toString());
			System.out.println(flower + ":\t" + subMap);
		}

		String value = structuredProperties
		.prefixSubMap("example")
		.prefixSubMap("very")
		.prefixSubMap("long")
		.getProperty("key");
		System.out.println("value:\t" + value);
	}

	/** Return the prefix of <code>key</code>; 
	 * The returned string is <code>key</code>
	 * truncated before the first '.', or the
	 * entire string if it doesn't contain a '.'.
	 * 
	 * @param key
	 * @return the prefix of key
	 */
	private static String getPrefix(final String key) {
		int periodIndex = key.indexOf('.');
		// With no '.' the whole key is the prefix, so getPrefix never returns null.
		if (periodIndex < 0)
			periodIndex = key.length();
		return key.substring(0, periodIndex);
	}

	/** Strips <code>prefix</code> and the following '.' from <code>key</code>. */
	private static String truncateKeyPrefix(final String prefix, final Object key) {
		// Skips the prefix plus one for the '.': prefix "rose" and key "rose.color" give "color".
		// Only valid for keys that passed the prefix filter.
		return key.toString().substring(prefix.length() + 1);
	}

	/** Returns a Set of all the keys in this Properties
	 * object that are accepted by <code>filter</code>.
	 * @param filter
	 * @return a Set of all the filtered keys
	 */
	public Set filteredKeySet(final PropertyFilter filter) {
		// A new set is returned, so changing it does not change the properties.
		Set result = new HashSet();
		for (Iterator iter = keySet().iterator(); iter.hasNext();) {
			Object key = iter.next();
			// Keys are passed as stored; non-string keys reach the filter as they are.
			if (filter.accept(key))
				result.add(key);
		}
		return result;
	}

	/** Returns the keys that start with <code>prefix</code> followed by '.'. */
	public Set prefixKeySet(final String prefix) {
		return filteredKeySet(new PrefixPropertyFilter(prefix));
	}

	/**
	 * Returns a StructuredProperties object containing
	 * all of the properties containing the key prefix given
	 * by <code>prefix</code>.  The keys of the 
	 * returned Properties will have <code>prefix</code> and
	 * the succeeding '.' trimmed off.
	 * 
	 * @param prefix
	 * @return a StructuredProperties object containing
	 * all of the properties containing the key prefix given
	 * by <code>prefix</code>.  The keys of the 
	 * returned Properties will have <code>prefix</code> and
	 * the succeeding '.' trimmed off.
	 */
	public StructuredProperties prefixSubMap(final String prefix) {
		// Only direct entries are copied, not defaults; each new key keeps any further dots, so
		// sub-maps can be nested.
		StructuredProperties result = new StructuredProperties();
		for (Iterator iter = prefixKeySet(prefix).iterator(); iter.hasNext();) {
			Object key = iter.next();
			String newKey = truncateKeyPrefix(prefix, key);
			// getProperty returns null for a key whose value is not a String, and setProperty then
			// throws on that null.
			String value = getProperty(key.toString());
			result.setProperty(newKey, value);
		}
		return result;
	}

	/** Returns a <code>Set</code> of the keys in this
	 * StructuredProperties object that start with <code>prefix</code>
	 * followed by '.', with that prefix and the '.' trimmed off.
	 * For example, for the prefix <code>flower</code> and the keys
	 * <code>flower.rose</code>, <code>flower.violet</code> and
	 * <code>flower.daisy</code>, this returns
	 * <code>[rose, violet, daisy]</code>.
	 * 
	 * @param prefix the prefix to return key suffixes for
	 * @return a <code>Set</code> of the key suffixes following
	 * <code>prefix</code> and the '.'
	 */
	public Set truncatedPrefixKeySet(final String prefix) {
		// Several keys can reduce to the same suffix only if they are equal, so the set has one
		// entry per matching key.
		HashSet result = new HashSet();
		for (Iterator iter = prefixKeySet(prefix).iterator(); iter.hasNext();) {
			Object key = iter.next();
			String newKey = truncateKeyPrefix(prefix, key);
			result.add(newKey);
		}
		return result;
	}

	/** Returns a <code>Set</code> of all the unique key values in this
	 * StructuredProperty object, truncated before the <em>first</em> '.'
	 * in the key, if it exists.
	 * For example, this would return
	 * <table border="1">
	 * <tr><td>flower.rose</td><td>flower</td></tr>
	 * <tr><td>rose.color</td><td>rose</td></tr>
	 * <tr><td>rose.cost</td><td>rose</td></tr>
	 * <tr><td>flower.violet</td><td>flower</td></tr>
	 * <tr><td>violet.color</td><td>violet</td></tr>
	 * <tr><td>violet.cost</td><td>violet</td></tr>
	 * <tr><td>flower.daisy</td><td>flower</td></tr>
	 * <tr><td>daisy.color</td><td>daisy</td></tr>
	 * <tr><td>daisy.cost</td><td>daisy</td></tr>
	 * <tr><td colspan="2"><code>[flower, rose, violet, daisy]</code></td></tr>
	 * </table> 
	 * 
	 * @return get a <code>Set</code> of all the key values in this
	 * Properties object, truncated before the <em>first</em> '.'
	 * in the key, if it exists.
	 */
	public Set uniqueKeyPrefixSet() {
		Set result = new HashSet();
		for (Iterator iter = keySet().iterator(); iter.hasNext();) {
			Object key = iter.next();
			String prefix = getPrefix(key.toString());
			// getPrefix never returns null, so every key adds its prefix; duplicates collapse in
			// the set.
			if (prefix != null)
				result.add(prefix);
		}
		return result;
	}
}
