/*
 * Keeps the ordered list of global controllers for one link, or for the aggregated link (linkId
 * -1), in one direction, and keeps it in step with the other sixteen arrays of that direction.
 * Public add, remove and rename reach all seventeen arrays of the direction through
 * getDirectionalGcArrays and call the private internal methods on each, so every array holds the
 * same names at the same indices. Packages in the policy refer to controllers by index, so removal
 * and reordering first rewrite those package indices and only then change the lists. Index 0 holds
 * the default controller created by the constructor, and the remove and reorder paths refuse to
 * touch it.
 */
package com.lorsaza.apps.engage.common;

import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.ElementType;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.management.TypedElementFactory;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Holds the global controllers of a single link (or of the aggregated link) in a single
 * direction, and performs various operations on them. Adding, removing and renaming
 * is applied to all arrays of the same direction.
 */
public class GlobalControllersArray implements Serializable, Cloneable, Formattable {

	private static Category logcat = Category.getInstance(GlobalControllersArray.class);

	/**
	 * Position of the default controller; verifyIndexIsRemovableOrReplaceable rejects this index
	 * and getDefaultGlobalContoller reads it.
	 */
	public static final int DEFAULT_GLOBAL_CONTROLLER_INDEX = 0;
	public static final String DEFAULT_GLOBAL_CONTROLLER_NAME = "Default Global Controller";
	public static final String DEFAULT_GLOBAL_CONTROLLER_NAME_IN_VL_MODE = "Virtual-Link Global Controller";
	public static final String DUMMY_GC_IN_VL_MODE_NAME = "back to default (primary only)";
	public static final GlobalController DUMMY_GC_IN_VL_MODE = new GlobalController(DUMMY_GC_IN_VL_MODE_NAME, DUMMY_GC_IN_VL_MODE_NAME);
	/**
	 * linkId value marking the aggregated array; elements of such an array get their aggregated
	 * flag set, and toString prints a label instead of the number.
	 */
	public static final int AGGREGATED_GC_LINK_ID = -1;

	/**
	 * Controller elements in index order; these positions are the indices that package BW
	 * controllers store, so moving an element means rewriting those references.
	 */
	private PrimitiveList array;
	/**
	 * Direction passed to package lookups; 2 selects the downstream sibling arrays, and any other
	 * value selects the upstream ones.
	 */
	private int direction;
	private int linkId;
	/**
	 * Transient, so a deserialized instance has no policy until setValueFrom supplies one; every
	 * path that reaches packages or sibling arrays needs it.
	 */
	private transient Policy m_policy;

	public GlobalControllersArray(Policy i_Policy, int i_LinkId, int i_arrayDirection) {


		m_policy = i_Policy;
		direction = i_arrayDirection;
		linkId = i_LinkId;
		//default GC should always exist: 
		PrimitiveList i_array_temp = PrimitiveList.createList(createGCType());
		GlobalController gc = new GlobalController(DEFAULT_GLOBAL_CONTROLLER_NAME, DEFAULT_GLOBAL_CONTROLLER_NAME);

		// Only the aggregated array marks its default as aggregated; other arrays don't set the
		// flag here.
		if (linkId == AGGREGATED_GC_LINK_ID)
			gc.setAggregatedGc(true);
		i_array_temp.add(gc);
		array = i_array_temp;
	}

	private ElementType createGCType() {
		// The factory builds elements with empty names whose aggregated flag follows linkId at the
		// moment each element is created.
		ElementType gcType = new ElementType("band width limiter", GlobalController.class);
		gcType.setFactory(new TypedElementFactory() {
			public Object newInstance() {
				GlobalController globalController = new GlobalController("", "");
				if (linkId == AGGREGATED_GC_LINK_ID)
					globalController.setAggregatedGc(true);
				return globalController;
			}
			}); 
		return gcType;
	}

	/**
	 * Adds a separate clone of item to each of the 17 arrays of this direction, so no two arrays
	 * share an element, with the aggregated flag set for each target array. The returned value is
	 * the result of the last array's internalAdd.
	 */
	public boolean add(GlobalController item) throws DuplicateItemException {
		boolean result = false;
		/*
		 * Outside virtual-links mode only GlobalControllers of the default type (0)
		 * can be added.
		 */
		if (!(item.getType() == 0 || m_policy.getPolicySettings().isVirtualLinksMode())) {
			throw new IllegalArgumentException(
			"Invalid GC type, in regular mode only (not virtual link) only DEFAULT_GC_TYPE is valid");
		}
		GlobalControllersArray[] directionalGcArrays = getDirectionalGcArrays();
		for (int gcaIdx = 0; gcaIdx < directionalGcArrays.length; gcaIdx++){
			GlobalController clonedGc = (GlobalController)item.clone();
			if(directionalGcArrays[gcaIdx].linkId == AGGREGATED_GC_LINK_ID)
				clonedGc.setAggregatedGc(true);
			else
				clonedGc.setAggregatedGc(false);
			result = directionalGcArrays[gcaIdx].internalAdd(clonedGc);
		}
		// Runs only after every sibling has the new element, because reorderArray moves the same
		// index in all siblings and rewrites package indices once.
		reorderArray();
		return result;
	}

	/**
	 * Moves every type-0 controller to the end of the list in all sibling arrays, keeping their
	 * relative order, and rewrites package references to match. Returns at once when no entry, or
	 * every entry, has type 0.
	 */
	private void reorderArray() {
		try {
			int numOfGlobalVLGcs = getNumberOfGlobalControllerByType(0);
			if (numOfGlobalVLGcs == 0 || numOfGlobalVLGcs == getSize())
				return;
			int gcArraySize = getSize();
			// First index of the type-0 block once ordering is done; with 4 entries, 2 of them
			// type 0, it is 2.
			int globlVLGCIdxShouldStart = gcArraySize - numOfGlobalVLGcs;
			GlobalControllersArray[] directionalGcArrays = getDirectionalGcArrays();
			int counter = 0;
			int index = 0;
			// Example [A1,B0,C1,D0]: B at index 1 moves, giving [A,C,D,B], and index stays 1. C is
			// skipped, D at index 2 moves, giving [A,C,B,D], and counter reaches 2. The index does
			// not advance after a move because the next element has slid into the same slot.
			while (counter < numOfGlobalVLGcs) {
				GlobalController gc = getAt(index);
				if (gc.getType() == 0) {
					// global VL gc is already at the end of the list -
					// no need to relocate...
					if ((counter == 0) && (index == globlVLGCIdxShouldStart)) {
						return;
					}
					// Throws for index 0, so the default controller is never moved.
					verifyIndexIsRemovableOrReplaceable(index);
					// References to the moving index are first parked at gcArraySize, a value no
					// entry uses, so the following shift cannot confuse them with entries that
					// slide down.
					replaceGlobalControllerIndicesInPackages(index, gcArraySize);
					// Lowering every reference in index+1 through gcArraySize by one brings the
					// parked value to gcArraySize-1, the element's new last position.
					shiftGlobalControllerIndicesInPackages(index, gcArraySize + 1);
					for (int gcaIdx = 0; gcaIdx < directionalGcArrays.length; gcaIdx++)
						directionalGcArrays[gcaIdx].internalShiftToEnd(index);
					counter++;
				} else {
					++index;
				}
			}
		} catch (ItemNotFoundException e) {
			logcat.error("reorderArray failed", e);
			throw new RuntimeException(e);
		} catch (DuplicateItemException e) {
			logcat.error("reorderArray failed", e);
			throw new RuntimeException(e);
		}
	}


	@Override
	public Object clone() {
		GlobalControllersArray obj = new GlobalControllersArray(m_policy, linkId, direction);
		obj.array = (PrimitiveList)this.array.clone();
		try {
			obj.array.setValueFrom(this.array);
			obj.setIsAggregatedGlobalControllers();
		} catch (CloneNotSupportedException e) {
			logcat.error("Clone failed", e);
			throw new RuntimeException("clone failed: " + e.getMessage());
		}
		return obj;
	}

	/**
	 * Sets each element's aggregated flag to whether linkId is -1; called after anything that
	 * changes linkId or replaces elements.
	 */
	private void setIsAggregatedGlobalControllers(){
		
		boolean isAggregated = linkId == AGGREGATED_GC_LINK_ID;
		for(int i = 0; i < array.size(); i++){
			try {
				GlobalController gc = this.getAt(i);
				gc.setAggregatedGc(isAggregated);
			} catch (ItemNotFoundException e) {
				logcat.error("setIsAggregatedGlobalControllers:", e);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Membership is by name only, so a different object with an equal name counts as contained.
	 */
	public boolean contains(GlobalController item) {
		String name = item.getName();
		return contains(name);

	}

	public boolean contains(String item) {
		if(getIndexOfItem(item) != -1)
			return true;
		else
			return false;
	}

	/**
	 * Parses the list elements into the existing list, then re-derives the aggregated flags so
	 * they follow this array's linkId whatever the parsed values held.
	 */
	public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
		f.readChildSeparator(in);
		BasicObject.parseListValue(array, in, f, "elements");
		setIsAggregatedGlobalControllers();
	}

	/**
	 * Range-checked access: a negative or too large index throws ItemNotFoundException rather than
	 * the list's own exception.
	 */
	public GlobalController getAt(int index) throws ItemNotFoundException {
		PrimitiveList tmpArray = this.array;
		if (index < 0 || index >= tmpArray.size())
			throw new ItemNotFoundException("index=" + index);
		return(GlobalController)tmpArray.get(index);
	}
	public float getBWPercentage(int gcIdx) throws ItemNotFoundException {
		GlobalController gc = getAt(gcIdx);
		return gc.getBWPercentage();
	}
	public long getBw(int gcIdx) throws ItemNotFoundException {
		GlobalController gc = getAt(gcIdx);
		return gc.getBw();
	}
	/**
	 * Linear search by exact, case-sensitive name that returns the first match, or -1 when absent;
	 * remove(String) passes that -1 on as an index.
	 */
	public int getIndexOfItem(String item) {
		int result = -1;
		PrimitiveList tmpArray = this.array;
		for (int i = 0; i < tmpArray.size(); i++) {
			GlobalController elem = (GlobalController)tmpArray.get(i);
			String name = elem.getName();
			if (name.compareTo(item) == 0) {
				result = i;
				break;
			}
		}
		return result;
	}
	public int getSize() {
		PrimitiveList tmpArray = this.array;
		return tmpArray.size();
	}

	/**
	 * Defers to the list's own indexOf rather than matching names as getIndexOfItem does.
	 */
	public int indexOf(GlobalController controller) {
		return this.array.indexOf(controller);
	}

	/**
	 * Renames in this array only; public renaming goes through setGlobalControllerName. Keeping
	 * the same name at the same index is allowed, and the same name at another index throws.
	 */
	public void internalSetGlobalControllerName(int gcIdx, String newName)
	throws DuplicateItemException, ItemNotFoundException {
		GlobalController gc = getAt(gcIdx);
		int index = getIndexOfItem(newName);
		if (!(index == -1 || index==gcIdx))
			throw new DuplicateItemException("GlobalController with the name \"" + newName + "\" already exists in this list");
		if (logcat.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append("internalSetGlobalControllerName: link=").append(linkId);
			sb.append("; dir=").append(direction);
			sb.append("; name=").append(newName);
			logcat.debug(sb.toString());
		}
		gc.setName(newName);
	}

	/**
	 * Checks only packages for this array's direction. A controller counts as used when a package
	 * that is not a global rule package has it as the primary BW controller's index or as the
	 * index of any BW controller in this direction.
	 */
	public boolean isGlobalControllerUsed(int index) throws ItemNotFoundException {
		// Fetched first so an invalid index throws, and so the debug message can name it.
		GlobalController gc = getAt(index);
		com.lorsaza.apps.engage.policy.PackageArray arr = m_policy.getPackageList();
		for (Iterator iter = arr.iterator(); iter.hasNext();) {
			com.lorsaza.apps.engage.policy.Package pack =
				(com.lorsaza.apps.engage.policy.Package) iter.next();
			if (pack.isGlobalRulePackage())
				continue;
			int pkgBWControlerGCIdx = pack.getPrimaryBWC(direction).getGlobalControllerIndex();
			if (index == pkgBWControlerGCIdx) {
				if (logcat.isDebugEnabled()) {
					StringBuilder sb = new StringBuilder();
					sb.append("GlobalController ").append(gc.getName()).append(" in index ");
					sb.append(index).append(" is used in Package ").append(pack.getName()).append(" for Total BWController");
					logcat.debug(sb.toString());
				}
				return true;
			}
			for(Iterator bwcIter = pack.getBWControllers().listIterator(direction); bwcIter.hasNext(); ) {
				BWController bwc = (BWController)bwcIter.next();
				pkgBWControlerGCIdx = bwc.getGlobalControllerIndex();
				if (index == pkgBWControlerGCIdx) {
					if (logcat.isDebugEnabled()) {
						StringBuilder sb = new StringBuilder();
						sb.append("GlobalController ").append(gc.getName()).append(" in index ").append(index);
						sb.append(" is used in Package ").append(pack.getName()).append(" for BWController ").append(bwc.getName());
						logcat.debug(sb.toString());
					}
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * 
	 * @param gcName
	 * @return A String describing the first package (and BW Controller) using the
	 *         global controller with the given gcName, or null if none uses it.
	 * @throws ItemNotFoundException 
	 */
	public String getPackageBwControllerUsingGcAsString( String gcName ) throws ItemNotFoundException {
		// An unknown name gives -1, which matches only a controller whose stored index is -1, so
		// otherwise null is returned.
		int index = getIndexOfItem(gcName);
		com.lorsaza.apps.engage.policy.PackageArray arr = m_policy.getPackageList();
		for (Iterator iter = arr.iterator(); iter.hasNext();) {
			com.lorsaza.apps.engage.policy.Package pack =
				(com.lorsaza.apps.engage.policy.Package) iter.next();
			if (pack.isGlobalRulePackage()) {
				continue;
			}
			int pkgBWControlerGCIdx =
				pack.getPrimaryBWC( direction ).getGlobalControllerIndex();
			if (index == pkgBWControlerGCIdx)
				return "Package \"" + pack.getName() + "\" by Total BWController";
			for (Iterator bwcIter = pack.getBWControllers().listIterator( direction ); bwcIter.hasNext();) {
				BWController bwc = (BWController) bwcIter.next();
				pkgBWControlerGCIdx = bwc.getGlobalControllerIndex();
				if (index == pkgBWControlerGCIdx)
					return "Package \"" + pack.getName() + "\" by BWController \"" + bwc.getName() + "\"";
			}
		}
		return null;
	}

	/**
	 * Removing before re-adding keeps internalAdd's duplicate-name and size checks from rejecting
	 * the same element; internalAdd also resets its aggregated flag.
	 */
	private boolean internalShiftToEnd(int index) throws ItemNotFoundException, DuplicateItemException {
		/*
		 * internal action, called from reorderArray()
		 */
		GlobalController gc = getAt(index);
		internalRemove(index);
		internalAdd(gc);
		return true;
	}

	/**
	 * Order matters: validate, refuse if packages still use the index, lower package references
	 * above it by one, then remove it from all 17 arrays, so each stored index still names the
	 * same controller. Example: removing index 2 of 5 turns stored indices 3 and 4 into 2 and 3.
	 */
	public boolean remove(int index) throws ItemNotFoundException {
		verifyIndexIsRemovableOrReplaceable(index);
		if (isGlobalControllerUsed(index))
			throw new IllegalArgumentException("Cannot remove: Global Controller \"" + getAt(index).getName() + "\" is used by a Subscriber BW Controller");
		shiftGlobalControllerIndicesInPackages(index, this.getSize());
		boolean result = false;
		for (int gcaIdx = 0; gcaIdx < getDirectionalGcArrays().length; gcaIdx++){
			result = getDirectionalGcArrays()[gcaIdx].internalRemove(index);
		}
		return result;
	}

	/**
	 * A missing name gives -1, which verifyIndexIsRemovableOrReplaceable reports as
	 * ItemNotFoundException.
	 */
	public boolean remove(String item) throws ItemNotFoundException {
		int gcIdx = this.getIndexOfItem(item);
		return this.remove(gcIdx);
	}
	/**
	 * Changes this array's controller only, unlike add, remove and rename, which reach every
	 * sibling.
	 */
	public void setBWPercentage(int gcIdx, float percentage) throws ItemNotFoundException {
		GlobalController gc = getAt(gcIdx);
		gc.setBWPercentage(percentage);
		if (logcat.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append("setBW[link=").append(linkId);
			sb.append("; dir=").append(direction);
			sb.append("; gcIdx=").append(gcIdx);
			sb.append("; name=").append(gc.getName());
			sb.append("; bw=").append(gc.getBWPercentage());
			sb.append("]");
			logcat.debug(sb.toString());
		}
	}
	public void setBW(int gcIdx, long bw) throws ItemNotFoundException {
		GlobalController gc = getAt(gcIdx);
		gc.setBW(bw);
		if (logcat.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append("setBW[link=").append(linkId);
			sb.append("; dir=").append(direction);
			sb.append("; gcIdx=").append(gcIdx);
			sb.append("; name=").append(gc.getName());
			sb.append("; bw=").append(gc.getBw());
			sb.append("; isAggregateGc=").append(gc.isAggregatedGc());
			sb.append("]");
			logcat.debug(sb.toString());
		}
	}
	/**
	 * Renames the controller at the same index in all 17 arrays of this direction, each array
	 * checking its own names for duplicates.
	 */
	public void setGlobalControllerName(int globalControllerIndex, String newName) throws DuplicateItemException, ItemNotFoundException {

		for (int gcaIdx = 0; gcaIdx < getDirectionalGcArrays().length; gcaIdx++){
			getDirectionalGcArrays()[gcaIdx].internalSetGlobalControllerName(globalControllerIndex, newName);
		}

	}

	/**
	 * Copies policy and linkId, not direction, then copies values element by element into the
	 * existing elements for the first MAX_BW_LIMITERS entries, or MAX_BW_LIMITERS_10G on the 10GBE
	 * platform. Both arrays must hold at least that many entries, or the ItemNotFoundException is
	 * rethrown as RuntimeException; the list is never resized here.
	 */
	public void setValueFrom(GlobalControllersArray other) {
		this.m_policy = other.m_policy;
		this.linkId = other.linkId;

		if (Policy.PLATFORM == "10GBE Platform") {
			for (int i = 0; i < Policy.MAX_BW_LIMITERS_10G; ++i) {
				try {
					GlobalController gc = this.getAt(i);
					GlobalController otherGlobalController = other.getAt(i);
					gc.setValueFrom(otherGlobalController);
					// The flag follows the linkId just copied, not the flag of the other element.
					gc.setAggregatedGc(this.linkId == AGGREGATED_GC_LINK_ID);
				} catch (ItemNotFoundException e) {
					logcat.error(e.getMessage(), e);
					throw new RuntimeException(e.toString());
				}
			}
			return ;
		}

		for (int i = 0; i < Policy.MAX_BW_LIMITERS; ++i) {
			try {
				GlobalController gc = this.getAt(i);
				GlobalController otherGlobalController = other.getAt(i);
				gc.setValueFrom(otherGlobalController);
				gc.setAggregatedGc(this.linkId == AGGREGATED_GC_LINK_ID);
			} catch (ItemNotFoundException e) {
				logcat.error(e.getMessage(), e);
				throw new RuntimeException(e.toString());
			}
		}
	}

	/**
	 * Writes the separator and list in the layout that fromStream reads back.
	 */
	public void toStream(PrintStream out, Formatter f) {
		f.writeChildSeparator(out);
		BasicObject.formatValue(out, f, array, "elements");    
	}

	@Override
	public String toString() {

		int link = this.getLinkId();
		String linkStr = (link == AGGREGATED_GC_LINK_ID) ? "Aggregated GC array " : Integer.toString(link);
		return "link=" + linkStr + "; dir=" + this.direction + "; array=" + this.array.toString(); 
	}

	/**
	 * Looked up afresh from the policy settings on each call, with the 16 link arrays in link
	 * order followed by the aggregated array, so m_policy must be set.
	 */
	private GlobalControllersArray[] getDirectionalGcArrays() {

		GlobalControllersArray[] arrays = new GlobalControllersArray[17];

		// direction 2 is downstream; the 16 link arrays are followed by the aggregated one
		if (direction == 2){
			for (int linkIdx = 0; linkIdx < 16; linkIdx++){
				arrays[linkIdx] = m_policy.getPolicySettings().getDownstreamGlobalControllersArray()[linkIdx];
			}
			arrays[16] = m_policy.getPolicySettings().getDownstreamAggregatedGlobalControllersArray();
		} else{
			for (int linkIdx = 0; linkIdx < 16; linkIdx++){
				arrays[linkIdx] = m_policy.getPolicySettings().getUpstreamGlobalControllersArray()[linkIdx];
			}
			arrays[16] = m_policy.getPolicySettings().getUpstreamAggregatedGlobalControllersArray();
		}

		return arrays;
	}

	/**
	 * Appends to this array only, after checking for a duplicate name and the platform's size cap,
	 * and sets the aggregated flag from linkId, overriding any flag the caller set.
	 */
	private boolean internalAdd(GlobalController item) throws DuplicateItemException {
		if (contains(item))
			throw new DuplicateItemException();
		if (Policy.PLATFORM == "10GBE Platform")
		{
			if (getSize() >= Policy.MAX_BW_LIMITERS_10G)
				throw new IllegalArgumentException("GlobalController Array has maximum " + Policy.MAX_BW_LIMITERS_10G + " elements");
		}
		else
		{
			if (getSize() >= Policy.MAX_BW_LIMITERS)
				throw new IllegalArgumentException("GlobalController Array has maximum " + Policy.MAX_BW_LIMITERS + " elements");
		}	
		PrimitiveList tmpArray = this.array;
		if (logcat.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append("internalAdd: link=").append(linkId);
			sb.append("; dir=").append(direction);
			sb.append("; gc=").append(item);
			logcat.debug(sb.toString());
		}
		
		if(linkId == AGGREGATED_GC_LINK_ID)
			item.setAggregatedGc(true);
		else
			item.setAggregatedGc(false);
		tmpArray.add(item);
		return true;
	}

	/**
	 * Removes by position without the index-0 or usage checks; remove and reorderArray make those
	 * checks first.
	 */
	private boolean internalRemove(int index) {
		this.array.remove(index);

		return true;
	}

	/**
	 * Points every reference to the given index, in this direction's primary and other BW
	 * controllers of packages that are not global rule packages, at newIndex.
	 */
	private void replaceGlobalControllerIndicesInPackages(int shiftToEndGlobalControllerIndex,
			int newIndex) {
		PackageArray arr = m_policy.getPackageList();
		for (Iterator iter = arr.iterator(); iter.hasNext();) {
			com.lorsaza.apps.engage.policy.Package pack =
				(com.lorsaza.apps.engage.policy.Package) iter.next();
			if (pack.isGlobalRulePackage()) {
				continue;
			}
			BWController primary = pack.getPrimaryBWC(direction);
			if (shiftToEndGlobalControllerIndex == primary.getGlobalControllerIndex())
				primary.setGlobalControllerIndex(newIndex);
			for (Iterator bwcIter = pack.getBWControllers().iterator(direction); bwcIter.hasNext();) {
				BWController bwc = (BWController) bwcIter.next();
				if (shiftToEndGlobalControllerIndex == bwc.getGlobalControllerIndex())
					bwc.setGlobalControllerIndex(newIndex);
			}
		}
	}

	/**
	 * For each index from removed+1 up to lastIndex-1 in ascending order, references equal to it
	 * drop by one. Because the order is ascending, a reference lowered to k-1 is never met again,
	 * so nothing shifts twice.
	 */
	private void shiftGlobalControllerIndicesInPackages(int removedGlobalControllerIndex,
			int lastIndex) {
		PackageArray arr = m_policy.getPackageList();
		for (int index = removedGlobalControllerIndex + 1; index < lastIndex; index++) {
			for (Iterator iter = arr.iterator(); iter.hasNext();) {
				com.lorsaza.apps.engage.policy.Package pack =
					(com.lorsaza.apps.engage.policy.Package) iter.next();
				if (pack.isGlobalRulePackage()) {
					continue;
				}
				BWController primary = pack.getPrimaryBWC(direction);
				int newIdx = index - 1;
				if (index == primary.getGlobalControllerIndex())
					primary.setGlobalControllerIndex(newIdx);

				for (Iterator bwcIter = pack.getBWControllers().iterator(direction); bwcIter.hasNext();) {
					BWController bwc = (BWController) bwcIter.next();
					if (index == bwc.getGlobalControllerIndex())
						bwc.setGlobalControllerIndex(newIdx);
				}
			}
		}
	}

	/**
	 * Index 0 fails with IllegalArgumentException before the range check; -1, or the size or more,
	 * gives ItemNotFoundException.
	 */
	private void verifyIndexIsRemovableOrReplaceable(int index) throws ItemNotFoundException {
		if (index == DEFAULT_GLOBAL_CONTROLLER_INDEX) {
			GlobalController defaultGc =  getDefaultGlobalContoller();
			logcat.error("Cannot remove or replace " + defaultGc.getName());
			throw new IllegalArgumentException("Cannot remove the " + defaultGc.getName());
		}
		else if ((index < 0) || (index >= this.array.size()))
			throw new ItemNotFoundException(index);
	}

	protected int getLinkId() {
		return this.linkId;
	}

	/**
	 * Sets a time-based percentage on the controller, without the debug logging of the float
	 * overload.
	 */
	public void setBWPercentage(int gcIdx, TimeBasedValue percentage)
	throws ItemNotFoundException {
		getAt( gcIdx ).setTimeBasedBWPercentage( percentage );
	}

	/**
	 * Return all names of all global controllers defined in this object.
	 */
	public String[] getGlobalControllersNames() {
		// Same size and order as the list, so names[i] matches index i; a failed lookup would
		// leave null at that slot.
		String [] names = new String[ this.getSize() ];

		for (int i = 0; i < this.getSize(); ++i) {
			try {
				names[ i ] = this.getAt( i ).getName();
			} catch (ItemNotFoundException e) {
				logcat.error( "Failed to get GC at index " + i + ". Should not happen!"  );
			}
		}

		return names;
	}
	public void setLinkId(int id) {
		// Changing linkId re-derives each element's aggregated flag at once.
		linkId = id;
		setIsAggregatedGlobalControllers();
	}

	private GlobalController getDefaultGlobalContoller() {
		try {
			return getAt(DEFAULT_GLOBAL_CONTROLLER_INDEX);
		} catch (ItemNotFoundException e) {
			logcat.error("getDefaultGlobalContoller:", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * With type 1, the default controller in virtual-link mode is not among the type-0 entries
	 * that reorderArray moves to the end.
	 */
	public void updateDefaultGloablContoller(boolean isVirtualLinkMode) {
		// Update the name and type of Default GC according to mode (VL / Regular)
		GlobalController gc = getDefaultGlobalContoller();
		if (isVirtualLinkMode) {
			gc.setName(DEFAULT_GLOBAL_CONTROLLER_NAME_IN_VL_MODE);
			gc.setDescription(DEFAULT_GLOBAL_CONTROLLER_NAME_IN_VL_MODE);
			gc.setType(1);
		} else {
			gc.setName(DEFAULT_GLOBAL_CONTROLLER_NAME);
			gc.setDescription(DEFAULT_GLOBAL_CONTROLLER_NAME);
			gc.setType(0);
		}
	}

	/**
	 * Counts entries whose type equals the argument; getAt cannot fail for indices below getSize.
	 */
	public int getNumberOfGlobalControllerByType(int type) throws ItemNotFoundException{

		int counter = 0;
		for (int idx = 0; idx < getSize(); idx++) {
			GlobalController agc = getAt(idx);
			if (agc.getType() == type)
				counter++;
		}
		return counter;
	}

}
