package com.lorsaza.apps.engage.policy;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.common.UsableArrayElement;
import com.lorsaza.apps.engage.common.XMLFormatter;
import com.lorsaza.apps.engage.foundations.FullCollectionException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.policy.mutators.ClassificationMutator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Category;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class Service extends UsableArrayElement implements Serializable, Cloneable, Formattable {
	
	/**
	 * it should be used during object construction only
	 */
	private static final int DEFAULT_PARENT_INDEX = 0;
	
	/**
	 * it should be used during object construction only
	 */
	private static final int DEFAULT_SAMPLE_RATE = 10;
	
	private final class ServiceComparator implements Comparator {
		/**
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(Object o1, Object o2) {
			Service s1 = (Service) o1;
			String n1 = getNameForSorting(s1);

			Service s2 = (Service) o2;
			String n2 = getNameForSorting(s2);

			return n1.compareTo(n2);
		}

		private String getNameForSorting(Service service) {
			// If the service name starts with "Other" then we want it last
			// in the list.
			// We prepend a bunch of high char codes (~) since we want to make
			// double sure they appear later than all the other service names
			// in the list.
			String name = service.getName();
			if (name.startsWith("Other")) {
				name = "~~~" + name;
			}
			// We need to do the same thing for "Behavioral" so that it appears
			// before "Other..." but after all the other protocols
			if (name.startsWith("Behavioral")) {
				name = "~~" + name;
			}
			
			// the element list is accessed here; its size is not used
			service.getServiceElements().size();
			return name;
		}
	}
	private static Category logcat = Category.getInstance(Service.class);
	private static final int NO_COUNTER_ALLOCATED = -1;
	
	/**
	 * Walks up the parent chain starting at <code>service</code> until it finds a service that
	 * owns an exclusive counter for <code>accScope</code> or reaches the default service.
	 * @return the nearest service owning the counter
	 */
	public static Service findNearestAncestorWithExclusiveCounter(Policy policy, Service service, AccountingScope accScope, String parentName, boolean subsCounterExclusice) {
		if (null == service) {
			throw new NullPointerException("service cannot be null");
		}
		// Recursion stops at the first service that has its own counter for this scope or at the
		// default service. Every chain must reach one of these, otherwise the loop has no end.
		if (service.isDefaultService() || subsCounterExclusice) {
			return service;
		}
		try {
			// recursive here
			Service parentService = policy.getServiceList().getService(parentName);
			// Each step passes the parent's own parent name and its own exclusivity, so the walk
			// follows the stored hierarchy above the first hop.
			return findNearestAncestorWithExclusiveCounter(policy, parentService, accScope, 
											parentService.getParentName(), parentService.isCounterExclusive(accScope));
		} catch(ItemNotFoundException e) {
			// this should never happen 
			logcat.error(e.getMessage(), e);
			throw new RuntimeException(e.toString());
		}
	}

	//----------------------------------------------------------------------------------------------------------------
	
	/**
	 * Returns the hypothetical name of the counter of given <code>service</code> as if this service would
	 * have parent pointer pointing <code>parentName</code> and this service.{}CounterExlusive (per accScope)
	 * property has value <code>counterExclusice</code>.
	 * @param policy 
	 * @param service
	 * @param accScope
	 * @param parentName
	 * @param counterExclusice
	 * @return hypothetical counter name
	 */
	public static String generatetHypotheticalCounterName(Policy policy, Service service, AccountingScope accScope, String parentName, boolean counterExclusice) {
		return generatetHypotheticalCounterName(policy, service, accScope, parentName, counterExclusice, "");
	}
	
	//----------------------------------------------------------------------------------------------------------------

	/**
	 * Returns the hypothetical name of the counter of given <code>service</code>
	 * as if this counterExclusice (per accScope) property has value <code>counterExclusice</code>
	 * and all other service related parameters are not modified.
	 * @param policy 
	 * @param service
	 * @param accScope
	 * @param counterExclusice
	 * @param counterSuffix
	 * @return hypothetical counter name
	 */
	public static String generatetHypotheticalCounterName(Policy policy, Service service, AccountingScope accScope, String parentName, boolean counterExclusice, String counterSuffix) {
		Service counterOwnerService = findNearestAncestorWithExclusiveCounter(policy, service, accScope, parentName, counterExclusice);
		String counterOwnerServiceName = counterOwnerService.getName();
		// An empty owner name marks a service built with the no-argument-name constructor, which
		// is what the default service resolves to here.
		if (counterOwnerServiceName.length() == 0) {
			// No parent exist that exclusively owns the sub counter. In this case, a service with no parent
			// would exclusively own the sub counter.
			return createCounterName("<new Service>", false, counterSuffix);
		} else {
			// A parent exists in the ancestry that exclusively owns the sub counter.
			return createCounterName(counterOwnerServiceName, !counterOwnerService.childrenHaveExclusiveCounters(accScope), counterSuffix);
		}
	}
	
	//================================================================================================================

	private static String createCounterName(String counterOwnerServiceName, boolean counterOwnerIsShared, String counterSuffix) {
		// The result is the owner name, then the suffix, then an optional "*". For example, "Mail"
		// with suffix "_x" and shared true gives "Mail_x*".
		return counterOwnerServiceName + counterSuffix + (counterOwnerIsShared  ? "*" : "");
	}
	


	//================================================================================================================

	/**
	 * Description of the service
	 */
	private String description;
	
	/**
	 * policy parent
	 */
	private transient Policy policy;
	
	private int sampleRate;
	

	protected int globalCounterIndex;
	
	/**
	 * the name; all the associated packages must use this name
	 */
	protected String name;

	
	protected int parentServiceNumericId;
	
	protected int subsCounterIndex;
	
	private VetoableChangeListener vetoableNameChangeListener;
	private com.cisco.scasbb.backend.classification.Service classService;

	//================================================================================================================

	public Service(Policy policy) {
		// This constructor skips name validation so that an empty-named placeholder can be built.
		// clone relies on it.
		this(policy, "", "", DEFAULT_SAMPLE_RATE, false);
	}
	

	//================================================================================================================

	public Service(Policy policy, String name, String description, int sampleRate) {
		this(policy, name, description, sampleRate, true);
	}
	
	//================================================================================================================

	private Service(Policy policy, String name, String description, int sampleRate, boolean checkName) {
		if (checkName) {
			validateServiceName(name);
		}
		
		this.policy = policy;
		this.name = name;
		this.description = description;

		this.sampleRate = sampleRate;
		// -1 means no counter is allocated. A service starts out sharing an ancestor's counter
		// until allocateCounter is called.
		this.globalCounterIndex = NO_COUNTER_ALLOCATED;
		this.subsCounterIndex = NO_COUNTER_ALLOCATED;

		this.parentServiceNumericId = DEFAULT_PARENT_INDEX;
		
		//initialize the emf service object with everything we have here now
		classService = ClassificationFactory.eINSTANCE.createService();
		classService.setName(name);
	}
	
	//================================================================================================================
	
	/**
	 * Allocates a counter with specified accScope
	 * @param accScope
	 * @throws FullCollectionException
	 */
	public void allocateCounter(AccountingScope accScope) 
	throws FullCollectionException {
		// Calling this again on a service that already owns a counter does nothing and leaves the
		// existing index in place.
		if (getCounterIndex(accScope) != NO_COUNTER_ALLOCATED) {
			// TODO: Should we throw an excpetion instead?
			return;
		}
		ServiceArray serviceArray = policy.getServiceList();
		// The service array reports -1 when every counter index for this scope is taken, and that
		// case is turned into a FullCollectionException.
		int counterIndex = serviceArray.getNextFreeCounterId(accScope);
		if (counterIndex == NO_COUNTER_ALLOCATED) {
			throw new FullCollectionException(accScope.getName() + " counters");
		}
		setCounterIndex(accScope, counterIndex);
	}
	
	//================================================================================================================
	
	/**
	 * @return A copy of this service
	 */
	public Object clone() {
		// special cloning here in order to be able to put the right value into cloned object counters
		Service obj = new Service(this.policy);
		
		obj.name = name;
		obj.setUsed(isUsed());
		if (isUsed()) {
			obj.classService = EcoreUtil.copy(classService);
		}

		obj.description = description;
		obj.sampleRate = sampleRate;
	
		// Counter indices are copied as they are, so the clone and the original point at the same
		// counter indices.
		obj.globalCounterIndex = getCounterIndex(AccountingScope.GLOBAL);
		obj.subsCounterIndex = getCounterIndex(AccountingScope.SUBSCRIBER);
		
		obj.parentServiceNumericId = parentServiceNumericId;

		obj.setPolicy(this.policy);
		return obj;
	}
	
	//================================================================================================================
	
	/**
	 * Use with caution! Does not check if the counter is used by other services.
	 * @param accScope
	 */
	public void freeCounter(AccountingScope accScope) {
		// The index is reset to -1, after which this service resolves to its nearest ancestor's
		// counter.
		setCounterIndex(accScope, NO_COUNTER_ALLOCATED);
	}
	
	//================================================================================================================

	/**
	 * Used to initialize an instance of this class from a stream previously populated through the export 
	 * of a database object
	 * @see Formattable#fromStream(java.io.BufferedReader, com.lorsaza.apps.engage.common.Formatter)
	 */
	public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
		// Read order must match the order written by toStream, because each parse consumes the
		// next element of the stream.
		f.readChildSeparator(in); // remove child start
		
		// read used field
		super.fromStream(in, f, "used");
		if (isUsed()) {
			// read parameters of a used slot			
			name = BasicObject.parseStringValue(in, f, "name");
			description = BasicObject.parseStringValue(in, f, "description");
				
			XMLFormatter xmlf = (XMLFormatter) f;
			float pqbFormat = xmlf.getPqbFormat();
			
			// Formats below 30000 carry the classification data inline, so it is parsed into a new
			// EMF service here. Newer formats leave classService as it is.
			if (pqbFormat < 30000) {
				//.pqb importing files pre-30
				ClassificationMutator classMutator = new ClassificationMutator(this.policy.getClassificationCfg());
				classService = classMutator.createAndParseService(name, in, xmlf);
				
				// fix numeric ids as well. Must shift by one place on versions below 10
				classService.setIndex((pqbFormat < 10 ? 1 : 0) + this.getNumericId());
			}
			sampleRate = BasicObject.parseIntValue(in, f, "sample_rate");

			parentServiceNumericId = BasicObject.parseIntValue(in, f, "parent_Service_index");

			// the child service indexes are read for .pqb files but not used
			if (pqbFormat < 0xb) {
			    xmlf.readElement(in, "child_Services_indexes");
			    //skip new parameters element for .pqb files
			    xmlf.readElement(in, "new_parameters");
			}
			
			// Counter indices are read only for formats above 0xb. Format 0xb itself neither reads
			// nor skips extra elements, and it gets new counters allocated.
			if (pqbFormat > 0xb) {
				globalCounterIndex = BasicObject.parseIntValue(in, f, "global_counter_index");
				subsCounterIndex = BasicObject.parseIntValue(in, f, "subs_counter_index");
			} else {
				// For legacy format we will allocate counters.
				try {
					allocateCounter(AccountingScope.GLOBAL);
					allocateCounter(AccountingScope.SUBSCRIBER);
				} catch (FullCollectionException e) {
					//We expect this to never happen.
					logcat.error(e.getMessage(), e);
					throw new RuntimeException(e.toString());
				}
			}
		}
	}
	
	//================================================================================================================

	/**
	 * Returns the actual counter index for this service even if the counter is allocated
	 * for some other service in the hierarchy.
	 * @param accScope
	 * @return counter index of the nearest service in the hierarchy that owns an exclusive counter
	 */
	public int getActualCounterIndex(AccountingScope accScope) {
		Service ancestorWithExclusiveCounter = findNearestAncestorWithExclusiveCounter(policy, this, accScope,  getParentName(), isCounterExclusive(accScope));
		return ancestorWithExclusiveCounter.getCounterIndex(accScope);
	}
	

	//================================================================================================================
	
	/**
	 * @return an array consisting of the services that are children of this one in the policy hierarchy
	 */
	public Service[] getChildrenServices() {
		// Children are ordered by ServiceComparator, which sorts by name only, so two children
		// with the same name collapse into one entry.
		SortedSet list = new TreeSet(new ServiceComparator());

		Iterator iter = policy.getServiceList().iterator();
		while (iter.hasNext()) {
			Service otherService = (Service) iter.next();
			// A child is any service in the list whose stored parent id equals this service's
			// current position in the service list. Moving a service to a new index changes which
			// services count as its children.
			if (otherService.getParentServiceNumericId() == getNumericId()) {
				list.add(otherService);
			}
		}
		return (Service[])list.toArray(new Service[0]);
	}
	
	//================================================================================================================
	
	public int getCounterIndex(AccountingScope accScope) {
		if (accScope == AccountingScope.GLOBAL) {
			return globalCounterIndex;
		} else {
			return subsCounterIndex;
		}
	}

	public String getCounterName(AccountingScope accScope) {
		return generatetHypotheticalCounterName(policy, this, accScope, getParentName(), isCounterExclusive(accScope));
	}


	
	//================================================================================================================

	public String getDescription() {
		return description;
	}

	//================================================================================================================

	public String getName() {
		return name;
	}
	
	//================================================================================================================

	/**
	 * @return service numeric id
	 */
	public int getNumericId() {
		ServiceArray serviceArray = policy.getServiceList();
		// The numeric id is not stored. It is this service's position in the policy's internal
		// service array, or -1 when the service is not in that array.
		return serviceArray.getInternalServiceArray().indexOf(this);
	}
	
	//================================================================================================================

	/**
	 * Sets the numeric ID of this service.
	 *
	 * @param newId overrides the numeric ID of this service
	 * @throws ItemNotFoundException if requested service value is not found
	 */
	public void setNumericId(int newId) throws ItemNotFoundException {
		policy.getServiceList().setServiceIndex(this.name, newId);
	}

	
	//================================================================================================================
	public String getParentName() {
		// The default service has no parent, and callers receive null here.
		if (isDefaultService()) {
			return null;
		}
		try {
			// The stored parent id is resolved by position, so it stays valid only while services
			// are not moved within the array.
			return policy.getServiceList().getAt(getParentServiceNumericId()).getName();
		} catch (ItemNotFoundException e) {
			//We expect this to never happen.
			logcat.error(e.getMessage(), e);
			throw new RuntimeException(e.toString());
		}
	}

	//================================================================================================================

	public int getParentServiceNumericId() {
		return parentServiceNumericId;
	}
	

	//================================================================================================================
	
	public int getSampleRate() {
		return sampleRate;
	}
	
	//================================================================================================================


	public List getServiceElements() {
		return classService.getServiceElements();
	}
	
	public List getServiceElementsAndChildrenServiceElements() {
		ArrayList services = new ArrayList();
		services.add(this);
		ArrayList serviceElements = new ArrayList();
		getRecursiveServiceElementsAndChildrenServiceElements(serviceElements, services);
		return serviceElements;
	}

	//================================================================================================================

	private void getRecursiveServiceElementsAndChildrenServiceElements(List serviceElements, List services) {
		serviceElements.addAll(getServiceElements());
		Service[] childrenServices = getChildrenServices();
		for (int i = 0; i < childrenServices.length; i++) {
			Service ser = childrenServices[i];
			// The visited list stops a service from being walked twice when a parent cycle exists.
			// A service's own elements are still added before its children are checked.
			if (!services.contains(ser)) {
				services.add(ser);
				ser.getRecursiveServiceElementsAndChildrenServiceElements(serviceElements, services);
			}
		}
	}


	//================================================================================================================
	
	public boolean isCounterExclusive(AccountingScope accScope) {
		if (getCounterIndex(accScope) != NO_COUNTER_ALLOCATED) {
			return true;
		}
		return false;
	}
	
	//================================================================================================================

	/**
	 * @return true if this is the default service for the policy
	 */
	public boolean isDefaultService() {
		// The containment check comes first because getNumericId returns -1 for a service outside
		// the list, and only the service at position 0 is the default.
		if (policy.getServiceList().contains(this)) {
			if (getNumericId() == 0) {
				return true;
			}
		}
		return false;
	}
	

	//================================================================================================================
	
	public boolean isGlobalCounterExclusice() {
		return isCounterExclusive(AccountingScope.GLOBAL);
	}
	
	//================================================================================================================
	
	public boolean isSubsCounterExclusice() {
		return isCounterExclusive(AccountingScope.SUBSCRIBER);
	}
	
	//================================================================================================================

	
	//================================================================================================================
	
	/**
	 * Moves the counter of this service to a new index.
	 * @param newIndex
	 * @throws DuplicateItemException if the index is already taken
	 * @throws ItemNotFoundException if this service does not have a counter allocated.
	 * @throws UnsupportedOperationException if this is the default Service
	 */
	public void moveCounter(AccountingScope accScope, int newIndex)
	throws DuplicateItemException, ItemNotFoundException {
		if (isDefaultService()) {
			throw new UnsupportedOperationException ("moveCounter," + getName());
		}
		int counterIndex = getCounterIndex(accScope);
		if (counterIndex == NO_COUNTER_ALLOCATED) {
			throw new ItemNotFoundException("no counter allocated for this service");
		}
		// Moving a counter to the index it already has is accepted without checking availability.
		if (counterIndex == newIndex) {
			return;
		}
		List availableCounterIndices = policy.getServiceList().getAvailableCounterIndices(accScope);
		// Only indices the service list reports as free are accepted. Any other index, including
		// one held by another service, is rejected as a duplicate.
		if (availableCounterIndices.contains(new Integer(newIndex))) {
			setCounterIndex(accScope, newIndex);
		} else {
			throw new DuplicateItemException(accScope.getName() + "," + newIndex);
		}
	}


	
	public void setDescription(String newDescription) {
		if (isDefaultService()) {
			throw new UnsupportedOperationException("defaut service description cannot be changed");
		}
		description = newDescription;
	}
	
	//================================================================================================================
	
	/**
	 * Renames this service. The default service cannot be renamed and its name is reserved.
	 * @param newName
	 * @throws DuplicateItemException if the rename is vetoed
	 */
	public void setName(String newName) throws DuplicateItemException {
		// The reserved name is checked before the default-service check, so any service is refused
		// this name.
		if (newName != null && newName.equals("Default Service")) {
			throw new IllegalArgumentException("Default Service is reserved");
		}
		if (isDefaultService()) {
			throw new UnsupportedOperationException("defaut service cannot be renamed");
		}

		internalSetName(newName);
	}
	
	//================================================================================================================

	public void setParentServiceByName(String parentservicename) throws ItemNotFoundException {
		setParentServiceByNumericId(getParentServiceNumericIdByParentServiceName(parentservicename));
	}
	
	//================================================================================================================

	public void setParentServiceByNumericId(int parentServiceNumericId) 
	throws ItemNotFoundException {
		if (isDefaultService()) {
			throw new UnsupportedOperationException("default service cannot have a parent");
		}
		ServiceArray serviceArray = policy.getServiceList();
		Service parentService = serviceArray.getAt(parentServiceNumericId);
		// The parent slot must be in use. An index outside the array raises ItemNotFoundException
		// from getAt.
		if (parentService.isUsed() != true) {
			throw new IllegalArgumentException("specified service is not a valid parent");
		}
		this.parentServiceNumericId = parentServiceNumericId;
	}
	
	//================================================================================================================

	public void setSampleRate(int newSampleRate) {
		this.sampleRate = newSampleRate;
	}

	//================================================================================================================
	
	public void setUsed(boolean newUsed) {
		// The default slot may be set to used but never cleared.
		if (!newUsed && isDefaultService()) {
			throw new IllegalArgumentException("the slot for the default service is always used");
		}
		super.setUsed(newUsed);
	}

	//================================================================================================================
	
	/**
	 * Used to export the object to a stream so that it can be later reconstructed
	 * @see com.lorsaza.apps.engage.common.Formattable#toStream(java.io.PrintStream, com.lorsaza.apps.engage.common.Formatter)
	 */
	public void toStream(PrintStream out, Formatter f) {
		// The fields written here must stay in the same order that fromStream reads them.
		f.writeChildSeparator(out); // open tag
		super.toStream(out, "used");
		if (isUsed()) {
			BasicObject.formatValue(out, name, "name");
			BasicObject.formatValue(out, description, "description");
			BasicObject.formatValue(out, sampleRate, "sample_rate");
			BasicObject.formatValue(out, parentServiceNumericId, "parent_Service_index");
			// Counter indices are always written, so files produced here take the branch above 0xb
			// on import.
			BasicObject.formatValue(out, globalCounterIndex, "global_counter_index");
			BasicObject.formatValue(out, subsCounterIndex, "subs_counter_index");
		}
	}
	
	//================================================================================================================

	public String toString() {
		return  "Service [name=" + name + "; id=" + getNumericId() + "; parent=" + getParentServiceNumericId() + "]";
	}
	
	//================================================================================================================
	
	/**
	 * @param accScope
	 * @return true if all child services of this service
	 *         have exclusive counters
	 */
	private boolean childrenHaveExclusiveCounters(AccountingScope accScope) {
		Service[] childrenServices = getChildrenServices();
		for (int childIdx = 0; childIdx < childrenServices.length; childIdx++) {
			Service service = childrenServices[childIdx];
			if (!service.isCounterExclusive(accScope)) {
				return false;
			}
		}
		return true;
	}

	//================================================================================================================
	
	/**
	 * Returns the parent Service's ID by name
	 * 
	 * @param newParentServiceName
	 */
	private int getParentServiceNumericIdByParentServiceName(String newParentServiceName) {
		ServiceArray serviceArray = policy.getServiceList();
		return serviceArray.getIndexOfItem(newParentServiceName);
	}
	
	//================================================================================================================

	private void validateServiceName(String newName) {
		if (newName == null || newName.length() == 0) {
			logcat.error("Illegal empty Service name");
			throw new IllegalArgumentException("Illegal empty Service name");
		}
	}
	
	//================================================================================================================

	/**
	 * internal function to set the service's Name
	 * @param newName
	 * @throws DuplicateItemException
	 */
	protected void internalSetName(String newName) throws DuplicateItemException {
		
		validateServiceName(newName);
		
		// Renaming to the current name returns before the listener is notified or the packages are
		// touched.
		if (newName.equals(this.getName())) {
			return;
		}
		
		try {
			if (vetoableNameChangeListener != null) {
				PropertyChangeEvent nameChangeEvent = new PropertyChangeEvent(this, "name", this.getName(), newName);
				// The listener can veto the rename by throwing, and the veto is reported as a
				// DuplicateItemException before any state changes.
				vetoableNameChangeListener.vetoableChange(nameChangeEvent);				
			}
		} catch (PropertyVetoException e) {
			throw new DuplicateItemException(e.getMessage());
		}

		String oldName = this.name;
		this.name = newName;
		// The EMF service name is kept in step with this name.
		classService.setName(this.name);
		
		// rename associated package pointers
		ServiceArray serviceArray = policy.getServiceList();
		// Package references are renamed only when the service list already finds the new name,
		// meaning this service is registered in the list.
		if (serviceArray.contains(newName)) {
			PackageArray packageArray = policy.getPackageList();
			packageArray.renameServiceName(oldName, newName);
		}
	}
	

	protected void setPolicy(Policy newPolicy) {
		this.policy = newPolicy;
	}
	
	//================================================================================================================

	protected void setValueFrom(Service other) {
		// The EMF service and the counter indices are not copied. Since setUsed is called,
		// clearing the flag on the default slot throws.
		this.name = other.name;

		this.description = other.description;
		this.sampleRate = other.sampleRate;
		this.parentServiceNumericId = other.parentServiceNumericId;
		this.setUsed(other.isUsed());
	}
	
	/**
	 * Sets the counter index of this service. 
	 * @param newIndex
	 */
	void setCounterIndex(AccountingScope accScope, int newIndex) {
		// Any scope other than GLOBAL is treated as the subscriber scope.
		if (accScope == AccountingScope.GLOBAL) {
			globalCounterIndex = newIndex;
		} else {
			subsCounterIndex = newIndex;
		}
	}

	/**
	 * @param vetoableNameChangeListener The vetoableNameChangeListener to set.
	 */
	public void setVetoableNameChangeListener(VetoableChangeListener vetoableNameChangeListener) {
		this.vetoableNameChangeListener = vetoableNameChangeListener;
	}


	public Policy getPolicy() {
		return policy;
	}


	protected com.cisco.scasbb.backend.classification.Service getClassService() {
		return classService;
	}


	protected void setClassService(
			com.cisco.scasbb.backend.classification.Service classService) {
		this.classService = classService;
	}



}
