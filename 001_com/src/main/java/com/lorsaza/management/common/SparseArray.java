/*
 * Stores a multi-dimensional array as runs of equal values, each run a SparseArrayEntry holding a
 * start flat index, a repetition count and one value. A caller builds it by calling add in
 * flat-index order, then finish, which pads the tail with null and merges equal neighbours into
 * the sorted objects array that get and set binary-search. Multi-dimensional indices become flat
 * indices through row-major strides kept in dimMultiplication. rebuild re-splits and re-merges
 * runs after set calls, and the XML methods save and restore the dimensions and runs. get, set and
 * the XML writer need objects, so finish or loadFromXMLDocument must run first.
 */
package com.lorsaza.management.common;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Implements a Multi-Dimensional sparse array
 *         
 */
@SuppressWarnings("unchecked")
public class SparseArray implements Serializable
{
	private static final long serialVersionUID = -1283950532122619862L;
	private static Logger logcat=Logger.getLogger(SparseArray.class);
	/**
	 * Holds runs only while the array is being built with add; finish and rebuild put the result
	 * in objects, and the XML-loading and clone paths leave this empty.
	 */
	protected Vector vector = null;
    /**
     * Next flat index to be covered by add, which also equals the total number of cells covered by
     * all runs; flat indices at or above it are rejected.
     */
    protected int lastIndex = 0;
    /**
     * Runs sorted by start flat index with no gaps, as getSparseArrayEntry's binary search
     * requires; null until finish or loadFromXMLDocument.
     */
    protected SparseArrayEntry[] objects = null;
    protected int[] dimension = null;
    /**
     * Row-major stride of each dimension: for dimension {2,3,4} it is {12,4,1}.
     */
    protected int[] dimMultiplication = null;

    /**
     * Tag and attribute names shared by writeToXMLDocument and loadFromXMLDocument, so the two
     * must change together.
     */
    static final String XML_ROOT = "sarray";
    static final String XML_ARRAY_DIMENSIONS = "dims";
    static final String XML_ARRAY_DIMENSION = "dim";
    static final String XML_ARRAY_ENTRIES = "entries";
    static final String XML_ARRAY_ENTRY = "entry";
    static final String XML_CLASS_ATTRIBUTE_NAME = "val_class";
    static final String XML_ARRAY_ENTRY_REPETITIONS_ATTRIBUTE_NAME = "reps";
    static final String XML_SIZE_ATTRIBUTE_NAME = "size";
    
    public SparseArray(int[] dimension)
    {
        this.dimension = dimension;
        vector = new Vector();
        createDimMultiplication();
    }
    
    public SparseArray()
    {
        this(new int[0]);
    }

    public SparseArray(Element e) {
    	this();
    	loadFromXMLDocument(e);
    }

    public SparseArray(long[] ldimension)
    {
        this.dimension = new int[ldimension.length];
        for (int i = 0; i <  this.dimension.length; i++) {
            this.dimension[i] = (int)ldimension[i];
        }
        vector = new Vector();
        createDimMultiplication();
    }
    
    /**
     * Fills strides from the last dimension backwards, each being the product of all later sizes;
     * for {2,3,4}, mul goes 1, 4, 12, giving {12,4,1}. A size of zero or less throws after its
     * stride is stored.
     */
    private void createDimMultiplication()
    {
        dimMultiplication = new int[dimension.length];
        int mul = 1;
        for (int i = dimension.length - 1; i >= 0; i--)
        {
            dimMultiplication[i] = mul;
            mul *= dimension[i];
            if (dimension[i] <= 0)
            {
                throw new RuntimeException("Illegal dimension in SparseArray construction: dimension[" + i + "] = " + dimension[i]);
            }
        }
    }

    public int getLastFlatIndex()
	{
        return lastIndex;
    }

    /**
     * Appends a run starting at lastIndex, so values must be added in flat order; for example
     * add("a",3) then add("b",2) covers indices 0-2 and 3-4.
     */
    public void add(Object object, int repetitions)
    {
        vector.addElement(new SparseArrayEntry(lastIndex, repetitions, object));
        lastIndex += repetitions;
    }

    // Overloading on Object and int type is dangerous.
	public void add(int i, int repetitions)
    {
    	add(new Integer(i), repetitions);
    }

    /**
     * Total cell count as stride of dimension 0 times its size: {2,3,4} gives 12*2 = 24. It reads
     * dimMultiplication[0], so it needs at least one dimension.
     */
    protected int arrayFlattenUncompressedSize()
    {
        return dimMultiplication[0] * dimension[0];
    }

    /**
     * Completes the build: for dimension {2,3} after 4 added cells it adds one null run of 2
     * repetitions, then merges equal adjacent runs into objects. Cells beyond the total are not
     * trimmed.
     */
    public void finish()
    {
        if (lastIndex < arrayFlattenUncompressedSize())
        {
            add((Object)null, arrayFlattenUncompressedSize() - lastIndex);
        }
      	mergeEntries(vector);
    }

    protected Object getFlatten(int index)
    {
        return getSparseArrayEntry(index).get(index);        
    }
 
    /**
     * Binary search over objects, steering by isIndex: -1 searches the left half, 1 the right half
     * and 0 returns the run containing flatIndex. Reaching the end without a match means the runs
     * do not cover the index.
     */
    private SparseArrayEntry getSparseArrayEntry(int flatIndex) {
        if (flatIndex < 0 || flatIndex >= lastIndex)
        {
            throw new ArrayIndexOutOfBoundsException("SparseArray Flatten flatIndex " + flatIndex);
        }
        int start = 0;
        int end = objects.length - 1;
        while (start <= end)
        {
            int i = start + (end - start) / 2;
            switch (objects[i].isIndex(flatIndex))
            {
                case(-1):
                    end = i - 1;
                    break;
                case (1):
                    start = i + 1;
                    break;
                case (0):
                    return objects[i];
            }
        }
        throw new RuntimeException("SparseArray get - binary search did not find flatIndex : " + flatIndex);        
    }

    
    public int[] getDimensions()
    {
        // Returns a copy so callers cannot alter the sizes the strides were computed from.
        int[] dimCopy = new int[dimension.length];
        System.arraycopy(dimension, 0, dimCopy, 0, dimension.length);
        return dimCopy;
    }

    /**
     * First pass counts all recorded changes so the result array has the exact length; the second
     * copies them in run order, and the final check confirms both passes saw the same count.
     */
    public SparseArrayEntry.ChangedIndex[] getChanges()
    {
        LinkedList[] changes = new LinkedList[objects.length];
        int len = 0;
        for (int i = 0; i < changes.length; i++)
        {
            changes[i] = objects[i].changes;
            if (changes[i] != null)
            {
                len += changes[i].size();
            }
        }
        int index = 0;
        int max = 0;
        SparseArrayEntry.ChangedIndex[] res = new SparseArrayEntry.ChangedIndex[len];
        for (int i = 0; i < changes.length; i++)
        {
            if (changes[i] != null)
            {
                max = changes[i].size();
                for (int j = 0; j < max; j++)
                {
                    res[index++] = ((SparseArrayEntry.ChangedIndex)changes[i].get(j));
                }
            }
        }
        if (index != len)
        {
            throw new RuntimeException("Internal error index!=len (index="+index+",len="+len+")");
        }
        return res;
    }

	
    /**
     * Writes through the run containing flatIndex; the entry's changes list is what getChanges and
     * rebuild later read.
     */
    public void set(int flatIndex, Object value)
	{
        SparseArrayEntry entry = getSparseArrayEntry(flatIndex);
        entry.set(flatIndex, value);
    }
    
    public void set(int[] indices, Object value)
    {
        set(calculatePosition(indices), value);
    }

    public Object get(int index)
    {
        return getFlatten(index);
    }
    
    public Object get(int[] index)
    {
         return get(calculatePosition(index));
    }
    
    /**
     * Sums index times stride per dimension: {1,2,3} in {2,3,4} gives 12+8+3 = 23. Only the upper
     * bound of each index is checked here; the array must have one index per dimension.
     */
    private int calculatePosition(int[] indices)
    {
        int pos = 0;
        for (int i = dimension.length - 1; i >= 0; i--) {
            if (indices[i] >= dimension[i])
            {
                throw new ArrayIndexOutOfBoundsException("SparseArray dimension " + i + " index " + indices[i]);
            }
            pos += indices[i] * dimMultiplication[i];            
        }  
        return pos;
    }
    
    public int getNumberOfEntries()
    {
        return objects.length;
    }
    
    /**
     * Rebuilds first so the runs returned reflect every set call made since the last merge.
     */
    public SparseArrayEntry[] getEntries() {
    	rebuild();
        return objects;
    }
    
    /**
     * Splits every run, presumably where set changed values; if no run split, the count is
     * unchanged and the split runs are copied without merging, otherwise adjacent equal runs are
     * merged again.
     */
    public void rebuild()
    {
        Vector v = new Vector();
        for (int i = 0; i < objects.length; i++)
        {
            addSplitToVector(v, objects[i].split());
        }
        if (v.size() == objects.length)
        {
            objects = new SparseArrayEntry[v.size()];
            v.copyInto(objects);
            return;
        }
        mergeEntries(v);
    }
    
    /**
     * Walks runs in order, folding each into the current run while ArrayUtilities.compare finds
     * their values equal; runs (0,3,"a"),(3,2,"a"),(5,1,null) become (0,5,"a"),(5,1,null). Each
     * run pushed in the else branch has its changes cleared, and entries must hold at least one
     * run.
     */
    private void mergeEntries(Vector entries) {
        Vector vv= new Vector();
        SparseArrayEntry tmpEntry1 = (SparseArrayEntry)entries.elementAt(0);
        int size = entries.size();
        for (int i = 1; i < size; i++)
        {
            SparseArrayEntry tmpEntry2 = (SparseArrayEntry)entries.elementAt(i);
            if (ArrayUtilities.compare(tmpEntry2.object, tmpEntry1.object))
            {
                tmpEntry1 = tmpEntry1.merge(tmpEntry2);
            }
            else
            {
                tmpEntry1.changes = null;
                vv.addElement(tmpEntry1);
                tmpEntry1 = tmpEntry2;
            }
        }
        vv.addElement(tmpEntry1);
        objects = new SparseArrayEntry[vv.size()];
        vv.copyInto(objects);
    }
    
    private void addSplitToVector(Vector v, SparseArrayEntry[] split)
    {
        for (int i = 0; i < split.length; i++)
        {
            v.addElement(split[i]);            
        }
    }
    
    /**
     * Converts a Vector of Integer indices to an int array; any element that is not an Integer
     * throws ClassCastException.
     */
    public Object get(Vector index)
    {
        int[] array = new int[index.size()];
        for (int i = index.size() - 1; i >= 0; i--) {            
            array[i] = ((Integer)index.elementAt(i)).intValue();
        }
        return get(array);
    }
    
    
    /**
     * Recursively fills arr as an odometer, reading a value only at the last dimension; {2,2}
     * holding 1..4 prints "{ { 1, 2} , { 3, 4} } ".
     */
    protected String toStringSub(int dim, int[] arr)
    {
        String str = "{ ";
        for (int i = 0; i < dimension[dim]; i++)
        {
            arr[dim] = i;
            if (dim == dimension.length - 1)
            {
                Object obj = get(arr);
                if (null != obj)
                {
					str += get(arr).toString();
                }
                else
                {
                    str+="<null>";
                }
            }
            else
            {
                str += toStringSub(dim + 1, arr);
            }
            if (i < dimension[dim] - 1)
            {
                str += ", ";
            }
        } 
        str += "} ";
        return str;
    }
    
    public String toString()
    {
        int[] arr = new int[dimension.length];
        return (toStringSub(0, arr));
    }
    
    /**
     * Compares strides and runs as well as sizes, so two arrays holding the same values are only
     * equal when their runs are split the same way.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof SparseArray)
        {
            SparseArray other = (SparseArray)obj;
            boolean val =  ((lastIndex == other.lastIndex) &&
                            (ArrayUtilities.compare(dimension, other.dimension)) &&
                            (ArrayUtilities.compare(dimMultiplication, other.dimMultiplication)) &&
                            (ArrayUtilities.compare(objects, other.objects)));
            return val;
        }
        return false;
    }
    
    /**
     * Checks only the value at flat index 0: it must rebuild to an equal object from its class's
     * String constructor and its toString text. A null first value throws inside the try, so the
     * method returns false.
     */
    public boolean canBeSavedAsXML()
    {
        try
        {
            if (arrayFlattenUncompressedSize() == 0)
            {
                return true;
            }
            Object origVal =get(0);
            Object reVal = createValue(origVal.getClass().getName(), origVal.toString());
            return ArrayUtilities.compare(origVal, reVal);
        }
        catch (Exception e)
        {
        	logcat.error("canBeSavedAsXML:: exception while converting values",e);
            return false;
        }
    }
    

    /**
     * Reflectively calls a public constructor taking one String, which is how values are restored
     * from XML text.
     */
    private Object createValue(String className, String value) throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException
    {
        Class c = Class.forName(className);
    	Constructor ctor = c.getConstructor(new Class[]{String.class});
        if (c == null) return null;
        return ctor.newInstance(new Object[]{value});
    }
    
    
    /**
     * Emits a dims element with one dim per size and an entries element with one entry per run,
     * each carrying its reps count and, when not null, its value text. The value class is taken
     * from the first run only, so loading rebuilds every value with that one class.
     */
    public Element writeToXMLDocument(Document doc)
    {
        Element root = doc.createElement(XML_ROOT);
        Element dims = doc.createElement(XML_ARRAY_DIMENSIONS);
        for (int i = 0; i < dimension.length; i++)
        {
            Element tmp = doc.createElement(XML_ARRAY_DIMENSION);  
            Text text = doc.createTextNode(dimension[i]+"");
            tmp.appendChild(text);
            dims.appendChild(tmp);
        }
        dims.setAttribute(XML_SIZE_ATTRIBUTE_NAME, dimension.length + "");
        Element entriesRoot = doc.createElement(XML_ARRAY_ENTRIES);
        SparseArrayEntry[] entries = getEntries();
        if (entries.length > 0)
        {
	        for (int i = 0; i < entries.length; i++)
	        {
	            Element tmp = doc.createElement(XML_ARRAY_ENTRY);
	            if (entries[i].get() != null)
	                tmp.appendChild(doc.createTextNode(entries[i].get().toString()));
	            tmp.setAttribute(XML_ARRAY_ENTRY_REPETITIONS_ATTRIBUTE_NAME, entries[i].getRepetition() + "");
	            entriesRoot.appendChild(tmp);
	        }
        	if (entries[0].get() != null)
        		entriesRoot.setAttribute(XML_CLASS_ATTRIBUTE_NAME, entries[0].get().getClass().getName());
        }
        entriesRoot.setAttribute(XML_SIZE_ATTRIBUTE_NAME, entries.length+ "");
        root.appendChild(dims);
        root.appendChild(entriesRoot);
        return root;
    }
    
    
    /**
     * Reads dims as the first child and entries as its next sibling, casting each node to Element,
     * so whitespace text nodes between elements are not tolerated. Start indices are rebuilt by
     * summing reps, and lastIndex becomes the total.
     */
    public void loadFromXMLDocument(Element root) throws IllegalArgumentException
    {
    	if (root == null)
    	{
    		throw new IllegalArgumentException("Document must not be null");
    	}
        if (root.getNodeName().equals(XML_ROOT) == false)
        {
            throw new IllegalArgumentException("Invalid sparse array element name");
        }
        Element dims = (Element)root.getFirstChild();
        Element entries = (Element)dims.getNextSibling();        
        int dimensionSize = Integer.parseInt(dims.getAttribute(XML_SIZE_ATTRIBUTE_NAME));
        int entriesSize = Integer.parseInt(entries.getAttribute(XML_SIZE_ATTRIBUTE_NAME));
        dimension = new int[dimensionSize];
        objects = new SparseArrayEntry[entriesSize];
        Element tmp = (Element)dims.getFirstChild();
        for (int i = 0; i < dimension.length; i++)
        {
            dimension[i] = Integer.parseInt(tmp.getFirstChild().getNodeValue());
            tmp = (Element)tmp.getNextSibling();
        }
        createDimMultiplication();
        String className = entries.getAttribute(XML_CLASS_ATTRIBUTE_NAME);
        tmp = (Element)entries.getFirstChild();
        int index = 0;
        for (int i = 0; i < objects.length; i++)
        {
            int reps = Integer.parseInt(tmp.getAttribute(XML_ARRAY_ENTRY_REPETITIONS_ATTRIBUTE_NAME));
            // An entry with no text child stands for a null value, matching how writeToXMLDocument
            // omits text for null.
            String valueString = tmp.getFirstChild() == null ? null : tmp.getFirstChild().getNodeValue();
            Object value;
            try
            {
                value = valueString == null ? null : createValue(className, valueString);
            }
            catch (Exception e)
            {
            	logcat.error("loadFromXMLDocument:: could not create value class="+className+" value="+valueString,e);
                throw new IllegalArgumentException("Could not create value for the XML document");                
            }
            objects[i] = new SparseArrayEntry(index, reps, value);
            index += reps;
            tmp = (Element)tmp.getNextSibling();
        }
        lastIndex = index;                  
    }
    
    /**
     * Copies the size and stride arrays and clones every run; the new array's vector is the empty
     * one made by the no-argument constructor.
     */
    public Object clone()
    {
        SparseArray other = new SparseArray();
        other.dimension = new int[dimension.length];
        System.arraycopy(dimension, 0, other.dimension, 0, dimension.length);
        other.dimMultiplication = new int[dimMultiplication.length];
        System.arraycopy(dimMultiplication, 0, other.dimMultiplication, 0, dimMultiplication.length);
        other.lastIndex = lastIndex;
        other.objects = new SparseArrayEntry[objects.length];
        for (int i = 0; i < other.objects.length; i++)
        {
            other.objects[i] = (SparseArrayEntry)objects[i].clone();
        }
        return other;
    }
       

 }
