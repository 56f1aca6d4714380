/*
 * Writes the UDP ports that are opened to software into a rule table through SeFfApi, combining
 * the IPv4 list stored statically by UdpPortsToOpenBySwExecutor with this option's IPv6 list.
 * apply clears the table, sets one rule per port through applyUdpPortToOpenBySw, fills the
 * remaining slots up to index 61 with default rules, then executes the table through the batch. On
 * SCE8000 platforms the ports are split into IPv4-only, IPv6-only and common groups; other
 * platforms get only the IPv4 ports.
 */
package com.lorsaza.apps.engage.policy.adv;

import com.cisco.scasbb.backend.servconf.ApplyContribPlugin;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.QuoteTokenizer;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SeFfApi;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.apps.framework.batch.BatchApiDispatcher;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class UdpPortsToOpenBySwExecutorIpv6 extends DefaultApplyExecutor {
	/**
	 * Shared across instances; it is set by setIpv4Port and then reduced by apply, so it has to be
	 * set again before each apply.
	 */
	static Collection listv4 = new HashSet();

	public void apply(SePlatformData sePlatformData, ApplicationGroupConfiguration appCfg, Batch batch, Policy policy)
			throws ApplyException {
		int DEF_VALUE_MAX_PORT_BASED;

		// The filter limit comes from the plugin preference when the plugin is running, otherwise
		// from PolicyAPI.MAX_PORT_BASED_FILTERS.
		if (ApplyContribPlugin.getDefault() != null) {
			DEF_VALUE_MAX_PORT_BASED = ApplyContribPlugin.getDefault().getPluginPreferences()
					.getInt("maxPortBasedFilters");
		} else {
			DEF_VALUE_MAX_PORT_BASED = PolicyAPI.MAX_PORT_BASED_FILTERS;
		}

		String Ipv6value = getDescriptorValue();
		QuoteTokenizer quoteTokenizerV6 = new QuoteTokenizer(Ipv6value, ',');
		Collection listv6 = new HashSet(quoteTokenizerV6.getRemainingAsList());

		Collection similarPorts = new HashSet(listv4);
		Collection Ipv4Ports = new HashSet(listv4);
		similarPorts.retainAll(listv6);

		listv4.removeAll(similarPorts);
		listv6.removeAll(similarPorts);

		Api api = new BatchApiDispatcher(batch);

		int iteratorLoc;

		int size = DEF_VALUE_MAX_PORT_BASED;
		// Rules occupy indices defaultMin to defaultMin + size, ending at 61; with a limit of 20
		// they run from 41 to 61.
		int defaultMin = 61 - DEF_VALUE_MAX_PORT_BASED;
		String error_MSG = "There are more active Port-Based IgnoreFilters than are allocated in the SCE box (" + size
				+ " allocated)";
		if (sePlatformData.getPlatformType().equals("SCE8000")) {

			// The three groups are disjoint, so this is the number of distinct ports across both
			// lists.
			int portCount = listv4.size() + listv6.size() + similarPorts.size();

			if (portCount > size) {
				throw new ApplyException(error_MSG);
			}

			iteratorLoc = 0;
			int v6_indx;
			int simi_indx;
			int default_indx;
			try {
				SeFfApi.clearTable(api);

				// With a limit of 20, three IPv4-only ports, two IPv6-only ports and one common
				// port, the rules land at 41 to 43, 44 and 45, and 46, then default rules fill 47
				// to 61.
				v6_indx = listv4.size();
				simi_indx = listv4.size() + listv6.size();
				default_indx = listv4.size() + listv6.size() + similarPorts.size();

				Iterator iter = listv4.iterator();
				String token;
				while (iter.hasNext()) {
					token = (String) iter.next();
					int udpPort = Integer.parseInt(token);
					applyUdpPortToOpenBySw(udpPort, defaultMin + iteratorLoc, api, 0, 0, sePlatformData);
					iteratorLoc++;
				}

				Iterator iter1 = listv6.iterator();
				while (iter1.hasNext()) {
					token = (String) iter1.next();
					int udpPort = Integer.parseInt(token);
					applyUdpPortToOpenBySw(udpPort, defaultMin + v6_indx, api, 1, 0, sePlatformData);
					v6_indx++;
				}

				Iterator iter2 = similarPorts.iterator();
				while (iter2.hasNext()) {
					token = (String) iter2.next();
					int udpPort = Integer.parseInt(token);
					applyUdpPortToOpenBySw(udpPort, defaultMin + simi_indx, api, 0, 1, sePlatformData);
					simi_indx++;
				}

				for (; default_indx <= size; ++default_indx) {
					applyDefaultRule(defaultMin + default_indx, api, sePlatformData);
				}
				SeFfApi.executeTable(api);
			} catch (WrapperException e) {
				throw new ApplyException(e.getCause());
			}
		} else {
			// Ipv4Ports was copied before the common ports were removed, so every IPv4 port is
			// written here, at indices from 40 up to 61.
			int portCount = Ipv4Ports.size();
			size = 21;
			defaultMin = 40;
			if (portCount > size) {
				throw new ApplyException(error_MSG);
			}
			iteratorLoc = 0;
			try {
				SeFfApi.clearTable(api);
				Iterator iter = Ipv4Ports.iterator();
				String token;
				while (iter.hasNext()) {
					token = (String) iter.next();
					int udpPort = Integer.parseInt(token);
					applyUdpPortToOpenBySw(udpPort, defaultMin + iteratorLoc, api, 0, 0, sePlatformData);
					iteratorLoc++;
				}
				for (; iteratorLoc <= size; ++iteratorLoc) {
					applyDefaultRule(defaultMin + iteratorLoc, api, sePlatformData);
				}
				SeFfApi.executeTable(api);
			} catch (WrapperException e) {
				throw new ApplyException(e.getCause());
			}
		}

	}

	private void applyUdpPortToOpenBySw(int udpPort, int ruleIndex, Api api, int ipType, int CommonIP,
			SePlatformData sePlatformData) throws WrapperException {
		Arguments ffCondition = SeFfApi.createDefaultFfConditionArgument();
		// Protocol 17 is UDP; equal minimum and maximum limit port2 to a single port.
		ffCondition.putArgument("protocol", new Integer(17));
		ffCondition.putArgument("port2Min", new Integer(udpPort));
		ffCondition.putArgument("port2Max", new Integer(udpPort));

		Arguments ffAction = SeFfApi.createDefaultFfActionArgument();
		ffAction.putArgument("actionOpenToSoftware", "1");

		// ipType is 0 for IPv4-only ports and 1 for IPv6-only ports; CommonIP is 1 for ports found
		// in both lists.
		SeFfApi.setRuleToTable(ruleIndex, ffCondition, ffAction, api, ipType, CommonIP, sePlatformData);
	}

	/**
	 * Writes a rule built only from the default condition and action arguments, with ipType and
	 * CommonIP both 0.
	 */
	private void applyDefaultRule(int ruleIndex, Api api, SePlatformData sePlatformData) throws WrapperException {
		Arguments ffCondition = SeFfApi.createDefaultFfConditionArgument();
		Arguments ffAction = SeFfApi.createDefaultFfActionArgument();

		SeFfApi.setRuleToTable(ruleIndex, ffCondition, ffAction, api, 0, 0, sePlatformData);
	}

	public static void setIpv4Port(Collection list) {
		listv4 = list;
	}
}
