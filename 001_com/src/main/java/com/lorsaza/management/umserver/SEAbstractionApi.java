/*
 * Builds and sends management operations to two target MBeans, the Functionality MBean and the SE
 * abstraction MBean. It can send them three ways: a NetworkModelProxy call on the network elements
 * named in logicalNames, a DomainMediator call, and a Batch call that returns nothing. Many
 * operations come as three static overloads that share one operation name and get their parameters
 * from the same private prepareArgumentsFor helper, so a change to a key or a boxed type made in
 * the helper reaches all three at once. Functionality operations mostly take a single Arguments
 * object whose keys name each value, with the Arguments class name as the signature. SE
 * abstraction operations take plain Strings, Vectors or boxed numbers with matching type names. A
 * handful of static readers pull single keys back out of an Arguments result, and WrapperException
 * from the mediator is rethrown as InvocationException.
 */
package com.lorsaza.management.umserver;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.se.seutilities.SEGeneralParameters;
import com.lorsaza.management.umserver.networkmodel.DomainMediator;
import com.lorsaza.management.umserver.networkmodel.InvocationResultInspector;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;

import java.util.Vector;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * Convenience class for invoking operations on the SEAbstraction and Functionality MBeans.
 */
public class SEAbstractionApi {

    /**
     * ObjectName of the Functionality MBean, copied from MBeanNames when the class loads and never
     * reassigned here. The Batch overloads address it through this field, while most proxy and
     * mediator overloads name MBeanNames.FUNCTIONALITY directly; that is the same object, so both
     * paths reach the same MBean.
     */
    private static ObjectName FUNCTIONALITY_OBJECT_NAME = MBeanNames.FUNCTIONALITY;
    /**
     * ObjectName of the SE abstraction MBean, copied from MBeanNames.SE_ABSTRUCTION. Overloads
     * that pass either this field or that constant address the same target, so the two spellings
     * can be used interchangeably within this class.
     */
    private static ObjectName SE_ABSTRACTION_OBJECT_NAME = MBeanNames.SE_ABSTRUCTION;

    /**
     * Result key whose values extractFlowFilterValues shifts left by 32 bits, which makes them the
     * upper halves of the combined flow filter counters.
     */
    private static final String FF_HIGH = "ffCountersHigh";
    /**
     * Result key whose values extractFlowFilterValues ORs, index by index, under the shifted
     * values read with FF_HIGH.
     */
    private static final String FF_LOW = "ffCountersLow";
    /**
     * Signature entry for every operation whose single parameter is an Arguments object. The
     * receiver picks the operation by these type names, so this text must equal the fully
     * qualified name of the imported Arguments class. If that class is renamed or moved, this
     * string has to change with it.
     */
    private static final String ARGUMENTS_CLASS_NAME = "com.lorsaza.management.framework.functionality.Arguments";

    //general api
    public static Object deleteFile(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, String fullPath)
            throws MalformedObjectNameException, MBeanException, ReflectionException, InstanceNotFoundException {
        // Runs FFS_RemoveFile on the Functionality MBean of each element named in logicalNames.
        // The path goes as a bare String typed java.lang.String, not wrapped in Arguments.
        // Whatever the proxy returns for the whole set of elements is handed back unchanged.
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                FUNCTIONALITY_OBJECT_NAME, "FFS_RemoveFile", new Object[]{fullPath},
                new String[]{"java.lang.String"});
    }

    /**
     * Queues Telnet_getDaemonEnabledCfg with empty parameter and signature arrays. Like every
     * Batch method here it returns nothing. The Arguments overload below reads isEnabled, which is
     * the key setTelnetEnabled writes.
     */
    public static void getTelnetEnabled(Batch b) throws MalformedObjectNameException {
        b.invoke(FUNCTIONALITY_OBJECT_NAME, "Telnet_getDaemonEnabledCfg", new Object[]{}
                , new String[]{});
    }
    

    /**
     * Reads the isEnabled flag from a result object. The key is the same one setTelnetEnabled
     * sends, so a change to one side needs the other.
     */
    public static boolean getTelnetEnabled(Arguments result) {
        return result.getAsBoolean("isEnabled");
    }

    /**
     * Wraps the flag as a Boolean under isEnabled in a fresh one-entry Arguments. It is sent with
     * the Arguments class name as its signature, so the operation sees one parameter object rather
     * than a primitive boolean.
     */
    public static void setTelnetEnabled(Batch b, boolean isEnabled) throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForBooleanMethods("isEnabled", isEnabled);
        b.invoke(FUNCTIONALITY_OBJECT_NAME, "Telnet_setDaemonEnabledCfg",
                new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    /**
     * Reads ipAddress as a String. getManagementPortData reads the same key, so what the value
     * means depends on which operation produced the Arguments passed in.
     */
    public static String getDefaultGateWay(Arguments result) {
        return result.getAsString("ipAddress");
    }
    
    //DCN DNS
    public static void getDNSEnabled(Batch b) throws MalformedObjectNameException {
        // Queries DNS_GetEnabledCfg with no parameters. The DNS operations use the key enabled,
        // while the telnet, web server and SNMP ones use isEnabled.
        b.invoke(FUNCTIONALITY_OBJECT_NAME, "DNS_GetEnabledCfg", new Object[]{},
                new String[]{});
    }

    /**
     * Reads enabled, the same key setDNSEnabled writes through prepareArgumentsForBooleanMethods.
     */
    public static boolean getDNSEnabled(Arguments result) {
        return result.getAsBoolean("enabled");
    }

    public static void setDNSEnabled(Batch b, boolean isEnabled) throws MalformedObjectNameException {
        // Passes enabled, not isEnabled, as the key so that it lines up with getDNSEnabled. The
        // shared helper accepts any key name and does not check it.
        Arguments argumentsForInvoke = prepareArgumentsForBooleanMethods("enabled", isEnabled);
        b.invoke(FUNCTIONALITY_OBJECT_NAME, "DNS_SetEnabledCfg",
                new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }

    public static void getDNSArray(Batch b) throws MalformedObjectNameException {
        // The request carries numOfServersToGet set to SEGeneralParameters.MAX_DNS. The number of
        // servers asked for is fixed by that constant rather than chosen by the caller.
        Arguments arguments = prepareArgumentsForGetDNSArray();
        b.invoke(FUNCTIONALITY_OBJECT_NAME, "DNS_GetServersCfg", new Object[]{arguments},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    public static String[] getDNSArray(Arguments result) {
        // Reads the servers key as a String array, in whatever order the result holds.
        return result.getAsStringArray("servers");
    }

    public static void setDNSArray(Batch batch, String[] dnsArray) throws MalformedObjectNameException {
        // The DNS getters go to Functionality, but the server list is written through the SE
        // abstraction MBean. The array itself is the only parameter, with no Arguments wrapper.
        batch.invoke(SE_ABSTRACTION_OBJECT_NAME, "setDNSArray", new Object[]{dnsArray},
                new String[]{"java.lang.String[]"});
    }

    //DCN
    public static String[] getManagementPortData(Arguments result) {
        // Builds a two-element array in a fixed order: index 0 is ipAddress and index 1 is
        // subnetMask. Callers must index it by position, and a missing key yields whatever
        // getAsString returns in that slot.
        return new String[]{
                result.getAsString("ipAddress"),
                result.getAsString("subnetMask")};
    }

    //HTTP MBean
    public static void getHTTPEnabled(Batch b) throws MalformedObjectNameException {
        // Queries WEB_SERVER_getEnabledCfg with no parameters. The Arguments overload reads the
        // isEnabled key from the reply.
        b.invoke(FUNCTIONALITY_OBJECT_NAME, "WEB_SERVER_getEnabledCfg", new Object[]{}
                , new String[]{});
    }

    /**
     * Reads isEnabled, the key setHTTPEnabled sends, using the same reader shape as the telnet and
     * SNMP flags.
     */
    public static boolean getHTTPEnabled(Arguments result) {
        return result.getAsBoolean("isEnabled");
    }

    public static void setHTTPEnabled(Batch b, boolean isEnabled) throws MalformedObjectNameException {
        // Follows the same pattern as setTelnetEnabled: one Boolean under isEnabled, sent inside
        // an Arguments to WEB_SERVER_setEnabledCfg.
        Arguments argumentsForInvoke = prepareArgumentsForBooleanMethods("isEnabled", isEnabled);
        b.invoke(FUNCTIONALITY_OBJECT_NAME, "WEB_SERVER_setEnabledCfg",
                new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }

    //CPU
    public static Object rebootSE(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, int seconds)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // The delay is boxed as an Integer but declared int in the signature, which is how a
        // primitive parameter is named for a reflective MBean invoke. For example, 30 goes out as
        // Integer 30 typed int. The proxy result for all named elements is returned as is.
        Object results = umServer.invokeOnNetworkElements(logicalNames,
                resultsInspector, MBeanNames.SE_ABSTRUCTION, "rebootSE",
                new Object[]{new Integer(seconds)}, new String[]{"int"});
        return results;
    }

    //SNMP
    public static void getSNMPEnabled(Batch b) throws MalformedObjectNameException {
        // Queries SNMP_A_getEnabledCfg with no parameters. The Arguments overload reads isEnabled
        // from the reply.
        b.invoke(FUNCTIONALITY_OBJECT_NAME, "SNMP_A_getEnabledCfg", new Object[]{}, new String[]{});
    }

    public static boolean getSNMPEnabled(Arguments result) {
        // Reads isEnabled, the key setSNMPEnabled writes.
        return result.getAsBoolean("isEnabled");
    }

    public static void setSNMPEnabled(Batch b, boolean isEnabled) throws MalformedObjectNameException {
        // Sends the flag under isEnabled to SNMP_A_setEnabledCfg, matching the key getSNMPEnabled
        // reads back.
        Arguments argumentsForInvoke = prepareArgumentsForBooleanMethods("isEnabled", isEnabled);
        b.invoke(FUNCTIONALITY_OBJECT_NAME, "SNMP_A_setEnabledCfg",
                new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }
    /**
     * Community strings and trap settings are handled by the SE abstraction MBean, not
     * Functionality, and use plain Vectors and Booleans instead of Arguments. This call takes no
     * parameters.
     */
    public static void getCommunityStrings(Batch batch) throws MalformedObjectNameException {
    	batch.invoke(SE_ABSTRACTION_OBJECT_NAME, "getCommunityStrings", new Object[]{}
        , new String[]{});
    }
    /**
     * The Vector is passed as given and typed java.util.Vector. Its element type is whatever the
     * SE abstraction expects and is not checked here.
     */
    public static void setCommunityStrings(Batch batch, Vector communityStringVector) throws MalformedObjectNameException {
    	batch.invoke(SE_ABSTRACTION_OBJECT_NAME, "setCommunityStrings", new Object[]{communityStringVector}
        , new String[]{"java.util.Vector"});
    }
    /**
     * Reads trap destinations from the SE abstraction with no parameters. setTrapsDestinations
     * writes them back as a Vector.
     */
    public static void getTrapsDestinations(Batch batch) throws MalformedObjectNameException {
    	batch.invoke(SE_ABSTRACTION_OBJECT_NAME, "getTrapsDestinations", new Object[]{}
        , new String[]{});
    }

    /**
     * Same shape as setCommunityStrings, with the Vector of trap destinations as the only
     * parameter.
     */
    public static void setTrapsDestinations(Batch batch, Vector TrapsDestinationsVector) throws MalformedObjectNameException {
    	batch.invoke(SE_ABSTRACTION_OBJECT_NAME, "setTrapsDestinations", new Object[]{TrapsDestinationsVector}
        , new String[]{"java.util.Vector"});
    }
    /**
     * Reads the trap status with no parameters. setTrapsStatus writes it back as a Boolean.
     */
    public static void getTrapsStatus(Batch batch) throws MalformedObjectNameException {
    	batch.invoke(SE_ABSTRACTION_OBJECT_NAME, "getTrapsStatus", new Object[]{}
        , new String[]{});
    }

    /**
     * The flag is boxed and declared as java.lang.Boolean, so it matches an operation with a
     * Boolean object parameter. installFirmwarePackage instead declares its boxed flag as the
     * primitive boolean.
     */
    public static void setTrapsStatus(Batch batch, boolean trapsStatus) throws MalformedObjectNameException {
    	batch.invoke(SE_ABSTRACTION_OBJECT_NAME, "setTrapsStatus", new Object[]{new Boolean(trapsStatus)},
                new String[]{"java.lang.Boolean"});
    }
    
    //TASKS
    public static void getApplicationsData(Batch batch){
        // Asks the SE abstraction for getApplicationsData with no parameters. The method declares
        // no checked exception, which compiles only because Batch.invoke throws none.
        batch.invoke(SE_ABSTRACTION_OBJECT_NAME,"getApplicationsData" , new Object[]{}
                , new String[]{});
    }

    /**
     * Goes through the SE abstraction. The getAssignedApplication overloads further down instead
     * use TASKS_getSlotAppCfg on Functionality with a slot argument.
     */
    public static void getAssignedApplicationData(Batch batch) {
        batch.invoke(SE_ABSTRACTION_OBJECT_NAME,"getAssignedApplicationData" , new Object[]{}
                , new String[]{});
    }
    /**
     * Sends TASKS_assignCfg with slotNumber fixed at Integer 0 and appName set to the given file
     * name. Each assignApplication overload therefore addresses only slot 0.
     */
    public static Object assignApplication(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, String applicationFilename)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForAssignApplication(applicationFilename);
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "TASKS_assignCfg", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    /**
     * Mediator form of assignApplication, with the same arguments and operation but no
     * logicalNames. The mediator chooses its own targets.
     */
    public static Object assignApplication(DomainMediator domainMediator
            , InvocationResultInspector inspector, String applicationFilename)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForAssignApplication(applicationFilename);
        // Every DomainMediator overload has this shape. The arguments are built before the try,
        // and only WrapperException is caught. The declared JMX exceptions pass straight up to the
        // caller.
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY, "TASKS_assignCfg",
                    new Object[]{arguments}, new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            // InvocationException is thrown without appearing in any throws clause, so it is
            // unchecked. Callers catching only the declared exceptions will not see it.
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of assignApplication. It sends the same TASKS_assignCfg arguments but returns
     * nothing.
     */
    public static void assignApplication(Batch batch, String applicationFilename) throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForAssignApplication(applicationFilename);
        batch.invoke(FUNCTIONALITY_OBJECT_NAME, "TASKS_assignCfg", new Object[]{argumentsForInvoke}
                , new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    /**
     * Unassigning needs no application name. The only parameter is slotNumber, built by
     * prepareArgumentsForSlotOperation.
     */
    public static Object unassignApplication(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // With useLong false this yields {slotNumber: Integer 0}. The TASKS operations here all
        // send an Integer slot, while the FF and most CARDS calls send a Long one.
        Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slotNumber", false);
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "TASKS_unassignCfg", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    /**
     * Mediator form of unassignApplication, with the same Integer slot argument and
     * WrapperException rethrown as InvocationException.
     */
    public static Object unassignApplication(DomainMediator domainMediator
            , InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForSlotOperation("slotNumber", false);
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY, "TASKS_unassignCfg",
                    new Object[]{arguments}, new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of unassignApplication, sending TASKS_unassignCfg with slotNumber Integer 0.
     */
    public static void unassignApplication(Batch batch) throws MalformedObjectNameException {        
        Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slotNumber", false);
        batch.invoke(FUNCTIONALITY_OBJECT_NAME, "TASKS_unassignCfg", new Object[]{argumentsForInvoke}
                , new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Asks which application slot 0 holds through TASKS_getSlotAppCfg. The proxy's combined result
     * is returned as an Object and is not decoded here.
     */
    public static Object getAssignedApplication(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slotNumber", false);
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "TASKS_getSlotAppCfg", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    /**
     * Reads appName from a single result. That is the same key
     * prepareArgumentsForAssignApplication writes when assigning.
     */
    public static String extractAssignedApplication(Arguments result){
        return result.getAsString("appName");
    }
    
    /**
     * Mediator form of getAssignedApplication, with the same Integer slot argument and the
     * mediator's result returned as is.
     */
    public static Object getAssignedApplication(DomainMediator domainMediator,
            InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForSlotOperation("slotNumber", false);
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY, "TASKS_getSlotAppCfg",
                    new Object[]{arguments}, new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of getAssignedApplication. The reply can be decoded with
     * extractAssignedApplication.
     */
    public static void getAssignedApplication(Batch batch) throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slotNumber", false);
        batch.invoke(FUNCTIONALITY_OBJECT_NAME, "TASKS_getSlotAppCfg", new Object[]{argumentsForInvoke}
                , new String[]{ARGUMENTS_CLASS_NAME});
    }

    //RDR
    public static void getFormatterEnabled(Batch batch) throws MalformedObjectNameException {
        // Queries RDR_getEnabledCfg with no parameters. The Arguments overload reads the enabled
        // key.
        batch.invoke(FUNCTIONALITY_OBJECT_NAME, "RDR_getEnabledCfg", new Object[]{}
                , new String[]{});
    }

    /**
     * Reads enabled. setFormatterEnabled does not write this key, because it sends a bare Boolean
     * instead of Arguments.
     */
    public static boolean getFormatterEnabled(Arguments result) {
        return result.getAsBoolean("enabled");
    }

    /**
     * Unlike the other enable setters, the flag goes as a bare Boolean typed java.lang.Boolean
     * rather than inside an Arguments object. The target operation's parameter must be a Boolean
     * for the call to match.
     */
    public static void setFormatterEnabled(Batch b, boolean enable) throws MalformedObjectNameException {
        b.invoke(FUNCTIONALITY_OBJECT_NAME, "RDR_setEnabledCfg", new Object[]{new Boolean(enable)},
                new String[]{"java.lang.Boolean"});
    }

    /**
     * Queries RDR_getConnectionStatus with no parameters. The Arguments overload reads status from
     * the reply.
     */
    public static void getFormatterConnected(Batch b) throws MalformedObjectNameException {
        b.invoke(FUNCTIONALITY_OBJECT_NAME, "RDR_getConnectionStatus", new Object[]{}
                , new String[]{});
    }
    
    /**
     * Reads the status flag as a boolean.
     */
    public static boolean getFormatterConnected(Arguments result) {
        return result.getAsBoolean("status");
    }

    /**
     * Reads the active destination from the SE abstraction MBean with no parameters.
     */
    public static void getActiveFormatterDestination(Batch b) throws MalformedObjectNameException {
        b.invoke(SE_ABSTRACTION_OBJECT_NAME,"getActiveFormatterDestination" , new Object[]{}
                , new String[]{});
    }

    /**
     * Reads the list of destinations from the SE abstraction MBean with no parameters. The setter
     * below writes it back with a reset flag.
     */
    public static void getFormatterDestinationsList(Batch b) throws MalformedObjectNameException {
        b.invoke(SE_ABSTRACTION_OBJECT_NAME, "getFromatterDestinationsList", new Object[]{}
                , new String[]{});
    }

    public static void setFormatterDestinationsList(Batch b, Vector destinationsList
            , boolean reset) throws MalformedObjectNameException {
        // Sends two parameters in order: the Vector typed java.util.Vector and the reset flag
        // typed java.lang.Boolean. Reordering either the values array or the type array alone
        // would pair a value with the wrong type.
        b.invoke(SE_ABSTRACTION_OBJECT_NAME, "setFormatterDestinationsList",
                new Object[]{destinationsList,new Boolean(reset)},
                new String[]{"java.util.Vector", "java.lang.Boolean"});
    }

    // Tuneable
    public static void setTuneables(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, String[] tuneableNames
            , Object[] tuneableValues)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // The names and values go as parallel arrays under names and values, with task set to Long
        // 0. They are stored as given, so matching lengths and pairing by index are up to the
        // caller. This overload returns void, so the proxy's result is dropped.
        Arguments argumentsForInvoke = prepareArgumentsForSetTuneables(tuneableNames, tuneableValues);
        umServer.invokeOnNetworkElements(logicalNames, resultsInspector, MBeanNames.FUNCTIONALITY,
                "TUN_setValuesCfg", new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of setTuneables. It also discards the mediator's result, and a
     * WrapperException becomes an InvocationException.
     */
    public static void setTuneables(DomainMediator domainMediator
            , InvocationResultInspector inspector, String[] tuneableNames
            , Object[] tuneableValues)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForSetTuneables(tuneableNames, tuneableValues);
        try {
            domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY, "TUN_setValuesCfg",
                    new Object[]{arguments}, new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of setTuneables, sending the same task, names and values arguments to
     * TUN_setValuesCfg.
     */
    public static void setTuneables(Batch batch, String[] tuneableNames, Object[] tuneableValues)
            throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForSetTuneables(tuneableNames, tuneableValues);
        batch.invoke(FUNCTIONALITY_OBJECT_NAME, "TUN_setValuesCfg",
                new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Reads tuneables by name. The request holds task Long 0 and the names array but no values.
     */
    public static Object getTuneables(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, String[] tuneableNames)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForGetTuneables(tuneableNames);
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "TUN_getValuesCfg", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of getTuneables, returning whatever the mediator returns for TUN_getValuesCfg.
     */
    public static Object getTuneables(DomainMediator domainMediator
            , InvocationResultInspector inspector, String[] tuneableNames)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForGetTuneables(tuneableNames);
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY, "TUN_getValuesCfg",
                    new Object[]{arguments}, new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of getTuneables, with the same task and names arguments.
     */
    public static void getTuneables(Batch batch, String[] tuneableNames)
            throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForGetTuneables(tuneableNames);
        batch.invoke(FUNCTIONALITY_OBJECT_NAME, "TUN_getValuesCfg",
                new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }

    //Lookup
    public static Object getLookupValue(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, String lookupName, String lookupKey)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // A lookup read sends slot Long 0, lutName and key. removeLookupValue reuses this same
        // argument set with a different operation name.
        Arguments argumentsForInvoke = prepareArgumentsForGetLookupValue(lookupName, lookupKey);
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "LUT_getKeyValueCfg", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of getLookupValue, returning the mediator's result for LUT_getKeyValueCfg.
     */
    public static Object getLookupValue(DomainMediator domainMediator
            , InvocationResultInspector inspector, String lookupName, String lookupKey)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForGetLookupValue(lookupName, lookupKey);
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY, "LUT_getKeyValueCfg",
                    new Object[]{arguments}, new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of getLookupValue, with the same slot, lutName and key arguments.
     */
    public static void getLookupValue(Batch batch, String lookupName, String lookupKey)
            throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForGetLookupValue(lookupName, lookupKey);
        batch.invoke(FUNCTIONALITY_OBJECT_NAME, "LUT_getKeyValueCfg",
                new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }

    public static void insertLookupValue(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, String lookupName, String lookupKey
            , String lookupValue) throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        // Insert, replace and overwrite all build identical arguments through
        // prepareArgumentsForInsertLookupValue: slot Long 0, lutName, key and value. Only the
        // operation name, LUT_insertCfg here, tells the receiver which action to take. The result
        // is not returned.
        Arguments argumentsForInvoke = prepareArgumentsForInsertLookupValue(lookupName, lookupKey
                , lookupValue);
        umServer.invokeOnNetworkElements(logicalNames, resultsInspector, MBeanNames.FUNCTIONALITY,
                "LUT_insertCfg", new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of insertLookupValue. The mediator's result is ignored and only failures reach
     * the caller.
     */
    public static void insertLookupValue(DomainMediator domainMediator
            , InvocationResultInspector inspector, String lookupName, String lookupKey
            , String lookupValue)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForInsertLookupValue(lookupName, lookupKey, lookupValue);
        try {
            domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY, "LUT_insertCfg",
                    new Object[]{arguments}, new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of insertLookupValue, sending the same four keys to LUT_insertCfg.
     */
    public static void insertLookupValue(Batch batch, String lookupName, String lookupKey
            , String lookupValue)
            throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForInsertLookupValue(lookupName, lookupKey
                , lookupValue);
        batch.invoke(FUNCTIONALITY_OBJECT_NAME, "LUT_insertCfg", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    public static void replaceLookupValue(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, String lookupName, String lookupKey
            , String lookupValue) throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        // Same four-key argument set as insert, sent to LUT_replaceCfg. The proxy result is
        // discarded.
        Arguments argumentsForInvoke = prepareArgumentsForInsertLookupValue(lookupName, lookupKey, lookupValue);
        umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "LUT_replaceCfg", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of replaceLookupValue, with the insert helper's arguments and LUT_replaceCfg.
     */
    public static void replaceLookupValue(DomainMediator domainMediator
            , InvocationResultInspector inspector, String lookupName, String lookupKey
            , String lookupValue)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForInsertLookupValue(lookupName, lookupKey, lookupValue);
        try {
            domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY, "LUT_replaceCfg",
                    new Object[]{arguments}, new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of replaceLookupValue.
     */
    public static void replaceLookupValue(Batch batch, String lookupName, String lookupKey
            , String lookupValue)
            throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForInsertLookupValue(lookupName, lookupKey, lookupValue);
        batch.invoke(FUNCTIONALITY_OBJECT_NAME, "LUT_replaceCfg",
                new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }

    public static void overwriteLookupValue(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, String lookupName, String lookupKey
            , String lookupValue) throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        // Same four-key argument set as insert, sent to LUT_overwriteCfg. The proxy result is
        // discarded.
        Arguments argumentsForInvoke = prepareArgumentsForInsertLookupValue(lookupName, lookupKey, lookupValue);
        umServer.invokeOnNetworkElements(logicalNames, resultsInspector, MBeanNames.FUNCTIONALITY, "LUT_overwriteCfg",
                new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of overwriteLookupValue, with the insert helper's arguments and
     * LUT_overwriteCfg.
     */
    public static void overwriteLookupValue(DomainMediator domainMediator
            , InvocationResultInspector inspector, String lookupName, String lookupKey
            , String lookupValue)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForInsertLookupValue(lookupName, lookupKey, lookupValue);
        try {
            domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY, "LUT_overwriteCfg",
                    new Object[]{arguments}, new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of overwriteLookupValue.
     */
    public static void overwriteLookupValue(Batch batch, String lookupName, String lookupKey
            , String lookupValue)
            throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForInsertLookupValue(lookupName, lookupKey
                , lookupValue);
        batch.invoke(FUNCTIONALITY_OBJECT_NAME, "LUT_overwriteCfg",
                new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }

    public static Object removeLookupValue(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, String lookupName, String lookupKey)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // Removal reuses the get helper because it needs exactly the same three keys: slot,
        // lutName and key. Unlike the insert family, this overload returns the proxy's result.
        Arguments argumentsForInvoke = prepareArgumentsForGetLookupValue(lookupName, lookupKey);
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "LUT_removeCfg", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of removeLookupValue, returning the mediator's result for LUT_removeCfg.
     */
    public static Object removeLookupValue(DomainMediator domainMediator
            , InvocationResultInspector inspector, String lookupName, String lookupKey)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForGetLookupValue(lookupName, lookupKey);
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY, "LUT_removeCfg",
                    new Object[]{arguments}, new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of removeLookupValue.
     */
    public static void removeLookupValue(Batch batch, String lookupName, String lookupKey)
            throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForGetLookupValue(lookupName, lookupKey);
        batch.invoke(FUNCTIONALITY_OBJECT_NAME, "LUT_removeCfg",
                new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }
 
    //Backup
    public static Object getCurrentXMLSection(NetworkModelProxy umServer, String[] logicalNames
    		, InvocationResultInspector resultsInspector)
    throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
    	// getCurrentXMLSection takes no parameters on the SE abstraction MBean. The proxy result
    	// for all named elements is returned unchanged.
    	return umServer.invokeOnNetworkElements(logicalNames,
    			resultsInspector, MBeanNames.SE_ABSTRUCTION, "getCurrentXMLSection",
    			new Object[]{}, new String[]{});
    }
    
    /**
     * Mediator form of getCurrentXMLSection, using empty parameter and signature arrays.
     */
    public static Object getCurrentXMLSection(DomainMediator domainMediator,
            InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        try {
            return domainMediator.invoke(inspector, MBeanNames.SE_ABSTRUCTION, "getCurrentXMLSection",
                    new Object[]{}, new String[]{});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of getCurrentXMLSection, addressed through the SE_ABSTRACTION_OBJECT_NAME field.
     */
    public static void getCurrentXMLSection(Batch b) throws MalformedObjectNameException {
        b.invoke(SE_ABSTRACTION_OBJECT_NAME, "getCurrentXMLSection", new Object[]{}
                , new String[]{});
    }

    public static Object removeAllLookupValues(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, String lookupName)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // Clears a whole lookup by name. The arguments carry only slot Long 0 and lutName, with no
        // key.
        Arguments argumentsForInvoke = prepareArgumentsForRemoveAllLookupValues(lookupName);
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "LUT_removeAllCfg", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of removeAllLookupValues, sending LUT_removeAllCfg with the same two keys.
     */
    public static Object removeAllLookupValues(DomainMediator domainMediator
            , InvocationResultInspector inspector, String lookupName)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForRemoveAllLookupValues(lookupName);
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY, "LUT_removeAllCfg",
                    new Object[]{arguments}, new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of removeAllLookupValues.
     */
    public static void removeAllLookupValues(Batch batch, String lookupName)
            throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForRemoveAllLookupValues(lookupName);
        batch.invoke(FUNCTIONALITY_OBJECT_NAME, "LUT_removeAllCfg",
                new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    public static Object getChangedTuneables(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector)
    throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // Reads changed tuneables from the SE abstraction with no parameters. This differs from
        // getTuneables, which goes to Functionality with a names list.
        return umServer.invokeOnNetworkElements(logicalNames,
                resultsInspector, MBeanNames.SE_ABSTRUCTION, "getChangedTuneables",
                new Object[]{}, new String[]{});
    }
    
    /**
     * Mediator form of getChangedTuneables.
     */
    public static Object getChangedTuneables(DomainMediator domainMediator,
            InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        try {
            return domainMediator.invoke(inspector, MBeanNames.SE_ABSTRUCTION, "getChangedTuneables",
                    new Object[]{}, new String[]{});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of getChangedTuneables.
     */
    public static void getChangedTuneables(Batch b) throws MalformedObjectNameException {
        b.invoke(SE_ABSTRACTION_OBJECT_NAME, "getChangedTuneables", new Object[]{}
                , new String[]{});
    }
    
    public static Object getAllLookupEntries(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, String lookupName)
    throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
    	// getAllLookupEntries goes to the SE abstraction with the lookup name as a plain String
    	// typed java.lang.String. The per-key lookup calls go to Functionality wrapped in
    	// Arguments.
    	return umServer.invokeOnNetworkElements(logicalNames, 
    			resultsInspector, MBeanNames.SE_ABSTRUCTION, "getAllLookupEntries",
    			new Object[]{lookupName}, new String[]{"java.lang.String"});
    }
    
    /**
     * Mediator form of getAllLookupEntries, with the same single String parameter.
     */
    public static Object getAllLookupEntries(DomainMediator domainMediator,
            InvocationResultInspector inspector,String lookupName)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        try {
            return domainMediator.invoke(inspector, MBeanNames.SE_ABSTRUCTION, "getAllLookupEntries",
                    new Object[]{lookupName}, new String[]{"java.lang.String"});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of getAllLookupEntries.
     */
    public static void getAllLookupEntries(Batch b,String lookupName)
    throws MalformedObjectNameException {
        b.invoke(SE_ABSTRACTION_OBJECT_NAME, "getAllLookupEntries", new Object[]{lookupName},
        		new String[]{"java.lang.String"});
    }
    

    //FF
    public static void resetFlowFilter(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // The one-argument helper defaults to a Long slot, so FF_reset receives {slot: Long 0}.
        // The TASKS calls above use the Integer form instead. The proxy result is discarded.
        Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slot");
        umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "FF_reset", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    /**
     * Mediator form of resetFlowFilter, which also ignores the mediator's result.
     */
    public static void resetFlowFilter(DomainMediator domainMediator,
            InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForSlotOperation("slot");
        try {
             domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY, "FF_reset",
                    new Object[]{arguments}, new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of resetFlowFilter, with the same Long slot.
     */
    public static void resetFlowFilter(Batch batch) throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slot");
        batch.invoke(FUNCTIONALITY_OBJECT_NAME, "FF_reset", new Object[]{argumentsForInvoke}
                , new String[]{ARGUMENTS_CLASS_NAME});
    }
 
    public static Object getFlowFilterDefaultMode(NetworkModelProxy umServer, String[]
            logicalNames , InvocationResultInspector resultsInspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        // Reads the default mode of the flow filter on slot Long 0 and returns the proxy's result
        // undecoded.
        Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slot");
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "FF_getDefaultModeCfg", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    /**
     * Mediator form of getFlowFilterDefaultMode.
     */
    public static Object getFlowFilterDefaultMode(DomainMediator domainMediator,
            InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForSlotOperation("slot");
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY,
                    "FF_getDefaultModeCfg", new Object[]{arguments}, new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of getFlowFilterDefaultMode.
     */
    public static void getFlowFilterDefaultMode(Batch batch) throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slot");
        batch.invoke(FUNCTIONALITY_OBJECT_NAME, "FF_getDefaultModeCfg"
                , new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    public static Object getMaxNumberOfFlowFilterRules(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // Asks FF_getMaxRules for slot Long 0. The number comes back inside the returned result
        // object.
        Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slot");
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "FF_getMaxRules", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    /**
     * Mediator form of getMaxNumberOfFlowFilterRules.
     */
    public static Object getMaxNumberOfFlowFilterRules(DomainMediator domainMediator,
            InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForSlotOperation("slot");
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY,
                    "FF_getMaxRules", new Object[]{arguments}, new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of getMaxNumberOfFlowFilterRules.
     */
    public static void getMaxNumberOfFlowFilterRules(Batch batch) throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slot");
        batch.invoke(FUNCTIONALITY_OBJECT_NAME, "FF_getMaxRules"
                , new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    public static void setFlowFilterDefaultMode(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, boolean defaultDropMode, boolean defaultBypassMode)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // Both flags go under drop and bypass next to slot Long 0. No check here ties the two
        // flags together, so any combination of true and false is sent as given.
        Arguments argumentsForInvoke = prepareArgumentsForSetFlowFilterDefaultMode(defaultDropMode,
                defaultBypassMode);
        umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "FF_setDefaultModeCfg", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    /**
     * Mediator form of setFlowFilterDefaultMode, with the same drop, bypass and slot keys.
     */
    public static void setFlowFilterDefaultMode(DomainMediator domainMediator,
            InvocationResultInspector inspector, boolean defaultDropMode, boolean defaultBypassMode)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForSetFlowFilterDefaultMode(defaultDropMode,
                defaultBypassMode);
        try {
            domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY,
                    "FF_setDefaultModeCfg", new Object[]{arguments}, new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of setFlowFilterDefaultMode.
     */
    public static void setFlowFilterDefaultMode(Batch batch
    		, boolean defaultDropMode,  boolean defaultBypassMode)
    throws MalformedObjectNameException {
    	Arguments argumentsForInvoke = prepareArgumentsForSetFlowFilterDefaultMode(defaultDropMode,defaultBypassMode);
    	batch.invoke(FUNCTIONALITY_OBJECT_NAME, "FF_setDefaultModeCfg",
    			new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }

    //PARTY
    public static void updateParty(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, String partyName
            , boolean createIfNotExists, boolean createStaticIfNotExists
            , String[] tuneableNames, String[] tuneableValues)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
		// The update arguments carry partyName, the two create flags, the parallel tunableName and
		// tunableValue arrays, and saveDB fixed at TRUE. Unlike setTuneables, the values here are
		// Strings rather than Objects.
		Arguments argumentsForInvoke = prepareArgumentsForUpdateParty(partyName, createIfNotExists,
				createStaticIfNotExists, tuneableNames, tuneableValues);
		umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
				MBeanNames.FUNCTIONALITY, "PRT_updateSls", new Object[]{argumentsForInvoke},
				new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of updateParty, with the same arguments. The mediator's result is not
     * returned.
     */
    public static void updateParty(DomainMediator domainMediator
            , InvocationResultInspector inspector, String partyName
            , boolean createIfNotExists, boolean createStaticIfNotExists
            , String[] tuneableNames, String[] tuneableValues)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForUpdateParty(partyName, createIfNotExists,
                createStaticIfNotExists, tuneableNames, tuneableValues);
        try {
            domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY, "PRT_updateSls",
                    new Object[]{arguments}, new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of updateParty.
     */
    public static void updateParty(Batch batch, String partyName, boolean createIfNotExists
            , boolean createStaticIfNotExists, String[] tuneableNames, String[] tuneableValues)
            throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForUpdateParty(partyName, createIfNotExists,
                createStaticIfNotExists, tuneableNames, tuneableValues);
        batch.invoke(FUNCTIONALITY_OBJECT_NAME, "PRT_updateSls", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    public static void removeParty(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, String partyName, boolean evenIfStatic
            , boolean removeAllIpEntries)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // Removal sends partyName, evenIfStatic, removeAllIpEntries and saveDB TRUE to
        // PRT_removeParty. The proxy result is discarded.
        Arguments argumentsForInvoke = prepareArgumentsForRemoveParty(partyName, evenIfStatic,
                removeAllIpEntries);
        umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "PRT_removeParty", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of removeParty.
     */
    public static void removeParty(DomainMediator domainMediator
            , InvocationResultInspector inspector, String partyName
            , boolean evenIfStatic, boolean removeAllIpEntries)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForRemoveParty(partyName, evenIfStatic,
                removeAllIpEntries);
        try {
            domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY, "PRT_removeParty",
                    new Object[]{arguments}, new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of removeParty.
     */
    public static void removeParty(Batch batch, String partyName, boolean evenIfStatic
            , boolean removeAllIpEntries)
            throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForRemoveParty(partyName, evenIfStatic,
                removeAllIpEntries);
        batch.invoke(FUNCTIONALITY_OBJECT_NAME, "PRT_removeParty", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    public static void addPartyIpMapping(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, String partyName, long ipAddress
            , boolean isStatic)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
       
        // This proxy overload builds its own arguments and calls PRT_addMappingsToParty. The
        // mediator and Batch overloads call PRT_addIp with prepareArgumentsForAddPartyIpMapping,
        // so the payloads differ and a change to one path does not reach the others. Keys and
        // values are paired by position: partyName, isStatic boxed, and saveDB TRUE.
        Arguments argumentsForInvoke = new Arguments(new String[]{"partyName", "isStatic", "saveDB"},
                new Object[]{partyName, new Boolean(isStatic), Boolean.TRUE});
        // The single address is sent as a one-element Long array. For an ipAddress of 42 the
        // ipArray holds just 42L.
        argumentsForInvoke.putArgument("ipArray", new Long[]{new Long(ipAddress)});
        // The range, mask and vlan arrays are sent empty but present, typed Long, Long and Integer
        // in turn. Only ipArray carries data.
        argumentsForInvoke.putArgument("rangeArray", new Long[]{});
        argumentsForInvoke.putArgument("maskArray", new Long[]{});
        argumentsForInvoke.putArgument("vlanArray", new Integer[]{});
        
        umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "PRT_addMappingsToParty", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    public static void addPartyIpMapping(DomainMediator domainMediator
            , InvocationResultInspector inspector, String partyName, long ipAddress
            , boolean isStatic)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        // Sends partyName, ipAddress as a Long and isStatic to PRT_addIp. There is no saveDB key,
        // unlike the update, remove and removeIp payloads.
        Arguments arguments = prepareArgumentsForAddPartyIpMapping(partyName, ipAddress, isStatic);
        try {
            domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY, "PRT_addIp",
                    new Object[]{arguments}, new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form using the PRT_addIp payload, the same as the mediator overload.
     */
    public static void addPartyIpMapping(Batch batch, String partyName, long ipAddress, boolean isStatic)
            throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForAddPartyIpMapping(partyName, ipAddress, isStatic);
        batch.invoke(FUNCTIONALITY_OBJECT_NAME, "PRT_addIp", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    public static void removePartyIpMapping(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, long ipAddress, boolean evenIfStatic)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // Removing a mapping needs only the address. The arguments are ipAddress as a Long,
        // evenIfStatic, and saveDB TRUE, with no party name.
        Arguments argumentsForInvoke = prepareArgumentsForRemovePartyIpMapping(ipAddress, evenIfStatic);
        umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "PRT_removeIp", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    /**
     * Mediator form of removePartyIpMapping.
     */
    public static void removePartyIpMapping(DomainMediator domainMediator
            , InvocationResultInspector inspector, long ipAddress, boolean evenIfStatic)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForRemovePartyIpMapping(ipAddress, evenIfStatic);
        try {
            domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY, "PRT_removeIp",
                    new Object[]{arguments}, new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of removePartyIpMapping.
     */
    public static void removePartyIpMapping(Batch batch, long ipAddress, boolean evenIfStatic)
    throws MalformedObjectNameException {
    	Arguments argumentsForInvoke = prepareArgumentsForRemovePartyIpMapping(ipAddress, evenIfStatic);
    	batch.invoke(FUNCTIONALITY_OBJECT_NAME, "PRT_removeIp",
    			new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }

    public static Object findPartyName(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, long ipAddress)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        // PRT_ipResolve looks up by address alone, so the arguments hold just ipAddress as a Long.
        // The party name comes back inside the returned result.
        Arguments argumentsForInvoke = prepareArgumentsForFindPartyName(ipAddress);
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "PRT_ipResolve", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of findPartyName.
     */
    public static Object findPartyName(DomainMediator domainMediator,
            InvocationResultInspector inspector, long ipAddress)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForFindPartyName(ipAddress);
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY, "PRT_ipResolve",
                    new Object[]{arguments}, new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of findPartyName.
     */
    public static void findPartyName(Batch batch, long ipAddress) throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForFindPartyName(ipAddress);
        batch.invoke(FUNCTIONALITY_OBJECT_NAME, "PRT_ipResolve", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    public static void setDefaultPartyName(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector,String name)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // The new default name travels under the single key name. The proxy result is discarded.
        Arguments argumentsForInvoke = prepareArgumentsForSetDefaultPartyName(name);
        umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "PRT_setDefaultPartyNameCfg", 
                new Object[]{argumentsForInvoke},new String[]{ARGUMENTS_CLASS_NAME});

    }
    
    /**
     * Mediator form of setDefaultPartyName.
     */
    public static void setDefaultPartyName(DomainMediator domainMediator,InvocationResultInspector inspector,
    		String name)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
       
    	Arguments arguments = prepareArgumentsForSetDefaultPartyName(name);
        try {
            domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY, "PRT_setDefaultPartyNameCfg", 
                     new Object[]{arguments},new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of setDefaultPartyName.
     */
    public static void setDefaultPartyName(Batch batch,String name)
    throws MalformedObjectNameException {
    	Arguments argumentsForInvoke = prepareArgumentsForSetDefaultPartyName(name);
    	batch.invoke(FUNCTIONALITY_OBJECT_NAME, "PRT_setDefaultPartyNameCfg",
    			new Object[]{argumentsForInvoke},new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    public static Object getDefaultPartyName(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
       
        // The operation takes an Arguments parameter even when there is nothing to pass, so an
        // empty Arguments fills the one declared parameter.
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "PRT_getDefaultPartyNameCfg", 
                new Object[]{new Arguments()},new String[]{ARGUMENTS_CLASS_NAME});

    }
    
    /**
     * Mediator form of getDefaultPartyName, also passing an empty Arguments.
     */
    public static Object getDefaultPartyName(DomainMediator domainMediator,
    		InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
       
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY, "PRT_getDefaultPartyNameCfg", 
                     new Object[]{new Arguments()},new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of getDefaultPartyName.
     */
    public static void getDefaultPartyName(Batch batch)
    throws MalformedObjectNameException {
    	
    	batch.invoke(FUNCTIONALITY_OBJECT_NAME, "PRT_getDefaultPartyNameCfg",
    			new Object[]{new Arguments()},new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    public static Object getPartyDataBaseStatistics(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
       
        // Same empty-Arguments pattern for PRT_getDbStats. The statistics come back inside the
        // returned result.
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "PRT_getDbStats", 
                new Object[]{new Arguments()},new String[]{ARGUMENTS_CLASS_NAME});

    }
    
    /**
     * Mediator form of getPartyDataBaseStatistics.
     */
    public static Object getPartyDataBaseStatistics(DomainMediator domainMediator,
    		InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
       
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY, "PRT_getDbStats", 
                     new Object[]{new Arguments()},new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of getPartyDataBaseStatistics.
     */
    public static void getPartyDataBaseStatistics(Batch batch)
    throws MalformedObjectNameException {
    	
    	batch.invoke(FUNCTIONALITY_OBJECT_NAME, "PRT_getDbStats",
    			new Object[]{new Arguments()},new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    public static void clearPartyDatabase(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
       
    	 // Sends PRT_clearDB with an empty Arguments. This overload returns nothing, so the proxy
    	 // result is dropped.
    	 umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "PRT_clearDB", 
                new Object[]{new Arguments()},new String[]{ARGUMENTS_CLASS_NAME});

    }
    
    /**
     * Mediator form of clearPartyDatabase, which also ignores the mediator's result.
     */
    public static void clearPartyDatabase(DomainMediator domainMediator,
    		InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
       
        try {
            domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY, "PRT_clearDB", 
                     new Object[]{new Arguments()},new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of clearPartyDatabase.
     */
    public static void clearPartyDatabase(Batch batch)
    throws MalformedObjectNameException {
    	
    	batch.invoke(FUNCTIONALITY_OBJECT_NAME, "PRT_clearDB",
    			new Object[]{new Arguments()},new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    public static Object getChangedPartyTuneables(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, String partyName)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
       
        // Party-scoped reads such as this one and getPartyIpMappings go to the SE abstraction with
        // the party name as a plain String typed java.lang.String.
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.SE_ABSTRUCTION, "getChangedPartyTuneables", 
                new Object[]{partyName},new String[]{"java.lang.String"});

    }
    
    /**
     * Mediator form of getChangedPartyTuneables.
     */
    public static Object getChangedPartyTuneables(DomainMediator domainMediator,
    		InvocationResultInspector inspector,String partyName)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
       
        try {
            return domainMediator.invoke(inspector, MBeanNames.SE_ABSTRUCTION, "getChangedPartyTuneables", 
                     new Object[]{partyName},new String[]{"java.lang.String"});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of getChangedPartyTuneables.
     */
    public static void getChangedPartyTuneables(Batch batch,String partyName)
    throws MalformedObjectNameException {
    	
    	batch.invoke(SE_ABSTRACTION_OBJECT_NAME, "getChangedPartyTuneables",
    			new Object[]{partyName},new String[]{"java.lang.String"});
    }
    
    public static Object getPartyIpMappings(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, String partyName)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
       
        // Reads one party's address mappings from the SE abstraction. The writes go through the
        // PRT operations on Functionality.
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.SE_ABSTRUCTION, "getPartyIpMappings", 
                new Object[]{partyName},new String[]{"java.lang.String"});

    }
    
    /**
     * Mediator form of getPartyIpMappings.
     */
    public static Object getPartyIpMappings(DomainMediator domainMediator,
    		InvocationResultInspector inspector,String partyName)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
       
        try {
            return domainMediator.invoke(inspector, MBeanNames.SE_ABSTRUCTION, "getPartyIpMappings", 
                     new Object[]{partyName},new String[]{"java.lang.String"});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of getPartyIpMappings.
     */
    public static void getPartyIpMappings(Batch batch,String partyName)
    throws MalformedObjectNameException {
    	
    	batch.invoke(SE_ABSTRACTION_OBJECT_NAME, "getPartyIpMappings",
    			new Object[]{partyName},new String[]{"java.lang.String"});
    }
    
    public static Object getAllPartyNames(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
       
        // Lists every party name through the SE abstraction with no parameters.
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.SE_ABSTRUCTION, "getAllPartyNames", 
                new Object[]{},new String[]{});

    }
    
    /**
     * Mediator form of getAllPartyNames.
     */
    public static Object getAllPartyNames(DomainMediator domainMediator,
    		InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
       
        try {
            return domainMediator.invoke(inspector, MBeanNames.SE_ABSTRUCTION, "getAllPartyNames", 
                     new Object[]{},new String[]{});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of getAllPartyNames.
     */
    public static void getAllPartyNames(Batch batch)
    throws MalformedObjectNameException {
    	
    	batch.invoke(SE_ABSTRACTION_OBJECT_NAME, "getAllPartyNames",
    			new Object[]{},new String[]{});
    }
    
    //Flow Filter
    public static Object getAllNonDefaultFlowFilterLines(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
       
        // Reads the non-default flow filter lines from the SE abstraction with no parameters.
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.SE_ABSTRUCTION, "getAllNonDefaultFlowFilterLines", 
                new Object[]{},new String[]{});
    }
    
    /**
     * Mediator form of getAllNonDefaultFlowFilterLines.
     */
    public static Object getAllNonDefaultFlowFilterLines(DomainMediator domainMediator,
    		InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
       
        try {
            return domainMediator.invoke(inspector, MBeanNames.SE_ABSTRUCTION, "getAllNonDefaultFlowFilterLines", 
                     new Object[]{},new String[]{});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of getAllNonDefaultFlowFilterLines.
     */
    public static void getAllNonDefaultFlowFilterLines(Batch batch)
    throws MalformedObjectNameException {
    	
    	batch.invoke(SE_ABSTRACTION_OBJECT_NAME, "getAllNonDefaultFlowFilterLines",
    			new Object[]{},new String[]{});
    }
    
    public static Object getFlowFilterLines(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector,int minRange, int maxRange)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
       
        // The bounds are boxed as Integer and declared int. A call with 0 and 10 sends Integer 0
        // then Integer 10, so swapping the arguments swaps the ends of the range. No ordering
        // check is made here.
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.SE_ABSTRUCTION, "getFlowFilterLines", 
                new Object[]{new Integer(minRange),new Integer(maxRange)},new String[]{"int","int"});
    }
    
    /**
     * Mediator form of getFlowFilterLines.
     */
    public static Object getFlowFilterLines(DomainMediator domainMediator,
    		InvocationResultInspector inspector,int minRange, int maxRange)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
       
        try {
            return domainMediator.invoke(inspector, MBeanNames.SE_ABSTRUCTION, "getFlowFilterLines", 
                     new Object[]{new Integer(minRange),new Integer(maxRange)},new String[]{"int","int"});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of getFlowFilterLines.
     */
    public static void getFlowFilterLines(Batch batch,int minRange, int maxRange)
    throws MalformedObjectNameException {
    	
    	batch.invoke(SE_ABSTRACTION_OBJECT_NAME, "getFlowFilterLines",
    			new Object[]{new Integer(minRange),new Integer(maxRange)},new String[]{"int","int"});
    }
    
    public static Object setFlowFilterLines(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector,Vector lines)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
       
        // Writes flow filter lines as one Vector typed java.util.Vector. The elements are not
        // inspected here.
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.SE_ABSTRUCTION, "setFlowFilterLines", 
                new Object[]{lines},new String[]{"java.util.Vector"});

    }
    
    /**
     * Mediator form of setFlowFilterLines.
     */
    public static Object setFlowFilterLines(DomainMediator domainMediator,
    		InvocationResultInspector inspector,Vector lines)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
       
        try {
            return domainMediator.invoke(inspector, MBeanNames.SE_ABSTRUCTION, "setFlowFilterLines", 
                     new Object[]{lines},new String[]{"java.util.Vector"});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }
    
    /**
     * Batch form of setFlowFilterLines.
     */
    public static void setFlowFilterLines(Batch batch,Vector lines)
    throws MalformedObjectNameException {
    	
    	batch.invoke(SE_ABSTRACTION_OBJECT_NAME, "setFlowFilterLines",
    			new Object[]{lines},new String[]{"java.util.Vector"});
    }
 
    //Slice info
    public static Object getFirmwareVersion(NetworkModelProxy umServer, String[] logicalNames,
            InvocationResultInspector resultsInspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        // Asks CARDS_GetSoftwareVersion for slot Long 0. The version arrives inside the returned
        // result.
        Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slot");
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "CARDS_GetSoftwareVersion",
                new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of getFirmwareVersion.
     */
    public static Object getFirmwareVersion(DomainMediator domainMediator,
            InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForSlotOperation("slot");
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY,
                    "CARDS_GetSoftwareVersion", new Object[]{arguments},
                    new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of getFirmwareVersion.
     */
    public static void getFirmwareVersion(Batch b) throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slot");
	    b.invoke(FUNCTIONALITY_OBJECT_NAME, "CARDS_GetSoftwareVersion",
	       	    new Object[]{argumentsForInvoke},new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    public static Object getHardwareVersion(NetworkModelProxy umServer, String[] logicalNames, InvocationResultInspector resultsInspector)
    throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
	    // Same slot Long 0 request as the firmware read, sent to CARDS_GetHardwareVersion.
	    Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slot");
	    return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
	                MBeanNames.FUNCTIONALITY, "CARDS_GetHardwareVersion", 
	                new Object[]{argumentsForInvoke},new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    /**
     * Mediator form of getHardwareVersion.
     */
    public static Object getHardwareVersion(DomainMediator domainMediator,
            InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForSlotOperation("slot");
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY,
                    "CARDS_GetHardwareVersion", new Object[]{arguments},
                    new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of getHardwareVersion.
     */
    public static void getHardwareVersion(Batch b) throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slot");
        b.invoke(FUNCTIONALITY_OBJECT_NAME, "CARDS_GetHardwareVersion",
       	   	    new Object[]{argumentsForInvoke},new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    
    //GbCounters
    public static Object getGmacCounters(NetworkModelProxy umServer, String[] logicalNames,
            InvocationResultInspector resultsInspector, int port)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // The counter arguments put slot as Long 0 and port as an Integer. clearGmacCounters sends
        // the same mix.
        Arguments argumentsForInvoke = prepareArgumentsForGetGmacCounters(port);
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "Counters_getGmacCounters", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of getGmacCounters.
     */
    public static Object getGmacCounters(DomainMediator domainMediator,
            InvocationResultInspector inspector, int port)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForGetGmacCounters(port);
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY,
                    "Counters_getGmacCounters", new Object[]{arguments},
                    new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of getGmacCounters.
     */
    public static void getGmacCounters(Batch b, int port) throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForGetGmacCounters(port);
	    b.invoke(FUNCTIONALITY_OBJECT_NAME, "Counters_getGmacCounters"
	    		, new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    //RUC Counters
    public static Object getRucCounters(NetworkModelProxy umServer, String[] logicalNames,
            InvocationResultInspector resultsInspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
		// Reads counters from the SE abstraction with no parameters. The hardware variant below
		// goes to Functionality instead.
		return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
		                MBeanNames.SE_ABSTRUCTION, "getRucCounters", new Object[]{},
		                new String[]{});
    }
    
    /**
     * Mediator form of getRucCounters.
     */
    public static Object getRucCounters(DomainMediator domainMediator,
            InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        try {
            return domainMediator.invoke(inspector, MBeanNames.SE_ABSTRUCTION,
                    "getRucCounters", new Object[]{},
                    new String[]{});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of getRucCounters.
     */
    public static void getRucCounters(Batch b) throws MalformedObjectNameException {
	    b.invoke(SE_ABSTRACTION_OBJECT_NAME, "getRucCounters", new Object[]{}, new String[]{});
    }

    //RUC Hardware Counters
    public static Object getRucHardwareCounters(NetworkModelProxy umServer, String[] logicalNames,
            InvocationResultInspector resultsInspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        // Asks Counters_getRucHwCounters for slot Long 0. extractFlowFilterValues takes an
        // Arguments named for these hardware counters and reads ffCountersHigh and ffCountersLow
        // from it.
        Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slot");
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "Counters_getRucHwCounters", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of getRucHardwareCounters.
     */
    public static Object getRucHardwareCounters(DomainMediator domainMediator,
            InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slot");
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY,
                    "Counters_getRucHwCounters", new Object[]{argumentsForInvoke},
                    new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of getRucHardwareCounters.
     */
    public static void getRucHardwareCounters(Batch b) throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slot");
        b.invoke(FUNCTIONALITY_OBJECT_NAME, "Counters_getRucHwCounters", new Object[]{argumentsForInvoke}
                , new String[]{ARGUMENTS_CLASS_NAME});
    }

    public static Object clearGmacCounters(NetworkModelProxy umServer, String[] logicalNames,
            InvocationResultInspector resultsInspector, int port)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        // Clearing reuses the getter's helper, so it targets the same slot Long 0 and the given
        // port.
        Arguments argumentsForInvoke = prepareArgumentsForGetGmacCounters(port);
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "Counters_clearGmacCounters", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of clearGmacCounters.
     */
    public static Object clearGmacCounters(DomainMediator domainMediator,
            InvocationResultInspector inspector, int port)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForGetGmacCounters(port);
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY,
                    "Counters_clearGmacCounters", new Object[]{arguments},
                    new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of clearGmacCounters.
     */
    public static void clearGmacCounters(Batch b, int port) throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForGetGmacCounters(port);
        b.invoke(FUNCTIONALITY_OBJECT_NAME, "Counters_clearGmacCounters"
                , new Object[]{argumentsForInvoke},new String[]{ARGUMENTS_CLASS_NAME});
    }

    public static Object clearRucHardwareCounters(NetworkModelProxy umServer, String[] logicalNames,
            InvocationResultInspector resultsInspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        // Clears the hardware counters on slot Long 0 through Counters_clearRucHwCounters.
        Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slot");
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "Counters_clearRucHwCounters", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of clearRucHardwareCounters.
     */
    public static Object clearRucHardwareCounters(DomainMediator domainMediator,
            InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slot");
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY,
                    "Counters_clearRucHwCounters", new Object[]{argumentsForInvoke},
                    new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of clearRucHardwareCounters.
     */
    public static void clearRucHardwareCounters(Batch b) throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slot");
        b.invoke(FUNCTIONALITY_OBJECT_NAME, "Counters_clearRucHwCounters"
                , new Object[]{argumentsForInvoke},new String[]{ARGUMENTS_CLASS_NAME});
    }

    // Combines the high and low 32-bit halves of each flow filter counter into one 64-bit value
    public static long[] extractFlowFilterValues(Arguments rucHardwareCounters)
    		throws MalformedObjectNameException {
    	
    	// Both arrays come from the same result object. If either key yields null, the method
    	// returns null rather than an empty array.
    	long[] ffHigh = rucHardwareCounters.getAsLongArray(FF_HIGH);
	    long[] ffLow = rucHardwareCounters.getAsLongArray(FF_LOW);
	    
	    long[] ffValues = null;
	    long high, low;
	    if ((ffHigh != null) && (ffLow != null)) {
	    	// The output length follows the high array, and each index pairs the same position in
	    	// both arrays.
	    	ffValues = new long[ffHigh.length];
	    	for (int i = 0; i < ffValues.length; i++) {
		    	// The high half is shifted into the upper 32 bits before the OR. For example, high
		    	// 1 and low 5 give 4294967296 | 5 = 4294967301.
		    	high = ffHigh[i] << 32;
		    	low = ffLow[i];
		    	ffValues[i] = (high | low);
	    	}
	    }
	    
	    // This is null when either half was missing, and otherwise holds one combined value per
	    // counter.
	    return ffValues;
    }
    
    //Backup
    public static Object saveAllConfigurationData(NetworkModelProxy umServer, String[] logicalNames
    		, InvocationResultInspector resultsInspector)
    throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // Backup saves: this and the four save methods after it take no parameters on the SE
        // abstraction and differ only in operation name. Each one returns the proxy's result
        // unchanged.
        return umServer.invokeOnNetworkElements(logicalNames,
                resultsInspector, MBeanNames.SE_ABSTRUCTION, "saveAllConfigurationData",
                new Object[]{}, new String[]{});
    }

    /**
     * Mediator form of saveAllConfigurationData.
     */
    public static Object saveAllConfigurationData(DomainMediator domainMediator,
            InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        try {
            return domainMediator.invoke(inspector, MBeanNames.SE_ABSTRUCTION,
                    "saveAllConfigurationData", new Object[]{}, new String[]{});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of saveAllConfigurationData.
     */
    public static void saveAllConfigurationData(Batch b) throws MalformedObjectNameException {
        b.invoke(SE_ABSTRACTION_OBJECT_NAME, "saveAllConfigurationData", new Object[]{}
                , new String[]{});
    }
    
    public static Object saveGeneralConfigurationData(NetworkModelProxy umServer, String[] logicalNames
    		, InvocationResultInspector resultsInspector)
    throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // Sends saveGeneralConfigurationData with no parameters and returns the proxy's result.
        return umServer.invokeOnNetworkElements(logicalNames,
                resultsInspector, MBeanNames.SE_ABSTRUCTION, "saveGeneralConfigurationData",
                new Object[]{}, new String[]{});
    }

    /**
     * Mediator form of saveGeneralConfigurationData.
     */
    public static Object saveGeneralConfigurationData(DomainMediator domainMediator,
            InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        try {
            return domainMediator.invoke(inspector, MBeanNames.SE_ABSTRUCTION,
                    "saveGeneralConfigurationData", new Object[]{}, new String[]{});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of saveGeneralConfigurationData.
     */
    public static void saveGeneralConfigurationData(Batch b) throws MalformedObjectNameException {
        b.invoke(SE_ABSTRACTION_OBJECT_NAME, "saveGeneralConfigurationData", new Object[]{}
                , new String[]{});
    }
    
    
    public static Object saveApplicationConfigurationData(NetworkModelProxy umServer, String[] logicalNames
    		, InvocationResultInspector resultsInspector)
    throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // Sends saveApplicationConfigurationData with no parameters and returns the proxy's
        // result.
        return umServer.invokeOnNetworkElements(logicalNames,
                resultsInspector, MBeanNames.SE_ABSTRUCTION, "saveApplicationConfigurationData",
                new Object[]{}, new String[]{});
    }

    /**
     * Mediator form of saveApplicationConfigurationData.
     */
    public static Object saveApplicationConfigurationData(DomainMediator domainMediator,
            InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        try {
            return domainMediator.invoke(inspector, MBeanNames.SE_ABSTRUCTION,
                    "saveApplicationConfigurationData", new Object[]{}, new String[]{});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of saveApplicationConfigurationData.
     */
    public static void saveApplicationConfigurationData(Batch b) throws MalformedObjectNameException {
        b.invoke(SE_ABSTRACTION_OBJECT_NAME, "saveApplicationConfigurationData", new Object[]{}
                , new String[]{});
    }
    
    
    public static Object savePartyTuneablesConfigurationData(NetworkModelProxy umServer, String[] logicalNames
    		, InvocationResultInspector resultsInspector)
    throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // Sends savePartyTuneablesConfigurationData with no parameters and returns the proxy's
        // result.
        return umServer.invokeOnNetworkElements(logicalNames,
                resultsInspector, MBeanNames.SE_ABSTRUCTION, "savePartyTuneablesConfigurationData",
                new Object[]{}, new String[]{});
    }

    /**
     * Mediator form of savePartyTuneablesConfigurationData.
     */
    public static Object savePartyTuneablesConfigurationData(DomainMediator domainMediator,
            InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        try {
            return domainMediator.invoke(inspector, MBeanNames.SE_ABSTRUCTION,
                    "savePartyTuneablesConfigurationData", new Object[]{}, new String[]{});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of savePartyTuneablesConfigurationData.
     */
    public static void savePartyTuneablesConfigurationData(Batch b) throws MalformedObjectNameException {
        b.invoke(SE_ABSTRACTION_OBJECT_NAME, "savePartyTuneablesConfigurationData", new Object[]{}
                , new String[]{});
    }
    
    public static Object savePartyDBConfigurationData(NetworkModelProxy umServer, String[] logicalNames
    		, InvocationResultInspector resultsInspector)
    throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // Sends savePartyDBConfigurationData with no parameters and returns the proxy's result.
        return umServer.invokeOnNetworkElements(logicalNames,
                resultsInspector, MBeanNames.SE_ABSTRUCTION, "savePartyDBConfigurationData",
                new Object[]{}, new String[]{});
    }

    /**
     * Mediator form of savePartyDBConfigurationData.
     */
    public static Object savePartyDBConfigurationData(DomainMediator domainMediator,
            InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        try {
            return domainMediator.invoke(inspector, MBeanNames.SE_ABSTRUCTION,
                    "savePartyDBConfigurationData", new Object[]{}, new String[]{});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of savePartyDBConfigurationData.
     */
    public static void savePartyDBConfigurationData(Batch b) throws MalformedObjectNameException {
        b.invoke(SE_ABSTRACTION_OBJECT_NAME, "savePartyDBConfigurationData", new Object[]{}
                , new String[]{});
    }
    
    //Subscribers Network Interface Selection
    public static Object setSubscribersNetworkInterface(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, int interfaceNumber)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // The interface number is widened to a Long under interface, with slot as Integer 0. For
        // example, interface 2 is sent as Long 2.
        Arguments argumentsForInvoke = prepareArgumentsForSetSubsribersNetworkInterface(interfaceNumber);
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "CARDS_SetUsersInterfaceCfg", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of setSubscribersNetworkInterface.
     */
    public static Object setSubscribersNetworkInterface(DomainMediator domainMediator
            , InvocationResultInspector inspector, int interfaceNumber)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForSetSubsribersNetworkInterface(interfaceNumber);
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY,
                    "CARDS_SetUsersInterfaceCfg", new Object[]{arguments},
                    new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of setSubscribersNetworkInterface.
     */
    public static void setSubscribersNetworkInterface(Batch b, int interfaceNumber)
    		throws MalformedObjectNameException{
	    Arguments argumentsForInvoke = prepareArgumentsForSetSubsribersNetworkInterface(interfaceNumber);
	    b.invoke(FUNCTIONALITY_OBJECT_NAME, "CARDS_SetUsersInterfaceCfg",
	       	    new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }

    //Packages
    public static Object extractPackageFile(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, String filename, String outputDirectory)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // Package calls go to the SE abstraction with the file name and output directory as two
        // Strings, in that order.
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                SE_ABSTRACTION_OBJECT_NAME, "extractPackageFile", new Object[]{filename,outputDirectory},
                new String[]{"java.lang.String","java.lang.String"});
    }

    /**
     * Mediator form of extractPackageFile.
     */
    public static Object extractPackageFile(DomainMediator domainMediator,
            InvocationResultInspector inspector, String filename, String outputDirectory)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        try {
        	return domainMediator.invoke(inspector, SE_ABSTRACTION_OBJECT_NAME, "extractPackageFile",
                    new Object[]{filename,outputDirectory},
                    new String[]{"java.lang.String","java.lang.String"});

        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of extractPackageFile.
     */
    public static void extractPackageFile(Batch b, String filename ,String outputDirectory)
    		throws MalformedObjectNameException{

	    b.invoke(SE_ABSTRACTION_OBJECT_NAME, "extractPackageFile",
	    			new Object[]{filename,outputDirectory},
	    		    new String[]{"java.lang.String","java.lang.String"});
    }
    
    public static Object installFirmwarePackage(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector resultsInspector, String filename, boolean reboot)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // The reboot flag is boxed but declared boolean, so it matches a primitive boolean
        // parameter that follows the String file name.
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                SE_ABSTRACTION_OBJECT_NAME, "installFirmwarePackage", new Object[]{filename,new Boolean(reboot)},
                new String[]{"java.lang.String","boolean"});
    }

    /**
     * Mediator form of installFirmwarePackage.
     */
    public static Object installFirmwarePackage(DomainMediator domainMediator,
            InvocationResultInspector inspector, String filename, boolean reboot)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        try {
        	return domainMediator.invoke(inspector, SE_ABSTRACTION_OBJECT_NAME, "installFirmwarePackage",
                    new Object[]{filename,new Boolean(reboot)},
                    new String[]{"java.lang.String","boolean"});

        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of installFirmwarePackage.
     */
    public static void installFirmwarePackage(Batch b, String filename, boolean reboot)
    		throws MalformedObjectNameException{

	    b.invoke(SE_ABSTRACTION_OBJECT_NAME, "installFirmwarePackage",
	    			new Object[]{filename,new Boolean(reboot)},
	    		    new String[]{"java.lang.String","boolean"});
    }
    
    public static Object installUmPackage(NetworkModelProxy umServer, String[] logicalNames
    		, InvocationResultInspector resultsInspector, String filename)
    throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // Sends installUmPackage with the file name as its only String parameter.
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                SE_ABSTRACTION_OBJECT_NAME, "installUmPackage", new Object[]{filename},
                new String[]{"java.lang.String"});
    }

    /**
     * Mediator form of installUmPackage.
     */
    public static Object installUmPackage(DomainMediator domainMediator,
            InvocationResultInspector inspector, String filename)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        try {
        	return domainMediator.invoke(inspector, SE_ABSTRACTION_OBJECT_NAME, "installUmPackage",
                    new Object[]{filename},
                    new String[]{"java.lang.String"});

        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of installUmPackage.
     */
    public static void installUmPackage(Batch b, String filename)
    		throws MalformedObjectNameException{

	    b.invoke(SE_ABSTRACTION_OBJECT_NAME, "installUmPackage",
	    			new Object[]{filename},
	    		    new String[]{"java.lang.String"});
    }
    
    //QOS related
    public static Object getMaxNumberOfGigabitQueue(NetworkModelProxy umServer, String[] logicalNames,
            InvocationResultInspector resultsInspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        // Asks CARDS_GetMaxGbQueue for slot Long 0, the default of the one-argument slot helper.
        Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slot");
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "CARDS_GetMaxGbQueue",
                new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of getMaxNumberOfGigabitQueue.
     */
    public static Object getMaxNumberOfGigabitQueue(DomainMediator domainMediator,
            InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForSlotOperation("slot");
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY,
                    "CARDS_GetMaxGbQueue", new Object[]{arguments},
                    new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of getMaxNumberOfGigabitQueue.
     */
    public static void getMaxNumberOfGigabitQueue(Batch b) throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForSlotOperation("slot");
	    b.invoke(FUNCTIONALITY_OBJECT_NAME, "CARDS_GetMaxGbQueue",
	       	    new Object[]{argumentsForInvoke},new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    public static Object isValidGigabitQueueNumber(NetworkModelProxy umServer, String[] logicalNames,
            InvocationResultInspector resultsInspector, int queue)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // Queue validation sends slot as Integer 0, not Long, together with the queue number.
        Arguments argumentsForInvoke = prepareArgumentsForIsValidGigabitQueueNumber(queue);
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "CARDS_isGmacQueueValid", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of isValidGigabitQueueNumber.
     */
    public static Object isValidGigabitQueueNumber(DomainMediator domainMediator,
            InvocationResultInspector inspector, int queue)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForIsValidGigabitQueueNumber(queue);
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY,
                    "CARDS_isGmacQueueValid", new Object[]{arguments},
                    new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of isValidGigabitQueueNumber.
     */
    public static void isValidGigabitQueueNumber(Batch b, int queue) throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForIsValidGigabitQueueNumber(queue);
	    b.invoke(FUNCTIONALITY_OBJECT_NAME, "CARDS_isGmacQueueValid",
	       	    new Object[]{argumentsForInvoke},new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    public static Object isValidGigabitBandwidth(NetworkModelProxy umServer, String[] logicalNames,
            InvocationResultInspector resultsInspector, int bandwidth)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // The bandwidth goes under the key kbps, alongside slot Integer 0.
        Arguments argumentsForInvoke = prepareArgumentsForIsValidGigabitBandwidth(bandwidth);
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "CARDS_isBandwidthValid", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of isValidGigabitBandwidth.
     */
    public static Object isValidGigabitBandwidth(DomainMediator domainMediator,
            InvocationResultInspector inspector, int bandwidth)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForIsValidGigabitBandwidth(bandwidth);
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY,
                    "CARDS_isBandwidthValid", new Object[]{arguments},
                    new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of isValidGigabitBandwidth.
     */
    public static void isValidGigabitBandwidth(Batch b, int bandwidth) throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForIsValidGigabitBandwidth(bandwidth);
	    b.invoke(FUNCTIONALITY_OBJECT_NAME, "CARDS_isBandwidthValid",
	       	    new Object[]{argumentsForInvoke},new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    public static Object isValidGigabitBurstSize(NetworkModelProxy umServer, String[] logicalNames,
            InvocationResultInspector resultsInspector, int burstSize)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // The burst size goes under the key burst, alongside slot Integer 0.
        Arguments argumentsForInvoke = prepareArgumentsForIsValidGigabitBurstSize(burstSize);
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "CARDS_isBurstSizeValid", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of isValidGigabitBurstSize.
     */
    public static Object isValidGigabitBurstSize(DomainMediator domainMediator,
            InvocationResultInspector inspector, int burst)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForIsValidGigabitBurstSize(burst);
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY,
                    "CARDS_isBurstSizeValid", new Object[]{arguments},
                    new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of isValidGigabitBurstSize.
     */
    public static void isValidGigabitBurstSize(Batch b, int burst) throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForIsValidGigabitBurstSize(burst);
	    b.invoke(FUNCTIONALITY_OBJECT_NAME, "CARDS_isBurstSizeValid",
	       	    new Object[]{argumentsForInvoke},new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    public static Object getGigabitBandwidth(NetworkModelProxy umServer, String[] logicalNames,
            InvocationResultInspector resultsInspector, int port)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // Reads the configured bandwidth for one port, sending slot Integer 0 and port.
        Arguments argumentsForInvoke = prepareArgumentsForGetGigabitBandwidth(port);
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "CARDS_GetGmacBandwidthCfg", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of getGigabitBandwidth.
     */
    public static Object getGigabitBandwidth(DomainMediator domainMediator,
            InvocationResultInspector inspector, int port)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForGetGigabitBandwidth(port);
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY,
                    "CARDS_GetGmacBandwidthCfg", new Object[]{arguments},
                    new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of getGigabitBandwidth.
     */
    public static void getGigabitBandwidth(Batch b, int port) throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForGetGigabitBandwidth(port);
	    b.invoke(FUNCTIONALITY_OBJECT_NAME, "CARDS_GetGmacBandwidthCfg",
	       	    new Object[]{argumentsForInvoke},new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    public static Object getGigabitQueueBandwidth(NetworkModelProxy umServer, String[] logicalNames,
            InvocationResultInspector resultsInspector, int port, int queue)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // Reads one queue's bandwidth, sending slot Integer 0, port and queue.
        Arguments argumentsForInvoke = prepareArgumentsForGetGigabitQueueBandwidth(port, queue);
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "CARDS_GetGmacQBandwidthCfg", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of getGigabitQueueBandwidth.
     */
    public static Object getGigabitQueueBandwidth(DomainMediator domainMediator,
            InvocationResultInspector inspector, int port, int queue)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForGetGigabitQueueBandwidth(port, queue);
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY,
                    "CARDS_GetGmacQBandwidthCfg", new Object[]{arguments},
                    new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of getGigabitQueueBandwidth.
     */
    public static void getGigabitQueueBandwidth(Batch b, int port, int queue)
    		throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForGetGigabitQueueBandwidth(port, queue);
	    b.invoke(FUNCTIONALITY_OBJECT_NAME, "CARDS_GetGmacQBandwidthCfg",
	       	    new Object[]{argumentsForInvoke},new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    public static Object setGigabitQueueBandwidth(NetworkModelProxy umServer, String[] logicalNames,
            InvocationResultInspector resultsInspector, int port, int queue, int bandwidth
            , int burstSize)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // The write side skips Arguments and goes to the SE abstraction, while the reads go to
        // Functionality. It sends four ints, port, queue, bandwidth and burstSize, each boxed and
        // typed int in this exact order.
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.SE_ABSTRUCTION, "setGigabitQueueBandwidth", 
                new Object[]{new Integer(port),new Integer(queue),new Integer(bandwidth)
                		,new Integer(burstSize)}
                ,new String[]{"int","int","int","int"});
    }

    /**
     * Mediator form of setGigabitQueueBandwidth, with the same four ints in the same order.
     */
    public static Object setGigabitQueueBandwidth(DomainMediator domainMediator,
            InvocationResultInspector inspector, int port, int queue, int bandwidth
            , int burstSize)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        try {
            return domainMediator.invoke(inspector, MBeanNames.SE_ABSTRUCTION,
                    "setGigabitQueueBandwidth", 
            		new Object[]{new Integer(port),new Integer(queue),new Integer(bandwidth)
                		,new Integer(burstSize)}
                    ,new String[]{"int","int","int","int"});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of setGigabitQueueBandwidth.
     */
    public static void setGigabitQueueBandwidth(Batch b, int port, int queue, int bandwidth
            , int burstSize)
    		throws MalformedObjectNameException {
	    b.invoke(SE_ABSTRACTION_OBJECT_NAME, "setGigabitQueueBandwidth", 
        		new Object[]{new Integer(port),new Integer(queue),new Integer(bandwidth)
            		,new Integer(burstSize)}
	    		,new String[]{"int","int","int","int"});
    }

    public static Object setGigabitBandwidth(NetworkModelProxy umServer, String[] logicalNames,
            InvocationResultInspector resultsInspector, int port, int bandwidth
            , int burstSize)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // Port-level write with three ints, port, bandwidth and burstSize, in this order on the SE
        // abstraction.
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.SE_ABSTRUCTION, "setGigabitBandwidth", 
                new Object[]{new Integer(port),new Integer(bandwidth)
                		,new Integer(burstSize)}
                ,new String[]{"int","int","int"});
    }

    /**
     * Mediator form of setGigabitBandwidth.
     */
    public static Object setGigabitBandwidth(DomainMediator domainMediator,
            InvocationResultInspector inspector, int port, int bandwidth
            , int burstSize)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        try {
            return domainMediator.invoke(inspector, MBeanNames.SE_ABSTRUCTION,
                    "setGigabitBandwidth", 
            		new Object[]{new Integer(port),new Integer(bandwidth)
                		,new Integer(burstSize)}
                    ,new String[]{"int","int","int"});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of setGigabitBandwidth.
     */
    public static void setGigabitBandwidth(Batch b, int port, int bandwidth
            , int burstSize)
    		throws MalformedObjectNameException {
	    b.invoke(SE_ABSTRACTION_OBJECT_NAME, "setGigabitBandwidth", 
        		new Object[]{new Integer(port),new Integer(bandwidth)
            		,new Integer(burstSize)}
	    		,new String[]{"int","int","int"});
    }
    
    //Storage Related
    public static Object getFreeDiskSpace(NetworkModelProxy umServer, String[] logicalNames
            , InvocationResultInspector inspector) throws MBeanException, ReflectionException, 
            InstanceNotFoundException, MalformedObjectNameException{
    	
    	// Both the parameter array and the signature are passed as null here. extractFreeDiskSpace
    	// reads availableSpace from a single result.
    	return umServer.invokeOnNetworkElements(logicalNames, inspector,
                MBeanNames.SE_ABSTRUCTION, "getFreeDiskSpace", null, null);
    		
    }
    
    /**
     * Mediator form of getFreeDiskSpace, also passing null for parameters and signature.
     */
    public static Object getFreeDiskSpace(DomainMediator domainMediator,
            InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        try {
            return domainMediator.invoke(inspector, MBeanNames.SE_ABSTRUCTION,
                    "getFreeDiskSpace", null, null);
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of getFreeDiskSpace, addressed through MBeanNames.SE_ABSTRUCTION directly.
     */
    public static void getFreeDiskSpace(Batch b) throws MalformedObjectNameException {
	    b.invoke(MBeanNames.SE_ABSTRUCTION, "getFreeDiskSpace",null,null);
    }

    //Card Setting related
    public static Object getConnectionMode(NetworkModelProxy umServer, String[] logicalNames,
            InvocationResultInspector resultsInspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        // Only the slot is sent, using SEGeneralParameters.DEFAULT_SLOT_INTEGER rather than a
        // literal zero. extractConnectionMode reads isActive from a result.
        Arguments argumentsForInvoke = prepareArgumentsForGetConnectionMode();
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "CARDS_GetLineCardConnectionModeCfg", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of getConnectionMode.
     */
    public static Object getConnectionMode(DomainMediator domainMediator,
            InvocationResultInspector inspector)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForGetConnectionMode();
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY,
                    "CARDS_GetLineCardConnectionModeCfg", new Object[]{arguments},
                    new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of getConnectionMode.
     */
    public static void getConnectionMode(Batch b) throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForGetConnectionMode();
	    b.invoke(FUNCTIONALITY_OBJECT_NAME, "CARDS_GetLineCardConnectionModeCfg", new Object[]{argumentsForInvoke}
			    , new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    public static Object setConnectionMode(NetworkModelProxy umServer, String[] logicalNames,
            InvocationResultInspector resultsInspector, boolean mode)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // The mode goes under isActive, the same key extractConnectionMode reads.
        Arguments argumentsForInvoke = prepareArgumentsForSetConnectionMode(mode);
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                MBeanNames.FUNCTIONALITY, "CARDS_SetLineCardConnectionModeCfg", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of setConnectionMode.
     */
    public static Object setConnectionMode(DomainMediator domainMediator,
            InvocationResultInspector inspector, boolean mode)
            throws MBeanException, ReflectionException, InstanceNotFoundException,
            MalformedObjectNameException {
        Arguments arguments = prepareArgumentsForSetConnectionMode(mode);
        try {
            return domainMediator.invoke(inspector, MBeanNames.FUNCTIONALITY,
                    "CARDS_SetLineCardConnectionModeCfg", new Object[]{arguments},
                    new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of setConnectionMode.
     */
    public static void setConnectionMode(Batch b, boolean mode) throws MalformedObjectNameException {
        Arguments argumentsForInvoke = prepareArgumentsForSetConnectionMode(mode);
	    b.invoke(FUNCTIONALITY_OBJECT_NAME, "CARDS_SetLineCardConnectionModeCfg", 
	    		new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    
    //Upload Download files
    public static Object copyFileFromBoxToHost(NetworkModelProxy umServer, String[] logicalNames,
            InvocationResultInspector resultsInspector, String pcIpAddress, int port
            , String userName, String password, String boxFilename, String pcFilename)
            throws MBeanException, ReflectionException, InstanceNotFoundException {
        // Copies from the box to a host. The host address is sent as serverName, the box file is
        // the source and the host file is the destination. The port is boxed as an Integer.
        Arguments argumentsForInvoke = prepareArgumentsForCopyFileFromBoxToHost(pcIpAddress
        		, port, userName, password, boxFilename, pcFilename);
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                FUNCTIONALITY_OBJECT_NAME, "FFS_FTpPutFilePort", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of copyFileFromBoxToHost, sending FFS_FTpPutFilePort with the same six keys.
     */
    public static Object copyFileFromBoxToHost(DomainMediator domainMediator,
            InvocationResultInspector inspector, String pcIpAddress, int port
            , String userName, String password, String boxFilename, String pcFilename)
            throws MBeanException, ReflectionException, InstanceNotFoundException  {
        Arguments arguments = prepareArgumentsForCopyFileFromBoxToHost(pcIpAddress
        		, port, userName, password, boxFilename, pcFilename);
        try {
            return domainMediator.invoke(inspector, FUNCTIONALITY_OBJECT_NAME,
                    "FFS_FTpPutFilePort", new Object[]{arguments},
                    new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of copyFileFromBoxToHost.
     */
    public static void copyFileFromBoxToHost(Batch b, String pcIpAddress, int port
            , String userName, String password, String boxFilename, String pcFilename){
        Arguments argumentsForInvoke = prepareArgumentsForCopyFileFromBoxToHost(pcIpAddress
        		, port, userName, password, boxFilename, pcFilename);
	    b.invoke(FUNCTIONALITY_OBJECT_NAME, "FFS_FTpPutFilePort", 
	    		new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    public static Object copyFileFromHostToBox(NetworkModelProxy umServer, String[] logicalNames,
            InvocationResultInspector resultsInspector, String pcIpAddress, int port
            , String userName, String password, String pcFilename, String boxFilename)
            throws MBeanException, ReflectionException, InstanceNotFoundException {
        // Takes the host file before the box file, the reverse of copyFileFromBoxToHost, so in
        // both methods the source comes first. The box file goes under localFileName.
        Arguments argumentsForInvoke = prepareArgumentsForCopyFileFromHostToBox(pcIpAddress
        		, port, userName, password, pcFilename, boxFilename);
        return umServer.invokeOnNetworkElements(logicalNames, resultsInspector,
                FUNCTIONALITY_OBJECT_NAME, "FFS_FTPGetFilePort", new Object[]{argumentsForInvoke},
                new String[]{ARGUMENTS_CLASS_NAME});
    }

    /**
     * Mediator form of copyFileFromHostToBox.
     */
    public static Object copyFileFromHostToBox(DomainMediator domainMediator,
            InvocationResultInspector inspector, String pcIpAddress, int port
            , String userName, String password, String pcFilename, String boxFilename)
            throws MBeanException, ReflectionException, InstanceNotFoundException  {
        Arguments arguments = prepareArgumentsForCopyFileFromHostToBox(pcIpAddress
        		, port, userName, password, pcFilename, boxFilename);
        try {
            return domainMediator.invoke(inspector, FUNCTIONALITY_OBJECT_NAME,
                    "FFS_FTPGetFilePort", new Object[]{arguments},
                    new String[]{ARGUMENTS_CLASS_NAME});
        } catch (WrapperException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Batch form of copyFileFromHostToBox.
     */
    public static void copyFileFromHostToBox(Batch b, String pcIpAddress, int port
            , String userName, String password, String pcFilename, String boxFilename){
        Arguments argumentsForInvoke = prepareArgumentsForCopyFileFromHostToBox(pcIpAddress
        		, port, userName, password, pcFilename, boxFilename);
	    b.invoke(FUNCTIONALITY_OBJECT_NAME, "FFS_FTPGetFilePort", 
	    		new Object[]{argumentsForInvoke}, new String[]{ARGUMENTS_CLASS_NAME});
    }
    
    // Implementation
    public static int extractFreeDiskSpace(Arguments result){
        // Reads availableSpace as an int.
        return result.getAsInteger("availableSpace");
    }
    
    public static boolean extractConnectionMode(Arguments results) {
        // Reads isActive, the key the connection mode setter writes.
        return results.getAsBoolean("isActive");
    }
	
    public static boolean extractAutoNegotiaionMode(Arguments results) {
        // Reads enabled as a boolean from a result.
        return results.getAsBoolean("enabled");
    }
    
    /**
     * Puts six keys into one Arguments: serverName, userName, password, sourceFileName,
     * destFileName and port. The box file is the source.
     */
    private static Arguments prepareArgumentsForCopyFileFromBoxToHost(String pcIpAddress, int port,
            String userName, String password, String boxFilename, String pcFilename) {
        Arguments arguments = new Arguments();
        arguments.putArgument("serverName", pcIpAddress);
        arguments.putArgument("userName", userName);
        arguments.putArgument("password", password);
        arguments.putArgument("sourceFileName", boxFilename);
        arguments.putArgument("destFileName", pcFilename);
        arguments.putArgument("port", new Integer(port));
        return arguments;
    }
    
    /**
     * Same as the box-to-host helper, except that the host file is the source and the box file
     * goes under localFileName rather than destFileName.
     */
    private static Arguments prepareArgumentsForCopyFileFromHostToBox(String pcIpAddress, int port,
            String userName, String password, String pcFilename, String boxFilename) {
        Arguments arguments = new Arguments();
        arguments.putArgument("serverName", pcIpAddress);
        arguments.putArgument("userName", userName);
        arguments.putArgument("password", password);
        arguments.putArgument("sourceFileName", pcFilename);
        arguments.putArgument("localFileName", boxFilename);
        arguments.putArgument("port", new Integer(port));
        return arguments;
    }
    private static Arguments prepareArgumentsForGetManagementPortData() {
		Arguments arguments = new Arguments();
		arguments.putArgument("slot", SEGeneralParameters.DEFAULT_SLOT_INTEGER);
		arguments.putArgument("port", new Integer(SEGeneralParameters.DEFAULT_MANAGEMENT_PORT_INDEX));
		return arguments;
    }
    private static Arguments prepareArgumentsForSetGmacAutoNegotiationMode(int inf,boolean isAutoNegotiation) {
		Arguments arguments = new Arguments();
		arguments.putArgument("slot", SEGeneralParameters.DEFAULT_SLOT_INTEGER);
		arguments.putArgument("interface", new Integer(inf));
		arguments.putArgument("enable", new Boolean(isAutoNegotiation));
		return arguments;
    }
    private static Arguments prepareArgumentsForGetGmacAutoNegotiationMode(int inf) {
		Arguments arguments = new Arguments();
		arguments.putArgument("slot", SEGeneralParameters.DEFAULT_SLOT_INTEGER);
		arguments.putArgument("interface", new Integer(inf));
		return arguments;
    }
    /**
     * Uses the default slot constant, plus the mode boxed under isActive.
     */
    private static Arguments prepareArgumentsForSetConnectionMode(boolean mode) {
        Arguments argumentsForInvoke = new Arguments();
        argumentsForInvoke.putArgument("slot", SEGeneralParameters.DEFAULT_SLOT_INTEGER);
        argumentsForInvoke.putArgument("isActive", new Boolean(mode));
        return argumentsForInvoke;
    }
    
   
    /**
     * Sends only the default slot constant under slot.
     */
    private static Arguments prepareArgumentsForGetConnectionMode() {
        Arguments argumentsForInvoke = new Arguments();
        argumentsForInvoke.putArgument("slot", SEGeneralParameters.DEFAULT_SLOT_INTEGER);
        return argumentsForInvoke;
    }
    
    /**
     * Boxes SEGeneralParameters.MAX_DNS under numOfServersToGet.
     */
    private static Arguments prepareArgumentsForGetDNSArray() {
        Arguments argumentsForInvoke = new Arguments();
        argumentsForInvoke.putArgument("numOfServersToGet", new Integer(SEGeneralParameters.MAX_DNS));
        return argumentsForInvoke;
    }
        
    /**
     * One-key builder shared by the enable setters. The key differs per operation, isEnabled or
     * enabled, so each caller must pass the exact name the receiver reads.
     */
    private static Arguments prepareArgumentsForBooleanMethods(String parameterName
            , boolean enable) {
        Arguments argumentsForInvoke = new Arguments();
        argumentsForInvoke.putArgument(parameterName, new Boolean(enable));
        return argumentsForInvoke;
    }
       
    private static Arguments prepareArgumentsForSetDefaultGateway(String defaultGateway) {
        Arguments argumentsForInvoke = new Arguments();
        argumentsForInvoke.putArgument("slot", SEGeneralParameters.DEFAULT_SLOT_INTEGER);
        argumentsForInvoke.putArgument("ipAddress", defaultGateway);
        return argumentsForInvoke;
    }
      
    /**
     * Builds {slotArgumentName: 0}, boxing the zero as a Long when useLong is true and as an
     * Integer otherwise. For example, ("slot", true) gives Long 0 and ("slotNumber", false) gives
     * Integer 0.
     */
    private static Arguments prepareArgumentsForSlotOperation(String slotArgumentName, boolean useLong) {
        Arguments argumentsForInvoke = new Arguments();
        if (useLong)
            argumentsForInvoke.putArgument(slotArgumentName, new Long(0));
        else
            argumentsForInvoke.putArgument(slotArgumentName, new Integer(0));
        return argumentsForInvoke;
    }
    
    /**
     * Defaults to the Long form. Every one-argument caller here passes the key slot.
     */
    private static Arguments prepareArgumentsForSlotOperation(String slotArgumentName) {
        return prepareArgumentsForSlotOperation(slotArgumentName, true);
    }
    
    /**
     * Sends slot as Integer 0 and widens the interface number to a Long.
     */
    private static Arguments prepareArgumentsForSetSubsribersNetworkInterface(int interfaceNumber) {
        Arguments argumentsForInvoke = new Arguments();
        argumentsForInvoke.putArgument("slot", new Integer(0));
        argumentsForInvoke.putArgument("interface", new Long(interfaceNumber));
        return argumentsForInvoke;
    }
    /**
     * Sends slot as Integer 0 and the queue as an Integer.
     */
    private static Arguments prepareArgumentsForIsValidGigabitQueueNumber(int queue) {
		Arguments argumentsForInvoke = new Arguments();
		argumentsForInvoke.putArgument("slot", new Integer(0));
		argumentsForInvoke.putArgument("queue", new Integer(queue));
		return argumentsForInvoke;
	}
	/**
	 * Puts the bandwidth under kbps, with slot as Integer 0.
	 */
	private static Arguments prepareArgumentsForIsValidGigabitBandwidth(int bandwidth) {
		Arguments argumentsForInvoke = new Arguments();
		argumentsForInvoke.putArgument("slot", new Integer(0));
		argumentsForInvoke.putArgument("kbps", new Integer(bandwidth));
		return argumentsForInvoke;
	}
	/**
	 * Puts the burst size under burst, with slot as Integer 0.
	 */
	private static Arguments prepareArgumentsForIsValidGigabitBurstSize(int burst) {
		Arguments argumentsForInvoke = new Arguments();
		argumentsForInvoke.putArgument("slot", new Integer(0));
		argumentsForInvoke.putArgument("burst", new Integer(burst));
		return argumentsForInvoke;
	}
	/**
	 * Sends slot as Integer 0 and the port as an Integer.
	 */
	private static Arguments prepareArgumentsForGetGigabitBandwidth(int port) {
		Arguments argumentsForInvoke = new Arguments();
		argumentsForInvoke.putArgument("slot", new Integer(0));
		argumentsForInvoke.putArgument("port", new Integer(port));
		return argumentsForInvoke;
	}
    
    /**
     * Sends slot as Integer 0, then port and queue, each boxed as an Integer.
     */
    private static Arguments prepareArgumentsForGetGigabitQueueBandwidth(int port, int queue) {
		Arguments argumentsForInvoke = new Arguments();
		argumentsForInvoke.putArgument("slot", new Integer(0));
		argumentsForInvoke.putArgument("port", new Integer(port));
		argumentsForInvoke.putArgument("queue", new Integer(queue));
		return argumentsForInvoke;
	}
    /**
     * Fixes slotNumber at Integer 0 and puts the file name under appName, which
     * extractAssignedApplication reads back.
     */
    private static Arguments prepareArgumentsForAssignApplication(String applicationFilename) {
		Arguments argumentsForInvoke = new Arguments();
		argumentsForInvoke.putArgument("slotNumber", new Integer(0));
		argumentsForInvoke.putArgument("appName", applicationFilename);
		return argumentsForInvoke;
	}
    /**
     * Sends slot as Long 0 and port as Integer. It is shared by getting and clearing the counters.
     */
    private static Arguments prepareArgumentsForGetGmacCounters(int port) {
		Arguments argumentsForInvoke = new Arguments();
		argumentsForInvoke.putArgument("slot", new Long(0));
		argumentsForInvoke.putArgument("port", new Integer(port));
		return argumentsForInvoke;
	}
    /**
     * Stores the two arrays as given, without checking their lengths, and sets saveDB to TRUE.
     */
    private static Arguments prepareArgumentsForUpdateParty(String partyName, boolean createIfNotExists
            , boolean createStaticIfNotExists, String[] tunableName, String[] tunableValue) {
		Arguments argumentsForInvoke = new Arguments();
		argumentsForInvoke.putArgument("partyName",partyName);
		argumentsForInvoke.putArgument("createIfNotExists", new Boolean(createIfNotExists));
		argumentsForInvoke.putArgument("createStaticIfNotExists",new Boolean(createStaticIfNotExists));
		argumentsForInvoke.putArgument("tunableName", tunableName);
		argumentsForInvoke.putArgument("tunableValue", tunableValue);
		argumentsForInvoke.putArgument("saveDB", Boolean.TRUE);
		return argumentsForInvoke;
	}
    /**
     * Sends the two flags with saveDB set to TRUE.
     */
    private static Arguments prepareArgumentsForRemoveParty(String partyName, boolean evenIfStatic
            , boolean removeAllIpEntries) {
		Arguments argumentsForInvoke = new Arguments();
		argumentsForInvoke.putArgument("partyName",partyName);
		argumentsForInvoke.putArgument("evenIfStatic", new Boolean(evenIfStatic));
		argumentsForInvoke.putArgument("removeAllIpEntries", new Boolean(removeAllIpEntries));
		argumentsForInvoke.putArgument("saveDB", Boolean.TRUE);
		return argumentsForInvoke;
	}
    /**
     * Sets task to Long 0 and passes names and values through unchanged.
     */
    private static Arguments prepareArgumentsForSetTuneables(
            String[] tuneableNames, Object[] tuneableValues) {
        Arguments argumentsForInvoke = new Arguments();
		argumentsForInvoke.putArgument("task",new Long(0));
		argumentsForInvoke.putArgument("names",tuneableNames);
		argumentsForInvoke.putArgument("values",tuneableValues);
		return argumentsForInvoke;
	}
    /**
     * Holds partyName, the address as a Long and isStatic, with no saveDB key.
     */
    private static Arguments prepareArgumentsForAddPartyIpMapping(String partyName, long ipAddress
            , boolean isStatic) {
		Arguments argumentsForInvoke = new Arguments();
		argumentsForInvoke.putArgument("partyName",partyName);
		argumentsForInvoke.putArgument("ipAddress", new Long(ipAddress));
		argumentsForInvoke.putArgument("isStatic", new Boolean(isStatic));
		return argumentsForInvoke;
	}
    /**
     * Holds the address as a Long, evenIfStatic, and saveDB set to TRUE.
     */
    private static Arguments prepareArgumentsForRemovePartyIpMapping(long ipAddress
            , boolean evenIfStatic) {
		Arguments argumentsForInvoke = new Arguments();
		argumentsForInvoke.putArgument("ipAddress", new Long(ipAddress));
		argumentsForInvoke.putArgument("evenIfStatic", new Boolean(evenIfStatic));
		argumentsForInvoke.putArgument("saveDB", Boolean.TRUE);
		return argumentsForInvoke;
	}
    /**
     * Sends slot as Long 0 with the two mode flags under drop and bypass.
     */
    private static Arguments prepareArgumentsForSetFlowFilterDefaultMode(boolean defaultDropMode
            ,boolean defaultBypassMode) {
		Arguments argumentsForInvoke = new Arguments();
		argumentsForInvoke.putArgument("slot", new Long(0));
		argumentsForInvoke.putArgument("drop", new Boolean(defaultDropMode));
		argumentsForInvoke.putArgument("bypass", new Boolean(defaultBypassMode));
		return argumentsForInvoke;
	}
    /**
     * The address, boxed as a Long, is the only key.
     */
    private static Arguments prepareArgumentsForFindPartyName(long ipAddress) {
		Arguments argumentsForInvoke = new Arguments();
		argumentsForInvoke.putArgument("ipAddress", new Long(ipAddress));
		return argumentsForInvoke;
	}
    /**
     * The default party name is the only key, under name.
     */
    private static Arguments prepareArgumentsForSetDefaultPartyName(String name) {
		Arguments argumentsForInvoke = new Arguments();
		argumentsForInvoke.putArgument("name", name);
		return argumentsForInvoke;
	}
    /**
     * Sets task to Long 0 and passes the names, with no values.
     */
    private static Arguments prepareArgumentsForGetTuneables(String[] names) {
		Arguments argumentsForInvoke = new Arguments();
		argumentsForInvoke.putArgument("task", new Long(0));
		argumentsForInvoke.putArgument("names", names);
		return argumentsForInvoke;
	}
    /**
     * Sends slot as Long 0 with lutName and key. It is shared by get and remove.
     */
    private static Arguments prepareArgumentsForGetLookupValue(String lutName, String key) {
		Arguments argumentsForInvoke = new Arguments();
		argumentsForInvoke.putArgument("slot", new Long(0));
		argumentsForInvoke.putArgument("lutName", lutName);
		argumentsForInvoke.putArgument("key", key);
		return argumentsForInvoke;
	}
    /**
     * Adds value to the get helper's keys. It is shared by insert, replace and overwrite.
     */
    private static Arguments prepareArgumentsForInsertLookupValue(String lutName
            , String key, String value) {
		Arguments argumentsForInvoke = new Arguments();
		argumentsForInvoke.putArgument("slot", new Long(0));
		argumentsForInvoke.putArgument("lutName", lutName);
		argumentsForInvoke.putArgument("key", key);
		argumentsForInvoke.putArgument("value", value);
		return argumentsForInvoke;
	}
 
    /**
     * Sends slot as Long 0 and lutName only, so the whole named lookup is addressed.
     */
    private static Arguments prepareArgumentsForRemoveAllLookupValues(String lutName) {
		Arguments argumentsForInvoke = new Arguments();
		argumentsForInvoke.putArgument("slot", new Long(0));
		argumentsForInvoke.putArgument("lutName", lutName);
		return argumentsForInvoke;
	}
    
}
