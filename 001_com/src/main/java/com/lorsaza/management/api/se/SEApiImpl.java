/*
 * Gives one facade over the device's management operations by forwarding most calls to one of
 * twenty domain helpers: cards, parties, tuneables, counters, tasks, file system, network, DNS,
 * SNMP, Telnet, flow filter, lookup tables, packages, box, notifications, configuration,
 * formatter, watchdog, logger and routing table. The constructor builds every helper around the
 * same dispatcher that the base class receives, so all of them share that one dispatcher. Query
 * methods mostly return an untyped Object. The extract methods take such an Object and turn it
 * into a typed value through a helper, so a caller first makes the query and then passes its
 * result to an extract method. A few platform queries skip the helpers and invoke the agent MBean
 * by name through the inherited invoke method, and a static print method writes results to
 * standard output.
 */
package com.lorsaza.management.api.se;

import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.SparseArrayEntry;
import com.lorsaza.management.common.WrapperException;

import java.util.ArrayList;
import java.util.Vector;

import javax.management.ObjectName;

/**
 * Its instance state is only the helper references, which are set once in the constructor. No
 * method here synchronizes, and each call's result and exceptions come straight from the helper or
 * from invoke.
 */
public class SEApiImpl extends BaseApi implements SEApi {
	/**
	 * Held as a plain string literal, so this constant exists without the named class being
	 * loaded.
	 */
	public static final String ARGUMENTS_CLASS_NAME = "com.lorsaza.management.framework.functionality.Arguments";
	/**
	 * Taken from the runtime class of an empty String array. The JVM names that class
	 * "[Ljava.lang.String;", which is the form a String[] type takes wherever type names are given
	 * as strings.
	 */
	public static final String STRING_ARRAY_CLASS_NAME = new String[0]
			.getClass().getName();

	/**
	 * These are public, static and not final. They copy the MBeanNames references once, at class
	 * initialization. Reassigning one of them changes what later code here uses, but it does not
	 * touch the MBeanNames field it came from.
	 */
	public static ObjectName FUNCTIONALITY_OBJECT_NAME = MBeanNames.FUNCTIONALITY;
	public static ObjectName SE_ABSTRACTION_OBJECT_NAME = MBeanNames.SE_ABSTRUCTION;
        /**
         * This is the target of the direct invoke calls in isSCE8k, isSCE10k and the no-argument
         * isvSCE.
         */
        public static ObjectName SMM_AGENT_OBJECT_NAME = MBeanNames.SMM_AGENT;

	/**
	 * Every helper below is created in the constructor from the same dispatcher and is never
	 * reassigned in this class, so each stays non-null for the life of the object.
	 */
	private CardsApi cardsApi;
	private PartyApi partyApi;
	private TuneablesApi tuneablesApi;
	private CountersApi countersApi;
	private TasksApi tasksApi;
	private FileSystemApi fileSystemApi;
	/**
	 * Here it is used only through its extract methods, which read the default gateway, the
	 * management port IP address and the subnet mask out of a result Object.
	 */
	private NetworkApi networkApi;
	private DNSApi dnsApi;
	private SNMPApi snmpApi;
	private TelnetApi telnetApi;
	private FlowFilterApi flowFilterApi;
	private LookupTableApi lookupTableApi;
	private PackageApi packageApi;
	private BoxApi boxApi;
    private JdmkApi jdmkApi;
    private ConfigurationApi confApi;
    private FormatterApi formatterApi;
    private WatchdogApi watchdogApi;
    private LoggerApi loggerApi;
    private RoutingTableApi routingTableApi;

	/**
	 * Passes the dispatcher to BaseApi first, as Java requires of a super call, and then builds
	 * each helper around it. A null dispatcher is not checked here, so it would be handed on to
	 * all twenty helpers.
	 */
	public SEApiImpl(Api dispatcher) {
		super(dispatcher);
		
		cardsApi = new CardsApi(dispatcher);
		partyApi = new PartyApi(dispatcher);
		tuneablesApi = new TuneablesApi(dispatcher);
		countersApi = new CountersApi(dispatcher);
		tasksApi = new TasksApi(dispatcher);
		fileSystemApi = new FileSystemApi(dispatcher);
		networkApi = new NetworkApi(dispatcher);
		dnsApi = new DNSApi(dispatcher);
		snmpApi = new SNMPApi(dispatcher);
		telnetApi = new TelnetApi(dispatcher);
		flowFilterApi = new FlowFilterApi(dispatcher);
		lookupTableApi = new LookupTableApi(dispatcher);
		packageApi = new PackageApi(dispatcher);
		boxApi = new BoxApi(dispatcher);
        jdmkApi = new JdmkApi(dispatcher);
        confApi = new ConfigurationApi(dispatcher);        
        formatterApi = new FormatterApi(dispatcher);
        watchdogApi = new WatchdogApi(dispatcher);
        loggerApi = new LoggerApi(dispatcher);
        routingTableApi = new RoutingTableApi(dispatcher);
	}

	/**
	 * Like most methods below, this one is a one-line delegation. The returned Object is whatever
	 * the helper produces, and any WrapperException propagates unchanged.
	 */
	public Object restartSEManagementAgent() throws WrapperException {
		return boxApi.restartSEManagementAgent();
	}

	public Object getSESliApplicationDirectory() throws WrapperException {
		return fileSystemApi.getSESliApplicationDirectory();
	}

	/**
	 * stopOnError is forwarded as given; the task helper alone decides how a failure part way
	 * through the swap is handled.
	 */
	public Object swapApplication(String applicationFilename, boolean stopOnError) throws WrapperException {
		return tasksApi.swapApplication(applicationFilename, stopOnError);
	}

	/**
	 * Differs from assignApplication only in which task helper method it calls. The filename is
	 * passed through untouched in both.
	 */
	public Object assignApplicationFromApplicationsDir(String applicationFilename) throws WrapperException {
		return tasksApi.assignApplicationFromApplicationsDir(applicationFilename);
	}

	public Object getFirmwarePackageFilesInformation() throws WrapperException {
		return fileSystemApi.getFirmwarePackageFilesInformation();
	}

	public Object assignApplication(String applicationFilename) throws WrapperException {
		return tasksApi.assignApplication(applicationFilename);
	}

	/**
	 * The port number is passed on without any range check in this class. getGmacCounters reads
	 * the same counters by the same port argument.
	 */
	public Object clearGmacCounters(int port) throws WrapperException {
		return countersApi.clearGmacCounters(port);
	}

	/**
	 * Start and end of a party database sync are separate calls. This class keeps no flag saying
	 * whether a start is pending, so pairing partyDBSyncStart with partyDBSyncEnd is up to the
	 * caller.
	 */
	public Object partyDBSyncStart() throws WrapperException {
		return partyApi.partyDBSyncStart();
	}

	public Object partyDBSyncEnd() throws WrapperException {
		return partyApi.partyDBSyncEnd();
	}

	/**
	 * bulkSize and both iteration values go through as given, so any position kept between calls
	 * is held by the caller. extractGetIntroducedBulkResults turns the returned Object into an
	 * ArrayList.
	 */
	public Object getIntroducedBulk(long bulkSize, long iterHigh, long iterLow) throws WrapperException {
		return partyApi.getIntroducedBulk(bulkSize, iterHigh, iterLow);
	}
	
	/**
	 * IPv6 counterpart of getIntroducedBulk with the same three arguments. Its result is read with
	 * extractGetIntroducedBulkIPv6Results.
	 */
	public Object getIntroducedBulkIPv6(long bulkSize, long iterHigh, long iterLow) throws WrapperException {
		return partyApi.getIntroducedBulkIPv6(bulkSize, iterHigh, iterLow);
	}

	/**
	 * The three flags go to the party helper unchanged, in the same order as received.
	 */
	public Object partySetLogoutRetry(boolean smConnUp, boolean hasState, boolean enable) throws WrapperException {
		return partyApi.partySetLogoutRetry(smConnUp, hasState, enable);
	}

	public Object isRedundancyStatusActive()  throws WrapperException {
		return boxApi.isRedundancyStatusActive();
	}

	public Object clearRucHardwareCounters() throws WrapperException {
		return countersApi.clearRucHardwareCounters();
	}

	/**
	 * Removes one application file by name. deleteAllApplicationsFromApplicationsDir below clears
	 * the whole directory, and deleteFile takes a full path instead.
	 */
	public Object deleteApplicationFromApplicationsDir(String sliFileName) throws WrapperException {
		return fileSystemApi.deleteApplicationFromApplicationsDir(sliFileName);
	}

	public Object deleteAllApplicationsFromApplicationsDir()  throws WrapperException {
		return fileSystemApi.deleteAllApplicationsFromApplicationsDir();
	}

	public Object deleteFile(String fullPath)  throws WrapperException {
		return fileSystemApi.deleteFile(fullPath);
	}

	/**
	 * The public name says state while the helper method says status. Only the name changes; the
	 * port is forwarded as given.
	 */
	public Object getLinkState(int port) throws WrapperException {
		return cardsApi.getLinkStatus(port);
	}

	/**
	 * This is one of three findPartyName overloads. This one takes a numeric IP address, while the
	 * others take an IP range with a mask, or a VLAN number.
	 */
	public Object findPartyName(long ipAddress) throws WrapperException {
		return partyApi.findPartyName(ipAddress);
	}

	/**
	 * beginIndex and numOfEntries are passed on unchecked to select part of a table.
	 * getAllLookupEntries asks for the whole table, and extractAllLookupEntries turns that result
	 * into a Vector.
	 */
	public Object getFragmentedLookupTable(String lookupName,
			int beginIndex, int numOfEntries) throws WrapperException {
		return lookupTableApi.getFragmentedLookupTable(lookupName, beginIndex, numOfEntries);
	}

	public Object getAllLookupEntries(String lookupName) throws WrapperException {
		return lookupTableApi.getAllLookupEntries(lookupName);
	}

	public Object getAllNonDefaultFlowFilterLines() throws WrapperException {
		return flowFilterApi.getAllNonDefaultFlowFilterLines();
	}

	public Object getAllPartyNames() throws WrapperException {
		return partyApi.getAllPartyNames();
	}

	/**
	 * The public name ends in Info, but the call goes to the helper's getAssignedApplicationData.
	 */
	public Object getAssignedApplicationInfo()  throws WrapperException {
		return tasksApi.getAssignedApplicationData();
	}

	public Object getAssignedApplication() throws WrapperException {
		return tasksApi.getAssignedApplication();
	}

	public Object getChangedPartyTuneablesNames(String partyName) throws WrapperException {
		return partyApi.getChangedPartyTuneables(partyName);
	}

	public Object getChangedPartyTuneables(String partyName) throws WrapperException {
		return partyApi.getChangedPartyTuneables(partyName);
	}

	public Object getHandlerId(long taskNumber, String handlerName) throws WrapperException {
		return partyApi.getHandlerId(taskNumber, handlerName);
	}

	/**
	 * Of the three handler runners, this one is keyed by task number and traffic processor.
	 * runDefaultPartyHandler drops the task number, and runPartyHandler uses a party name instead
	 * of a traffic processor. inParams and outParamsNum are forwarded unchanged in all three.
	 */
	public Object runGlobalHandler(long taskNumber, long handlerIndex,
			byte trafficProcessor, String[] inParams, long outParamsNum)  throws WrapperException {
		return partyApi.runGlobalHandler(taskNumber, handlerIndex, trafficProcessor, inParams, outParamsNum);
	}

	public Object runDefaultPartyHandler(long handlerIndex, byte trafficProcessor,
			String[] inParams, long outParamsNum) throws WrapperException {
		return partyApi.runDefaultPartyHandler(handlerIndex, trafficProcessor, inParams, outParamsNum);
	}

	public Object runPartyHandler(long handlerIndex,
			String partyName, String[] inParams, long outParamsNum) throws WrapperException {
		return partyApi.runPartyHandler(handlerIndex, partyName, inParams, outParamsNum);
	}

	/**
	 * Sends the whole entry array for one tunable in a single helper call. The array is neither
	 * copied nor checked here.
	 */
	public Object setTunableSequencialSparseArrayEntries(String tunableName, SparseArrayEntry[] sparseArrayEntries) throws WrapperException {
		return tuneablesApi.setTunableSequencialSparseArrayEntries(tunableName, sparseArrayEntries);
	}

	/**
	 * The helper takes a party flag and a party name first, as the getSingleTunable calls below
	 * show. Passing false with an empty name asks for the global list rather than one party's
	 * list.
	 */
	public Object getChangedTuneablesNames() throws WrapperException {
		return tuneablesApi.getChangedTuneablesNames(false, "");
	}

	/**
	 * Its result is read with extractChangedTuneables, which returns a Vector.
	 */
	public Object getChangedTuneables() throws WrapperException {
		return tuneablesApi.getChangedTuneables();
	}

	public Object getConnectionMode() throws WrapperException {
		return cardsApi.getConnectionMode();
	}

	/**
	 * Paired with extractCurrentXMLSection, which turns the returned Object into a byte array.
	 */
	public Object getCurrentXMLSection() throws WrapperException {
		return tuneablesApi.getCurrentXMLSection();
	}

	public Object getDefaultPartyName() throws WrapperException {
		return partyApi.getDefaultPartyName();
	}

	/**
	 * The DNS list comes back as an Object. extractDNSArray turns it into a String array, and
	 * setDNSArray takes the same shape back.
	 */
	public Object getDNSArray() throws WrapperException {
		return dnsApi.getDNSArray();
	}

	public Object getDNSEnabled() throws WrapperException {
		return dnsApi.getDNSEnabled();
	}

	/**
	 * Paired with extractFirmwareVersion, which reads a String from the returned Object.
	 * getHardwareVersion and extractHardwareVersion work the same way.
	 */
	public Object getFirmwareVersion() throws WrapperException {
		return cardsApi.getFirmwareVersion();
	}

	public Object getFlowFilterDefaultMode() throws WrapperException {
		return flowFilterApi.getFlowFilterDefaultMode();
	}

	/**
	 * The two bounds go through unchecked. getAllNonDefaultFlowFilterLines fetches lines without
	 * any range.
	 */
	public Object getFlowFilterLines(int minRange, int maxRange) throws WrapperException {
		return flowFilterApi.getFlowFilterLines(minRange, maxRange);
	}

	public Object getFreeDiskSpace() throws WrapperException {
		return fileSystemApi.getFreeDiskSpace();
	}

	/**
	 * Read the result with extractGigabitBandwidthKbps and extractGigabitBandwidthBurst. Each of
	 * these pulls one int from the same Object.
	 */
	public Object getGigabitBandwidth(int port) throws WrapperException {
		return cardsApi.getGigabitBandwidth(port);
	}

	/**
	 * Queue-level version of getGigabitBandwidth, read with the two extractGigabitQueue methods.
	 * getMaxNumberOfGigabitQueue reports how many queues exist.
	 */
	public Object getGigabitQueueBandwidth(int port, int queue) throws WrapperException {
		return cardsApi.getGigabitQueueBandwidth(port, queue);
	}

	public Object getGmacCounters(int port) throws WrapperException {
		return countersApi.getGmacCounters(port);
	}

	public Object getHardwareVersion()  throws WrapperException {
		return cardsApi.getHardwareVersion();
	}

	public Object getLookupValue(String lookupName, String lookupKey) throws WrapperException {
		return lookupTableApi.getLookupValue(lookupName, lookupKey);
	}

	public Object getMaxNumberOfFlowFilterRules() throws WrapperException {
		return flowFilterApi.getMaxNumberOfFlowFilterRules();
	}

	public Object getMaxNumberOfGigabitQueue() throws WrapperException {
		return cardsApi.getMaxNumberOfGigabitQueue();
	}

	public Object getPartyDataBaseStatistics() throws WrapperException {
		return partyApi.getPartyDataBaseStatistics();
	}

	public Object getPartyIpMappings(String partyName) throws WrapperException {
		return partyApi.getPartyIpMappings(partyName);
	}

	public Object getPartyMappings(String partyName) throws WrapperException {
		return partyApi.getPartyMappings(partyName);
	}

	/**
	 * extractRucCounters reads this result as a Vector. The hardware counters from
	 * getRucHardwareCounters go to extractFFValuesFromRucCounters instead.
	 */
	public Object getRucCounters() throws WrapperException {
		return countersApi.getRucCounters();
	}

	public Object getRucHardwareCounters() throws WrapperException {
		return countersApi.getRucHardwareCounters();
	}

	public Object getSNMPEnabled() throws WrapperException {
		return snmpApi.getSNMPEnabled();
	}

	public Object getTelnetEnabled() throws WrapperException {
		return telnetApi.getTelnetEnabled();
	}

	/**
	 * false with an empty party name selects the global tuneable. getPartySingleTunable makes the
	 * same helper call with true and a party name.
	 */
	public Object getSingleTuneable(String tuneableName) throws WrapperException {
		return tuneablesApi.getSingleTunable(false, "", tuneableName);
	}
	
	/**
	 * The names array is forwarded as is. extractTuneables reads the result back as a String
	 * array.
	 */
	public Object getTuneables(String[] tuneableNames) throws WrapperException {
		return tuneablesApi.getTuneables(tuneableNames);
	}

	/**
	 * insertLookupValue, overwriteLookupValue and replaceLookupValue all take the same three
	 * strings. They differ only in which lookup helper method receives them.
	 */
	public Object insertLookupValue(String lookupName, String lookupKey, String lookupValue) throws WrapperException {
		return lookupTableApi.insertLookupValue(lookupName, lookupKey, lookupValue);
	}

	/**
	 * The reboot flag is forwarded. This method itself does not wait for or watch a restart.
	 */
	public Object installFirmwarePackage(String filename, boolean reboot) throws WrapperException {
		return packageApi.installFirmwarePackage(filename, reboot);
	}

	public Object installUmPackage(String filename) throws WrapperException {
		return packageApi.installUmPackage(filename);
	}

	/**
	 * This validator and the two below only forward their argument to the cards helper. Their
	 * arguments match what setGigabitBandwidth and setGigabitQueueBandwidth take.
	 */
	public Object isValidGigabitBandwidth(int bandwidth) throws WrapperException {
		return cardsApi.isValidGigabitBandwidth(bandwidth);
	}

	public Object isValidGigabitBurstSize(int burstSize) throws WrapperException {
		return cardsApi.isValidGigabitBurstSize(burstSize);
	}

	public Object isValidGigabitQueueNumber(int queue) throws WrapperException {
		return cardsApi.isValidGigabitQueueNumber(queue);
	}

	public Object openPackageFile(String filename,
			String outputDirectory) throws WrapperException {
		return packageApi.openPackageFile(filename, outputDirectory);
	}

	/**
	 * setPackageVersion and unsetPackageVersion address a package by the same packageID string.
	 */
	public Object setPackageVersion(String packageID,
			String versionString) throws WrapperException {
		return packageApi.setPackageVersion(packageID, versionString);
	}

	public Object unsetPackageVersion(String packageID)  throws WrapperException {
		return packageApi.unsetPackageVersion(packageID);
	}

	public Object overwriteLookupValue(String lookupName,
			String lookupKey, String lookupValue)  throws WrapperException {
		return lookupTableApi.overwriteLookupValue(lookupName, lookupKey, lookupValue);
	}

	public Object getSystemOperationalStatus() throws WrapperException {
		return boxApi.getSystemOperationalStatus();
	}

	/**
	 * The delay in seconds goes through as given, with no bounds check here.
	 */
	public Object rebootSE(int seconds) throws WrapperException {
		return boxApi.rebootSE(seconds);
	}

	/**
	 * runCliConfScript and runCliScript have identical parameters. haltAtErr and fileIsRelative
	 * are forwarded unchanged to different box helper methods.
	 */
	public Object runCliConfScript(String scriptFileName, boolean haltAtErr, boolean fileIsRelative) throws WrapperException {
		return boxApi.runCliConfScript(scriptFileName, haltAtErr, fileIsRelative);
	}

	public Object runCliScript(String scriptFileName, boolean haltAtErr, boolean fileIsRelative) throws WrapperException {
		return boxApi.runCliScript(scriptFileName, haltAtErr, fileIsRelative);
	}

	/**
	 * Two overloads: the second adds an int that is passed through alongside the name.
	 */
	public Object dbGetInterface(String name) throws WrapperException {
		return boxApi.dbGetInterface(name);
	}
	public Object dbGetInterface(String name,int val) throws WrapperException {
		return boxApi.dbGetInterface(name,val);
	}

	public Object flashToDefault() throws WrapperException {
		return boxApi.flashToDefault();
	}

	public Object getSystemOperationModeOnFailureRecovery() throws WrapperException {
		return boxApi.getSystemOperationModeOnFailureRecovery();
	}

	/**
	 * Sets the flag that getSystemOperationModeOnFailureRecovery reads back. Both go through the
	 * box helper.
	 */
	public Object setSystemOperationModeOnFailureRecovery(boolean isOperational) throws WrapperException {
		return boxApi.setSystemOperationModeOnFailureRecovery(isOperational);
	}

	public Object removeAllLookupValues(String lookupName) throws WrapperException {
		return lookupTableApi.removeAllLookupValues(lookupName);
	}

	public Object removeLookupValue(String lookupName, String lookupKey) throws WrapperException {
		return lookupTableApi.removeLookupValue(lookupName, lookupKey);
	}

	/**
	 * All four flags are forwarded in order. saveDB here plays the same role as in the other party
	 * mutators that take it.
	 */
	public Object removeParty(String partyName, boolean evenIfStatic, boolean removeAllIpEntries, boolean saveDB)  throws WrapperException {
		return partyApi.removeParty(partyName, evenIfStatic, removeAllIpEntries, saveDB);
	}

	public Object replaceLookupValue(String lookupName, String lookupKey, String lookupValue) throws WrapperException {
		return lookupTableApi.replaceLookupValue(lookupName, lookupKey, lookupValue);
	}

	public Object resetFlowFilter() throws WrapperException {
		return flowFilterApi.resetFlowFilter();
	}

	/**
	 * getSCEPlatform below makes the identical helper call, so the two return the same kind of
	 * Object.
	 */
	public Object getPlatform() throws WrapperException {
		return cardsApi.getPlatform();
	}
	
	/**
	 * Returns an Object for the flavor type. The static-looking isvSCE(String) test below works on
	 * a string the caller supplies instead.
	 */
	public Object getvSCEFlavorType() throws WrapperException {
		return cardsApi.getvSCEFlavorType();
	}
	
	
	
	/**
	 * These platform tests take a platform string the caller already holds and return a plain
	 * boolean. Unlike the Object-returning calls, they declare no WrapperException.
	 */
	public boolean isSOL10(String platformStr)
	{
		return cardsApi.isSOL10(platformStr);
	}

	public boolean isSOL100(String platformStr)
	{
		return cardsApi.isSOL100(platformStr);
	}

	public boolean isSOL2000(String platformStr)
	{
		return cardsApi.isSOL2000(platformStr);
	}

	public boolean isSOL8000(String platformStr)
	{
		return cardsApi.isSOL8000(platformStr);
	}

	public boolean isSCE8000(String platformStr)
	{
		return cardsApi.isSCE8000(platformStr);
	}

	public boolean isSOL10000(String platformStr)
	{
		return cardsApi.isSOL10000(platformStr);
	}

	public boolean isSCE10000(String platformStr)
	{
		return cardsApi.isSCE10000(platformStr);
	}

	public boolean isvSCE(String platformStr)
	{
		return cardsApi.isvSCE(platformStr);
	}
	
	public boolean isSolNmeApa(String platformStr)
	{
		return cardsApi.isSolNmeApa(platformStr);
	}	
	public boolean isSE10(String platformStr)
	{
		return cardsApi.isSE10(platformStr);
	}
	
	public boolean isSE200(String platformStr)
	{
		return cardsApi.isSE200(platformStr);
	}
	
	public boolean isSE2000(String platformStr)
	{
		return cardsApi.isSE2000(platformStr);
	}
	
	public boolean isSE100(String platformStr)
	{
		return cardsApi.isSE100(platformStr);
	}
	
	public boolean isSE1000(String platformStr)
	{
		return cardsApi.isSE1000(platformStr);
	}

	/**
	 * setEnabledCfg writes the value that getEnabledCfg reads back. getCurrentEnabledStatus is a
	 * separate helper call.
	 */
	public Object setEnabledCfg(boolean enableDisable) throws WrapperException {
		return cardsApi.setEnabledCfg(enableDisable);
	}

	public Object getEnabledCfg() throws WrapperException {
		return cardsApi.getEnabledCfg();
	}

	public Object getCurrentEnabledStatus() throws WrapperException {
		return cardsApi.getCurrentEnabledStatus();
	}

	/**
	 * The mode is an int passed through as given, and getTxMarkingMode reads it back.
	 */
	public Object setTxMarkingMode(int mode)  throws WrapperException {
		return cardsApi.setTxMarkingMode(mode);
	}

	public Object getTxMarkingMode() throws WrapperException {
		return cardsApi.getTxMarkingMode();
	}

	/**
	 * Resets the whole table, whose single entries are addressed by the pair of colour and DSCP
	 * class in the two methods below.
	 */
	public Object resetTxMarkingTable()  throws WrapperException {
		return cardsApi.resetTxMarkingTable();
	}

	public Object getTxMarkingTableEntry(int color, int dscpClass) throws WrapperException {
		return cardsApi.getTxMarkingTableEntry(color, dscpClass);
	}

	/**
	 * Writes a ToS value at the given colour and DSCP class pair. getTxMarkingTableEntry reads an
	 * entry using the same two keys.
	 */
	public Object setTxMarkingTableEntry(int color, int dscpClass, int tosValue)  throws WrapperException {
		return cardsApi.setTxMarkingTableEntry(color, dscpClass, tosValue);
	}
	
	/**
	 * saveAllConfigurationData, saveApplicationConfigurationData and saveGeneralConfigurationData
	 * each map to the configuration helper method of the same name.
	 */
	public Object saveAllConfigurationData() throws WrapperException {
		return confApi.saveAllConfigurationData();
	}
	
	public Object saveApplicationConfigurationData() throws WrapperException {
		return confApi.saveApplicationConfigurationData();
	}
	
	/**
	 * Overload that names the output file. nonDefaultOnly and pathIsAbsolute are forwarded
	 * unchanged.
	 */
	public Object saveApplicationConfigurationData(String filename, boolean nonDefaultOnly, boolean pathIsAbsolute) throws WrapperException {
		return confApi.saveApplicationConfigurationData(filename, nonDefaultOnly, pathIsAbsolute);
	}
	
	public Object saveGeneralConfigurationData() throws WrapperException {
		return confApi.saveGeneralConfigurationData();
	}
	
	public Object saveGeneralConfigurationDataLowerPriority() throws WrapperException {
		return confApi.saveGeneralConfigurationDataLowerPriority();
	}
	
	/**
	 * Takes the same three arguments as restoreCurrentSliConfiguration, so the filenames used here
	 * can be given again there.
	 */
	public Object backupCurrentSliConfiguration(String applicationBackupFilename, String partyBackupFilename, boolean relativePaths) throws WrapperException {
		return confApi.backupCurrentSliConfiguration(applicationBackupFilename, partyBackupFilename, relativePaths);
	}
	
	public Object restoreCurrentSliConfiguration(String applicationBackupFilename, String partyBackupFilename, boolean relativePaths) throws WrapperException {
		return confApi.restoreCurrentSliConfiguration(applicationBackupFilename, partyBackupFilename, relativePaths);
	}

	public Object getNumOfOpenFlows(String partyName) throws WrapperException {
		return partyApi.getNumOfOpenFlows(partyName);
	}

	public Object getNumOfParties() throws WrapperException {
		return partyApi.getNumOfParties();
	}

	/**
	 * Takes a boolean. extractConnectionMode reads getConnectionMode's result back as a boolean.
	 */
	public Object setConnectionMode(boolean mode) throws WrapperException {
		return cardsApi.setConnectionMode(mode);
	}

	public Object setDefaultPartyName(String name) throws WrapperException {
		return partyApi.setDefaultPartyName(name);
	}

	public Object setDNSArray(String[] dnsArray) throws WrapperException {
		return dnsApi.setDNSArray(dnsArray);
	}

	public Object setDNSEnabled(boolean flag) throws WrapperException {
		return dnsApi.setDNSEnabled(flag);
	}

	/**
	 * Both flags are set in one call. extractFlowFilterDefaultModeDrop and
	 * extractFlowFilterDefaultModeBypass read them back separately from getFlowFilterDefaultMode's
	 * result.
	 */
	public Object setFlowFilterDefaultMode(boolean defaultDropMode, boolean defaultBypassMode)  throws WrapperException {
		return flowFilterApi.setFlowFilterDefaultMode(defaultDropMode, defaultBypassMode);
	}

	/**
	 * The raw Vector is passed as is; no element type is enforced in this class.
	 */
	public Object setFlowFilterLines(Vector lines) throws WrapperException {
		return flowFilterApi.setFlowFilterLines(lines);
	}

	/**
	 * The port, bandwidth and burst size go through unchecked; the isValid methods above cover the
	 * same bandwidth and burst values.
	 */
	public Object setGigabitBandwidth(int port, int bandwidth, int burstSize) throws WrapperException {
		return cardsApi.setGigabitBandwidth(port, bandwidth, burstSize);
	}

	public Object setGigabitQueueBandwidth(int port, int queue, int bandwidth, int burstSize) throws WrapperException {
		return cardsApi.setGigabitQueueBandwidth(port, queue, bandwidth, burstSize);
	}

	public Object setSNMPEnabled(boolean flag) throws WrapperException {
		return snmpApi.setSNMPEnabled(flag);
	}

	public Object setTelnetEnabled(boolean flag) throws WrapperException {
		return telnetApi.setTelnetEnabled(flag);
	}

	/**
	 * Names and values travel as two separate arrays and are not checked against each other's
	 * length here.
	 */
	public Object setTuneables(String[] tuneableNames, Object[] tuneableValues) throws WrapperException {
		return tuneablesApi.setTuneables(tuneableNames, tuneableValues);
	}

	public Object unassignApplication() throws WrapperException {
		return tasksApi.unassignApplication();
	}

	/**
	 * Both create flags and saveDB are forwarded. tuneableNames and tuneableValues are separate
	 * arrays with no length check in this class.
	 */
	public Object updateParty(String partyName,
			boolean createIfNotExists, boolean createStaticIfNotExists,
			String[] tuneableNames, String[] tuneableValues, boolean saveDB)  throws WrapperException {
		return partyApi.updateParty(partyName, createIfNotExists, createStaticIfNotExists, tuneableNames, tuneableValues, saveDB);
	}

	public Object getPartyMeters(String partyName, String[] meterNames)  throws WrapperException {
		return partyApi.getPartyMeters(partyName, meterNames);
	}

	/**
	 * meterNames, committedRates and peakRates are parallel arrays passed without any length check
	 * here.
	 */
	public Object setPartyMeters(String partyName, String[] meterNames,
			long[] committedRates, long[] peakRates, boolean saveDB) throws WrapperException {
		return partyApi.setPartyMeters(partyName, meterNames, committedRates, peakRates, saveDB);
	}

	public Object getNumberOfCommitedRateBytesDropped(String partyName, String[] meterNames) throws WrapperException {
		return partyApi.getNumberOfCommitedRateBytesDropped(partyName, meterNames);
	}

	public Object getAllPartyViewablesValues(String partyName) throws WrapperException {
		return partyApi.getAllPartyViewablesValues(partyName);
	}

	public Object getPartyViewablesValues(String partyName, String[] viewableNames) throws WrapperException {
		return partyApi.getPartyViewablesValues(partyName, viewableNames);
	}

	public Object getViewablesValues(String[] viewables) throws WrapperException {
		throw new RuntimeException("Not Implemented");
	}

	public Object getAllViewablesValues() throws WrapperException {
	    throw new RuntimeException("Not Implemented");
	}

	/**
	 * partyState is a raw byte array handed to the party helper without copying here.
	 */
	public Object createParty(String partyName, boolean isStatic, byte[] partyState, String[] tuneableNames, String[] tuneableValues) throws WrapperException {
	    return partyApi.createParty(partyName, isStatic, partyState, tuneableNames, tuneableValues);
	}

	public Object getPartyState(String partyName) throws WrapperException {
		return partyApi.getPartyState(partyName);
	}

	/**
	 * ipArray, maskArray and vlanArray are forwarded together with no length comparison in this
	 * class.
	 */
	public Object addMappingsToParty(String partyName,
			String[] ipArray, String[] maskArray, int[] vlanArray, boolean isStatic, boolean saveDB) throws WrapperException {
		return partyApi.addMappingsToParty(partyName, ipArray, maskArray, vlanArray, isStatic, saveDB);
	}

	/**
	 * Removes mappings by IP range and mask pairs. removePartyVlanMappings does the same by VLAN
	 * number, and removeAllPartyMappings does it by party.
	 */
	public Object removePartyIpRangeMappings(String[] ipRanges, String[] masks, boolean isStatic, boolean saveDB)  throws WrapperException {
		return partyApi.removePartyIpRangeMappings(ipRanges, masks, isStatic, saveDB);
	}

	public Object removePartyVlanMappings(int[] vlans, boolean evenIfStatic, boolean saveDB) throws WrapperException {
		return partyApi.removePartyVlanMappings(vlans, evenIfStatic, saveDB);
	}

	public Object findPartyName(String ipRangs,
			String mask) throws WrapperException {
		return partyApi.findPartyName(ipRangs, mask);
	}

	public Object findPartyName(int vlan) throws WrapperException {
		return partyApi.findPartyName(vlan);
	}

	/**
	 * The CPU number is set per party. resetPartyCpuAndSlot clears it, and getPartyCpuNumber reads
	 * it.
	 */
	public Object setPartyCpuNumber(String partyName, int cpu, boolean saveDB) throws WrapperException {
		return partyApi.setPartyCpuNumber(partyName, cpu, saveDB);
	}

	public Object resetPartyCpuAndSlot(String partyName, boolean saveDB) throws WrapperException {
		return partyApi.resetPartyCpuAndSlot(partyName, saveDB);
	}

	public Object getPartyCpuNumber(String partyName) throws WrapperException {
		return partyApi.getPartyCpuNumber(partyName);
	}

	public Object removeAllPartyMappings(String partyName, boolean evenIfStatic, boolean saveDB) throws WrapperException {
		return partyApi.removeAllPartyMappings(partyName, evenIfStatic, saveDB);
	}

	public Object getPartyId(String partyName)   throws WrapperException {
		return partyApi.getPartyId(partyName);
	}

	/**
	 * Package-private, unlike its neighbours, so only code in this package can call it. It
	 * addresses a party by numeric id, such as the one getPartyId returns for a name.
	 */
	Object getPartyEntryData(int partyId,
			int entryIndex) throws WrapperException {
		return partyApi.getPartyEntryData(partyId, entryIndex);
	}

	/**
	 * Makes the same helper call as getSingleTuneable, but with true and the party name, so the
	 * value is read at party scope.
	 */
	public Object getPartySingleTunable(String partyName, String tunableName) throws WrapperException {
		return tuneablesApi.getSingleTunable(true, partyName, tunableName);
	}

	public Object savePartyDB() throws WrapperException {
		return partyApi.savePartyDB();
	}

	/**
	 * The run and backup methods for the party, mapping and vars database files share a pattern.
	 * Each takes a filename with an absolute-path flag, and the run methods add useBackup.
	 */
	public Object runPartyDatabaseFile(String filename, boolean isAbsolute, boolean useBackup)  throws WrapperException {
		return partyApi.runPartyDatabaseFile(filename, isAbsolute, useBackup);
	}

	public Object runMappingDatabaseFile(String filename, boolean isAbsolute, boolean useBackup)  throws WrapperException {
		return partyApi.runMappingDatabaseFile(filename, isAbsolute, useBackup);
	}

	public Object runVarsDatabaseFile(String filename, boolean isAbsolute, boolean useBackup)  throws WrapperException {
		return partyApi.runVarsDatabaseFile(filename, isAbsolute, useBackup);
	}

	public Object backupPartyDatabaseFile(String backupFileName, boolean isAbsolute)  throws WrapperException {
		return partyApi.backupPartyDatabaseFile(backupFileName, isAbsolute);
	}

	public Object backupMappingDatabaseFile(String backupFileName, boolean isAbsolute)  throws WrapperException {
		return partyApi.backupMappingDatabaseFile(backupFileName, isAbsolute);
	}

	public Object backupVarsDatabaseFile(String backupFileName, boolean isAbsolute) throws WrapperException {
		return partyApi.backupVarsDatabaseFile(backupFileName, isAbsolute);
	}

	public Object clearPartyDatabase() throws WrapperException {
		return partyApi.clearPartyDatabase();
	}

	public Object getPartyNotifications() throws WrapperException {
		return partyApi.getPartyNotifications();
	}

	/**
	 * The three notification flags are forwarded in order. getPartyNotifications reads the party
	 * side, and the external pair below handles two flags.
	 */
	public Object setPartyNotifications(boolean onSpawn, boolean onClose, boolean sendStateOnClose) throws WrapperException {
		return partyApi.setPartyNotifications(onSpawn, onClose, sendStateOnClose);
	}

	public Object getExternalPartyNotifications() throws WrapperException {
		return partyApi.getExternalPartyNotifications();
	}

	public Object setExternalPartyNotifications(boolean onClose, boolean sendStateOnClose) throws WrapperException {
		return partyApi.setExternalPartyNotifications(onClose, sendStateOnClose);
	}

	public Object addUnmappedRange(long ip, long mask, int templateId, String name, boolean enableAging, String managerName) throws WrapperException {
		return partyApi.addUnmappedRange(ip, mask, templateId, name, enableAging, managerName);
	}

	/**
	 * Shorter overload that passes an empty manager name to the helper. It is otherwise identical
	 * to the six-argument form above.
	 */
	public Object addUnmappedRange(long ip, long mask, int templateId, String name, boolean enableAging) throws WrapperException {
		return partyApi.addUnmappedRange(ip, mask, templateId, name, enableAging, "");
	}

	/**
	 * An unmapped range is addressed by the same ip and mask pair in add, remove and get.
	 */
	public Object removeUnmappedRange(long ip, long mask) throws WrapperException {
		return partyApi.removeUnmappedRange(ip, mask);
	}

	public Object getUnmappedRange(long ip, long mask) throws WrapperException {
		return partyApi.getUnmappedRange(ip, mask);
	}

	public Object setAnonymousPartyAging(boolean aging) throws WrapperException {
		return partyApi.setAnonymousPartyAging(aging);
	}

	public Object getAnonymousPartyAgingDetails() throws WrapperException {
		return partyApi.getAnonymousPartyAgingDetails();
	}

	public Object setPartyAging(boolean aging) throws WrapperException {
		return partyApi.setPartyAging(aging);
	}

	public Object getPartyAgingDetails() throws WrapperException {
		return partyApi.getPartyAgingDetails();
	}

	/**
	 * The aging time is given in minutes. The ToDefault methods below restore the helper's default
	 * instead of taking a value.
	 */
	public Object setAnonymousPartyAgingTime(long timeInMinutes) throws WrapperException {
		return partyApi.setAnonymousPartyAgingTime(timeInMinutes);
	}

	public Object setPartyAgingTime(long timeInMinutes) throws WrapperException {
		return partyApi.setPartyAgingTime(timeInMinutes);
	}

	public Object setAnonymousPartyAgingTimeToDefault() throws WrapperException {
		return partyApi.setAnonymousPartyAgingTimeToDefault();
	}

	public Object setPartyAgingTimeToDefault() throws WrapperException {
		return partyApi.setPartyAgingTimeToDefault();
	}

	public Object removeAllIntroducedPartyMappings(boolean sendStates) throws WrapperException {
		return partyApi.removeAllIntroducedPartyMappings(sendStates);
	}

	public Object removeAllIntroducedParties() throws WrapperException {
		return partyApi.removeAllIntroducedParties();
	}

	public Object sendAllPullNotifications() throws WrapperException {
		return partyApi.sendAllPullNotifications();
	}

	public Object setRemovePartyOnImplicitLogout(boolean removeOnImplicit) throws WrapperException {
		return partyApi.setRemovePartyOnImplicitLogout(removeOnImplicit);
	}

	public Object getRemovePartyOnImplicitLogout() throws WrapperException {
		return partyApi.getRemovePartyOnImplicitLogout();
	}

	public Object setPullRequestRetries(boolean sendPullRetries) throws WrapperException {
		return partyApi.setPullRequestRetries(sendPullRetries);
	}

	public Object getPullRequestRetries() throws WrapperException {
		return partyApi.getPullRequestRetries();
	}

	public Object setSMConnectionState(boolean connectionState) throws WrapperException {
		return partyApi.setSMConnectionState(connectionState);
	}

	public Object getSMConnectionState() throws WrapperException {
		return partyApi.getSMConnectionState();
	}

	/**
	 * The action is an int. extractSmConnectionFailAction reads it back as an int from this
	 * method's result.
	 */
	public Object getSmConnectionFailAction() throws WrapperException {
		return partyApi.getSmConnectionFailAction();
	}

	public Object setSmConnectionFailAction(int action) throws WrapperException {
		return partyApi.setSmConnectionFailAction(action);
	}

	public Object getFlowFilterApplicativePartitionInfo(String[] names) throws WrapperException {
		return flowFilterApi.getFlowFilterApplicativePartitionInfo(names);
	}

	public Object getOccupiedRulesOfFlowFilterPartitions(String[] names) throws WrapperException {
		return flowFilterApi.getOccupiedRulesOfFlowFilterPartitions(names);
	}

	public Object setToDefaultFlowFilterPartitions() throws WrapperException {
		return flowFilterApi.setToDefaultFlowFilterPartitions();
	}

	/**
	 * Two ways to add partitions: this overload gives each name a size, while the next one gives
	 * each name an explicit first and last rule.
	 */
	public Object addFlowFilterApplicativePartitions(String[] names, int[] sizes) throws WrapperException {
		return flowFilterApi.addFlowFilterApplicativePartitions(names, sizes);
	}

	public Object addFlowFilterApplicativePartitions(String[] names, int[] firsts, int[] lasts) throws WrapperException {
		return flowFilterApi.addFlowFilterApplicativePartitions(names, firsts, lasts);
	}

	public Object clearFlowFilterApplicativePartitions() throws WrapperException {
		return flowFilterApi.clearFlowFilterApplicativePartitions();
	}

	public Object clearRulesOfFlowFilterApplicativePartitions(String[] names) throws WrapperException {
		return flowFilterApi.clearRulesOfFlowFilterApplicativePartitions(names);
	}

	/**
	 * These four extract methods read the minimum rule, maximum rule, name and available rule
	 * count from one partition info Object, such as an element of
	 * getFlowFilterApplicativePartitionInfo's result.
	 */
	public int extractFlowFilterApplicativePartitionMinRule(Object flowFilterPartitionInfo) {
		return flowFilterApi.extractFlowFilterApplicativePartitionMinRule(flowFilterPartitionInfo);
	}

	public int extractFlowFilterApplicativePartitionMaxRule(Object flowFilterPartitionInfo) {
		return flowFilterApi.extractFlowFilterApplicativePartitionMaxRule(flowFilterPartitionInfo);
	}

	public String extractFlowFilterApplicativePartitionName(Object flowFilterPartitionInfo) {
		return flowFilterApi.extractFlowFilterApplicativePartitionName(flowFilterPartitionInfo);
	}

	public int extractFlowFilterApplicativePartitionAvailableRules(Object flowFilterPartitionInfo) {
		return flowFilterApi.extractFlowFilterApplicativePartitionAvailableRules(flowFilterPartitionInfo);
	}


	public Object matchLookupKey(String lookupName, String lookupKey) throws WrapperException {
		return lookupTableApi.matchLookupKey(lookupName, lookupKey);
	}

	/**
	 * Returns a String instead of an Object, and declares only NumberFormatException rather than
	 * WrapperException. A malformed ip or mask can therefore surface as that unchecked exception.
	 */
	public String createIpPrefixLookupKey(String ip, String mask) throws NumberFormatException {
		return lookupTableApi.createIpPrefixLookupKey(ip, mask);
	}

	/**
	 * keys and values are parallel arrays passed as given. removeLookupEntries takes the keys
	 * alone.
	 */
	public Object setLookupEntries(String lookupName, String[] keys, String[] values) throws WrapperException {
		return lookupTableApi.setLookupEntries(lookupName, keys, values);	
	}
	
	public Object removeLookupEntries(String lookupName, String[] keys) throws WrapperException {
		return lookupTableApi.removeLookupEntries(lookupName, keys);
	}
	
	public Object setFormatterStatus(boolean enabled) throws WrapperException {
        return formatterApi.setFormatterStatus(enabled);
    }

    public Object getFormatterStatus() throws WrapperException {
        return formatterApi.getFormatterStatus();
    }

    /**
     * A destination is identified by host and port, as deleteFormatterDestination shows. The
     * priority is forwarded along with them.
     */
    public Object setFormatterDestination(String host, int port, long priority) throws WrapperException {
        return formatterApi.setFormatterDestination(host, port, priority);
    }

    public Object getFormatterDestination(long index) throws WrapperException {
        return formatterApi.getFormatterDestination(index);
    }

    public Object getFormatterConnectionStatus() throws WrapperException {
        return formatterApi.getFormatterConnectionStatus();
    }

    public Object getFormatterCounters() throws WrapperException {
        return formatterApi.getFormatterCounters();
    }

    public Object clearFormatterCounters() throws WrapperException {
        return formatterApi.clearFormatterCounters();
    }

    public Object deleteFormatterDestination(String host, int port) throws WrapperException {
        return formatterApi.deleteFormatterDestination(host, port);
    }

    /**
     * Destination status is read by row index, while getFormatterDestination takes a long index.
     */
    public Object getFormatterDestinationStatus(int rowIndex) throws WrapperException {
        return formatterApi.getFormatterDestinationStatus(rowIndex);
    }

    public Object deleteAllFormatterDestinations() throws WrapperException {
        return formatterApi.deleteAllFormatterDestinations();
    }
	
	/**
	 * Notification status can be set by notification codes, by module ids, or for all at once.
	 * Each form forwards the status flag unchanged.
	 */
	public Object setNotificationStatus(int[] notificationCodes, boolean status) throws WrapperException {
        return jdmkApi.setNotificationStatus(notificationCodes, status);
    }

    public Object setNotificationStatusByModules(int[] modulesId, boolean status) throws WrapperException {
        return jdmkApi.setNotificationStatusByModules(modulesId, status);
    }

    public Object setAllNotificationStatus(boolean status) throws WrapperException {
        return jdmkApi.setAllNotificationStatus(status);
    }

    public Object getNotificationStatus(int[] notificationCodes) throws WrapperException {
        return jdmkApi.getNotificationStatus(notificationCodes);
    }

    /**
     * isFirstRequest and code go through unchanged to the notification helper.
     */
    public Object getNextNonDefaultNotificationStatus(boolean isFirstRequest, int code) throws WrapperException {
        return jdmkApi.getNextNonDefaultNotificationStatus(isFirstRequest, code);
    }    

    public Object getDefaultNotificationStatus() throws WrapperException {
        return jdmkApi.getDefaultNotificationStatus();
    }

    /**
     * Maps a symbolic notification name to a native code through the notification helper.
     */
    public Object getNativeCode(String notificationSymbolicName) throws WrapperException {
        return jdmkApi.getNativeCode(notificationSymbolicName);
    }
	//Watchdog
    public Object setWatchdogResetMode(boolean enabled)  throws WrapperException {
        return watchdogApi.setWatchdogResetMode(enabled);
    };
    public Object getWatchdogResetMode() throws WrapperException {
        return watchdogApi.getWatchdogResetMode();
    };
	
    /**
     * Maps one MAC address to a rule number. removeAllMacMappings clears every mapping, and
     * setMacMappingTableDefaultMapping sets the rule for the default mapping.
     */
    public Object setMacMappingEntry(String macAddress, int ruleNumber) throws WrapperException {
    	return cardsApi.setMacMappingEntry(macAddress, ruleNumber);
    }

    public Object removeAllMacMappings() throws WrapperException {
    	return cardsApi.removeAllMacMappings();
    }

    public Object setMacMappingTableEnabled(boolean enable) throws WrapperException {
    	return cardsApi.setMacMappingTableEnabled(enable);
    }

    public Object setMacMappingTableDefaultMapping(int ruleNumber) throws WrapperException {
    	return cardsApi.setMacMappingTableDefaultMapping(ruleNumber);
    }

    public Object resetNonIpDefaultHandling() throws WrapperException {
    	return cardsApi.resetNonIpDefaultHandling();
    }

    public Object resetDefaultNonIpProtocolsHandling() throws WrapperException {
    	return cardsApi.resetDefaultNonIpProtocolsHandling();
    }

    public Object resetNonIpProtocolsHandling(int protocolNumber) throws WrapperException {
    	return cardsApi.resetNonIpProtocolsHandling(protocolNumber);
    }

    /**
     * A non-IP class is set by class number and value, and getNonIpClass reads it back by class
     * number.
     */
    public Object setNonIpClass(int nonIpClass, int classValue) throws WrapperException {
    	return cardsApi.setNonIpClass(nonIpClass, classValue);
    }

    public Object setNonIpDefaultClass(int nonIpDefaultClass) throws WrapperException {
    	return cardsApi.setNonIpDefaultClass(nonIpDefaultClass);
    }

    public Object getNonIpClass(int nonIpClass) throws WrapperException {
    	return cardsApi.getNonIpClass(nonIpClass);
    }

    public Object getNonIpDefaultClass() throws WrapperException {
    	return cardsApi.getNonIpDefaultClass();
    }
    
    public Object setLoggerEnable(boolean enable) throws WrapperException {
    	return loggerApi.setLoggerEnable(enable);
    }

    public Object getLoggerEnabled() throws WrapperException {
    	return loggerApi.getLoggerEnabled();
    }

    public Object setLoggerDeviceEnable(String deviceName, boolean enable) throws WrapperException {
    	return loggerApi.setLoggerDeviceEnable(deviceName, enable);
    }

    public Object getLoggerDeviceEnabled(String deviceName) throws WrapperException {
    	return loggerApi.getLoggerDeviceEnabled(deviceName);
    }

    /**
     * modulesBuff is a single int handed on as is. getLoggerDeviceModuleCfg reads the setting for
     * the same device name.
     */
    public Object setLoggerDeviceModuleCfg(String deviceName, int modulesBuff) throws WrapperException {
    	return loggerApi.setLoggerDeviceModuleCfg(deviceName, modulesBuff);
    }
    public Object getLoggerDeviceModuleCfg(String deviceName) throws WrapperException {
    	return loggerApi.getLoggerDeviceModuleCfg(deviceName);
    }

    /**
     * A route is a prefix, mask and next hop, all passed as longs. removeIpRoute needs only the
     * prefix and mask.
     */
    public Object addIpRoute(long prifix, long mask, long nextHop) throws WrapperException {
    	return routingTableApi.addIpRoute(prifix, mask, nextHop);
    }
    public Object removeIpRoute(long prifix, long mask) throws WrapperException {
    	return routingTableApi.removeIpRoute(prifix, mask);
    }

    /**
     * The start prefix and mask are forwarded so the caller can choose where the listing begins.
     */
    public Object getIpRoutes(long startPrifix, long startMask) throws WrapperException {
    	return routingTableApi.getIpRoutes(startPrifix, startMask);
    }

    public Object getNumOfIpRoutes() throws WrapperException {
    	return routingTableApi.getNumOfIpRoutes();
    }

    public Object clearRoutingTable() throws WrapperException {
    	return routingTableApi.clearRoutingTable();
    }

    /**
     * testRoutingTable and applyRoutingTable take identical parallel arrays. The same arrays can
     * be tested first and then applied, and neither method checks their lengths here.
     */
    public Object testRoutingTable(long[] ipPrefixes, long[] prefixLengths, long[] nextHops) throws WrapperException {
    	return routingTableApi.testRoutingTable(ipPrefixes, prefixLengths, nextHops);
    }

    public Object applyRoutingTable(long[] ipPrefixes, long[] prefixLengths, long[] nextHops) throws WrapperException {
    	return routingTableApi.applyRoutingTable(ipPrefixes, prefixLengths, nextHops);
    }

	/**
	 * The extract methods from here on make no WrapperException-throwing call. Each hands a
	 * previously returned result Object to the helper that knows its layout and returns a typed
	 * value.
	 */
	public int extractSmConnectionFailAction(Object result) {
		return partyApi.extractSmConnectionFailAction(result);
	}

	public String extractAssignedApplication(Object result) {
		return tasksApi.extractAssignedApplication(result);
	}

	public boolean extractConnectionMode(Object results) {
		return cardsApi.extractConnectionMode(results);
	}

	public String extractFirmwareVersion(Object results) {
		return cardsApi.extractFirmwareVersion(results);
	}

	/**
	 * Takes the Object from getRucHardwareCounters and returns a long array.
	 */
	public long[] extractFFValuesFromRucCounters(Object rucHardwareCounters) {
		return countersApi.extractFFValuesFromRucCounters(rucHardwareCounters);
	}

	public int extractFreeDiskSpace(Object result) {
		return fileSystemApi.extractFreeDiskSpace(result);
	}

	public int extractGigabitBandwidthBurst(Object results) {
		return cardsApi.extractGigabitBandwidthBurst(results);
	}

	public int extractGigabitBandwidthKbps(Object results) {
		return cardsApi.extractGigabitBandwidthKbps(results);
	}

	public int extractGigabitQueueBandwidthBurst(Object results) {
		return cardsApi.extractGigabitQueueBandwidthBurst(results);
	}

	public int extractGigabitQueueBandwidthKbps(Object results) {
		return cardsApi.extractGigabitQueueBandwidthKbps(results);
	}

	public boolean extractGmacAutoNegotiaionMode(Object results) {
		return cardsApi.extractGmacAutoNegotiaionMode(results);
	}

	public String extractHardwareVersion(Object results) {
		return cardsApi.extractHardwareVersion(results);
	}

	public int extractMaxNumberOfGigabitQueue(Object results) {
		return cardsApi.extractMaxNumberOfGigabitQueue(results);
	}

	public Vector extractRucCounters(Object rucCounters) {
		return countersApi.extractRucCounters(rucCounters);
	}

	public String[] extractDNSArray(Object result) {
		return dnsApi.extractDNSArray(result);
	}

	public boolean extractDNSEnabled(Object result) {
		return dnsApi.extractDNSEnabled(result);
	}

	public boolean extractFlowFilterDefaultModeDrop(Object result) {
		return flowFilterApi.extractFlowFilterDefaultModeDrop(result);
	}

	public boolean extractFlowFilterDefaultModeBypass(Object result) {
		return flowFilterApi.extractFlowFilterDefaultModeBypass(result);
	}

	public Vector extractAllLookupEntries(Object results) {
		return lookupTableApi.extractAllLookupEntries(results);
	}

	public String extractLookupValue(Object results) {
		return lookupTableApi.extractLookupValue(results);
	}

	/**
	 * The three network extract methods read the default gateway, the management port IP address
	 * and the subnet mask as Strings from one result Object.
	 */
	public String extractDefaultGateWay(Object results) {
		return networkApi.extractDefaultGateWay(results);
	}

	public String extractManagementPortDataIpAddress(Object results) {
		return networkApi.extractManagementPortDataIpAddress(results);
	}

	public String extractManagementPortDataSubnetMask(Object results) {
		return networkApi.extractManagementPortDataSubnetMask(results);
	}

	public Vector extractAllPartyNames(Object results) {
		return partyApi.extractAllPartyNames(results);
	}

	public Vector extractChangedPartyTuneables(Object results) {
		return partyApi.extractChangedPartyTuneables(results);
	}

	public String extractDefaultPartyName(Object results) {
		return partyApi.extractDefaultPartyName(results);
	}

	public Vector extractPartyIpMappings(Object results) {
		return partyApi.extractPartyIpMappings(results);
	}

	public boolean extractSNMPEnabled(Object results) {
		return snmpApi.extractSNMPEnabled(results);
	}

	public ArrayList extractGetIntroducedBulkResults(Object results) {
		return partyApi.extractGetIntroducedBulkResults(results);
	}
	
	public ArrayList extractGetIntroducedBulkIPv6Results(Object results) {
		return partyApi.extractGetIntroducedBulkIPv6Results(results);
	}	

	/**
	 * Same helper call as getPlatform, under another name.
	 */
	public Object getSCEPlatform() throws WrapperException {
		return cardsApi.getPlatform();
	}

	/**
	 * Unlike the delegations, isSCE8k, isSCE10k and isvSCE call the inherited invoke directly on
	 * the agent MBean. Each passes the operation name as a string and null for the last two
	 * arguments.
	 */
	public Object isSCE8k() throws WrapperException {
		return invoke(SMM_AGENT_OBJECT_NAME, "isSCE8k", null, null);
	}

	public Object isSCE10k() throws WrapperException {
		return invoke(SMM_AGENT_OBJECT_NAME, "isSCE10k", null, null);
	}

	/**
	 * This no-argument isvSCE asks the agent. The isvSCE(String) overload above only tests a
	 * string the caller supplies.
	 */
	public Object isvSCE() throws WrapperException {
		return invoke(SMM_AGENT_OBJECT_NAME, "isvSCE", null, null);
	}

	public boolean extractTelnetEnabled(Object results) {
		return telnetApi.extractTelnetEnabled(results);
	}

	public Vector extractChangedTuneables(Object results) {
		return tuneablesApi.extractChangedTuneables(results);
	}

	public byte[] extractCurrentXMLSection(Object results) {
		return tuneablesApi.extractCurrentXMLSection(results);
	}

	public String[] extractTuneables(Object results) {
		return tuneablesApi.extractTuneables(results);
	}

	public int extractClassValueForNonTcpUdpIp(Object results) {
		return cardsApi.extractClassValueForNonTcpUdpIp(results);
	}

	/**
	 * Recursive debug printer. A byte array is printed as text using the platform default charset,
	 * and a Throwable prints its stack trace. Anything else, null included, goes through println,
	 * so null prints "null".
	 */
	public static void print(Object o) {
		if (o instanceof byte[])
			System.out.println(new String((byte[]) o));
		else {
			// For an object array only element 0 is printed, and it is printed recursively. Nested
			// arrays therefore descend through first elements, and an empty array throws
			// ArrayIndexOutOfBoundsException.
			if (o instanceof Object[]) {
				Object[] results = (Object[]) o;
				print(results[0]);
			} else {
				if (o instanceof Throwable)
					((Throwable)o).printStackTrace();
				else
					System.out.println(o);
			}
		}
	}

}
