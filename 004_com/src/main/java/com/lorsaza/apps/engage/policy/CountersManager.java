/*
 * Derives counter-indexed views of the services in a policy for one accounting scope.
 * getCounterToServicesMapping walks the policy's service list and buckets each service by its
 * actual counter index. getCounterToProtocolFamilyMapping builds on that: for each used counter it
 * gathers the protocol names of that counter's services and maps them to protocol family names.
 * All methods are static and stateless, and each result is rebuilt from the policy on every call.
 */
package com.lorsaza.apps.engage.policy;

import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.lorsaza.apps.engage.foundations.NotNullFilter;
import com.lorsaza.apps.framework.commons.FilteredListIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * CountersManager - manages counters used by the services in the current policy.
 *
 */
public class CountersManager
{
    /**
     * Returns a List view over the array of counter names that the service list provides for the
     * scope.
     */
    public static List getCounterNames(Policy policy, AccountingScope scope)
    {
        return Arrays.asList(policy.getServiceList().getCounterNames(scope));
    }

    // list indexed by counter; each slot holds the services using that counter, or null
    public static List getCounterToServicesMapping(Policy policy, AccountingScope scope)
    {
        
        // Arrays.asList over a new array gives a fixed-size list with one null slot per usage
        // counter. set() works on it, but add() would throw UnsupportedOperationException. Slots
        // that stay null mark counters that no service uses.
        List counters = Arrays.asList(new List[scope.getMaxUsageCounters()]);
        
        for(Iterator srvIter = policy.getServiceList().iterator() ; srvIter.hasNext();)
        {
            Service service = (Service)srvIter.next();
            // The actual index must lie in [0, maxUsageCounters), or the get() call in
            // associateWithCounter throws IndexOutOfBoundsException.
            int counterIdx = service.getActualCounterIndex(scope);
            
            associateWithCounter(counters, service, counterIdx);
        }
        
        return counters;
    }
    
    /**
     * Appends the object to the list at slot counterIdx and creates that list lazily on first use.
     * Duplicates are kept, and insertion order is preserved.
     */
    private static void associateWithCounter(List counterToObjList, Object object, int counterIdx)
    { 
        List objList = (List)counterToObjList.get(counterIdx);
        if(objList==null)
        {
            objList = new LinkedList();
            counterToObjList.set(counterIdx, objList);
        }

        objList.add(object);        
    }

    public static List getCounterToProtocolFamilyMapping(Policy policy, AccountingScope scope)
    {
        List countersToProtocolFamilies = Arrays.asList(new List[scope.getMaxUsageCounters()]);
        // Counter slots are reused as they are, so a family lands at the same index as the counter
        // whose services produced it.
        List counterToServices = getCounterToServicesMapping(policy, scope);
        ProtocolFamiliesManager fManager = policy.getProtocolFamiliesManager();
        Map protocolToFamilies = fManager.getProtocolToFamilyMapping();

        // Null slots (unused counters) are skipped by the filter, so only counters with at least
        // one service are processed.
        for(ListIterator counterToServicesIter = new FilteredListIterator(counterToServices, new NotNullFilter());
            counterToServicesIter.hasNext();)
        {
            // nextIndex() is read before next(), so counterIdx identifies the slot that the
            // following next() returns.
            int counterIdx = counterToServicesIter.nextIndex();
            List services = (List)counterToServicesIter.next();
            List protocols = getProtocols(services);
            // Only the keys of the count map are used below, so each family is attached at most
            // once per counter. For example, if protocols A and B both belong to family F, the map
            // holds F to 2, but F is added to the slot only once.
            Map familyCounter = getFamiliesCount(protocolToFamilies, protocols);
            protocols.size();
            
            for(Iterator familyEntryIter = familyCounter.entrySet().iterator() ; familyEntryIter.hasNext();)
            {
                Map.Entry entry = (Map.Entry)familyEntryIter.next();

                associateWithCounter(countersToProtocolFamilies, entry.getKey(), counterIdx);
            }
        }
        
        return countersToProtocolFamilies;
    }

    private static Map getFamiliesCount(Map protocolToFamilies, List protocols)
    {
        // The TreeMap keeps family names sorted, so families are attached to each counter in
        // alphabetical order.
        Map familyCounter = new TreeMap();
            
        for(Iterator pIter = protocols.iterator() ; pIter.hasNext();)
        {
            Object protocol = pIter.next();
            List families = (List)protocolToFamilies.get(protocol);
            // A protocol with no family mapping, or an empty family list, adds nothing.
            if(families==null || families.size()==0)
                continue;
    
            for(Iterator fIter = families.iterator() ; fIter.hasNext();)
            {
                ProtocolFamily family = (ProtocolFamily)fIter.next();
                // Counts are keyed by family name, so two family objects with the same name are
                // merged into one entry.
                Integer count = (Integer)familyCounter.get(family.getName());
                if( count == null )
                    count = new Integer(1);
                else
                    count = new Integer(count.intValue()+1);
                familyCounter.put(family.getName(), count);
            }
        }
        
        return familyCounter;
    }

    private static List getProtocols(List services)
    {
        // The HashSet removes duplicate protocol names across all services of the counter. The
        // order of the returned list is therefore unspecified.
        Set protocols = new HashSet();

        for(Iterator iter = services.iterator() ; iter.hasNext();)
        {
            Service service = (Service)iter.next();

            for(Iterator srvElmIter = service.getServiceElements().iterator() ; srvElmIter.hasNext();)
            {
                ServiceElement serviceElement = (ServiceElement)srvElmIter.next();
                Protocol protocol = serviceElement.getProtocol();
                // Service elements without a protocol contribute nothing.
                if(protocol!=null)
                    protocols.add(protocol.getName());
            }
        }
        
        return new ArrayList(protocols);
    }
}
