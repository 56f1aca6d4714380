/*
 * Gathers a snapshot of one SE device's platform facts over a SessionObject and keeps them for
 * building the device configuration. createFromSessionObject is the only creator: it makes an
 * empty object through the private constructor and fills each field through a static fetch helper
 * that queries the device. It then logs the snapshot and publishes the version and platform
 * description as JVM system properties. Static helpers also parse a policy's upgrade-version list,
 * and instance methods map virtual-link positions to global controller indexes. The reference
 * bandwidth and the IP-to-user-name map are static, so every instance and caller share them.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.common.GenUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

/**
 * This class collects data from the device. The data will be used when
 * generating the SE configuration according to the given XML-file and the
 * platform's specific attributes, such as number of ports, types of the ports,
 * number of Traffic Processors.
 */
public final class SePlatformData {
  /**
   * Displayed name of a 1GBE platform.
   */
  public static final String ONE_GBE_PLATFORM = "1GBE Platform";
  /**
   * Displayed name of a 10GBE platform.
   */
  public static final String TEN_GBE_PLATFORM = "10GBE Platform";
  /**
   * Bandwidths are in Kbps, as getRefferenceDeviceBw states: 1,000,000 Kbps is 1 Gbps and
   * 10,000,000 Kbps is 10 Gbps.
   */
  public static final int BW_1GBPS = 1000000;
  public static final int BW_10GBPS = 10000000;
  /**
   * Smallest rate, 16 Kbps.
   */
  public static final int BW_MIN_16KBPS = 16;

  /**
   * fetchUserDir expects the file-manager root path to contain this segment and takes everything
   * before it as the home directory.
   */
  private static final String P3_HIDDEN_UM_PATH = "system/p3hidden/um/";

  private static Category logcat = Category.getInstance(SePlatformData.class);
  private static final String ROOT_ATTRIBUTE_NAME = "root";
  /**
   * Upper bound passed to getModulesUsingAcl for how many modules to list per access list.
   */
  private static final int MAX_ATTACK_MODULES = 120;

  /**
   * Empty string meaning no upgrade; both parse methods return it when the policy lists no usable
   * version.
   */
  protected static final String NO_UPGRADE = "";
  /**
   * Separates versions in a policy's upgrade-version string, e.g. "3.1;3.5".
   */
  protected static final String UPGRADE_VERSION_DELIMITER = ";";

  /**
   * Static, so one value is shared by every instance in the JVM; it stays at 1 Gbps until
   * setRefferenceDeviceBw replaces it.
   */
  private static long refferenceDeviceBw = BW_1GBPS;

  /**
   * Static map from IP address to user name; getUserName, setUserName and clearUserName on any
   * instance all act on this one map.
   */
  private static Map<String, String> userName = new HashMap<String, String>();

  /**
   * Reads the platform name of the device.
   */
  public static String getPlatformDataFromSessionObject(
    SessionObject sessionObject) throws IOException,
    WrapperException {
    String scePlatformData = "";

    // Reads only the "platform" entry of the device's platform reply, without building a
    // SePlatformData.
    SEApi seApi = SEApiFactory.createSEApi(sessionObject);
    Object platformObj = seApi.getPlatform();
    scePlatformData = (new Arguments((Object[]) platformObj))
      .getAsString("platform");

    return scePlatformData;
  }

  public static SePlatformData createFromSessionObject(
    SessionObject sessionObject) throws IOException,
    WrapperException {
    SEApi seApi = SEApiFactory.createSEApi(sessionObject);
    // Order matters: the session must be stored, and platform type and port count set, before
    // updateSeTypeProperty, because createPlatformDescription reads all three back.
    SePlatformData sePlatformData = new SePlatformData();
    sePlatformData.setSessionObject(sessionObject);

    Object platformObj = seApi.getPlatform();
    sePlatformData.setPlatformType(new Arguments((Object[]) platformObj)
      .getAsString("platform"));

    // If the newer traffic-processor call fails, the helper falls back to the min/max query.
    sePlatformData
      .setNumOfTrafficProcessors(fetchNumOfTrafficProcessorsFromSe(sessionObject));

    fetchNumAndTypeOfPortsFromSe(sessionObject, sePlatformData);

    fetchLinkMappingFromSe(sessionObject, sePlatformData);

    sePlatformData.setFfPartitonMap(fetchFlowFilterPartitonMap(sessionObject));
    sePlatformData.setCalendar(fetchCalendar(sessionObject));
    sePlatformData.setSliXmlSection(fetchSliXmlSection(sessionObject));

    sePlatformData.setPpUpgradeVesion(ProtocolPackUpgradeHelper
      .getPpVersion(sessionObject));

    sePlatformData.setUserDir(fetchUserDir(sessionObject));
    sePlatformData.setMaxGcIndex(fetchMaxGcIndex(sessionObject));
    sePlatformData.setAvailableAcl(fetchAvailableAcl(sessionObject));
    // Initialises SeAttackTypesApi over this session as a side effect; the instance keeps nothing
    // from it.
    sePlatformData.initSeAttackApi(sessionObject);
    sePlatformData.setHostname(fetchHostname(sessionObject));

    // Logs toString, which leaves out the SLI XML section.
    logcat.info(sePlatformData);
    // Version-read failures are logged inside updateVersionProperties and do not stop creation,
    // unlike most earlier fetches, whose WrapperException propagates.
    updateVersionProperties(sessionObject);
    updateSeTypeProperty(sePlatformData);
    return sePlatformData;
  }

  private void setPpUpgradeVesion(String version) {
    ppUpgradeVersion = version;
  }

  public String getPpUpgradeVesion() {
    return ppUpgradeVersion;
  }

  public static String createPlatformDescription(SePlatformData sePlatformData)
    throws WrapperException {
    // Builds "<platformType> - <ports>x<interface type>"; 8 ports give "... - 8x" followed by the
    // interface type from SeCardsApi. A null platform type prints as "null" through
    // String.valueOf.
    return new StringBuilder(String.valueOf(sePlatformData.getPlatformType()))
      .append(" - ").append(sePlatformData.getNumOfPorts()).append('x')
      .append(
        SeCardsApi.getPlatformInterfaceType(sePlatformData.getSessionObject()))
      .toString();
  }

  /**
   * Get the number of Traffic Processors (i.e., number of cores)
   * 
   * @param sessionObject
   * @return number of Traffic Processors (i.e., number of cores)
   * @throws WrapperException
   */
  public static int fetchNumOfTrafficProcessorsFromSe(
    SessionObject sessionObject) throws WrapperException {
    // Any exception from the newer call, not only WrapperException, is logged and replaced by the
    // older min/max query.
    try {
      Arguments args = new Arguments(new String[] {}, new Object[] {});
      Arguments getNumOfTpOutArgs = SeInvoker.wrappedFuncInvoke(
        new ProxyHandlerApiDispatcher(sessionObject),
        "CARDS_GetNumOfTrafficProcessors", args);

      // The reply value is read as a long and narrowed to int.
      return getNumOfTpOutArgs.getAsLong("numOfTps").intValue();
    } catch (Exception e) {
      logcat.warn("failed on CARDS_GetNumOfTrafficProcessors", e);
    }
    return fetchNumOfTrafficProcessorsFromSeOld(sessionObject);
  }

  /**
   * Get the number of Traffic Processors (i.e., number of cores)
   * 
   * @param sessionObject
   * @return number of Traffic Processors (i.e., number of cores)
   * @throws WrapperException
   */
  public static int fetchNumOfTrafficProcessorsFromSeOld(
    SessionObject sessionObject) throws WrapperException {

    // Asks slot "0" for its lowest and highest traffic-processor numbers.
    Arguments getTpInArgs = new Arguments(new String[] { "slot" },
      new String[] { "0" });

    Arguments getTpOutArgs = SeInvoker.wrappedFuncInvoke(
      new ProxyHandlerApiDispatcher(sessionObject),
      "CARDS_GetMinMaxTrafficProcessors", getTpInArgs);

    final int minTpNumber = getTpOutArgs.getAsInteger("minTp");
    final int maxTpNumber = getTpOutArgs.getAsInteger("maxTp");

    // The range is inclusive, so min 1 and max 6 give 1 + 6 - 1 = 6 processors.
    return 1 + maxTpNumber - minTpNumber;
  }

  /**
   * Rate limit is set relative to some reference device bandwidth. When
   * represented in the policy, rate limit can be absolute or percentage. In
   * the configuration, absolute rate is sent as such. However, rate in
   * percents is converted to KBPS relative to the reference device.
   * 
   * @return device's bandwidth in Kbps
   */
  public static long getRefferenceDeviceBw() {
    return refferenceDeviceBw;
  }

  /**
   * Set the device bandwidth. The total bandwidth of the ports is the maximal
   * possible bandwidth of the device.
   * 
   * @see #getRefferenceDeviceBw()
   * @param refferenceDeviceBw
   */
  public static void setRefferenceDeviceBw(long refferenceDeviceBw) {
    SePlatformData.refferenceDeviceBw = refferenceDeviceBw;
  }

  public static void setRefferenceDeviceBw(SessionObject sessionObject)
    throws WrapperException {
    try {
      // Uses the summed port bandwidth as the reference for percentage rate limits; on failure the
      // earlier value stays in place and the error is logged and rethrown.
      setRefferenceDeviceBw(SeCardsApi.getTotalBwLimitKbps(sessionObject));
    } catch (WrapperException e) {
      logcat.error("Failed to set refference device bw:", e);
      throw e;
    }
  }

  private static void addPartitionInfoToMap(SessionObject sessionObject,
    HashMap partitionMap, String partitionName) throws WrapperException {
    String[] partition = { partitionName };
    SEApi seApi = SEApiFactory.createSEApi(sessionObject);
    Object[] partitionInfo = (Object[]) seApi
      .getFlowFilterApplicativePartitionInfo(partition);
    // A partition the device does not report is left out of the map rather than stored with empty
    // bounds.
    if (partitionInfo == null || (partitionInfo.length == 0)
      || partitionInfo[0] == null) {
      return;
    }
    int maxRange = seApi.extractFlowFilterApplicativePartitionMaxRule(partitionInfo[0]);
    int minRange = seApi.extractFlowFilterApplicativePartitionMinRule(partitionInfo[0]);
    partitionMap.put(partitionName, new FfPartitionInfo(minRange, maxRange,
      partitionName));
  }

  private static ArrayList fetchAvailableAcl(SessionObject sessionObject)
    throws WrapperException {
    Api api = new ProxyHandlerApiDispatcher(sessionObject);
    ArrayList map = new ArrayList();

    // Access-list ids run over the inclusive range [min, max] reported by the device, with one
    // device query per id.
    Arguments args = SeAttackApi.getMinMaxAclIds(api);

    long min = args.getAsLong("min");
    long max = args.getAsLong("max");

    // An id counts as available when every module using it starts with "attack-detector",
    // including when none use it; ["attack-detector-2"] keeps the id, ["attack-detector-2", "x"]
    // drops it.
    for (long aclIndex = min; aclIndex <= max; aclIndex++) {
      args = (Arguments) SeAttackApi.getModulesUsingAcl(api, (int) aclIndex,
        MAX_ATTACK_MODULES);

      String[] modules = args.getAsStringArray("modules");

      boolean accessListIsUsed = false;
      // Stops at the first module outside the attack detectors, since one such module is enough to
      // mark the list used.
      for (int i = 0; (i < modules.length) && (accessListIsUsed == false); i++) {
        String module = modules[i];
        if (module.startsWith("attack-detector") == false) {
          accessListIsUsed = true;
        }
      }

      if (accessListIsUsed == false) {
        // Ids are stored as Long, in ascending order.
        map.add(new Long(aclIndex));
      }
    }

    return map;
  }

  private static Calendar fetchCalendar(SessionObject sessionObject)
    throws WrapperException {
    // The calendar comes from the agent API, not the SE API.
    Calendar calendar = (Calendar) AgentApiFactory.createAgentApi(sessionObject)
      .getCalendarInstance();
    return calendar;
  }

  private static HashMap fetchFlowFilterPartitonMap(SessionObject sessionObject)
    throws WrapperException {
    HashMap partitionMap = new HashMap();
    // Only these two partitions are queried; a lookup of any other name finds no entry.
    addPartitionInfoToMap(sessionObject, partitionMap, "ignore_filter");
    addPartitionInfoToMap(sessionObject, partitionMap, "udpPortsToOpenBySw");
    return partitionMap;
  }

  private static String fetchHostname(SessionObject sessionObject)
    throws WrapperException {
    Object result;
    try {
      // MBean call with no parameters; any failure, checked or not, is wrapped in WrapperException
      // so callers handle one type.
      result = sessionObject.invoke(MBeanNames.FUNCTIONALITY,
        "BOX_getHostNameCfg", null, null);
    } catch (Exception e) {
      throw new WrapperException(e);
    }
    String hostName = (new Arguments((Object[]) result)).getAsString("hostName");

    return hostName;
  }

  private static int fetchMaxGcIndex(SessionObject sessionObject)
    throws WrapperException {
    return SeCardsApi.getMaxGcIndex(new ProxyHandlerApiDispatcher(sessionObject));
  }

  private static void fetchNumAndTypeOfPortsFromSe(SessionObject sessionObject,
    SePlatformData sePlatformData) throws WrapperException {
    // Total bandwidth is stored on the instance only; the static reference bandwidth is set
    // separately through setRefferenceDeviceBw.
    sePlatformData.setNumOfPorts(SeCardsApi.getNumOfPorts(sessionObject));
    sePlatformData.setTotalBwLimitKbps(SeCardsApi
      .getTotalBwLimitKbps(sessionObject));
  }

  private static void fetchLinkMappingFromSe(SessionObject sessionObject,
    SePlatformData sePlatformData) throws WrapperException {
    // One boolean per link index from 0; isLinkEnable and validLinksToString read this array.
    sePlatformData
      .setValidMappingLinks(SeCardsApi.getValidMappinkLinks(sessionObject));
  }

  public static String parseLatestPPUpgradeVersion(Policy policy) {
    String value = SePlatformData.NO_UPGRADE;

    String ppUpgradeVersion = policy.getUpgradeVersion().trim();
    logcat.debug(new StringBuilder("Policy PP Upgrade = \"").append(
      ppUpgradeVersion).append("\"").toString());
    if ((ppUpgradeVersion == null)
      || (ppUpgradeVersion.equals("No Upgrade"))) {

      logcat
        .info(new StringBuilder(
          "Policy has no PP Upgrade version; assigning it version \"").append(
          value).append("\"").toString());
      ppUpgradeVersion = value;
    }

    // Find the last version in the list
    int index = ppUpgradeVersion
      .lastIndexOf(SePlatformData.UPGRADE_VERSION_DELIMITER);

    if (index != -1) {
      value = ppUpgradeVersion.substring(index + 1);
    } else {
      // With no delimiter the whole string is the version.
      value = ppUpgradeVersion;
    }
    return value.trim();
  }

  /**
   * Unlike parseLatestPPUpgradeVersion, this picks the highest version, not the last one listed;
   * runs of digits compare by value, so "10" is higher than "9".
   */
  public static String parseLatestUpgradeVersion(Policy policy) {
    String upgradeVersion = policy.getUpgradeVersion().trim();
    logcat.info(new StringBuilder("Policy PP Upgrade = \"").append(
      upgradeVersion).append("\"").toString());
    if ((upgradeVersion == null)
      || (upgradeVersion.equals("No Upgrade"))) {
      logcat.info(new StringBuilder(
        "Policy has no PP Upgrade version; assigning it version \"").append(
        upgradeVersion).append("\"").toString());
      upgradeVersion = NO_UPGRADE;
    }

    // StringTokenizer skips empty tokens, so "3.1;;3.2" yields two versions; "No Upgrade" tokens
    // in any letter case are then dropped.
    StringTokenizer st = new StringTokenizer(upgradeVersion,
      UPGRADE_VERSION_DELIMITER);
    LinkedList<String> upListVersions = new LinkedList<String>();
    int idx = 0;
    String tmpStr;
    while (st.hasMoreTokens()) {
      tmpStr = st.nextToken();
      if (!tmpStr.equalsIgnoreCase("No Upgrade")) {
        upListVersions.add(tmpStr);
      }
      idx++;
    }
    String[] upVersions = upListVersions.toArray(new String[0]);
    logcat.info(new StringBuilder("Original upgrade policy versions = \"")
      .append(Arrays.toString(upVersions)).append("\"").toString());
    // Runs of digits compare by value, so "10" sorts after "9"; the rest compares as text.
    Arrays.sort(upVersions, new Comparator<String>() {
      public int compare(String a, String b) {
        // The lookarounds split at each switch between digit and non-digit, so "3.10" becomes
        // ["3", ".", "10"].
        String[] x = a.split("(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)");
        String[] y = b.split("(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
          // BigInteger compares digit runs of any length without overflow. For "3.10" against
          // "3.9", "3" and "." tie and 10 > 9, so "3.10" sorts later.
          int c = x[i].matches("\\d+") && y[i].matches("\\d+") ? new BigInteger(x[i])
            .compareTo(new BigInteger(y[i])) : x[i].compareTo(y[i]);
          if (c != 0) {
            return c;
          }
        }
        // When all shared pieces tie, the one with more pieces sorts later, so "3.1" comes before
        // "3.1a".
        return x.length - y.length;
      }
    });
    logcat.info(new StringBuilder("Sorted upgrade policy versions = \"")
      .append(Arrays.toString(upVersions)).append("\"").toString());
    // Nothing left after filtering, e.g. "No Upgrade;no upgrade", gives NO_UPGRADE.
    if (upVersions.length == 0) {
      return NO_UPGRADE;
    }
    // Last after the ascending sort is the highest; it is trimmed because tokens keep their
    // surrounding spaces.
    return upVersions[upVersions.length - 1].trim();

  }

  private static String fetchSliXmlSection(SessionObject sessionObject)
    throws IOException, WrapperException {
    // The device returns a compressed byte array; GenUtilities inflates it and the bytes are
    // decoded with the platform's default charset.
    return new String(GenUtilities.deflateZippedArray((byte[]) SEApiFactory
      .createSEApi(sessionObject).getCurrentXMLSection()));

  }

  public static String fetchUserDir(SessionObject sessionObject) {
    Object obj;
    try {
      obj = sessionObject.getAttribute(MBeanNames.FILE_MANAGER,
        ROOT_ATTRIBUTE_NAME);
    } catch (Exception e) {
      logcat.error("failed to fetch root directory", e);
      // Falls back to "/" when the root attribute cannot be read.
      return "/";
    }
    String rootDirectory = obj.toString();

    logcat.debug(new StringBuilder("Root is ").append(rootDirectory).toString());

    // Keeps everything before the first occurrence of P3_HIDDEN_UM_PATH: root
    // "/data/system/p3hidden/um/" gives "/data/".
    String homeDirectory = rootDirectory.substring(0, rootDirectory
      .indexOf(SePlatformData.P3_HIDDEN_UM_PATH));

    logcat.debug(new StringBuilder("home directory is ").append(homeDirectory)
      .toString());

    return homeDirectory;
  }

  private static void updateSeTypeProperty(SePlatformData sePlatformData)
    throws WrapperException {
    String platformDescription = createPlatformDescription(sePlatformData);
    // Published as a JVM-wide system property, so each later call overwrites it.
    System.setProperty("com.lorsaza.lastseen.se.platform",
      platformDescription);
  }

  private static void updateVersionProperties(SessionObject sessionObject) {
    try {
      SEApi seApi = SEApiFactory.createSEApi(sessionObject);
      Arguments args = (new Arguments((Object[]) seApi.getFirmwareVersion()));
      // Takes "rucVer" from the firmware reply and "application_name" from the
      // assigned-application reply for the two properties below.
      String embeddedVer = args.getAsString("rucVer");
      args = (new Arguments((Object[]) seApi.getAssignedApplicationInfo()));
      String sliVer = args.getAsString("application_name");

      System.setProperty(
        "com.lorsaza.version.lastseen.se.os", embeddedVer);
      System.setProperty(
        "com.lorsaza.version.lastseen.se.app", sliVer);

    } catch (WrapperException e) {
      // Only WrapperException is caught here.
      logcat.error(e.getMessage(), e);
    }
  }

  // fields
  private ArrayList availableAccessList;

  /**
   * Device calendar; handed out only as clones through getCalendar.
   */
  private Calendar calendar;
  /**
   * Maps partition name to FfPartitionInfo; exposed read-only through getFfPartitonMap.
   */
  private Map ffPartitonMap;

  /**
   * Highest global controller index; global virtual-link indexes are counted down from it.
   */
  private int maxGcIndex;

  private int numOfPorts;

  private boolean[] validMappingLinks;

  private int numOfTrafficProcessors;
  private String platformType;
  private List ppProtocolList;
  private String ppUpgradeVersion;
  private String sliXmlSection; // this is a potentially huge block of data
  private int totalBwLimitKbps;
  private String userDir;
  private SessionObject session;
  private String hostname;

  /**
   * Private, so instances come only from createFromSessionObject.
   */
  private SePlatformData() {
  }

  /**
   * Queries the device again rather than using the stored userDir, and appends relativePath with
   * no separator added.
   */
  public String fetchUserDir(String relativePath, SessionObject sessionObject) {
    return new StringBuilder(String.valueOf(fetchUserDir(sessionObject)))
      .append(relativePath).toString();
  }

  public final ArrayList getAvailableAccessList() {
    return availableAccessList;
  }

  public Map getFfPartitonMap() {
    // Read-only view; later changes to the stored map still show through it.
    return Collections.unmodifiableMap(ffPartitonMap);
  }

  public String getHostname() {
    return hostname;
  }

  public final int getMaxGcIndex() {
    return maxGcIndex;
  }

  public final int getNumOfPorts() {
    return numOfPorts;
  }

  public final int getNumOfLinks() {
    // Each link uses two ports; integer division drops an odd port, so 5 ports give 2 links.
    return numOfPorts / 2;
  }

  /**
   * Determine whether a link with a given index is valid and intended for use.
   * 
   * @param linkIdx
   *          The link index where each link index supposed to be in the range
   *          [0, getNumOfLinks()-1]
   * @return true if the link is marked valid in the link mapping, false
   *         otherwise.
   * @see #getNumOfLinks()
   * @see #validLinksToString()
   */
  public final boolean isLinkEnable(int linkIdx) {
    // Indexes past the mapping array read as disabled instead of failing.
    if (linkIdx < validMappingLinks.length) {
      return validMappingLinks[linkIdx];
    } else {
      return false; // no such a link
    }
  }

  public final String validLinksToString() {
    StringBuilder sb = new StringBuilder();
    if (validMappingLinks != null) {
      boolean isFirst = true;
      for (int idx = 0; idx < validMappingLinks.length; idx++) {
        if (isLinkEnable(idx)) {
          if (isFirst) {
            // Printed 1-based: mapping [true, false, true] gives "1, 3".
            sb.append(idx + 1);
            isFirst = false;
          } else {
            sb.append(", ").append(idx + 1);
          }
        }
      }
    }
    return sb.toString();
  }

  public final int getNumOfTrafficProcessors() {
    return numOfTrafficProcessors;
  }

  public final String getPlatformType() {
    return platformType;
  }

  public final List getPpProtocolList() {
    return ppProtocolList;
  }

  public final void freeSliXmlSection() {
    // Drops the large XML string once it is no longer needed; getSliXmlSection returns null
    // afterwards.
    sliXmlSection = null;
  }

  public final String getSliXmlSection() {
    return sliXmlSection;
  }

  public final int getTotalBwLimitKbps() {
    return totalBwLimitKbps;
  }

  public final String getUserDir() {
    return userDir;
  }

  @Override
  public String toString() {
    return new StringBuilder("platformType=").append(platformType).append(',')
      .append("numOfPorts=").append(numOfPorts).append(',').append("numOfPpcs=")
      .append(numOfTrafficProcessors).append(',').append("totalBwLimitKbps=")
      .append(totalBwLimitKbps).append(',').append("ffPartitonMap=").append(
        ffPartitonMap).append(',').append("calendar=").append(calendar).append(
        ',').append("userDir=").append(userDir).append(',').append("maxGcIndex=")
      .append(maxGcIndex).append(',').append("availableAccessList=").append(
        availableAccessList).append(',').append("hostname=").append(hostname)
      .toString();
  }

  public SessionObject getSessionObject() {
    return session;
  }

  private void initSeAttackApi(SessionObject sessionObject)
    throws WrapperException {
    Api api = new ProxyHandlerApiDispatcher(sessionObject);
    SeAttackTypesApi.init(api);
  }

  /**
   * @param list of IDs of available access-lists
   */
  private void setAvailableAcl(ArrayList list) {
    availableAccessList = list;
  }

  /**
   * Sets the device hostname
   * 
   * @param hostname
   *          The device hostname
   */
  private void setHostname(String hostname) {
    this.hostname = hostname;
  }

  private void setMaxGcIndex(int maxGcIndex) {
    this.maxGcIndex = maxGcIndex;
  }

  private void setNumOfPorts(int numOfPorts) {
    this.numOfPorts = numOfPorts;
  }

  /**
   * @param pValidMappingLinks
   *          is a bit-map of the valid link mappping obtained from the SE
   */
  private void setValidMappingLinks(boolean[] pValidMappingLinks) {
    validMappingLinks = pValidMappingLinks;
    StringBuilder sb = new StringBuilder();
    for (int idx = 0; idx < validMappingLinks.length; idx++) {
      sb.append("Link ").append(idx).append(" isValid=")
        .append(validMappingLinks[idx]).append(" ,");
    }
    logcat.info(new StringBuilder("Valid Mapping Links: ").append(sb.toString())
      .toString());
  }

  private void setNumOfTrafficProcessors(int numOfPpcs) {
    numOfTrafficProcessors = numOfPpcs;
  }

  private void setPlatformType(String platformType) {
    this.platformType = platformType;
  }

  private void setPpProtocolList(List ppProtocolList) {
    this.ppProtocolList = ppProtocolList;
  }

  private void setSessionObject(SessionObject session) {
    this.session = session;
  }

  private void setTotalBwLimitKbps(int totalBwLimitKbps) {
    this.totalBwLimitKbps = totalBwLimitKbps;
  }

  protected Calendar getCalendar() {
    // Returns a clone so callers can change their copy without altering the stored calendar.
    return (Calendar) calendar.clone();
  }

  protected final void setCalendar(Calendar calendar) {
    this.calendar = calendar;
  }

  protected final void setFfPartitonMap(Map flowFilterPartitonMap) {
    ffPartitonMap = flowFilterPartitonMap;
  }

  protected final void setSliXmlSection(String sliXmlSection) {
    this.sliXmlSection = sliXmlSection;
  }

  protected final void setUserDir(String userDir) {
    this.userDir = userDir;
    logcat.debug(new StringBuilder("Set USER DIR = ").append(userDir)
      .toString());
  }

  public Integer[] calculateGlobalVirtualLinkActualAgcIndexes(
    GlobalControllersArray vlGcArray, int startPosOfGlobalVlGcIndex) {

    int gcArraySize = vlGcArray.getSize();
    // One slot per controller from startPosOfGlobalVlGcIndex to the end; size 5 with start 2 gives
    // 3 slots.
    Integer[] globalGcIdx = new Integer[gcArraySize - startPosOfGlobalVlGcIndex];
    int actualGcIdx = 0;
    int index = 0;
    for (int idx = startPosOfGlobalVlGcIndex; idx < gcArraySize; idx++) {
      // Passes the 0-based offset, so with maxGcIndex 100 the slots hold 100, 99, 98.
      actualGcIdx = calculateGlobalVirtualLinkActualAgcIndex(index);
      globalGcIdx[index] = new Integer(actualGcIdx);
      index++;
    }

    return globalGcIdx;
  }

  public int calculateGlobalVirtualLinkActualAgcIndex(
    int startPosOfGlobalVlGcIndex, int vlGcIndex) throws ItemNotFoundException {
    // Turns a virtual-link index into its offset from the start position, then counts down from
    // maxGcIndex: start 2, index 4 and max 100 give 98.
    return calculateGlobalVirtualLinkActualAgcIndex(vlGcIndex
      - startPosOfGlobalVlGcIndex);
  }

  private int calculateGlobalVirtualLinkActualAgcIndex(int globalVlAgcIndex) {
    return getMaxGcIndex() - globalVlAgcIndex;
  }

  public String getUserName(String ip) {
    return userName.get(ip);
  }

  public void setUserName(String userName, String ip) {
    // Writes to the static map, so the name is visible through every instance.
    SePlatformData.userName.put(ip, userName);
  }
  
  public void clearUserName(String ip) {
    userName.remove(ip);
  }
}
