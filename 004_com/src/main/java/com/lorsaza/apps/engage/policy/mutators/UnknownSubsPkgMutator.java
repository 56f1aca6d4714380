package com.lorsaza.apps.engage.policy.mutators;

import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.PackageArray;

import java.beans.PropertyVetoException;
import java.util.Iterator;
import java.util.ListIterator;

import org.apache.log4j.Category;

/**
 * Turns the sub-BWCs of the unknown subscribers package into regular BWCs.
 *
 */
public class UnknownSubsPkgMutator {
	
	/** Logging driver for information, warnings, and errors. */
	private static Category logcat = Category.getInstance
		(UnknownSubsPkgMutator.class);
	
	/** Prefix of the names given to externalized BWCs,
	 *  followed by a number (1,2,3...). */
	static final String EXTRA_NAME_PREFIX = "Extra BWC ";
	
	/* Externalizes every sub-BWC of the unknown subscribers package.
	 * All but the first two get a new "Extra BWC" name.
	 */
	public static void transform(PackageArray pkgArr)
			throws ItemNotFoundException, PropertyVetoException {

		// Only the unknown subscribers package is changed; other packages keep their sub-BWCs.
		int unknownSubsPkgIdx = pkgArr.getUnknownSubscriberPackageIndex();
		Package unknownSubsPkg = pkgArr.getAt(unknownSubsPkgIdx);

		int bwcIdx;
		int externalizedCount = 0;
		for (ListIterator iter =
			unknownSubsPkg.getBWControllers().listIterator();iter.hasNext();) {
			
			// The index is read before next() so it is the position of the BWC about to be
			// returned.
			bwcIdx = iter.nextIndex();
			BWController bwc = (BWController) iter.next(); 
			if(bwc.isSubBWController() == true) {
				externalizedCount++;
				bwc.setIsSubBWController(false);
				// BWCs at positions 0 and 1 are externalized but keep their names; later ones are
				// renamed.
				if(bwcIdx < 2) {
					continue; //the first two BWCs keep their names
				}
				// The search runs after each rename, so names taken earlier in this loop are seen
				// and numbers do not repeat.
				String newName = getNextExtraBWCName(unknownSubsPkg);
				bwc.setName(newName);
				
			}
		}
		if (externalizedCount > 0) {
			logcat.debug("Done transforming policy. " + externalizedCount +
					" BWC were externalized.");
		} else {
			logcat.debug("No policy transformation required.");
		}
	}
	
	/** Returns a string of "Extra BWC X", where X is an increasing number,
	 * starting from 1.
	 * @param pkg Package that will be searched for the next available name.
	 * @return Next best available name.
	 */
	private static String getNextExtraBWCName(Package pkg) {
		
		boolean match;
		int nameIdx=0;
		String newName;
		do {
			match=false;
			// Numbers start at 1 and increase until no BWC name, trimmed and case-insensitive,
			// matches; e.g. with "Extra BWC 1" taken this returns "Extra BWC 2".
			newName = EXTRA_NAME_PREFIX + ++nameIdx;
			for (Iterator iter = pkg.getBWControllers().iterator();
					!match && iter.hasNext();) {
				BWController bwc = (BWController) iter.next();
				if (newName.equalsIgnoreCase(bwc.getName().trim())) {
					match = true;
				}
			}
		} while (match == true);
		
		return newName;
	}
}
