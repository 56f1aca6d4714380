package com.lorsaza.management.framework.appconf;

import com.lorsaza.management.common.ArrayUtilities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A configurable lookup table whose new, current and default values are each a Hashtable from key
 * to value. Keys and values are typed by the lookupKeyType and lookupValueType properties, and
 * typeSize caps the number of entries.
 */
public class LookupTableTuneable extends ApplicationTuneable {
    private static final long serialVersionUID = 5637205822776732614L;

    /** Byte size of the key type. */
	protected int keyTypeSize;
	
	/** Byte size of the value type. */
	protected int valueTypeSize;
	
	/**
	 * Stays null when the key type is "ip_range", so checkKeyMeetsConstraints cannot be used for
	 * such tables.
	 */
	protected ConstraintsDescriptor keyConstraintsDescriptor;
	
	protected ConstraintsDescriptor valueConstraintsDescriptor;
	
	/** Constructor - builds the LookupTableTuneable from the XML. */
	public LookupTableTuneable(ApplicationGroupConfiguration root, Node tuneable) {
	    super(root, tuneable);
	}

    /**
     * Constraint descriptors are chosen from the key and value types, so those types must already
     * be in properties when this runs.
     */
    public void initialize(Node lookup) {		
	    super.initialize(lookup);
		// A missing key_constraints element gives a null element. StringConstraintsDescriptor then
		// falls back to its defaults.
		Element element = (Element) ((Element)lookup).getElementsByTagName("key_constraints").item(0);
		if (this.getKeyType().equals("string"))
		    keyConstraintsDescriptor = new StringConstraintsDescriptor(element);
		else if (!this.getKeyType().equals("ip_range"))
		    keyConstraintsDescriptor = new IntegerConstraintsDescriptor(element);
		element = (Element) ((Element)lookup).getElementsByTagName("value_constraints").item(0);
		if (this.getValueType().equals("string"))
		    valueConstraintsDescriptor = new StringConstraintsDescriptor(element);
		else
		    valueConstraintsDescriptor = new IntegerConstraintsDescriptor(element);
	}
		
	/**
	 * Relies on the sibling order inside lookup_type: the key type element, then the value type
	 * element, then the capacity element. Whitespace text nodes between them would break the
	 * casts.
	 */
	void initializeTypeAndSize(Node lookup) {
	    properties.put("type", "Lookup Table");
	    Element element = (Element) ((Element)lookup).getElementsByTagName("lookup_type").item(0);
	    
	    element = (Element) element.getFirstChild();
	    String name = "lookupKeyType";
	    String value = element.getAttribute("name");
	    properties.put(name, value);
	
	    
	    Element byteSizeElement = (Element) element.getElementsByTagName("byte_size").item(0);
		keyTypeSize = Integer.parseInt(byteSizeElement.getFirstChild().getNodeValue());
	
	    // The element after the key type is taken as the value type.
	    element = (Element) element.getNextSibling();
	
	    name = "lookupValueType";
	    value = element.getAttribute("name");
	    properties.put(name, value);
	    

	    byteSizeElement = (Element) element.getElementsByTagName("byte_size").item(0);
		valueTypeSize = Integer.parseInt(byteSizeElement.getFirstChild().getNodeValue());
	
	    // The third child holds the table capacity as text, for example "64", which sets typeSize
	    // to 64.
	    element = (Element) element.getNextSibling();
	    typeSize = Integer.parseInt(element.getFirstChild().getNodeValue());
	}
	
	/**
	 * @see ApplicationTuneable#createDefaultValue
	 * @param root A lookup_default_value element
	 * @return A Hashtable with the default mappings, where the keys and
	 * values are of the lookup's key and value types
	 */
	protected Object createDefaultValue(Element root) {
	    // Only a lookup_default_value element is parsed as a table. Any other element is left to
	    // the superclass.
	    if (root.getNodeName().equals("lookup_default_value")) {
		    Hashtable table = new Hashtable();
		    Element entry = root;
		    if (!isEmpty(entry)) {
			    // Children come in pairs, a key entry followed by a value entry, so each loop pass
			    // consumes two siblings. An odd count fails on the second getElementsByTagName.
			    entry = (Element) entry.getFirstChild();
			    while (entry != null) {
			        Object lineValue = null;
			        Object lineKey = null;
				    Element basicDefault = (Element) entry.getElementsByTagName("basic_default_value").item(0);
				    
					// An entry's key may be uninitialized, i.e. the XML
					// may contain an empty <basic_default_value/>
					if (basicDefault.getFirstChild() != null)
				    	lineKey = createBasicValue(basicDefault.getFirstChild().getNodeValue(), true);
					
				    // Moves to the value entry that belongs to the key just read.
				    entry = (Element) entry.getNextSibling();
					
				    basicDefault = (Element)
						entry.getElementsByTagName("basic_default_value").item(0);
				    
				    if (basicDefault != null) {
						// An entry's value may be uninitialized, i.e. the XML
						// may contain an empty <basic_default_value/>
						if (basicDefault.getFirstChild() != null) {
				    		lineValue = 
				    			createBasicValue(basicDefault.getFirstChild().getNodeValue(), 
				    					false);
						} else {
							// An empty value becomes the placeholder from
							// getNotInitializedLookupValue, while an empty key stays null.
							lineValue = this.getNotInitializedLookupValue();
						}
				    }
				    // An entry with an empty key maps nothing and is skipped. Hashtable rejects a
				    // null value, so a value entry without basic_default_value throws here.
				    if (lineKey != null)
				    	table.put(lineKey, lineValue);
		
				    entry = (Element) entry.getNextSibling();
			    } // for each 'entry'
			} // if (!isEmpty(entry))
			
			// The default may not hold more entries than the table's capacity.
			if (table.size() > this.typeSize) {
                throw new RuntimeException("Unepected size differences, table: " + table.size() + " ,typeSize: " + typeSize);
			}

			return table;
	    } else {
	        return super.createDefaultValue(root);
	    }
	}
	
	
    public Object getKeyConstraintsDescriptor() {
        return keyConstraintsDescriptor;
    }
    
    public Object getValueConstraintsDescriptor() {
        return valueConstraintsDescriptor;
    }

	
	/**
	 * A lookup_default_value with exactly two children that both have no content stands for an
	 * empty table.
	 */
	private boolean isEmpty(Element lookupDefaultValue) {
		// A single entry whose key and value are both empty means
		// that the lookup table has no entries
		if (lookupDefaultValue.getChildNodes().getLength() == 2
		    && lookupDefaultValue.getFirstChild().getFirstChild() == null
		    && lookupDefaultValue.getFirstChild().getNextSibling().getFirstChild() == null) {
		    return true;
		} else {
		    return false;
		}
	}
	
	/** Removes the mapping for the given key, returns the removed value
	 * or null if no mapping for key exist */
	public synchronized Object removeMapping(Object key, int[] indices) {	
        // approve key is of correct type
	    checkType(key, true);
        // make sure to remove from new values and not current or defaults
	    Hashtable mappings = (Hashtable)super.getNewValue(indices);
	    // Changes only the new value table. Current and default tables are left untouched.
	    return mappings.remove(key);
	}   
        
    /** 
     * Removes the mapping for the given Key.
     * Returns the removed value or null if no mapping for key exist 
     */
    public synchronized Object removeMapping(Object key) {
        return removeMapping(key, null);
    }

    /**
     * Add a mapping between the key and value just as addMapping does, 
     * but does nothing (returns false) if a mapping already exists!
     *
     * @return true iff the mapping was successfully added.
     * <p>
     * This method throws a RuntimeException if the passed key or value are not
     * of the correct instance type.
     */
    public synchronized boolean addNewMapping(Object key, Object value, int[] indices) {
        //  check if types and sizes ok
        checkType(key, true);
        checkType(value, false);

	    Hashtable mappings = (Hashtable) super.getNewValue(indices);
	    // An existing key is left unchanged. The capacity check runs only for keys that are really
	    // new.
	    if (mappings.containsKey(key)) return false;

	    checkCanAdd(mappings);
	    mappings.put(key,value);
	    return true;		
    }

    /**
     * Add a (new) mapping between the key and value to the new values 
     * Table.  Returns TRUE if key did not exist, else FALSE.
     *
     * @return true iff the mapping was successfully added.
     * <p>
     * This method throws a RuntimeException if the passed key or value are not
     * of the correct instance type.
     */
    public synchronized boolean addNewMapping(Object key, Object value) {
        return addNewMapping(key, value, null);
    }

    /**
     * Add a mapping between the key and value just as addMapping does, but 
     * unlike addMapping it does not add a mapping if one doesn't already exist,
     * i.e. it does not increase the table size.
     * @return the old value that was overridden.
     */
    public synchronized Object addOverridingMapping(Object key, Object value, int[] indices) {
		checkType(key, true);
		checkType(value, false);

	    Hashtable mappings = (Hashtable) super.getNewValue(indices);
	    // Only existing keys are replaced, so the table never grows through this call.
	    if (mappings.containsKey(key))
	        return mappings.put(key,value);
	    return null;
    }
    
    public synchronized Object addOverridingMapping(Object key, Object value) {
        return addOverridingMapping(key, value, null);
    }


    /**
     * Returns a snapshot Vector of entries in Hashtable enumeration order, which is unspecified.
     */
    private synchronized Vector getAllEntries(Hashtable mappings) {
        Enumeration _enum = mappings.keys();
        Vector entries = new Vector();

        while (_enum.hasMoreElements()) {
	        Object key = _enum.nextElement();
	        Object value = mappings.get(key);
	        LookupTableEntry entry = new LookupTableEntry(key, value);
	        entries.addElement(entry);
        }
        return entries;
    }
    
    public Vector getAllNewEntries(int[] indices) {
        return getAllEntries((Hashtable)super.getNewValue(indices));
    }
	
	public Vector getAllNewEntries() {
	    return getAllNewEntries(null);
	}
	    
	 public Vector getAllCurrentEntries(int[] indices) {
	    return getAllEntries((Hashtable)super.getCurrentValue(indices));   
    }
    
	public Vector getAllCurrentEntries() {
	    return getAllCurrentEntries(null);
	}
	  
	public Vector getAllDefaultEntries(int[] indices) {
        return getAllEntries((Hashtable)super.getDefaultValue(indices));
    }

	public Vector getAllDefaultEntries() {
	    return getAllDefaultEntries(null);
	}
	

	    
	/**
	 * Get all entries that have a different value than in current.
	 */
	public synchronized Vector getChangedEntries(int[] arrayIndices) {
	    Hashtable newMappings = (Hashtable)super.getNewValue(arrayIndices);
	    Hashtable currentMappings = (Hashtable) super.getCurrentValue(arrayIndices);
	    Vector changed = new Vector();

		Enumeration _enum = newMappings.keys();
		while (_enum.hasMoreElements()) {
		    Object key = _enum.nextElement();
			Object newValue = newMappings.get(key);
			Object currentValue = currentMappings.get(key);
			// Keys that are absent from the current table are skipped here. They are reported by
			// getAddedEntries instead.
			if ((currentValue != null) && !newValue.equals(currentValue))
				changed.addElement(new LookupTableEntry(key, newValue));
		}

	    return changed;
	}
	
	public Vector getChangedEntries() {
	    return getChangedEntries(null);
	}
	
	/**
	 * Get a Vector containing Entries that were in the current table 
	 * but are not in the 'newValue' table.  Contains key/value pairs
	 * as the current defines them.
	 */
	public synchronized Vector getRemovedEntries(int[] arrayIndices) {  	
	    Hashtable newMappings = (Hashtable)super.getNewValue(arrayIndices);
	    Hashtable currentMappings = (Hashtable) super.getCurrentValue(arrayIndices);
	    Vector removed = new Vector();
		    
	    // Iterate through the current and add to removedEntries those that
		// are not to be found in the newMappings, according to the key
		Enumeration _enum = currentMappings.keys();
		
		while (_enum.hasMoreElements()) {
		    Object key = _enum.nextElement();
			Object currentValue = currentMappings.get(key);
			if (!newMappings.containsKey(key)) {
				// The current mapping is not in the new mappings, so it is 
				// to be removed
				removed.addElement(new LookupTableEntry(key, currentValue));
			}
		}
	    
	    return removed;
	}
	 
	public Vector getRemovedEntries() {
	    return getRemovedEntries(null);
	}

	/**
	 * Get a Vector containing Entries that are in the 'newValue' table 
	 * but were not in the current table.
	 */
	public synchronized Vector getAddedEntries(int[] indices) {
	    Hashtable newMappings = (Hashtable)super.getNewValue(indices);
	    Hashtable currentMappings = (Hashtable) super.getCurrentValue(indices);
		
	    Vector added = new Vector();
	    
	    // Iterate through new mappings and add to addedEntries those that
		// are not to be found in the currentMappings, according to the key
		Enumeration _enum = newMappings.keys();
		
		while (_enum.hasMoreElements()) {
		    Object key = _enum.nextElement();
			Object newValue = newMappings.get(key);
			if (!currentMappings.containsKey(key)) {
				// The new mapping is not in the current mappings, so it is 
				// to be added
				added.addElement(new LookupTableEntry(key, newValue));
			}
		}
	    
	    return added;
	}

	public synchronized Vector getAddedEntries() {
	    return getAddedEntries(null);
	}
		  
   /**
     * Add a mapping between the key and the given value.  If a mapping does not exist
     * then a new mapping is created, and one is added to the table's size.
     */
    public synchronized Object addMapping(Object key, Object value, int[] indices) {
        checkType(key, true);  // check if types and sizes ok
        checkType(value, false);
        
        Hashtable mappings = (Hashtable)super.getNewValue(indices);
        // Replacing an existing key does not grow the table, so capacity is checked only for a new
        // key.
        if (!mappings.containsKey(key))
            checkCanAdd(mappings);
        return mappings.put(key, value);
    }
    
    public Object addMapping(Object key, Object value) {
        return addMapping(key, value, null);
    }
    
    /** Returns the instance of the Keys to this Tuneable. */
    public Class getInstanceofKey() {
        // Every type other than "string" maps to Long, including "ip_range", although
        // createBasicValue builds an IPRangeDescriptor for that type.
        if (getKeyType().equals("string")) {
            return String.class;
        } else {
            return Long.class;
        }
    }
    
    /** Returns the instance of the Values to this Tuneable. */
    public Class getInstanceofValue() {
        if (getValueType().equals("string")) {
            return String.class;
        } else {
            return Long.class;
        }
    }

    public void clear() {
        // Replaces only the new table. It is not bounded by indices.
        newValue = new Hashtable();
    }
     
	/**
	 * Creates an Object instance of the Key type to be used 
	 * with this Lookup Table, based on the supplied string.
	 * Depending on the table instance, the returned object
	 * can be of type String, IPRangeDescriptor or Long.
	 *
	 * @param key The String value representing the desired key obj.
	 * @return An Object instance of the appropriate (per factory file)
	 * type.
	 */
	public Object createKeyFromString(String key) {
	    return createBasicValue(key, true); 
	}
	
	/**
	 * Creates an Object instance of the Value type to be used with
	 * this Lookup Table, based on the supplied string.
	 * Depending on the table instance, the returned object
	 * can be of type String, IPRangeDescriptor or Long.
	 *
	 * @param value The String value representing the desired Value obj.
	 * @return An Object instance of the appropriate (per factory file)
	 * type.
	 */
    public Object createValueFromString(String value) {
	    return createBasicValue(value, false); 
    }
	
   public int getNumberOfEntries() {
       // Counts the top-level new value table, ignoring any array indices.
       return ((Hashtable)newValue).size();
   }
	
   /** Returns the Key type of this Lookup table. */
   public String getKeyType() {
      return (String) properties.get("lookupKeyType");
   }
	
   /** Returns the byte size of the Key type. */
   public int getKeyTypeSize() {
	  return keyTypeSize;
   }

   /** Returns the byte size of the Value type. */
   public int getValueTypeSize() { 
	  return valueTypeSize;
   }

   /** Returns the Value type of this Lookup table. */
   public String getValueType() {
	  return (String) properties.get("lookupValueType");
   }

   /**
    * The single-argument form is not used by lookup tables. The typed overloads take its place.
    */
   public Object createBasicValue(String value) {
      throw new RuntimeException("Don't call this method !!!!");
   }
		
   /**
    * Creates a basic value from a generic String, of the key type if 'key'
    * is true, otherwise of the value type.
    */
   protected Object createBasicValue(String value, boolean key) {
      String type;
      if (key)
          type = getKeyType();
      else
          type = getValueType();
      return createBasicValue(value, type);
   }

   protected Object createBasicValue(String value, String type) {
       // A null string becomes the uninitialized placeholder for the value type, even when a key
       // was requested.
       if (value == null)
           return getNotInitializedLookupValue();
       
       if (type.equals("string")) {
           return value;
       } else if (type.equals("ip_range")) {
           return new IPRangeDescriptor(value);
       } else {
           // A non-numeric string makes new Long throw NumberFormatException.
           return new Long(value);
       }
   }

	public String toDebugString() {
		return super.toDebugString();
	}
	
	/**
	 * Validates that a Key or Value object is of the type specified for
	 * this LookupTable.
	 *
	 * @param expression The value to validate
	 * @param key True if the validated value is to be used in the Key,
	 *	 False if it is to be used in the Value.
	 * @exception RuntimeException If the expression is not of the type
	 *       of the Key or Value of this Table.
	 */
	public void checkType(Object expression, boolean key)
	throws RuntimeException {
	
	    Integer numVal = null;
		String type;
        
	    // Figure out type - key or value
		if (key) type = getKeyType();
		else type = getValueType();
	
		if (type.equals("string")) {
	        if (!(expression instanceof String))
	            throw new RuntimeException("wrong type " + expression);
      } else if (type.equals("ip_range")) {
            if (!(expression instanceof IPRangeDescriptor))
                throw new RuntimeException("wrong type " + expression);
		} else {
            if (!(expression instanceof Long))
                throw new RuntimeException("wrong type " + expression);
	    }
	}

   void checkCanAdd() throws IllegalStateException {
		// Equality rather than >= means a table already over capacity, for example one loaded
		// without checkSize, is not reported as full.
		if (getNumberOfEntries() == getTypeSize())
		   throw new IllegalStateException("Lookup table is full");
   }

   private void checkCanAdd(Hashtable mappings) throws IllegalStateException {
		if (mappings.size() == getTypeSize())
		   throw new IllegalStateException("Lookup table is full");
   }
	
	/**
	 * Checks that # entries supplied has legal range.
	 */
	void checkSize(int size) {
		if (size > getTypeSize())
			throw new IllegalArgumentException("size of value ["+size+"] is bigger than tables capacity ["+getTypeSize()+"].");
	}
	
	/**
    * Sets to default as given in factory configuration XML 
	 */
	public void setToDefault() {		
		if (defaultValue == null) 
		   return;	
		super.setToDefault();
	}
	
	/**
	 * Sets this to be the current value with the given value, and array indices.
	 * Arrays are indicated by an int array that indexes the desired array's location.
	 * Besides a Hashtable, a Vector of LookupTableEntry is accepted; it is
	 * processed into a Hashtable before assignment.
	 *
	 * @param value a Hashtable or a Vector of entries
	 * @param indices The array indices pointing to the array's element.
	 *
	 * @exception <code>ClassCastException</code> if the value is neither
	 * a Hashtable nor a Vector.
	 */
	public void setCurrentValue(Object value, int[] indices) {	
	    // A Hashtable is stored without checkSize. Only a Vector of entries is checked against
	    // capacity.
	    if (value instanceof Hashtable) {
	        super.setCurrentValue(value, indices);
	    } else if (value instanceof Vector){
	        // build table
	        Hashtable tvalue = buildTable((Vector)value);
            checkSize(tvalue.size());
            super.setCurrentValue(tvalue, indices);	        
	    } else {
	        throw new ClassCastException();
	    }
	}

	public void setCurrentValue(Object value) {
	    setCurrentValue(value,null);
	}

	/**
	 * Sets this to be the new value with the given value, and array indices.
	 * Arrays are indicated by an int array that indexes the desired array's location.
	 * For Lookup Tables if indices is null, it will assume that the
	 * <code>value</code> should be stored in the newValue table, if one is specified
	 * then value must be a hashtable and the indices will refer to the location of value
	 *
	 * @param indices The array indices pointing to the array's element.
	 *
	 * @exception <code>ClassCastException</code> if the value is not
	 * of an accepted type.
	 */
	public void setNewValue(Object value, int[] indices) {
	    // With no indices, the stored table is a clone of the given Hashtable, so later changes by
	    // the caller do not reach newValue.
	    if (indices == null) {
	        // without indices the value replaces the whole new value table
            if (value instanceof Hashtable)
	            newValue = (Hashtable)((Hashtable)value).clone();
	        else if (value instanceof Vector) {	            
	                // build table
	                Hashtable tvalue = buildTable((Vector)value);
                    checkSize(tvalue.size());
                    newValue = tvalue;
	        } else {
	            throw new ClassCastException(value.getClass().getName());
	        }			
	    } else {
	        // With indices, newValue is treated as a Vector of tables, and the given Hashtable is
	        // placed at those indices.
	        if (value instanceof Hashtable)
	            setVectorValue((Vector)newValue, indices, value);
	        else {
	             throw new ClassCastException(value.getClass().getName());
	        }
	    }
	}
	
	public void setNewValue(Object value) {
	    setNewValue(value, null);
	}
	
 	/** Gets a stored default value (if any).
	 * @param key key
	 * @return The value to which the specified key is mapped, null 
	 * if one is not provided in the table.
	 */
	public Object getDefaultValue(Object key) {
        return getDefaultValue(key, null);
	}
   
	/** Gets a stored default value (if any).
	 * @param key key
	 * @param indices array indices indicating the specific array in which this
	 * key should be stored (if this Tuneable is in an array)
	 * @return The value to which the specified key is mapped, null 
	 * if one is not provided in the table.
	 */
	public Object getDefaultValue(Object key, int[] indices) {
        Hashtable t = (Hashtable) super.getDefaultValue(indices);
        return t.get(key);
	}

	/** Gets a stored current configured value (if any).
	 * @param key key
	 * @return The value to which the specified key is mapped, null 
	 * if one is not provided in the table.
	 */
	public Object getCurrentValue(Object key) {
	    return getCurrentValue(key, null);
	}
	
    /** Gets a stored current configured value (if any).
	 * @param key key
     * @param indices specific arrays in which this key is stored
	 * @return The value to which the specified key is mapped, null 
	 * if one is not provided in the table.
	 */
	public Object getCurrentValue(Object key, int[] indices) {
        Hashtable t = (Hashtable) super.getCurrentValue(indices);
        return t.get(key);
	}

	/** Gets a stored value that is YET TO BE COMMITTED (if any).
	 * @param key key
	 * @return The value to which the specified key is mapped, null 
	 * if one is not provided in the table.
	 */
	public Object getNewValue(Object key) {
	    return getNewValue(key, null);
	}
 
	/** Gets a stored value that is YET TO BE COMMITTED (if any).
	 * @param key key
	 * @return The value to which the specified key is mapped, null 
	 * if one is not provided in the table.
	 */
	public Object getNewValue(Object key, int[] indices) {
        Hashtable t = (Hashtable) super.getNewValue(indices);
        return t.get(key);
	}
	
	/**
	 * Compares the two lookups, including the sizes and constraints
	 * of their keys and values.
	 * @return true - if equals, false if not
	 */
	public boolean equals(Object obj) {
	    // Besides the superclass state, the key and value byte sizes and both constraint
	    // descriptors must also match.
	    if (obj == null || !(obj instanceof LookupTableTuneable))
	        return false;
	    if (! super.equals(obj))
	        return false;
	    LookupTableTuneable other = (LookupTableTuneable)obj;
	    if (keyTypeSize == other.keyTypeSize
	        && valueTypeSize == other.valueTypeSize
	        && ArrayUtilities.compare(keyConstraintsDescriptor, other.keyConstraintsDescriptor)
	        && ArrayUtilities.compare(valueConstraintsDescriptor, other.valueConstraintsDescriptor))
	        return true;
	    else
	        return false;        
	}
	
    public void checkScalarValueMeetsConstraints(Object val)
        throws ValueDoesNotMeetConstraintsException {
        throw new UnsupportedOperationException("Can't check value for lookup table. Please use checkKeyMeetsConstraints or checkValueMeetsConstraints");
    }

	public void checkKeyMeetsConstraints(Object key)
		throws ValueDoesNotMeetConstraintsException {
	    keyConstraintsDescriptor.checkValue(key);
	}
	
	public void checkValueMeetsConstraints(Object val)
		throws ValueDoesNotMeetConstraintsException {      
	    valueConstraintsDescriptor.checkValue(val);
	}


    /**
     * A later entry with the same key overwrites an earlier one. Elements that are not
     * LookupTableEntry throw ClassCastException.
     */
    private static Hashtable buildTable(Vector values) {
 	    int size=values.size();
	    // build table
	    Hashtable mappings = new Hashtable();
	    for (int i=0;i<size;i++) {
	        LookupTableEntry tmpEntry = (LookupTableEntry)values.elementAt(i);
	        mappings.put( tmpEntry.getKey(),tmpEntry.getValue() );
	    }
	    return mappings; 
	}
	
	/**
	 * The placeholder is "0" converted to the value type, for example Long 0 for numeric values or
	 * "0" for string values.
	 */
	public Object getNotInitializedLookupValue() {
	    return createBasicValue("0", false);
	}

}
