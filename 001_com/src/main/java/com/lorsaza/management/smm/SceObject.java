/*
 * Tracks one named SCE and keeps its add-on packages flag in step with that SCE. The constructor
 * registers a filtered network-model listener, so connection events for this name reach
 * elementConnectionEvent. The first reachable event looks up at most two RPC sessions and
 * subscribes both this object and its nested forwarding listener on them. Reload and policy-change
 * notifications then re-read the flag through the first session. close undoes the network-model
 * registration and whichever stream subscriptions exist.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.events.EventFilter;
import com.lorsaza.management.common.events.EventManagerApiFactory;
import com.lorsaza.management.common.events.MBeanEvent;
import com.lorsaza.management.framework.rpc.RpcNotificationListener;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.umserver.networkmodel.events.ElementConnectionEventListener;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEvent;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class SceObject implements ElementConnectionEventListener, RpcNotificationListener {
  public static final int SCE_DEFAULT_MAX_BW_SIZE = 1000000;
  public static final int INT_PERCENTAGE = 100;
  public static final double BPS_TO_KBPS = 1000;
  public static final double MIN_SCE_GC_VALUE_IN_KBPS = 16;
  private static Logger logcat = Logger.getLogger(SceObject.class);
  /**
   * Null until the first initStream; holds two slots, and either slot may stay null when its
   * lookup fails or was never reached.
   */
  RpcSessionObjectImpl[] rpcSessions = null;
  private boolean addOnPackages = false;
  private static final boolean DEFAULT_ADDONPACKAGES_ENABLED  = false;
  public static final String APPLICATION_CFG_RELOAD_NAME = "ASYNC_appConfigAppliedAfterReload";
  private void setSCEAddonPackagesEnabled(boolean flag){
    addOnPackages = flag;
  }
  public boolean isAddOnPackagesEnablesInSCE() {
      return addOnPackages;
  }
  
  /**
   * Throws IllegalArgumentException on a null name. mbeanServer must be set before the listener
   * registration below, which uses it.
   */
  public SceObject(MBeanServer _mbeanServer, String name) {
    if(name == null) {
      throw new IllegalArgumentException("Null value is not a valid name for SCE");
    } //end if
    mbeanServer = _mbeanServer;
    sceName  = name;
    mbeanServer = _mbeanServer;
    initConnectionStateEventListener();
    setSCEAddonPackagesEnabled(DEFAULT_ADDONPACKAGES_ENABLED);
  }
  
  private void initConnectionStateEventListener() {
    try {
      // Casts every delivered event to NetworkElementEvent and passes only those whose elementName
      // equals this object's name.
      EventFilter f = new EventFilter() {
          public boolean eventEnabled(MBeanEvent event) {
            NetworkElementEvent e = (NetworkElementEvent)event;
            return e.elementName.equals(sceName);
          }
      };
      EventManagerApiFactory.createEventManagerApi(mbeanServer).addEventListener(MBeanNames.NETWORK_MODEL, 0, 4, this, f);
    } catch(Exception e) {
      // A failed registration is only logged; the object still exists but receives no connection
      // events, so initStream is never reached.
      logcat.error("Error registering event listener to NetworkModel", e);
    }
  }
  
  protected void postAllApply() {
  }
  
  /**
   * Each non-null session gets this object for FUNCTIONALITY notifications and engageListener for
   * the engage object name. A failure on one session is logged and the loop moves on to the next.
   */
  private void initStream() {
    String[] seNames = new String[2];
    rpcSessions = new RpcSessionObjectImpl[2];
    getRpcSessions(seNames, rpcSessions);
    
    for(int i = 0; i < rpcSessions.length; i++) {
      if(rpcSessions[i] != null) {
        try {
          rpcSessions[i].streamAddNotificationListener(MBeanNames.FUNCTIONALITY, this, null, null);
          rpcSessions[i].streamAddNotificationListener(SceContainer.getInstance().getEngageObjectName(), engageListener, null, null);
        }catch(Exception e) {
          logcat.warn(sceName +": Failed to streamAddNotificationListener for rpc " + rpcSessions[i], e);
        }
      }
    }
  }
  
  
  private void getRpcSessions(String[] seNames, RpcSessionObjectImpl[] rpcSessions) {
    try {
      // Returns the physical element names for this logical SCE. If more than two come back,
      // arraycopy throws before copying anything; the catch logs it and returns with no sessions
      // filled.
      String[] names = (String[]) mbeanServer.invoke(
        MBeanNames.NETWORK_MODEL, "getNetworkElementName",
          new Object[] {sceName},
          new String[] {"java.lang.String"});
      System.arraycopy(names, 0, seNames, 0, names.length);
    }catch(Exception e) {
      StringBuffer strBuff = new StringBuffer();
      strBuff.append("Failed to get SENames related to SceObject ");
      strBuff.append(sceName);
      strBuff.append(" : ");
      strBuff.append(e.getMessage());
      logcat.warn(strBuff.toString());
      return;
    }
    
    if(seNames == null || seNames.length == 0) {
      logcat.warn("Failed to get list of SCE names related to logical sce "+sceName);
    }
    
    // A failing session lookup returns at once, so earlier slots keep their sessions and later
    // ones stay null.
    for(int i = 0; i < seNames.length; i++) {
      if(seNames[i] != null) {
        try {
          logcat.debug("trying to get rpc session for sce " + seNames[i]);
          rpcSessions[i] =  
              (RpcSessionObjectImpl)mbeanServer.invoke(MBeanNames.NETWORK_MODEL, "getSessionObject", new Object[] {seNames[i]}, new String[] {"java.lang.String"});
        }catch(Exception e) {
          logcat.error(sceName +": Failed to get getSessionObject for " + seNames[i], e);
          return;
        }
      }
    }
  }

  /**
   * Asks the SMM agent over session 0 only. Only the three listed checked exceptions are caught
   * and logged; each leaves enabledInSce false.
   */
  private void isAddOnPackagesInSceIsEnable() {
	    boolean enabledInSce = false;
	    try {
	    	Object obj = rpcSessions[0].invoke(MBeanNames.SMM_AGENT, "setAddonPackagesFromSce", null,  null);
	  	    // parseBoolean treats only "true", ignoring case, as true; "yes" or "1" count as
	  	    // disabled.
	  	    enabledInSce = Boolean.parseBoolean(obj.toString()); 
	    }catch (InstanceNotFoundException e) {
	    	logcat.error("Error occured while adding to login queue : "+e);
	    } catch (MBeanException e) {
	    	logcat.error("Error occured while adding to login queue : "+e);
	    } catch (ReflectionException e) {
	    	logcat.error("Error occured while adding to login queue : "+e);
	    }

	    // The flag follows the SCE when add-on packages are enabled in the config; a disabled SCE
	    // resets it to the default false.
	    if (SmmConfig.isAddonPackageEnabled()) {
	    	if(enabledInSce == false){
	    	     setSCEAddonPackagesEnabled(DEFAULT_ADDONPACKAGES_ENABLED);
	    	     logcat.error("The AddOnPackages is disabled in the SCE --> "+sceName+".");
	        } else {
	    	     setSCEAddonPackagesEnabled(true);
	        }
	    }
  }
  
  /**
   * Only the reload type is advertised here; policy-change notifications arrive through
   * SceEngageListener, which forwards them to handleNotification.
   */
  public String[] getNotificationTypes() {
    return new String[] { APPLICATION_CFG_RELOAD_NAME};
  }

  public boolean getAllNotifications() {
    return false;
  }
  
  public void handleNotification(Notification notification, Object handback) {
    String notificationType = notification.getType();

    // Prefix matching also accepts types that carry a suffix after these names. Both branches
    // trigger the same flag refresh.
    if (notificationType.startsWith(APPLICATION_CFG_RELOAD_NAME)) {
        logcat.debug("HandleNotification: On Application CFG RELOAD  with SCE " + sceName);
    	isAddOnPackagesInSceIsEnable();
    } 
    else if(notificationType.startsWith("SM_PolicyChangeNotification")){
      logcat.debug("HandleNotification: getting PolicyChangeNotification from SCE " + sceName);
      isAddOnPackagesInSceIsEnable();
    }
  }

  public void elementStateChanged(NetworkElementEvent event){
    elementConnectionEvent(event);
  }
  
  public void elementConnected(NetworkElementEvent event){
    elementConnectionEvent(event);
  }
  
  private void elementConnectionEvent(NetworkElementEvent event) {
    logcat.debug("SceObject -- elementConnectionEvent For " + sceName);
    // event code 4, or event code 3 with connection state 0, means the element is reachable
    if(event.eventCode == 4 ||
       (event.eventCode == 3 &&
        event.connectionState == 0)) {
      // The flag makes initStream run once per transition to reachable. Any other event clears the
      // flag, so the next reachable event subscribes again.
      if(!isSceConnected) {
        isSceConnected = true;
        initStream();
      }
    }
    else {
      isSceConnected = false;
    }
  }
  
  public void close() {
    try {
      // Removed first and independently, so stream cleanup still runs when this removal fails.
      EventManagerApiFactory.createEventManagerApi(mbeanServer).removeEventListener(MBeanNames.NETWORK_MODEL, 0, 4, this);
    } catch(Exception e) {
      //excption can be ignored
    }
    // Nothing was subscribed if the SCE never became reachable.
    if(rpcSessions == null) {
      return;
    }
    for(int i = 0; i < rpcSessions.length; i++) {
      try {
        // Slots may be null; the resulting exception is swallowed along with any other failure.
        rpcSessions[i].streamRemoveNotificationListener(MBeanNames.FUNCTIONALITY, this);
        rpcSessions[i].streamRemoveNotificationListener(SceContainer.getInstance().getEngageObjectName(), engageListener);
      }catch(Exception e) {
        //excption can be ignored
      }
    }
  }
  
  private String sceName = null;
  private boolean isSceConnected = false;
  /**
   * One instance per object, so the listener removed in close is the same one added in initStream.
   */
  private final SceEngageListener engageListener = new SceEngageListener(this);
  private volatile MBeanServer mbeanServer = null;
  /**
   * Forwards policy-change notifications from the engage object name to the owning SceObject,
   * because a listener advertises only one list of types and the owner's list covers reloads.
   */
  public static class SceEngageListener implements RpcNotificationListener {
    @Override
    public String toString() {
      return super.toString();
    }
    RpcNotificationListener sceObjectListener = null;
    
    /**
     * Any RpcNotificationListener can be the target; SceObject passes itself.
     */
    protected SceEngageListener(RpcNotificationListener listener) {
      sceObjectListener = listener;
    }

    public String[] getNotificationTypes() {
      return new String[] {"SM_PolicyChangeNotification"};
    }

    public boolean getAllNotifications() {
      return false;
    }

    public void handleNotification(Notification notification, Object handback) {
      sceObjectListener.handleNotification(notification, handback);
    }
  }
}
