/*
 * Queries a remote subscriber-query SOAP service for one subscriber and merges the reply into the
 * caller's SubscriberLoginData. init records the log prefix, creates the sent, replied and failed
 * statistics counters and stores the endpoint URL through setUrl. initService must run next: it
 * builds the Axis port stub from that URL, with a client security configuration when
 * PasswordProvider holds a non-empty username and password. querySubscriber sends the request
 * through that stub and uses convertResult to lay the reply's key/value pairs over the existing
 * properties, additional data and attribute login data. getStatistics and toString report the
 * counters and the URL.
 */
package com.lanravo.soap.cisco;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.userlog.CustomUserLogMessages;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.smm.SubscriberAttributesLoginData;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lanravo.soap.leg.QueryPerformerImpl;
import com.lanravo.soap.leg.wss.PasswordProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import org.apache.axis.EngineConfiguration;
import org.apache.log4j.Logger;

/**
 * This class extends QueryPerformerImpl and implemented the necessary methods
 * to actually talk with a Cisco server using the cisco proprietary interface.
 *
 */
public class CiscoQueryPerformerImpl extends QueryPerformerImpl
{
	/**
	 * Port stub built by initService; querySubscriber calls it with no null check, so initService
	 * must have succeeded first.
	 */
	QueryServiceSoap mySoapHttpPort = null;
	/**
	 * Set by init and used in convertResult and initService log lines, which receive no per-call
	 * prefix.
	 */
	String logFilePrefix = "";
	protected static Logger logcat = Logger.getLogger(CiscoQueryPerformerImpl.class);
	
	/**
	 * Base name for the three statistics labels below; each label appends a counter name and " =".
	 */
	public final static String STATS_BELL_QUERY_PERFORMER="SoapLeg.CiscoQueryPerformer";
	public final static String STATS_SENT_QUERIES_LABEL=STATS_BELL_QUERY_PERFORMER+".queriesSent =";
	public final static String STATS_FAILED_QUERIES_LABEL=STATS_BELL_QUERY_PERFORMER+".queriesFailed =";
	public final static String STATS_REPLIED_QUERIES_LABEL=STATS_BELL_QUERY_PERFORMER+".queriesReplied =";
        private CustomUserLogMessages userLogFormatter = new CustomUserLogMessages(getClass(), "soap");

	/**
	 * Must run before initService, which reads the URL stored here by setUrl.
	 */
	public void init(String uri, String configFileName, boolean validateOnly, String logPrefix)
			throws IllegalArgumentException
	{
		logFilePrefix = logPrefix;
		if (logcat.isDebugEnabled())
			logcat.debug(logFilePrefix +" init called: " +
					"uri - " + uri +
					" validateOnly - " + validateOnly +
					" logPrefix - " + logPrefix);

		// Counters registered under the labels above and read back by getStatistics, so
		// getStatistics and toString need init first.
		queriesSent = SyncStatsVar.createSyncStatsVar(STATS_SENT_QUERIES_LABEL);
		queriesFailed = SyncStatsVar.createSyncStatsVar(STATS_FAILED_QUERIES_LABEL);
		queriesReplied = SyncStatsVar.createSyncStatsVar(STATS_REPLIED_QUERIES_LABEL);
		
		setUrl(uri);
	}

	
	/**
	 * Returns the same subscriberData object, changed in place, or null when the remote call
	 * throws RemoteException; other exceptions propagate to the caller.
	 */
	public SubscriberLoginData querySubscriber(Object params, SubscriberLoginData subscriberData, String logPrefix)
	{
		QuerySubscriberOut subOut = null;

		try
		{
			// Empty arrays stand for no additional data, so the request and the later merge never
			// see null here.
			String[] keys = new String[0];
			String[] values = new String[0];
			
			if ( subscriberData.additionalData != null)
			{
				keys = subscriberData.additionalData.getArgumentNames();
				// Values are fetched in the order of keys, so keys[i] stays paired with values[i].
				values = ArrayUtilities.objectArrayToStringArray (subscriberData.additionalData.getArgumentValues(keys));
			}
			
			if (logAllQueries)
			{
				logcat.debug(logPrefix + " querySubscriber called: " + subscriberData.toString());
				UserLog.info("SM", userLogFormatter.get("SoapLeg.ciscoQueryCalled", new String[]
				{subscriberData.toString()}));
			}
			QuerySubscriberIn subIn = null;

			subIn = new QuerySubscriberIn(
					subscriberData.subscriberName, subscriberData.mappings, keys, values);

			// Saved before the reply can overwrite subscriberData.mappingTypes, as a fallback for
			// replies that carry mappings but no types.
			short legMappingTypes[] = null;
			{
				legMappingTypes = subscriberData.mappingTypes;	
			}

			boolean isPullMode = false;
			subOut = mySoapHttpPort.querySubscriber(subIn);
			
			// A null reply becomes an empty QuerySubscriberOut, so the merges below get null
			// arrays, which convertResult treats as empty.
			if (subOut == null)
				subOut = new QuerySubscriberOut();
			if (logcat.isDebugEnabled())
				logcat.debug(logPrefix + " query returned: " +
					(subOut == null ? "null" : subOut.toString()));

			// Pull mode flag is set if the query is based on IP-Address
			if (subscriberData.subscriberName == null)
				isPullMode = true;

			// In an address-based query the reply supplies the subscriber name; if the reply has
			// no id the name stays null.
			if (subscriberData.subscriberName == null && subOut.getSubscriberId() != null)
			{
				subscriberData.subscriberName = subOut.getSubscriberId();
			}
			
			// Merge Properties Data
			Arguments properties = convertResult(
					subscriberData.propertyKeys, subscriberData.propertyValues,
					subOut.getPropertiesKeys(), subOut.getPropertiesValues());
			
			// Keys and values are read back using the same key array, so index i stays paired.
			subscriberData.propertyKeys = properties.getArgumentNames();
			subscriberData.propertyValues = ArrayUtilities.objectArrayToStringArray (
					properties.getArgumentValues(subscriberData.propertyKeys)); 
			
			// Always overwrite existing property values
			subscriberData.overwriteIfExists = new boolean[subscriberData.propertyKeys.length];
			// One flag per merged property, each set to true.
			for(int i = 0 ; i < subscriberData.overwriteIfExists.length ; i++)
			{
				subscriberData.overwriteIfExists[i] = true;
			}
			

			// Merge Additional Data
			subscriberData.additionalData = convertResult (
					keys, values, subOut.getKeys(), subOut.getValues());
			
			// Merge Mappings
			if (isPullMode && subOut != null && subOut.getMappings() != null)			
				subscriberData.mappings = subOut.getMappings();
			
			// The mappings type from the result is more important than the one from the request.
			if (subOut.getMappingTypes() != null && subOut.getMappingTypes().length > 0)
			{
				// Example: request types {0} and reply types {3} leave {3}; a null or empty reply
				// array keeps the request types.
				subscriberData.mappingTypes = subOut.getMappingTypes();
			}
			
			// looks like mappingTypes in the response is optional in the SOAP protocol
			if (subOut.getMappings() != null && (subOut.getMappingTypes() == null || subOut.getMappingTypes().length <= 0))
			{
				if (legMappingTypes != null)
				{
					subOut.setMappingTypes(legMappingTypes);
				}
				else
				{
					// Reached when the reply has mappings but no types and the request had none
					// either; types default to the all-IP set.
					subscriberData.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;
				}
			}
			
			String []argumentNames;
			Object []argumentValuesObject;
			String []argumentValues;
			// Both sides present: merge names and values and rebuild a new
			// SubscriberAttributesLoginData; only the reply present: take the reply object itself;
			// reply absent: keep the current data.
			if (subscriberData.subscriberAttrsLoginData != null && subOut.getSubscriberAttrsLoginData() != null)
			{
				Arguments subsAttrData = convertResult(
						subscriberData.subscriberAttrsLoginData.getAttributeNames(),
						subscriberData.subscriberAttrsLoginData.getAttributeValues(),
						subOut.getSubscriberAttrsLoginData().getAttributeNames(),
						subOut.getSubscriberAttrsLoginData().getAttributeValues());
				argumentNames = subsAttrData.getArgumentNames();
				argumentValuesObject = subsAttrData.getArgumentValues(subsAttrData.getArgumentNames());
				argumentValues = ArrayUtilities.objectArrayToStringArray (argumentValuesObject);
				subscriberData.subscriberAttrsLoginData = new SubscriberAttributesLoginData();
				for (int i = 0; i < argumentNames.length; ++i)
				{
					subscriberData.subscriberAttrsLoginData.addAttribute(argumentNames[i], argumentValues[i]);
				}
			}
			else if (subscriberData.subscriberAttrsLoginData == null && subOut.getSubscriberAttrsLoginData() != null)
			{
				subscriberData.subscriberAttrsLoginData = subOut.getSubscriberAttrsLoginData();			
			}
			if (logAllQueries)
			{
				logcat.debug(logPrefix + " querySubscriber return value: " + subscriberData.toString());
				UserLog.info("SM", userLogFormatter.get("SoapLeg.ciscoQueryReply", new String[]
				{subscriberData.toString()}));
			}
		}
		catch (RemoteException ex)
		{
			// RemoteException can only come from the remote call, which runs before any field of
			// subscriberData is changed, so the caller's object is returned to it unmodified only
			// by reference it already holds; this path returns null.
			logcat.error(logPrefix + "Failed to execute 'querySubscriber' operation for subscriber " +
					subscriberData.subscriberName, ex);
			// The error line above is always written; the detailed and user-log entries only when
			// query logging is on.
			if ( logAllQueries || logFailedQueries)
			{
				logcat.error(logPrefix + " querySubscriber return value: " + subscriberData.toString(), ex);
				UserLog.warn("SM", userLogFormatter.get("SoapLeg.ciscoQueryError", new String[]
				{subscriberData.subscriberName, ex.getMessage()}));
			}
			
			return null;
		}

		return subscriberData;
	}

	/**
	 * Starts an Arguments from the current pairs, then puts each query pair in order with
	 * putArgument. Null arrays count as empty. If current keys and values differ in length the
	 * current pairs are dropped; if query lengths differ the query pairs are dropped and the
	 * current result returned. Example: current {a=1} and query {b=2} give a result with keys a
	 * and b.
	 */
	private Arguments convertResult (
			String []currentKeys, String []currentValues,
			String []queryKeys, String []queryValues)
	{
		if (currentKeys == null) currentKeys = new String[0];
		if (currentValues == null) currentValues = new String[0];
		if (queryKeys == null) queryKeys = new String[0];
		if (queryValues == null) queryValues = new String[0];
		
		if (logcat.isDebugEnabled())
			logcat.debug(logFilePrefix + " converResult called: " +
					"currentKeys - " + ArrayUtilities.stringArrayToString(currentKeys, ",") +
					"currentValues - " + ArrayUtilities.stringArrayToString(currentValues, ",") +				
					"queryKeys - " + ArrayUtilities.stringArrayToString(queryKeys, ",") +
					"queryValues - " + ArrayUtilities.stringArrayToString(queryValues, ","));



		Arguments currArg = null;
		if (currentKeys.length!=currentValues.length)
		{
			currArg = new Arguments();
			logcat.error("Inconsistent keys/values length received: " +
				" keys = " + currentKeys.length + " values = " +
				currentValues.length + " (ignoring them)");
		}
		else
		{
			currArg = new Arguments(currentKeys, currentValues);
		}
			
	
		if (queryKeys.length != queryValues.length)
		{
			logcat.error("Inconsistent keys/values length received from query: " +
					" keys = " + queryKeys.length + " values = " +
					queryValues.length + " (ignoring them)");
			return currArg;	
		}
		for (int i = 0; i < queryKeys.length; ++i)
			currArg.putArgument(queryKeys[i], queryValues[i]);	
		
		if (logAllQueries)
			logcat.debug(logFilePrefix +	"converResult result: " + currArg.toString());
		
		return currArg;
	}
	
	/**
	 * Four lines: a title, then sent, replied and failed counts.
	 */
	public String[] getStatistics()
	{

		return new String[]{"Cisco Query Performer",
				"Sent: " + queriesSent.getCounter(),
				"Replied: " + queriesReplied.getCounter(),
				"Failed: " + queriesFailed.getCounter()};

	}

	public String toString()
	{
		String res = "CiscoQueryPerformer: url=" + myUrl + ", statistics= " +
				ArrayUtilities.stringArrayToString(getStatistics(), ",");
		return res;
	}

	/**
	 * Picks a secured or plain locator, then binds the port to myUrl. Either exception is logged
	 * and leaves mySoapHttpPort as it was.
	 */
	public void initService()
	{
		try
		{
			QueryServiceLocator service = null;
			
			// Security is used only when both username and password are non-null and non-empty.
			if (PasswordProvider.getUsername() != null &&
					PasswordProvider.getPassword() != null &&
					PasswordProvider.getUsername().length() > 0 &&
					PasswordProvider.getPassword().length() > 0 )
			{
				logcat.debug("Creating service " + myUrl + " with security support");
			
				EngineConfiguration clientConfig =
						createClientConfig(PasswordProvider.getUsername());
				
				service = new QueryServiceLocator(clientConfig);
			}
			else
			{
				logcat.debug("Creating service " + myUrl);
	
				service = new QueryServiceLocator();
			}
			
			mySoapHttpPort = service.getQueryServiceSoap(new URL(myUrl));			
		}
		catch (MalformedURLException ex)
		{
			UserLog.info("SM", userLogFormatter.get("SoapLeg.badUrl", new String[]
			{myUrl}));
			logcat.error(logFilePrefix + " Failed to create service: bad url " + myUrl, ex);
		}
		catch (ServiceException ex)
		{
			UserLog.info("SM", userLogFormatter.get("SoapLeg.serviceCreateError", new String[]
			{ex.getMessage()}));
			logcat.error(logFilePrefix + " Failed to create service: " + myUrl , ex);
		}
	}
}
