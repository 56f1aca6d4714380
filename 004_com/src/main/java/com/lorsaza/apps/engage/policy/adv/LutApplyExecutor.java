/*
 * Base for options that fill a lookup-table tunable: subclasses implement apply and turn each name
 * and value of the option into table keys and values through parseKey and parseValue. The shared
 * helpers split a comma-separated "name:value" string into a map, and getLutTuneable fetches the
 * tunable named by the descriptor, so setOptionDescriptor must be called before getLutTuneable.
 */
package com.lorsaza.apps.engage.policy.adv;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.QuoteTokenizer;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.appconf.LookupTableTuneable;
import com.lorsaza.apps.framework.batch.Batch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class LutApplyExecutor implements ApplyExecutor {
	protected AdvancedOptionDescriptor optionDescriptor;

	public abstract void apply(SePlatformData sePlatformData, ApplicationGroupConfiguration appCfg, Batch batch,
			Policy policy) throws ApplyException;

	public abstract Object parseKey(String key, String value, Policy policy, SePlatformData sePlatformData);

	public abstract Object parseValue(String key, String value, Policy policy, SePlatformData sePlatformData);

	protected Map parseNameValuePairs(String value) {
		Map map = new HashMap();
		parseNameValuePairs(value, map);
		return map;
	}

	/**
	 * Splits on commas with QuoteTokenizer and trims each pair; a repeated name keeps the value of
	 * its last occurrence, since put overwrites the earlier one.
	 */
	protected void parseNameValuePairs(String value, Map map) {
		QuoteTokenizer quoteTokenizer = new QuoteTokenizer(value, ',');
		List list = quoteTokenizer.getRemainingAsList();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			String pair = ((String) iter.next()).trim();
			Object[] keyNValue = parseNameValuePair(pair);
			map.put(keyNValue[0], keyNValue[1]);
		}
	}

	protected Object[] parseNameValuePair(String pair) {
		Object[] keyNValue = new Object[2];
		if ((pair == null) || (pair.length() == 0)) {
			return null;
		}
		int delimiterPos = pair.indexOf(':');
		// Rejects a missing colon (-1), a leading colon (0) and a trailing colon; only the first
		// colon splits, so "a:b:c" gives key "a" and value "b:c".
		if ((delimiterPos <= 0) || (delimiterPos == pair.length() - 1)) {
			throw new IllegalArgumentException("Expecting name & value delimited by ':', found " + pair);
		}
		keyNValue[0] = pair.substring(0, delimiterPos).trim();
		keyNValue[1] = pair.substring(delimiterPos + 1).trim();
		return keyNValue;
	}

	public void setOptionDescriptor(AdvancedOptionDescriptor optionDescriptor) {
		this.optionDescriptor = optionDescriptor;
	}

	public LookupTableTuneable getLutTuneable(ApplicationGroupConfiguration appCfg) {
		return (LookupTableTuneable) appCfg.getTuneable(this.optionDescriptor.getTunableName());
	}
}
