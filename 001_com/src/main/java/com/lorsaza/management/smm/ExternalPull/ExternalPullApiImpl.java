/*
 * Answers the two external pull queries by invoking operations of the same names, with no
 * arguments, on the EXTERNAL_PULL MBean through the dispatcher given to BaseApi.
 */
package com.lorsaza.management.smm.ExternalPull;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;

/**
 * Implementation of an external pull api.
 */
public class ExternalPullApiImpl extends BaseApi implements ExternalPullApi
{
    public ExternalPullApiImpl(Api dispatcher)
    {
        super(dispatcher);
    }

    public boolean isAutoLogoutEnabled() throws WrapperException
    {
        // The reply is cast to Boolean and unboxed, so it must be a non-null Boolean.
        return (Boolean)invoke(MBeanNames.EXTERNAL_PULL, "isAutoLogoutEnabled", new Object[0], new String[0]);
    }

    public boolean isIntroducedPullEnabled() throws WrapperException
    {
        return (Boolean)invoke(MBeanNames.EXTERNAL_PULL, "isIntroducedPullEnabled", new Object[0], new String[0]);
    }
}
