package com.lorsaza.management.se.smm;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.se.cli.CliParticipant;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.NotificationListener;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class SmmAgentMBean extends ExtendedMBean implements FlushToDefaultsSupport, CliParticipant, com.lorsaza.management.framework.rpc.events.RpcConnectionEventListener,NotificationListener, com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController
{
   protected static Logger logcat = Logger.getLogger(SmmAgentMBean.class);
   protected SEApiImpl _seApi= null;

   protected long _saveDBCounter = 0;
   protected long _saveDBInterval = 0;     // number of SubscriberManagementNotifications for bulk after which to save
   protected long _saveDBIntervalInMinutes = 0; // number of minutes between savings to DB
   protected java.util.Date _saveDBLastSaveDate; // time last save to DB has done (for admin information)
   boolean _saveTaskStarted = false; // the timer has been started flag.

   protected long loginCounter = 0;
   protected long logoutCounter = 0;
   protected long pullCounter = 0;
   protected java.util.Hashtable loginDataByUserContext = new java.util.Hashtable();

   // indicates if the SM is connected since I would not like to be overloaded
   // with reporting error when the SM is not connected.
   protected volatile boolean isSMConnected = false;

   /**
    *  The SCE may be configured in pull mode.
    *
    */
   protected boolean onPullMode = false;

   /**
    * A flag that when set will cause SCE to return empty pull response
    * (at the presence of pull request)
    */
   protected boolean onDropPullResponseMode = false;

   ExternalPullController externalPullController;
   // my session with SM 
   com.lorsaza.management.framework.rpc.ServerSession mcnSmSession = null;
   java.util.Hashtable sceCfgEntries = new java.util.Hashtable();

   /**
     *  Debug statistics - incoming login process state, i.e. param process
     */
   long loginParamProcessTime = 0;         // A accumulation of login parameter processing time in milli

   /**
     *  Debug statistics - incoming login process state, i.e. native process
     */
   long loginNativeProcessTime = 0;        // A accumulation of login native processing time in milli

   /**
     *  Debug statistics - incoming login process state,
     */
   long loginStatsCnt = 0;                 // A counter of login operations calculated in the stats.XXX parameters

   /**
     *  Debug statistics - incoming login process state, i.e. param process (IPv6)
     */
   long ipv6LoginParamProcessTime = 0;         // A accumulation of IPv6 login parameter processing time in milli

   /**
     *  Debug statistics - incoming login process state, i.e. native process (IPv6)
     */
   long ipv6LoginNativeProcessTime = 0;        // A accumulation of IPv6 login native processing time in milli

   /**
     *  Debug statistics - incoming login process state, (IPv6)
     */
   long ipv6LoginStatsCnt = 0;                 // A counter of IPv6 login operations calculated in the stats.XXX parameters

   /**
     *  Debug statistics - change SM state to NONE so it disregards the login so only the SM performance is tested.
     */
   boolean skipNativeLogin = false;  

   /**
     *  Flag for performance checks of login.
     */
   boolean debugLogins = false;  

   /**
     *  Flag for login performance checks: skip login.
     */
   boolean skipAllLogin = false;   

   /**
     *  Flag for login performance checks: delay login.
     */
   boolean delayAllLogin = false;  

   public static int smManagerId = -1; 
   public static int cliManagerId = -1; 
   public static int superManagerId = -1;
   public static int dontCareManagerId = -1;
   public static int defaultManagerId = -1;
   public static String defaultManagerName = "";



   /**
    * The arrays serve as output buffers for a login. actualSizes[0] is the count of valid entries,
    * and the other arrays hold up to 1024 entries each.
    */
   protected class LoginData {
      public String toString() { return super.toString();}
      public long actualSizes[] = new long[1];
      public long errorCodes[] = new long[1024];
      public long pidsAffected[] = new long[1024];
      public long valueIndexAffected[] = new long[1024];            
   }

   protected void connectionClosed(com.lorsaza.management.framework.rpc.events.RpcEvent event)
   {
      logcat.debug("connectionClosed called");
      // Only sessions whose client name starts with "mcn.SM" change SM state. All other clients
      // are only logged.
      if (event.clientName.startsWith("mcn.SM"))
      {
         // try to get the session
         try
         {
            // Looks for any other live session whose client name starts with "mcn.SM". If the SM
            // reconnected before this close event came in, that session becomes the controller and
            // no countdown starts.
            mcnSmSession = (com.lorsaza.management.framework.rpc.ServerSession) getMBeanServer().invoke(com.lorsaza.management.common.MBeanNames.PRPC, "getSessionByClientNamePrefix", new Object[] {"mcn.SM"} , new String[] { "java.lang.String" });
            if (mcnSmSession != null)
               logcat.info("Switched subsctiber management notifications controller ("+mcnSmSession+')');
         }
         catch (Exception e)
         {
            logcat.error("Failed to get 'mcn.SM' session object from RPC server: ", e);
         }

         // The field is null here either when no other session was found or when the lookup threw.
         if (mcnSmSession == null)
         {
            // The failure countdown starts only if the SM was marked connected. This avoids
            // repeated failure handling while the SM is already known to be down.
            if (isSMConnected)
            {
               logcat.debug("Connection to SM closed - starting failure countdown");
               startFailureCountdown();
            }

            logcat.debug("Connection to SM closed - starting controller countdown");
            // The controller countdown starts on every SM close with no replacement session,
            // whatever isSMConnected holds.
            startSmConfigurationTimer();
         }
         else
            logcat.debug("connectionClosed: found SM session - not starting failure & control countdown");            
      }
      else
         logcat.debug("Client "+event.clientName+" closed its connection to the agent");

   }
   
   public void connectionClosedNormally(com.lorsaza.management.framework.rpc.events.RpcEvent event)
   {
      connectionClosed(event);
   }

   public void connectionClosedError(com.lorsaza.management.framework.rpc.events.RpcEvent event)
   {
      connectionClosed(event);
   }

   protected void buildDynamicMBeanInfo() {

      mBeanAttributes = new MBeanAttributeInfo[] {
         new MBeanAttributeInfo("NO_AUTO_SAVE", "long","The value need for saveDBInterval inorder to stop the autosave (counter or time).",true,false,false),
         new MBeanAttributeInfo("saveDBInterval", "long","The number of actions between saving the DB (note - unreleated to saveDBIntervallInMinutes).",true,true,false),
         new MBeanAttributeInfo("saveDBIntervalInMinutes", "long","The number of minutes between saves in the DB (note - unreleated to saveDBIntervall).",true,true,false),
         new MBeanAttributeInfo("saveDBCounter", "long","The number of actions from the last DB save.",true,false,false),
         new MBeanAttributeInfo("version", "java.lang.String", "the SMM agent version", true, false, false),
         new MBeanAttributeInfo("saveDBDate", "java.util.Date","the time and date of the last save",true,false,false),
         new MBeanAttributeInfo("BoxErrorCodes", "String[]","The recognized box error codes", true, false, false),
         new MBeanAttributeInfo("loginCount", "long","A counter of login operations",true,true,false),
         new MBeanAttributeInfo("logoutCount", "long","A counter of logout operations",true,true,false),
         new MBeanAttributeInfo("pullCount", "long","A counter of pull response operations",true,true,false),
         new MBeanAttributeInfo("stats.loginParamProcessTime", "long","A accumulation of login parameter processing time in milli",true,false,false),
         new MBeanAttributeInfo("stats.loginNativeProcessTime", "long","A accumulation of login native processing time in milli",true,false,false),
         new MBeanAttributeInfo("stats.loginStatsCnt", "long","A counter of login operations calculated in the stats.XXX parameters",true,false,false),
         new MBeanAttributeInfo("stats.ipv6LoginParamProcessTime", "long","A accumulation for IPv6 login parameter processing time in milli",true,false,false),
         new MBeanAttributeInfo("stats.ipv6LoginNativeProcessTime", "long","A accumulation for IPv6 login native processing time in milli",true,false,false),
         new MBeanAttributeInfo("stats.ipv6LoginStatsCnt", "long","A counter for IPv6 login operations calculated in the stats.XXX parameters",true,false,false),
         new MBeanAttributeInfo("skipNativeLogin", "boolean","skipNativeLogin",true,true,false),
         new MBeanAttributeInfo("skipAllLogin", "boolean","skipAllLogin",true,true,false),
         new MBeanAttributeInfo("delayAllLogin", "boolean","delayAllLogin",true,true,false),
         new MBeanAttributeInfo("onDropPullResponseMode", "boolean","Flag that defines whether to drop pull responses when in pull mode",true,true,false),
         new MBeanAttributeInfo("smMcnSessionExists", "boolean", "If session object of the connected SM is not null (sm connected)", true, false, false),
         new MBeanAttributeInfo("smMcnSessionInfo", "java.lang.String", "the session information", true, false, false),
         new MBeanAttributeInfo("smMcnSessionQueueLength", "int","Output queue length (to the SM)", true, false, false),
         new MBeanAttributeInfo("smMcnSessionQueueFull", "boolean","Output queue full flag", true, false, false),
         new MBeanAttributeInfo("isExternalPullRegistered","boolean","Is external pull registered", true, false, false),
         new MBeanAttributeInfo("config_entries", "String[]","Entries that configure the SCE", true, false, false),
         new MBeanAttributeInfo("pullMode", "boolean","Is SCE configured for pull mode", true, false, false),
         new MBeanAttributeInfo("canProcess", "String","SM&EP Controllers allow to process", true, false, false),	  
         new MBeanAttributeInfo("MANAGER_ID_SM", "int","Manager Id of the SM", true, false, false),
         new MBeanAttributeInfo("MANAGER_ID_CLI", "int","Manager Id of the CLI", true, false, false),
         new MBeanAttributeInfo("MANAGER_ID_DEFAULT", "int","Default manager Id", true, false, false),
         new MBeanAttributeInfo("MANAGER_NAME_DEFAULT", "String","Default manager name", true, false, false),
         new MBeanAttributeInfo("MANAGER_ID_SUPER", "int","Manager Id of the super", true, false, false)
     };

     super.buildDynamicMBeanInfo();
   }

   public Object getAttribute(String attribute_name) throws AttributeNotFoundException, MBeanException, ReflectionException {

     preGetAttribute(attribute_name);

      // This is the sentinel value for turning autosave off. It is returned as Integer although
      // its attribute info says long.
      if (attribute_name.equals("NO_AUTO_SAVE"))
         return new Integer(0);

      if (attribute_name.equals("saveDBInterval")) 
         return getSaveDBInterval();

      if (attribute_name.equals("saveDBIntervalInMinutes")) 
         return getSaveDBIntervalInMinutes();

      if (attribute_name.equals("saveDBCounter"))
         return getSaveDBActionsCounter();

      if (attribute_name.equals("saveDBDate"))
         return getSaveDBLastOperationTime();

      if (attribute_name.equals("version"))
         return getVersion();

      if (attribute_name.equals("BoxErrorCodes")) 
         return getBoxErrorCodes();

      if (attribute_name.equals("loginCount"))
      {
         return new Long(loginCounter);
      }

      if (attribute_name.equals("logoutCount"))
      {
         return new Long(logoutCounter);
      }

      if (attribute_name.equals("pullCount"))
      {
         return new Long(pullCounter);
      }

      /*
      *   Debug statistics
      */       
      if (attribute_name.equals("stats.loginParamProcessTime"))
         return new Long(loginParamProcessTime);

      if (attribute_name.equals("stats.loginNativeProcessTime"))
         return new Long(loginNativeProcessTime);

      if (attribute_name.equals("stats.loginStatsCnt"))
         return new Long(loginStatsCnt);

      if (attribute_name.equals("stats.ipv6LoginParamProcessTime"))
         return new Long(ipv6LoginParamProcessTime);

      if (attribute_name.equals("stats.ipv6LoginNativeProcessTime"))
         return new Long(ipv6LoginNativeProcessTime);

      if (attribute_name.equals("stats.ipv6LoginStatsCnt"))
         return new Long(ipv6LoginStatsCnt);

      if (attribute_name.equals("skipNativeLogin")) 
         return (skipNativeLogin ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);      

      if (attribute_name.equals("skipAllLogin")) 
         return (skipAllLogin ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);       

      if (attribute_name.equals("delayAllLogin")) 
         return (delayAllLogin ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);       

      if (attribute_name.equals("onDropPullResponseMode"))
      {
         return (onDropPullResponseMode ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);
      }

      if (attribute_name.equals("smMcnSessionInfo"))
      {
         // Reports "N/A" while no SM session is held. The queue attributes below report 0 and
         // false in that case.
         return (mcnSmSession != null ? mcnSmSession.getClientName()+':'+mcnSmSession.getName()+':'+mcnSmSession.getPeerAddress() : "N/A");
      }

      if (attribute_name.equals("smMcnSessionExists"))
      {
         return (mcnSmSession != null ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);
      }

      if (attribute_name.equals("smMcnSessionQueueLength"))
      {
         int l = (mcnSmSession != null ? mcnSmSession.getOutputQueueLength() : 0 );
         return new Integer(l);
      }

      if (attribute_name.equals("smMcnSessionQueueFull"))
      {
         boolean l = (mcnSmSession != null ? mcnSmSession.outputQueueFull() : false );
         return (l ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);
      }
      if (attribute_name.equals("isExternalPullRegistered"))
         return (isExternalPullRegistered() ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);

      if (attribute_name.equals("config_entries"))
         return getConfigurationEntries();         

      if (attribute_name.equals("pullMode"))
         return (onPullMode ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);         

      // The same test is made twice. The branch is entered only for "canProcess".
      if (attribute_name.equals("canProcess") && attribute_name.equals("canProcess"))
	  {	  
         String str = "SM: "+canProcessNextNotification();
         // The EP state is added only when an external pull controller is registered, because
         // externalPullController is dereferenced.
         if (isExternalPullRegistered()) 
         {
            str += " EP: "+externalPullController.canProcessNextNotification();
         } 

         return str;
	  }   

      if (attribute_name.equals("MANAGER_ID_SM"))
         return new Integer(smManagerId);
		 
      if (attribute_name.equals("MANAGER_ID_CLI"))
         return new Integer(cliManagerId);

      if (attribute_name.equals("MANAGER_ID_DEFAULT"))
         return new Integer(defaultManagerId);

      if (attribute_name.equals("MANAGER_NAME_DEFAULT"))
         return defaultManagerName; 

      // This name answers reads even though it has no entry in the attribute info list.
      if (attribute_name.equals("MANAGER_ID_DONT_CARE"))
         return new Integer(dontCareManagerId);		 

      if (attribute_name.equals("MANAGER_ID_SUPER"))
         return new Integer(superManagerId);
 
      return super.getAttribute(attribute_name);
   }

   public String[] getConfigurationEntries()
   {
      synchronized(sceCfgEntries)
      {
         java.util.Enumeration entries = sceCfgEntries.keys();
         // The array is sized inside the lock, so the count matches the keys enumerated.
         int i = 0; String desc[] = new String[sceCfgEntries.size()];
         while(entries.hasMoreElements())
         {
            String name = (String) entries.nextElement();
            SceConfigurationEntry entry = (SceConfigurationEntry) sceCfgEntries.get(name);
            desc[i] = "name: "+name+" mode: "+entry.mode+" pull: "+entry.sendPullNotification+" logout: "+entry.sendLogoutNotification+" state: "+entry.sendLogoutStateNotification;
            logcat.debug("getConfigurationEntries: "+desc[i]); i++;
         }
         return desc;
      }
   }   

   public void setAttribute (Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {

       preSetAttribute(attribute);

       if (attribute.getName().equals("saveDBInterval")) { 
          setSaveDBInterval((Long)attribute.getValue());
          return;
       }

       if (attribute.getName().equals("saveDBIntervalInMinutes")) { 
          setSaveDBIntervalInMinutes((Long)attribute.getValue());
          return;
       }

       if (attribute.getName().equals("loginCount")) { 
          // The value must be a Long. Any other type throws ClassCastException out of
          // setAttribute.
          loginCounter = (Long) attribute.getValue();
          return;
       }

       if (attribute.getName().equals("logoutCount")) { 
          logoutCounter = (Long) attribute.getValue();
          return;
       }

       if (attribute.getName().equals("pullCount")) { 
          pullCounter = (Long) attribute.getValue();
          return;
       }

       if (attribute.getName().equals("skipNativeLogin")) { 
          skipNativeLogin = ((Boolean)attribute.getValue()).booleanValue();
          return;
       }      

       if (attribute.getName().equals("skipAllLogin")) { 
          skipAllLogin = ((Boolean)attribute.getValue()).booleanValue();
          // debugLogins always equals skipAllLogin OR delayAllLogin. Both setters recompute it so
          // it never goes stale.
          debugLogins = (skipAllLogin || delayAllLogin);
          return;
       }       

       if (attribute.getName().equals("delayAllLogin")) { 
          delayAllLogin = ((Boolean)attribute.getValue()).booleanValue();
          debugLogins = (skipAllLogin || delayAllLogin);
          return;
       }       

       if (attribute.getName().equals("onDropPullResponseMode")) { 
          setDropPullResponse(((Boolean)attribute.getValue()).booleanValue());
          return;
       }

       super.setAttribute(attribute);
   }

   /** callback method is called by the server control 
    * to allow the server to deallocate resources, discard not saved changes and 
    * reset itself to factory defaults.
    * -	Flush should NOT save anything
    * -	Flush should NOT remove database files
    */
   public void flushToDefaults() throws Exception
   {
       // Both interval counters are reset without saving, as the flush contract requires.
       _saveDBCounter = 0;
       _saveDBInterval = 0;
       
       // The save task is removed only if the flag says it was started. The minutes value is
       // cleared afterwards.
       if (_saveTaskStarted) removeSchedulerSaveTask();
       _saveDBIntervalInMinutes = 0;
       
       // The maintenance task is removed and added again, so it keeps running with a fresh
       // schedule. The stored login data is then discarded.
       removeSchedulerUserContextTask();
       addSchedulerUserContextTask();
       loginDataByUserContext.clear();
   }

   public String getVersion() {
      return "SmmAgent V1.0";
   }

   public void setSaveDBIntervalInMinutes(Long min)
   {
      try
      {
         long minutes = min.longValue();
         // Only 0 or a positive value passes. The message mentions an upper bound of 60, but
         // nothing here enforces it. A negative value is logged and the current task is left as it
         // is.
         if ((minutes < 1) && (minutes != 0))
            throw new IllegalArgumentException("interval given ["+minutes+"] is not in range (60>=minutes>=1");
         if (_saveTaskStarted)
            removeSchedulerSaveTask();
         // The task is re-added even for 0. This method never writes _saveDBIntervalInMinutes
         // itself.
         addSchedulerSaveTask(minutes);
      }
      catch (Exception e)
      {
         logcat.error("setSaveDBIntervalInMinutes", e);
      }
   }

   public void saveDB() throws com.lorsaza.management.common.WrapperException
   {
      _saveDBLastSaveDate = new java.util.Date();
      _seApi.savePartyDB();
   }

   public void userContextMaintenance() throws com.lorsaza.management.common.WrapperException
   {
      clearOldLoginData();
   }

   final void clearOldLoginData()
   {
       // The enumeration is taken before the lock is held. Matching keys are collected first and
       // removed after the loop, so the Hashtable is not changed while it is being enumerated.
       java.util.Enumeration _enum = loginDataByUserContext.keys();
       java.util.ArrayList list = new java.util.ArrayList();
       synchronized (loginDataByUserContext)
        {
            while (_enum.hasMoreElements())
                {
                    Object context = _enum.nextElement();
                    // An entry is dropped only when its user context is no longer valid and no
                    // thread group with that name exists. Keys that are thread-group names are
                    // kept while their group is alive.
                    if (!isUserContextValid(context) && !threadGroupExists((String)context.toString()))
                        list.add(context);   
                }
            int len = list.size();
            for (int i = 0; i <len; i++)
              loginDataByUserContext.remove(list.get(i));
        }
   }
   
   public int getNumOfCurrentLoginData()
   {
       return loginDataByUserContext.size();
   }

   /**
    * Any failure of the user-manager call, including a null or non-Boolean result, is logged and
    * counts as invalid. The context's login data then becomes eligible for removal.
    */
   public boolean isUserContextValid(Object context)
   {
      try
      {
         Boolean b = (Boolean) getMBeanServer().invoke(com.lorsaza.management.common.MBeanNames.USER_MANAGER, "isContextValid", new Object[] {context} , new String[] { "java.lang.Object" });
         return  b.booleanValue();
      }
      catch (Exception e)
      {
         logcat.error(e,e);
         return false;
      }
   }
   
   /**
    * The key is the current user context if there is one. Otherwise it is the thread group's name,
    * and "UserContext" if that is null too. Logins with no context therefore share one LoginData
    * per thread group.
    */
   public LoginData getOrCreateCurrentLoginDataFromTable()
   {
       Object userContext = getCurrentUserContext();
       if (userContext == null)
           userContext = Thread.currentThread().getThreadGroup().getName();
       if (userContext == null)
           userContext = "UserContext";
           
      // The get and put are two separate Hashtable calls. Two threads with the same key can each
      // create a LoginData, and the later put replaces the earlier one.
      LoginData loginData = (LoginData) loginDataByUserContext.get(userContext);
      if (loginData == null)
      {
         loginData = new LoginData();
         loginDataByUserContext.put(userContext, loginData);
      }
      return loginData;          
   }

   public Long getSaveDBIntervalInMinutes()
   {
      return new Long(_saveDBIntervalInMinutes);
   }

   /**
    * A negative interval is ignored. Any accepted value, including 0 (no counter-based save),
    * restarts the count from zero.
    */
   public void setSaveDBInterval (Long interval) {
      long inter = interval.longValue();
      if (inter >= 0) 
      {
         _saveDBInterval = inter;
         _saveDBCounter = 0;
      }
   }

   public Long getSaveDBInterval () {
      return new Long(_saveDBInterval);
   }

   public Long getSaveDBActionsCounter () {
      return new Long(_saveDBCounter);
   }

   public final java.util.Date getSaveDBLastOperationTime()
   {
      return _saveDBLastSaveDate;
   }

   protected final boolean getSaveDB() {
      _saveDBCounter++;
      // The counter grows on every call, even with the interval at 0. At interval 0 it never
      // resets and no save is requested. With interval 3, calls 1 and 2 return false, call 3
      // returns true and resets the counter to 0.
      if (_saveDBCounter >= _saveDBInterval && 0 != _saveDBInterval) { 
         _saveDBCounter = 0;
         _saveDBLastSaveDate = new java.util.Date();   
         return true;
      }
      return false;
   }

   protected final Arguments createLoginArguments(boolean success, LoginData loginData, Object[] errorData)
   {
      boolean isDebugEnabled = logcat.isDebugEnabled();
      if (isDebugEnabled) logcat.debug("createLoginArguments: login succeeded - "+success);
      // actualSizes[0] holds the number of entries filled in errorCodes. When it is zero, no
      // Arguments are built and callers get null.
      if (loginData.actualSizes[0] == 0)
      {
         if (isDebugEnabled) logcat.debug("createLoginArguments: returning null because there was no errors");
         return null; // no need to return arguments
      }
      Arguments args = new Arguments();
      args.putArgument("errorCodes", loginData.errorCodes);
      args.putArgument("actualSizes", new Long(loginData.actualSizes[0]));
      if (isDebugEnabled) logcat.debug("createLoginArguments: loginData.actualSizes[0] - "+loginData.actualSizes[0]);
      // errorData is read only on failure, so a null errorData is allowed for a successful login.
      if (success == false)
      {
         if (isDebugEnabled) logcat.debug("createLoginArguments: errorData[0] - "+errorData[0]);
         args.putArgument("errorData", errorData[0]);
      }
      // The count is cast to int. errorCodes has 1024 slots, so valid counts fit.
      args = formatLoginArguments(args, (int) loginData.actualSizes[0]);         
      return args;                  

   } 

   /**
    *    Used to execute a given number of logins
    */
   public long benchmarkLogin2(int numOfSubscribers, String tunableName, String tunableValue, boolean putNameInTunable) throws Exception
   {
      return benchmarkLogin(numOfSubscribers, new String[] { tunableName }, new String[] { tunableValue }, (putNameInTunable ? 0 : -1));
   }                              

   /**
    *    Used to execute a given number of logins
    */
   public long benchmarkLogin(int numOfSubscribers, String[] tunableNames, String[] tunableValues, int indexOfName) throws Exception
   {
      // Each login adds one to the address before use, so the first subscriber gets the base plus
      // 1, with a /32 mask. For example, 3 subscribers get three consecutive addresses.
      long ips[] = new long[1]; ips[0] = 0xc0000f00L;
      long masks[] = new long[1]; masks[0] = 0xffffffffL;
      
      long startTime = System.currentTimeMillis();

      // Bulk subscriber notifications are closed first so the timed loop does not trigger them.
      closeSubscriberNotifications(); // ensure nothing is done on the bulk since I'm not controlling it here.

      for (int i = 0; i < numOfSubscribers; i++)
      {
         String name = "bench"+i;
         ips[0]++;
         
         if (indexOfName != -1)
         {
            // When indexOfName is not -1, the caller's tunableValues array is overwritten at that
            // index with each subscriber's name. It ends up holding the last name.
            tunableValues[indexOfName] = name;   
         }

         // getSaveDB() is called once per login, so the benchmark advances the save counter and
         // may request DB saves.
         login(name, tunableNames, tunableValues, null, null,  255, ips, masks, null, new byte[0], true, false, getSaveDB(), true, 0L, 0L, smManagerId, true, (long[])null, (long[])null, (byte [])null, (byte [])null, (String[])null);
      }

      // Returns the elapsed wall-clock time in milliseconds for all logins.
      long value = System.currentTimeMillis() - startTime;
      return value;

   }

   public long benchmarkPullResponse(int numOfSubscribers, String tunableNames1, String tunableValues1, String tunableNames2, String tunableValues2) throws Exception
   {
      String tunableNames[] = new String[] { tunableNames1, tunableNames2 };
      String tunableValues[] = new String[] { tunableValues1, tunableValues2 };
      long ips[] = new long[1]; ips[0] = 0x0a000000L;
      long masks[] = new long[1]; masks[0] = 0xffffffffL;
      int vlans[] = new int[0];

      long startTime = System.currentTimeMillis();
      
      closeSubscriberNotifications(); // ensure nothing is done on the bulk since I'm not controlling it here.

      for (int i = 0; i < numOfSubscribers; i++)
      {
         // The old name is formed from the address before it is incremented. The new address is
         // the next one: for example, base address old name, base+1 new address.
         String oldName = com.lorsaza.management.common.IPUtilities.ipLongToString(ips[0])+"@testGroup";
         String newName = "responded"+i;
         ips[0]++;
         pullResponse(oldName, newName, tunableNames, tunableValues, null, null, 255, ips, masks, 0L, null, new byte[0], true, smManagerId, (long[])null, (long[])null, (byte [])null, (byte [])null, (String[])null);            
      }

      long value = System.currentTimeMillis() - startTime;
      return value;
   }
}
