package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.network.NetworkModelApiFactory;
import com.lorsaza.management.api.network.NetworkModelApiImpl;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.BatchExecutionResult;
import com.lorsaza.management.framework.client.SessionObject;
import com.sun.jdmk.ProxyHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Hashtable;

import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * This implementation of DomainMediator uses a proxy handler (EmsUmServerProxyHandlerImpl or client proxy handler)
 * to be connected with an umserver. The proxy handler itself is bound to an ems or a client. See documentation to a
 * proxy handler implementation for more information regarding this issue.
 *
 * <BR><BR>This mediator registers as a listener of a DomainManagerMBean. Only certain type of notifications are sent from the DomainManagerMBean to this mediator.
 * You may want to change that notification service, in which case the type of notifications should be converted to
 * DomainManagerMBeanNotification. It should be substituted in methods that are aware of it (handleNotification,
 * isNotificationEnabled and tryConvertToDomainManagerMBeanNotification).
 */
class DomainMediatorImpl extends NetworkObjectMediatorImpl
        implements Serializable, DomainMediator, NotificationListener {

  private static final long serialVersionUID = 5534861325558749163L;

  /**
   * Domain object is kept locally in this interface and reflects ONLY the domain's exists state, and domain name.
   * Domain Manager MBean notifies this mediator after any change in the corresponding domain.
   */
  Domain domain;

  /**
   * A string representation of the DomainManagerMBean name. This value is used in the deserialization process.
   */
  private String domainManagerObjectNameStr;

  /**
   * The name of the corresponding DomainManagerMBean. Constant.
   */
  transient ObjectName domainManagerObjectName;

  /**
   * An api dispatcher
   */
  transient ProxyHandlerApiDispatcher dispatcher;

  /**
   * @param _domainManagerObjectName The name of the domain manager mbean that is related to this domain mediator object.
   * @param _domain The domain object that is represented by this object.
   * @param domains Unused.
   */
  DomainMediatorImpl(MBeanServer server, ObjectName _domainManagerObjectName, Domain _domain, Hashtable domains) {
    if (_domain == null) {
      throw new IllegalArgumentException("Null domain given to domain mediator constructor");
    }

    domain = _domain;
    domainManagerObjectName = _domainManagerObjectName;
    // A null object name throws NullPointerException here; the string form is what survives
    // serialization, since the ObjectName field is transient.
    domainManagerObjectNameStr = _domainManagerObjectName.toString();

    // A bind to the proxy should be done only after all above.
    bind((ProxyHandler) server);
  }

  /**
   * This constructor doesn't perform the 'bind' operation.
   */
  private DomainMediatorImpl(ObjectName _domainManagerObjectName, Domain _domain, Hashtable domains) {
    // No bind.

    if (_domain == null) {
      throw new IllegalArgumentException("Null domain given to domain mediator constructor");
    }

    domain = _domain;
    domainManagerObjectName = _domainManagerObjectName;
    domainManagerObjectNameStr = _domainManagerObjectName.toString();
  }

  /**
   * A utility function that used to convert notifications coming from the DomainManagerMBean to a DomainManagerMBeanNotification.
   * The DomainManagerMBean class sends jdmk notifications that are nor of the type of DomainManagerMBeanNotification because
   * DomainManagerMBean is a simple Jdmk MBean and not a DynamicMBean.
   *
   * @param notification A notification to be converted to a DomainManagerMBeanNotification.
   * @return A DomainManagerMBeanNotification that is reconstrycted from the given notification. Some properties may be lost.
   */
  final static Notification tryConvertToDomainManagerMBeanNotification(Notification notification) {
    // Only plain notifications whose source equals the string "EMS:name=DomainManager" are
    // rebuilt; null, already converted, or other sources pass through unchanged.
    if ((notification != null) &&
        !(notification instanceof DomainManagerNotification) &&
        notification.getSource().equals("EMS:name=DomainManager")) {
      return new DomainManagerNotification(notification);
    }

    return notification;
  }

  /**
   * @param domain The domain object that is represented by the created object.
   * @return A mediator that is not bound to a proxy.
   */
  static DomainMediator createDomainMediatorWithNoBind(ObjectName domainManagerObjectName, Domain domain, Hashtable domains) {
    return new DomainMediatorImpl(domainManagerObjectName, domain, domains);
  }

  public String getName() {
    return domain.getName();
  }

  public String getFullName() {
    return getName();
  }

  public int[] getTopLevelElementsConnectionStates() throws WrapperException {
    return getElementsConnectionStates(getTopLevelElementNames());
  }

  public String[] getTopLevelElementNames() {
    return domain.getLogicalNames();
  }

  public boolean[] getTopLevelElementsUpDownState() throws WrapperException {
    return getElementsUpDownState(getTopLevelElementNames());
  }

  public boolean areAllTopLevelElementsUp() throws WrapperException {
    return areElementsUp(getTopLevelElementNames());
  }

  public void bind(ProxyHandler proxyHandler) {
    super.bind(proxyHandler);

    // The dispatcher wraps the proxy set by super.bind, so it must come after that call.
    dispatcher = new ProxyHandlerApiDispatcher(proxy);

    // The lock object is transient and is recreated on each bind, so a deserialized mediator gets
    // a lock only once bound again.
    syncObject = new String();

    try {
      // A failed registration is only logged; the mediator then stays bound but receives no domain
      // notifications.
      proxy.addNotificationListener(domainManagerObjectName, this, new DomainNotificationFilter(domain.getName()), null);
    } catch (Exception e) {
      logcat.error(e, e);
    }

  }

  protected void finalize() throws Throwable {
    // Listener removal swallows every exception, so finalizing an unbound mediator does not throw.
    stopListeningToDomainManager();
    super.finalize();
  }

  public boolean exists() {
    return exist;
  }

  void setExists(boolean exists) {
    exist = exists;
  }

  /**
   * Handles notification that comes from a DomainManagerMbean after a change to that domain.
   * Thos mediator object represents a domain the fact that it notifies a change to that domain is crucial
   * to its consistency.
   *
   * @param notification
   * @param object
   */
  public synchronized void handleNotification(Notification notification, Object object) {
    notification = tryConvertToDomainManagerMBeanNotification(notification);
    if (notification != null) {
      if (notification instanceof DomainManagerNotification) {
        DomainManagerNotification ntf = (DomainManagerNotification) notification;
        boolean changed = false;
        DomainMediatorEvent dme;

        // TYPES[0] is treated as domain creation; the domain is rebuilt only when it moves from
        // not existing to existing, so a repeated create fires nothing.
        if (ntf.getType().equals(DomainManagerNotification.TYPES[DomainManagerNotification.DOMAIN_ADDED])) //Domain created notification
        {
          if (exist == false) {
            exist = true;
            changed = true;
          }

          if (changed) {
            // We can't clean the network elements, because there may
            // be some clients that are monitoring the domain, and we
            // don't want to delete the notifications to domain.
            // So, we create the new domain (with new allowed-elements). We reuse
            // the old domain

            String name = domain.getName();
            // Here I throw away the old domain
            domain = new Domain(name, ntf.getAllowedElements());
            String[] logicalNames = ntf.getLogicalNames();
            if (logicalNames == null) {
              logicalNames = new String[0];
            }

            // The new domain is emptied before adding the notification's names; a null name list
            // leaves it empty.
            domain.removeNetworkElements(domain.getLogicalNames());
            domain.addNetworkElements(logicalNames);
          }
        } else if (ntf.getType().equals(DomainManagerNotification.TYPES[DomainManagerNotification.DOMAIN_NAME_CHANGED])) //Domain rename notification
        {
          String newName = ntf.getNewName();
          if (domain.getName().length() != 0) {
          }
          // Rename always counts as a change and fires an event, even if the new name equals the
          // old one.
          domain.setUniqueName(newName);
          changed = true;
        } else if (ntf.getType().equals(DomainManagerNotification.TYPES[DomainManagerNotification.DOMAIN_REMOVED])) // domain deleted notification
        {
          if (exist == true) {
            exist = false;
            changed = true;
          }

          // We reuse the old domain (with old name)
          String name = domain.getName();
          // Deletion keeps the name but replaces the domain with one built from the name only, so
          // its elements are dropped even when exist was already false.
          domain = new Domain(name);
        } else if (ntf.getType().equals(DomainManagerNotification.TYPES[DomainManagerNotification.DOMAIN_ELEMENT_ADDED])) // network element added notification
        {
          // Single element changes lock syncObject and fire only when the domain reports a real
          // add or remove, then return so the shared firing below is skipped.
          synchronized (syncObject) {
            if (domain.addNetworkElement(ntf.getElementLogicalName())) {
              // signal connected not
              fireNetworkEvent(new DomainMediatorEvent(this, ntf));
            }
          }

          return; // No need to fire notification.
        } else if (ntf.getType().equals(DomainManagerNotification.TYPES[DomainManagerNotification.DOMAIN_ELEMENT_REMOVED])) // network element removed notification
        {
          synchronized (syncObject) {
            if (domain.removeNetworkElement(ntf.getElementLogicalName())) {
              // signal removed not
              fireNetworkEvent(new DomainMediatorEvent(this, ntf));
            }
          }


          return; // No need to fire notification.
        } else if (ntf.getType().equals(DomainManagerNotification.TYPES[DomainManagerNotification.DOMAIN_ELEMENTS_ADDED])) // network elements added notification
        {
          // Bulk changes fire only when the domain reports that something changed.
          changed = domain.addNetworkElements(ntf.getLogicalNames());
        } else if (ntf.getType().equals(DomainManagerNotification.TYPES[DomainManagerNotification.DOMAIN_ELEMENTS_REMOVED])) // network elements removed notification
        {
          changed = domain.removeNetworkElements(ntf.getLogicalNames());
        }

        // If the domain has changed, fire
        if (changed) {
          dme = new DomainMediatorEvent(this, ntf);
          fireNetworkEvent(dme);
          logcat.debug("fireNetworkEvent from DomainMediator: " + dme.toString());
        }
      }
    }
  }

  public int getNumberOfTopLevelElements() {
    return getTopLevelElementNames().length;
  }

  public NetworkElementMediator getMediatorsForTopLevelElement(String topLevelElement) throws WrapperException {
    if (domain.logicalNameExists(topLevelElement)) {
      NetworkModelApiImpl networkApi = new NetworkModelApiImpl(dispatcher);
      return networkApi.getNetworkElementMediator(topLevelElement);
    }

    return null;
  }

  public NetworkElementMediator[] getMediatorsForTopLevelElements() throws WrapperException {
    String[] topLevelElements = getTopLevelElementNames();

    Batch batch = new Batch();
    NetworkModelApi api = NetworkModelApiFactory.createNetworkModelApi(batch);
    for (int i = 0; i < topLevelElements.length; i++) {
      api.getNetworkElementMediator(topLevelElements[i]);
    }

    BatchExecutionResult result = null;
    try {
      // A session proxy runs the whole batch in one call; any other proxy executes it directly.
      // MBeanException becomes WrapperException, everything else InvocationException.
      if (proxy instanceof SessionObject) {
        result = ((SessionObject) proxy).invokeBatch(batch);
      } else {
        result = batch.execute(proxy);
      }
    } catch (MBeanException e) {
      throw new WrapperException(e);
    } catch (Exception other) {
      throw new InvocationException(other);
    }

    NetworkElementMediator[] arr = new NetworkElementMediator[topLevelElements.length];
    for (int i = 0; i < topLevelElements.length; i++) {
      // Results are matched to names by index; a non-mediator result leaves a null slot and is
      // logged, so callers must handle nulls.
      if (result.getResult(i).getResult() instanceof NetworkElementMediator) {
        arr[i] = (NetworkElementMediator) result.getResult(i).getResult();
      } else {
        arr[i] = null;
        logcat.error("Unexpected result " + result.getResult(i).getResult() + " for " + topLevelElements[i]);
      }
    }

    return arr;
  }

  public String[] getElementNames() {
    Hashtable names = new Hashtable();
    String[] tmpNames = getTopLevelElementNames();

    for (int i = 0; i < tmpNames.length; i++) {
      names.put(tmpNames[i], tmpNames[i]);
    }

    // The table is filled but the original array is returned, so duplicates are not removed.
    return tmpNames;
  }


  private void writeObject(ObjectOutputStream stream) throws IOException {
    // Serializing stops listening first, so the live instance no longer gets notifications after
    // being written.
    stopListeningToDomainManager();

    stream.defaultWriteObject();
  }

  void stopListeningToDomainManager() {
    try {
      proxy.removeNotificationListener(domainManagerObjectName, this);
    } catch (Exception e) {
    }
  }

  public String[] getAllowedElementTypes() {
    return domain.getElementTypes();
  }

  public boolean isElementTypeAllowed(String elementType) {
    return domain.isElementTypeAllowed(elementType);
  }

  public String getDomainName() {
    return domain.getName();
  }

  public void disposeMediator() throws WrapperException {
    stopListeningToDomainManager();
    // Listening stops before the dispatcher is cleared and the superclass disposes the rest.
    dispatcher = null;

    super.disposeMediator();
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

    in.defaultReadObject();

    try {
      // A malformed stored name is only logged, leaving domainManagerObjectName null after
      // deserialization.
      domainManagerObjectName = new ObjectName(domainManagerObjectNameStr);
    } catch (MalformedObjectNameException e) {
      e.printStackTrace();
      logcat.error(e.getMessage());
    }
  }

  transient Object syncObject = new String();
  boolean exist = true;
  final static Comparator comparator = new StringComparator();
  private static Logger logcat =
      Logger.getLogger("com.lorsaza.management.umserver.networkmodel.DomainMediatorImpl");
}
