/*
 * Turns party-management requests into remote management invocations. Most public methods pack
 * their parameters into an Arguments bag of named values, call the inherited invoke with an
 * operation name, a parameter array and a matching array of type names, and return the raw result
 * unchanged. Targets are a functionality object (named through SEApiImpl.FUNCTIONALITY_OBJECT_NAME
 * or MBeanNames.FUNCTIONALITY), an abstraction object taking positional parameters, and
 * MBeanNames.SE_ABSTRUCTION for file operations; the prepareArgumentsFor… builders and
 * invokeFunctionality helpers share the packing. The extract… methods take the raw result of the
 * matching request and return typed values. Shared state is limited to static final arrays of key
 * names.
 */
package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Wrapper for the management of Service Engine party features.
 */
public class PartyApi extends BaseApi {

  /**
   * The dispatcher goes straight to BaseApi. The invoke and getAttribute calls used throughout
   * this class are inherited, not declared here, so this class adds no per-instance state of its
   * own.
   */
  public PartyApi( Api dispatcher ) {
    super( dispatcher );
  }

  public Object updateParty( String partyName, boolean createIfNotExists,
      boolean createStaticIfNotExists, String[] tunableNames, String[] tunableValues, boolean saveDB )
          throws WrapperException {
    // The key names written by prepareArgumentsForUpdateParty are what the remote operation reads.
    // Renaming a key there silently drops that value from the request.
    Arguments args =
        prepareArgumentsForUpdateParty( partyName, createIfNotExists, createStaticIfNotExists,
            tunableNames, tunableValues, saveDB );
    // The signature array spells out the Arguments class name as a literal. This call is therefore
    // equivalent to invokeFunctionality with the same operation, which uses
    // FUNCTIONALITY_ARGS_SIGNATURE for the same purpose.
    return invoke( SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "PRT_updateSls", new Object[] { args },
        new String[] { "com.lorsaza.management.framework.functionality.Arguments" } );
  }

  public Object removeParty( String partyName, boolean evenIfStatic, boolean removeAllIpEntries,
      boolean saveDB ) throws WrapperException {
    // The removeAllIpEntries flag travels beside evenIfStatic and saveDB. All three are boxed into
    // Boolean objects by the builder.
    Arguments args =
        prepareArgumentsForRemoveParty( partyName, evenIfStatic, removeAllIpEntries, saveDB );
    return invoke( SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "PRT_removeParty", new Object[] { args },
        new String[] { "com.lorsaza.management.framework.functionality.Arguments" } );
  }

  public Object findPartyName( long ipAddress ) throws WrapperException {
    // The numeric address is boxed as a Long under ipAddress. A result that is an Arguments
    // carrying a partyName key can be read back with extractPartyName.
    Arguments args = prepareArgumentsForFindPartyName( ipAddress );
    return invoke( SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "PRT_ipResolve", new Object[] { args },
        new String[] { "com.lorsaza.management.framework.functionality.Arguments" } );
  }

  public Object getDefaultPartyName() throws WrapperException {
    // An empty Arguments is still sent, because the operation's signature expects exactly one
    // Arguments parameter. The name comes back under the key name, which extractDefaultPartyName
    // reads and setDefaultPartyName writes.
    return invoke( SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "PRT_getDefaultPartyNameCfg", new Object[] { new Arguments() }, new String[] { "com.lorsaza.management.framework.functionality.Arguments" } );
  }

  public Object getPartyDataBaseStatistics() throws WrapperException {
    // This method takes no inputs, so an empty Arguments satisfies the one-parameter signature.
    return invoke( SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "PRT_getDbStats", new Object[] { new Arguments() }, new String[] { "com.lorsaza.management.framework.functionality.Arguments" } );
  }

  public Object clearPartyDatabase() throws WrapperException {
    // This has the same empty-Arguments shape as the statistics call above. Only the operation
    // name differs.
    return invoke( SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "PRT_clearDB", new Object[] { new Arguments() }, new String[] { "com.lorsaza.management.framework.functionality.Arguments" } );
  }

  public Object setDefaultPartyName( String name ) throws WrapperException {
    // The new name goes under the key name, the same key extractDefaultPartyName reads from the
    // matching get call.
    Arguments args = prepareArgumentsForSetDefaultPartyName( name );
    return invoke( SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "PRT_setDefaultPartyNameCfg", new Object[] { args }, new String[] { "com.lorsaza.management.framework.functionality.Arguments" } );
  }

  public Object getAllPartyNames() throws WrapperException {
    // This call goes to the abstraction object with empty parameter and signature arrays.
    // extractAllPartyNames treats the result as a Vector.
    return invoke( SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "getAllPartyNames",
        new Object[] {}, new String[] {} );
  }

  public Object getPartyIpMappings( String partyName ) throws WrapperException {
    // The party name is a positional parameter, and its type is given by the literal
    // java.lang.String. The result is handed to extractPartyIpMappings as a Vector.
    return invoke( SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "getPartyIpMappings",
        new Object[] { partyName }, new String[] { "java.lang.String" } );
  }
  
  public Object getPartyMappings( String partyName ) throws WrapperException {
    // This is the same positional shape as getPartyIpMappings, but the type name comes from the
    // inherited STRING_CLASS_NAME constant.
    return invoke( SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "getPartyMappings", new Object[] { partyName }, new String[] { STRING_CLASS_NAME } );
  }

  public Object getChangedPartyTuneablesNames( String partyName )
      throws WrapperException {
    // A Boolean set to true is passed as the first positional parameter, ahead of the party name.
    // The signature names java.lang.Boolean, so the target method takes the boxed type rather than
    // primitive boolean.
    return invoke( SEApiImpl.SE_ABSTRACTION_OBJECT_NAME,
        "getChangedTuneablesNames",
        new Object[] { new Boolean( true ), partyName },
        new String[] { "java.lang.Boolean", "java.lang.String" } );
  }

  public Object getChangedPartyTuneables( String partyName )
      throws WrapperException {
    // The result of this call is the one extractChangedPartyTuneables casts to a Vector.
    return invoke( SEApiImpl.SE_ABSTRACTION_OBJECT_NAME,
        "getChangedPartyTuneables", new Object[] { partyName },
        new String[] { "java.lang.String" } );
  }

  public Object getNumOfOpenFlows( String partyName ) throws WrapperException {

    // The message is built once before the call, because two separate throw sites below use the
    // same text.
    final StringBuilder errorMsg =
      new StringBuilder( "Unable to fetch Open Flows for subscriber " );
    errorMsg.append( partyName );

    // The party name is packed by hand here instead of through a prepareArgumentsFor… builder.
    Arguments args = new Arguments();
    args.putArgument( "partyName", partyName );

    // Fetch the results from the Engine.
    Object[] objArray = (Object[]) invokeFunctionality( "PRT_getNumOpenFlows", args );
    // This is only a placeholder. Every branch below that does not throw replaces it with a parsed
    // value.
    Long longObj = new Long( "0" );

    // If the result of the operation is null then we couldn't get the results.
    // In this case we should return an error.
    if ( objArray != null ) {
        // For a two-element result the count is the second element, parsed from its text. For
        // example, a result of {status, "42"} yields 42. new Long(String) throws
        // NumberFormatException if that text is not a decimal number.
        if (objArray.length == 2) {
            longObj = new Long(objArray[1].toString());
        } else {
            // For any other length, the first element must itself be an array whose second element
            // holds the count. For example, {{x, "7"}} yields 7.
            if (objArray[0] instanceof Object[]) {
                Object[] objArrayValue = (Object[]) objArray[0];
                longObj = new Long(objArrayValue[1].toString());
            } else {
                // If the first element is not an array, the count cannot be located. The call then
                // fails with the same message as a null result.
                throw new WrapperException( new Throwable(),
                                            errorMsg.toString() );
            }
        }
    } else {
      // Operation wasn't successful. Return an error.
      throw new WrapperException( new Throwable(), errorMsg.toString() );
    }

    return longObj;

  }

  public Object getNumOfParties() throws WrapperException {

    // This operation needs no inputs, but the Arguments overload of invokeFunctionality still gets
    // an empty bag.
    Arguments args = new Arguments();

    return invokeFunctionality( "PRT_getNumParties", args );

  }

  public Object getIntroducedBulk( long bulkSize, long iterHigh, long iterLow )
      throws WrapperException {
    // This is one page of a paged read. The iteratorHighOut and iteratorLowOut values in the reply
    // are the counterparts of the iteratorHighIn and iteratorLowIn keys sent here.
    // extractGetIntroducedBulkResults exposes them at positions 0 and 1.
    return invokeFunctionality( "PRT_GetIntroducedBulk", prepareArgumentsForGetIntrtoducedBulk( bulkSize, iterHigh, iterLow ));

  }

  public Object getIntroducedBulkIPv6( long bulkSize, long iterHigh, long iterLow )
      throws WrapperException {
    // The IPv6 page request uses the same iterator pair. Its builder also sends an address-array
    // size of four times bulkSize.
    return invokeFunctionality( "PRT_GetIntroducedBulkIPV6", prepareArgumentsForGetIntrtoducedBulkIPv6( bulkSize, iterHigh, iterLow ));

  }

  public Object getHandlerId( long taskNumber, String handlerName )
      throws WrapperException {

    // The task number is boxed as a Long under task, and the handler name goes under name.
    Arguments args = new Arguments();
    args.putArgument( "task", new Long( taskNumber ) );
    args.putArgument( "name", handlerName );

    return invoke( SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "HND_getHandlerId",
        new Object[] { args },
        new String[] { "com.lorsaza.management.framework.functionality.Arguments" } );
  }

  public Object runGlobalHandler( long taskNumber, long handlerIndex,
      byte trafficProcessor, String[] inParams, long outParamsNum )
      throws WrapperException {

    // Every numeric input is boxed (Long, and Byte for trafficProcessor) because the Arguments bag
    // holds objects. inParams goes in as the caller's array reference.
    Arguments args = new Arguments();
    args.putArgument( "task", new Long( taskNumber ) );
    args.putArgument( "handlerIndex", new Long( handlerIndex ) );
    args.putArgument( "trafficProcessor", new Byte( trafficProcessor ) );
    args.putArgument( "inParams", inParams );
    args.putArgument( "outParamsNum", new Long( outParamsNum ) );

    return invoke( SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "HND_runGlobalHandler",
        new Object[] { args },
        new String[] { "com.lorsaza.management.framework.functionality.Arguments" } );

  }

  public Object runDefaultPartyHandler( long handlerIndex,
      byte trafficProcessor, String[] inParams, long outParamsNum )
      throws WrapperException {

    // This has the same keys as runGlobalHandler except task, which is absent here.
    Arguments args = new Arguments();
    args.putArgument( "handlerIndex", new Long( handlerIndex ) );
    args.putArgument( "trafficProcessor", new Byte( trafficProcessor ) );
    args.putArgument( "inParams", inParams );
    args.putArgument( "outParamsNum", new Long( outParamsNum ) );

    return invoke( SEApiImpl.FUNCTIONALITY_OBJECT_NAME,
        "HND_runHandlerDefaultParty", new Object[] { args },
        new String[] { "com.lorsaza.management.framework.functionality.Arguments" } );

  }

  public Object runPartyHandler( long handlerIndex, String partyName,
      String[] inParams, long outParamsNum ) throws WrapperException {

    // This bypasses Arguments and passes four positional values. Long.TYPE.getName() is "long", so
    // the target declares primitive long parameters, while the values themselves travel boxed as
    // Long, as reflective invocation requires.
    return invoke( SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "directLinkRunPartyHandler",
        new Object[] { new Long( handlerIndex ), partyName, inParams,
            new Long( outParamsNum ) }, new String[] { Long.TYPE.getName(),
            "java.lang.String", STRING_ARRAY_CLASS_NAME, Long.TYPE.getName() } );

  }
  
  public int extractSmConnectionFailAction( Object result ) {

    // The result must be an Arguments, or the cast throws ClassCastException. The action is read
    // under the same key that setSmConnectionFailAction writes.
    Arguments args = (Arguments) result;
    int action = args.getAsInteger( "action" );
    return action;

  }
  
  public Vector extractAllPartyNames( Object results ) {

    // This is a plain cast with no copy. null passes through as null, and any non-Vector throws
    // ClassCastException.
    return (Vector)results;

  }
  
  public Vector extractChangedPartyTuneables( Object results ) {

    // This is the same unchecked cast as extractAllPartyNames. It is meant for the result of
    // getChangedPartyTuneables.
    return (Vector)results;

  }
  
  public String extractDefaultPartyName( Object results ) {

    // This reads the key name, the one getDefaultPartyName's reply carries. The cast fails if the
    // result is not an Arguments.
    return ( (Arguments)results ).getAsString( "name" );

  }
 
  public Vector extractPartyIpMappings( Object results ) {

    // This is the same cast as the other Vector extractors. It is intended for getPartyIpMappings
    // results.
    return (Vector)results;

  }
  
  public String extractPartyName( Object results ) {

    // This works for any Arguments result that carries a partyName key. A non-Arguments result
    // throws ClassCastException.
    Arguments args = (Arguments) results;
    return args.getAsString( "partyName" );

  }
  
  public ArrayList extractGetIntroducedBulkResults( Object results ) {

    // The list is positional, and callers must index it in this exact order: 0 iteratorHighOut, 1
    // iteratorLowOut, 2 names, 3 ips, 4 masks, 5 vlans. Reordering these adds breaks every reader.
    ArrayList v = new ArrayList();
    // The raw result goes through InvocationHelper rather than a direct cast, unlike the simpler
    // extractors above.
    Arguments res = InvocationHelper.createArgumentsFromResult( results );
    v.add( res.getAsLong( "iteratorHighOut" ) );
    v.add( res.getAsLong( "iteratorLowOut" ) );
    v.add( res.getAsStringArray( "names" ) );
    v.add( res.getAsLongArray( "ips" ) );
    v.add( res.getAsLongArray( "masks" ) );
    v.add( res.getAsIntArray( "vlans" ));

    return v;

  }

  public ArrayList extractGetIntroducedBulkIPv6Results( Object results ) {

      // The layout matches the IPv4 extractor, with one difference: position 4 holds int prefix
      // lengths from prefix instead of long masks. ips is a long array, for which the request
      // reserved four slots per requested entry.
      ArrayList v = new ArrayList();
      Arguments res = InvocationHelper.createArgumentsFromResult( results );
      v.add( res.getAsLong( "iteratorHighOut" ) );
      v.add( res.getAsLong( "iteratorLowOut" ) );
      v.add( res.getAsStringArray( "names" ) );
      v.add( res.getAsLongArray( "ips" ) );
      v.add( res.getAsIntArray( "prefix" ) );
      v.add( res.getAsIntArray( "vlans" ));

      return v;

    }

  public Object getPartyMeters( String partyName, String[] meterNames ) throws WrapperException {
        // The two-array constructor pairs names and values by index, so key i is bound to value i.
        Arguments args = new Arguments(new String[] {"partyName","meterNames"},new Object[] { partyName, meterNames });
        return invokeFunctionality("PRT_getPartyMeters",args);
  }

  public Object setPartyMeters( String partyName, String[] meterNames, long[] committedRates, long[] peakRates, boolean saveDB )
      throws WrapperException {

    // The four parallel arrays are sized from meterNames. committedRates and peakRates must
    // therefore be at least as long when they are not null, and a null meterNames throws
    // NullPointerException.
    Boolean[] setCir = new Boolean[meterNames.length];
    Boolean[] setPir = new Boolean[meterNames.length];
    Long[] committedRate = new Long[meterNames.length];
    Long[] peakRate = new Long[meterNames.length];
    Long zero = new Long(0);
    for (int i=0;i<meterNames.length;i++) {
        // A null array or a negative entry means the rate is not set. The flag becomes FALSE and
        // zero fills the rate slot. For example, committedRates {100, -1} gives setCir {TRUE,
        // FALSE} and committedRate {100, 0}.
        if ((committedRates != null) && (committedRates[i] >= 0)) {
            setCir[i] = Boolean.TRUE;
            committedRate[i] = new Long(committedRates[i]);
        } else {
            setCir[i] = Boolean.FALSE;
            // The shared zero Long is reused in every unset slot. It is only a filler, because the
            // FALSE flag beside it marks the slot as not set.
            committedRate [i] = zero;
        }
        // The peak rate follows the same rule independently, so a meter can set its committed rate
        // and leave its peak rate unset, or the other way round.
        if ((peakRates != null) && (peakRates[i] >= 0)) {
            setPir[i] = Boolean.TRUE;
            peakRate[i] = new Long(peakRates[i]);
        } else {
            setPir[i] = Boolean.FALSE;
            peakRate[i] = zero;
        }
    }
    // Each flag array travels next to its rate array. The committed flags go under setCir and the
    // peak flags under setPr, and these keys must match the operation's names exactly.
    Arguments args = new Arguments(new String[] {"partyName","meterNames",
                                                 "setCir","committedRate",
                                                 "setPr","peakRate","saveDB"},
                                   new Object[] {partyName, meterNames, 
                                                 setCir, committedRate,
                                                   setPir, peakRate, new Boolean(saveDB)});
    return invokeFunctionality("PRT_setPartyMeters",args);

  }

  public Object getNumberOfCommitedRateBytesDropped( String partyName, String[] meterNames ) throws WrapperException {
      // This has the same name and array shape as getPartyMeters. Only the operation differs.
      Arguments args = new Arguments(new String[] {"partyName","meterNames"},new Object[] { partyName, meterNames });
      return invokeFunctionality("PRT_getNumOfCirBytesDropped",args);

  }

  public Object getAllPartyViewablesValues( String partyName ) throws WrapperException {

    // This goes to the abstraction object with only the party name. getPartyViewablesValues below
    // goes through the functionality object with an explicit name list instead.
    return invoke( SEApiImpl.SE_ABSTRACTION_OBJECT_NAME,
        "getAllPartyViewablesValues", new Object[] { partyName },
        new String[] { STRING_CLASS_NAME } );

  }

  public Object getPartyViewablesValues( String partyName, String[] viewableNames ) throws WrapperException {
    // The requested names go under the key names, not viewableNames.
    Arguments args = new Arguments( new String[] {"partyName","names"},new Object[] { partyName, viewableNames});
    return invokeFunctionality("PRT_getVariablesValue",args);
  }

  public Object getViewablesValues( String[] viewables )
      throws WrapperException {
    throw new RuntimeException( "Not Implemented" );
  }

  public Object getAllViewablesValues() throws WrapperException {
    throw new RuntimeException( "Not Implemented" );
  }

  public Object createParty(String partyName, boolean isStatic, byte[] partyState, String[] tunableNames, String[] tunableValues) throws WrapperException {
    // The state bytes go as the caller's array. The tunable arrays use the singular keys
    // tunableName and tunableValue, the same keys updateParty sends.
    Arguments args = new Arguments( new String[] { "partyName","static", "state", "tunableName", "tunableValue"},
                                    new Object[] {partyName, new Boolean(isStatic), partyState, tunableNames, tunableValues});
    return invokeFunctionality("PRT_create",args);
  }

  public Object getPartyState(String partyName) throws WrapperException {
      // This is a positional abstraction call, and the party name is its only parameter.
      return invoke( SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "getPartyState", new Object[] { partyName }, new String[] { STRING_CLASS_NAME } );
  }


  private Long [] convertIPStringsToLongArray(String[] ipArray) {
    // A null input becomes an empty result rather than an error.
    if (ipArray == null) {
      ipArray = new String[0];
    }
    Long[] ips = new Long[ipArray.length];
    for (int i=0;i<ips.length;i++) {
       // IPUtilities parses each dotted string into a long. These values are sent as the mask
       // array by addMappingsToParty and removePartyIpRangeMappings.
       ips[i] = new Long(IPUtilities.parseDottedIpToLong(ipArray[i]));
    }
    return ips;
  }

  // Each IP is masked with the mask at the same index.
  private Long [] convertIPStringsToLongArray(String[] ipArray, String[] ranges) {
    // A null address array yields an empty result. ranges must then be at least as long as
    // ipArray, or indexing it throws.
    if (ipArray == null) {
      ipArray = new String[0];
    }
    Long[] ips = new Long[ipArray.length];
    for (int i=0;i<ips.length;i++) {
       ips[i] = new Long(IPUtilities.parseDottedIpToLong(ipArray[i]) & IPUtilities.parseDottedIpToLong(ranges[i]));
    }
    return ips;
  }

  public Object addMappingsToParty(String partyName, String[] ipArray, String[] maskArray, int[] vlanArray,  boolean isStatic, boolean saveDB) throws WrapperException {
    Arguments args = new Arguments( new String[] {"partyName", "isStatic", "saveDB"},
                                    new Object[]{partyName, new Boolean(isStatic), new Boolean(saveDB)});
    // A non-null vlanArray selects VLAN mode, and the IP and mask arrays are then ignored. All
    // three keys are sent in both modes, and the mode not chosen is given an empty array.
    if (vlanArray != null) {
        Integer[] vlans = new Integer[vlanArray.length];
        for (int i=0; i < vlans.length; i++) {
            vlans[i] = new Integer(vlanArray[i]);
        }
        args.putArgument("rangeArray", new Long [0]);
        args.putArgument("maskArray", new Long [0]);
        args.putArgument("vlanArray", vlans);
    } else {
        args.putArgument("rangeArray",convertIPStringsToLongArray(ipArray, maskArray));
        args.putArgument("maskArray",convertIPStringsToLongArray(maskArray));
        args.putArgument("vlanArray", new Integer[0]);
    }
    return invokeFunctionality("PRT_addMappingsToParty",args);
  }

  public Object removePartyIpRangeMappings(String[] ipRanges, String[] masks, boolean evenIfStatic, boolean saveDB) throws WrapperException {
    // Ranges are masked the same way as in addMappingsToParty, so a removal request carries the
    // same range values as the matching add request.
    Arguments args = new Arguments( new String[] { "ipRanges", "masks", "evenIfStatic", "saveDB"},
                                    new Object[]{ convertIPStringsToLongArray(ipRanges, masks), convertIPStringsToLongArray(masks), new Boolean( evenIfStatic ), new Boolean( saveDB ) });
    return invokeFunctionality("PRT_removeIpRange",args);
  }

  public Object removePartyVlanMappings(int[] vlans, boolean evenIfStatic, boolean saveDB) throws WrapperException {
    // A null vlans throws NullPointerException here. Each int is boxed to an Integer.
    Integer[] vlansArray = new Integer[vlans.length];
    for (int i=0; i < vlans.length; i++) {
        vlansArray[i] = new Integer(vlans[i]);
    }
    Arguments args = new Arguments( new String[] { "vlans", "evenIfStatic", "saveDB"},
                                    new Object[]{ vlansArray, new Boolean( evenIfStatic ), new Boolean( saveDB ) });
    return invokeFunctionality("PRT_removeVlan",args);
  }

  public Object findPartyName(String ipRange, String mask) throws WrapperException {
    long ipVal = IPUtilities.parseDottedIpToLong(ipRange);
    long maskVal = IPUtilities.parseDottedIpToLong(mask);
    Arguments args = new Arguments( new String[] {"ipRange", "mask"}, new Object[] {new Long(ipVal & maskVal), new Long(maskVal)});
    return invokeFunctionality("PRT_findIpRange", args);
  }

  public Object findPartyName(int vlan) throws WrapperException {
    // The VLAN number is boxed as an Integer under the key vlan.
    Arguments args = new Arguments( new String[] {"vlan"}, new Object[] {new Integer(vlan)});
    return invokeFunctionality("PRT_findVlan", args);
  }


  public Object setPartyCpuNumber(String partyName, int cpu, boolean saveDB) throws WrapperException {
    // The slot is sent as 0 on every call, so only the CPU number is caller-controlled.
    Arguments args = new Arguments( new String[] {"partyName", "slot", "cpuNum", "saveDB"},
                                    new Object[]{partyName, new Integer(0), new Integer(cpu), new Boolean(saveDB)});
    return invokeFunctionality("PRT_setPartyCpuAndSlot",args);
  }

  public Object resetPartyCpuAndSlot(String partyName, boolean saveDB) throws WrapperException {
    // Only the party name and saveDB are sent. The operation clears both the CPU and the slot set
    // above.
    Arguments args = new Arguments( new String[] { "partyName", "saveDB"},
                                    new Object[]{partyName, new Boolean( saveDB )});
    return invokeFunctionality("PRT_resetPartyCpuAndSlot",args);
  }

  public Object getPartyCpuNumber(String partyName) throws WrapperException {
    // The operation reads both the CPU and the slot, and the whole raw result is returned.
    Arguments args = new Arguments( new String[] {"partyName"}, new Object[] {partyName});
    return invokeFunctionality("PRT_getPartyCpuAndSlot",args);
  }

  public Object removeAllPartyMappings(String partyName, boolean evenIfStatic, boolean saveDB)
          throws WrapperException {
    // All mappings of the named party are removed. evenIfStatic and saveDB are boxed alongside it.
    Arguments args = new Arguments( new String[] {"partyName", "evenIfStatic", "saveDB"},
                                    new Object[] {partyName, new Boolean( evenIfStatic ), new Boolean( saveDB )});
    return invokeFunctionality("PRT_removePartyMappings", args);
  }

  /**
   * This method has package visibility, so only classes in this package can resolve a name this
   * way.
   */
  Object getPartyId(String partyName) throws WrapperException {
    Arguments args = new Arguments( new String[] {"partyName"}, new Object[] {partyName});
    return invokeFunctionality("PRT_findParty", args);
  }

  Object getPartyEntryData( int partyId, int entryIndex) throws WrapperException {
    // The party id goes under the key pid and the entry index under index. Both are boxed as
    // Integer.
    Arguments args = new Arguments( new String[] {"pid" , "index"}, new Object[] {new Integer(partyId), new Integer(entryIndex)});
    return invokeFunctionality("PRT_getEntryData", args);
  }

  public Object savePartyDB() throws WrapperException {
    // This operation needs no inputs, so an empty Arguments is sent.
    return invokeFunctionality("PRT_savePartyDB", new Arguments());
  }

  public Object runPartyDatabaseFile( String filename, boolean isAbsolute, boolean useBackup )
      throws WrapperException {
    // When isAbsolute is false, fileName is listed as a key holding a relative name for the
    // abstraction object to handle. Otherwise a null key list is sent.
    String[] relativeKeys = null;
    if (!isAbsolute) {
        relativeKeys = new String[] { "fileName" };
    }
    return invokeFunctionalityAndFixFilenames("PRT_runPartyDatabaseFile",
                        new Arguments(new String[] { "fileName", "useBackup" },
                        new Object[] { filename,  new Boolean( useBackup )}),
                                                relativeKeys);
  }

  public Object runMappingDatabaseFile( String filename, boolean isAbsolute, boolean useBackup )
      throws WrapperException {
    // This follows the same rule as runPartyDatabaseFile. The listed key must equal the Arguments
    // key fileName to take effect.
    String[] relativeKeys = null;
    if (!isAbsolute) {
        relativeKeys = new String[] { "fileName" };
    }
    return invokeFunctionalityAndFixFilenames("PRT_runMappingDatabaseFile",
                        new Arguments(new String[] { "fileName", "useBackup" },
                        new Object[] { filename, new Boolean( useBackup )}),
                        relativeKeys);
  }

  public Object runVarsDatabaseFile( String filename, boolean isAbsolute, boolean useBackup)
          throws WrapperException {
    // This repeats the relative-name rule for the variables file operation.
    String[] relativeKeys = null;
    if (!isAbsolute) {
        relativeKeys = new String[] { "fileName" };
    }
    return invokeFunctionalityAndFixFilenames("PRT_runVarsDatabaseFile",
                        new Arguments(new String[] { "fileName", "useBackup" },
                        new Object[] { filename, new Boolean( useBackup )}),
                        relativeKeys);
  }

  public Object backupPartyDatabaseFile( String backupFileName, boolean isAbsolute )
          throws WrapperException {
    // Backup operations use the key backupFileName. The relative-key list names that key, not
    // fileName.
    String[] relativeKeys = null;
    if (!isAbsolute) {
        relativeKeys = new String[] { "backupFileName" };
    }
    return invokeFunctionalityAndFixFilenames("PRT_backupPartyDatabaseFile",
                      new Arguments(new String[] { "backupFileName" },
                      new Object[] { backupFileName }),
                      relativeKeys);
  }

  public Object backupMappingDatabaseFile( String backupFileName, boolean isAbsolute )
          throws WrapperException {
    // This is the same pattern as the party backup, but for the mapping file.
    String[] relativeKeys = null;
    if (!isAbsolute) {
        relativeKeys = new String[] { "backupFileName" };
    }
    return invokeFunctionalityAndFixFilenames("PRT_backupMappingDatabaseFile",
                      new Arguments(new String[] { "backupFileName" },
                      new Object[] { backupFileName }),
                      relativeKeys);
  }

  public Object backupVarsDatabaseFile( String backupFileName, boolean isAbsolute )
          throws WrapperException {
    // This is the same pattern as the party backup, but for the variables file.
    String[] relativeKeys = null;
    if (!isAbsolute) {
        relativeKeys = new String[] { "backupFileName" };
    }
    return invokeFunctionalityAndFixFilenames("PRT_backupVarsDatabaseFile",
                      new Arguments(new String[] { "backupFileName" },
                      new Object[] { backupFileName }),
                      relativeKeys);
  }

  public Object partyDBSyncStart() throws WrapperException {
    // This pairs with partyDBSyncEnd. Nothing in this class enforces that start precedes end.
    return invokeFunctionality("PRT_partyDBSyncStart", new Arguments());
  }

  public Object partyDBSyncEnd() throws WrapperException {
    // This is the closing half of the sync pair, and it sends no inputs.
    return invokeFunctionality("PRT_partyDBSyncEnd", new Arguments());
  }

/**
 * SMconnectionUp: bool
 * HasState: bool
 * Enable: bool
 */
  public Object partySetLogoutRetry( boolean smConnUp, boolean hasState,
      boolean enable) throws WrapperException {
    // The flags go under smConnectionUp, hasState and enable. These exact keys are what the
    // operation reads.
    Arguments args = new Arguments();
    args.putArgument( "smConnectionUp", new Boolean(smConnUp) );
    args.putArgument( "hasState", new Boolean(hasState) );
    args.putArgument( "enable", new Boolean(enable) );
    return invokeFunctionality("PRT_SetLogoutRetry", args);
  }

  public Object getExternalPartyNotifications()  throws WrapperException {
    // This uses the two-argument invoke on MBeanNames.FUNCTIONALITY, so no Arguments bag is sent.
    return invoke(MBeanNames.FUNCTIONALITY, "PRT_loggedInNotificationsGet");
  }

  /**
   * The order of these names must match the order of the values built in
   * setExternalPartyNotifications.
   */
  private static final String[] SET_EXTERNAL_NOTIFICATION_ARGUMENTS_NAMES =
      new String[] { "onClose", "sendStateOnClose" };

  public Object setExternalPartyNotifications(boolean onClose, boolean sendStateOnClose)
      throws WrapperException {
    // The ternaries produce the shared Boolean.TRUE and Boolean.FALSE instances, in the same order
    // as SET_EXTERNAL_NOTIFICATION_ARGUMENTS_NAMES.
    Arguments args = new Arguments(SET_EXTERNAL_NOTIFICATION_ARGUMENTS_NAMES,
                                   new Object [] { onClose ? Boolean.TRUE : Boolean.FALSE,
                                                   sendStateOnClose ? Boolean.TRUE : Boolean.FALSE
                                                 });
    return invoke(MBeanNames.FUNCTIONALITY, "PRT_loggedInNotificationsSet",
                  new Object [] {args},
                  new String [] {Arguments.class.getName()});
  }

  public Object getPartyNotifications()  throws WrapperException {
    // This reads the notification settings written by setPartyNotifications, with no inputs sent.
    return invoke(MBeanNames.FUNCTIONALITY, "PRT_notificationsGet");
  }

  /**
   * These three names pair by index with the three values in setPartyNotifications.
   */
  private static final String[] SET_NOTIFICATION_ARGUMENTS_NAMES =
      new String[] { "onSpawn", "onClose", "sendStateOnClose" };

  
  public Object setPartyNotifications(boolean onSpawn, boolean onClose,
                                      boolean sendStateOnClose) throws WrapperException {
    // onSpawn comes first, and the other two keys are the ones the external variant also sends.
    Arguments args = new Arguments(SET_NOTIFICATION_ARGUMENTS_NAMES,
                                   new Object [] { onSpawn ? Boolean.TRUE : Boolean.FALSE,
                                                   onClose ? Boolean.TRUE : Boolean.FALSE,
                                                   sendStateOnClose ? Boolean.TRUE : Boolean.FALSE
                                                 });
    return invoke(MBeanNames.FUNCTIONALITY, "PRT_notificationsSet",
                  new Object [] {args},
                  new String [] {Arguments.class.getName()});
  }

  /**
   * The values are positional. The last two keys receive the manager id and manager name that
   * addUnmappedRange resolves.
   */
  private static final String[] ADD_RANGE_ARGUMENTS_NAMES =
      new String[] { "ipRange", "ipMask", "tcid", "name", "enableAging", "scmpId", "scmpName" };

  /**
   * The IPv6 list differs only at index 1, where ipPrefix replaces ipMask.
   */
  private static final String[] ADD_RANGEV6_ARGUMENTS_NAMES =
      new String[] { "ipRange", "ipPrefix", "tcid", "name", "enableAging", "scmpId", "scmpName" };

  
  public Object addUnmappedRange(long ip, long mask, int templateId, String name, boolean enableAging)
      throws WrapperException {

      // An empty manager name is passed so the six-argument overload picks the default manager id
      // and name.
      return addUnmappedRange(ip, mask, templateId, name, enableAging, "");
  }


  public Object addUnmappedRange(long ip, long mask, int templateId, String name, boolean enableAging, String managerName)
      throws WrapperException {

      // The SMM agent's don't-care id is fetched on every call. It survives only when a non-empty
      // managerName is given.
      Integer managerId = (Integer) getAttribute(MBeanNames.SMM_AGENT, "MANAGER_ID_DONT_CARE");
      if (managerName == null) {
          managerName = "";
      }

      // A null or empty name switches both values to the agent's defaults, at the cost of two more
      // attribute reads. For example, an empty name sends MANAGER_ID_DEFAULT with
      // MANAGER_NAME_DEFAULT, while "x" sends MANAGER_ID_DONT_CARE with "x".
      if ((managerName.length() == 0)) {
          managerId = (Integer) getAttribute(MBeanNames.SMM_AGENT, "MANAGER_ID_DEFAULT");
          managerName = (String) getAttribute(MBeanNames.SMM_AGENT, "MANAGER_NAME_DEFAULT");
      }

      // The ip and mask are sent unmasked, unlike findPartyName(String, String). managerId goes
      // into the scmpId slot and managerName into scmpName.
      Arguments args = new Arguments(ADD_RANGE_ARGUMENTS_NAMES,
                                     new Object [] { new Long(ip),
                                                     new Long(mask),
                                                     new Integer(templateId),
                                                     name,
                                                     enableAging ? Boolean.TRUE : Boolean.FALSE,
                                                     managerId, managerName
                                                    });
      return invokeFunctionality("PRT_ownerAddUnmappedRange", args );
   }

  private static final String[] RANGE_ARGUMENTS_NAMES =
      new String[] { "ipRange", "ipMask" };

  public Object addUnmappedRangeV6(long ip, byte prefix, int templateId, String name, boolean enableAging, String scmpName)
      throws WrapperException {

      // This uses the same manager resolution as addUnmappedRange, with scmpName in place of
      // managerName.
      Integer managerId = (Integer) getAttribute(MBeanNames.SMM_AGENT, "MANAGER_ID_DONT_CARE");
      if (scmpName == null) scmpName = "";

      if ((scmpName.length() == 0)) {
          managerId = (Integer) getAttribute(MBeanNames.SMM_AGENT, "MANAGER_ID_DEFAULT");
          scmpName = (String) getAttribute(MBeanNames.SMM_AGENT, "MANAGER_NAME_DEFAULT");
      }

      IPV6Utilities.getIPv6LongArrayAsIntArray(new long[] { ip });
      
      // The address is converted by IPV6Utilities from a one-element long array into an int array.
      // new Integer(prefix) widens the signed byte, so the value sent lies in -128..127.
      Arguments args = new Arguments(ADD_RANGEV6_ARGUMENTS_NAMES,
                                     new Object [] { IPV6Utilities.getIPv6LongArrayAsIntArray(new long[] { ip }),
                                                     new Integer(prefix),
                                                     new Integer(templateId),
                                                     name,
                                                     enableAging ? Boolean.TRUE : Boolean.FALSE,
                                                     new Integer(managerId.intValue()), 
                                                     scmpName
                                                    });
      return invokeFunctionality("PRT_addUnmappedRangeIPV6", args );
   }

  
  public Object removeUnmappedRange(long ip, long mask) throws WrapperException {

    // ip and mask are sent as given, with no masking, under the keys shared with getUnmappedRange.
    Arguments args = new Arguments(RANGE_ARGUMENTS_NAMES,
                                   new Object [] { new Long(ip), new Long(mask) });

    return invokeFunctionality("PRT_removeUnmappedRange", args );
  }

  public Object removeAllUnmappedRanges() throws WrapperException {

    // This uses the no-Arguments overload, so the operation is invoked with no parameters at all.
    return invokeFunctionality("PRT_removeAllUnmappedGroups");
  }

  public Object getUnmappedRange(long ip, long mask) throws WrapperException {

    // This builds the same two-key request as removeUnmappedRange. It is then invoked directly on
    // MBeanNames.FUNCTIONALITY rather than through invokeFunctionality.
    Arguments args = new Arguments(RANGE_ARGUMENTS_NAMES,
                                   new Object [] { new Long(ip), new Long(mask) });

    return invoke(MBeanNames.FUNCTIONALITY, "PRT_getUnmappedRange",
                  new Object [] {args},
                  new String [] {Arguments.class.getName()});

  }

  /**
   * The single key is pid, so getUnmappedRangeByGid sends its gid value under that name.
   */
  private static final String[] GET_UNMAPPED_RANGE_BY_PID_PARAMS =
      new String[] { "pid" };

  /**
   * These are the IPv6 paging keys. The iterator pair comes from the caller, while both sizes are
   * fixed in getUnmappedRangeByGidIpv6.
   */
  private static final String[] GET_UNMAPPED_RANGE_BY_PID_IPV6_PARAMS =
          new String[] { "iteratorHighIn", "iteratorLowIn", "bulkSize", "ipArrayBulkSize" };

  
  public Object getUnmappedRangeByGid(long gid) throws WrapperException {
    // The gid is boxed as a Long and sent under pid.
    Arguments args = new Arguments(GET_UNMAPPED_RANGE_BY_PID_PARAMS,
            new Object [] { new Long(gid)});

    return invokeFunctionality("PRT_getUnmappedGroupInfoByPid", args);
  }

  public Object getUnmappedRangeByGidIpv6(long highIn, long lowIn) throws WrapperException {
    // Each page asks for 100 entries with an address array of 400. That is four slots per entry,
    // the same ratio prepareArgumentsForGetIntrtoducedBulkIPv6 computes from its bulkSize.
    Arguments args = new Arguments(GET_UNMAPPED_RANGE_BY_PID_IPV6_PARAMS,
                                   new Object [] { new Long(highIn),
                                                   new Long(lowIn),
                                                   new Long(100L),
                                                   new Long(400L) });

    return invokeFunctionality("PRT_GetAllAnonymousGroupIPV6", args);
  }

  private static final String[] GET_NEXT_UNMAPPED_RANGE_PARAMS =
      new String[] { "pid" };

  public Object getNextUnmappedRange(long gid) throws WrapperException {

    // The current gid is sent under pid, and the operation returns the group that follows it.
    Arguments args = new Arguments(GET_NEXT_UNMAPPED_RANGE_PARAMS,
                                   new Object [] { new Long(gid) });

    return invokeFunctionality("PRT_getNextUnmappedGroup", args );
  }

  public Object getNumAnonymousGroups() throws WrapperException {
    // This sends no inputs and returns the raw statistics result.
    return invokeFunctionality("PRT_getUnmappedGroupsStats");
  }

  public Object setAnonymousPartyAging(boolean aging) throws WrapperException {
    // The flag goes under the key on, boxed to a shared Boolean constant.
    Arguments args = new Arguments(new String[] { "on" }, new Object [] { aging ? Boolean.TRUE : Boolean.FALSE } );
    return invoke(MBeanNames.FUNCTIONALITY, "PRT_anonymousAgingModeSet", new Object [] {args},
                                                                         new String [] {Arguments.class.getName()});
  }

  public Object getAnonymousPartyAgingDetails() throws WrapperException {
    // This reads the anonymous aging setting without sending any Arguments.
    return invoke(MBeanNames.FUNCTIONALITY, "PRT_anonymousAgingGet");
  }

  public Object setPartyAging(boolean aging) throws WrapperException {
    // This has the same on key as the anonymous variant, but targets the external aging operation.
    Arguments args = new Arguments(new String[] { "on" }, new Object [] { aging ? Boolean.TRUE : Boolean.FALSE } );
    return invoke(MBeanNames.FUNCTIONALITY, "PRT_externalAgingModeSet", new Object [] {args},
                                                                        new String [] {Arguments.class.getName()});
  }

  public Object getPartyAgingDetails() throws WrapperException {
    return invoke(MBeanNames.FUNCTIONALITY, "PRT_externalAgingGet");
  }

  public Object setAnonymousPartyAgingTime(long timeInMinutes) throws WrapperException {
    // The time is boxed as a Long in minutes under agingTimeInMinutes.
    Arguments args=new Arguments(new String [] { "agingTimeInMinutes" }, new Object [] { new Long( timeInMinutes ) } );
    return invoke(MBeanNames.FUNCTIONALITY, "PRT_anonymousAgingTimeSet", new Object [] {args},
                                                                         new String [] {Arguments.class.getName()});
  }

  public Object setPartyAgingTime(long timeInMinutes) throws WrapperException {
    // This is the external counterpart of the anonymous time setter, using the same key and unit.
    Arguments args = new Arguments(new String [] { "agingTimeInMinutes" }, new Object [] { new Long( timeInMinutes ) } );
    return invoke(MBeanNames.FUNCTIONALITY, "PRT_externalAgingTimeSet", new Object [] {args},
                                                                        new String [] {Arguments.class.getName()});
  }

  public Object setAnonymousPartyAgingTimeToDefault() throws WrapperException {
    // This resets anonymous aging without any Arguments.
    return invoke(MBeanNames.FUNCTIONALITY, "PRT_anonymousAgingTimeSetDefault");
  }

  public Object setPartyAgingTimeToDefault() throws WrapperException {
    // This is the external reset. It goes through invokeFunctionality instead of a direct invoke.
    return invokeFunctionality("PRT_externalAgingTimeSetDefault");
  }


  /**
   * These names pair by index with the four values in setTemplate. variableName and variableValue
   * carry parallel arrays.
   */
  private static final String[] SET_TEMPLATE_VARIABLES_PARAMS =
      new String[] { "tcid", "isMeter", "variableName", "variableValue" };

  
  public Object setTemplate(int templateIndex,
                            boolean isMeter,
                            String[] tunableNames,
                            String[] tunableValues) throws WrapperException {

    // The template index is boxed as an Integer under tcid. The name and value arrays are passed
    // as the caller's references and pair by position.
    Arguments args =
      new Arguments(SET_TEMPLATE_VARIABLES_PARAMS,
                    new Object [] { new Integer(templateIndex),
                                    isMeter ? Boolean.TRUE : Boolean.FALSE,
                                    tunableNames,
                                    tunableValues });

    return invokeFunctionality("PRT_setTemplateVariables", args );
  }

  /**
   * This list is the set list without variableValue, so only the names to read are sent.
   */
  private static final String[] GET_TEMPLATE_VARIABLES_PARAMS =
      new String[] { "tcid", "isMeter", "variableName" };

  public Object removeAllIntroducedPartyMappings(boolean sendStates) throws WrapperException {
    // sendStates is the only input, boxed to a shared Boolean.
    Arguments args = new Arguments(new String[] { "sendStates" }, new Object [] { sendStates ? Boolean.TRUE : Boolean.FALSE });
    return invokeFunctionality("PRT_removeAllIntroducedPartyMappings", args );
  }

  public Object removeAllIntroducedParties() throws WrapperException {
    return invokeFunctionality("PRT_removeAllIntroducedParties");
  }

  public Object sendAllPullNotifications() throws WrapperException {
    // This invokes the same operation as sendPullRequestForAllAnonymousParties, but through
    // invokeFunctionality.
    return invokeFunctionality("PRT_notifyAllAnonymousParties");
  }

  public Object getTemplate(int templateIndex,
                                   boolean isMeter,
                                   String[] tunableNames) throws WrapperException {

    // This uses the same tcid and isMeter encoding as setTemplate, and sends only the names.
    Arguments args =
      new Arguments(GET_TEMPLATE_VARIABLES_PARAMS,
                    new Object [] { new Integer(templateIndex),
                                    isMeter ? Boolean.TRUE : Boolean.FALSE,
                                    tunableNames });

    return invokeFunctionality("PRT_getTemplateVariables", args );
  }

  public Object getNumTemplates() throws WrapperException {

    // This sends no inputs and returns the raw count result.
    return invokeFunctionality("PRT_getNumTemplates");
  }

  public Object clearAllTemplates() throws WrapperException {

    // This resets every template through a single operation with no inputs.
    return invokeFunctionality("PRT_allTemplatesSetToDefault");
  }

  private static final String[] IS_TEMPLATE_DEFAULT_PARAMS =
      new String[] { "tcid" };

  public Object isTemplateDefault(int templateIndex) throws WrapperException {
    // The index is sent as a Long under tcid.
    Arguments args =
      new Arguments(IS_TEMPLATE_DEFAULT_PARAMS,
                    new Object [] { new Long(templateIndex)});

    return invokeFunctionality("PRT_isTemplateDefault", args );
  }

  public Object sendPullRequestForAllAnonymousParties() throws WrapperException {
    // The operation name matches sendAllPullNotifications, but the call goes directly to
    // MBeanNames.FUNCTIONALITY.
    return invoke(MBeanNames.FUNCTIONALITY, "PRT_notifyAllAnonymousParties");
  }

  public Object setRemovePartyOnImplicitLogout(boolean removeOnImplicit) throws WrapperException {
    // setNativeBoolean wraps the flag under the key enable.
    return setNativeBoolean("PRT_implicitLogoutModeSet", "enable", removeOnImplicit);
  }

  public Object getRemovePartyOnImplicitLogout() throws WrapperException {
    return invoke(MBeanNames.FUNCTIONALITY, "PRT_implicitLogoutModeGet");
  }

  public Object setPullRequestRetries(boolean sendPullRetries) throws WrapperException {
    // This takes the same helper path as the implicit-logout setter, and the key is enable again.
    return setNativeBoolean("PRT_anonymousNotificationsRetrySet", "enable", sendPullRetries);
  }

  public Object getPullRequestRetries() throws WrapperException {
    return invoke(MBeanNames.FUNCTIONALITY, "PRT_anonymousNotificationsRetryGet");
  }

  public Object setSMConnectionState(boolean connectionState) throws WrapperException {
    // Here the flag goes under the key up. For example, passing true sends {up: TRUE} to
    // PRT_setSmConnectionState.
    return setNativeBoolean("PRT_setSmConnectionState", "up", connectionState);
  }

  /**
   * This packs one boolean under the given key and invokes the named operation with a
   * one-Arguments signature. Setters that differ only in operation name and key share it.
   */
  private Object setNativeBoolean(String functionName, String parameterName, boolean value) throws WrapperException {
    Arguments args = new Arguments(new String[] { parameterName }, new Object [] { value ? Boolean.TRUE : Boolean.FALSE } );
    return invoke(MBeanNames.FUNCTIONALITY, functionName,
                                            new Object [] {args},
                                            new String [] {Arguments.class.getName()});
  }

  public Object getSMConnectionState() throws WrapperException {
    // This reads back the connection state set above, with no inputs.
    return invoke(MBeanNames.FUNCTIONALITY, "PRT_getSmConnectionState");
  }

  public Object getSmConnectionFailAction() throws WrapperException {
    // The raw result of this call can be passed to extractSmConnectionFailAction to read the
    // action key.
    return invoke(MBeanNames.FUNCTIONALITY, "PRT_getSmConnectionFailAction");
  }

  public Object setSmConnectionFailAction( int action ) throws WrapperException {
    // The action is boxed as an Integer under action, the key extractSmConnectionFailAction reads.
    Arguments args = new Arguments(new String[] { "action" }, new Object[] { new Integer( action ) });
    return invoke(MBeanNames.FUNCTIONALITY, "PRT_setSmConnectionFailAction", new Object [] {args},
                                                                             new String [] {Arguments.class.getName()});
  }

  private Arguments prepareArgumentsForUpdateParty( String partyName,
      boolean createIfNotExists, boolean createStaticIfNotExists,
      String[] tunableNames, String[] tunableValues, boolean saveDB ) {

    // Each boolean is boxed, while the tunable arrays go in as references. The singular key names
    // must match those createParty uses.
    Arguments args = new Arguments();
    args.putArgument( "partyName", partyName );
    args.putArgument( "createIfNotExists", new Boolean( createIfNotExists ) );
    args.putArgument( "createStaticIfNotExists",
        new Boolean( createStaticIfNotExists ) );
    args.putArgument( "tunableName", tunableNames );
    args.putArgument( "tunableValue", tunableValues );
    args.putArgument( "saveDB", new Boolean( saveDB ) );
    return args;

  }

  private Arguments prepareArgumentsForRemoveParty( String partyName,
      boolean evenIfStatic, boolean removeAllIpEntries, boolean saveDB ) {

    // This builds four keys in fixed names, and removeParty sends the bag unchanged.
    Arguments args = new Arguments();
    args.putArgument( "partyName", partyName );
    args.putArgument( "evenIfStatic", new Boolean( evenIfStatic ) );
    args.putArgument( "removeAllIpEntries", new Boolean( removeAllIpEntries ) );
    args.putArgument( "saveDB", new Boolean( saveDB ) );
    return args;

  }

  private Arguments prepareArgumentsForFindPartyName( long ipAddress ) {

    // The address is boxed as a Long under ipAddress.
    Arguments args = new Arguments();
    args.putArgument( "ipAddress", new Long( ipAddress ) );
    return args;

  }

  private Arguments prepareArgumentsForSetDefaultPartyName( String defaultName ) {

    // The default name goes under the key name.
    Arguments args = new Arguments();
    args.putArgument( "name", defaultName );
    return args;

  }

  private Arguments prepareArgumentsForGetIntrtoducedBulk( long bulkSize,
      long iterHigh, long iterLow ) {

    // This holds the page size plus the iterator pair, all boxed as Long.
    Arguments args = new Arguments();
    args.putArgument( "bulkSize", new Long( bulkSize ) );
    args.putArgument( "iteratorHighIn", new Long( iterHigh ) );
    args.putArgument( "iteratorLowIn", new Long( iterLow ) );
    return args;

  }

  private Arguments prepareArgumentsForGetIntrtoducedBulkIPv6( long bulkSize,
          long iterHigh, long iterLow ) {

      // This uses the same keys as the IPv4 builder.
      Arguments args = new Arguments();
      args.putArgument( "bulkSize", new Long( bulkSize ) );
      args.putArgument( "iteratorHighIn", new Long( iterHigh ) );
      args.putArgument( "iteratorLowIn", new Long( iterLow ) );
      // The address array size is four times bulkSize. For example, a bulkSize of 100 gives 400,
      // matching the fixed sizes in getUnmappedRangeByGidIpv6.
      args.putArgument( "ipsArraySize", new Long(4L*bulkSize));
      return args;

    }
  
  /**
   * This is shared by invokeFunctionality so that each call does not rebuild the single-element
   * signature.
   */
  private static final String[] FUNCTIONALITY_ARGS_SIGNATURE =
      new String[] { "com.lorsaza.management.framework.functionality.Arguments" };


  protected Object invokeFunctionality ( String operation, Arguments args )
      throws WrapperException {

      // The bag is wrapped in a one-element parameter array to match FUNCTIONALITY_ARGS_SIGNATURE.
      return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, operation, new Object [] {args},FUNCTIONALITY_ARGS_SIGNATURE);
  }

  protected Object invokeFunctionality ( String operation )
      throws WrapperException {

      // This uses the inherited invoke overload without parameter arrays, for operations that take
      // no inputs.
      return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, operation);
  }

  protected Object invokeFunctionalityAndFixFilenames ( String operation, Arguments args, String[] relativeFilenameKeys )
      throws WrapperException {

    // This forwards the operation name, the bag and the relative-key list as three positional
    // parameters to the abstraction object's method of the same name. A null key list is passed
    // through as null.
    return invoke( MBeanNames.SE_ABSTRUCTION,
                   "invokeFunctionalityAndFixFilenames",
                   new Object [] { operation, args, relativeFilenameKeys },
                   new String [] { String.class.getName(), Arguments.class.getName(), "java.lang.String[]" });
  }
}
