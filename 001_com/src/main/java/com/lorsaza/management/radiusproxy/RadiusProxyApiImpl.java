package com.lorsaza.management.radiusproxy;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.functionality.Arguments;
import com.sun.jdmk.ProxyHandler;

import org.apache.log4j.Logger;

/**
 * This is a proxy-client-part implementation of interface  <code>RadiusProxyApi</code>.
 * Every call is forwarded to the radius proxy MBean through the given <code>ProxyHandler</code>.<p>
 */ 
	public class RadiusProxyApiImpl implements RadiusProxyApi
	{
           public  String  toString() { return super.toString(); }
		private static Logger  logcat = Logger.getLogger(RadiusProxyApiImpl.class);
		/**
		 * Set once by the constructor; no method checks it for null, so a null handler fails on
		 * the first call.
		 */
		ProxyHandler proxyHandler = null;
		
		/**
		 * Protected, so instances are created from this package or by subclasses, with the handler
		 * supplied by the caller.
		 */
		protected RadiusProxyApiImpl (ProxyHandler proxyHandler)
		{				
			this.proxyHandler = proxyHandler;
		}

		/** Gets the version of software running.
		  * @return version of radius proxy as String  */
		public String getVersion () 
		{	
		
			try {
				String retVal = (String) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"getVersion",
					null,
					null);
				return retVal;
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Gets the current statistics from the software running.
		  * @return statistics as Arguments object  */
		public Arguments getStatistics () 
		{	
		
			try {
				// The raw invoke result is converted through InvocationHelper rather than cast
				// directly, unlike the other getters.
				Arguments retVal = InvocationHelper.createArgumentsFromResult(proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"getStatistics",
					null,
					null));
				return retVal;
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Resets statistics.
		  */
		public void resetStatistics ()
		{	
		
		
			try {
				proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"resetStatistics",
					null,
					null);
				return;
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Checks whether Radius Proxy is running.
		  * @return true if Radius Proxy is running, false otherwise  */
		public boolean isRunning () 
		{	
			logcat.debug("isRunning");
			
			try {
				Boolean retVal = (Boolean) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"isRunning",
					null,
					null);
				// Unboxing assumes the remote operation returns a non-null Boolean; a null result
				// throws NullPointerException here, outside the remote call.
				return retVal.booleanValue();
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Starts Radius Proxy service.
		 * @param useConfig passed on to the proxy to choose how it is configured before starting.
		  * @return true if Radius Proxy started successfuly, false otherwise  */
		public boolean start (boolean useConfig) 
		{	
			logcat.info("start(" + useConfig + ')');
			
			try {
				Boolean retVal = (Boolean) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"start",
					new Object[] {useConfig ? Boolean.TRUE : Boolean.FALSE},
					new String[] {"boolean"});
				return retVal.booleanValue();
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Stops Radius Proxy service.
		  * @return true if Radius Proxy was running and it has been stopped successfuly, false otherwise  */
		public boolean stop () 
		{	
			logcat.info("stop()");
			
			try {
				Boolean retVal = (Boolean) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"stop",
					null,
					null);
				return retVal.booleanValue();
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Clears current radius/nas configuration for radius proxy.
		  * @return true if current configuration has been cleared successfuly, false otherwise  */
		public boolean clearAllRadiusesAndNases () 
		{	
			logcat.info("clearAllRadiusesAndNases()");
			
			try {
				Boolean retVal = (Boolean) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"clearAllRadiusesAndNases",
					null,
					null);
				return retVal.booleanValue();
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Removes NAS device configuration from radius proxy.
		 * @param nasId NAS id of proxy configuration to be removed.   
		  * @return true if specified NAS device configuration has been removed successfuly, false otherwise  */
		public boolean removeNAS (String nasId) 
		{	
			logcat.info("removeNAS(" + nasId + ')');
			
			try {
				Boolean retVal = (Boolean) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"removeNAS",
					new Object[] {nasId},
					new String[] {"java.lang.String"});
				return retVal.booleanValue();
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Removes Radius device configuration from radius proxy.
		 * @param radiusId RADIUS id of proxy configuration to be removed.   
		  * @return true if specified RADIUS device configuration has been removed successfuly, false otherwise  */
		public boolean removeRadius (String radiusId) 
		{	
			logcat.info("removeRadius(" + radiusId + ')');
			
			try {
				Boolean retVal = (Boolean) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"removeRadius",
					new Object[] {radiusId},
					new String[] {"java.lang.String"});
				return retVal.booleanValue();
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Changes domain name.
		 * @param oldDomain name of old domain.
		 * @param newDomain name of new domain.   
		  * @return true if domain name was changed, false otherwise  */
		public boolean changeDomainName (String oldDomain, String newDomain) 
		{	
			logcat.info("changeDomainName(" + oldDomain + ',' + newDomain + ')');
			
			try {
				Boolean retVal = (Boolean) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"changeDomainName",
					new Object[] {oldDomain, newDomain},
					new String[] {"java.lang.String", "java.lang.String"});
				return retVal.booleanValue();
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Adds NAS device configuration to radius proxy.
		 * @param name NAS device name.
		 * @param nasId NAS id (not to be mistaken by proxy engine's ID).  
		 * @param ip NAS device's IP address.
		 * @param secret shared secret to be used.
		 * @param domain domain name.
		 * @param waitForAccounting specified whether the RADIUS server is expected to provide an accounting authentication scheme. 
		 * @param failOverThreshold represents the least count of consecutive failed requests we should see sequentially between two radii before 
		 * we mark a radius as down 
		  * @return true if specified NAS device configuration has been added successfuly, false otherwise  */
		public boolean addNAS (String name, String nasId, String ip, String secret, String domain , boolean waitForAccounting, int failOverThreshold) 
		{	
			// The shared secret is logged as "****" so it never reaches the log; keep it masked if
			// parameters are added or reordered.
			logcat.info("addNAS(" + name + ',' + nasId + ',' + ip + ',' + "****" + ',' + domain + ',' + waitForAccounting + ',' + failOverThreshold + ')');
			
			try {
				Boolean retVal = (Boolean) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"addNAS",
					new Object[] {name, nasId, ip, secret, domain , waitForAccounting ? Boolean.TRUE : Boolean.FALSE, new Integer(failOverThreshold)},
					new String[] {"java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "boolean", "int"});
				return retVal.booleanValue();
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Adds RADIUS device configuration to radius proxy.
		 * @param radiusId RADIUS device id (not to be mistaken by proxy engine's ID).  
		 * @param ip RADIUS device's IP address.
		 * @param secret shared secret to be used.
		 * @param authPort port used for RADIUS authentication.
		 * @param acctPort port used for RADIUS accounting.  
		  * @return true if specified RADIUS device configuration has been added successfuly, false otherwise  */
		public boolean addRadius (String radiusId, String ip, String secret, int authPort, int acctPort) 
		{	
			// The secret is masked in the log the same way as in addNAS.
			logcat.info("addRadius(" + radiusId + ',' + ip + ',' + "****" + ',' + authPort + ',' + acctPort + ')');
			
			try {
				Boolean retVal = (Boolean) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"addRadius",
					new Object[] {radiusId, ip, secret, new Integer(authPort), new Integer(acctPort)},
					new String[] {"java.lang.String", "java.lang.String", "java.lang.String", "int", "int"});
				return retVal.booleanValue();
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Updates RADIUS's priority (for load balancing) for a specified NAS server.
		 * @param nasName NAS name to identify NAS application for the specified RADIUS proxy server.   
		 * @param radiusName RADIUS name to identify the radius proxy 
		 * @param authPriority weight with which this server is used for authentication requests
		 * when multiple radius proxy server addresses are specified for a NAS server
		 * @param acctPriority weight with which this server is used for accounting requests
		 * when multiple radius proxy server addresses are specified for a NAS server
		  * @return true if the priority has been updated successfuly, false otherwise  */
		public boolean updateRadiusPriority (String nasName, String radiusName, int authPriority, int acctPriority) 
		{	
			logcat.info("updateRadiusPriority(" + nasName + ',' + radiusName + ',' + authPriority + ',' + acctPriority + ')');
			
			try {
				Boolean retVal = (Boolean) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"updateRadiusPriority",
					new Object[] {nasName, radiusName, new Integer(authPriority), new Integer(acctPriority)},
					new String[] {"java.lang.String", "java.lang.String", "int", "int"});
				return retVal.booleanValue();
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Sets Radius Proxy service ports.
		 * @param authPort authentication port.
		 * @param acctPort accounting port.  
		  * @return true if ports were set successfuly, false otherwise  */
		public boolean setProxyPorts (int authPort, int acctPort) 
		{	
			logcat.info("setProxyPorts(" + authPort + ',' + acctPort + ')');
			
			try {
				Boolean retVal = (Boolean) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"setProxyPorts",
					new Object[] {new Integer(authPort), new Integer(acctPort)},
					new String[] {"int", "int"});
				return retVal.booleanValue();
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Sets contact information of UM (User Management) system.
		 * @param user UM system's user name.
		 * @param password UM system's user's password.
		 * @param ip UM system's IP address.  
		  * @return true if parameters were set successfuly, false otherwise  */
		public boolean setUMParams (String user, String password, String ip) 
		{	
			// The password is logged only as "****".
			logcat.info("setUMParams(" + user + ',' + "****" + ',' + ip + ')');
			
			try {
				Boolean retVal = (Boolean) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"setUMParams",
					new Object[] {user, password, ip},
					new String[] {"java.lang.String", "java.lang.String", "java.lang.String"});
				return retVal.booleanValue();
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Sets login/logout scripts for script-based logon API.
		 * @param loginOperations login operations, passed as String.
		 * @param logoutOperations logout operations, passed as String.
		  * @return <code>true</code> if parameters have been set successfuly, <code>false</code> otherwise */
		public boolean setLogonOperations (String loginOperations, String logoutOperations) 
		{	
			logcat.info("setLogonOperations(" + loginOperations + ',' + logoutOperations + ')');
			
			try {
				Boolean retVal = (Boolean) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"setLogonOperations",
					new Object[] {loginOperations, logoutOperations},
					new String[] {"java.lang.String", "java.lang.String"});
				return retVal.booleanValue();
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Sets logon API class.
		 * @param logonApiClassName name of class implementing <code>LogonApi</code>
		 * interface.
		  * @return <code>true</code> if class has been set successfuly, <code>false</code> otherwise */
		public boolean setLogonApiClass (String logonApiClassName) 
		{	
			logcat.info("setLogonApiClass(" + logonApiClassName + ')');
			
			try {
				Boolean retVal = (Boolean) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"setLogonApiClass",
					new Object[] {logonApiClassName},
					new String[] {"java.lang.String"});
				return retVal.booleanValue();
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Sets aging parameters of Radius Proxy service.
		 * @param agingInterval interval between aging checks.
		 * @param agingSubscriberThreshold timeout before aging out a subscriber device.
		 * @param agingSessionThreshold timeout before a session is deleted because of inactivity.
		  * @return true if aging parameters  were set successfuly, false otherwise  */
		public boolean setAgingParams (int agingInterval, int agingSubscriberThreshold, int agingSessionThreshold) 
		{	
			logcat.info("setAgingParams(" + agingInterval + ',' + agingSubscriberThreshold + ',' + agingSessionThreshold + ')');
			
			try {
				Boolean retVal = (Boolean) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"setAgingParams",
					new Object[] {new Integer(agingInterval), new Integer(agingSubscriberThreshold), new Integer(agingSessionThreshold)},
					new String[] {"int", "int", "int"});
				return retVal.booleanValue();
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Sets default logging level for purposes of debugging.
		 * @param level default priority for log messages of the radius proxy.  */
		public void setLoggingLevel (int level)
		{	
			logcat.info("setLoggingLevel(" + level + ')');
		
			try {
				proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"setLoggingLevel",
					new Object[] {new Integer(level)},
					new String[] {"int"});
				return;
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Gets all NAS configurations.
		  * @return Arguments objects representing NAS configurations  */
		public Arguments[] getAllNases () 
		{	
			logcat.debug("getAllNases()");
			
			try {
				Arguments[] args = (Arguments[]) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"getAllNases",
					null,
					null);
				// The array is returned as the remote side produced it, which may be null; no copy
				// is made here.
				return args;
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  				
		
		
		/** Gets all RADIUS configurations.
		  * @return Arguments objects representing RADIUS configurations  */
		public Arguments[] getAllRadiuses () 
		{	
			logcat.debug("getAllRadiuses()");
			
			try {
				Arguments[] args = (Arguments[]) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"getAllRadiuses",
					null,
					null);
				return args;
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  				
		
		
		/** Gets all properties .
		  * @return Arguments objects representing properties  */
		public Arguments[] getAllProperties () 
		{	
			logcat.debug("getAllProperties()");
			
			try {
				Arguments[] args = (Arguments[]) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"getAllProperties",
					null,
					null);
				return args;
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  				
		
		
		/** Gets NAS configuration by NAS application's name.
                  * @param name NAS application's name
		  * @return Arguments object representing NAS configuration  */
		public Arguments getNas (String name) 
		{	
			logcat.debug("getNas(" + name + ')');
			
			try {
				Arguments arg = (Arguments) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"getNas",
					new Object[] {name},
					new String[] {"java.lang.String"});
				return arg;
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Gets RADIUS configuration by RADIUS server's name.
                  * @param name RADIUS server's name
		  * @return Arguments object representing RADIUS configuration  */
		public Arguments getRadius (String name) 
		{	
			logcat.debug("getRadius(" + name + ')');
			
			try {
				Arguments arg = (Arguments) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"getRadius",
					new Object[] {name},
					new String[] {"java.lang.String"});
				return arg;
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Gets general property value by property's name.
                  * @param name property's name
		  * @return Arguments object representing property value  */
		public Arguments getProperty (String name) 
		{	
			logcat.debug("getProperty(" + name + ')');
			
			try {
				Arguments arg = (Arguments) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"getProperty",
					new Object[] {name},
					new String[] {"java.lang.String"});
				return arg;
			} catch (Exception e) {
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		  
		
		
		/** Saves the current state of the radius proxy.
		 *  Use this method after a whole set of radius/nas/properties changed. */
		public void saveState ()throws java.lang.Exception
		{
			logcat.info("saveState()");
			
			try {
				proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"saveState",
					null,
					null);
				return;
			} catch (Exception e) {
				logcat.error(e, e);
				// The failure is rethrown with its original type, which is allowed because this
				// method declares throws Exception.
				throw e;
			}
		}
		  				
		
		
		/** Flushes parameters to the defaults. Checked failures are only logged. */
		public void flushToDefaults ()throws java.lang.Exception
		{
			logcat.info("flushToDefaults()");
			
			try {
				proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"flushToDefaults",
					null,
					null);
				return;
			} catch(RuntimeException re) {
				logcat.error(re, re);
				throw re;
			} catch (Exception e) {
				logcat.error(e, e);
				return;
			}
		}
		  				
		
		
		/** Performs all necessary checks on sessions (for time-outs).  */
		public void performAging ()
		{
			logcat.info("performAging()");
			
			try {
				proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"performAging",
					null,
					null);
				return;
			} catch(RuntimeException re) {
				logcat.error(re, re);
				throw re;
			} catch (Exception e) {
				logcat.error(e, e);
				return;
			}
		}
		  				
		
		
		/** Gets the current state of database engine.
		  * @return current state of database as String  */
		public String getDebugDbState ()
		{
			logcat.debug("getDebugDbState()");
			
			try {
	 	 		return (String)proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"getDebugDbState",
					null,
					null);
			} catch(RuntimeException re) {
				logcat.error(re, re);
				throw re;
			} catch (Exception e) {
				logcat.error(e, e);
				return null;
			}
		}
		  				
		
		
		/** Gets the current state of dynamic data.
		  * @return current state of dynamic data as String  */
		public String getDebugDynamicData ()
		{
			logcat.debug("getDebugDynamicData()");
			
			try {
				return (String)proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"getDebugDynamicData",
					null,
					null);
			} catch(RuntimeException re) {
				logcat.error(re, re);
				throw re;
			} catch (Exception e) {
				logcat.error(e, e);
				return null;
			}
		}
		  				
		
		
		/** Enables or disables internal proxy engine debugging messages  */
		public void enableProxyEngineInternalDebug (boolean enable)
		{
			logcat.info("enableProxyEngineInternalDebug(" + enable + ')');
			
			try {
				proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"enableProxyEngineInternalDebug",
					new Object[] {enable ? Boolean.TRUE : Boolean.FALSE},
					new String[] {"boolean"});
				return;
			} catch(RuntimeException re) {
				logcat.error(re, re);
				throw re;
			} catch (Exception e) {
				logcat.error(e, e);
				return;
			}
		}
		  				
		
		
		/** Enables or disables logging of successes in the proxy engine  */
		public void enableProxyEngineLogSuccess (boolean enable)
		{
			logcat.info("enableProxyEngineLogSuccess(" + enable + ')');
			
			try {
				proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"enableProxyEngineLogSuccess",
					new Object[] {enable ? Boolean.TRUE : Boolean.FALSE},
					new String[] {"boolean"});
				return;
			} catch(RuntimeException re) {
				logcat.error(re, re);
				throw re;
			} catch (Exception e) {
				logcat.error(e, e);
				return;
			}
		}
		  				
		
		
		/** Renames domain.
		 * @param oldDomainName old domain name.
		 * @param newDomainName new domain name.
		 * @return 'true' if domain has been renamed, 'false' otherwise  */
		public boolean renameDomain (String oldDomainName, String newDomainName)
		{	
		
			logcat.info("renameDomain(" + oldDomainName + ',' + newDomainName + ')');
					
			try {
				Boolean retVal = (Boolean) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"renameDomain",
					new Object[] {oldDomainName, newDomainName},
					new String[] {"java.lang.String", "java.lang.String"});
				return retVal.booleanValue();
			} catch (Exception e)
			{
				logcat.error("renameDomain", e);
				return false;
			}
		}
		  				
		
		
		/** Sets domain.
		 * @param nasName NAS name.
		 * @param newDomainName new domain name.
		 * @return 'true' if domain has been set, 'false' otherwise  */
		public boolean setDomainName (String nasName, String newDomainName)
		{	
		
			logcat.info("setDomainName(" + nasName + ',' + newDomainName + ')');
					
			try {
				Boolean retVal = (Boolean) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"setDomainName",
					new Object[] {nasName, newDomainName},
					new String[] {"java.lang.String", "java.lang.String"});
				return retVal.booleanValue();
			} catch (Exception e)
			{
				logcat.error("setDomainName", e);
				return false;
			}
		}
		
		
		/** Gets formatted information
		 * @return formatted information of radius proxy.  */
		public Object[] getFormattedInfo()throws java.lang.Exception{
			// No logging and no catch here. Any exception from invoke, or a ClassCastException if
			// the result is not an Object[], goes straight to the caller.
			return (Object[])proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
				"getFormattedInfo",
				null,
				null);
		}

		/** Checks NAS existence.
		  * @return 'true' if NAS exists, 'false' otherwise  */
		public boolean nasExists (String argNasName)throws java.lang.Exception
		{	
					
			try {
				Boolean retVal = (Boolean) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"nasExists",
					new Object[] {argNasName},
					new String[] {"java.lang.String"});
				return retVal.booleanValue();
			} catch (Exception e) {
				logcat.error("nasExists", e);
				throw e;
			}
		}
		  				
		
		
		/** Checks RADIUS existence.
		  * @return 'true' if RADIUS exists, 'false' otherwise  */
		public boolean radiusExists (String argRadiusName)throws java.lang.Exception
		{	
					
			try {
				Boolean retVal = (Boolean) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"radiusExists",
					new Object[] {argRadiusName},
					new String[] {"java.lang.String"});
				return retVal.booleanValue();
			} catch (Exception e) {
				logcat.error("radiusExists", e);
				throw e;
			}
		}
		  				
		
		
		/** Re-reads server configuration.
		  * @return 'true' if successful, 'false' otherwise  */
		public boolean reloadConfig ()throws java.lang.Exception
		{	
					
			try {
				Boolean retVal = (Boolean) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"reloadConfig",
					null,
					null);
				return retVal.booleanValue();
			} catch (Exception e) {
				logcat.error("reloadConfig", e);
				throw e;
			}
		}
		  				
		
		
		/** Gets boolean value which specifies whether proxy engine works in listen only mode.
			@return true, if proxy engine works in listen only mode, false otherwise. */
		public boolean isListenOnly()throws java.lang.Exception
		{
			logcat.debug("isListenOnly");	
			try {
				Boolean retVal = (Boolean) proxyHandler.invoke(MBeanNames.RADIUS_PROXY,
					"isListenOnly",
					null,
					null);
				return retVal.booleanValue();
			} catch (Exception e) {
				// Unlike the other methods that declare throws Exception, this one still casts to
				// InvocationException before rethrowing.
				logcat.error(e, e);
				throw (InvocationException)e;
			}
		}
		
		/** Sets listen only mode of the proxy engine.
		*		@param listenOnly - boolen value (true, false)
		*/
		public void setListenOnly(boolean listenOnly)throws java.lang.Exception
		{
			logcat.info("setListenOnly(" + listenOnly + ')');			
			try {
				  // The result is ignored; the remote setter's outcome is known only from whether
				  // it throws.
				  proxyHandler.invoke(MBeanNames.RADIUS_PROXY,"setListenOnly",new Object[] {listenOnly ? Boolean.TRUE : Boolean.FALSE},new String[] {"boolean"});
				
			} catch (Exception e) {
				// Rethrown unchanged, after logging under the method name only.
				logcat.error("setListenOnly", e);
				throw e;
			}		
		}
}
