/*
 * Holds the data for one subscriber login as public fields: a name, parallel arrays of mappings
 * and mapping types, parallel property key, value and overwrite arrays, a domain, logout timing
 * and optional extras. Callers fill it through a constructor or by writing fields directly, can
 * validate the array pairs with checkConsistency or its two parts, and read or edit properties by
 * key with getProperty and setProperty. The copy constructor and clone both give the copy its own
 * mappings array but share most other arrays with the source; clone also gives the copy its own
 * mappingTypes.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Command;
import com.lorsaza.management.framework.functionality.Arguments;

public class SubscriberLoginData implements Cloneable {

    public SubscriberLoginData () {}

    /**
     * Builds a new mappings array element by element, so writing a mapping slot in one object
     * leaves the other unchanged. Every other array, mappingTypes included, is shared by
     * reference, so in-place writes such as setProperty on an existing key show up in both
     * objects. The source must have non-null mappings, since its length is read directly.
     */
    public SubscriberLoginData (SubscriberLoginData subscriberLoginData) {
        subscriberName = subscriberLoginData.subscriberName;
        mappings=new String[subscriberLoginData.mappings.length];
        for (int i=0;i<subscriberLoginData.mappings.length;i++) {
            mappings[i]=subscriberLoginData.mappings[i];
        }
        mappingTypes=subscriberLoginData.mappingTypes;
        propertyKeys=subscriberLoginData.propertyKeys;
        propertyValues=subscriberLoginData.propertyValues;
        overwriteIfExists=subscriberLoginData.overwriteIfExists;
        domain=subscriberLoginData.domain;
        isMappingAdditive=subscriberLoginData.isMappingAdditive;
        autoLogoutTime=subscriberLoginData.autoLogoutTime;
        additionalData=subscriberLoginData.additionalData;
        postLoginCmd=subscriberLoginData.postLoginCmd;
        customPropertyKeys=subscriberLoginData.customPropertyKeys;
        customPropertyValues=subscriberLoginData.customPropertyValues ;
        autoLogoutTimes = subscriberLoginData.autoLogoutTimes;
        subscriberAttrsLoginData = subscriberLoginData.subscriberAttrsLoginData;
    }

    /**
     * Field initializers run before this body, so this constructor leaves autoLogoutTimes,
     * additionalData, postLoginCmd, the custom property arrays and subscriberAttrsLoginData null.
     * The given arrays are stored as they are, not copied.
     */
    public SubscriberLoginData (String _subscriberName,
                                String[] _mappings, short[] _mappingTypes,
                                String[] _propertyKeys, String[] _propertyValues,
                                boolean[] _overwriteIfExists,
                                String _domain, boolean _isMappingAdditive, int _autoLogoutTime) {
        subscriberName      = _subscriberName;
        mappings            = _mappings;
        mappingTypes        = _mappingTypes;
        propertyKeys        = _propertyKeys;
        propertyValues      = _propertyValues;
        overwriteIfExists   = _overwriteIfExists;
        domain              = _domain;
        isMappingAdditive   = _isMappingAdditive;
        autoLogoutTime      = _autoLogoutTime;
    }

    public SubscriberLoginData (String _subscriberName,
                                String[] _mappings, short[] _mappingTypes,
                                String[] _propertyKeys, String[] _propertyValues,
                                boolean[] _overwriteIfExists,
                                String _domain, boolean _isMappingAdditive, int _autoLogoutTime,
                                SubscriberAttributesLoginData _subscriberAttributesLoginData) {
        subscriberName      = _subscriberName;
        mappings            = _mappings;
        mappingTypes        = _mappingTypes;
        propertyKeys        = _propertyKeys;
        propertyValues      = _propertyValues;
        overwriteIfExists   = _overwriteIfExists;
        domain              = _domain;
        isMappingAdditive   = _isMappingAdditive;
        autoLogoutTime      = _autoLogoutTime;
        subscriberAttrsLoginData = _subscriberAttributesLoginData;
    }

    /**
     * Stores the per-lease times in autoLogoutTimes and leaves autoLogoutTime at its initial -1.
     * That is the case where toString prints the array instead of the single value.
     */
    public SubscriberLoginData (String _subscriberName,
                                String[] _mappings, short[] _mappingTypes,
                                String[] _propertyKeys, String[] _propertyValues,
                                boolean[] _overwriteIfExists,
                                String _domain, boolean _isMappingAdditive, long[] _leaseTimes,
                                SubscriberAttributesLoginData _subscriberAttributesLoginData) {
        subscriberName      = _subscriberName;
        mappings            = _mappings;
        mappingTypes        = _mappingTypes;
        propertyKeys        = _propertyKeys;
        propertyValues      = _propertyValues;
        overwriteIfExists   = _overwriteIfExists;
        domain              = _domain;
        isMappingAdditive   = _isMappingAdditive;
        autoLogoutTimes     = _leaseTimes;
        subscriberAttrsLoginData = _subscriberAttributesLoginData;
    }

    public String          subscriberName     = null;
    public String[]        mappings           = null;
    public short[]         prefix             = {'@'};
    /**
     * Holds either one type for all mappings or one type per mapping, in the same order; see
     * checkMappingsConsistency.
     */
    public short[]         mappingTypes       = null;
    public String[]        propertyKeys       = null;
    public String[]        propertyValues     = null;
    /**
     * Index-aligned with propertyKeys; setProperty sets the matching entry to true.
     */
    public boolean[]       overwriteIfExists  = null;
    public String          domain             = null;
    public boolean         isMappingAdditive  = true;
    public int             autoLogoutTime     = -1;
    public Arguments       additionalData     = null;
    public Command         postLoginCmd       = null;
    public String[]        customPropertyKeys   = null;
    public long[]          customPropertyValues = null;
    public SubscriberAttributesLoginData subscriberAttrsLoginData = null;

    public long[]          autoLogoutTimes    = null;

    /**
     * Accepts both arrays being null and rejects exactly one being null. With a single mapping
     * type, mappings may have any length but the type must be 0, 3 or 2. Otherwise the lengths
     * must match: three mappings with types {0, 2} throw, while three mappings with {0} pass.
     */
    public void checkMappingsConsistency () throws SubscriberMappingException {
        if (mappings == null) {
            if (mappingTypes != null) {
                throw new SubscriberMappingException("mappings is null, mappingTypes is not");
            }
        } else {
            if (mappingTypes==null) {
                throw new SubscriberMappingException("mappingTypes is null, mappings is not");
            }

            // a single mapping type applies to all mappings and must be one of the allowed types
            if (mappingTypes.length == 1) {
                if (mappingTypes[0] != 0 &&
                        mappingTypes[0] != 3 &&
                        mappingTypes[0] != 2) {
                    throw new SubscriberMappingException("invalid mappingTypes value "+mappingTypes[0]);
                }
            }
            else {
                if (mappings.length != mappingTypes.length) {
                    throw new SubscriberMappingException("mapping and mappingTypes are not the same size");
                }
            }
        }
    }

    /**
     * Uses the same null-pairing rule as the mappings check, but has no single-value shortcut, so
     * keys and values must always have equal length. overwriteIfExists is not examined.
     */
    public void checkPropertyConsistency () throws SubscriberPropertyException {
        if (propertyKeys == null) {
            if (propertyValues != null) {
                throw new SubscriberPropertyException("propertyKeys is null, propertyValues is not");
            }
        } else {
            if (propertyValues == null) {
                throw new SubscriberPropertyException("propertyValues is null, propertyKeys is not");
            }
            if (propertyKeys.length != propertyValues.length) {
                throw new SubscriberPropertyException("propertyKeys and propertyValues are not the same size");
            }
        }
    }

    public void checkConsistency () throws SubscriberMappingException, SubscriberPropertyException {
        checkMappingsConsistency();
        checkPropertyConsistency();
    }

    /**
     * Runs the mappings check first, so an inconsistent pair throws instead of returning a value;
     * null and empty mappings both give false.
     */
    public boolean hasMappings () throws SubscriberMappingException {
        this.checkMappingsConsistency();
        return mappings != null && mappings.length >  0 ;
    }

    /**
     * Prints the autoLogoutTimes array in the autoLogoutTime slot when autoLogoutTime is zero or
     * less and the array is set, for example -1 with a lease-time array; otherwise it prints the
     * int. Mapping types, custom properties and attribute data are omitted, and postLoginCmd is
     * reported only as present or absent.
     */
    public String toString() {
        return new String ("\n\t"+
                           "subscriber name = "+subscriberName         +"\n\t"+
                           "mappings = "       +
                            ArrayUtilities.stringArrayToString(mappings,",") + "\n\t"       +
                           "property keys = "     +
                            ArrayUtilities.stringArrayToString(propertyKeys,",") + "\n\t"   +
                           "property values = "   +
                            ArrayUtilities.stringArrayToString(propertyValues,",") + "\n\t" +
                           "domain = "            + domain                      + "\n\t"    +
                           "isMappingAdditive = " + isMappingAdditive           + "\n\t"    +
                           "autoLogoutTime = "    + (autoLogoutTime <=0 && autoLogoutTimes != null ? ArrayUtilities.longArrayToString(autoLogoutTimes,",") : autoLogoutTime) + "\n\t" +
                           "additionalData = "    + (additionalData == null ? "null" : additionalData.toString()) + "\n\t"   +
                            "postLoginCmd "       + (postLoginCmd == null ? "does not exist" : "exists"));
    }

    /**
     * super.clone makes a shallow copy, and only non-null mappings and mappingTypes are replaced
     * with fresh arrays. Property arrays, custom arrays and object references stay shared with the
     * original.
     */
    public Object clone() throws CloneNotSupportedException {
        SubscriberLoginData subscriberData = (SubscriberLoginData)super.clone();
        if (mappings != null) {
            subscriberData.mappings = mappings.clone();
        }
        if (mappingTypes != null) {
            subscriberData.mappingTypes = mappingTypes.clone();
        }
        return subscriberData;
    }

    /**
     * Takes the value before the name. With no keys yet, it creates one-element key, value and
     * overwrite arrays. Otherwise it overwrites the first matching key in place, or passes the
     * name, value and true flag to ArrayUtilities.appendToArray; every path sets the flag to true
     * and returns true. Key entries must be non-null, and the value and overwrite arrays must
     * cover every key index.
     */
    public boolean setProperty (String propertyVal, String propertyName) {
        if (propertyKeys == null) {
            propertyKeys = new String[1];
            propertyKeys[0]=propertyName;
            propertyValues = new String[1];
            propertyValues[0]=propertyVal;
            overwriteIfExists=new boolean[1];
            overwriteIfExists[0]=true;
            return true;
        } else {
            for (int i = 0;i < propertyKeys.length;i++) {
                if (propertyKeys[i].equals(propertyName)) {
                    propertyValues[i]=propertyVal;
                    overwriteIfExists[i]=true;
                    return true;
                }
            }
            propertyKeys=ArrayUtilities.appendToArray(propertyName,propertyKeys);
            propertyValues=ArrayUtilities.appendToArray(propertyVal,propertyValues);
            overwriteIfExists=ArrayUtilities.appendToArray(true,overwriteIfExists);
            return true;
        }
    }

    /**
     * Returns the value at the first key equal to propertyName. It returns null when there are no
     * keys, no key matches, or propertyValues is null or too short for that index. A null key
     * entry before the match throws.
     */
    public String getProperty (String propertyName) {
        if (propertyKeys == null) {
            return null;
        }
        for (int i =0;i<propertyKeys.length;i++) {
            if (propertyKeys[i].equals(propertyName)) {
                return (propertyValues != null && i < propertyValues.length ? propertyValues[i] : null);
            }
        }
        return null;
    }
}
