/*
 * Exposes the advertising MBean's settings and ping operations as typed Java calls, all aimed at
 * MBeanNames.ADVERTISING through the helpers inherited from BaseApi. Getters read one named
 * attribute, setters wrap a value into a javax.management Attribute, and the two pingNow forms
 * invoke the remote operation. No fields are kept here, so every call goes straight through the
 * dispatcher given to the constructor and calls can come in any order.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.api.AdvertizingApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;

import javax.management.Attribute;

public class AdvertizingApiImpl extends BaseApi implements AdvertizingApi{


    public AdvertizingApiImpl(Api dispatcher) {
        super(dispatcher);
    }
    public void setAdvertisingMBeanState(boolean active) throws WrapperException    {
        // The flag is boxed because Attribute holds an Object value; the name "Active" must match
        // the one read by getAdvertisingMBeanState.
        Attribute att = new Attribute("Active",new Boolean(active));
        setAttribute(MBeanNames.ADVERTISING,att);
    }
    public Object getAdvertisingMBeanState() throws WrapperException    {
        return getAttribute(MBeanNames.ADVERTISING,"Active");
    }
    public Object getPingDestination() throws WrapperException{
        return getAttribute(MBeanNames.ADVERTISING,"TargetHost");
    }
    public void setPingDestination(String destination) throws WrapperException  {
        Attribute att = new Attribute("TargetHost",destination);
        setAttribute(MBeanNames.ADVERTISING,att);
    }
    
    public Object getPingInterval() throws WrapperException {
        return getAttribute(MBeanNames.ADVERTISING,"PingInterval");
    }
    public void setPingInterval(long intervalInSeconds) throws WrapperException {
        // The interval travels as a boxed Long under "PingInterval", the same name getPingInterval
        // reads back.
        Attribute att = new Attribute("PingInterval",new Long(intervalInSeconds));
        setAttribute(MBeanNames.ADVERTISING,att);
    }
    public Object pingNow() throws WrapperException {
        return invoke(MBeanNames.ADVERTISING,"pingNow");
    }
    public Object pingNow(String destination) throws WrapperException   {
        // The one-entry signature naming java.lang.String selects the remote pingNow that takes a
        // destination rather than the no-argument one.
        return invoke(MBeanNames.ADVERTISING,"pingNow",new Object[]{destination},new String[]{"java.lang.String"});
    }
    
    
    public Object getPingExecCommandString() throws WrapperException    {
        return getAttribute(MBeanNames.ADVERTISING,"OSCommand");
    }
    public Object getOutputOfLastPing() throws WrapperException {
        return getAttribute(MBeanNames.ADVERTISING,"LastPingResult");
    }
    public Object getDateOfLastPing() throws WrapperException   {
        return getAttribute(MBeanNames.ADVERTISING,"LastPingDate");
    }
}
