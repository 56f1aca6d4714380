/*
 * Describes a change to a domain or its membership as an MBeanEvent carrying one of the code
 * constants below, the domain name, a new name, optional element and type arrays, and optional
 * properties. The shorter constructors all feed the six-argument one, filling missing arrays and
 * properties with null and the new name with the current name unless a rename is given.
 */
package com.lorsaza.management.umserver.networkmodel.events;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.events.MBeanEvent;

import java.util.Properties;

public class DomainEvent extends MBeanEvent {
    public static final int DOMAIN_ADDED = 0;
    public static final int DOMAIN_REMOVED = 1;
    public static final int DOMAIN_ELEMENT_ADDED = 2;
    public static final int DOMAIN_ELEMENT_REMOVED = 3;
    public static final int DOMAIN_ELEMENTS_ADDED = 4;
    public static final int DOMAIN_ELEMENTS_REMOVED = 5;
    public static final int DOMAIN_NAME_CHANGED = 7;
    public static final int DOMAIN_PROPERTIES_SET = 8;
    public static final int DOMAIN_PROPERTIES_CLEARED = 9;
    
    
    /**
     * Fields are public and mutable; the elements and types arrays are stored by reference as
     * passed.
     */
    public String domainName;
    public String domainNewName;
    public String[] elements = null;
    public String[] types = null;
    public Properties properties = null;
    
    public DomainEvent(int code,String domain,String[] elm, String[] type, Properties prop) {
        this(code,domain,elm,type,prop,domain);
    }
    
    public DomainEvent(int code,String domain,String[] elm, String[] type, Properties prop,String domainNewName) {
        super(code);
        this.domainName = domain;
        this.elements = elm;
        this.types = type;
        this.properties = prop;
        this.domainNewName = domainNewName;
    }
    
    public DomainEvent(int code,String domain) {
        this(code,domain,null,null,null,domain);
    }
    
    /**
     * Used for renames: the event carries both names and no element, type or property data.
     */
    public DomainEvent(int code,String domainName,String domainNewName) {
        this(code,domainName,null,null,null,domainNewName);
    }

    @Override
    public String toString() {
        // Null arrays or properties print as empty text instead of "null".
        String elementsStr = elements==null?"":ArrayUtilities.stringArrayToString(elements,",");
        String typesStr = types==null?"":ArrayUtilities.stringArrayToString(types,",");
        String propStr = properties==null?"":properties.toString();
        
        return "DomainEvent: code-" + eventCode + " name-" + domainName + 
               " new name-" + domainNewName + " elements-" + elementsStr + " types-" + typesStr + " properties-"+ propStr;
    }
}
