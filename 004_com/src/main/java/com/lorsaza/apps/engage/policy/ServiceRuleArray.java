/*
 * Keeps the ordered ServiceRule list of one package and finds rules by service name with a linear
 * scan, so add accepts at most one rule per service name. The package index is stamped onto each
 * rule on add and on setPackageIndex, and setPolicy pushes the policy down to every element.
 * Removal by index or by plain name refuses the default service's rule, while the combo-package
 * removal skips that guard. When the list is parsed, its elements are built through a factory that
 * binds each new ServiceRule to this array's resource provider.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.ElementType;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.management.TypedElementFactory;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

import org.apache.log4j.Category;

public class ServiceRuleArray
    implements Serializable, Cloneable, Formattable
{
    private static Category logcat = Category.getInstance(ServiceRuleArray.class);
    
    /**
     * Transient, so default serialization leaves it null until setPolicy assigns it again.
     */
    private transient Policy m_policy;
    private transient Rule.RuleResourceProvider resourceProvider;

    /** package index for the service in the current list
        (per rule set)                                      */
    private int packageIndex;
    
    /**
     * Holds only ServiceRule elements; list order is the order rules were added or parsed.
     */
    private PrimitiveList array;

    /**
     * Stays -1 until setPackageIndex, setValueFrom or fromStream supplies the package index.
     */
    private static final int DEFAULT_PACKAGE_INDEX = -1;

    public ServiceRuleArray(Rule.RuleResourceProvider resourceProvider)
    {
        this.resourceProvider = resourceProvider;
        m_policy = resourceProvider.getPolicy();
    	
    	// The element type carries a factory, so parsing can create each ServiceRule with this
    	// array's resourceProvider.
    	PrimitiveList tmp = 
            PrimitiveList.createList(getServiceRuleElementType());
        array = tmp;

        packageIndex = DEFAULT_PACKAGE_INDEX;
    }


    /////////////////////////////////////////////////////////////////////////
    // methods
    
    public boolean add(ServiceRule item)
        throws DuplicateItemException, ItemNotFoundException
    {
        // Rejects a second rule for a service name already in the list, before any validation
        // runs.
        if (contains(item)) {
            throw new DuplicateItemException(item.toString());
        }

        // A fresh map per call: every existing rule registers its key first, then the item must
        // not clash with them, and its service must exist in the policy, otherwise nothing is
        // added.
        HashMap  usedServiceRuleList = new  HashMap() ;
        
        validateObject(usedServiceRuleList);
        item.validateObject(usedServiceRuleList);
        
        // The item's package index is overwritten and the periodic-counter check runs before it
        // enters the list, so a failure here leaves the list unchanged but the item already
        // restamped.
        item.setPackageIndex(packageIndex);
        item.validateLimitationOfPeriodicCounterNotificationPerPackage();
        
        
        array.add(item);
        return true;
    }

    /////////////////////////////////////////////////////////////////////////
    ////////// public methods
    
    /**
     * <p>Clones the ServiceRuleArray  with all its sub component</p>
     */
    public Object clone()
    {
        // Built from the same provider; setPolicy then pushes this array's policy into the cloned
        // elements.
        ServiceRuleArray copy = new ServiceRuleArray(resourceProvider);
        copy.packageIndex = packageIndex;
        copy.array = (PrimitiveList)array.clone();
        copy.setPolicy(m_policy);
        return copy;
    }

    public boolean contains(ServiceRule item)
    {
        String name = item.getServiceName();
        return contains(name);
    }

    public boolean contains(String item)
    {
        // Exact, case-sensitive name match through getIndexOfItem.
        if (getIndexOfItem(item) != -1) { return true; }
        return false;
    }

     /**
      * Reads the rule list, then the package index, mirroring toStream; the index is assigned
      * directly, so parsed rules keep the package index they read.
      */
     public void fromStream(BufferedReader in, Formatter f) throws ImportExportException 
    {
        f.readChildSeparator(in);

            BasicObject.parseListValue(array, in, f, "ServiceRule_array");

        packageIndex = BasicObject.parseIntValue(in, f, "package_index");
    }

    public ServiceRule getAt(int index)
    {
        return (ServiceRule)array.get(index);
    }

    /**
     * Returns the first match or -1; for example, with rules for a, b and c, the name b gives 1
     * and d gives -1.
     */
    public int getIndexOfItem(String item)
    {
        int result = -1;

        for (int i = 0; i < array.size(); i++)
        {
            ServiceRule elem = (ServiceRule)array.get(i);
            String serviceName = elem.getServiceName();
            if (serviceName.compareTo(item) == 0)
            {
                result = i;
                break;
            }
        }
        return result;
    }

    public ServiceRule getServiceRule(String serviceRuleName)
        throws ItemNotFoundException
    {
        int index = getIndexOfItem(serviceRuleName);
        if (index == -1) {
            throw new ItemNotFoundException(serviceRuleName);
        }

        return getAt(index);
    }

    public int getSize()
    { return array.size(); }

    public Iterator iterator()
    { return array.iterator(); }  

    public ListIterator listIterator()
    { return array.listIterator();  }
            
    /**
     * An out-of-range index, including the -1 that remove(String) passes for an unknown name, ends
     * in ItemNotFoundException.
     */
    public void remove(int index)
        throws ItemNotFoundException
    {
        if ((index < 0) || (index >= array.size())) { 
            throw new ItemNotFoundException(index);
        }

        ServiceRule serviceRule = (ServiceRule)array.get(index);
        // The default service's rule may never be removed here, by index or by name; only
        // remove(String, Package) takes it out, from a combo package.
        if (serviceRule.isDefaultServiceRule())
        {
            throw new IllegalArgumentException("It is forbidden to remove the rule of the default service.");
        }
        // Taken out of the list before its resources are released.
        array.remove(index);
        serviceRule.remove();    // cleanup serviceRule resources
    }
     
    public boolean remove(String item)
        throws ItemNotFoundException
    {
        int index = getIndexOfItem(item);
        remove(index);
        // Always true on return; every failure is reported by an exception.
        return true;
    }

    /**
     * Removes the rule of the named service from the given package's list. A combo package's
     * rules are rebuilt from its base and add-on packages, so there even the default service's
     * rule may be removed; any other package keeps it.
     */
    public boolean remove(String item, Package pkg)
        throws ItemNotFoundException
    {
        if (!pkg.isComboPackage()) {
            // A package that is not a combo package goes through remove(String), which keeps the
            // default-service guard.
            return remove(item);
        }
        int index = getIndexOfItem(item);
        if (index == -1) {
            throw new ItemNotFoundException(item);
        }
        // No default-service check on this path, so any named rule, the default service's
        // included, is removed.
        ServiceRule serviceRule = (ServiceRule)array.remove(index);
        serviceRule.remove();    // cleanup serviceRule resources
        return true;
    }

    /////////////////////////////////////////////////////////////////////////////
    // output methods
    
    public void toStream(PrintStream out, Formatter f)
    {
        f.writeChildSeparator(out);
        
        BasicObject.formatValue(out, f, array, "ServiceRule_array");
            
        BasicObject.formatValue(out, packageIndex, "package_index");
    }

    private TypedElementFactory createServiceRuleFactory()
    {
        return new TypedElementFactory() {
        	public Object newInstance() {
        	    return new ServiceRule(resourceProvider);
        	}
        };
    }

    private ElementType getServiceRuleElementType()
    {
        ElementType et = 
            new ElementType("ServiceRule", ServiceRule.class);
        et.setFactory(createServiceRuleFactory());
        return et;
    }

    /////////////////////////////////////////////////////////////////////////
    // accessors 

    protected int getPackageIndex()
    { return packageIndex; }

    /**
     * remove from ServiceRuleArray all ServiceRule objects for selected service
     */
    protected void removeServiceRules(String serviceName)
        throws ItemNotFoundException
    {
        // Walks backwards so removing index i does not shift entries not yet visited; with matches
        // at 0 and 2, index 2 goes first, then index 0.
        for (int i = array.size() - 1; i >= 0; i--)
        {
            ServiceRule elem = (ServiceRule)array.get(i);
            if (elem.getServiceName().compareTo(serviceName) == 0)
            {
                // add rejects duplicate names, so normally one rule matches; for the default
                // service this throws before anything is removed.
                if (elem.isDefaultServiceRule())
                {
                    throw new IllegalArgumentException("It is forbidden to remove the rule of the default service.");
                }

                logcat.debug("removeServiceRules: Removing service rule for service " + "\"" + serviceName + "\"");
                remove(i);
            }
        }
    }

    protected void renameServiceName(String oldServiceName,
        String newServiceName)
    {
        for (int i = 0; i < array.size(); i++)
        {
            ServiceRule elem = (ServiceRule)array.get(i);
            // Each element renames itself only when its current name equals oldServiceName.
            elem.renameServiceName(oldServiceName, newServiceName);
        }
    }

    protected void setPackageIndex(int packageIndex)
    { 
        // Stored here and then stamped onto every element, so rules added later and the existing
        // ones agree.
        this.packageIndex = packageIndex; 

        Iterator it = iterator();

        while(it.hasNext()) {
            ((ServiceRule)it.next()).setPackageIndex(packageIndex);
        }

    }
    
    protected void setPolicy(Policy policy)
    { 
        m_policy = policy;
                
        // Pushes the policy into every element; each ServiceRule then passes it on to its own
        // rules.
        for (int i = 0; i < array.size(); i++) {
            ServiceRule elem = (ServiceRule)array.get(i);
            elem.setPolicy(m_policy);            
        }
    } 

    /**
     *   copies the rule list and package index from other;
     *   the m_policy object is left unchanged
     */
    protected void setValueFrom(ServiceRuleArray other)
    {
        try{
		// CloneNotSupportedException from the list copy is logged and rethrown unchecked, leaving
		// packageIndex not yet copied.
		array.setValueFrom(other.array);
        } catch (CloneNotSupportedException e1) { 
            logcat.error(e1.getMessage(), e1);
            throw new RuntimeException(e1.toString());
    	}
        // Copied directly, so the copied elements are not restamped with it.
        packageIndex = other.packageIndex;
    }

    protected void validateObject(HashMap usedServiceRuleList)
        throws DuplicateItemException, ItemNotFoundException
    {
        int size = array.size();
        int i;

        // Each element registers its toString key in the shared map, so two elements with the same
        // package and service raise DuplicateItemException; with a null map only service existence
        // is checked.
        for (i = 0; i < size; i++)
        {
            ServiceRule  svcRule = (ServiceRule)array.get(i);
    
            svcRule.validateObject(usedServiceRuleList);
        }
   }
}
