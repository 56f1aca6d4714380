/*
 * Keeps a fixed table of Policy.MAX_PACKAGES package slots, where each slot always holds a Package
 * object flagged used or free, plus a name-to-slot map used for lookups. add fills the first free
 * slot, remove frees a slot and re-parents its children, and setPackageIndex swaps two slots; all
 * three keep the map in step with the table. fromStream parses the slots, migrates layouts from
 * older formats, validates, rebuilds map entries for used slots and then runs
 * UnknownSubsPkgMutator. The static helpers walk up the package tree to find which package owns a
 * service counter and how that counter is named.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.common.UsablesIterator;
import com.lorsaza.apps.engage.common.XMLFormatter;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.ElementType;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.management.TypedElementFactory;
import com.lorsaza.apps.engage.policy.mutators.UnknownSubsPkgMutator;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;

public class PackageArray implements Serializable, Cloneable, Formattable
    {
    
    /**
     * Bounds the counter indices: getAvailableCounterIndices offers 1 to 1023, getCounterNames
     * returns 1024 entries, and fromStream moves the unknown-subscriber package onto counter 1023
     * for older formats.
     */
    private static final int MAX_PACKAGE_USAGE_COUNTERS = 1024;
    
    /** LogCat */
    private static Category logcat = Category.getInstance(PackageArray.class);
    
    /**
     * Reserved slot, second to last of the table; remove refuses it, setPackageIndex refuses to
     * move it, and iterator(false) skips it.
     */
    static int unknownSubscriberPackageIndex = Policy.MAX_PACKAGES - 2;
    
    static int globalRulePackageIndex = Policy.GLOBAL_RULE_PACKAGE;
    
    /**
     * Filled with MAX_PACKAGES Package objects by the constructor; free slots hold unused packages
     * rather than null, and slot changes are done as remove plus add at the same index so
     * positions stay fixed.
     */
    private PrimitiveList array;
    /**
     * Transient, so it is not serialized; setPolicy restores it and pushes it into every package.
     */
    private transient Policy m_policy;
    
    /**
     * Maps package name to an Integer slot index; created lazily by getNameToIndexMap.
     */
    private HashMap nameToIndexMap ;
    
    /**
     * Check if the service counter is commulative by checking the counter of
     * the ancestor package. If the counter is exclusive then the package
     * selected is returned, if it is commulative, then the ancestor package
     * is selected from the parent package, and so on, until the default package
     * is reached.
     */
    public static Package findNearestAncestorWithExclusiveCounter(Policy policy,
            Package pkg, String parentPkgName, boolean exclusiveCounter)
        {
        // Checked before any recursion, so a null argument fails at once rather than deeper in the
        // walk.
        if (pkg == null)
            throw new NullPointerException("service cannot be null");

        // The flag and parent name describe pkg itself, so a caller can ask about unsaved
        // settings. Example: C shares its counter and its parent B is exclusive; the call on C
        // with false looks up B, recurses with B's flag true, and returns B.
        if (pkg.isDefaultPackage() || exclusiveCounter)
            return pkg;
        
        try
            {
            // The parent is looked up through the policy's package list, not through this
            // instance; a missing parent surfaces as a RuntimeException.
            final Package parentPkg = policy.getPackageList().getPackage(parentPkgName);
                
            return findNearestAncestorWithExclusiveCounter(policy, 
                    parentPkg, 
                    parentPkg.getParentPkgName(), 
                    parentPkg.isExclusivePackageCounterEnabled());
            }
        catch (ItemNotFoundException e)
            {
            logcat.error(e.getMessage(), e);
            throw new RuntimeException(e.toString());
            }
        }
    
    /**
     * Calculate what will be the name of the counter if this service is bound
     * to it
     */
    public static String generatetHypotheticalCounterName(Policy policy,
            Package src, String parentPkg, boolean exclusiveCounter)
        {
        return generatetHypotheticalCounterName(policy, src, parentPkg, exclusiveCounter, "");
        }
    
    public static String generatetHypotheticalCounterName(Policy policy,
            Package src, String parentPkg, boolean exclusiveCounter, String nameSuffix)
        {
        // The owner is the package whose counter the service would actually use.
        final Package p = findNearestAncestorWithExclusiveCounter(policy, src, parentPkg, exclusiveCounter);
        
        final String counterOwnerName = p.getName();
        
        // An owner with an empty name yields the placeholder "<new Package>" with no sharing mark.
        if (counterOwnerName.length() == 0)
            return createCounterName("<new Package>", false, nameSuffix);
        
        // A star is added when at least one child shares the owner's counter. Example: owner
        // "Gold", empty suffix, one child without an exclusive counter gives "Gold*"; with no
        // children the helper returns true, so there is no star.
        return createCounterName(counterOwnerName, !childrenHaveExclusiveCounters(p), nameSuffix);
        }
    
    
    /**
     * Returns true for a package without children, so only a sharing child makes the counter count
     * as shared.
     */
    private static boolean childrenHaveExclusiveCounters(Package pkg)
        {
        final Package[] childrenPkgs = pkg.getChildrenPackages();
        
        for (int childIdx = 0; childIdx < childrenPkgs.length; childIdx++)
            {
            final Package childPkg = childrenPkgs[childIdx];
            
            if (! childPkg.isExclusivePackageCounterEnabled())
                return false;    
            }
        
        return true;
        }

    /**
     * Creates a new counter name according to the parameters
     */
    private static String createCounterName(String counterOwnerName,
            boolean counterShared, String nameSuffix)
        {
        // The parts are joined in a fixed order: owner name, then suffix, then the optional "*".
        return new StringBuilder(counterOwnerName).
            append(nameSuffix).
            append(counterShared ? "*" : "").
            toString();
        }
    
    public static int getMaxUsageCounters()
        {
        return MAX_PACKAGE_USAGE_COUNTERS;
        }


    public PackageArray(Policy policy) {
    	this.m_policy = policy;
        // Every slot is filled up front with an unused Package bound to the given policy, so later
        // code can read any index without null checks.
        PrimitiveList tmp = PrimitiveList.createList(createPackageType());
        for(int i = 0; i < Policy.MAX_PACKAGES; ++i) {
            Package newPkg = new Package(m_policy);
            tmp.add(newPkg);
        }
        this.array = tmp;
    }

    private ElementType createPackageType() 
    	{
        ElementType packageType = new ElementType("package", Package.class);
        // The factory reads m_policy when it is called, so packages created after setPolicy get
        // the new policy.
        packageType.setFactory(new TypedElementFactory(){
            public Object newInstance()
                {
                return new Package(m_policy);
                }
        });
        return packageType;
    }

   public boolean add(Package item) throws DuplicateItemException 
   	{
   	    // Stays -1 when no free slot exists; the private add then rejects it, after its duplicate
   	    // and validation checks.
   	    int index = -1;
	    PrimitiveList tmpArray = array;
	    // first try to find the item, if the item is already in the array return true
	    for (int i = 0; i < tmpArray.size(); i++) 
	    	{
    	    final Package pack = (Package) tmpArray.get(i);
    		// Identity, not name, is compared: re-adding the same object just marks it used and
    		// refreshes its map entry, skipping duplicate checks and validation.
    		if(pack == item) 
    			{
	    		pack.setUsed(true);
	    		updateIndexInNameToIndexMap(pack.getName(), i);
	    		return true;
    			}
    		}
    	// then look for a free ("not used") package
	    for (int i = 0; i < tmpArray.size(); i++) 
		    {
	        final Package pack = (Package) tmpArray.get(i);
    		// The first free slot in index order is taken, so lower indices fill first.
    		if(! pack.isUsed()) 
    			{
	    		index = i;
	    		break;
    			}
    		}
		return add(index, item);
   		}
    
	public int getNextFreeCounterIndex()
	    {
	    final Integer[] availableCounterIndices = getAvailableCounterIndices();
	    
	    // The list is built in ascending order, so this is the lowest free counter.
	    if (availableCounterIndices.length > 0)
	        return availableCounterIndices[0].intValue();
	    
	    return -1;
	    }

   public Object clone()
   	{
   	PackageArray obj = new PackageArray(m_policy);
   	// The new instance first builds a fresh table, then replaces it with the cloned list and a
   	// copy of the name map, so name lookups on it find the same slots.
   	obj.array = (PrimitiveList) this.array.clone();
   	obj.nameToIndexMap = (HashMap) getNameToIndexMap().clone();
   	// Also rebinds every package in the copied list to the policy.
   	obj.setPolicy(m_policy);
   	return obj;
   	} 
 
/**
 * Checks if an item fulfilling the given constraints exists in this collection  
 */
public boolean contains(Package item) 
	{
    // Containment is by name through the map, so a different object with the same name counts as
    // contained.
    String name = item.getName();
    return contains(name);
    }

/**
 * Checks if an item fulfilling the given constraints exists in this collection  
 */
public boolean contains(String item) 
	{
	// Reflects only the name map, not the used flags of the slots.
	if (getIndexOfItem(item) != -1)
		return true;
	else
		return false;
   	}

public void fromStream(BufferedReader in, Formatter f)
		throws ImportExportException 
	{
	f.readChildSeparator(in);
	XMLFormatter xmlf = (XMLFormatter)f;
	// Format numbers gate the steps below; formats under 30001 carry a "version" value before the
	// elements, which is read and dropped.
	if (xmlf.getPqbFormat() < 30001.0f) 
		{
		BasicObject.parseStringValue(in, f, "version");
		}
	// Parses into the existing list, replacing the slot contents.
	BasicObject.parseListValue(array, in, f, "elements");

	if (xmlf.getPqbFormat() < 26.0f) 
		{
		// Formats under 26 carry an extra "def_pack" element, which is read past.
		xmlf.readElement(in, "def_pack");
		}
	if (xmlf.getPqbFormat() < 19.0f) 
		{ 
		// Older layouts kept the unknown-subscriber package at slot 64, or at 499 for format 19;
		// it is moved to the current reserved slot before validation and map rebuilding, so both
		// see the new layout.
		moveUnknownSubsToNewIndex(64);
		}
	if (xmlf.getPqbFormat() == 19.0f) 
		{
		moveUnknownSubsToNewIndex(499);
		} 
	if (xmlf.getPqbFormat() < 30501.0f) 
		{
		// change unknown subscriber package counter to the last counter
		    changeUnknownSubsCounter(PackageArray.getMaxUsageCounters() - 1);
		}
	try 
		{
		HashMap map = new HashMap();
		// A fresh map is passed to validation; any failure is reported as a duplicate-item
		// ImportExportException.
		validateObject(map);
		}
	catch (Exception e)
   		{
		logcat.error(e, e);
	   	throw new ImportExportException("PackageArray: duplicate item exception "+ e.getMessage());
	   	}
   	for (int pkgIdx=0; pkgIdx < array.size(); pkgIdx++)
   		{
   		Package pkg = (Package)array.get(pkgIdx);
   		
   		// For formats under 410000 the global rule slot is overwritten with a used "Global Rule"
   		// package under the default package, using the policy's default quota profile; this needs
   		// m_policy to be set before parsing.
   		if ((xmlf.getPqbFormat() < 410000.0f) && (pkgIdx == getGlobalRulePackageIndex()))
	        {
	        try
		        {
		        pkg.setName("Global Rule");
		        pkg.setUsed(true);
		        pkg.setPackageIndex(getGlobalRulePackageIndex());
		        pkg.setParentPackageIndex(0);
		        pkg.setQuotaManagmentMode(1);
		        pkg.setPolicy(m_policy);
		        pkg.setProfileData(m_policy.getQuotaData().getDefaultProfile());
		        }
	        catch (Exception e)
	        	{
		   		logcat.error(e, e);
		      	throw new ImportExportException("Failed to add Global Rule "+e.getMessage());
    		    }
	        }
   		
   		// Only used slots get map entries; existing entries for other names are not cleared here.
   		if (pkg.isUsed())
   			{
   			updateIndexInNameToIndexMap(pkg.getName(), pkgIdx);
   			}
   		}
    // apply the unknown subscriber package workaround
   	try 
   		{
    	// Runs last, so it sees the migrated table and the rebuilt name map.
    	UnknownSubsPkgMutator.transform(this);
        } 
	catch (Exception e)
		{
		logcat.error("Failed to apply the unknown subscriber package workaround");
		throw new ImportExportException(e);
		}
	}


   
   public Package getAt(int index) throws ItemNotFoundException 
   	{
	PrimitiveList tmpArray = array;
	// An out-of-range index and an unused slot both produce ItemNotFoundException, so callers
	// cannot tell them apart.
	if( (index < 0) || (index >= tmpArray.size()))
	    throw new ItemNotFoundException("PackageArray: Package number "+index+" not in PackageArray");
	Package pack = (Package)tmpArray.get(index);
	if (!pack.isUsed())
	    throw new ItemNotFoundException("PackageArray: Package number "+index+" not in PackageArray");
   	return pack;
   	}

   public Integer[] getAvailableCounterIndices()
       {
       // Starts from all candidates and removes each index held by an exclusive-counter package.
       // Example: exclusive packages on counters 1 and 3 leave 2, 4, 5 up to 1023; shared-counter
       // packages reserve nothing.
       final ArrayList result = new ArrayList(getMaxUsageCounters());
       
       // Avoid including the Default Package's service counter in the list of available counters.
       for (int index=1; index < getMaxUsageCounters(); index++)
           result.add(new Integer(index));
       
       Iterator iter = iterator();
       
       while (iter.hasNext())
           {
           final Package pkg = (Package) iter.next();
           
           if (! pkg.isExclusivePackageCounterEnabled())
               continue;
           
           final int actualCounterIndex = pkg.getActualCounterIndex();
           
           // Removes by value, not by position, because an Integer is passed; an index that is not
           // in the list is ignored.
           result.remove(new Integer(actualCounterIndex));
           }
       
       return (Integer[]) result.toArray(new Integer[0]);
       }
    
   public String[] getCounterNames()
       {
       // Indexed by counter number; entries stay null for counters with no exclusive owner, and
       // the global rule package is skipped.
       String[] result = new String[getMaxUsageCounters()];
       
       Iterator iter = iterator();
       
       while (iter.hasNext())
           {
           final Package pkg = (Package) iter.next();
           
           if (pkg.isGlobalRulePackage())
               continue;
           
           if (pkg.isExclusivePackageCounterEnabled())
               result[pkg.getActualCounterIndex()] = pkg.getCounterName();
           }
       
       return result;
       }

   public int getDefaultPackageIndex()
   	{
   	return 0;
   	}
   
  public int getIndexOfItem(String pkgName) 
  	{
  	// Names missing from the map give -1, which contains, getPackage and setPackageIndex test for.
  	Integer index = (Integer)getNameToIndexMap().get(pkgName);
  	if (index != null)
  		return index.intValue();
  	else 
  		return -1;
  	}
   
   public String[] getNonDecendentPackages(Package pkg) 
		{
		// Walks from the default package down through children in preorder, skipping the subtree
		// rooted at pkg, so pkg and its descendants are left out.
		List list = getNonDescendentPackageNamesAsList(pkg, getDefaultPkg());
		if (pkg.isDefaultPackage() || (list.size() != 0))
		{
		    return (String[])list.toArray(new String[0]);
		} 
		else
			throw new RuntimeException("package array inconsistency");
		}


   
   /**
    * Counts whatever the iterator yields, which includes the unknown-subscriber slot; getSize
    * instead counts used flags directly.
    */
   public int getNumOfUsedPackages() 
   	{
   	int count = 0;
   	Iterator iter = iterator();
   	while (iter.hasNext())
   		{
   		iter.next();
   		count++;
   		}
   	return count;
   	}
   
  public Package getPackage(String packageName) throws ItemNotFoundException
	{
  	final int index = getIndexOfItem(packageName);
  	if (index == -1)
  		throw new ItemNotFoundException(packageName);
  	return getAt(index);
  	}
   
   public String[] getPackagesNames()
	{
	// Indexed by slot, with null for unused slots; the loop stops one short of the list size, so
	// the last slot's name is never included.
	final String[] packages = new String[Policy.MAX_PACKAGES];
	for (int pkgIdx = 0; pkgIdx < array.size() - 1; pkgIdx++)
		{
		final Package pkg = (Package)array.get(pkgIdx);
		if (pkg.isUsed())
			{
			packages[pkgIdx] = pkg.getName();
			}
		}
	return packages;
	}
   
	public int getSize()
	{
		int size = 0;
		PrimitiveList tmpArray = array;
		for (int i = 0; i < tmpArray.size(); i++) 
		{
			Package elem = ((Package) tmpArray.get(i));
			if (elem.isUsed()) 
			{
				size++;
			}
		}
		return size;
	}
	
	public int getUnknownSubscriberPackageIndex()
	{
		return unknownSubscriberPackageIndex;
	}
	
	public int getGlobalRulePackageIndex()
		{
		return globalRulePackageIndex;
		}
	
	public boolean isPackageIndexUsed(int index) {
		// The range is checked against MAX_PACKAGES rather than the current list size.
		if ((index >= 0) && (index < Policy.MAX_PACKAGES)) {
			PrimitiveList tmpArray = array;
			final Package pack = (Package)tmpArray.get(index);
				return pack.isUsed();
		} else {
			throw new ArrayIndexOutOfBoundsException("Packages array indices are " +
		"between 0 and " + Policy.MAX_PACKAGES + ". " + index + " is out of bound");
		}
	}
	
	public Iterator iterator()
		{
		return iterator(true);
		}
	
	public Iterator iterator(boolean includeUnknownSubs)
		{
		// Works on a copy, so dropping the unknown-subscriber slot by position never changes the
		// table.
		List pkgList = new ArrayList(array);
		
		if (! includeUnknownSubs)
		    pkgList.remove(getUnknownSubscriberPackageIndex());
		
		return new UsablesIterator(pkgList.iterator());
		}
	
	public boolean remove(int index) throws ItemNotFoundException 
		{
		PrimitiveList tmpArray = array;
		// A name not found by remove(String) arrives here as -1 and fails this range check.
		if( (index < 0) || (index >= tmpArray.size()))
			throw new ItemNotFoundException(index);
		if (index == getDefaultPackageIndex())
			{
			logcat.error("Cannot remove Default Package");
			throw new IllegalArgumentException("Cannot remove Default Package");
			}
		if (index == unknownSubscriberPackageIndex)
			{
			logcat.error("Cannot remove Unknown Subscribers Package");
			throw new IllegalArgumentException("Cannot remove Unknown Subscribers Package");
			}
		Package pack = (Package)tmpArray.get(index);
		// Children are re-parented to the removed package's parent before the slot is freed, so
		// they stay in the tree. The Package object stays in its slot, marked unused.
		moveChildrenToNewParentIndex(pack.getChildrenPackages(), pack.getParentPkgIndex());
		pack.setUsed(false);
		getNameToIndexMap().remove(pack.getName());
		return true;
		}

  public boolean remove(String item) throws ItemNotFoundException
    {
  	int index = getIndexOfItem(item);
  	return remove(index);
    }
  /*
   * Support for removing the default package
   */
  public void removeDefaultPackage()
	  {
	  // Skips the guards in remove(int): only the used flag changes; the children and the name map
	  // are left as they are.
	  PrimitiveList tmpArray = array;
	  Package pack = (Package)tmpArray.get(0);
	  pack.setUsed(false);
	  }

  /*
   * Support for removing the Unknown Subscriber package
   */
  public void removeUnknownSubscriberPackage()
	  {
	  PrimitiveList tmpArray = array;
	  int index = unknownSubscriberPackageIndex;
	  Package pack = (Package)tmpArray.get(index);
	  pack.setUsed(false);
	  }
  
   public void setPackageIndex(String packageName, int newIndex)
   		throws ItemNotFoundException
   		{
   		int oldIndex = getIndexOfItem(packageName);
		 // The default-package check runs before the not-found check; since the default index is
		 // 0, a missing name reaches the -1 check.
		 if (oldIndex == getDefaultPackageIndex())
		         throw new IllegalArgumentException("cannot change the index of the default package");
		 if (oldIndex == -1)
   		 	throw new ItemNotFoundException("setPackageIndex: Package \""+packageName+"\" does not exist in the Package list");
		if ((oldIndex == unknownSubscriberPackageIndex) && (newIndex != unknownSubscriberPackageIndex ))
			{
			logcat.error("Cannot move Unknown Subscribers Package");
			throw new IllegalArgumentException("Cannot move Unknown Subscribers Package");
			}
   		// Moving a package onto its own index is allowed and leaves the table unchanged.
   		if ((oldIndex != newIndex) && isPackageIndexUsed(newIndex) )
		        throw new IllegalArgumentException("setPackageIndex: Package index "+newIndex +" is used");

   		final PrimitiveList tmpArray = array;
   		final Package pack = (Package)tmpArray.get(oldIndex);
   		final Package tmp = (Package)tmpArray.get(newIndex);
   		
   		// get the children packages prior to the swap
   		final Package[] childrenPkgs = pack.getChildrenPackages();
		 
   		// swap the packages
   		tmpArray.remove(newIndex);
   		// The package that was at newIndex moves to oldIndex. Example: "Gold" at 5 moved to free
   		// slot 9 leaves the free package at 5; the list size never changes.
   		tmpArray.add(newIndex, pack);
   		tmpArray.remove(oldIndex);
   		tmpArray.add(oldIndex, tmp);

   		// change the internal package index in the package
   		pack.setPackageIndex(newIndex);
   
   		// update the index in the nametoindex map
   		updateIndexInNameToIndexMap(pack.getName(), newIndex);
		// update new parent package index for all children packages
		moveChildrenToNewParentIndex(childrenPkgs, newIndex);
	    }

	public void toStream(PrintStream out, Formatter f)
		{			
		f.writeChildSeparator(out);
		// Writes only the elements, with no "version" or "def_pack" values.
		BasicObject.formatValue(out, f, array, "elements");
		}

	private boolean add(int index, Package item) throws DuplicateItemException 
		{
		// Checks run in order: name duplicate, then validation of the table and the new item
		// against one shared map, then slot range.
		if (contains(item))
			throw new DuplicateItemException(item.toString());
		try 
			{
			HashMap map = new HashMap();
			validateObject(map);
	    	item.validateObject(map);
			}
		catch (Exception e)
    		{
    		logcat.error(e.getMessage(), e);
    		throw new DuplicateItemException();
			}
		    
		final PrimitiveList tmpArray = array;
	   	// A negative index here means the public add found no free slot.
	   	if ((index < 0) || (tmpArray.size() > Policy.MAX_PACKAGES))
	   	    {
	   	    throw new IndexOutOfBoundsException();
	   	    }
		item.setUsed(true);
		item.setPackageIndex(index);
		// The new item replaces the slot's placeholder in place, keeping the list size fixed.
		tmpArray.remove(index);
		tmpArray.add(index, item);
		updateIndexInNameToIndexMap(item.getName(), index);
		return true;
   	  	}

    private Package getDefaultPkg()
        {
        try
            {
            return getAt(getDefaultPackageIndex());
            }
        catch (ItemNotFoundException e)
            {
            logcat.error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage());
            }
        }
        
    private List getNonDescendentPackageNamesAsList(Package pkg, Package startFromPkg)
        {
        // Uses identity: reaching pkg ends that branch, so its subtree adds no names.
        if (pkg == startFromPkg)
            return new ArrayList();
        
        final ArrayList result = new ArrayList();
        result.add(startFromPkg.getName());
        result.addAll(getNonDescendentPackageNamesAsList(pkg, startFromPkg.getChildrenPackages()));
        return result;
        }
    
    private List getNonDescendentPackageNamesAsList(Package thisPkg,
            Package[] childrenPkgs)
        {
        ArrayList result = new ArrayList();
        for (int pkgIdx = 0; pkgIdx < childrenPkgs.length; pkgIdx++)
            {
            result.addAll(getNonDescendentPackageNamesAsList(thisPkg, childrenPkgs[pkgIdx]));
            }
        return result;
        }

    /**
     * Failures from setParentPackageIndex are logged and rethrown unchecked, so remove and
     * setPackageIndex stop partway.
     */
    private void moveChildrenToNewParentIndex(Package[] childrenPkgs, int newIndex)
        {
        for (int childIndex=0; childIndex < childrenPkgs.length; childIndex++)
            {
            Package childPkg = childrenPkgs[childIndex];
            try
                {
                childPkg.setParentPackageIndex(newIndex);
               }
            catch (ItemNotFoundException e)
                {
                logcat.error(e.getMessage(), e);
                throw new RuntimeException(e.toString());
                }
            }
        
        }

    private void moveUnknownSubsToNewIndex(int oldUnknownSubsIndex)
        {
		PrimitiveList tmpArray = array;
		int newUnknownSubsIndex = getUnknownSubscriberPackageIndex();  
        // Whatever was in the reserved slot is overwritten, and the old slot gets a fresh unused
        // Package, so the table size stays MAX_PACKAGES.
        Package unknownSubsPkg = (Package)tmpArray.get(oldUnknownSubsIndex);
        tmpArray.remove(newUnknownSubsIndex);
        tmpArray.add(newUnknownSubsIndex, unknownSubsPkg);
        tmpArray.remove(oldUnknownSubsIndex);
        Package newPkg = new Package(m_policy);
        tmpArray.add(oldUnknownSubsIndex, newPkg);
        unknownSubsPkg.setPackageIndex(newUnknownSubsIndex);
        }

    private void changeUnknownSubsCounter(int newCounter)
		{
    	PrimitiveList tmpArray = array;
	    int newUnknownSubsIndex = getUnknownSubscriberPackageIndex();  
	    Package unknownSubsPkg = (Package)tmpArray.get(newUnknownSubsIndex);
	    // Called with 1023 from fromStream, so the unknown-subscriber package uses the last
	    // counter.
	    unknownSubsPkg.setCounterIndex(newCounter);
        }

    public PrimitiveList getInternalList()
    	{
		return array;
    	}

    protected HashMap getNameToIndexMap() 
    	{
		if (nameToIndexMap == null) 
			{
			// Created on first use, sized for up to 5000 entries.
			nameToIndexMap = new HashMap(5000);
			}
		return nameToIndexMap;
		}

	protected void removeServiceRules(String serviceName) throws ItemNotFoundException 
		{
		PrimitiveList tmpArray = array;
		for (int i = 0; i < tmpArray.size(); i++) 
			{
			final Package pack = (Package) tmpArray.get(i);
			if (pack.isUsed()) 
				{
				// Free slots are skipped, so their leftover data is left as is.
				pack.removeServiceRules(serviceName);
				}
			}
		}
	
	protected void renameServiceName(String oldServiceName, String newServiceName)
	    {
		PrimitiveList tmpArray = array;
		for (int i = 0; i < tmpArray.size(); i++) 
			{
			final Package pack = (Package)tmpArray.get(i);
			if (pack.isUsed()) 
				{
				pack.renameServiceName(oldServiceName, newServiceName);
				}
			}
	    }

	protected void setPolicy(final Policy policy)
	    {
	    // Also read by the element factory, so later-created packages get this policy.
	    this.m_policy = policy;
	    
    	PrimitiveList tmpArray = array;
    	for(int i = 0; i < tmpArray.size(); ++i) 
    		{
    	    Package elem = ((Package)tmpArray.get(i));
    		elem.setPolicy(m_policy);
    		}	    
	    }

	protected void updateIndexInNameToIndexMap(String pkgName, int newPkgIndex)
		{
		// Overwrites any earlier index for the same name.
		getNameToIndexMap().put(pkgName, new Integer(newPkgIndex));
		}

	protected void validateObject(HashMap map) throws Exception
		{
		PrimitiveList tmpArray = array;
		// The size check comes first. The same map is then passed to every package except the
		// unknown-subscriber slot, so checks that use it span the whole table.
		if(tmpArray.size() > Policy.MAX_PACKAGES)
			{
			throw new Exception("PackageArray size exceeds MAX_PACKAGES = "+Policy.MAX_PACKAGES);
			}
		Iterator iter = iterator(false);
		while (iter.hasNext())
			{
			Package pack = (Package)iter.next();
			pack.validateObject(map);
			}
		}
   }
