/*
 * Handles one subscriber pull on a pool thread. It queries the engine's QueryPerformer, optionally
 * converts the result with the engine's customizer, and then logs the subscriber in through the
 * ExternalOperation. Each failure and successful login is counted on an IPv4 or IPv6 SyncStatsVar,
 * chosen from the first mapping type or from "::" in the first mapping. setup must run before run,
 * because run reads the engine, the operation and the counters that setup stores. User-log
 * messages are written according to the engine's logAll and logFailed flags.
 */
package com.lorsaza.management.leg;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.smm.ExternalPull.ExternalOperation;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappings;

import org.apache.log4j.Logger;

public class QueryLegWorker implements Runnable {

    protected static Logger logcat = Logger.getLogger(QueryLegWorker.class);

    protected QueryLegEngine engine = null;
	protected ExternalOperation operation = null;
    protected String loggingPerefix = "";
    
    protected SyncStatsVar failedQueries = null;
    protected SyncStatsVar failedCustomization = null;
    protected SyncStatsVar successfulLogins = null;
    protected SyncStatsVar failedLogins = null;
    protected SyncStatsVar failedQueriesv6 = null;
    protected SyncStatsVar failedCustomizationv6 = null;
    protected SyncStatsVar successfulLoginsv6 = null;
    protected SyncStatsVar failedLoginsv6 = null;


    /**
     * Base of the message keys; run appends ".query", ".queryFailed", ".querySuccess",
     * ".convertFail", ".login" or ".loginFailed".
     */
    protected String USER_LOG_NAME = "QueryLegWorker";

	/**
	 * The counters are the engine's own objects, so increments made here show up in the engine's
	 * getters.
	 */
	public void setup(QueryLegEngine engine, ExternalOperation operation, String loggingPerefix, SyncStatsVar failedQueries,SyncStatsVar failedCustomization,SyncStatsVar successfulLogins,SyncStatsVar failedLogins,SyncStatsVar failedQueriesv6,SyncStatsVar failedCustomizationv6,SyncStatsVar successfulLoginsv6,SyncStatsVar failedLoginsv6) {
		this.engine = engine;
		this.operation = operation;
        this.loggingPerefix = loggingPerefix;
        this.failedQueries = failedQueries;
        this.failedCustomization = failedCustomization;
        this.successfulLogins = successfulLogins;
        this.failedLogins = failedLogins;
        this.failedQueriesv6 = failedQueriesv6;
        this.failedCustomizationv6 = failedCustomizationv6;
        this.successfulLoginsv6 = successfulLoginsv6;
        this.failedLoginsv6 = failedLoginsv6;
	}
	
	/**
	 * This overload has no separate IPv6 counters, so IPv6 outcomes are counted on the IPv4 counters.
	 */
	public void setup(QueryLegEngine engine, ExternalOperation operation, String loggingPerefix, SyncStatsVar failedQueries,SyncStatsVar failedCustomization,SyncStatsVar successfulLogins,SyncStatsVar failedLogins)	{
		this.engine = engine;
		this.operation = operation;
        this.loggingPerefix = loggingPerefix;
        this.failedQueries = failedQueries;
        this.failedCustomization = failedCustomization;
        this.successfulLogins = successfulLogins;
        this.failedLogins = failedLogins;
        this.failedQueriesv6 = failedQueries;
        this.failedCustomizationv6 = failedCustomization;
        this.successfulLoginsv6 = successfulLogins;
        this.failedLoginsv6 = failedLogins;
	}

	public void run() {
		if( engine.isLogAll() ){
            String msg = UserLogMessages.get(USER_LOG_NAME+".query", 
                    new String[]{loggingPerefix, operation.getQueriedSubData().toString()});
            UserLog.info(UserLogMessages.getCategory(), msg);
        }

        short[] mappingTypes = null;
    	boolean isV6Address = false;
    	String[] mappings = null;
    	if( operation.getQueriedSubData() != null ) {
    		mappingTypes = operation.getQueriedSubData().mappingTypes;
    		mappings = operation.getQueriedSubData().mappings; 
    	}
    	if(mappingTypes != null && mappingTypes.length > 0) {
    		if(mappingTypes[0] == SubscriberMappings.ALL_IPV6_MAPPINGS[0] )
    			isV6Address = true;
    	}
    	else {
    		if(mappings != null && (mappings.length > 0) && (mappings[0].indexOf("::") > -1 )) {
    			isV6Address = true;
    		}
    	}

		// Without a performer, one failed query is counted and the run ends before any login.
		if( engine.getQueryPerformer() == null ){
			if(isV6Address)
				this.failedQueriesv6.increaseCount();
			else
				this.failedQueries.increaseCount();
			return ;
		}
        
        SubscriberLoginData queriedData = engine.getQueryPerformer().querySubscriber( null, operation.getQueriedSubData(), loggingPerefix );
        if( queriedData == null ){
        	if( engine.isLogAll() || engine.isLogFailed() ){
                String msg = UserLogMessages.get(USER_LOG_NAME+".queryFailed", 
                        new String[]{loggingPerefix, operation.getQueriedSubData().toString()});
    			UserLog.error(UserLogMessages.getCategory(), msg);
    		}
        	if(isV6Address)
        		this.failedQueriesv6.increaseCount();
    		else
    			this.failedQueries.increaseCount();
    		
    		
    		// After a failed query the operation's own data stands in for the result, so the run
    		// still goes on to customization and login even though the failure was counted.
    		queriedData = operation.getQueriedSubData();
        }else {
            if( engine.isLogAll() ){
                String msg = UserLogMessages.get(USER_LOG_NAME+".querySuccess", 
                        new String[]{loggingPerefix, queriedData.toString()});
                UserLog.info(UserLogMessages.getCategory(), msg);
            }
            
            // The address family is worked out again from the returned data. This can only switch
            // the flag to IPv6, never back to IPv4.
            mappingTypes = null;
        	mappings = null;
        	if( queriedData != null ) {
        		mappingTypes = queriedData.mappingTypes;
        		mappings = queriedData.mappings; 
        	}

        	if(mappingTypes != null && mappingTypes.length > 0) {
        		if(mappingTypes[0] == SubscriberMappings.ALL_IPV6_MAPPINGS[0] )
        			isV6Address = true;
        	}
        	else {
        		if(mappings != null && (mappings.length > 0)&& (mappings[0].indexOf("::") > -1 ))
        			isV6Address = true;
        	}        	
        }

    	SubscriberLoginData subToLogin = null;
        // A null result from the customizer counts a failed customization and ends the run with no
        // login. Without a customizer, a SubscriberLoginData copied from queriedData is logged in.
        if( engine.getCustomizer() != null ){
            subToLogin = engine.getCustomizer().convert(null,queriedData,loggingPerefix,null);
            if( subToLogin == null ){
            	if( engine.isLogAll() || engine.isLogFailed() ){
                    String msg = UserLogMessages.get(USER_LOG_NAME+".convertFail", 
                            new String[]{loggingPerefix, queriedData.toString()});
            		UserLog.error(UserLogMessages.getCategory(), msg);
            	}
    			if(isV6Address)
    				this.failedCustomizationv6.increaseCount();
    			else
    				this.failedCustomization.increaseCount();
                return ;
            }
        } else {
            subToLogin = new SubscriberLoginData(queriedData);
        }
        
        try{
        	// The test uses queriedData's mapping types but edits the operation's own array in
        	// place, so "2001:db8::/64" becomes "2001:db8::". Because the test is indexOf > 0, a
        	// mapping that begins with "/" is left alone.
        	mappings = operation.getQueriedSubData().mappings;
        	// for IPv6 mappings, strip the prefix length ("/...") from the first mapping
        	if(queriedData.mappingTypes != null && (queriedData.mappingTypes.length > 0) && 
        			queriedData.mappingTypes[0] == SubscriberMappings.ALL_IPV6_MAPPINGS[0] && mappings != null && (mappings.length > 0)
        			&& mappings[0] != null  && mappings[0].indexOf("/") > 0 ) {
        			mappings[0] =  mappings[0].substring(0,mappings[0].indexOf("/"));
        	}
        	operation.getQueriedSubData().mappings = mappings;
        	
            // Any exception here, including one from the prefix stripping above, counts as a
            // failed login. It is logged as a warning with its root message and is not rethrown.
            operation.login(subToLogin);
			if(isV6Address)
				this.successfulLoginsv6.increaseCount();
			else
				this.successfulLogins.increaseCount();
            
            if( engine.isLogAll() ){
                String msg = UserLogMessages.get(USER_LOG_NAME+".login", 
                        new String[]{loggingPerefix, subToLogin.toString()});
                UserLog.info(UserLogMessages.getCategory(), msg);
            }
        } catch(Exception e){
            
			if(isV6Address)
				this.failedLoginsv6.increaseCount();
			else
				this.failedLogins.increaseCount();			
            if( engine.isLogFailed() || engine.isLogAll() ){
                String msg = UserLogMessages.get(USER_LOG_NAME+".loginFailed", 
                        new String[]{loggingPerefix, subToLogin.toString(), Exceptions.getRootMessage(e)});
                UserLog.warn(UserLogMessages.getCategory(), msg);
            }            
    	}
	}
}
