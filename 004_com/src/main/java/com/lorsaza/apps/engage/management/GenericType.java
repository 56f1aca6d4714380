package com.lorsaza.apps.engage.management;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * This is a utility class that can be used to store an arbitrary number
 * of named attributes of generic type.
 * The get() and add() methods should be used to access
 * values of these properties.
 * Property names are case sensitive.
 */
public class GenericType
   implements Formattable
{

    /**
     * Insertion order is the write and read order, so toStream and fromStream stay in step only if
     * both sides added the same names in the same order.
     */
    LinkedHashMap properties = new LinkedHashMap();

    /**
     * Creates a new <code>GenericType</code> instance.
     *
     */
    public GenericType()
    {

    }

    public Object add(String propertyName, Object value)
    {
        return properties.put(propertyName, value);
    }

    public boolean contains(String propertyName)
    {
        return properties.containsKey(propertyName);
    }

    /**
     * Only names already present are read, each by the type of its current value, which acts as
     * the template; Formattable values are filled in place, Strings and Integers are replaced.
     */
    public void fromStream(BufferedReader in, Formatter formatter)
    	throws ImportExportException
    {
        formatter.readChildSeparator(in);
        Iterator iter = properties.entrySet().iterator();
        Object val;
        String propName;
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            val = entry.getValue();
            propName = (String) entry.getKey();
            if (val instanceof Formattable)
            {
                formatter.parse(in, (Formattable) val, propName);
            }
            else if (val instanceof String)
            {
                String temp = BasicObject.parseStringValue(in, formatter, propName);
                // Replacing the value of an existing key during iteration is not a structural
                // change, so the iterator stays valid.
                add(propName, temp.toString());
            }
            else if (val instanceof Integer)
            {
                Integer temp = new Integer(BasicObject.parseIntValue(in, formatter, propName));
                add(propName, temp);
            }
            else throw new UnsupportedOperationException(val.getClass().toString());
        }
    }

    public Object get(String propertyName)
    {
        return properties.get(propertyName);
    }

    public boolean isEmpty()
    {
        return properties.isEmpty();
    }

    public  Set propertyNames()
    {
        return properties.keySet();
    }

    public  int size()
    {
        return properties.size();
    }

    /**
     * Non-Formattable values are written as strings; an Integer property is written by its
     * decimal text so that fromStream can read it back.
     */
    public void toStream(PrintStream out, Formatter f)
    {
        f.writeChildSeparator(out);
        Iterator iter = properties.entrySet().iterator();
        Object val;
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            val = entry.getValue();
            if (val instanceof Formattable) f.format(out, (Formattable) val, (String) entry.getKey());
            else BasicObject.formatValue(out, val instanceof Integer ? val.toString() : (String) val, (String) entry.getKey());
        }
    }

    public String toString()
    {
        return properties.toString();
    }

}// GenericType
