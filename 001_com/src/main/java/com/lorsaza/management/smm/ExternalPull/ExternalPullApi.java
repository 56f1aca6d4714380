package com.lorsaza.management.smm.ExternalPull;

import com.lorsaza.management.common.WrapperException;

/**
 * Api to manage external pull apis.
 */
public interface ExternalPullApi
{
    /**
     * Both queries are passed to the external pull MBean through the dispatcher that was chosen.
     */
    boolean isAutoLogoutEnabled() throws WrapperException;
    boolean isIntroducedPullEnabled() throws WrapperException;
}
