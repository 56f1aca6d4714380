/*
 * Handles the reply to an auto-logout query for one SM subscriber: login refreshes the subscriber
 * through the SMM when the reply still holds the queried mapping, and logout removes the queried
 * mapping. The base constructor has already required exactly one queried mapping of type 0 or 3
 * and a domain, so index 0 is always present here.
 */
package com.lorsaza.management.smm.ExternalPull;

import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.smm.SmmMbean;
import com.lorsaza.management.smm.SubscriberDomainException;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappingException;

import org.apache.log4j.Logger;

/**
 * This class represent the report operation for auto logout requests
 */
public class ExternalAutoLogoutOperation extends ExternalOperation
{
    /**
     * The base constructor calls this before smmMbean is assigned, so it must stay a constant:
     * 0x100 | 0x2 = 0x102, equal to SM_AUTO_LOGOUT_OPERATION_CODE.
     */
    @Override
    public long getCapabilities()
    {
        return PLATFORM_SM | TYPE_AUTO_LOGOUT;
    }

    /**
     * Leaves mappingWithPrefix null, so logout always sends the plain queried mapping.
     */
    public ExternalAutoLogoutOperation(SmmMbean smm, SubscriberLoginData queriedData)
            throws SubscriberMappingException, SubscriberDomainException
    {
        super(queriedData);
        smmMbean = smm;
    }
    public ExternalAutoLogoutOperation(SmmMbean smm, SubscriberLoginData queriedData, String mappingWithPrefix)
            throws SubscriberMappingException, SubscriberDomainException
    {
        super(queriedData);
        this.smmMbean = smm;
        this.mappingWithPrefix  = mappingWithPrefix;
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
        if (subData.domain == null)
        {
            logcat.error("domain is null in login - ignoring login operation");
            return;
        }
        // mapping type 3: the queried mapping must appear in the reply, otherwise it is logged out
        if(queriedData.mappingTypes[0] == 3)
        {
            // Looks up the single queried mapping among the mappings returned in the reply.
            boolean mappingExistsInReply = IPV6Utilities.isExistsInArray(queriedData.mappings[0],subData.mappings);
            if(mappingExistsInReply)
            {
                logcat.debug("Queried IP mapping found in the REPLY. Going to login to update the lease time");
                smmMbean.login(subData, false);
               
            }else
            {
                logcat.debug("Queried IP not found in the REPLY. Going to logout the mapping " + queriedData.mappings[0]);
                logout();
            }

        }else
        {
            smmMbean.login(subData, false);
        }

    }

    /**
     * calls the smm logout method
     *
     * @throws Exception
     */
    public void logout() throws Exception
    {
        // The expiration counter is raised before either logout path, including when login falls
        // through here for a type-3 mapping missing from the reply.
        smmMbean.increaseExpirationLogoutCount();
        // The prefixed form is used only for type 3 and only when the second constructor supplied
        // it; otherwise the raw queried mapping is sent.
        if (queriedData.mappingTypes != null && queriedData.mappingTypes[0] == 3 && mappingWithPrefix != null)
        {
            smmMbean.logoutByMapping(mappingWithPrefix, queriedData.mappingTypes[0], queriedData.domain);
        } else
        {
            smmMbean.logoutByMapping(queriedData.mappings[0], queriedData.mappingTypes[0], queriedData.domain);
        }
    }

    /**
     * Logs under the SmmMbean category rather than this class's own.
     */
    private static Logger logcat = Logger.getLogger(SmmMbean.class);
    private SmmMbean smmMbean;
    private String mappingWithPrefix;
}
