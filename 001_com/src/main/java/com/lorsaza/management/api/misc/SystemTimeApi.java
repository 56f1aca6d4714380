/*
 * Client wrapper for the system-time MBean. Every method targets MBeanNames.SYSTEM_TIME through
 * the Api given to the constructor. Changes, such as setting the time or time zone, go through
 * invoke with explicit argument and signature arrays. Readings such as the verbose local time and
 * the time zone's name, ID and offset are fetched with getAttribute.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;

import java.util.Date;
import java.util.TimeZone;

public class SystemTimeApi extends BaseApi {

    public SystemTimeApi (Api dispatcher) {
        super(dispatcher);
    }
    
    /**
     * The signature uses Date.class.getName(), which gives "java.util.Date", matching the Date
     * argument.
     */
    public Object setSystemTime (Date newDate) throws WrapperException {
        return invoke(MBeanNames.SYSTEM_TIME,
                "setSystemTime",
                new Object[] {newDate},
                new String[] {Date.class.getName()});
    }
    
    /**
     * Uses the two-argument invoke form for an operation that takes no parameters.
     */
    public Object getSystemTime () throws WrapperException {        
        return invoke(MBeanNames.SYSTEM_TIME,
                "getSystemTime");
    }
    
    public Object getSystemLocalTime () throws WrapperException {
        return getAttribute(MBeanNames.SYSTEM_TIME,
                "verboseLocalTime");
    }
    
    public Object getTimeZoneName() throws WrapperException {
        // Dotted attribute names such as timeZone.name are passed as given; how they are resolved
        // is left to BaseApi and the MBean.
        return getAttribute(MBeanNames.SYSTEM_TIME,
            "timeZone.name");
    }
    
    public Object getTimeZoneID() throws WrapperException {
        return getAttribute(MBeanNames.SYSTEM_TIME,
            "timeZone.id");
    }

    public Object getTimeZoneOffset() throws WrapperException {
        return getAttribute(MBeanNames.SYSTEM_TIME,
            "timeZone.offset");
    }

    public Object isSetTimeZoneSupported() throws WrapperException {
        return invoke(MBeanNames.SYSTEM_TIME,
            "isSetTimeZoneSupported", new Object[]{}, new String[] {});
    }

    /**
     * offset is boxed to Integer while the signature says int, so an operation with a primitive
     * int parameter is selected. This overload and the TimeZone one share the operation name and
     * differ only by signature.
     */
    public Object setTimeZone(int offset, String ID) throws WrapperException {
        return invoke(MBeanNames.SYSTEM_TIME,
            "setTimeZone",
            new Object[] {new Integer(offset), ID},
            new String[] {"int", "java.lang.String"});
    }
    
    public Object setTimeZone(TimeZone timeZone) throws WrapperException {
        return invoke(MBeanNames.SYSTEM_TIME,
            "setTimeZone",
            new Object[] {timeZone},
            new String[] {"java.util.TimeZone"});
    }
    
    /**
     * Empty argument and signature arrays select the no-parameter form of the operation.
     */
    public Object setTimeZoneToDefault() throws WrapperException {
        return invoke(MBeanNames.SYSTEM_TIME,
            "setTimeZoneToDefault",
            new Object[] {},
            new String[] {});
    }
}
