/*
 * Operation built on the SE agent side. login turns the pulled subscriber's mappings into parallel
 * IP and mask arrays, and sends them with the subscriber's properties to
 * SmmAgentMBean.pullResponse. Any error codes that call returns are turned into an exception,
 * which handleErrorCodes also offers to other callers. logout does nothing.
 */
package com.lorsaza.management.smm.ExternalPull;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.se.smm.ErrorCode;
import com.lorsaza.management.se.smm.SmmAgentMBean;
import com.lorsaza.management.smm.SubscriberDomainException;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappingException;

import org.apache.log4j.Logger;

public class ExternalPullOperationFromSE extends ExternalOperation {
	public long getCapabilities() {
		// Mask matched by the clients' isOperationSupported checks when this operation is
		// dispatched.
		return 66049L;
	}

	public ExternalPullOperationFromSE(SmmAgentMBean smmAgentMbean, SubscriberLoginData queriedData, String oldSubscriberName)
			throws SubscriberMappingException, SubscriberDomainException {
		super(queriedData);
		this.smmAgentMbean = smmAgentMbean;
		this.oldSubscriberName = oldSubscriberName;
	}

	public void login(SubscriberLoginData subData) throws Exception {
		subData.checkConsistency();

		// Only the subscriber name is required here; a null name is logged, and the method returns
		// without calling pullResponse.
		if (subData.subscriberName == null) {
			logcat.error("subscriberName is null in login - ignoring login operation");
			return;
		}

		// When parseToRanges returns null, both arrays stay null and are passed as null. Otherwise
		// entry i of each array holds the address and mask of range i.
		IpRange[] ipRanges = IPUtilities.parseToRanges(subData.mappings);
		long [] ips = null;
		long [] masks = null;
		if (ipRanges != null) {
			ips = new long[ipRanges.length];
			masks = new long[ipRanges.length];
			for (int i=0; i < ipRanges.length; i++) {
				ips[i]=ipRanges[i].getIpAddr();
				masks[i]=ipRanges[i].getIpMask();
			}
		}

		if (logcat.isDebugEnabled()) {
			logcat.debug("calling pullResponse");
			logcat.debug("\toldSubscriberName = " + oldSubscriberName );
			logcat.debug("\tsubscriberName = " + subData.subscriberName );
			logcat.debug("\tip = " + (ips==null ? "none" : ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(ips),",")));
			logcat.debug("\tmask = " + (masks==null ? "none" : ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(masks),",")));
		}

		String[] vpnNames = null;	
		// The old and new subscriber names, properties, auto-logout time and the additive flag are
		// forwarded. Most other arguments, including the VPN names, are passed as null.
		Arguments res = smmAgentMbean.pullResponse(oldSubscriberName, subData.subscriberName, subData.propertyKeys, subData.propertyValues, null, null, 0xFF, ips, masks, subData.autoLogoutTime, vpnNames, null, 
				subData.isMappingAdditive, SmmAgentMBean.smManagerId, (long[])null, (long[])null, (byte[])null, (byte[])null, (String[])null);

		// A null result is treated as success.
		if (res != null) {
			handleErrorCodes(res);
		}
	}

	public void logout() throws Exception {}
	
	/**
	 * Missing or empty errorCodes means no failure, and the method logs at debug level with a
	 * stack trace. A single code becomes an exception carrying that code's description. With two
	 * or more codes, for example three, only a generic message is thrown, and the individual
	 * descriptions are not kept.
	 */
	public static void handleErrorCodes(Arguments args) throws Exception {
		Object[] errorCodes = (Object[])args.get("errorCodes");
		if (errorCodes == null || errorCodes.length <= 0) {
			logcat.debug("errorCodes array is null or empty",new Exception());
			return;
		}
		if (errorCodes.length == 1) {
			throw new Exception(((ErrorCode)errorCodes[0]).getDescription());
		} else {
			throw new Exception("Multiple errors occured");
		}
	}

	private SmmAgentMBean smmAgentMbean= null;
	private String oldSubscriberName;

	private static Logger logcat = Logger.getLogger(ExternalPullOperationFromSE.class);
}
