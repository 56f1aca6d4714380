/*
 * Parses the comma-separated IPv4 UDP port list and hands it to UdpPortsToOpenBySwExecutorIpv6,
 * which writes the rules itself, so this apply must run before that class's apply.
 */
package com.lorsaza.apps.engage.policy.adv;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.QuoteTokenizer;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.batch.Batch;

import java.util.Collection;
import java.util.HashSet;

public class UdpPortsToOpenBySwExecutor extends DefaultApplyExecutor {
	public void apply(SePlatformData sePlatformData, ApplicationGroupConfiguration appCfg, Batch batch, Policy policy)
			throws ApplyException {
		String Ipv4value = getDescriptorValue();
		QuoteTokenizer quoteTokenizerV4 = new QuoteTokenizer(Ipv4value, ',');
		// Wrapping the tokens in a HashSet drops repeated ports, so "53,53" counts once.
		Collection listv4 = new HashSet(quoteTokenizerV4.getRemainingAsList());
		UdpPortsToOpenBySwExecutorIpv6.setIpv4Port(listv4);
	}
}
