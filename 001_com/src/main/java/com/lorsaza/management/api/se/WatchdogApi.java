package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

/**
 * Class defining the set of API related to the watchdog.
 */
class WatchdogApi extends BaseSEApi
{
    public WatchdogApi( Api api )
    {
        super( api );
    }

    /**
     * This method is used to set the Watchdog Reset Mode Enabled/Disabled.
     */
    public Object setWatchdogResetMode( boolean mode ) throws WrapperException
    {
        // The Watchdog operation takes its argument by the name "mode", boxed as a Boolean.
        return invokeFunctionality( "Watchdog_setWatchdogResetState",
                                    new Arguments( new String[] { "mode" }, new Object[] { new Boolean( mode ) } ) );
    }

    /**
     * This method is used to get the Watchdog Reset Mode Enabled/Disabled.
     */
    public Object getWatchdogResetMode() throws WrapperException
    {
        // No arguments are needed, so an empty Arguments bundle is sent.
        return invokeFunctionality( "Watchdog_getWatchdogResetEnabledCfg", new Arguments() );
    }
}
