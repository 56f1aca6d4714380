package com.lorsaza.management.framework.ipdr.data;

import java.util.HashMap;
import java.util.Map;

/**
 * One IPDR record as field name to field value text, as the collector and the SNMP trap receiver
 * hand it to the message notifiers.
 */
public class EncodedIPDRData {

    private Map<String, String> fieldMap = new HashMap<String, String>();

    public Map<String, String> getFieldMap() {
        return fieldMap;
    }

    /**
     * The map is kept as given, and getFieldMap hands that same map out for callers to change.
     */
    public void setFieldMap(Map<String, String> fieldMap) {
        this.fieldMap = fieldMap;
    }

    public String toString() {
        return fieldMap.toString();
    }
}
