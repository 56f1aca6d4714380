package com.lorsaza.management.smm.ExternalPull;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.se.smm.SmmAgentMBean;
import com.lorsaza.management.smm.SubscriberDomainException;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappingException;

import org.apache.log4j.Logger;

/**
 * This class represent the report operation for auto logout requests from the SE
 */
public class ExternalAutoLogoutOperationFromSE extends ExternalOperation
{
    @Override
    public long getCapabilities()
    {
        // The value is 0x200 | 0x2 = 0x202. Because the platform is not SM, the base constructor
        // does not require a domain.
        return PLATFORM_SCE | TYPE_AUTO_LOGOUT;
    }

    /**
     * subName is kept apart from queriedData because logout() sends it as the subscriber name.
     */
    public ExternalAutoLogoutOperationFromSE(SmmAgentMBean smmAgentMbean, SubscriberLoginData queriedData, String subName)
            throws SubscriberMappingException, SubscriberDomainException
    {
        super(queriedData);
        this.smmAgentMbean = smmAgentMbean;
        this.subName = subName;
    }

    /**
     * calls the smm login method
     *
     * @param subData - the subscriber data from UMC
     * @throws Exception
     */
    public void login(SubscriberLoginData subData) throws Exception
    {
        subData.checkConsistency();
        if (subData.subscriberName == null)
        {
            logcat.error("subscriberName is null in login - ignoring login operation");
            return;
        }

        // When ipRanges is null, ips and masks stay null and login is sent with no IP mappings.
        IpRange[] ipRanges = IPUtilities.parseToRanges(subData.mappings);

        long[] ips = null;
        long[] masks = null;
        if (ipRanges != null)
        {
            ips = new long[ipRanges.length];
            masks = new long[ipRanges.length];
            // ips[i] and masks[i] are kept index-aligned so that each address is paired with its
            // own mask.
            for (int i = 0; i < ipRanges.length; i++)
            {
                ips[i] = ipRanges[i].getIpAddr();
                masks[i] = ipRanges[i].getIpMask();
            }
        }
        if(logcat.isDebugEnabled())
        {
            logcat.debug("calling login");
            logcat.debug("\tsubscriberName = " + subData.subscriberName);
            logcat.debug("\tips = " + (ips == null ? "none" : ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(ips), ",")));
            logcat.debug("\tmasks = " + (masks == null ? "none" : ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(masks), ",")));
        }

        String[] vpns = null;
        // Any non-null result is an error report. handleErrorCodes converts it, so null means
        // success.
        Arguments result = smmAgentMbean.login(subData.subscriberName, subData.propertyKeys, subData.propertyValues,
                                               null, // this is the policy rules to execute
                                               null, // this is the result data
                                               255, // all the logical devices
                                               ips, // the ips
                                               masks, // the ip masks
                                               vpns, // the vpns of the subscriber
                                               null, // the ports of the subscriber
                                               false, // login ports
                                               false, //update autologout time
                                               false, // login policy rules
                                               subData.isMappingAdditive, // is the mapping additive
                                               subData.autoLogoutTime, // auto logout
                                               0, // auto redirect time to default policy
                                               SmmAgentMBean.smManagerId, // manager id
                                               true, // should overwrite properties
                                               null // device ids array to update autologout time
        );

        /**
         * if the smm does return a non null result (from the login method) its represent an error
         */
        if (null != result)
        {
            ExternalPullOperationFromSE.handleErrorCodes(result);
        }
    }

    /**
     * calls the smm logout method
     *
     * @throws Exception
     */
    public void logout() throws Exception
    {
        // Only the first mapping is logged out; the base constructor makes sure there is exactly
        // one.
        IpRange ipRange = IPUtilities.parseToRange(queriedData.mappings[0]);

        if(logcat.isDebugEnabled())
        {
            logcat.debug("calling logout");
            logcat.debug("\tsubscriberName = " + subName);
            logcat.debug("\tip = " + ipRange.getIpAddr());
            logcat.debug("\tmask = " + ipRange.getIpMask());
        }

        String[] vpns = null;
        // The IP flag is true, and single-element ip and mask arrays log out just the queried
        // range, with no VPN filter.
        smmAgentMbean.logout(subName, // subscriber name
                false, // vpn filter
                true, // logout ip
                new long[]{ipRange.getIpAddr()}, //ip
                new long[]{ipRange.getIpMask()},// mask
                vpns);
    }

    private SmmAgentMBean smmAgentMbean = null;
    private String subName = null;
    /**
     * The logger is named after ExternalPullOperationFromSE, so messages appear under that
     * category.
     */
    private static Logger logcat = Logger.getLogger(ExternalPullOperationFromSE.class);
}
