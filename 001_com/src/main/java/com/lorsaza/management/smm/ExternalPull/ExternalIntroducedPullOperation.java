package com.lorsaza.management.smm.ExternalPull;

import com.lorsaza.management.smm.SmmMbean;
import com.lorsaza.management.smm.SubscriberDomainException;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappingException;

import org.apache.log4j.Logger;

/**
 * Introduced pull operation for the SM. It logs subscribers in and ignores logout.
 */
public class ExternalIntroducedPullOperation extends ExternalOperation
{
    /**
     * Constructs an ExternalIntroducedPullOperation object. Does not verify the mappings of the queried data.
     * @param smm - an instance to the SMM.
     * @param queriedData - the queried subscriber data
     * @throws SubscriberMappingException
     * @throws SubscriberDomainException
     */
    public ExternalIntroducedPullOperation(SmmMbean smm, SubscriberLoginData queriedData)
            throws SubscriberMappingException, SubscriberDomainException
    {
        // Mapping checks are skipped here, but the SM platform check still requires a domain.
        super(queriedData, false);   // boolean argument indicates that we wish to skip mapping verification
        smmMbean = smm;
    }

    /**
     * The value is 0x20000 | 0x1 | 0x100 = 0x20101.
     */
    public long getCapabilities()
    {
        return PULL_TYPE_INTRODUCED | TYPE_PULL | PLATFORM_SM;
    }

    /**
     * calls the smm login method
     * @param subData - the subscriber data from UMC
     */
    public void login(SubscriberLoginData subData)
    {
        // Every exception is caught and logged, so a failed login never reaches the caller.
        try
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
            // calls the creation of the mapping
            smmMbean.login(subData, true);
        }
        catch (Exception except)
        {
            logcat.error("exception thrown on login", except);
        }
    }

    /**
     * log out is ignored on introduced subscribers. 
     */
    public void logout()
    {
        // do nothing
    }

    private SmmMbean smmMbean;

    /**
     * This logger is named after SmmMbean, so its output appears under that category.
     */
    private static Logger logcat = Logger.getLogger(SmmMbean.class);
}
