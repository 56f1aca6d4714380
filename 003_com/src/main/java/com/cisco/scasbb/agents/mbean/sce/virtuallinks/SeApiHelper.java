package com.cisco.scasbb.agents.mbean.sce.virtuallinks;

import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.common.SparseArrayEntry;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

/**
 * SeApiHelper class
 * <p>
 * Static helpers delegating lookup and tunable operations to an SEApi instance.
 */
public class SeApiHelper {

    /**
     * insert a new lookup value
     * @param seApi SEApi instance
     * @param lookupName lookup name to be used
     * @param lookupKey lookup key to be used
     * @param lookupValue lookup value to be used
     * @throws WrapperException
     */
    public static void insertLookupValue(SEApi seApi, String lookupName, String lookupKey,
                                  String lookupValue) throws WrapperException {
        seApi.insertLookupValue(lookupName, lookupKey, lookupValue);
    }

    /**
     * remove a lookup value
     * @param seApi SEApi instance
     * @param lookupName lookup name to be used
     * @param lookupKey lookup key to be used
     * @throws WrapperException
     */
    public static void removeLookupValue(SEApi seApi, String lookupName,
                                  String lookupKey) throws WrapperException {
        seApi.removeLookupValue(lookupName, lookupKey);
    }

    /**
     * remove a range of lookup values from the lookup table associated with the lookup name
     * @param seApi SEApi instance
     * @param lookupName The name of the anonymous lookup table in which the
     *                                    lookup values should be removed
     * @param lookupKeys The key values of the lookups to be removed
     * @throws WrapperException
     */
    public static void removeLookupEntries(SEApi seApi, String lookupName,
                                  String[] lookupKeys) throws WrapperException {
        seApi.removeLookupEntries(lookupName, lookupKeys);
    }

    /**
     * insert or update a range of lookup values of an anonymous lookup table.
     * @param seApi SEApi instance
     * @param lookupName The name of the anonymous lookup table in which the lookup
     * values should be inserted
     * @param lookupKeys The values for the lookup table's key portion
     * @param lookupValues The values for the lookup table's values portion
     * @throws WrapperException
     */
    public static void setLookupEntries(SEApi seApi, String lookupName,
                                        String[] lookupKeys, String[] lookupValues) throws WrapperException {

        seApi.setLookupEntries(lookupName, lookupKeys, lookupValues);
    }

    /**
     * Remove a named lookup-table and all its entries
     * @param seApi SEApi instance
     * @param lookupName lookup name to be used
     * @throws WrapperException
     */
    public static void removeAllLookupValues(SEApi seApi,
                                      String lookupName) throws WrapperException {
        seApi.removeAllLookupValues(lookupName);
    }

    /**
     * updating a sequencial sparse array
     * @param seApi SEApi instance
     * @param tunableName the tunable name to be updated
     * @param entries the values to be set into this tunable.
     * @throws WrapperException
     */
    public static void setTunableSequencialSparseArrayEntries(SEApi seApi,
        String tunableName, SparseArrayEntry[] entries) throws WrapperException {
        seApi.setTunableSequencialSparseArrayEntries(tunableName, entries);
    }

    /**
     * updating several tunables with integer values
     * @param seApi SEApi instance
     * @param tunableNames the names of the tunables whose values are going to be updated
     * @param tunableValues the values to be set into the tunables
     * @throws WrapperException
     */
    public static void setIntegerTunables(SEApi seApi, String[] tunableNames, Integer[] tunableValues)
        throws WrapperException {
        seApi.setTuneables(tunableNames, tunableValues);
    }

    /**
     * updating a single tunable with an integer value
     * @param seApi SEApi instance
     * @param tunableName the name of the tunable to be updated
     * @param value the value to be set into the tunable
     * @throws WrapperException
     */
    public static void setIntegerTunable(SEApi seApi, String tunableName, Integer value)
        throws WrapperException {
        // The single value is wrapped in an Object array, unlike the Integer array passed by
        // setIntegerTunables.
        seApi.setTuneables(new String[] {tunableName}, new Object[] {value});
    }

    /**
     * get an int tunable
     * @param seApi SEApi instance
     * @param tunableName the name of the int tunable
     * @return the value of the queried tunable
     * @throws WrapperException
     */
    public static int getIntegerTunable(SEApi seApi, String tunableName)
        throws WrapperException {
        // The result may arrive either as Arguments or as a raw Object array, so both shapes are
        // accepted.
        Object obj =  (seApi.getTuneables(new String[] {tunableName}));
        Arguments args = null;
        if (obj instanceof Arguments) {
            args = (Arguments)obj;
        } else {
            args = new Arguments((Object[])obj);
        }

        // Only the first entry of "values" is read, because exactly one tunable name was
        // requested.
        String strValue = args.getAsStringArray("values")[0];
        // A non-numeric value throws NumberFormatException rather than WrapperException.
        return Integer.parseInt(strValue);
    }

}
