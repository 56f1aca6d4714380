package com.lorsaza.management.framework.appconf;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.SparseArray;

import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * the super class of all application variables (tuneables/meters/viewables)
 */
public abstract class ApplicationVariable extends ApplicationElement {

    private static final long serialVersionUID = 7093067346916463738L;

    /**
     * constant for undefined memory offset
     */
    public static final int UNDEF = -1;

    /**
     * the context of this tunable
     */
    public static final int ALL = 0;

    /**
     * the context of this tunable
     */
    public static final int GLOBAL = 1;

    /**
     * the context of this tunable
     */
    public static final int PARTY = 2;

    /**
     * the relative offset within the tunables memory section
     */
    protected int memoryOffset = UNDEF;

    /**
     * the size of the basic type of the tuneable
     */
    protected int typeSize = UNDEF;

    /**
     * this tuneable's default value
     */
    protected Object defaultValue = null;

    /**
     * this tuneable's current value
     */
    protected Object currentValue = null;

    /**
     * whether this is an array tuneable or not
     */
    protected boolean array = false;

    /**
     * whether this array has only one default value for all indices or not
     * (each index has a dfault value)
     */
    protected boolean spread = false;

    /**
     * in case this is an array, this specifies the sizes of the n-dimensions
     * this array has.
     */
    protected int[] arrayDimensionSizes = null;

    /**
     * flag indicating whether this appilcation variable is active in this
     * particular overlay version (or not)
     */
    protected boolean active = true;

    /**
     * flag indicating whether this tuneable is a per party tuneable or a global
     */
    protected int context = UNDEF;

    /**
     * flag saying whether this ApplicationVariable is a client/party-specific stateful variable
     */
    protected boolean state = false;	

    /**
     * Construct a new ApplicationVariable object from a given xml node.
     * @param root the root ApplicationGroupConfiguration object
     * where this variable belongs to
     * @param variable the xml node to construct this variable from
     */
    public ApplicationVariable(ApplicationGroupConfiguration root,
            Node variable) {
        // The superclass constructor runs first, then initialize reads every attribute of the
        // node, so subclasses see a fully parsed variable only after this call returns.
        super(root);
        initialize(variable);
    }



    /**
     * Order matters: array dimensions must be read before the default values, because the array
     * and spread default builders size their storage from arrayDimensionSizes.
     */
    public void initialize(Node variable) {
        super.initialize(variable);

        // An inactive variable skips initializeActive, so its memoryOffset stays UNDEF; any value
        // other than exactly "NO", including a missing attribute, counts as active.
        if (((Element) variable).getAttribute("active").equals("NO"))
            active = false;
        else
        	initializeActive(variable);


        // Context stays UNDEF unless the attribute is exactly "PARTY" or "GLOBAL"; ALL is never
        // assigned here.
        initializeContextAndState(variable);

        //  tuneable type
        initializeTypeAndSize(variable);

        // a hack to identify the package this tuneable belongs to
        // go up the tree looking for a package
        initializePackageName(variable);


        // process the attributes required in case this attribute is a array
        initializeArrayDimensions(variable);

        // Runs last because createDefaultValue reads arrayDimensionSizes and createBasicValue may
        // rely on the type read earlier.
        initializeDefauleAndCurrentValues(variable);

    }
    
    /**
     * reads the default value node and sets both the default and the current value
     * @param variable the xml node describing this variable
     */
    void initializeDefauleAndCurrentValues(Node variable) {
        //  the default value, for arrays, in the supplied xml, the value is a
        // flat vector instead of a multi-dimensional vector
        Element tmp = (Element) ((Element) variable).getElementsByTagName(
	            CompilerConstants.XMLNodeNames_DEFAULT_VALUE_NODE_NAME).item(0);
        
        // Default and current values are built by two separate calls so that later writes to the
        // current value cannot change the default value object.
        defaultValue = createDefaultValue((Element) tmp.getFirstChild());
        
        // initially, the current value is the same as the default value
        currentValue = createDefaultValue((Element) tmp.getFirstChild());
    }
    
    /**
     * marks this variable as active and reads its memory offset, if given
     * @param variable the xml node describing this variable
     */
    void initializeActive(Node variable) {
        active = true;

        // Reset first so a re-initialized node without mem_offset does not keep an offset from an
        // earlier call.
        memoryOffset = UNDEF;
        String offset = ((Element) variable).getAttribute("mem_offset");

        // initialize the tuneable's memory offsets
        if (offset.length() > 0)
        	memoryOffset = Integer.parseInt(((Element) variable).getAttribute(
                "mem_offset"));

    }
    
    /**
     * reads the context and state attributes
     * @param variable the xml node describing this variable
     */
    void initializeContextAndState(Node variable) {
        if (((Element) variable).getAttribute("context").equals("PARTY"))
        	context = PARTY;
        else if (((Element) variable).getAttribute("context").equals("GLOBAL"))
        	context = GLOBAL;

        String value = ((Element) variable).getAttribute("state");
        // Boolean.valueOf yields true only for "true" ignoring case; a missing attribute gives the
        // empty string and so false.
        state = Boolean.valueOf(value).booleanValue();

    }  
    

    /**
     * reads the basic type name and its byte size
     * @param variable the xml node describing this variable
     */
    void initializeTypeAndSize(Node variable) {
        // Only the first basic_type element is used; if none exists, tmp is null and the
        // getAttribute call throws.
        Element tmp = (Element) ((Element) variable).getElementsByTagName(
            CompilerConstants.XMLNodeNames_BASIC_TYPE_NODE_NAME).item(0);
        String name = CompilerConstants.XMLNodeNames_TYPE_NODE_NAME;
        String value = tmp.getAttribute(CompilerConstants.XMLNodeNames_NAME_ATTRIBUTE_NAME);
        properties.put(name, value);
        
        tmp = (Element) tmp.getElementsByTagName(
        		CompilerConstants.XMLNodeNames_TYPE_SIZE_NODE_NAME).item(0);
        // The byte size must be the first child text of byte_size and parse as an int, or a
        // NumberFormatException stops construction.
        typeSize = Integer.parseInt(tmp.getFirstChild().getNodeValue());
    }
    
    /**
     * stores the name of the enclosing package node
     * @param variable the xml node describing this variable
     */
    void initializePackageName(Node variable) {
        Element tmp = (Element) variable;

        // Walks up until an element named "package"; with no such ancestor the walk reaches the
        // document node and the cast or call fails.
        while (!tmp.getNodeName().equals("package"))
            tmp = (Element) (tmp.getParentNode());
        
        String name = "package";
        String value = tmp.getAttribute("name");
        properties.put(name, value);
    }    
    
    /**
     * reads the array dimension sizes, if this variable is an array
     * @param variable the xml node describing this variable
     */
    void initializeArrayDimensions(Node variable) {
        Element tmp = (Element) ((Element) variable).getElementsByTagName(
            CompilerConstants.XMLNodeNames_ARRAY_DIMENSIONS_NODE_NAME).item(0);

        // process the attributes required in case this attribute is a array
        if (tmp != null) {
        	
            array = true;
            int i = 0;
            
            // The declared dimension count sizes the array; more child elements than declared
            // overflow it, fewer leave trailing zero sizes.
            int numberOfDimensions = Integer.parseInt(tmp.getAttribute(
                    CompilerConstants.XMLNodeNames_NUMBER_OF_DIMENSIONS_ATTRIBUTE_NAME));
            arrayDimensionSizes = new int[numberOfDimensions];

            // Every child of the dimensions element is cast to Element, so whitespace text nodes
            // between children would cause a ClassCastException.
            for (tmp = (Element) tmp.getFirstChild(); tmp != null;
                    tmp = (Element) tmp.getNextSibling()) {
                int size = Integer.parseInt(tmp.getFirstChild().getNodeValue());
                arrayDimensionSizes[i++] = size;
            }
        }
        
    	
    }
    
    
    /**
     * creates the default value described by the given xml node
     */
    protected Object createDefaultValue(Element root) {
    	
		// An empty basic default value element yields the empty string, which is passed to
		// createBasicValue.
		String val = "";

      if (root.getNodeName().equals(
              CompilerConstants.XMLNodeNames_BASIC_DEFAULT_VALUE_NODE_NAME)) {
      	
          if (root.getFirstChild() != null)
              val = root.getFirstChild().getNodeValue();
          
          // initilize a new Object that has the same type as the basic type
          return createBasicValue(val);
          
      } else if (root.getNodeName().equals(
              CompilerConstants.XMLNodeNames_ARRAY_DEFAULT_VALUE_NODE_NAME) && 
         !root.getFirstChild().getNodeName().equals(
              CompilerConstants.XMLNodeNames_SPREAD_DEFAULT_VALUE)) {
      	
          // Each listed child adds one element in order; finish and rebuild are called once all
          // elements are added.
          SparseArray arr = new SparseArray(arrayDimensionSizes);

          for (Element tmp = (Element) root.getFirstChild(); tmp != null;
               tmp = (Element) tmp.getNextSibling())
              arr.add(createDefaultValue(tmp), 1);

          arr.finish();
          arr.rebuild();
          return arr;
          
      // this is a spread array !!    
      } else if (root.getFirstChild() != null && root.getFirstChild().getNodeName().equals(
              CompilerConstants.XMLNodeNames_SPREAD_DEFAULT_VALUE)) {
      	
        if (root.getFirstChild().getFirstChild() != null)
            val = root.getFirstChild().getFirstChild().getNodeValue();
        
        return createSparseArrayDefaultValue(arrayDimensionSizes, val);
        
      } else if (root.getNodeName().equals(
              CompilerConstants.XMLNodeNames_LOOKUP_DEFAULT_VAL_NODE_NAME))
          return null;
      
      
      throw new RuntimeException("wrong xml node names for creating a default value: " + root.getNodeName());
    }


    /**
     * builds a nested vector where every element holds the same value
     * @param dimensions the sizes of the dimensions
     * @param index the dimension to build
     * @param value the value of every element
     * @return the nested vector for the given dimension
     */
    private Vector createSpreadDefaultValue(int[] dimensions, int index,
	                                        String value) {

        Vector v = new Vector();
        
        spread = true;

        // Recursion ends at the last dimension, which holds basic values; for dimensions {2,3}
        // this builds 2 vectors of 3 values each.
        if (index == dimensions.length - 1) {
            for (int i = 0; i < dimensions[index]; i++)
                // initilize a new Object that has the same type as the basic type
                v.addElement(createBasicValue(value));
            
            return v;
        } else {
            for (int i = 0; i < dimensions[index]; i++)
                v.addElement(createSpreadDefaultValue(dimensions, index + 1, value));

            return v;
        }
    }
    
    
    /**
     * builds a sparse array where every element holds the same value
     * @param dimensions the sizes of the dimensions
     * @param value the value of every element
     * @return the sparse array
     */
    private SparseArray createSparseArrayDefaultValue(int[] dimensions, String value)
    {

        SparseArray arr = new SparseArray(dimensions);
        
        // Total element count is the product of the sizes, e.g. {2,3,4} gives 24; a zero size
        // gives 0 elements.
        int size = 1;       
        
        for (int i=0; i<dimensions.length; i++)
        	size *= dimensions[i];


        arr.add(createBasicValue(value), size);
            
        arr.finish();
        
        spread = true;
        
        return arr;
        
    }    
    
    

    /**
     * returns the default value of this tuneable, in case it is a array type
     * tuneable, this value may vary for different indices, if this is not an
     * array, then the returned value will be the default value of this
     * tuneable.
     * 
     * @param indices the n indices that should have
     * <code>n</code>
     * elements, they determine the default valueto get in case of array
     * tuneables.
     * @return the default value of this tuneable.
     */
    public Object getDefaultValue(int[] indices) {
        checkArray(indices);
        // Null indices return the whole default value, for scalars and arrays alike.
        if (indices == null)
            return defaultValue;
        // The value may be a nested Vector or a SparseArray; any other type fails the cast.
        return defaultValue instanceof Vector ? getVectorValue(
            (Vector) defaultValue, indices) : ((SparseArray) defaultValue).get(indices);
    }

    /**
     * returns the default value of this tuneable.
     * 
     * @return the default value of this tuneable.
     */
    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
     * gets the value that's located at the given <code>indices</code> in
     * the N-param <code>vector</code>.
     * 
     * @param vector the vector of N-dim to resolve the value from (using the
     *        <code>indices</code>))
     * @param indices the indices (where each index refers to the position of
     *        this element/vector in the outer-nodule vector) to the
     *        corresponding dimension
     * @return the value stored in the <code>vector</code> at
     * <code>indices[0], indices[1] ... indices[indices.length-1]</code>
     */
    protected static Object getVectorValue(Vector vector, int[] indices) {
        // Descends through all but the last index, e.g. indices {1,2} reads element 2 of the
        // vector at position 1.
        int length = indices.length - 1;
        for (int i = 0; i < length; i++)
            vector = (Vector) vector.elementAt(indices[i]);
        return vector.elementAt(indices[length]);
    }

    /**
     * sets the value that's located at the given <code>indices</code> in the
     * N-param <code>vector</code>.
     * 
     * @param vector the vector of N-dim to resolve the value from (using the
     *        <code>indices</code>))
     * @param indices the indices to the corresponding dimension
     * @param value the value to store in the <code>vector</code> at
     * <code>indices[0], indices[1] ... indices[indices.length-1]</code>
     */
    protected static void setVectorValue(Vector vector, int[] indices,
            Object value) {
        int length = indices.length - 1;
        for (int i = 0; i < length; i++)
            vector = (Vector) vector.elementAt(indices[i]);
        vector.setElementAt(value, indices[length]);

    }
    
	/**
	 * gets the context of this tuneable, it refers to the context (global or
	 * per party) that defines whether a tuneable is represented as a global
	 * single value will be used by all parties, or a per-party value
	 * (per-party tuneables).
	 * @return the context of this tuneable, either
	 * <code>PARTY</code>,
	 * <code>GLOBAL</code>
	 * or
	 * <code>UNDEF</code>
	 * according to this tuneable's context
	 */
	public int getContext ()
	{
		return context;
	}
	
	/**
	 * gets the type of this tuneable, this can be int, float, String, boolean
	 * etc. or any user defined type the variable belongs to.
	 * @return the name of this tuneable type
	 */
	public String getTypeName ()
	{
		return (String) properties.get("type");
	}
	
	/**
	 * sets the memory offset of this variable
	 * @param memoryOffset the memory offset to set
	 */
	public void setMemoryOffset (int memoryOffset)
	{
		this.memoryOffset = memoryOffset;
	}
	
	/**
	 * name of the package that contains the description of this
	 * tuneable type
	 * @return the name of the package that contains the description of this
     * tuneable type
	 */
	public String getPackageName ()
	{
		return (String) properties.get("package");
	}
	
	/**
	 * the internal type size of variable values
	 * @return the internal type size of variable values
	 */
	public int getTypeSize ()
	{
		return typeSize;
	}	
	
	/**
	 * whether this is an array tuneable or not
	 * @return whether this is an array tuneable or not
	 */
	public boolean isArray ()
	{
		return array;
	}
	
	/**
	 * whether this is a per party variable or not
	 * @return whether this is a per party variable or not
	 */
	public boolean isState ()
	{
		return state;
	}
	
	/**
	 * determines whether default arrays are constructed using a unique value
	 * for each element or a single value for all elements 
	 * @return whether default arrays are constructed using a unique value
     * for each element or a single value for all elements 
	 */
	public boolean isSpread ()
	{
		return spread;
	}	

	
	/**
	 * the actual size of this array relative to each dimension the n dimension
	 * of the vectors.
	 * @return the actual size of this array relative to each dimension the n dimension
     * of the vectors.
	 */
	public int[] getDimensionSizes ()
	{
		return arrayDimensionSizes;
	}
	
	
	/**
	 * gets a debugging string of this object
	 * @return a debugging string of this object
	 */
	public String toDebugString ()
	{
		String debug = "";

		debug += "memory offset: " + memoryOffset + "\n";
		debug += "type size: " + typeSize + "\n";
		debug += "default value: " + defaultValue + "\n";
		debug += "current value: " + currentValue + "\n";
		
		if (array)
		{			
			debug += "array deminsions: ";
			
			for (int i=0; i<arrayDimensionSizes.length; i++)
				debug += "[" + arrayDimensionSizes[i] + "]";
			
			debug += "\n";
		}
		
		debug += "active: " + active + "\n";
		
		
		return debug + super.toDebugString();
	}
	
	/**
	 * gets the active status of this tuneable, this indicates whether this
	 * tuneable is active in this overlay version or not.
	 * @return the active status of this tuneable
	 */
	public boolean isActive ()
	{
		return active;
	}



	/**
	 * creates a basic type object from the given string, this method will
	 * create a basic value (the smallest element in the arrays)
	 * @param value the string to convert to a basic tuneable value
	 * @return the creates basic value object
	 */
	public abstract Object createBasicValue (String value);

	
	/**
	 * gets the current value of this tuneable
	 * @return the current value of this tuneable, which will be a flat array in case of array tuneables,
	 * otherwise it will be the current value of this single value tuneable.
	 */
	public Object getCurrentValue()
	{
		return currentValue;
	}

	
	/**
	 * gets the current value of this tuneable, this is an array tunaeble, and
	 * thus the returned value will be the current value of this array tuneable
	 * @param indices the indices to the corresponding dimension (where each
	 * index refers to the position of this element/vector)
	 * @return the current value of this tuneable
	 */
	public Object getCurrentValue(int[] indices)	
	{
        checkArray(indices);
        
        if (indices == null)
            return currentValue;
        
        return currentValue instanceof Vector ? getVectorValue(
            (Vector) currentValue, indices) : ((SparseArray) currentValue).get(indices);
	}

	/**
	 * sets the current value of this tuneable, both scalar and vector values
	 * are all accepted in this method.
	 * <blockquote>
	 * in case this object is a vector, it is recommended that the
	 * given value has proper imensions, i.e: for a 2x5 vector, the value will
	 * be [[1,2,3,4,5],[2,3,4,5,6]], you may use the
	 * {@link ArrayUtilities}class that provides utility methods for access
	 * to array type objects
	 * </blockquote>
	 * @param value the value to use as the new current value of this object
	 */
    public void setCurrentValue(Object value) {
        // an array is saved as is, as a flate array.
        // a scalar is converted to a basic value.
        if (!(value instanceof Vector) && !(value instanceof SparseArray))
        	currentValue = createBasicValue(value.toString());
        else
            currentValue = value;
    }	
	
    /**
	 * sets the current value of this tuneable. the type (scalar/array) of the
	 * given <code>value</code> should match the type of this tuneable,
	 * this method should never be called for scalar types tuneables with an
	 * array as the value type, or vice versa.
	 * @param value the new value to set as the current value of this tuneable
	 * @param indices a (one or more)-dimension array where the coordinates
	 * of the given value should be placed; length of <code>indices</code>
	 * specifes the dimension of the value, while the content of this array
	 * specifies the index in each subsequent dimension
	 */    
    public void setCurrentValue (Object value, int[] indices)
    {
        checkArray(indices);
        
        if (indices == null) {
            // Without indices the whole current value is replaced by a basic value built from the
            // string form of value.
            currentValue = createBasicValue(value.toString());
            return;
        }

        if (currentValue instanceof Vector)
            setVectorValue((Vector) currentValue, indices, createBasicValue(value.toString()));
    	else
    		((SparseArray) currentValue).set(indices, createBasicValue(value.toString()));
    }	
	
	
    /**
     * separates the indices from the name of a tunable var. If the var is not a
     * array type, then the indices will be null, otherwise the indices will be
     * an array of length equal to the number of dimensions, where each index
     * references to the corresponding dimension
     * 
     * @param mangled the name, possibly followed by indices in brackets
     * @param cleanName receives the name without the indices
     * @return the indices, or null if the name has none
     */
    public static int[] extrarctNameAndIndices(String mangled,
            StringBuffer cleanName) {
        if (cleanName == null)
            throw new IllegalArgumentException("null not allowed !");
        cleanName.setLength(0);
        // Indices start at the first '[' and are only parsed if the name ends with ']'; "t[1,2]"
        // yields {1,2} and name "t".
        int lsbrktStartIndex = mangled.indexOf('[');
        if (lsbrktStartIndex >= 0 && mangled.endsWith("]")) {
            String indicesString = mangled.substring(lsbrktStartIndex);
            // Brackets and commas are all delimiters, so "t[1][2]" and "t[1,2]" give the same
            // indices; a non-number throws NumberFormatException.
            StringTokenizer tokenizer = new StringTokenizer(indicesString,
                "[]" + ",");
            int[] indices = new int[tokenizer.countTokens()];
            for (int i = 0; i < indices.length; i++)
                indices[i] = Integer.parseInt(tokenizer.nextToken());
            cleanName.append(mangled.substring(0, lsbrktStartIndex));
            return indices;
        }
        cleanName.append(mangled);
        return null;
    }
    
    /**
     * for scalars it returns the name of the variable, for arrays it returns
     * multiple strings where a set of indices is added to the name. The number
     * of returned strings is equal to the number of scalars in the array.
     * 
     * @return the names with their indices
     */
    public String[] listNamesWithIndices() {
        if (!isArray())
            return new String[] { getName()};
        
        int len = getNumberOfScalars();
        String[] result = new String[len];
        String name = getName();
        int[] indices = null;
        for (int i = 0; i < len; i++) {
            indices = getIndicesFromFlat(i);   
            result[i] = name + indicesToString(indices);
        }
        return result;
    }
    
    public String getNameForFlatIndex(int index) {
        return getName() + indicesToString(getIndicesFromFlat(index));
    }
    
    private String indicesToString(int[] indices) {
        StringBuffer buf = new StringBuffer("[");
        for (int i = 0; i < indices.length; i++)
            buf.append(indices[i] + ",");
        // Replaces the trailing comma with ']', so {1,2} becomes "[1,2]"; an empty array would
        // produce "]" alone.
        buf.setCharAt(buf.length() - 1, ']');
        return buf.toString();
    }
    
    /**
     * Caches the stride of each dimension, built on first use and not serialized; for sizes
     * {2,3,4} the strides are {12,4,1}.
     */
    private transient int[] dimensionsCalcHelper = null;
    
    public int[] getIndicesFromFlat(int flatIndex) {
        if (dimensionsCalcHelper == null) {
            dimensionsCalcHelper = new int[arrayDimensionSizes.length];
            int mul = 1;
            for (int i = dimensionsCalcHelper.length - 1; i >= 0; i--) {
                dimensionsCalcHelper[i] = mul;
                mul *= arrayDimensionSizes[i];
            }
        }
        int[] indices = new int[arrayDimensionSizes.length];
        for (int i = 0; i < indices.length; i++) {
            // Row-major decomposition: with strides {12,4,1}, flat index 17 gives {1,1,1}.
            indices[i] = flatIndex / dimensionsCalcHelper[i];
            flatIndex = flatIndex % dimensionsCalcHelper[i];   
        }
        return indices;
    }
    
    public int getNumberOfScalars() {
        int mul = 1;
        if (!isArray())
            return 1;
        for (int i = 0; i < arrayDimensionSizes.length; i++)
            mul *= arrayDimensionSizes[i];
        return mul;
    }
    
    /**
     * Rejects indices for scalars; null indices on an array are allowed and mean the whole value.
     */
    protected void checkArray(int[] indices) {
        if (indices != null && !isArray()) 
            throw new IllegalArgumentException("Tuneable " + getName() + " should not" +
                " be accessed with indices, it's not an array");
    }
    
    /**
	 * compares the two elements of this class
	 * 
	 * @param obj
	 *            the object to compare
	 */

    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ApplicationVariable))
            return false;

        if (!super.equals(obj))
            return false;

        ApplicationVariable other = (ApplicationVariable) obj;
        
        // Memory offset, spread and dimension sizes take no part in equality.
        if (typeSize == other.typeSize &&
            ArrayUtilities.compare(defaultValue, other.defaultValue) &&
            ArrayUtilities.compare(currentValue, other.currentValue) &&
            array == other.array && active == other.active &&
            context == other.context && state == other.state)
            return true;
            
        return false;
    }	
}
