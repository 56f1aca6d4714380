/*
 * Edits a policy's classification model in place and manages a jar file that must hold the class
 * named by DPI_UPGRADE_CLASS. The add, rename and delete helpers look up flavors, zones,
 * signatures, protocols and services by name or index. They reject duplicates or missing items,
 * and can move an existing item to another index so a new one can take its slot. Every failure
 * path appends a message to the shared static errorMessages list, which callers read back with
 * getLastErrorMessage or getErrorMessages and empty with clearErrorMessages. The jar helpers
 * resolve one versioned path in the user's home folder, fill it from a given file or from a
 * bundled resource, and check it by loading the upgrade class through a class loader built on that
 * path.
 */
package com.lorsaza.apps.engage;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;
import com.cisco.scasbb.backend.classification.IndexedObject;
import com.cisco.scasbb.backend.classification.InitiatingSide;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.ProtocolList;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.SignatureList;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.mng.ProtocolsManager;
import com.cisco.scasbb.backend.classification.util.ClassificationModelHelper;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.foundations.FullCollectionException;
import com.lorsaza.apps.engage.policy.AccountingScope;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceArray;
import com.lorsaza.apps.framework.commons.NamedObject;
import com.lorsaza.apps.framework.commons.PortRange;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * All members are static, so the class works as a set of helpers over a Policy passed into each
 * call, and every call shares one error list.
 */
public abstract class UpgradeApiUtils {
	
	/**
	 * The environment variable dpiExists reads; any value other than "true" (in any letter case)
	 * stops it from extracting the bundled jar.
	 */
	private static final String DPI_UPGRADE_ENVIRONMENT_PROPERTY = "DPI_UPGRADE";

	/**
	 * Shared by every call on every policy, this list only grows: each failure appends its text,
	 * and only clearErrorMessages empties it, so callers should clear it before a batch of calls
	 * they mean to inspect.
	 */
	static ArrayList<String> errorMessages = new ArrayList<String>();
	/**
	 * validateDpiJar loads this class from the jar, and getDpiUpgradeClassName exposes it.
	 */
	private static final String DPI_UPGRADE_CLASS	= "com.lorsaza.dpi.UpgradeApi";
	private static Category logcat = Category.getInstance(UpgradeApiUtils.class);

	/**
	 * Exclusive upper bound for flavor indices: createIndexMap(MAX_FLAVORS_FLAVORS) yields
	 * candidates 1 through 999.
	 */
	private static final int MAX_FLAVORS_FLAVORS = 1000;
	
	/**
	 * The only flavorType value the six-argument addFlavor accepts; any other value throws
	 * IllegalArgumentException.
	 */
	public static final int HTTP_URL_FLAVOR_TYPE = 2001;
	
	/**
	 * Callers pass these three codes to addServiceElement, which maps them to the either-side,
	 * network-side and subscriber-side InitiatingSide literals and rejects any other int.
	 */
	public static final int SERVICE_ELEMENT_INITIATING_SIDE_BOTH = 3001;
	public static final int SERVICE_ELEMENT_INITIATING_SIDE_NETWORK = 3002;
	public static final int SERVICE_ELEMENT_INITIATING_SIDE_SUBSCRIBER = 3003;

	/**
	 * Exclusive upper bound for zone indices, so getFreeZoneIndex chooses from 1 through 19999.
	 */
	private static final int MAX_ZONES = 20000;


	/**
	 * Builds the full candidate set 1..MAX_ZONES-1 and removes each index already held by a zone.
	 * The result is the first remaining key in HashMap iteration order, which is not guaranteed to
	 * be the lowest free one. Indices outside the candidate range never shrink the set. When every
	 * candidate is taken, the method records a message and throws IndexOutOfBoundsException.
	 */
	public static int getFreeZoneIndex(Policy policy) {
		List zones = null;
		Iterator iterator = null;
		int index = 0;

		zones = policy.getClassificationCfg().getZoneList().getZones();
		HashMap map = createIndexMap(MAX_ZONES);

		iterator = zones.iterator();
		while (iterator.hasNext()) {
			Zone zone = (Zone)iterator.next();
			index = zone.getIndex();
			Integer indexObj = new Integer(index);
			map.remove(indexObj);
		}

		if (map.isEmpty()) {
			String errMsg = "No zone index available";
			errorMessages.add(errMsg);
			throw new IndexOutOfBoundsException(errMsg);
		}

		Integer indexObj = (Integer) map.values().iterator().next();
		return indexObj.intValue();
	}

	
	/**
	 * Chooses a free index first, so the four-argument path never needs to move an existing
	 * flavor. The index search and the later duplicate-name check read the same flavor list in
	 * turn.
	 */
	public static boolean addFlavor(Policy policy, String name, int flavorType, String[] params) throws IndexOutOfBoundsException, ApplyException, DuplicateItemException, IllegalArgumentException {
		int newindex = getFreeFlavorIndex(policy);
		return addFlavor(policy,name,flavorType,newindex,params);
	}
	/**
	 * Uses the same method as getFreeZoneIndex over flavors, with candidates 1..999. For example,
	 * with flavors at 1 and 3, the set left over is {2, 4, ..., 999}, and one of those is
	 * returned.
	 */
	public static int getFreeFlavorIndex(Policy policy) {
		List flavors = null;
		Iterator iterator = null;
		int index = 0;

		flavors = policy.getClassificationCfg().getFlavorList().getFlavors();
		HashMap map = createIndexMap(MAX_FLAVORS_FLAVORS);

		iterator = flavors.iterator();
		while (iterator.hasNext()) {
			Flavor flavor = (Flavor)iterator.next();
			index = flavor.getIndex();
			Integer indexObj = new Integer(index);
			map.remove(indexObj);
		}

		if (map.isEmpty()) {
			String errMsg = "No flavor index available";
			errorMessages.add(errMsg);
			throw new IndexOutOfBoundsException(errMsg);
		}

		Integer indexObj = (Integer) map.values().iterator().next();
		return indexObj.intValue();
	}

	
	/**
	 * Maps each Integer in 1..maxIndex-1 to itself. Callers remove used indices, so whatever is
	 * left is the free set, and 0 is never offered.
	 */
	private static HashMap createIndexMap(int maxIndex) {
		HashMap map = new HashMap();

		for (int i = 1; i < maxIndex; i++) {
			Integer index = new Integer(i);
			map.put(index,index);
		}
		return map;
	}


	/**
	 * Lets the caller ask for a specific index even when it is taken. In that case a free index is
	 * chosen as replaceIndex and passed on, so the flavor already holding the index is moved
	 * there.
	 */
	public static boolean addFlavor(Policy policy, String name, int flavorType, int index, String[] params) throws IndexOutOfBoundsException, ApplyException, DuplicateItemException, IllegalArgumentException {
		List flavors = null;
		Iterator iterator = null;
		boolean indexIsUsed = false;

		// Stays -1 when the requested index is free. The six-argument overload then finds no
		// flavor at that index and moves nothing.
		int replaceIndex = -1;
		flavors = policy.getClassificationCfg().getFlavorList().getFlavors();
		HashMap map = createIndexMap(MAX_FLAVORS_FLAVORS);

		iterator = flavors.iterator();
		while (iterator.hasNext()) {
			Flavor flavor = (Flavor)iterator.next();
			int flavorIndex = flavor.getIndex();
			Integer indexObj = new Integer(flavorIndex);
			map.remove(indexObj);
			if (flavorIndex == index) {
				indexIsUsed = true;
			}
		}

		// Example: flavors sit at 1 and 3 and the request is for 3. The set left over starts from
		// {2, 4..999}, replaceIndex becomes one of those, the old flavor 3 moves to it, and the
		// new flavor takes 3.
		if (indexIsUsed) {
			if (map.isEmpty()) {
				String errMsg = "No flavor index available";
				errorMessages.add(errMsg);
				throw new IndexOutOfBoundsException(errMsg);
			}
			Integer indexObj = (Integer) map.values().iterator().next();
			replaceIndex = indexObj.intValue();
		}

		return addFlavor(policy,name,flavorType,index,replaceIndex,params);
	}


	/**
	 * A single pass over the flavors does three things. It throws DuplicateItemException as soon
	 * as a name matches, before anything has changed. It remembers the flavor holding index, and
	 * it notes whether replaceIndex is already used.
	 */
	public static boolean addFlavor(Policy policy, String name, int flavorType, int index, int replaceIndex, String[] params) throws ApplyException, DuplicateItemException, IllegalArgumentException {
		List flavors = null;
		Iterator iterator = null;
		Flavor flavorWithIndex = null;

		flavors = policy.getClassificationCfg().getFlavorList().getFlavors();

		boolean replaceIndexTaken = false;

		iterator = flavors.iterator();
		while (iterator.hasNext()) {
			Flavor flavor = (Flavor)iterator.next();

			if (flavor.getName().equals(name)) {
				String errMsg = "Flavor "+ flavor.getName() + " already exists";
				errorMessages.add(errMsg);
				throw new DuplicateItemException(errMsg);
			}

			int flavorIndex = flavor.getIndex();
			if (flavorIndex == index) {
				flavorWithIndex = flavor;
			}
			if (flavorIndex == replaceIndex) {
				replaceIndexTaken = true;
			}
		}

		// Clears the requested slot by renumbering the current holder to replaceIndex. This
		// happens before the flavor type and parameter count are checked, so the renumbering stays
		// in place if those checks throw.
		if (flavorWithIndex != null) {
			if (replaceIndexTaken) {
				String errMsg = "Replace Index " + replaceIndex +" is taken";
				errorMessages.add(errMsg);
				throw new DuplicateItemException(errMsg);
			}
			flavorWithIndex.setIndex(replaceIndex);
		}

		ClassificationFactory cFactory = ClassificationFactory.eINSTANCE;

		switch (flavorType) {
		case HTTP_URL_FLAVOR_TYPE:
			// The four params are, in order, host suffix, URI prefix, URI suffix and params
			// prefix. Any other count is logged, recorded and rejected before a flavor is created.
			if (params.length != 4) {
				errorMessages.add("HTTP URL Flavor requires 4 params and not " + params.length);
				logcat.error("HTTP URL Flavor requires 4 params and not " + params.length );
				throw new IllegalArgumentException("HTTP URL Flavor requires 4 params and not " + params.length);
			}
			Flavor httpUrlFlavor = cFactory.createFlavor(FlavorType.HTTP_URL_LITERAL);
			httpUrlFlavor.setName(name);
			httpUrlFlavor.setIndex(index);
			// One HTTP URL item is created, added to the new flavor and then filled from params.
			// The flavor joins the policy's list only after all four values are set.
			HttpUrlFlavorItem urlItem = (HttpUrlFlavorItem)cFactory.createFlavorItem(FlavorType.HTTP_URL_LITERAL);
			httpUrlFlavor.getFlavorItems().add(urlItem);

			urlItem.setHostSuffix(params[0]);
			urlItem.setUriPrefix(params[1]);
			urlItem.setUriSuffix(params[2]);
			urlItem.setParamsPrefix(params[3]);
			flavors.add(httpUrlFlavor);
			break;
		default:
			String errMsg = "Illegal flavor type " + flavorType;
			errorMessages.add(errMsg);
			throw new IllegalArgumentException(errMsg);
		}
		return true;
	}

	/**
	 * Works like the six-argument addFlavor, but for zones and with no type check. A name clash
	 * throws during the scan. If index is held, that zone moves to replaceIndex, unless
	 * replaceIndex is also held, in which case it throws. The new zone then takes index. With
	 * index free, replaceIndex is ignored.
	 */
	public static boolean addZone(Policy policy, String name, int index, int replaceIndex) throws DuplicateItemException {		
		List zones = null;
		Iterator iterator = null;
		Zone zoneWithIndex = null;

		zones = policy.getClassificationCfg().getZoneList().getZones();

		boolean replaceIndexTaken = false;

		iterator = zones.iterator();
		while (iterator.hasNext()) {
			Zone zone = (Zone)iterator.next();

			if (zone.getName().equals(name)) {
				String errMsg = "Zone "+ zone.getName() + " already exists";
				errorMessages.add(errMsg);
				throw new DuplicateItemException(errMsg);
			}

			int zoneIndex = zone.getIndex();
			if (zoneIndex == index) {
				zoneWithIndex = zone;
			}
			if (zoneIndex == replaceIndex) {
				replaceIndexTaken = true;
			}
		}

		if (zoneWithIndex != null) {
			if (replaceIndexTaken) {
				String errMsg = "Replace Index " + replaceIndex +" is taken";
				errorMessages.add(errMsg);
				throw new DuplicateItemException(errMsg);
			}
			zoneWithIndex.setIndex(replaceIndex);
		}

		ClassificationFactory cFactory = ClassificationFactory.eINSTANCE;
		Zone zone = cFactory.createZone();
		zone.setName(name);
		zone.setIndex(index);
		zones.add(zone);
		return true;

	}

	
	/**
	 * Returns false, with the error logged and recorded, when no signature has the name. Otherwise
	 * it clears references to the signature and returns the result of removing it from the list.
	 */
	public static boolean safeDeleteSignature(Policy policy, String name) {
		SignatureList signatureList = policy.getClassificationCfg().getSignatureList();
		NamedObject findByName = signatureList.findByName(name);
		if (findByName == null) {
			errorMessages.add("No signature named " + name);
			logcat.error("No signature named " + name );
			return false;
		}
		// References are cleared first, while the signature is still in the list and the container
		// chain above it is intact.
		removeReferences((EObject)findByName);
		return signatureList.getSignatures().remove(findByName);
	}


	/**
	 * Walks eContainer links up to the nearest ClassificationConfiguration. EMF's
	 * UsageCrossReferencer then finds every setting in that configuration's tree that points at
	 * the element, and ClassificationModelHelper.removeReferrers is given the whole collection.
	 */
	private static void removeReferences(EObject deletedElement) {
		EObject topContainer;
		// climb up to the enclosing classification configuration
		for (topContainer = deletedElement;
		topContainer != null && !(topContainer instanceof ClassificationConfiguration);
		topContainer = topContainer.eContainer()) {
		}
		Collection<EStructuralFeature.Setting> refferers = EcoreUtil.UsageCrossReferencer.find(
				deletedElement, topContainer);
		ClassificationModelHelper.removeReferrers(refferers);
	}

	/**
	 * Same as the name-based overload, but the lookup is by index through findByIndex.
	 */
	public static boolean safeDeleteSignature(Policy policy, int index) {
		SignatureList signatureList = policy.getClassificationCfg().getSignatureList();
		IndexedObject findByIndex = signatureList.findByIndex(index);
		if (findByIndex == null) {
			errorMessages.add("No signature with index " + index);
			logcat.error("No signature with index " + index );
			return false;
		}
		removeReferences((EObject)findByIndex);
		return signatureList.getSignatures().remove(findByIndex);
	}


	/**
	 * Fails softly (logs, records, returns false) both when the old name is missing and when the
	 * new name is already taken. The rename happens only after both checks pass, so a failed call
	 * changes nothing.
	 */
	public static boolean safeRenameSignature(Policy policy, String name, String newName) {
		SignatureList signatureList = policy.getClassificationCfg().getSignatureList();
		NamedObject findByName = signatureList.findByName(name);
		if (findByName == null) {
			errorMessages.add("No signature named " + name);
			logcat.error("No signature named " + name );
			return false;
		}
		NamedObject findByName2 = signatureList.findByName(newName);
		if (findByName2 != null) {
			errorMessages.add("Signature by the name " + newName + " exists");
			logcat.error("Signature by the name " + newName + " exists" );
			return false;
		}
		((Signature)findByName).setName(newName);
		return true;
	}


	/**
	 * Name and id are both checked for clashes before the signature is created. Either clash
	 * throws DuplicateItemException and leaves the list unchanged.
	 */
	public static boolean addSignature(Policy policy, String name, int signatureId) throws DuplicateItemException {
		SignatureList signatureList = policy.getClassificationCfg().getSignatureList();
		NamedObject findByName = signatureList.findByName(name);
		if (findByName != null) {
			errorMessages.add("Signature named " + name + " exists");
			throw new DuplicateItemException("Signature named " + name + " exists");
		}
		IndexedObject findByIndex = signatureList.findByIndex(signatureId);
		if (findByIndex != null) {
			errorMessages.add("Signature id " + signatureId + " exists");
			throw new DuplicateItemException("Signature id " + signatureId + " exists");
		}
		ClassificationFactory cFactory = ClassificationFactory.eINSTANCE;

		Signature signature = cFactory.createSignature();
		signature.setName(name);
		signature.setIndex(signatureId);
		signatureList.getSignatures().add(signature);
		return true;

	}


	/**
	 * True exactly when findByName on the policy's signature list returns an object.
	 */
	public static boolean doesSignatureExist(Policy policy, String name) {
		SignatureList signatureList = policy.getClassificationCfg().getSignatureList();
		NamedObject findByName = signatureList.findByName(name);
		if (findByName != null) {
			return true;
		}
		return false;
	}

	/**
	 * True exactly when findByIndex on the policy's signature list returns an object.
	 */
	public static boolean doesSignatureExist(Policy policy, int index) {
		SignatureList signatureList = policy.getClassificationCfg().getSignatureList();
		IndexedObject findByIndex = signatureList.findByIndex(index);
		if (findByIndex != null) {
			return true;
		}
		return false;
	}


	/**
	 * A missing source name throws ItemNotFoundException, but a taken target name only logs,
	 * records and returns false. Callers have to handle both outcomes.
	 */
	public static boolean renameService(Policy policy, String name,String newName) throws ItemNotFoundException, DuplicateItemException  {

		ServiceArray serviceList = policy.getServiceList();
		if (!serviceList.contains(name)) {
			String errMsg = "No service named " + name;
			errorMessages.add(errMsg);
			throw new ItemNotFoundException(errMsg);
		}
		if (serviceList.contains(newName)) {
			errorMessages.add("Service by the name " + newName + " exists");
			logcat.error("Service by the name " + newName + " exists" );
			return false;
		}
		Service service = serviceList.getService(name);
		service.setName(newName);
		return true;
	}


	/**
	 * A missing service produces a log entry, a recorded message and a false return.
	 * ItemNotFoundException is declared but is not thrown here.
	 */
	public static boolean safeDeleteService(Policy policy, String name) throws ItemNotFoundException {
		ServiceArray serviceList = policy.getServiceList();
		if (!serviceList.contains(name)) {
			errorMessages.add("No service named " + name);
			logcat.error("No service named " + name );
			return false;
		}
		serviceList.remove(name);
		return true;
	}


	/**
	 * A negative replaceIndex means no relocation is allowed, so a taken index with replaceIndex
	 * below 0 throws. With a free replaceIndex, the service at index is first moved there by name,
	 * and only then is the new service added and given index. For example, with index 5 held by
	 * "a" and replaceIndex 9 free, "a" moves to 9 and the new service takes 5.
	 */
	public static boolean addService(Policy policy, String name, int index, int replaceIndex) throws ApplyException, DuplicateItemException, ItemNotFoundException {
		ServiceArray serviceList = policy.getServiceList();
		if (serviceList.contains(name)) {
			errorMessages.add("Service named " + name + " exists");
			throw new DuplicateItemException("Service named " + name + " exists");
		}
		if (serviceList.isServiceIndexUsed(index)) {
			if (replaceIndex < 0 || serviceList.isServiceIndexUsed(replaceIndex)) {
				errorMessages.add("Service index " + index +" is taken and so is the replace index " + replaceIndex);
				throw new DuplicateItemException("Service index " + index +" is taken and so is the replace index " + replaceIndex);
			}
			Service ser = serviceList.getAt(index);
			String name2 = ser.getName();
			serviceList.setServiceIndex(name2,replaceIndex);
		}
		// The service must be in the array before setServiceIndex can address it by name.
		Service ser = new Service(policy);
		ser.setName(name);
		serviceList.add(ser);
		serviceList.setServiceIndex(name,index);
		return true;
	}




	/**
	 * Delegates with AccountingScope.GLOBAL. See setServiceCounter.
	 */
	public static boolean setServiceGlobalCounter(Policy policy, String name, int index) throws ApplyException, IllegalArgumentException, ItemNotFoundException, FullCollectionException, DuplicateItemException {
		return setServiceCounter(policy, AccountingScope.GLOBAL, name, index);
	}


	/**
	 * Delegates with AccountingScope.SUBSCRIBER. See setServiceCounter.
	 */
	public static boolean setServiceSubscriberCounter(Policy policy, String name, int index) throws ApplyException, IllegalArgumentException, ItemNotFoundException, FullCollectionException, DuplicateItemException {
		return setServiceCounter(policy, AccountingScope.SUBSCRIBER, name, index);
	}


	/**
	 * Throws IllegalArgumentException for an unknown service name. Otherwise it allocates a
	 * counter in the given scope and then moves it to index, so the move always acts on a counter
	 * that exists.
	 */
	private static boolean setServiceCounter(Policy policy, AccountingScope accountingScope, String name, int index) throws ApplyException, IllegalArgumentException, ItemNotFoundException, FullCollectionException, DuplicateItemException {
		if (accountingScope == AccountingScope.GLOBAL)
		{
		}
		ServiceArray serviceList = policy.getServiceList();
		if (!serviceList.contains(name)) {
			errorMessages.add("Service named " + name + " does not exist");
			throw new IllegalArgumentException("Service named " + name + " does not exist");
		}
		Service service = serviceList.getService(name);
		service.allocateCounter(accountingScope);
		service.moveCounter(accountingScope, index);
		return true;
	}


	/**
	 * Flavor, protocol and zone are optional: a null name leaves that link unset, while a name
	 * that matches nothing throws. Each lookup is a linear scan that takes the first exact name
	 * match. The side code must be one of the three SERVICE_ELEMENT_INITIATING_SIDE constants.
	 */
	public static boolean addServiceElement(Policy policy, String serviceName, String protocolName, String flavorName, String zoneName, int initiatingSide) throws ItemNotFoundException, IndexOutOfBoundsException, ApplyException, DuplicateItemException, IllegalArgumentException {
		ServiceArray serviceList = policy.getServiceList();
		ServiceElement newSrvElement = ClassificationFactory.eINSTANCE.createServiceElement();
		// The element is filled before the service is created or the element attached, so an
		// unknown name or an invalid side throws with the policy unchanged.
		if (flavorName != null) {
			Flavor flavor = null;
			List flavors = policy.getClassificationCfg().getFlavorList().getFlavors();
			Iterator i = flavors.iterator();
			while (i.hasNext()) {
				Flavor f1 = (Flavor)i.next();
				if (f1.getName().equals(flavorName)) {
					flavor = f1;
					break;
				}
			}
			if (flavor == null) {
				String errMsg = "Flavor " + flavorName + " does not exist";
				errorMessages.add(errMsg);
				throw new IllegalArgumentException(errMsg);
			}
			newSrvElement.setFlavor(flavor);
		}
		if (protocolName != null) {
			Protocol protocol = null;
			// Protocols are looked up in the classification configuration's protocol list, and the
			// first matching name wins.
			List protocols = policy.getClassificationCfg().getProtocolList().getProtocols();
			Iterator i = protocols.iterator();
			while (i.hasNext()) {
				Protocol p1 = (Protocol)i.next();
				if (p1.getName().equals(protocolName)) {
					protocol = p1;
					break;
				}
			}
			if (protocol == null) {
				String errMsg = "Protocol " + protocolName + " does not exist";
				errorMessages.add(errMsg);
				throw new IllegalArgumentException(errMsg);
			}
			newSrvElement.setProtocol(protocol);
		}
		if (zoneName != null) {
			Zone zone = null;
			List zones = policy.getClassificationCfg().getZoneList().getZones();
			Iterator i = zones.iterator();
			while (i.hasNext()) {
				Zone z1 = (Zone)i.next();
				if (z1.getName().equals(zoneName)) {
					zone = z1;
					break;
				}
			}
			if (zone == null) {
				String errMsg = "Zone " + zoneName + " does not exist";
				errorMessages.add(errMsg);
				throw new IllegalArgumentException(errMsg);
			}
			newSrvElement.setZone(zone);
		}
		switch (initiatingSide) {
		case SERVICE_ELEMENT_INITIATING_SIDE_BOTH:
			newSrvElement.setInitiatingSide(InitiatingSide.EITHER_SIDE_LITERAL);
			break;
		case SERVICE_ELEMENT_INITIATING_SIDE_NETWORK:
			newSrvElement.setInitiatingSide(InitiatingSide.NETWORK_SIDE_LITERAL);
			break;
		case SERVICE_ELEMENT_INITIATING_SIDE_SUBSCRIBER:
			newSrvElement.setInitiatingSide(InitiatingSide.SUBSCRIBER_SIDE_LITERAL);
			break;
		default:
			String errMsg = "Initiating side type " + initiatingSide + " is unknown";
			errorMessages.add(errMsg);
			throw new IllegalArgumentException(errMsg);

		}
		// An unknown service is created on the fly at the lowest unused index from 1 to
		// Policy.MAX_SERVICES-1. For example, if 1 and 2 are used, it gets 3. That index is free
		// by construction, so addService is called with replaceIndex -1 and never moves another
		// service.
		if (!serviceList.contains(serviceName)) {
			int index = -1;
			for (int i = 1; i < Policy.MAX_SERVICES; i++) {
				if (!serviceList.isServiceIndexUsed(i)) {
					index = i;
					break;
				}
			}
			if (index == -1) {
				String errMsg = "Cannot add service - all service indices are taken";
				errorMessages.add(errMsg);
				throw new IndexOutOfBoundsException(errMsg);
			}
			addService(policy, serviceName, index, -1);
		}
		// The service is fetched again by name, so the same path works whether it already existed
		// or was just created.
		Service service = serviceList.getService(serviceName);
		service.getServiceElements().add(newSrvElement);
		return true;
	}


	/**
	 * The path is the user's home folder named by Engage, plus "dpi-" followed by the running
	 * version number and ".jar". A version change therefore points at a different file.
	 */
	public static File getUpgradeDpiJarFile() {
		String ver = EngageVersion.getVersionInfo().getEngageSysVersion().getVersionNumber();
		return new File(Engage.getUserHomeLorsazaFolderName() + File.separator + "dpi-" + ver + ".jar");
	}

	/**
	 * Checks only that the file is present; it does not check what the file contains.
	 */
	private static boolean dpiJarExists() {
		File jarFile = getUpgradeDpiJarFile();
		if (jarFile != null && jarFile.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * The order of checks matters. An existing jar at the versioned path wins outright. After
	 * that, the environment variable can veto extraction. Only then is the bundled resource copied
	 * to that path. The method returns true after a full copy, and false when the variable vetoes,
	 * the resource is absent or an exception occurs.
	 */
	public static boolean dpiExists() {
		if (dpiJarExists()) {
			logcat.info("dpi upgrade jar was found in user home lorsaza directory");
			return true;
		}
		String property = System.getenv().get(DPI_UPGRADE_ENVIRONMENT_PROPERTY);
		// An unset variable allows extraction, and so does "true" in any case. Any other value,
		// including an empty one, returns false.
		if (property != null && !property.equalsIgnoreCase("true")) {
			logcat.info("dpi upgrade jar was not found in the resource jar");
			return false;
		}
		logcat.info("dpi upgrade jar was not found in user home lorsaza directory, going to read from resource jar");
		InputStream resourceStream = null;
		FileOutputStream fos = null;
		File uFile = getUpgradeDpiJarFile();
		try {
			resourceStream = PolicyAPI.class.getResourceAsStream("/com/lorsaza/apps/engage/resources/upgrade.jar");
			if (resourceStream == null) {
				logcat.info("dpi upgrade jar was not found in the resource jar");
				return false;
			}
			fos = new FileOutputStream(uFile);
			byte[] bytes = new byte[1024];
			int length = resourceStream.read(bytes);
			// read returns -1 at end of stream, which ends the loop. The copy goes in 1024-byte
			// chunks.
			while (length > 0) {
				fos.write(bytes, 0, length);
				length = resourceStream.read(bytes);
			}
			logcat.info("dpi upgrade jar was found in the resource jar");	
			return true;
		} catch (Exception e) {
			// Deletes a partly written file so that a later dpiJarExists call does not take it for
			// a valid jar.
			if (uFile != null) {
				uFile.delete();
			}
			logcat.error("Error while reading the upgrade jar file", e);
		} finally {
			// The two streams are closed in separate try blocks, so a failure closing the resource
			// stream does not stop the output file from being closed.
			try {
				if (resourceStream != null) {
					resourceStream.close();
				}
			} catch (IOException e) {
				logcat.error("Error while trying to close resource stream", e);
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				logcat.error("Error while trying to close file", e);
			}
		}
		logcat.info("dpi upgrade jar was not found in the resource jar");
		return false;
	}

	/**
	 * Returns true only if the jar at the versioned path exists and the upgrade class loads
	 * through a GeneralCaseClassLoader. That loader is built from the jar's absolute path, with
	 * the thread's context class loader as parent. A ClassNotFoundException is logged at debug
	 * level and gives false.
	 */
	public static boolean validateDpiJar() {
		File file = getUpgradeDpiJarFile();
		if (file != null && file.exists()) {
			String classPath = file.getAbsolutePath();
			GeneralCaseClassLoader  classLoader= new GeneralCaseClassLoader(classPath,Thread.currentThread().getContextClassLoader());
			try {
				classLoader.loadClass(DPI_UPGRADE_CLASS);
				return true;
			} catch (ClassNotFoundException e) {
				logcat.debug("Failed to load upgrade class",e);
			}
		} 
		return false;
	}

	public static String getDpiUpgradeClassName() {
		return DPI_UPGRADE_CLASS;
	}

	/**
	 * Returns the most recently appended message, or null when the list is empty. Reading it does
	 * not remove it.
	 */
	public static String getLastErrorMessage() {
		int size = errorMessages.size();
		if (size == 0) {
			return null;
		}
		return errorMessages.get(size-1);
	}

	/**
	 * Copies the messages into a new array in the order they were recorded.
	 */
	public static String[] getErrorMessages() {
		return errorMessages.toArray(new String[0]);
	}

	public static void clearErrorMessages() {
		errorMessages.clear();
	}

	/**
	 * Runs the same check as validateDpiJar() on a given file, but reports failure by throwing
	 * IllegalArgumentException. A null or missing file gives "File does not exist", and a class
	 * that cannot be loaded gives "Failed to load upgrade class".
	 */
	public static void validateDpiJar(File dpiFile) throws IllegalArgumentException {
		if (dpiFile != null && dpiFile.exists()) {
			String classPath = dpiFile.getAbsolutePath();
			GeneralCaseClassLoader  classLoader= new GeneralCaseClassLoader(classPath,Thread.currentThread().getContextClassLoader());
			try {
				classLoader.loadClass(DPI_UPGRADE_CLASS);
				return;
			} catch (ClassNotFoundException e) {
				logcat.debug("Failed to load upgrade class",e);
				throw new IllegalArgumentException("Failed to load upgrade class");
			}
		} 
		throw new IllegalArgumentException("File does not exist");
	}
	
	/**
	 * Validation runs before the delete, so a file that is rejected leaves the current jar in
	 * place. An IOException during the copy can leave the versioned path missing or partly
	 * written.
	 */
	public static boolean setUpgradeDpiJarFile(File dpiFile) throws IOException, IllegalArgumentException {		
		// validate file
		validateDpiJar(dpiFile);
		// remove current jar file
		removeUpgradeJarFile();
		// now save jar file
		if (saveFile(dpiFile, getUpgradeDpiJarFile())) {
			return true;
		}
		return false;
	}

	/**
	 * Deletes the file at the current versioned path only if it exists. Jars named for other
	 * versions are untouched.
	 */
	public static void removeUpgradeJarFile() {
		if (dpiJarExists()) {
			File file = getUpgradeDpiJarFile();
			file.delete();
		}
	}

	/**
	 * Copies dpiFile over uFile in 1024-byte chunks. It returns true when the copy finishes and
	 * lets any IOException propagate. The finally block closes whichever streams were opened, so
	 * if opening the output fails, the input stream is still closed.
	 */
	public static boolean saveFile(File dpiFile, File uFile) throws IOException {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(dpiFile);
			fos = new FileOutputStream(uFile);
			byte[] bytes = new byte[1024];
			int length = fis.read(bytes);
			while (length > 0) {
				fos.write(bytes, 0, length);
				length = fis.read(bytes);
			}
			return true;
		} finally {
			if (fis != null) {
				fis.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}

	
	/**
	 * Both the name and the index must be unused, and either clash throws before the protocol is
	 * created. The protocol is then added to the list from policy.getProtocolList().
	 */
	public static boolean addProtocol(Policy policy, String name, int index) throws DuplicateItemException {
		ProtocolList protocolList = policy.getProtocolList();
		List protocols = protocolList.getProtocols();
		NamedObject findByName = protocolList.findByName(name);
		if (findByName != null) {
			errorMessages.add("Protocol named " + name + " exists");
			throw new DuplicateItemException("Protocol named " + name + " exists");
		}
		IndexedObject findByIndex = protocolList.findByIndex(index);
		if (findByIndex != null) {
			errorMessages.add("Protocol index " + index + " exists");
			throw new DuplicateItemException("Protocol index " + index + " exists");
		}
		ClassificationFactory cFactory = ClassificationFactory.eINSTANCE;

		Protocol protocol = cFactory.createProtocol();
		protocol.setIndex(index);
		protocol.setName(name);
		protocols.add(protocol);
		return true;
	}


	/**
	 * The protocol must exist by name; if not, a message is recorded and DuplicateItemException is
	 * thrown. A ProtocolsManager over the classification configuration builds a TCP element for a
	 * single-port PortRange, and the element is appended to the protocol.
	 */
	public static boolean addTcpPortBasedProtocolElement(Policy policy, String protocolName, long port) throws DuplicateItemException {
		ProtocolList protocolList = policy.getProtocolList();
		protocolList.getProtocols();
		NamedObject protocol = protocolList.findByName(protocolName);
		if (protocol == null)
		{
			errorMessages.add("Protocol named " + protocolName + " does not exists");
			throw new DuplicateItemException("Protocol named " + protocolName + " does not exists");
		}
		ProtocolsManager pm = new ProtocolsManager(policy.getClassificationCfg());
		ProtocolElement element = pm.createTCPPortBaseElement(new PortRange(port));
		((Protocol)protocol).getProtocolElements().add(element);
		return true;
	}

	/**
	 * Same flow as the single-port TCP overload, but the element comes from
	 * createTCPPortBaseElementIPV6.
	 */
	public static boolean addTcpPortBasedProtocolElementIPV6(Policy policy, String protocolName, long port) throws DuplicateItemException {
		ProtocolList protocolList = policy.getProtocolList();
		protocolList.getProtocols();
		NamedObject protocol = protocolList.findByName(protocolName);
		if (protocol == null)
		{
			errorMessages.add("Protocol named " + protocolName + " does not exists");
			throw new DuplicateItemException("Protocol named " + protocolName + " does not exists");
		}
		ProtocolsManager pm = new ProtocolsManager(policy.getClassificationCfg());
		ProtocolElement element = pm.createTCPPortBaseElementIPV6(new PortRange(port));
		((Protocol)protocol).getProtocolElements().add(element);
		return true;
	}

	
	/**
	 * Same lookup and failure handling as the single-port version. The element covers the
	 * PortRange from portMin to portMax.
	 */
	public static boolean addTcpPortBasedProtocolElement(Policy policy, String protocolName, long portMin, long portMax) throws DuplicateItemException {
		ProtocolList protocolList = policy.getProtocolList();
		protocolList.getProtocols();
		NamedObject protocol = protocolList.findByName(protocolName);
		if (protocol == null)
		{
			errorMessages.add("Protocol named " + protocolName + " does not exists");
			throw new DuplicateItemException("Protocol named " + protocolName + " does not exists");
		}
		ProtocolsManager pm = new ProtocolsManager(policy.getClassificationCfg());
		ProtocolElement element = pm.createTCPPortBaseElement(new PortRange(portMin, portMax));
		((Protocol)protocol).getProtocolElements().add(element);
		return true;
	}

	/**
	 * Builds an IPv6 TCP element over the PortRange from portMin to portMax and appends it to the
	 * named protocol.
	 */
	public static boolean addTcpPortBasedProtocolElementIPV6(Policy policy, String protocolName, long portMin, long portMax) throws DuplicateItemException {
		ProtocolList protocolList = policy.getProtocolList();
		protocolList.getProtocols();
		NamedObject protocol = protocolList.findByName(protocolName);
		if (protocol == null)
		{
			errorMessages.add("Protocol named " + protocolName + " does not exists");
			throw new DuplicateItemException("Protocol named " + protocolName + " does not exists");
		}
		ProtocolsManager pm = new ProtocolsManager(policy.getClassificationCfg());
		ProtocolElement element = pm.createTCPPortBaseElementIPV6(new PortRange(portMin, portMax));
		((Protocol)protocol).getProtocolElements().add(element);
		return true;
	}

	/**
	 * Builds a UDP element for one port through ProtocolsManager.createUDPPortBaseElement and
	 * appends it to the named protocol, which must exist.
	 */
	public static boolean addUdpPortBasedProtocolElement(Policy policy, String protocolName, long port) throws DuplicateItemException {
		ProtocolList protocolList = policy.getProtocolList();
		protocolList.getProtocols();
		NamedObject protocol = protocolList.findByName(protocolName);
		if (protocol == null)
		{
			errorMessages.add("Protocol named " + protocolName + " does not exists");
			throw new DuplicateItemException("Protocol named " + protocolName + " does not exists");
		}
		ProtocolsManager pm = new ProtocolsManager(policy.getClassificationCfg());
		ProtocolElement element = pm.createUDPPortBaseElement(new PortRange(port));
		((Protocol)protocol).getProtocolElements().add(element);
		return true;
	}



	/**
	 * Same as the single-port UDP overload, but uses createUDPPortBaseElementIPV6.
	 */
	public static boolean addUdpPortBasedProtocolElementIPV6(Policy policy, String protocolName, long port) throws DuplicateItemException {
		ProtocolList protocolList = policy.getProtocolList();
		protocolList.getProtocols();
		NamedObject protocol = protocolList.findByName(protocolName);
		if (protocol == null)
		{
			errorMessages.add("Protocol named " + protocolName + " does not exists");
			throw new DuplicateItemException("Protocol named " + protocolName + " does not exists");
		}
		ProtocolsManager pm = new ProtocolsManager(policy.getClassificationCfg());
		ProtocolElement element = pm.createUDPPortBaseElementIPV6(new PortRange(port));
		((Protocol)protocol).getProtocolElements().add(element);
		return true;
	}



	/**
	 * Builds a UDP element over the PortRange from portMin to portMax for the named protocol.
	 */
	public static boolean addUdpPortBasedProtocolElement(Policy policy, String protocolName, long portMin, long portMax) throws DuplicateItemException {
		ProtocolList protocolList = policy.getProtocolList();
		protocolList.getProtocols();
		NamedObject protocol = protocolList.findByName(protocolName);
		if (protocol == null)
		{
			errorMessages.add("Protocol named " + protocolName + " does not exists");
			throw new DuplicateItemException("Protocol named " + protocolName + " does not exists");
		}
		ProtocolsManager pm = new ProtocolsManager(policy.getClassificationCfg());
		ProtocolElement element = pm.createUDPPortBaseElement(new PortRange(portMin, portMax));
		((Protocol)protocol).getProtocolElements().add(element);
		return true;
	}

	/**
	 * Builds an IPv6 UDP element over the PortRange from portMin to portMax for the named
	 * protocol.
	 */
	public static boolean addUdpPortBasedProtocolElementIPV6(Policy policy, String protocolName, long portMin, long portMax) throws DuplicateItemException {
		ProtocolList protocolList = policy.getProtocolList();
		protocolList.getProtocols();
		NamedObject protocol = protocolList.findByName(protocolName);
		if (protocol == null)
		{
			errorMessages.add("Protocol named " + protocolName + " does not exists");
			throw new DuplicateItemException("Protocol named " + protocolName + " does not exists");
		}
		ProtocolsManager pm = new ProtocolsManager(policy.getClassificationCfg());
		ProtocolElement element = pm.createUDPPortBaseElementIPV6(new PortRange(portMin, portMax));
		((Protocol)protocol).getProtocolElements().add(element);
		return true;
	}

	
	/**
	 * Both the protocol and the signature must exist by name, or DuplicateItemException is thrown
	 * before anything changes. The link itself is made by
	 * ProtocolsManager.assignSignatureToProtocol over the classification configuration.
	 */
	public static boolean addProtocolElement(Policy policy, String protocolName, String signatureName) throws DuplicateItemException {
		ProtocolList protocolList = policy.getProtocolList();
		protocolList.getProtocols();
		NamedObject protocol = protocolList.findByName(protocolName);
		if (protocol == null) {
			errorMessages.add("Protocol named " + protocolName + " does not exists");
			throw new DuplicateItemException("Protocol named " + protocolName + " does not exists");
		}
		NamedObject signature = policy.getClassificationCfg().getSignatureList().findByName(signatureName);
		if (signature == null) {
			errorMessages.add("Signature named " + signatureName + " does not  exists");
			throw new DuplicateItemException("Signature named " + signatureName + " does not exists");
		}

		ProtocolsManager pm = new ProtocolsManager(policy.getClassificationCfg());
		pm.assignSignatureToProtocol((Signature)signature,(Protocol) protocol);
		return true;
	}

	
	/**
	 * Both services must exist, or ItemNotFoundException is thrown. The child then takes its
	 * parent by name through setParentServiceByName.
	 */
	public static boolean setServiceParent(Policy policy, String serviceName, String parentServiceName) throws ItemNotFoundException {
		ServiceArray serviceList = policy.getServiceList();
		if (!serviceList.contains(serviceName)) {
			errorMessages.add("Service " + serviceName + " does not  exists");
			throw new ItemNotFoundException("Service " + serviceName + " does not  exists");
		}
		if (!serviceList.contains(parentServiceName)) {
			errorMessages.add("Parent Service " + parentServiceName + " does not  exists");
			throw new ItemNotFoundException("Parent Service " + parentServiceName + " does not  exists");
		}
		Service service = serviceList.getService(serviceName);
		service.setParentServiceByName(parentServiceName);
		return true;
	}
	
	/**
	 * Sends one tunable as single-element name and value arrays through an SEApi built from the
	 * session. A WrapperException is logged, recorded and rethrown as ApplyException, with the
	 * wrapped cause's message appended.
	 */
	public static boolean setTunable(SessionObject session,String tunableName,Object value) throws ApplyException {
		SEApi seapi = SEApiFactory.createSEApi(session);
		try {
			seapi.setTuneables(new String[]{tunableName}, new Object[]{value});
		} catch (WrapperException e) {
			logcat.error("Failed to set tunable \""+tunableName + "\" with value "+value.toString(), e);
			errorMessages.add("Failed to set tunable \""+tunableName + "\" with value "+value.toString());
			throw new ApplyException("Failed to set tunable \""+tunableName + "\" with value "+value.toString()+ ": "+e.getWrappedThrowable().getMessage());
		}
		return true;
	}
}
