package com.lorsaza.apps.engage.policy.adv;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.foundations.IPPrefixLUT;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.appconf.LookupTableTuneable;
import com.lorsaza.apps.framework.batch.Batch;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes an option whose value is a list of "key:value" pairs into an IP-prefix lookup table
 * tunable: parseKey turns each key into its IP range, parseValue each value into the table
 * value. The table is filled with those entries only.
 */
public abstract class IpPrefixLutApplyExecutor extends LutApplyExecutor {

	public void apply(SePlatformData sePlatformData, ApplicationGroupConfiguration appCfg, Batch batch,
			Policy policy) throws ApplyException {
		// The entries are built in a local table first, so a parse failure throws before the
		// tunable is touched.
		IPPrefixLUT lut = new IPPrefixLUT();
		try {
			Map pairs = parseNameValuePairs(optionDescriptor.getValue());
			for (Iterator iter = pairs.entrySet().iterator(); iter.hasNext();) {
				Map.Entry pair = (Map.Entry) iter.next();
				String key = (String) pair.getKey();
				String value = (String) pair.getValue();
				// Both parsers get the key and the value of the pair.
				lut.put(parseKey(key, value, policy, sePlatformData), parseValue(key, value, policy, sePlatformData));
			}
		} catch (RuntimeException e) {
			throw new ApplyException("Failed to apply " + optionDescriptor.getTunableName() + ": " + e.getMessage(), e);
		}

		LookupTableTuneable lutTuneable = getLutTuneable(appCfg);
		((Hashtable) lutTuneable.getNewValue()).clear();
		for (Iterator iter = lut.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			lutTuneable.addNewMapping(entry.getKey(), entry.getValue());
		}
	}
}
