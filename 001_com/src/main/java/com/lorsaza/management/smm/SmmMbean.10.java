package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.KeyValuesMapper;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ExtendedProperties;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.agent.SupportInformationAppendixFilesProvider;
import com.lorsaza.management.framework.appconf.ValueDoesNotMeetConstraintsException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.smm.ExternalPull.ExternalIntroducedPullOperation;
import com.lorsaza.management.smm.ExternalPull.ExternalPullApi;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DBUtilities;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.events.DomainManagerEventListener;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Management bean for the subscriber database. The String-based methods validate names into
 * SubscriberName, so an illegal name throws SubscriberIllegalName before any lookup.
 */
public class SmmMbean extends ExtendedMBean
implements FlushToDefaultsSupport, ConfigurationParticipant, OperationalStateParticipant,
DomainManagerEventListener, SupportInformationAppendixFilesProvider, SubscriberManagementInterface
{
    protected DataRepository subscriberDb;
    //keys are domain names
    private HashMap domainManagers;
    private KeyValuesMapper defaultSubscriberPolicies = new KeyValuesMapper();
    private KeyValuesMapper defaultPolicyKeys = new KeyValuesMapper();
    private boolean verifyProperties = true;
    private static Logger logcat=Logger.getLogger(SmmMbean.class);
    private boolean isLoggingEnabled = false;
    private StatsVar vpnLoginCount;
    private StatsVar vpnLogoutCount;
    private ExternalPullApi epullApi = null;

    public String[] getSubscriberNamesInDomain(String lastBulkEnd, int numOfSubscribers, String domain)
    throws SubscriberIllegalName, DomainNotFoundException
    {

        SubscriberName sn = null;
        if(lastBulkEnd != null)
        {
            sn = new SubscriberName(lastBulkEnd);
        }

        // check that the domain, or the domain its alias stands for, exists
        if(!domainManagers.containsKey(domain))
        {
            String dom = getDomainByAlias(domain);
            if(!domainManagers.containsKey(dom))
            {
                throw new DomainNotFoundException("No such domain '"+domain+'\'',domain);
            }
        }

        Subscriber[] s = getSubscribersInDomain(sn, numOfSubscribers, domain);
        // A null lookup result is returned as null, not as an empty array.
        if(s!=null)
        {
            String[] names = new String[s.length];
            for(int i=0; i<names.length; i++)
            {
                names[i] = s[i].getSubscriberName().getName();
            }
            return names;
        }
        return null;

    }

    public String[] getSubscriberNamesInDomainByMapping(String lastBulkEnd, int numOfSubs, String domain, String mappingType)
        throws SubscriberIllegalName, SubscriberDoesNotExistException, SubscriberDomainException, DomainNotFoundException
    {
        // Zero or negative counts are rejected. No domain existence check is made here.
        if (numOfSubs <= 0){
            throw new IllegalArgumentException("Number of subscribers should be >= 1");
        }

        if (logcat.isDebugEnabled()) logcat.debug("getSubscriberNamesByMapping for the mapping type "+mappingType+" in Domain='"+domain+"'");
        String[] subNames = subscriberDb.getSubscriberNamesInDomainByMapping(lastBulkEnd, numOfSubs, domain, mappingType);
        return subNames;
    }


    public String[] getSubscriberNamesWithPrefix(String lastBulkEnd, int numOfSubscribers, String prefix)
            throws SubscriberIllegalName
    {

        SubscriberName sn = null;
        if(lastBulkEnd != null)
        {
            sn = new SubscriberName(lastBulkEnd);
        }


        Subscriber[] s = getSubscribersWithPrefix(sn, numOfSubscribers, prefix);
        if(s!=null)
        {
            String[] names = new String[s.length];
            for(int i=0; i<names.length; i++)
            {
                names[i] = s[i].getSubscriberName().getName();
            }
            return names;
        }
        return null;

    }

    public String[] getSubscriberNamesWithSuffix(String lastBulkEnd, int numOfSubscribers, String suffix)
            throws SubscriberIllegalName
    {

        SubscriberName sn = null;
        if(lastBulkEnd != null)
        {
            sn = new SubscriberName(lastBulkEnd);
        }


        Subscriber[] s = getSubscribersWithSuffix(sn, numOfSubscribers, suffix);
        if(s!=null)
        {
            String[] names = new String[s.length];
            for(int i=0; i<names.length; i++)
            {
                names[i] = s[i].getSubscriberName().getName();
            }
            return names;
        }
        return null;

    }

    private void translateDefaultPoliciesForSingleDomain(String domain, ExtendedProperties policy, ExtendedProperties defaultPolicy)
    {
        try {
            if(defaultPolicy != null){
                //Insure that all default keys that are not specified in the new policy will be added before refreshing the policy with the new properties
                String[] defaultKeys = defaultPolicy.getPropertyNames("");
                for(int i = 0 ; i < defaultKeys.length ; i ++){
                    String key = defaultKeys[i];
                    if(policy.getProperty(key) == null){
                        policy.setProperty(key,defaultPolicy.getProperty(key));
                    }
                }
            }
            // values and keys are index-aligned: values[i] is the int form of keys[i]. Both
            // mappers must be read with the same index for a domain.
            int[] values = new int[policy.size()];
            String[] keys = policy.getPropertyNames("");
            for(int i=0; i<keys.length; i++)
            {
                values[i] = createIntSubscriberProperty(keys[i], policy.getProperty(keys[i]), true);
            }
            defaultSubscriberPolicies.addValuesObject(domain, values);
            defaultPolicyKeys.addValuesStringArray(domain, keys);

        } catch (Exception exp) {
            String msg = "Unable to translate domain default policy: ";
            logcat.error(msg, exp);
            throw new IllegalArgumentException(msg+exp.getMessage());
        }
    }

    public boolean getVerifyProperties()
    {
        return verifyProperties;
    }

    public final void setVerifyProperties(boolean enable)
    {
        verifyProperties = enable;
    }

    public String getProperty(String subscriberName, String key)
        throws SubscriberDoesNotExistException, SubscriberIllegalName, InterruptedException
    {
        SubscriberName sn = new SubscriberName(subscriberName);
        SubscriberProperty sp = getProperty(sn,key);
        // null is returned both when the property is absent and when its value is null.
        if(sp==null)
        {
            return null;
        }
        Object o = sp.getValue();
        if(o==null)
        {
            return null;
        }
        return o.toString();
    }


    public void setProperty(String subscriberName, String key, String value)
        throws SubscriberDoesNotExistException, SubscriberIllegalName, ValueDoesNotMeetConstraintsException,
        InterruptedException, SubscriberMappingException, VpnMappingException, VpnDoesNotExistException
    {
        SubscriberName sn = new SubscriberName(subscriberName);

        // allow multiple add-on packages to be passed by the client
        SubscriberProperty sp = null;
        // For packageId with add-on packages enabled, the value may carry a base package and
        // add-on packages. addons[0] is the base package; addons[1] holds the add-on part or is
        // null.
        if(("packageId".equals(key)) && SmmConfig.isAddonPackageEnabled()){
            try{
                // get base package id and addon package id if any
                String[] addons = DBUtilities.validateAndSeparateBaseAddOnPackage(value);

                // update subscriber add-on package if given by client
                if(addons[1] != null){
                    // Add-on packages are written to the database before the base package property
                    // is built and set. If a later step fails, the add-on change is already
                    // stored.
                    subscriberDb.updateAddOnPackages(subscriberName, addons[1]);
                }

                // create the new base package property
                sp = createSubscriberProperty(key,addons[0],verifyProperties);

            }
            catch(Exception e){
                // Every exception in this block, including a base package value that fails its
                // constraints, surfaces as this same IllegalArgumentException message.
                throw new IllegalArgumentException("Add-On Package values should be unique");
            }
        }

        else{
            sp = createSubscriberProperty(key,value,verifyProperties);
        }


        setProperty(sn,key,sp);
    }

    public String getCustomProperty(String subscriberName, String key)
        throws SubscriberDoesNotExistException, SubscriberIllegalName, InterruptedException
    {
        SubscriberName sn = new SubscriberName(subscriberName);
        Object o = getCustomProperty(sn,key);
        if(o==null)
        {
            return null;
        }
        return o.toString();
    }

    public void setCustomProperty(String subscriberName, String key, String value)
        throws SubscriberDoesNotExistException, SubscriberIllegalName, InterruptedException
    {
        SubscriberName sn = new SubscriberName(subscriberName);
        setCustomProperty(sn,key,value);
    }

    public String removeCustomProperty(String subscriberName, String key)
        throws SubscriberDoesNotExistException, SubscriberIllegalName, InterruptedException
    {
        SubscriberName sn = new SubscriberName(subscriberName);
        return removeCustomProperty(sn, key);
    }

    public String getSubscriberNameByMapping(String mapping, short mappingType, String domain)
        throws SubscriberDoesNotExistException, SubscriberMappingException, VpnDoesNotExistException,
        DomainNotFoundException, NotASubscriberDomainException, SubscriberDomainMappingException
    {
        if (logcat.isDebugEnabled()) logcat.debug("getSubscriberNameByMapping(): mapping='"+mapping+"', mappingType="+mappingType+", domain='"+domain+"'.");

        if(!domainManagers.containsKey(domain))
        {
            String dom = getDomainByAlias(domain);
            if(!domainManagers.containsKey(dom))
            {
                throw new DomainNotFoundException("No such domain '"+domain+'\'',domain);
            }
        }

        String name;
        name = getSubscriberNameByMapping(mapping,mappingType);
        if(name!=null)
        {
            String existingDomain = subscriberDb.getSubscriberDomain(name);
            // The stored domain is compared with the domain argument exactly as given.
            if(!domain.equals(existingDomain))
            {
                StringBuilder strBuild = new StringBuilder();
                strBuild.append("Subscriber ");
                strBuild.append(name);
                strBuild.append(" has domain ");
                strBuild.append(existingDomain);
                strBuild.append(" and Subscriber ");
                strBuild.append(name);
                strBuild.append(" not belongs to ");
                strBuild.append(domain);
                strBuild.append(" domain");

                // The message is the same either way. A request for "subscribers" gets
                // NotASubscriberDomainException; any other domain gets
                // SubscriberDomainMappingException.
                if("subscribers".equals(domain)){
                    throw new NotASubscriberDomainException(strBuild.toString(),domain);
                }else{
                    throw new SubscriberDomainMappingException(strBuild.toString(),domain);
                }
            }
            return name;
        }
        // Reached only when no subscriber is found for the mapping.
        throw new SubscriberDoesNotExistException("Subscriber does not exist in the subscriber database for the mapping "+mapping);
    }

    // resolve domain name - alias submitted by the client like "*" or "subscribers"
    private String resolveDomainName(String domain) throws DomainNotFoundException{
        // Returns a registered domain name unchanged, or an alias replaced by its target. A null
        // domain resolves through the "*" alias, and stays null when that target is not
        // registered.
        if (domain != null){
            if(domainManagers == null) {
                throw new DomainNotFoundException("No such domain '"+domain+'\'',domain);
            }
            else {
                if(!domainManagers.containsKey(domain)){
                    String dom = getDomainByAlias(domain);
                    if(!domainManagers.containsKey(dom)){
                        throw new DomainNotFoundException("No such domain '"+domain+'\'',domain);
                    }
                    else{
                        domain = dom;
                    }
                }
            }
        }
        else {
            //try to use default domain alias:
            String dom = getDomainByAlias("*");
            if(!domainManagers.containsKey(dom)){
                domain = null;
            }
            else{
                domain = dom;
            }
        }
        return domain;
    }

    public void vpnLogin(String vpnName, String[] mappings, short[] mappingTypes, String domain)
                throws VpnMappingException, DomainNotFoundException
    {
        VpnMappings vpnMappings = new VpnMappings(mappings, mappingTypes);

        // Mapping conflicts are checked before the name is validated and before the domain is
        // resolved.
        vpnMappings.checkVpnConflicts(vpnName);

        // validate vpn name if given
        if(vpnName!=null){
            VpnName.checkValidity(vpnName);
        }

        // get domain name
        domain = resolveDomainName(domain);

        // translate "subscribers" to the domain aliased by "*"
        if((domain!=null) && domain.equals("subscribers")){
            String dom = getDomainByAlias("*");
            if(domainManagers.containsKey(dom))
            {
                domain = dom;
            }
        }

        DataRepository.VpnData[] vpnarr = null;

        // Pull mode is checked after all input validation, so input errors are reported first.
        // Nothing has been written to the database at this point.
        if(getPullMode())
        {
            String err = "pull mode is not supported for vpns";
            logcat.error(err);
            throw new VpnMappingException(err);
        }

        vpnarr = subscriberDb.updateVpnAndReturnIfChanged(domain, vpnName, new DataRepository.VpnMappingsData(vpnMappings));

        sendUpdateToSce(vpnarr);

        // Counted on every call that gets this far, whether or not any VPN changed.
        vpnLoginCount.increaseCount();
        if(isLoggingEnabled())
        {
            if(vpnName != null)
            {
                String msg;
                if(domain != null){
                    msg = "VPN: "+vpnName+", Domain: "+domain+", Mappings: "+vpnMappings;
                }
                else{
                    msg = "VPN: "+vpnName+", Mappings: "+vpnMappings;
                }

                UserLog.info("SM", UserLogMessages.get("SmmMbean.vpnLogin", new String[]{msg}));
            }
            else
            {
                // With no VPN name, only the first removed label and the first removed PE of each
                // changed entry are logged.
                if(vpnarr != null)
                {
                    for(int i = 0;i < vpnarr.length;i++)
                    {
                        Integer[] removedLabels = vpnarr[i].getRemovedMappings().getLabels();
                        long[] removedPEs = vpnarr[i].getRemovedMappings().getPeIpAddrs();
                        if(removedLabels != null && removedPEs != null)
                        {
                            UserLog.info("SM", UserLogMessages.get("SmmMbean.bypassedVpnLogin",
                                    new String[]{"MPLS label "+removedLabels[0]+" was removed from PE "+IPUtilities.ipLongToString(removedPEs[0])}));
                        }
                    }
                }
            }
        }
    }

    public String vpnLogoutByBgp(long lowBgpIp, long highBgpIp, long RD) throws DomainNotFoundException,
                                                                                NotASubscriberDomainException
    {

        SmmDomainHandler domainHandler = null;

        DataRepository.VpnData vpnData = null;

        // Here pull mode raises UnsupportedOperationException, while vpnLogin and vpnLogout raise
        // VpnMappingException.
        if(getPullMode())
        {
            String err = "pull mode is not supported for vpns";
            logcat.error(err);
            throw new UnsupportedOperationException(err);
        }

        vpnData = subscriberDb.deleteVpnMappingsByBgp(lowBgpIp, highBgpIp, RD);

        // An update goes to the SCE only when some removed mappings concern it.
        if((vpnData != null) && vpnData.getRemovedMappings().hasMappingsForSCE())
        {
            logcat.debug("logging out vpn "+vpnData.getName());
            domainHandler = getDomainManager(vpnData.getDomain());
            domainHandler.sendVpnUpdate(vpnData);
        }

        // Counted even when no VPN matched the BGP range.
        vpnLogoutCount.increaseCount();
        if(isLoggingEnabled() && (vpnData != null))
        {
            UserLog.info("SM", UserLogMessages.get("SmmMbean.vpnLogout", new String[]{vpnData.getName()+' '+vpnData.getRemovedMappings().toString()}));
        }

        if(vpnData != null)
            return vpnData.getName();
        return null;
    }

    public boolean vpnLogout(String vpnName, String[] mappings, short[] mappingTypes)
        throws VpnMappingException, VpnDoesNotExistException, DomainNotFoundException,
        NotASubscriberDomainException
    {
        // An unknown VPN returns false before its mappings are validated, so malformed mappings
        // for such a VPN raise no error.
        if(!subscriberDb.vpnExists(vpnName))
        {
            return false;
        }

        VpnMappings vpnMappings = new VpnMappings(mappings, mappingTypes);

        vpnMappings.checkVpnConflicts(vpnName);

        String domain = subscriberDb.getVpnDomain(vpnName);

        if(domain == null)
        {
            logcat.error("Domain of subscriber "+vpnName+" cannot be retrieved");
            return false;
        }

        // The domain handler is fetched before the pull-mode check.
        SmmDomainHandler domainHandler = getDomainManager(domain);

        if(getPullMode())
        {
            String err = "pull mode is not supported for vpns";
            logcat.error(err);
            throw new VpnMappingException(err);
        }

        DataRepository.VpnData vpnData = subscriberDb.deleteVpnMappingsByName(domain, vpnName,
                new DataRepository.VpnMappingsData(vpnMappings));

        if((vpnData != null) && vpnData.getRemovedMappings().hasMappingsForSCE())
        {
            logcat.debug("logging out vpn "+vpnData.getName());
            domainHandler.sendVpnUpdate(vpnData);
        }

        vpnLogoutCount.increaseCount();
        if(isLoggingEnabled())
        {
            // Logs the requested mappings, not the ones actually removed.
            UserLog.info("SM", UserLogMessages.get("SmmMbean.vpnLogout", new String[]{vpnName+' '+vpnMappings}));
        }

        return true;
    }

    public void login(String subscriberName, String[] mappings, short[] mappingTypes,
                      String[] propertyKeys, String[] propertyValues, String domain,
                      boolean isMappingAdditive, int autoLogoutTime)
        throws SubscriberIllegalName, SubscriberMappingException, SubscriberDomainException,
        ValueDoesNotMeetConstraintsException, WrapperException,
        InterruptedException, VpnMappingException, VpnDoesNotExistException
   {
        // mark all properties as overwriting an existing property
        boolean[] overwriteIfExists = null;
        // A null propertyKeys leaves overwriteIfExists null.
        if(propertyKeys != null){
            overwriteIfExists = new boolean[propertyKeys.length];
            Arrays.fill(overwriteIfExists,true);
        }

        login(subscriberName,mappings,mappingTypes,propertyKeys,propertyValues,
                overwriteIfExists,domain,isMappingAdditive,autoLogoutTime);
    }

    public void login(String subscriberName, String[] mappings, short[] mappingTypes,
                      String[] propertyKeys, String[] propertyValues,
                      boolean[] overwriteIfExists, String domain, boolean isMappingAdditive,
                      int autoLogoutTime)
         throws SubscriberIllegalName, SubscriberMappingException, SubscriberDomainException,
        ValueDoesNotMeetConstraintsException, WrapperException,
        InterruptedException, VpnMappingException, VpnDoesNotExistException
    {

        SubscriberLoginData loginData = new SubscriberLoginData(subscriberName,
                                                        mappings,
                                                        mappingTypes,
                                                        propertyKeys,
                                                        propertyValues,
                                                        overwriteIfExists,
                                                        domain,
                                                        isMappingAdditive,
                                                        autoLogoutTime);

        login(loginData, false);
    }



    public void debugNewlogin(String subscriberName,
                              String[] mappings,
                              short[] mappingTypes,
                              String[] propertyKeys,
                              String[] propertyValues,
                              boolean[] overwriteIfExists,
                              String domain,
                              boolean isMappingAdditive,
                              int autoLogoutTime,
                              String[] customKeys,
                              String[] customValues,
                              boolean calledFromIntroducedPull)

        throws SubscriberIllegalName, SubscriberMappingException, SubscriberDomainException,
        ValueDoesNotMeetConstraintsException, WrapperException,
        InterruptedException, VpnMappingException, VpnDoesNotExistException

   {
       // Fields not set here keep their SubscriberLoginData defaults. customKeys and customValues
       // go into additionalData, not into customPropertyKeys and customPropertyValues.
       SubscriberLoginData subData = new SubscriberLoginData();
       subData.subscriberName = subscriberName;
       subData.mappings = mappings;
       subData.mappingTypes = mappingTypes;
       subData.autoLogoutTime  = autoLogoutTime;
       subData.isMappingAdditive = isMappingAdditive;
       subData.overwriteIfExists = overwriteIfExists;
       subData.domain = domain;
       subData.propertyKeys = propertyKeys;
       subData.propertyValues = propertyValues;

       Arguments args = new Arguments(customKeys, customValues);
       subData.additionalData = args;

       // Logs the whole login data at info level.
       logcat.info("debugNewlogin called: "+ subData.toString());

       login(subData, calledFromIntroducedPull);
   }

    /**
     *  Logs in the subscriber described by loginData, without attributes.
     */
    public void login(SubscriberLoginData loginData, boolean calledFromIntroducedPull)
        throws SubscriberIllegalName, SubscriberMappingException, SubscriberDomainException,
        ValueDoesNotMeetConstraintsException, WrapperException,
        InterruptedException, VpnMappingException, VpnDoesNotExistException
    {
       login(loginData, null, calledFromIntroducedPull);
    }


    /**
     *  Logs in the subscriber described by loginData, or queues an introduced pull
     *  operation when external introduced pull is enabled and the call does not
     *  come from introduced pull.
     */
    public void login(SubscriberLoginData loginData, SubscriberAttributesLoginData attrData, boolean calledFromIntroducedPull)
        throws SubscriberIllegalName, SubscriberMappingException, SubscriberDomainException,
        ValueDoesNotMeetConstraintsException, WrapperException,
        InterruptedException, VpnMappingException, VpnDoesNotExistException
    {

        // When an external pull API is registered and introduced pull is enabled, a call that did
        // not come from introduced pull is queued here instead of being processed. The queued
        // operation holds this bean and the login data. A null subscriberName never takes this
        // path and is logged in directly.
        if(isExternalPullRegistered()
           && epullApi.isIntroducedPullEnabled()
           && !calledFromIntroducedPull
           && loginData.subscriberName != null)
        {
            logcat.debug("creating external introduced pull operation, subData = "+ loginData.toString());

            // adding the info to the External Pull Queue
            ExternalIntroducedPullOperation operation = new ExternalIntroducedPullOperation(this, loginData);

            boolean is_ok = false;

            // IPv6 mappings go to their own queue
            if((loginData.mappingTypes != null) && (loginData.mappingTypes.length > 0) &&
               (loginData.mappingTypes[0] == 3))
            {
                is_ok = getIPv6ExternalPull().add(operation, 0L);
            }
            else
            {
                is_ok = getExternalPull().add(operation, 0L);
            }

            // A rejected add is only logged as a warning. The login request is dropped and the
            // caller returns normally, without an exception.
            if(!is_ok)
            {
                logcat.warn("External Operation Queue is FULL - dumping introduced pull request");
            }

            // Returning here also skips the direct login below and postLoginCmd.
            return;
        }

        String[] attrNames = null;
        String[] attrValues = null;

        if( attrData != null )
        {
            attrNames = attrData.getAttributeNames();
            attrValues = attrData.getAttributeValues();
        }

        // When autoLogoutTimes is set it takes precedence over the single autoLogoutTime. The two
        // calls differ only in that argument.
        if(loginData.autoLogoutTimes != null)
        {
            login(loginData.subscriberName,
                  loginData.mappings,
                  loginData.mappingTypes,
                  loginData.propertyKeys,
                  loginData.propertyValues,
                  loginData.overwriteIfExists,
                  loginData.domain,
                  loginData.isMappingAdditive,
                  loginData.autoLogoutTimes,
                  loginData.customPropertyKeys,
                  loginData.customPropertyValues,
                  attrNames, attrValues,
                  calledFromIntroducedPull);
        }else{
            login(loginData.subscriberName,
                  loginData.mappings,
                  loginData.mappingTypes,
                  loginData.propertyKeys,
                  loginData.propertyValues,
                  loginData.overwriteIfExists,
                  loginData.domain,
                  loginData.isMappingAdditive,
                  loginData.autoLogoutTime,
                  loginData.customPropertyKeys,
                  loginData.customPropertyValues,
                  attrNames, attrValues,
                  calledFromIntroducedPull);
        }

        // postLoginCmd runs only after the login call above returns without throwing.
        if(loginData.postLoginCmd != null)
        {
            // Execute additional logic
            loginData.postLoginCmd.execute();
        }
    }

    public void importSubsWithGiaddr(SubscriberLoginData loginData, boolean calledFromIntroducedPull)
        throws SubscriberIllegalName, SubscriberMappingException, SubscriberDomainException,
        ValueDoesNotMeetConstraintsException, WrapperException,
        InterruptedException, VpnMappingException, VpnDoesNotExistException
    {
        // Always passes no attributes and notifyExternalPull set to false.
        loginForLeg(loginData, null, calledFromIntroducedPull, false);
    }


    public  void loginForLeg(SubscriberLoginData loginData, boolean calledFromIntroducedPull, boolean notifyExternalPull)
        throws SubscriberIllegalName, SubscriberMappingException, SubscriberDomainException,
        ValueDoesNotMeetConstraintsException, WrapperException,
        InterruptedException, VpnMappingException, VpnDoesNotExistException
    {
       loginForLeg(loginData, null, calledFromIntroducedPull, notifyExternalPull);
    }

}
