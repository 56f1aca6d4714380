/*
 * Declares the calls a client can make to an SE device, grouped into general, party database,
 * handler, flow filter, lookup, formatter, notification and miscellaneous sections, and inherits
 * the SE constants by extending SEConstants. The device calls declare an Object result and may
 * throw WrapperException, so callers must cast or unpack every result themselves. The platform
 * tests, the flow filter partition extractors, the extract helpers near the end and
 * createIpPrefixLookupKey return typed values and declare no WrapperException. The types allow a
 * two-step read: call a query such as getFirmwareVersion, then hand its Object to the matching
 * helper such as extractFirmwareVersion.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.api.se.SEConstants;
import com.lorsaza.management.common.SparseArrayEntry;
import com.lorsaza.management.common.WrapperException;

import java.util.Vector;

/**
 * Defines all SE API methods.
 */
public interface SEApi extends SEConstants
{

	// --- General API methods ---
	Object restartSEManagementAgent() throws WrapperException;
	Object getSESliApplicationDirectory() throws WrapperException;
	/**
	 * swapApplication and installFirmwarePackage each take a file name plus a boolean restart
	 * flag, while installUmPackage takes only the file name, so its signature offers no restart
	 * choice.
	 */
	Object swapApplication(String fileName, boolean forceRestart) throws WrapperException;
	Object assignApplication(String applicationName) throws WrapperException;
	Object clearGmacCounters(int gmacNumber) throws WrapperException;
	Object clearRucHardwareCounters() throws WrapperException;
	Object deleteFile(String fileName) throws WrapperException;
	Object getLinkState(int portNumber) throws WrapperException;
	Object getAssignedApplication() throws WrapperException;
	Object getAssignedApplicationInfo() throws WrapperException;
	/**
	 * The sparse entries arrive as a typed SparseArrayEntry array for the tuneable named by
	 * arrayName, unlike setTuneables, which takes untyped name and value arrays.
	 */
	Object setTunableSequencialSparseArrayEntries(String arrayName, SparseArrayEntry[] sparseArray) throws WrapperException;
	Object getChangedTuneables() throws WrapperException;
	Object getConnectionMode() throws WrapperException;
	Object getCurrentXMLSection() throws WrapperException;
	Object getDNSArray() throws WrapperException;
	Object getDNSEnabled() throws WrapperException;
	Object getFirmwareVersion() throws WrapperException;
	Object getFreeDiskSpace() throws WrapperException;
	Object getGigabitBandwidth(int gmacNumber) throws WrapperException;
	Object getGigabitQueueBandwidth(int gmacNumber, int queueNumber) throws WrapperException;
	Object getGmacCounters(int gmacNumber) throws WrapperException;
	Object getHardwareVersion() throws WrapperException;
	Object getMaxNumberOfGigabitQueue() throws WrapperException;
	Object getRucCounters() throws WrapperException;
	Object getRucHardwareCounters() throws WrapperException;
	Object getSNMPEnabled() throws WrapperException;
	Object getTelnetEnabled() throws WrapperException;
	/**
	 * getTuneables reads several tuneables by name in one call and getSingleTuneable reads one;
	 * extractTuneables turns an Object result into a String array.
	 */
	Object getTuneables(String[] names) throws WrapperException;
	Object getSingleTuneable(String name) throws WrapperException;
	Object installFirmwarePackage(String fileName, boolean restart) throws WrapperException;
	Object installUmPackage(String fileName) throws WrapperException;
	/**
	 * The isValid checks are declared like the other device calls, returning Object and throwing
	 * WrapperException rather than returning boolean, so their answer needs unpacking before it
	 * can drive a branch.
	 */
	Object isValidGigabitBandwidth(int bandwidth) throws WrapperException;
	Object isValidGigabitBurstSize(int value) throws WrapperException;
	Object isValidGigabitQueueNumber(int value) throws WrapperException;
	Object openPackageFile(String packageName, String fileName) throws WrapperException;
	Object setPackageVersion(String packageName, String version) throws WrapperException;
	Object unsetPackageVersion(String packageName) throws WrapperException;
	Object getSystemOperationalStatus() throws WrapperException;
	/**
	 * rebootSE takes its mode as a plain int, so the type system does not limit it to valid modes.
	 */
	Object rebootSE(int rebootMode) throws WrapperException;
	/**
	 * runCliConfScript and runCliScript share one signature: a script file name, then
	 * continueOnError, then echoCommands, and the two booleans can be swapped without a compile
	 * error.
	 */
	Object runCliConfScript(String fileName, boolean continueOnError, boolean echoCommands) throws WrapperException;
	Object runCliScript(String fileName, boolean continueOnError, boolean echoCommands) throws WrapperException;
	/**
	 * The two dbGetInterface overloads differ only by the extra int physicalPort, so a call with
	 * just a port name selects the shorter form.
	 */
	Object dbGetInterface(String portName) throws WrapperException;
	Object dbGetInterface(String portName, int physicalPort) throws WrapperException;
	Object flashToDefault() throws WrapperException;
	Object getSystemOperationModeOnFailureRecovery() throws WrapperException;
	Object setSystemOperationModeOnFailureRecovery(boolean mode) throws WrapperException;
	/**
	 * getPlatform returns an Object while the platform tests below take a String, so its result
	 * must become a String before it can be tested.
	 */
	Object getPlatform() throws WrapperException;
    Object getvSCEFlavorType() throws WrapperException;
    /**
     * The platform tests take a platform String, return a plain boolean and declare no checked
     * exception, so callers need no WrapperException handling around them.
     */
    public boolean isSE100(String platform);
    public boolean isSE1000(String platform);
    public boolean isSE200(String platform);
    public boolean isSE2000(String platform);
    public boolean isSOL10(String platform);
    public boolean isSOL100(String platform);
    public boolean isSOL2000(String platform);
    public boolean isSOL8000(String platform);
    public boolean isSCE8000(String platform);
    public boolean isSOL10000(String platform);
    public boolean isSCE10000(String platform);
    public boolean isvSCE(String platform);
    public boolean isSolNmeApa(String platform);
	Object setEnabledCfg(boolean flag) throws WrapperException;
	Object getEnabledCfg() throws WrapperException;
	Object getCurrentEnabledStatus() throws WrapperException;
	Object setTxMarkingMode(int mode) throws WrapperException;
	Object getTxMarkingMode() throws WrapperException;
	Object resetTxMarkingTable() throws WrapperException;
	/**
	 * The Tx marking table is addressed by int row and column numbers, and setTxMarkingTableEntry
	 * writes a single int cell at that position.
	 */
	Object getTxMarkingTableEntry(int rowNumber, int columnNumber) throws WrapperException;
	Object setTxMarkingTableEntry(int rowNumber, int columnNumber, int value) throws WrapperException;
	Object saveAllConfigurationData() throws WrapperException;
	Object saveApplicationConfigurationData() throws WrapperException;
	/**
	 * This overload adds a target file name and append and overwrite flags to the no-argument save
	 * above; the run calls for party, mapping and vars database files take the same three
	 * arguments.
	 */
	Object saveApplicationConfigurationData(String fileName, boolean append, boolean overwrite) throws WrapperException;
	Object saveGeneralConfigurationData() throws WrapperException;
	Object saveGeneralConfigurationDataLowerPriority() throws WrapperException;
	/**
	 * getNumOfOpenFlows takes its direction as a String rather than an int or enum, so an unknown
	 * direction is not caught at compile time.
	 */
	Object getNumOfOpenFlows(String direction) throws WrapperException;
	Object getNumOfParties() throws WrapperException;
	Object setConnectionMode(boolean connectionMode) throws WrapperException;
	Object setDNSArray(String[] dnsArray) throws WrapperException;
	Object setDNSEnabled(boolean enabled) throws WrapperException;
	/**
	 * setGigabitBandwidth passes a bandwidth and a burst size together;
	 * extractGigabitBandwidthKbps and extractGigabitBandwidthBurst each turn an Object into one
	 * int of that pair.
	 */
	Object setGigabitBandwidth(int gmacNumber, int bandwidth, int burstSize) throws WrapperException;
	Object setGigabitQueueBandwidth(int gmacNumber, int queueNumber, int bandwidth, int burstSize) throws WrapperException;
	Object setSNMPEnabled(boolean enabled) throws WrapperException;
	Object setTelnetEnabled(boolean enabled) throws WrapperException;
	/**
	 * setTuneables takes the names and the values as two separate arrays, with values typed Object
	 * so each value can be of a different type.
	 */
	Object setTuneables(String[] names, Object[] values) throws WrapperException;
	Object unassignApplication() throws WrapperException;

	// --- Party Database API methods ---
	Object clearPartyDatabase() throws WrapperException;
	/**
	 * Three findPartyName overloads are chosen by argument type: a long handler id, an IP and mask
	 * String pair, or an int VLAN; an int literal such as findPartyName(5) binds to the VLAN
	 * overload, so a handler id must be passed as a long, for example 5L.
	 */
	Object findPartyName(long handlerId) throws WrapperException;
	Object getAllPartyNames() throws WrapperException;
	Object getChangedPartyTuneables(String partyName) throws WrapperException;
	Object getChangedPartyTuneablesNames(String partyName) throws WrapperException;
	Object getChangedTuneablesNames() throws WrapperException;
	Object getDefaultPartyName() throws WrapperException;
	Object setDefaultPartyName(String partyName) throws WrapperException;
	Object getPartySingleTunable(String partyName, String tuneableName) throws WrapperException;
	Object getPartyDataBaseStatistics() throws WrapperException;
	Object getPartyIpMappings(String partyName) throws WrapperException;
	Object getPartyMappings(String partyName) throws WrapperException;
	/**
	 * removeParty takes three booleans after the name, in the order checkOnly, notifySM, reject;
	 * swapping any two still compiles, so argument order must be checked by hand.
	 */
	Object removeParty(String partyName, boolean checkOnly, boolean notifySM,boolean reject) throws WrapperException;
	/**
	 * updateParty takes both IP and VLAN mappings as String arrays, whereas addMappingsToParty
	 * takes VLANs as an int array and IP masks in a separate array.
	 */
	Object updateParty(String partyName, boolean enabled, boolean padlock, String[] ipMappings, String[] vlanMappings, boolean removeAllMappings) throws WrapperException;
	Object getPartyMeters(String partyName, String[] meterNames) throws WrapperException;
	/**
	 * committedRates and peakRates are both long arrays, so passing them in the wrong order still
	 * compiles.
	 */
	Object setPartyMeters(String partyName, String[] meterNames, long[] committedRates, long[] peakRates, boolean applyArray) throws WrapperException;
	Object getNumberOfCommitedRateBytesDropped(String partyName, String[] meterNames) throws WrapperException;
	Object getAllPartyViewablesValues(String partyName) throws WrapperException;
	Object getPartyViewablesValues(String partyName, String[] names) throws WrapperException;
	Object getViewablesValues(String[] names) throws WrapperException;
	Object getAllViewablesValues() throws WrapperException;
	/**
	 * ipMappings and ipMasks are both String arrays and modifyVars and isPadlocked are both
	 * booleans, so swapped arguments here also compile without complaint.
	 */
	Object addMappingsToParty(String partyName, String[] ipMappings, String[] ipMasks, int[] vlanMappings, boolean modifyVars, boolean isPadlocked) throws WrapperException;
	/**
	 * The two mapping removal calls end with checkOnly then force, both booleans, so their order
	 * is not checked by the compiler.
	 */
	Object removePartyIpRangeMappings(String[] ipMappings, String[] ipMasks, boolean checkOnly, boolean force) throws WrapperException;
	Object removePartyVlanMappings(int[] vlanMappings, boolean checkOnly, boolean force) throws WrapperException;
	Object findPartyName(String ipMapping, String ipMask) throws WrapperException;
	Object findPartyName(int vlanMapping) throws WrapperException;
	Object setPartyCpuNumber(String partyName, int cpuNumber, boolean checkOnly) throws WrapperException;
	Object resetPartyCpuAndSlot(String partyName, boolean checkOnly) throws WrapperException;
	Object getPartyCpuNumber(String partyName) throws WrapperException;
	Object removeAllPartyMappings(String partyName, boolean removeIpMappings, boolean removeVlanMappings) throws WrapperException;
	/**
	 * savePartyDB takes no arguments, while the three backup calls below take a file name and an
	 * overwrite flag but, unlike the run calls, no append flag.
	 */
	Object savePartyDB() throws WrapperException;
	Object runPartyDatabaseFile(String fileName, boolean append, boolean overwrite) throws WrapperException;
	Object runMappingDatabaseFile(String fileName, boolean append, boolean overwrite) throws WrapperException;
	Object runVarsDatabaseFile(String fileName, boolean append, boolean overwrite) throws WrapperException;
	Object backupPartyDatabaseFile(String fileName, boolean overwrite) throws WrapperException;
	Object backupMappingDatabaseFile(String fileName, boolean overwrite) throws WrapperException;
	Object backupVarsDatabaseFile(String fileName, boolean overwrite) throws WrapperException;

	// --- Handler API methods ---
	Object getHandlerId(long module, String name) throws WrapperException;
	/**
	 * The handler runners differ in scope: runGlobalHandler takes an event type and a byte
	 * direction, runDefaultPartyHandler a direction, and runPartyHandler a party name; all three
	 * take String parameters and a long handlerId.
	 */
	Object runGlobalHandler(long applicationId, long eventType, byte direction, String[] parameters, long handlerId) throws WrapperException;
	Object runDefaultPartyHandler(long applicationId, byte direction, String[] parameters, long handlerId) throws WrapperException;
	Object runPartyHandler(long applicationId, String partyName, String[] parameters, long handlerId) throws WrapperException;

	// --- Flow Filter API methods ---
	Object getAllNonDefaultFlowFilterLines() throws WrapperException;
	Object getFlowFilterDefaultMode() throws WrapperException;
	/**
	 * getFlowFilterLines and getFragmentedLookupTable read a window given by a starting line
	 * number and a line count, so a large table can be read in pieces by advancing the start by
	 * numLines, for example s, s+100, s+200 with numLines 100.
	 */
	Object getFlowFilterLines(int startingLineNumber, int numLines) throws WrapperException;
	Object getMaxNumberOfFlowFilterRules() throws WrapperException;
	Object resetFlowFilter() throws WrapperException;
	/**
	 * allowDrop and allowBypass are two booleans in that order; each of the two settings has its
	 * own extract helper below.
	 */
	Object setFlowFilterDefaultMode(boolean allowDrop, boolean allowBypass) throws WrapperException;
	/**
	 * setFlowFilterLines takes a raw Vector, so the element type of the lines is not checked at
	 * compile time.
	 */
	Object setFlowFilterLines(Vector lines) throws WrapperException;
	Object getFlowFilterApplicativePartitionInfo(String[] partitionNames) throws WrapperException;
	Object addFlowFilterApplicativePartitions(String[] partitionNames,int[] minRules) throws WrapperException;
	/**
	 * This overload adds maxRules to the minimum-only form; minRules and maxRules are both int
	 * arrays, so swapping them still compiles.
	 */
	Object addFlowFilterApplicativePartitions(String[] partitionNames,int[] minRules,int[] maxRules) throws WrapperException;
    Object clearFlowFilterApplicativePartitions() throws WrapperException;
    Object clearRulesOfFlowFilterApplicativePartitions(String[] partitionNames)  throws WrapperException;

    /**
     * Each partition extractor pulls one field, minimum rules, maximum rules, name or available
     * rules, out of an untyped Object and declares no WrapperException.
     */
    int extractFlowFilterApplicativePartitionMinRule(Object rcv);
    int extractFlowFilterApplicativePartitionMaxRule(Object rcv);
    String extractFlowFilterApplicativePartitionName(Object rcv);
    int extractFlowFilterApplicativePartitionAvailableRules(Object rcv);


	// --- Lookup API methods ---
	Object matchLookupKey(String tableName, String value) throws WrapperException;
    /**
     * createIpPrefixLookupKey returns a String directly and its only declared failure is
     * NumberFormatException, which is unchecked and so needs no catch block.
     */
    String createIpPrefixLookupKey(String ip, String prefix) throws NumberFormatException;
	/**
	 * setLookupEntries takes values before keys, the opposite of insertLookupValue and the other
	 * single-entry calls, which take key then value; both are String arrays, so a swap still
	 * compiles.
	 */
	Object setLookupEntries(String tableName, String[] values, String[] keys) throws WrapperException;
	Object removeLookupEntries(String tableName, String[] keys) throws WrapperException;
	Object getAllLookupEntries(String tableName) throws WrapperException;
	Object getFragmentedLookupTable(String tableName, int startingLineNumber, int numLines) throws WrapperException;
	Object getLookupValue(String tableName, String key) throws WrapperException;
	Object insertLookupValue(String tableName, String key, String value) throws WrapperException;
	Object overwriteLookupValue(String tableName, String key, String value) throws WrapperException;
	Object removeAllLookupValues(String tableName) throws WrapperException;
	Object removeLookupValue(String tableName, String key) throws WrapperException;
	Object replaceLookupValue(String tableName, String key, String value) throws WrapperException;

	// --- Process Space Formatter API methods ---
	Object setFormatterStatus(boolean enabled) throws WrapperException;
	Object getFormatterStatus() throws WrapperException;
	/**
	 * setFormatterDestination takes an IP, a port and a long modeMask, while
	 * deleteFormatterDestination names a destination by IP and port only and
	 * getFormatterDestinationStatus by an int id.
	 */
	Object setFormatterDestination(String destinationIpAddress, int destinationPort, long modeMask) throws WrapperException;
	Object getFormatterDestination(long modeMask) throws WrapperException;
	Object getFormatterConnectionStatus() throws WrapperException;
	Object getFormatterCounters() throws WrapperException;
	Object clearFormatterCounters() throws WrapperException;
	Object deleteFormatterDestination(String destinationIpAddress, int destinationPort) throws WrapperException;
    Object getFormatterDestinationStatus(int destinationId) throws WrapperException;
    Object deleteAllFormatterDestinations() throws WrapperException;

	// --- Notification API methods ---
	Object setNotificationStatus(int[] notificationIds, boolean sendToPla) throws WrapperException;
	/**
	 * setNotificationStatus selects by notification id and setNotificationStatusByModules by
	 * module number; both take int arrays, so passing one kind to the other still compiles.
	 */
	Object setNotificationStatusByModules(int[] moduleNumbers, boolean sendToPla) throws WrapperException;
	Object setAllNotificationStatus(boolean sendToPla) throws WrapperException;
	Object getNotificationStatus(int[] notificationIds) throws WrapperException;
	Object getNextNonDefaultNotificationStatus(boolean startFromBeginning, int notificationId) throws WrapperException;
	Object getDefaultNotificationStatus() throws WrapperException;

	// --- Miscellaneous API methods ---
	Object getNativeCode(String commandLine) throws WrapperException;
	Object setWatchdogResetMode(boolean watchdogResetMode) throws WrapperException;
	Object getWatchdogResetMode() throws WrapperException;
	Object resetNonIpDefaultHandling() throws WrapperException;
	Object resetDefaultNonIpProtocolsHandling() throws WrapperException;
	Object resetNonIpProtocolsHandling(int protocol) throws WrapperException;
	Object setNonIpClass(int protocol, int classNumber) throws WrapperException;
	Object setNonIpDefaultClass(int classNumber) throws WrapperException;
	Object getNonIpClass(int protocol) throws WrapperException;
	Object getNonIpDefaultClass() throws WrapperException;
	Object setLoggerEnable(boolean enableLogger) throws WrapperException;
	Object getLoggerEnabled() throws WrapperException;
	Object setLoggerDeviceEnable(String device, boolean enableDevice) throws WrapperException;
	Object getLoggerDeviceEnabled(String device) throws WrapperException;
	Object setLoggerDeviceModuleCfg(String fileName, int value) throws WrapperException;
	Object getLoggerDeviceModuleCfg(String fileName) throws WrapperException;
	/**
	 * Routes take addresses as long values rather than Strings; addIpRoute orders its arguments
	 * destination, gateway, mask, while testRoutingTable and applyRoutingTable order their arrays
	 * gateway, destination, mask, and since all are long a mix-up still compiles.
	 */
	Object addIpRoute(long destinationAddress, long gatewayAddress, long subnetMask) throws WrapperException;
	/**
	 * removeIpRoute and getIpRoutes identify routes by gateway and mask only, without the
	 * destination that addIpRoute takes.
	 */
	Object removeIpRoute(long gatewayAddress, long subnetMask) throws WrapperException;
	Object getIpRoutes(long gatewayAddress, long subnetMask) throws WrapperException;
	Object getNumOfIpRoutes() throws WrapperException;
	Object clearRoutingTable() throws WrapperException;
	/**
	 * testRoutingTable and applyRoutingTable share one signature, so the same three arrays can be
	 * passed to both.
	 */
	Object testRoutingTable(long[] gatewayAddresses, long[] destinationAddresses, long[] subnetMasks) throws WrapperException;
	Object applyRoutingTable(long[] gatewayAddresses, long[] destinationAddresses, long[] subnetMasks) throws WrapperException;
	/**
	 * Backup and restore of the Sli configuration take the same three arguments, so the values
	 * used for a backup can be reused for the restore.
	 */
	Object backupCurrentSliConfiguration(String fileName, String title, boolean modifyVars) throws WrapperException;
	Object restoreCurrentSliConfiguration(String fileName, String title, boolean modifyVars) throws WrapperException;
	Object getPartyNotifications() throws WrapperException;
	/**
	 * setPartyNotifications takes three booleans in the order dbUpdate, partyCreated,
	 * partyRemoved, which the compiler cannot tell apart.
	 */
	Object setPartyNotifications(boolean dbUpdate, boolean partyCreated, boolean partyRemoved)  throws WrapperException;
	Object getExternalPartyNotifications() throws WrapperException;
	Object setExternalPartyNotifications(boolean mode, boolean direction) throws WrapperException;
	/**
	 * An unmapped range is given by start and end IPs as long values; getUnmappedRange and
	 * removeUnmappedRange identify a range by that same pair.
	 */
	Object addUnmappedRange(long startIpAddress, long endIpAddress, int nextVlan, String nextAppName, boolean allowGenerateChainedVars, String nextSessionName) throws WrapperException;
	Object getUnmappedRange(long startIpAddress, long endIpAddress) throws WrapperException;
	Object removeUnmappedRange(long startIpAddress, long endIpAddress) throws WrapperException;
	Object setAnonymousPartyAging(boolean aging ) throws WrapperException;
	Object getAnonymousPartyAgingDetails() throws WrapperException;
	Object setPartyAging(boolean mode) throws WrapperException;
	Object getPartyAgingDetails() throws WrapperException;
	/**
	 * Aging times are set as long timeouts, with separate no-argument ToDefault calls for the
	 * anonymous and the regular party aging times.
	 */
	Object setAnonymousPartyAgingTime(long timeout) throws WrapperException;
	Object setPartyAgingTime(long timeout) throws WrapperException;
	Object setAnonymousPartyAgingTimeToDefault() throws WrapperException;
	Object setPartyAgingTimeToDefault() throws WrapperException;
    Object removeAllIntroducedPartyMappings(boolean status)  throws WrapperException;
    Object removeAllIntroducedParties()  throws WrapperException;
	Object sendAllPullNotifications() throws WrapperException;
	Object setRemovePartyOnImplicitLogout(boolean removePartyOnImplicitLogout) throws WrapperException;
	Object getRemovePartyOnImplicitLogout() throws WrapperException;
	/**
	 * setPullRequestRetries takes a boolean, not a count.
	 */
	Object setPullRequestRetries(boolean retries) throws WrapperException;
	Object getPullRequestRetries() throws WrapperException;
	Object setSMConnectionState(boolean connectionState) throws WrapperException;
	Object getSMConnectionState() throws WrapperException;
	Object  getSmConnectionFailAction() throws WrapperException;
	/**
	 * The fail action setter takes an int, and extractSmConnectionFailAction also returns an int.
	 */
	Object setSmConnectionFailAction(int true_if_drop   ) throws WrapperException;
	/**
	 * partySetLogoutRetry takes enable, then retryImplicitLogout, then retryExplicitLogout, all
	 * booleans whose order is not checked.
	 */
	Object partySetLogoutRetry(boolean enable, boolean retryImplicitLogout , boolean retryExplicitLogout ) throws WrapperException;
	Object isRedundancyStatusActive() throws WrapperException;


    // Extraction helper functions
    int extractSmConnectionFailAction(Object rcv);
    /**
     * Each extract helper takes the Object a query returns and gives back a typed value, and none
     * declares WrapperException.
     */
    String extractAssignedApplication(Object rcv);
    boolean extractConnectionMode(Object rcv);
    String extractFirmwareVersion(Object rcv);
    /**
     * extractFFValuesFromRucCounters returns a long array while extractRucCounters returns a raw
     * Vector, two typed forms drawn from an Object input.
     */
    long[] extractFFValuesFromRucCounters(Object rcv);
    int extractFreeDiskSpace(Object rcv);
    int extractGigabitBandwidthBurst(Object rcv);
    int extractGigabitBandwidthKbps(Object rcv);
    int extractGigabitQueueBandwidthBurst(Object rcv);
    int extractGigabitQueueBandwidthKbps(Object rcv);
    boolean extractGmacAutoNegotiaionMode(Object rcv);
    String extractHardwareVersion(Object rcv);
    int extractMaxNumberOfGigabitQueue(Object rcv);
    /**
     * The raw Vectors returned here and by the lookup, party name and tuneable helpers carry no
     * element type, so callers cast each element.
     */
    Vector extractRucCounters(Object rcv);
    String[] extractDNSArray(Object rcv);
    boolean extractDNSEnabled(Object rcv);
    boolean extractFlowFilterDefaultModeDrop(Object rcv);
    boolean extractFlowFilterDefaultModeBypass(Object rcv);
    Vector extractAllLookupEntries(Object rcv);
    String extractLookupValue(Object rcv);
    String extractDefaultGateWay(Object rcv);
    String extractManagementPortDataIpAddress(Object rcv);
    String extractManagementPortDataSubnetMask(Object rcv);
    Vector extractAllPartyNames(Object rcv);
    Vector extractChangedPartyTuneables(Object rcv);
    String extractDefaultPartyName(Object rcv);
    Vector extractPartyIpMappings(Object rcv);
    boolean extractSNMPEnabled(Object rcv);
    boolean extractTelnetEnabled(Object rcv);
    Vector extractChangedTuneables(Object rcv);
    /**
     * extractCurrentXMLSection returns raw bytes rather than a String, so any character decoding
     * is left to the caller.
     */
    byte[] extractCurrentXMLSection(Object rcv);
    String[] extractTuneables(Object rcv);
    int extractClassValueForNonTcpUdpIp(Object rcv);
}
