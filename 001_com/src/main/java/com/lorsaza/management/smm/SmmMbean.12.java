package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.KeyValuesMapper;
import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.common.VectorUtilities;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.ExtendedProperties;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.agent.SupportInformationAppendixFilesProvider;
import com.lorsaza.management.framework.appconf.ValueDoesNotMeetConstraintsException;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.events.DomainManagerEventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Subscriber management MBean that owns the subscriber database and a handler for each domain.
 * Code that iterates domainManagers synchronizes on the map itself.
 */
public class SmmMbean extends ExtendedMBean implements
        FlushToDefaultsSupport, ConfigurationParticipant,
        OperationalStateParticipant, DomainManagerEventListener,
        SupportInformationAppendixFilesProvider, SubscriberManagementInterface {

    // subscriber data base
    protected DataRepository subscriberDb;

    // operational state agent which controls Smm Tasks
    private SmmTasksOperationalStateAgent smmTasksOperationalStateAgent = new SmmTasksOperationalStateAgent();

    // mapping between the different domains and their managers
    private HashMap domainManagers; // Domain Name -->> SmmDomainHandler

    // default domains policy properties
    private ExtendedProperties defaultPolicy = null;

    /**
     * Stopped and waited for during bulk removals, so no auto logout runs while tables are
     * cleared.
     */
    private ExpirationLogout expirationLogout;

    /**
     * Stopped and waited for in removeAllSubscribers before subscribers are deleted.
     */
    private InactiveSubsRemoval inactiveSubsRemoval;

    /**
     * Mappings from LEG ids to domains (CM ids) (the map can contain multiple
     * domains for a single LEG id).
     */
    private KeyValuesMapper legDomainMapper = new KeyValuesMapper();

    // / mapping from domain to domain aliases
    private KeyValuesMapper domainAliases = new KeyValuesMapper(); // Domain ,
                                                                   // aliases[]

    /**
     * 'defaultSubscriberPolicies' holds the int values for each domain, while
     * 'defaultPolicyKeys' maps each domain to the property keys used.
     */
    private KeyValuesMapper defaultSubscriberPolicies = new KeyValuesMapper(); // domain
                                                                               // -> subscribers
                                                                               // default policy values

    private KeyValuesMapper defaultPolicyKeys = new KeyValuesMapper(); // domain
                                                                       // -> subscribers
                                                                       // default policy keys

    private static Logger logcat = Logger.getLogger(SmmMbean.class);


    /**
     * Reset to true at the start of each validateConfiguration and cleared when a check there
     * fails.
     */
    boolean isValid = true;

    /* flag that enable/disable the mediator sync */
    private boolean syncEnablerFlag = true; // default is true means on

    // statistics for the number of auto logouts
    private StatsVar autoLogoutCount;

    /**
     * Change the name of a subscriber
     * 
     * @param oldSubscriberName
     * @param newSubscriberName
     * @throws SubscriberDoesNotExistException
     * @throws SubscriberIllegalName
     * @throws SubscriberAlreadyExistsException
     * @throws InterruptedException
     */
    public void renameSubscriber(String oldSubscriberName,
            String newSubscriberName) throws SubscriberDoesNotExistException,
            SubscriberIllegalName, SubscriberAlreadyExistsException,
            InterruptedException {
        // Both names are parsed before the rename, so an illegal new name fails before anything
        // changes.
        SubscriberName oldSn = new SubscriberName(oldSubscriberName);
        SubscriberName newSn = new SubscriberName(newSubscriberName);
        this.renameSubscriber(oldSn, newSn);
    }

    /**
     * remove all mappings for given table where the mapping type is and set the
     * appropriate lock to make sure no table has sync operation.
     * 
     * @param mappingType
     */
    public void removeAllMappings(short mappingType) {
        removeAllMappings(mappingType, true);

    }

    /**
     * remove all mappings for given table where the mapping type is and set the
     * appropriate lock to make sure no table has sync operation.
     * 
     * @param mappingType
     * @param performSync
     */
    public void removeAllMappings(short mappingType, boolean performSync) {

        try {
            // Sync stays disabled from here until the mappings are removed. The finally re-enables
            // it on every exit path.
            syncEnablerFlag = false;
            // block threads
            smmTasksOperationalStateAgent.blockAutoLogoutTask();

            // start the "abort Synch Task from all SCEs" in order to
            // shorten the synch time
            synchronized (domainManagers) {
                Iterator iter = domainManagers.values().iterator();
                while (iter.hasNext()) {
                    SmmDomainHandler handler = (SmmDomainHandler) iter.next();
                    handler.abortSynchronizationTaskFromAllSCEs();
                }// while
            }// synch

            // while synching the tables we should
            // make sure NO auto logout is executed (it goes to all table)
            boolean kill = expirationLogout.killExpirationLogoutRunAndWait();
            // The early return skips the mapping removal and the sync. The finally still restores
            // the flag and unblocks the auto logout task.
            if (!kill) {
                logcat.error("cannot kill expiration logout");
                return;
            }
            // remove all mapping
            subscriberDb.removeAllMappings(mappingType);
            // The flag goes back to true before synchronizeAllBoxes, so the sync runs with it on
            // rather than only after the finally.
            syncEnablerFlag = true;
            if (performSync)
                synchronizeAllBoxes(false);
        } finally {
            syncEnablerFlag = true;
            smmTasksOperationalStateAgent.unblockAutoLogoutTask();
        }// finally

    }

    /**
     * remove all VPN mappings for given table where the mapping type is and set
     * the appropriate lock to make sure no table has sync operation.
     * 
     * @param mappingType
     */
    public void removeAllVpnMappings(short mappingType) {
        removeAllVpnMappings(mappingType, true);
    }

    /**
     * remove all VPN mappings for given table where the mapping type is and set
     * the appropriate lock to make sure no table has sync operation.
     * 
     * @param mappingType
     * @param performSync
     */
    public void removeAllVpnMappings(short mappingType, boolean performSync) {
        // Unlike removeAllMappings, this neither blocks the auto logout task nor stops the
        // expiration logout; only sync is disabled.
        try {
            syncEnablerFlag = false;

            // start the "abort Synch Task from all SCEs" in order to
            // shorten the synch time
            synchronized (domainManagers) {
                Iterator iter = domainManagers.values().iterator();
                while (iter.hasNext()) {
                    SmmDomainHandler handler = (SmmDomainHandler) iter.next();
                    handler.abortSynchronizationTaskFromAllSCEs();
                }// while
            }// synch

            // remove all mapping
            subscriberDb.removeAllVpnMappings(mappingType);

            syncEnablerFlag = true;
            if (performSync)
                synchronizeAllBoxes(false);
        } finally {
            syncEnablerFlag = true;
        }// finally

    }

    /**
     * Clear all VPNs in all domains.
     * 
     * @throws InterruptedException
     */
    public synchronized void removeAllVpns() throws InterruptedException {
        UserLog.info("SM", UserLogMessages.get("SmmMbean.removeAllVpnsStart"));
        // remove all VPNs from data base
        if (!subscriberDb.clearAllVpns())
            throw new InterruptedException("Could not remove all VPNs");

        // inform mediators about the changes
        synchronizeAllBoxes(false);
        UserLog.info("SM", UserLogMessages.get("SmmMbean.removeAllVpnsEnd"));
    }

    /**
     * Clear all subscribers in all domains and stop/restart the autologout task
     * if required.
     * 
     * @throws InterruptedException
     */
    public synchronized void removeAllSubscribers() throws InterruptedException {
        /*
         * wait up to 10 seconds while SE logout notification is enabled
         */
        try {
            // 20 tries at 500 ms each waits at most 10 seconds. After that the removal goes ahead
            // even if notification is still enabled.
            for (int i = 0; i < 20 && getSELogoutNotificationEnabled(null); i++) {
                Thread.sleep(500);
            }
            UserLog.info("SM", UserLogMessages.get("SmmMbean.removeAllSubscribers"));
            // block any autologout execution
            smmTasksOperationalStateAgent.blockAutoLogoutTask();
            // kill the auto logout task and waiting for the task to finish the
            // autologout logic and than exit his run logic
            boolean kill = expirationLogout.killExpirationLogoutRunAndWait();
            // On failure the method returns before anything is removed. The finally then unblocks
            // both tasks, including inactive subscriber removal, which was never blocked on this
            // path.
            if (!kill) {
                logcat.error("autologout task failed to stop - aborting removeAllSubscribers");
                return;
            }

            // block any InactiveSubsRemoval execution
            smmTasksOperationalStateAgent.blockInactiveSubsRemoval();
            // kill the InactiveSubsRemoval task
            kill = inactiveSubsRemoval.killInactiveSubsRemovalRunAndWait();
            if (!kill) {
                logcat.error("inactive subscriber removal task failed to stop - aborting removeAllSubscribers");
                return;
            }

            // remove all subscriber from all table
            synchronized (domainManagers) {
                Iterator i = domainManagers.values().iterator();
                while (i.hasNext()) {
                    SmmDomainHandler domain = (SmmDomainHandler) i.next();
                    try {
                        domain.setDuringClearDomain(true);
                        logcat.info("Removing subscribers from domain " + domain.getDomainName());
                        domain.removeAllSubscribers();
                    } catch (Throwable t) {
                        logcat.error("Unable to remove subscribers from domain:" + domain.getDomainName(), t);
                    }
                }

                // remove all subscribers from data base
                if (!subscriberDb.clearAllSubs())
                    throw new InterruptedException("Could not remove all subscribers");

                // This second pass waits for each domain's clear to finish, which is signalled by
                // isDuringClearDomain going false. Polling is every 200 ms, one domain after
                // another.
                Iterator itr = domainManagers.values().iterator();
                while(itr.hasNext()){
                	long startTime = System.currentTimeMillis();
                	SmmDomainHandler domain = (SmmDomainHandler) itr.next();
                	while(domain.isDuringClearDomain()){
                		try{
                			Thread.sleep(200);
                			// The limit is 1020*1000 = 1,020,000 ms, or 17 minutes, measured
                			// separately for each domain. With three domains stuck, the worst case
                			// is about 51 minutes, and the domainManagers lock is held the whole
                			// time. On timeout the flag is forced off so the loop ends.
                			if(System.currentTimeMillis() > startTime + 1020*1000){// give up after 17 minutes
                				logcat.error("Waited 1020 seconds for subscriber removal in domain "+domain.getDomainName());
                				domain.setDuringClearDomain(false);
                				break;
                			}
                		}catch(Exception exp){}                		
                	}//while
                }//while
            } // synchronized

            // now that the table is empty - inform the mediator
            synchronizeAllBoxes(false);
        } finally {
            logcat.info("Finished removing all subscribers");
            smmTasksOperationalStateAgent.unblockAutoLogoutTask();
            smmTasksOperationalStateAgent.unblockInactiveSubsRemovalTask();

        }// finally
    }

    /**
     * Clear the state established by the given subscriber (associated VPNs, if
     * any, are not cleared).
     */
    public void clearSubscriberState(SubscriberName subscriberName)
            throws SubscriberDoesNotExistException, InterruptedException {
        if (logcat.isDebugEnabled())
            logcat.debug("clear state " + subscriberName);
        this.clearSubscriberState(subscriberName.getName()); // TODO check if
                                                             // VPNs remain
    }

    /**
     * Clear the publish-originated state for all subscribers in all domains.
     */
    public void clearAllSubscriberStates() {
        subscriberDb.clearStateFromAllSubscribers();
    }

    /**
     * get subscriber by it's name - return 'to string' of the data in the table
     * about the subscriber This method gives an access for the Jmx clients.
     * 
     * @param subscriberName -
     *            the name of the subscriber
     * @return
     * @throws SubscriberDoesNotExistException
     */
    public String getSubscriberAsString(String subscriberName)
            throws SubscriberIllegalName, SubscriberDoesNotExistException,
            InterruptedException {
        SubscriberName sn = new SubscriberName(subscriberName); // may throw
                                                                // exception
        Subscriber s = this.getSubscriber(sn);
        return s.toString();
    }

    /**
     * get application sw version.
     * 
     * @return
     */
    public String getVersion() {
        return "V1.0";
    }

    /**
     * Get a domain according to an alias
     * 
     * @param alias
     * @return
     */
    public String getDomainByAlias(String alias) {
        if (alias == null)
            return null;

        // A name starting with CM_ is taken as a domain name and returned without lookup.
        if (alias.startsWith("CM_")) {// check if it is a domain name
            return alias;
        }// if

        // search for the alias in all the alias for each domain
        String key = domainAliases.getKeyByValue(alias);
        if (key != null) {
            return key;
        } else {
            // An unknown alias is returned unchanged, not null, so callers get the input back when
            // there is no match.
            return alias;
        }// else
    }// end get domain by alias

    public final KeyValuesMapper getDomainAliases() {
        return domainAliases;
    }

    /**
     * Set alias in domain.
     * 
     * @param domain
     * @param alias
     */
    public void setDomainAlias(String domain, String alias) {
        // Nothing here rejects a CM_ prefix or an alias already used by another domain, unlike
        // validateDomainAliases.
        domainAliases.addValuesString(domain, alias); // put them anyways...
    }// setDomainAlias

    /**
     * Retrieve all subscriber domain names as a String array
     * 
     * @return
     */
    public String[] getAllSubscriberDomains() {
        // The array is a copy of the current domain names; later changes to the map do not affect
        // it.
        return (String[]) domainManagers.keySet().toArray(
                new String[domainManagers.size()]);
    }

    public void increaseExpirationLogoutCount() {
        autoLogoutCount.increaseCount();
    }

    /**
     * Check that domain exists.
     * 
     * @param domainName
     * @throws DomainNotFoundException
     */
    private final void checkDomainExists(String domainName)
            throws DomainNotFoundException {
        // A null domain name passes without any check.
        if (domainName == null)
            return;

        // Absence from the map alone is not an error: getDomainManager is tried first. Only a
        // NotASubscriberDomainException becomes DomainNotFoundException.
        if (domainManagers == null || !domainManagers.containsKey(domainName)) {
            try {
                getDomainManager(domainName);
            } catch (NotASubscriberDomainException nasde) {
                logcat.warn("checkDomainExists " + domainName, nasde);
                throw new DomainNotFoundException(
                        "rewraping not a subscriber domain exception for '"
                                + domainName + '\'', domainName);
            }
        }
    }

    /**
     * Get the current configuration. (For SMM: "LEG-Domains Association" and
     * configuration of each domain)
     */
    @Override
    public void getConfiguration(CompleteConfiguration cfg) {
        getGeneralConfiguration(cfg);

        domainManagers.keySet().iterator();

        // Sections are written in this order: general, LEG-Domains Association, per-domain,
        // default domains, then database.
        cfg.addSection("LEG-Domains Association");
        String[] legDomains = legDomainMapper.getAllKeys();
        for (int i1 = 0; i1 < legDomains.length; i1++) {
            String leg = legDomains[i1];
            // Each LEG maps to several domains, written as one comma-separated value.
            String domainsString = ArrayUtilities.stringArrayToString(
                    legDomainMapper.getValuesByKey(leg), ",");
            cfg.setProperty("LEG-Domains Association", leg, domainsString);
        }

        getDomainsConfiguration(cfg);
        cfg.addSection("Default Domains Configuration");

        if (defaultPolicy != null) {
            // get all the properties
            NameValuePair[] nvp = defaultPolicy.getProperties("");
            for (int i1 = 0; i1 < nvp.length; i1++) {
                String propName = nvp[i1].getName();
                String propValue = (String) nvp[i1].getValue();
                // Default policy values are cast to String and written under the "property."
                // prefix that validateTunables expects.
                cfg.setProperty("Default Domains Configuration", "property."
                        + propName, propValue);
            }
        }

        getDatabaseConfiguration(cfg);
    }

    /**
     * Retrieve all the domains and their configuration
     * 
     * @param cfg
     */
    private void getDomainsConfiguration(CompleteConfiguration cfg) {
        synchronized (domainManagers) {
            Iterator i = domainManagers.keySet().iterator();
            while (i.hasNext()) {
                String domain = (String) i.next();
                cfg.addSection("Domain." + domain);

                String[] aliases = domainAliases.getValuesByKey(domain);
                String aliasesString = "";
                // The aliases property is written only when the domain has aliases.
                if (aliases != null) {
                    aliasesString = ArrayUtilities.stringArrayToString(aliases,
                            ",");
                    cfg.setProperty("Domain." + domain, "aliases",
                            aliasesString);
                }
            } // while
        } // synchronized

        // Domains with default policies get their section added again here, including domains not
        // present in domainManagers.
        String[] domainsPolicies = defaultPolicyKeys.getAllKeys();
        for (int i = 0; i < domainsPolicies.length; i++) {
            String domain = domainsPolicies[i];
            cfg.addSection("Domain." + domain);

            String[] keys = defaultPolicyKeys.getValuesByKey(domain);
            int[] subProps = (int[]) defaultSubscriberPolicies
                    .getValuesObjectByKey(domain);
            // keys[j] is paired with subProps[j], so both arrays must have the same length and
            // order. For example, keys {a, b} with values {5, 7} write property.a=5 and
            // property.b=7.
            for (int j = 0; j < keys.length; j++) {
                cfg.setProperty("Domain." + domain, "property." + keys[j], Integer.toString(subProps[j]));
            }
        }
    }

    /**
     * Validate configuration.
     */
    @Override
    public ValidationResult validateConfiguration(CompleteConfiguration cfg,
            boolean isBoot) {
        logcat.debug("Validating configuration");
        isValid = true;
        ValidationResult res = new ValidationResult();
        
        clearCriticalConfigurationErrors();

        // The result built above is replaced here; all later errors go into the object SmmConfig
        // returns.
        res = SmmConfig.validateParameters(cfg);

        // Validation also replaces subscriberDb, so the repository used by the rest of the MBean
        // is set as a side effect of validating.
        subscriberDb = DBFactory.getDataRepository();
        subscriberDb.validateConfiguration(cfg, res);
        if (res.hasErrors()) {
            isValid = false;
            res.setResult("FAILURE");
        }

        String mode = cfg.getProperty("SM General", "introduction_mode", "push");
        // Pull mode is rejected whenever at least one VPN exists, regardless of the rest of the
        // configuration.
        if (mode.equals("pull") && getNumOfVpns() > 0) {
            res.addError("Pull mode is not allowed when VPNs exist");
            res.setResult("FAILURE");
        }

        boolean caseSensitive = cfg.getBooleanParam("SM General",
                "subscriber_id_case_sensitivity", true);
        // Turning case sensitivity off is refused only when the database already holds subscribers
        // and its own flag says case sensitive. An empty database accepts the change.
        if (!caseSensitive && subscriberDb != null) {
            boolean dbFlag = subscriberDb.getCaseSensitivityFlag();
            int numSubscribers = subscriberDb.getNumOfSubscribers();
            if (numSubscribers > 0 && dbFlag) {
                String error = UserLogMessages
                        .get("SmmMbean.caseInsensitiveErrorOnCfgLoading");
                res.addError(error);
                res.setResult("FAILURE");
                isValid = false;
            }
        }

        /* Validation for the following section */
        if (!validateDomainsConfiguration(cfg, res)
                || !validateLegDomainsMappings(cfg, res)
                || !validateTunables("Default Domains Configuration", cfg, res)
                || !validateInactiveSubsRemovalConfiguration(cfg, res)) {
            res.setResult("FAILURE");
            isValid = false;
        }

        return res;
    }

    /**
     * Validate Inactive Subscriber Removal section configuration.
     */
    private boolean validateInactiveSubsRemovalConfiguration(
            CompleteConfiguration cfg, ValidationResult res) {
        boolean hasErrors = false;

        String[] errors = ConfigurationUtil.validate(
                "Inactive Subscriber Removal", new String[] {
                        "start", "log_removals", "max_removal_rate" },
                cfg, new int[] { 1, 1, 5 });

        for (int i = 0; i < errors.length; i++) {
            // Any entry other than the literal "sucess" marker is treated as an error message. The
            // string must match that spelling exactly.
            if (!errors[i].equals("sucess")) {
                res.addError(errors[i]);
                hasErrors = true;
            }
        }

        // check inactivity timeout
        String timeoutStr = cfg.getProperty("Inactive Subscriber Removal",
                "inactivity_timeout", InactiveSubsRemoval
                        .convertSecsToCfg(3600L));
        long timeout = InactiveSubsRemoval.convertCfgToSecs(timeoutStr);
        // In case timeout config can be parsed
        if (timeout > 0) {
            String error = InactiveSubsRemoval.checkInactivityTimeout(timeout);
            if (error != null) {
                res.addError(error);
                hasErrors = true;
            }
        } else {
            res
                    .addError("Invalid value set for parameter 'inactivity_timeout' in section 'Inactive Subscriber Removal'");
            hasErrors = true;
        }

        // check max rate
        int rate = cfg.getIntParam("Inactive Subscriber Removal",
                "max_removal_rate", 10);
        String error = InactiveSubsRemoval.checkMaxRate(rate);
        if (error != null) {
            res.addError(error);
            hasErrors = true;
        }

        return !hasErrors;
    }

    /**
     * Validate domains configuration.
     */
    private boolean validateDomainsConfiguration(CompleteConfiguration config,
            ValidationResult res) {
        boolean isValid = true;
        CompleteConfFile.Section[] domains = config
                .getSections(new SmmConfig.DomainSectionFilter());
        // One alias table is shared across all domain sections, so an alias may belong to only one
        // domain. The first section to use it keeps it; later uses are reported with that first
        // section's name. An alias repeated inside one section is reported too.
        HashMap aliasTable = new HashMap();

        if (domains == null)
            return isValid;

        for (int i = 0; i < domains.length; i++) {
            // Check aliases for the domain
            if (!validateDomainAliases(domains[i].getName(), aliasTable,
                    config, res))
                isValid = false;

            // Check tunables for the domain
            if (!validateTunables(domains[i].getName(), config, res))
                isValid = false;
        }

        return isValid;
    }

    /**
     * Validate aliases for a domain.
     */
    private boolean validateDomainAliases(String domain, HashMap aliasTable,
            CompleteConfiguration config, ValidationResult res) {
        boolean isValid = true;
        Vector aliases = config.getPropertyList(domain, "aliases");

        if (aliases != null) {
            int aliasSize = aliases.size();

            for (int j = 0; j < aliasSize; j++) {
                String alias = (String) aliases.elementAt(j);
                // Aliases may not start with CM_, because getDomainByAlias returns any CM_ name
                // unchanged without looking it up.
                if (alias.startsWith("CM_")) {
                    String msg = "Error  '" + alias
                            + "' value - alias name should not start with "
                            + "CM_";
                    res.addError(msg);
                    isValid = false;
                } else {
                    String otherDomain = (String) aliasTable.get(alias);
                    if (otherDomain != null) {
                        String msg = "Alias " + alias
                                + " already exists in [" + otherDomain
                                + "] section";
                        res.addError(msg);
                        isValid = false;
                    } else {
                        aliasTable.put(alias, domain);
                    }
                }
            }
        }

        return isValid;
    }

    /**
     * Validate LEG-domains mapping.
     */
    private boolean validateLegDomainsMappings(CompleteConfiguration cfg,
            ValidationResult res) {
        boolean isValid = true;
        CompleteConfFile.Section legSection = cfg
                .getSection1("LEG-Domains Association");

        if (legSection == null)
            return isValid;

        CompleteConfFile.Property[] legs = legSection.getProperties();
        for (int i = 0; i < legs.length; i++) {
            String LEG = legs[i].getName();
            Vector legDomains = cfg.getPropertyList(
                    "LEG-Domains Association", LEG);

            for (int j = 0; j < legDomains.size(); j++) {
                String domain = (String) legDomains.elementAt(j);
                Object o = cfg.getSection("Domain." + domain);
                // '*' and 'subscribers' need no section of their own
                if (o == null && !domain.equals("*")
                        && !domain.equals("subscribers")) {
                    String msg = "Unknown domain " + domain + " found in ["
                            + "LEG-Domains Association"
                            + "]. It does not appear as a section.";
                    res.addError(msg);
                    isValid = false;
                }
            }
        }

        return isValid;
    }

    /**
     * Validate tunables in a section
     */
    private boolean validateTunables(String sectionName, CompleteConfiguration cfg,
            ValidationResult res) {
        boolean isValid = true;
        CompleteConfFile.Section section = cfg.getSection1(sectionName);
        // A section that is absent or has no matching properties counts as valid.
        if (section == null)
            return isValid;

        CompleteConfFile.Property[] props = cfg.getProperties(section, SMCompleteConf
                .getPropertiesFilter());
        if (props == null)
            return isValid;

        Vector names = new Vector();
        Vector values = new Vector();
        for (int i = 0; i < props.length; i++) {
            // Names are expected to carry the "property." prefix, which is stripped here.
            // getConfiguration adds that same prefix when writing tunables.
            String name = props[i].getName().substring(
                    "property.".length());
            String value = props[i].getValue();
            // A non-integer value is reported and left out of both vectors. The names and values
            // vectors therefore stay aligned index by index for the check below.
            try {
                Integer.parseInt(value);
                names.addElement(name);
                values.addElement(value);
            } catch (NumberFormatException e) {
                String msg = "Invalid non-integer value: " + value
                        + " for property '" + name + "' in section ["
                        + sectionName + "].";
                res.addError(msg);
                isValid = false;
            }
        }

        try {
            int[] v = ArrayUtilities
                    .stringArrayToIntArray(VectorUtilities.vectorToArray(values));
            verifyTunableNamesAndValues(VectorUtilities.vectorToArray(names),
                    v);
        } catch (ValueDoesNotMeetConstraintsException e) {
            String msg = "Error is section " + sectionName + ": "
                    + e.getMessage();
            res.addError(msg);
            isValid = false;
        } catch (IllegalArgumentException e) {
            String msg = "Error is section " + sectionName + ": "
                    + e.getMessage();
            res.addError(msg);
            isValid = false;
        }

        return isValid;
    }

} // end of class
