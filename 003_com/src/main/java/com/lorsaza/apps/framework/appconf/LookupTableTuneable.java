package com.lorsaza.apps.framework.appconf;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.SparseArray;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Lookup table tuneable
 */
public class LookupTableTuneable extends ApplicationTuneable
{

    private static final long serialVersionUID = -8348407617266257317L;
     /** size of key description */ 
    protected int      keyTypeSize;
    /** size of the value description */
    protected int      valueTypeSize;
    /** Number of dims of the key */
    protected int numberOfKeys;

    protected ConstraintsDescriptor keyConstraintsDescriptor;

    protected ConstraintsDescriptor valueConstraintsDescriptor; 
    
    @Override
    public int hashCode()
    {
        return 0;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }

    /** 
     * constructor 
     * @param root the root of the group this tuneable belongs to.
     * @param tuneable DOM tree node
     */
    public LookupTableTuneable(ApplicationGroupConfiguration root, Node tuneable)
    {
        super(root, tuneable);
    }

    /**
     * initialize the table
     * @param lookup the lookup node defining the table
     */
    public void initialize(Node lookup)
    {
        super.initialize(lookup);

        // Only the first key_constraints element is used; if there is none, tmp is null and the
        // descriptor gets a null root.
        Element tmp = (Element)((Element)lookup).getElementsByTagName("key_constraints").item(0);
        // Must run after initializeTypeAndSize has stored lookupKeyType, otherwise getKeyType()
        // returns null and equals throws.
        if(getKeyType().equals("string"))
            keyConstraintsDescriptor = new StringConstraintsDescriptor(tmp);
        else
            if(getKeyType().equals("ip_range")) {
                // ip_range keys get no constraints descriptor
            } else
            keyConstraintsDescriptor = new IntegerConstraintsDescriptor(tmp);

        // Value types have no ip_range case, so every non-string value type gets integer
        // constraints.
        tmp = (Element)((Element)lookup).getElementsByTagName("value_constraints").item(0);
        if(getValueType().equals("string"))
            valueConstraintsDescriptor = new StringConstraintsDescriptor(tmp);
        else
            valueConstraintsDescriptor = new IntegerConstraintsDescriptor(tmp);

    }

    @Override
    void initializeTypeAndSize(Node lookup)
    {
        // initializeTypeAndSize reads lookup_type positionally: its first child element describes
        // the key, the next sibling the value, and the sibling after that holds the table capacity
        // as text, which becomes typeSize.
        properties.put("type", "Lookup Table");

        Element        tmp = (Element)((Element)lookup).getElementsByTagName("lookup_type").item(0);
        // The casts to Element assume the XML has no whitespace or comment nodes between these
        // children; any such node makes the cast throw ClassCastException.
        tmp = (Element)tmp.getFirstChild();
        String name = "lookupKeyType";
        String value = tmp.getAttribute("name");        
        // The optional size attribute on the key element sets numberOfKeys; without it the field
        // keeps its previous value, zero for a new instance.
        readAndSetNumberKeys(tmp);
        properties.put(name, value);
        Element tmp1 = (Element)tmp.getElementsByTagName("byte_size").item(0);
        keyTypeSize = Integer.parseInt(tmp1.getFirstChild().getNodeValue());
        tmp = (Element)tmp.getNextSibling();
        name = "lookupValueType";
        value = tmp.getAttribute("name");
        properties.put(name, value);
        tmp1 = (Element)tmp.getElementsByTagName("byte_size").item(0);
        valueTypeSize = Integer.parseInt(tmp1.getFirstChild().getNodeValue());
        tmp = (Element)tmp.getNextSibling();
        typeSize = Integer.parseInt(tmp.getFirstChild().getNodeValue());        
    }

    private void readAndSetNumberKeys(Element typeElement)
    {
        String newNumberOfKeys = typeElement.getAttribute("size");
            
        if(newNumberOfKeys != null && newNumberOfKeys.length() > 0 ) 
            numberOfKeys = Integer.parseInt(newNumberOfKeys);
    }
    
    /* Override the creation of default value in the parent class  */
    protected Object createDefaultValue(Element root)
    {
        // The default value is built from pairs of sibling elements, a key element followed by its
        // value element, both read through their basic_default_value child.
        if(root.getNodeName().equals("lookup_default_value")) {
            Hashtable table = new Hashtable();
            Element tmp = root;
            // A single pair with both parts empty stands for an empty table, so no entry keyed by
            // null is attempted.
            if(!isEmpty(tmp)) {
                tmp = (Element)tmp.getFirstChild();
                // Each pass consumes two siblings; the step at the end of the loop moves past the
                // value element to the next key.
                for(;tmp !=null; tmp=(Element)tmp.getNextSibling()) {
                    Object      lineKey = null;
                    Object      lineValue = null;
                    Element     tmp1 = (Element)tmp.getElementsByTagName("basic_default_value").item(0);
                    if(tmp1.getFirstChild() != null)
                        lineKey = createBasicValue(tmp1.getFirstChild().getNodeValue(), true); // key type is true
                    // An odd number of children leaves tmp null here, and the following
                    // getElementsByTagName call throws NullPointerException.
                    tmp = (Element)tmp.getNextSibling();
                    tmp1 = (Element)tmp.getElementsByTagName("basic_default_value").item(0);
                    if(tmp1 != null && tmp1.getFirstChild() != null) 
                        lineValue = createBasicValue(tmp1.getFirstChild().getNodeValue(), false); // value type is false
                    else if(tmp1 != null) 
                        lineValue = getNotInitializedLookupValue();
                    // A key element with no text maps nothing and is skipped. Hashtable rejects
                    // null values, so a value element without basic_default_value throws here.
                    if(lineKey != null)
                        table.put(lineKey, lineValue);
                }
            }
            // The default may hold fewer entries than the capacity typeSize but never more; for
            // example, 5 pairs against typeSize 4 throws.
            if(table.size() > typeSize)
                throw new RuntimeException("Unepected size differences, table: "+table.size()+
                                               " ,typeSize: "+typeSize);
            return table;
        }
        else
            return super.createDefaultValue(root);
    }

    public Object getKeyConstraintsDescriptor()
    {
        return keyConstraintsDescriptor;
    }
    public Object getValueConstraintsDescriptor()
    {
        return valueConstraintsDescriptor;
    }
    /**
     * @return true if the default value holds a single key/value pair with neither part set
     */
    private boolean isEmpty(Element lookupDefaultValue) {
        // Requires exactly two children, and both must lack any content node.
        if(    lookupDefaultValue.getChildNodes().getLength() == 2
               && 
               lookupDefaultValue.getFirstChild().getFirstChild() == null
               &&
               lookupDefaultValue.getFirstChild().getNextSibling().getFirstChild() == null)
            return true;
        return false;
    }

    /**
     * Remove new mapping for a given key in a specified vector
     * @param key Key of the mapping to be removed.
     * @param indices specified vector
     * @return the value associated with key's mapping,
     * or null if an item could not be found.
     */
    public synchronized Object removeMapping(Object key, int[] indices)
    {
        /* check type */		
        checkType(key, true); // check key	
        Hashtable mappings = (Hashtable)super.getNewValue(indices);
        return mappings.remove(key);
    }

    public synchronized Object removeMapping(Object key)
    {
        return removeMapping(key, null);
    }

    /**
     * Add new mapping for a given key in a specified vector
     * @param key Key of the mapping to be added.
     * @param value Value of the mapping to be added
     * @param indices Specified vector
     * @return false - if mapping already exists, 
     * true - if mapping has been added successfully.
     */
    public synchronized boolean addNewMapping(Object key, Object value, int[] indices)
    {
        /* check type */
        checkType(value, false);
        Hashtable mappings =  (Hashtable)super.getNewValue(indices);
        if(mappings.containsKey(key))
            return false;
        checkCanAdd(indices);
        mappings.put(key, value);
        return true;
    }

    public synchronized boolean addNewMapping(Object key, Object value)
    {
        return addNewMapping(key, value, null);
    }

    /** 
     * Override new mapping for a given key in a specified vector
     * @param key Key of the mapping to be overriden.
     * @param value Value of the mapping to be added
     * @param indices Specified vector
     * @return the old value of the specified key in this table,
     * or null if it did not have one.
     */
    public synchronized Object addOverridingMapping(Object key, Object value, int[] indices)
    {
        /* check type */
        checkType(key, true);
        checkType(value, false);
        Hashtable mappings = (Hashtable)super.getNewValue(indices);
        // Only an existing key is overwritten; an absent key leaves the table unchanged and null
        // is returned.
        if(mappings.containsKey(key))
            return mappings.put(key, value);
        return null;
    }

    public synchronized Object addOverridingMapping(Object key, Object value)
    {
        return addOverridingMapping(key, value, null);
    }

    /**
     * @return the complete lookup table
     */
    private synchronized Vector getAllEntries(Hashtable mappings)
    {
        // Entry order follows the Hashtable's enumeration order, not insertion order.
        Enumeration enumeration = mappings.keys();
        Vector entries = new Vector();
        while(enumeration.hasMoreElements()) {
            Object key = enumeration.nextElement();
            Object value = mappings.get(key);
            LookupTableEntry entry = new LookupTableEntry(key, value);
            entries.addElement(entry);
        }
        return entries;
    }

    public Vector getAllNewEntries(int[] indices)
    {
        return getAllEntries((Hashtable)super.getNewValue(indices));
    }

    public Vector getAllNewEntries()
    {
        return getAllNewEntries(null);
    }

    public Vector getAllCurrentEntries(int[] indices)
    { 
        return getAllEntries((Hashtable)super.getCurrentValue(indices));
    }

    public Vector getAllCurrentEntries()
    { 
        return getAllCurrentEntries(null);
    }

    public Vector getAllDefaultEntries(int[] indices)
    {
        return getAllEntries((Hashtable)super.getDefaultValue(indices));
    }

    public Vector getAllDefaultEntries()
    {
        return getAllDefaultEntries(null);
    }
    /**
     * @return a vector of the changed entries
     */
    public synchronized Vector getChangedEntries(int[] indices)
    {        
        // A SparseArray at either the new or the current side yields an empty result rather than a
        // per-index comparison.
        if(super.getNewValue(indices) instanceof SparseArray)
            return new Vector();
        Hashtable newMappings = (Hashtable)super.getNewValue(indices);
        if(super.getCurrentValue(indices) instanceof SparseArray)
            return new Vector();
        Hashtable currentMappings = (Hashtable)super.getCurrentValue(indices);

        Vector changed = new Vector();
        Enumeration enumeration = newMappings.keys();
        while(enumeration.hasMoreElements()) {
            Object key = enumeration.nextElement();
            Object newValue = newMappings.get(key);
            Object currentValue = currentMappings.get(key);
            // Keys that exist only in the new table are left out here; they are reported by
            // getAddedEntries.
            if(currentValue != null && !newValue.equals(currentValue))
                changed.addElement(new LookupTableEntry(key, newValue));
        }
        return changed;
    }

    public Vector getChangedEntries() 
    {
        return getChangedEntries(null);
    }

    /**
     * @return a vector of removed entries
     */
    public synchronized Vector getRemovedEntries(int[] indices)
    {
        if(super.getNewValue(indices) instanceof SparseArray)
            return new Vector();
        Hashtable newMappings = (Hashtable)super.getNewValue(indices);
        if(super.getCurrentValue(indices) instanceof SparseArray)
            return new Vector();
        Hashtable currentMappings = (Hashtable)super.getCurrentValue(indices);
        Vector removed = new Vector();
        
        Enumeration enumeration = currentMappings.keys();
        while(enumeration.hasMoreElements()) {
            Object key = enumeration.nextElement();
            Object currentValue = currentMappings.get(key);
            if(!newMappings.containsKey(key))
                removed.addElement(new LookupTableEntry(key, currentValue));
        }
        return removed;
    }

    public Vector getRemovedEntries() 
    {
        return getRemovedEntries(null);
    }

    /**
     * @return a vector of added entries
     */
    public synchronized Vector getAddedEntries(int[] indices)
    {
        if(super.getNewValue(indices) instanceof SparseArray)
            return new Vector();
        Hashtable newMappings = (Hashtable)super.getNewValue(indices);
        if(super.getCurrentValue(indices) instanceof SparseArray)
            return new Vector();
        Hashtable currentMappings = (Hashtable)super.getCurrentValue(indices);
        Vector added = new Vector();

        Enumeration enumeration = newMappings.keys();
        while(enumeration.hasMoreElements()) {
            Object key = enumeration.nextElement(); 
            Object newValue = newMappings.get(key);
            if(!currentMappings.containsKey(key))
                added.addElement(new LookupTableEntry(key, newValue));
        }
        return added;
    }

    public synchronized Vector getAddedEntries()
    {
        return getAddedEntries(null);
    }

    /**
     * Add mapping for a given key in a specified vector
     * @param key Key of the mapping to be added.
     * @param value Value of the mapping to be added
     * @param indices Specified vector
     * @return the previous value associated with specified key,
     * or <tt>null</tt>.
     */
    public synchronized Object addMapping(Object key, Object value, int[] indices)
    {
        /* check type */
        checkType(key, true);
        checkType(value, false);
        Hashtable mappings =  (Hashtable)super.getNewValue(indices);
        // The capacity check applies only when a new key would be added; replacing an existing key
        // is always allowed.
        if(!mappings.containsKey(key))
            checkCanAdd(indices);
        return mappings.put(key, value);
    }

    public Object addMapping(Object key, Object value)
    {
        return addMapping(key, value, null);
    }

    /**
     * @return Class of the lookup keys
     */
    public Class getInstanceofKey()
    {
        if(getKeyType().equals("string"))
            return String.class;
        else 
            return  Long.class; 
    }

    /**
     * @return Class of the lookup values
     */
    public Class getInstanceofValue()
    {
        if(getValueType().equals("string"))
            return String.class;
        else 
            return  Long.class;
    }

    /**
     * Remove all mappings
     */
    public void clear()
    {
        // clear resets only the new value; current and default values are left as they are.
        newValue = new Hashtable();
    }

    public Object createKeyFromString(String key)
    {
        return createBasicValue(key, true);
    }

    public Object createValueFromString(String value)
    {
        return createBasicValue(value, false);
    }

    /**
     * @param indices Specified vector
     * @return The number of entries in the table
     */
    public int getNumberOfEntries(int[] indices)
    {
        // A null indices value is read as index {0} when the new value is a SparseArray.
        if(indices == null)
            indices = new int[] {0};
        if(newValue instanceof SparseArray) {
            SparseArray sparseArray = (SparseArray)newValue;
            Hashtable hashtable = (Hashtable)sparseArray.get(indices);
            return hashtable.size();
        }
        else
            return ((Hashtable)newValue).size();
    }

    /**
     * @return The number of entries in the table
     */
    public int getNumberOfEntries()
    {
        return getNumberOfEntries(null);
    }

    /**
     * @return key basic type.
     */
    public String getKeyType()
    {
        return (String)properties.get("lookupKeyType");
    }

    /**
     * @return key type size in bytes
     */
    public int getKeyTypeSize()
    {
        return keyTypeSize;
    }

    /**
     * @return value type size in bytes
     */
    public int getValueTypeSize()
    {
        return valueTypeSize;
    }

    /**
     * @return value basic type.
     */
    public String getValueType()
    {
        return (String)properties.get("lookupValueType");
    }

    public Object createBasicValue(String value)
    {
        // The single-argument form is blocked because the key or value type cannot be known from
        // it; use the (value, key) form.
        throw new RuntimeException("Don't call this method !!!!");
    }

    protected Object createBasicValue(String value, boolean key)
    {
        String type;
        if(key)
            type = getKeyType();
        else
            type = getValueType();

        return createBasicValue(value, type);
    }

    /**
     * Create an object of the given type with the given value
     */
    protected Object createBasicValue(String value, String type)
    {
        // A null value is turned into the not-initialized value, so a value-type "0" is returned
        // even when a key was requested.
        if(value == null)
            return getNotInitializedLookupValue(); // return 0 by default
            
        /* key to string */
        if(type.equals("string") ||
           type.equals("NLut") ||
           type.equals("NStringLut")) {
            return value;
        } else 
            if(type.equals("ip_range")) { // ip_range
                return new IPRangeDescriptor(value);
            } else
                if(type.equals("uint32"))
                    return new Long(value);
        
        throw new RuntimeException("Unsupported key type"+type); 
    }
    
    public String toDebugString()
    {
        return super.toDebugString();
    }

    /**
     * @param key true - expression is key, otherwise - value
     * @exception RuntimeException, is thrown if found mismatch 
     * between key value and key type.
     */
    public void checkType(Object expression, boolean key) throws RuntimeException
    {
        String type ;
        if(key)
            type = getKeyType();
        else
            type = getValueType();

        // Any type not named here, uint32 included, must be a Number; a null expression throws
        // NullPointerException in the last branch.
        if(type.equals("string") || type.equals("suffixprefix_string")) {
            if(!(expression instanceof String))
                throw new RuntimeException("wrong type "+expression);
        } else 
            if(type.equals("ip_range")) {
                if(!(expression instanceof IPRangeDescriptor))
                    throw new RuntimeException("wrong type "+expression);
            } else
                if(!(expression instanceof Number))
                    throw new RuntimeException("wrong type "+expression.getClass());
    }

    /**
     * Check that there are still free entries
     */
    void checkCanAdd(int[] indices)throws IllegalStateException
    {
        int numOfEntries = getNumberOfEntries(indices);
        // The table counts as full when it holds typeSize entries; for example, with typeSize 10
        // the eleventh add throws.
        if (numOfEntries >= getTypeSize()) {
            throw new IllegalStateException("Lookup table " +
                                            getName() + 
                                            " is full: " + numOfEntries + 
                                            " entries exceeds the maximum allowed entries " + 
                                            getTypeSize());
        }
    }

    void checkSize(int size)
    {
        if(size > getTypeSize())
            throw new IllegalArgumentException("size of value ["+size+
                                               "] is bigger than tables capacity ["+getTypeSize()+"].");
    }

    public void setToDefault()
    {
        // Without a default value this method is a no-op, so the new value is left as it is.
        if(defaultValue == null)
            return;
        super.setToDefault();
    }

    public void setCurrentValue(Object value, int[] indices)
    {
        if(value instanceof Hashtable)
            super.setCurrentValue(value, indices);
        else
            if(value instanceof Vector) {
                /* convert vector to table */
                Hashtable tvalue = buildTable((Vector)value);
                // A Vector of LookupTableEntry is converted to a table first, then checked against
                // capacity; duplicate keys collapse, so only the final size is checked.
                checkSize(tvalue.size());
                super.setCurrentValue(tvalue, indices);
            } else
                throw new ClassCastException();
    }

    public void setCurrentValue(Object value)
    {
        setCurrentValue(value, null);
    }

    public void setNewValue(Object value, int[] indices)
    {
        // With no indices the whole new value is replaced. A Hashtable is cloned so that later
        // edits by the caller do not change it.
        if(indices == null) 
            if(value instanceof Hashtable)
                newValue = ((Hashtable)value).clone();
            else
                if(value instanceof Vector) {
                    /* convert vector to table */
                    Hashtable tvalue = buildTable((Vector)value);
                    checkSize(tvalue.size());
                    newValue = tvalue;
                } else
                    throw new ClassCastException(value.getClass().getName());
        else {
            // With indices given, only a Hashtable is accepted; the new value is cast to Vector
            // and updated at that position.
            if(value instanceof Hashtable)
                setVectorValue((Vector)newValue, indices, value);
            else
                throw new ClassCastException(value.getClass().getName());
        }
    }
    
    public void setNewValue(Object value)
    {
        setNewValue(value, null);
    }

    /**
     * default value access methods
     */
    public Object getDefaultValue(Object key)
    {
        return getDefaultValue(key, null);
    }

    public Object getDefaultValue(Object key, int[] indices)
    {
    	Hashtable t = (Hashtable)super.getDefaultValue(indices);
    	return t.get(key);
    }

    /**
     * Gets current value. 
     * 
     * @param key the lookup key
     * 
     * @return the current value mapped to the key
     */
    public Object getCurrentValue(Object key)
    {
        return getCurrentValue(key, null);
    }

    public Object getCurrentValue(Object key, int[] indices)
    {
    	Hashtable t = (Hashtable)super.getCurrentValue(indices);
    	return t.get(key);
    }
    
    public Object getNewValue(Object key)
    {
        return getNewValue(key, null);
    }

    public Object getNewValue(Object key, int[] indices)
    {
    	Hashtable t = (Hashtable)super.getNewValue(indices);
    	return t.get(key);
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof LookupTableTuneable)) {
            return false;
        }

        if (!super.equals(obj)) {
            return false;
        }
        
        LookupTableTuneable other = (LookupTableTuneable) obj;
        
        if (this.keyTypeSize == other.keyTypeSize &&
            this.valueTypeSize == other.valueTypeSize &&
            ArrayUtilities.compare(this.keyConstraintsDescriptor, other.keyConstraintsDescriptor) &&
            ArrayUtilities.compare(this.valueConstraintsDescriptor, other.valueConstraintsDescriptor)) {
            return true;
        } else {
            return false;
        }
    }

    public void checkScalarValueMeetsConstraints(Object val)
    {
        throw new UnsupportedOperationException("Can't check value for lookup table. Please use checkKeyMeetsConstraints" +
                                                " or checkValueMeetsConstraints");
    }
    
    public void checkKeyMeetsConstraints(Object key) throws ValueDoesNotMeetConstraintsException
    {
        // Throws NullPointerException for ip_range keys, because initialize leaves
        // keyConstraintsDescriptor null for them.
        keyConstraintsDescriptor.checkValue(key);
    }
    
    public void checkValueMeetsConstraints(Object val) throws ValueDoesNotMeetConstraintsException
    {
        valueConstraintsDescriptor.checkValue(val);
    }
	
    private static Hashtable buildTable(Vector values)
    {
        int size = values.size();
        Hashtable mappings = new Hashtable();
        for (int i = 0; i < size; i++) {
            LookupTableEntry tmpEntry = (LookupTableEntry) values.elementAt(i);
            mappings.put(tmpEntry.getKey(), tmpEntry.getValue());
        }
        return mappings;
    }

    public Object getNotInitializedLookupValue()
    {
        // The meaning of "not initialized" depends on the value type: Long 0 for uint32, "0" for
        // string types.
        return createBasicValue("0", false); // set value to "0" by default
    }

    public void clearCurrentValue()
    {
        currentValue = new Hashtable();
    }

    public int getNumberOfKeys() 
    {
        return numberOfKeys;
    }

    

}
