package com.cisco.scasbb.backend.classification.apply;

import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.HTTPRefererFlavorItem;
import com.cisco.scasbb.backend.classification.HttpCookiesFlavorItem;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;
import com.cisco.scasbb.backend.classification.UserAgentFlavorItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Gives the HTTP flavors of a classification configuration as the SCE's HTTP lookup tables: each
 * flavor item's key to its flavor's index. URL and referer keys are the four URL parts joined by
 * ':' (host suffix, URI prefix, URI suffix, parameters prefix, as UrlParser builds URL keys),
 * cookie keys are prefix and suffix joined by ':', user agent keys the user agent; an empty part
 * is '*'.
 */
public class FlavorsAdaptor {

	private final FlavorList flavors;

	public FlavorsAdaptor(FlavorList flavors) {
		this.flavors = flavors;
	}

	public Map getUrlMap() {
		// Each call builds a fresh map and nothing is cached, so changes to the flavor list show
		// on the next call.
		Map map = new HashMap();
		for (Iterator iter = items(FlavorType.HTTP_URL_LITERAL); iter.hasNext();) {
			Object[] flavorAndItem = (Object[]) iter.next();
			HttpUrlFlavorItem item = (HttpUrlFlavorItem) flavorAndItem[1];
			put(map, join(new String[] { item.getHostSuffix(), item.getUriPrefix(), item.getUriSuffix(),
					item.getParamsPrefix() }), flavorAndItem[0]);
		}
		return map;
	}

	public Map getRefererMap() {
		Map map = new HashMap();
		for (Iterator iter = items(FlavorType.HTTP_REFERER_LITERAL); iter.hasNext();) {
			Object[] flavorAndItem = (Object[]) iter.next();
			HTTPRefererFlavorItem item = (HTTPRefererFlavorItem) flavorAndItem[1];
			put(map, join(new String[] { item.getHostSuffix(), item.getUriPrefix(), item.getUriSuffix(),
					item.getParamsPrefix() }), flavorAndItem[0]);
		}
		return map;
	}

	public Map getCookieMap() {
		Map map = new HashMap();
		for (Iterator iter = items(FlavorType.HTTP_COOKIE_LITERAL); iter.hasNext();) {
			Object[] flavorAndItem = (Object[]) iter.next();
			HttpCookiesFlavorItem item = (HttpCookiesFlavorItem) flavorAndItem[1];
			put(map, join(new String[] { item.getPrefix(), item.getSuffix() }), flavorAndItem[0]);
		}
		return map;
	}

	public Map getUserAgentMap() {
		Map map = new HashMap();
		for (Iterator iter = items(FlavorType.HTTP_USER_AGENT_LITERAL); iter.hasNext();) {
			Object[] flavorAndItem = (Object[]) iter.next();
			// With a single part the key holds no ':'; a null or empty user agent gives the key
			// "*".
			put(map, join(new String[] { ((UserAgentFlavorItem) flavorAndItem[1]).getUserAgent() }),
					flavorAndItem[0]);
		}
		return map;
	}

	/**
	 * @return pairs {flavor, item} of every item of the flavors of the type
	 */
	private Iterator items(FlavorType type) {
		// Every pair is collected before iterating. Every item of a flavor of this type must
		// implement the type's item interface, because the callers cast without checking.
		List pairs = new ArrayList();
		for (Iterator flavorIter = flavors.iteratorByType(type); flavorIter.hasNext();) {
			Flavor flavor = (Flavor) flavorIter.next();
			for (Iterator itemIter = flavor.getFlavorItems().iterator(); itemIter.hasNext();) {
				pairs.add(new Object[] { flavor, itemIter.next() });
			}
		}
		return pairs.iterator();
	}

	/**
	 * Stores the flavor's index as an Integer, not the flavor. On a duplicate key the later item
	 * overwrites the earlier one, so the flavor met later wins.
	 */
	private static void put(Map map, String key, Object flavor) {
		map.put(key, new Integer(((Flavor) flavor).getIndex()));
	}

	/**
	 * Example: {"abc", null, "", "d"} gives "abc:*:*:d".
	 */
	private static String join(String[] parts) {
		StringBuffer key = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				key.append(':');
			}
			// Null and "" both become '*', so they yield the same key.
			key.append(parts[i] == null || parts[i].length() == 0 ? "*" : parts[i]);
		}
		return key.toString();
	}
}
