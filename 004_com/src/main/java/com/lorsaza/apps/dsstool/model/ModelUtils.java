package com.lorsaza.apps.dsstool.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class that provides methods to use on Models.
 *
 */
public class ModelUtils {
	/**
	 * Sorts objects in the list by Id
	 * @param modelObjects which are of Model type.
	 * @return a list of the objects sorted by their Id value
	 */
	public static List sortByIndex(List modelObjects){
		Comparator comparator = new Comparator(){
			public int compare(Object first, Object second) {
				// A null object sorts before any model.
				if (first == null) {
					return second == null ? 0 : -1;
				}
				
				if (second == null) {
					return 1;
				}
				
				// Subtracting the ids can overflow when they are far apart, for example MIN_VALUE
				// and a positive value.
				return ((Model)first).getId().getIntValue()
					- ((Model)second).getId().getIntValue();
			}		
		};		
		List sortedList = new ArrayList(modelObjects);
		Collections.sort(sortedList, comparator);
		
		return sortedList;
	}
	
	/**
	 * 
	 * @param modelObjects the objects to find available indexes between
	 * @param minIndex the minimal index to treat
	 * @param maxIndex the maximum index to treat
	 * @return an iterator (empty if no available indexes) over all the available indexes for new objects.
	 */
	public static Iterator getAvailableIndexes(List modelObjects, final int minIndex, final int maxIndex){
		// Yields, in ascending order, each integer in [minIndex, maxIndex] not used as an id.
		// Example: ids {1, 2, 4} over [1, 5] yield 3, then 5. Ids are expected to be unique.
		final List sortedByIndex = sortByIndex(modelObjects);
		
		Iterator it = new Iterator(){
			private int currentObjLocation = 0;
			private int nextIndex;
			
			{ //created as an initializing block instead of constructor 
				nextIndex = findNext(minIndex - 1); //without creating a constructor
			}
			
			public boolean hasNext() {
				if(nextIndex > maxIndex || nextIndex < minIndex){
					return false;
				} else {
					return true;
				}
			}

			public Object next() {
				int tmpNext = nextIndex;
				nextIndex = findNext(nextIndex);
				return new Integer(tmpNext);
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
			
			// Returns the first unused index greater than currIndex. The list position only moves
			// forward, so every call must pass a larger currIndex than the last one.
			private int findNext(int currIndex){
				//Skip objects whose index is smaller than minIndex
				Model currentObj;
				while((currentObj = getCurrentObj()) != null && currentObj.getId().getIntValue() < minIndex){
					currentObjLocation++;
				}
				
				currIndex++;
				// When an id is skipped, currIndex moves up by one as well; this is sound only
				// because the ids are sorted and distinct.
				while(currIndex <= maxIndex && currentObj != null
						&& currIndex >= currentObj.getId().getIntValue()){
					currentObjLocation++;
					currIndex++;
					currentObj = getCurrentObj();
				}
				
				// The result may be maxIndex + 1, and hasNext treats that as the end.
				return currIndex;
			}
			
			private Model getCurrentObj(){
				return (Model)(currentObjLocation < sortedByIndex.size() ? 
						sortedByIndex.get(currentObjLocation) : null); 
			}
		};

		return it;
	}
}
