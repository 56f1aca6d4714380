/*
 * Operation queued by the SM side. It carries the queried subscriber data, the SEHandler that
 * asked for it, and the subscriber's previous name. A pull client calls login with the data it
 * obtained; after checks, login attaches this object as the post-login command and logs the
 * subscriber in through SmmMbean. execute reports the first mapping back to the SEHandler, using
 * the IPv4 or IPv6 call.
 */
package com.lorsaza.management.smm.ExternalPull;

import com.lorsaza.management.common.Command;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.smm.SmmDomainHandler;
import com.lorsaza.management.smm.SmmMbean;
import com.lorsaza.management.smm.SubscriberDomainException;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberMappings;

import org.apache.log4j.Logger;

public class ExternalPullOperation extends ExternalOperation implements Command {
	private SmmMbean smmMbean;
	private SmmDomainHandler.SEHandler se;
	private String oldSubscriberName;
	
	
	public long getCapabilities() {
		// Clients compare this mask in isOperationSupported to decide whether they receive the
		// operation; it differs from the SE-side variant's value.
		return 65793L;
	}

	public ExternalPullOperation(SmmMbean smm, SmmDomainHandler.SEHandler se, SubscriberLoginData queriedData, String oldSubscriberName) throws SubscriberMappingException, SubscriberDomainException {
		super(queriedData);
		smmMbean = smm;
		this.se = se;
		this.oldSubscriberName = oldSubscriberName;
	}

	public void login(SubscriberLoginData subData) throws Exception {
		subData.checkConsistency();
		
		// A null name or domain is logged and dropped, and the method returns normally, so the
		// caller gets no exception.
		if (subData.subscriberName == null) {
			logcat.error("subscriberName is null in login - ignoring login operation");
			return;
		}
		if (subData.domain == null) {
			logcat.error("domain is null in login - ignoring login operation");
			return;
		}
		subData.postLoginCmd = this;
		// The attribute-aware overload is used only when attribute login data is present. Both
		// overloads receive false.
		if (subData.subscriberAttrsLoginData != null) {
			smmMbean.login(subData, subData.subscriberAttrsLoginData, false);
		} else {
			smmMbean.login(subData, false);
		}
			
	}
	
	public void logout() throws Exception {}
	
	public void execute() {
		// Only the first mapping type is compared with the first IPv6 mapping type. Any other type
		// is parsed as a dotted IPv4 string. The IPv6 branch passes the address without its prefix
		// as a long, together with prefix[0].
		if (queriedData.mappingTypes[0] != SubscriberMappings.ALL_IPV6_MAPPINGS[0])
		{
			se.handleExternalPullResponse(IPUtilities.parseDottedIpToLong(queriedData.mappings[0]), oldSubscriberName);
		} else {
			se.handleExternalIPv6PullResponse(IPV6Utilities.getIPv6StringNonPrefixAsLong(queriedData.mappings[0]), queriedData.prefix[0], oldSubscriberName);
		}
	}
	
	private static Logger logcat = Logger.getLogger(SmmMbean.class);
}
