/*
 * Keeps a table of named domains, each grouping network elements by logical name together with
 * allowed element types and string properties, and publishes it as a dynamic MBean. A default
 * "subscribers" domain is created at construction and is protected from removal and renaming.
 * Operations that add, remove or rename domains, change their elements or change their properties
 * fire DomainEvents through two event managers and also send JMX notifications. The bean listens
 * to the network model: new elements go into the default domain, and removed elements are taken
 * out of every domain. It also takes part in configuration: validateConfiguration checks "Domain."
 * sections, applyConfiguration creates, updates or removes domains, postAllApply reconciles
 * element membership, and getConfiguration writes the current state back.
 */
package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.common.Services;
import com.lorsaza.management.common.VectorUtilities;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ExtendedProperties;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.events.EventFilter;
import com.lorsaza.management.common.events.EventGenerator;
import com.lorsaza.management.common.events.MBeanEvent;
import com.lorsaza.management.common.events.MBeanEventManager;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.StartableMBean;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.umserver.networkmodel.events.DomainElementEventListener;
import com.lorsaza.management.umserver.networkmodel.events.DomainEvent;
import com.lorsaza.management.umserver.networkmodel.events.DomainManagerEventListener;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEvent;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEventListener;
import com.sun.jdmk.ProxyHandler;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MalformedObjectNameException;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Serves both as the source of domain events, with fireEvent as the dispatch callback, and as a
 * NetworkElementEventListener on the network model. It only receives network model events once
 * postAllRegister has registered it. Element validation needs the proxy that postAllRegister
 * obtains.
 */
public class DomainManagerMBean extends ExtendedMBean implements StartableMBean,
    ConfigurationParticipant, NetworkElementEventListener, EventGenerator {

  /**
   * Prefix for user log message keys. For example, the key for adding a domain is
   * "DomainManagerMBean.addDomain", and each such key is looked up through UserLogMessages.get.
   */
  private static final String USERLOG_NAME = "DomainManagerMBean";

  /**
   * Separator used when joining name arrays for log messages. The persisted elements list in
   * getConfiguration uses a bare "," instead.
   */
  private static final String STRING_ARR_DELIMITER = ", ";

  static private Logger logcat = Logger.getLogger(DomainManagerMBean.class);

  /**
   * Prefix added to each domain property name when getConfiguration writes a domain section. For
   * example, property Type is written under the key "domain_property.Type".
   */
  public static String DOMAIN_PROPERTY_PREFIX = "domain_property.";

  public static final String TYPE_PROPERY = "Type";

  public static final String SUBSCRIBER_TYPE = "Subscriber";

  /**
   * Name of the default domain. It is created in the constructor and matched case-insensitively by
   * isReservedName. It is skipped by removeDomain, removeAllDomains and the removal pass of
   * applyConfiguration.
   */
  public static final String DEFAULT_DOMAIN_NAME = "subscribers";

  /**
   * Attribute name that getAttribute maps to getDomainNames. It must match the first
   * MBeanAttributeInfo declared in buildDynamicMBeanInfo.
   */
  public static final String CURRENT_DOMAINS_ATTRIBVTE_NAME = "currentDomains";

  private CompleteConfiguration configuration = null;

  /**
   * Each configuration section that describes a domain is named with this prefix followed by the
   * domain name, e.g. "Domain.sales" for domain "sales".
   */
  public static String DOMAIN_SECTION_PREFIX = "Domain.";

  /**
   * Map from domain name to Domain, where the key equals the Domain's getName(). renameDomain
   * removes the entry and re-inserts it under the new name to keep this true. addDomain,
   * removeDomain and renameDomain change the table under synchronized(domains), while several
   * readers rely on the method-level lock on this instead.
   */
  Hashtable domains;

  /**
   * Dispatches domain-level events: added, removed, renamed, properties set and properties
   * cleared. Listeners join it through addEventListener with type 2.
   */
  MBeanEventManager domainEventManager = null;

  /**
   * Dispatches element membership events: one or several elements added or removed. Listeners join
   * it through addEventListener with type 1.
   */
  MBeanEventManager domainElementsEventManager = null;

  /**
   * Assigned in postAllRegister and null before then. Any element check made earlier throws inside
   * the try of checkLogicalNamesAndTypes, which then returns false.
   */
  NetworkModelProxy networkModelProxy;

  /**
   * Both event managers are created before buildDefaultDomain runs. buildDefaultDomain sets the
   * Type property through setDomainProperty, and that call fires an event on domainEventManager.
   */
  public DomainManagerMBean() {
    super();
    domains = new Hashtable();
    domainEventManager = new MBeanEventManager();
    domainElementsEventManager = new MBeanEventManager();
    buildDefaultDomain();
  }

  /**
   * Removes the network model listener with the same arguments (0, 3) that postAllRegister used to
   * add it. A failure is only logged, so shutdown continues.
   */
  public void stopMBean() {
    super.stopMBean();
    try {
      getEventManagerApi().removeEventListener(MBeanNames.NETWORK_MODEL, 0, 3, this);
    } catch (Exception e) {
      logcat.warn("Failed to remove a listener from NetworkModel", e);
    }

  }

  public void startMBean() {
    super.startMBean();
  }

  /**
   * Returns the toString of each Domain in Hashtable enumeration order. That order is unspecified
   * and is not tied to any sort of the names.
   */
  public synchronized String[] getDomainStrings() {
    String[] desc = new String[domains.size()];
    Enumeration domainEnum = domains.elements();
    int index = 0;
    while (domainEnum.hasMoreElements()) {
      desc[index++] = domainEnum.nextElement().toString();
    }

    return desc;
  }

  /**
   * The array is sized from domains.size() before enumerating. If entries vanish during the
   * enumeration, the trailing slots stay null and the check below logs an internal error.
   */
  public synchronized String[] getDomainNames() {
    String[] desc = new String[domains.size()];
    Enumeration domainEnum = domains.elements();
    int index = 0;
    while (domainEnum.hasMoreElements()) {
      desc[index++] = ((Domain) domainEnum.nextElement()).getName();
    }
    if (index < domains.size()) {
      logcat.error("Internal error in domain manager - missing names in getDomainNames");
    }
    return desc;
  }

  /**
   * Collects every domain name for which isReservedName is false. The default domain is therefore
   * excluded whatever the letter case of its key.
   */
  private String[] getNonDefaultDomainNames() {
    ArrayList list = new ArrayList(domains.size());
    Enumeration domainEnum = domains.elements();
    while (domainEnum.hasMoreElements()) {
      Domain d = (Domain) domainEnum.nextElement();
      if (!isReservedName(d.getName())) {
        list.add(d.getName());
      }
    }
    String[] arr = new String[list.size()];
    list.toArray(arr);
    return arr;
  }

  /**
   * Short form that applies no type restriction and no properties. A NoSuchDomainException from
   * the full overload is rethrown as InvocationException, which needs no throws clause here.
   */
  public boolean addDomain(String domainName, String[] logicalNames) {
    try {
      return addDomain(domainName, logicalNames, null, null);
    } catch (NoSuchDomainException e) {
      throw new InvocationException(e, e.getMessage());
    }
  }

  /**
   * Configuration path, reached from applyDomainConfig only when no domain with that name exists.
   * It strips the "Domain." prefix, so "Domain.sales" is stored under "sales", and builds the
   * Domain from the section. The put replaces any entry without the duplicate or reserved checks
   * of the public overload.
   */
  protected boolean addDomain(String sectionName, CompleteConfiguration conf) {
    String domainName = sectionName.substring(DOMAIN_SECTION_PREFIX_LENGTH);
    logcat.debug("addDomain: called for section name " + sectionName + "will add domain " + domainName);
    Domain domain = new Domain(sectionName, conf);

    domains.put(domainName, domain);

    // fire event + send notification
    domainEventManager.updateListeners(new DomainEvent(DomainEvent.DOMAIN_ADDED, domainName), this, null);
    sendNotification(new DomainManagerNotification(DomainManagerNotification.DOMAIN_ADDED, domainName, domainName, null, null, null, this,
        "Domain added"));

    // writing the action to the user log
    UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME + ".addDomain", new String[] { domainName }));

    return true;
  }

  /**
   * Order of steps: reject the name, default the types, append "Unknown", validate and add the
   * elements, store the domain, apply the properties, then fire the event. It returns false only
   * when element validation fails, and then nothing is stored. If addNetworkElements reports
   * failure, this is logged and the domain is still stored. Unlike addElementsToDomain, elements
   * are not taken out of other domains here.
   */
  public boolean addDomain(String domainName, String[] logicalNames, String[] allowedNetworkElementTypes, Properties properties)
    throws NoSuchDomainException {

    synchronized (domains) {
      // Reserved names are rejected even when not present as keys. For example, "Subscribers" is
      // refused because isReservedName ignores case. Both cases use the same "already exists"
      // message.
      if (domains.containsKey(domainName) || isReservedName(domainName)) {
        throw new IllegalArgumentException("Domain with name " + domainName + " already exists");
      }

      // A null or empty type list becomes ["all"]. addUnknowElementType then returns it unchanged,
      // because "all" is already present.
      if (allowedNetworkElementTypes == null || allowedNetworkElementTypes.length == 0) {
        allowedNetworkElementTypes = new String[] { "all" };
      }

      // adding the "Unknown" type to the allowed network element types
      allowedNetworkElementTypes = addUnknowElementType(allowedNetworkElementTypes);

      Domain domain = new Domain(domainName, allowedNetworkElementTypes);

      String logicalNamesString = ArrayUtilities.stringArrayToString(logicalNames, STRING_ARR_DELIMITER);

      // With null logicalNames the domain is created empty and no element check runs. An empty
      // array still reaches checkLogicalNamesAndTypes, which queries the network model.
      if (logicalNames != null) {
        if (!checkLogicalNamesAndTypes(logicalNames, allowedNetworkElementTypes)) {
          return false;
        }
        if (!domain.addNetworkElements(logicalNames)) {
          logcat.error("Errors occured while adding network elements");
          UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME + ".addDomainElementError", new String[] {
              domainName, logicalNamesString }));
        }
      }

      // The domain must be in the table before the property loop, because setDomainProperty finds
      // the domain through getDomain and would throw NoSuchDomainException otherwise.
      domains.put(domainName, domain);

      // Each property goes through setDomainProperty, so each one fires its own
      // DOMAIN_PROPERTIES_SET event and notification. These reach listeners before the
      // DOMAIN_ADDED event sent after this block.
      if (properties != null) {
        Enumeration names = properties.propertyNames();
        while (names.hasMoreElements()) {
          String propertyName = names.nextElement().toString();
          String propertyValue = properties.getProperty(propertyName).toString();
          setDomainProperty(domainName, propertyName, propertyValue);
        }
      }

      String allowedElementsString = ArrayUtilities.stringArrayToString(allowedNetworkElementTypes, STRING_ARR_DELIMITER);

      UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME + ".addDomain", new String[] { domainName,
          logicalNamesString, allowedElementsString }));

    }

    // fire event + send notification
    domainEventManager.updateListeners(new DomainEvent(DomainEvent.DOMAIN_ADDED, domainName, logicalNames,
      allowedNetworkElementTypes, properties), this, null);
    // The event and notification are sent after the synchronized block, so listener code runs
    // without the table lock held. They carry the effective type list, including the appended
    // "Unknown".
    sendNotification(new DomainManagerNotification(DomainManagerNotification.DOMAIN_ADDED, domainName, domainName, logicalNames,
      allowedNetworkElementTypes, properties, this, "Domain added"));

    return true;
  }

  public boolean addDomain(String domainName, String[] logicalNames, String[] allowedNetworkElementTypes) throws NoSuchDomainException {
    return addDomain(domainName, logicalNames, allowedNetworkElementTypes, null);
  }

  /**
   * Returns the input unchanged when it already holds "all" or "Unknown". Otherwise it returns a
   * copy with "Unknown" appended. Examples: ["SCE"] gives ["SCE","Unknown"]; ["SCE","Unknown"]
   * returns the original at the second entry; null gives ["Unknown"].
   */
  private String[] addUnknowElementType(String[] allowedNetworkElementTypes) {
    if (allowedNetworkElementTypes == null) {
      return new String[] { "Unknown" };
    }
    String[] types = new String[allowedNetworkElementTypes.length + 1];
    for (int i = 0; i < allowedNetworkElementTypes.length; i++) {
      if ("all".compareTo(allowedNetworkElementTypes[i]) == 0
          || "Unknown".compareTo(allowedNetworkElementTypes[i]) == 0) {
        return allowedNetworkElementTypes;
      }
      types[i] = allowedNetworkElementTypes[i];
    }
    types[types.length - 1] = "Unknown";
    return types;
  }

  /**
   * Checks existence first and type match second, and only the first offending name is reported.
   * Both failures are thrown as IllegalArgumentException and caught right here, as are proxy
   * failures. The caller sees only false, with the reason in the log.
   */
  boolean checkLogicalNamesAndTypes(String[] logicalNames, String[] allowedNetworkElementTypes) {
    try {
      // checking names
      String[] tmp = getNetworkElementsWhichDoNotExist(logicalNames);
      if (tmp.length > 0) {
        throw new IllegalArgumentException("network element " + tmp[0] + " does not exist");
      }

      // checking types
      tmp = getNetworkElementsWithNonMatchingTypes(logicalNames, allowedNetworkElementTypes);
      if (tmp.length > 0) {
        throw new IllegalArgumentException("network element " + tmp[0] + " has non matching type");
      }
    } catch (Exception e) {
      logcat.error("Failed checking logical name and types", e);
      return false;
    }
    return true;
  }

  /**
   * Fetches every element name from the network model, using a null filter, and checks each
   * requested name against it. Example: elements ["a","b"] against the model's ["a","c"] gives
   * ["b"]. The cost is the product of the two array lengths.
   */
  String[] getNetworkElementsWhichDoNotExist(String[] elements) throws Exception {
    String[] allElements = networkModelProxy.getNetworkElements(null);

    Vector nonExistent = new Vector();

    boolean exists = false;
    for (int i = 0; i < elements.length; i++) {
      exists = false;
      for (int j = 0; j < allElements.length; j++) {
        if (allElements[j].equals(elements[i])) {
          exists = true;
        }
      }
      if (!exists) {
        nonExistent.addElement(elements[i]);
      }
    }

    String[] result = new String[nonExistent.size()];
    nonExistent.copyInto(result);
    return result;
  }

  /**
   * No check is needed when the type list is empty or contains "all". In every other case the
   * network model evaluates a NetworkElementTypeFilter over the given names, and its result is
   * returned as the mismatching names.
   */
  String[] getNetworkElementsWithNonMatchingTypes(String[] logicalNames, String[] typeNames) throws Exception {
    if ((typeNames == null) || (typeNames.length == 0)) {
      return new String[0];
    }
    for (int i = 0; i < typeNames.length; i++) {
      if (typeNames[i].equals("all")) {
        return new String[0];
      }
    }
    return networkModelProxy.getNetworkElements(new NetworkElementTypeFilter(logicalNames, typeNames, false));
  }

  /**
   * Asks the network model for the elements that pass a type filter built from the domain's
   * allowed types with no name list. It returns those not already in the domain. Example: the
   * model returns ["a","b","c"] and the domain holds ["a"], giving ["b","c"]. An unknown domain
   * name throws NoSuchDomainException.
   */
  public String[] checkFullCoverage(String domainName) throws Exception {
    Domain domain = getDomain(domainName);
    String[] networkElements = networkModelProxy.getNetworkElements(new NetworkElementTypeFilter(null, domain.getElementTypes(), true));
    String[] domainElements = domain.getLogicalNames();
    Vector v = new Vector();
    for (int i = 0; i < networkElements.length; i++) {
      if (!checkExists(networkElements[i], domainElements)) {
        v.addElement(networkElements[i]);
      }
    }
    String[] result = new String[v.size()];
    v.copyInto(result);
    return result;
  }

  /**
   * Gets domain names and returns an array whose elements are arrays of domain names. The i-th String[]
   * contains domain names which have non empty intersection of network elements with domain i. Rule of thumb: If
   * domain[i] has a non-empty intersection of elements with only domain[j], then domain[j] should appear in index i in
   * the result array and domain[i] should appear in index j.
   * 
   * @param domains
   *          array of domain names to compare
   * @param overridenDomainElements
   *          per domain, network elements to use instead of the domain's own elements
   * @param failIfDomainDoesntExist
   *          a <b>Boolean</b> flag (not a <b>boolean</b>). True - eager behavior, i.e. as long as NoSuchDomain
   *          exception occurs - it will be propogated, False - lazy behavior, i.e. if a non existent domain id detected
   *          - it will be simply skipped and overridenDomainElements will be used instead.
   * 
   * @throws NoSuchDomainException
   *           if failIfDomainDoesntExist is true and some domain does not exist.
   */
  public Object[] checkEmptyIntersection(String[] domains, String[][] overridenDomainElements, Boolean failIfDomainDoesntExist)
    throws NoSuchDomainException {
    // Null or empty overrides are replaced by an array of nulls, one per domain.
    // getMutualNetworkElements then falls back to each domain's own elements.
    if (domains == null)
      throw new IllegalArgumentException("Null values are not allowed");

    if (overridenDomainElements == null || overridenDomainElements.length == 0) {
      overridenDomainElements = new String[domains.length][];
      for (int i = 0; i < overridenDomainElements.length; i++) {
        overridenDomainElements[i] = null;
      }
    }

    Object[] result = new Object[domains.length];
    Vector[] collisions = new Vector[domains.length];
    for (int i = 0; i < domains.length; i++) {
      collisions[i] = new Vector();
    }

    // Each unordered pair is compared once (j < i), and a collision is recorded on both sides.
    // Example: for ["a","b","c"] where only a and b share an element, result[0] is ["b"],
    // result[1] is ["a"] and result[2] is empty.
    for (int i = 0; i < domains.length; i++) {
      for (int j = 0; j < i; j++) {
        // The same name listed twice is never compared with itself, so a domain is not reported as
        // colliding with its own copy.
        if (!domains[i].equals(domains[j])) { // != compares memory addresses!!!
          if (getMutualNetworkElements(domains[i], domains[j], overridenDomainElements[i], overridenDomainElements[j],
            failIfDomainDoesntExist).length != 0) {
            collisions[i].addElement(domains[j]);
            collisions[j].addElement(domains[i]);
          }
        }
      }
    }

    for (int i = 0; i < domains.length; i++) {
      String[] arr = new String[collisions[i].size()];
      collisions[i].copyInto(arr);
      result[i] = arr;
    }
    return result;
  }

  /**
   * failIfDomainDoesntExist is unboxed with booleanValue(), so it must not be null. When it is
   * false, a missing domain is treated as having no elements unless an override is given.
   */
  public String[] getMutualNetworkElements(String domainA, String domainB, String[] domainAElements, String[] domainBElements,
    Boolean failIfDomainDoesntExist) throws NoSuchDomainException {

    Domain d1 = (Domain) domains.get(domainA);
    Domain d2 = (Domain) domains.get(domainB);

    // checking that domains exist, if requested
    if (failIfDomainDoesntExist.booleanValue()) {
      if (d1 == null)
        throw new NoSuchDomainException("No such domain " + domainA, domainA);
      if (d2 == null)
        throw new NoSuchDomainException("No such domain " + domainB, domainB);
    }

    // The override is used when it is non-empty. Otherwise the domain's own names are used if the
    // domain exists, and an empty array if it does not. Example: override null with an existing
    // domain holding ["x","y"] gives ["x","y"].
    String[] elems1 = ((domainAElements == null || domainAElements.length == 0) && d1 != null) ? d1.getLogicalNames()
        : (domainAElements == null ? new String[0] : domainAElements);

    String[] elems2 = ((domainBElements == null || domainBElements.length == 0) && d2 != null) ? d2.getLogicalNames()
        : (domainBElements == null ? new String[0] : domainBElements);

    // Keeps elements of the first list that also appear in the second, in the first list's order.
    // Example: ["x","y"] and ["y","z"] give ["y"]. A repeated name in the first list is repeated
    // in the result.
    Vector v = new Vector();
    for (int i = 0; i < elems1.length; i++) {
      if (checkExists(elems1[i], elems2))
        v.addElement(elems1[i]);
    }
    String[] result = new String[v.size()];
    v.copyInto(result);
    return result;
  }

  /**
   * Linear scan with equals, called on each array entry, so the array entries must not be null.
   */
  private boolean checkExists(String str, String[] arr) {
    for (int i = 0; i < arr.length; i++) {
      if (arr[i].equals(str))
        return true;
    }
    return false;
  }

  /**
   * Creates an empty domain through the validating path. The empty name list still triggers a
   * network model query, so before postAllRegister has set the proxy this returns false.
   */
  public boolean addDomain(String domainName) {
    return addDomain(domainName, new String[0]);
  }

  /**
   * Returns true if the parent allows "all". It returns false if the child asks for "all" and the
   * parent does not. Otherwise every child type must start with some parent type. Example: parent
   * ["SCE"] and child ["SCE2000"] give true. An empty child list gives true.
   */
  static boolean checkParentElmentTypesConatinaChildElmentTypes(String[] parentTypes, String[] childTypes) {
    for (int i = 0; i < parentTypes.length; i++) {
      if (parentTypes[i].equals("all"))
        return true;
    }
    for (int i = 0; i < childTypes.length; i++) {
      if (childTypes[i].equals("all"))
        return false;
    }
    for (int i = 0; i < childTypes.length; i++) {
      if (!hasStringStartingWith(parentTypes, childTypes[i]))
        return false;
    }
    return true;
  }

  /**
   * Tests str.startsWith(entry), so the array holds prefixes and str is the longer name.
   */
  private static boolean hasStringStartingWith(String[] arr, String str) {
    for (int i = 0; i < arr.length; i++) {
      if (str.startsWith(arr[i]))
        return true;
    }
    return false;
  }

  /**
   * The default domain is refused with false, not an exception. A missing name throws
   * NoSuchDomainException from getDomain. The elements of a removed domain are not moved anywhere
   * else. Events and the user log entry follow outside the lock.
   */
  public boolean removeDomain(String domainName) throws NoSuchDomainException {

    boolean removed = false;

    synchronized (domains) {
      if (isReservedName(domainName))
        return false;
      getDomain(domainName);
      removed = domains.remove(domainName) != null;
    }

    if (removed) {

      // updating listeners
      domainEventManager.updateListeners(new DomainEvent(DomainEvent.DOMAIN_REMOVED, domainName), this, null);
      sendNotification(new DomainManagerNotification(DomainManagerNotification.DOMAIN_REMOVED, domainName, (String) null, null, this,
          "Domain removed"));

      // writing the action to the user log
      UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME + ".removeDomain", new String[] { domainName }));

      return true;
    }
    return false;
  }

  /**
   * Entry i holds removeDomain's result for name i: true when removed, false when refused or when
   * an exception was logged. Processing continues past failures.
   */
  public boolean[] removeDomains(String[] domainNames) {
    // null handling
    if (domainNames == null)
      throw new IllegalArgumentException("null array given");
    boolean[] failedOn = new boolean[domainNames.length];
    for (int i = 0; i < domainNames.length; i++) {
      try {
        failedOn[i] = removeDomain(domainNames[i]);
      } catch (Exception error) {
        logcat.error(error, error);
        failedOn[i] = false;
      }
    }
    return failedOn;
  }

  /**
   * accept returns false, so nothing is collected. performAction calls removeElementFromDomain on
   * each domain holding the element, so each such domain fires its own removal event and
   * notification. This runs under iterateOverAllDomains' lock on this.
   */
  void removeNetworkElementFromAllDomains(final String logicalName) {
    DomainFilterAndActionPerformer fp = new DomainFilterAndActionPerformer() {

      public boolean accept(Domain domain) {
        return false;// do not accumulate
      }

      public void performAction(Domain domain) throws Exception {
        if (domain.hasNetworkElement(logicalName)) {
          removeElementFromDomain(domain.getName(), logicalName);
        }
      }

    };
    iterateOverAllDomains(fp);
  }

  /**
   * Takes the lock on this, then on the domain, validates the element, and returns true with no
   * events if the element is already present. Otherwise it pulls the element out of every other
   * domain before adding it here. Events are sent after both locks are released, and only when the
   * add reported success.
   */
  public boolean addElementToDomain(String name, String logicalName) throws NoSuchDomainException {
    boolean added = false;

    Domain domain = getDomain(name);

    synchronized (this) {
    synchronized (domain) {
      // validating logicalName and domain relations (fits types)
      if (!checkLogicalNamesAndTypes(new String[] { logicalName }, domain.getElementTypes())) {
        return false;
      }
      // if already domain has this element - no events or notifications
      if (domain.logicalNameExists(logicalName)) {
        return true;
      }

      // the element is removed from all other domains before it is added here
      removeNetworkElementFromAllDomains(logicalName);
      // The removal pass finishes first, so afterwards the element belongs to this domain alone.
      // Removal events for the old domains reach listeners before the add event below.
      added = domain.addNetworkElement(logicalName);
    }
    }

    if (added) {
      logcat.debug("addElementToDomain: sending notification - add element " + logicalName + " to domain " + name);

      // updating listeners
      domainElementsEventManager.updateListeners(new DomainEvent(DomainEvent.DOMAIN_ELEMENT_ADDED, name,
          new String[] { logicalName }, null, null), this, null);

      sendNotification(new DomainManagerNotification(DomainManagerNotification.DOMAIN_ELEMENT_ADDED, name, logicalName, null, this,
          "Domain element added"));

    } // else do nothing
    return added;
  }

  /**
   * All names are validated together, so a single missing or mistyped name rejects the whole call.
   * Only names not yet in this domain are pulled from other domains. The added event lists every
   * given name, including those already present.
   */
  public boolean addElementsToDomain(String name, String[] logicalNames) throws NoSuchDomainException {
    boolean added = false;

    Domain domain = getDomain(name);

    synchronized (this) {
    synchronized (domain) {
      // validating logicalName and domain relations (fits types)
      if (!checkLogicalNamesAndTypes(logicalNames, domain.getElementTypes())) {
        return false;
      }

      // elements not yet in this domain are removed from all other domains
      for (int ne = 0; ne < logicalNames.length; ne++) {
        if (!domain.logicalNameExists(logicalNames[ne])) {
          removeNetworkElementFromAllDomains(logicalNames[ne]);
        }
      }

      added = domain.addNetworkElements(logicalNames);
    }
    }

    if (added) {
      String elementsString = ArrayUtilities.stringArrayToString(logicalNames, STRING_ARR_DELIMITER);

      logcat.debug("addElementToDomain: sending notification - add elements " + elementsString + " to domain " + name);

      domainElementsEventManager.updateListeners(new DomainEvent(DomainEvent.DOMAIN_ELEMENTS_ADDED, name, logicalNames, null,
          null), this, null);

      sendNotification(new DomainManagerNotification(DomainManagerNotification.DOMAIN_ELEMENTS_ADDED, name, logicalNames, null, null,
          this, "Domain elements added"));

    } // else do nothing

    return added;
  }

  /**
   * Unlike removeElementsFromDomain, this has no reserved-name check, so it also removes from the
   * default domain. removeNetworkElementFromAllDomains relies on that. The null check after
   * getDomain is not reached, because getDomain throws for unknown names.
   */
  public boolean removeElementFromDomain(String name, String logicalName) throws NoSuchDomainException {
    boolean removed = false;

    Domain domain = getDomain(name);

    if (domain == null) {
      throw new IllegalArgumentException("Could not find domain " + name);
    }
    removed = domain.removeNetworkElement(logicalName);
    if (removed) {
      logcat.debug("removeElementFromDomain: sending event/notification - remove element " + logicalName + "from domain " + name);
      domainElementsEventManager.updateListeners(new DomainEvent(DomainEvent.DOMAIN_ELEMENT_REMOVED, name,
          new String[] { logicalName }, null, null), this, null);
      sendNotification(new DomainManagerNotification(DomainManagerNotification.DOMAIN_ELEMENT_REMOVED, name, logicalName, null, this,
          "Domain element removed"));

      UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME + ".removeElement",
          new String[] { name, logicalName }));
      return true;
    }
    return false;
  }

  /**
   * Removes all elements from the given domain.
   * 
   * @param name
   * @return always true
   */

  public boolean removeAllElementsFromDomain(String name) throws NoSuchDomainException {
    // The domain's names are copied under its lock and removed one by one. Only the names actually
    // reported as removed go into removedElements, and those are the names carried by the event
    // and notification. An already empty domain produces no event, no notification and no user log
    // entry.
    ArrayList removedElements = new ArrayList();
    Domain domain = getDomain(name);

    if (domain == null) {
      throw new IllegalArgumentException("Could not find domain " + name);
    }

    synchronized (domain) {
      String[] elementsNames = domain.getLogicalNames();
      for (int i = 0; i < elementsNames.length; i++) {
        if (domain.removeNetworkElement(elementsNames[i])) {
          removedElements.add(elementsNames[i]);
        }
      }
    }

    // if some elements have been removed
    if (removedElements.size() > 0) {
      String[] removedElementsStrs = (String[]) removedElements.toArray(new String[removedElements.size()]);
      // user log
      UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME + ".removeAllElements",
          new String[] { name }));
      // event
      domainElementsEventManager.updateListeners(new DomainEvent(DomainEvent.DOMAIN_ELEMENTS_REMOVED, name,
          removedElementsStrs, null, null), this, null);

      // notification
      String logicalNamesString = ArrayUtilities.stringArrayToString(removedElementsStrs, STRING_ARR_DELIMITER);
      logcat.debug("removeAllElementsFromDomain: sending event/notification - remove elements " + logicalNamesString
          + "from domain " + name);
      sendNotification(new DomainManagerNotification(DomainManagerNotification.DOMAIN_ELEMENTS_REMOVED, name, removedElementsStrs, null,
          null, this, "Domain elements removed"));
    }
    return true;
  }

  /**
   * Returns false for the default domain, so its elements cannot be removed in bulk here.
   * removeElementFromDomain and removeAllElementsFromDomain still allow it.
   */
  public boolean removeElementsFromDomain(String name, String[] logicalNames) throws NoSuchDomainException {

    if (isReservedName(name))
      return false;

    boolean removed = false;
    Domain domain = getDomain(name);
    if (domain == null) {
      throw new IllegalArgumentException("Could not find domain " + name);
    }

    synchronized (domain) {
      removed = domain.removeNetworkElements(logicalNames);
    }

    if (removed) {
      // writing to the usr log
      String logicalNamesString = ArrayUtilities.stringArrayToString(logicalNames, STRING_ARR_DELIMITER);

      logcat.debug("removeElementsFromDomain: sending event/notification - remove elements " + logicalNamesString + "from domain "
          + name);
      // updating listeners
      domainElementsEventManager.updateListeners(new DomainEvent(DomainEvent.DOMAIN_ELEMENTS_REMOVED, name, logicalNames, null,
          null), this, null);

      sendNotification(new DomainManagerNotification(DomainManagerNotification.DOMAIN_ELEMENTS_REMOVED, name, logicalNames, null, null,
          this, "Domain elements removed"));
      UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME + ".removeElement", new String[] { name,
          logicalNamesString }));

      return true;
    }

    return false;

  }

  /**
   * Takes a snapshot of the domain names and then resolves each one through getDomainMediator. A
   * domain removed between the snapshot and its lookup makes the call throw NoSuchDomainException.
   */
  public synchronized Enumeration getDomainMediators() throws Exception {
    String[] domains = getDomains();
    DomainMediator[] mediators = new DomainMediator[domains.length];
    for (int i = 0; i < mediators.length; i++) {
      mediators[i] = getDomainMediator(domains[i]);
    }
    DomainMediatorEnumeration enumeration = new DomainMediatorEnumeration();
    enumeration.mediators = mediators;
    return enumeration;
  }

  /**
   * Returns the types stored in the Domain. For domains created by the public addDomain overloads,
   * these include the appended "Unknown" entry.
   */
  public synchronized String[] getAllowedNetworkElements(String domainName) throws NoSuchDomainException {
    Domain d = getDomain(domainName);
    return d.getElementTypes();
  }

  /**
   * Both names must exist, or NoSuchDomainException is thrown. The comparison is delegated
   * entirely to Domain.equals.
   */
  public boolean domainsContainSameElements(String domain1, String domain2) throws NoSuchDomainException {
    Domain d1 = getDomain(domain1);
    Domain d2 = getDomain(domain2);

    return d1.equals(d2);
  }

  /**
   * The mediator is created from the Domain and the shared table while the table lock is held. It
   * is bound to the MBean server only after the lock is released. getMBeanServer() is cast to
   * ProxyHandler, so it must implement that interface.
   */
  public DomainMediator getDomainMediator(String domainName) throws MBeanException, ReflectionException, InstanceNotFoundException,
      MalformedObjectNameException, NoSuchDomainException {

    if (domainName == null) {
      throw new IllegalArgumentException("The domain name can't be null");
    }

    // getting the Domain

    Domain domain = null;

    DomainMediatorImpl domainMed;
    synchronized (domains) {
      domain = (Domain) domains.get(domainName);

      if (domain == null) {
        throw new NoSuchDomainException(domainName, domainName);
      }

      // creating the mediator; it is bound to the MBeanServer outside the lock
      domainMed = (DomainMediatorImpl) DomainMediatorImpl.createDomainMediatorWithNoBind(getObjectName(), domain, domains);

    }

    domainMed.bind((ProxyHandler) getMBeanServer());

    return domainMed;

  }

  /**
   * The network model proxy is obtained first. If that fails, the method returns without
   * registering the listener, so this bean receives no network element events. It also stays
   * unable to validate elements until the proxy is set.
   */
  public void postAllRegister() {
    super.postAllRegister();

    try {
      networkModelProxy = Services.getNetworkModelProxy(getMBeanServer());
    } catch (Exception e) {
      logcat.error(e, e);
      return;
    }

    try {
      getEventManagerApi().addEventListener(MBeanNames.NETWORK_MODEL, 0, 3, this, null);
    } catch (Exception e) {
      logcat.error(e, e);
    }

  }

  /**
   * Returns the result of the domain store's setProperty. The event and notification carry a
   * Properties object holding only this one pair, not the full property set.
   */
  public Object setDomainProperty(String domainName, String propertyName, String propertyValue) throws NoSuchDomainException {
    Domain d = getDomain(domainName);
    Object o = d.properties.setProperty(propertyName, propertyValue);

    Properties p = new Properties();
    p.setProperty(propertyName, propertyValue);

    domainEventManager.updateListeners(new DomainEvent(DomainEvent.DOMAIN_PROPERTIES_SET, domainName, null, null, p), this,
        null);

    sendNotification(new DomainManagerNotification(DomainManagerNotification.DOMAIN_PROPERTIES_SET, domainName, null, p, this,
        "property was added"));

    return o;
  }

  public Object getDomainProperty(String domainName, String propertyName) throws NoSuchDomainException {
    Domain d = getDomain(domainName);
    return d.properties.getProperty(propertyName);
  }

  public Object getDomainProperty(String domainName, String propertyName, String defaultValue) throws NoSuchDomainException {
    Domain d = getDomain(domainName);
    return d.properties.getProperty(propertyName, defaultValue);
  }

  public String[] getDomainPropertyNames(String domainName, String prefix) throws NoSuchDomainException {
    Domain d = getDomain(domainName);
    return d.properties.getPropertyNames(prefix);
  }

  /**
   * The event and notification carry the pairs that clearProperties returned for the prefix. Each
   * value is cast to String, so non-string values would throw ClassCastException.
   */
  public void clearDomainProperties(String domainName, String prefix) throws NoSuchDomainException {
    Domain d = getDomain(domainName);
    NameValuePair[] pairs = d.properties.clearProperties(prefix);
    ExtendedProperties p = new ExtendedProperties();
    for (int i = 0; i < pairs.length; i++) {
      p.setProperty(pairs[i].getName(), (String) pairs[i].getValue());
    }

    domainEventManager.updateListeners(new DomainEvent(DomainEvent.DOMAIN_PROPERTIES_CLEARED, domainName, null, null, p), this,
        null);

    sendNotification(new DomainManagerNotification(DomainManagerNotification.DOMAIN_PROPERTIES_CLEARED, domainName, null, p, this,
        "properties were cleared"));

  }

  public NameValuePair[] getDomainProperties(String domainName, String prefix) throws NoSuchDomainException {
    Domain d = getDomain(domainName);
    return d.properties.getProperties(prefix);
  }

  /**
   * Works on a snapshot of the non-default names and removes each one, so listeners get one
   * removal event per domain. A single user log entry follows at the end.
   */
  public synchronized void removeAllDomains() {
    String[] domainsToRemove = getAllNonDefaultDomains();
    for (int i = 0; i < domainsToRemove.length; i++) {
      try {
        removeDomain(domainsToRemove[i]);
      } catch (NoSuchDomainException e) {
        logcat.error("Error while removing domain \"" + domainsToRemove[i] + "\"", e);
      }
    }

    UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME + ".removeAllDomains"));

  }

  /**
   * The result is sized one slot smaller than the domain count. This assumes exactly one key
   * equals "subscribers" exactly, which the constructor and resetDomainManager provide.
   */
  String[] getAllNonDefaultDomains() {
    String[] domains = getDomains();
    String[] nonDefaultRootDomains = new String[domains.length - 1];
    int j = 0;
    for (int i = 0; i < domains.length; i++) {
      if (!domains[i].equals(DEFAULT_DOMAIN_NAME)) {
        nonDefaultRootDomains[j++] = domains[i];
      }
    }
    return nonDefaultRootDomains;
  }

  /**
   * Returns null instead of an empty array in four cases: unknown domain, empty domain, no
   * mediators from the network model, or no matches. It calls createNetworkElementMediators on the
   * network model MBean and keeps those whose name is in the domain, in the network model's order.
   */
  public synchronized NetworkElementMediator[] getDomainElementMediators(String domainName) throws Exception {

    Domain tmpDomain = null;
    try {
      tmpDomain = getDomain(domainName);
    } catch (Throwable t) {
      logcat.debug("failed to get domain", t);
      return null;
    }
    String[] elementNames = tmpDomain.getLogicalNames();

    if (elementNames == null || elementNames.length == 0) {
      return null;
    }

    // getting all network element mediators
    NetworkElementMediator[] allElements = (NetworkElementMediator[]) getMBeanServer().invoke(MBeanNames.NETWORK_MODEL,
      "createNetworkElementMediators", new Object[0], new String[0]);

    if (allElements == null || allElements.length == 0) {
      return null;
    }

    // filtering elements - preserving only those specified in the domain
    // according to elementNames list (O(n^2) comparisons).
    Vector resultElementsVector = new Vector();
    for (int i = 0; i < allElements.length; i++) {
      for (int j = 0; j < elementNames.length; j++) {
        if (allElements[i].getName().equals(elementNames[j])) {
          resultElementsVector.addElement(allElements[i]);
        }
      }
    }
    if (resultElementsVector.size() == 0) {
      return null;
    }

    // preparing array to return instead of vector
    NetworkElementMediator[] resultElements = new NetworkElementMediator[resultElementsVector.size()];
    for (int i = 0; i < resultElements.length; i++) {
      resultElements[i] = (NetworkElementMediator) resultElementsVector.elementAt(i);
    }

    return resultElements;

  }

  /**
   * A null array or a null entry throws IllegalArgumentException. An unknown domain leaves its
   * slot null and the loop continues. Each filled slot holds that domain's String[] of logical
   * names.
   */
  public synchronized Object[] getElementNames(String[] domainNames) {
    if (domainNames == null)
      throw new IllegalArgumentException("DomainManagerMBean::getElementNames null array is not allowed");
    Object[] elements = new Object[domainNames.length];
    Domain tmpDomain = null;

    for (int i = 0; i < elements.length; i++) {
      if (domainNames[i] == null)
        throw new IllegalArgumentException("DomainManagerMBean::getElementNames null domain value is not allowed ");
      try {
        tmpDomain = getDomain(domainNames[i]);
      } catch (Throwable t) {
        logcat.debug("failed to get domain", t);
        continue;
      }
      elements[i] = tmpDomain.getLogicalNames();
    }
    return elements;
  }

  /**
   * Returns false, without events, in three cases: the new name equals the current name, the old
   * name is reserved (so the default domain cannot be renamed), or the new name is already a key.
   * The event and notification carry both the old and the new name.
   */
  public boolean renameDomain(String domainName, String newName) throws NoSuchDomainException {

    Domain domain = getDomain(domainName);

    // renaming the domain
    synchronized (domains) {

      // a newName that is the same as the old one is not a rename
      if (domain.getName().equals(newName)) {
        return false;
      }
      if (isReservedName(domainName) || domains.containsKey(newName)) {
        return false;
      }
      domains.remove(domain.getName());
      domain.setName(newName);
      // updating domains
      domains.put(domain.getName(), domain);
    }

    // raising the notification and the event
    domainEventManager.updateListeners(new DomainEvent(DomainEvent.DOMAIN_NAME_CHANGED, domainName, newName), this, null);

    // sending notification

    sendNotification(new DomainManagerNotification(DomainManagerNotification.DOMAIN_NAME_CHANGED, domainName, newName, null, null, null, this,
        "domain renamed"));

    UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME + ".renameDomain", new String[] { domainName,
        newName }));

    return true;
  }

  /**
   * accept keeps a domain whose property store reports the key as present. The action does
   * nothing. The result is the matching domain names in table order.
   */
  public String[] getDomainsWhichContainProperty(final String key) {
    DomainFilterAndActionPerformer fp = new DomainFilterAndActionPerformer() {
      public boolean accept(Domain domain) {
        if (domain.properties.propertyExists(key)) {
          return true;
        } else {
          return false;
        }
      }

      public void performAction(Domain domain) throws Exception {
      }
    };
    return iterateOverAllDomains(fp);
  }

  /**
   * Same as the key-only form, except the domain must hold the key with exactly the given value,
   * as judged by propertyWithValueExist.
   */
  public String[] getDomainsWhichContainProperty(final String key, final String value) {
    DomainFilterAndActionPerformer fp = new DomainFilterAndActionPerformer() {
      public boolean accept(Domain domain) {
        if (domain.properties.propertyWithValueExist(key, value)) {
          return true;
        } else {
          return false;
        }
      }

      public void performAction(Domain domain) throws Exception {
      }

    };
    return iterateOverAllDomains(fp);

  }

  /**
   * For every domain, accept decides whether its name is collected, and performAction runs whether
   * or not the name was accepted. An exception from one action is logged and iteration continues.
   * Holding the lock on this lets callers that already hold it, such as addElementToDomain,
   * re-enter.
   */
  synchronized String[] iterateOverAllDomains(DomainFilterAndActionPerformer fp) {
    Enumeration domainEnum = this.domains.keys();
    Vector result = new Vector();
    while (domainEnum.hasMoreElements()) {
      String name = (String) domainEnum.nextElement();
      Domain domain = (Domain) this.domains.get(name);
      if (fp.accept(domain)) {
        result.addElement(name);
      }
      try {
        fp.performAction(domain);
      } catch (Exception e) {
        logcat.error(e, e);
      }
    }
    String[] domains = new String[result.size()];
    result.copyInto(domains);
    return domains;
  }

  protected String getMBeanName() {
    return "DomainManager";
  }

  /**
   * Scans every domain's logical names. Because addElementToDomain and addElementsToDomain pull
   * elements from other domains, an element normally appears in at most one result entry.
   */
  public String[] getDomainsThatContainElement(final String elementName) {
    DomainFilterAndActionPerformer fp = new DomainFilterAndActionPerformer() {
      public boolean accept(Domain domain) {
        return checkExists(elementName, domain.getLogicalNames());
      }

      public void performAction(Domain domain) throws Exception {
      }

    };
    return iterateOverAllDomains(fp);
  }

  /** ------and now for the mbean definition ------------------- */

  protected void buildDynamicMBeanInfo() {

    // The bean exposes one notification type, described by DomainManagerNotification.
    mBeanNotifications = new MBeanNotificationInfo[] { DomainManagerNotification.getNotificationInfo() };

    // These attribute names must match the strings tested in getAttribute. Names not handled there
    // fall through to the superclass.
    mBeanAttributes = new MBeanAttributeInfo[] {
        new MBeanAttributeInfo(CURRENT_DOMAINS_ATTRIBVTE_NAME, "java.lang.String[]",
            "Names of every domain in this domain manager", true, false, false),
        new MBeanAttributeInfo("domainsDetails", "java.lang.String[]",
            "Description strings for each and every domain in this domain manager", true, false, false),
        new MBeanAttributeInfo("executionModes", "java.lang.String[]", "Description strings for the various execution modes", true,
            false, false),
        new MBeanAttributeInfo("number of notification listeners", "int", "Current number of notification listeners", true, false,
            false), };

    // Operations are declared by name and parameter signature. Overloads of the same name, such as
    // the four addDomain forms and the two getDomainProperty forms, are told apart by their
    // parameter type lists.
    mBeanOperations = new MBeanOperationInfo[] {
        new MBeanOperationInfo("addDomain",
            "Adds a domain to the domain manager",
            new MBeanParameterInfo[] { new MBeanParameterInfo("domainName", String.class.getName(), "The name of the domain to add"),
                new MBeanParameterInfo("logicalNames", "java.lang.String[]", "A logicalName to the network element"), }, "boolean",
            MBeanOperationInfo.ACTION), new MBeanOperationInfo(
            "addDomain",
            "Adds a domain to the domain manager",
            new MBeanParameterInfo[] {
                new MBeanParameterInfo("domainName", String.class.getName(), "The name of the domain to add"),
                new MBeanParameterInfo("logicalNames", "java.lang.String[]", "A logicalName to the network element"),
                new MBeanParameterInfo("allowedNetworkElementTypes", "java.lang.String[]", "An array of allowed network element types"),
                new MBeanParameterInfo("properties", "java.util.Properties", "Initial domain properties"), }, Boolean.TYPE.getName(),
            MBeanOperationInfo.ACTION),
        new MBeanOperationInfo(
            "addDomain", "Adds a domain to the domain manager",
            new MBeanParameterInfo[] {
                new MBeanParameterInfo("domainName", String.class.getName(), "The name of the domain to add"),
                new MBeanParameterInfo("logicalNames", "java.lang.String[]", "A logicalName to the network element"),
                new MBeanParameterInfo("allowedNetworkElementTypes", "java.lang.String[]",
                    "An array of allowed network element types"), }, Boolean.TYPE.getName(), MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("addDomain", "Adds an empty domain to the domain manager",
            new MBeanParameterInfo[] { new MBeanParameterInfo("domainName", String.class.getName(), "The name of the domain to add"), },
            "boolean", MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("isReservedName", "Returns true if the domain name given is a reserved name",
            new MBeanParameterInfo[] { new MBeanParameterInfo("domainName", String.class.getName(), "The name of the domain to check"), },
            "boolean", MBeanOperationInfo.ACTION),
        new MBeanOperationInfo(
            "getDomainsThatContainElement",
            "Returns domains that contain the network element given",
            new MBeanParameterInfo[] { new MBeanParameterInfo("element name", String.class.getName(),
                "The name of the network element in the network model"), }, "java.lang.String[]", MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("getAllowedNetworkElements", "Returns a list of allowed network elements in this domain",
            new MBeanParameterInfo[] { new MBeanParameterInfo("doaminName", String.class.getName(), "The name of the domain to add"), },
            "java.lang.String[]", MBeanOperationInfo.ACTION),
        new MBeanOperationInfo(
            "getElementNames",
            "Gets a list (String[] )of element names for each domain given",
            new MBeanParameterInfo[] { new MBeanParameterInfo("doaminNames", "java.lang.String[]",
                "The names of the domains which the user wahts to query about"), }, "java.lang.Object[]", MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("getDomainElementMediators", "Gets a array of element mediators for the domain given",
            new MBeanParameterInfo[] { new MBeanParameterInfo("doaminName", String.class.getName(),
                "The name of the domain which the user wahts to query about"), },
            "com.lorsaza.management.umserver.networkmodel.NetworkElementMediator[]", MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("removeDomain", "Removes a domain from this domain manager", new MBeanParameterInfo[] { new MBeanParameterInfo(
            "domainName", String.class.getName(), "The name of the domain to remove"), }, Boolean.TYPE.getName(),
            MBeanOperationInfo.ACTION), new MBeanOperationInfo("removeDomains",
            "Removes a list of domains from this domain manager", new MBeanParameterInfo[] { new MBeanParameterInfo("domainNames",
                "java.lang.String[]", "The names of the domains to remove"), }, "boolean[]", MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("removeAllDomains", "Removes all domains from this domain manager", null, "void",
            MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("getDefaultDomainName", "Returns the name of the default domain", null, "java.lanf.String",
            MBeanOperationInfo.ACTION),
        new MBeanOperationInfo(
            "getDomainMediator",
            "Gets a domain mediator for the given domain name",
            new MBeanParameterInfo[] { new MBeanParameterInfo("domainName", String.class.getName(), "The name of a valid domain"), },
            "com.lorsaza.management.umserver.networkmodel.DomainMediator", MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("getDomainMediators",
            "Gets an enumeration of  domain mediators that are root nodes in the domain tree", null, "java.util.Enumeration",
            MBeanOperationInfo.ACTION),
        new MBeanOperationInfo(
            "addElementToDomain",
            "Adds a network element to the domain",
            new MBeanParameterInfo[] { new MBeanParameterInfo("doaminName", String.class.getName(), "The name of the domain to add"),
                new MBeanParameterInfo("logicalName", String.class.getName(), "A logicalName to the network element") }, "boolean",
            MBeanOperationInfo.ACTION),
        new MBeanOperationInfo(
            "isSiblingOf",
            "Checks if the 'parent domain' is the ancestor of 'child domain'.",

            new MBeanParameterInfo[] { new MBeanParameterInfo("parent domain", String.class.getName(), "The name of the parent domain"),
                new MBeanParameterInfo("child domain", String.class.getName(), "The name of the child domain"), }, "boolean",
            MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("renameDomain", "Renames a domain, but keeps it on the same leef",
            new MBeanParameterInfo[] { new MBeanParameterInfo("doaminName", String.class.getName(), "The name of the domain to add"),
                new MBeanParameterInfo("newLeafName", String.class.getName(), "the new domain name"), }, "boolean",
            MBeanOperationInfo.ACTION),

        new MBeanOperationInfo("moveDomain", "changes a domain's parent domain while keeping the leef name",
            new MBeanParameterInfo[] { new MBeanParameterInfo("doaminName", String.class.getName(), "The name of the domain to add"),
                new MBeanParameterInfo("newParentDomain", String.class.getName(), "the new parent domain name"), }, "boolean",
            MBeanOperationInfo.ACTION),

        new MBeanOperationInfo("getDomainsWhichContainProperty", "Gets all domain which contain the given property",
            new MBeanParameterInfo[] {
                new MBeanParameterInfo("key", String.class.getName(), "The key of the property"),
                new MBeanParameterInfo("value", String.class.getName(), "The value of the property"),

            }, "java.lang.String[]", MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("getDomainsWhichContainProperty", "Gets all domain which contain the given property",
            new MBeanParameterInfo[] { new MBeanParameterInfo("key", String.class.getName(), "The key of the property"), }, "java.lang.String[]",
            MBeanOperationInfo.ACTION),

        new MBeanOperationInfo(
            "addElementsToDomain",
            "Adds network elements to the domain",
            new MBeanParameterInfo[] { new MBeanParameterInfo("doaminName", String.class.getName(), "The name of the domain to add"),
                new MBeanParameterInfo("logicalNames", "java.lang.String[]", "A logicalName to the network element"), }, "boolean",
            MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("removeAllElementsFromDomain", "Removes all elements from this domain", new MBeanParameterInfo[] { new MBeanParameterInfo(
            "doaminName", String.class.getName(), "The name of the domain to remove"), }, "boolean", MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("checkFullCoverage", "Removes all elements from this domain", new MBeanParameterInfo[] { new MBeanParameterInfo(
            "doaminName", String.class.getName(), "The name of the domain to check for full coverage"), }, "java.lang.String[]",
            MBeanOperationInfo.ACTION),
        new MBeanOperationInfo(
            "getMutualNetworkElements",
            "Removes all elements from this domain",
            new MBeanParameterInfo[] {
                new MBeanParameterInfo("doamin A name", String.class.getName(), "The name of the first domain to compare"),
                new MBeanParameterInfo("doamin B name", String.class.getName(), "The name of the second domain to compare"),
                new MBeanParameterInfo("doaminAElements", "java.lang.String[]", ""),
                new MBeanParameterInfo("doaminBElements", "java.lang.String[]", ""),
                new MBeanParameterInfo("failIfDomainDoesntExist", Boolean.class.getName(),
                    "Boolean flag which indicates the method whether to fail if one of the domains doesn't exist") }, "java.lang.String[]",
            MBeanOperationInfo.ACTION),
        new MBeanOperationInfo(
            "checkEmptyIntersection",
            "Removes all elements from this domain",
            new MBeanParameterInfo[] {
                new MBeanParameterInfo("doamin names", "java.lang.String[]", "The names of the domain to compare"),
                new MBeanParameterInfo("overriden elements", "[" + String[].class.getName(), "Elements override"),
                new MBeanParameterInfo("failIfDomainDoesntExist", Boolean.class.getName(),
                    "Boolean flag which indicates the method whether to fail if one of the domains doesn't exist") }, "java.lang.Object[]",
            MBeanOperationInfo.ACTION),
        new MBeanOperationInfo(
            "removeElementFromDomain",
            "Removes an element from this domain",
            new MBeanParameterInfo[] { new MBeanParameterInfo("doaminName", String.class.getName(), "The name of the domain to remove"),
                new MBeanParameterInfo("logicalName", String.class.getName(), "A logicalName to the network element") }, "boolean",
            MBeanOperationInfo.ACTION),
        new MBeanOperationInfo(
            "removeElementsFromDomain",
            "Removes elements from this domain",
            new MBeanParameterInfo[] { new MBeanParameterInfo("doaminName", String.class.getName(), "The name of the domain to remove"),
                new MBeanParameterInfo("logicalNames", "java.lang.String[]", "A logicalName to the network element"), }, "boolean",
            MBeanOperationInfo.ACTION),
        new MBeanOperationInfo("domainsContainSameElements", "Checks if both domains contain the same elements",
            new MBeanParameterInfo[] {
                new MBeanParameterInfo("doamin1", String.class.getName(), "A valid domain name"),
                new MBeanParameterInfo("domain2", String.class.getName(), "Another valid domain name"), }, "boolean",
            MBeanOperationInfo.ACTION), new MBeanOperationInfo("setDomainProperty", "Sets a property of a domain",
            new MBeanParameterInfo[] { new MBeanParameterInfo("domain name", String.class.getName(), "A valid domain name"),
                new MBeanParameterInfo("property name", String.class.getName(), "The name of the property"),
                new MBeanParameterInfo("property value", String.class.getName(), "The value of the property"), }, Object.class.getName(),
            MBeanOperationInfo.ACTION), new MBeanOperationInfo("getDomainProperty", "Sets a property of a domain",
            new MBeanParameterInfo[] { new MBeanParameterInfo("domain name", String.class.getName(), "A valid domain name"),
                new MBeanParameterInfo("property name", String.class.getName(), "The name of the property"), }, Object.class.getName(),
            MBeanOperationInfo.ACTION), new MBeanOperationInfo("getDomainPropertyNames", "Sets a property of a domain",
            new MBeanParameterInfo[] { new MBeanParameterInfo("domain name", String.class.getName(), "A valid domain name"),
                new MBeanParameterInfo("prefix", String.class.getName(), "The prefix of the names to get") }, "java.lang.String[]",
            MBeanOperationInfo.ACTION), new MBeanOperationInfo("clearDomainProperties", "Sets a property of a domain",
            new MBeanParameterInfo[] { new MBeanParameterInfo("domain name", String.class.getName(), "A valid domain name"),
                new MBeanParameterInfo("prefix", String.class.getName(), "The prefix of the names to get") }, "void",
            MBeanOperationInfo.ACTION), new MBeanOperationInfo("getDomainProperties", "Sets a property of a domain",
            new MBeanParameterInfo[] { new MBeanParameterInfo("domain name", String.class.getName(), "A valid domain name"),
                new MBeanParameterInfo("prefix", String.class.getName(), "The prefix of the names to get") },
            "com.lorsaza.management.common.NameValuePair[]", MBeanOperationInfo.ACTION), new MBeanOperationInfo("getDomainProperty",
            "Sets a property of a domain", new MBeanParameterInfo[] { new MBeanParameterInfo("domain name", String.class.getName(),
                "A valid domain name"), new MBeanParameterInfo("property name", String.class.getName(), "The name of the property"),
                new MBeanParameterInfo("default value", String.class.getName(), "The default value of the property"), }, Object.class.getName(),
            MBeanOperationInfo.ACTION), 
            new MBeanOperationInfo("resetDomainManager","resets the domain manager (resync with network model)", null, "void", MBeanOperationInfo.ACTION),
           new MBeanOperationInfo("checkConsistencyOfDomainManager","checks internal data structure conherence", null, "void", MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("addEventListener", "Adds event listener",
            new MBeanParameterInfo[] { new MBeanParameterInfo("priority", Integer.TYPE.getName(), "Priority"),
                new MBeanParameterInfo("type", Integer.TYPE.getName(), "Type"),
                new MBeanParameterInfo("listener", "java.util.EventListener", "Listener"),
                new MBeanParameterInfo("filter", "com.lorsaza.management.common.events.EventFilter", "Filter"), }, "void",
            MBeanOperationInfo.ACTION), new MBeanOperationInfo("removeEventListener", "Removes event lsitener", new MBeanParameterInfo[] {
            new MBeanParameterInfo("priority", Integer.TYPE.getName(), "Priority"),
            new MBeanParameterInfo("type", Integer.TYPE.getName(), "Type"),
            new MBeanParameterInfo("listener", "java.util.EventListener", "Listener") }, "void", MBeanOperationInfo.ACTION), };

    super.buildDynamicMBeanInfo();
  }

  /**
   * Maps the four declared attribute names to their sources. The listener count is boxed as an
   * Integer, and anything else is delegated to the superclass.
   */
  public Object getAttribute(String attributeName) throws AttributeNotFoundException, MBeanException, ReflectionException {
    if (attributeName.equals(CURRENT_DOMAINS_ATTRIBVTE_NAME)) {
      return this.getDomainNames();
    } else if (attributeName.equals("executionModes")) {
      return NetworkObjectMediator.EXECUTION_MODE_STRINGS;
    } else if (attributeName.equals("domainsDetails")) {
      return getDomainStrings();
    } else if (attributeName.equals("number of notification listeners")) {
      return new Integer(getNumberOfNotificationListeners());
    } else {
      return super.getAttribute(attributeName);
    }
  }

  /**
   * Plain table lookup with no extra locking beyond the Hashtable's own. An unknown name throws
   * NoSuchDomainException carrying that name.
   */
  private Domain getDomain(String name) throws NoSuchDomainException {
    Domain d = (Domain) domains.get(name);
    if (d == null) {
      throw new NoSuchDomainException("No such domain " + name, name);
    }
    return d;
  }

  public String getDefaultDomainName() {
    return DEFAULT_DOMAIN_NAME;
  }

  /**
   * The put replaces any existing default domain with a new, empty one, dropping the old one's
   * elements and properties, and then sets Type=Subscriber. Any Throwable is logged, so
   * construction and reset never fail here.
   */
  void buildDefaultDomain() {
    try {
      Domain defaultDomain = new Domain(DEFAULT_DOMAIN_NAME);
      domains.put(defaultDomain.getName(), defaultDomain);
      this.setDomainProperty(DEFAULT_DOMAIN_NAME, TYPE_PROPERY, SUBSCRIBER_TYPE);
    } catch (Throwable t) {
      logcat.error(t, t);
    }
  }

  /**
   * Comparison ignores case, so "SUBSCRIBERS" is reserved too. A null name throws
   * NullPointerException.
   */
  public boolean isReservedName(String domainName) {
    if (domainName.equalsIgnoreCase(DEFAULT_DOMAIN_NAME)) {
      return true;
    }
    return false;
  }

  /**
   * Only the default domain is rebuilt: its elements are cleared and its Type property is set
   * again. Other domains are left as they are.
   */
  public void resetDomainManager() {
    buildDefaultDomain();
    UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get(USERLOG_NAME + ".reset"));
  }

  /**
   * @param domain
   */
  private void removeNonExistantNetworkElements(Domain domain) {
    // Removes each element that the network model no longer lists and logs the removed names.
    // Removals go straight to the Domain, so no events or notifications are fired. Any failure is
    // logged without the exception.
    try {
      // get the current elements
      String[] elements = domain.getLogicalNames();
      // find non-existant elements and remove from domain
      String[] nonExistantElements = getNetworkElementsWhichDoNotExist(elements);
      if (nonExistantElements != null && nonExistantElements.length > 0) {
        String elementNames = "";
        for (int i = 0; i < nonExistantElements.length; i++) {
          domain.removeNetworkElement(nonExistantElements[i]);
          elementNames += nonExistantElements[i] + " ";
        }
        logcat.info("removed from domain " + domain.getName() + " the following non-existing elements: " + elementNames);
      }
    } catch (Exception exp) {
      logcat.error("unable to remove non existant elements");
    }
  }

  /**
   * Adds errors for a domain name containing a space or starting with "CM_". Each listed element
   * must have an "SCE." or "NE." section. An element may appear in only one domain section. Any
   * error sets the result to "FAILURE". Domains missing from the file produce only warnings.
   */
  public ValidationResult validateConfiguration(CompleteConfiguration fileConfig, boolean isBoot) {
    ValidationResult res = new ValidationResult();
    logcat.debug("Validating configuration.");

    // use each domain name to get the relevant elements
    CompleteConfFile.Section[] domains = fileConfig.getSections(SMCompleteConf.getDomainsFilter());
    Hashtable SEsTable = new Hashtable();
    for (int i = 0; i < domains.length; i++) {
      String fullName = domains[i].getName();
      String domainName = fullName.substring(DOMAIN_SECTION_PREFIX_LENGTH);
      if (domainName.indexOf(' ') > -1) {
        String msg = "Error section  " + fullName + ": cannot contain white spaces.";
        res.addError(msg);
        res.setResult("FAILURE");
      }

      if (domainName.startsWith("CM_")) {
        String msg = "Error in " + domainName + " value - domain name should not start with " + "CM_";
        res.addError(msg);
        res.setResult("FAILURE");
      }

      // Example: section "Domain.sales" with elements sce1 needs a section "SCE.sce1" or "NE.sce1"
      // in the same file, or an "Unknown NE" error is added.
      String[] SEs = fileConfig.getPropertyArray(fullName, ELEMENTS, null);
      if (SEs != null) {
        for (int j = 0; j < SEs.length; j++) {
          String se = SEs[j];
          // we should check that each element appears in a right section:
          // SCE section or NE section have to exist in the config.
          if ((fileConfig.getSection("SCE." + se) == null) && (fileConfig.getSection("NE." + se) == null)) {
            String msg = "Unknown NE " + se + " found in domain " + domainName + " section: it does not have [" + "SCE." + se + "]" +
                " section";
            res.addError(msg);
            res.setResult("FAILURE");
          }
          // SEsTable maps each element to the first domain that listed it. If "Domain.a" and then
          // "Domain.b" both list sce1, the error names b and says sce1 already appears in a.
          if (SEsTable.get(se) != null) {
            // second case - duplicate SE in different domain sections
            String msg = "Duplicate NE " + se + " found in domain " + domainName +
                " section: it already appears in " + (String) SEsTable.get(se) + " domain section.";
            res.addError(msg);
            res.setResult("FAILURE");
          } else {
            SEsTable.put(se, domainName);
          }
        }
      }
    }
    // removed domains only produce warnings
    String[] warnings = validateRemovedDomains(fileConfig);
    // Warnings come from validateRemovedDomains and do not change the result status.
    if (warnings != null && warnings.length > 0) {
      res.addWarnings(warnings);
    }

    return res;
  }

  /**
   * Loads "p3sm.cfg" through LegUtils and returns the full section name, such as "Domain.sales",
   * of the first domain section listing the name, compared case-insensitively. It returns null if
   * no section lists it or the load throws IllegalArgumentException.
   */
  public String getDomainContainsSce(String SceName) {
    CompleteConfiguration cfg = null;
    try {
      cfg = LegUtils.loadConfigFile("p3sm.cfg", true);
      // use each domain name to get the relevant elements
      CompleteConfFile.Section[] domains = cfg.getSections(SMCompleteConf.getDomainsFilter());
      for (int i = 0; i < domains.length; i++) {
        String fullName = domains[i].getName();
        String[] SEs = cfg.getPropertyArray(fullName, ELEMENTS, null);
        for (int j = 0; SEs != null && j < SEs.length; j++) {
          if (SEs[j].equalsIgnoreCase(SceName)) {
            return fullName;
          }
        }
      }
    } catch (IllegalArgumentException ex) {
      logcat.info("load config failed");
    }
    return null;
  }

  static String PROPERTY_PREFIX = "property.";

  static String ELEMENTS = "elements";

  static String TYPES = "types";

  /**
   * Computed once at class initialization from DOMAIN_SECTION_PREFIX, which is declared earlier in
   * the file. "Domain." gives 7, so "Domain.sales".substring(7) is "sales".
   */
  public static int DOMAIN_SECTION_PREFIX_LENGTH = DOMAIN_SECTION_PREFIX.length();

  /**
   * Maps the full section name to the short domain name. A null array gives an empty table.
   * validateRemovedDomains only looks up keys in it.
   */
  private Hashtable buildDomainsMap(CompleteConfFile.Section[] domains) {
    Hashtable res = new Hashtable();
    if (domains == null) {
      return res;
    }
    for (int i = 0; i < domains.length; i++) {
      String fullName = domains[i].getName();
      String name = fullName.substring(DOMAIN_SECTION_PREFIX.length());
      res.put(fullName, name);
    }
    return res;
  }

  /**
   * Invokes getNumOfSubscribers on the SMM MBean with the domain name and unboxes the Integer
   * result. Invocation failures propagate as checked JMX exceptions.
   */
  private int getNumOfSubscribers(String domain) throws InstanceNotFoundException, MBeanException, ReflectionException {
    return ((Integer) getMBeanServer().invoke(MBeanNames.SMM, "getNumOfSubscribers", new Object[] { domain },
      new String[] { String.class.getName() }));
  }

  /**
   * A domain counts as removed when it is not reserved and the file has no "Domain.<name>" section
   * for it. For each such domain it counts the domain's elements that have an "SCE." section in
   * the file and asks SMM for its subscriber count. A positive count adds a warning and a user log
   * entry.
   */
  private String[] validateRemovedDomains(CompleteConfiguration fileConfig) {
    Vector v = new Vector();
    Hashtable fileDomains = buildDomainsMap(fileConfig.getSections(SMCompleteConf.getDomainsFilter()));
    Enumeration myDomains = domains.keys();
    while (myDomains.hasMoreElements()) {
      String myDomain = (String) myDomains.nextElement();
      if (!isReservedName(myDomain) && ((fileDomains.get(DOMAIN_SECTION_PREFIX + myDomain)) == null)) {
        // if file domains does not contain my domain - it was deleted
        // we need to check if there are SCE's assigned to this domain
        // and how many subscribers in cfg file
        Domain removedDomain = (Domain) domains.get(myDomain);
        String[] ses = removedDomain.getLogicalNames();
        int count = 0;
        for (int i = 0; ses != null && i < ses.length; i++) {
          String se = ses[i];
          if (fileConfig.getSection("SCE." + se) != null) {
            count++;
          }
        }
        if (count > 0) {
          String msg = "Note that if you remove domain " + myDomain
              + "  with " + count + " SCEs -" + " all subscribers will have no domain assigned to them";
          v.addElement(msg);
          UserLog.warn("SM", msg);
        }
        try {
          int numOfsubs = getNumOfSubscribers(myDomain);
          if (numOfsubs > 0) {
            String msg = "Note that if you remove domain " + myDomain
                + "  with " + numOfsubs + " subscribers -" + " all subscribers will have no domain assigned to them";
            v.addElement(msg);
            UserLog.warn("SM", msg);
          }
        } catch (Exception e) { // the SMM MBean may not be reachable yet
          logcat.debug(e, e);
        }
      }
    }
    return VectorUtilities.vectorToArray(v);
  }

  /**
   * A null section name is logged and ignored. An existing domain is updated in place from its
   * section, and a new one is created through the protected addDomain.
   */
  public void applyDomainConfig(String sectionName, CompleteConfiguration conf) {
    if (sectionName == null) {
      logcat.error("applyDomainConfig: cannot apply configuration for empty domain name");
      return;
    }
    String domainName = sectionName.substring(DOMAIN_SECTION_PREFIX_LENGTH);
    Domain domain = (Domain) domains.get(domainName);
    if (domain != null) {
      // means this is the update situation
      logcat.debug("applyDomainConfig: calling update for domain " + domainName);
      domain.updateConfig(sectionName, conf);
    } else {
      logcat.debug("applyDomainConfig: calling add for domain " + domainName);
      addDomain(sectionName, conf);
    }
  }

  /**
   * Applies every "Domain." section, then removes each current domain without a section, except
   * the default. Element membership is not reconciled here, because that happens later in
   * postAllApply.
   */
  public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot) {
    logcat.debug("Applying configuration.");
    CompleteConfFile.Section[] domainsSections = cfg.getSections(SMCompleteConf.getDomainsFilter());
    for (int i = 0; domainsSections != null && i < domainsSections.length; i++) {
      String domainName = domainsSections[i].getName();
      logcat.debug("applyConfiguration: calling apply for domain " + domainName);
      applyDomainConfig(domainName, cfg);
    }

    // this code below checks if there are "extra" domains in the config
    // which didnot appear in the update - meaning they are now needed to be removed.
    Vector domainsToRemove = new Vector();
    // Names are collected first and removed in a second loop, so the table is not modified while
    // its keys are being enumerated.
    Enumeration allDomains = domains.keys();
    while (allDomains.hasMoreElements()) {
      String d = (String) allDomains.nextElement();
      if (cfg.getSection(DOMAIN_SECTION_PREFIX + d) == null && !d.equals(DEFAULT_DOMAIN_NAME)) {
        logcat.debug("applyConfiguration: calling remove for domain " + d);
        domainsToRemove.add(d);
      }
    }
    for (int i = 0; i < domainsToRemove.size(); i++) {
      String d = (String) domainsToRemove.elementAt(i);
      try {
        removeDomain(d);
      } catch (NoSuchDomainException e) {
        logcat.error("Failed to delete non-existing domain " + d); // should never get here
      }
    }
  }

  /**
   * Strips a cascade suffix to get the configured base name. Example: "sce1_cascade2" gives
   * "sce1", and "sce9" is returned unchanged. The cut happens at the first "_cascade".
   */
  private String extractSceName(String name) {
    if (name.endsWith("_cascade1") || name.endsWith("_cascade2")) {
      return name.substring(0, name.indexOf("_cascade"));
    }
    return name;
  }

  /**
   * Reconciles the elements of every domain that has a section, then makes sure every element
   * named by an "SCE." or "NE." section belongs to some domain. For example, if "SCE.sce3"
   * resolves to ["sce3"] and no domain holds it, sce3 is added to "subscribers". Domains must
   * already exist from applyConfiguration.
   */
  public synchronized void postAllApply(CompleteConfiguration configuration) {
    logcat.debug("Starting postAllApply");
    // processing domain elements and membership
    Enumeration domainsList = domains.keys();
    while (domainsList.hasMoreElements()) {
      String domainName = (String) domainsList.nextElement();
      String domainSection = DOMAIN_SECTION_PREFIX + domainName;
      if (configuration.getSection(domainSection) != null) {
        applyDomainElementsConfiguration(domainName, configuration);
      }
    }
    // for each "SCE." section - if there is an element which does not appear in domains (yet) -
    // add it to the
    // subscribers domain (again - because we do not want it to be left without a domain).
    CompleteConfFile.Section[] allSEs = configuration.getSections(SMCompleteConf.getSectionsFilter(new String[] { "SCE.",
        "NE." }));
    for (int i = 0; i < allSEs.length; i++) {
      try {
        String se = null;
        if (allSEs[i].getName().startsWith("SCE.")) {
          se = allSEs[i].getName().substring("SCE.".length());
        } else if (allSEs[i].getName().startsWith("NE.")) {
          se = allSEs[i].getName().substring("NE.".length());
        } else {
          continue;
        }
        // we must take the element name(s) for this se section from NetworkModel - se can be
        // cascaded, then we should get from NM 2 elements
        try {
          // One configured name can resolve to several element names, such as two cascaded
          // elements. Each name is checked separately.
          String[] ses = networkModelProxy.getNetworkElementName(se);
          if (ses == null || ses.length == 0) {
            logcat.warn("Could not find SCE " + se + " in NetworkModel");
          } else {
            for (int i1 = 0; i1 < ses.length; i1++) {
              String[] domains = this.getDomainsThatContainElement(ses[i1]);
              if (domains == null || domains.length == 0) {
                addElementToDomain(DEFAULT_DOMAIN_NAME, ses[i1]);
              }
            }
          }
        } catch (Exception ex) {
          logcat.error("Failed to get SCE name from NetworkModel: " + se, ex);
        }
      } catch (Exception e) {
        // ignored
      }
    }
  }

  /**
   * Compares the current elements, reduced to their base names, with the configured list, then
   * resolves each configured name through the network model to find what is missing. Removals are
   * applied before additions. Any unexpected exception is printed and abandons the rest of this
   * domain.
   */
  private void applyDomainElementsConfiguration(String domainName, CompleteConfiguration cfg) {
    String domainSection = DOMAIN_SECTION_PREFIX + domainName;
    logcat.debug(" applyDomainElementsConfiguration: " + domainName);
    try {

      String[] confSEs = cfg.getPropertyArray(domainSection, ELEMENTS, new String[0]);
      ArrayList removedSEs = new ArrayList();
      ArrayList addedSEs = new ArrayList();
      Domain domain = (Domain) domains.get(domainName);
      String[] currentSEs = domain.getLogicalNames();

      // Example: current ["sce1_cascade1","sce1_cascade2","sce9"] and configured ["sce1"]. Both
      // cascaded names reduce to sce1 and stay, so only "sce9" is queued for removal, under its
      // full name.
      for (int i = 0; (currentSEs != null) && i < currentSEs.length; i++) {
        String currentSE = extractSceName(currentSEs[i]);
        logcat.debug("currentSE: " + currentSE);
        boolean needToRemove = true;
        for (int j = 0; (confSEs != null) && j < confSEs.length; j++) {
          String confSE = confSEs[j];
          logcat.debug("confSE: " + confSE);
          if (confSE.equals(currentSE)) {
            needToRemove = false;
          }
        }
        if (needToRemove) {
          logcat.debug("needToRemove: " + currentSE);
          // The cascaded element name, not the base name, is queued for removal.
          removedSEs.add(currentSEs[i]);
        }
      }

      // A resolved name is queued only when it is not among the current full names. Continuing the
      // example, sce1 resolves to both cascaded names, which are present, so nothing is added.
      for (int index = 0; index < confSEs.length; index++) {
        String confSE = confSEs[index];
        logcat.debug("Looking if this SCE needs to be added: " + confSE);
        try {
          String[] names = networkModelProxy.getNetworkElementName(confSE);
          if (names != null) {
            int length = names.length;
            for (int j = 0; j < length; j++) {
              logcat.debug("Checking : " + names[j]);
              boolean toAdd = true;
              for (int i1 = 0; i1 < currentSEs.length; i1++) {
                logcat.debug("Comparing with : " + currentSEs[i1]);
                if ((currentSEs[i1]).equals(names[j])) {
                  toAdd = false;
                }
              }
              if (toAdd) {
                logcat.debug("Adding : " + names[j]);
                addedSEs.add(names[j]);
              }
            }
          } else {
            logcat.error("SCE " + confSE + " cannot be found in NetworkModel");
          }
        } catch (Exception ex) {
          logcat.error("Failed to retreive SCE name from NetworkModel " + confSE, ex);
        }
      }

      // Each removal goes through removeElementFromDomain, so listeners see a
      // DOMAIN_ELEMENT_REMOVED event per element.
      for (int k = 0; k < removedSEs.size(); k++) {
        String se = (String) removedSEs.get(k);
        try {
          removeElementFromDomain(domain.getName(), se);
        } catch (NoSuchDomainException e) {
          logcat.error("Failed to remove element from domain " + domainName + " - domain does not exist"); // shouldnot
                                                                                                              // happen
        }
      }
      // we also have to assign the element to the current domain
      for (int k = 0; k < addedSEs.size(); k++) {
        // The element is first pulled from all domains, firing removal events. addElementToDomain
        // then adds it here and fires the add event.
        String se = (String) addedSEs.get(k);
        removeNetworkElementFromAllDomains(se);
        try {
          addElementToDomain(domainName, se);
        } catch (NoSuchDomainException e) {
          logcat.error("Failed to add element to domain " + domainName + " - domain does not exist"); // shouldnot
                                                                                                           // happen
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Persists the current configuration of the domains and elements in <code>cfg</code>.
   */
  public void getConfiguration(CompleteConfiguration cfg) {

    // we add the current domains
    Enumeration domainsNames = this.domains.keys();
    // Writes one section per domain, "Domain.<name>", with the elements comma-joined under
    // "elements". The key is omitted when the domain is empty. Each property is written under
    // "domain_property.<name>". Example: sales with sce1 and sce2 and Type=Subscriber gives
    // elements=sce1,sce2 and domain_property.Type=Subscriber.
    while (domainsNames.hasMoreElements()) {
      String domain = (String) domainsNames.nextElement();
      // section name for this domain
      String section = DOMAIN_SECTION_PREFIX + domain;
      cfg.addSection(section);
      // fill the section with actual values
      Domain d = (Domain) domains.get(domain);
      // -- SCEs
      String[] SEs = d.getLogicalNames();
      if (SEs != null && SEs.length > 0) {
        String s = ArrayUtilities.stringArrayToString(SEs, ",");
        cfg.setProperty(section, ELEMENTS, s);
      }
      // properties
      NameValuePair[] nvp = d.properties.getProperties("");
      for (int j = 0; j < nvp.length; j++) {
        cfg.setProperty(section,DOMAIN_PROPERTY_PREFIX + nvp[j].getName(), (String) nvp[j].getValue());
      }
    }
  }

  /**
   * Declares the recognised keys on a bare "Domain." section with empty values instead of writing
   * real domains.
   */
  public void getConfigurationKeys(CompleteConfiguration cfg) {
    // add just keys
    cfg.addSection(DOMAIN_SECTION_PREFIX);
    cfg.setProperty(DOMAIN_SECTION_PREFIX, ELEMENTS, "");
    cfg.setProperty(DOMAIN_SECTION_PREFIX, TYPES, "");
    cfg.setProperty(DOMAIN_SECTION_PREFIX, DOMAIN_PROPERTY_PREFIX, "");
    cfg.setProperty(DOMAIN_SECTION_PREFIX, PROPERTY_PREFIX, "");
  }

  /**
   * Fills a new empty configuration from the current state through the overload above.
   */
  public CompleteConfiguration getConfiguration() {
    CompleteConfiguration cfg = MBeanConfigurationManager.createEmptyConfiguration();
    getConfiguration(cfg);
    return cfg;
  }

  /**
   * Copies the keys under the table lock, so the array size and its contents come from one
   * consistent moment.
   */
  private String[] getDomains() {
    String names[] = null;
    synchronized (domains) {
      names = new String[domains.size()];
      int index = 0;
      Enumeration keys = domains.keys();
      while (keys.hasMoreElements()) {
        names[index] = (String) keys.nextElement();
        index++;
      }
    }
    return names;
  }

  /**
   * A new network element always joins the default domain directly, with no type check and no
   * removal from other domains. The notification is sent through sendNotificationInNewThread
   * instead of sendNotification.
   */
  public void networkElementAdded(NetworkElementEvent ev) {
    try {
      logcat.debug("networkElementAdded: sending event/notification - add element " + ev.elementName + " to domain "
          + DomainManagerMBean.DEFAULT_DOMAIN_NAME);
      Domain d = getDomain(DEFAULT_DOMAIN_NAME);
      d.addNetworkElement(ev.elementName);
      // updating listeners

      domainElementsEventManager.updateListeners(new DomainEvent(DomainEvent.DOMAIN_ELEMENT_ADDED, d.getName(),
          new String[] { ev.elementName }, null, null), this, null);

      sendNotificationInNewThread(new DomainManagerNotification(DomainManagerNotification.DOMAIN_ELEMENT_ADDED, d.getName(), ev.elementName, null, this,
          "Domain element added"));
    } catch (NoSuchDomainException e) {
      logcat.error("Domain error in networkElementAdded of DomainManager", e);
    }
  }

  /**
   * Removes the element from every domain holding it, and each of those domains fires its own
   * event and notification.
   */
  public void networkElementRemoved(NetworkElementEvent ev) {
    logcat.debug(" DomainManager.networkElementRemoved " + ev.elementName);
    removeNetworkElementFromAllDomains(ev.elementName);
  }

  /**
   * Dispatches on the event code. Domain-level codes cast the listener to
   * DomainManagerEventListener and element codes cast it to DomainElementEventListener. A listener
   * registered under the wrong type therefore fails with ClassCastException. Unknown codes are
   * only logged.
   */
  public void fireEvent(MBeanEvent event, EventListener listener, Object handback) {
    DomainEvent ev = (DomainEvent) event;
    switch (ev.eventCode) {
    // domain events
    case DomainEvent.DOMAIN_ADDED:
      ((DomainManagerEventListener) listener).domainAdded(ev);
      break;

    case DomainEvent.DOMAIN_REMOVED:
      ((DomainManagerEventListener) listener).domainRemoved(ev);
      break;
    // element events
    case DomainEvent.DOMAIN_ELEMENT_ADDED:
      ((DomainElementEventListener) listener).domainElementAdded(ev);
      break;
    case DomainEvent.DOMAIN_ELEMENT_REMOVED:
      ((DomainElementEventListener) listener).domainElementRemoved(ev);
      break;
    case DomainEvent.DOMAIN_ELEMENTS_ADDED:
      ((DomainElementEventListener) listener).domainElementsAdded(ev);
      break;
    case DomainEvent.DOMAIN_ELEMENTS_REMOVED:
      ((DomainElementEventListener) listener).domainElementsRemoved(ev);
      break;

    case DomainEvent.DOMAIN_NAME_CHANGED:
      ((DomainManagerEventListener) listener).domainNameChanged(ev);
      break;
    case DomainEvent.DOMAIN_PROPERTIES_SET:
      ((DomainManagerEventListener) listener).domainPropertiesUpdated(ev);
      break;
    case DomainEvent.DOMAIN_PROPERTIES_CLEARED:
      ((DomainManagerEventListener) listener).domainPropertiesCleared(ev);
      break;

    default:
      logcat.error("could not fire event -unknown event code for DomainEvent " + ev.eventCode);
      break;

    }
  }

  /**
   * Type 2 selects the domain-level manager and type 1 the element manager. Any other type, or a
   * null listener, throws IllegalArgumentException.
   */
  public void addEventListener(int priority, int type, EventListener listener, EventFilter filter) throws IllegalArgumentException {
    if (listener == null) {
      throw new IllegalArgumentException("Event listener can not be null");
    }
    if (type == 2) {
      domainEventManager.addEventListener(priority, listener, filter);
    } else if (type == 1) {
      domainElementsEventManager.addEventListener(priority, listener, filter);
    } else {
      throw new IllegalArgumentException("Illegal listener type - could not add lsitener to DomainManager.");
    }
  }

  /**
   * Uses the same type numbers as addEventListener. An unknown type throws a plain Exception
   * naming the listener.
   */
  public void removeEventListener(int priority, int type, EventListener listener) throws Exception {
    if (type == 2) {
      domainEventManager.removeEventListener(priority, listener);
    } else if (type == 1) {
      domainElementsEventManager.removeEventListener(priority, listener);
    } else {
      throw new Exception("Illegal listener type - could not remove listener from DomainManager - " + listener);
    }
  }

}
