/*
 * Looks up a subscriber's service tier over SOAP by MAC address and records each outcome in query
 * counters and logs. init stores the log prefix, creates the four counters under the STATS_*_LABEL
 * names and stores the URI through setUrl. initService then builds the ProvisioningServiceSoap
 * port from myUrl, with a security-enabled client configuration when credentials exist.
 * querySubscriber sends getWirelessAdapterByMac through that port and copies the first SLA name of
 * the current region into the subscriber's additionalData. getStatistics and toString report the
 * same counters.
 */
package com.lanravo.soap.bell;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.userlog.CustomUserLogMessages;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lanravo.soap.leg.QueryPerformerImpl;
import com.lanravo.soap.leg.wss.PasswordProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import org.apache.axis.EngineConfiguration;
import org.apache.log4j.Logger;

public class BellQueryPerformerImpl
    extends QueryPerformerImpl
{
    public static final String STATS_BELL_QUERY_PERFORMER
        = "SoapLeg.BellQueryPerformer";
    public static final String STATS_SENT_QUERIES_LABEL
        = "SoapLeg.BellQueryPerformer.queriesSent =";
    public static final String STATS_FAILED_QUERIES_LABEL
        = "SoapLeg.BellQueryPerformer.queriesFailed =";
    public static final String STATS_REPLIED_QUERIES_LABEL
        = "SoapLeg.BellQueryPerformer.queriesReplied =";
    public static final String STATS_SKIPPED_QUERIES_LABEL
        = "SoapLeg.BellQueryPerformer.queriesSkipped =";

    /**
     * Formats user-log messages by key, such as SoapLeg.bellQueryError, with positional arguments;
     * querySubscriber passes the MAC address and, for errors, a reason.
     */
    private CustomUserLogMessages userLogFormatter
        =new CustomUserLogMessages(getClass(),"soap");
   
    protected static Logger logcat
        = Logger.getLogger(BellQueryPerformerImpl.class);

    /**
     * Prefix for messages written from init and initService, replaced by the logPrefix given to
     * init; querySubscriber uses its own logPrefix argument instead.
     */
    private String logFilePrefix="BellQueryPerformerImpl";

    /**
     * Port used by querySubscriber; it stays null until initService succeeds, and a failed
     * initService leaves the previous value in place.
     */
    private ProvisioningServiceSoap mySoapHttpPort = null;


    public BellQueryPerformerImpl()
    {
    }

    @Override
    public void init(String uri, String configFileName,
                     boolean validateOnly, String logPrefix)
        throws IllegalArgumentException
    {
        logFilePrefix=logPrefix;
        if(logcat.isDebugEnabled()){
            logcat.debug(logFilePrefix+" init called: uri - " + uri
                                      + " validateOnly - " +validateOnly
                                      + " logPrefix - " + logPrefix);
        }

        // The counters are assigned here, before any query, because querySubscriber increments
        // them and getStatistics reads them.
        this.queriesSent=SyncStatsVar
            .createSyncStatsVar(STATS_SENT_QUERIES_LABEL);
        this.queriesFailed=SyncStatsVar
            .createSyncStatsVar(STATS_FAILED_QUERIES_LABEL);
        this.queriesReplied=SyncStatsVar
            .createSyncStatsVar(STATS_REPLIED_QUERIES_LABEL);
        this.queriesSkipped=SyncStatsVar
            .createSyncStatsVar(STATS_SKIPPED_QUERIES_LABEL);
        // call the parent method to store the service url
        setUrl(uri);
    }

    /* SubscriberLoginData.subscriberName is the MAC Address of the subscriber.
       If querySubscriber returns success, additionalData will contain the
       service tier of the subscriber's current region under SERVICE_TIER_LABEL.
    */
    public static final String MAC_ADDRESS_LABEL="AMAC";
    public static final String SERVICE_TIER_LABEL="TIER";

    /**
     * Returns the same subscriberData object, with TIER set in additionalData, only when the
     * server reports success, a current region exists and that region has at least one SLA name;
     * every other path returns null. A null or empty name adds one to skipped only. Otherwise sent
     * rises before the call, replied after the server answers, and failed on each later failure. A
     * RemoteException adds to failed but not to replied, so a success leaves sent+1 and replied+1,
     * and a failed reply adds one to each of the three.
     */
    @Override
    public SubscriberLoginData querySubscriber(Object params,
                                               SubscriberLoginData subscriberData,
                                               String logPrefix)
    {
        if(logcat.isDebugEnabled()){
            logcat.debug(logPrefix+" Bell querySubscriber called: "
                             +subscriberData.toString());
        }

        String MACAddress=subscriberData.subscriberName;
        // A null or empty name is never sent to the server.
        if(MACAddress != null && MACAddress.length()!=0){
            try{
                /* send the query request to the server itself */
                queriesSent.increaseCount();
                ProvisioningResult res
                    = mySoapHttpPort.getWirelessAdapterByMac(MACAddress);
                // Counted only after the call returns, so the gap between Sent and Replied grows
                // by one for each call that throws.
                queriesReplied.increaseCount();

                if(res.isSuccess()){
                    /* if get went fine, examine all regions and check which is
                       the current one */
                    WirelessAdapter provAdapter = res.getProvisionedAdapter();
                    // Regions come only from the provisioned adapter; regionalFailures on the
                    // result is not read.
                    Region[] regions=provAdapter.getRegionalSettings();
                    /* found a region */
                    if(regions!=null && regions.length>=1){
                        // The first region whose isCurrent flag is set decides the outcome,
                        // whether or not its SLA list is usable, and later regions are not
                        // examined. Example: regions [A not current, B current with SLA [x], C
                        // current] give tier x from B.
                        for(int i=0;i<regions.length;i++){

                            if(regions[i].isIsCurrent()){ /* is current */
                                if(logcat.isDebugEnabled()){
                                    logcat.debug(logPrefix
                                                 + " found a region for subscriber "
                                                 + MACAddress + " - "
                                                 + regions[i].getName());
                                }
                                /* create additional args if not present */
                                if(subscriberData.additionalData==null)
                                    subscriberData.additionalData=new Arguments();
                                //check the SLA name
                                if(regions[i].getSLAName() != null
                                   && regions[i].getSLAName().length >= 1){
                                    // Only element 0 of the SLA array is used; with SLA names
                                    // [gold, silver] the stored tier is gold.
                                    String serviceTier = regions[i].getSLAName()[0];
                                    /* get first for now */
                                    subscriberData.additionalData.putArgument(SERVICE_TIER_LABEL,
                                                                              serviceTier);
                                    if(logAllQueries)
                                        UserLog.info("SM",
                                                     userLogFormatter.get("SoapLeg.bellQuerySuccessful",
                                                                          new String[]{MACAddress,serviceTier}));
                                    // No failure counter changes on this path.
                                    return subscriberData;
                                }else{
                                    // report error - empty SLA array
                                    queriesFailed.increaseCount();
                                    if(logFailedQueries || logAllQueries)
                                        UserLog.warn("SM",
                                                     userLogFormatter.get("SoapLeg.bellQueryError",
                                                                          new String[]{MACAddress,
                                                                                       "SLA array returned empty"}));
                                    logcat.error(logPrefix + " Failed to execute query for subscriber "
                                                 + MACAddress + " - SLA array returned empty");
                                    // Null is returned although a current region was found, and
                                    // the loop stops here without checking other current regions.
                                    return null;
                                }
                            }  /* is isCurrent */
                        }
                        /* did not find isCurrent */
                        if(logFailedQueries || logAllQueries)
                            UserLog.warn("SM",
                                         userLogFormatter.get("SoapLeg.bellQueryError",
                                                              new String[]{MACAddress,
                                                                           "Did not find any 'isCurrent' region"}));

                        logcat.error(logPrefix + " Failed to execute query for subscriber "
                                     + subscriberData.subscriberName
                                     + "did not find any 'isCurrent' region");
                        // Reached only when regions is non-empty but no entry has isCurrent set.
                        queriesFailed.increaseCount();
                        return null;
                    }else{
                        /* empty Regions array */
                        queriesFailed.increaseCount();
                        if(logFailedQueries || logAllQueries)
                            UserLog.warn("SM",
                                         userLogFormatter.get("SoapLeg.bellQueryError",
                                                              new String[]{MACAddress,
                                                                           "Regions array returned empty"}));
                        logcat.error(logPrefix + " Failed to execute query for subscriber "
                                     + MACAddress
                                     + " - Regions array returned empty");
                        return null;

                    }
                }else{/* isSuccess returned: false */
                    if(logFailedQueries || logAllQueries){
                        // A null error code is logged as an empty string, giving "server error "
                        // with nothing after it.
                        String error=res.getErrorCode()==null ? "":res.getErrorCode();
                        UserLog.warn("SM",
                                     userLogFormatter.get("SoapLeg.bellQueryError",
                                                          new String[]{MACAddress,
                                                                       "server error " + error}));
                    }
                    queriesFailed.increaseCount();
                    logcat.error(logPrefix + " Failed to execute query for subscriber "
                                 + subscriberData.subscriberName
                                 + " isSuccess() returned false");
                    return null;
                }
            }catch(java.rmi.RemoteException ex){
                queriesFailed.increaseCount();
                if(logFailedQueries || logAllQueries)
                    UserLog.warn("SM",
                                 userLogFormatter.get("SoapLeg.bellQueryError",
                                                      new String[]{MACAddress,ex.getMessage()}));

                logcat.error(logPrefix
                             + "Failed to execute 'querySubscriber' operation for subscriber "
                             + subscriberData.subscriberName, ex);
                return null;
            }
        }else{ /* empty name */
            if(logFailedQueries || logAllQueries)
                UserLog.warn("SM",
                             userLogFormatter.get("SoapLeg.bellQueryMissingMac",
                                                  new String[]{subscriberData.toString()}));
            // Counted as skipped, not sent, because no SOAP call was made.
            queriesSkipped.increaseCount();
            return null;
        }
    }

    /**
     * Return performer's statistics. The first element is the performer
     * description. Additional elements are the query counters.
     *
     */
    @Override
    public String[] getStatistics()
    {
        // Five entries: a fixed description, then Sent, Replied, Failed and Dropped, where Dropped
        // shows the skipped counter. With 3 sent, 2 replied, 1 failed and 1 skipped the array is
        // [Bell Query Performer, Sent: 3, Replied: 2, Failed: 1, Dropped: 1].
        String[] res = new String[]{"Bell Query Performer",
                                    "Sent: " +queriesSent.getCounter(),
                                    "Replied: " +queriesReplied.getCounter(),
                                    "Failed: " +queriesFailed.getCounter(),
                                    "Dropped: " + queriesSkipped.getCounter()
        };
        return res;
    }

    @Override
    public String toString()
    {
        // Combines myUrl with the statistics entries joined by commas, for example
        // "BellQueryPerformer: url=..., statistics= Bell Query Performer,Sent: 3,Replied: 2,...".
        String res
            =new String("BellQueryPerformer"
                        +": url="+myUrl
                        +", statistics= "+ArrayUtilities.stringArrayToString(getStatistics(),
                                                                             ",")
                        );
        return res;
    }

    @Override
    public void initService()
    {
        try {
            ProvisioningServiceLocator service=null;
            /* if we have a non-empty password and username, create the security config */
            if(PasswordProvider.getUsername()!=null &&
               PasswordProvider.getPassword()!=null &&
               PasswordProvider.getUsername().length()>0 &&
               PasswordProvider.getPassword().length()>0){
                logcat.debug("Creating service "+myUrl
                             +" with security support");
                // The client configuration is built from the username alone; the password is not
                // passed here.
                EngineConfiguration clientConfig=createClientConfig(PasswordProvider.getUsername());
                service =new ProvisioningServiceLocator(clientConfig);
            }else{ /* do not use security config */
                logcat.debug("Creating service "+myUrl);
                service =new ProvisioningServiceLocator();
            }
            // myUrl becomes the port's endpoint address; a malformed value throws
            // MalformedURLException before the port is assigned.
            mySoapHttpPort = service.getProvisioningServiceSoap(new URL(myUrl));

        } catch (ServiceException ex) {
            // On either failure the error is logged and not rethrown, and mySoapHttpPort keeps its
            // earlier value.
            logcat.error(logFilePrefix+" Failed to create service: "+myUrl, ex);
        } catch (MalformedURLException ex) {
            logcat.error(logFilePrefix+" Failed to create service: bad url "+myUrl, ex);
        }
    }
}
