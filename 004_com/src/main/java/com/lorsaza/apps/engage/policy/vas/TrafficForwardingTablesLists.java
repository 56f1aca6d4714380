/*
 * Keeps the policy's traffic forwarding tables in a PrimitiveList and ties removal to the packages
 * that refer to tables by index. A table can be removed only when no non-global package points at
 * it. Removal shifts higher package indices down by one so they keep pointing at the same tables.
 */
package com.lorsaza.apps.engage.policy.vas;

import com.lorsaza.apps.engage.management.ElementType;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.Iterator;

public class TrafficForwardingTablesLists extends PrimitiveList {

	/**
	 * Package-private; the policy is kept so each removal check can look up its packages.
	 */
	TrafficForwardingTablesLists (Policy policy) {
		super(new ElementType("trafficForwardingTable", TrafficForwardingTable.class));
		this.policy = policy;
	}
	
	public boolean isRemovable (int index) {
		PackageArray pkgList = policy.getPackageList();
		
		Iterator iter = pkgList.iterator();
		while (iter.hasNext()) {
			com.lorsaza.apps.engage.policy.Package pkg = (com.lorsaza.apps.engage.policy.Package)iter.next();
			// Global rule packages are skipped, so their table index never blocks removal.
			if (!pkg.isGlobalRulePackage() && pkg.getVasTableIndex() == index) {		
				return false;
			}		
		}
		return true;
	}
	
	 @Override
	public Object remove(int index)
	{
	     if (isRemovable(index))
	     {
	         // Indices are shifted before the list shrinks; for example, removing table 2 turns a
	         // package index 3 into 2 and leaves 1 unchanged.
	         updatePkgVasTableIndices(index);
             return super.remove(index);
	     }
	     else
         {
             // A table still referenced by a non-global package is rejected rather than removed.
             throw new IllegalArgumentException("table at index " + index + " cannot be removed");
         }
	}
	 
    private void updatePkgVasTableIndices(int index)
    {
        PackageArray pkgList = policy.getPackageList();
        
        Iterator iter = pkgList.iterator();
        while (iter.hasNext())
        {
            com.lorsaza.apps.engage.policy.Package pkg = (com.lorsaza.apps.engage.policy.Package)iter.next();
            if (!pkg.isGlobalRulePackage())
            {
                int oldIndex = pkg.getVasTableIndex();
                // After isRemovable, no non-global package holds index itself, so in practice only
                // indices above it are decremented.
                if (oldIndex >= index)
                {
                    pkg.setVasTableIndex(oldIndex - 1);
                }
            }
        }
    }
	
	private Policy policy;
}
