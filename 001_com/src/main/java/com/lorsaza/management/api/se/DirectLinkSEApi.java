package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.WrapperException;

/**
* APIs for communication between the SE and the device DirectLink API
*/
public class DirectLinkSEApi extends BaseApi {
    
    // constructor //
    public DirectLinkSEApi(final Api dispatcher) {
        super(dispatcher);
    }
    
    /** Set tuneables
     * @param names  -array of tuneable names
     * @param values -array of tuneable values
     */
    public Object directLinkSetTuneables(final String[] names, final String[] values) 
          throws WrapperException {
        // ******************************************************************** //  
        
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "directLinkSetTuneables", 
            new Object[] {names, values}, 
            new String[] {STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME});
    }
    
    /** Get tuneables
     * @param names -array of tuneable names
     */
    public Object directLinkGetTuneables(final String[] names) 
          throws WrapperException {
        // ******************************************************************** //  
        
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "directLinkGetTuneables", 
            new Object[] {names}, 
            new String[] {STRING_ARRAY_CLASS_NAME});
    }
    
    /** Run a Party handler
     * @param handlerIndex handler index
     * @param partyName party name
     * @param inParams input parameters
     * @param outParamsNum number of output parameters
     */
    public Object directLinkRunPartyHandler(final long handlerIndex, final String partyName, final String[] inParams, final long outParamsNum) 
          throws WrapperException {
        // ******************************************************************** //  
        
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "directLinkRunPartyHandler", 
            new Object[] {new Long(handlerIndex), partyName, inParams, new Long(outParamsNum)}, 
                new String[] {"long", STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME, "long"});
    }
    
    /** Run a Global handler
     * @param handlerIndex handler index
     * @param percentEncode whether the parameters are percent encoded
     * @param cpu destination CPU
     * @param inParams input parameters
     * @param outParamsNum number of output parameters
     */
    public Object directLinkRunGlobalHandler(final long handlerIndex, final boolean percentEncode, final int cpu, final String[] inParams, final long outParamsNum) 
          throws WrapperException {
        // ******************************************************************** //  
        
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "runGlobalHandler", 
            new Object[] {new Long(handlerIndex), new Boolean (percentEncode), new Integer (cpu), inParams, new Long(outParamsNum)}, 
                new String[] {"long", "boolean", "int", STRING_ARRAY_CLASS_NAME, "long"});
    }
    
    /** Bulk Set of tuneable values
     * @param tuneableName tuneable name
     * @param elementIndex index of the first element
     * @param values values to set
     * @param repeatCount repeat count of each value
     */
    public Object directLinkSetTuneableValuesCompressed(final String tuneableName, final long elementIndex, final String[] values, final long[] repeatCount) 
          throws WrapperException {
        // ******************************************************************** //  
        
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "directLinkSetTuneableValuesCompressed", 
            new Object[] {tuneableName, new Long (elementIndex), values, repeatCount}, 
                new String[] {STRING_CLASS_NAME, "long", STRING_ARRAY_CLASS_NAME, LONG_ARRAY_CLASS_NAME});
    }
    
    /** Run bulk get requests.
     * @param tuneableName tuneable name
     * @param bulkSize bulk size
     */
    public Object directLinkRecurringGetTuneableValuesCompressed(final String tuneableName, final long bulkSize) 
          throws WrapperException {
        // ******************************************************************** //  
        
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "directLinkRecurringGetTuneableValuesCompressed", 
            new Object[] {tuneableName, new Long (bulkSize)}, new String[] {STRING_CLASS_NAME, "long"});
    }
    
    /** Overwrite many lookup values
     * @param name lookup table name
     * @param keys entry keys
     * @param values entry values
     */
    public Object directLinkOverwriteManyLookupValues(final String name, final String[] keys, final String[] values) 
          throws WrapperException {
        // ******************************************************************** //  
        
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "directLinkOverwriteManyLookupValues", 
            new Object[] {name, keys, values}, 
                new String[] {STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME});
    }
    
    /** Remove keys from a lookup table
     * @param name lookup table name
     * @param keys entry keys
     */
    public Object directLinkRemoveManyLookupValues(final String name, final String[] keys) 
          throws WrapperException {
        // ******************************************************************** //  
        
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "directLinkRemoveManyLookupValues", 
            new Object[] {name, keys}, 
                new String[] {STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME});
    }
    
    /** Get lookup table keys in bulks
     * @param lutName lookup table name
     * @param bulkSize bulk size
     */
    public Object directLinkRecurringGetLookupKeys(final String lutName, final long bulkSize) 
          throws WrapperException {
        // ******************************************************************** //  
        
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "directLinkRecurringGetLookupKeys", 
            new Object[] {lutName, new Long (bulkSize)}, 
                new String[] {STRING_CLASS_NAME, "long"});
    }
    
    /** reset Recurring RetrieveOperations
     */
    public Object directLinkResetRecurringRetrieveOperations() 
          throws WrapperException {
        // ******************************************************************** //  
        
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "resetRecurringRetrieveOperations", 
            EMPTY_OBJECT_ARRAY, EMPTY_STRING_ARRAY);
    }
    
    /** Initiate a Smart login operation
     * @param partyName
     * @param variableNames
     * @param variableValues
     * @param meterNames
     * @param meterValues
     * @param wantedCpu
     * @param ips
     * @param masks
     * @param vlans
     * @param createIfNotExist
     * @param createStaticIfNotExist
     * @param saveDB
     */
    public Object directLinkSmartLogin (
            final String partyName,
            final String[] variableNames,
            final String[] variableValues,
            final String[] meterNames, 
            final String[] meterValues,
            final int wantedCpu, 
            final long[] ips,
            final long[] masks,
            final int[] vlans,
            final boolean createIfNotExist,
            final boolean createStaticIfNotExist,
            final boolean saveDB) 
        throws WrapperException {
        // ******************************************************************** //      
        
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "directLinkSmartLogin",
            new Object[] {partyName, variableNames, variableValues, meterNames, meterValues, new Integer(wantedCpu), 
                ips, masks, vlans, new Boolean(createIfNotExist), new Boolean(createStaticIfNotExist), new Boolean(saveDB)},
            new String[] {STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME, 
                STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME, "int",
                LONG_ARRAY_CLASS_NAME, LONG_ARRAY_CLASS_NAME, "int[]", "boolean", "boolean", "boolean"});
    }
    
    /** Initiate a Smart Logout operation
     * @param partyName name of party to logout
     * @param removeParty whether to remove the party
     * @param ips IPs to logout
     * @param masks MASKs of IPs to logout
     * @param vlans VLANS IDs to logout
     * @param saveDB  whether to save the DB
     */
    
    public Object directLinkSmartLogout(final String partyName,
                                        final boolean removeParty,
                                        final long[] ips,
                                        final long[] masks,
                                        final int[] vlans,
                                        final boolean saveDB)
        throws WrapperException {
        // ******************************************************************** //      
        
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "directLinkSmartLogout",
            new Object[] {partyName, new Boolean(removeParty), ips, masks, vlans, new Boolean(saveDB)},
            new String[] {STRING_CLASS_NAME, "boolean", LONG_ARRAY_CLASS_NAME, LONG_ARRAY_CLASS_NAME, "int[]", "boolean"});
    }
    
}
