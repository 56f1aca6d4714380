package com.lorsaza.management.soapserver.generated;

/**
 * The argument of the updateSubscriber SOAP calls: the subscriber, its mappings with their types,
 * and the properties to set (keys and values, index-aligned). Serialized as a bean.
 */
public class QuerySubscriberIn implements java.io.Serializable {

    private java.lang.String subscriberId;
    private java.lang.String[] mappings;
    /**
     * One type per entry of mappings, at the same index.
     */
    private short[] mappingTypes;
    private java.lang.String[] keys;
    /**
     * values[i] belongs to keys[i], so both arrays need the same length.
     */
    private java.lang.String[] values;

    /**
     * The Axis bean serializer needs the no-argument constructor and the get/set pairs. Setters
     * keep the caller's arrays, not copies.
     */
    public QuerySubscriberIn() {
    }

    public java.lang.String getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(java.lang.String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public java.lang.String[] getMappings() {
        return mappings;
    }

    public void setMappings(java.lang.String[] mappings) {
        this.mappings = mappings;
    }

    public short[] getMappingTypes() {
        return mappingTypes;
    }

    public void setMappingTypes(short[] mappingTypes) {
        this.mappingTypes = mappingTypes;
    }

    public java.lang.String[] getKeys() {
        return keys;
    }

    public void setKeys(java.lang.String[] keys) {
        this.keys = keys;
    }

    public java.lang.String[] getValues() {
        return values;
    }

    public void setValues(java.lang.String[] values) {
        this.values = values;
    }
}
