/*
 * Describes an element change as an MBeanEvent code with the element's name, its type and, for
 * connection events, its connection state.
 */
package com.lorsaza.management.umserver.networkmodel.events;

import com.lorsaza.management.common.events.MBeanEvent;

public class NetworkElementEvent extends MBeanEvent {
    
    public static final int ELEMENT_ADDED = 1;
    public static final int ELEMENT_REMOVED = 2;
    public static final int NETWORK_ELEMENT_CONNECTION_STATE_CHANGED = 3;
    public static final int NETWORK_ELEMENT_CONNECTED = 4;
    
    public String elementName;
    public int connectionState;
    public String elementType;
    
    /**
     * This form leaves connectionState at its default of 0; only the four-argument constructor
     * sets it.
     */
    public NetworkElementEvent(int code,String name, String type) {
        super(code);
        this.elementName = name;
        this.elementType = type;
    }
    
    public NetworkElementEvent(int code,String name,int state, String type) {
        this(code,name,type);
        this.connectionState = state;
    }
    
    /**
     * The element type is not included in the text.
     */
    @Override
    public String toString() {
        return "NetworkElementEvent: code-"+eventCode+" element-"+
                elementName + " connection state-"+connectionState;
    }
}
