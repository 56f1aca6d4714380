package com.lorsaza.apps.engage.policy;

import com.cisco.scasbb.backend.classification.ServiceList;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.common.UsableFilter;
import com.lorsaza.apps.engage.common.UsablesIterator;
import com.lorsaza.apps.engage.common.XMLFormatter;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.ElementType;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.management.TypedElementFactory;
import com.lorsaza.apps.engage.policy.antispam.CommonAntiSpamSettings;
import com.lorsaza.apps.framework.commons.FilteredListIterator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Category;

/**
 * List of Service objects used by the Policy. A policy uses utilizes up to
 * Policy.MAX_SERVICES. The Service array may be manipulated using ServiceArray
 * APIs.<BR>
 * <B>NOTE:</B> for each Service added or removed apropriate
 * ServiceChangeListener.serviceChanged() is called.<BR>
 *
 *
 * @see com.lorsaza.apps.engage.policy.Service
 * @see com.lorsaza.apps.engage.policy.Policy
 * @see com.lorsaza.apps.engage.policy.ServiceChangeListener
 */
public class ServiceArray implements Serializable, Cloneable,Formattable, VetoableChangeListener  
{
	private static Category logcat = Category.getInstance(ServiceArray.class);
  protected static final String DEFAULT_SERVICE_NAME = "Default Service";
  /**
   * Fixed-size slot array of Policy.MAX_SERVICES Service objects; a slot is live only while its
   * Service is marked used, and a service's slot position is its numeric index.
   */
  private PrimitiveList internalArrayContainer;
  private transient Policy policy;
  
  /**
   * Must be set through setClassServiceList before add, remove or fromStream, which dereference it
   * without a null check.
   */
  private ServiceList classServiceList;
 

  public ServiceArray(Policy policy)
  {
  	this.policy = policy;
    initInternalArrayContainer(policy);
  }

  /**
   * add a Service to the list if it does not already exists.
   * @return true if the Service was added to the list or is already referenced
   *     by this array, false otherwise.
   * @see com.lorsaza.apps.engage.policy.Service
   * @throws DuplicateItemException if another Service with the same name exists.
   */
  public boolean add(Service newService) throws DuplicateItemException
  {
    // optimization - if service is already in this array no need to add it.
    if(isServiceReferencedInInternalArray(newService))
    {
      newService.setUsed(true);
      return true;
    }
    // The class service is registered only once the service has a slot, so a duplicate name or a
    // full array leaves the class service list unchanged.
    boolean placed = set(findUnusedServiceIndex(),newService);
    getClassServiceList().getServices().add(newService.getClassService());
    // Returns false when policy is null, even though the service has already been placed in the
    // slot.
    if(placed && policy != null)
    {
    	policy.notifyServiceChange(ServiceChangeListener.ActionType.ADD,newService);
    	return true;
    }
    return false;
  }
  
  
  public Object clone() {
	  ServiceArray newServiceArray = new ServiceArray(this.policy);
	  // Only the container is cloned; the loop below re-points each element's name-change listener
	  // at the clone so renames are vetoed against the clone's names.
	  newServiceArray.internalArrayContainer = (PrimitiveList) this.internalArrayContainer.clone();
	  newServiceArray.setPolicy(this.policy);
	  // Bounds by this array's size, which equals the clone's because the container was just
	  // cloned from it.
	  for (int svcIdx=0;svcIdx<this.getInternalServiceArray().size();svcIdx++) {
		  ((Service)newServiceArray.internalArrayContainer.get(svcIdx)).setVetoableNameChangeListener(newServiceArray);
	  }
	  return newServiceArray;
  }

  /**
   * Checks if a Service is contained in the ServiceArray.<BR>
   * @param service the Service to look for.
   * @return true if a Service with the same name exists in the list, false otherwise.
   */
  public boolean contains(Service service)
  {
    String name = service.getName();
    return contains(name);
  }

  /**
   * @param serviceName
   * @return true if there exists a service with name serviceName in this
   * array.
   */
  public boolean contains(String serviceName)
  {
  	if(getIndexOfItem(serviceName) != -1)
  	{
  		return true;
  	}
  	return false;
  }

  public void fromStream(BufferedReader in, Formatter f) throws ImportExportException
  {
    f.readChildSeparator(in);

    float pqbFormat = ((XMLFormatter)f).getPqbFormat();
    // Formats below 30001 carry a version element before the elements list; it is read and
    // discarded to keep the reader in step.
    if (pqbFormat < 30001) // older formats carry a version element
    {
      BasicObject.parseStringValue(in,f,"version");
    }

    BasicObject.parseListValue(internalArrayContainer,in,f,"elements");

    // Formats below 10 had no reserved default service, so one is inserted at slot 0 after
    // parsing.
    if(pqbFormat < 10)
    {
      initDefaultService();
    }

    Iterator iter = this.iterator();
    ServiceList classServices = getClassServiceList();

    // Before format 30000 class services were not stored separately and are rebuilt from the
    // services; later formats store them, and each service is relinked by name.
    if(pqbFormat < 30000)
    {
      List list = classServices.getServices();
      while(iter.hasNext())
      {
      	Service s =(Service)iter.next();
        list.add(s.getClassService());
      }
    }
    else
    {
      while(iter.hasNext())
      {
        Service srv = (Service)iter.next();
        srv.setClassService((com.cisco.scasbb.backend.classification.Service)classServices.findByName(srv.getName()));
      }
    }

  }

  /**
   * Get Service at specified index.
   * @param serviceIndex specifies the index of the Service.
   * @return the Service at index provided.
   * @throws ItemNotFoundException if service not used
   * @see com.lorsaza.apps.engage.policy.Service
   */
  public Service getAt(int serviceIndex) throws ItemNotFoundException
  {
    // Unused slots still hold placeholder Service objects, so the index alone does not prove a
    // service exists; an index outside the array makes the list throw instead.
    Service service = ((Service)getInternalServiceArray().get(serviceIndex));
    if(!service.isUsed())
    {
      throw new ItemNotFoundException("service at index " + serviceIndex + " is not used");
    }
    return service;
  }

  public List getAvailableCounterIndices(AccountingScope scope)
  {
    List result = new ArrayList(scope.getMaxUsageCounters());
    // Starts at 1, so counter index 0 is never offered; with 4 counters the candidates are 1, 2
    // and 3, before exclusive ones are removed.
    for(int index=1;index<scope.getMaxUsageCounters();index++)
    {
      result.add(new Integer(index));
    }

    for(Iterator iter = this.iterator();iter.hasNext();)
    {
      Service svc = (Service)iter.next();
      if(svc.isCounterExclusive(scope))
      {
        // Removes by Integer value, not by position, because the list holds boxed indices.
        result.remove(new Integer(svc.getCounterIndex(scope)));
      }
    }
    return result;
  }




  /**
	 * returns the names of all used counters under this scope.
	 * counters which are not used or not exclusive are not returned.
	 *
	 * @param scope is used to determine the names of the specific counters to return.
	 * @return an array of size scope.getMaxUsageCounters() with counter index to
	 * counter name mapping.

	 */
public String[] getCounterNames(AccountingScope scope)
{
	String[] result = new String[scope.getMaxUsageCounters()];
	for(Iterator iter = this.iterator();iter.hasNext();)
	{
		Service svc = (Service)iter.next();
		if(svc.isCounterExclusive(scope))
		{
			// Non-exclusive counters leave their entries null; the counter index must be below
			// scope.getMaxUsageCounters().
			result[svc.getCounterIndex(scope)]=svc.getCounterName(scope);
		}
	}

	return result;
}

  /**
   * @return the default Service.
   * @see com.lorsaza.apps.engage.policy.Service
   */
  public Service getDefaultService()
  {
    Service defaultService = null;
    try
    {
      // Slot 0 is reserved for the default service; an unused slot 0 breaks that rule and is
      // rethrown unchecked.
      defaultService = getAt(0);
    }
    catch (ItemNotFoundException e)
    {
    	logcat.error(e.getMessage(),e);
    	throw new RuntimeException(e.toString());
    }
    return defaultService;
  }

  /**
   * return the for a certein Service in the list by name.
   * @param serviceName the name of the wanted Service.
   * @return the index of the Service if found or -1 if nost found.
   */
  public int getIndexOfItem(String serviceName)
  {
    int arraySize = getInternalServiceArray().size();
    for(int svcIdx=0;svcIdx<arraySize;svcIdx++)
    {
      Service currentService = (Service)getInternalServiceArray().get(svcIdx);
      // Names are compared only in used slots, so placeholder names never match.
      if(currentService.isUsed())
      {
        if(currentService.getName().equals(serviceName))
        {
          return svcIdx;
        }
      }
    }
    return -1;
  }

  /**
   * @return the internal Service array.
   * @see  com.lorsaza.apps.engage.policy.Service
   */
  public PrimitiveList getInternalServiceArray()
  {
    return internalArrayContainer;
  }

  public int getNextFreeCounterId(AccountingScope scope)
  {
    List availableCounterIndices = getAvailableCounterIndices(scope);
    if(availableCounterIndices.size() == 0)
    {
      // Signals that every counter index from 1 upward is held exclusively.
      return -1;
    }

    return ((Integer)availableCounterIndices.get(0)).intValue();
  }

  /**
   * @param service the Service we are checking the non descendents of.
   * @return an array of all services the are not descendents of the provided
   * service.
   * @see  com.lorsaza.apps.engage.policy.Service
   */
  public String[] getNonDescendentServiceNames(Service service)
  {
    // Walks the tree from the default service and stops at the given service, so that service and
    // all its descendants are left out.
    List list = getNonDescendentServiceNamesAsList(service,getDefaultService());
    return (String[])list.toArray(new String[0]);
  }

  /**
   * @return how many services are currently in use.
   */
  public int getNumOfUsedServices()
  {
    int size = 0;
    for(int svcIdx=0;svcIdx<getInternalServiceArray().size();svcIdx++)
    {
      Service service = (Service)getInternalServiceArray().get(svcIdx);
      if(service.isUsed())
      {
        size++;
      }
    }
    return size;
  }


  /**
   * get Service according by serviceName.
   * @param serviceName the name of the Service.
   * @throws ItemNotFoundException if service not found
   * @return Service according by serviceName.
   * @see com.lorsaza.apps.engage.policy.Service
   */
  public Service getService(String serviceName) throws ItemNotFoundException
  {
    int index = getIndexOfItem(serviceName);
    if(index == -1)
    {
      throw new ItemNotFoundException(serviceName);
    }
    return getAt(index);
  }

  /**
   * @param serviceName the name of the Service we want to find the index for.
   * @return the index of a specified service.
   * @throws ItemNotFoundException if the service is not found.
   */
  public int getServiceIndex(String serviceName) throws ItemNotFoundException
  {
    int svcIdx = getIndexOfItem(serviceName);
    if(svcIdx < 0)
    {
      throw new ItemNotFoundException("Service " + serviceName + " not found in ServiceArray");
    }
    return svcIdx;
  }

  /**
   * @return an array of all service names used by the policy. Services which
   * are not used will contain a null at their index.
   */
  public String[] getServiceNames()
  {
    // Indexed by slot, so unused slots give nulls; MAX_SERVICES is assumed to match the container
    // size.
    String[] serviceNames = new String[Policy.MAX_SERVICES];
    for (int svcIdx=0;svcIdx<getInternalServiceArray().size();svcIdx++)
    {
      Service svc = (Service)getInternalServiceArray().get(svcIdx);
      if(svc.isUsed())
      {
        serviceNames[svcIdx] = svc.getName();
      }
    }
    return serviceNames;
  }

  /**
   * @param serviceIndex service to be checked for being used or not.
   * @return true if the requested service is being used in the array.
   */
  public boolean isServiceIndexUsed(int serviceIndex)
  {
    return ((Service)getInternalServiceArray().get(serviceIndex)).isUsed();
  }

  /**
   * get the list iterator for the service array.<BR>
   * <B>NOTE:</B><BR>
   * 1. unused Service objects are excluded from the iterator.<BR>
   * 2. The order of the Service objects in the iterator may does not necesarily
   * reflect the index of the Service object in the ArrayList.
   * @return Iterator object that contains only used Service objects.
   * @see com.lorsaza.apps.engage.policy.Service, UsableFilter
   */
  public Iterator iterator()
  {
    return new UsablesIterator(internalArrayContainer.iterator());
  }

public ListIterator listIterator() {
  	return new FilteredListIterator(internalArrayContainer, new UsableFilter());
  }
  /**
   * remove service from the array.<BR>
   * <B>NOTE:</B><BR> 1. Remove the Service from all packages that refer to it
   * according to it's name.
   * <BR> 2. If this Service is somone's parent set their parents to be it's parent.
   * <BR> 3. Notify ServiceChangeListeners.
   *
   * @param serviceIndex index of the service to remove.
   * @return true if service was removed successfully.
   * @throws ItemNotFoundException if the default service (index 0) is given.
   */
  public boolean remove(int serviceIndex) throws ItemNotFoundException
  {
    // The default service at slot 0 can never be removed.
    if(serviceIndex == 0)
    {
      throw new ItemNotFoundException(serviceIndex);
    }

    if(isServiceRefferencedToBySpamSettings(serviceIndex))
    {
       // Clears the anti-spam monitored service if it points at the slot being removed.
       policy.getPolicySettings().getCommonAntiSpamSettings().resetSpamService();
    }

    Service service = ((Service)getInternalServiceArray().get(serviceIndex));
    // Children are moved to this service's parent before it is marked unused, so no child points
    // at a dead slot; rules referring to it by name are then dropped from packages.
    addChildrenToParent(service);
    policy.getPackageList().removeServiceRules(service.getName());
    service.setUsed(false);
    this.getClassServiceList().getServices().remove(service.getClassService());
    // Reached only after policy has already been dereferenced above, so this check has no effect.
    if(policy != null)
    {
    	policy.notifyServiceChange(ServiceChangeListener.ActionType.REMOVE,service);
    }
    return true;
  }

  private boolean isServiceRefferencedToBySpamSettings(int serviceIndex)
  {
    CommonAntiSpamSettings commonAntiSpamSettings = policy.getPolicySettings().getCommonAntiSpamSettings();
    int spamServiceIndex = commonAntiSpamSettings.getServiceToMonitorSpamIndex();
    if(spamServiceIndex ==  serviceIndex)
    {
      return true;
    }
    return false;
  }

  /**
   * remove service from the array.<BR>
   * <B>NOTE:</B><BR> 1. Remove the Service from all packages that refer to it
   * according to it's name.
   * <BR> 2. If this Service is somone's parent set their parents to be it's parent.
   * <BR> 3. Notify ServiceChangeListeners.
   *
   * @param serviceName the name of the service to remove.
   * @return true if service was removed successfully.
   * @throws ItemNotFoundException
   */
  public boolean remove(String serviceName) throws ItemNotFoundException
  {
    // An unknown name throws ItemNotFoundException from getServiceIndex.
    return remove(getServiceIndex(serviceName));
  }

  /**
   * Sets a new index to an existing service.
   *
   * @param serviceName the name of the Service we want to set a new index for.
   * @param newServiceIndex the new index we want for the Service.
   * @throws ItemNotFoundException if Service with specified name does not exist.
   * @throws IndexOutOfBoundsException if the new index is already in use.
   */
  public void setServiceIndex(String serviceName,int newServiceIndex) throws ItemNotFoundException
  {
    Service service = getService(serviceName);
    // Assumes the numeric id equals the current slot index; if they match, nothing changes.
    if(service.getNumericId() == newServiceIndex)
    {
    	return;
    }
    if (isServiceIndexUsed(newServiceIndex))
    {
      throw new IndexOutOfBoundsException("new Service index " + newServiceIndex +
                                          " is used in this ServiceArray");
    }

    Service[] childrenServices = service.getChildrenServices();
    int oldServiceIndex = getIndexOfItem(serviceName);
    Service unusedServiceAtNewIndex = ((Service)getInternalServiceArray().get(newServiceIndex));
    // Swaps the service with the unused placeholder at the new slot, so the slot count stays
    // fixed.
    getInternalServiceArray().set(oldServiceIndex,unusedServiceAtNewIndex);
    getInternalServiceArray().set(newServiceIndex,service);

    for(int childIdx=0;childIdx<childrenServices.length;childIdx++)
    {
      Service childService = childrenServices[childIdx];
      // Children store their parent by numeric id and must follow the move.
      childService.setParentServiceByNumericId(newServiceIndex);
    }

     // The old slot is checked after the swap, so the anti-spam setting still holds the old index
     // at this point.
     if(isServiceRefferencedToBySpamSettings(oldServiceIndex))
     {
        CommonAntiSpamSettings commonAntiSpamSettings = policy.getPolicySettings().getCommonAntiSpamSettings();
        commonAntiSpamSettings.setServiceToMonitorSpamIndex(newServiceIndex);
     }
      service.getClassService().setIndex(newServiceIndex);
      if(policy != null)
      {
      	policy.notifyServiceChange(ServiceChangeListener.ActionType.INDEX_CHANGE,service);
      }
  }

  public void toStream(PrintStream out, Formatter f)
  {
    f.writeChildSeparator(out);
    BasicObject.formatValue(out,f,internalArrayContainer,"elements");
  }

  public String toString()
  {
    return internalArrayContainer.toString();
  }

  ///////////////////////////////////////////////////////////////////
  ///                  P R I V A T E   M E T H O D S
  ///////////////////////////////////////////////////////////////////

  private void addChildrenToParent(Service service)
  {
    try
    {
      // Children are moved up to this service's parent; an unknown parent name is rethrown
      // unchecked.
      Service[] children = service.getChildrenServices();
      for(int childIdx=0;childIdx<children.length;childIdx++)
      {
        children[childIdx].setParentServiceByName(service.getParentName());
      }
    }
    catch (ItemNotFoundException e)
    {
    	logcat.error(e.getMessage(),e);
    	throw new RuntimeException(e.toString());
    }
  }

  private ElementType createServiceType(final Policy policy) {
		ElementType serviceType = new ElementType("service", Service.class);
		serviceType.setFactory(new TypedElementFactory() {
			public Object newInstance() {
				return new Service(policy);
			}
		});
		return serviceType;
	}
  
  private int findUnusedServiceIndex()
  {
    for (int i = 0; i < getInternalServiceArray().size(); ++i)
    {
      Service ser = (Service)getInternalServiceArray().get(i);
      if (!ser.isUsed())
      {
        return i;
      }
    }
    // Thrown when all MAX_SERVICES slots are used; add lets it propagate to its caller.
    throw new ArrayIndexOutOfBoundsException("no unused service index was found");
  }

  private List getNonDescendentServiceNamesAsList(Service thisService,Service startFromService)
  {
    // Matches the excluded service and returns nothing, so none of its subtree is collected.
    if(thisService.equals(startFromService))
    {
      return new ArrayList();
    }
    ArrayList result = new ArrayList();
    result.add(startFromService.getName());
    result.addAll(getNonDescendentServiceNamesAsList(thisService,startFromService.getChildrenServices()));
    return result;
  }

  private List getNonDescendentServiceNamesAsList(Service thisService,Service[] childrenServices)
  {
    ArrayList result = new ArrayList();
    for (int svcIdx = 0; svcIdx < childrenServices.length; svcIdx++)
    {
      result.addAll(getNonDescendentServiceNamesAsList(thisService,childrenServices[svcIdx]));

    }
    return result;
  }

  private void initDefaultService()
  {
    try
    {
      Service defaultService = new Service(policy);
      defaultService.internalSetName(DEFAULT_SERVICE_NAME);
      defaultService.setUsed(true);
      // The default service has no parent (-1) and uses counter index 0 in both scopes.
      defaultService.parentServiceNumericId = -1;
      defaultService.globalCounterIndex = 0;
      defaultService.subsCounterIndex = 0;

      List internalList = (List)getInternalServiceArray();
      // Drops the last slot before inserting at 0, keeping the size at MAX_SERVICES and shifting
      // every old service up by one index.
      internalList.remove(getInternalServiceArray().size() - 1);
      (getInternalServiceArray()).add(0,defaultService);
      defaultService.setVetoableNameChangeListener(this);

      Iterator iter = this.iterator();
      while(iter.hasNext())
      {
        Service otherService = (Service)iter.next();
        if(!otherService.getName().equals(DEFAULT_SERVICE_NAME))
        {
          // Every other service is reparented under the new default service at slot 0.
          otherService.setParentServiceByNumericId(0);
        }
      }
    }
    catch (DuplicateItemException e)
    {
    	logcat.error(e.getMessage(),e);
    	throw new RuntimeException(e.toString());
    } // should never happen
    catch (ItemNotFoundException e)
    {
    	logcat.error(e.getMessage(),e);
    	throw new RuntimeException(e.toString());
    } // should never happen
  }

  private void initInternalArrayContainer(Policy policy)
  {
    PrimitiveList internalArray = PrimitiveList.createList(createServiceType(policy));
    for(int i = 0;i < Policy.MAX_SERVICES;++i)
    {
      // The field is used, not the parameter; the constructor assigns both the same value before
      // this runs.
      Service srv = new Service(this.policy);
      internalArray.add(srv);
      srv.setVetoableNameChangeListener(this);
    }
    Service defaultSvc = (Service)internalArray.get(0);
    defaultSvc.setUsed(true);
    // Slot 0 is pre-filled as the default service, with no parent (-1), so a new array always
    // starts with one used service.
    defaultSvc.name = DEFAULT_SERVICE_NAME;
    defaultSvc.parentServiceNumericId = -1;
    this.internalArrayContainer = internalArray;
  }


  private boolean isServiceReferencedInInternalArray(Service newService)
  {
    for(int svcIdx = 0;svcIdx < getInternalServiceArray().size();++svcIdx)
    {
      Service currentService = (Service)getInternalServiceArray().get(svcIdx);
      // Compares by identity so the same object is re-marked used, while a different object with
      // the same name reaches set and is rejected as a duplicate.
      if(currentService == newService)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * set a Service at a certein index.
   * @param serviceIndex the index we want to insert the Service to.
   * @param newService the Service we want to place in the array.
   * @return true is Service was added successfully.
   * @see  com.lorsaza.apps.engage.policy.Service
   */
  private boolean set(int serviceIndex,Service newService) throws DuplicateItemException
  {
    if(this.contains(newService))
    {
      throw new DuplicateItemException(newService.getName());
    }
    newService.setUsed(true);
    ((Service)getInternalServiceArray().get(serviceIndex)).setVetoableNameChangeListener(null);
    getInternalServiceArray().set(serviceIndex,newService);
    newService.setVetoableNameChangeListener(this);
    // Keeps the class service index equal to the slot position.
    newService.getClassService().setIndex(serviceIndex);
    return true;
  }

  protected void setPolicy(Policy policy)
  {
    this.policy = policy;
    for(int svcIdx=0;svcIdx < getInternalServiceArray().size();svcIdx++)
    {
      ((Service)getInternalServiceArray().get(svcIdx)).setPolicy(policy);
    }
  }

	public void vetoableChange(PropertyChangeEvent event)
			throws PropertyVetoException {
		// Vetoes a rename to a name already used by any used service.
		if (event.getPropertyName().equals("name"))
			if (contains((String) event.getNewValue()))
				throw new PropertyVetoException(
								"Service Array already contains a service named "
										+ event.getNewValue(), event);

	}

    protected ServiceList getClassServiceList() {
    	return classServiceList;
    }
    
    protected void setClassServiceList(ServiceList classServiceList) {
    	this.classServiceList = classServiceList;
    }
    
}
