package com.lorsaza.apps.framework.appconf;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.SparseArray;

import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** This class represents variable items that GEM can read or write 
 */
public abstract class ApplicationVariable extends ApplicationElement
{
	/** Default Override Context.  One value for all parties
	 */
	public static final int ALL = 0; // applies to all parties
	/** The CSL Global Override Context.  One value for all parties
	 */
	public static final int GLOBAL = 1;
	/** The CSL PTP Override Context.  A value for each party
	 */
	public static final int PARTY = 2;
	// undefined value marker
	public static final int UNDEF = -1;
	
	/**
	 * -1 means no offset was given or the variable is inactive.
	 */
	protected int memoryOffset = -1;

	// the variable type size and default/current value
	protected int typeSize = UNDEF;
	protected Object defaultValue = null, currentValue = null;
	
	// the array dimension sizes
	protected boolean array = false, spread = false;
	protected int[] arrayDimensionSizes = null;
	
	// is this an active variable, can it be changed
	protected boolean active = true;
	
	// use the override context for PTP
	protected int context = UNDEF;
	// is this passed as a state variable pointer
	protected boolean state = false;

	/** 
	 * Constructs Application Variable
	 * @param root root application configuration
	 * @param variable the DOMNode that holds the variable info.
	 */
	public ApplicationVariable(ApplicationGroupConfiguration root, Node variable)
	{
		super(root);
		// Called from the constructor, so a subclass override runs before the subclass's own field
		// initializers.
		initialize(variable);
	}

	
	/**
	 * Initializes all the ApplicationVariable properties with values from the DOM Node for the variable.
	 *
	 * @param variable the XML node denoting a variable tag
	 */
	public void initialize(Node variable)
	{
		super.initialize(variable);
		// An inactive variable skips reading the memory offset, which stays -1.
		if(((Element)variable).getAttribute("active").equals("NO"))
			active = false;
		else
			initializeActive(variable);
		// Array dimensions must be read before default values, because array defaults are sized
		// from arrayDimensionSizes.
		initializeContextAndState(variable);
		initializeTypeAndSize(variable);
		initializePackageName(variable);
		initializeArrayDimensions(variable);
		// Default and current values are built as two separate objects, so editing one never
		// changes the other.
		initializeDefauleAndCurrentValues(variable);
	}	
	
	void initializeDefauleAndCurrentValues(Node variable)
	{
		Element tmp;
		tmp = (Element)((Element)variable).getElementsByTagName("default_value").item(0);
		tmp = (Element)tmp.getFirstChild();
		// Assumes the first child of default_value is an element; a text node there throws
		// ClassCastException.
		defaultValue = createDefaultValue(tmp);
		currentValue = createDefaultValue(tmp);
	}

	void initializeActive(Node variable)
	{
		// initialize active
		active = true;
		memoryOffset = -1;
		
		String offset = ((Element)variable).getAttribute("mem_offset");
		if(offset.length() > 0)
			memoryOffset = Integer.parseInt(((Element)variable).getAttribute("mem_offset"));
	}
	void initializeContextAndState(Node variable)
	{
		// initialize the context for the override api
		if(((Element)variable).getAttribute("context").equals("PARTY"))
			context = PARTY;
		else if(((Element)variable).getAttribute("context").equals("GLOBAL"))
			context = GLOBAL;
		
		String value = ((Element)variable).getAttribute("state");
		// Any value other than "true" (case-insensitive), including a missing attribute, gives
		// false.
		state = Boolean.valueOf(value);
	}
	
	void initializeTypeAndSize(Node variable)
	{
		Element tmp;
		
		// get the type name from the inner node of type
		tmp = (Element)((Element)variable).getElementsByTagName("basic_type").item(0);
		String name = "type";
		String value = tmp.getAttribute("name");
		properties.put(name, value);

		// the byte size is read from the xml
		tmp = (Element)tmp.getElementsByTagName("byte_size").item(0);
		typeSize = Integer.parseInt(tmp.getFirstChild().getNodeValue());
	}
	
	void initializePackageName(Node variable)
	{
		// get the enclosing package name
		Element tmp = (Element)variable;
		// Walks up to the nearest enclosing package element; if none exists, the walk reaches the
		// document and the cast fails.
		while(!tmp.getNodeName().equals("package"))
			tmp = (Element)tmp.getParentNode();
		
		String name = "package";
		String value = tmp.getAttribute("name");
		properties.put(name, value);		
	}
	
	void initializeArrayDimensions(Node variable)
	{
		Element tmp;
		
		tmp = (Element)((Element)variable).getElementsByTagName("dimensions").item(0);
		if(tmp != null)
		{
			array = true;
			// Sizes are taken from the child elements, in order; more children than
			// number_of_dimensions overflow the array.
			int i=0, size, numberOfDimensions= Integer.parseInt(tmp.getAttribute("number_of_dimensions"));
			arrayDimensionSizes = new int[numberOfDimensions];
			tmp = (Element)tmp.getFirstChild();
			while(tmp != null)
			{
				size = Integer.parseInt(tmp.getFirstChild().getNodeValue());
				arrayDimensionSizes[i++] = size;
				tmp = (Element)tmp.getNextSibling();
			}	
		}		
	}

	/** builds the default value from the given default value XML element
	 * 
	 * @param root the default value element
	 * @return the default value, or null for a lookup default value
	 */
	protected Object createDefaultValue(Element root)
	{
		String val = "";
		if (root.getNodeName().equals("basic_default_value"))
		{
			if (root.getFirstChild() != null)
				val = root.getFirstChild().getNodeValue();
			return createBasicValue(val);
		}
		else if (root.getNodeName().equals("array_default_value") 
				&& !root.getFirstChild().getNodeName().equals("spread_default_value"))
		{
			// if the array does not have a spread, create a full array.
			SparseArray arr = new SparseArray(arrayDimensionSizes);
			for (Element tmp = (Element)root.getFirstChild(); tmp != null; tmp = (Element)tmp.getNextSibling())
			{
				// Each child element is one value with a repeat count of 1, read recursively as a
				// default value.
				arr.add(createDefaultValue(tmp), 1);
			}
			arr.finish();
			arr.rebuild();
			return arr;
		}
		else if (root.getFirstChild() != null && root.getFirstChild().getNodeName().equals("spread_default_value"))
		{			
			if (root.getFirstChild().getFirstChild() != null)
				val = root.getFirstChild().getFirstChild().getNodeValue();
			
			// One value fills every cell; for dimensions {2,3} it is added with count 6.
			return createSparseArrayDefaultValue(arrayDimensionSizes, val);
		}
		
		// ignore the lookup default val
		else if (root.getNodeName().equals("lookup_default_value"))
		{
			return null;
		}
		// Any other element name is rejected here.
		throw new RuntimeException("wrong xml node names for creating a default value: " + root.getNodeName());
	}
	
	private SparseArray createSparseArrayDefaultValue(int [] dims, String value)
	{
		SparseArray arr = new SparseArray(dims);
		int size = 1;
		for (int i=0; i<dims.length; i++)
		{
			// An empty dims array gives size 1, a single cell.
			size *= dims[i];
		}
		arr.add(createBasicValue(value), size);
		arr.finish();
		spread = true;
		return arr;
	}
	
	/** given an array, return the default value at index given
	 * 
	 * @param indexes the indexes for the element in question
	 * @return return it
	 */
	public Object getDefaultValue(int [] indexes)
	{
		checkArray(indexes);
		if (indexes == null)
		{
			return defaultValue;
		}
		
		if (defaultValue instanceof Vector)
			return getVectorValue((Vector)defaultValue, indexes);
		else
			return ((SparseArray)defaultValue).get(indexes);
	}
	
	/** return the non-array default value
	 * 
	 * @return return it
	 */
	public Object getDefaultValue()
	{
		return defaultValue;
	}
	
	/** given an object and a list of indices, get the value
	 *  
	 * @param vector the object to be acted upon
	 * @param indexes the indices 
	 * @return the value
	 */
	protected static Object getVectorValue(Vector vector, int [] indexes)
	{
		// All indices but the last step into nested Vectors; the last one picks the element. For
		// {1,2} the result is vector[1][2].
		int length = indexes.length-1;
		for (int i=0; i<length; i++)
		{
			vector = ((Vector)vector.elementAt(indexes[i]));
		}
		return vector.elementAt(indexes[length]);
	}

	/** given an object and a list of indices, set the value
	 *  
	 * @param vector the object to be acted upon
	 * @param indexes the indices 
	 * @param value the value to set to
	 */
	protected static void setVectorValue(Vector vector, int [] indexes, Object value)
	{
		int length = indexes.length-1;
		for (int i=0; i<length; i++)
		{
			vector = ((Vector)vector.elementAt(indexes[i]));
		}
		vector.setElementAt(value, indexes[length]);
	}

	/** get the context for this item
	 * 
	 * @return the override context
	 */
	public int getContext()
	{
		return context;
	}
	
	/**
	 * get the type name
	 *
	 * @return the type name
	 */
	public String getTypeName()
	{
		return (String)properties.get("type");
	}

	/**
	 * set the memory offset
	 *
	 */
	public void setMemoryOffset(int memoryOffset)
	{
		this.memoryOffset = memoryOffset;
	}

	/**
	 * get the package name that the variable lives in
	 *
	 * @return pacakage name
	 */
	public String getPackageName()
	{
		return (String)properties.get("package");
	}

	/**
	 * get the type size
	 *
	 * @return size in bytes
	 */
	public int getTypeSize()
	{
		return typeSize;
	}
	
	/**
	 * is the variable an array of some type
	 *
	 * @return true if array else false
	 */
	public boolean isArray()
	{
		return array;
	}
	
	/**
	 * is the variable an state variable
	 *
	 * @return true if state else false
	 */
	public boolean isState()
	{
		return state;
	}

	/**
	 * is the variable an array of some type and the default value has a spread
	 *
	 * @return true if array and spread else false
	 */
	public boolean isSpread()
	{
		return spread;
	}

	/**
	 * returns the sizes of the array dimensions
	 *
	 * @return the arrayDimensionSizes
	 */
	public int[] getDimensionSizes()
	{
		return arrayDimensionSizes;
	}

	/** Dump the ApplicationVariable object to a string
	 * @return a ApplicationVariable object as a string
	 */
	public String toDebugString()
	{
		String debug = "memory offset: " + memoryOffset + "\n";
		debug += "type size: " + typeSize + "\n";
		debug += "default value: " + defaultValue + "\n";
		debug += "current value: " + currentValue + "\n";
		if(array)
		{
			debug += "array deminsions: ";
			for(int i=0;i<arrayDimensionSizes.length;i++)
				debug += "[" + arrayDimensionSizes[i] + "]";
			debug += "\n";		
		}
		debug += "active: " + active + "\n";
		debug += super.toDebugString();
		return debug;
	}

	/**
	 * is the tunable active (readable/writable)
	 *
	 * @return true if active else false
	 */
	public boolean isActive()
	{
		return active;
	}
	
	/** Creates the basic value object represented by the given string
	 * 
	 * @param value
	 * @return new basic value object for the object
	 */
	public abstract Object createBasicValue(String value);

	/** return the current value of this object
	 * 
	 * @return what it says
	 */
	public Object getCurrentValue()
	{
		return currentValue;
	}

	
	/** the the value of the array at this indexes
	 * 
	 * @param indexes the indexes of the element to be retrieved
	 * @return return that value
	 */
	public Object getCurrentValue(int[] indexes)
	{
		checkArray(indexes);
		if (indexes == null)
		{
			return currentValue;
		}
		
		if (currentValue instanceof Vector)
			return getVectorValue((Vector)currentValue, indexes);
		else
			return ((SparseArray)currentValue).get(indexes);
	}

	/** set the current value of the object
	 * 
	 * @param value the new object
	 */
	public void setCurrentValue(Object value)
	{
		// if initialized from a string, return the real object implementation
		// for the value.
		if (value instanceof Vector || value instanceof SparseArray)
			currentValue = value;
		else
		{
			currentValue = createBasicValue(value.toString());
		}
	}

	/** set the value at indexes for all the contaners
	 * 
	 * @param value the ne value
	 * @param indexes the indexes for the element to be ste
	 */
	public void setCurrentValue(Object value, int[] indexes)
	{
		checkArray(indexes);
		if (indexes == null)
		{
			currentValue = createBasicValue(value.toString());
			return;
		}
		
		if (currentValue instanceof Vector)
			setVectorValue((Vector)currentValue, indexes, createBasicValue(value.toString()));
		else
			((SparseArray)currentValue).set(indexes, createBasicValue(value.toString()));
	}
	
	public static int [] extrarctNameAndIndices(String mangled, StringBuffer cleanName)
	{
		if (cleanName == null)
			throw new IllegalArgumentException("null not allowed !");
        
		cleanName.setLength(0);
        int lsbrktStartIndex = mangled.indexOf('[');
        // A name without '[' or not ending in ']' is returned whole, and the method returns null.
        if ((lsbrktStartIndex < 0) || !mangled.endsWith("]"))
        {
        	// does not have indecies !!!
        	cleanName.append(mangled);
        	return null;
        }
        String indicesString = mangled.substring(lsbrktStartIndex);
        
        // Brackets and commas both split, so "a[1][2]" and "a[1,2]" both give {1,2}. Non-numeric
        // text throws NumberFormatException.
        StringTokenizer tokenizer = new StringTokenizer(indicesString, "[],");        
        int [] indices = new int[tokenizer.countTokens()];
        
        for (int i=0; i<indices.length; i++)
        {
        	indices[i] = Integer.parseInt(tokenizer.nextToken());
        }
        cleanName.append(mangled.substring(0, lsbrktStartIndex));
        return indices;
	}
	
	
	/** fills a list of scalar names with indicies attached to them
	 * 
	 * @return array of names
	 */
	public String [] listNamesWithIndices()
	{
		if (!isArray())
			return new String[] { getName() };
		int len = getNumberOfScalars();
		String [] result = new String[len]; 
		
		String name = getName();
		int [] indices = null;
		
		for (int i=0; i<len; i++)
		{
			indices = getIndicesFromFlat(i);
			result[i] = name + indicesToString(indices);
		}
		
		return result;
	}
	
	public String getNameForFlatIndex(int index)
	{
		return getName() + indicesToString(getIndicesFromFlat(index));
	}
	
	private String indicesToString(int [] indices)
	{
		StringBuffer buf = new StringBuffer("[");
		for (int i=0; i<indices.length; i++)
		{
			buf.append(""+indices[i]+",");
		}
		// Replaces the trailing comma with ']'. For {1,2} the result is "[1,2]".
		buf.setCharAt(buf.length()-1,']');
		return buf.toString();
	}
	
	// per-dimension multipliers for converting a flat index, computed lazily
	private transient int [] dimensionsCalcHelper = null;
	public int [] getIndicesFromFlat(int flatIndex)
	{
		// Cached once per object, so it must not be computed before arrayDimensionSizes is set.
		if (dimensionsCalcHelper == null)
		{
			dimensionsCalcHelper = new int [arrayDimensionSizes.length];
			int mul=1;
			// Row-major multipliers, the last dimension fastest. For dims {2,3} they are {3,1},
			// and flat index 4 gives {1,1}.
			for (int i=dimensionsCalcHelper.length-1; i>=0; i--)
			{
				dimensionsCalcHelper[i] = mul;
				mul *=  arrayDimensionSizes[i];
			}		
		}
		
		int [] indices = new int[arrayDimensionSizes.length];
		for (int i=0; i<indices.length; i++)
		{
			indices[i] = flatIndex / dimensionsCalcHelper[i];
			flatIndex = flatIndex % dimensionsCalcHelper[i];
		}
		
		return indices;
	}
	
	public int getNumberOfScalars()
	{
		int mul = 1;
		if (!isArray())
			return 1;
		for (int i=0; i<arrayDimensionSizes.length; i++)
		{
			// No overflow check; very large dimensions wrap around.
			mul *= arrayDimensionSizes[i];
		}
		return mul;
	}

	protected void checkArray(int [] indexes)
	{
		if (indexes != null && !isArray())
		{
			throw new IllegalArgumentException("Tuneable "+getName()+" should not be accessed with indices, it's not an array");
		}		
	}
	
	/**
	 * compares two objects for equality
	 *
	 * @param obj the object to be compared to <code>this<code>
	 *
	 * @return true if equal, otherwise false
	 */
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof ApplicationVariable))
		{
			return false;
		}

		if(!super.equals(obj)) return false;
		ApplicationVariable other = (ApplicationVariable)obj;

		// Memory offset, dimension sizes and spread are not part of equality.
		if (   other.typeSize != typeSize 
			|| !ArrayUtilities.compare(defaultValue, other.defaultValue)
			|| !ArrayUtilities.compare(currentValue, other.currentValue)
			
			|| other.array != array
			|| other.active != active
			|| other.context != context
			|| other.state != state)
		{
			return false;
		}
		
		return true;
	}	
}
