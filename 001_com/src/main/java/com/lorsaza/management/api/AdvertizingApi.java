/*
 * Declares remote control of an advertising state and a ping facility: switching the state,
 * setting the ping destination and interval, triggering pings and reading the last ping's command,
 * output and date. Getters return plain Object, so callers must cast, and every method can throw
 * WrapperException.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;

public interface AdvertizingApi
{
    void setAdvertisingMBeanState( boolean active ) throws WrapperException;
    Object getAdvertisingMBeanState( ) throws WrapperException;

    Object getPingDestination() throws WrapperException;
    void setPingDestination( String destinationAddress ) throws WrapperException;

    Object getPingInterval()  throws WrapperException;
    void setPingInterval( long interval )  throws WrapperException;

    /**
     * Two overloads: one pings with no argument, the other takes an explicit address.
     */
    Object pingNow( )  throws WrapperException;
    Object pingNow( String address )  throws WrapperException;

    Object getPingExecCommandString()  throws WrapperException;
    Object getOutputOfLastPing()  throws WrapperException;
    Object getDateOfLastPing()  throws WrapperException;
}
