package com.lorsaza.apps.framework.appconf;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.SparseArray;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** This class represents tunable items that GEM can read or write 
 * 
 * For now only read/write operations are defined by the child classes. 
 */
public abstract class ApplicationTuneable extends ApplicationVariable 
{
	private static Category logcat = Category.getInstance(ApplicationTuneable.class);
	
	// this is the value that is staged for being committed back to the tunable.
	// no initializer: it is set by initialize() while the super constructor runs.
	protected Object newValue;

	/** 
	 * Constructs Application Tunable
	 * @param root root application configuration
	 * @param tuneable the DOMNode that holds the tuneable info.
	 */
	public ApplicationTuneable(ApplicationGroupConfiguration root, Node tuneable)
	{
		super(root, tuneable);
	}
	
	/**
	 * initializes the tunable with the default value in case the call to initialize
	 * on ApplicationVariable succeeded.
	 * @param tuneable the DOMNode that holds tuneable info
	 */
	public void initialize(Node tuneable)
	{
		super.initialize(tuneable);
		// Runs after super.initialize, which sets defaultValue, so newValue starts as a copy of
		// the default; the superclass constructor calls this before subclass field initializers
		// run.
		setToDefault();		
	}


	/** A static constructor for returning a subclass of ApplicationTuneable based
	 * on the structure of the Tunebale type in the XML Dom tree
	 * @param root root application configuration
	 * @param tuneable the DOM node that holds tuneable info
	 * @return the matching tuneable, or null if the type is not supported
	 */
	public static ApplicationTuneable createApplicationTuneable(ApplicationGroupConfiguration root, Node tuneable)
	{
		String typeName = null;
		Element tmp = null;

		tmp = (Element)((Element)tuneable).getElementsByTagName("type").item(0);

		// Only the first child of the type element is checked; any other type kind yields null
		// rather than a tuneable.
		if (!tmp.getFirstChild().getNodeName().equals("basic_type") && !tmp.getFirstChild().getNodeName().equals("array_type") && !tmp.getFirstChild().getNodeName().equals("lookup_type"))
		{
			return null;
		}

		// A lookup type is checked before basic_type, so a lookup tuneable is built even if it
		// also holds a basic_type element.
		tmp = (Element)((Element)tuneable).getElementsByTagName("lookup_type").item(0);
		if (tmp != null)
		{
			return new LookupTableTuneable(root, tuneable);
		}

		tmp = (Element)((Element)tuneable).getElementsByTagName("basic_type").item(0);
		typeName = tmp.getAttribute("name");

		if (typeName.equals("string"))
			return new StringTuneable(root, tuneable);
		if (typeName.equals("boolean"))
			return new BooleanTuneable(root, tuneable);

		// Any basic type name other than "string" or "boolean" falls through to an integer
		// tuneable.
		return new IntegerTuneable(root, tuneable);
	}

	/** Dump the current newValue to a string
	 * @return representation of newValue
	 */
	public String toDebugString()
	{
		String debug = new String("new value: " + newValue + "\n");
		debug += super.toDebugString();
		return debug;
	}

	/** Return the internal value in new value.
	 * Note: new value is used and not current value.
	 * @return returns the actual internal value of the object
	 */
	public Object getNewValue()
	{
		// using new value not current value
		return newValue;
	}
	
	/** Given an index, return an object containing the proper implementation for that index in an array 
	 * 
	 * @param indexes the indexes of the element.
	 * @return the approprate type object for this index.
	 */
	public Object getNewValue(int [] indexes)
	{
		// Throws when indexes are given for a non-array; null indexes return the whole value.
		checkArray(indexes);
		if (indexes == null)
		{
			return newValue;
		}
		
		if (newValue instanceof Vector)
			return getVectorValue((Vector)newValue, indexes);
		if (newValue instanceof SparseArray)
			return ((SparseArray)newValue).get(indexes);
		if (newValue instanceof Hashtable)
		{
			// A lookup-table value cannot be indexed, so the whole table is returned instead of
			// one element.
			logcat.warn(getName()+ ": array lut not supported");
			return newValue;
		}
		
		// Reached only when an array is accessed by index but holds a scalar value.
		throw new IllegalStateException("Tuneable "+getName()+" does not have an array value, " + newValue.getClass().getName());
	}

	/** Set the internal new value with the passed in Object
	 * 
	 * Note: child classes may choose to implement this on a per case basis.
	 * 
	 * @param obj object filled with proper value
	 */
	public void setNewValue(Object obj)
	{
		// if initialized from a string, return the real object implementation
		// for the value.
		if (obj instanceof String)
			obj = createBasicValue((String)obj);
			
		newValue = obj;
	}
	
	/** set the new value to the value at indexes
	 *   
	 * @param obj the new value 
	 * @param indexes the indexes for the element to be set. 
	 */
	public void setNewValue(Object obj, int [] indexes)
	{
		checkArray(indexes);
		if (indexes == null)
		{
			// With null indexes the whole value is replaced by a scalar parsed from
			// obj.toString().
			newValue = createBasicValue(obj.toString());
			return;
		}
		
		// Anything that is not a Vector is cast to SparseArray, so a Hashtable value throws
		// ClassCastException here.
		if (newValue instanceof Vector)
			setVectorValue((Vector)newValue, indexes, createBasicValue(obj.toString()));
		else
			((SparseArray)newValue).set(indexes, createBasicValue(obj.toString()));
	}

	/** reset newValue to defaultValue
	 */
	public void setToDefault()
	{
		// Containers are cloned so that later edits to newValue do not change defaultValue;
		// scalars are rebuilt from their string form.
		if (defaultValue instanceof Vector)
		{
			newValue = deepCopyVector((Vector)defaultValue);
		}
		else if (defaultValue instanceof Hashtable)
		{
			newValue = ((Hashtable)defaultValue).clone();
		}
		else if (defaultValue instanceof SparseArray)
		{
			newValue = ((SparseArray)defaultValue).clone();
		}
		else
		{
			// A null defaultValue, as a lookup default gives, throws NullPointerException here.
			newValue = createBasicValue(defaultValue.toString());
		}
	}
	
	/** apply the changes in the child tunable by copying newValue to currentValue
	 */
	public void applyChanges()
	{
		// Each branch copies, so currentValue and newValue never share a container after applying.
		if (newValue instanceof Vector)
		{
			currentValue = deepCopyVector((Vector)newValue);
		}
		else if (newValue instanceof Hashtable)
		{
			currentValue = ((Hashtable)newValue).clone();
		}
		else if (newValue instanceof SparseArray)
		{
			((SparseArray)newValue).rebuild();
			currentValue = ((SparseArray)newValue).clone();
		}
		else
		{
			currentValue = createBasicValue(newValue.toString());
		}
	}

	/** cancel the changes from getting committed by copying the current value to the new value
	 */
	public void cancelChanges()
	{
		if (currentValue instanceof Vector)
		{
			newValue = deepCopyVector((Vector)currentValue);
		}
		else if (currentValue instanceof Hashtable)
		{
			newValue = ((Hashtable)currentValue).clone();
		}
		else if (currentValue instanceof SparseArray)
		{
			((SparseArray)currentValue).rebuild();
			newValue = ((SparseArray)currentValue).clone();
		}
		else
		{
			newValue = createBasicValue(currentValue.toString());
		}
			
	}	
	
	/** is the new value different from the current value of the tunable
	 * 
	 * @return true/false depending on wheather the values are the same
	 */
	public boolean isChanged()
	{
		// Compares by content through ArrayUtilities, so equal copies count as unchanged.
		return !ArrayUtilities.compare(newValue, currentValue);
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
		if (obj == null || !(obj instanceof ApplicationTuneable))
		{
			return false;
		}

		if(!super.equals(obj)) return false;
		ApplicationTuneable other = (ApplicationTuneable)obj;

		// Besides the inherited fields, two tuneables differ when their staged values differ.
		if (!ArrayUtilities.compare(newValue, other.newValue))
			return false;

		return true;
	}	
	
	/** copies a vector together with any nested vectors it holds */
	private static Vector deepCopyVector(Vector src)
	{
		Vector copy = (Vector)src.clone();
		for (int i = 0; i < copy.size(); i++)
		{
			if (copy.elementAt(i) instanceof Vector)
				copy.setElementAt(deepCopyVector((Vector)copy.elementAt(i)), i);
		}
		return copy;
	}

	public abstract void checkScalarValueMeetsConstraints(Object newValue2) throws ValueDoesNotMeetConstraintsException;

	/**
	 * Prints the clean name "my new var is" and then the indices 1 and 3.
	 */
	public static void main(String [] args) throws Exception
	{
		StringBuffer buf = new StringBuffer();
		
		String name = "my new var is[1,3]";
		int [] arr = extrarctNameAndIndices(name, buf);
		System.out.println(buf.toString());
		for (int i=0; i<arr.length; i++)
			System.out.println(arr[i]);
	}
}
