package com.lorsaza.apps.engage.policy.mutators;

import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.ProtocolList;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.util.ClassificationResourceFactoryImpl;
import com.cisco.scasbb.backend.classification.util.ClassificationResourceImpl;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceArray;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Category;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * This class transforms a given policy from an older PQB format to the current format.
 *	1. For formats up to 30017: the Vonage as Source/Destination and HTTP Streaming Agents flavors
 *	are loaded from vonageAndHttpStreamingFlavors.xml and added to the policy. Service elements using
 *	the 'Vonage' protocol are moved to 'SIP' (one element per Vonage flavor), and service elements using
 *	'HTTP Streaming' are moved to 'HTTP Browsing' with the HTTP Streaming flavor.<p>
 *	2. For formats up to 31003: the 'ICQ Voice' protocol, whose only element duplicates one of
 *	'ICQ VoIP', is removed, along with its element in the 'ICQ VoIP' service.<p>
 *	3. Protocols marked as deleted are cleared, then the service and advanced options mutators are applied.
 */
public class PolicyMutator {
	
	private static Category logcat = Category.getInstance(PolicyMutator.class);
	
	private static final int FORMAT_NUM_31003 = 31003;
	private static final int FORMAT_NUM_30017 = 30017;
	
	// Resource holding the flavors added to policies of older formats.
	private static final String VONAGE_AND_HTTP_STREAMING_FLAVORS_XML =
		"vonageAndHttpStreamingFlavors.xml"; 
	
	// Core Members:
	private final Policy policy;
	private final float pqbFormatNum;

	//protocol/flavor names
	private static final String VONAGE_PROTOCOL = "Vonage";
	private static final String SIP_PROTOCOL = "SIP";			
	private static final String HTTP_STREAMING_PROTOCOL = "HTTP Streaming"; 
	private static final String HTTP_BROWSING_PROTOCOL = "HTTP Browsing";
	private static final String HTTP_STREAMING_FLAVOR_NAME =
		"HTTP Streaming Agents";
	private static final String VONAGE_SRC_FLAVOR_NAME =
		"Vonage as Source";
	private static final String VONAGE_DST_FLAVOR_NAME =
		"Vonage as Destination";

	@Override
	public String toString() {
		return super.toString();
	}

	/** Constructs a <code>PolicyMutator</code> transformer for the given policy.
	 * @param currentPolicy Contains all the current policy objects: profiles,
	 * tables, bw buckets etc.
	 * @param currentPqbFormatNum The PQB format number the policy was read in.
	 */
	public PolicyMutator(Policy currentPolicy, float currentPqbFormatNum) {
		policy = currentPolicy;
		pqbFormatNum = currentPqbFormatNum;
	}
	
	/** Activates the client's transformation logic, and calls other other transformers.<p>
	 * */
	public void mutatePolicy() {
		//For PQB format <= 30017 - make sure 2 protocol elements, vonage source/destination exist
		//for all services that use the 'Vonage' protocol.
		if (pqbFormatNum <= FORMAT_NUM_30017) {
			ProtocolList protocolList = policy.getProtocolList();
			
			Protocol vonageProtocol =
				protocolList.findByName(VONAGE_PROTOCOL);
				
			Protocol httpStreamingProtocol =
				protocolList.findByName(HTTP_STREAMING_PROTOCOL);
			
			/* Trans-action #1 of 2: */
			/* Loading of 3 flavors from static XML: */
			
			FlavorList externalFlavorList = readExternalFlavorList();
			Flavor vonageAsSrcFlavor = (Flavor)
				externalFlavorList.findByName(VONAGE_SRC_FLAVOR_NAME);
			Flavor vonageAsDstFlavor = (Flavor) 
				externalFlavorList.findByName(VONAGE_DST_FLAVOR_NAME);
			Flavor httpStreamingFlavor = (Flavor)
				externalFlavorList.findByName(HTTP_STREAMING_FLAVOR_NAME);
			
			// The three flavors are appended to the policy's own flavor list, so elements below
			// can point at them; a flavor missing from the XML would be added as null.
			List flavors = policy.getClassificationCfg().getFlavorList().
					getFlavors();
			flavors.add(vonageAsSrcFlavor);
			flavors.add(vonageAsDstFlavor);
			flavors.add(httpStreamingFlavor);
			
			/* Trans-action #2 of 2: */
			fixServiceElements(vonageProtocol,
					   vonageAsSrcFlavor,
					   vonageAsDstFlavor,
					   httpStreamingProtocol,
					   httpStreamingFlavor);
		}
		
		// Runs for every format up to 31003 and is skipped inside when either ICQ protocol is
		// absent, so it is harmless on policies already converted.
		removeDuplicateElementsInProtocol(FORMAT_NUM_31003, "ICQ VoIP", "ICQ Voice", "ICQ Voice", "ICQ VoIP");
		
		//clear items removed in this policy transformation
		clearDeletedProtocols(policy.getProtocolList());
		
		// Service renaming and advanced options are applied after protocols are cleaned, for every
		// format; each mutator checks the format itself.
		new ServiceMutator(policy,pqbFormatNum).mutate();
		
		new AdvancedOptionsMutator(policy,pqbFormatNum).mutate();
	}

	private void removeDuplicateElementsInProtocol
	(float applyToPqbFormatNumber, String firstProtocol,
	 String protocolToBedeleted, String duplicateElement, 
	 String serviceToManipulate) {
		logcat.debug("removeDuplicateElementsInProtocol  pqbFormatNum " +
			pqbFormatNum);
		if (pqbFormatNum <= applyToPqbFormatNumber) {
			ProtocolList protocolList = policy.getProtocolList();
			Protocol protocol1 =
				protocolList.findByName(firstProtocol);
			Protocol protocol2 =
				protocolList.findByName(protocolToBedeleted);
			if (protocol1 == null || protocol2 == null) {
				logcat.info("one of the protocols for removal do not exist ");
				return;
			}
			
			//find the protocol element in the first protocol
			boolean itemExistOnFirstProtocol =
				findIfElementExistOnProtocol(duplicateElement, protocol1);
			boolean itemExistOnSecondProtocol =
				findIfElementExistOnProtocol(duplicateElement, protocol2);
			
			// The protocol is removed only when its single element duplicates one in the other
			// protocol, so no classification is lost.
			if (itemExistOnFirstProtocol && itemExistOnSecondProtocol &&
					protocol2.getProtocolElements().size() == 1) {
				List obsoleteProtocols = new LinkedList();
				obsoleteProtocols.add(protocol2);
				removeProtocols(obsoleteProtocols);
				try {
					ServiceArray serviceList = policy.getServiceList();
					Service service =
						serviceList.getService(serviceToManipulate);
					if (service != null) {
						List elementList = service.getServiceElements();
						List obsoleteServiceElement = new LinkedList();
						for (Iterator sIter =
							elementList.listIterator();sIter.hasNext();) {
							ServiceElement se =
								(ServiceElement) sIter.next(); 
							if (se.getProtocol().getName().
									compareTo(protocolToBedeleted)==0) {
								obsoleteServiceElement.add(se);
								// Only the first service element using the deleted protocol is
								// removed; further ones stay.
								break;
						}
					}
					elementList.removeAll(obsoleteServiceElement);
				} else
				{
					// The protocol has already been removed at this point, so returning here
					// leaves it gone but the service untouched and no notification fired.
					logcat.info("the service to remove the protocol from do not exist " + service);
					return;
				}
					logcat.info("Protocol '" + protocolToBedeleted +
				"' with duplicate protocol element '" + duplicateElement +
				" ' has been deleted, and removed of service '" +
				service.getName() + "'.");
					Engage.fireNotification("Protocol '" +
						 protocolToBedeleted + "' with duplicate protocol " +
						"element '" + duplicateElement +
						" ' has been deleted, and removed of service '" +
						service.getName() + "'.");
				}  catch (ItemNotFoundException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	private boolean findIfElementExistOnProtocol
	(String duplicateElement, Protocol protocol) {
		logcat.debug("findIfElementExistOnProtocol  protocol " + protocol);
		boolean itemExistOnFirstProtocol = false;
		List peList = protocol.getProtocolElements();
		for (Iterator pIter = peList.iterator(); pIter.hasNext();) {
			ProtocolElement pe = (ProtocolElement) pIter.next();
			String sig1Name = pe.getSignature().getName();
			// Matching is by signature name, exact and case sensitive.
			if (sig1Name.compareTo(duplicateElement) == 0) {
				itemExistOnFirstProtocol = true;
				break;
			}
		}
		logcat.debug("findIfElementExistOnProtocol  " +
			"itemExistOnFirstProtocol " + itemExistOnFirstProtocol);
		return itemExistOnFirstProtocol;
	}

	private void clearDeletedProtocols(ProtocolList protocolList) {
		List obsoleteProtocols = new LinkedList();
		for (Iterator pIter = protocolList.getProtocols().iterator();pIter.hasNext();) {
			Protocol p = (Protocol) pIter.next();
			// Index -1 marks a protocol as deleted.
			if (p.getIndex() == -1) {
				obsoleteProtocols.add(p);
			}
		}
		removeProtocols(obsoleteProtocols);
	}

	private void removeProtocols(List obsoleteProtocols) {
		ProtocolList protocolList = policy.getProtocolList();
		protocolList.getProtocols().removeAll(obsoleteProtocols);
	}

	private void fixServiceElements(Protocol vonageProtocol,
									Flavor vonageAsSrcFlavor,
									Flavor vonageAsDstFlavor,
									Protocol httpStreamingProtocol,
									Flavor httpStreamingFlavor) {
		Protocol httpBrowsingProtocol =
			findProtocolByName(HTTP_BROWSING_PROTOCOL);
		Protocol sipProtocol = findProtocolByName(SIP_PROTOCOL);
		
		Iterator srvIter = policy.getServiceList().iterator();
		
		//stores all the new elements to be added in each service (although
		//usually only one element will be added in each service).
		List addElementsLater = new LinkedList();
		
		while (srvIter.hasNext()) {
			Service service = (Service)srvIter.next();
			Iterator seIter = service.getServiceElements().iterator();
			
			while(seIter.hasNext()) {
				ServiceElement se = (ServiceElement)seIter.next();
				
				//HTTP Streaming Protocol -> HTTP Browsing Protocol.
				if (se.getProtocol() == httpStreamingProtocol) {
					se.setProtocol(httpBrowsingProtocol);
					se.setFlavor(httpStreamingFlavor);
				} else if (se.getProtocol() == vonageProtocol) {
					//Vonage protcol is mutated into 2 elements, src + dst.
					// In both cases set protocol= SIP
					se.setProtocol(sipProtocol);
					// The existing element becomes the source variant and a copy becomes the
					// destination variant, so each Vonage element yields two SIP elements.
					se.setFlavor(vonageAsSrcFlavor);
					// The copy is queued rather than added at once, because adding to the
					// service's element list while iterating it would break the iterator.
					ServiceElement vonageSe1 = EcoreUtil.copy(se);
					vonageSe1.setFlavor(vonageAsDstFlavor);
					addElementsLater.add(vonageSe1);
				}
			}
			
			// Queued copies are appended only after the service's elements are fully walked, then
			// the queue is cleared so copies never leak into the next service.
			service.getServiceElements().addAll(addElementsLater);
			addElementsLater.clear();
		}
	}

	private Protocol findProtocolByName(String name) {
		return policy.getProtocolList().findByName(name);
	}
	
	private FlavorList readExternalFlavorList() {
		/*Note that this URI is artificial; the content is loaded from the
		 bundled xml stream below.*/
		URI protocolsURI  = URI.createURI("flavors#");

		ClassificationResourceImpl resource = (ClassificationResourceImpl)
		new ClassificationResourceFactoryImpl().createResource(protocolsURI);
		
		try {
			// The stream comes from the class path next to this class; the URI above is only a
			// name for the resource.
			resource.load(PolicyMutator.class.getResourceAsStream(VONAGE_AND_HTTP_STREAMING_FLAVORS_XML), null);

		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
		// The first root object of the resource is taken as the flavor list; an empty resource
		// throws here.
		FlavorList flavorList =
			(FlavorList)resource.getContents().get(0);
		return flavorList;
	}
}
