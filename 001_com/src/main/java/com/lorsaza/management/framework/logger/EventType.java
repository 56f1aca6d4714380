/*
 * Describes one kind of log event by a number, a short label and a long label. Equality and hash
 * codes use only the number, so two instances with the same number match whatever their labels.
 */
package com.lorsaza.management.framework.logger;

import java.io.Serializable;

/**
 * This class represents the specific properties of an event
 */
public class EventType implements Serializable{

    private static final long serialVersionUID = 5771741511698779134L;
    
    String desc;
    String abbDesc;
    int value;

    EventType(int value, String abbDesc, String desc) {
        this.desc = desc;
        this.abbDesc = abbDesc;
        this.value = value;
    }

    public String toString() {
        return desc;
    }

    /**
     * The flag is not read. Values below 10 get a leading zero and the short label, so 5 gives
     * "05:Wrn:Warning", while 12 gives "12:User Action".
     */
    public String toString(boolean putValue) {
        if (value < 10)
            return "0" + value + ":" + abbDesc + ":" + desc;
        else
            return value + ":" + desc;
    }

    public int getValue() {
        return value;
    }

    public int hashCode() {
        return value;
    }

    public String getAbbreviatedDesc() {
        return abbDesc;
    }

    public boolean equals(Object anObject) {
        if (this == anObject)
            return true;
        if (anObject != null && anObject instanceof EventType
                && value == ((EventType) anObject).value)
            return true;
        return false;
    }

}
