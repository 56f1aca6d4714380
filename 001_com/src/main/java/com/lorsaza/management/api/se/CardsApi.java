/*
 * Exposes line-card queries and settings (versions, link state, gigabit bandwidth and queues,
 * connection mode, TX marking, non-IP classes, MAC mapping) as remote management calls, plus
 * string checks that sort platform names into families. Each operation builds an Arguments bag, or
 * a list of boxed ints, and passes it with a matching type-name array to the inherited invoke,
 * aimed at one of three target object names. Slot is always 0. The results are consumed by the
 * extract helpers, which expect element 0 of the returned Object[] cast to Arguments. The test
 * methods chain these calls as read, change, read, restore.
 */
package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.se.seutilities.SEGeneralParameters;

/**
 * API for networking and hardware related information and configuration.
 */
public class CardsApi extends BaseApi {
	/**
	 * The dispatcher goes straight to BaseApi and no other state is kept here, so every call below
	 * builds fresh arguments and can run in any order.
	 */
	public CardsApi(Api dispatcher) {
		super(dispatcher);
	}

	/**
	 * @return Object[] of a single String representing SE software version (AKA rucVer)
	 * 
	 * @throws WrapperException
	 */
	public Object getFirmwareVersion() throws WrapperException {
		// The one-argument helper defaults to longType true, so slot is a Long 0 here, while most
		// other operations send an Integer 0; keep the box type the remote operation expects.
		Arguments args = prepareArgumentsForSlotOperation("slot");
		// The String[] names the parameter class so the target operation can be matched by
		// signature; extractFirmwareVersion later reads the "rucVer" key from element 0 of the
		// result.
		return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME,
				"CARDS_GetSoftwareVersion", new Object[] { args },
				new String[] { "com.lorsaza.management.framework.functionality.Arguments" });
	}

	/**
	 * @return Object[] of a single String representing SE hardware version.
	 * 
	 * @throws WrapperException
	 */
	public Object getHardwareVersion() throws WrapperException {
		// Same Long slot as the firmware query; extractHardwareVersion reads the answer from the
		// "version" key.
		Arguments args = prepareArgumentsForSlotOperation("slot");
		return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME,
				"CARDS_GetHardwareVersion", new Object[] { args },
				new String[] { "com.lorsaza.management.framework.functionality.Arguments" });
	}

	/**
	 * @return Object[] of a single Integer representing the maximum number of
	 *         queues available.
	 * 
	 * @throws WrapperException
	 */
	public Object getMaxNumberOfGigabitQueue() throws WrapperException {
		// extractMaxNumberOfGigabitQueue reads the count under "max";
		// testIsValidGigabitQueueNumber uses it to probe one past the limit.
		Arguments args = prepareArgumentsForSlotOperation("slot");
		return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME,
				"CARDS_GetMaxGbQueue", new Object[] { args },
				new String[] { "com.lorsaza.management.framework.functionality.Arguments" });
	}

	/**
	 * @param queueNumber
	 * @return Object[] of a single Boolean representing if the queueNumber
	 *         param is legal.
	 * 
	 * @throws WrapperException
	 */
	public Object isValidGigabitQueueNumber(int queueNumber)
			throws WrapperException {
		// Sends slot Integer 0 with the candidate under "queue"; the range check itself happens
		// remotely, not here.
		Arguments args = prepareArgumentsForIsValidGigabitQueueNumber(queueNumber);
		return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME,
				"CARDS_isGmacQueueValid", new Object[] { args },
				new String[] { "com.lorsaza.management.framework.functionality.Arguments" });
	}

	/**
	 * @param port
	 * @return Object[] of a single Boolean representing GMac Link status.
	 * 
	 * @throws WrapperException
	 */
	public Object getLinkStatus(int port) throws WrapperException {
		// Builds its arguments inline instead of through a helper: slot Integer 0 and the port
		// number under the "interface" key.
		Arguments args = new Arguments();
		args.putArgument("slot", new Integer(0));
		args.putArgument("interface", new Integer(port));
		return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME,
				"NETWORK_EthernetGetLinkState", new Object[] { args },
				new String[] { "com.lorsaza.management.framework.functionality.Arguments" });
	}

	/**
	 * @param bandwidth
	 * @return Object[] of a single Boolean representing if the bandwidth param
	 *         is legal.
	 * 
	 * @throws WrapperException
	 */
	public Object isValidGigabitBandwidth(int bandwidth) throws WrapperException {
		// The candidate goes under "kbps", the same key extractGigabitBandwidthKbps reads from a
		// bandwidth result.
		Arguments args = prepareArgumentsForIsValidGigabitBandwidth(bandwidth);
		return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME,
				"CARDS_isBandwidthValid", new Object[] { args },
				new String[] { "com.lorsaza.management.framework.functionality.Arguments" });
	}

	/**
	 * @param burstSize
	 * @return Object[] of a single Boolean representing if the burstSize param
	 *         is legal.
	 * 
	 * @throws WrapperException
	 */
	public Object isValidGigabitBurstSize(int burstSize) throws WrapperException {
		// The candidate goes under "burst", the same key extractGigabitBandwidthBurst reads.
		Arguments args = prepareArgumentsForIsValidGigabitBurstSize(burstSize);
		return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME,
				"CARDS_isBurstSizeValid", new Object[] { args },
				new String[] { "com.lorsaza.management.framework.functionality.Arguments" });
	}

	/**
	 * @param port
	 * @return Object[] of a single <Bandwidth, Burst Size> representing
	 *         currently set Bandwidth for specific port.
	 * 
	 * @throws WrapperException
	 */
	public Object getGigabitBandwidth(int port) throws WrapperException {
		// Calls the same remote operation as getGigabitQueueBandwidth with queueIndex fixed at 0,
		// so getGigabitBandwidth(1) sends slot 0, portId 1, queueIndex 0, the same as
		// getGigabitQueueBandwidth(1, 0).
		Arguments args = prepareArgumentsForGetGigabitBandwidth(port);
		return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME,
				"INTERFACE_getTxQueueBandwidthConfiguration",
				new Object[] { args },
				new String[] { "com.lorsaza.management.framework.functionality.Arguments" });
	}

	/**
	 * @param port
	 * @param queue
	 * @return Object[] of a single <Bandwidth, Burst Size> representing
	 *         currently set Bandwidth for specific queue of specific port.
	 * 
	 * @throws WrapperException
	 */
	public Object getGigabitQueueBandwidth(int port, int queue)
			throws WrapperException {
		// Here queueIndex is the caller's queue, so reading queue 0 gives the same request as the
		// port-level getter.
		Arguments args = prepareArgumentsForGetGigabitQueueBandwidth(port,
				queue);
		return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME,
				"INTERFACE_getTxQueueBandwidthConfiguration",
				new Object[] { args },
				new String[] { "com.lorsaza.management.framework.functionality.Arguments" });
	}

	/**
	 * @param port
	 * @param bandwidth
	 * @param burstSize
	 * @return Object[] of a single Integer Status Code.
	 * 
	 * @throws WrapperException
	 */
	public Object setGigabitBandwidth(int port, int bandwidth, int burstSize)
			throws WrapperException {
		// Unlike the getters, this targets SE_ABSTRACTION_OBJECT_NAME with boxed ints and
		// primitive "int" signature entries, so values are matched by position: port, bandwidth,
		// burst. Reordering either array breaks the call.
		return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME,
				"setGigabitBandwidth", new Object[] { new Integer(port),
						new Integer(bandwidth), new Integer(burstSize) },
				new String[] { "int", "int", "int" });
	}

	/**
	 * @param port
	 * @param queue
	 * @param bandwidth
	 * @param burstSize
	 * @return Object[] of a single Integer Status Code.
	 * 
	 * @throws WrapperException
	 */
	public Object setGigabitQueueBandwidth(int port, int queue, int bandwidth,
			int burstSize) throws WrapperException {
		// Four positional ints in the order port, queue, bandwidth, burst; the signature array
		// must keep one "int" per value.
		return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME,
				"setGigabitQueueBandwidth", new Object[] { new Integer(port),
						new Integer(queue), new Integer(bandwidth),
						new Integer(burstSize) }, new String[] { "int", "int",
						"int", "int" });
	}

	/**
	 * @return Object[] of a single Boolean Mode.
	 * 
	 * @throws WrapperException
	 */
	public Object getConnectionMode() throws WrapperException {
		// The slot comes from SEGeneralParameters.DEFAULT_SLOT_INTEGER rather than a literal;
		// extractConnectionMode reads the answer from "isActive".
		Arguments args = prepareArgumentsForGetConnectionMode();
		return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME,
				"LC_getTopologyInfoFields", new Object[] { args },
				new String[] { "com.lorsaza.management.framework.functionality.Arguments" });
	}

	/**
	 * @param isActive
	 *            desired Mode
	 * @return Object[] of a single Void.
	 * 
	 * @throws WrapperException
	 */
	public Object setConnectionMode(boolean isActive) throws WrapperException {
		// The requested mode goes under "isActive", the same key the getter's result is read with,
		// so a saved value can be passed straight back.
		Arguments args = prepareArgumentsForSetConnectionMode(isActive);
		return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME,
				"LC_setTopologyConfig", new Object[] { args },
				new String[] { "com.lorsaza.management.framework.functionality.Arguments" });
	}

	/**
	 * @return Object[] of a single Integer number of PPCs
	 * 
	 * @throws WrapperException
	 */
	public Object getNumberOfPPCs() throws WrapperException {
		// This Arguments constructor pairs the name and value arrays by index, so "slot" maps to
		// Integer 0; both arrays must keep the same length and order.
		return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME,
				"CARDS_GetSlotPpcNumbers", new Object[] { new Arguments(
						new String[] { "slot" },
						new Object[] { new Integer(0) }) },
				new String[] { "com.lorsaza.management.framework.functionality.Arguments" });
	}

	public Object getPlatform() throws WrapperException {
		// Sends an empty Arguments with no slot key.
		return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "BOX_getPlatform",
				new Object[] { new Arguments() },
				new String[] { "com.lorsaza.management.framework.functionality.Arguments" });
	}
	
	/**
	 * Returns the flavor type for vSCE platform.
	 * 
	 * @return A String decribing the type of vSCE flavor.
	 * @throws WrapperException
	 */
	public Object getvSCEFlavorType() throws WrapperException {
		// Same empty-argument shape as getPlatform, against a different operation.
		return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "BOX_getvSCEFlavor",
				new Object[] { new Arguments() },
				new String[] { "com.lorsaza.management.framework.functionality.Arguments" });
	}

	/**
	 * Platform name constants, matched by the is* methods below with exact, case-sensitive
	 * String.equals; several families accept more than one spelling.
	 */
	protected static final String SE1000_PLATFORM = "SE1000";

	protected static final String SE100_PLATFORM = "SE100";

	protected static final String SE2000_PLATFORM = "SE2000";

	protected static final String SE200_PLATFORM = "SE200";

	protected static final String SE10_PLATFORM = "SE10";
	
	protected static final String SCE1000_PLATFORM = "SCE1000";
	
	protected static final String SCE2000_PLATFORM = "SCE2000";
	
	protected static final String SCE200_PLATFORM = "SCE200";
	
	protected static final String SCE100_PLATFORM = "SCE100";
	
	protected static final String SCE10_PLATFORM = "SCE10";
	
	protected static final String SCE1010_PLATFORM = "SCE1010";
	
	protected static final String SCE2020_PLATFORM = "SCE2020";
	
	protected static final String SOL10_PLATFORM = "SOL10";
	
	protected static final String SOL100_PLATFORM = "SOL100";
	
	protected static final String SOL2000_PLATFORM = "SOL2000";
	
	/**
	 * The value's prefix differs from the constant's name, and both isSOL8000 and isSCE8000 test
	 * against this one string.
	 */
	protected static final String SOL8000_PLATFORM = "SCE8000";

	protected static final String SOL10000_PLATFORM = "SCE10000";
	
	protected static final String SOL_NME_APA_PLATFORM = "NME-APA";
	
	protected static final String VSCE_PLATFORM = "vSCE";
	
	/**
	 * Calling equals on the constant means a null platformName returns false instead of throwing;
	 * every is* method below follows this pattern.
	 */
	public boolean isSOL10(String platformName) {
		return SOL10_PLATFORM.equals(platformName);
	}
	
	public boolean isSOL100(String platformName) {
		return SOL100_PLATFORM.equals(platformName);
	}
	
	public boolean isSOL2000(String platformName) {
		return SOL2000_PLATFORM.equals(platformName);
	}
	
	public boolean isSOL8000(String platformName) {
		return SOL8000_PLATFORM.equals(platformName);
	}
	
	/**
	 * Delegates, so isSCE8000 and isSOL8000 always give the same answer.
	 */
	public boolean isSCE8000(String platformName) {
		return isSOL8000(platformName);
	}
	
	public boolean isSOL10000(String platformName) {
		return SOL10000_PLATFORM.equals(platformName);
	}
	
	/**
	 * Delegates, so isSCE10000 and isSOL10000 always agree.
	 */
	public boolean isSCE10000(String platformName) {
		return isSOL10000(platformName);
	}
	
	public boolean isvSCE(String platformName) {
		return VSCE_PLATFORM.equals(platformName);
	}
	
	public boolean isSolNmeApa(String platformName) {
		return SOL_NME_APA_PLATFORM.equals(platformName);
	}
	
	/**
	 * True for either of two spellings, SCE10_PLATFORM or SE10_PLATFORM.
	 */
	public boolean isSE10(String platformName) {
		return SCE10_PLATFORM.equals(platformName) || SE10_PLATFORM.equals(platformName);
	}
	
	public boolean isSE100(String platformName) {
		return SCE100_PLATFORM.equals(platformName) || SE100_PLATFORM.equals(platformName);
	}

	/**
	 * Accepts three names; for example, passing SCE1010_PLATFORM's value returns true here even
	 * though no constant with that name is tested elsewhere.
	 */
	public boolean isSE1000(String platformName) {
		return SCE1000_PLATFORM.equals(platformName) || SCE1010_PLATFORM.equals(platformName) || SE1000_PLATFORM.equals(platformName);
	}

	/**
	 * Accepts three names, including SCE2020_PLATFORM's value alongside the 2000 spellings.
	 */
	public boolean isSE2000(String platformName) {
		return SCE2000_PLATFORM.equals(platformName) || SE2000_PLATFORM.equals(platformName) || SCE2020_PLATFORM.equals(platformName);
	}
	
	public boolean isSE200(String platformName) {
		return SCE200_PLATFORM.equals(platformName) || SE200_PLATFORM.equals(platformName);
	}
	

	/**
	 * 
	 * @param enable
	 * @return Object[] of a single Void.
	 * @throws WrapperException
	 */
	public Object setEnabledCfg(boolean enable) throws WrapperException {
		// Goes through invokeFunctionality, which targets MBeanNames.FUNCTIONALITY rather than
		// SEApiImpl.FUNCTIONALITY_OBJECT_NAME; slot is Integer 0 and the flag is boxed under
		// "enable".
		return invokeFunctionality(
				"CARDS_SetEnabledCfg",
				new Arguments(new String[] { "slot", "enable" }, new Object[] {
						new Integer(0), new Boolean(enable) }));
	}

	/**
	 * 
	 * @return Object[] of a single Boolean
	 * @throws WrapperException
	 */
	public Object getEnabledCfg() throws WrapperException {
		// extractLineCardEnabled reads the answer from the "enable" key.
		return invokeFunctionality("CARDS_GetEnabledCfg", new Arguments(
				new String[] { "slot" }, new Object[] { new Integer(0) }));
	}

	/**
	 * 
	 * @return Object[] of a single Boolean
	 * @throws WrapperException
	 */
	public Object getCurrentEnabledStatus() throws WrapperException {
		// Same argument shape as getEnabledCfg, sent to a different remote operation.
		return invokeFunctionality("CARDS_GetEnabledCurrent", new Arguments(
				new String[] { "slot" }, new Object[] { new Integer(0) }));
	}

	/**
	 * 
	 * @param mode
	 * @return Object[] of a single Void
	 * @throws WrapperException
	 */
	public Object setTxMarkingMode(int mode) throws WrapperException {
		// The mode integer is passed through unchecked under "mode".
		return invokeFunctionality("CARDS_txSetMarkingMode", new Arguments(
				new String[] { "slot", "mode" }, new Object[] { new Integer(0),
						new Integer(mode) }));
	}

	/**
	 * @return Object[] of a single Integer Marking Mode
	 * @throws WrapperException
	 */
	public Object getTxMarkingMode() throws WrapperException {
		return invokeFunctionality("CARDS_txGetMarkingMode", new Arguments(
				new String[] { "slot" }, new Object[] { new Integer(0) }));
	}

	/**
	 * @return Object[] of a single Void
	 * @throws WrapperException
	 */
	public Object resetTxMarkingTable() throws WrapperException {
		// Takes only the slot; the reset is carried out remotely.
		return invokeFunctionality("CARDS_txResetMarkingTable", new Arguments(
				new String[] { "slot" }, new Object[] { new Integer(0) }));
	}

	/**
	 * 
	 * @param color
	 * @param dscpClass
	 * @return Object[] of a single Integer tosValue
	 * @throws WrapperException
	 */
	public Object getTxMarkingTableEntry(int color, int dscpClass)
			throws WrapperException {
		// The lookup key is the (color, dscpClass) pair; both go through unchecked next to slot 0.
		return invokeFunctionality("CARDS_txGetMarkingTableEntry",
				new Arguments(new String[] { "slot", "color", "dscpClass" },
						new Object[] { new Integer(0), new Integer(color),
								new Integer(dscpClass) }));
	}

	/**
	 * 
	 * @param color
	 * @param dscpClass
	 * @param tosValue
	 * @return Object[] of a single Void
	 * @throws WrapperException
	 */
	public Object setTxMarkingTableEntry(int color, int dscpClass, int tosValue)
			throws WrapperException {
		// The new value is sent under the key "val", not "tosValue"; the remote operation matches
		// on the key string.
		return invokeFunctionality("CARDS_txSetMarkingTableEntry",
				new Arguments(new String[] { "slot", "color", "dscpClass",
						"val" }, new Object[] { new Integer(0),
						new Integer(color), new Integer(dscpClass),
						new Integer(tosValue) }));
	}

	/**
	 * @return Object[] of a single Void
	 * @throws WrapperException
	 */
	public Object resetNonIpDefaultHandling() throws WrapperException {
		// Sends an empty Arguments with no slot, unlike the per-slot non-IP calls below.
		return invokeFunctionality(
				"CARDS_setNonIPDefaultClassToDefaultToAllSlotsCfg",
				new Arguments());
	}

	/**
	 * @return Object[] of a single Void
	 * @throws WrapperException
	 */
	public Object resetDefaultNonIpProtocolsHandling() throws WrapperException {
		// Also sends an empty Arguments with no slot key.
		return invokeFunctionality("CARDS_clearNonIPclassTableToAllSlotsCfg",
				new Arguments());
	}

	/**
	 * 
	 * @param protocolNumber
	 * @return Object[] of a single Void
	 * @throws WrapperException
	 */
	public Object resetNonIpProtocolsHandling(int protocolNumber)
			throws WrapperException {
		// Resets one protocol entry, keyed by "protocolNumber" in slot 0.
		return invokeFunctionality("CARDS_setNonIPclassToDefaultCfg",
				new Arguments(new String[] { "slot", "protocolNumber" },
						new Object[] { new Integer(0),
								new Integer(protocolNumber) }));
	}

	/**
	 * 
	 * @param protocol
	 * @param classValue
	 * @return Object[] of a single Void
	 * @throws WrapperException
	 */
	public Object setNonIpClass(int protocol, int classValue)
			throws WrapperException {
		// The class goes under "val", the same key extractClassValueForNonTcpUdpIp reads back.
		return invokeFunctionality("CARDS_setNonIPclassCfg", new Arguments(
				new String[] { "slot", "protocolNumber", "val" },
				new Object[] { new Integer(0), new Integer(protocol),
						new Integer(classValue) }));
	}

	/**
	 * 
	 * @param classValue
	 * @return Object[] of a single Void
	 * @throws WrapperException
	 */
	public Object setNonIpDefaultClass(int classValue) throws WrapperException {
		// Only slot and "val" are sent; no protocol number is involved for the default.
		return invokeFunctionality("CARDS_setNonIPDefaultClassCfg",
				new Arguments(new String[] { "slot", "val" }, new Object[] {
						new Integer(0), new Integer(classValue) }));
	}

	/**
	 * 
	 * @param protocol
	 * @return Object[] of a single Integer classValue
	 * @throws WrapperException
	 */
	public Object getNonIpClass(int protocol) throws WrapperException {
		// The answer for one protocol number comes back under "val".
		return invokeFunctionality("CARDS_getNonIPclassCfg", new Arguments(
				new String[] { "slot", "protocolNumber" },
				new Object[] { new Integer(0), new Integer(protocol) }));
	}

	/**
	 * @return Object[] of a single Integer defaultClassValue
	 * @throws WrapperException
	 */
	public Object getNonIpDefaultClass() throws WrapperException {
		return invokeFunctionality("CARDS_getNonIPDefaultClassCfg",
				new Arguments(new String[] { "slot" },
						new Object[] { new Integer(0) }));
	}

	/**
	 * MAC mapping configuration APIs
	 * 
	 */

	/**
	 * 
	 * @param macAddress
	 * @param mapping
	 * @return Object[] of a single Void
	 * @throws WrapperException
	 */
	public Object setMacMappingEntry(String macAddress, int mapping)
			throws WrapperException {
		// The MAC address string is forwarded as given, with no parsing or format check here.
		return invokeFunctionality("CARDS_MacMappingSetEntry", new Arguments(
				new String[] { "slot", "macAddress", "mapping" }, new Object[] {
						new Integer(0), macAddress, new Integer(mapping) }));
	}

	/**
	 * @return Object[] of a single Void
	 * @throws WrapperException
	 */
	public Object removeAllMacMappings() throws WrapperException {
		// "isStatic" is always sent as true; callers cannot choose another value.
		return invokeFunctionality("CARDS_MacMappingRemoveAll", new Arguments(
				new String[] { "slot", "isStatic" }, new Object[] {
						new Integer(0), new Boolean(true) }));
	}

	/**
	 * 
	 * @param isEnabled
	 * @return Object[] of a single Void
	 * @throws WrapperException
	 */
	public Object setMacMappingTableEnabled(boolean isEnabled)
			throws WrapperException {
		// The flag is boxed under "isEnabled", a different key from the "enable" used by
		// CARDS_SetEnabledCfg.
		return invokeFunctionality("CARDS_MacMappingEnable", new Arguments(
				new String[] { "slot", "isEnabled" }, new Object[] {
						new Integer(0), new Boolean(isEnabled) }));
	}

	/**
	 * 
	 * @param mapping
	 * @return Object[] of a single Void
	 * @throws WrapperException
	 */
	public Object setMacMappingTableDefaultMapping(int mapping)
			throws WrapperException {
		// The mapping integer goes under "defaultMapping" for slot 0.
		return invokeFunctionality("CARDS_MacMappingDefault", new Arguments(
				new String[] { "slot", "defaultMapping" }, new Object[] {
						new Integer(0), new Integer(mapping) }));
	}

	/**
	 * Helper Methods for extracting value from the result of the operations
	 */

	public String extractFirmwareVersion(Object result) {
		// Each extractor casts its argument to Arguments, so callers must pass element 0 of the
		// Object[] from invoke, not the array itself, as the test methods do; passing the array
		// throws ClassCastException.
		return ((Arguments) result).getAsString("rucVer");
	}

	/**
	 * Both gigabit getters call the same remote operation, so this and
	 * extractGigabitQueueBandwidthKbps read the same "kbps" key.
	 */
	public int extractGigabitBandwidthKbps(Object result) {
		return ((Arguments) result).getAsInteger("kbps");
	}

	/**
	 * Reads "burst", shared with the queue variant for the same reason.
	 */
	public int extractGigabitBandwidthBurst(Object result) {
		return ((Arguments) result).getAsInteger("burst");
	}

	public int extractGigabitQueueBandwidthKbps(Object result) {
		return ((Arguments) result).getAsInteger("kbps");
	}

	public int extractGigabitQueueBandwidthBurst(Object result) {
		return ((Arguments) result).getAsInteger("burst");
	}

	public String extractHardwareVersion(Object result) {
		return ((Arguments) result).getAsString("version");
	}

	public int extractMaxNumberOfGigabitQueue(Object result) {
		return ((Arguments) result).getAsInteger("max");
	}

	/**
	 * Reads the "interface" key as an integer.
	 */
	public int extractSubscribersNetworkInterface(Object result) {
		return ((Arguments) result).getAsInteger("interface");
	}

	public boolean extractLineCardEnabled(Object result) {
		return ((Arguments) result).getAsBoolean("enable");
	}

	/**
	 * Reads "enabled", unlike extractLineCardEnabled, which reads "enable".
	 */
	public boolean extractGmacAutoNegotiaionMode(Object result) {
		return ((Arguments) result).getAsBoolean("enabled");
	}

	/**
	 * Pairs with getConnectionMode; the boolean can be passed straight to setConnectionMode.
	 */
	public boolean extractConnectionMode(Object result) {
		return ((Arguments) result).getAsBoolean("isActive");
	}

	/**
	 * Reads "val", the key the non-IP class getters answer under.
	 */
	public int extractClassValueForNonTcpUdpIp(Object result) {
		return ((Arguments) result).getAsInteger("val");
	}

	/**
	 * Defaults to a Long slot value; pass false to the two-argument form for an Integer.
	 */
	private Arguments prepareArgumentsForSlotOperation(String slotParamName) {
		return prepareArgumentsForSlotOperation(slotParamName, true);
	}

	/**
	 * longType only picks the box type for the value 0; the key name comes from the caller.
	 */
	private Arguments prepareArgumentsForSlotOperation(String slotParamName,
			boolean longType) {
		Arguments args = new Arguments();
		if (longType) {
			args.putArgument(slotParamName, new Long(0));
		} else {
			args.putArgument(slotParamName, new Integer(0));
		}
		return args;
	}

	private Arguments prepareArgumentsForSetSubsribersNetworkInterface(int inf) {
		Arguments args = new Arguments();
		args.putArgument("slot", new Integer(0));
		args.putArgument("interface", new Long(inf));
		return args;

	}

	/**
	 * slot Integer 0 plus the queue number under "queue".
	 */
	private Arguments prepareArgumentsForIsValidGigabitQueueNumber(
			int queueNumber) {
		Arguments args = new Arguments();
		args.putArgument("slot", new Integer(0));
		args.putArgument("queue", new Integer(queueNumber));
		return args;
	}

	/**
	 * slot Integer 0 plus the bandwidth under "kbps".
	 */
	private Arguments prepareArgumentsForIsValidGigabitBandwidth(int bandwidth) {
		Arguments args = new Arguments();
		args.putArgument("slot", new Integer(0));
		args.putArgument("kbps", new Integer(bandwidth));
		return args;
	}

	/**
	 * slot Integer 0 plus the burst size under "burst".
	 */
	private Arguments prepareArgumentsForIsValidGigabitBurstSize(int burstSize) {
		Arguments args = new Arguments();
		args.putArgument("slot", new Integer(0));
		args.putArgument("burst", new Integer(burstSize));
		return args;
	}

	/**
	 * Fixes queueIndex at 0 for the port-level query.
	 */
	private Arguments prepareArgumentsForGetGigabitBandwidth(int port) {
		Arguments args = new Arguments();
		args.putArgument("slot", new Integer(0));
		args.putArgument("portId", new Integer(port));
		args.putArgument("queueIndex", new Integer(0));
		return args;
	}

	/**
	 * Same three keys as the port-level helper, with queueIndex set from the caller.
	 */
	private Arguments prepareArgumentsForGetGigabitQueueBandwidth(int port,
			int queueNumber) {
		Arguments args = new Arguments();
		args.putArgument("slot", new Integer(0));
		args.putArgument("portId", new Integer(port));
		args.putArgument("queueIndex", new Integer(queueNumber));
		return args;

	}

	private Arguments prepareArgumentsForGetGmacAutoNegotiationMode(int inf) {
		Arguments args = new Arguments();
		args.putArgument("slot", SEGeneralParameters.DEFAULT_SLOT_INTEGER);
		args.putArgument("interface", new Integer(inf));
		return args;
	}

	private Arguments prepareArgumentsForSetGmacAutoNegotiationMode(int inf,
			boolean isEnable) {
		Arguments args = new Arguments();
		args.putArgument("slot", SEGeneralParameters.DEFAULT_SLOT_INTEGER);
		args.putArgument("interface", new Integer(inf));
		args.putArgument("enable", new Boolean(isEnable));
		return args;
	}

	/**
	 * Uses the shared default slot constant instead of a literal Integer 0.
	 */
	private Arguments prepareArgumentsForGetConnectionMode() {
		Arguments args = new Arguments();
		args.putArgument("slot", SEGeneralParameters.DEFAULT_SLOT_INTEGER);
		return args;
	}

	/**
	 * The mode is boxed under "isActive", matching the key extractConnectionMode reads.
	 */
	private Arguments prepareArgumentsForSetConnectionMode(boolean isActiveMode) {
		Arguments args = new Arguments();
		args.putArgument("slot", SEGeneralParameters.DEFAULT_SLOT_INTEGER);
		args.putArgument("isActive", new Boolean(isActiveMode));
		return args;
	}

	public void runTest() throws Exception {

	}

	/**
	 * Each test prints a banner to standard output, makes the live call and hands the raw Object[]
	 * to SEApiImpl.print.
	 */
	public void testFirmwareVersion() throws Exception {
		System.out.println("*** getFirmwareVersion ***");
		Object firmwareVersionRetVal = getFirmwareVersion();
		SEApiImpl.print(firmwareVersionRetVal);

	}

	public void testHardwareVersion() throws Exception {
		System.out.println("*** getHardwareVersion ***");
		Object hardwareVersionRetVal = getHardwareVersion();
		SEApiImpl.print(hardwareVersionRetVal);
	}

	/**
	 * Order matters: the current mode is read and saved first, then forced to true, then restored
	 * from the saved value, so the device ends in its starting mode.
	 */
	public void testConnectionMode() throws Exception {
		System.out.println("*** getConnectionMode ***");
		Object getConnectionModeRetVal = getConnectionMode();
		// The mode is extracted from element 0 before any change; reading it after
		// setConnectionMode(true) would save true instead.
		boolean connectionMode = extractConnectionMode(((Object[]) getConnectionModeRetVal)[0]);
		SEApiImpl.print(getConnectionModeRetVal);

		System.out.println("*** setConnectionMode(true) ***");
		Object setConnectionModeRetVal = setConnectionMode(true);
		System.out.println("*** getConnectionMode ***");
		getConnectionModeRetVal = getConnectionMode();
		SEApiImpl.print(getConnectionModeRetVal);

		System.out.println("*** setConnectionMode to initial state ***");
		// Restores the mode saved at the start of the test.
		setConnectionModeRetVal = setConnectionMode(connectionMode);
		System.out.println("*** getConnectionMode ***");
		getConnectionModeRetVal = getConnectionMode();
		SEApiImpl.print(getConnectionModeRetVal);

	}

	/**
	 * Saves port 1's current kbps and burst, sets 8000 kbps with burst 300, reads it back, then
	 * writes the saved pair back.
	 */
	public void testGigabitBandwidth() throws Exception {
		System.out.println("*** getGigabitBandwidth(1) ***");
		Object getBandwidthRetVal = getGigabitBandwidth(1);
		// Both values come from the same result element, so one read captures the full pair to
		// restore.
		int bandwidth = extractGigabitBandwidthKbps(((Object[]) getBandwidthRetVal)[0]);
		int burstSize = extractGigabitBandwidthBurst(((Object[]) getBandwidthRetVal)[0]);
		SEApiImpl.print(getBandwidthRetVal);

		System.out.println("*** setGigabitBandwidth(1, 8000, 300) ***");
		Object setBandwidthRetVal = setGigabitBandwidth(1, 8000, 300);

		System.out.println("*** getGigabitBandwidth(1) ***");
		getBandwidthRetVal = getGigabitBandwidth(1);
		SEApiImpl.print(getBandwidthRetVal);

		System.out.println("*** setGigabitBandwidth to initial state ***");
		// Restores the saved pair so port 1 ends as it started.
		setBandwidthRetVal = setGigabitBandwidth(1, bandwidth, burstSize);
		System.out.println("*** getGigabitBandwidth(1) ***");
		getBandwidthRetVal = getGigabitBandwidth(1);
		SEApiImpl.print(getBandwidthRetVal);
	}

	/**
	 * Same save, change, read, restore pattern for queue 1 of port 1, using 2000 for both
	 * bandwidth and burst.
	 */
	public void testGigabitQueueBandwidth() throws Exception {
		System.out.println("*** getGigabitQueueBandwidth(1, 1) ***");
		Object getBandwidthRetVal = getGigabitQueueBandwidth(1, 1);
		int bandwidth = extractGigabitQueueBandwidthKbps(((Object[]) getBandwidthRetVal)[0]);
		int burstSize = extractGigabitQueueBandwidthBurst(((Object[]) getBandwidthRetVal)[0]);
		SEApiImpl.print(getBandwidthRetVal);

		System.out.println("*** setGigabitQueueBandwidth(1, 1, 2000, 2000) ***");
		Object setBandwidthRetVal = setGigabitQueueBandwidth(1, 1, 2000, 2000);
		System.out.println("*** getGigabitQueueBandwidth(1, 1) ***");
		getBandwidthRetVal = getGigabitQueueBandwidth(1, 1);
		SEApiImpl.print(getBandwidthRetVal);

		System.out.println("*** setGigabitQueueBandwidth to initial state ***");
		// Writes back the bandwidth and burst saved before the change.
		setBandwidthRetVal = setGigabitQueueBandwidth(1, 1, bandwidth,
				burstSize);
		System.out.println("*** getGigabitQueueBandwidth(1, 1) ***");
		getBandwidthRetVal = getGigabitQueueBandwidth(1, 1);
		SEApiImpl.print(getBandwidthRetVal);

	}

	public void testMaxNumberOfGigabitQueue() throws Exception {
		System.out.println("*** getMaxNumberOfGigabitQueue ***");
		Object getMaxNumberOfGigabitQueueRetVal = getMaxNumberOfGigabitQueue();
		SEApiImpl.print(getMaxNumberOfGigabitQueueRetVal);
	}

	/**
	 * Probes queue 1 and then max + 1; if the reported maximum is 8, the second call asks about
	 * queue 9.
	 */
	public void testIsValidGigabitQueueNumber() throws Exception {
		Object getMaxNumberOfGigabitQueueRetVal = getMaxNumberOfGigabitQueue();
		int maxNumberOfGigabitQueue = extractMaxNumberOfGigabitQueue(((Object[]) getMaxNumberOfGigabitQueueRetVal)[0]);
		System.out.println("*** isValidGigabitQueueNumber(1) ***");
		Object isValidGigabitQueueNumberResult = isValidGigabitQueueNumber(1);
		SEApiImpl.print(isValidGigabitQueueNumberResult);
		System.out
				.println("*** isValidGigabitQueueNumber(maxNumber + 1) ***");
		isValidGigabitQueueNumberResult = isValidGigabitQueueNumber(maxNumberOfGigabitQueue + 1);
		SEApiImpl.print(isValidGigabitQueueNumberResult);
	}

	/**
	 * Checks the current port 1 kbps and then ten times it; a current 8000 leads to a check of
	 * 80000.
	 */
	public void testIsValidGigabitBandwidth() throws Exception {
		Object getBandwidthRetVal = getGigabitBandwidth(1);
		int bandwidth = extractGigabitBandwidthKbps(((Object[]) getBandwidthRetVal)[0]);
		System.out.println("*** isValidGigabitBandwidth(" + bandwidth + ") ***");
		Object isValidGigabitBandwidthResult = isValidGigabitBandwidth(bandwidth);
		SEApiImpl.print(isValidGigabitBandwidthResult);
		System.out.println("*** isValidGigabitBandwidth(" + (bandwidth * 10)
				+ ") ***");
		isValidGigabitBandwidthResult = isValidGigabitBandwidth(bandwidth * 10);
		SEApiImpl.print(isValidGigabitBandwidthResult);
	}

	/**
	 * Checks the current burst and then one hundred times it; a current 300 leads to a check of
	 * 30000.
	 */
	public void testIsValidGigabitBurstSize() throws Exception {
		Object getBandwidthRetVal = getGigabitBandwidth(1);
		int burstSize = extractGigabitBandwidthBurst(((Object[]) getBandwidthRetVal)[0]);
		System.out.println("*** isValidGigabitBurstSize(" + burstSize + ") ***");
		Object isValidGigabitBurstSizeResult = isValidGigabitBurstSize(burstSize);
		SEApiImpl.print(isValidGigabitBurstSizeResult);
		System.out.println("*** isValidGigabitBurstSize(" + (burstSize * 100)
				+ ") ***");
		isValidGigabitBurstSizeResult = isValidGigabitBurstSize(burstSize * 100);
		SEApiImpl.print(isValidGigabitBurstSizeResult);
	}
	
	
	/**
	 * Wraps the single Arguments in an Object[] and sends Arguments.class.getName() as its one
	 * signature entry, always against MBeanNames.FUNCTIONALITY.
	 */
	private Object invokeFunctionality(String methodName, Arguments args)
	throws WrapperException {
		return invoke(MBeanNames.FUNCTIONALITY, methodName,
				new Object[] { args },
				new String[] { Arguments.class.getName() });
	}

}
