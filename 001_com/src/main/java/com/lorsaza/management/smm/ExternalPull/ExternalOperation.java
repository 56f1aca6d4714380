package com.lorsaza.management.smm.ExternalPull;

import com.lorsaza.management.smm.SubscriberDomainException;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappingException;

/**
 *
 * This is an abstract class representing external operation on the SMM.
 *
 * <p/>
 * The capabilities combine a platform (PLATFORM_SM or PLATFORM_SCE), a type (TYPE_PULL or TYPE_AUTO_LOGOUT)
 * and optionally a pull type.
 */
public abstract class ExternalOperation
{

    /**
     * Each field uses its own byte: type in bits 0-7, platform in bits 8-15, pull type in bits
     * 16-23. This lets them be ORed together and extracted with the masks.
     */
    public static final long TYPE_MASK = 0xFF;
    public static final long TYPE_PULL = 0x1;
    public static final long TYPE_AUTO_LOGOUT = 0x2;

    public static final long PLATFORM_MASK = 0xFF00;
    public static final long PLATFORM_SM = 0x100;
    public static final long PLATFORM_SCE = 0x200;

    public static final long PULL_TYPE_MASK = 0xFF0000;
    public static final long PULL_TYPE_ANONUMOUS = 0x10000;
    public static final long PULL_TYPE_INTRODUCED = 0x20000;

    public static final long SM_AUTO_LOGOUT_OPERATION_CODE = PLATFORM_SM | TYPE_AUTO_LOGOUT;

    protected SubscriberLoginData queriedData;
    protected SubscriberLoginData subLoginData;

    /**
     * Constructs an ExternalOperation object.
     * @param queriedData - the queried subscriber data
     * @throws SubscriberMappingException if there is not exactly one mapping in the queried data, or the mapping type is not an IP type
     * @throws SubscriberDomainException if an SM operation has no domain
     */
    public ExternalOperation(SubscriberLoginData queriedData) throws SubscriberMappingException, SubscriberDomainException
    {
        this(queriedData, true);
    }

    /**
     * When requireMappings is false, the mapping checks are skipped, but the SM domain check still
     * runs.
     */
    public ExternalOperation(SubscriberLoginData queriedData, boolean requireMappings)
            throws SubscriberMappingException, SubscriberDomainException
    {
        this.queriedData = queriedData;
        if (requireMappings)
        {
            if (!queriedData.hasMappings())
            {
                throw new SubscriberMappingException("External operation without mappings");
            }
            // Only a single mapping is allowed because subclasses read only mappings[0] and
            // mappingTypes[0].
            if (queriedData.mappings.length != 1)
            {
                throw new SubscriberMappingException("External operation does not support multiple mappings");
            }
            // Type 0 and type 3 are the only mapping types accepted. Type 3 gets extra handling in
            // ExternalAutoLogoutOperation.
            if (queriedData.mappingTypes[0] != 0 && queriedData.mappingTypes[0] != 3)
            {
                throw new SubscriberMappingException("External operation supports only IP types");
            }
        }

        // getCapabilities is a subclass method called from this constructor, so it must not depend
        // on subclass fields, which are not yet assigned.
        if ((getCapabilities() & PLATFORM_MASK) == PLATFORM_SM)
        {
            if (queriedData.domain == null)
            {
                throw new SubscriberDomainException("External SM operation without domain", null);
            }
        }
    }

    public abstract long getCapabilities();

    public abstract void login(SubscriberLoginData subData) throws Exception;

    public abstract void logout() throws Exception;

    public SubscriberLoginData getQueriedSubData()
    {
        return queriedData;
    }

    public SubscriberLoginData getSubLoginData()
    {
        return subLoginData;
    }

    public void setSubLoginData(SubscriberLoginData subLoginData)
    {
        this.subLoginData = subLoginData;
    }
}
