/*
 * Holds named argument values in a hash map and offers typed getters, merging, printing and custom
 * serialization of the map. For calls through ConvertsToParameters it lazily flattens the map into
 * an alternating name/value array plus a signature built from that array. Both are cached, and
 * every putArgument drops the cache so they are rebuilt from the current map. A static counter is
 * raised by each constructor and lowered on finalization.
 */
package com.lorsaza.management.framework.functionality;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.HashUtilities;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.framework.rpc.ConvertsToParameters;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Arguments implements java.io.Serializable, ConvertsToParameters {

    private static final long serialVersionUID = -2410724415197353689L;
    // Map<String Argument, Object value>
    private HashMap map = new HashMap();
    /**
     * Cached flattened form; null means it must be rebuilt from the map before use.
     */
    private Object[] parameters;
    private String[] signature;

    /**
     * Shared by all instances; increaseRef and decreaseRef are synchronized on the class so
     * concurrent constructions and finalizations do not lose updates.
     */
    public static int refCounter = 0;

    public Arguments() {
        increaseRef();


    }

    /**
     * Pairs keys and values by index; values must be at least as long as keys or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public Arguments(String[] keys, Object[] values) {
        this();

        for (int i = 0; i < keys.length; i++)
            putArgument(keys[i], values[i]);
    }

    /**
     * Reads a flat array of alternating names and values, so {"a", 1, "b", true} gives a=1 and
     * b=true. Names are taken through toString. An odd length leaves the last name without a value
     * and throws ArrayIndexOutOfBoundsException.
     */
    public Arguments(Object[] fromBasicTypes) {
        this();

        for (int i = 0; i < fromBasicTypes.length; i += 2) {
            putArgument(fromBasicTypes[i].toString(), fromBasicTypes[i + 1]);
        }
    }

    protected void finalize() throws Throwable {
        decreaseRef();
        super.finalize();
    }


    synchronized private static void increaseRef() {
        refCounter += 1;
    }

    synchronized private static void decreaseRef() {
        refCounter -= 1;
    }

    /**
     * Writes only the entry count followed by each name and value, so readObject must read them
     * back in the same order. The cached parameters and signature are not written.
     */
    private void writeObject(java.io.ObjectOutputStream s)
            throws IOException {
        Set keys = map.keySet();
        Iterator iter = keys.iterator();
        s.writeInt(keys.size());
        String name;

        while (iter.hasNext()) {
            name = (String) iter.next();
            s.writeObject(name);
            s.writeObject(map.get(name));
        }


    }


    /**
     * reconstitute the arguments map from a stream (that is,
     * deserialize it).
     */
    private void readObject(java.io.ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        // Rebuilds the map from the count and the name/value pairs. The caches stay null and are
        // rebuilt on the first getParameters or getSignature call.
        int size = s.readInt();
        map = new HashMap(size);


        while (size-- > 0) {

            String key = (String) s.readObject();
            map.put(key, s.readObject());

        }


    }

    /**
     * Clearing both caches keeps getParameters and getSignature consistent with the map after any
     * change, including a replaced value.
     */
    public void putArgument(String name, Object value) {
        map.put(name, value);
        parameters = null;
        signature = null;
    }

    public Object get(String name) {
        return map.get(name);
    }

    /**
     * Each typed getter returns null for an absent name and throws ClassCastException when the
     * stored value has another type.
     */
    public Short getAsShort(String name) throws ClassCastException {
        return (Short) map.get(name);
    }

    public String getAsString(String name) throws ClassCastException {
        return (String) map.get(name);
    }

    public Boolean getAsBoolean(String name) throws ClassCastException {
        return (Boolean) map.get(name);
    }

    public Integer getAsInteger(String name) throws ClassCastException {
        return (Integer) map.get(name);
    }

    public Long getAsLong(String name) throws ClassCastException {
        return (Long) map.get(name);
    }

    public long[] getAsLongArray(String name) throws ClassCastException {
        return (long[]) map.get(name);
    }

    public int[] getAsIntArray(String name) throws ClassCastException {
        return (int[]) map.get(name);
    }

    public String[] getAsStringArray(String name) throws ClassCastException {
        return (String[]) map.get(name);
    }

    public boolean[] getAsBooleanArray(String name) throws ClassCastException {
        return (boolean[]) map.get(name);
    }


    public boolean containsKey(String name) {
        return map.containsKey(name);
    }


    public String toString() {
        return map.toString();
    }

    /**
     * Names come out in the map's iteration order, which is unspecified; getArgumentValues can
     * then fetch values in that same order.
     */
    public String[] getArgumentNames() {
        Iterator iter = map.keySet().iterator();
        int length = map.keySet().size();
        String[] argumentNames = new String[length];
        for (int i = 0; i < length; i++) {
            argumentNames[i] = (String) iter.next();

        }

        return argumentNames;
    }

    public Object[] getArgumentValues(String[] names) {
        int length = names.length;
        Object[] argumentValues = new Object[length];

        for (int i = 0; i < length; i++) {
            argumentValues[i] = map.get(names[i]);

        }

        return argumentValues;


    }


    /**
     * With a=1 and b="x", the array becomes {"a", 1, "b", "x"} in map iteration order, and the
     * signature is computed from that array. An empty map yields two empty arrays instead.
     */
    private final void initParametersAndSignature() {
        if (getNumberOfArguments() == 0) {
            parameters = new Object[0];
            signature = new String[0];
            return;
        } else {
            int length = getNumberOfArguments() * 2;
            parameters = new Object[length];
            Iterator iter = map.keySet().iterator();
            for (int i = 0; i < length; i += 2) {
                parameters[i] = (String) iter.next();
                parameters[i + 1] = map.get(parameters[i]);

            }
            signature = InvocationHelper.createSignature(parameters);
            return;
        }

    }

	public Object[] getParameters(){
        if (parameters == null) {
            initParametersAndSignature();
        }
        return parameters;
    }


    public String[] getSignature() {
        if (signature == null) {
            initParametersAndSignature();
        }

        return signature;
    }

    public int getNumberOfArguments() {
        return map.size();
    }


    /**
     * The hash comes from the map's string form, so instances with equal string forms hash alike.
     */
    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * Instances are equal when both maps have the same keys and every pair of values passes
     * ArrayUtilities.compare.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Arguments) {
            Arguments args = (Arguments) obj;
            HashMap map2 = args.map;
            if (map2.size() != map.size())
                return false;
            else {
                Iterator iter = map.keySet().iterator();
                while (iter.hasNext()) {
                    String o = (String) (iter.next());
                    if (!map2.containsKey(o)) {
                        return false;
                    } else {
                        Object v1 = map.get(o);
                        Object v2 = map2.get(o);
                        if (!ArrayUtilities.compare(v1, v2))
                            return false;
                    }
                }
            }
        } else {
            return false;
        }

        return true;
    }


    /**
     * Entries from args overwrite same-named entries here, and each putArgument call also clears
     * the caches.
     */
    public void merge(Arguments args) {
        String[] keys = args.getArgumentNames();
        for (int i = 0; i < keys.length; i++) {
            putArgument(keys[i], args.get(keys[i]));
        }
    }

    public void printArguments(OutputStream out) {
        printArguments(new PrintWriter(out, true));
    }

    public void printArguments(PrintWriter out) {
        HashUtilities.printSorted(map, out, 0);
    }

    /**
     * Prints the key count, then for each key its index and name, the value through
     * ArrayUtilities.printObject, and two blank lines.
     */
    public void dump(OutputStream out) {
        PrintWriter print = new PrintWriter(out, true);
        String[] keys = getArgumentNames();
        if (keys != null) {
            print.println("number of keys=" + keys.length);
        }
        for (int i = 0; i < keys.length; i++) {
            print.println("key " + i + keys[i].toString());
            ArrayUtilities.printObject(print, get(keys[i]), "value[" + i + "]");
            print.println("");
            print.println("");

        }
    }

}
