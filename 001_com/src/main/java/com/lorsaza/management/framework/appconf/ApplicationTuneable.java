package com.lorsaza.management.framework.appconf;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.SparseArray;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is the base class for all tuneables. Values of the tunable
 * is implemented in three levels:
 * <ul>
 * <li>Default Value</li>
 * <li>Current Value</li>
 * <li>New Value</li>
 * </ul>
 * Default value is the default value of the tunable from the sli tuneable
 * Current value is the value set into a tunable element (or boot defaults)
 * New Value is the value to be set into a tunable
 */


abstract public class ApplicationTuneable extends ApplicationVariable {
    private static final long serialVersionUID = -5547807833950328615L;

    /**
     * This is the new value of the tunable.
     */
    protected Object newValue;


    /**
     * Create a new Application Tunable
     * @param root The parent top ApplicationGroupConfiguration object that holds this tunable
     * @param tuneable The tuneable Node from SLI file
     */
    public ApplicationTuneable(ApplicationGroupConfiguration root, Node tuneable) {
        super(root, tuneable);
    }

    /**
     * Initializes this tunable and sets its new value to the default value
     */
    public void initialize(Node tuneable) {
        super.initialize(tuneable);
        setToDefault();
    }

    /**
     * Create from an SLI Document node.
     * Returns null for lookup types and unsupported types.
     */
    public static ApplicationTuneable createApplicationTuneable(ApplicationGroupConfiguration root, Node tuneable) {

        String typeName = null;
        Element tmp = null;

        //search for type element
        tmp = (Element) ((Element) tuneable).getElementsByTagName("type").item(0);

        // Only basic, array and lookup types are considered. Lookup types are then rejected as
        // well, so only basic and array types produce a tunable.
        if (
            !(tmp.getFirstChild().getNodeName().equals("basic_type") ||
            tmp.getFirstChild().getNodeName().equals("array_type") ||
            tmp.getFirstChild().getNodeName().equals("lookup_type"))
            ) return null;

        //search for lookup element
        tmp = (Element) ((Element) tuneable).getElementsByTagName("lookup_type").item(0);
        if (tmp != null) return null;

        //search for basic_type element
        tmp = (Element) ((Element) tuneable).getElementsByTagName("basic_type").item(0);
        // An array type is expected to contain a basic_type too, or this throws
        // NullPointerException. Any name other than string or boolean becomes an IntegerTuneable.
        typeName = tmp.getAttribute("name");

        if (typeName.equals("string"))
            return new StringTuneable(root, tuneable);
        if (typeName.equals("boolean"))
            return new BooleanTuneable(root, tuneable);
        else
            return new IntegerTuneable(root, tuneable);

    }


    /**
     * Returns debug information about this tunable
     */
    public String toDebugString() {
        String debugString = "";
        debugString += "new value: " + newValue + "\n";
        return debugString + super.toDebugString();
    }

    /**
     * Gets the new value of this tunable.
     * Not applicable for arrays.
     * @return Object containing the variable value, or null
     * if there is no value. -- WARNING: Don't modify this object unless
     * you are sure about what you are doing, as any modifications on this
     * object will modify the object in the Model. Make a clone if you
     * don't know what this means!
     */
    public Object getNewValue() {
        return newValue;
    }

    /**
     * Gets an element of the new value of this tunable if it's an array.
     * @param a values corresponding to indices in each of the dimensions
     * @return Object containing the element of new value.
     */
    public Object getNewValue(int[] a) {

        checkArray(a);
        // A null index array returns the whole value instead of one element.
        if (a == null) return newValue;

        if (newValue instanceof Vector) return getVectorValue((Vector) newValue, a);
        else if (newValue instanceof SparseArray) return ((SparseArray) newValue).get(a);
        else throw new IllegalStateException("Tuneable " + this.getName() + " does not have an array value");
    }

    /**
     * Sets the new value.
     * @param newValue Object containing the value to set.
     * It is not applied for arrays.
     */
    public void setNewValue(Object newValue) {
        /*Convert the passed argument to an Object*/
        if (newValue instanceof String) {
            // Strings are parsed into the tunable's basic value type; other objects are stored as
            // given, without a copy.
            newValue = createBasicValue((String) newValue);
        }
        this.newValue = newValue;
    }


    /**
     * Sets an element of the new value.
     * @param value Object containing the value to set.
     * @param a values corresponding to indices in each of the dimensions.
     */
    public void setNewValue(Object value, int[] a) {
        checkArray(a);
        if (a == null) {
            // With no indices, the whole value becomes a scalar built from the text form of value.
            newValue = createBasicValue(value.toString());
            return;
        }

        if (newValue instanceof Vector)
            setVectorValue((Vector) newValue, a, createBasicValue(value.toString()));
        else
            ((SparseArray) newValue).set(a, createBasicValue(value.toString()));
    }


    /**
     * returns the value of the tunable to it's default value.
     */
    public void setToDefault() {

        // Container values are cloned so that later edits to the new value leave the default
        // unchanged. Vector copies include nested vectors; Hashtable clones are shallow. Scalars
        // are rebuilt from their text.
        if (defaultValue instanceof Vector) {
            newValue = deepCopyVector((Vector) defaultValue);
        } else if (defaultValue instanceof Hashtable) {
            newValue = ((Hashtable) defaultValue).clone();
        } else if (defaultValue instanceof SparseArray) {
            newValue = ((SparseArray) defaultValue).clone();
        } else {
            newValue = createBasicValue(defaultValue.toString());
        }
    }


    /**
     * Sets the current value to the new value
     */
    public void applyChanges() {
        if (newValue instanceof Vector) {
            currentValue = deepCopyVector((Vector) newValue);
        } else if (newValue instanceof Hashtable) {
            currentValue = ((Hashtable) newValue).clone();
        } else if (newValue instanceof SparseArray) {
            ((SparseArray) newValue).rebuild();
            currentValue = ((SparseArray) newValue).clone();
        } else {
            currentValue = createBasicValue(newValue.toString());
        }

    }

    /**
     * Sets the new value to the current value
     */
    public void cancelChanges() {
        if (currentValue instanceof Vector) {
            newValue = deepCopyVector((Vector) currentValue);
        } else if (currentValue instanceof Hashtable) {
            newValue = ((Hashtable) currentValue).clone();
        } else if (currentValue instanceof SparseArray) {
            ((SparseArray) currentValue).rebuild();
            newValue = ((SparseArray) currentValue).clone();
        } else {
            newValue = createBasicValue(currentValue.toString());
        }
    }

    /**
     * Checks if the new value was changed
     */
    public boolean isChanged() {
        // Compared with ArrayUtilities.compare so that array and vector values compare by content.
        return !ArrayUtilities.compare(newValue, currentValue);
    }


    /**
     * Compares two objects for equality.
     * @return <code>true</code> if and only if the suppllied object is a reference to
     * a ApplicationTuneable object that is equal as a variable and has an identical new value
     * <code>false</code> otherwise.
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ApplicationTuneable)) return false;
        if (!super.equals(obj)) return false;
        ApplicationTuneable other = (ApplicationTuneable) obj;
        // Equal variables that hold different pending new values count as different.
        if (!ArrayUtilities.compare(newValue, other.newValue)) return false;
        return true;

    }

    /**
     * copies a vector together with any nested vectors it holds
     */
    private static Vector deepCopyVector(Vector src) {
        Vector copy = (Vector) src.clone();
        for (int i = 0; i < copy.size(); i++) {
            if (copy.elementAt(i) instanceof Vector)
                copy.setElementAt(deepCopyVector((Vector) copy.elementAt(i)), i);
        }
        return copy;
    }


    /**
     * Checks a scalar value. Elements of an array value can also be checked using this method.
     * @param obj Object containing the value
     */
    abstract public void checkScalarValueMeetsConstraints(Object obj) throws ValueDoesNotMeetConstraintsException;

    public static void main(String[] args) throws Exception {
        StringBuffer buf = new StringBuffer();
        String name = "my new var is[1,3]";
        int arr[] = extrarctNameAndIndices(name, buf);
        System.out.println(buf.toString());
        for (int i = 0; i < arr.length; i++) {
            System.out.println(arr[i]);
        }
    }
}
