/*
 * Turns BGP route updates, handed in as parallel arrays, into VPN and subscriber login and logout
 * calls on the SMM MBean through the MBean server. addRoute checks the array sizes and finds each
 * route's VPN by RT or by RD, as the configured vpn_id chooses. It logs the routes in as BgpLabel
 * mapping strings and, when communities are present, logs a subscriber in. removeRoute logs the
 * VPN mapping out by address range and RD, then the matching subscriber mapping. addRoute stamps
 * lastUpdateTime, which waitForRefreshEnd polls to tell when BGP traffic has gone quiet. The
 * configuration methods read and write the MPLS-VPN section that addRoute consults on every call.
 */
package com.lorsaza.management.leg;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.agent.SupportInformationAppendixFilesProvider;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.VpnMappings;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * MBean that receives BGP updates and forwards them to SMM. It takes part in configuration through
 * ConfigurationParticipant and, once registered, hands support files to AgentDelegate.
 */
public class BgpLegMBean
    extends ExtendedMBean
    implements ConfigurationParticipant, SupportInformationAppendixFilesProvider
{
    /**
     * Severity codes understood by reportEvent; any other value only produces an "unknown
     * severity" error log.
     */
    public static final int DEBUG_MSG = 0;
    public static final int INFO_MSG  = 1;
    public static final int WARN_MSG  = 2;
    public static final int ERROR_MSG = 3;
    public static final int FATAL_MSG = 4;
    
    /**
     * Names under which the StatsVar counters below are created.
     */
    public static final String TOTAL_UPDATES_STATS_VAR_NAME = "BgpLegMBean.totalUpdates";
    public static final String ADD_ROUTE_STATS_VAR_NAME = "BgpLegMBean.addRoute";
    public static final String ADD_ROUTE_ERROR_STATS_VAR_NAME = "BgpLegMBean.addRoute.error";
    public static final String BYPASSED_VPNS_ADD_ROUTES_STATS_VAR_NAME = "BgpLegMBean.addRoute.unknownVpn";
    public static final String REMOVE_ROUTE_STATS_VAR_NAME = "BgpLegMBean.removeRoute";
    public static final String REMOVE_ROUTE_ERROR_STATS_VAR_NAME = "BgpLegMBean.removeRoute.error";
    public static final String BYPASSED_VPNS_REMOVE_ROUTE_STATS_VAR_NAME = "BgpLegMBean.removeRoute.unknownVpn";
    public static final String REPORT_EVENTS_STATS_VAR_NAME = "BgpLegMBean.reportEvents";
    public static final String REFRESH_WAIT_STATS_VAR_NAME = "BgpLegMBean.refreshWait";
    
    /**
     * Byte length of each RT or RD entry in the packed buffers. For example, the RD of route index
     * 3 starts at offset 3 * 8 = 24, and 3 routes need a 24-byte RDsBuffer.
     */
    public static final int SIZE_OF_VPN_ID = 8;	// 8 octets (currently RT and RD)
    /**
     * A value to be used as a community if community should be checked but the update contains none.
     */
    private static final String DUMMY_COMMUNITY = "0x1";
    
    /**
     * Returned through getMBeanName and getMBeanDescription to ExtendedMBean.
     */
    private static final String MBEAN_NAME = "BgpLeg";
    private static final String MBEAN_DESCRIPTION = "BGP LEG MBean for MPLS/VPN networks";
    
    
    /**
     * Configuration section and keys; vpn_id selects whether addRoute identifies the VPN by RT or
     * by RD, and log_all enables per-route user log messages.
     */
    private static final String MPLS_VPN_SECTION = "MPLS-VPN";
    private static final String VPN_ID_LABEL = "vpn_id";
    private static final String RD_LABEL = "rd";
    private static final String RT_LABEL = "rt";
    private static final String LOG_ALL_LABEL = "log_all";
    private static final String DEFAULT_VPN_ID = RT_LABEL;
    private static final boolean DEFAULT_LOG_ALL = false;
    
    /**
     * System property names that can override the wait times used by waitForRefreshEnd.
     */
    private static final String MIN_WAIT_PROPERTY_NAME = "com.lorsaza.management.leg.bgp.minWait";
    private static final String MAX_WAIT_PROPERTY_NAME = "com.lorsaza.management.leg.bgp.maxWait";
    private static final String WAIT_AFTER_UPDATE_PROPERTY_NAME = "com.lorsaza.management.leg.bgp.waitAfterUpdate";
    /**
     * Defaults in milliseconds: 30 s minimum wait, 180 s maximum wait and 10 s of silence after
     * the last update.
     */
    private static final int MIN_WAIT_TIME_DEFAULT = 30000;
    private static final int MAX_WAIT_TIME_DEFAULT = 180000;
    private static final int WAIT_TIME_AFTER_UPDATE_DEFAULT = 10000;
    
    /**
     * Read once when the class loads. A property value that is not an integer makes
     * Integer.parseInt throw during class initialisation.
     */
    private static final int MIN_WAIT_TIME = Integer.parseInt(System.getProperty(MIN_WAIT_PROPERTY_NAME, 
    																			 Integer.toString(MIN_WAIT_TIME_DEFAULT)));
    
    private static final int MAX_WAIT_TIME = Integer.parseInt(System.getProperty(MAX_WAIT_PROPERTY_NAME,
    																			 Integer.toString(MAX_WAIT_TIME_DEFAULT)));
    
    private static final int WAIT_TIME_AFTER_UPDATE = Integer.parseInt(System.getProperty(WAIT_AFTER_UPDATE_PROPERTY_NAME,
    																			 Integer.toString(WAIT_TIME_AFTER_UPDATE_DEFAULT)));
    
    /**
     * Time in milliseconds of the last addRoute that carried routes. It stays 0 until the first
     * such update, which lets waitForRefreshEnd finish right after its minimum sleep.
     */
    private long lastUpdateTime = 0;
    /**
     * Compared case-insensitively with "rt" in addRoute; any other value takes the RD branch.
     */
    private String vpnIdConfiguration = DEFAULT_VPN_ID;
    private boolean logAllConfiguration = DEFAULT_LOG_ALL;
    
    /**
     * Set while a waitForRefreshEnd call is in progress so that a second call is turned away; it
     * is cleared in that call's finally block.
     */
    private boolean isWaitForRefreshRunning = false;

    /**
     * totalUpdates counts every update that reaches processing, while the add and remove counters
     * count only completed ones, and the error counters count exceptions.
     */
    private StatsVar totalUpdatesCounter = new StatsVar(TOTAL_UPDATES_STATS_VAR_NAME);
    private StatsVar addRoutesCounter = new StatsVar(ADD_ROUTE_STATS_VAR_NAME);
    private StatsVar addRouteErrorCounter = new StatsVar(ADD_ROUTE_ERROR_STATS_VAR_NAME);
    private StatsVar removeRoutesCounter = new StatsVar(REMOVE_ROUTE_STATS_VAR_NAME);
    private StatsVar removeRouteErrorCounter = new StatsVar(REMOVE_ROUTE_ERROR_STATS_VAR_NAME);
    private StatsVar reportEventsCounter = new StatsVar(REPORT_EVENTS_STATS_VAR_NAME);
    private StatsVar refreshWaitCounter = new StatsVar(REFRESH_WAIT_STATS_VAR_NAME);

    
    /**
     * Static flag shared by all instances and set through setDbCompatibiltyFlag.
     */
    private static boolean isCompatibleDb = true;
    
    private static Logger logcat = Logger.getLogger(BgpLegMBean.class);
    public static final String USERLOG_NAME = "BgpLegMbean";

    public String toString()
    {
        return super.toString();
    }
    
    /**
     * Adds a set of routes. The VPN is identified either by RT or by RD,
     * according to the configured vpn_id.
     * 
     * 
     * @param peIp
     * @param numOfCommunities
     * @param _communitiesArray
     * @param numOfRTs
     * @param RTsBuffer (numOfRTs * 8 octets)
     * @param numOfRoutes
     * @param labelsArray
     * @param _ipAddrArray
     * @param sigbitsArray
     * @param RDsBuffer (numOfRoutes * 8 octets)
     */
    public void addRoute(long peIp, int numOfCommunities, int[] _communitiesArray, int numOfRTs, byte[] RTsBuffer,
    						int numOfRoutes, int[] labelsArray, int[] _ipAddrArray, byte[] sigbitsArray, byte[] RDsBuffer)
    {
        // Communities arrive as signed ints; masking widens them to unsigned 32-bit values, so -1
        // (0xFFFFFFFF) becomes 4294967295.
        long[] communitiesArray = null;
        if (_communitiesArray != null)
        {
        	communitiesArray = new long[_communitiesArray.length];
            for (int i=0; i < _communitiesArray.length; i++)
                communitiesArray[i] = (_communitiesArray[i] & 0x00000000ffffffffL);
        }
        
        long[] ipAddrArray = null;
        if (_ipAddrArray != null)
        {
        	ipAddrArray = new long[_ipAddrArray.length];
            for (int i=0; i < _ipAddrArray.length; i++)
                ipAddrArray[i] = (_ipAddrArray[i] & 0x00000000ffffffffL);
        }
        
        // The expensive string building runs only when debug logging is on.
        if (logcat.isDebugEnabled())
        {
            logcat.debug("in addRoute, PE=" + IPUtilities.ipLongToString(peIp) + ", " +
            				"numOfCommunities=" + numOfCommunities + ", " +
            				"communities=" + ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(communitiesArray), ",") + ", " +
            				"numOfRTs=" + numOfRTs + ", " +
            				"RTsBuffer=" + LegUtils.byteArrayToHexString(RTsBuffer) + ", " +
            				"numOfRoutes=" + numOfRoutes + ", " +
            				"labels=" + ArrayUtilities.stringArrayToString(ArrayUtilities.intArrayToStringArray(labelsArray), ",") + ", " +
            				"ipAddrs=" + ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(ipAddrArray), ",") + ", " +
            				"sigBits=" + ArrayUtilities.stringArrayToString(ArrayUtilities.byteArrayToStringArray(sigbitsArray), ",") + ", " +
            				"RDsBuffer=" + LegUtils.byteArrayToHexString(RDsBuffer)
            			);
        }
        
        // Each size check runs only when its count is positive. A failure logs an error and
        // returns before any counter or lastUpdateTime changes. For example, numOfRTs = 2 requires
        // a 16-byte RTsBuffer.
        if ((numOfCommunities > 0) && (communitiesArray.length != numOfCommunities))
        {
	        logcat.error("size of communities array (=" + communitiesArray.length + ") " +
	        					"is different than numOfCommunities (=" + numOfCommunities + ")");
	        return;
        }
        if ((numOfRTs > 0) && (RTsBuffer.length != numOfRTs * SIZE_OF_VPN_ID))
        {
	        logcat.error("size of RTsBuffer (=" + RTsBuffer.length + ") " +
	        					"does not match numOfRTs (=" + numOfRTs + ")");
	        return;
        }
        if ((numOfRoutes > 0) && (labelsArray.length != numOfRoutes))
        {
	        logcat.error("size of labels array (=" + labelsArray.length + ") " +
	        					"is different than numOfRoutes (=" + numOfRoutes + ")");
	        return;
        }
        if ((numOfRoutes > 0) && (ipAddrArray.length != numOfRoutes))
        {
	        logcat.error("size of ip addr array (=" + ipAddrArray.length + ") " +
	        					"is different than numOfRoutes (=" + numOfRoutes + ")");
	        return;
        }
        if ((numOfRoutes > 0) && (sigbitsArray.length != numOfRoutes))
        {
	        logcat.error("size of sigbits array (=" + sigbitsArray.length + ") " +
	        					"is different than numOfRoutes (=" + numOfRoutes + ")");
	        return;
        }
        // Each route needs its own 8-byte RD, so 3 routes require a 24-byte RDsBuffer.
        if ((numOfRoutes > 0) && (RDsBuffer.length != numOfRoutes * SIZE_OF_VPN_ID))
        {
	        logcat.error("size of RDsBuffer (=" + RDsBuffer.length + ") " +
	        					"does not match numOfRoutes (=" + numOfRoutes + ")");
	        return;
        }       
        
        
        // if we expect to receive actual routes in this update - update last update time.
        // empty updates only contain withdraw routes so they are less meaningfull.
        if (numOfRoutes == 0)
            return;
        
        // Stamped only after validation and only for updates with routes, so withdraw-only updates
        // do not extend the quiet period that waitForRefreshEnd waits for.
        lastUpdateTime = System.currentTimeMillis();
        // Any exception from buffer reads or SMM invocations ends the update. It is logged and
        // counted as an addRoute error, and addRoutesCounter is not incremented.
        try
        {
	        totalUpdatesCounter.increaseCount();
		    // RT mode: each RT in RTsBuffer is looked up together with the PE address, and all the
		    // routes of the update are logged in once per RT.
		    if (vpnIdConfiguration.equalsIgnoreCase(RT_LABEL)) 
		    {
		    	// Remembers the first VPN name found, so that RTs resolving to a different VPN
		    	// produce a warning; processing still goes on for every RT.
		    	HashMap vpnNames = new HashMap();
		        for (int bufOffset = 0; bufOffset < RTsBuffer.length; bufOffset += SIZE_OF_VPN_ID)
		        {
			        long curRT = LegUtils.byteArrayToLong(RTsBuffer, bufOffset);
					// The label built from RT and PE is what SMM matches against. The same object
					// then gets each route's label, range and RD before its string form is taken.
					BgpLabel bgpLabel = new BgpLabel(curRT, peIp);
					// Returns null when SMM has no mapping; vpnLogin below is still invoked with
					// that null name.
					String vpnName = getVpnNameByMappings(bgpLabel);
		            if (vpnName != null)
		            {
		                // make sure all the mappings refers to the vpnName (usually there will be just one)
		                if (vpnNames.size() == 0)
		                {
			            	vpnNames.put(vpnName, vpnName);
		                }
		                else if (vpnNames.containsKey(vpnName) == false)
		                {
		                    // that's not supposed to happen and we have something to fix
		                    logcat.warn("BGP update packet contains at least 2 RTs for different VPNs (" +
		                    						vpnName + "," + vpnNames.toString());
		                }
		            }
		            
		            // Sized by labelsArray.length, which the checks above made equal to
		            // numOfRoutes.
		            String[] mappings = new String[labelsArray.length];
		            String userLogMsg[] = new String[labelsArray.length];
		            for (int i=0; i < numOfRoutes; i++)
		            {
						IpRange bgpRange = IpRange.createFromSignificantBits(ipAddrArray[i], sigbitsArray[i]);
						bgpLabel.setBgpLabel(labelsArray[i]);
						bgpLabel.setBgpIpRange(bgpRange);
						// update mapping with RD
						bgpLabel.setRD(LegUtils.byteArrayToLong(RDsBuffer, i * SIZE_OF_VPN_ID));
						// toString is taken on every pass because bgpLabel is reused and mutated
						// for the next route.
						mappings[i] = bgpLabel.toString();
						
						// User log lines are only built when log_all is on and the VPN is known.
						// They are collected here and emitted after vpnLogin has run.
						if (logAllConfiguration && (vpnName != null))
						{
                            userLogMsg[i] = UserLogMessages.get("BgpLegMbean.vpnLogin",
                                                                        new String[] {Integer.toString(labelsArray[i]),
                                                                        			  bgpRange.toString(),
								                                                      vpnName + '(' + BgpLabel.vpnIdToString(curRT) +
								                                                      			'@' + IPUtilities.ipLongToString(peIp) + ')'});                        
					    }
		            }
		            // One vpnLogin per RT carries the mappings of all routes in the update.
		            vpnLogin(vpnName, mappings);
		
		            if (logAllConfiguration && (vpnName != null)) 
		            {
		                for (int i=0; i < userLogMsg.length; i++)        
 		                	UserLog.info(UserLogMessages.getCategory(), userLogMsg[i]);
		            }
						
		            // SMM looks for a subscriber matching one of the communities within this VPN;
		            // a null result means no subscriber login is made.
		            if ((vpnName != null) && (numOfCommunities > 0))
		            {
		                Object[] retVal = getSubscriberNameByCommunities(communitiesArray, vpnName);
		                if (retVal != null)
		                {
		                    String subName = (String)retVal[0];
		                    Long community = (Long)retVal[1];
		                    String[] subMappings = new String[ipAddrArray.length];
		                    for (int i=0; i < ipAddrArray.length; i++)
		                    {
		    	                subMappings[i] = IPUtilities.ipLongToString(ipAddrArray[i]) + '/' + sigbitsArray[i] +
		    	                 	'@' + vpnName + ":0x" + Long.toHexString(community.longValue());
		                    }
		                    subLogin(subName, subMappings);
		                }
		            }
		        }
		    }
		    else  // vpnIdType == RD
		    {
		        // RD mode: each route's own RD identifies the VPN, so lookup, vpnLogin and
		        // subscriber login happen once per route. RTsBuffer is not read on this path.
		        int bufOffset = 0;
		        for (int i=0; i < numOfRoutes; i++)
		        {
			        long curRD = LegUtils.byteArrayToLong(RDsBuffer, bufOffset);
					BgpLabel bgpLabel = new BgpLabel(curRD, peIp);
		            String vpnName = getVpnNameByMappings(bgpLabel);
		        	
					IpRange bgpRange = IpRange.createFromSignificantBits(ipAddrArray[i], sigbitsArray[i]);
					bgpLabel.setBgpLabel(labelsArray[i]);
					bgpLabel.setBgpIpRange(bgpRange);
					bgpLabel.setRD(curRD);
					// Sends a single-element mapping array for this route alone.
					vpnLogin(vpnName, new String[]{bgpLabel.toString()});

					if (logAllConfiguration && (vpnName != null))
					{
                        String msg = UserLogMessages.get("BgpLegMbean.vpnLogin",
                                                                    new String[] {Integer.toString(labelsArray[i]),
                                                                    			  bgpRange.toString(),
                                                                    			  vpnName + '(' + BgpLabel.vpnIdToString(curRD) +
                                                                    			  			'@' + IPUtilities.ipLongToString(peIp) + ')'});
						UserLog.info(UserLogMessages.getCategory(), msg);
					}
					
		            if ((vpnName != null) && (numOfCommunities > 0))
		            {
		                Object[] retVal = getSubscriberNameByCommunities(communitiesArray, vpnName);
		                if (retVal != null)
		                {
		                    String subName = (String)retVal[0];
		                    Long community = (Long)retVal[1];
		                    // Same "addr/bits@vpn:0xcommunity" form as in the RT branch, but for
		                    // this one route only.
		                    String[] subMappings = new String[1];
		                    subMappings[0] = IPUtilities.ipLongToString(ipAddrArray[i]) + '/' + sigbitsArray[i] +
		                        '@' + vpnName + ":0x" + Long.toHexString(community.longValue());
		                    subLogin(subName, subMappings);
		                }
		            }
			        // Advances in step with i, so the offset always equals i * 8.
			        bufOffset += SIZE_OF_VPN_ID;
		        }
		    }
	        
	        // Reached only if every route was processed without an exception.
	        addRoutesCounter.increaseCount();
        }
        catch (Exception ex)
        {
            logcat.error("exception during addRoute", ex);
            addRouteErrorCounter.increaseCount();
        }
    }
    
    /**
     * Remove a set of routes.<br>
     * Routes removal is done with two sets of
     * arrays (ipAddrArray-sigBitsArray) and (RDsBuffer), the routes to be removed are
     * these that have the same index.
     * 
     * @param numOfRoutes
     * @param _ipAddrArray
     * @param sigbitsArray
     * @param RDsBuffer (numOfRoutes * 8)
     */
    public void removeRoute(int numOfRoutes, int[] _ipAddrArray, byte[] sigbitsArray, byte[] RDsBuffer)
    {
        // Same unsigned widening of addresses as in addRoute.
        long[] ipAddrsArray = null;
        if (_ipAddrArray != null)
        {
        	ipAddrsArray = new long[_ipAddrArray.length];
            for (int i=0; i < _ipAddrArray.length; i++)
                ipAddrsArray[i] = (_ipAddrArray[i] & 0x00000000ffffffffL);
        }
        
        if (logcat.isDebugEnabled())
        {
            logcat.debug("in removeRoute, numOfRoutes=" + numOfRoutes + ", " +
            				"ipAddrs=" + ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(ipAddrsArray), ",") + ", " +
            				"sigBits=" + ArrayUtilities.stringArrayToString(ArrayUtilities.byteArrayToStringArray(sigbitsArray), ",") + ", " +
            				"RDsBuffer=" + LegUtils.byteArrayToHexString(RDsBuffer)
            			);
        }
        
        // Counts are not compared with array lengths here. An index past the end of any array
        // throws, and that is caught below and counted as a removeRoute error. Removals never
        // touch lastUpdateTime.
        try
        {
	        totalUpdatesCounter.increaseCount();
	        int bufOffset = 0;
	        for (int i=0; i < numOfRoutes; i++)
	        {
		        // The RD for route i is read at offset i * 8, kept in step by bufOffset.
		        long curRD = LegUtils.byteArrayToLong(RDsBuffer, bufOffset);
	        	IpRange bgpRange = IpRange.createFromSignificantBits(ipAddrsArray[i], sigbitsArray[i]);
			    // SMM logs out the VPN mapping for the range's lowest to highest address with this
			    // RD, and returns the VPN name or null when nothing matched.
			    String vpn = vpnLogoutByBgp(bgpRange.getMinIpAddr(), bgpRange.getMaxIpAddr(), curRD);
			    if (vpn != null)
			    {
				    // The subscriber mapping is built from the range, the VPN and DUMMY_COMMUNITY,
				    // since a withdrawal carries no community to match.
				    String subMapping = bgpRange.toString() + '@' + vpn + ':' + DUMMY_COMMUNITY;
				    subLogoutByMapping(subMapping);
			    }
		        bufOffset += SIZE_OF_VPN_ID;
	        }
	        
	        removeRoutesCounter.increaseCount();
        }
        catch (Exception ex)
        {
            logcat.error("exception during removeRoute", ex);
            removeRouteErrorCounter.increaseCount();
        }
    }
    
    /**
     * Sends a message either to the user log under category "BGP_LEG" or to log4j. For the user
     * log, DEBUG is sent as info and FATAL as error, each with a text prefix. The counter goes up
     * even for an unknown severity.
     */
    public void reportEvent(String message, int severity, boolean isUserLog)
    {
        reportEventsCounter.increaseCount();
        switch (severity)
        {
            case DEBUG_MSG:
                if (isUserLog)
                    UserLog.info("BGP_LEG", "DEBUG: " + message);
                else
                    logcat.debug(message);
                break;
            
            case INFO_MSG:
                if (isUserLog)
                    UserLog.info("BGP_LEG", message);
                else
                    logcat.info(message);
                break;
                
            case WARN_MSG:
                if (isUserLog)
                    UserLog.warn("BGP_LEG", message);
                else
                    logcat.warn(message);
                break;
                
            case ERROR_MSG:
                if (isUserLog)
                    UserLog.error("BGP_LEG", message);
                else
                    logcat.error(message);
                break;
                
            case FATAL_MSG:
                if (isUserLog)
                    UserLog.error("BGP_LEG", "FATAL: " + message);
                else
                    logcat.fatal(message);
                break;
                
            default:
                logcat.error("unknown severity");
                break;
        }
    }
    
    /**
     * Blocks the calling thread until BGP updates go quiet. It sleeps MIN_WAIT_TIME first, then
     * returns true once WAIT_TIME_AFTER_UPDATE has passed since lastUpdateTime or MAX_WAIT_TIME
     * since the start. It returns false for a second call made while one is running, or on any
     * exception such as an interrupt.
     */
    public boolean waitForRefreshEnd()
    {
        if (isWaitForRefreshRunning)
        {
            logcat.error("wait for refresh is called more than once");
            // Returns before the try block, so the finally block does not clear the flag that the
            // running call owns.
            return false;
        }
        
        isWaitForRefreshRunning = true;
        try
        {
        	refreshWaitCounter.increaseCount();
	        long startTime = System.currentTimeMillis();

	        // The minimum wait always happens, even when no update has arrived.
	        Thread.sleep(MIN_WAIT_TIME);
	        
	        while (true)
	        {
		        long currentTime = System.currentTimeMillis();
	        	// When no routes were ever added, lastUpdateTime is 0, so this holds on the first
	        	// pass after the minimum sleep.
	        	if ((currentTime - lastUpdateTime) > WAIT_TIME_AFTER_UPDATE)
	        	{
	        		// no BGP update arrived in the last WAIT_TIME_AFTER_UPDATE
                    logcat.debug("finished waiting - enough BGP traffic silence");
			        return true;
	        	}
	            if ((currentTime - startTime) > MAX_WAIT_TIME)
	            {
                    // updates did not stop within MAX_WAIT_TIME
                    logcat.debug("finished waiting - max time reached");
                    return true;
	            }

	            // sleep until the first time we need to wake up
	            long timeToSleep = Math.min((lastUpdateTime + WAIT_TIME_AFTER_UPDATE - currentTime),
	                    								  (startTime + MAX_WAIT_TIME - currentTime));
	            // Sleeps until the earlier of the two deadlines. For example, with a start at t=0
	            // and the last update at t=28000, at t=30000 the loop sleeps min(38000-30000,
	            // 180000-30000) = 8000 ms. It then returns at t=38000 if no newer update arrived.
	            Thread.sleep(timeToSleep);
	        }
	    }
        catch (Exception ex)
        {
            logcat.error(ex, ex);
            return false;
        }
        finally
        {
            // Clears the flag on every exit from the try block, including exceptions, so a later
            // call can run.
            isWaitForRefreshRunning = false;
        }
    }
    
    //
    //  Configuration participant
    //

    // ConfigurationParticipant implementation
    public ValidationResult validateConfiguration(CompleteConfiguration configuration, boolean isBoot)
    {
        // Checks vpn_id, then that it is rt or rd in either case, then log_all. The first failure
        // adds its message, marks the result FAILURE and returns, so later keys are not checked.
        ValidationResult res = new ValidationResult(); 
        String result = ConfigurationUtil.validate(MPLS_VPN_SECTION, VPN_ID_LABEL, 
        											configuration.getProperty(MPLS_VPN_SECTION, VPN_ID_LABEL), 
        											4,
        											false);
        // ConfigurationUtil.validate returns this exact string on success; any other string is
        // taken as the error text.
        if (!result.equals("sucess"))
        {
            res.addError(result);
            res.setResult("FAILURE");
            return res;
        }
        
        //now make sure it is "rt" or "rd"
        result = ConfigurationUtil.validate(MPLS_VPN_SECTION, VPN_ID_LABEL, 
				configuration.getProperty(MPLS_VPN_SECTION, VPN_ID_LABEL), 
				new String[] {RT_LABEL.toUpperCase(), RD_LABEL.toUpperCase(), RT_LABEL, RD_LABEL},
				false);
        if (!result.equals("sucess"))
        {
            res.addError(result);
            res.setResult("FAILURE");
            return res;
        }
        
        // Validates log_all the same way, using the numeric argument 1 where vpn_id used 4.
        result = ConfigurationUtil.validate(MPLS_VPN_SECTION, LOG_ALL_LABEL, 
        									   configuration.getProperty(MPLS_VPN_SECTION, LOG_ALL_LABEL), 
        									   1,
											   false);
        if (!result.equals("sucess"))
        {
            res.addError(result);
            res.setResult("FAILURE");
            return res;
        }
        
        return res;
    }
    
    public void applyConfiguration(CompleteConfiguration configuration, boolean isBoot)
    {
	    // The values are read on every addRoute call, so the new settings apply from the next
	    // update on. Missing keys fall back to "rt" and false.
	    vpnIdConfiguration = configuration.getStringParam(MPLS_VPN_SECTION, VPN_ID_LABEL, DEFAULT_VPN_ID);
	    logAllConfiguration = configuration.getBooleanParam(MPLS_VPN_SECTION, LOG_ALL_LABEL, DEFAULT_LOG_ALL);
    }
    
    public void getConfiguration(CompleteConfiguration configuration)
    {
    	// Writes the settings currently in force back into the configuration.
    	configuration.addSection(MPLS_VPN_SECTION);
    	configuration.setProperty(MPLS_VPN_SECTION, VPN_ID_LABEL, vpnIdConfiguration);
    	configuration.setProperty(MPLS_VPN_SECTION, LOG_ALL_LABEL, logAllConfiguration);
    }

    public void getConfigurationKeys(CompleteConfiguration configuration)
    {
        // Keys are reported by filling in the current values.
        getConfiguration(configuration);
    }
    
    
    //
    // ExtendedMbean stuff
    //
    
    protected String getMBeanName()
    {
        return MBEAN_NAME;
    }
    
    protected String getMBeanDescription()
    {
        return MBEAN_DESCRIPTION;
    }

    // we need to post register with management so we can use the support delegate to add support files
    public void postAllRegister()
    {
        // Registers for support file collection before the superclass's own post-registration
        // step.
        AgentDelegate.addSupportFilesProvider(this);
        super.postAllRegister();
    }
    
    //
    // Accessors for SMM services
    //
    
    
    public String getVpnNameByMappings(BgpLabel bgpLabel) 
    	throws InstanceNotFoundException, MBeanException, ReflectionException
    {
        // Asks SMM for the VPN name mapped to the label's string form, passing the short value 1
        // with it.
        return (String)getMBeanServer().invoke(MBeanNames.SMM, "getVpnNameByMapping", 
				                                new Object[]{bgpLabel.toString(), new Short((short) 1)},
				                                new String[]{"java.lang.String", "java.lang.short"});   
    }
    
    public void vpnLogin(String vpnName, String[] mappings) 
    	throws InstanceNotFoundException, MBeanException, ReflectionException
    {
        // Logs the mappings in for the VPN, passing VpnMappings.ALL_BGP_LABLES and a null final
        // argument.
        getMBeanServer().invoke(MBeanNames.SMM, "vpnLogin", new Object[]{vpnName, mappings,
                                                                                VpnMappings.ALL_BGP_LABLES, null},
                                                                   new String[]{"java.lang.String",
                                                                                "java.lang.String[]",
                                                                                "java.lang.short[]",
                                                                                "java.lang.String"});
    }
    
    
    public Object[] getSubscriberNameByCommunities(long[] communities, String vpnName)
    	throws InstanceNotFoundException, MBeanException, ReflectionException
    {
        // Returns SMM's Object[] unchanged; addRoute reads element 0 as a String and element 1 as
        // a Long.
        return (Object[])getMBeanServer().invoke(MBeanNames.SMM, "getSubscriberNameByCommunities",
	                                    								   new Object[]{communities, vpnName},
	                                    								   new String[]{"java.lang.long[]", "java.lang.String"});
    }
    
    public void subLogin(String subscriberName, String[] mappings)
    	throws InstanceNotFoundException, MBeanException, ReflectionException
    {
        // Logs the subscriber in with SubscriberMappings.ALL_IP_MAPPINGS, three null arguments,
        // Boolean.TRUE and -1.
        getMBeanServer().invoke(MBeanNames.SMM, "login",
                                				new Object[]{subscriberName, mappings,
                                							 SubscriberMappings.ALL_IP_MAPPINGS,
                                							 null, null, null, Boolean.TRUE, new Integer(-1)},
						                        		new String[]{"java.lang.String",
						                        			         "java.lang.String[]",
						                        			         "java.lang.short[]",
						                        			         "java.lang.String[]",
						                        			         "java.lang.String[]",
						                        			         "java.lang.String",
						                        			         "java.lang.Boolean",
						                        			         "java.lang.Integer"});
    }
    
    public String vpnLogoutByBgp(long lowBgpIp, long highBgpIp, long RD)
    	throws InstanceNotFoundException, MBeanException, ReflectionException
    {
        // The three longs are boxed to match the Long signature passed to SMM.
        return (String)getMBeanServer().invoke(MBeanNames.SMM, "vpnLogoutByBgp",
	                                           new Object[]{new Long(lowBgpIp), new Long(highBgpIp), new Long(RD)},
	                                           new String[]{"java.lang.Long", "java.lang.Long", "java.lang.Long"});
    }
    
    public void subLogoutByMapping(String mapping)
    	throws InstanceNotFoundException, MBeanException, ReflectionException
    {
        // Logs out by mapping string, passing the short value 0 and null.
        getMBeanServer().invoke(MBeanNames.SMM, "logoutByMapping", new Object[]{mapping, new Short((short) 0), null},
                                											  new String[]{"java.lang.String", "java.lang.Short", "java.lang.String"});
    }
    
    //
    // SupportFilesProvider interface stuff
    //

    public Enumeration getSupportInformationAppendixFiles()
    {
        // Builds six paths under the bgpleg directory relative to the FileManagerMBean root. The
        // File objects are created whether or not the files exist.
        String BGP_LEG_LOG_DIR = "../addons/bgpleg";
        String dir = FileManagerMBean.getRoot() + BGP_LEG_LOG_DIR;
        Vector files = new Vector();
        files.add(new File(dir, "bgplegLog"));
        files.add(new File(dir, "bgplegLog0"));
        files.add(new File(dir, "bgplegStats"));
        files.add(new File(dir, "bgplegStats0"));
        files.add(new File(dir, "bgplegFastStats"));
        files.add(new File(dir, "bgplegFastStats0"));
        return files.elements();
    }
    
    /**
     * Callback after support files are gathered; this MBean needs no follow-up.
     */
    public void supportInformationFilesAdded()
    {
        // nothing to do
    }

    
    //
    // Database/Log4j related stuff...
    //
    
    public static void setDbCompatibiltyFlag(boolean flag)
    {
    	// Sets the static flag for every instance at once.
    	isCompatibleDb = flag;
    }
    
}
