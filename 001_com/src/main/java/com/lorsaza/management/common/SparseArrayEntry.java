/*
 * Represents a run of consecutive flat indices in a sparse array that share one default value,
 * plus a sorted list of per-index overrides. set records an override, or drops one when the value
 * matches the default, and get looks up an override before falling back to the default. split
 * turns a run with overrides into override-free runs of equal values. merge does the reverse for
 * two adjacent override-free runs with equal defaults. Values are compared with
 * ArrayUtilities.compare, and overrides are kept in ascending flat index order so scans can stop
 * early.
 */
package com.lorsaza.management.common;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Implements the lowest level parts of the SparseArray
 *         
 */
@SuppressWarnings("unchecked")
public class SparseArrayEntry implements Serializable
{
	private static final long serialVersionUID = -5983973753583364405L;
	/**
	 * First flat index covered; the run spans index to index+repetition-1.
	 */
	protected int index;
    protected int repetition;
    /**
     * Default value for every index in the run that has no override.
     */
    protected Object object;
    /**
     * Overrides as ChangedListEntry items in ascending flatIndex order, one per index; null when
     * the run has none, and reset to null by removeFromList once the last one is removed.
     */
    LinkedList changes = null;
    
    public interface ChangedIndex
    {
        int getIndex();
        Object getValue();
    }
    
    public boolean isChanged()
    {
        return (changes != null);
    }

    /**
     * repetitions must be at least one, so an entry never covers an empty range.
     */
    public SparseArrayEntry(int index, int repetitions, Object object)
    {
        if (repetitions <= 0)
        {
            throw new RuntimeException("SparseArrayEntry constructor: repetition = " + repetitions);
        }
    	this.index=index;
        this.object = object;
        repetition=repetitions;
    }

    public int getRepetition()
    {
        return repetition;
    }
    
    /**
     * Unlike isChanged, this also treats an empty list as having no overrides.
     */
    public boolean isHomogenous()
    {
        return ((changes == null) || (changes.isEmpty()));
    }
   
    /**
     * A value equal to the default removes any override at that index instead of storing it, so
     * the list only holds differing values; the list is created only when a real override is
     * added.
     */
    public void set(int flatIndex, Object value)
    {
        if (isIndex(flatIndex) != 0)
        {
            throw new IllegalArgumentException("Invalid index "+flatIndex);
        }
        if (ArrayUtilities.compare(value, object))
        {
            removeFromList(flatIndex);
            return;
        }
        if (changes == null)
        {
            changes = new LinkedList();
        }
        addToList(flatIndex, value);
    }

    public Object get(int flatIndex)
    {
        if (isIndex(flatIndex) != 0)
        {
            throw new ArrayIndexOutOfBoundsException("Illegal index "+flatIndex);
        }
        // findInList returns null both when there is no override and when the override is null, so
        // isInList tells the two apart before falling back to the default.
        Object tmp = findInList(flatIndex);
        if (tmp != null || isInList(flatIndex))
        {
            return tmp;
        }
        else
        {
            return object;
        }        
    }
    public Object get(){
    	return object;
    }
    public int getBeginIndex(){
    	return index;
    }
    /*
     * -1 : smaller
     * 0 : equal
     * 1 : greater
     */
    public int isIndex(int index)
    {
        // Example: index 10 with repetition 5 covers 10..14; isIndex(9) is -1, isIndex(12) is 0,
        // isIndex(15) is 1.
        return ((index < this.index) ? -1 : (index > (this.index+repetition-1)) ? 1 : 0);
    }

    /**
     * Returns the overrides in ascending flat index order, or an empty array when there are none.
     */
    public final ChangedIndex[] getChanges()
    {
        if (changes == null)
        {
            return new ChangedIndex[0];
        }
        ChangedIndex[] indices = new ChangedListEntry[changes.size()];
        return (ChangedIndex[])changes.toArray(indices);
    }


    /**
     * Walks every index of the run, growing a run while the value equals the current one and
     * starting a new one when it differs. Example: index 10, repetition 5, default A, overrides
     * 12=B and 13=B gives (10,2,A), (12,2,B), (14,1,A). The returned entries carry no overrides.
     */
    public SparseArrayEntry[] split()
    {
        if (changes == null)
        {
            return new SparseArrayEntry[] {this};            
        }
        Iterator iter = changes.listIterator();
        int max = index+repetition;
        // currentVal starts as the value at the first index, so the first pass always counts as
        // equal and tmpRepetitions reaches 1 before any entry is built; no entry gets a zero
        // repetition.
        Object currentVal = get(index);
        Object tmpVal = null;
        int tmpRepetitions = 0;
        int tmpIndex = index;
        Vector v = new Vector();
        // Relies on a non-null list having at least one item, since next() on an empty list
        // throws.
        ChangedListEntry currentEntry = (ChangedListEntry)iter.next();
        for (int i = index; i < max; i++)
        {
            // Overrides are sorted, so a single forward cursor stays in step with i.
            if (currentEntry != null && currentEntry.flatIndex == i)
            {
                tmpVal = currentEntry.value;
                if (iter.hasNext())
                {
                    currentEntry = (ChangedListEntry)iter.next();
                } 
                else
                {
                    currentEntry = null;
                }
            }
            else
            {
                tmpVal = this.object;    
            }
            boolean eq = ArrayUtilities.compare(tmpVal,currentVal);
            if (eq)
            {
                tmpRepetitions++;
            }
            else
            {
                v.addElement(new SparseArrayEntry(tmpIndex, tmpRepetitions, currentVal));
                currentVal = tmpVal;
                tmpRepetitions = 1;
                tmpIndex = i;  
            }
        }
        // Emits the last open run, which the loop never emits itself.
        v.addElement(new SparseArrayEntry(tmpIndex, tmpRepetitions, currentVal));

        SparseArrayEntry[] entries = new SparseArrayEntry[v.size()];
        v.copyInto(entries);
        return entries;
        
    }
    
    public String toString()
    {
        int numchanges = 0;
        if (changes != null)
        {
            numchanges = changes.size();
        }
        return index+"=>"+repetition+"X["+ object+ "]; changes="+numchanges;
    }
    
    /**
     * Example: (5,3,X) merged with (8,2,X), in either order, gives (5,5,X); runs with overrides,
     * differing defaults, a gap or an overlap throw IllegalArgumentException.
     */
    public SparseArrayEntry merge(SparseArrayEntry other)
    {
        // this is to check that we can not merge non-sequentinal segments.
        int min= ((index< other.index)? index : other.index);
        // Whichever entry starts first must end exactly where the other begins.
        if (min == index)
        {
            checkSequencial(min, repetition, other.index);
        }
        else
        {
            checkSequencial(min, other.repetition, index);
        }
        if ((other.changes == null) &&
            (changes==null) &&
                ArrayUtilities.compare(other.object, object))
        {
            return new SparseArrayEntry(min, repetition+other.repetition, object);
        }
        else
        {
           throw new IllegalArgumentException("Non matching entry"); 
        }
    }
    
    /**
     * Equal when index, repetition and default match, and the override lists are both null or both
     * present with the same size and pairwise-equal items in order under ArrayUtilities.compare.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof SparseArrayEntry)
        {
            SparseArrayEntry other = (SparseArrayEntry)obj;
            if (repetition == other.repetition &&
                index == other.index &&
                ArrayUtilities.compare(object, other.object))
            {
                if (changes != null &&
                    other.changes != null &&
                    changes.size() == other.changes.size())
                {
                    Iterator thisIter = changes.iterator();
                    Iterator otherIter = other.changes.iterator();
                    while (thisIter.hasNext())
                    {
                        if (!ArrayUtilities.compare(thisIter.next(), otherIter.next()))
                        {
                            return false;
                        }
                    }
                    return true;
                }
                else
                {
                    return (changes == null && other.changes == null); 
                }
            }
        }
        return false;
    }
        
    
    /*********************************************
     *************** Private stuff******************
     ***********************************************/
    
    private void removeFromList(int flatIndex)
    {
        if (changes == null)
        {
            return;        
        }
        Iterator iter = changes.iterator();
        while (iter.hasNext())
        {
            ChangedListEntry entry = (ChangedListEntry)iter.next();
            // Because the list is sorted, the scan skips smaller indices and stops at the first
            // larger one.
            if (entry.flatIndex < flatIndex)
            {
                continue;
            }
            else if (entry.flatIndex == flatIndex)
            {
                iter.remove();
                break;                
            }
            else if (entry.flatIndex > flatIndex)
            {
                break;    
            }
        }
        // Restores the rule that an entry with no overrides has a null list, which isChanged
        // relies on.
        if (changes.size() == 0)
        {
            changes = null;    
        }
    }

    private Object findInList(int flatIndex)
    {
        if (changes == null)
        {
            return null;
        }
        Iterator iter = changes.iterator();
        while (iter.hasNext())
        {
            ChangedListEntry entry = (ChangedListEntry)iter.next();
            if (entry.flatIndex < flatIndex)
            {
                continue;
            }
            else if (entry.flatIndex == flatIndex)
            {
                return entry.value;    
            }
            else if (entry.flatIndex > flatIndex)
            {
                break;    
            }
        }
        return null;        
    }
    
    private boolean isInList(int flatIndex)
    {
        if (changes != null)
        {
            Iterator iter = changes.iterator();
            while (iter.hasNext())
            {
                if (((ChangedListEntry)iter.next()).flatIndex == flatIndex)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends directly when the new index exceeds the last override, as with ascending writes;
     * otherwise inserts before the first larger index or replaces the value at an equal index,
     * keeping one sorted item per index.
     */
    private void addToList(int index, Object val)
    {
        if (changes.size() > 0)
        {
            ChangedListEntry tmpEntry = (ChangedListEntry)changes.getLast();
            if (tmpEntry.flatIndex < index)
            {
                changes.addLast(new ChangedListEntry(index, val));
                return;
            }
            else
            {
                int listIndex = 0;    
                Iterator iter = changes.iterator();
                while (iter.hasNext())
                {
                    ChangedListEntry tmpEntry1 = (ChangedListEntry)iter.next();
                    if (tmpEntry1.flatIndex < index)
                    {
                        listIndex++;
                        continue;
                    }
                    else if (tmpEntry1.flatIndex > index)
                    {
                        changes.add(listIndex, new ChangedListEntry(index, val));
                        return;
                    }
                    else  // tmpEntry1.flatIndex == index
                    {
                        if (!ArrayUtilities.compare(tmpEntry1.value, val))
                        {
                            tmpEntry1.value = val;
                        }
                        return;
                    }
                }
                if (listIndex == changes.size())
                {
                    changes.add(new ChangedListEntry(index, val));
                }
                return;
            }
        }
        else
        {
            changes.add(new ChangedListEntry(index, val));
        }
    }   
   
    /**
     * Copies each override into a new ChangedListEntry so changing the clone's list leaves this
     * entry's list untouched; the values themselves are shared references.
     */
    protected Object clone()
    {
        SparseArrayEntry entry = new SparseArrayEntry(index, repetition, object);
        if (changes != null)
        {
            entry.changes = new LinkedList();
            Iterator iter = changes.iterator();
            while (iter.hasNext())
            {
                ChangedListEntry tmpEntry = (ChangedListEntry)iter.next();
                entry.changes.add(new ChangedListEntry(tmpEntry.flatIndex, tmpEntry.value));
            }
        }
        return entry;
    }
        
    /**
     * Throws unless the first run ends right before secondIndex; for example start 5 with 3
     * repetitions needs secondIndex 8.
     */
    private void checkSequencial(int firstIndex, int firstRepetitions, int secondIndex)
    {
        if (firstIndex+firstRepetitions != secondIndex)
        {
            throw new IllegalArgumentException("Not sequencial !!!");
        }
    }
}
